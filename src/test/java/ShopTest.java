/*
 * Starts one level through the menu and the map in its first test, pauses it, and then drives the
 * item keys, the shop and the in-game menu; the tests run in name order and each relies on the
 * gold, item counts and open screens the one before left. Game fields are read by name through
 * Game.get and Game.getInt, and keys go through Game.press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Jobs 15-17 in a running level: items used with * and #, the shop (0) with its gold check, 99 cap
 * and purchase effects, and the in-game menu (right soft key) with each of its entries.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	/**
	 * Per-item amounts: using item 6 raises energy by its value and item 0 raises health by its
	 * value.
	 */
	static int[] values() {
		return (int[]) Game.get("itemValues");
	}

	/** Presses 5 twice on the shop row: the first press asks, the second buys. */
	static void buy(int row) {
		// Moves the shop cursor with 8 (down) or 2 (up), at most 15 steps; the final -7 leaves the
		// result so the next purchase starts from the rows.
		for (int i = 0; i < 15 && Game.getInt("shopCursor") != row; i++) {
			Game.press(Game.getInt("shopCursor") < row ? 56 : 50);
		}
		Game.press(53);
		Game.press(53);
		Game.press(-7);
	}

	/** Walks the in-game menu's cursor to the entry and confirms it. */
	static void entry(int n) {
		// Steps only downward with 8, up to five times, until the grid cursor reaches the entry.
		for (int i = 0; i < 5 && Game.getInt("gridCursor") != n; i++) {
			Game.press(56);
		}
		Game.press(53);
	}

	@Test
	public void a_itemsWithStarAndPound() {
		MenuTest.toMenu(0);
		MenuTest.open(0, 12);
		Game.sleep(1500);
		Game.press(53);
		Game.await("state", 4, 20000);
		for (int i = 0; i < 5 && Game.getInt("playMode") == 1; i++) {
			Game.press(53);
		}
		if (DemoScript.isRunning()) {
			Game.press(-7);
		}
		// enemies hold still, so no hit changes health or energy while the test reads them
		GameCanvas.paused = true;
		Player p = GameCanvas.players[0];
		GameCanvas.itemCounts[6] = 1;
		p.setEnergy(0);
		// * (42) uses item 6 and # (35) item 0; each is checked from zero energy or 1 health so
		// that the gain equals the item's value.
		Game.press(42);
		assertEquals(values()[6], p.getEnergy());
		assertEquals(0, GameCanvas.itemCounts[6]);
		GameCanvas.itemCounts[0] = 1;
		p.setHealth(1);
		Game.press(35);
		assertEquals(1 + values()[0], p.getHealth());
		assertEquals(0, GameCanvas.itemCounts[0]);
		// Both counts are now 0, so these presses must change nothing.
		Game.press(42);
		Game.press(35);
		assertEquals("nothing owned, nothing used", values()[6], p.getEnergy());
		assertEquals(1 + values()[0], p.getHealth());
	}

	@Test
	public void b_shopBuys() throws Exception {
		Player p = GameCanvas.players[0];
		p.setGold(1000);
		// Key 0 (48) opens the shop in play.
		Game.press(48);
		assertEquals(1, Game.getInt("shopOpen"));
		for (int i = 0; i < 8; i++) {
			Game.press(56);
		}
		assertEquals(8, Game.getInt("shopCursor"));
		// With seven rows visible, cursor 8 needs rows 2 to 8, so the list has scrolled by two.
		assertEquals("seven rows shown, scrolled by two", 2, Game.getInt("shopTop"));
		int price = ((int[]) Game.get("itemPrices"))[8];
		assertTrue("no treasure record yet", RecordStore.listRecordStores() == null
				|| Arrays.asList(RecordStore.listRecordStores()).indexOf("BaoWu") < 0);
		Game.press(53);
		assertEquals("asks first", 1, Game.getInt("confirmingBuy"));
		Game.press(53);
		// Result 3 follows a completed purchase: the count rises by one and the price is taken
		// from the gold.
		assertEquals(3, Game.getInt("shopResult"));
		assertEquals(1, GameCanvas.itemCounts[8]);
		assertEquals(1000 - price, p.getGold());
		// The purchase created the record store that was absent before.
		RecordStore store = RecordStore.openRecordStore("BaoWu", false);
		assertEquals("saveTreasures wrote its record", 1, store.getNumRecords());
		store.closeRecordStore();
		Game.press(-7);
		assertEquals("back leaves the question", 0, Game.getInt("confirmingBuy"));
		Game.press(48);
		assertEquals("0 leaves the shop", 0, Game.getInt("shopOpen"));
		Game.press(48);
		Game.press(-7);
		assertEquals("back leaves the shop", 0, Game.getInt("shopOpen"));
		assertEquals("and does not open the menu", 0, Game.getInt("playMode"));
	}

	@Test
	public void c_goldCheckAndCap() {
		Player p = GameCanvas.players[0];
		// The shop opens again with its cursor still on row 8, the item bought last.
		Game.press(48);
		p.setGold(10);
		int count = GameCanvas.itemCounts[8];
		Game.press(53);
		Game.press(53);
		assertEquals("not enough gold", 1, Game.getInt("shopResult"));
		assertEquals(count, GameCanvas.itemCounts[8]);
		assertEquals(10, p.getGold());
		p.setGold(1000);
		GameCanvas.itemCounts[8] = 99;
		// With 99 already owned, the purchase stops at result 2 and neither the count nor the gold
		// changes.
		Game.press(53);
		assertEquals("99 is the cap", 2, Game.getInt("shopResult"));
		assertEquals(99, GameCanvas.itemCounts[8]);
		assertEquals(1000, p.getGold());
		Game.press(-7);
	}

	@Test
	public void d_purchaseEffects() {
		Player p = GameCanvas.players[0];
		p.setGold(99999);
		int maxHealth = p.getMaxHealth();
		buy(10);
		assertEquals(maxHealth + 10, p.getMaxHealth());
		int maxEnergy = p.getMaxEnergy();
		buy(11);
		assertEquals(maxEnergy + 10, p.getMaxEnergy());
		int level = p.getLevel();
		int bonus = p.getBonus();
		// Row 12 levels the player up, and the level-up itself adds 2 to the bonus; row 13 then
		// adds 5 more.
		buy(12);
		assertEquals(level + 1, p.getLevel());
		assertEquals("levelUp raised the attack", bonus + 2, p.getBonus());
		buy(13);
		assertEquals(bonus + 2 + 5, p.getBonus());
		p.setShield(0);
		buy(14);
		assertEquals(5, p.getShield());
		Game.press(48);
		assertEquals(0, Game.getInt("shopOpen"));
	}

	@Test
	public void e_menuContinueAndStats() {
		Player p = GameCanvas.players[0];
		// The right soft key opens the in-game menu: playMode 2 with its list on subState 5.
		Game.press(-7);
		assertEquals(2, Game.getInt("playMode"));
		assertEquals(5, Game.getInt("subState"));
		Game.press(53);
		assertEquals("continue", 0, Game.getInt("playMode"));
		Game.press(-7);
		entry(1);
		assertEquals(1, Game.getInt("subState"));
		int[][] rows = (int[][]) Game.get("statValues");
		int[] shown = {rows[0][0], rows[1][0], rows[2][0], rows[3][0], rows[4][0], rows[5][0]};
		// The shown level is the field plus one, and experience is shown as a percentage of the
		// threshold, e.g. 50 of 200 gives 25.
		int[] expected = {p.level + 1, p.getHealth(), p.getEnergy(), p.getBonus(), p.experience * 100 / p.nextLevelExp, p.getShield()};
		for (int i = 0; i < 6; i++) {
			assertEquals(expected[i], shown[i]);
		}
		Game.press(-7);
		assertEquals(5, Game.getInt("subState"));
	}

	@Test
	public void f_menuMusic() {
		entry(2);
		assertEquals(7, Game.getInt("subState"));
		assertEquals(10, Game.getInt("volumeLevel"));
		// Ten presses of 4 take the volume from 10 down to 0, one step each.
		for (int i = 0; i < 10; i++) {
			Game.press(52);
		}
		assertEquals(0, Game.getInt("volumeLevel"));
		assertTrue("volume 0 stops the play track", !MenuTest.playing()[1]);
		Game.press(54);
		assertTrue("a step up restarts it", MenuTest.playing()[1]);
		Game.press(-7);
		assertEquals(5, Game.getInt("subState"));
	}

	@Test
	public void g_menuHelpPages() {
		entry(3);
		assertEquals(8, Game.getInt("subState"));
		int pages = Game.getInt("pageCount");
		Game.assertPagingClamps(pages);
		Game.press(-7);
		assertEquals(5, Game.getInt("subState"));
	}

	@Test
	public void h_menuBackToTitleSaves() {
		Player p = GameCanvas.players[0];
		// Entry 4 first asks (subState 9); back returns to the list without saving.
		entry(4);
		assertEquals(9, Game.getInt("subState"));
		Game.press(-7);
		assertEquals("no returns to the menu", 5, Game.getInt("subState"));
		entry(4);
		// The gold is set just before the confirm and cleared afterwards, so reading back 4321
		// shows that the save happened on the confirm.
		p.setGold(4321);
		Game.press(53);
		Game.await("state", 3, 3000);
		p.setGold(0);
		assertTrue(SaveStore.readGame());
		assertEquals("the game was saved", 4321, p.getGold());
	}

	@Test
	public void i_titleHelpStartsAtItsFirstPage() {
		// Opens the title help after the in-game help was paged, to check that its page index
		// starts again.
		MenuTest.open(4, 4);
		assertEquals("the in-game help's page is not carried over", 0, Game.getInt("pageIndex"));
	}
}
