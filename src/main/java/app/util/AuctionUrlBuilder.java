package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeCallback;
import com.drateto.securities.widget.DratetoWebViewExt.URLMODE;

/**
 * Utility class for building environment-dependent URLs
 */
public class AuctionUrlBuilder {

    /**
     * Parses URL mode from setting
     *
     * @param fileName Setting containing URL mode ("1" develop, "2" uat, "3" or empty official)
     * @return URLMODE enum value, or null for unknown values
     */
    public static URLMODE parseUrlMode(String fileName) {
        // Empty or null means official. Values other than "1", "2" and "3" give null.
        if (TextUtils.isEmpty(fileName)) {
            return URLMODE.official;
        }

        if (fileName.equals("1")) {
            return URLMODE.develop;
        } else if (fileName.equals("2")) {
            return URLMODE.uat;
        } else if (fileName.equals("3")) {
            return URLMODE.official;
        } else {
            return null;
        }
    }

    /**
     * Builds URL based on current URL mode
     *
     * @param context Context
     * @param tradeCallback TradeCallback holding the URL configuration
     * @param urlKey Base key for URL configuration
     * @param defaultUrl Default URL value
     * @param normalUrl Normal URL for official mode
     * @return Built URL string
     */
    public static String resolveUrl(
            Context context,
            TradeCallback tradeCallback,
            String urlKey,
            String defaultUrl,
            String normalUrl) {

        // 從 Properties 讀取設定決定要打測試環境或是正式環境
        URLMODE urlMode = parseUrlMode(Properties.getInstance().fileName);

        // A null mode from parseUrlMode takes the official branch in resolveUrlWithMode.
        return resolveUrlWithMode(context, tradeCallback, urlKey, defaultUrl, normalUrl, urlMode);
    }

    /**
     * Builds URL with specified URL mode
     *
     * @param context Context
     * @param tradeCallback TradeCallback holding the URL configuration
     * @param urlKey Base key for URL configuration
     * @param defaultUrl Default URL value
     * @param normalUrl Normal URL for official mode
     * @param urlMode URL mode (develop/uat/official)
     * @return Built URL string
     */
    public static String resolveUrlWithMode(
            Context context,
            TradeCallback tradeCallback,
            String urlKey,
            String defaultUrl,
            String normalUrl,
            URLMODE urlMode) {

        // An empty urlKey returns "" before defaultUrl is considered.
        if (TextUtils.isEmpty(urlKey)) {
            return "";
        }

        if (tradeCallback == null) {
            // normalUrl is returned as is, even if empty; the defaultUrl fallback below is not
            // reached.
            return normalUrl;
        }

        String url = null;

        if (urlMode == URLMODE.develop || urlMode == URLMODE.uat) {
            // Development or UAT mode: use URLKEY + "_URL_DEV"
            String devKey = urlKey + "_URL_DEV";
            // Develop and uat share one key: urlKey "X" reads "X_URL_DEV", with defaultUrl as its
            // default.
            url = tradeCallback.buildMessage(devKey, defaultUrl);
        } else {
            // Official mode
            // 預設使用 normalUrl，若有 _URL_OFFICIAL 設定則以其為準
            if (TextUtils.isEmpty(normalUrl)) {
                url = defaultUrl;
            } else {
                url = normalUrl;
            }

            String officialKey = urlKey + "_URL_OFFICIAL";
            // The official key is read only when isValid accepts it; otherwise normalUrl, or
            // defaultUrl if that is empty, stays.
            if (tradeCallback.isValid(officialKey)) {
                url = tradeCallback.buildMessage(officialKey,
                    TextUtils.isEmpty(normalUrl) ? defaultUrl : normalUrl);
            }
        }

        // An empty result from any branch falls back to defaultUrl.
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }
}
