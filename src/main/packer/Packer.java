/*
 * Builds the game's binary resources from text sources in the data directory. main takes the
 * resource names, in order, from every double-quoted string in the AssetFiles source; each name's
 * position becomes its resource id. The passes art, strings, tables, library and header each fill
 * the shared res map. library also fills propIndex, propKinds and spriteIndex, and header fills
 * attributeDefs, so those passes must run before any .placements.map or .bin resource is generated
 * from maps/ or screens/. At the end every resource made must be on the name list, and archive
 * writes them in list order.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Packs the game's data at build time: java Packer.java <data dir> <out dir> <AssetFiles.java>.
 * Writes the archive (/index, /df<k>_0; resource id = index of the name in AssetFiles.files) and
 * the loose string files /t_<locale> into the output directory. The sources and their formats are
 * described in the data directory's README.md and in the comments of each file.
 */
public class Packer {

	/**
	 * The directory that lines resolves source files against; main sets it before any pass runs.
	 */
	static Path dataDir;
	/**
	 * Every resource made, by name; put refuses a second entry for the same name, and archive
	 * reads the entries in the order of the name list, not in insertion order.
	 */
	static final Map<String, byte[]> res = new LinkedHashMap<>();
	/**
	 * The width and height of each image made by flat; a doll in art.txt must name one of these
	 * images.
	 */
	static final Map<String, int[]> sizes = new HashMap<>();
	/**
	 * Maps a property name to its position in propKinds, which holds that property's type word;
	 * the position is the index written before each property value.
	 */
	static final Map<String, Integer> propIndex = new HashMap<>();
	static final List<String> propKinds = new ArrayList<>();
	/**
	 * Maps a sprite name to its order of definition in library.txt, starting at 0; object writes
	 * this index for a map object's sprite.
	 */
	static final Map<String, Integer> spriteIndex = new HashMap<>();

	public static void main(String[] args) throws Exception {
		dataDir = Paths.get(args[0]);
		Path out = Paths.get(args[1]);
		Files.createDirectories(out);
		List<String> names = new ArrayList<>();
		// Any quoted string counts as a name, including ones that are not file names, and the
		// order of appearance fixes the ids.
		Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
		while (m.find()) names.add(m.group(1));
		art();
		strings(out);
		tables();
		library();
		header();
		for (String n : names) {
			// ".placements.map" is 15 characters, so "a.placements.map" is generated from
			// maps/a.txt; a .bin already made by art is not rebuilt from a screen file.
			if (n.endsWith(".placements.map")) put(n, map(n.substring(0, n.length() - 15)));
			else if (n.endsWith(".bin") && !res.containsKey(n)) put(n, screen(n.substring(0, n.length() - 4)));
		}
		// Listed names that nothing produced are caught later, in archive.
		for (String n : res.keySet())
			if (!names.contains(n)) throw new IllegalStateException("not in AssetFiles: " + n);
		archive(names, out);
	}

	static void put(String name, byte[] data) {
		// Map.put returns the previous value, so a non-null result means the name was produced
		// twice.
		if (res.put(name, data) != null) throw new IllegalStateException("made twice: " + name);
	}

	/** The lines of a source file without comments and blank lines; null if there is no file. */
	static List<String> lines(String file) throws IOException {
		Path p = dataDir.resolve(file);
		// header, screen and map accept a null result; the other passes need their source file to
		// exist.
		if (!Files.exists(p)) return null;
		List<String> l = new ArrayList<>();
		for (String s : Files.readAllLines(p, StandardCharsets.UTF_8))
			if (!s.trim().isEmpty() && !s.trim().startsWith("#")) l.add(s);
		return l;
	}

	/**
	 * Collects bytes in memory; the inherited DataOutputStream writes multi-byte values
	 * big-endian.
	 */
	static final class Bin extends DataOutputStream {
		Bin() {
			super(new ByteArrayOutputStream());
		}

