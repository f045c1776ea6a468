/*
 * Holds a group of frame rectangles and one duration value.
 */
package unnamed;

final class FrameSet
{
	Rect[] frames;
	int duration;
}
