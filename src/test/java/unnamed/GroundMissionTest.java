/*
 * Plays the ground missions from key presses, checking entity health, positions and the level's
 * state. play starts a mission, passes its opening dialog and keeps the level in a static field
 * that placePlayer, bringWalker and the tests then use. The tests move enemies, the player and
 * scores while the game thread rests, so that no frame sees them half set. Map positions are held
 * in fixed point, and pixel values pass through MathUtil.toFixed and fromFixed. Every test but the
 * last ends with Emulator.toMainMenu, and the last ends on the main menu through its own key
 * presses, so each following test starts from the same place.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Playing the first ground mission: fighting, pickups, and its end with the results. */
public class GroundMissionTest {

	/**
	 * Set by play and read by the tests for its settings, high scores and screen manager.
	 */
	private static MathUtil game;

	/**
	 * The running level, taken from the engine by play; the helpers and the tests read its
	 * entities, state, world and checkpoint from it.
	 */
	private static GameLevel level;

	/** Set-up: a mission (0 is mission 1) rolled out from the hub, sound off, played past its opening dialog. */
	private static GameEntity play(final int mission) throws InterruptedException {
		// Sound is turned off and the music paused, so the audio plays no part in these tests.
		game = Emulator.start();
		Emulator.whileResting(() -> {
			game.settings.soundOn = false;
			game.pauseMusic();
			// The main menu is opened first so the hub sits over it; the last test depends on
			// this, as it goes back from the hub to the main menu.
			game.screenManager.goToMainMenu();
			game.screenManager.showScreen("hub");
			game.setStage(mission);
			game.start();
		});
		// The wait is long because starting a mission loads the level before its dialog appears.
		assertTrue("the opening dialog", Emulator.waitFor("dialog", 15000));
		// RIGHT_SOFT closes the opening dialog, after which the level must show its ingame screen.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));
		level = (GameLevel) game.getEngine();
		return level.getPlayer();
	}

	/** Set-up: the player placed at a spot of the map (in pixels), the enemies sent far away. */
	private static void placePlayer(final int x, final int y) throws InterruptedException {
		Emulator.whileResting(() -> {
			// Every kind-1 entity is moved 2000 pixels down the map, far out of reach, before the
			// player is placed.
			for (int i = 0; i < level.entities.size(); i++) {
				GameEntity entity = (GameEntity) level.entities.elementAt(i);
				if (entity.kind == 1) {
					entity.position.posY += MathUtil.toFixed(2000);
				}
			}
			// Placed after the enemies are moved, in pixels turned into fixed point.
			level.getPlayer().position.posX = MathUtil.toFixed(x);
			level.getPlayer().position.posY = MathUtil.toFixed(y);
		});
	}



	/** Set-up: the first walker of a kind brought to the robot's right, the other enemies sent far away. */
	private static GameEntity bringWalker(int mode, final int dx) throws InterruptedException {
		final GameEntity player = level.getPlayer();
		// The player is placed at its own spot, only so that every enemy is sent away by
		// placePlayer.
		placePlayer(MathUtil.fromFixed(player.position.posX), MathUtil.fromFixed(player.position.posY));
		GameEntity walker = null;
		// The loop stops at the first Walker whose mode matches the argument.
		for (int i = 0; walker == null && i < level.entities.size(); i++) {
			if (level.entities.elementAt(i) instanceof Walker && ((Walker) level.entities.elementAt(i)).mode == mode) {
				walker = (GameEntity) level.entities.elementAt(i);
			}
		}
		final GameEntity chosen = walker;
		Emulator.whileResting(() -> {
			// The walker is set dx pixels to the right of the player on the same row, so that it
			// faces the robot directly.
			chosen.position.posX = player.position.posX + MathUtil.toFixed(dx);
			chosen.position.posY = player.position.posY;
		});
		return chosen;
	}

	@Test
	public void aChargingWalkerStrikesOnceACharge() throws Exception {
		// Mission 3 with a mode-10 walker 60 pixels to the right, then the test waits for it to
		// charge on its own.
		final GameEntity player = play(2);
		bringWalker(10, 60);
		final int health = player.health;
		// A one-element array, as the lambda cannot assign to a local; it holds the largest number
		// of melee hits that were playing at once.
		final int[] most = { 0 };
		// Each poll counts the melee hits that are playing; the wait ends once the player has lost
		// health and all of them have stopped, so the whole charge has been seen.
		assertTrue("the charge strikes", Emulator.waitUntil(() -> {
			int playing = 0;
			for (int i = 0; i < level.meleeHits.length; i++) {
				playing += level.meleeHits[i].playing ? 1 : 0;
			}
			most[0] = Math.max(most[0], playing);
			return player.health < health && playing == 0;
		}, 30000));
		// One charge must show at most one hit playing at once.
		assertEquals("with one blow", 1, most[0]);
		Emulator.toMainMenu();
	}

