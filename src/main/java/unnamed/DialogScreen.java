/*
 * Builds a dialog script when the screen is entered and steps through it one line at a time. The
 * script is picked by the engine's nextLevelId: each case appends Command entries in playback
 * order. Every step shows one of three named boxes (top, bottom or narrator), chosen by the
 * command's side, and writes its string into that box. Confirm input and the "update" softkey
 * first ask the engine's advanceDialog; only when that returns false does the screen move to the
 * next step. Back or fast-forward hands the current index to endDialog.
 */
package unnamed;

import java.util.Vector;

public final class DialogScreen extends MenuScreen2 implements Layoutable
{
	/**
	 * After onEnter this and steps refer to the same Vector, so either name reaches the current
	 * script.
	 */
	private Vector commands;
	private Vector steps;
	/**
	 * Index of the step on screen; -1 only until the first advance() in onEnter.
	 */
	private int stepIndex;

	public DialogScreen(AppController context)
	{
		super(context);
	}

	public final void onEnter()
	{
		active = true;
		handleSoftKeys(4, 10);
		setSoftkeys("update", "fastforward");
		// Starting at -1 lets the first advance() land on index 0.
		stepIndex = -1;
		int stageId;
		stageId = super.context.game.getEngine().nextLevelId;

		commands = new Vector();
		// Stage ids with no case here leave the script empty.
		switch (stageId)
		{
		case 0:
			commands.addElement(new Command(37));
			commands.addElement(new Command(3, 78, 0));
			commands.addElement(new Command(0, 111, 1));
			break;
		case 1:
			commands.addElement(new Command(0, 157, 1));
			break;
		case 2:
			commands.addElement(new Command(3, 79, 0));
			commands.addElement(new Command(0, 113, 1));
			commands.addElement(new Command(0, 114, 1));
			break;
		case 3:
			commands.addElement(new Command(38));
			break;
		case 4:
			commands.addElement(new Command(0, 115, 1));
			commands.addElement(new Command(6, 166, 0));
			break;
		case 6:
			commands.addElement(new Command(95));
			commands.addElement(new Command(0, 116, 0));
			commands.addElement(new Command(0, 117, 0));
			commands.addElement(new Command(1, 25, 1));
			break;
		case 7:
			commands.addElement(new Command(97));
			break;
		case 8:
			commands.addElement(new Command(0, 118, 1, 3));
			commands.addElement(new Command(3, 80, 0));
			commands.addElement(new Command(0, 119, 1));
			commands.addElement(new Command(96));
			commands.addElement(new Command(5, 158, 0));
			commands.addElement(new Command(0, 101, 1));
			break;
		case 9:
			commands.addElement(new Command(17));
			commands.addElement(new Command(2, 148, 0));
			commands.addElement(new Command(5, 159, 1));
			commands.addElement(new Command(2, 149, 0));
			commands.addElement(new Command(1, 25, 1));
			commands.addElement(new Command(16));
			break;
		case 10:
			commands.addElement(new Command(2, 150, 0));
			break;
		case 11:
			commands.addElement(new Command(0, 102, 1));
			commands.addElement(new Command(4, 72, 0));
			commands.addElement(new Command(18));
			commands.addElement(new Command(4, 73, 0));
			commands.addElement(new Command(0, 103, 1));
			commands.addElement(new Command(5, 160, 0));
			break;
		case 12:
			commands.addElement(new Command(55));
			commands.addElement(new Command(0, 104, 1));
			commands.addElement(new Command(3, 81, 0));
			break;
		case 13:
			commands.addElement(new Command(56));
			break;
		case 14:
			commands.addElement(new Command(57));
			break;
		case 15:
			commands.addElement(new Command(0, 105, 1));
			commands.addElement(new Command(5, 161, 0, 1));
			commands.addElement(new Command(5, 162, 0, 2));
			break;
		case 17:
			commands.addElement(new Command(41));
			commands.addElement(new Command(0, 107, 0));
			commands.addElement(new Command(2, 151, 1));
			commands.addElement(new Command(3, 82, 0));
			commands.addElement(new Command(1, 25, 1));
			break;
		case 18:
			commands.addElement(new Command(42));
			break;
		case 19:
			commands.addElement(new Command(43));
			break;
		case 20:
			commands.addElement(new Command(6, 167, 0));
			commands.addElement(new Command(0, 108, 1));
			break;
		case 23:
			commands.addElement(new Command(44));
			break;
		case 24:
			commands.addElement(new Command(0, 110, 1, 1));
			commands.addElement(new Command(5, 165, 0, 1));
			break;
		case 25:
			commands.addElement(new Command(7, 88, 0, 1));
			break;
		case 28:
			commands.addElement(new Command(0, 112, 1));
			commands.addElement(new Command(0, 120, 1, 3));
			commands.addElement(new Command(216));
			break;
		default:
			break;
		}

		// advance() has to run before runDialogAction so the first line is already on screen and
		// stepIndex is 0 when the engine sees it.
		steps = commands;
		advance();

		steps.elementAt(stepIndex);
		super.context.game.getEngine().runDialogAction(stepIndex, steps);
	}

