/*
 * Drives a ground enemy each frame. Velocity is cleared, the actor turns to the target, and a hit
 * reaction keyed on the inherited state runs. A second machine in state3 then waits for the
 * screen, idles, chases, winds up, attacks, dies or walks back on screen. When a chase ends,
 * handleSearch starts the wind-up unless the weapon is cooling down or another live entity of the
 * same kind stands between this actor and the target. onCollision subtracts damage and sets state
 * 1, which update turns into a hit animation.
 */
package unnamed;

import java.util.Random;

public final class PursuerActor
   extends PathFollower
{
   // Enemy that walks toward the player and attacks with its weapon when in range
   private Weapon steering;
   /**
    * Milliseconds into the current chase; after 2000 ms handleSearch is tried even if steering has
    * not finished.
    */
   private int timer;
   /**
    * Milliseconds since the last attack ended. Starting at 1000 means the first idle frame already
    * passes the threshold and the chase begins at once.
    */
   private int idleTime;
   /**
    * Holds 0 waiting for the screen, 1 idle, 2 attacking, 3 chasing, 4 wind-up, 6 dying and 7
    * walking back; 5 is set during a hit and has no case in update.
    */
   private int state3;

   public PursuerActor(GameEngine gameEngine, LevelObject secondaryTarget, int stateValue, int y)
   {
      this.kind = 1;
      this.world = gameEngine;
      this.topSpeed = 1;
      this.mode = 0;
      this.position = new Point2(stateValue, y);

      // frameMin is the walking speed back on screen, and column 7 is the interval between shots
      // in the non-zero mode branch of update.
      this.frameMin = this.world.enemyAttributes[0][1];
      this.frameMax = this.world.enemyAttributes[0][2];
      this.frameCounter = this.world.enemyAttributes[0][7];

      this.health = this.maxHealth = secondaryTarget.maxHealth;
      this.velocity = new Point2(0, 0);
      this.shape = 0;
      new Random();
      this.steering = new Weapon(this.world, this, 1, 0);
      this.scaledX = -1;
      this.idleTime = 1000;

      this.currentNode = secondaryTarget;
      // The stop range runs from a quarter to a half of the map width.
      this.minStopDistance = this.world.mapWidth >> 2;
      this.maxStopDistance = this.world.mapWidth >> 1;

      this.facingBackward = true;

      // mode was just set to 0, so this branch supplies the hit box and weapon type 4, replacing
      // the weapon created above.
      if (this.mode == 0)
      {
         this.height = Tuning.PURSUER_HEIGHT;
         this.width = Tuning.PURSUER_WIDTH;
         this.hitOffsetX = 0 - (this.width >> 1);
         this.hitOffsetY = Tuning.PURSUER_OFFSET_Y - (this.height >> 1);
         this.sizeX = Tuning.PURSUER_SIZE_X;
         this.sizeY = Tuning.PURSUER_SIZE_Y;

         this.velocity = new Point2(0, 0);

         this.steering = new Weapon(this.world, this, 4, 0);
      }
      else
      {
         this.sizeX = 5 * 1024;
         this.sizeY = 5 * 1024;
      }

      // Lifts the spawn point by the hit offset plus height, e.g. hitOffsetY -2048 and sizeY 5120
      // lower posY by 3072.
      this.position.posY -= this.hitOffsetY + this.sizeY;

      this.state3 = 0;

      // Runs after health is set, so the displayed value starts from it.
      this.resetDisplayedHealth();
   }

   //
   // PursuerActor::draw
   //
   public final void draw(GraphicsContext gfx, Point2 ofs)
   {
      super.draw(gfx, ofs);
      // drawAbove runs after the base draw, so its output lies on top.
      this.drawAbove(gfx, ofs);
   }

   //
   // PursuerActor::reset
   //
   public final void reset()
   {
      PaperDoll _paperDoll = this.world.createDoll(37);

      this.bodySprite = new Animation();
      this.bodySprite.setFrames(GameConstants.pursuerRanges, _paperDoll);
      // Sequence 0 is the idle loop that the other states return to.
      this.bodySprite.play(0, 2, -1);
   }

   //
   // PursuerActor::update
   //
   public final void update(long arg)
   {
      if (this.target == null)
      {
         // Without a target nothing updates, not even the timers or the sprite.
         return;
      }

      int dT;
      int distSq;

      dT = (int)this.world.root.frameTime;
      this.timer += dT;
      this.idleTime += dT;

      Point2 velPoint = this.velocity;
      // Velocity is cleared each frame, and only the chase and walk-back states set it again, so
      // every other state stands still.
      this.velocity.posY = 0;
      velPoint.posX = 0;

      this.applyAcceleration();
      this.steering.update(arg);

      // Facing follows the target every frame, and equal x faces left (128).
      if (this.position.posX < this.target.position.posX)
      {
         this.facing = 0;
      }
      else
      {
         this.facing = 128;
      }

      distSq = GameEngine.distanceBetween(this.position, this.target.position);
      this.bodySprite.update(this.world.root.frameTime, 0);

      if (this.scaledX >= 0)
      {
         if (!this.world.meleeHits[this.scaledX].playing)
         {
            this.scaledX = -1;
         }
      }

      // hit reaction

      switch (this.state)
      {
         case 0:
         {
            break;
         }

         case 1:
         {
            if (!this.isDone())
            {
               switch (this.mode)
               {
                  case 0:
                  {
                     // Sequence 1 is the hit animation, and a hit while it is showing does not
                     // restart it. state3 5 has no case below, so the actor does nothing else
                     // until the animation ends, then goes back to idle with state 0.
                     if (this.bodySprite.sequence != 1)
                     {
                        this.bodySprite.play(1, 1, -1);
                        this.state3 = 5;
                        break;
                     }

                     if (this.bodySprite.playing)
                     {
                        break;
                     }

                     this.state = 0;
                     this.bodySprite.play(0, 2, -1);
                     this.state3 = 1;
                     break;
                  }

                  default:
                  {
                     break;
                  }
               }
            }
            break;
         }

      }

      int _scrLeft = this.position.posX - this.world.getCamera().posX;

      switch (this.state3)
      {
         case 0:
         {
            // The bounds are strict here, so standing exactly on an edge still waits.
            if (_scrLeft > 0 && _scrLeft < this.world.tilesAcross)
            {
               this.state3 = 1;
            }

            break;
         }

         case 1:
         {
            // idle state
            if (this.idleTime > 1000)
            {
               this.state3 = 3;
               this.timer = 0;
            }

            break;
         }

         case 2:
         {
            if (this.isDone())
            {
               break;
            }

            switch (this.mode)
            {

               case 0:
               {
                  // Fires whenever the weapon is ready during the attack animation.
                  if (!this.steering.isCoolingDown(arg))
                  {
                     this.steering.startAttack();
                  }

                  if (!this.bodySprite.playing)
                  {
                     // Setting idleTime to 0 gives a 1000 ms pause before the next chase.
                     this.idleTime = 0;
                     this.state = 0;
                     this.bodySprite.play(0, 2, -1);
                     this.state3 = 1;
                  }
                  // Returns before integrateSpeed for this frame.
                  return;
               }

               default:
               {
                  // Fires every frameCounter ms, since startTime moves to arg plus that interval
                  // after each shot.
                  if (arg > this.startTime)
                  {
                     this.steering.startAttack();
                     this.startTime = arg + this.frameCounter;
                  }

                  this.steering.update(arg);

                  // 3 * mapWidth >> 2 is three quarters of the width, e.g. 240 gives 180; the
                  // chase resumes when the actor is nearer than half or farther than three
                  // quarters.
                  if (distSq < MathUtil.toFixed(this.world.mapWidth >> 1))
                  {
                     this.state3 = 3;
                  }
                  else if (distSq > MathUtil.toFixed(3 * this.world.mapWidth >> 2))
                  {
                     this.state3 = 3;
                  }
                  break;
               }
            }

            break;
         }

         case 3:
         {
            // chase state
            if (this.target == null)
            {
               break;
            }

            // Either steerToTarget reaching its stop range or 2000 ms of chasing triggers the
            // attack decision.
            if (this.steerToTarget(distSq))
            {
               this.handleSearch(arg);
            }
            else if (this.timer > 2000)
            {
               this.handleSearch(arg);
            }

            // stop at the screen edge, or walk back when off screen

            int _scrNext = this.position.posX + this.velocity.posX - this.world.getCamera().posX;

            // On screen, a step that would cross an edge is cancelled; once off screen, the actor
            // switches to walking back.
            if (_scrLeft >= 0 && _scrLeft <= this.world.tilesAcross)
            {
               if (_scrNext < 0 || _scrNext > this.world.tilesAcross)
               {
                  this.velocity.posX = 0;
               }
            }
            else
            {
               this.state3 = 7;
               this.bodySprite.play(0, 2, -1);
            }

            break;
         }

         case 4:
         {
            if (!this.bodySprite.playing)
            {
               this.state3 = 2;
               this.bodySprite.play(4, 1, -1);
            }

            break;
         }

         case 6:
         {
            if (!this.bodySprite.playing)
            {
               this.state = 4;
            }

            break;
         }

         case 7:
         {
            // walk back toward the visible area
            if (this.nextNode != null)
            {
               // Heads for the next path node when there is one, otherwise for the target, at
               // frameMin.
               this.velocity.posX = this.position.posX < this.nextNode.position.posX ? this.frameMin : -this.frameMin;
            }
            else
            {
               this.velocity.posX = this.position.posX < this.target.position.posX ? this.frameMin : -this.frameMin;
            }

            if (_scrLeft > 0 && _scrLeft < this.world.tilesAcross)
            {
               this.state3 = 1;
            }

            break;
         }

      }

      this.integrateSpeed();
   }

   //
   // PursuerActor::handleSearch
   //

   private void handleSearch(long arg)
   {
      switch (this.mode)
      {

         case 0:
         {
            if (this.steering.isCoolingDown(arg))
            {
               return;
            }

            boolean blocked = false;

            // another living entity of the same kind between this one and the target blocks the attack
            for (int index = 0; index < this.world.entities.size(); index++)
            {
               GameEntity other;

               // Only live entities of the same kind, other than this one, can block.
               if ((other = (GameEntity)this.world.entities.elementAt(index)).kind != this.kind || other.health <= 0 || other == this)
               {
                  continue;
               }

               // Equal x counts as direction -1 for both the target and the other entity.
               int targetDir = this.target.position.posX - this.position.posX > 0 ? 1 : -1;
               int otherDir = other.position.posX - this.position.posX > 0 ? 1 : -1;
               int targetDist = Math.abs(this.target.position.posX - this.position.posX);
               int otherDistX = Math.abs(this.position.posX - other.position.posX);
               int otherDistY = Math.abs(this.position.posY - other.position.posY);

               // E.g. with this actor at x 100, the target at 300 and another at 200, the other is
               // 100 away against 200 on the same side, so the attack is blocked.
               if (otherDistX < targetDist && otherDistY < this.sizeX && targetDir == otherDir)
               {
                  blocked = true;
                  break;
               }
            }

            // When unblocked, wind-up sequence 3 plays, and its end moves the actor to the attack
            // state.
            if (!blocked)
            {
               this.state3 = 4;
               this.bodySprite.play(3, 1, -1);
            }

            break;
         }

         default:
         {
            // Other modes attack without the cooldown or blocking checks.
            this.state3 = 2;
            break;
         }

      }
   }

   //
   // PursuerActor::onDeath
   //
   public final void onDeath()
   {
      super.onDeath();

      switch (this.mode)
      {
         case 0:
         {
            // The guard stops repeated death calls from restarting the death animation.
            if (this.bodySprite.sequence != 2)
            {
               this.state = 3;
               this.bodySprite.play(2, 1, -1);

               this.state3 = 6;
            }

            break;
         }

         default:
         {
            break;
         }

      }
   }

   //
   // PursuerActor::reset2
   //
   public final void reset2()
   {
      // Forces the walk-back state.
      this.state3 = 7;
   }

   //
   // PursuerActor::onCollision
   //
   public final void onCollision(GameEntity gameObject)
   {
      if (gameObject.kind == 2)
      {
         // Health is floored at 0, e.g. 5 health hit with speedLimit 8 gives 0, and state 1
         // triggers the hit reaction in update.
         this.health = Math.max(0, this.health - ((Enemy2)gameObject).speedLimit);
         this.state = 1;
      }

      if (gameObject.kind == 0)
      {
         // Player damage is the column equal to level in the row for its kind2.
         this.health = Math.max(0, this.health - this.world.playerAttributes[((Unit)gameObject).kind2][1 + ((Unit)gameObject).level - 1]);
         this.state = 1;
      }

      super.onCollision(gameObject);
   }
}
