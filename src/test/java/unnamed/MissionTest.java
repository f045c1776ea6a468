/*
 * Starts missions from the main menu and checks which mission loads. mainMenu sets the saved
 * progress, with -1 meaning a new game, while sound is off and music paused. The left soft key
 * then leads either through the story intro or into the mission hub. started waits for the level
 * intro, checks the game state, and returns the engine. Each test finishes with
 * Emulator.toMainMenu, so the next test begins from the menus.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Starting missions: a new game through the story, and the mission hub. */
public class MissionTest {

	private static MathUtil game;

	/** Set-up: the main menu with the progress given (-1 = a new game), sound off. */
	private static void mainMenu(final int progress) throws InterruptedException {
		game = Emulator.start();
		Emulator.whileResting(() -> {
			game.settings.soundOn = false;
			game.pauseMusic();
			// Progress is set after the switch to the main menu, in the same rested step, so the
			// menu reads it when the left soft key is pressed.
			game.screenManager.goToMainMenu();
			game.highScores.unlockedLevel = progress;
		});
		// The main screen's name comes from the screen manager rather than being fixed, since
		// layouts exist for both "main" and "main_nomg".
		assertTrue(Emulator.waitFor(game.screenManager.getMainScreenName(), 3000));
	}



	/** Waits until a mission has loaded and shows its intro; the mission, or null. */
	private static GameEngine started() throws InterruptedException {
		// The long wait covers loading the mission before its intro appears.
		assertTrue("the level intro", Emulator.waitFor("level_intro", 15000));
		assertEquals(3, game.getState());
		return game.getEngine();
	}

	@Test
	public void aNewGameTellsTheStoryThenStartsTheFirstMission() throws Exception {
		mainMenu(-1);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the story", Emulator.waitFor("story_intro", 3000));
		Widget text = (Widget) game.screenManager.currentScreen.itemsByName.get("textbox");
		// The textbox's Y is recorded, and the test waits up to 5 s for it to drop, meaning the
		// story scrolls upward.
		int from = text.curY;
		assertTrue("the story scrolls up", Emulator.waitUntil(() -> text.curY < from, 5000));
		Emulator.press(Emulator.LEFT_SOFT);
		GameEngine mission = started();
		assertTrue(mission instanceof GameLevel);
		assertEquals(0, mission.level);
		Emulator.toMainMenu();
	}

	@Test
	public void theHubOpensOnTheLastMissionAndRollsOutTheChosenOne() throws Exception {
		mainMenu(2);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the hub", Emulator.waitFor("hub", 3000));
		// Leaving to the main menu and opening the hub again checks that the hub can be
		// re-entered.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("back to the main menu", Emulator.waitFor(game.screenManager.getMainScreenName(), 3000));
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitFor("hub", 3000));
		// From the hub's starting mission (2), these presses are expected to end on mission 0, so
		// the last LEFT does not move past the first mission.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.FIRE);
		GameEngine mission = started();
		assertEquals("two missions back from the last one", 0, mission.level);
		assertTrue(mission instanceof GameLevel);
		Emulator.toMainMenu();
	}

	@Test
	public void aLockedMissionCannotBeChosen() throws Exception {
		// With progress 0 only mission 0 is open. The moves toward other missions must not change
		// the mission that rolls out.
		mainMenu(0);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the hub", Emulator.waitFor("hub", 3000));
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals("the only open mission", 0, started().level);
		Emulator.toMainMenu();
	}
}
