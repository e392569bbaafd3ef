package app.stock.util;

import app.util.DebugLog;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class NumberUtil {

    public static String formatNumber(String stockNumber) {
        return formatGrouped(stockNumber, -1);
    }

    /**
     * A decimalPartDigits of 0 or less keeps the input's own fraction length. For example,
     * "-1234.50%" becomes "-1,234.5%". The trailing zero disappears because NumberFormat omits it,
     * and DOWN truncates instead of rounding.
     */
    public static String formatGrouped(String stockNumber, int decimalPartDigits) {
        if (TextUtils.isEmpty(stockNumber))
            return stockNumber;
        String preProcessor = "";
        String number = stockNumber;
        String postfix = "";
        if (stockNumber.startsWith("+") || stockNumber.startsWith("-")){
            preProcessor = stockNumber.substring(0, 1);
            number = stockNumber.substring(1);
        }
        if (stockNumber.endsWith("%")) {
            postfix = stockNumber.substring(stockNumber.length()-1);
            number = number.substring(0, number.length()-1);
        }
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setRoundingMode(RoundingMode.DOWN);
        if (decimalPartDigits > 0){
            nf.setMaximumFractionDigits(decimalPartDigits);
        }else if (stockNumber.contains(".")){
            // This counts every character after the dot, including a trailing "%", so "1.5%"
            // allows 2 fraction digits.
            int start = stockNumber.indexOf(".");
            int digits = stockNumber.substring(start+1).length();
            nf.setMaximumFractionDigits(digits);
        }
        StringBuffer sb = new StringBuffer();
        try {
            // The grouping and decimal separators come from the default locale.
            stockNumber = nf.format(new BigDecimal(number));
            stockNumber = preProcessor + stockNumber;
        } catch (Exception e) {
            DebugLog.log("NumberUtil.format() exception on " + stockNumber);
            // On a parse failure, the raw input is returned unchanged, and the suffix is cleared
            // so "%" is not doubled.
            postfix = "";
            e.printStackTrace();
        }
        sb.append(stockNumber);
        sb.append(postfix);
        return sb.toString();


    }


    /**
     * Values without a "." are returned as is, so "100" stays "100". "1.2399" with scale 2 gives
     * "1.23", and "1.50" gives "1.5".
     */
    public static String truncateScale(String priceValue, int truncateScale){
        if (TextUtils.isEmpty(priceValue))
            return priceValue;
        int start = priceValue.indexOf(".");
        if (start < 0)
            return priceValue;

        BigDecimal bd = null;
        try {
            bd = new BigDecimal(priceValue);
        }catch (Exception e){
            e.printStackTrace();
            return priceValue;
        }
        return bd.setScale(truncateScale, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    public static String roundScale(String priceValue, int roundScale, RoundingMode roundMode){
        // A null mode defaults to DOWN, which gives the same result as truncateScale.
        if (roundMode == null)
            roundMode = RoundingMode.DOWN;
        if (TextUtils.isEmpty(priceValue))
            return priceValue;
        int start = priceValue.indexOf(".");
        if (start < 0)
            return priceValue;

        BigDecimal bd = null;
        try {
            bd = new BigDecimal(priceValue);
        }catch (Exception e){
            e.printStackTrace();
            return priceValue;
        }
        // stripTrailingZeros can produce an integer such as "2" from "1.999" at scale 0 with
        // HALF_UP.
        return bd.setScale(roundScale, roundMode).stripTrailingZeros().toPlainString();
    }
}
