package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The collision rules between boxes and circles, on the player and an object of a loaded level. */
public class CollisionTest {

	private static GameEntity player, other;

	/** Places an entity, in pixels: a box of w x h, or a circle of radius w. */
	private static void place(GameEntity entity, int shape, int x, int y, int w, int h) {
		entity.shape = shape;
		entity.position = new Point2(x, y);
		entity.velocity = new Point2(0, 0);
		entity.hitOffsetX = entity.hitOffsetY = 0;
		entity.sizeX = MathUtil.toFixed(w);
		entity.sizeY = MathUtil.toFixed(h);
	}

	private static boolean touch(int shape, int x, int y, int otherShape, int otherX, int size) {
		place(player, shape, x, y, 10, 10);
		place(other, otherShape, otherX, 0, size, size);
		return player.collidesWith(other) && other.collidesWith(player);
	}

	@Test
	public void boxesOverlapAndCirclesReach() throws Exception {
		final MathUtil game = Emulator.start();
		Emulator.whileResting(() -> {
			game.setStage(0);
			game.start();
			while (game.getLoadStep() >= 0) {
				game.update(System.currentTimeMillis()); // one load step a frame, as the game thread runs them
			}
			player = game.getEngine().getPlayer();
			other = (GameEntity) game.getEngine().world.flaggedPlacements.elementAt(0);
			try {
				assertTrue("boxes that overlap", touch(0, 0, 0, 0, 5, 10));
				assertFalse("boxes that only meet at an edge", touch(0, 0, 0, 0, 10, 10));
				assertTrue("a circle reaching into a box", touch(1, 0, 0, 0, 8, 10));
				assertFalse("a circle short of a box", touch(1, 0, 0, 0, 12, 10));
				assertTrue("circles closer than their radii", touch(1, 0, 0, 1, 14, 5));
				assertFalse("circles farther than their radii", touch(1, 0, 0, 1, 16, 5));
			} finally {
				game.setState(2);
			}
		});
	}
}
