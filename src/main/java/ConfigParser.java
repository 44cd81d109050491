/*
 * Builds a Node tree from ConfigScanner's tokens, using a stack whose top is the element currently
 * open. Opening tags push, closing tags pop, and attributes, text and empty tags attach to the
 * element on top. Only an element named JDBCINI becomes the root, and the scanner stays in a field
 * so the caller can close its reader.
 */
import java.util.Stack;

public class ConfigParser
{
	ConfigScanner scanner = null;
	Node root = null;
	
	public ConfigParser() 
	{
	}
	
	public Node getRoot()
	{
		return root;
	}
	
	public void parse(String fileName) throws Exception
	{	
		Stack nodeStack = new Stack();
		String tokenValue = null;
		
		Node parent = null;
		Node node = null;
		
		scanner = new ConfigScanner(fileName);
		
		while (true)
		{
			int token = scanner.nextToken();
			tokenValue = scanner.tokenValue();
			
			if (token == Constant.EOF)
			{
				break;
			}
			else
			{
				switch (token)
				{
					case Constant.XML_O: 
					
						node = new Node(tokenValue);
						// JDBCINI starts the tree with no parent; any other opening tag before it
						// finds the stack empty, and peek throws EmptyStackException.
						if (tokenValue.equals("JDBCINI"))
						{
							root = node;
							nodeStack.push(node);
						}
						else
						{
							parent = (Node) nodeStack.peek();
							parent.addChild(node);
							nodeStack.push(node);
						}
						break;
					
					case Constant.XML_C:
					
						// The closing tag's name is not compared with the open element; each close
						// pops one level.
						nodeStack.pop();
						break;
					
					case Constant.XML_ATTR_NAME:
						
						parent = (Node) nodeStack.peek();
						// Name and value arrive as two tokens, so the value is read here directly
						// rather than by the main loop.
						int valueToken = scanner.nextToken();
						String attributeValue = scanner.tokenValue();
						
						if (valueToken == Constant.XML_ATTR_VALUE)
						{
							parent.addAttribute(tokenValue, attributeValue);
						}
						else
						{
							Config.error("Attribute value is expected after attribute name");
						}
						break;
					
					case Constant.XML_STRING:
					
						parent = (Node) nodeStack.peek();
						parent.addText(tokenValue);
						break;
					
					case Constant.EMPTYTAG_O:
					
						// Empty tags are added as children but never pushed, since no closing tag
						// will pop them.
						node = new Node(tokenValue);
						parent = (Node) nodeStack.peek();
						parent.addChild(node);
						break;
					
					default: 
						Config.error("Unknown tag");
						break;
				}
			}
		}
	}
}
