package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/** The story: dialogs over a mission, a boss fight to the mission's end, and the ending. */
public class StoryTest {

	private static MathUtil game;

	/** Set-up: the main menu, then the mission loaded as the mission map starts it. */
	private static GameLevel load(final int mission) throws InterruptedException {
		game = Emulator.start();
		Emulator.whileResting(() -> {
			game.pauseMusic();
			game.screenManager.goToMainMenu();
			game.setStage(mission);
			game.start();
		});
		Emulator.waitUntil(() -> game.getLoadStep() < 0, 30000);
		return (GameLevel) game.getEngine();
	}

	/** Set-up: the mission loaded, its opening dialog skipped, in play. */
	private static GameLevel play(final int mission) throws InterruptedException {
		GameLevel level = load(mission);
		assertTrue(Emulator.waitFor("dialog", 15000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));
		return level;
	}

	/** Leaves the game in the menus for the next test, whatever the test saw. */
	@After
	public void backToMenus() throws InterruptedException {
		Emulator.toMainMenu();
	}

	private static boolean shown(String widget) {
		return ((Widget) game.screenManager.currentScreen.itemsByName.get(widget)).visible;
	}

	/** The robot's own blows on a boss while the fight is on, the boss brought within reach when it has drawn away. */
	private static void fightUntilBeaten(GameLevel level, final Unit player, final GameEntity boss) throws InterruptedException {
		Emulator.playUntil(() -> boss.health == 0 || level.state != 2, 300000, () -> {
			if (MathUtil.fromFixed(Math.abs(boss.position.posX - player.position.posX)) > 150
					|| MathUtil.fromFixed(Math.abs(boss.position.posY - player.position.posY)) > 60) {
				Emulator.whileResting(() -> {
					player.position.posX = boss.position.posX - MathUtil.toFixed(50);
					player.position.posY = boss.position.posY;
				});
			}
			GroundMissionTest.fight(player, boss);
		});
	}

	/** Set-up: the robot a few steps before the boss trigger, as after the walk there; then it steps onto it, to the boss dialog. */
	private static void stepOntoTheBossTrigger(GameLevel level, final Unit player) throws InterruptedException {
		Emulator.whileResting(() -> {
			player.position.posX = MathUtil.toFixed(960);
			player.position.posY = MathUtil.toFixed(320);
		});
		Emulator.playUntil(() -> level.cinematic || Emulator.screen().equals("dialog"), 60000, () -> Emulator.hold(Emulator.RIGHT, 300));
		assertTrue("the boss dialog", Emulator.waitFor("dialog", 15000));
	}

	/** Whether a boss is drawn when its body, as high as its sprite, reaches 4 px up into the view from below it. */
	private static boolean drawnEdgingInFromBelow(final GameLevel level, final GameEntity boss) throws InterruptedException {
		final boolean[] drawn = { false };
		Emulator.whileResting(() -> {
			int x = boss.position.posX, y = boss.position.posY;
			boss.position.posX = level.cameraPos.posX + (level.tilesAcross >> 1);
			boss.position.posY = level.cameraPos.posY + level.tilesDown + MathUtil.toFixed((((PathFollower) boss).bodySprite.sprite.height >> 1) - 4);
			drawn[0] = boss.isOnScreen(level.cameraPos);
			boss.position.posX = x;
			boss.position.posY = y;
		});
		return drawn[0];
	}

	/** The robot's blows on each husk that has struck, while it lies still, until the husk phases end. */
	private static void strikeHusks(GameLevel level, Unit player) throws InterruptedException {
		Emulator.playUntil(() -> level.state != 2 || ((DrillerBoss) level.activeBoss).state >= 14, 600000, () -> {
			DrillerBoss boss = (DrillerBoss) level.activeBoss;
			for (int i = 0; (boss.state == 6 || boss.state == 12) && i < level.entities.size(); i++) {
				GameEntity husk = (GameEntity) level.entities.elementAt(i);
				if (husk instanceof TentacleEnemy && ((TentacleEnemy) husk).isActive()) {
					int dx = MathUtil.fromFixed(husk.position.posX - player.position.posX);
					// the fourth husk falls apart from the robot, which strikes it standing 36 px above its middle
					int dy = boss.state == 12 ? MathUtil.fromFixed(husk.position.posY - player.position.posY) - 36 : 0;
					if (Math.abs(dy) > 4) {
						Emulator.holdUntil(dy > 0 ? Emulator.DOWN : Emulator.UP, () -> boss.state != 12 || Math.abs(MathUtil.fromFixed(husk.position.posY - player.position.posY) - 36) <= 4, 5000);
					} else if (Math.abs(dx) > 30) {
						Emulator.holdUntil(dx > 0 ? Emulator.RIGHT : Emulator.LEFT, () -> MathUtil.fromFixed(Math.abs(husk.position.posX - player.position.posX)) <= 30, 5000);
					} else {
						Emulator.press(Emulator.FIRE);
					}
				}
			}
			Thread.sleep(100);
		});
	}

