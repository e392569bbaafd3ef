package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.colors.ThemeColors;
import app.util.PrefStore;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;

/**
 * The order pages' list of the latest ticks (BaseTrade.priceView), the list form of
 * com.drateto.trade.widget.PriceDetailView: one row a tick, showing its label (index 0), deal price (3),
 * change against the item's previous close and volume (6). Rows without a tick show "--".
 */
public class PriceDetailAdapter extends RecyclerView.Adapter<PriceDetailAdapter.RowHolder> {
    private final Activity activity;
    private final TickData tickData;
    private STKItem stkItem;
    private int rowLimit;
    private boolean forceStockUnit;

    public PriceDetailAdapter(Activity activity, TickData tickData) {
        this.activity = activity;
        this.tickData = tickData != null ? tickData : new TickData();
    }

    public void setRowLimit(int maxRows) {
        rowLimit = maxRows;
    }

    public void setStkItem(STKItem item) {
        stkItem = item;
    }

    /** Volumes in stock units (divided by the item's unit) for every market, not only "06". */
    public void setForceStockUnit(boolean force) {
        forceStockUnit = force;
    }

    /** Drops the ticks: every row shows "--". */
    public void resetRows() {
        tickData.rows.clear();
    }

    /** Drops the ticks and the item, and redraws. */
    public void reset() {
        stkItem = null;
        resetRows();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rowLimit > 0 ? rowLimit : tickData.rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView[] cells = new TextView[4];
        float[] weights = {1.5f, 1f, 1f, 1f};
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new TextView(activity);
            cells[i].setGravity(i == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weights[i]));
        }
        return new RowHolder(row, cells);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        int textColor = SkinUtility.getSkinColor(ThemeColors.defaultTextColor);
        for (TextView cell : holder.cells) {
            cell.setText("--");
            cell.setTextColor(textColor);
        }
        if (position >= tickData.rows.size() || tickData.rows.get(position) == null) {
            return;
        }
        String[] tick = tickData.rows.get(position);
        holder.cells[0].setText(tick[0]);
        holder.cells[1].setText(tick[3]);
        if (stkItem != null && !TextUtils.isEmpty(stkItem.yClose)) {
            try {
                BigDecimal change = new BigDecimal(tick[3]).subtract(new BigDecimal(stkItem.yClose));
                String diff = PrefStore.formatDiff(Math.max(change.scale(), 0), tick[3], stkItem.yClose);
                if (!diff.matches("^[0]+(\\.[0]+)?$")) {
                    holder.cells[2].setText(diff);
                    holder.cells[1].setTextColor(change.signum() > 0 ? Color.RED : change.signum() < 0 ? Color.GREEN : textColor);
                    holder.cells[2].setTextColor(holder.cells[1].getCurrentTextColor());
                }
            } catch (Exception e) {
                holder.cells[2].setText("--");
            }
        }
        String volume = tick.length > 6 ? tick[6] : "--";
        if (stkItem != null && (forceStockUnit || "06".equals(stkItem.marketType))) {
            try {
                String unit = stkItem.unit == null ? "1000" : stkItem.unit;
                volume = new BigDecimal(volume).divide(new BigDecimal(unit)).stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                // a volume that is no number shows as it came
            }
        }
        holder.cells[3].setText(volume);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView[] cells;

        RowHolder(LinearLayout row, TextView[] cells) {
            super(row);
            this.cells = cells;
        }
    }
}
