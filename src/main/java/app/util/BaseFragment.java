/*
 * Converts between compact futures and option contract codes (product prefix, month letter, year
 * digit, optional week marker) and readable yyyyMM-style expiry strings, and builds those codes
 * back for orders. Year digits are expanded by resolveContractYear, which prefers the static
 * baseDate over the clock, while other year helpers such as resolveFullYear read the device clock.
 * A second group turns order payloads into raw data according to the configured sign mode and
 * stores the result on a TradeInfo. The rest are string-based BigDecimal arithmetic, GMT+8 date
 * formatting and a click throttle whose last-call time is kept in a static field.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Declares no superclass and only static members, so callers use it without an instance.
 */
public class BaseFragment {

    /**
     * Normally returns base + "OPT", but base + "OPTF" when the base is in the comma-separated
     * expired-product list kept in the default encrypted preferences and Properties allows search.
     * E.g. base "ABC" with stored list "ABC,DEF" and allowSearch true gives "ABCOPTF"; with
     * allowSearch false it gives "ABCOPT". A null base throws at concat.
     */
    public static String optionProductCode(Context context, String tmp) {
        String productCode = tmp.concat("OPT");
        String expiredList;

        EncryptedPreferences mExpiredProducts = new EncryptedPreferences(context);
        mExpiredProducts.openDefault();
        expiredList = mExpiredProducts.getString("OptionFriExpiredProducts", "TXO");

        // Null or empty results are replaced by the same default list, so the split below always
        // yields at least one entry.
        if(TextUtils.isEmpty(expiredList))
            expiredList = "TXO";

        // Matching is exact per element with no trimming, so a list written as "ABC, DEF" does not
        // match "DEF".
        List<String> expiredProducts = Arrays.asList(expiredList.split(","));
        
        if (expiredProducts.contains(tmp) && Properties.getInstance().allowSearch)
            return tmp.concat("OPTF");
        else
            return productCode;
    }

    /**
     * 取前三碼商品代碼，短天期或特殊月份代碼時第三碼改為 O
     */
    public static String normalizeProductCode(String code) {
        // Only one leading asterisk is removed, and the code must then have at least three
        // characters or substring throws. E.g. "*AB4XY" has prefix "AB4", whose third character 4
        // is a special code, so "ABO" is returned; "ABCH5" returns "ABC".
        code = stripLeadingAsterisk(code);
        String prefix = code.substring(0, 3);

        if (isSpecialMonthCode(prefix) || isWeekdayMonthCode(prefix))
            return code.substring(0, 2) + "O";
        else
            return prefix;
    }

