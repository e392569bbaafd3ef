/*
 * A RadioGroup drawn as a segmented control. Backgrounds for the first child, the middle children,
 * the last child and a lone child come from XML attributes, with built-in defaults. They are
 * applied once when inflation finishes, so children added later get none. setAdapter relabels the
 * children and hides any surplus. setSelection, setChecked and getSelectedItemPosition translate
 * between child positions and the checked id.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drateto.function.DrawableRes;
import app.settings.StyleableRes;

public class SegmentedRadioGroup extends RadioGroup {

    /**
     * Defaults; the constructor replaces each one only with an attribute that resolves to a
     * non-zero resource id.
     */
    int leftBackground = DrawableRes.segment_radio_left;
    int middleBackground = DrawableRes.segment_radio_middle;
    int rightBackground = DrawableRes.segment_radio_right;
    int oneBackground = DrawableRes.segment_button;

    ColorStateList textColor;
    /**
     * Position of the child that setChecked(true) checks; it defaults to 0.
     */
    int toggleOnIndex = 0;

    private String[] labels;

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableRes.SegmentedRadioGroup);

        int drawableId = a.getResourceId(
                StyleableRes.SegmentedRadioGroup_leftButton, 0);
        if (drawableId != 0)
            leftBackground = drawableId;

        drawableId = a.getResourceId(
                StyleableRes.SegmentedRadioGroup_middleButton, 0);
        if (drawableId != 0)
            middleBackground = drawableId;

        drawableId = a.getResourceId(
                StyleableRes.SegmentedRadioGroup_rightButton, 0);
        if (drawableId != 0)
            rightBackground = drawableId;

        drawableId = a.getResourceId(
                StyleableRes.SegmentedRadioGroup_oneButton, 0);
        if (drawableId != 0)
            oneBackground = drawableId;

        textColor = a.getColorStateList(StyleableRes.SegmentedRadioGroup_textColor_R);
        toggleOnIndex = a.getInt(StyleableRes.SegmentedRadioGroup_toggleOn, 0);

        // A TypedArray from obtainStyledAttributes must be recycled once its values have been
        // read.
        a.recycle();
    }

    /**
     * Three children get left, middle and right; two get left and right with no middle; a single
     * child gets the one-button drawable. When a text colour is set, every child is cast to
     * RadioButton, so each child must be one.
     */
    private void applyBackgrounds() {

        int count = super.getChildCount();

        if (count > 1) {
            super.getChildAt(0).setBackgroundResource(leftBackground);
            for (int i = 1; i < count - 1; i++) {
                super.getChildAt(i).setBackgroundResource(middleBackground);
            }
            super.getChildAt(count - 1).setBackgroundResource(rightBackground);
        } else if (count == 1) {
            super.getChildAt(0).setBackgroundResource(oneBackground);
        }

        for (int i = 0; i < count; i++) {

            if (textColor != null) {
                RadioButton radioButton = (RadioButton) super.getChildAt(i);
                radioButton.setTextColor(textColor);
            }
        }
    }

    /**
     * Returns the position of the first child with this id, or -1 if no child has it.
     */
    public int indexOfId(int resId) {

        int count = super.getChildCount();

        for (int i = 0; i < count; i++) {
            if (resId == super.getChildAt(i).getId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * After setAdapter this returns the label count, which can differ from the number of children.
     */
    public int getCount() {
        if (labels == null) {
            return super.getChildCount();
        }

        return labels.length;
    }

    public int getSelectedItemPosition() {
        int id = super.getCheckedRadioButtonId();

        // getCheckedRadioButtonId returns -1 when nothing is checked.
        if (id < 0) {
            return -1;
        }

        return indexOfId(id);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview.
        if (!super.isInEditMode()) {
            applyBackgrounds();
        }
    }

    /**
     * labels must not be null. Labels beyond the number of children are ignored, and children
     * beyond the label count are hidden with GONE. For example, four children and two labels show
     * the first two and hide the others.
     */
    public void setAdapter(String[] labels) {

        this.labels = labels;

        int childCount = super.getChildCount();

        for (int n = 0; n < childCount && n < labels.length; n++) {
            RadioButton radioButton = (RadioButton) super.getChildAt(n);
            radioButton.setText(labels[n]);
            radioButton.setVisibility(View.VISIBLE);
        }

        if (childCount > labels.length) {
            for (int n = labels.length; n < childCount; n++) {
                RadioButton radioButton = (RadioButton) super.getChildAt(n);
                radioButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Off checks the first child, or the second when toggleOnIndex is 0, so that case needs at
     * least two children. A toggleOnIndex at or beyond the child count makes the call do nothing.
     */
    public void setChecked(boolean toggleOn) {

        if (toggleOnIndex < super.getChildCount()) {

            if (toggleOn) {
                super.check(super.getChildAt(toggleOnIndex).getId());
            } else {
                if (toggleOnIndex != 0) {
                    super.check(super.getChildAt(0).getId());
                } else {
                    super.check(super.getChildAt(1).getId());
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables each child button in turn.
        for (int n = 0; n < super.getChildCount(); n++) {
            View child = super.getChildAt(n);
            child.setEnabled(enabled);
        }
    }

    public void setSelection(int position) {
        int count = super.getChildCount();
        // A negative or too-large position leaves the selection unchanged.
        if (position < 0 || position >= count) {
            return;
        }
        super.check(super.getChildAt(position).getId());
    }
}
