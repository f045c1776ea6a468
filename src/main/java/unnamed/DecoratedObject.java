/*
 * Runs level scenery objects whose behaviour depends on their integer type. init loads each type's
 * animation and sizes the object from its frame. update advances the animation and runs per-type
 * timers and state changes, and draw renders by type. onContact and onCollision react to players (kind
 * 0), enemies (kind 1) and projectiles (kind 2). Breaking goes through destroy and setState(3),
 * which play the break sequence, spawn drops and count the destruction; some types then reach
 * state 4, which skips all drawing and updating.
 */
package unnamed;

final class DecoratedObject extends LevelObject implements Tuning
{
	/**
	 * Owned by this instance: copyFrom and init always build a new Animation, so two objects never
	 * hold the same one.
	 */
	private Animation animator = new Animation();
	private int offsetX;
	private int offsetY;
	/**
	 * Sum of frame deltas since the last type 1 phase change, compared against 3000.
	 */
	private int elapsed;
	/**
	 * Finished attack runs in the current type 1 cycle; reset when sequence 3 starts from sequence
	 * 2.
	 */
	private int hitCount;
	
	public final void copyFrom(DecoratedObject decoratedObject)
	{
		super.copyFrom(decoratedObject);
		animator = new Animation();
		animator.copyFrom(decoratedObject.animator);
		elapsed = decoratedObject.elapsed;
		offsetX = decoratedObject.offsetX;
		offsetY = decoratedObject.offsetY;
	}

	/**
	 * A plain LevelObject has no animator or timers, so only the base fields are taken.
	 */
	public final void copyFrom(LevelObject levelObject)
	{
		super.copyFrom(levelObject);
	}

	/**
	 * After the body is drawn, a playing effect from world.effects[effectIndex] is drawn on top; a
	 * finished effect sets effectIndex to -1 so the lookup stops.
	 */
	public final void draw(GraphicsContext renderer, Point2 camera)
	{
		int screenX = scale(position.posX - camera.posX);
		int screenY = scale(position.posY - camera.posY);
		if (state != 4)
		{
			switch (kind3)
			{
				case 1:
				case 3:
				case 4:
				case 5:
				case 7:
				case 9:
				case 13:
				case 50:
					animator.sprite.draw(renderer, 0, animator.currentFrame(), screenX, screenY, 20, 0);
					if (kind3 == 1)
					{
						drawAbove(renderer, camera);
					}
					break;
				case 10:
					animator.sprite.draw(renderer, 0, animator.currentFrame(), screenX, screenY, 20, 5);
					break;
				case 17:
				// Types 17 and 46 draw no body of their own, but an active effect is still drawn
				// below.
				case 46:
					break;
				case 29:
					// Drawn only while its y lies strictly between camera.y and the viewport
					// height in world units.
					if (position.posY > camera.posY && position.posY < camera.posY + unscale(world.mapHeight))
					{
						// The offset grows with depth in the viewport, e.g. viewportHeight 240 and
						// 120 units below camera.y give 48*120/240 = 24, minus toWorld(24), before
						// toScreen.
						int drawY = screenY + scale(48 * (position.posY - camera.posY) / world.mapHeight - unscale(24));
						renderer.drawImage(currentFrame().image, screenX, drawY, 20);
					}
					break;
				case 31:
					// A destroyed type 31 draws its frame centred on its bounds with anchor 3; an
					// intact one reaches the default case.
					if (isDone())
					{
						animator.sprite.draw(renderer, 0, animator.currentFrame(), screenX + scale(hitOffsetX + sizeX / 2), screenY + scale(hitOffsetY + sizeY / 2), 3, 0);
						break;
					}
					// intact objects fall through to the default drawing
				default:
					super.draw(renderer, camera);
					break;
				case 33:
				{
					int transform = 0;
					if (hasProperty(new String("left")))
					{
						transform = 2;
					}
					animator.sprite.draw(renderer, 0, animator.currentFrame(), screenX, screenY, 20, transform);
					break;
				}
				case 34:
				{
					// With the left property the whole sign image goes through drawRegion with
					// transform 2; otherwise it is drawn unchanged.
					ImageBuffer sign = world.signImage;
					if (hasProperty("left"))
					{
						renderer.drawRegion(sign, 0, 0, sign.image.getWidth(), sign.image.getHeight(), 2, screenX, screenY, 20);
						break;
					}
					renderer.drawImage(sign, screenX, screenY, 20);
					break;
				}
			}
			if (scaledX >= 0)
			{
				Animation effect = world.meleeHits[scaledX];
				if (effect.playing)
				{
					effect.sprite.draw(renderer, 0, effect.currentFrame(), scale(effect.position.posX - camera.posX), scale(effect.position.posY - camera.posY), 3, 0);
					// Returning here keeps effectIndex for the next frame.
					return;
				}
				scaledX = -1;
			}
		}
	}

