/*
 * Runs a multi-state boss fight: changeState resets stateTimer and starts the animation for the
 * new state, and update moves each state on once its animation ends or stateTimer passes a limit.
 * In the early phases the boss slams through its TentacleEnemy husks. The husks are placed at
 * homePos plus offset every tick, and their combined health stands in for the boss's own.
 * onCollision deals damage only in states 20 to 26. reset must build the animations before update
 * or draw run. State 14 parks the husk, offset and home point on the GameEngine, and startFight
 * reads them back.
 */
package unnamed;

import java.util.Random;

public final class DrillerBoss extends PathFollower {

    /**
     * Current state number: 1→2→17→18 leads into the slam loop 3→4→5→6→7, 9–13 is the single-husk
     * slam loop, 14 and 16 hand over to the shooting states 20–26, and 15 or 23 end the fight with
     * world state 7.
     */
    int state;

    /**
     * Frame time since the last state change; it is not reset when entering or leaving state 22,
     * so a flinch does not restart state 20's wait of 8000.
     */
    private int stateTimer;

    /**
     * While this is under 500, draw uses the skin doll instead of the body sprite; update adds
     * frame time, so a value set lower shows the doll until the sum reaches 500.
     */
    int hitFlashTimer;

    /**
     * Frame time since a slam started the camera shake; update stops the shake at 200.
     */
    private int shakeTimer;

    Animation animation;

    Animation effect;

    private PaperDoll skin;

    /**
     * Set on a slam's impact frame so one slam hits only once; update clears it when effect
     * sequence 1 or 3 finishes, which states 7, 8 and 13 play.
     */
    boolean hitDealt;

    private boolean shaking;

    /**
     * Two weapons for state 25: index 1 serves the pass entered with volleyCount 1, index 0 every
     * other pass.
     */
    private Weapon[] projectiles;

    /**
     * Slam rounds left: starts at 3 and drops by one in state 8, and attackRounds - 1 indexes the
     * arrowRows tables, so rounds 3, 2 and 1 use rows 2, 1 and 0.
     */
    int attackRounds;

    /**
     * Husk slammed in states 5–7, chosen in state 4; each index shifts the arrowRowsC row by
     * three.
     */
    int selectedHusk;

    /**
     * Four husks created in changeState(1): indices 0–2 are phase 0's slam targets, and index 3
     * gets its own spot, plus its health and damage from the anchor's husk_hp and husk_dmg.
     */
    private TentacleEnemy[] husks;

    private Random random;

    /**
     * With 0, boss health sums three husks and running out of rounds ends the fight in state 15;
     * with 1, it sums four husks and moves on to state 9.
     */
    int phase;

    /**
     * Limits state 25 to one shot per run of a shot frame; it is cleared whenever the current
     * frame is not a shot frame.
     */
    private boolean shotFired;

    Point2 launchPoint;

    Point2 anchorPoint;

    /**
     * Home point shared by the boss and the husks: set from the camera in state 1 and in phase 1's
     * state 8, and restored from world.savedHome by startFight.
     */
    private Point2 homePos;

    /**
     * Displacement from homePos, eased toward the target in states 3 and 9; state 14 hands the
     * same object to world.savedOffset.
     */
    Point2 offset;

    private int aimAngle;

    /**
     * Band 0–5 of aimAngles that holds the direction to the target, set by updateBand; state 25
     * plays sequence 7 + aimSector.
     */
    int aimSector;

    /**
     * Shot passes in the current volley, counted up on entering 25; when a pass ends, 0 goes back
     * to 26, 1 plays another pass, and 2 resets the count and goes back to idle in 20.
     */
    private int volleyCount;

    /**
     * State 20 fires at once after its wait only when it was entered from the flinch state 22.
     */
    private int previousState;

    LevelObject linkedNode;

    private int baseHealth;

    /**
     * Set in state 14 and in startFight; until then update overwrites health with the husk total.
     */
    private boolean enraged;

