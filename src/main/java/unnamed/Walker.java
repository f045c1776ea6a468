/*
 * Drives one enemy through a timed state machine held in state2. setState2 does a state's entry
 * work (animation sequence, velocity, facing, sometimes redirecting to another state) and zeroes
 * stateTicks. update adds frame time, runs the current state's checks, then calls integrateSpeed.
 * The mode field picks the variant (1, 2, 3, 10 or 11), which changes timings, attack style and
 * hit reactions. onCollision applies damage and moves into hit reaction or dying, and onContact
 * turns the walker away from things it touches. bodySprite is built in reset, and update reads
 * target.position first, so both must exist before update runs.
 */
package unnamed;

import java.util.Random;

public final class Walker extends PathFollower implements Tuning {

 private static final int hidden = 0;
 private static final int walking = 1;
 private static final int standing_up = 2;
 /**
  * Current state: 0 to 2 are the named constants, and 3 to 11 are the numbered cases handled in
  * setState2 and update.
  */
 private int state2;
 /**
  * Frame time summed since the last setState2; states compare it with limits such as 1000, 1500 or
  * 2000, and a few callers preset it to 500 to shorten the next wait.
  */
 private int stateTicks;
 /**
  * Set once a swing has dealt its hit, so the hit is dealt only once while the striking frame is
  * showing; cleared on entering the attack state.
  */
 private boolean hitLanded;
 private static Random random = new Random();
 /**
  * Angle passed to MathUtil.cos and MathUtil.sin for the avoiding velocity; random headings are
  * masked into 0 to 255.
  */
 private int heading;
 /**
  * Sprite frame on which modes 1, 3 and 11 land their melee hit; set per mode in reset, and left
  * at 0 for modes 2 and 10, which check their own frame numbers.
  */
 private int drawOffset;
 /**
  * Destination while running away (state 11): the walker reaches it along Y first, while
  * movingVertically is set, then along X.
  */
 private Point2 runTarget;
 private boolean movingVertically;
 /**
  * Ranged attack used by mode 2, started when its attack animation reaches frame 34.
  */
 private Weapon weapon;

 public Walker(GameEngine g, LevelObject mineNode, int startPosX, int startPosY, int Mode) {
  super(g, mineNode);
  this.kind = 1;

  this.world = g;
  this.topSpeed = 0;
  this.mode = Mode;
  this.position = new Point2(startPosX, startPosY);
  // frameMin from the attribute table doubles as the movement speed set into velocity by the
  // walking, avoiding and running states.
  this.frameMin = this.world.enemyAttributes[Mode][1];
  this.frameMax = this.world.enemyAttributes[Mode][2];
  this.frameCounter = 0;

  this.velocity = new Point2(0, 0);
  // -1 means no melee effect is linked; update checks for a value of 0 or more before indexing
  // world.meleeHits.
  this.scaledX = -1;
  // A level object with positive maxHealth supplies health and speedLimit (from its meleeDamage);
  // a null node, or one with maxHealth 0 or less, gives 40 health and speedLimit 10.
  if (mineNode != null && mineNode.maxHealth > 0) {
   this.maxHealth = this.health = mineNode.maxHealth;
   this.speedLimit = mineNode.meleeDamage;
  } else {
   this.maxHealth = 40;
   this.health = 40;
   this.speedLimit = 10;
  }

  this.state2 = hidden;
  this.height = WALKER_HEIGHT;
  this.width = WALKER_WIDTH;
  this.hitOffsetX = WALKER_OFFSET_X - (this.width >> 1);
  this.hitOffsetY = WALKER_OFFSET_Y - (this.height >> 1);
  this.sizeX = WALKER_REACH;
  this.sizeY = WALKER_SIZE_Y;
  if (this.mode == 11) {
   this.sizeZ = WALKER_VALUE_MODE_11;
  } else if (this.mode == 3) {
   this.sizeZ = WALKER_VALUE_MODE_3;
  } else {
   this.sizeZ = WALKER_VALUE_NORMAL;
  }
  this.hitBottomPad = WALKER_EXTENT;
  this.hitTop = this.hitOffsetY;

  this.velocity = new Point2(0, 0);
  // facing 0 means toward larger X and 128 toward smaller X, matching how the walking state sets
  // it from the target's side.
  this.facing = 128;
  this.currentNode = mineNode;
  this.position.posY -= this.hitOffsetY + this.sizeY;

  this.minStopDistance = MathUtil.fromFixed(WALKER_HEIGHT >> 1);
  this.maxStopDistance = this.world.mapWidth >> 1;

  weapon = new Weapon(this.world, this, 12, 0);

  resetDisplayedHealth();
 }

