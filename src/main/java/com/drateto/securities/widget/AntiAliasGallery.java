/*
 * Gallery that installs a paint-flags draw filter on the canvas before its children are drawn, so
 * child views and their bitmaps render with anti-aliasing and bitmap filtering turned on.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.Gallery;

public class AntiAliasGallery extends Gallery {
    private PaintFlagsDrawFilter drawFilter;
    
    public AntiAliasGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawFilter();
    }
    
    public AntiAliasGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawFilter();
    }
    
    private void initDrawFilter() {
        // Clears no flags (0) and forces ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG onto every paint
        // used while the filter is set.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
    }
}
