/*
 * Draws one quote row as three text cells, each with a thin bar underneath whose colour changes in
 * steps as time passes since that cell was last recorded. init sets sizes, a six-entry palette and
 * a 1500 ms total from the hosting Activity. recordTime stores per-cell timestamps in nested
 * Bundles keyed by stock code and then column key, and drawCells reads those Bundles during onDraw
 * to pick each bar's colour. Both methods reuse the rowBundle and cellBundle fields as scratch
 * references. setStkItem must run before the first draw; highlight bars appear only for rows once
 * setStkCode has set rowNumber.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;

public class FinanceTextViewSimple extends View {
    // view attribute
    private int columnHeight;

    /**
     * Pixel width of one cell; init sets it to a quarter of the screen width, and every cell's x
     * range is derived from it.
     */
    private int columnWidth;

    /**
     * Inset in px from a cell's left edge, used by both the text box and the bar beneath it.
     */
    private int leftPadding;

    /**
     * Inset in px subtracted from a cell's right edge, columnWidth * (col + 1).
     */
    private int rightPadding;

    /**
     * Text size in px passed to PriceTextRenderer; init converts 18 dp.
     */
    private int fontSize;

    /**
     * Gravity constant handed to the renderer to place text within each cell; init uses
     * Gravity.RIGHT.
     */
    private int gravity;

    /* 本身的Params */
    private String[] columnKey;

    /**
     * Row keys for drawCells: stkCode[row] selects a row Bundle inside rowsBundle.
     */
    private String[] stkCode;

    /**
     * Quote drawn by onDraw; its upPrice, downPrice and deal also decide whether any bars are
     * drawn.
     */
    private STKItem stkItem;

    /**
     * Number of columns drawCells walks; init and setColumnKey keep it equal to columnKey.length.
     */
    private int columnNumber;

    /**
     * Number of rows drawCells walks; zero until setStkCode sets it, so no highlight bars are
     * drawn before then.
     */
    private int rowNumber;

    private NCData ncData;

    /**
     * Length in ms of one colour step; init derives 1500 / 6 = 250.
     */
    private int animationTime;

    /**
     * Elapsed ms from which a cell's bar stays on animationColorArray[4].
     */
    private int totalAnimationTime;

    /**
     * Bar thickness in px; every bar spans from columnHeight minus this down to columnHeight.
     */
    private int animationLineHeight;

    /**
     * Bar colours by elapsed time. With the defaults, [0] covers 250–499 ms and each later index
     * covers the next 250 ms up to [3] at 1000–1249 ms, [4] applies from 1500 ms on, and [5] is
     * used otherwise and for the base bar under every cell.
     */
    private int[] animationColorArray;

    /**
     * Index into columnKey whose key, with "SIMPLE" appended, is drawn in the third cell;
     * columnKey.length must exceed it.
     */
    private int columnThreeIndex;

    /**
     * Timestamp table: stock code maps to a row Bundle, column key maps to a cell Bundle, and the
     * cell holds a long under that same column key. It stays null until the first valid recordTime
     * call.
     */
    private Bundle rowsBundle;

    /**
     * Scratch reference to the row Bundle last fetched or created; recordTime and drawCells both
     * overwrite it.
     */
    private Bundle rowBundle;

    /**
     * Scratch reference to the cell Bundle last fetched or created, shared by recordTime and
     * drawCells in the same way.
     */
    private Bundle cellBundle;

    private final String tag = "FinanceTextViewSimple";

    private final boolean debug = false;

    /**
     * Created once in init; onDraw checks it is non-null and then replaces it with a fresh Paint
     * for each cell's base bar.
     */
    private Paint paint;

    /**
     * Inflation constructor; the context must be an Activity, because init casts it.
     */
    public FinanceTextViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * Draws the timed highlight bar under each recorded cell, coloured by elapsed time since its
     * stamp. With 250 ms steps, a cell stamped 800 ms ago matches the 750–999 ms branch and uses
     * animationColorArray[2]. The y range does not depend on the row, so bars from every row share
     * the strip along the bottom of the view.
     */
    private void drawCells(Canvas c) {
        for (int row = 0; row < rowNumber; row++) {
            if (rowsBundle == null) {
                break;
            }

            // getBundle returns null for a code with no recorded cells, and the inner loop's null
            // check then skips that whole row.
            rowBundle = rowsBundle.getBundle(stkCode[row]);

            for (int col = 0; col < columnNumber; col++) {
                if (rowBundle == null) {
                    break;
                }

                cellBundle = rowBundle.getBundle(columnKey[col]);

                // Only a cell Bundle that holds its timestamp gets a bar; inside the cell the key
                // is the column key itself, matching how recordTime writes it.
                if (cellBundle != null
                        && cellBundle.containsKey(columnKey[col])) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Branches are tested from the settled state downward, each comparing the same
                    // elapsed time against multiples of animationTime.
                    if ((System.currentTimeMillis() - cellBundle
                            .getLong(columnKey[col])) >= totalAnimationTime) {
                        paint.setColor(animationColorArray[4]);
                        c.drawRect(columnWidth * col + leftPadding, columnHeight
                                - animationLineHeight,
                                columnWidth * (col + 1) - rightPadding,
                                columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle
                            .getLong(columnKey[col])) >= (animationTime * 4)
                            &&
                            (System.currentTimeMillis() - cellBundle
                                    .getLong(columnKey[col])) < (animationTime * 5)) {
                        paint.setColor(animationColorArray[3]);
                        c.drawRect(columnWidth * col + leftPadding, columnHeight
                                - animationLineHeight,
                                columnWidth * (col + 1) - rightPadding,
                                columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle
                            .getLong(columnKey[col])) >= (animationTime * 3)
                            &&
                            (System.currentTimeMillis() - cellBundle
                                    .getLong(columnKey[col])) < (animationTime * 4)) {
                        paint.setColor(animationColorArray[2]);
                        c.drawRect(columnWidth * col + leftPadding, columnHeight
                                - animationLineHeight,
                                columnWidth * (col + 1) - rightPadding,
                                columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle
                            .getLong(columnKey[col])) >= (animationTime * 2)
                            &&
                            (System.currentTimeMillis() - cellBundle
                                    .getLong(columnKey[col])) < (animationTime * 3)) {
                        paint.setColor(animationColorArray[1]);
                        c.drawRect(columnWidth * col + leftPadding, columnHeight
                                - animationLineHeight,
                                columnWidth * (col + 1) - rightPadding,
                                columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle
                            .getLong(columnKey[col])) >= animationTime
                            &&
                            (System.currentTimeMillis() - cellBundle
                                    .getLong(columnKey[col])) < (animationTime * 2)) {
                        paint.setColor(animationColorArray[0]);
                        c.drawRect(columnWidth * col + leftPadding, columnHeight
                                - animationLineHeight,
                                columnWidth * (col + 1) - rightPadding,
                                columnHeight, paint);
                    } else {
                        // Reached when elapsed time is under one step (0–249 ms with defaults),
                        // falls in 1250–1499 ms, or is negative because the stamp is in the
                        // future.
                        paint.setColor(animationColorArray[5]);
                        c.drawRect(columnWidth * col + leftPadding, columnHeight
                                - animationLineHeight,
                                columnWidth * (col + 1) - rightPadding,
                                columnHeight, paint);
                    }
                }

            }
        }
    }

    /**
     * Sets fixed sizes and the palette, and loads columnKey through
     * StockItemHelper.loadColumnNames so that columnNumber follows its length. A context that is
     * not an Activity makes the cast throw ClassCastException.
     */
    private void init(Context context, AttributeSet attrs) {
        final Activity activity = (Activity) context;

        columnKey = StockItemHelper.loadColumnNames(activity);

        columnNumber = columnKey.length;
        // With this default the third cell reads columnKey[4], so the loaded column list needs at
        // least five names.
        columnThreeIndex = 4;
        // height in dp
        columnWidth = (int) (DisplayUtil.getScreenWidth((Activity) context) / 4f);
        columnHeight = DisplayUtil.dpToPx((Activity) context, 48);
        fontSize = DisplayUtil.dpToPx((Activity) context, 18);

        leftPadding = DisplayUtil.dpToPx((Activity) context, 5);
        rightPadding = DisplayUtil.dpToPx((Activity) context, 5);

        gravity = Gravity.RIGHT;
        animationLineHeight = DisplayUtil.dpToPx((Activity) context, 3);
        animationColorArray = new int[] { 0xCCFF23FF, 0x99FF23FF, 0x66FF23FF,
                0x33FF23FF,
                0x00FF23FF, 0x00000000 };
        totalAnimationTime = 1500;
        // 1500 / 6 = 250 ms per step; a later setAnimationColorArray call does not recompute this.
        animationTime = totalAnimationTime / animationColorArray.length;

        if (paint == null) {
            paint = new Paint();
        }
    }

    /**
     * Records or re-aligns the timestamp that drives a cell's highlight bar, creating any missing
     * row and cell Bundles. A blank code or key only prints an error. No redraw is requested, so
     * the new stamp shows on the next onDraw.
     */
    public void recordTime(String whichRowCode, String whichColumnKey) {
        if (whichRowCode == null || whichRowCode.length() == 0
                || whichColumnKey == null || whichColumnKey.length() == 0) {
            System.err.println("whichRowCode || whichColumnKey ERROR!");
        } else {
            // With no table yet, the table starts with this single cell.
            if (rowsBundle == null) {
                rowsBundle = new Bundle();
                rowBundle = new Bundle();
                cellBundle = new Bundle();
                cellBundle.putLong(whichColumnKey,
                        System.currentTimeMillis());
                rowBundle.putBundle(whichColumnKey, cellBundle);
                rowsBundle.putBundle(whichRowCode, rowBundle);
            } else {
                if (rowsBundle.containsKey(whichRowCode)) {
                    rowBundle = rowsBundle.getBundle(whichRowCode);
                    if (rowBundle.containsKey(whichColumnKey)) {
                        cellBundle = rowBundle.getBundle(whichColumnKey);
                        if (cellBundle.containsKey(whichColumnKey)) {
                            // An existing stamp is snapped to the start of its current step
                            // instead of restarted. With 250 ms steps, a stamp 1100 ms old becomes
                            // now - 1000, so drawCells sees exactly 1000 ms and picks
                            // animationColorArray[3].
                            long recordBundlerTime = cellBundle
                                    .getLong(whichColumnKey);
                            // A zero stamp is treated as not started, so the bar restarts from the
                            // current time.
                            if (recordBundlerTime == 0) {
                                cellBundle.putLong(whichColumnKey,
                                        System.currentTimeMillis());
                            } else {
                                // Past the full duration the stamp is pinned to now -
                                // totalAnimationTime, which keeps drawCells in its settled branch
                                // on every later draw.
                                if (System.currentTimeMillis() - recordBundlerTime > totalAnimationTime) {
                                    cellBundle
                                            .putLong(
                                                    whichColumnKey,
                                                    System.currentTimeMillis()
                                                            - totalAnimationTime);
                                } else if (
                                        System.currentTimeMillis() - recordBundlerTime >= (animationTime * 4)
                                                &&
                                                System.currentTimeMillis() - recordBundlerTime < (animationTime * 5)) {
                                    cellBundle
                                            .putLong(
                                                    whichColumnKey,
                                                    System.currentTimeMillis()
                                                            - (animationTime * 4));
                                } else if (
                                        System.currentTimeMillis() - recordBundlerTime >= (animationTime * 3)
                                                &&
                                                System.currentTimeMillis() - recordBundlerTime < (animationTime * 4)) {
                                    cellBundle
                                            .putLong(
                                                    whichColumnKey,
                                                    System.currentTimeMillis()
                                                            - (animationTime * 3));
                                } else if (
                                        System.currentTimeMillis() - recordBundlerTime >= (animationTime * 2)
                                                &&
                                                System.currentTimeMillis() - recordBundlerTime < (animationTime * 3)) {
                                    cellBundle
                                            .putLong(
                                                    whichColumnKey,
                                                    System.currentTimeMillis()
                                                            - (animationTime * 2));
                                } else if (
                                        System.currentTimeMillis() - recordBundlerTime >= animationTime
                                                &&
                                                System.currentTimeMillis() - recordBundlerTime < (animationTime * 2)) {
                                    cellBundle.putLong(whichColumnKey,
                                            System.currentTimeMillis()
                                                    - animationTime);
                                } else {
                                    // Under one step, in 1250–1500 ms with defaults, or with a
                                    // future stamp, the timestamp is left as it was.
                                    cellBundle.putLong(whichColumnKey,
                                            recordBundlerTime);
                                }
                            }
                        } else {
                            // The cell Bundle exists but lacks its key, so the stamp starts now.
                            cellBundle.putLong(whichColumnKey,
                                    System.currentTimeMillis());
                            rowBundle.putBundle(whichColumnKey, cellBundle);
                        }
                    } else {
                        // A new cell Bundle is made for this column.
                        cellBundle = new Bundle();
                        cellBundle.putLong(whichColumnKey,
                                System.currentTimeMillis());
                        rowBundle.putBundle(whichColumnKey, cellBundle);
                    }
                } else {
                    // New row and cell Bundles are made for the new row.
                    rowBundle = new Bundle();
                    cellBundle = new Bundle();
                    cellBundle.putLong(whichColumnKey,
                            System.currentTimeMillis());
                    rowBundle.putBundle(whichColumnKey, cellBundle);
                    rowsBundle.putBundle(whichRowCode, rowBundle);
                }
            }
        }
    }

    public int getAnimationLineHeight() {
        return animationLineHeight;
    }

    public int getAnimationTime() {
        return animationTime;
    }

    public int getColumnHeight() {
        return columnHeight;
    }

    public String[] getColumnKey() {
        return columnKey;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getColumnThreeIndex() {
        return columnThreeIndex;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getGravity() {
        return gravity;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String[] getStkCode() {
        return stkCode;
    }

    public STKItem getStkItem() {
        return stkItem;
    }

    public int getTotalAnimationTime() {
        return totalAnimationTime;
    }

    /**
     * Draws the three text cells, a base bar under each, and then the timed highlight bars on top.
     * When the deal price equals the up or down price, both kinds of bar are skipped and only text
     * is drawn. stkItem is read without a null check.
     */
    @Override
    protected void onDraw(Canvas c) {
        // Always draws exactly three cells. Cells 0 and 1 use columnKey[0] and columnKey[1]; cell
        // 2 uses columnKey[columnThreeIndex] plus "SIMPLE".
        for (int col = 0; col < 3; col++) {

            if (col < 2) {
                // Each cell spans columnWidth * col + leftPadding to columnWidth * (col + 1) -
                // rightPadding, from y 0 to columnHeight. With 270 px cells, cell 1 runs from 270
                // + leftPadding to 540 - rightPadding.
                PriceTextRenderer.drawItemText(getContext(), stkItem, null,
                        columnKey[col],
                        columnWidth * col + leftPadding, 0, columnWidth
                                * (col + 1) - rightPadding, columnHeight, c, fontSize,
                        gravity,
                        null);
            } else {
                PriceTextRenderer.drawItemText(getContext(), stkItem, null,
                        columnKey[columnThreeIndex] + "SIMPLE", columnWidth * col
                                + leftPadding, 0, columnWidth * (col + 1) -
                                rightPadding, columnHeight, c, fontSize, gravity, null);
            }

            // The field is non-null after init, so this branch runs for every cell and replaces
            // the field with a new Paint coloured animationColorArray[5].
            if (paint != null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(animationColorArray[5]);

                if (stkItem.upPrice != null
                        && stkItem.upPrice.equals(stkItem.deal)) {
                    // 移除收盤、成交價邊框在漲停、跌停的顯示
                } else if (stkItem.downPrice != null
                        && stkItem.downPrice.equals(stkItem.deal)) {
                    // 移除收盤、成交價邊框在漲停、跌停的顯示
                } else {
                    // The base bar sits in the same strip that drawCells paints later, so a
                    // recorded cell's timed colour lands over it.
                    c.drawRect(columnWidth * col + leftPadding, columnHeight
                                    - animationLineHeight,
                            columnWidth * (col + 1) - rightPadding,
                            columnHeight, paint);
                }

            }
        }

        // This repeats the loop's price test, so highlight bars are dropped under the same
        // condition as base bars.
        if (stkItem.upPrice != null
                && stkItem.upPrice.equals(stkItem.deal)) {
            // 移除收盤、成交價邊框在漲停、跌停的顯示
        } else if (stkItem.downPrice != null
                && stkItem.downPrice.equals(stkItem.deal)) {
            // 移除收盤、成交價邊框在漲停、跌停的顯示
        } else {
            drawCells(c);
        }
    }

    /**
     * drawCells and onDraw read indices 0 through 5, so the array needs at least six entries.
     */
    public void setAnimationColorArray(int[] animationColorArray) {
        this.animationColorArray = animationColorArray;
    }

    public void setAnimationLineHeight(int animationLineHeight) {
        this.animationLineHeight = animationLineHeight;
    }

    /**
     * Sets the step length directly; totalAnimationTime is not changed, and neither setter updates
     * the other.
     */
    public void setAnimationTime(int animationTime) {
        this.animationTime = animationTime;
    }

    /**
     * unit:px
     * 
     * @param columnHeight
     */
    public void setColumnHeight(int columnHeight) {
        this.columnHeight = columnHeight;
    }

    /**
     * Also updates columnNumber so drawCells walks the new keys; a null array throws
     * NullPointerException.
     */
    public void setColumnKey(String[] columnKey) {
        this.columnKey = columnKey;

        columnNumber = columnKey.length;
    }

    /**
     * unit:px
     * 
     * @param columnWidth
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * onDraw reads columnKey at this index for the third cell, so it must stay below
     * columnKey.length.
     */
    public void setColumnThreeIndex(int columnThreeIndex) {
        this.columnThreeIndex = columnThreeIndex;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * unit:px
     * 
     * @param leftPadding
     */
    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    /**
     * Stores the data, then requests a layout pass and a redraw; postInvalidate can be called from
     * a non-UI thread.
     */
    public void setNCDatas(NCData ncData) {
        this.ncData = ncData;

        requestLayout();
        postInvalidate();
    }

    /**
     * unit:px
     * 
     * @param rightPadding
     */
    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    /**
     * Sets the row keys for drawCells and the matching row count; rows without recorded cells are
     * skipped at draw time.
     */
    public void setStkCode(String[] stkCode) {
        this.stkCode = stkCode;

        rowNumber = stkCode.length;
    }

    /**
     * Stores the reference only; no redraw is requested here.
     */
    public void setStkItem(STKItem stkItem) {
        this.stkItem = stkItem;
    }

    /**
     * Moves only the threshold for the settled colour; the step length stays as it is.
     */
    public void setTotalAnimationTime(int totalAnimationTime) {
        this.totalAnimationTime = totalAnimationTime;
    }
}
