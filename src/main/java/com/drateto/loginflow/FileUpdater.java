/*
 * Downloads a product's file list and then each listed file whose stored version differs, saving
 * the content and a per-file version through StorageFacade. A FileUpdater starts in state 4 to
 * fetch the list. Once a list is parsed into fileList it moves to state 5 to fetch files, stepping
 * fileIndex through the rows. startDownload issues the request for the current state. Answers come
 * back through onResult from the shared HTTP client, or through zipListener and httpListener into
 * handleResult. Progress and errors reach the caller as Message objects via StatusCallback.
 */
package com.drateto.loginflow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.auth.ProgressState;
import app.auth.StorageFacade;
import com.drateto.function.ResourceIds;

import app.prefs2.EncryptedPreferences;

public class FileUpdater implements NetworkUtils.ResultCallback {
    /**
     * Receives what 2 with the DATA_LOAD text at start, what 3 when every remaining row is
     * current, and what 0 or 1 with an error text in obj.
     */
    public interface StatusCallback {
        void sendMessage(Message msg);
    }

    /**
     * Static, so it applies to every FileUpdater. It decides whether startDownload goes through
     * requestFile or straight to the shared HTTP client, and whether start4 fills hostList.
     */
    public static boolean localMode = false;

    private Context context;
    private StatusCallback callback;
    private Thread workerThread;
    /**
     * 4 fetches the main list, 5 fetches the files it names, and 6 ends the list chain.
     * handleResult also knows list states 7, 0, 9 and 2 and their file states 8, 1, 10 and 3.
     * Volatile so a write made on one thread is seen by the thread running the next callback.
     */
    private volatile int state;
    private String appCode;
    private String productCode;
    /**
     * Rows parsed from a list file. Column 0 is the version text that is decoded when stored and
     * re-encoded when compared; column 1 is the file name.
     */
    private String[][] fileList;
    private int fileIndex = 0;
    private String currentUrl;
    private String fileName;
    private String remoteDir;
    private String fullUrl;
    /**
     * Path used in error messages; requestFile and the retry in httpListener rebuild it as
     * dir/name.
     */
    private String currentPath;

    /**
     * Candidate base URLs; null makes requestFile fall back to downloadFile. Hosts are removed
     * from it as requests to them fail.
     */
    List<String> hostList;
    private byte[] expectedHash;
    /**
     * Set by unzipTo when extraction throws, and cleared before each file in handleResult.
     */
    private boolean unzipFailed;

