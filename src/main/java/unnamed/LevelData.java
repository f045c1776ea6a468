/*
 * Reads a level description from a resource stream: a varint count of property entries, each
 * parsed by ResourceEntry, then a varint count of collision profiles, each parsed by
 * CollisionProfile with this level passed in. releaseUnused later drops profiles flagged unused
 * and requests garbage collection.
 */
package unnamed;

import java.io.DataInputStream;

final class LevelData implements Tuning {
   ResourceEntry[] properties;
   CollisionProfile[] sprites;

   LevelData(int resourceId) {
      this.load(138);
   }

   final void releaseUnused() {
      for(int index = 0; index < this.sprites.length - 1; ++index) {
         if (this.sprites[index].unused) {
            this.sprites[index] = null;
         }
      }

      System.gc();
   }

   private void load(int resourceId) {
      try {
         DataInputStream stream = new DataInputStream(new ResourceReader(resourceId));
         int layerCount = MathUtil.readVarInt(stream);
         this.properties = new ResourceEntry[layerCount];

         for(int layerIndex = 0; layerIndex < layerCount; ++layerIndex) {
            this.properties[layerIndex] = ResourceEntry.readEntry(stream);
         }

         int spriteCount = MathUtil.readVarInt(stream);
         this.sprites = new CollisionProfile[spriteCount];

         for(int spriteIndex = 0; spriteIndex < spriteCount; ++spriteIndex) {
            this.sprites[spriteIndex] = CollisionProfile.read(stream, this);
         }
         stream.close();

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
