/*
 * Drives the running game through emulator key presses to check the options, help/about and
 * high-score screens. Each set-up helper starts the game, writes state while the game thread
 * rests, then opens a screen over the main menu. Tests press keys and read widget text and
 * visibility from the panel's itemsByName map. Resets are checked twice: once on the live game
 * object and once on freshly loaded HighScores and GameSettings objects, so a reset that only
 * changed memory would fail.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The menus behind the main menu: options, help / about and high scores. */
public class MenusTest {

	/**
	 * Reassigned by every set-up helper, and read by the lambdas handed to whileResting, so a
	 * helper must run before any test reads it.
	 */
	private static MathUtil game;

	/** Set-up: the main menu with the named screen opened over it, and no music playing. */
	private static Panel open(final String screen) throws InterruptedException {
		game = Emulator.start();
		return Emulator.show("main", screen);
	}

	private static String text(Panel screen, String widget) {
		// Widget text is not a String; toString makes it comparable with the result of string(id).
		return ((Widget) screen.itemsByName.get(widget)).text.toString();
	}

	private static String string(int id) {
		return Text.getString(id, null).toString();
	}

	/** Set-up: some progress, currency, an upgrade, a score and a language. */
	private static void startWithProgress() throws InterruptedException {
		game = Emulator.start();
		// The writes happen while the game thread rests, so the game loop never sees a
		// half-written profile.
		Emulator.whileResting(() -> {
			// These exact values are what the cancel test expects to survive and the reset test
			// expects to be cleared.
			game.highScores.unlockedLevel = 5;
			game.highScores.energon = 300;
			game.highScores.upgrades.flags[0] = true;
			game.highScores.scores[2][0] = 700;
			game.settings.language = 0;
		});
	}

	@Test
	public void optionsSwitchSoundAndVibrationAndResetTheGame() throws Exception {
		game = Emulator.start();
		// Both switches start off, so the first FIRE on the focused sound button turns sound on
		// and starts music, and the second FIRE turns it off.
		Emulator.whileResting(() -> game.settings.soundOn = game.settings.vibrationOn = false);
		Panel options = open("options");
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.musicPlays());
		// The SOUND label swaps between two string ids as the switch flips.
		assertEquals(string(214), text(options, "SOUND"));
		Emulator.press(Emulator.FIRE);
		assertFalse(AnimationPlayer.getInstance().isPlaying());
		assertEquals(string(213), text(options, "SOUND"));

