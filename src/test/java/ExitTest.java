/*
 * Runs one game with sound off, in name order: a_ checks that the menu starts silent at volume 0,
 * then b_ answers the exit prompt and follows its info screen to the app's end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Job 2 with sound off, and job 8: the exit prompt, its info screen, the end of the app. */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

	@Test
	public void a_soundOffStartsSilent() {
		MenuTest.toMenu(1);
		assertFalse(MenuTest.playing()[0]);
		assertFalse(MenuTest.playing()[1]);
		assertEquals(0, Game.getInt("volumeLevel"));
	}

	@Test
	public void b_yesShowsTheInfoScreenWhoseConfirmOpensTheAddressAndExits() {
		StringBuffer urls = MenuTest.watchRequests();
		MenuTest.open(6, 6);
		// The left soft key (-6) sets confirmExit while scene 6 and the game loop stay up.
		Game.press(-6);
		assertTrue(Game.getInt("confirmExit") == 1);
		assertEquals(6, Game.getInt("lastSceneId"));
		assertEquals(1, Game.getInt("isRunning"));
		Game.press(-6);
		MenuTest.awaitAppEnded();
		Game.sleep(300);
		assertTrue(urls.toString(), urls.toString().indexOf("http://") >= 0);
	}
}