		/** Varint as AppController.readVarInt reads it: 7-bit groups, lowest first, 0x80 = more. */
		Bin varint(int n) throws IOException {
			// For 300 this writes 0xAC (44 with the more bit set), then 0x02. The shift is
			// unsigned, so -1 takes five bytes: four 0xFF, then 0x0F.
			for (; (n & ~0x7F) != 0; n >>>= 7) write(n & 0x7F | 0x80);
			write(n);
			return this;
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	// ---- art: flat palette PNGs, .pck layouts, tile sets, paper dolls, fonts, palettes, MIDI

	static void art() throws Exception {
		List<String[]> dolls = new ArrayList<>();
		// Each line is "kind args : name name ...", and every name after the colon is built with
		// the same args.
		for (String line : lines("art.txt")) {
			String[] lr = line.split(":");
			String[] w = lr[0].trim().split("\\s+");
			for (String name : lr[1].trim().split("\\s+")) {
				switch (w[0]) {
				case "tiles": tiles(name, num(w[1]), w[2].split("\\*"), rgb(w[3]), rgb(w[4])); break;
				// Dolls are only recorded here, and are built after all lines have been read, so
				// that sizes already holds the image each doll names; the group count defaults to
				// 2.
				case "doll": dolls.add(new String[] { name, w[1], w[2], w.length > 3 ? w[3] : "2" }); break;
				case "font": font(name, num(w[1]), w[2].equals("1"), rgb(w[3])); break;
				case "plte": put(name + ".png", chunk("PLTE", textPalette(rgb(w[1])))); break;
				case "pals":
					Bin b = new Bin();
					// Six colours w[1] to w[6], each written as a whole PLTE chunk of 12 + 48
					// bytes. MathUtil.makeImage copies palette k from byte k * 60, so palette 2
					// starts at byte 120.
					for (int k = 1; k <= 6; k++) b.write(chunk("PLTE", flatPalette(rgb(w[k]))));
					put(name + ".bin", b.bytes());
					break;
				case "midi":
					// The smallest MIDI file: a header with format 0, one track and 96 ticks per
					// quarter note, then a track that holds only the end-of-track event.
					put(name + ".mid", new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
							'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0 });
					break;
				default: flat(name, w);
				}
			}
		}
		for (String[] d : dolls) {
			// s is the width and height of the image named by the doll's second word.
			int[] s = sizes.get(d[2]);
			int cells = num(d[1]), groups = num(d[3]);
			Bin b = new Bin();
			b.varint(1).writeUTF(d[2]);
			b.varint(s[0]).varint(s[1]).varint(groups);
			for (int g = 0; g < groups; g++) {
				b.varint(cells);
				for (int c = 0; c < cells; c++) b.varint(1).varint(0).varint(0).varint(s[0] / 2).varint(s[1] / 2).varint(100);
			}
			put(d[0] + ".paperdoll.bin", b.bytes());
		}
	}

	/** A W x H image, and with a C*R layout a .pck whose row r is a band of shade r below it. */
	static void flat(String name, String[] w) throws IOException {
		// The size is written "WxH", for example "16x8"; the layout, when there is one, is "C*R".
		String[] wh = w[0].split("x");
		int width = num(wh[0]), height = num(wh[1]), cols = 1, rows = 1;
		if (w.length > 2) {
			cols = num(w[2].split("\\*")[0]);
			rows = num(w[2].split("\\*")[1]);
			Bin b = new Bin();
			b.varint(1).varint(width).varint(height).varint(1);
			b.writeUTF(name);
			b.varint(cols).varint(rows).varint(cols * rows);
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++) b.varint(0).varint(0).varint(0).varint(r * height).varint(width).varint(height).varint(0).varint(0);
			put(name + ".pck", b.bytes());
		}
		byte[] px = new byte[width * height * rows];
		// i / (width * height) is the band number, capped at 3. With five rows the bands get
		// palette indexes 0, 1, 2, 3 and 3: the colour, two lighter shades, then the darker one
		// twice.
		for (int i = 0; i < px.length; i++) px[i] = (byte) Math.min(i / (width * height), 3);
		sizes.put(name, new int[] { width, height });
		put(name + ".png", png(width, height * rows, px, flatPalette(rgb(w[1])), false));
	}

	static void tiles(String name, int tileSize, String[] crs, int firstColor, int secondColor) throws IOException {
		// The layout is "C*R*S": columns, rows and strips of tiles.
		int cols = num(crs[0]), rows = num(crs[1]), strips = num(crs[2]);
		Bin p = new Bin();
		p.varint(1).varint(tileSize).varint(tileSize).varint(strips);
		for (int s = 0; s < strips; s++) {
			// Strip 0 is called name, and later strips add their number: name1, name2, and so on.
			p.writeUTF(s == 0 ? name : name + s);
			p.varint(cols).varint(rows);
		}
		p.varint(cols * rows * strips);
		for (int s = 0; s < strips; s++)
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++) p.varint(0).varint(0).varint((r + c + s) % 2 * tileSize).varint(0).varint(tileSize).varint(tileSize).varint(0).varint(0);
		put(name + ".pck", p.bytes());
		byte[] px = new byte[2 * tileSize * tileSize];
		// The left half of each row uses palette index 0 and the right half uses index 4. For
		// tileSize 8 a row is 16 pixels, and i % 16 < 8 picks the left half.
		for (int i = 0; i < px.length; i++) px[i] = (byte) (i % (2 * tileSize) < tileSize ? 0 : 4);
		byte[] pal = flatPalette(firstColor);
		// Entry 4, bytes 12 to 14, is black in flatPalette. It is replaced by the first three
		// bytes of the second palette, which are the second colour itself because shade 0 adds
		// nothing.
		System.arraycopy(flatPalette(secondColor), 0, pal, 12, 3);
		put(name + ".png", png(2 * tileSize, tileSize, px, pal, false));
	}

