/*
 * Collects user-behavior events into an in-memory JSON array held by a lazily created singleton,
 * and uploads them to a logging endpoint as form-encoded POST bodies. Navigation handlers
 * (addFunctionBehavior, addFragmentBehavior) and the add* methods turn a screen or click into an
 * event name. getBehaviorKey maps that name to a behavior code, and the method appends a {key,
 * time, extra} object to eventLog, opening a session first if none is open. A SessionSender thread
 * wakes on a configurable interval, swaps eventLog for an empty array and posts the swapped batch.
 * saveToDb and endSession persist pending payloads to a SQLite-backed cache, and beginSession
 * replays them before it posts a session-begin record carrying device metrics. Most paths do
 * nothing while the behavior-enable preference is off, the session and sender paths also require
 * carrier type 0, and a Context must be supplied through init, setContext or addEvent before keys
 * can be resolved.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.ANAConstants;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.Hasher;
import com.drateto.variable.utility.SqliteCacheUtil;
import app.auth.CarrierSession;
import app.auth.PhoneStore;
import app.prefs.PrefKeys;
import app.garriro.FinanceDatabase;
import app.net.AppLog;
import app.net.NetworkManager;
import app.plugin.PluginHost;
import app.plugin.PluginRegistry;
import app.prefs2.CipherUtils;
import app.prefs2.DatabaseMigration;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.events.SettingsStore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state for UI-thread callers, the sender thread and the session threads. The synchronized
 * add methods lock on this instance, and the sender swaps eventLog under the same monitor so that
 * an append never lands in a batch already being encoded.
 */
public class BehaviorUtility {
    private final String tag = "BehaviorUtility";
    /**
     * Created on the first getInstance call and reused for the life of the process; the static
     * helpers reach the shared event log only through it.
     */
    private static BehaviorUtility instance;
    /**
     * When true, every queued item is also logged and shown in a Toast. init forces it to false
     * when the isOnline string resource reads "1".
     */
    public boolean debug = false;
    /**
     * Behavior-code table loaded lazily by getBehaviorKey on first use and then cached, so later
     * changes to the underlying config are not picked up by this instance.
     */
    private Properties properties;
    public boolean sessionStarted = false;
    public boolean sendingFlag = false;
    /**
     * Set true by beginSession (both on the caller's thread and inside its worker) and cleared
     * only by endSession's worker. While it is false the sender skips its upload cycle, and event
     * methods call beginSession before recording.
     */
    public boolean sessionOpen = false;
    /**
     * Pending events not yet sent or saved. The sender and saveToDb replace it with a new array
     * rather than clearing it, so an array already handed to an upload is left untouched.
     */
    private JSONArray eventLog;
    private Context context;
    /**
     * The currently running periodic uploader, if any. startSenderThread stops the previous one
     * before replacing it, and saveToDb stops it when events are persisted.
     */
    private SessionSender sender;
    private int connectTimeout = 30000;
    /**
     * Arguments of the most recent message-click call made while recording was disabled; a later
     * deferred call overwrites the earlier one, so at most one click is replayed.
     */
    private String[] pendingParams;
    private boolean saved = false;
    private boolean pendingQueued = false;
    /**
     * Upload endpoint used whenever the BEHAVIOR_URL preference is absent.
     */
    private String serverUrl = "http://10.99.0.20/i/log";
    /**
     * Fallback upload interval in seconds when BEHAVIOR_FREQUENCY is unset; callers multiply it by
     * 1000 for Thread.sleep.
     */
    private int defaultIntervalSec = 30;
    /**
     * Sent as the org query parameter on every upload body built in this class.
     */
    private final String org = "GPHONE";
    public static int REQUEST_CODE_A = 25812;
    public static int REQUEST_CODE_B = 25812;
    public static int REQUEST_CODE_C = 25813;
    /**
     * Built lazily by currentTimestamp together with timeZone and reused for every timestamp after
     * that.
     */
    private Calendar calendar;


    private TimeZone timeZone;



    /**
     * Returns the text before the first '=' of page_source_command, or "" when the key is missing
     * or empty. For example "ABC=12" gives "ABC". "=12" gives "" because the first split piece is
     * empty, and "=" alone splits into a zero-length array, so the length check also leaves "".
     */
    private static String getPageCommandPrefix(Bundle bundle) {
        String prefix = "";
        String pageConfig = bundle.getString("page_source_command");
        if (!TextUtils.isEmpty(pageConfig)) {
            String[] pageSplit = pageConfig.split("=");

            if (pageSplit.length > 0) {
                prefix = pageSplit[0];
            }
        }
        return prefix;
    }

