/*
 * Decides, from session strings and a timestamp, whether a market is trading and how many minutes
 * remain until it opens. parseSessions turns a session list into {cross-day flag, open HHmm, close
 * HHmm} triples. Both public time methods read the timestamp's first five characters as month and
 * day and its last five as hour and minute. Times are HHmm integers, converted to minutes of the
 * day for arithmetic. The shared instance also loads per-market {start, end} pairs from integer
 * array resources, widened by each market's margin.
 */
package app.net2;

import android.content.Context;

import com.drateto.appwidget.WidgetSTKData;

import java.util.Calendar;
import java.util.TimeZone;

public class MarketHours {
	/**
	 * Each of these holds {start, end} in HHmm, as returned by loadTradeTime for one market's
	 * resource array.
	 */
	private int[] tseTradeTime;
	private int[] otcTradeTime;
	private int[] futureTradeTime;
	private int[] optionTradeTime;
	private int[] globalTradeTime;
	private int[] emgTradeTime;
	private int[] shTradeTime;
	private int[] szTradeTime;
	private int[] hkTradeTime;
    private static MarketHours instance;

    private MarketHours(Context context) {
        this.tseTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_tse_tradetime);
        this.otcTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_otc_tradetime);
        this.futureTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_future_tradetime);
        this.optionTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_option_tradetime);
        this.globalTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_global_tradetime);
        this.emgTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_emg_tradetime);
        this.shTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_sh_tradetime);
        this.szTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_sz_tradetime);
        this.hkTradeTime = loadTradeTime(context, MarketTradeTimeIds.market_hk_tradetime);
    }

    /**
     * Lazily creates the single instance with the first Context passed; later calls return that
     * instance and ignore their Context.
     */
    public static MarketHours getInstance(Context context) {
        if (instance == null) {
            instance = new MarketHours(context);
        }
        return instance;
    }

    // Widens the configured open/close times (HHmm) by the margin given in the third entry.
    private int[] loadTradeTime(Context context, int resId) {
        // The resource array needs at least three entries: {open, close, margin}. The margin is
        // applied to HHmm digits, so a minute part of 60 to 99 is pulled back into range. For
        // example, {900, 1330, 5} gives start 895, corrected by -40 to 855, and {900, 1355, 10}
        // gives end 1365, corrected by +40 to 1405. Start is clamped at 0 and end at 2359.
        int[] times = context.getResources().getIntArray(resId);
        int start = times[0] - times[2];
        if (start < 0) {
            start = 0;
        }
        if (start % 100 >= 60) {
            start -= 40;
        }
        int end = times[1] + times[2];
        if (end >= 2360) {
            end = 2359;
        }
        if (end % 100 >= 60) {
            end += 40;
        }
        return new int[]{start, end};
    }

    private int toMinutes(int hhmm) {
        return ((hhmm / 100) * 60) + (hhmm % 100);
    }

    // Each session is "<day><HHmm>-<day><HHmm>"; the flag is 1 when the two day digits differ.
    private int[][] parseSessions(int count, String sessions) {
        // sessions must hold at least count comma-separated entries, or the access throws and the
        // callers' catch blocks decide the outcome. For example, "11500-20500" gives {1, 1500,
        // 500}.
        int[][] result = new int[count][3];
        String[] parts = sessions.split(",");
        for (int index = 0; index < count; index++) {
            String[] range = parts[index].split("-");
            result[index] = new int[]{Integer.parseInt(range[0].substring(0, 1)) != Integer.parseInt(range[1].substring(0, 1)) ? 1 : 0, Integer.parseInt(range[0].substring(1, range[0].length())), Integer.parseInt(range[1].substring(1, range[1].length()))};
        }
        return result;
    }

    // Puts the year of the yyyyMMdd date in front of a MMdd value; a January day before that date belongs to the next year.
    private int resolveFullDate(int monthDay, int date) {
        int year = date / 10000;
        // Example: with the date's MMdd at 1231, a monthDay of 105 is in January and smaller, so
        // it gets year + 1.
        return (monthDay < date % 10000 && monthDay / 100 == 1 ? (year + 1) * 10000 : year * 10000) + monthDay;
    }

    private Calendar toCalendar(int date, int time, boolean nextDay) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        // Calendar months are zero-based, hence the -1; the date and time are read in the
        // Asia/Taipei time zone.
        calendar.set(date / 10000, ((date % 10000) / 100) - 1, date % 100, time / 100, time % 100);
        if (nextDay) {
            calendar.add(5, 1);
        }
        return calendar;
    }

    public boolean isSupported(WidgetSTKData data) {
        return isSupportedType(data.getMarketType());
    }

    public boolean isSupportedType(String type) {
        // Types "5", "7", "8" and "9" are rejected; every other string is supported, and a null
        // type throws.
        return (type.equals("5") || type.equals("7") || type.equals("8") || type.equals("9")) ? false : true;
    }

    /**
     * Returns the minutes from the timestamp until the next session opens, or 0 when parsing
     * fails. Without usable session data it returns the minutes left until midnight; a timestamp
     * ending "13:30" gives 1440 - 810 = 630.
     */
    public int getRemainingMinutes(String sessionCount, String sessions, String tradeDate, String dateTime) {
        try {
            String substring = dateTime.substring(0, 5);
            int monthDay = (Integer.parseInt(substring.substring(0, 2)) * 100) + Integer.parseInt(substring.substring(3, 5));
            substring = dateTime.substring(dateTime.length() - 5);
            int time = (Integer.parseInt(substring.substring(0, 2)) * 100) + Integer.parseInt(substring.substring(3, 5));
            if (sessionCount != null && !sessionCount.equals("-") && sessions != null && !sessions.equals("-")) {
                int count = Integer.parseInt(sessionCount);
                int date = (tradeDate == null || tradeDate.equals("-")) ? 0 : Integer.parseInt(tradeDate);
                int[][] ranges = parseSessions(count, sessions);
                int result = 0;
                int firstOpen = 0;
                // Sessions are checked in list order and most branches return at once. So
                // firstOpen is the earliest open among the sessions visited so far, not
                // necessarily among all of them.
                for (int index = 0; index < count; index++) {
                    if (ranges[index][0] == 0) {
                        if (firstOpen == 0 || ranges[index][1] < firstOpen) {
                            firstOpen = ranges[index][1];
                        }
                        if (date <= 0) {
                            return (toMinutes(2400) - toMinutes(time)) + toMinutes(firstOpen);
                        } else if (date % 10000 != monthDay && ranges[index][1] <= time && time <= ranges[index][2]) {
                            return (toMinutes(2400) - toMinutes(time)) + toMinutes(firstOpen);
                        } else if (time < ranges[index][1]) {
                            return toMinutes(ranges[index][1]) - toMinutes(time);
                        } else {
                            // After the close, the loop goes on to later sessions. For example,
                            // time 1400 with session {0, 900, 1330} sets result to (1440 - 840) +
                            // 540 = 1140.
                            if (time > ranges[index][2]) {
                                result = (toMinutes(2400) - toMinutes(time)) + toMinutes(firstOpen);
                            }
                        }
                    } else if (date <= 0) {
                        // A cross-day session returns at the first one met. Before its open, the
                        // result is the wait until that open; otherwise it is the wait until that
                        // open on the following day.
                        return (toMinutes(2400) - toMinutes(time)) + toMinutes(ranges[index][1]);
                    } else if (time < ranges[index][1]) {
                        return toMinutes(ranges[index][1]) - toMinutes(time);
                    } else {
                        return (toMinutes(2400) - toMinutes(time)) + toMinutes(ranges[index][1]);
                    }
                }
                return result;
            }
            return toMinutes(2400) - toMinutes(time);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true when the timestamp falls inside any session, bounds inclusive. Returns false
     * when any session or trade-date input is missing or "-", and true on a parse failure.
     */
    public boolean isInTradeTime(String sessionCount, String sessions, String tradeDate, String dateTime) {
        try {
            if (sessionCount == null || sessionCount.equals("-") || sessions == null || sessions.equals("-") || tradeDate == null || tradeDate.equals("-")) {
                return false;
            }
            String substring = dateTime.substring(0, 5);
            int index = 0;
            int monthDay = (Integer.parseInt(substring.substring(0, 2)) * 100) + Integer.parseInt(substring.substring(3, 5));
            substring = dateTime.substring(dateTime.length() - 5);
            int time = (Integer.parseInt(substring.substring(0, 2)) * 100) + Integer.parseInt(substring.substring(3, 5));
            int count = Integer.parseInt(sessionCount);
            int date = Integer.parseInt(tradeDate);
            int[][] ranges = parseSessions(count, sessions);
            Calendar open;
            Calendar close;
            Calendar now;
            while (index < count) {
                if (ranges[index][0] == 0) {
                    if (date % 10000 == monthDay && ranges[index][1] <= time && time <= ranges[index][2]) {
                        return true;
                    }
                } else {
                    // Cross-day sessions compare full Calendar values: open on the trade date,
                    // close with nextDay set, and now with its year resolved from the trade date.
                    open = toCalendar(date, ranges[index][1], false);
                    close = toCalendar(date, ranges[index][2], true);
                    now = toCalendar(resolveFullDate(monthDay, date), time, false);
                    if (now.compareTo(open) >= 0 && now.compareTo(close) <= 0) {
                        return true;
                    }
                }
                index++;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
