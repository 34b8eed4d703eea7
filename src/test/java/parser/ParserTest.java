/*
 * Checks Parser's argument handling and usage text on a fresh parser per test that knows -f,
 * taking a value named file, and the flag -help.
 */
package parser;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParserTest {
	Parser parser = new Parser();
	Option file = parser.addOption("-f", true, "file", "input file");
	Option help = parser.addOption("-help", false, null, "print this help message");

	@Test
	public void parseKeepsOperandsAndLastValue() throws ParserException {
		// The second -f overrides x, and the operands keep their order.
		assertArrayEquals(new String[] {"a", "b"}, parser.parse(new String[] {"a", "-f", "x", "b", "-f", "-help"}));
		assertTrue(parser.hasOption(file));
		// A value that looks like a later option's name is only a value.
		assertEquals("-help", parser.getValue(file));
		assertFalse(parser.hasOption(help));
	}

	@Test
	public void missingValueThrows() {
		try {
			parser.parse(new String[] {"-f"});
			fail();
		} catch (ParserException e) {
			assertEquals("Value is missing for parameter -f", e.getMessage());
		}
	}

	@Test
	public void secondParseForgetsFirst() throws ParserException {
		parser.parse(new String[] {"-help", "-f", "x"});
		// An empty parse must clear the present flag and value left by the first.
		parser.parse(new String[] {});
		assertFalse(parser.hasOption(help));
		assertNull(parser.getValue(file));
	}

	@Test
	public void usageAlignsDescriptionsAtColumn12() {
		parser.addOption("-verylongname", false, null, "long");
		// Option names are padded to 12 columns: "-f file" has 7 characters and gets 5 spaces,
		// while -verylongname has 13, so its description moves to the next line after 12 spaces.
		assertEquals(" [-f file] [-help] [-verylongname] <url>\r\n"
				+ "\r\n-f file     input file"
				+ "\r\n-help       print this help message"
				+ "\r\n-verylongname\r\n            long", parser.getUsage("<url>"));
	}
}
