package render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the small trend triangle beside a price: direction 1 points up, 2 points down, with the
 * tip size above (up) or below (down) the point x, y and the base size wide. Any other direction
 * draws a dot of that size.
 */
public class ArrowDrawer {

    public static void drawArrow(float x, float y, float size, int direction, Paint paint, Canvas canvas) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        if (direction == 1 || direction == 2) {
            Path path = new Path();
            float half = size / 2;
            if (direction == 1) {
                path.moveTo(x, y - half);
                path.lineTo(x + half, y + half);
                path.lineTo(x - half, y + half);
            } else {
                path.moveTo(x - half, y - half);
                path.lineTo(x + half, y - half);
                path.lineTo(x, y + half);
            }
            path.close();
            canvas.drawPath(path, paint);
        } else {
            canvas.drawCircle(x, y, size / 2, paint);
        }
        paint.setStyle(style);
    }
}
