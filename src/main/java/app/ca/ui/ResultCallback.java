/*
 * Routes a result for a key to a DataReceiver that accepts any Object.
 */
package app.ca.ui;

public interface ResultCallback {

    public interface DataReceiver {

        public void onData(Object response);
    }

    public void onResult(DataReceiver view, String key);
}
