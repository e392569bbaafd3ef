/*
 * A Runnable that refreshes a row's stock-state flags from an STKItem and then makes one child
 * view redraw and re-measure.
 */
package welbeto;

import android.view.View;

import com.drateto.variable.object.STKItem;

import com.drateto.function.ViewIds;
import app.stock.util.StockFlagBinder;

public class StockStateUpdater implements Runnable {
    View view;
    STKItem item;


    public StockStateUpdater(STKItem stk, View v) {
        item = stk;
        view = v;
    }

    @Override
    public void run() {
        // Either reference missing makes the run a no-op.
        if (view == null || item == null)
            return;

        StockFlagBinder.bindFlags(view.findViewById(ViewIds.stock_state_layout), item);

        // Invalidate and requestLayout follow the binding so the new flags are drawn and measured.
        view.findViewById(ViewIds.seldarex_function).invalidate();
        view.findViewById(ViewIds.seldarex_function).requestLayout();
    }
}
