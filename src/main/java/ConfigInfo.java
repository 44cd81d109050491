/*
 * Holds what a config file yields: data source stanzas keyed by ID and a list of distinct driver
 * class names in first-seen order. The per-ID getters look up the stanza and return null when the
 * ID is unknown, so callers can tell a missing data source from one with an empty field. toString
 * renders both collections as text.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ConfigInfo
{
	private final Hashtable dataSourceList = new Hashtable();
	private final Vector driverList = new Vector();
	
	public ConfigInfo()
	{
	}
	
	public void addNewDataSource(String id, StanzaInfo stanza)
	{
		// Hashtable.put throws on a null id or stanza, and replaces any stanza already stored
		// under that id.
		dataSourceList.put(id, stanza);
	}
	
	public void addNewDriver(String driver)
	{
		// A linear search keeps the list free of duplicates; a null driver throws here because
		// equals is called on it.
		for (int i = 0; i < driverList.size(); i++)
		{
			if (driver.equals(driverList.elementAt(i)))
				return;
		}
		driverList.add(driver);
	}
	
	public String getDatasourceEncoding(String id)
	{
		StanzaInfo stanza;
		stanza = (StanzaInfo) dataSourceList.get(id);
		
		if (stanza == null)
			return null;
		else
			return stanza.getEncoding();
	}
	
	public Hashtable getDataSourceList()
	{
		// Returns the live table, not a copy, so callers that change it change this ConfigInfo.
		return dataSourceList;
	}
	
	public Properties getDatasourceProperties(String id)
	{
		StanzaInfo stanza;
		stanza = (StanzaInfo) dataSourceList.get(id);
		
		if (stanza == null)
			return null;
		else
			return stanza.getProperties();
	}	
	
	public String getDatasourceURL(String id)
	{
		StanzaInfo stanza;
		stanza = (StanzaInfo) dataSourceList.get(id);
		
		if (stanza == null)
			return null;
		else
			return stanza.getURL();
	}
	
	public Vector getDriverList()
	{
		return driverList;
	}
	
	@Override
	public String toString()
	{
		String result = "[JDBC Data Source]\n";
		// Hashtable key order is unspecified, so data sources may print in any order between runs.
		Enumeration dataSourceNames = dataSourceList.keys();
		while (dataSourceNames.hasMoreElements())
		{
			String dataSourceName = (String) dataSourceNames.nextElement();
			StanzaInfo stanza = (StanzaInfo) dataSourceList.get(dataSourceName);
			result += "[" + dataSourceName + "]";
			result += "\nDatabaseName=" + stanza.getDatabaseName();
			result += "\nDriverClass=" + stanza.getDriverClass();
			result += "\nURL=" + stanza.getURL();
			result += "\nProperties=";
			
			Properties properties = stanza.getProperties();
			Enumeration propertyNames = properties.propertyNames();
			while (propertyNames.hasMoreElements())
			{
				String propertyName = (String) propertyNames.nextElement();
				String propertyValue = properties.getProperty(propertyName);
				result += propertyName + ":" + propertyValue + ";";
			}
			result += "\n";
		}
		result += "[Driver List]\n";
		for (int i = 0; i < driverList.size(); i++)
		{
			result += driverList.elementAt(i) + "\n";
		}
		return result;
	}
}
