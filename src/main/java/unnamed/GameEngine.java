/*
 * Runs one game level: loading the data tables and sprites in steps, moving through the level's
 * screens by numbered state, updating and colliding entities and level objects each frame,
 * scrolling and drawing the tile map, drawing entities in depth order, and rebuilding the level
 * from the last checkpoint. createEngine picks the subclass for a level number and calls
 * initialize. loadLevelContent then runs once per load step, and setState drives the flow intro,
 * play, pause, tutorial, outro, level end and game over. update, render and the draw methods share
 * the entities vector, the world placement map and cameraPos, which is in fixed-point units and is
 * converted to pixels with toPixels. Subclasses supply hooks such as createLevelEntity,
 * isBossLevel, drawExtras, canSpawn, focusCamera and setPhase.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

 /**
  * Base engine with default hooks. Through Tuning it has MAX_SPEED and MIN_SPEED, which bound the
  * velocity pushes in the boss collision code.
  */
 public class GameEngine implements Tuning
 {  
	 /**
	  * Free heap bytes recorded in load step 0. setState(2) subtracts the free memory at that
	  * moment from it and prints the difference.
	  */
	 long startMemory;				
	 /**
	  * mapWidth is the screen width and mapHeight is fixed at 320. tilesAcross and tilesDown hold
	  * these two values converted by toTiles.
	  */
	 public int mapWidth;
	 public int mapHeight;
	 public int tilesAcross;
	 public int tilesDown;
	 /**
	  * Fifteen rows of ten values each, one row per record read from resource 1.
	  */
	 public int[][] enemyAttributes;
	 /**
	  * Seven rows of four unsigned shorts, read from resource 2.
	  */
	 public int[][] weaponAttributes;
	 /**
	  * Two rows of five health bonuses. Row 0 applies outside boss levels and row 1 on boss
	  * levels, indexed by upgrade count minus one.
	  */
	 private int[][] armorAttributes;
	 /**
	  * Two rows of seven values, indexed by player.kind2. Column 0 is the base health.
	  */
	 public int[][] playerAttributes;
	 MathUtil root;


     /**
      * The live GameEntity list that update moves and collides and that renderEntities sorts and
      * draws. resetLevel empties it and adds the player back first, so it is not empty after a
      * reset.
      */
     public Vector entities;
     public GameState stats = new GameState();
     public GameState savedStats;
     /**
      * The numeric screen state. 1 is the level intro, 2 is play, 6 is pause, 7 is the score
      * outro, 8 waits before game over, 9 is level end, 10 is game over and 11 is a tutorial.
      * setState runs the leave and enter actions for it.
      */
     public int state;
     int phase;
     int flags;
     public int level;
     PlacementMap world;
     LevelData levelData;
     ImageBuffer explosionImage;
     ImageBuffer deathImage;
     ImageBuffer bombImage;

     ImageBuffer pelletImage;

     ImageBuffer signImage;
     Frame shipFrame;
     Frame shipFrameAlt;
     Animation cornerAnim;
     Animation flipAnim;
     Animation borderAnim;
     Animation shipAnim;
     ImageBuffer bodyImage;
     ImageBuffer tailImage;
     ImageBuffer headImage;
     ImageBuffer ropeImage;
     Frame hudEffect;
     Animation powerupBadgeAnim;  
     Animation explosionAnim;
     Animation spareAnimA;
     Animation spareAnimB;
     Animation digitAnim;
     /**
      * Target marker. While hasHudTarget is set it is drawn over an on-screen floating object with
      * kind3 1.
      */
     public Animation hitEffect = new Animation();
     public Animation powerupAnim = new Animation();
     /**
      * Cleared at the start of the floating-object pass in each play frame, and set again only
      * while a qualifying target is on screen.
      */
     public boolean hasHudTarget;
     public boolean showPowerup;
     public Frame healthBar;
     /**
      * Pool of five spark animations sharing one sprite. addEffect reuses them in round-robin
      * order.
      */
     public Animation[] meleeHits;
     /**
      * Next slot of meleeHits to use, always 0 to 4.
      */
     private int hitIndex;
     /**
      * Chosen from a per-level table when the intro ends. endDialog reads it to choose the state
      * after the dialog.
      */
     public int nextLevelId;
     public IngameScreen ingameScreen;
     public boolean cinematic;
     public boolean paused;
     boolean cameraShaking;
     public Point2 shakeOffset;
     DecoratedObject decorator;
     DecoratedObject decor5;
     DecoratedObject decor7;
     public PathFollower pinnedHusk;
     public Point2 savedOffset;
     public Point2 savedHome;
     public PathFollower attackTarget;
     public Vector pursuers;
     public int pickupBoundsX;
     public int pickupBoundsY;
     public int pickupBoundsWidth;
     public int pickupBoundsHeight;
     /**
      * Milliseconds summed from root.frameTime by update. States 1, 7 and 8 compare it against
      * their thresholds.
      */
     protected int elapsedTime;
     /**
      * Camera position in fixed-point units. updateViewport and the drawing code convert it with
      * toPixels or MathUtil.toScreen.
      */
     protected Point2 cameraPos;
     protected Unit player;
     private Frame tileSequence;
     private int tileSetIndex;
     /**
      * levelWidth is the map width in pixels. maxScrollX and scrollLimit are the largest camera x
      * and y in fixed-point units, never negative.
      */
     protected int levelWidth;
     protected int maxScrollX;
     protected int scrollLimit;
     /**
      * Tile-sheet and viewport values set by setTileSet and updateViewport. firstCol and firstRow
      * hold camera pixels, not tile indices.
      */
     private int sheetCols;
     private int sheetRows;
     private int tileSize;
     private int tileOffsetX;
     private int tileOffsetY;
     private int firstCol;
     private int firstRow;
     private int endCol;
     private int endRow;
     private int visibleCols;
     private int visibleRows;
	 /**
	  * The pixel camera position recorded at the last updateViewport call.
	  */
	 private int lastCamX;
	 private int lastCamY;
     /**
      * One camera position per parallax layer, chosen by a placement's parallaxLayer when that is
      * 0 or more. resetLevel aligns them all with cameraPos.
      */
     protected Point2[] layerOffsets;
     /**
      * The position where the player respawns. saveCheckpoint sets it and resetLevel uses it.
      */
     protected Point2 checkpoint;
     /**
      * Spawn definitions that resetLevel turns into entities through createLevelEntity.
      */
     protected Vector levelObjects = new Vector();
     private Point2 cameraBase;
     private Random random;

     protected boolean chasing;
   
     protected int scrollSpeed;
     /**
      * Id of the next tutorial that showNextTutorial will show. resetLevel sets it back to 0.
      */
     private int tutorialCount = 0;
     private int tutorialId = 0;
     /**
      * Keeps the full-meter tutorial on levels 0 and 1 to a single showing. resetLevel leaves it
      * set.
      */
     private boolean bonusTriggered = false;
     /**
      * Frame countdown to a delayed pause. update lowers it once per frame and pauses when it
      * reaches 0. render clears input while it is non-zero.
      */
     public byte pendingPause = 0;
     /**
      * Recomputed at the top of every update: true while a dialog screen, the pause screen or a
      * tutorial is showing.
      */
     public static boolean dialogShown = false;
     /** Debug switch: the player neither damages level objects nor is pushed back; off in normal play. */
     public boolean cheatMode;

     /**
      * Approximate distance between two points, in the units of approxDistance.
      */
     public static int distanceBetween(Point2 firstPos, Point2 secondPos)
     {
         return approxDistance(firstPos.posX, firstPos.posY, secondPos.posX, secondPos.posY);
     }

     // Integer approximation of the euclidean distance, scaled by 1/256.
     public static int approxDistance(int x1, int y1, int x2, int y2)
     {
         int abs_a = Math.abs(x1 - x2);
         int abs_b = Math.abs(y1 - y2);
         int dist1 = abs_a < abs_b? abs_a : abs_b;
         int dist2 = abs_a < abs_b? abs_b : abs_a;
         // The shifts multiply the larger axis gap by 246 and the smaller by 102, then divide by
         // 256. For gaps 3 and 4: (4*246 + 3*102) >> 8 = 1290 >> 8 = 5, the exact hypotenuse.
         return (dist2 << 8) + (dist2 << 3) - (dist2 << 4) - (dist2 << 1) + (dist1 << 7) - (dist1 << 5) + (dist1 << 3) - (dist1 << 1) >> 8;
     }

     /**
      * Tests the entity at its next position (position plus velocity) against the object at its
      * current position. Shape 0 is a box of sizeX by sizeY; shape 1 is a circle of radius sizeX.
      * Box against circle compares the box with the circle's bounding square, and circle against
      * circle compares approxDistance with the summed radii. Any other shape pair counts as no
      * hit.
      */
     private static boolean collidesWith(LevelObject levelObjectB, GameEntity gameEntity)
     {
         Point2 o2v = gameEntity.velocity;
         int a2w = gameEntity.sizeX;
         int a2h = gameEntity.sizeY;
         int a2x = gameEntity.position.posX + o2v.posX + gameEntity.hitOffsetX;
         int a2y = gameEntity.position.posY + o2v.posY + gameEntity.hitOffsetY;
         int b1x = ((GameEntity) (levelObjectB)).position.posX + levelObjectB.hitOffsetX;
         int b1y = ((GameEntity) (levelObjectB)).position.posY + levelObjectB.hitOffsetY;
         int b1w = levelObjectB.sizeX;
         int b1h = levelObjectB.sizeY;
         switch(gameEntity.shape)
         {
             case 0:
                 switch(levelObjectB.shape)
                 {
                     case 0:
                         if(a2x < b1x + b1w && a2x + a2w > b1x && a2y < b1y + b1h && a2y + a2h > b1y)
                             return true;
                         break;

                     case 1:
                         if(b1x + b1w > a2x && b1x - b1w < a2x + a2w && b1y + b1w > a2y && b1y - b1w < a2y + a2h)
                             return true;
                         break;
                 }
                 break;

             case 1:
                 switch(levelObjectB.shape)
                 {
                     case 0:
                         if(a2x + gameEntity.sizeX > b1x && a2x - gameEntity.sizeX < b1x + b1w && a2y + gameEntity.sizeX > b1y && a2y - gameEntity.sizeX < b1y + b1h)
                             return true;
                         break;

                     case 1:
                         int i3 = gameEntity.sizeX + b1w;
                         if(approxDistance(a2x, a2y, b1x, b1y) < i3)
                             return true;
                         break;
                 }
                 break;
         }
         return false;
     }

     /**
      * Tests one entity against every flagged placement. Done entities and entities far off screen
      * are skipped. On a hit the object's onContact runs first. A non-persistent object then
      * zeroes the entity's velocity before the entity's onContact and ends the scan, so the entity
      * reacts to at most one such object per call. Persistent objects let the scan go on.
      */
     public static void checkCollisions(PlacementMap placementMap, GameEntity gameEntity, Point2 screenPos)
     {
         if(gameEntity.isDone() || !gameEntity.isNearScreen(screenPos))
             return;
         {
             LevelObject levelObject = null;
             // Set only by a non-persistent hit, so that the loop returns after the entity's own
             // onContact has run.
             boolean breakAfter = false;
             Point2 velocity = gameEntity.velocity;
             for(int i1 = 0; i1 < placementMap.flaggedPlacements.size(); i1++)
             {
                 levelObject = (LevelObject) (GameEntity) placementMap.flaggedPlacements.elementAt(i1);
                 if(!((GameEntity) (levelObject)).isDone() && levelObject.isNearScreen(screenPos) && collidesWith(levelObject, gameEntity))
                 {
                     breakAfter = false;
                     levelObject.onContact(gameEntity);
                     if(!levelObject.persistent)
                     {
                         velocity.posY = velocity.posX = 0;
                         breakAfter = true;
                     }
                     gameEntity.onContact(levelObject);
                     if(breakAfter)
                         return;
                 }
             }

             return;
         }
     }

     // Direction from one point to another as an angle from 0 to 255.
     public static int directionTo(Point2 from, Point2 to)
     {
         int a_x = from.posX;
         int a_y = from.posY;
         int b_x = to.posX;
         int b_y = to.posY;
         int abs_a = Math.abs(a_x - b_x);
         int abs_b = Math.abs(a_y - b_y);
         if(abs_a == 0)
         {
             if(b_y > a_y)
                 return 64;
             return b_y >= a_y ? 0 : 192;
         }
         // arcTangent gives the angle within the first quadrant. The branches below mirror it by
         // the signs of the offsets, and the case right-and-below keeps it unchanged.
         byte angle = MathUtil.arcTangent(MathUtil.ratio(abs_b, abs_a));
         if(b_x >= a_x && b_y <= a_y)
             angle = (byte)(256 - angle);
         else
         if(b_x < a_x && b_y <= a_y)
             angle += 128;
         else
         if(b_x < a_x && b_y > a_y)
             angle = (byte)(128 - angle);
         // Adding 128 can wrap the signed byte. Masking with 0xff brings the result back into 0 to
         // 255; a byte of -56, for example, becomes 200.
         return angle & 0xff;
     }
		/**
		 * Stores the shared root and the level number. initialize must still run before the engine
		 * is used, which createEngine does.
		 */
		public GameEngine(MathUtil MathUtilRoot, int level)
		{
			this.root = MathUtilRoot;
			this.level = level;
			tutorialCount = 0;
			setState(0);
		}
	

		/**
		 * Sets the view size, the RNG and the shake points, and copies the current stats into
		 * savedStats. saveCheckpoint and resetLevel both need that snapshot.
		 */
		public void initialize()
		 {
		
		     mapWidth = root.screenWidth;
		     mapHeight = 320;
		     tilesAcross = toTiles(mapWidth);
		     tilesDown = toTiles(mapHeight);
		     checkpoint = new Point2(0, 0);
		     savedStats = new GameState();
		     savedStats.copyFrom(stats);
		     shakeOffset = new Point2(0, 0);
		     cameraBase = new Point2(0, 0);
		     random = new Random();
		 }
		 /**
		  * Performs one load step per call, the step number coming from root.getLoadStep(). Step 0
		  * clears the screen stack and image cache and records free memory. Step 1 reads the
		  * enemy, weapon, armor and player tables. Step 2 builds the badge, explosion, spark and
		  * health-bar graphics. Any other step number does nothing here.
		  */
		 public void loadLevelContent()
			 {
			         switch (root.getLoadStep()){
			             case 0  :
								 	root.screenManager.screenStack.removeAllElements();
								 	root.screenManager.imageCache.clear();
								 	System.gc();
				                    startMemory = Runtime.getRuntime().freeMemory();
				                    System.out.println("Begin Load. Free memory: "+startMemory);
								 	break;
			             case 1  :
			            	 		loadEnemyAttributes();
			            	 		loadWeaponsAndArmor();  
				                 loadPlayerAttributes();
			                     break;
			             case 2  :
			            	 		PaperDoll powerupDoll = new PaperDoll(103);
			            	        powerupDoll.addPart("powerup", new Frame(104, 105));
			            	        powerupBadgeAnim = new Animation();
			            	        // powerupBadgeAnim's sprite size is used again in resetLevel
			            	        // to centre the pickups it converts.
			            	        powerupBadgeAnim.setFrames(GameConstants.pickupRanges,powerupDoll);
			            	        bombImage = ResourceReader.readImage(19);
		        	                 bodyImage = ResourceReader.readImage(21);
		        	                 tailImage = ResourceReader.readImage(22);
		        	                 hudEffect = new Frame(23, 24);
		        	                 PaperDoll eDoll = new PaperDoll(112);
		        	                 Frame effectA = new Frame(113, 114);
		    		                 Frame effectB = new Frame(115, 116);
		    		                 eDoll.addPart("EXPLOSIONS", effectA);
		    		                 eDoll.addPart("BLASTMARK", effectB);
		    		                 explosionAnim = new Animation();
		    		                 explosionAnim.setFrames(GameConstants.gridRanges, eDoll);
		    		                 Frame meleeHitFrame = new Frame(96, 97);
		    		                 PaperDoll doll6 = new PaperDoll(95);
		    		                 doll6.addPart("melee_hit", meleeHitFrame);
		    		                 // Each slot gets its own Point2 so that addEffect can write
		    		                 // coordinates into it without allocating.
		    		                 meleeHits = new Animation[5];
		    		                 for(int m = 0; m < 5; m++)
		    		                 {
		    		                     meleeHits[m] = new Animation();
		    		                     meleeHits[m].position = new Point2(0, 0);
		    		                     meleeHits[m].setSprite(doll6);
		    		                 }

		    		                 healthBar = new Frame(252, 253);
			                     break;             

			         }
			 }
		 
		 /**
		  * Returns at once if the state does not change. Otherwise it runs the leave actions for
		  * the old state and then the enter actions for the new one.
		  */
		 public void setState(int newState)
			 {
			    if(this.state == newState) return;
			    // leave the old state
			    switch (state){
			        case 1:
			        	paused = false;
			        	break;
			        // Leaving pause clears the screens and drops ingameScreen, so that enterGame
			        // has to show a fresh "ingame" screen.
			        case 6:
			        	root.screenManager.clearScreens();
			        	paused = true;
			        	ingameScreen = null;
			        	System.gc();
			        	break;
			        // Leaving the outro also runs the tutorial leave code below. Leaving state 7
			        // or state 11 therefore calls ingameScreen.hideTutorial and needs ingameScreen
			        // to be set.
			        case 7:
			        	showPowerup = false;
				        hasHudTarget = false;
				        // falls through
			        case 11:
			        	ingameScreen.hideTutorial();
			        	paused = true;
			        	break;
			    }
			    state = newState;
			    // enter the new state
			    switch (state){
			        case 1:                	
			        	 root.screenManager.showScreen("level_intro");
			        	 break;
			        case 2:
			        	// On level 14, entering play shows no screen.
			        	if(level == 14){break;}
			        	enterGame();
			        	
			        	long endMemory = Runtime.getRuntime().freeMemory();
			        	long totalMemory = startMemory - endMemory;
			        	System.out.println(totalMemory+" bytes between end of load and hud display.");

			        	break;
			        case 6:
			        	System.gc();
			        	root.screenManager.clearScreens();
				        root.screenManager.showScreen("pause");
				        break;
			        case 7:
			        	
			            showPowerup = false;
			            // Example: score 1000, 20 destroyed, 15 kills, health 50 of 100 and 90 s
			            // left give 1000 + 20 + 150 + 250 + 90 = 1510, plus the level's bonus. The
			            // health share uses integer division, so maxHealth must not be 0.
			            int totalScore = stats.score + stats.destroyedCount + 10 * stats.enemiesKilled + 500 * player.health / (player.maxHealth) + getSecondsLeft() + GameConstants.bonusScores[level];
			            HighScores sTemp = root.highScores;
			            int levelNumber = level; 
			            HighScores sTemp2 = sTemp; 
			            // Unlocks the next level at least, and caps the value at 13. Finishing
			            // level 13 gives max(..., 14), then 13.
			            sTemp.unlockedLevel = Math.max(sTemp.unlockedLevel, levelNumber + 1); 
			            sTemp2.unlockedLevel = Math.min(sTemp2.unlockedLevel, 13); 
			            root.highScores.addScore(level, totalScore);
			            // Energon grows by the level total but is held at 999 or below.
			            root.highScores.energon += totalScore;                                  
			            root.highScores.energon = Math.min(root.highScores.energon, 999);
			        	HighScores s2 = root.highScores;
	                    s2.save();
			            root.screenManager.showScreen("level_outro"); 
			        	break;
			        case 9:                	
			        	 root.screenManager.showScreen("levelend");
			        	 break;
			        case 10:
			            root.screenManager.clearScreens();
			            root.screenManager.showScreen("gameover");
			            showPowerup = false;
			        	break;
			        case 11:
			        	ingameScreen.showTutorial(tutorialId);
			        	break;
			    }
			}

		 public void update(long elapsedTime)
		 {
			 if(root.screenManager.currentScreen.label.equals("dialog")||root.screenManager.currentScreen.label.equals("pause")||IngameScreen.tutorialActive) {dialogShown = true;}
		 	else {dialogShown = false;}
		   // Adds root.frameTime, not the elapsedTime parameter, which hides the field of the same
		   // name.
		   this.elapsedTime += root.frameTime;
		   int i2;
		   switch(state)
		   {
		       case 1:
		       			if(this.elapsedTime > 3000)
		       			{
		       				// dialog shown when the intro ends, per level
		       				this.nextLevelId = (new int[]{0, 2, 3, 6, 7, 9, 10, 12, 13, 14, 17, 18, 19, 23})[this.level];
		       				this.setState(3);
		       			}
		       			break;

		       case 2:
		       			// Without an ingameScreen the frame returns at once, and the pendingPause
		       			// countdown is skipped as well.
		       			if(this.ingameScreen != null)
		       			{
		       				this.ingameScreen.setWarningSign(0);
		       				// Removes entities in state 4. While the camera moves, enemies with
		       				// behavior 6 are forced into that state first. The index steps back
		       				// after each removal so that the next element is not skipped.
		       				for(i2 = 0; i2 < this.entities.size(); i2++)
		       				{
		       					GameEntity temp = (GameEntity) this.entities.elementAt(i2);
		       					if(cameraPos.moving && temp.kind == 2 && ((Enemy2) temp).behavior == 6)
		       						temp.setState(4);
		       					if(temp.state == 4)
		       						this.entities.removeElementAt(i2--);
		       				}

		       				// Every entity is updated before any collision test, so all tests see
		       				// this frame's velocities.
		       				for(int y1 = 0; y1 < this.entities.size(); y1++)
		       				{
		       					GameEntity gedrop;
		       					(gedrop = (GameEntity) this.entities.elementAt(y1)).update(elapsedTime);
		       				}

		       				for(int y1 = 0; y1 < this.entities.size(); y1++)
		       				{
		       					GameEntity gedrop = (GameEntity) this.entities.elementAt(y1);
		       					// Enemies (kind 2) are tested against level objects only on boss
		       					// levels.
		       					if(isBossLevel() || gedrop.kind != 2)
		       					{
		       						checkCollisions(this.world, gedrop, this.cameraPos);
		       					}
		       				}

		       				this.hasHudTarget = false;
		       				for(int y1 = 0; y1 < this.world.markedPlacements.size(); y1++)
		       				{
		       					GameEntity gedrop = (GameEntity) this.world.markedPlacements.elementAt(y1);
		       					gedrop.update(elapsedTime);
		       					DecoratedObject fLevelObject3;
		       					// Marked objects with kind3 1 check the enemies on top of them.
		       					// Only enemies whose spawner has kind4 5 or 11 cause onCollision,
		       					// and kind4 11 also stops the enemy before the call.
		       					if((fLevelObject3 = (DecoratedObject) gedrop).kind3 == 1)
		       					{
		       						for(int y3 = 0; y3 < this.entities.size(); y3++)
		       						{
		       							GameEntity fLevelObject2;
		       							if((fLevelObject2 = (GameEntity) this.entities.elementAt(y3)).kind == 2 && collidesWith(fLevelObject3, fLevelObject2))
		       							{
		       								Enemy2 a5e = (Enemy2) fLevelObject2;
		       								if(a5e.spawner.kind4 == 5 || a5e.spawner.kind4 == 11)
		       								{
		       									if(a5e.spawner.kind4 == 11)
		       									{
		       										Point2 a5v = fLevelObject2.velocity;
		       										fLevelObject2.velocity.posY = 0;
		       										a5v.posX = 0;
		       									}
		       									fLevelObject3.onCollision((GameEntity) (a5e));
		       								}
		       							}
		       						}

		       					}
		       				}

		       				// The scan runs backwards, and the marker starts at the first
		       				// qualifying object found while it is idle.
		       				for(int y1 = this.world.floatingPlacements.size() - 1; y1 >= 0; y1--)
		       				{
		       					LevelObject fLevelObject;
		       					if((fLevelObject = (LevelObject) (GameEntity) this.world.floatingPlacements.elementAt(y1)).kind3 == 1 && fLevelObject.state == 0 && fLevelObject.isOnScreen(this.cameraPos))
		       					{
		       						this.hasHudTarget = true;
		       						if(!this.hitEffect.playing)
		       						{
		       							Point2 gfl = ((GameEntity) fLevelObject).position;
		       							this.hitEffect.position = new Point2(0, 0);
		       							this.hitEffect.position.set(gfl);
		       							this.hitEffect.play(0, 1, 1);
		       						}
		       					}
		       				}

		       				// Each unordered pair is tested once. Enemies never collide with
		       				// enemies or with entities of their kind5, kind 3 never collides, and
		       				// solid entities collide only with kind 4. Casts to Enemy2 run only
		       				// after a kind 2 check has passed. collidesWith comes last because it
		       				// is the most costly test.
		       				for(int y1 = 0; y1 < this.entities.size(); y1++)
		       				{
		       					GameEntity entityA = (GameEntity) this.entities.elementAt(y1);
		       					for(int y2 = y1 + 1; y2 < this.entities.size(); y2++)
		       					{
		       						GameEntity entityB = (GameEntity) this.entities.elementAt(y2);
		       						boolean flag = isBossLevel();
		       						if(entityA.isNearScreen(this.cameraPos) && entityB.isNearScreen(this.cameraPos)
		       								&& (entityA.kind != 2 || entityB.kind != 2 && entityB.kind != ((Enemy2) (entityA)).kind5)
		       								&& (entityB.kind != 2 || entityA.kind != 2 && entityA.kind != ((Enemy2) (entityB)).kind5)
		       								&& entityA.kind != 3 && entityB.kind != 3
		       								&& !entityA.isDone() && !entityB.isDone()
		       								&& (!entityA.solid && !entityB.solid || entityA.kind == 4 || entityB.kind == 4)
		       								&& entityA.collidesWith(entityB))
		       						{
		       							// Positions are corrected only when neither entity is an
		       							// enemy. Pairs with an enemy still reach the onContact
		       							// calls below.
		       							if(entityA.kind != 2 && entityB.kind != 2)
		       							{
		       								int i10 = entityA.sizeX;
		       								int i11 = entityB.sizeX;
		       								if(!flag)
		       								{
		       									// overlapping horizontally stops vertical movement, otherwise horizontal
		       									if(entityA.position.posX + entityA.hitOffsetX < entityB.position.posX + i11 + entityB.hitOffsetX && entityA.position.posX + i10 + entityA.hitOffsetX > entityB.position.posX + entityB.hitOffsetX)
		       									{
		       										Point2 a4y = entityA.velocity;
		       										entityB.velocity.posY = 0;
		       										a4y.posY = 0;
		       									} else
		       									{
		       										Point2 a4y = entityA.velocity;
		       										entityB.velocity.posX = 0;
		       										a4y.posX = 0;
		       									}
		       								} else
		       								{
		       									// On boss levels only a kind 0 and kind 1 pair is
		       									// handled. Any other pair skips the rest of the loop
		       									// body, including the onContact calls.
		       									if((entityA.kind != 0 || entityB.kind != 1) && (entityB.kind != 0 || entityA.kind != 1))
		       										continue;
		       									GameEntity a3p = entityA.kind == 0 ? entityA : entityB;
		       									GameEntity a1p = entityA.kind == 1 ? entityA : entityB;
		       									// The intersection of the two hit boxes. It sets
		       									// whether the contact is treated as vertical or
		       									// horizontal and gives the centre of the spark.
		       									int overlapLeft = Math.max(a3p.position.posX + a3p.hitOffsetX, a1p.position.posX + a1p.hitOffsetX);
		       									int overlapTop = Math.max(a3p.position.posY + a3p.hitOffsetY, a1p.position.posY + a1p.hitOffsetY);
		       									int overlapRight = Math.min(a3p.position.posX + a3p.hitOffsetX + a3p.sizeX, a1p.position.posX + a1p.hitOffsetX + a1p.sizeX);
		       									int overlapBottom = Math.min(a3p.position.posY + a3p.hitOffsetY + a3p.sizeY, a1p.position.posY + a1p.hitOffsetY + a1p.sizeY);
		       									int overlapWidth = Math.abs(overlapRight - overlapLeft);
		       									int overlapHeight = Math.abs(overlapBottom - overlapTop);
		       									int pushX = 0;
		       									int pushY = 0;
		       									// Splits the mover's speed by the share of each axis
		       									// in its remaining path, using 8 fractional bits.
		       									// With distX 30, distY 10 and speed 100: (30<<8)/40
		       									// = 192, and 192*100 >> 8 = 75; pushY = 64*100 >> 8
		       									// = 25. This needs distX + distY above 0 while the
		       									// mover is moving.
		       									if(a1p.position.moving)
		       									{
		       										// split the mover's speed into its x and y parts
		       										int targetX = a1p.position.targetX;
		       										int posX = a1p.position.posX;
		       										int targetY = a1p.position.targetY;
		       										int posY = a1p.position.posY;
		       										int speed = a1p.position.speedFactor;
		       										int distX = Math.abs(targetX - posX);
		       										int distY = Math.abs(targetY - posY);
		       										pushX = (distX << 8) / (distX + distY) * speed >> 8;
		       										pushY = (distY << 8) / (distX + distY) * speed >> 8;
		       									}
		       									// An overlap wider than it is tall is a vertical
		       									// contact. If the kind 0 entity is below, the mover
		       									// is shifted by its vertical velocity and that
		       									// velocity rises by pushY, capped at MAX_SPEED.
		       									// Otherwise it falls by pushY, floored at MIN_SPEED,
		       									// and only the mover gets onCollision.
		       									if(overlapWidth > overlapHeight)
		       									{
		       										if(a3p.position.posY + a3p.hitOffsetY > a1p.position.posY + a1p.hitOffsetY)
		       										{
		       											a1p.position.posY += a3p.velocity.posY;
		       											a3p.velocity.posY = Math.min(Tuning.MAX_SPEED, a3p.velocity.posY + pushY);
		       											a1p.onCollision(a3p);
		       											a3p.onCollision(a1p);
		       										} else
		       										{
		       											a1p.position.posY -= a3p.velocity.posY;
		       											a3p.velocity.posY = Math.max(Tuning.MIN_SPEED, a3p.velocity.posY - pushY);
		       											a1p.onCollision(a3p);
		       										}
		       									} else
		       									{
		       										// A horizontal contact. The kind 1 entity is treated
		       										// as a PathFollower: its next node is shifted by the
		       										// difference, the follower is retargeted to that
		       										// node's pixel position, and the node after that
		       										// moves half as far.
		       										int i29 = a3p.velocity.posX - pushX;
		       										PathFollower a1 = (PathFollower) a1p;
		       										if(a1.nextNode != null && a1.nextNode.linkedObject != null)
		       										{
		       											((GameEntity) (a1.nextNode)).position.posX += i29;
		       											((GameEntity) (a1)).position.setPixelTarget(toPixels(((GameEntity) (a1.nextNode)).position.posX), toPixels(((GameEntity) (a1.nextNode)).position.posY), a1.turnRate);
		       											if(a1.nextNode.linkedObject.linkedObject != null)
		       											{
		       												((GameEntity) (a1.nextNode.linkedObject)).position.posX += i29 >> 1;
		       											}
		       										}
		       										a1p.onCollision(a3p);
		       										a3p.onCollision(a1p);
		       										// The kind 0 entity loses its x velocity and is
		       										// moved by pushX alone.
		       										a3p.velocity.posX = 0;
		       										a3p.position.posX += pushX;
		       										a1p.position.posX += i29;
		       									}
		       									// A spark plays at the centre of the overlap
		       									// rectangle.
		       									this.addEffect(overlapLeft + (overlapRight - overlapLeft >> 1), overlapTop + (overlapBottom - overlapTop >> 1));
		       								}
		       							}
		       							entityA.onContact(entityB);
		       							entityB.onContact(entityA);
		       						}
		       					}

		       				}

		       				// Moves run only after every collision response, so the velocities
		       				// changed above take effect in this same frame.
		       				for(int y3 = 0; y3 < this.entities.size(); y3++)
		       				{
		       					((GameEntity) this.entities.elementAt(y3)).move();
		       				}

		       				if(this.state == 2) // the clock stops in the frame that ends the mission, as the score recorded then counts it
		       				this.stats.timeLeft = (int) (this.stats.timeLeft - this.root.frameTime);
		       				// The marker stops when no target is on screen. After its opening
		       				// sequence ends it restarts with play(1, 2, -1).
		       				if(!this.hasHudTarget)
		       					this.hitEffect.playing = false;
		       				if(this.hitEffect.playing)
		       				{
		       					this.hitEffect.update(this.root.frameTime, 0);
		       					if(!this.hitEffect.playing)
		       					{
		       						this.hitEffect.play(1, 2, -1);
		       					}
		       				}
		       				// After sequence 0 of the powerup animation it plays sequence 1, and
		       				// when sequence 1 ends the animation is hidden.
		       				if(this.powerupAnim.playing)
		       				{
		       					this.powerupAnim.update(this.root.frameTime, 0);
		       					if(!this.powerupAnim.playing)
		       					{
		       						if(this.powerupAnim.sequence != 1)
		       						{
		       							this.powerupAnim.play(1, 2, 4);
		       						} else
		       						{
		       							this.showPowerup = false;
		       						}
		       					}
		       				}
		       				if(this.level == 1 || this.level == 0)
		       				{
		       					// The test is for an exact meter of 40000, the cap that
		       					// onStealthEnergon clamps to. The tutorial shown is 4 on a boss
		       					// level and 5 otherwise.
		       					if((this.player.meter == 40000) && !this.bonusTriggered)
		       					{
		       						this.bonusTriggered = true;
		       						if(isBossLevel())
		       						{
		       							this.tutorialId = 4;
		       						} else
		       						{
		       							this.tutorialId = 5;
		       						}
		       						this.setState(11);
		       					}
		       				}
		       				break;
		       			}
		       			return;

		       // The outro lasts past 3000 ms before the level-end state. State 8 waits 1000 ms
		       // before game over.
		       case 7:
		       			if(this.elapsedTime > 3000)
		       			{
		       				this.setState(9);
		       			}
		       			break;

		       case 8:                	
			        	 if(this.elapsedTime > 1000) this.setState(10);
			        	 break;
		   }

		   // The countdown runs only on frames that reach this point: states other than 2, or
		   // state 2 with an ingameScreen.
		   if(pendingPause!=0)
		   {
		       pendingPause--;
		       if(pendingPause == 0)
		           pauseGame();
		   }
		   return;
		 }
		 /**
		  * Draws the HUD overlays above the scene. The target marker is placed relative to the
		  * camera with a fixed pixel shift of +63 and -30. The powerup animation is drawn at its
		  * own position converted by toScreen, without subtracting the camera.
		  */
		 public void render(GraphicsContext g)
		 {
		 	if(hasHudTarget)
		 	{
		 		PaperDoll gdoll = hitEffect.sprite;
		 		byte gseq = hitEffect.sequence;
		 		int         gfl = hitEffect.currentFrame();
		 		gdoll.draw(g,gseq,gfl,MathUtil.toScreen(hitEffect.position.posX) - (MathUtil.toScreen(this.cameraPos.posX)) + 63 , MathUtil.toScreen(hitEffect.position.posY) - (MathUtil.toScreen(this.cameraPos.posY)) - 30,17,0);
		 	}
		 	 if(this.showPowerup)
		     {
		         this.powerupAnim.sprite.draw(g, this.powerupAnim.sequence, this.powerupAnim.currentFrame(), MathUtil.toScreen(this.powerupAnim.position.posX), MathUtil.toScreen(this.powerupAnim.position.posY), 10, 0);
		     }
		 	if(pendingPause != 0) MathUtil.resetInput();
		 }
		 /**
		  * Starts the next pooled spark at (x, y) and returns its slot. With hitIndex 4 it uses
		  * slot 4 and moves to 0, so a sixth spark in flight replaces the oldest.
		  */
		 public final int addEffect(int x, int y)
		 {
		     int i1 = hitIndex;
		     meleeHits[i1].position.posX = x;
		     meleeHits[i1].position.posY = y;
		     meleeHits[i1].play(0, 1, 1);
		     hitIndex = (hitIndex + 1) % 5;
		     return i1;
		 }
		 
		 /**
		  * Pauses only from play, and stops the music when it does.
		  */
		 public void pauseGame()
		 {
		     if(this.state == 2)
		     {
		         setState(6);
		         root.pauseMusic();
		     }
		 }

		 /**
		  * Sets play state whatever the current state is. Level music restarts only when sound is
		  * on.
		  */
		 public void resumeGame()
		 {
		     setState(2);
		     if(root.settings.soundOn)
		         playLevelMusic();
		 }
		 /**
		  * Ignored while the screen manager cannot act. During play, any of the three listed key
		  * codes pauses.
		  */
		 public void onKey(int keycode, long time) {
			        if (!root.screenManager.canAct()) return;   	
			        if ((keycode == 64 || keycode == 262144 || keycode == 524288) && state == 2)
			            pauseGame();
			    }
		 /**
		  * Reads 2 records of 7 unsigned shorts from resource 0, in DataInputStream's big-endian
		  * order. On any failure it prints a message, and the rows not yet read stay null.
		  */
		 private void loadPlayerAttributes(){

		 	        try
		 	        {
		 	                    ResourceReader temp = new ResourceReader(0);
		 	                    DataInputStream reader = new DataInputStream(temp);
		 	                    this.playerAttributes = new int[2][];

		 	                    for(int i = 0; i < 2; i++)
		 	                    {
		 	                        this.playerAttributes[i] = new int[7];
		 	                        this.playerAttributes[i][0] = reader.readUnsignedShort();
		 	                        this.playerAttributes[i][1] = reader.readUnsignedShort();
		 	                        this.playerAttributes[i][2] = reader.readUnsignedShort();
		 	                        this.playerAttributes[i][3] = reader.readUnsignedShort();
		 	                        this.playerAttributes[i][4] = reader.readUnsignedShort();
		 	                        this.playerAttributes[i][5] = reader.readUnsignedShort();
		 	                        this.playerAttributes[i][6] = reader.readUnsignedShort();

		 	                    }
		 	                    reader.close();

		 	        }
		 	        catch(Exception e )
		 	        {
		 	                                System.out.println("ERROR in GameEngine.loadPlayerAttributes");

		 	        }

		 	}

		 	/**
		 	 * Each record is 15 bytes: six fields are shorts and four are single bytes, so 15
		 	 * records take 225 bytes.
		 	 */
		 	private void loadEnemyAttributes()
		 	{
		 	        try
		 	        {
		 	                    ResourceReader temp = new ResourceReader(1);
		 	                    DataInputStream reader = new DataInputStream(temp);
		 	                    this.enemyAttributes = new int[15][];

		 	                    for(int i = 0; i < 15; i++)
		 	                    {
		 	                    	this.enemyAttributes[i] = new int[10];

		 	                                    this.enemyAttributes[i][0] = reader.readUnsignedShort();
		 	                                    this.enemyAttributes[i][1] = reader.readUnsignedShort();
		 	                                    this.enemyAttributes[i][2] = reader.readUnsignedShort();
		 	                                    this.enemyAttributes[i][3] = reader.readUnsignedByte();
		 	                                    this.enemyAttributes[i][4] = reader.readUnsignedShort();
		 	                                    this.enemyAttributes[i][5] = reader.readUnsignedByte();
		 	                                    this.enemyAttributes[i][6] = reader.readUnsignedByte();
		 	                                    this.enemyAttributes[i][7] = reader.readUnsignedShort();
		 	                                    this.enemyAttributes[i][8] = reader.readUnsignedByte();
		 	                                    this.enemyAttributes[i][9] = reader.readUnsignedByte();

		 	                    }
		 	                    reader.close();
		 	        } 
		 	        catch(Exception e )
		 	        {
		 	                                System.out.println("ERROR in GameEngine.loadEnemyAttributes");

		 	        }

		 	}
		 	/**
		 	 * Reads 7 weapon rows of 4 shorts from resource 2, then 2 armor rows of 5 shorts from
		 	 * resource 3. Each value is read in its own try, so a short resource leaves 0 in the
		 	 * missing cells and the loops go on.
		 	 */
		 	private void loadWeaponsAndArmor()
		 	{
		        try
		        {
		                ResourceReader temp = new ResourceReader(2);
		                DataInputStream reader = new DataInputStream(temp);
		                this.weaponAttributes = new int[7][];
		                int i = 0;

		                for(; i < 7; i++)
		                {
		                    this.weaponAttributes[i] = new int[4];

		                    int j = 0;
		                    for(; j < 4; j++)
		                    {
		                    	try{
		                    	this.weaponAttributes[i][j] = reader.readUnsignedShort();
		                    	}
		                    	catch(Exception e)
		                    	{
		                    		   System.out.println("ERROR in GameEngine.loadWeaponsAndArmor - the weapon part");
		                    	}
		                    }
		                }

		                reader.close();
		                temp = new ResourceReader(3);
		                reader = new DataInputStream(temp);
		                this.armorAttributes = new int[2][];
		                i = 0;

		                for(; i < 2; i++)
		                {
		                    this.armorAttributes[i] = new int[5];

		                    int j = 0;
		                    for(; j < 5; j++)
		                    {

		                    	try{
		                    		int k2 = reader.readUnsignedShort();
		                    		this.armorAttributes[i][j] = k2;
		                    		
		                    	}
		                    	catch(Exception e)
		                    	{
		                    		 System.out.println("ERROR in GameEngine.loadWeaponsAndArmor - the armor part");
		                    	}

		                    }
		                }
		                reader.close();


		        }
		        catch (Exception e)
		        {

		        	e.printStackTrace();
		        }
		}
		/**
		 * Selects tile set 0 of the given frame pair.
		 */
		public final void setSpriteSet(int firstId, int secondId)
		 {
		     setTileSet(firstId, secondId, 0);
		 }
		 /**
		  * Loads the tile sheet and works out the scroll bounds and the number of visible tiles.
		  * With 40 columns of 16 px the level is 640 px wide. The view count rounds up, so a 250
		  * px width needs 16 columns and a 240 px width needs 15.
		  */
		 public final void setTileSet(int firstId, int secondId, int setIndex)
		 {
		     tileSequence = new Frame(firstId, secondId);
		     tileSetIndex = setIndex;
		     tileSize = tileSequence.frameIds2[tileSetIndex];
		     sheetCols = tileSequence.columns[tileSetIndex];
		     sheetRows = tileSequence.rows[tileSetIndex];
		     maxScrollX = toTiles(Math.max(sheetCols * tileSize - mapWidth, 0));
		     scrollLimit = toTiles(Math.max(sheetRows * tileSize - mapHeight, 0));
		     levelWidth = sheetCols * tileSize;
		     visibleCols = mapWidth % tileSize != 0 ? (mapWidth / tileSize) + 1 : (mapWidth / tileSize);
		     visibleRows = mapHeight % tileSize != 0 ? (mapHeight / tileSize) + 1 : (mapHeight / tileSize);
		 }
		 /**
		  * Must follow setTileSet, since it divides by tileSize, and must run before drawMap. With
		  * the camera at pixel 37 and 16 px tiles, tileOffsetX is -5 and the first column is 2.
		  * endCol gets one extra tile for the partial edge and is clamped to the sheet.
		  */
		 public final void updateViewport()
		 {
		     firstCol = toPixels(cameraPos.posX);
		     firstRow = toPixels(cameraPos.posY);
		     tileOffsetX = -firstCol % tileSize;
		     tileOffsetY = -firstRow % tileSize;
		     endCol = (firstCol / tileSize) + visibleCols;
		     endRow = (firstRow / tileSize) + visibleRows;
		     if(tileOffsetX != 0) endCol += 1;
		     if(tileOffsetY != 0) endRow += 1;
		     if(endCol > sheetCols) endCol = sheetCols;
		     if(endRow > sheetRows) endRow = sheetRows;
		     if(firstCol != lastCamX || firstRow != lastCamY)
		     {
		         lastCamX = firstCol;
		         lastCamY = firstRow;
		     } 
		 }

		 /**
		  * Draws rows from firstRow/tileSize to endRow and columns from firstCol/tileSize to
		  * endCol. It starts at the negative sub-tile offset, so the partial first tile is cut by
		  * the screen edge. The clip is reset to the whole screen afterwards.
		  */
		 public final void drawMap(GraphicsContext g)
		 {
		     int offsetX = tileOffsetX;
		     int offsetY = tileOffsetY;
		     for(int j1 = firstRow / tileSize; j1 < endRow; j1++)
		     {
		         for(int k1 = firstCol / tileSize; k1 < endCol; k1++)
		         {
	
		        	 tileSequence.drawFrame(g,offsetX, offsetY, tileSetIndex,j1,k1, 20, 0);
		             offsetX += tileSize;
		         }
	
		         offsetX = tileOffsetX;
		         offsetY += tileSize;
		     }
	
		     g.setClip(0, 0, root.screenWidth, root.screenHeight);
		 }

		 /**
		  * Returns the nearest live entity that the given entity's facing test reaches, or null if
		  * there is none. Its own kind, enemies (kind 2) and kind 3 are skipped. A kind 1 in mode
		  * 14 counts only while it is an active TentacleEnemy. Distances come from approxDistance,
		  * so only their order matters.
		  */
		 public final GameEntity findNearestTarget(GameEntity gedrop)
		 {
		     GameEntity gedrop2 = null;
		     int nearestDistance = 0x7fffffff;
		     for(int y3 = 0; y3 < entities.size(); y3++)
		     {
		         GameEntity temp = (GameEntity) entities.elementAt(y3);
		         int distance;
		         if(gedrop.collidesFacing(temp) && temp.kind != gedrop.kind && temp.kind != 2 && temp.kind != 3 && temp.health > 0 && (distance = distanceBetween(gedrop.position, temp.position)) < nearestDistance)
		         {
		             if(temp.kind == 1 && ((PathFollower) temp).mode == 14)
		             {
		                 if(((TentacleEnemy) temp).isActive())
		                 {
		                     gedrop2 = temp;
		                     nearestDistance = distance;
		                 }
		             } else
		             {
		                 gedrop2 = temp;
		                 nearestDistance = distance;
		             }
		         }
		     }

		     return gedrop2;
		 }

		 /**
		  * Finds the nearest marked placement inside the entity's reach box. The box is sizeZ wide
		  * and sizeY plus hitBottomPad tall, raised by the pad and shifted left by half its width
		  * when facing is 128. Because && binds first, kind3 3 objects qualify unless they are in
		  * state 4, and kind3 1 objects qualify while their health is above 0. Distance runs from
		  * the entity's hit offset to the object's centre.
		  */
		 public final DecoratedObject findNearestBlocker(GameEntity gedrop)
		 {
		     int nearestDistance = 0x7fffffff;
		     DecoratedObject dobj1 = new DecoratedObject();
		     for(int index = 0; index < world.markedPlacements.size(); index++)
		     {
		         DecoratedObject fLevelObject = (DecoratedObject) (GameEntity) world.markedPlacements.elementAt(index);
		         if(fLevelObject.state != 4 && fLevelObject.kind3 == 3 || fLevelObject.kind3 == 1 && fLevelObject.health > 0)
		         {
		             int distance = approxDistance(gedrop.position.posX + gedrop.hitOffsetX, gedrop.position.posY + gedrop.hitOffsetY, ((GameEntity) (fLevelObject)).position.posX + (fLevelObject.width >> 1), ((GameEntity) (fLevelObject)).position.posY + (fLevelObject.height >> 1));
		             GameEntity ac1 = gedrop;
		             GameEntity ac2 = fLevelObject;
		             Point2 ac1v = ac1.velocity;
		             int ac1w = ac1.sizeZ;
		             int ac1h = ac1.sizeY + ac1.hitBottomPad;
		             int ac1x = ac1.position.posX + ac1v.posX + ac1.hitOffsetX;
		             int ac1y = ac1.position.posY + ac1v.posY + ac1.hitOffsetY - ac1.hitBottomPad;
		             int ac1ww = ac1w >> 1;
		             if(ac1.facing == 128)
		                 ac1x -= ac1ww;
		             int ac2x = ac2.position.posX + ac2.hitOffsetX;
		             int ac2y = ac2.position.posY + ac2.hitOffsetY;
		             int ac2w = ac2.sizeX;
		             int ac2h = ac2.sizeY;
		             boolean hit = false;
		             switch(ac1.shape)
		             {
		                 case 0:
		                     switch(ac2.shape)
		                     {
		                         case 0:
		                             if(ac1x < ac2x + ac2w && ac1x + ac1w > ac2x && ac1y < ac2y + ac2h && ac1y + ac1h > ac2y)
		                                 hit = true;
		                             break;

		                         case 1:
		                             if(ac2x + ac2w > ac1x && ac2x - ac2w < ac1x + ac1w && ac2y + ac2w > ac1y && ac2y - ac2w < ac1y + ac1h)
		                                 hit = true;
		                             break;
		                     }
		                     break;

		                 case 1:
		                     switch(ac2.shape)
		                     {
		                         case 0:
		                             if(ac1x + ac1.sizeX > ac2x && ac1x - ac1.sizeX < ac2x + ac2w && ac1y + ac1.sizeX > ac2y && ac1y - ac1.sizeX < ac2y + ac2h)
		                                 hit = true;
		                             break;

		                         case 1:
		                             int ac2r = ac1.sizeX + ac2w;
		                             if(approxDistance(ac1x, ac1y, ac2x, ac2y) < ac2r)
		                                 hit = true;
		                             break;
		                     }
		                     break;
		             }
		             if(hit && distance < nearestDistance)
		             {
		                 dobj1 = fLevelObject;
		                 nearestDistance = distance;
		             }
		         }
		     }

		     // The result is returned only if the object held at the end has a tileSet; otherwise
		     // the method returns null.
		     if(((LevelObject) (dobj1)).tileSet != null)
		         return dobj1;
		     else
		         return null;
		 }

		 /**
		  * Builds the placement map for a level from LevelData resource 138. The map receives this
		  * engine.
		  */
		 public final void createWorld(int levelNumber)
		 {
		     levelData = new LevelData(138);
		     world = new PlacementMap(this, levelNumber, levelData);
		 }
		 /**
		  * Fixed placements are drawn first, each with its parallax camera. Boss levels and level
		  * 14 then draw enemies, other entities and floating objects in that order, without
		  * sorting. Every other level sorts the entities and interleaves them with the floating
		  * objects by bottom edge.
		  */
		 public final void renderEntities(GraphicsContext g)
		 {
		     for(int i1 = 0; i1 < world.fixedPlacements.size(); i1++)
		     {
		         Point2 pos;
		     	 LevelObject fLevelObject;
		     	 if((fLevelObject = (LevelObject) (GameEntity) world.fixedPlacements.elementAt(i1)).parallaxLayer >= 0)
                         pos = layerOffsets[fLevelObject.parallaxLayer];
                 else
                         pos = cameraPos;
                 fLevelObject.draw(g, pos);
		     }

		     if(isBossLevel() || level == 14)
		     {
		         for(int y1 = 0; y1 < entities.size(); y1++)
		         {
		             GameEntity temp;
		             if((temp = (GameEntity) entities.elementAt(y1)).kind == 2)
		                 temp.draw(g, cameraPos);
		         }
		         for(int y1 = 0; y1 < entities.size(); y1++)
		         {
		             GameEntity temp;
		             if((temp = (GameEntity) entities.elementAt(y1)).kind != 2)
		                 temp.draw(g, cameraPos);
		         }
		         for(int y1 = 0; y1 < world.floatingPlacements.size(); y1++)
		         {
		         	 LevelObject fLevelObject;
		             (fLevelObject = (LevelObject) (GameEntity) world.floatingPlacements.elementAt(y1)).draw(g, cameraPos);
		         }
		         return;
		     }
		     drawExtras(g);
	
		     
		     int y1 = 0;
		     int y3 = 0;
		     int i1 = 0;
		     // sort entities by their bottom edge so lower ones are drawn last
		     for(int i3 = 1; i3 < entities.size(); i3++)
		     {
		         GameEntity temp = (GameEntity) entities.elementAt(i3);
		         int i4;
		         // Insertion sort by getBottom. Only strictly greater elements move, so entities
		         // with equal bottoms keep their order.
		         for(i4 = i3; i4 > 0 && ((GameEntity) entities.elementAt(i4 - 1)).getBottom() > temp.getBottom();)
		         {
		             entities.setElementAt(entities.elementAt(i4 - 1), i4);
		             i4--;
		         }
	
		         entities.setElementAt(temp, i4);
		     }
	
		     // Reads element 0, so entities must not be empty here. The player is always in the
		     // list after resetLevel.
		     GameEntity temp = (GameEntity) entities.elementAt(i1);
		     for(int i4 = 0; i4 < world.floatingPlacements.size(); i4++)
		     {

		    	 Point2 pos2;
		    	 LevelObject fLevelObject2;
		    	 if((fLevelObject2 = (LevelObject) (GameEntity) world.floatingPlacements.elementAt(i4)).parallaxLayer >= 0)
                         pos2 = layerOffsets[fLevelObject2.parallaxLayer];
                 else
                         pos2 = cameraPos;
		         if(fLevelObject2.isOnScreen(pos2))
		         {
		             if(y3 == 0)
		             {
		                 boolean flag2 = true;
		                 do
		                 {
		                     if(!flag2)
		                         break;
		                     // Before each on-screen floating object, every entity whose bottom is
		                     // above that object's bottom is drawn, so the object covers them.
		                     // When the entities run out, y3 stops any further interleaving.
		                     if(fLevelObject2.getBottom() > temp.getBottom())
		                     {
		                         if(temp.isOnScreen(cameraPos))
		                             temp.draw(g, cameraPos);
		                         y1++;
		                         if(y1 < entities.size())
		                         {
		                             temp = (GameEntity) entities.elementAt(y1);
		                             flag2 = true;
		                             continue;
		                         }
		                         y3 = 1;
		                         flag2 = false;
		                         continue;
		                     }
		                     flag2 = false;
		                 } while(true);
		             }
		             fLevelObject2.draw(g, pos2);
		         }
		     }

		     // Draws the entities left after the merge. Enemies are drawn even when off screen.
		     for(int i4 = y1; i4 < entities.size(); i4++)
		     {
		     	GameEntity temp2;
		         if((temp2 = (GameEntity) entities.elementAt(i4)).isOnScreen(cameraPos) || temp2.kind == 2)
		             temp2.draw(g, cameraPos);
		     }
		 }       

		 /**
		  * Stores the respawn point, copies the player's health and meter into stats, and
		  * snapshots stats into savedStats, which resetLevel restores.
		  */
		 public final void saveCheckpoint(Point2 point2)
		 {
		     checkpoint.set(point2);
		     stats.health = player.health;
		     stats.meter = player.meter;
		     savedStats.copyFrom(stats);
		 }
		 public void restart()
		 {
		     resetLevel();
		 }
		 /**
		  * Does nothing at all on level 14. Otherwise it clears the chase and cinematic state,
		  * rebuilds the entity list around the player, restores savedStats and returns to the
		  * intro state.
		  */
		 public void resetLevel()
		 {
			 if(level!=14){
				
		     attackTarget = null;
		     player.target = null;
		     showPowerup = false;
		     hasHudTarget = false;
		     stopShake();
		     chasing = false;
		     cinematic = false;
		     tutorialCount = 0;
		     entities.removeAllElements();
		     if(pursuers != null)
		         pursuers.removeAllElements();
		     entities.addElement(player);
		     System.gc();
		     // While pinnedHusk is set, the boss fight is rebuilt from the last level object with
		     // kind3 42, which must exist. The camera and the placements are left unchanged.
		     if(pinnedHusk != null)
		     {
		         DrillerBoss fEnemy = null;
		         
		         for(int y1 = 0; y1 < levelObjects.size(); y1++)
		         {
		         	 LevelObject fLevelObject;
		         	 if((fLevelObject = (LevelObject) (GameEntity) levelObjects.elementAt(y1)).kind3 == 42)
		                 fEnemy = (DrillerBoss) createLevelEntity(fLevelObject);
		         }
	
		         fEnemy.startFight();
		         player.place(checkpoint, savedStats.health, savedStats.meter);
		     }
		     else
		     {                
		     
		         cameraPos = new Point2(0, 0);
		         for(int y1 = 0; y1 < levelObjects.size(); y1++)
		         {
		         	 LevelObject fLevelObject;
		         	 if(canSpawn(fLevelObject = (LevelObject) (GameEntity) levelObjects.elementAt(y1)))
		             {
		                 createLevelEntity(fLevelObject);
		             }
		         }

		         for(int y1 = 0; y1 < world.fixedPlacements.size(); y1++)
		         {
		         	 LevelObject fLevelObject;
		         	 if(canSpawn(fLevelObject = (LevelObject) (GameEntity) world.fixedPlacements.elementAt(y1)))
		             {
		                 fLevelObject.setState(0);
		                 // Converts a subType 3 object with kind3 4, 5 or 7 into a non-persistent
		                 // pickup. Its old kind3 moves into subType, and it is moved so that the
		                 // badge sprite's centre sits where its hit box centre was. Because
		                 // subType is no longer 3 afterwards, later resets do not shift it again.
		                 if(fLevelObject.subType == 3 && (fLevelObject.kind3 == 4 || fLevelObject.kind3 == 5 || fLevelObject.kind3 == 7))
		                 {
		                     fLevelObject.subType = fLevelObject.kind3;
		                     fLevelObject.kind3 = 3;
		                     fLevelObject.persistent = false;
		                     ((GameEntity) fLevelObject).position.posX = ((GameEntity) fLevelObject).position.posX - fLevelObject.hitOffsetX - (fLevelObject.sizeX >> 1) + toTiles(powerupBadgeAnim.sprite.width >> 1);
		                     ((GameEntity) fLevelObject).position.posY = ((GameEntity) fLevelObject).position.posY - fLevelObject.hitOffsetY - (fLevelObject.sizeY >> 1) + toTiles(powerupBadgeAnim.sprite.height >> 1);
		                 }
		                 fLevelObject.reset();
		                 fLevelObject.health = fLevelObject.maxHealth;
		             }
		         }

		         for(int y1 = 0; y1 < world.floatingPlacements.size(); y1++)
		         {
		         	 LevelObject fLevelObject;
		         	 // kind3 21 objects are skipped. Objects with subType 49 are removed from all
		         	 // three placement lists, and stepping y1 back keeps the scan from skipping
		         	 // the next element.
		         	 if((fLevelObject = (LevelObject) (GameEntity) world.floatingPlacements.elementAt(y1)).kind3 != 21 && canSpawn(fLevelObject))
		             {
		                 if(fLevelObject.subType != 49)
		                 {
		                     fLevelObject.setState(0);
		                     if(fLevelObject.subType == 3 && (fLevelObject.kind3 == 4 || fLevelObject.kind3 == 5 || fLevelObject.kind3 == 7))
		                     {
		                         fLevelObject.subType = fLevelObject.kind3;
		                         fLevelObject.kind3 = 3;
		                         fLevelObject.persistent = false;
		                         ((GameEntity) fLevelObject).position.posX = ((GameEntity) fLevelObject).position.posX - fLevelObject.hitOffsetX - (fLevelObject.sizeX >> 1) + toTiles(powerupBadgeAnim.sprite.width >> 1);
		                         ((GameEntity) fLevelObject).position.posY = ((GameEntity) fLevelObject).position.posY - fLevelObject.hitOffsetY - (fLevelObject.sizeY >> 1) + toTiles(powerupBadgeAnim.sprite.height >> 1);
		                     }
		                     fLevelObject.reset();
		                     fLevelObject.health = fLevelObject.maxHealth;
		                     continue;
		                 }
		                 world.flaggedPlacements.removeElement(fLevelObject);
		                 world.markedPlacements.removeElement(fLevelObject);
		                 world.floatingPlacements.removeElementAt(y1--);
		             }
		         }

		         player.place(checkpoint, savedStats.health, savedStats.meter);
		         // Centres the camera on the player and clamps it to 0 through the scroll limits,
		         // so near the left edge it stays at 0.
		         cameraPos.posX = Math.min(maxScrollX, Math.max(0, player.position.posX - toTiles(mapWidth >> 1)));
		         cameraPos.posY = Math.min(scrollLimit, Math.max(0, player.position.posY - toTiles(mapHeight >> 1)));
		         if(layerOffsets != null)
		         {
		             for(int y1 = 0; y1 < layerOffsets.length; y1++)
		             {
		                 layerOffsets[y1].posX = cameraPos.posX;
		                 layerOffsets[y1].posY = cameraPos.posY;
		             }
		         }
		     }
		     stats.copyFrom(savedStats);
		     if(root.settings.soundOn)
		     {
		         root.pauseMusic();
		         root.resumeMusic();
		     }
		     setState(1);
		 }}
		 /**
		  * Adds 10000 to the meter, capped at 40000. A meter of 35000 becomes 40000, which the
		  * update check on levels 0 and 1 picks up.
		  */
		 public final void onStealthEnergon(Point2 hitcoords)
		 {
		     player.meter = Math.min(player.meter + 10000, 40000);
		     IngameScreen menutemp1 = ingameScreen;
		     Point2 pos = new Point2(MathUtil.toScreen(hitcoords.posX) - MathUtil.toScreen(cameraPos.posX), MathUtil.toScreen(hitcoords.posY) - MathUtil.toScreen(cameraPos.posY));
		     menutemp1.playDeepEffect();
		 }
		 
		 public final void onScored(Point2 h)
		 {
		     // Each pickup adds 11 with the energon bonus upgrade and 10 without, to the level
		     // score and to energon. Energon is held at 999 or below.
		     stats.score += root.highScores.upgrades.hasEnergonBonus() ? 11 : 10;
		     root.highScores.energon += root.highScores.upgrades.hasEnergonBonus() ? 11 : 10;
		     root.highScores.energon = Math.min(root.highScores.energon, 999);
		     IngameScreen menutemp1 = ingameScreen;
		     Point2 pos = new Point2(MathUtil.toScreen(h.posX) - MathUtil.toScreen(cameraPos.posX), MathUtil.toScreen(h.posY) - MathUtil.toScreen(cameraPos.posY));
		     menutemp1.playEngEffect();
		 }
		 public final void onHeal(Point2 coords)
		 {
		     // Heals 20% of max health, capped at the maximum. With a maximum of 250, health 240
		     // becomes 250, not 290.
		     player.health = Math.min(player.maxHealth, player.health + player.maxHealth * 20 / 100);
		     IngameScreen menutemp1 = ingameScreen;
		     Point2 pos = new Point2(MathUtil.toScreen(coords.posX) - MathUtil.toScreen(cameraPos.posX), MathUtil.toScreen(coords.posY) - MathUtil.toScreen(cameraPos.posY));
		     menutemp1.playLifeEffect();
		 }

	 	public final void showHitEffect()
		 {
		     // Restarts the powerup animation from sequence 0. update then chains sequence 1 and
		     // finally sets showPowerup to false.
		     powerupAnim.position = new Point2(mapWidth, mapHeight / 5);
		     powerupAnim.play(0, 1, 1);
		 }

		 /**
		  * Level numbers 0 to 14 each map to one of the two subclasses. Any other number leaves
		  * temp null, so the initialize call would fail.
		  */
		 public static GameEngine createEngine(int LevelNumber,MathUtil MathUtilRoot)
		 {
		        GameEngine temp = null;
		        switch (LevelNumber)
		        {
		            case 0:
		            case 2:
		            case 3:
		            case 4:
		            case 8:
		            case 9:
		            case 11:
		            case 12:
		            case 13:
		            case 14:
		                temp = new GameLevel(MathUtilRoot,LevelNumber);
		                break;
		            case 1:
		            case 5:
		            case 6:
		            case 7:
		            case 10:
		                temp = new ShipStage(MathUtilRoot,LevelNumber);
		                break;        
		
		        }
		        temp.initialize();
		        return temp;
		    }

		 public final void showNextTutorial()
		 {
		     // Shows the current tutorial id and advances the counter for the next call.
		     tutorialId = tutorialCount++;
		     setState(11);
		 }

		 /**
		  * Resumes play only when a tutorial is showing.
		  */
		 public final void closeTutorial()
		 {
		     if(state == 11)
		         setState(2);
		 }

		 private int getBaseHealth()
		 {
		     // player.kind2 must be 0 or 1, the two rows read from resource 0.
		     return playerAttributes[player.kind2][0];
		 }

		 /**
		  * Adds the armor bonus for the number of upgrades owned. Power upgrades count on boss
		  * levels and basic upgrades elsewhere. Three basic upgrades add armorAttributes[0][2].
		  * The count must stay at 5 or below.
		  */
		 public final int getMaxHealth()
		 {
		     int baseStat = getBaseHealth();
		     Upgrades upgrades = root.highScores.upgrades;
		     if(isBossLevel())
		     {
		         if(upgrades.countPowerUpgrades() > 0)
		             baseStat += armorAttributes[1][upgrades.countPowerUpgrades() - 1];
		     } else
		     if(upgrades.countBasicUpgrades() > 0)
		         baseStat += armorAttributes[0][upgrades.countBasicUpgrades() - 1];
		     return baseStat;
		 }

		 public final int getFullyUpgradedHealth()
		 {
		     int armorSet = isBossLevel() ? 1 : 0;
		     // Column 4 is the last armor bonus in the row, the one for five upgrades.
		     int baseStat = getBaseHealth() + armorAttributes[armorSet][4];
		     return baseStat;
		 }

		 /**
		  * Needs startShake first. The offset steps toward its target, and a new random target is
		  * picked once it arrives or the shaken camera would leave the scroll bounds. The % keeps
		  * the sign of nextInt, so each axis lands in -9 to 9 at speed toTiles(30). The camera is
		  * always the saved base plus the offset.
		  */
		 public final void shakeCamera()
		 {
		     shakeOffset.stepToward();
		     int cx = cameraPos.posX + shakeOffset.posX;
		     int cy = cameraPos.posY + shakeOffset.posY;
		     if(!shakeOffset.moving || (cx > maxScrollX) || (cy > scrollLimit) || cx < 0 || cy < 0)
		     {
		         cx = random.nextInt() % 10;
		         cy = random.nextInt() % 10;
		         shakeOffset.setPixelTarget(cx, cy, toTiles(30));
		     }
		     cameraPos.posX = cameraBase.posX + shakeOffset.posX;
		     cameraPos.posY = cameraBase.posY + shakeOffset.posY;
		 }

		 /**
		  * Saves the current camera as the base point for the shake and zeroes the offset.
		  */
		 public final void startShake()
		 {
		     shakeOffset.posX = shakeOffset.posY = 0;
		     cameraBase.posX = cameraPos.posX;
		     cameraBase.posY = cameraPos.posY;
		     cameraShaking = true;
		 }

		 /**
		  * Puts the camera back on the base saved by startShake.
		  */
		 public final void stopShake()
		 {
		     cameraShaking = false;
		     cameraPos.posX = cameraBase.posX;
		     cameraPos.posY = cameraBase.posY;
		 }

		 /**
		  * Chooses the state after a dialog from nextLevelId. 15 with index 0 resumes play; 11 or
		  * 8 goes to the score outro; 28 returns to the main menu; everything else resumes play.
		  */
		 public void endDialog(int index)
		 {
		     if(nextLevelId == 15 && index == 0)
		         setState(2);
		     else
		     if(nextLevelId == 11 || nextLevelId == 8)
		         setState(7);
		     else
		     if(nextLevelId == 28)
		         root.screenManager.goToMainMenu();
		     else
		         setState(2);
		 }

		 /**
		  * Default hook: returns a new PathFollower that is added to no list.
		  */
		 public PathFollower createLevelEntity(LevelObject LevelObjectRef)
		 {
		      return new PathFollower();
		 }

		 public PaperDoll createDoll(int id)
		 {
		      return new PaperDoll();
		 }

		 /**
		  * Default hook: draws nothing before the sorted entities.
		  */
		 public void drawExtras(GraphicsContext g)
		 {
		 }

		 public boolean isBossLevel()
		 {
		     return false;
		 }

		 public final Point2 getCamera()
		 {
		     return cameraPos;
		 }

		 public final Unit getPlayer()
		 {
		     return player;
		 }

		 /**
		  * Whole seconds left, truncated: 12999 ms gives 12. Zero or negative time gives 0.
		  */
		 public final int getSecondsLeft()
		 {
		     if(stats.timeLeft > 0)
		         return stats.timeLeft / 1000;
		     return 0;
		 }

		 /**
		  * On the last entry it ends the dialog and returns true only when that leads to the main
		  * menu (nextLevelId 28). Otherwise it runs the command of the next entry and returns
		  * false.
		  */
		 public final boolean advanceDialog(int index, Vector dialog)
		 {
		     if(index == dialog.size() - 1)
		     {
		         endDialog(index);
		         if(nextLevelId == 28)
		             return true;
		     } else
		     {
		         runDialogAction(index + 1, dialog);
		     }
		     return false;
		 }

		 /**
		  * Command type 1 focuses the camera on the command's value, type 3 focuses it with -1,
		  * and type 2 sets phase 2. Other types do nothing.
		  */
		 public final void runDialogAction(int index, Vector dialog)
		 {
		    switch (((Command)dialog.elementAt(index)).type)
		    {
		        case 1:
		            focusCamera(((Command)dialog.elementAt(index)).value);
		            return;
		        case 3:
		        	focusCamera(-1);
		            break;
		        case 2:
		        	int i = 2;
		            setPhase(i);
		    }

		 }
		    
		 void focusCamera(int i)
		 {
		 }

		 void setPhase(int i)
		 {
		 }

		 public final void enterGame()
		 {
		     // Acts only when no screen is current, or when the current screen is not "ingame" and
		     // no screen change is pending.
		     if(root.screenManager.currentScreen == null || !root.screenManager.currentScreen.label.equals("ingame") && root.screenManager.pendingScreenName == null)
		     {
		         root.screenManager.clearScreens();
		         System.gc();
		         // On levels 0 and 1 an existing ingameScreen is shown again and refreshed instead
		         // of a new one being built.
		         if(ingameScreen != null && level <= 1)
		         {
		             root.screenManager.showScreen(ingameScreen);
		        	 ingameScreen.refreshLife();
		             ingameScreen.active = true;
		             ingameScreen.onEnter();
		             return;
		         }
		         root.screenManager.showScreen("ingame");
		     }
		 }

		 public final void playLevelMusic()
		 {
		     // Picks one music id per group of levels. Levels outside 0 to 14 play nothing.
		     switch(level)
		     {
		         case 0:
		             root.playSound(435);
		             return;

		         case 5:
		         case 6:
		         case 1:
		             root.playSound(437);
		             return;

		         case 9:
		         case 8:
		         case 7:
		         case 2:
		             root.playSound(440);
		             return;

		         case 4:
		         case 3:
		             root.playSound(439);
		             return;

		         case 13:
		         case 12:
		         case 11:
		         case 10:
		             root.playSound(436);
		             return;

		         default:
		             return;
		         case 14:
		        	 root.playSound(438);
		         return;
		     }
		 }		 

		 /**
		  * Fixed-point to pixel conversion, delegated to MathUtil.
		  */
		 protected static int toPixels(int x)
		 {
		     return MathUtil.toPixels(x);
		 }

		 protected static int toTiles(int i)
		 {
		     return MathUtil.toFixed(i);
		 }

		 protected static int scaleDown(int value, int factor)
		 {
		     return MathUtil.mul(value, factor);
		 }

		 protected static int scaleUp(int value, int factor)
		 {
		     return MathUtil.ratio(value, factor);
		 }

		 /**
		  * Default hook: every level object may spawn or reset.
		  */
		 protected boolean canSpawn(LevelObject fLevelObject)
		 {
		     return true;
		 }
	}
