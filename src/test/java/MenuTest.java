import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 2-9 with sound on, in this order on one running game: menu music, Continue without and
 * with a save, Settings, Help, About, the back keys of More games and Exit, pause in the menu and
 * in play. The helpers serve ExitTest and MoreGamesTest too.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	static boolean[] playing() {
		return ((SoundManager) Game.get("audio")).playing;
	}

	/** From the sound prompt (0 on, 1 off) through the intro to the main menu. */
	static void toMenu(int sound) {
		Game.await("state", 1, 10000);
		if (sound == 0) {
			Game.press(52);
		}
		Game.press(53);
		Game.await("state", 2, 20000);
		Game.await("animFrame", 31, 10000);
		Game.press(53);
		Game.await("state", 3, 2000);
	}

	/** Moves the cursor to the entry and confirms; waits for the fade to enter the scene. */
	static void open(int entry, int scene) {
		for (int i = 0; i < 7 && Game.getInt("cursor") != entry; i++) {
			Game.press(56);
		}
		Game.press(53);
		Game.await("lastSceneId", scene, 3000);
	}

	/** Collects the addresses the game asks the phone to open (Headless reports them as info). */
	static StringBuffer watchRequests() {
		final StringBuffer urls = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				urls.append(text);
			}
		});
		return urls;
	}

	/** The loop has stopped and the emulator has dropped the destroyed MIDlet. */
	static void awaitAppEnded() {
		Game.await("isRunning", 0, 2000);
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(MyMIDlet.instance) != null; i++) {
			Game.sleep(20);
		}
		assertTrue("notifyDestroyed reached the emulator", MIDletBridge.getMIDletContext(MyMIDlet.instance) == null);
	}

	@Test
	public void a_menuPlaysTrack0() {
		toMenu(0);
		assertTrue(playing()[0]);
		assertFalse(playing()[1]);
	}

	@Test
	public void b_continueWithoutSaveStaysInTheMenu() {
		open(1, 0);
		Game.sleep(1000);
		assertEquals(3, Game.getInt("state"));
		assertEquals(0, Game.getInt("lastSceneId"));
	}

	@Test
	public void c_volumeBar() {
		open(3, 3);
		assertEquals(10, Game.getInt("volumeLevel"));
		for (int i = 9; i >= 0; i--) {
			Game.press(52);
			assertEquals(i, Game.getInt("volumeLevel"));
		}
		assertFalse("volume 0 stops the music", playing()[0]);
		Game.press(52);
		assertEquals(0, Game.getInt("volumeLevel"));
		Game.press(54);
		assertEquals(1, Game.getInt("volumeLevel"));
		assertTrue("a step up from 0 restarts it", playing()[0]);
		Game.press(-7);
		Game.await("lastSceneId", 0, 3000);
	}

	@Test
	public void d_helpPagesClamp() {
		open(4, 4);
		int pages = Game.getInt("pageCount");
		assertTrue("the story fills more than one page of 8 lines", pages > 1);
		Game.assertPagingClamps(pages);
		Game.press(-7);
		Game.await("lastSceneId", 0, 3000);
	}

	@Test
	public void e_about() {
		open(5, 5);
		assertTrue(((String[]) Game.get("aboutLines")).length > 0);
		Game.press(-7);
		Game.await("lastSceneId", 0, 3000);
	}

	@Test
	public void f_moreGamesBack() {
		open(2, 6);
		Game.press(-7);
		Game.await("lastSceneId", 0, 3000);
	}

	@Test
	public void g_exitNo() {
		open(6, 6);
		assertFalse(Game.getInt("confirmExit") == 1);
		Game.press(-7);
		Game.await("lastSceneId", 0, 3000);
	}

	@Test
	public void h_pause() {
		Display display = Display.getDisplay(MyMIDlet.instance);
		display.setCurrent(new Form("call"));
		Game.await("state", 6, 3000);
		display.setCurrent(MyMIDlet.canvas);
		Game.sleep(500);
		assertEquals(6, Game.getInt("state"));
		Game.press(53);
		Game.await("state", 3, 3000);
		assertTrue(playing()[0]);
		Game.sleep(1500);
		assertEquals("the key only resumes", 0, Game.getInt("lastSceneId"));
	}

	@Test
	public void i_continueWithSave() {
		GameCanvas.groupIndex = 2;
		// the stats a played game has when it saves
		GameCanvas.players[0].setMaxHealth(100);
		GameCanvas.players[0].setHealth(100);
		GameCanvas.players[0].setMaxEnergy(200);
		GameCanvas.players[0].setGold(1234);
		GameCanvas.itemCounts[3] = 5;
		GameCanvas.treasureIds.addElement("31");
		assertTrue(SaveStore.saveGame());
		assertTrue(SaveStore.saveTreasures());
		assertTrue(SaveStore.saveTask());
		GameCanvas.groupIndex = 0;
		GameCanvas.players[0].setGold(0);
		GameCanvas.itemCounts[3] = 0;
		GameCanvas.treasureIds.removeAllElements();
		open(1, 0);
		Game.await("state", 4, 20000);
		assertEquals(2, GameCanvas.groupIndex);
		assertEquals(1234, GameCanvas.players[0].getGold());
		assertEquals(5, GameCanvas.itemCounts[3]);
		assertEquals("31", GameCanvas.treasureIds.elementAt(0));
		assertTrue("the play track replaces the menu track", playing()[1]);
		assertFalse(playing()[0]);
	}

	@Test
	public void j_pauseInPlayResumesPlay() {
		Display display = Display.getDisplay(MyMIDlet.instance);
		display.setCurrent(new Form("call"));
		Game.await("state", 6, 3000);
		assertEquals(5, Game.getInt("playMode"));
		display.setCurrent(MyMIDlet.canvas);
		Game.press(53);
		Game.await("state", 4, 3000);
		assertEquals(0, Game.getInt("playMode"));
		assertEquals(2, GameCanvas.groupIndex);
		assertTrue(playing()[1]);
	}
}
