package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

/**
 * Utility class for launching other apps
 */
public class AppLauncher {

    /**
     * 外部連結確認對話框的 Callback 介面
     */
    public interface ExternalLinkCallback {
    }

    /**
     * Shows confirmation dialog before switching to another app
     *
     * @param context Application context
     * @param messageKey Custom message key for MLS (e.g., "MENU_CALLAPP_BOURGEOIS", "MENU_CALLAPP_LENDING_MONEY")
     * @param appName Name of the target app
     * @param packageName Package name of the target app
     * @param hasKeyValue Whether has id/key parameters
     * @param id Account ID
     * @param key Key parameter
     */
    public static void showSwitchConfirm(
            Context context,
            String messageKey,
            String appName,
            String packageName,
            boolean hasKeyValue,
            String id,
            String key) {

        // Company code is compared with equals, so a null company code, or a null messageKey under
        // MLS, throws NullPointerException.
        String message = "";
        ACCInfo accInfo = ACCInfo.getInstance();

        if (accInfo.getCompanyCode().equals("MLS")) {
            // MLS-specific messages
            if (messageKey.equals("MENU_CALLAPP_BOURGEOIS")) {
                message = ACCInfo.getInstance().getMessageOrDefault(messageKey + "_MSG", "您即將離開「掌上投資通」，是否確認切換至『i理財』APP 進行台股/美股的定期定額存股?");
            } else if (messageKey.equals("MENU_CALLAPP_LENDING_MONEY")) {
                // appName is appended even when the configured message replaces the default text.
                message = ACCInfo.getInstance().getMessageOrDefault(messageKey + "_MSG", "您即將離開「掌上投資通」，是否確認切換至『i理財』APP進行") + appName;
            } else if (messageKey.equals("MENU_CALLAPP_MANAGEMENT_FUND")) {
                message = ACCInfo.getInstance().getMessageOrDefault(messageKey + "_MSG", "您即將離開「掌上投資通」，是否確認切換至『財富管理』APP");
            } else {
                // Keys other than the three above, including the empty key from
                // showSwitchConfirmWithIds, get this fixed text and no message lookup.
                message = "您即將離開「掌上投資通」，是否確認切換至『" + appName + "』APP";
            }
        } else {
            // Non-MLS companies ignore messageKey; appName "ABC" gives "是否確定切換至ABC".
            message = "是否確定切換至".concat(appName);
        }

        // Build confirmation dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("切換確認");
        builder.setMessage(message);
        // Back and outside taps do nothing; only the two buttons close the dialog.
        builder.setCancelable(false);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel - do nothing
            }
        });

        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null intent means the package is not installed or has no launcher activity.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (intent == null) {
                    // App not installed, open Google Play
                    System.gc();
                    Intent intent2 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    // NEW_TASK is needed because context may not be an Activity, and starting an
                    // activity from a non-Activity context requires it.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } else {
                    // App installed, launch it
                    if (hasKeyValue) {
                        // Extras go only to the installed app; the Play Store path never carries
                        // id or key.
                        intent.putExtra("id", id);
                        intent.putExtra("key", key);
                    }
                    // Company code is read at click time, not when the dialog was built.
                    if (ACCInfo.getInstance().getCompanyCode().equals("MLS")) {
                        intent.putExtra("APSOURCE", "mts");
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        builder.show();
    }

    /**
     * Shows confirmation dialog before switching to another app (simple version)
     *
     * @param context Application context
     * @param appName Name of the target app
     * @param packageName Package name of the target app
     * @param hasKeyValue Whether has key parameters
     */
    public static void showSwitchConfirmSimple(
            Context context,
            String appName,
            String packageName,
            boolean hasKeyValue) {

        // id and key are always empty here.
        showSwitchConfirmWithIds(context, appName, packageName, hasKeyValue, "", "");
    }

    /**
     * Shows confirmation dialog before switching to another app
     *
     * @param context Application context
     * @param appName Name of the target app
     * @param packageName Package name of the target app
     * @param hasKeyValue Whether has id/key parameters
     * @param id Account ID
     * @param key Key parameter
     */
    public static void showSwitchConfirmWithIds(
            Context context,
            String appName,
            String packageName,
            boolean hasKeyValue,
            String id,
            String key) {

        // Passes an empty messageKey, so under MLS the generic message naming appName is shown.
        showSwitchConfirm(context, "", appName, packageName, hasKeyValue, id, key);
    }

    /**
     * 顯示外部連結確認對話框
     * 讓使用者確認是否要離開APP開啟外部瀏覽器
     *
     * @param context Application context
     * @param url Target URL to open
     * @param fundId Not used
     * @param funcId Text shown in the confirmation message (empty for the default message)
     */
    public static void showExternalLinkConfirm(Context context, String url, String fundId, String funcId) {
        showExternalLinkConfirmWithCallback(context, url, fundId, funcId, null);
    }
    
    /**
     * 顯示外部連結確認對話框（帶 Callback）
     *
     * @param context Application context
     * @param url Target URL to open
     * @param fundId Not used
     * @param funcId Text shown in the confirmation message (empty for the default message)
     * @param callback Not used (可為 null)
     */
    public static void showExternalLinkConfirmWithCallback(
            Context context,
            String url,
            String fundId,
            String funcId,
            ExternalLinkCallback callback) {
        
        // A non-empty funcId is inserted into MSG_OPEN_EXTERNAL_WEBVIEW; otherwise the fixed
        // OPEN_EXT_WEB_MSG text is used.
        String msg = !TextUtils.isEmpty(funcId) ?
            ACCInfo.getInstance().formatMessage("MSG_OPEN_EXTERNAL_WEBVIEW", funcId) :
            ACCInfo.getInstance().getMessage("OPEN_EXT_WEB_MSG");
        String title = ACCInfo.getMessage("MSG_NOTIFICATION");
        String ok = ACCInfo.getMessage("OK");
        String cancel = ACCInfo.getMessage("CANCEL");
        
        // 建立確認對話框
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(ok, (di, which) -> {
                // 使用者確認要離開APP，開啟外部瀏覽器
                openExternalLink(context, url);
            })
            .setNegativeButton(cancel, (di, which) -> {
                // 取消按鈕：關閉對話框
                di.dismiss();
            })
            .setOnCancelListener(di -> {
                // 觸控外部區域取消：關閉對話框
                di.dismiss();
            });
            
        // The dialog stays cancelable, so back or an outside tap reaches the cancel listener and
        // opens nothing.
        dialog.show();
    }
    
    /**
     * 開啟外部連結
     * 
     * @param context Application context
     * @param url Target URL to open
     */
    public static void openExternalLink(Context context, String url) {
        // Uri.parse throws NullPointerException for a null url.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
