/*
 * Asks whether sound should be on. The two softkeys, their key presses and their commands each set
 * settings.soundOn and call refreshSound so the change applies at once. The base screen still
 * receives every event and command.
 */
package unnamed;

import java.util.Vector;

public final class SoundMenuScreen
   extends MenuScreen2
   implements Tuning
{
   public SoundMenuScreen(AppController appController)
   {
      super(appController);

      this.tiledBackground = true;

      Vector<Object> vector = new Vector<Object>();
      int[] _kills = new int[6];
      _kills[0] = 4;
      _kills[1] = 1;
      _kills[2] = 2;
      _kills[3] = 8;
      _kills[4] = 1;
      _kills[5] = 8;
      Text.getString(67, null);
   }

   //
   // SoundMenuScreen::onEnter
   //
   public final void onEnter()
   {
      // Both text widgets are looked up without checks, so the layout must define them.
      Widget widget = (Widget)this.itemsByName.get("soundprompt_text");
      widget.text = Text.getString(215, null);
      widget.layout();

      ((Widget) this.itemsByName.get("SOUND")).text = Text.getString(212, null);

      // The left softkey enables sound and the right one disables it.
      this.handleSoftKeys(0, 1);
      this.setSoftkeys("enable_sound", "disable_sound");

      super.onEnter();
   }

   public final boolean isSoftkeyScreen()
   {
      return false;
   }

   //
   // SoundMenuScreen::onInput
   //
   public final boolean handleEvent(InputEvent inputEvent)
   {
      // Outside phase 1, input is refused before any setting changes.
      if (this.phase != 1)
      {
         return false;
      }

      // Only presses with value 1 count: types 32 and 16 enable sound, 64 disables it, and the
      // event is passed on either way.
      if (inputEvent.value == 1)
      {
         if (inputEvent.type == 32 || inputEvent.type == 16)
         {
            this.context.game.settings.soundOn = true;
            this.context.game.refreshSound();
         }
         else if (inputEvent.type == 64)
         {
            this.context.game.settings.soundOn = false;
            this.context.game.refreshSound();
         }
      }

      return super.handleEvent(inputEvent);
   }

   //
   // SoundMenuScreen::onCommand
   //
   public final boolean handleCommand(Widget widget, String cmd)
   {
      // Repeats the key handling, so the softkey commands give the same result as the keys.
      if (cmd.equals("enable_sound"))
      {
         this.context.game.settings.soundOn = true;
         this.context.game.refreshSound();
      }
      else if (cmd.equals("disable_sound"))
      {
         this.context.game.settings.soundOn = false;
         this.context.game.refreshSound();
      }
      else if (widget != null)
      {
         widget.name.equals("frame");
      }

      return super.handleCommand(widget, cmd);
   }

   //
   // SoundMenuScreen::drawContent
   //
   public final void paint(GraphicsContext gfx, int width, int height, int centerX)
   {
      super.paint(gfx, width, height, centerX);
   }
}