	/** .rff + .png: ASCII 32..126 drawn from a JDK font, one part per glyph, top at the pen line. */
	static void font(String name, int size, boolean bold, int color) throws IOException {
		Font f = new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, size);
		// The glyph atlas is 240 pixels wide, and at most 128 tall, which is checked once the
		// glyphs have been drawn.
		BufferedImage img = new BufferedImage(240, 128, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setFont(f);
		g.setColor(java.awt.Color.WHITE);
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics fm = g.getFontMetrics();
		int asc = fm.getAscent(), desc = fm.getDescent(), h = asc + desc, x = 0, y = 0;
		Bin glyphs = new Bin(), offsets = new Bin(), codes = new Bin();
		for (char c = 32; c < 127; c++) {
			int adv = fm.charWidth(c);
			codes.writeShort(c);
			// Each character gets its code, the offset of its record in glyphs, its advance and
			// its part count; a space has no part and no atlas cell.
			offsets.writeShort(glyphs.size());
			glyphs.write(adv);
			glyphs.write(c == ' ' ? 0 : 1);
			if (c == ' ') continue;
			// A glyph that would cross the 240-pixel edge starts a new row of height h.
			if (x + adv > 240) {
				x = 0;
				y += h;
			}
			g.drawString(String.valueOf(c), x, y + asc);
			// The part record holds the atlas x and y, then 0 and -asc so that the glyph's top
			// sits ascent pixels above the pen line, then width adv and height h.
			glyphs.write(new byte[] { (byte) x, (byte) y, 0, (byte) -asc, (byte) adv, (byte) h });
			x += adv;
		}
		Bin b = new Bin();
		b.write(new byte[] { 0, 1, 2, (byte) asc, (byte) desc, 1, (byte) (size / 2), 0 });
		b.writeShort(95);
		b.writeShort(94);
		b.write(codes.bytes());
		b.write(offsets.bytes());
		b.write(glyphs.bytes());
		put(name + ".rff", b.bytes());
		int ih = y + h;
		if (ih > 128) throw new IllegalStateException(name + ": glyphs do not fit");
		byte[] px = new byte[240 * ih];
		// Grey values above 127 become index 1, the text colour; everything else becomes
		// transparent index 0.
		for (int i = 0; i < px.length; i++) px[i] = (byte) ((img.getRaster().getSample(i % 240, i / 240, 0) > 127) ? 1 : 0);
		put(name + ".png", png(240, ih, px, textPalette(color), true));
	}

	static int[] shade(int rgb, int k) {
		int[] c = { rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255 };
		// k = 0 keeps the colour, k = 1 and k = 2 add 48 and 96 with a cap at 255, and k = 3
		// halves it. For 0x804020, k = 1 gives (176, 112, 80) and k = 3 gives (64, 32, 16).
		for (int i = 0; i < 3; i++) c[i] = k == 3 ? c[i] / 2 : Math.min(255, c[i] + 48 * k);
		return c;
	}

