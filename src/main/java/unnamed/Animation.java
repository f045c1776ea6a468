/*
 * Plays a sprite animation. frameRanges gives each sequence its first and last cell in the
 * sprite's frame set. play picks a sequence and resets the counters, and update moves the frame
 * forward within that range as each cell's duration passes. draw and drawAt render the absolute
 * cell that currentFrame returns. What happens at the end of the range depends on the mode and
 * repeat count given to play, so play must run before update or currentFrame.
 */
package unnamed;

public final class Animation {
    public PaperDoll sprite;
    /**
     * Indexed by sequence; each row holds the first and last absolute cell of that sequence,
     * inclusive.
     */
    public short[][] frameRanges;
    public byte sequence;
    /**
     * Counted from the sequence's first cell and kept within minFrame..maxFrame while playing.
     */
    public short frame;
    private long elapsed;
    public short minFrame;
    public short maxFrame;
    public byte step;
    private byte mode;
    private byte repeats;
    public short startFrame;
    public boolean playing;
    public Point2 position;

    public Animation() {
        sprite = new PaperDoll();
        position = new Point2();
    }

    /**
     * Builds a new doll that shares the template's frames, parts and symbols arrays, so cell data
     * is not duplicated. Only the outer frameRanges array is new and its rows stay shared;
     * position is not copied.
     */
    public final void copyFrom(Animation templateAnim) {
        this.sprite = new PaperDoll();
        PaperDoll dst = this.sprite;
        PaperDoll src = templateAnim.sprite;
        dst.width = src.width;
        dst.height = src.height;
        dst.maxSymbolsWidth = src.maxSymbolsWidth;
        dst.frames = src.frames;
        dst.parts = src.parts;
        dst.symbols = src.symbols;
        if (templateAnim.frameRanges != null) {
            frameRanges = new short[templateAnim.frameRanges.length][];
            System.arraycopy(templateAnim.frameRanges, 0, frameRanges, 0, templateAnim.frameRanges.length);
        }
        sequence = templateAnim.sequence;
        frame = templateAnim.frame;
        elapsed = templateAnim.elapsed;
        minFrame = templateAnim.minFrame;
        maxFrame = templateAnim.maxFrame;
        step = templateAnim.step;
        mode = templateAnim.mode;
        repeats = templateAnim.repeats;
        startFrame = templateAnim.startFrame;
        playing = templateAnim.playing;
    }

    public final void setFrames(short[][] frames, PaperDoll templateSprite) {
        frameRanges = frames;
        sprite = templateSprite;
    }

    public final void setSprite(PaperDoll newSprite) {
        frameRanges = new short[1][];
        frameRanges[0] = new short[2];
        frameRanges[0][0] = 0;
        // Builds one sequence spanning every cell of frame set 0, so 12 items give the range
        // 0..11.
        frameRanges[0][1] = (short)(newSprite.frames[0].items.length - 1);
        sprite = newSprite;
    }

    public final void play(int playingSequence, int playingMode, int playingRepeats) {
        sequence = (byte)playingSequence;
        elapsed = 0L;
        frame = 0;
        minFrame = 0;
        // A range of {10, 15} gives maxFrame 5, so frame runs 0..5 and currentFrame runs 10..15.
        // startFrame is set to that last frame, which is where a mode 1 stop rests.
        maxFrame = (short)(frameRanges[sequence][1] - frameRanges[sequence][0]);
        mode = (byte)playingMode;
        repeats = (byte)playingRepeats;
        playing = true;
        step = 1;
        startFrame = maxFrame;
    }

    /**
     * animSprite selects which frame set supplies cell durations. A frame advances only once
     * elapsed exceeds the current cell's duration, and any leftover time is dropped when elapsed
     * resets to zero.
     */
    public final void update(long deltaMs, int animSprite) {
        if (playing) {
            elapsed += deltaMs;
            short cellIndex = (short)(frameRanges[sequence][0] + frame);
            if (elapsed > sprite.frames[animSprite].items[cellIndex].duration) {
                elapsed = 0L;
                frame += step;
                if (frame < minFrame || frame > maxFrame) {
                    // Mode 1 stops on startFrame, mode 2 wraps to minFrame and mode 3 bounces; any
                    // other mode leaves frame where the step put it.
                    switch (mode) {
                        case 1:
                            frame = startFrame;
                            playing = false;
                            break;
                        case 2:
                            frame = minFrame;
                            break;
                        case 3:
                            // ping-pong: reverse direction and step back inside the range
                            step = (byte)(-step);
                            // With maxFrame 5 and step 1, frame 6 flips step to -1 and becomes 6 -
                            // 2 = 4, so the end frame is not shown twice.
                            frame += (short)step << 1;
                            frame = (short)Math.max(frame, minFrame);
                            frame = (short)Math.min(frame, maxFrame);
                    }
                    // A positive repeats counts down by one per range crossing and stops playback
                    // when it reaches zero; zero or negative (play's -1) never stops here.
                    if (repeats > 0 && --repeats <= 0) {
                        mode = 0;
                        frame = startFrame;
                        playing = false;
                    }
                }
            }
        }
    }

    public final int currentFrame() {
        return frameRanges[sequence][0] + frame;
    }

    public final void draw(GraphicsContext gc, int x, int y, int flags) {
        sprite.draw(gc, 0, currentFrame(), x, y, flags, 0);
    }

    public final void drawAt(GraphicsContext gc, int animSprite, int x, int y, int flags, int sequenceOffset) {
        sprite.draw(gc, animSprite, currentFrame(), x, y, flags, sequenceOffset);
    }
}
