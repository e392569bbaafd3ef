/*
 * Date helpers that work from the device clock and the default locale.
 */
package app.trade;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Calendar clamps the day, so adding 1 month on January 31 gives the last day of February.
	 */
	public static Date addMonths(int months) {

		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.MONTH, months);

		return calendar.getTime();
	}

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The current time in the given pattern.
	 */
	public static String formatNow(String pattern) {
		return formatDate(pattern, new Date());
	}
}
