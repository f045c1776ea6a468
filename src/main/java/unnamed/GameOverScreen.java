package unnamed;

public final class GameOverScreen extends ScreenBase implements Tuning {

    public GameOverScreen(AppController appcontroller) {
        super(appcontroller);
    }

    public final void onEnter() {
        setSoftkeys(0, 1);
        setCommands("retry", "backtohub");
        Widget widget = (Widget)widgets.get("GAME OVER");
        widget.text = Text.getString(64, null);
        widget.show();
        widget = (Widget)widgets.get("Retry?");
        widget.text = Text.getString(147, null);
        widget.show();
        centerBox = (Widget)widgets.get("centerbox");
        centerBox.focus();
        super.onEnter();
    }

    public final boolean onButton(Widget widget, String s) {
        if(s.equals("retry")) {
            ((GameRoot)app).clearScreens();
            app.game.getLevel().restart();
            return true;
        }
        if(s.equals("backtohub")) {
            returnToHub();
            return true;
        } else {
            return super.onButton(widget, s);
        }
    }

    public final boolean onInput(InputEvent inputevent) {
        if(phase != 1)
            return false;
        return super.onInput(inputevent);
    }
}
