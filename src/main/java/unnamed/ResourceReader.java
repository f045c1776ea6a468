/*
 * Exposes one packed resource as a bounded InputStream. A static index, loaded on the first
 * construction, maps each resource id to a data file, a start offset and a length. The constructor
 * opens that file, or reuses the stream parked by the previous reader's close when it can still
 * seek forward, and skips to the start. The read methods stop at the resource's length, and close
 * parks the stream for the next reader instead of closing it. readBytes, readImage and loadImage
 * are the one-call entry points.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends InputStream {
    private static boolean indexLoaded = false;
    private static int entryCount;
    private static int offsetSize;
    private static int maxCount;
    private static int[] entryIds;
    private static int[][] entryOffsets;
    private static int groupCount;
    private static boolean[][] groupMask;
    private static int[] groupOffsets;
    private static int[][] groupIndices;
    private InputStream stream;
    private int readPos = 0;
    private int startOffset;
    private int length;
    private int entry;
    private int variant;
    private String resourcePath;
    private static InputStream cachedStream = null;
    private static int cachedEntry = -1;
    private static int cachedOffset = -1;
    private static int cachedVariant = -1;

    /**
     * Reads size bytes, least significant first: the bytes 0x34 then 0x12 with size 2 give 0x1234.
     */
    private static int readLittleEndian(InputStream in, int size) throws IOException {
        int result = 0;
        int bits = size << 3;
        for (int i = 0; i < bits; i += 8)
            result |= (in.read() & 0xFF) << i;

        return result;
    }

    /**
     * The index begins with one skipped byte, a 2-byte entry count, a 1-byte offset width and a
     * 1-byte maxCount. Each entry then has a 2-byte id, maxCount + 1 offsets and one skipped
     * offset. Next come a 2-byte group count and, per group, a bit mask, an offset and one offset
     * for each set bit.
     */
    private static void loadIndex() {
        InputStream resource = ((Object)SDKMIDlet.instance).getClass().getResourceAsStream(new StringBuffer().append("/").append(Text.resourcePrefix).append("index").toString());
        try {
            readLittleEndian(resource, 1);

            entryCount = readLittleEndian(resource, 2);

            offsetSize = readLittleEndian(resource, 1);

            maxCount = readLittleEndian(resource, 1);

            entryIds = new int[entryCount];
            entryOffsets = new int[entryCount][maxCount + 1];
            for (int entry = 0; entry < entryCount; entry++) {
                entryIds[entry] = readLittleEndian(resource, 2);
                for (int offsetIdx = 0; offsetIdx < maxCount + 1; offsetIdx++)
                    entryOffsets[entry][offsetIdx] = readLittleEndian(resource, offsetSize);

                readLittleEndian(resource, offsetSize);
            }

            groupCount = readLittleEndian(resource, 2);

            // The mask width rounds up to whole bytes, so a maxCount of 10 needs 2.
            int maskBytes = maxCount / 8;
            if ((maxCount % 8) > 0)
                maskBytes++;

            groupMask = new boolean[groupCount][maxCount];
            groupOffsets = new int[groupCount];
            groupIndices = new int[groupCount][];
            for (int group = 0; group < groupCount; group++) {
                int mask = readLittleEndian(resource, maskBytes);

                int setBits = 0;
                for (int bit = 0; bit < maxCount; bit++) {
                    groupMask[group][bit] = (mask & (1 << bit)) != 0;
                    if (groupMask[group][bit]) setBits++;
                }

                groupOffsets[group] = readLittleEndian(resource, offsetSize);

                groupIndices[group] = new int[setBits];
                for (int bit = 0, writeIdx = 0; bit < maxCount; bit++) {
                    if (groupMask[group][bit])
                        groupIndices[group][writeIdx++] = readLittleEndian(resource, offsetSize);
                }
            }
            resource.close();
        } catch (IOException ex) {
        }

        // This is set even after an IOException, so a failed index is not read again.
        indexLoaded = true;
    }

    // Returns { data file, start offset, length, variant } for a resource id.
    private static int[] lookupEntry(int id) {
        // id indexes the group table directly. The search finds the first entry k > 0 whose id is
        // at least id while the previous entry's id is below it, and defaults to 0; entryIds {3,
        // 8} with id 5 gives found 1.
        int groupOff = groupOffsets[id];
        int found = 0;
        for (int k = 0; k < entryCount; k++) {
            if ((entryIds[k] >= id) && (k > 0 && entryIds[(k - 1)] < id)) {
                found = k; break;
            }
        }

        int size = 0;
        // An exact match ends at that entry's first offset. Otherwise the next group's offset
        // bounds the resource, and the last group gets length 0. The variant returned is always 0.
        if (id == entryIds[found]) {
            size = entryOffsets[found][0] - groupOff;
        } else {
            id++;
            if (id < groupCount)
                size = groupOffsets[id] - groupOff;
        }
        return new int[] { found, groupOff, size, 0 };
    }

    /**
     * Reads the whole resource with a single read call and returns null on IOException.
     */
    public static byte[] readBytes(int id) {
        try {
            ResourceReader reader = new ResourceReader(id);
            byte[] data = new byte[reader.length];

            reader.read(data);

            reader.close();

            return data;
        } catch (IOException ex) {}

        return null;
    }

    /**
     * Any Throwable, including a decoder error, yields null.
     */
    public static ImageBuffer readImage(int id) {
        try {
            ResourceReader reader = new ResourceReader(id);
            ImageBuffer imgBuf = Text.createImageFromStream(reader);

            reader.close();

            return imgBuf;
        } catch (Throwable ex) {
        }
        return null;
    }

    public static ImageBuffer loadImage(int resId, int overrideId) {
        ImageBuffer[] images = loadImages(resId, new int[]{overrideId});
        return images == null ? null : images[0];
    }

    /**
     * Only the first -1 id gets an image of the unmodified data. The other ids are applied in
     * order onto the same data array, so each later override builds on the earlier ones.
     */
    private static ImageBuffer[] loadImages(int resId, int[] overrideIds) {
        try {
            ResourceReader reader = new ResourceReader(resId);
            byte[] data = new byte[reader.length];

            reader.read(data);

            reader.close();

            ImageBuffer[] images = new ImageBuffer[overrideIds.length];
            for (int i = 0; i < images.length; i++) {
                if (overrideIds[i] == -1) {
                    images[i] = Text.createImageFromBytes(data, 0, data.length);
                    break;
                }
            }
            for (int i = 0; i < images.length; i++) {
                if (overrideIds[i] != -1) {
                    ResourceReader overrideReader = new ResourceReader(overrideIds[i]);
                    byte[] overrideData = new byte[overrideReader.length];
                    overrideReader.read(overrideData);
                    overrideReader.close();

                    // locate the PLTE chunk type and overwrite the chunk from its length field on
                    int markIdx;
                    for (markIdx = 0; markIdx < data.length - 4; markIdx++) {
                        if ((data[markIdx] == marker[0]) && (data[(markIdx + 1)] == marker[1]) &&
                                (data[(markIdx + 2)] == marker[2]) && (data[(markIdx + 3)] == marker[3])) {
                            break;
                        }
                    }

                    // Steps back over the 4-byte length field that comes before the marker; the
                    // override bytes then replace data from there on and must fit within it.
                    markIdx -= 4;

                    System.arraycopy(overrideData, 0, data, markIdx, overrideData.length);
                    images[i] = Text.createImageFromBytes(data, 0, data.length);
                }
            }

            return images;
        } catch (IOException ex) {}

        return null;
    }

    public ResourceReader(int id)
            throws IOException {
        if (!indexLoaded) loadIndex();

        int[] located = lookupEntry(id);
        entry = located[0];
        startOffset = located[1];
        length = located[2];
        variant = located[3];

        resourcePath = new StringBuffer().append("/").append(Text.resourcePrefix).append("df").append(entry).append("_").append(variant).toString();

        // reuse the stream left open by the last reader when it can seek forward to this entry
        if ((cachedStream == null) || (entry != cachedEntry) || (cachedVariant != variant) || (cachedOffset > startOffset)) {
            stream = ((Object)SDKMIDlet.instance).getClass().getResourceAsStream(resourcePath);
            // A fresh stream is positioned by skipping startOffset bytes.
            if (startOffset > 0) Text.skipStream(stream, startOffset);

        } else {
            stream = cachedStream;
            cachedStream = null;
            // A parked stream sits at cachedOffset, so only the gap is skipped: cachedOffset 100
            // and startOffset 250 skip 150. Clearing cachedStream keeps two readers from sharing
            // the stream.
            Text.skipStream(stream, startOffset - cachedOffset);
        }

        readPos = 0;
    }

    /**
     * Leaves stream open and parks it with its absolute file position, so the next reader of the
     * same file can continue from there. Any different stream parked earlier is closed first.
     */
    public final void close() throws IOException {
        if ((cachedStream != null) && (cachedStream != stream)) cachedStream.close();

        cachedStream = stream;
        cachedEntry = entry;
        cachedOffset = startOffset + readPos;
        cachedVariant = variant;
    }

    public final int read() throws IOException {
        // Returns -1 after length bytes, so reads never run into the next resource.
        if (readPos >= length) return -1;
        readPos += 1;
        return stream.read();
    }

    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (readPos >= length) return -1;
        // Clamps the request to what remains: with length 10, readPos 8 and len 5, only 2 bytes
        // are read.
        if (readPos + len > length) {
            len = length - readPos;
        }

        int n = Text.readBytes(stream, b, off, len);

        if (n != -1) readPos += n;
        return n;
    }

    public final int available() {
        return length - readPos;
    }

    /**
     * Advances readPos by however many bytes the underlying skip reports.
     */
    public final long skip(long n) throws IOException {
        long skipped = Text.skipStream(stream, n);
        if (skipped > 0L) {
            readPos = (int)(readPos + skipped);
        }
        return skipped;
    }

    /**
     * Reopens the data file and seeks to startOffset, leaving the parked-stream cache untouched.
     */
    public final void reset()
            throws IOException {
        stream = ((Object)SDKMIDlet.instance).getClass().getResourceAsStream(resourcePath);
        Text.skipStream(stream, startOffset);
        readPos = 0;
    }

    /**
     * The four-byte chunk type that loadImages searches for.
     */
    private static final byte[] marker = { 80, 76, 84, 69 };
}
