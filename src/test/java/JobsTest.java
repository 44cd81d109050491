/*
 * Runs each job the library offers in the order the native runtime uses: connect a JDBCDataSource,
 * bind values into its parameter array, execute, fetch all rows, then take what was delivered for
 * its handle. The environment is started once for the whole class, and the static TempDir is
 * shared by all tests. The memory databases stay alive between tests, so each test creates tables
 * under its own names.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job the library offers, run as the native runtime runs them. */
class JobsTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		// JOBS and ALIVE are separate memory databases. SEVERAL goes through ProbeDriver, so one
		// statement text split by ';' can give several results.
		Host.start(dir, Host.hsqldb("JOBS", "UTF-8"), Host.hsqldb("ALIVE", "UTF-8"),
			Host.dataSource("SEVERAL", "ProbeDriver", "jdbc:probe:several", null));
	}

	@Test
	void readsConfigFile() throws Exception
	{
		Path file = dir.resolve("read.xml");
		// Source A has every element, including one property. B has a different driver class and
		// no Encoding. C repeats A's driver class.
		Files.writeString(file, "<JDBCINI>\n<DataSource ID=\"A\">\n <DSN>A</DSN>\n"
			+ " <DriverClass>org.hsqldb.jdbc.JDBCDriver</DriverClass>\n <URL>jdbc:hsqldb:mem:a</URL>\n"
			+ " <Encoding>UTF-8</Encoding>\n <Properties><Property ID=\"k\"><Name>k</Name><Value>v</Value></Property></Properties>\n"
			+ "</DataSource>\n<DataSource ID=\"B\"><DSN>B</DSN><DriverClass>x.Driver</DriverClass><URL>u</URL></DataSource>\n"
			+ "<DataSource ID=\"C\"><DSN>C</DSN><DriverClass>org.hsqldb.jdbc.JDBCDriver</DriverClass><URL>u</URL></DataSource>\n"
			+ "</JDBCINI>\n");

		ConfigInfo info = Config.readConfigFile(file.toString());

		assertEquals("jdbc:hsqldb:mem:a", info.getDatasourceURL("A"));
		assertEquals("UTF-8", info.getDatasourceEncoding("A"));
		assertEquals(null, info.getDatasourceEncoding("B"));
		assertEquals("v", info.getDatasourceProperties("A").getProperty("k"));
		// Each driver class is listed once, in the order first seen: C's class repeats A's and
		// does not appear again.
		assertEquals(List.of("org.hsqldb.jdbc.JDBCDriver", "x.Driver"), info.getDriverList());
		assertEquals(3, info.getDataSourceList().size());
		// toString writes each source as [ID] followed by DatabaseName, DriverClass and URL lines,
		// and properties as name:value; pairs. It ends with the driver list.
		assertTrue(info.toString().contains("[A]\nDatabaseName=A\nDriverClass=org.hsqldb.jdbc.JDBCDriver"
			+ "\nURL=jdbc:hsqldb:mem:a\nProperties=k:v;\n"), info.toString());
		assertTrue(info.toString().endsWith("[Driver List]\norg.hsqldb.jdbc.JDBCDriver\nx.Driver\n"));
	}

	@Test
	void startsEnvironment() throws Exception
	{
		Path file = dir.resolve("start.xml");
		Files.writeString(file, "<JDBCINI>" + Host.dataSource("S", "ProbeDriver", "jdbc:probe:s", null) + "</JDBCINI>");
		// Cleared so that only a ProbeDriver constructed by the call below can set it again.
		ProbeDriver.loaded = false;

		assertTrue(JDBCDataSource.initJDBCEnvironment(file.toString()));
		assertTrue(ProbeDriver.loaded);
		// A missing file gives false, and the error message names the file.
		assertFalse(JDBCDataSource.initJDBCEnvironment(dir.resolve("missing.xml").toString()));
		assertTrue(JDBCDataSource.getInitErrorMessage().contains("missing.xml"));
		// Restarts on the class's own file, so the tests that run after this one still find JOBS,
		// ALIVE and SEVERAL.
		start();
	}

	@Test
	void connectsAndDisconnects() throws Exception
	{
		Host host = Host.connect("JOBS");
		JDBCDataSource ds = host.dataSource;

		assertEquals("HSQL Database Engine", ds.getDBMSName());
		// The version is checked only by its prefix, because the full string HSQLDB reports is
		// longer.
		assertTrue(ds.getDBMSVersion().startsWith("2.7.4"), ds.getDBMSVersion());
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, ds.getDBMSIsolationLevel());
		assertEquals(2, ds.getDBMSGrammarSupport());
		// 0 is the value DatabaseMetaData.getMaxConnections uses when there is no limit or the
		// limit is not known.
		assertEquals(0, ds.getMaxConnections());
		ds.doDisConnect();
		assertFalse(ds.isConnectionAlive());
		// An ID that is not in the configuration makes doConnect throw SQLException.
		assertThrows(SQLException.class, () -> new JDBCDataSource(1).doConnect("NOPE", "SA", ""));
	}

	@Test
	void searchesWithParametersStartRowAndLimit() throws Exception
	{
		Host host = Host.connect("JOBS");
		host.run("CREATE TABLE search (id INT, name VARCHAR(10))",
			"INSERT INTO search VALUES (1, 'a'), (2, 'b'), (3, 'ç'), (4, 'd'), (5, 'e')");
		host.params().addBoundParam(true, "1", Types.INTEGER, Constant.BINDIN, 0, 0, true);

		// Ids 2 to 5 match. Max rows 3 keeps the first three (2, 3 and 4), and start row 2 then
		// drops id 2, leaving 3 and 4. So max rows is the last row number, not a count of rows
		// from the start row.
		NativeHost.Delivered result = host.fetch("SELECT id, name FROM search WHERE id > ? ORDER BY id", 2, 3,
			Constant.SEARCH);

		assertEquals(Map.of(1, "ID", 2, "NAME"), result.columnNames);
		assertEquals(List.of(List.of("3", "ç"), List.of("4", "d")), result.rowsAsText("UTF-8"));
		// Text cells arrive as bytes in the configured encoding, so ç is its two UTF-8 bytes. The
		// first delivered row is numbered 1 even though the start row was 2.
		assertArrayEquals("ç".getBytes(StandardCharsets.UTF_8), (byte[]) result.rows.get(1).get(2));
	}

	@Test
	void insertsUpdatesAndDeletes() throws Exception
	{
		Host host = Host.connect("JOBS");
		JDBCDataSource ds = host.dataSource;
		host.run("CREATE TABLE change (id INT, name VARCHAR(10))");
		BoundParamArray params = host.params();

		params.addBoundParam(true, "1", Types.INTEGER, Constant.BINDIN, 0, 0, false);
		params.addBoundParam(false, "x".getBytes(), Types.VARCHAR, Constant.BINDIN, 0, 0, false);
		// doExecute returns the update count.
		assertEquals(1, ds.doExecute("INSERT INTO change VALUES (?, ?)", 1, 0, Constant.INSERT));
		// After execute the parameter array is empty, so every statement must bind its values
		// again.
		assertEquals(0, params.size());
		assertEquals(1, ds.doExecute("INSERT INTO change VALUES (2, 'y')", 1, 0, Constant.INSERT));
		params.addBoundParam(true, "z".getBytes(), Types.VARCHAR, Constant.BINDIN, 0, 0, false);
		// The UPDATE has no WHERE, so it changes both rows.
		assertEquals(2, ds.doExecute("UPDATE change SET name = ?", 1, 0, Constant.UPDATE));
		assertEquals(0, params.size());
		params.addBoundParam(true, "2", Types.INTEGER, Constant.BINDIN, 0, 0, true);
		assertEquals(1, ds.doExecute("DELETE FROM change WHERE id = ?", 1, 0, Constant.DELETE));
		// Row 2 is deleted, and row 1 keeps the name z from the UPDATE.
		assertEquals(List.of(List.of("1", "z")),
			host.fetch("SELECT * FROM change", 1, 0, Constant.SEARCH).rowsAsText("UTF-8"));
	}

	@Test
	void runsDirectStatementsAndProcedures() throws Exception
	{
		Host host = Host.connect("JOBS");
		host.run("CREATE PROCEDURE greet(IN a INT, OUT b VARCHAR(20), INOUT c INT) "
			+ "BEGIN ATOMIC SET b = 'é' || a; SET c = c + a; END");
		BoundParamArray params = host.params();
		params.addBoundParam(true, "5", Types.INTEGER, Constant.BINDIN, 0, 0, false);
		// OUT parameters are bound with a null value, while the INOUT parameter carries its
		// starting value of 10.
		params.addBoundParam(false, (String) null, Types.VARCHAR, Constant.BINDOUT, 0, 0, false);
		params.addBoundParam(false, "10", Types.INTEGER, Constant.BINDINOUT, 0, 0, false);

		NativeHost.Delivered result = host.fetch("{call greet(?, ?, ?)}", 1, 0, Constant.DIRECT);

		// Only the two output values come back. The VARCHAR comes as the UTF-8 bytes of é5, and
		// the INTEGER as the text 15, which is 10 plus 5.
		assertEquals(2, result.newParameters.size());
		assertArrayEquals("é5".getBytes(StandardCharsets.UTF_8), (byte[]) result.newParameters.get(1));
		assertEquals("15", result.newParameters.get(2));
		assertEquals(0, params.size());

		// VALUES run as a DIRECT statement gives a result set with two columns.
		result = host.fetch("VALUES (1, 'one')", 1, 0, Constant.DIRECT);
		assertEquals(2, result.columnNames.size());
		assertEquals(List.of(List.of("1", "one")), result.rowsAsText("UTF-8"));

		host.run("CREATE PROCEDURE nothing(OUT d DATE, OUT t TIME, OUT ts TIMESTAMP) "
			+ "BEGIN ATOMIC SET d = NULL; SET t = NULL; SET ts = NULL; END");
		params.addBoundParam(true, (String) null, Types.DATE, Constant.BINDOUT, 0, 0, false);
		params.addBoundParam(false, (String) null, Types.TIME, Constant.BINDOUT, 0, 0, false);
		params.addBoundParam(false, (String) null, Types.TIMESTAMP, Constant.BINDOUT, 0, 0, false);
		result = host.fetch("{call nothing(?, ?, ?)}", 1, 0, Constant.DIRECT);
		// Null DATE, TIME and TIMESTAMP outputs come back as null. A NULL column in a result set,
		// by contrast, comes back as an empty string.
		assertEquals(Arrays.asList(null, null, null), new ArrayList<Object>(result.newParameters.values()));

		// results after an update count that follows a result set; the last result set is delivered
		Host several = Host.connect("SEVERAL");
		several.run("CREATE TABLE several (id INT)");
		// The four statements give a result set, a count of 2, a result set and a count of 1.
		// doExecute returns 1, the count of the final DELETE.
		assertEquals(1, several.dataSource.doExecute("SELECT 0 FROM several; INSERT INTO several VALUES (7), (8); "
			+ "SELECT id FROM several ORDER BY id; DELETE FROM several WHERE id = 8", 1, 0, Constant.DIRECT));
		several.dataSource.doFetchAllRows();
		// The rows delivered are those of the second SELECT, and they still include 8, which the
		// later DELETE removed.
		assertEquals(List.of(List.of("7"), List.of("8")), NativeHost.take(several.handle).rowsAsText("UTF-8"));
	}

	@Test
	void countsRows() throws Exception
	{
		Host host = Host.connect("JOBS");
		host.run("CREATE TABLE counted (id INT)", "INSERT INTO counted VALUES (1), (2), (3)");
		host.params().addBoundParam(true, "1", Types.INTEGER, Constant.BINDIN, 0, 0, true);

		// Ids 2 and 3 are greater than the bound value 1.
		assertEquals(2, host.dataSource.doExecuteCount("SELECT COUNT(*) FROM counted WHERE id > ?"));
	}

	@Test
	void commitsAndRollsBack() throws Exception
	{
		Host host = Host.connect("JOBS");
		JDBCDataSource ds = host.dataSource;
		host.run("CREATE TABLE tx (id INT)");
		// With auto-commit off, row 1 is rolled back, row 2 is committed and row 3 is rolled back,
		// so only 2 is left.
		ds.setAutoCommit(false);

		ds.doExecute("INSERT INTO tx VALUES (1)", 1, 0, Constant.INSERT);
		ds.doRollback();
		ds.doExecute("INSERT INTO tx VALUES (2)", 1, 0, Constant.INSERT);
		ds.doCommit();
		ds.doExecute("INSERT INTO tx VALUES (3)", 1, 0, Constant.INSERT);
		ds.doRollback();

		ds.setAutoCommit(true);
		assertEquals(List.of(List.of("2")), host.fetch("SELECT id FROM tx", 1, 0, Constant.SEARCH).rowsAsText("UTF-8"));
	}

	@Test
	void setsAndClearsIsolation() throws Exception
	{
		Host host = Host.connect("JOBS");
		JDBCDataSource ds = host.dataSource;

		// The write-exclusive constant is checked to set SERIALIZABLE, as HSQLDB reports the
		// session level.
		ds.setTransactionIsolation(Constant.eIsolation_Read_WriteExclusive);
		assertEquals("SERIALIZABLE", isolation(host));
		ds.setTransactionIsolation(Constant.eIsolation_Read_UnCommitted);
		assertEquals("READ COMMITTED", isolation(host)); // HSQLDB runs READ UNCOMMITTED as this
		ds.setTransactionIsolation(Constant.eIsolation_Read_WriteExclusive);
		// After clearTransactionConnection the session reports READ COMMITTED again, although
		// SERIALIZABLE was set on the line before.
		ds.clearTransactionConnection();
		assertEquals("READ COMMITTED", isolation(host));
	}

	static String isolation(Host host) throws Exception
	{
		// The call returns one row with one column, and its first cell is the name of the level.
		return host.fetch("CALL SESSION_ISOLATION_LEVEL()", 1, 0, Constant.DIRECT).rowsAsText("UTF-8").get(0).get(0);
	}

	@Test
	void checksConnection() throws Exception
	{
		Host host = new Host();
		JDBCDataSource ds = host.dataSource;
		// A data source that has not connected is not alive.
		assertFalse(ds.isConnectionAlive());
		ds.doConnect("ALIVE", "SA", "");
		host.run("CREATE TABLE alive (id INT)");
		assertTrue(Host.connect("ALIVE").dataSource.isConnectionAlive());
		ds.doDisConnect();
		ds.doConnect("ALIVE", "SA", "");

		// The failing statement throws SQLException, and afterwards isConnectionAlive is false
		// although nothing closed the connection.
		assertThrows(SQLException.class, () -> ds.doExecute("SELECT * FROM missing", 1, 0, Constant.SEARCH));
		assertFalse(ds.isConnectionAlive());
		host.fetch("SELECT * FROM alive", 1, 0, Constant.SEARCH);
		// A later successful query on the same connection makes the data source count as alive
		// again.
		assertTrue(ds.isConnectionAlive());
	}

	@Test
	void convertsValues() throws Exception
	{
		// GregorianCalendar counts months from 0, so this is 31 January.
		Date date = new GregorianCalendar(2020, 0, 31, 13, 5, 9).getTime();

		assertEquals("ab", DataUtil.convertFromBytes(new byte[] { 0, 'a', 'b', 0 }));
		assertEquals("bc", DataUtil.convertFromBytes(new byte[] { 'a', 'b', 'c' }, 2));
		assertEquals("2020-01-31 13:05:09 01", DataUtil.formatDate(date, "%Y-%m-%d %H:%M:%S %I"));
		// The JDBC date escape {d '...'} is reduced to the bare date.
		assertEquals("2020-01-31", DataUtil.getJDBCDateRepresentation("{d '2020-01-31'}"));
		assertEquals("1,5", DataUtil.replaceDecimal("1.5", ".", ","));
		// The text is trimmed and then cut to three characters.
		assertEquals("abc", DataUtil.setPrecision(" abcdef ", 3));
		assertEquals("1.50", DataUtil.setScale(1.5, 2));
	}
}
