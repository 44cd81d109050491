import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * the class JDBCDataSource.
 * 
 * this class is a high level class for operating database. It provides a bunch
 * of methods to perform the following functionnalities:
 * 
 * - connect to database
 * 
 * - disconnect from database
 * 
 * - execute non select statement
 * 
 * - execute select statemement
 * 
 * - commit
 * 
 * - rollback
 */
public class JDBCDataSource {

	/**
	 * the JDBCdatasource constructor
	 * 
	 * @param cDataSourcePt
	 */
	public JDBCDataSource(long cDataSourcePt) {
		this.connection = null;
		this.stmt = null;
		this.resultSet = null;
		this.paramsArray = new BoundParamArray();
		// Handle passed unchanged to every native setter.
		this.cDataSourcePt = cDataSourcePt;
	}

	/**
	 * Returns the error message generated during the initialization step
	 * 
	 * @return the error message
	 */
	public static String getInitErrorMessage() {
		return JDBCDataSource.errorMessage;
	}

	/**
	 * Creates a JDBC environment.
	 * 
	 * @return whether the creation of a JDBC environment succeeded
	 */
	public static boolean initJDBCEnvironment(String szFilename) {
		boolean returnValue = true;

		try {
			JDBCDataSource.configInfos = Config.readConfigFile(szFilename);
			// load drivers initially
			Vector drivers = JDBCDataSource.configInfos.getDriverList();
			int nbDriver = drivers.size();
			for (int i = 0; i < nbDriver; i++)
				try {
					// Loading the class lets the driver register itself with DriverManager.
					Class.forName((String) drivers.elementAt(i))
							.newInstance();
				} catch (Exception e) {
					// errorMessage is static and only appended to, so messages from earlier calls
					// remain. A failing driver is recorded, and the remaining drivers are still
					// loaded.
					JDBCDataSource.errorMessage += "["
							+ e.getMessage()
							+ "]\t";
					returnValue = false;
				}
		} catch (Exception e) {
			JDBCDataSource.errorMessage += "["
					+ e.getMessage() + "]";
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Clear transaction connections.
	 * 
	 * @throws Exception
	 *             if there is any error.
	 */
	public void clearTransactionConnection() throws Exception {
		this.setIsolationLevel(DBMSIsolationLevel, true);
	}

	/**
	 * Commits a transaction.
	 * 
	 * @throws Exception
	 *             if there is any error.
	 */
	public void doCommit() throws Exception {
		// In auto-commit mode each statement is already committed, so this does nothing.
		// connection must be non-null.
		if (!connection.getAutoCommit())
			connection.commit();
	}

	/**
	 *Connects to the database.
	 * 
	 * @param szDatasourceName
	 *            the datasource name
	 * 
	 * @param szUsername
	 *            the name of the user connectomg
	 * @param szPassword
	 *            the user password
	 * 
	 * @throws Exception
	 *             if there is any error
	 */
	public void doConnect(String szDatasourceName, String szUsername, 
			String szPassword)
			throws Exception {
		String szURL;

		szURL = JDBCDataSource.configInfos.getDatasourceURL(szDatasourceName);
		if (szURL == null) {
			throw new SQLException(szDatasourceName
					+ ": The URL of the specified datasource is null. " +
							"Please check your config file.");
		}
		// An existing connection is kept. The URL is still checked first, so an unknown datasource
		// fails even when already connected.
		if (connection == null) {
			Properties prop = 
				JDBCDataSource.configInfos.getDatasourceProperties(
						szDatasourceName);

			// Properties is a Hashtable, which rejects null values, so missing credentials are
			// sent as empty strings.
			if (szUsername == null) {
				szUsername = "";
			}
			if (szPassword == null) {
				szPassword = "";
			}
			prop.put("user", szUsername);
			prop.put("password", szPassword);
			// The login timeout is global to DriverManager and set before this connect, so it
			// applies to this connection too.
			DriverManager.setLoginTimeout(10);
			connection = DriverManager.getConnection(szURL, prop);
			// getDBMSInfo sets DBMSName, which binding and result copying depend on, so doConnect
			// must run before any query.
			getDBMSInfo();
			setCharacterSet(szDatasourceName);
			// Connecting counts as a use, so isConnectionAlive does not find a new connection idle.
			this.lastRefTime = System.currentTimeMillis() / 1000;
		}
	}

	/**
	 * Disconnects from the database.
	 * 
	 * @throws Exception
	 *             if there is any error.
	 */
	public void doDisConnect() throws Exception {
		if (connection != null) {
			connection.close();
		}
		connection = null;
	}

	/**
	 * execute a SQL query, the type of which can be select search, non update
	 * and direct query.
	 * 
	 * @param szQuery
	 *            the SQL query to be executed
	 * @param nStartRow
	 *            the row from which the result is read
	 * @param nMaxResultSize
	 *            the maximum number of rows in the resultset
	 * @param nQueryType
	 *            the type of the query
	 * @return the number of rows to be affected.
	 * @throws Exception
	 *             if there is any error
	 */
	public int doExecute(String szQuery, int nStartRow, 
			int nMaxResultSize, int nQueryType) throws Exception {
		int nUpdateCount = -1;

		this.query = szQuery;
		try {
			switch (nQueryType) {
				case Constant.DIRECT:
					nUpdateCount = executeDirectQuery(this.query, nStartRow,
							nMaxResultSize, nQueryType);
					break;
				case Constant.SEARCH:
					nUpdateCount = executeSearchQuery(this.query, nStartRow,
							nMaxResultSize, nQueryType);
					break;
				case Constant.INSERT:
				case Constant.UPDATE:
				case Constant.DELETE:
					nUpdateCount = executeUpdateQuery(this.query, nQueryType);
			}
			
			this.hasErrorLastQuery = false;
		} catch (SQLException sqle) {
			closeSQLResource();
			// Only a SQLException marks the connection as failed. isConnectionAlive then reports
			// false until a later query succeeds.
			this.hasErrorLastQuery = true;
			throw sqle;
		} catch (Exception e) {
			closeSQLResource();
			throw e;
		} finally {
			// Only update types close the statement and clear the bound parameters here. Search
			// and direct queries keep the statement open for doFetchAllRows, which does that
			// cleanup itself.
			if ((nQueryType == Constant.UPDATE)
					|| (nQueryType == Constant.INSERT)
					|| (nQueryType == Constant.DELETE)) {
				closeSQLResource();
				paramsArray.initBoundParamsArray();
			}
			// Seconds since the epoch; isConnectionAlive compares against this value.
			this.lastRefTime = System.currentTimeMillis() / 1000;
		}

		return nUpdateCount;
	}

	/**
	 * count the number of rows
	 * 
	 * @param szQuery
	 *            the SQL query for running this counting
	 * @return the number of row that can be returned.
	 * @throws Exception
	 *             if there is any error.
	 */
	public int doExecuteCount(String szQuery) throws Exception {
		int count = 0;

		try {
			this.query = szQuery;
			stmt = connection.prepareStatement(this.query);
			bindInputParameters(stmt, Constant.SEARCH, false);
			ResultSet rs = stmt.executeQuery();
			try {
				// The query must return at least one row; the first column of that row is the
				// count.
				rs.next();
				count = rs.getInt(1);
				this.resultSet = new ResultSetCopy(this.DBMSName, rs);
				this.hasErrorLastQuery = false;
			} finally {
				rs.close();
			}
		} 
		catch (SQLException sqle) {
			this.hasErrorLastQuery = true;
			throw sqle;
		} finally {
			this.closeSQLResource();
			this.lastRefTime = System.currentTimeMillis() / 1000;
		}
		
		return count;
	}

	/**
	 * Retrieves a complete set of data to be presented.
	 * 
	 * @throws Exception
	 *             if there is any error
	 */
	public void doFetchAllRows() throws Exception {
		try {
			retrieveDataFromResultSet();
			// The loop ends only when getMoreResults returns false and the update count is -1,
			// which is the JDBC signal that no results remain.
			while (stmt.getMoreResults() || (stmt.getUpdateCount() != -1)) {
				// nothing, finish
			}
			// Output parameters are read only after every remaining result has been drained,
			// because JDBC drivers may not expose out values until all result sets and update
			// counts are consumed.
			getOutputParameters();
		}
		finally {
			this.paramsArray.initBoundParamsArray();
			closeSQLResource();
		}
	}

	/**
	 * Rollback and undo a transaction.
	 * 
	 * @throws Exception
	 *             if there is any error
	 */
	public void doRollback() throws Exception {
		// Same rule as doCommit: no-op under auto-commit, and connection must be non-null.
		if (!connection.getAutoCommit()) {
			connection.rollback();
		}
	}

	/**
	 * Returns the grammar supported by the underlying database.
	 * 
	 * @return the grammar supported by the underlying.
	 */
	public int getDBMSGrammarSupport() {
		return DBMSGrammarSupport;
	}

	/**
	 * Returns the level of the isolation of the underlying database.
	 * 
	 * @return the level of isolation.
	 */
	public int getDBMSIsolationLevel() {
		return DBMSIsolationLevel;
	}

	/**
	 * Returns the name of the underlying database.
	 * 
	 * @return the name of the underlying database.
	 */
	public String getDBMSName() {
		return DBMSName;
	}

	/**
	 * Returns the version of the underlying database.
	 * 
	 * @return the version of the underlying database.
	 */
	public String getDBMSVersion() {
		return DBMSVersion;
	}

	/**
	 * Returns the maximum number of connection to a database that the current
	 * JDBC driver can support.
	 * 
	 * @return the maximum number of connections.
	 */
	public int getMaxConnections() {
		return DBMSMaxConnection;
	}

	/**
	 * Determines whether the connect is alive or not.
	 * 
	 * @return the result for aliveness of the connection.
	 */
	public boolean isConnectionAlive() {
		boolean isAlive = true;

		if (connection == null)
			isAlive = false;
		else if (testQuery == null)
			isAlive = true;
		else if (this.hasErrorLastQuery)
			isAlive = false;
		else if (System.currentTimeMillis() / 1000 - lastRefTime > 30 * 60)
			isAlive = false;
		else {
			try {
				Statement statement = connection.createStatement();
				try {
					statement.executeQuery(testQuery);
					isAlive = true;
				} finally {
					statement.close();
				}
			} catch (Exception e) {
				isAlive = false;
			}
		}

		return isAlive;
	}

	/**
	 * Sets the auto-commit flag for the next execution.
	 * 
	 * @param isAutoCommit
	 *            the auto-commit flag
	 * @throws Exception
	 *             if there is any error
	 */
	public void setAutoCommit(boolean isAutoCommit) throws Exception {
		if (connection != null) {
			connection.setAutoCommit(isAutoCommit);
		}
	}

	/**
	 * Sets the transaction isolation level for the next execution.
	 * 
	 * @param level
	 *            the isolation level
	 * @throws Exception
	 *             if there is any error during the operation
	 */
	public void setTransactionIsolation(int level) throws Exception {
		setIsolationLevel(level, false);
	}

	/**
	 * Determines whether the table name needs special syntax, that is whether
	 * it starts with a digit or contains a space.
	 * 
	 * @param szTableName
	 *            the name of table
	 * @return the result for the syntax.
	 */
	boolean isTableNameSpecial(String szTableName) {
		boolean isSpecial = false;

		// The name must be non-empty, since charAt(0) throws on an empty string. Example: "9lives"
		// and "my table" are special, "orders" is not.
		if (("0123456789").indexOf(szTableName.charAt(0)) != -1)
			isSpecial = true;
		else if (szTableName.indexOf(" ") != -1)
			isSpecial = true;
		else
			isSpecial = false;

		return isSpecial;
	}

	/**
	 * Sets the character set configured for the datasource, ISO-8859-1 if
	 * none is configured.
	 * 
	 * @param szDatasourceName
	 *            the datasource name
	 */
	void setCharacterSet(String szDatasourceName) {
		this.CharacterSet = JDBCDataSource.configInfos.getDatasourceEncoding(
				szDatasourceName);
		if (CharacterSet == null)
			CharacterSet = "ISO-8859-1";
	}

	private void bindInputParameter(PreparedStatement stm, int nQueryType,
			BoundParam boundParam, int nPosition) throws Exception {
		int nDataType = boundParam.getDataType();
		String szValue = boundParam.getValue();

		switch (nDataType) {
			case Types.BIT:
				// Values arrive as text. BIT is true for any non-zero integer, so "0" is false and
				// "1" is true; unparsable text throws NumberFormatException.
				stm.setBoolean(nPosition, Integer.parseInt(szValue) != 0);
				break;
			case Types.INTEGER:
				stm.setInt(nPosition, Integer.parseInt(szValue));
				break;
			case Types.DOUBLE:
				stm.setDouble(nPosition, Double.parseDouble(szValue));
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				// Text parameters carry bytes, which are decoded with the character set chosen at
				// connect time.
				stm.setString(nPosition, new String(boundParam.getBinValue(),
						this.CharacterSet));
				break;
			case Types.DATE:
				// Date.valueOf expects yyyy-[m]m-[d]d, Time.valueOf hh:mm:ss and Timestamp.valueOf
				// yyyy-mm-dd hh:mm:ss[.f...]. Other formats throw IllegalArgumentException.
				stm.setDate(nPosition, Date.valueOf(szValue));
				break;
			case Types.TIME:
				stm.setTime(nPosition, Time.valueOf(szValue));
				break;
			case Types.TIMESTAMP:
				stm.setTimestamp(nPosition, Timestamp.valueOf(szValue));
				break;
			case Types.BLOB:
				// For Oracle updates of non-criteria values, the LOB is first written
				// through its locator. On success, break leaves the switch and skips the plain
				// binding below.
				if (this.DBMSName.indexOf("Oracle") == -1) {
					// todo Deal with other DBMS Later later
					byte bytes[] = boundParam.getBinValue();
					stm.setBinaryStream(nPosition, new ByteArrayInputStream(
							bytes), bytes.length);
				} else // work around for Oracle
				{
					// JAVA version of update
					if ((nQueryType == Constant.UPDATE)
							&& (!boundParam.getIsCriteria())) {
						// need to support a Vector of table names, one table
						// name per variable
						if (updateOracleLobData(stm, nPosition, boundParam,
								nDataType))
							break;
					}
					byte bytes[] = boundParam.getBinValue();
					stm.setBinaryStream(nPosition, new ByteArrayInputStream(
							bytes), bytes.length);

				}
				break;
			case Types.CLOB:
				// Outside Oracle, CLOB data goes in as a raw byte stream, not decoded with
				// CharacterSet. The Oracle fallback binds decoded text instead.
				if (this.DBMSName.indexOf("Oracle") == -1) {
					byte bytes[] = boundParam.getBinValue();
					stm.setBinaryStream(nPosition, new ByteArrayInputStream(
							bytes), bytes.length);
				} else {
					// JAVA version of update
					if ((nQueryType == Constant.UPDATE)
							&& (!boundParam.getIsCriteria())) {
						// need to support a Vector of table names, one table
						// name per variable
						if (updateOracleLobData(stm, nPosition, boundParam,
								nDataType))
							break;
					}
					stm.setString(nPosition, new String(boundParam
							.getBinValue(), this.CharacterSet));
				}

				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				stm.setBytes(nPosition, boundParam.getBinValue());
				break;
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			default:
				stm.setString(nPosition, new String(boundParam.getBinValue(),
						this.CharacterSet));
		}
	}

	private void bindInputParameters(PreparedStatement stm, int nQueryType,
			boolean isLOB) throws Exception {
		int nPosition = 1;
		BoundParam boundParam;

		if (paramsArray == null || paramsArray.size() == 0)
			return;

		for (int i = 0; i < paramsArray.size(); i++) {
			boundParam = paramsArray.getBoundParam(i);
			// With isLOB true, only criteria parameters are bound, numbered from 1. They then
			// match the placeholders of the WHERE clause copied into the SELECT ... FOR UPDATE.
			if ((isLOB == false) || (boundParam.getIsCriteria())) {
				// out-only parameters keep their position but get no value
				if (boundParam.getBindType() == Constant.BINDOUT)
					nPosition++;
				else {
					bindInputParameter(stm, nQueryType, boundParam,
							nPosition++);
				}
			}
		}
	}

	private void bindOutputParameters() throws Exception {
		int nBindType;
		int nDataType;
		BoundParam boundParam;

		if (paramsArray == null || paramsArray.size() == 0)
			return;

		for (int i = 0; i < paramsArray.size(); i++) {
			boundParam = paramsArray.getBoundParam(i);
			nBindType = boundParam.getBindType();
			// in-out or out-only parameters
			if ((nBindType == Constant.BINDINOUT)
					|| (nBindType == Constant.BINDOUT)) {
				// now, disallow for MySQL JDBC Driver.
				if (this.DBMSName.equalsIgnoreCase("MYSQL")) {
					throw new SQLException(
							"MySQL JDBC Driver doesn't support callable statement");
				}

				// The out position is the array index i + 1, not the counter used by
				// bindInputParameters. The cast needs stmt to come from prepareCall, that is,
				// isProcedureCall must have matched.
				nDataType = boundParam.getDataType();
				((CallableStatement) stmt).registerOutParameter(i + 1,
						nDataType);
			}
		}
	}

	private void closeSQLResource() throws Exception {
		if (stmt != null) {
			stmt.close();
			stmt = null;
		}
	}

	private int executeDirectQuery(String szQuery, int nStartRow,
			int nMaxResultSize, int nQueryType) throws Exception {
		int nUpdateCount = -1;

		if (isProcedureCall(szQuery)) {
			stmt = connection.prepareCall(szQuery);
		} else {
			stmt = connection.prepareStatement(szQuery);
		}

		bindInputParameters(stmt, nQueryType, false);
		bindOutputParameters();
		// Zero or a negative value leaves the driver default of no row limit.
		if (nMaxResultSize > 0) {
			stmt.setMaxRows(nMaxResultSize);
		}
		stmt.execute();
		resultSet = null;
		do {
			// getMoreResults closes the current result set, so the copy must be made inside this
			// loop. resultSet ends up holding the last result set returned, or null if there was
			// none; the loop ends when getMoreResults is false and the update count is -1.
			ResultSet rs = stmt.getResultSet();
			if (rs != null) {
				// move to the first startRow
				int nIndex = 1;
				// With nStartRow 3, next() runs twice, skipping rows 1 and 2. Values of 1 or less
				// skip nothing.
				while (nIndex < nStartRow && rs.next())
					nIndex++;
				this.resultSet = new ResultSetCopy(this.DBMSName, rs);
			} else {
				nUpdateCount = stmt.getUpdateCount();
			}
		} while (stmt.getMoreResults() || (stmt.getUpdateCount() != -1));

		return nUpdateCount;
	}

	private int executeSearchQuery(String szQuery, int nStartRow,
			int nMaxResultSize, int nQueryType) throws Exception {
		stmt = connection.prepareStatement(szQuery);
		bindInputParameters(stmt, nQueryType, false);
		if (nMaxResultSize > 0) {
			stmt.setMaxRows(nMaxResultSize);
		}
		
		ResultSet rs = stmt.executeQuery();
		if (rs != null) {
			try {
				// move to the first startRow
				int nIndex = 1;
				// Same row skip as in executeDirectQuery.
				while (nIndex < nStartRow && rs.next())
					nIndex++;
				this.resultSet = new ResultSetCopy(this.DBMSName, rs);
			} finally {
				rs.close();
			}
		} else {
			resultSet = null;
		}

		// Search queries report no update count.
		return -1;
	}

	private int executeUpdateQuery(String szQuery, int nQueryType)
			throws Exception {
		stmt = connection.prepareStatement(szQuery);
		bindInputParameters(stmt, nQueryType, false);
		return stmt.executeUpdate();
	}

	private void getDBMSInfo() throws Exception {
		DatabaseMetaData dbMetaData = connection.getMetaData();
		String firstTableName = null;
		boolean needsQuoting = true;

		DBMSName = dbMetaData.getDatabaseProductName();
		DBMSVersion = dbMetaData.getDatabaseProductVersion();
		DBMSIsolationLevel = dbMetaData.getDefaultTransactionIsolation();
		// If none of the three grammar levels is reported, DBMSGrammarSupport stays -1.
		if (dbMetaData.supportsExtendedSQLGrammar())
			DBMSGrammarSupport = 2;
		else if (dbMetaData.supportsCoreSQLGrammar())
			DBMSGrammarSupport = 1;
		else if (dbMetaData.supportsMinimumSQLGrammar())
			DBMSGrammarSupport = 0;
		DBMSMaxConnection = dbMetaData.getMaxConnections();

		ResultSet rsTables = dbMetaData.getTables(null, null, "%",
				new String[] { "TABLE" });
		while (rsTables.next()) {
			firstTableName = rsTables.getString(3);
			// needsQuoting is cleared at the first non-null name that needs no quoting.
			if (!rsTables.wasNull() && (!isTableNameSpecial(firstTableName))) {
				needsQuoting = false;
				break;
			}
		}
		rsTables.close();

		// The probe uses the first plain table name. If none is plain, the last name read is
		// quoted, with brackets on SQL Server and double quotes elsewhere; "9lives" gives select 1
		// from [9lives] where 1=0. The 1=0 condition returns no rows.
		if (firstTableName != null) {
			if (needsQuoting == false)
				testQuery = "select 1 from " + firstTableName + " where 1=0";
			else {
				if (this.DBMSName.indexOf("SQL Server") != -1)
					testQuery = "select 1 from [" + firstTableName
							+ "] where 1=0";
				else
					testQuery = "select 1 from \"" + firstTableName
							+ "\" where 1=0";
			}

		}

	}

	private void getOutputParameters() throws Exception {

		if (paramsArray == null || paramsArray.size() == 0)
			return;

		// Native setters get the 0-based index i, while the CallableStatement reads position i +
		// 1.
		for (int i = 0; i < paramsArray.size(); i++) {
			BoundParam paramInfo;

			paramInfo = paramsArray.getBoundParam(i);
			int dataType = paramInfo.getDataType();
			int bindType = paramInfo.getBindType();
			// only in-out or out-only parameters
			if ((bindType != Constant.BINDINOUT)
					&& (bindType != Constant.BINDOUT))
				continue;

			switch (dataType) {
				case Types.BIT:
					boolean boolValue = ((CallableStatement) stmt)
							.getBoolean(i + 1);
					// BIT comes back as "1" or "0", the form bindInputParameter accepts.
					String szValue = boolValue ? "1" : "0";
					setNewParameterValue(cDataSourcePt, i, szValue);
					break;
				case Types.INTEGER:
					int value = ((CallableStatement) stmt).getInt(i + 1);
					szValue = "" + value;
					setNewParameterValue(cDataSourcePt, i, szValue);
					break;
				case Types.DOUBLE:
					double dValue = ((CallableStatement) stmt).getDouble(i + 1);
					// need to change to a scale
					int nScale = paramInfo.getScale();
					szValue = DataUtil.setScale(dValue, nScale);
					setNewParameterValue(cDataSourcePt, i, szValue);
					break;
				case Types.DATE:
					java.sql.Date dateValue = ((CallableStatement) stmt).getDate(i + 1);
					szValue = dateValue == null ? null : dateValue.toString();
					setNewParameterValue(cDataSourcePt, i, szValue);
					break;
				case Types.TIME:
					Time timeValue = ((CallableStatement) stmt).getTime(i + 1);
					szValue = timeValue == null ? null : timeValue.toString();
					setNewParameterValue(cDataSourcePt, i, szValue);
					break;
				case Types.TIMESTAMP:
					Timestamp timestampValue = ((CallableStatement) stmt)
							.getTimestamp(i + 1);
					szValue = timestampValue == null ? null : timestampValue.toString();
					setNewParameterValue(cDataSourcePt, i, szValue);
					break;
				case Types.LONGVARBINARY:
				case Types.BINARY:
				case Types.VARBINARY:
					byte binValue[] = ((CallableStatement) stmt).getBytes(i + 1);
					setNewParameterBinValue(cDataSourcePt, i, binValue);
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					// Text is handed over as bytes in CharacterSet, as retrieveDataFromResultSet does.
					szValue = ((CallableStatement) stmt).getString(i + 1);
					setNewParameterBinValue(cDataSourcePt, i,
							szValue == null ? null : szValue.getBytes(CharacterSet));
					break;
				default:
					szValue = ((CallableStatement) stmt).getString(i + 1);
					setNewParameterValue(cDataSourcePt, i, szValue);
			}
		}
	}

	private boolean isPrimaryKey(String szColumnName, Vector vColumnNames) {
		int i;
		for (i = 0; i < vColumnNames.size(); i++)
			if (szColumnName.equals(vColumnNames.elementAt(i)))
				return true;
		return false;
	}

	private boolean isProcedureCall(String sql) {
		// Matches the JDBC escape {call ...} or {? = call ...} with any spacing and case.
		if (Pattern.compile("[\\s]*\\{[\\s]*[\\?]?[\\s]*[=]?[\\s]*[cC][aA][lL][lL][\\s]+.+", Pattern.DOTALL).matcher(sql).matches())
				return true;

		// Matches exec or execute followed by whitespace and more text, case-insensitively. DOTALL
		// lets the text span lines.
		if (Pattern.compile("[\\s]*[eE][xX][eE][cC][uU]?[tT]?[eE]?[\\s]+.+", Pattern.DOTALL).matcher(sql).matches())
				return true;

		return false;
	}

	private void retrieveDataFromResultSet() throws Exception {
		// hand every cell of the copied result set over to the native layer
		if(this.resultSet == null)
			return;
		
		// Column names first, numbered from 1 as the cells are, so an empty result has them too.
		int columnNumber = 1;
		for (Iterator c = resultSet.getColumnMetaData().iterator(); c.hasNext();)
			setColumnName(cDataSourcePt, columnNumber++,
					((ResultSetCopy.ColumnMetaData) c.next()).getName());

		int rowIndex = 0;
		ResultSetCopy.Row resultSetRow = null;
		ResultSetCopy.ColumnMetaData resultSetColumnMetaData = null;
		for (Iterator i = resultSet.getRows().iterator(); i.hasNext();) {
			resultSetRow = (ResultSetCopy.Row) i.next();
			int columnIndex = 0;
			for (Iterator j = resultSet.getColumnMetaData().iterator(); j.hasNext();) {
				resultSetColumnMetaData = (ResultSetCopy.ColumnMetaData) j.next();
				
				// Rows and columns are passed 1-based. Text columns are encoded with CharacterSet,
				// binary and LOB cells must be array-backed ByteBuffers, and all other cells
				// Strings.
				Object cell = resultSetRow.getCells().get(columnIndex);
				if(cell == "")
					setColumnValue(cDataSourcePt, (rowIndex + 1),
							(columnIndex + 1), resultSetColumnMetaData.getType(), cell.toString());
				else
					switch (resultSetColumnMetaData.getType()) {
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.LONGVARCHAR:
							setColumnBinValue(cDataSourcePt, (rowIndex + 1),
									(columnIndex + 1), resultSetColumnMetaData.getType(),
									((String) cell).getBytes(CharacterSet));
							break;
						case Types.CLOB:
						case Types.BLOB:
						case Types.BINARY:
						case Types.VARBINARY:
						case Types.LONGVARBINARY:
							setColumnBinValue(cDataSourcePt, (rowIndex + 1),
									(columnIndex + 1), resultSetColumnMetaData.getType(),
									((ByteBuffer)cell).array());
							break;
						default:
							setColumnValue(cDataSourcePt, (rowIndex + 1),
									(columnIndex + 1), resultSetColumnMetaData.getType(),
									(String) cell);
					}
				columnIndex++;
			}
			rowIndex++;
		}
	}

	private native void setColumnBinValue(long cDataSourcePt,
			int rowNumber, int columnNumber, int type,
			byte[] value);

	private native void setColumnName(long cDataSourcePt,
			int columnNumber, String value);

	private native void setColumnValue(long cDataSourcePt,
			int rowNumber, int columnNumber, int type,
			String value);

	private void setIsolationLevel(int level, 
			boolean isDirectRequest) throws Exception {
		if (null == connection)
			return;

		try {
			// Nothing changes when the database reports no transaction support. All exceptions are
			// swallowed, so failures are silent.
			if (this.DBMSIsolationLevel == java.sql.Connection.TRANSACTION_NONE)
				return;

			// A direct request passes level through as a JDBC constant. Otherwise read uncommitted
			// or the strictest supported level is set, and any other value changes nothing.
			if (isDirectRequest)
				connection.setTransactionIsolation(level);
			else {
				DatabaseMetaData md = connection.getMetaData();
				if (level == Constant.eIsolation_Read_UnCommitted) {
					connection
							.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED);
				} else if (level == Constant.eIsolation_Read_WriteExclusive) {
					// pick the strictest level the database supports
					if (md
							.supportsTransactionIsolationLevel(java.sql.Connection.TRANSACTION_SERIALIZABLE)) {
						connection
								.setTransactionIsolation(java.sql.Connection.TRANSACTION_SERIALIZABLE);
					} else if (md
							.supportsTransactionIsolationLevel(java.sql.Connection.TRANSACTION_REPEATABLE_READ)) {
						connection
								.setTransactionIsolation(java.sql.Connection.TRANSACTION_REPEATABLE_READ);
					} else if (md
							.supportsTransactionIsolationLevel(java.sql.Connection.TRANSACTION_READ_COMMITTED)) {
						connection
								.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
					} else {
						connection
								.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED);
					}
				}
			}

		} catch (Exception e) {
			// nothing
		}
	}

