/*
 * A WebView that measures to the full height of its content, so that an enclosing scroll container
 * does the scrolling.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class NoScrollWebView extends WebView {

        public NoScrollWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 高度不受限, 讓內容完整展開而不捲動
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            // Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's 30-bit size
            // field. AT_MOST lets the content choose any height up to that limit.
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
}
