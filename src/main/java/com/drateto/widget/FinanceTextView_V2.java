/*
 * Draws one row of financial figures, one cell per column key, each placed at columnWidth * col.
 * onDraw maps single-letter keys to the matching fields of the FinancialItem from setData.
 * Per-column boolean arrays can colour the text by sign, format it with a DecimalFormat, append a
 * percent sign or drop a leading minus, before PriceTextRenderer draws it. Two keys draw extra
 * content: "cmchip1" stacks two values in one cell and "cmchip2" draws a five-bar chart around a
 * centre line. Default sizes live in static fields filled by setDefaultSizes and copied in init,
 * so that call must come before the view is created.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;

import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;

import java.text.DecimalFormat;

/**
 * 此元件以元件方式處理，每行均屬同一FinancialItem，因此僅建置Column屬性
 * 
 */

public class FinanceTextView_V2 extends View {

    /**
     * Shared by every instance and read only in init; zero until setDefaultSizes runs.
     */
    private static int defaultColumnWidth;

    private static int defaultColumnHeight;

    private static int defaultFontSize;

    // view attribute
    protected int columnHeight;

    /**
     * Pixel width of one cell; cell col spans columnWidth * col to columnWidth * (col + 1) before
     * padding.
     */
    protected int columnWidth;

    /**
     * Pixel inset inside each cell's left edge; setLeftPadding takes dp and converts.
     */
    protected int leftPadding;

    /**
     * Pixel inset inside each cell's right edge; setRightPadding takes dp and converts.
     */
    protected int rightPadding;

    /**
     * Text size in px; setFontSize takes dp and converts.
     */
    protected int fontSize;

    protected int gravity;

    private int offset = 0;

    /* 本身的Params */
    private String[] columnKey;

    private String[] stkCode;

    /**
     * Source of the cell text. onDraw reads its fields without a null check whenever a key matches
     * a field or a chart key.
     */
    private FinancialItem data;

    private int columnNumber;

    private int rowNumber;

    /**
     * Kept from init so the setters that take dp can convert to px.
     */
    private Context context;

    /**
     * Shared text paint; onDraw sets its colour for each column, and FinanceTextView_V3 draws with
     * whatever colour it holds.
     */
    protected Paint paint;

    private final String tag = "FinanceTextView";

    private final boolean debug = false;

    /**
     * Per-column switch for colouring by sign; columns past the array's end stay white.
     */
    private boolean[] columnFinanceColor;
    /**
     * Per-column switch for appending "%" to non-empty text other than "-".
     */
    private boolean[] columnAddPercent;
    /**
     * Per-column switch for dropping a leading minus from the displayed text.
     */
    private boolean[] columnRemoveSign;
    /**
     * Per-column switch for reformatting integer text with decimalFormat; setColumnFormat clears
     * it together with the format.
     */
    private boolean[] columnFormatFlags;
    private DecimalFormat decimalFormat;

