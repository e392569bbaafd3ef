/*
 * Shows a function's HTML page in a WebView built in code and turns link clicks into app actions.
 * The page text is built in three steps: saveResponse parses key=value lines into params,
 * readLstFile fills a template's '\037'-delimited keys from params and wraps the result with CSS,
 * and the base-class lstContent or showLocalPage loads it. WebLinkClient intercepts links, saving
 * the scroll position first, then dials tel: links or turns codes 02 and 01 into host events.
 * ProgressChromeClient restores that position through scrollHandler shortly after a load
 * completes. onDataReceived requests the page again while a response holds no records.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.DratetoWebView;

import java.net.URLDecoder;
import java.util.ArrayList;

import app.net.Record;

public class WebNewsFragment extends BaseWebAfterView {
    private RelativeLayout rootLayout;
    private DratetoWebView webView;

    // 點擊連結後，待頁面載入完成時需還原捲軸位置
    private boolean scrollPending = false;
    // shouldOverrideUrlLoading 當下保存的 WebView 捲軸位置，供頁面載入完成後還原
    private int savedScrollX = 0;
    private int savedScrollY = 0;
    // 延遲還原捲軸位置
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The flag is cleared before scrolling so later progress events stop queueing
            // restores, and the offsets are reset to 0 after use. The null check covers a message
            // that arrives after the view is destroyed.
            scrollPending = false;
            if (webView != null) {
                webView.scrollTo(savedScrollX, savedScrollY);
            }
            savedScrollX = 0;
            savedScrollY = 0;
            return true;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is shown again only for stock index 0 in composite mode.
        if (CommonInfo.stockIndex == 0 && isComposite) {
            getActionBar().show();
        }
    }

    @Override
    protected void onDataReceived(Record response) {
        // A count of 0 repeats the page request with the stored stockId, queryType and functionId;
        // any records end the host's progress indicator.
        if (response.count == 0) {
            requestFunctionPage(stockId, queryType, functionId);
        }
        else {
            functionHost.dismissProgress();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container ,savedInstanceState);

        setFunctionEnabled(true);

        Button btnBack;
        TextView textView;
        View actionBarView;

        // Index 3 uses the v2 action bar, with its views found by id. Other indexes use the normal
        // bar, with views found by tag: the back button gets the BACK text, and the right button
        // is hidden but keeps its space.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            btnBack = actionBarView.findViewById(ViewIds.left);
            btnBack.setBackgroundResource(DrawableRes.btn_back_2);
            textView = actionBarView.findViewById(ViewIds.text);
        }
        else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
            btnBack = actionBarView.findViewWithTag("BtnLeft");
            btnBack.setText(layoutProperties.getProperty("BACK", ""));
            btnBack.setContentDescription("返回");
            if(CommonInfo.stockIndex == 0){
                btnBack.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            }
            Button btnRight = actionBarView.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.INVISIBLE);
            textView = actionBarView.findViewWithTag("Text");
        }

        // Back pops the parent fragment manager's stack, which holds this page.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragmentManager().popBackStack();
            }
        });


        textView.setTextColor(Color.WHITE);
        textView.setText(functionName);

        // The custom view takes the place of the default title, which is disabled and cleared.
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setTitle(null);
        getActionBar().setCustomView(actionBarView);

        LayoutInflater inflater1 = activity.getLayoutInflater();
        // Inflated without a parent; the fragment container attaches the returned root.
        rootLayout = (RelativeLayout) inflater1.inflate(LayoutRes.web_after_layout, null);
        rootLayout.setBackgroundColor(Color.BLACK);

        LinearLayout layoutParent = (LinearLayout) rootLayout.findViewById(ViewIds.web_after_webview_layout);

        // The WebView is created here and added to web_after_webview_layout, filling it. webView
        // and rootLayout stay as handles for later loads and teardown.
        webView = new DratetoWebView(activity);
        webView.setBackgroundColor(Color.BLACK);

        // On API 17 and above the WebView draws with a software layer.
        if (DeviceConfig.sdkVersion >= 17) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (CommonInfo.osVersion.equals("1")) {
            // 設定為1時，顯示縮放及捲動軸
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        }
        else {
            // 否則不顯示縮放及捲動軸
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }

        webView.setWebViewClient(new WebLinkClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        layoutParent.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // If the base class already has lstContent, it loads at once. getBaseUrl() serves as the
        // base, so relative links in the page resolve against it.
        if (lstContent != null) {
            webView.loadDataWithBaseURL(getBaseUrl(), lstContent, "text/html", "utf-8", null);
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches and destroys the WebView only if onDestroyView has not already done so; the
        // null field makes the second pass a no-op.
        if (webView != null) {
            if (rootLayout != null) {
                rootLayout.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void showLocalPage(String content) {
        // Loading is skipped once the view is gone, but progress is still dismissed.
        if (webView != null) {
            webView.loadDataWithBaseURL(getBaseUrl(), content, "text/html", "utf-8", null);
        }

        functionHost.dismissProgress();
    }

    @Override
    protected String readLstFile(String filename) {
        // 讀入檔案
        byte[] fileData = AppConfigHelper.readFileBytes(activity, filename);
        // Stays null when the file can't be read; otherwise the template is expanded and wrapped.
        String lstContent = null;
        if (fileData != null) {
            StringBuffer sb = new StringBuffer();
            String content = new String(fileData);
            String subContentFocus;
            String[] temp = new String[2];
            // Every '#' is removed first. The text is then scanned for the '\037' delimiter, and
            // each pair of delimiters encloses a params key.
            content = content.replaceAll("#", "");
            int crePos = content.indexOf('\037');
            int lastPos = 0;

            // Delimiters are taken in pairs. For "A\037k\037B" with k=5 in params, the loop
            // appends "A" and "5", moves lastPos past the second delimiter and finds no more, and
            // the tail append adds "B", giving "A5B". An unknown key becomes empty. A final
            // unpaired delimiter is dropped, the text on both sides is kept, and the loop ends.
            while (crePos != -1) {
                int cutPos = crePos + 1;

                if (content.indexOf('\037', cutPos) != -1) {
                    temp[0] = content.substring(lastPos, crePos);
                    temp[1] = content.substring(cutPos, content.indexOf('\037', cutPos));
                    lastPos = content.indexOf('\037', cutPos) + 1;
                    if (params.containsKey(temp[1])) {
                        temp[1] = params.get(temp[1]).toString();
                    }
                    else {
                        temp[1] = "";
                    }
                    sb.append(temp[0]);
                    subContentFocus = temp[1].replaceAll("%", "\uff05");
                    sb.append(subContentFocus);
                    crePos = content.indexOf('\037', lastPos);
                }
                else {
                    temp[0] = content.substring(lastPos, crePos);
                    temp[1] = content.substring(cutPos);
                    sb.append(temp[0]);
                    sb.append(temp[1]);
                    lastPos = content.length();
                    crePos = -1;
                }
            }

            if (lastPos < content.length()) {
                sb.append(content.substring(lastPos));
            }

            lstContent = sb.toString();
            String css = "";
            byte[] cssData = AppConfigHelper.readFileBytes(activity, "CSS.lst");
            if (cssData != null) {
                css = new String(cssData);
            }
            // The expanded text is prefixed with <html> and the CSS.lst text (empty if unreadable)
            // and closed with </body></html>; only the closing body tag is added here.
            lstContent = new StringBuffer().append("<html>").append(css).append(lstContent).append("</body></html>").toString();
        }

        return lstContent;
    }

    @Override
    protected void saveResponse(String response) {
        // Each line loses everything up to and including its last character 0, then is trimmed and
        // split at the first '='. "a" and "a=" both store a as "--", and "b=1=2" stores b as
        // "1=2".
        String[] info = response.split(String.valueOf('\n'));
        String[] subInfo;
        for (int i = 0; i < info.length; i++) {
            if (info[i].lastIndexOf(0x00) != -1) {
                info[i] = info[i].substring(info[i].lastIndexOf(0x00) + 1);
            }
            subInfo = info[i].trim().split("=", 2);
            if (subInfo.length < 2) {
                params.put(subInfo[0], "--");
            }
            else {
                if (subInfo[1].equals("")) {
                    subInfo[1] = "--";
                }
                params.put(subInfo[0], subInfo[1]);
            }
        }

        // String.split returns at least one element, so this runs for every response and
        // overwrites any info key parsed above with the exchange name.
        if (info.length > 0) {
            params.put("info", CommonInfo.exchangeName);
        }
    }


    /**
     * 網頁內點連結執行外開程式或轉至對應功能頁。
     */
    private class WebLinkClient extends WebViewClient {

        // 點擊當下記錄捲軸位置，供頁面載入完成後還原
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The scroll offset is saved on every intercepted link, before the link type is known;
            // ProgressChromeClient uses it when the next load reaches 100.
            scrollPending = true;
            savedScrollX = webView.getScrollX();
            savedScrollY = webView.getScrollY();

            if (url.startsWith("tel:")) {
                // support tel: call
                String number = url.substring(url.indexOf("tel:") + 4).trim();
                // Everything after "tel:" is trimmed and prefixed again. ACTION_DIAL opens the
                // dialer with the number filled in rather than placing the call.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                activity.startActivity(dial);
                return true;
            }
            // Only the last path segment is read, split on commas; ".../02,X1" gives ["02", "X1"].
            String[] param = url.substring(url.lastIndexOf("/") + 1).split(",");

            // 支援轉即時報價。
            if (param[0].equals("02") && param.length > 1) {
                // Code 02 opens StockDetail for a one-item list whose marketType is "02" and whose
                // code is the second field, positioned at 0.
                functionHost.start2();

                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "StockDetail");
                Bundle config = new Bundle();
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                STKItem item = new STKItem();
                item.marketType = param[0];
                item.code = param[1];
                items.add(item);
                config.putParcelableArrayList("ItemSet", items);
                config.putInt("ItemPosition", 0);
                event.putBundle("Config", config);
                functionHost.loadState(event);
                return true;
            }
            else if (param[0].equals("01") && param.length > 1 && param[1].length() >= 4) {
                functionHost.start2();

                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "FinanceListManager");
                Bundle config = new Bundle();
                config.putString("tmp1", param[1].substring(0, 4));
                config.putString("tmp2", URLDecoder.decode(param[1].substring(4)));
                event.putBundle("Config", config);
                functionHost.loadState(event);
                functionHost.dismissProgress();
                return true;
            }
            // Any other link is also consumed, so the WebView does not navigate to it.
            functionHost.dismissProgress();
            return true;
        }
    }

    // 頁面載入完成後延遲還原捲軸位置
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 percent with a restore pending, the scroll is applied after 100 ms so the new
            // content can lay out first. Each 100 event before the handler clears the flag queues
            // another message.
            if (newProgress >= 100 && scrollPending) {
                scrollHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }
}
