/*
 * Drives the pause, restart, quit and game-over menus of mission 1 from key presses, then checks
 * screen labels, widget text and the engine's state code. play resets the screen stack to the hub,
 * starts stage 0, passes its opening dialog and returns the engine; the static game field lets the
 * small helpers read the widgets of the current screen. The tests pair state 2 with the ingame
 * screen, 6 with pause, 1 with the level intro, and 8 and then 10 with game over. Changes to the
 * player and the checkpoint are made while the game thread rests.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The menus of a mission: pause and resume, restart, quit, and game over. */
public class InLevelMenusTest {

	private static MathUtil game;

	/** Set-up: mission 1 rolled out from the hub, sound off, played past its opening dialog. */
	static GameEngine play() throws InterruptedException {
		// setState(2), clearScreens and a null nextScreen remove whatever an earlier test left, so
		// the hub is the only screen before the mission starts.
		game = Emulator.start();
		Emulator.whileResting(() -> {
			game.settings.soundOn = false;
			game.setState(2);
			game.pauseMusic();
			game.screenManager.clearScreens();
			game.screenManager.nextScreen = null;
			game.screenManager.showScreen("hub");
			game.setStage(0);
			game.start();
		});
		assertTrue(Emulator.waitFor("dialog", 15000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));
		// Once ingame shows, the engine must be in state 2, the state that the other tests return
		// to.
		assertEquals(2, game.getEngine().state);
		return game.getEngine();
	}



	/** Waits until a label of the current screen shows the given text. */
	private static boolean reads(String widget, int textId) throws InterruptedException {
		// Polls for up to 3 seconds, as the label may change a frame after the key press; the text
		// is compared with the string for the current language.
		return Emulator.waitUntil(() -> text(widget).equals(Text.getString(textId, null).toString()), 3000);
	}

	/**
	 * Looks up a widget by name on the current screen and reads whether it is shown.
	 */
	private static boolean shown(String widget) {
		return ((Widget) game.screenManager.currentScreen.itemsByName.get(widget)).visible;
	}

	private static String text(String widget) {
		return ((Widget) game.screenManager.currentScreen.itemsByName.get(widget)).text.toString();
	}

	/** Kills the player with a last hit. */
	private static void die(final Unit player) throws InterruptedException {
		// Health is set to zero and onCollision is called while the game rests, so the game takes
		// the death on its next frame.
		Emulator.whileResting(() -> {
			player.health = 0;
			player.onCollision(player);
		});
	}

	@Test
	public void pauseTogglesSoundAndVibrationOpensHelpAndResumesWhereItWas() throws Exception {
		GameEngine engine = play();
		// Saved so that the setting can be put back and stored at the end, for the tests that
		// follow.
		final boolean vibration = game.settings.vibrationOn;
		int x = engine.getPlayer().position.posX, y = engine.getPlayer().position.posY;
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("pause", 3000));
		assertEquals(6, engine.state);
		// The third entry toggles sound; play turned it off, so it must now be on, with its label
		// showing text 214.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(game.settings.soundOn);
		assertTrue(reads("Sound", 214));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(!vibration, game.settings.vibrationOn);
		// The label's text depends on the value before the toggle.
		assertTrue(reads("Vibration", vibration ? 234 : 235));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("helpabout", 3000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("pause", 3000));
		// Key code 35 must also resume play, with the player at the same spot as before the pause.
		Emulator.press(35);
		assertTrue(Emulator.waitFor("ingame", 3000));
		assertEquals(2, engine.state);
		assertEquals(x, engine.getPlayer().position.posX);
		assertEquals(y, engine.getPlayer().position.posY);

