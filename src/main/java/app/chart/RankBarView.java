/*
 * Renders a rank card from a JSONObject: a header band with the "a" title, an optional "c" badge
 * and the "f" status, a "g" percentage row, a row of up and down bars built from the
 * comma-separated "d" values, a large "b" value and an "e" footer. onDraw rereads the view size
 * and every data field on each frame, laying everything out on a 115-by-160 grid scaled to the
 * width and height. onTouch reuses the size cached by the last onDraw to hit-test the badge and
 * notify the OnRankClickListener. The setters only store values, so callers must request a redraw.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

import org.json.JSONObject;

public class RankBarView extends View implements View.OnTouchListener {


    /**
     * Shared by all text; each section resets or reconfigures it because the fitted-text helpers
     * shrink its size in place.
     */
    private Paint paint = null;
    private int defaultIndex = -1;
    /**
     * When 1 or 2, the "b" value is shown with a trailing "%".
     */
    private int type = -1;
    private JSONObject data;
    private int viewWidth;
    private int viewHeight;
    /**
     * Bar index drawn with a white border; -1 highlights none.
     */
    private int index = -1;


    /**
     * "f" is compared exactly against these lists: a buy match colours it red, a sell match green,
     * anything else amber.
     */
    public static final String [] BUY_STATUS_VALUES = {"大買","小買","大增","增"};
    public static final String [] SELL_STATUS_VALUES = {"大賣","小賣","大減","減"};
    public static final String [] NEUTRAL_STATUS_VALUES = {"中立"};

    private Context context;

    /**
     * Shrinks the paint's size 1px at a time until the text is no wider than 90% of viewWidth, and
     * the smaller size stays on the paint for later calls. Subtracting exactCenterY makes baseY
     * the vertical centre of the glyphs; horizontal placement follows the paint's alignment, so
     * baseX is the right edge under Align.RIGHT. An empty string measures 0 wide and is drawn at
     * the current size.
     */
    public void drawTextFittedLeft(Canvas canvas,Paint paint,String str,float baseX,float baseY){
        paint.getTextBounds(str, 0, str.length(), textBounds);
        while(textBounds.width() > viewWidth * 0.9){
            paint.setTextSize(paint.getTextSize() - 1);
            paint.getTextBounds(str, 0, str.length(), textBounds);
        }

        canvas.drawText(str,baseX,baseY - textBounds.exactCenterY() ,paint);
    }
    /**
     * Same shrink rule, but also subtracts exactCenterX so that with left alignment baseX becomes
     * the horizontal centre.
     */
    public void drawTextFittedCenter(Canvas canvas,Paint paint,String str,float baseX,float baseY){
        paint.getTextBounds(str, 0, str.length(), textBounds);
        while(textBounds.width() > viewWidth * 0.9){
            paint.setTextSize(paint.getTextSize() - 1);
            paint.getTextBounds(str, 0, str.length(), textBounds);
        }
        canvas.drawText(str,baseX  - textBounds.exactCenterX(),baseY - textBounds.exactCenterY() ,paint);
    }

    /**
     * Centred like drawTextFittedCenter, with the caller's width limit in place of 90% of
     * viewWidth.
     */
    public void drawTextFittedWidth(Canvas canvas,Paint paint,String str,float baseX,float baseY,float textWidth){
        paint.getTextBounds(str, 0, str.length(), textBounds);
        while(textBounds.width() > textWidth){
            paint.setTextSize(paint.getTextSize() - 1);
            paint.getTextBounds(str, 0, str.length(), textBounds);
        }
        canvas.drawText(str,baseX  - textBounds.exactCenterX(),baseY - textBounds.exactCenterY() ,paint);
    }

    public RankBarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Registers the view as its own touch listener so onTouch receives presses.
     */
    private void init(){
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setColor(Color.WHITE); // 設置顏色
        paint.setTextSize(DisplayUtil.dpToPx(context,14));
        this.setOnTouchListener(this);
    }

    private final int barCount = 5;
    /**
     * Scratch rectangle overwritten by every text measurement.
     */
    private final Rect textBounds = new Rect();
    @Override
    public void onDraw(Canvas canvas) {
        // Cached here for onTouch; before the first draw both are 0.
        viewWidth = getWidth();
        viewHeight = getHeight();

        float strokeWidth = DisplayUtil.dpToPx(context,1);

        canvas.drawColor(Color.BLACK);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,viewWidth,viewHeight,p);

        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xFF777E81);
        p.setStrokeWidth(DisplayUtil.dpToPx(context,1));
        canvas.drawRect(0,0,viewWidth,viewHeight,p);


        p.setStyle(Paint.Style.FILL);
        p.setColor(0xFF1A2125);
        // Header band covers the top 30/160 of the height, inset by the 1dp border on the top,
        // left and right.
        canvas.drawRect(0 + strokeWidth,0 + strokeWidth,viewWidth - strokeWidth,viewHeight * 30f/ 160f,p);

        if(data != null){

            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            p.setColor(0xFFA3AEB2);

            String dataString = data.optString("d", "");

            String d[] = dataString.split(",");
            int length = d.length;

            float values[] = new float[d.length];
            float maxV = 0;

            // The assignment inside Math.abs stores the parsed value before taking its magnitude,
            // so maxV ends as the largest absolute value; an unparsable entry becomes 0 and leaves
            // maxV unchanged. Example: "3,-6,x" gives 3, -6, 0 and maxV 6.
            for(int i = 0 ; i < values.length ; i ++){
                try{
                    maxV = Math.max(maxV , Math.abs(values[i] = Float.parseFloat(d[i])) );
                }catch (Exception e){
                    values[i] = 0;
                }
            }


            // The largest magnitude reaches 21/160 of the height above or below the baseline at
            // 79/160. With height 160, maxV 6 and value 3, the bar rises 3/6*21 = 10.5px, so its
            // top is at 68.5.
            float maxTopBarHeight = viewHeight * 21f / 160f;
            float maxBottomBarHeight = viewHeight * 21f / 160f;

            float barTopLine = viewHeight * 79f/ 160f;
            float barBottomLine = viewHeight * 79f/ 160f;

            // Negative values divided by -maxV give a positive fraction, e.g. -6 / -6 = 1, so that
            // bar extends the full 21px downward.
            float barTopMax = -1 * maxV;
            float barBottomMax = maxV;


            // Bars are 18/115 wide with 2/115 gaps, starting at 4/115, so five bars end at 4 +
            // 5*18 + 4*2 = 102/115, short of the axis arrow.
            float itemWidth = viewWidth * 18f / 115f;
            float barGap = viewWidth * 2f / 115f;

            float targetX = viewWidth * 4f/115f;

            Path path = new Path();

            float radius = viewWidth * 2/115f;
            // Radii pairs go top-left, top-right, bottom-right, bottom-left, so positive bars
            // round their top corners and negative bars their bottom corners.
            float topRadius[] = { radius, radius, radius, radius, 0, 0, 0, 0};
            float bottomRadius[] = { 0, 0, 0, 0, radius, radius ,radius , radius};

            for(int i = 0 ; i < values.length ; i ++){

                float currentValue = values[i];
                // Zero values draw nothing; maxV is above 0 whenever any value is non-zero, so the
                // divisions below never divide by zero.
                if(currentValue > 0){
                    p.setStyle(Paint.Style.FILL);
                    p.setAntiAlias(true);

                    p.setStrokeWidth(DisplayUtil.dpToPx(context,1));

                    RectF rectF = new RectF(targetX, barTopLine - (values[i] / barBottomMax) * maxTopBarHeight,
                            targetX + itemWidth, barBottomLine );

                    path.reset();
                    path.addRoundRect(rectF,topRadius, Path.Direction.CCW);

                    // Selected bar: filled white first, then the red body is redrawn inset by one
                    // stroke on its three free sides, leaving a white border; the side on the
                    // baseline is not inset.
                    if(index == i){
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(Color.WHITE);
                        p.setStrokeWidth(DisplayUtil.dpToPx(context,2));
                        canvas.drawPath(path,p);

                        rectF = new RectF(targetX + strokeWidth, barTopLine - (values[i] / barBottomMax) * maxTopBarHeight + strokeWidth,
                                targetX + itemWidth - strokeWidth, barBottomLine );

                        path.reset();
                        path.addRoundRect(rectF,topRadius, Path.Direction.CCW);
                    }
                    p.setColor(Color.RED);

                    canvas.drawPath(path,p);
                }

                else if(currentValue < 0){
                    p.setStyle(Paint.Style.FILL);
                    p.setAntiAlias(true);

                    p.setStrokeWidth(DisplayUtil.dpToPx(context,1));

                    RectF rectF = new RectF(targetX, barTopLine,
                            targetX + itemWidth, barBottomLine + (values[i] / barTopMax) * maxBottomBarHeight);

                    path.reset();
                    path.addRoundRect(rectF, bottomRadius, Path.Direction.CCW);

                    // Same border for negative bars, with the bottom edge moved up by one stroke.
                    if(index == i){
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(Color.WHITE);
                        canvas.drawPath(path,p);

                        p.setStrokeWidth(DisplayUtil.dpToPx(context,2));

                        rectF = new RectF(targetX + strokeWidth, barTopLine,
                                targetX + itemWidth - strokeWidth, barBottomLine + (values[i] / barTopMax) * maxBottomBarHeight - strokeWidth);

                        path.reset();
                        path.addRoundRect(rectF,bottomRadius, Path.Direction.CCW);
                    }
                    p.setColor(0xFF00C800);

                    canvas.drawPath(path,p);
                }

                // Every entry, zero included, advances by one slot, so each bar's position follows
                // its index.
                targetX += itemWidth + barGap;
            }


            p.reset();
            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            p.setColor(0xFFA3AEB2);
            p.setStrokeWidth(DisplayUtil.dpToPx(context,2));
            // Axis runs from 4/115 to 110/115 along the baseline and ends in a right-pointing
            // triangle with its tip at 112/115.
            canvas.drawLine(viewWidth * 4f/115f, viewHeight * 79f/ 160f,viewWidth * 110f/115f, viewHeight * 79f/ 160f, p);
            p.setStrokeWidth(DisplayUtil.dpToPx(context,1));

            Path trianglePath = new Path();
            trianglePath.moveTo(viewWidth * 112f/115f, viewHeight * 79f/ 160f);
            trianglePath.lineTo(viewWidth * 106f/115f, viewHeight * 82f/ 160f);
            trianglePath.lineTo(viewWidth * 106f/115f, viewHeight * 76f/ 160f);
            trianglePath.lineTo(viewWidth * 112f/115f, viewHeight * 79f/ 160f);
            trianglePath.close();

            canvas.drawPath(trianglePath,p);

            // Reset because earlier fitted draws may have shrunk the text size.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(0xFFE1E1E1);
            paint.setTextAlign(Paint.Align.LEFT);
            // Integer division: a 230px-wide view gives 230*17/115 = 34px.
            paint.setTextSize(viewWidth * 17 / 115);

            drawTextFittedLeft(canvas,paint,data.optString("a","--"),strokeWidth * 3 ,viewHeight * 15 / 160);

            // A non-empty "c" adds a badge: a box of side 20/160 of the height, starting 8 strokes
            // plus 3/10 of the width from the left, with the code centred in it.
            boolean hasCode =  data.optString("c","").length() > 0;
            if(hasCode){
                p.reset();
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                p.setColor(0xFF004A6B);

                paint.reset();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);

                paint.setColor(0xFFE1E1E1);
                paint.setTextSize(viewWidth * 12 / 115);
                paint.getTextBounds(data.optString("a","--"), 0, data.optString("a","--").length(), textBounds);

                canvas.drawRoundRect(new RectF(strokeWidth * 8 + viewWidth * 3 / 10 , viewHeight * 5 / 160,
                        viewWidth * 3 / 10 + strokeWidth * 8 + viewHeight * 20 / 160, viewHeight * 25 / 160),
                        DisplayUtil.dpToPx(context,2),DisplayUtil.dpToPx(context,2), p);

                // Centre alignment lets drawTextFittedLeft place "c" at the badge's midpoint,
                // 10/160 of the height from its left edge.
                drawTextFittedLeft(canvas,paint,data.optString("c",""),strokeWidth * 8 + viewWidth * 3 / 10 + viewHeight * 10 / 160,viewHeight * 15 / 160);
            }

            
            // findC stops the sell search once a buy match is found; value stays 0 for neutral or
            // unknown text.
            int value = 0;
            String f = data.optString("f","");
            boolean findC = false;
            for(int i = 0 ; i < BUY_STATUS_VALUES.length ; i ++){
                if(f.equals(BUY_STATUS_VALUES[i])){
                    value = 1;
                    findC = true;
                    break;
                }
            }

            if(!findC){
                for(int i = 0 ; i < SELL_STATUS_VALUES.length ; i ++){
                    if(f.equals(SELL_STATUS_VALUES[i])){
                        value = -1;
                        break;
                    }
                }
            }

            if(value > 0){
                paint.setColor(0xffff0000);
            }else if(value < 0){
                paint.setColor( 0xFF00C800);
            }
            else
                paint.setColor(0xFFFFB600);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(viewWidth * 17 / 115);

            // With right alignment, the status ends 3 strokes in from the right edge.
            drawTextFittedLeft(canvas, paint, data.optString("f",""), viewWidth - strokeWidth * 3 ,viewHeight * 15 / 160);


            paint.setColor(0xFFA3AEB2);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(viewWidth * 13 / 115);


            // The first label is used only when "a" equals the first string exactly; otherwise the
            // second.
            if(data.optString("a","--").equals("主力")){
                drawTextFittedLeft(canvas, paint, "主力集中" ,  strokeWidth * 3 ,viewHeight * 41 / 160);
            }
            else{
                drawTextFittedLeft(canvas, paint, "總持股" ,  strokeWidth * 3 ,viewHeight * 41 / 160);
            }


            paint.setColor(0xFFA3AEB2);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(viewWidth * 13 / 115);
            drawTextFittedLeft(canvas, paint, data.optString("g","--") + "%" ,  viewWidth - strokeWidth * 3 ,viewHeight * 41 / 160);

            // Only the first character of "b" sets the colour: "+" gives red, "-" gives green,
            // anything else amber.
            int currentStatus = 0;
            if(data.optString("b","").startsWith("+"))
                currentStatus = 1;
            else if(data.optString("b","").startsWith("-")){
                currentStatus = -1;
            }

            if(currentStatus > 0){
                paint.setColor(0xffff0000);
            }else if(currentStatus < 0){
                paint.setColor( 0xFF00C800);
            }
            else
                paint.setColor(0xFFFFB600);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(viewWidth * 22 / 115);

            // A missing "b" key shows the grey placeholder. A present key is shown even if empty,
            // fitted to 70% of the width and centred at 120/160.
            if(!data.has("b")){
                paint.setColor(0xFFA3AEB2);
                paint.setTextSize(viewWidth * 15 / 115);
                drawTextFittedWidth(canvas,paint,"尚未更新",viewWidth / 2,viewHeight * 120 / 160,viewWidth * 0.7f);
            }
            else{

                if(type != 1 && type != 2) {
                    drawTextFittedWidth(canvas, paint, data.optString("b","--"), viewWidth / 2, viewHeight * 120 / 160, viewWidth * 0.7f);
                }else{
                    drawTextFittedWidth(canvas, paint, data.optString("b","--") + "%", viewWidth / 2, viewHeight * 120 / 160, viewWidth * 0.7f);
                }
            }

            // The footer keeps the colour last set for "b" or for the placeholder.
            paint.setTextSize(viewWidth * 15 / 115);

            drawTextFittedCenter(canvas, paint, data.optString("e",""), viewWidth / 2, viewHeight * 145 / 160);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        // Only presses are hit-tested. The hit box extends the drawn badge by 5% of the width on
        // each side and by 4/160 of the height above and below.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            float strokeWidth = DisplayUtil.dpToPx(context,1);
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            boolean hasCode =  data != null && data.optString("c","").length() > 0;
            if(hasCode){
                if(x > strokeWidth * 8 + viewWidth * 2.5/10  && x < strokeWidth * 8 + viewWidth * 3.5 / 10 + viewHeight * 20 / 160 && y > viewHeight / 160 && y < viewHeight * 29 / 160 ){
                    if(onRankClickListener != null){
                        onRankClickListener.onRankClick();
                    }
                }
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    public interface OnRankClickListener{
        public void onRankClick();
    }

    private OnRankClickListener onRankClickListener;
    /**
     * Null removes the callback, and badge presses are then ignored.
     */
    public void setOnRankClickListener(OnRankClickListener onRankClickListener) {
        this.onRankClickListener = onRankClickListener;
    }

    /**
     * Stores the object itself; changes to it appear on the next redraw, which this setter does
     * not request.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }
    /**
     * Read only when "b" is drawn; no redraw is requested here.
     */
    public void setType(int type){
        this.type = type;
    }
    public void setIndex(int index) {
        this.index = index;
    }
}