		// A one-element array lets the proxy lambda change the count, since the lambda can only
		// capture effectively final locals.
		final int[] vibrations = { 0 };
		final Device phone = DeviceFactory.getDevice();
		// A dynamic proxy wraps the current device. It counts vibrate calls and forwards every
		// call to the real device, so the game's behaviour is unchanged.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					vibrations[0] += method.getName().equals("vibrate") ? 1 : 0;
					return method.invoke(phone, args);
				}));
		try {
			// DOWN moves focus to the vibration entry. The count stays at 1 across both presses:
			// turning vibration on vibrates once, and turning it off does not.
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.FIRE);
			assertEquals(1, vibrations[0]);
			assertEquals(string(235), text(options, "VIBRATION"));
			Emulator.press(Emulator.FIRE);
			assertEquals(1, vibrations[0]);
			assertEquals(string(234), text(options, "VIBRATION"));
		} finally {
			// The real device is put back even when an assertion fails, so later tests do not run
			// through the counting proxy.
			DeviceFactory.setDevice(phone);
		}

		startWithProgress();
		open("options");
		// UP moves focus to the reset entry, FIRE opens its prompt, and the left soft key confirms
		// it.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.LEFT_SOFT);
		// Loading a new profile and new settings from storage shows the reset was saved, not only
		// applied in memory.
		HighScores profile = new HighScores(null);
		GameSettings settings = new GameSettings();
		assertTrue(profile.load() && settings.load());
		for (HighScores p : new HighScores[] { game.highScores, profile }) {
			assertEquals(-1, p.unlockedLevel);
			assertEquals(0, p.energon);
			assertFalse(p.upgrades.flags[0]);
			assertEquals(0, p.scores[2][0]);
		}
		assertEquals(-1, game.settings.language);
		assertEquals(-1, settings.language);
	}

	@Test
	public void cancellingTheResetKeepsTheGame() throws Exception {
		startWithProgress();
		Panel options = open("options");
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertTrue(((Widget) options.itemsByName.get("resetprompt")).visible);
		// The right soft key closes the prompt without resetting, so every value written by
		// startWithProgress must remain.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse(((Widget) options.itemsByName.get("resetprompt")).visible);
		assertEquals(5, game.highScores.unlockedLevel);
		assertEquals(300, game.highScores.energon);
		assertTrue(game.highScores.upgrades.flags[0]);
		assertEquals(700, game.highScores.scores[2][0]);
		assertEquals(0, game.settings.language);
	}

	@Test
	public void helpScrollsAndTurnsToAboutWithTheVersion() throws Exception {
		Panel help = open("helpabout");
		Widget textbox = (Widget) help.itemsByName.get("textbox");
		Widget bar = (Widget) help.itemsByName.get("fillrect");
		int barTop = bar.curY;
		// Holding DOWN scrolls the text up, giving a negative offset, and moves the scroll bar
		// down. Holding UP for twice as long is enough to come back to the top, at offset 0 with
		// the bar at its starting Y.
		Emulator.hold(Emulator.DOWN, 800);
		assertTrue(textbox.scrollOffset < 0);
		assertTrue(bar.curY > barTop);
		Emulator.hold(Emulator.UP, 1600);
		assertEquals(0, textbox.scrollOffset);
		assertEquals(barTop, bar.curY);

		// RIGHT turns the page to About. Its title changes, and its small-font text ends with the
		// version number.
		Emulator.press(Emulator.RIGHT);
		assertEquals(string(11), text(help, "HELP/ABOUT"));
		assertTrue(text(help, "fnt_sml").endsWith("1.0.0"));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("main", 3000));
	}

	@Test
	public void highScoresShowEveryMissionAndResetWithAPrompt() throws Exception {
		game = Emulator.start();
		Emulator.whileResting(() -> {
			// scores is indexed [mission][rank]. Mission 13's last rank (index 4) shows as the row
			// "5. 77".
			game.highScores.scores[0][0] = 500;
			game.highScores.scores[13][4] = 77;
		});
		Panel scores = open("highscores");
		Widget[] groups = { (Widget) scores.itemsByName.get("Scores group 1"),
				(Widget) scores.itemsByName.get("Scores group 2") };
		// Rows read as rank plus one, a dot, and the score.
		assertEquals("1. 500", row(groups[0], 0));
		for (int i = 0; i < 14; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		// After 14 RIGHT presses, the second group is expected to hold mission 13's table, with
		// that mission's name in its mask.
		assertEquals("5. 77", row(groups[1], 4));
		assertEquals(string(GameConstants.levelNameIds[13]),
				((Widget) ((Widget) groups[1].properties.get("level mask")).properties.get("LEVEL NAME")).text.toString());

		// The first left soft key opens the reset prompt, and the second confirms it, zeroing the
		// row on screen.
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(((Widget) scores.itemsByName.get("reset_scores_prompt")).visible);
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals("5. 0", row(groups[1], 4));
		// Reading the stored scores back confirms the reset was saved.
		HighScores stored = new HighScores(null);
		assertTrue(stored.load());
		assertEquals(0, stored.scores[0][0]);
		assertEquals(0, stored.scores[13][4]);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("main", 3000));
	}

	private static String row(Widget group, int i) {
		// Each row is a child of the group's "scores" widget, in rank order.
		return ((Widget) ((Widget) group.properties.get("scores")).children.elementAt(i)).text.toString();
	}
}
