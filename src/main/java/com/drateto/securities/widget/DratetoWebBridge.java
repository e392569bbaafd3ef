/*
 * Turns the WebAppBridge calls made by web pages in a WebView into native work, and answers each
 * call by running a JavaScript callback in that same WebView. Work that touches the UI or the page
 * becomes a Message for BridgeHandler, which runs on the main looper. The handler then loads a
 * URL, confirms a status, dispatches navigation to the abstract openView or onEvent, evaluates
 * script, or reports a filter change. Replies are JSON text with cmd, code and desc fields;
 * sendCallback wraps them as javascript:callback('json') and queues them as message 3. initSession
 * fills the session fields once from the constructor, and the filter fields are shared by the
 * calls that set, read and reset filters.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.datetimepicker.DateWheel;
import com.drateto.securities.widget.datetimepicker.TimeWheel;
import com.twca.crypto.twcalib;

import app.ca.model.CertificateInfo;
import app.settings.LayoutIds;
import app.ca.res.SelectionState;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PasswordEncryptor;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView bridge 基底類別。接收 webBridge 呼叫並執行對應 dratetoLib 方法。
 * UI 相關操作透過 handler 於主執行緒交由子類別實作的 abstract 方法處理。
 */
public abstract class DratetoWebBridge implements WebAppBridge {

    /**
     * WebView handler for updating UI
     */
    protected Handler handler;

    /**
     * Message handler for updating UI in Activity
     */
    private class BridgeHandler extends Handler {

        /**
         * Binding to the given looper decides which thread handleMessage runs on; the outer
         * constructor passes the context's main looper, so WebView and dialog work happens on the
         * UI thread.
         */
        public BridgeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what. 0 loads msg.obj as a URL. 1 dismisses any progress dialog
            // and calls onConfirm. 2 navigates. 3 evaluates msg.obj as script. 4 reports whether
            // filterSpec is set. Any other value is ignored.
            switch (msg.what) {
                case 0:
                    String mURL = (String) msg.obj;
                    loadPage(mURL);
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // arg1 is 1 only when updateStatus received a type; putBoolean sends 0 and
                    // sendCallback's empty-callback path sends -1, and both give false for the
                    // dialog flag.
                    onConfirm((String) msg.obj, msg.arg1 > 0);
                    break;
                case 2:
                    String action = (String) msg.obj;
                    String source = null;
                    // obj is gotoView only when the message comes from openPage, which also packs
                    // view, props, callback and source; any other obj is a target view token from
                    // putStringWithKey.
                    if (action.equals("gotoView")) {
                        String view = null;
                        String props = null;
                        String callback = null;
                        // Message.getData creates an empty Bundle when none was set, so each
                        // missing key falls back to the empty-string default given here.
                        if (msg.getData() != null) {
                            view = msg.getData().getString("view", "");
                            props = msg.getData().getString("props", "");
                            source = msg.getData().getString("source", "");
                            callback = msg.getData().getString("callback", "");
                        }
                        try {
                            // openView runs first, and the code 0 reply goes out only if it
                            // returns normally; any exception is printed and its message is sent
                            // back under code A999 to the same callback.
                            openView(view, props, source);
                            JSONObject json = new JSONObject();
                            json.put("cmd", "gotoview");
                            json.put("code", "0");
                            json.put("desc", "成功");
                            sendCallback(callback, json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            String str = "{\"cmd\":\"gotoview\",\"code\":\"A999\",\"desc\":\"未知的錯誤：" + e.getMessage() + "\"}";
                            sendCallback(callback, str);
                        }
                    } else {
                        // On this path source stays null when the bundle lacks the key, because
                        // putStringWithKey attaches a bundle only when its source token is
                        // non-empty.
                        if (msg.getData() != null && msg.getData().containsKey("source")) {
                            source = msg.getData().getString("source");
                        }
                        onEvent(action, source);
                    }
                    break;
                case 3:
                    String script = (String) msg.obj;
                    evaluateScript(script);
                    break;
                case 4:
                    // Sent by putStringWithGroup right after it stores a new spec; a null or empty
                    // spec tells the subclass that no filter is active.
                    if (TextUtils.isEmpty(filterSpec)) {
                        onFilterChanged(false);
                    } else {
                        onFilterChanged(true);
                    }
                    break;
            }
        }
    }

    /**
     * True if filter map is reset before going to target page.
     */
    protected boolean filterReset = false;
    /**
     * Filter criteria passed from previous page
     */
    protected String filterSpec;
    /**
     * HashMap filter criteria in target page
     */
    protected LinkedHashMap<String, String> filterMap;
    /**
     * Filter criteria as array
     */
    protected String[] filterKeys;
    /**
     * Progress dialog
     */
    private AlertDialog progressDialog = null;
    /**
     * Context
     */
    private Context context;
    /**
     * WebView instance
     */
    protected WebView webView;
    /**
     * User ID
     */
    protected String idNo = "";

    /**
     * Sent as org in the init commands and as platform in the getid reply.
     */
    protected String org = "GPHONE";
    /**
     * Android version
     */
    protected String osVersion = Build.VERSION.RELEASE;
    /**
     * Device ID
     */
    private String deviceId = "";
    /**
     * User's Branch ID
     */
    private String bid = "";
    /**
     * User's account
     */
    private String acc = "";

    /**
     * Absolute path of the last temp photo file made by createImageFile; it is set only on the
     * pre-Q camera path.
     */
    private String imagePath;

    /**
     * Company code copied from ACCInfo by initSession; it selects the certificate in every signing
     * and certificate lookup, and it is sent as pid in replies.
     */
    private String pid;


    /**
     * Certificate text saved by signPkcs1 and returned by startSession when the request has
     * getcert 1; it is a different variable from the local cert string inside startSession.
     */
    private String cert;
    /**
     * Application name
     */
    protected String appName = "";
    /**
     * Encrypted password of the current user.
     */
    private String pwdHash = "";


    /**
     * 憑證密碼是否已驗證
     */
    private boolean tpwdVerified = false;

    /**
     * Init bridge
     *
     * @param context Context
     * @param webView WebView
     */
    public DratetoWebBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        // File access is enabled on the WebView settings before anything else uses the view.
        webView.getSettings().setAllowFileAccess(true);
        // Creating the handler on the main looper lets bridge calls that arrive on any thread
        // reach BridgeHandler on the UI thread.
        this.handler = new BridgeHandler(context.getMainLooper());

