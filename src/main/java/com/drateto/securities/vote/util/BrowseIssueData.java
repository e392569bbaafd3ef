/*
 * Shows a document or web page in a WebView, driven by static fields that callers set through the
 * static setters before starting the activity. onCreate picks one of three paths. When
 * isTWSEurlOrPdf is false, it loads the URL directly, with the session cookie if one is given. For
 * a flagged PDF URL, it installs a download listener and loads the URL, which hands the file to
 * DownloadPDF. Otherwise it fetches the HTML on a background thread, rewrites it through mHandler
 * and loads it into the view; wvClient then injects script that returns the page HTML to
 * LoadListener, which finds a PDF link or form fields and starts a download. One static
 * ProgressDialog is shared by all paths.
 */
package com.drateto.securities.vote.util;

import stockapi.DebugLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.object.ACCInfo;

import org.jsoup.Jsoup;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.nodes.Element;

import java.util.Locale;

import debug.DebugMode;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

public class BrowseIssueData extends CustomActionBarActivity {
    private static String browseIssueUrl;
    private static ProgressDialog dialog;
    /**
     * Only the action bar's left icon closes the screen; other clicks are ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.actionbar_title_left_icon) {
                finish();
            }
        }
    };
    /**
     * An empty string means no session. Both onCreate and setCookieData skip cookie setup in that
     * case.
     */
    private static String cookie = new String("");
    private static String title;
    private WebView wvBrowseIssue = null;
    /**
     * isTWSEurlOrPdf is set from outside and chooses the onCreate path. isTWSUrlPdf is set on the
     * HTML-fetch path so that wvClient still handles finished pages. isTWSUrlDoc limits the
     * form-based doc download to one start per onCreate.
     */
    private static boolean isTWSEurlOrPdf = false;
    private static boolean isTWSUrlPdf = false;
    private static boolean isTWSUrlDoc = false;

    /**
     * Written by the background thread in getString and read on the main thread in mHandler.
     */
    private String myHTML = "";

    private static boolean isDebug = false;

    private Activity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(LayoutIds.activity_browse_issue_data);

        setCustomBar(title, DrawableRes.icon_back, 0, 0, listener,
                getApplicationContext(), this.getClass());

        wvBrowseIssue = (WebView) findViewById(ViewIds.wv_issue_data);

        // Static helpers such as fileNotFount build their alerts on this context.
        CustomActionBarActivity.newContext = this;
        // 宣告Dialog

        dialog = new ProgressDialog(this);

