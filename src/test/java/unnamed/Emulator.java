package unnamed;

import com.ea.sdk.SDKMIDlet;
import org.microemu.app.Headless;

/** Starts the game once per test run in MicroEmulator's headless host, as its window would. */
final class Emulator {

	static synchronized SDKMIDlet start() throws InterruptedException {
		if (SDKMIDlet.instance == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "com.ea.sdk.SDKMIDlet" });
			for (int i = 0; i < 200 && SDKMIDlet.instance == null; i++) {
				Thread.sleep(50);
			}
		}
		return SDKMIDlet.instance;
	}
}
