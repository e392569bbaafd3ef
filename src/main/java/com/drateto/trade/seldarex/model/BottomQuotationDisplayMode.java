/*
 * Three display modes for the bottom quotation area, each tied to an integer so it can be stored
 * and restored. fromValue maps 0 to 2 back to their modes and falls back to the first mode for any
 * other number.
 */
package com.drateto.trade.seldarex.model;

public enum BottomQuotationDisplayMode {
    showBestOrderAndDealVolume(0),
    showBestOrderAndQuotationsVolume(1),
    showReferenceAvgPriceAndQuotationsVolume(2);

    private int value;

    private BottomQuotationDisplayMode(int value) {
        this.value = value;
    }

    public static BottomQuotationDisplayMode fromValue(int value) {
        switch (value) {
            case 0:
                return showBestOrderAndDealVolume;
            case 1:
                return showBestOrderAndQuotationsVolume;
            case 2:
                return showReferenceAvgPriceAndQuotationsVolume;
            default:
                return showBestOrderAndDealVolume;
        }
    }

    public int getValue() {
        return this.value;
    }
}
