package com.drateto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import drag.DragController;
import drag.DragSource;
import dragdrop.DropTarget;

/**
 * The layer over an edit page that runs drags: the dragged view's image follows the finger, the
 * drop targets among the layer's children hear it enter, move over and leave them, and the one it
 * is let go over takes the drop if it accepts it. The source then hears where it went.
 */
public class DragLayer extends FrameLayout implements DragController {

    private final Paint imagePaint = new Paint();
    private final int[] location = new int[2];
    private final Rect hitRect = new Rect();

    private boolean dragging;
    private DragSource source;
    private Object dragInfo;
    private Bitmap dragImage;
    private float touchX, touchY;
    private int offsetX, offsetY;
    private DropTarget lastTarget;

    public DragLayer(Context context) {
        super(context);
        init();
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        imagePaint.setAlpha(180);
    }

    @Override
    public void startDrag(View view, DragSource source, Object dragInfo, int dragAction) {
        this.source = source;
        this.dragInfo = dragInfo;
        this.dragging = true;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(dragImage));
        }
        view.getLocationOnScreen(location);
        int[] own = new int[2];
        getLocationOnScreen(own);
        offsetX = (int) touchX - (location[0] - own[0]);
        offsetY = (int) touchY - (location[1] - own[1]);
        // the drag starts over the target under the finger (the move this layer intercepts next never reaches
        // onTouchEvent): a first move already outside it then tells it the drag left
        lastTarget = findTarget(this, (int) touchX, (int) touchY);
        if (lastTarget != null) {
            lastTarget.onDragEnter(source, location[0], location[1], offsetX, offsetY, dragInfo);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                DropTarget target = findTarget(this, (int) touchX, (int) touchY);
                if (target != lastTarget) {
                    if (lastTarget != null) {
                        lastTarget.onDragExit(source, location[0], location[1], offsetX, offsetY, dragInfo);
                    }
                    if (target != null) {
                        target.onDragEnter(source, location[0], location[1], offsetX, offsetY, dragInfo);
                    }
                    lastTarget = target;
                }
                if (target != null) {
                    target.onDragOver(source, location[0], location[1], offsetX, offsetY, dragInfo);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                drop((int) touchX, (int) touchY);
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (lastTarget != null) {
                    lastTarget.onDragExit(source, location[0], location[1], offsetX, offsetY, dragInfo);
                }
                source.onDropCompleted(null, false);
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void drop(int x, int y) {
        DropTarget target = findTarget(this, x, y);
        boolean success = false;
        if (lastTarget != null && target != lastTarget) {
            lastTarget.onDragExit(source, location[0], location[1], offsetX, offsetY, dragInfo);
        }
        if (target != null) {
            if (target.acceptDrop(source, location[0], location[1], offsetX, offsetY, dragInfo)) {
                target.onDrop(source, location[0], location[1], offsetX, offsetY, dragInfo);
                success = true;
            }
        }
        source.onDropCompleted(target instanceof View ? (View) target : null, success);
    }

    private void endDrag() {
        dragging = false;
        source = null;
        dragInfo = null;
        lastTarget = null;
        if (dragImage != null) {
            dragImage.recycle();
            dragImage = null;
        }
        invalidate();
    }

    /**
     * The deepest drop target under x, y (in group's coordinates); location receives x, y in that
     * target's coordinates.
     */
    private DropTarget findTarget(ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(hitRect);
            if (!hitRect.contains(x, y)) {
                continue;
            }
            int cx = x - child.getLeft() + child.getScrollX();
            int cy = y - child.getTop() + child.getScrollY();
            if (child instanceof ViewGroup) {
                DropTarget inner = findTarget((ViewGroup) child, cx, cy);
                if (inner != null) {
                    return inner;
                }
            }
            if (child instanceof DropTarget) {
                location[0] = cx;
                location[1] = cy;
                return (DropTarget) child;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragImage != null) {
            canvas.drawBitmap(dragImage, touchX - offsetX, touchY - offsetY, imagePaint);
        }
    }
}
