/*
 * Renders a vertical text wheel that is scrolled by dragging. The visible slots never move;
 * instead, items is rotated in place whenever the drag offset passes half a step, so currentIndex
 * always names the centred entry. onMeasure sets the geometry and enables drawing, and onDraw
 * draws the centre entry largest with its neighbours shrinking and fading. On release a Timer
 * posts to scrollHandler every 10 ms, easing scrollOffset back to 0 in 5-px steps. Once it reaches
 * 0 the listener gets the centred text. The timer is cancelled on detach and rebuilt on attach.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WheelPickerView extends View {
    private List<String> items;

    private Paint textPaint;

    private OnSelectListener listener;

    /**
     * Position of the centred entry. It stays fixed while the list contents rotate around it.
     */
    private int currentIndex;
    
    private Timer timer;
    
    private ScrollTask scrollTask;

    private int centerY;
    private int centerX;
    private float textX;

    /**
     * Placeholders only; onMeasure replaces both before anything is drawn.
     */
    private float maxTextSize = DisplayUtil.dpToPx(getContext(), 24);
    private float itemHeight = DisplayUtil.dpToPx(getContext(), 16);

    /**
     * Alpha is interpolated between these by the same scale used for text size.
     */
    private float maxAlpha = 0xFF;
    private float minAlpha = 0x78;
    /**
     * Has no alpha byte, but drawItems sets an opaque colour before anything is drawn.
     */
    private int normalColor = 0x333333;
    
    /**
     * Drag distance in pixels within the current step. onTouchMove keeps it within ±0.6 of
     * itemHeight.
     */
    private float scrollOffset = 0.0f;
    private boolean ready = false;
    /**
     * When true, text is drawn left of centre instead of right.
     */
    private boolean reversed = false;



    public interface OnSelectListener {
        void onSelect(String text);
    }

    public WheelPickerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<>();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(normalColor);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
    
    public void setSelected(int index) {
        currentIndex = index;
    }
    
    /**
     * The list is kept, not copied, and later rotated with remove/add. It must therefore be
     * modifiable, and the caller's list gets reordered.
     */
    public void setData(List<String> items) {
        if (items == null) return;
        this.items = items;
        // For example, 10 items give 3, 4 items give 2, and an empty list gives 0.
        if (items.size() > 5) currentIndex = 3;
        else currentIndex = items.size()/2;
        invalidate();
    }

    public void setRL(boolean reversed) {
        this.reversed = reversed;
    }

    public void setSelectItem(int item) {
        currentIndex = item;
    }

    class ScrollTask extends TimerTask {
        Handler handler;
        
        public ScrollTask(Handler handler) {
            this.handler = handler;
        }
        
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so the offset changes happen on
            // the Handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }

    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the view.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within 5 px the offset snaps to 0 and the task stops. The listener is told once,
            // only when a task was running.
            if (Math.abs(scrollOffset) < 5.0f) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;

                    notifySelected();
                }
            } else {
                // Moves 5 px toward zero: 12 goes to 7, then 2, then snaps to 0 on the third tick.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 5;
            }
            invalidate();
        }
    };

    /**
     * Rotates left: the rest shift up one slot and the first entry wraps to the end.
     */
    private void moveFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void moveLastToStart() {
        String last = items.get(items.size() -1);
        items.remove(items.size() -1);
        items.add(0, last);
    }

    private float computeScale(float allOffset, float currOffset) {
        // Falls from 1 at the centre to 0 at allOffset and is clamped there. For example,
        // allOffset 100 and currOffset 50 give 0.75.
        float result = (float)(1.0 - Math.pow(currOffset / allOffset, 2));
        if (result < 0.0f) {
            return 0.0f;
        } else {
            return result;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a height of 700, centerY is 300, maxTextSize 100 and itemHeight 50.
        centerY = getMeasuredHeight() * 6 / 14;
        centerX = getMeasuredWidth() / 2;
        maxTextSize = centerY / 3.0f;
        itemHeight = maxTextSize / 2.0f;
        
        ready = true;
        invalidate();
    }

    private void drawItems(Canvas canvas) {
        // 绘制中间文字
        float scale = computeScale(centerY / 3.0f, scrollOffset);
        // Size runs from itemHeight at scale 0 up to maxTextSize at scale 1.
        float size = (maxTextSize - itemHeight) * scale + itemHeight;
        textPaint.setTextSize(size);
        textPaint.setColor(0xFFE1E1E1);
        
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        
        if (reversed) textX = centerX - size * 2;
        else textX = (float)(centerX + size * 1.5);

        // Despite its name this is a vertical position: 5/7 of centerY plus twice the drag offset.
        float x = (float) (centerY * 5.0 / 7 + scrollOffset * 2);
        
		
		// The two lines frame the centre row. They use textPaint, so they take the centre row's
		// colour and alpha.
		canvas.drawLine(0, centerY * 7.5f / 7 + maxTextSize * 0.6f, getMeasuredWidth(), centerY * 7.5f / 7 + maxTextSize * 0.6f, textPaint);
		canvas.drawLine(0, centerY * 7.5f / 7 - maxTextSize * 0.5f, getMeasuredWidth(), centerY * 7.5f / 7 - maxTextSize * 0.5f, textPaint);
        
        Paint.FontMetricsInt fontMetricsInt =  textPaint.getFontMetricsInt();
        // Subtracting the mean of top and bottom centres the glyphs on x, and + x/2 moves that
        // centre to 1.5x. With centerY 300, x is 214.3 and the text centre is 321.4, the same y
        // the frame lines are built around.
        float baseline = (float) (x - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0) + x / 2);

        canvas.drawText(items.get(currentIndex), textX, baseline, textPaint);

        // 绘制上方文字
        for (int i = 1; (currentIndex - i) >= 0; i++) {
            // Every entry before currentIndex is drawn upward from the centre.
            drawItem(canvas, i, -1);
        }

        // 绘制下方文字
        int size1 = items.size();
        // Limits entries below to absolute indexes up to 5. With currentIndex 3 that is two rows.
        if (items.size() >= 6) size1 = 6;
        for (int i = 1; (currentIndex + i) < size1; i++) {
            drawItem(canvas, i, +1);
        }

    }

    private void drawItem(Canvas canvas, int offset, int dir) {
        // Each step away is 1.5 * itemHeight, and the drag offset moves rows above and below the
        // same way on screen.
        float currOffset = itemHeight * 1.5f * offset + dir * scrollOffset;
        // A narrower falloff than the centre row: with centerY 300 and itemHeight 50, the first
        // neighbour at rest is at 75 of 75. That gives scale 0, so it shows at minimum size and
        // alpha.
        float scale = computeScale(centerY / 4.0f, currOffset);
        float size = (maxTextSize - itemHeight) * scale + itemHeight;
        textPaint.setTextSize(size);
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (centerY * 5.0 / 7 + dir * currOffset);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Same centring formula as the centre row.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0)) + y / 2;

        canvas.drawText(items.get(currentIndex + dir * offset), textX, baseline, textPaint);
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any easing back without notifying the listener.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private float lastTouchY;

    private void onTouchMove(MotionEvent event) {
        // Each move's delta is halved and capped at one itemHeight either way.
        if(((event.getY() - lastTouchY)/2>itemHeight)) {
            scrollOffset +=itemHeight;
        }else if(((event.getY() - lastTouchY)/2<-1*itemHeight)){
            scrollOffset-=itemHeight;
        }else{
            scrollOffset += ((event.getY() - lastTouchY)/2);
        }

        // Past 0.6 of itemHeight the list rotates one step and the offset is pulled back by 1.2 of
        // itemHeight so the text doesn't jump. With itemHeight 50, an offset of 35 becomes -25.
        if (scrollOffset > itemHeight * 1.2f/2) {
            moveLastToStart();
            scrollOffset -= itemHeight * 1.2f;
        } else if (scrollOffset < -1 * itemHeight * 1.2f/2) {
            moveFirstToEnd();
            scrollOffset += itemHeight * 1.2f;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A tap with no drag starts no easing and never calls the listener.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0.0f;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        scrollTask = new ScrollTask(scrollHandler);
        // Starts at once and repeats every 10 ms until the handler cancels it.
        timer.schedule(scrollTask, 0, 10);
    }

    private void notifySelected() {
        if (listener != null) {
            // Reports the entry now sitting at the fixed centre index after any rotations.
            listener.onSelect(items.get(currentIndex));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Every event is consumed. Other actions, including cancel, leave the offset as it is.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before measuring or while the list is empty.
        if (ready && !items.isEmpty()) drawItems(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) timer = new Timer();
        // A settle that was still pending when the view detached is restarted on the new timer.
        if (scrollTask != null) timer.schedule(scrollTask = new ScrollTask(scrollHandler), 0, 10);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // A cancelled Timer can't schedule again, so it is dropped and onAttachedToWindow
            // builds a new one.
            timer.cancel();
            timer = null;
        }
    }
}
