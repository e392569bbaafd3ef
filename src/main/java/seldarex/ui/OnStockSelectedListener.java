/*
 * Callback that receives a picked STKItem together with an extra payload.
 */
package seldarex.ui;

import com.drateto.variable.object.STKItem;

public interface OnStockSelectedListener {
    void onStockSelected(STKItem item, Object extra);
}
