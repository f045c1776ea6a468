/*
 * A target marker that follows the player and fires a projectile from where it stands. The
 * constructor sizes it from the player and places it at mid-map width. update moves it toward the
 * player until the player is within turretRange and its countdown has expired. It then locks in
 * state 2 for two seconds, flashing the reticle that draw paints, and calls its own startAttack,
 * which spawns an Enemy2 of type 10. Once done, it switches to state 4 after leaving the camera
 * view.
 */
package unnamed;

public final class Turret extends Weapon {

	/**
	 * Milliseconds spent locked in state 2, summed from frameTime; it passes 2000 before the shot
	 * and is zeroed after it.
	 */
	private int elapsed;
	/**
	 * Badge animation started in the constructor and replayed once more shortly before each shot.
	 */
	private Animation animator;

	/**
	 * Passes a null owner and type 13, so the Weapon constructor sets damage to 0 and leaves
	 * position unset; position is assigned at the end here.
	 */
	Turret(GameEngine world) {
		super(world, null, 13, 0);

		kind = 3;
		this.world = world;

		// Boss levels use a square box of the player's sizeY, centred by offsets of minus half the
		// size. Other levels use a box four times as wide and half as tall, offset from the
		// player's own hit offsets. For example, sizeY 40 gives a 160 by 80 box, shifted a further
		// -80 and -40.
		if (this.world.isBossLevel()) {
			sizeX = this.world.getPlayer().sizeY;
			sizeY = sizeX;
			hitOffsetX = -(sizeX >> 1);
			hitOffsetY = hitOffsetX;
		} else {
			sizeX = (this.world.getPlayer().sizeY << 2);
			sizeY = sizeX >> 1;
			hitOffsetX = this.world.getPlayer().hitOffsetX - (sizeX >> 1);
			hitOffsetY = this.world.getPlayer().hitOffsetY - (sizeY >> 1);
		}

		animator = new Animation();
		animator.setFrames(GameConstants.pickupRanges, world.powerupBadgeAnim.sprite);
		animator.play(6, 1, 0);

		// Starts at half the map width, and a map height below the camera's pixel y, corrected by
		// the scaled vertical hit offset.
		position = new Point2(this.world.mapWidth >> 1, MathUtil.toPixels(this.world
				.getCamera().posY) + this.world.mapHeight
				- scale(hitOffsetY));
		velocity = new Point2(0, 0);
	}

	public final void draw(GraphicsContext gc, Point2 camera) {
		if (world.isBossLevel())
			draw(gc, camera, false);
		else
			draw(gc, camera, true);
	}

	// draws the four target corners, each through its own clip region;
	// the corner layout follows the level type
	private void draw(GraphicsContext gc, Point2 camera, boolean isFlat) {
		GraphicsContext g;
		int draw_x;
		int draw_y;
		int clipX;
		int clipY;
		int clipw;
		int cliph;

		g = gc;
		draw_x = scale(position.posX - camera.posX);
		draw_y = scale(position.posY - camera.posY);

		if (isDone())
			;
		else {
			if (world.isBossLevel()) {
				// The clip is saved so it can be restored after the corner clips below; without
				// this, later drawing in the frame would stay clipped to the last corner.
				clipX = g.graphics.getClipX();
				clipY = g.graphics.getClipY();
				clipw = g.graphics.getClipWidth();
				cliph = g.graphics.getClipHeight();

				draw_x += scale(hitOffsetX);
				draw_y += scale(hitOffsetY);

				// The box is cut into a 4 by 4 grid, and only the corner cells (columns and rows 0
				// and 3) are exposed. The right and bottom clips are 4 pixels wider, so the
				// reticle's far edges fall inside them.
				int w = scale(sizeX >> 2);
				int h = scale(sizeY >> 2);

				g.setClip(draw_x, draw_y, w, h);
				drawReticle(g, camera);

				g.setClip(draw_x + w * 3, draw_y, w + 4, h);
				drawReticle(g, camera);

				g.setClip(draw_x, draw_y + h * 3, w, h + 4);
				drawReticle(g, camera);

				g.setClip(draw_x + w * 3, draw_y + h * 3, w + 4, h + 4);
				drawReticle(g, camera);

				g.setClip(clipX, clipY, clipw, cliph);
			} else {
				clipX = g.graphics.getClipX();
				clipY = g.graphics.getClipY();
				clipw = g.graphics.getClipWidth();
				cliph = g.graphics.getClipHeight();

				draw_x += scale(hitOffsetX / 2);
				draw_y += scale(hitOffsetY);

				// Here the grid is 3 by 3, and the corners are columns and rows 0 and 2. The left
				// clips shift by 3 and the bottom clips by a further 10 pixels, because the flat
				// reticle's bottom edge is drawn 10 pixels left of its top.
				int sizex = scale(sizeX / 3);
				int sizey = scale(sizeY / 3);

				g.setClip(draw_x - 3, draw_y, sizex, sizey);
				drawReticle(g, camera);

				g.setClip(draw_x + (sizex << 1), draw_y, sizex + 3, sizey);
				drawReticle(g, camera);

				g.setClip(draw_x - 10, draw_y + (sizey << 1), sizex, sizey + 3);
				drawReticle(g, camera);

				g.setClip(draw_x + (sizex << 1) - 10, draw_y + (sizey << 1),
						sizex + 3, sizey + 3);
				drawReticle(g, camera);

				g.setClip(clipX, clipY, clipw, cliph);
				// the animation is drawn at the unshifted origin
				animator.draw(g, draw_x - scale(hitOffsetX / 2), draw_y
						- scale(hitOffsetY) + 30, 3);
			}
		}
	}

