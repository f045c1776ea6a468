/*
 * Drives an enemy through an integer state machine held in state5, covering idle (1), approach
 * (2), shoot (3), melee (4), wind-up (5), hurt (6), dying (7), a timed hold (8), recovery (9) and
 * a final 11. Each update advances the body animation, the weapon and the state timer. The current
 * state then reads animation progress and target distance and moves on through setState4, which
 * starts the matching sequence. onCollision applies damage and pushes the enemy into hurt or
 * dying. reset must run before update because it creates bodySprite, and no AI runs while dead is
 * set, as the constructor leaves it.
 */
package unnamed;

import java.util.Random;

public final class Enemy extends PathFollower {
    /**
     * The update switch has no case for 0 or 11, so an enemy in either state runs no AI.
     */
    private int state5;
    /**
     * Milliseconds spent in the current state, accumulated from world.root.frameTime; setState4
     * clears it except when entering state 6.
     */
    private int stateTimer;
    int variant;
    private int shotCount;
    /**
     * Holds the state before the last setState4 call, which state 6 uses to decide how to resume.
     */
    private int previousState;
    private int attackType;
    private boolean fired;
    private Weapon gun;
    private Random random;

    public Enemy(GameEngine world, LevelObject level, int x, int y)
    {
        kind = 1;
        this.world = world;
        topSpeed = 0;
        mode = 5;
        this.position = new Point2 (x, y);
        frameMin = this.world.enemyAttributes[5][1];
        frameMax = this.world.enemyAttributes[5][2];

        // Starting health comes from the level object, and speedLimit below is copied from its
        // meleeDamage.
        health = maxHealth = level.maxHealth;

        shape = 0;
        velocity = new Point2(0, 0);

        scaledX = -1;

        currentNode = level;

        Math.max(sizeX >> 1, sizeY >> 1);

        state5 = 0;

        height = Tuning.SENTINEL_HEIGHT;
        width = Tuning.SENTINEL_WIDTH;
        hitOffsetX = Tuning.SENTINEL_CENTER_X - (width >> 1);
        hitOffsetY = Tuning.SENTINEL_CENTER_Y - (height >> 1);
        sizeX = Tuning.SENTINEL_SIZE_X;
        sizeY = Tuning.SENTINEL_SIZE_Y;
        sizeZ = Tuning.SENTINEL_SIZE_Z;
        hitBottomPad = Tuning.SENTINEL_BOTTOM_PAD;
        hitTop = hitOffsetY;

        velocity = new Point2(0, 0);

        facing = 128;

        speedLimit = level.meleeDamage;

        gun = new Weapon(this.world, this, 10, 0);

        // Stop distances scale with map width: a width of 240 gives 96 and 240.
        minStopDistance = 2 * this.world.mapWidth / 5;
        maxStopDistance = this.world.mapWidth;

        random = new Random();

        // While this stays set, update skips the whole state machine.
        dead = true;
    }

    /**
     * Creates bodySprite, which update needs, from doll 42 and the shared frame ranges. It loops
     * sequence 0 and sizes the hit box from the doll in fixed point.
     */
    public final void reset()
    {
        PaperDoll sprite = world.createDoll(42);

        bodySprite = new Animation();

        bodySprite.setFrames(Tuning.frameRanges, sprite);
        bodySprite.play(0, 2, -1);

        height = MathUtil.toFixed(sprite.height);
        width = MathUtil.toFixed(sprite.width);
    }

