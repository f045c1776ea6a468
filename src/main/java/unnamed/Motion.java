package unnamed;

/**
 * A move in fixed point: the position, its target and step a millisecond, dirty while it moves, and the end and last update times
 */
public final class Motion {
	public boolean dirty;

	public int stepY;

	public int stepX;

	public int targetX;

	public int targetY;

	public int x1;

	public int y1;

	public long endTime;

	public long lastTime;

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