	public final boolean handleEvent(InputEvent input)
	{
		if (!active)
			return false;
		
		// Only these four input types count, and only with value 1; anything else goes straight to
		// the superclass handler.
		if ((input.type == 32 || input.type == 16
				|| input.type == 64 || input.type == 524288)
				&& input.value == 1)
		{
			if (input.type == 64 || input.type == 524288)
			{
				/* Back / Fast-forward */
				super.context.game.getEngine().endDialog(stepIndex);
				return true;
			}
			else if (super.context.game.getEngine().advanceDialog(
					stepIndex, steps))
				return true;

			// Reached only when advanceDialog returned false. On the last step the index stays
			// put, and the input still falls through to the superclass.
			if (stepIndex != steps.size() - 1)
				advance();
		}
		
		return super.handleEvent(input);
	}

	public final boolean handleCommand(Widget widget, String command)
	{
		// Same flow as the confirm keys in handleEvent: the engine gets first refusal, then the
		// screen moves on unless this is the last step.
		if (command.equals("update"))
		{
			if (super.context.game.getEngine().advanceDialog(stepIndex,
					steps))
				return true;
			
			if (stepIndex < steps.size() - 1)
				advance();
		}
		else if (command.equals("fastforward"))
		{
			super.context.game.getEngine().endDialog(
					stepIndex);
			return true;
		}
		return super.handleCommand(widget, command);
	}

	/**
	 * Moves to the next command and makes exactly one box visible: side 0 shows the top box, side
	 * 1 the bottom box, and any other side the narrator box. The shown box's "text" child, then
	 * its "fnt_sml" child, receives the looked-up string. A next element must exist, or elementAt
	 * throws ArrayIndexOutOfBoundsException, which is why the callers check against the last index
	 * first.
	 */
	private void advance()
	{
		stepIndex++;

		Command c = (Command) steps.elementAt(stepIndex);

		Widget bottomBox = (Widget) itemsByName.get("bottom_box");
		Widget topBox = (Widget) itemsByName.get("top_box");
		Widget narrator = (Widget) itemsByName.get("narrator_box");

		if (c.side == 0)
		{
			if (!topBox.visible)
				topBox.show();

			if (bottomBox.visible)
				bottomBox.hide();

			if (narrator.visible)
				narrator.hide();

			showPicture(topBox, c.picture);
			// The text target is switched to the box just shown, so the string is written into the
			// top box and not the hidden narrator box.
			narrator = topBox;
		}
		else if (c.side == 1)
		{
			if (topBox.visible)
				topBox.hide();

			if (!bottomBox.visible)
				bottomBox.show();

			if (narrator.visible)
				narrator.hide();

			showPicture(bottomBox, c.picture);
			narrator = bottomBox;
		}
		else
		{
			if (topBox.visible)
				topBox.hide();

			if (bottomBox.visible)
				bottomBox.hide();

			if (!narrator.visible)
				narrator.show();
		}

		Widget activebox = narrator;
		Widget fntsml = (Widget) activebox.properties.get("text");
		fntsml = (Widget) fntsml.properties.get("fnt_sml");
		fntsml.text = Text.getString(c.text, null);
		fntsml.layout();
	}

	public final void update(int dt)
	{
		super.update(dt);
	}

	/**
	 * Makes only the child at index picture visible. For example, picture 1 with three children
	 * shows child 1 and hides children 0 and 2. An out-of-range index hides them all, and a parent
	 * with no "pictures" entry is left unchanged.
	 */
	private static void showPicture(Widget parent, int picture)
	{
		if (!parent.properties.containsKey("pictures"))
			return;

		Vector children = ((Widget) parent.properties.get("pictures")).children;
		for (int i = 0; i < children.size(); i++)
			((Widget) children.elementAt(i)).visible = i == picture;
	}

	public final void reset()
	{
		afterLoad();
	}

	public final void paint(GraphicsContext g, int dt, int screenOriginX,
			int screenOriginY)
	{
		// Stage 11 always gets a black backdrop, and stage 8 gets one from step 3 onward. It is
		// filled before super.paint so the widgets draw on top of it.
		if ((super.context.game.getEngine().nextLevelId == 11)
				|| ((super.context.game.getEngine().nextLevelId == 8) && (stepIndex >= 3)))
		{
			g.setColor(0);

			g.fillRect(0, 0, super.context.screenWidth, super.context.screenHeight);
		}

		super.paint(g, dt, screenOriginX, screenOriginY);
	}
}
