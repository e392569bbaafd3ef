/*
 * Connects the plugin layer to the trading account singletons ACCInfo, UserGroup and TPParameters.
 * saveTradeState and restoreTradeState work as a pair. Save writes the three singletons as JSON to
 * the SAVE_TRADE file and puts the other session objects and fingerprint flags into the bundle.
 * Restore reads that file back once, replays stored login data into UserGroup and takes the same
 * keys out of the bundle. Most other methods are short reads of the current user, TPParameters or
 * the account menu, and purchase-code lookup falls back through configured and built-in names.
 */
package app.mirirex;

import activemessage.ActiveMessageManager;
import app.plugin.AbstractPluginBase;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.trade.FingerprintHelper;
import app.util.PrefStore;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.tpparser.LoginDataParser;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.TpParamParser;
import com.drateto.securities.tpparser.W7003;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.AccountsTabFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.InternalFileUtility;

import java.util.List;

import org.json.JSONObject;

public class TradeAccountBridge extends AbstractPluginBase {
    Context context;
    public TradeAccountBridge(Context context) {
        this.context = context;
    }
    /**
     * Restores the trade session written by saveTradeState: the SAVE_TRADE file,
     * the cached login data and the values kept in the bundle.
     */
    @Override
    public void restoreTradeState(Context context, Bundle bundle) {

        // The cast means context must be an Activity; the activity is set on ACCInfo before the
        // login config is loaded.
        Activity activity = (Activity) context;
        TPLibAdapter tpLibAdapterNew = TPLibAdapter.getInstanceFor(activity);
        ACCInfo.getInstance().setActivity(activity);
        TPLogin.loadLoginConfig(context, tpLibAdapterNew.loginHelper);
        byte[] tradeBuffer= InternalFileUtility.readFile(context, "SAVE_TRADE");
        if (tradeBuffer != null) {
            // The file is deleted as soon as it is read, so a saved state is restored at most
            // once, even if parsing below fails.
            InternalFileUtility.deleteFile(context, "SAVE_TRADE");
            try {
                JSONObject jsonObject = new JSONObject(AppConfigHelper.bytesToString(tradeBuffer));
                // Keys are the simple class names, for example "ACCInfo", as written by
                // saveTradeState; getJSONObject throws when a key is absent, and that skips the
                // loads still left in this block.
                ACCInfo.getInstance().loadFromJson(jsonObject.getJSONObject(ACCInfo.class.getSimpleName()), bundle);
                UserGroup.getInstance().restoreFieldsFromJson(jsonObject.getJSONObject(UserGroup.class.getSimpleName()), bundle);
                TPParameters.getInstance().loadFromJson(jsonObject.getJSONObject(TPParameters.class.getSimpleName()), bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored login data is replayed only when the registered settings provider reports a user.
        if (PluginRegistry.settingsProvider.hasUser()) {
            // The file name is the app id plus "_loginData.txt" (app id "A1" gives
            // "A1_loginData.txt"), and the device id and model are passed to the read.
            byte[] simData = FileStorage.readFileEncrypted(context, ACCInfo.getInstance().getAppId() + "_loginData.txt", DeviceConfig.deviceId, DeviceConfig.deviceModel);
            if (simData != null && simData.length > 0) {
                UserGroup userGroup;
                // Each CRLF-separated line becomes one entry, and the loop below copies the
                // entries unchanged, index for index, into simStr.
                String[] loginValue= FileStorage.decodeUtf8Trimmed(simData).split("\r\n");
                int i = loginValue.length;
                String[] simStr = new String[i];
                for(int j=0,k=0;j< i;j++,k++){
                    simStr[k]=loginValue[j];
                }
                AccountsObject aco = new AccountsObject();
                TPTelegramData parserTelegram = new TPTelegramData();
                TPParameters tp = TPParameters.getInstance();
                EncryptedPreferences preferences = new EncryptedPreferences(context);
                preferences.initDefault();
                // The stored isW7003 flag picks the parser: true uses W7003 with funcID "W7003",
                // false uses LoginDataParser with funcID "W7005"; both branches pass the same
                // lines and objects.
                if (preferences.getBoolean3("isW7003", false)) {
                    TpParamParser tpParamParser = new W7003();
                    userGroup = UserGroup.getInstance();
                    parserTelegram.funcID = "W7003";
                    tpParamParser.parseTelegram2(context, parserTelegram, simStr, aco, tp);
                } else {
                    TpParamParser tpParamParser = new LoginDataParser();
                    userGroup = UserGroup.getInstance();
                    parserTelegram.funcID = "W7005";
                    tpParamParser.parseTelegram2(context, parserTelegram, simStr, aco, tp);
                }
                // The parsed account object becomes UserGroup's ACO, which purchase-code lookup
                // and the order menu read later.
                userGroup.setACO((AccountsObject) parserTelegram.tp);
            }
        }
        Message.getInstance().loadFile("acc_message.properties");
        // These keys match the ones saveTradeState puts into the bundle.
        Properties.setInstance((Properties) bundle.getParcelable("SecProperties"));
        RawDataHelper.setInstance((RawDataHelper) bundle.getParcelable(RawDataHelper.class.getSimpleName()));
        FlowManager.setInstance((FlowManager) bundle.getParcelable("FlowManager"));
        // The flags are stored as bytes 1 or 0, and any non-zero byte reads as true; a missing key
        // reads as 0, so as false.
        FingerprintHelper.available = bundle.getByte("FingerPrintIsSupport") != (byte) 0;
        FingerprintHelper.usable = bundle.getByte("isNativeFingerOK") != (byte) 0;

    }

    /**
     * Writes the account singletons as JSON to the SAVE_TRADE file and
     * stores the remaining session state in the bundle.
     */
    @Override
    public Bundle saveTradeState(Context context, Bundle bundle) {
        JSONObject jsonBuffer = new JSONObject();

        // Each section has its own try, so if one fails only its key is left out and the rest are
        // still saved.
        try {
            jsonBuffer.put(ACCInfo.class.getSimpleName(), ACCInfo.getInstance().saveToJson(bundle));
        } catch (Exception e) {
        }

        try {
            jsonBuffer.put(UserGroup.class.getSimpleName(), UserGroup.getInstance().exportFieldsToJson(bundle));
        } catch (Exception e) {
        }

        try {
            jsonBuffer.put(TPParameters.class.getSimpleName(), TPParameters.getInstance().createJson(bundle));
        } catch (Exception e) {
        }

        // The file is written even when a section failed, and restoreTradeState deletes it after
        // reading.
        InternalFileUtility.writeFile(context, "SAVE_TRADE", jsonBuffer.toString());
        bundle.putParcelable(RawDataHelper.class.getSimpleName(), RawDataHelper.getInstance());
        bundle.putParcelable("SecProperties", Properties.getInstance());
        bundle.putParcelable("FlowManager", FlowManager.getInstance());
        bundle.putByte("FingerPrintIsSupport", FingerprintHelper.available ? (byte) 1 : (byte) 0);
        bundle.putByte("isNativeFingerOK", FingerprintHelper.usable ? (byte) 1 : (byte) 0);
        return bundle;
    }

    @Override
    public boolean isOpenTrade() {
        return TPParameters.getInstance().isOpenTrade();
    }

    /** Check if a stock is orderable */
    @Override
    public boolean isOrderable(STKItem stock) {
        return TradeUtility.isOrderable(stock);
    }

    /** Get decoded user ID */
    @Override
    public String getDecodedId() {
        // Returns an empty string, not null, when there is no current user.
        if (UserGroup.getInstance() != null && UserGroup.getInstance().getCurrentUser() != null) {
            return UserGroup.getInstance().getCurrentUser().getDecodedId();
        }
        return "";
    }

    /** Clear all user data */
    @Override
    public void clearUserData() {
        TPLibAdapter.getInstanceFor((Activity) context).clearUserData();
    }

    @Override
    public boolean isAccountLogin() {
        if(UserGroup.getInstance()!=null&&UserGroup.getInstance().getCurrentUser()!=null)
            return UserGroup.getInstance().getCurrentUser().isAccountLogin();
        else
            return false;
    }

    @Override
    public String getUst() {
        return UserGroup.getInstance().getCurrentUser().UST;
    }

    @Override
    public String getSst() {
        return UserGroup.getInstance().getCurrentUser().SST;
    }

    /**
     * Returns null when there is no account object, the code is empty or null, or no menu item has
     * that command code; otherwise it returns the matched item's command code.
     */
    public String findPurchaseCommandCode(String STOCK_PURCHASE_CODE) {
        MenuItem menuItem = null;
        AccountsObject accObject = UserGroup.getInstance().getACO();
        if (accObject == null) return null;
        if (!TextUtils.isEmpty(STOCK_PURCHASE_CODE)) {
            menuItem = accObject.getAccountMenuHelper().findItemByCommandCode(STOCK_PURCHASE_CODE);
        }
        return menuItem != null ? menuItem.itemCommandCode : null;
    }

    /**
     * Looks the item up by its display name; returns null when there is no account object or no
     * match.
     */
    public String findPurchaseCommandCodeByName(String stockPurchaseName) {
        String itemCommandCode ;
        AccountsObject accobject = UserGroup.getInstance().getACO();
        if (accobject == null) return null;
        AccountMenuHelper accountMenuHelper = accobject.getAccountMenuHelper();
        MenuItem menuItem1 = accountMenuHelper.findItemByName(stockPurchaseName);
        if (menuItem1 != null) {
            itemCommandCode = menuItem1.itemCommandCode;
        } else {
            itemCommandCode = null;
        }
        return itemCommandCode;
    }

    @Override
    public String getPurchaseCode(Context context, String stockCode) {
        String purchaseCommandCode = null;
        // Lookup runs only when the user has at least one detail of type 0; otherwise the result
        // is null.
        List<UserDetailInfo> detailList = UserGroup.getInstance().getDetailsOfTypeAll(0);
        if (detailList != null && !detailList.isEmpty()) {
            // The configured STOCK_PURCHASE_CODE is tried first, and an empty or unmatched code
            // falls through to lookup by name.
            purchaseCommandCode = findPurchaseCommandCode(AppConfigHelper.getConfig(context).getProperty("STOCK_PURCHASE_CODE"));
            if (TextUtils.isEmpty(purchaseCommandCode)) {
                String STOCK_PURCHASE_NAME = AppConfigHelper.getConfig(context).getProperty("STOCK_PURCHASE_NAME");
                // A configured STOCK_PURCHASE_NAME is the only name tried, so if it matches
                // nothing the result stays null. The two built-in names are tried, in order, only
                // when no name is configured.
                if (!TextUtils.isEmpty(STOCK_PURCHASE_NAME)) {
                    purchaseCommandCode = findPurchaseCommandCodeByName(STOCK_PURCHASE_NAME);
                } else {
                    purchaseCommandCode = findPurchaseCommandCodeByName("股票申購");
                    if (TextUtils.isEmpty(purchaseCommandCode)) {
                        purchaseCommandCode = findPurchaseCommandCodeByName("承銷申購");
                    }
                }
            }
        }
        return purchaseCommandCode;
    }

    @Override
    public boolean isUnsupported() {
        return false;
    }

    @Override
    public int getSecuritiesAccountLength() {
        return ACCInfo.getInstance().getSecuritiesAccountLength();
    }

    @Override
    public int getAllDetailCount() {
        // Counts details of every type, unlike getDetailCount, which filters by type.
        return UserGroup.getInstance().getAllDetails().size();
    }

    @Override
    public void onStartNoop() {
    }

    @Override
    public void onStopNoop() {
    }

    @Override
    public boolean hasTrade3099() {
        // True only for a positive value; zero or a negative value counts as absent.
        return  TPParameters.getInstance().getTrade3099()  > 0 ;
    }

    @Override
    public int getFunc9902() {
        return  TPParameters.getInstance().getFunc9902() ;
    }

    @Override
    public int getFunc9903() {
        return  TPParameters.getInstance().getFunc9903() ;
    }

    @Override
    public String getInputUserId() {
        return  ACCInfo.getInstance().getInputUserID() ;
    }

    @Override
    public String getMaskedIdOrDefault(String id) {
        // With an empty or null id, the first user's masked personal id is used, or an empty
        // string if there is no first user; either way the value is then formatted and masked.
        String s;
        if (UserGroup.getInstance().getUserAt(0) != null) {
            s = UserGroup.getInstance().getUserAt(0).getMaskedPersonalId();
        } else {
            s = "";
        }
        if (TextUtils.isEmpty(id)) {
            id = s;
        }
        return PrefStore.mask(PrefStore.formatId(id));
    }

    @Override
    public String getMaskedPersonalId() {
        return UserGroup.getInstance().getCurrentUser().getMaskedPersonalId();
    }

    @Override
    public String getKeyInBid() {
        return  ACCInfo.getInstance().getKeyInBID() ;
    }

    @Override
    public String getKeyInAc() {
        return  ACCInfo.getInstance().getKeyInAC() ;
    }

    @Override
    public String getHkt() {
        return UserGroup.getInstance().getCurrentUser().HKT;
    }

    @Override
    public String getMp() {
        return UserGroup.getInstance().getCurrentUser().getMp();
    }

    @Override
    public int getDetailCount(int type) {
        return UserGroup.getInstance().getDetailsOfTypeAll(type).size();
    }

    @Override
    public String[] getDetailNames(int type) {
        return UserGroup.getInstance().getDetailNames(type);
    }

    @Override
    public void attachMessageManager(Activity activity) {
        // The attach is posted to the activity's UI thread instead of running on the caller's
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActiveMessageManager.getInstance().attach(activity);
            }
        });
    }

