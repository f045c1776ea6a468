/*
 * Loads the ship stage step by step and then runs it: loadLevelContent is called once per load
 * step, chosen by root.getLoadStep(), and each step relies on the earlier ones. Step 4 builds the
 * animations that Missile entities copy, step 6 picks the world, step 7 spawns the player and the
 * level entities from that world, and step 8 places the camera on the player. During play, update
 * eases the player's vertical velocity toward homeY, scrolls the anims by it and reads input. The
 * camera's Y is derived from the player's position and velocity, and render draws map, entities
 * and anims relative to that camera.
 */
package unnamed;

import java.util.Vector;

public final class ShipStage extends GameEngine implements Tuning
{

//****************************************************************************// Methods
//****************************************************************************// Methods

    public ShipStage( MathUtil app, int i )
    {
		super( app, i );
    }

    public final void initialize()
    {
		super.initialize();

		// The list is created after super.initialize(), so it starts empty; createLevelEntity and
		// load step 8 append to it.
		entities = new Vector();
    }

    public final void loadLevelContent()
    {
		super.loadLevelContent();

		// Each step reads the fields set by earlier steps: step 7 reads world from step 6, step 8
		// reads player from step 7, and missiles built in step 7 copy cornerAnim and borderAnim
		// from step 4.
		switch ( root.getLoadStep() )
		{
			case 3:
				explosionImage = ResourceReader.readImage( 0x12 );
				// Languages 1 and 2 build the overlay through makeImage with different arguments;
				// any other value loads the plain image.
				switch ( root.settings.language )
				{
					case 1:
						deathImage = MathUtil.makeImage( 0x12, 4, 4 );
						break;
					case 2:
						deathImage = MathUtil.makeImage( 0x12, 4, 5 );
						break;
					default:
						deathImage = ResourceReader.readImage( 0x12 );

				}

				pelletImage = ResourceReader.readImage( 0x14 );

				signImage = ResourceReader.readImage( 0xb9 );
				break;
			case 4:
				PaperDoll paperDoll = new PaperDoll( 0x78 );
				paperDoll.addPart( "SUV", new Frame( 0x79, 0x7a ) );
				cornerAnim = new Animation();
				cornerAnim.setFrames( GameConstants.cornerRanges, paperDoll );
				PaperDoll paperDoll2 = new PaperDoll( 0x7b );
				paperDoll2.addPart( "mine", new Frame( 0x7c, 0x7d ) );

				flipAnim = new Animation();
				flipAnim.setFrames( GameConstants.flipRanges, paperDoll2 );
				flipAnim.play( 0, 2, -1 );

				PaperDoll paperDoll3 = new PaperDoll( 0x7e );
				paperDoll3.addPart( "SUV_DAMAGE", new Frame( 0x7f, 0x80 ) );

				borderAnim = new Animation();
				borderAnim.setFrames( GameConstants.borderRanges, paperDoll3 );
				break;
			case 6:
				// Levels not listed here create no world and set no sprite set in this step.
				switch ( level )
				{
					case 1:
						createWorld( 0x92 );
						setSpriteSet( 0xe, 0xf );
						break;
					case 5:
						createWorld( 0x8b );
						setSpriteSet( 0x10, 0x11 );
						break;
					case 6:
						createWorld( 0x8c );
						setSpriteSet( 0x10, 0x11 );
						break;
					case 7:
						createWorld( 0x94 );
						setSpriteSet( 0xe, 0xf );
						break;
					case 10:
						createWorld( 0x8e );
						setSpriteSet( 0x10, 0x11 );
						break;
					default:
						break;

				}
				break;
			case 7:
				//create player
				player = new Hero( this );
				player.createSprite();

				// Health and maxHealth both start at getMaxHealth(), so the player begins at
				// full health.
				player.health = player.maxHealth = getMaxHealth();

				//spawn initial objects
				LevelObject obj;
				// Each object is sorted by kind3: enemy kinds become entities, the start marker
				// sets the player's position, and only the first decorated object is copied into
				// decorator. Every object is reset afterwards, whatever its kind.
				for ( int i = 0; i < world.fixedPlacements.size(); i++ )
				{
					obj = (LevelObject)world.fixedPlacements.elementAt( i );
					switch ( obj.kind3 )
					{
						case 11:
						case 17:
						case 22:
						case 27:
						case 28:
							createLevelEntity( obj );
							//keep a list of the spawned objects
							levelObjects.addElement( obj );
							break;
						case 8: //start position
							//player positioned at center, level height
							player.position = new Point2( mapWidth >> 1, toPixels( obj.position.posY ) );
							break;
						case 4: //decorated object
							if ( decorator == null )
							{
								decorator = new DecoratedObject();
								decorator.copyFrom( (DecoratedObject)obj );
								decorator.reset();
							}
							break;
						default:
							break;

					}
					//reset
					obj.reset();
				}

				// Spawn objects get exactly the same handling as world.objects, so a start marker
				// or decorator here also takes effect.
				for ( int i = 0; i < world.floatingPlacements.size(); i++ )
				{
					obj = (LevelObject)world.floatingPlacements.elementAt( i );
					switch ( obj.kind3 )
					{
						case 11:
						case 17:
						case 22:
						case 27:
						case 28:
							createLevelEntity( obj );
							//keep a list of the spawned objects
							levelObjects.addElement( obj );
							break;
						case 8: //start position
							//player positioned at center, level height
							player.position = new Point2( mapWidth >> 1, toPixels( obj.position.posY ) );
							break;
						case 4: //decorated object
							if ( decorator == null )
							{
								decorator = new DecoratedObject();
								decorator.copyFrom( (DecoratedObject)obj );
								decorator.reset();
							}
							break;
						default:
							break;

					}
					//reset
					obj.reset();
				}
				break;
			case 8:
				{
					//place the camera relative to the player's start position
					int startX = levelWidth - mapWidth >> 1;
					int startY = player.position.posY;
					// The Y offset uses homeY, the velocity that update later eases toward, so the
					// first frame matches the settled camera.
					cameraPos = new Point2(
							  startX,
							  MathUtil.fromFixed( startY )
							  - ( mapHeight - 35 )
							  + toPixels( scaleUp( scaleDown( homeY, player.sizeY ), MIN_SPEED ) ) );
					entities.addElement( player );
					// Three track points, all starting at the origin.
					layerOffsets = new Point2[3];
					for ( int i = 0; i < layerOffsets.length; i++ )
					{
						layerOffsets[i] = new Point2( 0, 0 );
					}
					saveCheckpoint( player.position );
					// State 1 gives the player an empty pendingShots list before play begins.
					setState( 1 );
					break;
				}
			case 5:
				paperDoll = new PaperDoll( 0x75 );
				shipFrame = new Frame( 0x76, 0x77 );
				paperDoll.addPart( "ship_topdown", shipFrame );
				shipAnim = new Animation();
				shipAnim.setFrames( GameConstants.boardRanges, paperDoll );
				shipAnim.play( 0, 2, -1 );

				// Uses the same frame ids as shipFrame, but its source is replaced with an image
				// built by makeImage.
				shipFrameAlt = new Frame( 0x76, 0x77 );
				shipFrameAlt.source = MathUtil.makeImage( 0x76, 4, 2 );
				break;
			case 9:
				//move to next stage
				root.onLoadComplete();
				break;
			default:
				break;

		}
    }

