/**
 * Shared integer codes and one string value. The scanner states (XML through CLOSETAG) and token
 * codes (EOF through EMPTYTAG_O) drive ConfigScanner and ConfigParser; the two sets never collide,
 * because the states start at 10 while the token codes, with XML_ROOT, run from -1 to 7.
 * NULLSTRING is what BoundParam.getValue returns in place of a null value.
 */
public class Constant 
{
	// Isolation Levels
	public static final int eIsolation_None = 0;
	public static final int eIsolation_Read_UnCommitted = 1;
	public static final int eIsolation_Read_WriteExclusive = 2;
	
	// BindType
	public static final int BINDIN = 0;
	public static final int BINDOUT = 1;
	public static final int BINDINOUT = 2;
	
	// RequestType
	public static final int SEARCH = 0;
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	public static final int DIRECT = 4;

	// Scanner
	public static final int XML = 10;
	public static final int FindAttrName = 11;
	public static final int FindAttrValue = 12;
	public static final int STARTTAG = 13;
	public static final int CLOSETAG = 14;
	
	public static final int EOF = -1;
	public static final int XML_O = 0;
	public static final int XML_C = 1;
	public static final int XML_ATTR_NAME = 2;
	public static final int XML_ATTR_VALUE = 3;
	public static final int EMPTY_ATTR_VALUE = 4;
	public static final int XML_STRING = 5;
	public static final int EMPTYTAG_O = 6;
	
	public static final int XML_ROOT = 7;
	
	// Errors
	public static final int InvalidSubscript = -603;
	
	// Special Values
	public static final String NULLSTRING = "";

	// DATABASELIST
	public static final int MYSQL = 0;
	public static final int ORACLE = 1;
	public static final int MSSQL = 2;
	public static final int OPENBASE = 3;
	public static final int OTHER = 4;
}
