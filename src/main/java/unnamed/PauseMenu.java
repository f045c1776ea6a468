/*
 * Pause screen that labels its buttons from the Text string table and turns commands into game
 * actions. Resume, restart and back input branch on context.game.getState(): in state 3 they call
 * the engine's resumeGame or restart, otherwise the screen pops itself off the stack. Restart and
 * quit each need a confirmation step, where show and hide commands swap the softkey commands. Exit
 * moves the game to state 2 and calls GameRoot.goToMainMenu, so context must be a GameRoot.
 */
package unnamed;

public final class PauseMenu extends MenuScreen2 implements Layoutable {

    public PauseMenu(AppController appController) {
        super(appController);
    }

    /**
     * With top cleared, the next onEnter focuses the resume button again.
     */
    public void clearSelection() {
        top = null;
    }

    public void onEnter() {
        if (top == null) {
            Widget resumeButton = (Widget) itemsByName.get("btn_resume");
            top = resumeButton;
            resumeButton.focus();
        }
        // The tiled background is set only outside state 3 and is never cleared here; bg_scroller
        // is shown only while tiledBackground is false.
        if (context.game.getState() != 3)
            tiledBackground = true;
        setLabelText("btn_resume", 146);
        setLabelText("btn_restart", 144);
        setLabelText("btn_sound", 212);
        setLabelText("btn_vibration", 233);
        setLabelText("btn_help", 70);
        setLabelText("btn_exit", 139);
        ((Widget) itemsByName.get("PAUSED")).text = Text.getString(122, null);
        Widget restartText;
        (restartText = (Widget) itemsByName.get("restart_text")).text = Text.getString(145, null);
        restartText.layout();
        ((Widget) itemsByName.get("RESTART?")).text = Text.getString(144, null);
        ((Widget) itemsByName.get("QUIT")).text = Text.getString(139, null);
        Widget quitText;
        (quitText = (Widget) itemsByName.get("quit_text")).text = Text.getString(140, null);
        quitText.layout();
        Panel panel = this;
        if (panel.itemsByName.containsKey("bg_scroller"))
            ((Widget) panel.itemsByName.get("bg_scroller")).visible = !panel.tiledBackground;
        refreshSoundLabels();
        handleSoftKeys(0, 1);
        setSoftkeys("none", "resume");
        super.onEnter();
    }

    /**
     * A button's caption is its first child widget; names absent from the map are skipped.
     */
    private void setLabelText(String name, int textId) {
        if (itemsByName.containsKey(name)) {
            Widget button = (Widget) itemsByName.get(name);
            ((Widget) button.children.elementAt(0)).text = Text.getString(textId, null);
        }
    }

    public boolean handleEvent(InputEvent event) {
        if (phase != 1)
            return false;
        boolean handled;
        // Events of type 64 or 0x80000 with value 1 left unhandled by the base class act as
        // resume, but sound 438 starts here only while sound is on.
        if (!(handled = super.handleEvent(event)) && (event.type == 64 || event.type == 0x80000) && event.value == 1) {
            if (context.game.getState() == 3)
                context.game.getEngine().resumeGame();
            else {
                if (context.game.settings.soundOn)
                    context.game.startSound(438);
                context.popScreen();
            }
            handled = true;
        }
        return handled;
    }

    public boolean isSoftkeyScreen() {
        return false;
    }

    public boolean handleCommand(Widget button, String command) {
        // Sound 438 starts only outside state 3, before the game moves to state 2 and the main
        // menu is shown.
        if (command.equals("exit")) {
            if (context.game.getState() != 3)
                context.game.startSound(438);
            context.game.setState(2);
            ((GameRoot) context).goToMainMenu();
            return true;
        }
        if (command.equals("resume")) {
            if (context.game.getState() == 3)
                context.game.getEngine().resumeGame();
            else {
                context.game.startSound(438);
                context.popScreen();
            }
            return true;
        }
        // Outside state 3, restart only sets rewindStory on the GameRoot and pops this screen. The
        // branch does not return, so the base handler also receives the command.
        if (command.equals("restart")) {
            if (context.game.getState() == 3)
                context.game.getEngine().restart();
            else {
                ((GameRoot) context).rewindStory = true;
                context.game.startSound(438);
                context.popScreen();
            }
        } else {
            if (command.equals("toggle sound")) {
                context.game.settings.toggleSound();
                // Sound 441 starts after every toggle, whether sound ends up on or off.
                context.game.startSound(441);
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
            if (command.equals("show restartprompt")) {
                handleSoftKeys(0, 1);
                setSoftkeys("restart", "hide restartprompt");
            } else if (command.equals("show quitprompt")) {
                handleSoftKeys(0, 1);
                setSoftkeys("exit", "hide quitprompt");
            } else if (command.equals("hide restartprompt") || command.equals("hide quitprompt")) {
                handleSoftKeys(0, 1);
                setSoftkeys("none", "resume");
            }
        }
        return super.handleCommand(button, command);
    }

    /**
     * Missing Sound or Vibration widgets are skipped. Each present label takes one of two string
     * ids chosen by its flag.
     */
    private void refreshSoundLabels() {
        GameSettings settings = context.game.settings;
        Widget soundLabel;
        if ((soundLabel = (Widget) itemsByName.get("Sound")) != null)
            soundLabel.text = Text.getString(settings.soundOn ? 214 : 213, null);
        Widget vibrationLabel;
        if ((vibrationLabel = (Widget) itemsByName.get("Vibration")) != null)
            vibrationLabel.text = Text.getString(settings.vibrationOn ? 235 : 234, null);
    }

    public void update(int off) {
        super.update(off);
    }
}
