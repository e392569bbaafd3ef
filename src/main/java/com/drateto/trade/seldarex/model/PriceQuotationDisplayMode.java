/*
 * Two price quotation display modes keyed by 0 and 1; fromValue falls back to ShowOrderAndDealInfo
 * for any other number, so it never returns null.
 */
package com.drateto.trade.seldarex.model;

public enum PriceQuotationDisplayMode {
    ShowOrderAndDealInfo(0), ShowOrderOnly(1);

    int value;

    private PriceQuotationDisplayMode(int value) {
        this.value = value;
    }

    public static  PriceQuotationDisplayMode fromValue(int value) {
        switch (value) {
            case 0:
                return ShowOrderAndDealInfo;
            case 1:
                return ShowOrderOnly;
            default:
                return ShowOrderAndDealInfo;
        }
    }

    public int getValue() {
        return this.value;
    }
}
