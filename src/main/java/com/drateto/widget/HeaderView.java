package com.drateto.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

import app.ui.colors.ThemeColors;

/**
 * The header row of a list page: the market total's name, price and change, and (expanded) its
 * low and volume. Fields that just changed are shown highlighted until the next data.
 */
public class HeaderView {

    private static final int CHANGED_BACKGROUND = 0xFF4A6A8A;

    private final Activity activity;
    private final int rows;
    private final LinearLayout contentView;
    private final LinearLayout detailRow;
    private final TextView nameText;
    private final TextView dealText;
    private final TextView changeText;
    private final TextView lowText;
    private final TextView volumeText;
    private final int rowHeight;
    private STKItem item;
    private ArrayList<String> changedFields;
    private boolean expanded;

    /** rows: the rows shown when closed (1: the main row only). */
    public HeaderView(Activity activity, int rows) {
        this.activity = activity;
        this.rows = Math.max(1, rows);
        rowHeight = (int) (40 * activity.getResources().getDisplayMetrics().density);
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout mainRow = new LinearLayout(activity);
        nameText = cell(mainRow);
        dealText = cell(mainRow);
        changeText = cell(mainRow);
        contentView.addView(mainRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        detailRow = new LinearLayout(activity);
        lowText = cell(detailRow);
        volumeText = cell(detailRow);
        contentView.addView(detailRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        setExpanded(false);
    }

    private TextView cell(LinearLayout row) {
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return text;
    }

    public View getContentView() {
        return contentView;
    }

    /** The height the header takes now: its closed rows, or both when expanded. */
    public int getContentHeight() {
        return rowHeight * (expanded ? 2 : Math.min(rows, 2));
    }

    /** Shows item; the fields named in changedFields (STKItem field names) are highlighted. */
    public void setData(STKItem item, ArrayList<String> changedFields) {
        this.item = item;
        this.changedFields = changedFields;
        refresh();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        detailRow.setVisibility(expanded || rows > 1 ? View.VISIBLE : View.GONE);
    }

    /** Shows the item again (e.g. after the skin changed). */
    public void refresh() {
        if (item == null) {
            return;
        }
        nameText.setText(item.name);
        dealText.setText(item.deal);
        changeText.setText(item.upDnPrice);
        int color = SkinUtility.getSkinColor(ThemeColors.TEXT);
        try {
            double deal = Double.parseDouble(item.deal);
            double yClose = Double.parseDouble(item.yClose);
            color = SkinUtility.getSkinColor(deal > yClose ? ThemeColors.UP : deal < yClose ? ThemeColors.DOWN : ThemeColors.TEXT);
        } catch (RuntimeException ignored) {
            // Without both prices the neutral color stays.
        }
        dealText.setTextColor(color);
        changeText.setTextColor(color);
        lowText.setText(item.low);
        volumeText.setText(item.volume);
        mark(dealText, "deal");
        mark(changeText, "upDnPrice");
        mark(lowText, "low");
        mark(volumeText, "volume");
    }

    private void mark(TextView text, String field) {
        boolean changed = changedFields != null && changedFields.contains(field);
        text.setBackgroundColor(changed ? CHANGED_BACKGROUND : Color.TRANSPARENT);
    }
}
