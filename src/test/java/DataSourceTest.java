/*
 * Checks the parts of JDBCDataSource that the jobs depend on: driver loading and its errors, the
 * login timeout, column names on empty results, binding and reading back each value type, text
 * encoding, and names that need quoting. Before each test, Host writes a JDBCINI file with one
 * ProbeDriver source and three HSQLDB memory sources and starts the environment on it. Each test
 * then connects through Host, binds values into the data source's parameter array, executes, and
 * takes what was delivered for its handle.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths the data-source jobs rest on. */
class DataSourceTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void start() throws Exception
	{
		// LATIN and QUOTED have no Encoding and UTF has UTF-8, so the encoding test can compare a
		// source with and without an encoding. This runs before every test, so each test starts
		// the environment from this file again.
		Host.start(dir, Host.dataSource("PROBE", "ProbeDriver", "jdbc:probe:probe", null),
			Host.hsqldb("LATIN", null), Host.hsqldb("UTF", "UTF-8"), Host.hsqldb("QUOTED", null));
	}

	@Test
	void failingDriverIsReportedAndLaterDriversStillLoad() throws Exception
	{
		Path file = dir.resolve("bad.xml");
		Files.writeString(file, "<JDBCINI>" + Host.dataSource("BAD", "no.such.Driver", "jdbc:bad:x", null)
			+ Host.dataSource("PROBE", "ProbeDriver", "jdbc:probe:probe", null) + "</JDBCINI>");
		// The ProbeDriver class may already be loaded by the start above, and its static block
		// runs only once. Clearing the flag means only a ProbeDriver constructed during this call
		// can set it again.
		ProbeDriver.loaded = false;

		// The result is false because the first driver class cannot be found. The error message
		// names that class in brackets, and the driver listed after it is still loaded.
		assertFalse(JDBCDataSource.initJDBCEnvironment(file.toString()));
		assertTrue(JDBCDataSource.getInitErrorMessage().contains("[no.such.Driver]"),
			JDBCDataSource.getInitErrorMessage());
		assertTrue(ProbeDriver.loaded);
	}

	@Test
	void loginTimeoutIsSetBeforeConnecting() throws Exception
	{
		// DriverManager's login timeout is shared by the whole JVM. Setting it to 0 first means a
		// value of 10 at connect time can only come from doConnect.
		DriverManager.setLoginTimeout(0);
		Host.connect("PROBE");
		assertEquals(10, ProbeDriver.loginTimeoutAtConnect);
	}

	@Test
	void emptyResultsStillDeliverColumnNames() throws Exception
	{
		Host host = Host.connect("UTF");
		// One row is inserted so that the second query comes back empty only because start row 2
		// lies past that row.
		host.run("CREATE TABLE empty (id INT, name VARCHAR(5))", "INSERT INTO empty VALUES (1, 'a')");

		// One query is a SEARCH whose WHERE matches nothing, the other a DIRECT query that starts
		// past the only row. Both must still deliver the column names.
		for (NativeHost.Delivered result : new NativeHost.Delivered[] {
			host.fetch("SELECT id, name FROM empty WHERE 1 = 0", 1, 0, Constant.SEARCH),
			host.fetch("SELECT id, name FROM empty", 2, 0, Constant.DIRECT) })
		{
			// The names are upper case, as HSQLDB reports unquoted identifiers.
			assertEquals(Map.of(1, "ID", 2, "NAME"), result.columnNames);
			assertTrue(result.rows.isEmpty());
		}
	}

	@Test
	void bindsAndReturnsEachValueType() throws Exception
	{
		Host host = Host.connect("UTF");
		host.run("CREATE TABLE typed (b BOOLEAN, i INT, d DOUBLE, dt DATE, t TIME, ts TIMESTAMP, "
			+ "bin VARBINARY(4), bl BLOB, n DECIMAL(5, 2), nothing VARCHAR(5))");
		BoundParamArray params = host.params();
		params.addBoundParam(true, "1", Types.BIT, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, "-7", Types.INTEGER, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, "2.5", Types.DOUBLE, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, "2020-01-31", Types.DATE, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, "13:05:00", Types.TIME, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, "2020-01-31 13:05:00", Types.TIMESTAMP, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, new byte[] { 1, 0, -1 }, Types.VARBINARY, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, new byte[] { 9, 8 }, Types.BLOB, Constant.BINDIN, 0, 0, false);
		// The eight markers take the bound values in order. Columns n and nothing are given as
		// literals, so their values come from the database rather than from binding.
		host.dataSource.doExecute("INSERT INTO typed VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1.5, NULL)", 1, 0, Constant.INSERT);

		Map<Integer, Object> row = host.fetch("SELECT * FROM typed", 1, 0, Constant.SEARCH).rows.get(1);

		// Values come back as text in the database's own forms: BOOLEAN as TRUE, DOUBLE in E
		// notation (2.5E0), TIMESTAMP with a .0 fraction.
		assertEquals(List.of("TRUE", "-7", "2.5E0", "2020-01-31", "13:05:00", "2020-01-31 13:05:00.0"),
			List.copyOf(row.values()).subList(0, 6));
		// Binary columns come back as byte arrays unchanged: VARBINARY in column 7 and BLOB in
		// column 8.
		assertArrayEquals(new byte[] { 1, 0, -1 }, (byte[]) row.get(7));
		assertArrayEquals(new byte[] { 9, 8 }, (byte[]) row.get(8));
		// DECIMAL(5, 2) keeps its scale, so the literal 1.5 reads back as 1.50.
		assertEquals("1.50", row.get(9));
		// An SQL NULL column is delivered as an empty string, not left out of the row.
		assertEquals("", row.get(10));

		// Integer text that cannot be parsed comes out of doExecute as NumberFormatException, not
		// as SQLException.
		params.addBoundParam(true, "seven", Types.INTEGER, Constant.BINDIN, 0, 0, false);
		assertThrows(NumberFormatException.class,
			() -> host.dataSource.doExecute("INSERT INTO typed (i) VALUES (?)", 1, 0, Constant.INSERT));
		// A date not written as yyyy-mm-dd is rejected with IllegalArgumentException.
		params.addBoundParam(true, "31.01.2020", Types.DATE, Constant.BINDIN, 0, 0, false);
		assertThrows(IllegalArgumentException.class,
			() -> host.dataSource.doExecute("INSERT INTO typed (dt) VALUES (?)", 1, 0, Constant.INSERT));
	}

	@Test
	void textTravelsInConfiguredEncoding() throws Exception
	{
		Host latin = Host.connect("LATIN");
		latin.run("CREATE TABLE words (w VARCHAR(5))");
		// LATIN has no Encoding, yet the single byte 0xE9 must be stored as é. So when no encoding
		// is configured, text bytes are decoded with a single-byte character set.
		latin.params().addBoundParam(true, new byte[] { (byte) 0xE9 }, Types.VARCHAR, Constant.BINDIN, 0, 0, false);
		latin.dataSource.doExecute("INSERT INTO words VALUES (?)", 1, 0, Constant.INSERT);

		// The check uses a literal in the SQL, so it does not go through the binding path being
		// tested.
		assertEquals(1, latin.dataSource.doExecuteCount("SELECT COUNT(*) FROM words WHERE w = 'é'"));
		// Reading the value back gives the same single byte, so the same character set is used in
		// both directions.
		assertArrayEquals(new byte[] { (byte) 0xE9 },
			(byte[]) latin.fetch("SELECT w FROM words", 1, 0, Constant.SEARCH).rows.get(1).get(1));
	}

	@Test
	void probeQuotesNamesThatNeedIt() throws Exception
	{
		Host host = Host.connect("QUOTED");
		// A name that starts with a digit is only valid when quoted.
		host.run("CREATE TABLE \"9lives\" (id INT)");
		// Reconnecting gives a new connection before the query on the quoted name runs.
		host.dataSource.doDisConnect();
		host.dataSource.doConnect("QUOTED", "SA", "");

		host.fetch("SELECT * FROM \"9lives\"", 1, 0, Constant.SEARCH);
		// After a failed statement, isConnectionAlive reports false (see checksConnection in
		// JobsTest). Here it must still report true after the query on the quoted name.
		assertTrue(host.dataSource.isConnectionAlive());
	}
}
