/*
 * Draws a pie chart of percentage values with a dark centre disc holding two labels for the
 * selected slice. setData parses strings into values and requests a redraw. onDraw then sweeps the
 * slices clockwise from the top, outlines the slice at selectedIndex, and finishes with
 * drawCenterLabel, which asks the label provider for text. All geometry comes from viewWidth and
 * viewHeight, which init fixes once from the screen size rather than from the laid-out view size.
 */
package app.chart;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

public class CircleChartView extends View {

    private int viewWidth;
    private int viewHeight;

    /**
     * One fill paint per colour in SECTOR_COLORS, built in init and picked by slice index modulo
     * their count.
     */
    private Paint sectorPaints[];
    private Paint textPaint = null;
    /**
     * Slice percentages from setData; while null, onDraw draws only an empty outline.
     */
    private float values[];
    /**
     * Index of the highlighted slice; -1 matches no slice and is still passed unchanged to the
     * label provider.
     */
    private int selectedIndex = -1;

    private final int[] SECTOR_COLORS = {0xFFFFAF00, 0xFF0C8BCF, 0xFFE64D3E, 0xFF7A50A4, 0xFFA9C413, 0xFFFF5608, 0xFFAA204A, 0xFF00C0BA};
    private CircleChartLabelProvider labelProvider;

    private Context context;

    public CircleChartView(Context context){
        super(context);
        this.context = context;
        init();
    }

    /**
     * Header texts drawn near the top-left by drawCenterLabel; setData clears both.
     */
    String topText = "";
    String bottomText = "";

