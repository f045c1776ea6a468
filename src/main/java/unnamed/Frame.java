/*
 * Holds a sprite sheet image with the layout of its sub-images, read from a packed resource, and
 * draws one sub-image at a time. load reads a pool of value pairs, then named strips, each a grid
 * of columns by rows whose cells are numbered consecutively via cellOffsets, then per-image
 * rectangles, transforms and anchors. drawFrame turns strip, row and column into an image index,
 * combines the stored transform with a shader through GameConstants.symmetryTable, applies
 * alignment flags and anchors, then calls drawRegion.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class Frame implements Tuning {

	public ImageBuffer source;
	/**
	 * Maps strip names to strip indices; strips with empty names are left out.
	 */
	public Hashtable nameIndex;
	private int imageCount;
	/**
	 * Per-image values copied from the pair pool; drawFrame uses them for alignment and for anchor
	 * mirroring.
	 */
	public short[] frameIds2, frameSets;
	private short[] offsetX, offsetY;
	private short[] frameWidth, frameHeight;
	private short[] anchorY, anchorX;
	private short[] transforms;
	public short columns[], rows[];
	/**
	 * Index of each strip's first image: the running sum of the cell counts of earlier strips.
	 */
	private short[] cellOffsets;

	public Frame(ImageBuffer image) {
		source = image;
		// The layout comes from resource 75.
		load(75);
	}
	
	public Frame(int imageResId, int bufferFileId) {
		source = ResourceReader.readImage(imageResId);
		load(bufferFileId);
	}
	
	private void load(int bufferFileId) {
		int accum_bits;
		try {
			ResourceReader input = new ResourceReader(bufferFileId);
			DataInputStream dataInput = new DataInputStream(input);
			short tmp_cell_id[], tmp_sheet_id[];
			int ca, ck;
			int remap;
			// The pair pool comes first because image entries refer to it by index.
			ck = ca = MathUtil.readPackedInt(dataInput);
			tmp_cell_id = new short[ck];
			tmp_sheet_id = new short[ck];
			
			for(int i=0;i<ca;i++) {
				tmp_cell_id[i] = (short) MathUtil.readPackedInt(dataInput);
				tmp_sheet_id[i] = (short) MathUtil.readPackedInt(dataInput);
			}
			int itemCount = MathUtil.readPackedInt(dataInput);
			nameIndex = new Hashtable(itemCount);
			accum_bits = 0;

			columns = new short[itemCount];
			rows = new short[itemCount];
			cellOffsets = new short[itemCount];
			for(int i=0;i<itemCount;i++) {
				String name;
				name = dataInput.readUTF();
				if(name.length() != 0) {
					nameIndex.put(name, new Integer(i));
				}
				columns[i] = (short) MathUtil.readPackedInt(dataInput);
				rows[i] = (short) MathUtil.readPackedInt(dataInput);
				// Example: strips of 4 by 2 and 3 by 1 get offsets 0 and 8, so the second strip's
				// cells are images 8 to 10.
				if(i > 0) {
					int W;
					W = columns[i - 1] * rows[i - 1];
					accum_bits += W;
					cellOffsets[i] = (short) accum_bits;
				}
			}
			this.imageCount = MathUtil.readPackedInt(dataInput);
			frameIds2 = new short[imageCount];
			frameSets = new short[imageCount];
			offsetX = new short[imageCount];
			offsetY = new short[imageCount];
			frameWidth = new short[imageCount];
			frameHeight = new short[imageCount];
			anchorY = new short[imageCount];
			anchorX = new short[imageCount];
			transforms = new short[imageCount];
			
			for(int i=0;i<imageCount;i++) {
				int a;
				a = MathUtil.readPackedInt(dataInput);
				// bit 7 marks a transformed copy of an earlier image
				if((a >> 7 & 1) == 0) {
					// A new image takes its pair from the pool and reads its own source rectangle;
					// its transform stays 0.
					remap = MathUtil.readPackedInt(dataInput);
					frameIds2[i] = tmp_cell_id[remap];
					frameSets[i] = tmp_sheet_id[remap];
					offsetX[i] = (short) MathUtil.readPackedInt(dataInput);
					offsetY[i] = (short) MathUtil.readPackedInt(dataInput);
					frameWidth[i] = (short) MathUtil.readPackedInt(dataInput);
					frameHeight[i] = (short) MathUtil.readPackedInt(dataInput);
				} else {
					// A copy reuses an earlier image's rectangle and pair and stores the flag's
					// low three bits as its transform, so remap must name an image already read.
					remap = MathUtil.readPackedInt(dataInput);
					transforms[i] = (short) (a & 7);
					frameIds2[i] = frameIds2[remap];
					frameSets[i] = frameSets[remap];
					offsetX[i] = offsetX[remap];
					offsetY[i] = offsetY[remap];
					frameWidth[i] = frameWidth[remap];
					frameHeight[i] = frameHeight[remap];
				}
				// Anchors are read for every image, copies included.
				anchorY[i] = (short) MathUtil.readPackedInt(dataInput);
				anchorX[i] = (short) MathUtil.readPackedInt(dataInput);
			}
			dataInput.close();
		} catch(Exception ex) {
			System.out.println("Failed creating PackedImage");
			ex.printStackTrace();
		}
	}

	/**
	 * Draws row frame of strip 0 at column 0 with flag 1 alignment.
	 */
	public final void draw(GraphicsContext g, int x, int y, int frame) {
		drawFrame(g, x, y, 0, frame, 0, 1, -1);
	}

	/**
	 * Draws column col of strip 0's first row with the caller's flags.
	 */
	public final void drawAt(GraphicsContext g, int x, int y, int col, int flags) {
		drawFrame(g, x, y, 0, 0, col, flags, -1);
	}

	/**
	 * Example: a strip with offset 8 and 3 columns, at row 0 and column 2, gives image 10.
	 */
	public final void drawFrame(GraphicsContext g, int x, int y, int frame_row, int item, int col, int flags, int shader) {
		int strip = frame_row;
		int remap = item;
		int page = col;
		int frameIndex = cellOffsets[strip] + (remap * columns[strip] + page);
		short sx = frameIds2[frameIndex];
		short sy = frameSets[frameIndex];
		short sw = frameWidth[frameIndex];
		short sh = frameHeight[frameIndex];
		
		// A shader of -1 selects row 0 of the symmetry table.
		shader = shader == -1 ? 0:shader;
		short transform = GameConstants.symmetryTable[shader][transforms[frameIndex]];
		int dx = 0;
		int dy = 0;
		short ox = anchorX[frameIndex];
		short oy = anchorY[frameIndex];
		int rw = sx - (sw + anchorX[frameIndex]);
		int rh = sy - (sh + anchorY[frameIndex]);
		// Transforms 4 to 7 swap the pair values, so alignment uses the rotated extent.
		switch (transform) {
			case 4:
			case 5:
			case 6:
			case 7:
			{
				short tmp = sx;
				sx = sy;
				sy = tmp;
			}
			break;
		}
		// Flag 1 centres horizontally, otherwise flag 8 shifts by the full extent less one; flags
		// 2 and 32 do the same vertically.
		if((flags & 1) != 0) {
			x -= sx >> 1;
		}
		else if((flags & 8) != 0) {
			x -= sx - 1;
		}
		if((flags & 2) != 0) {
			y -= sy >> 1;
		}
		else if((flags & 32) != 0) {
			y -= sy - 1;
		}
		// Unmirrored axes use the stored anchor; mirrored ones use rw or rh, the pair value minus
		// size and anchor.
		switch (transform) {
			case 0:
				dx = ox;
				dy = oy;
				break;

			case 1:
				dx = ox;
				dy = rh;
				break;

			case 2:
				dx = rw;
				dy = oy;
				break;

			case 3:
				dx = rw;
				dy = rh;
				break;

			case 4:
				dx = oy;
				dy = ox;
				break;

			case 5:
				dx = rh;
				dy = ox;
				break;

			case 6:
				dx = oy;
				dy = rw;
				break;

			case 7:
				dx = rh;
				dy = rw;
				break;
		}
		g.drawRegion(source, offsetX[frameIndex], offsetY[frameIndex], sw, sh, transform, x + dx, y + dy, 20);
	}
}
