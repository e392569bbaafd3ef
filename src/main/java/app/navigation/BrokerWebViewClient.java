/*
 * Watches the WebView's resource requests and, while CommonInfo.showVolume is set, sends selected
 * ones through CertPinner checks. A failed check records the URL, posts message 1 to
 * messageHandler and, on the synchronous path, answers with an empty response. brokerLoaded and
 * brokerRequestPending are armed by each "/broker.asp" request and consumed by the next checked
 * request. stockdogSeen and stockdogPending allow a single CertPinner call once the stockdog host
 * is first requested. messageHandler then reads CertPinner's status and last URL to show a message
 * or a yes/no dialog.
 */
package app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cert.CertPinner;
import app.dialog.DialogHelper;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.Properties;

public class BrokerWebViewClient extends WebViewClient {
   /**
    * Set together with brokerLoaded by a broker page request and cleared when the next checked
    * request consumes it, so it is true only between a broker page and its check.
    */
   private boolean brokerRequestPending;
   /**
    * While false, no broker page or checked POST has been seen yet, and eligible requests stay
    * open for checking.
    */
   private boolean brokerLoaded;
   private WebView webView;
   private Context context;
   private boolean stockdogPending;
   /**
    * Never reset here, so the stockdog branch makes at most one CertPinner call per client
    * instance.
    */
   private boolean stockdogSeen;
   /**
    * shouldInterceptRequest runs off the main thread, so failures are posted here and the dialogs
    * run on the looper this Handler was created on; only what == 1 is handled, and other codes are
    * ignored.
    */
   private Handler messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case 1:
               // Going by their use below, index 0 is a "Y" flag that selects the confirm dialog
               // and index 1 is the message text.
               String[] strArray = CertPinner.getCertStatus();
               String errorMsg = strArray[1];
               Uri uri = Uri.parse(CertPinner.getLastUrl());
               // Example: "{@Server} rejected", with a last URL whose host is a.example, becomes
               // "a.example rejected".
               if (errorMsg.contains("{@Server}")) {
                  errorMsg = errorMsg.replace("{@Server}", uri.getHost());
               }
               if (strArray[0].equals("Y")) {
                  Properties properties = AppConfigHelper.getMessages(BrokerWebViewClient.this.context);
                  DialogHelper.showConfirmDialog(BrokerWebViewClient.this.context, errorMsg, properties.getProperty("YES"), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // The last URL is read again at click time, so a failure recorded after
                        // the dialog opened decides which domain is unregistered and which URL is
                        // reloaded.
                        String url = CertPinner.getLastUrl();
                        CertPinner.unregisterDomain(url);
                        BrokerWebViewClient.this.webView.loadUrl(url);
                     }
                  }, properties.getProperty("NO"), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     }
                  }).show();
                  // Returns so the plain message dialog below is not shown as well.
                  return;
               }
               DialogHelper.showMessageDialog(BrokerWebViewClient.this.context, errorMsg).show();
               break;
            default:
               return;
         }
      }
   };

   public BrokerWebViewClient(WebView webView) {
      this.webView = webView;
      context = webView.getContext();
   }

   @Override
   @SuppressLint("NewApi")
   public WebResourceResponse shouldInterceptRequest(WebView webView, final WebResourceRequest request) {
      String url = request.getUrl().toString();
      // A broker page re-arms the check for the next eligible request and itself loads unchecked.
      if (url.contains("/broker.asp")) {
         synchronized (this) {
            this.brokerLoaded = true;
            this.brokerRequestPending = true;
         }
         return super.shouldInterceptRequest(webView, request);
      } else if (url.contains("www.google-analytics.com")) {
         return super.shouldInterceptRequest(webView, request);
      } else {
         // Only the first stockdog request raises the flags; later ones find stockdogSeen already
         // set.
         if (url.contains("drateto.stockdog.com.tw") && !this.stockdogSeen) {
            this.stockdogSeen = true;
            this.stockdogPending = true;
         }

         // With showVolume off, every request loads normally and only the flag updates above take
         // effect.
         if (!CommonInfo.showVolume) {
            return super.shouldInterceptRequest(webView, request);
         }

         // Script, stylesheet and icon requests (by the path's ending) are never checked.
         String path = request.getUrl().getPath() != null ? request.getUrl().getPath() : "";
         if (!path.endsWith(".js") && !path.endsWith(".css") && !path.endsWith(".ico")) {
            boolean brokerOpen;
            boolean brokerCheck = false;
            // Testing and resetting both flags under one lock keeps a concurrent broker page
            // request from being lost between the test and the reset.
            synchronized (this) {
               brokerOpen = !this.brokerLoaded || this.brokerRequestPending;
               // A check runs in two cases: loaded and pending (the first eligible request after a
               // broker page), or nothing seen yet and the method is POST. Because pending is set
               // only together with loaded, the other open case is a non-POST before any broker
               // page. A check closes the window until the next broker page.
               if (brokerOpen && (this.brokerLoaded && this.brokerRequestPending || !this.brokerLoaded && !this.brokerRequestPending && request.getMethod().equals("POST"))) {
                  this.brokerLoaded = true;
                  this.brokerRequestPending = false;
                  brokerCheck = true;
               }
            }
            if (brokerOpen) {
               if (brokerCheck) {
                  if (CertPinner.verifyRequest(webView, request)) {
                     return super.shouldInterceptRequest(webView, request);
                  }
                  CertPinner.recordResult(url, null);
                  messageHandler.sendEmptyMessage(1);
                  // A non-null empty response replaces the real one, so the page gets no content
                  // for this request.
                  return new WebResourceResponse(null, null, null);
               }

               if (this.stockdogSeen) {
                  // The first such request after the stockdog host was seen gets one CertPinner
                  // call; later ones pass through.
                  if (this.stockdogPending) {
                     this.stockdogPending = false;
                     return CertPinner.shouldInterceptRequest(webView, request, new CertPinner.CertCallback() {
                        @Override
                        public void onAllowed() {
                        }

                        @Override
                        public void onBlocked() {
                           String url = request.getUrl().toString();
                           CertPinner.recordResult(url, null);
                           BrokerWebViewClient.this.messageHandler.sendEmptyMessage(1);
                        }
                     });
                  } else {
                     return super.shouldInterceptRequest(webView, request);
                  }
               } else {
                  // Until the stockdog host is seen, every non-POST request made before a broker
                  // page goes through CertPinner.
                  return CertPinner.shouldInterceptRequest(webView, request, new CertPinner.CertCallback() {
                     @Override
                     public void onAllowed() {
                     }

                     @Override
                     public void onBlocked() {
                        String url = request.getUrl().toString();
                        CertPinner.recordResult(url, null);
                        BrokerWebViewClient.this.messageHandler.sendEmptyMessage(1);
                     }
                  });
               }
            } else {
               return super.shouldInterceptRequest(webView, request);
            }
         } else {
            return super.shouldInterceptRequest(webView, request);
         }
      }
   }
}
