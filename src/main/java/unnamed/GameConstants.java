/*
 * Read-only lookup tables shared by every class that implements this interface. Most are array
 * literals, while speedGain, areaFirstLevels, pairRanges and spriteRanges are filled in once, when
 * the interface is initialized, by static methods of the nested Tables class. The arrays are
 * ordinary mutable Java arrays, so a write into one is seen by every user.
 */
package unnamed;

/**
 * Constant tables
 */
public interface GameConstants extends Constants {

	/**
	 * This value is computed once. The division is integer division, so any remainder of
	 * toFixed(75) over 100 is dropped.
	 */
	int speedGain = Tables.initSpeedGain();
	short[][] parallaxFactors = {
		{320, 350, 128},
		{320, 350, 128},
		{320, 350, 128},
		{128, 89, 20},
		{128, 89, 20},
		{128, 89, 320},
		{128, 89, 320},
		{128, 89, 320},
		{320, 128, 89},
		{128, 89, 320},
		{128, 89, 320},
		{128, 89, 320},
		{128, 89, 20},
		{128, 89, 320},
		{230, 215, 200}
	};
	
	/**
	 * Maps each of the 14 level indexes to its group. The group sizes are 3, 2, 2, 3 and 4, the
	 * same sizes that areaFirstLevels sums.
	 */
	byte[] levelGroupIndex = {0, 0, 0, 
						   1, 1, 
						   2, 2, 
						   3, 3, 3, 
						   4, 4, 4, 4};
	
	/**
	 * Holds running totals of those group sizes, {0, 3, 5, 7, 10, 14}. Entry g is the first level
	 * index of group g, so levelGroupIndex[areaFirstLevels[3]] is levelGroupIndex[7], which is 3.
	 */
	byte[] areaFirstLevels = Tables.initAreaFirstLevels();
	short[][] optimusRanges = {{0,5},{6,11},{12,23},{24,30},{31,40},{41,48},{49,57},{58,70},
			{71,81},{82,103},{104,109},{107,109},{110,113}, {0,6}};
	short[][] bumblebeeRanges = {{0,3},{4,13},{14,20},{21,27},{28,34},{35,39},{40,42},{43,51},
			{52,65},{66,72},{71,72},{73,73},{74,78},{77,78},{79,79},{80,86}};
	short[][] tileIndexTable = {{0,0},{2,1},{3,2},{4,3},{5,4},{6,5},{7,6},{8,7},{9,8},{10,9},{11,10},{12,11},{13,15}};
	short[][] scoreOffsetsA = {{47,54,70,81,102},{34,39,42,49,65}};
	short[][] scoreOffsetsB = {{46,53,67,76,91},{32,38,42,48,58}};
	short[] groupLimitsA = {108,72};
	short[] groupLimitsB = {90,78};
	short[][][] stepTable = {
		{{1,2,0},{2,3,0},{2,3,4}},
		{{1,2,0},{2,4,0},{2,4,5}}
	};
	short[] startLimits = {1,81};
	short[] endLimits = {4,84};
	short[][] pursuerRanges = {
		{0,1},{2,4},{5,10},{11,17},{18,21}
	};
	short[][] menuRanges = {{0,3},{4,13},{14,20},{21,29},{30,32},{33,38}};
	short[][] helpRanges = {{0,3},{4,13},{14,16},{17,23},{24,25},{26,31}};
	short[][] aboutRanges = {{0,3},{4,13},{14,20},{21,29},{30,34},{30,32}};
	short[][] optionRanges = {{0,3},{4,13},{14,19},{20,22},{23,29}};
	short[][] listRanges = {{0,3},{4,13},{14,20},{21,29},{30,32},{33,39}};
	short[] animFrames = {1,2,3,2,7,4,1,2,7,4};
	short[][] attackerRanges = {{0,3},{4,13},{14,18},{19,27},{28,30},{31,37},{38,40},{41,46},{47,55},{56,58},
			{59,59},{60,61},{62,67},{66,67},{62,65}};
	short[] arrowRowsA = {22, 13, 1};
	short[] arrowRowsB = {23, 14, 2};
	short[] arrowRowsC = {24, 15, 3};
	short[] arrowRowsD = {27, 21, 12};
	short[][] drillerRanges = {
		{0x00, 0x0B}, {0x0C, 0x14}, {0x15, 0x18}, {0x19, 0x20},
		{0x21, 0x29}, {0x2A, 0x2E}, {0x2F, 0x36}, {0x37, 0x3F},
		{0x40, 0x44}, {0x45, 0x4C}, {0x4D, 0x55}, {0x56, 0x5A},
		{0x5B, 0x61}, {0x62, 0x6A}, {0x6B, 0x6E}, {0x6F, 0x76},
		{0x77, 0x7F}, {0x80, 0x84}, {0x85, 0x8C}, {0x8D, 0x95},
		{0x96, 0x9A}, {0x9B, 0xA1}, {0xA2, 0xAA}, {0xAB, 0xAE}, 
		{0xAF, 0xB6}, {0xB7, 0xBF}, {0xC0, 0xC4}, {0xC5, 0xCB},
		{0xCC, 0xD7}, {0xD8, 0xE0}, {0xE1, 0xE4}, {0xE5, 0xE7}, 
		{0xE8, 0xED}, {0xEE, 0xF1}, {0xF2, 0xFA}
	};
	short[] slamHitFrames = {0x1A, 0x30, 0x47, 0x70, 0x87, 0xB0, 0xE7};
	short[][] drillerDamageRanges = {{0,3},{5,10},{11,14},{16,19}};
	short[][] shockwaveRanges = {
		{0,3},{4,11},{12,19},{20,25},{26,32},
		{33,35},{36,53},{36,38},{39,41},{42,44},{45,47},{48,50},{51,53},{4,4}
	};
	
