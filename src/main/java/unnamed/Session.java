/*
 * Holds a MathUtil, the shared AnimationPlayer instance and two indexes that both start at -1.
 */
package unnamed;

final class Session
	implements Layoutable
{

	MathUtil display;
	AnimationPlayer timer;
	int lastIndex;
	int currentIndex;

	Session(MathUtil display) {
		this.display = display;
		this.timer = AnimationPlayer.getInstance();
		this.lastIndex = -1;
		this.currentIndex = -1;
	}
}