    /**
     * Level chain object that state 16 copies into three crates.
     */
    LevelObject pivot;

    /**
     * Takes the anchor's shockwave_hp as base health and sizes the collision box from Tuning; no
     * sprites are built here, so reset must run before drawing.
     */
    public DrillerBoss(GameEngine world, LevelObject anchor, int x, int y) {
        kind = 1;
        this.world = world;
        facing = 0;
        mode = 13;
        position = new Point2(x, y);
        frameMin = world.enemyAttributes[13][1];
        frameMax = world.enemyAttributes[13][2];
        int shockwaveHp = anchor.getPropertyValue("shockwave_hp");
        baseHealth = shockwaveHp;
        maxHealth = shockwaveHp;
        health = shockwaveHp;
        shape = 0;
        velocity = new Point2(0, 0);
        scaledX = -1;
        currentNode = anchor;
        height = Tuning.boxHeight;
        width = Tuning.boxWidth;
        // Centres the hit box on the Tuning anchor: for example, hitAnchorX 40 and width 20 give
        // hitOffsetX = 40 - 10 = 30.
        hitOffsetX = Tuning.hitAnchorX - (width >> 1);
        hitOffsetY = Tuning.hitAnchorY - (height >> 1);
        sizeX = Tuning.boxSizeX;
        sizeY = Tuning.boxSizeY;
        sizeZ = Tuning.boxSizeZ;
        hitBottomPad = Tuning.hitBottomPadValue;
        // Starting at 500 means draw uses the normal body sprite, not the flash skin.
        hitFlashTimer = 500;
        velocity = new Point2(0, 0);
        facing = 128;
        facingBackward = true;
        speedLimit = 0;
        projectiles = new Weapon[2];
        projectiles[0] = new Weapon(world, this, 15, 0);
        projectiles[1] = new Weapon(world, this, 16, 0);
        minStopDistance = world.mapWidth / 5;
        maxStopDistance = world.mapWidth;
        attackRounds = 3;
        selectedHusk = 0;
        // One husk per starting round plus the extra husk at index 3.
        husks = new TentacleEnemy[attackRounds + 1];
        shotFired = false;
        random = new Random();
        phase = 0;
        state = 0;
        offset = new Point2(0, 0);
    }

    /**
     * Builds the body, shockwave and damage-effect animations and the skin doll only once, using
     * an unset body frame-range table as the not-yet-built sign; the shockwave then loops sequence
     * 13.
     */
    public final void reset() {
        if (super.bodySprite.frameRanges == null) {
            PaperDoll motions = world.createDoll(73);
            super.bodySprite = new Animation();
            super.bodySprite.setFrames(GameConstants.drillerRanges, motions);
            PaperDoll effects = world.createDoll(81);
            animation = new Animation();
            animation.setFrames(GameConstants.shockwaveRanges, effects);
            PaperDoll ambient = world.createDoll(78);
            effect = new Animation();
            effect.setFrames(GameConstants.drillerDamageRanges, ambient);
            skin = new PaperDoll(73);
            ImageBuffer shell = MathUtil.makeImage(74, 4, 1);
            Frame masterFrame = new Frame(shell);
            Frame alphaFrame = new Frame(76, 77);
            skin.addPart("driller_master", masterFrame);
            skin.addPart("driller_alpha", alphaFrame);
            animation.play(13, 2, -1);
        }
    }

