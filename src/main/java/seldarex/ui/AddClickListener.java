/*
 * Handles a tap on an online row's delete button. It switches the adapter into delete-confirmation
 * mode, shows that row's confirm button, and wires the confirm button to a ConfirmClickListener
 * that dismisses the row at the position captured at bind time.
 */
package seldarex.ui;

import android.view.View;

class AddClickListener implements View.OnClickListener {
    final FinanceListAdapter adapter;
    final FinanceListAdapter.ItemHolder holder;
    final int position;

    AddClickListener(FinanceListAdapter adapter, FinanceListAdapter.ItemHolder holder, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.isConfirming = true;
        holder.confirmButton.setVisibility(View.VISIBLE);
        holder.itemView.requestLayout();
        adapter.setRowSelected(holder.itemView, true);
        holder.confirmButton.setOnClickListener(new ConfirmClickListener(this));

        // The edit view uses this callback to turn swiping off while the confirm button is
        // showing.
        if (adapter.listener != null) {
            adapter.listener.onBind(holder, position);
        }
    }
}
