package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws a filled arrow head (a triangle) centred on cx, cy, size across: direction 1 points up,
 * 2 down, 3 left and 4 right. Other values draw nothing.
 */
public class ArcRenderer {

    public static void drawArc(float cx, float cy, float size, int direction, Paint paint, Canvas canvas) {
        float h = size;
        Path path = new Path();
        switch (direction) {
            case 1:
                path.moveTo(cx, cy - h);
                path.lineTo(cx + h, cy + h);
                path.lineTo(cx - h, cy + h);
                break;
            case 2:
                path.moveTo(cx - h, cy - h);
                path.lineTo(cx + h, cy - h);
                path.lineTo(cx, cy + h);
                break;
            case 3:
                path.moveTo(cx - h, cy);
                path.lineTo(cx + h, cy - h);
                path.lineTo(cx + h, cy + h);
                break;
            case 4:
                path.moveTo(cx + h, cy);
                path.lineTo(cx - h, cy + h);
                path.lineTo(cx - h, cy - h);
                break;
            default:
                return;
        }
        path.close();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
    }
}
