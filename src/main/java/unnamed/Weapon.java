/*
 * Base for weapons carried by an entity that fire Enemy2 projectiles. The constructor chooses
 * damage by weapon type, either from the world's attribute tables or from the owner's current path
 * node. Each update pins the weapon to its owner, except types 15 and 16. When startAttack has set
 * state 2, update spawns the projectiles for the type into world.entities, then pushes
 * nextShotTime forward for the types that have a cooldown. isCoolingDown reads that same
 * timestamp.
 */
package unnamed;

public class Weapon extends GameEntity
{
	/**
	 * Set in the constructor; it stays 0 for type 13 and for types not listed there.
	 */
	int damage;

	/**
	 * Weapon.update dereferences it on every call for types other than 15 and 16, and for every
	 * type when firing, so it must be non-null wherever this update runs.
	 */
	GameEntity owner;
	int kind4; //weapon type, picks the spawn behaviour
	/**
	 * Direction for beam types 15 and 16, in 256 steps, as the & 0xFF wrapping in case 16 shows.
	 */
	int angle;

	private int shotsFired; //bullets fired so far, alternates some spawn offsets

	/**
	 * Absolute time before which Weapon.update skips firing; Turret instead counts it down by
	 * frame time.
	 */
	protected long nextShotTime;

	public Weapon(GameEngine world, GameEntity owner, int type, int variant)
	{
		kind = 3;

		this.world = world;
		this.owner = owner;

		kind4 = type;
		state = 0;

		// Without an owner, position stays unset and must be assigned by the caller or a subclass.
		if(this.owner != null)
			position = this.owner.position.copy();

		// variant picks the column within the world's attribute row for types 0, 1, 2, 5 and 17;
		// type 17 reads row 6.
		switch(type)
		{
		case 0:
			damage = world.weaponAttributes[0][variant];
			break;

		case 1:
			damage = world.weaponAttributes[1][variant];
			break;

		case 2:
			damage = world.weaponAttributes[2][variant];
			break;

		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 12:
		case 14:
			//ranged damage comes from the owner's current path node
			damage = ((PathFollower) this.owner).currentNode.rangedDamage;

			// These types need the owner to be a PathFollower, or the cast fails. A node value of
			// 0 becomes 25.
			if(this.damage == 0)
				this.damage = 25;
			break;

		case 5:
			damage = world.weaponAttributes[5][variant];
			break;

		case 10:
			damage = world.enemyAttributes[5][6];
			break;

		case 11:
			damage = world.playerAttributes[1][3];
			break;

		case 13:
			damage = 0; //turrets do no damage themselves
			break;

		case 15:
		case 16:
			// Also needs a PathFollower owner, but has no fallback when the value is 0.
			damage = ((PathFollower) this.owner).currentNode.getPropertyValue("shockwave_ranged_damage");
			break;

		case 17:
			damage = world.weaponAttributes[6][variant];
			break;

		default:
			break;
		}

	}

