/*
 * Stand-in for the native runtime that embeds this library: it is not part of this project.
 * jdbchost.c (built into target/libjdbchost.so) provides JDBCDataSource's native methods and
 * passes each call on to this class, which keeps per data-source handle what they deliver.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeHost
{
	static
	{
		System.load(new File("target/libjdbchost.so").getAbsolutePath());
	}

	/**
	 * What the natives delivered for one handle: column names by column number, cells by row
	 * and column number (text as String, bytes as byte[]), new output-parameter values by index.
	 */
	public static final class Delivered
	{
		public final Map<Integer, String> columnNames = new TreeMap<Integer, String>();
		public final Map<Integer, Map<Integer, Object>> rows = new TreeMap<Integer, Map<Integer, Object>>();
		public final Map<Integer, Object> newParameters = new TreeMap<Integer, Object>();

		/** The rows in order, byte cells decoded with the given character set. */
		public List<List<String>> rowsAsText(String charset)
		{
			List<List<String>> text = new ArrayList<List<String>>();
			for (Map<Integer, Object> row : rows.values())
			{
				List<String> cells = new ArrayList<String>();
				for (Object cell : row.values())
					cells.add(cell instanceof byte[] ? new String((byte[]) cell, Charset.forName(charset)) : (String) cell);
				text.add(cells);
			}
			return text;
		}
	}

	private static final Map<Long, Delivered> delivered = new ConcurrentHashMap<Long, Delivered>();
	private static final AtomicLong lastHandle = new AtomicLong();

	/** A new data-source handle, as the runtime makes one for each native data source. */
	public static long newHandle()
	{
		return lastHandle.incrementAndGet();
	}

	/** Returns what was delivered for the handle since the last take, and forgets it. */
	public static Delivered take(long handle)
	{
		Delivered result = delivered.remove(handle);
		return result == null ? new Delivered() : result;
	}

	/** The data source's statement parameters, which the runtime fills through JNI. */
	public static BoundParamArray params(JDBCDataSource dataSource) throws Exception
	{
		Field field = JDBCDataSource.class.getDeclaredField("paramsArray");
		field.setAccessible(true);
		return (BoundParamArray) field.get(dataSource);
	}

	// called by jdbchost.c

	static void columnName(long handle, int column, String name)
	{
		of(handle).columnNames.put(column, name);
	}

	static void cell(long handle, int row, int column, Object value)
	{
		of(handle).rows.computeIfAbsent(row, r -> new TreeMap<Integer, Object>()).put(column, value);
	}

	static void newParameter(long handle, int index, Object value)
	{
		of(handle).newParameters.put(index, value);
	}

	private static Delivered of(long handle)
	{
		return delivered.computeIfAbsent(handle, h -> new Delivered());
	}
}
