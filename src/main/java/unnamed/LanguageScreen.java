package unnamed;

public final class LanguageScreen extends MenuScreen2 implements Tuning {
    private boolean isFirstRun;
    public static int selectedLanguage;

    public LanguageScreen (AppController ctx) {
        super (ctx);
        paused = true;
    }

    public final boolean isSelectable () {
        return true;
    }

    public final void refreshLabels () {
        if (top != null) top.unfocus();
        ((Widget)itemsByName.get("English")).text = Text.lookup(241, null);
        ((Widget)itemsByName.get("viet")).text = Text.lookup(63, null);
        ((Widget)itemsByName.get("thai")).text = Text.lookup(74, null);
        ((Widget)itemsByName.get("hindi")).text = Text.lookup(65, null);
        ((Widget)itemsByName.get("LANGUAGE")).text = Text.lookup(76, null);
        top = (Widget)itemsByName.get("btn_english");
        top.focus();
        if (context.root.getLanguageState() != 1) {
            isFirstRun = true;
            setFocusIndex(0, 2);
        } else {
            isFirstRun = false;
            setFocusIndex(0, 11);
        }
        super.refreshLabels();
    }

    public final void update (int i) {
        super.update (i);
    }

    public final boolean handleEvent (InputEvent event) {
        if (phase != 1)
            return false;
        boolean h = super.handleEvent (event);

        System.out.println(new StringBuffer().append("handled   ").append(h).toString());

        if ((h == false) && ((event.type == 64) || (event.type == 524288)) && (event.value == 1))
        {
            if (isFirstRun) {
                context.startGame(); h = true;
            }
        }
        return h;
    }

    public final boolean handleCommand (Widget widget, String s) {
        if(s.startsWith("setlang")) {
            int id;

            if     (s.endsWith("viet")) id = 1;
            else if(s.endsWith("thai")) id = 2;
            else if(s.endsWith("hindi")  ) id = 3;
            else                               id = 0;
            selectedLanguage = id;
            Text.setLanguage (id);
            GameSettings reference = context.root.settings;
            reference.lastSlot = id;
            ((GameSettings) reference).save();
            System.out.println("before initialize in handleAction method");
            refreshLabels();
            if (top != null) top.unfocus();
            if(isFirstRun != false)
                context.startGame();
            else {
                context.root.settings.save();
                context.pendingScreen = null;
                context.openScreen("frontend");
            }
            return true;
        }
        return super.handleCommand (widget, s);
    }
}
