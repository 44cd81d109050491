import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Plays the native runtime's part in the tests, through the stand-in of stubs/: one data-source
 * handle and the JDBCDataSource made with it.
 */
final class Host
{
	final long handle = NativeHost.newHandle();
	final JDBCDataSource dataSource = new JDBCDataSource(handle);

	/** Writes a JDBCINI file with these DataSource elements and starts the environment on it. */
	static void start(Path dir, String... dataSources) throws Exception
	{
		Path file = dir.resolve("jdbcini.xml");
		Files.writeString(file, "<JDBCINI>\n" + String.join("\n", dataSources) + "\n</JDBCINI>\n");
		assertTrue(JDBCDataSource.initJDBCEnvironment(file.toString()), JDBCDataSource.getInitErrorMessage());
	}

	/** A DataSource element; a null encoding is left out. */
	static String dataSource(String id, String driver, String url, String encoding)
	{
		return "<DataSource ID=\"" + id + "\"><DSN>" + id + "</DSN><DriverClass>" + driver
			+ "</DriverClass><URL>" + url + "</URL>"
			+ (encoding == null ? "" : "<Encoding>" + encoding + "</Encoding>") + "</DataSource>";
	}

	static String hsqldb(String id, String encoding)
	{
		return dataSource(id, "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:" + id, encoding);
	}

	static Host connect(String id) throws Exception
	{
		Host host = new Host();
		host.dataSource.doConnect(id, "SA", "");
		return host;
	}

	BoundParamArray params() throws Exception
	{
		return NativeHost.params(dataSource);
	}

	/** doExecute then doFetchAllRows; returns what the natives delivered. */
	NativeHost.Delivered fetch(String sql, int startRow, int maxRows, int queryType) throws Exception
	{
		dataSource.doExecute(sql, startRow, maxRows, queryType);
		dataSource.doFetchAllRows();
		return NativeHost.take(handle);
	}

	/** Runs statements directly, fetching each. */
	void run(String... statements) throws Exception
	{
		for (String sql : statements)
			fetch(sql, 1, 0, Constant.DIRECT);
	}
}
