/*
 * Player unit that starts with three weapons levelled by purchased speed upgrades and hit points
 * from shield upgrades. Each update it reads keys to steer and fire, then runs a small state
 * machine (0 cruising, 2 attacking) that picks animation sequences. A flipped mode drains a meter,
 * lets every weapon fire and blocks damage, and flips back when the meter empties. onContact sorts
 * touched entities, pushes the hero out of solid objects and passes hits to onCollision, which
 * subtracts health and sets world state 8 on death.
 */
package unnamed;

import java.util.Vector;

public final class Hero extends Unit {

    public Hero(GameEngine engine) {
        kind = 0;
        state = 0;
        this.world = engine;
        // Starts a quarter of the way into the map on each axis.
        position = new Point2(engine.mapWidth >> 2, engine.mapHeight >> 2);
        frameMin = Math.abs(Tuning.MIN_SPEED);
        super.shape = 0;
        velocity = new Point2(0, scale(Tuning.BASE_SPEED));
        // The box is 'height' wide and 'width' tall, and the negative half-size offsets centre it
        // on position; onContact uses these four fields to push the hero out of objects.
        super.height = unscale(28);
        super.width = unscale(60);
        hitOffsetX = -(height >> 1);
        hitOffsetY = -(width >> 1);
        sizeX = height;
        sizeY = width;
        facing = 192;
        flipped = false;

        // The speed-upgrade count, 0 to 3, becomes the level of all three weapons.
        int level = world.root.highScores.upgrades.countSpeedUpgrades();

        effects = new Vector();
        effects.addElement(new Weapon(world, this, PROJECTILE_TYPE, level));
        effects.addElement(new Weapon(world, this, ROCKET_TYPE, level));
        effects.addElement(new Weapon(world, this, PARALYZER_TYPE, level));
        moveSpeed = 256;
        // hitPoints is the shield-upgrade count, 0 to 2.
        hitPoints = world.root.highScores.upgrades.countShieldUpgrades();
        mode = 0;
        attackCooldown = 0;

        // children holds the trail points that update adds and draw renders.
        children = new Vector();
    }

    public final void createSprite() {
        // The robot chosen for the level picks the doll resource and sets kind2, which selects the
        // row of world.playerAttributes that onCollision uses for damage.
        if (robotForLevel(world.level) == 0) {
            sprite = new PaperDoll(106);
            Frame seq = new Frame(107, 108);
            sprite.addPart("OptimusTD", seq);
            kind2 = 0;
        } else {
            sprite = new PaperDoll(109);
            Frame seq = new Frame(110, 111);
            sprite.addPart("bumblebeeTD", seq);
            kind2 = 1;
        }
        animation = new Animation();
        animation.setFrames(GameConstants.effectRanges, sprite);
        animation.play(0, 1, 1);
    }

    public final void draw(GraphicsContext g, Point2 camera) {
        int sx = scale(position.posX - camera.posX);
        int sy = scale(position.posY - camera.posY);
        // Only the idle sequences 0 and 6 get the per-frame offset from deltaTable, which update
        // steps in state 0.
        if (animation.sequence == 0 || animation.sequence == 6) {
            sx += GameConstants.deltaTable[frameIndex2][0];
            sy += GameConstants.deltaTable[frameIndex2][1];
        }
        // Weapons are drawn before the sprite, so the hero is painted over them.
        for (int i = 0; i < effects.size(); i++) {
            Weapon weapon = (Weapon)effects.elementAt(i);
            weapon.draw(g, camera);
        }

        // Each trail point is drawn as a vertical 30-pixel line starting at the point, shifted up
        // by the camera's y.
        if (animation.sequence == 1 || animation.sequence == 5) {
            g.setColor(0x999999);
            for (int i = 0; i < children.size(); i++) {
                Point2 p2 = (Point2)children.elementAt(i);
                g.drawLine(MathUtil.toPixels(p2.posX), MathUtil.toPixels(p2.posY) - MathUtil.toPixels(world.getCamera().posY), MathUtil.toPixels(p2.posX), MathUtil.toPixels(p2.posY) - MathUtil.toPixels(world.getCamera().posY) + 30);
            }
        }
        // Anchor 3 sets PaperDoll's bits 1 and 2, so the doll is centred on the screen position.
        sprite.draw(g, 0, animation.currentFrame(), sx, sy, 3, 0);
    }

