/*
 * One catalog of rows. Each row is parsed from comma-separated text into an Item and stored under
 * the Item's key. CatalogManager creates the catalog from a header id,tag pair and feeds its rows
 * to parseLine; getKeys, getNames and getValues then read the stored Items back. The map keeps
 * insertion order and all three getters walk the same map, so index i in each array refers to the
 * same row.
 */
package com.drateto.variable.object;

import android.util.Log;

import app.prefs2.DebugLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class EOSubCatalog implements Catalog {

    public String catalogId;
    public String catalogTag;
    /**
     * Keyed by Item.key in insertion order. addItem keeps only the first row for each key.
     */
    public Map<String,Item> items = new LinkedHashMap<>();

    /**
     * Leaves catalogId and catalogTag null; the two-argument constructor sets them.
     */
    public EOSubCatalog(){
        
    }

    public EOSubCatalog(String catalogId, String catalogTag) {
        this();
        this.catalogId = catalogId;
        this.catalogTag = catalogTag;

    }

    @Override
    public String[] getKeys() {
        // Each call builds a new array sized to the map, so changing the array leaves the stored
        // Items untouched.
        String[] res = new String[items.size()];
        int index = 0;
        for (Map.Entry<String,Item> entry : items.entrySet()) {
            res[index] = entry.getValue().key;
            index++;
        }
        return res;
    }

    @Override
    public String getTag() {
        return catalogTag;
    }

    @Override
    public String[] getNames() {
        String[] res = new String[items.size()];
        int index = 0;
        for (Map.Entry<String,Item> entry : items.entrySet()) {
            res[index] = entry.getValue().name;
            index++;
        }
        return res;
    }

    @Override
    public String getCatalogId() {
        return catalogId;
    }

    @Override
    public String[] getValues() {
        String[] res = new String[items.size()];
        int index = 0;
        for (Map.Entry<String,Item> entry : items.entrySet()) {
            res[index] = entry.getValue().value;
            index++;
        }
        return res;

    }

    @Override
    public void parseLine(String line) {
        // Returns silently on blank rows, such as the empty piece between ";;".
        if (line == null || line.trim().equals("")) {
            return;
        }
        // Rejects a row with no comma at all here, logging it only when DebugLog is enabled. Rows
        // that have commas but fewer than four fields are caught after the scan.
        if (!line.contains(",")) {
            if (DebugLog.isEnabled()) {
                Log.e("QUOTEAPI", "Response data [" + line + "] not complete,skip parser EOSubCatalog data.");
            }
            return;
        }
        // trailing separator so the last value is also picked up
        line = line + ",";
        int lastIndex = 0;
        int pieceIndex = 0;
        int lineLen = line.length();
        // The Item takes the owning catalog's id before any field is read.
        Item item = new Item(catalogId);
        // Cuts the text between successive commas by hand, so empty fields keep their slot. For
        // example, "Y,,12,K1" gives name "" and still counts four pieces.
        for (int i = 0; i < lineLen; i++) {
            char c = line.charAt(i);
            if (c == ',') {
                String value = line.substring(lastIndex, i);
                switch (pieceIndex) {
                    case 0:
                        // Only "Y", in either letter case, enables the item. "N", "" or "yes"
                        // leave it false.
                        item.enabled = value != null && value.equalsIgnoreCase("Y");
                        break;
                    case 1:
                        item.name = value;
                        break;
                    case 2:
                        item.value = value;
                        break;
                    case 3:
                        item.key = value;
                        break;
                    // Fields past the fourth are logged and ignored, so "Y,Foo,12,K1,X" still adds
                    // an item.
                    default:
                        if (DebugLog.isEnabled()) {
                            Log.w("QUOTEAPI", "non-defined value at index " + pieceIndex + " with value:" + value);
                        }
                }
                // The next field starts just after this comma.
                lastIndex = i + 1;
                pieceIndex++;
            }
        }
        // pieceIndex is the number of pieces read; a row with fewer than four, e.g. "Y,Foo,12"
        // giving pieceIndex 3, is skipped.
        if (pieceIndex < 4) {
            if (DebugLog.isEnabled()) {
                Log.e("QUOTEAPI", "Response data [" + line + "] not complete,values are less than 4 skip parser EOSubCatalog data.");
            }
            return;
        }
        // Reached only with four or more pieces.
        addItem(item);
    }

    /**
     * Inner class, so each Item is created through an EOSubCatalog instance. Its catalogId records
     * which catalog it came from.
     */
    public class Item {
        public String name;
        public String value;
        public String key;
        public String catalogId;
        public boolean enabled;

        public Item(String catalogId) {
            this.catalogId = catalogId;
        }
    }

    /**
     * Ignores null. A later row with a key already stored, such as a second "K1", is dropped
     * rather than replacing the first.
     */
    public void addItem(Item item) {
        if (item == null) {
            return;
        }
        if (!items.containsKey(item.key)) {
            items.put(item.key, item);
        }
    }


}
