/*
 * Checks PackedString formatting: "\0" takes the argument, a doubled backslash gives one
 * backslash, and a wide-character argument gives a result of encoding 0 that keeps its characters.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PackedStringTest {

	@Test
	public void argumentsFillTheirPlaceholders() {
		assertEquals("Score: 250 pts", new PackedString("Score: \\0 pts").format(250).toString());
		assertEquals("a\\b", new PackedString("a\\\\b").format(1).toString());
	}

	@Test
	public void wideArgumentsWidenTheResult() {
		char[] wide = { 'x', '\u0e01' };
		PackedString result = new PackedString("[\\0]").format(new PackedString(wide, 0, 2));
		assertEquals(0, result.getEncoding());
		assertEquals("[x\u0e01]", result.toString());
		assertEquals("\u0e01", new PackedString(wide, 1, 1).toString());
	}
}
