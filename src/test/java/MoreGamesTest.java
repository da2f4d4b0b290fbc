import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 7: More games, confirm opens the address and ends the app (its back is in MenuTest). */
@RunWith(MidletRunner.class)
public class MoreGamesTest {

	@Test
	public void confirmOpensTheAddressAndEndsTheApp() {
		StringBuffer urls = MenuTest.watchRequests();
		MenuTest.toMenu(1);
		MenuTest.open(2, 6);
		Game.press(-6);
		MenuTest.awaitAppEnded();
		Game.sleep(300);
		assertTrue(urls.toString(), urls.toString().indexOf("http://") >= 0);
	}
}
