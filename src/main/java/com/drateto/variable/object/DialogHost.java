package com.drateto.variable.object;

/**
 * One entry of a subscription list (ChartProvider): the stock id (sid) and its w20 value.
 */
public class DialogHost {
    public String code;
    public String w20;
}
