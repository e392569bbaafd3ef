/*
 * Turns an order's identifier code into its display parts: stock code, expiry, strike, call or
 * put, side and price. parseIdCode slices the code into a TARGET array, or gives an ERROR message
 * when the code is empty or its stock is not among the allowed targets. parseTarget stores that
 * result and fills the public fields by session type "03" or "04". setDecimalPlaces should run
 * before parseTarget, since both session paths may read decimalPlaces.
 */
package com.drateto.securities.object;


import android.os.Bundle;
import android.text.TextUtils;

public class OptionOrder {
    private String sessionType;
    private String[] targets;
    private String decimalPlaces;
    private Bundle bundle;
    public String idCode;
    public String expiry; // 到期日
    public String stockCode;
    public String strikeCode;
    public String fullCode;
    public String callPut;
    public String side;
    public String price;
    public String displayCode;
    public String targetCode;
    private long timestamp;
    private int category;
    private String errorMessage;

    public void setDecimalPlaces(String decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	/**
	 * Display fields start as empty strings; nothing is parsed until parseTarget.
	 */
	public OptionOrder(String idCode, String sessionType, String[] targets, long timestamp, int category)
    {
        this.idCode = idCode;
        this.sessionType = sessionType;
        this.targets = targets;
        this.timestamp = timestamp;
        this.category = category;
        
        resetFields();
    }
	
    /**
     * Case-insensitive match of the stock against the allowed targets; an empty stock is never
     * valid.
     */
    private static boolean isValidStock(String stock, String sessionType, String[] targets) {
        if (!TextUtils.isEmpty(stock)) {
            for (int i = 0; i < targets.length; i++)
            {
                String target = targets[i];
                if (stock.equalsIgnoreCase(target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String toStockCode(String symbol) {
        return app.util.BaseFragment.stripExpiryDigits(symbol);
    }

    public static String toUnderlying(String digits) {
        return app.util.BaseFragment.lastExpiryDigits(digits);
    }

    /**
     * Takes a three-character prefix; when its third character is one of 1, 2, 4, 5, U, V, X, Y or
     * Z it becomes O, e.g. "AB4" gives "ABO", otherwise the prefix comes back as is.
     */
    private static String normalizeMonth(String code) {
        String monthToken = code.substring(2, 3);
        boolean isLowMonth = monthToken.equals("1") || monthToken.equals("2") || monthToken.equals("4") || monthToken.equals("5");
        boolean isHighMonth = monthToken.equals("U") || monthToken.equals("V") || monthToken.equals("X") || monthToken.equals("Y") || monthToken.equals("Z");
        if (isLowMonth || isHighMonth) {
            return code.substring(0, 2) + "O";
        }
        return code;
    }

    /**
     * Puts a point decimalPlaces characters from the end, e.g. "12345" with "2" gives "123.45"; a
     * zero, negative, unparsable or null count, or one longer than the text, leaves the text
     * unchanged.
     */
    private String insertDecimalPoint(String src) {
        StringBuffer buffer = new StringBuffer(src);
        try {
            if (Integer.parseInt(decimalPlaces) > 0) {
                buffer.insert(buffer.length() - Integer.parseInt(decimalPlaces), ".");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * The result holds IDCODE and TARGET on success, or only ERROR with a message from ACCInfo.
     */
    public static Bundle parseIdCode(String idCode, String sessionType, String[] targets) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(idCode)) {
            String[] target;
            String stock;
            // Codes of ten or more characters without a slash: exactly ten, e.g. "ABC12345XY",
            // give normalized "ABC", "12345", "X" and "Y"; longer codes are read as two
            // comma-separated legs sliced the same way into eight parts.
            if (idCode.length() >= 10 && idCode.indexOf("/") == -1) {
                if (idCode.length() == 10) {
                    target = new String[4];
                    target[0] = normalizeMonth(idCode.substring(0, 3));
                    target[1] = idCode.substring(3, 8);
                    target[2] = idCode.substring(8, 9);
                    target[3] = idCode.substring(9);
                } else {
                    target = new String[8];
                    String[] arr = idCode.split(",");
                    target[0] = normalizeMonth(arr[0].substring(0, 3));
                    target[1] = arr[0].substring(3, 8);
                    target[2] = arr[0].substring(8, 9);
                    target[3] = arr[0].substring(9);
                    target[4] = normalizeMonth(arr[1].substring(0, 3));
                    target[5] = arr[1].substring(3, 8);
                    target[6] = arr[1].substring(8, 9);
                    target[7] = arr[1].substring(9);
                }
            } else {
                // Short codes split off the last two characters, e.g. "AB1234" into "AB12" and
                // "34", or the last three for six-character codes when ACCInfo asks for a
                // three-digit suffix.
                if (idCode.indexOf("/") == -1) {
                    target = new String[2];
                    if (ACCInfo.getInstance().useThreeDigitSuffix() && idCode.length() == 6) {
                        target[0] = idCode.substring(0, idCode.length() - 3);
                        target[1] = idCode.substring(idCode.length() - 3);
                    } else {
                        target[0] = idCode.substring(0, idCode.length() - 2);
                        target[1] = idCode.substring(idCode.length() - 2);
                    }
                } else {
                    target = new String[3];
                    if (idCode.indexOf("/") != -1 && idCode.length() > 10) {
                        String[] arr = idCode.split("/");
                        target[0] = toStockCode(arr[0]);
                        target[1] = toUnderlying(arr[0]);
                        target[2] = toUnderlying(arr[1]);
                    } else {
                        // Shorter slashed codes take the two characters before the slash as the
                        // middle part, e.g. "ABC12/XY" gives "ABC", "12" and "XY".
                        int slashIdx = idCode.indexOf("/");
                        int expiryStart = slashIdx - 2;
                        target[0] = idCode.substring(0, expiryStart);
                        target[1] = idCode.substring(expiryStart, slashIdx);
                        target[2] = idCode.substring(slashIdx + 1);
                    }
                }
            }

            if (target.length > 0) {
                stock = target[0];
            } else {
                stock = null;
            }

            if (isValidStock(stock, sessionType, targets)) {
                b.putString("IDCODE", idCode);
                b.putStringArray("TARGET", target);
            } else {
                b.putString("ERROR", ACCInfo.getInstance().getMessage("FO_STOCK_UNAVAILBLE"));
            }
        } else {
            b.putString("ERROR", ACCInfo.getInstance().getMessage("FO_IDCODE_EMPTY"));
        }

        return b;
    }

    private void resetFields()
    {
        stockCode = "";
        price = "";
        expiry = "";
        strikeCode = "";
        callPut = "";
        side = "";
        fullCode = "";
    }

    public static String[] splitSymbol(String symbol, String strikeFraction) {
        return app.util.BaseFragment.parseContractMonth(symbol, strikeFraction);
    }
    
    public String formatPrice(boolean isSpot, String targetCode1) {
        return app.util.BaseFragment.formatDeliveryDate(isSpot, targetCode1);
    }
    
    /**
     * Maps C to Call and P to Put; any other or empty value gives an empty string.
     */
    public String getCallPutText()
    {
        String text = "";
        if (!TextUtils.isEmpty(callPut))
        {
            if (callPut.equals("C"))
                text = "Call";
            else
            if (callPut.equals("P"))
                text = "Put";
        }

        return text;
    }

    public final String formatTime(long time, String contractMonth) {
        return app.util.BaseFragment.resolveContractYear(contractMonth);
    }

    /**
     * Recomputes everything from idCode on each call; an ERROR stores its message in errorMessage
     * and clears the display fields, while a session type other than 03 or 04 sets only stockCode.
     */
    public void parseTarget() {
    	
    	
        bundle = parseIdCode(idCode, sessionType, targets);

        if (bundle.containsKey("ERROR")) {
            errorMessage = bundle.getString("ERROR");
            resetFields();
        } else if (bundle.containsKey("TARGET")) {
            String[] target = bundle.getStringArray("TARGET");
            stockCode = target[0];
            
            // Session 03: target[1] becomes targetCode, with FF, WW or NN swapped for
            // decimalPlaces; the formatted result must be at least four characters, its first four
            // becoming expiry and the rest strikeCode. Side is fixed at B, with no call/put or
            // price.
            if (sessionType.equals("03")) {
                targetCode = target[1];
                if ((targetCode.equals("FF")) || (targetCode.equals("WW")) || (targetCode.equals("NN"))) {
                    targetCode = decimalPlaces;
                }
                fullCode = formatPrice(false, targetCode);
                expiry = fullCode.substring(0, 4);
                strikeCode = fullCode.substring(4);
                
                callPut = "";
                side = "B";
                price = "";
            } else if (sessionType.equals("04")) {
                String[] targetSymbol = splitSymbol(target[2], idCode.substring(0,3));
                side = targetSymbol[0];
                if (side.equals("B")) {
                    callPut = "C";
                } else {
                    callPut = "P";
                }
                expiry = formatTime(timestamp, target[3]);
                strikeCode = targetSymbol[1];
                fullCode = expiry + strikeCode;
                price = insertDecimalPoint(target[1]);
                targetCode = fullCode;
            }
        } else {
            resetFields();
        }
    }

}
