import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver for the tests: "jdbc:probe:NAME" opens the HSQLDB memory database NAME, noting
 * that the class was loaded and the login timeout in force when it connected.
 */
public class ProbeDriver implements Driver
{
	static boolean loaded;
	static int loginTimeoutAtConnect = -1;

	static
	{
		try
		{
			DriverManager.registerDriver(new ProbeDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public ProbeDriver()
	{
		loaded = true;
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		loginTimeoutAtConnect = DriverManager.getLoginTimeout();
		return DriverManager.getConnection("jdbc:hsqldb:mem:" + url.substring("jdbc:probe:".length()), info);
	}

	public boolean acceptsURL(String url)
	{
		return url.startsWith("jdbc:probe:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
