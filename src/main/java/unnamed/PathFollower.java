package unnamed;

/**
 * Enemy that follows a chain of LevelObject waypoints and can steer
 * toward its target. Also draws a health bar through draw.
 */
public class PathFollower extends GameEntity {

    int mode;

    int topSpeed;

    int frameCounter;

    long startTime;

    // Vertical gap to the target seen by the previous steerAvoiding call;
    // when it stops changing, the enemy backs off horizontally
    private int lastGap;

    // Horizontal gap below which steerToTarget backs away from the target
    int minStopDistance;

    // Horizontal gap above which steerToTarget approaches the target
    int maxStopDistance;

    // When true, the body sprite is drawn mirrored relative to facing
    boolean facingBackward;

    // Rate passed to Point2.setPixelTarget when heading to the next waypoint
    int turnRate;

    // Frame drawn for the body sprite
    int frameIndex;

    // Whether spawnEffect has already run
    private boolean spawned;

    // Main body sprite — drawn at the enemy's world position
    Animation bodySprite;

    // Secondary sprite, set up on boss levels
    Animation trailSprite;

    // Current waypoint on the path
    LevelObject currentNode;

    // Next waypoint being interpolated toward (null = end of path)
    LevelObject nextNode;

    public PathFollower() {
        bodySprite = new Animation();
        trailSprite = new Animation();
    }

    /**
     * Creates the enemy at the map centre with its path starting at pathStart.
     */
    public PathFollower(GameEngine world, LevelObject pathStart) {
        kind = 1;
        mode = 0;
        super.world = world;
        currentNode = pathStart;

        super.position = new Point2(world.mapWidth >> 1, world.mapHeight >> 1);
        frameMin = super.world.enemyAttributes[0][1];
        shape = 0;
        sizeX = 0x1400;
        sizeY = 0x1400;
        velocity = new Point2(0, 0);
        frameMax = super.world.enemyAttributes[0][2];
        spawned = false;
        bodySprite = new Animation();
        trailSprite = new Animation();
        if (super.world.isBossLevel())
            trailSprite.setSprite(super.world.explosionAnim.sprite);

        scaledX = -1;
    }

    // ─── Movement helpers ─────────────────────────────────────────────
    // Add frameMax to speed, clamp to ±frameMin.

    final void applyAcceleration() {
        frame += frameMax;
        frame = Math.max(-frameMin, Math.min(frameMin, frame));
    }

    // Increase speed by the shared scale factor applied to itself
    final void integrateSpeed() {
        frame = frame + MathUtil.mul(GameConstants.speedGain, frame);
    }

    public void draw(GraphicsContext g, Point2 cam) {
        // Draw body sprite, mirrored according to facing
        int screenX = MathUtil.scale(position.posX - cam.posX);
        int screenY = MathUtil.scale(position.posY - cam.posY);
        int transform = -1;
        if (facingBackward) {
            transform = facing == 0 ? 2 : 0;
        } else {
            transform = facing == 0 ? 0 : 2;
        }
        bodySprite.drawAt(g, frameIndex, screenX, screenY, 3, transform);

        // Attached world decoration, if any
        if (scaledX >= 0) {
            Animation trail = world.meleeHits[scaledX];
            trail.draw(g, MathUtil.scale(trail.position.posX - cam.posX),
                       MathUtil.scale(trail.position.posY - cam.posY), 3);
        }
    }

    // Draw the health bar at screen row y
    final void draw(GraphicsContext g, Point2 cam, int y) {
        int poleScreenX = MathUtil.scale(position.posX - cam.posX);

        int seqNum = ((GameEntity) this).world.healthBar.frameIds2[0];
        int seqH = ((GameEntity) this).world.healthBar.frameSets[0];
        int clipped = (seqNum * health) / maxHealth;
        if (clipped == 0 && health > 0) {
            clipped = 2;
            displayedHealth = clipped;
        }
        if (displayedHealth > clipped) displayedHealth--;
        if (health == 0) displayedHealth = 0;

        ((GameEntity) this).world.healthBar.draw(g, poleScreenX, y, 0);
        g.setClip(poleScreenX - (seqNum / 2), y, displayedHealth, seqH);
        ((GameEntity) this).world.healthBar.draw(g, poleScreenX, y, 2);
        g.setClip(poleScreenX - (seqNum / 2), y, clipped, seqH);
        ((GameEntity) this).world.healthBar.draw(g, poleScreenX, y, 1);
        g.setClip(0, 0, ((GameEntity) this).world.mapWidth, ((GameEntity) this).world.mapHeight);
    }

    public void onCollision(GameEntity other) {
        if (isDone()) return;

        if (health <= 0) {
            onDeath();
            other.target = null;
        }
    }

    // Enter dying state and increment kill counter
    public void onDeath() {
        super.world.stats.enemiesKilled++;
        state = 3;
    }

