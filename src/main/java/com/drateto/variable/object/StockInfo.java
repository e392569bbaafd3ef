/*
 * Plain holder for a stock's code, name, type, market and tag list.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class StockInfo {
    public String code;
    public String name;
    public String type;
    public ArrayList<String> tags;
    public String market;
}
