package unnamed;

import java.util.Vector;

public class AnimationPlayer {

	private static int defaultDelay = 60;

	protected int delay;

	protected boolean paused;
	protected int currentFrame;
	protected int speed;
	private boolean dirty;

	private MathUtil loader;

	protected Object currentImage;

	private Vector frameCache;

	private Vector frameCacheKeys;

	private static final AnimationPlayer instance = new MediaPlayer();

	public static final AnimationPlayer getInstance() {
		return instance;
	}

	public final void setSpeed(int i) {
		this.speed = i;
	}

	public void setDelayPercent(int i) {
		this.delay = AnimationPlayer.defaultDelay * i / 100;
	}

	public void loadFrame(int i) {
		if (this.currentFrame == i)
			return;
		byte[] frameBytes;
		if (this.frameCacheKeys
				.contains((Object) new Integer(i))) {
			frameBytes = (byte[])this.frameCache
					.elementAt(this.frameCacheKeys
							.indexOf((Object) new Integer(i)));
		} else {
			this.frameCache.addElement(frameBytes = this.loader
					.readSoundBytes(i));
			this.frameCacheKeys.addElement((Object) new Integer(
					i));
		}
		this.currentImage = this.decodeFrame(frameBytes);
	}

	public final void update(int i) {
		if (this.dirty) {
			this.isPlaying();
			this.onSeek(this.currentFrame);
			this.loadFrame(i);
			this.onStep(i);
		}
	}

	public final void advance(int i) {
		this.onSeek(i);
	}

	public final void refresh() {
		if (this.currentFrame == -1)
			return;
		this.onSeek(this.currentFrame);
	}

	public void vibrate(int ms) {
	}

	public final void markDirty(boolean enabled) {
		this.dirty = enabled;
	}

	public final void setLoader(MathUtil loader) {
		this.loader = loader;
	}

	protected AnimationPlayer() {

		this.delay = AnimationPlayer.defaultDelay;
		this.paused = false;
		this.currentFrame = -1;
		this.speed = 1;
		this.dirty = true;
		new Vector();
		this.loader = null;
		this.frameCache = new Vector();
		this.frameCacheKeys = new Vector();
	}

	protected Object decodeFrame(byte[] frameBytes) {
		return null;
	}

	protected boolean isPlaying() {
		return false;
	}

	protected void onStep(int i) {
	}

	protected final Object getCurrentImage() {
		return this.currentImage;
	}

	protected void onSeek(int i) {

	}
}
