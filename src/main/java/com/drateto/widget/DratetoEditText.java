package com.drateto.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * The app's input field: one line, and the keyboard closes on its done key instead of going on to
 * another line.
 */
public class DratetoEditText extends EditText {

    public DratetoEditText(Context context) {
        super(context);
        init();
    }

    public DratetoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DratetoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions((getImeOptions() & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE);
    }

    /** The cursor drawn with the drawable resId (e.g. a cursor in the skin's color). */
    public void setCursorColorDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(resId);
            return;
        }
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(this, resId);
        } catch (ReflectiveOperationException e) {
            // Older framework without the field: the default cursor stays.
        }
    }
}
