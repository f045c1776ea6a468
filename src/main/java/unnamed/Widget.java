/*
 * Models one node of an on-screen widget tree, and that node can hold child widgets. Named
 * attributes from applyAttribute configure it. arrange measures it through layout, then places it
 * and scales it to the screen. Each call to tick advances scrolling, motion, frame looping and the
 * transition state machine. show and hide start transitions that cascade down the tree, and focus
 * changes also propagate to children. Animation works by changing offsetX/offsetY on top of
 * curX/curY, and the state field is 1 when idle. The expected call order is attributes first, then
 * arrange, then repeated ticks.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The tree is kept through children, parentWidget and the shared Panel. Most numeric fields are
 * shorts, so any value that is computed or configured is truncated to 16 bits.
 */
public final class Widget implements Layoutable {
    /**
     * Holds navigation target names and soft-key labels as strings. Only navSelect gets a default
     * value, which is an empty string; the others stay null until an attribute sets them.
     */
    public String name, navUp, navRight, navDown, navLeft, navSelect, softkey1, softkey2, image;
    public PackedString text;
    /**
     * Filled by text wrapping. Index 0 holds the line count, and each index l from 1 on holds the
     * start of line l. Line l therefore runs from lineWidths[l] for lineWidths[l+1]-lineWidths[l]
     * characters, so the array needs count+2 entries.
     */
    public short[] lineWidths;
    /**
     * posX is the authored x. When the widget is right-anchored, it is instead the distance from
     * the right edge.
     */
    public short transform, posX;
    private short posY;
    /**
     * A width or height of 0 means the size comes from content (autoWidth/autoHeight).
     */
    public short width;
    public short height;
    /**
     * The position after arrange has scaled or anchored it. Animation offsets are added on top of
     * this.
     */
    public short curX;
    public short curY;
    /**
     * The displacement used by animation. startMove and transitions recompute it from absolute
     * screen targets.
     */
    public short offsetX;
    public short offsetY;
    /**
     * 1 means idle. 0 is a transition in, 2 is a transition out and 3 is a plain move. Any value
     * other than 1 makes isActive true.
     */
    public short state;
    public short transIn;
    public short transOut;
    /**
     * 0 steps frames forward and 1 steps them backward.
     */
    private short loopMode;
    public short period;
    /**
     * -1 loops forever. Any positive count is decremented on each wrap.
     */
    private short loopCount;
    /**
     * targetX/targetY store the absolute start point of the current move, and moveEndX/moveEndY
     * store its end point.
     */
    private short targetX;
    private short targetY;
    private short moveEndX;
    private short moveEndY;
    /**
     * Picks an easing curve in tick from 0 to 5. Any other value leaves the distance travelled at
     * zero.
     */
    private short moveType;
    /**
     * The overshoot percentage used by easings 4 and 5. The default of 20 means 0.2 of the travel
     * distance.
     */
    private short moveSpeed;
    public short alpha;
    private short targetAlpha;
    public short type;
    /**
     * A set of bit flags. 32 anchors to the bottom edge, and 32 with 16 stretches vertically. 8
     * anchors to the right edge, and 8 with 4 stretches horizontally.
     */
    private short anchor;
    private short textId;
    /**
     * The size layout computes from content and children. It is used whenever the explicit width
     * or height is 0.
     */
    private short autoWidth;
    private short autoHeight;
    // State
    public short frame;
    public short pressState;
    public short frameCount;
    public short alignment;
    /**
     * The intrinsic size of the image, frame sequence or text, grown to cover the children.
     */
    public short contentWidth;
    public short contentHeight;
    int color;
    /**
     * Both are in 8-bit fixed point, so 256 equals one pixel. scrollOffset is at most 0 at rest
     * and is pulled back toward the range from (height-contentHeight)<<8 to 0.
     */
    public long scrollVelocity;
    public long scrollOffset;
    /**
     * Accumulates tick deltas. All timers compare against it rather than against wall time.
     */
    public long clock;
    private long nextTick;
    private long startTime;
    /**
     * Counts down a move's start delay, measured from startTime. It becomes -1 once the move has
     * actually begun.
     */
    private long delayEnd;
    private long transInDelay;
    private long transOutDelay;
    private long transInDuration;
    private long transOutDuration;
    private long moveDuration;
    public boolean moving;
    public boolean enabled, visible;
    private boolean visibleFlag;
    public boolean hiding,
            scrolling,
            allowFocus,
            focused,
            mask,
            drawTiled,
            looping;
    /**
     * Set while any descendant is active. It keeps hide from clearing visibility until the
     * children finish their own transitions.
     */
    private boolean pending, childMoving;
    // Sub-objects
    public Widget previousFocus;
    /**
     * Drives the separate linear motion path in tick. It holds x1/y1 in fixed point, advanced by
     * stepX/stepY for each clock unit until endTime.
     */
    public Motion motion;
    public ImageBuffer picture;
    public Frame sequence;
    public ObjectHolder font;
    // Graph
    public Widget parentWidget;
    /**
     * parent supplies the screen size and the base layout size that positions are scaled between.
     */
    public Panel parent;
    public Vector children;
    public Hashtable properties;