        // Within this class initSession runs only here, so the session fields keep the user data
        // read at construction unless a subclass calls it again.
        initSession();
    }

    /**
     * Runs the script with no result callback; WebView requires UI-thread calls, and within this
     * class scripts reach this method only through message 3.
     */
    protected void evaluateScript(final String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * Bridge 初始化變數
     */
    protected void initSession() {
        // The package name becomes appName, which init and getid replies send as apname or
        // appname.
        appName = context.getPackageName();
        deviceId = ACCInfo.getInstance().getDeviceId();
        UserInfo currentUser = getCurrentUser();
        UserDetailInfo user;

        if (currentUser != null) {
            // Takes the first non-null detail, trying type 0, then 1, then 2; its branch and
            // account become bid and acc below.
            user = currentUser.getDetailByType(0);
            if (user == null) {
                user = currentUser.getDetailByType(1);
            }
            if (user == null) {
                user = currentUser.getDetailByType(2);
            }
            idNo = currentUser.getDecodedId();
            // pwdHash holds the encrypted form of the user's getMp value.
            pwdHash = new PasswordEncryptor().encrypt(currentUser.getMp());
        } else {
            user = null;
        }
        // With no user at index 0, or with none of the three detail types, bid and acc become
        // empty strings rather than null.
        if (user == null) {
            bid = "";
            acc = "";
        } else {
            bid = user.getBid();
            acc = user.getAc();
        }
        // pid is read even when there is no user, so the certificate and signing calls always have
        // a company code.
        pid = ACCInfo.getInstance().getCompanyCode();
    }

    /**
     * 處理 goto 命令
     *
     * @param action 目標 view token
     * @param source 呼叫來源 view token
     */
    public abstract void onEvent(String action, String source);

    /**
     * 處理 gotoView 命令
     *
     * @param view 目標 view token
     * @param props parameters
     * @param source 呼叫來源 view token
     */
    public abstract void openView(String view, String props, String source);

    /**
     * 處理 sendTo 命令
     *
     * @param account account
     */
    public abstract void dispatchSendTo(String account, String msg, String callback);

    /**
     * 接收警示、確認框事件
     *
     * @param msg 訊息
     * @param yesNo 是否顯示對話框
     */
    public abstract void onConfirm(String msg, boolean yesNo);

    /**
     * 設定過濾條件後通知
     *
     * @param setFilter true if a filter spec is set
     */
    public abstract void onFilterChanged(boolean setFilter);

    /**
     * Show error message
     *
     * @param message Error string
     */
    public abstract void showError(String message);


    /**
     * Extra parameter in JSON format. Override this method to customized this parameter.
     *
     * @return extra JSON data in String format.
     */
    public abstract String getExtraJson();


    /**
     * Extra2 parameter in JSON format. Override this method to customized this parameter.
     *
     * @return extra JSON data in String format.
     */
    public abstract String getExtra2Json(String idNo);


    /**
     *
     * Product name. Override this method to customized the target title.
     *
     * @return Product name
     */
    public abstract String getProductName();


    /**
     * Hardware id of the device. Override this method to customized
     * identifying device.
     *
     * @return Hadware ID of the device
     */
    public abstract String getHardwareId();


    /**
     *
     * App version. Override this method to get actual
     * version of the app.
     *
     * @return app version
     */
    public abstract String getAppVersion();


    /**
     *
     * Store version. Override this method to get actual
     * version of the app store.
     *
     * @return store version
     */
    public abstract String getStoreVersion();

    /**
     * Server date/time.
     *
     * @return server date/time
     */
    public abstract long getServerTime2();


    /**
     * 開啟相機拍照
     * @param context Activity
     * @param id request type
     * @param source source
     * @param callback 回呼函數名稱
     */
    @Override
    public void showLoginDialog(Context context, final int id, String source, String callback) {
            // Opens the camera. It builds a destination Uri for the photo, keeps that Uri in
            // SelectionState, and starts the capture intent with request code 102. The Activity's
            // onActivityResult has to match that code. The id and source parameters are not used.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The read and write grants let the camera app write to the content or FileProvider
            // Uri that is passed in EXTRA_OUTPUT.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Continue only if a camera app is available
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                Uri photoURI = null;
                // From Android Q, a MediaStore row under Pictures is inserted, with a display name
                // stamped yyyyMMdd_HHmmss, and its Uri is used. Older versions get a temp file in
                // the public Pictures directory, exposed through the app's .fileProvider
                // authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "JPEG_ftsi_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    photoURI = context.getContentResolver().insert(external, values);
                } else {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile(context);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        ex.printStackTrace();
                    }

                    // If the temp file could not be made, the IOException is only printed and
                    // photoFile stays null, so no Uri is produced.
                    if (photoFile != null) {
                        photoURI = FileProvider.getUriForFile(context,
                                context.getPackageName() + ".fileProvider",
                                photoFile);
                    }
                }
                // With no Uri, including when the MediaStore insert returned null, the camera is
                // not started and no callback is sent.
                if (photoURI != null) {
                    SelectionState selectionState = SelectionState.getInstance();
                    // SelectionState keeps the Uri after this method returns, since the photo only
                    // exists once the capture result comes back to the Activity.
                    selectionState.setUri(photoURI);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The callback name travels in the CALLBACK extra; the next step casts context
                    // to Activity, which throws ClassCastException for any other Context.
                    takePictureIntent.putExtra("CALLBACK", callback);
                    ((Activity)context).startActivityForResult(takePictureIntent, 102);
                }
            }
    }

    @Override
    public void saveSetting(String settings, String productId, String callback) {
        // Sends a report.notify command to execJS that carries the settings text and the product
        // id.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "report.notify");
            // 移除單引號，避免破壞 javascript 字串
            json.put("data", TextUtils.isEmpty(settings) ? settings : settings.replaceAll("\'", ""));
            json.put("pid", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put fails, the exception is only printed and the partly filled object is still
        // sent.
        execJs(json.toString());
    }

    /**
     * 回報錯誤
     *
     * @param code 錯誤碼
     * @param message 訊息
     * @param parseError true if JSON parsing failed
     */
    @Override
    public void putBoolean(String code, String message, boolean parseError) {
        // A non-parse error becomes message 1 with arg1 0, so the handler dismisses the progress
        // dialog and calls onConfirm(message, false); the code argument is not used. A parse error
        // calls showError directly on the calling thread.
        if (!parseError) {
            handler.sendMessage(
                    handler.obtainMessage(1, 0, 0, message));
        } else {
            showError(ACCInfo.getInstance().getString("PARSE_JSON_ERROR"));
        }
    }


    @Override
    public void notifyChange(String data, String errorCode, String callback) {
        // The reply carries only cmd report.showdialog; data and errorCode are not added. An empty
        // callback falls back to the page function execJS.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "report.showdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCallback(TextUtils.isEmpty(callback) ? "execJS" : callback, json.toString());
    }

    @Override
    public void submitOrder(String source, String id, String title, String message, String icon, String data, String callback) {
        // The reply carries only cmd report.showicon, whatever the other arguments hold, and goes
        // to execJS when no callback is named.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "report.showicon");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCallback(TextUtils.isEmpty(callback) ? "execJS" : callback, json.toString());
    }

    @Override
    public void pushEvent(String source, String state, String callback) {
        // Echoes the focus state back; an empty callback sends it to execJS.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "focus");
            json.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCallback(TextUtils.isEmpty(callback) ? "execJS" : callback, json.toString());
    }

    @Override
    public void pushMessage(String source, String data, String callback) {
        // Forwards data unchanged, so it must already be text that the callback can take inside
        // single quotes.
        sendCallback(callback, data);
    }

    @Override
    public void clearSettings() {
        // Builds the init command from the identity gathered in initSession plus the abstract
        // getters, adds the server time and client IP, and sends it to execJS.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "init");
            json.put("org", org);
            json.put("pid", pid);
            json.put("piddesc", getProductName());
            json.put("hid", getHardwareId());
            json.put("os", osVersion);
            json.put("ver", getAppVersion());
            json.put("apname", appName);
            json.put("apver", getStoreVersion());
            json.put("idno", idNo);
            json.put("clientip", ACCInfo.getInstance().getClientIp());
            json.put("servertime", getServerTime2());
            json.put("binddata", "");
            // key is added only when a user exists; both calls read user index 0 from UserGroup.
            if (getCurrentUser() != null) {
                // The key bytes are percent-decoded by URLUtil.decode; a malformed escape throws,
                // and the catch below leaves key out but still sends the rest of the command.
                json.put("key", URLUtil.decode(getCurrentUser().getKey().getBytes()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        execJs(json.toString());
    }

    @Override
    public void navigate(String channel) {
        // Sends the same init payload as clearSettings with channel added, but without binddata or
        // key. If building the JSON fails, a reload command goes to the execJs function name
        // instead and the init command is skipped.
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("cmd", "init");
            json.put("org", org);
            json.put("pid", pid);
            json.put("piddesc", getProductName());
            json.put("hid", getHardwareId());
            json.put("os", osVersion);
            json.put("ver", getAppVersion());
            json.put("apname", appName);
            json.put("apver", getStoreVersion());
            json.put("idno", idNo);
            json.put("clientip", ACCInfo.getInstance().getClientIp());
            json.put("servertime", getServerTime2());
        } catch (JSONException e) {
            e.printStackTrace();
            sendCallback("execJs", "{\"cmd\":\"reload\"}");
            return;
        }
        execJs(json.toString());
    }

    @Override
    public void reset() {
        // Asks the page to reload; the catch sends the same reload as a literal, so the page gets
        // reload on either path.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "reload");
        } catch (JSONException e) {
            e.printStackTrace();
            sendCallback("execJs", "{\"cmd\":\"reload\"}");
            return;
        }
        execJs(json.toString());
    }

    @Override
    public void logout() {
        // Tells the page to close through execJS; nothing on the native side is cleared here.
        execJs("{\"cmd\":\"close\"}");

    }

    /**
     * 傳送訊息至指定對象
     *
     * @param source 呼叫來源
     * @param account 對象
     * @param msg 訊息
     * @param callback 回呼函數名稱
     */
    @Override
    public void openAccount(String source, String account, String msg, String callback) {
        // An empty account is dropped with no reply; otherwise the subclass handles delivery and
        // any callback.
        DebugLog.log("dratetoLibSendTo == " + source);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        dispatchSendTo(account, msg, callback);
    }


    /**
     * 開啟圖片選取
     *
     * @param ctx Activity
     * @param intType selection count
     */
    @Override
    public void showMessage(Context ctx, int intType) {
        // Stores intType as the selection count in SelectionState. It then opens a chooser for
        // local images with request code 200, but only if some activity can handle an image
        // GET_CONTENT intent; otherwise nothing happens and no reply is sent.
        SelectionState state = SelectionState.getInstance();
        state.setCount(intType);
        PackageManager packageManager = ctx.getPackageManager();
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        // The probe uses a plain GET_CONTENT intent, while the chooser wraps one with
        // EXTRA_LOCAL_ONLY set, so the check counts every image picker and not only local ones.
        List<ResolveInfo> list = packageManager.queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Create intent chooser if any application can handle request
        if (list.size() > 0) {
            // Create intent to choose file from local storage
            Intent localStorageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            localStorageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            localStorageIntent.setType("image/*");

            // The chooser title is fixed text and is not passed in by the caller.
            Intent chooserIntent = Intent.createChooser(localStorageIntent, "選取PNG圖片");

            // Allow user to choose file from local storage
            ((Activity)ctx).startActivityForResult(chooserIntent, 200);
        }

    }

    /**
     * 依相機輸出尺寸選出拍照尺寸
     *
     * @param context context
     * @param num preferred width
     *
     */
    @Override
    public void cancelDialog(Context context, int num) {

        // For each camera id that has a stream configuration map, picks a size with chooseBestSize
        // and writes its height to the SelectionState index and its width to the count. Each
        // camera overwrites the one before it, so the values left are those of the last such
        // camera.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = manager.getCameraIdList();
            for (String camID : cameraIdList) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(camID);
                StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    // These are the sizes offered for SurfaceTexture output, the surface type a
                    // camera preview draws into.
                    Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                    Size s = chooseBestSize(sizes, num);
                    SelectionState state = SelectionState.getInstance();
                    state.setIndex(s.getHeight());
                    state.setCount(s.getWidth());
                }

            }
        } catch (CameraAccessException cae) {
            // Can't open camera to read characteristics.
            cae.printStackTrace();
        } catch (NullPointerException npe) {
            // A NullPointerException from any step is printed and swallowed, like the camera
            // access failure, so neither escapes to the bridge caller.
            npe.printStackTrace();
        }

    }

    /**
     * Choose the best quality camera size.
     *
     * @param arrayOfSize list of Size
     */
    private Size chooseBestSize(Size[] arrayOfSize, int num) {
        // Sizes with a width within 200 of num go into potentialSizes, and the rest into
        // potentialSizes2. Example: num 1920 keeps widths 1720 to 2120, so 1920x1080 and 2048x1536
        // qualify and 1280x720 does not.
        List<Size> potentialSizes = new ArrayList<Size>();
        List<Size> potentialSizes2 = new ArrayList<Size>();
        for (Size size : arrayOfSize) {
            if (size.getWidth() <= num + 200 && size.getWidth() >= num - 200) {
                potentialSizes.add(size);
            } else {
                potentialSizes2.add(size);
            }
        }
        if (potentialSizes.size() > 0) {
            // Inside the window, the smallest size by DratetoWebViewExt.SizeComparator is chosen;
            // outside it, the largest of the rest.
            return Collections.min(potentialSizes, new DratetoWebViewExt.SizeComparator());
        }
        // No size within range
        if (potentialSizes2.size() > 0) {
            return Collections.max(potentialSizes2, new DratetoWebViewExt.SizeComparator());
        }
        // No size
        return arrayOfSize[0];
    }

    /**
     * Create image file.
     *
     * @param ctx context
     * @return image file
     */
    private File createImageFile(Context ctx) throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_ftsi_";
        // createTempFile puts a unique number between the prefix and .jpg, so repeated captures
        // get distinct files; the path is also kept in imagePath.
        File file = File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        imagePath = file.getAbsolutePath();
        return file;
    }


    /**
     * 送出身份資料
     *
     * @param source 呼叫來源
     * @param code 狀態碼
     * @param desc 說明
     * @param idNo 使用者身分證號
     * @param callback 回呼函數名稱
     */
    @Override
    public void sendFormData(String source, String code, String desc, String idNo, String callback) {
        // Answers a getid request. A code of 0 returns the selected user's identity, password,
        // accounts and device data; any other code returns only identity and accounts.
        DebugLog.log("dratetoLibGetId == " + source);

        // Both extras are parsed before the reply. Text that will not parse is printed and leaves
        // its object null, and putting null into an Android JSONObject removes that key from the
        // reply.
        String extra = getExtraJson();
        String extra2 = getExtra2Json(idNo);
        // Only the field this.idNo is guarded; the parameter idNo is the one that picks the user
        // below.
        if (this.idNo == null) {
            this.idNo = "";
        }

        JSONObject extraJson = null;
        JSONObject extra2Json = null;
        try {
            if (!TextUtils.isEmpty(extra)) {
                extraJson = new JSONObject(extra);
            }
            if (!TextUtils.isEmpty(extra2)) {
                extra2Json = new JSONObject(extra2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts from UserGroup's current user and switches to the user found by id when the idNo
        // parameter is non-empty.
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(idNo)) {
            userInfo = UserGroup.getInstance().findUserById(idNo);
        }
        String userId = userInfo.getDecodedId();
        // TAC 未設定登入分公司或帳號時，以預設帳號補上
        if ("TAC".equals(pid) && ("".equals(userInfo.getLoginBid()) || "".equals(userInfo.getLoginAc()))) {
            userInfo.setLoginBid(bid);
            userInfo.setLoginAc(acc);
        }
        // Code 0 builds the full reply. Any other code echoes code and desc with empty extras and
        // no password or device fields.
        if (code.equals("0")) {
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "getid");
                json.put("code", "0");
                json.put("desc", desc);
                json.put("idno", userId);
                // getSavedPassword returns null in this class, so the encrypted getMp value is
                // sent unless a subclass returns a non-empty saved password.
                String savePwd = getSavedPassword(userInfo);
                json.put("pwd", TextUtils.isEmpty(savePwd) ? new PasswordEncryptor().encrypt(userInfo.getMp()) : savePwd);
                json.put("bid", userInfo.getLoginBid());
                json.put("acc", userInfo.getLoginAc());
                json.put("extra", extraJson);
                json.put("platform", org);
                json.put("pid", pid);
                json.put("pname", getProductName());
                json.put("osver", osVersion);
                json.put("hid", getHardwareId());
                json.put("appver", getAppVersion());
                json.put("appname", appName);
                json.put("storever", getStoreVersion());
                json.put("clientip", ACCInfo.getInstance().getClientIp());
                json.put("extra2", extra2Json);
                sendCallback(callback, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON failure no callback runs; the error reaches the subclass as a
                // non-dialog onConfirm through message 1.
                putBoolean("A102", ACCInfo.getInstance().getString("ERROR_GET_ID"), false);
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "getid");
                json.put("code", code);
                json.put("desc", desc);
                json.put("idno", userId);
                json.put("bid", userInfo.getLoginBid());
                json.put("acc", userInfo.getLoginAc());
                json.put("extra", "");
                json.put("extra2", "");
                sendCallback(callback, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                putBoolean(code, desc, false);
            }
        }
    }

    /**
     * Subclass hook; any non-empty result replaces the encrypted getMp value in the code 0 getid
     * reply.
     */
    public String getSavedPassword(UserInfo userInfo) {
        return null;
    }

    /**
     * 返回取得所有 hash filter 項目
     * @return filter items
     */
    @Override
    public LinkedHashMap<String, String> getAllItems() {
        // Created on first use, so callers never receive null; LinkedHashMap keeps keys in
        // insertion order.
        if (filterMap == null) {
            filterMap = new LinkedHashMap<String, String>();
        }
        return filterMap;
    }

    /**
     * 將 HashMap 全部設定（目標頁面呼叫）
     * @param items HashMap
     */
    @Override
    public void putAll(LinkedHashMap<String, String> items) {
        // The caller's map is stored by reference, so later changes by either side are shared; a
        // null argument is replaced by a new empty map on the next getAllItems.
        filterMap = items;
    }


    /**
     * 是否有鍵值，一律回傳 false。
     *
     * @param key 鍵值
     */
    @Override
    public boolean hasKey(String key) {
        return false;
    }

    /**
     * 取出過濾條件數值並回傳給 web app
     *
     * @param key 呼叫來源
     * @param filterSpec JSON array of names
     * @param callback 回呼函數名稱
     */
    @Override
    public void putString(String key, String filterSpec, String callback) {
        // Replies only when the filter map has entries; an empty map sends no callback at all.
        // Here filterSpec is a JSON array of key names, and each one is looked up in the map.
        LinkedHashMap<String, String> items = getAllItems();

        if (items != null && items.size() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "billing.getprops");
                JSONArray array = new JSONArray(filterSpec);
                JSONObject content = new JSONObject();
                for (int i = 0; i < array.length(); i++) {
                    String name = array.optString(i);
                    // A name missing from the map yields null, and putting null into a JSONObject
                    // removes that key, so missing names are absent from props.
                    content.put(name, items.get(name));
                }
                json.put("props", content);
            } catch (Exception e) {
                // A malformed name array is printed, and the reply still goes out with cmd but
                // without props.
                e.printStackTrace();
            }
            sendCallback(callback, json.toString());
        }
    }

    /**
     * 前往目標頁面
     *
     * @param key 呼叫來源 view token
     * @param value 目標 view token
     */
    @Override
    public void putStringWithKey(String key, String value, String callback) {
        DebugLog.log("dratetoLibGoto == " + key);
        // An empty target token is ignored with no reply; the callback argument is not used on any
        // path.
        if (!TextUtils.isEmpty(value)) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = value; // value 放目標 view token

            if (!TextUtils.isEmpty(key)) {
                Bundle bundle = new Bundle();
                bundle.putString("source", key); // key 放呼叫來源 view token
                msg.setData(bundle);
            }

            // Navigation is queued as message 2 with the target token in obj, so the handler calls
            // onEvent(target, source) on the UI thread.
            handler.sendMessage(msg);
        }
    }

    /**
     * 回傳下單帳號資料
     *
     * @param key source token
     * @param callback 回呼函數名稱
     */
    @Override
    public void removeKey(String key, String callback) {
        // Gathers every account detail of types 0 to 3 into STK, FUT, OSB and OSF. Each entry
        // carries the owner's decoded id, the Base64 of getMp, the branch, account, agno and a
        // hide flag. The four arrays are returned under data in a getorderid reply.
        try {
            JSONObject json = new JSONObject();
            UserGroup userGroup = UserGroup.getInstance();
            Base64Codec base64Codec;
            base64Codec = new Base64Codec();
            JSONArray STK = new JSONArray();
            JSONArray FUT = new JSONArray();
            JSONArray OSB = new JSONArray();
            JSONArray OSF = new JSONArray();

            List<UserDetailInfo> stockGroup = userGroup.getDetailsByType(context, 0);
            if (stockGroup != null && stockGroup.size() > 0) {
                for (UserDetailInfo userDetailInfo : stockGroup) {
                    UserInfo userInfo = userGroup.findUserOfDetail(userDetailInfo);
                    JSONObject stkobj = new JSONObject();
                    stkobj.put("id", userInfo.getDecodedId());
                    stkobj.put("pwd", base64Codec.encode(userInfo.getMp().getBytes()));
                    stkobj.put("bid", userDetailInfo.getBid());
                    stkobj.put("acc", userDetailInfo.getAc());
                    stkobj.put("agno", userDetailInfo.getENumber());
                    // hide is 1 only when getHidden is exactly Y; any other value gives 0.
                    stkobj.put("hide", userDetailInfo.getHidden().equals("Y") ? 1 : 0);
                    STK.put(stkobj);
                }
            }

            // Type 1 details fill FUT with the same record shape as STK.
            List<UserDetailInfo> futureGroup = userGroup.getDetailsByType(context, 1);
            if (futureGroup != null && futureGroup.size() > 0) {
                for (UserDetailInfo userDetailInfo : futureGroup) {
                    UserInfo userInfo = userGroup.findUserOfDetail(userDetailInfo);
                    JSONObject futobj = new JSONObject();
                    futobj.put("id", userInfo.getDecodedId());
                    futobj.put("pwd", base64Codec.encode(userInfo.getMp().getBytes()));
                    futobj.put("bid", userDetailInfo.getBid());
                    futobj.put("acc", userDetailInfo.getAc());
                    futobj.put("agno", userDetailInfo.getENumber());
                    futobj.put("hide", userDetailInfo.getHidden().equals("Y") ? 1 : 0);
                    FUT.put(futobj);
                }
            }

            // Type 2 details fill OSB with the same record shape.
            List<UserDetailInfo> oSBGroup = userGroup.getDetailsByType(context, 2);
            if (oSBGroup != null && oSBGroup.size() > 0) {
                for (UserDetailInfo userDetailInfo : oSBGroup) {
                    UserInfo userInfo = userGroup.findUserOfDetail(userDetailInfo);
                    JSONObject OSBobj = new JSONObject();
                    OSBobj.put("id", userInfo.getDecodedId());
                    OSBobj.put("pwd", base64Codec.encode(userInfo.getMp().getBytes()));
                    OSBobj.put("bid", userDetailInfo.getBid());
                    OSBobj.put("acc", userDetailInfo.getAc());
                    OSBobj.put("agno", userDetailInfo.getENumber());
                    OSBobj.put("hide", userDetailInfo.getHidden().equals("Y") ? 1 : 0);
                    OSB.put(OSBobj);
                }
            }

            // Type 3 details fill OSF with the same record shape.
            List<UserDetailInfo> oSFGroup = userGroup.getDetailsByType(context, 3);
            if (oSFGroup != null && oSFGroup.size() > 0) {
                for (UserDetailInfo userDetailInfo : oSFGroup) {
                    UserInfo userInfo = userGroup.findUserOfDetail(userDetailInfo);
                    JSONObject OSFobj = new JSONObject();
                    OSFobj.put("id", userInfo.getDecodedId());
                    OSFobj.put("pwd", base64Codec.encode(userInfo.getMp().getBytes()));
                    OSFobj.put("bid", userDetailInfo.getBid());
                    OSFobj.put("acc", userDetailInfo.getAc());
                    OSFobj.put("agno", userDetailInfo.getENumber());
                    OSFobj.put("hide", userDetailInfo.getHidden().equals("Y") ? 1 : 0);
                    OSF.put(OSFobj);
                }
            }

            // All four keys are always present in data, as empty arrays when a type has no
            // details.
            json.put("STK", STK);
            json.put("FUT", FUT);
            json.put("OSB", OSB);
            json.put("OSF", OSF);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("cmd", "getorderid");
            jsonObj.put("code", "0");
            jsonObj.put("desc", "成功");
            jsonObj.put("data", json);

            sendCallback(callback, jsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from a single record, discards everything collected so
            // far and replies A999 with an empty data array.
            sendCallback(callback, "{\"cmd\":\"getorderid \",\"code\":\"A999\",\"desc\":\"" + e.getMessage() + "\",\"data\":[]}");
        }
    }

    /**
     * 依過濾條件設定 HashMap 數值。由目標頁面呼叫
     * @param filterSpec 以 ; 分隔的條件，每項以 , 分隔，第 1 欄為鍵，第 4 欄為型態 L(...) 或 C(...)
     */
    @Override
    public void putStringWithGroup(String payload, String filterSpec, String callback) {
        LinkedHashMap<String, String> items;
        // Saving the spec lets setLocale rebuild values from it later and lets getToken return it.
        this.filterSpec = filterSpec; // save filter spec for sub page
        items = getAllItems();
        // Each ;-separated entry has its brackets removed and is split on commas. Field 0 is the
        // map key, and field 3 holds a type letter with a value in parentheses. Example:
        // [k,x,y,L(5A)] stores k to 5, the first character inside the parentheses; C(...) stores
        // an empty string; other letters leave the map unchanged.
        String[] filter = filterSpec.split(";");
        for (int i = 0; i < filter.length; i++) {
            filter[i] = filter[i].replace("[", "");
            filter[i] = filter[i].replace("]", "");
            if (!TextUtils.isEmpty(filter[i])) {
                String[] param = filter[i].split(",");
                String nodeName = param[0];
                String attrName = param[1];
                String type = param[3];
                String value = type.substring(type.indexOf("(") + 1, type.indexOf(")"));

                type = type.substring(0, type.indexOf("("));
                if (type.equals("L")) {
                    items.put(nodeName, value.substring(0, 1));
                } else if (type.equals("C")) {
                    items.put(nodeName, "");
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "billing.setfilter");
        } catch (Exception ignored) {
        }

        // Both steps go through the same handler queue, so the setfilter script (message 3) runs
        // before onFilterChanged (message 4).
        execJs(json.toString());
        handler.sendMessage(
                handler.obtainMessage(4));
    }

    /**
     * 依先前的過濾條件重設 HashMap 數值
     */
    @Override
    public void setLocale(String source, String callback) {
        // Sets filterReset so that the next isLoggedIn call returns true, then rebuilds filterMap
        // values from the saved spec and tells the page with resetfilter.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "billing.resetfilter");
        } catch (Exception e) {
            e.printStackTrace();
        }
        filterReset = true;
        if (!TextUtils.isEmpty(this.filterSpec)) {
            // Unlike putStringWithGroup, brackets are not stripped first; the last comma field of
            // each entry, with any ] removed, becomes that entry's value. Example: [a,b,c,L(1)]
            // gives L(1).
            String[] filter = this.filterSpec.split(";");
            String[] values = new String[filter.length];
            for (int i = 0; i < filter.length; i++) {
                String[] param = filter[i].split(",");
                if (!TextUtils.isEmpty(param[param.length - 1])) {
                    values[i] = param[param.length - 1].replace("]", "");
                }
            }
            if (filterMap != null) {
                // filterKeys, from processArgs, pairs with the spec entries by index, and only the
                // text before the first colon of a key is used. Example: key k:label with value
                // L(1) stores k to L(1).
                for (int i = 0; i < filterKeys.length; i++) {
                    String[] keyParts = filterKeys[i].split(":");
                    filterMap.put(keyParts[0], values[i]);
                }
            }
        }
        // The resetfilter command is sent even when no spec was saved, and always after any map
        // update.
        execJs(json.toString());
    }

    /**
     * 取出並清除重設旗標
     */
    @Override
    public boolean isLoggedIn() {
        // Reading clears the flag, so the method returns true once after each setLocale call.
        boolean reset = this.filterReset;
        this.filterReset = false;
        return reset;
    }

    @Override
    public String getToken() {
        // Returns the last spec stored by putStringWithGroup, or null before any was stored.
        return this.filterSpec;
    }

    /**
     * Set filter items
     */
    @Override
    public void processArgs(String[] args) {
        // Stored by reference; setLocale matches these keys to spec entries by position, so their
        // order must follow the spec.
        filterKeys = args;
    }

    /**
     * Load URL
     *
     * @param url the location of page
     */
    protected void loadPage(String url) {
        // A null WebView makes loading a no-op.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     *
     * 進入某一目標頁面
     *
     * @param source 呼叫來源 view token
     * @param view 目標 view token
     * @param props parameters
     * @param callback 回呼函數名稱
     */
    @Override
    public void openPage(String source, String view, String props, String callback) {
        // Packs view, props, callback and source into a Bundle and posts message 2 with obj
        // gotoView; the handler then calls openView and answers the callback. An empty view is
        // dropped with no reply.
        DebugLog.log("dratetoLibGotoView == " + source);
        if (!TextUtils.isEmpty(view)) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "gotoView";
            Bundle bundle = new Bundle();
            bundle.putString("view", view); // target token
            bundle.putString("props", props);
            bundle.putString("callback", callback); // callback function if target view show errors

            if (!TextUtils.isEmpty(source)) { // view token (method source)
                bundle.putString("source", source);
            }

            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * send callback
     * @param callback   回呼函數名稱
     * @param data callback data
     */
    public void sendCallback(String callback, String data) {
        // The data is placed between single quotes without change, which is why saveSetting strips
        // single quotes. Example: callback cb with data {"a":1} gives javascript:cb('{"a":1}').
        // With no callback name, the data goes to onConfirm as a message with arg1 -1, which means
        // no dialog.
        if (!TextUtils.isEmpty(callback)) {
            postJavascript("javascript:" + callback + "('" + data + "')");
        } else {
            handler.sendMessage(
                    handler.obtainMessage(1, 0, -1, "Empty javascript callback , can't pass message " + data));
        }
    }

    /**
     * Passes JS through handler
     */
    private void postJavascript(String script) {
        // Queuing the script as message 3 makes evaluateScript run on the handler's looper,
        // whichever thread the bridge call came in on.
        handler.sendMessage(
                handler.obtainMessage(3, script));
    }

    /**
     * 執行 JS 命令
     */
    private void execJs(String script) {
        // Every command JSON sent this way goes to the page function named execJS.
        sendCallback("execJS", script);
    }

    /**
     * 組成憑證資訊
     *
     * @param idNo 使用者身分證號
     */
    private CertificateInfo buildCertInfo(String idNo) {
        // Loads the stored certificate for pid and idNo, then overwrites each listed field with
        // what CertHelper reads for the same pair. issUser and subject keep the values
        // loadCertificate gave them.
        CertificateInfo info = CertificateInfo.loadCertificate(context, pid, idNo);
        info.commonName = CertHelper.getCommonName(context, pid, idNo);
        info.organization = CertHelper.getOrganization(context, pid, idNo);
        info.organizationUnit = CertHelper.getOrganizationUnit(context, pid, idNo);
        info.serial = CertHelper.getSerialNumber(context, pid, idNo);
        info.notBefore = CertHelper.getNotBefore(context, pid, idNo);
        info.notAfter = CertHelper.getNotAfter(context, pid, idNo);
        info.keyUsage = CertHelper.getKeyUsage(context, pid, idNo);
        info.signatureAlgorithm = CertHelper.getSignatureAlgorithm(context, pid, idNo);
        info.publicKey = CertHelper.getPublicKey(context, pid, idNo);
        info.email = CertHelper.getEmail(context, pid, idNo);
        info.country = CertHelper.getCountry(context, pid, idNo);
        return info;
    }

    /**
     * 回傳憑證資訊
     *
     * @param source 呼叫來源
     * @param idNo 使用者身分證號
     * @param callback 回呼函數名稱
     */
    @Override
    public void openUrl(String source, String idNo, String callback) {
        // Builds the getcainfo reply. The start date comes from one of three sources chosen by the
        // certificate subject, both dates are cut to yyyyMMdd, and code 0 is used only when a
        // serial exists, otherwise A1001.
        try {
            String subject = CertificateUtils.getCertSubject(context, pid, idNo);
            ACCInfo info = ACCInfo.getInstance();
            CertificateInfo cf = buildCertInfo(idNo);
            Base64Codec codec = new Base64Codec();
            JSONObject jo = new JSONObject();
            String sdt;
            // Each of the two known subject strings has its own date reader;
            // CaOrderHandler.resetCaState supplies the start value for any other subject.
            if(subject.equals("TWCA")){
                sdt = CertificateUtils.getNotBeforeDate(context, pid, idNo);
            }else if(subject.equals("FSCA")){
                sdt = CertificateUtils.getCertNotBeforeText(context, pid, idNo);
            }else{
                sdt = CaOrderHandler.resetCaState(context, pid, idNo);
            }

            String edt = CertificateUtils.getCertExpireDate(context, pid, idNo);

            jo.put("cmd", "getcainfo");
            // A missing serial still sends every field, with code A1001 in place of success.
            if(!TextUtils.isEmpty(cf.serial)){
                jo.put("code", "0");
                jo.put("desc", "成功");
            }else{
                jo.put("code", "A1001");
                jo.put("desc", "缺少憑證");
            }
            jo.put("casno", cf.serial);
            jo.put("cacn", cf.commonName);
            jo.put("caissuer", cf.issUser);
            jo.put("casubject", cf.subject);
            jo.put("casdt", formatCertDate(sdt));//valid date
            jo.put("caedt", formatCertDate(edt));//expire date
            sendCallback(callback, jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception every certificate field is sent empty with code A999 and the
            // exception message as desc.
            sendCallback(callback, "{\"cmd\":\"getcainfo\",\"code\":\"A999\",\"desc\":\"" + e.getMessage() + "\",\"casno\":\"\",\"cacn\":\"\",\"caissuer\":\"\",\"casubject\":\"\",\"casdt\":\"\",\"caedt\":\"\"}");
        }
    }

    // 取日期前 8 碼（yyyyMMdd）
    private String formatCertDate(String sdt){
        // Takes the first eight characters in three slices; the empty appends add nothing.
        // Example: 12345678901 gives 12345678.
        CharSequence v = null;
        StringBuffer sb = new StringBuffer();
        try {
            v =
                sb
                    .append(sdt.substring(0, 4))
                    .append("")
                    .append(sdt.substring(4, 6))
                    .append("")
                    .append(sdt.substring(6, 8))
                    .append("");
            v = sb.toString();
        } catch (Exception e) {
            // A null or too-short input throws in substring, and the catch then returns the fixed
            // no-expiry-date text.
            if(sdt==null || (sdt!=null && sdt.endsWith(""))){
                v = "無憑證到期日期資料";
            }else{
                v = sdt;
            }
        }
        return v.toString();
    }

    /**
     * 狀態回報，交由 handler 以 onConfirm 處理
     * @param callback   呼叫來源
     * @param message 訊息
     * @param type 需顯示對話框的訊息
     */
    @Override
    public void updateStatus(String callback, String message, String type) {
        // A non-empty type is passed as the message in place of message, and arg1 becomes 1 to ask
        // for a dialog; otherwise message is passed with arg1 0. The callback is not used.
        Message msg =
                handler.obtainMessage(1, !TextUtils.isEmpty(type) ? type : message);

        // 1代表要show Dialog
        msg.arg1 = !TextUtils.isEmpty(type) ? 1 : 0;
        handler.sendMessage(msg);
    }

    /**
     * 開啟日期時間設定窗
     *
     * @param arg 參數（JSON，default 為預設值）
     * @param type 類型（date, time, datetime）
     * @param callback 回呼函數名稱
     */
    @Override
    public void openQuote(String arg, String type, String callback) {
        // Shows a dialog with date and time wheels and hides one wheel for type date or time. The
        // wheels are preset from the default field of the JSON arg. On Set, the page gets a
        // datetime reply whose value is formatted from the wheels.
        DebugLog.log("dratetoLibDateTime(" + type + ")");
        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(context).create();

        final View dialogView = View.inflate(context, LayoutIds.date_time_wheel, null);

        final String title;
        final DateWheel date = (DateWheel) dialogView.findViewById(ViewIds.date_picker);
        final TimeWheel time = (TimeWheel) dialogView.findViewById(ViewIds.time_picker);
        // An arg that will not parse leaves jsonObject null, so getDefaultValue gives an empty
        // default and the wheels keep their initial values.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(arg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String defaultValue = getDefaultValue(jsonObject);

        // Any type other than date or time shows both wheels and takes the datetime title.
        if (type.equals("date")) { // 設定日期
            time.setVisibility (View.GONE);

            applyDate (date, defaultValue);

            title = "設定日期";

        } else if (type.equals("time")) { // 設定時間
            date.setVisibility (View.GONE);

            applyTime (time, defaultValue);

            title = "設定時間";

        } else { // default:日期時間
            applyDate (date, defaultValue);

            applyTime (time, defaultValue);
            title = "設定日期及時間";
        }

        dialogView.findViewById(ViewIds.date_time_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateWheel date = (DateWheel) dialogView.findViewById(ViewIds.date_picker);
                TimeWheel time = (TimeWheel) dialogView.findViewById(ViewIds.time_picker);

                // Calendar starts at now. For date, the time of day stays current; for time, the
                // date stays current. Seconds are never taken from the wheels, so the ss part of
                // the output is the current second.
                Calendar cal = Calendar.getInstance();
                if (type.equals("date")) {
                    cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
                } else if (type.equals("time")) {
                    cal.set(Calendar.HOUR_OF_DAY, time.getCurrentHour());
                    cal.set(Calendar.MINUTE, time.getCurrentMinute());
                } else {
                    cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                            time.getCurrentHour(), time.getCurrentMinute());
                }

                // datetime gives yyyyMMddHHmmss, date gives yyyyMMdd and time gives HHmmss.
                String strFormat = null;
                if (type.equals("datetime")) {
                    strFormat = "yyyyMMddHHmmss";
                } else if (type.equals("date")) {
                    strFormat = "yyyyMMdd";
                } else if (type.equals("time")) {
                    strFormat = "HHmmss";

                }
                @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat(strFormat);
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "datetime");
                    json.put("code", "0");
                    json.put("desc", "成功");
                    json.put("value", format.format(cal.getTime()));
                    sendCallback(callback, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    putBoolean("A999", e.getLocalizedMessage(), false);
                }
                // The dialog closes after the reply is tried, whether it was sent or fell back to
                // putBoolean.
                dialog.dismiss();
            }
        });
        dialogView.findViewById(ViewIds.date_time_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView (dialogView);

        dialog.setTitle(title);
        dialog.show();
    }

    private String getDefaultValue(JSONObject json) {
        if(json == null) return "";

        return json.optString("default", "");
    }

    /**
     * Reads year, month and day from the first eight characters, so a 14-character datetime
     * default also works. The month is lowered by one to match the 0-based month that the Set
     * handler passes to Calendar; for example, 04 becomes 3.
     */
    private void applyDate(DateWheel date, String value) {
        // 預設日期
        if (TextUtils.isEmpty(value) || value.length() < 8) {
            return;
        }
        try {
            String dateS = value.substring(0, 4);
            String dateM = value.substring(4, 6);
            String dateD = value.substring(6, 8);

            date.setDate(Integer.parseInt(dateS), Integer.parseInt(dateM)-1, Integer.parseInt(dateD));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only HHmmss (6 characters) or yyyyMMddHHmmss (14 characters), and drops the first 8
     * of the longer form. Any other length leaves the wheel unchanged. Example: 123456 sets 12:34.
     */
    private void applyTime(TimeWheel time, String value) {
        if(TextUtils.isEmpty(value) || value.length() < 6) {
            return;
        }

        if(value.length() == 14) {
            // value: yyyyMMddHHmmss
            value = value.substring(8); // Remove date
        } else if(value.length() != 6) {
            // Illegal value, return
            return;
        }
        try {
            String timeH = value.substring(0, 2);
            String timeM = value.substring(2, 4);
            String timeS = value.substring(4, 6);
            // Seconds are parsed but not applied, since setTime takes only hour and minute.
            time.setTime(Integer.parseInt(timeH), Integer.parseInt(timeM));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 讀取檔案。
     *
     * @param source 呼叫來源
     * @param arg 檔案名稱
     * @param callback 回呼函數名稱
     */
    @Override
    public void logEvent(String source, String arg, String callback) {
        // Reads the named file through FileStorage and replies with its decoded text in data. An
        // empty name gives A802, a null read gives A801, and any exception gives A999 with the
        // exception message.
        DebugLog.log("dratetoLibReadFile(" + arg + ")");
        String code = "0", desc = "成功", data = "";

        try {
            if (TextUtils.isEmpty(arg)) {
                code = "A802";
                desc = "檔案名稱未定義!";
            }

            if (code.equals("0")) {
                byte[] fileByteBuffer = FileStorage.readFile(context, arg);
                if (fileByteBuffer == null) {
                    code = "A801";
                    desc = "檔案讀取失敗!";
                } else {
                    data = FileStorage.decodeUtf8Trimmed(fileByteBuffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = "A999";
            desc = e.getLocalizedMessage();
        }

        String ret = "{\"cmd\":\"readfile\",\"code\":\"" + code + "\",\"desc\":\"" + desc + "\",\"data\":\"" + data + "\"}";
        sendCallback(callback, ret);
    }

    /**
     * 取出網域 cookies
     *
     * @param source 呼叫來源
     * @param arg 網域名稱
     * @param callback 回呼函數名稱
     */
    @Override
    public void openOrder(String source, String arg, String callback) {
        // Returns the WebView's cookies for a domain as an array of one-key objects. An empty name
        // gives A601 without a lookup, and a domain with no cookies gives A601 with a not-found
        // desc.
        DebugLog.log("dratetoLibGetCookies(" + arg + ")");
        String code = "0", desc = "成功";
        JSONArray cookies = new JSONArray();

        if (TextUtils.isEmpty(arg)) {
            code = "A601";
            desc = "網域名稱錯誤!";
        }

        if (!arg.startsWith("http://") && !arg.startsWith("https://")) {
            arg = "http://" + arg;
        }

        if (code.equals("0")) {
            CookieManager cm = CookieManager.getInstance();
            String cookieStr = cm.getCookie(arg);
            if (TextUtils.isEmpty(cookieStr)) {
                code = "A601";
                desc = "查無此網域";
            } else {
                // Example: a=1; b=x=y gives {"a":"1"} and {" b":"x=y"}. The limit of 2 keeps later
                // = signs in the value, and the space after each semicolon stays in the name.
                String[] pairs = cookieStr.split(";");
                for (String p : pairs) {
                    // split at the first '=' only, values may contain '='
                    String[] token = p.split("=", 2);
                    JSONObject o = new JSONObject();
                    String name = token[0];
                    String value = token.length>1 ? token[1] : "";
                    try {
                        o.put(name, value);
                        cookies.put(o);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the object cannot be built, a hand-made string for that cookie is put
                        // into the array instead.
                        cookies.put("{\"" + name + "\",\"" + value + "\"}");
                    }
                }
            }
        }

        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "getcookies");
            json.put("code", code);
            json.put("desc", desc);
            json.put("cookies", cookies);
            sendCallback(callback, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            sendCallback(callback, "{\"cmd\":\"getcookie\",\"code\":\"A999\",\"desc\":\"" + e.getMessage() + "\",\"cookies\":[]}");
        }
    }

    /**
     * 寫入檔案。
     *
     * @param source 呼叫來源
     * @param name 檔案名稱
     * @param data 儲存資料
     * @param callback 回呼函數名稱
     */
    @Override
    public void openWithArgs(String source, String name, String data, String callback) {
        // Writes data as UTF-8 to the named file via FileStorage. An empty name gives A701 with an
        // undefined-name desc, a false from saveFile gives A701 with a save-failed desc, and an
        // exception gives A999.
        DebugLog.log("dratetoLibWriteFile(" + name + ") == " + data);
        String code = "0", desc = "成功";
        JSONObject json = new JSONObject();

        try {
            json.put("cmd", "writefile");
            if (TextUtils.isEmpty(name)) {
                code = "A701";
                desc = "檔案名稱未定義!";
            }

            // Null data is saved as an empty file rather than rejected.
            if (TextUtils.isEmpty(data)) {
                data = "";
            }

            if (code.equals("0")) {
                if (!FileStorage.saveFile(context, name, FileStorage.getUtf8Bytes(data))) {
                    code = "A701";
                    desc = "檔案儲存失敗!";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = "A999";
            desc = e.getLocalizedMessage();
        }

        String ret = "{\"cmd\":\"writefile\",\"code\":\"" + code + "\",\"desc\":\"" + desc + "\"}";
        sendCallback(callback, ret);
    }

    /*以 TWCA 憑證簽章*/
    protected String signWithTwca(Context ctx, String pid, String idNo, String digest, String preproc, boolean pcks7) throws Exception {

        // Loads the twcalib library and the RSA key stored for pid and idNo, then signs digest.
        // Every nonzero return code is turned into an Exception carrying
        // CertificateUtils.getErrorMessage for that code.
        String result = null;
        // The current user's CA type is set before any library call, so it stays set even when
        // signing fails later.
        UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
        twcalib c = new twcalib();
        int r = c.Load(ctx);
        if(r != 0){
            throw new Exception(CertificateUtils.getErrorMessage(r));
        }
        CertSignFacade facade = new CertSignFacade();
        r = c.LoadRSAKey(facade.getCertString(ctx, pid, idNo), facade.getKeyContainer(ctx, pid, idNo));

        if(r != 0){
            throw new Exception(CertificateUtils.getErrorMessage(r));
        }

        // pcks7 chooses PKCS7Sign with getP7Signature, otherwise PKCS1Sign with getSignature. A
        // preproc of 1 encodes digest as UTF-16LE. Without it, PKCS7 signs the default-charset
        // bytes, and PKCS1 signs those bytes when digest mode is 0 or their md5 for any other
        // mode.
        if (pcks7) {
            if (!TextUtils.isEmpty(preproc) && "1".equals(preproc)) {
                // preproc=1, digest to utf-16le and signing in pcks7
                r = c.PKCS7Sign(digest.getBytes("UTF-16LE"), 0);
            } else {
                r = c.PKCS7Sign(digest.getBytes(), 0);
            }

            if (r != 0) {
                throw new Exception(CertificateUtils.getErrorMessage(r));
            }

            result = c.getP7Signature();
        }else{
            if (!TextUtils.isEmpty(preproc) && "1".equals(preproc)) {
                // preproc=1, digest to utf-16le and signing in pcks1
                r = c.PKCS1Sign(digest.getBytes("UTF-16LE"));
            } else if (TPParameters.getInstance().getDigestMode() == 0) {
                r = c.PKCS1Sign(digest.getBytes());
            } else {
                // sign the MD5 digest of the data
                r = c.PKCS1Sign(c.md5(digest.getBytes()));
            }

            if (r != 0) {
                throw new Exception(CertificateUtils.getErrorMessage(r));
            }

            result = c.getSignature();
        }
        return result;
    }

    public String signPkcs1(Context ctx, String company, String deviceID, String payload) throws Exception {
        // Signs payload with PKCS1 as UTF-16LE, using the key stored under company and deviceID.
        // It keeps the loaded certificate in the cert field so startSession can return it.
        twcalib t = new twcalib();
        int r = t.Load(ctx);
        if (r != 0) {
            throw new Exception(CertificateUtils.getErrorMessage(r));
        }
        CertSignFacade addon = new CertSignFacade();
        r = t.LoadRSAKey(addon.getCertString(ctx, company, deviceID), addon.getKeyContainer(ctx, company, deviceID));
        if (r != 0) {
            throw new Exception(CertificateUtils.getErrorMessage(r));
        }
        r = t.PKCS1Sign(payload.getBytes("UTF-16LE"));
        if (r != 0) {
            throw new Exception(CertificateUtils.getErrorMessage(r));
        }
        cert = t.getCert();
        return t.getSignature();
    }

    /**
     * 簽章
     *
     * @param request 簽章參數（JSON）
     * @param digest 簽章資料
     */
    @Override
    public void startSession(String request, String status, String statusText, String digest, boolean group, String callback) {
        // Signs data for the web page and replies with a sign command. Only status 0 triggers
        // signing: single data is signed once, and group data is a JSON array signed element by
        // element. Any other status is echoed back as the reply code with statusText.
        DebugLog.log("dratetoLibSign == " + request);
        String errorCode = "A203";
        String desc = "";
        String idNo = "";
        String signature = "", signDigest = digest, cert = "";
        JSONArray groupedSignature = new JSONArray(); // After "sign"
        try {
            String method = null;
            if (status.equals("0")) { // Get user ID first
                JSONObject userInfo = new JSONObject(request);
                idNo = userInfo.optString("idno", "");
                method = userInfo.optString("method", "");
                cert = userInfo.optString("getcert", "");
                if (!group) { // Sign as one data
                    if (TextUtils.isEmpty(method)) { // as one digest
                        // With no method given, PKCS7 is used only when the TPParameters sign
                        // method is 1.
                        signature = CertSignFacade.signData(context, pid,
                                idNo, digest, (TPParameters.getInstance().getSignMethod() == 1 ? true : false));
                        errorCode = "A203"; // 若無回傳錯誤碼則將預設錯誤碼改為A203
                    } else { // as one digest and given by parameter
                        boolean pkcs7 = method.equalsIgnoreCase("P7");
                        // The company code picks the signer: one code goes through signWithTwca
                        // with an optional password check, another through signPkcs1 keyed by
                        // deviceId, and all others through CertSignFacade.signData.
                        if (ACCInfo.getInstance().getCompanyCode().equals("ESUN")) { // esun
                            String chkPwd = userInfo.optString("checkpwd", "");
                            if (!TextUtils.isEmpty(chkPwd) && "1".equals(chkPwd)) {
                                //tpwd dialog判斷
                                if (!tpwdVerified && UserGroup.getInstance().getCurrentUser().getCaMp().equals("")) {
                                    // The dialog runs when checkpwd is 1, no password was just
                                    // verified and no CA password is saved. This call then returns
                                    // with no reply, and the dialog's OK button calls startSession
                                    // again with the same arguments after setting tpwdVerified.
                                    showCertPasswordDialog(request, status, statusText, digest, group, callback);
                                    return;
                                } else {
                                    // Clearing the flag here makes each verification good for one
                                    // signing only.
                                    tpwdVerified = false;
                                }
                            }
                            String preproc = userInfo.optString("preproc");
                            // After signing, signDigest becomes the Base64 of the UTF-16LE payload
                            // and replaces the raw digest in tosign.
                            signature = signWithTwca(context, pid, idNo, digest, preproc, pkcs7);
                            // return payload which be signed.
                            signDigest = new Base64Codec().encode(digest.getBytes("UTF-16LE"));
                        } else if(ACCInfo.getInstance().getCompanyCode().equals("TCS")){
                            signature = signPkcs1(context, pid, deviceId, digest);
                        } else {
                            signature = CertSignFacade.signData(context, pid, idNo, digest, pkcs7);
                        }
                    }
                } else { // Batch sign digest
                    // Each array element is signed in order and appended to groupedSignature;
                    // signature ends up holding the last one, which is what the empty check below
                    // tests.
                    JSONArray jsonArray = new JSONArray(digest);
                    signature = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (TextUtils.isEmpty(method)) { // as one digest
                            signature = CertSignFacade.signData(context, pid,
                                    idNo, jsonArray.getString(i), (TPParameters.getInstance().getSignMethod() == 1 ? true : false));
                        } else { // as one digest and given by parameter
                            boolean pkcs7 = method.equalsIgnoreCase("P7");
                            signature = CertSignFacade.signData(context, pid,
                                    idNo, jsonArray.getString(i), pkcs7);
                        }
                        groupedSignature.put(signature);
                    }
                    signDigest = digest;
                }

                // An empty signature counts as failure even without an exception. Otherwise the
                // caller's status and statusText become the reply code and desc, and since status
                // is 0 here the success branch follows.
                if (TextUtils.isEmpty(signature)) {
                    errorCode = "A203";
                    desc = ACCInfo.getInstance().getString("ERROR_SIGN_FAIL"); //簽章失敗
                } else {
                    errorCode = status;
                    desc = statusText;
                }
            } else {
                errorCode = status;
                desc = statusText;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = "A203";
            desc = ACCInfo.getInstance().getString("ERROR_SIGN_FAIL");
        }

        if (errorCode.equals("0")) {
            try {
                JSONObject response = new JSONObject();
                response.put("cmd", "sign");
                response.put("code", errorCode);
                response.put("desc", "成功");
                response.put("idno", idNo);
                // casno and cacn come from getCertOwner and getCertIssuer for the signer's id, and
                // the other certificate fields are sent empty.
                response.put("casno", CertificateUtils.getCertOwner(context, pid, idNo));
                response.put("cacn", CertificateUtils.getCertIssuer(context, pid, idNo));
                response.put("caissuer","");
                response.put("casubject","");
                response.put("casdt","");
                response.put("caedt","");
                // tosign is the string for single signing, and is parsed back into an array for a
                // group.
                response.put("tosign", !group ? signDigest : new JSONArray(signDigest));
                if (!group) {
                    response.put("signed", signature);
                } else {
                    response.put("signed", groupedSignature);
                }
                response.put("clientip", ACCInfo.getInstance().getClientIp());
                // The certificate is added only when getcert is 1. It is the field last set by
                // signPkcs1, while the local cert only holds the request flag.
                if(!TextUtils.isEmpty(cert) && "1".equals(cert)) {
                    response.put("cert", DratetoWebBridge.this.cert);
                }
                sendCallback(callback, response.toString());
            } catch (Exception e) {
                // A failure while building the success reply sends no callback, only a non-dialog
                // onConfirm through putBoolean.
                putBoolean("A101", ACCInfo.getInstance().getString("ERROR_SIGN_FAIL"), false);
            }
        } else {
            try {
                JSONObject response = new JSONObject();
                response.put("cmd", "sign");
                response.put("code", errorCode);
                response.put("desc", desc);
                response.put("signed", "");
                response.put("clientip", ACCInfo.getInstance().getClientIp());

                sendCallback(callback, response.toString());
            } catch (Exception e) {
                e.printStackTrace();
                putBoolean("A999", e.getLocalizedMessage(), false);
            }
        }
    }

    private void showCertPasswordDialog(String request, String status, String statusText, String digest, boolean group, String callback) {

        // Builds the certificate password dialog. The layout's plain field is hidden and the eye
        // view is inserted in its place. OK compares the input with CertificateUtils.getCertId for
        // the current user. A match sets tpwdVerified and re-enters startSession; a mismatch,
        // cancel or back key leaves the flag false and sends no reply.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.order_tppwd, null);
        final UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        View vTpPwd = createPasswordEyeView();
        final EditText tpPwdEye = (EditText) vTpPwd.findViewById(ViewIds.et_show_mp);
        tpPwdEye.setMinEms(6);
        view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(ViewIds.layout_et_tpwd_eye)).addView(vTpPwd);
        view.findViewById(ViewIds.layout_et_tpwd_eye).setVisibility(View.VISIBLE);
        // Input is capped at 10 characters.
        tpPwdEye.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // Only when the password mode is nonzero are the label and hint changed and a saved CA
        // password prefilled with the checkbox ticked.
        if(TPParameters.getInstance().getCertPasswordMode() != 0) {
            ((TextView)view.findViewById(ViewIds.TV_TPWD)).setText("憑證密碼:");
            tpPwdEye.setHint("憑證密碼");
            if(!userInfo.getCaMp().equals("")){
                tpPwdEye.setText(userInfo.getCaMp());
                ((CheckBox)view.findViewById(ViewIds.CB_TPWD)).setChecked(true);
            }
        }

        final CheckBox finalChk = view.findViewById(ViewIds.CB_TPWD);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("輸入憑證密碼");
        builder.setView(view);
        builder.setPositiveButton(ACCInfo.getInstance().getString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(TPParameters.getInstance().getCertPasswordMode() != 0) {
                    // In that mode, empty input shows a warning toast; in mode 0, empty input goes
                    // on to the comparison. The button closes the dialog either way, so the page
                    // gets no reply until it asks to sign again.
                    if (tpPwdEye.getText().length() <= 0) {
                        tpwdVerified = false;
                        // Show warning toast
                        Toast.makeText(context, ACCInfo.getInstance().getString("O_TPPWD_W"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                UserInfo currentUser = UserGroup.getInstance().getCurrentUser();
                String cid = tpPwdEye.getText().toString();
                String uid = currentUser.getDecodedId();
                if(!cid.equals(CertificateUtils.getCertId(context, ACCInfo.getInstance().getCompanyCode(), uid))) {
                    tpwdVerified = false;
                    // Show warning toast
                    Toast.makeText(context, ACCInfo.getInstance().getString("O_CAPWD_W"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The entered password is kept on the user only when the checkbox is ticked; later
                // checkpwd requests then skip the dialog.
                if(finalChk != null && finalChk.isChecked()){
                    currentUser.setCaMp(tpPwdEye.getText().toString());
                }
                tpwdVerified = true;
                startSession(request, status, statusText, digest, group, callback);
            }
        });
        builder.setNegativeButton(ACCInfo.getInstance().getString("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tpwdVerified = false;
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    tpwdVerified = false;
                }
                // Returning false lets the back key still dismiss the dialog as usual after the
                // flag is cleared.
                return false;
            }
        });

        builder.show();

    }

    public View createPasswordEyeView() {
        // Inflates a password field with an eye icon; holding the icon shows the text, and lifting
        // or cancelling the touch hides it again.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View et_show_mp_eye = inflater.inflate(LayoutIds.et_show_mp_eye, null);
        final ImageView imv = (ImageView) et_show_mp_eye.findViewById(ViewIds.imv_show_mp);
        final EditText et_show_mp = (EditText) et_show_mp_eye.findViewById(ViewIds.et_show_mp);

        imv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changing the input type can move the cursor, so the selection start is read
                // first and restored afterwards.
                int start = et_show_mp.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    et_show_mp.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    et_show_mp.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                et_show_mp.setSelection(start);
                // Consuming the touch keeps the icon receiving the up or cancel event that hides
                // the text again.
                return true;
            }
        });
        return et_show_mp_eye;
    }

    public Context getContext2() {
        return context;
    }


    /**
     * Returns the user at index 0 of UserGroup, which initSession and clearSettings use;
     * sendFormData and the signing code call UserGroup.getCurrentUser instead.
     */
    protected UserInfo getCurrentUser() {
        return UserGroup.getInstance().getUserAt(0);
    }

}
