/*
 * Drives the game's front end from key presses through the Emulator helpers, then checks screen
 * labels, stored settings and the music player. Each test first sets up its screens with show or
 * forgetLanguage; these helpers keep the started game in a static field that the assertions read.
 * The tests share one running program, so a test that changes progress or the language puts it
 * back before it ends. The exit test really ends the program and then starts it again, so any test
 * run after it gets a new instance.
 */
package unnamed;

import static org.junit.Assert.*;

import com.ea.sdk.SDKMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start of the game: splash, language choice, sound prompt, main menu, more games and exit. */
public class FrontEndTest {

	/**
	 * The one started game, kept by each set-up helper so the assertions can read its settings,
	 * high scores and screen manager.
	 */
	private static MathUtil game;

	/** Set-up: the named screen alone, with no music playing, as at the start. */
	private static void show(final String screen) throws InterruptedException {
		// Kept here as well as inside Emulator.show, because the tests read game directly.
		game = Emulator.start();
		Emulator.show(screen);
	}

	/** Set-up: a first start in English, with no language stored yet. */
	private static void forgetLanguage() throws InterruptedException {
		game = Emulator.start();
		// Both changes are made while the game thread rests, so no frame sees the English locale
		// without the unset language.
		Emulator.whileResting(() -> {
			Text.setLocaleIndex(0);
			game.settings.language = -1;
		});
	}

	@Test
	public void theSplashGoesOnToTheSoundPromptAfterItsTime() throws Exception {
		show("frontend");
		// Timed from when the splash is settled on screen, so the bound below measures the splash
		// alone.
		long shown = System.currentTimeMillis();
		assertTrue(Emulator.waitFor("soundprompt", 15000));
		// The splash must stay for more than 10 seconds, yet the prompt must follow within the 15
		// seconds allowed above.
		assertTrue(System.currentTimeMillis() - shown > 10000);
	}

	@Test
	public void aChosenLanguageIsStoredAndOpensTheSplash() throws Exception {
		forgetLanguage();
		show("language");
		// Text 76 is read in English first, so the change of language can be seen by comparing the
		// same string afterwards.
		String english = Text.getString(76, null).toString();
		// DOWN then FIRE picks the second language in the list, which the assertion below expects
		// to be stored as 1.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("frontend", 3000));
		assertFalse(english.equals(Text.getString(76, null).toString()));
		// A new GameSettings loaded from storage shows what was saved, not just what is held in
		// memory.
		GameSettings stored = new GameSettings();
		stored.load();
		assertEquals(1, stored.language);

		// From options, two DOWNs and FIRE reach the language screen; FIRE there takes the entry
		// under the cursor, which the test expects to be English (0).
		show("options");
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("language", 3000));
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("frontend", 3000));
		assertEquals(0, game.settings.language);
		assertEquals(english, Text.getString(76, null).toString());
	}

	@Test
	public void skippingTheFirstLanguageChoiceStillStartsTheGame() throws Exception {
		forgetLanguage();
		show("language");
		// RIGHT_SOFT leaves the first language choice without picking one, yet the splash and the
		// sound prompt must still follow in order.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("frontend", 3000));
		assertTrue(Emulator.waitFor("soundprompt", 15000));
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("main", 3000));
	}

	@Test
	public void theSoundPromptSetsTheSoundAndOpensTheMainMenu() throws Exception {
		show("soundprompt");
		// On the sound prompt, RIGHT_SOFT turns sound off and LEFT_SOFT turns it on; musicPlays
		// allows up to 5 seconds for the first track to open.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("main", 3000));
		assertFalse(game.settings.soundOn);
		assertFalse(AnimationPlayer.getInstance().isPlaying());

		show("soundprompt");
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitFor("main", 3000));
		assertTrue(game.settings.soundOn);
		assertTrue(Emulator.musicPlays());
	}

	@Test
	public void theMainMenuOpensEachOfItsScreens() throws Exception {
		show("main");
		assertEquals("main", game.screenManager.getMainScreenName());
		Emulator.press(Emulator.DOWN); // past more games, which has a test of its own
		// The three entries below more games, in menu order; after each one, RIGHT_SOFT must lead
		// back to main.
		String[] opens = { "options", "helpabout", "highscores" };
		for (int i = 0; i < opens.length; i++) {
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.FIRE);
			assertTrue(opens[i], Emulator.waitFor(opens[i], 3000));
			Emulator.press(Emulator.RIGHT_SOFT);
			assertTrue(Emulator.waitFor("main", 3000));
		}
		// Saved first and put back at the end, so the tests after this one keep the same progress.
		final int saved = game.highScores.unlockedLevel;
		// With unlockedLevel at -1, FIRE on the first entry is expected to open story_intro; with
		// 0, it should open the hub.
		for (int level = -1; level <= 0; level++) {
			show("main");
			final int unlocked = level;
			Emulator.whileResting(() -> game.highScores.unlockedLevel = unlocked);
			Emulator.press(Emulator.FIRE);
			assertTrue(Emulator.waitFor(level < 0 ? "story_intro" : "hub", 3000));
		}
		// The main menu is shown again so the progress is put back from a known screen.
		show("main");
		Emulator.whileResting(() -> game.highScores.unlockedLevel = saved);
	}

	@Test
	public void moreGamesOpensAndReturnsWithTheMusic() throws Exception {
		show("main");
		// Music is started while the game rests, so that entering more games has a track to stop
		// and returning has one to resume.
		Emulator.whileResting(() -> {
			game.settings.soundOn = true;
			game.startSound(438);
		});
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("moregames", 3000));
		assertFalse(AnimationPlayer.getInstance().isPlaying());
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("main", 3000));
		assertTrue(Emulator.musicPlays());
	}

	@Test
	public void exitAsksAndEndsTheProgram() throws Exception {
		show("main");
		// The prompt widget is taken from the main screen's items before any key is pressed, so
		// its visibility can be read after each press.
		Widget prompt = (Widget) game.screenManager.currentScreen.itemsByName.get("exitprompt");
		// RIGHT_SOFT opens the prompt and then closes it; UP then FIRE reaches the exit entry,
		// which opens it as well.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(prompt.visible);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse(prompt.visible);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertTrue(prompt.visible);
		// Kept because SDKMIDlet.instance is cleared below, and the bridge is asked about this
		// instance in particular.
		SDKMIDlet midlet = SDKMIDlet.instance;
		Emulator.press(Emulator.FIRE);
		Emulator.waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null, 10000);
		assertNull("the program has ended", MIDletBridge.getMIDletContext(midlet));
		// Clearing the instance makes Emulator.start call Headless.main again, since it launches
		// the host only when no instance is set.
		SDKMIDlet.instance = null;
		assertNotNull("started again for the other tests", Emulator.start());
	}
}