    /**
     * Used by downloadFile for direct server fetches. For a fileName not ending in .zip, the
     * response is read as an archive and replaced by the entry of the same name. For example,
     * fileName 'ABC_FILES.txt' takes the entry 'ABC_FILES.txt'. If no entry matches, the raw bytes
     * go on unchanged.
     */
    private NetworkUtils.LoginCallback zipListener = new NetworkUtils.LoginCallback() {
        @Override
        public void onSuccess(String url, byte[] data) {
            if (!fileName.endsWith(".zip")) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    ZipInputStream zis = new ZipInputStream(bis);
                    ZipEntry ze2;
                    // Directory entries are skipped; the first matching file entry is copied in 1
                    // KB chunks and the loop stops there.
                    for (; (ze2 = zis.getNextEntry()) != null; ) {
                        if (!ze2.isDirectory()) {
                            if (ze2.getName().equals(fileName)) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = zis.read(buffer)) != -1) {
                                    bos.write(buffer, 0, len);
                                    bos.flush();
                                }
                                data = bos.toByteArray();
                                break;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read error is reported as result 2, so in a file state handleResult
                    // shows NO_FILE_OR_OPEN and the chain stops at this file.
                    handleResult(fileName, (byte) 2, expectedHash, null);
                    return;
                }
            }
            // Result 1 makes handleResult either store the bytes or parse them as a list,
            // depending on state.
            handleResult(fileName, (byte) 1, expectedHash, data);
        }

        @Override
        public void onFailure(String url, String msg) {
            handleResult(fileName, (byte) 2, expectedHash, null);
        }
    };

    /**
     * Used by requestFile when hostList is set.
     */
    private NetworkUtils.LoginCallback httpListener = new NetworkUtils.LoginCallback() {
        @Override
        public void onSuccess(String url, byte[] data) {
            NetworkUtils.DebugLog.log("success " + fileName);
            handleResult(fileName, (byte) 1, expectedHash, data);
        }

        @Override
        public void onFailure(String url, String msg) {
            NetworkUtils.DebugLog.log("fail fileName = " + fileName);
            NetworkUtils.DebugLog.log("fail url = " + currentUrl);
            // size() is checked first, so the last host is never removed and its failure is final.
            // Otherwise remove() drops the failed host and reports whether currentUrl came from
            // hostList. A URL from the debug resource is not in the list, so it also ends in
            // failure. For example, with hosts [A, B, C] and A failing, the list becomes [B, C]
            // and the file is retried on one of them.
            if (hostList.size() == 1 || !hostList.remove(currentUrl)) {
                NetworkUtils.DebugLog.log("fail " + fileName);
                handleResult(fileName, (byte) 2, expectedHash, null);
            } else {
                // retry the same file on one of the remaining hosts
                String filePath = currentPath;
                // currentPath holds dir/name from requestFile, so splitting at the last slash
                // rebuilds the same request, with an empty type.
                int slash = filePath.lastIndexOf('/');
                String dirName = filePath.substring(0, slash);
                String name = filePath.substring(slash + 1);
                requestFile(name, dirName, "");
            }
        }
    };
    /**
     * Taken from FlowManager at construction; supplies hosts, server URLs, message texts, the
     * activity and version fields.
     */
    private FlowSettings settings;

    /**
     * productCode is upper-cased, so it must not be null. Registering this object as the shared
     * HTTP client's result callback routes that client's requestFile answers into onResult. The
     * web folder that unzipTo writes into is created here.
     */
    public FileUpdater(Context context, StatusCallback callback, String appCode, String productCode) {
        this.context = context;
        this.callback = callback;
        this.appCode = appCode;
        this.productCode = productCode.toUpperCase();
        this.state = 4;
        settings = FlowManager.getInstance().getSettings();

        FlowManager.getInstance().getHttpClient().setResultCallback(this);

        File webDir = context.getFileStreamPath("web");
        if (!webDir.exists()) {
            webDir.mkdirs();
        }
    }

    /**
     * Only states 4 and 5 have a branch; in any other state it returns without a request. It runs
     * first on the worker thread from start4, then again from each result handler after fileIndex
     * or state changes.
     */
    private void startDownload() {
        if (state == 4) {
            // For example, appCode '7' and productCode 'ABC' give dir 'A7/ABC' and the list file
            // 'ABC_FILES.txt'.
            String dir = "A" + appCode + "/" + productCode;
            currentPath = dir + "/" + "FILES";
            if (localMode) {
                requestFile(productCode + "_FILES.txt", dir, "");
            } else {
                FlowManager.getInstance().getHttpClient()
                        .requestFile(productCode + "_FILES", "00000000000000", dir, ".txt");
            }
        } else if (state == 5) {
            boolean allUpToDate = true;
            // Starting at fileIndex skips rows already handled in this run. A row is stale when no
            // '<name>_Version' bytes are stored, or when their encodeBase64 text differs from
            // column 0. The first stale row becomes fileIndex.
            for (int i = fileIndex; i < fileList.length; i++) {
                String fname = fileList[i][1] + "_Version";
                byte[] ver = StorageFacade.getFileBytes(context, fname);
                if (ver != null) {
                    String downloadedVersion = StorageFacade.encodeBase64(ver);
                    if (!fileList[i][0].equals(downloadedVersion)) {
                        allUpToDate = false;
                    }
                } else {
                    allUpToDate = false;
                }
                if (!allUpToDate) {
                    fileIndex = i;
                    break;
                }
            }
            if (allUpToDate) {
                if (state == 5) {
                    Message msg = Message.obtain();
                    msg.what = 6;

                    try {
                        // Waits 200 ms before sending what 3 with no obj.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message commonMsg = Message.obtain();
                    commonMsg.what = 3;
                    commonMsg.obj = null;
                    callback.sendMessage(commonMsg);
                } else {
                    fileList = null;
                    fileIndex = 0;
                    state = 4;
                    startDownload();
                }
            } else {
                // The name is split at its first dot, so 'logo.min.js' gives name 'logo' and type
                // '.min.js'. A name without a dot makes indexOf return -1 and substring throw.
                String name2 = fileList[fileIndex][1].substring(0,fileList[fileIndex][1].indexOf("."));
                String type = fileList[fileIndex][1].substring(fileList[fileIndex][1].indexOf("."),
                        fileList[fileIndex][1].length());
                String dir = "A" + appCode + "/" + productCode;
                // This is the bare file name; in localMode requestFile rewrites currentPath as
                // dir/name.
                currentPath = fileList[fileIndex][1];
                if (localMode) {
                    requestFile(currentPath, dir, "");
                } else {
                    FlowManager.getInstance().getHttpClient()
                            .requestFile(name2, "00000000000000", dir, type);
                }
            }
        }
    }

    /**
     * The resource URL is given a trailing slash, but hostList entries are used as they stand, and
     * requestFile adds no slash after the host. A random index spreads requests over the remaining
     * hosts. An empty hostList makes nextInt throw.
     */
    private String pickServerUrl() {
        String httpGetFileDebugFlagId = settings.activity.getResources().getString(ResourceIds.enableHttpGetFileDebugMode);
        // Debug mode is on only when the resource text is 'Y', in any case.
        boolean mockHttpResult = !TextUtils.isEmpty(httpGetFileDebugFlagId) && httpGetFileDebugFlagId.equalsIgnoreCase("Y");
        // the debug server is used in debug mode, or outside MTK when the test server preference is set
        if (!mockHttpResult && (settings.appVersion.equalsIgnoreCase("MTK") || !showTestNginxServerMessage())) {

            Random random = new Random();
            int i = random.nextInt(hostList.size());
            return hostList.get(i);
        } else {
            String stringId = settings.activity.getResources().getString(ResourceIds.http_get_file_url);
            if (!TextUtils.isEmpty(stringId))
                return !stringId.endsWith("/") ? stringId + "/" : stringId;
            else
                return "http://203.0.113.70:8508/android/";
        }
    }

    /**
     * True for MTK builds. Otherwise it is true only when the encrypted preference
     * USE_TEST_NGINX_SERVER exists and is true. A new EncryptedPreferences is built and
     * initialised on every call.
     */
    private boolean showTestNginxServerMessage() {
        if (settings.appVersion.equalsIgnoreCase("MTK")) {
            return true;
        } else {
            EncryptedPreferences encryptPrefs = new EncryptedPreferences(settings.activity);
            encryptPrefs.initDefault();

            return encryptPrefs.contains("USE_TEST_NGINX_SERVER")
                    && encryptPrefs.getBoolean3("USE_TEST_NGINX_SERVER", false);
        }
    }

    // States 7, 0, 9, 2 and 4 load a file list; 8, 1, 10, 3 and 5 load the files it names.
    private void handleResult(String url, byte result, byte[] version, byte[] data) {
        // In a file state, result 2 shows NO_FILE_OR_OPEN without advancing fileIndex, so later
        // rows are not fetched in this run.
        if (state == 8 || state == 1 || state == 10 || state == 5 || state == 3) {
            NetworkUtils.DebugLog.log("status==" + state + "==" + result + "==" + url);
            if (result == 2) {
                FlowManager.getInstance().showMessage(settings.getMessage("NO_FILE_OR_OPEN", currentPath));
            } else if (result == 0 || result == 1) {
                if (data == null) {
                    FlowManager.getInstance().showMessage(settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", currentPath));
                    return;
                }
                // Keys get a prefix per list so that names from different lists do not collide.
                // State 3 keeps the file under its bare name but its version under 'share_'. For
                // example, state 1 with row 'a.css' saves 'common_a.css' and
                // 'common_a.css_Version'.
                String key = fileList[fileIndex][1];
                String versionKey = null;
                if (state == 8) {
                    versionKey = "version_" + fileList[fileIndex][1] + "_Version";
                    key = "version_" + fileList[fileIndex][1];
                } else if (state == 1) {
                    versionKey = "common_" + fileList[fileIndex][1] + "_Version";
                    key = "common_" + fileList[fileIndex][1];
                } else if (state == 10) {
                    versionKey = "agree_" + settings.appVersion + "_" + fileList[fileIndex][1] + "_Version";
                    key = "agree_" + settings.appVersion + "_" + fileList[fileIndex][1];
                } else if (state == 5) {
                    versionKey = fileList[fileIndex][1] + "_Version";
                } else {
                    versionKey = "share_" + fileList[fileIndex][1] + "_Version";
                }

                unzipFailed = false;
                // A '.zip' key is expanded into the web folder instead of being stored whole.
                // Prefixed keys still end in the file's own extension, so this test works for
                // every state.
                if (key.endsWith(".zip"))
                    unzipTo(settings.activity, data);
                else
                    StorageFacade.saveBytes(settings.activity, key, data);

                // A failed unzip keeps the old version, so the file is fetched again next time.
                if (!unzipFailed)
                    StorageFacade.saveBytes(settings.activity, versionKey, StorageFacade.decodeBase64(fileList[fileIndex][0]));
                // Advancing fileIndex and re-entering startDownload is what moves on to the next
                // row.
                fileIndex++;
                startDownload();
            }
        } else if (state == 7 ||
                state == 0 ||
                state == 9 ||
                state == 2 ||
                state == 4) {

            NetworkUtils.DebugLog.log("status==" + state + "==" + result + "==" + url);
            // For list states, result 0 keeps the stored list and moves to the next list in the
            // order 7, 0, 9, 2, 4. After 4 the state becomes 6 and ProgressState 68004 is
            // dispatched.
            if (result == 0) {
                if (state == 7) {
                    state = 0;
                    startDownload();
                } else if (state == 0) {
                    state = 9;
                    startDownload();
                } else if (state == 9) {
                    state = 2;
                    startDownload();
                } else if (state == 2) {
                    state = 4;
                    startDownload();
                } else {
                    state = 6;
                    FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                }
            } else if (result == 1) {
                String version_key = null;
                if (state == 7) {
                    version_key = "VERSION_FILES_Version";
                } else if (state == 0) {
                    version_key = "COMMON_FILES_Version";
                } else if (state == 9) {
                    version_key = "AGREE_FILES_Version";
                } else if (state == 2) {
                    version_key = "SHARE_FILES_Version";
                } else {
                    version_key = "FILES_Version";
                }
                // The list text is the output of StorageFacade.encodeBase64(data). Empty output
                // and an exception both become 'NoData', which stores the given version and moves
                // on as if the list were empty.
                String tmp;
                try {
                    tmp = StorageFacade.encodeBase64(data);
                    if (TextUtils.isEmpty(tmp))
                        tmp = "NoData";
                } catch (Exception e) {
                    e.printStackTrace();
                    FlowManager.getInstance().showMessage(settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", version_key));
                    tmp = "NoData";
                }
                if (tmp.equals("NoData")) {
                    StorageFacade.saveBytes(settings.activity, version_key, version);

                    if (state == 7) {
                        state = 0;
                        startDownload();
                    } else if (state == 0) {
                        state = 9;
                        startDownload();
                    } else if (state == 9) {
                        state = 2;
                        startDownload();
                    } else if (state == 2) {
                        state = 4;
                        startDownload();
                    } else {
                        state = 6;
                        FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                    }
                } else {
                    String[] lines = tmp.split("\r\n");
                    int startIndex = 0;
                    if (lines.length > 0 && lines[0].indexOf("@") > -1) {
                        startIndex = 1;
                    } else if (lines.length > 1 && lines[1].indexOf("@") > -1) {
                        startIndex = 2;
                        if (version == null) {
                            version = StorageFacade.decodeBase64(lines[0]);
                        }
                    } else if (lines.length > 1 && lines[1].indexOf(";") > -1) {
                        startIndex = state == 0 ? 0 : 1;
                        if (version == null) {
                            version = StorageFacade.decodeBase64(lines[0]);
                        }
                    } else
                        startIndex = 0;
                    fileList = new String[lines.length - startIndex][2];
                    int index = 0;
                    // Each data line needs at least three ';' fields, or values[2] throws; only
                    // fields 0 and 2 are kept. For example, 'V1;x;logo.png' gives the row {'V1',
                    // 'logo.png'}.
                    for (int i = startIndex; i < lines.length; i++) {
                        String[] values = lines[i].split(";");
                        fileList[index][0] = values[0];
                        fileList[index][1] = values[2];
                        index++;
                    }

                    // Each list state moves to its file state (7 to 8, 0 to 1, 9 to 10, 2 to 3, 4
                    // to 5) before the version is saved and the first file is requested.
                    if (state == 7) {
                        state = 8;
                    } else if (state == 0) {
                        state = 1;
                    } else if (state == 9) {
                        state = 10;
                    } else if (state == 2) {
                        state = 3;
                    } else {
                        state = 5;
                    }

                    StorageFacade.saveBytes(settings.activity, version_key, version);

                    startDownload();
                }
            } else if (result == 2) {
                // A missing list is skipped only in states 7 and 9. In the other states the
                // message is shown and the chain stops.
                if (state == 7) {
                    state = 0;
                    startDownload();
                } else if (state == 9) {
                    state = 2;
                    startDownload();
                } else {
                    FlowManager.getInstance().showMessage(settings.getMessage("NO_FILE_OR_OPEN", currentPath));

                }
            }
        }
    }

    /**
     * Extracts each entry into the web folder under its relative path. Names containing '../', and
     * entries whose canonical path is outside the web folder, are skipped. Folders are made only
     * for directory entries, so a file entry whose folder was not listed earlier makes
     * FileOutputStream throw. Any exception stops extraction and sets unzipFailed; entries already
     * written stay on disk.
     */
    private void unzipTo(Context ctx, byte[] zip) {
        try {
            File dir = ctx.getFileStreamPath("web");
            ByteArrayInputStream bis = new ByteArrayInputStream(zip);
            ZipInputStream zis = new ZipInputStream(bis);
            try {
            for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
                String name = ze.getName();
                if (name.contains("../"))
                    continue;
                if (new File(dir, name).getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    if (true == ze.isDirectory()) {
                        File dirFile = new File(dir, name);
                        if (!dirFile.exists())
                            dirFile.mkdirs();
                        continue;
                    }

                    File file = new File(dir.getAbsolutePath(), name);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }

                    } finally {
                        // Closing in finally releases the file even when a read or write throws.
                        fos.close();
                    }
                }
            }
            } finally {
                zis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            unzipFailed = true;
        }
    }

    @Override
    public void onResult(String url, byte result, byte[] version, byte[] data) {
        if (state == 4) {
            if (result == 0) {
                if (state == 4) {
                    Message msg = Message.obtain();
                    msg.what = 6;
                }
            } else if (result == 1) {
                String tmp;
                try {
                    tmp = StorageFacade.encodeBase64(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", "FILES_Version");
                    callback.sendMessage(msg);
                    tmp = "NoData";
                }
                // 'NoData' here comes only from an encode exception; the passed version is still
                // stored as FILES_Version.
                if (tmp.equals("NoData")) {
                    StorageFacade.saveBytes(context, "FILES_Version", version);
                    if (state == 4) {
                        Message msg = Message.obtain();
                        msg.what = 6;
                    }
                } else {
                    String[] lines = tmp.split("\r\n");
                    int startIndex = 0;

                    if (lines.length > 0 && lines[0].indexOf("@") > -1) {
                        startIndex = 1;
                    }
                    // Same row layout as in handleResult: fields 0 and 2 of each ';' line.
                    fileList = new String[lines.length - startIndex][2];
                    int index = 0;
                    for (int i = startIndex; i < lines.length; i++) {
                        String[] values = lines[i].split(";");
                        fileList[index][0] = values[0];
                        fileList[index][1] = values[2];
                        index++;
                    }

                    if (state == 4) {
                        state = 5;
                    }

                    StorageFacade.saveBytes(context, "FILES_Version", version);

                    // The per-file scan in state 5 begins only after fileList is built and
                    // FILES_Version is saved.
                    startDownload();
                }
            } else if (result == 2) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = settings.getMessage("NO_FILE_OR_OPEN", currentPath);
                callback.sendMessage(msg);
            }
        } else if (state == 5) {
            if (result == 0 || result == 1) {
                if (data == null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", currentPath);
                    callback.sendMessage(msg);
                    return;
                }
                // The file is stored under its bare name, and the decoded column 0 under
                // '<name>_Version', the key that startDownload compares against. There is no unzip
                // step on this path.
                String key = fileList[fileIndex][1];
                String versionKey = null;
                if (state == 5) {
                    versionKey = fileList[fileIndex][1] + "_Version";
                }

                StorageFacade.saveBytes(context, key, data);
                StorageFacade.saveBytes(context, versionKey, StorageFacade.decodeBase64(fileList[fileIndex][0]));

                // Advancing before startDownload makes the next scan start after this row.
                fileIndex++;

                Message commonMsg = Message.obtain();
                if (state == 5) {
                    commonMsg.what = 5;
                }
                commonMsg.arg1 = fileIndex;
                commonMsg.arg2 = fileList.length;
                startDownload();
            } else if (result == 2) {
                // A failed file sends what 0 and leaves fileIndex unchanged, so no later row is
                // requested.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = settings.getMessage("NO_FILE_OR_OPEN", currentPath);
                callback.sendMessage(msg);
            }
        }
    }

    /**
     * Starts the update on a new worker thread and at once sends what 2 with the DATA_LOAD text,
     * so that message may arrive before or after the first result. hostList is copied into an
     * ArrayList because failed hosts are removed from it, and the list from Arrays.asList does not
     * support remove.
     */
    public void start4() {
        if (localMode && settings.fileHosts != null) {
            hostList = new ArrayList<>(Arrays.asList(settings.fileHosts));
        }

        workerThread = null;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startDownload();
            }
        });
        workerThread.start();

        Message commonMsg = Message.obtain();
        commonMsg.what = 2;
        commonMsg.obj = settings.getMessage("DATA_LOAD");
        callback.sendMessage(commonMsg);
    }

    public void downloadFile(String name, String version, String dir, String type) {
        currentPath = dir + "/" + name + type;
        String baseUrl = settings.fileServerUrl;
        if (baseUrl != null && baseUrl.startsWith("http://")) {
            fileName = name + type;
            remoteDir = dir;
            if (type.equals(".zip")) {
                fullUrl = settings.fileServerUrl + "/" + remoteDir + "/" + fileName + ".zip";
            } else {
                fullUrl = settings.fileServerUrl + "/" + remoteDir + "/" + fileName;
            }
            FlowManager.getInstance().getHttpClient().requestServer(fullUrl, true, zipListener);
        } else {
            FlowManager.getInstance().getHttpClient().requestFile(name, version, dir, type);
        }
    }

    /**
     * Fetches '<host><dir>/<name><type>' through httpListener, with query p from
     * settings.appVersion, h from settings.imei and v from getAppVersion. For example, host 'H/',
     * dir 'A7/ABC' and name 'ABC_FILES.txt' give 'H/A7/ABC/ABC_FILES.txt?p=...'.
     */
    public void requestFile(String name, String dir, String type) {
        NetworkUtils.DebugLog.log("sendGetFileHttp::" + hostList);
        currentPath = dir + "/" + name + type;
        if (hostList != null) {
            currentUrl = pickServerUrl();
            fileName = name + type;
            remoteDir = dir;
            String appVersionNo = getAppVersion();

            fullUrl = currentUrl + dir + "/" + fileName + "?p=" + settings.appVersion
                    + "&h=" + settings.imei + "&v=" + appVersionNo;
            NetworkUtils.DebugLog.log("===> " + fullUrl);
            FlowManager.getInstance().getHttpClient().requestServer(fullUrl, true, httpListener);
        } else {
            downloadFile(name, "00000000000000", dir, type);
        }
    }

    /**
     * Prefers settings.appVersion, then fallbackVersion, then the installed package's versionName,
     * and returns an empty string if that lookup throws. When appVersion is set, v in requestFile
     * equals p.
     */
    private String getAppVersion() {
        String appVersionNo = "";
        if (TextUtils.isEmpty(settings.appVersion)) {
            if (TextUtils.isEmpty(settings.fallbackVersion)) {
                try {
                    appVersionNo = settings.activity.getPackageManager().
                            getPackageInfo(settings.activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                appVersionNo = settings.fallbackVersion;
            }
        } else {

            appVersionNo = settings.appVersion;
        }
        return appVersionNo;
    }
}
