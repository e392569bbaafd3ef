/*
 * Hosts a web page in an app WebView, builds its start address and a query string of device, app
 * and user account values, and relays page requests to native code. The constructor reads the
 * account state, creates the bridge returned by createFilterHelper, exposes a JsBridge to page
 * script under the name "external", and then installs its own chrome and view clients.
 * loadStartPage resolves the start address through initStartPage and loads it in one of three
 * ways: as a local file, as a POST body, or as a GET query built by buildHttpParameter. Page
 * script calls JsBridge.notify with a JSON command, which is dispatched by its cmd field to the
 * bridge, while the bridge calls back into the abstract methods a subclass implements. The file
 * chooser flow runs from onShowFileChooser to onFileChooserResult, which the host activity must
 * call with its activity result.
 */
package com.drateto.securities.widget;

import app.util.AlertToast;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PasswordEncryptor;
import app.prefs2.FileStorage;
import app.prefs2.PathUtils;
import app.garriro.DialogHandler;
import app.garriro.ResultCallback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the abstract hooks declared below. getChannel, isExternalSite and getExtra are
 * already called from this class's constructor, before the subclass constructor body and its field
 * initializers have run, so their implementations must not depend on state set there.
 */
public abstract class DratetoWebViewExt extends DratetoWebView {
    /**
     * Request code given to startActivityForResult by the file chooser. The host activity must
     * forward its activity result to onFileChooserResult, which ignores results carrying any other
     * code.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 998;
    /**
     * Callback of the single pending page file chooser. A delivered result sets it back to null,
     * and a new chooser first answers any older pending callback with null.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Static, so one value is shared by every instance and every bridge; the camera command stores
     * the page's callback name here.
     */
    private static String cachedCallback;
    /**
     * Absolute path of the temp image created for the camera intent; onFileChooserResult reads it
     * when the result carries no intent data.
     */
    private String cameraFilePath;
    protected boolean ready;
    /**
     * Copied from Properties.legacy in initState. When set, the start page is a file under the
     * app's files directory, and each finished page notifies the bridge.
     */
    protected boolean localMode;
    protected boolean externalSite;
    /**
     * Built by createFilterHelper during initState and handed to the JsBridge; most filter and
     * page calls in this class delegate to it.
     */
    protected WebAppBridge filterHelper;
    protected URLMODE urlMode;
    protected String channel;

    /**
     * Assigned only through setupStartPageUrlDirectly, which never stores an empty value, so this
     * stays null until initStartPage or a caller sets it.
     */
    private String startPageUrl;
    /**
     * Taken from getContext(). loadUrlOnUiThread, loadUrlSafe and the file chooser cast it to
     * Activity, so the view must be created with an Activity context.
     */
    protected Context context2;
    protected String org = "GPHONE";
    /**
     * Read once when the instance is built, so a later product change in ACCInfo does not reach
     * the query string.
     */
    protected String pid = ACCInfo.getInstance().getProductId();
    protected String pidDesc = "";
    protected String osVersion = Build.VERSION.RELEASE;
    protected String apVer;
    protected String apName = "";
    protected String ver;
    protected String idno = "";
    protected String pwd = "";
    protected String dsturl;
    protected String bid = "";
    protected String ac = "";
    protected String ecKey;
    protected String fbsid;
    protected String hid;
    private String extra = "";
    /**
     * Last query string produced by buildHttpParameter, always starting with '?'; getHttpParameter
     * rebuilds it before returning it.
     */
    public String httpParameter = "";
    protected String wvprops;
    protected String market;
    /**
     * Set to startPageUrl at the end of each loadStartPage; getHomePage prefers it.
     */
    private String lastLoadedUrl;
    private String defaultCode = "A999";
    private Uri photoUri = null;
    /**
     * Turned on by the develop URL mode or by setDEBUG; it enables console logging and adds
     * debug=Y to the query string.
     */
    protected boolean debugMode;

    protected JsBridge jsBridge;

