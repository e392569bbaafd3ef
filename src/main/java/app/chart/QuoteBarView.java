/*
 * Draws a fixed-layout card from the JSON object passed to setData. The card holds a label from
 * "a" at top left, a tag from "e" at top right, a large centered value from "b", the "c" and "d"
 * strings in the bottom corners, and a split green/red bar with a triangle marker placed by "b"
 * against "c" or "d". Sizes and positions are fractions of the view size on a 115-unit grid.
 * onDraw stores width and height in fields before drawFitText reads them, and both fit methods
 * share the paint and textBounds.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

import org.json.JSONObject;

public class QuoteBarView extends View
{

	private JSONObject data;

	private Paint paint = null;

	/**
	 * onDraw matches "e" against these with exact string equality, and buy tags are checked first.
	 */
	public static final String[] buyTags = new String[] { "大買", "小買", "大增", "增" };
	public static final String[] sellTags = new String[] { "大賣", "小賣", "大減", "減" };
	public static final String[] neutralTags = new String[] { "中立" };

    private Context context;
	private int width;

	private int height;

	public QuoteBarView(Context context)
	{
		super(context);
        this.context = context;
		this.init();
	}

	private void init()
	{
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(DisplayUtil.dpToPx(context, 14));

	}

    /**
     * Scratch bounds reused by both fit methods; after a call it holds the last measured text.
     */
    private final Rect textBounds = new Rect();

    /**
     * Lowers the paint's text size by 1px at a time until the text is at most 90% of the width
     * field, so onDraw must set width first. The shrink stays on the paint, which is why onDraw
     * sets a fresh size before each call. Subtracting exactCenterY centers the glyphs vertically
     * on posy: bounds with top -20 and bottom 0 give -10, so the baseline lands at posy+10.
     */
    public void drawFitText(Canvas canvas, Paint paint, String text, float posx, float posy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        while (textBounds.width() > width * 0.9) {
            paint.setTextSize(paint.getTextSize() - 1.0f);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
        canvas.drawText(text, posx, posy - textBounds.exactCenterY(), paint);
    }

    /**
     * Same shrinking against target_width, but it also centers horizontally by subtracting
     * exactCenterX. onDraw uses left alignment here, so bounds spanning 2 to 102 shift the draw
     * point left by 52.
     */
    public void drawCenteredFitText(Canvas canvas, Paint paint, String text, float posx, float posy, float target_width) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        while (textBounds.width() > target_width) {
            paint.setTextSize(paint.getTextSize() - 1.0f);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
        canvas.drawText(text, posx - textBounds.exactCenterX(), posy - textBounds.exactCenterY(), paint);
	}

	@Override
	public void onDraw(Canvas canvas)
	{

		width = getWidth();
		height = getHeight();

        // One dp, used as the border inset and, times three, as the side padding for corner text.
        float bw = DisplayUtil.dpToPx(context, 1);

        canvas.drawColor(Color.BLACK);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xff777e81);
        p.setStrokeWidth(DisplayUtil.dpToPx(context, 1));
        canvas.drawRect(0, 0, width, height, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(0xff1a2125);
        // Header band from just inside the border down to 30/115 of the height, inset by bw so the
        // stroked border stays visible.
        canvas.drawRect(bw, bw, width - bw, height * 30.0f / 115.0f, p);

		if (data != null)
		{

			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(0xffe1e1e1);

			paint.setTextAlign(Align.LEFT);
			// Text sizes scale with width; for example, width 230 gives 230*17/115 = 34px before
			// any fitting.
			paint.setTextSize((width * 17) / 115.0f);

			drawFitText(canvas, paint, data.optString("a", "--"), bw * 3, (height * 15) / 115.0f);

            // trend is 1 for a buy tag and -1 for a sell tag, which colors the tag red or green;
            // any other value, including empty, stays 0 and uses amber. found stops the sell
            // search once a buy tag matched.
            int trend = 0;
			String stage = data.optString("e", "");

            boolean found = false;
            for (int i = 0; i < buyTags.length; i++) {
                if (stage.equals(buyTags[i])) { found = true; trend = 1; break; }
            }
            for (int i = 0; !found && i < sellTags.length; i++) {
                if (stage.equals(sellTags[i])) { found = true; trend = -1; break; }
            }

			if (trend > 0)
			{
				paint.setColor(0xffff0000);
			}
			else if (trend < 0)
			{
				paint.setColor(0xff00c800);
			}
			else
			{
				paint.setColor(0xffffb600);
			}

			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize((width * 17) / 115.0f);

			drawFitText(canvas, paint, data.optString("e", ""), width - bw * 3, (height * 15) / 115.0f);

            // A leading "+" marks "b" as rising. A leading "-" marks it falling except for the
            // bare "-" and "--" placeholders, which stay neutral grey.
            int tend = 0;
			if (data.optString("b", "").startsWith("+"))
			{
				tend = 1;
			}
			else
				if (data.optString("b", "").startsWith("-") && !data.optString("b", "").equals("-") && !data.optString("b", "").equals("--"))
				{
					tend = -1;
				}

			if (tend > 0)
			{
				paint.setColor(0xffff0000);
			}
			else if (tend < 0)
			{
				paint.setColor(0xff00c800);
			}
			else
			{
				paint.setColor(0xffe1e1e1);
			}

			paint.setTextAlign(Align.LEFT);
			paint.setTextSize((width * 32) / 115.0f);

            // An empty "b" shows a fixed grey placeholder at a smaller size instead of the value.
            if (data.optString("b", "").length() == 0) {
    			paint.setTextSize((width * 15) / 115.0f);
	    		paint.setColor(0xffa3aeb2);
                drawCenteredFitText(canvas, paint, "尚未更新", width / 2, (height * 58) / 115.0f, width * 0.9f);
            } else {
	    		// For these three "a" values the big number gets a percent sign appended.
	    		if ((data.optString("a", "--").equals("大戶") || data.optString("a", "--").equals("散戶") || data.optString("a", "--").equals("董監")) && data.optString("b", "").length() > 0) {
		    		drawCenteredFitText(canvas, paint, data.optString("b", "") + "%", width / 2, (height * 58) / 115.0f, width * 0.9f); 
                } else {
			    	drawCenteredFitText(canvas, paint, data.optString("b", "--"), width / 2, (height * 58) / 115.0f, width * 0.9f);
                }
            }

			paint.setColor(0xffa3aeb2);
			paint.setTextAlign(Align.LEFT);
			paint.setTextSize((width * 13) / 115.0f);

			drawFitText(canvas, paint, data.optString("c", "--"), bw * 3, (height * 106) / 115.0f);

			paint.setColor(0xffa3aeb2);
			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize((width * 13) / 115.0f);

			drawFitText(canvas, paint, data.optString("d", ""), width - bw * 3, (height * 106) / 115.0f);

			// Left half of the bar runs from 5/115 of the width to the center, rounded only on its
			// left corners (radii go top-left, top-right, bottom-right, bottom-left), with a green
			// gradient.
			float barr1 = (width * 5f) / 115f;
			float[] outerR1 = new float[] { barr1, barr1, 0, 0, 0, 0, barr1, barr1 };

			Path path1 = new Path();
			RectF rectF1 = new RectF((width * 5f) / 115f, (height * 85f) / 115f, width / 2.0f, (height * 95f) / 115f);

			path1.reset();
			path1.addRoundRect(rectF1, outerR1, Path.Direction.CCW);
			p.setShader(new LinearGradient((width * 5f) / 115f, 0, width / 2.0f, 0, new int[]
			{ 0xff005900, 0xff289028 }, null, Shader.TileMode.CLAMP));

			canvas.drawPath(path1, p);

			float barr2 = (width * 5f) / 115f;
			// Right half runs from the center to 110/115, rounded only on its right corners, with
			// a red gradient.
			float[] outerR2 = new float[] { 0, 0, barr2, barr2, barr2, barr2, 0, 0 };
			RectF rectF2 = new RectF(width / 2.0f, (height * 85f) / 115f, (width * 110f) / 115f, (height * 95f) / 115f);

			path1.reset();
			path1.addRoundRect(rectF2, outerR2, Path.Direction.CCW);
			p.setShader(new LinearGradient(width / 2.0f, 0, (width * 110f) / 115f, 0, new int[]
			{ 0xffb84b4b, 0xffaf0000 }, null, Shader.TileMode.CLAMP));
			canvas.drawPath(path1, p);
			p.reset();

			p.setAntiAlias(true);
			p.setColor(0xffe1e1e1);
			p.setStyle(Paint.Style.FILL);

			// 2px divider marking the zero point at the center.
			canvas.drawRect(width / 2 - 1, (height * 85) / 115.0f, width / 2 + 1, (height * 95) / 115.0f, p);

            float pos_b = 0.0f;
            float sum_max = 0.0f;
            float sum_min = 0.0f;
			// Commas are stripped before parsing, so "1,234.5" gives 1234.5. Any text that fails
			// to parse leaves the value at 0, which keeps the marker hidden.
			try { pos_b = Float.parseFloat(data.optString("b", "").replaceAll(",", "")); } catch (Exception e) {}
            try { sum_max = Float.parseFloat(data.optString("d", "").replaceAll(",", "")); } catch (Exception e) {}
            try { sum_min = Float.parseFloat(data.optString("c", "").replaceAll(",", "")); } catch (Exception e) {}

            // marker position on the bar, scaled against the max (right half) or min (left half)
            float pos = -10.0f;
            boolean drawMarker = false;
            float top = (height * 78) / 115.0f;
            float bottom = (height * 84) / 115.0f;
            // Positive "b" is scaled against "d" over the right half. At width 230 the span is
            // 220-115 = 105, so b=50 and d=100 put the marker at 115+52.5 = 167.5.
            if (pos_b > 0 && sum_max > 0) {
                pos = (width * 110f) / 115f - width / 2.0f;
                pos *= (pos_b / sum_max);
                pos = width / 2.0f + pos;
                drawMarker = true;
            } else if (pos_b < 0 && sum_min < 0) {
                pos = width / 2.0f;
                pos -= (width / 2.0f - (width * 5f) / 115f) * (pos_b / sum_min);
                drawMarker = true;
            }
            if (drawMarker)
            {
                p.reset();
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                p.setColor(0xffe1e1e1);
                // Downward triangle whose tip sits at 84/115, just above the bar top at 85/115,
                // with its base at 78/115 and 3/115 of the width to each side.
                Path p1 = new Path();
                p1.moveTo(pos, bottom);
                p1.lineTo(pos + (width * 3f) / 115f, top);
                p1.lineTo(pos - (width * 3f) / 115f, top);
                p1.lineTo(pos, bottom);
                p1.close();
                canvas.drawPath(p1, p);
            }

			p.reset();
		}
	}

	/**
	 * Only stores the reference and does not request a redraw itself.
	 */
	public void setData(JSONObject data)
	{
		this.data = data;
	}
}
