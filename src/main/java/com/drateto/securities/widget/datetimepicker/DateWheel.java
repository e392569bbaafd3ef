/*
 * Shows a year, month and day picker made of three wheel views: a year wheel spanning 1900 to
 * 2100, a cyclic month wheel, and a day wheel whose length follows the selected month. The
 * selection is mirrored in the year, month and dayOfMonth fields. A year or month wheel change
 * rebuilds the day wheel through updateDays and setupDayWheel, which clamp the day to the new
 * month length, while a day wheel change only records the day. The constructor must set up the
 * calendars before reading today's date, inflate the layout before finding the wheels, and size
 * the day wheel before selecting today's day.
 */
package com.drateto.securities.widget.datetimepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import adapters.NumberWheelAdapter;
import app.wheel.WheelChangeListener;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateWheel extends FrameLayout {

    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    private Calendar yearCalendar;
    private Calendar monthCalendar;
    private Calendar calendar;
    /**
     * Holds the instant the widget was created and supplies the starting year, month and day and
     * the day index that the day adapter highlights.
     */
    private Calendar todayCalendar;

    private Locale locale;

    private String[] monthNames;
    private String[] dayNames;

    /**
     * Full year such as 2024, while month is Calendar-based 0–11 and dayOfMonth is 1-based, so 5
     * March 2024 is stored as 2024, 2, 5.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    /**
     * Both counts come from the calendar in setCurrentLocale, and the day count comes from the
     * month of that calendar's instant.
     */
    private int monthCount;
    private int dayCount;

    /** 負責年月日選項 **/
    private WheelView yearPicker;
    private WheelView monthPicker;
    private WheelView dayPicker;

    /**
     * Relies on setCurrentLocale having filled todayCalendar before its first use; the wheel
     * listeners are attached only at the end, so the setCurrentItem calls made while building
     * reach none of them.
     */
    public DateWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 設置現在地區。
        setCurrentLocale(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.date_wheel, this, true);
        // 今年
        year = todayCalendar.get(Calendar.YEAR);
        // 年 - 解析ViewID
        yearPicker = (WheelView) findViewById(ViewIds.year);
        // 年 - 適配器
        DateWheelAdapter yearAdapter = new DateWheelAdapter(context, 1900, 2100, year - 1900, DateType.YEAR);
        // The year adapter holds 201 items for 1900–2100, and an item index is the year minus
        // 1900, so 2024 sits at index 124, which is also the highlighted index.
        yearAdapter.setItemResource(LayoutIds.wheel_text_item);
        yearAdapter.setItemTextResource(ViewIds.text);
        yearPicker.setViewAdapter(yearAdapter);
        // 年 - 不循環
        yearPicker.setCyclic(false);
        // 年 - 設置 現在值
        yearPicker.setCurrentItem(year - 1900);

        // 現在月
        month = todayCalendar.get(Calendar.MONTH);
        // 月 - ViewID
        monthPicker = (WheelView) findViewById(ViewIds.month);
        // 月 - 適配器
        DateWheelAdapter monthAdapter = new DateWheelAdapter(context, 0, 11, month, DateType.MONTH);
        // Month indexes equal Calendar.MONTH values, 0 for January, and the current month is
        // highlighted.
        monthAdapter.setItemResource(LayoutIds.wheel_text_item);
        monthAdapter.setItemTextResource(ViewIds.text);
        monthPicker.setViewAdapter(monthAdapter);

        // Cyclic, so scrolling past December wraps to January.
        monthPicker.setCyclic(true);
        monthPicker.setCurrentItem(month);

        // 日 - ViewID
        dayPicker = (WheelView) findViewById(ViewIds.day);
        // Sizes the day wheel for the current year and month before today's day is selected, so
        // that day's index exists.
        updateDays(yearPicker, monthPicker, dayPicker);
        // A day index is the day of month minus one, so the 15th is index 14.
        dayPicker.setCurrentItem(todayCalendar.get(Calendar.DAY_OF_MONTH) - 1);

        // 年 / 月 / 日 滾輪 事件。
        yearPicker.addChangingListener(new DateWheelListener(DateType.YEAR));
        monthPicker.addChangingListener(new DateWheelListener(DateType.MONTH));
        dayPicker.addChangingListener(new DateWheelListener(DateType.DAY));

    }

    /**
     * Returns a new calendar for the locale at the same instant as the source, or at the current
     * time when the source is null, so the first call creates each calendar.
     */
    private Calendar copyCalendar(Calendar sourceCalendar, Locale locale) {
        Calendar destCalendar = null;
        if (sourceCalendar == null) {
            destCalendar = Calendar.getInstance(locale);
        } else {
            long currentTimeMillis = sourceCalendar.getTimeInMillis();
            destCalendar = Calendar.getInstance(locale);
            destCalendar.setTimeInMillis(currentTimeMillis);
        }
        return destCalendar;
    }

    private WheelView updateDayWheel(Calendar calendar, WheelView changeDay) {
        // Passing 0 makes setupDayWheel keep the day the wheel currently shows.
        return setupDayWheel(calendar, changeDay, 0);
    }

    /**
     * Rebuilds the day adapter with one item per day of the calendar's month, then selects
     * currentDay clamped to that length and stores it in dayOfMonth. With the wheel on the 31st
     * and the calendar in February 2023 (28 days), currentDay 0 becomes 31 from the wheel, and
     * min(28, 31) selects index 27 and sets dayOfMonth to 28. The highlighted item is today's
     * index, not the selected one.
     */
    private WheelView setupDayWheel(Calendar calendar, WheelView changeDay, int currentDay) {
        // set day wheel
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 日
        DateWheelAdapter dayAdapter = new DateWheelAdapter(getContext(), 1, days, (todayCalendar.get(Calendar.DAY_OF_MONTH))-1, DateType.DAY);
        dayAdapter.setItemResource(LayoutIds.wheel_text_item);
        dayAdapter.setItemTextResource(ViewIds.text);
        changeDay.setViewAdapter(dayAdapter);

        // 未指定日時沿用目前選取的日
        if (currentDay <= 0) {
            currentDay = changeDay.getCurrentItem() + 1;
        }
        dayOfMonth = Math.min(days, currentDay);
        changeDay.setCurrentItem(dayOfMonth - 1);

        return changeDay;
    }

    /**
     * Returns early when the locale equals the stored one; otherwise it recreates each calendar
     * for the locale at its previous instant, or at now when not yet created, then sizes and fills
     * the month and day name tables.
     */
    private void setCurrentLocale(Locale locale) {
        if (locale.equals(this.locale)) {
            return;
        }
        calendar = copyCalendar(calendar, locale);
        yearCalendar = copyCalendar(yearCalendar, locale);
        monthCalendar = copyCalendar(monthCalendar, locale);
        todayCalendar = copyCalendar(todayCalendar, locale);

        // getActualMaximum of MONTH is zero-based, hence the +1; a Gregorian calendar gives 12.
        monthCount = calendar.getActualMaximum(Calendar.MONTH) + 1;
        dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        monthNames = new String[monthCount];
        for (int i = 0; i < monthCount; i++) {
            monthNames[i] = DateUtils.getMonthString(i,DateUtils.LENGTH_MEDIUM);
        }

        dayNames = new String[dayCount];
        for (int i = 0; i < dayCount; i++) {
            // Labels are 1-based, so index 0 holds day 1.
            this.dayNames[i] = (i + 1) + " 日";
        }
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Zero-based, 0 for January, as in Calendar.MONTH.
     */
    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * Update year/month/day from outside
     *
     * @param year  西元年 (1900 ~ 2100)
     * @param month 月 (0 ~ 11)
     * @param day   日 (1 ~ 31)
     */
    public void setDate(int year, int month, int day) {
        // Starts from the selected year and month, so a year or month that is out of range or
        // unchanged keeps the selected value when the day wheel is resized.
        Calendar pickCalendar = Calendar.getInstance();
        // 先設為1日，避免今日大於所選月份天數時進位到下個月
        pickCalendar.set(this.year, this.month, 1);

        if (year >= 1900 && year <= 2100) {
            int yearIndex = year - 1900;
            if (this.year != yearIndex) {
                yearPicker.setCurrentItem(yearIndex);
                pickCalendar.set(Calendar.YEAR, year);
                this.year = year;
            }
        }
        // Only months 0–11 that differ from the stored month move the wheel.
        if (month >= 0 && month < 12 && this.month != month) {
            monthPicker.setCurrentItem(month);
            pickCalendar.set(Calendar.MONTH, month);
            this.month = month;
        }
        // The day goes through setupDayWheel, which clamps it to the length of pickCalendar's
        // month, so setDate(2023, 1, 31) selects 28 February; a day equal to the stored dayOfMonth
        // leaves the day wheel untouched.
        if (day > 0 && day <= 31 && this.dayOfMonth != day) {
            setupDayWheel(pickCalendar, dayPicker, day);
        }
    }

    /**
     * Reads the year and month from the wheel positions into the fields, then resizes the day
     * wheel for that month while keeping the shown day where it fits; year index 124 with month
     * index 1 gives February 2024 with 29 days.
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar cal = Calendar.getInstance();
        this.year = year.getCurrentItem() + 1900;
        this.month = month.getCurrentItem();

        // 先設為1日，避免今日大於所選月份天數時進位到下個月
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.month);

        updateDayWheel(cal, day);
    }

    enum DateType {
        YEAR, MONTH, DAY
    }

    /**
     * Number adapter shared by the three wheels; it labels each item according to dateType and
     * colors the item at selectedValue.
     */
    private class DateWheelAdapter extends NumberWheelAdapter {
        int currentPosition;
        int selectedValue;
        DateType dateType;

        /**
         * Constructor.
         *
         * @param ctx  the current context
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         * @param selectedValue the index shown as selected
         * @param dateType the kind of value shown
         */
        public DateWheelAdapter(Context ctx, int minValue, int maxValue, int selectedValue, DateType dateType) {
            super(ctx, minValue, maxValue);
            this.selectedValue = selectedValue;
            this.dateType = dateType;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Recorded before super.getItem because configureTextView compares it with
            // selectedValue to decide the highlight.
            currentPosition = index;
            View view = super.getItem(index, convertView, parent);
            if (view != null) {
                TextView text = (TextView) view.findViewById(ViewIds.text);
                // Styles the item's text view using the index just recorded.
                configureTextView(text);
            }
            return view;
        }

        @Override
        protected void configureTextView(TextView itemText) {
            super.configureTextView(itemText);

            // set selected item
            if (currentPosition == selectedValue) {
                itemText.setTextColor(0xFF0000F0);
            }

            itemText.setTypeface(Typeface.SANS_SERIF);
        }


        @Override
        public CharSequence getItemText(int index) {
            // Maps an index to a label: year index 124 gives "2024 年", month index 0 gives "01 月",
            // and day index 4 gives "05 日"; indexes outside the item count give null.
            String item = null;
            if (index >= 0 && index < getItemsCount()) {
                int value = -1;
                String formatter = null;

                if (dateType == DateType.YEAR) {
                    value = (1900 + index);
                    formatter = "%4d 年";
                } else if (dateType == DateType.DAY) {
                    value = (1 + index);
                    formatter = "%02d 日";
                } else if (dateType == DateType.MONTH) {
                    value = (1 + index);
                    formatter = "%02d 月";
                }

                if (value > -1) {
                    item = String.format(formatter, value);
                }
            }
            return item;
        }
    };

    /**
     * Each wheel gets its own listener, tagged with that wheel's dateType.
     */
    class DateWheelListener implements WheelChangeListener {
        DateType dateType;

        public DateWheelListener(DateType dateType) {
            this.dateType = dateType;
        }

        @Override
        public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
            // Reads the wheel's position rather than newIndex.
            int index = wheel.getCurrentItem();
            // A year or month change can change the month length, so the day wheel is rebuilt from
            // all three wheels.
            if (dateType == DateType.YEAR || dateType == DateType.MONTH) {
                // 更新日
                updateDays(yearPicker, monthPicker, dayPicker);
            } else if (dateType == DateType.DAY) {
                // 設置日子
                dayOfMonth = index + 1;
            }
        }
    }
}
