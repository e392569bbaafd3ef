/*
 * Two static drawable arrays shared process-wide; both stay null until assigned.
 */
package com.drateto.securities.phone.login;

import android.graphics.drawable.Drawable;

public class LoginDrawables {
    public static Drawable[] icons;

    public static Drawable[] altIcons;
}
