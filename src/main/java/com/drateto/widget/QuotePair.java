package com.drateto.widget;

import app.expandable.DiagramPoint;

/**
 * One point of the five-day price and volume diagram (its place and ratios are those of
 * DiagramPoint) with its trade date and time. As the min/max holder, first* and second* name the
 * days of the highest and lowest price.
 */
public class QuotePair extends DiagramPoint {
    /** Trade date and time of the day's highest price. */
    public String firstCode;
    public String firstName;
    /** Trade date and time of the day's lowest price. */
    public String secondCode;
    public String secondName;

    public String tradeDate;
    public String time;
}
