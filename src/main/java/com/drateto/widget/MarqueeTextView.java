/*
 * Scrolls a single line of text right to left in a repeating loop by moving the TextView's scroll
 * offset with a linear Scroller. startMarquee posts a reset that sets the content and, one second
 * later, a first run from offset 0; startLoop sets the content and starts at once from the right
 * edge. After each run, computeScroll starts the next one while stopped is false, so the loop
 * needs no further messages.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Marquee Textview 选手
 * 主要思路是利用scroller
 * <p>
 * {@link Scroller}
 * <p>
 * 不断的invalidate view
 * <p>
 * 让text 由右向做不断循环滚动
 */

public class MarqueeTextView extends TextView {


    /**
     * 内容
     */
    private String content = "";

    private Scroller scroller;

    /**
     * 循环停了吗
     */
    private boolean stopped = true;


    /**
     * 每像素的滚动时间
     */
    private int speed = 10;


    /**
     * 公式 时间＝长度*speed
     */
    public int duration = 1000 * 60 * 10;


    private final int messageReset = 9001;
    private final int messageScroll = 9002;
    private final int messageLoop = 9003;
    private final int messageStop = 9004;

    /**
     * Bound to the looper of the thread that constructs the view, so every posted step runs on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageReset:
                    resetText();
                    break;
                case messageScroll:
                    beginScroll();
                    break;
                case messageLoop:
                    scrollLoop();
                    break;
            }
        }
    };


    public MarqueeTextView(Context context) {
        super(context);

        initView(context);
    }

    /**
     * 根据文字长度,计算长度
     */
    private int measureTextWidth() {
        Paint paint = this.getPaint();
        Rect rect = new Rect();

        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), rect);
        // Full pass distance is text width plus view width; for example, 300 px of text in a 500
        // px view gives 800.
        return rect.width() + getWidth();
    }

    /**
     * 开启滚动
     * 在数据显示完成开始
     */
    private void beginScroll() {
        stopped = false;
        scroller.startScroll(0, 0, measureTextWidth(), 0, duration);

        //刷新view,不断回调computeScroll
        invalidate();
    }


    /**
     * 客制化scroller
     *
     * @param context
     */
    private void initView(Context context) {
        setSingleLine();
        //取消省略显示,不然我们看不到
        setEllipsize(null);

        // duration is set here once, from the widths at construction, and this class does not
        // recompute it when the text or view size changes.
        duration = measureTextWidth() * speed;

        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    /**
     * 循环方法
     */
    private void scrollLoop() {
        // Starting at minus the view width puts the text just past the right edge; the run ends at
        // the text width, just past the left edge.
        scroller.startScroll(-getWidth(), 0, measureTextWidth(), 0, duration);

        //刷新view,不断回调computeScroll
        invalidate();
    }

    /**
     * reset textview
     */
    private void resetText() {
        setText(content);
        handler.sendEmptyMessageDelayed(messageScroll, 1000);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null) return;

        // A finished run with the loop still running starts the next one, whose invalidate brings
        // the view back here.
        if (scroller.isFinished() && !stopped) {
            scrollLoop();
        }
    }


    public String getContent() {
        return content;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * start loop
     */
    public void startLoop() {
        setText(content);
        stopped = false;
        handler.sendEmptyMessage(messageLoop);
    }

    public void startMarquee() {
        handler.sendEmptyMessage(messageReset);
    }


    /**
     * 設置跑馬燈
     */
    public void setContent(String content) {
        this.content = content;
    }

}
