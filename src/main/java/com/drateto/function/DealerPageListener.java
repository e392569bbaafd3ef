/*
 * Shows a grid of cross rates between a base row ("USDD") and each configured quote, and keeps it
 * current from pushed quotes. onCreate filters the configured items, builds the codes and
 * ItemState rows, and fills the crossRates matrix. onCreateView builds the action bar, the header
 * strip and the expandable list, and onResume subscribes to quotes. Each push replaces an item and
 * posts a message to uiHandler, which recomputes that row and column and refreshes the adapter.
 * Horizontal scrolling is mirrored between the header dataLayout and every visible row through one
 * shared ScrollerCompat and scrollOffset, and row, column or cell selection lives in ItemState
 * flags that are cleared together before each new selection.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.CrossExchangeTextView;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.net.ResponseHandler;
import app.net.NetworkManager;
import app.expandable.ItemState;
import app.navigation.StockStatusStyler;
import theme.ThemeColor;

/**
 * Rows and codes share one indexing: index 0 is the base row and index i + 1 belongs to
 * items.get(i), so productCount is always items.size() + 1.
 */
public class DealerPageListener extends BaseStockFragment {

    private final String tag = "CrossExchangeV2";
    private final boolean enableDebug = false;

    private View rootView;
    /**
     * Message codes for uiHandler: msgRowUpdate carries the item index in arg1, and every code
     * except msgNone also dismisses the progress indicator.
     */
    private final int msgRowUpdate = 0, msgNone = 1, msgSetAdapter = 2, msgNotifyData = 3;
    /**
     * Maps a quote code to its index in items; rebuilt by subscribeQuotes and restored from saved
     * state, and read by the push listener to place an update.
     */
    private Bundle positions;
    /**
     * Maps a quote code to its display name; filled in onCreate and subscribeQuotes, and used to
     * keep pushed items named and to label header cells.
     */
    private Bundle name;
    /**
     * Milliseconds: a row whose updateTime is less than 1500 ms old flashes again each time it is
     * redrawn.
     */
    private final int flashDuration = 1500;
    private final int lineColor = 0xffff23ff;
    private final int selectedColor = 0xff002d37;
    /**
     * Set to 48 dp in onCreate; used as the height of every header cell and every row.
     */
    private int titleHeight = 0;
    /**
     * A release that moves more than 5 dp from the press on either axis counts as a drag, not a
     * tap.
     */
    private final int touchSlopDp = 5;
    /**
     * One scroller is shared by the header strip and each row's data layout, so a fling moves them
     * all together.
     */
    private ScrollerCompat scroller;
    private GroupAdapter adapter;
    private FinanceDataLayout dataLayout; // 捲動的layout
    private FinanceListExpanableListView listView;
    /**
     * columnWidth is a quarter of the screen width and scrollColumns is productCount - 3, so the
     * rightmost scroll offset is scrollColumns * columnWidth; with 6 products on a 1080 px screen
     * that is 3 * 270 = 810 px. scrollOffset is the current horizontal offset, kept in step with
     * dataLayout.
     */
    private int productCount = 0, scrollOffset = 0, scrollColumns = 0, columnWidth = 0, textStyle;
    private ArrayList<STKItem> items;
    /**
     * codes[0] is "USDD" and codes[i + 1] is items.get(i).code; used to build the view tags that
     * link rows to header cells.
     */
    private String[] codes;
    private ItemState[] rows;
    /**
     * crossRates[row][col] is the text shown in column col of row row; filled by updateCrossCell.
     */
    private String[][] crossRates;
    /**
     * Group position of the last row view touched; -1 until a row is touched, and read by
     * onTouchUp to select a cell.
     */
    private int selectedRow = -1;
    private float lastTouchX, lastTouchY;

