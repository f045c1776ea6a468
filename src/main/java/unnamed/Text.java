/*
 * Renders text and keeps small saved values for a MIDP application. One active font is held at a
 * time: either a platform Font, or a bitmap font built by decodeFontData. All measuring and
 * wrapping of PackedString text goes through that font, and bitmap text is drawn part by part from
 * a glyph image, with extra placement rules for certain code sequences. Localized strings are
 * described by parseHeader, loaded one group per page by loadGroup, and read back with getString.
 * setMidlet must come first, because resources are opened through the midlet and parseHeader
 * returns 0 without it. setGraphics must come before drawing, and a separate record store holds
 * tagged byte blobs.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All members are static, and the private constructor keeps the class from being instantiated, so
 * font, locale and record state are shared by every caller.
 */
public final class Text {
  /**
   * The anchor bit values equal the javax.microedition.lcdui.Graphics anchor constants, which
   * matters because the native-font path passes the anchor straight to drawString.
   */
  static int ANCHOR_TOP = 0x10;

  static int ANCHOR_BOTTOM = 32;

  private static int ANCHOR_BASELINE = 64;

  static int ANCHOR_HCENTER = 1;

  static int ANCHOR_VCENTER = 2;

  static int ANCHOR_LEFT = 4;

  static int ANCHOR_RIGHT = 8;

  private static String cachedString = null;

  /**
   * Holds either a Font or the eight-element Object[] returned by decodeFontData; it is replaced
   * only through setFontObject.
   */
  private static Object fontObject;

  private static Object glyphImage;

  /**
   * A twelve-byte header read as follows: [2] ascent term, [3] descent, [4] extra line gap, [5]
   * advance for missing glyphs, [6] spacing added to every advance, [7] transform for drawRegion,
   * [8] pen direction, [9] line direction, [10] flag bits (0x4 native font, 0x2 no part drawing),
   * [11] the style size the high map was built for.
   */
  private static byte[] fontMetrics;

  /**
   * Has 256 entries mapping a byte code to a position in charCodes. Entries 128 to 255 are filled
   * by refreshCharMap.
   */
  private static short[] upperCharMap;

  /**
   * Must be sorted ascending by unsigned value, because binarySearchChar searches it.
   */
  private static short[] charCodes;

  /**
   * Indexed by position in charCodes, it holds the start of each glyph's entry in glyphData. The
   * extra last entry is -1, so a failed search (which returns the list length) yields -1.
   */
  private static short[] glyphIndices;

  private static byte[] glyphData;

  /**
   * Maps byte codes 128 to 255 to character codes for the current style size, loaded from the
   * charmap resource.
   */
  private static short[] highCharMap;

  /**
   * Scratch array reused and grown by wrapLines; callers always receive a copy.
   */
  private static short[] lineBreaks;

  /**
   * One data buffer per page. Page 0 holds the replacement strings copied from the header.
   */
  private static byte[][] glyphBitmaps;

  /**
   * Per page, the start offsets of each string in that page's buffer, with one extra entry marking
   * the end of the last string.
   */
  private static short[][] glyphOffsets;

  private static byte[] glyphPageIndex;

  /**
   * Keeps the top two bits of each group's header byte. Bit 64 marks a group that is always read
   * from locale 0's resource.
   */
  private static byte[] glyphFlags;

  /**
   * Mode 0 reads every group from one resource per locale. Mode 1 opens a separate resource per
   * group.
   */
  private static byte loadMode;

  /**
   * Indexed as [locale][group], this is the byte size of that group's string data.
   */
  private static short[][] styleOffsets;

  /**
   * Number of strings in each group. Index 0 counts the replacement strings.
   */
  private static short[] glyphWidths;

  private static short[] glyphSizes;

  private static short[] pageHeights;

  /**
   * Records which group currently occupies each page, so a page holds only one group at a time.
   */
  private static byte[] loadedGlyph;

  /**
   * Per-locale value that becomes each loaded string's flags. A value of 0 means two bytes per
   * character, and a value above 1 selects a charmap table.
   */
  private static byte[] styleSizes;

  /**
   * A 24-bit mask from the header. loadCharmap counts its set bits to find a table's position.
   */
  private static int flagBits;

  static String[] localeCodes;

  private static byte[] styleFlags;

  private static byte localeIndex; // Current locale index.

  private static int[] penXY; // (x,y)

  /**
   * The four candidate offsets of a glyph part from the pen; mrkX and mrkY choose one per axis to
   * handle mirrored directions.
   */
  private static int[] markOffsets;

  private static byte[] readBuffer;

  private static GraphicsContext graphics; // Current graphics context.

  private static StringBuffer lineBuffer; // Buffer for font line drawing.

  /**
   * While true, loadGroup reloads a group even if it is already resident.
   */
  private static boolean reloadingGlyphs;

  static MIDlet midlet; // Current midlet instance.

  /**
   * These flags carry decisions from one character to later ones within a single drawTextInternal
   * call.
   */
  private static boolean ligaturePending;

  private static boolean leftMarkPending;

  private static boolean rightMarkPending;

  private static boolean prevMarkPending;

  private static boolean halantPending;

  private static boolean reorderActive;

  private static int splitIndex;

  private static short glyphCounter;

  private static int baseGlyphWidth;

  /**
   * openRecord sets these fields, and saveRecord and loadRecord read them right afterwards.
   */
  private static RecordStore recordStore;

  private static byte[] recordBuffer;

  private static int recordOffset;

  private static int recordId;

  private static int recordTag;

  private static boolean recordFound;

  private static final byte[] EMPTY_BYTES;

  static String resourcePrefix;

  static {
    penXY = new int[2];
    markOffsets = new int[4];
    readBuffer = new byte[2];
    localeIndex = 0;
    reloadingGlyphs = false;
    ligaturePending = false;
    leftMarkPending = false;
    rightMarkPending = false;
    prevMarkPending = false;
    halantPending = false;
    reorderActive = false;
    splitIndex = 0;
    glyphCounter = 0;
    baseGlyphWidth = 0;
    recordStore = null;
    recordBuffer = null;
    recordOffset = -1;
    recordId = -1;
    recordTag = -1;
    recordFound = false;
    EMPTY_BYTES = new byte[0];
    resourcePrefix = "";
  }

