/*
 * Reads a JDBC configuration file into a ConfigInfo. ConfigParser first builds a tree of Node
 * objects from the file. readConfigFile then walks each DataSource element under the JDBCINI root,
 * copies its DSN, DriverClass, URL, Encoding and Properties children into a StanzaInfo, and
 * registers that stanza under its ID attribute. Driver class names also go into the ConfigInfo's
 * driver list. A missing ID or a mismatched name is reported through error, which throws and so
 * ends the whole read.
 */
import java.util.Vector;

public class Config
{
	/**
	 * Always throws, with a prefix naming the config file, so every caller's following code is
	 * skipped.
	 */
	public static void error(String message) throws Exception
	{
		throw new Exception("Error in jdbc config file: " + message);
	}
	
	public static ConfigInfo readConfigFile(String fileName) throws Exception
	{
		ConfigInfo info = new ConfigInfo();
		ConfigParser parser = new ConfigParser();
		
		try
		{
			// parse creates the scanner, which opens the file; if opening fails, scanner stays
			// null, the finally block skips the close and the exception still propagates.
			parser.parse(fileName);
		}
		finally
		{
			// The file is closed whether or not it parsed.
			if (parser.scanner != null)
				parser.scanner.in.close();
		}
		
		// A file without a JDBCINI element has no root, and so no DataSource elements.
		if (parser.getRoot() == null)
			return info;
		// <DataSource>
		Vector dslist = parser.getRoot().getElementsByTagName("DataSource");
		if (dslist == null || dslist.size() == 0)
			return info;
			
		for (int i = 0, dsLen = dslist.size(); i < dsLen; i++)
		{
			StanzaInfo stanza = new StanzaInfo();
			
			Node dsChild = (Node) dslist.elementAt(i);
			String id = dsChild.getAttributeValue("ID");
			
			// should throw an exception
			if (id == null)
			{
				// Because error throws, a DataSource without an ID stops the whole read instead of
				// being skipped.
				error("ID attribute is expected for <datasource> tag");
			}
			
			Vector children = dsChild.getChildNodes();
			for (int j = 0, childrenLen = children.size(); j < childrenLen;
				j++)
			{
				Node grandChild = (Node) children.elementAt(j);
				String tagName = grandChild.getNodeName();
				String nodeText;
				if (tagName.equals("DSN"))
				{
					nodeText = grandChild.getNodeText();
					// The DSN text must equal the ID exactly: ID "sales" with DSN text "sales"
					// passes, while "Sales" ends the read.
					if (!nodeText.equals(id))
						error("<DSN> text " + nodeText + " not same as <DataSource ID> text " + id);
					stanza.setDatabaseName(nodeText);
				}
				else if (tagName.equals("DriverClass"))
				{
					nodeText = grandChild.getNodeText();
					stanza.setDriverClass(nodeText);
					// addNewDriver ignores names already listed, so data sources sharing one
					// driver class add it once.
					info.addNewDriver(nodeText);
				}
				else if (tagName.equals("URL"))
				{
					stanza.setURL(grandChild.getNodeText());
				}
				else if (tagName.equals("Encoding"))
				{
					stanza.setEncoding(grandChild.getNodeText());
				}
				else if (tagName.equals("Properties"))
				{
					Vector properties = grandChild.getChildNodes();
					
					for (int k = 0, propsLen = properties.size(); k < propsLen;
						k++)
					{
						Node property = (Node) properties.elementAt(k);
						if (property.getNodeName().equals("Property"))
						{
							String propId = property.getAttributeValue("ID");
							Vector proAttrList = property.getChildNodes();
							
							String name = null;
							String value = null;
							
							for (int l = 0, attrsLen = proAttrList.size();
								l < attrsLen; l++)
							{
								Node proAttr = (Node)proAttrList.elementAt(l);
								tagName = proAttr.getNodeName();
								if (tagName.equals("Name"))
								{
									name = proAttr.getNodeText();
									// A Property with no ID attribute leaves propId null, so any
									// Name text fails this check and ends the read.
									if (!name.equals(propId))
									{
										error("<Name> text " + name + " not same as <Property ID> text " + propId);
									}
								}
								else if (tagName.equals("Value"))
								{
									value = proAttr.getNodeText();
								}
							}
							
							// Properties whose name is missing or blank are not stored.
							if (name != null && name.trim().length() > 0)
							{
								stanza.addProperty(name, value);
							}
						}
					}
				}
			}
			// A later DataSource with the same ID replaces the earlier stanza, since the store is
			// a Hashtable keyed by ID.
			info.addNewDataSource(id, stanza);
		}
		
		return info;
	}
}
