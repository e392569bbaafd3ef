/*
 * Listener for a FinanceListAdapter list: selection of a holder or item, adapter attach, row
 * binding and a cancelled deletion, each with its holder or position.
 */
package app.bradelix;

import androidx.recyclerview.widget.RecyclerView;

import seldarex.ui.FinanceListAdapter;

public interface FinanceListCallback {
    void onSelected(FinanceListAdapter.ItemHolder holder);
    public void onAttach(RecyclerView.Adapter holder, int pos);
    public void onItemSelected(FinanceListHelper.FinanceListItem item, int type);
    public void onBind(FinanceListAdapter.ItemHolder holder, int i);
    public void onDeleteCancelled(FinanceListAdapter.ItemHolder holder, int i);
}
