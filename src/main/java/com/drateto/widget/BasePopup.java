/*
 * Wraps a PopupWindow that closes when touched outside its bounds. A subclass or caller sets the
 * view through setContentView, then calls showWithSize or showWrapContent, which runs the prepare
 * hook and then applies the background, size, touch flags and content. These calls configure the
 * window but none of them shows it.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected PopupWindow popupWindow;
    protected View contentView;
    protected Context context;
    protected Drawable background = null;
    protected WindowManager windowManager ;

    public BasePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE reaches the interceptor because showWithSize turns on outside
                // touches. The event is consumed after the window is dismissed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Hook that does nothing by default. showWithSize calls it before any window setting, so an
     * override can still set the background field.
     */
    protected void prepare() {}

    protected void showWrapContent() { showWithSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT); }

    protected void showWithSize(int width, int height) {
        // setContentView must be called first, or this throws before the window is changed.
        if(contentView==null) throw new IllegalStateException("setContentView was not called with a view to display.");

        prepare();
        // A drawable is always set. An empty BitmapDrawable is used when the background field was
        // left null.
        if (background == null) popupWindow.setBackgroundDrawable(new BitmapDrawable());
        else popupWindow.setBackgroundDrawable(this.background);

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The content is set again here, after the flags, using the view stored by setContentView.
        popupWindow.setContentView(contentView);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        this.popupWindow.setContentView(contentView);
    }
}
