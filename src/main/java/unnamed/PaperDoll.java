/*
 * Composite sprite loaded from a resource: a symbol table of strings, then groups of frames. Each
 * frame is a list of rects, and each rect places one named frame of a named part at an offset.
 * Parts are attached with addPart, and draw looks up each rect's part by name, skipping parts that
 * were never attached.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PaperDoll implements Tuning {

    public PaperDoll() {
    }

    /**
     * Symbols are read before frames from the resource stream. Any exception is printed, and the
     * doll keeps whatever had been read.
     */
    public PaperDoll(int i) {
        parts = new Hashtable(0);
        maxSymbolsWidth = 0;
        try {
            ResourceReader resourcereader = new ResourceReader(i);
            DataInputStream datainputstream = new DataInputStream(resourcereader);
            System.out.println("Loading paperdoll... res id: " + i);
            readSymbols(datainputstream);
            readFrames(datainputstream);
            datainputstream.close();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Registering the same name twice replaces the earlier Frame.
     */
    public final void addPart(String s, Frame sequence) {
        parts.put(s, sequence);
    }

    public final void draw(GraphicsContext graphicscontext, int group, int frame, int x, int y, int anchor, int transform) {
        // Group and frame indices are clamped to the last entry, so group 5 on a 3-group doll
        // draws group 2.
        int groupIndex = Math.min(group, frames.length - 1);
        // Anchor bits: 1 centres and 8 right-aligns horizontally, 2 centres and 0x20 bottom-aligns
        // vertically. With width 60 and anchor 3, x moves left by 30.
        if((anchor & 1) != 0)
            x -= width / 2;
        else
        if((anchor & 8) != 0)
            x -= width;
        if((anchor & 2) != 0)
            y -= height / 2;
        else
        if((anchor & 0x20) != 0)
            y -= height;
        ItemList itemlist = frames[groupIndex];
        frame = Math.min(frame, itemlist.items.length - 1);
        FrameSet frameset = itemlist.items[frame];
        Rect rects[] = frameset.frames;
        // Transform 2 mirrors the doll: the origin moves to the right edge and rect offsets are
        // subtracted.
        if(transform == 2)
            x += width;
        for(int i = 0; i < rects.length; i++) {
            Rect rect = rects[i];
            // rect.x and rect.y are symbol indices naming the part and the frame within it.
            // rect.width and rect.height hold the part's offset.
            String s = (String)symbols.elementAt(rect.x);
            Frame sequence;
            if((sequence = (Frame)parts.get(s)) == null)
                continue;
            int partX = 0;
            int partY = 0;
            // Transforms 3, 5 and 6 remap offsets within the doll's bounds; any other value leaves
            // the part at 0, 0.
            switch(transform) {
                case 0:
                    partX = x + rect.width;
                    partY = y + rect.height;
                    break;

                case 2:
                    partX = x - rect.width;
                    partY = y + rect.height;
                    break;

                case 3:
                    partX = x + (width - rect.width);
                    partY = y + (height - rect.height);
                    break;

                case 5:
                    partX = x + (height - rect.height);
                    partY = y + rect.width;
                    break;

                case 6:
                    partX = x + rect.height;
                    partY = y + (width - rect.width);
                    break;
            }
            String s1 = (String)symbols.elementAt(rect.y);
            sequence.drawFrame(graphicscontext, partX, partY, ((Integer)sequence.nameIndex.get(s1)).intValue(), 0, 0, 3, transform);
        }
    }

    /**
     * The table is a varint count followed by that many UTF strings. A read error is logged here,
     * so readFrames still runs.
     */
    private void readSymbols(DataInputStream datainputstream) {
        try {
            int count = MathUtil.readVarInt(datainputstream);
            symbols = new Vector(count);
            for(int j = 0; j < count; j++) {
                String s = datainputstream.readUTF();
                symbols.addElement(s);
            }

        } catch(Exception exception) {
            System.out.println("readSymbolsTable() threw an exception");
        }
    }

    /**
     * Layout: width, height and group count, then per group a frame count, per frame a rect count,
     * four varints per rect cast to short, and a duration. maxSymbolsWidth ends as the largest
     * rect count of any frame.
     */
    private void readFrames(DataInputStream datainputstream) {
        width = MathUtil.readVarInt(datainputstream);
        height = MathUtil.readVarInt(datainputstream);
        int groupCount = MathUtil.readVarInt(datainputstream);
        frames = new ItemList[groupCount];
        for(int g = 0; g < groupCount; g++) {
            int setCount = MathUtil.readVarInt(datainputstream);
            ItemList itemlist = new ItemList();
            itemlist.items = new FrameSet[setCount];
            for(int f = 0; f < setCount; f++) {
                int rectCount = MathUtil.readVarInt(datainputstream);
                FrameSet frameset = new FrameSet();
                frameset.frames = new Rect[rectCount];
                for(int r = 0; r < rectCount; r++) {
                    frameset.frames[r] = new Rect((short)MathUtil.readVarInt(datainputstream), (short)MathUtil.readVarInt(datainputstream), (short)MathUtil.readVarInt(datainputstream), (short)MathUtil.readVarInt(datainputstream));
                }

                frameset.duration = MathUtil.readVarInt(datainputstream);
                itemlist.items[f] = frameset;
                maxSymbolsWidth = Math.max(itemlist.items[f].frames.length, maxSymbolsWidth);
            }

            frames[g] = itemlist;
        }

    }

    int width;
    int height;
    int maxSymbolsWidth;
    ItemList frames[];
    Hashtable parts;
    Vector symbols;
}