    public final void update(long l) {
        // Weapons update before the state switch below, so startAttack calls made there reach
        // weapon.update only on the next frame.
        for(int i = 0; i < effects.size();  i++) {
            Weapon weapon = (Weapon)effects.elementAt(i);
            weapon.update(l);
        }

        if(!paused)
            handleInput();
        // World state 2 caps forward speed at MAX_SPEED even without input.
        if(world.state == 2) {
            velocity.posY = Math.min(velocity.posY, Tuning.MAX_SPEED);
        }
        // Flipped drains the meter four times as fast as it refills. At a frameTime of 50, a full
        // 40000 lasts 200 frames flipped but takes 800 frames to refill. Reaching zero flips back
        // and plays sequence 8.
        if(flipped) {
            meter = (int)Math.max(0L, meter - (world.root.frameTime << 2));
            if(meter == 0) {
                flipped = false;
                animation.play(8, 1, -1);
            }
        } else {
            meter = (int)Math.min(40000L, meter + world.root.frameTime);
        }
        Animation animation1 = animation;
        long l1 = world.root.frameTime;
        animation1.update(l1, 0);
        // Sequence 4 lowers posY by unscale(1) each frame, but never below MIN_SPEED.
        if(animation.sequence == 4) {
            velocity.posY = Math.max(Tuning.MIN_SPEED, velocity.posY - unscale(1));
        }

        if (animation.sequence == 1 || animation.sequence == 5) {
            boolean addChild = false;
            // A pair of points is added when the trail is empty or the newest point lies more than
            // 30 pixels below the hero, so pairs end up about 30 pixels apart.
            if (children.size() == 0) {
                addChild = true;
            } else {
                Point2 p1 = (Point2)children.elementAt(children.size() - 1);
                if ( MathUtil.toPixels(p1.posY) > ( MathUtil.toPixels(position.posY) + 30) ) {
                    addChild = true;
                }
            }
            if (addChild) {
                int startX = scale(position.posX + hitOffsetX);
                for (int i = 0; i < 2; i++) {
                    // Each x is a random pixel offset from the box's left edge, below scale(sizeX)
                    // - 1. Each y is the box's bottom edge.
                    int offset = (Math.abs(world.root.random.nextInt())) % (scale(sizeX) - 1);
                    Point2 p1 = new Point2(startX + offset, scale(position.posY + hitOffsetY + sizeY));
                    children.addElement(p1);
                }
            }

            // drop points that have scrolled below the visible area
            for (int i = 0; i < children.size(); i++) {
                Point2 p1 = (Point2)children.elementAt(i);
                if ( MathUtil.toPixels(p1.posY) > MathUtil.toPixels(world.getCamera().posY) + world.mapHeight) {
                    // i is stepped back after a removal so the element that shifted into slot i is
                    // checked too.
                    children.removeElementAt(i);
                    i--;
                }
            }
        }

        switch(state) {
            default:
                break;

            // State 0 keeps the idle (or flipped idle) loop running and steps the deltaTable
            // offset.
            case 0:
                if(!animation.playing) {
                    animation.play(flipped ? 6 : 0, 2, -1);
                }
                if (nextFrameTime < l) {
                    frameIndex2 = (frameIndex2 + 1) % GameConstants.deltaTable.length;
                    // The step interval is 300 when posY equals MAX_SPEED and changes by 200 for
                    // each MIN_SPEED of difference, so the offset cycles at a speed-dependent
                    // rate.
                    nextFrameTime = l + 300L - 200 * (velocity.posY - Tuning.MAX_SPEED) / Tuning.MIN_SPEED;
                }
                break;

            case 2:
                // Unflipped, only the weapon at index 1 (the rocket type) fires; flipped, all
                // three fire.
                for(int i = 0; i < effects.size();  i++) {
                    Weapon weapon = (Weapon)effects.elementAt(i);
                    if(flipped || i == 1) {
                        weapon.startAttack();
                    }
                }

                if(!animation.playing) {
                    animation.play(flipped ? 7 : 2, 2, -1);
                }
                // The 1700 set by setState(2) counts down by frameTime. At zero an unflipped hero
                // returns to state 0, while a flipped one keeps attacking.
                attackCooldown = (int)Math.max(0L, attackCooldown - world.root.frameTime);
                if(attackCooldown == 0) {
                    if(!flipped)
                        setState(0);
                }
                break;
        }
        // hitCooldown is set to 1000 in onCollision, so wall-type damage lands at most once per
        // 1000 of frameTime.
        if (hitCooldown > 0) {
            hitCooldown -= world.root.frameTime;
        }
    }

