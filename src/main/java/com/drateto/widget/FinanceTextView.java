/*
 * Draws one stock item's values as a row of text cells and, under each cell, a thin strip whose
 * color fades through animationColorArray after that cell's value is marked as changed. Callers
 * store per-code, per-column change times through recordUpdateTime or its three aliases. onDraw
 * compares those times with the clock each time it runs, so a strip's color depends only on the
 * time elapsed when it is drawn. onDraw shows either every column key in one row or, in view-pager
 * mode, three keys of the page chosen by setPageIndex, then hands off to drawRowAnimation or
 * drawPageAnimation for the strips. The static sizes from setDefaultSizes seed each new view in
 * init, and stkItem and columnKey have to be set before the first draw because onDraw dereferences
 * both.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;

import app.dialog.PriceTextRenderer;

/**
 * All layout and animation state lives in instance fields; cellBundle and pageBundle are scratch
 * references that recordUpdateTime and the draw methods overwrite on each call, while rootBundle
 * keeps the recorded timestamps.
 */
public class FinanceTextView extends View {
    /**
     * Sizes come from the static defaults through init, so setDefaultSizes has to run before the
     * view is created or those sizes stay 0.
     */
    public FinanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 依螢幕尺寸設定預設欄寬、欄高、字型大小與動畫線高
     */
    public static void setDefaultSizes(Context context, float width, float height) {
        // Each column gets a quarter of the screen width, so four columns fill it; a width of 1080
        // gives 270.
        defaultColumnWidth = (int) (width / 4);
        // The other three defaults pass bases of 44, 18 and 3 through DisplayUtil.scaleByScreen
        // and truncate to int; being static, they reach views created afterwards but not views
        // already initialised.
        defaultColumnHeight = (int) DisplayUtil.scaleByScreen(width, height, 44, true);
        defaultFontSize = (int) DisplayUtil.scaleByScreen(width, height, 18, true);
        defaultAnimationLineHeight = (int) DisplayUtil.scaleByScreen(width, height, 3, true);
    }

