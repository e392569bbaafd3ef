/*
 * Lets an implementation answer a WebView request with its own WebResourceResponse.
 */
package app.ca.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebResourceInterceptor {

    WebResourceResponse interceptRequest(WebView view, WebResourceRequest request);
}
