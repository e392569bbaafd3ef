/*
 * Opens the phone dialer for a number and reads telephony and radio state into static DeviceConfig
 * fields, with many alias methods that forward unchanged to a few helpers. dialPhone checks the
 * CALL_PHONE permission (API 23+), adds a "tel:" prefix where needed, and launches ACTION_DIAL
 * only when the device has telephony and some activity accepts the intent. Otherwise, or on any
 * exception, it shows a one-button message dialog, posted to the UI thread. initPhone fetches the
 * install id first, then fills the DeviceConfig settings. The remaining helpers format the current
 * time, read a stream's volume and return the status bar height.
 */
package app.util;

import android.media.AudioManager;

import com.drateto.variable.utility.DisplayUtil;

import deviceid.DeviceIdFetcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.DeviceConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 電話撥號工具類
 * 處理電話撥號、權限檢查、以及格式化時間等
 */
public class PhoneDialer {

    /**
     * 檢查 Intent 是否可被解析
     * @param activity 當前 Activity
     * @param intent 要檢查的 Intent
     * @return true 表示可以解析，false 表示無法解析
     */
    public static boolean isIntentResolvable(Activity activity, Intent intent) {
        // resolveActivity returns null when no installed activity handles the intent, so false
        // means launching it would fail.
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * 建立訊息對話框
     * @param context Context
     * @param message 訊息內容
     * @return AlertDialog
     */
    private static AlertDialog createMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The only button just dismisses, so the dialog is purely informational.
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(message);
        // Returns the dialog unshown; each caller shows it inside a runOnUiThread block.
        return builder.create();
    }

