/*
 * Builds plain request strings for quote services. These cover push subscriptions and quote
 * queries (Push?cmd=…), subject and list requests (/PJsubject, /PJlist) and GFQS queries. Values
 * are appended exactly as given, without URL encoding, and a null fields argument selects one of
 * two fixed lists of field ids. groupCodesByMarket sorts stock codes into buckets by the suffix
 * after a dot.
 */
package app.telegram;

import com.drateto.variable.object.CommonInfo;

public class QuoteUrl {

    /**
     * Comma-separated field ids sent when a caller passes null fields for an ordinary code.
     */
    private static String defaultFields = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130";
    /**
     * Begins with the whole defaultFields list and appends further ids; it is the null-fields
     * default for POW00 and OTC00.
     */
    private static String optFields = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0132,0133,0134,0135,0136,0137,0142,0143";

    /**
     * 建構即時報價 url 字串
     *
     * @param detail 商品代號
     * @param fields 欄位, null時用default fields
     */
    public static String buildPushUrl(String detail, String fields) {
        StringBuilder url = new StringBuilder();

        // POW00 and OTC00 default to optFields and every other code to defaultFields;
        // buildPushUrl("2330", null) gives "Push?cmd=r&stks=2330&fields=" followed by
        // defaultFields. detail must be non-null.
        if (detail.equals("POW00") || detail.equals("OTC00")) {
            url.append("Push?cmd=r");
            url.append("&stks=");
            url.append(detail);
            url.append("&fields=");
            if (fields == null)
                url.append(optFields);
            else
                url.append(fields);
        } else {
            url.append("Push?cmd=r");
            url.append("&stks=");
            url.append(detail);
            url.append("&fields=");
            if (fields == null)
                url.append(defaultFields);
            else
                url.append(fields);
        }

        return url.toString();
    }

    /**
     * 建造 GFQS 查詢 url 字串
     */
    public static String buildGfqsUrl(String QS, String STKS, String query) {
        StringBuilder url = new StringBuilder();

        // Parameters are separated by ";" up to stks and by "&" after it: buildGfqsUrl("A",
        // "2330", "x") gives "FUN=GFQS;UTF8=N;QS=A;stks=2330&query=x".
        url.append("FUN=GFQS");
        url.append(";");
        url.append("UTF8=N");
        url.append(";");
        url.append("QS=");
        url.append(QS);
        url.append(";");
        url.append("stks=");
        url.append(STKS);
        url.append("&");
        url.append("query=");
        url.append(query);
        return url.toString();
    }

    /**
     * 建造 GFQS 查詢 url 字串 (含日期)
     */
    public static String buildGfqsUrlWithDate(String QS, String STKS, String query, String fromDate) {
        StringBuilder url = new StringBuilder();

        // Produces the same string as buildGfqsUrl with "&d=" and fromDate added at the end.
        url.append("FUN=GFQS");
        url.append(";");
        url.append("UTF8=N");
        url.append(";");
        url.append("QS=");
        url.append(QS);
        url.append(";");
        url.append("stks=");
        url.append(STKS);
        url.append("&");
        url.append("query=");
        url.append(query);
        url.append("&");
        url.append("d=");
        url.append(fromDate);
        return url.toString();
    }

    public static String buildQuoteQueryUrl(String detail) {
        // buildQuoteQueryUrl("2330") gives "Push?cmd=q&stks=2330&temp=999".
        return "Push?cmd=q&stks=" + detail + "&temp=999";
    }

