/*
 * Plays mission 1, a driving mission, through emulated phone keys and checks its rules: driving
 * and steering, damage from a hazard, a crash that ends the game, shooting an armed car, and
 * filling the meter to set off the special before the road's end completes the mission. Each test
 * first calls startMission, which launches the stage and clicks through the briefing and the first
 * tip until the mission state is 2, driving; state 11 is a tip screen. The shared game field links
 * each test to the teardown, which returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Test;

/** Mission 1, a vehicle mission (ShipStage), played with the phone's keys from its start to its end. */
public class VehicleMissionTest {

	/**
	 * Set only by startMission, so every test must call it first, or the teardown fails on null.
	 */
	private MathUtil game;

	/** Starts mission 1 and plays past the intro, the briefing and the driving tip. */
	private GameEngine startMission() throws Exception {
		game = Emulator.start();
		Emulator.whileResting(new Runnable() {
			public void run() {
				// The stage is chosen before start, so start launches mission 1.
				game.setStage(1);
				game.start();
			}
		});
		assertTrue("the briefing", Emulator.waitFor("dialog", 15000));
		final GameEngine mission = game.getEngine();
		assertTrue("a vehicle mission", mission instanceof ShipStage);
		// At most ten taps, and none once driving begins, so that no extra tap fires a shot in
		// play.
		for (int i = 0; i < 10 && mission.state != 2; i++) {
			Emulator.press(Emulator.FIRE);
		}
		assertEquals("driving", 2, mission.state);
		// the road's first marker shows the driving tip; fire closes it
		Emulator.waitUntil(() -> mission.state == 11, 40000);
		for (int i = 0; i < 5 && mission.state != 2; i++) {
			Emulator.press(Emulator.FIRE);
		}
		assertEquals("driving on", 2, mission.state);
		return mission;
	}

	private static GameCanvas canvas() {
		// The current screen is cast to GameCanvas, so a key can be held down with keyPressed and
		// keyReleased, where Emulator.press only taps it.
		return (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
	}

	/** Holds accelerate and taps fire until the mission leaves play. */
	private void driveOn(GameEngine mission, int ms) throws Exception {
		canvas().keyPressed(Emulator.UP);
		try {
			// Each fire tap closes any tip (state 11) or fires a shot, so play runs until the
			// mission ends; finally releases UP even if the wait throws.
			Emulator.playUntil(() -> mission.state != 2 && mission.state != 11, ms, () -> Emulator.press(Emulator.FIRE));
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
		// The road runs toward smaller Y, so a velocity below BASE_SPEED is faster than cruising,
		// and the camera's Y falls as the road scrolls.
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

	/** The first car on the road, an armed one. */
	private static GameEntity firstCar(GameEngine mission) {
		for (int i = 0; i < mission.entities.size(); i++) {
			// The first entity of kind 1 is taken; with none, null is returned, and the set-ups
			// that use it would throw.
			if (((GameEntity) mission.entities.elementAt(i)).kind == 1) {
				return (GameEntity) mission.entities.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void aHazardLowersHealthAndACrashAtNoHealthEndsTheMission() throws Exception {
		final GameEngine mission = startMission();
		final Unit hero = mission.player;
		// straight up the road from the start lies a hazard
		canvas().keyPressed(Emulator.UP);
		Emulator.waitUntil(() -> hero.health < hero.maxHealth, 120000);
		canvas().keyReleased(Emulator.UP);
		assertTrue("health lost", hero.health < hero.maxHealth);
		assertTrue("still driving", hero.health > 0 && mission.state == 2);

		// close behind the first car, with almost no health left
		Emulator.whileResting(new Runnable() {
			public void run() {
				GameEntity car = firstCar(mission);
				hero.health = 1;
				hero.position.posX = car.position.posX;
				// A larger Y is behind the car, so this places the vehicle 100 fixed-point units
				// directly behind it, in its lane.
				hero.position.posY = car.position.posY + MathUtil.toFixed(100);
			}
		});
		canvas().keyPressed(Emulator.UP);
		try {
			assertTrue("game over", Emulator.waitFor("gameover", 30000));
		} finally {
			canvas().keyReleased(Emulator.UP);
		}
	}

	@Test
	public void theVehiclesShotsBeatAnArmedCar() throws Exception {
		final GameEngine mission = startMission();
		final Unit hero = mission.player;
		final GameEntity armed = firstCar(mission);
		// set-up: the vehicle in the armed car's lane, a little behind it
		Emulator.whileResting(new Runnable() {
			public void run() {
				hero.position.posX = armed.position.posX;
				hero.position.posY = armed.position.posY + MathUtil.toFixed(160);
			}
		});
		// The loop also stops if the mission leaves driving, so the asserts report a failure
		// instead of waiting out the full minute.
		Emulator.playUntil(() -> armed.health == 0 || mission.state != 2, 60000, () -> Emulator.press(Emulator.FIRE));
		assertEquals("beaten by the shots", 0, armed.health);
		assertEquals("counted for the results", 1, mission.stats.enemiesKilled);
	}

	@Test
	public void theMeterFillsOnTheRoadSetsOffTheSpecialAndTheRoadsEndCompletesTheMission() throws Exception {
		final GameEngine mission = startMission();
		final Unit hero = mission.player;
		canvas().keyPressed(Emulator.UP);
		// 40000 is the full meter; the wait also ends if play stops first, so the assert below
		// shows why.
		Emulator.waitUntil(() -> hero.meter >= 40000 || mission.state != 2 && mission.state != 11, 300000);
		canvas().keyReleased(Emulator.UP);
		assertEquals("the meter full before the road's end", 40000, hero.meter);
		Emulator.waitUntil(() -> mission.state == 11, 3000);
		for (int i = 0; i < 5 && mission.state != 2; i++) {
			Emulator.press(Emulator.FIRE); // a tip, as the one on a full meter
		}
		// The left soft key sets off the special, which sets flipped and spends part of the meter.
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the special", hero.flipped);
		assertTrue("spends the meter", hero.meter < 40000);
		driveOn(mission, 160000);
		assertTrue("the results", Emulator.waitFor("levelend", 15000));
		// A level of 2 or more shows that completing mission 1 unlocked the next one.
		assertTrue("the next mission unlocked", game.highScores.unlockedLevel >= 2);
	}
}