    // Follow path-position interpolation from waypoint to waypoint.
    // The path is defined by a chain of LevelObject nodes linked via linkedObject.
    final void advancePath() {
        if (currentNode == null) return;
        if (isDone()) return;

        if (nextNode == null) {
            // Start moving once the first node lies below the top of the view
            Point2 camera = super.world.getCamera();
            if (((GameEntity) currentNode).position.posY > camera.posY) {
                nextNode = currentNode.linkedObject;
                if (nextNode != null)
                    super.position.setPixelTarget(MathUtil.scale(((GameEntity) nextNode).position.posX), MathUtil.scale(((GameEntity) nextNode).position.posY), turnRate);
            }
            return;
        }

        if (!super.position.settling) {
            currentNode = nextNode;
            nextNode = currentNode.linkedObject;
            if (nextNode != null)
                super.position.setPixelTarget(MathUtil.scale(((GameEntity) nextNode).position.posX), MathUtil.scale(((GameEntity) nextNode).position.posY), turnRate);
        }
        super.position.stepToward();
    }

    // Simple target-seeking: keep the horizontal gap between the stop
    // distances and line up vertically with the target.
    // Returns true once vertically aligned with the target.
    final boolean steerToTarget(int playerRight) {
        if (super.target == null) return false;

        int mag0 = GameEngine.directionTo(position, ((GameEntity) super.target).position);
        Math.abs(((GameEntity) super.target).position.posX - position.posX);
        int absDY = Math.abs((((GameEntity) super.target).position.posY + super.target.hitOffsetY +
                           (super.target.sizeY >> 1)) - (position.posY + hitOffsetY +
                           (sizeY >> 1)));
        int signDY = (((GameEntity) super.target).position.posY + super.target.hitOffsetY +
                            (super.target.sizeY >> 1)) - (position.posY + hitOffsetY +
                            (sizeY >> 1)) > 0 ? 1 : -1;

        // Vertical velocity from speed and direction
        velocity.posY = mul(frame, sin(mag0));
        if ((playerRight - ((sizeX >> 1) + (super.target.sizeX >> 1))) < unscale(minStopDistance))
            velocity.posX = -mul(frame, cos(mag0));
        else if ((playerRight - ((sizeX >> 1) + (super.target.sizeX >> 1))) > unscale(maxStopDistance))
            velocity.posX = mul(frame, cos(mag0));
        else {
            velocity.posX = 0;
            velocity.posY = signDY * Math.min(absDY, frame);
            if (absDY < (sizeY >> 1)) {
                velocity.posY = 0;
                return true;
            }
        }
        return false;
    }

    // Steer the enemy toward the target, keeping a horizontal distance of
    // a sixteenth of the map width. Returns true when it collides facing the target.
    final boolean steerAvoiding(int playerRight) {
        if (super.target == null) return false;

        boolean alignedX = true;
        int mag0 = GameEngine.directionTo(position, ((GameEntity) super.target).position);
        Math.abs(((GameEntity) super.target).position.posX - position.posX);
        int absDY2 = Math.abs((((GameEntity) super.target).position.posY + super.target.hitOffsetY +
                            (super.target.sizeY >> 1)) - (position.posY + hitOffsetY +
                            (sizeY >> 1)));
        int signDY = (((GameEntity) super.target).position.posY + super.target.hitOffsetY +
                            (super.target.sizeY >> 1)) - (position.posY + hitOffsetY +
                            (sizeY >> 1)) > 0 ? 1 : -1;

        // Vertical velocity from speed and direction
        velocity.posY = mul(frame, sin(mag0));

        if ((playerRight - ((sizeX >> 1) + (super.target.sizeX >> 1))) > unscale(super.world.mapWidth >> 4)) {
            // Too far: approach the target
            velocity.posX = mul(frame, cos(mag0));
        } else {
            // Within range: stop and face the target
            velocity.posX = 0;
            velocity.posY = 0;
            facing = (position.posX < ((GameEntity) super.target).position.posX) ? 0 : 128;
            if (collidesFacing(super.target))
                return true;
            velocity.posY = signDY * Math.min(absDY2, frame);
            if (absDY2 == lastGap) {
                int signDir = (position.posX < ((GameEntity) super.target).position.posX) ? -1 : 1;
                facing = (position.posX < ((GameEntity) super.target).position.posX) ? 128 : 0;
                velocity.posX = signDir * frame;
                velocity.posY = 0;
                alignedX = false;
            }
            lastGap = absDY2;
        }
        if (alignedX)
            facing = (position.posX < ((GameEntity) super.target).position.posX) ? 0 : 128;
        return false;
    }

    // Spawn a DecoratedObject centred on this enemy, once, unless
    // trailSprite is playing. It is added to the world's three entity lists.
    final void spawnEffect() {
        if (trailSprite.playing || spawned) return;

        DecoratedObject effect = new DecoratedObject();
        effect.copyFrom(super.world.decorator);
        effect.position = new Point2(MathUtil.fromFixed(position.posX) - MathUtil.scale(effect.sizeX / 2), MathUtil.fromFixed(position.posY) +
                          MathUtil.scale(hitOffsetY) - (MathUtil.scale(sizeY) >> 1));
        super.world.world.floatingPlacements.addElement(effect);
        super.world.world.flaggedPlacements.addElement(effect);
        super.world.world.markedPlacements.addElement(effect);
        spawned = true;
    }

    // No-op
    public void reset2() {
    }

    /**
     * Fixed-point helpers delegating to MathUtil.
     */
    protected final int scale(int value) { return MathUtil.scale(value); }
    protected final int unscale(int value) { return MathUtil.unscale(value); }
    protected final int mul(int a, int b) { return MathUtil.mul(a, b); }
    protected final int sin(int value) { return MathUtil.sin(value); }
    protected final int cos(int value) { return MathUtil.cos(value); }
}