    public final void draw(GraphicsContext gfx, Point2 viewport) {
        if (state != 0) {
            int vx = 0;
            int vy = 0;
            if (world.cameraShaking) {
                vx = world.shakeOffset.posX;
                vy = world.shakeOffset.posY;
            }
            // Only states 2–26 draw the body; the body sprite is shifted against the camera shake,
            // but the skin doll is not.
            if (state >= 2 && state <= 26) {
                if (hitFlashTimer < 500) {
                    skin.draw(gfx, 0, super.bodySprite.currentFrame(), MathUtil.toPixels(offset.posX), MathUtil.toPixels(offset.posY), 20, 0);
                } else {
                    super.bodySprite.drawAt(gfx, frameIndex, MathUtil.toPixels(offset.posX - vx), MathUtil.toPixels(offset.posY - vy), 20, 0);
                }
            }
        }
        // scaledX is -1 when no melee hit is showing; otherwise it indexes world.meleeHits, which
        // is drawn relative to the viewport.
        if (scaledX >= 0) {
            Animation anim = world.meleeHits[scaledX];
            anim.draw(gfx, MathUtil.toPixels(anim.position.posX - viewport.posX), MathUtil.toPixels(anim.position.posY - viewport.posY), 3);
        }
    }

    /**
     * Records the old state, resets stateTimer unless 22 is on either side of the change, runs the
     * entry action for newState, and only then stores newState.
     */
    final void changeState(int newState) {
        previousState = state;
        if (newState != 22 && state != 22) {
            stateTimer = 0;
        }
        switch (newState) {
            case 1:
                Point2 center = world.getCamera();
                // Home sits 59 px right of and 250 px below the camera point, and every husk is
                // spawned there first.
                homePos = new Point2(MathUtil.toPixels(center.posX) + 59, MathUtil.toPixels(center.posY) + 250);
                for (int i = 0; i < husks.length; i++) {
                    husks[i] = new TentacleEnemy(world, currentNode, MathUtil.toPixels(center.posX) + 59, MathUtil.toPixels(center.posY) + 250, this, i);
                    // Husk 3 moves to the Tuning offset from the camera and takes husk_hp as its
                    // health and husk_dmg in speedLimit.
                    if (i == 3) {
                        husks[i].position.posX = center.posX + Tuning.offsetX;
                        husks[i].position.posY = center.posY + Tuning.offsetY;
                        husks[i].health = husks[i].maxHealth = currentNode.getPropertyValue("husk_hp");
                        husks[i].speedLimit = currentNode.getPropertyValue("husk_dmg");
                    }
                    world.entities.addElement(husks[i]);
                }
                break;
            case 2:
                world.startShake();
                super.bodySprite.play(0, 1, 1);
                break;
            case 3:
                super.bodySprite.play(GameConstants.arrowRowsA[attackRounds - 1], 2, -1);
                break;
            case 4:
                super.bodySprite.play(GameConstants.arrowRowsB[attackRounds - 1], 1, 1);
                break;
            case 5:
                // Each husk owns three rows in a row after the arrowRowsC base, used by states 5,
                // 6 and 7; for example, husk 2 in round 3 slams with row arrowRowsC[2] + 6.
                super.bodySprite.play(GameConstants.arrowRowsC[attackRounds - 1] + selectedHusk * 3, 1, 1);
                break;
            case 6:
                super.bodySprite.play(GameConstants.arrowRowsC[attackRounds - 1] + selectedHusk * 3 + 1, 2, -1);
                break;
            case 7:
                if (attackRounds > 0) {
                    effect.play(3, 1, 1);
                } else {
                    effect.play(1, 1, 1);
                }
                super.bodySprite.play(GameConstants.arrowRowsC[attackRounds - 1] + selectedHusk * 3 + 2, 1, 1);
                // The husk is made solid again after the slam's impact left it non-solid.
                husks[selectedHusk].solid = true;
                break;
            case 8:
                if (attackRounds > 0) {
                    effect.play(3, 1, 1);
                } else {
                    effect.play(1, 1, 1);
                }
                super.bodySprite.play(GameConstants.arrowRowsD[attackRounds - 1], 1, 1);
                break;
            case 9:
                super.bodySprite.play(29, 2, -1);
                break;
            case 10:
                super.bodySprite.play(30, 1, 1);
                break;
            case 11:
                super.bodySprite.play(31, 1, 1);
                break;
            case 12:
                super.bodySprite.play(32, 2, -1);
                break;
            case 13:
                husks[3].solid = true;
                effect.play(1, 1, 1);
                super.bodySprite.play(33, 1, 1);
                break;
            case 14:
                super.bodySprite.play(34, 1, 1);
                // Stores the pinned husk, the offset and the home point on the world and passes
                // the target's position to saveCheckpoint; startFight reads these back.
                world.pinnedHusk = husks[3];
                world.savedOffset = offset;
                world.savedHome = homePos;
                world.saveCheckpoint(target.position);
                break;
            case 15:
                world.startShake();
                super.bodySprite.play(28, 1, 1);
                break;
            case 16:
                pivot = ((GameLevel) world).chain;
                TentacleEnemy unit = husks[3];
                Point2[] neighbors = new Point2[3];
                // Places three crates around husk 3. Because >> binds more loosely than +, the
                // raise for the two upper crates is (husk height + chain height) / 2.
                neighbors[0] = new Point2(MathUtil.toPixels(unit.position.posX - (pivot.width >> 1)), MathUtil.toPixels(unit.position.posY));
                neighbors[1] = new Point2(MathUtil.toPixels(unit.position.posX + (unit.width >> 1)), MathUtil.toPixels(unit.position.posY - (unit.height + pivot.height >> 1)));
                neighbors[2] = new Point2(MathUtil.toPixels(unit.position.posX - (pivot.width >> 1) - unit.width), MathUtil.toPixels(unit.position.posY - (unit.height + pivot.height >> 1)));
                for (int i = 0; i < neighbors.length; i++) {
                    DecoratedObject crate = new DecoratedObject();
                    crate.copyFrom((DecoratedObject) pivot);
                    crate.position = neighbors[i];
                    crate.init();
                    crate.subType = 49;
                    world.world.floatingPlacements.addElement(crate);
                    world.world.flaggedPlacements.addElement(crate);
                    world.world.markedPlacements.addElement(crate);
                }
                animation.play(1, 1, 1);
                break;
            case 17:
                animation.play(1, 1, 1);
                break;
            case 18:
                // States 18 and 26 cast the target, so it must be a Unit and a MonsterActor for
                // those states to run.
                Unit player = (Unit) target;
                player.animation.play(GameConstants.tileIndexTable[0][player.kind2], 2, -1);
                ((GameLevel) world).setState(3);
                animation.play(0, 2, -1);
                break;
            case 19:
            case 21:
                animation.play(2, 1, 1);
                break;
            case 20:
                animation.play(0, 2, -1);
                break;
            case 22:
                animation.play(3, 1, 1);
                break;
            case 23:
                animation.play(4, 1, 1);
                break;
            // Count 2 plays sequence 6 and other counts play the aimed sequence for the current
            // band; shotFired is cleared so the new pass can fire.
            case 25:
                shotFired = false;
                if (volleyCount == 2) {
                    animation.play(6, 1, 1);
                } else {
                    animation.play(7 + aimSector, 1, 1);
                }
                volleyCount++;
                break;
            case 26:
                updateBand();
        }
        state = newState;
    }

