/*
 * Reads the packed resources back through the game's own readers: ResourceReader, Text, Frame,
 * PaperDoll and LevelData. The emulator is started once for the class, and the string tables are
 * parsed here the way the game does. Tests walk AssetFiles.files by index and pair each sprite
 * file with its same-named image. Drawing goes to a fresh off-screen 240x320 canvas, where only
 * the absence of exceptions is checked. Font work runs while the game thread rests, because the
 * running game uses the same global font state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reads the packed data back through the game's own readers. */
public class ResourcesTest {

	@BeforeClass
	public static void startHost() throws Exception {
		assertNotNull(Emulator.start());
		// the game loads the strings as it starts; wait for that, then read them here as it does
		Emulator.waitUntil(() -> stringsLoaded(), 30000);
		assertEquals(4, Text.parseHeader(ResourceReader.readBytes(id("hdr"))));
		assertEquals(243, Text.loadGroup(1));
	}

	private static boolean stringsLoaded() {
		try {
			// A RuntimeException here counts as not loaded yet, so polling goes on instead of
			// ending the set-up.
			return Text.isGroupLoaded(1);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static int id(String name) {
		int id = MathUtil.getResourceId(name);
		// Fails with the resource's name, rather than letting a negative index break a later read.
		assertTrue(name, id >= 0);
		return id;
	}

	private static GraphicsContext canvas() {
		// A new image each call, so no drawing state carries over between tests.
		return Text.createImage(240, 320).createPainter();
	}

	@Test
	public void everyResourceIsInTheArchive() {
		for (int i = 0; i < AssetFiles.files.length; i++) {
			String name = AssetFiles.files[i];
			byte[] data = ResourceReader.readBytes(i);
			assertTrue(name, data != null && data.length > 0);
			// The two colour-variant font images are not read alone; measureFonts loads them only
			// as the second argument of loadImage.
			if (name.endsWith(".png") && i != id("fnt_med_green.png") && i != id("font_mg_yellow.png")) {
				assertNotNull(name, ResourceReader.readImage(i));
			}
		}
		// A standard MIDI file begins with the bytes "MThd".
		assertEquals('M', ResourceReader.readBytes(id("menu_loop.mid"))[0]);
		assertEquals(28, ResourceReader.readBytes(id("player.ai")).length);
		assertEquals(225, ResourceReader.readBytes(id("enemies.ai")).length);
	}

	@Test
	public void stringsLoadInEnglishAndAPlaceholderLocale() {
		// The current locale is saved and restored at the end, so other tests keep the locale the
		// game was using.
		int locale = Text.getLocaleIndex();
		assertTrue(Text.setLocaleIndex(0));
		assertEquals("EXIT GAME?", Text.getString(61, null).toString());
		// String 27 holds a placeholder that format fills, giving "Buy for 300?".
		assertEquals("Buy for 300?", Text.getString(27, null).format(300).toString());
		assertEquals(" ", Text.getString(0, null).toString());
		assertTrue(Text.setLocaleIndex(2));
		// In locale 2 the test data prefixes the English text with "[th] ".
		assertEquals("[th] EXIT GAME?", Text.getString(61, null).toString());
		assertTrue(Text.setLocaleIndex(0));
		assertEquals("English", Text.getString(241, null).toString());
		Text.setLocaleIndex(locale);
	}

	@Test
	public void fontsDecodeAndMeasure() throws InterruptedException {
		Emulator.whileResting(ResourcesTest::measureFonts); // the running game draws with the same font state
	}

	private static void measureFonts() {
		Object med = Text.decodeFontData(ResourceReader.loadImage(id("fnt_med.png"), id("fnt_med_green.png")),
				ResourceReader.readBytes(id("fnt_med.rff")));
		Object mg = Text.decodeFontData(ResourceReader.loadImage(id("font_mg.png"), id("font_mg_yellow.png")),
				ResourceReader.readBytes(id("font_mg.rff")));
		Object sml = Text.decodeFontData(ResourceReader.readImage(id("fnt_sml.png")), ResourceReader.readBytes(id("fnt_sml.rff")));
		Object[] fonts = { med, mg, sml };
		Text.setGraphics(canvas());
		for (int f = 0; f < fonts.length; f++) {
			// decodeFontData returns an Object array whose first element must be set for
			// setFontObject to take it.
			assertNotNull(((Object[]) fonts[f])[0]);
			Text.setFontObject(fonts[f]);
			assertTrue(Text.getLineHeight() > 8);
			// A taller line and a wider "WWW" than "W" show the metrics were decoded. The draw
			// calls then check that text and a stored string render without exceptions.
			assertTrue(Text.getTextWidth(new PackedString("WWW")) > Text.getTextWidth(new PackedString("W")));
			Text.drawText(new PackedString("Hello, world! 0123"), 10, 10, 20);
			Text.drawText(Text.getString(7, null), 10, 30, 20);
		}
	}

	@Test
	public void everySpriteSheetDraws() {
		GraphicsContext g = canvas();
		for (int i = 0; i < AssetFiles.files.length; i++) {
			String name = AssetFiles.files[i];
			if (!name.endsWith(".pck")) continue;
			// Each .pck is paired with the .png of the same base name, giving Frame(imageId,
			// dataId).
			Frame frame = new Frame(id(name.replace(".pck", ".png")), i);
			assertNotNull(name, frame.source);
			assertTrue(name, frame.columns.length > 0 && frame.frameIds2[0] > 0 && frame.frameSets[0] > 0);
			// Every set, row and column is drawn, so a bad cell anywhere in a sheet would throw.
			for (int s = 0; s < frame.columns.length; s++)
				for (int r = 0; r < frame.rows[s]; r++)
					for (int c = 0; c < frame.columns[s]; c++) frame.drawFrame(g, 100, 100, s, r, c, 3, -1);
		}
		Frame tiles = new Frame(id("dc_tiles.png"), id("dc_tiles.pck"));
		assertEquals(2, tiles.columns.length);
	}

	@Test
	public void everyPaperDollDraws() {
		GraphicsContext g = canvas();
		for (int i = 0; i < AssetFiles.files.length; i++) {
			String name = AssetFiles.files[i];
			if (!name.endsWith(".paperdoll.bin")) continue;
			PaperDoll doll = new PaperDoll(i);
			assertTrue(name, doll.frames.length >= 2);
			String part = (String) doll.symbols.elementAt(0);
			// Only the first symbol gets a part attached, so draw has an image for at least that
			// part.
			doll.addPart(part, new Frame(id(part + ".png"), id(part + ".pck")));
			for (int group = 0; group < doll.frames.length; group++)
				for (int cell = 0; cell < doll.frames[group].items.length; cell++) {
					assertTrue(doll.frames[group].items[cell].duration > 0);
					doll.draw(g, group, cell, 120, 160, 3, 0);
				}
		}
		// Plays the last range of drillerRanges and advances it by 1000 ms to check that an
		// animation runs over a loaded paper doll.
		Animation driller = new Animation();
		driller.setFrames(GameConstants.drillerRanges, new PaperDoll(id("driller_master.paperdoll.bin")));
		driller.play(GameConstants.drillerRanges.length - 1, 2, -1);
		driller.update(1000, 0);
	}

	@Test
	public void libraryHoldsPropertiesAndSprites() throws Exception {
		LevelData library = new LevelData(id("t3.library.lib"));
		assertTrue(library.sprites.length > 10);
		boolean collisionType = false;
		for (int i = 0; i < library.properties.length; i++) {
			// At least one property must be named "Collision Type" with kind 1.
			collisionType |= library.properties[i].name.equals("Collision Type") && library.properties[i].kind == 1;
		}
		assertTrue(collisionType);
		assertTrue(library.sprites[0].hasCollisionType);
		assertTrue(library.sprites[0].collisionWidth > 0);
		// ResourceReader is itself a stream, and DataInputStream reads its ints big-endian.
		DataInputStream pals = new DataInputStream(new ResourceReader(id("pals.bin")));
		assertEquals(48, pals.readInt());
		assertEquals(0x504C5445, pals.readInt());
	}
}
