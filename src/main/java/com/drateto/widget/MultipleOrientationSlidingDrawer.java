package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer that opens from one side (the {@link Direction}): its first child is the handle, its
 * second the content. Closed, only the handle shows at that side; open, the content shows beside
 * it. A tap on the handle opens or closes the drawer.
 */
public class MultipleOrientationSlidingDrawer extends ViewGroup {

    /** The side the drawer opens from. */
    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /** The drawer opened; one event under both names, each defaulting to nothing. */
    public interface OnDrawerOpenListener {
        default void onDrawerOpened() {}
        default void onDrawerOpen() {}
    }

    /** The drawer closed; one event under both names, each defaulting to nothing. */
    public interface OnDrawerCloseListener {
        default void onDrawerClosed() {}
        default void onDrawerClose() {}
    }

    private Direction direction = Direction.LEFT;
    private int contentSize = 0;
    private boolean opened = false;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultipleOrientationSlidingDrawer(Context context) {
        super(context);
    }

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View handle = getHandle();
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opened) {
                        close();
                    } else {
                        open();
                    }
                }
            });
        }
        applyState();
    }

    private View getHandle() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        requestLayout();
    }

    /**
     * The content's extent along the opening direction in handle sizes (2: twice the handle); 0
     * or less lets it take the rest of the drawer.
     */
    public void setContentSize(int size) {
        this.contentSize = size;
        requestLayout();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        this.closeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        applyState();
        if (openListener != null) {
            openListener.onDrawerOpened();
            openListener.onDrawerOpen();
        }
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        applyState();
        if (closeListener != null) {
            closeListener.onDrawerClosed();
            closeListener.onDrawerClose();
        }
    }

    /** Closes the drawer without telling the listeners, e.g. when its row is reused. */
    public void resetState() {
        opened = false;
        applyState();
    }

    public void reset() {
        resetState();
    }

    private void applyState() {
        View content = getContent();
        if (content != null) {
            content.setVisibility(opened ? View.VISIBLE : View.GONE);
        }
        requestLayout();
        invalidate();
    }

    private boolean horizontal() {
        return direction == Direction.LEFT || direction == Direction.RIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        View content = getContent();
        int handleExtent = 0;
        // Sized to its content across the opening direction (wrap_content), the drawer is as high or wide as its
        // handle, and its open content: a plain handle keeps its own face's size, not the whole room.
        boolean wrap = MeasureSpec.getMode(horizontal() ? heightMeasureSpec : widthMeasureSpec) != MeasureSpec.EXACTLY
                && handle != null && (horizontal() ? handle.getLayoutParams().height : handle.getLayoutParams().width) == LayoutParams.WRAP_CONTENT;
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (handle != null) {
            measureChild(handle, wrap && !horizontal() ? free : widthMeasureSpec, wrap && horizontal() ? free : heightMeasureSpec);
            handleExtent = horizontal() ? handle.getMeasuredWidth() : handle.getMeasuredHeight();
        }
        if (content != null && content.getVisibility() != View.GONE) {
            int total = horizontal() ? width : height;
            int extent = contentSize > 0 && handleExtent > 0 ? Math.min(total - handleExtent, handleExtent * contentSize)
                    : total - handleExtent;
            extent = Math.max(0, extent);
            int across = wrap ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
            if (horizontal()) {
                content.measure(MeasureSpec.makeMeasureSpec(extent, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, across));
            } else {
                content.measure(MeasureSpec.makeMeasureSpec(width, across),
                        MeasureSpec.makeMeasureSpec(extent, MeasureSpec.EXACTLY));
            }
        }
        if (wrap) {
            int size = 0;
            if (handle != null) size = horizontal() ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
            if (content != null && content.getVisibility() != View.GONE) {
                size = Math.max(size, horizontal() ? content.getMeasuredHeight() : content.getMeasuredWidth());
            }
            if (horizontal()) height = resolveSize(size, heightMeasureSpec); else width = resolveSize(size, widthMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View handle = getHandle();
        View content = getContent();
        int hw = handle != null ? handle.getMeasuredWidth() : 0;
        int hh = handle != null ? handle.getMeasuredHeight() : 0;
        boolean showContent = content != null && content.getVisibility() != View.GONE;
        int cw = showContent ? content.getMeasuredWidth() : 0;
        int ch = showContent ? content.getMeasuredHeight() : 0;
        switch (direction) {
            case LEFT:
                // Handle at the left edge, the content opens to its right.
                if (handle != null) handle.layout(0, (height - hh) / 2, hw, (height - hh) / 2 + hh);
                if (showContent) content.layout(hw, 0, hw + cw, ch);
                break;
            case RIGHT:
                if (handle != null) handle.layout(width - hw, (height - hh) / 2, width, (height - hh) / 2 + hh);
                if (showContent) content.layout(width - hw - cw, 0, width - hw, ch);
                break;
            case TOP:
                if (handle != null) handle.layout((width - hw) / 2, 0, (width - hw) / 2 + hw, hh);
                if (showContent) content.layout(0, hh, cw, hh + ch);
                break;
            default:
                if (handle != null) handle.layout((width - hw) / 2, height - hh, (width - hw) / 2 + hw, height);
                if (showContent) content.layout(0, height - hh - ch, cw, height - hh);
                break;
        }
    }
}
