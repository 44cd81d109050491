/*
 * Checks DataUtil's byte, date, text and number helpers with fixed inputs and expected strings,
 * aimed at zeros, missing or odd formats, rounding and cutting.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The edge cases of the value helpers. */
class DataUtilTest
{
	@Test
	void convertsBytesAroundZeros() throws Exception
	{
		assertEquals("", DataUtil.convertFromBytes(null));
		// All-zero bytes give an empty string. Leading and trailing zeros are dropped, while a
		// zero between characters is kept, as in a\0b.
		assertEquals("", DataUtil.convertFromBytes(new byte[] { 0, 0, 0 }));
		assertEquals("a\0b", DataUtil.convertFromBytes(new byte[] { 0, 0, 'a', 0, 'b', 0 }));
		assertEquals("", DataUtil.convertFromBytes(null, 2));
		// With a length, the last that many bytes are taken and then zeros are dropped. Of a,b,0
		// the last two are b,0, which leaves b; a length of 5 keeps all three, which gives ab.
		assertEquals("ab", DataUtil.convertFromBytes(new byte[] { 'a', 'b', 0 }, 5));
		assertEquals("b", DataUtil.convertFromBytes(new byte[] { 'a', 'b', 0 }, 2));
	}

	@Test
	void formatsDates()
	{
		Date midnight = new GregorianCalendar(2005, 0, 5, 0, 7, 3).getTime();
		Date noon = new GregorianCalendar(2005, 0, 5, 12, 7, 3).getTime();

		assertEquals("12 12 00", DataUtil.formatDate(midnight, "%I " + DataUtil.formatDate(noon, "%I") + " %H"));
		// A null or blank format falls back to MM/dd/yyyy HH:mm:ss.
		assertEquals("01/05/2005 00:07:03", DataUtil.formatDate(midnight, null));
		assertEquals("01/05/2005 00:07:03", DataUtil.formatDate(midnight, " "));
		// A leading "format DateTime:" is removed. %j is the day of the year in three digits, %y
		// the two-digit year, and %% a literal percent sign.
		assertEquals("005 05 %", DataUtil.formatDate(midnight, "format DateTime:%j %y %%"));
		// 5 January 2005 is a Wednesday, and %w gives 3, so days are counted from Sunday as 0. The
		// unknown %q gives nothing, and a lone % at the end is kept.
		assertEquals("3 %", DataUtil.formatDate(midnight, "%w%q %"));
	}

	@Test
	void replacesAndCutsText()
	{
		// Every occurrence is replaced. A replacement that equals the target, or is empty, leaves
		// the text as it was.
		assertEquals("1,234,5", DataUtil.replaceDecimal("1.234.5", ".", ","));
		assertEquals("1.5", DataUtil.replaceDecimal("1.5", ".", "."));
		assertEquals("1.5", DataUtil.replaceDecimal("1.5", ".", ""));
		// Precision 0 leaves the text untouched, spaces included. A precision longer than the text
		// only trims it.
		assertEquals(" ab ", DataUtil.setPrecision(" ab ", 0));
		assertEquals("ab", DataUtil.setPrecision(" ab ", 5));
	}

	@Test
	void scalesNumbers()
	{
		// Large values come out in E notation. Rounding is half-even on the double value: 0.125
		// gives 0.12 and 0.375 gives 0.38. 1.005 gives 1.00 because its double lies just below
		// 1.005.
		assertEquals("1.0E10", DataUtil.setScale(1e10, 0));
		assertEquals("0.12", DataUtil.setScale(0.125, 2));
		assertEquals("0.38", DataUtil.setScale(0.375, 2));
		assertEquals("1.00", DataUtil.setScale(1.005, 2));
	}
}
