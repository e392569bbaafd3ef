/*
 * Builds a fourteen-digit year-month-day-hour-minute-second string for the current moment, fixed
 * to the GMT+8 zone; CrashLogWriter uses it as a file name. The class also implements
 * Thread.UncaughtExceptionHandler, but its handler method has an empty body.
 */
package crash;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimestampFormatter implements Thread.UncaughtExceptionHandler {

	public TimestampFormatter() {
		super();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

	}

    public static String formatNow() {
        StringBuffer sbBuffer = new StringBuffer();
        // The zone is fixed, so the names do not depend on the device's own time zone setting.
        Calendar can = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date nowTime = new Date();
        nowTime.setTime(System.currentTimeMillis());
        can.setTime(nowTime);
        sbBuffer.delete(0, sbBuffer.length());
        sbBuffer.append(can.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so 1 is added before padding; for example, month index 2
        // is written as "03".
        if ((can.get(Calendar.MONTH) + 1) < 10) {
            sbBuffer.append("0");
        }
        sbBuffer.append(Integer.toString((can.get(Calendar.MONTH)) + 1));
        // Every field below 10 gets a leading zero, so each field after the year is always two
        // digits and the names sort in time order.
        if (can.get(Calendar.DATE) < 10) {
            sbBuffer.append("0");
        }
        sbBuffer.append(Integer.toString(can.get(Calendar.DATE)));
        if (can.get(Calendar.HOUR_OF_DAY) < 10) {
            sbBuffer.append("0");
        }
        sbBuffer.append(can.get(Calendar.HOUR_OF_DAY));
        if (can.get(Calendar.MINUTE) < 10) {
            sbBuffer.append("0");
        }
        sbBuffer.append(can.get(Calendar.MINUTE));
        if (can.get(Calendar.SECOND) < 10) {
            sbBuffer.append("0");
        }
        sbBuffer.append(can.get(Calendar.SECOND));
        return sbBuffer.toString();
    }
}