    /**
     * Row updates, adapter attachment and data refreshes are run through this handler, so they
     * happen on the thread whose looper it was created on rather than in the push callback.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == msgRowUpdate) {
                // The row and column are recomputed before the refresh so the rebound rows show
                // the new values.
                onQuoteUpdate(msg.arg1);
                adapter.notifyDataSetChanged();
            } else if (msg.what == msgSetAdapter) {
                listView.setAdapter(adapter);
            } else if (msg.what == msgNotifyData) {
                adapter.notifyDataSetChanged();
            }
            // Every handled code except msgNone, including unknown ones, dismisses the progress
            // indicator.
            if (msg.what != msgNone) {
                functionHost.dismissProgress();
            }
            return false;
        }
    });

    /**
     * Registered in subscribeQuotes and removed in onPause; only onPayload does any work.
     */
    private final ResponseHandler pushListener = new ResponseHandler() {

        @Override
        public void onNotice(String code, String deal) {
        }

        @Override
        public void onPayload(String code, String header, byte[] payload) {
            // Only the first item parsed from each push is used.
            STKItem data = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(payload)).items.get(0);
            // A push without a usable deal (none, 0 or not a number) leaves the row's last quote.
            if (!positions.containsKey(data.code) || !name.containsKey(data.code)
                    || !AppConfigHelper.isNumeric(data.deal) || Double.parseDouble(data.deal) == 0) return;
            // This is the index in items; the matching grid row is index + 1.
            int index = positions.getInt(data.code);
            // The stored display name replaces the one carried by the push, so row titles stay as
            // configured.
            data.name = name.getString(data.code);
            items.set(index, data);

            Message ongroup = Message.obtain();
            ongroup.arg1 = index;
            ongroup.what = msgRowUpdate;
            // The row recomputation and adapter refresh are left to uiHandler and not done in this
            // callback.
            uiHandler.sendMessage(ongroup);
        }
    };

    /**
     * Registers pushListener at most once (the contains check stops a second registration on each
     * resume), rebuilds the code maps from items and requests quotes for all codes in one call.
     * With an empty items list nothing is registered or requested, but the progress indicator is
     * still shown and dismissed.
     */
    private void subscribeQuotes() {
        String keys[];

        if (items == null) return;	// Dont request quotes if not created.
        functionHost.showLoading();
        if (items.size() > 0) {
            if (!NetworkManager.getInstance().containsPushListener(pushListener))
                NetworkManager.getInstance().addPushListener(pushListener);

            keys = new String[items.size()];
            // Both maps are cleared first so codes no longer in items leave no stale index or
            // name.
            positions.clear();
            name.clear();
            for (int index = 0; index < items.size(); index++) {
                keys[index] = items.get(index).code;
                positions.putInt(items.get(index).code, index);
                name.putString(items.get(index).code, items.get(index).name);
            }
            PublishTelegram.getInstance().sendStockArray("", keys);
        }
        functionHost.dismissProgress();
    }

    /**
     * Cached in each row view's tag so a recycled view skips its findViewById calls.
     */
    private class GroupViewHolder {
        TextView titleView;
        View lineView;
        CrossExchangeTextView dataView;
    }

    /**
     * Each row is a group with zero children, so the expandable list behaves as a flat list of
     * rows.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {

            // Before rows is built the list shows nothing.
            if (rows == null) return 0;
            else return rows.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            View view;

            // Sizes, colours and the scroller are set once per new view; the per-position values
            // below are set on every bind, since views are recycled.
            if (convertView == null) {

                view = activity.getLayoutInflater().inflate(LayoutRes.list_item_cross_exchange, parent, false);
                holder = new GroupViewHolder();

                view.setBackgroundResource(DrawableRes.item_list_cross_exchange);

                FinanceRowLayout mainTitleView = (FinanceRowLayout) view.findViewById(ViewIds.list_item_cross_exchange_main_title);
                mainTitleView.setIsTitle(false);
                mainTitleView.updateHeight();

                FinanceDataLayout dataLayout = (FinanceDataLayout) view.findViewById(ViewIds.list_item_cross_exchange_column_data);
                // Each row's data layout gets the shared scroller so it moves with the header.
                dataLayout.setScroller(scroller);
                dataLayout.updateHeight();

                holder.titleView = (TextView) view.findViewById(ViewIds.list_item_cross_exchange_column_name);
                holder.titleView.setGravity(Gravity.CENTER);
                holder.titleView.getLayoutParams().height = titleHeight;
                holder.titleView.getLayoutParams().width = columnWidth;

                holder.lineView = view.findViewById(ViewIds.list_item_cross_exchange_column_name_line);
                holder.lineView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 3);
                holder.lineView.getLayoutParams().width = columnWidth - 10;
                holder.lineView.setBackgroundColor(lineColor);
                // The underline starts hidden; it is the view handed to
                // StockStatusStyler.flashView when the row changes.
                holder.lineView.setVisibility(View.GONE);

                holder.dataView = (CrossExchangeTextView) view.findViewById(ViewIds.list_item_cross_exchange_right_data_textview);
                holder.dataView.setGravity(Gravity.RIGHT);
                // These first values are set again below on every bind, which is what a recycled
                // view relies on.
                holder.dataView.setContentValues(crossRates[groupPosition]);
                holder.dataView.setProductRow(rows[groupPosition]);
                holder.dataView.setProductCount(productCount);

                FinanceDataLayout d = (FinanceDataLayout) view.findViewById(ViewIds.list_item_cross_exchange_column_data);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) d.getLayoutParams();
                // The data strip spans all columns, columnWidth * productCount (6 * 270 = 1620 px
                // in the earlier example), wider than the screen, and is scrolled horizontally;
                // the same params object is given to the data layout and to dataView.
                layoutParams.width = columnWidth * productCount;

                d.setLayoutParams(layoutParams);
                holder.dataView.setLayoutParams(layoutParams);

                // Each row is one screen wide and titleHeight tall.
                view.setLayoutParams(new AbsListView.LayoutParams(((int) DisplayUtil.getScreenWidth(activity)), titleHeight));

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }

            // The view id is the group position; onTouch reads it back into selectedRow, so it
            // must be set again on every bind.
            view.setId(groupPosition);
            // Tags carry the position and code so views for a given row can be found by
            // findViewWithTag.
            holder.titleView.setTag("row_" + groupPosition + "_" + codes[groupPosition]);
            holder.lineView.setTag("line_" + groupPosition + "_" + codes[groupPosition]);
            holder.dataView.setTag("expandableListView" + groupPosition);


            // Tapping a row's title clears every other kind of selection and marks the whole row
            // selected.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearRowFlags();
                    clearTitleSelection();
                    resetRowOffsets();
                    rows[groupPosition].rowSelected = true;
                    uiHandler.sendEmptyMessage(msgNotifyData);
                }
            });

            // Returns false so the list still receives the gesture; it only records which row a
            // later tap belongs to.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The view id set above is the group position, so this is the row index.
                    selectedRow = v.getId();
                    return false;
                }
            });

            // Reset first because a recycled view may still carry the selected colour from another
            // row.
            holder.titleView.setBackgroundColor(0xff000000);
            if (rows[groupPosition].rowSelected) holder.titleView.setBackgroundColor(selectedColor);

            DisplayUtil.setAutoTextWithColor(holder.titleView, rows[groupPosition].name, columnWidth, DisplayUtil.dpToPx(activity, 18), textStyle);

            // Stop old animation.
            if (holder.lineView != null && holder.lineView.getAnimation() != null) holder.lineView.clearAnimation();
            // Start animations.
            if (rows[groupPosition].changed || System.currentTimeMillis() - rows[groupPosition].updateTime < flashDuration)
                StockStatusStyler.flashView(rows[groupPosition], holder.lineView, flashDuration);


            // dataView holds the row's ItemState, so flag changes made below are visible when it
            // redraws.
            holder.dataView.setContentValues(crossRates[groupPosition]);
            holder.dataView.setProductRow(rows[groupPosition]);

            // columnSelected mirrors whether a header column is chosen (selectedColumn is -1 when
            // none is), and is set before invalidate so the redraw uses it.
            if (rows[groupPosition].selectedColumn != -1) {
                rows[groupPosition].columnSelected = true;
            } else {
                rows[groupPosition].columnSelected = false;
            }
            holder.dataView.invalidate();

            // A non-zero scrollOffset wins; at zero the scroller's current x is used, so a row
            // bound mid-animation lines up with the header. After a fling scrollOffset already
            // holds the fling's final x, so newly bound rows jump to the end position.
            if (scrollOffset != 0) {
                ((FinanceDataLayout) view.findViewById(ViewIds.list_item_cross_exchange_column_data)
                ).scrollTo(scrollOffset, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(ViewIds.list_item_cross_exchange_column_data)
                ).scrollTo(scroller.getCurrX(), 0);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition,
                                         int childPosition) {
            return true;
        }

    }

    /**
     * Builds the header: a fixed product label cell, then one tappable cell per code added to
     * dataLayout, each with a hidden underline tagged "line_<i>_<code>" that updateCrossCell finds
     * to flash it. A header cell's id is its column index.
     */
    private void buildTitleColumns() {

        TextView titleView = (TextView) rootView.findViewById(ViewIds.cross_exchange_title_column_name);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.width = columnWidth;
        layoutParams.height = titleHeight;
        titleView.setLayoutParams(layoutParams);

        DisplayUtil.setAutoText(titleView, layoutProperties.getProperty("STKITEM_PRODUCT", ""), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

        final RelativeLayout.LayoutParams dataParams = new RelativeLayout.LayoutParams(columnWidth, titleHeight);

        for (int i = 0; i < codes.length; i++) {

            RelativeLayout titleLayout = new RelativeLayout(activity);

            final TextView tv = new TextView(activity);

            tv.setGravity(Gravity.CENTER);
            // A code without a stored name is labelled from layoutProperties keyed by the code
            // itself.
            if (name.containsKey(codes[i])) {
                DisplayUtil.setAutoTextWithColor(tv, name.getString(codes[i]), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)), textStyle);
            } else {
                DisplayUtil.setAutoTextWithColor(tv, layoutProperties.getProperty(codes[i], ""), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)), textStyle);
            }
            // clearTitleSelection finds header cells by this tag to reset their background.
            tv.setTag("topTitle_" + i);
            tv.setId(i);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearRowFlags();
                    clearTitleSelection();
                    resetRowOffsets();
                    // The chosen column is recorded in every row; productCount equals rows.length,
                    // so all rows are covered.
                    for (int j = 0; j < productCount; j++) rows[j].selectedColumn = v.getId();
                    // Painted after clearTitleSelection has reset every header cell to black, so
                    // only this cell stays highlighted.
                    v.setBackgroundColor(selectedColor);
                    uiHandler.sendEmptyMessage(msgNotifyData);
                }
            });

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, titleHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.addView(tv, params);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(columnWidth - 10, DisplayUtil.dpToPx(activity, 3));
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            View lineView = new View(activity);
            lineView.setBackgroundColor(lineColor);
            lineView.setTag("line_" + i + "_" + codes[i]);
            lineView.setVisibility(View.GONE);
            titleLayout.addView(lineView, lp1);
            dataLayout.addView(titleLayout, new LinearLayout.LayoutParams(columnWidth, titleHeight));
        }
    }

    /**
     * Builds one ItemState per row: row 0 is the base with rate "1", and each other row takes its
     * rate pair from the matching item's deal. Then it fills every cell of a fresh crossRates
     * matrix. Each deal must be a numeric, non-zero string, since it goes through new BigDecimal
     * and is used as a divisor.
     */
    private void initRows() {
        // An existing array is reused; it is only allocated when rows is still null.
        if (rows == null) rows = new ItemState[productCount];

        rows[0] = new ItemState();
        rows[0].code = "";
        rows[0].name = layoutProperties.getProperty("USDD", "");
        rows[0].rate = "1";
        rows[0].inverseRate = "";
        rows[0].state = -1;
        rows[0].secondForegroundColor = selectedColor;
        rows[0].backgroundColor = selectedColor;
        rows[0].foregroundColor = selectedColor;

        for (int i = 0; i < productCount - 1; i++) {
            rows[(i + 1)] = new ItemState();
            rows[(i + 1)].code = items.get(i).code;
            rows[(i + 1)].rate = items.get(i).deal;
            rows[(i + 1)].name = items.get(i).name;

            rows[(i + 1)].state = -1;
            rows[(i + 1)].secondForegroundColor = selectedColor;
            rows[(i + 1)].backgroundColor = selectedColor;
            rows[(i + 1)].foregroundColor = selectedColor;

            BigDecimal bigdecimal = new BigDecimal(rows[(i + 1)].rate);
            BigDecimal bigdecimal1 = new BigDecimal("1");

            // For the codes tested here, including AUDD, the deal is stored as the inverse rate
            // and its reciprocal becomes the rate; every other code keeps the deal as the rate.
            if ((items.get(i).code.equals("")) || (items.get(i).code.equals("")) || (items.get(i).code.equals("AUDD")) || (items.get(i).code.equals(""))) {
                rows[(i + 1)].inverseRate = items.get(i).deal;
                // The reciprocal is floored to 10 decimals, so a deal of "3" gives 0.3333333333
                // and a deal of "4" gives 0.2500000000.
                rows[(i + 1)].rate = bigdecimal1.divide(bigdecimal, 10, BigDecimal.ROUND_FLOOR).toPlainString();
            } else {
                rows[(i + 1)].inverseRate = bigdecimal1.divide(bigdecimal, 10, BigDecimal.ROUND_FLOOR).toPlainString();
                rows[(i + 1)].rate = items.get(i).deal;
            }
        }

        // A new matrix starts all cells at null, so updateCrossCell fills each one without setting
        // a changed flag.
        crossRates = new String[productCount][productCount];

        for (int i = 0; i < productCount; i++) {
            for (int j = 0; j < productCount; j++) {
                updateCross(rows, i, j);
            }
        }
    }

    /**
     * Recomputes one cell and lets the change flash the row's header underline.
     */
    private void updateCross(final ItemState[] rows, int row, int col) {
        updateCrossCell(rows, row, col, true);
    }

    /**
     * Recomputes one cell. The diagonal is "1.00", row 0 copies the column row's rate, and other
     * rows multiply the column row's rate by this row's inverse rate. A null cell is filled
     * silently; a cell whose value differs is replaced and, when updateView is true, marks the row
     * changed.
     */
    private void updateCrossCell(final ItemState[] rows, int row, int col,
                                 boolean updateView) {
        // Cleared on every call, so the flag only reflects the cell computed in this call.
        rows[row].changed = false;
        if (row == col) {
            crossRates[row][col] = "1.00";
        } else if (row == 0) { // USDD
            String crossValue = crossRates[row][col];
            // A null cell is a first fill, and an equal value needs no change, so neither sets the
            // changed flag.
            if (crossValue == null || crossValue.equals(rows[col].rate)) {
                if (crossRates[row][col] == null) {
                    crossRates[row][col] = rows[col].rate;
                }
            } else {
                if (updateView) {
                    rows[row].changed = true;
                }
                crossRates[row][col] = rows[col].rate;
            }
        } else if (row == 0) {
            crossRates[row][col] = "--";
        } else {
            // Rows above 0 always have a numeric inverseRate from initRows or onQuoteUpdate; row
            // 0's empty inverseRate is never read here, since row 0 is handled above.
            BigDecimal b1 = new BigDecimal(rows[col].rate);
            BigDecimal b2 = new BigDecimal(rows[row].inverseRate);

            // BigDecimal multiplication is exact, so the scale of the product is the sum of both
            // scales: 0.25 times 4 gives 1.00.
            String crossValue = b1.multiply(b2)
                    .toString();
            if (crossValue.endsWith(".")) {
                crossValue = crossValue.substring(0, crossValue.length() - 1);
            } else if (crossValue.indexOf("") > -1) {
                crossValue = "";
            } else {
                if (crossValue.length() > 6) {
                    crossValue = crossValue.substring(0, 6);
                }
            }

            if (crossRates[row][col] == null || crossRates[row][col].equals(crossValue)) {
                if (crossRates[row][col] == null) {
                    crossRates[row][col] = crossValue;
                }
            } else {
                if (updateView) rows[row].changed = true;
                crossRates[row][col] = crossValue;
            }
        }

        // initRows runs from onCreate before dataLayout exists, so the first fill flashes nothing;
        // later updates flash the header underline tagged with this row's index and code.
        if (dataLayout != null && updateView) {
            View expandableListView = dataLayout.findViewWithTag("line_" + row + "_" + codes[row]);
            if (rows[row].changed || System.currentTimeMillis() - rows[row].updateTime < flashDuration) {
                StockStatusStyler.flashView(rows[row], expandableListView, flashDuration);

            }
        }
    }

    /**
     * Creates the scroller once, sizes the header strip, creates the adapter and wires a scroll
     * listener that mirrors horizontal gestures across the header and every visible row. The
     * adapter is attached through a msgSetAdapter message, which also dismisses the progress
     * indicator.
     */
    private void setupListView() {
        if (scroller == null) scroller = ScrollerCompat.create(activity);
        dataLayout.setScroller(scroller);

        dataLayout.setIsCrossExchange(true);
        dataLayout.updateHeight();

        // The header strip spans all columns, the same width as each row's data strip.
        dataLayout.getLayoutParams().width = columnWidth * productCount;

        adapter = new GroupAdapter();

        // Only rows currently on screen are moved by these callbacks; rows bound later take their
        // position from scrollOffset in getGroupView.
        listView.init(activity, new FinanceListExpanableListView.ScrollListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onTouchDown(float f, float g) {
                // Kept so onTouchUp can tell a tap from a drag.
                lastTouchX = f;
                lastTouchY = g;

                // A new press stops any running fling.
                scroller.abortAnimation();
                dataLayout.invalidate();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data) != null) {
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data).invalidate();
                    }

                }

            }

            @Override
            public void onScrollX(int offsetX) {
                // Moving left while already at or before 0 snaps the header and every row to 0.
                if (dataLayout.getScrollX() <= 0 && offsetX < 0) {

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data).scrollTo(0, 0);
                        }
                    }

                    dataLayout.scrollTo(0, 0);
                    scrollOffset = 0;
                } else if (dataLayout.getScrollX() > scrollColumns * columnWidth && offsetX > 0) {

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data).scrollTo(scrollColumns * columnWidth, 0);
                        }
                    }
                    // Moving right while already past scrollColumns * columnWidth snaps everything
                    // to that bound; in the 6-product example a strip at 830 px snaps back to 810
                    // px.
                    dataLayout.scrollTo(scrollColumns * columnWidth, 0);
                    scrollOffset = scrollColumns * columnWidth;
                } else {

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data) != null) {
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.list_item_cross_exchange_column_data).scrollBy(offsetX, 0);
                        }
                    }
                    // Within the bounds the header and rows move by the same delta, and
                    // scrollOffset keeps the running total.
                    dataLayout.scrollBy(offsetX, 0);
                    scrollOffset = scrollOffset + offsetX;
                }
            }

            @Override
            public void onTouchUp(float f, float g) {
                // A tap must stay within the slop on both axes; anything larger was a drag and
                // changes no selection.
                if (Math.abs(lastTouchX - f) > DisplayUtil.dpToPx(activity, touchSlopDp)
                        || Math.abs(lastTouchY - g) > DisplayUtil.dpToPx(activity, touchSlopDp)) {
                    // Ignore
                } else {
                    // selectedRow comes from the row view's onTouch; at -1 no row has been touched
                    // yet.
                    if (selectedRow >= 0) {
                        clearRowFlags();
                        clearTitleSelection();
                        resetRowOffsets();
                        rows[selectedRow].cellSelected = true;
                        // Converts the screen x into a position within the data strip by adding
                        // the scroll offset and subtracting the fixed title column: a tap at 400
                        // px with offset 270 and width 270 gives 400.
                        rows[selectedRow].touchX = f + scrollOffset - columnWidth;
                        uiHandler.sendEmptyMessage(msgNotifyData);
                    }
                }
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                                int maxY, int overX, int overY) {
                // The fling starts from the header's own scroll position, and its maximum x is
                // forced to scrollColumns * columnWidth in place of the passed maxX.
                scroller.fling(dataLayout.getScrollX(), startY, velocityX, velocityY, minX, scrollColumns*columnWidth, minY, maxY, overX, overY);
                dataLayout.invalidate();

                for (int j = 0; j < listView.getChildCount(); j++) {
                    if (((RelativeLayout) listView.getChildAt(j)).findViewById(ViewIds.list_item_cross_exchange_column_data) != null) {
                        ((RelativeLayout) listView.getChildAt(j)).findViewById(ViewIds.list_item_cross_exchange_column_data).invalidate();
                    }
                }
                // scrollOffset takes the fling's end position at once, before the animation has
                // run.
                scrollOffset = scroller.getFinalX();

            }

            public void onItemClick(int index, String text) {
            }

            public void onItemLongClick(int index, String text) {
            }

            public void onRefresh() {
            }

            public void onLoadMore() {
            }
        });

        // Removes the expand arrows, since groups have no children.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(Color.BLACK);

        listView.setOnGroupExpandListener(null);

        // Attaching goes through the handler, which also dismisses the progress indicator.
        uiHandler.sendEmptyMessage(msgSetAdapter);
    }

    /**
     * Clears the row, column and cell flags on every row; used with clearTitleSelection and
     * resetRowOffsets so only one kind of selection is active at a time.
     */
    private void clearRowFlags() {
        for (int i = 0; i < rows.length; i++) {
            rows[i].rowSelected = false;
            rows[i].columnSelected = false;
            rows[i].cellSelected = false;
        }
    }

    /**
     * A touchX of -1 means no cell position is recorded for the row.
     */
    private void resetRowOffsets() {
        for (int i = 0; i < productCount; i++) {
            rows[i].touchX = -1;
        }
    }

    /**
     * Resets every header cell's background and each row's selectedColumn; it needs
     * buildTitleColumns to have added the "topTitle_" cells to dataLayout.
     */
    private void clearTitleSelection() {
        for (int i = 0; i < productCount; i++) {
            dataLayout.findViewWithTag("topTitle_" + i).setBackgroundColor(0xff000000);
            rows[i].selectedColumn = -1;
        }
    }

    /**
     * Updates the grid after a push for item index: refreshes row index + 1's rate pair and stamps
     * updateTime, then recomputes that row's cells with flashing and that column in every row
     * without it. It does nothing before rows and crossRates exist.
     */
    private void onQuoteUpdate(int index) {
        if (rows == null || crossRates == null) {
            return;
        }
        rows[index + 1].code = items.get(index).code;
        rows[index + 1].rate = items.get(index).deal;
        rows[index + 1].name = items.get(index).name;
        rows[index + 1].state = -1;
        // The timestamp makes the row flash on every redraw for the next flashDuration ms.
        rows[index + 1].updateTime = System.currentTimeMillis();
        BigDecimal bigdecimal = new BigDecimal(rows[(index + 1)].rate);
        BigDecimal bigdecimal1 = new BigDecimal("1");

        // The same per-code swap of rate and inverse rate as in initRows.
        if ((items.get(index).code.equals("")) || (items.get(index).code.equals("")) || (items.get(index).code.equals("AUDD")) || (items.get(index).code.equals(""))) {
            rows[(index + 1)].inverseRate = items.get(index).deal;
            rows[(index + 1)].rate = bigdecimal1.divide(bigdecimal, 10, BigDecimal.ROUND_FLOOR).toPlainString();
        } else {
            rows[(index + 1)].inverseRate = bigdecimal1.divide(bigdecimal, 10, BigDecimal.ROUND_FLOOR).toPlainString();
            rows[(index + 1)].rate = items.get(index).deal;
        }

        // Recomputes every cell of the updated row, letting changes flash its header underline.
        for (int i = 0; i < productCount; i++) {
            updateCross(rows, index + 1, i);
        }

        // Recomputes the updated column in every row; updateView false keeps these cells from
        // flashing.
        for (int i = 0; i < productCount; i++) {
            updateCrossCell(rows, i, index + 1, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate, so items and the code maps exist; the subscription is ended again
        // in onPause.
        subscribeQuotes();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Items are stored as a simple string along with both maps and the count; onCreate
        // restores them from these keys.
        super.onSaveInstanceState(bundle);

        bundle.putString("ItemSetString", STKItem.getSimpleListString(items));
        bundle.putBundle("mPosition", positions);
        bundle.putBundle("mName", name);
        bundle.putInt("count", productCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Row and header heights are initialised from the screen size before any layout calls
        // updateHeight.
        super.onCreate(savedInstanceState);

        final float sw = DisplayUtil.getScreenWidth(activity);
        final float sh = DisplayUtil.getScreenHeight(activity);
        FinanceRowLayout.initHeights(activity, sw, sh);
        FinanceDataLayout.initHeights(activity, sw, sh);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        if (savedInstanceState == null) {
            items = new ArrayList<STKItem>();
            ArrayList<STKItem> tmpItemSet = new ArrayList<STKItem>();
            positions = new Bundle();
            name = new Bundle();
            // Without an "ItemSet" entry the list stays empty and the grid has only the base row.
            if (configBundle.containsKey("ItemSet")) tmpItemSet = configBundle.getParcelableArrayList("ItemSet");
            for (int i = 0; i < tmpItemSet.size(); i++) {
                // Items coded "XAUD", items with an empty code and items with a set error are left
                // out of the grid.
                if ((!tmpItemSet.get(i).code.equals("XAUD")) && (!tmpItemSet.get(i).code.equals(""))
                        && (tmpItemSet.get(i).error == null)) {
                    items.add(tmpItemSet.get(i));
                    name.putString(tmpItemSet.get(i).code, tmpItemSet.get(i).name);
                }
            }
            // One extra row for the base.
            productCount = items.size() + 1;
        } else {
            items = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
            positions = savedInstanceState.getBundle("mPosition");
            name = savedInstanceState.getBundle("mName");
            productCount = savedInstanceState.getInt("count");
        }

        // With 6 products, 3 columns can be scrolled past.
        scrollColumns = productCount - 3;

        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4);

        codes = new String[productCount];
        codes[0] = "USDD";

        for (int i = 0; i < productCount - 1; i++) {
            codes[i + 1] = items.get(i).code;
        }
        titleHeight = DisplayUtil.dpToPx(activity, 48);
        textStyle = SkinUtility.getColor(ThemeColor.textColor);
        // Needs items, codes, productCount and layoutProperties, all set above.
        initRows();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActionBar().setDisplayOptions(16);
        View actionBarView;
        // When CommonInfo.stockIndex equals 3 the tag-based action bar layout is used; otherwise
        // the simple layout with id-based buttons.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
            actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The subscription is cleared and queued handler messages are dropped before
                    // leaving, so no pending row update runs after the page is gone; both branches
                    // pop the back stack the same way.
                    PublishTelegram.getInstance().sendClearMessage("");
                    uiHandler.removeCallbacksAndMessages(null);
                    if (CommonInfo.stockIndex == 3) {
                        getFragmentManager().popBackStack();
                    } else {

                        getFragmentManager().popBackStack();
                    }
                }
            });
            ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(layoutProperties.getProperty("BACK", ""));
            // This layout shows only the back button and the title.
            actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);

            ((TextView) actionBarView.findViewWithTag("Text")).setText(configBundle.getString("FunctionName"));
        } else {

            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
            actionBarView.findViewById(ViewIds.actionbar_left).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PublishTelegram.getInstance().sendClearMessage("");
                    uiHandler.removeCallbacksAndMessages(null);
                    if (CommonInfo.stockIndex == 3) {
                        getFragmentManager().popBackStack();
                    } else {

                        getFragmentManager().popBackStack();
                    }
                }
            });

            ((DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left)).setText(layoutProperties.getProperty("BACK", ""));
            ((DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right)).setVisibility(View.VISIBLE);
            ((DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right)).setText(layoutProperties.getProperty("CROSS_EXCHANGE_RIGHT"));
            ((DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramAnonymousView) {

                    // The right button pops the back stack directly, without sending the clear
                    // message or removing queued messages.
                    getFragmentManager().popBackStack();
                }
            });

            ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title)).setTextSize(DisplayUtil.dpToPx(activity, 20));
            ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title)).setGravity(17);
            ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title)).setText(configBundle.getString("FunctionName"));
        }

        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutRes.fragment_cross_exchange, container, false);
        FinanceRowLayout mainTitle = (FinanceRowLayout) rootView.findViewById(ViewIds.cross_exchange_main_title);
        mainTitle.updateHeight();

        dataLayout = (FinanceDataLayout) rootView.findViewById(ViewIds.cross_exchange_title_column_data);
        listView = (FinanceListExpanableListView) rootView.findViewById(ViewIds.cross_exchange_expanablelistview);

        // setupListView configures dataLayout before buildTitleColumns adds the header cells that
        // clearTitleSelection and updateCrossCell later look up.
        setupListView();
        buildTitleColumns();

        return rootView;
    }

    @Override
    public void onPause() {
        // Ends the quote subscription, removes the push listener and drops queued messages;
        // onResume subscribes again.
        super.onPause();
        PublishTelegram.getInstance().sendClearMessage("");
        NetworkManager.getInstance().removePushListener(pushListener);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCod, KeyEvent keyEvent) {
        switch (keyCod) {
            case KeyEvent.KEYCODE_BACK:
                PublishTelegram.getInstance().sendClearMessage("");
                uiHandler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCod, keyEvent);
    }
}
