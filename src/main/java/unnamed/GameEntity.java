/*
 * Base for world objects. It holds position, velocity, a hit box, health and a state code. The
 * collision tests check where each entity will be next, adding velocity to position, and move()
 * later commits that velocity. States 3 and 4 count as done. The screen tests measure position
 * against the world's tilesAcross and tilesDown extents, and the fixed-point helpers pass straight
 * through to MathUtil. Subclasses override the update, draw and collision hooks.
 */
package unnamed;

public abstract class GameEntity implements Layoutable
{
	public static final int RECTANGLE = 0;
	public static final int CIRCLE = 1;

	protected GameEngine world;
	public int facing;
	public int kind;

	public int state;

	public Point2 position;
	public Point2 velocity;

	public int height;
	public int width;

	public int health;
	public int maxHealth;

	public int frameMin;
	public int frame;
	public int frameMax;
	public int speedLimit;
	public int shape;
	/**
	 * Hit box offset from position. sizeX and sizeY are its width and height, and for a CIRCLE
	 * sizeX is the radius.
	 */
	public int hitOffsetX;
	public int hitOffsetY;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	public int hitTop;
	public int hitBottomPad;
	public boolean solid;
	public GameEntity target;
	public boolean dead;
	public int zOrder;

	public int displayedHealth;
	public int scaledX;

	public abstract void draw(GraphicsContext g, Point2 origin);

	/**
	 * Tests overlap at the positions the two entities will have after their next move. Rectangle
	 * edges are strict: left1 0 with width 10 against left2 10 gives 10 > 10, which is false, so
	 * boxes that only touch do not collide. Circle against circle compares approxDistance with the
	 * sum of the radii.
	 */
	public final boolean collidesWith(GameEntity entity2)
	{
		int width1 = this.sizeX;
		int height1 = this.sizeY;

		int width2 = entity2.sizeX;
		int height2 = entity2.sizeY;

		int left1 = position.posX + velocity.posX
				+ this.hitOffsetX;
		int top1 = position.posY + velocity.posY
				+ this.hitOffsetY;
		int left2 = entity2.position.posX + entity2.velocity.posX
				+ entity2.hitOffsetX;
		int top2 = entity2.position.posY + entity2.velocity.posY
				+ entity2.hitOffsetY;

		switch (shape)
		{
		case RECTANGLE:
			switch (entity2.shape)
			{
			case RECTANGLE:
				if (left1 < left2 + width2 && left1 + width1 > left2
						&& top1 < top2 + height2 && top1 + height1 > top2)
					return true;
				return false;
			case CIRCLE:
				// The circle is treated as a square reaching width2 (its radius) to each side of
				// its point on both axes.
				if (left2 + width2 > left1 && left2 - width2 < left1 + width1
						&& top2 + width2 > top1
						&& top2 - width2 < top1 + height1)
					return true;
				return false;
			}
			return false;
		case CIRCLE:
			switch (entity2.shape)
			{
			case RECTANGLE:
				if (left1 + sizeX > left2 && left1 - sizeX < left2 + width2
						&& top1 + sizeX > top2 && top1 - sizeX < top2 + height2)
					return true;
				return false;
			case CIRCLE:
				int mdistance = sizeX + entity2.sizeX;
				int calculatedDistance = GameEngine.approxDistance(left1, top1, left2, top2);
				if (calculatedDistance < mdistance)
					return true;
				return false;
			}
			return false;	
		}
		return false;
	}

	/**
	 * Like collidesWith, but uses a forward-facing hit box. A target behind the entity is rejected
	 * unless it is an ENEMY in mode 14. With facing 128 a target to the right counts as behind,
	 * and with facing 0 a target to the left does. A target at equal x is never rejected here.
	 */
	public final boolean collidesFacing(GameEntity entity2)
	{
		int distance = (entity2.position.posX - this.position.posX);

		if ((distance > 0 && this.facing == 128)
				|| (distance < 0 && this.facing == 0))
		{
			// Any ENEMY is cast to PathFollower, so an ENEMY of another class would throw
			// ClassCastException.
			if (entity2.kind != GameEntity.ENEMY)
				return false;
			else if (((PathFollower) entity2).mode != 14)
				return false;

		}

		// The box width is sizeZ, not sizeX. With facing 128 the box is shifted left by half of
		// sizeZ.
		int width1 = this.sizeZ;
		int height1 = this.sizeY + this.hitBottomPad;

		int width2 = entity2.sizeX;
		int height2 = entity2.sizeY;

		int left1 = this.position.posX + velocity.posX
				+ this.hitOffsetX;
		if (facing == 128)
			left1 -= this.sizeZ >> 1;	
		
		// The top moves up by hitBottomPad while height1 grows by the same amount, so the bottom
		// stays at posY + velY + hitTop + sizeY and only the top reaches higher.
		int top1 = position.posY + velocity.posY + this.hitTop
				- this.hitBottomPad;

		int left2 = entity2.position.posX + entity2.velocity.posX
				+ entity2.hitOffsetX;
		int top2 = entity2.position.posY + entity2.velocity.posY
				+ entity2.hitOffsetY;

		switch (shape)
		{
		case RECTANGLE:
			switch (entity2.shape)
			{
			case RECTANGLE:
				if (left1 < left2 + width2 && left1 + width1 > left2
						&& top1 < top2 + height2 && top1 + height1 > top2)
					return true;
				return false;
			case CIRCLE:
				if (left2 + width2 > left1 && left2 - width2 < left1 + width1
						&& top2 + width2 > top1
						&& top2 - width2 < top1 + height1)
					return true;
				return false;
			}
			return false;
		case CIRCLE:
			switch (entity2.shape)
			{
			case RECTANGLE:
				if (left1 + sizeX > left2 && left1 - sizeX < left2 + width2
						&& top1 + sizeX > top2 && top1 - sizeX < top2 + height2)
					return true;
				return false;
			case CIRCLE:
				int mdistance = sizeX + entity2.sizeX;
				int calculatedDistance = GameEngine.approxDistance(left1, top1, left2, top2);
				if (calculatedDistance < mdistance)
					return true;
				return false;
			}
			return false;	
		}
		return false;
	}

