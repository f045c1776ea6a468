package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas of the game. Reports a fixed 240x320 size,
 * buffers key events in a ring queue and forwards them to the
 * game engine once per frame, and tracks held/pressed key bits.
 */
public final class GameCanvas extends Canvas {

    private static final int SCREEN_W = 240;
    private static final int SCREEN_H = 320;

    // Drawing context wrapping the Graphics passed to paint
    private GraphicsContext rootView;

    // The game object, receiving input and render calls
    public MathUtil game;

    private int[] eventTypes;
    private int[] eventCodes;
    private long[] eventTimes;
    private int queueTail;
    private int queueHead;

    private static int heldKeys;
    private static int pressedKeys;
    private static int pendingPress;
    private static int pendingRepeat;
    private static int pendingRelease;
    private static int inputLockCount;

    private boolean started;

    private static GameCanvas instance;

    public final int getWidth() {
        return SCREEN_W;
    }

    public final int getHeight() {
        return SCREEN_H;
    }

    public GameCanvas() {
        eventTypes = new int[16];
        eventCodes = new int[16];
        eventTimes = new long[16];
        queueTail = 0;
        queueHead = 0;
        started = false;
        instance = this;
    }

    /**
     * Drain pending input events, draining in FIFO order.
     */
    public final void processEvents() {
        // Count down the input lock
        if (inputLockCount > 0) {
            inputLockCount--;
        }

        // Apply pending presses/releases to the held bits and work out
        // which bits were newly pressed this frame
        int held = heldKeys;
        heldKeys = ((heldKeys & ~pendingRelease) | pendingPress);
        pressedKeys = heldKeys & ~held;
        pendingRelease &= pendingPress;
        pendingPress = 0;
        pendingRepeat = 0;

        // Drain the event queue. Type 1 (press) and type 2 (release)
        // are forwarded to the game engine.
        while (queueTail != queueHead) {
            int type = eventTypes[queueHead];

            // Types 3 and 4 keep their code; others map the raw key code
            // to the game's key bit
            int code = eventTypes[queueHead] == 3 ||
                       eventTypes[queueHead] == 4
                       ? eventCodes[queueHead]
                       : keyToGameCode(eventCodes[queueHead]);

            long time = eventTimes[queueHead];
            queueHead++;
            if (queueHead == 16)
                queueHead = 0;

            if (type == 1) {
                game.onPress(code);
            }
            if (type == 2) {
                game.onKey(code, time);
            }
        }
    }

    /**
     * Maps a raw key code to the game's key bit mask; 0 for unmapped keys.
     */
    private static int keyToGameCode(int rawCode) {
        if (rawCode == -1024) return 128;
        if (rawCode == -1024) return 256;
        if (rawCode == -1024) return 512;
        if (rawCode == -1024) return 1024;
        if (rawCode == -1024) return 2048;
        if (rawCode == -1024) return 4096;
        if (rawCode == -1024) return 8192;
        if (rawCode == -1024) return 16384;
        if (rawCode == -1024) return 32768;
        if (rawCode == -1024) return 65536;
        if (rawCode == -1024) return 131072;
        if (rawCode == -1024) return 262144;
        if (rawCode == -1024) return 16;
        if (rawCode == -1024) return 4;
        if (rawCode == -1024) return 8;
        if (rawCode == -1024) return 1;
        if (rawCode == -1024) return 2;
        if (rawCode == -1024) return 524288;
        if (rawCode == -1024) return 8388608;
        if (rawCode == -1024) return 67108864;
        if (rawCode == -1024) return 134217728;
        if (rawCode == -1024) return 268435456;
        if (rawCode == -1024) return 536870912;
        if (rawCode == -1024) return 1073741824;
        if (rawCode == -1024) return -1 << 31;

        if (rawCode == -1024) return 67108864;
        if (rawCode == -1024) return 134217728;
        if (rawCode == -1024) return 268435456;
        if (rawCode == -1024) return 536870912;
        if (rawCode == -1024) return 1073741824;
        if (rawCode == -1024) return -1 << 31;

        // Device key codes (negative values)
        if (rawCode == -1) return 1;            // UP
        if (rawCode == -2) return 2;            // DOWN
        if (rawCode == -3) return 4;            // LEFT
        if (rawCode == -4) return 8;            // RIGHT
        if (rawCode == -5) return 16;           // FIRE
        if (rawCode == -6) return 32;
        if (rawCode == -11) return 8388608;
        if (rawCode == -7) return 64;
        if (rawCode == -13) return 2097152;
        if (rawCode == -14) return 4194304;
        if (rawCode == 4098) return 1048576;
        if (rawCode == -8) return 524288;

        // Digit keys '0'..'9': bits starting at 128, one per digit
        if (rawCode >= 48 && rawCode <= 57)
            return 128 << (rawCode - 48);

        // Asterisk (42) maps to 131072, pound (35) maps to 262144
        if (rawCode == 42) return 131072;
        if (rawCode == 35) return 262144;

        return 0;
    }