	/**
	 * Uses the engine's frameDelta, not the frameTime argument, both to advance the animator and
	 * to add to elapsed; several branches return early.
	 */
	public final void update(long frameTime)
	{
		if (state != 4)
		{
			Animation current = animator;
			long frameDelta = world.root.frameTime;
			Object o = null;
			current.update(frameDelta, 0);
			elapsed = (int) (elapsed + world.root.frameTime);
			switch (this.kind3)
			{
				case 1:
					// Type 1 cycle: sequence 0 waits more than 3000, then loops sequence 2; after
					// more than 3000 in sequence 2 a one-shot sequence 3 starts; when that ends it
					// repeats or returns to 0.
					if (animator.sequence == 2 && elapsed > 3000)
					{
						elapsed = 0;
						animator.play(3, 1, 1);
						hitCount = 0;
					}
					if (animator.sequence == 0 && elapsed > 3000)
					{
						elapsed = 0;
						animator.play(2, 2, -1);
					}
					// On frame 13 the bounds are widened by ATTACK_REACH and x moves left by half
					// of it, so the wider box stays centred. Both are restored after
					// resolveAttack, and facing becomes 128 when the player is to the left.
					if (animator.sequence == 3 && animator.currentFrame() == 13)
					{
						// widen the bounds for the duration of the attack check
						int savedX = position.posX;
						int savedWidth = this.sizeX;
						position.posX -= Tuning.ATTACK_REACH >> 1;
						this.sizeX += Tuning.ATTACK_REACH;
						Point2 camera = world.getCamera();
						GameEntity player = world.getPlayer();
						facing = player.position.posX < position.posX ? 128 : 0;
						GameEngine.checkCollisions(world.world, player, camera);
						position.posX = savedX;
						this.sizeX = savedWidth;
					}
					if (animator.sequence == 3 && !animator.playing)
					{
						// With repeatsAttack the first finish (hitCount 1) replays the attack and
						// the second (hitCount 2) returns to sequence 0; without it, one run
						// returns to 0.
						hitCount++;
						elapsed = 0;
						if (hard && hitCount < 2)
						{
							animator.play(3, 1, 1);
							return;
						}
						animator.play(0, 1, 1);
						return;
					}
					break;
				case 3:
					// When the break sequence ends, a container with contentType other than -1
					// turns into that pickup; an empty one goes to state 4.
					if (state == 3 && !animator.playing)
					{
						if (subType != -1)
						{
							// the opened container turns into the pickup it held
							state = 0;
							this.kind3 = subType;
							subType = 3;
							animator.copyFrom(world.powerupBadgeAnim);
							hitOffsetX = world.pickupBoundsX;
							hitOffsetY = world.pickupBoundsY;
							this.sizeX = world.pickupBoundsWidth;
							sizeY = world.pickupBoundsHeight;
							switch (this.kind3)
							{
								case 4:
									animator.play(0, 2, -1);
									break;
								case 5:
									animator.play(4, 2, -1);
									break;
								case 7:
									animator.play(2, 2, -1);
									break;
								default:
									break;
							}
							// Moves the position by the centre of the pickup bounds minus half the
							// frame in world units, e.g. boundsX 0, boundsWidth 40 and a 20-wide
							// frame add 20 - toWorld(10).
							position.posX = position.posX + hitOffsetX + (this.sizeX >> 1) - unscale(animator.sprite.width >> 1);
							position.posY = position.posY + hitOffsetY + (sizeY >> 1) - unscale(animator.sprite.height >> 1);
							persistent = true;
							return;
						}
						setState(4);
						return;
					}
					break;
				case 4:
				case 5:
				case 7:
					if (state == 3 && !animator.playing)
					{
						setState(4);
					}
					break;
				case 9:
				case 10:
					// Restarts the looping sequence 1 whenever the animator stops while the object
					// is not destroyed.
					if (!animator.playing && !isDone())
					{
						animator.play(1, 2, -1);
					}
					// State 1, set by onCollision, lasts one update before returning to 0.
					if (state == 1)
					{
						state = 0;
						return;
					}
					break;
				case 13:
					if (state == 3 && !animator.playing)
					{
						// Sets its own state directly, then calls setState(4) on every object
						// after it in the next chain.
						state = 4;
						for (LevelObject linked = this.linkedObject; linked != null; linked = linked.linkedObject)
						{
							linked.setState(4);
						}
						return;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Three separate passes by the other entity's kind; each rechecks isDestroyed because an
	 * earlier pass may already have destroyed this object.
	 */
	public final void onContact(GameEntity other)
	{
		if (!isDone() && other.kind == 0)
		{
			switch (this.kind3)
			{
				case 1:
					// Type 1 hurts the player only during sequences 2 and 3.
					if (this.animator.sequence != 2 && this.animator.sequence != 3)
					{
						break;
					}
					other.onCollision(this);
					break;
				case 4:
				case 5:
				case 7:
				case 31:
				case 33:
					System.out.println("Hit energon!");
					// Through setState(3), types 4, 5 and 7 also spawn their matching drop here.
					this.destroy();
					break;
				case 9:
				case 10:
					other.onCollision(this);
					this.destroy();
					break;
				case 14:
				{
					// Puts this object and every same-type object in both directions of the chain
					// into state 4; objects of other types are passed over, not stopped at.
					this.setState(4);
					for (LevelObject linked = this.previous; linked != null; linked = linked.previous)
					{
						if (linked.kind3 == this.kind3)
						{
							linked.setState(4);
						}
					}
					for (LevelObject linked = this.linkedObject; linked != null; linked = linked.linkedObject)
					{
						if (linked.kind3 == this.kind3)
						{
							linked.setState(4);
						}
					}
					Unit player = (Unit) other;
					player.animation.play(GameConstants.tileIndexTable[0][player.kind2], 2, -1);
					// When the next object has another type, the world's focusPoint becomes its
					// position, offset if it has a positive size, e.g. width 100 and viewportWidth
					// 240 add 50 - 140 = -90 to x.
					if (this.linkedObject != null && this.linkedObject.kind3 != this.kind3)
					{
						Point2 focus = new Point2(0, 0);
						focus.set(this.linkedObject.position);
						if (this.linkedObject.width > 0 && this.linkedObject.height > 0)
						{
							focus.posX += (this.linkedObject.width >> 1) - (world.mapWidth - this.linkedObject.width);
							focus.posY += this.linkedObject.height >> 1;
						}
						((GameLevel) world).bossPosition = focus;
					}
					System.out.println("Spawn megatron");
					if (((GameEngine) world).level == 13)
					{
						// On level 13 only, the first queued type 38 object with contentType 1 is
						// spawned and moved from the queue to activeEnemies; breaking right after
						// removeElementAt keeps the shifted indices from being read.
						for (int i = 0; i < world.world.floatingPlacements.size(); i++)
						{
							LevelObject queued = (LevelObject) world.world.floatingPlacements.elementAt(i);
							if (queued.kind3 == 38 && queued.subType == 1)
							{
								Integer paperdollKey = new Integer(47);
								if (((GameLevel) world).spriteCache.containsKey(paperdollKey))
								{
									System.out.println("REMOVE DREADBOT PAPERDOLL");
									((GameLevel) world).spriteCache.remove(paperdollKey);
								}
								System.out.println("Spawning enemy");
								world.createLevelEntity(queued);
								world.levelObjects.addElement(queued);
								world.world.floatingPlacements.removeElementAt(i);
								System.out.println("Spawning enemy done");
								break;
							}
						}
					}
					((GameLevel) world).startBossEncounter();
					break;
				}
				case 19:
					other.onCollision(this);
					break;
				case 24:
				{
					// Acts only if a live enemy lies between camera.y and this.next's y; this.next
					// must be non-null.
					Point2 camera = world.getCamera();
					boolean enemiesAhead = false;
					for (int i = 0; i < world.entities.size(); i++)
					{
						GameEntity entity = (GameEntity) world.entities.elementAt(i);
						if (entity.kind == 1 && !entity.isDone() && entity.position.posY > camera.posY
								&& entity.position.posY < this.linkedObject.position.posY)
						{
							enemiesAhead = true;
							break;
						}
					}
					if (enemiesAhead)
					{
						// move the player, the enemies in between and the camera to the linked object
						int shift = this.linkedObject.position.posY - position.posY;
						other.position.posY += shift;
						for (int i = 0; i < world.entities.size(); i++)
						{
							GameEntity entity = (GameEntity) world.entities.elementAt(i);
							if (!entity.isDone() && entity.position.posY > camera.posY
									&& entity.position.posY < this.linkedObject.position.posY)
							{
								if (entity.kind == 1)
								{
									PathFollower enemy = (PathFollower) entity;
									if (enemy.mode != 6 && enemy.mode != 7 && enemy.mode != 8)
									{
										entity.position.posY += shift;
									}
									else
									{
										// Enemy types 6, 7 and 8 are not shifted; each is walked
										// back to the first anchor in its chain and placed on it.
										while (enemy.currentNode.previous != null)
										{
											enemy.currentNode = enemy.currentNode.previous;
											enemy.position.set(enemy.currentNode.position);
										}
									}
								}
								else if (entity.isOnScreen(camera))
								{
									entity.position.posY += shift;
								}
							}
						}
						// Kind 0 is expected to be a LocalPlayer here.
						Unit player = (Hero) other;
						for (int i = 0; i < player.children.size(); i++)
						{
							((Point2) player.children.elementAt(i)).posY += shift;
						}
						world.getCamera().posY += shift;
					}
					break;
				}
				case 46:
					// The checks don't exclude each other, so blockedroad overrides right, which
					// overrides left.
					if (this.hasProperty("left"))
					{
						world.ingameScreen.setWarningSign(3);
					}
					if (this.hasProperty("right"))
					{
						world.ingameScreen.setWarningSign(2);
					}
					if (this.hasProperty("blockedroad"))
					{
						world.ingameScreen.setWarningSign(1);
					}
					break;
				default:
					break;
			}
		}
		if (!isDone() && other.kind == 2 && ((Enemy2) other).kind5 == 0)
		{
			switch (this.kind3)
			{
				case 9:
				case 10:
				case 31:
					this.onCollision(other);
					break;
				default:
					break;
			}
		}
		if (!isDone() && other.kind == 1)
		{
			switch (this.kind3)
			{
				case 9:
				case 10:
				case 31:
				case 33:
					other.onCollision(this);
					this.destroy();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Applies damage by the hitter's kind, then at zero health breaks the object; type 3 goes
	 * straight to setState(3), so update can release its contents.
	 */
	public final void onCollision(GameEntity hitter)
	{
		if (!isDone() && !hitter.isDone())
		{
			// Type 1 outside sequence 0 hits back any hitter that is not a projectile and takes no
			// damage.
			if (kind3 == 1 && animator.sequence != 0 && hitter.kind != 2)
			{
				hitter.onCollision(this);
				return;
			}
			switch (hitter.kind)
			{
				case 0:
					if (!world.cheatMode)
					{
						Unit player = (Unit) hitter;
						// The index 1 + attackLevel - 1 is just attackLevel; health is clamped at
						// 0, and state 1 is set even when damage is disabled.
						this.health = Math.max(0, this.health - world.playerAttributes[player.kind2][1 + player.level - 1]);
					}
					state = 1;
					break;
				case 2:
				{
					Enemy2 projectile = (Enemy2) hitter;
					Object o = null;
					// Player projectiles hitting types 9, 10 or 31 are used up by setting their
					// state to 4; type 1 takes damage, and every other type returns before the
					// health check.
					if (projectile.kind5 == 0 && (kind3 == 9 || kind3 == 10 || kind3 == 31))
					{
						this.health = Math.max(0, this.health - projectile.speedLimit);
						state = 1;
						hitter.state = 4;
						break;
					}
					if (kind3 == 1)
					{
						this.health = Math.max(0, this.health - projectile.speedLimit);
						break;
					}
					return;
				}
				default:
					break;
			}
			if (this.health == 0)
			{
				if (kind3 == 3)
				{
					setState(3);
					return;
				}
				destroy();
				hitter.target = null;
			}
		}
	}

	/**
	 * Listed types enter state 3 through setState; type 1 also breaks its next object, and
	 * unlisted types go straight to state 4 without animation or counting.
	 */
	private void destroy()
	{
		switch (kind3)
		{
			case 1:
				setState(3);
				if (linkedObject != null)
				{
					linkedObject.setState(3);
					return;
				}
				break;
			case 3:
			case 9:
			case 10:
			case 31:
			case 33:
				setState(3);
				return;
			case 4:
			case 5:
			case 7:
				setState(3);
				return;
			default:
				state = 4;
				break;
		}
	}

	/**
	 * Only a change to 3 has side effects: the type's break sequence plays, types 4, 5 and 7 spawn
	 * small, medium or large drops, and destroyedCount goes up. The state is assigned last for
	 * every value.
	 */
	public final void setState(int newState)
	{
		switch (newState)
		{
			case 3:
				switch (kind3)
				{
					case 1:
						animator.play(1, 1, -1);
						break;
					case 3:
						animator.play(1, 1, -1);
						break;
					case 4:
						animator.play(1, 1, -1);
						world.onScored(position);
						break;
					case 5:
						animator.play(5, 1, -1);
						world.onStealthEnergon(position);
						break;
					case 7:
						animator.play(3, 1, -1);
						world.onHeal(position);
						break;
					case 9:
					case 10:
						animator.play(2, 1, -1);
						break;
					case 13:
						animator.play(1, 1, -1);
						break;
					case 31:
						animator.play(0, 1, -1);
						break;
					case 33:
						animator.play(1, 1, -1);
						break;
					default:
						break;
				}
				world.stats.destroyedCount++;
				break;
			default:
				break;
		}
		state = newState;
	}

	/**
	 * Types without a case keep their current animator, which must already have a sprite for the
	 * size calculation at the end.
	 */
	public final void init()
	{
		switch (kind3)
		{
			case 1:
			{
				PaperDoll data = world.createDoll(98);
				animator = new Animation();
				animator.setFrames(GameConstants.pairRanges, data);
				animator.play(2, 2, -1);
				speedLimit = 25;
				health = maxHealth;
				break;
			}
			case 3:
			{
				PaperDoll data = world.createDoll(89);
				animator = new Animation();
				animator.setFrames(GameConstants.stateRanges, data);
				animator.play(0, 1, -1);
				break;
			}
			case 4:
				animator = new Animation();
				animator.copyFrom(world.powerupBadgeAnim);
				animator.play(0, 2, -1);
				break;
			case 5:
				animator = new Animation();
				animator.copyFrom(world.powerupBadgeAnim);
				animator.play(4, 2, -1);
				break;
			case 7:
				animator = new Animation();
				animator.copyFrom(world.powerupBadgeAnim);
				animator.play(2, 2, -1);
				break;
			case 9:
			case 10:
				animator = new Animation();
				animator.copyFrom(world.explosionAnim);
				break;
			case 13:
			{
				PaperDoll data = world.createDoll(92);
				animator = new Animation();
				animator.setFrames(GameConstants.flagRanges, data);
				animator.play(0, 2, -1);
				break;
			}
			case 31:
				animator = new Animation();
				animator.copyFrom(world.explosionAnim);
				break;
			case 50:
			{
				PaperDoll data = world.createDoll(68);
				animator = new Animation();
				animator.setSprite(data);
				animator.play(0, 2, -1);
				break;
			}
			default:
				break;
		}
		width = unscale(animator.sprite.width);
		height = unscale(animator.sprite.height);
	}

	/** The level's loading sets each interactive object up through reset. */
	public final void reset()
	{
		init();
	}

	/**
	 * Draws parts 0, 2 and 1, clipping part 2 to the lagging displayedHealth and part 1 to the
	 * real fill, then resets the clip to the screen; e.g. barWidth 40 at 30 of 60 health gives
	 * filled 20.
	 */
	public final void draw(GraphicsContext renderer, Point2 camera, int barY)
	{
		int barX = scale(position.posX - camera.posX) + (animator.sprite.width >> 1) - 7;
		Frame bar = world.healthBar;
		short barWidth = bar.frameIds2[0];
		short barHeight = bar.frameSets[0];
		int filled = barWidth * health / maxHealth;
		// the displayed value drains towards the real one a step per frame
		if (displayedHealth > filled)
		{
			displayedHealth--;
		}
		// At zero health displayedHealth drops an extra step each call, and the bar stops drawing
		// once it reaches 0.
		if (health == 0)
		{
			displayedHealth--;
			if (displayedHealth > 0)
			{
				bar.draw(renderer, barX, barY, 0);
				renderer.setClip(barX - barWidth / 2, barY, displayedHealth, barHeight);
				bar.draw(renderer, barX, barY, 2);
				renderer.setClip(barX - barWidth / 2, barY, filled, barHeight);
				bar.draw(renderer, barX, barY, 1);
				renderer.setClip(0, 0, world.mapWidth, world.mapHeight);
				return;
			}
		}
		else
		{
			bar.draw(renderer, barX, barY, 0);
			renderer.setClip(barX - barWidth / 2, barY, displayedHealth, barHeight);
			bar.draw(renderer, barX, barY, 2);
			renderer.setClip(barX - barWidth / 2, barY, filled, barHeight);
			bar.draw(renderer, barX, barY, 1);
			renderer.setClip(0, 0, world.mapWidth, world.mapHeight);
		}
	}
}
