/*
 * Fetches a list of TP files from the server, downloads and unpacks the entries whose stored stamp
 * is out of date, and answers the trade library's handler callbacks for the hosting activity. The
 * download runs in two request rounds. The list reply is parsed into count-prefixed lines, and
 * each line is checked against a `DATE_<name>` preference. A second request fetches each stale
 * file, writes it under the files directory and unpacks it on a new thread, which then records the
 * new stamp. Most other overrides forward to the activity when it is a `LoginHost`, read or write
 * fields on shared singletons, or return fixed answers.
 */
package app.mirirex;

import app.prefs2.EncryptedPreferences;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import app.cert.CertPinner;
import app.telegram.QueryBuilder;
import app.plugin.BaseActionHandler;
import app.plugin.PluginRegistry;
import app.fensavia.DratetoCrypto;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.trade.BiometricHelper;
import app.trade.FingerprintHelper;
import com.drateto.function.ViewIds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.ActiveBackManager;
import com.drateto.trade.account.InfoWebPopup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * TP 檔案下載與主畫面功能橋接。
 * Stands in for the trade library's action handler: switches that only the library answers and
 * that the app's settings do not hold are answered as not configured.
 */
public class TpDownloadBridge extends BaseActionHandler {

    /**
     * Host activity from the constructor and never reassigned in this class; it supplies the files
     * directory, the preferences, the toasts and every `LoginHost` or `IFunction` cast.
     */
    private Activity activity;