	@Test
	public void aShooterStruckByTheRobotRunsAwayFromIt() throws Exception {
		// Mission 9 with a mode-2 walker 40 pixels to the right; the short RIGHT hold turns the
		// robot to face it before FIRE strikes.
		play(8);
		final GameEntity walker = bringWalker(2, 40);
		Emulator.hold(Emulator.RIGHT, 40);
		Emulator.press(Emulator.FIRE);
		assertTrue("struck", Emulator.waitUntil(() -> walker.health < walker.maxHealth, 3000));
		// A run off sideways means no vertical speed and some horizontal speed; a positive posX
		// velocity means it moves right, away from the robot.
		assertTrue("it runs off sideways", Emulator.waitUntil(() -> walker.velocity.posY == 0 && walker.velocity.posX != 0, 8000));
		assertTrue("away from the robot, on its right", walker.velocity.posX > 0);
		Emulator.toMainMenu();
	}

	/** Faces the target and attacks when it is in reach, else walks towards it. */
	static void fight(GameEntity player, GameEntity target) throws InterruptedException {
		// Offsets in pixels from the player to the target; the rows are matched first, then the
		// player closes in. With dx 45 and dy 5, it holds RIGHT for 40 ms and strikes; with dx 100
		// and dy 5, it walks RIGHT for 150 ms; with dy -20, it walks UP.
		int dx = MathUtil.fromFixed(target.position.posX - player.position.posX);
		int dy = MathUtil.fromFixed(target.position.posY - player.position.posY);
		// Within 60 pixels across and 12 pixels down, the target is in reach: the short hold only
		// turns the robot before the blow.
		if (Math.abs(dx) <= 60 && Math.abs(dy) <= 12) {
			Emulator.hold(dx > 0 ? Emulator.RIGHT : Emulator.LEFT, 40);
			Emulator.press(Emulator.FIRE);
		} else if (Math.abs(dy) > 12) {
			Emulator.hold(dy > 0 ? Emulator.DOWN : Emulator.UP, 150);
		} else {
			Emulator.hold(dx > 0 ? Emulator.RIGHT : Emulator.LEFT, 150);
		}
	}

	@Test
	public void theRobotWalksReadsATipAndFightsAnEnemyUntilItDies() throws Exception {
		GameEntity player = play(0);
		int startX = player.position.posX;
		// Walks right in 150 ms holds until the tutorial tip shows as state 11, for at most 30
		// seconds.
		Emulator.playUntil(() -> level.state == 11, 30000, () -> Emulator.hold(Emulator.RIGHT, 150));
		assertTrue("walked right", player.position.posX > startX);
		assertEquals("the tutorial tip", 11, level.state);
		Emulator.press(Emulator.FIRE);
		// Read straight after the press, which already waited for the game to take its release and
		// then for a few frames.
		assertEquals("the tip is dismissed", 2, level.state);
		// The loop keeps the last kind-1 entity in the list.
		GameEntity enemy = null;
		for (int i = 0; i < level.entities.size(); i++) {
			if (((GameEntity) level.entities.elementAt(i)).kind == 1) {
				enemy = (GameEntity) level.entities.elementAt(i);
			}
		}
		final GameEntity walker = enemy;
		Emulator.whileResting(() -> {
			// Brought 50 pixels to the left of the player on the same row, behind the robot as it
			// walks right.
			walker.position.posX = player.position.posX - MathUtil.toFixed(50);
			walker.position.posY = player.position.posY;
		});
		// The fight also stops if the level leaves state 2, for example on a new tip; the
		// assertion then shows whether the enemy died.
		Emulator.playUntil(() -> walker.health == 0 || level.state != 2, 120000, () -> fight(player, walker));
		assertEquals("the enemy is beaten", 0, walker.health);
		// A beaten enemy is kept until its removal from the entity list, which can take a few
		// seconds.
		assertTrue("and gone", Emulator.waitUntil(() -> !level.entities.contains(walker), 10000));
		assertTrue("the meter fills with hits", ((Unit) player).meter > 0);
		Emulator.toMainMenu();
	}

