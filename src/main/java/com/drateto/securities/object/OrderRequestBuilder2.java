/*
 * Builds the pipe-delimited request strings for order and query functions. Each public method
 * calls buildHeader with its own function code and the formatted transaction time, appends its own
 * fields as |>KEY=value pairs, and ends with a bare |>. The header carries the user's identity
 * from UserInfo, the branch and account passed in, and an organisation code from
 * TradeRequestBuilder. The three order builders add the signature fields held in TradeInfo and a
 * GENKEY flag read from the shared ACCInfo singleton. The query builders add a security id and
 * related fields, and several F-prefixed ones translate call/put codes through formatCapitalType.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import app.util.PrefStore;

/**
 * Holds no state: every method is static and builds a fresh StringBuffer per call, and values are
 * appended without escaping.
 */
public class OrderRequestBuilder2 {

    /**
     * The E2001 order body follows the header: order number, raw data, signature, CN, SN, the
     * user's CA type, GENKEY, sign date and b1. Any null TradeInfo field and a null b1 are written
     * as empty values.
     */
    public static String buildOrderRequest(
            String bid, String ac, String b1, long txTime, UserInfo userInfo, TradeInfo tradeInfo) {

        // The formatted txTime feeds both the SNO and TIME header fields, so both carry the same
        // timestamp text.
        return new StringBuffer().append(buildHeader("E2001", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>ORDERNO=").append(nullToEmpty(tradeInfo.getOrderNo()))
                .append("|>RAWDATA=").append(nullToEmpty(tradeInfo.getRawData()))
                .append("|>SIGN=").append(nullToEmpty(tradeInfo.getSign()))
                .append("|>CN=").append(nullToEmpty(tradeInfo.getCn()))
                .append("|>SN=").append(nullToEmpty(tradeInfo.getSn()))
                .append("|>CATYPE=").append(userInfo.getCaType())
                .append("|>GENKEY=").append(ACCInfo.getInstance().isGenkeyMode ? "Y" : "N")
                .append("|>SIGNDATE=").append(nullToEmpty(tradeInfo.signDate))
                .append("|>B1=").append(nullToEmpty(b1))
                .append("|>").toString();
    }

    /**
     * E3083 and E3084 produce the same body and differ only in the FUN code. STPRICE and CAPU are
     * always sent empty here.
     */
    public static String buildE3083Request(String bid, String ac, long txTime, String securityId, String purchaseDate, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("E3083", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(purchaseDate)
                .append("|>STPRICE=").append("")
                .append("|>CAPU=").append("")
                .append("|>")
                .toString();
    }

    public static String buildE3084Request(String bid, String ac, long txTime, String securityId, String purchaseDate, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("E3084", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(purchaseDate)
                .append("|>STPRICE=").append("")
                .append("|>CAPU=").append("")
                .append("|>")
                .toString();
    }

    /**
     * Unlike E3083 and E3084, this fills STPRICE and CAPU. A null or empty strike or callPut
     * becomes an empty value, and any other value is copied as given with no call/put translation.
     * The quantity goes into Q14.
     */
    public static String buildE3085Request(
            String bid, String ac, long txTime, String securityId, String purchaseDate,
            String strike, String callPut, String quantity, UserInfo userInfo) {

        return new StringBuffer().append(buildHeader("E3085", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(purchaseDate)
                .append("|>STPRICE=").append(TextUtils.isEmpty(strike) ? "" : strike)
                .append("|>CAPU=").append(TextUtils.isEmpty(callPut) ? "" : callPut)
                .append("|>Q14=").append(quantity)
                .append("|>")
                .toString();
    }

    /**
     * Sends the header plus the closing separator only, giving |>FUN=E3087|>SNO=…|>ORG=<org>|>.
     */
    public static String buildE3087Request(String bid, String ac, long txTime, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("E3087", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>")
                .toString();
    }

    /**
     * Uses the same fields in the same order as buildOrderRequest, under FUN=F2001. Here b1 is
     * appended as given rather than through nullToEmpty.
     */
    public static String buildFOrderRequest(
            String bid, String ac, String b1, long txTime, UserInfo userInfo, TradeInfo tradeInfo) {

        return new StringBuffer().append(buildHeader("F2001", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>ORDERNO=").append(nullToEmpty(tradeInfo.getOrderNo()))
                .append("|>RAWDATA=").append(nullToEmpty(tradeInfo.getRawData()))
                .append("|>SIGN=").append(nullToEmpty(tradeInfo.getSign()))
                .append("|>CN=").append(nullToEmpty(tradeInfo.getCn()))
                .append("|>SN=").append(nullToEmpty(tradeInfo.getSn()))
                .append("|>CATYPE=").append(userInfo.getCaType())
                .append("|>GENKEY=").append(ACCInfo.getInstance().isGenkeyMode ? "Y" : "N")
                .append("|>SIGNDATE=").append(nullToEmpty(tradeInfo.signDate))
                .append("|>B1=").append(b1)
                .append("|>").toString();
    }

    /**
     * F3083, F3084 and F3184 share this body. DATE, STPRICE and CAPU come from tradeInfo, and the
     * call/put value passes through formatCapitalType, so getCallPut() must not return null.
     */
    public static String buildF3083Request(String bid, String ac, long txTime, String securityId, UserInfo userInfo, TradeInfo tradeInfo) {

        return new StringBuffer().append(buildHeader("F3083", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(tradeInfo.getDate())
                .append("|>STPRICE=").append(tradeInfo.getStrikePrice())
                .append("|>CAPU=").append(formatCapitalType(tradeInfo.getCallPut()))
                .append("|>").toString();
    }

    public static String buildF3084Request(String bid, String ac, long txTime, String securityId, UserInfo userInfo, TradeInfo tradeInfo) {

        return new StringBuffer().append(buildHeader("F3084", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(tradeInfo.getDate())
                .append("|>STPRICE=").append(tradeInfo.getStrikePrice())
                .append("|>CAPU=").append(formatCapitalType(tradeInfo.getCallPut()))
                .append("|>").toString();
    }

    /**
     * Takes date, strike and call/put as arguments instead of from TradeInfo, and adds TYPE. A
     * capitalType of C gives CAPU=1, p gives CAPU=2, and F gives an empty CAPU.
     */
    public static String buildF3085Request(
            String bid, String ac, long txTime, String securityId, String purchaseDate,
            String strike, String capitalType, String type, String quantity, UserInfo userInfo) {

        return new StringBuffer().append(buildHeader("F3085", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(purchaseDate)
                .append("|>STPRICE=").append(strike)
                .append("|>CAPU=").append(formatCapitalType(capitalType))
                .append("|>TYPE=").append(type)
                .append("|>Q14=").append(quantity)
                .append("|>").toString();
    }

    /**
     * F3087 writes setID into the TYPE field.
     */
    public static String buildF3087Request(String bid, String ac, long txTime, String setID, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("F3087", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>TYPE=").append(setID)
                .append("|>").toString();
    }

    /**
     * Uses the same body as buildF3083Request, under FUN=F3184.
     */
    public static String buildF3184Request(String bid, String ac, long txTime, String securityId, UserInfo userInfo, TradeInfo tradeInfo) {

        return new StringBuffer().append(buildHeader("F3184", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>DATE=").append(tradeInfo.getDate())
                .append("|>STPRICE=").append(tradeInfo.getStrikePrice())
                .append("|>CAPU=").append(formatCapitalType(tradeInfo.getCallPut()))
                .append("|>").toString();
    }

    /**
     * Uses the same layout and null handling as buildOrderRequest, under FUN=S2001.
     */
    public static String buildS2001Request(String bid, String ac, String b1, long txTime, UserInfo userInfo, TradeInfo tradeInfo) {
        return new StringBuffer().append(buildHeader("S2001", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>ORDERNO=").append(nullToEmpty(tradeInfo.getOrderNo()))
                .append("|>RAWDATA=").append(nullToEmpty(tradeInfo.getRawData()))
                .append("|>SIGN=").append(nullToEmpty(tradeInfo.getSign()))
                .append("|>CN=").append(nullToEmpty(tradeInfo.getCn()))
                .append("|>SN=").append(nullToEmpty(tradeInfo.getSn()))
                .append("|>CATYPE=").append(userInfo.getCaType())
                .append("|>GENKEY=").append(ACCInfo.getInstance().isGenkeyMode ? "Y" : "N")
                .append("|>SIGNDATE=").append(nullToEmpty(tradeInfo.signDate))
                .append("|>B1=").append(nullToEmpty(b1))
                .append("|>").toString();
    }

    /**
     * KEY comes from userInfo.getKey(), and a null or empty key is sent as an empty value.
     */
    public static String buildS3083Request(String bid, String ac, long txTime, String securityId, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("S3083", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>KEY=").append(TextUtils.isEmpty(userInfo.getKey()) ? "" : userInfo.getKey())
                .append("|>").toString();
    }

    public static String buildS3085Request(String bid, String ac, long txTime, String securityId, String quantity, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("S3085", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>Q14=").append(quantity)
                .append("|>").toString();
    }

    public static String buildS3086Request(String bid, String ac, long txTime, String securityId, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("S3086", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(securityId)
                .append("|>").toString();
    }

    /**
     * Here setID is written under STOCKID, whereas buildF3087Request writes it under TYPE.
     */
    public static String buildS3087Request(String bid, String ac, long txTime, String setID, UserInfo userInfo) {
        return new StringBuffer().append(buildHeader("S3087", bid, ac, PrefStore.formatTime(txTime, true), userInfo))
                .append("|>STOCKID=").append(setID)
                .append("|>").toString();
    }

    // ==================== 私有輔助方法 ====================

    private static String formatCapitalType(String capitalType) {
        // The match is case-sensitive, so only an upper-case F maps to an empty value and a
        // lower-case f falls through unchanged. Because equals is called on capitalType, a null
        // argument throws NullPointerException.
        if (capitalType.equals("F")) {
            return "";
        } else if (capitalType.equalsIgnoreCase("C")) {
            return "1"; // Call
        } else if (capitalType.equalsIgnoreCase("P")) {
            return "2"; // Put
        }
        // Any other code passes through unchanged; for example, 1 stays 1.
        return capitalType;
    }

    /**
     * Every request starts with these nine fields in this order. SNO joins the decoded id, the
     * function code and the formatted time with no separator: id A1, code S3086 and time 0930 give
     * A1S30860930.
     */
    private static String buildHeader(String funCode, String bid, String ac, String txTime, UserInfo userInfo) {
        return new StringBuffer().append("|>FUN=").append(funCode)
                .append("|>SNO=").append(userInfo.getDecodedId() + funCode + txTime)
                .append("|>BID=").append(bid)
                .append("|>AC=").append(ac)
                .append("|>PERSONALID=").append(userInfo.getDecodedId())
                .append("|>PWD=").append(userInfo.getMp())
                .append("|>CLIENTIP=").append(userInfo.getIp())
                .append("|>TIME=").append(nullToEmpty(txTime))
                .append("|>ORG=").append(TradeRequestBuilder.getOrgCode())
                .toString();
    }

    /**
     * This is needed because StringBuffer.append(String) writes a null reference as the text null.
     * With it, an absent field is sent as KEY= with nothing after it.
     */
    private static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }
}