	/**
	 * Creates the entity for a level object and adds it to the entity list.
	 * 
	 * @param obj
	 */
	public final PathFollower createLevelEntity( LevelObject obj )
	{
		// Kinds 11, 28 and 27 become missiles in modes 6, 7 and 8; kind 22 becomes a ShipSprite.
		// Any other kind, 17 included, returns null and adds nothing.
		PathFollower e = null;
		switch ( obj.kind3 )
		{

			case 11:

				copyStats( e = new Missile(
						  this,
						  obj,
						  toPixels( obj.position.posX ),
						  toPixels( obj.position.posY ),
						  6 ),
						  obj );

				entities.addElement( e );
				break;
			case 22:
				copyStats( e = new ShipSprite(
						  this,
						  obj,
						  toPixels( obj.position.posX ),
						  toPixels( obj.position.posY ) ),
						  obj );

				entities.addElement( e );
				break;
			case 27:

				copyStats( e = new Missile(
						  this,
						  obj,
						  toPixels( obj.position.posX ),
						  toPixels( obj.position.posY ),
						  8 ),
						  obj );

				entities.addElement( e );
				break;
			case 28:

				copyStats( e = new Missile(
						  this,
						  obj,
						  toPixels( obj.position.posX ),
						  toPixels( obj.position.posY ),
						  7 ),
						  obj );

				entities.addElement( e );
				break;
		}

		return e;

	}

	/**
	 * Replaces the health and speedLimit that the entity's constructor set with the level object's
	 * own values, so level data wins over the mode defaults.
	 */
	private static void copyStats( GameEntity enemy, LevelObject obj )
	{
		switch ( obj.kind3 )
		{
			case 28:
			case 27:
			case 22:
			case 17:
			case 11:
				enemy.health = enemy.maxHealth = obj.health;
				enemy.speedLimit = obj.speedLimit;
				break;
			default:
				break;
		}
	}