	/** 16 entries: the colour, two lighter shades and a darker one, then black. */
	static byte[] flatPalette(int rgb) {
		// 48 bytes make 16 entries; entries 4 to 15 stay zero.
		byte[] p = new byte[48];
		for (int k = 0; k < 4; k++)
			for (int i = 0; i < 3; i++) p[k * 3 + i] = (byte) shade(rgb, k)[i];
		return p;
	}

	/** 16 entries: 0 the (transparent) background, 1 the text colour, then black. */
	static byte[] textPalette(int rgb) {
		byte[] p = new byte[48];
		// Entry 1 is bytes 3 to 5. Entry 0 stays black, and png makes it transparent through tRNS.
		p[3] = (byte) (rgb >> 16);
		p[4] = (byte) (rgb >> 8);
		p[5] = (byte) rgb;
		return p;
	}

	/**
	 * A PNG chunk: big-endian length, type, data, and a CRC-32 over the type and the data.
	 */
	static byte[] chunk(String type, byte[] d) throws IOException {
		Bin b = new Bin();
		b.writeInt(d.length);
		b.writeBytes(type);
		b.write(d);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(d);
		b.writeInt((int) crc.getValue());
		return b.bytes();
	}

	/** An 8-bit palette PNG; index 0 transparent when asked. */
	static byte[] png(int w, int h, byte[] px, byte[] pal, boolean transparent) throws IOException {
		Bin b = new Bin(), ihdr = new Bin();
		b.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		ihdr.writeInt(w);
		ihdr.writeInt(h);
		// Bit depth 8 and colour type 3 (indexed), with the default compression, filter and no
		// interlace.
		ihdr.write(new byte[] { 8, 3, 0, 0, 0 });
		b.write(chunk("IHDR", ihdr.bytes()));
		b.write(chunk("PLTE", pal));
		// One zero alpha byte makes palette index 0 fully transparent.
		if (transparent) b.write(chunk("tRNS", new byte[1]));
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			for (int y = 0; y < h; y++) {
				// Each scanline starts with filter type 0 (none); px must hold at least w * h
				// bytes.
				d.write(0);
				d.write(px, y * w, w);
			}
		}
		b.write(chunk("IDAT", z.toByteArray()));
		b.write(chunk("IEND", new byte[0]));
		return b.bytes();
	}

	// ---- strings: hdr and the loose /t_<locale> files (one group of all strings, BE16 chars)

	static void strings(Path out) throws IOException {
		List<String> l = lines("strings.txt");
		// The count is the second word of the first line; the locale codes follow the first 8
		// characters of the second line.
		int count = num(l.get(0).split(" ")[1]);
		String[] locales = l.get(1).trim().substring(8).trim().split("\\s+");
		String[] text = new String[count];
		// Ids with no line in the file keep this placeholder.
		for (int i = 0; i < count; i++) text[i] = "Text " + i;
		for (String s : l.subList(2, l.size())) {
			int sp = s.indexOf(' ');
			// A line is "id text"; an id alone, or an id followed only by a space, becomes a
			// single space.
			text[num(sp < 0 ? s : s.substring(0, sp))] = sp < 0 || sp == s.length() - 1 ? " " : s.substring(sp + 1);
		}
		Bin hdr = new Bin();
		hdr.write(new byte[] { 1, 0, 0, 0, 0, 0, 0, (byte) locales.length, 1, 1 });
		Bin sizesPerLocale = new Bin();
		for (int k = 0; k < locales.length; k++) {
			// Each locale code is padded or cut to exactly 5 characters.
			hdr.writeBytes((locales[k] + "     ").substring(0, 5));
			hdr.write(new byte[] { 0, 0 }); // style 0: 2-byte chars
			Bin t = new Bin(), d = new Bin();
			for (int i = 0; i < count; i++) {
				// The file holds count + 1 big-endian offsets into the character data, the last
				// being its size. For "Hi" and "Go" that is 0, 4 and 8.
				t.writeShort(d.size());
				// The first locale gets the plain text, and later ones get it tagged, so that
				// "Start" in locale "de" becomes "[de] Start"; single spaces stay untagged.
				String s = k == 0 || text[i].equals(" ") ? text[i] : "[" + locales[k] + "] " + text[i];
				for (char c : s.toCharArray())
					if (c < 32 || c > 126) throw new IllegalStateException("string " + i + ": not ASCII");
				d.writeChars(s);
			}
			t.writeShort(d.size());
			t.write(d.bytes());
			sizesPerLocale.writeShort(d.size());
			Files.write(out.resolve("t_" + locales[k]), t.bytes());
		}
		hdr.write(1);
		hdr.writeShort(count);
		hdr.write(sizesPerLocale.bytes());
		put("hdr", hdr.bytes());
	}

