/*
 * Reads app-wide settings from a Properties object loaded through AppConfigHelper.getConfig,
 * addressed by the int ids declared here. Callers turn a setting name into an id with getKeyId.
 * They then call getString for text settings or getBoolean2 for flags, and each method falls back
 * to a default when the property is missing. The Properties are loaded on the first getString or
 * getBoolean2 call and kept for the instance. Later calls use their Context only for resource
 * lookups.
 */
package com.drateto.variable.object;

import android.content.Context;

import com.drateto.variable.utility.AppConfigHelper;

import app.prefs.PrefKeys;

import java.util.Properties;

import resources.SettingIds;

public class SystemSettings {
    /**
     * The setting ids run from 0 to 38 and are each distinct. They are the values getKeyId returns
     * and the cases that getString and getBoolean2 switch on.
     */
    public static final int SERVICE_NUMBER = 0;
    public static final int ORDER_NUMBER = 1;
    public static final int SALE_NUMBER = 2;
    public static final int OFFLINE_PUSH_SETTING = 3;
    public static final int PUSH_MESSAGE_SETTING = 4;
    public static final int DOWNLOAD_SYSTEM = 5;
    public static final int PHONE = 6;
    public static final int SCREEN = 7;
    public static final int CHARGE = 8;
    public static final int FINANCE_LIST_COLUMN = 9;
    public static final int FINANCE_IN_OUT = 10;
    public static final int FINANCE_K_BAR = 11;
    public static final int MOBILE_AUTHORIZE = 12;
    public static final int FLASHING_ITEM_NAME_SETTING = 13;
    public static final int FINANCE_LIST_MODE = 14;
    public static final int SHOW_MODE_SETTING = 15;
    public static final int STOCK_DESCRIPTION_TAG_SETTING = 16;
    public static final int THEME = 17;
    public static final int INVEST_UNREALIZE_COLUMN = 18;
    public static final int INVEST_REALIZE_COLUMN = 19;
    public static final int L_MB_MTK1_APK_VERSION = 20;
    public static final int L_MB_MTK2_APK_VERSION = 21;
    public static final int PATENT = 22;
    public static final int SYSTEM_VERSION = 23;
    public static final int OFFLINE_PUSH_DESCRIPTION = 24;
    public static final int ORDER_SETUP = 25;
    public static final int ACTIVE_BACK = 26;
    public static final int LOGIN_HTML = 27;
    public static final int WEAR_SUPPORT_CHECK = 28;
    public static final int FINGER_TOUCH_CHECK = 29;
    public static final int CLOUD_LIST = 30;
    public static final int EXTRA_SETTING = 31;
    public static final int COMMUNITY_SHARE = 32;
    public static final int NOTICE_INFORMATION = 33;
    public static final int VAR_MODE = 34;
    public static final int PRIVACY_POLICY = 35;
    public static final int SCREEN_SHOT = 36;
    public static final int SKIN_SETTING = 38;
    /**
     * In getString this key returns the popup duration string.
     */
    public static final int ACTIVE_POP_MSG_DURATION_SYSTEM = 37;

    /**
     * Null until first use. A subclass that sets it beforehand skips AppConfigHelper entirely.
     */
    protected Properties properties;

