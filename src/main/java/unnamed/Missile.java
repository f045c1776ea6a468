/*
 * A level launcher that, in modes 6, 7 or 8, takes its stats from engine.enemyAttributes[mode] and
 * fires its Weapon on set animation frames. startTime gates activity: once it has passed and the
 * launcher is not attacking, update enters state 2 and plays the attack sequence for its mode.
 * When that sequence ends, the launcher returns to idle and waits frameCounter before the next
 * attack. State 3 is the death sequence started by onDeath. The engine's load step 4 must have
 * built the animations copied here.
 */
package unnamed;

/**
 * Level projectile launcher that attacks on specific animation frames.
 */
public final class Missile extends PathFollower implements Tuning
{


//****************************************************************************// fields
//****************************************************************************// fields

    private Weapon weapon;
    /**
     * Hit sparkle, played by onCollision when an Attack lands and drawn over the body.
     */
    private Animation ammo = new Animation();

//****************************************************************************// methods
//****************************************************************************// methods


    public Missile(
			  GameEngine engine,
			  LevelObject obj,
			  int fixedX,
			  int fixedY,
			  int mode )
    {
		super( engine, obj );

		kind = 1;

		world = engine;
		this.mode = mode;
		position = new Point2( fixedX,
				  fixedY );

		//get attribute ranges
		frameMin = world.enemyAttributes[mode][1];
		frameMax = world.enemyAttributes[mode][2];

		frameCounter = world.enemyAttributes[mode][7];

		health = maxHealth = world.enemyAttributes[mode][0];

		shape = 0;

		velocity = new Point2( 0, 0 );


		//initialize weapons
		switch ( mode )
		{
			case 6:
				weapon = new Weapon( world, this, 6, 0 );
				break;
			case 7:
				weapon = new Weapon( world, this, 7, 0 );
				break;
			case 8:
				weapon = new Weapon( world, this, 8, 0 );
				break;
		}


		//build unit collider
		hitOffsetX = MathUtil.toFixed( -12 );
		hitOffsetY = MathUtil.toFixed( -35 );
		sizeX = MathUtil.toFixed( 25 );
		sizeY = MathUtil.toFixed( 45 );

		// Copies of the engine's shared animations, so each launcher plays them independently.
		bodySprite.copyFrom( world.cornerAnim );
		trailSprite.copyFrom( world.explosionAnim );
		ammo.copyFrom( world.borderAnim );
		bodySprite.play( 0, 2, -1 );

		//init settings
		turnRate = initialTurnRate;
    }

    public final void draw( GraphicsContext graphics, Point2 offset )
    {
		int x = position.posX - offset.posX;

		// Position minus camera offset, scaled to screen coordinates.
		x = MathUtil.scale( x );
		int y = MathUtil.scale( position.posY - offset.posY );

		//draw active animation frame
		if ( !isDone() )
		{
			bodySprite
			.sprite
			.draw( graphics,
					 0,
					 bodySprite.currentFrame(),
					 x,
					 y,
					 3,
					 0 );

			//add shot sparkle
			if ( ammo.playing )
			ammo
			.sprite
			.draw( graphics,
					 0,
					 ammo.currentFrame(),
					 x,
					 y,
					 3,
					 0 );

			drawBelow( graphics, offset );
		}
		else
		{ // use trail animation on death
			trailSprite
			.sprite
			.draw( graphics, 0,
					 trailSprite.currentFrame(),
					 x,
					 y,
					 3,
					 0 );
		}

		// Weapon shots are drawn whether the launcher is alive or dying.
		weapon.draw( graphics, offset );

    }

