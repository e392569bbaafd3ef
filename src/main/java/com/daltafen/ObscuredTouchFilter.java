/*
 * Touch listener for the unlock field that consumes any touch whose flags say another window
 * covers this one, so the view never receives it.
 */
package com.daltafen;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class ObscuredTouchFilter implements View.OnTouchListener {

    final MyDrateto owner;

    ObscuredTouchFilter(MyDrateto own) {
        this.owner = own;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Swallow touches that arrive while another window covers this one
        int flags = event.getFlags();
        // From Android 10 on, partial cover also blocks the touch; older versions check only full
        // cover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 || (flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0);
        } else {
            return (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
        }
    }
}
