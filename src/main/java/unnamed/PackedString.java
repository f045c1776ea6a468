/*
 * Compact string that stores characters either as big-endian two-byte units (encoding 0) or one
 * byte per character (any other encoding). Bytes above 127 in one-byte encodings are translated
 * through Text.mapHighChar when read. The low seven bits of flags hold the encoding, while bytes,
 * offset and length describe the slice in use. format builds a new string by replacing backslash
 * placeholders with argument strings, picking the result encoding and copying each segment through
 * copyChars.
 */
package unnamed;

public final class PackedString {

    /**
     * Backing array; offset is the byte index of the first character and length counts characters,
     * not bytes.
     */
    byte[] bytes;

    int offset;

    short length;

    /**
     * Encoding lives in the low seven bits; the sized constructor also sets the high bit, which
     * every reader masks off with 0x7f.
     */
    byte flags;

    /**
     * Returns the bytes written, count * 2 when dstEnc is 0. When encodings differ, except a
     * source in encoding 1 going to another one-byte encoding, each source byte is widened to a
     * big-endian pair with high bytes mapped; otherwise bytes are copied unchanged.
     */
    private static int copyChars(
            byte[] src, int srcOff, byte[] dst, int dstOff,
            short count, int srcEnc, int dstEnc) {
        int byteCount = dstEnc == 0 ? count << 1 : count;
        if (srcEnc != dstEnc && (srcEnc != 1 || dstEnc == 0)) {
            for (int k = srcOff; k < srcOff + count; k++) {
                short ch;
                if ((ch = (short) (src[k] & 0xff)) > 127) ch = Text.mapHighChar(ch);
                dst[dstOff++] = (byte) (ch >> 8);
                dst[dstOff++] = (byte) ch;
            }
        } else System.arraycopy(src, srcOff, dst, dstOff, byteCount);
        return byteCount;
    }

    public PackedString() {
    }

    /**
     * Each char keeps only its low byte under encoding 1, so characters above 255 lose their high
     * bits.
     */
    public PackedString(String s) {
        flags = 1;
        offset = 0;
        length = (short) s.length();
        bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) s.charAt(i);
            s.charAt(i);
        }

    }

    /**
     * Stores chars from start as big-endian pairs under encoding 0, e.g. 'A' (0x0041) becomes
     * bytes 0x00, 0x41.
     */
    public PackedString(char[] chars, int start, int count) {
        flags = 0;
        offset = 0;
        length = (short) count;
        bytes = new byte[count << 1];
        for (int i = 0; i < count; i++) {
            int pos = i << 1;
            bytes[pos] = (byte) (chars[start + i] >> 8);
            bytes[pos + 1] = (byte) chars[start + i];
        }

    }

    public PackedString(int size, int encoding) {
        // OR with 0xffffff80 sets the high bit and keeps the encoding in the low bits; the buffer
        // fits size characters but length starts at 0.
        flags = (byte) (encoding | 0xffffff80);
        bytes = new byte[encoding == 0 ? size << 1 : size];
        offset = 0;
        length = 0;
    }

    public char charAt(int i) {
        short raw;
        // High bytes are mapped only for one-byte encodings; two-byte values come back as stored.
        if ((raw = rawCharAt(i)) > 127 && (flags & 0x7f) != 0)
            return (char) Text.mapHighChar(raw);
        return (char) raw;
    }

    short rawCharAt(int i) {
        if ((flags & 0x7f) == 0) {
            int pos = offset + (i << 1);
            return (short) ((bytes[pos] & 0xff) << 8 | bytes[pos + 1] & 0xff);
        }
        return (short) (bytes[offset + i] & 0xff);
    }

    /**
     * A backslash followed by a character from '0' (48) to 'Z' (90) selects args[next - 48], which
     * must exist and be non-null. Example: "a\0b" with args[0] = "X": "a" is copied at c = 1, "X"
     * follows, pos moves to 3, and the tail adds "b", giving "aXb".
     */
    private PackedString format(PackedString[] args) {
        byte enc = (byte) (flags & 0x7f);
        PackedString result;
        (result = new PackedString()).flags = enc;
        result.offset = 0;
        int extra = 0;
        // The result drops to two-byte encoding 0 when an argument's encoding differs from the
        // current result and is not 1. The size estimate assumes each argument replaces a
        // two-character placeholder.
        for (int k = 0; k < args.length; k++) if (args[k] != null) {
            PackedString arg = args[k];
            Object obj = null;
            extra += arg.length - 2;
            byte argEnc;
            if ((argEnc = (byte) (args[k].flags & 0x7f)) != result.flags && argEnc != 1)
                result.flags = 0;
        }

        int shift = result.flags == 0 ? 1 : 0;
        if (extra < 0) extra = 0;
        // Holds (extra + length) << shift bytes; each copy grows the buffer first if the estimate
        // is short, and the end trims it to the exact total.
        result.bytes = new byte[extra + length << shift];
        int out = 0;
        int pos = 0;
        int srcShift = enc == 0 ? 1 : 0;
        for (int c = 0; c < length; c++) {
            int segment = 0;
            if (charAt(c) == '\\') {
                short len = (short) (c - pos);
                if (out + (len << shift) > result.bytes.length) {
                    byte[] grown = new byte[out + (len << shift)];
                    System.arraycopy(result.bytes, 0, grown, 0, out);
                    result.bytes = grown;
                }
                out += copyChars(
                        bytes, offset + (pos << srcShift), result.bytes, out, len, enc, result.flags);
                // pos takes the backslash index and c moves past it. A doubled backslash moves pos
                // to the second one, so it is copied with the next segment. Any other following
                // character leaves pos on the first backslash, so both stay in the output.
                pos = c++;
                if (c < length) {
                    short next = rawCharAt(c);
                    if (charAt(c) == '\\') {
                        pos = c;
                    } else if (next >= 48 && next <= 90) {
                        int idx = next - 48;
                        if (out + (args[idx].length << shift) > result.bytes.length) {
                            byte[] grown = new byte[out + (args[idx].length << shift)];
                            System.arraycopy(result.bytes, 0, grown, 0, out);
                            result.bytes = grown;
                        }
                        out += copyChars(
                                args[idx].bytes, args[idx].offset, result.bytes, out, args[idx].length,
                                (byte) (args[idx].flags & 0x7f), result.flags);
                        pos = c + 1;
                    }
                }
            }
        }

        short tail = (short) (length - pos);
        if (out + (tail << shift) > result.bytes.length) {
            byte[] grown = new byte[out + (tail << shift)];
            System.arraycopy(result.bytes, 0, grown, 0, out);
            result.bytes = grown;
        }
        int total;
        if ((total = out + copyChars(
                bytes, offset + (pos << srcShift), result.bytes, out, tail, enc, result.flags)) < result.bytes.length) {
            byte[] trimmed = new byte[total];
            System.arraycopy(result.bytes, 0, trimmed, 0, total);
            result.bytes = trimmed;
        }
        // Halved for encoding 0 because length counts characters.
        result.length = (short) (total >> shift);
        return result;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) buffer.append(charAt(i));
        return buffer.toString();
    }

    public int length() {
        return length;
    }

    public int getEncoding() {
        return flags & 0x7f;
    }

    /**
     * The number is written in decimal into a one-byte string and substituted as argument 0, so
     * the template uses \0.
     */
    public PackedString format(int i) {
        return format(new PackedString[] { new PackedString(new StringBuffer().append("").append(i).toString()) });
    }

    public PackedString format(PackedString other) {
        return format(new PackedString[] { other });
    }
}