	// ---- .ai tables

	static void tables() throws IOException {
		String[] widths = null;
		Map<String, Bin> tables = new LinkedHashMap<>();
		Bin b = null;
		for (String line : lines("tables.txt")) {
			String[] w = line.trim().split("\\s+");
			// A "table name widths" line starts a new resource; widths is a comma list where 1
			// means a byte and anything else a short.
			if (w[0].equals("table")) {
				tables.put(w[1], b = new Bin());
				widths = w[2].split(",");
				continue;
			}
			// Each row must have exactly one field per width.
			if (w.length != widths.length) throw new IllegalStateException("tables.txt: wrong field count in: " + line);
			for (int i = 0; i < w.length; i++) value(b, widths[i].equals("1") ? "byte" : "short", w[i]);
		}
		for (Map.Entry<String, Bin> e : tables.entrySet()) put(e.getKey(), e.getValue().bytes());
	}

	// ---- t3.library.lib

	static void library() throws IOException {
		Bin props = new Bin(), sprites = new Bin();
		int count = 0;
		for (String line : lines("library.txt")) {
			if (line.startsWith("prop ")) {
				// The line is split into at most three words, so a property name may contain
				// spaces; the kind is written as 0 for string, 1 for int and 2 for any other kind.
				String[] w = line.trim().split("\\s+", 3);
				propIndex.put(w[2], propKinds.size());
				propKinds.add(w[1]);
				props.writeUTF(w[2]);
				props.write(w[1].equals("string") ? 0 : w[1].equals("int") ? 1 : 2);
			} else if (line.startsWith("sprite ")) {
				// "sprite name | prop=value | ..." defines a sprite with properties; any other
				// line, "anything: names", defines bare sprites.
				String[] f = line.substring(7).split("\\|");
				sprite(sprites, f[0].trim(), f, line);
				count++;
			} else {
				for (String n : line.split(":")[1].trim().split("\\s+")) {
					sprite(sprites, n, new String[] { n }, line);
					count++;
				}
			}
		}
		Bin b = new Bin();
		b.varint(propKinds.size()).write(props.bytes());
		b.varint(count).write(sprites.bytes());
		put("t3.library.lib", b.bytes());
	}

	static void sprite(Bin b, String name, String[] f, String line) throws IOException {
		// The index is taken before the entry is added, so the first sprite gets 0.
		if (spriteIndex.put(name, spriteIndex.size()) != null) throw new IllegalStateException("sprite twice: " + name);
		b.writeUTF(name);
		b.writeUTF("");
		properties(b, f, 1, line);
	}

	/** Attribute list (Attribute.read): count, then index and value per property. */
	static void properties(Bin b, String[] f, int from, String line) throws IOException {
		b.varint(f.length - from);
		for (int i = from; i < f.length; i++) {
			// A property given without "=value" gets the value "true".
			String[] kv = f[i].split("=", 2);
			Integer idx = propIndex.get(kv[0].trim());
			if (idx == null) throw new IllegalStateException("unknown property '" + kv[0].trim() + "' in: " + line);
			String kind = propKinds.get(idx);
			b.varint(idx);
			value(b, kind, kv.length > 1 ? kv[1].trim() : "true");
		}
	}

