/*
 * Base class that fills a TableLayout with one row view per list item, produced by the subclass,
 * each followed by a colored divider. fillTable walks the items in order and calls createRowView;
 * when that throws and useFallback is set, it calls createFallbackView instead.
 */
package welbeto;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drateto.variable.utility.DisplayUtil;

import java.util.List;

public abstract class TableAdapter<T> {
    Context context;
    List<T> items;

    /**
     * False by default, so a row whose createRowView throws is logged and skipped with no divider.
     */
    boolean useFallback = false;

    public TableAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
    }

    private View createDivider() {
        View divider = new TextView(context);
        // The color literal is ARGB with an alpha byte of FF, so the divider is fully opaque.
        divider.setBackground(new ColorDrawable(0xFF580662));

        return divider;
    }

    public abstract View createFallbackView(int id, ViewGroup parent);
    public abstract View createRowView(int id, ViewGroup parent);


    public int getCount() {
        // A null list counts as empty, so fillTable adds nothing; getItem has no such guard and
        // throws on a null list.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    /**
     * Convenience function to create and add table rows and dividers to a view container.
     *
     * @param container the table that receives the rows and dividers
     */
    public void fillTable(TableLayout container) {
        if (container == null)
            return;

        for (int i = 0; i < getCount(); ++i) {
            View rowView = null;
            try {
                rowView = createRowView(i, container);
            } catch (Exception ex) {
                ex.printStackTrace();

                if (useFallback) {
                    rowView = createFallbackView(i, container);
                }
            }

            // Only non-null views are added, each followed by one divider, including the last row.
            if (rowView != null) {
                View rowDivider = createDivider();
                TableLayout.LayoutParams dividerLayoutParams = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, (int) DisplayUtil.dpToPx(2f, context));

                dividerLayoutParams.topMargin = (int) DisplayUtil.dpToPx(10f, context);
                dividerLayoutParams.bottomMargin = (int) DisplayUtil.dpToPx(10f, context);

                container.addView(rowView);
                container.addView(rowDivider, dividerLayoutParams);
            }
        }
    }

}
