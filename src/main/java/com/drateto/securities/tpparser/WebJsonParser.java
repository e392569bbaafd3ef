/*
 * Turns a "JSON=" request into a JSONCollection by running a script stored in the app's files
 * directory inside an offscreen WebView. requestJson reads FUN to pick the script, and showPage
 * builds a stub page that loads it, then waits on a latch. PageClient calls the page's JSONConvert
 * once loading finishes, and JsBridge receives the script's text, stores it in pageResult and
 * releases the latch. parseJson then copies the returned fields, sections and table rows into the
 * one collection this instance owns. The context must be an Activity, since it is cast for
 * UI-thread work and dialing.
 */
package com.drateto.securities.tpparser;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.JSONItem;
import com.drateto.securities.widget.DratetoWebView;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PhoneDialer;

public class WebJsonParser {
    private InputStream inputStream = null;
    private JSONObject rootObject = null;
    private String tempText = "";
    /**
     * Created once and filled in place, so each call returns the same object, and sections absent
     * from a later reply keep their earlier values.
     */
    private JSONCollection collection;
    private JSONObject tableObject = null;
    private JSONArray rowArray;
    private Context context;

    public WebJsonParser(Context context) {
        this.context = context;
        collection = new JSONCollection();
    }

    private String pageResult = null;
    /**
     * A single-count latch made once per instance; pageResult is written before it is released.
     */
    private CountDownLatch loadLatch = new CountDownLatch(1);

