/*
 * Stand-in for the native runtime: an example that does its part, through NativeHost and jdbchost.c.
 * java Example <JDBCINI file> <data source ID> <user> <password> <SQL statement>...
 */
import java.sql.SQLException;
import java.util.List;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		if (!JDBCDataSource.initJDBCEnvironment(args[0]))
		{
			System.err.println("cannot start: " + JDBCDataSource.getInitErrorMessage());
			System.exit(1);
		}
		String encoding = JDBCDataSource.configInfos.getDatasourceEncoding(args[1]);
		long handle = NativeHost.newHandle();
		JDBCDataSource dataSource = new JDBCDataSource(handle);
		int status = 0;
		try
		{
			dataSource.doConnect(args[1], args[2], args[3]);
			for (int i = 4; i < args.length; i++)
			{
				System.out.println("> " + args[i]);
				int count = dataSource.doExecute(args[i], 1, 0, Constant.DIRECT);
				dataSource.doFetchAllRows();
				NativeHost.Delivered result = NativeHost.take(handle);
				System.out.println("update count: " + count);
				if (!result.columnNames.isEmpty())
					System.out.println(String.join(" | ", result.columnNames.values()));
				for (List<String> row : result.rowsAsText(encoding == null ? "ISO-8859-1" : encoding))
					System.out.println(String.join(" | ", row));
			}
		}
		catch (SQLException e)
		{
			System.err.println("error: " + e.getMessage());
			status = 1;
		}
		finally
		{
			dataSource.doDisConnect();
		}
		System.exit(status);
	}
}