    /**
     * Finds the aimAngles band that holds the direction to the target: band i covers angles above
     * aimAngles[i+1] (above 0 for the last band) and up to aimAngles[i]. An angle in no band
     * leaves aimSector unchanged, and if bands overlap, the last match wins.
     */
    private void updateBand() {
        aimAngle = GameEngine.directionTo(position, target.position);
        for (int i = 0; i < 6; i++) {
            short nextDist = i + 1 < 6 ? GameConstants.aimAngles[i + 1] : 0;
            if (aimAngle <= GameConstants.aimAngles[i] && aimAngle > nextDist) {
                aimSector = i;
            }
        }
    }

    /**
     * Each tick mirrors husk health, advances the animations and weapons, clears a finished melee
     * hit, adds to the timers, pins the husks, ends a slam's shake after 200 and then runs the
     * current state's step.
     */
    public final void update(long deltaMs) {
        // until enraged, the boss health mirrors the combined health of its husks
        if (state != 0 && !enraged) {
            int total = 0;
            int totalMax = 0;
            int huskCount = phase == 0 ? 3 : 4;
            for (int i = 0; i < huskCount; i++) {
                total += husks[i].health;
                totalMax += husks[i].maxHealth;
            }
            health = total;
            maxHealth = totalMax;
        }
        // Animations and timers use the engine's frame time, while the weapons get the deltaMs
        // passed in.
        long dt = world.root.frameTime;
        super.bodySprite.update(dt, 0);
        effect.update(dt, 0);
        animation.update(dt, 0);
        for (int i = 0; i < projectiles.length; i++) {
            projectiles[i].update(deltaMs);
        }
        if (scaledX >= 0 && !world.meleeHits[scaledX].playing) {
            scaledX = -1;
        }
        stateTimer += (int) dt;
        hitFlashTimer += (int) dt;
        if (!effect.playing && (effect.sequence == 1 || effect.sequence == 3)) {
            hitDealt = false;
        }
        // Any husk position set elsewhere is overwritten here with homePos plus offset.
        for (int i = 0; i < husks.length; i++) {
            if (husks[i] != null) {
                husks[i].position.posX = homePos.posX + offset.posX;
                husks[i].position.posY = homePos.posY + offset.posY;
            }
        }
        if (shaking) {
            shakeTimer += (int) dt;
            if (shakeTimer >= 200) {
                world.stopShake();
                shaking = false;
            }
        }
        switch (state) {
            case 1:
                changeState(2);
                break;
            case 2:
                if (!super.bodySprite.playing) {
                    world.stopShake();
                    changeState(17);
                }
                break;
            case 3:
                // Eases the offset toward the target's horizontal distance from home, but no
                // further left than half the target's width, and toward the target's height plus
                // its hit offset.
                offset.setPixelTarget(Math.max(-MathUtil.toPixels(target.sizeX >> 1), MathUtil.toPixels(target.position.posX - homePos.posX)), MathUtil.toPixels(target.position.posY - homePos.posY + target.hitOffsetY), MathUtil.toFixed(3));
                offset.stepToward();
                if (stateTimer > 2000) {
                    changeState(4);
                }
                break;
            case 4:
                if (!super.bodySprite.playing) {
                    // Picks among the current rounds' husks at random and rerolls any at health 1
                    // or less, but accepts the last index as it is, so the loop ends even when all
                    // are spent; for example, with attackRounds 2 and husk 0 at health 1, only
                    // husk 1 can be chosen.
                    int index = Math.abs(random.nextInt() % attackRounds);
                    while (husks[index].health <= 1 && index != attackRounds - 1) {
                        index = Math.abs(random.nextInt() % attackRounds);
                    }
                    selectedHusk = index;
                    changeState(5);
                }
                break;
            case 5:
                if (!hitDealt) {
                    // Impact comes on whichever of the seven slamHitFrames shows; the player is
                    // hit only if touching the chosen husk, which stays non-solid until state 7.
                    for (int i = 0; i < 7; i++) {
                        if (super.bodySprite.currentFrame() == GameConstants.slamHitFrames[i]) {
                            world.startShake();
                            shakeTimer = 0;
                            shaking = true;
                            hitDealt = true;
                            if (attackRounds > 0) {
                                effect.play(2, 1, 1);
                            }
                            Unit player = world.getPlayer();
                            if (player.collidesWith(husks[selectedHusk])) {
                                player.onCollision(husks[selectedHusk]);
                            }
                            husks[selectedHusk].solid = false;
                        }
                    }
                }
                if (!super.bodySprite.playing) {
                    changeState(6);
                }
                break;
            case 6:
                if (stateTimer > 3000) {
                    changeState(7);
                }
                break;
            case 7:
                if (!super.bodySprite.playing) {
                    changeState(3);
                }
                break;
            case 8:
                if (!super.bodySprite.playing) {
                    // With no rounds left, phase 0 ends in state 15, while phase 1 moves home to
                    // the Tuning offset where husk 3 was placed and starts the loop at state 9.
                    attackRounds--;
                    if (attackRounds > 0) {
                        changeState(3);
                    } else {
                        switch (phase) {
                            case 0:
                                changeState(15);
                                break;
                            case 1:
                                Point2 center = world.getCamera();
                                Point2 newPos;
                                changeState(9);
                                newPos = new Point2(MathUtil.toPixels(center.posX + Tuning.offsetX), MathUtil.toPixels(center.posY + Tuning.offsetY));
                                homePos = newPos;
                                break;
                        }
                    }
                }
                break;
            case 9:
                // At health 1 the fourth husk stops tracking and eases to the fixed pixel offset
                // (12, -35).
                if (husks[3].health == 1) {
                    Point2 newOffset = offset;
                    newOffset.setPixelTarget(12, -35, MathUtil.toFixed(3));
                } else {
                    offset.setPixelTarget(Math.max(-MathUtil.toPixels(target.sizeX >> 1), MathUtil.toPixels(target.position.posX - homePos.posX)), MathUtil.toPixels(target.position.posY - homePos.posY + target.hitOffsetY), MathUtil.toFixed(3));
                }
                offset.stepToward();
                if (stateTimer > 2000) {
                    changeState(10);
                }
                break;
            case 10:
                if (!super.bodySprite.playing) {
                    changeState(11);
                }
                break;
            case 11:
                if (super.bodySprite.currentFrame() == 231 && !hitDealt) {
                    world.startShake();
                    shakeTimer = 0;
                    shaking = true;
                    hitDealt = true;
                    effect.play(0, 1, 1);
                    Unit player = world.getPlayer();
                    if (player.collidesWith(husks[3])) {
                        player.onCollision(husks[3]);
                    }
                    husks[3].solid = false;
                }
                if (!super.bodySprite.playing) {
                    changeState(12);
                }
                break;
            case 12:
                if (stateTimer > 3000) {
                    changeState(13);
                }
                break;
            case 13:
                if (!super.bodySprite.playing) {
                    changeState(9);
                }
                break;
            case 14:
                if (!super.bodySprite.playing) {
                    // From here on, boss health no longer mirrors the husks.
                    health = maxHealth = baseHealth;
                    enraged = true;
                    changeState(16);
                }
                break;
            case 15:
                if (!super.bodySprite.playing) {
                    world.stopShake();
                    world.setState(7);
                }
                break;
            case 16:
                if (!animation.playing) {
                    changeState(20);
                }
                break;
            case 17:
                if (!animation.playing) {
                    changeState(18);
                }
                break;
            case 18:
                if (stateTimer > 3000) {
                    changeState(3);
                }
                break;
            case 19:
                if (!animation.playing) {
                    changeState(3);
                }
                break;
            case 20:
                // After 8000 of idle, a state 20 entered from a flinch fires at once; otherwise
                // state 26 aims first.
                if (stateTimer > 8000) {
                    if (previousState == 22) {
                        changeState(25);
                    } else {
                        changeState(26);
                    }
                }
                break;
            case 21:
                if (!animation.playing) {
                    changeState(16);
                }
                break;
            case 22:
                if (!animation.playing) {
                    // If the timer, kept through 20 and 22, has reached 8000, a flinch fires a
                    // volley that starts at count 1; otherwise it goes back to idle without
                    // restarting the wait.
                    if (stateTimer >= 8000) {
                        updateBand();
                        volleyCount = 1;
                        changeState(25);
                    } else {
                        changeState(20);
                    }
                }
                break;
            case 23:
                if (!animation.playing) {
                    world.setState(7);
                }
                break;
            case 25:
                boolean advanced = false;
                // Fires on the first tick the animation shows aimShotFrames[i]: the shot starts at
                // launchPoint plus that frame's offset and moves along aimAngles[i] with speed 15
                // split by cosine and sine. Staying on the frame does not fire again.
                for (int i = 0; i < 6; i++) {
                    if (animation.currentFrame() == GameConstants.aimShotFrames[i]) {
                        advanced = true;
                        if (!shotFired) {
                            Weapon shot = volleyCount - 1 == 1 ? projectiles[1] : projectiles[0];
                            shotFired = true;
                            shot.position = new Point2(Tuning.offsets[i][0] + MathUtil.toPixels(launchPoint.posX), Tuning.offsets[i][1] + MathUtil.toPixels(launchPoint.posY));
                            shot.velocity = new Point2(MathUtil.toPixels(MathUtil.mul(MathUtil.cos(GameConstants.aimAngles[i]), MathUtil.toFixed(15))), MathUtil.toPixels(MathUtil.mul(MathUtil.sin(GameConstants.aimAngles[i]), MathUtil.toFixed(15))));
                            shot.angle = GameConstants.aimAngles[i];
                            shot.startAttack();
                        }
                    }
                }
                if (!advanced) {
                    shotFired = false;
                }
                if (!animation.playing) {
                    // From 26, count 0 goes back to 26 to aim again, count 1 plays another pass,
                    // and count 2 returns to idle; a flinch volley therefore plays one aimed pass
                    // and then the sequence 6 pass.
                    switch (volleyCount - 1) {
                        case 0:
                            changeState(26);
                            break;
                        case 1:
                            changeState(25);
                            break;
                        case 2:
                            volleyCount = 0;
                            changeState(20);
                            break;
                    }
                }
                break;
            case 26:
                MonsterActor npc = (MonsterActor) target;
                updateBand();
                // Aims again every tick and shoots only once the target's idleTimer passes 500.
                if (npc.idleTimer > 500) {
                    changeState(25);
                }
                break;
        }
    }