        isTWSUrlDoc = false;
        if (!isTWSEurlOrPdf) {
            // 如果原本不是證交所(from browseIssueDataForTDCC)或是從論壇點選的pdf, 則執行以下的webview
            if (ACCInfo.getInstance().isVoteWeb) {
                wvBrowseIssue.setWebViewClient(new android.webkit.WebViewClient());
                wvBrowseIssue.setWebChromeClient(new android.webkit.WebChromeClient());
            } else {
                wvBrowseIssue.setWebViewClient(wvClient);
                wvBrowseIssue.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message,
                            JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url,String message,JsResult result) {
                        return super.onJsConfirm(view, url, message, result);
                    }
                });
            }

            wvBrowseIssue.clearCache(true);
            wvBrowseIssue.clearHistory();

            if (!cookie.equals("")) {
                setCookieData();
                wvBrowseIssue.getSettings().setJavaScriptEnabled(true);
                wvBrowseIssue.getSettings().setCacheMode(
                        WebSettings.LOAD_DEFAULT);
                wvBrowseIssue.loadUrl(browseIssueUrl);
            } else {
                // 如果不是TDCC或沒cookie
                // 這邊是呼叫WebView裡面的JavaScript
                WebSettings webSettings = wvBrowseIssue.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                wvBrowseIssue.loadUrl(browseIssueUrl);
            }
        } else {
            // 否則又分兩個情況 如果是從公開文件調閱中點選的文件 則會有分兩種情況 pdf的可以直接從網頁看 word要呼叫處理自動下載否則會亂碼
            // 即browseIssueUrl.contains(".pdf")
            // 否則是從論壇或是論壇的相關連結點下來的檔案 一律把collback指出去
            if (browseIssueUrl.contains(".pdf") || browseIssueUrl.contains("PDF")) {
                // 如果是pdf的處理方法
                setCookieData();

                // Cookies are set first so the download request carries the session.
                // doDownLoad(false) registers the listener and loads the URL, and the WebView's
                // download event hands the file to DownloadPDF. The test is case-sensitive:
                // "x.Pdf" matches neither ".pdf" nor "PDF" and takes the HTML-fetch path.
                wvBrowseIssue.setWebViewClient(wvClient);
                wvBrowseIssue.setWebChromeClient(new WebChromeClient());
                doDownLoad(false);
            } else {

                // 證券交易所的呼叫方式 不能直接取用Url要html抓回來處理後再丟進webview中
                isTWSUrlPdf = true;

                DebugLog.log("isTWSEurlOrPdf = " + isTWSEurlOrPdf);
                DebugLog.log("isTWSUrlPdf = " + isTWSUrlPdf);

                // The bridge name "HTMLOUT" must match the window.HTMLOUT calls that mHandler and
                // onPageFinished inject.
                wvBrowseIssue.setWebViewClient(wvClient);
                wvBrowseIssue.addJavascriptInterface(new LoadListener(),"HTMLOUT");

                ACCInfo accInfo = ACCInfo.getInstance();
                if (accInfo.getBrokerCode().equals("SNP")) {

            	} else if (accInfo.getBrokerCode().equals("BOT")) {

                }

                WebSettings webSettings = wvBrowseIssue.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // Matches the BIG-5 decoding that getString applies to the fetched page.
                webSettings.setDefaultTextEncodingName("BIG-5");
                // 載入整個頁面
                doGetString();
            }
        }
    }

    /**
     * Does nothing if no dialog exists yet or it is not showing.
     */
    public static void ifDialogShowingThenDismiss() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onRSLogout(String message) {
        dialog.dismiss();
        super.onRSLogout(message);
    }

    @Override
    public void onRSFail(String message) {
        dialog.dismiss();
        super.onRSFail(message);
    }

    @Override
    protected void onStop() {
        // Keeps the progress dialog from staying up after the screen stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onStop();
    }

    /**
     * The alert is built on CustomActionBarActivity.newContext, which this activity sets in
     * onCreate and onResume.
     */
    public static void fileNotFount() {
        // 無檔案可供下載
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder alert_internetFailed = new AlertDialog.Builder(
                CustomActionBarActivity.newContext);
        alert_internetFailed.setTitle("提示").setMessage("無檔案可供下載")
                .setCancelable(false).setPositiveButton("確定", null).create()
                .show();
    }

    /**
     * 取得網站的html檔
     */
    private void getString() {

        // The network call runs off the main thread, which Android requires. WebView work is then
        // passed to mHandler through message 0. On any exception, only the dialog is dismissed and
        // nothing is loaded.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(browseIssueUrl);

                    HttpResponse response = httpClient.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    myHTML = EntityUtils.toString(entity, "BIG-5");

                    load(mHandler);

                    dialog.dismiss();
                }
                catch (Exception e)
                {

                    e.getMessage();
                    dialog.dismiss();
                }

            }
        }).start();

    }

    private void load(Handler handler) {
        handler.sendEmptyMessage(0);
    }

    // 顯示網頁文字內容
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                if (DebugMode.isEnabled()) {
                    Log.e("loadDataWithBaseURL", "編碼頁面");
                    Log.e("loadDataWithBaseURL", myHTML);
                }

                // The page is loaded with a null base URL, so relative form actions and /pdf/
                // links would not resolve; they are made absolute here. Only single-quoted
                // attributes match. readfile("...") calls become
                // window.HTMLOUT.doDownloadDoc("...").
                myHTML = myHTML.replace("action='/server-java/",
                        "action='https://doc.twse.com.tw/server-java/");
                myHTML = myHTML.replace("href='/pdf/",
                        "href='https://doc.twse.com.tw/pdf/");
                myHTML = myHTML.replace("readfile(\"",
                        "window.HTMLOUT.doDownloadDoc(\"");

                if (DebugMode.isEnabled()) {
                    Log.e("newHTML", myHTML);
                }

                wvBrowseIssue.loadDataWithBaseURL(null, myHTML, "text/html",
                        "UTF-8", null);

            }
        }
    };

    /**
     * processHTML is called from injected script on a WebView bridge thread rather than the main
     * thread. That is why doDownLoad posts its work to the view.
     */
    public class LoadListener {
        @JavascriptInterface
        @SuppressWarnings("unused") public void processHTML(String html) {
            // Example: html containing href="/pdf/x.pdf">... splits so that element 1 begins with
            // x.pdf">. Prefixing the /pdf/ base and cutting at the first "> gives a URL ending in
            // /pdf/x.pdf. Only the first such link is used.
            final String type = "href=\"/pdf/";
            String[] typeExcute = html.split(type);
            if (typeExcute.length > 1) {

                //有／pdf字眼 代表直接接下載連結 開始下載
                String temp = "https://doc.twse.com.tw/pdf/" + typeExcute[1];
                String[] finalURL = temp.split("\">");
                browseIssueUrl = finalURL[0];
                if (DebugMode.isEnabled()) {
                    Log.e("result", browseIssueUrl);
                }
                doDownLoad(false);
            } else {
                //沒有／pdf的字眼 代表要網頁判斷類型 有可能是網頁 也可能是word類型 全都直接丟到doDownloadDoc裡面幹
                Element newHtml = Jsoup.parse(html);
                Element form = newHtml.select("form").first();

                // The doc URL is rebuilt from the form's step, kind, co_id and filename inputs. A
                // missing input gives an empty value in the query. isTWSUrlDoc stops a second page
                // from starting the same download again.
                if (form != null && form.children().size() > 0 && !isTWSUrlDoc) {
                    isTWSUrlDoc = true;
                    // 如果有表單單則是開DOC文件
                    String step = form.getElementsByAttributeValue("name", "step").attr("value");
                    String kind = form.getElementsByAttributeValue("name", "kind").attr("value");
                    String co_id = form.getElementsByAttributeValue("name", "co_id").attr("value");
                    String filename = form.getElementsByAttributeValue("name", "filename").attr("value");
                    browseIssueUrl = "https://doc.twse.com.tw/server-java/t57sb01?step="
                            + step + "&kind=" + kind + "&co_id=" + co_id
                            + "&filename=" + filename;
                    if (DebugMode.isEnabled()) {
                        Log.e("result", browseIssueUrl);
                    }
                    doDownLoad(true);

                } else if (form != null && newHtml.select("GENERATOR").first() != null
                        && newHtml.select("GENERATOR").first().children().size() > 0) {
                    // 解析出真實的HTML 之後再決定怎麼修改
                    form.getElementsByTag("center").get(0).toString();
                }
            }
        }
    }

    /**
     * Posting runs the work on the view's thread, which callers on the bridge thread need. Each
     * call replaces the previous download listener. isDoc chooses DownloadDOC or DownloadPDF; both
     * receive the url, user agent and content disposition.
     */
    public void doDownLoad(final boolean isDoc) {

        wvBrowseIssue.post(new Runnable()
        {
            @Override
            public void run()
            {
                wvBrowseIssue.setDownloadListener(new DownloadListener()
                {

                    @SuppressWarnings({ "unused", "rawtypes", "unchecked" })
                    @Override
                    public void onDownloadStart(String url, String userAgent,
                            String contentDisposition, String mimetype,
                            long contentLength)
                    {
                        dialog.setMessage("資料傳送中，請稍候...");
                        dialog.setCancelable(false);
                        dialog.show();
                        if (isDoc)
                        {
                            // 下載doc排程
                            new DownloadDOC(BrowseIssueData.this, activity, 0).execute(url,userAgent,contentDisposition);
                        } else
                        {
                            // 下載PDF排程
                            new DownloadPDF(BrowseIssueData.this, activity).execute(url,userAgent,contentDisposition);
                        }
                    }

                });
                // The listener is set before loading, so the download event from this URL reaches
                // it.
                wvBrowseIssue.loadUrl(browseIssueUrl);
            }

        });

    }

    // 從證券交易所的網站抓回來的html進行取使
    public void doGetString()
    {
        try
        {
            // Shows the dialog only if it is not already visible, then starts the background
            // fetch.
            if (!dialog.isShowing())
            {
                dialog.setMessage("資料傳送中，請稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }
            getString();
        } catch (ParseException e)
        {
            e.printStackTrace();

            dialog.dismiss();
        }
    }

    private WebViewClient wvClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on the plain path (isTWSEurlOrPdf false) and on the HTML-fetch path, which sets
            // isTWSUrlPdf.
            if (!isTWSEurlOrPdf || isTWSUrlPdf) {
                dialog.dismiss();
                //這裡是被證交所返回的網頁 直接呼叫doc的方式進入哪裡的要用wvclient來解決了
                if (url.contains("doc.twse.com.tw/server-java/t57sb01")) {
                    final WebView w = view;

                    // The view is hidden and its markup is sent to processHTML. innerHTML leaves
                    // out the html element itself, so the script wraps it back in html tags.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            w.setVisibility(View.INVISIBLE);
                            w.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

                        }
                    });
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // On the flagged paths the dialog is shown for non-PDF page loads only.
            if (isTWSEurlOrPdf) {
                //只有被wvclient強搶才會進來 pdf不用指原住耿畫面
                if (!url.contains("pdf") && !url.contains("PDF")) {
                    dialog.setMessage("資料傳送中，請稍候...");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pages whose URL contains "wfid111" or "login/shareholder.html" close the screen
            // instead of loading.
            if (url.contains("wfid111") || url.contains("login/shareholder.html")) {
                finish();
                return true;
            } else {
                if (!isTWSEurlOrPdf) {
                    // 如果不是證交所呼叫進來的方式 才要跑過場動畫
                    dialog.setMessage("資料傳送中，請稍候...");
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // Stored in the static field because doDownLoad reads the URL from there.
                BrowseIssueData.browseIssueUrl = url;
                // Case-insensitive, unlike the check in onCreate: "A.PDF" goes to the PDF
                // download. Returning true means the app handles the URL itself.
                if (!url.toLowerCase(Locale.ROOT).contains(".pdf")) {
                    view.loadUrl(url);
                } else {
                    doDownLoad(false);
                }
                return true;
            }
        }
    };

    /**
     * Read once in onCreate, so it must be set before the activity starts.
     */
    public static void setTitle(String t) {
        title = t;
    }

    public static void setCookie(String _cookie) {
        cookie = _cookie;
    }

    /**
     * Sends the session as a JSESSIONID cookie. Example: "abc" becomes "JSESSIONID=abc;", and
     * "JSESSIONID=abc" becomes "JSESSIONID=abc;". The host comes from isDebug unless isVoteWeb
     * selects the web host. Session cookies are removed first so only this one stays, and sync
     * writes the change through.
     */
    private void setCookieData() {
        if (!cookie.equals("")) {
            String tempCookie = "JSESSIONID=" + cookie + ";";
            boolean isContain = cookie.contains("JSESSIONID");
            String perfectCookie = isContain ? cookie + ";" : tempCookie;

            String url = isDebug ? "www.stockvote-t.com.tw"
                    : "www.stockvote.com.tw";
            if (ACCInfo.getInstance().isVoteWeb) {
                url = HttpUtility.getInstance().getUrl_Tdcc_Web(false);
            }

            CookieSyncManager.createInstance(wvBrowseIssue.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, perfectCookie);
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void setDebug(boolean b) {
        isDebug = b;
    }

    /**
     * Chooses between the direct-load path and the PDF or HTML-fetch paths in onCreate.
     */
    public static void setIsTWSEOrPdf(boolean temp) {
        isTWSEurlOrPdf = temp;
    }

    public static void setUrl(String url) {
        // 依照提供的url作為訪問網址 同步稍早提供的cookie做為登入資訊
        browseIssueUrl = url;
    }

    @Override
    protected void onResume() {
        // Restores newContext when this screen returns to the front. If the inherited isBackFromBG
        // flag is set, the screen closes instead.
        CustomActionBarActivity.newContext = this;
        super.onResume();
        if (isBackFromBG) { finish(); }
    }

    @Override
    protected void onDestroy() {
        // Releases cached pages and memory when the screen is destroyed.
        if (wvBrowseIssue != null) {
            wvBrowseIssue.clearCache(true);
            wvBrowseIssue.freeMemory();
        }
        super.onDestroy();
    }
}
