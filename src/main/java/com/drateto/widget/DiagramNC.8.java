package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;

public class DiagramNC extends View {
    public static boolean debugEnabled;
    private Bounds bounds;
    private Bounds volumeBox;
    private float lineTop;
    private float lineBottom;
    private BigDecimal lowPrice;
    private BigDecimal referencePrice;
    private BigDecimal maxPrice;
    private STKItem stockItem;
    private float centerLabelX;
    private float cursorY;
    private float bottomY;
    private float chartTop;
    private String priceText2;
    private int labelGap;
    private NCData data;
    private int labelHeight;
    private int bottomPadding;
    private int bottomOffset;
    private VolumeType volumeType;
    private int baselineY;
    private float pixelsPerMinute;
    private int displayHour;
    private int gap;
    private Paint linePaint;
    private Paint textPaint;
    private Rect textBounds;
    private final DashPathEffect dashEffect;
    private float textSize;
    private float padding;
    private int precision;
    private float strokeWidth;
    private float touchX;
    private float touchY;

    class Bounds {
        public float left;
        public float top;
        public float right;
        public float bottomRightY;
        public float bottomRightX;
        public float topRightY;
        public float bottomLeftX;
        public float bottom;
    }

    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    private void drawTimeLine(Canvas canvas) {
        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------StartDrawTimeLine--------------------");
        }

        this.linePaint.reset();
        // 判斷是否要顯示時間線和時間文字
        if (!this.getIsShowTime()) {
            // Color 0 is fully transparent. Lines and labels are still laid out, which keeps
            // pixelsPerMinute up to date even when the time axis is hidden.
            this.linePaint.setColor(0);
            this.textPaint.setColor(0);
        } else {
            this.linePaint.setColor(-13355980);
            this.textPaint.setColor(-1);
        }

        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setFlags(1);
        this.textPaint.setTextAlign(Paint.Align.LEFT);

