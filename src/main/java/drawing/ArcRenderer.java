package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws one quarter of a circle around cx, cy: quarter 1 is the upper right, 2 the upper left, 3
 * the lower left and 4 the lower right (counted as on a chart's axes). Other values draw nothing.
 */
public class ArcRenderer {

    public static void drawArc(float cx, float cy, float radius, int quarter, Paint paint, Canvas canvas) {
        float start;
        switch (quarter) {
            case 1:
                start = 270f;
                break;
            case 2:
                start = 180f;
                break;
            case 3:
                start = 90f;
                break;
            case 4:
                start = 0f;
                break;
            default:
                return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, start, 90f, true, paint);
    }
}
