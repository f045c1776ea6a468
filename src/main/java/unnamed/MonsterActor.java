/*
 * Player-controlled fighter in one of two variants, 0 or 1, which pick its sprite, speed and
 * attack tables. Each update runs a state machine on state: 0 idle or walking, 1 charging, 2 a
 * combo of up to three steps from stepTable, 3 hit knockback, 4 after health reaches zero, 5 a
 * scripted walk to a target point, 6 the special attack, 7 a vertical dodge. handleInput and
 * checkSpecialInput turn keys into velocity and state changes, while onCollision and onContact
 * react to other entities. reset must run before update or draw, since it creates sprite and
 * animation.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class MonsterActor extends Unit {
	/**
	 * Time, on the same clock as update's argument, after which variant 0 plays its idle one-shot
	 * sequence.
	 */
	private long nextActionTime;
	private Random rng;
	private int turnAngle;
	private int stateTimer;
	public int idleTimer;
	private int flashTimer;
	private int flashTick;
	private boolean flashOn;
	private int hitCount;
	private int cooldownTimer;
	private int sinceLastKey;
	private int lastDirKey;
	int variant;
	private int holdTimer;

	public MonsterActor(GameEngine world, int variant) {
		kind = 0;
		this.variant = variant;
		kind2 = variant;
		this.world = world;
		// Starts at a quarter of the map's width and height.
		position = new Point2(world.mapWidth >> 2, world.mapHeight >> 2);
		// Used throughout as the movement speed.
		frameMin = world.playerAttributes[variant][6];
		shape = 0;
		height = Tuning.ACTOR_HEIGHT;
		width = Tuning.ACTOR_WIDTH;
		hitOffsetX = Tuning.ACTOR_CENTER_X - (width >> 1);
		hitOffsetY = Tuning.ACTOR_CENTER_Y - (height >> 1);
		sizeX = Tuning.REACH_X;
		sizeY = Tuning.REACH_Y;
		sizeZ = Tuning.REACH_Z;
		hitBottomPad = Tuning.BOTTOM_PAD;
		hitTop = hitOffsetY;
		velocity = new Point2(0, 0);
		facing = 0;
		flipped = false;
		// Speed upgrades set every weapon's delay; range upgrades pick the stepTable row through
		// hitPoints.
		int weaponDelay = world.root.highScores.upgrades.countSpeedUpgrades();
		effects = new Vector<>();
		// Effect 0 fires from the charge, effect 1 from variant 0's special and effect 2 from
		// variant 1's special.
		effects.addElement(new Weapon(world, this, 17, weaponDelay));
		effects.addElement(new Weapon(world, this, 5, weaponDelay));
		effects.addElement(new Weapon(world, this, 11, weaponDelay));
		scaledX = -1;
		hitPoints = world.root.highScores.upgrades.countRangeUpgrades();
		super.frameIndex = 0;
		flashOn = false;
		rng = new Random();
		zOrder = 0;
	}

	public final int getAnimFrame(int frame) {
		return GameConstants.tileIndexTable[frame][variant];
	}

	public final void draw(GraphicsContext gc, Point2 cam) {
		// While solid, flashOn toggles every 200 ms, so skipping the draw when both are set makes
		// the actor blink.
		if (!solid || !flashOn) {
			int screenX = scale(position.posX - cam.posX);
			int screenY = scale(position.posY - cam.posY);
			for (int s = 0; s < effects.size(); s++) {
				((Weapon) ((GameEntity) effects.elementAt(s))).draw(gc, cam);
			}

			int flip = facing == 0 ? 0 : 2;
			sprite.draw(gc, zOrder, animation.currentFrame(), screenX,
					screenY, 3, flip);

			if (scaledX >= 0) {
				Animation overlay;
				(overlay = world.meleeHits[scaledX]).sprite
						.draw(gc, 0, overlay.currentFrame(),
								scale(overlay.position.posX - cam.posX), scale(
										overlay.position.posY - cam.posY), 3, 0);
			}
		}
	}

	public final void update(long dt) {
		// the special attack is available once the meter reaches 40000
		if (meter >= 40000) {
			flipped = true;
		} else {
			flipped = false;
		}

		// solid lasts about 2500 ms after a hit from a mode 14 PathFollower; flashOn toggles each
		// time more than 200 ms have passed.
		if (solid) {
			flashTimer = (int) (flashTimer + world.root.frameTime);
			flashTick = (int) (flashTick + world.root.frameTime);
			if (flashTick > 200) {
				flashOn = !flashOn;
				flashTick = 0;
			}

			if (flashTimer > 2500) {
				solid = false;
				flashOn = false;
			}
		}

		if (state == 0) {
			if (velocity.posX == 0 && velocity.posY == 0) {
				if (variant == 0) {
					if (animation.sequence == 1 && !animation.playing) {
						// Returns to the looping idle, with the next one-shot due 3000 to 4999 ms
						// later, since the absolute value of a remainder by 2000 lies in 0 to
						// 1999.
						animation.play(0, 2, -1);
						nextActionTime = dt + 3000L
								+ Math.abs(rng.nextInt() % 2000);
					}

					if (animation.sequence == 0
							&& animation.frame == animation.maxFrame
							&& dt > nextActionTime) {
						animation.play(1, 1, -1);
					}

					// Any sequence left over from another state is replaced by the idle loop.
					if (animation.sequence != 0 && animation.sequence != 1) {
						nextActionTime = dt + 3000L
								+ Math.abs(rng.nextInt() % 2000);
						animation.play(0, 2, -1);
					}
				} else if (animation.sequence != getAnimFrame(0)) {
					animation.play(getAnimFrame(0), 2, -1);
				}
			} else if (animation.sequence != getAnimFrame(1)) {
				animation.play(getAnimFrame(1), 2, -1);
			}
		}

		// idleTimer wraps to 0 past 5000 ms unless cheatMode is on; sinceLastKey times the
		// double-tap that starts a dodge.
		idleTimer = (int) (idleTimer + world.root.frameTime);
		sinceLastKey = (int) (sinceLastKey + world.root.frameTime);
		if (!world.cheatMode && idleTimer > 5000) {
			idleTimer = 0;
		}

		for (int i = 0; i < effects.size(); i++) {
			Weapon weapon;
			Object unused = null;
			(weapon = (Weapon) ((GameEntity) effects.elementAt(i))).update(dt);
		}

		if (!paused) {
			handleInput();
		}

		// Drops the overlay index once its hit animation stops.
		if (scaledX >= 0 && !world.meleeHits[scaledX].playing) {
			scaledX = -1;
		}

		switch (state) {
		default:
			return;
		case 1:
			// Charge: weapon 0 fires once when the frame reaches groupLimitsA, and visible keeps
			// it from firing again.
			holdTimer = (int) (holdTimer + world.root.frameTime);
			if (animation.currentFrame() == GameConstants.groupLimitsA[variant]) {
				if (!visible) {
					Weapon weapon;
					Object unused = null;
					(weapon = (Weapon) ((GameEntity) effects.elementAt(0)))
							.startAttack();
					visible = true;
				}
			}

			// The charge ends when the release sequence getAnimFrame(11) finishes; after 3000 ms
			// with the charge loop stopped, the release plays on its own.
			if (!animation.playing
					&& animation.sequence == getAnimFrame(11)) {
				holdTimer = 0;
				state = 0;
				return;
			}

			if (holdTimer > 3000 && !animation.playing) {
				animation.play(getAnimFrame(11), 1, 1);
				return;
			}
			break;
		case 6:
			if (animation.currentFrame() >= GameConstants.groupLimitsB[variant]
					&& !visible) {
				cooldownTimer = 0;
				hitCount++;
				switch (variant) {
				case 0:
					Weapon weapon;
					Object unused;
					weapon = (Weapon) ((GameEntity) effects.elementAt(1));
					unused = null;
					weapon.startAttack();
					break;
				default:
					break;
				case 1:
					Weapon projectile;
					unused = null;
					(projectile = (Weapon) ((GameEntity) effects
							.elementAt(2))).startAttack();
				}

				visible = true;
			}

			if (visible) {
				cooldownTimer = (int) (cooldownTimer + world.root.frameTime);
				if (cooldownTimer >= 100) {
					visible = false;
				}
			}

			if (animation.playing) {
				break;
			}

			// Variant 1 stays in state 6 until eight shots have fired, then plays sequence 14
			// once; state returns to 0 when that sequence or variant 0's special finishes.
			if (variant == 1 && animation.sequence != 14) {
				if (hitCount >= 8) {
					animation.play(14, 1, 1);
					return;
				}
				break;
			}

			state = 0;
			return;
		case 2:
			// level was already incremented when this step started, so level - 1 indexes the
			// current step's action.
			short action = GameConstants.stepTable[variant][hitPoints][level - 1];
			if (target != null && target.health <= 0) {
				target = null;
			}

			if (variant == 0) {
				// Variant 0's step lunges forward during frames 60 to 66, pushes the target at
				// 1280 during frames 76 to 80 unless cheatMode is on, and stops the target at
				// frame 81.
				if (animation.currentFrame() >= 60
						&& animation.currentFrame() <= 66 && !paused) {
					int dir = facing == 0 ? 1 : -1;
					velocity.posX = frameMin * dir;
				}

				if (animation.currentFrame() >= 76
						&& animation.currentFrame() <= 80
						&& target != null) {
					int dir = facing == 0 ? 1 : -1;
					if (!world.cheatMode) {
						target.velocity.posX = dir * 1280;
					}
				}

				if (animation.currentFrame() == 81 && target != null) {
					target.velocity.posX = 0;
				}
			}

			// triggerAction plays getAnimFrame(4) to getAnimFrame(8) for actions 1 to 5, so step
			// is 0 to 4 and indexes the per-step frame tables.
			int step = animation.sequence - getAnimFrame(4);
			if (animation.currentFrame() >= GameConstants.scoreOffsetsB[variant][step]
					&& !visible) {
				int dirSign = facing == 0 ? 1 : -1;
				GameEntity candidate;
				// Variant 1's action 5 hits every kind 1 entity within AREA_RANGE and adds 2000 to
				// meter per hit, capped at 40000.
				if (variant == 1 && action == 5) {
					for (int j = 0; j < world.entities.size(); j++) {
						if ((candidate = (GameEntity) world.entities
								.elementAt(j)).kind == 1) {
							if (GameEngine.distanceBetween(this.position,
									candidate.position) <= Tuning.AREA_RANGE) {
								candidate.onCollision(this);
								meter = Math.min(40000,
										meter + 2000);
							}
						}
					}

					visible = true;
				} else {
					target = world.findNearestTarget(this);
					animSet = world.findNearestBlocker(this);
					if (target != null) {
						target.scaledX = ((GameLevel) world).addEffect(
								position.posX + dirSign * sizeX,
								position.posY);
						target.onCollision(this);
						visible = true;
						meter = Math.min(40000, meter + 2000);
					}

					// Blockers in state 3 are not hit again; only hits on target add to meter.
					if (animSet != null && animSet.state != 3) {
						animSet.scaledX = ((GameLevel) world)
								.addEffect(position.posX + dirSign * sizeX,
										position.posY);
						animSet.onCollision(this);
						visible = true;
					}
				}
			}

			short next;
			// The step ends when its animation stops, or earlier at frame scoreOffsetsA + 1 if
			// another press queued a follow-up (alive). For example, at level 1 with a queued
			// press and a non-zero stepTable entry at index 1, that action plays and level becomes
			// 2; after three steps or at a zero entry, the combo returns to state 0.
			if (!animation.playing
					|| (alive && animation.currentFrame() == GameConstants.scoreOffsetsA[variant][step] + 1)) {
				if (alive && level < 3) {
					if ((next = GameConstants.stepTable[variant][hitPoints][level]) != 0) {
						visible = false;
						triggerAction(next);
						level++;
					} else {
						level = 0;
						state = 0;
					}
				} else {
					level = 0;
					state = 0;
				}

				alive = false;
				return;
			}

			return;
		case 3:
			stateTimer = (int) (stateTimer + world.root.frameTime);
			if (!animation.playing) {
				state = 0;
				return;
			}
			// Knockback: velocity is turnAngle for the first 500 ms, and state returns to 0 once
			// the hit animation stops.
			if (stateTimer < 500) {
				velocity.posX = turnAngle;
				return;
			}
			break;
		case 5:
			// State 5 ends when the position reaches the target set by startRetreat; the world
			// then moves to state 7.
			position.stepToward();
			if (!position.moving) {
				world.setState(7);
				return;
			}
			break;
		case 7:
			if (!animation.playing) {
				zOrder = 0;
				state = 0;
			} else if (animation.currentFrame() >= GameConstants.startLimits[variant]
					&& animation.currentFrame() <= GameConstants.endLimits[variant]) {
				if (lastDirKey == 4) {
					velocity.posY = -frameMin;
					return;
				}
				if (lastDirKey == 8) {
					velocity.posY = frameMin;
					return;
				}
				break;
			}

			velocity.posY = 0;
		}
	}

	/**
	 * Actions 1 to 5 play sequences getAnimFrame(4) to getAnimFrame(8) once; any other action,
	 * including 0, does nothing.
	 */
	private void triggerAction(int action) {
		switch (action) {
		default:
			return;
		case 1:
			animation.play(getAnimFrame(4), 1, -1);
			return;
		case 2:
			animation.play(getAnimFrame(5), 1, -1);
			return;
		case 3:
			animation.play(getAnimFrame(6), 1, -1);
			return;
		case 4:
			animation.play(getAnimFrame(7), 1, -1);
			return;
		case 5:
			animation.play(getAnimFrame(8), 1, -1);
		}
	}

	public final void handleInput() {
		// States 5 and 7 ignore input. States other than 0 and 4 stop the actor but still take
		// attack keys, and in state 1 any of the listed keys, pressed after the charge loop stops,
		// starts the release early.
		if (state != 5 && state != 7) {
			if (state != 0 && state != 4) {
				velocity.posY = 0;
				velocity.posX = 0;
				checkSpecialInput();
				if (state == 1 && !animation.playing
						&& animation.sequence != getAnimFrame(11)
						&& (MathUtil.isKeyDown(85252) || MathUtil.isKeyDown(8200)
								|| MathUtil.isKeyDown(513) || MathUtil.isKeyDown(32770)
								|| MathUtil.isKeyPressed(4112))) {
					animation.play(getAnimFrame(11), 1, 1);
				}
				return;
			}

			if (!GameEngine.dialogShown) {
				MonsterActor self = this;
				int dir = 0;
				// dirBits collects bits 1 and 2 for the two horizontal keys and bits 4 and 8 for
				// the vertical ones; frameIndex remembers the last direction as 4, 8, 1 or 2, and
				// reversing direction zeroes that axis.
				int dirBits = 0;
				boolean pressedThis;
				if (MathUtil.isKeyDown(18692)) {
					self.idleTimer = 0;
					dirBits = 1;
					if (frameIndex == 8) {
						velocity.posX = 0;
					}

					self.facing = 128;
					frameIndex = 4;
				} else if (MathUtil.isKeyDown(74760)) {
					self.idleTimer = 0;
					dirBits = 2;
					if (frameIndex == 4) {
						velocity.posX = 0;
					}

					self.facing = 0;
					frameIndex = 8;
				} else {
					velocity.posX = 0;
				}

				if (MathUtil.isKeyDown(1793)) {
					dirBits |= 4;
					pressedThis = MathUtil.isKeyPressed(1793);
					// A second press of the same vertical key within 250 ms of the last press
					// starts the dodge (state 7); variant 0 also draws on layer 1.
					if (frameIndex == 1 && self.sinceLastKey <= 250
							&& pressedThis) {
						self.state = 7;
						self.animation.play(self.getAnimFrame(12), 1,
								1);
						if (self.variant == 0) {
							self.zOrder = 1;
						}

						self.lastDirKey = 4;
					}

					if (pressedThis) {
						self.sinceLastKey = 0;
					}

					if (frameIndex == 2) {
						velocity.posY = 0;
					}

					frameIndex = 1;
					self.idleTimer = 0;
				} else if (MathUtil.isKeyDown(114690)) {
					dirBits |= 8;
					pressedThis = MathUtil.isKeyPressed(114690);
					if (frameIndex == 2 && self.sinceLastKey <= 250
							&& pressedThis) {
						self.state = 7;
						self.animation.play(self.getAnimFrame(12), 1,
								1);
						if (self.variant == 0) {
							self.zOrder = 1;
						}

						self.lastDirKey = 8;
					}

					if (pressedThis) {
						self.sinceLastKey = 0;
					}

					if (frameIndex == 1) {
						velocity.posY = 0;
					}

					frameIndex = 2;
					self.idleTimer = 0;
				} else {
					velocity.posY = 0;
				}

				if (dirBits != 0) {
					// Eight directions 32 apart: single bits give 128, 0, 192 and 64, and a
					// diagonal lies between its two, e.g. bits 1 and 4 make 5, which maps to 160.
					if (dirBits == 5) {
						dir = 160;
					} else if (dirBits == 9) {
						dir = 96;
					} else if (dirBits == 6) {
						dir = 224;
					} else if (dirBits == 10) {
						dir = 32;
					} else if ((dirBits & 1) != 0) {
						dir = 128;
					} else if ((dirBits & 2) != 0) {
						dir = 0;
					} else if ((dirBits & 4) != 0) {
						dir = 192;
					} else if ((dirBits & 8) != 0) {
						dir = 64;
					}

					velocity.posX = MathUtil.mul(self.frameMin, MathUtil.cos(dir));
					velocity.posY = MathUtil.mul(self.frameMin, MathUtil.sin(dir));
				} else {
					velocity.posY = 0;
					velocity.posX = 0;
				}

				checkSpecialInput();
			}
		}
	}

	private void checkSpecialInput() {
		// Holding the special key cancels any combo. With a full meter (flipped) it spends 40000
		// and starts state 6; otherwise it starts the charge, or restarts the charge loop once its
		// animation stops.
		if (MathUtil.isKeyDown(131104) && world.state == 2) {
			idleTimer = 0;
			level = 0;
			alive = false;
			if (state != 6) {
				if (flipped) {
					meter -= 40000;
					visible = false;
					state = 6;
					hitCount = 0;
					if (variant == 0) {
						animation.play(getAnimFrame(8), 1,
								-1);
					} else if (variant == 1) {
						animation.play(12, 1, -1);
					}
				} else if (state != 1) {
					visible = false;
					animation.play(getAnimFrame(9), 1, -1);
					int seqIndex = getAnimFrame(10);
					int base = 0;
					// Starts the charge at the offset of sequence getAnimFrame(10)'s first frame
					// if that frame lies inside this sequence's range, e.g. range 100 to 120 and
					// first frame 110 give startFrame 10; otherwise it starts at 0.
					int startValue = animation.frameRanges[seqIndex][base];
					int idx = animation.sequence;
					int minValue = animation.frameRanges[idx][base];
					int maxValue = animation.frameRanges[idx][1];
					animation.startFrame = (short) (startValue >= minValue
							&& startValue <= maxValue ? startValue
							- minValue : 0);
					state = 1;
				} else if (!animation.playing) {
					visible = false;
					holdTimer = 0;
					animation.play(getAnimFrame(10), 1, -1);
					animation.startFrame = animation.minFrame;
				}
			}
		} else if (MathUtil.isKeyPressed(4112)
				&& world.state == 2) {
			// The attack press is ignored during the special. From any other state it starts the
			// combo with the stepTable entry at level; during a combo it only queues the next step
			// (alive), and only if one remains.
			if (state == 6) {
				return;
			}

			idleTimer = 0;
			int action;
			if (state != 2) {
				visible = false;
				alive = false;
				action = GameConstants.stepTable[variant][hitPoints][level];
				triggerAction(action);
				state = 2;
				level++;
				return;
			}

			if (!alive && level < 3
					&& GameConstants.stepTable[variant][hitPoints][level] != 0) {
				visible = false;
				alive = true;
			}
		}
	}

	public final void onContact(GameEntity other) {
		if (!isDone()) {
			// Only kind 4 objects react. kind3 39 adds a Turret carrying the object's
			// rangedDamage, and 40 removes every kind 3 Weapon with kind4 13, where i-- keeps the
			// next element from being skipped. Both then call onDeath on the object; other kind3
			// values do nothing.
			dispatch: switch (other.kind) {
			case 4:
				LevelObject obj;
				switch ((obj = (LevelObject) other).kind3) {
				case 39:
					Turret projectile;
					(projectile = new Turret(world)).damage = obj.rangedDamage;
					world.entities.addElement(projectile);
					break;
				case 40:
					for (int i = 0; i < world.entities.size(); i++) {
						GameEntity candidate;
						if ((candidate = (GameEntity) world.entities
								.elementAt(i)).kind == 3) {
							if (((Weapon) candidate).kind4 == 13) {
								world.entities.removeElementAt(i);
								i--;
							}
						}
					}
					break;
				default:
					break dispatch;
				}

				other.onDeath();
			}
		}
	}

	public final void onCollision(GameEntity other) {
		// Hits are ignored in states 3 and 4, and in state 6 after zOrder is reset.
		if (state != 3) {
			if (state != 4) {
				zOrder = 0;
				if (state == 6) {
					return;
				}

				state = 3;
				// Damage is the attacker's speedLimit, with health floored at 0.
				health = Math.max(0, health - other.speedLimit);
				if (other.kind == 4) {
					// Knockback from kind 4 objects goes against the actor's own facing; other
					// attackers push in their own facing direction.
					turnAngle = facing == 0 ? unscale(-2)
							: unscale(2);
				} else {
					turnAngle = other.facing == 0 ? unscale(2)
							: unscale(-2);
				}

				// Only a PathFollower in mode 14 starts the 2500 ms flash.
				if (other.kind == 1
						&& ((PathFollower) other).mode == 14) {
					flashTimer = 0;
					solid = true;
				}

				stateTimer = 0;
				level = 0;
				alive = false;
				if (other.speedLimit > 0) {
					world.root.vibrate(100);
				}

				// At zero health the actor enters state 4 and the world enters state 8.
				if (health <= 0) {
					state = 4;
					animation.play(getAnimFrame(3), 1, -1);
					animation.startFrame = animation.maxFrame;
					world.setState(8);
					return;
				}

				animation.play(getAnimFrame(2), 1, -1);
			}
		}
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final void reset() {
		// Only variants 0 and 1 get a sprite and animation, which update and draw need.
		switch (variant) {
		default:
			break;
		case 0:
			sprite = world.createDoll(30);
			animation = new Animation();
			animation.setFrames(GameConstants.optimusRanges, sprite);
			break;
		case 1:
			sprite = world.createDoll(56);
			animation = new Animation();
			animation.setFrames(GameConstants.bumblebeeRanges, sprite);
		}

		// Seeds the first idle one-shot 3000 to 4999 ms after System.currentTimeMillis.
		nextActionTime = System.currentTimeMillis() + 3000L + Math
				.abs(rng.nextInt() % 2000);
		animation.play(getAnimFrame(0), 2, -1);
	}

	public final void startRetreat() {
		velocity.posX = 0;
		velocity.posY = 0;
		// The target is one map width further along x in pixels, on the same row; state 5 walks
		// there.
		position
				.setPixelTarget(
						MathUtil.fromFixed(position.posX) + world.mapWidth,
						MathUtil.fromFixed(position.posY), unscale(5));
		state = 5;
		animation.play(getAnimFrame(1), 2, -1);
		facing = 0;
	}

	public final void place(Point2 start, int hitCount, int meter) {
		state = 0;
		animation.play(getAnimFrame(0), 2, -1);
		solid = false;
		flashOn = false;
		position.set(start);
		facing = 0;
		health = maxHealth;
		this.meter = meter;
		GameLevel level;
		// Restarts the level when it has no spawn point.
		if ((level = (GameLevel) world).spawnPoint == null) {
			level.restart();
		}

		idleTimer = 0;
		scaledX = -1;
	}
}
