/*
 * Parses a JSON telegram into typed rows. parseTelegram reads the ROWS and ROWS2 arrays of row
 * arrays and the KEYS array of column names. It then calls parseItems, which passes each row,
 * together with the shared key list, to the subclass's parseItem. Results from ROWS go into items
 * and results from ROWS2 into pendingItems. The row, item and count accessors read those lists, so
 * they are meant for use after parseTelegram.
 */
package com.drateto.securities.tpparser.seldarex;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.tpparser.TPTelegramData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.welbeto.ParsedReply;

public abstract class SeldaRexBaseParser<T extends ParsedReply> {
    public String message;
    public String pageToken;
    public String returnCode;
    public String nextPage;
    public String rowCountText;
    public String returnMessage;
    public String funcID;
    public String sno;
    public String count2;
    String totalCountText;
    JSONArray keysArray;
    JSONArray rowsArray;
    JSONArray rows2Array;
    List<JSONArray> rowsLists = new ArrayList<>();
    List<JSONArray> rows2Lists;
    List<String> keyNames = new ArrayList<>();
    // Created through overridable factories so subclasses can pick the list type
    List<T> items = initItems();
    List<T> pendingItems = initPendingItems();
    JSONObject jsonObject;

    /**
     * Runs from the field initializer, so an override runs before the subclass's own fields are
     * set. Assigning pendingItems inside and returning it sets the field either way. An override
     * returning null makes parseItems skip ROWS2.
     */
    protected List<T> initPendingItems() {
        return pendingItems = new ArrayList<>();
    }

    protected List<T> initItems() {
        return items = new ArrayList<>();
    }

    /**
     * Null or empty text gives 0, and non-numeric text throws NumberFormatException.
     */
    public int getCount() {
        if (!TextUtils.isEmpty(rowCountText)) {
            return Integer.parseInt(rowCountText);
        }
        return 0;
    }

    /**
     * Each KEYS string names the column at the same index in every row. A missing or empty KEYS
     * gives an empty list.
     */
    protected List<String> readKeys(JSONObject jsobj) {
        keysArray = jsobj.optJSONArray("KEYS");
        List<String> result = new ArrayList<>();

        if (keysArray != null && keysArray.length() > 0) {
            int len = keysArray.length();
            for (int i = 0; i < len; i++) {
                result.add(keysArray.optString(i, ""));
            }
        }
        return result;
    }

    /**
     * rows2Lists is assigned only by parseTelegram, so call this after it.
     */
    public int getRows2Count() {
        return rows2Lists.size();
    }

    public JSONArray getRows2Row(int row) {
        if (row >= rows2Lists.size()) {
            return null;
        }
        return rows2Lists.get(row);
    }

    protected List<JSONArray> readRows2(JSONObject jsobj) {
        rows2Array = jsobj.optJSONArray("ROWS2");
        List<JSONArray> result = new ArrayList<>();

        if (rows2Array != null && rows2Array.length() > 0) {
            int len = rows2Array.length();
            for (int i = 0; i < len; i++) {
                if (!rows2Array.isNull(i)) {
                    result.add(rows2Array.optJSONArray(i));
                }
            }
        }
        return result;
    }

    public int getRowCount() {
        return rowsLists.size();
    }

    /**
     * Returns null rather than throwing for an index past the end, for example index 3 with 3
     * items.
     */
    public T getItem(int index) {
        if (items.isEmpty() || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public List<T> getItems() {
        return items;
    }

    public JSONArray getRow(int row) {
        if (row >= rowsLists.size()) {
            return null;
        }
        return rowsLists.get(row);
    }

    /**
     * Null entries are skipped, so ROWS [[a], null, [b]] yields two rows and getRow(1) returns
     * [b]. ROWS2 is read the same way.
     */
    protected List<JSONArray> readRows(JSONObject obj) {

        rowsArray = obj.optJSONArray("ROWS");
        List<JSONArray> result = new ArrayList<>();
        if (rowsArray != null && rowsArray.length() > 0) {
            int len = rowsArray.length();
            for (int i = 0; i < len; i++) {
                if (!rowsArray.isNull(i)) {
                    result.add(rowsArray.optJSONArray(i));
                }
            }
        }
        return result;
    }

    /**
     * returnCode must already be set, and success means exactly the text 000.
     */
    public boolean isSuccess() {
        return returnCode.equals("000");
    }

    /**
     * Rows, ROWS2 and keys must be read before parseItems, which sizes its loops from them and
     * maps columns through keyNames. items is not cleared, so parsing a second telegram into the
     * same instance appends to the earlier items.
     */
    public SeldaRexBaseParser parseTelegram(Context context, TPTelegramData telegram) {

        totalCountText = (jsonObject = telegram.jsonObject).optString("TCOUNT", "0");

        rowsLists = readRows(jsonObject);
        rows2Lists = readRows2(jsonObject);
        keyNames = readKeys(jsonObject);

        parseItems(context, jsonObject);

        return this;
    }

    /**
     * Both passes use the same KEYS names, and items keep ROWS order.
     */
    protected void parseItems(Context context, JSONObject jsobj) {
        int size = getRowCount();
        int size2 = getRows2Count();
        for (int i = 0; i < size; i++) {
            T item = parseItem(getRow(i), keyNames);
            items.add(item);
        }
        if (this.pendingItems != null) {
            for (int i = 0; i < size2; i++) {
                T item = parseItem(getRows2Row(i), keyNames);
                pendingItems.add(item);
            }
        }
    }

    protected abstract T parseItem(JSONArray arr, List<String> keyList);
}