    @Override
    public boolean hasAccountOfType(int acclistType) {
        // Returns true at the first active user that has the group, and false for an empty list.
        List<UserInfo> listUser = UserGroup.getInstance().getActiveUsers();

        for (UserInfo user : listUser) {
            if (user.hasGroup(acclistType)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public String getKeyById(String userId) {
        // Stays empty unless isLoggedInUser confirms the id, so the lookup below runs only for a
        // logged-in user.
        String sessionId = "";
        if (isLoggedInUser(userId)) {
            sessionId = (UserGroup.getInstance().findUserById(userId).getKey());
        }
        return sessionId;
    }
    @Override
    public boolean isLoggedInUser(String id) {
        // Empty or null ids are rejected first; the user found by id must also be logged in, and
        // its decoded id must equal the given id exactly.
        if(TextUtils.isEmpty(id)){
            return false;
        }
        UserInfo user = UserGroup.getInstance().findUserById(id);
        if(user != null && user.isLogin()){
            String decodedId=user.getDecodedId();
            return decodedId.equals(id);
        }else{
            return false;
        }
    }
    @Override
    public String getTitle(int type) {
        List<UserInfo> listUser = UserGroup.getInstance().getActiveUsers();
        // The first active user with the group supplies the title; if there is none, the base
        // class's title is used.
        for (UserInfo user : listUser) {
            if (user.hasGroup(type)) {
                return user.getAccountSummary(type);
            }
        }
        return super.getTitle(type);
    }
    @Override
    public String getUserGroupInfo(){
        return TPParameters.getInstance().getUserGroupInfo();
    }
    @Override
    public void setActivity(Activity activity) {
        // Uses the shared adapter from getInstance, not the one for the stored context.
        TPLibAdapter.getInstance().setActivity(activity);
    }
    @Override
    public void startLogin(int flowType, String id) {
        TPLibAdapter.getInstanceFor((Activity) context).startLogin(flowType, id);
    }
    @Override
    public void resetTabPreference(Context context) {
        AccountsTabFragment.resetTabPreference(context);
    }
    @Override
    public String handleDeepLink(Uri data) {
        return AccountFilterHelper.handleDeepLink(data);
    }

}
