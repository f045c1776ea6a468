package unnamed;

import java.io.DataInputStream;
import java.util.Random;

/**
 * The application object and the static helpers every part shares. Coordinates are 8.8 fixed point
 * (a pixel is 256 units) and angles are bytes, 256 steps a turn, 64 pointing down the screen.
 */
public class MathUtil {

	GameCanvas canvas;

	/** The screen controller. */
	public GameRoot screenManager;

	public GameSettings settings;

	/** The saved profile: currency, unlocked missions, upgrades and scores. */
	public HighScores highScores;

	/** The level being played, or null in the menus. */
	private GameEngine engine;

	/** Milliseconds since the previous frame. */
	public long frameTime;

	private long lastTime;

	public int screenWidth;

	public int screenHeight;

	/** Where the story text starts, in pixels from the top. */
	public int introOffset;

	public Random random;

	/** 2 in the menus, 3 in a level. */
	private int state;

	private int stage;

	/** The level's load step, or -1 when nothing loads. */
	private int loadStep = -1;

	/** The music track, or -1 for none. */
	private int music = -1;

	/** Whether the splash shows its team widget. */
	public boolean teamVisible;

	public MathUtil(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/** Loads the settings, the profile and the strings, and shows the first screen. */
	public void initialize() {
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		introOffset = screenHeight;
		random = new Random();
		AnimationPlayer.getInstance().setLoader(this);
		settings = new GameSettings();
		settings.load();
		highScores = new HighScores(this);
		highScores.load();
		Text.parseHeader(ResourceReader.readBytes(5));
		int locale = settings.language >= 0 ? settings.language : Text.findBestLocale(0);
		Text.setLocaleIndex(locale < -1 ? -1 - locale : locale);
		Text.loadGroup(1);
		screenManager = new GameRoot(this, screenWidth, screenHeight);
		state = 2;
		screenManager.showScreen(screenManager.loadScreen(settings.language < 0 ? "language" : "frontend"));
	}

	public void onPress(int code) {
		screenManager.handleInput(new InputEvent(GameRoot.mapKeyCode(code), 0));
	}

	public void onKey(int code, long time) {
		screenManager.handleInput(new InputEvent(GameRoot.mapKeyCode(code), 1));
		if (state == 3 && loadStep < 0) {
			engine.onKey(code, time);
		}
	}

	public void update(long now) {
		frameTime = lastTime == 0L ? 0L : now - lastTime;
		lastTime = now;
		if (loadStep >= 0) {
			engine.loadLevelContent();
			if (loadStep >= 0) {
				loadStep++;
			}
			return;
		}
		screenManager.tick(frameTime, (int) frameTime);
		String pending = screenManager.pendingScreenName;
		if (pending != null && pending.startsWith("returnTo")) {
			// the results and the game over hand back to the hub (the main menu under it), or to the shop over it
			setState(2);
			screenManager.clearScreens();
			screenManager.screenStack.push(screenManager.loadScreen(screenManager.getMainScreenName()));
			if (pending.equals("returnToShop")) {
				screenManager.screenStack.push(screenManager.loadScreen("hub"));
			}
			screenManager.showScreen(pending.equals("returnToShop") ? "shop" : "hub");
			screenManager.pendingScreenName = null;
			startSound(438);
		}
		if (state == 3) {
			engine.update(now);
		}
	}

	public void render(GraphicsContext g) {
		if (loadStep >= 0) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}
		if (state == 3) {
			engine.render(g);
		}
		screenManager.paint(g);
	}

	/** The phone shows the game again: the menu music goes on; a level stays paused. */
	public void resume() {
		if (state != 3) {
			resumeMusic();
		}
	}

	/** The phone hides the game: a level being played pauses. */
	public void pause() {
		if (state == 3 && loadStep < 0) {
			engine.pauseGame();
		}
	}

	/** The main loop has ended: the sound stops. */
	public void stop() {
		AnimationPlayer.getInstance().stop();
	}

	public void setState(int state) {
		this.state = state;
		if (state != 3) {
			engine = null;
			loadStep = -1;
		}
	}

	public int getState() {
		return state;
	}

	public GameEngine getEngine() {
		return engine;
	}

	/** Chooses the level that start loads. */
	public void setStage(int level) {
		stage = level;
	}

	/** Creates the chosen level and loads it, one step a frame. */
	public void start() {
		engine = GameEngine.createEngine(stage, this);
		state = 3;
		loadStep = 0;
	}

	public int getLoadStep() {
		return loadStep;
	}

	public void onLoadComplete() {
		loadStep = -1;
	}

	/** Plays a track if the sound is on; the track loops unless it is the explosion. */
	public void startSound(int res) {
		music = res;
		if (settings.soundOn) {
			AnimationPlayer player = AnimationPlayer.getInstance();
			player.setLoopCount(res == 441 ? 1 : -1);
			player.play(res);
		}
	}

	public void playSound(int res) {
		startSound(res);
	}

	public void stopSound(int res) {
		music = -1;
		AnimationPlayer.getInstance().stop();
	}

	/** Stops the music and keeps its track, for resumeMusic. */
	public void pauseMusic() {
		AnimationPlayer.getInstance().stop();
	}

