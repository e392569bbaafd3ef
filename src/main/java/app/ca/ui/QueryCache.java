/*
 * Keeps query results as insertion-ordered maps from a key to BigDecimal or String arrays, plus a
 * key list, for subclasses to fill in load from QueryResultSource. The constructor turns a null
 * key into an empty string and calls load only for a non-empty key, after every collection exists.
 * The getters hand out these same objects, not copies.
 */
package app.ca.ui;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class QueryCache implements QueryResultSource {

    private Context context;
    private String key;
    protected List<String> keys;
    protected LinkedHashMap<String, BigDecimal[]> decimalValues;
    protected LinkedHashMap<String, String[]> stringValues;

    public QueryCache(Context context, String key) {
        this.context = context;
        this.key = (key == null) ? "" : key;
        this.keys = new LinkedList<String>();
        this.decimalValues = new LinkedHashMap<String, BigDecimal[]>();
        this.stringValues = new LinkedHashMap<String, String[]>();
        if (!TextUtils.isEmpty(key)) {
            load();
        }
    }

    @Override
    public Map<String, BigDecimal[]> getDecimalValues() {
        return this.decimalValues;
    }

    @Override
    public Map<String, String[]> getStringValues() {
        return this.stringValues;
    }

    protected String getKey() {
        return this.key;
    }

    public String[] getKeyArray() {
        List<String> temp = getKeys();
        // Returns a new array in list order, zero-length when there are no keys.
        return temp.isEmpty() ? new String[0] : temp.toArray(new String[0]);
    }

    public List<String> getKeys() {
        return this.keys;
    }
}
