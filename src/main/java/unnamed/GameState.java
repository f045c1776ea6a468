/*
 * Mutable record of a run's score, kill and destroy counts, remaining time (starting at 300000),
 * health and meter; copyFrom overwrites all six fields from another instance.
 */
package unnamed;

public final class GameState {
   public int score = 0;
   public int enemiesKilled = 0;
   public int destroyedCount = 0;
   public int timeLeft = 300000;
   public int health = 0;
   public int meter = 0;

   public final void copyFrom(GameState other) {
      this.score = other.score;
      this.enemiesKilled = other.enemiesKilled;
      this.destroyedCount = other.destroyedCount;
      this.timeLeft = other.timeLeft;
      this.health = other.health;
      this.meter = other.meter;
   }
}
