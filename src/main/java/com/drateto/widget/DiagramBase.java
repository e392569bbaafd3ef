/*
 * Draws a price chart on an Android View: a framed plot area, an optional volume area, a line
 * series split at a middle line with gradient fills, high and low price labels, and a crosshair
 * with a boxed read-out. onDraw resets per-frame state, then takes the header path when data or
 * item is missing, or else runs prepareFrame, prepareScale and the drawing hooks in a fixed order,
 * with the crosshair box last. Subclasses fill the bounds, override the hooks and call the shared
 * helpers drawLineSeries, drawDataPoints and drawVolumeBars. Gestures set crosshairX;
 * drawLineSeries sets crosshairY and selectedPoint; drawCrosshairInfo reads them and records its
 * box in hitRect.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;

import app.expandable.DiagramPoint;
import layout.TextMetrics;
import gesture.GestureHelper;
import render.ArrowDrawer;
import app.dialog.PriceTextRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Configuration and per-frame drawing state live in protected fields so subclasses can read and
 * set them. One Paint, one text Paint, one Path and one Rect are shared by every draw method.
 * Because of that, each method resets or reconfigures them before use instead of relying on what
 * the previous method left behind; a new draw method must do the same.
 */
public abstract class DiagramBase extends View implements DiagramSource {
    /**
     * Only VOLUME_OUT is tested in this class. It enables the volume frame, the drawVolume call
     * and the crosshair line through the volume area, and each of these also needs a nonzero
     * volumeRatio on the first point. With VOLUME_IN the base class draws none of them, but the
     * crosshair box still adds a volume row whenever the data has volume.
     */
    public enum VolumeType {
        VOLUME_IN, VOLUME_OUT
    }

    protected String title;
    /**
     * Passed straight to Paint.setTextSize, so the value is in pixels. setTextSize redraws only
     * when the value actually changes.
     */
    protected float textSize = 12;
    /**
     * Set to 5 dp in init. In the header path it is the gap between the right edge of the
     * reference price label and the plot's left edge x1.
     */
    protected int paddingLeft;
    protected int paddingTop;
    /**
     * Stroke width for the series, the high/low lines, the crosshair and the box border. It stays
     * 0 until setLineWidth is called, and Android draws a stroke width of 0 as a one-pixel
     * hairline.
     */
    protected float lineWidth;
    /**
     * viewHeight and viewWidth are refreshed from getHeight and getWidth at the start of every
     * onDraw, before prepareFrame runs, so a subclass reading them there sees the current size.
     */
    protected int viewHeight;
    protected int viewWidth;
    /**
     * Spacing of 5 dp used inside the crosshair box and around the price tag; every row offset and
     * the box size grow by multiples of it.
     */
    protected int gap;

    protected DiagramPoint minMaxPoint;
    /**
     * init sets an empty list, while clear sets null. Only null (or a null item) sends onDraw to
     * the header path; an empty list with an item still runs the full path, and the helpers then
     * draw no points.
     */
    protected ArrayList<? extends DiagramPoint> diagramData;
    protected int pendingIndex;
    /**
     * -1 while the crosshair is hidden. Otherwise the gesture code clamps it between plotBounds.x1
     * and plotBounds.x2, so the vertical line never leaves the plot.
     */
    protected float crosshairX;
    /**
     * onDraw resets this to -1 every frame. drawLineSeries sets it to the y of a point near
     * crosshairX, and drawCrosshairInfo draws the horizontal line and the price tag only when it
     * is 0 or more.
     */
    protected float crosshairY;
    /**
     * Assigned only through setItem, which ignores a null item and an item whose marketType is
     * null, so a non-null item here always has a marketType.
     */
    protected STKItem item;
    /**
     * Size of the reference price label, measured in drawHeader from either TextMetrics or
     * textBounds and used there to place the label left of the plot.
     */
    protected int textWidth, textHeight;
    /**
     * fillColor paints the inside of the plot and volume rectangles; strokeColor outlines them and
     * outlines the row part of the crosshair box.
     */
    protected final int strokeColor = 0xFF343434;
    protected final int fillColor = 0xFF040505;
    protected float margin = 5;
    /**
     * Recomputed from AppConfigHelper at the start of every onDraw. When true, price strings are
     * measured with PriceTextRenderer.layoutPrice into TextMetrics and drawn with drawPrice; when
     * false, they go through Paint.getTextBounds and Canvas.drawText.
     */
    protected boolean useCustomText;
    /**
     * Parsed with Float.parseFloat in drawCrosshairInfo whenever the box shows a price other than
     * "--". A price below it, above it or equal to it picks the colour of the price row, the range
     * row and the arrow.
     */
    protected String referencePrice;
    protected int rangeFlag;
    protected boolean showRange = false;
    /**
     * Defaults to VOLUME_OUT, so the volume area appears as soon as the data carries nonzero
     * volume.
     */
    protected VolumeType volumeMode = VolumeType.VOLUME_OUT;
    /**
     * Supplies a Bundle per point. The keys read are PRICE_CLOSE, PRICE_HIGH and PRICE_LOW in
     * drawPriceLabels, and DATE, TIME, PRICE_CLOSE, RANGE and VOLUME in drawCrosshairInfo.
     */
    protected PriceLineQuery priceLineQuery;
    /**
     * Toggled by a long press. A single tap inside the box clears it, and clear() also clears it.
     */
    private boolean crosshairVisible = false;
    protected boolean showFlag = true;
    /**
     * Optional listener; each gesture method checks it for null before calling it.
     */
    protected DiagramGestureCallback gestureCallback;
    /**
     * When true, a date row is added first in the crosshair box, which shifts the index of every
     * later row in labelTexts and labelOffsets by one.
     */
    protected boolean showDateTime = false;
    protected BigDecimal priceScale = BigDecimal.valueOf(100);
    /**
     * Swaps the fixed up, down and flat colours for highlightColor and uses the gradients built
     * from highlightColor's default RGB values, fading toward the middle line.
     */
    protected boolean invertColors = false;
    protected int highlightColor = 0xFFEA6000;
    /**
     * Switches drawLineSeries to one continuous line in highlightColor with a single gradient
     * filled down to the bottom edge, instead of separate runs above and below the middle line.
     */
    protected boolean useGradientFill = false;

    /**
     * Four corner coordinates. The outline path runs x1,y1 to x2,y2 to x3,y3 to x4,y4; the fill
     * and clamping code use x1 and x2 as the left and right limits and y1 and y4 as the top and
     * bottom.
     */
    class Bounds {
        float x4, y4, x1, y1, x2, y2, x3, y3;
    }

    /**
     * Filled by prepareFrame before any drawing in a frame; every draw method and the gesture
     * clamping read it.
     */
    protected Bounds plotBounds;
    /**
     * Read only when volumeMode is VOLUME_OUT and the first point has nonzero volume. The fill
     * rectangle spans y2 to y4 and the crosshair line spans y1 to y4.
     */
    protected Bounds volumeBounds;
    protected Paint paint;
    protected Paint textPaint;
    /**
     * Scratch Rect shared by all text measurement. drawCrosshairInfo relies on it still holding
     * the last measured string: the price tag uses the price's bounds, and the custom-text rows
     * use the label's height.
     */
    protected Rect textBounds;
    /**
     * Scratch output of PriceTextRenderer.layoutPrice; its totalWidth, totalHeight and fraction
     * sizes are read right after each call and are overwritten by the next call.
     */
    protected TextMetrics textMetrics;
    private Path linePath;
    private Paint fillPaint;
    private GestureHelper gestureDetector;
    /**
     * The gradients are cached and rebuilt only when the plot height (y4 - y1) changes. Changing
     * invertColors or useGradientFill at the same height therefore keeps the gradients built for
     * the earlier mode.
     */
    private LinearGradient upGradient;
    private LinearGradient downGradient;
    private float lastGradientHeight;

    /**
     * labelTexts and labelOffsets are parallel lists with one entry per row of the crosshair box
     * (date if shown, time, price, range, volume if present). Each offset is a row's baseline
     * measured from the box top.
     */
    private ArrayList<String> labelTexts;
    private ArrayList<Integer> labelOffsets;
    /**
     * Cleared at the start of each onDraw and set by drawLineSeries to the point matched to
     * crosshairX; drawCrosshairInfo reads its values through priceLineQuery.
     */
    protected DiagramPoint selectedPoint;
    /**
     * Emptied every onDraw and set to the crosshair box's bounds when the box is drawn. Taps
     * inside it hide the crosshair, and drags inside it do not move the crosshair.
     */
    private RectF hitRect;

    /**
     * End point of the line in gradient mode. A later non-preview drawLineSeries call closes its
     * fill back to this point, so the fills of successive calls join up.
     */
    protected float lastX;
    protected float lastY;

