package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.MTTemporaryOpenSDK;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.ResourceIds;

import java.math.BigDecimal;
import java.math.RoundingMode;

import layout.TextMetrics;

import org.json.JSONObject;

import app.ui.colors.ThemeColors;

/**
 * Stateless renderer for one quote-grid cell. Every paint, bounds rect and measurement field is
 * static and shared, so all calls must come from one thread, normally the UI thread drawing the
 * grid.
 */
public class PriceTextRenderer {

    /**
     * Set only by the UPDN_PRICE_RANGE and ODD_INTRA_UPDN_PRICE_RANGE branches to the width they
     * finally used (price + gap + range), so a caller can read it right after the draw call. Any
     * other cell type leaves the previous value in place.
     */
    public static int drawnWidth;
    private static BigDecimal parsedValue;
    private static int cellPadding;
    private static int denomWidth;
    private static int denomGap;
    private static int columnGap;
    private static int columnIndex;
    private static int measuredHeight;
    /**
     * Reused for every getTextBounds call. Each measurement overwrites the one before, so read
     * width(), height() and bottom before measuring anything else.
     */
    private static Rect textBounds = new Rect();
    /**
     * Receives width and height from layoutPrice in the range branches. Shared and static like the
     * other fields.
     */
    private static TextMetrics helper = new TextMetrics();

    /**
     * Reset at the start of each drawPriceCell call, so a color or size from the previous cell
     * never carries over. externalPaint is not reset and keeps whatever the caller or an earlier
     * branch set on it.
     */
    private static Paint textPaint = new Paint();
    private static Paint backgroundPaint = new Paint();
    /**
     * Not reset per call. Every badge branch sets color, style and antialias itself before
     * drawing.
     */
    private static Paint badgePaint = new Paint();
    /**
     * Written by drawLabelCellWithOption and never cleared, so the last call's choice stays in
     * effect for later label draws.
     */
    static boolean labelOptionEnabled = false;

    /**
     * Draws one cell. It fills the background, then picks the text and its color from cellType and
     * the item, then draws it fitted into the rectangle.
     */
    public static void drawPriceCell(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight, float cellBottom,
                                     Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, int backgroundColor,
                                     boolean colorByTag, boolean hideSecondName, boolean showTriangle, boolean wrapParens,
                                     RoundingMode roundingMode, int decimalDigits) {
        // Branches assign defaults to this working copy rather than to value, so later "value ==
        // null" checks still tell whether the caller supplied the value.
        String currentValue = value;
        float cellWidth = cellRight - cellLeft;
        float cellHeight = cellBottom - cellTop;

        // A 2dp padding in pixels. On a density-3 screen this is (int)(3*2.0) = 6 px.
        cellPadding = (int) (context.getResources().getDisplayMetrics().density * 2.0F);

        // Both shared paints start from defaults on every call, so each branch must set every
        // attribute it relies on. Text size is set again just below.
        textPaint.reset();
        backgroundPaint.reset();

        // -1 acts as the "use skin default" sentinel, so an opaque white passed as 0xFFFFFFFF
        // would also count as -1 and fall back to the skin color.
        if (backgroundColor != -1) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
        }
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
        textPaint.setTextSize(baseTextSize);

