/*
 * Turns an order report telegram into ActiveReport objects and answers key-value lookups on the
 * report's summary table. parseItems first reads the TKEYS/TROWS table into summaryRows, using
 * column D5 as each row's key. The base parser then turns each ROWS entry into a SeldaRexRow by
 * its single-letter KEYS, and buildReports converts every row into an ActiveReport. As a
 * ReportStore, the same summary rows also hold written values: strings in priceText, added
 * quantities in quantityText and added counts in countText. Each row is found by keyText and
 * created when missing.
 */
package com.drateto.securities.tpparser.seldarex;


import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.welbeto.ParsedReply;
import app.welbeto.ReportStore;

public class SeldaRexReportParser extends SeldaRexBaseParser<SeldaRexReportParser.SeldaRexRow> implements ReportStore {
    public LinkedList<KeyRow> summaryRows = new LinkedList<>();
    LinkedList<SeldaRexRow> orderRows = new LinkedList<>();
    private LinkedList<ActiveReport> reports;
    public String queryId;

    /**
     * Rebuilds reports from scratch, one per order row in the same order. Empty or null volume
     * fields give 0, but non-integer text such as 1.5 throws NumberFormatException.
     */
    private void buildReports() {
        reports = new LinkedList<>();

        for (int i = 0, size = orderRows.size(); i < size; i++) {
            SeldaRexRow item = orderRows.get(i);
            ActiveReport rep = new ActiveReport();
            // "HH" gives 24-hour time, and the value is the moment the report is built, not a
            // telegram time.
            rep.time = new SimpleDateFormat("HHmmssSSS").format(new Date());
            rep.timeStamp = queryId;
            rep.productCode = item.stockCode;
            rep.date = item.channelCode;
            rep.cp = item.marketType;
            rep.stPrice = app.util.BaseFragment.stripTrailingZeros2(item.orderKey);
            rep.bsMode = item.groupKey;
            rep.bookNo = item.orderName;
            rep.price = app.util.BaseFragment.stripTrailingZeros2(item.priceText);
            rep.dealVolume = TextUtils.isEmpty(item.volumeText) ? 0 : Integer.parseInt(item.volumeText);
            rep.orderVolume = TextUtils.isEmpty(item.priceLimit) ? 0 : Integer.parseInt(item.priceLimit);
            rep.deleteOrderParam = item.tokenText;
            rep.obj = item.legs;

            // When marketType is C or P in either case, idCode comes from productCode, stPrice,
            // date and cp. For any other marketType, including none, it comes from productCode and
            // channelCode alone.
            if (!TextUtils.isEmpty(item.marketType) && (item.marketType.equalsIgnoreCase("C") || (item.marketType.equalsIgnoreCase("P")))) {
                rep.idCode = app.util.BaseFragment.buildOptionCode(rep.productCode, rep.stPrice, rep.date, rep.cp);
            } else {
                rep.idCode = app.util.BaseFragment.appendDateCode(rep.productCode, item.channelCode);
            }
            // Sets newOrder only when the new ActiveReport has no action yet.
            if (rep.action == null) {
                rep.action = ActiveReport.ActionType.newOrder;
            }
            reports.add(rep);
        }
    }