		// CLEAR opens the pause menu and closes it again.
		Emulator.press(Emulator.CLEAR);
		assertTrue(Emulator.waitFor("pause", 3000));
		Emulator.press(Emulator.CLEAR);
		assertTrue(Emulator.waitFor("ingame", 3000));
		// hideNotify must pause the engine at once; after showNotify, the pause screen shows and
		// play stays paused half a second later.
		game.canvas.hideNotify();
		assertEquals(6, engine.state);
		game.canvas.showNotify();
		assertTrue(Emulator.waitFor("pause", 3000));
		Thread.sleep(500);
		assertEquals(6, engine.state);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("ingame", 3000));
		assertEquals(2, engine.state);
		Emulator.whileResting(() -> {
			game.settings.vibrationOn = vibration;
			game.settings.save();
		});
		Emulator.toMainMenu();
	}

	@Test
	public void restartGoesBackToTheCheckpointWithTheSavedHealthAndMeter() throws Exception {
		final GameEngine engine = play();
		final Unit player = engine.getPlayer();
		final Point2 checkpoint = new Point2(128, 548);
		Emulator.whileResting(() -> engine.saveCheckpoint(checkpoint)); // as the checkpoint does when touched
		// The meter is read after the checkpoint is saved, so that it is the value the restart
		// must bring back.
		int x = checkpoint.posX, y = checkpoint.posY, meter = engine.savedStats.meter;
		Emulator.whileResting(() -> {
			player.position.posY += MathUtil.toFixed(40); // down, as the tip's marker stands a step to the right
			// Half health and a changed meter, so the restart has both to put back.
			player.health = player.maxHealth / 2;
			player.meter = meter + 5;
		});
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("pause", 3000));
		// DOWN then FIRE picks restart, which shows its prompt; FIRE confirms it.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(shown("restartprompt"));
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("level_intro", 3000));
		// The restart reuses the same engine, which goes back to state 1, with the player at the
		// checkpoint.
		assertEquals(1, engine.state);
		assertSame(engine, game.getEngine());
		assertEquals(x, player.position.posX);
		assertEquals(y, player.position.posY);
		// Health comes back full, not at the half set above, while the meter comes back to its
		// saved value.
		assertEquals(player.maxHealth, player.health);
		assertEquals(meter, player.meter);
		assertTrue(Emulator.waitFor("dialog", 6000));
		Emulator.toMainMenu();
	}

	@Test
	public void quitAsksThenStopsTheMissionAndOpensTheMainMenu() throws Exception {
		GameEngine engine = play();
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("pause", 3000));
		// UP then FIRE opens the quit prompt; RIGHT_SOFT closes it without quitting, and a second
		// RIGHT_SOFT resumes play.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertTrue(shown("quitprompt"));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse(shown("quitprompt"));
		assertSame(engine, game.getEngine());
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));
		assertEquals(2, engine.state);

		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("pause", 3000));
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		// LEFT_SOFT confirms the quit; the engine must be gone and the game back in state 2.
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitFor("main", 3000));
		assertEquals(2, game.getState());
		assertNull(game.getEngine());
	}

	@Test
	public void gameOverRetriesFromTheCheckpointOrGoesBackToTheHub() throws Exception {
		GameEngine engine = play();
		Unit player = engine.getPlayer();
		die(player);
		// Checked straight after the death, before the game-over screen shows, when the state then
		// moves on to 10.
		assertEquals(8, engine.state);
		assertTrue(Emulator.waitFor("gameover", 3000));
		assertEquals(10, engine.state);
		// LEFT_SOFT retries from the checkpoint with full health; RIGHT_SOFT on the second game
		// over goes back to the hub.
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitFor("level_intro", 3000));
		assertEquals(1, engine.state);
		assertEquals(player.maxHealth, player.health);
		assertEquals(engine.checkpoint.posX, player.position.posX);
		assertTrue(Emulator.waitFor("dialog", 6000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));

		die(player);
		assertTrue(Emulator.waitFor("gameover", 3000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("hub", 3000));
		assertEquals(2, game.getState());
		assertNull(game.getEngine());
		Emulator.toMainMenu();
	}
}
