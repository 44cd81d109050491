/*
 * Mutable holder for one connection setup: database name, JDBC driver class, URL, optional
 * encoding and extra named properties. Each setter for the name, driver and URL stores a trimmed
 * copy of its argument.
 */
import java.util.Properties;

public class StanzaInfo
{
    public void addProperty(String name, String value)
    {
        // A repeated name replaces the earlier value. Properties, being a Hashtable, rejects a
        // null name or value.
        properties.put(name, value);
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getDriverClass()
    {
        return driverClass;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public String getURL()
    {
        return URL;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName.trim();
    }

    public void setDriverClass(String driverClass)
    {
        this.driverClass = driverClass.trim();
    }

    public void setEncoding(String encoding)
    {
        // An empty or all-blank encoding leaves the previous value unchanged. Otherwise the value
        // is stored untrimmed.
        if (encoding == null || encoding.length() == 0 || encoding.trim().length() == 0) return;
        this.encoding = encoding;
    }

    public void setURL(String URL)
    {
        this.URL = URL.trim();
    }

    private String databaseName = null;
    private String driverClass = null;
    private String URL = null;
    private String encoding = null;

    private final Properties properties = new Properties();
}
