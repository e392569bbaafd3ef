/*
 * Holds a Uri, an index and a count in one lazily created shared instance. getInstance is
 * synchronized so it creates only one, but the setters are not.
 */
package app.ca.res;

import android.net.Uri;

public class SelectionState {
    private static SelectionState instance;

    private Uri uri;
    private int index = 0;
    private int count = 0;

    public static synchronized SelectionState getInstance() {
        if (instance == null) {
            instance = new SelectionState();
        }
        return instance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