	private void drawReticle(GraphicsContext g, Point2 camera) {
		// In state 2 the second colour shows for even quarter-seconds of elapsed (0-249 and
		// 500-749 ms) and the first colour for 250-499 and 750-999 ms. From 1000 ms on, the second
		// colour stays.
		g.setColor(16776960);
		if ((state == 2 && elapsed < 1000 && ((elapsed / 250) % 2) == 0)
				|| elapsed >= 1000)
			g.setColor(16711680);

		if (world.isBossLevel())
		{
			// Outer and inset rectangles plus an X inset by 7 pixels, covering the whole sizeX by
			// sizeY box.
			int offset_x = scale(position.posX - camera.posX + hitOffsetX);
			int offset_y = scale(position.posY - camera.posY + hitOffsetY);

			int w = scale(sizeX);
			int h = scale(sizeY);

			g.drawRect(offset_x, offset_y, w - 1, h - 1);
			g.drawRect(offset_x + 2, offset_y + 2, w - 5, h - 5);
			g.drawLine(offset_x + 7, offset_y + 7, offset_x + w - 7, offset_y
					+ h - 7);
			g.drawLine(offset_x + w - 7, offset_y + 7, offset_x + 7, offset_y
					+ h - 7);
		} else {
			// A parallelogram whose bottom edge is 10 pixels left of the top, an inner copy inset
			// about 2 pixels, and a slanted X. It uses half the horizontal offset, matching the
			// draw origin.
			int offset_x = scale(position.posX - camera.posX + hitOffsetX / 2);
			int offset_y = scale(position.posY - camera.posY + hitOffsetY);

			int w = scale(sizeX);
			int h = scale(sizeY);

			g.drawLine(offset_x, offset_y, offset_x - 10, offset_y + h);
			g.drawLine(offset_x, offset_y, offset_x + w, offset_y);
			g.drawLine(offset_x - 10, offset_y + h, offset_x - 10 + w, offset_y
					+ h);
			g.drawLine(offset_x + w, offset_y, offset_x + w - 10, offset_y + h);
			g.drawLine(offset_x + 2, offset_y + 2, offset_x - 10 + 3, offset_y
					+ h - 2);
			g.drawLine(offset_x + 2, offset_y + 2, offset_x + w - 2, offset_y
					+ 2);
			g.drawLine(offset_x - 10 + 2, offset_y + h - 2, offset_x - 10 + w
					- 2, offset_y + h - 2);
			g.drawLine(offset_x + w - 3, offset_y + 2, offset_x + w - 10 - 2,
					offset_y + h - 2);
			g.drawLine(offset_x + 7, offset_y + 7, offset_x + w - 7 - 10, offset_y
					+ h - 7);
			g.drawLine(offset_x + w - 7, offset_y + 7, offset_x + 7 - 10, offset_y
					+ h - 7);
		}
	}

	public final void update(long timeNow) {

		if (!isDone()) {
			Point2 targetCenter = world.getPlayer().position;
			int dx = MathUtil.toPixels(targetCenter.posX)
					- MathUtil.toPixels(position.posX);
			int dy = MathUtil.toPixels(targetCenter.posY)
					- MathUtil.toPixels(position.posY);
			int targetDistance = MathUtil.sqrt(dx * dx
					+ dy * dy);

			// Here nextShotTime is a countdown reduced by each frame's time, not the absolute
			// timestamp that Weapon.update compares.
			nextShotTime -= world.root.frameTime;

			// A lock needs the player within the magnitude of turretRange and the countdown at or
			// below zero; the next lock is then at least 5500 ms away.
			if (Math.abs(targetDistance) < Math.abs(Tuning.turretRange)
					&& nextShotTime <= 0) {
				state = 2;

				nextShotTime = 5500;
			}

			// While unlocked, the target is the player's pixel position. Once locked, boss levels
			// track only the player's y, and other levels keep moving toward the last target set.
			if (state != 2)
				position.setPixelTarget(
						MathUtil.toPixels(targetCenter.posX),
						MathUtil.toPixels(targetCenter.posY),
						Tuning.turretRange > 0 ? Tuning.turretRange
								: -Tuning.turretRange);
			else {
				if (world.isBossLevel())
					position.setPixelTarget(
							MathUtil.toPixels(position.posX),
							MathUtil.toPixels(targetCenter.posY),
							Tuning.turretRange > 0 ? Tuning.turretRange
									: -Tuning.turretRange);

			}

			position.stepToward();
		} else
			if (!isOnScreen(world.getCamera()))
				state = 4;

		switch (state) {
		case 2:
			elapsed += world.root.frameTime;

			// About 100 ms before the shot the badge animation restarts, unless it is still
			// playing.
			if (elapsed > 1900 && !animator.playing)
				animator.play(6, 1, 1);

			// Calls this class's startAttack, which spawns the projectile, not Weapon's, which
			// only sets state 2. For example, with 50 ms frames the shot comes on the 41st frame,
			// at elapsed 2050.
			if (elapsed > 2000) {
				startAttack();
				state = 0;
				elapsed = 0;
			}
			break;
		default:
			break;
		}

		animator.update(timeNow, 0);

	}

	/**
	 * Spawns a stationary Enemy2 of type 10, owned by this turret and placed at position.copy(),
	 * and adds it to world.entities.
	 */
	final void startAttack() {
		GameEntity projectile = new Enemy2(world, this, (byte) 10);
		projectile.position = position.copy();
		projectile.velocity = new Point2(0, 0);

		world.entities.addElement(projectile);
	}

	public final int getBottom() {
		return position.posY + hitOffsetY;
	}
}
