/*
 * A drawable placed at the given position whose draw step paints nothing.
 */
package unnamed;

final class ItemBar extends Drawable {

	ItemBar(int x, int y) {
		super(x, y);
	}

	protected final void draw(GraphicsContext graphics) {
	}
}