    private class PageClient extends WebViewClient {
        /**
         * Consumes every URL. A tel: link dials the text after "tel:", so "tel:021234" dials
         * "021234"; http and https links load in the same view; other schemes do nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                String phone = url.substring(url.indexOf("tel:") + 4);
                PhoneDialer.dial((Activity) context, phone);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url); // 點連結時繼續讀網頁
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The URL is escaped so that a quote or backslash in it cannot end the JavaScript
            // string literal early.
            String function = "javascript:JSONConvert('" + escapeJs(url) + "')";
            view.loadUrl(function);
        }
    }

    // escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first; if this ran after the quote step, the backslash just
        // added before each quote would be doubled too, and the quote would end the literal.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private class JsBridge {
        @JavascriptInterface
        public void sendToAndroid(String text) {
            // Written before countDown so the waiting thread sees the text once await returns.
            pageResult = text;
            loadLatch.countDown();
        }
    }

    /**
     * Blocks the calling thread until the page calls back, at most 30 seconds, since a missing or
     * failing script never calls back. Calling this from the UI thread would block it for the whole
     * wait with no reply, since the WebView is built there.
     */
    private void showPage(final String path, final String data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The WebView is created and loaded inside this runnable on the UI thread while
                // the calling thread waits below.
                DratetoWebView webView = new DratetoWebView(context);
                webView.setWebViewClient(new PageClient());
                webView.addJavascriptInterface(new JsBridge(), "GetJavaScriptJSON");
                ACCInfo accInfo = ACCInfo.getInstance();
                if (accInfo.getMarketCode().equals("SNP")) {

                } else if (accInfo.getMarketCode().equals("BOT")) {

                } else {

                }

                StringBuffer data2 = new StringBuffer();
                data2.append("<html><head>");
                data2.append("<script src=\"file://" + path + "\" type=\"text/javascript\"></script>");
                data2.append("</head><body>");
                data2.append("</body></html>");
                // The request JSON itself is passed as the base URL of the stub page.
                webView.loadDataWithBaseURL(data, data2.toString(), "text/html", "UTF-8", null);
            }
        };
        ((Activity) context).runOnUiThread(runnable);
        try {
            // The boolean from await is ignored, so a timeout looks the same as a reply to the
            // code that follows.
            loadLatch.await(30, TimeUnit.SECONDS); // 等待網頁回傳
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONCollection requestJson(String url) {
        try {
            // Removes every "JSON=" occurrence, not only a leading one; for example,
            // "JSON={"FUN":"9A01"}" leaves an object with FUN "9A01".
            String dt = url.replace("JSON=", "");

            rootObject = new JSONObject(dt);
            collection.FUN = rootObject.getString("FUN");

            // The first '9' becomes 'W', so FUN "9A01" selects the file "JSON_WA01.js"; a FUN with
            // no 9 is used unchanged.
            String localfile = collection.FUN.replaceFirst("9", "W");

            File fp = context.getFileStreamPath("JSON_" + localfile + ".js");

            showPage(fp.getPath(), dt);

            // If the wait was interrupted or timed out, pageResult may still be null, and parseJson
            // then returns null.
            return parseJson(pageResult);
        } catch (Exception ex) {
            // Any failure, including a missing FUN or bad JSON, makes the result null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * SNO, RET, ERRMSG and PAGECOUNT are required, and a missing one makes the parse return null.
     * FUN and the sections INFO, COUNT, BUTTON, TABLE, HEADER and RESULT are optional, and each
     * section is read as text and then parsed again. Inside COUNT, totalcount is required, as are
     * fixedcount and non-fixedcolumn inside TABLE.
     */
    private JSONCollection parseJson(String text) {
        try {
            rootObject = new JSONObject(text);
            collection.FUN = rootObject.optString("FUN");
            collection.SNO = rootObject.getString("SNO");
            collection.RET = rootObject.getString("RET");
            collection.ERRMSG = rootObject.getString("ERRMSG");
            collection.PAGECOUNT = rootObject.getInt("PAGECOUNT");

            tempText = rootObject.optString("INFO");
            if (!TextUtils.isEmpty(tempText)) {
                collection.mInformationObject = new JSONObject(tempText);
            }

            tempText = rootObject.optString("COUNT");
            if (!TextUtils.isEmpty(tempText)) {
                collection.mCountObject = new JSONObject(tempText);
                collection.COUNTS = collection.mCountObject.getInt("totalcount");
            }

            tempText = rootObject.optString("BUTTON");
            if (!TextUtils.isEmpty(tempText)) {
                collection.mButtonArray = new JSONArray(tempText);
            }

            tempText = rootObject.optString("TABLE");
            if (!TextUtils.isEmpty(tempText)) {
                tableObject = new JSONObject(tempText);
                collection.fixedCount = tableObject.getInt("fixedcount");
                collection.nonFixedColumnCount = tableObject.getInt("non-fixedcolumn");
            }

            tempText = rootObject.optString("HEADER");
            if (!TextUtils.isEmpty(tempText)) {
                collection.mHeaderArray = new JSONArray(tempText);
            }
            tempText = rootObject.optString("RESULT");
            // RESULT holds one row per key "0", "1" and so on, each with at least as many cells as
            // mHeaderArray has entries; mHeaderArray must be set by this or an earlier reply. A
            // missing row makes the parse return null. For example, keys "0" and "1" with a
            // two-entry header yield two items of two cells each.
            if (!TextUtils.isEmpty(tempText)) {
                collection.mTableObject = new JSONObject(tempText);
                collection.JSONItemArray = new JSONItem[collection.mTableObject.length()];
                for (int i = 0; i < collection.mTableObject.length(); i++) {
                    collection.JSONItemArray[i] = new JSONItem(collection.mHeaderArray.length());
                    rowArray = collection.mTableObject.optJSONArray(String.valueOf(i));
                    for (int j = 0; j < collection.mHeaderArray.length(); j++) {
                        tableObject = rowArray.getJSONObject(j);
                        // Missing cell attributes become empty strings through optString.
                        collection.JSONItemArray[i].text[j] = tableObject.optString("text");
                        collection.JSONItemArray[i].type[j] = tableObject.optString("type");
                        collection.JSONItemArray[i].color[j] = tableObject.optString("color");
                        collection.JSONItemArray[i].bgcolor[j] = tableObject.optString("bgcolor");
                        collection.JSONItemArray[i].command[j] = tableObject.optString("command");
                    }
                }

            }

            return collection;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
