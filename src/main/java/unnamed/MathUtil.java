package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The application object and the static helpers every part shares. Coordinates are 8.8 fixed point
 * (a pixel is 256 units) and angles are bytes, 256 steps a turn, 64 pointing down the screen.
 */
public class MathUtil {

	GameCanvas canvas;

	public MathUtil(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void initialize() {
	}

	public void onPress(int code) {
	}

	public void onKey(int code, long time) {
	}

	public void update(long now) {
	}

	public void render(GraphicsContext g) {
	}

	/** The phone shows the game again. */
	public void restart() {
	}

	/** The phone hides the game. */
	public void updateViewport() {
	}

	/** The main loop has ended. */
	public void showHitEffect() {
	}

	/** The raw bytes of a sound resource, for the sound player. */
	public byte[] readFrameBytes(int resId) {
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

	/** Fixed-point product of a span and a factor. */
	public static int scale(int a, int b) {
		return (a * b) >> 8;
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	/** Reads a variable-length integer: 7-bit groups, lowest first, a set high bit for more. */
	public static int readVarInt(DataInputStream din) {
		int accum = 0;
		int shift = 0;
		byte mask = 0;
		try {
			while (((mask = din.readByte()) & 0x80) != 0) {
				accum |= (mask & 0x7f) << shift;
				shift += 7;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		accum |= mask << shift;
		return accum;
	}

	public static int readPackedInt(DataInputStream din) {
		return readVarInt(din);
	}

	public static int readInt(DataInputStream din) {
		return readVarInt(din);
	}

	public static int readCount(DataInputStream din) {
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
}
