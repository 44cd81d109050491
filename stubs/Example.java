/*
 * Stand-in for the native runtime: an example that does its part, through NativeHost and jdbchost.c.
 * java Example <JDBCINI file> <data source ID> <user> <password> <SQL statement>...
 */
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
				for (Map<Integer, Object> row : result.rows.values())
				{
					List<String> cells = new ArrayList<String>();
					for (Object cell : row.values())
						cells.add(cell instanceof byte[] ? new String((byte[]) cell,
							encoding == null ? "ISO-8859-1" : encoding) : (String) cell);
					System.out.println(String.join(" | ", cells));
				}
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
