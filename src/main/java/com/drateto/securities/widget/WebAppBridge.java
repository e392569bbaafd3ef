/*
 * Declares what a host must provide: message and login dialogs; opening URLs, quotes, orders,
 * accounts and named pages; session start, login state, token and logout; keyed settings storage
 * and change notices; order submission; locale and form posting; and event logging. Only
 * signatures are given, so argument meaning, validation and threading are up to each
 * implementation.
 */
package com.drateto.securities.widget;

import android.content.Context;

import java.util.LinkedHashMap;

public interface WebAppBridge {

    void showMessage(Context context, int msgId);
    void cancelDialog(Context context, int eventHandle);
    void showLoginDialog(Context context, int eventHandle, String account, String password);
    
    void openUrl(String url, String title, String option);
    void openQuote(String stockId, String stockName, String option);
    void openOrder(String stockId, String account, String option);
    void openWithArgs(String pageTag, String p1, String p2, String p3);

    void startSession(String url, String jsName, String keyCode, String p1, boolean p2, String p3);

    void logout();

    boolean isLoggedIn();

    String getToken();

    void processArgs(String[] args);

    void openPage(String pageName, String param1, String param2, String param3);

    void reset();

    void saveSetting(String key, String value, String someEmpty);

    void putBoolean(String key, String i, boolean b);
    void putAll(LinkedHashMap<String, String> linkedHashMap);
    void removeKey(String key, String i);
    void notifyChange(String key, String i, String str);
    /**
     * Every order field is a String, so any parsing or checking of quantity, price or side happens
     * in the implementation.
     */
    void submitOrder(String account, String stockId, String quantity, String price,
                     String orderType, String priceType, String orderSide);

    void clearSettings();

    void updateStatus(String key, String value, String identifier);

    void pushMessage(String key, String value, String identifier);

    void pushEvent(String key, String value, String identifier);

    /**
     * LinkedHashMap here and in putAll fixes a predictable iteration order for whatever map is
     * passed or returned.
     */
    LinkedHashMap<String, String> getAllItems();

    boolean hasKey(String key);

    void putStringWithKey(String mainKey, String subKey, String value);

    void putString(String key1, String key2, String value);
    void putStringWithGroup(String group, String key, String value);

    void setLocale(String lang, String region);
    void sendFormData(String url, String target1, String target2, String urlParam, String target3);

    void openAccount(String stockId, String stockName, String option, String mainKey);
    void navigate(String targetName);
    void logEvent(String eventName, String eventCategory, String eventAction);
}
