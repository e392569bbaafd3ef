package com.drateto.widget;

import app.expandable.DiagramPoint;

/**
 * One point of the five-day price and volume diagram: where it stands in time, and the close, high,
 * low and volume as ratios of the diagram's range (-1 to 1 around the previous close, 0 to 1 for
 * the volume). As the min/max holder, first* and second* name the days of the highest and lowest
 * price.
 */
public class QuotePair extends DiagramPoint {
    /** Trade date and time of the day's highest price. */
    public String firstCode;
    public String firstName;
    /** Trade date and time of the day's lowest price. */
    public String secondCode;
    public String secondName;

    /** Minutes from the first trading minute, in five-minute steps. */
    public int timeIndex;
    public String tradeDate;
    public String time;

    public float closeRatio;
    public float highRatio;
    public float lowRatio;
    public float volumeRatio;
}
