/*
 * Order transaction conditions ROD, FOK and IOC, keyed by 0 to 2. Unlike the display-mode enums,
 * fromValue returns null for an unknown number.
 */
package com.drateto.trade.seldarex.model;

public enum StockTransactionCondition {
    ROD(0), FOK(1), IOC(2);

    private int value;

    private StockTransactionCondition(int value) {
        this.value = value;
    }

    public static StockTransactionCondition fromValue(int value) {
        switch (value) {
            case 0 : // ROD
                return ROD;
            case 1: // FOK
                return FOK;
            case 2: // IOC
                return IOC;
            default:
                return null;
        }
    }

    /**
     * ROD maps to an empty code, FOK to "1" and IOC to "2".
     */
    public String getCodeNumber() {
        switch (this.value) {
            case 0: return "";
            case 1: return "1";
            case 2: return "2";
            default: return null;
        }
    }

    public String getName() {
        switch (this.value) {
            case 0: return "ROD";
            case 1: return "FOK";
            case 2: return "IOC";
            default: return null;
        }
    }
}