    /**
     * Adds dismode and menumode to the caller's JSON object in place, so the same object that is
     * later queued carries them. The default theme string is parsed before the try, so a
     * non-numeric default throws NumberFormatException out to the caller instead of being caught
     * here.
     */
    private void putDisplayMode(JSONObject extra) {
        Context context = this.context;
        EncryptedPreferences sp = new EncryptedPreferences(context);
        sp.load();
        // The stored theme mode is reported offset by one, so a stored 0 is sent as 1. When
        // nothing is stored, the handler's default mode is parsed and shifted the same way.
        int themeMode = sp.getInt("NewPortalThemeMode", Integer.parseInt(PluginRegistry.actionHandler.getDefaultThemeMode())) + 1;
        try {
            extra.put("dismode", themeMode);
            // menumode falls back to "6" when FBS_MenuMode has never been written.
            extra.put("menumode", sp.getString("FBS_MenuMode", "6"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates a function-launch Bundle into a final event name plus an extra JSON object,
     * queues it, and stamps the bundle's bViewCode. The whole body sits inside one catch of
     * Exception, so a missing nested bundle or key only prints a stack trace and records nothing.
     */
    public static void addFunctionBehavior(Activity activity, Bundle bundle) {
        try {
            // 取得觸發事件源
            String functionEvent = bundle.getString("FunctionEvent");
            // A null or empty FunctionEvent records nothing and leaves the bundle unchanged.
            if (functionEvent != null && functionEvent.length() != 0) {
                // If FUTURE_NAME is absent, functionEvent becomes null and the next equals call
                // throws. The outer catch takes it, so no event and no view code are written.
                if (functionEvent.equals("FBS_PostWebView")) {
                    functionEvent = bundle.getString("FUTURE_NAME"); // 改變符合定義檔的key
                }

                // Becomes the event's extra. Branches that do not fill it send an empty object,
                // although queueEvent may still add display-mode fields to it.
                JSONObject viewExplainJson = new JSONObject();
                try {
                    if (functionEvent.equals("AccountsDetail")) {
                        // Both reads assume the args and mVewParameter bundles exist; a missing
                        // one throws NullPointerException to the outer catch, which the inner
                        // JSONException catch does not handle.
                        String pageTitle = bundle.getBundle("args").getBundle("mVewParameter").getString("pageTitle");
                        String code = bundle.getBundle("args").getBundle("mVewParameter").getString("code");

                        if (!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(code)) {
                            // 如果兩個都有進入，則從這紀錄內容
                            viewExplainJson.put("title", pageTitle);

                            // A code containing "%SUB" is replaced by the page_source_command
                            // prefix from the same nested bundle, so "%SUB1" with command "ABC=1"
                            // is recorded as code "ABC".
                            if (code.contains("%SUB")) {
                                viewExplainJson.put("code", getPageCommandPrefix(bundle.getBundle("args").getBundle("mVewParameter")));
                            } else {
                                viewExplainJson.put("code", code);
                            }

                        } else if (TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(code)) {
                            if (code.equals("FUN"))
                            {
                                functionEvent = "FBSST";
                            } else if (code.equals("@QRYWEB_A"))
                            {
                                functionEvent = "FBSEZ";
                            } else if (code.equals("@QRYWEB_B"))
                            {
                                return;
                            }
                        }

                    } else if (functionEvent.equals("ShowTradeWebUrl"))
                    {
                        // A non-empty WebFunction replaces the event name outright; otherwise
                        // ShowTradeWebUrl itself is looked up.
                        String WebFunction = bundle.getString("WebFunction", null);
                        if (!TextUtils.isEmpty(WebFunction)) {
                            functionEvent = WebFunction;
                        }
                    } else if (functionEvent.equals("App"))
                    {
                        // Only positions 5, 6, 10 and 11 are renamed. Any other position,
                        // including the -1 default for a missing AppPos, keeps the name "App".
                        int AppPos = bundle.getInt("AppPos", -1);
                        if (AppPos != -1) {
                            switch (AppPos) {
                                case 5:
                                    functionEvent = "FBSBANK";
                                    break;
                                case 6:
                                    functionEvent = "FBSMOMO";
                                    break;
                                case 10:
                                    functionEvent = "FBSNP";
                                    break;
                                case 11:
                                    functionEvent = "FBSSIP";
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (functionEvent.equals("11"))
                    {
                        // Event "11" is renamed only for positions 8 and 9; other positions leave
                        // the literal "11" to be looked up in the behavior table.
                        int AppPos = bundle.getInt("AppPos", -1);
                        if (AppPos != -1) {
                            switch (AppPos) {
                                case 8:
                                    functionEvent = "FBSHL";
                                    break;
                                case 9:
                                    functionEvent = "FBSCL";
                                    break;
                                default:
                                    break;
                            }
                        }

                    } else if (functionEvent.equals("DratetoChannel")) {
                        // Assumes "code" is present; a null code throws in contains and is caught
                        // by the outer handler, so nothing is recorded.
                        String code = bundle.getString("code");
                        if (code.contains("adviser_sign")) {
                            functionEvent = "FBSFAS";
                        }

                    } else if (functionEvent.equals("FBSChangeTheme")) {
                        viewExplainJson.put("mode", "set");
                    } else if (functionEvent.equals("FBSChangeThemeSave")) {

                        // Records the theme mode currently stored, plus one, using the same
                        // formula and default as putDisplayMode.
                        EncryptedPreferences sp = new EncryptedPreferences(activity);
                        sp.load();
                        int themeMode = sp.getInt("NewPortalThemeMode", Integer.parseInt(PluginRegistry.actionHandler.getDefaultThemeMode())) + 1;
                        viewExplainJson.put("mode", themeMode);

                    } else if (functionEvent.equals("WebAfterView")) {

                        // getBoolean defaults to false, so a bundle without isQuotationWinner is
                        // recorded as WebAfterViewFromSmartChooseStockV3.
                        boolean isQuotationWinner = bundle.getBoolean("isQuotationWinner");
                        if (isQuotationWinner)
                        {
                            functionEvent = "FBSCustomWebAfterViewKey";
                        } else
                        {
                            functionEvent = "WebAfterViewFromSmartChooseStockV3";
                        }

                        viewExplainJson.put("code", bundle.getString("functionID"));

                    } else if (functionEvent.equals("FinanceListManager")) {
                        // A non-empty Location wins and records grp_id from goToGroup under the
                        // original name. Otherwise a non-empty MarketType picks the international
                        // or type-quote name and records cat_id. With neither set, the plain name
                        // is sent with an empty extra.
                        String marketType = bundle.getString("MarketType");
                        String tradeMode = bundle.getString("Location");
                        boolean isInternationChinese = bundle.getBoolean("Internation", false);

                        if (!TextUtils.isEmpty(tradeMode)) {
                            viewExplainJson.put("grp_id", bundle.getString("goToGroup"));
                        } else if (!TextUtils.isEmpty(marketType)) {
                            if (isInternationChinese)
                            {
                                functionEvent = "FinanceListManagerInternation";
                            }
                            else
                            {

                                functionEvent = "FinanceListManagerTypeQuote";
                            }
                            viewExplainJson.put("cat_id", marketType);
                        }
                    } else if (functionEvent.equals("CustomFinanceListManager"))
                    {
                        viewExplainJson.put("grp_id", bundle.getString("groupID"));

                    } else if (functionEvent.equals("NewPortalClickFinanceList"))
                    {
                        // groupID is read as an int here and stringified, so a missing key is
                        // recorded as "0". CustomFinanceListManager reads the same key as a String
                        // instead.
                        viewExplainJson.put("grp_id", String.valueOf(bundle.getInt("groupID")));

                    }
                    else if (functionEvent.equals("NewPortalActivities"))
                    {
                        // A missing or empty url becomes ActivitiesMore with no extra. A present
                        // url becomes ActivitiesSingle carrying the URL.
                        String url = bundle.getString("url");
                        if (TextUtils.isEmpty(url)) // 多筆
                        {
                            functionEvent = "ActivitiesMore";
                        }
                        else
                        {
                            viewExplainJson.put("URL", url);

                            functionEvent = "ActivitiesSingle";
                        }
                    }
                    else if (functionEvent.equals("SECURITIES_NOTIFICATION"))
                    {
                        functionEvent = "BulletinClick";
                    } else if (functionEvent.equals("OrderDS")) //　下單預設
                    {
                        JSONObject orderValue = new JSONObject();
                        // The extra's "value" is the full order-defaults object from
                        // buildOrderSetup; any exception there propagates to the outer catch and
                        // drops this event.
                        orderValue = buildOrderSetup(activity);

                        viewExplainJson.put("value", orderValue);
                    } else if (functionEvent.equals("FBSCommonFunctionsSave")) {
                        JSONObject orderValue = new JSONObject();

                        JSONArray p1Content = new JSONArray();
                        // FunName1 and FunName2 are comma lists turned into arrays, so "A,B" and
                        // "C" give {"P1":["A","B"],"P2":["C"]}.
                        p1Content = bundleToJsonArray(bundle, "FunName1");

                        JSONArray p2Content = new JSONArray();
                        p2Content = bundleToJsonArray(bundle, "FunName2");

                        orderValue.put("P1", p1Content);
                        orderValue.put("P2", p2Content);
                        viewExplainJson.put("value", orderValue);

                    } else if (functionEvent.equals("FBSProductTrendFunctionSettingSave")) {
                        JSONObject orderValue = new JSONObject();

                        // Each of the eight comma lists is stored under its two-letter prefix; a
                        // missing key yields an empty array rather than an absent entry.
                        JSONArray SPDATA = new JSONArray();
                        SPDATA = bundleToJsonArray(bundle, "SPDATA");

                        JSONArray GPDATA = new JSONArray();
                        GPDATA = bundleToJsonArray(bundle, "GPDATA");

                        JSONArray FPDATA = new JSONArray();
                        FPDATA = bundleToJsonArray(bundle, "FPDATA");

                        JSONArray HPDATA = new JSONArray();
                        HPDATA = bundleToJsonArray(bundle, "HPDATA");

                        JSONArray STDATA = new JSONArray();
                        STDATA = bundleToJsonArray(bundle, "STDATA");

                        JSONArray GTDATA = new JSONArray();
                        GTDATA = bundleToJsonArray(bundle, "GTDATA");

                        JSONArray FTDATA = new JSONArray();
                        FTDATA = bundleToJsonArray(bundle, "FTDATA");

                        JSONArray HTDATA = new JSONArray();
                        HTDATA = bundleToJsonArray(bundle, "HTDATA");

                        orderValue.put("SP", SPDATA);
                        orderValue.put("GP", GPDATA);
                        orderValue.put("FP", FPDATA);
                        orderValue.put("HP", HPDATA);
                        orderValue.put("ST", STDATA);
                        orderValue.put("GT", GTDATA);
                        orderValue.put("FT", FTDATA);
                        orderValue.put("HT", HTDATA);

                        viewExplainJson.put("value", orderValue);

                    } else if (functionEvent.equals("NativeAfterViewV2"))
                    {
                        String functionItem = bundle.getString("functionItem");
                        // toLowerCase runs before the emptiness check, so a missing functionItem
                        // throws NullPointerException and the outer catch drops the event.
                        functionItem = functionItem.toLowerCase();
                        if (!TextUtils.isEmpty(functionItem)) {
                            viewExplainJson.put("code", functionItem);
                        }

                        String stockCode = bundle.getString("stkID");
                        if (!TextUtils.isEmpty(stockCode)) {
                            viewExplainJson.put("stk_id", stockCode);
                        }
                    } else if (functionEvent.equals("OddFinanceListManager")) {
                        // Only FunctionType values OdRanking and FinanceList change anything;
                        // other types keep OddFinanceListManager with an empty extra.
                        String functionType = bundle.getString("FunctionType");
                        if (!TextUtils.isEmpty(functionType)) {
                            String functionCode = bundle.getString("FunctionCode");

                            if (functionType.equals("OdRanking")) {
                                // The ranking code is shifted by one and appended after "Odd_0",
                                // so FunctionCode "2" gives "OddFinanceListManagerOdd_03". A
                                // non-numeric code throws NumberFormatException to the outer
                                // catch.
                                if (!TextUtils.isEmpty(functionCode))
                                    functionCode = String.valueOf((Integer.parseInt(functionCode) + 1));

                                functionEvent = "OddFinanceListManagerOdd_0" + functionCode;

                            } else if (functionType.equals("FinanceList")) {
                                // FinanceList entries record the FunctionCode value as grp_id
                                // under the name OddFinanceList.
                                functionEvent = "OddFinanceList";
                                viewExplainJson.put("grp_id", functionCode);
                            }
                        }
                    }

                    // Gated by AppLog.isEnabled, not by the debug field, so it can log even when
                    // debug is false.
                    if (AppLog.isEnabled()) Log.d("customAddBehavior", "functionEvent = " + functionEvent);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Runs after the mapping, outside the inner try. When the stored theme mode is 0
                // or 1 (1 or 2 after the offset), the fromCommonMore flag is written false.
                if (functionEvent.equals("Menu")) {
                    EncryptedPreferences sp = new EncryptedPreferences(activity);
                    sp.load();
                    int themeMode = sp.getInt("NewPortalThemeMode", Integer.parseInt(PluginRegistry.actionHandler.getDefaultThemeMode())) + 1;
                    if (themeMode == 1 || themeMode == 2)
                    {
                        sp.putBoolean("fromCommonMore", false);
                    }
                }

                // 記錄點擊事件源
                getInstance().queueEvent(functionEvent, viewExplainJson);
                // Runs even when queueEvent declines to record, because the view code only depends
                // on getBehaviorKey; later getViewCode calls read this value from the fragment's
                // bundle.
                getInstance().putViewCode(bundle, functionEvent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on commas and keeps interior empty tokens, so "A,,B" gives ["A","","B"]. String.split
     * drops trailing empties, so "A,B," gives ["A","B"]. A missing or empty value yields an empty
     * array.
     */
    private static JSONArray bundleToJsonArray(Bundle bundle, String dataName) {
        JSONArray array = new JSONArray();
        String data = bundle.getString(dataName);
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split(",");
            for (int i = 0; i < split.length; i++) {
                array.put(split[i]);
            }
        }
        return array;
    }

    /**
     * addFragmentBehavior
     * 加入換頁檔的行為寄送清單
     */
    public static void addFragmentBehavior(Activity activity, EnumSet.EventType type, Fragment fragment, Bundle bundle) {
        // A null bundle, or a missing or empty FunctionEvent, records nothing. Everything after
        // that runs inside a catch of Exception, so a failure in any branch only prints a stack
        // trace.
        if (bundle == null)
            return;

        try {



            String functionEvent = bundle.getString("FunctionEvent");
            if(functionEvent == null) {
                return;
            } else if (functionEvent.length() == 0) {
                return;
            }
            // A MarketType with Internation false is recorded as FinanceListManagerTypeQuote with
            // cat_id. This is the same name and payload the function-path mapper would choose for
            // that bundle.
            if (functionEvent.equals("FinanceListManager") && bundle.getString("MarketType") != null
                    && !bundle.getBoolean("Internation", false))
            {
                JSONObject viewExplainJson = new JSONObject();
                try {
                    viewExplainJson.put("cat_id", bundle.getString("MarketType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getInstance().queueEvent("FinanceListManagerTypeQuote", viewExplainJson);
                getInstance().putViewCode(bundle, "FinanceListManagerTypeQuote");

            } else if (functionEvent.equals("FinanceListManager") && bundle.getString("MarketType") != null
                    && bundle.getBoolean("Internation", false))
            {

                getInstance().addSimpleEvent("FinanceListManagerInternation", "cat_id", bundle.getString("MarketType"));
                getInstance().putViewCode(bundle, "FinanceListManagerInternation");
            } else if (functionEvent.equals("TypeQuoteListFrame") && bundle.getString("marketMenuCode") != null
                    && bundle.getString("MarketType") != null) {
                // With showTooltip on, cat_id is the bare MarketType. Otherwise it is
                // marketMenuCode followed by MarketType, so menu code "A1" and market "B2" give
                // "A1B2".
                if (CommonInfo.showTooltip) {
                    getInstance().addSimpleEvent("TypeQuoteListFrame", "cat_id", bundle.getString("MarketType"));
                } else {
                    getInstance().addSimpleEvent("TypeQuoteListFrame", "cat_id", bundle.getString("marketMenuCode") + bundle.getString("MarketType"));
                }
                getInstance().putViewCode(bundle, "TypeQuoteListFrame");
            } else if (functionEvent.equals("StockDetail")) {
                try {
                    JSONObject itemJson = new JSONObject();
                    // Assumes ItemSet exists and ItemPosition is inside it. A missing list or a
                    // bad index throws, which the JSONException catch below does not handle, so
                    // the outer catch drops the event.
                    ArrayList<STKItem> items = bundle.getParcelableArrayList("ItemSet");
                    int i = bundle.getInt("ItemPosition");
                    STKItem item = items.get(i);

                    itemJson.put("stk_id", item.code);
                    itemJson.put("market", item.marketType);
                    itemJson.put("type", item.type);

                    // Only stockIndex values 0, 1 and 2 produce an event; any other value records
                    // nothing and leaves bViewCode unset.
                    if (CommonInfo.stockIndex == 0) {
                        getInstance().queueEvent("StockDetailShowMode0", itemJson);
                        getInstance().putViewCode(bundle, "StockDetailShowMode0");
                    } else if (CommonInfo.stockIndex == 1) {
                        getInstance().queueEvent("StockDetailShowMode1", itemJson);
                        getInstance().putViewCode(bundle, "StockDetailShowMode1");
                    } else if (CommonInfo.stockIndex == 2) {
                        getInstance().queueEvent("StockDetailShowMode2", itemJson);
                        getInstance().putViewCode(bundle, "StockDetailShowMode2");
                    }
                } catch (JSONException e) {
                    // If building the extra fails, the same mode-specific key is still recorded,
                    // but without stk_id, market or type.
                    e.printStackTrace();
                    if (CommonInfo.stockIndex == 0) {
                        getInstance().addEventByKey("StockDetailShowMode0");
                        getInstance().putViewCode(bundle, "StockDetailShowMode0");
                    } else if (CommonInfo.stockIndex == 1) {
                        getInstance().addEventByKey("StockDetailShowMode1");
                        getInstance().putViewCode(bundle, "StockDetailShowMode1");
                    } else if (CommonInfo.stockIndex == 2) {
                        getInstance().addEventByKey("StockDetailShowMode2");
                        getInstance().putViewCode(bundle, "StockDetailShowMode2");
                    }
                }

            } else if (functionEvent.equals("SubscriptionPrefectureDetail"))
            {
                getInstance().addSimpleEvent("SubscriptionPrefectureDetail", "stk_id", bundle.getString("code"));
                getInstance().putViewCode(bundle, "SubscriptionPrefectureDetail");
            } else if (functionEvent.equals("FinanceListEditManager"))
            {
                getInstance().addSimpleEvent("FinanceListEditManager", "grp_id", bundle.getString("Gid"));
                getInstance().putViewCode(bundle, "FinanceListEditManager");
            } else if (functionEvent.equals("AlertNotification")) {
                // With a stock code the event carries stk_id; without one the bare key is
                // recorded, and in both cases the same view code is stamped.
                STKItem item = (STKItem) bundle.getParcelable("stkItem");
                if (item != null && item.code != null) {
                    getInstance().addSimpleEvent("AlertNotification", "stk_id", item.code);
                    getInstance().putViewCode(bundle, "AlertNotification");
                } else {
                    getInstance().addEventByKey("AlertNotification");
                    getInstance().putViewCode(bundle, "AlertNotification");
                }
            } else if (functionEvent.equals("FinanceNewsDetail"))
            {
                // Reads the record table parsed from rawData and takes column 1 as news_id and
                // column 4 as news_title of row newsIndex. A short row or a missing row throws to
                // the outer catch.
                int newsListIndex = bundle.getInt("newsIndex");
                byte[] temByte = bundle.getByteArray("rawData");
                String[][] value = ParserTelegram.parseRecordTable(temByte);

                JSONObject viewExplainJson = new JSONObject();
                viewExplainJson.put("news_id", value[newsListIndex][1]);
                viewExplainJson.put("news_title", value[newsListIndex][4]);

                getInstance().queueEvent("FinanceNewsDetail", viewExplainJson);
                getInstance().putViewCode(bundle, "FinanceNewsDetail");

            } else if (functionEvent.equals("WebAfterViewV2"))
            {

                // A missing eventFrom returns without recording, and values other than the two
                // handled here fall through and record nothing.
                String eventFrom = bundle.getString("eventFrom");

                if (eventFrom == null) {
                    return;
                } else if (eventFrom.equals("BaseAfterMarketInfo")) {
                    int newsIndex = bundle.getInt("newsIndex");
                    String key = bundle.getString("functionID");

                    getInstance().addSimpleEvent("WebAfterViewV2FromBaseAfterMarketInfo", "code", key);
                    getInstance().putViewCode(bundle, "WebAfterViewV2FromBaseAfterMarketInfo");
                } else if (eventFrom.equals("StockInfoMenuV2")) {
                    JSONObject viewExplainJson = new JSONObject();
                    viewExplainJson.put("stk_id", bundle.getString("stkID"));
                    viewExplainJson.put("code", bundle.getString("functionID"));
                    getInstance().queueEvent("WebAfterViewV2FromStockInfoMenuV2", viewExplainJson);
                    getInstance().putViewCode(bundle, "WebAfterViewV2FromStockInfoMenuV2");
                }

            } else if (functionEvent.equals("StockOptionListV2"))
            {
                JSONObject viewExplainJson = new JSONObject();
                try {

                    // A missing StockOptionParam makes wp null, and the NullPointerException
                    // escapes the JSONException catch to the outer handler.
                    WarrantParameter wp = (WarrantParameter) bundle.getSerializable("StockOptionParam");

                    viewExplainJson.put("dealer", wp.getSecurities());
                    viewExplainJson.put("stk_id", wp.getQueryStockName());

                    getInstance().queueEvent("StockOptionListV2", viewExplainJson);
                    getInstance().putViewCode(bundle, "StockOptionListV2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (functionEvent.equals("TechniqueDiagram")) {
                STKItem item = (STKItem) bundle.getParcelable("stkItem");
                if (item != null && item.code != null) {
                    getInstance().addSimpleEvent("TechniqueDiagram", "stk_id", item.code);
                    getInstance().putViewCode(bundle, "TechniqueDiagram");
                } else {
                    getInstance().addEventByKey("TechniqueDiagram");
                    getInstance().putViewCode(bundle, "TechniqueDiagram");
                }
            } else if (functionEvent.equals("OptionTFrame"))
            {
                String key = bundle.getString("functionID");
                getInstance().addSimpleEvent("OptionTFrame", "opt_id", key);
                getInstance().putViewCode(bundle, "OptionTFrame");
            } else if (functionEvent.equals("IndexFundsFlowPortrait"))
            {
                String key = bundle.getString("MarketType");

                // 01ZZ and 02ZZ are rewritten to short market labels and any other value passes
                // through unchanged. A missing MarketType throws on equals.
                if (key.equals("01ZZ"))
                    key = "POW";
                else if (key.equals("02ZZ"))
                    key = "OTC";

                getInstance().addSimpleEvent("IndexFundsFlowPortrait", "market", key);
                getInstance().putViewCode(bundle, "IndexFundsFlowPortrait");
            } else if (functionEvent.equals("JiangBoDiagram"))
            {
                String key = bundle.getString("MarketType");

                getInstance().addSimpleEvent("JiangBoDiagram", "market", key);
                getInstance().putViewCode(bundle, "JiangBoDiagram");
            } else if (functionEvent.equals("FinanceNewsList"))
            {
                String functionKey = bundle.getString("FunctionID");
                // The third underscore-separated piece becomes "type", so "A_B_C" records "C".
                // Fewer than three pieces throws ArrayIndexOutOfBoundsException, caught by the
                // outer handler.
                String[] splitString = functionKey.split("_");

                getInstance().addSimpleEvent("FinanceNewsList", "type", splitString[2]);
                getInstance().putViewCode(bundle, "FinanceNewsList");
            } else if (functionEvent.equals("WebAfterView"))
            {
                String eventFrom = bundle.getString("eventFrom");
                String functionKey = bundle.getString("functionID");

                if (eventFrom == null) {
                    return;
                } else if (eventFrom.equals("FBSSmartChooseStock")) {
                    addFunctionBehavior(activity, bundle);
                } else if (eventFrom.equals("SmartChooseStockV3")) {
                    getInstance().addSimpleEvent("WebAfterViewFromSmartChooseStockV3", "code", functionKey);
                    getInstance().putViewCode(bundle, "WebAfterViewFromSmartChooseStockV3");
                } else if (eventFrom.equals("WarrantPopularRank")) {
                    getInstance().addSimpleEvent("WebAfterViewWarrantPopularRank", "code", functionKey);
                    getInstance().putViewCode(bundle, "WebAfterViewWarrantPopularRank");
                }
            } else if (functionEvent.equals("StockInfoMenu")) {
                STKItem item = (STKItem) bundle.getParcelable("stkItem");
                if (item != null && item.code != null) {

                    getInstance().addSimpleEvent("StockInfoMenu", "stk_id", item.code);
                    getInstance().putViewCode(bundle, "StockInfoMenu");
                } else {

                    getInstance().addEventByKey("StockInfoMenu");
                    getInstance().putViewCode(bundle, "StockInfoMenu");
                }
            } else if (functionEvent.equals("CooperationAreaSubMenu"))
            {

                // Only the STOCK_DOG code is recorded; any other or missing Code leaves nothing
                // queued and no view code set.
                String behaviorCode = bundle.getString("Code");
                if (behaviorCode != null && behaviorCode.equals("STOCK_DOG")) {

                    getInstance().addEventByKey("STOCK_DOG");
                    getInstance().putViewCode(bundle, "STOCK_DOG");
                }


            } else {
                // Any other event goes through the function-path mapper when showTooltip is on.
                // Otherwise it is recorded under its raw name via addEvent, which also replaces
                // the stored context with this activity.
                if (CommonInfo.showTooltip) {
                    addFunctionBehavior(activity, bundle);
                } else {
                    getInstance().addEvent(activity, functionEvent);
                    getInstance().putViewCode(bundle, functionEvent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the mapped behavior code into the bundle under bViewCode so getViewCode can later
     * read it from the fragment's config bundle. FinanceListManager first gets "v05", which stays
     * only when its own key maps to an empty code.
     */
    private void putViewCode(Bundle bundle, String functionEvent) {
        // 放入換頁辨識碼
        if (functionEvent.equals("FinanceListManager")) {
            bundle.putString("bViewCode", "v05");
        }

        if (getBehaviorKey(functionEvent) != null && getBehaviorKey(functionEvent).length() > 0) {
            bundle.putString("bViewCode", getBehaviorKey(functionEvent));
        }
    }


    /**
     * Builds the order-defaults object. A Y at index i of the flag array decides whether entry i
     * is reported, and the value comes from the saved comma record or from the service defaults.
     * For example, flags ["Y","N","Y"] with saved "2,1,1" give StockTrade "B" and PriceTrade "N",
     * and index 1 is skipped.
     */
    public static JSONObject buildOrderSetup(Context context) {
        String[] setupChoiceAry = PluginRegistry.stockService.getOrderSetupFlags();

        // The record is stored per app version, so saved defaults from another appVersion are not
        // found and the service defaults are used.
        String orderCustomRecord = FileStorage.decodeUtf8Trimmed(DatabaseMigration.loadBytes(context,CommonInfo.appVersion + "_ordersetup_new"));

        JSONObject orderSetup = new JSONObject();
        if (TextUtils.isEmpty(orderCustomRecord)) //無自訂
        {
            String[] choiceAry = PluginRegistry.stockService.getOrderSetupDefaults();//取得系統設定

            int orderLen = PluginRegistry.stockService.getBranchCount();

            // Without a saved record the loop stops at whichever is smaller, the branch count or
            // the flag array length.
            for (int i = 0; i < orderLen; i++) {
                if (i < setupChoiceAry.length && setupChoiceAry[i].equals("Y")) {
                    putOrderSetting(i, choiceAry, orderSetup);
                }
            }

        } else  //有自訂
        {
            // With a saved record the loop runs over every flag, so the record must have at least
            // as many entries as the highest Y index. Otherwise putOrderSetting throws out of this
            // method to the caller.
            String[] choiceAry = orderCustomRecord.split(",");

            for (int i = 0; i < setupChoiceAry.length; i++) {
                if (setupChoiceAry[i].equals("Y"))
                    putOrderSetting(i, choiceAry, orderSetup);
            }
        }

        // 借券
        String[] bModules = PluginRegistry.stockService.getOptions();
        // BorrowingQuery is only reported when the service exposes options. Stored "1" maps to B,
        // "2" to D and any other non-empty value to C, and an empty value adds no key.
        if (bModules.length > 0) {
            String BorrowingQuery = FileStorage.decodeUtf8Trimmed(DatabaseMigration.loadBytes(context,CommonInfo.appVersion + "_margin_type"));
            if (!TextUtils.isEmpty(BorrowingQuery)) {
                try {
                    if (BorrowingQuery.equals("1"))
                        orderSetup.put("BorrowingQuery", "B");
                    else if (BorrowingQuery.equals("2"))
                        orderSetup.put("BorrowingQuery", "D");
                    else
                        orderSetup.put("BorrowingQuery", "C");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        String custom_StockPreset = FileStorage.decodeUtf8Trimmed(DatabaseMigration.loadBytes(context,CommonInfo.appVersion + "_ORDER_SO_ORCN_STATUS"));
        if (!TextUtils.isEmpty(custom_StockPreset)) //自訂的
        {
            try {
                if (custom_StockPreset.equals("1"))
                    orderSetup.put("StockPreset", "R");
                else if (custom_StockPreset.equals("2"))
                    orderSetup.put("StockPreset", "I");
                else
                    orderSetup.put("StockPreset", "F");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (PluginRegistry.stockService.isStockPresetEnabled())
        {
            try {
                orderSetup.put("StockPreset", "R");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return orderSetup;
    }

    /**
     * Maps setting index i to a JSON key. Indices 0, 1, 2, 6 and 7 translate "1", "2" or anything
     * else into letters, and the other listed indices copy the raw string. For example, index 0
     * with "3" gives StockTrade "S", and index 8 with "1000" gives StockQuantity "1000".
     */
    private static void putOrderSetting(int i, String[] setupAry, JSONObject orderSetup) {
        String key = "";
        String value = "";

        switch (i) {
            case 0:
                key = "StockTrade";
                if (setupAry[i].equals("1"))
                    value = "N";
                else if (setupAry[i].equals("2"))
                    value = "B";
                else
                    value = "S";

                break;

            case 1:
                key = "StockPrice";
                if (setupAry[i].equals("1"))
                    value = "D";
                else if (setupAry[i].equals("2"))
                    value = "B";
                else
                    value = "S";
                break;

            case 2:
                key = "PriceTrade";
                if (setupAry[i].equals("1"))
                    value = "N";
                else if (setupAry[i].equals("2"))
                    value = "B";
                else
                    value = "S";
                break;

            case 3:
                key = "OrderConfirm";
                value = setupAry[i];
                break;

            case 4:
                key = "OrderClean";
                value = setupAry[i];
                break;

            case 5:
                key = "ChangeClean";
                value = setupAry[i];
                break;

            case 6:
                key = "StockBorrowing";
                if (setupAry[i].equals("1"))
                    value = "C";
                else if (setupAry[i].equals("2"))
                    value = "D";
                else
                    value = "G";
                break;

            case 7:
                key = "OptionPreset";
                if (setupAry[i].equals("1"))
                    value = "R";
                else if (setupAry[i].equals("2"))
                    value = "I";
                else
                    value = "F";
                break;

            case 8:
                key = "StockQuantity";
                value = setupAry[i];
                break;

            case 9:
                key = "OddlotsQuantity";
                value = setupAry[i];
                break;

            case 10:
                key = "FuturesQuantity";
                value = setupAry[i];
                break;

            case 11:
                key = "OptionQuantity";
                value = setupAry[i];
                break;

            case 12:
                key = "OverseasStockQuantity";
                value = setupAry[i];
                break;

            case 13:
                key = "OverseasFuturesQuantity";
                value = setupAry[i];
                break;

            case 14:
                key = "OrderPwd";
                value = setupAry[i];
                break;

            case 15:
                key = "OrderSSQ";
                value = setupAry[i];
                break;

            case 16:
                key = "OrderSSP";
                value = setupAry[i];
                break;

            case 17:
                key = "OrderFSP";
                value = setupAry[i];
                break;

            case 18:
                key = "OrderFNP";
                value = setupAry[i];
                break;

            case 19:
                key = "BorrowingReal";
                value = setupAry[i];
                break;

            case 20:
                key = "GoMarket";
                value = setupAry[i];
                break;
            default:
                break;
        }

        try {
            orderSetup.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Double-checked lazy creation under the class lock; every static helper in this class records
     * through the instance returned here.
     */
    public static BehaviorUtility getInstance() {
        if (instance == null) {
            synchronized (BehaviorUtility.class) {
                if (instance == null)
                    instance = new BehaviorUtility();

            }
        }
        return instance;
    }

    /**
     * Builds the metrics object sent with each session begin: device and app identifiers plus a
     * settings object read from preferences and caches. Any exception anywhere, including context
     * not being a PluginHost, discards the partial result and returns an empty object.
     */
    public static JSONObject buildMetrics(Context context) {
        try {
            int width;
            int height;

            // The resolution comes from the default display's size in pixels, recorded below as
            // width "x" height, for example "1080x1920".
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Point size = new Point();

            display.getSize(size);

            width = size.x;
            height = size.y;

            JSONObject metrics = new JSONObject();


            // The account key ac is only added when the host reports a non-empty current user.
            String ac = ((PluginHost) context).getCurrentUser();
            if (!TextUtils.isEmpty(ac)) {
                metrics.put("ac", ac);
            }

            metrics.put("_os", "ANDROID");
            String androidSystem = String.valueOf(Build.VERSION.SDK_INT);

            if (androidSystem != null) {
                metrics.put("_os_ver", androidSystem);
            } else {
                metrics.put("_os_ver", "");
            }

            String phoneModel = Build.MODEL;

            if (phoneModel != null) {
                metrics.put("_device", phoneModel);
            } else {
                metrics.put("_device", "");
            }

            String resolution = width + "x" + height;
            metrics.put("_resolution", resolution);

            // Concatenates a fixed prefix, the product code and the version code with no separator
            // between the last two.
            metrics.put("_app_ver", "G:" + CommonInfo.getProductCode() + CommonInfo.getVersionCode());

            String app_store_id = packageInfo.versionName;
            if (app_store_id != null) {
                metrics.put("_store_ver", app_store_id);
            } else {
                metrics.put("_store_ver", "");
            }

            String app_serial_id = String.valueOf(packageInfo.versionCode);
            if (app_serial_id != null) {
                metrics.put("_deploy_ver", app_serial_id);
            } else {
                metrics.put("_deploy_ver", "");
            }

            if (CommonInfo.getAppKey() != null) {
                metrics.put("_app_key", CommonInfo.getAppKey());
            } else {
                metrics.put("_app_key", "");
            }

            String hid = ANAConstants.hid;
            if (hid != null) {
                metrics.put("_hid", hid);
            } else {
                metrics.put("_hid", "");
            }

            // 行動裝置-個人設定檔
            JSONObject settings = new JSONObject();

            EncryptedPreferences sp = new EncryptedPreferences(context);
            sp.load();

            // showMode defaults to 1 when the preference has never been written.
            int showMode = sp.getInt("ShowMode", 1);
            settings.put("showMode", showMode);

            // 觀察清單顯示模式
            int getMode = sp.getInt("FinanceListMode", 0);
            // The stored list mode is remapped: 0 to 0, 3 to 1, 4 to 2, and any other value to -1.
            if (getMode == 0)
                settings.put("listMode", 0);
            else if (getMode == 3)
                settings.put("listMode", 1);
            else if (getMode == 4)
                settings.put("listMode", 2);
            else
                settings.put("listMode", -1);

            String linkCSCell = sp.getString("SERVICE_TEL", "");
            settings.put("csCel", linkCSCell);

            String linkOrderPhoneValue = sp.getString("ORDER_TEL", "");
            settings.put("orderCell", linkOrderPhoneValue);

            String shopNumberValue = sp.getString("SaleTel", "");
            settings.put("dealerCell", shopNumberValue);

            // 推播管理
            AlertCache ac2 = AlertCache.getInstance();

            // Reports offline push as 1 or 0 from the alert cache, independent of the per-setting
            // map below.
            if (ac2.isOfflinePushEnabled())
                settings.put("offlinePush", 1);
            else
                settings.put("offlinePush", 0);

            // pushSetting maps each alert setting name to 1 or 0. dataPlan is derived from the
            // carrier type only inside this block, so with no alert settings it can come only from
            // the cached value below.
            if (ac2.getSettings() != null && ac2.getSettings().size() > 0) {
                ArrayList<AlertCache.AlertSetting> bhavSets = ac2.getSettings();
                JSONObject pushSetJson = new JSONObject();
                for (int rg = 0; rg < bhavSets.size(); rg++) {
                    AlertCache.AlertSetting tTemp = bhavSets.get(rg);
                    if (tTemp.enabled)
                        pushSetJson.put(tTemp.name, 1);
                    else
                        pushSetJson.put(tTemp.name, 0);
                }
                settings.put("pushSetting", pushSetJson);

                if (CarrierSession.getCarrierType() == 0) {
                    settings.put("dataPlan", "normal");
                } else if (CarrierSession.getCarrierType() == 1) {
                    settings.put("dataPlan", "cht");
                } else if (CarrierSession.getCarrierType() == 2) {
                    settings.put("dataPlan", "fet");
                }
            }

            // A cached dataPlan of "0", "1" or "2" overrides the carrier-derived value written
            // above, because it is put later under the same key.
            String previousPlan = SqliteCacheUtil.loadString(context, "dataPlan");
            if (previousPlan != null) {
                if (previousPlan.equals("0")) {
                    settings.put("dataPlan", "normal");
                } else if (previousPlan.equals("1")) {
                    settings.put("dataPlan", "cht");
                } else if (previousPlan.equals("2")) {
                    settings.put("dataPlan", "fet");
                }
            }

            if (sp.getBoolean("Screen", true)) {
                settings.put("screenOn", 1);
            } else {
                settings.put("screenOn", 0);
            }

            if (sp.getBoolean("inOutShowEnable", false)) {
                settings.put("inOutBar", 1);
            } else {
                settings.put("inOutBar", 0);
            }

            if (sp.getBoolean("kBarShowEnable", false)) {
                settings.put("kBar", 1);
            } else {
                settings.put("kBar", 0);
            }

            if (sp.getBoolean("StockDescriptionTagSetting", false)) {
                settings.put("stockTag", 1);
            } else {
                settings.put("stockTag", 0);
            }

            // biometric
            if (PluginRegistry.actionHandler.isAppReady() ||
                    PluginRegistry.actionHandler.isDebugMode()) {
                // The biometric flag is looked up only when the app is ready or in debug mode,
                // using the encrypted token and product code; otherwise the key is omitted.
                FinanceDatabase database = (FinanceDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.FinanceDatabase);
                String encrypt = CipherUtils.encryptString(CommonInfo.token);
                boolean isUsed = database.isTouchUsed(encrypt, CommonInfo.getProductCode());
                settings.put("biometric", isUsed ? "1" : "0");
            }

            // stockPush
            if (sp.getBoolean("FlashingItemNameSetting", false)) {
                settings.put("stockPush", "1");
            } else {
                settings.put("stockPush", "0");
            }

            // The stored action bytes are decoded with the platform default charset and split on
            // commas, and the fifth field becomes "response". For example "a,b,c,d,e" gives "e",
            // and four or fewer fields add nothing.
            byte[] bAction = app.prefs2.SettingsStore.read(context, CommonInfo.appVersion + "action");
            String action = null;
            if (bAction != null) {
                action = new String(bAction);
            }
            String[] msg = null;
            // 主機未回傳 action 時，從 config 取得預設的回應模式
            if (action != null) {
                msg = action.split(",");
            } else {
                // When no action is stored, ACTIVE_BACK_DEFAULT_CODE must be present in the
                // config. Otherwise the split throws and this method returns an empty object.
                msg = AppConfigHelper.getConfig(context).getProperty("ACTIVE_BACK_DEFAULT_CODE").split(",");
            }
            if (msg.length > 4) {
                settings.put("response", msg[4]);
            }


            if (CommonInfo.hkRealtime)
            {
                // dismode from DISPLAY_MODE is written only for hkRealtime and is replaced below
                // by the theme-based value when showTooltip is also on.
                int defaultValue = Integer.parseInt(AppConfigHelper.getConfig(context).getProperty("SKIN_SETTING_DEFAULT", "2"));
                int showMode2 = sp.getInt(SettingKeys.DISPLAY_MODE, defaultValue);
                settings.put("dismode", showMode2);
            }

            // 廣告
            byte[] loginVarBytes = DatabaseMigration.loadBytes(context, "LOGIN_VAR_CHECK");
            String loginVar = null;
            // advertise is "0" only when LOGIN_VAR_CHECK decodes to "1"; a missing or empty value
            // reports "1".
            if (loginVarBytes != null && loginVarBytes.length > 0) {
                loginVar = FileStorage.decodeUtf8Trimmed(loginVarBytes);
            }
            boolean isLoginVar = TextUtils.isEmpty(loginVar) ? false : loginVar.equals("1");
            settings.put("advertise", isLoginVar ? "0" : "1");

            // With showTooltip the share flag and theme mode are reported; otherwise the order
            // defaults are embedded under OrderDS instead.
            if (CommonInfo.showTooltip) {
                boolean isShareOpen = sp.getBoolean(SettingKeys.SHARE_ENABLED, false);
                settings.put("share", isShareOpen ? "1" : "0");

                int themeMode = sp.getInt("NewPortalThemeMode", Integer.parseInt(PluginRegistry.actionHandler.getDefaultThemeMode())) + 1;
                settings.put("dismode", themeMode);
            } else {
                // 下單預設
                JSONObject orderValue = new JSONObject();
                orderValue = buildOrderSetup(context);

                settings.put("OrderDS", orderValue);
            }


            JSONObject selectedStockJson = new JSONObject();
            // buildSelectedStock swallows its own errors, so a failure there yields a partial or
            // empty SelectedStock without losing the rest of the metrics.
            selectedStockJson = buildSelectedStock(context);
            settings.put("SelectedStock", selectedStockJson);

            //自訂欄位排序
            JSONArray sortArray = new JSONArray();
            // buildColumnSort does not catch, so a bad saved sort index throws here and empties
            // the whole metrics object.
            sortArray = buildColumnSort(context);
            settings.put("QuoteSort", sortArray);

            metrics.put("settings", settings);

            return metrics;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Returns the display labels of the quote columns in their order. With no saved sort it maps
     * the default column ids through the message properties. Otherwise each saved index picks from
     * the default sort list, so sort "c1,c2,c3" with saved "2,0" yields the labels for c3 then c1.
     */
    private static JSONArray buildColumnSort(Context context) {
        String sortContent = AppConfigHelper.getMessages(context).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "");
        String[] defaultOneItem = sortContent.split(",");

        String qrySortingKey = SqliteCacheUtil.loadString(context, "FBS_ColumnSetting_MutipleMode");

        JSONArray obj = new JSONArray();

        if (TextUtils.isEmpty(qrySortingKey)) {
            String enumOneItem = AppConfigHelper.getMessages(context).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "");

            String[] idStr = enumOneItem.split(",");

            for (int i = 0; i < idStr.length; i++) {
                String enumItem = (AppConfigHelper.getMessageProperties().getProperty(idStr[i]));
                obj.put(enumItem);
            }
        } else {
            String[] idStr = qrySortingKey.split(",");
            for (int i = 0; i < idStr.length; i++) {
                // A non-numeric or out-of-range saved index throws from here, since nothing in
                // this method catches it.
                String enumItem = (AppConfigHelper.getMessageProperties().getProperty(defaultOneItem[Integer.parseInt(idStr[i])]));
                obj.put(enumItem);
            }
        }

        return obj;
    }


    /**
     * Parses the saved watchlist string "grp:id,id@grp:..." into an object keyed by group id, with
     * single-character ids padded to two characters. For example "1:A,B@12" gives
     * {"01":["A","B"],"12":[]}. The catch sits outside the loop, so a failure keeps the groups
     * parsed before it.
     */
    private static JSONObject buildSelectedStock(Context context) {
        JSONObject obj = new JSONObject();
        try {
            IFunction iFunction = (IFunction) context;
            String selectStr = iFunction.getModel().loadStockData(context).gstk;
            String[] downloadConfig = selectStr.split("@");
            for (int j = 0; j < downloadConfig.length; ++j) {
                String[] itemQuote = downloadConfig[j].split(":");
                String keyGrp = downloadConfig[j].split(":")[0];
                if (keyGrp.length() == 1) keyGrp = "0" + keyGrp;
                JSONArray childArray = new JSONArray();
                // A group with no colon, or with nothing after it ("12:" splits to one piece),
                // gets an empty array.
                if (itemQuote.length > 1) {
                    String temp = downloadConfig[j].split(":")[1];
                    String[] downloadQuote = temp.split(",");
                    for (int m = 0; m < downloadQuote.length; ++m) {
                        String stk_id = downloadQuote[m];
                        childArray.put(stk_id);
                    }
                }
                obj.put(keyGrp, childArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Pulls events that saveToDb persisted under BehaviorList back into memory, ahead of those
     * queued since. Returns null without touching eventLog when recording is disabled or the
     * carrier type is not 0.
     */
    private JSONArray loadSavedEvents() {
        try {


            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false) || (CarrierSession.getCarrierType() != 0)) {
                return null;
            }

            String eventsSer = SqliteCacheUtil.loadString(context, "BehaviorList");

            if (eventsSer != null && eventsSer.length() > 0) {
                // The cached JSON is parsed before the cache entry is deleted, so a malformed
                // entry throws here and stays in the cache to be retried on the next cycle.
                JSONArray tEvent = new JSONArray(eventsSer);
                SqliteCacheUtil.deleteCache(context, "BehaviorList");
                synchronized (this) {
                    // Only the assignment is made under the lock; the cache read above runs
                    // unlocked on the sender thread.
                    this.eventLog = mergeEvents(tEvent, this.eventLog);
                }
            }

        } catch (JSONException e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
        return eventLog;
    }

    /*
     * 合併二個物件
     */
    private JSONArray mergeEvents(JSONArray jArray, JSONArray tjArray) {
        // Appends every element of the second array onto the first and returns the first, so [a]
        // merged with [b,c] gives [a,b,c] and the first array is changed in place. A null first
        // array returns the second, and a JSONException midway returns the second alone.
        if (jArray != null) {
            if (tjArray != null) {
                try {
                    for (int i = 0; i < tjArray.length(); i++) {
                        jArray.put(tjArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    if (debug)
                        AppLog.log(tag, "Sample BU error!!!!!!!");
                    e.printStackTrace();
                    return tjArray;
                }
            }
            return jArray;
        } else {
            return tjArray;
        }
    }

    /**
     * Resolves an event name to its behavior code from the cached table. A missing or empty entry
     * falls back to the raw name only when BEHAVIOR_SEND_UNLISTED_BEHAVIOR is "Y", so unlisted
     * "Foo" then maps to "Foo". Otherwise, and on any exception such as a missing context, it
     * returns "", which every caller treats as "do not record".
     */
    public String getBehaviorKey(String preparedKey) {
        try {
            if (this.properties == null) {
                this.properties = AppConfigHelper.loadBehaviorConfig(this.context);
            }

            String result = this.properties.getProperty(preparedKey);
            if (result != null && result.length() > 0) {
                return result;
            }

            String HDformat = AppConfigHelper.getConfig(context).getProperty(
                    "BEHAVIOR_SEND_UNLISTED_BEHAVIOR", "N");

            if (HDformat.equals("Y")) {
                return preparedKey;
            } else {
                return "";
            }
        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }

        return "";
    }



    /**
     * Periodic uploader run on its own thread; it reads and swaps the outer instance's eventLog
     * and session flags directly.
     */
    public class SessionSender implements Runnable {
        /**
         * Volatile so that stop() called from another thread is seen at the next loop check. A
         * stopped sender still finishes its current sleep and can run one more upload before it
         * exits.
         */
        private volatile boolean running = true;

        public void stop() {
            this.running = false;
        }

        public void run() {
            try {
                if (debug)
                    AppLog.log(tag, "定時Thread開跑 " + SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, defaultIntervalSec) * 1000);
                String content = "";
                String uri = "";

                while (running) {
                    try {
                        // The interval is re-read every cycle, so a changed BEHAVIOR_FREQUENCY
                        // applies from the next sleep. An interrupt is only logged, and the loop
                        // goes on to an early upload.
                        Thread.sleep(SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, defaultIntervalSec) * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Nothing is sent until a session has been opened, which keeps events from
                    // being uploaded before the session-begin record.
                    if (!sessionOpen) {
                        if (debug)
                            AppLog.log(tag, "還沒開始連線 不做S_B");
                        continue;
                    } else {
                        if (debug)
                            AppLog.log(tag, "準備發送 讀取內容:\n");
                    }


                    // Merges any persisted backlog into eventLog before the size check; its return
                    // value is not needed because it updates the field directly.
                    loadSavedEvents();  // 將可能db有的資料撈出


                    if (eventLog != null && eventLog.length() > 0) {
                        // (2)發送事件
                        uri = "pid=" + context.getString(ResourceIds.app_pid) + "&org=" + org + "&uid=" + getUid() + "&log=";
                        JSONArray behInfo = new JSONArray();
                        JSONArray sendingLog;
                        //(3)將內容物清空
                        synchronized (BehaviorUtility.this) {
                            // Swapping under the instance monitor means events added by the
                            // synchronized add methods during the upload go into the fresh array,
                            // not into the batch being sent.
                            sendingLog = eventLog;
                            eventLog = new JSONArray();
                        }
                        try {
                            JSONObject sessionTime = new JSONObject();

                            // Multiplying by 1000 and dividing by 1000 leaves the interval in
                            // seconds, so the default sends session_d 30.
                            sessionTime.put("session_d", SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, defaultIntervalSec) * 1000 / 1000);
                            behInfo.put(sessionTime);

                            JSONObject event = new JSONObject();
                            event.put("events", sendingLog);
                            behInfo.put(event);

                            if (debug)
                                AppLog.log(tag, "物件 =  " + behInfo.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // If encoding fails, content is emptied but the post below still runs
                            // with an empty body.
                            content = uri + URLEncoder.encode(behInfo.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            content = "";
                        }

                        // The log was replaced before this call whatever postRequest returns,
                        // including null on failure, so a failed post drops the events it carried.
                        String ret = postRequest(SettingsStore.extras.getString(PrefKeys.BEHAVIOR_URL, serverUrl), content);


                        if (debug)
                            AppLog.log(tag, "SEND_BEHAVIOR" + "發送\n" + content + "\nSEND_BEHAVIOR" + "回傳\n" + ret);

                    } else {
                        if (debug)
                            AppLog.log(tag, "無資料 不送內容:");
                    }

                    saved = true;
                }

            } catch (Exception ex) {
                if (debug)
                    AppLog.log(tag, "Sample BU error!!!!!!!");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends content as a form-encoded POST body and returns the response lines, each followed by
     * '\r' (a one-line reply "ok" becomes "ok\r"). It returns null on any exception, including a
     * non-success status that makes getInputStream throw.
     */
    public static String postRequest(String uriStr, String content) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) (new URL(uriStr).openConnection());
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Only session-end payloads, recognized by the "session_e" text that survives URL
            // encoding, get a 5-second connect timeout; other posts keep the connection's default.
            if (content.contains("session_e")) {
                con.setConnectTimeout(5000);
            }

            con.setRequestProperty("Content-Length",
                    Integer.toString(content.length()));
            con.setRequestProperty("Content-Language", "UTF-8");

            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            // Send request
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            // getBytes uses the platform default charset; for the URL-encoded body this is plain
            // ASCII.
            wr.write(content.getBytes());
            wr.flush();
            wr.close();

            // Get Response
            InputStream is = con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            // Runs on success and failure alike, so each call releases its connection.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Returns Unix time in seconds, shifted by the server time difference that NetworkManager
     * keeps. The calendar's zone and locale do not change the epoch value read back, so, for
     * example, a 2000 ms difference at 1,700,000,000,000 ms gives 1,700,000,002.
     */
    private int currentTimestamp() {
        try {
            if (calendar == null) {
                timeZone = TimeZone.getTimeZone("GMT+08:00");
                calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
            }
            calendar.setTimeInMillis(NetworkManager.getInstance().serverTimeDiff + System.currentTimeMillis());
            return (int) (calendar.getTimeInMillis() / 1000L);
        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
        return 1234567890;
    }

    /**
     * Reads the bViewCode that putViewCode stamped into the config bundle of the fragment shown in
     * the content frame. It returns "NA" when the activity is not a BaseActivity, no fragment is
     * there, the fragment is not a BaseStockFragment, or the bundle or key is missing.
     */
    private String getViewCode(Activity activity) {
        String viewCode = "NA";
        if (activity instanceof BaseActivity) {
            Fragment fragment = ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
            if (fragment != null) {
                if (fragment instanceof BaseStockFragment) {
                    BaseStockFragment stockFragment = ((BaseStockFragment) fragment);
                    if (stockFragment.getConfigBundle() != null)
                        viewCode = stockFragment.getConfigBundle().getString("bViewCode", "NA");

                }
            }
        }
        return viewCode;
    }


    /**
     * Stores the context, turns the behavior-enable preference off when the carrier type is not 0,
     * and starts the periodic sender when recording remains enabled. Any exception is only
     * printed, leaving init partly done.
     */
    public void init(Context context) {
        try {

            // Only ever switches debug off here; a "1" in the isOnline resource disables debug
            // logs and toasts.
            if (context.getString(ResourceIds.isOnline).equals("1"))
                debug = false;


            if (debug)
                AppLog.log(tag, "觸發init");
            this.context = context;

            // The else branch also runs when the flag is on but the carrier type is not 0, writing
            // false back so later checks of the flag alone see recording as off.
            if (SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false) && (CarrierSession.getCarrierType() == 0)) {
                if (debug) {
                    AppLog.log(tag, "funCtionEnable = true, 更新頻率:" + SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, defaultIntervalSec) * 1000);
                    AppLog.logBehavior("Bhav:" + "funCtionEnable = true, 更新頻率:" + SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, defaultIntervalSec) * 1000);
                }
            } else {
                SettingsStore.extras.putBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false);
            }

            if (SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                // Starting the sender does not open a session; it idles until beginSession sets
                // sessionOpen.
                startSenderThread();
                saved = true;
            }


        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    /**
     * A null context leaves the stored one in place. The eventLog initialization matters because
     * queueEvent appends without creating the array, and a null log there throws and drops the
     * event.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }

        if (this.eventLog == null) { // 清單不可為空值
            if (debug)
                AppLog.log(tag, "eventsLogArray = new JSONArray();");
            this.eventLog = new JSONArray();
        }
    }

    /*
     * 儲存至db資料
     */
    public synchronized void saveToDb() {
        try {

            // Persists only while recording is enabled, a session is open and the carrier type is
            // 0. It stops the sender, saves the merged backlog, stores an upload payload for this
            // call's events and the target URL, then resets the log; beginSession replays the
            // saved payload later.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false) || !sessionOpen || (CarrierSession.getCarrierType() != 0)) {
                return;
            }
            // 結束定時thread
            if (sender != null) {
                sender.stop();
                sender = null;
            }


            saved = false;
            // 結束定時thread
            if (sender != null) {
                sender.stop();
                sender = null;
            }


            if (debug)
                AppLog.log(tag, "觸發儲存 saveBehaviorToDB");

            if (debug)
                AppLog.log(tag, "本次記錄的數量  = " + eventLog.length());

            // 加入之前存檔的部分
            String eventsSer = SqliteCacheUtil.loadString(context, "BehaviorList");

            // A previous backlog is kept: the current events are appended after the older cached
            // ones and the combined list is written back.
            if (eventsSer != null && eventsSer.length() > 0) {

                if (debug)
                    AppLog.log(tag, "有前一次存檔資料  = " + eventsSer);

                JSONArray tEvent = new JSONArray(eventsSer);

                // mergeEvents appends into the freshly parsed cache array, so the live eventLog
                // itself is not modified by the merge.
                JSONArray nowEventLog = mergeEvents(tEvent, this.eventLog);
                SqliteCacheUtil.saveString(context, "BehaviorList", nowEventLog.toString());

            } else {
                if (eventLog.length() > 0) {
                    SqliteCacheUtil.saveString(context, "BehaviorList", this.eventLog.toString());
                }

            }

            // BehaviorLastData holds only the events of this call and overwrites any earlier
            // value; the older backlog survives only in BehaviorList.
            if (eventLog != null && eventLog.length() > 0) {
                String content = "";
                String uri = "";

                // The account parameter ac is added only when showTooltip is off and the host
                // reports a non-empty user, which requires context to be a PluginHost.
                if (CommonInfo.showTooltip) {
                    uri = "pid=" + context.getString(ResourceIds.app_pid) + "&org=" + org + "&uid=" + getUid() + "&log=";

                } else {
                    String ac = ((PluginHost) context).getCurrentUser();
                    if (!TextUtils.isEmpty(ac)) {
                        uri = "pid=" + context.getString(ResourceIds.app_pid) + "&org=" + org + "&uid=" + getUid() + "&ac=" + ac + "&log=";
                    } else {
                        uri = "pid=" + context.getString(ResourceIds.app_pid) + "&org=" + org + "&uid=" + getUid() + "&log=";
                    }
                }

                JSONArray behInfo = new JSONArray();
                try {
                    JSONObject sessionTime = new JSONObject();
                    sessionTime.put("session_d", SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, defaultIntervalSec) * 1000 / 1000);
                    behInfo.put(sessionTime);

                    JSONObject event = new JSONObject();
                    event.put("events", eventLog);
                    behInfo.put(event);

                    if (debug)
                        AppLog.log(tag, "物件 =  " + behInfo.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    content = uri + URLEncoder.encode(behInfo.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                if (content != null && content.length() > 0) {
                    SqliteCacheUtil.saveString(context, "BehaviorLastData", content);
                }

            }
            // Resetting here means the events just saved are not saved or uploaded a second time
            // by this instance.
            eventLog = new JSONArray();// 重設eventLog內容

            // Records the endpoint in effect now so beginSession replays to the same address even
            // if BEHAVIOR_URL changes before the next launch.
            SqliteCacheUtil.saveString(context, "BehaviorIP", SettingsStore.extras.getString(PrefKeys.BEHAVIOR_URL, serverUrl));

        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    /*
     * 結束session並儲存結束資料
     */
    public void endSession() {
        try {

            // Does nothing when recording is off or the carrier type is not 0. Otherwise a worker
            // thread closes the session and stores a session-end payload under BehaviorEnd; that
            // payload is not posted now but is sent by the next beginSession.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false) || (CarrierSession.getCarrierType() != 0)) {
                return;
            }
            if (debug)
                AppLog.log(tag, "儲存saveEnd");

            Thread closeThread = new Thread(new Runnable() {
                public void run() {
                    // The session flag is checked and cleared on the worker thread, so a session
                    // that was never opened stores no end record.
                    if (!sessionOpen) {
                        if (debug)
                            AppLog.log(tag, "尚未開始SESSION,不做");
                        return;
                    } else {
                        sessionOpen = false;
                    }
                    // sending just one event
                    String content = "";
                    String uri = "";

                    uri = "pid=" + context.getString(ResourceIds.app_pid) + "&org=" + org + "&uid=" + getUid() + "&log=";
                    JSONArray behInfo = new JSONArray();
                    try {
                        JSONObject sessionTime = new JSONObject();
                        // The end record carries the current timestamp and session_e "1", and the
                        // "session_e" text is what gives its later replay a short connect timeout
                        // in postRequest.
                        sessionTime.put("time", currentTimestamp());
                        sessionTime.put("session_e", "1");
                        behInfo.put(sessionTime);

                        if (debug)
                            AppLog.log(tag, behInfo.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        content = uri + URLEncoder.encode(behInfo.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    // Overwrites any earlier end record, so only the most recent session end is
                    // kept for replay.
                    if (content != null && content.length() > 0) {
                        SqliteCacheUtil.saveString(context, "BehaviorEnd", content);
                    }


                }
            });

            closeThread.start();


        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }

    }

    /*
     * 開啟session，並先送出前一次未處理的資料
     */
    public void beginSession() {
        try {
            // Does nothing when recording is off, the carrier type is not 0, or a session is
            // already open. Otherwise a worker first replays the payloads cached by saveToDb and
            // endSession, then posts a new session-begin record.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false) || (CarrierSession.getCarrierType() != 0)) {
                return;
            }
            if (sessionOpen)
                return;

            Thread openThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Also set on the worker thread, which covers an endSession worker that may
                    // have cleared the flag in between.
                    sessionOpen = true;

                    try {

                        final String bhavURL = SqliteCacheUtil.loadString(context, "BehaviorIP");
                        final String lastData = SqliteCacheUtil.loadString(context, "BehaviorLastData");
                        final String eData = SqliteCacheUtil.loadString(context, "BehaviorEnd");

                        // (1)先處理前一次未處理的資料
                        if (bhavURL != null && bhavURL.length() > 0 && eData != null && eData.length() > 0) {
                            if (lastData != null && lastData.length() > 0) {
                                if (debug)
                                    Log.d(tag, "last : " + lastData);
                                String response = postRequest(bhavURL, lastData);
                                if (debug)
                                    Log.d(tag, "last return: " + response);
                            }

                            if (debug)
                                Log.d(tag, "last end : " + eData);
                            String response = postRequest(bhavURL, eData);

                            if (debug)
                                Log.d(tag, "last end return: " + response);

                            // All four cache keys are removed whatever the posts returned,
                            // including BehaviorList, so those cached events are not merged back
                            // by loadSavedEvents later.
                            SqliteCacheUtil.deleteCache(context, "BehaviorList");
                            SqliteCacheUtil.deleteCache(context, "BehaviorIP");
                            SqliteCacheUtil.deleteCache(context, "BehaviorLastData");
                            SqliteCacheUtil.deleteCache(context, "BehaviorEnd");

                        } else {
                            if (debug)
                                Log.d(tag, "BU no data.");
                        }
                    } catch (Exception ex) {
                        if (debug)
                            AppLog.log(tag, "Sample BU error!!!!!!!");

                        ex.printStackTrace();
                    }


                    //(2)準備一次開啟session
                    String content = "";
                    String uri = "";
                    JSONArray behInfo = new JSONArray();
                    try {

                        uri = "pid=" + context.getString(ResourceIds.app_pid) + "&org=" + org + "&uid=" + getUid() + "&log=";

                        // The begin record holds the timestamp, session_b 1, the full buildMetrics
                        // object and the client IP, with "NO" when the IP is unknown.
                        JSONObject bev = new JSONObject();
                        bev.put("time", currentTimestamp());  /* Unix time */
                        bev.put("session_b", 1);  /* 1 session begin */


                        JSONObject metrics = new JSONObject();
                        metrics = buildMetrics(context);
                        bev.put("metrics", metrics);

                        String IPAddr = ANAConstants.ip;
                        if (IPAddr == null) IPAddr = "NO";

                        bev.put("ip", IPAddr);

                        behInfo.put(bev);

                        // If anything above throws, content keeps its last value, which may be "",
                        // and the post below still runs.
                        content = uri + URLEncoder.encode(behInfo.toString(), "UTF-8");

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The new session goes to the current BEHAVIOR_URL, while the replay above
                    // used the address cached at save time.
                    String ret = postRequest(SettingsStore.extras.getString(PrefKeys.BEHAVIOR_URL, serverUrl), content);
                    if (debug)
                        AppLog.log(tag, "BEGIN_SESSION" + "發送\n" + behInfo.toString() + "\nBEGIN_SESSION" + "回傳\n" + ret);

                }
            });
            openThread.start();

            // Setting the flag on the caller's thread right after start means later events on this
            // thread see an open session and do not start a second opener before the worker runs.
            sessionOpen = true;

        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    /*
     * 開始定時發送的Thread
     */
    public void startSenderThread() {
        try {

            // Does nothing when recording is off or the carrier type is not 0. Otherwise any
            // running sender is told to stop and a new one is started on a fresh thread.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false) || (CarrierSession.getCarrierType() != 0)) {
                return;
            }

            // 開始定時thread
            if (sender != null) {
                sender.stop();
                sender = null;
            }
            // The Thread object is not kept; the sender can only be ended through its stop flag.
            sender = new SessionSender();
            (new Thread(sender)).start();

        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    /**
     * 比對編輯前後的自選清單，記錄新增與刪除的股票
     */
    public synchronized void addEditCustomList(String initList, String itemStrEnd) {

        try {
            // Both strings use the "grp:id,id@grp:..." form and are compared group by group at the
            // same position. For example, initial "1:A,B" and edited "1:B,C" give add [C] and del
            // [A]. Any empty or null input records nothing.
            if (initList == null || itemStrEnd == null || initList.length() == 0 || itemStrEnd.length() == 0) {
                return;
            }

            String[] initListArray = initList.split("@");
            String[] editListArray = itemStrEnd.split("@");


            JSONObject finalizedObject = new JSONObject();

            JSONArray changeArray = new JSONArray();

            for (int i = 0; i < initListArray.length; i++) {
                JSONArray addStocks = new JSONArray();
                JSONArray delStocks = new JSONArray();

                String checkGroup1 = initListArray[i].split(":")[0];
                // Indexes the edited list by the initial list's positions, so an edited list with
                // fewer groups throws, the catch prints it, and nothing is queued; extra edited
                // groups are ignored.
                String checkGroup2 = editListArray[i].split(":")[0];

                // Groups whose ids differ at the same position are skipped rather than matched by
                // id.
                if (checkGroup1.equals(checkGroup2) == false)
                    continue;

                List<String> listOne = null;
                List<String> listTwo = null;

                if (initListArray[i].split(":").length > 1) {
                    listOne = new ArrayList<String>(Arrays.asList(initListArray[i].split(":")[1].split(",")));
                } else {
                    listOne = new ArrayList<String>();
                }

                if (editListArray[i].split(":").length > 1) {
                    listTwo = new ArrayList<String>(Arrays.asList(editListArray[i].split(":")[1].split(",")));
                } else {
                    listTwo = new ArrayList<String>();
                }
                // 先找新編輯內容裡多出來的股票
                List<String> listOnlyTwo = new ArrayList<String>(listTwo);
                // removeAll drops every occurrence, so an id present in both lists never appears
                // as added.
                listOnlyTwo.removeAll(listOne);

                String aNames = "";
                if (listOnlyTwo.size() > 0) {
                    for (int j = 0; j < listOnlyTwo.size(); j++) {
                        aNames += listOnlyTwo.get(j) + ",";
                        addStocks.put(listOnlyTwo.get(j));
                    }

                }

                // 找出兩者共有的股票，剩下的為刪除的股票
                List<String> same = new ArrayList<String>(listTwo);
                // After removing the ids shared with the edited list, what remains of the initial
                // list is the deleted set.
                same.retainAll(listOne);
                listOne.removeAll(same);

                String delNames = "";
                if (listOne.size() > 0) {
                    for (int j = 0; j < listOne.size(); j++) {
                        delNames += listOne.get(j) + ",";
                        delStocks.put(listOne.get(j));
                    }
                }

                // Groups with no change produce no entry, and the event is queued only if at least
                // one group changed.
                if (addStocks.length() > 0 || delStocks.length() > 0) {
                    JSONObject modObject = new JSONObject();
                    modObject.put("grp_id", checkGroup1);  /* group_id */
                    modObject.put("add", addStocks);  /* J-array add */
                    modObject.put("del", delStocks);  /* J-array delete */

                    changeArray.put(modObject);
                }


            }

            finalizedObject.put("alter", changeArray);

            if (changeArray.length() > 0) {
                queueEvent("GlobalEventEditCustomList", finalizedObject);
            }


        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }

    }

    public synchronized void addMsgClickEvent(String onOff, String msgId, String msgType, String msgsno) {
        try {
            // Unlike most recorders this one does not check the carrier type; beginSession applies
            // that check before a session opens.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            } else if (eventLog == null) { // 清單不可為空值
                if (debug)
                    AppLog.log(tag, "eventsLogArray = new JSONArray();");
                eventLog = new JSONArray();
            }
            if (!sessionOpen) {
                beginSession();
            }

            String keyTag = getBehaviorKey("PersonalMsgClick");
            if (keyTag != null && keyTag.length() > 0) {

                // The onOff text is appended directly to the configured code, so addEventOrDefer's
                // "01" yields the code followed by "01".
                keyTag += onOff;

                if (debug)
                    AppLog.log(tag, "queue新增(" + keyTag + ")");


                try {
                    JSONObject innerT = new JSONObject();
                    innerT.put("id", msgId);  /* 消息id */
                    innerT.put("cat", msgType);  /* 消息类型 */
                    // msgsno is included only when non-empty; a null msgsno throws outside the
                    // JSONException catch, and the outer catch drops the event.
                    if (!msgsno.equals(""))
                        innerT.put("msgsno", msgsno);

                    JSONObject item = new JSONObject();
                    item.put("key", keyTag);  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */
                    item.put("extra", innerT);

                    if (debug)
                        AppLog.log(tag, "清單新增 " + item.toString());

                    eventLog.put(item);

                    if (debug) {
                        Toast.makeText(context, item.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }

    }

    public synchronized void addStockInfoViewEvent(Activity activity, String code) {
        try {
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            } else if (eventLog == null) { // 清單不可為空值
                if (debug)
                    AppLog.log(tag, "eventsLogArray = new JSONArray();");
                eventLog = new JSONArray();
            }
            if (!sessionOpen) {
                beginSession();
            }

            // The view code is read before the key check so it reflects the fragment currently in
            // the content frame.
            String viewCode = getViewCode(activity);

            String keyTag = getBehaviorKey("StockInfoViewSelect");

            if (keyTag != null && keyTag.length() > 0) {
                if (debug)
                    AppLog.log(tag, "queue新增(" + keyTag + ")");


                try {
                    JSONObject innerT = new JSONObject();
                    // With showTooltip on, the view tag is omitted and only the code is sent.
                    if (!CommonInfo.showTooltip) {
                        innerT.put("view", viewCode);  /* 畫面標籤碼 */
                    }
                    innerT.put("code", code);  /*  代碼 */


                    JSONObject item = new JSONObject();
                    item.put("key", keyTag);  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */
                    item.put("extra", innerT);

                    if (debug)
                        AppLog.log(tag, "清單新增 " + item.toString());

                    eventLog.put(item);

                    if (debug) {
                        Toast.makeText(context, item.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }

    }

    public synchronized void addTechnicalDiagramEvent(Activity activity, int frequency) {
        try {
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            } else if (eventLog == null) { // 清單不可為空值
                if (debug)
                    AppLog.log(tag, "eventsLogArray = new JSONArray();");
                eventLog = new JSONArray();
            }
            if (!sessionOpen) {
                beginSession();
            }

            String viewCode = getViewCode(activity);

            String keyTag = getBehaviorKey("TechnicalDiagramFrequencyChange");

            if (keyTag != null && keyTag.length() > 0) {

                // The frequency index picks a suffix appended to the configured code, so frequency
                // 3 gives the code followed by "_min30"; indices outside 0 to 10 get "_NA".
                switch (frequency) {
                    case 0: // 1分鐘
                        keyTag += "_min01";
                        break;
                    case 1: // 5分鐘
                        keyTag += "_min05";
                        break;
                    case 2: // 15分鐘
                        keyTag += "_min15";
                        break;
                    case 3: // 30分鐘
                        keyTag += "_min30";
                        break;
                    case 4: // 60分鐘
                        keyTag += "_min60";
                        break;
                    case 5: // 日
                        keyTag += "_day";
                        break;
                    case 6: // 週
                        keyTag += "_week";
                        break;
                    case 7: // 月
                        keyTag += "_month";
                        break;
                    case 8: // 還原日
                        keyTag += "_rvday";
                        break;
                    case 9: // 還原週
                        keyTag += "_rvweek";
                        break;
                    case 10: // 還原月
                        keyTag += "_rvmonth";
                        break;
                    default: // 沒有
                        keyTag += "_NA";
                        break;
                }


                if (debug)
                    AppLog.log(tag, "queue新增(" + keyTag + ")");


                try {
                    JSONObject innerT = new JSONObject();
                    innerT.put("view", viewCode);  /* 畫面標籤碼 */

                    JSONObject item = new JSONObject();
                    item.put("key", keyTag);  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */
                    item.put("extra", innerT);

                    if (debug)
                        AppLog.log(tag, "清單新增 " + item.toString());

                    eventLog.put(item);

                    if (debug) {
                        Toast.makeText(context, item.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }

    }

    public synchronized void addEventOrDefer(String params0, String params1, String params2) {
        try {
            // While recording is off, only the latest call's arguments are remembered for
            // flushDeferred; once enabled, the click is recorded immediately with onOff "01".
            // Exceptions are swallowed without logging.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                pendingQueued = true;
                pendingParams = new String[3];
                pendingParams[0] = params0;
                pendingParams[1] = params1;
                pendingParams[2] = params2;
            } else {
                addMsgClickEvent("01", params0, params1, params2);
            }
        } catch (Exception ex) {
        }
    }

    public void flushDeferred() {
        // The flag is cleared before replaying, so the deferred click is replayed at most once; if
        // recording is still off then, addMsgClickEvent returns and the click is not kept.
        if (pendingQueued) {
            pendingQueued = false;
            if (pendingParams != null && pendingParams.length == 3) {
                addMsgClickEvent("01", pendingParams[0], pendingParams[1], pendingParams[2]);
            }
        }
    }

    public synchronized void addEvent(Context context, String event) {

        try {
            // A non-null context replaces the stored one, which also changes the context used by
            // later uploads and config lookups.
            if (context != null) {
                this.context = context;
            }
            addEventByKey(event);
        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    public synchronized void addEventByKey(String event) {

        try {
            // Records a bare {key, time} item, with display-mode extra only under showTooltip.
            // Unlike queueEvent, it creates eventLog itself when the log is null.
            if (SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                if (event == null)
                    return;

                if (eventLog == null) {
                    if (debug)
                        AppLog.log(tag, "eventsLogArray = new JSONArray();");
                    eventLog = new JSONArray();
                }
                // The session is opened only for events that actually map to a code, so unmapped
                // names never trigger a session.
                if (getBehaviorKey(event) != null && getBehaviorKey(event).length() > 0 && !sessionOpen) {
                    beginSession();
                }

                if (debug)
                    AppLog.log(tag, "queue新增(" + event + "/" + getBehaviorKey(event) + ")");


                if (getBehaviorKey(event) != null && getBehaviorKey(event).length() > 0) {

                    try {
                        JSONObject item = new JSONObject();

                        item.put("key", getBehaviorKey(event));  /* behavior code */
                        item.put("time", currentTimestamp());  /* unix timestamp */

                        if (CommonInfo.showTooltip) {
                            JSONObject extra = new JSONObject();
                            putDisplayMode(extra);
                            item.put("extra", extra);
                        }

                        eventLog.put(item);

                        if (debug) {
                            AppLog.log(tag, "清單新增 " + item.toString());
                            Toast.makeText(context, item.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    public synchronized void addBottomMenuClick(Activity activity, String action, int position) {
        try {
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            } else if (eventLog == null) { // 清單不可為空值
                if (debug)
                    AppLog.log(tag, "eventsLogArray = new JSONArray();");
                eventLog = new JSONArray();
            }
            if (!sessionOpen) {
                beginSession();
            }

            // The zero-based position becomes a two-digit, one-based suffix: position 0 gives "01"
            // and position 11 gives "12".
            String buttonCode = String.valueOf((position + 1));
            String viewCode = getViewCode(activity);

            if (buttonCode.length() < 2) {
                buttonCode = "0" + buttonCode;
            }

            String keyTag = getBehaviorKey("bottomMenuClick");

            if (keyTag != null && keyTag.length() > 0) {
                keyTag += buttonCode;  // 點選點(順序)

                if (debug)
                    AppLog.log(tag, "queue新增(" + keyTag + ")");

                try {
                    JSONObject detailInnerTag = new JSONObject();

                    detailInnerTag.put("func_code", action);
                    detailInnerTag.put("view", viewCode);
                    if (CommonInfo.showTooltip) {
                        putDisplayMode(detailInnerTag);
                    }

                    JSONObject item = new JSONObject();
                    item.put("key", keyTag);  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */
                    item.put("extra", detailInnerTag);

                    if (debug)
                        AppLog.log(tag, "清單新增 " + item.toString());

                    eventLog.put(item);

                    if (debug) {
                        Toast.makeText(context, item.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }

    }

    public synchronized void addDetailFrameEvent(String[] funlist, int position, boolean isLandscape, STKItem stockItem) {
        try {
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            }

            // A position outside funlist throws, and the outer catch drops the event.
            String funCode = funlist[position];
            String frameTag = "detailFrameDoubleViewExpandTab";
            // Landscape uses the tab key and portrait the double-click key; the mapped function
            // code is appended to whichever is configured, so landscape BestFiveFrame gives the
            // tab code followed by "22".
            if (!isLandscape) {
                frameTag = "detailFrameDoubleViewExpandDoubleClick";
            }

            if (funCode.equals("TransactionDetail")) {
                funCode = "11";
            } else if (funCode.equals("RTDiagram")) {
                funCode = "12";
            } else if (funCode.equals("TechniqueDiagram")) {
                funCode = "13";
            } else if (funCode.equals("StockInfoMenu")) {
                funCode = "14";
            } else if (funCode.equals("TrendAnalysis")) {
                funCode = "15";
            } else if (funCode.equals("FinanceAnalysis")) {
                funCode = "16";
            } else if (funCode.equals("DetailQuoteFrame")) {
                funCode = "21";
            } else if (funCode.equals("BestFiveFrame")) {
                funCode = "22";
            } else if (funCode.equals("DealVolFrame")) {
                funCode = "23";
            } else if (funCode.equals("NewsList")) {
                funCode = "24";
            } else if (funCode.equals("AlertNotification")) {
                funCode = "25";
            } else {
                return;
            }

            if (eventLog == null) {
                if (debug)
                    AppLog.log(tag, "eventsLogArray = new JSONArray();");
                eventLog = new JSONArray();
            }
            if (!sessionOpen) {
                beginSession();
            }

            String keyTag = getBehaviorKey(frameTag);

            if (keyTag != null && keyTag.length() > 0) {
                keyTag += funCode;

                if (debug)
                    AppLog.log(tag, "queue新增(" + keyTag + ")");


                try {
                    JSONObject item = new JSONObject();
                    item.put("key", keyTag);  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */

                    JSONObject extra = new JSONObject();

                    String tMarket = "", tType = "";
                    // A null stock item, market or type is sent as "", so the extra always has
                    // both keys.
                    if (stockItem == null) {
                        tMarket = "";
                        tType = "";
                    } else {
                        if (stockItem.marketType == null) {
                            tMarket = "";
                        } else {
                            tMarket = stockItem.marketType;
                        }

                        if (stockItem.type == null) {
                            tType = "";
                        } else {
                            tType = stockItem.type;
                        }
                    }

                    extra.put("market", tMarket);
                    extra.put("type", tType);

                    item.put("extra", extra);

                    if (debug)
                        AppLog.log(tag, "清單新增 " + item.toString());

                    eventLog.put(item);

                    if (debug) {
                        Toast.makeText(context, item.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }


    }

    public synchronized void addSimpleEvent(String eventName, String extLabel, String extValue) {
        try {
            // Display-mode fields go in first and the label last, so a label named dismode or
            // menumode would win. Enablement is left to queueEvent, which applies the display mode
            // again with the same values.
            JSONObject extra = new JSONObject();
            if (CommonInfo.showTooltip) {
                putDisplayMode(extra);
            }
            extra.put(extLabel, extValue);

            getInstance().queueEvent(eventName, extra);
        } catch (JSONException e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }

    public synchronized void queueEvent(String event, JSONObject inner) {

        try {

            // Appends to eventLog without creating it, so callers rely on setContext or another
            // add method having initialized the log; a null log throws and the event is dropped by
            // the catch.
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            }

            if (getBehaviorKey(event) != null && getBehaviorKey(event).length() > 0 && !sessionOpen) {
                beginSession();
            }

            if (debug)
                AppLog.log(tag, "queue新增(" + event + "/" + getBehaviorKey(event) + ") " + inner.toString());

            if (getBehaviorKey(event) != null && getBehaviorKey(event).length() > 0) {
                if (debug)
                    AppLog.logBehavior("Bhav:" + event + "/" + getBehaviorKey(event));
                try {
                    JSONObject item = new JSONObject();

                    // putDisplayMode writes into the caller's object, so the JSON passed in is
                    // changed as well as queued.
                    if (CommonInfo.showTooltip) {
                        putDisplayMode(inner);
                    }

                    item.put("key", getBehaviorKey(event));  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */
                    item.put("extra", inner);

                    // The item holds a reference to inner, so changes the caller makes to that
                    // object before upload are also sent.
                    eventLog.put(item);

                    if (debug) {
                        AppLog.log(tag, "清單新增 " + item.toString());
                        try {
                            Toast.makeText(context, item.toString(),
                                    Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException ex) {
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            e.printStackTrace();
        }
    }


    public synchronized void addMenuClick(String itemId) {
        try {
            if (!SettingsStore.extras.getBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, false)) {
                return;
            }


            String index = "";

            // Only these menu ids are recorded, each mapped to a two-digit slot appended to the
            // configured code; MENU_I25, for example, gives slot "08". Unlisted ids return without
            // recording, and a null id throws to the catch.
            if (itemId.equals("MENU_I1")) {
                index = "00";

            } else if (itemId.equals("MENU_I2")) {
                index = "01";

            } else if (itemId.equals("MENU_I3")) {
                index = "02";

            } else if (itemId.equals("MENU_I4")) {
                index = "03";

            } else if (itemId.equals("MENU_I5")) {
                index = "04";

            } else if (itemId.equals("MENU_I6")) {
                index = "05";

            } else if (itemId.equals("MENU_I7")) {
                index = "06";

            } else if (itemId.equals("MENU_I9")) {
                index = "07";

            } else if (itemId.equals("MENU_I25")) {
                index = "08";

            } else if (itemId.equals("MENU_I15")) {
                index = "09";

            } else if (itemId.equals("MENU_I16")) {
                index = "10";

            } else if (itemId.equals("MENU_I18")) {
                index = "11";

            } else if (itemId.equals("MENU_I42")) {
                index = "12";

            } else if (itemId.equals("MENU_I19")) {
                index = "13";

            } else if (itemId.equals("MENU_I37")) {
                index = "14";

            } else if (itemId.equals("MENU_I10")) {
                index = "15";

            } else if (itemId.equals("MENU_I22")) {
                index = "16";

            } else if (itemId.equals("MENU_I29")) {
                index = "17";

            } else if (itemId.equals("MENU_I39")) {
                index = "18";

            } else if (itemId.equals("MENU_I30")) {
                index = "19";

            } else if (itemId.equals("MENU_I41")) {
                index = "20";

            } else if (itemId.equals("MENU_I87")) {
                index = "21";

            } else {
                return;
            }

            if (eventLog == null) {
                if (debug)
                    AppLog.log(tag, "eventsLogArray = new JSONArray();");
                eventLog = new JSONArray();
            }
            if (!sessionOpen) {
                beginSession();
            }

            String eventValue = getBehaviorKey("menuClick");

            if (eventValue != null && eventValue.length() > 0) {
                eventValue += index;  // 點選點(順序)

                if (debug)
                    AppLog.log(tag, "queue新增(" + eventValue + ")");

                try {
                    JSONObject item = new JSONObject();
                    item.put("key", eventValue);  /* behavior code */
                    item.put("time", currentTimestamp());  /* unix timestamp */

                    eventLog.put(item);

                    if (debug) {
                        AppLog.log(tag, "清單新增 " + item.toString());
                        Toast.makeText(context, item.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }

    }

    public synchronized void addEventWithIndex(Context context, String event, int index) {
        try {

            // The index is appended as plain text before lookup, so "Tab" with index 3 is looked
            // up as "Tab3" in the behavior table.
            event += index;
            addEvent(context, event);

        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }

    }

    // 放入右方選單事件
    public synchronized void addRightMenuClick(String index) {

        try {

            if (debug)
                AppLog.log(tag, "(尚未實作)addToQueueWithRightMenuClick " + index);

        } catch (Exception ex) {
            if (debug)
                AppLog.log(tag, "Sample BU error!!!!!!!");
            ex.printStackTrace();
        }
    }

    public String getUid() {
        String uid = "saDefault";


        try {
            // The uid is chosen in order: the handler's account id when it supplies a custom uid,
            // then the hashed phone number, then a value derived from the token. Without a token,
            // the hashed anonymous id is used, and any exception yields "saException".
            if (PluginRegistry.actionHandler.hasCustomUid()) {
                uid = PluginRegistry.actionHandler.getAccountId();
            } else {
                if (PhoneStore.getPhone() != null && PhoneStore.getPhone().length() > 0) {
                    uid = encodeUidSimple(PhoneStore.getPhone());
                } else {


                    if (CommonInfo.token != null && CommonInfo.token.length() > 0)
                    {
                        // With showLegend the host derives the value from the token, which
                        // requires context to be a PluginHost; otherwise CommonInfo.timeout
                        // selects the encoder, and every value except 100001 uses encodeUidSimple.
                        if (CommonInfo.showLegend) {
                            uid = ((PluginHost) context).getCustomValue(CommonInfo.token);
                        } else {
                            switch (CommonInfo.timeout) {
                                case 100001:
                                    uid = encodeUidByType(CommonInfo.token);
                                    break;

                                case 100003:
                                    uid = encodeUidSimple(CommonInfo.token);
                                    break;

                                default:
                                    uid = encodeUidSimple(CommonInfo.token);
                                    break;
                            }
                        }
                    } else {
                        uid = encodeUidSimple(PluginRegistry.stockService.getAnonymousId());
                    }
                }
            }
        } catch (Exception ex) {
            uid = "saException";
        }


        return uid;
    }

    private String encodeUidSimple(String token) {
        // Returns "saFAIL0" for a null token. Otherwise it appends a fixed suffix, hashes the
        // result with Hasher, uppercases it and prefixes "0", so equal tokens always give equal
        // ids.
        String newToken = "saFAIL0";

        if (token == null) {
            return newToken;
        }
        token = token + "2563";

        newToken = "0" + new Hasher().hash(token).toUpperCase();

        return newToken;
    }

    private String encodeUidByType(String token) {
        String newToken = "saFAIL0";

        // Only a 10-character token whose second character is "1" or "2" gets a type-specific
        // suffix and a matching leading digit. For example, such a token with second character "2"
        // yields "2" plus its uppercased hash, and every other token falls back to
        // encodeUidSimple.
        if (token != null && token.length() == 10) {
            if (token.substring(1, 2).equals("1"))
            {
                token = token + "8613";
                newToken = "1" + new Hasher().hash(token).toUpperCase();

            } else if (token.substring(1, 2).equals("2"))
            {
                token = token + "6982";
                newToken = "2" + new Hasher().hash(token).toUpperCase();

            } else {
                newToken = encodeUidSimple(token);
            }
        } else {
            newToken = encodeUidSimple(token);
        }

        return newToken;
    }

}