	public void update(long timeNow)
	{
		//shockwaves move on their own, everything else follows the owner
		if(kind4 != 15 && kind4 != 16)
		{
			position.posX = owner.position.posX;
			position.posY = owner.position.posY;
		}

		switch(state)
		{
		case 2:
			// dirMod is +1 or -1. In boss levels it comes from whether the owner's kind is 0,
			// elsewhere from its facing. Boss-level shots move vertically at -speed*dirMod; the
			// others move horizontally by dirMod.
			int dirMod = 0;

			if(world.isBossLevel())
				dirMod = owner.kind == 0 ? 1 : -1;
			else
				dirMod = owner.facing == 0 ? 1 : -1;

			// State is cleared before the cooldown check, so a startAttack during cooldown is
			// dropped, not kept for later.
			state = 0;

			if(nextShotTime > timeNow)
				break;

			// Types 3 and 13 have no branch and fire nothing. Types 6 to 9, 11, 12 and 14 to 17
			// never set nextShotTime, so they fire on every startAttack.
			switch(kind4)
			{
			case 0:
				// Outside boss levels, types 0, 1 and 2 spawn nothing yet still start their
				// cooldown.
				if(world.isBossLevel())
				{
					// With player kind2 0, the two shots sit 15 pixels either side; otherwise both
					// start 5 to the right. shotsFired rises by 2 per volley.
					if(world.getPlayer().kind2 == 0)
					{
						Enemy2 shot = new Enemy2(world,this,(byte) 12);
						shot.position = new Point2( scale(position.posX) - 15, scale(position.posY));
						shot.velocity = new Point2( 0, -scale(Tuning.bulletSpeed)*dirMod );

						world.entities.addElement(shot);
						shotsFired++;

						shot = new Enemy2(world,this,(byte) 12);
						shot.position = new Point2( scale(position.posX) + 15, scale(position.posY));
						shot.velocity = new Point2( 0, -scale(Tuning.bulletSpeed)*dirMod );

						world.entities.addElement(shot);
						shotsFired++;
					}
					else
					{
						for(int i=0; i < 2; i++)
						{
							Enemy2 shot = new Enemy2(world,this,(byte) 12);
							shot.position = new Point2( scale(position.posX) + 5, scale(position.posY));
							shot.velocity = new Point2( 0, -scale(Tuning.bulletSpeed)*dirMod );

							world.entities.addElement(shot);
							shotsFired++;
						}
					}
				}
				nextShotTime = timeNow + 300;
				break;

			case 1:
				if(world.isBossLevel())
				{
					// For kind2 0, i = 0..5 gives x offsets +3, -3, +6, -6, +9, -9 and y offsets
					// 0, 0, 1, 1, 2, 2, all shifted 32 pixels along the travel direction by dirMod
					// << 5. Otherwise the x offsets are +5, +6, +7, -5, -6, -7, and every orb
					// starts 20 pixels up.
					for(int i=0; i < 6;i++)
					{
						if(world.getPlayer().kind2 == 0)
						{
							int firingX = scale(position.posX) + ( 3*(i/2+1))*(i % 2 == 0 ? 1 : -1);
							int firingY = scale(position.posY) + ( 1*(i/2));

							Enemy2 orbBlocker = new Enemy2(world,this,(byte) 1);
							orbBlocker.position = new Point2( firingX, firingY - (dirMod << 5));
							orbBlocker.velocity = new Point2( 0, -scale(Tuning.orbSpeed)*dirMod );

							world.entities.addElement(orbBlocker);
							shotsFired++;
						}
						else
						{
							int firingX = scale(position.posX) + ( 5 + i % 3 )*(i < 3 ? 1 : -1);
							int firingY = scale(position.posY) - 20;
							Enemy2 orbBlocker = new Enemy2(world,this,(byte) 1);
							orbBlocker.position = new Point2( firingX, firingY);
							orbBlocker.velocity = new Point2( 0, -scale(Tuning.orbSpeed)*dirMod );

							world.entities.addElement(orbBlocker);
							shotsFired++;
						}
					}
				}
				nextShotTime = timeNow + 500;
				break;
			case 2:
				if(world.isBossLevel())
				{
					if(world.getPlayer().kind2 == 0)
					{
						// Shots alternate sides by the parity of shotsFired: even gives +11, odd
						// gives -11. The other kind2 uses 9.
						int firingX = scale(position.posX);
						firingX += ( shotsFired % 2 == 0) ? 11 : -11;

						Enemy2 piercer = new Enemy2(world,this,(byte) 2);
						piercer.position = new Point2( firingX, scale(position.posY));
						piercer.velocity = new Point2( 0, -scale(Tuning.piercingSpeed)*dirMod );
						piercer.frameMax = unscale(3);

						world.entities.addElement(piercer);
						shotsFired++;
					}
					else
					{
						int firingX = scale(position.posX);
						firingX += ( shotsFired % 2 == 0) ? 9 : -9;

						Enemy2 piercer = new Enemy2(world,this,(byte) 2);
						piercer.position = new Point2( firingX, scale(position.posY));
						piercer.velocity = new Point2( 0, -scale(Tuning.piercingSpeed)*dirMod );
						piercer.frameMax = unscale(3);

						world.entities.addElement(piercer);
						shotsFired++;
					}
				}

				nextShotTime = timeNow + 250;
				break;
			case 4: //stomp
				Enemy2 weaButt = new Enemy2(world,this,(byte) 5);
				// Placed 70 ahead and 5 lower. hitOffsetY is raised by half the owner's height
				// plus unscale(5), and startX records the spawn x.
				weaButt.position = new Point2( scale(position.posX) + dirMod*70, scale(position.posY) + 5);
				weaButt.hitOffsetY -= (owner.height >> 1) + unscale(5);
				weaButt.velocity = new Point2( dirMod*25, 0);
				weaButt.startX = weaButt.position.posX;

				world.entities.addElement(weaButt);
				shotsFired++;

				nextShotTime = timeNow + 5000;
				break;
			case 5: //spike trap
				Enemy2 weaSpike = new Enemy2(world,this,(byte) 6);
				weaSpike.position = new Point2( scale(position.posX) + dirMod*70, scale(position.posY));
				weaSpike.position.targetX = 0;
				weaSpike.position.targetY = 0;
				weaSpike.hitOffsetY -= (owner.height >> 1);
				weaSpike.velocity = new Point2( dirMod*25, 0);

				// Facing -1, the hit box moves right by the head image's width, converted with
				// MathUtil.toFixed.
				if(dirMod == -1)
					weaSpike.hitOffsetX += MathUtil.toFixed(world.headImage.image.getWidth());

				weaSpike.startX = weaSpike.position.posX;

				world.entities.addElement(weaSpike);
				shotsFired++;

				nextShotTime = timeNow + 5000;
				break;
			case 6:
				Enemy2 orbBlocker = new Enemy2(world,this,(byte) 1);
				// Starts 32 below the weapon, falling 5 faster than the owner's vertical speed.
				orbBlocker.position = new Point2( scale(position.posX), scale(position.posY) + 32);
				orbBlocker.velocity = new Point2( 0, scale(owner.velocity.posY)+5);

				world.entities.addElement(orbBlocker);
				shotsFired++;
				break;
			case 7: //spawn a sentry
				Enemy2 sentry = new Enemy2(world,this,(byte) 7);
				sentry.position = new Point2( scale(position.posX), scale(position.posY) + 32);
				sentry.velocity = new Point2( 0,0 );

				world.entities.addElement(sentry);
				shotsFired++;

				break;
			case 8: //spawn a pair on both sides of the owner
				Enemy2 absorberA = new Enemy2(world,this,(byte) 8);
				// The pair straddles the owner's hit box, 5 pixels outside its left edge and 5
				// outside its right edge (hitOffsetX plus sizeX), both at the owner's y.
				absorberA.position = new Point2( scale(position.posX) + scale(owner.hitOffsetX) - 5, scale(owner.position.posY) );
				absorberA.velocity = new Point2( 0,0 );

				world.entities.addElement(absorberA);
				shotsFired++;

				Enemy2 absorberB = new Enemy2(world,this,(byte) 8);
				absorberB.position = new Point2( scale(position.posX) + scale(owner.hitOffsetX) + scale(owner.sizeX)+5 , scale(owner.position.posY) );
				absorberB.velocity = new Point2( 0,0 );

				world.entities.addElement(absorberB);
				shotsFired++;

				break;
			case 9:
				Enemy2 spore1 = new Enemy2(world,this,(byte) 9);
				// Two spores, 15 pixels either side and 54 below, falling at 25.
				spore1.position = new Point2( scale(position.posX) + 15, scale(position.posY) + 54 );
				spore1.velocity = new Point2( 0,25 );

				world.entities.addElement(spore1);
				shotsFired++;

				Enemy2 spore2 = new Enemy2(world,this,(byte) 9);
				spore2.position = new Point2( scale(position.posX)- 15, scale(position.posY) + 54 );
				spore2.velocity = new Point2( 0,25 );

				world.entities.addElement(spore2);
				shotsFired++;

				break;

			case 10:
				Enemy2 orb = new Enemy2(world,this,(byte) 0);
				orb.position = new Point2( scale(position.posX) + dirMod*70, scale(position.posY)-30);
				orb.velocity = new Point2( dirMod*15, scale(owner.velocity.posY)+0); //moves along with the owner
				orb.hitOffsetY -= (owner.height >> 1) - unscale(30);

				world.entities.addElement(orb);
				shotsFired++;

				nextShotTime = timeNow + 300;

				break;

			case 11:
				Enemy2 bullet = new Enemy2(world,this,(byte) 2);

				int interval = 20;

				// Odd shotsFired spawns 15 up and even 20 up, so consecutive bullets alternate
				// height; the hit offset uses the same interval.
				if( (shotsFired & 1) != 0)
					interval = 15;

				bullet.position = new Point2( scale(position.posX) + dirMod*15, scale(position.posY)-interval);
				bullet.velocity = new Point2( dirMod*15, scale(owner.velocity.posY)+0); //moves along with the owner
				bullet.hitOffsetY -= (owner.height >> 1) - unscale(interval);

				world.entities.addElement(bullet);
				shotsFired++;
				break;
			case 12:
				Enemy2 delinquent = new Enemy2(world,this,(byte) 0);
				delinquent.position = new Point2( scale(position.posX) + dirMod*45, scale(position.posY)-15 );
				delinquent.velocity = new Point2( dirMod*15, scale(owner.velocity.posY));
				delinquent.hitOffsetY -= (owner.height >> 1) - unscale(15);

				world.entities.addElement(delinquent);
				shotsFired++;
				break;
			case 15:
				Enemy2 beam = new Enemy2(world, this, (byte) 11);
				beam.position = new Point2( scale(position.posX), scale(position.posY) );
				// Takes this weapon's own velocity, not the owner's.
				beam.velocity = new Point2( scale(this.velocity.posX), scale(this.velocity.posY));
				beam.kind5 = 5;
				beam.hitOffsetY += owner.height >> 1; //from the centre

				beam.angle = angle;
				world.entities.addElement(beam);
				this.shotsFired++;

				break;
			case 16: //three beams, the outer two turned by 8 either way
				beam = new Enemy2(world, this, (byte) 11);
				beam.position = new Point2( scale(position.posX), scale(position.posY) );
				beam.velocity = new Point2( scale(this.velocity.posX), scale(this.velocity.posY));
				beam.kind5 = 5;
				beam.hitOffsetY += owner.height >> 1;

				beam.angle = angle;
				world.entities.addElement(beam);
				this.shotsFired++;

				// The side beams use the angle plus and minus 8, wrapped to 0..255. For example,
				// angle 250 gives 2 and 242, and angle 3 gives 11 and 251. Their velocity is
				// unscale(15) split by MathUtil cos and sin.
				int tempAngle = (this.angle + 8) & 0xFF;
				int dx, dy;

				dx = MathUtil.mul(MathUtil.cos(tempAngle), unscale(15));
				dy = MathUtil.mul(MathUtil.sin(tempAngle), unscale(15));

				beam = new Enemy2(world, this, (byte) 11);
				beam.position = new Point2( scale(position.posX), scale(position.posY) );
				beam.velocity = new Point2( scale(dx), scale(dy));
				beam.kind5 = 5;
				beam.hitOffsetY += owner.height >> 1;

				beam.position.targetY = 0;
				beam.angle = this.angle;
				world.entities.addElement(beam);
				shotsFired++;

				tempAngle = (this.angle - 8) & 0xFF;

				dx = MathUtil.mul(MathUtil.cos(tempAngle), unscale(15));
				dy = MathUtil.mul(MathUtil.sin(tempAngle), unscale(15));

				beam = new Enemy2(world, this, (byte) 11);
				beam.position = new Point2( scale(position.posX), scale(position.posY) );
				beam.velocity = new Point2( scale(dx), scale(dy));
				beam.kind5 = 5;
				beam.hitOffsetY += owner.height >> 1;

				beam.angle = this.angle;
				world.entities.addElement(beam);
				shotsFired++;

				break;
			case 17: //fire quick stream of orbs
				Enemy2 liv = new Enemy2(world,this,(byte) 12);

				// Only an owner of kind 0 is cast to Unit and given a spawn point: kind2 0 is 45
				// ahead and 32 up, kind2 1 is 35 ahead and 9 up. Both convert with
				// MathUtil.fromFixed and toFixed.
				if(owner.kind == 0)
				{
					switch(((Unit)owner).kind2)
					{
					case 0:
						liv.position = new Point2( MathUtil.fromFixed(position.posX) + dirMod*45, MathUtil.fromFixed(position.posY) - 32 );
						liv.hitOffsetY -= (owner.height >> 1) - MathUtil.toFixed(32);
						break;
					case 1:
						liv.position = new Point2( MathUtil.fromFixed(position.posX) + dirMod*35, MathUtil.fromFixed(position.posY) - 9 );
						liv.hitOffsetY -= (owner.height >> 1) - MathUtil.toFixed(9);
						break;
					default:
						break;
					}

					liv.position.targetY = 0;
				}

				liv.velocity = new Point2( dirMod*15, MathUtil.fromFixed(owner.velocity.posY) + 0); //moves along with the owner

				world.entities.addElement(liv);
				shotsFired++;

				break;
			case 14:
				Enemy2 delinqWorm = new Enemy2(world,this,(byte) 0);
				delinqWorm.position = new Point2( scale(position.posX) + dirMod*45, scale(position.posY)-30 );
				delinqWorm.velocity = new Point2( dirMod*15, scale(owner.velocity.posY)+0); //moves along with the owner
				delinqWorm.hitOffsetY -= (owner.height >> 1) - unscale(30);

				world.entities.addElement(delinqWorm);
				shotsFired++;
				break;

			default: break;
			}

			break;

		}

	}

	/**
	 * Only sets state 2; the shot happens in the next update, subject to cooldown. Turret
	 * overrides this to spawn its projectile directly.
	 */
	void startAttack()
	{
		state = 2;
	}

	/**
	 * Only a time strictly later than timeNow counts as cooling down, so the weapon is ready again
	 * at exactly nextShotTime.
	 */
	public final boolean isCoolingDown(long timeNow)
	{
		if(nextShotTime > timeNow)
			return true;

		return false;
	}

	public void draw(GraphicsContext g, Point2 camera) {
	}

}
