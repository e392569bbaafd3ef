/*
 * Turns quote prices, amounts and ratios into display strings and colours, choosing most formats
 * by a two-digit market type code. parseScaled and formatScaled convert between decimal strings
 * and longs that hold four implied decimal places. formatByMarket trims or pads decimals per
 * market, and formatFraction rewrites a decimal as whole@numerator|denominator, using the market
 * number as the denominator. The amount formatters shorten long integers with K/M/B or with
 * configured MILLION and BILLION texts, while getUnitFactor and getUnitSuffix return a divisor and
 * its suffix from the same length thresholds. Configuration and message texts come from
 * AppConfigHelper, and colours come from SkinUtility, with the shared CommonInfo.stockIndex
 * choosing the flat-price colour.
 */
package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PriceTypeChecker;

import app.stock.util.NumberUtil;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Properties;

import app.ui.colors.ThemeColors;

/**
 * 價格與數字格式化工具。
 * <p>
 * 提供市場價格格式化、單位縮寫、比較顏色等功能。
 */
public class PriceFormatUtils {

    /**
     * Parses a decimal string into a long with four implied decimal places, cutting off, not
     * rounding, any digits past the fourth; null, empty, "-" and "--" give 0. E.g. "12.345678"
     * gives 123456, "1.5" gives 15000, "12" gives 120000 and "-1.5" gives -15000.
     */
    public static long parseScaled(String str) {
        if(str == null || str.length() == 0 || str.equals("-") || str.equals("--"))
            return 0L;
        if(str.contains(".")) {
            StringBuilder strBuf = new StringBuilder();
            strBuf.append(str);
            int index = str.indexOf(".");
            // More than four decimals: once the point is removed the digits shift one place left,
            // so index + 4 is the end of the fourth decimal and everything after it is dropped.
            if(index + 5 < strBuf.length()) {
                strBuf.delete(index, index + 1);
                strBuf.delete(index + 4, strBuf.length());
                return Long.parseLong(strBuf.toString());
            } else if(index + 5 == strBuf.length()) {
                // Exactly four decimals: removing the point already yields the scaled value.
                strBuf.delete(index, index + 1);
                return Long.parseLong(strBuf.toString());
            } else {
                // Fewer than four decimals: math is the number of missing zeros. "1.5" has one
                // decimal, so math = 3 and 15 becomes 15000; a trailing point as in "12." gives
                // math = 4.
                int math = 4 - (strBuf.length() - (index + 1));
                strBuf.delete(index, index + 1);
                long s = Long.parseLong(strBuf.toString());
                for(int i = 0 ; i < math ; i++) {
                    s = s * 10;
                }
                return s;
            }
        } else {
            // No point means whole units, so the value is multiplied by 10000; non-numeric text
            // throws NumberFormatException here and in the branches above.
            return Long.parseLong(str) * 10000L;
        }
    }
    /**
     * Inverse of parseScaled: prints a long with four implied decimals, always with four decimal
     * digits except zero, which prints "0". E.g. 15000 gives "1.5000", 5 gives "0.0005" and
     * -123456 gives "-12.3456".
     */
    public static String formatScaled(long input) {
        if(input == 0)
            return "0";
        else {
            StringBuilder buf = new StringBuilder();
            buf.append(Long.toString(input));
            // offset skips a leading minus, so the digit count and the zero padding ignore the
            // sign; -5 becomes "-0.0005".
            int offset = input < 0 ? 1 : 0;
            if(buf.length() - offset == 1) {
                buf.insert(offset, "0.000");
            } else if(buf.length() - offset == 2) {
                buf.insert(offset, "0.00");
            } else if(buf.length() - offset == 3) {
                buf.insert(offset, "0.0");
            } else if(buf.length() - offset == 4) {
                buf.insert(offset, "0.");
            } else {
                // Five or more digits: the point goes before the last four.
                buf.insert(buf.length() - 4, ".");
            }
            return buf.toString();
        }
    }

    /**
     * 若設定 SHOW_FRACTION=N，原字串直接返回；
     * 否則小數部分以「整數@分子|分母」表示。
     */
    public static String formatFraction(Context context, String str, String marketType) {
    	// Uses decimalPlaces -1 and no rounding mode, which formatFractionRounded passes unchanged
    	// to NumberUtil.multiply.
    	return formatFractionRounded(context, str, marketType, -1, null);
    }

