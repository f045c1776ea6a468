package unnamed;

public final class Point2 implements Tuning
{

    public int x;
    public int y;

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
        this.y = 0;
        this.x = 0;
    }

    public Point2(int x, int y)
    {
        this.x = this.targetX = MathUtil.toFixed(x);
        this.y = this.targetY = MathUtil.toFixed(y);
    }

    public final Point2 copy()
    {
        return new Point2(MathUtil.fromFixed(this.x), MathUtil.fromFixed(this.y));
    }

    public final void set(Point2 other)
    {
        this.x = other.x;
        this.y = other.y;
    }

    public final void setTargetMode(int x, int y, int mode)
    {
        this.targetX = MathUtil.toFixed(x);
        this.targetY = MathUtil.toFixed(y);
        this.mode = mode;

        this.moving = true;
        if (mode == 0)
        {
            this.x = this.targetX;
            this.y = this.targetY;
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
            this.x = this.targetX;
            this.y = this.targetY;
        }

        this.kind = 3;
    }

    public final void setPixelTarget(int x, int y, int speed)
    {
        this.targetX = x << 8;
        this.targetY = y << 8;
        this.speedFactor = speed;

        if (speed == 0)
        {
            this.x = this.targetX;
            this.y = this.targetY;
        }

        this.moving = true;
        this.settling = true;
        this.kind = 1;
    }

    public final void stepToward()
    {
        this.settling = false;
        this.moving = false;

        if (this.x != this.targetX || this.y != this.targetY)
        {
            this.settling = true;
            this.moving = true;

            int distanceX = Math.abs(this.targetX - this.x);
            int distanceY = Math.abs(this.targetY - this.y);

            // split the step between the axes in proportion to the remaining distance
            int stepX = (distanceX << 8) / (distanceX + distanceY) * this.speedFactor >> 8;
            int stepY = (distanceY << 8) / (distanceX + distanceY) * this.speedFactor >> 8;

            if (this.targetX - this.x > 0)
            {
                this.x = Math.min(this.x + stepX, this.targetX);
            }
            else
            {
                this.x = Math.max(this.x - stepX, this.targetX);
            }

            if (this.targetY - this.y > 0)
            {
                this.y = Math.min(this.y + stepY, this.targetY);
            }
            else
            {
                this.y = Math.max(this.y - stepY, this.targetY);
            }

            if (this.x == this.targetX && this.y == this.targetY)
            {
                this.settling = false;
                this.moving = false;
            }
        }
    }
}
