/*
 * Represents one of a driller boss's tentacles, whose damage and drawing depend on the boss's
 * state and attack rounds. While the boss has attack rounds, only the tentacle whose index matches
 * the boss's selected husk is active; otherwise every tentacle is. Hits lower this tentacle's
 * health and, once it reaches zero, move the boss to its next state.
 */
package unnamed;

final class TentacleEnemy extends PathFollower implements Tuning {
   private DrillerBoss owner;
   private int index;

   public TentacleEnemy(GameEngine world, LevelObject node, int x, int y, DrillerBoss owner, int index) {
      this.kind = 1;
      this.world = world;
      this.topSpeed = 0;
      this.mode = 14;
      this.position = new Point2(x, y);
      this.velocity = new Point2(0, 0);
      // Health and damage both come from the level node's properties; damage is stored in
      // speedLimit.
      this.maxHealth = this.health = node.getPropertyValue("tentacle_HP");
      this.currentNode = node;
      if (index == 3) {
         this.width = WIDE_TENTACLE_WIDTH;
      } else {
         this.width = TENTACLE_WIDTH;
      }

      this.height = TENTACLE_HEIGHT;
      // Negative half-size offsets centre the hit box on the position.
      this.hitOffsetX = -(this.width >> 1);
      this.hitOffsetY = -(this.height >> 1);
      this.sizeX = this.width;
      this.sizeY = this.height;
      this.index = index;
      this.speedLimit = node.getPropertyValue("tentacle_damage");
      this.solid = true;
      this.owner = owner;
   }

   public final void draw(GraphicsContext graphics, Point2 offset) {
      if (this.owner.attackRounds > 0) {
         if (this.isActive() && (this.owner.state == 6 || this.owner.state == 5 || this.owner.state == 7)) {
            this.drawAbove(graphics, offset);
         }
      } else if (this.owner.state == 12 || this.owner.state == 11 || this.owner.state == 13) {
         this.drawAbove(graphics, offset);
      }

   }

   public final void onContact(GameEntity other) {
   }

   public final void onCollision(GameEntity other) {
      if (this.owner.state == 6 && this.isActive()) {
         if (other.kind == 2) {
            // Health is floored at zero; a kind 2 entity deals its speedLimit as damage.
            this.health = Math.max(0, this.health - ((Enemy2)other).speedLimit);
         }

         if (other.kind == 0) {
            Unit unit = (Unit)other;
            // The index 1 + level - 1 is just the unit's level as a column into its attribute row.
            this.health = Math.max(0, this.health - this.world.playerAttributes[unit.kind2][1 + unit.level - 1]);
         }

         this.owner.hitFlashTimer = 0;
         if (this.health <= 0) {
            // Killing the tentacle of the last round finishes the fight with boss state 8; earlier
            // rounds send the boss to state 7 and keep this tentacle alive at health 1.
            if (this.index == this.owner.attackRounds - 1) {
               this.owner.changeState(8);
               this.state = 4;
            } else {
               this.owner.changeState(7);
               this.health = 1;
            }
         }
      } else {
         if (this.owner.state != 12) {
            return;
         }

         this.owner.hitFlashTimer = 0;
         int previousHealth = this.health;
         if (other.kind == 2) {
            this.health = Math.max(0, this.health - ((Enemy2)other).speedLimit);
         }

         if (other.kind == 0) {
            Unit unit = (Unit)other;
            this.health = Math.max(0, this.health - this.world.playerAttributes[unit.kind2][1 + unit.level - 1]);
         }

         if (this.health <= 0) {
            // With health 5 a hit for 9 moves the boss to state 13 and resets health to 1; the
            // next depleting hit starts from 1 and moves it to state 14.
            if (previousHealth == 1) {
               this.owner.changeState(14);
            } else {
               this.owner.changeState(13);
            }

            this.health = 1;
         }
      }

   }

   final boolean isActive() {
      if (this.owner.attackRounds > 0) {
         if (this.owner.selectedHusk == this.index) {
            return true;
         }

         return false;
      } else {
         return true;
      }
   }
}
