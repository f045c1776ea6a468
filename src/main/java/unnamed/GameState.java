package unnamed;

public final class GameState {
   public int score = 0;
   public int lives = 0;
   public int level = 0;
   public int timeLeft = 300000;
   public int bonus = 0;
   public int kills = 0;

   public final void copyFrom(GameState other) {
      this.score = other.score;
      this.lives = other.lives;
      this.level = other.level;
      this.timeLeft = other.timeLeft;
      this.bonus = other.bonus;
      this.kills = other.kills;
   }
}