 @Override
 public final void draw(GraphicsContext gc, Point2 cameraOffset) {
  // The parent draws first, so drawAbove paints over the body.
  super.draw(gc, cameraOffset);
  drawAbove(gc, cameraOffset);
 }

 @Override
 public final void reset() {
  // Rebuilds the body animation for the current mode. Each of the five modes gets its own
  // GameConstants frame ranges and starts sequence 0, and some also set frameIndex and drawOffset.
  // Any other mode leaves setFrames uncalled.
  PaperDoll paperDoll = this.world.createDoll(47);
  this.bodySprite = new Animation();

  switch (this.mode) {
   case 3:
   {
    this.bodySprite.setFrames(GameConstants.listRanges, paperDoll);
    this.bodySprite.play(0, 2, -1);
    this.drawOffset = 35;
    this.frameIndex = 4;
    break;
   }
   case 1:
   {
    this.bodySprite.setFrames(GameConstants.menuRanges, paperDoll);
    this.bodySprite.play(0, 2, -1);
    this.drawOffset = 34;
    break;
   }
   case 2:
   {
    this.bodySprite.setFrames(GameConstants.aboutRanges, paperDoll);
    this.bodySprite.play(0, 2, -1);
    this.frameIndex = 2;
    break;
   }
   case 10:
   {
    this.bodySprite.setFrames(GameConstants.helpRanges, paperDoll);
    this.bodySprite.play(0, 2, -1);
    this.frameIndex = 1;
    break;
   }
   case 11:
   {
    this.bodySprite.setFrames(GameConstants.optionRanges, paperDoll);
    this.bodySprite.play(0, 2, -1);
    this.drawOffset = 26;
    this.frameIndex = 3;
    break;
   }
  }

  this.height = WALKER_HEIGHT;
  this.width = WALKER_WIDTH;
 }

