package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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
        setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_DONE);
    }
}
