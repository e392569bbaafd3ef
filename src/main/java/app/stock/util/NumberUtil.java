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

    /**
     * Exact decimal arithmetic on number texts, so "0.1" + "0.2" gives "0.3". Texts that are
     * not numbers throw NumberFormatException.
     */
    public static String add(String a, String b) {
        return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString();
    }

    public static String subtract(String a, String b) {
        return new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).toPlainString();
    }

    public static String multiply(String a, String b) {
        return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())).toPlainString();
    }

    /** The product of two doubles taken through their decimal texts, so 1.1 * 3 gives 3.3 */
    public static double multiply(double a, double b) {
        return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    public static BigDecimal multiply(BigDecimal a, BigDecimal b, int scale, RoundingMode mode) {
        return a.multiply(b).setScale(scale, mode);
    }

    /** a / b with up to 16 significant digits, without trailing zeros: "1" / "4" gives "0.25" */
    public static String divide(String a, String b) {
        return new BigDecimal(a.trim()).divide(new BigDecimal(b.trim()), java.math.MathContext.DECIMAL64)
                .stripTrailingZeros().toPlainString();
    }

    /** a / b rounded half up to scale decimals: "2", "3", 2 gives "0.67" */
    public static String divide(String a, String b, int scale) {
        return new BigDecimal(a.trim()).divide(new BigDecimal(b.trim()), scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Splits a whole total into count equal whole shares: element 0 is the share and element 1
     * what is left over, so "10", "3" gives {"3", "1"}.
     */
    public static String[] divideEvenly(String total, String count) {
        BigDecimal[] parts = new BigDecimal(total.trim()).divideAndRemainder(new BigDecimal(count.trim()));
        return new String[] { parts[0].setScale(0, RoundingMode.DOWN).toPlainString(), parts[1].toPlainString() };
    }

    /** value rounded half up to scale decimals */
    public static double round(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** value cut to scale decimals toward zero */
    public static double roundDown(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.DOWN).doubleValue();
    }

    /** The same as round: half up to scale decimals */
    public static double setScale(double value, int scale) {
        return round(value, scale);
    }

    /** value rounded half up to a whole number */
    public static long roundToLong(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** The number text with exactly scale decimals, rounded half up; "--" when it is no number */
    public static String formatDecimal(String value, int scale) {
        try {
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "--";
        }
    }

    /** The number text without its sign: "-1.5" gives "1.5" */
    public static String abs(String value) {
        return new BigDecimal(value.trim()).abs().toPlainString();
    }

    /** -1, 0 or 1 after the sign of the number text */
    public static int sign(String value) {
        return new BigDecimal(value.trim()).signum();
    }

    /** The whole part of a number text: "12.75" gives "12", "-0.5" gives "0" */
    public static String integerPart(String value) {
        return new BigDecimal(value.trim()).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /** a / b rounded half up to scale decimals, as a float: 1f, 3f, 2 gives 0.33f */
    public static float divide(float a, float b, int scale) {
        return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), scale, RoundingMode.HALF_UP).floatValue();
    }

    public static BigDecimal divide(BigDecimal a, BigDecimal b, int scale, RoundingMode mode) {
        return a.divide(b, scale, mode);
    }

    /**
     * A money value as a whole number grouped with commas: 1234567.5 gives "1,234,568". A null
     * mode rounds half up.
     */
    public static String formatNumber(double value, RoundingMode mode) {
        BigDecimal whole = new BigDecimal(String.valueOf(value)).setScale(0, mode == null ? RoundingMode.HALF_UP : mode);
        return NumberFormat.getNumberInstance(java.util.Locale.US).format(whole);
    }
}
