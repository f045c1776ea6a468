/*
 * Lets the player choose one of four text languages. onEnter relabels the options in the current
 * language and sets the softkeys, which differ on a first run. Picking a language stores it in
 * Text and in the saved settings, relabels the screen, then opens the frontend screen.
 */
package unnamed;

public final class LanguageScreen extends MenuScreen2 implements Tuning {
    private boolean isFirstRun;
    public static int selectedLanguage;

    public LanguageScreen (AppController ctx) {
        super (ctx);
        tiledBackground = true;
    }

    public final boolean isSoftkeyScreen () {
        return true;
    }

    public final void onEnter () {
        if (top != null) top.unfocus();
        ((Widget)itemsByName.get("English")).text = Text.getString(241, null);
        ((Widget)itemsByName.get("viet")).text = Text.getString(63, null);
        ((Widget)itemsByName.get("thai")).text = Text.getString(74, null);
        ((Widget)itemsByName.get("hindi")).text = Text.getString(65, null);
        ((Widget)itemsByName.get("LANGUAGE")).text = Text.getString(76, null);
        top = (Widget)itemsByName.get("btn_english");
        top.focus();
        // A language state other than 1 counts as a first run, which lets handleEvent leave for
        // the frontend on an unhandled key.
        if (context.game.getLanguageState() != 1) {
            isFirstRun = true;
            handleSoftKeys(0, 2);
        } else {
            isFirstRun = false;
            handleSoftKeys(0, 11);
        }
        super.onEnter();
    }

    public final void update (int i) {
        super.update (i);
    }

    public final boolean handleEvent (InputEvent event) {
        if (phase != 1)
            return false;
        boolean h = super.handleEvent (event);

        System.out.println(new StringBuffer().append("handled   ").append(h).toString());

        // On a first run, an unhandled event of type 64 or 524288 with value 1 goes straight to
        // the frontend; otherwise the event is reported as unhandled.
        if ((h == false) && ((event.type == 64) || (event.type == 524288)) && (event.value == 1))
        {
            if (isFirstRun) {
                context.showScreen("frontend"); h = true;
            }
        }
        return h;
    }

    public final boolean handleCommand (Widget widget, String s) {
        if(s.startsWith("setlang")) {
            int id;

            // Commands end in the language name, and any other suffix falls back to language 0.
            if     (s.endsWith("viet")) id = 1;
            else if(s.endsWith("thai")) id = 2;
            else if(s.endsWith("hindi")  ) id = 3;
            else                               id = 0;
            selectedLanguage = id;
            Text.setLocaleIndex (id);
            GameSettings reference = context.game.settings;
            reference.language = id;
            ((GameSettings) reference).save();
            System.out.println("before initialize in handleAction method");
            // Running onEnter again relabels the widgets in the newly chosen language.
            onEnter();
            if (top != null) top.unfocus();
            if(isFirstRun != false)
                context.showScreen("frontend");
            else {
                context.game.settings.save();
                // Outside a first run, pendingScreenName is cleared before the frontend opens.
                context.pendingScreenName = null;
                context.showScreen("frontend");
            }
            return true;
        }
        return super.handleCommand (widget, s);
    }
}