        float left = this.bounds.left;
        // timeRanges must not be empty, and each entry is expected to start with a 4-digit HHMM,
        // otherwise parseInt or substring throws.
        int startHour2 = Integer.parseInt(this.data.timeRanges.get(0).substring(0, 2));
        int startMinute = Integer.parseInt(this.data.timeRanges.get(0).substring(2, 4));
        // When the market is closed and endTime is 1, a single continuous hourly axis is drawn
        // across the full width of count minutes, and hours wrap from 23 to 0.
        if (this.data.closed && this.data.endTime == 1) {
            this.linePaint.reset();
            this.linePaint.setColor(-13355980);

            this.pixelsPerMinute = (this.bounds.right - left) / this.data.count;
            float labelEnd = left - this.bottomOffset;

            // If the first range starts off the hour, the first line goes at the next whole hour.
            // For example, a start of 08:45 moves left ahead by 15 minutes of pixels and labels
            // 09.
            if (startMinute != 0) {
                left += (60 - startMinute) * this.pixelsPerMinute;
                startHour2++;
            }

            while (left <= this.bounds.bottomRightX) {
                // No hour line is drawn on the left border itself, because the frame already draws
                // that edge.
                if (left != this.bounds.bottomLeftX) {
                    if (this.volumeType == VolumeType.VOLUME_OUT) {
                        canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                    }
                    canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                }

                if (debugEnabled) {
                    Log.d("DiagramNC", "DrawHour:" + startHour2 + " = DrawX:" + left);
                }

                String drawHour2 = String.format("%02d", startHour2);
                this.textPaint.getTextBounds(drawHour2, 0, drawHour2.length(), this.textBounds);
                int tw2 = this.textBounds.width();
                this.textBounds.height();

                // Labels here are compared with bottomOffset taken off. A label is drawn only when
                // it starts past the end of the previous one, which stops overlapping hour text.
                // At the start labelEnd is left - bottomOffset, so the first label always fits.
                if (left - this.bottomOffset >= labelEnd) {
                    canvas.drawText(drawHour2, left - tw2 / 2, this.baselineY - this.precision, this.textPaint);
                    labelEnd = tw2 + left;
                }

                float right = this.bounds.bottomRightX;
                if (left == right) {
                    break;
                }
                startHour2++;
                if (startHour2 == 24) {
                    startHour2 = 0;
                }
                left += this.pixelsPerMinute * 60.0F;
                // Float steps can overshoot the right edge by less than one minute. Snapping to
                // the edge lets the final hour line land exactly on bottomRightX, where the
                // equality check ends the loop.
                if (left > right && Math.abs(left - right) < this.pixelsPerMinute) {
                    left = this.bounds.bottomRightX;
                }
            }
        } else {
            // pixelsPerMinute is first used below to add up break minutes, then it is replaced
            // with the real pixel scale.
            this.pixelsPerMinute = 0.0F;
            float labelEnd = this.bounds.left;

            if (this.data.endTime <= 1) {
                if (debugEnabled) {
                    Log.d("DiagramNC", "ThisRange:" + this.data.timeRanges.get(0));
                }

                this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.left) / this.data.count;

                if (startMinute != 0) {
                    left += (60 - startMinute) * this.pixelsPerMinute;
                    if (++startHour2 == 24) {
                        startHour2 = 0;
                    }
                }

                while (left <= this.bounds.bottomRightX) {
                    if (left != this.bounds.bottomLeftX) {
                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                            canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                        }
                        canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                    }

                    String drawHour2 = String.format("%02d", startHour2);
                    this.textPaint.getTextBounds(drawHour2, 0, drawHour2.length(), this.textBounds);
                    int tw2 = this.textBounds.width();
                    this.textBounds.height();

                    if (left >= labelEnd) {
                        float halfWidth = tw2 / 2;
                        canvas.drawText(drawHour2, left - halfWidth, this.baselineY - this.precision, this.textPaint);
                        // This reserves one and a half label widths after the current label, which
                        // spaces the labels further apart than in the other branches.
                        labelEnd = tw2 + left + halfWidth;
                    }

                    float right = this.bounds.bottomRightX;
                    if (left == right) {
                        break;
                    }
                    if (++startHour2 == 24) {
                        startHour2 = 0;
                    }
                    left += this.pixelsPerMinute * 60.0F;
                    // This snaps to the right edge exactly as the closed-market branch does, so a
                    // rounding overshoot still draws the last line.
                    if (left > right && Math.abs(left - right) < this.pixelsPerMinute) {
                        left = this.bounds.bottomRightX;
                    }
                }
            } else {
                // 先累計各時段之間的間隔
                for (int i = 1; i < this.data.timeRanges.size(); i++) {
                    String past = this.data.timeRanges.get(i - 1);
                    String current = this.data.timeRanges.get(i);
                    // Equal strings, for example "0900" and "0900", mean the sessions touch and no
                    // break is added.
                    if (!current.substring(0, 4).equals(past.substring(4, 8))) {
                        int sessionGap = this.data.sessionGap;
                        if (sessionGap == -1) {
                            // With sessionGap -1 the break between two ranges is (next start HHMM
                            // - previous start HHMM) * 60 + (next end HHMM - previous end HHMM),
                            // read as four-digit numbers. pixelsPerMinute holds this running
                            // minute total until it is turned into a scale further down.
                            this.pixelsPerMinute = this.pixelsPerMinute
                                    + (Integer.parseInt(current.substring(0, 4)) - Integer.parseInt(past.substring(0, 4))) * 60
                                    + (Integer.parseInt(current.substring(4, 8)) - Integer.parseInt(past.substring(4, 8)));
                        } else if (sessionGap > 0) {
                            this.pixelsPerMinute += (float) sessionGap;
                        }
                    }
                }

                int sessionGap = this.data.sessionGap;
                if (sessionGap == -1) {
                    // With sessionGap -1 the accumulated break length is counted as extra minutes,
                    // so sessions and breaks share one scale across the width.
                    this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.bottomLeftX) / (this.data.count + this.pixelsPerMinute);
                } else if (sessionGap > 0) {
                    // With a positive sessionGap each break is a fixed pixel width taken off the
                    // width first, and only the traded minutes in count share what is left.
                    this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.bottomLeftX - this.pixelsPerMinute) / this.data.count;
                } else {
                    this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.bottomLeftX) / this.data.count;
                }

                String drawTime1 = "";
                for (int i = 0; i < this.data.timeRanges.size(); i++) {
                    this.linePaint.reset();
                    this.linePaint.setColor(-13355980);

                    String thisRange = this.data.timeRanges.get(i);
                    int hour = Integer.parseInt(thisRange.substring(0, 2));
                    int minute = Integer.parseInt(thisRange.substring(2, 4));
                    int rangeStartHour = Integer.parseInt(thisRange.substring(0, 2));
                    int rangeStartMinute = Integer.parseInt(thisRange.substring(2, 4));
                    int endHour = Integer.parseInt(thisRange.substring(4, 6));
                    int endMinute = Integer.parseInt(thisRange.substring(6, 8));

                    if (debugEnabled) {
                        Log.d("DiagramNC", "ThisRange:" + thisRange);
                        Log.d("DiagramNC", "Hour:" + hour + " = Minute:" + minute);
                        Log.d("DiagramNC", "StartHour:" + rangeStartHour + " = StartMinute:" + rangeStartMinute);
                        Log.d("DiagramNC", "EndHour:" + endHour + " = EndMinute:" + endMinute);
                    }

                    // Codes starting with "*" take a separate layout. The first range is labelled
                    // HH:MM, the second boundary is shown as "end/start", and grid lines fall
                    // every 3 hours instead of every hour.
                    if (this.stockItem.code.startsWith("*")) {
                        float drawX2;
                        if (i == 0) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                            StringBuilder builder = new StringBuilder();
                            String str2 = String.format("%02d", hour);
                            String str3 = String.format("%02d", minute);
                            builder.append(str2);
                            builder.append(":");
                            builder.append(str3);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.textBounds);
                            int tw2 = this.textBounds.width();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(builder.toString(), left, this.baselineY - this.precision, this.textPaint);
                            }

                            // When the end hour is below the start hour, the range crosses
                            // midnight, and the true flag asks minutesBetween to count across
                            // midnight.
                            drawX2 = endHour < rangeStartHour
                                    ? minutesBetween(true, rangeStartHour, rangeStartMinute, endHour, endMinute) * this.pixelsPerMinute + left
                                    : minutesBetween(false, rangeStartHour, rangeStartMinute, endHour, endMinute) * this.pixelsPerMinute + left;
                            drawTime1 = String.format("%02d", endHour) + ":" + String.format("%02d", endMinute);
                        } else {
                            drawX2 = 0.0F;
                        }

                        if (i == 1) {
                            Paint paint = new Paint();
                            paint.setColor(-13355980);
                            paint.setStrokeWidth(this.strokeWidth * 1.5F);

                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, paint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, paint);

                            StringBuilder builder = new StringBuilder();
                            String str2 = String.format("%02d", hour);
                            String str3 = String.format("%02d", minute);
                            builder.append(drawTime1);
                            builder.append("/");
                            builder.append(str2);
                            builder.append(":");
                            builder.append(str3);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.textBounds);
                            int tw2 = this.textBounds.width();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(builder.toString(), left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }

                            float spanMinutes;
                            if (endHour < rangeStartHour) {
                                spanMinutes = minutesBetween(true, rangeStartHour, rangeStartMinute, endHour, endMinute);
                            } else {
                                spanMinutes = minutesBetween(false, rangeStartHour, rangeStartMinute, endHour, endMinute);
                            }
                            drawX2 = left + spanMinutes * this.pixelsPerMinute;
                        }

                        // 每三小時畫一條格線
                        float gridX = left + this.pixelsPerMinute * 180.0F;
                        // gridHour follows the hour at gridX. The step below wraps it as hour + 3
                        // - 24, written as gridHour -= 21.
                        int gridHour = hour + 3;
                        for (; gridX <= drawX2; gridX += this.pixelsPerMinute * 180.0F) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(gridX, this.volumeBox.top, gridX, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(gridX, this.lineTop, gridX, this.lineBottom, this.linePaint);
                            if (gridX >= drawX2) {
                                break;
                            }
                            int nextHour = gridHour + 3;
                            if (nextHour >= 24) {
                                gridHour -= 21;
                            } else {
                                gridHour = nextHour;
                            }
                        }

                        // After the grid loop, left is moved back from gridX by the minutes
                        // between the last grid hour and the range end. This puts the next
                        // boundary at the session end instead of the grid position.
                        left = gridX - (gridHour * 60 + minute - (endHour * 60 + endMinute)) * this.pixelsPerMinute;
                        if (i == 1) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                            StringBuilder builder = new StringBuilder();
                            String str2 = String.format("%02d", endHour);
                            String str3 = String.format("%02d", endMinute);
                            builder.append(str2);
                            builder.append(":");
                            builder.append(str3);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            float textWidth = tw2;

                            // The end label is right-aligned against the plot edge so it cannot be
                            // drawn past bottomRightX.
                            if (left + textWidth > this.bounds.bottomRightX) {
                                canvas.drawText(builder.toString(), this.bounds.bottomRightX - textWidth,
                                        this.baselineY - this.precision, this.textPaint);
                            } else {
                                canvas.drawText(builder.toString(), left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }
                        }
                    } else {
                        if (minute != 0) {
                            if (i != 0) {
                                if (debugEnabled) {
                                    Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + left);
                                }

                                String str2 = String.format("%02d", hour);
                                this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                                int tw2 = this.textBounds.width();
                                this.textBounds.height();

                                if (left >= labelEnd) {
                                    labelEnd = left + tw2;
                                    canvas.drawText(str2, left - tw2 / 2,
                                            this.baselineY - this.precision, this.textPaint);
                                }
                            }

                            left += (60 - minute) * this.pixelsPerMinute;
                            if (++hour == 24) {
                                hour = 0;
                            }
                        }

                        // This keeps going while the hour has not passed endHour. It also keeps
                        // going for hours of 12 or more beyond endHour, so a range crossing
                        // midnight, such as 21→02, runs through 23, wraps to 0 and then reaches
                        // endHour.
                        while (hour <= endHour || hour > endHour && hour / 12 > 0) {
                            if (left != this.bounds.bottomLeftX) {
                                if (this.volumeType == VolumeType.VOLUME_OUT) {
                                    canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                                }
                                canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                            }

                            if (debugEnabled) {
                                Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + left);
                            }

                            String str2 = String.format("%02d", hour);
                            this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            this.textBounds.height();

                            // 非最後時段且整點結束時，結束小時不畫文字
                            boolean showLabel = !(i != this.data.timeRanges.size() - 1 && hour == endHour && endMinute == 0);
                            if (left >= labelEnd && showLabel) {
                                labelEnd = tw2 + left;
                                canvas.drawText(str2, left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }

                            // The loop stops on endHour before stepping, so left stays at that
                            // hour's x for the endMinute tail below.
                            if (hour == endHour) {
                                break;
                            }
                            left += this.pixelsPerMinute * 60.0F;
                            hour++;
                            if (hour == 24) {
                                hour = 0;
                            }

                            if (debugEnabled) {
                                Log.d("DiagramNC", "NowHour:" + hour + " = EndHour:" + endHour);
                            }
                        }

                        // A range ending off the hour gets one more line and label, then left
                        // moves ahead by the leftover endMinute minutes to the true end of the
                        // session.
                        if (endMinute != 0) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                            String str2 = String.format("%02d", hour);
                            this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            this.textBounds.height();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(str2, left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }
                            left += endMinute * this.pixelsPerMinute;
                        }

                        if (debugEnabled) {
                            Log.d("DiagramNC", "DrawEndHour:" + hour + " = DrawEndX:" + left);
                        }

                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                            canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                        }
                        canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                        // A closing-hour label is drawn only when sessionGap is not 0, which means
                        // a visible break follows.
                        if (this.data.sessionGap != 0) {
                            String str2 = String.format("%02d", hour);
                            this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            this.textBounds.height();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(str2, left,
                                        this.baselineY - this.precision, this.textPaint);
                            }
                        }

                        // 時段之間的休息區間以虛線表示
                        if (i != this.data.timeRanges.size() - 1) {
                            int rangeGap = this.data.sessionGap;
                            if (rangeGap == -1) {
                                String nextRange = this.data.timeRanges.get(i + 1);
                                // Only the minutes part is multiplied by pixelsPerMinute. The
                                // hours term is already a pixel count of 60 per HHMM unit, so this
                                // is not the same formula as the minute total above.
                                float gapWidth = (Integer.parseInt(nextRange.substring(0, 4)) - Integer.parseInt(thisRange.substring(0, 4)))
                                        * 60 + (Integer.parseInt(nextRange.substring(4, 8))
                                        - Integer.parseInt(thisRange.substring(4, 8))) * this.pixelsPerMinute;

                                int iGapWidth = (int) gapWidth;
                                for (int step = 0; step < iGapWidth; step++) {
                                    // A dashed line is drawn on every second pixel only when the
                                    // gap width has a fractional part. When the width is a whole
                                    // number nothing is drawn, but left still moves past the gap.
                                    if (step % 2 == 1 && gapWidth != iGapWidth) {
                                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                                            float stepX = left + step;
                                            canvas.drawLine(stepX, this.volumeBox.top, stepX, this.volumeBox.bottom, this.linePaint);
                                        }
                                        float stepX = left + step;
                                        canvas.drawLine(stepX, this.lineTop, stepX, this.lineBottom, this.linePaint);
                                    }
                                }
                                left += gapWidth;
                            } else if (rangeGap > 0) {
                                this.linePaint.setPathEffect(this.dashEffect);
                                int step = 0;
                                while (step < this.data.sessionGap) {
                                    left += 1.0F;
                                    // left moves one pixel per step. Odd steps draw a line, but
                                    // the last step never does, so no line touches the start of
                                    // the next session.
                                    if (step % 2 == 1 && step != this.data.sessionGap - 1) {
                                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                                            canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                                        }
                                        canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                                    }
                                    step++;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (debugEnabled) {
            Log.d("DiagramNC", "TotalMinute:" + this.data.count);
            Log.d("DiagramNC", "DrawPixel:" + this.pixelsPerMinute);
        }

        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------EndDrawTimeLine--------------------");
        }
    }

    private void drawPriceAxis(Canvas canvas) {
        this.linePaint.reset();
        // The volume box is split into four equal bands. Only the first two inner grid lines are
        // drawn and labelled.
        float unitHeight = (this.volumeBox.bottom - this.volumeBox.top) / 4.0F;
        BigDecimal value = BigDecimal.ZERO;

        this.textPaint.setColor(-394760);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint.setTextSize(this.textSize);
        this.linePaint.setColor(-13355980);

        BigDecimal step;
        // The step is peakLabel / 4. BigDecimal.divide with no rounding mode throws when the
        // result does not terminate, but dividing by 4 always terminates.
        if (this.data.peakValue > 0.0F) {
            step = new BigDecimal(this.data.peakLabel).divide(new BigDecimal(4));
            // The label sits in a box one labelHeight tall, just left of the volume box, and is
            // right-aligned to finish padding pixels before the box edge.
            PriceTextRenderer.drawTextInRect(
                    this.getContext(),
                    this.volumeBox.left - this.labelGap,
                    this.volumeBox.top,
                    this.volumeBox.left - this.padding,
                    this.volumeBox.top + this.labelHeight,
                    canvas,
                    this.textSize,
                    this.textPaint,
                    PriceFormatUtils.formatAmount(this.getContext(),
                            this.stockItem == null ? null : this.stockItem.marketType, this.data.peakLabel),
                    Gravity.RIGHT
            );
        } else {
            step = value;
        }

        float current = this.volumeBox.top;
        // The top label shows peakLabel. Each grid line below is labelled one step lower. For
        // example, a peak of 1000 gives 1000, 750 and 500.
        if (step.floatValue() != 0.0F) {
            value = new BigDecimal(this.data.peakLabel);
        }
        for (int i = 0; i < 2; i++) {
            current += unitHeight;
            canvas.drawLine(this.volumeBox.left, current, this.volumeBox.right, current, this.linePaint);
            if (step.floatValue() != 0.0F) {
                value = value.subtract(step);
                this.textPaint.setTextSize(this.textSize);
                float boxLeft = this.volumeBox.left;
                // Labels are centred vertically on their grid line, half a labelHeight above and
                // below it.
                PriceTextRenderer.drawTextInRect(
                        this.getContext(),
                        boxLeft - this.labelGap,
                        current - this.labelHeight / 2,
                        boxLeft - this.padding,
                        current + this.labelHeight / 2,
                        canvas,
                        this.textSize,
                        this.textPaint,
                        PriceFormatUtils.formatAmount(this.getContext(),
                                this.stockItem == null ? null : this.stockItem.marketType, value.toString()),
                        Gravity.RIGHT
                );
            }
        }
    }
}
