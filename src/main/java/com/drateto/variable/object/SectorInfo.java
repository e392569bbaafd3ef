/*
 * Holds a sector's code, name, type, level, market and FinanceDetailItem members, plus result
 * code, message and item count.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SectorInfo {
    public String code;
    public String name;
    public String type;
    public int level;
    public String market;
    public ArrayList<FinanceDetailItem> members;

    public String resultCode;
    public String message;
    public int itemCount;
}
