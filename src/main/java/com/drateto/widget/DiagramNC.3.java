package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import layout.TextMetrics;
import app.dialog.PriceTextRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DiagramNC extends View {
  private Paint textPaint;
  private Paint linePaint;

  class Bounds {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float bottomLeftX;
    public float bottomRightX;
    public float bottomRightY;
    public float topRightY;
  }

  private Bounds bounds;

  private BigDecimal percentScale;
  private float dragDeltaY;
  private Rect textBounds;
  private boolean useCustomText;
  private TextMetrics closeButtonStyle;
  private float textSize;
  private int gridMode;   // 1: up 2: down
  private int displayMode;
  private STKItem stockItem;
  private NCData data;
  private int rightPadding;
  private int labelGap;
  private float centerLabelX;
  private float padding;
  private String volumeText;
  private float bottomY;
  private float cursorY;
  private boolean isShowAverage;
  private float percentWidth;
  private int gap;

  private BigDecimal basePrice2;
  private BigDecimal lastPrice;
  private BigDecimal closePrice3;
  private BigDecimal maxTick;
  private BigDecimal lowPrice2;

  private int labelHeight;
  private boolean isCollapsed;
  private double basePrice;
  private double maxPrice2;
  private double minPrice;

  /**
   * Draws the price scale to the left of the chart: the last price at the top, the low price at
   * the bottom, the base price line, and the evenly spaced grid prices between the base and one of
   * those edges. Paints are shared, so each step sets color and size again before drawing.
   * paddingTopY and paddingBottomY track how far the edge labels reach, so the base label can be
   * moved clear of them at the end.
   */
  private void drawScale(final Canvas canvas) {
    linePaint.reset();
    float paddingTopY = bounds.top;
    float paddingBottomY = bounds.bottom;
    float baseY;
    textPaint.setTextAlign(Paint.Align.RIGHT);
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(this.textSize);
    // Maps basePrice linearly between minPrice (at bounds.bottom) and maxPrice2 (at bounds.top).
    // Example: min 90, max 110, base 100, top 0, bottom 200 gives baseY 100. If maxPrice2 equals
    // minPrice the division is by zero and baseY becomes NaN or infinite.
    baseY = bounds.bottom - (float) ((basePrice - minPrice) / (maxPrice2 - minPrice) * (bounds.bottom - bounds.top));
    // In collapsed mode the top price is drawn white on a filled red box. The box has to be drawn
    // before the text or it would cover the text.
    if (isCollapsed) {
      linePaint.setColor(Color.RED);
      linePaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(Color.WHITE);
      if (isVolumeVisible()) {
        if (useCustomText) {
          // Measures the last-price text into closeButtonStyle, whose width and height size the
          // red box below.
          PriceTextRenderer.layoutPrice(
            lastPrice.toPlainString(),
            stockItem,
            textSize,
            textPaint,
            closeButtonStyle,
            null
          );
          canvas.drawRect(
              bounds.left - rightPadding - closeButtonStyle.totalWidth,
              bounds.top,
              bounds.left - rightPadding,
              bounds.top + closeButtonStyle.totalHeight,
              linePaint
            );
        } else {
          // Measures the unformatted price text, so the box can differ slightly from the formatted
          // text drawn later.
          textPaint.getTextBounds(lastPrice.toPlainString(), 0, lastPrice.toPlainString().length(), textBounds);
          canvas.drawRect(
              bounds.left - rightPadding - (float) textBounds.width() - 2,
              bounds.top - 2,
              bounds.left - rightPadding + 2,
              bounds.top + (float) textBounds.height() + 2,
              linePaint
            );
        }
      }
    } else {
      textPaint.setColor(Color.RED);
    }
    textPaint.setTextSize(this.textSize);
    if (isVolumeVisible()) {
      if (useCustomText) {
        PriceTextRenderer.drawPrice(
          canvas,
          PriceFormatUtils.formatByMarket(stockItem.marketType, lastPrice.toPlainString()),
          stockItem,
          bounds.left - rightPadding - labelGap,
          bounds.top,
          labelGap,
          labelHeight,
          textSize,
          textPaint,
          5
        );
        // The next label may start only below this line.
        paddingTopY = bounds.top + labelHeight;
      } else {
        PriceTextRenderer.drawTextInRect(
          getContext(),
          bounds.left - rightPadding - labelGap,
          bounds.top - 2,
          bounds.left - rightPadding + 2,
          bounds.top + labelHeight + 2,
          canvas,
          this.textSize,
          this.textPaint,
          PriceFormatUtils.formatByMarket(stockItem.marketType, lastPrice.toPlainString()),
          5
        );
        paddingTopY = bounds.top + labelHeight + 2;
      }
    }
    textPaint.setColor(0xFFF18427);
    // Percent change from the base price, truncated to 4 decimals, scaled, then truncated to 2.
    // Example: last 105, base 100 and a scale of 100 give "+5.00%". The "+" is always added, so a
    // price below the base shows as "+-…". A zero basePrice2 throws ArithmeticException.
    final String s = "+" + lastPrice.subtract(basePrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN)
      .multiply(percentScale)
      .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
    // Without averages the percent is drawn smaller, two lines below topRightY, next to the price
    // label.
    if (!isShowAverage) {
      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.left - percentWidth - gap,
        bounds.topRightY + labelHeight + 2,
        bounds.left,
        bounds.topRightY + labelHeight * 2 + 2,
        canvas,
        this.textSize * 2 / 3,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, s),
        5);
      // This replaces the earlier paddingTopY with bounds.top plus two label heights, whichever
      // label branch ran.
      paddingTopY = bounds.top + labelHeight * 2 + 2;
    }
    // With averages the percent moves to the right of the chart at full size and red.
    if (isShowAverage) {
      textPaint.setTextSize(this.textSize);
      textPaint.setColor(Color.RED);

      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.right + gap,
        bounds.topRightY - 2,
        bounds.right + percentWidth + gap,
        bounds.topRightY + labelHeight + 2,
        canvas,
        this.textSize,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, s),
        5);
    }

    textPaint.setColor(Color.RED);

    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(0xFF343434);
    // Mode 1 spaces the grid between the base and the last price above it. The gap is split into
    // displayMode + 1 steps and displayMode inner lines are drawn, so neither end is drawn twice.
    // Example: base 100, last 110, displayMode 4 gives delta 2 and lines at 102, 104, 106, 108.
    if (gridMode == 1) {
      // Rounds down at the scale of lastPrice so the step prints with the same number of decimals
      // as the price.
      final BigDecimal delta = lastPrice.subtract(basePrice2)
        .divide(BigDecimal.valueOf(displayMode + 1), lastPrice.scale(), RoundingMode.DOWN);
      final float gridSize = (baseY - bounds.top) / (displayMode + 1);
      BigDecimal latestPrice = basePrice2;
      float latestY = baseY;
      for (int i = 0; i < displayMode; ++i) {
        textPaint.setTextSize(this.textSize);
        latestPrice = latestPrice.add(delta);
        // Screen y grows downward, so going up in price means subtracting from y.
        latestY -= gridSize;
        if (isVolumeVisible()) {
          if (useCustomText) {
            PriceTextRenderer.drawPrice(
              canvas,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              stockItem,
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              labelGap,
              labelHeight,
              textSize,
              textPaint,
              5
            );
          } else {
            PriceTextRenderer.drawTextInRect(
              getContext(),
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              bounds.left - rightPadding + 2,
              latestY + labelHeight / 2,
              canvas,
              this.textSize, this.textPaint,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              5
            );
          }
          // Grid lines are drawn only when isVolumeVisible() is true, along with the price labels.
          canvas.drawLine(bounds.left, latestY, bounds.right, latestY, linePaint);
        }
        if (isShowAverage) {
          textPaint.setTextSize(this.textSize);

          // Percent change of this grid line from the base, worked out the same way as the top
          // label.
          final String s2 = "+" + latestPrice.subtract(basePrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN)
            .multiply(percentScale)
            .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
          PriceTextRenderer.drawTextInRect(getContext(),
            bounds.right + gap,
            latestY - labelHeight / 2,
            bounds.right + percentWidth + gap,
            latestY + labelHeight / 2,
            canvas,
            this.textSize,
            textPaint,
            PriceFormatUtils.formatByMarket(stockItem.marketType, s2),
            5);
        }
      }
    }

    // Mode 2 mirrors mode 1 below the base, stepping down toward lowPrice2 with green labels.
    if (gridMode == 2) {
      textPaint.setColor(Color.GREEN);
      linePaint.setColor(0xFF343434);
      // The step is rounded at the scale of basePrice2, so the last grid line can stay a little
      // above the low.
      final BigDecimal delta = basePrice2.subtract(lowPrice2).divide(BigDecimal.valueOf(displayMode + 1), basePrice2.scale(), RoundingMode.DOWN);
      final float gridSize = (bounds.bottom - baseY) / (displayMode + 1);
      BigDecimal latestPrice = basePrice2;
      float latestY = baseY;
      for (int i = 0; i < displayMode; ++i) {
        textPaint.setTextSize(this.textSize);
        latestPrice = latestPrice.subtract(delta);
        latestY += gridSize;
        if (isVolumeVisible()) {
          if (useCustomText) {
            PriceTextRenderer.drawPrice(
              canvas,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              stockItem,
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              labelGap,
              labelHeight,
              textSize,
              textPaint,
              5
            );
          } else {
            PriceTextRenderer.drawTextInRect(
              getContext(),
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              bounds.left - rightPadding + 2,
              latestY + labelHeight / 2,
              canvas, this.textSize, this.textPaint,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              5
            );
          }
          canvas.drawLine(bounds.left, latestY, bounds.right, latestY, linePaint);
        }
        if (isShowAverage) {
          textPaint.setTextSize(textSize);

          // The sign is written out as "-" because the difference is taken as base minus line
          // price, which is positive here.
          final String s2 = "-" + basePrice2.subtract(latestPrice).divide(basePrice2, 4, BigDecimal.ROUND_DOWN)
            .multiply(percentScale)
            .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
          PriceTextRenderer.drawTextInRect(getContext(),
            bounds.right + gap,
            latestY - labelHeight / 2,
            bounds.right + gap + percentWidth,
            latestY + labelHeight / 2,
            canvas,
            textSize,
            textPaint,
            PriceFormatUtils.formatByMarket(stockItem.marketType, s2),
            5);

        }
      }
    }

    // low
    if (isCollapsed) {
      // The collapsed low label sits in a filled dark green box. The box is drawn first so the
      // white text stays on top.
      linePaint.setColor(0xFF008000);
      linePaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(Color.WHITE);
      if (isVolumeVisible()) {
        textPaint.getTextBounds(lowPrice2.toPlainString(), 0, lowPrice2.toPlainString().length(), textBounds);
        canvas.drawRect(
          bounds.bottomLeftX - rightPadding - textBounds.width() - 2,
          bounds.bottom - textBounds.height() - 2,
          bounds.bottomLeftX - rightPadding + 2,
          bounds.bottom + 2,
          linePaint);
      }
    } else {
      textPaint.setColor(Color.GREEN);
    }
    textPaint.setTextSize(this.textSize);
    if (isVolumeVisible()) {
      if (useCustomText) {
        PriceTextRenderer.drawPrice(canvas,
          PriceFormatUtils.formatByMarket(stockItem.marketType,
            lowPrice2.toPlainString()),
            stockItem,
          bounds.bottomLeftX - rightPadding - labelGap,
          bounds.bottom - labelHeight,
          labelGap,
          labelHeight,
          textSize,
          textPaint,
          5);
        paddingBottomY = bounds.bottom - labelHeight;
      } else {
        PriceTextRenderer.drawTextInRect(getContext(),
          bounds.bottomLeftX - rightPadding - labelGap,
          bounds.bottom - labelHeight,
          bounds.bottomLeftX - rightPadding + 2,
          bounds.bottom + 2,
          canvas,
          this.textSize, this.textPaint,
          PriceFormatUtils.formatByMarket(stockItem.marketType,
            lowPrice2.toPlainString()),
          5);
        paddingBottomY = bounds.bottom - labelHeight;
      }
    }

    textPaint.setColor(0xFFF18427);

    // Low percent below the base, computed as a positive value with a literal "-" in front.
    final String s2 = "-" + basePrice2.subtract(lowPrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).multiply(percentScale)
      .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
    if (!isShowAverage) {
      // The small percent goes just above the low price label, so the bottom limit moves up by two
      // label heights.
      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.bottomLeftX - rightPadding - percentWidth,
        bounds.bottom - labelHeight * 2,
        bounds.bottomLeftX - rightPadding,
        bounds.bottom - labelHeight - 2,
        canvas,
        this.textSize * 2 / 3,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, s2),
        5);
      paddingBottomY = bounds.bottom - labelHeight * 2;
    }
    if (isShowAverage) {
      textPaint.setTextSize(this.textSize);
      textPaint.setColor(Color.GREEN);
      // This repeats the value of s2.
      final String lowPercent = "-" + basePrice2.subtract(lowPrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).multiply(percentScale)
        .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
      // The right edge here uses rightPadding while the left edge uses gap, unlike the top and
      // grid percent labels.
      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.bottomRightX + gap,
        bounds.bottom - labelHeight,
        bounds.bottomRightX + rightPadding + percentWidth,
        bounds.bottom + 2,
        canvas,
        this.textSize,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, lowPercent),
        5);
    }

    // base
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(this.textSize);
    linePaint.setColor(0xFF3F9AC1);
    // The base line is drawn at the true baseY. Only its label is moved afterwards, so the line
    // keeps marking the real base price.
    if (isVolumeVisible()) {
      canvas.drawLine(bounds.left, baseY, bounds.right, baseY, linePaint);

      // keep the base label clear of the labels at the top and bottom edges
      if (gridMode == 1) {
        // In mode 1 the grid fills the space above the base, so the only clash can be with the
        // bottom labels. The label is pushed up to clear them by padding.
        if (baseY + labelHeight / 2 > paddingBottomY)
          baseY = paddingBottomY - labelHeight / 2 - padding;
      } else if (gridMode == 2) {
        // In mode 2 the grid is below, so the base label is pushed down to clear the top labels.
        if (baseY - labelHeight / 2 < paddingTopY)
          baseY = paddingTopY + labelHeight / 2 + padding;
      }

      if (useCustomText) {
        PriceTextRenderer.drawPrice(
          canvas,
          PriceFormatUtils.formatByMarket(stockItem.marketType, basePrice2.toPlainString()),
          stockItem,
          bounds.left - rightPadding - labelGap,
          baseY - labelHeight / 2,
          labelGap,
          labelHeight,
          textSize,
          textPaint,
          5);
      } else {
        PriceTextRenderer.drawTextInRect(
          getContext(),
          bounds.left - rightPadding - labelGap,
          baseY - labelHeight / 2,
          bounds.left - rightPadding + 2,
          baseY + labelHeight / 2,
          canvas,
          this.textSize, this.textPaint,
          PriceFormatUtils.formatByMarket(stockItem.marketType, basePrice2.toPlainString()),
          5);
      }
    }
  }
}
