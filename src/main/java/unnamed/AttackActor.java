/*
 * Runs one melee enemy through numbered behaviour states. setState3 picks the animation, velocity
 * and facing for a state and stores the state in state4. update then advances that state from the
 * animation, the elapsed timer, the screen bounds and the player's state. Scripted steps come from
 * GameConstants.animFrames indexed by phase, which the walking, approach, attack and charge states
 * advance, and reset3 restarts that script at index 0. onContact and onCollision feed touches and
 * hits into the same machine. The actor starts flagged dead with state4 0, so update only animates
 * it until both of those change.
 */
package unnamed;

public final class AttackActor
   extends PathFollower
{
   // Enemy driven by a state machine of attack phases; its death sets world state 7
   private Weapon steering;
   /**
    * Keeps the frame-triggered attack in states 3, 5 and 6 and the charge hit in onContact to one
    * per animation pass; setState3 clears it when entering states 3, 4, 5 and 6.
    */
   private boolean attackLaunched;
   private int state4;
   /**
    * Milliseconds since the last state change; setState3 zeroes it except on entering state 8, or
    * 11 from 8, so a stun keeps one running clock.
    */
   private int timer;
   /**
    * Index into GameConstants.animFrames for the next scripted state; entering states 1, 2, 3, 4
    * or 7 increments it.
    */
   private int phase;
   /**
    * Counts finished passes of attack sequence 13 in state 3; entering state 3 sets it back to 0.
    */
   private int attempts;

   public AttackActor(GameEngine gameEngine, LevelObject targetObj, int arg, int yOfs)
   {
      this.kind = 1;
      this.world = gameEngine;
      this.topSpeed = 0;
      this.mode = 12;

      this.position = new Point2(arg, yOfs);

      // Columns 1 and 2 of enemy row 12; frameMin is used as the walking speed in state 12 and,
      // times four, as the charge speed.
      this.frameMin = this.world.enemyAttributes[12][1];
      this.frameMax = this.world.enemyAttributes[12][2];
      this.health = this.maxHealth = targetObj.maxHealth;

      this.shape = 0;
      this.velocity = new Point2(0, 0);
      this.scaledX = -1;

      this.currentNode = targetObj;

      int maxDimension = Math.max(this.sizeX >> 1, this.sizeY >> 1);

      this.state4 = 0;

      this.height = Tuning.ATTACKER_HEIGHT;
      this.width = Tuning.ATTACKER_WIDTH;
      // Centres the hit box on the tuning offset by subtracting half the width and half the
      // height.
      this.hitOffsetX = Tuning.ATTACKER_OFFSET_X - (this.width >> 1);
      this.hitOffsetY = Tuning.ATTACKER_OFFSET_Y - (this.height >> 1);
      this.sizeX = Tuning.ATTACKER_SIZE_X;
      this.sizeY = Tuning.ATTACKER_SIZE_Y;
      this.sizeZ = Tuning.ATTACKER_SIZE_Z;
      this.hitBottomPad = Tuning.ATTACKER_BOTTOM_PAD;

      this.hitTop = this.hitOffsetY;
      this.velocity = new Point2(0, 0);

      // Facing 128 means left and 0 means right throughout; movement signs are +1 only for facing
      // 0.
      this.facing = 128;
      this.facingBackward = true;
      this.speedLimit = targetObj.meleeDamage;
      this.steering = new Weapon(this.world, this, 14, 0);
      // The stop range runs from a fifth of the map width to the full width, e.g. mapWidth 240
      // gives 48 to 240.
      this.minStopDistance = this.world.mapWidth / 5;
      this.maxStopDistance = this.world.mapWidth;

      // Keeps the behaviour block in update switched off until dead is cleared.
      this.dead = true;
   }

   //
   // AttackActor::reset
   //
   public final void reset()
   {
      // Builds the sprite from doll 61 and starts idle sequence 0, then replaces height and width
      // with the doll's size in fixed point; the hit offsets set in the constructor keep their
      // values.
      PaperDoll paperDoll = this.world.createDoll(61);

      this.bodySprite = new Animation();
      this.bodySprite.setFrames(GameConstants.attackerRanges, paperDoll);
      this.bodySprite.play(0, 2, -1);

      this.height = MathUtil.toFixed(paperDoll.height);
      this.width = MathUtil.toFixed(paperDoll.width);
   }

   //
   // AttackActor::update
   //
   public final void update(long arg)
   {
      // Acceleration, the timer and the sprite advance every frame, even in state 0 and while
      // dead.
      this.applyAcceleration();
      this.timer += this.world.root.frameTime;

      this.bodySprite.update(this.world.root.frameTime, 0);

      if (this.state4 == 0)
      {
         // State 0 returns before the weapon update and integrateSpeed, so an inactive actor does
         // not move.
         return;
      }

      this.steering.update(arg);

      if (this.scaledX >= 0)
      {
         // scaledX holds an index into world.meleeHits and goes back to -1 once that effect stops
         // playing.
         if (!this.world.meleeHits[this.scaledX].playing)
         {
            this.scaledX = -1;
         }
      }

      behaviour:
      if (!this.dead)
      {
         // behaviour management AI

         Unit _player;
         // Reads the target position before any null check, so target must be set whenever the
         // actor is alive and active.
         int _dist = GameEngine.distanceBetween(this.position, this.target.position);
         int spriteCurrentFrame;

         _player = (Unit)this.target;

         // react to the player's state
         if (this.state4 != 9 && this.state4 != 14 && this.state4 != 11 && this.state4 != 8)
         {
            // States 9, 14, 11 and 8 ignore the player's state. While the player is in state 1 the
            // actor stops in state 10, and each later frame zeroes the timer, so state 10's 3000
            // ms wait only starts once the player leaves state 1.
            if (this.state4 != 0 && _player.state == 1)
            {
               if (this.state4 != 10)
               {
                  this.setState3(10);
               }
               else
               {
                  this.timer = 0;
               }
            }

            if (_player.state == 2)
            {
               // Player state 2 starts the melee pair 5 then 6, unless the actor is already in it.
               if (this.state4 != 5 && this.state4 != 6)
               {
                  this.setState3(5);
               }
            }
         }

         // only states 5 and 6 go on to the melee hit check below
         switch (this.state4)
         {
            case 0:
            {
               break behaviour;
            }
            case 1:
            {
               // Gives a screen-relative x, and anything outside 0..tilesAcross is off screen;
               // e.g. posX 500 with camera x 400 and tilesAcross 240 gives 100, which is on
               // screen.
               int _scrLeft = this.position.posX - this.world.getCamera().posX;

               if (_scrLeft < 0 || _scrLeft > this.world.tilesAcross)
               {
                  this.setState3(12);
               }
               else if (this.timer > 2000)
               {
                  // After 2000 ms on screen, the next scripted state is taken.
                  this.setState3(GameConstants.animFrames[this.phase]);
               }

               break behaviour;
            }
            case 2:
            {
               if (this.target != null)
               {
                  // A true result from steerToTarget ends the approach.
                  if (this.steerToTarget(_dist))
                  {
                     this.setState3(GameConstants.animFrames[this.phase]);
                  }

                  // Tests the position after this frame's velocity, so the actor halts before it
                  // leaves the screen rather than after.
                  int _scrNext = this.position.posX + this.velocity.posX - this.world.getCamera().posX;

                  if (_scrNext < 0 || _scrNext > this.world.tilesAcross)
                  {
                     this.setState3(GameConstants.animFrames[this.phase]);
                     this.velocity.posY = 0;
                     this.velocity.posX = 0;
                  }

                  if (this.velocity.posX != 0)
                  {
                     // Facing follows the walking direction; zero velocity keeps the last facing.
                     this.facing = this.velocity.posX > 0 ? 0 : 128;
                  }
               }

               break behaviour;
            }

            case 3:
            {
               spriteCurrentFrame = this.bodySprite.currentFrame();

               // Frame 67 fires the weapon, and the flag limits it to one shot per pass even if
               // the frame shows for several updates.
               if (spriteCurrentFrame == 67 && !this.attackLaunched)
               {
                  this.steering.startAttack();
                  this.attackLaunched = true;
               }

               if (!this.bodySprite.playing)
               {
                  this.attackLaunched = false;

                  // Sequence 13 ends with attempts at 1 and then 2 and is replayed each time.
                  // After its third end, sequence 14 starts, and when that one ends (attempts 4)
                  // the state is left.
                  this.attempts++;

                  if (this.bodySprite.sequence == 14)
                  {
                     this.setState3(GameConstants.animFrames[this.phase]);
                  }
                  else if (this.attempts < 3)
                  {
                     this.bodySprite.play(13, 1, 1);
                  }
                  else
                  {
                     // Starts sequence 14 at its last frame with step -1, so it plays backwards.
                     this.bodySprite.play(14, 1, 1);
                     this.bodySprite.frame = this.bodySprite.maxFrame;
                     this.bodySprite.step = -1;
                  }
               }

               break behaviour;
            }

            case 10:
            {
               // After 3000 ms with the player no longer in state 1, the script restarts at phase
               // 0.
               if (this.timer > 3000)
               {
                  this.reset3();
               }

               break behaviour;
            }

            case 5:
            {
               if (!this.bodySprite.playing)
               {
                  this.setState3(6);
               }

               break;
            }

            case 11:
            {
               // When stagger sequence 5 ends, sequence 6 plays on; the 5000 ms limit is measured
               // on the timer kept from state 8.
               if (this.bodySprite.sequence == 5)
               {
                  if (!this.bodySprite.playing)
                  {
                     this.bodySprite.play(6, 2, -1);
                  }
               }

               if (this.timer > 5000)
               {
                  this.reset3();
               }

               break behaviour;
            }

            case 6:
            {
               break;
            }

            case 7:
            {
               if (!this.bodySprite.playing)
               {
                  this.setState3(GameConstants.animFrames[this.phase]);
               }

               break behaviour;
            }

            case 8:
            {
               if (!this.bodySprite.playing)
               {
                  // The timer is not reset between states 8 and 11, so repeated hits cannot
                  // stretch the stun past 5000 ms before reset3 runs.
                  if (this.timer > 5000)
                  {
                     this.reset3();
                  }
                  else
                  {
                     this.setState3(11);
                     // Replaces the sequence 5 that setState3(11) just started with sequence 6.
                     this.bodySprite.play(6, 2, 1);
                  }
               }

               break behaviour;
            }

            case 9:
            {
               if (!this.bodySprite.playing)
               {
                  // Moving to state 14 first means this branch, and the world state change, run
                  // only once.
                  this.setState3(14);
                  this.world.setState(7);
               }

               break behaviour;
            }

            case 12:
            {
               int _scrLeft = this.position.posX - this.world.getCamera().posX;

               if (_scrLeft < 0 || _scrLeft > this.world.tilesAcross)
               {
                  // Walks toward the target at frameMin while off screen, and runs reset3 as soon
                  // as it is back on screen.
                  this.velocity.posX = this.position.posX < this.target.position.posX ? this.frameMin : -this.frameMin;
                  this.facing = this.position.posX > this.target.position.posX ? 128 : 0;
               }
               else
               {
                  this.reset3();
               }

               break behaviour;
            }

            case 13:
            {
               break behaviour;
            }

            case 14:
            {
               break behaviour;
            }

            case 4:
            {
               if (this.bodySprite.sequence == 10)
               {
                  int _sign = facing == 0 ? 1 : -1;
                  // The charge speed is four times frameMin, e.g. frameMin 3 gives velocity.posX
                  // 12, or -12 when facing left.
                  this.velocity.posX = _sign * (this.frameMin << 2);
               }

               int _scrLeft = this.position.posX + this.velocity.posX - this.world.getCamera().posX;

               if (this.bodySprite.sequence == 10)
               {
                  // Stops only at the screen edge it is heading toward, then plays stop sequence
                  // 11.
                  if (_scrLeft < 0 && this.facing == 128 || _scrLeft > this.world.tilesAcross && this.facing == 0)
                  {
                     this.velocity.posX = 0;
                     this.bodySprite.play(11, 1, -1);
                  }
               }

               if (this.bodySprite.sequence == 11)
               {
                  if (!this.bodySprite.playing)
                  {
                     this.facing = this.position.posX > this.target.position.posX ? 128 : 0;

                     // Past the end of animFrames the script restarts instead of indexing out of
                     // range.
                     if (this.phase < GameConstants.animFrames.length)
                     {
                        this.setState3(GameConstants.animFrames[this.phase]);
                     }
                     else
                     {
                        this.reset3();
                     }
                  }
               }

               break behaviour;
            }

            default:
            {
               break behaviour;
            }

         }

         spriteCurrentFrame = this.bodySprite.currentFrame();

         // Frame 51 is the hit frame. The effect spawns sizeX ahead in the facing direction, and
         // its index is stored in the target's scaledX.
         if (spriteCurrentFrame == 51)
         {
            if (this.collidesFacing(this.target))
            {
               if (!this.attackLaunched)
               {
                  this.attackLaunched = true;
                  int _sign = this.facing == 0 ? 1 : -1;
                  this.target.scaledX = ((GameLevel)this.world).addEffect(this.position.posX + _sign * this.sizeX, this.position.posY);
                  this.target.onCollision(this);
               }
            }
         }

         // When a melee animation finishes, phase jumps to 8 and that scripted state follows.
         if (!this.bodySprite.playing)
         {
            this.phase = 8;
            this.setState3(GameConstants.animFrames[this.phase]);
         }
      }

      // Movement is integrated even while dead.
      this.integrateSpeed();
   }

   //
   // AttackActor::onContact
   //
   public final void onContact(GameEntity gameObject)
   {
      // While charging, a non-persistent kind 4 object stuns the actor, and any kind 4 object ends
      // the handling here.
      if (this.state4 == 4)
      {
         if (gameObject.kind == 4)
         {
            if (!((LevelObject)gameObject).persistent)
            {
               this.setState3(11);
            }

            return;
         }

         if (gameObject.kind == 0)
         {
            // A kind 0 entity keeps the charge going and is hit only once per charge, since
            // setState3(4) clears attackLaunched.
            int _sign = this.facing == 0 ? 1 : -1;
            this.velocity.posX = _sign * (this.frameMin << 2);

            if (!this.attackLaunched)
            {
               gameObject.onCollision(this);
            }

            this.attackLaunched = true;
         }

         return;
      }
      else if (this.state4 == 2)
      {
         // Any touch during the approach ends it and takes the next scripted state.
         this.setState3(GameConstants.animFrames[this.phase]);
         return;
      }
      else if (this.state4 == 12)
      {
         if (gameObject.kind == 0)
         {
            // Touching a kind 0 entity while walking back on screen starts a charge.
            this.setState3(4);
         }
      }
   }

   //
   // AttackActor::onCollision
   //
   public final void onCollision(GameEntity gameObject)
   {
      // Nothing registers while dead, and kind 2 hits are ignored during state 10.
      if (!(gameObject.kind == 2 && this.state4 == 10) && !this.dead)
      {
         // Only the stun states or a kind 2 hit cause damage; otherwise a kind 0 touch drains the
         // player's meter instead.
         if (this.state4 == 11 || this.state4 == 8 || gameObject.kind == 2)
         {
            if (this.state4 != 9)
            {
               this.setState3(8);

               if (gameObject.kind == 2)
               {
                  // Health is floored at 0, e.g. 10 health hit with speedLimit 4 leaves 6, while
                  // speedLimit 12 leaves 0 and leads to state 9.
                  this.health = Math.max(0, this.health - ((Enemy2)gameObject).speedLimit);
               }

               if (gameObject.kind == 0)
               {
                  // Player damage is the column equal to level in the row for its kind2 (1 + level
                  // - 1).
                  this.health = Math.max(0, this.health - this.world.playerAttributes[((Unit)gameObject).kind2][1 + ((Unit)gameObject).level - 1]);
               }

               if (this.health <= 0 && this.state4 != 9)
               {
                  this.setState3(9);
               }
            }
         }
         else if (gameObject.kind == 0)
         {
            Unit _player;

            _player = (Unit)gameObject;
            // E.g. a meter of 3500 becomes 1500, and 1500 becomes 0.
            _player.meter = Math.max(0, _player.meter - 2000);
         }
      }
   }

   //
   // AttackActor::setState3
   //
   final void setState3(int recovTime)
   {
      // The timer restarts on every state change except entering 8, or entering 11 from 8, so a
      // chain of hits shares one stun clock.
      if (recovTime != 8)
      {
         if (recovTime != 11 || this.state4 != 8)
         {
            this.timer = 0;
         }
      }

      switch (recovTime)
      {

         case 1:
         {
            Point2 _vel;

            // phase resets only on first activation from state 0; state4 still holds the old state
            // here because it is assigned after the switch.
            if (this.state4 == 0)
            {
               this.phase = 0;
            }

            _vel = this.velocity;
            this.velocity.posY = 0;
            _vel.posX = 0;

            this.bodySprite.play(0, 2, -1);
            this.phase++;
            break;
         }

         case 2:
         {
            this.bodySprite.play(1, 2, -1);
            this.phase++;
            break;
         }

         // Uses the same walk animation as state 2, but phase is not advanced.
         case 12:
         {
            this.bodySprite.play(1, 2, -1);
            break;
         }

         case 13:
         {
            break;
         }

         case 14:
         {
            break;
         }

         case 11:
         {
            this.bodySprite.play(5, 1, -1);
            break;
         }

         case 10:
         {
            Point2 _vel = this.velocity;
            this.velocity.posY = 0;
            _vel.posX = 0;
            this.bodySprite.play(4, 1, -1);
            break;
         }

         case 5:
         {
            this.bodySprite.play(7, 1, -1);
            // Turns toward the target at the start of the melee.
            this.facing = this.target.position.posX > this.position.posX ? 0 : 128;

            Point2 _vel = this.velocity;
            this.velocity.posY = 0;
            _vel.posX = 0;

            this.attackLaunched = false;
            break;
         }

         case 6:
         {
            this.bodySprite.play(8, 1, -1);

            Point2 _vel = this.velocity;
            this.velocity.posY = 0;
            _vel.posX = 0;

            this.attackLaunched = false;
            break;
         }

         case 7:
         {
            this.facing = this.position.posX > this.target.position.posX ? 128 : 0;
            this.bodySprite.play(9, 1, -1);
            Point2 _vel = this.velocity;
            this.velocity.posY = 0;
            _vel.posX = 0;

            this.phase++;
            break;
         }

         case 3:
         {
            Point2 _vel = this.velocity;
            this.velocity.posY = 0;
            _vel.posX = 0;

            // Starts attack sequence 13; update counts its passes in attempts.
            this.bodySprite.play(13, 3, 2);
            this.attackLaunched = false;

            this.facing = this.position.posX < this.target.position.posX ? 0 : 128;
            this.attempts = 0;
            this.phase++;
            break;
         }

         case 4:
         {
            this.bodySprite.play(10, 1, -1);

            int _sign = this.facing == 0 ? 1 : -1;
            // Charges in the current facing at four times frameMin.
            this.velocity.posX = _sign * (this.frameMin << 2);

            this.attackLaunched = false;
            this.phase++;
            break;
         }

         case 9:
         {
            this.bodySprite.play(3, 1, -1);
            break;
         }

         case 8:
         {
            this.bodySprite.play(2, 1, -1);

            // A hit after 5000 ms of stun restarts the script. The return skips setting state4 to
            // 8, because reset3 has already stored the new state.
            if (this.timer > 5000)
            {
               this.reset3();
               return;
            }

            break;
         }
      }

      this.state4 = recovTime;
   }

   private void reset3()
   {
      // Starts the scripted sequence again from index 0.
      this.phase = 0;
      this.setState3(GameConstants.animFrames[this.phase]);
   }

}
