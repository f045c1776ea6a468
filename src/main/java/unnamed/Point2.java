/*
 * Holds a moving point: a current position (posX, posY) and a destination (targetX, targetY). The
 * three target setters store a destination, record a kind code and raise the moving flag, jumping
 * straight there when the given mode or speed is 0. stepToward then advances the position by at
 * most speedFactor per call until it equals the target, and clears moving and settling on arrival.
 */
package unnamed;

public final class Point2 implements Tuning
{

    public int posX;
    public int posY;

    public int targetX;
    public int targetY;

    public int mode;
    public int duration;

    public int speedFactor;
    public int kind;

    public long tickStamp;
    public long tickStampB;

    public boolean moving;

    public boolean settling;

    public Point2()
    {
        this.posY = 0;
        this.posX = 0;
    }

    public Point2(int x, int y)
    {
        // Position and target start equal, so stepToward does nothing until a setter moves the
        // target.
        this.posX = this.targetX = MathUtil.toFixed(x);
        this.posY = this.targetY = MathUtil.toFixed(y);
    }

    public final Point2 copy()
    {
        // Only the position is carried over; the new point's target equals that position, and its
        // flags, speed and timers keep Java defaults.
        return new Point2(MathUtil.fromFixed(this.posX), MathUtil.fromFixed(this.posY));
    }

    public final void set(Point2 other)
    {
        // Copies the position only; this point's target, speed and flags stay as they were.
        this.posX = other.posX;
        this.posY = other.posY;
    }

    public final void setTargetMode(int x, int y, int mode)
    {
        this.targetX = MathUtil.toFixed(x);
        this.targetY = MathUtil.toFixed(y);
        this.mode = mode;

        this.moving = true;
        if (mode == 0)
        {
            this.posX = this.targetX;
            this.posY = this.targetY;
        }

        this.kind = 0;
    }

    public final void setTarget(int x, int y)
    {
        this.targetX = MathUtil.toFixed(x);
        this.targetY = MathUtil.toFixed(y);
        this.duration = 15;

        this.moving = true;
        if (this.duration == 0)
        {
            this.posX = this.targetX;
            this.posY = this.targetY;
        }

        this.kind = 3;
    }

    public final void setPixelTarget(int x, int y, int speed)
    {
        // Coordinates are shifted left by 8 bits directly rather than passed through
        // MathUtil.toFixed.
        this.targetX = x << 8;
        this.targetY = y << 8;
        this.speedFactor = speed;

        if (speed == 0)
        {
            this.posX = this.targetX;
            this.posY = this.targetY;
        }

        this.moving = true;
        this.settling = true;
        this.kind = 1;
    }

    public final void stepToward()
    {
        this.settling = false;
        this.moving = false;

        if (this.posX != this.targetX || this.posY != this.targetY)
        {
            this.settling = true;
            this.moving = true;

            // Example with speedFactor 40, distanceX 300 and distanceY 100: stepX = (76800 / 400)
            // * 40 >> 8 = 30 and stepY = 10. The divisor is never 0 here, because this branch is
            // entered only when the point is off target.
            int distanceX = Math.abs(this.targetX - this.posX);
            int distanceY = Math.abs(this.targetY - this.posY);

            // split the step between the axes in proportion to the remaining distance
            int stepX = (distanceX << 8) / (distanceX + distanceY) * this.speedFactor >> 8;
            int stepY = (distanceY << 8) / (distanceX + distanceY) * this.speedFactor >> 8;

            // Math.min and Math.max clamp at the target, so the last step never overshoots.
            if (this.targetX - this.posX > 0)
            {
                this.posX = Math.min(this.posX + stepX, this.targetX);
            }
            else
            {
                this.posX = Math.max(this.posX - stepX, this.targetX);
            }

            if (this.targetY - this.posY > 0)
            {
                this.posY = Math.min(this.posY + stepY, this.targetY);
            }
            else
            {
                this.posY = Math.max(this.posY - stepY, this.targetY);
            }

            if (this.posX == this.targetX && this.posY == this.targetY)
            {
                this.settling = false;
                this.moving = false;
            }
        }
    }
}