    /**
     * Draws the change strips for the single-row layout. offset is the shift onDraw built up from
     * a wide special-mode first cell, and it is added to every column here, column 0 included.
     * Each strip spans the cell width minus both paddings and fills the bottom animationLineHeight
     * pixels of columnHeight, and every row draws into that same band.
     */
    private void drawRowAnimation(Canvas canvas, int offset) {
        // row loop
        for (int i = 0; i < rowNumber; i++) {
            // rootBundle stays null until the first recordUpdateTime, so no strips are drawn
            // before then.
            if (rootBundle == null) {
                break;
            }

            // When the item has a code, only the stkCode row equal to it is drawn; with no item or
            // a null code, every row's timestamps are drawn.
            if ((null == stkItem) || (stkItem.code == null) || (stkItem.code.equals(stkCode[i]))) {
                pageBundle = rootBundle.getBundle(stkCode[i]);
            } else {
                continue;
            }

            // column loop
            for (int j = 0; j < columnNumber; j++) {
                // A code that recordUpdateTime never saw has no page, so its row draws nothing.
                if (pageBundle == null) {
                    break;
                }

                // Each cell Bundle keeps its timestamp under the same column key that names it in
                // the page.
                cellBundle = pageBundle.getBundle(columnKey[j]);

                // Columns with no recorded change get no strip here, not even the settled color.
                if ((cellBundle == null) || (!cellBundle.containsKey(columnKey[j]))) {
                    continue;
                }

                // Resetting clears whatever the previous cell or onDraw left in the shared Paint
                // before the color is set again.
                if (paint != null) {
                    paint.reset();
                    paint.setAntiAlias(true);
                }

                // Elapsed time since the change picks the color. With the init values (1500 total,
                // 250 per phase): 1500 or more gives index 4; 1000–1249 index 3; 750–999 index 2;
                // 500–749 index 1; 250–499 index 0; under 250, and 1250–1499, fall to the last
                // branch and index 5. A change 820 ms ago draws animationColorArray[2].
                if (System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) >= totalAnimationTime) {
                    // no animation
                    paint.setColor(animationColorArray[4]);
                    canvas.drawRect(j * columnWidth + leftPadding + offset, columnHeight - animationLineHeight,
                            j * columnWidth + columnWidth - rightPadding + offset, columnHeight, paint);
                } else {
                    // 動畫5段
                    if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) >= animationTime * 4) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) < animationTime * 5)) {
                        // 動畫第5段
                        paint.setColor(animationColorArray[3]);
                        canvas.drawRect(j * columnWidth + leftPadding + offset, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding + offset, columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) >= animationTime * 3) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) < animationTime * 4)) {
                        // 動畫第4段
                        paint.setColor(animationColorArray[2]);
                        canvas.drawRect(j * columnWidth + leftPadding + offset, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding + offset, columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) >= animationTime * 2) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) < animationTime * 3)) {
                        // 動畫第3段
                        paint.setColor(animationColorArray[1]);
                        canvas.drawRect(j * columnWidth + leftPadding + offset, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding + offset, columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) >= animationTime) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j]) < animationTime * 2)) {
                        // 動畫第2段
                        paint.setColor(animationColorArray[0]);
                        canvas.drawRect(j * columnWidth + leftPadding + offset, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding + offset, columnHeight, paint);
                    } else {
                        // 動畫第1段
                        paint.setColor(animationColorArray[5]);
                        canvas.drawRect(j * columnWidth + leftPadding + offset, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding + offset, columnHeight, paint);
                    }
                }
            }
        }

        // pageBundle is cleared after drawing; recordUpdateTime keeps the existing root
        // Bundle.
        pageBundle = null;
    }

    /**
     * Draws the strips for the three cells of the current view-pager page. Unlike drawRowAnimation
     * it visits every stkCode row without filtering by stkItem's code and adds no offset, so the
     * strips always sit under the view's first three column slots.
     */
    private void drawPageAnimation(Canvas canvas) {
        // row loop
        for (int k = 0; k < rowNumber; k++) {
            if (rootBundle == null) {
                break;
            }
            pageBundle = rootBundle.getBundle(stkCode[k]);

            // kk is the columnKey index of the page's first key, the same bias onDraw uses for the
            // text. Special mode keeps key 0 alone on page 0, so page 2 starts at 4 and covers
            // keys 4 to 6; otherwise page 2 starts at 6 and covers 6 to 8. columnKey needs at
            // least kk+3 entries.
            int kk = 0;
            if (true == usingSpecialMode) {
                kk = ((pageIndex - 1) * 3) + 1;
            } else {
                kk = pageIndex * 3;
            }

            // column loop
            for (int j = 0; j < 3; j++) {
                if (pageBundle == null) {
                    break;
                }

                cellBundle = pageBundle.getBundle(columnKey[j + kk]);

                if ((cellBundle == null) || (!cellBundle.containsKey(columnKey[j + kk]))) {
                    continue;
                }

                if (paint != null) {
                    paint.reset();
                    paint.setAntiAlias(true);
                }

                // Same elapsed-time to color mapping as drawRowAnimation; both copies have to
                // change together for the two layouts to fade alike.
                if (System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) >= totalAnimationTime) {
                    // no animation
                    paint.setColor(animationColorArray[4]);
                    canvas.drawRect(j * columnWidth + leftPadding, columnHeight - animationLineHeight,
                            j * columnWidth + columnWidth - rightPadding, columnHeight, paint);
                } else {
                    // 動畫5段
                    if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) >= animationTime * 4) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) < animationTime * 5)) {
                        // 動畫第5段
                        paint.setColor(animationColorArray[3]);
                        canvas.drawRect(j * columnWidth + leftPadding, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding, columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) >= animationTime * 3) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) < animationTime * 4)) {
                        // 動畫第4段
                        paint.setColor(animationColorArray[2]);
                        canvas.drawRect(j * columnWidth + leftPadding, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding, columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) >= animationTime * 2) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) < animationTime * 3)) {
                        // 動畫第3段
                        paint.setColor(animationColorArray[1]);
                        canvas.drawRect(j * columnWidth + leftPadding, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding, columnHeight, paint);
                    } else if ((System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) >= animationTime) &&
                            (System.currentTimeMillis() - cellBundle.getLong(columnKey[j + kk]) < animationTime * 2)) {
                        // 動畫第2段
                        paint.setColor(animationColorArray[0]);
                        canvas.drawRect(j * columnWidth + leftPadding, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding, columnHeight, paint);
                    } else {
                        // 動畫第1段
                        paint.setColor(animationColorArray[5]);
                        canvas.drawRect(j * columnWidth + leftPadding, columnHeight - animationLineHeight,
                                j * columnWidth + columnWidth - rightPadding, columnHeight, paint);
                    }
                }
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        columnWidth = defaultColumnWidth;
        columnHeight = defaultColumnHeight;
        fontSize = defaultFontSize;
        // Paddings and gravity start as raw values here, whereas setLeftPadding and
        // setRightPadding pass their arguments through DisplayUtil.convertToPixel.
        leftPadding = 5;
        rightPadding = 5;
        gravity = 5;
        animationLineHeight = defaultAnimationLineHeight;
        // The draw code reads six entries: 0 to 3 are fading phases, 4 the settled strip, and 5
        // the first phase and the base strip onDraw puts under each cell. The first five share one
        // RGB value and step the alpha byte down from 0xCC to 0x00. A replacement array needs at
        // least six entries.
        animationColorArray = new int[]{0xCCFF23FF, 0x99FF23FF, 0x66FF23FF, 0x33FF23FF, 0x00FF23FF, 0x00000000};
        totalAnimationTime = 1500; //millisec
        // Integer division gives 1500 / 6 = 250 ms per phase. It is computed only here, so later
        // calls to setTotalAnimationTime or setAnimationColorArray leave it unchanged unless
        // setAnimationTime is also called.
        animationTime = totalAnimationTime / animationColorArray.length;
        this.context = context;
        // One Paint serves every strip and is reset before each use.
        if (paint == null) {
            paint = new Paint();
        }
        // A new view starts in the single-row layout on page 0.
        viewPagerMode = false;
        pageIndex = 0;
    }

    /**
     * Stores when the value under key changed for a code, as rootBundle, then a page Bundle per
     * code, then a cell Bundle per key holding a millisecond timestamp under that same key. A null
     * or empty code or key is ignored. Only the time is stored; the strip reflects it the next
     * time onDraw runs.
     */
    public void recordUpdateTime(String code, String key) {
        if ((null == code) || (code.length() == 0) || (null == key) || key.length() == 0) {
            return;
        }
        // rootBundle is built on the first update and kept, so earlier timestamps survive
        // drawing.
        if (null == rootBundle) {
            rootBundle = new Bundle();
            pageBundle = new Bundle();
            cellBundle = new Bundle();

            cellBundle.putLong(key, System.currentTimeMillis());
            pageBundle.putBundle(key, cellBundle);
            rootBundle.putBundle(code, pageBundle);
        } else {
            if (rootBundle.containsKey(code)) {
                pageBundle = rootBundle.getBundle(code);

                // The outer containsKey finds this key's cell Bundle in the page; the inner one
                // checks for a timestamp inside it.
                if (pageBundle.containsKey(key)) {
                    cellBundle = pageBundle.getBundle(key);

                    if (cellBundle.containsKey(key)) {
                        long keyTime = cellBundle.getLong(key);

                        // A stored 0 restarts the fade from now, and so does a fade already older
                        // than totalAnimationTime.
                        if (keyTime == 0) {
                            cellBundle.putLong(key, System.currentTimeMillis());
                        } else if (System.currentTimeMillis() - keyTime > totalAnimationTime) {
                            cellBundle.putLong(key, System.currentTimeMillis());
                        } else {
                            // A change during a running fade moves the start so elapsed lands at
                            // the beginning of its current phase instead of restarting. An update
                            // 870 ms in falls in 750–999, the start becomes now - 750, and index 2
                            // shows again for a full phase. Elapsed under 250, or from 1250
                            // through totalAnimationTime, keeps the old start.
                            if ((System.currentTimeMillis() - keyTime >= animationTime * 4) &&
                                    (System.currentTimeMillis() - keyTime < animationTime * 5)) {
                                // redraw animation 4
                                cellBundle.putLong(key, System.currentTimeMillis() - (animationTime * 4));
                            } else if ((System.currentTimeMillis() - keyTime >= animationTime * 3) &&
                                    (System.currentTimeMillis() - keyTime < animationTime * 4)) {
                                // redraw animation 3
                                cellBundle.putLong(key, System.currentTimeMillis() - (animationTime * 3));
                            } else if ((System.currentTimeMillis() - keyTime >= animationTime * 2) &&
                                    (System.currentTimeMillis() - keyTime < animationTime * 3)) {
                                // redraw animation 2
                                cellBundle.putLong(key, System.currentTimeMillis() - (animationTime * 2));
                            } else if ((System.currentTimeMillis() - keyTime >= animationTime) &&
                                    (System.currentTimeMillis() - keyTime < animationTime * 2)) {
                                // redraw animation 1
                                cellBundle.putLong(key, System.currentTimeMillis() - (animationTime));
                            } else {
                                // time keep
                                cellBundle.putLong(key, keyTime);
                            }
                        }
                    } else {
                        // The page already has a cell Bundle for this key but no time in it, so
                        // the time is added and the Bundle is put back under the key.
                        cellBundle.putLong(key, System.currentTimeMillis());
                        pageBundle.putBundle(key, cellBundle);
                    }
                } else {
                    // A new cell Bundle is made for this key and attached to the current page.
                    cellBundle = new Bundle();
                    cellBundle.putLong(key, System.currentTimeMillis());
                    pageBundle.putBundle(key, cellBundle);
                }
            } else {
                // When the code is absent, a new page is created for it and registered under this
                // code.
                pageBundle = new Bundle();
                cellBundle = new Bundle();
                cellBundle.putLong(key, System.currentTimeMillis());
                pageBundle.putBundle(key, cellBundle);
                rootBundle.putBundle(code, pageBundle);
            }
        }
    }

    public int getAnimationLineHeight() {
        return animationLineHeight;
    }

    /**
     * Milliseconds per fade phase, 250 after init unless set.
     */
    public int getAnimationTime() {
        return animationTime;
    }

    public int getColumnHeight() {
        return columnHeight;
    }

    /**
     * Returns the array the view holds, so changing its entries changes the keys drawn next time.
     */
    public String[] getColumnKey() {
        return columnKey;
    }

    /**
     * Equals the length of the array last passed to setColumnKey.
     */
    public int getColumnNumber() {
        return columnNumber;
    }

    public int getColumnWidth() {
        return columnWidth;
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

    /**
     * 0 when setStkCode was given null.
     */
    public int getRowNumber() {
        return rowNumber;
    }

    public String[] getStkCode() {
        return stkCode;
    }

    public STKItem getStkItem() {
        return stkItem;
    }

    /**
     * Full fade length in milliseconds, 1500 after init.
     */
    public int getTotalAnimationTime() {
        return totalAnimationTime;
    }

    /**
     * Draws each visible column's text through PriceTextRenderer.drawItemText, then a base strip
     * under each cell in animationColorArray[5], then the fading strips on top. Strips are drawn
     * only while stkItem.deal equals neither upPrice nor downPrice; otherwise only the text
     * appears.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (true == viewPagerMode) {
            if (true == usingSpecialMode) {
                // Special mode's page 0 shows only columnKey[0], stretched from leftPadding to
                // three column widths minus rightPadding, with the literal 3 passed where other
                // cells pass the gravity field, and with no strip.
                if (pageIndex == 0) {
                    PriceTextRenderer.drawItemText(getContext(), stkItem, null, columnKey[0],
                            leftPadding, 0, columnWidth * 3
                                    - rightPadding, columnHeight, canvas, fontSize,
                            3, null);
                } else {
                    // Pages from 1 on show three keys starting at (pageIndex-1)*3+1, matching the
                    // start drawPageAnimation computes.
                    int bias = ((pageIndex - 1) * 3) + 1;
                    // Cell k spans leftPadding + k*columnWidth to (k+1)*columnWidth -
                    // rightPadding; with width 100 and padding 5, cell 1 runs from 105 to 195.
                    for (int k = 0; k < 3; k++) {
                        PriceTextRenderer.drawItemText(getContext(), stkItem, null, columnKey[k + bias],
                                leftPadding + columnWidth * k, 0,
                                columnWidth * (k + 1) - rightPadding, columnHeight, canvas,
                                fontSize, gravity, null);

                        if (paint != null) {
                            paint.reset();
                            paint.setAntiAlias(true);
                            paint.setColor(animationColorArray[5]);
                            // Because == binds before ||, each half reads price == null ||
                            // !price.equals(deal), so a null price never counts as a match.
                            if (((stkItem.upPrice == null) || (stkItem.upPrice.equals(stkItem.deal)) == false) &&
                                    ((stkItem.downPrice == null) || (stkItem.downPrice.equals(stkItem.deal)) == false)) { //非漲停或跌停
                                canvas.drawRect(leftPadding + columnWidth * (k), columnHeight - animationLineHeight,
                                        columnWidth * (k + 1) - rightPadding, columnHeight, paint);
                            }
                        }
                    }
                }
            } else {
                // Without special mode, page p shows keys 3p to 3p+2.
                int bias = pageIndex * 3;
                for (int k = 0; k < 3; k++) {
                    PriceTextRenderer.drawItemText(getContext(), stkItem, null, columnKey[k + bias],
                            leftPadding + columnWidth * k, 0,
                            columnWidth * (k + 1) - rightPadding, columnHeight, canvas,
                            fontSize, gravity, null);

                    if (paint != null) {
                        paint.reset();
                        paint.setAntiAlias(true);
                        paint.setColor(animationColorArray[5]);
                        if (((stkItem.upPrice == null) || (stkItem.upPrice.equals(stkItem.deal)) == false) &&
                                ((stkItem.downPrice == null) || (stkItem.downPrice.equals(stkItem.deal)) == false)) { //非漲停或跌停
                            canvas.drawRect(leftPadding + columnWidth * (k), columnHeight - animationLineHeight,
                                    columnWidth * (k + 1) - rightPadding, columnHeight, paint);
                        }
                    }
                }
            }

            // Special page 0 has no strips, so drawing stops before drawPageAnimation, whose start
            // index there would be -2.
            if ((true == usingSpecialMode) && (pageIndex == 0)) {
                return;
            }

            // The fading strips are skipped as a whole while the deal sits at either price limit.
            if (((stkItem.upPrice == null) || (stkItem.upPrice.equals(stkItem.deal)) == false) &&
                    ((stkItem.downPrice == null) || (stkItem.downPrice.equals(stkItem.deal)) == false)) { //非漲停或跌停
                drawPageAnimation(canvas);
            }
        } else {
            // offset grows by two column widths once the special first cell is drawn three columns
            // wide, shifting every later column right.
            int offset = 0;
            for (int k = 0; k < columnKey.length; k++) {
                // Here k is 0, so (k+1)*3 is 3 and the cell spans three columns with no base
                // strip. With width 100 and padding 5 it runs 5 to 295, and offset 200 then places
                // key 1 at 305 to 395.
                if ((true == usingSpecialMode) && (0 == k)) {
                    PriceTextRenderer.drawItemText(getContext(), stkItem, null, columnKey[k],
                            leftPadding + columnWidth * k, 0,
                            columnWidth * (k + 1) * 3 - rightPadding, columnHeight, canvas, fontSize,
                            3, null);

                    offset += columnWidth * 2;
                } else {
                    PriceTextRenderer.drawItemText(getContext(), stkItem, null, columnKey[k],
                            leftPadding + columnWidth * k + offset, 0,
                            columnWidth * (k + 1) - rightPadding + offset, columnHeight, canvas,
                            fontSize, gravity, null);

                    if (paint != null) {
                        paint.reset();
                        paint.setAntiAlias(true);
                        paint.setColor(animationColorArray[5]);
                        if (((stkItem.upPrice == null) || (stkItem.upPrice.equals(stkItem.deal)) == false) &&
                                ((stkItem.downPrice == null) || (stkItem.downPrice.equals(stkItem.deal)) == false)) { //非漲停或跌停
                            canvas.drawRect(leftPadding + columnWidth * (k) + offset, columnHeight - animationLineHeight,
                                    columnWidth * (k + 1) - rightPadding + offset, columnHeight, paint);
                        }
                    }
                }
            }
            if (((stkItem.upPrice == null) || (stkItem.upPrice.equals(stkItem.deal)) == false) &&
                    ((stkItem.downPrice == null) || (stkItem.downPrice.equals(stkItem.deal)) == false)) { //非漲停或跌停
                // Receives the final offset, which stays 0 without special mode.
                drawRowAnimation(canvas, offset);
            }
        }
    }

    /**
     * Stored as given; the draw code reads indexes 0 to 5, and animationTime is not recalculated.
     */
    public void setAnimationColorArray(int[] animationColorArray) {
        this.animationColorArray = animationColorArray;
    }

    public void setAnimationLineHeight(int animationLineHeight) {
        // Goes through DisplayUtil.convertToPixel with the context saved in init, as do column
        // height, font size and both paddings; column width is stored as given.
        this.animationLineHeight = (int) DisplayUtil.convertToPixel(context, animationLineHeight);
    }

    public void setAnimationTime(int animationTime) {
        this.animationTime = animationTime;
    }

    public void setColumnHeight(int columnHeight) {
        this.columnHeight = (int) DisplayUtil.convertToPixel(context, columnHeight);
    }

    /**
     * The length is read at once, so a null array throws; in view-pager mode the array also needs
     * enough keys for the highest page shown.
     */
    public void setColumnKey(String[] columnKey) {
        this.columnKey = columnKey;
        columnNumber = columnKey.length;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = (int) DisplayUtil.convertToPixel(context, fontSize);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * true switches onDraw to three keys per page chosen by setPageIndex.
     */
    public void setIsViewPagerMode(boolean viewPagerMode) {
        this.viewPagerMode = viewPagerMode;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = (int) DisplayUtil.convertToPixel(context, leftPadding);
    }

    /**
     * No range check here; the index is used only in view-pager mode.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = (int) DisplayUtil.convertToPixel(context, rightPadding);
    }

    public void setStkCode(String[] stkCode) {
        this.stkCode = stkCode;
        // A null array gives zero rows, so neither draw method draws any strip.
        rowNumber = (stkCode == null) ? 0 : stkCode.length;
    }

    /**
     * In the single-row layout the item's code also selects which stkCode row gets strips.
     */
    public void setStkItem(STKItem stkItem) {
        this.stkItem = stkItem;
    }

    public void setTotalAnimationTime(int totalAnimationTime) {
        this.totalAnimationTime = totalAnimationTime;
    }

    /**
     * Special mode gives columnKey[0] a cell three columns wide, alone on page 0 in view-pager
     * mode.
     */
    public void setUsingSpecialMode(boolean specialMode) {
        this.usingSpecialMode = specialMode;
    }

    private int columnHeight;
    private String[] columnKey;
    private int columnNumber;
    private int columnWidth;
    private Context context;
    /**
     * Scratch references reused by recordUpdateTime and both draw methods; their values carry no
     * meaning between calls.
     */
    private Bundle cellBundle;
    private Bundle pageBundle;
    /**
     * The lasting store: stock code to page Bundle, page to cell Bundle, cell to timestamp.
     */
    private Bundle rootBundle;
    private int animationLineHeight;
    private int animationTime;
    private int totalAnimationTime;
    private int[] animationColorArray;
    private int fontSize;
    private int gravity;
    private int leftPadding;
    private Paint paint;
    private int rightPadding;
    private int rowNumber;
    private String[] stkCode;
    private STKItem stkItem;
    private final String tag = "FinanceTextView";
    /**
     * Shared by every instance and read only in init; 0 until setDefaultSizes runs.
     */
    private static int defaultColumnWidth;
    private static int defaultColumnHeight;
    private static int defaultFontSize;
    private static int defaultAnimationLineHeight;
    private final boolean enabled = false;
    private boolean viewPagerMode = false;
    private int pageIndex = 0;
    private boolean usingSpecialMode = false;

    // The names some pages call these by: a changed value of code's column key flashes.
    public void addChangedColumn(String code, String key) {
        recordUpdateTime(code, key);
    }

    public void flashColumn(String code, String key) {
        recordUpdateTime(code, key);
    }

    public void markChanged(String code, String key) {
        recordUpdateTime(code, key);
    }

    /**
     * The Activity is passed on only as the Context argument, which setDefaultSizes does not read.
     */
    public static void setScreenSize(Activity activity, float width, float height) {
        setDefaultSizes(activity, width, height);
    }
}