        // 沒有 cellType，就預設用原本文字繪製
        if (cellType == null) {
            // With no cellType, the raw value is drawn as given, with no formatting and no
            // background fill.
            if (externalPaint == null) {
                drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textPaint, value, textAlign);
            } else {
                drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, externalPaint, value, textAlign);
            }
        } else if (cellType.equals("SIMPLE_PRICE_TEXT")) {
            // SIMPLE_PRICE_TEXT requires a non-null externalPaint and draws in the caller's paint,
            // so the caller decides the text color.
            externalPaint.setTextSize(baseTextSize);
            String priceText;
            if (item != null) {
                // A null value only turns into "--" when item is non-null. With a null item the
                // branch goes straight to "--".
                if (value == null) {
                    currentValue = "--";
                }
                // "0", "--" and "-" all count as no price and show "--". Anything else is
                // formatted for the item's market.
                if (!currentValue.equals("0") && !currentValue.equals("--") && !currentValue.equals("-")) {
                    priceText = PriceFormatUtils.formatByMarket(item.marketType, currentValue);
                } else {
                    priceText = "--";
                }
            } else {
                priceText = "--";
            }
            canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
            // In this market mode a leading sign is split off and passed on its own so
            // drawPriceRounded can lay it out apart from the digits. "--" is left whole so it is
            // not mistaken for a minus sign.
            if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                String txt2;
                String txt;
                // && binds tighter than ||, so this reads as (starts with "-" and is not "--") or
                // (starts with "+"). Example: "+1.25" splits into "+" and "1.25".
                if (priceText.startsWith("-") && !priceText.equals("--") || priceText.startsWith("+")) {
                    txt2 = priceText.substring(0, 1);
                    txt = priceText.substring(1);
                } else {
                    txt = priceText;
                    txt2 = null;
                }
                drawPriceRounded(canvas, txt, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign, txt2, roundingMode, decimalDigits);
            } else {
                // 依商品狀態內縮文字起點
                float localX;
                // The status indent below is repeated in four branches (SIMPLE_PRICE_TEXT, DEAL,
                // DEAL_LAND, DEAL_LAND_GRID). A change to the status rules has to be made in all
                // four.
                if (item != null && colorByTag) {
                    String classes = item.classes;
                    // Only items whose classes is set to something other than "0" can be indented.
                    // For them a missing or empty productStatus always indents.
                    if (classes != null && !classes.equals("0")) {
                        String productStatus = item.productStatus;
                        if (productStatus != null && !productStatus.equals("")) {
                            long status;
                            try {
                                // A status that cannot be parsed becomes 0, and 0 falls into the
                                // "status <= 0" case below, so unparsable text draws with no
                                // indent.
                                status = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                status = 0L;
                            }
                            // No indent when the status is non-positive or has bit 0x80, 0x100 or
                            // 0x200 set, unless bit 0x400 is also set. With 0x400 set the text is
                            // always indented. Example: status 0x480 (1152) has both 0x80 and
                            // 0x400, so it is indented.
                            if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                    || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                localX = cellLeft;
                            } else {
                                // The cast assumes context is an Activity whenever an indent is
                                // needed. Any other Context throws ClassCastException here.
                                Activity activity = (Activity) context;
                                // The 25dp indent is taken from the width and added to the left
                                // edge, so the text keeps the same right edge.
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            Activity activity = (Activity) context;
                            cellWidth -= DisplayUtil.dpToPx(activity, 25);
                            float offset = DisplayUtil.dpToPx(activity, 25);
                            localX = offset + cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                } else {
                    localX = cellLeft;
                }
                drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            }
        } else {
            String displayText = "--";
            String sign = "-";
            if (cellType.equals("RECOMMEND_NOTE")) {
                if (item != null) {
                    // The note is stored as JSON under key "I_A0" in specialTag, and its "note"
                    // field is shown. A missing key or bad JSON leaves "--".
                    String noteJson = (String) item.specialTag.get("I_A0");//個股推薦註記
                    if (!TextUtils.isEmpty(noteJson)) {
                        try {
                            String note = new JSONObject(noteJson).getString("note");
                            StringBuilder fmtStringBuilder = new StringBuilder();
                            char[] textChar = note.toCharArray();
                            int totalLength = 0;
                            // This inserts a newline when the running width is exactly 24 units,
                            // where Chinese characters count 2 and others 1. If a 2-unit character
                            // jumps the count from 23 to 25, the check is never exactly 24 and no
                            // break is added.
                            for (int index = 0; index < note.length(); index++) {
                                // Because the test is == and not >=, at most one newline is
                                // inserted, and only at the point where the count is exactly 24.
                                if (totalLength == 24) {
                                    fmtStringBuilder.append("\n");
                                }
                                if (containsChinese(String.valueOf(textChar[index]))) {
                                    totalLength += 2;
                                } else {
                                    totalLength++;
                                }
                                fmtStringBuilder.append(textChar[index]);
                            }
                            displayText = fmtStringBuilder.toString();
                        } catch (Exception e) {
                        }
                    }
                }
                textPaint.setColor(Color.WHITE);
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                // Wrapped notes go through StaticLayout because drawFittedText draws only one
                // line. Unwrapped notes use the normal fitted path.
                if (displayText.contains("\n")) {
                    TextPaint recTextPaint = new TextPaint();
                    recTextPaint.setColor(Color.WHITE);
                    recTextPaint.setTextSize(baseTextSize);
                    canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                    // The layout width is the whole canvas width, not the cell width, so only the
                    // inserted newline breaks the text. It is drawn left-aligned from the cell's
                    // top-left corner.
                    Layout staticLayout = new StaticLayout(displayText, recTextPaint, canvas.getWidth(),
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    // save/translate/restore keeps the translation from leaking into later cells
                    // drawn on the same canvas.
                    canvas.save();
                    recTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.translate(cellLeft, cellTop);
                    staticLayout.draw(canvas);
                    canvas.restore();
                } else {
                    drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL") || cellType.equals("ODD_INTRA_DEAL")) {
                String priceText = "--";
                if (item == null) {
                    // stockIndex 3 uses the primary text color for empty values. Every other index
                    // uses the empty-text color. The same switch repeats across branches.
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    String deal;
                    if (value == null) {
                        // The odd-lot intraday variant reads its own deal field. Otherwise both
                        // share the code below.
                        if (cellType.equals("ODD_INTRA_DEAL")) {
                            deal = item.oddIntraDeal;
                        } else {
                            deal = item.deal;
                        }
                    } else {
                        deal = currentValue;
                    }
                    // A deal equal to the limit-up or limit-down price gets a highlighted
                    // background. These match on exact string equality, so "10.0" and "10.00" are
                    // treated as different prices.
                    if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-")) {
                        if (item.upPrice != null && item.upPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else if (item.yClose != null) {
                            textPaint.setColor(compareNumericStrings(item.yClose, deal));//設定字色
                        } else {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        }
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, deal);
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                // Market type 10 goes through drawPrice, which uses its own layout, and skips the
                // status indent entirely.
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                } else {
                    // 依商品狀態內縮文字起點
                    float localX;
                    if (item != null && colorByTag) {
                        String classes = item.classes;
                        if (classes != null && !classes.equals("0")) {
                            String productStatus = item.productStatus;
                            if (productStatus != null && !productStatus.equals("")) {
                                long status;
                                try {
                                    status = Long.parseLong(item.productStatus);
                                } catch (Exception e) {
                                    status = 0L;
                                }
                                if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                        || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                    localX = cellLeft;
                                } else {
                                    Activity activity = (Activity) context;
                                    cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                    float offset = DisplayUtil.dpToPx(activity, 25);
                                    localX = offset + cellLeft;
                                }
                            } else {
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            localX = cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                    drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_LAND")) {
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    priceText = "--";
                } else {
                    // Landscape variant. Colors come straight from upDnFlag with fixed colors, not
                    // from comparing against yClose.
                    String deal = value == null ? item.deal : currentValue;
                    if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-")) {
                        if (item.upPrice != null && item.upPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else if (item.yClose != null) {
                            int txtColor;
                            if (item.upDnFlag != null) {
                                // "+" and "*" count as up, and "-" and "/" as down. "*" and "/"
                                // are treated the same as their plain signs here.
                                if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                                    txtColor = Color.RED;
                                } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                                    txtColor = Color.GREEN;
                                } else if (item.upDnFlag.equals("=")) {
                                    txtColor = Color.YELLOW;
                                } else {
                                    txtColor = Color.WHITE;
                                }
                            } else {
                                txtColor = Color.WHITE;
                            }
                            textPaint.setColor(txtColor);
                        } else {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        }
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, deal);
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        priceText = "--";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    // The external paint is used only for stockIndex 0. Other indexes draw with
                    // the flag color chosen above.
                    if (externalPaint != null && CommonInfo.stockIndex == 0) {
                        drawValue(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign);
                    } else {
                        drawValue(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    }
                } else {
                    // 依商品狀態內縮文字起點
                    float localX;
                    if (item != null && colorByTag) {
                        String classes = item.classes;
                        if (classes != null && !classes.equals("0")) {
                            String productStatus = item.productStatus;
                            if (productStatus != null && !productStatus.equals("")) {
                                long status;
                                try {
                                    status = Long.parseLong(item.productStatus);
                                } catch (Exception e) {
                                    status = 0L;
                                }
                                if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                        || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                    localX = cellLeft;
                                } else {
                                    Activity activity = (Activity) context;
                                    cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                    float offset = DisplayUtil.dpToPx(activity, 25);
                                    localX = offset + cellLeft;
                                }
                            } else {
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            localX = cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                    drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_LAND_GRID")) {
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    priceText = "--";
                } else {
                    String deal = value == null ? item.deal : currentValue;
                    if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-")) {
                        int txtColor;
                        // The grid variant treats "*" and "/" as white, unlike DEAL_LAND where
                        // they count as up and down. The "=" color here is a fixed amber and not
                        // the skin's neutral color.
                        if (item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/")) {
                            if (item.upDnFlag.equals("+")) {
                                txtColor = Color.RED;
                            } else if (item.upDnFlag.equals("-")) {
                                txtColor = Color.GREEN;
                            } else if (item.upDnFlag.equals("=")) {
                                txtColor = 0xFFFFB600;
                            } else {
                                txtColor = Color.WHITE;
                            }
                        } else {
                            txtColor = Color.WHITE;
                        }
                        textPaint.setColor(txtColor);
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, deal);
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        priceText = "--";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawValue(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                } else {
                    // 依商品狀態內縮文字起點
                    float localX;
                    if (item != null && colorByTag) {
                        String classes = item.classes;
                        if (classes != null && !classes.equals("0")) {
                            String productStatus = item.productStatus;
                            if (productStatus != null && !productStatus.equals("")) {
                                long status;
                                try {
                                    status = Long.parseLong(item.productStatus);
                                } catch (Exception e) {
                                    status = 0L;
                                }
                                if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                        || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                    localX = cellLeft;
                                } else {
                                    Activity activity = (Activity) context;
                                    cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                    float offset = DisplayUtil.dpToPx(activity, 25);
                                    localX = offset + cellLeft;
                                }
                            } else {
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            localX = cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                    drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_MINUTE")) {
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    // DEAL_MINUTE always reads value, scaled by the item's tag, and never falls
                    // back to an item field. A null value is passed on unchanged.
                    String txtStr = PriceFormatUtils.formatByMarket(item.marketType, StockItemHelper.scaleByTag(item.specialTag, value));
                    if (txtStr != null && !txtStr.equals("0") && !txtStr.equals("--") && !txtStr.equals("-")) {
                        // The limit comparisons use the raw unscaled value, not txtStr, so a
                        // scaled value can fail to match even when its formatted text equals the
                        // limit.
                        if (item.upPrice != null && item.upPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else {
                            // Color 0 is fully transparent, so whatever is already on the canvas
                            // shows through behind this cell.
                            backgroundPaint.setColor(0);//設定背景色
                            textPaint.setColor(compareNumericStrings(item.yClose, value));//設定字色
                        }
                        displayText = txtStr;
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                // This draws to left+width and top+height. That is the same rectangle as right and
                // bottom, written the other way.
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                } else {
                    drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("CODE")) {
                int cellTextColor;
                if (item != null) {
                    if (item.marketType != null) {
                        // Market "05" gets the special-market color and "04" the primary color. 0
                        // means "leave the paint's current color", and the check below depends on
                        // that.
                        if (item.marketType.equals("05")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.specialMarketText);
                        } else if (item.marketType.equals("04")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                        } else {
                            cellTextColor = 0;
                        }
                    } else {
                        cellTextColor = 0;
                    }
                    // A non-"0" classes value wins and turns the code red before productStatus is
                    // looked at.
                    if (item.classes != null && !item.classes.equals("0")) {
                        cellTextColor = Color.RED;
                    } else if (item.productStatus != null && item.productStatus.length() > 0) {
                        try {
                            long status = Long.parseLong(item.productStatus);
                            // Bit 0x20 or 0x40 gives red. Otherwise bit 0x400 gives white when the
                            // header is shown and yellow when it is not. With none of these bits
                            // the market color stays.
                            if ((status & 0x20L) <= 0L && (status & 0x40L) <= 0L) {
                                if ((status & 0x400L) > 0L) {
                                    if (CommonInfo.showHeader) {
                                        cellTextColor = Color.WHITE;
                                    } else {
                                        cellTextColor = Color.YELLOW;
                                    }
                                }
                            } else {
                                cellTextColor = Color.RED;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    cellTextColor = 0;
                }
                if (externalPaint == null) {
                    // 0 is treated as "no override", so the paint keeps the color it already had.
                    // A real transparent color cannot be requested this way.
                    if (cellTextColor != 0) {
                        textPaint.setColor(cellTextColor);//設定字色
                    }
                    // Dereferences item, so this branch needs a non-null item even though the
                    // color logic above allows null.
                    drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textPaint, item.code, textAlign);
                } else {
                    if (cellTextColor != 0) {
                        externalPaint.setColor(cellTextColor);//設定字色
                    }
                    drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, externalPaint, item.code, textAlign);
                }
            } else if (cellType.equals("UPDN_PRICE") || cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = "--";
                    sign = "";
                } else {
                    String flag;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                            flag = item.oddIntraUpDnFlag;
                        } else {
                            flag = item.upDnFlag;
                        }
                    } else {
                        flag = currentValue;
                    }
                    // "=" and "!" mean no change and show "--".
                    if (flag != null && !flag.equals("=") && !flag.equals("!")) {
                        int color;
                        // The color compares the deal against yClose and does not come from the
                        // flag, so the sign and the color can disagree if the two feeds differ.
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                            color = compareNumericStrings(item.yClose, item.oddIntraDeal);
                        } else {
                            color = compareNumericStrings(item.yClose, item.deal);
                        }
                        textPaint.setColor(color);
                        // A down flag keeps the "-" sign given as the default above. An unknown
                        // flag drops the sign.
                        if (flag.equals("+") || flag.equals("*")) {
                            sign = "+";
                        } else if (!flag.equals("-") && !flag.equals("/")) {
                            sign = "";
                        }
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                            // The sign is added in front of the formatted value, so formatted
                            // values are expected to come without a sign.
                            priceText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraUpDnPrice);
                        } else {
                            priceText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                        }
                        if (showTriangle) {
                            StringBuilder sb = new StringBuilder(priceText);
                            // 根據顏色插入不同的字元
                            if (color == SkinUtility.getSkinColor(ThemeColors.fallText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleDown));
                            } else if (color == SkinUtility.getSkinColor(ThemeColors.riseText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleUp));
                            } else {
                                sb.insert(0, context.getResources().getString(ResourceIds.Circle));
                            }
                            priceText = sb.toString();
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        priceText = "--";
                        sign = "";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    // In market type 10 the sign is passed on its own as well, even though
                    // priceText already starts with it.
                    drawPriceWithPrefix(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                } else {
                    drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("ODD_INTRA_SPREAD")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    // Odd-lot spread: both the color and the sign come from the spread flag. Down
                    // adds no sign because the spread value is expected to carry its own minus.
                    String status = value == null ? item.oddIntraSpreadFlag : currentValue;
                    if (status != null && !status.equals("=") && !status.equals("!")) {
                        if (status.equals("+") || status.equals("*")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.riseText));
                            sign = "+";
                        } else if (status.equals("-") || status.equals("/")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.fallText));
                        } else {
                            if (CommonInfo.stockIndex == 3) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            } else {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.flatText));
                            }
                            sign = "";
                        }
                        displayText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraSpread);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("ODD_INTRA_SPREAD_RATE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item == null) {
                    textPaint.setColor(Color.YELLOW);
                } else {
                    String rate = value == null ? item.oddIntraSpreadRate : currentValue;
                    // A rate made only of zeros, such as "0", "00" or "0.00", counts as empty.
                    // "0." and ".0" do not match the pattern and are shown.
                    if (rate != null && !rate.matches("^[0]+(\\.[0]+)?$")) {
                        String status = item.oddIntraSpreadFlag;
                        // The rate is shown only when there is a meaningful flag. Otherwise the
                        // cell stays "--" in yellow.
                        if (!TextUtils.isEmpty(status) && !status.equals("=") && !status.equals("!")) {
                            if (status.equals("+") || status.equals("*")) {
                                textPaint.setColor(Color.RED);
                            } else if (status.equals("-") || status.equals("/")) {
                                textPaint.setColor(0xFF00C900);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }
                            // A percent sign is added after the raw rate text. The rate is not
                            // reformatted.
                            displayText = new StringBuffer().append(rate).append("%").toString();
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("UPDN_PRICE_LAND_GRID")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    sign = "";
                } else {
                    String flagText = value == null ? item.upDnFlag : currentValue;
                    if (flagText != null && !flagText.equals("=") && !flagText.equals("!")) {
                        // A "--" value while the item flag is "!" shows "--" in the primary color
                        // with no sign.
                        if (flagText.equals("--") && item.upDnFlag != null && item.upDnFlag.equals("!")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            sign = "";
                        } else {
                            int txtColor;
                            // The color follows item.upDnFlag while the sign follows flagText.
                            // These differ when the caller passes value.
                            if (item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/")) {
                                if (item.upDnFlag.equals("+")) {
                                    txtColor = Color.RED;
                                } else if (item.upDnFlag.equals("-")) {
                                    txtColor = Color.GREEN;
                                } else if (item.upDnFlag.equals("=")) {
                                    txtColor = 0xFFFFB600;
                                } else {
                                    txtColor = Color.WHITE;
                                }
                            } else {
                                txtColor = Color.WHITE;
                            }
                            textPaint.setColor(txtColor);
                            if (flagText.equals("+") || flagText.equals("*")) {
                                sign = "+";
                            } else if (!flagText.equals("-") && !flagText.equals("/")) {
                                sign = "";
                            }
                            // Only stockIndex 0 shows a "+" or "-" sign. Every other index shows
                            // the bare number.
                            if (CommonInfo.stockIndex != 0) {
                                sign = "";
                            }
                            flagText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                            if (showTriangle) {
                                StringBuilder sb = new StringBuilder(flagText);
                                // txtColor here is a fixed Color constant and not a skin color, so
                                // a triangle is drawn only if the skin's rise or fall color is
                                // exactly that constant. Otherwise a circle is drawn.
                                if (txtColor == SkinUtility.getSkinColor(ThemeColors.fallText)) {
                                    sb.insert(0, context.getResources().getString(ResourceIds.TriangleDown));
                                } else if (txtColor == SkinUtility.getSkinColor(ThemeColors.riseText)) {
                                    sb.insert(0, context.getResources().getString(ResourceIds.TriangleUp));
                                } else {
                                    sb.insert(0, context.getResources().getString(ResourceIds.Circle));
                                }
                                flagText = sb.toString();
                            }
                        }
                        displayText = flagText;
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(0xFFFFB600);
                        }
                        sign = "";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    // The external paint is used only at stockIndex 0, and the return skips the
                    // fitted-text fallback below.
                    if (externalPaint != null && CommonInfo.stockIndex == 0) {
                        drawValueWithRatio(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign, sign);
                        return;
                    }
                    drawValueWithRatio(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("UPDN_PRICE_LAND") || cellType.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = "--";
                    sign = "";
                } else {
                    String flag;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                            flag = item.oddIntraUpDnFlag;
                        } else {
                            flag = item.upDnFlag;
                        }
                    } else {
                        flag = currentValue;
                    }
                    if (flag != null && !flag.equals("=") && !flag.equals("!")) {
                        int txtColor;
                        if (flag.equals("+") || flag.equals("*")) {
                            txtColor = Color.RED;
                        } else if (flag.equals("-") || flag.equals("/")) {
                            txtColor = Color.GREEN;
                        } else if (flag.equals("=")) {
                            txtColor = Color.YELLOW;
                        } else {
                            txtColor = Color.WHITE;
                        }
                        textPaint.setColor(txtColor);
                        if (flag.equals("+") || flag.equals("*")) {
                            sign = "+";
                        } else if (!flag.equals("-") && !flag.equals("/")) {
                            sign = "";
                        }
                        if (CommonInfo.stockIndex != 0) {
                            sign = "";
                        }
                        // The odd-lot landscape variant never shows a sign, at any stockIndex.
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                            priceText = "" + PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraUpDnPrice);
                            sign = "";
                        } else {
                            priceText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                        }

                        //替漲跌顯示
                        if (showTriangle) {
                            StringBuilder sb = new StringBuilder(priceText);
                            // 根據顏色插入不同的字元
                            if (txtColor == SkinUtility.getSkinColor(ThemeColors.fallText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleDown));
                            } else if (txtColor == SkinUtility.getSkinColor(ThemeColors.riseText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleUp));
                            } else {
                                sb.insert(0, context.getResources().getString(ResourceIds.Circle));
                            }
                            priceText = sb.toString();
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                        priceText = "--";
                        sign = "";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    if (externalPaint != null && CommonInfo.stockIndex == 0) {
                        drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign, sign);
                        return;
                    }
                    drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                    return;
                }
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("RANGE") || cellType.equals("ODD_INTRA_RANGE")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String range;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_RANGE")) {
                            range = item.oddIntraRange;
                        } else {
                            range = item.range;
                        }
                    } else {
                        range = currentValue;
                    }
                    // Only the exact string "0" is treated as empty. "0.00" or "0.00%" is shown
                    // and colored.
                    if (range != null && !range.equals("0")) {
                        if (cellType.equals("ODD_INTRA_RANGE")) {
                            textPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                        } else {
                            textPaint.setColor(compareNumericStrings(item.yClose, item.deal));
                        }
                        if (wrapParens) {
                            StringBuilder sb = new StringBuilder(range);
                            // The ")" goes at the current end after "(" is inserted. Example:
                            // "1.25%" becomes "(1.25%)".
                            sb.insert(0, "(").insert(sb.toString().length(), ")");
                            priceText = sb.toString();
                        } else {
                            priceText = range;
                        }
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("FLAP") || cellType.equals("ODD_INTRA_FLAP")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                // Flap text always uses a neutral or empty color and never rise or fall colors.
                // Only the text changes with the data.
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String flap;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_FLAP")) {
                            flap = item.oddIntraFlap;
                        } else {
                            flap = item.flap;
                        }
                    } else {
                        flap = currentValue;
                    }
                    if (flap != null && !flap.equals("0")) {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        priceText = flap;
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("VOLUME") || cellType.equals("ODD_INTRA_VOLUME")) {
                String priceText = "--";
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else if (cellType.equals("ODD_INTRA_VOLUME") && colorCycle != null) {
                        textPaint.setColor(colorCycle[0]);
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String volume;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_VOLUME")) {
                            if (colorCycle != null) {
                                textPaint.setColor(colorCycle[0]);
                            } else {
                                textPaint.setColor(0xFFFFB600);
                            }
                            volume = item.oddIntraVolume;
                        } else if (item.type != null && item.type.equals("ZZ")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            volume = item.buy;
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            // The text color is set only when the value is read from the item. A
                            // caller-supplied volume keeps the empty-text color set at the top.
                            volume = item.volume;
                        }
                    } else {
                        volume = currentValue;
                    }
                    if (volume != null && !volume.equals("0")) {
                        // formatValue handles unit conversion per market, type and unit. Only the
                        // exact string "0" is treated as empty.
                        priceText = formatValue(context, volume, item.marketType, item.type, item.unit);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BUY")) {
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    String buy = value == null ? item.buy : currentValue;
                    if (buy != null && !buy.equals("0") && !buy.equals("--")) {
                        // Type "ZZ" shows the raw buy text with neutral colors and no limit or
                        // yesterday-close coloring. The cell stays "--" because displayText is not
                        // set.
                        if (item.type != null && item.type.equals("ZZ")) {
                            if (CommonInfo.stockIndex == 3) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            } else {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            }
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        } else {
                            if (item.upPrice != null && item.upPrice.equals(buy)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                            } else if (item.downPrice != null && item.downPrice.equals(buy)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                            } else {
                                textPaint.setColor(compareNumericStrings(item.yClose, buy));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            // 判斷市價訂單
                            String valueTmp = PriceFormatUtils.getPriceTextForItem(item, buy, "buy");
                            if (valueTmp.equals("市價")) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            displayText = valueTmp;
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SELL")) {
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    String sell = value == null ? item.sell : currentValue;
                    if (sell != null && !sell.equals("0") && !sell.equals("--")) {
                        if (item.type != null && item.type.equals("ZZ")) {
                            if (CommonInfo.stockIndex == 3) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            } else {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            }
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        } else {
                            if (item.upPrice != null && item.upPrice.equals(sell)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                            } else if (item.downPrice != null && item.downPrice.equals(sell)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                            } else {
                                textPaint.setColor(compareNumericStrings(item.yClose, sell));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            // 判斷市價訂單
                            String valueTmp = PriceFormatUtils.getPriceTextForItem(item, sell, "sell");
                            if (valueTmp.equals("市價")) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            displayText = valueTmp;
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OPEN") || cellType.equals("ODD_INTRA_OPEN")
                    || cellType.equals("HI") || cellType.equals("ODD_INTRA_HI")
                    || cellType.equals("LOW") || cellType.equals("ODD_INTRA_LOW")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String sValue;
                    if (value == null) {
                        // Maps each of the six cell types to its item field. The last else covers
                        // LOW, so a new type added to the condition above falls through to low.
                        if (cellType.equals("ODD_INTRA_OPEN")) {
                            sValue = item.oddIntraOpen;
                        } else if (cellType.equals("OPEN")) {
                            sValue = item.open;
                        } else if (cellType.equals("ODD_INTRA_HI")) {
                            sValue = item.oddIntraHi;
                        } else if (cellType.equals("HI")) {
                            sValue = item.hi;
                        } else if (cellType.equals("ODD_INTRA_LOW")) {
                            sValue = item.oddIntraLow;
                        } else {
                            sValue = item.low;
                        }
                    } else {
                        sValue = currentValue;
                    }
                    if (sValue != null && !sValue.equals("0") && !sValue.equals("--")) {
                        if (item.upPrice != null && item.upPrice.equals(sValue)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(sValue)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else if (item.yClose != null) {
                            textPaint.setColor(compareNumericStrings(item.yClose, sValue));//設定字色
                        } else {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        }
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, sValue);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("YCLOSE")) {
                // A neutral color is set first and then applied again in the branches below. Only
                // the value text changes when yClose is present.
                if (CommonInfo.stockIndex == 3) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                }
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String yClose = value == null ? item.yClose : currentValue;
                    String formatFmt = PriceFormatUtils.formatByMarket(item.marketType, yClose);
                    if (formatFmt != null && !formatFmt.equals("0") && !formatFmt.equals("--")) {
                        // The value is formatted a second time on already formatted text. This
                        // expects formatByMarket to return its input unchanged when applied again.
                        displayText = PriceFormatUtils.formatByMarket(item.marketType, formatFmt);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("YCLOSE_2")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                } else {
                    String yClose = value == null ? item.yClose : currentValue;
                    String formatFmt = PriceFormatUtils.formatByMarket(item.marketType, yClose);
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                    if (formatFmt != null && !formatFmt.equals("0") && !formatFmt.equals("--")) {
                        displayText = PriceFormatUtils.formatByMarket(item.marketType, formatFmt);
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("DATE") || cellType.equals("ODD_INTRA_DATE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                String timeStr;
                if (value == null) {
                    String hour;
                    String minute;
                    String second;
                    if (cellType.equals("ODD_INTRA_DATE")) {
                        hour = item == null ? null : item.oddIntraHour;
                        minute = item == null ? null : item.oddIntraMinute;
                        second = item == null ? null : item.oddIntraSecond;
                    } else {
                        hour = item == null ? null : item.hour;
                        minute = item == null ? null : item.minute;
                        second = item == null ? null : item.second;
                    }
                    timeStr = new StringBuilder()
                            .append(hour == null ? "00" : hour)
                            .append(":")
                            .append(minute == null ? "00" : minute)
                            .append(":")
                            .append(second == null ? "00" : second)
                            .toString();
                } else {
                    timeStr = currentValue;
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (externalPaint == null) {
                    drawFittedText(canvas, timeStr, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                externalPaint.setTextSize(baseTextSize);
                drawFittedText(canvas, timeStr, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("CB_VOLUME") || cellType.equals("CS_VOLUME")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = "--";
                } else if (cellType.equals("CB_VOLUME")) {
                    priceText = formatValue(context, value == null ? item.cBVolume : currentValue, item.marketType, item.type, item.unit);
                } else {
                    priceText = formatValue(context, value == null ? item.cSVolume : currentValue, item.marketType, item.type, item.unit);
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("STARTDAY") || cellType.equals("ODD_INTRA_STARTDAY")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                } else {
                    boolean brightStatus = false;
                    if (cellType.equals("ODD_INTRA_STARTDAY")) {
                        String oddIntraProductStatus = item.oddIntraProductStatus;
                        // Long.valueOf throws on a non-numeric status, and the exception is not
                        // caught here. Bit 0x100 forces a light gray that the dish flag does not
                        // override.
                        if (oddIntraProductStatus != null && (Long.valueOf(oddIntraProductStatus) & 0x100L) > 0L) {
                            textPaint.setColor(0xFFE1E1E1);
                            brightStatus = true;
                        }
                    }
                    if (!brightStatus) {
                        String ioDishFlag = cellType.equals("ODD_INTRA_STARTDAY") ? item.oddIntraIoDishFlag : item.ioDishFlag;
                        if (ioDishFlag == null) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else if (ioDishFlag.equals("0")) {
                            textPaint.setColor(Color.GREEN);
                        } else if (ioDishFlag.equals("1")) {
                            textPaint.setColor(Color.RED);
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                    }
                }
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String startDay;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_STARTDAY")) {
                            startDay = item.oddIntraStartDay;
                        } else {
                            startDay = item.startDay;
                        }
                    } else {
                        startDay = currentValue;
                    }
                    // An empty start day overrides the dish color, but the raw value is still
                    // passed to formatValue.
                    if (startDay == null || startDay.equals("0") || startDay.equals("--")) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = formatValue(context, startDay, item.marketType, item.type, item.unit);
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("ADV_PRICE") || cellType.equals("ODD_INTRA_ADV_PRICE")) {
                String priceText = "--";
                // The average deal is computed on the item first, so advDeal holds a current value
                // before it is read. This needs a non-null item.
                StockItemHelper.calculateAdvDeal(item);
                String advDeal;
                if (value == null) {
                    if (cellType.equals("ODD_INTRA_ADV_PRICE")) {
                        advDeal = item.oddIntraAdvDeal;
                    } else {
                        advDeal = item.advDeal;
                    }
                } else {
                    advDeal = currentValue;
                }
                if (advDeal != null && !advDeal.equals("0") && !advDeal.equals("--")) {
                    // Colored by comparing the average against yClose through the shared price
                    // formatter. No background is drawn in this branch.
                    textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, advDeal));
                    priceText = advDeal;
                } else if (CommonInfo.stockIndex == 3) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                }
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("NOFFSET")) {
                String nOffset = value == null ? item.nOffset : currentValue;
                if (nOffset != null && !nOffset.equals("0") && !nOffset.equals("--")) {
                    textPaint.setColor(Color.YELLOW);
                } else {
                    textPaint.setColor(Color.WHITE);
                    nOffset = "--";
                }
                // Yellow marks a present offset and white marks none. No background is drawn.
                drawFittedText(canvas, nOffset, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("RECKON")) {
                StockItemHelper.calculateAdvDeal(item);
                String reckon = value == null ? item.reckon : currentValue;
                // The reckon value is shown raw, with no market formatting, and always in the
                // primary color.
                String reckonText = reckon == null || reckon.equals("0") || reckon.equals("--") ? "--" : reckon;
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                drawFittedText(canvas, reckonText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("INSIDE") || cellType.equals("ODD_INTRA_INSIDE")) {
                String insideVolume;
                if (value == null) {
                    if (cellType.equals("ODD_INTRA_INSIDE")) {
                        insideVolume = item.oddIntraInsideVolume;
                    } else {
                        insideVolume = item.insideVolume;
                    }
                } else {
                    insideVolume = currentValue;
                }
                if (insideVolume != null && !insideVolume.equals("0") && !insideVolume.equals("--")) {
                    // Inside volume with a value is green and outside volume red. Empty values use
                    // the primary color. The text always goes through formatValue.
                    textPaint.setColor(Color.GREEN);
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                }
                drawFittedText(canvas, formatValue(context, insideVolume, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OUTSIDE") || cellType.equals("ODD_INTRA_OUTSIDE")) {
                String outsideVolume;
                if (value == null) {
                    if (cellType.equals("ODD_INTRA_OUTSIDE")) {
                        outsideVolume = item.oddIntraOutsideVolume;
                    } else {
                        outsideVolume = item.outsideVolume;
                    }
                } else {
                    outsideVolume = currentValue;
                }
                if (outsideVolume != null && !outsideVolume.equals("0") && !outsideVolume.equals("--")) {
                    textPaint.setColor(Color.RED);
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                }
                drawFittedText(canvas, formatValue(context, outsideVolume, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("NAME")) {
                int defaultColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                int nameColor;
                if (item != null) {
                    if (item.marketType != null) {
                        if (item.marketType.equals("05")) {
                            defaultColor = SkinUtility.getSkinColor(ThemeColors.specialMarketText);
                        } else if (item.marketType.equals("04")) {
                            defaultColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                        }
                    }
                    // Status-based name colors apply only on the "Portfolio" page. Other pages use
                    // the market color.
                    if (pageTag != null && pageTag.equals("Portfolio")) {
                        if (item.classes != null && !item.classes.equals("0")) {
                            nameColor = Color.RED;
                        } else if (item.productStatus != null && item.productStatus.length() > 0) {
                            try {
                                long status = Long.parseLong(item.productStatus);
                                // The same rule as CODE: 0x20 or 0x40 gives red, then 0x400 gives
                                // white or yellow depending on whether the header is shown, and
                                // otherwise the market color.
                                nameColor = (status & 0x20L) <= 0L && (status & 0x40L) <= 0L
                                        ? (status & 0x400L) > 0L ? CommonInfo.showHeader ? Color.WHITE : Color.YELLOW : defaultColor
                                        : Color.RED;
                            } catch (Exception e) {
                                nameColor = defaultColor;
                            }
                        } else {
                            nameColor = defaultColor;
                        }
                    } else {
                        nameColor = defaultColor;
                    }
                } else {
                    nameColor = defaultColor;
                }
                if (externalPaint != null) {
                    // An external paint already set to yellow keeps that color, so a caller's
                    // yellow highlight survives the status color.
                    if (externalPaint.getColor() != Color.YELLOW) {
                        externalPaint.setColor(nameColor);
                    }
                } else {
                    textPaint.setColor(nameColor);
                }
                if (item != null) {
                    if (item.name2 != null && !hideSecondName) {
                        float nameTextSize = baseTextSize;
                        textPaint.setTextSize(baseTextSize);
                        // Names of four characters or fewer are measured as four wide CJK
                        // characters, so short names get the same font size and line up.
                        if (item.name2[0].length() > 4) {
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                        } else {
                            textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                        }
                        int nameWidth = textBounds.width();
                        int firstHeight = textBounds.height();
                        if (item.name2[1].length() > 4) {
                            textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                        } else {
                            textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                        }
                        if (textBounds.width() > nameWidth) {
                            nameWidth = textBounds.width();
                        }
                        int totalHeight = firstHeight + textBounds.height();
                        // Shrinks by 1px until both lines fit the width and their combined height
                        // fits. This stops only once the text fits, so a zero or negative cell
                        // size keeps shrinking with no bound.
                        while (nameWidth > cellWidth || totalHeight > cellHeight) {
                            nameTextSize -= 1.0F;
                            textPaint.setTextSize(nameTextSize);
                            if (item.name2[0].length() > 4) {
                                textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                            } else {
                                textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                            }
                            nameWidth = textBounds.width();
                            // Keeps the first line's height before textBounds is overwritten by
                            // measuring the second line.
                            int lineHeight = textBounds.height();
                            if (item.name2[1].length() > 4) {
                                textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                            } else {
                                textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                            }
                            if (textBounds.width() > nameWidth) {
                                nameWidth = textBounds.width();
                            }
                            totalHeight = textBounds.height() + lineHeight;
                        }
                        if (textAlign == Gravity.LEFT) {
                            if (externalPaint != null) {
                                externalPaint.setTextSize(nameTextSize);
                                externalPaint.setTextAlign(Paint.Align.LEFT);
                                externalPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                // The first line is centered on the upper quarter line of the
                                // cell. Subtracting bottom puts the baseline so the glyph box sits
                                // centered there.
                                canvas.drawText(item.name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                            } else {
                                textPaint.setTextAlign(Paint.Align.LEFT);
                                textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                canvas.drawText(item.name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            }
                            // The second line is measured with textPaint even when drawing with
                            // externalPaint. The sizes match only because nameTextSize was set on
                            // both.
                            textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                            // With stockIndex 3 and no time axis the second line drops 2px.
                            if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                                if (externalPaint != null) {
                                    canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                                    return;
                                }
                                canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                                return;
                            }
                            if (externalPaint != null) {
                                canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                                return;
                            }
                            canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            return;
                        }
                        if (textAlign == Gravity.RIGHT) {
                            if (externalPaint != null) {
                                externalPaint.setTextSize(nameTextSize);
                                externalPaint.setTextAlign(Paint.Align.RIGHT);
                                externalPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                canvas.drawText(item.name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                            } else {
                                textPaint.setTextAlign(Paint.Align.RIGHT);
                                textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                canvas.drawText(item.name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            }
                            textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                            if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                                if (externalPaint != null) {
                                    canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                                    return;
                                }
                                canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                                return;
                            }
                            if (externalPaint != null) {
                                canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                                return;
                            }
                            canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            return;
                        }
                        if (externalPaint != null) {
                            externalPaint.setTextSize(nameTextSize);
                            externalPaint.setTextAlign(Paint.Align.CENTER);
                            externalPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                            canvas.drawText(item.name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                        } else {
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                            canvas.drawText(item.name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                        }
                        textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                        if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                            if (externalPaint != null) {
                                canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                                return;
                            }
                            canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                            return;
                        }
                        if (externalPaint != null) {
                            canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                            return;
                        }
                        canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                        return;
                    }
                    // Falls back to the code when there is no name.
                    String nameText = item.name == null ? item.code : item.name;
                    // Items with an error use plain fitted text instead of the name-specific
                    // drawing.
                    if (item.error != null) {
                        if (externalPaint != null) {
                            externalPaint.setTextSize(baseTextSize);
                            drawFittedText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
                            return;
                        }
                        drawFittedText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                        return;
                    }
                    if (externalPaint != null) {
                        externalPaint.setTextSize(baseTextSize);
                        drawText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint, true);
                        return;
                    }
                    drawNameText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint, true, true);
                }
            } else if (cellType.equals("SIMPLE_VOLUME")) {
                if (externalPaint == null) {
                    drawFittedText(canvas, formatValue(context, value, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, formatValue(context, value, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("TOTAL_VOLUME")) {
                String volumeText = CommonInfo.stockIndex == 0 && !CommonInfo.showFlag
                        ? formatValue(context, value, item.marketType, item.type, item.unit)
                        : String.format("(%s)", formatValue(context, value, item.marketType, item.type, item.unit));
                if (externalPaint == null) {
                    drawFittedText(canvas, volumeText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, volumeText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("DESCRIPTION")) {
                if (colorCycle != null) {
                    // DESCRIPTION draws each comma-separated field in its own cycle color, with
                    // primary-color commas between them. Nothing is drawn unless colorCycle is
                    // given.
                    String[] columns = value.split(",");
                    // The size is fitted on the whole string, commas included, so every field
                    // shares one size.
                    float newTextSize = fitTextSize(value, externalPaint, (int) cellWidth, (int) cellHeight, baseTextSize);
                    Paint target;
                    if (externalPaint == null) {
                        target = new Paint();
                    } else {
                        target = externalPaint;
                    }
                    target.setTextSize(newTextSize);
                    target.setTextAlign(Paint.Align.LEFT);
                    // The whole string's bounds give the line height and the start x for right or
                    // center alignment.
                    target.getTextBounds(value, 0, value.length(), textBounds);
                    int bodyHeight = textBounds.height();
                    float drawX = textAlign == Gravity.LEFT ? cellLeft
                            : textAlign == Gravity.RIGHT ? cellRight - textBounds.width()
                            : (cellLeft + cellRight) / 2.0F - textBounds.width() / 2;
                    // Only as many fields as there are colors are drawn. Extra fields are dropped.
                    int visibleCount = Math.min(columns != null ? columns.length : 0, colorCycle.length);
                    float cursorX = drawX;

                    //字串色碼逐一繪製
                    for (int index = 0; index < visibleCount; index++) {
                        target.setColor(colorCycle[index]);
                        target.setTextSize(newTextSize);
                        target.getTextBounds(columns[index], 0, columns[index].length(), textBounds);
                        float columnWidth = textBounds.width();
                        drawText(canvas, columns[index], cursorX, cellTop, columnWidth, cellHeight, newTextSize, Gravity.LEFT, target, false);
                        // The spacing is a tenth of the text size. Example: 30px text gives a 3px
                        // gap on each side of each comma.
                        float gap = newTextSize / 10.0F;
                        cursorX = cursorX + textBounds.width() + gap;
                        //字串加上,
                        if (index < columns.length - 1) {
                            target.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            target.setTextSize(newTextSize);
                            target.setTextAlign(Paint.Align.LEFT);
                            target.getTextBounds(",", 0, 1, textBounds);
                            float commaX = cursorX + textBounds.width() + gap;
                            canvas.drawText(",", commaX, cellTop + cellHeight / 2.0F + bodyHeight / 2 - textBounds.bottom, target);
                            cursorX = commaX + textBounds.width() + gap;
                        }
                    }
                }
            } else if (cellType.equals("UPDN_PRICE_RANGE")) {
                String[] parts = new String[2];
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String flagText;
                if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                    textPaint.setColor(compareNumericStrings(item.yClose, item.deal));//設定字色
                    if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                        sign = "+";
                    } else if (!item.upDnFlag.equals("-") && !item.upDnFlag.equals("/")) {
                        sign = "";
                    }
                    parts[0] = PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                    flagText = sign;
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    parts[0] = "--";
                    flagText = "";
                }
                // The range is wrapped in parentheses. A flag with no range shows "(0.00%)", and
                // no flag shows "(--%)".
                if (item != null && item.range != null && !item.range.equals("0")) {
                    parts[1] = String.format("(%s)", item.range);
                    if (externalPaint == null) {
                        textPaint.setColor(compareNumericStrings(item.yClose, item.deal));//設定字色
                    } else {
                        externalPaint.setColor(compareNumericStrings(item.yClose, item.deal));//設定字色
                    }
                } else if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                    parts[1] = "(0.00%)";
                } else {
                    parts[1] = "(--%)";
                }
                textPaint.setTextSize(baseTextSize);
                float textSize = baseTextSize;
                int priceWidth;
                int rangeWidth;
                int priceHeight;
                int rangeHeight;
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    layoutPrice(parts[0], item, baseTextSize, textPaint, helper, flagText);
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    priceWidth = helper.totalWidth;
                    rangeWidth = textBounds.width();
                    priceHeight = helper.totalHeight;
                    rangeHeight = textBounds.height();
                } else {
                    textPaint.getTextBounds(flagText + parts[0], 0, (flagText + parts[0]).length(), textBounds);
                    priceWidth = textBounds.width();
                    priceHeight = textBounds.height();
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    rangeWidth = textBounds.width();
                    rangeHeight = textBounds.height();
                }
                // Shrinks the combined "price (range)" text 1px at a time until it fits. It stops
                // only once it fits, so a cell too small for any size keeps shrinking.
                while (true) {
                    float gap = textSize / 10.0F;
                    float totalWidth = priceWidth + rangeWidth + gap;
                    // Only the price height is checked against the cell height. The range height
                    // is not checked.
                    if (!(totalWidth > cellWidth) && !(priceHeight > cellHeight)) {
                        if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                            // In market type 10 the range height is passed as the box height, so
                            // both parts line up to the same line height.
                            drawPriceWithPrefix(canvas, parts[0], item, cellLeft, cellTop, priceWidth, rangeHeight, textSize, textPaint, Gravity.LEFT, flagText);
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, rangeHeight, textSize, Gravity.LEFT, textPaint, false);
                        } else {
                            drawText(canvas, flagText + parts[0], cellLeft, cellTop, priceWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                        }
                        drawnWidth = (int) totalWidth;
                        return;
                    }
                    textSize -= 1.0F;
                    textPaint.setTextSize(textSize);
                    if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                        layoutPrice(parts[0], item, textSize, textPaint, helper, flagText);
                        textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                        priceWidth = helper.totalWidth;
                        rangeWidth = textBounds.width();
                        priceHeight = helper.totalHeight;
                        rangeHeight = textBounds.height();
                        continue;
                    }
                    textPaint.getTextBounds(flagText + parts[0], 0, (flagText + parts[0]).length(), textBounds);
                    priceWidth = textBounds.width();
                    priceHeight = textBounds.height();
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    rangeWidth = textBounds.width();
                    rangeHeight = textBounds.height();
                }
            } else if (cellType.equals("ODD_INTRA_UPDN_PRICE_RANGE")) {
                String[] parts = new String[2];
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=")
                        && !item.oddIntraUpDnFlag.equals("!")) {
                    textPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                    parts[0] = PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraUpDnPrice);
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    parts[0] = "--";
                }
                if (item != null && item.oddIntraRange != null && !item.oddIntraRange.equals("0")) {
                    parts[1] = String.format("(%s)", item.oddIntraRange);
                    if (externalPaint == null) {
                        textPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                    } else {
                        externalPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                    }
                } else if (item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=")
                        && !item.oddIntraUpDnFlag.equals("!")) {
                    parts[1] = "(0.00%)";
                } else {
                    parts[1] = "(--%)";
                }
                textPaint.setTextSize(baseTextSize);
                float textSize = baseTextSize;
                int priceWidth;
                int rangeWidth;
                int priceHeight;
                int rangeHeight;
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    layoutPrice(parts[0], item, baseTextSize, textPaint, helper, "");
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    priceWidth = helper.totalWidth;
                    rangeWidth = textBounds.width();
                    priceHeight = helper.totalHeight;
                    rangeHeight = textBounds.height();
                } else {
                    textPaint.getTextBounds("" + parts[0], 0, ("" + parts[0]).length(), textBounds);
                    priceWidth = textBounds.width();
                    priceHeight = textBounds.height();
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    rangeWidth = textBounds.width();
                    rangeHeight = textBounds.height();
                }
                while (true) {
                    float gap = textSize / 10.0F;
                    float totalWidth = priceWidth + rangeWidth + gap;
                    if (!(totalWidth > cellWidth) && !(priceHeight > cellHeight)) {
                        if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                            drawPriceWithPrefix(canvas, parts[0], item, cellLeft, cellTop, priceWidth, rangeHeight, textSize, textPaint, Gravity.LEFT, "");
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, rangeHeight, textSize, Gravity.LEFT, textPaint, false);
                        } else if (textAlign == Gravity.RIGHT) {
                            // Right alignment uses width - left as the right edge. This matches
                            // the cell's right edge only when cellLeft is 0.
                            float rightEdge = cellWidth - cellLeft;
                            drawText(canvas, "" + parts[0], rightEdge - priceWidth - rangeWidth, cellTop, priceWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                            drawText(canvas, parts[1], rightEdge - rangeWidth + gap, cellTop, rangeWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                        } else {
                            drawText(canvas, "" + parts[0], cellLeft, cellTop, priceWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                        }
                        drawnWidth = (int) totalWidth;
                        return;
                    }
                    textSize -= 1.0F;
                    textPaint.setTextSize(textSize);
                    if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                        layoutPrice(parts[0], item, textSize, textPaint, helper, "");
                        textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                        priceWidth = helper.totalWidth;
                        rangeWidth = textBounds.width();
                        priceHeight = helper.totalHeight;
                        rangeHeight = textBounds.height();
                    } else {
                        textPaint.getTextBounds("" + parts[0], 0, ("" + parts[0]).length(), textBounds);
                        priceWidth = textBounds.width();
                        priceHeight = textBounds.height();
                        textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                        rangeWidth = textBounds.width();
                        rangeHeight = textBounds.height();
                    }
                }
            } else if (cellType.equals("TRIANGLE_AND_UPDN_PRICE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String flag;
                if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                    textPaint.setColor(compareNumericStrings(item.yClose, item.deal));
                    if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                        // ▲ for up ("+" or "*") and ▼ for down ("-" or "/"). Other flags get no
                        // symbol.
                        flag = "\u25b2";
                    } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                        flag = "\u25bc";
                    } else {
                        flag = "";
                    }
                    displayText = flag + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    flag = "";
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPriceWithPrefix(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, flag);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SIMPLE_PRICE")) {
                if (externalPaint == null) {
                    //先判斷顏色
                    if (value != null && !value.equals("0") && !value.equals("--")) {
                        // Type "ZZ" is drawn neutral. Otherwise the usual limit and
                        // yesterday-close coloring applies. This requires a non-null item.
                        if (item.type != null && item.type.equals("ZZ")) {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        } else if (item.upPrice != null && item.upPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else {
                            textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, value));
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                    canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                    String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                    if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                        drawPrice(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                        return;
                    }
                    drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("RANGESIMPLE")) {
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    // With no trade, the badge uses a fixed dark fill.
                    badgePaint.setColor(0xFF0B0E0F);
                }
                if (item != null) {
                    String range = value == null ? item.range : currentValue;
                    if (range != null && !range.equals("0")) {
                        displayText = range;
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                // A rounded badge inset 10px at top and bottom. The full-cell background drawn
                // right after covers it unless cellBackground is transparent.
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("FLAPSIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String flap = value == null ? item.flap : currentValue;
                    if (flap != null && !flap.equals("0")) {
                        displayText = flap;
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("VOLUMESIMPLE")) {//交易量
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String volume;
                    if (value == null) {
                        // 如果類型是 "ZZ"，則以買盤量為主
                        if (item.type != null && item.type.equals("ZZ")) {
                            volume = item.buy;
                        } else {
                            volume = item.volume;
                        }
                    } else {
                        volume = currentValue;
                    }
                    if (volume != null && !volume.equals("0")) {
                        displayText = formatValue(context, volume, item.marketType, item.type, item.unit);
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BUYSIMPLE") || cellType.equals("SELLSIMPLE")) {//買價、賣價
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                if (item != null) {
                    String price;
                    if (value == null) {
                        price = cellType.equals("BUYSIMPLE") ? item.buy : item.sell;
                    } else {
                        price = currentValue;
                    }
                    if (price != null && !price.equals("0") && !price.equals("--")) {
                        if (item.type == null || !item.type.equals("ZZ")) {
                            displayText = PriceFormatUtils.formatByMarket(item.marketType, price);
                        }
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OPENSIMPLE") || cellType.equals("YCLOSESIMPLE")
                    || cellType.equals("HISIMPLE") || cellType.equals("LOWSIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String price;
                    if (value == null) {
                        if (cellType.equals("OPENSIMPLE")) {
                            price = item.open;
                        } else if (cellType.equals("YCLOSESIMPLE")) {
                            price = item.yClose;
                        } else if (cellType.equals("HISIMPLE")) {
                            price = item.hi;
                        } else {
                            price = item.low;
                        }
                    } else {
                        price = currentValue;
                    }
                    String priceFmt = PriceFormatUtils.formatByMarket(item.marketType, price);
                    if (priceFmt != null && !priceFmt.equals("0") && !priceFmt.equals("--")) {
                        displayText = PriceFormatUtils.formatByMarket(item.marketType, priceFmt);
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("DATESIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                String timeStr;
                if (value == null) {
                    String hour = item == null ? null : item.hour;
                    String minute = item == null ? null : item.minute;
                    String second = item == null ? null : item.second;
                    timeStr = new StringBuilder()
                            .append(hour == null ? "00" : hour)
                            .append(":")
                            .append(minute == null ? "00" : minute)
                            .append(":")
                            .append(second == null ? "00" : second)
                            .toString();
                } else {
                    timeStr = currentValue;
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, timeStr, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("CB_VOLUMESIMPLE") || cellType.equals("CS_VOLUMESIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                String volumeText;
                if (item != null) {
                    String volume;
                    if (value == null) {
                        volume = cellType.equals("CB_VOLUMESIMPLE") ? item.cBVolume : item.cSVolume;
                    } else {
                        volume = currentValue;
                    }
                    volumeText = formatValue(context, volume, item.marketType, item.type, item.unit);
                } else {
                    volumeText = displayText;
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, volumeText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("STARTDAYSIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String startDay = value == null ? item.startDay : currentValue;
                    if (startDay != null && !startDay.equals("0")) {
                        // This equals() result is discarded, so a "--" start day is formatted the
                        // same as any other value.
                        startDay.equals("--");
                    }
                    displayText = formatValue(context, startDay, item.marketType, item.type, item.unit);
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("ADV_PRICESIMPLE")) {// 均價
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                StockItemHelper.calculateAdvDeal(item);
                String advPrice = value == null ? item.advDeal : currentValue;
                if (advPrice == null || advPrice.equals("0") || advPrice.equals("--")) {
                    advPrice = "--";
                }
                //設定顏色
                if (!advPrice.equals("0") && !advPrice.equals("--")) {
                    textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, advPrice));//設定字色
                    displayText = advPrice;
                } else if (CommonInfo.stockIndex == 3) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));//設定字色
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("INSIDESIMPLE")) {//內盤量
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                String insideText = formatValue(context, value == null ? item.insideVolume : currentValue, item.marketType, item.type, item.unit);
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                drawFittedText(canvas, insideText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OUTSIDESIMPLE")) {//外盤量
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                String outsideVolume = value == null ? item.outsideVolume : currentValue;
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                drawFittedText(canvas, formatValue(context, outsideVolume, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SINGLE_NAME")) {
                int defaultColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                int cellTextColor;
                if (item != null) {
                    if (item.classes != null && !item.classes.equals("0")) {
                        if (item.productStatus != null && !item.productStatus.equals("")) {
                            long status;
                            try {
                                status = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                status = 0L;
                            }
                            if (status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L || (status & 0x200L) > 0L) {
                                cellTextColor = defaultColor;
                            } else {
                                cellTextColor = Color.RED;
                            }
                        } else {
                            cellTextColor = Color.RED;
                        }
                    } else if (item.marketType != null) {
                        if (item.marketType.equals("05")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.specialMarketText);//設定字色
                        } else if (item.marketType.equals("04")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.primaryText);//設定字色
                        } else {
                            cellTextColor = defaultColor;
                        }
                    } else {
                        cellTextColor = defaultColor;
                    }
                } else {
                    cellTextColor = defaultColor;
                }
                textPaint.setColor(cellTextColor);
                if (item != null) {
                    drawFittedText(canvas, item.name == null ? item.code : item.name, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_ADV")) {
                String strDealAdv;
                if (item.sell != null && !item.sell.equals("0")) {
                    // Divides volume by sell, formatted to two decimals. Example: "1000"/"400"
                    // gives "2.50". A non-numeric volume or sell throws NumberFormatException.
                    strDealAdv = String.format("%1.2f", Float.valueOf(Float.parseFloat(item.volume) / Float.parseFloat(item.sell)));
                } else {
                    strDealAdv = "--";
                }
                // Only stockIndex 0 shows a missing average in white. All others use yellow either
                // way.
                if (CommonInfo.stockIndex == 0 && strDealAdv.equals("--")) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                drawFittedText(canvas, strDealAdv, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BUY_ADV")) {//委買均價
                StockItemHelper.calculateBuyAdv(item);
                String strBuyAdv = item.buyAdv == null ? "--" : item.buyAdv;
                if (CommonInfo.stockIndex == 0 && strBuyAdv.equals("--")) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                drawFittedText(canvas, strBuyAdv, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SELL_ADV")) {//委賣均價
                StockItemHelper.calculateSellAdv(item);
                String strSellAdv = item.sellAdv == null ? "--" : item.sellAdv;
                if (CommonInfo.stockIndex == 0 && strSellAdv.equals("--")) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                drawFittedText(canvas, strSellAdv, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BEST_PRICE")) {
                if (value != null && !value.equals("0") && !value.equals("--")) {
                    if (item.upPrice != null && item.upPrice.equals(value)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                    } else if (item.downPrice != null && item.downPrice.equals(value)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                    } else {
                        textPaint.setColor(compareNumericStrings(item.yClose, value));//設定字色
                    }
                    displayText = PriceFormatUtils.formatByMarket(item.marketType, value);
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("NEAR_MONTH") || cellType.equals("PRICE_DIFF")) {
                if (externalPaint == null) {
                    drawFittedText(canvas, "--", cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, "--", cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("NAME2")) {
                // The value must contain a newline. With no "\n" the split gives one element and
                // name2[1] throws.
                String[] name2 = value.split("\n", 2); // 用來存放名稱的兩行
                float nameTextSize = baseTextSize;
                textPaint.setTextSize(baseTextSize);
                if (name2[0].length() > 4) {
                    textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                } else {
                    textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                }
                int nameWidth = textBounds.width();
                int firstHeight = textBounds.height();
                if (name2[1].length() > 4) {
                    textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                } else {
                    textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                }
                if (textBounds.width() > nameWidth) {
                    nameWidth = textBounds.width();
                }
                int totalHeight = firstHeight + textBounds.height();
                while (nameWidth > cellWidth || totalHeight > cellHeight) {
                    nameTextSize -= 1.0F;
                    textPaint.setTextSize(nameTextSize);
                    if (name2[0].length() > 4) {
                        textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                    } else {
                        textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                    }
                    int firstWidth = textBounds.width();
                    int lineHeight = textBounds.height();
                    if (name2[1].length() > 4) {
                        textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                    } else {
                        textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                    }
                    // Unlike NAME, the width is recomputed as the wider of the two lines on each
                    // pass.
                    if (textBounds.width() > firstWidth) {
                        nameWidth = textBounds.width();
                    } else {
                        nameWidth = firstWidth;
                    }
                    totalHeight = textBounds.height() + lineHeight;
                }
                if (textAlign == Gravity.LEFT) {
                    if (externalPaint != null) {
                        externalPaint.setTextSize(nameTextSize);
                        externalPaint.setTextAlign(Paint.Align.LEFT);
                        externalPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    }
                    textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                    if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                        if (externalPaint != null) {
                            canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                            return;
                        }
                        canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                        return;
                    }
                    if (externalPaint != null) {
                        canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                        return;
                    }
                    canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    return;
                }
                if (textAlign == Gravity.RIGHT) {
                    if (externalPaint != null) {
                        externalPaint.setTextSize(nameTextSize);
                        externalPaint.setTextAlign(Paint.Align.RIGHT);
                        externalPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    }
                    textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                    if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                        if (externalPaint != null) {
                            canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                            return;
                        }
                        canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                        return;
                    }
                    if (externalPaint != null) {
                        canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                        return;
                    }
                    canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    return;
                }
                if (externalPaint != null) {
                    externalPaint.setTextSize(nameTextSize);
                    externalPaint.setTextAlign(Paint.Align.CENTER);
                    externalPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                    canvas.drawText(name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                    canvas.drawText(name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                }
                textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                    if (externalPaint != null) {
                        canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                        return;
                    }
                    canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                    return;
                }
                if (externalPaint != null) {
                    canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                    return;
                }
                canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
            } else if (cellType.equals("SIMPLE_UPDN_PRICE")) {
                if (externalPaint == null) {
                    if (value != null && !value.equals("0") && !value.equals("--")) {
                        if (item.type != null && item.type.equals("ZZ")) {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        } else {
                            // Compares against "0", so positive changes get the rise color and
                            // negative ones the fall color.
                            textPaint.setColor(PriceFormatUtils.getCompareColorByText("0", value));
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                    canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                    String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                    // Double.parseDouble throws on any formatted text other than "--" that is not
                    // a number. The sign is kept only for negative values.
                    if (TextUtils.equals("--", priceTmp) || !(Double.parseDouble(priceTmp) < 0.0)) {
                        sign = "";
                    }
                    if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                        drawPriceWithPrefix(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                        return;
                    }
                    drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                if (MTTemporaryOpenSDK.isMarketType10(context, item)) {
                    drawPrice(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("TEXT")) {
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (externalPaint == null) {
                    drawFittedText(canvas, value, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, value, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("CURRENT_PRICE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item != null) {
                    if (value == null) {
                        if (item.currentPrice != null) {
                            displayText = item.currentPrice;
                        }
                    } else {
                        displayText = currentValue;
                    }
                    if (item.upPrice != null && item.upPrice.equals(displayText)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));
                    } else if (item.downPrice != null && item.downPrice.equals(displayText)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));
                    } else if (item.yesterdayReceive != null && item.currentPrice != null) {
                        textPaint.setColor(compareNumericStrings(item.yesterdayReceive, displayText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            }
        }
    }

    /**
     * pageTag is accepted but not passed to drawCellBasic.
     */
    public static void drawCell(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag) {
        drawCellBasic(context, item, value, cellType, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle, colorByTag, false);
    }

    public static void drawCellWithFlags(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                         float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag,
                                         boolean hideSecondName, boolean showTriangle) {
        drawCellWithAllFlags(context, item, value, cellType, pageTag, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle,
                colorByTag, hideSecondName, showTriangle, false);
    }

    public static void drawCellWithAllFlags(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                            float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag,
                                            boolean hideSecondName, boolean showTriangle, boolean wrapParens) {
        // -1 selects the skin default background.
        drawCellWithBackground(context, item, value, cellType, pageTag, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle,
                -1, colorByTag, hideSecondName, showTriangle, wrapParens);
    }

    public static void drawRoundedPriceCell(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                            float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag,
                                            boolean hideSecondName, boolean showTriangle, boolean wrapParens, RoundingMode roundingMode, int decimalDigits) {
        // Forwards the rounding settings, and passes -1 so the skin default background is used.
        drawPriceCell(context, item, value, cellType, pageTag, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle, -1,
                colorByTag, hideSecondName, showTriangle, wrapParens, roundingMode, decimalDigits);
    }

    public static void drawLabelCell(Context context, String text, String[] texts, String cellType, STKItem item, float cellLeft, float cellTop, float cellRight,
                                     float cellBottom, Canvas canvas, float baseTextSize, int textAlign, int color) {
        drawLabelCellWithPaint(context, text, texts, cellType, item, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, null, color);
    }

    public static void drawLabelCellWithOption(Context context, String text, String[] texts, String cellType, STKItem item, float cellLeft, float cellTop, float cellRight,
                                               float cellBottom, Canvas canvas, float baseTextSize, int textAlign, int color, boolean optionEnabled) {
        // The flag is stored in a static and stays in effect after this call returns.
        PriceTextRenderer.labelOptionEnabled = optionEnabled;
        drawLabelCell(context, text, texts, cellType, item, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, color);
    }
}
