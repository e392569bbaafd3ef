package com.drateto.variable.utility;

import com.drateto.securities.object.ACCInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price decimals by product: the login loads PriceScale.txt ("code=scale" lines, the scale a
 * power of ten such as 1000 for prices with three decimals) into ACCInfo.accountNameMap.
 */
public class DecimalHelper {

    /**
     * The price scale of a product code: the entry of the code, else of its longest listed
     * prefix (a commodity such as "TXF" for "TXFL4"); "" when none is listed.
     */
    public static String extractScale(String symbolCode) {
        if (symbolCode == null) {
            return "";
        }
        String code = symbolCode.startsWith("*") ? symbolCode.substring(1) : symbolCode;
        for (int length = code.length(); length > 0; length--) {
            String scale = ACCInfo.accountNameMap.get(code.substring(0, length));
            if (scale != null) {
                return scale.trim();
            }
        }
        return "";
    }

    /**
     * The value rounded (half up) to the decimals a scale gives: "1000" gives three, so "12.34567"
     * becomes "12.346".
     */
    public static String roundTo(String value, String scale) {
        int decimals = (int) Math.round(Math.log10(Double.parseDouble(scale)));
        return new BigDecimal(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }
}