	/** The robot's walk past the right end of the fallen husk and up below the driller, and its blows there, while the driller's health is above the given one. */
	private static void strikeDriller(GameLevel level, Unit player, int downTo) throws InterruptedException {
		GameEntity husk = level.pinnedHusk;
		Emulator.playUntil(() -> level.activeBoss.health <= downTo || level.state != 2, 300000, () -> {
			int x = MathUtil.fromFixed(player.position.posX - level.activeBoss.position.posX);
			int y = MathUtil.fromFixed(player.position.posY - level.activeBoss.position.posY);
			if (y > 116) {
				boolean past = player.position.posX + player.hitOffsetX > husk.position.posX + husk.hitOffsetX + husk.sizeX;
				Emulator.hold(past ? Emulator.UP : Emulator.RIGHT, 500);
			} else if (x > -6 || x < -42) {
				Emulator.hold(x > -6 ? Emulator.LEFT : Emulator.RIGHT, 300);
			} else {
				Emulator.hold(Emulator.RIGHT, 40);
				Emulator.press(Emulator.FIRE);
			}
		});
	}

	@Test
	public void aMissionsOpeningDialogStepsOnAndIsSkipped() throws Exception {
		GameLevel level = load(3);
		assertTrue("the opening dialog after the intro", Emulator.waitFor("dialog", 6000));
		assertEquals(6, level.nextLevelId);
		assertTrue("a narrator line", shown("narrator_box"));
		assertFalse(shown("top_box"));
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the speaker at the top", shown("top_box"));
		assertFalse(shown("narrator_box"));
		Emulator.press(Emulator.FIRE);
		assertTrue(shown("top_box"));
		assertEquals("dialog", Emulator.screen());
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("play resumes", Emulator.waitFor("ingame", 3000));
		assertEquals(2, level.state);
	}