	@Test
	public void blowsAndEnergyPickupsFillTheMeterAndTheLeftSoftKeySetsOffTheSpecial() throws Exception {
		GameEntity player = play(0);
		Unit robot = (Unit) player;
		// The player is placed at its own spot only to send the enemies away while the pickups are
		// collected.
		placePlayer(MathUtil.fromFixed(player.position.posX), MathUtil.fromFixed(player.position.posY));
		// the energy pickups on the way, walked over one by one
		for (int i = 0; i < level.world.markedPlacements.size(); i++) {
			// Each marked placement is walked to in turn; one that is not an energy pickup (kind3
			// 5) ends its wait at once.
			final LevelObject pickup = (LevelObject) level.world.markedPlacements.elementAt(i);
			Emulator.playUntil(() -> pickup.kind3 != 5 || pickup.isDone(), 60000, () -> {
				// A tip stops play, so it is closed before the next move.
				if (level.state == 11) {
					Emulator.press(Emulator.FIRE);
				}
				// Pixel offsets from the player to the centre of the pickup's hit box; the
				// vertical offset is taken to the centre of the player's box too.
				int dx = MathUtil.fromFixed(pickup.position.posX + pickup.hitOffsetX + (pickup.sizeX >> 1) - player.position.posX);
				int dy = MathUtil.fromFixed(pickup.position.posY + pickup.hitOffsetY + (pickup.sizeY >> 1) - player.position.posY - player.hitOffsetY - (player.sizeY >> 1));
				// The row is matched first, once it is more than 8 pixels off; the hold grows with
				// the distance, so 20 pixels give 300 + 200 = 500 ms.
				boolean vertical = Math.abs(dy) > 8;
				int d = vertical ? dy : dx;
				Emulator.hold(vertical ? (dy > 0 ? Emulator.DOWN : Emulator.UP) : dx > 0 ? Emulator.RIGHT : Emulator.LEFT, 300 + 10 * Math.abs(d));
			});
		}
		// The test expects 30000 from the three pickups, 10000 from each.
		assertEquals("three pickups", 30000, robot.meter);
		// and blows landed on the walkers, each brought beside the robot in turn, the others sent away
		Emulator.playUntil(() -> robot.meter >= 40000, 300000, () -> {
			// The last living kind-1 entity in the list is the one fought.
			GameEntity enemy = null;
			for (int i = 0; i < level.entities.size(); i++) {
				GameEntity entity = (GameEntity) level.entities.elementAt(i);
				if (entity.kind == 1 && entity.health > 0) {
					enemy = entity;
				}
			}
			final GameEntity walker = enemy;
			// A walker more than 100 pixels away vertically is brought back: placePlayer first
			// sends every enemy down, this one included, and the step after it then sets this one
			// 50 pixels to the left of the player.
			if (MathUtil.fromFixed(Math.abs(walker.position.posY - player.position.posY)) > 100) {
				placePlayer(MathUtil.fromFixed(player.position.posX), MathUtil.fromFixed(player.position.posY));
				Emulator.whileResting(() -> {
					walker.position.posX = player.position.posX - MathUtil.toFixed(50);
					walker.position.posY = player.position.posY;
				});
			}
			fight(player, walker);
		});
		// Blows must stop the meter at 40000, not carry it past that.
		assertEquals("the meter is full", 40000, robot.meter);
		// A tip may or may not appear when the meter is full, so its wait is allowed to fail.
		if (Emulator.waitUntil(() -> level.state == 11, 3000)) {
			Emulator.press(Emulator.FIRE); // the tip on the full meter
		}
		// The special must take nearly all of the meter, leaving it below 10000 within 5 seconds.
		Emulator.hold(Emulator.LEFT_SOFT, 100);
		assertTrue("the special takes the meter", Emulator.waitUntil(() -> robot.meter < 10000, 5000));
		Emulator.toMainMenu();
	}

	/** Walks right until the condition holds; whether it did. */
	private static boolean walkRightUntil(java.util.function.BooleanSupplier reached) throws InterruptedException {
		// Holds of 300 ms, for at most one minute.
		return Emulator.playUntil(reached, 60000, () -> Emulator.hold(Emulator.RIGHT, 300));
	}

