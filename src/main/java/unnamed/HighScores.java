/*
 * Keeps the persistent progress: energon, the highest unlocked level, upgrades and 14 high-score
 * tables of five descending slots each. save serialises everything into one byte array stored as
 * record 0 through Text, and load reads the same record back in the same order. reset clears only
 * progress and upgrades; the score tables are zeroed separately by clearScores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HighScores implements Tuning {
   public int energon;
   public int unlockedLevel;
   public Upgrades upgrades = new Upgrades();
   /**
    * Rows are allocated in the constructor; the write and read loops rely on every row having the
    * same length they had when saved.
    */
   public int[][] scores = new int[14][];

   public HighScores(MathUtil mathUtil) {
      for(int table = 0; table < this.scores.length; ++table) {
         this.scores[table] = new int[5];
      }

      // reset leaves the freshly allocated score slots at their default of zero.
      this.reset();
   }

   public final void reset() {
      this.unlockedLevel = -1;
      this.energon = 0;
      this.upgrades.clearAll();
   }

   public final boolean save() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(bytes);

      try {
         // Field order here must match load exactly: energon, unlockedLevel, upgrades, then all
         // score slots table by table.
         stream.writeInt(this.energon);
         stream.writeInt(this.unlockedLevel);
         this.upgrades.save(stream);
         this.writeScores(stream);
         Text.saveRecord(0, bytes.toByteArray());
         return true;
      } catch (IOException e) {
         e.printStackTrace();
         return true;
      }
   }

   public final boolean load() {
      byte[] data;
      // A missing record returns false and leaves every field unchanged.
      if ((data = Text.loadRecord(0)) == null) {
         return false;
      } else {
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream stream = new DataInputStream(bytes);

         try {
            this.energon = stream.readInt();
            this.unlockedLevel = stream.readInt();
            this.upgrades.load(stream);
            // If reading fails partway, fields read before the failure keep their new values while
            // false is returned.
            this.readScores(stream);
            return true;
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   public final void clearScores() {
      for(int table = 0; table < this.scores.length; ++table) {
         for(int slot = 0; slot < this.scores[table].length; ++slot) {
            this.scores[table][slot] = 0;
         }
      }

   }

   // Inserts the score into the descending table; returns its rank or -1 if it did not qualify
   public final int addScore(int table, int score) {
      // A score equal to the lowest entry still qualifies, replacing it; for example adding 5 to
      // [50,40,30,20,10] returns -1.
      if (score < this.scores[table][this.scores[table].length - 1]) {
         return -1;
      } else {
         // The new score overwrites the last slot and then bubbles upward.
         this.scores[table][this.scores[table].length - 1] = score;

         int slot;
         // Swaps only while strictly greater, so a tie stays below the existing equal score;
         // adding 35 to [50,40,30,20,10] swaps past 10, 20 and 30, stops below 40, and returns
         // rank 2.
         for(slot = this.scores[table].length - 1; slot > 0 && this.scores[table][slot] > this.scores[table][slot - 1]; --slot) {
            int swap = this.scores[table][slot];
            this.scores[table][slot] = this.scores[table][slot - 1];
            this.scores[table][slot - 1] = swap;
         }

         return slot;
      }
   }

   private void readScores(DataInputStream stream) throws IOException {
      for(int table = 0; table < this.scores.length; ++table) {
         for(int slot = 0; slot < this.scores[table].length; ++slot) {
            this.scores[table][slot] = stream.readInt();
         }
      }

   }

   private void writeScores(DataOutputStream stream) throws IOException {
      for(int table = 0; table < this.scores.length; ++table) {
         for(int slot = 0; slot < this.scores[table].length; ++slot) {
            stream.writeInt(this.scores[table][slot]);
         }
      }

   }
}
