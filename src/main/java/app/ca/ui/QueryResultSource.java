/*
 * Loads results and exposes them as maps of BigDecimal and String arrays.
 */
package app.ca.ui;

import java.math.BigDecimal;
import java.util.Map;

public interface QueryResultSource {

    void load();
    public Map<String, BigDecimal[]> getDecimalValues();
    public Map<String, String[]> getStringValues();
}
