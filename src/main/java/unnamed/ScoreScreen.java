package unnamed;

public final class ScoreScreen extends ScreenBase implements Tuning
{

    public ScoreScreen(AppController appcontroller)
    {
        super(appcontroller);
        paused = true;
        finished = false;
        remaining = MathUtil.toFixed(appcontroller.game.introOffset);
    }

    public final void onEnter()
    {
        if(((GameRoot)app).ready)
        {
            remaining = MathUtil.toFixed(app.game.introOffset);
            ((GameRoot)app).ready = false;
        }
        Widget widget = (Widget)widgets.get("storyintro_text");
        widget.text = Text.getString(154, null);
        widget.parentWidget.layout();
        scrollRate = NORMAL_RATE;
        textBox = (Widget)widgets.get("textbox");
        textBox.curY = (short)MathUtil.fromFixed(remaining);
        setSoftkeys(0, 9);
        setCommands("start", "pause");
        super.onEnter();
    }

    public final void resetRate()
    {
        scrollRate = NORMAL_RATE;
    }

    public final void tick(int i)
    {
        if(i > 300)
            i = 0;
        remaining -= i * scrollRate;
        textBox.curY = (short)MathUtil.fromFixed(remaining);
        if(textBox.curY < -textBox.getHeight() && !finished)
        {
            finished = true;
            app.game.setMode(0);
            app.game.beginPlay();
        }
        super.tick(i);
    }

    public final boolean onInput(InputEvent inputevent)
    {
        if(phase != 1)
            return false;
        if(inputevent.value == 0 && inputevent.type == 2)
        {
            scrollRate = SLOW_RATE;
        } else
        if(inputevent.value == 0 && inputevent.type == 1)
        {
            scrollRate = FAST_RATE;
        } else
        if(inputevent.value == 1 && (inputevent.type == 1 || inputevent.type == 2))
        {
            scrollRate = NORMAL_RATE;
        } else
        if(inputevent.value == 1 && (inputevent.type == 32 || inputevent.type == 16))
        {
            textBox.visible = false;
            finished = true;
            app.game.setMode(0);
            app.game.beginPlay();
        } else
        if(inputevent.value == 1 && (inputevent.type == 64 || inputevent.type == 0x80000))
        {
            scrollRate = 0;
            if(app.game.animation.playing)
                app.game.pause();
            app.setCommands("pause");
        }
        return super.onInput(inputevent);
    }

    public final boolean onButton(Widget widget, String s)
    {
        if(s.equals("start"))
        {
            textBox.visible = false;
            finished = true;
            app.game.setMode(0);
            app.game.beginPlay();
        } else
        if(s.equals("pause"))
        {
            scrollRate = 0;
            app.game.pause();
            app.setCommands("pause");
        }
        return super.onButton(widget, s);
    }

    private int remaining;
    private int scrollRate;
    private static final int FAST_RATE = MathUtil.toSpeed(90);
    private static final int NORMAL_RATE = MathUtil.toSpeed(60);
    private static final int SLOW_RATE = MathUtil.toSpeed(10);
    private Widget textBox;
    private boolean finished;
}