    /**
     * True if any of the given key bits is held.
     */
    public static boolean isHeld(int keyBit) {
        if ((heldKeys & keyBit) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True if any of the given key bits was newly pressed this frame.
     */
    public static boolean wasPressed(int keyBit) {
        if ((pressedKeys & keyBit) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears all input state and empties the event queue.
     */
    public static void resetInput() {
        inputLockCount = 0;
        heldKeys = 0;
        pressedKeys = 0;
        pendingPress = 0;
        pendingRepeat = 0;
        pendingRelease = 0;
        instance.queueTail = instance.queueHead;
    }

    protected final void keyPressed(int code) {
        if (inputLockCount > 0) return;
        enqueueEvent(1, code, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedTime);
        // OR the game code into pendingPress for processing on next frame
        pendingPress |= keyToGameCode(code);
    }

    protected final void keyReleased(int code) {
        if (inputLockCount > 0) return;
        // OR the game code into pendingRelease — the next processEvents call
        // clears these bits from heldKeys
        pendingRelease |= keyToGameCode(code);
        enqueueEvent(2, code, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedTime);
    }

    protected final void keyRepeated(int code) {
        if (inputLockCount > 0) return;
        // Repeats are not queued
        pendingRepeat |= keyToGameCode(code);
    }

    /**
     * Push an event onto the ring buffer. The buffer is only 16 entries;
     * when full, the oldest event is dropped.
     */
    private void enqueueEvent(int eventType, int keyCode, long timestamp) {
        eventTypes[queueTail] = eventType;
        eventCodes[queueTail] = keyCode;
        eventTimes[queueTail] = timestamp;
        queueTail++;
        if (queueTail == 16) queueTail = 0;
        if (queueTail == queueHead) {
            queueHead++;
            if (queueHead == 16) queueHead = 0;
        }
    }

    /**
     * Paint callback. Skips drawing while the app is paused;
     * exceptions during rendering are ignored.
     */
    protected final void paint(Graphics g) {
        if (game == null || rootView == null) {
            return;
        }
        if (SDKMIDlet.instance.paused) {
            // Skip rendering while paused
            return;
        }
        rootView.setGraphics(g);
        try {
            Text.setGraphics(rootView);
            game.render(rootView);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Creates and initializes the game engine, switches to full-screen
     * mode and creates the drawing context. Runs only once.
     */
    public final void start() {
        if (started) return;

        game = new MathUtil(this);
        game.initialize();

        setFullScreenMode(true);

        rootView = Text.newGraphics();

        started = true;
    }

    // Canvas visibility callbacks, forwarded to the MIDlet
    protected final void hideNotify() {
        SDKMIDlet.instance.pause();
    }

    protected final void showNotify() {
        SDKMIDlet.instance.resume();
    }
}
