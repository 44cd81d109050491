/*
 * Wraps each HSQLDB connection in a java.lang.reflect.Proxy that forwards every call unchanged.
 * The one exception is prepareStatement on text containing ';', which instead gets the proxy
 * statement built by several. That statement runs all the parts when execute is called and then
 * walks through their results with getMoreResults. The static fields are shared with the tests,
 * which reset loaded and read loginTimeoutAtConnect.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver for the tests: "jdbc:probe:NAME" opens the HSQLDB memory database NAME, noting
 * that the class was loaded and the login timeout in force when it connected. A statement of
 * several, separated by ';', is prepared as one and gives their results in turn.
 */
public class ProbeDriver implements Driver
{
	/**
	 * The field is static, so its value lasts from one test to the next unless a test resets it.
	 */
	static boolean loaded;
	static int loginTimeoutAtConnect = -1;

	/**
	 * Registering in the static block makes the driver known to DriverManager as soon as the class
	 * is loaded. Because registering constructs an instance, it also sets loaded.
	 */
	static
	{
		try
		{
			DriverManager.registerDriver(new ProbeDriver());
		}
		catch (SQLException e)
		{
			// If registration fails, class loading fails with the SQLException as the cause.
			throw new ExceptionInInitializerError(e);
		}
	}

	public ProbeDriver()
	{
		loaded = true;
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		// Returning null for a URL that is not its own is how the Driver contract lets
		// DriverManager try other drivers.
		if (!acceptsURL(url))
			return null;
		// The timeout is read before delegating, so it is the value the caller had set when
		// connecting.
		loginTimeoutAtConnect = DriverManager.getLoginTimeout();
		// For example, jdbc:probe:several becomes jdbc:hsqldb:mem:several. The info properties
		// carry the user and password through unchanged.
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + url.substring("jdbc:probe:".length()), info);
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
			(proxy, method, args) -> {
				// Only prepareStatement whose first argument contains ';' is diverted. Every other
				// call goes straight to the HSQLDB connection.
				if (method.getName().equals("prepareStatement") && ((String) args[0]).contains(";"))
					return several(connection, ((String) args[0]).split(";"));
				try
				{
					// Method.invoke wraps the target's exceptions in InvocationTargetException.
					// Rethrowing the cause lets callers see the original SQLException.
					return method.invoke(connection, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
			});
	}

	/** Runs the statements on execute; then each result, a ResultSet or an update count, in turn. */
	static PreparedStatement several(Connection connection, String[] statements)
	{
		// The handler captures results and current. The index is an array because a lambda cannot
		// assign to a captured local variable.
		List<Object> results = new ArrayList<Object>();
		int[] current = { 0 };
		return (PreparedStatement) Proxy.newProxyInstance(ProbeDriver.class.getClassLoader(),
			new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> {
				// execute runs every part at once, each on its own Statement, and stores either
				// its ResultSet or its update count as an Integer.
				if (method.getName().equals("execute"))
					for (String sql : statements)
					{
						Statement statement = connection.createStatement();
						results.add(statement.execute(sql) ? statement.getResultSet() : statement.getUpdateCount());
					}
				else if (method.getName().equals("getMoreResults"))
					current[0]++;
				// getMoreResults moves the index forward before this lookup. Past the end the
				// result is null, so getResultSet gives null and getUpdateCount gives -1, which
				// JDBC uses to mean no results are left.
				Object result = current[0] < results.size() ? results.get(current[0]) : null;
				switch (method.getName())
				{
					case "getResultSet":
						return result instanceof ResultSet ? result : null;
					case "getUpdateCount":
						return result instanceof Integer ? result : -1;
					// execute and getMoreResults report whether the current result is a ResultSet.
					case "execute":
					case "getMoreResults":
						return result instanceof ResultSet;
					// Every other method, close included, does nothing and returns null.
					default: // close
						return null;
				}
			});
	}

	public boolean acceptsURL(String url)
	{
		// Only the prefix is checked, so any name after jdbc:probe: is accepted.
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