    /**
     * Matches on bsMode, which buildReports fills from the row's groupKey. Returns null for an
     * empty key or when no reports exist, but an empty list when reports exist and none match.
     */
    private List<ActiveReport> findReportsByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (reports != null && !reports.isEmpty()) {
            List<ActiveReport> tmp = new ArrayList<>();
            for (ActiveReport item : reports) {
                if (item.bsMode.equals(key)) {
                    tmp.add(item);
                }

            }
            return tmp;
        }
        return null;
    }

    /**
     * Linear search in which the first row with an equal keyText wins, so a duplicate D5 value in
     * TROWS hides the later rows.
     */
    private KeyRow findSummaryRow(String rowCode) {
        if (summaryRows != null) {
            if (!summaryRows.isEmpty()) {
                for (KeyRow KeyRow : summaryRows) {
                    if (KeyRow.keyText.equals(rowCode)) {
                        return KeyRow;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Maps each value to a field by the column name at the same index, so a row longer than the
     * key list makes keys.get throw. Names are case-sensitive, so P and p fill different fields,
     * and unknown names are ignored. An empty name or value leaves the field null.
     */
    @Override
    protected SeldaRexRow parseItem(JSONArray arr, List<String> keys) {
        SeldaRexRow item = new SeldaRexRow();
        for (int i = 0; i < arr.length(); i++) {
            String key = keys.get(i);
            String value = arr.optString(i, "");

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (key.equals("S")) { //商品代碼
                item.stockCode = value;
            } else if (key.equals("N")) { //商品名稱
                item.orderName = value;
            } else if (key.equals("B")) { //委託方向
                item.groupKey = value;
            } else if (key.equals("V")) { //委託量
                item.volumeText = value;
            } else if (key.equals("P")) { //委託價格
                item.priceText = value;
            } else if (key.equals("p")) {
                item.priceLimit = value;
            } else if (key.equals("c")) { //商品年月
                item.channelCode = value;
            } else if (key.equals("a")) { //商品買賣權
                item.marketType = value;
            } else if (key.equals("h")) { //商品履約價格
                item.orderKey = value;
            } else if (key.equals("t")) { //商品刪單token
                item.tokenText = value;

                // The t value is also split on commas into legs. For example, X_2_Y_3.5,Z_1 gives
                // two OrderLeg objects, the second with legCode Z, legQuantity 1 and empty side
                // and price.
                item.legs = new LinkedList<>();

                String[] legTokens = value.split(",");
                for (String w : legTokens) {
                    OrderLeg leg = OrderLeg.parseLeg(w);
                    item.legs.add(leg);
                }
            }
        }
        return item;
    }

    /**
     * Stores value in the row's priceText, creating the row if needed. Null becomes empty text,
     * which getString then reports as 0.
     */
    @Override
    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        KeyRow sum = findSummaryRow(key);
        if (sum == null) {
            sum = new KeyRow();
            sum.keyText = key;
            summaryRows.add(sum);
        }

        sum.priceText = TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * quantityText must hold an int or parsing throws. A missing row or empty text gives 0.
     */
    @Override
    public int getInt(String key) {
        KeyRow sumRow = findSummaryRow(key);
        if (sumRow == null) {
            return 0;
        }
        if (TextUtils.isEmpty(sumRow.quantityText)) {
            return 0;
        }

        return !TextUtils.isEmpty(sumRow.quantityText) ? Integer.parseInt(sumRow.quantityText) : 0;
    }

    @Override
    public int getSize(String key) {
        KeyRow sumRow = findSummaryRow(key);
        if (sumRow == null || TextUtils.isEmpty(sumRow.countText)) {
            return 0;
        }

        return Integer.parseInt(sumRow.countText);
    }

    /**
     * Adds rather than replaces: with quantityText 5, putInt(k, 3) stores 8. A missing key starts
     * from 0 and gets a new row.
     */
    @Override
    public void putInt(String key, int value) {
        int getValue = getInt(key);
        getValue += value;
        KeyRow sum = findSummaryRow(key);
        if (sum == null) {
            sum = new KeyRow();
            sum.keyText = key;
            summaryRows.add(sum);
        }
        sum.quantityText = String.valueOf(getValue);
    }

    /**
     * An empty key only asks whether any summary row exists. Otherwise the first row with that
     * keyText decides.
     */
    @Override
    public boolean contains(String keyOrId) {
        if (TextUtils.isEmpty(keyOrId)) {
            return !summaryRows.isEmpty();
        }

        if (summaryRows.isEmpty()) {
            return false;
        }

        for (KeyRow o : summaryRows) {
            if (o.keyText.equals(keyOrId)) {
                // Needs reports from buildReports. Before any parse, reports is null and this
                // returns false.
                List<ActiveReport> list = findReportsByKey(keyOrId);

                return list != null && !list.isEmpty();
            }
        }
        return false;
    }

    /**
     * Returns the text 0 when the key is missing or its priceText is empty.
     */
    @Override
    public String getString(String key) {

        KeyRow sum = findSummaryRow(key);
        if (sum == null || TextUtils.isEmpty(sum.priceText)) {
            return "0";
        }

        return sum.priceText;
    }

    /**
     * Null until a telegram has been parsed.
     */
    @Override
    public LinkedList<ActiveReport> getReports() {
        return reports;
    }

    /**
     * Adds count to the stored count rather than replacing it: countText 2 and setCount(k, 3)
     * gives 5.
     */
    @Override
    public void setCount(String key, int count) {
        int accum = getSize(key);
        accum += count;
        KeyRow sum = findSummaryRow(key);
        if (sum == null) {
            sum = new KeyRow();
            sum.keyText = key;
            summaryRows.add(sum);
        }
        sum.countText = String.valueOf(accum);
    }

    /**
     * Runs from the base class field initializer, before this class's fields are set, and touches
     * only the inherited items field. Returning a LinkedList is what lets parseItems cast
     * getItems() to LinkedList.
     */
    @Override
    protected List<SeldaRexRow> initItems() {
        return (items = new LinkedList<>());
    }

    /**
     * The order matters. The summary table is read first, then the base class fills items from
     * ROWS. Only after that can orderRows point at those items and buildReports use them.
     * summaryRows is not cleared, so a second parse appends.
     */
    @Override
    protected void parseItems(Context context, JSONObject jsobj) {
        queryId = jsobj.optString("q", "");

        JSONArray headerKeys = jsobj.optJSONArray("TKEYS");
        JSONArray header = jsobj.optJSONArray("TROWS");
        boolean sumKeyFound = (headerKeys != null && headerKeys.length() > 0);
        boolean sumRowFound = (header != null && header.length() > 0);
        if (sumKeyFound && sumRowFound) {
            for (int i = 0; i < header.length(); i++) {
                JSONArray headerRow = header.optJSONArray(i);
                // Null, non-array and empty TROWS entries are skipped. A row shorter than TKEYS
                // leaves its missing columns as empty text.
                if (headerRow == null || headerRow.length() == 0) {
                    continue;
                }
                KeyRow summaryRow = new KeyRow();
                for (int j = 0; j < headerKeys.length(); j++) {
                    String key = headerKeys.optString(j, "");
                    String data = headerRow.optString(j, "");
                    if (data == null) {
                        data = "";
                    }
                    if (key.equals("D5")) {
                        summaryRow.keyText = data;
                    } else if (key.equals("D27")) {
                        summaryRow.quantityText = data;
                    } else if (key.equals("D28")) {
                        summaryRow.countText = data;
                    } else if (key.equals("D35")) {
                        summaryRow.priceText = data;
                    }
                }
                summaryRows.add(summaryRow);
            }
        }
        super.parseItems(context, jsobj);

        // orderRows becomes the same list object as items, not a copy.
        orderRows = (LinkedList<SeldaRexRow>) getItems();
        buildReports();
    }

    public static class OrderLeg {
        public String legCode = "";
        public String legQuantity = "0";
        public String legSide = "";
        public String legPrice = "";


        /**
         * Extra parts beyond four are ignored, and missing ones keep their defaults. String.split
         * drops trailing empty parts, so X__ yields only X and legQuantity stays 0.
         */
        public static OrderLeg parseLeg(String legStr) {
            OrderLeg leg = new OrderLeg();
            if (TextUtils.isEmpty(legStr)) {
                return leg;
            }
            String[] parts = legStr.split("_");
            for (int i = 0; i < parts.length; i++) {
                String d = parts[i];
                if (i == 0) {
                    leg.legCode = d;
                } else if (i == 1) {
                    leg.legQuantity = d;
                } else if (i == 2) {
                    leg.legSide = d;
                } else if (i == 3) {
                    leg.legPrice = d;
                }
            }
            return leg;
        }
        /**
         * A leg with default values prints _0__, and a four-part input round-trips unchanged.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(legCode);
            sb.append("_");
            sb.append(legQuantity);
            sb.append("_");
            sb.append(legSide);
            sb.append("_");
            sb.append(legPrice);

            return sb.toString();
        }
    }

    /**
     * One summary entry. keyText is the lookup key, priceText backs putString and getString,
     * quantityText backs putInt and getInt, and countText backs setCount and getSize.
     */
    public static class KeyRow {
        public String quantityText = "";
        public String countText = "";
        public String priceText = "";
        public String keyText = "";

    }

    /**
     * Fields stay null unless a matching column has non-empty text, and legs is set only by the t
     * column.
     */
    public static class SeldaRexRow extends ParsedReply {
        public String priceLimit;
        public String groupKey;
        public String channelCode;
        public String marketType;
        public String orderKey;
        public String orderName;//  委託商品名稱
        public String stockCode; //  委託商品代碼
        public String priceText;// 委託價格
        public String volumeText;// 委託量
        public String tokenText;
        public LinkedList<OrderLeg> legs;

        public SeldaRexRow() {
        }
    }

}