    /**
     * Expands a one-character year code into a four-digit year no earlier than the reference year.
     * Codes behind the reference digit roll into the next decade: with reference 2025, "5" gives
     * 2025, "7" gives 2027, "3" gives 2033 and "0" gives 2030. After the endsWith check, only the
     * last character of a longer code is used.
     */
    public static String resolveContractYear(String year) {
        String currentYear;
        int premiumYear, compareYear;
        String decade;

        // The reference year is baseDate's first four characters when set, so a non-empty baseDate
        // needs at least four characters or substring throws outside the try below.
        if (!TextUtils.isEmpty(baseDate))
            currentYear = baseDate.substring(0, 4);
        else
            currentYear = null;

        if (TextUtils.isEmpty(currentYear))
            currentYear = PhoneDialer.formatCurrentTime("yyyy");

        // A code that is a suffix of the reference year is that year. The empty string is a suffix
        // of every string, so an empty or null code also returns here.
        if (currentYear.endsWith(stripLeadingAsterisk(year)))
            return currentYear;

        // This default survives only when parsing below fails, e.g. a letter code "A" with
        // reference 2025 yields 2026.
        premiumYear = Integer.parseInt(currentYear) + 1;

        try {

            String lessThanTen         = stripLeadingAsterisk(year).substring(stripLeadingAsterisk(year).length() - 1);

            String greaterThanTen = currentYear.substring(3);

            int LessYear = Integer.parseInt(lessThanTen);
            compareYear = Integer.parseInt(greaterThanTen);
            decade         = currentYear.substring(0, 3) + "0";

            // Digit 0 counts as the decade's tenth year (next decade), unless the reference year
            // also ends in 0, in which case the equal branch returns the reference year.
            if (LessYear == 0 && compareYear != 0){
                LessYear = 10;
            }

            // If the code digit is ahead of the reference digit, the year stays in this decade. If
            // they are equal, the reference year is returned; this is reachable with
            // multi-character codes such as "35" against 2025. If the code digit is behind, 10 is
            // added to reach the next decade.
            if (compareYear < LessYear) {
                premiumYear = Integer.parseInt(decade) + LessYear;
            } else if (compareYear == LessYear) {
                premiumYear = Integer.parseInt(currentYear);
            } else if (compareYear > LessYear) {
                LessYear += 10;
                premiumYear = Integer.parseInt(decade) + LessYear;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(premiumYear);
    }

    /**
     * Reads a product code ending in month letter + year digit, e.g. "ABCH5" → "202503" with
     * reference year 2025. Six-character codes containing the literal below carry a week digit
     * before the month letter and get a W suffix: an ending of "2H5" gives "202503W2". Any other
     * length gives "", and codes under two characters throw.
     */
    public static String toExpiryCode(String code) {
        String expiryCode = "";

        if (stripLeadingAsterisk(code).length() <= 5) {
            String tmp = stripLeadingAsterisk(code).substring(stripLeadingAsterisk(code).length() - 2, stripLeadingAsterisk(code).length());
            expiryCode = resolveContractYear(tmp.substring(1, 2)) + optionMonthToNumber(tmp.substring(0, 1));
        } else if (stripLeadingAsterisk(code).length() == 6 && stripLeadingAsterisk(code).contains("MTX")) {
            String tmp = stripLeadingAsterisk(code).substring(stripLeadingAsterisk(code).length() - 3, stripLeadingAsterisk(code).length());
            expiryCode = resolveContractYear(tmp.substring(2, 3)) + optionMonthToNumber(tmp.substring(1, 2)) + "W" + tmp.substring(0, 1);
        }
        return expiryCode;
    }

    /**
     * 取商品代碼前綴（去掉月份與年份碼）
     */
    public static String toProductPrefix(String code) {
        // Drops the trailing expiry characters: two for codes up to five characters ("ABCH5" →
        // "ABC"), three for six-character codes ("ABC2H5" → "ABC"), and returns "" for longer
        // ones. Codes shorter than two characters, including null and empty, throw.
        code = stripLeadingAsterisk(code);

        if (code.length() <= 5)
            return code.substring(0, code.length() - 2);
        else if (code.length() == 6)
            return code.substring(0, code.length() - 3);
        else
            return "";
    }

    /**
     * Reads the last two characters as option month letter (A–L calls, M–X puts) and year digit,
     * then appends parseContractMonth's month, whose week suffix depends on the first three
     * characters. With reference 2025: "ABCC5" → "202503", "AB2C5" → "202503W2", "ABVO5" →
     * "202503F2".
     */
    public static String toDeliveryCode(String code) {
        String deliveryCode = "";

        String tmp                 = stripLeadingAsterisk(code).substring(stripLeadingAsterisk(code).length() - 2, stripLeadingAsterisk(code).length());
        String year                 = resolveContractYear(tmp.substring(1, 2));
        String[] deliveryMonth = parseContractMonth(tmp.substring(0, 1), stripLeadingAsterisk(code).substring(0, 3));

        deliveryCode = year + deliveryMonth[1];

        return deliveryCode;
    }

    /**
     * The last character is always the year digit. Three-character codes are week digit, month
     * letter, year ("2H5" → "202503W2" with reference 2025); other codes use their first character
     * as the month letter ("H5" → "202503"). An empty code throws at substring.
     */
    public static String toSettleText(String code) {
        String settleStr = "";

        code = stripLeadingAsterisk(code);
        settleStr = resolveContractYear(code.substring(code.length() - 1));

        if (code.length() == 3) {
            settleStr += optionMonthToNumber(code.substring(1, 2)) + "W" + code.substring(0, 1);
        } else {
            settleStr += optionMonthToNumber(code.substring(0, 1));
        }

        return settleStr;
    }

    /**
     * Maps F G H J K M N Q U V X to "01"–"11". Every other value, including Z and unknown letters,
     * falls through to "12". A null month throws.
     */
    public static final String optionMonthToNumber(String month) {
        if (month.equals("F")) {
            return "01";
        } else if (month.equals("G")) {
            return "02";
        } else if (month.equals("H")) {
            return "03";
        } else if (month.equals("J")) {
            return "04";
        } else if (month.equals("K")) {
            return "05";
        } else if (month.equals("M")) {
            return "06";
        } else if (month.equals("N")) {
            return "07";
        } else if (month.equals("Q")) {
            return "08";
        } else if (month.equals("U")) {
            return "09";
        } else if (month.equals("V")) {
            return "10";
        } else if (month.equals("X")) {
            return "11";
        } else {
            return "12";
        }
    }

    /**
     * Same table and "12" fallback as optionMonthToNumber; toContractId uses it on codes shaped
     * like buildFuturesCode's output.
     */
    public static final String futuresMonthToNumber(String month) {
        if (month.equals("F")) {
            return "01";
        } else if (month.equals("G")) {
            return "02";
        } else if (month.equals("H")) {
            return "03";
        } else if (month.equals("J")) {
            return "04";
        } else if (month.equals("K")) {
            return "05";
        } else if (month.equals("M")) {
            return "06";
        } else if (month.equals("N")) {
            return "07";
        } else if (month.equals("Q")) {
            return "08";
        } else if (month.equals("U")) {
            return "09";
        } else if (month.equals("V")) {
            return "10";
        } else if (month.equals("X")) {
            return "11";
        } else {
            return "12";
        }
    }

    /**
     * Parses symbol + month letter + two-digit year + "." + suffix, e.g. "ABCH25.IF" → "202503" in
     * 2025. A year part containing FF is replaced by the current year. Codes without a dot, or
     * with fewer than three characters before it, throw.
     */
    public static String toContractId(String code) {
        int index = code.indexOf(".");
        String year = code.substring(index - 2, index);
        String month = futuresMonthToNumber(code.substring(index - 3, index - 2));

        if (year.contains("FF")) {
            year = PhoneDialer.formatCurrentTime("yyyy");
        } else {
            year = resolveYearPrefix(year);
        }

        return year + month;
    }

    /**
     * Two characters (month letter, year digit) give e.g. "2025/03" with the slash or "202503"
     * without. Three characters (week digit first) give "2025/03W2", but only when the account has
     * weekly options enabled. Every other case, including three characters with weekly options
     * off, returns "".
     */
    public static String formatDeliveryDate(boolean withSlash, String expCode) {
        StringBuffer result = new StringBuffer();

        if (expCode.length() == 2) {
            result.append(resolveContractYear(expCode.substring(1, 2)));
            if (withSlash) {
                result.append("/");
            }
            result.append(optionMonthToNumber(expCode.substring(0, 1)));
        } else if (expCode.length() == 3 && ACCInfo.getInstance().isWeeklyOptionEnabled()) {
            result.append(resolveContractYear(expCode.substring(2, 3)));
            if (withSlash) {
                result.append("/");
            }
            result.append(optionMonthToNumber(expCode.substring(1, 2)));
            result.append("W");
            result.append(expCode.substring(0, 1));
        } else {
            return "";
        }
        return result.toString();
    }

    /**
     * Returns the current year's last digit if the year ends with the contract text, else the next
     * year's last digit. With 2025, "5" gives "5" and "7" gives "6"; an empty contract matches and
     * gives "5". Reads the device clock, not baseDate.
     */
    public static String resolveYearSuffix(String contract) {
        contract = stripLeadingAsterisk(contract);

        String currentYear = String.valueOf(formatNow("yyyy"));
        if (currentYear.endsWith(contract)) {
            return currentYear.substring(3);
        } else {
            int april = Integer.parseInt(currentYear) + 1;
            return String.valueOf(april).substring(3);
        }
    }

    /**
     * Any W wins over any F, although each helper only acts when the seventh character is that
     * letter and the string has at least eight characters. An empty or null expiry leaves the code
     * untouched.
     */
    public static String applyExpiryCode(String code, String contractValue) {
        if (TextUtils.isEmpty(contractValue)) {
            return code;
        }

        if (contractValue.contains("W")) {
            code = applyWeekdayCode(code, contractValue);
        } else if (contractValue.contains("F")) {
            code = withFridayWeek(code, contractValue);
        }
        return code;
    }

    /**
     * When the seventh character is F, replaces the product code's third character with a week
     * letter: 1–5 map to U, V, X, Y, Z and anything else maps to O. E.g. ("ABC", "202503F3") →
     * "ABX". An empty product code returns the fixed default code, and a one-character code
     * throws.
     */
    public static String withFridayWeek(String productCode, String expDate) {
        if (TextUtils.isEmpty(productCode))
            return "TXO";

        if (!TextUtils.isEmpty(expDate) && expDate.length() >= 8) {
            String weekday = expDate.substring(6, 7);
            if (weekday.equals("F")) // Friday
            {
                String week;
                switch (expDate.substring(7, 8)) {
                    case "1":
                        week = "U";
                        break;
                    case "2":
                        week = "V";
                        break;
                    case "3":
                        week = "X";
                        break;
                    case "4":
                        week = "Y";
                        break;
                    case "5":
                        week = "Z";
                        break;
                    default:
                        week = "O";
                        break;
                }
                return productCode.substring(0, 2) + week;
            }
        }
        return productCode;
    }

    /**
     * Calls use A–L and puts use M–X for months 01–12, the inverse of the first half of
     * parseContractMonth. Although default is written first, Java takes it only when no case
     * matches, so any unlisted string yields the December letter (L or X). E.g. ("03", true) → "C"
     * and ("03", false) → "O".
     */
    public static String monthCodeToLetter(String month, boolean isCall) {
        if (isCall) {
            // 買權月數代碼
            switch (month) {
                default:// case "12":
                    return "L";
                case "11":
                    return "K";
                case "10":
                    return "J";
                case "09":
                    return "I";
                case "08":
                    return "H";
                case "07":
                    return "G";
                case "06":
                    return "F";
                case "05":
                    return "E";
                case "04":
                    return "D";
                case "03":
                    return "C";
                case "02":
                    return "B";
                case "01":
                    return "A";
            }
        } else {
            // 賣權月數代碼
            switch (month) {
                default:// case "12":
                    return "X";
                case "11":
                    return "W";
                case "10":
                    return "V";
                case "09":
                    return "U";
                case "08":
                    return "T";
                case "07":
                    return "S";
                case "06":
                    return "R";
                case "05":
                    return "Q";
                case "04":
                    return "P";
                case "03":
                    return "O";
                case "02":
                    return "N";
                case "01":
                    return "M";
            }
        }
    }

    /**
     * 利用SIGN做資料轉換
     *
     * @param sign    0: 不轉換, 1: Base64 編碼, 2: 以固定內容做 Base64 編碼, 其他: 空字串
     * @param rawData 原始資料
     * @return 轉換後的資料
     */
    public static String decodeRawData(int sign, String rawData) {
        // Sign 1 Base64-encodes the UTF-8 bytes of the data. Sign 2 ignores the data and encodes
        // the text from buildSignText(""). Sign 0 returns the input unchanged.
        DebugLog.log("getRawData_SIGN == sign:" + sign);

        Base64Codec base64Codec = new Base64Codec();
        switch (sign) {
            case 0:
                break;

            case 1:
                // For one fixed broker id, the string is first turned into UTF-16LE bytes, which
                // are then re-read as UTF-8. For example, "A" becomes the bytes 0x41 0x00, i.e.
                // "A" followed by a NUL character, before encoding.
                boolean isUseUTFLE = ACCInfo.getInstance().getBrokerId().equalsIgnoreCase("ESUN");

                DebugLog.log("RAW DATA(1)==" + rawData);

                if (isUseUTFLE) {
                    try {
                        byte[] temp = rawData.getBytes("UTF-16LE");
                        rawData = base64Codec.encode(FileStorage.getUtf8Bytes(new String(temp, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // A failed conversion yields an empty payload, not the unconverted data.
                        rawData = "";
                    }
                } else {
                    rawData = base64Codec.encode(FileStorage.getUtf8Bytes(rawData));
                }

                DebugLog.log("RAW DATA(2)==" + rawData);

                try {
                    // 解碼僅供記錄
                    byte[] b = base64Codec.decode(rawData);
                    DebugLog.log("RAW DATA(3)==" + (isUseUTFLE ? FullWidthChecker.bytesToString(b) : FileStorage.decodeUtf8Trimmed(b)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                // Mode 2 discards rawData entirely.
                rawData = base64Codec.encode(FileStorage
                        .getUtf8Bytes(FullWidthChecker.buildSignText("")));
                break;

            default:
                rawData = "";
                break;
        }
        return rawData;
    }
    
    /**
     * 依設定的 rawData sign 轉換資料
     */
    public static String decodeWithConfigSign(String data) {
        // The sign is looked up on each call rather than cached here.
        int sign = (TPParameters.getInstance().getSIGN());
        return decodeRawData(sign, data);
    }

    /**
     * 以 sign 轉換後的 raw data 寫入交易資訊，回傳要送出的資料
     */
    public static String attachRawData(TradeInfo tradeInfo, String[] data) {
        // data[0] is the payload returned for sending, and data[1] is the source of the raw data
        // stored on the TradeInfo, so the array needs at least two elements. For the fixed broker
        // id in sign mode 1, data[0] is also passed through encodeForSign and written back into
        // the caller's array.
        int sign = TPParameters.getInstance().getSIGN();
        tradeInfo.setRawData(decodeRawData(sign, data[1]));

        if (ACCInfo.getInstance().getBrokerId().equalsIgnoreCase("ESUN") && sign == 1) {
            data[0] = FullWidthChecker.encodeForSign(data[0]);
        }
        return data[0];
    }

    public static String attachSameRawData(TradeInfo tradeInfo, String data) {
        // Uses one string as both payload and raw-data source. It goes through a fresh two-element
        // array, so the rewrite of data[0] never reaches a caller's array.
        return attachRawData(tradeInfo, new String[]{data, data});
    }

    /**
     * 組出快取用的 KEY：G:券商-帳號-市場-後綴
     */
    public static String buildCacheKey(String postfix, String marketID) {
        // E.g. broker "B1", accounts "A1", market "TW" and postfix "ORD" give "G:B1-A1-TW-ORD".
        // Null parts are concatenated as the text "null".
        String result = "G:";

        ACCInfo mAccinfo = ACCInfo.getInstance();

        result += mAccinfo.getBrokerId();
        result += "-";

        result += mAccinfo.getAccounts();
        result += "-";

        result += marketID;
        result += "-";

        result += postfix;

        return result;
    }

    /**
     * 開啟資料儲存器，未指定名稱時使用預設儲存器
     */
    public static EncryptedPreferences openCache(Context context, String prefsName, int profileNumber) {
        // profileNumber is used only with a named store; a null or empty name opens the default
        // store and ignores it.
        EncryptedPreferences emd = new EncryptedPreferences(context);

        if (!TextUtils.isEmpty(prefsName)) {
            emd.open(prefsName, profileNumber);
        } else {
            emd.openDefault();
        }

        return emd;
    }

    /**
     * Uses the device's default time zone, unlike the GMT+8 helpers below. A new formatter per
     * call avoids sharing a SimpleDateFormat between threads.
     */
    public static String formatNow(String format) {
        SimpleDateFormat sdfDate = new SimpleDateFormat(format);
        Date dt = new Date();
        String serverTime = sdfDate.format(dt);

        return serverTime;
    }

    /**
     * 依 rawDataVersion 取得對應的產生器來產生 raw data
     */
    public static String fetchRawData(Context context, UserInfo userInfo, TradeInfo tradeInfo, 
        String iInspectionMarketID, String iInspectionFunctionName, String iInspectionFunctionData, String rawDataVersion, long iPwID) 
        throws Exception {
        // Picks the generator registered in RawDataHelper for rawDataVersion and lets it render.
        // Exceptions from the lookup or the rendering reach the caller.
        String rawData;

        RawDataHelper helper = RawDataHelper.getInstance();
        String aAccount = ACCInfo.getInstance().getBrokerId();
        String brokerID = ACCInfo.getInstance().getBrokerId();

        rawData = helper.getRawData(rawDataVersion).render(context, tradeInfo, userInfo, brokerID, aAccount, iInspectionMarketID, iInspectionFunctionName, iInspectionFunctionData, iPwID);

        return rawData;
    }

    /**
     * Rounds half-up to four decimals before narrowing, e.g. "1.23456" → 1.2346f. Non-numeric text
     * throws NumberFormatException.
     */
    public static float toScaledFloat(String value) {
        return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().floatValue();
    }

    /**
     * True only for strings of at least eight characters containing W or F anywhere, e.g.
     * "202503W2" or "202503F1"; "202503" is false.
     */
    public static boolean hasWeekOrFridayTag(String tmpRT1) {
        return (!TextUtils.isEmpty(tmpRT1) && tmpRT1.length() >= 8 && (tmpRT1.contains("W") || tmpRT1.contains("F")));
    }

    /**
     * Returns {side, month}. Letters A–L give "B" and months 01–12, M–X give "S" and 01–12, and
     * letters outside A–X leave both entries null. The month entry then gets a week suffix from
     * the product code: U, V, X, Y or Z as third character appends F1–F5, and a digit 1–5 appends
     * W plus the digit. E.g. ("C", "AB2") → {"B", "03W2"}, ("O", "ABV") → {"S", "03F2"}, ("C",
     * "ABC") → {"B", "03"}.
     */
    public static String[] parseContractMonth(String monthStr, String productCode) {
        String[] dataArray = new String[2];

        if (monthStr.equals("A")) {
            dataArray[0] = "B";
            dataArray[1] = "01";
        } else if (monthStr.equals("B")) {
            dataArray[0] = "B";
            dataArray[1] = "02";
        } else if (monthStr.equals("C")) {
            dataArray[0] = "B";
            dataArray[1] = "03";
        } else if (monthStr.equals("D")) {
            dataArray[0] = "B";
            dataArray[1] = "04";
        } else if (monthStr.equals("E")) {
            dataArray[0] = "B";
            dataArray[1] = "05";
        } else if (monthStr.equals("F")) {
            dataArray[0] = "B";
            dataArray[1] = "06";
        } else if (monthStr.equals("G")) {
            dataArray[0] = "B";
            dataArray[1] = "07";
        } else if (monthStr.equals("H")) {
            dataArray[0] = "B";
            dataArray[1] = "08";
        } else if (monthStr.equals("I")) {
            dataArray[0] = "B";
            dataArray[1] = "09";
        } else if (monthStr.equals("J")) {
            dataArray[0] = "B";
            dataArray[1] = "10";
        } else if (monthStr.equals("K")) {
            dataArray[0] = "B";
            dataArray[1] = "11";
        } else if (monthStr.equals("L")) {
            dataArray[0] = "B";
            dataArray[1] = "12";
        } else if (monthStr.equals("M")) {
            dataArray[0] = "S";
            dataArray[1] = "01";
        } else if (monthStr.equals("N")) {
            dataArray[0] = "S";
            dataArray[1] = "02";
        } else if (monthStr.equals("O")) {
            dataArray[0] = "S";
            dataArray[1] = "03";
        } else if (monthStr.equals("P")) {
            dataArray[0] = "S";
            dataArray[1] = "04";
        } else if (monthStr.equals("Q")) {
            dataArray[0] = "S";
            dataArray[1] = "05";
        } else if (monthStr.equals("R")) {
            dataArray[0] = "S";
            dataArray[1] = "06";
        } else if (monthStr.equals("S")) {
            dataArray[0] = "S";
            dataArray[1] = "07";
        } else if (monthStr.equals("T")) {
            dataArray[0] = "S";
            dataArray[1] = "08";
        } else if (monthStr.equals("U")) {
            dataArray[0] = "S";
            dataArray[1] = "09";
        } else if (monthStr.equals("V")) {
            dataArray[0] = "S";
            dataArray[1] = "10";
        } else if (monthStr.equals("W")) {
            dataArray[0] = "S";
            dataArray[1] = "11";
        } else if (monthStr.equals("X")) {
            dataArray[0] = "S";
            dataArray[1] = "12";
        }

        // 確認是否為短天期商品
        String contractWeek = productCode.substring(2, 3);

        boolean isFutures = false;

        String productNo = stripLeadingAsterisk(productCode);

        // Codes ending in .IF or .IO after stripping never get the F suffix; they get W only when
        // their week position holds a digit 1–5.
        isFutures = productNo.endsWith(".IF") || productNo.endsWith(".IO");

        if (isFutures) {
            // The week position is index 2 for .IF codes and index 3 for .IO codes. An O there
            // keeps the third-character value read above.
            if (productNo.contains(".IF") && !productNo.substring(2, 3).equals("O")) {
                contractWeek = productNo.substring(2, 3);
            } else if (productNo.contains(".IO") && !productNo.substring(3, 4).equals("O")) {
                contractWeek = productNo.substring(3, 4);
            }
        }

        boolean isShortTerm = contractWeek.equals("U") || contractWeek.equals("V") || contractWeek.equals("X") || contractWeek.equals("Y") || contractWeek.equals("Z");

        if (!isFutures && isShortTerm) {
            try {
                int mWeekIndex;
                // These two steps turn U, V, X, Y, Z into weeks 1 to 5, the inverse of
                // withFridayWeek's mapping.
                switch (contractWeek) {
                    default:
                        mWeekIndex = -1;
                        break;
                    case "U":
                        mWeekIndex = 0;
                        break;
                    case "V":
                        mWeekIndex = 1;
                        break;
                    case "X":
                        mWeekIndex = 2;
                        break;
                    case "Y":
                        mWeekIndex = 3;
                        break;
                    case "Z":
                        mWeekIndex = 4;
                        break;
                }

                switch (mWeekIndex) {
                    case 0:
                        contractWeek = "1";
                        break;
                    case 1:
                        contractWeek = "2";
                        break;
                    case 2:
                        contractWeek = "3";
                        break;
                    case 3:
                        contractWeek = "4";
                        break;
                    case 4:
                        contractWeek = "5";
                        break;
                    default:
                        contractWeek = "1";
                        break;
                }
                dataArray[1] = dataArray[1] + "F" + contractWeek;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A letter here makes parseInt throw, and a digit outside 1–5 throws explicitly. Both
            // are caught and logged, and the month is left without a suffix.
            try {
                int weekNumber = Integer.parseInt(contractWeek);
                if (weekNumber > 0 && weekNumber < 6) {
                    dataArray[1] = dataArray[1] + "W" + weekNumber;
                } else {
                    throw new Exception("短天期商品日期錯誤：" + weekNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dataArray;
    }

    /**
     * Removes at most one leading asterisk, e.g. "**AB" → "*AB". Null and empty both give "", so
     * callers get an empty string rather than null.
     */
    public static String stripLeadingAsterisk(String value) {
        if (TextUtils.isEmpty(value))
            return "";

        if (value.startsWith("*"))
            value = value.substring(1);

        return value;
    }

    public static String selectPrice(String candidate, String primary, String secondary, String fallback,
        OrderSettings settings) {

        // With feature 1 on, price type 2 takes primary, 3 takes secondary, and any other type
        // keeps candidate; the choice falls back when it is null, empty, "--" or "0". With the
        // feature off, candidate is kept unless it is null, empty or "--", so "0" is accepted
        // there. E.g. feature on, type 3 and secondary "0" → fallback.
        if (settings.isFeatureEnabled(1)) {
            if (settings.getPriceType() != 1) {
                if (settings.getPriceType() == 2)
                    candidate = primary;
                else if (settings.getPriceType() == 3)
                    candidate = secondary;
            }

            if (candidate == null || candidate.equals("") || candidate.equals("--") || candidate.equals("0"))
                return fallback;

        } else if (candidate == null || candidate.equals("") || candidate.equals("--")) {
            return fallback;
        }

        return candidate;
    }

    public static String formatDecimal(int scale, String value) {
        try {
            // Null and zero-like input ("", "000", "0.00") become "0". Other numbers are rounded
            // half-up to scale and printed without trailing zeros or exponent: at scale 2,
            // "1.2050" → "1.21", and "100" stays "100" because toPlainString avoids 1E+2.
            // Non-numeric input comes back unchanged because NumberFormatException is swallowed.
            if (TextUtils.isEmpty(value) || value.matches("^[0]+(\\.[0]+)?$")) {
                value = "0";
            } else {
                value = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            }

        } catch (NumberFormatException nfe) {
        }
        return value;
    }

    public static String buildFuturesCode(String symbol, String expiryMonth) {
        // Takes a yyyyMM string: ("ABC", "202503") → "ABCH25.IF", the shape toContractId parses
        // back. A month outside 1–12 contributes an empty letter, and strings under six characters
        // throw.
        String futuresCode = symbol + monthToLetter(Integer.parseInt(expiryMonth.substring(4, 6))) + expiryMonth.substring(2, 4) + ".IF";
        return futuresCode;
    }

    public static String buildOptionCode(String productCode, String strikePrice, String expiryCode, String callPutCode) {
        // Joins contract code, strike digits, month letter and year digit from an eight-character
        // expiry. E.g. product "ABC", strike "180.5", call, expiry "202503W2" gives contract
        // "AB2", digits "1805" before padding, month "C" and year digit "5". All appends follow
        // the lookups, so any exception, such as a short expiry or a null argument, returns "".
        StringBuffer buffer = new StringBuffer();
        try {
            // 商品代碼：TXO、MTX
            String contractCode = resolveContractCode(productCode, expiryCode);

            String tmpRT2 = strikePrice;
            // Only the point is removed and the fraction digits are kept, so "180.5" and "1805"
            // give the same digits.
            if (tmpRT2.contains(".")) {
                tmpRT2 = tmpRT2.replace(".", "");
            }
            tmpRT2 = FullWidthChecker.padLeft(tmpRT2, "0", 5);

            // 對應的契約月份
            boolean isCall = callPutCode.equalsIgnoreCase("C");
            String monthLetter = monthCodeToLetter(expiryCode.substring(4, 6), isCall);

            String tmpRT6 = String.valueOf(expiryCode.charAt(3));

            buffer.append(contractCode);
            buffer.append(tmpRT2);
            buffer.append(monthLetter);
            buffer.append(tmpRT6);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Turns "202503" into "H5", and with a week part "202503W2" into "2H5" (week digit, month
     * letter, year digit). Empty or null input gives "", and non-empty input under four characters
     * throws.
     */
    public static String toDateCode(String dateStr) {
        String format = "";
        String year = "";
        String month = "";

        if (TextUtils.isEmpty(dateStr))
            return "";

        year = dateStr.substring(0, 4);
        month = dateStr.substring(4);

        String lastChar = lastChar(year);
        month = numberToMonthCode(month);

        format = month + lastChar;

        return format;
    }

    public static String numberToMonthCode(String month) {
        String week = "";

        // Accepts "MM" or "MM" + one separator + week, e.g. "03W2" → "2H". The character at index
        // 2 is skipped, not checked.
        if (month.length() > 2) {
            week = month.substring(3);
            month = month.substring(0, 2);
        }

        if (month.equals("01")) {
            month = "F";
        } else if (month.equals("02")) {
            month = "G";
        } else if (month.equals("03")) {
            month = "H";
        } else if (month.equals("04")) {
            month = "J";
        } else if (month.equals("05")) {
            month = "K";
        } else if (month.equals("06")) {
            month = "M";
        } else if (month.equals("07")) {
            month = "N";
        } else if (month.equals("08")) {
            month = "Q";
        } else if (month.equals("09")) {
            month = "U";
        } else if (month.equals("10")) {
            month = "V";
        } else if (month.equals("11")) {
            month = "X";
        } else {
            // December and any unrecognised month become "Z", which optionMonthToNumber reads back
            // as "12".
            month = "Z";
        }

        month = !TextUtils.isEmpty(week) ? (week + month) : month;
        return month;
    }

    public static String lastChar(String str) {
        // Throws on an empty string.
        return str.substring(str.length() - 1);
    }

    public static String stripExpiryDigits(String productCode) {

        // Same trimming as toProductPrefix but without asterisk stripping; codes longer than six
        // characters come back unchanged.
        if (productCode.length() <= 5)
            productCode = productCode.substring(0, productCode.length() - 2);
        else if (productCode.length() == 6)
            productCode = productCode.substring(0, productCode.length() - 3);

        return productCode;
    }

    public static String lastExpiryDigits(String productCode) {
        // Complement of stripExpiryDigits for five- and six-character codes ("ABCH5" → "H5",
        // "ABC2H5" → "2H5"); every other length is returned unchanged.
        if (productCode.length() == 5)
            productCode = productCode.substring(productCode.length() - 2, productCode.length());
        else if (productCode.length() == 6)
            productCode = productCode.substring(productCode.length() - 3, productCode.length());

        return productCode;
    }

    public static String resolveContractCode(String productCode, String expDate) {
        // Three-character codes with an eight-character expiry: any W makes the expiry's last
        // character the code's third ("ABC", "202503W2" → "AB2"), and otherwise any F goes through
        // withFridayWeek ("202503F3" → "ABX"). Four-character codes with W get the week as their
        // fourth character ("ABCD" → "ABC2"). All other inputs return productCode as passed,
        // asterisk included.
        String code = stripLeadingAsterisk(productCode);
        if (code.length() == 3 && expDate.length() == 8) {
            if (expDate.contains("W")) // Weekly
            {
                String week = expDate.substring(expDate.length() - 1);
                productCode = code.substring(0, 2) + week;
            } else if (expDate.contains("F")) // Friday
            {
                productCode = withFridayWeek(code, expDate);
            }
        } else if (code.length() == 4 && expDate.length() == 8 && expDate.contains("W")) {
            String week = expDate.substring(expDate.length() - 1);
            productCode = code.substring(0, 3) + week;
        }

        return productCode;
    }

    public static final String monthToLetter(int month) {
        // Uses the same letters as numberToMonthCode (12 → "Z"); numbers outside 1–12 give "".
        String letter = "";
        switch (month) {
            case 1:
                letter = "F";
                break;
            case 2:
                letter = "G";
                break;
            case 3:
                letter = "H";
                break;
            case 4:
                letter = "J";
                break;
            case 5:
                letter = "K";
                break;
            case 6:
                letter = "M";
                break;
            case 7:
                letter = "N";
                break;
            case 8:
                letter = "Q";
                break;
            case 9:
                letter = "U";
                break;
            case 10:
                letter = "V";
                break;
            case 11:
                letter = "X";
                break;
            case 12:
                letter = "Z";
                break;
        }
        return letter;
    }

    public static String addDecimal(String value1, String value2) {
        // Both inputs are rounded half-up to four decimals before adding, e.g. "1.00005" + "0" →
        // "1.0001". The result has no trailing zeros and no exponent.
        BigDecimal bd1 = new BigDecimal(value1).setScale(4, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(value2).setScale(4, BigDecimal.ROUND_HALF_UP);

        return bd1.add(bd2).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 依運算子（+ 或 -）計算兩值，其他運算子回傳空字串
     */
    public static String calculateDecimal(String operator, String value1, String value2) {
        // No rounding: the result keeps the larger input scale and uses BigDecimal.toString, e.g.
        // "1.50" + "1" → "2.50". Inputs such as "1E+3" print in exponent form.
        BigDecimal bd1 = new BigDecimal(value1);
        BigDecimal bd2 = new BigDecimal(value2);

        if (operator.equals("+"))
            return bd1.add(bd2).toString();
        else if (operator.equals("-"))
            return bd1.subtract(bd2).toString();
        else
            return "";
    }

    public static String roundFloatString(int scale, String value) {
        // Goes through float first, so rounding sees the float's binary value: "2.675" is stored
        // just below 2.675, and scale 2 gives "2.67". The result prints as a float, e.g. scale 2
        // of "1" is "1.0".
        float f = Float.parseFloat(value);
        BigDecimal b = new BigDecimal(f);

        return String.valueOf(b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue());
    }

    /**
     * Shared by every isThrottled call in the process; it is 0 until the first allowed call.
     */
    private static long lastCallMillis;// 上次調用時間

    /**
     * 限制調用頻率，沒超過間隔不給調用。
     *
     * @return true : 還在間隔內(此次不執行) ; false : 超過間隔(此次可執行)
     */
    public static boolean isThrottled() {
        // The window is in milliseconds, since it is compared with currentTimeMillis differences.
        // E.g. with window 1000: allowed at t, blocked at t+300, allowed at t+1200. A blocked call
        // does not move lastCallMillis, so the window counts from the last allowed call. Zero or
        // negative intervals are allowed and reset the time.
        int loginAttemptInterval = ACCInfo.getInstance().getClickInterval();
        long currentTimeMillis = System.currentTimeMillis();
        long interval = currentTimeMillis - lastCallMillis;

        if (0 < interval && interval < loginAttemptInterval) {
            return true;
        } else {
            lastCallMillis = currentTimeMillis;
            return false;

        }
    }

    public static String selectCertificate(Activity activity, UserInfo userInfo) {
        // Signed data is returned only when certificates are required and the stored CA type
        // equals the first literal; that branch sets CA mode 0 and the user's type before signing.
        // Any other type sets mode 2, the other type and the account CA flag "F", and returns "".
        // Exceptions, including a null type reaching equals, are logged and give "".
        String signedData = "";
        if (TPParameters.getInstance().isCertificateRequired()) {
            String caType = CertificateUtils.getCaType(activity, ACCInfo.getInstance().getAccounts(), userInfo.getUid());
            try {
                if (caType.equals("TWCA")) {
                    TPParameters.getInstance().setCaMode(0);
                    userInfo.setCaType("TWCA");
                    signedData = CertificateUtils.getSignedData(activity, ACCInfo.getInstance().getAccounts(), userInfo.getUid());
                } else {
                    TPParameters.getInstance().setCaMode(2);
                    userInfo.setCaType("FSCA");
                    ACCInfo.getInstance().setCaFlag("F");
                }
            } catch (Exception ex) {
                DebugLog.logWithError("S1=pid==" + ACCInfo.getInstance().getBrokerId() + "\nuid==" + userInfo.getUid() + "\ndata==", ex);
            }
        }
        return signedData;
    }

    /**
     * 基準日期(yyyy開頭)，有值時用來決定合約年份
     */
    public static String baseDate;

    /**
     * 取得現在加上 ADateDaysDiff 毫秒後的日期，格式 yyyyMMdd
     */
    public static final String formatDateCompact(long ADateDaysDiff) {
        // Month and day are zero-padded by hand, so month 3, day 7 gives the year followed by
        // "0307". An offset of 86400000 moves to the next day.
        StringBuffer sb = new StringBuffer();
        Calendar calendar = getTaipeiCalendar(ADateDaysDiff);

        sb.delete(0, sb.length());

        // YYYYMMDD
        sb.append(calendar.get(Calendar.YEAR));
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.MONTH) + 1);
        if (calendar.get(Calendar.DATE) < 10) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.DATE));

        return sb.toString();
    }

    /**
     * 取得現在加上 ADateDaysDiff 毫秒後的日期，格式 yyyy/MM/dd
     */
    public static String formatDateSlashed(long ADateDaysDiff) {
        // Same fields as formatDateCompact with slashes, e.g. month 3, day 7 gives the year
        // followed by "/03/07".
        StringBuffer sb = new StringBuffer();
        Calendar calendar = getTaipeiCalendar(ADateDaysDiff);

        sb.delete(0, sb.length());

        // YYYY/MM/DD
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("/");
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            sb.append("0");
        }
        sb.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
        sb.append("/");
        if (calendar.get(Calendar.DATE) < 10) {
            sb.append("0");
        }
        sb.append(Integer.toString(calendar.get(Calendar.DATE)));

        return sb.toString();
    }

    /**
     * 以今年前三碼加上個位數年份組出完整年份，早於今年時加十年
     */
    public static final String resolveFullYear(String ayear) {
        // Reads the device clock and ignores baseDate. With 2025, "3" gives 2023, which is
        // earlier, so "2033" is returned; "7" gives "2027" and "5" gives "2025". Non-digit input
        // makes parseInt throw.
        String currentYear = String.valueOf(formatNow("yyyy"));
        String fullYear;

        if (currentYear.endsWith(ayear)) {
            return currentYear;
        } else {
            fullYear = currentYear.substring(0, 3) + ayear;

            if (Integer.parseInt(fullYear) < Integer.parseInt(currentYear))
                return Integer.toString(Integer.parseInt(fullYear) + 10);
            else
                return fullYear;
        }
    }

    /**
     * Get full year (combine the first 2 digits of current year and the year given)
     *
     * @return the full year (yyyy)
     */
    public static final String resolveYearPrefix(String ayear) {
        // No decade rollover: with 2025, "31" → "2031" and "19" → "2019". An empty code matches
        // and gives the current year.
        String currentYear = formatNow("yyyy");

        ayear = stripLeadingAsterisk(ayear);
        if (currentYear.endsWith(ayear))
            return currentYear;
        else
            return currentYear.substring(0, 2) + ayear;
    }

    public static String appendDateCode(String productCode, String deliveryDate) {
        // E.g. ("ABC", "202503") → "ABCH5"; an empty date appends nothing.
        return productCode + toDateCode(deliveryDate);
    }

    public static String subtractDecimal(String value1, String value2) {
        // Inputs are rounded half-up to four decimals first: "1" − "0.33335" becomes 1.0000 −
        // 0.3334 → "0.6666".
        BigDecimal bd1 = new BigDecimal(value1).setScale(4, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(value2).setScale(4, BigDecimal.ROUND_HALF_UP);

        return bd1.subtract(bd2).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 兩相減值，若為負值即回傳0。
     */
    public static String subtractNonNegative(String value1, String value2) {
        BigDecimal bd1 = new BigDecimal(value1);
        BigDecimal bd2 = new BigDecimal(value2);

        // The float is used only for the sign test. The returned difference is exact and
        // unrounded, e.g. ("2", "1.50") → "0.50" and ("1.5", "2") → "0".
        float floating = Float.valueOf(bd1.subtract(bd2).toPlainString());

        return (floating >= 0) ? bd1.subtract(bd2).toPlainString() : "0";
    }

    public static String multiplyDecimal(int scale, String value1, String value2) {
        // Inputs are rounded to scale before multiplying, so at scale 1, "1.25" × "2" is 1.3 × 2.0
        // = "2.6", not 2.5.
        BigDecimal bd1 = new BigDecimal(value1).setScale(scale, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(value2).setScale(scale, BigDecimal.ROUND_HALF_UP);

        return bd1.multiply(bd2).setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String divideDecimal(int scale, String value1, String value2) {
        // Inputs are rounded to scale first. A divisor that is zero or rounds to zero (scale 1,
        // "0.04") throws ArithmeticException. E.g. scale 2, "1" ÷ "3" → "0.33".
        BigDecimal bd1 = new BigDecimal(value1).setScale(scale, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(value2).setScale(scale, BigDecimal.ROUND_HALF_UP);

        return bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static boolean isWeekdayMonthCode(String contractMonth) {
        // True only for three-character codes, after one asterisk is stripped, whose third
        // character is U, V, X, Y or Z, the week letters withFridayWeek writes.
        contractMonth = stripLeadingAsterisk(contractMonth);

        if (contractMonth.length() == 3) {
            contractMonth = contractMonth.substring(2, 3);
            return contractMonth.equals("U") || contractMonth.equals("V") || contractMonth.equals("X") || contractMonth.equals("Y") || contractMonth.equals("Z");
        } else {
            return false;
        }
    }

    public static boolean isSpecialMonthCode(String contractMonth) {
        // True only for three-character codes whose third character is 1, 2, 4 or 5; 3 and every
        // other digit give false.
        contractMonth = stripLeadingAsterisk(contractMonth);

        if (contractMonth.length() == 3) {
            contractMonth = contractMonth.substring(2, 3);
            return contractMonth.equals("1") || contractMonth.equals("2") || contractMonth.equals("4") || contractMonth.equals("5");
        } else {
            return false;
        }
    }

    /**
     * 去掉字串開頭連續的指定字元
     */
    public static String trimLeadingChar(String value, char c) {
        // E.g. ("000123", '0') → "123" and ("000", '0') → "". When the string does not start with
        // c, the same string is returned; null throws.
        int length = value.length();
        int i;
        for (i = 0; i < length && value.charAt(i) == c; i++) {
        }

        if (i == 0)
            return value;

        return value.substring(i);
    }
     
    /**
     * 取得 GMT+8 的日曆時間
     *
     * @param ADateDaysDiff 與現在相差的毫秒數
     */
    public static final Calendar getTaipeiCalendar(long ADateDaysDiff) {
        // Uses a fixed GMT+8 zone regardless of device settings. The offset is added to the
        // current epoch milliseconds, so a negative value moves back.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date currentDate = new Date();
        currentDate.setTime(ADateDaysDiff + System.currentTimeMillis());
        calendar.setTime(currentDate);// 設定日期、時間
        return calendar;
    }

    /**
     * 應用weekday代碼對合約代號調整修正
     *
     * @param productCode 商品代碼
     * @param expDate     到期日，第7碼為 W 時以第8碼取代商品代碼第3碼
     * @return formated Code
     */
    public static String applyWeekdayCode(String productCode, String expDate) {

        // E.g. ("ABC", "202503W2") → "AB2"; the week character is used as is, not checked to be a
        // digit. An empty product code returns the fixed default code, and non-W expiries leave
        // the code unchanged.
        if (TextUtils.isEmpty(productCode))
            return "TXO";

        if (!TextUtils.isEmpty(expDate) && expDate.length() >= 8) {
            String weekday = expDate.substring(6, 7);
            if (weekday.equals("W")) // Weekly
            {
                String week = expDate.substring(7, 8);
                productCode = productCode.substring(0, 2).concat(week);
            }
        }

        return productCode;
    }

    /**
     * @param expDate 數值字串
     * @return 非空、非0且不是10的整數次方時為 true
     */
    public static final boolean isNotPowerOfTen(String expDate) {
        // Null, blank and "0" give false. Otherwise the decimal log is printed and tested for a
        // whole number: "100" → "2.0" → false, "1" → "0.0" → false, "50" → "1.69897…" → true.
        // Non-numeric text throws NumberFormatException.
        if (expDate != null && !expDate.trim().equals("") && !expDate.equals("0")) {
            String log10 = Double.toString(Math.log10(Double.parseDouble(expDate)));

            return (!log10.matches(("^\\d+(\\.[0]+)?$")));

        } else {
            return false;
        }
    }

    /**
     * 取 value 的小數部分乘上 factor，factor 為 10 的整數次方時回傳 0
     */
    public static final String multiplyFraction(String value, String factor) {
        // Powers of ten, and null, blank or "0" factors, return "0" straight away.
        if (!isNotPowerOfTen(factor))
            return "0";

        // Only the digits after the first point are kept: ("3.25", "4") → 0.25 × 4 = "1.00" → "1",
        // and ("3.125", "3") → "0.375".
        String fraction = value.indexOf(".") > -1 ? "0." + value.substring(value.indexOf(".") + 1) : "0";
        String product = new BigDecimal(fraction).multiply(new BigDecimal(factor)).toPlainString();

        return stripTrailingZeros2(product.matches("^\\d+\\.[0]+$") ? product.substring(0, product.indexOf(".")) : product);
    }

    /**
     * 去除小數尾端的0，小數全為0時連小數點一併去除
     *
     * @param number : 要修理的字串
     * @return 字串
     */
    public static String stripTrailingZeros2(String number) {
        // E.g. "1.2300" → "1.23", "5.000" → "5", and "100" is unchanged because it has no point.
        // Zero values such as "0.00" come back unchanged because of the != 0 test, and null and
        // blank are returned as given.
        if (number != null) {
            if (!number.trim().equals("")) {
                // Input that isn't an unsigned decimal number, such as a value containing "-", is
                // returned as is.
                if (number.matches("^\\d+(\\.\\d+)?$")) {
                    if (Double.parseDouble(number) != 0) {
                        // 如果有小數點
                        if (number.indexOf(".") > -1) {
                            char[] num = number.toCharArray();
                            int len = num.length;
                            int start = len;
                            int n;
                            // Scans from the right for the first non-zero character; if it is the
                            // point, the cut removes the point as well.
                            for (n = len - 1; n > -1; n--) {
                                if (num[n] != '0') {
                                    if (num[n] == '.') { // '.'一併去除
                                        start = n;
                                        break;
                                    } else {
                                        start = n + 1;
                                        break;
                                    }
                                }
                            }

                            if (start != len) {
                                number = number.substring(0, start);
                            }
                        }
                    }
                }
            }
        }
        return number;
    }

    // The names the callers (formerly of ContractCodes) use for the helpers above.

    public static String applyRawDecode(TradeInfo tradeInfo, String[] data) {
        // Forwards to attachRawData. The String overloads below pass one string as both payload
        // and raw-data source.
        return attachRawData(tradeInfo, data);
    }

    public static String applyRawDecode(TradeInfo tradeInfo, String data) {
        return attachSameRawData(tradeInfo, data);
    }

    public static String decodeSingle(TradeInfo tradeInfo, String data) {
        return attachSameRawData(tradeInfo, data);
    }

    public static boolean hasSpecialMonth(String contractMonth) {
        return isSpecialMonthCode(contractMonth);
    }

    public static String computeFractionProduct(String value, String factor) {
        return multiplyFraction(value, factor);
    }

    public static String stripLeadingChar(String value, char c) {
        return trimLeadingChar(value, c);
    }
}
