/*
 * Text item that draws itself at a point and reports its size, alignment, paint, color and value.
 */
package com.drateto.widget;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface TextLabel {
    public void draw(Canvas canvas, float x, float y);

    public void setBounds(int minWidth, int minHeight);

    public boolean isVisible();

    public float getTextWidth();

    public float getTextHeight();

    public int getAlignment();

    public TextPaint getPaint();

    public int getTextColor();

    public String getValue();
}