	/** A value as AppController.readTypedValue / Attribute.read reads its type. */
	static void value(Bin b, String type, String v) throws IOException {
		switch (type) {
		case "string": b.writeUTF(v); break;
		// byte, short, int and long all parse through num; a type not listed here writes nothing.
		case "byte": b.write(num(v)); break;
		case "short": b.writeShort(num(v)); break;
		case "int": b.writeInt(num(v)); break;
		case "long": b.writeLong(num(v)); break;
		case "number": b.varint(num(v)); break;
		case "boolean": case "bool": b.write(v.equals("true") || v.equals("1") ? 1 : 0); break;
		default:
		}
	}

	// ---- header.bin and the screens

	static final List<String[]> attributeDefs = new ArrayList<>();

	static void header() throws IOException {
		List<String> types = new ArrayList<>();
		Bin a = new Bin();
		List<String> l = lines("header.txt");
		for (String line : l == null ? new ArrayList<String>() : l) {
			// A line is "type name default". Types are numbered in their order of first
			// appearance, and each attribute writes its name, its type number as one byte, and its
			// default.
			String[] w = line.trim().split("\\s+", 3);
			if (!types.contains(w[0])) types.add(w[0]);
			attributeDefs.add(w);
			a.writeUTF(w[1]);
			a.write(types.indexOf(w[0]));
			value(a, w[0], w.length > 2 ? w[2] : "");
		}
		Bin b = new Bin();
		b.varint(types.size());
		for (String t : types) b.writeUTF(t);
		b.varint(attributeDefs.size()).write(a.bytes());
		put("header.bin", b.bytes());
	}

	static byte[] screen(String name) throws IOException {
		List<String> l = lines("screens/" + name + ".txt");
		Bin b = new Bin();
		int w = 240, h = 320;
		// An optional first line "size W H" overrides the default of 240 by 320.
		if (l != null && l.get(0).trim().startsWith("size ")) {
			String[] s = l.remove(0).trim().split("\\s+");
			w = num(s[1]);
			h = num(s[2]);
		}
		b.varint(w).varint(h);
		// A missing or empty screen file gives zero widgets.
		if (l == null || l.isEmpty()) b.varint(0);
		else widgets(b, l, 0, indent(l.get(0)), name);
		return b.bytes();
	}

	static int indent(String s) {
		int i = 0;
		while (i < s.length() && s.charAt(i) == ' ') i++;
		if (i < s.length() && s.charAt(i) == '\t') throw new IllegalStateException("tab in: " + s);
		return i;
	}

	/** Writes the widgets at indentation ind from line i on (with their children); returns the next line. */
	static int widgets(Bin b, List<String> l, int i, int ind, String screen) throws IOException {
		List<Integer> starts = new ArrayList<>();
		int end = i;
		// Lines at exactly ind are siblings, and deeper lines belong to the sibling above them;
		// the scan stops at the first line indented less.
		while (end < l.size() && indent(l.get(end)) >= ind) {
			if (indent(l.get(end)) == ind) starts.add(end);
			end++;
		}
		b.varint(starts.size());
		for (int s : starts) {
			String line = l.get(s);
			try {
				attributes(b, line);
			} catch (RuntimeException e) {
				throw new IllegalStateException("screens/" + screen + ".txt: " + e.getMessage() + " in: " + line, e);
			}
			int next = s + 1;
			// The child block takes its indentation from its first child line; a widget with no
			// deeper line writes a child count of 0.
			if (next < l.size() && indent(l.get(next)) > ind) widgets(b, l, next, indent(l.get(next)), screen);
			else b.varint(0);
		}
		return end;
	}

	static void attributes(Bin b, String line) throws IOException {
		for (String f : line.split("\\|")) {
			String[] kv = f.split("=", 2);
			int idx = -1;
			for (int k = 0; k < attributeDefs.size(); k++)
				if (attributeDefs.get(k)[1].equals(kv[0].trim())) idx = k;
			if (idx < 0) throw new IllegalStateException("unknown attribute '" + kv[0].trim() + "'");
			b.varint(idx);
			value(b, attributeDefs.get(idx)[0], kv.length > 1 ? kv[1].trim() : "");
		}
		// A varint of -1, five bytes, ends each widget's attribute list.
		b.varint(-1);
	}

	// ---- placement maps