	public final void setState( int i )
	{
		// super runs first; state and elapsedTime are assigned last, so they are this method's
		// final values.
		super.setState( i );
		switch ( i )
		{
			case 1:
				player.children = new Vector();
				break;
			case 2:
				// State 2 starts the player's vertical velocity at homeY converted with toPixels;
				// update then eases it toward homeY.
				player.velocity = new Point2( 0, toPixels( homeY ) );
				break;
			case 3:
				root.screenManager.showScreen( "dialog" );
				break;
			case 0:
			default:
				break;
		}

		state = i;
		elapsedTime = 0;
	}

	/**
	 * Camera Y is recomputed even while paused, so the view keeps following the player when play
	 * is not running.
	 */
	public final void update( long l )
	{
		//update viewport
		//vertical position is calculated based on the player velocity
		cameraPos.posY = player.position.posY
				  - toTiles( mapHeight - 35 )
				  + scaleUp( scaleDown( player.velocity.posY, player.sizeY ), MIN_SPEED );


		//if paused
		if ( !root.screenManager.canAct() )
		{
			//update screen
			updateViewport();
			return;
		}

		super.update( l );

		//update player
		switch ( state )
		{
			case 2:
				//if current velocity isn't the home velocity
				if ( player.velocity.posY != homeY )
				{
					if ( player.velocity.posY > homeY )
					{
						//snap when close enough
						if ( Math.abs( player.velocity.posY - homeY ) < moveStep )
						{
							player.velocity.posY = homeY;
						}
						else
						{
							player.velocity.posY -= moveStep;
						}
					}
					else
					if ( player.velocity.posY < homeY )
					{
						if ( Math.abs( player.velocity.posY - homeY ) < moveStep )
						{
							player.velocity.posY = homeY;
						}
						else
						{
							player.velocity.posY += moveStep;
						}
					}
				}

				//update/scroll visual elements
				for ( int j = 0; j < meleeHits.length; j++ )
				{
					long k = root.frameTime;
					meleeHits[j].update( k, 0 );

					meleeHits[j].position.posY += player.velocity.posY;
				}

				player.handleInput();
				if ( MathUtil.isKeyPressed( 131104 ) )
				{
					// attack start
					if ( !player.flipped && player.meter == 40000 )
					{
						player.flipped = true;
						player.setState( 2 );
						player.animation.play( 4, 1, 1 );
					}
				}
				else
				if ( MathUtil.isKeyPressed( 513 ) )
				{
					// onFrame is triggered only while vertical velocity exceeds MIN_SPEED.
					if ( player.velocity.posY > MIN_SPEED )
					{
						player.onFrame();
					}
				}

				break;
			case 0:
			default:
				break;

		}

		//update screen
		updateViewport();
	}

	public final void render( GraphicsContext g )
	{
		// Map, then entities, then super, then anims: each later layer is drawn over the earlier
		// ones.
		drawMap( g );
		renderEntities( g );

		super.render( g );

		//draw animations
		for ( int i = 0; i < meleeHits.length; i++ )
		{
			if ( !meleeHits[i].playing )
			{
				continue;
			}
			//draw each, offset from camera position
			meleeHits[i].draw(
					  g,
					  MathUtil.fromFixed( meleeHits[i].position.posX )
					  - MathUtil.fromFixed( cameraPos.posX ),
					  MathUtil.fromFixed( meleeHits[i].position.posY )
					  - MathUtil.fromFixed( cameraPos.posY ),
					  3 );
		}


	}

	public final void pauseGame()
	{
		super.pauseGame();
	}

	public final void resumeGame()
	{
		super.resumeGame();
	}

	public final void onKey( int i, long j )
	{
		super.onKey( i, j );
	}

	public final boolean isBossLevel()
	{
		return true;
	}

	protected final boolean canSpawn( LevelObject obj )
	{
		// Only objects whose Y is less than bottomBound's Y may spawn.
		if ( obj.position.posY < checkpoint.posY )
		{
			return true;
		}

		return false;
	}

	public final void resetLevel()
	{

		super.resetLevel();

		// Rebuilt after super.resetLevel() from the player's current Y, using the same formula as
		// load step 8.
		cameraPos = new Point2(
				  levelWidth
				  - mapWidth >> 1,
				  MathUtil.fromFixed( player.position.posY )
				  - ( mapHeight - 35 )
				  + toPixels( scaleUp( scaleDown( homeY, player.sizeY ), MIN_SPEED ) ) );
	}
}
