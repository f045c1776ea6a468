/*
 * Plays sounds through the MIDP media API on top of AnimationPlayer, treating the current cached
 * item as a Player and currentFrame -1 as nothing playing. Raw sound bytes become a Player whose
 * content type comes from the first byte; loadSound realizes and prefetches it, startPlayer
 * rewinds and starts it, and closePlayer stops, deallocates and closes it. Media errors are
 * swallowed throughout, so a failed step simply leaves the state it had.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayer extends AnimationPlayer {
   MediaPlayer() {
      // Passing null asks the device for content types over every protocol; the result decides
      // whether wav data is labelled audio/x-wav or audio/wav.
      String[] contentTypes = Manager.getSupportedContentTypes((String)null);

      for(int index = 0; index < contentTypes.length; ++index) {
         if (contentTypes[index].equals("audio/x-wav")) {
            this.xWavSupported = true;
            return;
         }
      }

   }

   public final void setDelayPercent(int percent) {
      super.setDelayPercent(percent);
      Player player = null;
      if (this.currentFrame == -1) {
         ;
      } else if ((player = (Player)this.getCurrentImage()) == null) {
         ;
      } else {
         ((VolumeControl)player.getControl("VolumeControl")).setLevel(this.delay);
      }
   }

   protected final Object createPlayer(byte[] data) {
      // The first byte of the sound data identifies its format
      String contentType = null;
      // Any first byte other than the three handled values yields no content type and so a null
      // player.
      switch(data[0]) {
      case 35:
         contentType = "audio/amr";
         break;
      case 77:
         contentType = "audio/midi";
         break;
      case 82:
         if (this.xWavSupported) {
            contentType = "audio/x-wav";
         } else {
            contentType = "audio/wav";
         }
      }

      if (contentType == null) {
         return null;
      } else {
         Player player = null;

         try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            // If creation throws, null is returned, the same as for an unknown format.
            player = Manager.createPlayer(stream, contentType);
            stream.close();
         } catch (Exception e) {
         }

         return player;
      }
   }

   public final void loadSound(int frame) {
      super.loadSound(frame);

      try {
         Player player = (Player)this.getCurrentImage();
         player.realize();

         try {
            // Prefetch has its own try so a failure there does not undo a successful realize.
            player.prefetch();
         } catch (Exception e) {
         }
      } catch (Exception e) {
      }

   }

   protected final void startPlayer(int frame) {
      Player player = null;
      if ((player = (Player)this.getCurrentImage()) == null) {
         ;
      } else {
         try {
            // Rewinding to time zero makes a restarted sound play from its start rather than
            // resuming.
            player.setLoopCount(this.loopCount);
            player.setMediaTime(0L);
         } catch (Exception e) {
         }

         try {
            player.start();
            // currentFrame is recorded only after start succeeds, so a failed start leaves the
            // previous marker.
            this.currentFrame = frame;
         } catch (Exception e) {
         }
      }
   }

   protected final void closePlayer(int frame) {
      if (this.currentFrame == -1) {
         ;
      } else {
         Player player = null;
         boolean closed = true;
         if ((player = (Player)this.getCurrentImage()) == null) {
            ;
         } else {
            try {
               // State 400 is STARTED and 300 is PREFETCHED; a player is stopped before its
               // resources are released, then closed.
               if (player.getState() == 400) {
                  player.stop();
               }

               if (player.getState() == 300) {
                  player.deallocate();
               }

               player.close();
               this.currentImage = null;
            } catch (Exception e) {
               // On failure currentFrame is kept, so the sound still counts as loaded.
               closed = false;
            }

            if (closed) {
               this.currentFrame = -1;
            }
         }
      }
   }

   public final void vibrate(int ms) {
      Display.getDisplay(Text.midlet).vibrate(100);
   }

   protected final boolean isPlaying() {
      if (this.currentFrame == -1) {
         return false;
      } else {
         return ((Player)this.getCurrentImage()).getState() == 400;
      }
   }
}
