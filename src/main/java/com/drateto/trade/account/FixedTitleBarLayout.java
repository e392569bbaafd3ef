package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.JSONItem;

/**
 * The table of an account page that comes as JSON (JSONCollection): the header row and the item
 * rows, the first fixedCount columns standing still and the others scrolling sideways together. A
 * cell with a command hands it to the TitleCallback when tapped.
 */
public class FixedTitleBarLayout extends LinearLayout {

    /** Gets the command of a tapped cell. */
    public interface TitleCallback {
        void onTitleSelected(String command);
    }

    private JSONCollection collection;
    private TitleCallback callback;
    /** Rows shown: the page size of the collection (all rows when 0). */
    private int pageSize;

    public FixedTitleBarLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FixedTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setJSONCollection(JSONCollection collection) {
        this.collection = collection;
    }

    public void setCallback(TitleCallback callback) {
        this.callback = callback;
    }

    /** The number of rows a page of the table holds; titleView is the bar the table sits under. */
    public void initPages(int pageSize, View titleView) {
        this.pageSize = pageSize;
        if (titleView != null) {
            setMinimumWidth(titleView.getWidth());
        }
    }

    /** Builds the table from the collection: the header, then one row per item of the page. */
    public void initTable() {
        removeAllViews();
        if (this.collection == null) {
            return;
        }
        LinearLayout fixedPart = new LinearLayout(getContext());
        fixedPart.setOrientation(VERTICAL);
        LinearLayout movingPart = new LinearLayout(getContext());
        movingPart.setOrientation(VERTICAL);
        int fixed = this.collection.fixedCount;

        if (this.collection.mHeaderArray != null) {
            int columns = this.collection.mHeaderArray.length();
            String[] texts = new String[columns];
            for (int i = 0; i < columns; i++) {
                texts[i] = this.collection.mHeaderArray.optJSONObject(i) != null
                        ? this.collection.mHeaderArray.optJSONObject(i).optString("text")
                        : this.collection.mHeaderArray.optString(i);
            }
            addRow(fixedPart, movingPart, texts, null, null, null, fixed);
        }
        JSONItem[] items = this.collection.JSONItemArray;
        if (items != null) {
            int rows = this.pageSize > 0 ? Math.min(this.pageSize, items.length) : items.length;
            for (int r = 0; r < rows; r++) {
                JSONItem item = items[r];
                if (item != null) {
                    addRow(fixedPart, movingPart, item.text, item.color, item.bgcolor, item.command, fixed);
                }
            }
        }
        LinearLayout table = new LinearLayout(getContext());
        table.setOrientation(HORIZONTAL);
        table.addView(fixedPart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroller = new HorizontalScrollView(getContext());
        scroller.addView(movingPart);
        table.addView(scroller, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(table, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addRow(LinearLayout fixedPart, LinearLayout movingPart, String[] texts, String[] colors,
                        String[] bgColors, String[] commands, int fixed) {
        LinearLayout left = new LinearLayout(getContext());
        LinearLayout right = new LinearLayout(getContext());
        for (int i = 0; texts != null && i < texts.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setPadding(8, 6, 8, 6);
            cell.setText(texts[i] == null ? "" : texts[i]);
            if (colors != null && !TextUtils.isEmpty(colors[i])) {
                cell.setTextColor(parseColor(colors[i], Color.WHITE));
            }
            if (bgColors != null && !TextUtils.isEmpty(bgColors[i])) {
                cell.setBackgroundColor(parseColor(bgColors[i], Color.TRANSPARENT));
            }
            final String command = commands != null ? commands[i] : null;
            if (!TextUtils.isEmpty(command)) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FixedTitleBarLayout.this.callback != null) {
                            FixedTitleBarLayout.this.callback.onTitleSelected(command);
                        }
                    }
                });
            }
            (i < fixed ? left : right).addView(cell);
        }
        fixedPart.addView(left);
        movingPart.addView(right);
    }

    private static int parseColor(String value, int fallback) {
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