    private void drawCenterLabel(Canvas canvas , float centerX , float centerY ,float radius){

        // Drawn after the slices, the disc covers their inner three fifths, leaving a ring of
        // colour.
        float labelRadius = 3 * radius / 5;

        RectF rectF = new RectF(centerX - labelRadius , centerY - labelRadius , centerX + labelRadius , centerY + labelRadius);

        Path path = new Path();
        path.addCircle(centerX,centerY,labelRadius, Path.Direction.CW);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(0xFF111416);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(DisplayUtil.dpToPx(context,2));
        p.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));

        //繪製圓形

        canvas.drawPath(path,p);

        canvas.drawArc(rectF,0,360,true,p);

        // Labels start 1.5 text heights (21dp at 14dp text) left of centre because textPaint is
        // left-aligned; the secondary label sits one text height lower.
        int up = (int)(DisplayUtil.dpToPx(context,14) * 1.5);

        String t1 = "";
        // Without a provider both labels are empty; with one, the index may be -1 when nothing is
        // selected, so providers must accept it.
        if(labelProvider != null)
            t1 = labelProvider.getPrimaryLabel(selectedIndex);

        canvas.drawText(t1, (centerX - up) , (centerY), textPaint);
        String t2 = "";
        if(labelProvider != null)
            t2 = labelProvider.getSecondaryLabel(selectedIndex);

        canvas.drawText(t2, (centerX - up) , (centerY + DisplayUtil.dpToPx(context,14)), textPaint);


        // textPaint is shared: the header switches it to 10dp amber, then to 14dp white, and that
        // final state is what the centre labels use on the next frame, so the white 14dp setting
        // must stay last.
        textPaint.setTextSize(DisplayUtil.dpToPx(context,10));
        textPaint.setColor(0xFFFFB600);

        canvas.drawText(topText,viewHeight / 50 ,viewWidth / 200 + DisplayUtil.dpToPx(context,10),textPaint);

        textPaint.setTextSize(DisplayUtil.dpToPx(context,14));
        textPaint.setColor(0xFFFFFFFF);
        canvas.drawText(bottomText,viewHeight / 50 ,viewWidth / 200 + DisplayUtil.dpToPx(context,10) + DisplayUtil.dpToPx(context,14),textPaint);

    }

    private void init(){
        // Software rendering is needed for the BlurMaskFilter on the slice and disc paints, which
        // hardware-accelerated canvases do not apply.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A third of the screen width less 28dp, and the full screen height; later layout changes
        // do not update these.
        viewWidth = (int)DisplayUtil.getScreenWidth(context)/3 - DisplayUtil.dpToPx(context,14) * 2;
        viewHeight = (int)DisplayUtil.getScreenHeight(context);
        BlurMaskFilter maskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER);
        sectorPaints = new Paint[SECTOR_COLORS.length];
        for(int i = 0 ; i < SECTOR_COLORS.length ; i ++) {
            sectorPaints[i] = new Paint();
            sectorPaints[i].setColor(SECTOR_COLORS[i]);
            sectorPaints[i].setStyle(Paint.Style.FILL);
            sectorPaints[i].setStrokeWidth(DisplayUtil.dpToPx(context,2));
            sectorPaints[i].setMaskFilter(maskFilter);
        }
        textPaint = new Paint();               // 創建畫筆
        textPaint.setColor(Color.WHITE); // 設置顏色
        textPaint.setTextSize(DisplayUtil.dpToPx(context,14));
    }





    @Override
    public void onDraw(Canvas canvas) {      // 繪圖事件

        canvas.drawColor(0xFF111416);

        float centerX = viewHeight / 2;
        float centerY =  viewWidth / 2;


        // Integer arithmetic: with viewWidth 300 and 14dp equal to 42px, radius is 300*4/10 + 42/3
        // = 120 + 14 = 134.
        float radius = (viewWidth * 4 / 10) + DisplayUtil.dpToPx(context,14)/3;

        float left = centerX - radius;
        float top = centerY - radius;
        float right = centerX + radius;
        float bottom = centerY + radius;

        // With no data only a white outline 1px outside the radius is drawn; the centre disc and
        // labels are skipped.
        if(values == null){
            Path path = new Path();
            path.addCircle(centerX,centerY,radius + 1, Path.Direction.CW);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setColor(0xFFFFFFFF);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(DisplayUtil.dpToPx(context,1));
            canvas.drawPath(path,p);
            return;
        }

        RectF rectF = new RectF(left, top, right, bottom);

        //繪製圓形外框
        Path path = new Path();
        path.addCircle(centerX,centerY,radius + 1, Path.Direction.CW);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(0xFF000000);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(DisplayUtil.dpToPx(context,1));
        canvas.drawPath(path,p);




        // 270 degrees is twelve o'clock on Android's clockwise-from-three-o'clock scale, so the
        // first slice starts at the top.
        float currentAngle = 270;
        for(int i = 0 ; i < values.length ; i ++){
            float value = values[i];
            // Non-positive slices are skipped without advancing the angle. Slice colours follow
            // the index and repeat after the eighth colour.
            if(value <= 0)
                continue;

            // Values are percentages of a full turn: 25 becomes 90 degrees; totals below 100 leave
            // part of the circle unpainted.
            float sweepAngle = value / 100f * 360f;

            // Rounds to two decimals, e.g. 33.333 gives 119.9988 and then 120.0; the rounded value
            // also advances currentAngle.
            sweepAngle =  Math.round(sweepAngle * 100f) / 100f;

            //繪製具體數值的扇形

            canvas.drawArc(rectF,currentAngle,sweepAngle,true,sectorPaints[i % sectorPaints.length]);

            //繪製被選中的外框效果
            if(i == selectedIndex){

                // Inner arc sits just outside the centre disc (3r/5 + 3px) and the outer arc 6px
                // inside the rim; both are trimmed by angleLeft degrees at each end so the outline
                // stays inside the slice edges.
                float newRadius = 3 * radius / 5 + 3;

                float angleLeft = 1.2f;

                // Radial edge endpoints at the trimmed start angle; the variables ending in 2 use
                // the trimmed end angle.
                float sX = (float)(newRadius * Math.cos(Math.toRadians(currentAngle + angleLeft))) + centerX;
                float sY = (float)(newRadius * Math.sin(Math.toRadians(currentAngle + angleLeft))) + centerY;
                float eX = (float)((radius  - 6) * Math.cos(Math.toRadians(currentAngle + angleLeft))) + centerX;
                float eY = (float)((radius  - 6) * Math.sin(Math.toRadians(currentAngle + angleLeft))) + centerY;

                float sX2 = (float)(newRadius * Math.cos(Math.toRadians(currentAngle + sweepAngle -angleLeft ))) + centerX;
                float sY2 = (float)(newRadius * Math.sin(Math.toRadians(currentAngle + sweepAngle -angleLeft ))) + centerY;
                float eX2 = (float)((radius  - 6) * Math.cos(Math.toRadians(currentAngle + sweepAngle -angleLeft ))) + centerX;
                float eY2 = (float)((radius  - 6) * Math.sin(Math.toRadians(currentAngle + sweepAngle -angleLeft ))) + centerY;



                // p still holds the black outline settings, so it is reset before becoming the
                // white 3dp highlight stroke.
                p.reset();
                p.setAntiAlias(true);
                p.setDither(true);
                p.setColor(0xFFFFFFFF);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(DisplayUtil.dpToPx(context,3));
                RectF newRectF = new RectF(left + 6, top + 6, right - 6, bottom - 6);
                RectF newRectF2 = new RectF(centerX - newRadius, centerY - newRadius, centerX + newRadius, centerY + newRadius);

                path.reset();
                path.addArc(newRectF,currentAngle + angleLeft,sweepAngle - 2 * angleLeft);
                path.addArc(newRectF2,currentAngle + angleLeft,sweepAngle - 2 * angleLeft);
                canvas.drawPath(path,p);


                // path is not reset before the radial lines, so the second and third draws repaint
                // the arcs and the earlier line at 4dp.
                p.setStrokeWidth(DisplayUtil.dpToPx(context,4));
                path.moveTo(sX,sY);
                path.lineTo(eX,eY);
                canvas.drawPath(path,p);

                path.moveTo(sX2,sY2);
                path.lineTo(eX2,eY2);
                canvas.drawPath(path,p);

            }

            // Reset again because the highlight branch may have changed p; each slice then gets a
            // black 2dp wedge outline that separates it from its neighbours.
            p.reset();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setColor(0xFF000000);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(DisplayUtil.dpToPx(context,2));
            //繪製圓形分隔線
            canvas.drawArc(rectF,currentAngle,sweepAngle,true,p);

            currentAngle += sweepAngle;
        }

        drawCenterLabel(canvas,centerX,centerY,radius);
    }


    public void setCommonCircleViewInterface(CircleChartLabelProvider circleChartLabelProvider){
        labelProvider = circleChartLabelProvider;
    }

    /**
     * Stores the selection only; the highlight appears on the next redraw. An index outside the
     * slice range highlights nothing.
     */
    public void setSelectItem(int index) {
        selectedIndex = index;
    }

    public int getSelectItem(){
        return selectedIndex;
    }


    /**
     * d must be non-null. Every "%" is removed before parsing, so "12.5%" gives 12.5; null or
     * unparsable entries become 0 and draw no slice.
     */
    public void setData(String []d){

        topText = "";
        bottomText = "";

        values = new float[d.length];

        for(int i = 0 ; i < d.length ; i ++){
            try{
                String dd = d[i].replace("%","");
                values[i] = Float.parseFloat(dd);
            }catch (Exception e){
                values[i] = 0;
            }
        }

        invalidate();
    }


}