	/**
	 * Commits the velocity that the collision tests already looked ahead with.
	 */
	public final void move()
	{
		position.posX += velocity.posX;
		position.posY += velocity.posY;
	}

	public static final int ENEMY = 1;
	public static final int SHOT = 2;
	
	public void update(long currTime)
	{
	}

	public void onContact(GameEntity entity)
	{
	}

	public void onCollision(GameEntity entity)
	{
	}

	public void setState(int newState)
	{
		state = newState;
	}

	public void onDeath()
	{
		state = 4;
	}

	/**
	 * True for state 3 or 4. The base onDeath sets 4, and subclasses may use 3.
	 */
	public final boolean isDone()
	{
		if (state == 4 || state == 3)
			return true;
		return false;
	}

	public void reset()
	{
	}

	/**
	 * Uses the current position only, without velocity.
	 */
	public int getBottom()
	{
		return position.posY + hitOffsetY + sizeY;
	}

	/**
	 * The entity's box is centred on position and spans width by height. It counts as visible if
	 * any part falls within the world's tilesAcross by tilesDown window; the edges are inclusive.
	 */
	public boolean isOnScreen(Point2 origin)
	{
		int drawX = (position.posX - origin.posX);
		int drawY = (position.posY - origin.posY);

		int halfWidth = width >> 1;
		int halfHeight = height >> 1;
		if (drawX + halfWidth >= 0 && drawX - halfWidth <= world.tilesAcross
				&& drawY + halfHeight >= 0
				&& drawY - halfHeight <= world.tilesDown)
			return true;
		return false;
	}

	/**
	 * Widens the view window. The origin shifts back by half of tilesAcross and a quarter of
	 * tilesDown, the full width and height serve as margins, and the upper bounds are doubled. For
	 * example, tilesAcross 100 gives paddingX 50 and an x range up to (50 + 100) * 2 = 300.
	 */
	public boolean isNearScreen(Point2 origin)
	{
		int paddingX = world.tilesAcross >> 1;
		int paddingY = world.tilesDown >> 2;

		int drawX = (position.posX - (origin.posX - paddingX));
		int drawY = (position.posY - (origin.posY - paddingY));
		int halfWidth = width;
		int halfHeight = height;
		if (drawX + halfWidth >= 0
				&& drawX - halfWidth <= ((paddingX + world.tilesAcross) << 1)
				&& drawY + halfHeight >= 0
				&& drawY - halfHeight <= ((paddingY + world.tilesDown) << 1))
			return true;
		return false;
	}

	protected int scale(int v)
	{
		return MathUtil.scale(v);
	}

	protected int unscale(int v)
	{
		return MathUtil.unscale(v);
	}

	protected int mul(int p1, int p2)
	{
		return MathUtil.mul(p1, p2);
	}

	protected int sin(int value)
	{
		return MathUtil.sin(value);
	}

	protected int cos(int src)
	{
		return MathUtil.cos(src);
	}

	/**
	 * Scales health to the first entry of the health bar's frameIds2. For example, a value of 40
	 * with health 30 of 60 gives 20. A maxHealth of 0 throws ArithmeticException.
	 */
	final void resetDisplayedHealth()
	{
		displayedHealth = ((world.healthBar.frameIds2[0] * this.health) / maxHealth);
	}

	void draw(GraphicsContext g, Point2 origin, int depth)
	{
	}

	/**
	 * The depth passed on is the scaled screen y of the hit box bottom, while drawBelow uses the
	 * top found by subtracting height.
	 */
	final void drawAbove(GraphicsContext g, Point2 origin)
	{
		this.draw(g, origin, scale(position.posY
				- origin.posY + this.hitOffsetY + this.sizeY));
	}

	final void drawBelow(GraphicsContext g, Point2 origin)
	{
		this.draw(g, origin, scale(position.posY
				- origin.posY + this.hitOffsetY - this.height));
	}
}
