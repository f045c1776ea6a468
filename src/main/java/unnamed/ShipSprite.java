/*
 * Enemy that slides sideways until it lines up with the player's hit box, then attacks. Its stats
 * come from row 9 of the world's enemyAttributes. State 0 tracks the player, and once aligned it
 * switches to state 2, where the attack animation fires the Weapon on frame 14 before returning to
 * state 0. A hit from a shot costs health and starts a 400 ms alternate-frame flash. At zero
 * health the ship enters state 3 and plays its death sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShipSprite extends PathFollower
{
	/**
	 * Horizontal step applied on each state-0 update.
	 */
	private static int moveSpeed = MathUtil.unscale(5);
	
	public ShipSprite(GameEngine world, LevelObject lvlObj, int x, int y)
	{
		super(world, lvlObj);
		
		kind = GameEntity.ENEMY;
		this.world = world;
		
		mode = 9;
		position = new Point2(x, y);
		frameMin = this.world.enemyAttributes[9][1];
		frameMax = this.world.enemyAttributes[9][2];
		frameCounter = this.world.enemyAttributes[9][7];
		maxHealth = world.enemyAttributes[9][0];
		health = maxHealth;
		shape = GameEntity.RECTANGLE;
		velocity = new Point2(0, 0);
		weapon = new Weapon(this.world, this, 9, 0);
		
		// An 80 by 60 scaled box that starts 40 scaled units left of and above position.
		hitOffsetX = MathUtil.unscale(-40);
		hitOffsetY = MathUtil.unscale(-40);
		sizeX = MathUtil.unscale(80);
		sizeY = MathUtil.unscale(60);
		
		bodySprite.copyFrom(this.world.shipAnim);
		// Both names refer to the same animation object, so the death sequence replaces the body
		// animation.
		trailSprite = bodySprite;
		bodySprite.play(0, 2, -1);
		resetDisplayedHealth();
		// A negative value means no hit flash is showing.
		cooldown = -1;
	}

	private int cooldown;	
	
	public final void draw(GraphicsContext g, Point2 origin)
	{
		int posX = position.posX - origin.posX;
		int posY = position.posY - origin.posY;

		posX = MathUtil.scale(posX);
		posY = MathUtil.scale(posY);

		if (!isDone())
		{
			// Uses the alternate ship frame while the hit cooldown is running.
			if (cooldown >= 0)
				bodySprite.sprite.addPart("ship_topdown",
						world.shipFrameAlt);
			else
				bodySprite.sprite.addPart("ship_topdown",
						world.shipFrame);
			bodySprite.sprite.draw(g, 0, bodySprite.currentFrame(),
					posX, posY, Graphics.VCENTER | Graphics.HCENTER, 0);
			
			drawBelow(g, origin);
		}
		else
			trailSprite.sprite.draw(g, 0, trailSprite
					.currentFrame(), posX, posY, (Graphics.VCENTER | Graphics.HCENTER),
					0);

		weapon.draw(g, origin);
	}

	public final void update(long currTime)
	{
		weapon.update(currTime);
		
		move();
		
		/* Prevent running too far ahead. */
		int maxOffset = MathUtil.unscale(30) + (sizeY >> 1);
		if (!isDone() && this.position.posY > world.getCamera().posY + maxOffset)
			this.position.posY = world.getCamera().posY + maxOffset;

		if (cooldown >= 0)
			cooldown -= world.root.frameTime;

		switch (this.state)
		{
		default:
			bodySprite.update(world.root.frameTime, 0);
			break;
		case 2:
			bodySprite.update(world.root.frameTime, 0);
			// startTime holds back a second shot until the current frame's duration has passed.
			if (bodySprite.currentFrame() == 14 && currTime > startTime)
			{
				weapon.startAttack();
				
				startTime = currTime + bodySprite.sprite.frames[0].items[bodySprite
						.currentFrame()].duration;
			}
			if (!bodySprite.playing)
			{
				// When sequence 1 finishes, sequence 2 plays once; when that finishes, the ship
				// returns to state 0.
				if (bodySprite.sequence == 1)
				{
					bodySprite.play(2, 1, -1);
				}
				else
					setState(0);
			}
			break;
		case 3:
			trailSprite.update(world.root.frameTime, 0);
			spawnEffect();
			break;

		case 0:
		{
			GameEntity player = world.getPlayer();
			int targetX = player.position.posX + player.hitOffsetX;
			int targetW = player.sizeX;
			// Moves toward the span [targetX, targetX + targetW] and returns without changing
			// state while still outside it. For example, with targetX 100 and width 20, the ship
			// stops anywhere from 100 to 120.
			if (position.posX < targetX)
			{
				position.posX += moveSpeed;
				return;
			}
			else if (position.posX > targetX + targetW)
			{
				position.posX -= moveSpeed;
				return;
			}
			// else
			setState(2);
			break;
		}

		}
	}

	private Weapon weapon;

	public final void onCollision(GameEntity entity)
	{
		if (isDone())
			return;
		
		if (entity.kind == SHOT)
		{
			// A shot's damage is read from its speedLimit field.
			int damage = ((Enemy2)entity).speedLimit;
			health = Math.max(0, health - damage);
			cooldown = 400;
		}
		
		if (health == 0)
		{
			onDeath();
			// Clears the shot's target once this ship dies.
			entity.target = null;
		}
	}

	public final void onDeath()
	{
		super.onDeath();
		// Overrides the 4 set by super. isDone still holds, because 3 also counts as done.
		this.state = 3;
		this.trailSprite.play(4, 1, 1);
	}

	public final void setState(int newState)
	{
		switch (newState)
		{
		case 0:
			// Restarts the idle loop only if no animation is playing.
			if (!bodySprite.playing)
				bodySprite.play(0, 2, -1);
			break;
		case 2:
			bodySprite.play(1, 1, -1);
			break;
		}
		state = newState;
	}
}