    public final void update( long l )
    {

		weapon.update( l );
		//apply path
		advancePath();

		switch ( state )
		{
			case 2:

				bodySprite.update( world.root.frameTime, 0 );

				switch ( mode )
				{
					case 6:
						//check for combo points
						for ( int i = 0; i < GameConstants.comboPoints.length; i++ )
						{
							// The first combo frame that matches fires, and the loop stops there.
							if ( ( GameConstants.comboPoints[i] == bodySprite.currentFrame() )
									  && ( l > startTime ) )
							{
								//make attack
								weapon.startAttack();

								// startTime moves past the current cell's duration, so one frame
								// fires only once.
								startTime = l + bodySprite
												.sprite
												.frames[0]
												.items[bodySprite.currentFrame()]
												.duration;

								break;
							}
						}
						break;
					case 7:
						//attack on frame 19
						if ( ( ( 19 ) == bodySprite.currentFrame() )
								  && ( l > startTime ) )
						{

							//make attack
							weapon.startAttack();

							startTime = l + bodySprite
											.sprite
											.frames[0]
											.items[bodySprite.currentFrame()]
											.duration;
						}

						break;
					case 8:
						// From frame 24 on, mode 8 keeps firing every frameCounter until the
						// sequence ends.
						if ( ( bodySprite.currentFrame() >= 24 ) )
						{
							if ( l > startTime )
							{
								//make attack
								weapon.startAttack();

								startTime = l + frameCounter;
							}
						}

						//adjust turn rate relative to the player
						if ( position.posY > world.getCamera().posY )
						{
							GameEntity target = world.getPlayer();

							//if below the hitbox, increase turn speed
							if ( position.posY > target.position.posY + target
									  .hitOffsetY + target.sizeY )
							{
								// Turn rate rises by a full step but falls by a quarter step; with
								// step 8 that is +8 against −2, clamped to the min and max.
								turnRate = Math.min(
										  turnRate
										  + turnRateStep,
										  maxTurnRate );
							}
							else if ( position.posY < target.position.posY + target
										 .hitOffsetY )
							{
								// reduce
								turnRate = Math.max( turnRate - ( turnRateStep >> 2 ), minTurnRate );
							}
						}

						break;
					default:
						break;

				}

				//go idle once the sequence has finished
				if ( !bodySprite.playing )
				{
					// The idle hold starts from the moment the attack sequence ends.
					setState( 0 );

					//hold for a period 
					startTime = l + frameCounter;
				}

				break;
			case 3:
				trailSprite.update( world.root.frameTime, 0 );

				spawnEffect();

				break;
			default:

				//update animation
				bodySprite.update( world.root.frameTime, 0 );

				break;

		}

		if ( ammo.playing )
			ammo.update( world.root.frameTime, 0 );

		//check for activation timer
		if ( !isDone() && ( l > startTime ) && ( state != 2 ) )
		{
			// Not re-entered while already in state 2, so an attack sequence is not restarted
			// midway.
			setState( 2 );
		}
    }

    public final void onCollision( GameEntity entity )
    {
		//check if colliding entity is 'valid'
		if ( isDone() || entity.isDone() )
			return;

		switch ( entity.kind )
		{
			case 0:
				// Contact with a kind 0 entity whose maxHealth is 20 costs 5 health, never going
				// below 0.
				health = Math.max( 0, health - ( entity.maxHealth / 4 ) );
				break;

			case 2:
				Enemy2 attack = (Enemy2)entity;

				health = Math.max( 0, health - attack.speedLimit );
				ammo.play( 0, 1, -1 );
				break;

			case 4:
				LevelObject lo = (LevelObject)entity;
				switch ( lo.kind3 )
				{
					case 9:
					case 10:
					case 31:
					case 32:
					case 33:
						health = 0;
						break;

					default:
						break;

				}

				break;

			default:
				break;

		}

		super.onCollision( entity );
    }

    public final void onDeath()
    {

		super.onDeath();

		//play death animation
		state = 3;
		// state is set directly rather than through setState, so no body sequence starts; update
		// then runs the trail and spawnEffect.
		trailSprite.play( 3, 1, 1 );

    }

    public final void setState( int i )
    {
		switch ( i )
		{
			case 0:
				// Idle restarts the base loop only if nothing is playing, so a running sequence is
				// not cut off.
				if ( !bodySprite.playing )
					bodySprite.play( 0, 2, -1 );
				break;

			case 2:
				switch ( mode )
				{
					case 6:
						bodySprite.play( 1, 1, -1 );
						break;
					case 7:
						bodySprite.play( 2, 1, -1 );
						break;
					case 8:
						bodySprite.play( 3, 1, -1 );
					default:
						break;
				}
				break;

			default:
				break;

		}

		state = i;
    }
}
