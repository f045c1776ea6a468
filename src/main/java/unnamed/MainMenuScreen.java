/*
 * Sets up the main menu on entry. It labels buttons and titles from localized strings and shows
 * the frame picture for the selected language. It also switches the two softkeys between the menu
 * pair (play, show exitprompt) and the exit-prompt pair (exit, hide exitprompt). Input is handled
 * only in phase 1, where an unhandled key 64 press pushes the exit prompt. Commands start play,
 * stop the MIDlet or toggle the softkeys before reaching the base handler, and beforeLoad caches
 * the green medium font.
 */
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
      // Each label comes from a string id, and buttons missing from the layout are skipped.
      setButtonImage("newgame_btn", 123);
      setButtonImage("moregames_btn", 98);
      setButtonImage("options_btn", 121);
      setButtonImage("helpabout_btn", 70);
      setButtonImage("highscore_btn", 71);
      setButtonImage("exit_btn", 61);

      // These two lookups are used without a containsKey check, so the layout must define both
      // widgets.
      Widget promptText = (Widget) itemsByName.get("exit_prompt_text");
      promptText.text = Text.getString(62, null);
      promptText.layout();

      Widget EXIT = (Widget) itemsByName.get("EXIT GAME?");
      EXIT.text = Text.getString(61, null);

      this.tiledBackground = true;

      // Softkey mode (0, 3) with play and the prompt command is the default pair; the open prompt
      // uses (0, 1) with exit and hide.
      handleSoftKeys(0, 3);

      this.setSoftkeys("play", "show exitprompt");

      if (itemsByName.containsKey("title"))
      {
         Widget widget3 = (Widget) itemsByName.get("title");
         widget3.text = Text.getString(242, null);
         widget3.layout();
      }

      // Any one frame being present enters this block; a missing one then throws inside the try,
      // and only a message is printed.
      if (itemsByName.containsKey("frame1") || itemsByName.containsKey("frame2") || itemsByName.containsKey("frame3") || itemsByName.containsKey("frame4"))
      {
         try
         {
            int _lang;

            // only the frame matching the selected language is shown
            Widget widget1 = (Widget) itemsByName.get("frame1");
            Widget widget2a = (Widget) itemsByName.get("frame2");
            Widget widget2b = (Widget) itemsByName.get("frame3");
            Widget widget2c = (Widget) itemsByName.get("frame4");

            _lang = LanguageScreen.selectedLanguage;

            // A language outside 0..3 leaves every frame's visibility as the layout set it.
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

      // Focus goes to the new game button only the first time, and later entries keep the earlier
      // top widget.
      if (this.top == null)
      {
         this.top = (Widget) itemsByName.get("newgame_btn");
         this.top.focus();
      }

      if (itemsByName.containsKey("t3subtitle"))
      {
         Widget __t = (Widget) itemsByName.get("t3subtitle");
         // pressState is the language index plus one, e.g. language 2 selects state 3.
         __t.pressState = (short)(context.game.settings.language + 1);
      }

      if (itemsByName.containsKey("three"))
      {
         Widget selByName = (Widget) itemsByName.get("three");
         int _slot = this.context.game.settings.language;
         // Shown only for a language index other than 0 to 3.
         selByName.visible = (_slot != 0 && _slot != 1 && _slot != 2 && _slot != 3);
      }

      super.onEnter();
   }

   //
   // MainMenuScreen::onSelect
   //
   public final void update(int arg)
   {
      super.update(arg);
   }

   //
   // MainMenuScreen::onInput
   //
   public final boolean handleEvent(InputEvent inputEvent)
   {
      // Outside phase 1 all input is refused, so the base screen never sees it.
      if (this.phase != 1)
      {
         return false;
      }

      boolean handled = false;

      // The base screen gets the event first, and the prompt opens only if the base did not use
      // it.
      handled |= super.handleEvent(inputEvent);

      if (inputEvent.type == 64 && inputEvent.value == 1)
      {
         // An unhandled press of key 64 opens the exit prompt
         if (!handled )
         {
            Widget widget = (Widget) itemsByName.get("exitprompt");

            // A prompt that is already visible is not pushed twice, but the key is still consumed.
            if (!widget.visible)
            {
               pushItem(widget);
               handleSoftKeys(0, 1);
               setSoftkeys("exit", "hide exitprompt");
            }

            handled = true;
         }
      }

      return handled;
   }

   //
   // MainMenuScreen::onCommand
   //
   public final boolean handleCommand(Widget widget, String cmd)
   {
      if (cmd.equals("play"))
      {
         // A negative unlockedLevel marks a first game: it is set to 0 and the story intro plays
         // instead of the hub.
         if (this.context.game.highScores.unlockedLevel >= 0)
         {
            this.context.showScreen("hub");
         }
         else
         {
            this.context.game.highScores.unlockedLevel = 0;
            this.context.showScreen("story_intro");
         }
      }
      else if (cmd.equals("exit"))
      {
         SDKMIDlet.stopRunning();
      }
      else if (cmd.equals("show exitprompt"))
      {
         this.handleSoftKeys(0, 1);
         this.setSoftkeys("exit", "hide exitprompt");
      }
      else if (cmd.equals("hide exitprompt"))
      {
         this.handleSoftKeys(0, 3);
         this.setSoftkeys("play", "show exitprompt");
      }

      // Every command, including the ones above, also goes to the base handler.
      return super.handleCommand(widget, cmd);
   }

   //
   // MainMenuScreen::ensureFontLoaded
   //
   public final void beforeLoad()
   {
      // Loads the font once per cache, with glyph data from resource 427 and the image from 428
      // and 429, stored together under one key.
      if (!this.context.imageCache.containsKey("fnt_med_green"))
      {
         byte[] _grbBuf = ResourceReader.readBytes(427);
         ImageBuffer _img = ResourceReader.loadImage(428, 429);

         ObjectHolder _newGlyphHolder = new ObjectHolder(Text.decodeFontData(_img, _grbBuf));
         this.context.imageCache.put("fnt_med_green", new ResourceHolder(_newGlyphHolder, _img));
      }
   }

   //
   // MainMenuScreen::setButtonImage
   //
   private void setButtonImage(String buttonName, int textId)
   {
      // The label is the button's first child widget.
      if (itemsByName.containsKey(buttonName))
      {
         // button text
         ((Widget)((Widget)itemsByName.get(buttonName)).children.elementAt(0)).text = Text.getString(textId, null);
      }
   }
}