    /**
     * 同 formatFraction，分子以指定位數與捨入模式計算。
     */
    public static String formatFractionRounded(Context context, String str, String marketType, int decimalPlaces, RoundingMode roundingMode) {
    	// A null price gives an empty string, not "--".
    	if(str == null)
    		return "";

    	// SHOW_FRACTION set to N, in any case, turns the conversion off for every market.
    	String strPro = AppConfigHelper.getConfig(context).getProperty("SHOW_FRACTION");
    	if( strPro != null && strPro.equalsIgnoreCase("N") ) {
    		 return str;
    	}

        try {
	        // The market type also serves as the fraction denominator. Null or "0" returns the
	        // price unchanged, and a non-numeric type throws NumberFormatException, which the
	        // catch below turns into returning the unchanged price.
	        if(marketType != null && Integer.parseInt(marketType) != 0){
	        	// parseInt also accepts a signed text such as "+32"; this pattern lets only plain
	        	// digit strings through.
	        	if( !marketType.matches("^\\d+$") ){
	        		 return str;
	        	}
	        	// Only market types that AppConfigHelper.isTradable accepts get the fraction form.
	        	if( !AppConfigHelper.isTradable(marketType) ){
	        		 return str;
	        	}
	        }else{
				return str;
			}

	       // A price without a point is returned unchanged.
	       int idx = str.indexOf(".") ;
	       if(idx != -1){
	    	   int num =  Integer.parseInt(marketType);
               // pir holds only the fractional part as a float, e.g. "12.5" gives 0.5, and it is
               // passed through String.valueOf before the multiplication.
               float pir = Float.valueOf("0" + str.substring(str.indexOf(".")));
               String top =  str.substring(0, str.indexOf("."));
               //分子
               if(pir != 0){
		           // Numerator = fraction × denominator. With market "32" and price "12.5": 0.5 ×
		           // 32 = 16, floatValue prints "16.0", the pattern below drops the ".0", and the
		           // result is "12@16|32".
		           String top2 = String.valueOf(NumberUtil.multiply(new BigDecimal(String.valueOf(pir)),
		                   new BigDecimal(String.valueOf(num)), decimalPlaces, roundingMode).floatValue());
		           //分母
		           String bottom = String.valueOf(num);
		           str = top + "@" + (top2.matches("^\\d+\\.[0]+$") ? top2.substring(0, top2.indexOf(".")) : top2) + "|" + bottom;
               }else{
            	   // A zero fraction such as "12.00" keeps only the integer part, "12".
            	   str = str.substring(0,str.indexOf(".")) ;
               }
	       }
        } catch(Exception e){
            // A failure returns the original price, because str is reassigned only after the whole
            // result has been built.
            e.printStackTrace();
        }
        return str;
    }

    public static String formatByMarket(String marketType, String value) {
        // Same as formatByMarketWithZero with showZeroAsIs off.
        return formatByMarketWithZero(marketType, value, false);
    }

