package unnamed;

/**
 * A key event: the key and its state
 */
public final class InputEvent {

	/**
	 * Type, says what key the input event is from
	 */
	public int type;

	/**
	 * State of the key (0 or 1)
	 */
	public int value;

	/**
	 * Sets type and value
	 * 
	 * @param type
	 * @param value
	 */
	public InputEvent(int type, int value) {
		this.type = type;
		this.value = value;
	}
}
