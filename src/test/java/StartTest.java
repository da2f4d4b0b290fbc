/*
 * Starts the game from launch: the sound prompt with its wrapping choice, the loading bar, the
 * intro animation and the main menu's seven-entry cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: splash, sound prompt, loading bar, intro, main menu. */
@RunWith(MidletRunner.class)
public class StartTest {

	@Test
	public void soundOnLeadsThroughLoadingAndIntroToTheMenu() {
		Game.await("state", 1, 10000);
		assertEquals("sound off is preselected", 1, Game.getInt("soundChoice"));
		Game.press(52);
		assertEquals("the two choices wrap", 0, Game.getInt("soundChoice"));
		Game.press(53);
		Game.await("state", 2, 20000);
		assertEquals(10, Game.getInt("volumeLevel"));
		Game.await("animFrame", 31, 10000);
		Game.press(53);
		Game.await("state", 3, 2000);
		assertEquals(0, Game.getInt("lastSceneId"));
		// The seventh press of 8 wraps the cursor back to entry 0, which i % 7 reproduces.
		for (int i = 1; i <= 7; i++) {
			Game.press(56);
			assertEquals(i % 7, Game.getInt("cursor"));
		}
		Game.press(50);
		assertEquals("up from the first entry wraps to the last", 6, Game.getInt("cursor"));
		assertTrue(Game.getInt("loadProgress") == 0);
	}
}
