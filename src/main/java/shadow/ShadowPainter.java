/*
 * Draws soft shadows for arcs and rectangles using gradients built from one shadow colour at three
 * alphas. drawArcShadow fills a wedge with a radial gradient whose fading band is radius wide.
 * drawRectShadow fills a rectangle with a vertical linear gradient. The gradient arrays are
 * static, shared by every instance and refilled before each use. Both methods modify the RectF
 * passed in.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import colorutils.ColorMath;

public class ShadowPainter {


    private int darkColor, midColor, lightColor;

    private final Path arcPath = new Path();

    /**
     * Its colour is transparent, so drawing the wedge with it leaves no visible mark.
     */
    private Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;

    /**
     * Entries 1 and 2 are rewritten on each arc draw; entries 0 and 3 stay at the centre and the
     * outer edge.
     */
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};

    public ShadowPainter(){
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        setColor(shadowColor);

        strokePaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    /**
     * Draws an arc shadow with a radial gradient.
     * For a non-negative sweep the arc region itself is clipped out so that it stays clear.
     */
    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF arc, int radius, float rotation, float sweep) {
        // A negative sweep reverses the colour order so the outer edge is dark, and skips both the
        // bounds growth and the clipping.
        boolean negateSweep = sweep < 0;
        final Path arcPath = this.arcPath;
        if (negateSweep) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = lightColor;
            radialColors[2] = midColor;
            radialColors[3] = darkColor;
        } else {
            // The wedge path is built from the bounds before they grow, so it outlines the
            // original arc area.
            arcPath.rewind();
            arcPath.moveTo(arc.centerX(), arc.centerY());
            arcPath.arcTo(arc, rotation, sweep);
            arcPath.close();

            // This grows the caller's RectF by radius on every side and leaves it changed after
            // the call.
            arc.inset(-radius, -radius);

            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = darkColor;
            radialColors[2] = midColor;
            radialColors[3] = lightColor;
        }

        float stopRatio = (arc.width() / 2.0f);
        if (stopRatio <= 0) {
            // Nothing to draw when the bounds have no width.
            return;
        }
        // For example, grown bounds of width 200 give a half-width of 100; with a radius of 20 the
        // stop is 1 - 20/100 = 0.8 and the middle stop is 0.9, so the colour change happens in the
        // outer 20 pixels.
        stopRatio = 1 - radius / stopRatio;
        radialStops[1] = stopRatio;
        radialStops[2] = stopRatio + (1 - stopRatio)/2;

        radialPaint.setShader(new RadialGradient(
                arc.centerX(), arc.centerY(), arc.width() / 2.0f, radialColors,
                radialStops, Shader.TileMode.CLAMP));

        // save and restore enclose the matrix and the clip, so the caller's canvas state comes
        // back unchanged.
        canvas.save();
        canvas.concat(matrix);

        if (!negateSweep) {
            // Clipping out the wedge keeps the original arc area unpainted, so only the ring
            // outside it receives the shadow.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);

            canvas.drawPath(arcPath, strokePaint);
        }

        canvas.drawArc(arc, rotation, sweep, true, radialPaint);

        canvas.restore();
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rect, int radius) {
        // Together these two steps move the top up by radius and leave the bottom in place; for
        // example, top 10 and bottom 50 with a radius of 5 become top 5 and bottom 50.
        rect.bottom += radius;
        rect.offset(0, -radius);

        // The gradient runs from the light colour at the new top to the dark colour at the bottom.
        linearColors[0] = lightColor;
        linearColors[1] = midColor;
        linearColors[2] = darkColor;

        linearPaint.setShader(new LinearGradient(
                rect.left, rect.top, rect.left, rect.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);

        canvas.drawRect(rect, linearPaint);

        canvas.restore();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }
    public void setColor(int shadowColor) {
        // The three colours come from ColorMath.withAlpha with 68, 20 and 0, darkest first, and
        // fillPaint uses the darkest one.
        darkColor = ColorMath.withAlpha(shadowColor, 68);
        midColor = ColorMath.withAlpha(shadowColor, 20);
        lightColor = ColorMath.withAlpha(shadowColor, 0);
        fillPaint.setColor(darkColor);
    }

}