    public static String buildSubjectUrl(String detail, String type) {
        StringBuilder url = new StringBuilder();
        url.append("/PJsubject?cmd=r");
        url.append("&stk=");
        url.append(detail);
        url.append("&type=");
        url.append(type);

        // The type picks the field list; a type other than "1" to "5" gets no fields parameter at
        // all. type must be non-null.
        if (type.equals("2")) {
            url.append("&fields=");
            url.append("0009,0005,0001,0002,0104,0138");
        } else if (type.equals("3") || type.equals("4") || type.equals("5")) {
            url.append("&fields=");
            url.append("0001,0009,0002,0113,0110,0107,0104,0138,0139");
        } else if (type.equals("1")) {
            url.append("&fields=");
            url.append("0001,0009,0002,0138,0139,0104");
        }
        return url.toString();
    }

    /**
     * 將{@link String}陣列依照市場別分類
     */
    public static String[][] groupCodesByMarket(String[] codes) {
        // Each bucket is a triple of market id, accumulated codes and "NO", and every code is
        // followed by a comma. Example: {"2330", "600000.SH", null} gives "2330," in bucket 0 and
        // "600000.SH," in bucket 1; the null is skipped and the other buckets keep "".
        String[][] groups;
        String[] twList = new String[]{"01", "", "NO"};
        String[] ETFList = new String[]{"07", "", "NO"};
        String[] HKList = new String[]{"09", "", "NO"};
        String[] USList = new String[]{"11", "", "NO"};
        String[] DBList = new String[]{"10", "", "NO"};
        groups = new String[][]{twList, ETFList, HKList, USList, DBList};

        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == null) continue;

            // The checks are substring matches made in order, so a dotted code with none of the
            // known suffixes, like an undotted code, lands in bucket 0.
            if (codes[i].indexOf(".") > -1) {
                if (codes[i].indexOf(".SH") > -1 || codes[i].indexOf(".SZ") > -1) {
                    groups[1][1] += (codes[i] + ",");
                } else if (codes[i].indexOf(".HK") > -1) {
                    groups[2][1] += (codes[i] + ",");
                } else if (codes[i].indexOf(".US") > -1) {
                    groups[3][1] += (codes[i] + ",");
                } else if (codes[i].indexOf(".IF") > -1 || codes[i].indexOf(".IO") > -1) {
                    groups[4][1] += (codes[i] + ",");
                } else {
                    groups[0][1] += (codes[i] + ",");
                }

            } else {
                groups[0][1] += (codes[i] + ",");
            }
        }

        return groups;
    }

    /**
     * Produces the same output as buildPushUrl, except that POW00 and OTC00 default to optFields
     * only when CommonInfo.isVip() is true.
     */
    public static String buildPushUrlWithExtraFields(String detail, String fields) {
        StringBuilder url = new StringBuilder();

        // The combined list is used only for VIP users asking for POW00 or OTC00. Because
        // optFields already starts with defaultFields, optFields alone covers both lists.
        if (CommonInfo.isVip() && (detail.equals("POW00") || detail.equals("OTC00"))) {
            url.append("Push?cmd=r");
            url.append("&stks=");
            url.append(detail);
            url.append("&fields=");
            if (fields == null)
                url.append(optFields);
            else
                url.append(fields);
        } else {
            url.append("Push?cmd=r");
            url.append("&stks=");
            url.append(detail);
            url.append("&fields=");
            if (fields == null)
                url.append(defaultFields);
            else
                url.append(fields);
        }

        return url.toString();
    }

    /**
     * 建構清單 url 字串
     *
     * @param catid 清單代號
     * @param fields 欄位, null時用default fields
     */
    public static String buildListUrl(String catid, String fields, int from, int range) {
        StringBuilder url = new StringBuilder();

        // The prefix is stripped only in the three casings tested: "STK123" becomes "123", but
        // "sTk123" is kept whole.
        if (catid.startsWith("STK") || catid.startsWith("Stk") || catid.startsWith("stk")) {
            catid = catid.substring(3, catid.length());
        }
        url.append("/PJlist?cmd=r");
        url.append("&catid=");
        url.append(catid);
        url.append("&fields=");

        if (fields == null)
            url.append(defaultFields);
        else
            url.append(fields);

        return url.toString();
    }
}