	@Test
	public void theSentinelIsBeatenAndTheMissionCompletesWithItsBonus() throws Exception {
		final GameLevel level = play(9);
		// the player is put on the boss trigger, which opens the boss dialog
		Emulator.whileResting(() -> {
			for (int i = 0; i < level.world.markedPlacements.size(); i++) {
				LevelObject trigger = (LevelObject) level.world.markedPlacements.elementAt(i);
				if (trigger.kind3 == 14) {
					level.getPlayer().position.posX = trigger.position.posX + (trigger.width >> 1);
					level.getPlayer().position.posY = trigger.position.posY + (trigger.height >> 1);
				}
			}
		});
		assertTrue("the boss dialog", Emulator.waitFor("dialog", 3000));
		assertEquals(15, level.nextLevelId);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.waitFor("ingame", 3000));
		final Enemy boss = (Enemy) level.activeBoss;
		assertFalse("the boss fights", boss.dead);
		assertTrue("the boss bar", Emulator.waitUntil(() -> shown("boss_bar"), 5000));
		final Unit player = level.getPlayer();
		// set-up: no earlier scores, and the boss worn down to its last few blows, as by a longer fight
		Emulator.whileResting(() -> {
			game.highScores.scores[9] = new int[5];
			boss.health = boss.maxHealth / 10;
		});
		fightUntilBeaten(level, player, boss);
		assertEquals(0, boss.health);
		assertTrue("the mission completes", Emulator.waitUntil(() -> level.state == 7, 40000));
		assertTrue(Emulator.waitFor("level_outro", 3000));
		assertTrue("the results", Emulator.waitFor("levelend", 6000));
		assertTrue("with the boss bonus", shown("Boss PTS"));
		Emulator.press(Emulator.FIRE); // the tally skips to its total
		Widget total = (Widget) game.screenManager.currentScreen.itemsByName.get("Total PTS");
		assertEquals("the score recorded is the total shown", Integer.toString(game.highScores.scores[9][0]), total.text.toString());
	}

	@Test
	public void theDrillerFightLostAndRetriedTwiceStartsAgainAndIsWon() throws Exception {
		final GameLevel level = load(2);
		final Unit player = level.getPlayer();
		for (int life = 0; life < 3; life++) {
			assertTrue("the opening dialog", Emulator.waitFor("dialog", 9000));
			Emulator.press(Emulator.RIGHT_SOFT);
			assertTrue(Emulator.waitFor("ingame", 3000));
			stepOntoTheBossTrigger(level, player);
			final DrillerBoss boss = (DrillerBoss) level.activeBoss;
			Emulator.press(Emulator.RIGHT_SOFT);
			assertTrue("the fight starts", Emulator.waitUntil(() -> boss.state == 3, 30000));
			if (life < 2) {
				// set-up: the robot at its last hit point, standing under the next blow
				Emulator.whileResting(() -> player.health = 1);
				assertTrue("the boss's blow ends the robot", Emulator.waitFor("gameover", 20000));
				Emulator.press(Emulator.LEFT_SOFT);
			}
		}
		// set-up: the husks worn down to their last blow, as by a longer fight
		Emulator.whileResting(() -> {
			for (int i = 0; i < level.entities.size(); i++) {
				if (level.entities.elementAt(i) instanceof TentacleEnemy) {
					((GameEntity) level.entities.elementAt(i)).health = 2;
				}
			}
		});
		strikeHusks(level, player);
		assertTrue("the mission completes", Emulator.waitUntil(() -> level.state == 7, 30000));
		assertTrue("the results", Emulator.waitFor("levelend", 9000));
	}

	@Test
	public void theAirborneDrillersLastPhaseFallsToBlowsAndARetryBringsItBack() throws Exception {
		final GameLevel level = play(12);
		final Unit player = level.getPlayer();
		stepOntoTheBossTrigger(level, player);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("the fight starts", Emulator.waitUntil(() -> ((DrillerBoss) level.activeBoss).state == 3, 30000));
		// set-up: the husks worn down to their last blow and the robot rested, as by a longer fight
		Emulator.whileResting(() -> {
			player.health = player.maxHealth = 10000;
			for (int i = 0; i < level.entities.size(); i++) {
				if (level.entities.elementAt(i) instanceof TentacleEnemy) {
					((GameEntity) level.entities.elementAt(i)).health = 2;
				}
			}
		});
		strikeHusks(level, player);
		assertTrue("the fourth husk pins the driller down", level.pinnedHusk != null);
		assertTrue("the last phase", Emulator.waitUntil(() -> ((DrillerBoss) level.activeBoss).state >= 20, 30000));
		strikeDriller(level, player, 390);
		assertTrue("the robot's blows lower the bar", level.activeBoss.health <= 390);
		// set-up: the robot at its last hit point; the driller's volleys end it
		Emulator.whileResting(() -> player.health = 1);
		assertTrue(Emulator.waitFor("gameover", 30000));
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue("the retry's dialog", Emulator.waitFor("dialog", 9000));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue(Emulator.waitFor("ingame", 3000));
		assertTrue("the last phase is back", ((DrillerBoss) level.activeBoss).state >= 16);
		// a walk right until the robot goes no farther
		final int[] from = { Integer.MIN_VALUE };
		Emulator.playUntil(() -> level.state != 2 || player.position.posX == from[0], 120000, () -> {
			from[0] = player.position.posX;
			Emulator.hold(Emulator.RIGHT, 1000);
		});
		assertEquals("a walk right past the arena does not end the mission", 2, level.state);
		// set-up: the driller worn down to its last blows
		Emulator.whileResting(() -> level.activeBoss.health = 30);
		strikeDriller(level, player, 0);
		assertEquals(0, level.activeBoss.health);
		assertTrue("the mission completes", Emulator.waitUntil(() -> level.state == 7, 30000));
		assertTrue("the results", Emulator.waitFor("levelend", 9000));
		assertEquals("mission 14 stays open", 13, game.highScores.unlockedLevel);
	}

	@Test
	public void theLastMissionIsWonOnlyByBeatingTheSentinelAndThenTheAttacker() throws Exception {
		final GameLevel level = play(13);
		final Unit player = level.getPlayer();
		stepOntoTheBossTrigger(level, player);
		for (int i = 0; i < 5 && !Emulator.screen().equals("ingame"); i++) {
			Emulator.press(Emulator.FIRE);
		}
		final GameEntity sentinel = level.activeBoss;
		assertTrue("the sentinel's edge in view is drawn", drawnEdgingInFromBelow(level, sentinel));
		// set-up: the sentinel worn down to its last few blows and the robot rested, as by a longer fight
		Emulator.whileResting(() -> {
			sentinel.health = sentinel.maxHealth / 10;
			player.health = player.maxHealth = 10000;
		});
		fightUntilBeaten(level, player, sentinel);
		assertEquals(0, sentinel.health);
		// the robot strikes on until the attacker enters, the dialog cutting its combo short; each blow is a
		// tap, taken whole in one frame, so that none is taken half in play and half in the dialog
		Emulator.playUntil(() -> Emulator.screen().equals("dialog"), 60000, () -> Emulator.tap(Emulator.FIRE));
		assertTrue("the attacker's dialog", Emulator.waitFor("dialog", 6000));
		for (int i = 0; i < 5 && !Emulator.screen().equals("ingame"); i++) {
			Emulator.press(Emulator.FIRE);
		}
		final GameEntity attacker = level.activeBoss;
		assertTrue("the attacker takes over", attacker instanceof AttackActor);
		assertTrue("the attacker's edge in view is drawn", drawnEdgingInFromBelow(level, attacker));
		assertEquals("the mission goes on", 2, level.state);
		// set-up: the robot rested, before the left block; the attacker worn down to its last blows, setting off its charge
		Emulator.whileResting(() -> {
			player.health = player.maxHealth;
			player.position.posX = MathUtil.toFixed(1000);
			player.position.posY = MathUtil.toFixed(300);
			attacker.health = attacker.maxHealth / 40;
			attacker.position.posX = MathUtil.toFixed(1120);
			attacker.position.posY = MathUtil.toFixed(278);
			attacker.facing = 128;
			((AttackActor) attacker).setState3(4);
		});
		// the robot steps aside, out of the lane of the attacker's charge, which runs it into the block; stunned, it takes blows
		final BooleanSupplier aside = () -> player.position.posY + player.hitOffsetY >= attacker.position.posY + attacker.hitOffsetY + attacker.sizeY;
		Emulator.playUntil(() -> attacker.health == 0 || level.state != 2, 300000, () -> {
			if (attacker.velocity.posX < 0 && attacker.position.posX > player.position.posX + MathUtil.toFixed(40) && !aside.getAsBoolean()) {
				Emulator.holdUntil(Emulator.DOWN, aside, 3000);
			} else if (attacker.velocity.posX == 0 && attacker.position.posX < MathUtil.toFixed(980)) {
				int dx = MathUtil.fromFixed(attacker.position.posX - player.position.posX);
				int dy = MathUtil.fromFixed(attacker.position.posY - player.position.posY);
				if (Math.abs(dy) > 12 && Math.abs(dx) < 60) {
					Emulator.hold(Emulator.RIGHT, 150); // round it, to come at it from the side
				} else if (Math.abs(dy) > 12) {
					Emulator.holdUntil(dy > 0 ? Emulator.DOWN : Emulator.UP, () -> MathUtil.fromFixed(Math.abs(attacker.position.posY - player.position.posY)) <= 12, 3000);
				} else if (Math.abs(dx) > 70) {
					Emulator.holdUntil(dx > 0 ? Emulator.RIGHT : Emulator.LEFT, () -> MathUtil.fromFixed(Math.abs(attacker.position.posX - player.position.posX)) <= 60, 3000);
				} else {
					Emulator.hold(dx > 0 ? Emulator.RIGHT : Emulator.LEFT, 40);
					Emulator.press(Emulator.FIRE);
				}
			} else {
				Thread.sleep(100);
			}
		});
		assertEquals(0, attacker.health);
		assertTrue("the mission completes", Emulator.waitUntil(() -> level.state == 7, 30000));
		assertTrue("the results", Emulator.waitFor("levelend", 9000));
		Emulator.press(Emulator.FIRE); // the tally skips to its total
		Emulator.press(Emulator.FIRE);
		assertTrue("the ending's dialog", Emulator.waitFor("dialog", 9000));
		assertEquals("the ending", 14, game.getEngine().level);
	}

	@Test
	public void theEndingPlaysItsDialogAndReturnsToTheMenus() throws Exception {
		GameLevel level = load(14);
		assertTrue("the ending's dialog", Emulator.waitFor("dialog", 3000));
		assertEquals(28, level.nextLevelId);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertTrue("back in the menus", Emulator.waitFor(game.screenManager.getMainScreenName(), 3000));
		assertEquals(2, game.getState());
	}
}
