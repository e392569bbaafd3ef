/*
 * Abstract base for a chart's data series. Subclasses supply bars, timestamps, counts, the visible
 * index range and the date marks. The base keeps the frequency, a coarser periodType derived from
 * it in the constructor, and an enabled flag that defaults to true.
 */
package com.drateto.finance.chart;

import app.chart.data.ChartState;
import app.chart.data.DateMark;

import java.util.ArrayList;

public abstract class ChartData {
    private Frequency frequency;
    /**
     * Protected, so a subclass may overwrite the value the constructor derives.
     */
    protected int periodType = 0;
    private boolean enabled = true;

    /**
     * IntraDay, Daily, Weekly, or Monthly
     * */
    public enum Frequency {
        Day(5),
        FiveMinute(1),
        HalfHour(3),
        Hour(4),
        Minute(0),
        Month(7),
        QuarterHour(2),
        Week(6);

        /**
         * The ids rise with period length, from Minute 0 to Month 7, even though the constants are
         * declared in another order.
         */
        private int id;

        Frequency(int v) {
            id = v;
        }
    }

    public ChartData(Frequency frequency) {
        this.frequency = frequency;

        // Groups frequencies into four period types: Minute and FiveMinute give 0, QuarterHour,
        // HalfHour and Hour give 1, Day and Week give 2, and Month gives 3. For example, Hour
        // gives 1. A null frequency throws NullPointerException here.
        switch (frequency) {
            case Minute:
            case FiveMinute:
                periodType = 0;
                break;
            case QuarterHour:
            case HalfHour:
            case Hour:
                periodType = 1;
                break;
            case Day:
            case Week:
                periodType = 2;
                break;
            case Month:
                periodType = 3;
                break;
        }
    }

    public abstract ChartState getBar(int xPosition);

    public abstract long getTimestamp(int xPosition);

    public abstract int getCount();

    public abstract int getVisibleCount();

    public abstract int indexOfTime(int min);

    public abstract ArrayList<DateMark> getSeries();

    public abstract int getStartIndex();
    public abstract int getEndIndex();

    public int getPeriodType() {
        return periodType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
