/*
 * Keeps one process-wide cached CustomStockData and edits, queries and serializes its group
 * string. The group string is a list of "name:code,code" entries joined by "@". Query methods such
 * as containsGroup, getGroupBundle and addStockToGroup first call ensureLoaded, which rereads the
 * default internal file when nothing is cached or CommonInfo.token differs from the token kept in
 * the data's extra field. Rereading parses the file, rebuilds the entries through updateGroup
 * (which writes them back), then applies configuration through loadCustomLists. getGroupValue,
 * countStocksInGroup, updateGroup and loadCustomLists use currentData without loading it first.
 */
package app.customlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.InternalFileUtility;

import app.crashreport.CrashLogWriter;
import resources.SettingIds;

import java.util.ArrayList;

public class CustomGroupManager {
    /**
     * Shared cache whose extra field records the auth token it was loaded for; null before the
     * first load and after clearStorage.
     */
    private static CustomStockData currentData;
    /**
     * Optional listener that updateGroup notifies for each non-null group string, before the new
     * string replaces the old one.
     */
    private static UpdateCallback urlBuilder;
    /**
     * Group names split from CUSTOM_LIST_OSF_A_CODE; filled by loadCustomLists and kept across
     * clearStorage.
     */
    private static String[] osfACodes;
    /**
     * Group names split from NEW_SECURITIES_CUSTOM_LIST_CODE; filled by loadCustomLists and kept
     * across clearStorage.
     */
    private static String[] newSecuritiesCodes;

    public static boolean isGroupNameEmpty(Context context) {
        return TextUtils.isEmpty(getCustomStockData(context).getGroupName(false));
    }

    /**
     * True only for a non-empty run of digits 0–9: "12" passes, while "", "-1" and "1a" fail, and
     * null also returns false.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            return str.matches("\\d+");
        }
    }

    /**
     * Reads no file: it builds fresh data with the current token, the default group name and the
     * default codes, then applies configuration limits, and nothing is saved.
     */
    public static CustomStockData loadCustomStockData(Context context) {
        initFromStorage(context, CommonInfo.token);
        loadCustomLists(context);
        return currentData;
    }

    public static void setUrlBuilder(UpdateCallback builder) {
        urlBuilder = builder;
    }

    /**
     * Replaces the cache without saving; if the new data's extra differs from a non-null
     * CommonInfo.token, the next ensureLoaded discards it and rereads the file.
     */
    public static void setCustomStockData(CustomStockData data) {
        currentData = data;
    }

    /**
     * Precondition: currentData is non-null. A null gsn or gstk, or an empty group name, leaves
     * that part unchanged, and the data is saved afterwards in every case.
     */
    public static void updateGroup(Context context, String gsn, String gstk, String groupName) {
        if (gsn != null) {
            currentData.gsn = gsn;
        }

        if (gstk != null) {
            // The listener gets the old string as GSTK.MEMORY and the new one as GSTK.ORG, so this
            // call must come before the assignment below.
            if (urlBuilder != null) {
                Bundle data = new Bundle();
                data.putString("GSTK.MEMORY", currentData.gstk);
                data.putString("GSTK.ORG", gstk);
                urlBuilder.onUpdate(context, "updateAndSaveData", data, null);
            }

            currentData.gstk = gstk;
            // Rebuilds both lists from scratch: "1:2330,2317@2:@" gives codes ["1","2"] and
            // entries ["1:2330,2317","2:"]; split drops trailing empty pieces, but an empty string
            // still yields one empty entry.
            String[] gp = gstk.split("@");
            currentData.entries.clear();
            currentData.codes.clear();

            for (String eachGroup : gp) {
                String[] strings = eachGroup.split(":");
                currentData.codes.add(strings[0]);
                currentData.entries.add(eachGroup);
            }
        }

        if (!TextUtils.isEmpty(groupName)) {
            currentData.updateGroupName(groupName, false);
        }
        saveData(context, currentData);
    }

    /**
     * Deletes the saved file and drops the cache, so the next ensureLoaded rereads storage; the
     * two config arrays stay as they are.
     */
    public static void clearStorage(Context context) {
        InternalFileUtility.deleteDefaultFile(context);
        currentData = null;
    }

    /**
     * Unlike getCustomStockData, this also reapplies configuration counts and limits after
     * loading.
     */
    public static CustomStockData getCachedData(Context context) {
        ensureLoaded(context);
        loadCustomLists(context);
        return currentData;
    }

