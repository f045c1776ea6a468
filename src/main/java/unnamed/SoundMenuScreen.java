package unnamed;

import java.util.Vector;

public final class SoundMenuScreen
   extends MenuScreen2
   implements Tuning
{
   public SoundMenuScreen(AppController appController)
   {
      super(appController);

      this.paused = true;

      Vector<Object> vector = new Vector<Object>();
      int[] _kills = new int[6];
      _kills[0] = 4;
      _kills[1] = 1;
      _kills[2] = 2;
      _kills[3] = 8;
      _kills[4] = 1;
      _kills[5] = 8;
      Text.getString(67, (PackedString)null);
   }

   //
   // SoundMenuScreen::onEnter
   //
   public final void onEnter()
   {
      Widget widget = (Widget)this.itemsByName.get("soundprompt_text");
      widget.text = Text.getString(215, (PackedString)null);
      widget.layout();

      this.itemsByName.get("SOUND").text = Text.getString(212, (PackedString)null);

      this.setSoftKeyIcons(0, 1);
      this.setSoftKeyCommands("enable_sound", "disable_sound");

      super.onEnter();
   }

   public final boolean isBackAllowed()
   {
      return false;
   }

   //
   // SoundMenuScreen::onInput
   //
   public final boolean onInput(InputEvent inputEvent)
   {
      if (this.phase != 1)
      {
         return false;
      }

      if (inputEvent.value == 1)
      {
         if (inputEvent.type == 32 || inputEvent.type == 16)
         {
            this.context.gameRoot.settings.soundOn = true;
            this.context.gameRoot.refreshSound();
         }
         else if (inputEvent.type == 64)
         {
            this.context.gameRoot.settings.soundOn = false;
            this.context.gameRoot.refreshSound();
         }
      }

      return super.onInput(inputEvent);
   }

   //
   // SoundMenuScreen::onCommand
   //
   public final boolean onCommand(Widget widget, String cmd)
   {
      if (cmd.equals("enable_sound"))
      {
         this.context.gameRoot.settings.soundOn = true;
         this.context.gameRoot.refreshSound();
      }
      else if (cmd.equals("disable_sound"))
      {
         this.context.gameRoot.settings.soundOn = false;
         this.context.gameRoot.refreshSound();
      }
      else if (widget != null)
      {
         widget.name.equals("frame");
      }

      return super.onCommand(widget, cmd);
   }

   //
   // SoundMenuScreen::drawContent
   //
   public final void drawContent(GraphicsContext gfx, int width, int height, int centerX)
   {
      super.drawContent(gfx, width, height, centerX);
   }
}