    /**
     * The defaults leave the widget idle and opaque, with one frame and a 40-unit loop period. No
     * transitions are set and type is -1, which matches no special case.
     */
    public Widget(String name) {
        this.name = name;
        children = new Vector();
        properties = new Hashtable(2);
        navSelect = "";
        enabled = true;
        visible = true;
        frame = 0;
        pressState = 0;
        frameCount = 1;
        loopMode = 0;
        looping = false;
        loopCount = 0;
        period = 40;
        offsetX = 0;
        offsetY = 0;
        alpha = 255;
        clock = 0L;
        state = 1;
        transIn = 0;
        transOut = 0;
        type = -1;
        moveSpeed = 20;
        transform = 0;
    }

    /**
     * Dispatches on the attribute label. String settings come from description, boolean settings
     * from enabled, and numeric settings from value cast to short. Labels that match no case are
     * ignored.
     */
    public final void applyAttribute(MenuItem attr) {
        String label = attr.label;
        if (label.compareTo("name") == 0) {
            name = attr.description;
        } else if (label.compareTo("visible") == 0) {
            visibleFlag = attr.enabled;
            visible = visibleFlag;
        } else if (label.compareTo("enabled") == 0) {
            enabled = attr.enabled;
        } else if (label.compareTo("allowFocus") == 0) {
            allowFocus = attr.enabled;
        } else if (label.compareTo("mask") == 0) {
            mask = attr.enabled;
        } else if (label.compareTo("type") == 0) {
            type = (short) attr.value;
        } else if (label.compareTo("text_id") == 0) {
            textId = (short) attr.value;
            // The string is resolved right away, so a later text_id attribute replaces it.
            text = Text.getString(textId, null);
        } else if (label.compareTo("x") == 0) {
            // Setting x or y resets the current position as well, discarding any earlier scaling.
            posX = (short) attr.value;
            curX = posX;
        } else if (label.compareTo("y") == 0) {
            posY = (short) attr.value;
            curY = posY;
        } else if (label.compareTo("width") == 0) {
            width = (short) attr.value;
        } else if (label.compareTo("height") == 0) {
            height = (short) attr.value;
        } else if (label.compareTo("nav_up") == 0) {
            navUp = attr.description;
        } else if (label.compareTo("nav_down") == 0) {
            navDown = attr.description;
        } else if (label.compareTo("nav_left") == 0) {
            navLeft = attr.description;
        } else if (label.compareTo("nav_right") == 0) {
            navRight = attr.description;
        } else if (label.compareTo("nav_select") == 0) {
            navSelect = attr.description;
        } else if (label.compareTo("nav_back") == 0) {
            // Accepted but not used
        } else if (label.compareTo("softkey1") == 0) {
            softkey1 = attr.description;
        } else if (label.compareTo("softkey2") == 0) {
            softkey2 = attr.description;
        } else if (label.compareTo("trans_in") == 0) {
            transIn = (short) attr.value;
        } else if (label.compareTo("trans_in_delay") == 0) {
            transInDelay = (short) attr.value;
        } else if (label.compareTo("trans_in_duration") == 0) {
            transInDuration = (short) attr.value;
        } else if (label.compareTo("trans_out") == 0) {
            transOut = (short) attr.value;
        } else if (label.compareTo("trans_out_delay") == 0) {
            transOutDelay = (short) attr.value;
        } else if (label.compareTo("trans_out_duration") == 0) {
            transOutDuration = (short) attr.value;
        } else if (label.compareTo("draw_tiled") == 0) {
            drawTiled = attr.enabled;
        } else if (label.compareTo("anchor") == 0) {
            anchor = (short) attr.value;
        } else if (label.compareTo("alignment") == 0) {
            alignment = (short) attr.value;
        } else if (label.compareTo("image") == 0) {
            image = attr.description;
        } else if (label.compareTo("color") == 0) {
            // Only the low 24 bits of the value are kept.
            color = attr.value & 0xffffff;
        } else if (label.compareTo("scrolling") == 0) {
            scrolling = attr.enabled;
        }
    }

