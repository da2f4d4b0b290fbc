/*
 * Drives one running game through key events, direct field writes and polling waits, with the
 * tests run in name order so that each one starts from the level, player and static tables the one
 * before left. The helpers hold keys on the canvas while polling the player's action index every
 * 10 ms, and they collect each change into a string such as " 12 19 0" that the tests search for
 * expected sequences. Enemies are placed at fixed offsets from the player and frozen, so every
 * blow, bullet and trap meets them at a known distance. The static field last links consecutive
 * watch calls into one list until idle resets it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Jobs 12-14 and 18 on one running game: the player's keys, enemies that fight, die and pay,
 * hit boxes and critical hits, camera sections, drops and traps, bullets both ways, and stage
 * progression from an exit zone to the next stage, from a group's boss to the map and from stage
 * 18 to the victory. Enemies that would get in the way are frozen: idle, not enabled, so their AI
 * picks no new action.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/**
	 * Every helper reads the player through this slot rather than through a stored reference.
	 */
	static Player p() {
		return GameCanvas.players[0];
	}

	/** Loads level id n the way LevelTest does, skips a mission scene and waits out the walk-in. */
	static void load(int n) {
		// Tests start only after settle, so their first key goes to a player under key control and
		// not to a scene or the walk-in.
		Game.load(n);
		settle();
	}

	/** Skips a running scene and waits until the player is his own again. */
	static void settle() {
		// At most 100 rounds of 50 ms, about 5 s; each round that finds a scene running presses
		// the right soft key (-7) to skip it.
		for (int i = 0; i < 100 && (DemoScript.isRunning() || p().walkingIn); i++) {
			if (DemoScript.isRunning()) {
				Game.press(-7);
			}
			Game.sleep(50);
		}
	}

	/** Puts enemy k idle at dx, dz from the player and keeps its AI from acting. */
	static Enemy freeze(int k, int dx, int dz) {
		// Offsets are relative to the player, so freeze(0, 30, 0) puts slot 0 on the ground 30 to
		// his right at his depth.
		Enemy e = GameCanvas.enemyPool[k];
		e.setState(0);
		e.posX = p().posX + dx;
		e.posY = 0;
		e.posZ = p().posZ + dz;
		e.enabled = false;
		return e;
	}

	/**
	 * Moves every enemy slot in use (state not -1) to the same offset; the tests pass -200 to park
	 * them well behind the player.
	 */
	static void freezeAll(int dx) {
		for (int k = 0; k < GameCanvas.enemyPool.length; k++) {
			if (GameCanvas.enemyPool[k].state != -1) {
				freeze(k, dx, 0);
			}
		}
	}

	/** Holds a key for ms and returns the player's actions seen meanwhile, e.g. " 1 0 1". */
	static String hold(int key, int ms) {
		// The press and the release go straight to the canvas, so the key stays down for the whole
		// watch and the actions it causes are recorded meanwhile.
		Game.canvas().keyPressed(key);
		String seen = watch(ms);
		Game.canvas().keyReleased(key);
		return seen;
	}

	/**
	 * 200 ms is short enough that a tap counts as a single press, as the double-tap run in the
	 * first test relies on.
	 */
	static String tap(int key) {
		return hold(key, 200);
	}

	/** Holds a key until the player and the camera have stopped for 400 ms (at most 10 s). */
	static void holdTillStill(int key) {
		Game.canvas().keyPressed(key);
		long still = System.currentTimeMillis();
		// The loop ends after 400 ms without change or at the 10 s cap, whichever comes first.
		for (long end = still + 10000; System.currentTimeMillis() < end && System.currentTimeMillis() - still < 400;) {
			// Packs three values into one number: posX 150, posZ 245 and scrollX 30 give 150 +
			// 245000 + 30000000 = 30245150, so a move by the player, a change of depth or a camera
			// scroll alters it and restarts the 400 ms.
			int x = p().posX + 1000 * p().posZ + 1000000 * GameCanvas.scrollX;
			Game.sleep(20);
			if (x != p().posX + 1000 * p().posZ + 1000000 * GameCanvas.scrollX) {
				still = System.currentTimeMillis();
			}
		}
		Game.canvas().keyReleased(key);
	}

	/** 9 casts the skill (state 14); 9 again from its 11th frame on chains state 25. */
	static String castNine() {
		// The first loop taps 9 (key 57) up to 10 times until action 14 starts; the second keeps
		// tapping while 14 lasts, so that one tap falls on its 11th frame or later and chains into
		// 25.
		String seen = "";
		for (int i = 0; i < 10 && p().actionIndex != 14; i++) {
			seen += tap(57);
		}
		for (int i = 0; i < 30 && p().actionIndex == 14; i++) {
			seen += tap(57);
		}
		return seen;
	}

	/** Waits up to 5 s for a game field to hold the value. */
	static void await(String field, int value) {
		Game.await(field, value, 5000);
	}

	/**
	 * Holds the action index last recorded; -1 makes the next watch record the current action even
	 * when it has not changed.
	 */
	static int last = -1;

	/**
	 * Polls every 10 ms and appends the action index each time it differs from last, so an action
	 * that lasts less than one poll can be missed.
	 */
	static String watch(int ms) {
		StringBuffer seen = new StringBuffer();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Game.sleep(10)) {
			if (p().actionIndex != last) {
				seen.append(' ').append(last = p().actionIndex);
			}
		}
		return seen.toString();
	}

	/** Watches until the player stands idle again (at most ms). */
	static String watchTillIdle(int ms) {
		// The first 100 ms let a just-started action show before the idle check; then 50 ms slices
		// run until action 0 or the limit, and a last slice records whatever follows the return to
		// idle.
		String seen = watch(100);
		for (long end = System.currentTimeMillis() + ms; p().actionIndex != 0 && System.currentTimeMillis() < end;) {
			seen += watch(50);
		}
		return seen + watch(50);
	}

	/** Waits until the player stands idle again; the next watch starts a new list. */
	static void idle() {
		// At most 300 polls of 10 ms, about 3 s, then another 100 ms so that the next key is not
		// read as part of the blow that just ended.
		for (int i = 0; i < 300 && p().actionIndex != 0; i++) {
			Game.sleep(10);
		}
		Game.sleep(100);
		last = -1;
	}

	/** Attacks enemy e (1 HP, kept frozen 30 in front) with 5 until it is down, then waits till it is gone. */
	static void kill(Enemy e) {
		// With 1 HP left, one landed blow finishes the enemy. While the enemy is in action 4 or 5
		// or has no health, it is left alone and the loop waits 100 ms per round until its slot
		// frees (state -1); otherwise it is put back 30 in front and struck again.
		e.health = 1;
		for (int i = 0; i < 100 && e.state != -1; i++) {
			if (e.actionIndex != 4 && e.actionIndex != 5 && e.health > 0) {
				freeze(e.id, 30, 0);
				Game.press(53);
			} else {
				Game.sleep(100);
			}
		}
		assertEquals("the enemy died", -1, e.state);
	}

	/** Puts the player at x and the camera on him, so that every enemy of the stage up to there comes. */
	static void jumpTo(int x) {
		// 120 is half of the 240-wide view, so the player sits in its middle; the scroll is
		// clamped only at the right, e.g. x 640 on a 700-wide map gives min(520, 460) = 460.
		p().posX = x;
		GameCanvas.scrollX = Math.min(x - 120, MapRenderer.getMapWidth() - 240);
	}

	/** Beats every enemy (1 HP left) as it comes, running right while none is left. */
	static void clearStage() {
		// The 90 s cap ends with a failure that lists every enemy left; the health refill each
		// round keeps the player alive through it.
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end;) {
			settle();
			p().setHealth(p().getMaxHealth());
			boolean alive = false;
			boolean hittable = false;
			for (int k = 0; k < GameCanvas.enemyPool.length; k++) {
				Enemy e = GameCanvas.enemyPool[k];
				alive |= e.state != -1;
				// Each enemy that can be hit is frozen 30 in front with 1 HP, so a single press of
				// 5 can finish several of them at once.
				if (e.state != -1 && e.health > 0 && e.actionIndex != 4 && e.actionIndex != 5) {
					freeze(k, 30, 0).health = 1;
					hittable = true;
				}
			}
			if (hittable) {
				Game.press(53);
				continue;
			}
			// Enemies still in use but not hittable are in action 4 or 5 or out of health; the
			// loop waits for their slots to free.
			if (alive) {
				Game.sleep(200);
				continue;
			}
			Game.sleep(300);
			// The stage counts as cleared only when no enemy is active and the spawner has
			// released all its records; otherwise a tap followed by a hold of 6 makes the player
			// run right toward the next trigger.
			if (Game.getInt("activeEnemies") == 0 && Game.getInt("spawnedCount") >= Game.getInt("spawnTotal")) {
				return;
			}
			tap(54);
			hold(54, 500);
		}
		// Builds the failure message from each slot still in use, with its type, action, health
		// and position.
		StringBuffer left = new StringBuffer();
		for (int k = 0; k < GameCanvas.enemyPool.length; k++) {
			Enemy e = GameCanvas.enemyPool[k];
			if (e.state != -1) {
				left.append(" e" + k + " t" + e.type + " a" + e.actionIndex + " hp" + e.health + " x" + e.posX + " y" + e.posY + " z" + e.posZ);
			}
		}
		throw new AssertionError("the stage was not cleared: level " + GameCanvas.groupIndex + "/" + GameCanvas.stageInGroup + " x " + p().posX
				+ " scroll " + GameCanvas.scrollX + " spawned " + Game.getInt("spawnedCount") + "/" + Game.getInt("spawnTotal") + " state " + Game.getInt("state")
				+ "/" + Game.getInt("playMode") + left);
	}

	static int activeEnemies() {
		return out(GameCanvas.enemyPool);
	}

	/** How many of a pool's slots are in use. */
	static int out(Entity[] pool) {
		// Slots with state -1 are free throughout these tests; any other state counts as in use.
		int n = 0;
		for (int k = 0; k < pool.length; k++) {
			if (pool[k].state != -1) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void a_theKeysMoveThePlayer() {
		// The first test opens level 3 from the menu, and later tests build on the game it leaves
		// running.
		MenuTest.toMenu(1);
		load(3);
		freezeAll(-200);
		int x = p().posX;
		String seen = hold(54, 1500);
		assertTrue("6 walks" + seen, seen.indexOf(" 1") >= 0 && p().posX > x);
		// Action 10 never appears, so a direction held down keeps the walk and never turns into a
		// run.
		assertTrue("holding a direction keeps walking" + seen, seen.indexOf("10") < 0);
		idle();
		// Presses until the walk (1) starts, releases until idle (0), then presses again; that
		// second press, close after the first, is what starts the run (10) that 5 turns into 11.
		Game.canvas().keyPressed(54);
		for (int i = 0; i < 100 && p().actionIndex != 1; i++) {
			Game.sleep(5);
		}
		Game.canvas().keyReleased(54);
		for (int i = 0; i < 100 && p().actionIndex != 0; i++) {
			Game.sleep(5);
		}
		Game.canvas().keyPressed(54);
		seen = watch(500) + tap(53);
		Game.canvas().keyReleased(54);
		assertTrue("6 twice runs, 5 then run-attacks" + seen, seen.indexOf(" 10 11") >= 0);
		idle();
		seen = tap(51) + watchTillIdle(2000);
		assertTrue("3 jumps and lands" + seen, seen.indexOf(" 12 19 0") >= 0);
		assertEquals("back on the ground", 0, p().posY);
		seen = tap(49) + watch(200) + tap(53) + watchTillIdle(2000);
		assertTrue("1 jumps, 5 attacks in the air" + seen, seen.indexOf(" 12 13 19 0") >= 0);
		seen = "";
		for (int i = 0; i < 5; i++) {
			seen += tap(53) + watch(170);
		}
		seen += watchTillIdle(1000);
		// Idle frames between blows are removed, so " 6 0 7" and " 6 7" both match the chain.
		assertTrue("5 chains the combo" + seen, (seen + " ").replaceAll(" 0 ", " ").indexOf(" 6 7 8 9 27 ") >= 0);
		idle();
		seen = "";
		for (int i = 0; i < 6; i++) {
			seen += tap(53) + watchTillIdle(1000);
		}
		assertTrue("so does 5 each time a blow has ended, and it still attacks after the chain" + seen,
				(seen + " ").replaceAll(" 0 ", " ").indexOf(" 6 7 8 9 27 6 ") >= 0);
		// Ten energy short of the skill's cost, so 7 must leave the player idle.
		p().setEnergy(190);
		seen = tap(55) + watch(300);
		assertTrue("a skill needs 200 energy" + seen, seen.indexOf("15") < 0 && p().actionIndex == 0);
		p().setEnergy(200);
		seen = tap(55) + watchTillIdle(2500);
		assertTrue("7 casts a skill" + seen, seen.indexOf(" 15 0") >= 0);
		assertEquals("for 200 energy", 0, p().getEnergy());
		p().setEnergy(200);
		seen = castNine() + watch(300);
		assertTrue("9 casts, 9 again chains" + seen, seen.indexOf(" 14 25") >= 0);
		// Bullet slot 0 is checked because the pool is empty at that point, so the chained skill's
		// bullet takes the first slot.
		assertEquals("the chained skill shoots bullet 5", 5, GameCanvas.bulletPool[0].type);
		assertEquals("for the player's side", 0, GameCanvas.bulletPool[0].team);
		idle();
	}

	@Test
	public void b_enemiesFightDieAndPay() {
		idle();
		Enemy e = GameCanvas.enemyPool[0];
		// The loop below ends at the first loss of health, or after 3000 polls of 10 ms.
		int hp = p().health;
		// Every 2 s it is put back 40 in front; its AI may step aside first, so a hit can take several tries.
		for (int i = 0; i < 3000 && p().health == hp; i++) {
			if (i % 200 == 0) {
				freeze(0, 40, 0).setState(0);
			}
			Game.sleep(10);
		}
		assertTrue("an enemy next to the player attacks him", p().health < hp);
		hp = p().health;
		// Waits while the player is in action 3, at most 1 s, and checks that his health stays the
		// same meanwhile.
		for (int i = 0; i < 100 && p().actionIndex == 3; i++) {
			Game.sleep(10);
		}
		assertEquals("and is not hit again while he staggers", hp, p().health);
		idle();
		// A hit from behind has turned him round: 6 faces him right again.
		tap(54);
		idle();
		// Frozen 30 in front, within reach of a standing blow.
		e = freeze(0, 30, 0);
		hp = e.health;
		Game.press(53);
		assertTrue("5 hits the enemy in front", e.health < hp);
		assertEquals("the HUD shows the enemy hit last", 0, Game.getInt("targetEnemy"));
		assertTrue("and the combo count", Player.score > 0);
		int exp = p().experience;
		kill(e);
		assertEquals("a kill gives the type's experience", exp + GameCanvas.killExp[e.type], p().experience);
		int level = p().level;
		int maxHealth = p().getMaxHealth();
		// One point short of the threshold, so a single kill worth at least one point levels the
		// player up and resets his experience to 0.
		p().experience = p().nextLevelExp - 1;
		kill(freeze(1, 30, 0));
		assertEquals("reaching the threshold levels up", level + 1, p().level);
		assertEquals(0, p().experience);
		String seen = watchTillIdle(1500);
		assertTrue("with the level-up pose" + seen, seen.indexOf(" 22") >= 0);
		idle();
		assertEquals("and raised stats", maxHealth + 10, p().getMaxHealth());
		// E.g. level 3 gives max(200, 600) = 600; levels 0 and 1 both give 200.
		assertEquals("the next threshold", Math.max(200, p().level * 200), p().nextLevelExp);
	}

	@Test
	public void c_attacksLandInFrontAndWithinTenInDepth() {
		load(3);
		freezeAll(-200);
		// Slot 0 is placed 10 deeper than the player, at the edge of the depth range the test name
		// gives.
		Enemy e = freeze(0, 30, 10);
		int hp = e.health;
		Game.press(53);
		assertTrue("10 apart in depth is a hit", e.health < hp);
		// Each enemy is moved away after its check so that it cannot take the next blow.
		freeze(0, -200, 0);
		idle();
		e = freeze(1, 30, 11);
		hp = e.health;
		Game.press(53);
		idle();
		assertEquals("11 apart is not", hp, e.health);
		freeze(1, -30, 0);
		Game.press(53);
		idle();
		assertEquals("nor is an enemy behind", hp, e.health);
		freeze(1, -200, 0);
		e = freeze(2, 30, 0);
		hp = e.health;
		Bullet shot = GameCanvas.bulletPool[0];
		// Bullet slot 0 is put out for the player's side before the blow, so the check covers a
		// blow struck while one of his shots is active.
		shot.spawn(0, 0, 0, p().posX, 0, p().posZ + 60, 1, 0, 0, 1, 0);
		Game.press(53);
		assertTrue("with a shot of the player's out", shot.isActive());
		assertTrue("a blow still lands", e.health < hp);
		idle();
		// Starts every particle slot at once; the wait then allows up to 4 s for all of them to
		// free again.
		for (int k = 0; k < GameCanvas.particles.length; k++) {
			GameCanvas.particles[k].start(0, p().posX, 0, p().posZ, 1, -30);
		}
		for (int i = 0; i < 200 && out(GameCanvas.particles) > 0; i++) {
			Game.sleep(20);
		}
		assertEquals("50 effects at once are all drawn and play out", 0, out(GameCanvas.particles));
	}

	@Test
	public void d_criticalHitsTripleTheDamage() {
		// A player built outside the game, set to action 6 at frame 2 with bonus 10, so that each
		// getSnapshot call returns a hit record without any fight.
		Player attacker = new Player();
		attacker.actionIndex = 6;
		attacker.frameIndex = 2;
		attacker.setBonus(10);
		boolean normal = false;
		boolean critical = false;
		for (int i = 0; i < 300; i++) {
			int[] hit = attacker.getSnapshot(0);
			// hit[8] is 0 for a normal hit and 1 to 3 for a critical one; damage hit[4] is base 10
			// plus bonus 10 = 20, or 3 × 10 + 10 = 40 when critical, so only the base part is
			// tripled.
			if (hit[8] == 0) {
				assertEquals(10 + 10, hit[4]);
				normal = true;
			} else {
				assertTrue(hit[8] >= 1 && hit[8] <= 3);
				assertEquals(3 * 10 + 10, hit[4]);
				critical = true;
			}
			assertEquals("enemies never hit critically", 0, attacker.getSnapshot(1)[8]);
		}
		// With about one hit in five critical, 300 draws are expected to produce both kinds.
		assertTrue("about one hit in five is critical", normal && critical);
	}

	@Test
	public void e_theCameraKeepsToTheSectionUntilItIsCleared() {
		load(3);
		freezeAll(-200);
		// Counts enemy slots in use right after the load, before any trigger further right can add
		// more.
		assertEquals("only the first section's four enemies are out", 4, activeEnemies());
		holdTillStill(52);
		assertEquals("the camera stops at the map's left edge", 0, GameCanvas.scrollX);
		assertTrue(p().posX >= 0);
		holdTillStill(50);
		// A tolerance of 6 allows for the player's step size when he stops at the edge.
		assertEquals("the player keeps to the ground's top row", MapRenderer.getGroundTileWidth(), p().posZ, 6);
		p().posZ = 300;
		holdTillStill(56);
		assertEquals("and its bottom row", MapRenderer.getGroundTileWidth() + MapRenderer.getGroundTileHeight(), p().posZ, 6);
		p().posZ = 245;
		p().posX = 300;
		holdTillStill(54);
		// With the 240-wide view the camera stops at 400 - 240 = 160, so the section's right edge
		// is the edge of the screen.
		assertEquals("enemies alive: the camera stops at the section's end, 400", 400 - 240, GameCanvas.scrollX);
		assertTrue(p().posX <= 400);
		assertFalse("no go arrow", GameCanvas.showGoArrow);
		for (int k = 0; k < 4; k++) {
			kill(GameCanvas.enemyPool[k]);
		}
		await("showGoArrow", 1);
		int before = 0;
		Game.canvas().keyPressed(54);
		// before holds the last scroll seen while no enemy was out, so the assertion can check
		// that the new spawn came only once the view's right edge, plus 10, reached 650.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && activeEnemies() == 0;) {
			before = GameCanvas.scrollX;
			Game.sleep(10);
		}
		Game.canvas().keyReleased(54);
		assertTrue("the next section's enemies come when the view reaches their trigger 650: " + before, before < 410 && GameCanvas.scrollX + 240 + 10 >= 650);
		holdTillStill(52);
		assertTrue("and hold the camera in their section, from 400", GameCanvas.scrollX >= 400 && p().posX >= 400);
	}

	@Test
	public void f_dropsArePickedUpAndTrapsHurt() throws Exception {
		load(3);
		freezeAll(-200);
		// The boss's drop row of this stage, given gold only so that the drop is known.
		Field table = Enemy.class.getDeclaredField("dropTable");
		table.setAccessible(true);
		int[] row = ((int[][][]) table.get(null))[1][0];
		int[] kept = (int[]) row.clone();
		java.util.Arrays.fill(row, 15);
		// Slot 5 is set up as type 9 just in front of the player, so that its death uses the drop
		// row changed above.
		GameCanvas.enemyPool[5].initialize(5, 9, 0, p().posX + 30, 0, p().posZ, 0, 30, 0);
		kill(freeze(5, 30, 0));
		for (int i = 0; i < 300 && !GameCanvas.goodsPool[1].isActive(); i++) {
			Game.sleep(10);
		}
		System.arraycopy(kept, 0, row, 0, row.length);
		// Waits until both goods have fallen to the ground (posY no longer below 0) before the
		// player walks onto them.
		for (int i = 0; i < 300 && (GameCanvas.goodsPool[0].posY < 0 || GameCanvas.goodsPool[1].posY < 0); i++) {
			Game.sleep(10);
		}
		int gold = p().getGold();
		for (int k = 0; k < 2; k++) {
			Goods g = GameCanvas.goodsPool[k];
			assertEquals("the beaten boss drops two from the row", 15, g.type);
			// State 0 is a drop lying on the ground; the player is put on it and the loop waits up
			// to 2 s for the pickup.
			if (g.state == 0) {
				p().posX = g.posX;
				p().posZ = g.posZ;
				for (int i = 0; i < 100 && g.state == 0; i++) {
					Game.sleep(20);
				}
			}
			assertTrue("walking onto it picks it up", g.state != 0);
		}
		assertEquals("gold 200 each", gold + 400, p().getGold());

		TrapSprite trap = GameCanvas.trapPool[0];
		Game.canvas().keyPressed(54);
		// Walks right until trap slot 0 leaves state -1, at most 5 s.
		for (int i = 0; i < 1000 && trap.state == -1; i++) {
			Game.sleep(5);
		}
		Game.canvas().keyReleased(54);
		// Yields -1 if the trap never came out, otherwise its type, which must be 0.
		assertEquals("the level's trap is out", 0, trap.state == -1 ? -1 : trap.type);
		// It falls 6 a frame: the player stands two frames ahead of it.
		int z = trap.posZ;
		p().posX = trap.posX;
		p().posZ = z + 12;
		int hp = p().health;
		for (int i = 0; i < 500 && p().health == hp; i++) {
			Game.sleep(10);
		}
		assertTrue("and moves", trap.posZ != z);
		assertTrue("and hurts", p().health < hp);
		hp = p().health;
		// Resets last so the list starts with the action the player is in after the hit.
		last = -1;
		String seen = watchTillIdle(3000);
		assertTrue("knocks him down, and he gets up:" + seen, seen.indexOf("4 5") >= 0 && seen.endsWith(" 0"));
		assertEquals("one hit only", hp, p().health);
		int[] a = p().getBounds(), b = trap.getBounds();
		// Bounds are read as x at index 0 and width at index 2; the two boxes must not overlap
		// horizontally.
		assertTrue("thrown clear of the trap", a[0] >= b[0] + b[2] || b[0] >= a[0] + a[2]);
		for (int i = 0; i < 300 && trap.state != -1; i++) {
			Game.sleep(10);
		}
		assertEquals("it ends after its fall", -1, trap.state);
		// The boss beaten has cleared group 1 and unlocked the next place: undone for the tests
		// that follow.
		((int[]) Game.get("itemCount"))[1] = 0;
		// Restores the group-cleared flag and the unlock, which the beaten boss set, so that the
		// stage test later can check them afresh.
		GameCanvas.groupUnlocks[2] = 0;
	}

	@Test
	public void g_bulletsHitTheOtherSide() {
		load(7);
		freezeAll(-200);
		int k = 5;
		// Slot 5 is set up as type 6 150 ahead of the player, and setState(8) is set directly so
		// that it acts without waiting for its AI.
		GameCanvas.enemyPool[k].initialize(k, 6, 0, p().posX + 150, 0, p().posZ, 0, 30, -1);
		GameCanvas.enemyPool[k].setState(8);
		int hp = p().health;
		for (int i = 0; i < 100 && p().health == hp; i++) {
			Game.sleep(50);
		}
		assertTrue("a ranged enemy's bullet hits the player", p().health < hp);
		freeze(k, -200, 0);
		// Both bullet slots must be free before the player's shot, so the check that follows
		// cannot pick up the enemy's bullet.
		for (int i = 0; i < 100 && (GameCanvas.bulletPool[0].isActive() || GameCanvas.bulletPool[1].isActive()); i++) {
			Game.sleep(50);
		}
		idle();
		// The enemy's hit may have turned the player round; a tap of 6 faces him right, which the
		// side check below confirms.
		tap(54);
		idle();
		p().setEnergy(200);
		castNine();
		assertEquals(25, p().actionIndex);
		Enemy e = freeze(0, 40, 0);
		hp = e.health;
		assertEquals("facing the enemy", 1, p().side);
		for (int i = 0; i < 100 && e.health == hp; i++) {
			Game.sleep(10);
		}
		assertTrue("the player's skill bullet hits the enemy", e.health < hp);
	}

	@Test
	public void i_stagesLeadOnToTheMapAndTheVictory() throws Exception {
		load(3);
		// Puts the camera near the stage's end so that all of its spawn triggers are passed at
		// once.
		jumpTo(640);
		clearStage();
		assertTrue("a cleared stage opens its exit", GameCanvas.exitZones[0].isActive());
		assertEquals(690, GameCanvas.exitZones[0].posX);
		// Moves the player back into the ground rows at the same depth the camera test uses before
		// he walks into the exit.
		p().posZ = 245;
		Game.canvas().keyPressed(54);
		Game.await("state", 7, 15000);
		Game.canvas().keyReleased(54);
		Game.await("state", 4, 20000);
		assertEquals("the exit leads to the next stage", 1, GameCanvas.stageInGroup);
		assertEquals(1, GameCanvas.groupIndex);
		assertEquals(LevelTest.WIDTHS[4], MapRenderer.getMapWidth());
		// Record 1 of the ZD store starts with two ints, both 1 here, that the test reads as the
		// group and the stage reached.
		RecordStore store = RecordStore.openRecordStore("ZD", false);
		DataInputStream saved = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals("and the game is saved there", 1, saved.readInt());
		assertEquals(1, saved.readInt());

		load(6);
		assertEquals(0, GameCanvas.groupUnlocks[2]);
		jumpTo(760);
		clearStage();
		// itemCount[1] turns to -1 when group 1 is cleared; the wait allows up to 3 s.
		for (int i = 0; i < 300 && ((int[]) Game.get("itemCount"))[1] != -1; i++) {
			Game.sleep(10);
		}
		assertEquals("the boss beaten clears the group", -1, ((int[]) Game.get("itemCount"))[1]);
		assertEquals("and unlocks the next place", 1, GameCanvas.groupUnlocks[2]);
		Game.await("state", 3, 30000);
		assertEquals("the player walks off to the map", 12, Game.getInt("lastSceneId"));
		// The map reads the cursor only after its slide has reached step 19, so the key presses
		// come after that.
		await("mapSlideStep", 19);
		assertEquals(2, Game.getInt("mapCursor"));
		Game.press(54);
		assertEquals("a locked place is not chosen", 2, Game.getInt("mapCursor"));
		Game.press(52);
		assertEquals(1, Game.getInt("mapCursor"));
		Game.press(52);
		assertEquals(1, Game.getInt("mapCursor"));
		// Unlocking place 4 for the wrap checks and locking it again leaves the map as the later
		// tests expect.
		GameCanvas.groupUnlocks[4] = 1;
		Game.press(52);
		assertEquals("4 wraps to the last place", 4, Game.getInt("mapCursor"));
		Game.press(54);
		assertEquals("6 wraps to the first", 1, Game.getInt("mapCursor"));
		GameCanvas.groupUnlocks[4] = 0;
		Game.press(54);
		Game.press(53);
		Game.await("state", 4, 20000);
		// Pages past up to five tip pages while playMode stays 1.
		for (int i = 0; i < 5 && Game.getInt("playMode") == 1; i++) {
			Game.press(53);
		}
		LevelTest.assertPlaying(7);

		load(18);
		jumpTo(1000);
		clearStage();
		// playMode 3 is reached once every enemy of stage 18 is beaten.
		Game.await("playMode", 3, 15000);
	}

	/** Level 3's spawn record {150, 1, 300, 0, 240}: a type 1 NPC comes once the player passes x 150. */
	@Test
	public void j_anNpcAppears() {
		load(3);
		freezeAll(-200);
		p().posX = 100;
		Game.sleep(300);
		for (int k = 0; k < GameCanvas.npcPool.length; k++) {
			assertEquals("no NPC before the trigger", -1, GameCanvas.npcPool[k].state);
		}
		p().posX = 160;
		Role npc = null;
		for (int i = 0; i < 100 && npc == null; i++) {
			Game.sleep(20);
			for (int k = 0; k < GameCanvas.npcPool.length; k++) {
				if (GameCanvas.npcPool[k].state != -1) {
					npc = GameCanvas.npcPool[k];
				}
			}
		}
		assertTrue("an NPC came", npc != null);
		assertEquals(1, npc.type);
		assertEquals(300, npc.posX);
		assertEquals(0, npc.posY);
		assertEquals(240, npc.posZ);
		// Checks that the image of the first part of the NPC's current frame has loaded, so that
		// it can be drawn.
		assertTrue("its image is loaded", npc.getImage(npc.getFrameParts(npc.getCurrentFrame())[0]) != null);
	}
}
