/*
 * Copies the full contents of a JDBC result set into memory when constructed, so the data stays
 * usable after the cursor is gone. The constructor first records each column's name and SQL type
 * code. It then advances the cursor to its end, building one Row per row whose cells follow the
 * column order. Each cell is either a String or a ByteBuffer holding the bytes of a binary or LOB
 * column. SQL NULL is stored as an empty string, so every row has one cell per column. The getters
 * only expose the lists filled during construction.
 */
import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

//
// Utility class used to copy all information contained
// within a java.sql.ResultSet
//

public final class ResultSetCopy
{
    /**
     * Holds the column name and the java.sql.Types code that the constructor later uses to choose
     * how each cell is read.
     */
    public final static class ColumnMetaData
    {
        public ColumnMetaData(String name, int type) 
        {
            this.name = name;
            this.type = type;
        }
        public final String getName()
        {
            return name;
        }
        public final int getType()
        {
            return type;
        }
        private final String name;
        private final int type;
    }

    /**
     * Cell i of a row belongs to column i of getColumnMetaData().
     */
    public final static class Row
    {
        public Row(List<Object> cells) 
        {
            this.cells = cells;
        }
        public final List<Object> getCells()
        {
            return cells;
        }
        private final List<Object> cells;
    }

    /**
     * dbmsName chooses how BLOB and CLOB columns are read. Rows are read from the cursor's current
     * position through its last row, so the cursor ends exhausted.
     */
    public ResultSetCopy(String dbmsName, ResultSet resultSet) throws Exception 
    {
        // A null result set leaves both lists empty.
        if (resultSet == null) return;
        ResultSetMetaData rsmd = resultSet.getMetaData();
        int nColumns = rsmd.getColumnCount();

        // JDBC numbers columns from 1, so loop index i reads column i+1.
        for (int i = 0; i < nColumns; i++) 
            {
                String name = rsmd.getColumnName(i+1);
                // A missing name becomes an empty string, so getName never returns null.
                if (name == null) name = ""; 
                columnMetaData.add(new ColumnMetaData(name, rsmd.getColumnType(i+1)));
            }
        while (resultSet.next()) 
            {
                // j counts columns from 0 alongside the for-each loop, and each cell is read from
                // column j+1.
                int j = 0;
                List<Object> cells = new ArrayList<Object>();
                for (ColumnMetaData column : columnMetaData) 
                    {                  
                        switch (column.getType()) 
                            {
                            case java.sql.Types.BINARY:
                            case java.sql.Types.VARBINARY:
                            case java.sql.Types.LONGVARBINARY:
                                {
                                    // wrap makes the ByteBuffer share this array rather than copy
                                    // it.
                                    byte[] buffer = resultSet.getBytes(j+1);
                                    // wasNull is only meaningful right after the get call for this
                                    // column, so it is checked immediately.
                                    if (resultSet.wasNull()) cells.add("");
                                    else cells.add(java.nio.ByteBuffer.wrap(buffer));
                                    break;
                                }
                            case java.sql.Types.BLOB:
                            case java.sql.Types.CLOB:
                                {
                                    java.io.InputStream is;
                                    // The match is case-sensitive. Only database names containing
                                    // "Oracle" read through Blob and Clob objects; all others read
                                    // both types with getBinaryStream.
                                    if (dbmsName.indexOf("Oracle") != -1) 
                                        {
                                            // On the Oracle path, a NULL LOB is detected before
                                            // its stream is opened.
                                            if (column.getType() == java.sql.Types.BLOB) 
                                                {
                                                    java.sql.Blob blob = resultSet.getBlob(j+1);
                                                    // This break leaves the switch, skipping the stream
                                                    // copy, but j is still incremented after the switch.
                                                    if (resultSet.wasNull()) { cells.add(""); break; }
                                                    is = blob.getBinaryStream();
                                                }
                                            else
                                                {
                                                    // A CLOB is read through its ASCII stream, so its
                                                    // cell holds bytes, not a String.
                                                    java.sql.Clob clob = resultSet.getClob(j+1);
                                                    if (resultSet.wasNull()) { cells.add(""); break; }
                                                    is = clob.getAsciiStream();
                                                }
                                        }
                                    else
                                        {
                                            is = resultSet.getBinaryStream(j+1);
                                            if (resultSet.wasNull()) { cells.add(""); break; }
                                        }
                                    // The stream is copied in 1024-byte chunks. For example, a
                                    // 2500-byte LOB takes reads of 1024, 1024 and 452 bytes, then
                                    // read returns -1.
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();          
                                    byte[] buf = new byte[1024];
                                    int n;
                                    try
                                        {
                                            while ((n = is.read(buf, 0, buf.length)) != -1) baos.write(buf, 0, n);
                                        }
                                    finally
                                        {
                                            // Close the LOB stream so the driver can free it.
                                            is.close();
                                        }
                                    baos.flush();
                                    // toByteArray returns a fresh array, so the buffer has
                                    // position 0 and a limit equal to the LOB length.
                                    cells.add(java.nio.ByteBuffer.wrap(baos.toByteArray()));
                                    break;
                                }
                            case java.sql.Types.DATE:
                                {
                                    // Date, time and timestamp values are stored as their toString
                                    // text. A java.sql.Date, for example, becomes yyyy-mm-dd.
                                    java.sql.Date dt = resultSet.getDate(j+1);
                                    if (resultSet.wasNull()) cells.add("");
                                    else cells.add(dt.toString());
                                    break;
                                }
                            case java.sql.Types.TIME:
                                {
                                    java.sql.Time tm = resultSet.getTime(j+1);
                                    if (resultSet.wasNull()) cells.add("");
                                    else cells.add(tm.toString());
                                    break;
                                }
                            case java.sql.Types.TIMESTAMP:
                                {
                                    java.sql.Timestamp tm = resultSet.getTimestamp(j+1);
                                    if (resultSet.wasNull()) cells.add("");
                                    else cells.add(tm.toString());
                                    break;
                                }
                            default:
                                {
                                    // Every other type, numbers included, is stored as the text
                                    // from getString.
                                    String value = resultSet.getString(j+1);
                                    if (resultSet.wasNull()) cells.add("");
                                    else cells.add(value);
                                }
                            }
                        // j advances once per column whichever case ran, keeping it aligned with
                        // the column being processed.
                        j++;
                    }
                // A row is added even when every cell is NULL, so the row count matches the rows
                // the cursor returned.
                rows.add(new Row(cells));
            }
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up here.
     */
    public List<ColumnMetaData> getColumnMetaData()
    {
        return columnMetaData;
    }

    public List<Row> getRows()
    {
        return rows;
    }

    private final List<ColumnMetaData> columnMetaData = new ArrayList<ColumnMetaData>();
    private final List<Row> rows = new ArrayList<Row>();
}
