/*
 * Opens a vendor web page with a signed query string. createWebView returns a TradeWebView whose
 * buildHttpParameter calls computeCheckCode. That call stores serverTime as a side effect and
 * returns the encrypted id and check code, and the URL then slices serverTime into login date and
 * time. The other overrides send requests through a request interceptor, act on links the page
 * passes to showUrlData, and add a JSON list of the user group from buildExtraInfo as the extra
 * parameter.
 */
package com.daltafen;

import app.net.NetworkManager;
import app.util.DebugLog;
import app.util.PasswordEncryptor;
import app.util.PrefStore;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.view.BaseWebViewFragment;
import com.drateto.variable.object.CommonInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CscWebViewActivity extends BaseWebViewFragment {
    // 伺服器時間，格式 yyyyMMddHHmmss
    String serverTime = null;

    /**
     * 計算 CSC 簽名碼。
     */
    private String computeCheckCode(String idno) {
        try {
            // Extra account info is synced before the sign key is read below.
            ACCInfo.getInstance().syncExtraInfo();
            // Sets serverTime as a side effect, before a sign key that can't be read ends the
            // computation; buildUrl then slices it, so this must run before the logindate and
            // logintime parts.
            serverTime = NetworkManager.getInstance().getSessionKey();
            // An empty session key falls back to CommonInfo.lastUpdate formatted by PrefStore.
            if (TextUtils.isEmpty(serverTime)) {
                serverTime = PrefStore.formatTime(CommonInfo.lastUpdate, true);
            }

            String signKey = ACCInfo.getInstance().getSignKey();
            // The sign key must have at least four dot-separated integers. Fewer parts or a
            // non-number throw, and the catch below turns that into an empty code.
            String[] keyStrs = signKey.split("\\.");
            int key1 = Integer.parseInt(keyStrs[0]);
            int key2 = Integer.parseInt(keyStrs[1]);
            int key3 = Integer.parseInt(keyStrs[2]);
            int key4 = Integer.parseInt(keyStrs[3]);

            Integer n1 = 0, n2 = 0, n3 = 0, n4 = 0;
            // Only a 10-character idno contributes digits, taken from positions 7 to 10. Otherwise
            // n1 to n4 stay 0 and the whole check code is 0.
            if (idno.length() == 10) {
                n1 = Integer.parseInt(idno.substring(6, 7));
                n2 = Integer.parseInt(idno.substring(7, 8));
                n3 = Integer.parseInt(idno.substring(8, 9));
                n4 = Integer.parseInt(idno.substring(9, 10));
            }

            Integer t1 = 0, t2 = 0, t3 = 0, t4 = 0;
            // From a 14-character yyyyMMddHHmmss time, t1 is the month, t2 the day, t3 the minute
            // and t4 the second; the hour is skipped. Any other length leaves all four at 0.
            if (serverTime.length() == 14) {
                t1 = Integer.parseInt(serverTime.substring(4, 6));
                t2 = Integer.parseInt(serverTime.substring(6, 8));
                t3 = Integer.parseInt(serverTime.substring(10, 12));
                t4 = Integer.parseInt(serverTime.substring(12, 14));
            }

            Integer checkCode = key1 * n1 * t1 + key2 * n2 * t2 + key3 * n3 * t3 + key4 * n4 * t4;
            PasswordEncryptor enc = new PasswordEncryptor();
            // The decimal check code is appended to idno before encryption, as in idno + "2265".
            return enc.encrypt(idno + checkCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string, which then goes into the URL as an empty code
            // value.
            return "";
        }
    }

    @Override
    protected DratetoWebViewExt createWebView() {
        DratetoWebViewExt webView = new com.drateto.trade.view.TradeWebView(this, true) {

            @Override
            protected String buildHttpParameter() {
                StringBuilder url = new StringBuilder();
                String code = computeCheckCode(idno);
                // logindate and logintime take characters 0 to 8 and 8 to 14 of serverTime, so
                // these slices need at least 14 characters.
                url.append("?idno=").append(idno)
                    .append("&platform=").append(org)
                    .append("&pid=").append(pid)
                    .append("&pname=").append("範例行動下單")
                    .append("&osver=").append(osVersion)
                    .append("&hid=").append(hid)
                    .append("&appver=").append(CommonInfo.buildKey())
                    .append("&storever=").append(CommonInfo.getServerUrl())
                    .append("&channel=").append("mobile")
                    .append("&bid=").append(bid)
                    .append("&acc=").append(ac)
                    .append("&svcType=").append("VENDOR_04")
                    .append("&logindate=").append(serverTime.substring(0, 8))
                    .append("&logintime=").append(serverTime.substring(8, 14))
                    .append("&code=").append(code);
                String extra = getExtra();
                // A null extra becomes an empty value. The built string is stored through
                // setHttpParameter, and the httpParameter field is what gets logged and returned.
                setHttpParameter(url.append("&extra=").append(extra == null ? "" : extra).toString());
                DebugLog.log(httpParameter);
                return httpParameter;
            }

            @Override
            protected WebResourceResponse interceptRequest(final WebView view, WebResourceRequest url) {
                // When CommonInfo.showVolume is false, null lets the WebView load the request
                // itself. Otherwise the interceptor gets the first chance, and the parent handles
                // the request if the interceptor returns null.
                if (CommonInfo.showVolume) {
                    requestInterceptor.setContext(CscWebViewActivity.this.activity);

                    final WebResourceResponse back = requestInterceptor.intercept(view, url);
                    if (back != null) return back;
                    return super.interceptRequest(view, url);
                }
                return null;
            }

            @Override
            public Object getPrevious(){
                return null;
            }

            @Override
            public void showUrlData(final String[] link) {
                try {
                    // The link array holds a flag at index 0, where anything but "N" counts as
                    // general, then the mode, a header and the URL at indices 1 to 3.
                    boolean general = (!link[0].equals("N"));
                    DebugLog.log("DratetoWebView::ShowURLData() mode == " + link[1]);
                    DebugLog.log("DratetoWebView::ShowURLData() header == " + link[2]);
                    DebugLog.log("DratetoWebView::ShowURLData() url == " + link[3]);
                    int type = Integer.parseInt(PrefStore.extractDigits(link[1]));
                    String header = link[2];
                    final String url = link[3];

                    // Types 0 and 1 ask for confirmation and then open the URL in an external app
                    // with ACTION_VIEW, and type 1 also refreshes tpCommandAction afterwards. For
                    // types 2 and 3, general links go whole to setSymbols, while "N" links load in
                    // this view. Any other type does nothing.
                    switch (type) {
                        case 0:
                        case 1:
                            AlertDialog.Builder message_dialog = new AlertDialog.Builder(getContext());
                            message_dialog.setTitle(ACCInfo.getValue("CSCDratetoChannelDialogMessageTitle","貼心提醒"));
                            message_dialog.setMessage(ACCInfo.getValue("CSCDratetoChannelDialogMessage","您即將開啟手機瀏覽器前往範例證券/期貨網站"));

                            message_dialog.setNegativeButton("取消", (dialog, which) -> {
                                dialog.dismiss();
                            });
                            message_dialog.setPositiveButton("確定", (dialog, which) -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getContext().startActivity(intent);

                                if (type == 1 && tpCommandAction != null) {
                                    tpCommandAction.refresh();
                                }
                            });

                            message_dialog.show();
                            break;
                        case 2:
                        case 3:
                            if (general) {
                                if (tpCommandAction != null) {
                                    tpCommandAction.setSymbols(link);
                                }
                            } else {
                                loadUrl(url);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A short array, a mode without digits or any other exception sends message 5
                    // with the redirect error text to messageHandler.
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(5, ACCInfo.getInstance().getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
            }

            @Override
            public String getExtra() {
                // When includeExtra is false the extra is empty, and buildExtraInfo is not called.
                return includeExtra ? buildExtraInfo().toString() : "";
            }

            @Override
            public String getChannel() {
                return channelCode;
            }
        };

        return webView;
    }

    /**
     * With users present it builds {"multi_id": [user JSON...], "System": {"Orign": "p"}}. A null
     * or empty group yields only {"multi_id": []}, without the System object.
     */
    public JSONObject buildExtraInfo() {
        UserGroup group = UserGroup.getInstance();
        JSONObject json = new JSONObject();
        JSONArray usersArray;
        List<UserInfo> users = group.group;
        if (users != null && !users.isEmpty()) {
            int size = users.size();

            usersArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                UserInfo uinfo = users.get(i);
                JSONObject idobj = uinfo.toJson();
                // Users whose toJson is null or has no "id" key are left out of the array.
                if (idobj != null && idobj.has("id")) {
                    usersArray.put(idobj);
                }
            }
            try {
                json.put("multi_id", usersArray);
                JSONObject object = new JSONObject();
                object.put("Orign", "p");
                json.put("System", object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                usersArray = new JSONArray();
                json.put("multi_id", usersArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
