/*
 * Checks that addScore puts each score into mission 0's five-entry table in descending order and
 * returns the rank it takes: 50 at 0, 70 at 0, then 60 at 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {

	@BeforeClass
	public static void startHost() throws Exception {
		Emulator.start();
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
