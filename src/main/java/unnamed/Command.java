package unnamed;

/**
 * One step of a dialog. picture picks the speaker picture, text is the string id shown, side is the
 * box (0 top, 1 bottom, any other value the narrator box); type and value are the action
 * GameEngine.runDialogAction runs for the step (0 none).
 */
public final class Command {
	public int picture, text, side, type, value;

	/** A narrator line. */
	public Command(int text) {
		this(-1, text, 2);
	}

	public Command(int picture, int text, int side) {
		this(picture, text, side, 0);
	}

	public Command(int picture, int text, int side, int type) {
		this.picture = picture;
		this.text = text;
		this.side = side;
		this.type = type;
	}
}
