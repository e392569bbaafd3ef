package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import layout.TextMetrics;
import app.dialog.PriceTextRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DiagramNC extends View {

    // ==================== 內部繪圖緩存 ====================
    private Bounds bounds;
    private BigDecimal closePrice;
    private STKItem stockItem;
    private BigDecimal currentPrice;
    private boolean useCustomText;
    private BigDecimal lowPrice2;
    private BigDecimal basePrice2;
    private BigDecimal maxAbs;
    private BigDecimal lowerBound;
    private BigDecimal lastPrice;
    private float bottomY;
    private float chartTop;
    private float centerLabelX;
    private float cursorY;
    private float lowMarkY;
    private BigDecimal highLimit;
    private String volumeText;
    private String priceText2;
    private int labelGap;
    private int labelHeight;
    private boolean isCollapsed;
    private OddViewType oddViewType;
    private int oddIndex;
    private int baselineY;
    private int rightPadding;
    private int gap;
    private Paint linePaint;
    private Paint textPaint;
    private Rect textBounds;
    private TextMetrics closeButtonStyle;
    private float textSize;
    private BigDecimal zeroValue;
    private BigDecimal unitDivisor;
    private BigDecimal percentScale;
    private int captionOffset;
    private boolean isShowAverage;
    private float percentWidth;
    private float dragDeltaY;
    private boolean fillEnabled;
    private boolean hideVolume;

    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    // ==================== Bounds 類別 ====================
    class Bounds {
        public float left;
        public float top;
        public float right;
        public float rightLabelTop;
        public float bottomRightX;
        public float rightLabelBottom;
        public float bottomLeftX;
        public float bottom;
    }

    // ==================== 繪圖方法 ====================
    private void drawDiagram2(Canvas canvas) {
        // ===== 1. 繪圖前初始化 =====
        this.linePaint.reset();
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG; setFlags replaces all existing flags rather than
        // adding to them.
        this.textPaint.setFlags(1);
        this.textPaint.setTextSize(this.textSize);

        // ===== 2. 最新價標籤背景（紅色）=====
        if (this.isCollapsed) {
            this.linePaint.setColor(Color.RED);
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            if (this.isVolumeVisible()) {
                if (this.useCustomText) {
                    // layoutPrice fills closeButtonStyle with the rendered size; the box below is
                    // sized from that width and height, so this call must come before drawRect.
                    PriceTextRenderer.layoutPrice(currentPrice.toPlainString(), this.stockItem, this.textSize, this.textPaint, closeButtonStyle, null);
                    float left = this.bounds.left - rightPadding - closeButtonStyle.totalWidth;
                    float top = this.bounds.top;
                    float right = this.bounds.left - rightPadding;
                    float bottom = this.bounds.top + closeButtonStyle.totalHeight;
                    canvas.drawRect(left, top, right, bottom, this.linePaint);
                } else {

                    this.textPaint.getTextBounds(currentPrice.toPlainString(), 0, currentPrice.toPlainString().length(), this.textBounds);
                    // 2px padding on each side of the measured text. The box's right edge lines up
                    // with the label's right edge at bounds.left - rightPadding, because text is
                    // right aligned.
                    final float left = this.bounds.left - rightPadding - textBounds.width() - 2.0F;
                    final float top = this.bounds.top - 2.0F;
                    final float right = this.bounds.left - rightPadding + 2.0F;
                    final float bottom = this.bounds.top + textBounds.height() + 2.0F;
                    canvas.drawRect(left, top, right, bottom, this.linePaint);
                }
            }
        } else {
            this.textPaint.setColor(Color.RED);
        }

        // ===== 3. 繪製最新價文字 + 右側漲跌幅 =====
        this.textPaint.setTextSize(textSize);
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {


                String priceText = PriceFormatUtils.formatByMarket(stockItem.marketType, currentPrice.toPlainString());
                PriceTextRenderer.drawPrice(canvas, priceText, this.stockItem,
                        this.bounds.left - rightPadding - labelGap,
                        this.bounds.top,
                        labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap,
                        this.bounds.top - 2, this.bounds.left - rightPadding + 2, this.bounds.top + labelHeight + 2,
                        canvas, textSize, this.textPaint, PriceFormatUtils.formatByMarket(stockItem.marketType, currentPrice.toPlainString()), 5);

            }
        }

        if (this.isShowAverage) {
            // The zero check guards every divide by basePrice2 below; a zero base would throw
            // ArithmeticException, so the percent labels are skipped instead.
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                this.textPaint.setColor(Color.RED);
                // Percent is relative to basePrice2: divided to 4 decimals, scaled by
                // percentScale, then cut to 2 decimals, all rounding down. Example with
                // percentScale 100: current 110.5, base 100 gives 0.1050 then 10.50, shown as
                // "+10.50%". The "+" is prepended without checking sign, so a current price below
                // basePrice2 shows as "+-".
                String percentStr = "+" + currentPrice.subtract(basePrice2).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2, this.bounds.right + percentWidth
                                + gap,
                        this.bounds.rightLabelTop + labelHeight + 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, percentStr), 5);
            }
        }

        // ===== 4. 繪製上半部中間價（紅色）與水平線 =====
        this.textPaint.setColor(Color.RED);
        // Switching to STROKE here is required because step 2 may have left linePaint on FILL;
        // without it the gridlines would be drawn with the fill style.
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(Color.argb(255, 52, 52, 52));
        // 最新價與 basePrice2 差額的一半
        BigDecimal upperHalf = currentPrice.subtract(basePrice2)
                .divide(BigDecimal.valueOf(2L), currentPrice.scale(), RoundingMode.DOWN);
        // Half of the half-height: the gridlines sit at 1/4, 1/2 and 3/4 of the chart height.
        // Example: top 0, bottom 200 gives 50, so the lines land at y 50, 100 and 150.
        float quarterHeight = (this.bounds.bottom - this.bounds.top) / 2.0F / 2;
        this.textPaint.setTextSize(textSize);
        BigDecimal upperMidPrice = currentPrice.subtract(upperHalf);
        float upperMidY = this.bounds.top + quarterHeight;
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {

                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, upperMidPrice.toPlainString()), this.stockItem, this.bounds.left - rightPadding - labelGap, upperMidY - labelHeight / 2, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap, upperMidY - labelHeight / 2, this.bounds.left - rightPadding + 2, upperMidY + labelHeight / 2,
                        canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                upperMidPrice.toPlainString()),
                        5);
            }
            // Gridlines are drawn only when the left labels are visible, so hiding volume removes
            // both labels and lines together.
            canvas.drawLine(bounds.left, upperMidY, bounds.right, upperMidY, this.linePaint);
        }

        if (this.isShowAverage) {
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                String percentStr = "+" + upperMidPrice.subtract(basePrice2).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, upperMidY - labelHeight / 2,
                        this.bounds.right + percentWidth + gap,
                        upperMidY + labelHeight / 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                percentStr), 5);
            }
        }

        // ===== 5. 繪製中線價格與水平線 =====
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(textSize);
        this.linePaint.setColor(Color.argb(255, 63, 154, 193));
        float midY = (this.bounds.top + this.bounds.bottom) / 2.0F;
        if (isVolumeVisible()) {
            if (this.useCustomText) {
                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                basePrice2.toPlainString()), this.stockItem,
                        this.bounds.left - rightPadding - labelGap, midY - labelHeight / 2, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap, midY - labelHeight / 2, this.bounds.left - rightPadding + 2, midY + labelHeight / 2,
                        canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                basePrice2.toPlainString()), 5);
            }
            canvas.drawLine(bounds.left, midY, bounds.right, midY, this.linePaint);

        }

        // ===== 6. 繪製下半部中間價（綠色）與水平線 =====
        this.textPaint.setColor(Color.GREEN);
        this.linePaint.setColor(Color.argb(255, 52, 52, 52));
        // basePrice2 與低價差額的一半
        BigDecimal lowerHalf = basePrice2.subtract(lowPrice2)
                .divide(BigDecimal.valueOf(2L), basePrice2.scale(), RoundingMode.DOWN);
        // Same value as midY above, recomputed for the lower half.
        float centerY = (this.bounds.top + this.bounds.bottom) / 2.0F;

        this.textPaint.setTextSize(textSize);
        BigDecimal lowerMidPrice = basePrice2.subtract(lowerHalf);
        float lowerMidY = centerY + quarterHeight;
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {

                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, lowerMidPrice.toPlainString()), this.stockItem, this.bounds.left - rightPadding - labelGap, lowerMidY - labelHeight / 2, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap, lowerMidY - labelHeight / 2,
                        this.bounds.left - rightPadding + 2, lowerMidY + labelHeight / 2,
                        canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, lowerMidPrice.toPlainString()),
                        5);
            }
            canvas.drawLine(bounds.left, lowerMidY, bounds.right, lowerMidY, this.linePaint);

        }

        if (isShowAverage) {
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                // The "-" sign is fixed and the magnitude is basePrice2 minus the value, so this
                // only reads correctly while the value is at or below basePrice2.
                String percentStr = "-" + basePrice2.subtract(lowerMidPrice).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, lowerMidY - labelHeight / 2,
                        this.bounds.right + gap + percentWidth,
                        lowerMidY + labelHeight / 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, percentStr), 5);
            }
        }

        // ===== 7. 繪製底部最低價標籤（綠色）=====
        if (this.isCollapsed) {
            // The collapsed-mode low price gets a dark green box anchored at bottomLeftX,
            // mirroring the red box for the latest price at the top.
            this.linePaint.setColor(Color.argb(255, 0, 128, 0));
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            if (this.isVolumeVisible()) {
                this.textPaint.getTextBounds(lowPrice2.toPlainString(), 0, lowPrice2.toPlainString().length(), this.textBounds);
                final float left = this.bounds.bottomLeftX - rightPadding - textBounds.width() - 2.0F;
                // The box grows upward from bounds.bottom, so the low label stays inside the
                // chart's bottom edge.
                final float top = this.bounds.bottom - this.textBounds.height() - 2.0F;
                final float right = this.bounds.bottomLeftX - rightPadding + 2.0F;
                final float bottom = this.bounds.bottom + 2.0F;
                canvas.drawRect(left, top, right, bottom, this.linePaint);
            }
        } else {
            this.textPaint.setColor(Color.GREEN);
        }

        this.textPaint.setTextSize(textSize);
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {
                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                lowPrice2.toPlainString()), this.stockItem,
                        this.bounds.bottomLeftX - rightPadding - labelGap,
                        this.bounds.bottom - labelHeight, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.bottomLeftX - rightPadding - labelGap,
                        this.bounds.bottom - labelHeight, this.bounds.bottomLeftX - rightPadding + 2,
                        this.bounds.bottom + 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                lowPrice2.toPlainString()), 5);

            }

        }


        if (this.isShowAverage) {
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                this.textPaint.setColor(Color.GREEN);
                String percentStr = "-" + basePrice2.subtract(lowPrice2).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.bottomRightX + gap,
                        this.bounds.bottom - (labelHeight), this.bounds.bottomRightX + rightPadding + percentWidth,
                        this.bounds.bottom + 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                percentStr), 5);

            }
        }


        // ===== 8. 繪製右側刻度數值 =====
        if (!this.isShowAverage && hideVolume) {
            // Scale labels need both extremes present and different from zeroValue. Otherwise only
            // the centre "0" is drawn, so the axis never shows figures built from a missing or
            // zero range.
            if (this.maxAbs != null && this.lowerBound != null && !this.maxAbs.equals(this.zeroValue)
                    && !this.lowerBound.equals(this.zeroValue)) {
                this.textPaint.setColor(Color.RED);
                // The right-hand label column is split into four equal steps, giving five rows
                // from top to bottom: lastPrice, lastPrice/unitDivisor, "0", highLimit/unitDivisor
                // and highLimit.
                float step = (this.bounds.rightLabelBottom - this.bounds.rightLabelTop) / 4.0F;
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.rightLabelTop + labelHeight + 2, canvas, textSize, this.textPaint,
                        lastPrice.toPlainString(), 5);
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2 + step,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.rightLabelTop + labelHeight + 2 + step, canvas, textSize, this.textPaint,
                        lastPrice.divide(this.unitDivisor).setScale(2, RoundingMode.DOWN).toPlainString(), 5);

                this.textPaint.setColor(Color.argb(255, 218, 218, 218));
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2 + step * 2.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.rightLabelTop + labelHeight + 2 + step * 2.0F, canvas, textSize, this.textPaint,
                        "0", 5);
                this.textPaint.setColor(Color.argb(255, 0, 200, 0));
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2 + step * 3.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.rightLabelTop + labelHeight + 2 + step * 3.0F, canvas, textSize, this.textPaint,
                        highLimit.divide(this.unitDivisor).setScale(2, RoundingMode.DOWN).toPlainString(), 5);
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2 + step * 4.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.rightLabelTop + labelHeight + 2 + step * 4.0F, canvas, textSize, this.textPaint, highLimit.toPlainString(),
                        5);
            } else {
                this.textPaint.setColor(Color.argb(255, 218, 218, 218));
                float step = (this.bounds.rightLabelBottom - this.bounds.rightLabelTop) / 4.0F;
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.rightLabelTop - 2 + step * 2.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.rightLabelTop + labelHeight + 2 + step * 2.0F, canvas, textSize, this.textPaint,
                        "0", 5);
            }
        }

        // ===== 9. ODD Lot 模式下的「成交價」「價差」標籤（小字）=====
        if (fillEnabled && oddViewType == OddViewType.ODD_FULL) {
            this.textPaint.setColor(Color.argb(255, 163, 174, 178));
            this.textPaint.setTextSize(DisplayUtil.toScaledSize(this.getContext(), 9));
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("成交價", this.gap, this.baselineY - this.captionOffset * 2, this.textPaint);
            // Alignment is restored to RIGHT because every label drawn before relies on right
            // alignment, which keeps the paint consistent for the next draw.
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            if (this.hideVolume) {
                // Right aligned at oddIndex - gap so the caption ends just left of that x; it is
                // shown only together with the right-hand scale, which also requires hideVolume.
                canvas.drawText("價 差", this.oddIndex - this.gap, this.baselineY - this.captionOffset * 2, this.textPaint);
            }
        }
    }

}
