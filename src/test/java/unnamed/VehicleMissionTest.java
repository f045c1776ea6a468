package unnamed;

import static org.junit.Assert.*;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Test;

/** Mission 1, a vehicle mission (ShipStage), played with the phone's keys from its start to its end. */
public class VehicleMissionTest {

	private MathUtil game;

	/** Starts mission 1 and plays past the intro, the briefing and the driving tip. */
	private GameEngine startMission() throws Exception {
		game = Emulator.start();
		Emulator.whileResting(new Runnable() {
			public void run() {
				game.setStage(1);
				game.start();
			}
		});
		assertTrue("the briefing", Emulator.waitFor("dialog", 8000));
		GameEngine mission = game.getPlayerPosition();
		assertTrue("a vehicle mission", mission instanceof ShipStage);
		for (int i = 0; i < 10 && mission.state != 2; i++) {
			Emulator.press(Emulator.FIRE);
		}
		assertEquals("driving", 2, mission.state);
		// the road's first marker shows the driving tip; fire closes it
		for (int t = 0; t < 8000 && mission.state != 11; t += 50) {
			Thread.sleep(50);
		}
		for (int i = 0; i < 5 && mission.state != 2; i++) {
			Emulator.press(Emulator.FIRE);
		}
		assertEquals("driving on", 2, mission.state);
		return mission;
	}

	private static GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
	}

	/** Holds accelerate and taps fire until the mission leaves play. */
	private void driveOn(GameEngine mission, int ms) throws Exception {
		canvas().keyPressed(Emulator.UP);
		try {
			for (int t = 0; t < ms && (mission.state == 2 || mission.state == 11); t += 500) {
				Emulator.press(Emulator.FIRE);
			}
		} finally {
			canvas().keyReleased(Emulator.UP);
		}
	}

	@After
	public void backToTheMenus() throws Exception {
		Emulator.whileResting(new Runnable() {
			public void run() {
				game.screenManager.goToMainMenu();
			}
		});
		assertTrue(Emulator.waitFor(game.screenManager.getMainScreenName(), 3000));
	}

	@Test
	public void theVehicleDrivesAndSteers() throws Exception {
		GameEngine mission = startMission();
		Unit hero = mission.player;
		int x = hero.position.posX;
		int cameraY = mission.cameraPos.posY;

		Emulator.hold(Emulator.UP, 800);
		assertTrue("faster than cruising", hero.velocity.posY < Tuning.BASE_SPEED);
		assertTrue("the road scrolls", mission.cameraPos.posY < cameraY);

		Emulator.hold(Emulator.DOWN, 800);
		assertTrue("braked below cruising", hero.velocity.posY > Tuning.BASE_SPEED);

		Emulator.hold(Emulator.LEFT, 500);
		assertTrue("steered left", hero.position.posX < x);
		x = hero.position.posX;
		Emulator.hold(Emulator.RIGHT, 500);
		assertTrue("steered right", hero.position.posX > x);

		Emulator.press(Emulator.FIRE);
		assertEquals("firing a burst", 2, hero.state);
	}

	@Test
	public void aHazardLowersHealthAndACrashAtNoHealthEndsTheMission() throws Exception {
		GameEngine mission = startMission();
		final Unit hero = mission.player;
		// straight up the road from the start lies a hazard
		canvas().keyPressed(Emulator.UP);
		for (int t = 0; t < 15000 && hero.health == hero.maxHealth; t += 50) {
			Thread.sleep(50);
		}
		canvas().keyReleased(Emulator.UP);
		assertTrue("health lost", hero.health < hero.maxHealth);
		assertTrue("still driving", hero.health > 0 && mission.state == 2);

		// back before the same hazard, with almost no health left
		Emulator.whileResting(new Runnable() {
			public void run() {
				hero.health = 1;
				hero.position.posY = MathUtil.toFixed(1480);
			}
		});
		driveOn(mission, 8000);
		assertTrue("game over", Emulator.waitFor("gameover", 3000));
	}

	@Test
	public void theRoadsEndCompletesTheMission() throws Exception {
		GameEngine mission = startMission();
		driveOn(mission, 40000);
		assertTrue("the results", Emulator.waitFor("levelend", 8000));
		assertTrue("the next mission unlocked", game.highScores.lastIndex >= 2);
	}
}
