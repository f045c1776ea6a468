package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The program, started from its MIDlet, reaches a screen and hands the phone's keys to it. */
public class StartTest {

	@Test
	public void theFirstScreenTakesTheKeys() throws Exception {
		final MathUtil game = Emulator.start();
		assertNotNull("a first screen", game);
		Emulator.whileResting(new Runnable() {
			public void run() {
				game.screenManager.clearScreens();
				game.screenManager.showScreen("language");
			}
		});
		assertTrue(Emulator.waitFor("language", 3000));
		Panel language = game.screenManager.currentScreen;
		assertEquals("btn_english", language.top.name);
		Emulator.press(Emulator.DOWN);
		assertEquals("btn_viet", language.top.name);
	}
}
