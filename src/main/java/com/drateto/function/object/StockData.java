package com.drateto.function.object;

import com.drateto.variable.object.STKItem;

/**
 * One stock of a custom list: its code and name, the quote item once one is attached, and the
 * extra text the list query gives after the code ("code_extra").
 */
public class StockData {
    public String code;
    public String name;
    public STKItem item;
    private String extraInfo;

    /**
     * A stock known by code only: its item holds the code until the quote is merged into it.
     */
    public StockData(String code) {
        this.code = code;
        this.item = new STKItem(code);
    }

    public StockData(STKItem item) {
        this.item = item;
        this.code = item.code;
        this.name = item.name;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
