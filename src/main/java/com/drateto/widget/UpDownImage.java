package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drateto.variable.utility.SkinUtility;

import app.ui.colors.ThemeColors;

/**
 * The small mark beside a price: a triangle pointing up in the up color, down in the down color,
 * or a bar in the flat color when the price is unchanged.
 */
public class UpDownImage extends ImageView {

    public enum UpDownType {
        UP, DOWN, BALANCE
    }

    private UpDownType upDownType = UpDownType.BALANCE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public UpDownImage(Context context) {
        super(context);
    }

    public UpDownImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpDownType(UpDownType type) {
        this.upDownType = type == null ? UpDownType.BALANCE : type;
        invalidate();
    }

    public UpDownType getUpDownType() {
        return upDownType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        path.reset();
        if (upDownType == UpDownType.BALANCE) {
            paint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
            canvas.drawRect(left, top + size / 3, left + size, top + size * 2 / 3, paint);
            return;
        }
        if (upDownType == UpDownType.UP) {
            paint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
            path.moveTo(left + size / 2, top);
            path.lineTo(left + size, top + size);
            path.lineTo(left, top + size);
        } else {
            paint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
            path.moveTo(left, top);
            path.lineTo(left + size, top);
            path.lineTo(left + size / 2, top + size);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
