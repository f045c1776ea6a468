/*
 * Options screen that fills its labels from the Text string table and keeps the sound and
 * vibration labels in step with GameSettings. It turns button commands into settings changes, a
 * switch to the language screen, or a two-step reset confirmed through the softkeys. Every
 * command, including those handled here, except the two toggles, also passes on to
 * MenuScreen2.handleCommand.
 */
package unnamed;

public final class OptionsMenu extends MenuScreen2 implements Layoutable {

    public OptionsMenu(AppController appController) {
        super(appController);
    }

    /**
     * Every named widget except LANGUAGE must already be registered in itemsByName, because each
     * lookup result is dereferenced without a null check.
     */
    public void onEnter() {
        PackedString text;
        ((Widget) itemsByName.get("OPTIONS")).text = Text.getString(121, null);
        refreshSoundLabels();
        ((Widget) itemsByName.get("RESET GAME")).text = Text.getString(141, null);
        ((Widget) itemsByName.get("RESET GAME?")).text = Text.getString(141, null);
        text = (PackedString) null;
        Widget resetPromptText;
        (resetPromptText = (Widget) itemsByName.get("reset_prompt_text")).text = Text.getString(143, text);
        // layout runs after the new text is assigned, so it measures the loaded string rather than
        // the previous one.
        resetPromptText.layout();
        Widget languageButton;
        if ((languageButton = (Widget) itemsByName.get("LANGUAGE")) != null)
            languageButton.text = Text.getString(76, null);
        handleSoftKeys(0, 2);
        setSoftkeys("none", "back");
        // Focus goes to the sound button only on the first entry; later entries keep whatever
        // widget top already holds.
        if (top == null) {
            Widget soundButton = (Widget) itemsByName.get("sound_btn");
            top = soundButton;
            soundButton.focus();
        }
        tiledBackground = true;
        super.onEnter();
    }

    public void update(int off) {
        super.update(off);
    }

    /**
     * Input is ignored outside phase 1. An event of type 64 with value 1 that the base class
     * leaves unhandled pops this screen.
     */
    public boolean handleEvent(InputEvent event) {
        if (phase != 1)
            return false;
        boolean handled;
        if (!(handled = super.handleEvent(event)) && event.type == 64 && event.value == 1) {
            context.popScreen();
            handled = true;
        }
        return handled;
    }

    public boolean handleCommand(Widget button, String command) {
        // Playback is started or stopped right after the toggle so it matches the new soundOn
        // value. Both toggle branches return true without reaching the base handler.
        if (command.equals("toggle sound")) {
            context.game.settings.toggleSound();
            if (context.game.settings.soundOn)
                context.game.startSound(438);
            else
                context.game.stopSound(438);
            refreshSoundLabels();
            return true;
        }
        if (command.equals("toggle vibration")) {
            context.game.settings.toggleVibration();
            if (context.game.settings.vibrationOn)
                context.game.vibrate(100);
            refreshSoundLabels();
            return true;
        }
        if (command.equals("show language"))
            context.showScreen("language");
        else if (command.equals("show resetprompt")) {
            handleSoftKeys(0, 1);
            setSoftkeys("reset,hide resetprompt", "hide resetprompt");
        } else if (command.equals("hide resetprompt")) {
            handleSoftKeys(0, 2);
            setSoftkeys("none", "back");
        } else if (command.equals("reset")) {
            context.game.highScores.reset();
            context.game.highScores.clearScores();
            context.game.highScores.save();
            context.game.settings.reset();
            context.game.settings.save();
            if (context.game.settings.soundOn)
                context.game.startSound(438);
            else
                context.game.stopSound(438);
            refreshSoundLabels();
            setSoftkeys("none", "back");
        }
        return super.handleCommand(button, command);
    }

    /**
     * Each label takes one of two string ids chosen by its flag, e.g. soundOn true gives string
     * 214 and false gives 213.
     */
    private void refreshSoundLabels() {
        GameSettings settings = context.game.settings;
        ((Widget) itemsByName.get("SOUND")).text = Text.getString(settings.soundOn ? 214 : 213, null);
        ((Widget) itemsByName.get("VIBRATION")).text = Text.getString(settings.vibrationOn ? 235 : 234, null);
    }
}
