/*
 * Draws a row of radio buttons as one segmented control. The first, middle and last children get
 * their own background drawables, and a single child gets a standalone one. The styled attributes
 * can replace any of the default drawables, and can set a text colour list and the index of a
 * toggle child. The backgrounds are applied once inflation finishes. Other methods map between
 * child positions and checked ids, set labels, check children by position and switch the toggle
 * child on or off.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drateto.finance.chart.DrawableResIds;
import com.drateto.finance.chart.StyleableResIds;

public class SegmentedRadioGroup extends RadioGroup
{
    int oneButtonBackground = DrawableResIds.slt_seg_standard_btn;
    int leftButtonBackground = DrawableResIds.slt_seg_standard_left;
    int middleButtonBackground = DrawableResIds.slt_seg_standard_middle;
    int rightButtonBackground = DrawableResIds.slt_seg_standard_right;
    /**
     * The child position that setChecked(true) checks. It comes from the segToggleOn attribute and
     * defaults to 0.
     */
    int toggleOnIndex = 0;
    ColorStateList textColors;
    
    public SegmentedRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if(isInEditMode()) return;
        
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResIds.SegRadioGroup);
        
        int id;
        
        // Get all resources specified
        id = a.getResourceId(StyleableResIds.SegRadioGroup_segLeftButton, 0);
        
        // getResourceId returns the default 0 when an attribute is missing, and only a non-zero id
        // replaces the built-in drawable.
        if(id != 0) leftButtonBackground = id;
        
        id = a.getResourceId(StyleableResIds.SegRadioGroup_segMiddleButton, 0);
        
        if(id != 0) middleButtonBackground = id;
        
        id = a.getResourceId(StyleableResIds.SegRadioGroup_segRightButton, 0);
        
        if(id != 0) rightButtonBackground = id;
        
        id = a.getResourceId(StyleableResIds.SegRadioGroup_segOneButton, 0);
        
        if(id != 0) oneButtonBackground = id;
        
        // This is null when the attribute is missing, and then the children keep their own text
        // colours.
        textColors = a.getColorStateList(StyleableResIds.SegRadioGroup_segTextColor);
        
        toggleOnIndex = a.getInt(StyleableResIds.SegRadioGroup_segToggleOn, 0);
        
        a.recycle();
    }
    
    /**
     * Applies the backgrounds to the buttons in the group, depending on how many buttons there are
     * 
     */
    public void applyBackgrounds()
    {
        // Example: with four children, index 0 gets the left background, indices 1 and 2 the
        // middle one, and index 3 the right one. With two children, the middle loop does not run.
        int count = super.getChildCount();
        if(count > 1)
        {
            View button = super.getChildAt(0);
            button.setBackgroundResource(leftButtonBackground);
            
            for(int i = 1; i < count - 1; i++)
            {
                button = super.getChildAt(i);
                button.setBackgroundResource(middleButtonBackground);
            }
            
            button = super.getChildAt(count - 1);
            button.setBackgroundResource(rightButtonBackground);
        }
        else if(count == 1)
        {
            View button = super.getChildAt(0);
            button.setBackgroundResource(oneButtonBackground);
        }
        // Every child is cast to RadioButton when a colour list is set, so all children must be
        // RadioButtons.
        for(int i = 0; i < count; i++)
        {
            if(textColors != null) ((RadioButton)super.getChildAt(i)).setTextColor(textColors);
        }
    }
    
    /**
     * Linear search by view id. Returns -1 when no child has that id.
     */
    public int indexOfId(int id)
    {
        int count = super.getChildCount();
        for(int i = 0; i < count; i++)
        {
            if(id == super.getChildAt(i).getId()) return i;    
        }
        return -1;
    }
    
    /**
     * Returns -1 when nothing is checked, since getCheckedRadioButtonId then returns a negative
     * value.
     */
    public int getSelectedItemPosition()
    {
        int current = super.getCheckedRadioButtonId();
        if(current < 0) return -1;
        return indexOfId(current);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // Runs after the XML children exist. Children added later only get their backgrounds
        // through an explicit applyBackgrounds call.
        if(isInEditMode()) return;
        
        applyBackgrounds();
    }
    
    /**
     * Labels are assigned by position. Names beyond the child count are ignored, and children
     * beyond the array keep their current text.
     */
    public void setAdapter(String[] TabNames)
    {
        int count = super.getChildCount();
        for(int i = 0; i < count; i++)
        {
            if(i < TabNames.length)
            {
                RadioButton child = (RadioButton)super.getChildAt(i);
                child.setText(TabNames[i]);
            }
        }
    }
    
    /**
     * <p>
     * Sets the checked state of the toggle button.
     * </p>
     * <p>
     * When unchecking, another button of the group gets checked instead.
     * </p>
     * 
     * @param checked
     *            The checked state of the toggle button.
     */
    public void setChecked(boolean checked)
    {
        // Nothing happens when toggleOnIndex is outside the children.
        if(toggleOnIndex < super.getChildCount())
        {
            if(checked)
            {
                super.check(super.getChildAt(toggleOnIndex).getId());
            }
            else
            {
                // Turning the toggle off checks child 0, or child 1 when the toggle itself is
                // child 0. That case needs at least two children.
                if(toggleOnIndex != 0)
                {
                    super.check(super.getChildAt(0).getId());
                }
                else
                {
                    super.check(super.getChildAt(1).getId());
                }
            }
        }
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the children receive the flag, and super.setEnabled is not called for the group
        // itself.
        for(int i = 0; i < super.getChildCount(); i++)
        {
            super.getChildAt(i).setEnabled(enabled);
        }
    }
    
    public void setSelection(int position)
    {
        // Positions outside 0 to getChildCount() - 1 are ignored.
        if (position >= 0 && position < getChildCount()) check(getChildAt(position).getId());
    }
}