	native private void setNewParameterBinValue(long cDataSourcePt,
			int index, byte[] value);

	native private void setNewParameterValue(long cDataSourcePt, 
			int index, String value);

	// write LOB data for update through Java
	private boolean updateOracleLobData(PreparedStatement stm, int nPosition,
			BoundParam boundParam, int nDataType) throws Exception {
		StringBuffer sbFullTableName;
		StringBuffer sbColumnName;
		StringBuffer sbSelectQuery;
		PreparedStatement stm2 = null;
		ResultSet rs2 = null;
		String szWhereClause = null;
		java.lang.reflect.Method method;

		OutputStream os = null;
		String szSelectQuery = null;
		String szTableName = null;

		try {
			szTableName = boundParam.getTableName();
			if (szTableName == null || szTableName.length() == 0) {
				// Without a stored table name, the table is taken as the second token of an UPDATE
				// statement. Any other statement gives false, so the caller binds normally.
				StringTokenizer st = new StringTokenizer(query);
				if (!st.nextToken().equalsIgnoreCase("update"))
					return false;
				if (!st.hasMoreTokens())
					return false;
				szTableName = st.nextToken();
			}
			sbFullTableName = new StringBuffer(szTableName);
			sbColumnName = new StringBuffer(boundParam.getColumnName());
			sbSelectQuery = new StringBuffer();
			sbSelectQuery.append("SELECT ");

			sbSelectQuery.append(sbColumnName);
			sbSelectQuery.append(" FROM ");
			sbSelectQuery.append(sbFullTableName);
			// Only " WHERE " or " where " is found. In any other case the SELECT has no condition.
			int nIndex = query.indexOf(" WHERE ");

			if (nIndex == -1)
				nIndex = query.indexOf(" where ");

			if (nIndex != -1) {
				szWhereClause = query.substring(nIndex);
				sbSelectQuery.append(szWhereClause);
			}

			szSelectQuery = sbSelectQuery.toString();
			// FOR UPDATE locks the selected row so its LOB locator can be written. Example:
			// "UPDATE T SET C = ? WHERE ID = ?" gives "SELECT C FROM T WHERE ID = ? FOR UPDATE".
			szSelectQuery += " FOR UPDATE";
			stm2 = connection.prepareStatement(szSelectQuery);
			bindInputParameters(stm2, Constant.SEARCH, true);
			rs2 = stm2.executeQuery();
			if (rs2 == null)
				return false;
			if (!rs2.next())
				return false;
			if (nDataType == Types.CLOB) {
				Clob lob = rs2.getClob(1);
				if (lob == null)
					return false;
				// The Oracle classes are reached by reflection, so this file compiles without the
				// Oracle driver. The stream writes into the locator before the locator is bound to
				// stm.
				Class lobClass = Class.forName("oracle.sql.CLOB");
				method = lobClass.getMethod("getAsciiOutputStream",
						new Class[] {});
				Object noArguments[] = {};

				os = ((OutputStream) method.invoke(lob, noArguments));
				os.write(boundParam.getBinValue());
				os.flush();
				stm.setClob(nPosition, lob);
			} else if (nDataType == Types.BLOB) {
				Blob bl = rs2.getBlob(1);
				if (bl == null)
					return false;
				Class lobClass = Class.forName("oracle.sql.BLOB");
				method = lobClass.getMethod("getBinaryOutputStream",
						new Class[] {});
				Object noArguments[] = {};
				os = (OutputStream) method.invoke(bl, noArguments);

				os.write(boundParam.getBinValue());
				os.flush();
				stm.setBlob(nPosition, bl);
			}
			return true;
		} catch (Exception e) {
			// Any failure yields false, and bindInputParameter then falls back to plain binding.
			return false;
		} finally {
			try {
				if (rs2 != null)
					rs2.close();
				if (stm2 != null)
					stm2.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
		}
	}

	public static ConfigInfo configInfos = null;

	// members
	private final BoundParamArray paramsArray; // parameter of
												// PreparedStatement
	private Connection connection; // connection used for storing connection of
									// JDBC
	private PreparedStatement stmt; // statement of this connection
	private ResultSetCopy resultSet; // SQLResults retrieved from the select
										// query
	private String testQuery = null;
	private long lastRefTime = 0;
	private boolean hasErrorLastQuery = false;
	private final long cDataSourcePt;

	// some meta data of JDBC driver with connection
	private String DBMSName = null;

	private String DBMSVersion = null;

	private int DBMSIsolationLevel = -1;

	private int DBMSGrammarSupport = -1; // 0 : minimum grammar support, 1 :
											// core SQL support, 2 : extended SQL
											// support

	private int DBMSMaxConnection = -1;

	private final int DBMSType = Constant.OTHER;

	/**
	 * the character set
	 */
	private String CharacterSet = null;

	/**
	 * the query string
	 */
	private String query = null;
	
	/**
	 * the error message occurred during the initialization
	 */
	private static String errorMessage = "";
}