    public final void update(long delta) {
        applyAcceleration();
        // The state timer and the animation both use the root frame time; delta only drives the
        // gun.
        stateTimer += world.root.frameTime;
        bodySprite.update(world.root.frameTime, 0);

        gun.update(delta);

        // scaledX indexes the melee hit effect shown on this enemy and is released to -1 once that
        // effect stops playing.
        if (scaledX >= 0)
            if (!world.meleeHits[scaledX].playing)
                scaledX = -1;
        if (!dead) {
            int d = GameEngine.distanceBetween(position, target.position);
            Unit unit = (Unit)target;
            // Whenever the target unit is in state 1, any live state other than 0, 7, 8 and 11 is
            // cut short into state 8.
            if ((state5 != 7) && (state5 != 11) && (state5 != 0))
                if ((unit.state == 1) && (state5 != 8)) setState4(8);
            switch (state5) {
            case 1:
                // Idles for 2 s, then attacks only if this enemy's target is still the world's
                // nearest target; otherwise it approaches.
                if (stateTimer > 2000) {
                    if (target == world.findNearestTarget(this)) {
                        chooseAttack();

                        if (attackType == 0) setState4(5); else
                            setState4(4);
                    } else {
                        setState4(2);
                    }
                }
                break;
            case 2:

                if (target == null) break;

                // Gives up after 5 s; the return skips integrateSpeed for this tick.
                if (stateTimer > 5000) {
                    setState4(1); return;
                }
                // Beyond half the map width the enemy closes in. v is its on-screen x, and while
                // it is inside the screen it tries steerToTarget, switching to shooting once that
                // succeeds.
                if (d > MathUtil.toFixed(world.mapWidth / 2)) {
                    int v;
                    if (((v = MathUtil.fromFixed(position.posX - world.getCamera().posX)) > 0) && (v < world.mapWidth)) {
                        if (steerToTarget(d))
                            setState4(3); else {
                            facing = (position.posX > target.position.posX ? 128 : 0);
                        }
                        // If the next step would leave the screen, horizontal motion stops.
                        // Vertical speed is then set to frameMin in its current direction, or the
                        // enemy shoots if it had no vertical motion.
                        if (((v = MathUtil.fromFixed(position.posX + velocity.posX - world.getCamera().posX)) > 0) && (v < world.mapWidth))
                            break;
                        velocity.posX = 0;
                        if (velocity.posY != 0) {
                            velocity.posY = (velocity.posY >= 0 ? frameMin : -frameMin); break;
                        }
                        setState4(3); break;
                    }

                    // Off screen, the enemy walks straight toward the target at frameMin.
                    velocity.posX = (position.posX < target.position.posX ? frameMin : -frameMin);
                    facing = (position.posX > target.position.posX ? 128 : 0);
                }
                else
                {
                    // Within half the map width, steerAvoiding reports arrival, and then an attack
                    // is chosen.
                    if (steerAvoiding(d)) {
                        chooseAttack();

                        if (attackType == 0) setState4(5); else
                            setState4(4);
                    }
                }
                break;
            case 3:
                // Fires once per shot, on cell 76 of the body animation; fired blocks repeat shots
                // while that cell shows across several ticks.
                if ((bodySprite.currentFrame() == 76) && (!fired)) {
                    shotCount += 1;
                    gun.startAttack();
                    fired = true;
                }

                if (bodySprite.playing) break;
                if (bodySprite.sequence == 13) {
                    setState4(1); break;
                }
                // After the shot animation, sequence 13 plays backwards from its last frame, and
                // its end returns the enemy to idle.
                if (shotCount >= 0) {
                    bodySprite.play(13, 1, 1);
                    bodySprite.startFrame =  bodySprite.maxFrame;
                    bodySprite.step = -1;
                }
                else
                {
                    bodySprite.play(12, 1, 1);
                }

                break;
            case 4:
                // Each entry of Tuning.frameIds is a hit cell. A hit lands only if the target is
                // within facing contact and nothing has landed yet in this attack.
                for (int idx = 0; idx < Tuning.frameIds.length; idx++) {
                    if ((bodySprite.currentFrame() != Tuning.frameIds[idx]) || (!collidesFacing(target)) || (fired)) continue;
                    fired = true;

                    // The effect spawns sizeX ahead on the facing side: facing 0 means +x and 128
                    // means -x.
                    int fx = position.posX + sizeX * (facing == 0 ? 1 : -1);
                    target.scaledX = ((GameLevel) world).addEffect(fx, position.posY);

                    target.onCollision(this);
                }
                if (bodySprite.playing) break;
                // Sequence 6 means attackType 0 (6 + 0), which goes on to recovery state 9; other
                // attack types return to idle.
                if (bodySprite.sequence == 6) {
                    setState4(9); break;
                }
                setState4(1);
                break;
            case 5:
                if (!bodySprite.playing) setState4(4);
                break;
            case 6:
                if (bodySprite.playing) break;
                // When the hurt animation ends, previousState decides how to resume: idle,
                // approach, shoot or hold states pick a new attack, while attack states go back to
                // melee.
                switch (previousState) {
                case 1:
                case 2:
                case 3:
                case 8:
                    chooseAttack();

                    if (attackType == 0) setState4(5); else
                        setState4(4);
                    break;
                case 4:
                    setState4(4);
                    break;
                case 5:
                    setState4(4);
                    break;
                case 9:
                    // Entering 6 did not reset the timer, so this measures time since state 9
                    // began. State 9 is then restored directly with sequence 11, bypassing
                    // setState4, so the timer and previousState stay as they were.
                    if (stateTimer > 1500) {
                        state5 = previousState;
                        bodySprite.play(11, 1, 1);
                    }

                    break;
                case 6:
                case 7: break; }
                break;
            case 7:
                // After the death animation the enemy parks in state 11, which has no case, so its
                // AI stops.
                if (bodySprite.playing) break;
                if (((GameEngine)world).level == 9)
                    ((MonsterActor) target).startRetreat();
                setState4(11);
                if (variant != 1) break;
                // Variant 1 hands the encounter to every kind 1 follower in mode 12.
                for (int i = 0; i < world.entities.size(); i++) {
                    GameEntity ent = (GameEntity)world.entities.elementAt(i);
                    if ((ent.kind != 1) || (((PathFollower)ent).mode != 12)) continue;
                    ((GameLevel) world).attackTarget = ((PathFollower)ent);
                    // the attacker takes over as the boss and opens its dialog (25)
                    ((GameLevel) world).activeBoss = ent;
                    ((GameLevel) world).startBossEncounter();
                    world.showPowerup = true;
                    new Point2();
                    world.showHitEffect();
                }

                ((GameLevel) world).spawnLocked = false;

                break;
            case 8:
                // Holds still for 3 s, then goes idle; it may re-enter this state at once if the
                // target unit is still in state 1.
                if (stateTimer > 3000)
                    setState4(1);
                break;
            case 9:
                // Recovery: after 1.5 s the looping sequence 11 switches to the one-shot sequence
                // 10, and the end of 10 returns the enemy to idle.
                if ((stateTimer > 1500) && (bodySprite.sequence == 11))
                    bodySprite.play(10, 1, -1);
                if ((bodySprite.sequence != 10) || (bodySprite.playing)) break;
                setState4(1);
            }
        }

        integrateSpeed();
    }

