/*
 * Image view that the user can drag around a window and tap. Each touch stream moves the static
 * sharedLayoutParams through WindowManager, and a short tap goes to the listener set with
 * setIconOnClickListener. The view must already be added to the window manager with
 * sharedLayoutParams for updateViewLayout to move it.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ShareView extends ImageView {
    private WindowManager windowManager;
    /**
     * Static, so it is one object shared by every ShareView.
     */
    public static WindowManager.LayoutParams sharedLayoutParams = new WindowManager.LayoutParams();
    private float rawX;
    private float rawY;
    private float downX;
    private float downY;
    private float viewStartX;
    private float viewStartY;
    private OnClickListener clickListener;

    public ShareView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void updatePosition() {
        // New position = start position + finger travel. A press at (100,200) with the view at
        // (10,20), moved to (130,250), puts the view at (40,70).
        sharedLayoutParams.x = (int) (rawX - downX + viewStartX);
        sharedLayoutParams.y = (int) (rawY - downY + viewStartY);
        windowManager.updateViewLayout(this, sharedLayoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                viewStartX = sharedLayoutParams.x;
                viewStartY = sharedLayoutParams.y;
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // Travel under 20 px on both axes counts as a tap. Otherwise the release point
                // sets the final position.
                if(Math.abs(rawX - downX) < 20f && Math.abs(rawY - downY) < 20f) {
                    if(this.clickListener != null) {
                        this.clickListener.onClick(this);
                    }
                }
                else {
                    updatePosition();
                }
                downY = 0;
                downX = 0;
                break;
        }

        // Consumes every event, so the view receives the whole gesture through ACTION_UP.
        return true;
    }

    public void setIconOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