    /**
     * Writes three CRLF-separated lines, GSN;…, Gstk;… and GroupName;…. Data with no entries is
     * only logged, and the file keeps its old content.
     */
    public static void saveData(Context context, CustomStockData data) {
        if (data.entries.size() == 0) {
            Log.d("CustomStockUtilityV3", "save error");
        } else {
            StringBuilder content = new StringBuilder()
                    .append("GSN;").append(data.gsn).append("\r\n")
                    .append("Gstk;").append(data.gstk).append("\r\n")
                    .append("GroupName;").append(data.getGroupName(false));
            InternalFileUtility.writeDefaultFile(context, content.toString());
        }
    }

    /**
     * Writes the same format as saveData straight from the arguments, with no empty check and
     * without touching the cache.
     */
    public static void saveGroupRaw(Context context, String gsn, String gstk, String groupName) {
        StringBuilder content = new StringBuilder()
                .append("GSN;").append(gsn).append("\r\n")
                .append("Gstk;").append(gstk).append("\r\n")
                .append("GroupName;").append(groupName);
        InternalFileUtility.writeDefaultFile(context, content.toString());
    }

    /**
     * Returns a new group string with code appended to groupName's list; the cache and the file
     * are not changed. Example: entries 1:2330 and 2:, CUSTOMER_Code "1,2", groupName "1" and code
     * "2317" give "1:2330,2317@2:@". An unknown group returns the current entries joined by "@".
     */
    public static String addStockToGroup(Context context, String groupName, String code) {
        ensureLoaded(context);
        if (!containsGroup(context, groupName)) {
            Log.e("StockApp", "Add stock to group code [" + groupName + "] not exist!!");
            return serializeGroups(context);
        }

        // Only groups named in CUSTOMER_Code and in the two config arrays appear in the result, in
        // that order, each followed by "@".
        StringBuilder result = new StringBuilder();
        boolean isNumeric = isNumeric(groupName);
        String customerCode = AppConfigHelper.getConfig(context).getProperty("CUSTOMER_Code");

        // Insert into customer codes
        if (!TextUtils.isEmpty(customerCode)) {
            for (String each : customerCode.split(",")) {
                String newCodeString = getGroupValue(each);

                // A customer group changes only when the target name is all digits; a comma is
                // inserted only between an existing non-empty list and the new code.
                if (isNumeric && each.equals(groupName)) {
                    if (!TextUtils.isEmpty(newCodeString) && !newCodeString.endsWith(",")) {
                        newCodeString += ",";
                    }
                    newCodeString += code;
                    result.append(each).append(":").append(newCodeString).append("@");
                } else {
                    result.append(each).append(":").append(newCodeString).append("@");
                }
            }
        }

        // Insert into newSecuritiesCodes
        if (newSecuritiesCodes != null) {
            for (String each : newSecuritiesCodes) {
                String newCodeString = getGroupValue(each);
                if (groupName.equals(each)) {
                    if (!TextUtils.isEmpty(newCodeString) && !newCodeString.endsWith(",")) {
                        newCodeString += ",";
                    }
                    newCodeString += code;
                    result.append(each).append(":").append(newCodeString).append("@");
                } else {
                    result.append(each).append(":").append(newCodeString).append("@");
                }
            }
        }

        // Insert into osfACodes
        if (osfACodes != null) {
            for (String each : osfACodes) {
                String newCodeString = getGroupValue(each);
                if (groupName.equals(each)) {
                    if (!TextUtils.isEmpty(newCodeString) && !newCodeString.endsWith(",")) {
                        newCodeString += ",";
                    }
                    newCodeString += code;
                    result.append(each).append(":").append(newCodeString).append("@");
                } else {
                    result.append(each).append(":").append(newCodeString).append("@");
                }
            }
        }

        return result.toString();
    }

