/*
 * Classifies leaf-id code strings into a fixed set of categories, with fromCode doing
 * case-sensitive exact matching.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

public enum TickType {

    /**
     * 現股商品的LeafId
     */
    STOCK,
    /**
     * 期貨商品的LeafId
     */
    FUTURES,
    /**
     * 選擇權商品的LeafId
     */
    OPTIONS,

    /**
     * Returned by fromCode only for "10".
     */
    OVERSEAS_FUTURES,

    GOTICK, //統一走這支API的 (美股/港股/期權)

    /**
     * 以正規表得來設定Min/Max的商品
     */
    REGEX,
    ;

    public static TickType fromCode(String leafId) {
        // Null or empty input, like any code not listed below, gives null rather than a constant,
        // so callers must check the result.
        if (TextUtils.isEmpty(leafId)) return null;

        if (leafId.equals("01") || leafId.equals("02") || leafId.equals("06")) {
            return STOCK;
        } else if (leafId.equals("03")) {
            return FUTURES;
        } else if (leafId.equals("04")) {
            return OPTIONS;
        } else if (leafId.equals("10")) {
            return OVERSEAS_FUTURES;
        } else if (leafId.equals("HK") ||
                   leafId.equals("US") ||
                   leafId.equals("07") ||
                   leafId.equals("08") ||
                   leafId.equals("09") ||
                   leafId.equals("11") ||
                   leafId.equals("12") ||
                   leafId.equals("13")) {
            return GOTICK;
        } else if (leafId.equals("REGEX")) {
            return REGEX;
        }

        return null;
    }
}