    /**
     * Children are laid out first, so their sizes are known when this widget measures its bounds.
     * The content size comes from the image, then from the frame sequence, then from the font
     * text, and later sources overwrite earlier ones.
     */
    public final void layout() {
        int i;
        for (i = 0; i < children.size(); i++)
            ((Widget) children.elementAt(i)).layout();
        contentWidth = 0;
        contentHeight = 0;
        if (picture != null) {
            contentWidth = (short) picture.image.getWidth();
            contentHeight = (short) picture.image.getHeight();
        }
        if (sequence != null) {
            contentWidth = (short) sequence.frameIds2[0];
            contentHeight = (short) sequence.frameSets[0];
        }
        if (font != null) {
            // Sets shared font state in Text before measuring. This means every Text call below
            // depends on this line running first.
            Text.setFontObject(font.value);
            contentHeight = (short) Text.getLineHeight();
            // Type 4 wraps text to the parent's width, or to its own width if there is no parent.
            // The widest wrapped line becomes the content width, and the line height times the
            // line count becomes the content height.
            if (type == 4) {
                short wrapWidth = (parentWidget != null) ? parentWidget.getWidth() : getWidth();
                lineWidths = null;
                lineWidths = Text.wrapLines(text, null, wrapWidth, (short) 124);
                short lineCount = lineWidths[0];
                contentWidth = 0;
                // For example, lineWidths {2, 0, 10, 18} measures 10 characters from 0 and then 8
                // from 10, and the height becomes two line heights.
                for (int l = 1; l <= lineCount; l++)
                    contentWidth =
                            (short)
                                    Math.max(
                                            contentWidth,
                                            Text.getSubstringWidth(text, lineWidths[l], lineWidths[l + 1] - lineWidths[l]));
                contentHeight *= lineCount;
            } else {
                contentWidth = (short) Text.getTextWidth(text);
            }
        }
        // An explicit size acts as a lower bound here, and content can make the widget larger.
        autoWidth = (short) Math.max(contentWidth, width);
        autoHeight = (short) Math.max(contentHeight, height);
        // The first pass bounds the visible children that are not edge-anchored, after applying
        // each child's alignment. The box starts at 0,0, so it always includes the origin. A
        // centred child at curX 10 that is 30 wide spans -5 to 25.
        if (children.size() > 0) {
            Widget self = this;
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;
            for (int l = 0; l < self.children.size(); l++) {
                Widget child = (Widget) self.children.elementAt(l);
                if (!child.visible) continue;
                int cx = child.curX;
                int cy = child.curY;
                if ((child.alignment & 1) != 0) {
                    cx -= child.getWidth() / 2;
                } else if ((child.alignment & 8) != 0) {
                    cx -= child.getWidth();
                }
                if ((child.alignment & 2) != 0) {
                    cy -= child.getHeight() / 2;
                } else if ((child.alignment & 32) != 0) {
                    cy -= child.getHeight();
                }
                // Edge-anchored children are skipped here because their position depends on
                // contentWidth/contentHeight, which this pass is still computing.
                if ((child.anchor & 8) != 0 || (child.anchor & 32) != 0) continue;
                minX = Math.min(cx, minX);
                minY = Math.min(cy, minY);
                maxX = Math.max(cx + child.getWidth(), maxX);
                maxY = Math.max(cy + child.getHeight(), maxY);
            }

            // The box extent is stored in a Motion and read back through x1/y1.
            Motion motion = new Motion(maxX - minX, maxY - minY);
            // contentWidth/contentHeight must include the children before the second pass, which
            // places edge-anchored children against them.
            contentWidth = (short) Math.max(contentWidth, motion.x1);
            contentHeight = (short) Math.max(contentHeight, motion.y1);

            // Bounds including offsets and edge-anchored children
            Widget container = this;
            int boundLeft = 0;
            int boundTop = 0;
            int boundRight = 0;
            int boundBottom = 0;
            // The second pass adds animation offsets and includes edge-anchored children. A
            // bottom-anchored child sits at contentHeight - posY, so with contentHeight 200 and
            // posY 30 its y is 170 before alignment.
            for (int l = 0; l < container.children.size(); l++) {
                Widget child = (Widget) container.children.elementAt(l);
                if (!child.visible) continue;
                int cx = child.curX + child.offsetX;
                int cy = child.curY + child.offsetY;
                if ((child.anchor & 32) != 0) {
                    cy = container.contentHeight - child.posY;
                }
                if ((child.anchor & 8) != 0) {
                    cx = container.contentWidth - child.posX;
                }
                if ((child.alignment & 1) != 0) {
                    cx -= child.getWidth() / 2;
                } else if ((child.alignment & 8) != 0) {
                    cx -= child.getWidth();
                }
                if ((child.alignment & 2) != 0) {
                    cy -= child.getHeight() / 2;
                } else if ((child.alignment & 32) != 0) {
                    cy -= child.getHeight();
                }
                boundLeft = Math.min(cx, boundLeft);
                boundTop = Math.min(cy, boundTop);
                boundRight = Math.max(cx + child.getWidth(), boundRight);
                boundBottom = Math.max(cy + child.getHeight(), boundBottom);
            }

            Motion motion2 = new Motion(boundRight - boundLeft, boundBottom - boundTop);
            // The autosize can only grow here. It never shrinks below the content size or the
            // explicit size.
            autoWidth = (short) Math.max(motion2.x1, autoWidth);
            autoHeight = (short) Math.max(motion2.y1, autoHeight);
        }
    }

