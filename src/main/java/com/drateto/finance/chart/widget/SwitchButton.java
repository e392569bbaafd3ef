/*
 * A clickable two-state switch built from an inflated layout. The layout holds separate "on" and
 * "off" background and content views, and only one pair is shown at a time. A click first asks an
 * optional changing listener, which can veto the new state. If allowed, the click flips the
 * checked flag, updates the drawable state and swaps which views are visible.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.finance.chart.IdResIds;
import com.drateto.finance.chart.LayoutResIds;

public class SwitchButton extends LinearLayout
{
    /**
     * Merged into the drawable state while checked, so state-list drawables can react to
     * state_checked.
     */
    private static final int[] CHECKED_STATE_SET =
    { android.R.attr.state_checked };

    public static interface OnCheckedChangedListener
    {

    }

    public static interface OnCheckedChangingListener
    {
        boolean onCheckedChanging(SwitchButton buttonView, boolean isChecked);
    }

    /**
     * checked holds the current state. updating guards updateViews against being re-entered while
     * it is running.
     */
    private boolean checked, updating;

    private View contentView;

    private OnCheckedChangingListener changingListener = null;

    public SwitchButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Needs contentView, so it can only run after onFinishInflate has inflated the layout.
     */
    private void updateViews()
    {
        if(checked)
        {
            contentView.findViewById(IdResIds.on_bg).setVisibility(View.VISIBLE);
            contentView.findViewById(IdResIds.on_layout).setVisibility(View.VISIBLE);

            contentView.findViewById(IdResIds.off_bg).setVisibility(View.GONE);
            contentView.findViewById(IdResIds.off_layout).setVisibility(View.GONE);
        }
        else
        {
            contentView.findViewById(IdResIds.on_bg).setVisibility(View.GONE);
            contentView.findViewById(IdResIds.on_layout).setVisibility(View.GONE);

            contentView.findViewById(IdResIds.off_bg).setVisibility(View.VISIBLE);
            contentView.findViewById(IdResIds.off_layout).setVisibility(View.VISIBLE);
        }
    }

    public boolean isChecked()
    {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is reserved for the checked state that may be merged in below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if(isChecked())
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if(isInEditMode()) return;
        // The layout is inflated into this view, and inflate with a non-null root returns that
        // root, so contentView is this layout.
        contentView = inflate(getContext(), LayoutResIds.switch_button, this);
        setClickable(true);
        updateViews();
    }

    @Override
    public boolean performClick()
    {
        // A veto from the listener returns true without toggling and without calling
        // super.performClick.
        if(changingListener == null || changingListener.onCheckedChanging(this, !checked))
        {
            playSoundEffect(SoundEffectConstants.CLICK);
            setChecked(!checked);
        }
        else return true;
        return super.performClick();
    }

    public void setChecked(boolean isChecked)
    {
        // Setting the current value again returns early, so views are refreshed only on a real
        // change.
        if(checked != isChecked)
        {
            checked = isChecked;
            refreshDrawableState();
        }
        else return;
        if(updating) return;
        updating = true;
        updateViews();
        updating = false;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener l)
    {

    }

    public void setOnCheckedChangingListener(OnCheckedChangingListener l)
    {
        changingListener = l;
    }

}
