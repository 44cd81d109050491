import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DataUtil
{
	// Convert binary data into String
	// Parameters:
	// request - binary data
	// Return:
	// result - String decoded from binary data
	public static String convertFromBytes(byte[] request) throws Exception
	{
		String result = "";
		
		// check input
		if (request == null)
			return result;

		int start = 0;
		int length = request.length;
	
		// find first non-zero byte
		while (start < length && request[start] == 0)
		{
			start++;
		}
	
		// check for zero length data
		if (start == length)
		{
			return result;
		}
	
		// calculate strip length
		// find last non-zero byte
		int end = length - 1;
		while (end >= start && request[end] == 0)
		{
			end--;
			length--;
		}
		// Example: the 5 bytes {0,0,x,y,0} give start 2 and end 3; length drops to 4 in the loop
		// and to 2 here, keeping x and y. Zero bytes between non-zero ones are kept.
		length -= start;
		
		// Bytes outside the ASCII range decode to the replacement character.
		result = new String(request, start, length, "US-ASCII");
		return result;
	}
	
	
	/**
	 * Keeps only the trailing replysize bytes of a longer array, then strips zero bytes as above;
	 * e.g. 6 bytes with replysize 4 keep indices 2 to 5. A shorter or equal array is used whole.
	 */
	public static String convertFromBytes(byte[] request, int replysize) 
		throws Exception 
	{
		if (request == null)
			return "";
			
		byte[] temp;
		
		if (request.length > replysize) 
		{
			// creating new array with strippped off bytes
			temp = new byte[replysize];
		
			for (int indx=0; indx<replysize; indx++) 
			{	
				temp[indx] = request[request.length-replysize+indx]; 	
			}
		}
		else
		{
			temp = request;
		}
		return convertFromBytes(temp);
	}
	
	/**
	 * strftime-style formatting in the default time zone and locale. A null or blank fmt falls
	 * back to "%m/%d/%Y %H:%M:%S".
	 */
	public static String formatDate(Date date, String fmt)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		
		// format
		if ((fmt == null) || (fmt.trim().length() == 0))
		{
			fmt = "%m/%d/%Y %H:%M:%S"; 
		}
		
		// Everything up to and including "datetime:" (9 characters), matched case-insensitively
		// anywhere in fmt, is dropped.
		int bias = fmt.toLowerCase().indexOf("datetime:");
		
		if (bias >= 0)
		{
			fmt = fmt.substring(bias + 9);
		}
			
		DateFormatSymbols symbols = (new SimpleDateFormat()).
			getDateFormatSymbols();
		
		int i, data;
		char[] key = null;
		StringBuffer result = new StringBuffer();
		
		key = fmt.toCharArray();
		
		for (i = 0; i < key.length; i++)
		{
			char ch = key[i];
			if (ch == '%')
			{
				i++;
				if (i < key.length)
				{
					// Unlisted directive letters produce no output; a lone '%' at the end is
					// copied as is.
					switch (key[i])
					{
						case 'a': // Abbreviated weekday name
							calendar.setFirstDayOfWeek(
								GregorianCalendar.SUNDAY);
							data = calendar.get(Calendar.DAY_OF_WEEK);
							// The weekday arrays are indexed by DAY_OF_WEEK, 1 for Sunday through
							// 7, so no offset is applied.
							result.append(symbols.getShortWeekdays()[data]);
							break;
						case 'A': // Full weekday name
							calendar.setFirstDayOfWeek(
								GregorianCalendar.SUNDAY);
							data = calendar.get(Calendar.DAY_OF_WEEK);
							result.append(symbols.getWeekdays()[data]);
							break;
						case 'b': // Abbreviated month name
							data = calendar.get(Calendar.MONTH);
							// MONTH is zero-based, as are the month name arrays.
							result.append(symbols.getShortMonths()[data]);
							break;
						case 'B': // Full month name
							data = calendar.get(Calendar.MONTH);
							result.append(symbols.getMonths()[data]);
							break;
						case 'c': // Standard date and time
							result.append(
								DateFormat.getDateTimeInstance().format(
									calendar.getTime()));
							break;
						case 'd': // Day of month: [01,31]
							data = calendar.get(Calendar.DAY_OF_MONTH);
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'x': // Standard date
							result.append(
								DateFormat.getDateInstance().format(
									calendar.getTime()));
							break;
						case 'H': // Hour in 24-hour format
							data = calendar.get(Calendar.HOUR_OF_DAY);
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'I': // Hour in 12-hour format
							// HOUR runs 0 to 11; noon and midnight print as 12.
							data = calendar.get(Calendar.HOUR);
							if (data == 0)
							{
								data = 12;
							}
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'j': // Day of year
							data = calendar.get(Calendar.DAY_OF_YEAR);
							if (data < 10)
							{
								// Pads to three digits: 5 gives "005", 45 gives "045".
								result.append("00" + data);
							}
							else if (data < 100)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break; 
						case 'm': // Month number: [01,12]
							// Plus one because MONTH is zero-based.
							data = calendar.get(Calendar.MONTH) + 1;
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'M': // Minute: [00,59]
							data = calendar.get(Calendar.MINUTE);
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'p': // A.M./P.M. indicator
							data = calendar.get(Calendar.AM_PM);
							result.append(symbols.getAmPmStrings()[data]);
							break;
						case 'S': // Seconds: [00,59]
							data = calendar.get(Calendar.SECOND);
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'U': // Week of year, first day is Sunday
							// WEEK_OF_YEAR depends on the first day of week set just before it;
							// that setting stays on the calendar for later directives.
							calendar.setFirstDayOfWeek(
								GregorianCalendar.SUNDAY);
							data = calendar.get(Calendar.WEEK_OF_YEAR);
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'W': // Week of year, first day is Monday
							calendar.setFirstDayOfWeek(
								GregorianCalendar.MONDAY);
							data = calendar.get(Calendar.WEEK_OF_YEAR);
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'w': // Weekday: [0,6], Sunday is 0	
							calendar.setFirstDayOfWeek(
								GregorianCalendar.SUNDAY);
							// DAY_OF_WEEK 1 to 7 minus one gives Sunday 0 through Saturday 6.
							result.append(calendar.get(
								Calendar.DAY_OF_WEEK) - 1);	
							break;
						case 'X': // Standard time
							result.append(
								DateFormat.getTimeInstance().format(
									calendar.getTime()));
							break;
						case 'y': // Year in century: [00,99]
							data = calendar.get(Calendar.YEAR) % 100;
							if (data < 10)
							{
								result.append("0" + data);
							}
							else
							{
								result.append(data);
							}
							break;
						case 'Y': // Year
							result.append(calendar.get(Calendar.YEAR));
							break; 
						case '%': 
							result.append('%');
							break;
					}
				}
				else
				{
					result.append(ch);
				}
			}
			else
			{
				result.append(ch);
			}
		}
		
		return result.toString();
	}

	public static String getJDBCDateRepresentation(String dateStr)
	{
		// dateStr must contain at least two single quotes; with fewer, end falls below start and
		// substring throws StringIndexOutOfBoundsException. Example: "x'abc'y" gives "abc".
		int start = dateStr.indexOf('\'') + 1;
		int end = dateStr.lastIndexOf('\'');
		return dateStr.substring(start, end);
	}
	
	//
	// Return a string(result) where oldDecimal is replaced by newDecimal
	// in original
	//
	// Only the first character of oldDecimal and newDecimal is used.
	// if either is empty, just return original one
	//
	public static String replaceDecimal(String result, String oldDecimal, 
		String newDecimal)
	{
		// in case
		if (oldDecimal != null && oldDecimal.equals(newDecimal))
			return result;
			
		if (oldDecimal == null || oldDecimal.length() == 0 || newDecimal == null
			|| newDecimal.length() == 0)
				return result;

		// Every occurrence is replaced: ("1,234.5", ".", ",") gives "1,234,5".
		result = result.replace(oldDecimal.charAt(0), newDecimal.charAt(0));

		return result;
	}
	
	//                   
	// Return the trimmed original string, cut to at most precLength
	// characters. A precLength of 0 or less returns the original string.
	//
	public static String setPrecision(String original, int precLength)
	{
		String result = "";

		if ( precLength <= 0 )
		{
			return original;
		}

		// Example: ("  abcdef ", 3) gives "abc".
		result = original.trim();
		if ( result.length() <= precLength )
		{
			return result;
		}

		return result.substring(0,precLength );
	}

	//
	// Returns string after scaling.
	//
	public static String setScale(double data, int scaleLength)
	{
		if ( scaleLength <= 0 )
		{
			// Unscaled values use the Double.toString form, which may be scientific, e.g.
			// "1.0E10".
			return data+"";
		}

		BigDecimal bigdata = new BigDecimal( data );
		// new BigDecimal(double) uses the exact binary value, so 0.125 gives "0.12" at scale 2, and
		// a decimal with no exact binary form may round the other way from its written digits.
		return bigdata.setScale( scaleLength, RoundingMode.HALF_EVEN ).toString();
	}


}
