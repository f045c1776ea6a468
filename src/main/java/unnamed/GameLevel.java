/*
 * Loads a game level in stages, then runs its camera, pursuit waves and boss encounters each frame
 * on top of GameEngine. The root calls loadLevelContent once per load step, 3 through 8: the steps
 * build sprites, the player, the map, the entities and the camera, and step 8 either saves a
 * checkpoint and enters state 1 or, for level 14, aims the camera at a marker and goes straight to
 * the dialog state. update moves the camera by state and phase (free tracking, a confined window
 * during pursuit waves, the boss entry), steps any scroll in progress, clamps it to the map and
 * drifts three parallax layers. Pursuit starts in startPursuit and update refills it through
 * nextPursuitWave; boss fights run from startBossEncounter through setState(3), which shows the
 * dialog, to endDialog, which revives activeBoss. createLevelEntity turns map placements into
 * entities registered in entities, and createDoll builds sprite sets once and keeps them in
 * spriteCache.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Level (or screen containing a level) within a game instance
 *****************************************************/
public final class GameLevel extends GameEngine
{
    ////////////////////////////////////////////////////////////////////////
    ////////////////////  Global Properties   /////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    /** Sprite sets built for this level, keyed by resource id. */
    public Hashtable spriteCache;
    /** Spawn marker the current pursuit wave is linked to. */
    private LevelObject targetSpawn;
    /** Camera scroll limits: lowest X the free camera may return to, and the bounds used while chasing or in a cutscene. */
    private int lastScrollX, cameraMinX, cameraMaxX;
    /** Camera focus point for the boss intro. */
    public Point2 bossPosition;
    /** Player start position read from the map. */
    Point2 spawnPoint;
    /**
     * Spawn threshold read by canSpawn, which accepts only placements whose X is strictly greater
     * than spawnLimit.posX; initialize starts it at the origin and restart sets it to the
     * checkpoint.
     */
    Point2 spawnLimit;

    /** Decoration handed to the driller boss as its arena. */
    DecoratedObject chain;

