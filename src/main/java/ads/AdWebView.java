/*
 * An advertising WebView that catches special "$…" markers in the URLs its page loads and turns
 * each one into an app action: opening an external browser, showing stock detail, adding to a
 * watchlist, closing the ad or passing on a menu command. Each action is also reported as a JSON
 * event (id, mid, action code, content) to AdReporter. handleUrl parses stock lists from the URL
 * into the shared items field. For several stocks it posts message 5 or 6 to uiHandler, whose
 * listeners are attached by showPopup to a bottom popup and find the tapped stock through the
 * row's view tag. getMetrics builds the device and app payload passed to the page's init function
 * after each page loads. The navigation casts require hostContext to be an Activity that
 * implements IFunction.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ResourceIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoWebView;

import app.navigation.PopupHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebView extends DratetoWebView{


    /**
     * Assigned only when the constructor receives a non-null context; initSettings does nothing
     * while this is null.
     */
    private Context hostContext;
    /**
     * Copied into every reported event as "id"; reportOpen reports nothing while this or mId is
     * null.
     */
    private String adId;
    private String mId;
    /**
     * Supplies the ad type checked by $WEBVIEW and receives the $CLOSE and $MENU callbacks.
     */
    private AdsListener adsInterface;
    private int adsPos=-1;
    /**
     * Stocks parsed from the most recent multi-stock or single-stock URL. Popup row tags are
     * indexes into this list, so replacing it changes which stock an open popup's rows resolve to.
     */
    private ArrayList<STKItem> items;
    /**
     * Selects the reported action codes: when true, browser, detail, watchlist and menu report 7,
     * 8, 6 and 10; when false they report 2, 3, 4 and 9.
     */
    private boolean isBody = false;
    /**
     * The popup most recently built by showPopup; row listeners dismiss it after handling a tap.
     */
    private PopupWindow popupWindow;
    /**
     * Cached lazily by getMetrics on first use.
     */
    private Display display;

    public AdWebView(Context context) {
        this(context,null);
    }

    public AdWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // initSettings reads hostContext, so the context must be stored before that call.
        initContext(context);
    }

    private void initContext(Context context)
    {
        if(context!= null)
        {
            hostContext = context;
        }

        initSettings();
    }


    /**
     * Registered under the JavaScript name "init" by initSettings. Its init method is empty, so
     * page calls to it have no effect.
     */
    public class JsBridge {

        @JavascriptInterface
        public void init(String string)
        {

        }
    }


    /**
     * handleMessage runs on the looper of the thread that constructed this view. handleUrl posts 5
     * (watchlist chooser) and 6 (detail chooser) here, and the popup is built in this handler.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 3:
                    // what 3 expects a String in msg.obj and shows it in a notification dialog
                    // with a single confirm button.
                    String string = (String)msg.obj;
                    AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(hostContext);
                    normalDialog.setTitle("通知");
                    normalDialog.setMessage(string);
                    normalDialog.setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // 顯示
                    normalDialog.show();
                    break;
                case 5:
                    // Watchlist chooser. Tapping a row reports action 6 or 4 with that row's code,
                    // opens the stock action helper for it, then closes the popup.
                    View.OnClickListener stockPosition = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try{
                                JSONObject object = new JSONObject();
                                object.put("id",adId);
                                object.put("mid",mId);

                                if(isBody){
                                    object.put("action","6");
                                }else{
                                    object.put("action","4");
                                }

                                // The tag is the row index set in showPopup. For example, with
                                // items [A, B], tapping the second row reads tag 1 and reports
                                // content "B".
                                object.put("content",items.get((Integer)view.getTag()).code);
                                AdReporter.getInstance().addEvent(object);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }


                            // Only the code is copied; name and market type stay unset on the item
                            // handed to the helper.
                            STKItem target = new STKItem();
                            target.code = items.get((Integer)view.getTag()).code;

                            Bundle dataBundle= new Bundle();
                            PopupHelper.showStockActions((Activity)hostContext,(IFunction)hostContext,dataBundle,target,false);

                            if(popupWindow != null){
                                popupWindow.dismiss();
                            }
                        }
                    };

                    showPopup("加入自選",stockPosition);
                    break;
                case 6:
                    // Detail chooser. Tapping a row reports action 8 or 3, then opens stock detail
                    // on the whole parsed list.
                    View.OnClickListener detailPosition = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int pos = (int)view.getTag();

                            try{
                                JSONObject object = new JSONObject();
                                object.put("id",adId);
                                object.put("mid",mId);

                                if(isBody){
                                    object.put("action","8");
                                }else{
                                    object.put("action","3");
                                }


                                object.put("content",items.get(pos).code);
                                AdReporter.getInstance().addEvent(object);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }


                            // Decremented before loadState, as in the single-stock detail path of
                            // handleUrl.
                            CommonInfo.defaultIndex--;

                            Bundle data = new Bundle();
                            Bundle config = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "StockDetail");
                            // The bundle carries the full list and the tapped index, so tapping
                            // the second of three rows sends ItemPosition 1 with all three items.
                            config.putParcelableArrayList("ItemSet", items);
                            config.putInt("ItemPosition", pos);
                            data.putBundle("Config", config);

                            ((IFunction) hostContext).loadState(data);

                            if(popupWindow != null){
                                popupWindow.dismiss();
                            }
                        }
                    };

                    showPopup("詳細報價",detailPosition);

                    break;
            }
        }
    };


    /**
     * Builds a full-width bottom sheet with a title row, one row per entry in items and a cancel
     * row. Every row shares the given listener and is told apart by its index tag.
     */
    private void showPopup(String popType,View.OnClickListener onClickListener)
    {

        // The final true makes the popup focusable. The transparent background drawable set next
        // lets it close on a touch outside or on back.
        popupWindow = new PopupWindow(null, (int)DisplayUtil.getScreenWidth(hostContext), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(hostContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleTextView = new TextView(hostContext);
        titleTextView.setBackgroundResource(DrawableRes.ads_top_round_white);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(hostContext,36));
        param.setMargins(DisplayUtil.dpToPx(hostContext,10),0,DisplayUtil.dpToPx(hostContext,10),0);
        titleTextView.setLayoutParams(param);
        titleTextView.setGravity(Gravity.CENTER);

        // The title is fitted to half the screen width at 16dp in grey; stock rows get the full
        // width at 18dp in blue.
        DisplayUtil.setAutoFitText(titleTextView,popType,(int)(DisplayUtil.getScreenWidth(hostContext)/(float)2), DisplayUtil.dpToPx(hostContext,16),0xFF777E81);

        layout.addView(titleTextView);


        for(int i =0; i< items.size();i++){
            TextView skCodeView = new TextView(hostContext);
            skCodeView.setGravity(Gravity.CENTER);

            // Middle rows get square corners and the last row gets rounded bottom corners, so
            // title and rows read as one card. A single-item list gets just one bottom-rounded
            // row.
            if (i != items.size()-1){
                skCodeView.setBackgroundResource(DrawableRes.ads_rect_white);
            }else{
                skCodeView.setBackgroundResource(DrawableRes.ads_bottom_round_white);
            }
            LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(hostContext,36));
            listParam.setMargins(DisplayUtil.dpToPx(hostContext,10),DisplayUtil.dpToPx(hostContext,2),DisplayUtil.dpToPx(hostContext,10),0);
            skCodeView.setLayoutParams(listParam);
            DisplayUtil.setAutoFitText(skCodeView,items.get(i).name,(int)DisplayUtil.getScreenWidth(hostContext), DisplayUtil.dpToPx(hostContext,18), 0xFF007AFF);
            // The index stored here is what the case 5 and case 6 listeners read back to pick the
            // stock.
            skCodeView.setTag(i);
            skCodeView.setOnClickListener(onClickListener);
            layout.addView(skCodeView);
        }

        TextView onDismissTxtView = new TextView(hostContext);
        onDismissTxtView.setGravity(Gravity.CENTER);
        onDismissTxtView.setBackgroundResource(DrawableRes.ads_round_white);
        LinearLayout.LayoutParams dismissTxtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(hostContext,36));
        // A 5dp gap above and 10dp below set the cancel button apart from the list.
        dismissTxtParam.setMargins(DisplayUtil.dpToPx(hostContext,10),DisplayUtil.dpToPx(hostContext,5),DisplayUtil.dpToPx(hostContext,10),DisplayUtil.dpToPx(hostContext,10));


        onDismissTxtView.setLayoutParams(dismissTxtParam);
        DisplayUtil.setAutoFitText(onDismissTxtView, "取消",(int)(DisplayUtil.getScreenWidth(hostContext)/(float)2), DisplayUtil.dpToPx(hostContext,18), 0xFF007AFF);
        onDismissTxtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        layout.addView(onDismissTxtView);

        popupWindow.setContentView(layout);

        // Shown at the bottom of the window that holds this view's root.
        popupWindow.showAtLocation(this.getRootView(), Gravity.BOTTOM, 0,0);

    }


    /**
     * Routes every navigation through handleUrl. Returning true there consumes the URL so the
     * WebView does not load it; other URLs get the default behavior.
     */
    private class AdPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // JSONObject.toString produces a valid JavaScript object literal, so the page's global
            // init receives the metrics as an object after every finished load.
            view.loadUrl("javascript:init("+getMetrics()+")");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

        }
    }


    /**
     * ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can also start it.
     * Failures such as having no app to handle the URL are printed and ignored.
     */
    @Override
    protected void openExternalUrl(String url) {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            hostContext.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getAdId() {
        return adId;
    }


    /**
     * Identity and device payload for the ad page. Null platform or config values become "" so
     * each key is present. Any exception, such as a failed package lookup, returns an empty object
     * instead.
     */
    public JSONObject getMetrics(){

        try{

            if(display == null){
                WindowManager wm = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
                display = wm.getDefaultDisplay();
            }

            Point outSize = new Point();

            display.getSize(outSize);

            int width = outSize.x;
            int height = outSize.y;

            PackageInfo pInfo = hostContext.getPackageManager().getPackageInfo(hostContext.getPackageName(), 0);

            JSONObject object = new JSONObject();
            // pid and sn come from string resources and app_key from the package name.
            object.put("pid",hostContext.getString(ResourceIds.app_pid));
            object.put("org","GPHONE");
            object.put("uid",(CommonInfo.token == null)?"":CommonInfo.token);
            object.put("vc",(pInfo != null)?String.valueOf(pInfo.versionCode):"0");
            object.put("vn",(pInfo != null && pInfo.versionName != null)?pInfo.versionName:"");
            object.put("sn",hostContext.getString(ResourceIds.app_sn));
            object.put("model",(Build.MODEL == null)?"": Build.MODEL);
            object.put("hid",(DeviceConfig.setting11 == null)?"": DeviceConfig.setting11);
            // String.valueOf of an int never returns null, so os_ver is always the SDK level as
            // text, for example "29".
            object.put("os_ver",(String.valueOf(Build.VERSION.SDK_INT) == null)?"": String.valueOf(Build.VERSION.SDK_INT));

            object.put("app_key",hostContext.getPackageName());
            // Display size in pixels joined with "x", for example "1080x1920".
            object.put("res",width+"x"+height);

            object.put("brand",(Build.BRAND == null)?"": Build.BRAND);
            object.put("device",(Build.DEVICE == null)?"": Build.DEVICE);
            object.put("product",(Build.PRODUCT == null)?"": Build.PRODUCT);

            return object;
        }catch (Exception e){
            e.printStackTrace();
            return new JSONObject();
        }

    }

    /**
     * A 14-digit timestamp from year down to seconds, in the default time zone and locale.
     */
    public String getTime(){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        long hadMillise = System.currentTimeMillis();
        return sdf.format(new Date(hadMillise));
    }
    /**
     * Disables zoom, registers JsBridge as "init", calls the page's init with the metrics and
     * installs AdPageClient. The init call made here runs against whatever is currently loaded;
     * AdPageClient repeats it after each page finishes loading.
     */
    @Override
    public void initSettings() {
        if(hostContext == null) {
            return;
        }

        super.initSettings();
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(false);
        this.addJavascriptInterface(new JsBridge(),"init");
        this.loadUrl("javascript:init("+getMetrics()+")");
        this.getSettings().setLoadWithOverviewMode(true);
        this.setWebViewClient(new AdPageClient());

    }

    public void setAdsInterface(AdsListener adsInterface) {
        this.adsInterface = adsInterface;
    }

    public void setAdsPos(int adsPos) {
        this.adsPos = adsPos;
    }

    public void setId(String id) {
        this.adId = id;
    }

    public void setIsBody(boolean isBody) {
        this.isBody = isBody;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }



    /**
     * Animates the view's layout size from its current width and height to the target over the
     * given milliseconds.
     */
    public void animateView(View view, float width, float height, long time) {
        SlideAnimation slideAnimation = new SlideAnimation(view, view.getWidth(), view.getHeight(), width, height, time);
        view.clearAnimation();
        view.startAnimation(slideAnimation);
    }

    /**
     * Resizes through layout params rather than a matrix. The cast requires the animated view's
     * params to be LinearLayout.LayoutParams, so its parent must be a LinearLayout.
     */
    public class SlideAnimation extends Animation {


        private float startScaleX;

        private float startScaleY;

        private  float fromHeight;

        private  float fromWidth;

        private  float toHeight;

        private float toWidth;

        private View view;



        public SlideAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight, long time) {

            this.toHeight = toHeight;

            this.toWidth = toWidth;

            this.fromHeight = fromHeight;

            this.fromWidth = fromWidth;

            this.startScaleX = 1;

            this.startScaleY = 1;

            this.view = view;

            this.setDuration(time);

        }



        /**
         * Linear interpolation per frame, truncated to int: going from 100 to 300 at
         * interpolatedTime 0.25 gives 150. requestLayout applies the new size.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {

            float height = (toHeight - fromHeight) * interpolatedTime + fromHeight;

            float width = (toWidth - fromWidth) * interpolatedTime + fromWidth;

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();

            p.height = (int) height;

            p.width = (int) width;

            view.requestLayout();

        }

    }


    /**
     * Reports the open event (action 1). It returns false only when adId or mId is missing, and
     * returns true even if building the JSON failed.
     */
    public boolean reportOpen(){

        if(adId == null || mId==null)
        {
            return false;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("id",adId);
            object.put("mid",mId);
            object.put("action","1");
            AdReporter.getInstance().addEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true to consume the URL and false only when no marker matches. Markers are tested
     * with contains in a fixed order, so a URL holding both "$BROWSER(" and "$DETAIL" is treated
     * as a browser link. Any exception also consumes the URL.
     */
    protected boolean handleUrl(WebView view, String url) {


        try{
            JSONObject object = new JSONObject();
            try{
                object.put("id",adId);
                object.put("mid",mId);
            }catch (JSONException e){
                e.printStackTrace();
            }




            if(url.contains("$BROWSER(")){//開啟網頁
                String action = (isBody)?"7":"2";


                // The argument is everything after the last "(" with every ")" removed. For
                // example, "$DETAIL(A|Alpha)" yields "A|Alpha"; a "(" inside the argument would
                // cut off the text before it.
                String loadPage = url.substring(url.lastIndexOf("(") + 1).replace(")", "");

                try{
                    object.put("action",action);
                    AdReporter.getInstance().addEvent(object);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                openExternalUrl(loadPage);
                return true;
            }else if(url.contains("$WEBVIEW")){//子視窗
                // Only a TYPE_WEBVIEW ad reports action 5; otherwise the URL is consumed silently.
                if(adsInterface != null && adsInterface.getAdType() == AdReporter.TYPE_WEBVIEW){
                    try{
                        object.put("action","5");
                        AdReporter.getInstance().addEvent(object);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                return true;
            }else if(url.contains("$DETAIL")){//詳細報價
                String action = (isBody)?"8":"3";


                String loadPage = url.substring(url.lastIndexOf("(") + 1).replace(")", "");

                try {
                    // Here the argument is decoded before the empty check. $ADDSELF checks for
                    // empty before decoding.
                    loadPage = URLDecoder.decode(loadPage, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                if(TextUtils.isEmpty(loadPage))
                {
                    return true;
                }


                // A comma-separated list of "code|name|market" entries, where name defaults to the
                // code and market to "01". For example, "A|Alpha,B" gives A/Alpha/01 and B/B/01.
                // Reporting waits until a popup row is tapped.
                if(loadPage.contains(",")){
                    items = new ArrayList<>();

                    String[] pageSet = loadPage.split(",");
                    for(int i =0; i< pageSet.length;i++){

                        STKItem stock = new STKItem();

                        String[] stockPref = pageSet[i].split("\\|");
                        stock.code = stockPref[0];
                        if(stockPref.length > 1){
                            stock.name = stockPref[1];
                        }else{
                            stock.name = stockPref[0];
                        }

                        if(stockPref.length < 3 || stockPref[2] == null){
                            stock.marketType = "01";
                        }else{
                            stock.marketType = stockPref[2];
                        }

                        items.add(stock);

                    }
                    // The chooser popup is built by uiHandler case 6.
                    uiHandler.sendEmptyMessage(6);
                }else{

                    // Single stock: reports action 8 or 3 with its code, then opens detail on a
                    // one-item list at position 0.
                    CommonInfo.defaultIndex--;

                    String[] pref = loadPage.split("\\|");
                    try{
                        object.put("action",action);
                        object.put("content",pref[0]);
                        AdReporter.getInstance().addEvent(object);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    items = new ArrayList<>();

                    STKItem stockItem = new STKItem();
                    stockItem.code = pref[0];

                    if(pref.length > 1){
                        stockItem.name = pref[1];
                    }else{
                        stockItem.name = stockItem.code;
                    }

                    if(pref.length > 2 && pref[2] != null){
                        stockItem.marketType = pref[2];
                    }else{
                        stockItem.marketType = "01";
                    }

                    items.add(stockItem);

                    Bundle data = new Bundle();
                    Bundle config = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "StockDetail");
                    config.putParcelableArrayList("ItemSet", items);
                    config.putInt("ItemPosition", 0);
                    data.putBundle("Config", config);

                    ((IFunction) hostContext).loadState(data);
                }


                return true;
            }else if(url.contains("$ADDSELF")){//自選
                String action = (isBody)?"6":"4";

                String loadPage = url.substring(url.lastIndexOf("(") + 1).replace(")", "");

                if(TextUtils.isEmpty(loadPage))
                {
                    return true;
                }

                try{
                    loadPage = URLDecoder.decode(loadPage, "UTF-8");
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }


                // Multi-stock watchlist entries keep only code and name; no market type is set.
                if(loadPage.contains(",")){
                    items = new ArrayList<>();
                    String[] pageSet = loadPage.split(",");

                    for(int i =0; i< pageSet.length;i++){
                        String[] stockPref = pageSet[i].split("\\|");

                        STKItem stock = new STKItem();
                        stock.code = stockPref[0];
                        if(stockPref.length > 1){
                            stock.name = stockPref[1];
                        }else{
                            stock.name = stockPref[0];
                        }

                        items.add(stock);
                    }
                    // The chooser popup is built by uiHandler case 5.
                    uiHandler.sendEmptyMessage(5);
                }else{
                    // Single stock: reports the code and opens the stock action helper directly.
                    try{
                        object.put("action",action);
                        object.put("content",loadPage.split("\\|")[0]);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    AdReporter.getInstance().addEvent(object);

                    STKItem target = new STKItem();
                    target.code = loadPage.split("\\|")[0];

                    Bundle dataBundle= new Bundle();
                    PopupHelper.showStockActions((Activity)hostContext,(IFunction)hostContext,dataBundle,target,false);
                }


                return true;
            }else if(url.contains("$CLOSE")){//關閉廣告
                // Closing is left to the listener; nothing is reported for this marker.
                adsInterface.close();
                return true;
            }else if(url.contains("$MENU")){//操作
                // The menu argument goes to the listener as extracted, without URL decoding, and
                // is reported as content with action 10 or 9.
                String action = (isBody)?"10":"9";

                String loadPage = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
                adsInterface.onMenu(loadPage);

                try{
                    object.put("action",action);
                    object.put("content",loadPage);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                AdReporter.getInstance().addEvent(object);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
        return false;
    }
}
