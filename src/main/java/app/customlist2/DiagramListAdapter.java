/*
 * Adapts StockItemData parents, each with optional Bundle children for alerts, to an expandable
 * RecyclerView through QuoteAdapter. View types are: 0 for a chart row, 1 for an alert, 2 for the
 * footer (last visible row) and 3 for the header (first row when hasHeader). Row clicks,
 * long-clicks, alert status taps and deletes reach the ItemActionListener as actions 2, 3, 5 and
 * 4. Each carries a Bundle of positions, shifted down by one when a header exists. The adapter can
 * also record the delayed items' codes into a saved-state bundle.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.LayoutRes;
import com.drateto.variable.object.CommonInfo;

import java.util.List;

import app.expandable.QuoteAdapter;
import model.ParentWrapper;
import model.ListItem;

public class DiagramListAdapter extends QuoteAdapter<StockItemHolder, AlertViewHolder> implements StockItemHolder.ItemListener, AlertViewHolder.AlertActionListener {
    private String label;
    private int chartHeight;
    private final int backgroundColor = 0xff464d4f;
    /**
     * False at construction; setData sets it from whether the given bundle is non-empty. Footer
     * holders receive it.
     */
    private boolean hasSavedState;
    private LayoutInflater inflater;
    private Bundle savedState;
    /**
     * When true, position 0 is the header, and every item position reported to the listener is one
     * less than its list index.
     */
    private boolean hasHeader;
    private ItemActionListener listener;
    private Activity activity;
    private boolean delayTagEnabled = true;

    public DiagramListAdapter(Activity activity, List<? extends ListItem> items, String label, int chartHeight, ItemActionListener listener, Bundle savedState) {
        super(items);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.label = label;
        this.chartHeight = chartHeight;
        this.savedState = savedState;
        this.listener = listener;
        hasSavedState = false;
    }

    @Override
    public StockItemHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        // 2: footer, 3: header
        if (viewType == 2) {
            View v = inflater.inflate(LayoutRes.diagram_footer, parent, false);
            return new StockItemHolder(v, activity, viewType, hasSavedState);
        } else if (viewType == 3) {
            return null;
        }
        // Chart rows get a forced pixel height of chartHeight and a fixed dark background. They
        // receive savedState, whereas footers receive only the hasSavedState flag.
        View v = inflater.inflate(LayoutRes.item_finance_diagram, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
        params.height = this.chartHeight;
        v.setBackgroundColor(backgroundColor);
        return new StockItemHolder(v, activity, this, savedState);
    }

    @Override
    public void onBindParentViewHolder(StockItemHolder holder, int position, ListItem item) {

    }

    @Override
    public void onItemLongClick(int itemPosition, ImageView image) {
        if (listener != null) {
            Bundle data = new Bundle();
            // For example, with a header, row 4 is reported as item 3.
            data.putInt("ItemPosition", hasHeader ? itemPosition - 1 : itemPosition);
            listener.onAction(3, data, image);
        }
    }


    @Override
    public void onBindChildViewHolder(AlertViewHolder viewHolder, int parentPosition, Object item) {
        // Finds the alert's index inside whichever parent's child list holds it, stopping at the
        // first parent that does. If no parent holds it, the value stays -1. contains and indexOf
        // go by equals.
        Bundle data = (Bundle) item;
        List<? extends ListItem> list = getParentList();
        int childPos = -1;
        for (int i = 0, len = list.size(); i < len; i++) {
            ListItem cell = list.get(i);
            if (cell.getChildList() != null) {
                if (cell.getChildList().contains(item)) {
                    childPos = cell.getChildList().indexOf(item);
                }
            }
            if (childPos > -1) {
                break;
            }
        }
        data.putInt("childPosition", childPos);
        viewHolder.bindData(data);
    }

    @Override
    public void onStatusClick(int childPosition, String code) {
        if (listener != null) {
            int position = -1;
            // Finds the parent by stock code, skipping rows with no item. The listener hears
            // action 5 before the alert is removed, so it sees the old positions; the parent row
            // is then refreshed.
            for (int i = 0, len = getParentList().size(); i < len; i++) {
                if (((StockItemData) getParentList().get(i)).item != null && ((StockItemData) getParentList().get(i)).item.code.equals(code)) {
                    position = i;
                    break;
                }
            }
            if (position > -1) {
                Bundle data = new Bundle();
                data.putInt("ItemPosition", hasHeader ? position - 1 : position);
                data.putInt("AlertPosition", childPosition);
                listener.onAction(5, data, null);
                removeChild(position, childPosition);
                notifyParentChanged(getParentList().get(position));
            }

        }
    }

    @Override
    public void onDelete(int childPosition, String code) {
        // Same lookup as onStatusClick, but reports action 4. With no listener, nothing is
        // removed.
        int position = -1;
        for (int i = 0, len = getParentList().size(); i < len; i++) {
            if (((StockItemData) getParentList().get(i)).item != null && ((StockItemData) getParentList().get(i)).item.code.equals(code)) {
                position = i;
                break;
            }
        }
        if (position > -1 && listener != null) {
            Bundle data = new Bundle();
            data.putInt("ItemPosition", hasHeader ? position - 1 : position);
            data.putInt("AlertPosition", childPosition);
            listener.onAction(4, data, null);
            removeChild(position, childPosition);
            notifyParentChanged(getParentList().get(position));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @NonNull
    @Override
    public AlertViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent) {
        View v = inflater.inflate(LayoutRes.daigram_item_alert_v2, parent, false);
        return new AlertViewHolder(v, this.activity, this);
    }


    @Override
    public void onBindChildViewHolder(@NonNull AlertViewHolder holder, int position, Object item, @NonNull List<Object> payloads) {
        Bundle data = (Bundle) item;
        List<? extends ListItem> list = getParentList();
        int childPos = -1;
        for (int i = 0, len = list.size(); i < len; i++) {
            ListItem cell = list.get(i);
            if (cell.getChildList() != null) {
                if (cell.getChildList().contains(item)) {
                    childPos = cell.getChildList().indexOf(item);
                }
            }
            if (childPos > -1) {
                break;
            }
        }
        data.putInt("childPosition", childPos);
        holder.bindData(data);
    }

    @Override
    public void onItemClick(final int position) {
        // Rows whose item has an error ignore clicks. This line expects the row's item to be set.
        if (((StockItemData) getParentList().get(position)).item.error != null) {
            return;
        }

        if (listener != null) {
            Bundle data = new Bundle();
            data.putInt("ItemPosition", hasHeader ? position - 1 : position);
            listener.onAction(2, data, null);
        }
    }

    /**
     * Rebuilds savedState as a map of stock code to true for each delayed item, but only while
     * delay tags are enabled. It also sets isDelayTagShown to false on those items.
     */
    public void saveDelayTagState() {
        if (savedState == null) {
            savedState = new Bundle();
        } else {
            savedState.clear();
        }
        for (int i = 0, len = getParentList().size(); i < len; i++) {
            if (delayTagEnabled && CommonInfo.isDelayed(((StockItemData) getParentList().get(i)).item)) {
                savedState.putBoolean(((StockItemData) getParentList().get(i)).item.code, true);
                ((StockItemData) getParentList().get(i)).item.isDelayTagShown = false;
            }
        }
    }

    @Override
    public void onBindParentViewHolder(@NonNull StockItemHolder holder, int position, @NonNull ListItem item, @NonNull List<Object> payloads) {
        StockItemData data = (StockItemData) item;
        // When payloads are present, only the chart is redrawn. Otherwise the row is fully bound
        // with the item's index in the parent list, which can differ from the adapter position.
        if (payloads.size() > 0) {
            holder.updateChart(data);
        } else {
            int itemPosition = getParentList().indexOf(data);
            holder.bind(data, label, itemPosition, delayTagEnabled);
        }
        if (holder.itemView != null) {
            holder.itemView.setContentDescription("DiagramList" + position);
        }

    }

    public void setDelayTagEnabled(boolean delayTagEnabled) {
        this.delayTagEnabled = delayTagEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemAt(position);
        // 3: header, 2: footer
        if (item instanceof ParentWrapper) {
            if (hasHeader) {
                if (position == 0) {
                    return 3;
                } else if (position == visibleList.size() - 1) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                if (position == visibleList.size() - 1) {
                    return 2;
                }
                return 0;
            }
        } else if (item == null) {
            throw new IllegalStateException("Null object added");
        }
        return 1;
    }

    public void setData(List<? extends ListItem> items, Bundle savedState) {
        super.setParentList(items);
        // A null bundle keeps the previous savedState and flag; an empty one sets hasSavedState to
        // false.
        if (savedState != null) {
            this.savedState = savedState;
            this.hasSavedState = savedState.size() > 0;
        }
        notifyDataSetChanged();
    }
}
