/*
 * Shows the latest ticks of one STKItem as a table whose rows hold a label, deal price, change
 * against the previous close, volume and unit. The table is built only by an explicit bindViews
 * call, not on inflation, and its row count and row click handler are fixed at that moment.
 * setRows and setOrderPriceListener must therefore come first, and updateTicks needs bindViews to
 * have run. updateTicks points tickList at the item's board-lot or odd-lot list and fills the
 * columns in turn. Rows past the tick count keep their previous contents, and onClose restores the
 * "--" placeholders and drops the list.
 */
package com.drateto.trade.widget;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import android.graphics.Color;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.drateto.securities.object.TickSizeTable;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;
import app.ui.colors.ThemeColors;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PriceDetailView extends LinearLayout implements OrderPriceListener {

    final String logTag = "PriceDetailView";

    private Context context;
    /**
     * Indexed [row][column]. Its row count is the value of rows when bindViews ran, so rows must
     * not grow after that.
     */
    private DratetoTextView[][] cells;
    private int rows = 2;

    /**
     * Column positions shared by every fill and reset loop; the unit column is last.
     */
    private final int columnCount = 5;//column count
    private final int labelColumn = 0;
    private final int dealColumn = 1;//成交價
    private final int upDownColumn = 2;//	漲跌
    private final int volumeColumn = 3;//	單量
    private final int unitColumn = 4;//張


    public int getROWS() {
        return rows;
    }

    /**
     * Taken from the first list entry, elements 4 and 0, after each update; onClose clears them.
     */
    String lastStamp = "";
    String lastLabel = "";

    OnClickListener orderPriceListener = null;

    /**
     * Each entry is one tick as a String array. Element 0 is the row label, 3 is the deal price
     * and 6 is the volume; 1, 2 and 5 only choose the volume colour, and 4 is kept as lastStamp.
     */
    ArrayList<String[]> tickList = new ArrayList<String[]>();

    public PriceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns the list last assigned; after updateTicks this is the STKItem's own list object.
     */
    public ArrayList<String[]> getTickArray() {
        return this.tickList;
    }

    /**
     * Builds one TableRow per row with five cells each, all starting as "--" at a scaled size of
     * 16.
     */
    public void bindViews() {

        View view = View.inflate(getContext(), LayoutIds.order_price_detail, null);
        if (view != null) {
            super.addView(view);

            TableLayout tableLayout = view.findViewById(ViewIds.PriceViewForm_V2);

            cells = new DratetoTextView[rows][columnCount];

            for (int i = 0; i < rows; i++) {
                TableRow tablerow = new TableRow(this.context);
                for (int k = 0; k < columnCount; k++) {

                    float weight = 1f;
                    cells[i][k] = new DratetoTextView(this.context);
                    cells[i][k].setText("--");
                    cells[i][k].setGravity(Gravity.CENTER);
                    cells[i][k].setTextSize(DisplayUtil.getScaledTextSize(this.context, 16));

                    // The label column is left-aligned with weight 1.5, volume has 0.75, unit has
                    // 0.25, and the deal and change columns keep 1, so the weights in a row sum to
                    // 4.5.
                    if (k == labelColumn) {
                        cells[i][k].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        weight = 1.5f;
                    } else if (k == volumeColumn) {
                        weight = 0.75f;
                    } else if (k == unitColumn) {
                        weight = 0.25f;
                    }

                    LayoutParams layoutParams = new TableRow.LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT,
                            weight);

                    cells[i][k].setLayoutParams(layoutParams);

                    // The listener goes on the whole row, tagged with its index so the handler can
                    // tell which row was clicked. A listener set after bindViews is never attached
                    // to the rows.
                    if (orderPriceListener != null) {
                        tablerow.setTag(i);
                        tablerow.setOnClickListener(orderPriceListener);
                    }

                    tablerow.addView(cells[i][k]);
                }
                tableLayout.addView(tablerow, new TableLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        1.0f));
            }
        }
    }


    /**
     * Affects only loops and a later bindViews; the cells array keeps the size it was built with.
     */
    public void setRows(int _rows) {
        rows = _rows;
    }

    @Override
    public void onPriceSelected(STKItem STKItem, TickSizeTable tickSizeTable) {
        updateTicks(STKItem, tickSizeTable, false);
    }

    @Override
    public void onClose() {
        // cells is null until bindViews has run, so the reset is skipped before that.
        if (cells != null && cells.length > 0) {
            resetAllCells();
        }

        lastStamp = "";
        lastLabel = "";
        // A new list is assigned rather than clearing the old one, so the STKItem's tick list is
        // left intact.
        tickList = new ArrayList<String[]>();
    }

    /**
     * Only rows that have a tick are invalidated.
     */
    private void invalidateColumn(int columnIndex) {
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {
                cells[i][columnIndex].invalidate();
            }
        }
    }

    /*更新明細資料*/
    public void updateTicks(STKItem STKItem, TickSizeTable tickSizeTable, boolean isOdd) {

        // isOdd selects the item's oddIntraTick list and otherwise its tick list. A null item or
        // an empty or null list clears the label, deal, change and volume columns but leaves the
        // unit column.
        if (STKItem != null) {

            if (isOdd) {
                tickList = STKItem.oddIntraTick;
            } else {
                tickList = STKItem.tick;
            }

            if (tickList == null || tickList.size() == 0) {
                clearCells();
                return;
            }

            if (tickList.size() == 0) {
                return;
            }

            // The first matching branch wins, and type "GD" takes precedence over any market type.
            // Odd-lot ticks skip the "張" branch, so market types "03", "04" and "10" still show
            // "口" while every other odd-lot item shows "股".
            if (TextUtils.equals("GD", STKItem.type)) {
                setUnitTextView("台兩");
            } else if (!isOdd && (TextUtils.equals("07", STKItem.marketType) ||
                    TextUtils.equals("08", STKItem.marketType) ||
                    TextUtils.equals("06", STKItem.marketType))) {
                setUnitTextView("張");
            } else if (TextUtils.equals("03", STKItem.marketType) ||
                    TextUtils.equals("04", STKItem.marketType) ||
                    TextUtils.equals("10", STKItem.marketType)) {
                setUnitTextView("口");
            } else if (TextUtils.equals("09", STKItem.marketType) ||
                    TextUtils.equals("11", STKItem.marketType) ||
                    TextUtils.equals("12", STKItem.marketType) ||
                    TextUtils.equals("13", STKItem.marketType) ||
                    isOdd) {
                setUnitTextView("股");
            } else {
                setUnitTextView("張");
            }

            invalidateColumn(unitColumn);
            fillLabels();
            invalidateColumn(labelColumn);
            setDealTextView(STKItem);
            setUpDownTextView(STKItem);
            invalidateColumn(dealColumn);
            invalidateColumn(upDownColumn);
            setVolumeTextView(STKItem);
            invalidateColumn(volumeColumn);

            lastStamp = tickList.get(0)[4];
            lastLabel = tickList.get(0)[0];
        } else {
            clearCells();
        }

        // This also runs after a null item, setting the label and unit text colour back to the
        // default on every row, including rows that have no tick.
        for (int i = 0; i < rows; i++) {
            for (int k = 0; k < columnCount; k++) {
                cells[i][labelColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
                cells[i][unitColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
            }
        }
    }

    /**
     * Unlike clearCells, this also restores the unit column, using the label style.
     */
    private void resetAllCells() {
        for (int i = 0; i < rows; i++) {
            styleLabelCell(cells[i][labelColumn]);
            styleDealCell(cells[i][dealColumn]);
            styleDealCell(cells[i][upDownColumn]);
            styleVolumeCell(cells[i][volumeColumn]);
            styleLabelCell(cells[i][unitColumn]);
        }
    }

    private void clearCells() {
        for (int i = 0; i < rows; i++) {
            styleLabelCell(cells[i][labelColumn]);
            styleDealCell(cells[i][dealColumn]);
            styleDealCell(cells[i][upDownColumn]);
            styleVolumeCell(cells[i][volumeColumn]);
        }
    }

    /**
     * The three placeholder styles differ only in gravity: deal cells keep theirs, label cells go
     * left and volume cells go centre.
     */
    private void styleDealCell(DratetoTextView cell) {
        cell.setText("--");
        cell.setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
        cell.setTextSize(DisplayUtil.getScaledTextSize(context, 16));
        cell.invalidate();
    }

    private void styleLabelCell(DratetoTextView cell) {
        cell.setText("--");
        cell.setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
        cell.setGravity(Gravity.LEFT);
        cell.setTextSize(DisplayUtil.getScaledTextSize(context, 16));
        cell.invalidate();
    }

    private void styleVolumeCell(DratetoTextView cell) {
        cell.setText("--");
        cell.setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(DisplayUtil.getScaledTextSize(context, 16));
        cell.invalidate();
    }

    private void fillLabels() {
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {
                cells[i][labelColumn].setText(tickList.get(i)[0]);
            }
        }
    }

    private void setDealTextView(STKItem STKItem) {
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {
                cells[i][dealColumn].setStkItemKey("SIMPLE_PRICE");
                cells[i][dealColumn].setSTKItem(STKItem);
                cells[i][dealColumn].setText(tickList.get(i)[3]);
            }
        }
    }

    /**
     * For each row with a tick, PrefStore.formatDiff formats tick price minus yClose with as many
     * decimals as the difference has.
     */
    private void setUpDownTextView(STKItem STKItem) {
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {

                cells[i][upDownColumn].setStkItemKey("SIMPLE_UPDN_PRICE");
                cells[i][upDownColumn].setSTKItem(STKItem);

                String diff;
                try {
                    BigDecimal tmp = new BigDecimal(tickList.get(i)[3]);
                    BigDecimal yclose = new BigDecimal(STKItem.yClose);
                    // Takes the count of digits after the point in the difference written as a
                    // double. For example 0.05 is written "0.05", which gives 2.
                    String diffText = String.valueOf(tmp.subtract(yclose).doubleValue());
                    int pCount = diffText.length() - diffText.indexOf('.') - 1;
                    diff = PrefStore.formatDiff(pCount, tickList.get(i)[3], STKItem.yClose);
                    // A result made only of zeros, such as "0" or "0.00", shows "--", the same as
                    // a missing yClose or a non-numeric price that throws.
                    if (diff.matches("^[0]+(\\.[0]+)?$"))
                        diff = "--";
                } catch (Exception ex) {
                    diff = "--";
                }

                cells[i][upDownColumn].setText(diff);
            }
        }
    }

    /**
     * Element 6 is written as it is first and then replaced for the divided case below; the colour
     * pass runs after all rows are filled.
     */
    private void setVolumeTextView(STKItem STKItem) {
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {
                cells[i][volumeColumn].setText(tickList.get(i)[6]);
                // Only board-lot ticks of market type "06" show volume divided by the item's unit,
                // which is 1000 when unit is null. For example, 5000 becomes "5.0" and is shown as "5".
                if (tickList != STKItem.oddIntraTick
                        && !TextUtils.isEmpty(STKItem.marketType) && STKItem.marketType.equals("06")) {
                    String unit = STKItem.unit;
                    if (unit == null) {
                        unit = "1000";
                    }
                    // If either value fails to parse, the cell shows "--".
                    String volume = "--";
                    try {
                        volume = String.valueOf(Double.parseDouble(tickList.get(i)[6]) / Double.parseDouble(unit));
                    } catch (Exception ex) {
                    }

                    // A trailing ".0" is dropped, so 5000 over 1000 shows "5", while 500 over 1000
                    // stays "0.5".
                    if (volume.endsWith(".0")) {
                        cells[i][volumeColumn].setText(volume.substring(0, volume.indexOf(".")));
                    } else {
                        cells[i][volumeColumn].setText(volume);
                    }
                }
            }
        }

        colorDealCells();
    }

    /*動態變色*/
    private void colorDealCells() {

        // Only the volume column is coloured, and the checks run in order. A null or "0" price
        // keeps the default colour. A price equal to element 1 is green and one equal to element 2
        // is red; after that, element 5 of "0" is green and "1" is red. For example, price "10"
        // with element 1 "9.9" and element 2 "10" is red.
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {
                if (tickList.get(i)[3] == null || tickList.get(i)[3].equals("0")) {// 成交價
                    cells[i][volumeColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
                } else {
                    if (tickList.get(i)[3].equals(tickList.get(i)[1])) {
                        cells[i][volumeColumn].setTextColor(Color.GREEN);
                    } else if (tickList.get(i)[3].equals(tickList.get(i)[2])) {
                        cells[i][volumeColumn].setTextColor(Color.RED);
                    } else if (tickList.get(i)[5] == null) {
                        cells[i][volumeColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
                    } else if (tickList.get(i)[5].equals("0")) {
                        cells[i][volumeColumn].setTextColor(Color.GREEN);
                    } else if (tickList.get(i)[5].equals("1")) {
                        cells[i][volumeColumn].setTextColor(Color.RED);
                    } else if (CommonInfo.stockIndex == 0 && tickList.get(i)[3].equals("--")) {
                        cells[i][volumeColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
                    } else {
                        cells[i][volumeColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.tickNeutralColor));
                    }
                }
            }
        }
    }

    /**
     * Rows whose label is null or "--" show "--" in the default colour instead of the unit text.
     */
    private void setUnitTextView(String text) {
        for (int i = 0; i < rows; i++) {
            if (i < tickList.size()) {
                if (tickList.get(i)[0] == null || tickList.get(i)[0].equals("--")) {
                    cells[i][unitColumn].setTextColor(SkinUtility.getSkinColor(ThemeColors.defaultTextColor));
                    cells[i][unitColumn].setText("--");
                } else {
                    cells[i][unitColumn].setText(text);
                    cells[i][unitColumn].invalidate();
                }
            }
        }
    }

    @Override
    public void setOrderPriceListener(OnClickListener listener) {
        this.orderPriceListener = listener;
    }
}