    public FinanceTextView_V2(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * Computes the default column width, column height and font size from the given size.
     */
    public static void setDefaultSizes(Context context, float width, float height, int textRows) {
        // Width is split across textRows + 1 columns, so 1080 px with 3 text rows gives 270 px per
        // column. Height and font scale from 44 and 14 through DisplayUtil.getScaledSize. Views
        // created before this call keep their old values.
        defaultColumnWidth = (int) (width / (textRows + 1));
        defaultColumnHeight = (int) DisplayUtil.getScaledSize(width, height, 44, true);
        defaultFontSize = (int) DisplayUtil.getScaledSize(width, height, 14, true);
    }

    /**
     * Reformats the text as an int with the given pattern. Text that Integer.parseInt rejects,
     * such as "12.5", "1,234" or a value beyond int range, comes back unchanged.
     */
    private String formatNumber(String text, DecimalFormat decimalFormat) {
        String formatString = text;
        try {
            formatString = decimalFormat.format(Integer.parseInt(text));
        } catch (Exception e) {
            // nothing
        }
        return formatString;
    }

    /**
     * Copies the static default sizes and sets 3 dp paddings, right gravity and a white fill
     * paint.
     */
    private void init(Context context, AttributeSet attrs) {
        // height in dp
        columnWidth = defaultColumnWidth;
        columnHeight = defaultColumnHeight;

        fontSize = defaultFontSize;

        leftPadding = DisplayUtil.dpToPxInt(context, 3);
        rightPadding = DisplayUtil.dpToPxInt(context, 3);

        gravity = Gravity.RIGHT;

        this.context = context;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        offset = 0;
    }

    /**
     * A null format clears both fields, so the flags have no effect unless a format is supplied.
     */
    public void setColumnFormat(boolean[] columnFormatFlags, DecimalFormat decimalFormat) {
        if (decimalFormat != null) {
            this.decimalFormat = decimalFormat;
            this.columnFormatFlags = columnFormatFlags;
        } else {
            this.decimalFormat = null;
            this.columnFormatFlags = null;
        }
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

    /**
     * For each column, picks the text, chooses its colour from the raw text, and then applies
     * formatting, the percent sign and sign removal in that order, so the colour follows the
     * original sign. For example, "-1234" with all four switches and a "#,###" pattern is coloured
     * as negative, becomes "-1,234", then "-1,234%", and is drawn as "1,234%".
     */
    @Override
    protected void onDraw(Canvas c) {
        String key;
        for (int col = 0; col < columnKey.length; col++) {
            String text = "";

            // Keys "a" through "u" read the FinancialItem field of the same name; any other key,
            // including the chart keys, leaves the text empty.
            if (columnKey[col].equals("a")) {
                text = data.a;
            } else if (columnKey[col].equals("b")) {
                text = data.b;
            } else if (columnKey[col].equals("c")) {
                text = data.c;
            } else if (columnKey[col].equals("d")) {
                text = data.d;
            } else if (columnKey[col].equals("e")) {
                text = data.e;
            } else if (columnKey[col].equals("f")) {
                text = data.f;
            } else if (columnKey[col].equals("g")) {
                text = data.g;
            } else if (columnKey[col].equals("h")) {
                text = data.h;
            } else if (columnKey[col].equals("i")) {
                text = data.i;
            } else if (columnKey[col].equals("j")) {
                text = data.j;
            } else if (columnKey[col].equals("k")) {
                text = data.k;
            } else if (columnKey[col].equals("l")) {
                text = data.l;
            } else if (columnKey[col].equals("m")) {
                text = data.m;
            } else if (columnKey[col].equals("n")) {
                text = data.n;
            } else if (columnKey[col].equals("o")) {
                text = data.o;
            } else if (columnKey[col].equals("p")) {
                text = data.p;
            } else if (columnKey[col].equals("q")) {
                text = data.q;
            } else if (columnKey[col].equals("r")) {
                text = data.r;
            } else if (columnKey[col].equals("s")) {
                text = data.s;
            } else if (columnKey[col].equals("t")) {
                text = data.t;
            } else if (columnKey[col].equals("u")) {
                text = data.u;
            }

            // A leading "-" asks getCompareColor for a fall and other non-empty values for a rise,
            // while "0", "-" and "--" get the no-change colour; null or empty text stays white.
            if (columnFinanceColor != null && columnFinanceColor.length > col
                    && columnFinanceColor[col]) {
                if (text != null && text.length() > 0 && !text.equals("0") && !text.equals("-")
                        && !text.equals("--")) {
                    if (text.startsWith("-")) {
                        paint.setColor(PriceFormatUtils.getCompareColor(0.0, -1.0));
                    } else {
                        paint.setColor(PriceFormatUtils.getCompareColor(0.0, 1.0));
                    }
                } else if (text != null && text.length() > 0 && (text.equals("0") || text.equals("-") || text.equals("--"))) {
                    paint.setColor(PriceFormatUtils.getCompareColor(0.0, 0.0));
                } else {
                    paint.setColor(Color.WHITE);
                }
            } else {
                paint.setColor(Color.WHITE);
            }

            // Skipped for "-" and blank text; anything Integer.parseInt rejects passes through
            // formatNumber unchanged.
            if (columnFormatFlags != null && columnFormatFlags.length > col && columnFormatFlags[col]) {
                if (decimalFormat != null && text != null
                        && text.length() > 0 && !text.equals("-")) {
                    text = formatNumber(text, decimalFormat);
                }
            }

            // Text that already ends in "%" is left alone, so a value carrying its own percent
            // sign does not get a second one.
            if (columnAddPercent != null && columnAddPercent.length > col && columnAddPercent[col]) {
                if (text != null && text.length() > 0 && !text.equals("-") && !text.endsWith("%")) {
                    text = text + "%";
                }
            }

            // Removes only the first character, and keeps the bare "-" and "--" placeholders
            // intact.
            if (columnRemoveSign != null && columnRemoveSign.length > col && columnRemoveSign[col]) {
                if (text != null && text.length() > 0 && text.startsWith("-") && !text.equals("-")
                        && !text.equals("--")) {
                    text = text.substring(1);
                }
            }

            // Every column draws its text here, including the chart columns, whose text is empty
            // after the mapping above.
            PriceTextRenderer.drawTextInRect(getContext(), columnWidth * col
                    + leftPadding, 0, columnWidth * (col + 1) - rightPadding,
                    columnHeight, c, fontSize, paint, text, gravity);

            key = columnKey[col];
            // cmchip1 draws again over the same cell: data.c coloured by its sign, with data.f
            // added below it in a fixed colour when present.
            if (key.equals("cmchip1")) {

                String s_stock = data.c;
                String s_future = data.f;
                // Empty data.c passes this test and takes the rise colour; the else-if branch is
                // reached only for "0", "-" and "--", and null falls through to white.
                if (s_stock != null && !s_stock.equals("0") && !s_stock.equals("-")
                        && !s_stock.equals("--")) {
                    if (s_stock.startsWith("-")) {
                        paint.setColor(PriceFormatUtils.getCompareColor(0.0, -1.0));
                    } else {
                        paint.setColor(PriceFormatUtils.getCompareColor(0.0, 1.0));
                    }
                } else if (s_stock != null && s_stock.length() > 0) {
                    paint.setColor(PriceFormatUtils.getCompareColor(0.0, 0.0));
                } else {
                    paint.setColor(Color.WHITE);
                }

                // Without data.f the stock value uses the full cell height; otherwise it takes the
                // top half and data.f the bottom half, from columnHeight / 2 down.
                if (s_future == null || s_future.length() == 0) {
                    PriceTextRenderer.drawTextInRect(getContext(), columnWidth * col
                            + leftPadding, 0, columnWidth * (col + 1) - rightPadding,
                            columnHeight, c, fontSize, paint, s_stock, gravity);
                } else {
                    PriceTextRenderer.drawTextInRect(getContext(), columnWidth * col
                            + leftPadding, 0, columnWidth * (col + 1) - rightPadding,
                            columnHeight / 2, c, fontSize, paint, s_stock, gravity);

                    paint.setColor(0xFFF7B500);

                    PriceTextRenderer.drawTextInRect(getContext(), columnWidth * col
                            + leftPadding, columnHeight / 2, columnWidth
                            * (col + 1) - rightPadding, columnHeight, c, fontSize, paint,
                            s_future, Gravity.RIGHT | Gravity.TOP);

                }
            } else if (key.equals("cmchip2")) {
                // cmchip2 reads data.g as comma-separated numbers into five right-aligned bars.
                // With fewer than five values the leading bars are zero, so "3,-1" gives [0, 0, 0,
                // 3, -1]. Beyond five values only the first five are used, and entries that fail
                // to parse become 0.
                String s_chip = data.g;
                String[] chips = new String[0];

                if (s_chip != null) {
                    chips = s_chip.split(",");
                }

                float barNumber = 5;
                float[] barValues = new float[(int) barNumber];

                int shift = 0;
                if (chips.length < barNumber) {
                    shift = (int) barNumber - chips.length;
                }

                // minValue gathers the largest value and maxValue the smallest, each starting from
                // 0.
                float minValue = 0f;
                float maxValue = 0f;
                for (int i = shift; i < barNumber; i++) {
                    try {
                        barValues[i] = Float.parseFloat(chips[i - shift]);
                    } catch (Exception e) {
                        barValues[i] = 0f;
                    }
                    minValue = Math.max(minValue, barValues[i]);
                    maxValue = Math.min(maxValue, barValues[i]);
                }

                // Builds a symmetric scale from the larger of the top value and the size of the
                // bottom one. For [0, 0, 0, 3, -1] this gives 3 and -3, so the 3 bar reaches the
                // full yRatio above centre and the -1 bar a third of it below. Zero bars are never
                // drawn, so an all-zero set does not divide by zero.
                maxValue = Math.max(minValue, Math.abs(maxValue));
                minValue = maxValue * -1;

                // Horizontal layout as fractions of columnWidth: a 5% inset, 12% bars and 3% gaps,
                // so the fifth bar ends at 77% and the arrowhead spans 88% to 95%.
                float padding = 0.05f;
                // 直條寬度
                float bar = columnWidth * 0.12f;
                // 直條間距
                float gap = columnWidth * 0.03f;
                float xRatio = columnWidth * col + leftPadding + columnWidth
                        * padding;
                // Bars use the view's own height rather than columnHeight, growing from its
                // vertical centre by up to 45% of it.
                float yRatio = getHeight() * 0.45f;

                int Y_Center = getHeight() / 2;
                // Path radii go top-left, top-right, bottom-right, bottom-left as x,y pairs. criss
                // rounds the two top corners and line the two bottom ones, so each bar is rounded
                // at the end away from the centre line.
                float[] criss = new float[8];
                criss[0] = gap;
                criss[1] = gap;
                criss[2] = gap;
                criss[3] = gap;
                criss[4] = 0;
                criss[5] = 0;
                criss[6] = 0;
                criss[7] = 0;

                float[] line = new float[8];
                line[0] = 0;
                line[1] = 0;
                line[2] = 0;
                line[3] = 0;
                line[4] = gap;
                line[5] = gap;
                line[6] = gap;
                line[7] = gap;

                Path path = new Path();
                // This local Paint shadows the field, so chart colours do not carry over into the
                // text paint.
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                // 外框線
                float orb = DisplayUtil.dpToPx(getContext(),
                        1);

                for (int k = 0; k < barNumber; k++) {
                    if (barValues[k] > 0) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setAntiAlias(true);
                        RectF rec = new RectF(xRatio, Y_Center
                                - (barValues[k] / maxValue) * yRatio, xRatio
                                + bar,
                                Y_Center);
                        path.reset();
                        path.addRoundRect(rec, criss, Path.Direction.CCW);

                        // The last bar is filled in 0xFF0C8BCF first, then a shape inset by orb on
                        // the sides and far end is filled in the bar colour, leaving a 1 dp rim.
                        if (barNumber - 1 == k) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(0xFF0C8BCF);
                            c.drawPath(path, paint);

                            rec = new RectF(xRatio + orb, Y_Center
                                    - (barValues[k] / maxValue) * yRatio + orb, xRatio
                                    + bar - orb,
                                    Y_Center);

                            path.reset();
                            path.addRoundRect(rec, criss, Path.Direction.CCW);
                        }

                        paint.setColor(0xFF570000);
                        c.drawPath(path, paint);
                    } else if (barValues[k] < 0) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setAntiAlias(true);
                        RectF rec = new RectF(xRatio, Y_Center, xRatio + bar,
                                Y_Center + (barValues[k] / minValue) * yRatio);
                        path.reset();
                        path.addRoundRect(rec, line, Path.Direction.CCW);

                        if (barNumber - 1 == k) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(0xFF0C8BCF);
                            c.drawPath(path, paint);

                            rec = new RectF(xRatio + orb, Y_Center, xRatio
                                    + bar - orb, Y_Center
                                    + (barValues[k] / minValue) * yRatio
                                    - orb);

                            path.reset();
                            path.addRoundRect(rec, line, Path.Direction.CCW);
                        }

                        paint.setColor(0xFF003800);
                        c.drawPath(path, paint);
                    }

                    // Every bar slot advances by bar + gap whether drawn or not, so zero values
                    // leave empty slots.
                    xRatio = xRatio + bar + gap;
                }

                // The chart paint is reset before the axis and arrowhead are drawn in a single
                // colour.
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(0xFFA3AEB2);

                // Axis line at the vertical centre, from 5% to 95% of the column.
                c.drawLine(columnWidth * col + leftPadding + columnWidth
                        * padding, Y_Center, columnWidth * col + leftPadding
                        + columnWidth * (1 - padding), Y_Center, paint);

                // 箭頭
                path = new Path();
                // Right-pointing triangle: tip at 95% of the column, base at 88%, spanning 10% of
                // Y_Center above and below the axis.
                path.moveTo(columnWidth * col + leftPadding
                        + columnWidth * (1 - padding), Y_Center);
                path.lineTo(columnWidth * col + leftPadding
                        + columnWidth * 0.88f, Y_Center * 0.9f);
                path.lineTo(columnWidth * col + leftPadding
                        + columnWidth * 0.88f,
                        Y_Center * 1.1f);
                path.lineTo(columnWidth * col + leftPadding
                        + columnWidth * (1 - padding), Y_Center);
                path.close();
                c.drawPath(path, paint);
            }
        }
    }

    /**
     * 設定是否要使數字表示欄位加上正負差對應的色彩
     * 
     * @param columnParams true
     */
    public void setColumnFinanceColor(boolean[] columnParams) {
        this.columnFinanceColor = columnParams;
    }

    public void setColumnAddPercent(boolean[] columnParams) {
        this.columnAddPercent = columnParams;
    }

    public void setColumnRemoveSign(boolean[] columnParams) {
        this.columnRemoveSign = columnParams;
    }

    /**
     * unit:dp
     * 
     * @param columnHeight
     */
    public void setColumnHeight(int columnHeight) {
        this.columnHeight = DisplayUtil.dpToPx(context, columnHeight);
    }

    /**
     * columnNumber is only stored here; onDraw walks columnKey.length directly.
     */
    public void setColumnKey(String columnKeys[]) {
        this.columnKey = columnKeys;

        columnNumber = columnKeys.length;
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
     * Stores the reference only; no redraw is requested here.
     */
    public void setData(FinancialItem data) {
        this.data = data;
    }

    /**
     * unit:dp
     * 
     * @param fontSize
     */
    public void setFontSize(int fontSize) {
        this.fontSize = DisplayUtil.dpToPx(context, fontSize);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * unit:dp
     * 
     * @param leftPadding
     */
    public void setLeftPadding(int leftPadding) {
        this.leftPadding = DisplayUtil.dpToPx(context, leftPadding);
    }

    /**
     * unit:dp
     * 
     * @param rightPadding
     */
    public void setRightPadding(int rightPadding) {
        this.rightPadding = DisplayUtil.dpToPx(context, rightPadding);
    }

    /**
     * A null array is accepted and gives a row count of zero.
     */
    public void setStkCode(String[] stkCode) {
        this.stkCode = stkCode;

        rowNumber = stkCode == null ? 0 : stkCode.length;
    }
}
