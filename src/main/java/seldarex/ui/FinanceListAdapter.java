/*
 * Adapter that renders either the online list or the history list of a FinanceListConfig,
 * depending on the history flag. It holds the config's own LinkedList, so edits made here and by
 * the edit view land in the same data. Online rows carry a delete icon and a drag handle. A delete
 * tap goes through AddClickListener and ConfirmClickListener to onItemDismiss, and the
 * FinanceListCallback does the actual removal. History rows offer an add icon while the online
 * list holds fewer than ten items. The adapter-wide isConfirming flag blocks drag starts during a
 * pending delete, and tapping a row's name clears it.
 */
package seldarex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogHelper;
import app.bradelix.DragStartListener;
import app.bradelix.FinanceListCallback;
import app.bradelix.FinanceListHelper.FinanceListConfig;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.bradelix.ItemTouchAdapter;
import bradelix.ItemTouchViewHolder;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.util.Collections;
import java.util.LinkedList;

public class FinanceListAdapter extends RecyclerView.Adapter<FinanceListAdapter.ItemHolder>
        implements ItemTouchAdapter {

    private Context context;
    private DragStartListener dragListener;

    /**
     * This is a reference to the config's list, so size and order always reflect the config.
     */
    private LinkedList<FinanceListItem> items;
    private FinanceListConfig orderData;
    private boolean isHistory;

    FinanceListCallback listener;

    /**
     * Set by AddClickListener and cleared by tapping a name. The flag is shared by every row of
     * this adapter, not kept per row.
     */
    boolean isConfirming;

    public FinanceListAdapter(Context c, DragStartListener drag, FinanceListConfig data,
                              boolean history) {
        context = c;
        dragListener = drag;
        orderData = data;
        items = history ? orderData.pendingItems : orderData.listItems;
        isHistory = history;
        isConfirming = false;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when it is moved.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Compares codes only; a null or empty list yields false.
     */
    private boolean containsItem(FinanceListItem item) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        for (FinanceListItem i : this.items) {
            if (i.code.equals(item.code)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                LayoutIds.seldarex_finance_list_edit_item, parent, false);
        return new ItemHolder(view, isHistory);
    }

    final void setRowSelected(View row, boolean checked) {
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        if (isHistory) {
            // A null online list counts as zero items, so history rows still offer adding.
            int size = (orderData.listItems == null) ? 0 : orderData.listItems.size();
            holder.deleteButton.setVisibility(View.GONE);
            holder.orderButton.setVisibility(View.INVISIBLE);
            holder.orderButton.setOnTouchListener(null);

            // History rows can be added only while the online list is under ten. At the limit the
            // add icon is hidden, its listener is removed, and the name is dimmed.
            if (size < 10) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.stockNameView.setTextColor(0xffffffff);
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // position was captured at bind time, so the callback receives the
                            // history entry currently at that index.
                            listener.onItemSelected(items.get(position), position);
                        }
                    }
                });
            } else {
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.addButton.setOnClickListener(null);
                holder.stockNameView.setTextColor(0xff82898c);
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.orderButton.setVisibility(View.VISIBLE);
            // A fresh listener is created on every bind so that it captures this row's current
            // holder and position.
            holder.deleteButton.setOnClickListener(new AddClickListener(this, holder, position));
            holder.orderButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts on touch-down of the handle unless a delete is pending.
                    // Returning false leaves the event unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (isConfirming) {// 當前狀態是否為確認刪除
                            return false;
                        }

                        if (listener != null) {
                            listener.onSelected(holder);
                        }

                        dragListener.onStartDrag(holder);
                    }

                    return false;
                }
            });
        }

        // The confirm button is reset on every bind so that a recycled row never shows another
        // row's pending delete.
        holder.confirmButton.setVisibility(View.GONE);
        holder.stockNameView.setText(items.get(position).name);
        holder.stockNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a name only has an effect during a pending delete: it hides the confirm
                // button and tells the callback, which re-enables swiping.
                if (isConfirming) {
                    isConfirming = false;
                    holder.confirmButton.setVisibility(View.GONE);
                    setRowSelected(holder.itemView, false);

                    if (listener != null) {
                        listener.onDeleteCancelled(holder, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping in the shared list makes the saved order follow the drag.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The callback (onAttach) removes the entry from the config, and this adapter then
        // animates the removal.
        if (listener != null) {
            listener.onAttach(this, position);
        }

        notifyItemRemoved(position);
    }

    /**
     * A null item is ignored. A code already in this list shows a duplicate dialog with the name
     * and code and is not added. Otherwise type 1 is reset to 0 and the item is appended at the
     * end.
     */
    public void addItem(FinanceListItem item) {
        if (item == null) {
            return;
        }

        if (containsItem(item)) {
            DialogHelper.createMessageDialog(context, "商品重複[" + item.name + "(" + item.code + ")]").show();
            return;
        }

        if (item.type == 1) {
            item.type = 0;
        }

        items.addLast(item);
        notifyDataSetChanged();
    }

    public void setListener(FinanceListCallback l) {
        listener = l;
    }

    /**
     * Holds a row's widgets. The ItemTouchViewHolder hooks highlight the row while it is dragged
     * and clear the highlight afterwards.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {
        private ImageView addButton;
        private ImageView deleteButton;
        private ImageView orderButton;
        private TextView stockNameView;
        Button confirmButton;

        public ItemHolder(View v, boolean isHistory) {
            super(v);

            addButton = (ImageView) v.findViewById(
                    ViewIds.seldarex_finance_edit_list_item_add);
            deleteButton = (ImageView) v.findViewById(
                    ViewIds.seldarex_finance_edit_list_item_delete);
            stockNameView = (TextView) v.findViewById(
                    ViewIds.seldarex_finance_edit_list_item_stock_name);
            orderButton = (ImageView) v.findViewById(
                    ViewIds.seldarex_finance_edit_list_item_order);
            confirmButton = (Button) v.findViewById(
                    ViewIds.seldarex_finance_edit_list_item_btn_confirm_delete);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0xffcccccc);
        }
    }
}