	/** Plays the music that pauseMusic stopped. */
	public void resumeMusic() {
		if (music >= 0) {
			startSound(music);
		}
	}

	public void vibrate(int ms) {
		if (settings.vibrationOn) {
			AnimationPlayer.getInstance().vibrate(ms);
		}
	}

	/** The sound prompt was answered: the main menu opens. */
	public void refreshSound() {
		screenManager.goToMainMenu();
		startSound(438);
	}

	/** 1 once a language is chosen, 0 while the first start asks for one. */
	public int getLanguageState() {
		return settings.language >= 0 ? 1 : 0;
	}

	/** 1 once the start is done, so that the splash may hand over. */
	public int isReady() {
		return screenManager != null ? 1 : 0;
	}

	/** The raw bytes of a sound resource, for the sound player. */
	public byte[] readSoundBytes(int resId) {
		return ResourceReader.readBytes(resId);
	}

	public static boolean isKeyDown(int mask) {
		return GameCanvas.isHeld(mask);
	}

	public static boolean isKeyPressed(int mask) {
		return GameCanvas.wasPressed(mask);
	}

	/** Pixels to fixed point. */
	public static int toFixed(int v) {
		return v << 8;
	}

	/** Fixed point to pixels. */
	public static int fromFixed(int v) {
		return v >> 8;
	}

	public static long fromFixed(long v) {
		return v >> 8;
	}

	public static int toPixels(int v) {
		return v >> 8;
	}

	public static long toPixels(long v) {
		return v >> 8;
	}

	public static int scale(int v) {
		return v >> 8;
	}

	public static int unscale(int v) {
		return v << 8;
	}

	public static int toScreen(int v) {
		return v >> 8;
	}

	/** Pixels per second to fixed-point pixels per millisecond. */
	public static int toSpeed(int pxPerSecond) {
		return (pxPerSecond << 8) / 1000;
	}

	/** Fixed-point product. */
	public static int mul(int a, int b) {
		return (a * b) >> 8;
	}

	/** Fixed-point quotient. */
	public static int ratio(int a, int b) {
		return (a << 8) / b;
	}

	public static long toFixedLong(long v) {
		return v << 8;
	}

	public static long divLong(long a, long b) {
		return (a << 8) / b;
	}

	public static long mulLong(long a, int b) {
		return (a * b) >> 8;
	}

	/** From a to b by the fixed-point fraction t (0 to 256). */
	public static int lerp(int a, int b, int t) {
		return a + mul(b - a, t);
	}

	/** Sine of a 256-step angle, in fixed point. */
	public static int sin(int angle) {
		return (int) (Math.sin((angle & 0xff) * Math.PI / 128) * 256);
	}

	public static int cos(int angle) {
		return sin(angle + 64);
	}

	/** The angle, 0 to 64, whose tangent is the fixed-point value given. */
	public static byte arcTangent(int tan) {
		int angle = 0;
		while (angle < 64 && Math.tan((angle + 0.5) * Math.PI / 128) * 256 < tan) {
			angle++;
		}
		return (byte) angle;
	}

	public static int sqrt(int v) {
		return (int) Math.sqrt(v);
	}

	/** An ease-out curve: 0 at t = 0, 64 at t = 256. */
	public static int ease(int t) {
		return (t * (512 - t)) >> 10;
	}

	/** Where tiling a backdrop scrolled by a fixed-point amount starts, in pixels. */
	public static int tileStart(int scroll) {
		return -(scroll >> 8);
	}

	public static int randomRange(int lo, int hi) {
		return lo + new Random().nextInt(hi - lo + 1);
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	/** Reads a variable-length integer, as the screen reader does. */
	public static int readVarInt(DataInputStream din) {
		return AppController.readVarInt(din);
	}

	public static int readPackedInt(DataInputStream din) {
		return readVarInt(din);
	}

	/** The index of a resource name in AssetFiles.files, or -1 when there is none. */
	public static int getResourceId(String name) {
		for (int i = 0; i < AssetFiles.files.length; i++) {
			if (AssetFiles.files[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loads a PNG resource with its palette replaced by palette number paletteIndex of a palette
	 * file, which holds whole PLTE chunks of the image's palette size, one after another.
	 */
	public static ImageBuffer makeImage(int imageRes, int paletteFile, int paletteIndex) {
		byte[] data = ResourceReader.readBytes(imageRes);
		byte[] palettes = ResourceReader.readBytes(paletteFile);
		int at = 8;
		while (data[at + 4] != 'P' || data[at + 5] != 'L' || data[at + 6] != 'T' || data[at + 7] != 'E') {
			at += 12 + readBigEndian(data, at);
		}
		int chunk = 12 + readBigEndian(data, at);
		System.arraycopy(palettes, paletteIndex * chunk, data, at, chunk);
		return Text.createImageFromBytes(data, 0, data.length);
	}

	private static int readBigEndian(byte[] data, int at) {
		return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
	}

	/** Drops held and queued keys, so that no key carries over into what opens next. */
	public static void resetInput() {
		GameCanvas.resetInput();
	}

	/** Narrows the clip to a rectangle. */
	public static void clip(GraphicsContext g, int x, int y, int w, int h) {
		g.graphics.clipRect(x, y, w, h);
	}
}
