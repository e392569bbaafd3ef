/*
 * Abstract edit screen over one FinanceListConfig, with two lists: an online list (listItems) that
 * can be reordered by drag and trimmed by swipe or delete-confirm, and a history list
 * (pendingItems), newest first, capped at ten. Subclasses supply openSearchDialog, and picks come
 * back through onStockSelected. A pick whose code is already in history moves out of history into
 * the online list; any other pick is appended. Dismissing an online row through onAttach pushes it
 * to the front of history. The add button is greyed out when additions bring the online list to
 * ten, and saveState serializes the config with Gson.
 */
package seldarex.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bradelix.DragStartListener;
import app.bradelix.FinanceListCallback;
import app.bradelix.FinanceListHelper;
import app.bradelix.FinanceListHelper.FinanceListConfig;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.bradelix.SwipeTouchCallback;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.google.gson.Gson;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.seldarex.widget.FinanceListViewLinearLayoutManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseFinanceEditView extends LinearLayout
        implements DragStartListener, FinanceListCallback, OnStockSelectedListener {
    private View rootView;
    private Context context;
    /**
     * Both adapters read and mutate this config's lists directly, so edits made here show up in
     * the rows after a notify call.
     */
    private FinanceListConfig orderData;
    private SeldaRexMarket market;
    RecyclerView onlineList;
    RecyclerView historyList;
    RecyclerView.Adapter historyAdapter;
    FinanceListAdapter onlineAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Swipe is switched off by onBind while a delete confirmation is pending and back on by
     * onDeleteCancelled.
     */
    private SwipeTouchCallback touchCallback;
    private Handler unusedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private View addButtonView;

    protected abstract void openSearchDialog(OnStockSelectedListener listener);

    public BaseFinanceEditView(Context context, FinanceListConfig orderData,
                               SeldaRexMarket market) {
        super(context);
        this.context = context;
        this.orderData = orderData;
        this.market = market;
        rootView = initViews();
    }

    /**
     * The history adapter is refreshed because its rows show their add icon only while the online
     * list has fewer than ten items.
     */
    private void disableAddButton() {
        addButtonView.setEnabled(false);
        addButtonView.setBackground(getResources().getDrawable(
                DrawableRes.bg_gray_sharp_corner_normal));
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by code against pendingItems when isHistory is true, otherwise against listItems. It
     * returns the first match's index, so a code held by the third pending entry yields 2, and it
     * returns -1 when item is null or nothing matches.
     */
    private int indexOfItem(FinanceListItem item, boolean isHistory) {
        if (item == null) {
            return -1;
        }

        int index = 0;
        List<FinanceListItem> l = isHistory ? orderData.pendingItems : orderData.listItems;
        for (FinanceListItem i : l) {
            if (i.code.equals(item.code)) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    /**
     * Uses the same code match as indexOfItem, but item must be non-null because its code is read
     * directly.
     */
    private boolean containsItem(FinanceListItem item, boolean searchHistory) {
        List<FinanceListItem> l = orderData.listItems;

        if (searchHistory) {
            l = orderData.pendingItems;
        }

        for (FinanceListItem i : l) {
            if (i.code.equals(item.code)) {
                return true;
            }
        }

        return false;
    }

    private View initViews() {
        // Inflating with this view as the root attaches the layout to the view itself, so the
        // later findViewById calls on this view resolve.
        rootView = View.inflate(context, LayoutIds.seldarex_financelist_edit_content, this);
        addButtonView = rootView.findViewById(ViewIds.seldarex_finance_edit_add_button);
        addButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!addButtonView.isEnabled()) {
                    return;
                }
                openSearchDialog(BaseFinanceEditView.this);
            }
        });

        // A config that loads with exactly ten online items starts with the add button disabled
        // and its label dimmed.
        if (orderData.listItems.size() == 10) {
            addButtonView.setEnabled(false);
            addButtonView.setBackground(getResources().getDrawable(
                    DrawableRes.bg_dgray_sharp_corner_normal));

            ((TextView) rootView.findViewById(
                    ViewIds.seldarex_finance_edit_add_button_text)).setTextColor(0xff82898c);
        }

        onlineList = (RecyclerView) findViewById(ViewIds.seldarex_finance_edit_online_item_list);
        historyList = (RecyclerView) findViewById(
                ViewIds.seldarex_finance_edit_history_item_list);

        // Only the online adapter gets this view as its DragStartListener, because history rows
        // never start a drag.
        onlineAdapter = new FinanceListAdapter(context, this, orderData, false);
        onlineAdapter.setListener(this);
        onlineList.setAdapter(onlineAdapter);

        onlineList.setLayoutManager(new FinanceListViewLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));

        historyAdapter = new FinanceListAdapter(context, null, orderData, true);
        ((FinanceListAdapter) historyAdapter).setListener(this);
        historyList.setAdapter(historyAdapter);
        historyList.setLayoutManager(new FinanceListViewLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));

        // The touch helper is attached only to the online list, so only online rows can be swiped
        // or dragged.
        touchCallback = new SwipeTouchCallback(onlineAdapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(onlineList);
        return rootView;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBind(FinanceListAdapter.ItemHolder holder, int position) {
        touchCallback.setSwipeEnabled(false);
    }

    @Override
    public void onDeleteCancelled(FinanceListAdapter.ItemHolder holder, int position) {
        touchCallback.setSwipeEnabled(true);
    }

    @Override
    public void onItemSelected(FinanceListItem item, int position) {
        // Picks are ignored once the add button is disabled at the limit.
        if (!addButtonView.isEnabled()) {
            return;
        }

        this.orderData.pendingItems.remove(position);
        historyAdapter.notifyDataSetChanged();
        onlineAdapter.addItem(item);

        if (onlineAdapter.getItemCount() == 10) {
            disableAddButton();
        }
    }

    @Override
    public void onAttach(RecyclerView.Adapter adapter, int position) {
        // The size is checked before the removal, so going from ten items to nine re-enables the
        // add button.
        if (this.orderData.listItems.size() == 10) {
            addButtonView.setEnabled(true);
            addButtonView.setBackground(getResources().getDrawable(
                    DrawableRes.bg_blue_sharp_corner_normal));

            ((TextView) rootView.findViewById(ViewIds.seldarex_finance_edit_add_button_text))
                    .setTextColor(Color.WHITE);
        }

        FinanceListItem item = this.orderData.listItems.remove(position);

        // Keeps history at ten: with ten entries, the oldest (last) is dropped before the removed
        // item is inserted at the front, so the size stays at ten.
        if (this.orderData.pendingItems.size() == 10) {
            this.orderData.pendingItems.removeLast();
        }

        this.orderData.pendingItems.addFirst(item);
        adapter.notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelected(final FinanceListAdapter.ItemHolder holder) {
    }

    @Override
    public void onStockSelected(STKItem item, Object arg) {
        FinanceListItem ai = (FinanceListItem) arg;

        if (containsItem(ai, true)) {
            int position = indexOfItem(ai, true);

            if (position != -1) {
                onItemSelected(ai, position);
            }
        } else {
            onlineAdapter.addItem(ai);
        }

        if (onlineAdapter.getItemCount() == 10) {
            disableAddButton();
        }
    }

    public String getJsonString() {
        Gson g = new Gson();

        // A missing config serializes as an empty JSON object instead of going through Gson.
        if (this.orderData == null) {
            return (new JSONObject()).toString();
        }

        return g.toJson(this.orderData);
    }

    public void saveState() {
        String data = getJsonString();
        // The state is stored under the query data of the first user in UserGroup, together with
        // the market.
        String userCode = UserGroup.getInstance().getUserAt(0).getQueryData();
        FinanceListHelper.save(this.getContext(), userCode, data, market);
    }
}
