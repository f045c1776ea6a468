package unnamed;

import com.ea.sdk.SDKMIDlet;
import java.util.function.BooleanSupplier;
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
		waitUntil(() -> game() != null, 30000);
		return game();
	}

	private static GameCanvas canvas() {
		return SDKMIDlet.instance == null ? null : (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
	}

	private static MathUtil game() {
		GameCanvas canvas = canvas();
		MathUtil game = canvas == null ? null : canvas.game;
		return game == null || game.screenManager == null || game.screenManager.currentScreen == null ? null : game;
	}

	/** Presses and releases a key, as the phone's keypad does, and lets a few frames pass. */
	static void press(int key) throws InterruptedException {
		hold(key, 200);
		Thread.sleep(100);
	}

	/** Holds a key down for a while. */
	static void hold(int key, int ms) throws InterruptedException {
		holdUntil(key, () -> false, ms);
	}

	/** Holds a key down until the game is where the test wants it, for at most the time given; the press and the release each taken by the game before the test goes on. */
	static void holdUntil(int key, BooleanSupplier reached, int ms) throws InterruptedException {
		canvas().keyPressed(key);
		awaitTaken(key, true);
		waitUntil(reached, ms);
		canvas().keyReleased(key);
		awaitTaken(key, false);
		Thread.sleep(200);
	}

	/** Presses and releases a key at once, so that the game takes both in the same frame, and lets a few frames pass. */
	static void tap(int key) throws InterruptedException {
		canvas().keyPressed(key);
		canvas().keyReleased(key);
		awaitTaken(key, true);
		awaitTaken(key, false);
		Thread.sleep(300);
	}

	/** Waits for the frame that takes a key's press or release; a key the game drops at once is not seen held. */
	private static void awaitTaken(int key, final boolean down) throws InterruptedException {
		final int bit = key == CLEAR ? 524288 : key == 35 ? 262144 : 1 << -key - 1; // as GameCanvas maps the keys
		waitUntil(() -> GameCanvas.isHeld(bit) == down, 2000);
	}

	/** A step of play that a test repeats. */
	interface Step {
		void run() throws InterruptedException;
	}

	/** Repeats a step of play until the game is where the test wants it; false if it is not after the time given. */
	static boolean playUntil(BooleanSupplier reached, int ms, Step step) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !reached.getAsBoolean() && System.currentTimeMillis() < end;) {
			step.run();
		}
		return reached.getAsBoolean();
	}

	/** Waits until the game is where the test wants it; false if it is not after the time given. */
	static boolean waitUntil(BooleanSupplier reached, int ms) throws InterruptedException {
		return playUntil(reached, ms, () -> Thread.sleep(10));
	}

	/** The label of the screen on top, once the controller has settled on it. */
	static String screen() {
		AppController controller = canvas().game.screenManager;
		Panel next = controller.nextScreen;
		Panel current = controller.currentScreen;
		return next != null ? next.label : current != null ? current.label : null;
	}

	/** Waits until the named screen is the current one; false after the time given. */
	static boolean waitFor(String label, int ms) throws InterruptedException {
		return waitUntil(() -> {
			AppController controller = canvas().game.screenManager;
			Panel current = controller.currentScreen;
			return controller.nextScreen == null && current != null && label.equals(current.label) && current.phase == 1;
		}, ms);
	}

	/** Set-up: the named screens, each over the one before, with no music playing; the last one. */
	static Panel show(final String... screens) throws InterruptedException {
		final MathUtil game = start();
		whileResting(() -> {
			game.setState(2);
			game.pauseMusic();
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
		return waitUntil(() -> AnimationPlayer.getInstance().isPlaying(), 5000);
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
