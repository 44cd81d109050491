/*
 * Keeps an ordered list of BoundParam objects and hands out their positions as indices. Each add
 * method builds a BoundParam from the given fields, empties the list first when reset is true, and
 * returns the new entry's index, counted from zero since the last reset or clear. Lookups go
 * through getBoundParam, which checks the index against the public size counter.
 */
import java.util.Vector;

public class BoundParamArray
{
	private Vector params = new Vector(); // Vector：一个动态可扩展的数组类
	public int size = 0;

	public int addBoundParam(boolean reset, byte[] binValue, int dataType,
			int bindType, int precision, int scale, boolean isCriteria)
	{
		if (reset == true)
			initBoundParamsArray();
		
		return addBoundParam(new BoundParam(binValue, dataType,
			bindType, precision, scale, isCriteria));
	}
	
	public int addBoundParam(boolean reset, byte[] binValue, int dataType,
			int bindType, int precision, int scale, boolean isCriteria, 
			String tableName, String columnName)
	{
		if (reset == true)
			initBoundParamsArray();
		
		return addBoundParam(new BoundParam(binValue, dataType,
			bindType, precision, scale, isCriteria, tableName, columnName));
	}

	public int addBoundParam(boolean reset, String value, int dataType,
			int bindType, int precision, int scale, boolean isCriteria)
	{
		if (reset == true)
			initBoundParamsArray();
		
		return addBoundParam(new BoundParam(value, dataType,
			bindType, precision, scale, isCriteria));
	}

	public int addBoundParam(BoundParam boundParam)
	{
		params.add(boundParam);
		// The index is returned before the increment, so the first parameter after a reset gets 0.
		// The public size field must stay equal to the Vector's length, or getBoundParam's range
		// check goes wrong.
		return size++;
	}
	
	public void clearBoundParamArray()
	{
		params = new Vector();
		size = 0;
	}
	
	public BoundParam getBoundParam(int index)
	{
		if (index >= 0 && index < size)
		{
			return (BoundParam) params.elementAt(index);
		}
		// The typed getters and setBoundParamValue call methods on this result directly, so an
		// out-of-range index makes them throw a NullPointerException.
		return null;
	}

	public int getBoundParamBindType(int index)
	{
		return getBoundParam(index).getBindType();
	}
	
	public int getBoundParamDataType(int index)
	{
		return getBoundParam(index).getDataType();
	}

	public String getBoundParamValue(int index)
	{
		return getBoundParam(index).getValue();
	}

	public void initBoundParamsArray()
	{
		size = 0;
		if (params == null)
		{
			params = new Vector();
		}
		else
		{
			// setSize(0) empties the existing Vector in place, whereas clearBoundParamArray
			// replaces it with a new one; either way indices restart at 0.
			params.setSize(0);
		}
	}

	public void setBoundParamValue(int index, String value)
	{
		getBoundParam(index).setValue(value);
	}

	public int size()
	{
		return size;
	}
}
