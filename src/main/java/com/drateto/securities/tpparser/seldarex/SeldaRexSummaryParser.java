/*
 * Parses a summary telegram into SummaryRow items and ActiveReport objects and answers key-value
 * lookups. parseItems reads the TKEYS/TROWS table into keyRows, using column D3 as each entry's
 * key. The base parser then turns each ROWS entry into a SummaryRow, with every value passed
 * through FullWidthChecker.normalize, and buildSummaries makes one ActiveReport per row. As a
 * ReportStore, keyRows hold written values: strings in valueText, added quantities in quantityText
 * and added counts in countText. Each entry is found by keyText and created when missing.
 */
package com.drateto.securities.tpparser.seldarex;

import app.util.FullWidthChecker;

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

public class SeldaRexSummaryParser extends SeldaRexBaseParser<SeldaRexSummaryParser.SummaryRow> implements ReportStore {
    public List<SummaryItem> keyRows = new ArrayList<>();
    /**
     * parseItems replaces this with the parsed items list itself, so it holds ROWS entries rather
     * than TROWS entries.
     */
    public List<SummaryRow> summaryRows = new ArrayList<>();
    private LinkedList<ActiveReport> reports;
    public String queryId;

    /**
     * Rebuilds reports, one per parsed row in order. idCode is the symbol unchanged, and rowTokens
     * goes whole into deleteOrderParam without being split. An empty volume or rowCode gives 0,
     * while other non-integer text throws NumberFormatException.
     */
    private void buildSummaries() {
        reports = new LinkedList<>();

        for (int i = 0, size = summaryRows.size(); i < size; i++) {
            SummaryRow item = summaryRows.get(i);
            ActiveReport rep = new ActiveReport();
            // "HH" is the 24-hour clock, so 13:05 formats as "13…". Every report carries the time
            // at which it was built, not any time taken from the telegram.
            rep.time = new SimpleDateFormat("HHmmssSSS").format(new Date());
            rep.timeStamp = queryId;
            rep.productCode = item.symbol;
            rep.bsMode = item.sideText;
            rep.bookNo = item.nameText;
            rep.price = app.util.BaseFragment.stripTrailingZeros2(item.priceText);
            rep.dealVolume = TextUtils.isEmpty(item.volumeText) ? 0 : Integer.parseInt(item.volumeText);
            rep.orderVolume = TextUtils.isEmpty(item.rowCode) ? 0 : Integer.parseInt(item.rowCode);
            rep.deleteOrderParam = item.rowTokens;
            rep.idCode = item.symbol;

            // Defaults action to newOrder only if the new ActiveReport has none.
            if (rep.action == null) {
                rep.action = ActiveReport.ActionType.newOrder;
            }
            reports.add(rep);
        }
    }


