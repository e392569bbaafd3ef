/*
 * Custom view that fills a triangle spanning its whole bounds and pointing left, up, right or
 * down. Direction and color come from XML attributes, or fall back to left and grey. The path is
 * built lazily at draw time from the current size and cached. Size, color or direction changes
 * drop the cache so the next draw rebuilds it.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import app.settings.StyleableRes;

public class TriangleView extends View {
	
	public enum Direction { LEFT, UP, RIGHT, DOWN };
	/**
	 * default direction
	 */
	private static final Direction DEFAULT_DIRECTION = Direction.LEFT;
	/**
	 * color of triangle
	 */
	private int color;
	/**
	 * paint triangle
	 */
	private Paint fillPaint;
	/**
	 * direction of triangle
	 */
	private Direction direction;
	/**
	 * path of triangle
	 */
	private Path trianglePath;

	public TriangleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	public TriangleView(Context context, AttributeSet attrs, int defStyle) { 
		
		super(context, attrs, defStyle);
		
		initAttributes(attrs);
	}
	
	
	private void initAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableRes.TriangleView);
			
			int directionInt = a.getInt(StyleableRes.TriangleView_tr_direction, 0);
			// Attribute values 0, 1 and 2 map to LEFT, UP and RIGHT; any other value gives DOWN.
			switch (directionInt) {
			case 0:
				direction =  Direction.LEFT;
				break;
			case 1:
				direction =  Direction.UP;
				break;
			case 2:
				direction =  Direction.RIGHT;
				break;
			default :
				direction =  Direction.DOWN;
			}
			color = a.getColor(StyleableRes.TriangleView_tr_color, 0xFF757575);
			
			// The typed array must be recycled once read.
			a.recycle();
		} else {
			// Without attributes, the defaults match the ones used when the XML omits them: left
			// and the same grey.
			direction = DEFAULT_DIRECTION;
			color = 0xFF757575;
		}
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		fillPaint.setAntiAlias(true);
	}
	
	
	/**
	 * get triangle path
	 */
	private Path getTrianglePath() {
		// The path is built from the current size at draw and cached until the size or direction
		// changes.
		if (trianglePath == null) {
			trianglePath = new Path();
			
			int width = getWidth();
			int height = getHeight();
			
			Point p1;
			Point p2;
			Point p3;
			// Two points form the base along one side and the third is the tip at the middle of
			// the opposite side: LEFT on a 40 by 20 view gives (40,0), (40,20) and (0,10).
			switch (direction) {
			case LEFT:
				p1 = new Point(width, 0);
				p2 = new Point(width, height);
				p3 = new Point(0, height/2);
				break;
			case UP:
				p1 = new Point(0, height);
				p2 = new Point(width, height);
				p3 = new Point(width/2, 0);
				break;
			
			case RIGHT:
				p1 = new Point(0, 0);
				p2 = new Point(0, height);
				p3 = new Point(width, height/2);
				break;
				
			default :
				p1 = new Point(0, 0);
				p2 = new Point(width, 0);
				p3 = new Point(width/2, height);
			}
			
			trianglePath.moveTo(p1.x, p1.y);
			trianglePath.lineTo(p2.x, p2.y);
			// The contour is left open; filling it closes it back to the first point.
			trianglePath.lineTo(p3.x, p3.y);
		}
		
		return trianglePath;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The points depend on the size, so a new size must drop the cached path.
		trianglePath = null;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Path path = getTrianglePath();
		canvas.drawPath(path, fillPaint);
	}

	
	/**
	 * set triangle color
	 */
	public void setColor(int color) {
		if (this.color != color) {
			this.color = color;
			if (fillPaint != null) fillPaint.setColor(color);
			trianglePath = null;
			invalidate();
		}
	}
	
	
	/**
	 * set triangle direction will be draw
	 */
	public void setDirection(Direction direction) {
		// Redraws even when the direction is unchanged; the path is only dropped on a real change.
		if (direction != this.direction) {
			this.direction = direction;
			trianglePath = null;
		}
		
		invalidate();		
	}

}
