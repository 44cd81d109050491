/**
 * Holds one statement parameter: its value as text or as raw bytes, with its data type, bind type,
 * precision, scale and criteria flag, and a table and column name. The text constructor leaves the
 * byte form null and the byte-array constructors leave the text null. Table and column names are
 * set only by the eight-argument constructor or by setters, so the other two constructors leave
 * them null. The byte array is stored as passed, not copied, so later changes the caller makes to
 * it show through getBinValue. getValue stores Constant.NULLSTRING in place of a null text value,
 * so it never returns null, even after setValue(null).
 */
public class BoundParam
{
	private String value;
	private byte[] binValue;
	private int dataType;
	private int bindType;
	private int precision;
	private int scale;
	private boolean isCriteria;
	
	private String tableName;
	private String columnName;
	
	public BoundParam(String value, int dataType, int bindType, 
		int precision, int scale, boolean isCriteria)
	{
		this.value = value;
		binValue = null;
		this.dataType = dataType;
		this.bindType = bindType;
		this.precision = precision;
		this.scale = scale;
		this.isCriteria = isCriteria;
	}

	public BoundParam(byte[] nativeValue, int dataType, int bindType, 
		int precision, int scale, boolean isCriteria)
	{
		value = null;
		binValue = nativeValue;
		this.dataType = dataType;
		this.bindType = bindType;
		this.precision = precision;
		this.scale = scale;
		this.isCriteria = isCriteria;
	}
	
	public BoundParam(byte[] nativeValue, int dataType, int bindType, 
		int precision, int scale, boolean isCriteria, String tableName, String columnName)
	{
		value = null;
		binValue = nativeValue;
		this.dataType = dataType;
		this.bindType = bindType;
		this.precision = precision;
		this.scale = scale;
		this.isCriteria = isCriteria;
		
		this.tableName = tableName;
		this.columnName = columnName;
	}
	
	
	int getBindType()
	{
		return bindType;
	}

	byte[] getBinValue()
	{
		return binValue;
	}
	
	String getColumnName()
	{
		return columnName;
	}

	int getDataType()
	{
		return dataType;
	}

	boolean getIsCriteria()
	{
		return isCriteria;
	}

	int getPrecision()
	{
		return precision;
	}

	int getScale()
	{
		return scale;
	}

	String getTableName()
	{
		return tableName;
	}

	String getValue()
	{
		if (value == null)
		{
			value = Constant.NULLSTRING;
		}

		return value;
	}

	void setBindType(int bindType)
	{
		this.bindType = bindType;
	}
	
	void setBinValue(byte[] binValue)
	{
		this.binValue = binValue;
	}
	
	void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}
	
	void setDataType(int dataType)
	{
		this.dataType = dataType;
	}
	
	void setIsCriteria(boolean isCriteria)
	{
		this.isCriteria = isCriteria;
	}
	
	void setPrecision(int precision)
	{
		this.precision = precision;
	}
	
	void setScale(int scale)
	{
		this.scale = scale;
	}
	
	void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	void setValue(String value)
	{
		this.value = value;
	}
}
