/*
 * Plays the story parts in name order on one running game: mission 0 starts on its stage with a
 * scene and dialogue and ends after 30 kills in group 1, then the mission rules, their save and
 * load, game over both ways, the credits and name entry. State carries from test to test through
 * the mission manager, the game's record stores and the score table, so a later test assumes the
 * screens and values an earlier one left. The helpers wait on named game fields and press keys
 * until a mode changes, each with a bounded number of tries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Jobs 19-22: the first mission with its scenes and dialogue, game over both ways, the victory
 * credits, name entry; then the rules under them (mission start conditions, missions saved and
 * loaded, the name table).
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	static MissionManager missions() {
		return GameCanvas.missionManager;
	}

	/** From the map, confirms the place under the cursor and pages its tip page into play. */
	static void startChosenLevel() {
		// Waits for play (state 4), pages up to five tip pages while playMode is 1, then waits for
		// playMode 0.
		Game.press(53);
		Game.await("state", 4, 20000);
		for (int i = 0; i < 5 && Game.getInt("playMode") == 1; i++) {
			Game.press(53);
		}
		Game.await("playMode", 0, 1000);
	}

	/** The right soft key skips a running scene; a dialogue the scene has opened is paged away first. */
	static void skipScene() {
		for (int i = 0; i < 20 && DemoScript.isRunning(); i++) {
			// In a dialogue (playMode 7) 5 pages it; otherwise the right soft key skips the scene.
			// At most 20 presses.
			Game.press(Game.getInt("playMode") == 7 ? 53 : -7);
		}
	}

	/** The player loses his last life. */
	static void dieWithNoLivesLeft() {
		// With lives at 0, changeState(2) takes one more, leaving -1, which leads into game over
		// (playMode 4).
		GameCanvas.lives = 0;
		GameCanvas.players[0].changeState(2);
		assertEquals(-1, GameCanvas.lives);
		Game.await("playMode", 4, 2000);
	}

	/** Shows the name form through setMode(8) and answers it with OK and the name, or back (null). */
	static void enterName(String name, int score) {
		// The score set here is the one the name form records.
		GameCanvas.players[0].maxScore = score;
		GameCanvas.setMode(8);
		Display display = Display.getDisplay(MyMIDlet.instance);
		for (int i = 0; i < 50 && !(display.getCurrent() instanceof Form); i++) {
			Game.sleep(20);
		}
		Form form = (Form) display.getCurrent();
		// While the form is up the canvas is hidden, so the game is in state 6.
		assertEquals("the phone hides the canvas: pause screen", 6, Game.getInt("state"));
		if (name != null) {
			((TextField) form.get(0)).setString(name);
		}
		// The form's command is delivered straight to the canvas as OK or back, fetched by field
		// name.
		Game.canvas().commandAction((Command) Game.get(name != null ? "okCommand" : "backCommand"), form);
		for (int i = 0; i < 50 && display.getCurrent() != Game.canvas(); i++) {
			Game.sleep(20);
		}
		assertEquals(Game.canvas(), display.getCurrent());
		assertEquals(3, Game.getInt("playMode"));
		Game.press(53);
		assertEquals("a key resumes into the credits", 4, Game.getInt("state"));
	}

	@Test
	public void a_theFirstMissionStartsWithItsSceneAndDialogue() {
		MenuTest.toMenu(1);
		Game.press(53);
		Game.await("lastSceneId", 12, 3000);
		Game.sleep(1500);
		startChosenLevel();
		assertEquals(1, missions().missionStates[0]);
		assertEquals("杀死山贼", MissionManager.currentObjective);
		assertTrue(DemoScript.isRunning());
		assertEquals(4, DemoScript.demoId);
		Game.await("playMode", 7, 10000);
		// Records which speaker indices appear while up to 30 presses of 5 page through the
		// dialogue.
		boolean[] speakers = new boolean[6];
		for (int i = 0; i < 30 && Game.getInt("playMode") == 7; i++) {
			int speaker = Game.getInt("dialogSpeaker");
			if (speaker >= 0) {
				speakers[speaker] = true;
			}
			Game.press(53);
		}
		assertEquals("5 pages the dialogue to its end", 0, Game.getInt("playMode"));
		assertTrue("each segment's speaker", speakers[0] && speakers[5]);
		for (int i = 0; i < 50 && DemoScript.isRunning(); i++) {
			Game.sleep(100);
		}
		assertFalse("the scene runs to its end", DemoScript.isRunning());
	}

	/**
	 * Plays group 1's stages from the first on: each enemy dies as it comes (Enemy.setState(2), the
	 * end of its death), and the player moves on as a section is cleared, until the mission is done.
	 */
	@Test
	public void b_thirtyKillsOfItsTypeFinishTheMissionInItsGroup() {
		// Slot 19 is set up as type 4 and killed at once, to show that a kill of another type adds
		// nothing to mission 0's progress.
		Enemy other = GameCanvas.enemyPool[19];
		other.initialize(19, 4, 0, GameCanvas.players[0].posX + 200, 0, 240, 0, 30, -1);
		other.setState(2);
		assertEquals("only the mission's enemy type counts", 0, ((int[]) missions().progress.get("0"))[0]);
		int killed = 0;
		// Walks levels 3 to 6; level 3 is already running from the first test, and the loop stops
		// as soon as the mission leaves state 1.
		for (int n = 3; n <= 6 && missions().missionStates[0] == 1; n++) {
			if (n > 3) {
				PlayTest.load(n);
			}
			for (long end = System.currentTimeMillis() + 20000; missions().missionStates[0] == 1 && System.currentTimeMillis() < end;) {
				boolean alive = false;
				for (int k = 0; k < GameCanvas.enemyPool.length && missions().missionStates[0] == 1; k++) {
					Enemy e = GameCanvas.enemyPool[k];
					if (e.state != -1) {
						assertEquals("group 1's enemies are of the mission's type", 5, e.type);
						// Setting state 2 ends the enemy's death at once, which counts as a kill.
						e.setState(2);
						killed++;
						alive = true;
					}
				}
				// Once the spawner has started and nothing is alive, the stage is left if all
				// spawns are out; otherwise the player is moved near the map's right end so that
				// the remaining triggers fire.
				if (!alive && Game.getInt("spawnedCount") > 0) {
					if (Game.getInt("spawnedCount") >= Game.getInt("spawnTotal")) {
						break;
					}
					PlayTest.jumpTo(MapRenderer.getMapWidth() - 100);
				}
				Game.sleep(100);
			}
		}
		assertEquals("done within group 1", 1, GameCanvas.groupIndex);
		// The inner loop stops at the kill that changes the mission's state, so the count is
		// exactly 30.
		assertEquals("at the 30th kill", 30, killed);
		assertEquals(2, missions().missionStates[0]);
		assertEquals("寻找凤凰", MissionManager.currentObjective);
		assertEquals(1, missions().completedCount);
		assertFalse("enemies and goods are drawn again", missions().targetReached);
		assertEquals("the finish scene", 5, DemoScript.demoId);
		assertTrue(DemoScript.isRunning());
		skipScene();
		assertFalse("the right soft key skips it", DemoScript.isRunning());
	}

	@Test
	public void c_aMissionStartsOnlyOnItsStage() {
		// activateMission is called with the mission and a level id; mission 2 starts only on
		// level 3, and a finished mission keeps state 2.
		missions().activateMission(0, 4);
		assertEquals("a finished mission stays finished", 2, missions().missionStates[0]);
		missions().activateMission(2, 4);
		assertEquals("not on another stage", 0, missions().missionStates[2]);
		missions().activateMission(2, 3);
		assertEquals(1, missions().missionStates[2]);
		assertEquals("收集10颗菩提种子", MissionManager.currentObjective);
		assertEquals(2, DemoScript.demoId);
		skipScene();
		assertFalse(DemoScript.isRunning());
		for (int i = 0; i < 3; i++) {
			// Three kills recorded for mission 2 give a progress count of 3, which the save test
			// then reads back.
			missions().recordKill(6, 300, 0, 200);
		}
		assertEquals(3, MissionManager.progressCount);
	}

	@Test
	public void d_missionsAreSavedAndLoaded() {
		assertTrue(SaveStore.saveTask());
		// The fields are wiped after the save, so the values loadTask brings back can only come
		// from the stored task.
		missions().missionStates[0] = 0;
		missions().missionStates[2] = 0;
		missions().completedCount = 0;
		missions().progress.clear();
		assertTrue(SaveStore.loadTask());
		assertEquals(2, missions().missionStates[0]);
		assertEquals(1, missions().missionStates[2]);
		assertEquals(1, missions().completedCount);
		assertEquals(3, ((int[]) missions().progress.get("2"))[0]);
	}

	@Test
	public void e_gameOverRestartsAtTheMap() {
		dieWithNoLivesLeft();
		int x = Game.getInt("gameOverDisc");
		Game.sleep(500);
		assertTrue("the game-over disc grows", Game.getInt("gameOverDisc") > x);
		// The left soft key restarts at the map (scene 12) with lives back at 3.
		Game.press(-6);
		assertEquals(3, Game.getInt("state"));
		assertEquals(12, Game.getInt("lastSceneId"));
		assertEquals(3, GameCanvas.lives);
	}

	@Test
	public void f_gameOverSavesAndReturnsToTheTitle() throws Exception {
		startChosenLevel();
		GameCanvas.players[0].setGold(777);
		dieWithNoLivesLeft();
		Game.press(-7);
		assertEquals(3, Game.getInt("state"));
		assertEquals(0, Game.getInt("lastSceneId"));
		assertEquals(3, GameCanvas.lives);
		RecordStore store = RecordStore.openRecordStore("ZD", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// Skips the record's first five ints; the sixth is the saved gold.
		for (int i = 0; i < 5; i++) {
			in.readInt();
		}
		assertEquals("the saved gold", 777, in.readInt());
	}

	@Test
	public void g_theLastStageEndsInTheCredits() {
		Game.load(18);
		for (int i = 0; i < GameCanvas.enemyPool.length; i++) {
			if (GameCanvas.enemyPool[i].state != -1) {
				GameCanvas.enemyPool[i].setState(2);
			}
		}
		// With every enemy in state 2 and the boss flag set, the stage leads on to the victory
		// (playMode 3) and its credits (state 4).
		Enemy.bossKilled = true;
		Game.await("playMode", 3, 10000);
		assertEquals(4, Game.getInt("state"));
		Game.press(-7);
		assertEquals(3, Game.getInt("state"));
		assertEquals(0, Game.getInt("lastSceneId"));
		assertNull(Game.get("creditLines"));
	}

	@Test
	public void h_aNameIsEnteredAndOneCancelled() {
		Game.load(18);
		enterName("ABC", 50);
		assertEquals("ABC", ((String[]) Game.get("scoreNames"))[0]);
		assertEquals(50, ((int[]) Game.get("highScores"))[0]);
		// The back command adds no name, so the table still holds one.
		enterName(null, 70);
		assertEquals(1, ((String[]) Game.get("scoreNames")).length);
	}

	@Test
	public void i_theTableKeepsEachNameWithItsScore() {
		String[] names = {"B", "C", "D", "E", "F"};
		int[] scores = {70, 60, 80, 10, 90};
		for (int i = 0; i < names.length; i++) {
			enterName(names[i], scores[i]);
		}
		String[] labels = (String[]) Game.get("scoreNames");
		int[] table = (int[]) Game.get("highScores");
		String rows = "";
		for (int i = 0; i < 5; i++) {
			// highScores holds pairs: a score, then an index into scoreNames; e.g. the pair 90, 5
			// reads as 90F. Six entries leave five rows, so 10E drops out.
			rows += table[2 * i] + labels[table[2 * i + 1]] + " ";
		}
		assertEquals("past five names the sixth replaces the lowest", "90F 80D 70B 60C 50ABC ", rows);
	}

	@Test
	public void j_theCreditsTimeOutToTheTitle() {
		// The credits started by the last name entry return to the title (scene 0) within 15 s
		// without a key.
		Game.await("state", 3, 15000);
		assertEquals(0, Game.getInt("lastSceneId"));
	}
}
