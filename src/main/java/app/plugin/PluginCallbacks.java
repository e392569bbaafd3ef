/*
 * Only the contract is declared here; implementations own all state. restoreTradeState and
 * saveTradeState move trade state through an Android Bundle, the getters expose user, account,
 * masked-id and detail values, startLogin takes a flow type and an id, and setActivity and
 * attachMessageManager hand an Activity over.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

/**
 * The trade account side of the trade library: saved trade state, the current user and its
 * accounts, login flow; AbstractPluginBase supplies a null title default.
 */
public interface PluginCallbacks {

    /**
     * Takes the same Context and Bundle pair as saveTradeState, which returns a Bundle; these two
     * are the only Bundle-based state methods declared here.
     */
    void restoreTradeState(Context context, Bundle bundle);

    Bundle saveTradeState(Context context, Bundle bundle);

    boolean isOpenTrade();

    boolean isOrderable(STKItem stock);

    String getDecodedId();

    void clearUserData();

    boolean isAccountLogin();

    String getUst();

    String getSst();

    String getPurchaseCode(Context context, String stockCode);

    boolean isUnsupported();

    int getSecuritiesAccountLength();

    int getAllDetailCount();

    void onStartNoop();

    void onStopNoop();

    boolean hasTrade3099();

    int getFunc9902();

    int getFunc9903();

    String getInputUserId();

    String getMaskedIdOrDefault(String id);

    String getMaskedPersonalId();

    String getKeyInBid();

    String getKeyInAc();

    String getHkt();

    String getMp();

    int getDetailCount(int type);

    String[] getDetailNames(int type);

    void attachMessageManager(Activity activity);

    boolean hasAccountOfType(int acclistType);

    String getKeyById(String userId);

    boolean isLoggedInUser(String id);

    String getTitle(int type);

    String getUserGroupInfo();

    void setActivity(Activity activity);

    void startLogin(int flowType, String id);

    void resetTabPreference(Context context);

    String handleDeepLink(Uri data);
}