    /**
     * Key codes are bitmasks passed to MathUtil.isKeyDown. The vertical keys nudge posY by
     * moveSpeed and keep it within MIN_SPEED and MAX_SPEED.
     */
    public final void handleInput() {
        if(MathUtil.isKeyDown(1793)) {
            velocity.posY -= moveSpeed;
            velocity.posY = Math.max(Tuning.MIN_SPEED, velocity.posY);
        } else
        if(MathUtil.isKeyDown(114690)) {
            velocity.posY += moveSpeed;
            velocity.posY = Math.min(Tuning.MAX_SPEED, velocity.posY);
        }
        if(MathUtil.isKeyDown(18692)) {
            // Turning from a rightward mode zeroes x velocity first, so the turn takes effect at
            // once.
            if(mode == 8 || mode == 8192 || mode == 1024 || mode == 65536) {
                velocity.posX = 0;
            }
            facing = 128;
            velocity.posX -= moveSpeed;
            // The leftward limit scales with forward speed. For instance, with posY -1200 and
            // frameMin 1200 it is -400 - 300 = -700.
            velocity.posX = Math.max((velocity.posY / 3) - (frameMin / 4), velocity.posX);
            mode = 4;
            // Sequence 3 is the hit reaction, and steering does not interrupt it.
            if(animation.sequence != 3) {
                if(flipped) {
                    animation.play(11, 1, -1);
                } else {
                    animation.play(9, 1, -1);
                }
            }
        } else
        if(MathUtil.isKeyDown(74760)) {
            if(mode == 4 || mode == 2048 || mode == 256 || mode == 16384) {
                velocity.posX = 0;
            }
            facing = 0;
            velocity.posX += moveSpeed;
            // This mirrors the left case; with the same numbers the rightward limit is 400 + 300 =
            // 700.
            velocity.posX = Math.min(-(velocity.posY / 3) + (frameMin / 4), velocity.posX);
            mode = 8;
            if(animation.sequence != 3) {
                if(flipped) {
                    animation.play(12, 1, -1);
                } else {
                    animation.play(10, 1, -1);
                }
            }
        } else {
            // With no horizontal key held, sideways motion stops at once, but mode keeps its last
            // direction.
            velocity.posX = 0;
        }
        // Either fire key enters the attack state and restarts the 1700 cooldown on every frame it
        // is held.
        if(MathUtil.isKeyDown(16) || MathUtil.isKeyDown(4096)) {
            setState(2);
        }
    }

    /**
     * The new state is stored after its animation is chosen. Attack restarts the cooldown but
     * keeps an attack sequence that is already playing. Any other state is only stored.
     */
    public final void setState(int state) {
        switch(state) {
            default:
                break;

            case 0:
                animation.play(flipped ? 6 : 0, 2, -1);
                break;

            case 2:
                attackCooldown = 1700;
                if(flipped) {
                    if(animation.sequence != 7) {
                        animation.play(7, 2, -1);
                    }
                } else {
                    if(animation.sequence != 2) {
                        animation.play(2, 2, -1);
                    }
                }
                break;
        }
        this.state = state;
    }

    /**
     * A done hero ignores contacts. Only object kinds 39 and 40 fall through to entity2.onDeath();
     * the other handled kinds return after pushing or damaging.
     */
    public final void onContact(GameEntity entity2) {
        if(isDone())
            return;
        switch(entity2.kind) {
            case 4:
                LevelObject levelObject = (LevelObject)entity2;
                switch(levelObject.kind3) {
                    case 20:
                        // Kind 20 pushes the hero to the object's right edge when it is in the
                        // left half of the map and to its left edge when it is in the right half.
                        // Exactly at the middle it is not moved.
                        if(MathUtil.toPixels(position.posX) < (world.mapWidth >> 1)) {
                            position.posX = levelObject.position.posX + levelObject.hitOffsetX + levelObject.sizeX - hitOffsetX;
                        } else
                        if(MathUtil.toPixels(position.posX) > (world.mapWidth >> 1)) {
                            position.posX = levelObject.position.posX + levelObject.hitOffsetX - sizeX - hitOffsetX;
                        }
                        velocity.posX = 0;
                        onCollision(entity2);
                        return;

                    case 31:
                    case 33:
                        // Kinds 31 and 33 lower posY by unscale(1) and deal damage through
                        // onCollision.
                        velocity.posY -= unscale(1);
                        onCollision(entity2);
                        return;

                    case 32:
                        onCollision(entity2);
                        return;

                    case 34:
                        // Kind 34 compares box centres and places the hero flush against the side
                        // it is on.
                        boolean flag2 = (position.posX + hitOffsetX + (sizeX >> 1)) < (entity2.position.posX + entity2.hitOffsetX + (entity2.sizeX >> 1));
                        if(flag2) {
                            position.posX = entity2.position.posX + entity2.hitOffsetX - hitOffsetX - sizeX;
                        } else {
                            position.posX = entity2.position.posX + entity2.hitOffsetX + entity2.sizeX - hitOffsetX;
                        }
                        onCollision(entity2);
                        return;

                    case 39:
                        // Kind 39 spawns a Turret carrying the object's rangedDamage, and the
                        // object dies below.
                        Turret turret = new Turret(world);
                        turret.damage = levelObject.rangedDamage;
                        world.entities.addElement(turret);
                        break;

                    case 40:
                        // Kind 40 removes every Weapon entity whose kind4 is 13 from the world
                        // list, stepping i back after each removal.
                        for(int i = 0; i < world.entities.size(); i++) {
                            GameEntity entity = (GameEntity)world.entities.elementAt(i);
                            if(entity.kind != 3 || ((Weapon)entity).kind4 != 13) {
                                continue;
                            }
                            world.entities.removeElementAt(i);
                            i--;
                        }

                        break;

                    default:
                        return;
                }
                entity2.onDeath();
                break;

            case 1:
                if(entity2.isDone())
                    return;
                PathFollower pathfollower = (PathFollower)entity2;
                // Only a path follower in mode 4 hurts the hero, and the hit destroys it.
                if(pathfollower.mode == 4) {
                    onCollision(entity2);
                    pathfollower.onDeath();
                }
                return;

            case 2:
            case 3:
            default:
                return;
        }
    }

