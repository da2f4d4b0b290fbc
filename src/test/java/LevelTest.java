/*
 * Plays one game from the menu with sound off: a_ takes new game to the level-select map, checks
 * that 4 and 6 stay on the only open place and that back returns, then enters group 1's level id 3
 * through its tip page; b_ then loads every id in turn and checks each with assertPlaying.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Jobs 10-11: new game, the level-select map (4/6 among the open places, back), a level's loading bar and tip page; every level id loads. */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

	/** Map width of each level id (MapRenderer's table). */
	static final int[] WIDTHS = {700, 700, 800, 700, 700, 800, 800, 928, 1306, 1306, 928, 800, 1600, 640, 1600, 800, 800, 800, 1040};

	/** Asserts that level id n is loaded and playing. */
	static void assertPlaying(int n) {
		assertFalse(ResourceLoader.running);
		assertEquals(4, Game.getInt("state"));
		assertEquals(0, Game.getInt("playMode"));
		assertEquals(WIDTHS[n], MapRenderer.getMapWidth());
		// enemyInfo holds records of 10 values; field 8 of the last record is 0 only on ids where
		// n % 4 is 2, e.g. id 6, the last of ids 3 to 6 in group 1.
		int last = Enemy.enemyInfo.length - 10;
		assertTrue(last >= 0 && last % 10 == 0);
		assertEquals("a group's last stage ends with its boss", n % 4 == 2 ? 0 : -1, Enemy.enemyInfo[last + 8]);
		assertEquals(0, GameCanvas.players[0].state);
		assertTrue("the player's image 8 is loaded through the palette swap", GameCanvas.players[0].getImage(8) != null);
	}

	@Test
	public void a_newGameReachesTheMapAndStartsALevel() {
		MenuTest.toMenu(1);
		Game.press(53);
		Game.await("lastSceneId", 12, 3000);
		Game.sleep(1500);
		Game.press(54);
		assertEquals("place 1 is the only one open: 6 stays on it", 1, Game.getInt("mapCursor"));
		Game.press(52);
		assertEquals("and so does 4", 1, Game.getInt("mapCursor"));
		Game.press(-7);
		Game.await("lastSceneId", 0, 3000);
		assertEquals("back returns to the menu", 3, Game.getInt("state"));
		Game.press(53);
		Game.await("lastSceneId", 12, 3000);
		Game.press(53);
		assertEquals("the last unlocked place", 1, GameCanvas.groupIndex);
		Game.await("state", 4, 20000);
		assertEquals("the tip page", 1, Game.getInt("playMode"));
		// Presses 5 up to five times, until the tip page (playMode 1) gives way to play.
		for (int i = 0; i < 5 && Game.getInt("playMode") == 1; i++) {
			Game.press(53);
		}
		assertPlaying(3);
		assertTrue("the group's first mission starts its scene", DemoScript.isRunning());
		// -7 is the right soft key; the wait after the skip gives the first enemy record time to
		// come out.
		Game.press(-7);
		assertFalse("the right soft key skips it", DemoScript.isRunning());
		Game.sleep(2000);
		assertEquals("the first record's enemy is out", 0, GameCanvas.enemyPool[0].state);
		assertEquals("of the type that group 1's mission counts", 5, GameCanvas.enemyPool[0].type);
	}

	@Test
	public void b_everyLevelIdLoads() {
		// Ids 0 to 18, one per WIDTHS entry, load back to back in the same game through Game.load.
		for (int n = 0; n < 19; n++) {
			Game.load(n);
			assertPlaying(n);
		}
	}
}
