/*
 * For each of the 15 levels, builds its engine, creates the world from the map given in LEVELS,
 * and compares the number of placements with the count stored at the start of that map. It then
 * looks up each kind3 code listed for the level, and checks that kinds 14 and 42 have a linked
 * object and that kinds 18 and 14 are among the flagged placements.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelMapsTest {

	/** Per level 0..14: its placement map, then the kind3 codes the level needs in it. */
	private static final int[][] LEVELS = {
		{ 145, 8, 18, 43, 21, 26, 3 }, { 146, 8, 18, 43, 20, 4 }, { 147, 8, 18, 14, 42, 7 },
		{ 151, 8, 18, 26 }, { 152, 8, 18, 14 }, { 139, 8, 18, 20, 10, 4 }, { 140, 8, 18, 20, 11, 4 },
		{ 148, 8, 18, 20, 31, 4 }, { 149, 8, 18, 26 }, { 150, 8, 18, 14, 12, 15, 16 },
		{ 142, 8, 18, 20, 28, 4 }, { 141, 8, 18, 26 }, { 143, 8, 18, 14, 42, 7 },
		{ 144, 8, 18, 14, 12, 38 }, { 153, 14 } };

	private static MathUtil game;

	/**
	 * The host is started once, for the engine and resources that the maps need.
	 */
	@BeforeClass
	public static void startHost() throws Exception {
		game = Emulator.start();
	}

	@Test
	public void everyMapLoadsTheObjectsOfItsLevel() throws Exception {
		// the game thread rests meanwhile, as the maps are read through the same archive reader
		com.ea.sdk.SDKMIDlet.instance.paused = true;
		Thread.sleep(300);
		try {
			readEveryMap();
		} finally {
			com.ea.sdk.SDKMIDlet.instance.paused = false;
		}
	}

	private void readEveryMap() throws Exception {
		for (int level = 0; level < LEVELS.length; level++) {
			int mapId = LEVELS[level][0];
			GameEngine engine = GameEngine.createEngine(level, game);
			engine.createWorld(mapId);
			Vector objects = new Vector();
			// Fixed and floating placements are counted together, as the map's count covers both
			// kinds.
			for (int i = 0; i < engine.world.fixedPlacements.size(); i++) objects.addElement(engine.world.fixedPlacements.elementAt(i));
			for (int i = 0; i < engine.world.floatingPlacements.size(); i++) objects.addElement(engine.world.floatingPlacements.elementAt(i));
			// The count expected is the variable-length integer read at the start of the map's
			// resource.
			assertEquals("objects read from map " + mapId, MathUtil.readVarInt(new DataInputStream(new ResourceReader(mapId))), objects.size());
			// Starts at 1, since the first entry of each row is the map id.
			for (int k = 1; k < LEVELS[level].length; k++) {
				LevelObject found = null;
				// The first object of the wanted kind is used; assertNotNull below fails if there
				// is none.
				for (int i = 0; i < objects.size() && found == null; i++)
					if (((LevelObject) objects.elementAt(i)).kind3 == LEVELS[level][k]) found = (LevelObject) objects.elementAt(i);
				assertNotNull("level " + level + " has kind3 " + LEVELS[level][k], found);
				// triggers, boss paths and touched objects need their link and collision box
				if (found.kind3 == 14 || found.kind3 == 42) assertNotNull("link of kind3 " + found.kind3 + " on level " + level, found.linkedObject);
				// As && binds tighter than ||, kind3 18 must be flagged on every level, and 14 on
				// every level but 14.
				if (found.kind3 == 18 || found.kind3 == 14 && level != 14) assertTrue("level " + level + " touches kind3 " + found.kind3, engine.world.flaggedPlacements.contains(found));
			}
		}
	}
}
