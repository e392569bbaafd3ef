/*
 * Declares one callback that receives a WebView whose page has finished loading.
 */
package com.drateto.securities.widget;

import android.webkit.WebView;

public interface PageEventListener {
    public void onPageLoaded(WebView webView);
}
