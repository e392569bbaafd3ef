/*
 * Confirms a pending delete by dismissing the row whose position the originating AddClickListener
 * captured.
 */
package seldarex.ui;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final AddClickListener addListener;

    ConfirmClickListener(AddClickListener al) {
        addListener = al;
    }

    @Override
    public void onClick(View view) {
        addListener.adapter.onItemDismiss(addListener.position);
    }
}
