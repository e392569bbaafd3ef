/*
 * Holds one user's speed-order settings in public fields and moves them to and from an encrypted
 * preference store named after the current user. The constructor works out the store name and
 * loads at once, so every field holds a stored value or its default from construction on. Callers
 * can change fields and then call savePreferences, or write one key straight away with
 * savePreference2 or setSingleTapCount. Each load or save opens a new EncryptedPreferences under
 * the same name, so no store handle is kept between calls.
 */
package com.drateto.trade.seldarex.model;

import app.prefs2.EncryptedPreferences;
import app.util.DebugLog;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SeldaRexPreference {
    private final int disabledValue = 0,enabledValue= 1;

    private String preferenceName;
    public boolean confirmTransaction;
    public boolean confirmCancelOrder;
    public String quoteDisplayMode;
    public int stockSingleTap;
    public int futuresSingleTap;
    public int optionsSingleTap;
    public int overseasSingleTap;// 海期委託預設數量
    /**
     * Seconds before auto exit. A stored 0 or unparsable text becomes 999; see setAutoExitSecond.
     */
    public int autoExitSecond;
    public PriceQuotationDisplayMode quoteSectionDisplayMode;
    public BottomQuotationDisplayMode bottomSectionDisplayMode;
    public boolean stockSplitOrder;
    private final Context appContext;

    public SeldaRexPreference(Context context){
        this.appContext = context;
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        userInfo.getDetailByType(userInfo.currentType);

        // Drops the first character of the decoded id, so id "A123" gives store
        // "123_SeldaRexPreference". An empty id makes substring(1) throw.
        this.preferenceName = userInfo.getDecodedId().substring(1) + "_SeldaRexPreference";
        loadPreferences();
    }

    private int parseIntValue(String value){
        return parseIntOrDefault(value, 0);
    }

    private void setAutoExitSecond(String second){
        // Empty, non-digit or too-large text parses to 0, which falls back to 999 just like an
        // explicit "0". So "30" gives 30, while "" and "-5" give 999.
        this.autoExitSecond = parseIntValue(second);
        if(this.autoExitSecond == 0){
            this.autoExitSecond = 999;
        }
    }

    public int parseIntOrDefault(String intValue, int defaultValue){
        int result = defaultValue;
        // isDigitsOnly rejects signs and decimal points, so "-1" and "1.5" return the default
        // without parsing. The catch is still needed for digit strings too long for int, such as
        // "99999999999", which throw NumberFormatException.
        if(!TextUtils.isEmpty(intValue) && TextUtils.isDigitsOnly(intValue)){
            try {
                result = Integer.parseInt(intValue);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    public EncryptedPreferences loadPreferences() {
        EncryptedPreferences preferences = new EncryptedPreferences(appContext);
        preferences.openPreferencesWithMode(preferenceName ,
                Context.MODE_PRIVATE);

        // When a key is absent, the defaults apply: both confirm windows on, display mode "0",
        // each order quantity 1, both section modes from 0 and split order off.
        confirmTransaction = preferences.getBoolean3("TransactionConfirmWindow", true);
        confirmCancelOrder = preferences.getBoolean3("CancelOrderConfirmWindow", true);
        quoteDisplayMode = preferences.getString("QuoteDisplayMode", "0");
        stockSingleTap = preferences.getInt("StockOrderSingleTap",1);
        futuresSingleTap = preferences.getInt("FuturesOrderSingleTap",1);
        optionsSingleTap = preferences.getInt("OptionsOrderSingleTap",1);
        overseasSingleTap = preferences.getInt("OverseasOrderSingleTap",1);
        quoteSectionDisplayMode = PriceQuotationDisplayMode.fromValue(preferences.getInt("QuoteSectionDisplayMode",0));
        bottomSectionDisplayMode = BottomQuotationDisplayMode.fromValue(preferences.getInt("BottomSectionQuoteDisplayMode",0));
        stockSplitOrder = preferences.getBoolean3("stockSplitOrder", false);
        // AutoExitSecond is read as text, unlike the int keys, and goes through setAutoExitSecond,
        // so a missing key gives 999.
        setAutoExitSecond(preferences.getString("AutoExitSecond","999"));
        return preferences;
    }

    public void savePreferences(SeldaRexMarket market) {
        EncryptedPreferences preferences = new EncryptedPreferences(appContext);
        preferences.openPreferencesWithMode(preferenceName ,
                Context.MODE_PRIVATE);
        preferences.putBoolean("TransactionConfirmWindow", confirmTransaction);
        preferences.putBoolean("CancelOrderConfirmWindow", confirmCancelOrder);
        preferences.putInt("StockOrderSingleTap",stockSingleTap);
        preferences.putInt("FuturesOrderSingleTap",futuresSingleTap);
        preferences.putInt("OptionsOrderSingleTap",optionsSingleTap);
        preferences.putInt("OverseasOrderSingleTap",overseasSingleTap);
        // getValue is called on both section modes, so they must be non-null when saving.
        preferences.putInt("QuoteSectionDisplayMode",quoteSectionDisplayMode.getValue());
        preferences.putInt("BottomSectionQuoteDisplayMode",bottomSectionDisplayMode.getValue());
        preferences.putString("QuoteDisplayMode", quoteDisplayMode);
        // Split order is written only for the stock market; saving for any other market leaves its
        // stored value unchanged.
        if(market == SeldaRexMarket.STOCK)
            preferences.putBoolean("stockSplitOrder", stockSplitOrder);
    }

    public void savePreference2(String InfoField, Object object, String objType){
        DebugLog.log("PreferenceObject::savePreference("+InfoField+","+object+")");
        EncryptedPreferences dp = new EncryptedPreferences(appContext);
        dp.openPreferencesWithMode(preferenceName, Context.MODE_PRIVATE);

        // objType is compared with fully qualified class names such as "java.lang.Integer". A type
        // outside the five listed writes nothing, and an object not of the named type throws
        // ClassCastException at the cast.
        if (objType.equals(String.class.getName()))
            dp.putString(InfoField, (String) object);
        else if (objType.equals(Boolean.class.getName()))
            dp.putBoolean(InfoField, ((Boolean)object));
        else if (objType.equals(Integer.class.getName()))
            dp.putInt(InfoField, ((Integer)object));
        else if (objType.equals(Float.class.getName()))
            dp.putFloat(InfoField, ((Float)object));
        else if (objType.equals(Long.class.getName()))
            dp.putLong(InfoField, ((Long)object));
    }

    /**
     * TAG is also the storage key. A tag matching none of the four fields changes no field but is
     * still written.
     */
    public void setSingleTapCount(String TAG, int singleTapCount) {
        if(TAG.equals("FuturesOrderSingleTap")){
            this.futuresSingleTap = singleTapCount;
        }
        else if(TAG.equals("OptionsOrderSingleTap")){
            this.optionsSingleTap = singleTapCount;
        }
        else if(TAG.equals("OverseasOrderSingleTap")){
            this.overseasSingleTap = singleTapCount;
        }
        else if(TAG.equals("StockOrderSingleTap")){
            this.stockSingleTap = singleTapCount;
        }
        // The count is stored as a String under TAG, not through putInt.
        savePreference2(TAG, String.valueOf(singleTapCount), String.class.getName());
    }

    @Override
    public String toString() {
        // Starts with the current time to the millisecond, then adds one CRLF-separated line per
        // setting. autoExitSecond and stockSplitOrder are left out.
        String result = "{" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        result += "\r\n交易確認視窗：" + confirmTransaction;
        result += "\r\n刪單確認視窗：" + confirmCancelOrder;
        result += "\r\n報價畫面設定：" + quoteDisplayMode;
        result += "\r\n證劵委託預設數量：" + stockSingleTap;
        result += "\r\n期貨委託預設數量：" + futuresSingleTap;
        result += "\r\n選擇權委託預設數量：" + optionsSingleTap;
        result += "\r\n海期委託預設數量：" + overseasSingleTap;
        result += "\r\n報價區域顯示設定：" + quoteSectionDisplayMode;
        result += "\r\n底端區域顯示設定：" + bottomSectionDisplayMode;
        result += "\r\n\r\n}";
        return result;
    }
}