    /**
     * @param showZeroAsIs true 時：數值為 "0" 則原字串原樣返回
     */
    public static String formatByMarketWithZero(String marketType, String value, boolean showZeroAsIs) {
        // When showZeroAsIs is true, value must not be null, since equals is called on it here.
        if (showZeroAsIs && value.equals("0")) {
            return value;
        }
        // Market 03 keeps a plain "0"; for other markets "0" falls through to the "--" branch
        // below.
        if (marketType != null && value != null && marketType.equals("03") && value.equals("0")) {
            return value;
        }
        // A null market or value, and the values empty, "0", "-", "--", "0." and "0.00", all
        // display as "--".
        if(marketType != null && value != null && value.length() != 0 && !value.equals("0") && !value.equals("-") && !value.equals("--") && !value.equals("0.") && !value.equals("0.00")) {
            StringBuilder strBuf = new StringBuilder(value);
            int index = value.indexOf(".");
            try {
                // These market types keep the value exactly as given; the empty block is what
                // skips the trimming below.
                if(marketType.equals("05") || marketType.equals("07") ||
                   marketType.equals("08") || marketType.equals("09") ||
                   marketType.equals("10") || marketType.equals("11") ||
                   marketType.equals("12") || marketType.equals("13")) {
                } else if(index != -1) {
                    // Markets 01, 02 and 06 show at least two decimals: a single decimal is padded
                    // to two, and longer fractions lose trailing zeros only down to the second
                    // decimal.
                    if(marketType.equalsIgnoreCase("01") || marketType.equalsIgnoreCase("02") || marketType.equalsIgnoreCase("06")) {
                        int v = value.length() - 1 - index;
                        if(v > 2) {
                            int offset = value.length();
                            int id = value.length() - 1;
                            // Walks back from the end but never past the second decimal (index +
                            // 2), so id ends on the last digit to keep: "12.34500" keeps "12.345"
                            // and "12.30000" keeps "12.30".
                            for(int i = id; i > index + 2; i--) {
                                if(value.charAt(i) == '0')
                                    id = i - 1;
                                else
                                    break;
                            }
                            strBuf.delete(id + 1, offset);
                        } else if(v == 1)
                            strBuf.append("0");
                    } else {
                        // Other markets drop every trailing zero, and the point as well when
                        // nothing else follows it: "12.500" becomes "12.5" and "12.000" becomes
                        // "12".
                        int offset = value.length();
                        int start = value.length() - 1;
                        for(int i = start; i >= index; i--) {
                            if(value.charAt(i) == '0' || value.charAt(i) == '.')
                                start = i - 1;
                            else
                                break;
                        }
                        strBuf.delete(start + 1, offset);
                    }
                } else if(value.length() < 5) {
                    // Integers shorter than five characters get ".00" for markets 01, 02 and 06,
                    // e.g. "123" becomes "123.00"; longer integers stay as they are.
                    if(marketType.equalsIgnoreCase("01") || marketType.equalsIgnoreCase("02") || marketType.equalsIgnoreCase("06")) {
                        strBuf.append(".00");
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                // Any exception during trimming shows "--".
                return "--";
            }
            value = strBuf.toString();
        } else {
            value = "--";
        }
        return value;
    }

    /**
     * 格式化價格；為市價時回傳市價文字。
     */
    public static String getSubscriptionPriceText(STKItem item, String orderPrice) {
        String price;
        // item must not be null; an item without a market type shows "--".
        if(item.marketType == null) {
            price = "--";
        } else {
            // When PriceTypeChecker.isNoPrice accepts the order price, the configured
            // SUBSCRIPTION_PREFECTURE_DEAL message replaces it. If no message properties are
            // loaded, a built-in escaped text is used instead.
            if(PriceTypeChecker.isNoPrice(orderPrice)) {
                if(AppConfigHelper.getMessageProperties() == null)
                    price = "\u5e02\u50f9";
                else
                    price = AppConfigHelper.getMessageProperties().getProperty("SUBSCRIPTION_PREFECTURE_DEAL");
            } else
                price = formatByMarket(item.marketType, orderPrice);
        }

        return price;
    }

    /**
     * 依商品與委託類別格式化價格；符合時回傳市價文字。
     */
    public static String getPriceTextForItem(STKItem item, String orderPrice, String orderType) {
        String price;
        if(item.marketType == null) {
            price = "--";
        } else {
            // Same as getSubscriptionPriceText, except that PriceTypeChecker.hasLimitOrder on the
            // item and order type, rather than the price itself, decides when the message text is
            // shown.
            if(PriceTypeChecker.hasLimitOrder(item, orderType)) {
                if(AppConfigHelper.getMessageProperties() == null)
                    price = "\u5e02\u50f9";
                else
                    price = AppConfigHelper.getMessageProperties().getProperty("SUBSCRIPTION_PREFECTURE_DEAL");
            } else
                price = formatByMarket(item.marketType, orderPrice);
        }

        return price;
    }

    /**
     * Drops trailing zeros after a point and then the point itself: "12.50" becomes "12.5" and
     * "12.00" becomes "12". null, "0", "0.0" and "0.00" give "0", and strings without a point are
     * returned as given.
     */
    public static String trimTrailingZeros(String s) {
        if(s == null || s.equals("0") || s.equals("0.0") || s.equals("0.00"))
            return "0";
        if(s.contains(".")) {
            // Each pass removes the last character, so i and the end of the shrinking string move
            // together. The loop stops after removing the point or at the first other digit, so
            // "0.000" also ends as "0".
            for(int i = s.length() - 1; i > -1; i--) {
                if(s.charAt(i) == '0') {
                    s = s.substring(0, s.length() - 1);
                } else if(s.charAt(i) == '.') {
                    s = s.substring(0, s.length() - 1);
                    break;
                } else
                    break;
            }
        }
        return s;
    }

    public static String formatAmount(Context context, String marketType, String value) {
        // Same as formatAmountWithItem with no item, so only the market type selects the rule.
        return formatAmountWithItem(context, marketType, value, null);
    }

    /**
     * Abbreviates an amount by its integer digit count. For markets other than 06 any fraction is
     * dropped first; for 06 the fraction is kept and only the integer digits are counted. "0",
     * null, empty and a null market give "--".
     */
    public static String formatAmountWithItem(Context context, String marketType, String value, STKItem stkITem) {
        int length;
        if(value != null && value.length() != 0 && !value.equals("0") && marketType != null) {
            // For markets other than 06, value itself is cut to its integer part here. Every later
            // branch therefore returns integer digits only, including market 05 and the fallback
            // after an exception.
            if (!marketType.equals("06")) {
                int index = value.indexOf(".");
                if (index < 0) {
                    length = value.length();
                } else {
                    value = value.substring(0, index);
                    length = value.length();
                }
            } else {
                int index = value.indexOf(".");
                length = index < 0 ? value.length() : index;
            }

            try {
                // These markets, and the three listed index codes in any market, use the
                // configured MILLION and BILLION texts. Judging by the digits dropped, MILLION
                // counts units of 10,000 and BILLION counts units of 100,000,000.
                if (marketType.equals("01") || marketType.equals("02") || marketType.equals("03") || marketType.equals("04") || (stkITem != null && stkITem.code != null && (stkITem.code.equals("DJI.AB") || stkITem.code.equals("IXIC.AB") || stkITem.code.equals("NDX.AB")))) {
                    if (length < 7) {
                        return value;
                    } else if (length < 9) {
                        // Seven or eight digits drop the last four: "12345678" gives "1234" plus
                        // MILLION.
                        return value.substring(0, length - 4) + AppConfigHelper.getMessages(context).getProperty("MILLION");
                    } else if (length < 10) {
                        // Nine digits keep the first three with two decimals: "123456789" gives
                        // "1.23" plus BILLION.
                        StringBuilder strBuf = new StringBuilder(value.substring(0, length - 6));
                        strBuf.insert(strBuf.length() - 2, ".");
                        return strBuf.append(AppConfigHelper.getMessages(context).getProperty("BILLION")).toString();
                    } else if (length < 11) {
                        // Ten digits keep the first three with one decimal: "1234567890" gives
                        // "12.3" plus BILLION.
                        StringBuilder strBuf = new StringBuilder(value.substring(0, length - 7));
                        strBuf.insert(strBuf.length() - 1, ".");
                        return strBuf.append(AppConfigHelper.getMessages(context).getProperty("BILLION")).toString();
                    } else {
                        // Eleven or more digits drop the last eight: "12345678901" gives "123"
                        // plus BILLION.
                        return value.substring(0, length - 8) + AppConfigHelper.getMessages(context).getProperty("BILLION");
                    }
                } else if (marketType.equals("06")) {
                    // Market 06 counts integer digits only; the decimals stay in value and are
                    // trimmed below, trailing zeros and a bare point included.
                    if (length < 7 && value.length() > length && !value.endsWith(".0")) {
                        // One or two integer digits keep at most three decimals. The cut at length
                        // + 4 applies only when the point and decimals span more than four
                        // characters, so "1.23456" gives "1.234", while "12.500" stays whole and
                        // then loses zeros to "12.5".
                        if (length < 3) {
                            int idx = value.length();
                            String temp = value.substring(0, (((value.length() - length) > 4) ? (length + 4) : idx));
                            while (temp.endsWith("0")) {
                                temp = temp.substring(0, temp.length() - 1);
                            }
                            return temp.endsWith(".") ? temp.substring(0, temp.length() - 1) : temp;
                        } else if (length < 4) {
                            int idx = value.length();
                            // Three integer digits: with three or more decimals the cut at 6 keeps
                            // two, so "123.4567" gives "123.45"; fewer decimals stay whole before
                            // the zero trim.
                            String temp = value.substring(0, (((value.length() - length) < 4) ? idx : 6));
                            while (temp.endsWith("0")) {
                                temp = temp.substring(0, temp.length() - 1);
                            }
                            return temp.endsWith(".") ? temp.substring(0, temp.length() - 1) : temp;
                        } else if (length < 5) {
                            int idx = value.length();
                            // Four integer digits use the same cut at 6, which leaves one decimal
                            // when there are three or more, e.g. "1234.5678" gives "1234.5"; with
                            // one or two decimals, as in "1234.56", the value stays whole.
                            String temp = value.substring(0, (((value.length() - length) < 4) ? idx : 6));
                            while (temp.endsWith("0")) {
                                temp = temp.substring(0, temp.length() - 1);
                            }
                            return temp.endsWith(".") ? temp.substring(0, temp.length() - 1) : temp;
                        } else {
                            // Five or six integer digits drop the fraction entirely.
                            return value.substring(0, length);
                        }
                    } else if (length < 7) {
                        // Integers, and values ending in ".0", with six or fewer integer digits
                        // stay unshortened apart from that ".0": "123.0" gives "123".
                        if (value.endsWith(".0")) {
                            return value.substring(0, (value.length() - 2));
                        } else {
                            return value;
                        }
                    } else if (length < 9) {
                        // A value with a point and seven or eight integer digits shows its integer
                        // part instead of getting a unit.
                        if (value.indexOf(".") < 0) {
                            return value.substring(0, length - 4) + AppConfigHelper.getMessages(context).getProperty("MILLION");
                        } else {
                            return value.substring(0, value.indexOf("."));
                        }
                    } else if (length < 10) {
                        // Nine integer digits without a point follow the "1.23"-style BILLION
                        // form; with a point, only the integer part is shown.
                        if (value.indexOf(".") < 0) {
                            StringBuffer strBuf = new StringBuffer(value.substring(0, length - 6));
                            strBuf.insert(strBuf.length() - 2, ".");
                            return strBuf.append(AppConfigHelper.getMessages(context).getProperty("BILLION")).toString();
                        } else {
                            return new StringBuffer(value.substring(0, value.indexOf("."))).toString();
                        }
                    } else if (length < 11) {
                        if (value.indexOf(".") < 0) {
                            StringBuffer strBuf = new StringBuffer(value.substring(0, length - 7));
                            strBuf.insert(strBuf.length() - 1, ".");
                            return strBuf.append(AppConfigHelper.getMessages(context).getProperty("BILLION")).toString();
                        } else {
                            return new StringBuffer(value.substring(0, value.indexOf("."))).toString();
                        }
                    } else {
                        // Eleven or more integer digits take BILLION whether or not a point
                        // follows, because the cut is based on the integer digit count.
                        return value.substring(0, length - 8) + AppConfigHelper.getMessages(context).getProperty("BILLION");
                    }
                } else if (marketType.equals("05")) {
                    // Market 05 shows the integer part unchanged, since the fraction was already
                    // removed above.
                    return value;
                } else {
                    // The remaining markets use K, M and B in thousands: fewer than six digits
                    // stay unchanged, and six digits drop three, so "123456" gives "123K".
                    if (length < 6) {
                        return value;
                    } else if (length < 7) {
                        return value.substring(0, length - 3) + "K";
                    } else if (length < 8) {
                        // Seven digits: "1234567" gives "1.23M"; eight digits: "12345678" gives
                        // "12.3M"; nine digits drop six.
                        StringBuilder strBuf = new StringBuilder(value.substring(0, length - 4));
                        strBuf.insert(strBuf.length() - 2, ".");
                        return strBuf.append("M").toString();
                    } else if (length < 9) {
                        StringBuilder strBuf = new StringBuilder(value.substring(0, length - 5));
                        strBuf.insert(strBuf.length() - 1, ".");
                        return strBuf.append("M").toString();
                    } else if (length < 10) {
                        return value.substring(0, length - 6) + "M";
                    } else if (length < 11) {
                        // Ten digits: "1234567890" gives "1.23B"; eleven digits give "12.3B";
                        // twelve or more drop nine.
                        StringBuilder strBuf = new StringBuilder(value.substring(0, length - 7));
                        strBuf.insert(strBuf.length() - 2, ".");
                        return strBuf.append("B").toString();
                    } else if (length < 12) {
                        StringBuilder strBuf = new StringBuilder(value.substring(0, length - 8));
                        strBuf.insert(strBuf.length() - 1, ".");
                        return strBuf.append("B").toString();
                    } else {
                        return value.substring(0, length - 9) + "B";
                    }

                }
            } catch (Exception e) {
                // A failure, such as a missing message text, falls through to return value as it
                // stands.
                e.printStackTrace();
            }
        } else {
            return "--";
        }
        return value;
    }

    /**
     * Needs no Context or item. Short values with a fraction print a fixed number of decimals that
     * shrinks as the integer part grows, and long values get unit texts; null, empty and "0" give
     * "--".
     */
    public static final String formatAbbreviated(String marketType, String value) {
    	if(value != null && value.length() != 0 && !value.equals("0")){
	        // length counts integer digits only, and value still carries its fraction; a null
	        // market takes the MILLION/BILLION rules below.
	        int length = value.indexOf(".") == -1 ? value.length() : value.indexOf(".");
	        if (marketType == null || marketType.equals("01") || marketType.equals("02") || marketType.equals("03") || marketType.equals("04") || marketType.equals("10") || marketType.equals("05") || marketType.equals("06")) {
	        	// messages may be null if the properties are not loaded; the unit branches then use
	        	// the built-in unit texts.
	        	Properties messages = AppConfigHelper.getMessageProperties() == null ? new Properties() : AppConfigHelper.getMessageProperties();
            if(length < 7) {
                if(value.contains(".")) {
                    // With a point, one or two integer digits print three decimals, three print
                    // two and four print one, using DecimalFormat's default half-even rounding:
                    // "12.5" gives "12.500" and "1.23456" gives "1.235".
                    if(length < 3)
                        return new DecimalFormat("0.000").format( new BigDecimal(value));
                    else if(length < 4)
                        return new DecimalFormat("0.00").format( new BigDecimal(value));
                    else if(length < 5)
                        return new DecimalFormat("0.0").format( new BigDecimal(value));
                    else return value.contains(".") ? value.split("\\.")[0] : value;
                } else{
                    // Integers of up to six digits are shown unchanged.
                    return value.contains(".") ? value.split("\\.")[0] : value;
                }
            } else if(length < 9) {
                // Seven or eight digits drop the last four of the integer part and add MILLION, or
                // its built-in fallback text when the key or the properties are missing.
                return value.split("\\.")[0].substring(0, length - 4) + messages.getProperty("MILLION", "萬"); //百萬
            } else if(length < 10) {
                // Nine and ten digits keep three digits with two or one decimals. The cut is taken
                // from value, whose first length characters are exactly the integer digits.
                StringBuffer strBuf = new StringBuffer(value.substring(0, length - 6));
                strBuf.insert(strBuf.length() - 2, ".");
                return strBuf.append(messages.getProperty("BILLION", "億")).toString(); //十億
            } else if(length < 11) {
                StringBuffer strBuf = new StringBuffer(value.substring(0, length - 7));
                strBuf.insert(strBuf.length() - 1, ".");
                return strBuf.append(messages.getProperty("BILLION", "億")).toString(); //十億
            } else {
                return value.substring(0, length - 8) + messages.getProperty("BILLION", "億"); //十億
            }
        } else if(marketType != null && marketType.equals("06")) {
            Properties messages = AppConfigHelper.getMessageProperties();
            if(length < 7 && value.length() > length && !value.endsWith(".0")) {
								int idx = value.length() - length - 1;
                if(length < 3) {
                	int idx2 = value.length();
                    String temp = value.substring(0, (idx > 3) ? (length + 4) : idx2);
                    while(temp.endsWith("0") || temp.endsWith("."))
                        temp = temp.substring(0, temp.length() - 1);
                    return temp;
                } else if(length < 4) {
                	int idx2 = value.length();
                    String temp = value.substring(0, (idx > 2) ? (length + 3) : idx2);
                    while(temp.endsWith("0") || temp.endsWith("."))
                        temp = temp.substring(0, temp.length() - 1);
                    return temp;
                } else if(length < 5) {
                	int idx2 = value.length();
                    String temp = value.substring(0, (idx > 1) ? (length + 2) : idx2);
                    while(temp.endsWith("0") || temp.endsWith("."))
                        temp = temp.substring(0, temp.length() - 1);
                    return temp;
                } else {
                    return value.substring(0, length);
                }
            } else if(length < 7) {
                if(value.endsWith(".0")) {
                    return value.substring(0, (value.length() - 2));
                } else {
                    return value;
                }
            } else if(length < 9) {
                return value.substring(0, length - 4) + messages.getProperty("MILLION"); //百萬
            } else if(length < 10) {
                StringBuffer strBuf = new StringBuffer(value.substring(0, length - 6));
                strBuf.insert(strBuf.length() - 2, ".");
                return strBuf.append(messages.getProperty("BILLION")).toString(); //十億
            } else if(length < 11) {
                StringBuffer strBuf = new StringBuffer(value.substring(0, length - 7));
                strBuf.insert(strBuf.length() - 1, ".");
                return strBuf.append(messages.getProperty("BILLION")).toString(); //十億
            } else {
                return value.substring(0, length - 8) + messages.getProperty("BILLION"); //十億
            }
        } else if(marketType != null && marketType.equals("05")) {
            return value;
        } else {
            // Markets outside the first list use thousands-based K, M and B; short values follow
            // the same decimal rule as above.
            if( length < 7 ) {
                if( value.contains( "." ) ) {
                    if( length < 3 )
                        return new DecimalFormat( "0.000" ).format( new BigDecimal( value ) );
                    else if( length < 4 )
                        return new DecimalFormat( "0.00" ).format( new BigDecimal( value ) );
                    else if( length < 5 )
                        return new DecimalFormat( "0.0" ).format( new BigDecimal( value ) );
                    else
                        return value.contains(".") ? value.split("\\.")[0] : value;
                } else {
                    return value.contains(".") ? value.split("\\.")[0] : value;
                }
            } else if( length < 9 ) {
                // Seven or eight digits drop three: "1234567" gives "1234K".
                return new StringBuffer( value.substring( 0, length - 3 ) ).append( "K" ).toString();
            } else if( length < 10 ) {
                // Nine digits keep four with one decimal: "123456789" gives "123.4M"; ten or
                // eleven digits drop six.
                StringBuffer strBuf = new StringBuffer(value.substring(0, length - 5));
                strBuf.insert(strBuf.length() - 1, ".");
                return strBuf.append("M").toString();
            } else if( length < 12 ) {
                return new StringBuffer( value.substring( 0, length - 6 ) ).append( "M" ).toString();
            } else if( length < 13 ) {
                // Twelve digits: "123456789012" gives "123.4B"; thirteen or more drop nine.
                StringBuffer strBuf = new StringBuffer(value.substring(0, length - 8));
                strBuf.insert(strBuf.length() - 1, ".");
                return strBuf.append("B").toString();
            } else {
                return new StringBuffer( value.substring( 0, length - 9 ) ).append( "B" ).toString();
            }

        }
        } else
            return "--";
    }

    /**
     * Returns the divisor that pairs with getUnitSuffix for the same market and value, chosen by
     * the full string length, point and decimals included. Null, empty and "0" give 1.
     */
    public static long getUnitFactor(String marketType, String value) {
        if(value != null && value.length() != 0 && !value.equals("0")) {
            int length = value.length();
            try {
                // Markets 01–04 and 06: fewer than seven characters means no scaling, otherwise
                // the divisor is 1,000,000.
                if(marketType != null && (marketType.equals("01") || marketType.equals("02") || marketType.equals("03") || marketType.equals("04") || marketType.equals("06"))) {
                    if(length < 7) {
                        return 1L;
                    } else {
                        return 1000000L;
                    }
                } else if(marketType == null || marketType.equals("05")) {
                    return 1L;
                } else {
                    // Other markets: under five characters 1, five or six 1,000, seven to ten
                    // 1,000,000, eleven or more 1,000,000,000; e.g. "123456" gives 1000.
                    if(length < 5) {
                        return 1L;
                    } else if(length < 6) {
                        return 1000L;
                    } else if(length < 7) {
                        return 1000L;
                    } else if(length < 8) {
                        return 1000000L;
                    } else if(length < 9) {
                        return 1000000L;
                    } else if(length < 10) {
                        return 1000000L;
                    } else if(length < 11) {
                        return 1000000L;
                    } else {
                        return 1000000000L;
                    }

                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return 1L;
    }
    /**
     * Returns the suffix for the divisor that getUnitFactor gives, by the same length thresholds.
     * Markets 01–04 and 06 get the BAIWAN message from seven characters; other markets except 05
     * get K, M or B; otherwise the suffix is empty.
     */
    public static String getUnitSuffix(Context context, String marketType, String value) {
        String unitSuffix = "";
        if(value != null && value.length() != 0 && !value.equals("0")) {
            int length = value.length();
            try {
                // A null market type throws here and is caught, leaving the empty suffix, which
                // agrees with getUnitFactor returning 1 for a null market.
                if(marketType.equals("01") || marketType.equals("02") || marketType.equals("03") || marketType.equals("04") || marketType.equals("06")) {
                    if(length < 7) {
                        unitSuffix = "";
                    } else {
                        unitSuffix = AppConfigHelper.getMessages(context).getProperty("BAIWAN");
                    }
                } else if(marketType.equals("05")) {
                    unitSuffix = "";
                } else {
                    if(length < 5) {
                        unitSuffix = "";
                    } else if(length < 6) {
                        unitSuffix = "K";
                    } else if(length < 7) {
                        unitSuffix = "K";
                    } else if(length < 8) {
                        unitSuffix = "M";
                    } else if(length < 9) {
                        unitSuffix = "M";
                    } else if(length < 10) {
                        unitSuffix = "M";
                    } else if(length < 11) {
                        unitSuffix = "M";
                    } else {
                        unitSuffix = "B";
                    }

                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return unitSuffix;
    }

    /**
     * Picks the up, down or flat theme colour by comparing two numbers; a zero reference gives
     * plain yellow whatever the compared value is.
     */
    public static int getCompareColor(double compare, double comparedTo) {
        int color = Color.YELLOW;
        if(comparedTo == 0) {
            color = Color.YELLOW;
        } else {
            if(compare > comparedTo) {
                color = SkinUtility.getColor(ThemeColors.priceUp);
            } else if(compare < comparedTo) {
                color = SkinUtility.getColor(ThemeColors.priceDown);
            } else {
                // Equal values read the shared CommonInfo.stockIndex on every call, and 3 selects
                // the alternate flat colour.
                if(CommonInfo.stockIndex == 3) {
                    color = SkinUtility.getColor(ThemeColors.priceFlatAlt);
                } else {
                    color = SkinUtility.getColor(ThemeColors.priceFlat);
                }
            }
        }
        return color;
    }

    /**
     * 依字串數值比較結果取得顏色。
     *
     * @param compareString 要比較的數值
     * @param compareToString 比較基準數值
     *
     * @return 漲、跌或平盤對應的顏色；基準為 0 時為黃色
     */
    public static int getCompareColorByText(String compareString, String compareToString){
        double compare = 0 ;
        double comparedTo = 0 ;
        // Commas are stripped before parsing, so "1,234.5" against "1,200" gives the up colour; an
        // unparsable compared value counts as 0.
        if( compareString != null && compareString.length() != 0 ){
            try{
                compare = Double.parseDouble( compareString.replaceAll( "," , "" )) ;
            }catch(Exception e){
                compare = 0 ;
            }
        }

        // A missing or dash reference becomes 0, which getCompareColor shows as yellow. Any other
        // reference that fails to parse throws NumberFormatException to the caller.
        if( compareToString == null || compareToString.length() == 0 || compareToString.equals( "--" ) || compareToString.equals( "-" ) ){
            comparedTo = 0 ;
        }else{
            comparedTo = Double.parseDouble( compareToString.replaceAll( "," , "" )) ;
        }

        return getCompareColor(compare, comparedTo);
    }

    /**
     * Multiplies the fractional part of ratio by stockId and trims trailing zeros; e.g. ratio
     * "1.25" and stockId "32" multiply 0.25 by 32 to give 8. A null, blank or "0" stockId, or a
     * whole power of ten such as "1" or "100", gives "0".
     */
    public static final String formatRatio(final String ratio, final String stockId) {
        if( !isNotExactPowerOfTen( stockId ) )
            return "0";
        // A ratio without a point contributes "0", and the integer part of ratio is never used.
        String product = NumberUtil.multiply( (ratio.indexOf( "." ) > -1 ? "0." + ratio.substring( ratio.indexOf( "." ) + 1 ) : "0"), stockId);
        // A product whose fraction is all zeros loses it entirely; stripZeroFraction then trims
        // any trailing zeros that remain.
        return stripZeroFraction( product.matches( "^\\d+\\.[0]+$" ) ? product.substring( 0, product.indexOf( "." ) ) : product );
    }

    /**
     * Bands are exclusive at their lower edge: 10000 gets 20 and 1000 gets 2, while 999 gets 0.5,
     * 10 gets 0.1, and 9.99 or anything lower, negatives included, gets 0.01.
     */
    public static double getTickSize(double price){
        double tickSize = 0 ;

        if( price > 9999 ){
            tickSize = 20 ;
        }else if( price > 999 ){
            tickSize = 2 ;
        }else if( price > 99 ){
            tickSize = 0.5 ;
        }else if( price > 9 ){
            tickSize = 0.1 ;
        }else{
            tickSize = 0.01 ;
        }

        return tickSize ;
    }
    /**
     * Compares two decimal strings numerically, ignoring scale, so "1.0" and "1.00" are equal; a
     * null or empty side makes the result 0. Commas are not removed, so "1,000" throws
     * NumberFormatException.
     */
    public static int compareDecimal(String valueA, String valueB){
        if (TextUtils.isEmpty(valueA) || TextUtils.isEmpty(valueB)){
            return 0;
        }
        BigDecimal valueADecimal = new BigDecimal(valueA);
        BigDecimal valueBDecimal = new BigDecimal(valueB);
        return valueADecimal.compareTo(valueBDecimal);
    }

    /**
     * True when str parses to a number whose base-10 logarithm, printed by Double.toString, is not
     * a non-negative whole number, e.g. "32" or "0.1". False for null, blank, "0", "1", "10" and
     * "100"; unparsable text throws NumberFormatException.
     */
    public static final boolean isNotExactPowerOfTen(final String str) {
       return str == null || str.trim().equals( "" ) || str.equals( "0" ) ? false : !Double.toString( Math.log10( Double.parseDouble( str ) ) ).matches( "^\\d+(\\.[0]+)?$" );
    }
    /**
     * Cuts trailing zeros after a point, and the point too when only zeros follow it: "12.500"
     * gives "12.5" and "12.000" gives "12". Null, blank, zero values such as "0.00" and strings
     * without a point come back unchanged; unparsable text throws NumberFormatException.
     */
    public static String stripZeroFraction(String insertString) {
        int position,
                strLength;

        if(insertString == null || insertString.trim().equals("") || Double.parseDouble(insertString) == 0L || insertString.indexOf(".") <= -1)
            return insertString;

        strLength = insertString.length();
        char[] tempCharArray = insertString.toCharArray();
        position = strLength;

        // 由尾端略過 0；遇到小數點則連小數點一併去除
        for(int i = strLength - 1; i > -1; i--) {
            if(tempCharArray[i] == '.') {
                position = i;
                break;
            } else if(tempCharArray[i] != '0') {
                position = i + 1;
                break;
            }
        }

        // position stays at the full length only when the last character is neither '0' nor '.',
        // and in that case nothing is cut.
        if(position != strLength)
            insertString = insertString.substring(0, position);

        return insertString;
    }} // PriceFormatUtils