  /**
   * Parses a font chunk into the Object[] layout setFontObject reads: picture, header, sorted
   * codes, 256-entry lookup, glyph start table, glyph data, an unused slot and an Integer. Bit
   * 0x80 of the first byte selects header flag 2 instead of 1, and bit 0x40 sets the header's top
   * flag bit.
   */
  public static Object decodeFontData(ImageBuffer picture, byte[] data) {
    byte flagsByte;
    boolean hasPalette = ((flagsByte = data[0]) & 0x80) != 0;
    boolean compressed = (flagsByte & 0x40) != 0;

    if (hasPalette) {
      new StringBuffer().append((String) null).append("loadFontChunk::detected rectangle font but support disabled, use SDKConfig to enable").toString();
    }

    byte[] header = new byte[12];
    // Header bytes 0 to 6 come from data bytes 1 to 7. Bytes 8 and 9 (the pen and line directions)
    // repeat the first two, and byte 7 sets no transform.
    System.arraycopy(data, 1, header, 0, 7);
    int offset = 8;

    header[7] = 0;
    header[8] = header[0];
    header[9] = header[1];

    if (hasPalette) {
      header[10] = 2;
    } else {
      header[10] = 1;
    }

    if (compressed) {
      header[10] |= 0xFFFFFF80;
    }

    short charCount = readShort(data, offset);
    offset += 2;
    short lineCount = readShort(data, offset);
    offset += 2;

    // Codes must arrive sorted, because lookups rely on binary search.
    short[] chars4 = new short[charCount];
    for (int i = 0; i < charCount; i++) {
      chars4[i] = readShort(data, offset);
      offset += 2;
    }

    short[] offsets6 = new short[charCount + 1];
    for (int i = 0; i < charCount; i++) {
      offsets6[i] = readShort(data, offset);
      offset += 2;
    }
    // Sentinel for failed searches. For example, with charCount 3 and code 65 absent, the search
    // returns 3, and offsets6[3] gives -1.
    offsets6[charCount] = -1;

    // The data block is two bytes per glyph (advance and part count) plus six bytes per part;
    // lineCount is taken as the total number of parts.
    byte[] lines6 = new byte[charCount * 2 + lineCount * 6];
    System.arraycopy(data, offset, lines6, 0, lines6.length);

    short[] lookups8 = new short[256];
    // Only codes 0 to 127 are resolved here. Codes 128 to 255 stay 0 until refreshCharMap maps
    // them.
    for (int ci = 0; ci < 128; ci++) {
      lookups8[ci] = (short) binarySearchChar(chars4, ci, 0, charCount - 1);
    }

    // Marks the high half as built for style size 1, so setFontObject rebuilds it when the locale
    // needs a larger style.
    header[11] = 1;

    Object[] parts = { header, chars4, lookups8, offsets6, lines6, null };

    return new Object[] { picture, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], new Integer(-1) };
  }

  /**
   * Skips by reading single bytes and returns how many were actually skipped, which is less than n
   * when the stream ends early.
   */
  public static long skipStream(InputStream stream, long n) throws IOException {
    long i = 0L;
    while (i < n) {
      if (stream.read() == -1) {
        return i;
      }
      i++;
    }
    return n;
  }

  /**
   * Clears all font state first so nothing from the previous font survives. A Font gets a
   * synthetic header whose flag 0x4 sends every measuring and drawing call to the native Font,
   * with pen direction 1 and line direction 2.
   */
  public static void setFontObject(Object obj) {
    fontObject = null;
    fontMetrics = null;
    glyphImage = null;
    charCodes = null;
    upperCharMap = null;
    glyphIndices = null;
    glyphData = null;

    if (obj != null) {
      if (obj instanceof Font) {
        fontMetrics = new byte[12];
        fontMetrics[0] = 1;
        fontMetrics[1] = 2;
        fontMetrics[7] = 0;
        fontMetrics[8] = 1;
        fontMetrics[9] = 2;
        fontMetrics[10] = 4;
        if (graphics != null) applyFont(graphics, obj);
      } else {
        Object[] parts = (Object[]) obj;
        fontMetrics = (byte[]) parts[1];
        glyphImage = parts[0];
        ((Integer) parts[7]).intValue();
        charCodes = (short[]) parts[2];
        upperCharMap = (short[]) parts[3];
        glyphIndices = (short[]) parts[4];
        glyphData = (byte[]) parts[5];

        // Rebuilds the 128 to 255 mapping only when the current locale's style size differs from
        // what the font was last built for and is above 1.
        if (styleSizes != null && fontMetrics[11] != styleSizes[localeIndex] && styleSizes[localeIndex] > 1) {
          refreshCharMap();
        }
      }
    }

    fontObject = obj;
  }

  public static Object getFontObject() {
    return fontObject;
  }

  public static int getAscent() {
    return fontMetrics[2];
  }

  /**
   * For a bitmap font, height is descent plus line gap plus the signed ascent byte; for example 3
   * + 1 + 10 = 14.
   */
  public static int getLineHeight() {
    if ((fontMetrics[10] & 0x4) != 0) return ((Font) fontObject).getHeight();
    else return (fontMetrics[3] & 255) + (fontMetrics[4] & 255) + fontMetrics[2];
  }

  public static void drawText(PackedString str, int x, int y, int anchor) {
    drawTextInternal(str, 0, str.length(), x, y, anchor);
    return;
  }

  /**
   * Moves the pen along the text direction: 1 to the right, 4 to the left, 2 down and 8 up. Any
   * other value leaves the pen where it is.
   */
  private static void shiftPen(int[] pen, int advance) {
    if (fontMetrics[8] == 1) pen[0] += advance;
    else if (fontMetrics[8] == 4) pen[0] -= advance;
    else if (fontMetrics[8] == 2) pen[1] += advance;
    else if (fontMetrics[8] == 8) pen[1] -= advance;
  }

  /**
   * Draws len characters starting at offset. The pen is first moved by the anchor, then each code
   * is looked up, possibly replaced by a combined or reordered code, and its parts are drawn with
   * offsets from the lookahead state fields.
   */
  private static void drawTextInternal(PackedString str, int offset, int len, int x, int y, int anchor) {
    int ci;

    boolean hasVirama = false;
    int anchorAdjust = 0;
    // When any character is 2381 and the text is horizontally centred, a fixed shift is added: 10
    // for more than 20 characters, 15 for 14 to 20, none for shorter.
    for (ci = offset; ci < offset + len; ci++) {
      char code = str.charAt(ci);
      if (code == 2381) hasVirama = true;
    }
    if ((anchor & ANCHOR_HCENTER) != 0 && hasVirama) {
      if (len > 20) anchorAdjust = 10;
      else if (len > 13) anchorAdjust = 15;
    }

    // The state flags are reset so that leftovers from the previous call do not affect this
    // string.
    ligaturePending = false;
    leftMarkPending = false;
    prevMarkPending = false;
    rightMarkPending = false;
    halantPending = false;
    reorderActive = false;
    splitIndex = 0;

    // horizontal shift applied to the following glyphs of a conjunct
    short lastDrawX = 0;
    // While reorderActive is set, these two codes are drawn in order in place of the source
    // characters.
    short[] splitCodes = new short[] { 0, 0 };
    glyphCounter = 0;

    // Native-font path: code 173 is dropped except as the final character, then the whole string
    // is drawn with one drawString call using the caller's anchor.
    if ((fontMetrics[10] & 0x4) != 0) {
      if (lineBuffer == null) lineBuffer = new StringBuffer();
      lineBuffer.setLength(0);
      for (ci = offset; ci < offset + len; ci++) {
        char code = str.charAt(ci);
        if (code != 173 || ci == offset + len - 1) lineBuffer.append(code);
      }
      graphics.graphics.drawString(lineBuffer.toString(), x, y, anchor);
      return;
    }

    int descent = fontMetrics[3] & 255;
    int lineHeight = getLineHeight();
    byte dirPrimary = fontMetrics[8];
    byte dirSecondary = fontMetrics[9];
    boolean skipReases = (fontMetrics[10] & 0x2) != 0;

    int offX = 0;
    int offY = 0;
    // Anchor offsets are computed along the text. Right gives minus the width, HCENTER minus half
    // the width, BASELINE minus the descent, BOTTOM minus the line height, and top or left give 0.
    if ((anchor & ANCHOR_RIGHT) != 0) offX = 0 - getSubstringWidth(str, offset, len);
    else if ((anchor & ANCHOR_HCENTER) != 0) offX = 0 - (getSubstringWidth(str, offset, len) >> 1);
    if ((anchor & ANCHOR_BASELINE) != 0) offY = 0 - descent;
    else if ((anchor & ANCHOR_BOTTOM) != 0) offY = 0 - lineHeight;

    // Rotates the text-space offsets onto screen axes. With direction 2, text runs downward, so
    // the horizontal offset is applied to y.
    if (dirPrimary == 1) {
      x += offX;
      y += offY;
    } else if (dirPrimary == 4) {
      x -= offX;
      y -= offY;
    } else if (dirPrimary == 2) {
      x -= offY;
      y += offX;
    } else if (dirPrimary == 8) {
      x -= offY;
      y -= offX;
    }

    penXY[0] = x;
    penXY[1] = y;

    int fontStyle = str.getEncoding();

    // Chooses a markOffsets index per axis. For direction 1 with line direction 2, mrkX is 0 and
    // mrkY is 2 + 1 = 3; for direction 4, mrkX becomes 2, which mirrors the part.
    byte mrkX = (byte) ((dirPrimary & 0x5) != 0 ? (dirPrimary & 0x4) >> 1 : ((dirSecondary & 0x1) << 1) + ((~dirSecondary & 0x2) >> 1));
    byte mrkY = (byte) ((dirPrimary & 0xA) != 0 ? (dirPrimary & 0x8) >> 2 : (dirSecondary & 0x2) + ((~dirSecondary & 0x1) << 0));

    GraphicsContext gc = graphics;
    // Saved because missing-glyph boxes change the colour; it is restored after the loop.
    int prevColor = gc.graphics.getColor();

    for (ci = offset; ci < offset + len; ci++) {
      short i = str.rawCharAt(ci);
      if (i == 173 && ci != offset + len - 1) continue;
      short code = 0;
      short newCodeIdx = 0;
      short newCode = 0;

      // Lookahead of up to three following codes; positions beyond the range read as 0.
      if (ci + 1 < offset + len) code = str.rawCharAt(ci + 1);
      if (ci + 2 < offset + len) newCodeIdx = str.rawCharAt(ci + 2);
      if (ci + 3 < offset + len) newCode = str.rawCharAt(ci + 3);

      // A previous sequence with third code 2352 asks for this character to be drawn as 2418.
      if (halantPending) {
        halantPending = false;
        i = 2418;
      }

      // 2352 followed by 2369 or 2370 becomes the single code 2421, and the follower is consumed.
      if (i == 2352 && code == 2369 || i == 2352 && code == 2370) {
        i = 2421;
        ci++;
      }

      boolean isDrawnCode = false;
      // A following 2364 is folded into the current code through toPresentationForm. The lookahead
      // is then re-read from the new position.
      if (code == 2364) {
        isDrawnCode = true;
        i = toPresentationForm(i);
        ci++;
        if (ci + 1 < offset + len) code = str.rawCharAt(ci + 1);
        if (ci + 2 < offset + len) newCodeIdx = str.rawCharAt(ci + 2);
        if (ci + 3 < offset + len) newCode = str.rawCharAt(ci + 3);
      }

      // When the next code is 2381, a known triple becomes one ligature code. A fourth code of
      // 2381 selects the alternate in the 2432 to 2435 range.
      if (code == 2381 && !reorderActive) {
        short ligCode = newCode;
        short nextNext = newCodeIdx;
        short next = code;
        short currCode = i;
        int subCode = 0;
        if (currCode == 2340 && next == 2381 && nextNext == 2352) {
          if (ligCode == 2381) subCode = 2434;
          else subCode = 2422;
          ligaturePending = true;
        } else if (currCode == 2325 && next == 2381 && nextNext == 2359) {
          if (ligCode == 2381) subCode = 2432;
          else subCode = 2423;
          ligaturePending = true;
        } else if (currCode == 2342 && next == 2381 && nextNext == 2343) {
          ligaturePending = true;
          subCode = 2424;
        } else if (currCode == 2358 && next == 2381 && nextNext == 2352) {
          if (ligCode == 2381) subCode = 2433;
          else subCode = 2425;
          ligaturePending = true;
        } else if (currCode == 2332 && next == 2381 && nextNext == 2334) {
          if (ligCode == 2381) subCode = 2435;
          else subCode = 2426;
          ligaturePending = true;
        } else if (currCode == 2342 && next == 2381 && nextNext == 2351) {
          ligaturePending = true;
          subCode = 2427;
        } else if (currCode == 2342 && next == 2381 && nextNext == 2357) {
          ligaturePending = true;
          subCode = 2428;
        } else if (currCode == 2342 && next == 2381 && nextNext == 2342) {
          ligaturePending = true;
          subCode = 2429;
        } else if (currCode == 2337 && next == 2381 && nextNext == 2352) {
          ligaturePending = true;
          subCode = 2430;
        } else if (currCode == 2335 && next == 2381 && nextNext == 2352) {
          ligaturePending = true;
          subCode = 2431;
        }

        i = (short) subCode;
        // With no ligature the original code is restored. After a 2364 fold, ci points at the
        // 2364, so the base is read from ci - 1.
        if (subCode == 0) {
          i = str.rawCharAt(ci);
          if (isDrawnCode) {
            i = toPresentationForm(str.rawCharAt(ci - 1));
          }
        }

        // Sequence 2352, 2381, X, 2368 sets reorderActive: X is drawn first, then 2458 replaces
        // the 2368. Code 2367 likewise produces 2457.
        if (i == 2352 && code == 2381) {
          if (newCode == 2368 || newCode == 2367) {
            splitIndex = 0;
            if (newCode == 2368) {
              i = 2458;
              splitCodes[0] = newCodeIdx;
              splitCodes[1] = 2458;
            } else {
              i = 2457;
              splitCodes[0] = newCodeIdx;
              splitCodes[1] = 2457;
            }
            reorderActive = true;
          } else {
            // Otherwise 2352 before 2381 is drawn as 2419, with placement flags set when the
            // fourth code is also 2381.
            i = 2419;
            if (isSpacingMark(newCodeIdx) && newCode == 2381) {
              leftMarkPending = true;
            } else if (newCode == 2381) {
              rightMarkPending = true;
            }
          }
        } else if (newCode == 2367 && newCodeIdx != 2352 && !ligaturePending) {
          prevMarkPending = true;
        } else if (newCodeIdx == 2352 && !ligaturePending) {
          halantPending = true;
        }

        // Consumes the 2381 so the loop's own increment moves past it.
        ci++;
      }

      // First pass draws splitCodes[0] and also consumes X; the next pass draws splitCodes[1],
      // after which reorderActive is cleared.
      if (reorderActive) {
        i = splitCodes[splitIndex];
        splitIndex++;
        if (splitIndex == 1) {
          ci++;
        }
      }

      // The advance of code 2325 serves as the reference width for positioning marks, with 14 used
      // when the font lacks it.
      short glyphId = findGlyphIndex((short) 2325, 0);
      short glyph = findGlyphIndex(i, fontStyle);
      int lastAdvance = getGlyphAdvance(glyph);

      // A missing glyph other than a space is shown as a filled box crossed by two diagonals, and
      // the pen still advances by the default width.
      if (glyph == -1) {
        if (i != 32) {
          graphics.setColor(65280);
          graphics.fillRect(penXY[0], penXY[1], lastAdvance, lineHeight);
          graphics.setColor(16711680);
          graphics.drawLine(penXY[0], penXY[1], penXY[0] + lastAdvance, penXY[1] + lineHeight);
          graphics.drawLine(penXY[0], penXY[1] + lineHeight, penXY[0] + lastAdvance, penXY[1]);
        }
        shiftPen(penXY, lastAdvance);
      } else {
        // glyph entry: advance, part count, then six bytes per part
        short dataIdx = (short) (glyph + 1);
        int pxCount = glyphData[dataIdx++] & 255;

        for (int px = 0; px < pxCount; px++) {
          if (!skipReases) {
            if (glyphId != -1) baseGlyphWidth = glyphData[glyphId] & 255;
            else baseGlyphWidth = 14;
            int srcX = glyphData[dataIdx++] & 255;
            int srcY = glyphData[dataIdx++] & 255;
            byte partOffX = glyphData[dataIdx++];
            byte partOffY = glyphData[dataIdx++];
            int width = glyphData[dataIdx++] & 255;
            int height = glyphData[dataIdx++] & 255;

            // Indices 0 and 1 place the part for forward axes; indices 2 and 3 measure from the
            // opposite side for reversed axes.
            markOffsets[0] = partOffX;
            markOffsets[1] = partOffY - descent;
            markOffsets[2] = -partOffX - width;
            markOffsets[3] = descent - partOffY - height;

            int drawX = penXY[0] + markOffsets[mrkX];
            int drawY = penXY[1] + markOffsets[mrkY];

            // Code 2458 is drawn ending at the pen instead of starting there.
            if (i == 2458) drawX -= width;

            // Before a 2381, a plain consonant is clipped to half its width plus one (12 becomes
            // 7). For codes where isSpacingMark is true, ci-- instead lets the 2381 be drawn on
            // its own next time.
            if (code == 2381 && !reorderActive && !halantPending && i != 2419) {
              if (isSpacingMark(i)) ci--;
              else if (!ligaturePending) {
                width = width / 2 + 1;
              }
            }

            if (leftMarkPending && i == 2419) {
              leftMarkPending = false;
              drawX += baseGlyphWidth + (baseGlyphWidth >> 1);
            } else if (i == 2419 && rightMarkPending) {
              rightMarkPending = false;
              drawX += baseGlyphWidth;
            } else if (i == 2419 && newCode == 2375) drawX += (baseGlyphWidth >> 1) - baseGlyphWidth / 10;
            else if (i == 2419 && newCode == 2379) drawX += (baseGlyphWidth >> 1) - baseGlyphWidth / 10 << 1;
            else if (i == 2419 && !rightMarkPending && !leftMarkPending) drawX += (baseGlyphWidth >> 1) - baseGlyphWidth / 5;
            if (i == 2419 && newCode == 2366) {
              drawX += baseGlyphWidth >> 1;
            }
            // A 2367 after prevMarkPending moves left by half plus a tenth of the base width, for
            // example 8 for 14.
            if (i == 2367 && prevMarkPending && !ligaturePending) {
              drawX -= (baseGlyphWidth >> 1) + baseGlyphWidth / 10;
              prevMarkPending = false;
            }
            if (code == 2367 || prevMarkPending || ligaturePending && newCode == 2367 || halantPending && newCode == 2367 || i == 2418 && newCodeIdx == 2367) {
              drawX += baseGlyphWidth / 5;
            }

            // lastDrawX pulls later glyphs left over clipped half forms, and anchorAdjust applies
            // the centring correction.
            graphics.drawRegion((ImageBuffer) glyphImage, srcX, srcY, width, height, fontMetrics[7], drawX + anchorAdjust - lastDrawX, drawY, 0);

            // Only clipped forms and 2419 parts add to the conjunct shift. For example, two parts
            // clipped to width 7 give lastDrawX 6, then 12.
            if (ligaturePending || code != 2381 || halantPending || isSpacingMark(i) || reorderActive) {
              if (i != 2419) continue;
            }
            glyphCounter += 1;
            if (i == 2419 && newCode == 2381) {
              lastDrawX = (short) ((baseGlyphWidth >> 1) * glyphCounter);
            } else if (i == 2419) {
              lastDrawX = (short) ((baseGlyphWidth >> 1) * glyphCounter + 1);
            } else {
              lastDrawX = (short) ((width - 1) * glyphCounter);
            }
          }
        }

        if (splitIndex > 1) reorderActive = false;

        // After a ligature, its consumed third code is skipped, plus a trailing 2381. A following
        // 2367 keeps the ligature state for one more glyph.
        if (ligaturePending) {
          ligaturePending = false;
          if (i != 2367) ci++;
          if (newCode == 2381) ci++;
          if (newCode == 2367) ligaturePending = true;
        }

        // The pen always moves by the full advance, even when the part was clipped.
        shiftPen(penXY, lastAdvance);
      }
    }

    graphics.setColor(prevColor);
  }

  private static boolean isSpacingMark(short code) {
    if (code >= 2335 && code <= 2338 || code == 2361) return true;
    else return false;
  }

  /**
   * Returns the alternate code for ten base codes and the code itself for anything else.
   */
  private static short toPresentationForm(short code) {
    switch (code) {
      case 2325:
        return 2392;
      case 2326:
        return 2393;
      case 2327:
        return 2394;
      case 2332:
        return 2395;
      case 2337:
        return 2396;
      case 2338:
        return 2397;
      case 2344:
        return 2345;
      case 2347:
        return 2398;
      case 2351:
        return 2399;
      case 2352:
        return 2353;
    }
    return code;
  }

  public static void drawWrappedText(PackedString text, short[] offsets, int firstLine, int lastLine, int x, int y, int anchor) {
    int lineHeight = getLineHeight();
    int dx = 0;
    int dy = 0;
    int offset = 0;
    int vanchor = anchor;
    if ((anchor & ANCHOR_VCENTER) != 0) {
      // VCENTER starts the block half its extent back, for example (3 * 12 - 0) >> 1 = 18. The
      // anchor is then switched to TOP for the individual lines.
      offset = (offsets[0] * lineHeight - fontMetrics[2]) >> 1;
      vanchor ^= ANCHOR_VCENTER;
    } else if ((anchor & ANCHOR_BOTTOM) != 0) {
      offset = offsets[0] * lineHeight - fontMetrics[2];
      vanchor ^= ANCHOR_BOTTOM;
    }
    vanchor |= ANCHOR_TOP;

    // Line direction 1 stacks lines rightward, 4 leftward, 2 downward, and any other value upward.
    if (fontMetrics[9] == 1) {
      x -= offset;
      dx = lineHeight;
    } else if (fontMetrics[9] == 4) {
      x += offset;
      dx = -lineHeight;
    } else if (fontMetrics[9] == 2) {
      y -= offset;
      dy = lineHeight;
    } else {
      y += offset;
      dy = -lineHeight;
    }

    short reaseChar = 0;
    reaseChar = offsets[(offsets[0] & 0xFFFF) + 2];

    for (int li = firstLine; li < lastLine + 1; li++) {
      int start = offsets[li] & 0xffff;
      int len = (offsets[li + 1] & 0xffff) - start;
      short lastCode;
      if ((lastCode = text.rawCharAt((offsets[li + 1] & 0xffff) - 1)) == reaseChar || lastCode == 32) len--;
      drawTextInternal(text, start, len, x, y, vanchor);
      x += dx;
      y += dy;
    }
  }

  /**
   * Advance is the font's spacing byte plus the glyph's first data byte, or plus the default width
   * for -1; for example 1 + 8 = 9.
   */
  private static int getGlyphAdvance(short grIndex) {
    int add = fontMetrics[6] & 255;
    if (grIndex == -1) {
      return add + (fontMetrics[5] & 255);
    } else {
      return add + (glyphData[grIndex & 0xffff] & 255);
    }
  }

  /**
   * Style 0 text is searched across all codes. Byte text uses upperCharMap directly, but codes of
   * 128 or more resolve only when the string's style matches the current locale's, otherwise -1.
   */
  private static short findGlyphIndex(short code, int fontStyle) {
    if (fontStyle == 0) {
      return glyphIndices[binarySearchChar(charCodes, code & 0xFFFF, 0, charCodes.length - 1)];
    } else if (code >= 128 && fontStyle != styleSizes[localeIndex]) {
      return -1;
    } else {
      return glyphIndices[upperCharMap[code] & 0xffff];
    }
  }

  /**
   * Greedy wrapping that breaks after the last space or code 173, or before the overflowing
   * character when no break point exists. With advance 6 and maxWidth 20, "aa bb" returns {2, 0,
   * 3, 5, 124}.
   */
  public static short[] wrapLines(PackedString str, short[] linefeedCodes, int maxWidth, short linefeedCode) {
    int codeIdx = 0;
    int codeLen = str.length();
    int fontStyle = str.getEncoding();
    int w = 0;
    int fullwidth = 0;
    int lastspace = -1;

    int advance;
    if (lineBreaks == null) {
      lineBreaks = new short[50];
    }

    short[] lineBreaksLocal = lineBreaks;
    lineBreaksLocal[1] = 0;
    codeIdx = 2;

    for (int ci = 0; ci < codeLen; ci++) {
      short code2 = str.rawCharAt(ci);
      // Grows the scratch array by 50 while keeping room for the three closing entries.
      if (codeIdx + 3 >= lineBreaksLocal.length) {
        lineBreaks = new short[lineBreaksLocal.length + 50];
        System.arraycopy(lineBreaksLocal, 0, lineBreaks, 0, lineBreaksLocal.length);
        lineBreaksLocal = lineBreaks;
      }

      // '|' forces a line break
      if (code2 == 124) {
        // Code 124 always starts a new line after itself, and that line's width count restarts.
        lineBreaksLocal[codeIdx++] = (short) (ci + 1);
        w = 0;
        fullwidth = 0;
        lastspace = -1;
      } else {
        if ((fontMetrics[10] & 0x4) != 0) advance = ((Font) fontObject).charWidth(str.charAt(ci));
        else advance = getGlyphAdvance(findGlyphIndex(code2, fontStyle));

        w += advance;
        fullwidth += advance;

        if (w > maxWidth) {
          if (lastspace == -1) {
            lineBreaksLocal[codeIdx++] = (short) ci;
            w = advance;
            fullwidth = 0;
          } else {
            // The new line begins after the last space. w becomes the width measured since that
            // space, so the carried-over word counts toward the next line.
            lineBreaksLocal[codeIdx++] = (short) (lastspace + 1);
            if (code2 == 32 || code2 == 173) lastspace = ci;
            else lastspace = -1;
            w = fullwidth;
            fullwidth = 0;
          }
        } else if (code2 == 32 || code2 == 173) {
          lastspace = ci;
          fullwidth = 0;
        }
      }
    }

    // Slot 0 gets the line count, followed by the length and the 124 terminator that
    // drawWrappedText reads as the break code.
    lineBreaksLocal[0] = (short) (codeIdx - 1);
    lineBreaksLocal[codeIdx] = (short) codeLen;
    lineBreaksLocal[codeIdx + 1] = 124;

    short[] out = new short[codeIdx + 2];
    System.arraycopy(lineBreaksLocal, 0, out, 0, out.length);

    return out;
  }

  public static int getTextWidth(PackedString str) {
    return getSubstringWidth(str, 0, str.length());
  }

  /**
   * Bitmap width sums per-code advances, so missing glyphs count at the default width.
   */
  public static int getSubstringWidth(PackedString str, int offset, int len) {
    int res = 0;
    if ((fontMetrics[10] & 0x4) != 0) {
      res = ((Font) fontObject).substringWidth(str.toString(), offset, len);
    } else {
      int fontStyle = str.getEncoding();
      for (int i = offset; i < offset + len; i++) {
        short code = str.rawCharAt(i);
        res += getGlyphAdvance(findGlyphIndex(code, fontStyle));
      }
    }
    return res;
  }

  /**
   * True only when the group's page buffer exists and the page currently holds this group.
   */
  public static boolean isGroupLoaded(int grIndex) {
    byte page = glyphPageIndex[grIndex];
    if (glyphBitmaps[page] == null || loadedGlyph[page] != grIndex) return false;
    return true;
  }

  /**
   * Loads a group's offset table and data into its page, evicting any other group there. Read
   * errors are ignored, and the group's string count is returned either way.
   */
  public static int loadGroup(int grIndex) {
    if (isGroupLoaded(grIndex) && !reloadingGlyphs) return glyphWidths[grIndex];

    InputStream ir = null;
    try {
      byte fontIndex = (glyphFlags[grIndex] & 64) == 0 ? localeIndex : 0;
      if (loadMode == 0) {
        ir = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + localeCodes[fontIndex]);
        // Mode 0 walks past earlier groups stored in the same file. Each takes (count + 1) * 2
        // offset bytes plus its data size, for example 3 strings and 40 bytes give 48.
        for (int i = 1; i < grIndex; i++) {
          if ((glyphFlags[i] & 64) == 0 || fontIndex == 0) skipStream(ir, (glyphWidths[i] + 1 << 1) + (styleOffsets[fontIndex][i] & 0xFFFF));
        }
      } else if (loadMode == 1) {
        ir = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + localeCodes[fontIndex] + grIndex);
      }

      byte page = glyphPageIndex[grIndex];
      // Tables are sized to the largest group on the page, so any group of that page fits.
      if (glyphOffsets[page] == null) glyphOffsets[page] = new short[pageHeights[page]];

      for (int i = 0; i < glyphWidths[grIndex] + 1; i++) {
        readBuffer[0] = (byte) ir.read();
        readBuffer[1] = (byte) ir.read();
        glyphOffsets[page][i] = readShort(readBuffer, 0);
      }

      if (glyphBitmaps[page] == null) glyphBitmaps[page] = new byte[glyphSizes[page] & 0xFFFF];

      readBytes(ir, glyphBitmaps[page], 0, styleOffsets[fontIndex][grIndex] & 0xFFFF);
      // Marked resident only after a complete read, so an exception leaves the page flagged as not
      // holding this group.
      loadedGlyph[page] = (byte) grIndex;
      ir.close();
    } catch (IOException ioe) {}
    return glyphWidths[grIndex];
  }

  /**
   * Reads the string-table header and returns the locale count, or 0 when no midlet is set or the
   * version is not 1. Arrays get one extra slot because index 0 is the replacement group.
   */
  public static int parseHeader(byte[] data) {
    int pos = 0;
    if (midlet == null) return 0;
    byte version = data[pos++];
    if (version != 1) return 0;

    loadMode = data[pos++];
    flagBits = ((data[pos++] & 255) << 16) | ((data[pos++] & 255) << 8);
    flagBits = flagBits | (data[pos++] & 255);

    short replacementCount = readShort(data, pos);
    pos += 2;

    byte localeCount = data[pos++];
    byte pageCount = data[pos++];
    byte groupCount = data[pos++];

    int temppagecount = pageCount + 1;
    int tempglyphcount = groupCount + 1;

    localeCodes = new String[localeCount];
    styleSizes = new byte[localeCount];
    styleFlags = new byte[localeCount];

    glyphPageIndex = new byte[tempglyphcount];
    glyphFlags = new byte[tempglyphcount];
    glyphBitmaps = new byte[temppagecount][];
    glyphOffsets = new short[temppagecount][];
    styleOffsets = new short[localeCount][tempglyphcount];

    glyphWidths = new short[tempglyphcount];
    glyphSizes = new short[tempglyphcount];
    pageHeights = new short[tempglyphcount];
    loadedGlyph = new byte[tempglyphcount];

    glyphWidths[0] = replacementCount;
    replacementCount += 1;

    for (int i = 0; i < localeCount; i++) {
      // Each locale record holds a five-byte code, its style size and flag, then, if replacement
      // strings exist, count + 1 offsets.
      localeCodes[i] = new String(data, pos, 5).trim();
      pos += 5;
      styleSizes[i] = data[pos++];
      styleFlags[i] = data[pos++];
      if (glyphWidths[0] > 0) {
        if (glyphOffsets[0] == null) glyphOffsets[0] = new short[localeCount * replacementCount];
        for (int ii = 0; ii < replacementCount; ii++) {
          glyphOffsets[0][i * replacementCount + ii] = readShort(data, pos);
          pos += 2;
        }
      }
    }

    if (glyphWidths[0] > 0) {
      // The last offset of the last locale gives the total replacement data length held in page 0.
      short replacementSize = glyphOffsets[0][localeCount * replacementCount - 1];
      glyphBitmaps[0] = new byte[replacementSize];
      System.arraycopy(data, pos, glyphBitmaps[0], 0, replacementSize);
      pos += replacementSize;
    }

    for (int i = 1; i < tempglyphcount; i++) {
      // Each group byte packs two flag bits and a six-bit page number, followed by the string
      // count and one data size per locale.
      glyphFlags[i] = (byte) ((data[pos] & 192));
      glyphPageIndex[i] = (byte) ((data[pos] & 63));
      pos++;

      glyphWidths[i] = readShort(data, pos);
      pos += 2;

      // Pages track the largest offset table and data size of their groups, compared unsigned, so
      // a buffer fits any group.
      if (glyphWidths[i] + 1 > pageHeights[glyphPageIndex[i]]) {
        pageHeights[glyphPageIndex[i]] = (short) (glyphWidths[i] + 1);
      }

      for (int ii = 0; ii < localeCount; ii++) {
        styleOffsets[ii][i] = readShort(data, pos);
        if ((styleOffsets[ii][i] & 0xffff) > (glyphSizes[glyphPageIndex[i]] & 0xffff)) glyphSizes[glyphPageIndex[i]] = styleOffsets[ii][i];
        pos += 2;
      }
    }

    // Loads the charmap for the current locale; setLocaleIndex repeats this when the style
    // changes.
    if (styleSizes[localeIndex] > 1) loadCharmap(styleSizes[localeIndex]);

    return localeCount;
  }

  /**
   * Maps a global string number to a group using running counts. With counts {2, 5, 3}, code 4
   * falls in group 1 at local index 2. The group must already be loaded, since this method reads
   * no resources.
   */
  public static PackedString getString(int code, PackedString str) {
    int index = -1;
    int total = 0;
    for (int i = 0; i < glyphWidths.length; i++) {
      total += glyphWidths[i];
      if (code < total) {
        index = i;
        break;
      }
    }

    int localIdx = code - (total - glyphWidths[index]);

    byte page = glyphPageIndex[index];
    if (str == null) str = new PackedString();
    // The string points into the page buffer without copying it, so loading another group onto the
    // page changes its contents.
    str.bytes = glyphBitmaps[page];
    // Page 0 holds the replacement strings of every locale, one run of offsets per locale.
    if (index == 0) localIdx += localeIndex * (glyphWidths[0] + 1);
    str.offset = glyphOffsets[page][localIdx] & 0xFFFF;
    str.length = (short) ((glyphOffsets[page][localIdx + 1] & 0xFFFF) - (glyphOffsets[page][localIdx] & 0xFFFF));

    byte fs = styleSizes[localeIndex];
    if ((glyphFlags[index] & ~63) != 0) fs = 0;
    // In two-byte style, the byte span is halved to a character count; flagged groups always use
    // that style.
    if (fs == 0) str.length >>= 1;

    str.flags = fs;

    return str;
  }

  public static int getLocaleIndex() {
    return localeIndex;
  }

  /**
   * Out-of-range indices are ignored, and the return value tells whether the requested index is
   * now current. The index is stored before reloading because loadGroup reads it.
   */
  public static boolean setLocaleIndex(int localeIndex) {
    byte oldLocaleIndex = Text.localeIndex;

    if (localeCodes != null && localeIndex >= 0 && localeIndex < localeCodes.length) {
      Text.localeIndex = (byte) localeIndex;
    }
    if (Text.localeIndex != oldLocaleIndex) {
      reloadingGlyphs = true;
      // Only resident groups that vary by locale are reloaded, and reloadingGlyphs forces the
      // reload past the cache check.
      for (int i = 1; i < glyphPageIndex.length; i++) {
        if (isGroupLoaded(i) && (glyphFlags[i] & 64) == 0) {
          loadGroup(i);
        }
      }
      reloadingGlyphs = false;
      if (styleSizes[Text.localeIndex] != styleSizes[oldLocaleIndex] && styleSizes[Text.localeIndex] > 1) {
        loadCharmap(styleSizes[Text.localeIndex]);
      }
    }
    return Text.localeIndex == localeIndex;
  }

  public static void setMidlet(MIDlet value) {
    midlet = value;
  }

  /**
   * Picks a locale from the Force-Locale property. A missing or short value uses the system
   * locale, "menu" returns a system match i as -1 - i (2 gives -3), "auto-xx" tries the system
   * then the prefix xx, and any other value is tried as a prefix before the system. -1 means no
   * match.
   */
  public static int findBestLocale(int x) {
    if (localeCodes.length == 1) {
      return 0;
    }
    int mode = x;

    String tstr = midlet.getAppProperty("Force-Locale");

    String[] slocales = new String[localeCodes.length];
    System.arraycopy(localeCodes, 0, slocales, 0, slocales.length);

    int create = 0;

    if (tstr == null) {
      create = 2;
    } else {
      tstr = tstr.toLowerCase().trim();
      if (tstr.length() < 2) {
        create = 2;
      } else if (tstr.equals("menu")) {
        create = 1;
      } else if (tstr.startsWith("auto-")) {
        create = 3;
        tstr = tstr.substring("auto-".length());
      } else {
        create = 4;
      }
    }

    // A code is shortened to two letters only when no other code shares that prefix: "de_de"
    // becomes "de", but "fr_fr" and "fr_ca" stay as they are.
    for (int i = 0; i < slocales.length; i++) {
      if (slocales[i].length() > 2) {
        String shortLocale = slocales[i].substring(0, 2);
        boolean doShorten = true;
        for (int ii = 0; ii < slocales.length; ii++) {
          if (i != ii && slocales[ii].startsWith(shortLocale)) {
            doShorten = false;
            break;
          }
        }
        if (doShorten) slocales[i] = shortLocale;
      }
    }

    if (create == 2 || create == 3 || create == 1) {
      mode = matchSystemLocale(slocales);
      if (create == 1 && mode > -1) mode = (-1 - mode);
    }

    if (create == 4 || create == 3 && mode == -1) {
      for (int i = 0; i < slocales.length; i++) {
        if (tstr.startsWith(slocales[i])) {
          mode = i;
          break;
        }
      }
    }

    if (create == 4 && mode == -1) {
      mode = matchSystemLocale(slocales);
    }

    return mode;
  }

  public static void setGraphics(GraphicsContext g) {
    graphics = null;
    graphics = g;
    // The native font is set on each new context so drawString uses it.
    if (fontObject != null && (fontMetrics[10] & 0x4) != 0) {
      applyFont(graphics, fontObject);
    }
  }

  /**
   * Saves value under key: key % 10 + 1 picks the record and key / 10, cut to a byte, is the tag,
   * so key 23 goes to record 4 with tag 2. A record is a run of entries [tag][length high][length
   * low][data], so values must fit in 16 bits. An error is printed and the store closed.
   */
  public static void saveRecord(int key, byte[] value) {
    try {
      openRecord(key, true);
      // An empty record (getRecord returns null) receives a single new entry.
      if (recordBuffer == null) {
        recordBuffer = new byte[value.length + 3];
        recordBuffer[0] = (byte) recordTag;
        recordBuffer[1] = (byte) (value.length >> 8);
        recordBuffer[2] = (byte) value.length;
        System.arraycopy(value, 0, recordBuffer, 3, value.length);
        writeRecord(recordId, recordBuffer, recordBuffer.length);
      } else {
        int size = 0;
        if (recordOffset < recordBuffer.length) {
          int b1 = recordBuffer[recordOffset + 1] & 255;
          int b2 = recordBuffer[recordOffset + 2] & 255;
          size = (b1 << 8) | b2;
        }

        // Equal size overwrites the data in place. A smaller value shifts the tail left and writes
        // only the shortened length.
        if (size == value.length) {
          recordOffset += 3;
          System.arraycopy(value, 0, recordBuffer, recordOffset, value.length);
          writeRecord(recordId, recordBuffer, recordBuffer.length);
        } else if (size > value.length) {
          recordOffset++;
          recordBuffer[recordOffset++] = (byte) ((value.length) >> 8);
          recordBuffer[recordOffset++] = (byte) (value.length);
          System.arraycopy(value, 0, recordBuffer, recordOffset, value.length);
          System.arraycopy(recordBuffer, recordOffset + size, recordBuffer, recordOffset + value.length, recordBuffer.length - recordOffset - size);
          writeRecord(recordId, recordBuffer, recordBuffer.length - size + value.length);
        } else {
          // A larger or new value builds a new array: the prefix, then the entry, then the old
          // tail. An absent tag also adds three header bytes and appends at the end.
          int newSize = recordBuffer.length + (value.length - size);
          if (size == 0) newSize += 3;
          byte[] ndata = new byte[newSize];
          System.arraycopy(recordBuffer, 0, ndata, 0, recordOffset);
          ndata[recordOffset++] = (byte) recordTag;
          ndata[recordOffset++] = (byte) ((value.length) >> 8);
          ndata[recordOffset++] = (byte) (value.length);
          System.arraycopy(value, 0, ndata, recordOffset, value.length);
          if (size != 0) {
            System.arraycopy(recordBuffer, recordOffset + size, ndata, recordOffset + value.length, recordBuffer.length - (recordOffset + size));
          }
          writeRecord(recordId, ndata, ndata.length);
        }
      }
      recordStore.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
      try {
        recordStore.closeRecordStore();
      } catch (Exception closed) {}
    }
  }

  /**
   * Returns a copy of the tagged entry's data, or null when the tag or record is absent or any
   * error occurs.
   */
  public static byte[] loadRecord(int key) {
    try {
      openRecord(key, false);
      if (recordFound) {
        int l = (recordBuffer[recordOffset + 1] & 255);
        int l2 = (recordBuffer[recordOffset + 2] & 255);
        int size = (l << 8) | l2;
        byte[] ndata = new byte[size];
        System.arraycopy(recordBuffer, recordOffset + 3, ndata, 0, size);
        recordStore.closeRecordStore();
        return ndata;
      } else {
        recordStore.closeRecordStore();
        return null;
      }
    } catch (Exception e) {}
    return null;
  }

  /**
   * Opens or creates the "sdk" store. When creating, it pads with empty records up to recordId so
   * setRecord has a target, then walks the entries by their length fields until the tag matches or
   * the data ends.
   */
  private static void openRecord(int key, boolean create) throws RecordStoreException {
    recordFound = true;
    recordId = (key) % 10 + 1;
    recordTag = (byte) (key / 10);
    recordStore = RecordStore.openRecordStore("sdk", true);
    recordOffset = 0;

    if (create) {
      for (int i = recordStore.getNumRecords() + 1; i <= recordId; i++) {
        recordStore.addRecord(EMPTY_BYTES, 0, 0);
      }
    } else if (recordStore.getNumRecords() < recordId) {
      recordFound = false;
      return;
    }
    recordBuffer = recordStore.getRecord(recordId);
    if (recordBuffer == null) {
      recordFound = false;
      return;
    }
    while (recordOffset < recordBuffer.length && recordBuffer[recordOffset] != recordTag) {
      int l = recordBuffer[recordOffset + 1] & 255;
      int l2 = recordBuffer[recordOffset + 2] & 255;
      recordOffset += (l << 8) | l2;
      recordOffset += 3;
    }

    recordFound = recordOffset < recordBuffer.length;
  }

  private static void writeRecord(int recordId, byte[] recordBuffer, int length) throws RecordStoreException {
    recordStore.setRecord(recordId, recordBuffer, 0, length);
  }

  /**
   * Reads a big-endian signed 16-bit value from two bytes.
   */
  static short readShort(byte[] b, int offset) {
    return (short) (((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
  }

  /**
   * Valid only for ch from 128 to 255.
   */
  static short mapHighChar(short ch) {
    return highCharMap[ch - 128];
  }

  /**
   * Compares the lowercased system locale with the codes in order. The first code that is a prefix
   * wins, so "en-us" matches "en". A longer code starting with the system value (system "fr", code
   * "fr_ca") returns -1 immediately.
   */
  private static byte matchSystemLocale(String[] slocales) {
    String slocale = null;
    byte result = -1;

    if ((slocale = System.getProperty("microedition.locale")) != null) {
      int slocalelen = 0;
      slocale = slocale.toLowerCase().trim();
      if ((slocalelen = slocale.length()) < 2) return -1;
      for (int i = 0; i < slocales.length; i++) {
        if (slocales[i].length() > slocalelen && slocales[i].startsWith(slocale)) return -1;
        else if (slocale.startsWith(slocales[i])) return (byte) i;
      }
    }

    return result;
  }

  /**
   * Recursive search over an ascending list using unsigned values. A miss returns list.length. For
   * example, 70 in {65, 66, 70} checks 66, then finds index 2.
   */
  private static int binarySearchChar(short[] list, int value, int start, int end) {
    if (start > end) {
      return list.length;
    }
    int mid = (start + end) >> 1;
    int found = list[mid] & 0xFFFF;
    if (value == found) {
      return mid;
    } else if (value < found) {
      return binarySearchChar(list, value, start, mid - 1);
    } else {
      return binarySearchChar(list, value, mid + 1, end);
    }
  }

  private static void loadCharmap(byte fsize) {
    InputStream ir = null;
    int offset = 0;
    // The charmap resource stores one 256-byte table per set bit of flagBits. The table position
    // is the number of set bits among bits 1 to fsize - 1; for bits 2 and 3 with fsize 4, that
    // skips 512 bytes.
    for (int i = 1; i < fsize; i++) {
      if ((flagBits & (1 << i)) != 0) {
        offset++;
      }
    }

    if (highCharMap == null) {
      highCharMap = new short[128];
    }

    try {
      ir = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "charmap");
      skipStream(ir, offset << 8);

      for (int i = 0; i < 128; i++) {
        readBuffer[0] = (byte) ir.read();
        readBuffer[1] = (byte) ir.read();
        highCharMap[i] = readShort(readBuffer, 0);
      }

      ir.close();
    } catch (IOException ioe) {}

    // The high half of a loaded bitmap font is rebuilt at once, while native fonts need no
    // mapping.
    if (fontObject != null && (fontMetrics[10] & 0x4) == 0) {
      refreshCharMap();
    }
  }

  /**
   * Resolves bytes 128 to 255 through highCharMap into font positions, then records the style in
   * header byte 11 so setFontObject can skip this work next time.
   */
  private static void refreshCharMap() {
    for (int i = 128; i < 256; i++) {
      upperCharMap[i] = (short) binarySearchChar(charCodes, mapHighChar((short) i) & 0xFFFF, 0, charCodes.length - 1);
    }
    fontMetrics[11] = styleSizes[localeIndex];
  }

  /**
   * Creates a blank, mutable image of the given size.
   */
  public static ImageBuffer createImage(int width, int height) {
    ImageBuffer pic = new ImageBuffer();
    pic.setImage(Image.createImage(width, height));
    return pic;
  }

  public static ImageBuffer createImageFromBytes(byte[] data, int offset, int length) {
    ImageBuffer pic = new ImageBuffer();
    pic.setImage(Image.createImage(data, offset, length));
    return pic;
  }

  public static ImageBuffer createImageFromPath(String path) throws IOException {
    ImageBuffer pic = new ImageBuffer();
    pic.setImage(Image.createImage(path));
    return pic;
  }

  public static ImageBuffer createImageFromStream(InputStream stream) throws IOException {
    ImageBuffer pic = new ImageBuffer();
    pic.setImage(Image.createImage(stream));
    return pic;
  }

  static GraphicsContext newGraphics() {
    return new GraphicsContext();
  }

  private static void applyFont(GraphicsContext gc, Object font) {
    gc.graphics.setFont((Font) font);
  }

  /**
   * Reads one byte at a time and returns -1 when the stream is already at its end, otherwise the
   * number of bytes stored starting at offset.
   */
  public static int readBytes(InputStream ir, byte[] buffer, int offset, int length) throws IOException {
    int bite = 0;
    for (int i = 0; i < length; i++) {
      bite = ir.read();
      if (bite == -1) {
        if (i == 0) {
          return -1;
        } else {
          return i;
        }
      } else {
        buffer[i + offset] = (byte) bite;
      }
    }
    return length;
  }

  private Text() {}

  /**
   * Waits briefly, asks the platform to open url, waits 500 ms, then stops the SDK loop and
   * destroys the midlet. Each step swallows its own exceptions, so the exit still runs if the
   * request fails.
   */
  public static void launchUrlAndExit(String url) {
    try {
      Thread.sleep(20);
      Thread.yield();
    } catch (Exception ex) {}

    try {
      midlet.platformRequest(url);
    } catch (Exception ex) {}

    try {
      Thread.sleep(500);
      Thread.yield();
    } catch (Exception ex) {}

    try {
      SDKMIDlet.stopRunning();
      midlet.notifyDestroyed();
    } catch (Exception ex) {}
  }
}
