/*
 * Covers the upgrade shop reached after a mission, the effect of bought upgrades in play, and
 * progress saved across a new start of the game object. InLevelMenusTest.play supplies a running
 * mission. Changes to the profile happen while the game rests, and the helpers read widgets from
 * whichever screen is current. Each test clears the upgrades it set, or restores the settings, and
 * returns to the menus, so later tests start from known state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The upgrade shop after a mission, the upgrades in play, and the progress kept over a restart. */
public class ShopAndProgressTest {

	/**
	 * Reassigned by each test from Emulator.start; the helpers below read its current screen.
	 */
	private static MathUtil game;

	private static Widget widget(String name) {
		// Looks up the name on the screen current at call time, so the same name finds different
		// widgets as screens change.
		return (Widget) game.screenManager.currentScreen.itemsByName.get(name);
	}

	private static String string(int id) {
		return Text.getString(id, null).toString();
	}

	/** Presses purchase; true if the named message came up, which the left soft key then closes. */
	private static boolean refused(String message) throws InterruptedException {
		// The first press tries to buy and should show the message. The second should close it, so
		// both conditions must hold.
		Emulator.press(Emulator.LEFT_SOFT);
		boolean shown = widget(message).visible;
		Emulator.press(Emulator.LEFT_SOFT);
		return shown && !widget(message).visible;
	}

	@Test
	public void theShopAfterAMissionSellsUpgradesForTheCurrency() throws Exception {
		final GameEngine engine = InLevelMenusTest.play();
		game = Emulator.start();
		Emulator.whileResting(() -> {
			// Starting from a single owned upgrade, item 5, lets the test later find an "already
			// purchased" refusal. Setting the engine state moves the mission on to its results
			// screen.
			game.highScores.upgrades.clearAll();
			game.highScores.upgrades.purchase(5);
			engine.setState(7);
		});
		assertTrue(Emulator.waitFor("levelend", 6000));
		// Up to three presses step the results tally along until the shop prompt appears.
		for (int i = 0; i < 3 && !widget("shopprompt").visible; i++) {
			Emulator.press(Emulator.LEFT_SOFT);
		}
		assertTrue(widget("shopprompt").visible);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitFor("shop", 3000));
		// Set after the shop opens, so the buy below works from exactly 200.
		Emulator.whileResting(() -> game.highScores.energon = 200);

		assertEquals(string(196), widget("Item name variable").text.toString());
		assertEquals(string(201), widget("Item Description Variable").text.toString());
		// The first item costs 180, so buying it leaves 200 - 180 = 20.
		assertEquals(string(178) + " 180", widget("Cost:").text.toString());
		assertTrue(((Widget) widget("jak_gauge").children.elementAt(4)).visible);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(widget("buy_item_prompt").visible);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(game.highScores.upgrades.flags[0]);
		assertEquals(20, game.highScores.energon);
		// Reading a freshly loaded profile confirms the purchase was saved.
		HighScores saved = new HighScores(null);
		saved.load();
		assertTrue(saved.upgrades.flags[0]);

		Emulator.press(Emulator.RIGHT);
		assertEquals(string(197), widget("Item name variable").text.toString());
		// Item 1 costs more than the 20 left. Item 2 needs an upgrade not yet owned.
		assertTrue(refused("not_enough_energon"));
		Emulator.press(Emulator.RIGHT);
		assertTrue(refused("req_missing_prompt"));
		for (int i = 2; i < 5; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		// Three more RIGHT presses reach item 5, bought in the set-up. None of the three refusals
		// may change the upgrades or the 20 currency left.
		assertTrue(refused("already_purchased"));
		assertFalse(game.highScores.upgrades.flags[1] || game.highScores.upgrades.flags[2]);
		assertEquals(20, game.highScores.energon);
		for (int i = 5; i < 19; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		// After 19 RIGHT presses in all the shop shows string 182; one LEFT then shows string 209.
		assertEquals(string(182), widget("Item name variable").text.toString());
		Emulator.press(Emulator.LEFT);
		assertEquals(string(209), widget("Item name variable").text.toString());

		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("hub", 3000));
		// Leaving the shop for the hub drops the mission engine.
		assertNull(game.getEngine());
		Emulator.toMainMenu();
	}

	@Test
	public void boughtUpgradesTakeEffectInPlay() throws Exception {
		game = Emulator.start();
		final Upgrades upgrades = game.highScores.upgrades;
		final int[] baseMaxHealth = new int[1];
		Emulator.whileResting(() -> {
			upgrades.clearAll();
			upgrades.purchase(0);
			upgrades.purchase(8);
			upgrades.purchase(10);
		});
		final GameEngine engine = InLevelMenusTest.play();
		final Unit player = engine.getPlayer();
		// The currency is set outside the rested step, then the score event is expected to add 11
		// (100 becomes 111).
		final int energon = game.highScores.energon = 100;
		Emulator.whileResting(() -> {
			// Upgrade 0 is switched off only long enough to read the base maximum health, then
			// switched back on before the score event.
			upgrades.flags[0] = false;
			baseMaxHealth[0] = engine.getMaxHealth();
			upgrades.flags[0] = true;
			engine.onScored(player.position);
		});
		assertTrue(player.maxHealth > baseMaxHealth[0]);
		assertEquals(engine.getMaxHealth(), player.maxHealth);
		assertEquals(1, player.hitPoints);
		assertEquals(energon + 11, game.highScores.energon);
		// Clears the upgrades so later tests do not play with them.
		Emulator.whileResting(() -> upgrades.clearAll());
		Emulator.toMainMenu();
	}

	@Test
	public void progressAndSettingsAreKeptWhenTheProgramStartsAgain() throws Exception {
		game = Emulator.start();
		Emulator.whileResting(() -> {
			game.setState(2);
			game.highScores.energon = 555;
			game.highScores.unlockedLevel = 3;
			game.highScores.upgrades.clearAll();
			game.highScores.upgrades.purchase(2);
			game.highScores.scores[1][0] = 777;
			// Values are saved and then reset in memory, so whatever the new instance shows must
			// have come from storage.
			game.highScores.save();
			game.settings.language = 0;
			game.settings.vibrationOn = false;
			game.settings.save();
			game.highScores.reset();
			game.settings.reset();
		});
		final GameCanvas canvas = game.canvas;
		Emulator.whileResting(() -> {
			// A new game object on the same canvas is initialized and installed, so Emulator.start
			// returns it and it loads the saved data.
			MathUtil started = new MathUtil(canvas);
			started.initialize();
			canvas.game = started;
		});
		game = Emulator.start();
		assertTrue(Emulator.waitFor("frontend", 3000));
		assertEquals(0, game.settings.language);
		assertFalse(game.settings.vibrationOn);
		assertEquals(555, game.highScores.energon);
		assertTrue(game.highScores.upgrades.flags[2]);
		assertEquals(777, game.highScores.scores[1][0]);
		Emulator.whileResting(() -> {
			game.screenManager.clearScreens();
			game.screenManager.showScreen("main");
		});
		assertTrue(Emulator.waitFor("main", 3000));
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("hub", 3000));
		// The hub opens on the saved progress, mission 3, and shows that mission's name.
		assertEquals(string(GameConstants.levelNameIds[3]), widget("Mission Name variable").text.toString());
		Emulator.whileResting(() -> {
			// Restores vibration and clears the upgrades in storage, so later tests start from the
			// defaults.
			game.settings.vibrationOn = true;
			game.settings.save();
			game.highScores.upgrades.clearAll();
			game.highScores.save();
		});
		Emulator.toMainMenu();
	}
}