 private void setState2(int newState) {
  // Every transition restarts the state timer; entries that need another start, such as mode 1's
  // wind-up, overwrite it afterwards.
  this.stateTicks = 0;
  switch (newState) {
   case standing_up: //  standing up
   {
    switch (this.mode) {
     case 3:
     case 1:
     {
      this.bodySprite.play(0, 2, -1);
      break;
     }
     case 11:
     {
      this.bodySprite.play(0, 2, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(0, 2, -1);
      break;
     }
     case 10:
     {
      this.bodySprite.play(0, 2, -1);
      break;
     }
    }
    this.velocity.posY = 0;
    this.velocity.posX = 0;
    break;
   }
   case walking: //  walking
   {
    switch (this.mode) {
     case 3:
     case 1:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 10:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 11:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
    }
    break;
   }
   case 3: //  approaching the target
   {
    switch (this.mode) {
     case 3:
     case 11:
     case 1:
     {
      // The walker is blocked when any living entity of the same kind with the same topSpeed is
      // nearer its own target, e.g. own distance 50 against an ally at 30. This walker also
      // appears in the list but never counts, since its distance is not less than itself.
      int allyCloser = 0;
      int ownDistance = GameEngine.distanceBetween(this.position, this.target.position);
      for (int index = 0; index < this.world.entities.size(); index++) {
       GameEntity gameEntity = (GameEntity) this.world.entities.elementAt(index);
       if (gameEntity.kind == this.kind) {
        PathFollower other = (PathFollower) gameEntity;
        if (other.target != null) {
         int otherDistance = GameEngine.distanceBetween(other.position, other.target.position);
         if (other.health > 0 && other.topSpeed == this.topSpeed && otherDistance < ownDistance) {
          allyCloser = 1;
         }
        }
       }
      }

      // a living ally on the same lane is closer to its target: wander off in a random direction
      if (allyCloser != 0) {
       newState = 9;
       // Random angle from 0 to 255; heading is left unchanged, so this avoiding velocity comes
       // from the random angle instead.
       int angle = random.nextInt() & 0xff;
       this.velocity.posX = MathUtil.mul(this.frameMin, MathUtil.cos(angle));
       this.velocity.posY = MathUtil.mul(this.frameMin, MathUtil.sin(angle));
       this.facing = this.velocity.posX > 0 ? 0 : 128;
      }
      switch (this.mode) {
       case 1:
       {
        this.bodySprite.play(1, 2, -1);
        break;
       }
       case 3:
       {
        this.bodySprite.play(1, 2, -1);
        break;
       }
       case 11:
       {
        this.bodySprite.play(1, 2, -1);
        break;
       }
      }
      break;
     }
     case 2:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 10:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
    }
    break;
   }
   case 4: //  attacking
   {
    this.velocity.posY = 0;
    this.velocity.posX = 0;
    hitLanded = false;
    switch (this.mode) {
     case 1:
     {
      this.bodySprite.play(5, 1, -1);
      break;
     }
     case 11:
     {
      this.bodySprite.play(4, 1, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(4, 1, -1);
      // Mode 2 faces the target as the attack starts; the other modes keep their current facing.
      this.facing = this.position.posX <= this.target.position.posX ? 0 : 128;
      break;
     }
     case 10:
     {
      this.bodySprite.play(5, 1, -1);
      break;
     }
     case 3:
     {
      this.bodySprite.play(5, 1, -1);
      break;
     }
    }
    break;
   }
   case 5: //  hit reaction
   {
    this.velocity.posY = 0;
    this.velocity.posX = 0;
    switch (this.mode) {
     case 1:
     {
      this.bodySprite.play(2, 1, -1);
      break;
     }
     case 11:
     {
      this.bodySprite.play(2, 1, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(2, 1, -1);
      break;
     }
     case 10:
     {
      this.bodySprite.play(3, 1, -1);
      break;
     }
     case 3:
     {
      this.bodySprite.play(2, 1, -1);
      break;
     }
    }
    break;
   }
   case 6: //  dying
   {
    switch (this.mode) {
     case 1:
     {
      this.bodySprite.play(3, 1, -1);
      break;
     }
     case 3:
     {
      this.bodySprite.play(3, 1, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(3, 1, -1);
      break;
     }
    }
    break;
   }
   case 7:
   {
    this.bodySprite.play(0, 2, -1);
    break;
   }
   case 8: //  winding up an attack
   {
    this.velocity.posY = 0;
    this.velocity.posX = 0;
    switch (this.mode) {
     case 1:
     {
      this.bodySprite.play(4, 1, -1);
      // Mode 1 starts its wind-up timer at 500, so update's check for more than 1000 is reached
      // after 500 more units of frame time instead of 1000.
      this.stateTicks = 500;
      break;
     }
     case 11:
     {
      this.bodySprite.play(3, 1, -1);
      break;
     }
     case 3:
     {
      this.bodySprite.play(4, 1, -1);
      break;
     }
     case 10:
     {
      this.bodySprite.play(4, 1, -1);
      this.facing = this.target.position.posX > this.position.posX ? 0 : 128;
      break;
     }
    }
    break;
   }
   case 9: //  avoiding
   {

    // Velocity follows heading at speed frameMin, and facing follows the sign of the X velocity.
    this.velocity.posX = MathUtil.mul(this.frameMin, MathUtil.cos(this.heading));
    this.velocity.posY = MathUtil.mul(this.frameMin, MathUtil.sin(this.heading));
    this.facing = this.velocity.posX > 0 ? 0 : 128;
    switch (this.mode) {
     case 1:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 3:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 11:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 10:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
    }
    break;
   }
   case 10:
   {
    this.bodySprite.play(2, 1, -1);
    // Stops and faces the target; update returns to standing up after 3500.
    this.facing = this.target.position.posX > this.position.posX ? 0 : 128;
    this.velocity.posY = 0;
    this.velocity.posX = 0;
    break;
   }
   case 11: //  running away
   {
    switch (this.mode) {
     case 10:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
     case 2:
     {
      this.bodySprite.play(1, 2, -1);
      break;
     }
    }
    // coin is 0 or 1 and picks whether to run up or down by tilesDown / 8. X runs three quarters
    // of tilesAcross away from the target's side, e.g. tilesAcross 240 sets runX 180 to the left
    // when the target is to the right or level.
    int coin = Math.abs(random.nextInt() % 2);
    int runX = this.position.posX <= this.target.position.posX ? this.position.posX - 3 * this.world.tilesAcross / 4 : this.position.posX + 3 * this.world.tilesAcross / 4;
    int runY = coin <= 0 ? this.position.posY - ((GameEngine) this.world).tilesDown / 8 : this.position.posY + ((GameEngine) this.world).tilesDown / 8;
    this.runTarget = new Point2(0, 0);
    this.runTarget.posX = runX;
    this.runTarget.posY = runY;
    // The vertical leg goes first; update clears this flag when posY reaches runTarget.posY, and
    // onContact can also clear it.
    this.movingVertically = true;
    this.heading = GameEngine.directionTo(this.position, this.runTarget);
    this.facing = this.position.posX > this.target.position.posX ? 0x80 : 0;
    break;
   }
  }

  this.state2 = newState;
 }

 @Override
 public final void update(long time) {
  // Acceleration, timer, animation and weapon advance before the state checks, so the checks see
  // this frame's animation frame and elapsed time.
  applyAcceleration();
  this.stateTicks = (int) (this.stateTicks + this.world.root.frameTime);
  this.bodySprite.update(this.world.root.frameTime, this.frameIndex);
  this.weapon.update(time);
  // forget the linked effect once it is no longer active
  if (this.scaledX >= 0 && !this.world.meleeHits[this.scaledX].playing) {
   this.scaledX = -1;
  }
  // target is dereferenced here with no null check, so it must be set before update runs; the
  // approach state's own null test comes later.
  int distance = GameEngine.distanceBetween(this.position, this.target.position);
  Unit targetUnit = (Unit) this.target;
  int screenX = this.position.posX - this.world.getCamera().posX;
  // Mode 10 breaks off into state 10 whenever the target unit is in state 1 and the walker is
  // alive, unless it is hidden, already in state 10 or reacting to a hit.
  if (this.mode == 10 && targetUnit.state == 1 && this.health > 0 && this.state2 != 10 && this.state2 != 0 && this.state2 != 5) {
   setState2(10);
  }
  switch (this.state2) {
   case hidden: // hidden
   {
    if (this.isOnScreen(this.world.getCamera())) {
     setState2(2);
    }
    break;
   }
   case walking: // walking
   {
    this.velocity.posX = this.position.posX < this.target.position.posX ? this.frameMin : -this.frameMin;
    this.facing = this.target.position.posX > this.position.posX ? 0 : 128;
    // Stands up once the walker is strictly inside the span from 0 to tilesAcross, measured from
    // the camera.
    if (screenX > 0 && screenX < this.world.tilesAcross) {
     setState2(2);
    }
    break;
   }
   case standing_up: // standing up
   {
    // Going back to walking resets stateTicks to 0, so the timed checks below cannot fire in the
    // same update.
    if (screenX < 0 || screenX > this.world.tilesAcross) {
     setState2(1);
    }
    switch (this.mode) {
     case 1:
     case 3:
     case 11:
     {
      if (this.stateTicks > 1000) {
       // Winds up only when the world's nearest target is this walker's own target; otherwise it
       // approaches first.
       if (this.target == this.world.findNearestTarget(this)) {
        setState2(8);
       } else {
        setState2(3);
       }
      }
      break;
     }
     case 2:
     case 10:
     {
      if (this.stateTicks > 1500) {
       setState2(3);
      }
      break;
     }
    }
    break;
   }
   case 3: //  approaching the target
   {
    if (this.target != null) {
     switch (this.mode) {
      case 3:
      case 11:
      case 1:
      {
       // steerAvoiding returning true ends the approach with a wind-up.
       if (steerAvoiding(distance)) {
        setState2(8);
       }
       break;
      }
      case 10:
      case 2:
      {
       this.facing = this.velocity.posX > 0 ? 0 : 128;
       // The approach continues while steerToTarget reports false, fewer than 2000 ticks have
       // passed and the next X stays on screen. A next step off screen switches to running away
       // with zero velocity. Arrival or the 2000 timeout sends mode 2 straight to its attack and
       // mode 10 to a wind-up.
       if (!steerToTarget(distance) && this.stateTicks < 2000) {
        int nextScreenX = this.position.posX + this.velocity.posX - this.world.getCamera().posX;
        if (nextScreenX >= 0 && nextScreenX <= this.world.tilesAcross) {
         break;
        }
        setState2(11);
        this.velocity.posY = 0;
        this.velocity.posX = 0;
        break;
       }
       if (this.mode == 2) {
        setState2(4);
       } else {
        setState2(8);
       }
       break;
      }
     }
    }
    break;
   }
   case 4: //  attacking
   {
    switch (this.mode) {
     case 1:
     case 3:
     case 11:
     {
      boolean hitThisFrame = false;
      // The hit needs the striking frame and collidesFacing on the target; the effect is placed
      // sizeX ahead on the facing side, and its index is stored on the target.
      if (this.bodySprite.currentFrame() == this.drawOffset && collidesFacing(this.target) && !this.hitLanded) {
       this.hitLanded = true;
       hitThisFrame = true;
       int direction = this.facing != 0 ? -1 : 1;
       this.target.scaledX = this.world.addEffect(this.position.posX + direction * this.sizeX, this.position.posY);
       this.target.onCollision(this);
      }

      // Re-arms once the animation moves off the striking frame, so a later pass over that frame
      // can hit again.
      if (!hitThisFrame && this.hitLanded && this.bodySprite.currentFrame() != this.drawOffset) {
       this.hitLanded = false;
      }
      if (!this.bodySprite.playing) {
       setState2(2);
      }
      break;
     }
     case 2:
     {
      if (this.bodySprite.currentFrame() == 34 && !this.hitLanded) {
       this.weapon.startAttack();
       this.hitLanded = true;
      }
      if (this.bodySprite.sequence == 4 && !this.bodySprite.playing) {
       // After forward sequence 4 ends, sequence 5 plays backwards from its last frame (step -1);
       // the attack ends when that finishes.
       this.bodySprite.play(5, 1, 1);
       this.bodySprite.frame = this.bodySprite.maxFrame;
       this.bodySprite.step = -1;
      }
      if (this.bodySprite.sequence == 5 && !this.bodySprite.playing) {
       setState2(2);
      }
      break;
     }
     case 10:
     {
      // Frames 26 to 29 are the lunge: it moves at twice frameMin on the facing side and can hit
      // once; on other frames horizontal movement stops.
      if (this.bodySprite.currentFrame() >= 26 && this.bodySprite.currentFrame() <= 29) {
       int direction = this.facing != 0 ? -1 : 1;
       this.velocity.posX = (this.frameMin << 1) * direction;
       if (collidesFacing(this.target) && !this.hitLanded) {
        this.hitLanded = true;
        this.target.scaledX = this.world.addEffect(this.position.posX + direction * this.sizeX, this.position.posY);
        this.target.onCollision(this);
       }
      } else {
       this.velocity.posX = 0;
      }
      if (!this.bodySprite.playing) {
       setState2(2);
      }
      break;
     }
    }
    break;
   }
   case 5: //  hit reaction
   {
    if (!this.bodySprite.playing) {
     switch (this.mode) {
      case 1:
      case 3:
      {
       // Turns toward the target (0x80 when the target is to the left) before winding up again.
       this.facing = this.position.posX > this.target.position.posX ? 0x80 : 0;
       setState2(8);
       break;
      }
      case 11:
      case 10:
      {
       // A finished hit reaction turns modes 11 and 10 into mode 1 for good, with the same frames,
       // drawOffset, speedLimit and sizeZ that reset and the default constructor path give mode 1.
       // frameIndex is set after setState2, which only replays sequence 0.
       this.mode = 1;
       this.bodySprite.setFrames(GameConstants.menuRanges, this.bodySprite.sprite);
       setState2(2);
       this.frameIndex = 0;
       this.speedLimit = 10;
       this.sizeZ = WALKER_VALUE_NORMAL;
       this.drawOffset = 34;
       break;
      }
      case 2:
      {
       setState2(11);
       break;
      }
     }
    }
    break;
   }
   case 6: //  dying
   {
    if (!this.bodySprite.playing) {
     // When the death animation ends, onDeath runs and the outer state moves from 3, set as dying
     // began, to 4.
     onDeath();
     this.velocity.posY = 0;
     this.velocity.posX = 0;
     this.state = 4;
    }
    break;
   }
   case 7:
   {
    if (this.stateTicks > 1500) {
     setState2(2);
    }
    break;
   }
   case 8: //  winding up an attack
   {
    if (!this.bodySprite.playing && this.stateTicks > 1000) {
     setState2(4);
    }
    break;
   }
   case 9: //  avoiding
   {
    if (screenX < 0) {
     // abs(nextInt() % 128) is 0 to 127. Adding 192 and masking gives 192 to 255 or 0 to 63 at the
     // left edge, while the right edge gives 64 to 191. setState2(9) resets stateTicks, so the
     // 2000 limit restarts at each edge.
     this.heading = Math.abs(random.nextInt() % 128) + 192 & 0xff;
     setState2(9);
    } else if (screenX > this.world.tilesAcross) {
     this.heading = Math.abs(random.nextInt() % 128) + 64 & 0xff;
     this.stateTicks = 0;
     setState2(9);
    }
    if (this.stateTicks > 2000) {
     setState2(3);
    }
    break;
   }
   case 10:
   {
    if (this.stateTicks > 3500) {
     setState2(2);
    }
    break;
   }
   case 11: //  running away
   {
    if (this.movingVertically) {
     if (this.position.posY == this.runTarget.posY) {
      this.movingVertically = false;
     } else {
      int offsetY;
      // Within frameMin of runTarget, velocity is set to the exact remaining offset so the walker
      // lands on it, e.g. frameMin 4 and offsetY 3 give velocity -3. Otherwise it moves frameMin
      // toward the target.
      if ((offsetY = this.position.posY - this.runTarget.posY) > -this.frameMin && offsetY < this.frameMin) {
       this.velocity.posY = -offsetY;
      } else {
       this.velocity.posY = offsetY <= 0 ? this.frameMin : -this.frameMin;
      }
     }
     this.velocity.posX = 0;
    } else {
     int offsetX;
     if ((offsetX = this.position.posX - this.runTarget.posX) > -this.frameMin && offsetX < this.frameMin) {
      this.velocity.posX = -offsetX;
     } else {
      this.velocity.posX = offsetX <= 0 ? this.frameMin : -this.frameMin;
     }
     this.velocity.posY = 0;
    }
    // Running away ends after 3000 ticks and the approach resumes, whether or not runTarget was
    // reached.
    if (this.stateTicks > 3000) {
     setState2(3);
    }
    break;
   }
  }

  integrateSpeed();
 }

 @Override
 public final void onCollision(GameEntity venomNode) {
  // Once dying, further hits are ignored.
  if (this.state2 == 6) {
   return;
  }
  switch (this.mode) {
   case 11:
   {
    // Mode 11 passes a kind 0 hitter's collision back to it and takes no damage from it; kind 2
    // hitters (Enemy2) deal their speedLimit, floored at 0.
    if (venomNode.kind == 0) {
     venomNode.onCollision(this);
    } else if (venomNode.kind == 2) {
     if (this.state2 != 5) {
      setState2(5);
     }
     Enemy2 enemy = (Enemy2) venomNode;
     this.health -= enemy.speedLimit;
     if (this.health < 0) {
      this.health = 0;
     }
    }
    // At zero health the walker switches to mode 1 frames before dying, because setState2(6) plays
    // a death sequence only for modes 1, 2 and 3.
    if (this.health <= 0 && this.state2 != 6) {
     this.mode = 1;
     this.frameIndex = 0;
     this.bodySprite.setFrames(GameConstants.menuRanges, this.bodySprite.sprite);
     this.state = 3;
     setState2(6);
    }
    return;
   }
   case 10:
   {
    if (venomNode.kind == 0) {
     if (this.state2 != 5) {
      setState2(5);
     }
     Unit unit = (Unit) venomNode;
     // Damage comes from playerAttributes[kind2][level]: 1 + (level - 1) equals level, so level 1
     // reads column 1.
     this.health -= this.world.playerAttributes[unit.kind2][1 + (unit.level - 1)];
     if (this.health < 0) {
      this.health = 0;
     }
     if (this.health <= 0 && this.state2 != 6) {
      this.mode = 1;
      this.frameIndex = 0;
      this.bodySprite.setFrames(GameConstants.menuRanges, this.bodySprite.sprite);
      this.state = 3;
      setState2(6);
     }
     return;
    }
    // Any other kind leaves the switch with no effect.
    if (venomNode.kind != 2) {
     break;
    }
    Enemy2 enemy = (Enemy2) venomNode;
    // Mode 10 takes Enemy2 damage only when that enemy's spawner has kind4 5 or 11.
    if (enemy.spawner.kind4 == 5 || enemy.spawner.kind4 == 11) {
     setState2(5);
     this.health -= enemy.speedLimit;
     if (this.health < 0) {
      this.health = 0;
     }
     if (this.health <= 0 && this.state2 != 6) {
      this.mode = 1;
      this.frameIndex = 0;
      this.bodySprite.setFrames(GameConstants.menuRanges, this.bodySprite.sprite);
      this.state = 3;
      setState2(6);
     }
    }
    return;
   }
   default: {
    // The default case enters hit reaction for every hitter, even one whose kind deals no damage.
    setState2(5);
    if (venomNode.kind == 2) {
     this.health -= ((Enemy2) venomNode).speedLimit;
     if (this.health < 0) {
      this.health = 0;
     }
    }
    if (venomNode.kind == 0) {
     Unit unit = (Unit) venomNode;
     this.health -= this.world.playerAttributes[unit.kind2][1 + (unit.level - 1)];
     if (this.health < 0) {
      this.health = 0;
     }
    }
    if (this.health <= 0 && this.state2 != 6) {
     this.state = 3;
     setState2(6);
    }
   }
  }
 }

 @Override
 public final void onContact(GameEntity venomNode) {
  // Contact with a level object whose kind3 is 26 is ignored entirely.
  if (venomNode.kind == 4) {
   LevelObject miniNode = (LevelObject) venomNode;
   if (miniNode.kind3 == 26) {
    return;
   }
  }
  // A mode 11 walker that is not attacking passes contact with a kind 0 entity on to it as a
  // collision.
  if (this.mode == 11 && venomNode.kind == 0 && this.state2 != 4) {
   venomNode.onCollision(this);
  }
  // Touching anything while avoiding ends the avoidance: the walker stands with the timer at 500,
  // which shortens the wait before its next decision.
  if (this.state2 == 9) {
   setState2(2);
   this.stateTicks = 500;
   return;
  }
  // Touching a kind 1 entity while approaching starts avoiding, with heading set to point away
  // from it.
  if (this.state2 == 3 && venomNode.kind == 1) {
   setState2(9);
   // result unused; only advances the random sequence
   Math.abs(random.nextInt() % 64);
   this.heading = GameEngine.directionTo(venomNode.position, this.position);
   return;
  }
  if ((this.state2 == 3 || this.state2 == 11) && venomNode.kind == 4) {
   setState2(9);
   // setState2(9) set velocity from the previous heading, so velocity and facing are recomputed
   // here from the new one.
   this.heading = GameEngine.directionTo(venomNode.position, this.position);
   this.velocity.posX = MathUtil.mul(this.frameMin, MathUtil.cos(this.heading));
   this.velocity.posY = MathUtil.mul(this.frameMin, MathUtil.sin(this.heading));
   this.facing = this.velocity.posX > 0 ? 0 : 0x80;
  } else if (this.state2 == 11) {
   // Any other contact while running away drops the vertical leg and goes straight to the
   // horizontal one.
   this.movingVertically = false;
  }
 }

 @Override
 public final void reset2() {
  // Puts the walker into walking, which moves it toward the target until it is on screen.
  setState2(1);
 }
}
