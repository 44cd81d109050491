/*
 * Splits a config file into tokens for ConfigParser: opening and closing tag names, attribute
 * names and values, empty tags, and text between tags. It is a state machine over currentState,
 * which records whether the reader is between tags, inside a start or close tag, or looking for an
 * attribute name or value. currentChar holds one character read ahead. nextToken clears buffer,
 * skips whitespace where the state allows it, then calls next() to consume characters into buffer,
 * which tokenValue returns until the following nextToken call.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

public class ConfigScanner
{
	BufferedReader in = null;
	StringBuffer buffer = null;
	char currentChar;
	int currentState = Constant.XML; // starting state
	Stack brackets = new Stack();

	public ConfigScanner(String fileName) throws Exception
	{
		in = new BufferedReader(new FileReader(fileName));
		currentChar = nextChar();
		// Everything before the first '<' is dropped, so the first token comes from a tag or from
		// end of input.
		while (currentChar != '<' && currentChar != '\uffff')
		{
			skip();
		}
	}

	public int nextToken() throws Exception
	{
		buffer = new StringBuffer("");
		skipSpaces();
		return next();
	}

	public String tokenValue()
	{
		return buffer.toString();
	}

	// read next char from input buffer
	private char nextChar() throws Exception
	{
		return (char) in.read();
	}

	// check next char
	private char inspectNextChar() throws Exception
	{
		// mark and reset peek at the character after '<' without consuming it, so currentChar
		// still holds the '<'.
		in.mark(1);
		char inspectedChar = nextChar();
		in.reset();
		return inspectedChar;
	}

	// read current char
	private void accept() throws Exception
	{
		buffer.append(currentChar);
		currentChar = nextChar();
	}

	// skip current char
	private void skip() throws Exception
	{
		currentChar = nextChar();
	}

	private void skipSpaces() throws Exception
	{
		// Whitespace is dropped only between tags and inside start or close tags; the attribute
		// states leave it for next() to handle.
		if (currentState != Constant.XML)
		{
			if (currentState == Constant.STARTTAG
					|| currentState == Constant.CLOSETAG)
			{
				while (true)
				{
					switch (currentChar)
					{
						case ' ':
						case '\n':
						case '\t':
						case '\r':
							skip();
							continue;
						default:
							break;
					}
					break;
				}
			}
		}
		else
		{
			while (true)
			{
				switch (currentChar)
				{
					case '<':
						char next = inspectNextChar();
						// Declarations such as <?xml ...?> or <!DOCTYPE ...> are skipped through
						// the first '>', and the loop repeats to skip any whitespace after them.
						if (next == '?' || next == '!')
						{
							while (currentChar != '>' && currentChar != '\uffff')
							{
								skip();
							}
							skip();
							continue;
						}
						break;
					case ' ':
					case '\n':
					case '\r':
					case '\t':
						skip();
						continue;
				}
				break;
			}
		}
	}

	private int next() throws Exception
	{
		switch (currentState)
		{
			case Constant.XML:
				switch (currentChar)
				{
					case '\uffff':
						return Constant.EOF;
						
					case '<':
						skip();
						if (currentChar == '/')
						{
							currentState = Constant.CLOSETAG;
							skip();
							while ((currentChar >= 'a' && currentChar <= 'z')
									|| (currentChar >= 'A' && currentChar <= 'Z')
									|| (currentChar == '_'))
							{
								accept();
							}
							// The state is CLOSETAG here, so whitespace between the name and '>'
							// is skipped.
							skipSpaces();
							if (currentChar == '>')
							{
								skip();
								currentState = Constant.XML;
							}
							else
							{
								Config.error("Unknown character in closing tag");
							}
							return Constant.XML_C;
						}
						else if ((currentChar >= 'a' && currentChar <= 'z')
								|| (currentChar >= 'A' && currentChar <= 'Z')
								|| (currentChar == '_'))
						{
							currentState = Constant.STARTTAG;
							do
							{
								accept();
							} while ((currentChar >= 'a' && currentChar <= 'z')
									|| (currentChar >= 'A' && currentChar <= 'Z')
									|| (currentChar == '_'));
							skipSpaces();
							if (currentChar == '>')
							{
								skip();
								currentState = Constant.XML;
							}
							// for empty tag
							else if (currentChar == '/')
							{
								skip();
								if (currentChar == '>')
								{
									skip(); // skip empty tag
									currentState = Constant.XML;
									return Constant.EMPTYTAG_O;
								}
							}
							else if ((currentChar >= 'a' && currentChar <= 'z')
									|| (currentChar >= 'A' && currentChar <= 'Z')
									|| (currentChar == '_')
									|| (currentChar >= '0' && currentChar <= '9'))
							{
								// The first attribute character stays in currentChar for
								// FindAttrName to consume on the next call.
								currentState = Constant.FindAttrName;
							}
							else
							{
								Config.error("Unknow character in starting tag");
							}
							return Constant.XML_O;
						}
						else
						{
							// error always throws, so control never falls into the text case
							// below.
							Config.error("Unknown tag after <");
						}
					default: // string value
						// Text runs up to the next '<' or end of input and keeps trailing
						// whitespace; leading whitespace was already skipped.
						do
						{
							accept();
						} while (currentChar != '<' && currentChar != '\uffff');
						return Constant.XML_STRING;
				}
				
			case Constant.FindAttrName:
				// The name is everything up to '=', '>' or end of input, spaces included: for
				// ID="db1" the token is ID.
				while (currentChar != '=' && currentChar != '\uffff'
						&& currentChar != '>')
				{
					accept();
				}
				currentState = Constant.FindAttrValue;
				return Constant.XML_ATTR_NAME;
				
			case Constant.FindAttrValue:
				if (currentChar == '=')
				{
					skip();
					if (currentChar == '"')
					{
						skip();
						while (currentChar != '"' && currentChar != '\uffff')
						{
							accept();
						}
						// Trace for ="db1">: '=' and the opening quote are skipped, db1 is
						// accepted, the closing quote is skipped, then '>' returns the state to
						// XML.
						if (currentChar == '"')
							skip();
						if (currentChar == '>')
						{
							currentState = Constant.XML;
							skip();
						}
						else if (currentChar == ' ')
						{
							currentState = Constant.FindAttrName;
							skip();
						}
						return Constant.XML_ATTR_VALUE;
					}
					else
					{
						Config.error("\" is excepted for attribute value");
					}
				}
				else
				{
					Config.error("= is excepted after attribute name");
				}
				// Config.error always throws, so this line is not reached; Java still requires a
				// return on this path.
				return Constant.XML_ATTR_VALUE;
				
			default:
				return 0;
		}
	}
	
}
