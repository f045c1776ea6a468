/*
 * Runs a short-lived shot or effect spawned by a Weapon, whose behavior code picks its hit box,
 * contact response and drawing. The constructor sizes the box from world images or the weapon
 * owner and starts in state 0; update, onContact and draw then switch on state and behavior. State
 * 0 is active, 1 holds after a hit, 3 plays a finishing animation, and 4 stops all updating and
 * drawing.
 */
package unnamed;

import java.util.Vector;

final class Enemy2 extends GameEntity
		implements Layoutable {
	private Animation animation = new Animation();
	/**
	 * Copied from the weapon owner's kind when there is one; behavior 10 forces 1. Value 5 ignores
	 * path followers in mode 13, and value 0 lets some level objects end the shot.
	 */
	byte kind5;
	public byte behavior;
	/**
	 * drawScrolling draws the head image at this x, not at the current position.
	 */
	int startX;
	int angle;
	private int frameTimer;
	/**
	 * Counts 200 ms periods spent in state 1 by behavior 5; it picks the hit effect frame and
	 * retires the shot after the third period.
	 */
	private int hitCounter;
	Weapon spawner;
	/**
	 * Explosion copies started by behavior 6 contacts, each advanced in state 0 and dropped once
	 * it stops playing.
	 */
	private Vector activeAnimations;
	private Vector seenEntities;
	/**
	 * 1 when velocity.targetX is positive, else -1; updated inside drawScrolling.
	 */
	private int facing2;

	Enemy2(GameEngine engine, Weapon weapon, byte behavior) {
		this.kind = 2;
		this.world = engine;
		this.spawner = weapon;
		this.behavior = behavior;
		this.speedLimit = weapon.damage;
		this.shape = 0;

		if (weapon.owner != null) {
			this.kind5 = (byte) weapon.owner.kind;
		}

		this.activeAnimations = new Vector();
		this.seenEntities = new Vector();
		// The box is hitOffset plus size; cases 5, 6, 8 and the default off boss levels read
		// weapon.owner, so those need an owner.
		switch (behavior) {
		case 5:
			this.sizeX = this
					.unscale(engine.bodyImage.image.getWidth() >> 1);
			this.sizeY = this
					.unscale(engine.bodyImage.image.getHeight() >> 1);
			// Negation binds before the shift, so the offset rounds down: a size of 10 gives -10
			// >> 2 = -3.
			this.hitOffsetX = -this.sizeX >> 2;
			this.hitOffsetY = -this.sizeY >> 2;
			// Moves the box down by half the owner's height plus the owner's vertical offset and
			// half its box height.
			this.hitOffsetY += (weapon.owner.height >> 1)
					+ weapon.owner.hitOffsetY
					+ (weapon.owner.sizeY >> 1);
			break;

		case 6:
			this.sizeX = this
					.unscale(engine.headImage.image.getWidth());
			this.sizeY = this
					.unscale(3 * engine.headImage.image.getHeight() >> 2);
			this.hitOffsetX = -this.sizeX;
			this.hitOffsetY = -this.sizeY >> 1;
			this.hitOffsetY += (weapon.owner.height >> 1)
					+ weapon.owner.hitOffsetY
					+ (weapon.owner.sizeY >> 1);
			break;

		case 7:
			this.animation.copyFrom(this.world.flipAnim);
			this.shape = 1;
			this.hitOffsetX = -(this
					.unscale(22) >> 1);
			this.hitOffsetY = this
					.unscale(22) >> 1;
			this.sizeY = this
					.unscale(22);
			this.sizeX = this
					.unscale(22);
			break;

		case 8:
			this.sizeY = weapon.owner.sizeY;
			this.hitOffsetX = -this
					.unscale(10) >> 1;
			this.hitOffsetY = weapon.owner.hitOffsetY;
			this.sizeX = this
					.unscale(10);
			break;

		// Same as behavior 5 with the body image's width and height swapped and no owner-based
		// shift.
		case 9:
			this.sizeX = this
					.unscale(engine.bodyImage.image.getHeight() >> 1);
			this.sizeY = this
					.unscale(engine.bodyImage.image.getWidth() >> 1);
			this.hitOffsetX = -this.sizeX >> 2;
			this.hitOffsetY = -this.sizeY >> 2;
			break;

		case 10:
			this.hitOffsetX = weapon.hitOffsetX;
			this.hitOffsetY = weapon.hitOffsetY;
			this.sizeX = weapon.sizeX;
			this.sizeY = weapon.sizeY;
			this.frameTimer = 0;
			this.kind5 = 1;
			this.animation.copyFrom(this.world.powerupBadgeAnim);
			break;

		case 11:
			// The box comes straight from the sprite size, centered on the position, without
			// unscale.
			this.animation.copyFrom(this.world.digitAnim);
			this.hitOffsetX = (-(this.animation.sprite.width >> 1));
			this.hitOffsetY = (-(this.animation.sprite.height >> 1));
			this.sizeX = (this.animation.sprite.width);
			this.sizeY = (this.animation.sprite.height);
			break;

		default:
			// Boss levels get a fixed centered box that also sets width and height; elsewhere the
			// box is 8 wide, centered horizontally and as tall as the owner.
			if (engine.isBossLevel()) {
				this.hitOffsetX = (-this
						.unscale(2));
				this.hitOffsetY = (-this
						.unscale(4));
				this.sizeX = this.width = this
						.unscale(4);
				this.sizeY = this.height = this
						.unscale(8);
			} else {
				this.hitOffsetX = (-this
						.unscale(4));
				this.hitOffsetY = -weapon.owner.sizeY >> 1;
				this.sizeX = this.unscale(8);
				this.sizeY = weapon.owner.sizeY;
				this.hitOffsetY += (weapon.owner.height >> 1)
						+ weapon.owner.hitOffsetY
						+ (weapon.owner.sizeY >> 1);
			}
			if (this.behavior == 2) {
				this.animation.copyFrom(this.world.powerupBadgeAnim);
			}

		}
		

		this.hitCounter = 0;
		this.setState((byte) 0);
		
	}

	// A nested transition runs first; the requested state is stored last.
	private void setState(byte newState) {
		// Only 1 and 3 do extra work; other values, including 4, are just stored.
		switch (newState) {
		case 1:
			this.setState((byte) 4);
			break;

		case 3:
			switch (this.behavior) {
			// On boss levels this plays sequence 4 of the current animation and keeps the
			// velocity; elsewhere it switches to the badge animation's sequence 5 and stops.
			case 2:
				if (this.world.isBossLevel()) {
					this.animation.play(4, 1, -1);
					break;
				}
				this.animation.copyFrom(this.world.powerupBadgeAnim);
				this.animation.play(5, 1, -1);
				Point2 vel = ((GameEntity) this).velocity;
				((GameEntity) this).velocity.posY = 0;
				vel.posX = 0;
				break;

			case 11:
				Point2 vel2 = ((GameEntity) this).velocity;
				((GameEntity) this).velocity.posY = 0;
				vel2.posX = 0;
				this.animation.play(7, 1, -1);
				break;

			default:
				this.setState((byte) 4);
			}
			break;
		}
		this.state = newState;
	}

	/**
	 * Only state 0 falls through to the per-behavior switch below; states 1 and 3 advance their
	 * timers or animations and return, and other states do nothing.
	 */
	public final void update(long delta) {
		switch (this.state) {
		case 0:
			int i;
			// i-- after a removal keeps the next animation, which shifts into slot i, from being
			// skipped.
			for (i = 0; i < this.activeAnimations.size(); i++) {
				Animation animation = (Animation) this.activeAnimations
						.elementAt(i);
				animation.update(this.world.root.frameTime, 0);
				if (!animation.playing) {
					this.activeAnimations.removeElementAt(i--);
				}
			}
			
			// The view is the camera plus the map size in world units; leaving it on any side
			// retires the shot.
			if ((((GameEntity) this).position.posX < this.world.getCamera().posX
					|| (((GameEntity) this).position.posX > (this.world.getCamera().posX
							+ this.unscale(this.world.mapWidth))
							|| (((GameEntity) this).position.posY < this.world.getCamera().posY
							|| ((GameEntity) this).position.posY > (this.world.getCamera().posY
									+ this.unscale(this.world.mapHeight))))))
			{
				// A behavior 6 shot with explosions still playing only stops moving and stays in
				// state 0 until they finish.
				if ((this.behavior != 6)
						|| (this.activeAnimations.size() == 0)) {
					this.setState((byte) 4);
				} else {
					Point2 vel = ((GameEntity) this).velocity;
					((GameEntity) this).velocity.posY = 0;
					vel.posX = 0;
				}
			}
			
			((GameEntity) this).facing = (((GameEntity) this).velocity.posX > 0) ? 0
					: 128;
			// Box stretching applies only to shape 0 shots that are not behavior 8 or 10.
			if ((this.shape != 0) || (this.behavior == 8)
					|| (this.behavior == 10)) {
				break;
			}
			// When targetX is below targetY the height follows the vertical speed, or behavior 9
			// grows the box upward by it each update; when targetY is below targetX the width
			// follows the horizontal speed.
			if (((GameEntity) this).position.targetX < ((GameEntity) this).position.targetY) {
				if (this.behavior == 9) {
					this.hitOffsetY -= Math
							.abs(((GameEntity) this).velocity.posY);
					this.sizeY += Math
							.abs(((GameEntity) this).velocity.posY);
				} else {
					this.sizeY = Math
							.abs(((GameEntity) this).velocity.posY);
				}
			} else if (((GameEntity) this).position.targetY < ((GameEntity) this).position.targetX) {
				this.sizeX = Math
						.abs(((GameEntity) this).velocity.posX);
			}
			break;

		case 1:
			switch (this.behavior) {
			case 5:
				// frameTimer restarts at 0 rather than keeping the overshoot, so each period needs
				// more than 200 ms of frame time.
				this.frameTimer += this.world.root.frameTime;
				if (this.frameTimer > 200) {
					this.frameTimer = (0);
					if (++this.hitCounter > 2) {
						this.setState((byte) 4);
					}
				}
				break;

			case 6:
				// Advances the world's own explosionAnim rather than a copy, and retires the shot
				// once it stops.
				this.world.explosionAnim.update(this.world.root.frameTime, 0);
				if (!this.world.explosionAnim.playing) {
					this.setState((byte) 4);
				}
				break;
			}
			return;

		case 3:
			this.animation.update(this.world.root.frameTime, 0);
			if (!this.animation.playing) {
				this.setState((byte) 4);
			}
			return;

		default:
			return;
		}

		switch (this.behavior) {
		case 7:
			this.animation.update(this.world.root.frameTime, 0);
			break;

		case 8:
			// The shot rides 5 px outside the owning Missile's box on whichever side it already
			// is, and ends once the missile's body frame reaches 34 or there is no missile.
			if (spawner != null && this.spawner.owner != null) {
				Missile missile = ((Missile) this.spawner.owner);
				if (((GameEntity) this).position.posX < ((GameEntity) missile).position.posX) {
					((GameEntity) this).position = new Point2(this.scale(((GameEntity) missile).position.posX)
							+ this.scale(missile.hitOffsetX)
							- 5, this.scale(((GameEntity) missile).position.posY));
				} else {
					((GameEntity) this).position = new Point2(this.scale(((GameEntity) missile).position.posX)
							+ this.scale(missile.hitOffsetX)
							+ this.scale(missile.sizeX)
							+ 5, this.scale(((GameEntity) missile).position.posY));
				}

				if (missile.bodySprite.currentFrame() >= 34) {
					this.state = 4;
				}
			} else {
				this.state = 4;
			}
			break;
			
		case 10:
			// While the badge animation plays the shot moves to state 3 to finish it; otherwise
			// sequence 5 is started first.
			if (this.animation.playing) {
				this.setState((byte) 3);
			} else {
				this.animation.play(5, 1, -1);
			}
			break;

		case 6:
			if (this.world.getPlayer().state != 6) {
				this.setState((byte) 4);
			}
			break;
		}
	}

	/**
	 * On boss levels every accepted contact reaches onCollision; elsewhere contacts in state 1 are
	 * ignored, behavior 2 skips targets in state 3, and a repeat contact with the same entity
	 * returns before the behavior handling.
	 */
	public final void onContact(GameEntity other) {
		if (this.kind5 == 5) {
			if (other.kind == 1) {
				PathFollower follower = (PathFollower) other;
				Object obj = null;
				if (follower.mode == 13) {
					return;
				}
			}
		}
		if (!this.world.isBossLevel() && this.behavior == 2
				&& other.state == 3) {
			return;
		}
		
		if (!this.world.isBossLevel() && this.state == 1) {
			return;
		}
		if (this.world.isBossLevel()) {
			other.onCollision(this);
		} else {
			int i;
			for (i = 0; i < this.seenEntities.size(); i++) {
				if (other
						.equals((GameEntity) this.seenEntities
								.elementAt(i))) {
					return;
				}
			}
			other.onCollision(this);
			this.seenEntities.addElement((Object) other);
		}
		switch (this.behavior) {
		case 5:
			// State 1 reaches here only on boss levels, since other levels return earlier; the
			// first hit freezes the shot and starts the state 1 timer.
			if (this.state == 1) {
				break;
			}
			this.frameTimer = (0);
			this.state = (byte) 1;
			Point2 vel = ((GameEntity) this).velocity;
			((GameEntity) this).velocity.posY = 0;
			vel.posX = 0;
			break;

		case 6:
			Animation animation;
			(animation = new Animation()).copyFrom(this.world.explosionAnim);
			// Each contact starts a new copy of the world explosion at the shot's position,
			// converted by MathUtil.scale.
			animation.position = new Point2(
					MathUtil.scale(((GameEntity) this).position.posX),
					MathUtil.scale(((GameEntity) this).position.posY));
			animation.play(0, 1, 1);
			this.activeAnimations.addElement(animation);
			break;

		default:
			if (!(this.world.isBossLevel())
					&& this.behavior != 2) {
				// The effect point is one velocity step ahead plus the box width in the travel
				// direction: posX 100, velocity 8, sizeX 10 gives 118, velocity -8 gives 82. The
				// cast needs the world to be a GameLevel.
				int j = ((GameEntity) this).velocity.posX > 0 ? 1 : -1;
				other.scaledX = ((GameLevel) this.world)
						.addEffect((((GameEntity) this).position.posX + ((GameEntity) this).velocity.posX)
								+ j * this.sizeX, ((GameEntity) this).position.posY);
			}
			// A level object ends a kind5 0 shot only when its kind3 is 9, 10 or 31; other level
			// objects let it continue, while any other entity kind ends it.
			if (other.kind == 4) {
				LevelObject levelObject = (LevelObject) other;
				if ((this.kind5 == 0)
						&& ((levelObject.kind3 == 9)
								|| (levelObject.kind3 == 10) || (levelObject.kind3 == 31))) {
					this.setState((byte) 3);
				}
				break;
			}
			this.setState((byte) 3);
			break;
		}
	}

	/**
	 * Nothing is drawn outside states 0, 1 and 3; boss levels draw plain images where other levels
	 * use drawRegion with a transform.
	 */
	public final void draw(GraphicsContext g, Point2 camera) {
		switch (this.state) {
		case 0:
			switch (this.behavior) {
			case 0:
				if (this.world.isBossLevel()) {
					g
							.drawImage(this.world.deathImage,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				} else
					g
							.drawRegion(this.world.deathImage, 0, 0,
									this.world.deathImage.image.getWidth(),
									this.world.deathImage.image.getHeight(), 5,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				break;

			case 1:
				if (this.world.isBossLevel())
					g
							.drawImage(this.world.pelletImage,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				else
					g
							.drawRegion(this.world.pelletImage, 0, 0,
									this.world.pelletImage.image.getWidth(),
									this.world.pelletImage.image.getHeight(),
									5,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				break;

			case 2:
				if (this.world.isBossLevel()) {
					g
							.drawImage(this.world.bombImage,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				} else {
					int k = 5;
					if (((GameEntity) this).velocity.posX > 0)
						k = 5;
					else
						k = 6;
					g
							.drawRegion(this.world.bombImage, 0, 0,
									this.world.bombImage.image.getWidth(),
									this.world.bombImage.image.getHeight(), k,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				}
				break;

			case 5:
				this.drawScrolling(g, this.world.bodyImage,
						this.world.tailImage, camera);
				break;

			case 6:
				this.drawScrolling(g, this.world.headImage,
						this.world.ropeImage, camera);
				for (int j = 0; j < this.activeAnimations.size(); j++) {
					Animation animation;
					int k = MathUtil
							.scale((animation = (Animation) this.activeAnimations
									.elementAt(j)).position.posX
									- camera.posX);
					int l = MathUtil.scale(animation.position.posY
							- camera.posY);
					animation.draw(g, k
							+ (this.world.ropeImage.image.getWidth() >> 1)
							* this.facing2,
							l - 15, 3);
				}
				break;
				
			case 7:
				this.animation.sprite.draw(g, 0,
						this.animation.currentFrame(), this
								.scale(((GameEntity) this).position.posX
										- camera.posX),
						this.scale(((GameEntity) this).position.posY
								- camera.posY) - 11, 17, 0);
				
				break;
				
			case 9:
				this.drawRope(g, this.world.tailImage, camera);
				break;
				
			case 11:
				// Angles outside these six values keep the sequence from the previous frame.
				switch (this.angle) {
				case 0x30:
					this.animation.sequence = 5;
					break;

				case 0x40:
					this.animation.sequence = 4;
					break;

				case 0x50:
					this.animation.sequence = 3;
					break;

				case 0x60:
					this.animation.sequence = 2;
					break;

				case 0x70:
					this.animation.sequence = 1;
					break;

				case 0x80:
					this.animation.sequence = 0;
					break;
				}
				this.animation.draw(g, this
						.scale(((GameEntity) this).position.posX
								- camera.posX),
						this.scale(((GameEntity) this).position.posY
								- camera.posY), 3);
				break;
				
			case 12:
				if (this.world.isBossLevel())
					g
							.drawImage(this.world.explosionImage,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				else
					g
							.drawRegion(
									this.world.explosionImage,
									0,
									0,
									this.world.explosionImage.image.getWidth(),
									this.world.explosionImage.image.getHeight(),
									5,
									this.scale(((GameEntity) this).position.posX
											- camera.posX),
									this.scale(((GameEntity) this).position.posY
											- camera.posY), 3);
				break;
			}
			break;

		case 1:
			switch (this.behavior) {
			case 5:
				this.drawScrolling(g, this.world.bodyImage,
						this.world.tailImage, camera);
				int x = this.scale(((GameEntity) this).position.posX
						- camera.posX);
				int y = this.scale(((GameEntity) this).position.posY
						- camera.posY);
				// the effect frame follows the number of hits taken
				if (this.hitCounter > 0) {
					this.world.hudEffect.drawAt(g, x + this.facing2
							* this.world.tailImage.image.getWidth(), y,
							this.hitCounter - 1, 3);
				}
				break;
			}
			break;

		case 3:
			switch (this.behavior) {
			case 2:
				this.animation.sprite.draw(
						g,
						0,
						this.animation.currentFrame(),
						MathUtil.fromFixed(((GameEntity) this).position.posX)
								- MathUtil.fromFixed(camera.posX),
						MathUtil.fromFixed(((GameEntity) this).position.posY)
								- MathUtil.fromFixed(camera.posY), 3, 0);
				break;

			case 10:
				this.animation.sprite.draw(g, 0,
						this.animation.currentFrame(), this
								.scale(((GameEntity) this).position.posX
										- camera.posX), this
								.scale(((GameEntity) this).position.posY
										- camera.posY), 3, 0);
				break;
				
			case 11:
				this.animation.draw(
						g,
						MathUtil.fromFixed(((GameEntity) this).position.posX)
								- MathUtil.fromFixed(camera.posX),
						MathUtil.fromFixed(((GameEntity) this).position.posY)
								- MathUtil.fromFixed(camera.posY), 3);
				break;
			}
			break;
		}
	}

	/**
	 * Draws headImage at startX and overlapping segmentImage pieces from beside it to the moving
	 * end of the box. The end x uses facing2 from before this call updates it. Transform 2 applies
	 * when facing right for behavior 5 and facing left for behavior 6, which also clips to the
	 * span between the head and the far end.
	 */
	private void drawScrolling(GraphicsContext g,
			ImageBuffer headImage, ImageBuffer segmentImage, Point2 camera) {
		int i = this.scale(this.startX - camera.posX), j;
		int b = (j = this
				.scale(((GameEntity) this).position.posX - camera.posX
						+ this.hitOffsetX + this.facing2
						* (this.sizeX >> 1)))

		, k = this.scale(((GameEntity) this).position.posY - camera.posY), l = 0;
		this.facing2 = ((GameEntity) this).velocity.targetX > 0 ? 1
				: -1;
		int i1;
		i1 = i + (this.facing2 * (headImage.image.getWidth() >> 1));
		// Behavior 5 starts the segments at the head's center instead of its edge.
		if (this.behavior == 5) {
			i1 -= this.facing2
					* (headImage.image.getWidth() >> 1);
			if (this.facing2 != -1)
				l = 2;
		} else if (this.behavior == 6) {
			int j1 = MathUtil
					.scale(((GameEntity) this).position.posX - camera.posX
							+ this.hitOffsetX + this.facing2
							* (this.sizeX << 1));
			if (this.facing2 > 0)
				g
						.setClip(
								i
										- (headImage.image.getWidth() >> 1),
								0,
								j1
										- (i - (headImage.image
												.getWidth() >> 1)),
								this.world.mapHeight);
			else
				g.setClip(j1 + headImage.image.getWidth(),
						0, i - j1, this.world.mapHeight);
			if (this.facing2 != 1)
				l = 2;
		}
		g.drawRegion(headImage, 0, 0,
				headImage.image.getWidth(), headImage.image.getHeight(), l,
				i, k, 3);
		j = Math.abs(b - i1);
		// Pieces go every half segment width toward the end: a 40 px gap with 16 px pieces draws
		// at offsets 0, 8, 16, 24 and 32.
		for (int j1 = 0; j1 < j; j1 += segmentImage.image.getWidth() >> 1) {
			int k1 = i1 + this.facing2 * j1;
			if (this.facing2 > 0)
				g
						.drawRegion(
								segmentImage,
								0,
								0,
								segmentImage.image.getWidth(),
								segmentImage.image.getHeight(),
								l,
								k1,
								k, 6);
			else
				g
						.drawRegion(
								segmentImage,
								0,
								0,
								segmentImage.image.getWidth(),
								segmentImage.image.getHeight(),
								l,
								k1,
								k, 10);
		}

		g.setClip(0, 0, this.world.mapWidth,
				this.world.mapHeight);
	}
	
	/**
	 * Draws a vertical run of pieces from 54 px below the spawner owner's y down to the shot's y,
	 * one per half image width. With owner y 40, shot y 130 and a 12 px image, (130 - 94) / 6 = 6
	 * pieces; a gap below half a piece, or a negative one, draws none.
	 */
	private void drawRope(GraphicsContext g, ImageBuffer image,
			Point2 camera) {
		int i = MathUtil.fromFixed(((GameEntity) this).position.posX);
		int j = MathUtil.fromFixed(this.spawner.owner.position.posY) + 54;
		int k = MathUtil.fromFixed(((GameEntity) this).position.posY);
		int l = 0;
		int i1 = (k - j) / (image.image.getWidth() >> 1);
		for (int j1 = 0; j1 < i1; j1++)
			g.drawRegion(image, 0, 0, image.image.getWidth(),
					image.image.getHeight(), 5,
					i - MathUtil.fromFixed(camera.posX),
					j - MathUtil.fromFixed(camera.posY)
							+ (image.image.getWidth() >> 1) * j1, 17);

	}
}