    public TpDownloadBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once, and all work happens in the listener callbacks. With isUpdate true, stamps
     * are compared as parsed times; with false, any textual difference in the stamp triggers a
     * download.
     */
    public void downloadTelegram(Boolean isUpdate) {
        // Final copy for the anonymous listeners and threads; the nested code also reads the field
        // directly, which is the same object.
        final Activity mAct = activity;
        String msg = QueryBuilder.getInstance().buildFileQuery("FILES", "00000000000000", "COM", ".txt",
                ACCInfo.getInstance().getAccountType());

        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getAccountType(), msg,
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        try {
                            byte[] data = response.rawData;
                            // A reply with no raw data is dropped without any toast.
                            if (data != null) {
                                TPTelegramData tptd = buildTelegramData(response);
                                // A reply of 41 bytes or fewer has no file body and is ignored
                                // silently.
                                if (tptd.fileSize > 0) {
                                    String message = AppConfigHelper.bytesToString(tptd.data);
                                    TradeUtility.createDefaultHandler(mAct);
                                    // The list is CRLF-separated: the first line is the entry
                                    // count with any "@" removed (for example "@3" gives 3), then
                                    // one ';'-separated line per entry, where fields[0] is the
                                    // stamp and fields[2] is the file name and preference key.
                                    String[] ss = message.split("\r\n");
                                    try {
                                        // A count that is not a number, or that is larger than the
                                        // lines present, throws into the catch below; requests
                                        // already sent for earlier entries still complete.
                                        int size = Integer.valueOf(ss[0].replace("@", ""));
                                        for (int i = 0; i < size; i++) {
                                            // Final because the per-file listener and the
                                            // unpacking threads read fields[0] and fields[2]
                                            // later.
                                            final String[] fields = ss[i + 1].split(";");
                                            boolean isNeedUpdate = false;
                                            if (fields.length > 0) {
                                                if (isUpdateNeeded(isUpdate, fields)) {
                                                    isNeedUpdate = true;
                                                }
                                            }
                                            if (isNeedUpdate) {
                                                if (fields.length > 2) {
                                                    // The per-file request names the file from the list
                                                    // entry with an empty extension.
                                                    String downloadMsg = QueryBuilder.getInstance().buildFileQuery(fields[2], "00000000000000", "COM", "",
                                                            ACCInfo.getInstance().getAccountType());
                                                    PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getAccountType(), downloadMsg,
                                                            new Listener() {
                                                                @Override
                                                                public void onMessage(TelegramResponse response) {
                                                                    // The name written to disk comes from this reply's
                                                                    // header, not from fields[2].
                                                                    TPTelegramData tptd = buildTelegramData(response);
                                                                    if (tptd.fileSize > 0) {
                                                                        try {
                                                                            // The header name is appended to the files path; the
                                                                            // containment check below rejects names such as
                                                                            // "../x" that resolve outside that directory.
                                                                            final String fName = activity.getFilesDir().getPath() + "/" + tptd.fileName;
                                                                            if (!isInsideDir(activity.getFilesDir(), new File(fName))) {
                                                                                throw new IOException("Invalid file name: " + tptd.fileName);
                                                                            }
                                                                            // Written synchronously in the listener, replacing
                                                                            // any existing file of the same name, before any
                                                                            // unpacking starts.
                                                                            writeFile(tptd.data, fName);
                                                                            if (fName.endsWith(".zip")) {
                                                                                // Unpacking runs on its own thread so the network
                                                                                // callback returns quickly.
                                                                                new Thread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        try {
                                                                                            // A ".zip" archive is unpacked straight into the
                                                                                            // root of the files directory.
                                                                                            AppConfigHelper.handleArchive(fName, activity.getFilesDir().getPath() + "/");
                                                                                            File f = new File(fName);
                                                                                            // The archive is removed only after unpacking
                                                                                            // succeeds; on failure it stays on disk.
                                                                                            f.delete();

                                                                                            EncryptedPreferences tu = TradeUtility.createDefaultHandler(activity);
                                                                                            // The stamp is stored only after a successful
                                                                                            // unpack, so a failed file is requested again on the
                                                                                            // next run. A downloaded file that ends in neither
                                                                                            // ".zip" nor ".zp" is written but never gets a
                                                                                            // stamp.
                                                                                            tu.putString("DATE_" + fields[2], fields[0]);

                                                                                            // Any unpacked archive whose name contains
                                                                                            // "billreport" triggers a bill-report reload.
                                                                                            if (fName.contains("billreport")) {
                                                                                                activemessage.ActiveMessageManager.getInstance().reloadBillReport(activity);
                                                                                            }
                                                                                        } catch (Exception e) {
                                                                                            // The toast shows the list name up to its first dot,
                                                                                            // so "billreport.zip" appears as "billreport".
                                                                                            ToastUtil.show(mAct, "TP檔案：" + fields[2].substring(0, fields[2].indexOf(".")) + " 下載處理失敗！");

                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                }).start();
                                                                            } else if (fName.endsWith(".zp")) {
                                                                                new Thread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        try {
                                                                                            // The folder name is the file name with its
                                                                                            // three-character ".zp" suffix removed, so "abc.zp"
                                                                                            // unpacks into "abc/". The folder is checked for
                                                                                            // containment the same way as the file.
                                                                                            String folderName = tptd.fileName.substring(0, tptd.fileName.length() - 3);
                                                                                            if (!isInsideDir(activity.getFilesDir(), new File(activity.getFilesDir(), folderName))) {
                                                                                                throw new IOException("Invalid folder name: " + folderName);
                                                                                            }
                                                                                            // Unlike the ".zip" branch, this call passes the
                                                                                            // value of `DratetoCrypto.lookupString(2)` as an
                                                                                            // extra argument to the unpacker.
                                                                                            AppConfigHelper.handleArchive(fName, activity.getFilesDir().getPath() + "/" + folderName + "/", DratetoCrypto.lookupString(2));
                                                                                            File f = new File(fName);
                                                                                            f.delete();

                                                                                            EncryptedPreferences tu = TradeUtility.createDefaultHandler(activity);
                                                                                            tu.putString("DATE_" + fields[2], fields[0]);
                                                                                        } catch (Exception e) {
                                                                                            ToastUtil.show(mAct, "TP檔案：" + fields[2].substring(0, fields[2].indexOf(".")) + " 下載處理失敗！");

                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        // Runs whether the unpack succeeded or failed, so
                                                                                        // the pin lists are reloaded after every ".zp"
                                                                                        // download.
                                                                                        CertPinner.loadLists(activity);
                                                                                    }
                                                                                }).start();
                                                                            }

                                                                        } catch (Exception e) {
                                                                            // Catches a failed containment check or write error;
                                                                            // nothing is unpacked and no stamp is stored.
                                                                            ToastUtil.show(mAct, "TP檔案：" + fields[2].substring(0, fields[2].indexOf(".")) + " 下載處理失敗！");
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onDisconnect() {
                                                                    // The per-file request lost its connection; the list
                                                                    // stamp is unchanged, so the file is retried on the
                                                                    // next run.
                                                                    ToastUtil.show(mAct, "TP檔案：" + fields[2].substring(0, fields[2].indexOf(".")) + "下載處理失敗");
                                                                }
                                                            });
                                                }
                                            } else {
                                                // 不需下載的資料，若為 billreport 檔則直接刷新
                                                if (fields.length > 2) {
                                                    // Exact name match here, unlike the substring test
                                                    // after unpacking: an up-to-date bill report is
                                                    // still reloaded from the copy already on disk.
                                                    if ("billreport.zip".equals(fields[2])) {
                                                        activemessage.ActiveMessageManager.getInstance().reloadBillReport(activity);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // For "HOS" accounts a malformed list is ignored without a
                                        // message; other accounts get a toast posted on the UI
                                        // thread.
                                        if (!ACCInfo.getInstance().getAccountType().equals("HOS")) {
                                            mAct.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.show(mAct, "檔案內容有誤");
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures outside the list parsing, such as while building the list
                            // reply, end the whole run with a toast.
                            ToastUtil.show(mAct, "TP檔案下載處理失敗");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDisconnect() {

                        // The list request itself lost its connection, so no file in this run is
                        // checked or fetched.
                        ToastUtil.show(mAct, "TP下載處理失敗");
                    }
                });

    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. For example, a base
     * of files and a target of files/../x gives a target outside the base and returns false.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling such as "files2" does not pass as a prefix
        // match of "files".
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Creates or overwrites the file. The stream is closed even if the write throws, and the
     * IOException reaches the caller.
     */
    private void writeFile(byte[] data, String fileName) throws IOException {
        FileOutputStream fos;
        fos = new FileOutputStream(fileName);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    // 電文格式：檔名 21 bytes、版本 15 bytes，檔案內容自第 41 byte 起
    private TPTelegramData buildTelegramData(TelegramResponse response) {
        // Worked example: a 141-byte reply gives the name from bytes 0–20, the version from bytes
        // 21–35, and a 100-byte body from byte 41. Bytes 36–40 are not read.
        TPTelegramData tptd = new TPTelegramData();
        tptd.fileName = AppConfigHelper.bytesToUtf8(response.rawData, 0, 21);
        tptd.version = AppConfigHelper.copySubarray(response.rawData, 21, 15);
        // A reply shorter than 41 bytes yields a negative size and leaves data unset; callers
        // check fileSize > 0 before using it.
        tptd.fileSize = response.rawData.length - 41;
        if (tptd.fileSize > 0) {
            tptd.data = AppConfigHelper.copySubarray(response.rawData, 41, tptd.fileSize);
        }

        return tptd;
    }

    private boolean isUpdateNeeded(Boolean isUpdate, String[] fields) {
        // Reads the same `DATE_<name>` key that the unpacking threads write after a successful
        // unpack; it is an empty string when none has been stored.
        String localDate = TradeUtility.createDefaultHandler(activity).getString("DATE_" + fields[2], "");
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        if (isUpdate) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date serverDate = sdf.parse(fields[0]);
                // A missing stamp is replaced by the earliest time in this format, so any parsable
                // server stamp counts as newer.
                Date cacheDate = sdf.parse(localDate == null || localDate.isEmpty() ? "19700101000000" : localDate);
                // Only a strictly later server time downloads; an equal stamp does not.
                if (serverDate.compareTo(cacheDate) > 0) {
                    DebugLog.log("isUpdate==> 新:" + serverDate + "；舊:" + cacheDate + "更新");
                    return true;
                } else {
                    DebugLog.log("isUpdate==> 新:" + serverDate + "；舊:" + cacheDate + "不更新");
                    return false;
                }
            } catch (ParseException e) {
                DebugLog.log("isUpdate==> 時間錯誤不更新" + e);
                // An unparsable server or stored stamp skips the file rather than forcing a
                // download.
                return false;
            }
        } else {
            // Plain string comparison: any difference, including an older server stamp, triggers a
            // download, and a missing stored stamp differs from any non-empty server stamp.
            return !fields[0].equals(localDate);
        }
    }


    /**
     * Returns null when the activity is not a `LoginHost`; the same guard and fallback is used by
     * the drawable, authorization and host-result methods below.
     */
    public Object getHostObject() {
        if (activity instanceof LoginHost) {
            return ((LoginHost) activity).getDialog();
        }
        return null;
    }

    public Drawable getHostDrawable(String tag) {
        if (activity instanceof LoginHost) {
            return ((LoginHost) activity).getDrawable2(tag);
        }
        return null;
    }

    public int getHostValue() {
        // Casts without a check, so an activity that is not a `LoginHost` throws a
        // ClassCastException.
        return ((LoginHost) activity).getDialogCount(activity);
    }

    @Override
    public boolean openUrl(String uri) {
        if (uri.startsWith("intent://")) {
            try {
                Intent i = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                if (i != null) {
                    // Marking the intent as browsable and clearing its component and selector
                    // means it can resolve only through its action, data and categories, not to a
                    // named component.
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    PackageManager packageManager = activity.getPackageManager();
                    // `MATCH_DEFAULT_ONLY` limits the match to activities that accept the DEFAULT
                    // category, as startActivity requires.
                    ResolveInfo info = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        activity.startActivity(i);
                    } else if (i.getPackage() != null) {
                        Intent googleIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + i.getPackage()));
                        try {
                            activity.startActivity(googleIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returns true whenever parsing produced an intent, even if no activity and no
                    // store page were opened.
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Returns false only when the link cannot be parsed as an intent URI.
            return false;
        } else {
            // Other links go to the host; false lets the web view load them itself.
            return ((LoginHost) activity).handleAction(activity, uri, 0, null);
        }
    }

    /* 以字串比對日期的方式下載 TP 檔案 */
    public void downloadAll() {
        // Uses string comparison of stamps, so a server stamp that moves backwards also causes a
        // download.
        downloadTelegram(false);
    }

    @Override
    public void setBaseUrl(String str) {
        // Stored in `Properties.fileName`, the same field getBaseUrl returns.
        Properties.getInstance().fileName = str;
    }

    public boolean isAuthorized() {
        if (activity instanceof LoginHost) {
            return ((LoginHost) activity).isEnabledFlag();
        }
        return false;
    }


    @Override
    public byte[] readAsset(Context context, String str) {
        // Delegates loading of the named bytes to `CertificateUtils`; writeAsset is its saving
        // counterpart.
        return CertificateUtils.loadCertBytes(context, str);
    }

    @Override
    public ArrayList<String> getFunctionList() {
        return TPParameters.getInstance().getRedirectServer();
    }

    @Override
    public String getStringValue(Context context, String str) {
        return app.util.BaseFragment.optionProductCode(context, str);
    }

    @Override
    public int getVersionCode() {
        // Returns the current `DebugLog` level, the value setLogLevel assigns.
        return DebugLog.getLevel();
    }

    @Override
    public boolean checkCustomLogin(Activity activity) {
        // Ignores the activity argument and acts on the activity held by this bridge.
        return checkLoginRedirect();
    }

    public boolean checkLoginRedirect() {
        // The account type is upper-cased first, so "cbs" also matches; outside the system, no
        // redirect happens.
        if (ACCInfo.getInstance().isInSystem && ACCInfo.getInstance().getAccountType().toUpperCase().equals("CBS")) {
            // A redirect happens only when no user is stored at index 0.
            if (UserGroup.getInstance().getUserAt(0) == null) {
                Bundle params = new Bundle();
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "CustomTpLogin");
                ((IFunction) activity).loadState(params);
                // True tells the caller the custom login has been requested through the activity's
                // loadState, so its own login should not continue.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDebugMode() {
        // Uses the `FingerprintHelper.available` field, while isAppReady uses
        // `FingerprintHelper.isUsable()`, so the two can differ.
        return BiometricHelper.biometricSupported || FingerprintHelper.available;
    }

    @Override
    public boolean isTradeReady() {
        return TradeUtility.getInstance().isAvailable();
    }

    @Override
    public boolean callHost(Activity activity, String event, String functionName, Object object) {
        // The activity argument is ignored; the result comes from the held activity, or is false
        // when it is not a `LoginHost`.
        return invokeHost(event, functionName, object);
    }

    public boolean invokeHost(String event, String functionName, Object object) {
        if (activity instanceof LoginHost) {
            return ((LoginHost) activity).handleResult(event, functionName, object);
        }
        return false;
    }

    @Override
    public int[] getGuideViewIds(Activity activity) {
        // The same two guide view ids are returned for every activity.
        return new int[]{ViewIds.active_message_guide_view_1, ViewIds.active_message_guide_view_2};
    }

    @Override
    public Drawable getIconDrawable(Activity activity, String objectName) {
        // Checks the held activity, not the parameter of the same name.
        if (this.activity instanceof LoginHost) {
            return ((LoginHost) this.activity).getIcon(objectName);
        }
        return null;
    }

    @Override
    public void setLayoutBounds(Object object, int left, int top, int width, int height) {
        // Objects that are not an `ActiveBackManager` are ignored; the four values are passed to
        // animateY unchanged.
        if (object instanceof ActiveBackManager) {
            ((ActiveBackManager) object).animateY(left, top, width, height);
        }
    }

    @Override
    public void setLogLevel(int logLevel) {
        // One level is applied to all four log outputs so they stay in step.
        DebugLog.setLevel(logLevel);
        AppLog.level = logLevel;
        app.prefs2.DebugLog.setLevel(logLevel);
        // Any positive level turns network debug logging on; zero or a negative level turns it
        // off.
        NetworkManager.getInstance().debugLog = logLevel > 0 ? true : false;
    }

    @Override
    public boolean isAppReady() {
        return BiometricHelper.biometricSupported || FingerprintHelper.isUsable();
    }

    @Override
    public void refresh(Activity activity) {
        // Each refresh starts a full download run in string-comparison mode.
        downloadAll();
    }

    @Override
    public Object getHost(Activity activity) {
        return getHostObject();
    }

    @Override
    public int getHostId(Activity activity) {
        return getHostValue();
    }

    @Override
    public void writeAsset(Context context, String str, byte[] bArr) {
        CertificateUtils.saveCertData(context, str, bArr);
    }

    @Override
    public boolean isAuthorizedState(Activity activity) {
        return isAuthorized();
    }

    @Override
    public boolean isNetworkOk() {
        // Whether the device has a connected network now.
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both report false.
        android.net.NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public boolean isVerified() {
        return ACCInfo.getInstance().isVIPConnect();
    }

    @Override
    public boolean isLoggedIn(Object object) {
        // Any object other than an `ActiveBackManager` reports false.
        return (object instanceof ActiveBackManager) ? ((ActiveBackManager) object).isPopupShowing() : false;
    }

    @Override
    public String getAppKey() {
        // Reads `Properties.url`, the same field setAppKey writes.
        return Properties.getInstance().url;
    }

    @Override
    public void setAppKey(String str) {
        Properties.getInstance().url = str;
    }

    @Override
    public Drawable getDrawable(Activity activity, String objectName) {
        // The activity argument is ignored; the lookup goes through the held activity.
        return getHostDrawable(objectName);
    }

    @Override
    public void setLanguage(String str) {
        // The value is stored in `BaseFragment.baseDate`.
        app.util.BaseFragment.baseDate = str;
    }

    @Override
    public boolean isOnline() {
        // Not in the login's offline mode (the flag LoginBridge.isOffline reports).
        return !Properties.getInstance().offline;
    }

    @Override
    public String getAccountId() {
        return ACCInfo.getInstance().getFBSLoginMode();
    }

    /**
     * Casts without a check, so an activity that is not a `LoginHost` throws a ClassCastException.
     */
    @Override
    public void notifyHost(String event, String action) {
        ((LoginHost) this.activity).saveValue(event, action);
    }

    /**
     * The library's coding of a custom-group line is not configured: the line goes out and is kept
     * as written (its coded form, which every caller also stores as the group data, is not a group
     * line the app can read back).
     */
    @Override
    public String translate(String inputStr) {
        return null;
    }

    @Override
    public boolean isLetter(String value) {
        // matches tests the whole string, so only a single uppercase ASCII letter passes: "A" is
        // true, while "AB" and "a" are false.
        return value.matches("[A-Z]");
    }

    @Override
    public void openSession(Context context, int mode, String account) {
        // The mode argument is ignored; the popup is always initialised with 1 and the given
        // account, then shown.
        InfoWebPopup infoWeb = new InfoWebPopup();
        infoWeb.init(context, 1, account);
        infoWeb.showInfoDialog();
    }

    @Override
    public String getBaseUrl() {
        // Returns the value last stored by setBaseUrl in `Properties.fileName`.
        return Properties.getInstance().fileName;
    }

    @Override
    public void applyGroupStocks(Activity activity, String groupStocks) {
        // Not configured: the trade side keeps no copy of the custom lists; the quote side has
        // already stored them.
    }

    @Override
    public String getDefaultThemeMode() {
        // Not configured: the first theme.
        return "0";
    }

    @Override
    public boolean hasCustomUid() {
        // Not configured: the uid comes from the phone, the token or the anonymous id.
        return false;
    }

    @Override
    public void setSessionKey(String sessionKey) {
        // The order and login telegrams read it back through UserGroup.getSessionKey().
        UserGroup.getInstance().setSessionKey(sessionKey);
    }

    @Override
    public boolean useExternalBrowser(Activity activity) {
        // Not configured: the link opens in the app's web page.
        return false;
    }
}