    public final void onContact(GameEntity ent)
    {
    }

    /**
     * Hits are ignored while dying, in state 11, dead or mid-melee, and from kind 2 during state
     * 8. Otherwise the enemy enters hurt state 6 and loses health. A kind 2 attacker deals its
     * speedLimit, and a kind 0 player deals playerAttributes[kind2][level], since 1 + level - 1 is
     * level. Health is clamped at 0, and reaching 0 starts dying.
     */
    public final void onCollision(GameEntity other2)
    {
        if ((other2.kind == 2) && (state5 == 8)) return;
        if ((state5 == 7) || (state5 == 11) || (dead)) return;
        if (state5 == 4) return;
        if (state5 != 6) setState4(6);
        if (other2.kind == 2) health = Math.max(0, health - 
                ((Enemy2)(Enemy2) other2).speedLimit);
        if (other2.kind == 0) {
            Unit plr = (Unit) other2;
            health = Math.max(0, 
                health - world.playerAttributes[plr.kind2][1 + plr.level - 1]);
        }
        if ((health > 0) || (state5 == 7)) return;
        setState4(7);
    }

    /**
     * Records the old state, starts the sequence for the new one and stores the new state last;
     * states without a case, such as 11, only change state5. Entering 6 keeps stateTimer so that
     * state 6 can measure time from the previous state.
     */
    final void setState4(int state)
    {
        if (state != 6) stateTimer = 0;
        previousState = state5;
        switch (state) {
        case 1:
            velocity.posX = (velocity.posY = 0);
            state5 = 1;
            bodySprite.play(0, 2, -1); break;
        case 2:
            bodySprite.play(1, 2, -1);
            break;
        case 3:
            bodySprite.play(9, 1, 1);
            shotCount = 0;
            fired = false;

            facing = (position.posX < target.position.posX ? 0 : 128);
            System.out.println("sentinel shooooting-----------------------");
            break;
        case 4:
            // The melee sequence is 6 plus attackType, so type 2 plays sequence 8.
            bodySprite.play(6 + attackType, 1, -1);
            velocity.posX = (velocity.posY = 0);
            fired = false;
            break;
        case 5:
            bodySprite.play(5, 1, 1);
            break;
        case 6:
            bodySprite.play(2, 1, -1);
            break;
        case 7:
            bodySprite.play(3, 1, -1);
            break;
        case 8:
            velocity.posX = (velocity.posY = 0);
            state5 = 8;
            bodySprite.play(4, 1, -1);

            facing = (target.position.posX > position.posX ? 0 : 128);
            break;
        case 9:
            bodySprite.play(11, 2, -1);
            break;
        }

        state5 = state;
    }

    private void chooseAttack() {
        // Variant 1 picks a random hit pattern index. nextInt may be negative, so the remainder is
        // made positive: -7 % 3 = -1 becomes 1. Every other variant uses 0.
        attackType = (variant == 1 ? Math.abs(random.nextInt() % Tuning.frameIds.length) : 0);
    }
}