	@Test
	public void aRetryFromTheCheckpointBringsBackWhatLiesAheadOfItAndNothingBehind() throws Exception {
		final GameEntity player = play(0);
		// A spot ahead of the checkpoint, with the energy pickup at x 480 between the two.
		placePlayer(450, 320);
		LevelObject pickup = null;
		for (int i = 0; i < level.world.markedPlacements.size(); i++) {
			LevelObject object = (LevelObject) level.world.markedPlacements.elementAt(i);
			// The pickup is picked out by its kind (5) and its x position of 480 pixels.
			if (object.kind3 == 5 && MathUtil.fromFixed(object.position.posX) == 480) {
				pickup = object;
			}
		}
		// The checkpoint has been passed once its x moves beyond 450 pixels.
		assertTrue("through the checkpoint", walkRightUntil(() -> level.checkpoint.posX > MathUtil.toFixed(450)));
		assertTrue("the pickup before it taken", pickup.isDone());
		// Kept so that the player's spot after the retry can be compared with it.
		final int checkpoint = level.checkpoint.posX;
		// The walk goes on until the level reports chasing, which is then expected to be reset by
		// the retry.
		assertTrue("the wave behind the enemy wall", walkRightUntil(() -> level.chasing));
		Emulator.whileResting(() -> {
			// Health is set to zero and onCollision is called on the player, so that the game goes
			// on to its game-over screen, as the next wait checks.
			player.health = 0;
			player.onCollision(player);
		});
		assertTrue(Emulator.waitFor("gameover", 3000));
		// LEFT_SOFT on game over retries; the mission's dialog must come back within 9 seconds.
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(Emulator.waitFor("dialog", 9000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));
		assertEquals("back at the checkpoint", checkpoint, player.position.posX);
		assertTrue("the pickup behind stays taken", pickup.isDone());
		// No kind-1 entity may stand to the left of the checkpoint after the retry.
		for (int i = 0; i < level.entities.size(); i++) {
			GameEntity entity = (GameEntity) level.entities.elementAt(i);
			assertFalse("no walker behind", entity.kind == 1 && entity.position.posX < checkpoint);
		}
		assertFalse(level.chasing);
		assertTrue("the wave comes again", walkRightUntil(() -> level.chasing));
		Emulator.toMainMenu();
	}

	@Test
	public void aBrokenCrateDropsCurrencyThatIsCollected() throws Exception {
		play(0);
		// Placed beside the crate, which is the last placement of kind3 3 in the list.
		placePlayer(502, 222);
		LevelObject box = null;
		for (int i = 0; i < level.world.markedPlacements.size(); i++) {
			LevelObject object = (LevelObject) level.world.markedPlacements.elementAt(i);
			if (object.kind3 == 3) {
				box = object;
			}
		}
		final LevelObject crate = box;
		int energon = game.highScores.energon;
		// Keeps turning left and striking until the crate changes its kind; it is then expected to
		// be currency (4).
		Emulator.playUntil(() -> crate.kind3 != 3, 30000, () -> {
			Emulator.hold(Emulator.LEFT, 40);
			Emulator.press(Emulator.FIRE);
		});
		assertEquals("the crate breaks into currency", 4, crate.kind3);
		// Walks left over the currency until the energon count changes, which must be by 10.
		Emulator.playUntil(() -> game.highScores.energon != energon, 30000, () -> Emulator.hold(Emulator.LEFT, 300));
		assertEquals("collected", energon + 10, game.highScores.energon);
		Emulator.toMainMenu();
	}

	@Test
	public void reachingTheEndShowsTheResultsAndSavesScoreAndUnlock() throws Exception {
		play(0);
		Emulator.whileResting(() -> {
			// Progress and mission 1's five scores are zeroed, so the end of the mission must
			// raise both of them.
			game.highScores.unlockedLevel = 0;
			game.highScores.scores[0] = new int[5];
		});
		// Placed near the end of the map, then walks right until the level leaves state 2.
		placePlayer(820, 320);
		Emulator.playUntil(() -> level.state != 2, 60000, () -> Emulator.hold(Emulator.RIGHT, 300));
		assertTrue("the outro", Emulator.waitFor("level_outro", 3000));
		assertTrue("the results", Emulator.waitFor("levelend", 6000));
		// The total shown on the results screen must rise from the first value read, as the tally
		// counts up.
		Widget total = (Widget) game.screenManager.currentScreen.itemsByName.get("Total PTS");
		int counted = Integer.parseInt(total.text.toString());
		assertTrue("the tally counts up", Emulator.waitUntil(() -> Integer.parseInt(total.text.toString()) > counted, 5000));
		assertEquals("the next mission is unlocked", 1, game.highScores.unlockedLevel);
		assertTrue("a high score", game.highScores.scores[0][0] > 0);
		// A new HighScores loaded from storage shows what the end of the mission saved.
		HighScores saved = new HighScores(game);
		saved.load();
		assertEquals(1, saved.unlockedLevel);
		assertEquals(game.highScores.scores[0][0], saved.scores[0][0]);
		assertEquals(game.highScores.energon, saved.energon);
		// Two FIREs move past the results, after which the shop prompt must show.
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertTrue("the shop prompt", ((Widget) game.screenManager.currentScreen.itemsByName.get("shopprompt")).visible);
		// Declining the shop opens the hub, and RIGHT_SOFT there leads to the main menu that play
		// put under it.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("the hub", Emulator.waitFor("hub", 3000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("and the main menu under it", Emulator.waitFor(game.screenManager.getMainScreenName(), 3000));
	}
}
