package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class MainMenuScreen
   extends MenuScreen2
   implements Tuning
{
   // This class covers the main menu screen of the application
   public MainMenuScreen(AppController appController)
   {
      super(appController);
   }

   //
   // MainMenuScreen::onEnter
   //
   public final void onEnter()
   {
      setButtonImage("newgame_btn", 123);
      setButtonImage("moregames_btn", 98);
      setButtonImage("options_btn", 121);
      setButtonImage("helpabout_btn", 70);
      setButtonImage("highscore_btn", 71);
      setButtonImage("exit_btn", 61);

      Widget promptText = itemsByName.get("exit_prompt_text");
      promptText.text = Text.getString(62, (PackedString)null);
      promptText.layout();

      Widget EXIT = itemsByName.get("EXIT GAME?");
      EXIT.text = Text.getString(61, (PackedString)null);

      this.paused = true;

      setSoftKeyIcons(0, 3);

      this.setSoftKeyCommands("play", "show exitprompt");

      if (itemsByName.containsKey("title"))
      {
         Widget widget3 = itemsByName.get("title");
         widget3.text = Text.getString(242, (PackedString)null);
         widget3.layout();
      }

      if (itemsByName.containsKey("frame1") || itemsByName.containsKey("frame2") || itemsByName.containsKey("frame3") || itemsByName.containsKey("frame4"))
      {
         try
         {
            int _lang;

            // only the frame matching the selected language is shown
            Widget widget1 = itemsByName.get("frame1");
            Widget widget2a = itemsByName.get("frame2");
            Widget widget2b = itemsByName.get("frame3");
            Widget widget2c = itemsByName.get("frame4");

            _lang = LanguageScreen.selectedLanguage;

            if (_lang == 0)
            {
               System.out.println("11111111111111111111111111111111");
               widget1.visible = true;
               widget2a.visible = false;
               widget2b.visible = false;
               widget2c.visible = false;
            }

            if (_lang == 1)
            {
               widget1.visible = false;
               widget2a.visible = true;
               widget2b.visible = false;
               widget2c.visible = false;
            }

            if (_lang == 2)
            {
               widget1.visible = false;
               widget2a.visible = false;
               widget2b.visible = true;
               widget2c.visible = false;
            }

            if (_lang == 3)
            {
               widget1.visible = false;
               widget2a.visible = false;
               widget2b.visible = false;

               widget2c.visible = true;
            }
         }
         catch (Exception e)
         {
            System.out.println("Exception in FRAMES LOADING in MAIN MENU");
         }
      }

      if (this.focusWidget == null)
      {
         this.focusWidget = itemsByName.get("newgame_btn");
         this.focusWidget.focus();
      }

      if (itemsByName.containsKey("t3subtitle"))
      {
         Widget __t = itemsByName.get("t3subtitle");
         __t.pressState = (short)(context.gameRoot.settings.lastSlot + 1);
      }

      if (itemsByName.containsKey("three"))
      {
         Widget selByName = itemsByName.get("three");
         int _slot = this.context.gameRoot.settings.lastSlot;
         selByName.visible = (_slot != 0 && _slot != 1 && _slot != 2 && _slot != 3);
      }

      super.onEnter();
   }

   //
   // MainMenuScreen::onSelect
   //
   public final void onSelect(int arg)
   {
      super.onSelect(arg);
   }

   //
   // MainMenuScreen::onInput
   //
   public final boolean onInput(InputEvent inputEvent)
   {
      if (this.phase != 1)
      {
         return false;
      }

      boolean handled = false;

      handled |= super.onInput(inputEvent);

      if (inputEvent.type == 64 && inputEvent.value == 1)
      {
         // An unhandled press of key 64 opens the exit prompt
         if (!handled )
         {
            Widget widget = itemsByName.get("exitprompt");

            if (!widget.visible)
            {
               pushItem(widget);
               setSoftKeyIcons(0, 1);
               setSoftKeyCommands("exit", "hide exitprompt");
            }

            handled = true;
         }
      }

      return handled;
   }

   //
   // MainMenuScreen::onCommand
   //
   public final boolean onCommand(Widget widget, String cmd)
   {
      if (cmd.equals("play"))
      {
         if (this.context.gameRoot.saveData.slot >= 0)
         {
            this.context.openScreen("hub");
         }
         else
         {
            this.context.gameRoot.saveData.slot = 0;
            this.context.openScreen("story_intro");
         }
      }
      else if (cmd.equals("exit"))
      {
         SDKMIDlet.c();
      }
      else if (cmd.equals("show exitprompt"))
      {
         this.setSoftKeyIcons(0, 1);
         this.setSoftKeyCommands("exit", "hide exitprompt");
      }
      else if (cmd.equals("hide exitprompt"))
      {
         this.setSoftKeyIcons(0, 3);
         this.setSoftKeyCommands("play", "show exitprompt");
      }

      return super.onCommand(widget, cmd);
   }

   //
   // MainMenuScreen::ensureFontLoaded
   //
   public final void ensureFontLoaded()
   {
      if (!this.context.imageCache.containsKey("fnt_med_green"))
      {
         byte[] _grbBuf = ResourceReader.readBytes(427);
         ImageBuffer _img = ResourceReader.loadImage(428, 429);

         ObjectHolder _newGlyphHolder = new ObjectHolder(Text.createFont(_img, _grbBuf));
         this.context.imageCache.put("fnt_med_green", new ResourceHolder(_newGlyphHolder, _img));
      }
   }

   //
   // MainMenuScreen::setButtonImage
   //
   private void setButtonImage(String buttonName, int textId)
   {
      if (itemsByName.containsKey(buttonName))
      {
         // button text
         ((Widget)((Widget)itemsByName.get(buttonName)).children.elementAt(0)).text = Text.getString(textId, (PackedString)null);
      }
   }
}
