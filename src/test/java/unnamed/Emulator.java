package unnamed;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/** Starts the game once per test run in MicroEmulator's headless host, as its window would. */
final class Emulator {

	/** Starts the game and waits until it has shown its first screen. */
	static synchronized MathUtil start() throws InterruptedException {
		if (SDKMIDlet.instance == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "com.ea.sdk.SDKMIDlet" });
		}
		for (int i = 0; i < 200 && game() == null; i++) {
			Thread.sleep(50);
		}
		return game();
	}

	private static MathUtil game() {
		GameCanvas canvas = SDKMIDlet.instance == null ? null
				: (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
		MathUtil game = canvas == null ? null : canvas.gameEngine;
		return game == null || game.screenManager == null || game.screenManager.currentScreen == null ? null : game;
	}
}
