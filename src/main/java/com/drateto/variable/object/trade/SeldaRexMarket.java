/*
 * Lists the trading markets as enum constants, each holding a distinct single-bit value so that
 * any set of markets fits in one int mask. The contains helpers test one bit of such a mask, and
 * fromCode maps two-character trading-domain codes onto constants. Parceling stores only the
 * ordinal, so reordering the constants changes what already-parceled values decode to.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 速下交易功能目前提供的交易市場
 */
public enum SeldaRexMarket implements Parcelable {
    STOCK(0x01),                // 股市, 對應交易領域 ("01", "02", "06")
    TW_FUTURES(0x02),           // 台股期貨, 對應交易領域 ("03")
    TW_OPTIONS(0x04),           // 台股選擇權, 對應交易領域 ("04")
    OSTOCK(0x08),               // 海外股市, 對應交易領域 ("07", "08", "11", "12", "13", "09")
    OVERSEAS_FUTURES(0x10);     // 海外期貨, 對應交易領域 ("10")

    private int value;

    SeldaRexMarket(int v) {
        this.value = v;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * 判斷 bit mask 中是否包含股票交易
     *
     * @param mask bit mask
     */
    public static boolean containsStock(int mask) {
        // True when the STOCK bit is set, whatever other bits are set. For example, mask 0x05
        // (STOCK with TW_OPTIONS) gives 0x05 & 0x01 = 0x01, so true, while 0x06 gives 0, so false.
        return (mask & STOCK.getValue()) == STOCK.getValue();
    }

    public static SeldaRexMarket fromCode(String code) {
        // A null or empty code returns null, and so does any code not listed below, such as "05".
        if (TextUtils.isEmpty(code)) return null;

        if (code.equals("01") || code.equals("02") || code.equals("06")) return STOCK;
        if (code.equals("03")) return TW_FUTURES;
        if (code.equals("04")) return TW_OPTIONS;
        if (code.equals("10")) return OVERSEAS_FUTURES;
        if (code.equals("07") || code.equals("08") || code.equals("11") || code.equals("12")
                || code.equals("13") || code.equals("09")) return OSTOCK;

        return null;
    }

    /**
     * 判斷 bit mask 中是否包含台股期貨交易
     *
     * @param mask bit mask
     */
    public static boolean containsTwFutures(int mask) {
        // Same bit test as containsStock, using bit 0x02.
        return (mask & TW_FUTURES.getValue()) == TW_FUTURES.getValue();
    }

    /**
     * 判斷 bit mask 中是否包含台股選擇權交易
     *
     * @param mask bit mask
     */
    public static boolean containsTwOptions(int mask) {
        return (mask & TW_OPTIONS.getValue()) == TW_OPTIONS.getValue();
    }

    /**
     * 判斷 bit mask 中是否包含海外期貨交易
     *
     * @param mask bit mask
     */
    public static boolean containsOverseasFutures(int mask) {
        return (mask & OVERSEAS_FUTURES.getValue()) == OVERSEAS_FUTURES.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Creator<SeldaRexMarket> CREATOR = new Creator<SeldaRexMarket>() {
        @Override
        public SeldaRexMarket createFromParcel(Parcel source) {
            // The ordinal read here indexes values() directly, so it must come from writeToParcel
            // of the same constant order.
            return values()[source.readInt()];
        }

        @Override
        public SeldaRexMarket[] newArray(int size) {
            return new SeldaRexMarket[size];
        }
    };
}
