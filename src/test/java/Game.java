import java.lang.reflect.Field;

/**
 * Drives the running game the way a player does: key presses held for a few frames (the game
 * drops a press released before the next frame reads it), waits on its state, and a look at the
 * private fields that the jobs work through.
 */
final class Game {

	static final int FRAME = 80;

	static GameCanvas canvas() {
		return MyMIDlet.canvas;
	}

	/** Presses and releases a key code, e.g. 53 for 5, -6 / -7 for the soft keys. */
	static void press(int keyCode) {
		canvas().keyPressed(keyCode);
		sleep(3 * FRAME);
		canvas().keyReleased(keyCode);
		sleep(FRAME);
	}

	/** Loads level id n as stage progression does: its group and stage, play mode, state 4. */
	static void load(int n) {
		int group = n < 3 ? 0 : (n - 3) / 4 + 1;
		GameCanvas.stageInGroup = 0;
		GameCanvas.groupIndex = group;
		GameCanvas.stageInGroup = n - MapRenderer.rowOffsets[group];
		Effect before = GameCanvas.particles[GameCanvas.particles.length - 1];
		GameCanvas.setMode(0);
		GameCanvas.changeState((byte) 4);
		await("state", 7, 1000);
		await("state", 4, 20000);
		// State 4 is set before initGame rebuilds the pools; particles is the last one it builds.
		for (int i = 0; i < 250 && GameCanvas.particles[GameCanvas.particles.length - 1] == before; i++) {
			sleep(20);
		}
	}

	/** Up on the first help page stays there; down past the last stays on the last. */
	static void assertPagingClamps(int pages) {
		press(50);
		if (getInt("pageIndex") != 0) {
			throw new AssertionError("up on the first page moved to " + getInt("pageIndex"));
		}
		for (int i = 0; i < pages + 1; i++) {
			press(56);
		}
		if (getInt("pageIndex") != pages - 1) {
			throw new AssertionError("down past the last page gave " + getInt("pageIndex") + " of " + pages);
		}
	}

	/** Waits until the field holds the value; fails after the timeout. */
	static void await(String field, int value, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (toInt(get(field)) != value) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(field + " is " + get(field) + ", expected " + value);
			}
			sleep(20);
		}
	}

	static int getInt(String field) {
		return toInt(get(field));
	}

	static Object get(String field) {
		try {
			Field f = GameCanvas.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(canvas());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static int toInt(Object value) {
		return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
	}
}
