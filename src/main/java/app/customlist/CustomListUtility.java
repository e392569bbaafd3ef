/*
 * Keeps the user's stock lists consistent across three stores: a string cache (SqliteCacheUtil,
 * keyed by CommonInfo.appVersion and CommonInfo.token), the FinanceDatabase record table, and the
 * static fields of this class. List ids and names are cached as comma-separated "id:name" strings
 * under the LIST_NAME_, SEC_LIST_NAME_ and OSF_LIST_NAME_ keys. Stock membership travels as
 * "id:code,code@id:...@" strings, which saveListStocks turns into StockRecord rows and
 * encodeListStocks rebuilds from the database. reloadLists refills the static arrays and seeds
 * defaults, and configuration properties decide which list families appear and in what order.
 * CloudLoadTask reads each list's codes in the background and hands a Bundle to a ResultCallback.
 */
package app.customlist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import app.db.model.StockRecord;
import app.crashreport.CrashLogWriter;
import app.garriro.FinanceDatabase;
import app.model.DualValue;
import app.plugin.PluginRegistry;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomListUtility {
    /**
     * Receives the notifyGroupStockNames event once setSyncCallback has stored it; while it is
     * null, that method sends nothing.
     */
    private static UpdateCallback syncCallback;
    /**
     * Raw "id:codes" entries parsed by reloadLists. ensureLoaded treats null as "not loaded yet",
     * and reset sets it back to null.
     */
    private static Vector<String> groupEntries;
    /**
     * Rebuilt by reloadLists with one "id:name" entry per stored SEC entry; entries without a name
     * take it from configuration through getNewSecListName.
     */
    private static Vector<String> secListNames;
    /**
     * Parallel arrays split from CUSTOM_LIST_OSF_A_CODE and CUSTOM_LIST_OSF_A_NAME, so index i of
     * the codes pairs with index i of the names.
     */
    private static String[] osfACodes;
    private static String[] osfANames;

    /**
     * The "id:name" strings of the LIST_NAME_ cache entry. reloadLists replaces the Vector on
     * every call, and getListName reloads while it is null.
     */
    public static Vector<String> listNames;
    /**
     * Final stored entries after reloadLists merges configuration defaults. Each stays null until
     * a reload runs with the matching configuration key present.
     */
    public static String[] secListEntries;
    public static String[] osfListEntries;
    /**
     * Parallel arrays from NEW_SECURITIES_CUSTOM_LIST_CODE and _NAME. getListNameBundle also reads
     * newSecNames by an entry's position in the stored SEC list.
     */
    public static String[] newSecCodes;
    public static String[] newSecNames;

    /**
     * Set from outside this class. saveListStocks uses it only for codes that have no earlier
     * database record, taking their market type and name from here; null skips that lookup.
     */
    public static ArrayList<STKItem> stockItems;

    /**
     * DRATETO-type lists are included only when the type asks for them, the cloud list setting is
     * off, and the stock service reports custom lists as available.
     */
    private static boolean isDratetoListEnabled(Context context, EnumSet.CustomListType type) {
        boolean isDratetoType = type == EnumSet.CustomListType.DRATETO
                || type == EnumSet.CustomListType.DRATETO_SECURITIES
                || type == EnumSet.CustomListType.ALL;
        // True when the configuration lacks CloudListSetting in APP_SET_Code, or when the stored
        // preference is false, so configuring the setting and leaving it on hides these lists.
        boolean notCloudList = !isCloudListSettingEnabled(context);
        return isDratetoType && notCloudList && PluginRegistry.stockService.isShowCustomList();
    }

    /**
     * Only the type decides: OSF and ALL include OSF lists, every other type excludes them.
     */
    private static boolean isOsfListEnabled(Context context, EnumSet.CustomListType type) {
        return type == EnumSet.CustomListType.OSF || type == EnumSet.CustomListType.ALL;
    }

    /**
     * SEC lists show for SECURITIES, DRATETO_SECURITIES and ALL unless the cloud setting is
     * configured and switched off. With the setting configured and on, SEC lists show while
     * DRATETO lists hide.
     */
    private static boolean isSecListEnabled(Context context, EnumSet.CustomListType type) {
        Properties m_prop = AppConfigHelper.getConfig(context);
        EncryptedPreferences m_Pref = new EncryptedPreferences(context);
        m_Pref.initDefault();
        boolean isCloudSettingEnabled = m_Pref.getBoolean3("CloudListSetting", true);
        boolean isCloudSettingConfigured = m_prop.getProperty("APP_SET_Code", "").contains("CloudListSetting");
        boolean isSecType = type == EnumSet.CustomListType.SECURITIES
                || type == EnumSet.CustomListType.DRATETO_SECURITIES
                || type == EnumSet.CustomListType.ALL;
        // Example: APP_SET_Code without "CloudListSetting" makes the result depend only on the
        // type; with it present and the preference stored as false, the result is false for every
        // type.
        return isSecType && (!isCloudSettingConfigured || isCloudSettingEnabled);
    }

    /**
     * True only when APP_SET_Code contains "CloudListSetting" and the preference, read with a
     * default of true, is true. With the key configured and no preference stored, the result is
     * true.
     */
    public static boolean isCloudListSettingEnabled(Context context) {
        Properties m_prop = AppConfigHelper.getConfig(context);
        EncryptedPreferences m_Pref = new EncryptedPreferences(context);
        m_Pref.initDefault();
        boolean isCloudSettingEnabled = m_Pref.getBoolean3("CloudListSetting", true);
        return m_prop.getProperty("APP_SET_Code", "").contains("CloudListSetting")
                && isCloudSettingEnabled;
    }

    /**
     * Reads the id list written by saveListIdEntries and returns null when nothing is stored.
     * String.split drops trailing empty strings, so "1,2,3," yields ["1","2","3"].
     */
    public static String[] getListIds(Context context, String productID, String userID) {
        String listidDefValue = SqliteCacheUtil.loadString(context, "LIST_ID_" + productID + "_" + userID);

        if (listidDefValue == null) {
            return null;
        } else {
            return listidDefValue.split(",");
        }
    }

    /**
     * Replaces any earlier callback; passing null turns the notification in notifyGroupStockNames
     * off.
     */
    public static void setSyncCallback(UpdateCallback callback) {
        syncCallback = callback;
    }

    /**
     * Acts only when gid is among the ids from getAllListNames(ALL) and CustomGroupManager has a
     * non-null array for it. It then builds one StockRecord per stock, tagged with the current
     * product and token, and hands all of them to removeCustomInfos. An empty input list does
     * nothing.
     */
    public static void saveStocksToGroup(final Context context, String gid, ArrayList<STKItem> stocksToSave) {
        FinanceDatabase fdb = new FinanceDatabase(context);
        if (!stocksToSave.isEmpty()) {
            // Despite the method name, this list holds ids, because getAllListNames collects list
            // codes.
            ArrayList<String> groupIds = getAllListNames(context, EnumSet.CustomListType.ALL);
            ArrayList<DualValue> data = new ArrayList<>();
            for (String id : groupIds) {
                if (gid.equals(id)) {
                    String[] groupStocks = CustomGroupManager.getGroupStringArray(context, id);
                    if (groupStocks != null) {
                        for (STKItem stk : stocksToSave) {
                            StockRecord dbData = new StockRecord();
                            dbData.setProductId(CommonInfo.appVersion);
                            dbData.setUserId(CommonInfo.token);
                            dbData.setGroupId(id);
                            dbData.setStkCode(stk.code);
                            dbData.setStkName(stk.name);
                            dbData.setStkType(stk.type);
                            dbData.setStkMarketType(stk.marketType);
                            data.add(dbData);
                        }
                    }
                }
            }
            // Runs even when no group matched, in which case the list passed in is empty.
            fdb.removeCustomInfos(data);
        }
    }

    /**
     * For every entry of groupIndexs equal to addedGroups, builds records only when that group
     * already has database rows and its id is among the stored list ids. The collected records
     * then go to removeCustomInfos; an empty stocksToAdd does nothing.
     */
    public static void addStocksToGroups(final Context context, String addedGroups, String[] groupIndexs, ArrayList<STKItem> stocksToAdd) {
        FinanceDatabase fdb = new FinanceDatabase(context);
        if (!stocksToAdd.isEmpty()) {
            String[] groupIds = getListIds(context, CommonInfo.appVersion, CommonInfo.token);
            ArrayList<DualValue> data = new ArrayList<>();
            for (String groupIndex : groupIndexs) {
                String gid = groupIndex;
                if (addedGroups.equals(gid)) {
                    List<DualValue> groupStocks = fdb.getCustomInfosByGroup(CommonInfo.appVersion, CommonInfo.token, gid);
                    // A group with no existing rows is skipped entirely, so no records are built
                    // for it.
                    boolean isExistGroupStocks = groupStocks != null && !groupStocks.isEmpty();
                    for (String id : groupIds) {
                        if (id.equals(gid) && isExistGroupStocks) {
                            for (STKItem stk : stocksToAdd) {
                                StockRecord dbData = new StockRecord();
                                dbData.setProductId(CommonInfo.appVersion);
                                dbData.setUserId(CommonInfo.token);
                                dbData.setGroupId(gid);
                                dbData.setStkCode(stk.code);
                                dbData.setStkName(stk.name);
                                dbData.setStkType(stk.type);
                                dbData.setStkMarketType(stk.marketType);
                                data.add(dbData);
                            }
                            // Stops at the first matching stored id, so a repeated id cannot add
                            // the same stocks twice for one group entry.
                            break;
                        }
                    }
                }
            }
            fdb.removeCustomInfos(data);
        }
    }

    /**
     * Collects the distinct stock names stored for gid in the group bundle, but only when gid is
     * one of the ids from getAllListNames(ALL). The callback is still invoked with an empty set
     * when nothing matched.
     */
    public static void notifyGroupStockNames(Context context, String gid) {
        ArrayList<String> groupIds = getAllListNames(context, EnumSet.CustomListType.ALL);
        BaseBundle data = CustomGroupManager.getGroupBundle(context);
        // A HashSet drops repeated names and does not keep the order of the array.
        Set<String> updatedStockNames = new HashSet<>();
        for (String id : groupIds) {
            if (gid.equals(id)) {
                String[] groupStockNames = data.getStringArray(id);
                if (groupStockNames != null) {
                    for (String name : groupStockNames) {
                        if (!updatedStockNames.contains(name)) {
                            updatedStockNames.add(name);
                        }
                    }
                }
            }
        }
        if (syncCallback != null) {
            Bundle notifyData = new Bundle();
            notifyData.putString("GID", gid);
            // The event name and a Bundle carrying "GID" identify the update for the receiver.
            syncCallback.onUpdate(context, "saveCustomerListStockName", notifyData, updatedStockNames);
        }
    }

    /**
     * Keeps the text before the first colon of each "@"-separated entry and joins the parts with
     * trailing commas. Example: "1:2330,2317@2:@" splits into "1:2330,2317" and "2:" (the empty
     * piece after the final @ is dropped), which gives "1,2,".
     */
    public static java.lang.Boolean saveListIdEntries(Context context, String productID, String userID, String listNames) {
        StringBuilder listidDefValue = new StringBuilder();
        String[] entries = listNames.split("@");
        for (String entry : entries) {
            listidDefValue.append(entry.split(":")[0]);
            listidDefValue.append(",");
        }

        // trim removes only whitespace, so the trailing comma is stored and getListIds' split
        // later discards it.
        return SqliteCacheUtil.saveString(context, "LIST_ID_" + productID + "_" + userID, listidDefValue.toString().trim());
    }

    /**
     * Calls reloadLists once; later calls do nothing until reset clears groupEntries.
     */
    public static void ensureLoaded(Context context) {
        if (groupEntries == null) {
            reloadLists(context);
        }
    }

    /**
     * Rewrites all records of this product and user from an "id:code,code@..." string. It stores
     * the id list first, then builds one StockRecord per code and replaces the user's rows in one
     * call.
     */
    public static void saveListStocks(Context context, String productID, String userID, String listsValue, String gid) {
        saveListIdEntries(context, productID, userID, listsValue);

        DebugLog.log("CustomStockUtilityV2::updateDb() == " + listsValue);

        // An entry such as "2:" splits into one part only, so it adds no records for that group.
        String[] entries = listsValue.split("@");
        FinanceDatabase fdb = new FinanceDatabase(context);
        ArrayList<DualValue> data = new ArrayList<>();
        String[] arr;
        int stkCount;
        int stkIndex;
        for (String entry : entries) {
            arr = entry.split(":");
            if (arr.length > 1) {
                String[] stks = arr[1].split(",");
                // Existing rows are read once per group, before the per-code loop, so each code
                // can look up its earlier record.
                ArrayList<DualValue> oldDataList = fdb.getCustomInfosByGroup(productID, userID, arr[0]);
                stkCount = stks.length;

                for (stkIndex = 0; stkIndex < stkCount; ++stkIndex) {
                    String stk = stks[stkIndex];
                    StockRecord oldData = null;
                    StockRecord dbData = new StockRecord();
                    dbData.setProductId(productID);
                    dbData.setUserId(userID);
                    dbData.setGroupId(arr[0]);
                    dbData.setStkCode(stk);
                    // The code doubles as the name until an earlier record or stockItems supplies
                    // a real one.
                    dbData.setStkName(stk);
                    if (oldDataList != null && !oldDataList.isEmpty()) {
                        Iterator<DualValue> fiCustomInfo = oldDataList.iterator();

                        while (fiCustomInfo.hasNext()) {
                            DualValue temp = fiCustomInfo.next();
                            StockRecord temp_d_s = (StockRecord) temp;
                            // Matches on product, user and group through matchesKeyAndGroup, and
                            // also on the exact code; the first hit wins.
                            if (temp_d_s.matchesKeyAndGroup(productID, userID, arr[0]) && temp_d_s.getStkCode().equals(stk)) {
                                oldData = temp_d_s;
                                break;
                            }
                        }

                        // The sound flag is "true" only when an earlier record exists and its flag
                        // is anything other than "false". A new code, or a group with no rows,
                        // always starts at "false".
                        if (oldData == null) {
                            dbData.setSoundFlag("false");
                        } else if (oldData.getSoundFlag().equals("false")) {
                            dbData.setSoundFlag("false");
                        } else {
                            dbData.setSoundFlag("true");
                        }
                    } else {
                        dbData.setSoundFlag("false");
                    }

                    // Only logs; the record is built the same way for every group.
                    if (arr[0].equals(gid)) {
                        DebugLog.log("CustomStockUtilityV2::updateDb(" + gid + ") == " + dbData.getStkCode());
                    }

                    // An earlier record's market type and name take priority over stockItems. When
                    // neither has the code, the market type stays unset and the name stays equal
                    // to the code.
                    if (oldData != null) {
                        dbData.setStkMarketType(oldData.getStkMarketType());
                        dbData.setStkName(oldData.getStkName());
                    } else if (stockItems != null) {
                        Iterator<STKItem> stkIterator = stockItems.iterator();

                        while (stkIterator.hasNext()) {
                            STKItem stkItem = stkIterator.next();
                            if (stkItem.code.equals(stk)) {
                                DebugLog.log("CustomStockUtilityV2::updateDb(" + gid + ") == " + dbData.getStkCode() + " ; update market type to " + stkItem.marketType);
                                dbData.setStkMarketType(stkItem.marketType);
                                dbData.setStkName(stkItem.name);
                                break;
                            }
                        }
                    }

                    data.add(dbData);
                }
            }
        }

        // One replace call covers every group in the string, so groups absent from listsValue get
        // no new rows in this call.
        fdb.replaceCustomInfos(data, productID, userID);
        DebugLog.log("CustomStockUtilityV2::updateDb() Finish!! ");
    }

    /**
     * Stores the lists first, then, when gid is non-empty and the context implements
     * CloudSyncOperations, asks it to run an Edit action for gid. Every path returns FALSE, so the
     * return value does not report success.
     */
    public static java.lang.Boolean saveAndSync(Context context, String productID, String userID, String listsValue, String gid) {
        saveListStocks(context, productID, userID, listsValue, gid);
        if (!TextUtils.isEmpty(gid)) {
            CloudSyncOperations cloudListener = null;
            if (context instanceof CloudSyncOperations) {
                cloudListener = (CloudSyncOperations) context;
            } else {
                return java.lang.Boolean.FALSE;
            }
            cloudListener.performAction(gid, ICloudSyncListener.ActionType.Edit, null);
        }

        return java.lang.Boolean.FALSE;
    }

    /**
     * Chooses the cache key by ListType ("CUS", "SEC" or "OSF"). Any other value leaves the key
     * and record empty, so nothing changes; a missing record also counts as empty and skips the
     * rename.
     */
    public static void renameList(final Context context, String gid, String name, String ListType) {
        String listNameRecord = "";
        String listIdAndNameListKey = "";
        String productId = CommonInfo.appVersion;
        String userId = CommonInfo.token;
        if (ListType.equals("CUS")) {
            listIdAndNameListKey = "LIST_NAME_" + productId + "_" + userId;
            listNameRecord = SqliteCacheUtil.loadString(context, listIdAndNameListKey);
        } else if (ListType.equals("SEC")) {
            listIdAndNameListKey = "SEC_LIST_NAME_" + productId + "_" + userId;
            listNameRecord = SqliteCacheUtil.loadString(context, listIdAndNameListKey);
        } else if (ListType.equals("OSF")) {
            listIdAndNameListKey = "OSF_LIST_NAME_" + productId + "_" + userId;
            listNameRecord = SqliteCacheUtil.loadString(context, listIdAndNameListKey);
        }

        if (!TextUtils.isEmpty(listNameRecord) && !TextUtils.isEmpty(listIdAndNameListKey)) {
            String[] groupNames = listNameRecord.split(",");
            for (String groupName : groupNames) {
                // Only an entry whose id is exactly gid matches, so "11:..." does not match gid "1".
                if (groupName.startsWith(gid + ":")) {
                    // The group (^|,) keeps a leading comma through "$1", and the lookahead leaves
                    // the trailing comma in place. Example: "1:A,11:B" with gid "1" and name "C"
                    // becomes "1:C,11:B". Pattern.quote and quoteReplacement keep characters such
                    // as $ in names literal.
                    SqliteCacheUtil.saveString(context, listIdAndNameListKey, listNameRecord.replaceFirst("(^|,)" + Pattern.quote(groupName) + "(?=,|$)", "$1" + Matcher.quoteReplacement(gid + ":" + name)));
                    // Reloads right after saving, so listNames and the other static arrays show
                    // the new name.
                    reloadLists(context);
                }
            }
        }

    }

    /**
     * True only when addOsfToSecFinanceGroup is "Y" in either case; a missing or empty property
     * gives false.
     */
    public static boolean isOsfAddedToSecFinanceGroup(Context context) {
        Properties m_prop = AppConfigHelper.getConfig(context);

        String addOsfToFinanceGroup = m_prop.getProperty("addOsfToSecFinanceGroup", "");
        if (TextUtils.isEmpty(addOsfToFinanceGroup)) {
            return false;
        }

        return addOsfToFinanceGroup.equalsIgnoreCase("Y");
    }

    /**
     * Finds code's position in NEW_SECURITIES_CUSTOM_LIST_CODE and returns the name at the same
     * position in NEW_SECURITIES_CUSTOM_LIST_NAME, or "" when the code is absent. A missing
     * property or a shorter name list throws, and reloadLists catches that.
     */
    private static String getNewSecListName(Context context, String code) {
        String[] buff = AppConfigHelper.getConfig(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");
        String[] codes = AppConfigHelper.getConfig(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
        String name = "";

        for (int i = 0; i < codes.length; ++i) {
            if (codes[i].equals(code)) {
                name = buff[i];
                break;
            }
        }

        return name;
    }


    /**
     * Clears only groupEntries, so the next ensureLoaded reloads; listNames and the other arrays
     * keep their values until then.
     */
    public static void reset() {
        groupEntries = null;
    }
    /**
     * 取得自選群組清單排序 (CUS/SEC/OSF)
     */
    private static String[] getCustomListOrder(Context context) {
        Properties m_prop = AppConfigHelper.getConfig(context);
        String customListOrderProp = m_prop.getProperty("CUSTOM_LIST_ORDER", null);
        String[] customListOrder = null;
        // Returns null when the property is missing or empty. The parts are not trimmed, so "CUS,
        // SEC" yields " SEC", which the callers' comparisons do not match.
        if (!TextUtils.isEmpty(customListOrderProp)) {
            customListOrder = customListOrderProp.split(",");
        }

        return customListOrder;
    }

    /**
     * Reloads when listNames is null, then picks a table by the shape of id: digits only uses
     * listNames, one uppercase letter uses secListEntries, and a letter followed by 1-9 uses
     * osfListEntries.
     */
    public static String getListName(Context context, String id) {
        if (listNames == null) {
            reloadLists(context);
        }

        String listName = "";
        // String.matches needs the whole id to match, and an empty id also fits this pattern, so
        // it searches listNames.
        if (id.matches("^[0-9]*$")) {
            Iterator entryIterator = listNames.iterator();

            while (entryIterator.hasNext()) {
                String gid = (String) entryIterator.next();
                String[] parts = gid.split(":");
                // The loop does not stop at a match, so when an id repeats, the last entry's name
                // is returned.
                if (parts[0].equals(id)) {
                    listName = parts[1];
                }
            }
        } else if (id.matches("[A-Z]")) {
            // SEC and OSF arrays are filled only when reloadLists finds their configuration keys;
            // until then these ids give "".
            if (secListEntries == null) {
                return listName;
            }

            for (String temp : secListEntries) {
                String[] parts = temp.split(":");
                if (parts[0].equals(id)) {
                    listName = parts[1];
                }
            }
        } else if (id.matches("[A-Z][1-9]")) {
            if (osfListEntries == null) {
                return listName;
            }

            for (String temp : osfListEntries) {
                String[] parts = temp.split(":");
                if (parts[0].equals(id)) {
                    listName = parts[1];
                }
            }
        }

        if (listName == null) {
            listName = "";
        }

        return listName;
    }

    /**
     * Uses Vector's toString format, for example "[1:A, 2:B]", and gives "" before any reload.
     */
    public static String getListNamesString() {
        return listNames != null ? listNames.toString() : "";
    }

    /**
     * Collects list ids, not display names, family by family. Without CUSTOM_LIST_ORDER the order
     * is CUS, SEC, OSF. Otherwise it follows the configured entries, skips unknown keys, and
     * repeats a family if its key repeats. Example: "OSF,CUS" gives OSF ids, then CUS ids, and no
     * SEC ids.
     */
    public static ArrayList<String> getAllListNames(Context context, EnumSet.CustomListType type) {
        String[] customListOrder = getCustomListOrder(context);

        // A value of "," splits into an empty array, so it falls back to the default order just
        // like a missing property.
        boolean defaultOrderFlag = !(customListOrder != null && customListOrder.length > 0);
        ArrayList<String> groupNames = new ArrayList();
        if (defaultOrderFlag) {
            if (isDratetoListEnabled(context, type)) {
                groupNames.addAll(getCustomListCodes(context));
            }
            if (isSecListEnabled(context, type)) {
                groupNames.addAll(getSecListCodes(context));
            }
            if (isOsfListEnabled(context, type)) {
                groupNames.addAll(getOsfListCodes(context));
            }
        } else {
            int orderCount = customListOrder.length;

            for (int orderIndex = 0; orderIndex < orderCount; ++orderIndex) {
                String key = customListOrder[orderIndex];
                if (key.equalsIgnoreCase("CUS") && isDratetoListEnabled(context, type)) {
                    groupNames.addAll(getCustomListCodes(context));
                } else if (key.equalsIgnoreCase("SEC") && isSecListEnabled(context, type)) {
                    groupNames.addAll(getSecListCodes(context));
                } else if (key.equalsIgnoreCase("OSF") && isOsfListEnabled(context, type)) {
                    groupNames.addAll(getOsfListCodes(context));
                }
            }
        }

        return groupNames;
    }

    /**
     * Returns a limit count rather than a kind. An id of uppercase letters only, such as "A", gets
     * maxSecuritiesListCount; anything else, including "A1" and numeric ids, gets
     * maxCustomListCount.
     */
    public static int getListKind(String groupName) {
        boolean isSecListKind = Pattern.compile("^[A-Z]+$").matcher(groupName).matches();
        return isSecListKind ? ListLimits.maxSecuritiesListCount : ListLimits.maxCustomListCount;
    }

    /**
     * Uses the same ordering rules as getAllListNames but collects display names, so the two
     * results line up family by family for the same type.
     */
    public static ArrayList<String> getAllListCodes(Context context, EnumSet.CustomListType type) {
        String[] customListOrder = getCustomListOrder(context);

        boolean defaultOrderFlag = !(customListOrder != null && customListOrder.length > 0);
        ArrayList<String> groupNames = new ArrayList();
        if (defaultOrderFlag) {
            if (isDratetoListEnabled(context, type)) {
                groupNames.addAll(getCustomListNames(context));
            }
            if (isSecListEnabled(context, type)) {
                groupNames.addAll(getSecListNames(context));
            }
            if (isOsfListEnabled(context, type)) {
                groupNames.addAll(getOsfListNames(context));
            }
        } else {
            int orderCount = customListOrder.length;

            for (int orderIndex = 0; orderIndex < orderCount; ++orderIndex) {
                String key = customListOrder[orderIndex];
                if (key.equalsIgnoreCase("CUS") && isDratetoListEnabled(context, type)) {
                    groupNames.addAll(getCustomListNames(context));
                } else if (key.equalsIgnoreCase("SEC") && isSecListEnabled(context, type)) {
                    groupNames.addAll(getSecListNames(context));
                } else if (key.equalsIgnoreCase("OSF") && isOsfListEnabled(context, type)) {
                    groupNames.addAll(getOsfListNames(context));
                }
            }
        }

        return groupNames;
    }

    /**
     * Builds a Bundle mapping each list id to its display name, with families filtered by type and
     * by the cloud setting. Later puts for the same id overwrite earlier ones, so visiting a
     * family again changes nothing.
     */
    public static Bundle getListNameBundle(Context context, EnumSet.CustomListType type) {
        boolean defaultOrderFlag = false;
        Properties m_prop = AppConfigHelper.getConfig(context);
        String customListOrderProp = m_prop.getProperty("CUSTOM_LIST_ORDER", null);
        // Starting with an empty array makes the loop condition depend only on defaultOrderFlag
        // when no order is configured.
        String[] customListOrder = new String[0];
        Bundle listNameBundle = new Bundle();

        if (!TextUtils.isEmpty(customListOrderProp)) {
            customListOrder = customListOrderProp.split(",");
        } else {
            defaultOrderFlag = true;
        }
        EncryptedPreferences m_Pref = new EncryptedPreferences(context);
        m_Pref.initDefault();
        boolean isCloudSettingEnabled = m_Pref.getBoolean3("CloudListSetting", true);
        boolean isCloudSettingConfigured = m_prop.getProperty("APP_SET_Code", "").contains("CloudListSetting");
        int counter = 0;
        // Without a configured order the loop runs once with the default flag set
        while (counter < customListOrder.length || defaultOrderFlag) {
            // CUS names are added for the default order without a configured cloud setting, for a
            // "CUS" order entry, or whenever the setting is configured but off, and only when the
            // stock service shows custom lists. The equals here is case-sensitive, unlike the
            // equalsIgnoreCase used in getAllListNames.
            if ((defaultOrderFlag && !isCloudSettingConfigured
                    || customListOrder.length > counter && customListOrder[counter].equals("CUS")
                    || isCloudSettingConfigured && !isCloudSettingEnabled)
                    && PluginRegistry.stockService.isShowCustomList()) {
                String[] ListStr = SqliteCacheUtil.loadString(context, "LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
                for (String temp : ListStr) {
                    String[] parts = temp.split(":");
                    if (type == EnumSet.CustomListType.DRATETO
                            || type == EnumSet.CustomListType.DRATETO_SECURITIES
                            || type == EnumSet.CustomListType.ALL) {
                        {
                            listNameBundle.putString(parts[0], parts[1]);
                        }
                    }
                }
            }
            // SEC names are added for the default order without a configured cloud setting, for a
            // "SEC" order entry, or on every pass once the setting is configured and on.
            if ((defaultOrderFlag && !isCloudSettingConfigured)
                    || (customListOrder.length > counter && customListOrder[counter].equals("SEC"))
                    || isCloudSettingConfigured && isCloudSettingEnabled) {
                String[] ListStr = null;
                try {
                    // When nothing is stored, split on the null result throws, and the empty catch
                    // leaves ListStr null, so the family is skipped.
                    ListStr = SqliteCacheUtil.loadString(context, "SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
                } catch (Exception e) {
                }
                if (ListStr != null) {
                    int newSecListNameCounter = 0;
                    for (String temp : ListStr) {
                        String[] parts = temp.split(":");
                        if (type == EnumSet.CustomListType.SECURITIES
                                || type == EnumSet.CustomListType.DRATETO_SECURITIES
                                || type == EnumSet.CustomListType.ALL) {
                            // An entry without a name gets "" for product "WLS". Otherwise it gets
                            // the newSecNames value at the entry's position, and keeps the
                            // built-in default when newSecNames is null or too short.
                            if (parts.length > 1) {
                                listNameBundle.putString(parts[0], parts[1]);
                            } else {
                                if (CommonInfo.appVersion.equals("WLS")) {
                                    listNameBundle.putString(parts[0], "");
                                } else {
                                    String defaultName = "雲端自選";
                                    try {
                                        if (newSecNames != null) {
                                            defaultName = newSecNames[newSecListNameCounter];
                                        }
                                    } catch (Exception e)

                                    {
                                        e.printStackTrace();
                                    }
                                    listNameBundle.putString(parts[0], defaultName);
                                }
                            }
                            // Counts every entry that passes the type check, named or not.
                            // Example: stored "A:x,B" gives B the value newSecNames[1].
                            ++newSecListNameCounter;
                        }
                    }
                }
            }
            // OSF names are added for the default order or an "OSF" entry; isOsfListEnabled then
            // applies the type filter.
            if (defaultOrderFlag || customListOrder.length > counter && customListOrder[counter].equals("OSF")) {
                String[] ListStr = null;
                try {
                    ListStr = SqliteCacheUtil.loadString(context, "OSF_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
                } catch (Exception e) {
                }
                if (ListStr != null && isOsfListEnabled(context, type)) {
                    for (String temp : ListStr) {
                        String[] parts = temp.split(":");
                        listNameBundle.putString(parts[0], parts[1]);
                    }
                }
            }

            // Clearing the flag after the first pass ends the loop in the default case; with a
            // configured order, the loop ends once counter reaches its length.
            defaultOrderFlag = false;
            ++counter;
        }

        return listNameBundle;
    }

    public static String encodeListStocks(Context context, String productID, String userIpID) {
        StringBuilder stocks = new StringBuilder();
        FinanceDatabase fdb = new FinanceDatabase(context);
        String[] listIds = getListIds(context, productID, userIpID);

        if (listIds == null) {
            return null;
        }

        int counter = 0;
        int idCount = listIds.length;

        for (int idIndex = 0; idIndex < idCount; ++idIndex) {
            String id = listIds[idIndex];
            // counter only places an "@" before every id except the first; the final "@" is
            // appended after the loop.
            if (counter < 1) {
                stocks.append(id);
                stocks.append(":");
            } else {
                stocks.append("@");
                stocks.append(id);
                stocks.append(":");
            }

            ++counter;
            ArrayList<DualValue> stkIds = fdb.getCustomInfosByGroup(productID, userIpID, id);
            // A group whose lookup returns null still appears, with an empty code part such as
            // "2:".
            if (stkIds != null) {
                for (int i = 0; i < stkIds.size(); ++i) {
                    StockRecord tmp = (StockRecord) stkIds.get(i);
                    stocks.append(tmp.getStkCode());
                    stocks.append(",");
                }
            }
        }
        stocks.append("@");

        return stocks.toString();
    }

    /**
     * Ids of the CUS lists, taken from the LIST_NAME_ cache entry.
     */
    private static List getCustomListCodes(Context context) {
        return getCustomLists(context, "code");
    }

    /**
     * With "code" it returns the ids from the LIST_NAME_ entries, and with "name" or an empty type
     * it returns names. When a group-name string is stored in preferences, names come from that
     * "@"-separated string instead. The bundle from getListNameBundle is built on every call and
     * serves only as a fallback.
     */
    private static List getCustomLists(Context context, String listType) {
        EncryptedPreferences m_Pref = new EncryptedPreferences(context);
        m_Pref.initDefault();
        boolean isCustomStockConfigured = !m_Pref.getString(CustomGroupManager.getCustomStockData(context).extra + PrefKeys.GROUP_NAME_KEY, "").equals("");
        Bundle bundleNetGroup = getListNameBundle(context, EnumSet.CustomListType.ALL);
        String[] ListStr = SqliteCacheUtil.loadString(context, "LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
        List listResult = new ArrayList();
        if (isCustomStockConfigured) {
            // In this branch only the "code" type adds ids; any other non-name type produces an
            // empty result.
            if (!TextUtils.isEmpty(listType) && !listType.equalsIgnoreCase("name")) {
                String[] temp;

                for (String item : ListStr) {
                    temp = item.split(":");
                    if (!TextUtils.isEmpty(listType) && !listType.equalsIgnoreCase("name")) {
                        if (listType.equalsIgnoreCase("code")) {
                            listResult.add(temp[0]);
                        }
                    } else {
                        listResult.add(temp[1]);
                    }
                }
            } else {

                // Reads the same preference value that set isCustomStockConfigured, this time
                // split into "@"-separated entries.
                String[] groupNames = m_Pref.getString(CustomGroupManager.getCustomStockData(context).extra + PrefKeys.GROUP_NAME_KEY, "").split("@");
                for (int i = 0; i < groupNames.length; ++i) {
                    // indexOf gives -1 when there is no colon, so the substring then starts at 0
                    // and decodes the whole entry. Example: "2:My%20List" becomes "My List".
                    int in = groupNames[i].indexOf(":");
                    String id = "";

                    try {
                        id = URLDecoder.decode(groupNames[i].substring(in + 1, groupNames[i].length()), "UTF-8");
                        listResult.add(id);
                    } catch (UnsupportedEncodingException e) {
                        listResult.add(bundleNetGroup.getString(String.valueOf(i + 1)));
                        e.printStackTrace();
                    } catch (Exception e) {
                        // On any decoding failure it falls back to the bundle name keyed by the
                        // 1-based position, for example "1" for the first entry, which is null
                        // when that key is missing.
                        listResult.add(bundleNetGroup.getString(String.valueOf(i + 1)));
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Without a stored group-name string, names and ids both come from the cached
            // "id:name" entries.
            for (String item : ListStr) {
                String[] temp = item.split(":");
                if (!TextUtils.isEmpty(listType) && !listType.equalsIgnoreCase("name")) {
                    if (listType.equalsIgnoreCase("code")) {
                        listResult.add(temp[0]);
                    }
                } else {
                    listResult.add(temp[1]);
                }
            }
        }

        return listResult;
    }

    private static List getCustomListNames(Context context) {
        return getCustomLists(context, "name");
    }

    private static List getOsfListCodes(Context context) {
        return getOsfLists(context, "code");
    }

    /**
     * Splits the OSF_LIST_NAME_ entries into ids or names. When nothing is stored, the failed
     * split is swallowed and an empty list is returned.
     */
    private static List getOsfLists(Context context, String listType) {
        List listResult = new ArrayList();
        String[] ListStr = null;
        try {
            ListStr = SqliteCacheUtil.loadString(context, "OSF_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
        } catch (Exception e) {
        }
        if (ListStr != null) {
            int itemCount = ListStr.length;

            for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                String item = ListStr[itemIndex];
                String[] temp = item.split(":");
                if (!TextUtils.isEmpty(listType) && !listType.equalsIgnoreCase("name")) {
                    if (listType.equalsIgnoreCase("code")) {
                        listResult.add(temp[0]);
                    }
                } else {
                    listResult.add(temp[1]);
                }
            }
        }

        return listResult;
    }

    private static List getOsfListNames(Context context) {
        return getOsfLists(context, "name");
    }

    private static List getSecListCodes(Context context) {
        return getSecLists(context, "code");
    }

    /**
     * Like getOsfLists, except that for names an entry without one gets "" while the cloud setting
     * is on. Otherwise it gets the configured name at the same position; an out-of-range index is
     * caught and adds nothing, which leaves the result shorter.
     */
    private static List getSecLists(Context context, String listType) {
        List listResult = new ArrayList();
        String[] ListStr = null;
        try {
            ListStr = SqliteCacheUtil.loadString(context, "SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token).split(",");
        } catch (Exception e) {
            DebugLog.log("Load for SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token + " failed , record not exist!!");
            DebugLog.log("Load for SEC_LIST_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token + " failed , record not exist!!");
        }

        String[] str = null;
        // The configured name list is read only when the property key exists.
        if (AppConfigHelper.getConfig(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_NAME")) {
            str = AppConfigHelper.getConfig(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", "雲端自選一,雲端自選二,雲端自選三,雲端自選四,雲端自選五").split(",");
        }
        if (ListStr != null) {
            boolean isCloudSettingEnabled = isCloudListSettingEnabled(context);
            int newSecListNameCounter = 0;

            for (int itemIndex = 0; itemIndex < ListStr.length; ++itemIndex) {
                String item = ListStr[itemIndex];
                String[] temp = item.split(":");
                if (!TextUtils.isEmpty(listType) && !listType.equalsIgnoreCase("name")) {
                    if (listType.equalsIgnoreCase("code")) {
                        listResult.add(temp[0]);
                    }
                } else if (temp.length > 1) {
                    listResult.add(temp[1]);
                } else if (isCloudSettingEnabled) {
                    listResult.add("");
                } else {
                    try {
                        if (str != null) {
                            listResult.add(str[newSecListNameCounter]);
                        } else {
                            listResult.add("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The counter moves for every entry, so a name lookup uses the entry's position in
                // the stored string. Example: "A:x,B" with names "n1,n2" gives ["x","n2"].
                ++newSecListNameCounter;
            }
        }

        return listResult;
    }

    private static List getSecListNames(Context context) {
        return getSecLists(context, "name");
    }

    /**
     * index comes back unchanged as the second argument of the callback. AsyncTask.execute must be
     * called from the main thread.
     */
    public static void loadStocksAsync(Context context, int index, ResultCallback listener) {
        new CustomListUtility.CloudLoadTask(context, index, listener).execute(new Void[0]);
    }

    /**
     * Fills the array with each record's market type, mapping null or the
     * text "null" to null. It returns null when gid is not saved, when the group has no records,
     * or when no ids exist (through the caught NullPointerException).
     */
    public static String[] getGroupMarketTypes(Context context, String gid) {
        String[] marketTypes = null;

        try {
            FinanceDatabase fdb = new FinanceDatabase(context);
            String[] listIds = getListIds(context, CommonInfo.appVersion, CommonInfo.token);
            // Throws NullPointerException when getListIds returned null, which the catch below
            // turns into a null result.
            int idCount = listIds.length;

            for (int idIndex = 0; idIndex < idCount; ++idIndex) {
                String id = listIds[idIndex];
                if (id.equals(gid)) {
                    ArrayList<DualValue> stkDataList = fdb.getCustomInfosByGroup(CommonInfo.appVersion, CommonInfo.token, id);
                    if (stkDataList == null) {
                        break;
                    }

                    // The array has one slot per record, in the order the database returns them.
                    marketTypes = new String[stkDataList.size()];

                    int i;
                    for (i = 0; i < stkDataList.size(); ++i) {
                        String tmp = ((StockRecord) stkDataList.get(i)).getStkMarketType();
                        // equalsIgnoreCase also maps stored text such as "NULL" to null.
                        if (tmp == null || tmp.equalsIgnoreCase("null")) {
                            tmp = null;
                        }

                        marketTypes[i] = tmp;
                    }
                    break;
                }
            }
        } catch (java.lang.NullPointerException e) {
            marketTypes = null;
        }

        return marketTypes;
    }

    /**
     * Returns each record's stock name. The null cases are the same as in
     * getGroupMarketTypes.
     */
    public static String[] getGroupStockNames(Context context, String gid) {
        String[] stockNames = null;

        try {
            FinanceDatabase fdb = new FinanceDatabase(context);
            String[] listIds = getListIds(context, CommonInfo.appVersion, CommonInfo.token);
            int idCount = listIds.length;

            for (int idIndex = 0; idIndex < idCount; ++idIndex) {
                String id = listIds[idIndex];
                if (id.equals(gid)) {
                    ArrayList<DualValue> stkDataList = fdb.getCustomInfosByGroup(CommonInfo.appVersion, CommonInfo.token, id);
                    if (stkDataList == null) {
                        break;
                    }

                    stockNames = new String[stkDataList.size()];

                    int i;
                    for (i = 0; i < stkDataList.size(); ++i) {
                        // The name is copied as stored; a record may still carry its code as its
                        // name when saveListStocks found no better value.
                        stockNames[i] = ((StockRecord) stkDataList.get(i)).getStkName();
                    }
                    break;
                }
            }
        } catch (NullPointerException e) {
            stockNames = null;
        }

        return stockNames;
    }

    /**
     * Rebuilds the static list tables from the cache and configuration, seeds defaults when
     * nothing exists, and writes merged SEC and OSF entries back. At the end it resets the stored
     * current group id when that id is no longer known.
     */
    public static void reloadLists(Context context) {
        String productID = CommonInfo.appVersion;
        String userIpID = CommonInfo.token;
        // Collects the ids known after this reload. It is checked at the end against the GID_
        // entry and holds ids from the stock string plus the SEC and OSF codes added below.
        Set<String> groupIds = new HashSet();
        listNames = new Vector();
        String listNameDefValue = SqliteCacheUtil.loadString(context, "LIST_NAME_" + productID + "_" + userIpID);
        String[] arr;
        int count;
        int index;
        String groupName;
        if (listNameDefValue != null && !listNameDefValue.equals("")) {
            arr = listNameDefValue.split(",");
            count = arr.length;

            for (index = 0; index < count; ++index) {
                groupName = arr[index];
                listNames.add(groupName);
            }
        }

        // An entry without a name gets one from configuration, and an entry whose lookup throws is
        // left out.
        secListNames = new Vector();
        String secListNameDefValue = SqliteCacheUtil.loadString(context, "SEC_LIST_NAME_" + productID + "_" + userIpID);
        if (secListNameDefValue != null && !secListNameDefValue.equals("")) {
            arr = secListNameDefValue.split(",");
            count = arr.length;

            for (index = 0; index < count; ++index) {
                groupName = arr[index];
                String[] fields;
                String id;
                if ((fields = groupName.split(":")).length > 1) {
                    secListNames.add(groupName);
                } else {
                    try {
                        id = fields[0];
                        String name = getNewSecListName(context, id);
                        secListNames.add(id + ":" + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String listNameListValue = "LIST_STK_" + productID + "_" + userIpID;
        // Prefers the gstk string from CustomGroupManager and falls back to rebuilding it from the
        // database when that is null.
        String listNameListDefValue = CustomGroupManager.getCustomStockData(context).gstk;
        if (listNameListDefValue == null) {
            listNameListDefValue = encodeListStocks(context, productID, userIpID);
        }

        if (listNameListDefValue == null || listNameListDefValue.equals("")) {
            // With no stock data anywhere, it seeds five empty groups, 1 to 5, with default names
            // in CustomGroupManager and the LIST_STK_ key, then continues with that seeded string.
            CustomGroupManager.saveGroupRaw(context, AppConfigHelper.formatTimestamp(CommonInfo.timestamp), "1:@2:@3:@4:@5:@", "1:自選群組一@2:自選群組二@3:自選群組三@4:自選群組四@5:自選群組五@");
            SqliteCacheUtil.saveString(context, listNameListValue, "1:@2:@3:@4:@5:@");
            listNameListDefValue = "1:@2:@3:@4:@5:@";
        }

        String[] storedEntries;
        // After seeding the string is never empty here, so groupEntries and groupIds are always
        // rebuilt.
        if (!listNameListDefValue.equals("")) {
            groupEntries = new Vector();
            arr = listNameListDefValue.split("@");
            count = arr.length;

            for (index = 0; index < count; ++index) {
                groupName = arr[index];
                storedEntries = groupName.split(":");
                groupIds.add(storedEntries[0]);
                groupEntries.add(groupName);
            }
        }

        // For each configured code it keeps the stored name, keeps an empty "code:" when the
        // stored entry has no name, or uses the configured name when the code is not stored.
        // Stored codes missing from configuration are dropped. Example: codes "A,B", names
        // "n1,n2", stored "A:mine,C:x" gives "A:mine,B:n2,".
        if (AppConfigHelper.getConfig(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
            newSecCodes = AppConfigHelper.getConfig(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
            newSecNames = AppConfigHelper.getConfig(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");
            String key = "SEC_LIST_NAME_" + productID + "_" + userIpID;
            String defValue = SqliteCacheUtil.loadString(context, key);
            StringBuilder str;
            if (defValue != null && !defValue.equals("")) {
                str = new StringBuilder();
                storedEntries = defValue.split(",");

                for (int codeIndex = 0; codeIndex < newSecCodes.length; ++codeIndex) {
                    boolean found = false;

                    for (String temp : storedEntries) {
                        String[] arr_str = temp.split(":");
                        if (newSecCodes[codeIndex].equals(arr_str[0])) {
                            // Only codes already stored are added to groupIds here; a code filled
                            // in from configuration is not.
                            groupIds.add(newSecCodes[codeIndex]);
                            if (arr_str.length > 1) {
                                str.append(newSecCodes[codeIndex]);
                                str.append(":");
                                str.append(arr_str[1]);
                                str.append(",");
                            } else {
                                str.append(newSecCodes[codeIndex]);
                                str.append(":");
                                str.append(",");
                            }
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        str.append(newSecCodes[codeIndex]);
                        str.append(":");
                        str.append(newSecNames[codeIndex]);
                        str.append(",");
                    }
                }

                // The merged string is written only when the SEC list is not read-only and
                // CUSTOM_LIST_EDITABLE is "Y"; otherwise the old stored value remains and is what
                // secListEntries reads below.
                if (!PluginRegistry.stockService.isSecListReadOnly() && AppConfigHelper.getConfig(context).getProperty("CUSTOM_LIST_EDITABLE", "N").equals("Y")) {
                    SqliteCacheUtil.saveString(context, key, str.toString());
                }
            } else {
                str = new StringBuilder();

                for (index = 0; index < newSecCodes.length; ++index) {
                    groupIds.add(newSecCodes[index]);
                    str.append(newSecCodes[index]).append(":").append(newSecNames[index]).append(",");
                }

                // With nothing stored, the configured pairs are always written and every code
                // counts as known.
                SqliteCacheUtil.saveString(context, key, str.toString());
            }

            // Reads back whatever the store now holds, so it reflects either the merged string or
            // the unchanged old value.
            secListEntries = SqliteCacheUtil.loadString(context, key).split(",");
        }

        // Performs the same merge for OSF codes, with two differences: a stored entry without a
        // name is marked found but not copied, so it is neither kept nor replaced by the default,
        // and the result is always written. Example: codes "A1,A2", names "x,y", stored "A1,A2:z"
        // gives "A2:z,".
        if (AppConfigHelper.getConfig(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            osfACodes = AppConfigHelper.getConfig(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
            osfANames = AppConfigHelper.getConfig(context).getProperty("CUSTOM_LIST_OSF_A_NAME").split(",");
            String key = "OSF_LIST_NAME_" + productID + "_" + userIpID;
            String defValue = SqliteCacheUtil.loadString(context, key);
            StringBuilder str;
            if (defValue != null && !defValue.equals("")) {
                str = new StringBuilder();
                storedEntries = defValue.split(",");

                for (int codeIndex = 0; codeIndex < osfACodes.length; ++codeIndex) {
                    boolean found = false;

                    for (String temp : storedEntries) {
                        String[] arr_str = temp.split(":");
                        if (osfACodes[codeIndex].equals(arr_str[0])) {
                            groupIds.add(osfACodes[codeIndex]);
                            if (arr_str.length > 1) {
                                str.append(osfACodes[codeIndex]);
                                str.append(":");
                                str.append(arr_str[1]);
                                str.append(",");
                            }
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        str.append(osfACodes[codeIndex]);
                        str.append(":");
                        str.append(osfANames[codeIndex]);
                        str.append(",");
                    }
                }

                SqliteCacheUtil.saveString(context, key, str.toString());
            } else {
                str = new StringBuilder();

                for (index = 0; index < osfACodes.length; ++index) {
                    groupIds.add(osfACodes[index]);
                    str.append(osfACodes[index]).append(":").append(osfANames[index]).append(",");
                }

                SqliteCacheUtil.saveString(context, key, str.toString());
            }

            osfListEntries = SqliteCacheUtil.loadString(context, key).split(",");
        }


        // When the stored current group id is missing or not among groupIds, it is reset to "1".
        String gidKey = "GID_" + productID + "_" + userIpID;
        String gidValue = SqliteCacheUtil.loadString(context, gidKey);
        if (!groupIds.contains(gidValue)) {
            SqliteCacheUtil.saveString(context, gidKey, "1");
        }

    }

    /**
     * Runs the database reads off the main thread. The context, listener and caller index are kept
     * in fields so that onPostExecute can report back.
     */
    private static class CloudLoadTask extends AsyncTask<java.lang.Void, java.lang.Void, Bundle> {
        Context context;
        ResultCallback listener;
        /**
         * The caller's index from loadStocksAsync, passed back untouched with the result.
         */
        int loadType;

        public CloudLoadTask(Context context, int loadType, ResultCallback listener) {
            this.context = context;
            this.listener = listener;
            this.loadType = loadType;
        }

        /**
         * Maps each stored list id to the array of its stock codes; groups whose lookup returns
         * null are left out. A NullPointerException, such as when no ids are stored, is logged
         * with the gstk string and yields a null result.
         */
        @Override
        protected Bundle doInBackground(java.lang.Void... params) {
            try {
                Bundle result = new Bundle();
                FinanceDatabase fdb = new FinanceDatabase(this.context);
                String[] listIds = CustomListUtility.getListIds(this.context, CommonInfo.appVersion, CommonInfo.token);
                int idCount = listIds.length;

                for (int idIndex = 0; idIndex < idCount; ++idIndex) {
                    String id = listIds[idIndex];
                    ArrayList stkDataList = fdb.getCustomInfosByGroup(CommonInfo.appVersion, CommonInfo.token, id);
                    if (stkDataList != null) {
                        String[] stkCodes = new String[stkDataList.size()];

                        for (int i = 0; i < stkDataList.size(); ++i) {
                            StockRecord record = (StockRecord) stkDataList.get(i);
                            stkCodes[i] = record.getStkCode();
                        }

                        result.putStringArray(id, stkCodes);
                    }
                }

                return result;
            } catch (NullPointerException e) {
                CrashLogWriter.writeExceptionLog(e, CustomGroupManager.getCustomStockData(this.context).gstk);
                return null;
            }
        }

        /**
         * Runs on the main thread after the background work and forwards the Bundle, which may be
         * null, along with loadType, unless no listener was given.
         */
        @Override
        protected void onPostExecute(Bundle result) {
            if (this.listener != null) {
                this.listener.onResult(result, this.loadType);
            }

        }
    }
}
