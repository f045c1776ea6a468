/*
 * Loads a level's object placements from a resource and sorts each one into lists: fixed or
 * floating depending on underPlayer, plus the collidable and interactive lists, so an object can
 * sit in up to three lists. While reading, it loads each referenced sprite image on demand and
 * fits the object's size to that image. A second pass turns stored indices into direct references
 * between placements, and finally the level data drops unused sprite profiles.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

final class PlacementMap implements Tuning {
   GameEngine game;
   LevelData level;
   Vector fixedPlacements;
   Vector floatingPlacements;
   Vector flaggedPlacements;
   Vector markedPlacements;

   PlacementMap(GameEngine game, int resourceId, LevelData levelData) {
      this.game = game;
      this.level = levelData;
      this.readPlacementMap(resourceId, levelData);
   }

   private void readPlacementMap(int resourceId, LevelData levelData) {
      System.out.println("Reading placement map");

      try {
         DataInputStream stream = new DataInputStream(new ResourceReader(resourceId));
         int count = MathUtil.readVarInt(stream);

         int index;
         this.fixedPlacements = new Vector();
         this.floatingPlacements = new Vector();
         this.flaggedPlacements = new Vector();
         this.markedPlacements = new Vector();
         // Objects are kept in this array by their file order because the stored links are indices
         // into it.
         LevelObject[] placements = new LevelObject[count];
         index = 0;

         while(true) {
            if (index >= count) {
               // All placements are read; resolve the links stored as indices
               index = 0;

               while(index < count) {
                  LevelObject placement = placements[index];
                  // An index of -1 means no link; links are resolved only after every object
                  // exists because they may point forward.
                  if (placement.secondaryIndex != -1) {
                     LevelObject previous = placements[placement.secondaryIndex];
                     placements[index].previous = previous;
                  }

                  if (placement.altIndex != -1) {
                     LevelObject linked = placements[placement.altIndex];
                     placements[index].linkedObject = linked;
                  }

                  ++index;
               }

               // After an exception this close is skipped, but releaseUnused below still runs.
               stream.close();
               break;
            }

            LevelObject placement = LevelObject.load(stream, this);
            placement.tileSet = this.level;
            placements[index] = placement;
            System.out.println(new StringBuffer().append("Read placement in : ").append(placement.name).toString());
            if (placement.underPlayer) {
               this.fixedPlacements.addElement(placement);
            } else {
               this.floatingPlacements.addElement(placement);
            }

            if (placement.collidable) {
               this.flaggedPlacements.addElement(placement);
            }

            if (placement.interactive) {
               this.markedPlacements.addElement(placement);
            }

            if (placement.spriteIndex >= 0) {
               CollisionProfile profile = levelData.sprites[placement.spriteIndex];
               // Images are loaded once per profile from its name plus .png; proxy profiles never
               // get an image here.
               if (profile.image == null && !profile.proxy) {
                  profile.image = ResourceReader.readImage(MathUtil.getResourceId(new StringBuffer().append(profile.name).append(".png").toString()));
               }

               ImageBuffer image = levelData.sprites[placement.spriteIndex].image;
               if (image != null) {
                  // The pixel size goes through MathUtil.toFixed before comparison; if the image
                  // covers the placement, the placement takes the image's exact size, otherwise it
                  // stays larger and is marked tiled.
                  if (MathUtil.toFixed(image.image.getWidth()) >= placement.width && MathUtil.toFixed(image.image.getHeight()) >= placement.height) {
                     placement.width = MathUtil.toFixed(image.image.getWidth());
                     placement.height = MathUtil.toFixed(image.image.getHeight());
                  } else {
                     placement.tiled = true;
                  }
               }

               if (!placement.collidable) {
                  // Non-collidable objects use their drawn size as their size.
                  placement.sizeX = placement.width;
                  placement.sizeY = placement.height;
               }

               // Profiles without their own collision type take the image size in plain pixels as
               // their collision box.
               if (!levelData.sprites[placement.spriteIndex].hasCollisionType && image != null) {
                  levelData.sprites[placement.spriteIndex].collisionWidth = (short)levelData.sprites[placement.spriteIndex].image.image.getWidth();
                  levelData.sprites[placement.spriteIndex].collisionHeight = (short)levelData.sprites[placement.spriteIndex].image.image.getHeight();
               }
            }

            ++index;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.out.println("Finished reading placement map");
      this.level.releaseUnused();
   }
}
