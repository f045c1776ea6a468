package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreTest {

	@BeforeClass
	public static void startHost() throws Exception {
		Emulator.start();
	}

	@Test
	public void profileAndSettingsSurviveAReload() {
		HighScores profile = new HighScores(null);
		profile.entryCount = 321;
		profile.lastIndex = 4;
		profile.addScore(3, 900);
		profile.save();
		GameSettings settings = new GameSettings();
		settings.soundOn = false;
		settings.lastSlot = 2;
		settings.save();

		HighScores loaded = new HighScores(null);
		assertTrue(loaded.load());
		assertEquals(321, loaded.entryCount);
		assertEquals(4, loaded.lastIndex);
		assertEquals(900, loaded.scores[3][0]);
		GameSettings loadedSettings = new GameSettings();
		assertTrue(loadedSettings.load());
		assertFalse(loadedSettings.soundOn);
		assertEquals(2, loadedSettings.lastSlot);
	}

	@Test
	public void scoresStayInDescendingOrder() {
		HighScores profile = new HighScores(null);
		assertEquals(0, profile.addScore(0, 50));
		assertEquals(0, profile.addScore(0, 70));
		assertEquals(1, profile.addScore(0, 60));
		assertArrayEquals(new int[] { 70, 60, 50, 0, 0 }, profile.scores[0]);
	}
}
