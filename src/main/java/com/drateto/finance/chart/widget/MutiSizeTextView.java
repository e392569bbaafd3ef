/*
 * Shrinks or grows the text so the current string fits inside the view's padded content area,
 * using a fixed list of candidate sizes in dip. The constructor loads that list from a styled
 * attribute, or from a default array resource, and sorts it. adjustTextSize tries the candidates
 * from largest to smallest and applies the first one whose measured text bounds fit. It runs after
 * every layout, every size change and every setText call, so both new text and new dimensions lead
 * to a new size.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.drateto.finance.chart.ChartResourceIds;
import com.drateto.finance.chart.StyleResIds;
import com.drateto.finance.chart.StyleableResIds;

import java.util.Arrays;

public class MutiSizeTextView extends TextView
{
    /**
     * Candidate sizes in dip, sorted ascending. The field stays null in edit mode, and
     * adjustTextSize then does nothing.
     */
    private int[] textSizes;
    
    public MutiSizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, StyleResIds.style_mutisize_textview);
    }
    
    /**
     * The defStyle argument only supplies default values to obtainStyledAttributes. When no array
     * is given through the attribute, the default array resource is used.
     */
    public MutiSizeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, android.R.attr.textViewStyle);
        
        if(isInEditMode()) return;
        
        TypedArray ta = context.obtainStyledAttributes(attrs,
            StyleableResIds.MutiSizeTextView, defStyle, 0);
        
        int tsid = ta.getResourceId(
            StyleableResIds.MutiSizeTextView_MutiTextSize, ChartResourceIds.mts_default);
        
        textSizes = getResources().getIntArray(tsid);
        
        // Sorting ascending lets adjustTextSize walk from the last index down, so the largest
        // candidate is tried first.
        Arrays.sort(textSizes);
        
        ta.recycle();
    }

    /**
     * Finds the largest candidate whose single-line ink bounds fit strictly inside the padded
     * area. Example: sizes {12, 18, 24} and a content width of 200 px. At 24 dip the text measures
     * 230 px wide and fails; at 18 dip it measures 170 px and fits, so 18 is applied.
     */
    private void adjustTextSize(String text)
    {
        int width = getWidth();
        int height = getHeight();
        
        // Before the first layout the size is zero, so a setText call at that point is skipped;
        // onLayout sizes the text later.
        if(width <= 0 || height <= 0) return;
        
        if(textSizes == null || textSizes.length <= 0) return;
        
        if(text == null || text.length() <= 0) return;
        
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        
        // Only the content box counts, so padding is removed from both dimensions before
        // measuring.
        width -= (getPaddingRight() + getPaddingLeft());
        height -= (getPaddingBottom() + getPaddingTop());
        
        Paint paint = getPaint();
        
        paint.setAntiAlias(true);
        
        Rect rect = new Rect();
        
        int textSize = 0, index = textSizes.length - 1;
        
        // If no candidate fits, the loop ends with index at -1 and textSize still holding
        // textSizes[0], the smallest size, which is then applied.
        for(; index >= 0; index--)
        {
            textSize = textSizes[index];
            
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                textSize, dm));
            
            paint.getTextBounds(text, 0, text.length(), rect);
            
            // The comparisons are strict, so text whose bounds exactly equal the space is
            // rejected.
            if(width > rect.width() && height > rect.height()) break;
        }
        
        // The paint's size was changed only for measuring, and this call sets the real size. It
        // can request another layout, which runs this method again with the same inputs and picks
        // the same size.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
        int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        adjustTextSize(getText().toString());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        adjustTextSize(getText().toString());
    }
    
    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // Sized before super.setText so the new text is laid out at the chosen size; a null text
        // is left to super.setText, which shows it as empty.
        adjustTextSize(text == null ? null : text.toString());
        
        super.setText(text, type);
    }
}
