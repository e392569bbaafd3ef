/*
 * Base view that exposes a view set by a subclass through getView and keeps one
 * StockSelectListener.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;

/** 接受listener的view 提供get method拿到該view */

public abstract class ListenerView extends View {

    protected View view;

    /**
     * Static, so one listener is shared by every instance, and each setListener call replaces it.
     */
    private static StockSelectListener listener;

    public ListenerView(Activity activity, IFunction function, Bundle args, STKItem item) {
       // Only activity is used; the other arguments are ignored.
       super(activity);
    }

    /**
     * 提供view
     */
    public View getView() {
        return view;
    }

    public static void setListener(StockSelectListener listen) {
        listener = listen;
    }
}
