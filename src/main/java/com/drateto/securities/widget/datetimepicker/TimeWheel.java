/*
 * Shows an hour wheel (0–23) and a minute wheel (0–59), both cyclic, and hides the AM/PM wheel
 * found in the layout. One shared listener updates currentHour or currentMinute, shifts a running
 * calendar by the difference between the new and old index, and then passes that calendar's time
 * to onCalendarChanged. setTime moves the wheels from outside, and the getters return the stored
 * values.
 */
package com.drateto.securities.widget.datetimepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapters.NumberWheelAdapter;
import app.wheel.WheelChangeListener;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.util.Calendar;
import java.util.Locale;

public class TimeWheel extends LinearLayout {

    /**
     * Callback interface for when the time changes.
     */
    public interface OnTimeChangedListener {
    }

    /**
     * Starts at construction time and is moved by each wheel change, so it tracks the picked time
     * on the construction date.
     */
    private Calendar calendar;
    /**
     * 0 for AM and 1 for PM; after construction only the hidden AM/PM wheel's listener changes it.
     */
    private int currentAMPM;
    /**
     * 24-hour value equal to the hour wheel index.
     */
    private int currentHour;
    private int currentMinute;

    public TimeWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = Calendar.getInstance(Locale.getDefault());

        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.time_wheel, this, true);

        // Tells the wheels apart by view id. A move from hour 9 to 11 adds 2 hours; a cyclic wrap
        // from 23 to 0 subtracts 23 hours, so the calendar stays on the same day.
        WheelChangeListener timeUpdate = new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int id = wheel.getId();
                if (id == ViewIds.hour) {
                    // Calendar.add with HOUR shifts by whole hours, the same as HOUR_OF_DAY would.
                    calendar.add(Calendar.HOUR, newValue - oldValue);
                    currentHour = newValue;
                } else if (id == ViewIds.mins) {
                    calendar.add(Calendar.MINUTE, newValue - oldValue);
                    currentMinute = newValue;
                } else if (id == ViewIds.ampm) {
                    currentAMPM = newValue;
                }
                onCalendarChanged(calendar.getTimeInMillis());

            }
        };

        // Read before the wheels are built so setCurrentItem below can select the present hour and
        // minute.
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        currentAMPM = calendar.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1;

        WheelView hours = (WheelView) findViewById(ViewIds.hour);
        // The last argument picks the label suffix: 0 for hours, 1 for minutes.
        TimeAdapter hourAdapter = new TimeAdapter(context, 0, 23, 0);
        hourAdapter.setItemResource(LayoutIds.wheel_text_item);
        hourAdapter.setItemTextResource(ViewIds.text);
        hours.setViewAdapter(hourAdapter);
        hours.setCyclic(true);
        hours.addChangingListener(timeUpdate);

        WheelView mins = (WheelView) findViewById(ViewIds.mins);
        TimeAdapter minAdapter = new TimeAdapter(context, 0, 59, 1);
        minAdapter.setItemResource(LayoutIds.wheel_text_item);
        minAdapter.setItemTextResource(ViewIds.text);
        mins.setViewAdapter(minAdapter);
        mins.setCyclic(true);
        mins.addChangingListener(timeUpdate);

        hours.setCurrentItem(currentHour);
        mins.setCurrentItem(currentMinute);

        // Hidden because the hour wheel already covers all 24 hours.
        findViewById(ViewIds.ampm).setVisibility(View.GONE);
    }

    /**
     * Receives the calendar's time in milliseconds after every wheel change.
     */
    private void onCalendarChanged(long timeInMillis) {
        // 目前不做任何處理
    }

    /**
     * Labels each index with a two-digit number and an hour or minute suffix chosen by type.
     */
    class TimeAdapter extends NumberWheelAdapter {
        int type;

        /**
         * Constructor.
         *
         * @param ctx  the current context
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         * @param type 0 為時，1 為分
         */
        public TimeAdapter(Context ctx, int minValue, int maxValue, int type) {
            super(ctx, minValue, maxValue);
            this.type = type;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            if (view != null) {
                TextView text = (TextView) view.findViewById(ViewIds.text);
                text.setTypeface(Typeface.SANS_SERIF);
            }
            return view;
        }

        @Override
        public CharSequence getItemText(int index) {
            String item = "";
            if (index >= 0 && index < getItemsCount()) {
                String format = "";

                if (type == 0) {
                    format = "%02d 時";
                } else if (type ==1) {
                    format = "%02d 分";
                }

                // The index is the value itself because both wheels start at 0, so index 5 of the
                // hour wheel gives "05 時"; a type other than 0 or 1 leaves the format empty and
                // yields an empty string.
                item = String.format(format, index);
            } else {
                item = null;
           }
            return item;
        }
    }

    /**
     * Looks up both wheels by id and moves only a wheel whose value differs from the stored one;
     * hour is a 24-hour value matching the hour wheel index, and the running calendar is not
     * changed here.
     */
    public void setTime(int hour, int minute) {
        WheelView timeHour = (WheelView) findViewById(ViewIds.hour);
        WheelView timeMinute = (WheelView) findViewById(ViewIds.mins);

        if (currentHour != hour) {
            currentHour = hour;
            timeHour.setCurrentItem(currentHour);
        }
        if (currentMinute != minute) {
            currentMinute = minute;
            timeMinute.setCurrentItem(currentMinute);
        }
    }

    /**
     * 0 for AM, 1 for PM.
     */
    public int getCurrentAMPM() {
        return currentAMPM;
    }

    public int getCurrentHour() {
        return currentHour;
    }

    public int getCurrentMinute() {
        return currentMinute;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener l) {
        // 目前未使用
    }

}
