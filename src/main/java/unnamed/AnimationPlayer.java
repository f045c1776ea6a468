/*
 * Plays numbered sounds through one shared instance, a MediaPlayer built when the class loads.
 * play, when enabled, closes the current player, loads or reuses the bytes for the requested id,
 * passes them to createPlayer and starts playback; those player hooks do nothing in this base
 * class. setLoader must run before an id that is not yet cached is loaded.
 */
package unnamed;

import java.util.Vector;

public class AnimationPlayer {

	private static int defaultDelay = 60;

	protected int delay;

	protected boolean xWavSupported;
	protected int currentFrame;
	protected int loopCount;
	private boolean enabled;

	private MathUtil loader;

	protected Object currentImage;

	private Vector frameCache;

	private Vector frameCacheKeys;

	private static final AnimationPlayer instance = new MediaPlayer();

	public static final AnimationPlayer getInstance() {
		return instance;
	}

	public final void setLoopCount(int i) {
		this.loopCount = i;
	}

	public void setDelayPercent(int i) {
		// Integer math truncates: 150 percent gives 60*150/100 = 90, and 33 percent gives 19.
		this.delay = AnimationPlayer.defaultDelay * i / 100;
	}

	public void loadSound(int i) {
		if (this.currentFrame == i)
			return;
		byte[] frameBytes;
		// frameCache and frameCacheKeys are parallel vectors: the bytes for an id sit at the same
		// index as its Integer key, which indexOf finds by equals.
		if (this.frameCacheKeys
				.contains((Object) new Integer(i))) {
			frameBytes = (byte[])this.frameCache
					.elementAt(this.frameCacheKeys
							.indexOf((Object) new Integer(i)));
		} else {
			// The first request for an id reads its bytes from the loader and appends both
			// entries, so a null loader fails here.
			this.frameCache.addElement(frameBytes = this.loader
					.readSoundBytes(i));
			this.frameCacheKeys.addElement((Object) new Integer(
					i));
		}
		this.currentImage = this.createPlayer(frameBytes);
	}

	public final void play(int i) {
		if (this.enabled) {
			this.isPlaying();
			this.closePlayer(this.currentFrame);
			this.loadSound(i);
			this.startPlayer(i);
		}
	}

	public final void advance(int i) {
		this.closePlayer(i);
	}

	public final void stop() {
		if (this.currentFrame == -1)
			return;
		this.closePlayer(this.currentFrame);
	}

	public void vibrate(int ms) {
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setLoader(MathUtil loader) {
		this.loader = loader;
	}

	protected AnimationPlayer() {

		this.delay = AnimationPlayer.defaultDelay;
		this.xWavSupported = false;
		this.currentFrame = -1;
		this.loopCount = 1;
		this.enabled = true;
		new Vector();
		this.loader = null;
		this.frameCache = new Vector();
		this.frameCacheKeys = new Vector();
	}

	protected Object createPlayer(byte[] frameBytes) {
		return null;
	}

	protected boolean isPlaying() {
		return false;
	}

	protected void startPlayer(int i) {
	}

	protected final Object getCurrentImage() {
		return this.currentImage;
	}

	protected void closePlayer(int i) {

	}
}
