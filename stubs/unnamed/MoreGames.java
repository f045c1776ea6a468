package unnamed;

/**
 * Stand-in for the publisher's "more games" promotion service, which is not part of this build.
 * It offers no games: show opens an empty list panel laid out in the fonts handed to setFonts,
 * and a soft key or the back key closes it, so MenuScreen returns to the screen before it.
 */
public final class MoreGames {
	private Object[] fonts;
	private boolean showing;

	/** The fonts for the list: 0, 1, 3 and 4 regular, 2 highlighted. */
	public void setFonts(Object[] fonts) {
		this.fonts = fonts;
	}

	/** Opens the named promotion menu; it has no entries here. */
	public void show(String menu) {
		showing = true;
	}

	/** Key codes as in InputEvent.type: 32 and 64 are the soft keys, 524288 is back. */
	public void handleKey(int key) {
		if (key == 32 || key == 64 || key == 524288) {
			showing = false;
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public void update() {
	}

	/** An empty list: the panel with a frame one line of the regular font inside its edge. */
	public void paint(GraphicsContext g) {
		int x = g.graphics.getClipX();
		int y = g.graphics.getClipY();
		int w = g.graphics.getClipWidth();
		int h = g.graphics.getClipHeight();
		Text.setFontObject(fonts[0]);
		int line = Text.getLineHeight();
		g.setColor(0x000000);
		g.fillRect(x, y, w, h);
		g.setColor(0xffffff);
		g.drawRect(x + line, y + line, w - 2 * line - 1, h - 2 * line - 1);
	}
}