    /** The boss of this level once spawned (driller, sentinel or attacker). */
    public GameEntity activeBoss;
    /** Lowest camera Y, from the spawn placements. */
    int maxScrollY;
    /** Pursuit wave being gathered (1 = enemies already heading for the target spawn). */
    int chainStep;
    /** Set when the pursuit waves end; pursuing is cleared with it on entering the dialog. */
    boolean holding, pursuing;
    /** Cleared by the sentinel boss when it ends its defeat sequence. */
    boolean spawnLocked;

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// Constructor  //////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    public GameLevel(MathUtil math0, int levelNum0)
    {
        // The collections and the camera used by the rest of this class are allocated in
        // initialize, not here.
        super(math0, levelNum0);
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// Resource Loading //////////////////////////
    ////////////////////////////////////////////////////////////////////////
    /** initialize fields */
    public final void initialize()
    {
        // The base class is initialized first; the assignments below then create new instances, so
        // calling initialize again drops every cached sprite set and every entity.
        super.initialize();

        // The capacity is only a sizing hint; createDoll fills the cache on demand.
        spriteCache        = new Hashtable(20);
        // entities receives every enemy made by createLevelEntity and, outside level 14, the
        // player; pursuers holds only the current pursuit wave and is emptied by nextPursuitWave.
        entities           = new Vector();
        pursuers           = new Vector();
        // The camera starts at the origin; load step 7 centres it on the player, or step 8 on the
        // boss marker for level 14.
        cameraPos          = new Point2(0, 0);

        // At the origin, any placement with a positive X passes canSpawn until restart moves the
        // limit to a checkpoint.
        spawnLimit         = new Point2(0, 0);
    }

    /** Loads the level one step at a time, driven by the root's load state. */
    public final void loadLevelContent()
    {
        // Collecting before every step keeps the free-memory figures printed by each step
        // comparable.
        System.gc();
        // The base loader runs on every call, before the level-specific work for the same step.
        super.loadLevelContent();

        // Each call does only the step the root reports; a step number outside 3 to 8 does nothing
        // here.
        switch(root.getLoadStep())
        {
            case 3: // hud, backdrop and explosion sprite
            {
                System.out.println("Starting load state 3. Free memory: " + Runtime.getRuntime().freeMemory());
                explosionImage = explosionImage   = ResourceReader.readImage(18);
                ImageBuffer screen;
                // Adjust visuals based on the language
                switch(root.settings.language)
                {
                    case 1:  screen = MathUtil.makeImage(18, 4, 3); break;
                    case 2:  screen = MathUtil.makeImage(18, 4, 5); break;
                    case 3:  screen = MathUtil.makeImage(18, 4, 4); break;
                    default: screen = ResourceReader.readImage(18); break;
                }
                // The image chosen above becomes the death screen; the plain explosion image is
                // kept separately in explosionImage.
                deathImage     = screen;
                headImage      = ResourceReader.readImage(25);
                ropeImage      = ResourceReader.readImage(26);


                System.out.println("Starting load state 3.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // This sprite set is built directly rather than through createDoll, so it never
                // enters spriteCache.
                Frame seq = new Frame(27,28);
                PaperDoll blast0 = new PaperDoll(29);
                blast0.addPart("cannon_explosion", seq);
                explosionAnim = new Animation();
                explosionAnim.setSprite(blast0);
                break;
            }
            case 4: // arrow sprites
            {
                System.out.println("Starting load state 4. Free memory: " + Runtime.getRuntime().freeMemory());
                // Both arrow animations build their one-part sprite sets directly and take their
                // frame ranges from GameConstants tables.
                PaperDoll doll = new PaperDoll(129);
                Frame seq = new Frame(130,131);
                doll.addPart("arrow", seq);
                hitEffect = new Animation();
                hitEffect.setFrames(GameConstants.spriteRanges, doll);

                System.out.println("Starting load state 4.5 Free memory: " + Runtime.getRuntime().freeMemory());
                PaperDoll doll2 = new PaperDoll(132);
                Frame seq2 = new Frame(133,134);
                doll2.addPart("arrow_break", seq2);
                powerupAnim = new Animation();
                powerupAnim.setFrames(GameConstants.pairRangesB, doll2);
                break;
            }
            case 5: // player and map
                System.out.println("Starting load state 5. Free memory: " + Runtime.getRuntime().freeMemory());
                // The player has to exist before step 6, which writes its start position and hands
                // it to each new enemy as target, and before step 7, which adds it to entities.
                player    = new MonsterActor(this, Unit.robotForLevel(level));
                System.out.println("Starting load state 5.1 Free memory: " + Runtime.getRuntime().freeMemory());
                // Determine current and max health levels
                player.health = player.maxHealth = getMaxHealth();
                player.reset();
                System.gc();

                System.out.println("Starting load state 5.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // A level with no case here creates no map in this step, yet steps 6 to 8 still
                // read world's placement lists.
                switch (level) // load the map for the current level
                {
                    case 0:  createWorld(145); break;
                    case 2:  createWorld(147); break;
                    case 3:  createWorld(151); break;
                    case 4:  createWorld(152); break;
                    case 9:  createWorld(150); break;
                    case 8:  createWorld(149); break;
                    case 11: createWorld(141); break;
                    case 12: createWorld(143); break;
                    case 13: createWorld(144); break;
                    case 14: createWorld(153); break;
                }
                break;
            case 6: // level objects and spawns
                System.out.println("Starting load state 6. Free memory: " + Runtime.getRuntime().freeMemory());
                // Fixed placements of kind 42 with subType 1 become entities now and move from the
                // map list into levelObjects; other fixed placements stay in the list.
                for (int i=0; i<world.fixedPlacements.size(); i++)
                {
                    LevelObject obj = (LevelObject) world.fixedPlacements.elementAt(i);
                    switch(obj.kind3)
                    {
                        case 42:
                            if (obj.subType == 1)
                            {
                                createLevelEntity(obj);
                                levelObjects.addElement(obj);
                                // Removing shifts the rest of the list down by one, so the index
                                // steps back: removing at i = 3 moves the former element 4 into
                                // slot 3, and i-- followed by i++ visits slot 3 again.
                                world.fixedPlacements.removeElementAt(i--);
                            }
                            break;
                    }

                    // This also runs for a placement just removed above, because obj still refers
                    // to it.
                    if (obj.interactive)
                    {
                        obj.reset();
                        switch(obj.kind3)
                        {
                            // Only the first placement of each of kinds 4, 5 and 7 is stored;
                            // later ones are reset but not kept.
                            case 4: if (decorator == null) decorator = (DecoratedObject) obj;
                                    break;
                            case 5: if (decor5 == null) decor5 = (DecoratedObject) obj;
                                    break;
                            // chain is rebuilt for every kind 7 placement, so the arena copies the
                            // last one while decor7 keeps the first; with no kind 7 placement
                            // chain stays null and the driller gets a null pivot.
                            case 7: if (decor7 == null) decor7 = (DecoratedObject) obj;
                                    // a copy of this decoration becomes the driller boss arena
                                    chain  = new DecoratedObject();
                                    chain.copyFrom((DecoratedObject) obj);
                                    break;
                        }
                    }
                }
                System.out.println("Starting load state 6.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // Enemy placements with subType 1 spawn at load time; placements with higher
                // subTypes stay in the list until nextPursuitWave reaches their step, and kind 38
                // is not in this list, so it spawns only through a pursuit wave.
                for (int i=0; i<world.floatingPlacements.size(); i++)
                {
                    LevelObject spawn = (LevelObject)world.floatingPlacements.elementAt(i);
                    switch(spawn.kind3)
                    {
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 42:
                            if (spawn.subType == 1)
                            {
                                System.out.println("Spawning enemy");
                                createLevelEntity(spawn);
                                levelObjects.addElement(spawn);
                                world.floatingPlacements.removeElementAt(i--);
                                System.out.println("Spawning enemy done");
                            }
                            break;
                        // The start point is the centre of the marker box: a marker at X 100 with
                        // sizeX 20 gives 100 + 10 = 110, written both to the player and to
                        // spawnPoint, and the marker leaves the list.
                        case 8: // player start point
                            player.position  = new Point2(0, 0);
                            spawnPoint = new Point2(0, 0);
                            spawnPoint.posX = (player.position.posX = spawn.position.posX + (spawn.sizeX>>1));
                            spawnPoint.posY = (player.position.posY = spawn.position.posY + (spawn.sizeY>>1));
                            world.floatingPlacements.removeElementAt(i--);
                            break;
                    }
                    // Interactive placements are reset whether or not they were just spawned and
                    // removed.
                    if (spawn.interactive) spawn.reset();
                    // maxScrollY keeps the largest placement Y less one screen height in tiles: a
                    // placement at Y 500 with a screen of 200 gives 300; it starts at 0 and is
                    // only raised, so it never goes negative.
                    maxScrollY = Math.max(maxScrollY,spawn.position.posY-toTiles(mapHeight));
                }
                break;
            case 7: // sprite sets, camera and parallax
                System.out.println("Starting load state 7. Free memory: " + Runtime.getRuntime().freeMemory());
                // Level-specific tasks
                 switch(level)
                 {
                    case 0:  setSpriteSet( 12, 13); break;
                    case 2:  setSpriteSet( 12, 13); break;
                    case 3:
                    case 4:
                    case 14: setSpriteSet(  8,  9);
                     break;
                    case  8: setTileSet(6,7,0);
                          break;
                    case  9: setTileSet(6,7,1); break;
                    case 11:
                    case 12: setSpriteSet(10,11); break;
                    case 13: setSpriteSet(10,11); break;
                }

                // the boss arena level has no player entity in the world
                if (level != 14)
                {
                    entities.addElement(player);

                    cameraPos.posX = Math.min(maxScrollX,Math.max(0, player.position.posX - toTiles((mapWidth>>1))));
                    cameraPos.posY = Math.min(maxScrollY,Math.max(0, player.position.posY - toTiles((mapHeight>>1))));
                }

                // All three parallax layers start at the camera position, so the drift that update
                // adds each frame begins from the same origin.
                layerOffsets = new Point2[3];
                for (int i=0; i<layerOffsets.length; i++)
                {
                    layerOffsets[i] = new Point2(0, 0);
                    layerOffsets[i].posX = cameraPos.posX;
                    layerOffsets[i].posY = cameraPos.posY;
                }
                break;
            case 8: // start the level
            {
                System.out.println("Starting load state 8. Free memory: " + Runtime.getRuntime().freeMemory());
                // Ordinary levels save the player's start as the first checkpoint before entering
                // play state 1.
                if (level != 14)
                {
                    saveCheckpoint(player.position);
                    setState(1);
                }
                else // Boss level
                {
                    // Determine where to focus camera upon entering level
                    for(int j=0;j<world.markedPlacements.size();j++)
                    {
                        LevelObject markerB = (LevelObject)world.markedPlacements.elementAt(j);
                        if  (markerB.kind3==14)
                        {
                            // bossPosition X scales the linked object's X by this level's third
                            // parallax factor and subtracts half the screen both plain and scaled,
                            // so markerB must have a linked object.
                            Point2 camera = new Point2(MathUtil.fromFixed(markerB.position.posX+(markerB.width>>1)),MathUtil.fromFixed(markerB.position.posY+(markerB.height>>1)));
                            cameraPos.posX = Math.min(maxScrollX,Math.max(0, camera.posX - MathUtil.toFixed((mapWidth>>1))));
                            cameraPos.posY = Math.min(maxScrollY,Math.max(0, camera.posY - MathUtil.toFixed((mapHeight>>1))));
                            // Configure the scroll destination
                            bossPosition = new Point2(MathUtil.fromFixed(MathUtil.mul(markerB.linkedObject.position.posX,GameConstants.parallaxFactors[level][2])-(tilesAcross>>1)-MathUtil.mul(GameConstants.parallaxFactors[level][2],tilesAcross>>1)),MathUtil.fromFixed(markerB.linkedObject.position.posY+(markerB.height>>1)));

                        }
                    }
                        // The level passes through state 2 into state 3, which pauses the player
                        // and shows the dialog; the pending screen name is cleared before the
                        // dialog is requested, and with id 28 endDialog later skips enterGame.
                        nextLevelId = 28;
                        setState(2);
                        root.screenManager.pendingScreenName = null;
                        setState(3);

                }
                System.gc();
                // The difference from startMemory is what loading used since the last mark;
                // storing endMemory as the new mark makes the next load measure from here.
                long endMemory = Runtime.getRuntime().freeMemory();
                long total     = startMemory-endMemory;
                System.out.println("End Load. Free memory: " + endMemory);
                System.out.println("GameEngine used " +total+" bytes to load.");
                startMemory = endMemory;

                // Only the last step reports completion to the root.
                root.onLoadComplete();
                break;
            }
        }
    }

    /** Assign new level settings, unique to the current level state. */
    public final void setState(int phase0)
    {
        // Asking for the current state does nothing: no cleanup or entry actions run and
        // elapsedTime is not reset.
        if (phase0==state) return;

        // Leaving dialog state 3 sends the camera back to the player through setPhase(3), except
        // for next-level ids 20, 4 and 8 or when an attack target is set.
        switch(state) // Conclude prior level state
        {
            case 3:
                if ((nextLevelId!=20)&&(nextLevelId!=4)&&(nextLevelId!=8)&&(attackTarget == null))
                    setPhase(3);
                break;
        }

        // Certain state changes must happen after cleanup of the previous state
        switch(phase0)
        {
            // Entering state 3 stops the pursuit flags, freezes the player and marks any boss dead
            // before the dialog opens; endDialog revives the boss for the ids that start a fight.
            case 3:
            {
                holding = pursuing = false;
                player.setPaused(true);
                if (activeBoss != null) activeBoss.dead = true;
                root.screenManager.showScreen("dialog");
                break;
            }
        }
        // The base state change runs after the level's own exit and entry steps, and elapsedTime
        // is cleared after it so timing counts from the new state.
        super.setState(phase0);
        elapsedTime = 0;
    }

    /** Per-frame update: player animation, camera tracking for the current state,
     *  camera easing and parallax drift. */
    public final void update(long elapsed)
    {
        // The player's animation advances in every state except 11, 6, 7 and 9, even while a
        // screen blocks play.
        if ((state!=11)
          &&(state!=6)
          &&(state!=7)
          &&(state!=9))
        {
            player.animation.update(root.frameTime, player.zOrder);
        }

        // While a screen blocks play, only the viewport is refreshed; camera movement, parallax
        // and the base update are skipped for the frame.
        if (!root.screenManager.canAct()) { // a screen is up, stop animation
            updateViewport();
            return;
        }

        // The camera position before this frame is kept for the stall check and the parallax drift
        // at the end.
        int priorX = cameraPos.posX;
        int priorY = cameraPos.posY;

        // Parallax backdrops
        for(int i=0;i<5;i++) meleeHits[i].update(root.frameTime,0);

        // Advance level camera for current state
        switch(state)
        {
            case 2:  {
                switch(phase)
                {
                    // Phase 3 waits for the camera scroll to finish; setPhase(0) then unpauses the
                    // player.
                    case 3:
                        if (cameraPos.moving == false){
                            setPhase(0);
                        }
                        break;
                    default:
                        // Free tracking, used when neither a pursuit wave nor a cutscene holds the
                        // camera; it is skipped while the player is in state 5 or the camera
                        // shakes.
                        if (!chasing&&!cinematic)
                        {
                            if(player.state != 5 && !cameraShaking) {
                                if (!player.paused) // Normal camera tracking - horizontal and vertical
                                {
                                    // lastScrollX only rises: with tilesAcross 20, lastScrollX 0
                                    // and the player at 40, the camera goes to 30 and lastScrollX
                                    // to 20; if the player walks back to 25, the camera stops at
                                    // max(15, 20) = 20.
                                    cameraPos.posX = Math.max(player.position.posX-(tilesAcross>>1),lastScrollX);
                                    cameraPos.posY = player.position.posY-(tilesDown>>1);

                                    // the camera never scrolls back more than half a screen
                                    if (cameraPos.posX>lastScrollX+(tilesAcross>>1))
                                        lastScrollX = cameraPos.posX-(tilesAcross>>1);

                                    // The player is kept inside the span from the camera position
                                    // to the camera position plus the screen in tiles.
                                    player.position.posX = Math.max(Math.min(player.position.posX, cameraPos.posX + toTiles(mapWidth)), cameraPos.posX);
                                    player.position.posY = Math.max(Math.min(player.position.posY, cameraPos.posY + toTiles(mapHeight)), cameraPos.posY);
                                }
                                else { // Fixed screen
                                    // While the player is paused on a fixed screen, it is released
                                    // once the camera scroll ends.
                                    if (!cameraPos.moving) player.setPaused(false);
                                }
                            }
                        }
                        else // Viewport scrolling for a pursuit wave or a cutscene
                        {
                            if (chasing)
                            {
                                // An empty wave loads the next one; otherwise pursuers in state 3
                                // or 4 leave the wave, with the index stepped back after each
                                // removal, so the next wave starts on a later frame once the list
                                // is empty.
                                if (pursuers.size()==0) nextPursuitWave();
                                else
                                {   // drop pursuers that are finished
                                    for(int i=0;i<pursuers.size();i++)
                                    {
                                        GameEntity enemy = (GameEntity)pursuers.elementAt(i);
                                        if ((enemy.state==3)||(enemy.state==4))
                                            pursuers.removeElementAt(i--);
                                    }
                                }
                            }

                            if (player.state != 5) {
                                // During a pursuit wave the camera follows the player only between
                                // cameraMinX and cameraMaxX; during a driller cutscene (mode 13)
                                // the scroll target moves it instead, and the cast means
                                // activeBoss must be a PathFollower whenever cinematic is set.
                                if(!(cinematic && (((PathFollower)activeBoss).mode == 13)))
                                {
                                    cameraPos.posX = Math.min(Math.max(player.position.posX-(tilesAcross>>1),cameraMinX),cameraMaxX);
                                    cameraPos.posY = player.position.posY-(tilesDown>>1);
                                }

                                // The player stays clamped to the screen even while the cutscene
                                // moves the camera.
                                player.position.posX = Math.max(Math.min(player.position.posX, cameraPos.posX + toTiles(mapWidth)), cameraPos.posX);
                                player.position.posY = Math.max(Math.min(player.position.posY, cameraPos.posY + toTiles(mapHeight)), cameraPos.posY);
                            }
                        }
                        break;
                }

                // Shaking takes over the rest of this state's handling, so the cutscene check
                // below waits until the shake ends.
                if (cameraShaking) {
                    shakeCamera();
                    break;
                }
                else if (cinematic)
                {
                    // After the cutscene pan to the driller has finished and the boss is still in
                    // state 0, the boss is started in state 1.
                    if (((PathFollower)activeBoss).mode == 13)
                    {
                        DrillerBoss boss = (DrillerBoss)activeBoss;
                        if (!cameraPos.moving&&(boss.state==0))
                            boss.changeState(1);
                    }
                }
                break;
            }
            case 3:
            {
                switch(phase)
                {
                    // Phase 1 waits for the scroll that focusCamera started, then returns to phase
                    // 0.
                    case 1:
                        if (cameraPos.moving == false){
                            setPhase(0);
                        }
                        break;
                    case 2: // Boss entry phase
                        // boosting records whether the boss was moving before this frame's step,
                        // so the switch to the player camera and the body animation happen only on
                        // the one frame the boss stops.
                        boolean boosting = activeBoss.position.moving;
                        activeBoss.position.stepToward();
                        ((PathFollower)activeBoss).bodySprite.update(root.frameTime,0);
                        if (activeBoss.position.moving) { // Focus on boss
                            cameraPos.posX = activeBoss.position.posX - (MathUtil.toFixed(mapWidth>>1));
                            cameraPos.posY = activeBoss.position.posY - (MathUtil.toFixed(mapHeight>>1));
                        }
                        else if ((activeBoss.position.moving==false)&&(boosting)) { // boss arrived - focus on player
                            ((PathFollower)activeBoss).bodySprite.play(0, 2, -1);
                            cameraPos.setTarget(MathUtil.fromFixed(player.position.posX-(MathUtil.toFixed(mapWidth>>1))),
                                                MathUtil.fromFixed(player.position.posY-(MathUtil.toFixed(mapHeight>>1))));
                        }
                        break;
                }
                break;
            }
        }


        // Step the camera toward its scroll target
        if (cameraPos.moving)
        {
            Point2 camera = cameraPos;
            long clock = root.frameTime;
            switch(camera.kind)
            {
                // mode counts the steps left, and each step covers the remaining distance divided
                // by them: from 0 toward 100 with mode 3, the first frame reaches 50, the second
                // 100, and the third snaps and stops.
                case 0: // fixed number of steps
                    if (camera.mode > 0)
                    {
                        if (--camera.mode > 0)
                        {
                            camera.posX += (camera.targetX - camera.posX) / camera.mode;
                            camera.posY += (camera.targetY - camera.posY) / camera.mode;
                            break;
                        }
                        camera.moving = false;
                        camera.posX = camera.targetX;
                        camera.posY = camera.targetY;
                    }
                    break;
                case 1:
                    camera.stepToward();
                    break;
                // The camera holds still until the clock reaches tickStamp, then jumps to the
                // target; tickStampB records the last frame time.
                case 2: // jump to the target once the end time is reached
                    if (clock < camera.tickStamp)
                    {
                        camera.posX += 0;
                        camera.posY += 0;
                    }
                    else
                    {
                        camera.posX = camera.targetX;
                        camera.posY = camera.targetY;
                        camera.moving = false;
                    }
                    camera.tickStampB = clock;
                    break;
                // Each frame covers the remaining distance divided by duration: from 0 toward 100
                // with duration 4 the step is 25; a step that rounds to zero on both axes snaps to
                // the target, and a duration of 0 or less stops at once.
                case 3: // ease in, slowing down near the target
                    if (camera.duration > 0)
                    {
                        int stepX = (camera.targetX - camera.posX) / camera.duration;
                        int stepY = (camera.targetY - camera.posY) / camera.duration;
                        if (stepX == 0 && stepY == 0)
                        {
                            camera.posX = camera.targetX;
                            camera.posY = camera.targetY;
                            camera.duration = 0;
                            camera.moving = false;
                        }
                        else
                        {
                            camera.posX += stepX;
                            camera.posY += stepY;
                        }
                        // Within one whole unit of the target on both axes, duration halves, so
                        // the fraction covered per frame grows for the last approach.
                        if (Math.abs(MathUtil.fromFixed(camera.targetX) - MathUtil.fromFixed(camera.posX)) <= 1
                         && Math.abs(MathUtil.fromFixed(camera.targetY) - MathUtil.fromFixed(camera.posY)) <= 1)
                        {
                            camera.duration >>= 1;
                        }
                        // A duration of 1 or less, whether reached by halving or set that way,
                        // ends the scroll exactly on the target.
                        if (camera.duration <= 1)
                        {
                            camera.posX = camera.targetX;
                            camera.posY = camera.targetY;
                            camera.duration = 0;
                            camera.moving = false;
                        }
                        break;
                    }
                    camera.moving = false;
                    break;
                case 4: // timed curve
                {
                    // A zero tickStampB marks the first frame of this scroll, when both timestamps
                    // are set to the current clock.
                    if (camera.tickStampB == 0L)
                    {
                        camera.tickStampB = clock;
                        camera.tickStamp = clock;
                    }
                    int origin = MathUtil.fromFixed(0);
                    // Once the clock reaches tickStamp the camera snaps to the target but moving
                    // stays set; the stall check below clears it on a following frame once the
                    // position no longer changes.
                    if (clock >= camera.tickStamp)
                    {
                        camera.posX = camera.targetX;
                        camera.posY = camera.targetY;
                        break;
                    }
                    camera.posX = 0 + MathUtil.toFixed(MathUtil.ease(origin) * MathUtil.fromFixed(camera.targetX) >> 6);
                    camera.posY = 0 + MathUtil.toFixed(MathUtil.ease(origin) * MathUtil.fromFixed(camera.targetY) >> 6);
                    break;
                }
            }
        }

        // Keep the camera inside the map
        cameraPos.posX = Math.min(maxScrollX,Math.max(0, cameraPos.posX));
        cameraPos.posY = Math.min(maxScrollY,Math.max(0, cameraPos.posY));

        // Don't loop failed scrolling commands forever
        if ((cameraPos.moving) && (cameraPos.kind != 2) && (cameraPos.posX==priorX) && (cameraPos.posY==priorY)) cameraPos.moving = false;

        // Drift parallax background
        int change = (cameraPos.posX-priorX);
        for (int i=0; i<layerOffsets.length; i++)
        {
            layerOffsets[i].posX += scaleDown(change,GameConstants.parallaxFactors[level][i]);
            layerOffsets[i].posY =  cameraPos.posY;
        }

        // Then perform normal tasks
        super.update(elapsed);

        // The viewport is rebuilt last, from the final camera position.
        updateViewport();
    }


    /** Draws the driller boss: its arena, body and shield overlay. */
    public final void drawExtras(GraphicsContext graphics0)
    {
        // Drawn only while the active boss is a driller (mode 13); the arena marker is drawn
        // first, then the body at launchPoint relative to the camera.
        if ((activeBoss!=null)&&(((PathFollower)activeBoss).mode == 13))
        {
            DrillerBoss boss = (DrillerBoss)activeBoss;
            Point2 focus = cameraPos;
            GraphicsContext graphics = graphics0;
            boss.linkedNode.draw(graphics,focus);
            // In state 26 the body uses the first frame listed for its aim sector; in any other
            // state the current animation frame is drawn.
            if (boss.state==26)
                boss.animation.sprite.draw(graphics,0,GameConstants.aimFirstFrames[boss.aimSector],MathUtil.fromFixed(boss.launchPoint.posX-focus.posX),MathUtil.fromFixed(boss.launchPoint.posY-focus.posY),20,0);
            else boss.animation.drawAt(graphics,0,MathUtil.fromFixed(boss.launchPoint.posX-focus.posX),MathUtil.fromFixed(boss.launchPoint.posY-focus.posY),20,0);

            // shield overlay
            if ((boss.state!=0)&&(boss.hitDealt)) {
                // The shield shows once the boss has left state 0 and hitDealt is set; sequences
                // below 2 use the Tuning offsets, later ones fixed screen offsets, both shifted by
                // the boss offset.
                if (boss.effect.sequence<2) { // small shield
                    boss.effect.draw(graphics,MathUtil.fromFixed(Tuning.offsetX+boss.offset.posX),MathUtil.fromFixed(Tuning.offsetY+boss.offset.posY),3);
                }
                else { // large shield
                    boss.effect.draw(graphics,59+MathUtil.fromFixed(boss.offset.posX),250+MathUtil.fromFixed(boss.offset.posY),3);
                }
            }
        }
    }
    /**
     * Draws the map, then entities, then edge arrows for off-screen pursuers, and finally the base
     * layer on top.
     */
    public final void render(GraphicsContext graphics0)
    {
        drawMap(graphics0);
        renderEntities(graphics0);
        // draw arrows at the screen edge for off camera pursuers

        for(int i=0;i<pursuers.size();i++)
        {
            GameEntity enemy = (GameEntity)pursuers.elementAt(i);
            if (!enemy.isOnScreen(cameraPos))
            {
                // The pursuer's screen position is clamped to the screen rectangle, so an arrow
                // always lands on the visible area.
                int x = Math.max(0, Math.min(toPixels(enemy.position.posX-cameraPos.posX), mapWidth));
                int y = Math.max(0, Math.min(toPixels(enemy.position.posY-cameraPos.posY), mapHeight));

                // Each arrow is a 10 pixel black triangle with a red one inset by a pixel inside
                // it, giving a black outline; its tip sits at the clamped point and its base lies
                // 10 pixels behind it, 5 above and 5 below.
                int size = 10;
                graphics0.setColor(0xFF0000);
                // Only a clamped X of 0 gives an arrow pointing left; any other X, including a
                // pursuer off the top or bottom, gets one pointing right.
                if (x==0) {
                        graphics0.setColor(0x000000);
                        graphics0.fillTriangle(
                            x           , y
                            ,x+(size)   , y-(size>>1)
                            ,x+(size)   , y+(size>>1)
                        );
                        graphics0.setColor(0xFF0000);
                        graphics0.fillTriangle(
                            x+1         , y
                            ,x+(size)-1 , y-(size>>1)+1
                            ,x+(size)-1 , y+(size>>1)-1
                        );
                }
                else {
                        graphics0.setColor(0x000000);
                        graphics0.fillTriangle(
                            x           , y
                            ,x-(size)   , y-(size>>1)
                            ,x-(size)   , y+(size>>1)
                        );
                        graphics0.setColor(0xFF0000);
                        graphics0.fillTriangle(
                            x-1         , y
                            ,x-(size)+1 , y-(size>>1)+1
                            ,x-(size)+1 , y+(size>>1)-1
                        );
                    }
            }
        }
        super.render(graphics0);
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// Input Support /////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    public final void pauseGame()
    {
        super.pauseGame();
    }
    public final void resumeGame()
    {
        super.resumeGame();
    }
    public final void onKey(int key, long delta)
    {
        super.onKey(key, delta);
    }

    /** No level of this kind is a boss level. */
    public final boolean isBossLevel()
    {
        // Every level falls to the default, so this returns false for all levels, level 14
        // included.
        switch(level)
        {
            default: return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// Boss Handling  ///////////////////////////
    ////////////////////////////////////////////////////////////////////////
    private LevelObject findSpawnByType(int kind3)
    {
        // Returns the first floating placement of the kind, or null; placements removed during
        // load step 6 are no longer found.
        for (int i=0; i<world.floatingPlacements.size(); i++)
        {

            LevelObject point = (LevelObject)world.floatingPlacements.elementAt(i);
            if (point.kind3 == kind3) return point;
        }
        return null;
    }

    /** For use with spawns. */
    public final PathFollower createLevelEntity(LevelObject placement)
    {
        if (placement == null) System.out.println("Placement null!");
        PathFollower enemy;
        // The entity starts at the placement's centre in pixels: toPixels of its position plus
        // half its width and height.
        int x = (toPixels(placement.position.posX)+(placement.width>>1));
        int y = (toPixels(placement.position.posY)+(placement.height>>1));

        // Kind 12 and kind 42 always become the active boss; kind 38 replaces the active boss only
        // when the current one is in mode 12; an unknown kind is logged and built as a kind 25
        // walker.
        switch(placement.kind3)
        {
            case 6:
                enemy           = new PursuerActor(this, placement, x, y);
                break;
            case 12:
                enemy           = new Enemy(this,placement,x,y);
                if (level==13) ((Enemy)enemy).variant  = 1;
                activeBoss = (Enemy)enemy;
                 break;
            case 25:
                enemy           = new Walker(this,placement,x,y,1);
                break;
            case 30:
                enemy           = new Walker(this,placement,x,y,10);
                break;
            case 35:
                enemy           = new Walker(this,placement,x,y,2);
                break;
            case 36:
                enemy           = new Walker(this,placement,x,y,11);
                break;
            case 38:
                enemy           = new AttackActor(this,placement,x,y);
                System.out.println("Megatron placement read");
                if ((activeBoss != null)&&(((PathFollower)activeBoss).mode == 12))
                {
                    activeBoss        = enemy;
                }
                break;
            case 37:
                enemy           = new Walker(this,placement,x,y,3);
                break;
            case 42:
            {
                DrillerBoss driller    = new DrillerBoss(this, placement, x, y);
                enemy       = driller;
                PaperDoll doll = createDoll(86);
                // The driller's digit animation takes its sprite set from createDoll, so it shares
                // the cached set for id 86.
                digitAnim = new Animation();
                digitAnim.setFrames(GameConstants.digitRanges,doll);
                // Point this level at the new boss for special behavior and assets
                activeBoss  = driller;
                // pivot is the arena copy made in load step 6, so the fixed placements must be
                // read before any driller spawns.
                driller.pivot    = chain;
                // special accommodations for airborne version:
                if (level==12) driller.phase = 1;
                driller.reset();
                {   // place the boss relative to its map marker
                    LevelObject hudBox = placement;
                    DrillerBoss boss   = driller;
                    boss.linkedNode  = hudBox;
                    boss.anchorPoint = new Point2(MathUtil.fromFixed(hudBox.position.posX),MathUtil.fromFixed(hudBox.position.posY));
                    // launchPoint is moved left from the anchor by the sprite width less the
                    // marker width, so a sprite wider than the marker extends to its left;
                    // position is then placed at fixed offsets from launchPoint.
                    boss.launchPoint = new Point2(MathUtil.fromFixed(boss.anchorPoint.posX)-(boss.animation.sprite.width-MathUtil.fromFixed(boss.linkedNode.width)),MathUtil.fromFixed(boss.anchorPoint.posY));
                    {
                        int x3 = boss.launchPoint.posX;
                        int y3 = boss.launchPoint.posY;
                        boss.position = new Point2(154+MathUtil.fromFixed(x3),30+MathUtil.fromFixed(y3));
                    }
                    boss.hitOffsetX = 0;
                    boss.hitOffsetY  = Tuning.bossHeight;
                    boss.sizeX        = Tuning.bossWidth;
                    boss.sizeY        = Tuning.bossHeight;
                }
                break;
            }
            default:
                System.out.println("Unknown enemy spawn: "+Integer.toString(placement.kind3));
                enemy           = new Walker(this,placement,x,y,1);
                break;
        }

        // Use object health
        enemy.health = (enemy.maxHealth = placement.health);
        enemy.reset();

        // Every entity made here is updated and drawn through entities and aims at the player, so
        // the player must exist first.
        entities.addElement(enemy);
        enemy.target = player;
        return enemy;
    }


    /** Sprite sets are built on first use and cached. */
    public final PaperDoll createDoll(int subtype)
    {   // Check the sprite cache first
        // The cache key is the boxed id; a hit returns the same sprite set object every time.
        Integer spriteDoll = new Integer(subtype);
        if (spriteCache.containsKey(spriteDoll)) return (PaperDoll)spriteCache.get(spriteDoll);
        else {
            PaperDoll doll = null;
            // Each known id builds a sprite set of one to four named parts, each from a Frame of
            // two resource ids, and caches it under that id.
            switch(subtype)
            {
                case 30:
                {
                    doll          = new PaperDoll(30);
                    Frame seq1 = new Frame(31,32);
                    Frame seq2 = new Frame(33,34);
                    Frame seq3 = new Frame(35,36);
                    doll.addPart("optimus_master", seq1);
                    doll.addPart("optimus_alpha", seq2);
                    doll.addPart("optimus_cannon", seq3);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 37:
                {
                    doll          = new PaperDoll(37);
                    Frame seq   = new Frame(38,39);
                    Frame seqB  = new Frame(40,41);
                    doll.addPart("ship", seq);
                    doll.addPart("ship_shadow", seqB);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 42:
                {
                    doll          = new PaperDoll(42);
                    Frame seq5 = new Frame(43,44);
                    Frame seq6 = new Frame(45,46);
                    doll.addPart("sentinel_master", seq5);
                    doll.addPart("sentinel_alpha", seq6);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 47:
                {
                    doll          = new PaperDoll(47);
                    Frame seq9  = new Frame(48,49);
                    Frame seq10 = new Frame(52,53);
                    doll.addPart("dreadbots_master",seq9);
                    doll.addPart("dreadwind_shadow",seq10);
                    Frame seq11 = new Frame(50,51);
                    Frame seq12 = new Frame(54,55);
                    doll.addPart("dreadwind_alpha",seq11);
                    doll.addPart("dreadwind_electricity",seq12);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 56:
                {
                    doll          = new PaperDoll(56);
                    Frame seq15 = new Frame(57,58);
                    Frame seq16 = new Frame(59,60);
                    doll.addPart("bumblebee_master",seq15);
                    doll.addPart("bumblebee_alpha",seq16);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 61:
                {
                    doll          = new PaperDoll(61);
                    Frame seq17 = new Frame(62,63);
                    Frame seq18 = new Frame(64,65);
                    Frame seq19 = new Frame(66,67);
                    doll.addPart("mega_master",seq17);
                    doll.addPart("megatron_alpha",seq18);
                    doll.addPart("mega_electricity",seq19);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 68:
                {
                    doll          = new PaperDoll(68);
                    Frame seq20 = new Frame(69,70);
                    Frame seq21 = new Frame(71,72);
                    doll.addPart("girder",seq20);
                    doll.addPart("girder_electricity",seq21);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 73:
                {
                    doll          = new PaperDoll(73);
                    Frame sequence3  = new Frame(74,75);
                    Frame sequence4  = new Frame(76,77);
                    doll.addPart("driller_master", sequence3);
                    doll.addPart("driller_alpha", sequence4);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 78:
                {
                    doll                   = new PaperDoll(78);
                    Frame drillDamSeq  = new Frame(79,80);
                    doll.addPart("driller_damage", drillDamSeq);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 81:
                {
                    doll             = new PaperDoll(81);
                    Frame seq22   = new Frame(82,83);
                    Frame seq23   = new Frame(84,85);
                    doll.addPart("shockwave_master", seq22);
                    doll.addPart("shockwave_alpha", seq23);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 86:
                {
                    doll              = new PaperDoll(86);
                    Frame plasmaSeq= new Frame(87,88);
                    doll.addPart("plasmaBlast", plasmaSeq);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 89:
                {
                    doll = new PaperDoll(89);
                    Frame seq24 = new Frame(90,91);
                    doll.addPart("crate", seq24);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 92:
                {
                    doll = new PaperDoll(92);
                    Frame seq25 = new Frame(93,94);
                    doll.addPart("electricity", seq25);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
                case 98:
                {
                    doll = new PaperDoll(98);
                    Frame seq27 = new Frame(99,100);
                    Frame seq28 = new Frame(101,102);
                    doll.addPart("generator_paperdoll", seq27);
                    doll.addPart("generator_electricity", seq28);
                    spriteCache.put(spriteDoll, doll);
                    break;
                }
            }
            // An id with no case returns null and caches nothing, so each later call for it tries
            // again and returns null again.
            return doll;
        }
    }


    /////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// Spawning  ////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    /** True if the placement lies past the spawn limit. */
    protected final boolean canSpawn(LevelObject enemy)
    {
        // Placements exactly at the limit are rejected: with a limit of 100, X 100 gives false and
        // X 101 gives true.
        if (enemy.position.posX > spawnLimit.posX)
            return true;
        return false;
    }


    ////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Target Handling  ///////////////////////
    ////////////////////////////////////////////////////////////////////////
    /** Starts the pursuit waves linked to the given spawn marker, confining the camera around its current position. */
    public final void startPursuit(LevelObject spawn)
    {
        // The pursuit window reaches a third of a screen either side of the current camera: camera
        // 60 with tilesAcross 30 gives 50 to 70.
        cameraMaxX  = (cameraPos.posX+tilesAcross/3);
        cameraMinX  = (cameraPos.posX-tilesAcross/3);
        chasing     = true;
        holding     = false;
        // Step 1 gathers enemies already on their way to this spawn before any new ones are
        // created.
        chainStep   = 1;
        targetSpawn = spawn;
        nextPursuitWave();
    }
    /** Gathers the next pursuit wave: first the enemies already heading for the target spawn, then the linked spawns of each step. */
    private void nextPursuitWave()
    {
        try {
            // Each call replaces the wave, so pursuers never carry over from one step to the next.
            pursuers.removeAllElements();
            if (chainStep == 1)
            {
                for (int i=0;i < entities.size();i++)
                {
                    GameEntity enemy = ((GameEntity)entities.elementAt(i));

                    if(enemy.kind == 1)
                    {
                        PathFollower e = (PathFollower)enemy;
                        // Only PathFollower entities of kind 1 whose current node links to the
                        // target join, and each is pointed at the target spawn.
                        if (((e.currentNode != null) && (e.currentNode.linkedObject == targetSpawn)))
                        {
                            e.nextNode = targetSpawn;
                            pursuers.addElement(e);
                        }
                    }
                }
                chainStep++;
                // With nobody already heading for the target, the method calls itself at once for
                // step 2, so a pursuit never starts with an empty first wave.
                if (pursuers.size() == 0)
                {
                    nextPursuitWave();
                    return;
                }
            }
            else  // spawns linked to the target for this step
            {
                for (int i=0; i<world.floatingPlacements.size(); i++)
                {
                    LevelObject spawn = (LevelObject)world.floatingPlacements.elementAt(i);
                    switch(spawn.kind3)
                    {
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 42:
                               // Step N spawns every placement with subType N linked to the
                               // target; unlike load step 6, these placements are not removed from
                               // the map list.
                               if ((spawn.subType==chainStep)&&(spawn.linkedObject==targetSpawn))
                               {
                                   PathFollower monster = createLevelEntity(spawn);
                                   monster.nextNode = targetSpawn;
                                   monster.reset2();
                                   pursuers.addElement(monster);
                               }
                               break;
                    }
                }
                // No more waves: release the camera back to the player
                if (pursuers.size() == 0)
                {
                	chasing = false;
                    if (player.position.posX-toTiles((mapWidth>>1)) > cameraMinX)
                    {
                        cameraPos.setPixelTarget(toPixels(player.position.posX-toTiles((mapWidth>>1))),
                                    toPixels(player.position.posY-toTiles((mapHeight>>1))),toTiles(30));
                    }
                    else {
                        lastScrollX = cameraPos.posX;
                    }
                    // The player is frozen with zero velocity, and holding marks that the waves
                    // have ended.
                    player.setPaused(true);
                    player.velocity.posX = 0;
                    player.velocity.posY = 0;
                    holding = true;

                    Point2 hit = new Point2();
                    showHitEffect();
                }
                // The step advances after each later wave, so wave N uses the placements with
                // subType N.
                chainStep++;
            }
        }
        catch (Exception e) { }
    }

    public final void centerCameraOnPlayer()
    {
        // The camera centres on the player and is clamped to the map, and lastScrollX is put half
        // a screen behind it: camera 40 with tilesAcross 20 gives 30, the furthest back free
        // tracking may then scroll.
        cameraPos.posX = Math.min(maxScrollX,Math.max(0, player.position.posX - toTiles((mapWidth>>1))));
        cameraPos.posY = Math.min(maxScrollY,Math.max(0, player.position.posY - toTiles((mapHeight>>1))));
        lastScrollX = (cameraPos.posX-(tilesAcross>>1));
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////////  Boss Support          ////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    public final void startBossEncounter()
    {
        // Levels 4, 9 and 13 set the next id and open the dialog at once; level 13 picks the id by
        // boss mode, 24 for mode 5 and 25 for any other; levels 2 and 12 set an id and play a
        // cutscene below instead.
        if (level==4)
        {
            nextLevelId = 8;
            setState(3);
        }
        else if (level==2) nextLevelId = 4;
        else if (level==9) {
            nextLevelId = (15);
            setState(3);
        }
        else if (level==12)
        {
            nextLevelId = 20;
        }
        else if (level==13)
        {
            if (((PathFollower)activeBoss).mode == 5)
            {
                nextLevelId = 24;
                setState(3);
            }
            else {
                nextLevelId = 25;
                setState(3);
            }
        }


        // The driller's path is followed link by link to its last node, whose kind is cleared, and
        // the camera pans in 30 steps to half a screen and half a boss width before that node's X,
        // at the marker's Y.
        if ((level==2)||(level==12))
        { // boss appearance: pan the camera to the end of the boss path
            DrillerBoss boss = (DrillerBoss)activeBoss;
            LevelObject end = boss.linkedNode.linkedObject;
            while(end.linkedObject != null) end = end.linkedObject;
            end.kind3 = 0;
            cameraPos.setTargetMode(MathUtil.fromFixed(end.position.posX-(tilesAcross>>1)-(Tuning.bossWidth>>1))
                                   , MathUtil.fromFixed(boss.linkedNode.position.posY), 30);
            // The cutscene is set before state 2 is entered, so update handles the pan as a
            // cinematic and starts the boss once it ends.
            cinematic = true;
            setState(2);
            player.setPaused(true);
            // The player's hit box is resized for the boss fight while it stays frozen.
            player.hitBottomPad = Tuning.hitPadHeight;
            player.hitTop      = player.hitOffsetY+(Tuning.hitPadHeight>>1);
        }

    }

    public final void restart()
    {
        // Spawning starts again from the last checkpoint (the map's start point before one is reached)
        spawnLimit.set(checkpoint);
        // Health is carried over and the meter emptied, then saved as the stats to restore before
        // the level is reset.
        stats.health = player.health;
        stats.meter       = 0;
        savedStats.copyFrom(stats);
        resetLevel();
        // Centring comes last, so it uses the player position as resetLevel leaves it.
        centerCameraOnPlayer();
    }

    public final void focusCamera(int type)
    {
        switch(type)
        {
            // Types 0 and 1 scroll to the player; any other type scrolls to the boss: on level 9
            // the kind 15 spawn, which must be in the map; on level 14 bossPosition with a pixel
            // target at speed toTiles(10); elsewhere bossPosition.
            case 0:
            case 1: cameraPos.setTarget(toPixels(player.position.posX-toTiles((mapWidth>>1))),
                                        toPixels(player.position.posY-toTiles((mapHeight>>1)))); break;
            default: if(level == 9){
            	         GameEntity host_enemy = findSpawnByType(15);
                         cameraPos.setTarget(toPixels(host_enemy.position.posX-toTiles((mapWidth>>1))),
                                                                toPixels(host_enemy.position.posY-toTiles((mapHeight>>1))));
                         break;
                     }
                     if(level == 14){
                        cameraPos.setPixelTarget(toPixels(bossPosition.posX-toTiles((mapWidth>>1))),
                                                    toPixels(bossPosition.posY-toTiles((mapHeight>>1))),toTiles(10));
                        break;
                     }
                     cameraPos.setTarget(toPixels(bossPosition.posX-toTiles((mapWidth>>1))),
                                         toPixels(bossPosition.posY-toTiles((mapHeight>>1))));
                     break;
        }
        // Phase 1 makes the state 3 update wait for the scroll and then return to phase 0;
        // setPhase also unpauses the player.
        setPhase(1);
    }

    public final void endDialog(int key)
    {
         // These ids start a boss fight after the dialog; id 19 does so only when an attack target
         // is set.
         switch (nextLevelId)
         {
            case 4:
            case 15:
            case 19:
            case 20:
            case 24:
            case 25:
                if(nextLevelId == 19) {
                    if(attackTarget == null)
                    {
                        break;
                    }
                }
                cinematic = true;
                // The fight window reaches a third of a screen either side of the scroll that
                // centres the player.
                cameraMaxX  = (player.position.posX-(tilesAcross>>1)+tilesAcross/3);
                cameraMinX  = (player.position.posX-(tilesAcross>>1)-tilesAcross/3);
                player.setPaused(false);
                player.state = 0;
                player.level = 0;
                // The boss marked dead on entering state 3 is revived; a mode 5 boss and a mode 12
                // boss each get their starting state.
                activeBoss.dead = false;
                if (((PathFollower)activeBoss).mode == 5)
                    ((Enemy)activeBoss).setState4(1);
                if (((PathFollower)activeBoss).mode == 12) {
                    ((AttackActor)activeBoss).setState3(1);
                }
                break;

            default: break;

            }
        // Ids 21 and 28 leave without re-entering the game here; ids 4 and 20 call enterGame a
        // second time below, after the driller is put in state 19, and then return to play state
        // 2.
        if ((nextLevelId != 21) && (nextLevelId != 28)) enterGame();
        if((nextLevelId == 4) || nextLevelId == 20){
            ((DrillerBoss)activeBoss).changeState(19);
            cinematic = true;
            enterGame();
            setState(2);
        }
        super.endDialog(key);
    }

    /** Switches the level phase; the player moves again unless the new phase holds him still. */
    public final void setPhase(int phase0)
    {
        // Every phase change first unpauses the player, so only phase 3 leaves it paused.
        getPlayer().setPaused(false);
        switch (phase0)
        {
            case 2:       {
                // On level 9, phase 2 plays the boss's body animation and moves it toward the kind
                // 16 spawn at speed toTiles(5); update's state 3 phase 2 branch tracks it there.
                if(level == 9){
                    GameEntity host_enemy = findSpawnByType(16);
                    ((PathFollower)activeBoss).bodySprite.play(1, 2, -1);
                    activeBoss.position.setPixelTarget(toPixels(host_enemy.position.posX), toPixels(host_enemy.position.posY), toTiles(5));

                }
                break;
            }
            case 3:   {
                // Phase 3 scrolls the camera back to the player in 15 steps, with the player
                // frozen until update returns to phase 0 and unpauses it.
                cameraPos.setTargetMode(toPixels(player.position.posX-toTiles((mapWidth>>1))),
                    toPixels(player.position.posY-toTiles((mapHeight>>1))),15);
                getPlayer().setPaused(true);
                break;
            }
        }
        // The phase field changes last, after the camera and boss targets are set.
        super.phase = phase0;
    }
}
