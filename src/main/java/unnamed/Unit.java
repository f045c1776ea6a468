/*
 * Abstract base for units that adds kind, level, hit points, sprite, animation, effect and child
 * lists to GameEntity. Its lifecycle, input and collision hooks are empty, so a subclass overrides
 * only the ones it uses. place moves a unit, and robotForLevel maps level numbers to 0 or 1.
 */
package unnamed;

import java.util.Vector;

public abstract class Unit extends GameEntity {

    public int kind2;

    public int level;

    public int hitPoints;

    public int maxHitPoints;

    public PaperDoll sprite;

    public Animation animation;

    public boolean alive;

    public boolean visible;

    public Vector effects;

    public boolean flipped;

    public int meter;

    public int frameIndex;

    public boolean paused;

    public DecoratedObject animSet;

    public int cooldown;

    public Vector children;

    public int zOrder;

    public void reset() {
    }

    public void update(long deltaMs) {
    }

    public void draw(GraphicsContext gfx, Point2 viewport) {
    }

    public void onFrame() {
    }

    void createSprite() {
    }

    void setPaused(boolean paused) {
    }

    public void onContact(GameEntity other) {
    }

    public void onCollision(GameEntity other) {
    }

    public void handleInput() {
    }

    /**
     * Sets the health inherited from GameEntity, not hitPoints.
     */
    public void place(Point2 position, int health, int meter) {
        this.position.set(position);
        this.health = health;
        this.meter = meter;
    }

    /**
     * Levels 3, 5, 6 and 11 give 1; every other value, negatives included, gives 0.
     */
    public static int robotForLevel(int level) {
        switch (level) {
            case 3:
            case 5:
            case 6:
            case 11:
                return 1;
            default:
                return 0;
        }
    }
}