    /**
     * Only valid after layout has run, because autoWidth is computed there.
     */
    public final short getWidth() {
        if (width == 0) return autoWidth;
        return width;
    }

    public final short getHeight() {
        if (height == 0) return autoHeight;
        return height;
    }

    /**
     * Uses contentHeight instead of autoHeight. arrange uses this to measure a parent's height
     * when it anchors a child to the bottom.
     */
    public final short getDisplayHeight() {
        if (height == 0) return contentHeight;
        return height;
    }

    /**
     * Resets scrolling and re-measures, using the parent when there is one so the parent's bounds
     * reflect this widget. It then refreshes the frame count and restarts any loop. Next it
     * positions the widget by edge anchoring, by scaling from base to screen size, or by
     * stretching. Children are arranged last, after this widget's position is settled.
     */
    public final void arrange() {
        scrollOffset = 0L;
        scrollVelocity = 0L;
        if (parentWidget != null) parentWidget.layout();
        else layout();
        if (sequence != null) {
            frameCount = (short) sequence.columns[0];
        }
        if (looping) {
            // A finite loop that has finished has loopCount 0, so it is not restarted here.
            if (loopCount != 0) startLoop(loopMode, loopCount);
        }
        // Bottom-anchored and not stretched: posY measures from the bottom. With a screen height
        // of 320 and posY 40, curY becomes 280.
        if ((anchor & 32) != 0 && (anchor & 16) == 0) {
            curY = (short) (
                    ((parentWidget != null) ? (int) parentWidget.getDisplayHeight() : parent.screenHeight) - posY);
        }
        if ((anchor & 8) != 0 && (anchor & 4) == 0) {
            curX = (short)
                    (((parentWidget != null)
                            ? ((parentWidget.width == 0) ? parentWidget.contentWidth : parentWidget.width)
                            : (short) parent.screenWidth) - posX);
        }
        // Scale from the base layout size to the actual screen size
        if ((anchor & 32) == 0 && (anchor & 16) == 0) {
            curY = (short)
                    MathUtil.fromFixed(
                            MathUtil.mul(
                                    MathUtil.toFixed(curY),
                                    MathUtil.ratio(MathUtil.toFixed(parent.screenHeight), MathUtil.toFixed(parent.baseHeight))));
        }
        if ((anchor & 8) == 0 && (anchor & 4) == 0) {
            curX = (short)
                    MathUtil.fromFixed(
                            MathUtil.mul(
                                    MathUtil.toFixed(curX),
                                    MathUtil.ratio(MathUtil.toFixed(parent.screenWidth), MathUtil.toFixed(parent.baseWidth))));
        }
        // Stretching keeps the top and bottom margins from the base layout. With base height 240,
        // curY 20 and height 200, the bottom margin is 20. On a 320 screen the height becomes 280.
        if ((anchor & 32) != 0 && (anchor & 16) != 0 && height != 0) {
            int top = curY;
            int bottomMargin = parent.baseHeight - (curY + height);
            height = (short) (parent.screenHeight - bottomMargin - top);
        }
        if ((anchor & 8) != 0 && (anchor & 4) != 0 && width != 0) {
            int left = curX;
            int rightMargin = parent.baseWidth - (curX + width);
            width = (short) (parent.screenWidth - rightMargin - left);
        }
        // Each child's arrange calls layout on this widget again, so the parent's bounds stay
        // current as the children are placed.
        for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).arrange();
    }

    /**
     * Reports whether anything is still animating in this subtree. tick uses it to set childMoving
     * on the parent.
     */
    public final boolean isActive() {
        if (state != 1 || moving || childMoving) return true;
        return false;
    }

    /**
     * Converts the anchor point to a left edge. Bit 1 centres and bit 8 treats curX as the right
     * edge. For example, curX 100 with width 40 gives 80 when centred and 60 when right-aligned.
     */
    private short alignedX() {
        int x = curX;
        if ((alignment & 1) != 0) {
            x -= getWidth() / 2;
        } else if ((alignment & 8) != 0) {
            x -= getWidth();
        }
        return (short) x;
    }

    private short alignedY() {
        int y = curY;
        if ((alignment & 2) != 0) {
            y -= getHeight() / 2;
        } else if ((alignment & 32) != 0) {
            y -= getHeight();
        }
        return (short) y;
    }

    /**
     * Sums the aligned position and offset of this widget and of each ancestor to give a screen
     * coordinate. startMove and tick subtract this value from absolute targets to get offsets,
     * which is why they zero the offset first.
     */
    private short getAbsoluteX() {
        int result = alignedX() + offsetX;
        Widget parent = parentWidget;
        while (parent != null) {
            result += parent.alignedX() + parent.offsetX + MathUtil.toPixels(0L);
            parent = parent.parentWidget;
        }
        return (short) result;
    }

    /**
     * Also adds each ancestor's scroll offset, converted from fixed point, so scrolling a
     * container moves its children.
     */
    private short getAbsoluteY() {
        int result = alignedY() + offsetY;
        Widget parent = parentWidget;
        while (parent != null) {
            result += parent.alignedY() + parent.offsetY + MathUtil.toPixels(parent.scrollOffset);
            parent = parent.parentWidget;
        }
        return (short) result;
    }

    /**
     * Visibility turns on at once, so a transition in begins from a visible state.
     */
    public final void show() {
        hiding = false;
        visible = true;
        startTransIn(0L);
    }

    /**
     * When a transition out or a child animation is running, visibility is cleared later in tick,
     * once the state is back to 1 and no child is active.
     */
    public final void hide() {
        hiding = true;
        startTransOut(0L);
        if (transOut != 0 || childMoving) return;
        visible = false;
    }

    /**
     * Each call runs the work in a fixed order: scroll physics, linear motion, frame looping, the
     * transition or move state machine, children, and finally completion of a deferred hide.
     */
    public final void tick(int delta) {
        clock += delta;
        // Scrolling runs only when the content is taller than the explicit height. Friction is
        // applied per call, so the decay does not depend on delta.
        if (enabled && scrolling && contentHeight > height) {
            scrollOffset -= scrollVelocity;
            // Simulate deceleration at a decay rate
            scrollVelocity = scrollVelocity * 82L / 100L;
            Math.abs(scrollVelocity);
            // A positive offset means the content was pulled past the top. It springs back by 82%
            // each call and snaps to 0 once under one pixel (256).
            if (scrollOffset > 0L) {
                // Ease back to the top, snapping once close enough
                scrollOffset = scrollOffset * 82L / 100L;
                if (scrollOffset < 256L) {
                    scrollOffset = 0L;
                }
            }
            // Lowest allowed offset (8-bit fixed point)
            long bottomBound = height - contentHeight << 8;
            if (scrollOffset < bottomBound) {
                // Ease back from past the bottom
                scrollOffset = bottomBound - (bottomBound - scrollOffset) * 82L / 100L;
            }
        }

        // Moves at a constant step for each clock unit until endTime, then snaps to the target.
        // The result is turned back into offsets relative to curX/curY, and moving stays true
        // while motion.dirty is set.
        if (moving) {
            Motion motion = this.motion;
            long now = clock;
            int elapsed = (int) (now - motion.lastTime);
            if (now < motion.endTime) {
                motion.x1 += motion.stepX * elapsed;
                motion.y1 += motion.stepY * elapsed;
            } else {
                motion.x1 = motion.targetX;
                motion.y1 = motion.targetY;
                motion.dirty = false;
            }
            motion.lastTime = now;

            offsetX = (short) (MathUtil.fromFixed(this.motion.x1) - curX);
            offsetY = (short) (MathUtil.fromFixed(this.motion.y1) - curY);
            moving = this.motion.dirty;
        }
        // Runs at most one step per call. The next step is scheduled a full period from now, so
        // missed periods are not caught up.
        if (looping && clock > nextTick) {
            nextTick = clock + period;
            // Type 3 inside a parent scrolls left one pixel per step, like a marquee. Once it is
            // fully past the left edge, it jumps back to the parent's right edge.
            if (type == 3 && parentWidget != null) {
                offsetX--;
                if (offsetX < -curX - getWidth()) offsetX = (short) (parentWidget.curX + parentWidget.getWidth());
            } else
                switch (loopMode) {
                    // Going forward with frameCount 3 and loopCount 2 plays 0,1,2,0,1,2 and then
                    // stays on 2 with looping off. A count of 1 plays once.
                    case 0:
                        if (++frame >= frameCount) {
                            if (loopCount == -1 || --loopCount > 0) {
                                frame = 0;
                            } else {
                                frame = (short) (frameCount - 1);
                                looping = false;
                            }
                        }
                        break;
                    case 1:
                        if (--frame < 0) {
                            if (loopCount == -1 || --loopCount > 0) {
                                frame = (short) (frameCount - 1);
                            } else {
                                frame = 0;
                                looping = false;
                            }
                        }
                        break;
                }
        }
        // States 0, 2 and 3 share one path. Only the end-of-move handling treats state 2
        // differently.
        switch (state) {
            case 0:
            case 2:
            case 3: {
                int elapsed = (int) (clock - startTime); // Elapsed time since move was started
                int timeLeft = (int) (moveDuration - elapsed);
                int safeDuration = (int) Math.max(moveDuration, 1L);
                // A delay greater than 0 waits until elapsed reaches it. Then startTime is reset
                // so progress counts from zero, and delayEnd becomes -1.
                if (delayEnd <= 0L) {
                    // The direction from the start point to the end point is measured in 256ths of
                    // a turn. y grows downward, so 64 means down and 192 means up.
                    Motion from = new Motion(targetX, targetY);
                    Motion to = new Motion(moveEndX, moveEndY);
                    int dx = from.x1 - to.x1;
                    int dy = from.y1 - to.y1;
                    int angle = 0;
                    long totalDistance = MathUtil.toFixed(MathUtil.sqrt(dx * dx + dy * dy));
                    int fromX = from.x1;
                    int fromY = from.y1;
                    int toX = to.x1;
                    int toY = to.y1;
                    int absDx = Math.abs(fromX - toX);
                    int absDy = Math.abs(fromY - toY);
                    // Direction in 256ths of a full turn
                    if (absDx == 0) {
                        if (toY > fromY) angle = 64;
                        else if (toY < fromY) angle = 192;
                    } else {
                        // The arctangent gives an angle in the first quadrant, which is then
                        // mirrored by quadrant. If the end is to the right and above the start, a
                        // theta of 32 becomes 224.
                        int theta = MathUtil.arcTangent(MathUtil.ratio(absDy, absDx));
                        if (toX >= fromX && toY <= fromY)
                            theta = 256 - theta;
                        else if (toX < fromX && toY <= fromY) theta += 128;
                        else if (toX < fromX
                                && toY > fromY)
                            theta = 128 - theta;
                        angle = theta & 0xFF;
                    }
                    long direction = angle;
                    int minElapsed = Math.min(elapsed, safeDuration);
                    // progress is the fixed-point fraction of the duration that has elapsed,
                    // capped at 1. The duration is clamped to at least 1 so the division is always
                    // defined.
                    int progress = (int) MathUtil.divLong(MathUtil.toFixed(minElapsed), MathUtil.toFixedLong(safeDuration));
                    int half = MathUtil.toFixed(1) / 2;
                    // For example, a moveSpeed of 20 makes the overshoot 0.2.
                    int overshoot = MathUtil.ratio(MathUtil.toFixed(moveSpeed), MathUtil.toFixed(100));
                    if (timeLeft > 0) {
                        int travelled = 0;
                        // 0 is linear. 1 eases in and out along a sine from -1 to 1, shifted to
                        // run from 0 to 1. 2 eases in and 3 eases out. 4 pulls back by up to the
                        // overshoot share during the first 70%, then moves linearly. 5 reaches the
                        // end at 30%, then swings past by up to the overshoot and returns.
                        switch (moveType) {
                            case 0:
                                travelled = MathUtil.lerp(0, (int) totalDistance, progress);
                                break;
                            case 1:
                                travelled = MathUtil.mul(
                                        (int) totalDistance,
                                        MathUtil.mul(half, MathUtil.sin(MathUtil.lerp(192, 64, progress))) + half);
                                break;
                            case 2:
                                travelled = MathUtil.mul(
                                        (int) totalDistance,
                                        MathUtil.sin(MathUtil.lerp(192, 0, progress)) + MathUtil.toFixed(1));
                                break;
                            case 3:
                                travelled = MathUtil.mul((int) totalDistance, MathUtil.sin(MathUtil.lerp(0, 64, progress)));
                                break;
                            case 4: {
                                int breakPoint = MathUtil.ratio(MathUtil.toFixed(70), MathUtil.toFixed(100));
                                if (progress < breakPoint) {
                                    travelled = (int) MathUtil.mulLong(
                                            totalDistance,
                                            -MathUtil.mul(
                                                    MathUtil.sin(MathUtil.lerp(0, 128, MathUtil.ratio(progress, breakPoint))),
                                                    overshoot));
                                } else {
                                    travelled = MathUtil.lerp(0, (int) totalDistance, MathUtil.ratio(progress - breakPoint, MathUtil.toFixed(1) - breakPoint));
                                }
                                break;
                            }
                            case 5: {
                                int breakPoint = MathUtil.ratio(MathUtil.toFixed(30), MathUtil.toFixed(100));
                                if (progress < breakPoint) {
                                    travelled = MathUtil.lerp(0, (int) totalDistance, MathUtil.ratio(progress, breakPoint));
                                } else {
                                    travelled = (int) (totalDistance
                                            + MathUtil.mul(
                                                    (int) totalDistance,
                                                    MathUtil.mul(
                                                            MathUtil.sin(MathUtil.lerp(0, 128, MathUtil.ratio(progress - breakPoint, MathUtil.toFixed(1) - breakPoint))),
                                                            overshoot)));
                                }
                                break;
                            }
                        }
                        // The offset is cleared first because getAbsoluteX includes it. The result
                        // places the widget at the start point plus travelled along the direction.
                        // An axis whose start and end match is left unchanged.
                        if (moveEndX != targetX) {
                            offsetX = 0;
                            offsetX = (short) (targetX - getAbsoluteX() + MathUtil.fromFixed(MathUtil.mul(travelled, MathUtil.cos((int) direction))));
                        }
                        if (moveEndY != targetY) {
                            offsetY = 0;
                            offsetY = (short) (targetY - getAbsoluteY() + MathUtil.fromFixed(MathUtil.mul(travelled, MathUtil.sin((int) direction))));
                        }
                    } else {
                        // When time runs out, the widget snaps exactly to the end point, the
                        // target alpha is applied, a finished transition out hides it, and the
                        // state returns to idle.
                        alpha = targetAlpha;
                        if (moveEndX != targetX) {
                            offsetX = 0;
                            offsetX = (short) (moveEndX - getAbsoluteX());
                        }
                        if (moveEndY != targetY) {
                            offsetY = 0;
                            offsetY = (short) (moveEndY - getAbsoluteY());
                        }
                        if (hiding & state == 2) visible = false;

                        state = 1;
                    }
                } else if (elapsed >= delayEnd) {
                    startTime = clock;
                    delayEnd = -1L;
                }
                break;
            }
        }
        // Recomputed after every child has ticked, so it reflects the current frame.
        childMoving = false;
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Widget child;
                (child = (Widget) children.elementAt(i)).tick(delta);
                childMoving |= child.isActive();
            }
        }
        // Completes a hide that was deferred because this widget or its children were still
        // animating.
        if (hiding && state == 1 && !childMoving) visible = false;
    }

    /**
     * The first step happens one period after this call, not immediately.
     */
    public final void startLoop(int loopType, int repeats) {
        looping = true;
        loopMode = (short) loopType;
        loopCount = (short) repeats;
        nextTick = clock + period;
    }

    /**
     * Finds the resting absolute position with offsets cleared and makes it the end point. It then
     * moves the start point off-screen by code: 1-3 below, 4-6 above, 7-9 right and 10-12 left.
     * Code 13 fades in from alpha 0. Within each group, the position selects the easing.
     */
    public final void startTransIn(long extraDelay) {
        scrollVelocity = 0;
        hiding = false;
        // A widget with no transition in does not move, but its children still receive the
        // cascaded delay below.
        if (transIn != 0) {
            offsetX = 0;
            offsetY = 0;
            targetX = getAbsoluteX();
            targetY = getAbsoluteY();

            moveEndX = getAbsoluteX();
            moveEndY = getAbsoluteY();

            switch (transIn) {
                case 1:
                case 2:
                case 3:
                    targetAlpha = 255;
                    alpha = 255;
                    targetY = (short) parent.screenHeight;
                    break;
                case 4:
                case 5:
                case 6:
                    targetAlpha = 255;
                    alpha = 255;
                    targetY = (short) -getHeight();
                    break;
                case 7:
                case 8:
                case 9:
                    targetAlpha = 255;
                    alpha = 255;
                    targetX = (short) parent.screenWidth;
                    break;
                case 10:
                case 11:
                case 12:
                    targetAlpha = 255;
                    alpha = 255;
                    targetX = (short) (-getWidth());
                    break;
                case 13:
                    alpha = 0;
                    targetAlpha = 255;
                    break;
            }
            int easing = 6;
            switch (transIn) {
                case 1:
                case 4:
                case 7:
                case 10:
                    easing = 0;
                    break;
                case 2:
                case 5:
                case 8:
                case 11:
                    easing = 3;
                    break;
                case 3:
                case 6:
                case 9:
                case 12:
                    easing = 5;
                    break;
            }
            startMove(easing, targetX, targetY, moveEndX, moveEndY, targetAlpha, transInDelay + extraDelay, transInDuration);
            // Overrides the state 3 that startMove sets, marking this as a transition in.
            state = 0;
        }
        // Each child waits for its own delay plus the accumulated delay of its ancestors. A parent
        // delay of 100 and a child delay of 50 make the child start after 150.
        for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).startTransIn(transInDelay + extraDelay);
    }

    /**
     * Marks every ancestor as busy so their hide does not finish before this widget leaves. It
     * re-measures so the off-screen distances use the current autosize. The exit is by code: 1-3
     * off the top, 4-6 off the bottom, 7-9 to the left and 10-12 to the right. Code 13 fades to
     * alpha 0.
     */
    public final void startTransOut(long extraDelay) {
        if (transOut != 0) {
            for (Widget parent = parentWidget; parent != null; parent = parent.parentWidget) parent.childMoving = true;

            layout();
            targetX = getAbsoluteX();
            targetY = getAbsoluteY();

            moveEndX = targetX;
            moveEndY = targetY;

            offsetX = 0;
            offsetY = 0;
            // The current alpha is kept as the target, so transitions that only move do not change
            // opacity.
            targetAlpha = alpha;

            switch (transOut) {
                case 1:
                case 2:
                case 3:
                    moveEndY = (short) (-autoHeight - 1);
                    break;
                case 4:
                case 5:
                case 6:
                    moveEndY = (short) (parent.screenHeight + 1);
                    break;
                case 7:
                case 8:
                case 9:
                    moveEndX = (short) (-autoWidth - 1);
                    break;
                case 10:
                case 11:
                case 12:
                    moveEndX = (short) (parent.screenWidth + 1);
                    break;
                case 13:
                    targetAlpha = 0;
                    break;
            }
            int easing = 6;
            switch (transOut) {
                case 1:
                case 4:
                case 7:
                case 10:
                    easing = 0;
                    break;
                case 2:
                case 5:
                case 8:
                case 11:
                    easing = 2;
                    break;
                case 3:
                case 6:
                case 9:
                case 12:
                    easing = 4;
                    break;
            }
            startMove(easing, targetX, targetY, moveEndX, moveEndY, targetAlpha, transOutDelay + extraDelay, transOutDuration);
            // State 2 lets tick clear visibility when the move finishes while hiding.
            state = 2;
            scrollVelocity = 0L;
        }
        for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).startTransOut(transOutDelay + extraDelay);
    }

    /**
     * If a move is already running, its current offset is folded into curX/curY so the new move
     * starts where the widget is now drawn. The move parameters are then stored, and the offset is
     * set so the widget appears at the start point at once. Callers may replace the state 3 set
     * here.
     */
    private void startMove(int moveType, int targetX, int targetY, int endX, int endY, int targetAlpha, long delay, long duration) {
        if (state != 1) {
            curX += offsetX;
            curY += offsetY;
            offsetX = 0;
            offsetY = 0;
        }
        state = 3;
        startTime = clock;
        delayEnd = delay;
        this.targetAlpha = (short) targetAlpha;
        pending = false;
        this.moveType = (short) moveType;
        moveDuration = duration;
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
        moveEndX = (short) endX;
        moveEndY = (short) endY;

        offsetX = 0;
        offsetY = 0;

        offsetX = (short) (this.targetX - getAbsoluteX());
        offsetY = (short) (this.targetY - getAbsoluteY());
    }

    /**
     * Focus spreads only through widgets that allow it, so a child under a parent that refuses
     * focus is not reached. Type 5 is marked as pressed.
     */
    public final void focus() {
        if (allowFocus) {
            focused = true;
            switch (type) {
                case 5:
                    pressState = 1;
                    break;
            }
            int size = children.size();
            for (int i = 0; i < size; i++) ((Widget) children.elementAt(i)).focus();
        }
    }

    /**
     * Runs unconditionally through the whole subtree. Type 5 resets pressState only when it is 1,
     * so any other press state is kept.
     */
    public final void unfocus() {
        focused = false;
        switch (type) {
            case 5:
                if (pressState == 1) {
                    pressState = 0;
                }
                break;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) ((Widget) children.elementAt(i)).unfocus();
    }
}