	short[] aimShotFrames = {38,41,44,47,50,53};
	short[] aimAngles = {0x80,0x70,0x60,0x50,0x40,0x30};
	
	short[] aimFirstFrames = {36,39,42,45,48,51};
	
	short[][] digitRanges = {{0,0},{1,1},{2,2},{3,3},{4,4},{5,5},{6,6},{7,9}};
	short[][] stateRanges = {{0,0},{1,4}};
	short[][] flagRanges = {{0,2},{3,3}};
	
	short[][] pairRanges = Tables.initPairRanges();
	short[][] pickupRanges = {{0,2},{3,15},{16,18},{19,31},{32,34},{35,48},{49,53}};
	
	short[][] effectRanges = {{0,0},{1,6},{7,10},{11,18},{19,22},{23,28},{29,29},{30,35},{36,39},{40,40},{41,41},{42,43},{43,43}};
	/**
	 * Four {x, y} offsets in which only x varies: index 1 steps -1, index 3 steps +1, and indexes
	 * 0 and 2 give no movement.
	 */
	short[][] deltaTable = {{0,0},{-1,0},{0,0},{1,0}};
	short[][] gridRanges = {{0,2},{3,3},{4,15},{16,18},{19,20},{21,26}};
	short[][] boardRanges = {{0,7},{8,13},{14,19},{20,22},{23,29}};
	short[][] cornerRanges = {{0,0},{1,11},{12,20},{21,36}};
	short[][] borderRanges = {{0,3}};
	short[] comboPoints = {6, 8, 10};
	short[][] flipRanges = {{0,1}};
	short[][] spriteRanges = Tables.initSpriteRanges();
	short[][] pairRangesB = {{0,3},{4,7}};
	short[][] hudReactionRanges = {{0,7},{8,13},{14,18}};
	short[] bonusScores = {0, 0, 100, 0, 0, 0, 0, 0, 0, 200, 0, 0, 300, 400};
	/**
	 * Eight permutations of 0 to 7. Row 0 is the identity and entry [i][0] equals i.
	 */
	short[][] symmetryTable = {
		{0,1,2,3,4,5,6,7}, {1,0,3,2,5,4,7,6}, {2,3,0,1,6,7,4,5},{3,2,1,0,7,6,5,4},
		{4,6,5,7,0,2,1,3}, {5,7,4,6,1,3,0,2}, {6,4,7,5,2,0,3,1},{7,5,6,4,3,1,2,0}
	};
	/**
	 * One text id per level, 14 in all, indexed by HighScoresScreen's levelIndex (0 to 13) and
	 * passed to Text.getString.
	 */
	short[] levelNameIds = {45, 47, 49, 90, 92, 12, 14, 237, 238, 239, 28, 30, 32, 34};

	/** The tables' initializers: a class, since an interface holds no methods on the phone. */
	final class Tables {
	/**
	 * @return the fixed-point value of 75, divided by 100
	 */
	static int initSpeedGain() {
		short[] ranges = {
			100, 200, 300, 400, 500,
			50, 100, 150,
			50, 100, 200, 400, 500,
			100, 400, 1000
		};
		return MathUtil.toFixed(75) / 100;
	}

	/**
	 * Running totals of the page sizes, starting at 0
	 */
	static byte[] initAreaFirstLevels() {
		byte[] table = {3, 2, 2, 3, 4};
		byte[] pageBreaks = new byte[table.length+1];
		byte currentTotal = 0;
		
		for (int i = 0; i < table.length; i++) {
			// The total is stored before the size is added, so entry i is the sum of the sizes of
			// the groups before i; for i = 2 it is 3 + 2 = 5.
			pageBreaks[i] = currentTotal;
			currentTotal += table[i];
		}
		// The extra last slot holds the grand total, 14, so group g runs from entry g up to but
		// not including entry g + 1.
		pageBreaks[pageBreaks.length-1] = currentTotal;
		
		return pageBreaks;
	}
	
	static short[][] initPairRanges() {
		short[][] ranges = {{0,0},{1,6}};
		// The returned table is fixed: the first row is {14, 14} and the other rows cover 1 to 13
		// in three consecutive spans.
		return new short[][] {{14,14}, {1,4}, {5,8}, {9,13}};
	}

	static short[][] initSpriteRanges() {
		short[][] firstRanges = {{0,0},{1,3}};
		short[][] secondRanges = {{0,0},{1,5}};
		short[][] thirdRanges = {{0,6},{0,3}};
		return new short[][] {{0,6},{7,10}};
	}
}
}
