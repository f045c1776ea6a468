/*
 * A mutable rectangle with a short position and size. The no-argument constructor leaves all four
 * fields at zero.
 */
package unnamed;

/**
 * Rectangle: position and size
 */
final class Rect
	implements Layoutable
{

	short x;

	short y;

	short width;

	short height;

	Rect(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	Rect() {
	}
}
