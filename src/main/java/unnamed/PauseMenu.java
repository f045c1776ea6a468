package unnamed;

public final class PauseMenu extends MenuScreen2 implements Layoutable {

    public PauseMenu(AppController appController) {
        super(appController);
    }

    public void clearSelection() {
        selectedButton = null;
    }

    public void onEnter() {
        if (selectedButton == null) {
            Widget resumeButton = (Widget) itemsByName.get("btn_resume");
            selectedButton = resumeButton;
            resumeButton.focus();
        }
        if (app.engine.getState() != 3)
            initialized = true;
        setLabelText("btn_resume", 146);
        setLabelText("btn_restart", 144);
        setLabelText("btn_sound", 212);
        setLabelText("btn_vibration", 233);
        setLabelText("btn_help", 70);
        setLabelText("btn_exit", 139);
        ((Widget) itemsByName.get("PAUSED")).text = TextResources.loadText(122, null);
        Widget restartText;
        (restartText = (Widget) itemsByName.get("restart_text")).text = TextResources.loadText(145, null);
        restartText.layout();
        ((Widget) itemsByName.get("RESTART?")).text = TextResources.loadText(144, null);
        ((Widget) itemsByName.get("QUIT")).text = TextResources.loadText(139, null);
        Widget quitText;
        (quitText = (Widget) itemsByName.get("quit_text")).text = TextResources.loadText(140, null);
        quitText.layout();
        Panel panel = this;
        if (panel.itemsByName.containsKey("bg_scroller"))
            ((Widget) panel.itemsByName.get("bg_scroller")).visible = !panel.initialized;
        refreshSoundLabels();
        setMenuState(0, 1);
        setSoftkeys("none", "resume");
        super.onEnter();
    }

    private void setLabelText(String name, int textId) {
        if (itemsByName.containsKey(name)) {
            Widget button = (Widget) itemsByName.get(name);
            ((Widget) button.children.elementAt(0)).text = TextResources.loadText(textId, null);
        }
    }

    public boolean onKeyPressed(InputEvent event) {
        if (phase != 1)
            return false;
        boolean handled;
        if (!(handled = super.onKeyPressed(event)) && (event.type == 64 || event.type == 0x80000) && event.value == 1) {
            if (app.engine.getState() == 3)
                app.engine.getPlayerPosition().resumeGame();
            else {
                if (app.engine.settings.flagged)
                    app.engine.startSound(438);
                app.closeMenu();
            }
            handled = true;
        }
        return handled;
    }

    public boolean isBackAllowed() {
        return false;
    }

    public boolean onButton(Widget button, String command) {
        if (command.equals("exit")) {
            if (app.engine.getState() != 3)
                app.engine.startSound(438);
            app.engine.setState(2);
            ((GameRoot) app).goToMainMenu();
            return true;
        }
        if (command.equals("resume")) {
            if (app.engine.getState() == 3)
                app.engine.getPlayerPosition().resumeGame();
            else {
                app.engine.startSound(438);
                app.closeMenu();
            }
            return true;
        }
        if (command.equals("restart")) {
            if (app.engine.getState() == 3)
                app.engine.getPlayerPosition().restart();
            else {
                ((GameRoot) (GameRoot) app).ready = true;
                app.engine.startSound(438);
                app.closeMenu();
            }
        } else {
            if (command.equals("toggle sound")) {
                app.engine.settings.toggleFlag();
                app.engine.startSound(441);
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
            if (command.equals("show restartprompt")) {
                setMenuState(0, 1);
                setSoftkeys("restart", "hide restartprompt");
            } else if (command.equals("show quitprompt")) {
                setMenuState(0, 1);
                setSoftkeys("exit", "hide quitprompt");
            } else if (command.equals("hide restartprompt") || command.equals("hide quitprompt")) {
                setMenuState(0, 1);
                setSoftkeys("none", "resume");
            }
        }
        return super.onButton(button, command);
    }

    private void refreshSoundLabels() {
        GameSettings settings = app.engine.settings;
        Widget soundLabel;
        if ((soundLabel = (Widget) itemsByName.get("Sound")) != null)
            soundLabel.text = TextResources.loadText(settings.flagged ? 214 : 213, null);
        Widget vibrationLabel;
        if ((vibrationLabel = (Widget) itemsByName.get("Vibration")) != null)
            vibrationLabel.text = TextResources.loadText(settings.soundOn ? 235 : 234, null);
    }

    public void setMode(int off) {
        super.setMode(off);
    }
}
