package com.drateto.widget;

/**
 * A host Context (activity) that sets up the web views it shows by itself: DratetoWebView and
 * JsWebView hand themselves to it instead of allowing file:// pages to reach other origins.
 * No activity of this app takes that job, so both views keep their own settings.
 * (Not com.drateto.function.FinanceAnalysisPage, the page fragment of the same name.)
 */
public interface FinanceAnalysisPage {
    public void attachWebView(DratetoWebView webView);

    public void setupWebView(JsWebView webView);
}