    /**
     * A flipped hero takes no damage. Damage is based on the first attribute of the kind2 row, and
     * health is clamped so it never goes below 0.
     */
    public final void onCollision(GameEntity entity) {
        if(isDone()) {
            return;
        }
        if(flipped) {
            return;
        }

        int dmg = world.playerAttributes[kind2][0];
        switch(entity.kind) {
            case 1:
                if(((PathFollower)entity).mode == 4) {
                    // Damage scales with the attacker's remaining health: dmg 500 against an
                    // attacker at 50 of 100 gives 500/5 * 50 / 100 = 50. posY also rises by
                    // unscale(1), capped at MAX_SPEED.
                    int healthScale = (entity.health * 100) / entity.maxHealth;
                    health = Math.max(0, health - ((dmg / 5) * healthScale) / 100);
                    velocity.posY = Math.min(Tuning.MAX_SPEED, velocity.posY + unscale(1));
                } else {
                    health = Math.max(0, health - (entity.maxHealth / 20));
                }
                break;
            case 2:
                Enemy2 enemy2 = (Enemy2)entity;
                // An Enemy2's speedLimit is used directly as its damage.
                int damage = enemy2.speedLimit;
                health = Math.max(0, health - damage);
                break;

            case 4:
                switch(((LevelObject)entity).kind3) {
                    case 31:
                    case 33:
                        health = Math.max(0, health - (dmg / 20));
                        break;

                    case 32:
                        health = Math.max(0, health - (dmg / 4));
                        break;

                    case 34:
                    case 20:
                        // Wall-type hits set the 1000 hitCooldown and spawn an effect on the edge
                        // of the hero's box that faces the object.
                        if (hitCooldown <= 0) {
                            health = Math.max(0, health - (dmg / 20));
                            if (position.posX > entity.position.posX) {
                                world.addEffect(position.posX + hitOffsetX, (position.posY + hitOffsetY));
                            } else {
                                world.addEffect(position.posX + hitOffsetX + sizeX, (position.posY + hitOffsetY));
                            }
                            hitCooldown = 1000;
                        }
                        break;

                    case 9:
                    case 10:
                        int healthScale2 = (entity.health * 100) / entity.maxHealth;
                        health = Math.max(0, health - ((dmg / 5) * healthScale2) / 100);
                        velocity.posY = Math.min(Tuning.MAX_SPEED, velocity.posY + unscale(1));
                        break;
                }
                break;
        }
        // Death sets world state 8 and hero state 3, which update's switch leaves alone. Otherwise
        // the hit sequence 3 plays once with a 100 vibration.
        if(health <= 0) {
            world.setState(8);
            state = 3;
        } else {
            animation.play(3, 1, 1);
            world.root.vibrate(100);
        }
    }

    public final void setPaused(boolean flag) {
        paused = flag;
    }

    /**
     * Sequences 1 and 5 are the ones that make update lay trail points.
     */
    public final void onFrame() {
        if(flipped) {
            animation.play(5, 1, -1);
        } else {
            animation.play(1, 1, -1);
        }
    }

    /**
     * After the base placement, flipped is cleared and the hero returns to state 0 with its idle
     * animation.
     */
    public final void place(Point2 point2, int health, int meter) {
        super.place(point2, health, meter);
        health = maxHealth;
        flipped = false;
        setState(0);
    }
    
    
    private final static int PROJECTILE_TYPE = 0;
    private final static int ROCKET_TYPE = 1;
    private final static int PARALYZER_TYPE = 2;
    
    /**
     * Index into GameConstants.deltaTable for the idle offset.
     */
    private int frameIndex2;
    /**
     * Value of l at which frameIndex2 next advances.
     */
    private long nextFrameTime;
    private int attackCooldown;
    private int hitCooldown;
    private int moveSpeed;
    /**
     * Last horizontal direction: 4 after steering left and 8 after steering right; it starts at 0.
     */
    private int mode;
}
