package app.welbeto;

import com.drateto.securities.tpparser.seldarex.ActiveReport;

import java.util.LinkedList;

/**
 * Keyed storage for ints, strings, sizes and counts, plus the active report list.
 */
public interface ReportStore {

    int getInt(String sid);

    String getString(String sid);

    int getSize(String sid);

    LinkedList<ActiveReport> getReports();

    boolean contains(String sid);

    void putInt(String key, int value);

    void putString(String key, String value);

    void setCount(String type, int count);
}
