package com.drateto.widget;

import com.drateto.function.R;

/**
 * Style ids of the widgets in this package, taken from R.
 */
public final class StyleId {
    public static final int DratetoDialogStyle = R.style.DratetoDialogStyle;
    public static final int phone_Animation_Dialog_BottomIn300 = R.style.phone_Animation_Dialog_BottomIn300;
}
