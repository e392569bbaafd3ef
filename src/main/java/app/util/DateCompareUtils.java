/*
 * Compares two compact date-time strings by trimming both to the shorter length, choosing a
 * SimpleDateFormat pattern from that length and comparing the parsed dates through Calendar;
 * getGmt8Calendar gives the current time plus an offset in a GMT+8 calendar.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateCompareUtils
{

	public static int compareDateStrings(String aDateStr, String bDateStr)
	{

		// Return codes are not symmetric: both empty gives 0, only a empty gives 2, only b empty
		// gives 1, and otherwise the result is a Calendar or String comparison.
		if (TextUtils.isEmpty(aDateStr) && TextUtils.isEmpty(bDateStr))
		{
			return 0;
		}
		if (TextUtils.isEmpty(aDateStr) && !TextUtils.isEmpty(bDateStr))
		{
			return 2;
		}
		if (!TextUtils.isEmpty(aDateStr) && TextUtils.isEmpty(bDateStr))
		{
			return 1;
		}
		if (aDateStr.equals(bDateStr))
			return 0;

		// Truncating to the common length compares only the shared precision; for example, an
		// 8-digit day against a 12-digit minute value compares just the days, so the same day
		// gives 0.
		int len = Math.min(aDateStr.length(), bDateStr.length());
		aDateStr = aDateStr.substring(0, len);
		bDateStr = bDateStr.substring(0, len);

		// Lengths other than 10, 12, 14 or 17 keep the 8-digit day pattern.
		String formatStr = "yyyyMMdd";
		if (aDateStr.length() == 10)
		{
			formatStr = "yyyyMMddHH";
		}
		else if (aDateStr.length() == 12)
		{
			formatStr = "yyyyMMddHHmm";
		}
		else if (aDateStr.length() == 14)
		{
			formatStr = "yyyyMMddHHmmss";
		}
		else if (aDateStr.length() == 17)
		{
			formatStr = "yyyyMMddHHmmssSSS";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		Date aDate = null;
		Date bDate = null;
		try
		{
			aDate = formatter.parse(aDateStr);
			bDate = formatter.parse(bDateStr);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			// After a parse failure the result is plain string order, so it can be any int, not
			// just -1, 0 or 1.
			return aDateStr.compareTo(bDateStr);
		}
		return compareDates(aDate, bDate);

	}

	public static int compareDates(Date dateA, Date dateB)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTime(dateA);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(dateB);

		return c1.compareTo(c2);
	}

	public static Calendar getGmt8Calendar(long timeOffset)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date();
		date.setTime(System.currentTimeMillis() + timeOffset);
		cal.setTime(date);
		return cal;
	}

}
