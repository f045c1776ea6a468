/*
 * Game-over menu: on entry it fills the two labels from localized strings and focuses the centre
 * box. The retry command clears every screen and restarts the engine, and the back command returns
 * to the hub.
 */
package unnamed;

public final class GameOverScreen extends MenuScreen2 implements Tuning {

    public GameOverScreen(AppController appcontroller) {
        super(appcontroller);
    }

    public final void onEnter() {
        handleSoftKeys(0, 1);
        setSoftkeys("retry", "backtohub");
        Widget widget = (Widget)itemsByName.get("GAME OVER");
        widget.text = Text.getString(64, null);
        widget.show();
        widget = (Widget)itemsByName.get("Retry?");
        widget.text = Text.getString(147, null);
        widget.show();
        top = (Widget)itemsByName.get("centerbox");
        top.focus();
        super.onEnter();
    }

    public final boolean handleCommand(Widget widget, String s) {
        if(s.equals("retry")) {
            ((GameRoot)context).clearScreens();
            context.game.getEngine().restart();
            return true;
        }
        if(s.equals("backtohub")) {
            returnToHub();
            return true;
        } else {
            return super.handleCommand(widget, s);
        }
    }

    public final boolean handleEvent(InputEvent inputevent) {
        // In any phase other than 1, returning false leaves the event unhandled instead of passing
        // it to the menu.
        if(phase != 1)
            return false;
        return super.handleEvent(inputevent);
    }
}
