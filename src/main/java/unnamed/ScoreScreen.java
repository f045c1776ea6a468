/*
 * Scrolls the story text upward, keeping its position as a fixed-point value in remaining. Stage 0
 * of the game starts once the text has left the top, or at once on a skip key or the start
 * command. Key events switch between slow, normal and fast scroll rates, and pause stops the
 * scroll and opens the pause screen.
 */
package unnamed;

public final class ScoreScreen extends MenuScreen2 implements Tuning
{

    public ScoreScreen(AppController appcontroller)
    {
        super(appcontroller);
        tiledBackground = true;
        finished = false;
        remaining = MathUtil.toFixed(appcontroller.game.introOffset);
    }

    public final void onEnter()
    {
        // rewindStory restarts the scroll from introOffset and is then cleared; without it the
        // scroll keeps its position.
        if(((GameRoot)context).rewindStory)
        {
            remaining = MathUtil.toFixed(context.game.introOffset);
            ((GameRoot)context).rewindStory = false;
        }
        Widget widget = (Widget)itemsByName.get("storyintro_text");
        widget.text = Text.getString(154, null);
        widget.parentWidget.layout();
        scrollRate = NORMAL_RATE;
        textBox = (Widget)itemsByName.get("textbox");
        textBox.curY = (short)MathUtil.fromFixed(remaining);
        handleSoftKeys(0, 9);
        setSoftkeys("start", "pause");
        super.onEnter();
    }

    public final void resetRate()
    {
        scrollRate = NORMAL_RATE;
    }

    public final void update(int i)
    {
        // Steps over 300 are treated as 0, so a long stall does not make the text jump.
        if(i > 300)
            i = 0;
        remaining -= i * scrollRate;
        textBox.curY = (short)MathUtil.fromFixed(remaining);
        // finished guards the start, so the game starts only once even though update keeps
        // running.
        if(textBox.curY < -textBox.getHeight() && !finished)
        {
            finished = true;
            context.game.setStage(0);
            context.game.start();
        }
        super.update(i);
    }

    public final boolean handleEvent(InputEvent inputevent)
    {
        if(phase != 1)
            return false;
        // Type 2 with value 0 slows the scroll, type 1 with value 0 speeds it up, and value 1 on
        // either type restores the normal rate.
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
            context.game.setStage(0);
            context.game.start();
        } else
        if(inputevent.value == 1 && (inputevent.type == 64 || inputevent.type == 0x80000))
        {
            // Pause sets the rate to 0, and resetRate brings back NORMAL_RATE.
            scrollRate = 0;
            if(AnimationPlayer.getInstance().isPlaying())
                context.game.pauseMusic();
            context.showScreen("pause");
        }
        return super.handleEvent(inputevent);
    }

    public final boolean handleCommand(Widget widget, String s)
    {
        if(s.equals("start"))
        {
            textBox.visible = false;
            finished = true;
            context.game.setStage(0);
            context.game.start();
        } else
        if(s.equals("pause"))
        {
            scrollRate = 0;
            context.game.pauseMusic();
            context.showScreen("pause");
        }
        return super.handleCommand(widget, s);
    }

    private int remaining;
    private int scrollRate;
    private static final int FAST_RATE = MathUtil.toSpeed(90);
    private static final int NORMAL_RATE = MathUtil.toSpeed(60);
    private static final int SLOW_RATE = MathUtil.toSpeed(10);
    private Widget textBox;
    private boolean finished;
}