    /**
     * Maps gestures onto the crosshair. A long press toggles it, a single tap moves or hides it,
     * and a double tap only reports to the callback. Dragging is handled in onTouchEvent instead
     * of in onScroll.
     */
    private class DiagramGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true for every down event, so each touch sequence is reported as handled.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Showing the crosshair places it at the press x, clamped into the plot; hiding it
            // stores -1. Each toggle reports to the callback and triggers a redraw.
            crosshairVisible = !crosshairVisible;
            if (crosshairVisible) {
                if (e.getX(0) < plotBounds.x1)
                    crosshairX = plotBounds.x1;
                else if (e.getX(0) > plotBounds.x2)
                    crosshairX = plotBounds.x2;
                else
                    crosshairX = e.getX(0);
            } else {
                crosshairX = -1;
            }
            if (gestureCallback != null) {
                gestureCallback.onCrosshairToggled(crosshairVisible);
            }
            invalidate();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Consumes the scroll without changing anything; onTouchEvent moves the crosshair on
            // ACTION_MOVE before the event reaches the helper.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureCallback != null) {
                gestureCallback.onDoubleTap2();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Acts only while the crosshair is shown. hitRect comes from the last drawn frame, so
            // a tap on the box hides the crosshair, and a tap elsewhere moves it to the tap's x
            // clamped into the plot.
            if (crosshairVisible) {
                if (hitRect.contains(e.getX(0), e.getY(0))) {
                    crosshairVisible = false;
                    crosshairX = -1;
                } else {
                    if (e.getX(0) < plotBounds.x1)
                        crosshairX = plotBounds.x1;
                    else if (e.getX(0) > plotBounds.x2)
                        crosshairX = plotBounds.x2;
                    else
                        crosshairX = e.getX(0);
                }
                invalidate();
            }
            // Reported on every confirmed single tap, whether or not the crosshair changed.
            if (gestureCallback != null) {
                gestureCallback.onSingleTap();
            }
            return true;
        }
    }

    /**
     * Only a Context constructor exists, and init runs here so that every paint, rect, path and
     * the gesture helper exist before the first draw or touch event.
     */
    public DiagramBase(Context context) {
        super(context);
        init();
    }

    /**
     * The header path is used when no data or item is available. It measures the reference price,
     * or "00", to size the left label, then lays out and draws the frame.
     */
    private void drawHeader(Canvas canvas) {
        // Both branches fill textWidth and textHeight from the formatted previous close: through
        // PriceTextRenderer in custom-text mode, and through Paint bounds otherwise.
        if (item != null && item.yClose != null && item.marketType != null) {
            if (useCustomText) {
                PriceTextRenderer.layoutPrice(PriceFormatUtils.formatByMarket(item.marketType, item.yClose),
                        item, textSize, textPaint, textMetrics, null);
                textWidth = textMetrics.totalWidth;
                textHeight = textMetrics.totalHeight;
            } else {
                textPaint.setTextSize(textSize);
                String yp = PriceFormatUtils.formatByMarket(item.marketType, item.yClose);
                textPaint.getTextBounds(yp, 0, yp.length(), textBounds);
                textWidth = textBounds.width();
                textHeight = textBounds.height();
            }
        } else {
            // Without a usable item, "00" gives the label a two-character width and height so that
            // prepareFrame still has a size to work with.
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("00", 0, 2, textBounds);
            textWidth = textBounds.width();
            textHeight = textBounds.height();
        }

        // drawHeader calls prepareFrame but never prepareScale, so any drawing reached from here
        // must not depend on scale values set in prepareScale.
        prepareFrame();
        drawBoundaryMarkers(canvas);

        if (item != null && item.yClose != null && item.marketType != null) {
            // "0" and "--" are left blank, so no reference label appears for an unset close.
            if (!item.yClose.equals("0") && !item.yClose.equals("--")) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                // The label is centred on the plot's vertical middle, and its right edge sits
                // paddingLeft left of x1.
                float midY = (plotBounds.y1 + plotBounds.y4) / 2;
                if (useCustomText) {
                    String yp = PriceFormatUtils.formatByMarket(item.marketType, item.yClose);
                    PriceTextRenderer.drawPrice(canvas, yp, item, plotBounds.x1 - paddingLeft - textWidth,
                            midY - textHeight / 2, textWidth, textHeight, textSize, textPaint, Gravity.RIGHT);
                } else {
                    PriceTextRenderer.drawTextInRect(getContext(), plotBounds.x1 - paddingLeft - textWidth,
                            midY - textHeight / 2, plotBounds.x1 - paddingLeft + 2, midY + textHeight / 2,
                            canvas, textSize, textPaint, PriceFormatUtils.formatByMarket(item.marketType, item.yClose), Gravity.RIGHT);
                }
            }
        }

        drawGrid(canvas);
        // isPreview is true here and false in the full path; drawLineSeries uses the preview flag
        // in gradient mode to start the line at plotBounds.x1.
        drawMain(canvas, true);

        // Only the first point's volumeRatio is checked. Because this path is taken when
        // diagramData or item is null, the volume drawing here happens only when data exists but
        // item is null.
        boolean hasVolume = (diagramData != null && !diagramData.isEmpty() && diagramData.get(0).volumeRatio != 0);
        if (volumeMode == VolumeType.VOLUME_OUT && hasVolume) {
            drawVolume(canvas, true);
            drawExtra(canvas);
        }
    }

    /**
     * Fills each area, then outlines it with a path through the four corners. The fill always uses
     * fillColor and the outline strokeColor, with paint reset first so no leftover shader or
     * stroke width leaks in.
     */
    private void drawBoundaryMarkers(Canvas canvas) {
        paint.reset();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(plotBounds.x4, plotBounds.y1, plotBounds.x2, plotBounds.y4, paint);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        linePath.reset();
        linePath.moveTo(plotBounds.x1, plotBounds.y1);
        linePath.lineTo(plotBounds.x2, plotBounds.y2);
        linePath.lineTo(plotBounds.x3, plotBounds.y3);
        linePath.lineTo(plotBounds.x4, plotBounds.y4);
        linePath.close();
        canvas.drawPath(linePath, paint);

        boolean hasVolume = (diagramData != null && !diagramData.isEmpty() && diagramData.get(0).volumeRatio != 0);

        if (volumeMode == VolumeType.VOLUME_OUT && hasVolume) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            // The volume fill starts at y2, matching the outline path that also passes through
            // x2,y2.
            canvas.drawRect(volumeBounds.x4, volumeBounds.y2, volumeBounds.x2, volumeBounds.y4, paint);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            linePath.reset();
            linePath.moveTo(volumeBounds.x1, volumeBounds.y1);
            linePath.lineTo(volumeBounds.x2, volumeBounds.y2);
            linePath.lineTo(volumeBounds.x3, volumeBounds.y3);
            linePath.lineTo(volumeBounds.x4, volumeBounds.y4);
            linePath.close();
            canvas.drawPath(linePath, paint);
        }
    }

    /**
     * Does not invalidate and does not reset crosshairX. The next onDraw takes the header path
     * because diagramData is now null.
     */
    public void clear() {
        diagramData = null;
        crosshairVisible = false;
    }

    public ArrayList<? extends DiagramPoint> getDiagramData() {
        return diagramData;
    }

    public DiagramPoint getMinMaxObject() {
        return minMaxPoint;
    }

    /** Sets plotBounds (and volumeBounds) for the view's size; called before each frame's drawing. */
    protected abstract void prepareFrame();

    /** Works out the scale and labels of the frame from the data, after prepareFrame. */
    protected abstract void prepareScale();

    protected void drawGrid(Canvas canvas) {
    }

    protected void drawMain(Canvas canvas, boolean isPreview) {
    }

    /**
     * Maps each point to px = x + timeIndex / minutes * width and py = midY - closeRatio * height,
     * where height is half of the vertical span; a closeRatio of 1, 0 or -1 therefore lands on y,
     * midY or y2. Example: x=0, x2=240, minutes=240, y=0, y2=200 puts timeIndex 60 and closeRatio
     * 0.5 at (60, 50). While the crosshair is shown, the method also records crosshairY and
     * selectedPoint.
     */
    protected void drawLineSeries(Canvas canvas, float x, float x2, float y, float y2, int minutes,
                                  ArrayList<? extends DiagramPoint> data, boolean preview, boolean hasExtra) {
        // The cache key is the plot height taken from plotBounds, but each gradient's coordinates
        // come from y and y2. A later call with a different y span at the same plot height
        // therefore reuses the gradients positioned for the earlier span.
        float plotH = plotBounds.y4 - plotBounds.y1;
        float midY = (y + y2) / 2;
        if (plotH > 0 && plotH != lastGradientHeight) {
            lastGradientHeight = plotH;
            // Gradient mode builds only upGradient, spanning the full height from y to y2, because
            // the single fill reaches down to y2.
            if (useGradientFill) {
                upGradient = new LinearGradient(0, y, 0, y2,
                        new int[]{Color.argb(153, 0xEA, 0x60, 0x00), Color.argb(25, 0xEA, 0x60, 0x00)},
                        new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            } else if (invertColors) {
                // Both inverted gradients run from their edge toward midY, so the fills above and
                // below the middle line fade as they approach it.
                upGradient = new LinearGradient(0, y, 0, midY,
                        new int[]{Color.argb(153, 0xEA, 0x60, 0x00), Color.argb(25, 0xEA, 0x60, 0x00)},
                        new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
                downGradient = new LinearGradient(0, y2, 0, midY,
                        new int[]{Color.argb(153, 0xEA, 0x60, 0x00), Color.argb(25, 0xEA, 0x60, 0x00)},
                        new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            } else {
                // The default gradients use three stops, holding most of the colour for the first
                // 70 percent before fading at the middle line.
                upGradient = new LinearGradient(0, y, 0, midY,
                        new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)},
                        new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
                downGradient = new LinearGradient(0, y2, 0, midY,
                        new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)},
                        new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
            }
        }

        if (data != null && !data.isEmpty()) {
            float width = Math.abs(x2 - x);
            float height = Math.abs(y - y2) / 2;
            linePath.reset();
            float startX = 0;
            float startY = 0;

            // The match window is one time slot wide. Example: width 240 with minutes 240 gives 1
            // pixel, so only a point whose px lies within 1 pixel of crosshairX is selected.
            float crosshairThresh = 0f;
            if (crosshairVisible) {
                crosshairThresh = (width) / minutes;
            }
            paint.reset();
            linePath.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            float prevPx = 0, prevPy = 0;

            // One continuous path runs from the start through every point. The stroke is drawn
            // before the closing edges are added, so only the line is outlined; the same path,
            // extended down to y2 and back, is then filled.
            if (useGradientFill) {
                // Single-colour line with a gradient fill below it
                for (int p = 0; p < data.size(); p++) {
                    DiagramPoint l = data.get(p);
                    float px = x + (float) l.timeIndex / minutes * width;
                    float py = midY - l.closeRatio * height;

                    // The crosshairY < 0 test keeps the first matching point in this pass.
                    if (crosshairVisible && crosshairY < 0 && Math.abs(px - crosshairX) < crosshairThresh) {
                        crosshairY = py;
                        selectedPoint = l;
                    }

                    if (p == 0) {
                        // For a preview, the line starts with a flat lead-in from plotBounds.x1
                        // and the fill closes back to that point. Otherwise the line starts at x,
                        // and the fill closes back to lastX and lastY from the previous call.
                        if (preview) {
                            linePath.moveTo(plotBounds.x1, py);
                            linePath.lineTo(px, py);
                            prevPx = plotBounds.x1;
                            prevPy = py;
                        } else {
                            linePath.moveTo(x, py);
                            linePath.lineTo(px, py);
                            prevPx = lastX;
                            prevPy = lastY;
                        }
                        lastX = px;
                        lastY = py;

                        // With a single point, the stroke and fill happen here, because the
                        // last-point branch below is reached only for indexes above 0.
                        if (p == data.size() - 1) {
                            paint.setColor(highlightColor);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(lineWidth);
                            // With hasExtra, the line stops at the last point. Without it, the
                            // line is carried flat to x2, and lastX records x2 so the next call's
                            // fill starts from there.
                            if (hasExtra) {
                                canvas.drawPath(linePath, paint);
                                linePath.lineTo(px, y2);
                                linePath.lineTo(prevPx, y2);
                                linePath.lineTo(prevPx, prevPy);
                                linePath.close();
                                paint.setShader(upGradient);
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawPath(linePath, paint);
                                lastX = px;
                                lastY = py;
                            } else {
                                linePath.lineTo(x2, py);
                                canvas.drawPath(linePath, paint);
                                linePath.lineTo(x2, y2);
                                linePath.lineTo(prevPx, y2);
                                linePath.lineTo(prevPx, prevPy);
                                linePath.close();
                                paint.setShader(upGradient);
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawPath(linePath, paint);
                                lastX = x2;
                                lastY = py;
                            }
                        }
                    } else {
                        // The last point finishes the path. The stroke covers only the line, and
                        // the close then drops to y2 at the end x, runs back to prevPx and returns
                        // up to prevPy.
                        if (p == data.size() - 1) {
                            lastX = hasExtra ? px : x2;
                            lastY = py;
                            linePath.lineTo(px, py);

                            paint.setColor(highlightColor);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(lineWidth);
                            if (hasExtra) {
                                canvas.drawPath(linePath, paint);
                                linePath.lineTo(px, y2);
                            } else {
                                linePath.lineTo(x2, py);
                                canvas.drawPath(linePath, paint);
                                linePath.lineTo(x2, y2);
                            }
                            linePath.lineTo(prevPx, y2);
                            linePath.lineTo(prevPx, prevPy);
                            linePath.close();
                            paint.setShader(upGradient);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(linePath, paint);
                        } else {
                            linePath.lineTo(px, py);
                        }
                    }
                }
            } else {
                // Runs above the middle line, filled with the up gradient
                boolean newSegment = true;
                for (int i = 0; i < data.size(); i++) {
                    DiagramPoint l = data.get(i);
                    float px = (float) l.timeIndex / minutes * width + x;
                    float py = midY - l.closeRatio * height;

                    if (crosshairVisible && crosshairY < 0 && Math.abs(px - crosshairX) < crosshairThresh) {
                        crosshairY = py;
                        selectedPoint = l;
                    }
                    // A run above the middle line starts at a positive point. If the previous
                    // point was 0, the run starts from that point on the middle line; if the
                    // previous point was negative, it starts where the segment crosses midY.
                    // Example: midY=100, previous (0, 80), current (10, 130) gives a crossing at x
                    // 4.
                    if (l.closeRatio > 0) {
                        if (newSegment) {
                            linePath.reset();
                            if (i == 0) {
                                linePath.moveTo(px, py);
                                startX = px;
                                newSegment = false;
                                prevPy = py;
                                startY = py;
                            } else {
                                DiagramPoint prev = data.get(i - 1);
                                if (prev.closeRatio == 0) {
                                    startX = prev.timeIndex / (float) minutes * width + x;
                                    linePath.moveTo(startX, midY);
                                    linePath.lineTo(px, py);
                                    prevPy = py;
                                    startY = midY;
                                } else if (prev.closeRatio < 0) {
                                    float lastpx = x + prev.timeIndex / (float) minutes * width;
                                    float lastpy = midY - prev.closeRatio * height;
                                    prevPy = py;
                                    startX = interpolateY(midY, lastpx, lastpy, px, prevPy);
                                    linePath.moveTo(startX, midY);
                                    linePath.lineTo(px, prevPy);
                                    startY = midY;
                                } else {
                                    prevPy = py;
                                    linePath.moveTo(x, prevPy);
                                    linePath.lineTo(px, prevPy);
                                    startX = x;
                                    startY = prevPy;
                                }
                                newSegment = false;
                            }
                        } else {
                            prevPy = py;
                            linePath.lineTo(px, prevPy);
                        }
                        // A run still open at the last point is stroked, then closed along midY
                        // back to startX and up to startY, and filled with upGradient.
                        if (i == data.size() - 1) {
                            paint.setColor(invertColors ? highlightColor : 0xFFFF0000);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(lineWidth);
                            canvas.drawPath(linePath, paint);
                            linePath.lineTo(px, midY);
                            linePath.lineTo(startX, midY);
                            linePath.lineTo(startX, startY);
                            linePath.close();
                            paint.setShader(upGradient);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(linePath, paint);
                        }
                        prevPx = px;
                    } else if (!newSegment) {
                        if (l.closeRatio == 0)
                            linePath.lineTo(px, py);
                        else if (l.closeRatio < 0)
                            linePath.lineTo(interpolateY(midY, prevPx, prevPy, px, py), midY);
                        paint.setColor(invertColors ? highlightColor : 0xFFFF0000);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        canvas.drawPath(linePath, paint);
                        linePath.lineTo(startX, midY);
                        linePath.lineTo(startX, startY);
                        linePath.close();
                        paint.setShader(upGradient);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(linePath, paint);
                        linePath.reset();
                        newSegment = true;
                    }
                }
                linePath.reset();

                // Runs below the middle line, filled with the down gradient
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                newSegment = true;
                for (int i = 0; i < data.size(); i++) {
                    paint.setColor(invertColors ? highlightColor : 0xFF00FF00);
                    paint.setStrokeWidth(lineWidth);
                    DiagramPoint l = data.get(i);
                    float px = x + (float) l.timeIndex / minutes * width;
                    float py = midY - l.closeRatio * height;
                    // Unlike the first pass, this test has no crosshairY < 0 check, so a match
                    // here replaces any point selected in the first pass.
                    if (crosshairVisible && Math.abs(px - crosshairX) < crosshairThresh) {
                        crosshairY = py;
                        selectedPoint = l;
                    }
                    // This pass mirrors the first: runs of negative points, entered from a 0 point
                    // or from a positive-to-negative crossing, closed along midY and filled with
                    // downGradient.
                    if (l.closeRatio < 0) {
                        if (newSegment) {
                            if (i == 0) {
                                linePath.moveTo(px, py);
                                startY = py;
                                startX = px;
                            } else {
                                DiagramPoint prev = data.get(i - 1);
                                if (prev.closeRatio == 0) {
                                    startX = x + prev.timeIndex / (float) minutes * width;
                                    linePath.moveTo(startX, midY);
                                    linePath.lineTo(px, py);
                                    startY = midY;
                                } else if (prev.closeRatio > 0) {
                                    startX = interpolateY(midY, x + prev.timeIndex / (float) minutes * width,
                                            midY - height * prev.closeRatio, px, py);
                                    linePath.moveTo(startX, midY);
                                    linePath.lineTo(px, py);
                                    startY = midY;
                                }
                            }
                            newSegment = false;
                        } else {
                            linePath.lineTo(px, py);
                        }
                        if (i == data.size() - 1) {
                            paint.setColor(invertColors ? highlightColor : 0xFF00FF00);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, paint);
                            linePath.lineTo(px, midY);
                            linePath.lineTo(startX, midY);
                            linePath.lineTo(startX, startY);
                            linePath.close();
                            paint.setShader(downGradient);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(linePath, paint);
                            linePath.reset();
                        }
                        prevPy = py;
                        prevPx = px;
                    } else if (!newSegment) {
                        if (l.closeRatio == 0)
                            linePath.lineTo(px, py);
                        else if (l.closeRatio > 0)
                            linePath.lineTo(interpolateY(midY, prevPx, prevPy, px, py), midY);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(linePath, paint);
                        linePath.lineTo(startX, midY);
                        linePath.lineTo(startX, startY);
                        linePath.close();
                        paint.setShader(downGradient);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(linePath, paint);
                        linePath.reset();
                        newSegment = true;
                    }
                }
                linePath.reset();

                // Runs on the middle line, stroked only
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                newSegment = true;
                for (int i = 0; i < data.size(); i++) {
                    paint.setColor(invertColors ? highlightColor : 0xFFFFFF00);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(lineWidth);
                    DiagramPoint l = data.get(i);
                    float px = x + (float) l.timeIndex / minutes * width;
                    float py = midY - height * l.closeRatio;
                    // This pass also overwrites the selection without a crosshairY check, so the
                    // last match across all three passes wins.
                    if (crosshairVisible && Math.abs(px - crosshairX) < crosshairThresh) {
                        crosshairY = py;
                        selectedPoint = l;
                    }
                    if (l.closeRatio == 0) {
                        if (newSegment) {
                            linePath.moveTo(px, py);
                            newSegment = false;
                        } else
                            linePath.lineTo(px, py);
                        if (i == data.size() - 1) {
                            canvas.drawPath(linePath, paint);
                            linePath.reset();
                        }
                    } else if (!newSegment) {
                        canvas.drawPath(linePath, paint);
                        linePath.reset();
                        newSegment = true;
                    }
                }
            }
        }
    }

    /**
     * Uses the same px and py mapping as drawLineSeries, then hands each point to drawPriceLabels
     * with the vertical span y to y2.
     */
    protected void drawDataPoints(Canvas canvas, float x, float x2, float y, float y2, int minutes,
                                  ArrayList<? extends DiagramPoint> data) {
        float midY = (y + y2) / 2;
        float width = Math.abs(x2 - x);
        float height = Math.abs(y - y2) / 2;
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                DiagramPoint l = data.get(i);
                float px = x + (float) l.timeIndex / minutes * width;
                float py = midY - l.closeRatio * height;
                drawPriceLabels(canvas, midY, px, py, y, y2, l);
            }
        }
    }

    /**
     * Reads the close, high and low strings for the point from priceLineQuery. With the base
     * defaults (isRising and isFalling false, isValidPoint true), nothing is drawn, so subclasses
     * choose which points get labels by overriding those hooks.
     */
    private void drawPriceLabels(Canvas canvas, float midY, float px, float py, float topY,
                                 float bottomY, DiagramPoint dp) {
        if (dp == null)
            return;

        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.reset();
        paint.setStrokeWidth(lineWidth);

        boolean sameHL = false;
        String close = null, high = null, low = null;

        // sameHL is true only when the close, high and low parse to the same float and
        // isValidPoint returns false; all three strings go through Float.parseFloat.
        if (priceLineQuery != null) {
            BaseBundle diagramBundle = priceLineQuery.queryPriceBundle(dp);
            close = diagramBundle.getString("PRICE_CLOSE");
            high = diagramBundle.getString("PRICE_HIGH");
            low = diagramBundle.getString("PRICE_LOW");
            sameHL = (Float.parseFloat(close) == Float.parseFloat(high)
                    && Float.parseFloat(close) == Float.parseFloat(low)) && !isValidPoint(dp);
        }

        // The sameHL branch draws only for points where isRising is true, and it places both the
        // high and the low label next to the close point.
        if (sameHL) {
            if (isRising(dp)) {
                if (useCustomText) {
                    textPaint.setColor(Color.WHITE);
                    TextMetrics highDim = new TextMetrics();
                    if (high != null)
                        PriceTextRenderer.layoutPrice(high, item, textSize, textPaint, highDim, null);

                    TextMetrics lowDim = new TextMetrics();
                    if (low != null)
                        PriceTextRenderer.layoutPrice(low, item, textSize, textPaint, lowDim, null);

                    // The custom-text branch handles only points above the middle line. A label
                    // that would cross the top edge is pinned to y1; otherwise the high label sits
                    // above py and the low label starts at py.
                    if (py < midY) {
                        // px is shifted by the high label before the low label is placed
                        if (py - highDim.totalHeight < plotBounds.y1) {
                            if (high != null) {
                                int gravity;
                                // Horizontal rule for both labels: left-align at px when the
                                // half-width would cross x1, right-align when it would cross x2,
                                // and centre otherwise.
                                if (px - highDim.totalWidth / 2 < plotBounds.x1) {
                                    gravity = Gravity.LEFT;
                                } else if (px + highDim.totalWidth / 2 > plotBounds.x2) {
                                    px -= highDim.totalWidth;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    px -= highDim.totalWidth / 2;
                                    gravity = Gravity.CENTER;
                                }
                                PriceTextRenderer.drawPrice(canvas, high, item, px,
                                        plotBounds.y1, highDim.totalWidth, highDim.totalHeight, textSize, textPaint, gravity);
                            }
                            if (low != null) {
                                int gravity;
                                if (px - lowDim.totalWidth / 2 < plotBounds.x1) {
                                    gravity = Gravity.LEFT;
                                } else if (px + lowDim.totalWidth / 2 > plotBounds.x2) {
                                    px -= lowDim.totalWidth;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    px -= lowDim.totalWidth / 2;
                                    gravity = Gravity.CENTER;
                                }
                                PriceTextRenderer.drawPrice(canvas, low, item, px,
                                        plotBounds.y1, lowDim.totalWidth, lowDim.totalHeight, textSize, textPaint, gravity);
                            }
                        } else {
                            if (high != null) {
                                int gravity;
                                if (px - highDim.totalWidth / 2 < plotBounds.x1) {
                                    gravity = Gravity.LEFT;
                                } else if (px + highDim.totalWidth / 2 > plotBounds.x2) {
                                    px -= highDim.totalWidth;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    px -= highDim.totalWidth / 2;
                                    gravity = Gravity.CENTER;
                                }
                                PriceTextRenderer.drawPrice(canvas, high, item, px,
                                        py - highDim.totalHeight, highDim.totalWidth, highDim.totalHeight, textSize, textPaint, gravity);
                            }
                            if (low != null) {
                                int gravity;
                                if (px - lowDim.totalWidth / 2 < plotBounds.x1) {
                                    gravity = Gravity.LEFT;
                                } else if (px + lowDim.totalWidth / 2 > plotBounds.x2) {
                                    px -= lowDim.totalWidth;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    px -= lowDim.totalWidth / 2;
                                    gravity = Gravity.CENTER;
                                }
                                PriceTextRenderer.drawPrice(canvas, low, item, px,
                                        py, lowDim.totalWidth, lowDim.totalHeight, textSize, textPaint, gravity);
                            }
                        }
                    }
                } else {
                    // dd and dd2 hold label heights used to stack the low label under the high
                    // label when the pair is pinned to an edge.
                    float dd = 0, dd2 = 0;
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(Color.WHITE);
                    if (py < midY) {
                        if (high != null) {
                            textPaint.getTextBounds(high, 0, high.length(), textBounds);
                            dd = textBounds.height();
                        }
                        // When the high label would cross the top edge, the pair is stacked from
                        // y1 down. Otherwise the high label's baseline sits on py and the low
                        // label sits one label height below.
                        if (py - dd < plotBounds.y1) {
                            if (high != null) {
                                textPaint.getTextBounds(high, 0, high.length(), textBounds);
                                dd = textBounds.height();
                                // Text is centre-aligned, so a label that would cross x1 is drawn
                                // centred at x1 plus half its width. Example: x1=40, width 30,
                                // px=50 puts the centre at 55 and the left edge at 40.
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2,
                                            plotBounds.y1 + dd, textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2,
                                            plotBounds.y1 + dd, textPaint);
                                else
                                    canvas.drawText(high, px, plotBounds.y1 + dd, textPaint);
                            }
                            if (low != null) {
                                textPaint.getTextBounds(low, 0, low.length(), textBounds);
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2,
                                            plotBounds.y1 + dd + textBounds.height(), textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2,
                                            plotBounds.y1 + dd + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(low, px, plotBounds.y1 + dd + textBounds.height(), textPaint);
                            }
                        } else {
                            if (high != null) {
                                textPaint.getTextBounds(high, 0, high.length(), textBounds);
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2, py, textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2, py, textPaint);
                                else
                                    canvas.drawText(high, px, py, textPaint);
                            }
                            if (low != null) {
                                textPaint.getTextBounds(low, 0, low.length(), textBounds);
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2,
                                            py + textBounds.height(), textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2,
                                            py + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(low, px, py + textBounds.height(), textPaint);
                            }
                        }
                    } else if (py > midY) {
                        // dd2 is still 0 at this test, so the condition reduces to py <
                        // plotBounds.y4. The low label's baseline then sits on y4, with the high
                        // label dd2 below it.
                        if (py + dd2 < plotBounds.y4) {
                            if (low != null) {
                                textPaint.getTextBounds(low, 0, low.length(), textBounds);
                                dd2 = textBounds.height();
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2, plotBounds.y4, textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2, plotBounds.y4, textPaint);
                                else
                                    canvas.drawText(low, px, plotBounds.y4, textPaint);
                            }
                            if (high != null) {
                                textPaint.getTextBounds(high, 0, high.length(), textBounds);
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2,
                                            plotBounds.y4 + dd2, textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2,
                                            plotBounds.y4 + dd2, textPaint);
                                else
                                    canvas.drawText(high, px, plotBounds.y4 + dd2, textPaint);
                            }
                        } else {
                            if (high != null) {
                                textPaint.getTextBounds(high, 0, high.length(), textBounds);
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2, py, textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2, py, textPaint);
                                else
                                    canvas.drawText(high, px, py, textPaint);
                            }
                            if (low != null) {
                                textPaint.getTextBounds(low, 0, low.length(), textBounds);
                                if (px - textBounds.width() / 2 < plotBounds.x1)
                                    canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2,
                                            py + textBounds.height(), textPaint);
                                else if (px + textBounds.width() / 2 > plotBounds.x2)
                                    canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2,
                                            py + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(low, px, py + textBounds.height(), textPaint);
                            }
                        }
                    }
                }
            }
        } else {
            // This branch draws a vertical line from the close to the high (for rising points) or
            // to the low (for falling points), then places the price label at that end. A point
            // with py exactly on midY gets no label in the plain sameHL branch above.
            float halfHeight = Math.abs(bottomY - topY) / 2;
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (isRising(dp) && high != null) {
                // Uses the same mapping as the close, with highRatio in place of closeRatio,
                // measured from the middle of topY and bottomY.
                float highY = (topY + bottomY) / 2 - dp.highRatio * halfHeight;
                if (close != null && Float.parseFloat(close) != Float.parseFloat(high)) {
                    // Vertical line from the close point to the high point
                    if (highY < midY) {
                        if (py > midY) {
                            paint.setColor(!invertColors && !useGradientFill ? 0xFF00FF00 : highlightColor);
                            canvas.drawLine(px, py, px, midY, paint);
                            paint.setColor(!invertColors && !useGradientFill ? 0xFFFF0000 : highlightColor);
                            canvas.drawLine(px, midY, px, highY, paint);
                        } else {
                            paint.setColor(!invertColors && !useGradientFill ? 0xFFFF0000 : highlightColor);
                            canvas.drawLine(px, py, px, highY, paint);
                        }
                    } else if (highY > midY) {
                        paint.setColor(!invertColors && !useGradientFill ? 0xFF00FF00 : highlightColor);
                        canvas.drawLine(px, py, px, highY, paint);
                    }
                    if (useCustomText) {
                        PriceTextRenderer.layoutPrice(high, item, textSize, textPaint, textMetrics, null);
                        // A high label that would rise past y1 is pinned with its top on y1;
                        // otherwise its bottom sits on highY. In custom-text mode, the edge tests
                        // use the full width rather than half of it.
                        if (highY < midY && highY - textMetrics.totalHeight < plotBounds.y1) {
                            if (px - textMetrics.totalWidth < plotBounds.x1)
                                PriceTextRenderer.drawPrice(canvas, high, item, plotBounds.x1, plotBounds.y1,
                                        textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
                            else if (px + textMetrics.totalWidth > plotBounds.x2)
                                PriceTextRenderer.drawPrice(canvas, high, item, plotBounds.x2 - textMetrics.totalWidth,
                                        plotBounds.y1, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                            else
                                PriceTextRenderer.drawPrice(canvas, high, item, px - textMetrics.totalWidth / 2,
                                        plotBounds.y1, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.CENTER);
                        } else {
                            if (px - textMetrics.totalWidth < plotBounds.x1)
                                PriceTextRenderer.drawPrice(canvas, high, item, plotBounds.x1, highY - textMetrics.totalHeight,
                                        textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
                            else if (px + textMetrics.totalWidth > plotBounds.x2)
                                PriceTextRenderer.drawPrice(canvas, high, item, plotBounds.x2 - textMetrics.totalWidth,
                                        highY - textMetrics.totalHeight, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                            else
                                PriceTextRenderer.drawPrice(canvas, high, item, px - textMetrics.totalWidth / 2,
                                        highY - textMetrics.totalHeight, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.CENTER);
                        }
                    } else {
                        textPaint.getTextBounds(high, 0, high.length(), textBounds);
                        if (highY < midY && highY - textBounds.height() < plotBounds.y1) {
                            if (px - textBounds.width() / 2 < plotBounds.x1)
                                canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2,
                                        plotBounds.y1 + textBounds.height(), textPaint);
                            else if (px + textBounds.width() / 2 > plotBounds.x2)
                                canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2,
                                        plotBounds.y1 + textBounds.height(), textPaint);
                            else
                                canvas.drawText(high, px, plotBounds.y1 + textBounds.height(), textPaint);
                        } else {
                            if (px - textBounds.width() / 2 < plotBounds.x1)
                                canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2, highY, textPaint);
                            else if (px + textBounds.width() / 2 > plotBounds.x2)
                                canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2, highY, textPaint);
                            else
                                canvas.drawText(high, px, highY, textPaint);
                        }
                    }
                } else {
                    // When the high equals the close, no line is drawn and the label simply sits
                    // above highY.
                    if (useCustomText) {
                        PriceTextRenderer.layoutPrice(high, item, textSize, textPaint, textMetrics, null);
                        if (px - textMetrics.totalWidth < plotBounds.x1)
                            PriceTextRenderer.drawPrice(canvas, high, item, plotBounds.x1, highY - textMetrics.totalHeight,
                                    textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
                        else if (px + textMetrics.totalWidth > plotBounds.x2)
                            PriceTextRenderer.drawPrice(canvas, high, item, plotBounds.x2 - textMetrics.totalWidth,
                                    highY - textMetrics.totalHeight, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                        else
                            PriceTextRenderer.drawPrice(canvas, high, item, px - textMetrics.totalWidth / 2,
                                    highY - textMetrics.totalHeight, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.CENTER);
                    } else {
                        textPaint.getTextBounds(high, 0, high.length(), textBounds);
                        if (px - textBounds.width() / 2 < plotBounds.x1)
                            canvas.drawText(high, plotBounds.x1 + textBounds.width() / 2, highY, textPaint);
                        else if (px + textBounds.width() / 2 > plotBounds.x2)
                            canvas.drawText(high, plotBounds.x2 - textBounds.width() / 2, highY, textPaint);
                        else
                            canvas.drawText(high, px, highY, textPaint);
                    }
                }
            }
            if (isFalling(dp) && low != null) {
                // Mirror of the high case. The low label hangs below lowY, and is pinned with its
                // bottom on y4 when it would drop past the plot's bottom edge.
                float lowY = (topY + bottomY) / 2 - halfHeight * dp.lowRatio;
                if (close != null && Float.parseFloat(close) != Float.parseFloat(low)) {
                    // Vertical line from the close point to the low point
                    if (lowY > midY) {
                        if (py < midY) {
                            paint.setColor(!invertColors && !useGradientFill ? 0xFFFF0000 : highlightColor);
                            canvas.drawLine(px, py, px, midY, paint);
                            paint.setColor(!invertColors && !useGradientFill ? 0xFF00FF00 : highlightColor);
                            canvas.drawLine(px, midY, px, lowY, paint);
                        } else {
                            paint.setColor(!invertColors && !useGradientFill ? 0xFF00FF00 : highlightColor);
                            canvas.drawLine(px, py, px, lowY, paint);
                        }
                    } else if (lowY < midY) {
                        // A low above the middle line uses highlightColor only when invertColors
                        // is set; useGradientFill is not checked here, unlike the other line
                        // colours.
                        paint.setColor(invertColors ? highlightColor : 0xFFFF0000);
                        canvas.drawLine(px, py, px, lowY, paint);
                    }
                    if (useCustomText) {
                        PriceTextRenderer.layoutPrice(low, item, textSize, textPaint, textMetrics, null);
                        if (lowY > midY && textMetrics.totalHeight + lowY > plotBounds.y4) {
                            if (px - textMetrics.totalWidth < plotBounds.x1)
                                PriceTextRenderer.drawPrice(canvas, low, item, plotBounds.x1, plotBounds.y4 - textMetrics.totalHeight,
                                        textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
                            else if (px + textMetrics.totalWidth > plotBounds.x2)
                                PriceTextRenderer.drawPrice(canvas, low, item, plotBounds.x2 - textMetrics.totalWidth,
                                        plotBounds.y4 - textMetrics.totalHeight, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                            else
                                PriceTextRenderer.drawPrice(canvas, low, item, px - textMetrics.totalWidth / 2, plotBounds.y4 - textMetrics.totalHeight,
                                        textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.CENTER);
                        } else {
                            if (px - textMetrics.totalWidth < plotBounds.x1)
                                PriceTextRenderer.drawPrice(canvas, low, item, plotBounds.x1, lowY,
                                        textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
                            else if (px + textMetrics.totalWidth > plotBounds.x2)
                                PriceTextRenderer.drawPrice(canvas, low, item, plotBounds.x2 - textMetrics.totalWidth,
                                        lowY, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                            else
                                PriceTextRenderer.drawPrice(canvas, low, item, px - textMetrics.totalWidth / 2,
                                        lowY, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.CENTER);
                        }
                    } else {
                        textPaint.getTextBounds(low, 0, low.length(), textBounds);
                        if (lowY > midY && textBounds.height() + lowY > plotBounds.y4) {
                            if (px - textBounds.width() / 2 < plotBounds.x1)
                                canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2, plotBounds.y4, textPaint);
                            else if (px + textBounds.width() / 2 > plotBounds.x2)
                                canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2, plotBounds.y4, textPaint);
                            else
                                canvas.drawText(low, px, plotBounds.y4, textPaint);
                        } else {
                            if (px - textBounds.width() / 2 < plotBounds.x1)
                                canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2,
                                        lowY + textBounds.height(), textPaint);
                            else if (px + textBounds.width() / 2 > plotBounds.x2)
                                canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2,
                                        lowY + textBounds.height(), textPaint);
                            else
                                canvas.drawText(low, px, lowY + textBounds.height(), textPaint);
                        }
                    }
                } else {
                    if (useCustomText) {
                        PriceTextRenderer.layoutPrice(low, item, textSize, textPaint, textMetrics, null);
                        if (px - textMetrics.totalWidth < plotBounds.x1)
                            PriceTextRenderer.drawPrice(canvas, low, item, plotBounds.x1, lowY,
                                    textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
                        else if (px + textMetrics.totalWidth > plotBounds.x2)
                            PriceTextRenderer.drawPrice(canvas, low, item, plotBounds.x2 - textMetrics.totalWidth,
                                    lowY, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                        else
                            PriceTextRenderer.drawPrice(canvas, low, item, px - textMetrics.totalWidth / 2,
                                    lowY, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.CENTER);
                    } else {
                        textPaint.getTextBounds(low, 0, low.length(), textBounds);
                        if (px - textBounds.width() / 2 < plotBounds.x1)
                            canvas.drawText(low, plotBounds.x1 + textBounds.width() / 2,
                                    lowY + textBounds.height(), textPaint);
                        else if (px + textBounds.width() / 2 > plotBounds.x2)
                            canvas.drawText(low, plotBounds.x2 - textBounds.width() / 2,
                                    lowY + textBounds.height(), textPaint);
                        else
                            canvas.drawText(low, px, lowY + textBounds.height(), textPaint);
                    }
                }
            }
        }
    }

    protected void drawOverlay(Canvas canvas) {
    }

    protected boolean isRising(DiagramPoint l) {
        return false;
    }

    protected boolean isFalling(DiagramPoint l) {
        return false;
    }

    protected boolean isValidPoint(DiagramPoint l) {
        return true;
    }

    /**
     * Returns a point between y1 and y2, placed by how far x2 and y sit from the middle line x1.
     * In the line series it is called with (midY, previous px, previous py, current px, current
     * py), so the result is an x position on the middle line. Worked numbers: x1=100, y1=10,
     * x2=80, y2=30, y=110 gives d1=20, d2=10 and 10 + 20*20/30 = 23.33.
     */
    private float interpolateY(float x1, float y1, float x2, float y2, float y) {
        float d1 = Math.abs(x2 - x1);
        float d2 = Math.abs(y - x1);
        return y1 + Math.abs(y2 - y1) * d1 / (d1 + d2);
    }

    /**
     * Draws the crosshair lines, an optional price tag on the left axis, and a box of rows for the
     * selected point, then stores the box in hitRect. Rows are first measured into labelTexts and
     * labelOffsets to find the box size, and only then is everything drawn.
     */
    protected void drawCrosshairInfo(Canvas canvas) {
        // The lists are reused across frames and cleared here, so each call starts with no rows.
        if (labelTexts == null) {
            labelTexts = new ArrayList<>();
        } else {
            labelTexts.clear();
        }
        if (labelOffsets == null) {
            labelOffsets = new ArrayList<>();
        } else {
            labelOffsets.clear();
        }

        paint.reset();
        paint.setColor(0xFFFFB600);
        paint.setStrokeWidth(lineWidth);
        // The vertical line spans the full plot height, and also the volume area when that area is
        // shown.
        canvas.drawLine(crosshairX, plotBounds.y1, crosshairX, plotBounds.y4, paint);
        boolean hasVolume = (diagramData != null && !diagramData.isEmpty() && diagramData.get(0).volumeRatio != 0);
        if (volumeMode == VolumeType.VOLUME_OUT && hasVolume)
            canvas.drawLine(crosshairX, volumeBounds.y1, crosshairX, volumeBounds.y4, paint);
        if (crosshairY >= 0)
            canvas.drawLine(plotBounds.x1, crosshairY, plotBounds.x2, crosshairY, paint);
        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        String time = "--:--";
        String date = "--/--";
        // offset is the baseline of the current row, maxTextWidth the widest row
        int offset = 0;
        int maxTextWidth = 0;
        // A null Bundle counts as no selection and falls through to the placeholder rows. The
        // query runs once for this test and once more to get the Bundle.
        if (selectedPoint != null && priceLineQuery != null && priceLineQuery.queryPriceBundle(selectedPoint) != null) {
            BaseBundle diagramBundle = priceLineQuery.queryPriceBundle(selectedPoint);
            if (showDateTime) {
                // Each label is two characters, so measuring from 0 to 2 covers the whole label.
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int labelHeight = textBounds.height();
                int labelWidth = textBounds.width();
                String dateValue = diagramBundle.getString("DATE", "");
                if (dateValue.length() != 0)
                    date = dateValue;
                labelTexts.add(date);
                textPaint.getTextBounds(date, 0, date.length(), textBounds);
                // Each row adds gap plus the taller of its label and value. Example: gap 10, row
                // heights 20 then 18 gives baselines at 30 and 60 when both labels are 20 tall.
                offset += gap + (textBounds.height() > labelHeight ? textBounds.height() : labelHeight);
                labelOffsets.add(offset);
                int rowWidth = labelWidth + textBounds.width();
                if (rowWidth > maxTextWidth)
                    maxTextWidth = rowWidth;
            }
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int timeLabelHeight = textBounds.height();
            int timeLabelWidth = textBounds.width();
            String timeValue = diagramBundle.getString("TIME", "");
            if (timeValue.length() != 0)
                time = timeValue;
            labelTexts.add(time);
            textPaint.getTextBounds(time, 0, time.length(), textBounds);
            offset += gap + (textBounds.height() > timeLabelHeight ? textBounds.height() : timeLabelHeight);
            labelOffsets.add(offset);
            int timeWidth = timeLabelWidth + textBounds.width();
            if (timeWidth > maxTextWidth)
                maxTextWidth = timeWidth;

            textPaint.getTextBounds("價:", 0, 2, textBounds);
            int priceLabelHeight = textBounds.height();
            int priceLabelWidth = textBounds.width();
            String price = diagramBundle.getString("PRICE_CLOSE", "");
            if (price.length() == 0)
                price = "--";
            // The price is measured either way. textBounds keeps the price's bounds until the
            // range label is measured, and the tag below depends on that.
            if (useCustomText)
                PriceTextRenderer.layoutPrice(price, item, textSize, textPaint, textMetrics, null);
            else
                textPaint.getTextBounds(price, 0, price.length(), textBounds);
            labelTexts.add(price);
            // The tag appears only for a known price and only when drawLineSeries found a
            // crosshairY in this frame.
            if (!price.equals("--") && crosshairY >= 0) {
                // Price tag on the left axis at the crosshair height
                paint.setColor(0xFFFFB600);
                paint.setStyle(Paint.Style.FILL);
                // The tag rectangle runs from x1 minus the text width minus two gaps to x1,
                // vertically centred on crosshairY with one gap above and below.
                if (useCustomText)
                    canvas.drawRect(plotBounds.x1 - textMetrics.totalWidth - gap * 2, crosshairY - textMetrics.totalHeight / 2 - gap,
                            plotBounds.x1, crosshairY + textMetrics.totalHeight / 2 + gap, paint);
                else
                    canvas.drawRect(plotBounds.x1 - textBounds.width() - gap * 2,
                            crosshairY - textBounds.height() / 2 - gap,
                            plotBounds.x1, crosshairY + textBounds.height() / 2 + gap, paint);
                textPaint.setColor(Color.BLACK);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                if (useCustomText)
                    PriceTextRenderer.drawPrice(canvas, price, item, plotBounds.x1 - gap - textMetrics.totalWidth,
                            crosshairY - textMetrics.totalHeight / 2, textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.RIGHT);
                else
                    canvas.drawText(price,
                            plotBounds.x1 - gap - textBounds.width(),
                            crosshairY + textBounds.height() / 2, textPaint);
            }
            if (useCustomText) {
                // In custom-text mode the row is sized from the fraction height plus a fifth.
                // Example: fractionHeight 20 gives 24, which is used if it exceeds the label
                // height.
                if (textMetrics.fractionHeight * 6 / 5 > priceLabelHeight)
                    priceLabelHeight = textMetrics.fractionHeight * 6 / 5;
            } else if (textBounds.height() > priceLabelHeight) {
                priceLabelHeight = textBounds.height();
            }
            offset += gap + priceLabelHeight;
            labelOffsets.add(offset);
            int priceWidth = priceLabelWidth + (useCustomText ? textMetrics.totalWidth : textBounds.width());
            if (priceWidth > maxTextWidth)
                maxTextWidth = priceWidth;

            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            int rangeLabelHeight = textBounds.height();
            int rangeLabelWidth = textBounds.width();
            String range = diagramBundle.getString("RANGE", "");
            // An empty range or one that parses to 0 shows "--". A leading minus is removed,
            // because the arrow or circle drawn beside the row carries the direction.
            if (range.length() != 0 && Float.parseFloat(range) != 0) {
                if (range.startsWith("-"))
                    range = range.substring(1, range.length());
            } else {
                range = "--";
            }
            labelTexts.add(range);
            if (useCustomText)
                PriceTextRenderer.layoutPrice(range, item, textSize, textPaint, textMetrics, null);
            else
                textPaint.getTextBounds(range, 0, range.length(), textBounds);
            if (useCustomText) {
                if (textMetrics.fractionHeight * 6 / 5 > rangeLabelHeight)
                    rangeLabelHeight = textMetrics.fractionHeight * 6 / 5;
            } else if (textBounds.height() > rangeLabelHeight) {
                rangeLabelHeight = textBounds.height();
            }
            offset += gap + rangeLabelHeight;
            labelOffsets.add(offset);
            // In custom-text mode textBounds still holds the measurement of the label '漲:', so
            // the value width is taken from textMetrics instead.
            int rangeWidth = rangeLabelWidth + (useCustomText ? textMetrics.totalWidth : textBounds.width());
            if (rangeWidth > maxTextWidth)
                maxTextWidth = rangeWidth;
            // The volume row follows hasVolume alone, so it appears even when volumeMode is
            // VOLUME_IN.
            if (hasVolume) {
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                int volumeLabelHeight = textBounds.height();
                int volumeLabelWidth = textBounds.width();
                String volume = diagramBundle.getString("VOLUME", "");
                if (volume.length() == 0)
                    volume = "--";
                labelTexts.add(volume);
                textPaint.getTextBounds(volume, 0, volume.length(), textBounds);
                offset += gap + (textBounds.height() > volumeLabelHeight ? textBounds.height() : volumeLabelHeight);
                labelOffsets.add(offset);
                int volumeWidth = volumeLabelWidth + textBounds.width();
                if (volumeWidth > maxTextWidth)
                    maxTextWidth = volumeWidth;
            }
            // A final gap is added below the last row, before the caption area.
            offset += gap;
        } else {
            // Without a selected point or Bundle, the same rows are built from placeholder text so
            // the box keeps its layout.
            if (showDateTime) {
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int labelHeight = textBounds.height();
                int labelWidth = textBounds.width();
                labelTexts.add("--/--");
                textPaint.getTextBounds("--/--", 0, 5, textBounds);
                offset = (textBounds.height() > labelHeight ? textBounds.height() : labelHeight) + gap;
                labelOffsets.add(offset);
                int rowWidth = textBounds.width() + labelWidth;
                if (rowWidth > maxTextWidth)
                    maxTextWidth = rowWidth;
            }
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int timeLabelHeight = textBounds.height();
            int timeLabelWidth = textBounds.width();
            labelTexts.add("--:--");
            textPaint.getTextBounds("--:--", 0, 5, textBounds);
            offset += gap + (textBounds.height() > timeLabelHeight ? textBounds.height() : timeLabelHeight);
            labelOffsets.add(offset);
            int timeWidth = timeLabelWidth + textBounds.width();
            if (timeWidth > maxTextWidth)
                maxTextWidth = timeWidth;

            textPaint.getTextBounds("價:", 0, 2, textBounds);
            int priceLabelHeight = textBounds.height();
            int priceLabelWidth = textBounds.width();
            labelTexts.add("--");
            textPaint.getTextBounds("--", 0, 2, textBounds);
            offset += gap + (textBounds.height() > priceLabelHeight ? textBounds.height() : priceLabelHeight);
            labelOffsets.add(offset);
            int priceWidth = priceLabelWidth + textBounds.width();
            if (priceWidth > maxTextWidth)
                maxTextWidth = priceWidth;

            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            int rangeLabelHeight = textBounds.height();
            int rangeLabelWidth = textBounds.width();
            labelTexts.add("--");
            textPaint.getTextBounds("--", 0, 2, textBounds);
            offset += gap + (textBounds.height() > rangeLabelHeight ? textBounds.height() : rangeLabelHeight);
            labelOffsets.add(offset);
            int rangeWidth = rangeLabelWidth + textBounds.width();
            if (rangeWidth > maxTextWidth)
                maxTextWidth = rangeWidth;
            if (hasVolume) {
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                int volumeLabelHeight = textBounds.height();
                int volumeLabelWidth = textBounds.width();
                labelTexts.add("--");
                textPaint.getTextBounds("--", 0, 2, textBounds);
                offset += gap + (textBounds.height() > volumeLabelHeight ? textBounds.height() : volumeLabelHeight);
                labelOffsets.add(offset);
                int volumeWidth = volumeLabelWidth + textBounds.width();
                if (volumeWidth > maxTextWidth)
                    maxTextWidth = volumeWidth;
            }
            offset += gap;
        }

        // The caption row sets a minimum box width of twice the caption's width. The box adds
        // three gaps across (left edge, label-to-value, right edge) and two gaps below the
        // caption.
        textPaint.getTextBounds("關閉", 0, 2, textBounds);
        int closeTH = textBounds.height();
        int closeTW = (textBounds.width() * 2 > maxTextWidth) ? textBounds.width() * 2 : maxTextWidth;
        int boxHeight = offset + closeTH + gap * 2;
        int boxWidth = closeTW + gap * 3;
        // The box sits on the half of the chart away from the crosshair
        float centerX = (crosshairX > (plotBounds.x2 + plotBounds.x1) / 2.0F) ?
                plotBounds.x1 + (plotBounds.x2 - plotBounds.x1) / 4.0F :
                plotBounds.x1 + (plotBounds.x2 - plotBounds.x1) * 3.0F / 4.0F;
        // Example: x1=0, x2=400, boxWidth=120 and crosshairX=300 give centerX 100, so the box
        // spans 40 to 160; vertically it is centred on the plot's middle.
        float startX = centerX - boxWidth / 2;
        float startY = (plotBounds.y1 + plotBounds.y4) / 2 - boxHeight / 2;
        float endX = boxWidth + startX;
        float endY = boxHeight + startY;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX, startY, endX, endY, paint);
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        // This outline stops above the caption area, drawing a line between the rows and the
        // caption; the next rectangle borders the whole box.
        canvas.drawRect(startX, startY, endX, endY - closeTH - gap * 2, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawRect(startX, startY, endX, endY, paint);

        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        if (!labelTexts.isEmpty()) {
            int index;
            // index points at the time row: 1 when a date row was added, 0 otherwise. The price,
            // range and volume rows follow at index+1, index+2 and index+3.
            if (showDateTime) {
                textPaint.setColor(Color.WHITE);
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int tw = textBounds.width();
                canvas.drawText("日:", startX + gap, startY + labelOffsets.get(0), textPaint);
                canvas.drawText(labelTexts.get(0), startX + gap * 2 + tw, startY + labelOffsets.get(0), textPaint);
                index = 1;
            } else {
                index = 0;
            }
            textPaint.setColor(Color.WHITE);
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int tw = textBounds.width();
            canvas.drawText("時:", startX + gap, startY + labelOffsets.get(index), textPaint);
            textPaint.setColor(0xFFF18427);
            canvas.drawText(labelTexts.get(index), startX + gap * 2 + tw, startY + labelOffsets.get(index), textPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.getTextBounds("價:", 0, 2, textBounds);
            int td = textBounds.width();
            canvas.drawText("價:", startX + gap, startY + labelOffsets.get(index + 1), textPaint);
            // "--" is drawn in white. Otherwise the price is compared with referencePrice and gets
            // the below-middle colour, the above-middle colour, or the flat colour used by the
            // zero pass.
            int priceColor = labelTexts.get(index + 1).equals("--") ? Color.WHITE : ((Float.parseFloat(labelTexts.get(index + 1)) < Float.parseFloat(referencePrice)) ? 0xFF00FF00 : ((Float.parseFloat(labelTexts.get(index + 1)) > Float.parseFloat(referencePrice)) ? 0xFFFF0000 : 0xFFFFFF00));
            textPaint.setColor(priceColor);
            if (useCustomText && !labelTexts.get(index + 1).equals("--")) {
                PriceTextRenderer.layoutPrice(labelTexts.get(index + 1), item, textSize, textPaint, textMetrics, null);
                // A zero fraction height means plain drawText at the baseline. Otherwise drawPrice
                // gets a top of baseline minus textBounds' height, which here is the height of the
                // price label just measured.
                if (textMetrics.fractionHeight == 0)
                    canvas.drawText(labelTexts.get(index + 1), startX + gap * 2 + td, startY + labelOffsets.get(index + 1), textPaint);
                else
                    PriceTextRenderer.drawPrice(canvas, labelTexts.get(index + 1), item, startX + gap * 2 + td, startY + labelOffsets.get(index + 1) - textBounds.height(),
                            textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
            } else {
                canvas.drawText(labelTexts.get(index + 1), startX + gap * 2 + td, startY + labelOffsets.get(index + 1), textPaint);
            }
            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            tw = textBounds.width();
            int th = textBounds.height();
            textPaint.setColor(Color.WHITE);
            paint.setColor(priceColor);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(priceColor);
            // The marker before the range value depends on priceColor: arrow type 1 for a price
            // above the reference, arrow type 2 for a price below it, and a filled circle
            // otherwise (which includes the white "--" case).
            if (useCustomText && !labelTexts.get(index + 2).equals("--")) {
                if (priceColor == 0xFFFF0000) {
                    ArrowDrawer.drawArrow(startX + gap + tw / 2, startY + labelOffsets.get(index + 2) - th / 3, th / 2, 1, paint, canvas);
                } else if (priceColor == 0xFF00FF00) {
                    float arrowSize = th / 2;
                    ArrowDrawer.drawArrow(startX + gap + tw / 2, startY + labelOffsets.get(index + 2) - arrowSize, arrowSize, 2, paint, canvas);
                } else {
                    canvas.drawCircle(startX + gap + tw / 2, startY + labelOffsets.get(index + 2) - th / 3, th / 2, paint);
                }
                PriceTextRenderer.layoutPrice(labelTexts.get(index + 2), item, textSize, textPaint, textMetrics, null);
                // This row tests fractionWidth, while the price row tests fractionHeight, to
                // choose between drawText and drawPrice.
                if (textMetrics.fractionWidth == 0)
                    canvas.drawText(labelTexts.get(index + 2), startX + gap * 2 + tw, startY + labelOffsets.get(index + 2), textPaint);
                else
                    PriceTextRenderer.drawPrice(canvas, labelTexts.get(index + 2), item, startX + gap * 2 + tw, startY + labelOffsets.get(index + 2) - textBounds.height(),
                            textMetrics.totalWidth, textMetrics.totalHeight, textSize, textPaint, Gravity.LEFT);
            } else {
                if (priceColor == 0xFFFF0000) {
                    ArrowDrawer.drawArrow(startX + gap + tw / 2, startY + labelOffsets.get(index + 2) - th / 3, th / 2, 1, paint, canvas);
                } else if (priceColor == 0xFF00FF00) {
                    float arrowSize = th / 2;
                    ArrowDrawer.drawArrow(startX + gap + tw / 2, startY + labelOffsets.get(index + 2) - arrowSize, arrowSize, 2, paint, canvas);
                } else {
                    canvas.drawCircle(startX + gap + tw / 2, startY + labelOffsets.get(index + 2) - th / 3, th / 2, paint);
                }
                canvas.drawText(labelTexts.get(index + 2), startX + gap * 2 + tw, startY + labelOffsets.get(index + 2), textPaint);
            }
            if (hasVolume) {
                textPaint.setColor(Color.WHITE);
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                tw = textBounds.width();
                canvas.drawText("量:", startX + gap, startY + labelOffsets.get(index + 3), textPaint);
                textPaint.setColor(0xFFFFFF00);
                canvas.drawText(labelTexts.get(index + 3), startX + gap * 2 + tw, startY + labelOffsets.get(index + 3), textPaint);
            }

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFF636363);
            // The caption is centred in the box, with its baseline one and a half gaps above the
            // bottom edge.
            canvas.drawText("關閉", startX + boxWidth / 2, endY - gap * 3 / 2, textPaint);

            // hitRect is set only after the box is drawn, so taps and drags test against the box
            // of the most recent frame.
            hitRect.set(startX, startY, endX, endY);
        }
    }

    protected void drawVolume(Canvas canvas, boolean preview) {
    }

    protected void drawExtra(Canvas canvas) {
    }

    /**
     * Order matters. crosshairY and selectedPoint are reset before drawMain so drawLineSeries can
     * fill them. hitRect is emptied so an old box cannot catch taps after the crosshair is hidden.
     * drawCrosshairInfo runs last so it sits on top and sees the selection made in this frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Computed per frame from the current item, so a new item changes the text path on the
        // next draw.
        useCustomText = AppConfigHelper.isMarketType10(getContext(), item);
        selectedPoint = null;
        crosshairY = -1;
        paint.reset();
        textPaint.reset();
        hitRect.setEmpty();
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Because init stores an empty list, a new view reaches the header path through a null
        // item until setItem is called, or after clear() sets the data to null.
        if (diagramData == null || item == null) {
            drawHeader(canvas);
        } else {
            prepareFrame();
            prepareScale();
            drawBoundaryMarkers(canvas);
            drawGrid(canvas);
            drawMain(canvas, false);
            drawOverlay(canvas);
            if (volumeMode == VolumeType.VOLUME_OUT && !diagramData.isEmpty() && diagramData.get(0).volumeRatio != 0)
                drawVolume(canvas, false);
            drawExtra(canvas);
            if (crosshairVisible)
                drawCrosshairInfo(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the crosshair is shown, dragging outside the box moves it to the finger's x,
        // clamped into the plot. Every event, including moves, is then still passed to the gesture
        // helper so taps and long presses keep working.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (crosshairVisible) {
                if (!hitRect.contains(event.getX(0), event.getY(0))) {
                    if (event.getX(0) < plotBounds.x1)
                        crosshairX = plotBounds.x1;
                    else if (event.getX(0) > plotBounds.x2)
                        crosshairX = plotBounds.x2;
                    else
                        crosshairX = event.getX(0);
                    invalidate();
                }
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Draws one vertical line per point, rising from y2 by volumeRatio times the full span. Unlike
     * the price series, which uses half the span, this uses all of it. Example: y=300, y2=400 and
     * volumeRatio 0.25 draw from 400 up to 375.
     */
    protected void drawVolumeBars(Canvas canvas, float x, float x2, float y, float y2, int minutes,
                                  ArrayList<? extends DiagramPoint> data) {
        if (data != null && !data.isEmpty()) {
            paint.reset();
            paint.setColor(0xFF00A7DE);
            float width = Math.abs(x2 - x);
            float height = Math.abs(y - y2);
            for (int i = 0; i < data.size(); i++) {
                DiagramPoint l = data.get(i);
                float px = x + (float) l.timeIndex / (float) minutes * width;
                float py = y2 - l.volumeRatio * height;
                canvas.drawLine(px, y2, px, py, paint);
            }
        }
    }

    /**
     * Takes times as hhmm integers and borrows an hour when the minutes go negative. Example: 945
     * to 1010 gives diffH 1 and diffM -35, which become 0 and 25, so the result is 25. A to before
     * from gives a negative result, since there is no wrap past midnight.
     */
    protected int minutesBetween(int from, int to) {
        int h1 = from / 100;
        int m1 = from % 100;
        int h2 = to / 100;
        int m2 = to % 100;
        int diffH = h2 - h1;
        int diffM = m2 - m1;
        if (diffM < 0) {
            diffH--;
            diffM += 60;
        }
        return diffH * 60 + diffM;
    }

    /**
     * Stores the list reference and does not redraw; the caller invalidates when needed.
     */
    public void setDiagramData(ArrayList<? extends DiagramPoint> diagramData) {
        this.diagramData = diagramData;
    }

    public void setItem(STKItem item) {
        if (item != null && item.marketType != null) {
            this.item = item;
        }
    }

    public boolean isCrosshairVisible() {
        return crosshairVisible;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setMinMaxObject(DiagramPoint rec) {
        this.minMaxPoint = rec;
    }

    public void setOnGestureEvent(DiagramGestureCallback callback) {
        gestureCallback = callback;
    }

    public void setOnQueryPriceLine(PriceLineQuery listener) {
        priceLineQuery = listener;
    }

    public void setShowRange(boolean showRange) {
        this.showRange = showRange;
    }

    /**
     * Skips the redraw when the size is unchanged.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    /**
     * Callbacks from the gesture listener: a confirmed single tap, a long press reporting the new
     * crosshair state, and a double tap.
     */
    public interface DiagramGestureCallback {
        void onSingleTap();

        void onCrosshairToggled(boolean visible);

        void onDoubleTap2();
    }

    /**
     * drawCrosshairInfo checks the result for null; drawPriceLabels reads it without a check, so a
     * query used there must return a Bundle.
     */
    public interface PriceLineQuery {
        Bundle queryPriceBundle(DiagramPoint l);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initialisers. It must call super.init(), or the paints, rects, path, bounds and gesture
     * helper used by every draw and touch method stay null.
     */
    protected void init() {
        paint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        paddingLeft = DisplayUtil.dpToPx(getContext(), 5);
        paddingTop = DisplayUtil.dpToPx(getContext(), 5);
        gap = DisplayUtil.dpToPx(getContext(), 5);
        margin = DisplayUtil.dpToPx(getContext(), 5);
        textBounds = new Rect();
        hitRect = new RectF();
        textMetrics = new TextMetrics();
        linePath = new Path();
        plotBounds = new Bounds();
        volumeBounds = new Bounds();
        gestureDetector = new GestureHelper(getContext(), new DiagramGestureListener());
        // Long press must be enabled, because it is the only gesture that shows the crosshair.
        gestureDetector.setLongPressEnabled(true);
        diagramData = new ArrayList<>();
    }
}