    /**
     * 撥打電話
     * 包含權限檢查和錯誤處理
     * @param activity 當前 Activity
     * @param phoneNumber 電話號碼（可以是 "xxx" 或 "tel:xxx" 格式）
     */
    public static void dialPhone(final Activity activity, String phoneNumber) {
        // The catch below also covers a null phoneNumber, which throws at startsWith, and a
        // failing startActivity; both end in the NO_TEL_MSG dialog.
        try {
            // Android 6.0+ 需要檢查運行時權限
            if (Build.VERSION.SDK_INT >= 23 &&
                activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // 沒有權限，顯示提示訊息
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = createMessageDialog(
                            activity,
                            ACCInfo.getInstance().getMessageOrDefault("NO_TEL_PERMISSION", "您目前的裝置未允許APP使用撥打電話權限，請至權限設定畫面開啟權限。")
                        );
                        dialog.show();
                    }
                });
                // Stops before the intent is built, so no dial attempt is made without the
                // permission.
                return; // 權限不足，直接返回
            }

            // 建立撥號 Intent
            Intent intent = new Intent(
                Intent.ACTION_DIAL,
                Uri.parse(!phoneNumber.startsWith("tel:") ? "tel:" + phoneNumber : phoneNumber)
            );

            // 檢查裝置是否有電話功能
            if (hasTelephony(activity) && isIntentResolvable(activity, intent)) {
                // 可以撥打電話
                activity.startActivity(intent);
            } else {
                // 裝置不支援電話功能
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = createMessageDialog(
                            activity,
                            ACCInfo.getInstance().getMessageOrDefault("NO_TEL_MSG", "您目前的裝置無法使用此功能。")
                        );
                        dialog.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 發生例外，顯示錯誤訊息
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = createMessageDialog(
                        activity,
                        ACCInfo.getInstance().getMessageOrDefault("NO_TEL_MSG", "您目前的裝置無法使用此功能。")
                    );
                    dialog.show();
                }
            });
        }
    }

    /**
     * 取得格式化的當前日期/時間字串
     * @param format 日期格式（例如：yyyyMMdd, HHmmssSSS）
     * @return 格式化後的日期字串
     */
    public static String formatCurrentDate(String format) {
        // A new formatter on each call in the default locale; e.g. "HHmmss" yields six digits. An
        // invalid pattern throws IllegalArgumentException to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    /**
     * 檢查裝置是否有電話功能
     * @param context Context
     * @return true 表示有電話功能，false 表示沒有
     */
    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // The names the callers use for the helpers above.

    public static void dial(Activity activity, String phoneNumber) {
        // dial, call, callPhone and open all pass their arguments to dialPhone unchanged.
        dialPhone(activity, phoneNumber);
    }

    public static void call(Activity activity, String phoneNumber) {
        dialPhone(activity, phoneNumber);
    }

    public static void callPhone(Activity activity, String phoneNumber) {
        dialPhone(activity, phoneNumber);
    }

    public static boolean canCall(Context context) {
        return hasTelephony(context);
    }

    /**
     * formatNow, formatDateTime, formatPattern, format, now and formatCurrentTime all return
     * formatCurrentDate for the same pattern.
     */
    public static String formatNow(String format) {
        return formatCurrentDate(format);
    }

    public static String formatDateTime(String format) {
        return formatCurrentDate(format);
    }

    public static String formatPattern(String format) {
        return formatCurrentDate(format);
    }

    public static String h(String format) {
        return formatCurrentDate(format);
    }

    /** Reads the id of this install (DeviceIdFetcher) and the phone's state into DeviceConfig. */
    public static void initPhone(Context context) {
        // The id is fetched before the telephony and settings fields are filled.
        DeviceIdFetcher.fetchImei(context);
        readPhoneState(context);
    }

    public static void initPhoneInfo(Context context) {
        initPhone(context);
    }

    public static void requestPhoneInfo(Context context) {
        initPhone(context);
    }

    public static void readPhoneInfo(Context context) {
        initPhone(context);
    }

    /** The network, model and radio settings the 手機狀態 rows show; the network type needs READ_PHONE_STATE (未知 without). */
    private static void readPhoneState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ContentResolver cr = context.getContentResolver();
        // Country ISO, operator code and operator name of the current network, as TelephonyManager
        // reports them.
        DeviceConfig.setting05 = tm.getNetworkCountryIso();
        DeviceConfig.setting06 = tm.getNetworkOperator();
        DeviceConfig.setting07 = tm.getNetworkOperatorName();
        // Indexed by the PHONE_TYPE constants 0 to 3 (NONE, GSM, CDMA, SIP), so type 1 gives
        // "GSM".
        DeviceConfig.setting09 = new String[] {"無", "GSM", "CDMA", "SIP"}[tm.getPhoneType()];
        try {
            // Indexed by the NETWORK_TYPE constant, e.g. 13 gives "LTE" and 20 gives "NR". An
            // index past the list throws ArrayIndexOutOfBoundsException, which the catch turns
            // into 未知.
            DeviceConfig.setting08 = "未知,GPRS,EDGE,UMTS,CDMA,EVDO_0,EVDO_A,1xRTT,HSDPA,HSUPA,HSPA,iDEN,EVDO_B,LTE,eHRPD,HSPA+,GSM,TD_SCDMA,IWLAN,LTE_CA,NR".split(",")[tm.getNetworkType()];
        } catch (RuntimeException e) {
            DeviceConfig.setting08 = "未知";
        }
        // Roaming state of the current network, shown as 開啟 or 關閉.
        DeviceConfig.setting10 = tm.isNetworkRoaming() ? "開啟" : "關閉";
        DeviceConfig.setting13 = Build.MODEL;
        DeviceConfig.setting14 = onOff(cr, Settings.Global.BLUETOOTH_ON);
        // Wi-Fi state goes into setting01, not into the setting15 slot the numbering would
        // suggest.
        DeviceConfig.setting01 = onOff(cr, Settings.Global.WIFI_ON);
        DeviceConfig.setting16 = onOff(cr, Settings.Global.AIRPLANE_MODE_ON);
        DeviceConfig.setting17 = onOff(cr, Settings.Global.DATA_ROAMING);
    }

    /** 開啟 for a setting at 1, or 2 (Bluetooth or Wi-Fi kept on in airplane mode); 關閉 otherwise. */
    private static String onOff(ContentResolver cr, String name) {
        // A missing setting reads as 0, so it shows 關閉.
        int value = Settings.Global.getInt(cr, name, 0);
        return value == 1 || value == 2 ? "開啟" : "關閉";
    }

    /** The current volume of the audio stream. */
    public static int getVolume(Context context, int streamType) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns 0 when the audio service is unavailable.
        return manager == null ? 0 : manager.getStreamVolume(streamType);
    }

    public static int getStatusBarHeight(Context context) {
        // Delegates unchanged to DisplayUtil.
        return DisplayUtil.getStatusBarHeight(context);
    }

    public static String format(String format) {
        return formatCurrentDate(format);
    }

    public static String now(String format) {
        return formatCurrentDate(format);
    }

    public static String formatCurrentTime(String format) {
        return formatCurrentDate(format);
    }

    /** Opens a "tel:" link: dials the number. */
    public static void open(Activity activity, String phoneNumber) {
        dialPhone(activity, phoneNumber);
    }
}
