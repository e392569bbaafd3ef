package com.drateto.widget;

import com.drateto.function.R;

/**
 * Color ids of the widgets in this package, taken from R.
 */
public final class ColorResources {
    public static final int DIALOG_DIVIDER_COLOR = R.color.dialog_divider_color;
}
