package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import drawing.ArcRenderer;

/**
 * Draws either a centred filled circle (unchanged) or an arrow around the view centre pointing one
 * of four ways (1 up, 2 down, 3 left, 4 right), chosen by type and direction.
 */
public class GraphView extends View {
	public static int TYPE_CIRCLE = 1;
	public static int TYPE_ARC = 2;
	public static int DIRECTION_ARC_1 = 1;
	public static int DIRECTION_ARC_2 = 2;
	public static int DIRECTION_ARC_3 = 3;
	public static int DIRECTION_ARC_4 = 4;
	/** The names the lists use: a flat dot, or an arrow up or down. */
	public static final int TYPE_FLAT = 1;
	public static final int TYPE_ARROW = 2;
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = 2;

	public int type = TYPE_CIRCLE;
	public int direction = DIRECTION_ARC_2;
	public float radius = 10;
	public Paint paint;

	public GraphView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public void initPaint() {
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (type == TYPE_CIRCLE) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		} else if (type == TYPE_ARC) {

			// Any direction outside 1 to 4 draws nothing for an arc.
			if (direction == DIRECTION_ARC_1) {
				ArcRenderer.drawArc(getWidth() / 2, getHeight() / 2, radius, 1, paint, canvas);
			} else if (direction == DIRECTION_ARC_2) {
				ArcRenderer.drawArc(getWidth() / 2, getHeight() / 2, radius, 2, paint, canvas);
			} else if (direction == DIRECTION_ARC_3) {
				ArcRenderer.drawArc(getWidth() / 2, getHeight() / 2, radius, 3, paint, canvas);
			} else if (direction == DIRECTION_ARC_4) {
				ArcRenderer.drawArc(getWidth() / 2, getHeight() / 2, radius, 4, paint, canvas);
			}
		}

	}

	public void setColor(final int color) {
		paint.setColor(color);
	}

	public void setDirection(final int direction) {
		this.direction = direction;
	}

	public void setRadius(final float radius) {
		this.radius = radius;
	}

	public void setType(final int type) {
		this.type = type;
	}

}
