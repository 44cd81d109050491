/*
 * Checks Config.readConfigFile against small JDBCINI texts, each written to its own file in a
 * JUnit temporary directory and then read into a ConfigInfo. One test gives texts that must be
 * rejected and checks the start of each error message. The other gives markup that must be skipped
 * or accepted and checks which values remain.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the JDBCINI file and the markup its scanner skips or accepts. */
class ConfigTest
{
	@TempDir
	Path dir;

	ConfigInfo read(String text) throws Exception
	{
		// createTempFile gives each call its own name, so several reads in one test do not
		// overwrite each other's text.
		Path file = Files.createTempFile(dir, "jdbcini", ".xml");
		Files.writeString(file, text);
		return Config.readConfigFile(file.toString());
	}

	@Test
	void brokenRulesThrow()
	{
		// The rejected cases are a DataSource without an ID, an ID that differs from its DSN, a
		// DSN that differs from the ID only by a trailing space, a Property whose ID k differs
		// from its Name j, an ID attribute with no value, and an unquoted ID value.
		for (String broken : new String[] {
			"<JDBCINI><DataSource><DSN>A</DSN></DataSource></JDBCINI>",
			"<JDBCINI><DataSource ID=\"A\"><DSN>B</DSN></DataSource></JDBCINI>",
			"<JDBCINI><DataSource ID=\"A\"><DSN>A </DSN></DataSource></JDBCINI>",
			"<JDBCINI><DataSource ID=\"A\"><Properties><Property ID=\"k\"><Name>j</Name></Property></Properties></DataSource></JDBCINI>",
			"<JDBCINI><DataSource ID><DSN>A</DSN></DataSource></JDBCINI>",
			"<JDBCINI><DataSource ID=A><DSN>A</DSN></DataSource></JDBCINI>" })
		{
			// The broken text is passed as the failure message, so a case that does not throw is
			// named in the report.
			Exception e = assertThrows(Exception.class, () -> read(broken), broken);
			assertTrue(e.getMessage().startsWith("Error in jdbc config file: "), e.getMessage());
		}
	}

	@Test
	void skipsAndAcceptsMarkup() throws Exception
	{
		// This text starts with text before the prolog, then an XML declaration and comments. It
		// has an empty Encoding element, a URL padded with spaces, a Property with an extra
		// attribute and a Property with an empty ID and Name. It also repeats DataSource B.
		ConfigInfo info = read("ignored text\n<?xml version=\"1.0\"?>\n<!-- a comment -->\n<JDBCINI>\n"
			+ "<!-- another -->\n<DataSource ID=\"A\">\n\t<DSN>A</DSN>\n\t<Encoding/>\n\t<URL>  first  </URL>\n"
			+ "\t<Properties>\n\t\t<Property ID=\"k\" note=\"x\"><Name>k</Name><Value>v w</Value></Property>\n"
			+ "\t\t<Property ID=\"\"><Name></Name><Value>blank</Value></Property>\n\t</Properties>\n</DataSource>\n"
			+ "<DataSource ID=\"B\"><DSN>B</DSN><URL>b</URL></DataSource>\n"
			+ "<DataSource ID=\"B\"><DSN>B</DSN><URL>replaced</URL></DataSource>\n</JDBCINI>\n");

		assertEquals("first", info.getDatasourceURL("A"));
		// An empty Encoding element reads as null, and the URL above is trimmed.
		assertNull(info.getDatasourceEncoding("A"));
		// The Property with the empty ID and Name is dropped, so only k is counted.
		assertEquals(1, info.getDatasourceProperties("A").size());
		assertEquals("v w", info.getDatasourceProperties("A").getProperty("k"));
		// A repeated ID replaces the earlier entry, so B has the second URL and the list holds two
		// sources, not three.
		assertEquals("replaced", info.getDatasourceURL("B"));
		assertEquals(2, info.getDataSourceList().size());
		// A file with no DriverClass elements gives an empty driver list, not null.
		assertEquals(List.of(), info.getDriverList());

		info = read("<?xml version=\"1.0\"?>\n<JDBCINI>\n</JDBCINI>\n");
		assertEquals(0, info.getDataSourceList().size());
	}
}
