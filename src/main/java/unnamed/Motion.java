package unnamed;

/**
 * Position and size values with a changed flag and two timestamps
 */
public final class Motion {
	public boolean dirty;

	public int topPad;

	public int leftPad;

	public int width;

	public int height;

	public int x1;

	public int y1;

	public long startTime;

	public long endTime;

	/**
	 * Sets this dimension as not dirty
	 */
	Motion() {
		this.dirty = false;
	}

	/**
	 * Initializes the dimensions (x1, y1) and sets this dimension to be not
	 * dirty
	 */
	public Motion(int x1, int y1) {
		this.x1 = x1;
		this.y1 = y1;
		this.dirty = false;
	}
}