    /**
     * Matches on bsMode, which is filled from sideText. Returns null for an empty key or when no
     * reports exist, and an empty list when reports exist but none match.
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
     * The first entry with an equal keyText wins, so duplicate D3 values in TROWS hide the later
     * entries.
     */
    private SummaryItem findItemByKey(String key) {
        if (keyRows != null) {
            if (!keyRows.isEmpty()) {
                for (SummaryItem item : keyRows) {
                    if (item.keyText.equals(key)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Columns map by index to keyList, so a row longer than keyList makes keyList.get throw. Names
     * are case-sensitive and unknown names are ignored. An empty name or value leaves the field at
     * its default, which is empty text, or null for rowCode and rowTokens.
     */
    @Override
    protected SummaryRow parseItem(JSONArray arr, List<String> keyList) {
        SummaryRow item = new SummaryRow();
        for (int i = 0; i < arr.length(); i++) {
            String key = keyList.get(i);
            String value = arr.optString(i, "");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (key.equals("S")) { //商品代碼
                item.symbol = FullWidthChecker.normalize(value);
            } else if (key.equals("N")) { //商品名稱
                item.nameText = FullWidthChecker.normalize(value);
            } else if (key.equals("B")) { //委託方向
                item.sideText = FullWidthChecker.normalize(value);
            } else if (key.equals("V")) { //委託量
                item.volumeText = FullWidthChecker.normalize(value);
            } else if (key.equals("P")) { //委託價格
                item.priceText = FullWidthChecker.normalize(value);
            } else if (key.equals("p")) {
                item.rowCode = FullWidthChecker.normalize(value);
            } else if (key.equals("t")) { //委託刪單token
                item.rowTokens = FullWidthChecker.normalize(value);
            }
        }
        return item;
    }

    /**
     * Stores value in valueText, creating the entry when missing. Null becomes empty text, which
     * getString reports as 0.
     */
    @Override
    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SummaryItem sum = findItemByKey(key);

        if (sum == null) {
            sum = new SummaryItem();
            sum.keyText = key;
            keyRows.add(sum);
        }

        sum.valueText = TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * quantityText must hold an int or parsing throws. A missing entry or empty text gives 0.
     */
    @Override
    public int getInt(String key) {
        SummaryItem summaryItem = findItemByKey(key);
        if (summaryItem == null) {
            return 0;
        }
        if (TextUtils.isEmpty(summaryItem.quantityText)) {
            return 0;
        }
        return Integer.parseInt(summaryItem.quantityText);
    }

    @Override
    public int getSize(String key) {
        SummaryItem summaryItem = findItemByKey(key);
        if (summaryItem == null) {
            return 0;
        }
        if (TextUtils.isEmpty(summaryItem.countText)) {
            return 0;
        }
        return Integer.parseInt(summaryItem.countText);
    }

    /**
     * Adds to the stored quantity: quantityText 4 followed by putInt(k, -1) stores 3. A missing
     * key starts from 0.
     */
    @Override
    public void putInt(String key, int value) {
        int accum = getInt(key);
        accum += value;
        SummaryItem sum = findItemByKey(key);
        if (sum == null) {
            sum = new SummaryItem();
            sum.keyText = key;
            keyRows.add(sum);
        }
        sum.quantityText = String.valueOf(accum);
    }

    /**
     * An empty key returns true when any key row exists at all. Otherwise the first key row with
     * this keyText decides.
     */
    @Override
    public boolean contains(String keyOrId) {
        if (TextUtils.isEmpty(keyOrId)) {
            return !keyRows.isEmpty();
        }
        if (keyRows.isEmpty()) {
            return false;
        }
        for (SummaryItem o : keyRows) {
            if (o.keyText.equals(keyOrId)) {
                // The key must exist both as a key row and as the side of at least one built
                // report. Before buildSummaries has run, reports is null and this returns false.
                List<ActiveReport> list = findReportsByKey(keyOrId);
                return list != null && !list.isEmpty();
            }
        }
        return false;
    }

    /**
     * Returns the text 0 for a missing key or empty valueText.
     */
    @Override
    public String getString(String key) {
        SummaryItem summaryItem = findItemByKey(key);
        if (summaryItem == null) {
            return "0";
        }
        if (TextUtils.isEmpty(summaryItem.valueText)) {
            return "0";
        }
        return summaryItem.valueText;
    }

    @Override
    public LinkedList<ActiveReport> getReports() {
        return reports;
    }

    /**
     * Accumulates like putInt: countText 2 and setCount(k, 3) gives 5.
     */
    @Override
    public void setCount(String key, int count) {
        int accum = getSize(key);
        accum += count;
        SummaryItem sum = findItemByKey(key);
        if (sum == null) {
            sum = new SummaryItem();
            sum.keyText = key;
            keyRows.add(sum);
        }
        sum.countText = String.valueOf(accum);
    }

    /**
     * The key table must be read, and super.parseItems must run, before summaryRows points at the
     * items and buildSummaries reads them. keyRows is not cleared, so a second parse appends.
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
                // Null, non-array and empty TROWS entries are skipped, and columns past a row's
                // end read as empty text.
                if (headerRow == null || headerRow.length() == 0) {
                    continue;
                }
                SummaryItem summaryRow = new SummaryItem();
                for (int j = 0; j < headerKeys.length(); j++) {
                    String key = headerKeys.optString(j, "");
                    String data = headerRow.optString(j, "");
                    if (data == null) {
                        data = "";
                    }
                    if (key.equals("D5")) {
                        summaryRow.quantityText = data;
                    } else if (key.equals("D7")) {
                        summaryRow.countText = data;
                    } else if (key.equals("D10")) {
                        summaryRow.valueText = data;
                    } else if (key.equals("D3")) {
                        summaryRow.keyText = data;
                    }
                }
                keyRows.add(summaryRow);
            }
        }
        super.parseItems(context, jsobj);

        summaryRows = getItems();
        buildSummaries();
    }


    /**
     * One key-table entry or stored value, looked up by keyText. Every field starts as empty text,
     * so the getters see empty text rather than null.
     */
    public static class SummaryItem {
        public String quantityText = "";
        public String countText = "";
        public String valueText = "";
        public String keyText = "";
    }


    /**
     * rowCode and rowTokens stay null when their columns are absent. The other fields default to
     * empty text.
     */
    public static class SummaryRow extends ParsedReply {
        public String symbol = "";
        public String sideText = "";
        public String nameText = "";
        public String priceText = "";
        public String volumeText = "";
        public String rowCode;
        public String rowTokens;
    }
}
