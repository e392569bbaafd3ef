/*
 * Draws an intraday chart in two stacked panels, with a tall upper panel of three lines
 * (buyAmount, buyVolume, sellVolume) and a short lower panel of one line (diffValue). setData
 * parses the trading sessions into timeSegments and totalMinutes, and setDataType picks the
 * series. updateLabels (or calculate) then copies that series, its scale limits and the axis label
 * texts into fields that onDraw reads, so both must run before the view draws. onDraw recomputes
 * the layout on every pass and maps each point's clock time to an x position by its minute offset
 * into the sessions. It prints the values of selectedIndex in a header row above each panel. Touch
 * handling toggles or starts a selection mode and moves selectedIndex to the point under the
 * finger, filling pointX for hit tests as it goes.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.TrendPoint;
import com.drateto.variable.object.VolumeSeries;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.Properties;

public class TradeChartView extends View
{
    private Context             context = null;          // 上下文物件
    private Properties          properties = null;       // 字串集
    private int                 textSize = 0;            // 字體大小
    /**
     * Indexes into labels: PRICE tops the upper panel, ZERO marks its bottom, MID its middle
     * dashed line, and HIGH and LOW the lower panel's top and bottom edges.
     */
    private static int          LABEL_PRICE = 0;         // 最大標籤編號
    private static int          LABEL_ZERO = 1;          // 第一條線編號
    private static int          LABEL_MID = 2;           // 中間線編號
    private static int          LABEL_HIGH = 3;          // 最上端線編號
    private static int          LABEL_LOW = 4;           // 最下端線編號
    private IndexListener       listener = null;         // 選中的指標
    /**
     * data is the whole series set given to setData; points is one of its three record lists,
     * chosen in updateLabels by dataType.
     */
    public VolumeSeries         data = null;             // 圖表資料
    public ArrayList<TrendPoint> points = null;          // 圖表資料陣列
    /**
     * referencePrice maps to the top of the upper panel and referenceSpread to its bottom;
     * upperBound and lowerBound do the same for the lower panel.
     */
    public double               referencePrice = 0;      // 參考價格
    public double               referenceSpread = 0;     // 參考大盤指數
    public double               upperBound = 0;          // 上邊界
    public double               lowerBound = 0;          // 下邊界
    public int                  pointCount = 0;          // 資料筆數
    private final int           labelCount = 5;          // 固定為五個標籤內容
    private String[]            labels = new String[labelCount];
    /**
     * First index is the panel (0 upper, 1 lower); for xRanges the second index is left then right
     * edge, for yRanges top then bottom, all in pixels set by layoutBounds.
     */
    private int[][]             xRanges = new int[2][2]; // 上下圖形的X軸空間資訊
    private int[][]             yRanges = new int[2][2];
    private int                 upperHeight = 0;         // 上半圖形的高度
    private int                 lowerHeight = 0;         // 下半圖形的高度
    /**
     * While selecting is true onDraw draws the white selection line at selectedIndex; while false
     * it moves selectedIndex to the newest point.
     */
    private boolean             selecting = false;
    private boolean             pendingRedraw = false;
    private float               labelWidth = 0;
    /**
     * Order matches the drawing loop in onDraw: index 0 colours buyAmount, 1 buyVolume, 2
     * sellVolume and 3 the lower panel's diffValue.
     */
    private int[]               lineColors =             // 各線顏色
                                {
                                        Color.YELLOW,    // 大盤
                                        Color.RED,       // 買進
                                        Color.GREEN,     // 賣出
                                        Color.CYAN       // 差異
                                };
    /**
     * One row per session: start hour, start minute, end hour, end minute, as parsed in setData.
     */
    private int[][]             timeSegments = null;     //時間段
    /**
     * Screen x of each point, rebuilt on each onDraw that has points; the touch handlers compare
     * finger positions against it.
     */
    private int[]               pointX = null;           //內部x軸
    private int                 selectedIndex = 0;       //選擇的索引
    private boolean             dataMode = false;
    private boolean             moved = false;
    private double              downX = 0;
    private double              lastX = 0;
    private GestureDetector     gestureDetector = null;
    /**
     * Sum of all session lengths in minutes; every x position is a fraction n / totalMinutes of
     * the panel width.
     */
    private int                 totalMinutes = 0;
    /**
     * Set by the first touch inside the plot while selecting; after that, touches move
     * selectedIndex instead of notifying the listener again.
     */
    private boolean             armed;                   //是否開啟active的狀態
    private int                 dataType = 0;            //資料型態(買超賣超優勢)

    /**
     * The context is cast to Activity here and in the touch code, so the view must be built with
     * an Activity; text size is 14 scaled by DisplayUtil.
     */
    public TradeChartView(Context context, IndexListener listener)
    {
        super(context);
        this.context = context;
        //載入字串集與字體大小
        properties = AppConfigHelper.getMessages(context);
        textSize = (int) DisplayUtil.scaleSize((Activity) context, 14);
        this.listener = listener;
        //處理手勢
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
    }

    /**
     * Example: width 400, labelWidth 40, textSize 20, height 300 give upperHeight 210, lowerHeight
     * 90, x from 50 to 372, upper y 24 to 234 and lower y 258 to 348.
     */
    private void layoutBounds(int width, int height)
    {
        // 取最長的一個文字寬度來設定最左的欄位寬度
        labelWidth = Math.max
                (
                        DisplayUtil.getTextWidth(labels[LABEL_PRICE], textSize),
                        Math.max
                                (
                                        DisplayUtil.getTextWidth(labels[LABEL_ZERO],textSize),
                                        Math.max
                                                (
                                                        DisplayUtil.getTextWidth(labels[LABEL_HIGH], textSize),
                                                        DisplayUtil.getTextWidth(labels[LABEL_LOW], textSize)
                                                )
                                )
                );

        // Integer division rounds each share down, so the two heights can sum to one pixel less
        // than height.
        upperHeight = height * 70 /100;
        lowerHeight = height * 30 /100;

        xRanges[0][0] = (int) labelWidth + 10;
        // Simplifies to width - 28, leaving space on the right for the border that onDraw draws 3
        // to 4 pixels past this edge.
        xRanges[0][1] = xRanges[0][0] + (width - xRanges[0][0] - 28);

        // The textSize + 4 top margin holds the header row that onDraw writes at yRanges[0][0] -
        // 4.
        yRanges[0][0] = textSize + 4;
        yRanges[0][1] = yRanges[0][0] + upperHeight;

        xRanges[1][0] = xRanges[0][0];
        xRanges[1][1] = xRanges[0][1];
        // The same textSize + 4 gap between the panels holds the lower panel's header row.
        yRanges[1][0] = yRanges[0][1] + textSize + 4;
        yRanges[1][1] = yRanges[1][0] + lowerHeight;
    }

    //取得資料
    public VolumeSeries getData()
    {
        return data;
    }

    //取得最後的時間
    public String getLastTime()
    {
        // Reads buyRecords whatever dataType is, and needs data.count > 0; the result has no
        // separator, so hour 9 minute 5 gives "0905".
        StringBuffer buffer = new StringBuffer();
        String hour = Integer.toString((int) data.buyRecords.get(data.count - 1).hour);
        String minute = Integer.toString((int) data.buyRecords.get(data.count - 1).minute);

        if (hour.length() == 1)
        {
            buffer.append("0");
            buffer.append(hour);
        }
        else
            buffer.append(hour);

        if (minute.length() == 1)
        {
            buffer.append("0");
            buffer.append(minute);
        }
        else
            buffer.append(minute);

        return buffer.toString();
    }

    /** Works the chart's points and bounds out of the data again (as updateLabels). */
    public void calculate()
    {
        updateLabels();
    }

    //更新標籤
    public void updateLabels()
    {
        //依照資料型態填入相對應的數據
        pointCount = data.count;

        // Types 0, 1 and 2 pick the buy, sell or ratio records with their own limits; any other
        // value leaves points and the limits as they were from the last call.
        if (dataType == 0)
        {
            points = data.buyRecords;

            referencePrice = data.peakValue;
            referenceSpread = data.gapValue;

            upperBound = data.maxBuySellDiff;
            lowerBound = data.minBuySellDiff;
        }
        else if (dataType == 1)
        {
            points = data.sellRecords;

            referencePrice = data.peakCount;
            referenceSpread = data.closeValue;

            upperBound = data.maxCountDiff;
            lowerBound = data.minCountDiff;
        }
        else if (dataType == 2)
        {
            points = data.ratioRecords;

            referencePrice = data.peakRatio;
            referenceSpread = data.kValue;

            upperBound = data.maxRatioDiff;
            lowerBound = data.minRatioDiff;
        }

        //重新填入坐標軸數字
        if (pointCount > 0)
        {
            // Ratio values are shown as they are; the other types are divided by 10000, so 123456
            // is shown as "12.35".
            if(dataType == 2)
            {
                labels[LABEL_PRICE] = String.format("%1.2f", referencePrice);
                labels[LABEL_HIGH] = String.format("%1.2f", upperBound);
                labels[LABEL_LOW] = String.format("%1.2f", lowerBound);
            }
            else
            {
                labels[LABEL_PRICE] = String.format("%1.2f", referencePrice / 10000);
                labels[LABEL_HIGH] = String.format("%1.2f", upperBound / 10000);
                labels[LABEL_LOW] = String.format("%1.2f", lowerBound / 10000);
            }

            // The mid label is the midpoint of referencePrice and referenceSpread. Example: 50000
            // and 10000 give 30000, shown as "3.00". When referencePrice is not positive, the
            // mid label is blank.
            if (referencePrice > 0)
            {
                if(dataType == 2)
                    labels[LABEL_MID] = String.format("%1.2f", referencePrice - ((referencePrice - referenceSpread) / 2));
                else
                    labels[LABEL_MID] = String.format("%1.2f", (referencePrice - ((referencePrice - referenceSpread) / 2)) / 10000);
            }
            else
                labels[LABEL_MID] = "";

            // The bottom label of the upper panel is the fixed text "0", not a value derived from
            // referenceSpread.
            labels[LABEL_ZERO] = "0";
        }
        else
        {
            // With no points every label is blank, so the axes are drawn without numbers.
            labels[LABEL_PRICE] = "";
            labels[LABEL_ZERO] = "";
            labels[LABEL_MID] = "";
            labels[LABEL_HIGH] = "";
            labels[LABEL_LOW] = "";
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // One Paint is reused for every element, so each group below sets its own colour and style
        // first; the layout is recomputed with the height reduced by four text rows plus 4 pixels.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);

        //布局
        layoutBounds(this.getWidth(), this.getHeight() - (textSize * 4) - 4);

        //第一個圖的左y軸
        canvas.drawText
                (
                        labels[LABEL_PRICE],
                        labelWidth - DisplayUtil.getTextWidth(labels[LABEL_PRICE], textSize),
                        yRanges[0][0] + textSize - 1,
                        paint
                );

        //第一個圖的上X軸
        canvas.drawRect(xRanges[0][0] - 3, yRanges[0][0], xRanges[0][1] + 4, yRanges[0][0] + 1, paint);

        //第一個圖的底y軸
        canvas.drawText
                (
                        labels[LABEL_ZERO],
                        labelWidth - DisplayUtil.getTextWidth(labels[LABEL_ZERO], textSize),
                        yRanges[0][1], paint
                );
        //第一個圖的底X軸
        canvas.drawRect(xRanges[0][0] - 3, yRanges[0][1], xRanges[0][1] + 4, yRanges[0][1] + 1, paint);

        //四等分線
        float quarter = (yRanges[0][1] - yRanges[0][0]) / 4;

        // quarter comes from integer division before widening to float; a span of 210 gives 52, so
        // the dashed lines fall at 76, 128 and 180 from a top of 24.
        paint.setColor(0xFF3A3A3A);
        for (int y = 1; y < 4; ++y)
        {
            int idx = (int) (yRanges[0][0] + (y * quarter));

            // The mid label goes only on the second line, and only when that line sits more than
            // one text height below the top label's baseline; with textSize 20 and top 24 it needs
            // idx above 64.
            ChartViewUtils.drawDashedLine(canvas, 0xFF3A3A3A, xRanges[0][0], idx, xRanges[0][1], idx + 1);

            //第二等分線顯示yaxis Mid label
            if (y == 2 && ((idx - (yRanges[0][0] + textSize)) > textSize))  // 上下都得空個字
            {
                paint.setColor(Color.WHITE);
                canvas.drawText
                        (
                                labels[LABEL_MID],
                                labelWidth - DisplayUtil.getTextWidth(labels[LABEL_MID], textSize),
                                idx + (textSize / 2),
                                paint
                        );
            }
        }

        //第二個圖的高低兩線
        for (int y = 1, dengdiv2 = (yRanges[1][1] - yRanges[1][0]) / 3; y < 3; ++y)
        {
            int idx = yRanges[1][0] + (y * dengdiv2);
            ChartViewUtils.drawDashedLine(canvas, 0xFF3A3A3A, xRanges[1][0], idx, xRanges[0][1], idx + 1);
        }

        //第二個圖的上下界標籤
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);

        // The HIGH and LOW labels are centred vertically on the lower panel's top and bottom
        // edges.
        canvas.drawText(labels[LABEL_HIGH],
                labelWidth - DisplayUtil.getTextWidth(labels[LABEL_HIGH], textSize),
                yRanges[1][0] + (textSize / 2),
                paint);

        canvas.drawText(labels[LABEL_LOW],
                labelWidth - DisplayUtil.getTextWidth(labels[LABEL_LOW], textSize),
                yRanges[1][1] + (textSize / 2),
                paint);

        //繪製x軸上的數據標記(按照交易時间去設置x軸上的點位)
        int[] minutePoint = new int[timeSegments.length];

        // n counts minutes from the left edge. Example for 09:30-11:30: ticks 9, 10 and 11 sit at
        // n = 0, 30 and 90, then n ends at 120, which equals that session's length. A later
        // session starting off the hour adds that remainder to n.
        for (int a = 0, n = 0; a < timeSegments.length; ++a)
        {
            // count covers every hour from start to end hour inclusive, so 09:30-11:30 gets ticks
            // 9, 10 and 11; minutePoint[a] keeps the minute offset where session a begins, with
            // index 0 staying 0.
            int hour = timeSegments[a][0],
                    count = timeSegments[a][2] - timeSegments[a][0] + 1;

            for (int m = 0; m < count; ++m)
            {
                // X is the fraction n / totalMinutes of the lower panel width; with a width of
                // 322, n 60 and totalMinutes 270 the tick sits 71 pixels in.
                String text = Integer.toString(hour);

                // 計算X軸
                int X = xRanges[1][0] + ( (xRanges[1][1] - xRanges[1][0]) * n / totalMinutes);

                // 非最後一個時間段且結束於整點時, 不畫最後一個小時的刻度
                if (a != timeSegments.length - 1 && m == count - 1 && timeSegments[a][3] == 0)
                {
                    // nothing
                }
                else
                {
                    paint.setColor(Color.WHITE);

                    // The hour text is centred on X just below the lower panel, and a one-pixel
                    // grey grid line is drawn through both panels at the same X.
                    canvas.drawText(text, X - DisplayUtil.getTextWidth(text, textSize) / 2,
                            yRanges[1][1] + textSize, paint);

                    //繪製交易時間單位垂直線(每小時)
                    paint.setColor(0xFF3A3A3A);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(X, yRanges[0][0] + 1, X + 1, yRanges[0][1], paint);
                    canvas.drawRect(X, yRanges[1][0] + 1, X + 1, yRanges[1][1], paint);
                }

                ++hour;

                // The first hour of a session that starts off the hour advances n only to the next
                // full hour; the last hour adds the end minute and the rest add 60. For
                // 13:00-13:30 this gives 60, then 30.
                if (m == 0 && timeSegments[a][1] > 0)
                {
                    if (a == 0)
                        n += 60 - timeSegments[a][1];
                    else
                        n += 60 - timeSegments[a][1];
                }
                else if (m == count - 1)
                {
                    // After a session's last tick n equals the sum of the lengths so far, so
                    // following 09:00-12:00 the next session starts at offset 180.
                    n += timeSegments[a][3];

                    // 記錄下一個時間段起點的分鐘位移
                    if (a != timeSegments.length - 1)
                        minutePoint[a + 1] = n;
                }
                else
                    n += 60;
            }
        }

        //畫線
        if (pointCount > 0)
        {
            //x軸內部
            pointX = new int[pointCount];
           
            // Each point is placed and drawn independently, looking ahead one point to connect the
            // line to it.
            for (int mchart = 0; mchart < pointCount; ++mchart)
            {
                int hour = (int)points.get(mchart).hour;
                int minute = (int)points.get(mchart).minute;
               
                // Both session ends are inclusive; a point whose time lies in no session keeps
                // pointX 0 and draws nothing.
                for (int a = 0; a < timeSegments.length; ++a)
                {
                    if (timeSegments[a][0] * 60 + timeSegments[a][1] <= hour * 60 + minute &&
                            timeSegments[a][2] * 60 + timeSegments[a][3] >= hour * 60 + minute)
                    {
                        // Example: a session starting 13:30 with minutePoint 150 and a point at
                        // 14:05 gives 150 + 60 + (5 - 30) = 185 minutes.
                        int minutes = minutePoint[a] + (hour - timeSegments[a][0]) * 60 +
                                (minute - timeSegments[a][1]);                                   //給各點的X軸去賦值
                        // Points use the upper panel's left edge with the lower panel's width,
                        // which equals the upper one because layoutBounds copies the x range.
                        pointX[mchart] = xRanges[0][0] + (xRanges[1][1] - xRanges[1][0]) * minutes / totalMinutes;
                        //連接各個點畫線
                        paint.setAntiAlias(false);
                        // Four passes per point: y 0 to 2 draw the upper panel lines, y 3 the
                        // lower panel line, each in lineColors[y].
                        for (int y = 0, mLast = 1, diff = 0; y < 4; ++y)
                        {
                            double max = 0, diffSum = 0, height = 0;
                            int min = 0, mcp = 0;
                            if (y < 3)
                            {
                                
                                // Upper scale: pixel = top + (max - value) * height / (max -
                                // spread); with max 50000, spread 10000, height 200 and value
                                // 30000 the point lies 100 pixels below the top.
                                max = referencePrice;
                                height = upperHeight;
                                diffSum = referencePrice - referenceSpread;
                               
                                min = yRanges[0][0];
                                mcp = yRanges[0][1];
                            }
                            else
                            {
                                // The lower scale puts upperBound at the top and uses the absolute
                                // range, so swapped bounds still give a positive height.
                                max = upperBound;
                                height = lowerHeight;
                                diffSum = Math.abs(upperBound - lowerBound);
                               
                                min = yRanges[1][0];
                                mcp = yRanges[1][1];
                            }

                            paint.setColor(lineColors[y]); // 依序設定線顏色
                           
                            // y + 2 runs from 2 to 5, so each pass reads one field: buyAmount,
                            // buyVolume, sellVolume, then diffValue.
                            if (y + 2 == 2)
                                    diff = (int) (min + ((max - points.get(mchart).buyAmount) * height / diffSum));
                                else if (y + 2 == 3)
                                    diff = (int) (min + ((max - points.get(mchart).buyVolume) * height / diffSum));
                                else if (y + 2 == 4)
                                    diff = (int) (min + ((max - points.get(mchart).sellVolume) * height / diffSum));
                                else if (y + 2 == 5)
                                    diff = (int) (min + ((max - points.get(mchart).diffValue) * height / diffSum));
                           
                            //最後一點或下一點已超出此時間段時只畫單點
                            if (mchart == pointCount - 1 ||
                                    timeSegments[a][2] * 60 + timeSegments[a][3] <
                                            (int) points.get(mchart + 1).hour * 60 + (int) points.get(mchart + 1).minute)
                            {
                                // A zero-length line marks the last point, or a point whose
                                // successor lies past this session's end, so no segment crosses a
                                // break between sessions; the pointCount check comes first so the
                                // lookahead never reads past the list.
                                canvas.drawLine(pointX[mchart], diff, pointX[mchart], diff, paint);
                            }
                            else
                            {
                                // The very first point, when it is later than its session's start,
                                // is joined from the panel's bottom-left corner.
                                if (mchart == 0)
                                {
                                    if (hour > timeSegments[a][0] || minute > timeSegments[a][1])
                                        canvas.drawLine(xRanges[0][0], mcp, pointX[mchart], diff, paint); // 起點
                                }

                                // 算出即將畫線的長度
                                int nlength = minutePoint[a] + (((int)points.get(mchart + 1).hour -
                                        timeSegments[a][0]) * 60 + (int)points.get(mchart + 1).minute - timeSegments[a][1]);

                                //有下一個資料點的畫線
                                if (y + 2 == 2)
                                    mLast = (int)(min + ((max - points.get(mchart + 1).buyAmount) * height / diffSum));
                                else if (y + 2 == 3)
                                    mLast = (int)(min + ((max - points.get(mchart + 1).buyVolume) * height / diffSum));
                                else if (y + 2 == 4)
                                    mLast = (int)(min + ((max - points.get(mchart + 1).sellVolume) * height / diffSum));
                                else if (y + 2 == 5)
                                    mLast = (int)(min + ((max - points.get(mchart + 1).diffValue) * height / diffSum));

                                 // 繪線
                                int newX = xRanges[0][0] + (xRanges[1][1] - xRanges[1][0]) * nlength / totalMinutes;

                                // One minute to the next point draws a diagonal; a longer gap
                                // draws a horizontal run then a vertical step; a gap of zero or
                                // less draws nothing.
                                if (nlength - minutes == 1)
                                    canvas.drawLine(pointX[mchart], diff, newX, mLast, paint);
                                else if (nlength - minutes > 1)
                                {
                                    canvas.drawLine(pointX[mchart], diff, newX, diff, paint);
                                    canvas.drawLine(newX, diff, newX, mLast, paint);
                                }
                            }
                        }
                        // Stops at the first session that contains the time, so a time on a shared
                        // boundary uses the earlier session.
                        break;
                    }
                }
            }
            paint.setAntiAlias(true); // 恢復抗鋸齒功能

            // When not selecting, the header values always follow the newest point, because
            // selectedIndex is reset to the last index.
            if (selecting)
            {
                //繪製選取垂直線
                paint.setColor(Color.WHITE);
                canvas.drawRect(pointX[selectedIndex], yRanges[0][0] + 1, pointX[selectedIndex] + 1, yRanges[0][1], paint);
                canvas.drawRect(pointX[selectedIndex], yRanges[1][0], pointX[selectedIndex] + 1, yRanges[1][1], paint);
            }
            else
                selectedIndex = pointX.length - 1;

            //標記資料
            int width = DisplayUtil.getTextWidthInt(properties.getProperty("PRODUCT_RT_TIME") + "99:9999" , textSize);
            // The space after the time column is split into three equal value columns; a view
            // width of 480 with a time width of 120 gives (480 - 120 - 8) / 3 = 117.
            int timeCount = (getWidth() - width - 8) / 3;

            StringBuilder stringTime = new StringBuilder();
            // The time reads from the selected point and is zero-padded to HH:MM, so 9:05 shows as
            // "09:05".
            String hour = Integer.toString((int) points.get(selectedIndex).hour);
            String minute = Integer.toString((int) points.get(selectedIndex).minute);
            stringTime.append(properties.getProperty("PRODUCT_RT_TIME"));

            if (hour.length() == 1)
            {
                stringTime.append("0");
                stringTime.append(hour);
            }
            else
                stringTime.append(hour);

            stringTime.append(":");

            if (minute.length() == 1)
            {
                stringTime.append("0");
                stringTime.append(minute);
            }
            else
                stringTime.append(minute);

            double dblBuyVolume = 0, dblSellVolume = 0, dblBuyAmount = 0, dblDiffValue = 0;

            // The same scaling rule as the axis labels: ratio values are shown raw, the others are
            // divided by 10000.0.
            if(dataType == 2)
            {
                dblBuyVolume = points.get(selectedIndex).buyVolume;
                dblSellVolume = points.get(selectedIndex).sellVolume;
                dblBuyAmount = points.get(selectedIndex).buyAmount;
                dblDiffValue = points.get(selectedIndex).diffValue;
            }
            else
            {
                dblBuyVolume = points.get(selectedIndex).buyVolume / 10000.0;
                dblSellVolume = points.get(selectedIndex).sellVolume / 10000.0;
                dblBuyAmount = points.get(selectedIndex).buyAmount / 10000.0;
                dblDiffValue = points.get(selectedIndex).diffValue / 10000.0;
            }

            //顯示第一個圖的內容物
            paint.setColor(Color.WHITE);
            // The upper header row sits 4 pixels above the upper panel, inside the margin reserved
            // by layoutBounds.
            canvas.drawText(stringTime.toString(), 4, yRanges[0][0] - 4, paint);

            // Each header value uses its line's colour: buyVolume red, sellVolume green, buyAmount
            // yellow.
            paint.setColor(lineColors[1]);
            canvas.drawText(properties.getProperty("JB_BUY_TEXT") + String.format("%1.2f", dblBuyVolume), width,
                        yRanges[0][0] - 4, paint);

            paint.setColor(lineColors[2]);
            canvas.drawText(properties.getProperty("JB_SELL_TEXT") + String.format("%1.2f", dblSellVolume), width + timeCount,
                        yRanges[0][0] - 4, paint);

            paint.setColor(lineColors[0]);
            canvas.drawText(properties.getProperty("JB_DEAL_TEXT") + String.format("%1.2f", dblBuyAmount), width + timeCount * 2,
                        yRanges[0][0] - 4, paint);

            //顯示第二個圖的內容物
            paint.setColor(Color.WHITE);
            // The lower header starts at the panel's left edge and shows the same time, then
            // diffValue in cyan.
            canvas.drawText(stringTime.toString(), xRanges[1][0], yRanges[1][0] - 4, paint);

            paint.setColor(lineColors[3]);
            canvas.drawText(properties.getProperty("JB_DIFF_TEXT") + String.format("%1.2f", dblDiffValue),
                        xRanges[1][0] + width, yRanges[1][0] - 4, paint);
        }
        // 繪製兩個圖形的邊框

        paint.setColor(Color.WHITE);
        // The upper panel gets only its left and right sides here because its top and bottom lines
        // were drawn earlier; the lower panel gets all four sides.
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(xRanges[0][0] - 3, yRanges[0][0], xRanges[0][0] - 2, yRanges[0][1] + 1, paint);
        canvas.drawRect(xRanges[0][1] + 3, yRanges[0][0], xRanges[0][1] + 4, yRanges[0][1] + 1, paint);

        canvas.drawRect(xRanges[1][0] - 3, yRanges[1][0], xRanges[1][1] + 4, yRanges[1][0] + 1, paint);
        canvas.drawRect(xRanges[1][1] + 3, yRanges[1][0], xRanges[1][1] + 4, yRanges[1][1] + 1, paint);
        canvas.drawRect(xRanges[1][0] - 3, yRanges[1][0], xRanges[1][0] - 2, yRanges[1][1] + 1, paint);
        canvas.drawRect(xRanges[1][0] - 3, yRanges[1][1], xRanges[1][1] + 4, yRanges[1][1] + 1, paint);
    }

    //觸控處理功能
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * downX and lastX are reset together so that onLongPress can measure drift since the
         * finger went down.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            //按下手指的位置
            downX = (int) e.getX();
            lastX = downX;

            // 檢查是否進行選取線的操作
            if (true == selecting)
            {
                int px = (int) e.getX();
                int py = (int) e.getY();

                if (xRanges[0][0] <= px && xRanges[0][1] >= px &&
                        yRanges[0][0] <= py && yRanges[1][1] >= py)
                {
                    // Once armed, a touch picks a point within one pixel of the finger; if none is
                    // that close the selection stays and the event is still consumed.
                    if (true == armed)
                    {
                        for (int a = 0; a < pointX.length; ++a)
                        {
                            if (pointX[a] == px || pointX[a] == px + 1 || pointX[a] == px - 1)
                            {
                                selectedIndex = a;
                                postInvalidate();
                                break;
                            }
                        }
                        return true;
                    }
                    else
                        armed = true;
                    // The first in-plot touch while selecting only arms and notifies the listener
                    // with index 0.
                    listener.onIndexSelected(0);
                }
            }
            // Returning true on every down keeps the detector tracking the gesture, which it needs
            // to report a long press.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            super.onLongPress(e);
            // Selection mode toggles only if the finger drifted no more than 5 scaled pixels;
            // lastX is updated by move events in onTouchEvent.
            if(Math.abs(downX - lastX) <= DisplayUtil.scaleSize((Activity) context, 5))   // 搖晃不清
                selecting = !selecting;

            // 檢查是否進行選取線的操作
            if (true == selecting)
            {
                int px = (int) e.getX();
                int py = (int) e.getY();

                // Selection mode cannot stay on without points.
                if (pointCount > 0)
                {
                    if (xRanges[0][0] <= px && xRanges[0][1] >= px &&
                            yRanges[0][0] <= py && yRanges[1][1] >= py)
                    {
                        // Picks the exact match, or else the point just left of the finger: with
                        // pointX 50, 52, 55 and px 53 the index becomes 1; past the last point
                        // nothing changes.
                        for (int i = 0; i < pointX.length; i++)
                        {
                            if (pointX[i] == px)
                            {
                                selectedIndex = i;
                                postInvalidate();
                                break;
                            }
                            else
                            {
                                if (pointX[i] > px && i - 1 > -1)
                                {
                                    selectedIndex = i - 1;
                                    postInvalidate();
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                    selecting = false;
            }

            invalidate();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Single taps are consumed with no action.
            return true;
        }
    }

    //觸摸事件處理
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //判斷資料筆數大於0
        if(data.count > 0)
        {
            //如果move
            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                //獲取點擊的x軸點位
                lastX = event.getX();             

                //檢查是否移動
                if (!selecting)
                    if(Math.abs(downX - event.getX()) <= DisplayUtil.scaleSize((Activity) context, 5))    //點擊時可接受的誤差值
                    {
                        // Within the 5 scaled pixel tolerance a move counts as a wobble, and
                        // selection stays off.
                        moved = false;                                  // 搖晃不算移動
                        selecting = false;
                    }
                    else
                    {
                        // A larger drift starts selection mode; after that this check is skipped
                        // until selecting goes false again.
                        moved = true;
                        selecting = true;                 
                    }

                //判斷選取線狀態
                if (true == selecting)
                {
                    //取得坐標
                    int px = (int) event.getX();
                    // The hit area spans the plot width and runs from the upper panel's top to the
                    // lower panel's bottom, covering the gap between panels.
                    int py = (int) event.getY();
                    //畫面範圍內
                    if (xRanges[0][0] <= px && xRanges[0][1] >= px &&
                            yRanges[0][0] <= py && yRanges[1][1] >= py)
                    {
                        //判斷時候為第二次點擊
                        if (true == armed)
                        {
                            //檢查得點在指標範圍內
                            for (int a = 0; a < pointX.length; a++)
                            {
                                // The same one-pixel hit test as onDown, so dragging slowly moves
                                // the line only when the finger crosses a point's x.
                                if (pointX[a] == px || pointX[a] == px + 1 || pointX[a] == px - 1)
                                {
                                    selectedIndex = a;
                                    postInvalidate();
                                    break;
                                }
                            }
                            invalidate();
                            return true;
                        }
                        else
                            armed = true;

                        // The first in-plot move while selecting arms and notifies the listener,
                        // as onDown does.
                        listener.onIndexSelected(0);
                    }
                }

                // Every move event is consumed and redrawn here without reaching the gesture
                // detector.
                invalidate();
                return true;
            }
        }
        else
            return false;

        // Down, up and other non-move events go to the detector; with no records false is
        // returned, so the view gets no more events of that gesture.
        return gestureDetector.onTouchEvent(event);
    }

    //讀資料資料
    public void setData(VolumeSeries data)
    {
        this.data = data;
        // labels[0] holds the session count; each following entry is eight digits read as
        // HHMMHHMM, so "09001330" becomes 9, 0, 13, 30. points is not refreshed here, so
        // updateLabels must run before the next draw.
        timeSegments = new int[Integer.parseInt(data.labels[0])][4];
        // Reset so that calling setData again does not add to the previous total.
        totalMinutes = 0;

        for(int a = 0; a < timeSegments.length; ++a)
        {
            timeSegments[a][0] = Integer.parseInt(data.labels[a + 1].substring(0, 2));
            timeSegments[a][1] = Integer.parseInt(data.labels[a + 1].substring(2, 4));
            timeSegments[a][2] = Integer.parseInt(data.labels[a + 1].substring(4, 6));
            timeSegments[a][3] = Integer.parseInt(data.labels[a + 1].substring(6, 8));

            // Session lengths add up into totalMinutes. Example: 09:00-13:30 adds 270.
            totalMinutes += (timeSegments[a][2] - timeSegments[a][0]) * 60 + (timeSegments[a][3] - timeSegments[a][1]);
        }
    }

    //設置數據模式
    public void setDataMode(boolean dataMode)
    {
        this.dataMode = dataMode;
    }

    //設置數據類型的用途為(買超賣超優勢)
    public void setDataType(int dataType)
    {
        // Takes effect at the next updateLabels; 0, 1 and 2 select buy, sell and ratio records.
        this.dataType = dataType;
    }
}