	static byte[] map(String name) throws IOException {
		List<String> l = lines("maps/" + name + ".txt");
		Bin b = new Bin();
		b.varint(l == null ? 0 : l.size());
		for (String line : l == null ? new ArrayList<String>() : l) {
			try {
				object(b, line);
			} catch (RuntimeException e) {
				throw new IllegalStateException("maps/" + name + ".txt: " + e.getMessage() + " in: " + line, e);
			}
		}
		return b.bytes();
	}

	/** One object as LevelObject.load reads it. */
	static void object(Bin b, String line) throws IOException {
		String[] f = line.split("\\|");
		Map<String, String> o = new HashMap<>();
		List<String> props = new ArrayList<>();
		// The empty first entry stands in for the object name in f[0], which properties skips.
		props.add(""); // properties() starts at field 1
		for (int i = 1; i < f.length; i++) {
			String k = f[i].split("=", 2)[0].trim();
			// These eight keys, matched as whole names, become fixed fields; any other field is
			// written as a property.
			if (k.matches("sprite|x|y|w|h|rot|prev|link")) o.put(k, f[i].split("=", 2)[1].trim());
			else props.add(f[i]);
		}
		b.writeUTF(f[0].trim());
		String sp = o.get("sprite");
		if (sp != null && !spriteIndex.containsKey(sp)) throw new IllegalStateException("unknown sprite " + sp);
		b.varint(sp == null ? -1 : spriteIndex.get(sp));
		// The fields are x, y, then a 0, then w and h.
		b.varint(num(o.getOrDefault("x", "0"))).varint(num(o.getOrDefault("y", "0"))).varint(0);
		b.varint(num(o.getOrDefault("w", "0"))).varint(num(o.getOrDefault("h", "0")));
		b.write(num(o.getOrDefault("rot", "0")));
		for (String k : new String[] { "prev", "link" }) {
			// prev and link are each written as a presence flag, followed by a value only when
			// present.
			b.writeBoolean(o.containsKey(k));
			if (o.containsKey(k)) b.varint(num(o.get(k)));
		}
		properties(b, props.toArray(new String[0]), 1, line);
	}

	// ---- the archive (ResourceReader.loadIndex / lookupEntry)

	static void archive(List<String> names, Path out) throws IOException {
		List<Integer> lastIds = new ArrayList<>(), fileSizes = new ArrayList<>();
		int[] offsets = new int[names.size()];
		Bin file = new Bin();
		for (int id = 0; id < names.size(); id++) {
			byte[] r = res.get(names.get(id));
			if (r == null || r.length == 0) throw new IllegalStateException("no data for " + names.get(id));
			// Offsets are relative to the start of the resource's own file.
			offsets[id] = file.size();
			file.write(r);
			// A file is closed once it reaches 32768 bytes, so it can exceed that size by its last
			// resource; the final id always closes the last file.
			if (file.size() >= 32768 || id == names.size() - 1) {
				Files.write(out.resolve("df" + lastIds.size() + "_0"), file.bytes());
				lastIds.add(id);
				fileSizes.add(file.size());
				file = new Bin();
			}
		}
		Bin ix = new Bin();
		// Index layout: a 0 byte, the file count as LE16, bytes 4 and 0, then per file its last id
		// (LE16), its size (LE32) and a zero LE32, then the resource count and each offset.
		ix.write(0);
		writeLittleEndian(ix, lastIds.size(), 2);
		ix.write(new byte[] { 4, 0 });
		for (int k = 0; k < lastIds.size(); k++) {
			writeLittleEndian(ix, lastIds.get(k), 2);
			writeLittleEndian(ix, fileSizes.get(k), 4);
			writeLittleEndian(ix, 0, 4);
		}
		writeLittleEndian(ix, names.size(), 2);
		for (int off : offsets) writeLittleEndian(ix, off, 4);
		Files.write(out.resolve("index"), ix.bytes());
	}

	static void writeLittleEndian(Bin b, int v, int n) throws IOException {
		// The lowest byte comes first; write keeps only the low 8 bits of each shifted value.
		for (int i = 0; i < n; i++) b.write(v >> 8 * i);
	}

	static int num(String s) {
		// Takes "0x"-prefixed hex or signed decimal, so "0x1F" and "31" both give 31.
		return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	static int rgb(String s) {
		// Colours are plain hex with no prefix, for example "ff8000".
		return Integer.parseInt(s, 16);
	}
}
