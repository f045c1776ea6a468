package unnamed;

public final class OptionsMenu extends MenuScreen2 implements Layoutable {

    public OptionsMenu(AppController appController) {
        super(appController);
    }

    public void onEnter() {
        PackedString text;
        ((Widget) itemsByName.get("OPTIONS")).text = TextResources.loadText(121, null);
        refreshSoundLabels();
        ((Widget) itemsByName.get("RESET GAME")).text = TextResources.loadText(141, null);
        ((Widget) itemsByName.get("RESET GAME?")).text = TextResources.loadText(141, null);
        text = (PackedString) null;
        Widget resetPromptText;
        (resetPromptText = (Widget) itemsByName.get("reset_prompt_text")).text = TextResources.loadText(143, text);
        resetPromptText.layout();
        Widget languageButton;
        if ((languageButton = (Widget) itemsByName.get("LANGUAGE")) != null)
            languageButton.text = TextResources.loadText(76, null);
        setMenuState(0, 2);
        setSoftkeys("none", "back");
        if (selectedButton == null) {
            Widget soundButton = (Widget) itemsByName.get("sound_btn");
            selectedButton = soundButton;
            soundButton.focus();
        }
        initialized = true;
        super.onEnter();
    }

    public void setMode(int off) {
        super.setMode(off);
    }

    public boolean onKeyPressed(InputEvent event) {
        if (phase != 1)
            return false;
        boolean handled;
        if (!(handled = super.onKeyPressed(event)) && event.type == 64 && event.value == 1) {
            app.closeMenu();
            handled = true;
        }
        return handled;
    }

    public boolean onButton(Widget button, String command) {
        if (command.equals("toggle sound")) {
            app.engine.settings.toggleFlag();
            if (app.engine.settings.flagged)
                app.engine.startSound(438);
            else
                app.engine.stopSound(438);
            refreshSoundLabels();
            return true;
        }
        if (command.equals("toggle vibration")) {
            app.engine.settings.toggleSound();
            if (app.engine.settings.soundOn)
                app.engine.vibrate(100);
            refreshSoundLabels();
            return true;
        }
        if (command.equals("show language"))
            app.showScreen("language");
        else if (command.equals("show resetprompt")) {
            setMenuState(0, 1);
            setSoftkeys("reset,hide resetprompt", "hide resetprompt");
        } else if (command.equals("hide resetprompt")) {
            setMenuState(0, 2);
            setSoftkeys("none", "back");
        } else if (command.equals("reset")) {
            app.engine.stats.reset();
            app.engine.stats.clear();
            app.engine.stats.save();
            app.engine.settings.reset();
            app.engine.settings.save();
            if (app.engine.settings.flagged)
                app.engine.startSound(438);
            else
                app.engine.stopSound(438);
            refreshSoundLabels();
            setSoftkeys("none", "back");
        }
        return super.onButton(button, command);
    }

    private void refreshSoundLabels() {
        GameSettings settings = app.engine.settings;
        ((Widget) itemsByName.get("SOUND")).text = TextResources.loadText(settings.flagged ? 214 : 213, null);
        ((Widget) itemsByName.get("VIBRATION")).text = TextResources.loadText(settings.soundOn ? 235 : 234, null);
    }
}
