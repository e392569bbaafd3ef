/*
 * Callback interface handed a Hashtable mapping String keys to String values.
 */
package app.net;

import java.util.Hashtable;

public interface HeaderListener {
    void onHeaders(Hashtable<String, String> table);
}