    /**
     * An Enemy2 (kind 2) subtracts its speedLimit; the player (kind 0) subtracts
     * playerAttributes[kind2][level], since 1 + level - 1 is just level. Health stops at 0, and
     * reaching 0 starts the death state 23; otherwise the boss flinches into 22 unless it is
     * already in 22 or 25, even when a contact of another kind dealt nothing.
     */
    public final void onCollision(GameEntity other) {
        if (state >= 20 && state <= 26 && health > 0) {
            if (other.kind == 2) {
                Enemy2 enemy = (Enemy2) other;
                health = Math.max(0, health - enemy.speedLimit);
            }
            if (other.kind == 0) {
                Unit player = (Unit) other;
                health = Math.max(0, health - world.playerAttributes[player.kind2][1 + player.level - 1]);
            }
            if (health <= 0 && state != 23) {
                changeState(23);
            } else if (state != 25 && state != 22) {
                changeState(22);
            }
        }
    }

    public final void onContact(GameEntity other) {
    }

    public final int getBottom() {
        // Fixed-point bottom edge: 241 px below the camera point plus the vertical offset.
        return world.getCamera().posY + MathUtil.toFixed(241) + offset.posY;
    }

    /**
     * Resumes at the enraged stage: sets base health, runs changeState(1) to spawn fresh husks,
     * freezes the body on the last frame of sequence 34, restores the husk 3 position, offset and
     * home saved by state 14, and then enters 16.
     */
    final void startFight() {
        health = maxHealth = baseHealth;
        enraged = true;
        changeState(1);
        super.bodySprite.play(34, 1, 1);
        super.bodySprite.frame = super.bodySprite.maxFrame;
        world.stopShake();
        TentacleEnemy husk = (TentacleEnemy) world.pinnedHusk;
        // Husk 3 now shares the pinned husk's Point2, which update overwrites each tick with
        // homePos plus offset.
        husks[3].position = husk.position;
        husks[3].solid = false;
        offset = world.savedOffset;
        homePos = world.savedHome;
        changeState(16);
    }
}
