package unnamed;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/** Starts the game once per test run in MicroEmulator's headless host, as its window would. */
final class Emulator {

	/** The phone's key codes, as GameCanvas reads them. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	/** Starts the game and waits until it has shown its first screen. */
	static synchronized MathUtil start() throws InterruptedException {
		if (SDKMIDlet.instance == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "com.ea.sdk.SDKMIDlet", "--propertiesjad", "game.jad" });
		}
		for (int i = 0; i < 200 && game() == null; i++) {
			Thread.sleep(50);
		}
		return game();
	}

	private static GameCanvas canvas() {
		return SDKMIDlet.instance == null ? null : (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
	}

	private static MathUtil game() {
		GameCanvas canvas = canvas();
		MathUtil game = canvas == null ? null : canvas.gameEngine;
		return game == null || game.screenManager == null || game.screenManager.currentScreen == null ? null : game;
	}

	/** Presses and releases a key, as the phone's keypad does, and lets a few frames pass. */
	static void press(int key) throws InterruptedException {
		canvas().keyPressed(key);
		Thread.sleep(200);
		canvas().keyReleased(key);
		Thread.sleep(300);
	}

	/** Holds a key down for a while. */
	static void hold(int key, int ms) throws InterruptedException {
		canvas().keyPressed(key);
		Thread.sleep(ms);
		canvas().keyReleased(key);
		Thread.sleep(200);
	}

	/** The label of the screen on top, once the controller has settled on it. */
	static String screen() {
		AppController controller = canvas().gameEngine.screenManager;
		Panel next = controller.nextScreen;
		Panel current = controller.currentScreen;
		return next != null ? next.label : current != null ? current.label : null;
	}

	/** Waits until the named screen is the current one; false after the time given. */
	static boolean waitFor(String label, int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 50) {
			AppController controller = canvas().gameEngine.screenManager;
			Panel current = controller.currentScreen;
			if (controller.nextScreen == null && current != null && label.equals(current.label) && current.phase == 1) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Set-up: the named screens, each over the one before, with no music playing; the last one. */
	static Panel show(final String... screens) throws InterruptedException {
		final MathUtil game = start();
		whileResting(() -> {
			game.setState(2);
			game.pause();
			game.screenManager.clearScreens();
			game.screenManager.nextScreen = null;
			for (int i = 0; i < screens.length; i++) {
				game.screenManager.showScreen(screens[i]);
			}
		});
		String last = screens[screens.length - 1];
		if (!waitFor(last, 3000)) {
			throw new AssertionError(last);
		}
		return game.screenManager.currentScreen;
	}

	/** Leaves the game in the main menu, for the next test. */
	static void toMainMenu() throws InterruptedException {
		final MathUtil game = start();
		whileResting(() -> game.screenManager.goToMainMenu());
		if (!waitFor(game.screenManager.getMainScreenName(), 3000)) {
			throw new AssertionError("the main menu");
		}
	}

	/** Whether music plays, given the time a first track takes to open. */
	static boolean musicPlays() throws InterruptedException {
		for (int t = 0; t < 5000 && !AnimationPlayer.getInstance().isPlaying(); t += 50) {
			Thread.sleep(50);
		}
		return AnimationPlayer.getInstance().isPlaying();
	}

	/** Runs a step while the game thread rests, for a test's set-up. */
	static void whileResting(Runnable step) throws InterruptedException {
		SDKMIDlet.instance.paused = true;
		Thread.sleep(300);
		try {
			step.run();
		} finally {
			SDKMIDlet.instance.paused = false;
		}
	}
}