    /**
     * The order below matters. context2 and channel must be set before initState reads them.
     * initState builds filterHelper before initJavascriptInterface hands it to the JsBridge.
     * buildHttpParameter runs after initState, so idno, pwd, bid and ac are already filled in.
     */
    public DratetoWebViewExt(Context context, String pidDesc, String ver, String apVer, boolean isGetModeSite, String uuid) {
        super(context);
        this.pidDesc = pidDesc;
        this.ver = ver;
        this.apVer = apVer;
        this.hid = uuid;
        this.context2 = getContext();
        channel = getChannel();
        initState();
        clearAllCookies(context);
        buildHttpParameter();
        initJavascriptInterface();
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new ViewClient());

    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it with
     * FileStorage.decodeUtf8Trimmed. An empty path gives an empty string, and a failure before the
     * buffer is allocated gives null.
     */
    private String readFileBytes(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        byte[] data = null;
        try {
            File f = new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            int len = fis.available();
            data = new byte[len];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (data == null) ? null : FileStorage.decodeUtf8Trimmed(data);
    }

    /**
     * Loads the account values for the query string. idno and the encrypted password come from the
     * chosen user. bid and ac come from that user's first detail found among types 0, 1 and 2, or
     * are empty strings when there is no user or no detail.
     */
    private void initState() {
        apName = context2.getPackageName();
        extra = ACCInfo.getInstance().getExtraInfo();
        UserInfo user;
        // Because && binds tighter than ||, each product check pairs only with its own channel.
        // stock_sip, epassbook and any channel in getMainIDWebChannel select the first user for
        // every product, while profile needs TBS, dcbook needs TSS, and diamond, portal and wisdom
        // need CSC.
        if (ACCInfo.getInstance().getProductId().equals("TBS") && "profile".equals(getChannel()) || "stock_sip".equals(getChannel()) ||
                "epassbook".equals(getChannel()) || (ACCInfo.getInstance().getProductId().equals("TSS") && "dcbook".equals(getChannel()))
                || (ACCInfo.getInstance().getProductId().equals("CSC") && "diamond".equals(getChannel())) || (ACCInfo.getInstance().getProductId().equals("CSC") && "portal".equals(getChannel()))
                || (ACCInfo.getInstance().getProductId().equals("CSC") && "wisdom".equals(getChannel())) || Arrays.asList(ACCInfo.getInstance().getMainIDWebChannel()).contains(getChannel())) {
            // These channels use the user at index 0 rather than the currently selected one.
            user = UserGroup.getInstance().getUserAt(0);
        } else {
            user = UserGroup.getInstance().getCurrentUser();
        }
        UserDetailInfo info = null;
        if (null != user) {
            info = user.getDetailByType(0);
            if (null == info)
                info = user.getDetailByType(1);
            if (null == info)
                info = user.getDetailByType(2);
            idno = user.getDecodedId();
            PasswordEncryptor crypt = new PasswordEncryptor();
            // Only the encrypted form of the password is kept; buildHttpParameter sends it as pwd.
            pwd = crypt.encrypt(user.getMp());
        }

        if (null == info) {
            bid = "";
            ac = "";
        } else {
            bid = info.getBid();
            ac = info.getAc();
        }
        localMode = Properties.getInstance().legacy;
        // channel must already be set here, since isExternalSite receives it.
        externalSite = isExternalSite(channel);
        getSettings().setAllowFileAccess(true);
        // initJavascriptInterface, called next in the constructor, passes this field to the
        // JsBridge, so it must exist first.
        filterHelper = createFilterHelper(context2, this);
    }

    private void loadLocalFile() {
        // refuse paths that try to step out of the local folder
        if (startPageUrl.contains("..%2F") || startPageUrl.contains("../")) {
            AlertToast.show(context2, "無法開啟本地端檔案，檔案不存在!\n" + startPageUrl);
        } else if (fileExists(startPageUrl)) {
            // The content is read only to confirm the file can be opened; the page itself is
            // loaded by URL.
            String data = readFileBytes(startPageUrl);
            if (data != null) {
                loadUrlOnUiThread("file://" + startPageUrl);
            }
        } else {
            AlertToast.show(context2, "無法開啟本地端檔案，檔案不存在!\n" + startPageUrl);
        }
    }

    /**
     * Hook for subclasses; returning true makes handleSslError skip both the message and the
     * cancel.
     */
    protected boolean shouldIgnoreSslError(SslErrorHandler handler, SslError error) {
        return false;
    }

    /**
     * An exception from the path check or the File lookup is reported as false, the same as a
     * missing file.
     */
    public boolean fileExists(String filepath) {
        boolean isExist = false;
        try {
            if (PathUtils.isSafePath(filepath))
                return false;
            File file = new File(filepath);
            isExist = file.exists();
            if (!isExist)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Joins the files directory and getLoaderDir with a single slash between them and adds a
     * trailing slash. A files dir of /x/files with a loader dir of /webview-loader/ gives
     * /x/files/webview-loader/, and a loader dir of webview-loader with no slashes gives the same
     * result.
     */
    protected String getLocalBasePath(URLMODE modeType) {
        // none and getServer have no local folder of their own, so they use the official folder.
        if (modeType == URLMODE.none || modeType == URLMODE.getServer) {
            modeType = URLMODE.official;
        }
        String filesDir = context2.getFilesDir().getPath();

        String localDir = getLoaderDir(modeType);
        StringBuffer localUrl = new StringBuffer();
        if (localDir.startsWith("/")) {
            if (filesDir.endsWith("/")) {
                localUrl.append(filesDir).append(localDir.substring(1));
            } else {
                localUrl.append(filesDir).append(localDir);
            }
        } else {
            if (filesDir.endsWith("/")) {
                localUrl.append(filesDir).append(localDir);
            } else {
                localUrl.append(filesDir).append("/").append(localDir);
            }
        }
        if (!localDir.endsWith("/")) {
            localUrl.append("/");
        }
        return localUrl.toString();
    }

    public String getUserSite(UserInfo user) {
        return null;
    }

    //取得index
    protected String getLocalUrl(URLMODE modeType) {
        // The local index is the base folder plus getIndexFileName, for example
        // /x/files/webview-loader/index.html with the defaults.
        String localBase = getLocalBasePath(modeType);
        String indexName = getIndexFileName(modeType);
        String localUrl = localBase + indexName;

        return localUrl;
    }

    //取得index的檔名
    protected String getIndexFileName(URLMODE modeType) {
        return "index.html";
    }

    /**
     * Picks the source by priority: the local file path, then the subclass's external URL, then
     * the server address for the mode. Each server mode has a built-in fallback when its message
     * is empty, and official mode prefers Properties.url over both.
     */
    public String getSiteUrl(URLMODE urlMode) {
        String site = "";

        if (localMode) {
            site = getLocalUrl(urlMode);
        } else if (externalSite) {
            site = getExternalUrl(urlMode);
        } else {
            site = ACCInfo.getInstance().getMessage("OFFICIAL_SITE");
            // none and getServer keep the OFFICIAL_SITE message, which may be empty because no
            // fallback applies to them.
            switch (urlMode) {
                case develop:
                    site = ACCInfo.getInstance().getMessage("DEV_SITE");
                    if (TextUtils.isEmpty(site)) {
                        site = "https://dev.quotes.example/stockapi/broker.asp";
                    }
                    break;
                case uat:
                    site = ACCInfo.getInstance().getMessage("UAT_SITE");
                    if (TextUtils.isEmpty(site)) {
                        site = "https://uat.quotes.example/stockapi/broker.asp";
                    }
                    break;
                case official:
                    if (!TextUtils.isEmpty(Properties.getInstance().url)) {
                        site = Properties.getInstance().url;
                    } else {
                        site = ACCInfo.getInstance().getMessage("OFFICIAL_SITE");
                        if (TextUtils.isEmpty(site)) {
                            site = "https://www.quotes.example/stockapi/broker.asp";
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return site;
    }

    /**
     * Overridable folder, relative to the app files directory, that holds the local pages;
     * getLocalBasePath accepts it with or without leading and trailing slashes.
     */
    protected String getLoaderDir(URLMODE modeType) {
        return "/webview-loader/";
    }

    protected void onBillReport(String url) {
    }

    public boolean hasFilter() {
        return filterHelper.isLoggedIn();
    }

    /**
     * WebView calls must run on the UI thread, so the load is posted there; the cast throws
     * ClassCastException if context2 is not an Activity.
     */
    public void loadUrlOnUiThread(final String url) {
        Activity activity = (Activity) context2;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    public void resetFilter() {
        filterHelper.logout();
    }

    /**
     * String.valueOf turns a null field into the text "null" rather than passing null on.
     */
    public void setFilterData(String cmd, String field, String value) {
        filterHelper.pushEvent(cmd, String.valueOf(field), value);
    }

    public void notifyFilter(String type) {
        filterHelper.navigate(type);
    }

    public void refreshFilter() {
        filterHelper.reset();
    }

    public void addFilter(String type, String category, String value) {
        filterHelper.saveSetting(type, category, value);
    }

    /**
     * Sets urlMode and the start address. The mode comes from Properties.fileName if set,
     * otherwise getServer when Properties.url is set for a non-external site, otherwise the
     * subclass's getWebClubMode. Every source except getServer goes through parseUrlMode.
     */
    protected void initStartPage() {
        String indexName;
        if (!TextUtils.isEmpty(Properties.getInstance().fileName)) {
            indexName = Properties.getInstance().fileName;
            urlMode = parseUrlMode(indexName);
        } else if (!TextUtils.isEmpty(Properties.getInstance().url) && !externalSite) {
            urlMode = URLMODE.getServer;
        } else {
            indexName = getWebClubMode();
            urlMode = parseUrlMode(indexName);
        }
        URLMODE mode = urlMode;
        String basePath;
        // getServer loads Properties.url as it stands, ahead of local and external handling.
        if (mode == URLMODE.getServer) {
            basePath = Properties.getInstance().url;
        } else if (localMode) {
            basePath = getLocalUrl(urlMode);
        } else if (externalSite) {
            basePath = getExternalUrl(urlMode);
        } else {
            // A non-empty subclass URL wins. Otherwise the mode's server address is used, with
            // none treated as official.
            basePath = getWebClubUrl();
            if (TextUtils.isEmpty(basePath)) {
                if (urlMode != URLMODE.none) {
                    basePath = getSiteUrl(urlMode);
                } else {
                    basePath = getSiteUrl(URLMODE.official);
                }
            }
        }

        // Develop mode turns on console logging and the debug parameter; other modes leave
        // debugMode as it was.
        if (urlMode == URLMODE.develop) {
            debugMode = true;
        }
        //HTML5 網址
        setupStartPageUrlDirectly(basePath);
        DebugLog.log(basePath);
    }

    // hands the picked or captured file back to the page's file chooser
    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // There are three outcomes. No intent data means the camera wrote to cameraFilePath, so
        // that file is shrunk and returned as a file: URI. Intent data means an item was picked,
        // and it is returned by its data string. Any result other than RESULT_OK answers the page
        // with null.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && fileCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (cameraFilePath != null) {
                        // compressImage rewrites the photo in place; if it fails, the page
                        // receives null instead of a URI.
                        final File takenPhotoFile = compressImage(new File(cameraFilePath), fileCallback);
                        Uri[] result = (takenPhotoFile == null) ? null : new Uri[]{Uri.parse("file:" + takenPhotoFile.getPath())};
                        // notify webpage
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(result);
                            fileCallback = null;
                        }
                    }
                } else {
                    // A result without a data string still answers the page, with null.
                    Uri[] result = null;
                    String fileUri = data.getDataString();
                    if (fileUri != null) {
                        result = new Uri[]{Uri.parse(fileUri)};
                    }
                    // notify webpage
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                }
            } else {
                // cancel
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    // return true, handled, false: continue process
    protected boolean onJsAlertOverride(WebView webView, String arg1, String arg2, JsResult result) {
        return false;
    }

    protected boolean onPageFinishedOverride(WebView webView, String url) {
        return false;
    }

    protected boolean onReceivedSslErrorOverride(WebView webView, SslErrorHandler arg1, SslError sslError) {
        return false;
    }

    /**
     * Posts the load to the UI thread like loadUrlOnUiThread; onOverrideUrlLoading uses it for web
     * links that handleUrl does not take.
     */
    protected void loadUrlSafe(final String url) {
        Activity activity = (Activity) context2;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    /**
     * Shrinks an image by a power-of-two sample size and overwrites the same file with a JPEG at
     * quality 100. It returns the file, or null when any step throws, including a decode that
     * yields no bitmap.
     */
    public File compressImage(File file, ValueCallback<Uri[]> callback) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The loop doubles scale while both halved sides stay at least 75. If the bounds pass
            // reports 4000 by 3000, scale goes 2, 4, 8, 16, 32 and stops because 4000/32/2 = 62,
            // so the image is decoded at about 125 by 93.
            int scale = 1;
            // This pass only fills outWidth and outHeight; no pixels are decoded.
            bounds.inJustDecodeBounds = true;
            bounds.inSampleSize = 6;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();
            // halve the size until either side would drop below 75 pixels
            while (bounds.outWidth / scale / 2 >= 75 && bounds.outHeight / scale / 2 >= 75) {
                scale *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            imageStream.close();
            // The original capture is overwritten by the smaller JPEG in the same file.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Routes page console output, new-window requests, alerts, progress and file chooser requests
     * to this view's hooks.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Messages are logged only in debug mode, but returning true marks them as handled
            // either way.
            if (debugMode) {
                Log.d("CONTENT", String.format("%s @ %d: %s",
                        message.message(), message.lineNumber(), message.sourceId()));
            }
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            return DratetoWebViewExt.this.handleCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A subclass returning true must complete the JsResult itself; otherwise WebView's
            // default alert handling runs.
            if (onJsAlertOverride(view, url, message, result)) {
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // onProgressOverride returning true suppresses the default handling.
            if (!onProgressOverride(view, newProgress))
                super.onProgressChanged(view, newProgress);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (fileCallback != null) {
                // WebView expects each chooser callback to be answered once, so an older pending
                // callback gets null before it is replaced.
                fileCallback.onReceiveValue(null);
            }
            fileCallback = filePathCallback;

            // Camera capture is offered only when some app can handle it and a target file could
            // be created; otherwise only the picker is offered.
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureIntent.resolveActivity(context2.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    captureIntent.putExtra("PhotoPath", cameraFilePath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Kept so onFileChooserResult can find the photo, since the camera writes to
                    // EXTRA_OUTPUT and may return no intent data.
                    cameraFilePath = photoFile.getAbsolutePath();
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    captureIntent = null;
                }
            }

            // The picker for openable images is the chooser's main intent; the camera intent, when
            // present, is added as an extra initial choice.
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");

            Intent[] intentArray = {};
            if (captureIntent != null) {
                intentArray = new Intent[]{captureIntent};
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "請選擇上傳的照片:");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            Activity activity = (Activity) context2;
            // Returning true tells WebView that this code owns fileCallback; the answer arrives
            // later through onFileChooserResult.
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
            return true;
        }

        /**
         * Creates an empty .jpg in the public Pictures folder, creating the folder if needed. The
         * name starts with the product id, a yyyyMMdd_HHmmss time stamp and an underscore, and
         * createTempFile adds a random part, so two captures in the same second still get
         * different names.
         */
        private File createImageFile() throws IOException {
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = dateFmt.format(new Date());
            String imageFileName = ACCInfo.getInstance().getProductId() + "_" + timeStamp + "_";
            File sdFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!sdFile.isDirectory()) {
                sdFile.mkdirs();
            }
            File imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    sdFile      /* directory */
            );
            return imageFile;
        }
    }

    /**
     * Routes page-finished, SSL error, resource interception and URL loading events to hooks a
     * subclass can override.
     */
    private class ViewClient extends WebViewClient {
        /**
         * Unless shouldIgnoreSslError returns true, the load is cancelled. Every product except
         * TBS also gets the formatted SSL_ERROR message with the failing URL.
         */
        private void handleSslError(SslErrorHandler handler, SslError error) {
            if (!shouldIgnoreSslError(handler, error)) {
                String msg = "";
                if (!ACCInfo.getInstance().getProductId().equals("TBS")) {
                    msg = ACCInfo.getInstance().getFormattedMessage("SSL_ERROR", error.getUrl());
                    onSslErrorMessage(msg);
                }
                handler.cancel();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.log("DratetoWebViewExt [" + channel + "] on PageFinished.\n" + url);
            if (onPageFinishedOverride(view, url))
                return;
            // Any URL containing billreport triggers onBillReport, which does nothing here.
            if (url.contains("billreport")) {
                onBillReport(url);
            }
            // Local pages, and any URL containing webview-loader, tell the bridge to navigate to
            // this view's channel once loaded.
            if (localMode || url.contains("webview-loader")) {
                notifyFilter(channel);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (onReceivedSslErrorOverride(view, handler, error))
                return;
            handleSslError(handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // A non-null response from interceptRequest replaces the network load; null lets
            // WebView fetch the resource itself.
            WebResourceResponse respond = interceptRequest(webView, request);
            if (respond != null)
                return respond;
            return super.shouldInterceptRequest(webView, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (onOverrideUrlLoading(view, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    protected WebResourceResponse interceptRequest(WebView webView, WebResourceRequest request) {
        return null;
    }

    /**
     * Returns true when this code has taken over the navigation. A URL containing STOCK( opens the
     * quote screen, for example a URL ending in STOCK(1234) gives 1234: the text after the last (
     * with every ) removed.
     */
    protected boolean onOverrideUrlLoading(WebView view, String url) {
        if (url.contains("STOCK(")) {
            String code = url.substring(url.lastIndexOf("(") + 1);
            code = code.replace(")", "");
            getTouchStockFromWebView();
            // An empty code, as in STOCK(), still consumes the navigation but forwards nothing.
            if (!TextUtils.isEmpty(code)) {
                forwardCommand(ForwardId.StockQuotation, code);
            }
            return true;
        }
        if (url.contains("http://") || url.contains("https://")) {
            boolean handled = handleUrl(url);
            if (!handled) {
                loadUrlSafe(url);
            }
            return true;
        }
        if(url.contains("tel://")) {
            openFile(url);
            return true;
        }
        return handleUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        // the query string may carry credentials, so only the address part is logged
        int queryIdx = (url == null) ? -1 : url.indexOf("?");
        DebugLog.log("loadUrl == " + ((queryIdx >= 0) ? url.substring(0, queryIdx) : url));
        super.loadUrl(url);
    }

    /**
     * Loads the start page, resolving it first if it is still empty. In local mode the file is
     * loaded. With isUsePost the query moves into a UTF-8 POST body sent to the address without
     * its query; otherwise the query string is appended to the address.
     */
    public void loadStartPage(boolean isUsePost) {
        if (TextUtils.isEmpty(startPageUrl)) {
            initStartPage();
        }
        DebugLog.log("start page url == " + startPageUrl);
        if (localMode) {
            loadLocalFile();
        } else {
            String params = "";

            if (isUsePost) {
                String postUrl = startPageUrl;
                if (postUrl.contains("?")) {
                    int baseIdx = postUrl.indexOf("?");
                    postUrl = postUrl.substring(0, baseIdx);
                }
                String data = getHttpPostData();
                if (TextUtils.isEmpty(data)) {
                    data = "";
                }
                // A leading ? is dropped, so a lone ? becomes an empty body.
                if (data.startsWith("?")) {
                    if (data.length() > 1) {
                        data = data.substring(1);
                    } else {
                        data = "";
                    }
                }
                params = data;

                postUrl(postUrl, EncodingUtils.getBytes(params, "UTF-8"));
            } else {
                params = getHttpParameter();
                if (params == null) {
                    params = "";
                }
                if (startPageUrl.contains("?")) {
                    if (startPageUrl.endsWith("?")) {
                        if (params.startsWith("?")) {
                            params = params.substring(1);
                        }
                    } else {
                        if (!params.isEmpty() && params.startsWith("?")) {
                            params = params.replaceFirst("\\?", "&");
                        } else if (!params.isEmpty() && !params.startsWith("&")) {
                            params = "&" + params;
                        }
                    }
                }
                loadUrl(startPageUrl + params);
            }
        }

        // Recorded even when the local file could not be loaded.
        lastLoadedUrl = startPageUrl;
    }

    @Override
    public void configureSettings() {
        super.configureSettings();
        // A PageEventListener context is notified with this view, and file-URL access is left
        // unchanged here; any other context gets file access from file URLs turned off.
        if (context2 instanceof PageEventListener) {
            ((PageEventListener) context2).onPageLoaded(DratetoWebViewExt.this);
        } else {
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        getSettings().getAllowUniversalAccessFromFileURLs();
    }

    /**
     * URL-encodes the destination; null gives an empty string, which also keeps dsturl out of the
     * query string.
     */
    public String getDsturl() {
        return (dsturl == null) ? "" : URLEncoder.encode(dsturl);
    }

    public String getFilterData() {
        return filterHelper.getToken();
    }

    public LinkedHashMap<String, String> getFilterResult() {
        return filterHelper.getAllItems();
    }

    /**
     * Falls back to startPageUrl before the first loadStartPage call.
     */
    public String getHomePage() {
        return (!TextUtils.isEmpty(lastLoadedUrl)) ? lastLoadedUrl : startPageUrl;
    }

    /**
     * Rebuilds before returning, so values changed through the setters since the last build are
     * included.
     */
    public String getHttpParameter() {
        buildHttpParameter();
        return httpParameter;
    }

    public String getHttpPostData() {
        String data = getHttpParameter();
        if (data.startsWith("?")) {
            data = data.substring(data.indexOf("?") + "?".length());
        }
        //PageUrl也要帶Paramater
        if (!TextUtils.isEmpty(startPageUrl) && startPageUrl.contains("?") && !startPageUrl.endsWith("?")) {
            String afterParm = startPageUrl.substring(startPageUrl.indexOf("?") + "?".length());
            data = afterParm + "&" + data;
        }
        return data;
    }

    public String getMarket() {
        return (market == null) ? "" : market;
    }

    public String getStartPageUrl() {
        return startPageUrl;
    }

    public void initJavascriptInterface() {
        jsBridge = new JsBridge(context2, idno, filterHelper);
        addJavascriptInterface(jsBridge, "external");
        ACCInfo accInfo = ACCInfo.getInstance();
        if (accInfo.getProductId().equals("SNP")) {
        } else if (accInfo.getProductId().equals("BOT")) {
        }
    }

    /**
     * Called by WebViewBridge.onEvent with its two arguments.
     */
    public abstract void onSecurityCall(String cmd, String info);

    /**
     * Called by WebViewBridge.openView.
     */
    public abstract void onSecurityCallWithArgs(String cmd, String info, String json);

    public abstract void onLoadingState(boolean isReady);

    /**
     * Receives the SSL_ERROR text from handleSslError and error confirmations from
     * WebViewBridge.onConfirm.
     */
    public abstract void onSslErrorMessage(String message);

    /**
     * WebViewBridge.dispatchSendTo passes json, batch and tosign in these three positions.
     */
    public abstract void onDataSent(String message, String site2, String extra);

    /**
     * Receives non-error confirmations from WebViewBridge.onConfirm.
     */
    public abstract void onNotice(String message);

    /**
     * Called on every query string build; a null result becomes an empty extra parameter.
     */
    public abstract String getExtra();

    /**
     * Read by initStartPage when no file name or server URL is configured, then mapped by
     * parseUrlMode, where empty means official.
     */
    public abstract String getWebClubMode();

    /**
     * A non-empty value replaces the mode's server address in initStartPage.
     */
    public abstract String getWebClubUrl();

    /**
     * Called from the constructor before the subclass body runs; the result is stored in channel.
     */
    public abstract String getChannel();

    public abstract Object getPrevious();

    public abstract void onSiteChanged(String site);

    /**
     * Returning true skips WebChromeClient's own progress handling.
     */
    public abstract boolean onProgressOverride(WebView webView, int progress);

    public abstract String getExternalParam(String param);

    public abstract long getServerTime();

    public abstract String getExternalUrl(URLMODE urlMode);

    /**
     * Called from initState with the channel; true makes getExternalUrl the source of the start
     * address.
     */
    public abstract boolean isExternalSite(String channel);

    public interface WebViewListener {

    }

    /**
     * none marks a mode string parseUrlMode does not recognise, and getServer means the start
     * address is Properties.url itself.
     */
    public enum URLMODE {
        none,
        develop,
        uat,
        official,
        getServer
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setDEBUG(boolean debug) {
        debugMode = debug;
    }

    public void setDsturl(String dsturl) {
        this.dsturl = dsturl;
    }

    public void setEc_key(String ecKey) {
        this.ecKey = ecKey;
    }

    public void setFbsid(String fbsid) {
        this.fbsid = fbsid;
    }

    public void setFilterResetData(String[] items) {
        filterHelper.processArgs(items);
    }

    public void setFilterResult(LinkedHashMap<String, String> settings) {
        filterHelper.putAll(settings);
    }

    protected void setHttpParameter(String curHttpParameter) {
        this.httpParameter = curHttpParameter;
    }

    /**
     * The listener is passed to setTouchStockFromWebView.
     */
    public void setListener(WebViewListener listener) {
        setTouchStockFromWebView(listener);
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setWvprops(String wvProps) {
        this.wvprops = wvProps;
    }

    /**
     * An empty or null URL is ignored, so the earlier start address is kept.
     */
    public void setupStartPageUrlDirectly(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.startPageUrl = url;
        }
    }

    /**
     * Builds the query string from the current fields, stores it in httpParameter and returns it.
     * Values are appended as they are except dsturl and key, which are URL-encoded, and wvprops,
     * which is appended as raw text after an &.
     */
    protected String buildHttpParameter() {
        StringBuilder sbr = new StringBuilder();
        // These are always present, in this order: org, pid, piddesc, os, hid, ver, apname, apver,
        // idno and pwd, followed later by bid, acc and extra.
        sbr.append("?org=").append(org);
        sbr.append("&pid=").append(pid);
        sbr.append("&piddesc=").append(pidDesc);
        sbr.append("&os=").append(osVersion);
        sbr.append("&hid=").append(hid);
        sbr.append("&ver=").append(ver);
        sbr.append("&apname=").append(apName);
        sbr.append("&apver=").append(apVer);
        sbr.append("&idno=").append(idno);
        sbr.append("&pwd=").append(pwd);
        if (!getDsturl().equals("")) {
            sbr.append("&dsturl=").append(getDsturl());
        }

        if (!TextUtils.isEmpty(market)) {
            sbr.append("&market=").append(market);
        }
        sbr.append("&bid=").append(bid);
        sbr.append("&acc=").append(ac);
        String extra = getExtra();

        sbr.append("&extra=").append(extra != null ? extra : "");
        // channel is sent only when no destination is set, so dsturl and channel never appear
        // together.
        if (TextUtils.isEmpty(dsturl) && !TextUtils.isEmpty(channel)) {
            sbr.append("&channel=").append(channel);
        }
        if (!TextUtils.isEmpty(wvprops)) {
            sbr.append("&").append(wvprops);
        }
        if (!TextUtils.isEmpty(ecKey)) {
            sbr.append("&EC-KEY=").append(ecKey);
        }
        if (!TextUtils.isEmpty(fbsid)) {
            sbr.append("&FBSID=").append(fbsid);
        }

        // The key comes from the user selected at call time, which can differ from the first user
        // that initState picks for some channels.
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        if (user != null) {
            String key = user.getKey();
            if (!TextUtils.isEmpty(key)) {
                key = URLEncoder.encode(key);
                sbr.append("&key=").append(key);
            }
        }

        if (debugMode) {
            sbr.append("&debug=").append((debugMode) ? "Y" : "N");
        }

        setHttpParameter(sbr.toString());
        return httpParameter;
    }

    /**
     * Maps the mode string: empty or null gives official, 1 gives develop, 2 gives uat, 3 gives
     * official, and anything else, such as 4 or dev, gives none.
     */
    protected URLMODE parseUrlMode(String urlIndex) {
        if (TextUtils.isEmpty(urlIndex)) {
            return URLMODE.official;
        }
        URLMODE findUrl = URLMODE.none;
        if (urlIndex.equals("1")) {
            findUrl = URLMODE.develop;
        } else if (urlIndex.equals("2")) {
            findUrl = URLMODE.uat;
        } else if (urlIndex.equals("3")) {
            findUrl = URLMODE.official;
        }
        return findUrl;
    }

    /**
     * Needs filterHelper to be a WebViewBridge, as the default createFilterHelper makes; an
     * override returning another type makes this cast throw ClassCastException.
     */
    protected void sendBridgeResult(String key, String value) {
        ((WebViewBridge) filterHelper).sendCallback(key, value);
    }

    /**
     * Subclasses can supply another bridge; the view itself is passed so the bridge can call back
     * into it.
     */
    protected DratetoWebBridge createFilterHelper(Context context, WebView view) {
        return new WebViewBridge(context, view);
    }

    /**
     * Orders sizes by pixel area, multiplying as long so large sides cannot overflow int. For
     * example, 50000 by 50000 is 2,500,000,000, above Integer.MAX_VALUE. Long.signum turns the
     * difference into -1, 0 or 1.
     */
    static class SizeComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Set from page script through setIActiveMessageCallback; notify passes report.showdialog and
     * report.showicon to it before the bridge.
     */
    public interface ActiveMessageCallback {
        void onDialogShow(String src, String show);

        void onIconUpdate(String src, String orderCount, String orderColor, String dealCount, String dealColor, String show);
    }


    /**
     * Object placed in page script as external. notify is the single entry point for JSON
     * commands, each answered by a bridge call, with callbackName naming the page function that
     * gets the reply.
     */
    public static class JsBridge {
        Context context;
        /**
         * Holds the idno passed to the constructor; getid replies with it and sign checks
         * certificate expiry against it.
         */
        private String channel;
        private ActiveMessageCallback activeCallback;
        /**
         * Callback name from the most recent notify call that parsed; notifyFilterResult and the
         * bridge calls use it.
         */
        private String callbackName;
        private WebAppBridge filterHelper;

        public JsBridge(Context context, String idno, WebAppBridge filterHelper) {
            this.context = context;
            this.channel = idno;
            this.filterHelper = filterHelper;
        }

        /**
         * The no-argument Handler constructor binds to the Looper of the thread building the
         * bridge. Camera requests sent from notify, which WebView calls on its own bridge thread,
         * are therefore handled on that thread instead.
         */
        Handler handler = new CameraHandler(this);

        /**
         * Handles only what == 0, asking the DialogHandler context for the camera permission and
         * continuing in PermissionCallback. The camera branch of notify checks for DialogHandler
         * before sending.
         */
        static class CameraHandler extends Handler {
            final JsBridge bridge;

            CameraHandler(JsBridge bridge) {
                this.bridge = bridge;
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Bundle data = (Bundle) msg.obj;
                    int maxWidth = data.getInt("maxWidth", 0);
                    String orientation = data.getString("orient", "P");
                    String json = data.getString("src");
                    // Writes the outer class's static field, so the latest camera callback is
                    // shared by all views.
                    cachedCallback = data.getString("callback");

                    String[] permissions = new String[]{"android.permission.CAMERA"};
                    ((DialogHandler) bridge.context).showChoiceDialog(permissions, 1, new PermissionCallback(this, maxWidth, orientation, json, data));
                }
            }

            /**
             * Carries the camera request's values through the permission dialog, so they can be
             * used, or the whole request resent, once the user answers.
             */
            static class PermissionCallback implements ResultCallback {
                final CameraHandler cameraHandler;
                final int maxWidth;
                final String orient;
                final String src;
                final Bundle bundle;

                PermissionCallback(CameraHandler cameraHandler, int maxWidth, String orientation, String json, Bundle data) {
                    this.cameraHandler = cameraHandler;
                    this.maxWidth = maxWidth;
                    this.orient = orientation;
                    this.src = json;
                    this.bundle = data;
                }

                @Override
                public void onResult(boolean isOk, boolean goSetting, String msg) {
                    // When permission is granted, the camera flow opens with the saved width and
                    // orientation.
                    if (isOk) {
                        cameraHandler.bridge.notifyFilterResult(this.maxWidth, this.orient, this.src);
                    } else {
                        // goSetting only shows msg. Otherwise a confirm dialog appears whose
                        // button resends the original bundle as a new what 0 message, which asks
                        // for the permission again.
                        if (goSetting) {
                            ((DialogHandler) cameraHandler.bridge.context).showMessage(msg);
                        } else {
                            ((DialogHandler) cameraHandler.bridge.context).showConfirmDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Message msg2 = new Message();
                                    msg2.obj = bundle;
                                    msg2.what = 0;
                                    cameraHandler.bridge.handler.sendMessage(msg2);

                                }
                            }, msg);
                        }
                    }
                }


            }
        }

        /**
         * Closes any open dialog and then shows the camera flow with the given width, orientation
         * and current callbackName; without a bridge nothing happens.
         */
        final void notifyFilterResult(int maxWidth, String option, String src) {
            if (filterHelper != null) {
                filterHelper.cancelDialog(context, maxWidth);
                filterHelper.showLoginDialog(context, maxWidth, option, callbackName);
            }
        }

        @JavascriptInterface
        public void setIActiveMessageCallback(ActiveMessageCallback callback) {
            activeCallback = callback;
        }

        /**
         * Entry point for page commands in JSON. If the bridge already knows this exact JSON
         * through hasKey, processing stops. Malformed JSON is reported with putBoolean using code
         * A102 and the PARSE_JSON_ERROR message. Otherwise cmd selects one bridge call, and
         * unknown commands get an A998 reply.
         */
        @JavascriptInterface
        public void notify(String json) {
            DebugLog.log(json);
            if (filterHelper != null && filterHelper.hasKey(json))
                return;
            boolean ret;
            JSONObject jsonO;
            String cmd, idno = "", batch, tosign = "", data, server;
            int maxWidth;
            String orient;
            String callback;
            String types, value;
            String pasteOrUrl;
            String view, props, show, orderTotal, orderNotRead, orderColor, dealTotal, dealNotRead;
            String accountType = ACCInfo.getInstance().getProductId();
            JSONArray array;

            try {
                jsonO = new JSONObject(json);
                cmd = jsonO.optString("cmd");
                if (!TextUtils.isEmpty(jsonO.optString("idno"))) {
                    idno = jsonO.optString("idno");
                }
                ret = false;
                // batch defaults to 0. With batch 1, tosign is the JSON array text, or [] when
                // absent, and ret becomes true; otherwise tosign is read as a plain string and ret
                // stays false.
                batch = jsonO.optString("batch", "0");
                if (batch.equals("1")) {
                    array = jsonO.optJSONArray("tosign");
                    if (array == null) {
                        array = new JSONArray();

                    }
                    tosign = array.toString();
                    ret = true;
                } else {
                    tosign = jsonO.optString("tosign");
                }

                callback = jsonO.optString("callback");
                // Kept on the bridge object, so a later call replaces it; an absent callback gives
                // an empty string.
                callbackName = callback;
            } catch (JSONException ex) {
                ACCInfo.getInstance();
                String errMsg = ACCInfo.getMessage("PARSE_JSON_ERROR");
                if (filterHelper != null) {
                    filterHelper.putBoolean("A102", errMsg, true);
                }
                return;
            }

            // getid replies with success and the stored idno, not the idno from this JSON.
            if (cmd.equals("getid")) {
                if (filterHelper != null)
                    filterHelper.sendFormData(json, "0", "成功", channel, callbackName);
            } else if (cmd.equals("sign")) {
                // Presence is checked for the idno in this JSON, which is empty when absent, while
                // expiry is checked for the idno given to the constructor. startSession receives
                // the resulting code 0, A201 or A202 together with the data to sign.
                if (!CertificateUtils.hasCertificate(context, accountType, idno)) {
                    types = "A201";//客戶端無憑證
                    value = "缺少憑證";
                } else if (CertificateUtils.isCertExpiringSoon(context, accountType, channel)) {
                    types = "A202";//憑證過期
                    value = "憑證過期";
                } else {
                    types = "0";//成功
                    value = "成功";
                }


                if (filterHelper != null) {
                    filterHelper.startSession(json, types, value, tosign, ret, callbackName);
                }
            } else if (cmd.equals("sendto")) {
                server = jsonO.optString("server", "");
                data = jsonO.optString("data", "");
                if (filterHelper != null) {
                    filterHelper.openAccount(json, data, server, callbackName);
                }
            } else if (cmd.equals("alert")) {
                types = jsonO.optString("text", "");
                value = jsonO.optString("html", "");
                if (filterHelper != null) {
                    filterHelper.updateStatus(json, types, value);
                }
            } else if (cmd.equals("billing.setfilter")) {
                pasteOrUrl = jsonO.optString("filter", "");
                if (filterHelper != null) {
                    filterHelper.putStringWithGroup(json, pasteOrUrl, callbackName);
                }
            } else if (cmd.equals("billing.getprops")) {
                pasteOrUrl = jsonO.optString("props", "");
                if (filterHelper != null) {
                    filterHelper.putString(json, pasteOrUrl, callbackName);
                }
            } else if (cmd.equals("billing.resetfilter")) {
                if (filterHelper != null) {
                    filterHelper.setLocale(json, callbackName);
                }
            } else if (cmd.equals("reload")) {
                if (filterHelper != null) {
                    filterHelper.reset();
                }
            } else if (cmd.equals("init")) {
                if (filterHelper != null) {
                    filterHelper.clearSettings();
                }
            } else if (cmd.equals("goto")) {
                pasteOrUrl = jsonO.optString("page", "");
                if (filterHelper != null) {
                    filterHelper.putStringWithKey(json, pasteOrUrl, callbackName);
                }
            } else if (cmd.equals("datetime")) {
                types = jsonO.optString("type", "datetime");
                if (filterHelper != null) {
                    filterHelper.openQuote(json, types, callbackName);
                }
            } else if (cmd.equals("getcookies")) {
                pasteOrUrl = jsonO.optString("domain", "");
                if (filterHelper != null) {
                    filterHelper.openOrder(json, pasteOrUrl, callbackName);
                }
            } else if (cmd.equals("writefile")) {
                pasteOrUrl = jsonO.optString("filename", "");
                value = jsonO.optString("data", "");
                if (filterHelper != null) {
                    filterHelper.openWithArgs(json, pasteOrUrl, value, callbackName);
                }
            } else if (cmd.equals("readfile")) {
                pasteOrUrl = jsonO.optString("filename", "");
                if (filterHelper != null) {
                    filterHelper.logEvent(json, pasteOrUrl, callbackName);
                }
            } else if (cmd.equals("camera")) {
                // With a DialogHandler context, the request goes through CameraHandler so the
                // camera permission is asked first; otherwise the camera flow starts directly.
                if (context instanceof DialogHandler) {
                    Bundle data2 = new Bundle();
                    // maxwidth must be a decimal integer string; Integer.valueOf throws
                    // NumberFormatException for anything else, and a missing value gives 0.
                    data2.putInt("maxWidth", Integer.valueOf(jsonO.optString("maxwidth", "0")));
                    data2.putString("orient", jsonO.optString("orient", "P"));
                    data2.putString("src", json);
                    data2.putString("callback", jsonO.optString("callback"));

                    Message msg3 = new Message();
                    msg3.obj = data2;
                    msg3.what = 0;
                    handler.sendMessage(msg3);
                } else {
                    maxWidth = Integer.valueOf(jsonO.optString("maxwidth", "0"));

                    orient = jsonO.optString("orient", "P");
                    callback = jsonO.optString("callback");
                    callbackName = callback;
                    cachedCallback = callback;


                    // fromfile Y shows the bridge's message for that width instead of starting the
                    // camera flow.
                    boolean needShowMsg = (jsonO.has("fromfile") && (jsonO.optString("fromfile").toString()).equals("Y")) ? true : false;
                    if (filterHelper != null) {
                        if (needShowMsg) {
                            filterHelper.showMessage(context, maxWidth);
                        } else {
                            filterHelper.cancelDialog(context, maxWidth);
                            filterHelper.showLoginDialog(context, maxWidth, orient, callbackName);
                        }
                    }
                }

            } else if (cmd.equals("getcainfo")) {
                if (filterHelper != null) {
                    filterHelper.openUrl(json, idno, callbackName);
                }
            } else if (cmd.equals("getorderid")) {
                if (filterHelper != null) {
                    filterHelper.removeKey(json, callbackName);
                }
            } else if (cmd.equals("report.notify")) {
                if (filterHelper != null) {
                    filterHelper.saveSetting(json, "", callbackName);
                }
            } else if (cmd.equals("focus")) {
                if (filterHelper != null) {
                    show = jsonO.optString("state", "");
                    filterHelper.pushEvent(json, show, callbackName);
                }
            } else if (cmd.equals("report.showicon")) {
                // The local names do not follow the JSON keys, but the values arrive in the order
                // onIconUpdate declares: order_count, order_color, deal_count, deal_color, show.
                // The active callback gets them first, then the bridge.
                if (filterHelper != null) {
                    orderTotal = jsonO.optString("order_count", "");
                    orderNotRead = jsonO.optString("order_color", "");
                    orderColor = jsonO.optString("deal_count", "");
                    dealTotal = jsonO.optString("deal_color", "");
                    dealNotRead = jsonO.optString("show", "");
                    if (activeCallback != null) {
                        activeCallback.onIconUpdate(json, orderTotal, orderNotRead, orderColor, dealTotal, dealNotRead);
                    }
                    filterHelper.submitOrder(json, orderTotal, orderNotRead, orderColor, dealTotal, dealNotRead, callbackName);
                }
            } else if (cmd.equals("report.showdialog")) {
                if (filterHelper != null) {
                    show = jsonO.optString("show", "");
                    if (activeCallback != null) {
                        activeCallback.onDialogShow(json, show);
                    }
                    filterHelper.notifyChange(json, show, callbackName);
                }
            } else if (cmd.equals("gotoview")) {
                if (filterHelper != null) {
                    view = jsonO.optString("view", "");
                    props = jsonO.optString("props", "");
                    filterHelper.openPage(json, view, props, callbackName);
                }
            } else {
                // Builds the reply as the JSON text wrapped in a javascript: call; for example,
                // cmd foo with callback cb gives
                // javascript:cb('{"cmd":"foo","code":"A998","desc":"..."}'). The reply goes to
                // pushMessage and putBoolean.
                String resultCode = "A998";
                StringBuilder sbr = new StringBuilder();
                sbr.append("{\"cmd\":\"").append(cmd).append("\",");
                sbr.append("\"code\":\"").append(resultCode).append("\",");
                sbr.append("\"desc\":\"未支援的cmd\"}");
                String msg2 = sbr.toString();
                String json2 = "javascript:" + callbackName + "('" + msg2 + "')";
                if (filterHelper != null) {
                    filterHelper.pushMessage(json, json2, callbackName);
                    filterHelper.putBoolean(resultCode, json2, false);
                }
            }
        }
    }

    /**
     * Default bridge that forwards events and value lookups to the owning view, cast to the outer
     * class, so it works only with views of that type.
     */
    private static class WebViewBridge extends DratetoWebBridge {
        private WebView view;

        public WebViewBridge(Context context, WebView webView) {
            super(context, webView);
            view = webView;
        }

        @Override
        public void onEvent(String pid, String bid) {
            ((DratetoWebViewExt) view).onSecurityCall(pid, bid);
        }

        @Override
        public void openView(String mode, String content, String extra) {
            ((DratetoWebViewExt) view).onSecurityCallWithArgs(mode, content, extra);
        }

        @Override
        public String getStoreVersion() {
            return ((DratetoWebViewExt) view).apVer;
        }

        @Override
        public String getExtraJson() {
            return ((DratetoWebViewExt) view).getExtra();
        }

        @Override
        public String getExtra2Json(String key) {
            return ((DratetoWebViewExt) webView).getExternalParam(key);
        }

        @Override
        public String getHardwareId() {
            return ((DratetoWebViewExt) view).hid;
        }

        @Override
        public String getProductName() {
            return ((DratetoWebViewExt) view).pidDesc;
        }

        @Override
        public long getServerTime2() {
            return ((DratetoWebViewExt) view).getServerTime();
        }

        @Override
        public String getSavedPassword(UserInfo user) {
            return ((DratetoWebViewExt) view).getUserSite(user);
        }

        @Override
        public String getAppVersion() {
            return ((DratetoWebViewExt) view).ver;
        }

        @Override
        public void showError(String site) {
            ((DratetoWebViewExt) view).onSiteChanged(site);
        }

        @Override
        public void dispatchSendTo(String json, String batch, String tosign) {
            ((DratetoWebViewExt) view).onDataSent(json, batch, tosign);
        }

        /**
         * isError chooses between onSslErrorMessage for errors and onNotice otherwise.
         */
        @Override
        public void onConfirm(String msg, boolean isError) {
            if(isError){
                ((DratetoWebViewExt) view).onSslErrorMessage(msg);
            }else{
                ((DratetoWebViewExt) view).onNotice(msg);
            }
        }

        /**
         * Passes the bridge's readiness on to onLoadingState.
         */
        @Override
        public void onFilterChanged(boolean isReady) {
            ((DratetoWebViewExt) view).onLoadingState(isReady);
        }
    }
}
