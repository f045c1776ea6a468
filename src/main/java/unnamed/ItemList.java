package unnamed;

/**
 * Holds an array of frame sets
 */
final class ItemList {

	FrameSet[] items;
}
