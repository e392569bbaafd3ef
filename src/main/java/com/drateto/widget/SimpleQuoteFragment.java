package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A small triangle indicator: position 0 points up, 1 points down. It fills the size given to
 * setup, drawn in the given colour, solid or as an outline.
 */
public class SimpleQuoteFragment extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int size;
	private int position;

	public SimpleQuoteFragment(Context context) {
		super(context);
	}

	public void setup(int size, int position, int color, boolean filled) {
		this.size = size;
		this.position = position;
		paint.setColor(color);
		paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		if (position == 0) {
			path.moveTo(w / 2f, 0);
			path.lineTo(w, h);
			path.lineTo(0, h);
		} else {
			path.moveTo(0, 0);
			path.lineTo(w, 0);
			path.lineTo(w / 2f, h);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