    /**
     * Returns the trimmed property for a text setting, or that setting's default. Ids with no case
     * here, including -1 from getKeyId, give "". Defaults are trimmed too.
     */
    public String getString(int key,Context context) {
        if (properties == null) {
            // Loaded only while the cache is empty, using this call's Context.
            properties = AppConfigHelper.getConfig(context);
        }
        // Starts empty so unmatched ids fall through to "".
        String result = "";
        switch (key) {
            case SERVICE_NUMBER:
                // An absent property yields the built-in default string.
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL", "0200000000").trim();
                break;
            case ORDER_NUMBER:
                // The IsNewSystemSetting resource chooses between the property ending in 2 and the
                // older one, each with its own default. The same flag drives SALE_NUMBER below.
                result = context.getResources().getBoolean(SettingIds.IsNewSystemSetting) ? properties.getProperty("SYSTEM_SETTING_DEFAULT_ORDERTEL2", "未設定").trim()
                        : properties.getProperty("SYSTEM_SETTING_DEFAULT_ORDERTEL", "語音下單尚未設定").trim();
                break;
            // Same two-way choice as ORDER_NUMBER, using the SALETEL properties.
            case SALE_NUMBER:
                result = context.getResources().getBoolean(SettingIds.IsNewSystemSetting) ? properties.getProperty("SYSTEM_SETTING_DEFAULT_SALETEL2", "未設定").trim()
                        : properties.getProperty("SYSTEM_SETTING_DEFAULT_SALETEL", "營業員電話尚未設定").trim();
                break;
            // Reads the same property as the PUSH_MESSAGE_SETTING flag in getBoolean2. A missing
            // value gives "" here, whereas that method gives true.
            case PUSH_MESSAGE_SETTING:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING", "").trim();
                break;

            case DOWNLOAD_SYSTEM:
                // Number-like defaults such as "1.0", "0" and "2000" are still returned as
                // strings.
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_DWONLOAD_SYSTEM", "1.0").trim();
                break;

            case PHONE:
                // Because of the trim, an absent property and one set to blanks both come back as
                // "".
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_PHONE", "").trim();
                break;

            case FINANCE_LIST_COLUMN:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCELISTCOLUMN", "").trim();
                break;

            case CHARGE:
                // Unlike most text settings, CHARGE has a non-empty default.
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_CHARGE", "INTERNET").trim();
                break;

            case MOBILE_AUTHORIZE:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_MOBILEAUTHORIZE", "").trim();
                break;

            case FINANCE_LIST_MODE:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCELISTMODE", "0").trim();
                break;
            case SHOW_MODE_SETTING:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_SHOWMODESETTING", "1").trim();
                break;
            // A single entry serves both theme names that getKeyId maps to THEME.
            case THEME:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_THEME", "0").trim();
                break;
            case INVEST_UNREALIZE_COLUMN:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_INVEST_UNREALIZE", "").trim();
                break;
            case INVEST_REALIZE_COLUMN:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_INVEST_REALIZE", "").trim();
                break;
            // Each version id reads its own property. getKeyId maps both a fixed name and a name
            // built from appVersion onto each id.
            case L_MB_MTK1_APK_VERSION:
                result = properties.getProperty("SYSTEM_SETTING_L_MB_MTK1", "").trim();
                break;
            case L_MB_MTK2_APK_VERSION:
                result = properties.getProperty("SYSTEM_SETTING_L_MB_MTK2", "").trim();
                break;
            case PATENT:
                result = properties.getProperty("SYSTEM_SETTING_PATENT", "").trim();
                break;
            case SYSTEM_VERSION:
                result = properties.getProperty("SYSTEM_SETTING_SYSTEM_VERSION", "").trim();
                break;
            case OFFLINE_PUSH_DESCRIPTION:
                result = properties.getProperty("SYSTEM_SETTING_SYSTEM_OFFLINE_PUSH_DESCRIPTION", "").trim();
                break;
            case ORDER_SETUP:
                result = properties.getProperty("SYSTEM_SETTING_SYSTEM_ORDER_SETUP", "").trim();
                break;
            case ACTIVE_BACK:
                result = properties.getProperty("SYSTEM_SETTING_SYSTEM_ACTIVE_BACK", "").trim();
                break;
            case LOGIN_HTML:
                result = properties.getProperty("SYSTEM_SETTING_SYSTEM_LOGIN_HTML", "").trim();
                break;
            // getKeyId reaches this id from "WelmeTraMsgDurationSystem".
            case ACTIVE_POP_MSG_DURATION_SYSTEM:
                result = properties.getProperty("SYSTEM_SETTING_DEFAULT_ACTIVE_POP_MSG_DURATION_SYSTEM", "2000").trim();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Parses a flag property with Boolean.parseBoolean after trimming, so only "true" in any
     * letter case yields true. Values such as "1", "yes" or "on" give false. Ids with no case
     * here, including -1, return false.
     */
    public boolean getBoolean2(int key,Context context) {
        if (properties == null) {
            properties = AppConfigHelper.getConfig(context);
        }
        // Stays false for unmatched ids.
        boolean result = false;
        switch (key) {
            case OFFLINE_PUSH_SETTING:
                // Absent properties use a per-setting default: "false" here and for K-bar,
                // flashing name and description tag; "true" for push messages, screen, in/out,
                // cloud list and screenshot.
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_OFFLINEPUSHSETTING", "false").toString().trim());
                break;
            case PUSH_MESSAGE_SETTING:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING", "true").toString().trim());
                break;

            case SCREEN:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_SCREEN", "true").toString().trim());
                break;
            case FINANCE_IN_OUT:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEINOUT", "true").toString().trim());
                break;
            case FINANCE_K_BAR:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim());
                break;

            case FLASHING_ITEM_NAME_SETTING:

                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING", "false").toString().trim());
                break;

            case CLOUD_LIST:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_CLOUD_LIST", "true").toString().trim());
                break;

            case STOCK_DESCRIPTION_TAG_SETTING:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_STOCK_DESCRIPTION_TAG_SETTING", "false").toString().trim());
                break;

            case SCREEN_SHOT:
                result = Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_SCREENSHOT", "true").toString().trim());
                break;
            case COMMUNITY_SHARE:
                // Taken from the CommunityShare boolean resource, so no property affects this
                // result.
                result = Boolean.parseBoolean(context.getResources().getBoolean(SettingIds.CommunityShare) ? "true":"false");
                break;
            default:
                break;

        }
        return result;
    }

    /**
     * Maps a setting name to its id by testing names in order and returning on the first match, or
     * -1 if none matches. Matching is case-sensitive except for VARMODE. The key must not be null.
     * This method uses neither Context nor the properties.
     */
    public int getKeyId(String key) {
        if (key.equals("CSTel")) {
            return SERVICE_NUMBER;
        }
        if (key.equals("OrderTel")) {
            return ORDER_NUMBER;
        }
        if (key.equals("SaleTel")) {
            return SALE_NUMBER;
        }
        if (key.equals("OfflinePushSetting")) {
            return OFFLINE_PUSH_SETTING;
        }
        if (key.equals("PushMessageSetting")) {
            return PUSH_MESSAGE_SETTING;
        }

        if (key.equals("DownloadSystem")) {
            return DOWNLOAD_SYSTEM;
        }
        if (key.equals("Phone")) {
            return PHONE;
        }
        if (key.equals("Screen")) {
            return SCREEN;
        }

        if (key.equals("Charge")) {
            return CHARGE;
        }
        if (key.equals("FinanceListColumn")) {
            return FINANCE_LIST_COLUMN;
        }
        if (key.equals("FinanceInOut")) {
            return FINANCE_IN_OUT;
        }
        if (key.equals("FinanceKBar")) {
            return FINANCE_K_BAR;
        }
        if (key.equals("MobileAuthorize")) {
            return MOBILE_AUTHORIZE;
        }
        if (key.equals("FlashingItemNameSetting")) {
            return FLASHING_ITEM_NAME_SETTING;
        }
        if (key.equals("ShowMode")) {
            return SHOW_MODE_SETTING;
        }
        if (key.equals("FinanceListMode")) {
            return FINANCE_LIST_MODE;
        }
        if (key.equals("StockDescriptionTagSetting")) {
            return STOCK_DESCRIPTION_TAG_SETTING;
        }
        // Both theme names map to the single THEME id, so the id alone cannot tell them apart.
        if (key.equals("BLACK_THEME")) {
            return THEME;
        }
        if (key.equals("WHITE_THEME")) {
            return THEME;
        }
        if (key.equals("InvestUnrealizeColumn")) {
            return INVEST_UNREALIZE_COLUMN;
        }
        if (key.equals("InvestRealizeColumn")) {
            return INVEST_REALIZE_COLUMN;
        }

        // Also matches a name built from CommonInfo.appVersion, read on each call. If appVersion
        // were "X", then "L_MB_X1" would match.
        if (key.equals("L_MB_MTK1") || key.equals("L_MB_" + CommonInfo.appVersion + "1")) {
            return L_MB_MTK1_APK_VERSION;
        }
        if (key.equals("L_MB_MTK2") || key.equals("L_MB_" + CommonInfo.appVersion + "2")) {
            return L_MB_MTK2_APK_VERSION;
        }

        if (key.equals("PATENT")) {
            return PATENT;
        }
        if (key.equals("SYSTEM_VERSION")) {
            return SYSTEM_VERSION;
        }
        if (key.equals("OfflinePushDescription")) {
            return OFFLINE_PUSH_DESCRIPTION;
        }
        if (key.equals("OrderSetup")) {
            return ORDER_SETUP;
        }
        if (key.equals("ActiveBack")) {
            return ACTIVE_BACK;
        }
        if (key.equals("LoginHtml")) {
            return LOGIN_HTML;
        }
        if (key.equals("WEARSUPPORTCHECK")) {
            return WEAR_SUPPORT_CHECK;
        }

        if (key.equals("MiriRexAccount")) {
            return FINGER_TOUCH_CHECK;
        }

        if (key.equals("CloudListSetting")) {
            return CLOUD_LIST;
        }

        // Compares against PrefKeys constants rather than literals, so the values of those
        // constants decide which names match.
        if (key.equals(PrefKeys.EXTRA_SETTING)) {
            return EXTRA_SETTING;
        }

        if (key.equals(PrefKeys.COMMUNITY_SHARE)) {
            return COMMUNITY_SHARE;
        }

        if (key.equals("Noticeinformation")) {
            return NOTICE_INFORMATION;
        }

        // Ignores letter case, so "varmode" and "VarMode" both match.
        if (key.equalsIgnoreCase("VARMODE")) {
            return VAR_MODE;
        }

        if (key.equals("PrivacyPolicy")) {
            return PRIVACY_POLICY;
        }

        if (key.equals("ScreenshotSetting")) {
            return SCREEN_SHOT;
        }

        // Returns 38, an id separate from ACTIVE_POP_MSG_DURATION_SYSTEM.
        if (key.equals("SkinSetting")) {
            return SKIN_SETTING;
        }
        if (key.equals("WelmeTraMsgDurationSystem")) {
            return ACTIVE_POP_MSG_DURATION_SYSTEM;
        }

        // Neither getString nor getBoolean2 has a case for -1, so an unknown name yields "" or
        // false there.
        return -1;
    }
}
