/*
 * Extends TradeWebView to show the active-message page from a settable URL, and turns the page's
 * bridge callbacks into ActiveMessageManager calls that show or hide the dialog and update or
 * remove the float icon. It registers itself with the bridge when constructed. It sends init data
 * once, the first time a bill report naming its URL arrives.
 */
package activemessage;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.view.TradeWebView;

public class ActiveMessageWebView extends TradeWebView implements DratetoWebViewExt.ActiveMessageCallback {

    /**
     * Holds no page until setActiveMessageUrl is called; loadStartPage loads whatever this holds.
     */
    private String activeMessageUrl = "";

    ActiveMessageWebView(Activity activity) {
        super(activity);
        jsBridge.setIActiveMessageCallback(this);
    }

    @Override
    protected void onBillReport(String s) {
        // ready comes from the superclass and gates this, so sendInitData runs only on the first
        // matching report.
        if (!ready && s.contains(activeMessageUrl)) {
            ready = true;
            sendInitData();
        }
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public void onDialogShow(String orderCount, String str) {
        // "1" shows the dialog; any other value, null included, hides it.
        if ("1".equals(str)) {
            ActiveMessageManager.getInstance().showDialog();
        } else {
            ActiveMessageManager.getInstance().hideDialog();
        }
    }

    @Override
    public void onIconUpdate(String orderCount, String dayOrder, String dayDeal, String monthOrder, String monthDeal, String str) {
        // "1" updates or creates the icon with the four counts; any other value removes it.
        if ("1".equals(str)) {
            ActiveMessageManager.getInstance().updateFloatView(dayOrder, dayDeal,
                    monthOrder, monthDeal);
        } else {
            ActiveMessageManager.getInstance().removeFloatView();
        }
    }

    public String getActiveMessageUrl() {
        return activeMessageUrl;
    }

    @Override
    public String getWebClubUrl() {
        return activeMessageUrl;
    }

    /**
     * Ignores the flag and always loads activeMessageUrl.
     */
    @Override
    public void loadStartPage(boolean flag) {
        loadUrl(activeMessageUrl);
    }

    @Override
    public void configureSettings() {
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN); /*获取焦点  */
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); /* 不使用缓存:  */
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setAllowFileAccess(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        clearCache(true);
        clearHistory();
    }

    public void setActiveMessageUrl(String url) {
        activeMessageUrl = url;
    }
}