    /**
     * Counts matching pairs, not distinct codes: group 1:2330,2317 with codes "2317,1101" gives 1,
     * and a code listed twice in the group counts twice. Null codes give 0.
     */
    public static int countStockInGroup(Context context, String groupName, String codes) {
        ensureLoaded(context);

        if (codes != null) {
            String[] codeList = codes.split(",");
            int count = 0;
            int length = currentData.entries.size();

            for (int i = 0; i < length; i++) {
                String entry = currentData.entries.get(i);
                // Limit 2 keeps everything after the first colon as the code list.
                String[] parts = entry.split(":", 2);
                if (groupName.equals(parts[0])) {
                    String[] codesArray = parts[1].split(",");
                    for (String existingCode : codesArray) {
                        for (String newCode : codeList) {
                            if (existingCode.equals(newCode)) {
                                count++;
                            }
                        }
                    }
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * A null CommonInfo.token keeps whatever is cached; a token that differs from the cached one
     * forces a reread.
     */
    private static void ensureLoaded(Context context) {
        if (currentData == null) {
            reloadFromStorage(context);
        } else {
            String token = CommonInfo.token;
            if (token != null && !token.equals(currentData.extra)) {
                reloadFromStorage(context);
            }
        }
    }

    /**
     * Compares against the names list that updateGroup fills, so the result reflects the last
     * parsed group string.
     */
    public static boolean containsGroup(Context context, String groupName) {
        ensureLoaded(context);
        if (currentData.codes.size() > 0) {
            for (String eachGroupName : currentData.codes) {
                if (eachGroupName.equals(groupName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the stored bytes, then passes the parsed values through updateGroup to rebuild codes
     * and entries; that step also notifies urlBuilder and saves the data again.
     */
    private static void loadFromBytes(Context context, byte[] data, String authToken) {
        currentData = new CustomStockData();
        currentData.extra = authToken;
        currentData.parseContent(context, data);
        updateGroup(context, currentData.gsn, currentData.gstk, currentData.getGroupName(false));
    }

    /**
     * Reads nothing: it builds fresh data tagged with the given token, with the default group name
     * and the default codes.
     */
    private static void initFromStorage(Context context, String authToken) {
        currentData = new CustomStockData();
        currentData.extra = authToken;
        currentData.setGroupName(currentData.getDefaultGroupName(context));
        currentData.initDefaultCodes(context);
    }

    /**
     * Joins numeric groups, new-securities groups and OSF A groups, each entry ending in "@", with
     * groupName's codes replaced by newCodeString; a null newCodeString counts as empty.
     */
    public static String buildGroupString(Context context, String groupName, String newCodeString) {
        if (newCodeString == null) {
            newCodeString = "";
        }

        ensureLoaded(context);

        String groupEntries = buildGroupEntries(context, groupName, newCodeString);
        groupEntries += buildNewSecuritiesEntries(context, groupName, newCodeString);
        groupEntries += buildOsfAEntries(context, groupName, newCodeString);
        return groupEntries;
    }

    /**
     * Returns the code list of the first entry named groupName. An empty name, a missing group or
     * an entry with no colon gives "".
     */
    public static String getGroupValue(String groupName) {
        String groupCode = "";
        String temp;

        if (TextUtils.isEmpty(groupName)) {
            return "";
        }

        for (String entry : currentData.entries) {
            String[] parts = entry.split(":", 2);
            if (parts[0].equals(groupName)) {
                temp = parts.length > 1 ? parts[1] : "";
                if (temp != null) {
                    groupCode = temp;
                }
                break;
            }
        }
        return groupCode;
    }

    /**
     * Maps each group name to its codes array; an empty list maps to an empty array, empty entries
     * are skipped, and for a repeated name the later entry wins.
     */
    public static Bundle getGroupBundle(Context context) {
        ensureLoaded(context);
        Bundle bundle = new Bundle();
        int length = currentData.entries.size();

        for (int i = 0; i < length; i++) {
            String entry = currentData.entries.get(i);
            if (!entry.isEmpty()) {
                String[] parts = entry.split(":", 2);
                if (!parts[1].equals("")) {
                    bundle.putStringArray(parts[0], parts[1].split(","));
                } else {
                    bundle.putStringArray(parts[0], new String[0]);
                }
            }
        }
        return bundle;
    }

    /**
     * Returns the size of the last matching entry's list: "1:2330,2317" gives 2, while "1:" splits
     * into one part and gives 0.
     */
    public static int countStocksInGroup(String groupName) {
        int count = 0;
        if (currentData.entries != null && currentData.entries.size() > 0) {
            for (String entry : currentData.entries) {
                if (entry.split(":").length > 1 && entry.split(":")[0].equals(groupName)) {
                    count = entry.split(":")[1].split(",").length;
                }
            }
        }
        return count;
    }

    public static CustomStockData getCustomStockData(Context context) {
        ensureLoaded(context);
        return currentData;
    }

    /**
     * Rejoins the entries with "@" after each one.
     */
    private static String serializeGroups(Context context) {
        ensureLoaded(context);
        StringBuilder result = new StringBuilder();
        for (String entry : currentData.entries) {
            result.append(entry).append("@");
        }
        return result.toString();
    }

    /**
     * Returns, each followed by a comma, the codes that no other group holds. Example: groupName
     * "1", codes "2330,1101", entries 1:2330 and 2:2330, and no config group holding either code,
     * give "1101,". Empty codes give "".
     */
    public static String filterUnusedCodes(Context context, String groupName, String codes) {
        ensureLoaded(context);
        String[] codeArray = codes.split("\\,");
        StringBuilder filtered = new StringBuilder();

        if (!codes.equals("")) {
            for (String code : codeArray) {
                int count = 0;

                // Check groups 1 to N
                for (int i = 1; i <= currentData.entries.size(); i++) {
                    if (!groupName.equals(String.valueOf(i))) {
                        count += countStockInGroup(context, String.valueOf(i), code);
                    }
                }

                // Check newSecuritiesCodes
                if (newSecuritiesCodes != null) {
                    for (String each : newSecuritiesCodes) {
                        if (!groupName.equals(each)) {
                            count += countStockInGroup(context, each, code);
                        }
                    }
                }

                // Check osfACodes
                if (osfACodes != null) {
                    for (String each : osfACodes) {
                        if (!groupName.equals(each)) {
                            count += countStockInGroup(context, each, code);
                        }
                    }
                }

                if (count == 0) {
                    filtered.append(code).append(",");
                }
            }
        }
        return filtered.toString();
    }

    public static ArrayList<String> getGroupNames(Context context) {
        ensureLoaded(context);
        ArrayList<String> names = new ArrayList<>();
        int length = currentData.entries.size();

        for (int i = 0; i < length; i++) {
            // Names come in entry order; an entry with no colon contributes its whole text.
            names.add(currentData.entries.get(i).split(":")[0]);
        }
        return names;
    }

    /**
     * A numeric groupName rebuilds only the numeric entries, with groupName:newCodeString swapped
     * in. Otherwise numeric entries are copied unchanged unless IsCloudPortfolioGroupOnly is set.
     * Example: entries 1:1101, 2:2317 and ABC:9, groupName "2" and "2330," give "1:1101@2:2330@".
     */
    public static String buildGroupEntries(Context context, String groupName, String newCodeString) {
        StringBuilder result = new StringBuilder();
        boolean isNumeric = isNumeric(groupName);
        boolean isAlphaOnly = groupName.matches("^[A-Z]+$");
        boolean shouldSkipAlpha = context.getResources().getBoolean(SettingIds.IsCloudPortfolioGroupOnly);
        int length = currentData.entries.size();

        if (isNumeric) {
            // Rebuild user groups (numeric)
            for (int i = 0; i < length; i++) {
                String entry = currentData.entries.get(i);
                String[] parts = entry.split(":", 2);

                if (isNumeric(parts[0])) {
                    if (groupName.equals(parts[0])) {
                        result.append(groupName).append(":").append(newCodeString);
                    } else {
                        result.append(currentData.entries.get(i));
                    }

                    // Clean trailing comma
                    if (result.length() > 0 && result.charAt(result.length() - 1) == ',') {
                        // Earlier entries already end with "@", so only the entry just appended
                        // can lose its comma here.
                        result.deleteCharAt(result.length() - 1);
                    }

                    result.append("@");
                }
            }
        } else if (!shouldSkipAlpha) {
            // Keep numeric groups unchanged
            for (int i = 0; i < length; i++) {
                if (isNumeric(currentData.entries.get(i).split(":")[0])) {
                    result.append(currentData.entries.get(i)).append("@");
                }
            }
        }

        // Fallback default groups if nothing generated
        if ((!isAlphaOnly || !shouldSkipAlpha) && result.length() == 0) {
            // Five empty numeric groups are emitted when nothing was built, except for an
            // all-uppercase group name with the cloud-only setting on, which returns "".
            result.append("1:").append("@")
                    .append("2:").append("@")
                    .append("3:").append("@")
                    .append("4:").append("@")
                    .append("5:").append("@");
        }

        return result.toString();
    }

    /**
     * Each OSF A group keeps its stored codes, except groupName, which gets newCodeString; the
     * buffer is never empty at the comma check because "name:" was just appended.
     */
    private static String buildOsfAEntries(Context context, String groupName, String newCodeString) {
        StringBuilder result = new StringBuilder();
        if (osfACodes == null || osfACodes.length == 0) {
            return result.toString();
        }

        for (String each : osfACodes) {
            if (groupName.equals(each)) {
                result.append(each).append(":").append(newCodeString);
            } else {
                String codeString = getGroupValue(each);
                result.append(each).append(":").append(codeString);
            }
            // Clean trailing comma
            if (result.charAt(result.length() - 1) == ',') {
                result.deleteCharAt(result.length() - 1);
            }
            result.append("@");
        }
        return result.toString();
    }

    /**
     * Works like buildOsfAEntries, but the replacement applies only when groupName consists of
     * uppercase letters A–Z.
     */
    private static String buildNewSecuritiesEntries(Context context, String groupName, String newCodeString) {
        StringBuilder result = new StringBuilder();
        if (newSecuritiesCodes == null || newSecuritiesCodes.length == 0) {
            return result.toString();
        }

        boolean isAlphaOnly = groupName.matches("^[A-Z]+$");

        for (String each : newSecuritiesCodes) {
            if (isAlphaOnly && groupName.equals(each)) {
                result.append(each).append(":").append(newCodeString);
            } else {
                String codeString = getGroupValue(each);
                result.append(each).append(":").append(codeString);
            }
            // Clean trailing comma
            if (result.charAt(result.length() - 1) == ',') {
                result.deleteCharAt(result.length() - 1);
            }
            result.append("@");
        }
        return result.toString();
    }

    /**
     * Returns null when the group is absent from the bundle or when building the bundle throws;
     * the exception is logged together with the current group string.
     */
    public static String[] getGroupStringArray(Context context, String groupName) {
        try {
            Bundle bundle = getGroupBundle(context);
            return bundle.getStringArray(groupName);
        } catch (Exception ex) {
            CrashLogWriter.writeExceptionLog(ex, currentData.gstk);
            return null;
        }
    }

    /**
     * The file must be parsed into currentData before loadCustomLists writes counts into it.
     */
    private static void reloadFromStorage(Context context) {
        byte[] data = InternalFileUtility.readDefaultFile(context);
        loadFromBytes(context, data, CommonInfo.token);
        loadCustomLists(context);
    }

    /**
     * Requires currentData to be non-null. The two config arrays are read only while null or
     * empty, so once filled they are not read again; counts and limits are applied on every call.
     */
    public static void loadCustomLists(Context context) {
        // Load OSF A group codes
        if (osfACodes == null || osfACodes.length == 0) {
            if (AppConfigHelper.getConfig(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
                osfACodes = AppConfigHelper.getConfig(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
            }
        }

        // Load New Securities group codes
        if (newSecuritiesCodes == null || newSecuritiesCodes.length == 0) {
            if (AppConfigHelper.getConfig(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
                newSecuritiesCodes = AppConfigHelper.getConfig(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
            }
        }
        // listCodeCount is left unchanged when no new-securities list is configured.
        if (newSecuritiesCodes != null) {
            currentData.listCodeCount = newSecuritiesCodes.length;
        }

        // Load customer custom list codes
        if (AppConfigHelper.getConfig(context).containsKey("CUSTOMER_Code")) {
            String code = AppConfigHelper.getConfig(context).getProperty("CUSTOMER_Code");
            currentData.codeCount = code.split(",").length;
        }

        // Load custom list max sizes
        if (AppConfigHelper.getConfig(context).containsKey("CUSTOM_LIST_COUNT")) {
            String temp = AppConfigHelper.getConfig(context).getProperty("CUSTOM_LIST_COUNT");
            // An empty value falls back to 50, or to 30 for securities below; a non-numeric value
            // makes Integer.parseInt throw NumberFormatException. The parsed limit is also copied
            // into ListLimits.
            currentData.maxCodeLength = Integer.parseInt(TextUtils.isEmpty(temp) ? "50" : temp);
            ListLimits.maxCustomListCount = currentData.maxCodeLength;
        }

        // Load securities max sizes
        if (AppConfigHelper.getConfig(context).containsKey("SECURITIES_CUSTOM_LIST_COUNT")) {
            String temp = AppConfigHelper.getConfig(context).getProperty("SECURITIES_CUSTOM_LIST_COUNT");
            currentData.maxNameLength = Integer.parseInt(TextUtils.isEmpty(temp) ? "30" : temp);
            ListLimits.maxSecuritiesListCount = currentData.maxNameLength;
        }
    }

    public static boolean shouldEditGroupName(Context context) {
        // True when the resource flag or the CommonInfo.timeout check enables editing and a group
        // name is set.
        return (context.getResources().getBoolean(SettingIds.IsOpenEditGroupName) || CommonInfo.timeout == 100003) && !isGroupNameEmpty(context);
    }
}
