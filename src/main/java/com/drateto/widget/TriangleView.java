/*
 * View that draws a triangle of the given size and color in one of four directions, filled or
 * outlined. configure must be called before drawing, since size and color start at 0.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class TriangleView extends View{

    private int direction; //0上 1下 2左 3右
    private int size;
    private int color;
    private boolean filled = false;
    public TriangleView(Context context) {
        super(context);
    }

    public void configure(int size , int direction , int color , boolean filled)
    {
        this.size = size;
        this.direction = direction;
        this.color = color;
        this.filled  = filled;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        // A filled triangle is painted solid, and otherwise only its outline is stroked.
        if(true == filled)
            paint.setStyle(Paint.Style.FILL);
        else
            paint.setStyle(Paint.Style.STROKE);

        Path p = new Path();

        // All points lie in a size × size square at the top left, and size / 2 uses integer
        // division. With size 9, up gives (4,0), (9,9), (0,9), and down gives (0,0), (9,0), (4,9).
        if(direction == 0)
        {
            p.moveTo(size / 2 , 0);
            p.lineTo(size , size);
            p.lineTo(0 , size);
        }
        else if(1 == direction) {
            p.moveTo(0, 0);
            p.lineTo(size , 0);
            p.lineTo(size / 2, size);
        }
        else if(2 == direction) {
            p.moveTo(0, size / 2);
            p.lineTo(size , 0);
            p.lineTo(size, size);
        }
        else if(3 == direction)
        {
            p.moveTo(0 , 0);
            p.lineTo(size , size / 2);
            p.lineTo(0 , size);
        }

        // Closing the path draws the third edge back to the first point.
        p.close();

        canvas.drawPath(p , paint);
    }
}
