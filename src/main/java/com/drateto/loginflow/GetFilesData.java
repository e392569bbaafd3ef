/*
 * Runs a download state machine that fetches version lists and then the files each list names.
 * Each file and its version are saved through StorageFacade, and zip archives are unpacked into
 * the app's "web" directory. start3 picks the first status, registers this object for client
 * results and runs runUpdateFlow on a new thread. runUpdateFlow sends one request per call through
 * requestFileViaHttp or requestFileFromServer; every answer reaches onDownloadResult, which stores
 * data, advances status and calls runUpdateFlow again. Phases run 7, 8, 0, 1, 14, 15, 9, 10, 2, 3,
 * 4, 5 and end at 6, and fields such as status, fileList, currentIndex, fileName and remotePath
 * carry state from each request to its answer.
 */
package com.drateto.loginflow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import support.ParcelUtils;
import app.auth.ProgressState;
import app.auth.StorageFacade;
import com.drateto.function.ResourceIds;

import app.prefs2.EncryptedPreferences;

/**
 * Implements ResultCallback so answers to the client's requestFile calls arrive through onResult,
 * and Parcelable so the flow's position can be written to and rebuilt from a Parcel.
 */
public class GetFilesData implements NetworkUtils.ResultCallback, Parcelable {

    /**
     * Leaves settings, serverUrls and fileList null; start3 must run before any request, since
     * every step reads settings.
     */
    public GetFilesData() {
    }

    /**
     * Each row: [0] version, [1] file name
     */
    private String[][] fileList;
    /**
     * Row of fileList being fetched; runUpdateFlow sets it to the first out-of-date row,
     * onDownloadResult advances it after a save, and each phase change resets it to 0.
     */
    private int currentIndex = 0;
    /**
     * Holds one of the constants below or the bare values 5 (files named by the SHARE_FINISH list)
     * and 6 (finished; runUpdateFlow's switch has no case for 6, so nothing more is requested).
     */
    private int status;
    /**
     * Remote "dir/name.ext" of the last request, shown in error messages and split again by
     * httpCallback to resend the same path to the next host.
     */
    private String remotePath;
    private String requestUrl;
    private String remoteDir;
    private String fileName;
    /**
     * Bytes stored under the current file's version key, set before each file request and handed
     * back as aContents to onDownloadResult.
     */
    private byte[] cachedContent;
    private FlowSettings settings;
    private String currentHost;
    private String extraInfo;

    /**
     * Base URLs of the HTTP hosts, reordered by rotateHostList; hostIndex selects from it.
     */
    List<String> serverUrls;

    /**
     * Maps each host URL to its 1-based position at the first start3; filled only once, so later
     * rotations of serverUrls do not change the numbers reported in progress events.
     */
    private HashMap<String, Integer> fileIndexMap;
    /**
     * Makes only the first host choice shuffle the list.
     */
    private boolean firstAttempt = true;
    private boolean pending = false;
    private boolean unzipFailed = false;
    /**
     * Checked only at the top of runUpdateFlow, so clearing it stops the flow at the next step,
     * not during a request.
     */
    private boolean running = true;//如果最上層執行點被終止了，這裡直接抓到值離開線程

    /**
     * When true, files are fetched over HTTP from the server list in the settings.
     */
    public static boolean offlineMode = false;

    /**
     * Receives answers to requestFileFromServer's plain HTTP branch.
     */
    private NetworkUtils.LoginCallback zipCallback = new NetworkUtils.LoginCallback() {//取得zip檔之後要轉解
        @Override
        public void onSuccess(String endFix, byte[] result) {
            // A name not ending in ".zip" means the response is an archive holding that file; the
            // entry with exactly that name replaces result, e.g. "FILES.txt" yields that entry's
            // bytes, and if no entry matches, the raw response passes on unchanged.
            if (!fileName.endsWith(".zip")) {
                try {
                    ByteArrayInputStream byteInStream = new ByteArrayInputStream(result);
                    ZipInputStream zipInStream = new ZipInputStream(byteInStream);

                    ZipEntry zipEntry;
                    while ((zipEntry = zipInStream.getNextEntry()) != null) {
                        if (!zipEntry.isDirectory()) {
                            String name = zipEntry.getName();
                            if (name.equals(fileName)) {
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();//獲取文件
                                int len;
                                byte[] buffer = new byte[1024];
                                while ((len = zipInStream.read(buffer)) != -1) {
                                    outStream.write(buffer, 0, len);
                                    outStream.flush();
                                }

                                result = outStream.toByteArray();

                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error reading the archive is reported as result 2, the same as a missing
                    // file.
                    e.printStackTrace();
                    onDownloadResult(fileName, (byte) 2, cachedContent, null);
                    return;
                }
            }

            // A ".zip" name passes the archive through untouched; onDownloadResult unpacks it
            // later when its save name ends in ".zip".
            onDownloadResult(fileName, (byte) 1, cachedContent, result);
        }

        @Override
        public void onFailure(String code, String message) {
            // Failures carry no data, so onDownloadResult takes its "not found" path.
            onDownloadResult(fileName, (byte) 2, cachedContent, null);
        }
    };

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<GetFilesData> CREATOR = new Creator<GetFilesData>() {
        public GetFilesData createFromParcel(Parcel in) {
            return new GetFilesData(in);
        }

        public GetFilesData[] newArray(int size) {
            return new GetFilesData[size];
        }
    };

    /**
     * Unpacks an archive into the "web" directory. Entries are skipped when their name contains
     * "../" or their canonical target does not start with the web directory's canonical path; any
     * exception sets unzipFailed, so onDownloadResult does not record the archive's version.
     */
    private void unzipWebResources(Context context, byte[] zipByteArray) {
        try {

            // Null or empty input returns without setting unzipFailed, so the version is still
            // saved.
            if (zipByteArray == null || zipByteArray.length == 0) return;


            //先清除已存在的檔案
            String path = context.getFileStreamPath("web") + File.separator + "images" + File.separator + "images";
            // The whole web/images tree is deleted only when a nested web/images/images exists;
            // otherwise existing files are overwritten entry by entry.
            File checkFile = new File(path);
            if (checkFile.exists()) {
                path = context.getFileStreamPath("web") + File.separator + "images";
                File deleteFile = new File(path);
                if (deleteFile.exists()) {
                    deleteRecursively(deleteFile);
                }
            }


            ByteArrayInputStream byteInStream = new ByteArrayInputStream(zipByteArray);
            ZipInputStream stream = new ZipInputStream(byteInStream);

            ZipEntry entry;
            while ((entry = stream.getNextEntry()) != null) {
                File webDirectory = context.getFileStreamPath("web");


                //---防止目錄遍歷
                String fileName = entry.getName();
                if (fileName.contains("../")) {  //目錄遍歷
                    continue;
                }
                File fileNew = new File(webDirectory, fileName);
                String fileNewCanonicalPath = fileNew.getCanonicalPath();
                String webDirCanonicalPath = webDirectory.getCanonicalPath();
                if (!fileNewCanonicalPath.startsWith(webDirCanonicalPath)) {//目錄遍歷
                    continue;
                }

                if (entry.isDirectory()) {
                    File subDirectory = new File(webDirectory, fileName);
                    if (!subDirectory.exists()) {
                        subDirectory.mkdirs();
                    }
                } else {
                    // File entries are split at the last separator, e.g. "images/icons/a.png"
                    // gives directory "images/icons" and name "a.png"; the directory is created
                    // first because a file entry can precede its directory entry.
                    String dirName = extractDirectory(fileName);
                    if (dirName != null) {
                        webDirectory = ensureSubDirectory(webDirectory, dirName);
                        fileName = extractFileName(fileName);
                    }

                    // Consumes the bytes of the current entry only, so the loop can move to the
                    // next entry.
                    writeStreamToFile(stream, webDirectory, fileName);
                }
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Read by onDownloadResult right after this call; it is reset there before each save.
            unzipFailed = true;
        }
    }

    /**
     * Returns the same hosts starting at startIndex and wrapping, e.g. [A, B, C] with 1 gives [B,
     * C, A]; startIndex must be below the list size.
     */
    private ArrayList<String> rotateHostList(int startIndex) {
        ArrayList<String> urlList = new ArrayList<String>();
        for (int i = 0; i < serverUrls.size(); i++) {
            urlList.add(serverUrls.get(startIndex));
            startIndex++;

            if (startIndex > (serverUrls.size() - 1)) {
                startIndex = 0;
            }
        }

        return urlList;
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. settings, fileIndexMap,
     * hostIndex and firstAttempt are not carried, so start3 must run before the flow continues.
     */
    protected GetFilesData(Parcel in) {
        fileList = ParcelUtils.readStringArray2D(in);
        currentIndex = in.readInt();
        status = in.readInt();
        remotePath = in.readString();
        requestUrl = in.readString();
        remoteDir = in.readString();
        fileName = in.readString();
        cachedContent = in.createByteArray();
        serverUrls = in.createStringArrayList();
        currentHost = in.readString();
        extraInfo = in.readString();
        running = in.readByte() != 0;
        // offlineMode is static, so reading any Parcel overwrites it for every instance.
        offlineMode = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change in order or fields here must be mirrored in the Parcel constructor.
        ParcelUtils.writeArray2D(dest, fileList);
        dest.writeInt(currentIndex);
        dest.writeInt(status);
        dest.writeString(remotePath);
        dest.writeString(requestUrl);
        dest.writeString(remoteDir);
        dest.writeString(fileName);
        dest.writeByteArray(cachedContent);
        dest.writeStringList(serverUrls);
        dest.writeString(currentHost);
        dest.writeString(extraInfo);
        dest.writeByte((byte) (running ? 1 : 0));
        dest.writeByte((byte) (offlineMode ? 1 : 0));
    }

    /**
     * Starts or restarts the flow from the first list phase; currentIndex and fileList are left as
     * they are.
     */
    public void start3() {
        settings = FlowManager.getInstance().getSettings();
        // With skipVersionFiles the AVersion phases 7 and 8 are skipped and the flow starts at the
        // PCOMS list.
        status = settings.skipVersionFiles ? GET_FILES_VERSION : GET_VERSION_VERSION;

        // Answers to the client's requestFile calls come back through onResult on this object.
        FlowManager.getInstance().getHttpClient().setResultCallback(this);//註冊接受傳輸

        File webDirectory = settings.activity.getFileStreamPath("web");
        if (!webDirectory.exists()) {
            webDirectory.mkdirs();
        }//建立WEB

        // Outside offline mode serverUrls keeps its earlier value, possibly from a Parcel; if it
        // stays null, requestFileViaHttp falls back to requestFileFromServer.
        if (offlineMode && settings.fileHosts != null) {
            serverUrls = new ArrayList<>(Arrays.asList(settings.fileHosts));
        }//將WEB伺服器名單加到列表中

        if (fileIndexMap == null) {// idx ref
            fileIndexMap = new HashMap<>();
            if (serverUrls != null) {
                for (int m = 0; m < serverUrls.size(); m++) {
                    // Numbers start at 1, e.g. [A, B] maps A to 1 and B to 2, and progress events
                    // use -1 for "no host".
                    fileIndexMap.put(serverUrls.get(m), m + 1);//offset値1
                }
            }
        }

        // A thread from an earlier start3 is interrupted and dropped before the new one starts.
        if (updateThread != null) {//另一個想要跑的線程
            running = false;
            updateThread.interrupt();
            updateThread = null;
        }

        running = true;
        updateThread = new Thread(updateRunnable);
        updateThread.start();
    }

    private Thread updateThread;

    /**
     * Only the first step runs on this thread; each later step runs from the callback that
     * delivered the previous answer.
     */
    private Runnable updateRunnable = new Runnable() {
        public void run() {
            if (running) runUpdateFlow();
        }
    };

    /**
     * List statuses pair with file statuses: 7 to 8 (AVersion), 0 to 1 (PCOMS), 14 to 15
     * (PCOMS/appVersion), 9 to 10 (PCOMS/AGREE), 2 to 3 (AShare), 4 to 5 (A plus appCode).
     */
    private static final int GET_FILES_VERSION = 0;

    private static final int GET_VERSION_VERSION = 7;

    private static final int GET_COMMON_VERSION = 14;

    private static final int GET_FILES = 1;

    private static final int GET_VERSION_FILES = 8;

    private static final int GET_COMMON_FILES = 15;

    private static final int NGINX_GET_FILES_VERSION = 9;

    private static final int NGINX_GET_FILES = 10;

    private static final int SHARE_GET_FILES_VERSION = 2;

    private static final int SHARE_GET_FILES = 3;

    private static final int SHARE_FINISH = 4;

    /**
     * Text after the last separator, e.g. "a/b/c.png" gives "c.png"; a path without a separator is
     * returned whole.
     */
    private String extractFileName(String path) {
        int lastSeparatorIndex = path.lastIndexOf(File.separatorChar);
        if (lastSeparatorIndex != -1) {
            return path.substring(lastSeparatorIndex + 1);
        }
        return path;
    }

    /**
     * Text before the last separator, or null when there is none, which tells the caller to write
     * into the web root.
     */
    private String extractDirectory(String path) {
        int lastSeparatorIndex = path.lastIndexOf(File.separatorChar);
        if (lastSeparatorIndex == -1) {
            return null;
        }
        return path.substring(0, lastSeparatorIndex);
    }

    /**
     * mkdirs also creates any missing parents of the subdirectory.
     */
    private File ensureSubDirectory(File parentDirectory, String subDirectory) {
        File newDirectory = new File(parentDirectory, subDirectory);
        if (!newDirectory.exists()) {
            newDirectory.mkdirs();
        }
        return newDirectory;
    }

    /**
     * Copies the current zip entry until read returns -1 at its end. The zip stream stays open for
     * the next getNextEntry call, and the finally block closes the file even when a read fails.
     */
    private void writeStreamToFile(ZipInputStream stream, File directory, String fileName) throws IOException {
        File fileNew = new File(directory.getAbsolutePath(), fileName);
        FileOutputStream output = new FileOutputStream(fileNew);
        try {
            byte[] data = new byte[1024];
            int read = stream.read(data);
            if (read > 0) {
                do {
                    output.write(data, 0, read);
                    output.flush();
                } while ((read = stream.read(data)) > 0);
            }
        } finally {
            output.close();
        }
    }

    /**
     * start load data process
     */
    private void runUpdateFlow() {
        // A stop requested through running takes effect here, before any new request.
        if (!running) {//線程外界判斷是否停止
            return;
        }

        NetworkUtils.DebugLog.log("=====> GetFilesData : status=" + status + " <=====");

        switch (status) {

            case GET_FILES_VERSION: // get version list
            case GET_VERSION_VERSION:
            case NGINX_GET_FILES_VERSION:
            case SHARE_GET_FILES_VERSION:
            case SHARE_FINISH:
            case GET_COMMON_VERSION: {

                // Every list is named "FILES"; this chain only picks its remote folder and
                // transport.
                String mPath = "AShare";
                if (status == GET_VERSION_VERSION) {
                    mPath = "AVersion/" + settings.versionFolder;
                } else if (status == GET_FILES_VERSION) {
                    mPath = "PCOMS";
                } else if (status == GET_COMMON_VERSION) {
                    // Status 14 always goes over HTTP, whatever offlineMode says, and uses the
                    // upper-case ".TXT" extension.
                    requestFileViaHttp("FILES", "PCOMS/" + settings.appVersion, ".TXT");
                    return;
                } else if (status == NGINX_GET_FILES_VERSION) {
                    mPath = "PCOMS/AGREE/" + settings.appVersion;
                } else if (status == SHARE_FINISH) {
                    mPath = "A" + settings.appCode;
                    if (offlineMode) {
                        requestFileViaHttp("FILES", mPath, ".txt");
                        return;
                    }
                } else if (offlineMode) {
                    // Reached only for SHARE_GET_FILES_VERSION in offline mode; outside it that
                    // status falls through with the default "AShare" path.
                    requestFileViaHttp("FILES", "AShare", ".txt");
                    return;
                }

                // Every remaining case goes through requestFileFromServer with the shared path
                // argument.
                requestFileFromServer("FILES", "00000000000000", mPath, ".txt");
            }
            break;
            case GET_VERSION_FILES:
            case GET_FILES:
            case GET_COMMON_FILES:
            case SHARE_GET_FILES:
            // Files listed by the SHARE_FINISH list.
            case 5:
            case NGINX_GET_FILES: {
                boolean getFileFinish = true;

                // Requests only the first out-of-date row from currentIndex onward and then
                // breaks; its answer calls this method again to continue the scan.
                for (int i = currentIndex; i < fileList.length; i++) {
                    // Each key must match the versionKey built in onDownloadResult, or every run
                    // would see the file as out of date.
                    String fileVer = fileList[i][1] + "_Version";
                    if (status == GET_VERSION_FILES) {
                        fileVer = "version_" + fileList[i][1] + "_Version";
                    } else if (status == GET_FILES) {
                        fileVer = "common_" + fileList[i][1] + "_Version";
                    } else if (status == NGINX_GET_FILES) {
                        fileVer = "agree_" + settings.appVersion + "_" + fileList[i][1] + "_Version";
                    } else if (status == SHARE_GET_FILES) {
                        fileVer = "share_" + fileList[i][1] + "_Version";
                    } else if (status == GET_COMMON_FILES) {
                        fileVer = "pcoms_" + fileList[i][1] + "_Version";
                    }

                    byte[] content = StorageFacade.getFileBytes(settings.activity, fileVer);//讀取checkfile的版本紀錄
                    boolean upToDate = true;
                    if (content != null) {

                        // Stored bytes go back to text through encodeBase64, the inverse of the
                        // decodeBase64 used when saving, then are compared with the list's version
                        // text.
                        String storedVersion = StorageFacade.encodeBase64(content);
                        if (!fileList[i][0].equals(storedVersion)) {
                            upToDate = false;
                        }

                        // While FlowManager's pending flag is set, files are refetched even when
                        // their version matches.
                        if (FlowManager.getInstance().pending)
                            upToDate = false;
                    } else {
                        upToDate = false;
                    }

                    if (upToDate) {
                        continue;
                    }

                    currentIndex = i;

                    String fileName = fileList[i][1];
                    // Splits at the first dot, e.g. "logo.v2.png" gives name "logo" and extension
                    // ".v2.png"; each listed name must contain a dot.
                    fileName = fileName.substring(0, fileName.indexOf("."));
                    String fileExt = fileList[i][1];
                    fileExt = fileExt.substring(fileExt.indexOf("."), fileList[i][1].length());
                    // Folder per status: SHARE_GET_FILES keeps "AShare", status 5 uses "A" plus
                    // appCode.
                    String mPath = "AShare";
                    if (status == GET_VERSION_FILES) {
                        mPath = "AVersion/" + settings.versionFolder;
                    } else if (status == GET_FILES) {
                        mPath = "PCOMS";
                    } else if (status == NGINX_GET_FILES) {
                        mPath = "PCOMS/AGREE/" + settings.appVersion;
                    } else if (status != SHARE_GET_FILES) {
                        if (status == GET_COMMON_FILES) {
                            mPath = "PCOMS/" + settings.appVersion;
                        } else {
                            mPath = "A" + settings.appCode;
                        }
                    }

                    // PNG files are read from the "600" subfolder in every phase except GET_FILES,
                    // e.g. "AShare/600".
                    if (fileExt.equals(".png") && status != GET_FILES) {
                        mPath += "/600";
                    }

                    // Lets onDownloadResult see the previously stored version bytes of this file.
                    cachedContent = content;

                    // Even in offline mode only statuses 3, 5 and 15 go over HTTP; the other
                    // phases still use requestFileFromServer.
                    if (offlineMode) {
                        if (status == SHARE_GET_FILES || status == 5 || status == GET_COMMON_FILES) {
                            requestFileViaHttp(fileName, mPath, fileExt);
                        } else {
                            requestFileFromServer(fileName, "00000000000000", mPath, fileExt);
                        }
                    } else {
                        requestFileFromServer(fileName, "00000000000000", mPath, fileExt);
                    }

                    // Marks the phase unfinished so the transition below waits for the answer.
                    getFileFinish = false;
                    break;
                }

                // All rows current: clear the list and move to the next list phase.
                if (getFileFinish) {
                    if (status == GET_VERSION_FILES) {
                        currentIndex = 0;
                        fileList = null;

                        status = GET_FILES_VERSION;
                        runUpdateFlow();

                    } else if (status == GET_FILES) {
                        currentIndex = 0;
                        fileList = null;

                        status = GET_COMMON_VERSION;
                        runUpdateFlow();

                    } else if (status == GET_COMMON_FILES) {
                        currentIndex = 0;
                        fileList = null;

                        status = NGINX_GET_FILES_VERSION;
                        runUpdateFlow();

                    } else if (status == NGINX_GET_FILES) {
                        currentIndex = 0;
                        fileList = null;

                        status = SHARE_GET_FILES_VERSION;
                        runUpdateFlow();

                    } else if (status == 5) {
                        // End of the whole flow; clearing FlowManager's pending flag stops forced
                        // refetching.
                        status = 6;
                        FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                        FlowManager.getInstance().pending = false;
                    } else {
                        // Covers SHARE_GET_FILES, whose completion leads to the SHARE_FINISH list.
                        currentIndex = 0;
                        fileList = null;

                        status = SHARE_FINISH;
                        runUpdateFlow();
                    }
                }
            }
            break;
        }
    }

    /**
     * Sends one GET to a host from serverUrls. remotePath is recorded first so httpCallback can
     * resend the same path to another host after a failure.
     */
    public void requestFileViaHttp(String fileName, String remoteDir, String fileExt) {
        remotePath = remoteDir + "/" + fileName + fileExt;
        if (serverUrls != null) {
            // Only the first call shuffles the host order; later calls choose by hostIndex.
            if (currentHost == null) {
                currentHost = pickHostUrl(firstAttempt);
                firstAttempt = false;
            }

            // Common statuses keep the chosen host but replace its path with remoteDir; others
            // choose again, which picks up hostIndex after a failure.
            if (status == GET_COMMON_VERSION || status == GET_COMMON_FILES) {
                currentHost = buildHostUrl(currentHost, remoteDir);
            } else {
                currentHost = pickHostUrl(firstAttempt);
            }

            NetworkUtils.DebugLog.log("sendGetFileHttp::" + currentHost);

            // On a retry the extension is empty and fileName carries the rest of the path, so
            // this.fileName is then a sub-path.
            this.fileName = fileName + fileExt;
            this.remoteDir = remoteDir;
            String appVersion = getAppVersion();

            if (status == GET_COMMON_VERSION || status == GET_COMMON_FILES) {
                requestUrl = currentHost + this.fileName + "?p=" + settings.appVersion + "&h=" + settings.imei + "&v=" + appVersion;
            } else {
                requestUrl = currentHost + remoteDir + "/" + this.fileName + "?p=" + settings.appVersion + "&h=" + settings.imei + "&v=" + appVersion;
            }
            NetworkUtils.DebugLog.log("===> " + requestUrl);
            FlowManager.getInstance().getHttpClient().requestServer(requestUrl, true, httpCallback);
        } else {
            // Without a host list the request goes through requestFileFromServer instead.
            requestFileFromServer(fileName, "00000000000000", remoteDir, fileExt);
        }
    }

    /**
     * Index of the server in the list that is currently tried.
     */
    private int hostIndex = 0;


    /**
     * Debug mode is on when the resource flag is "Y" in any case or the stored
     * USE_TEST_NGINX_SERVER preference is true. It then returns the configured debug URL with a
     * trailing slash, or the fixed fallback address, and ignores serverUrls.
     */
    private String pickHostUrl(boolean shuffle) {
        String value = settings.activity.getResources().getString(ResourceIds.enableHttpGetFileDebugMode);
        boolean enableDebugMode = !TextUtils.isEmpty(value) && value.equalsIgnoreCase("Y") ? true : false;

        if (!enableDebugMode) {
            EncryptedPreferences preferences = new EncryptedPreferences(settings.activity);
            preferences.initDefault();
            if (preferences.contains("USE_TEST_NGINX_SERVER") && preferences.getBoolean("USE_TEST_NGINX_SERVER", false)) {
                enableDebugMode = true;
            }
        }

        if (enableDebugMode) {
            String url = settings.activity.getResources().getString(ResourceIds.http_get_file_url);
            if (!TextUtils.isEmpty(url)) {
                if (!url.endsWith("/")) {
                    url += "/";
                }
                return url;
            }

            return "http://203.0.113.70:8508/android/";
        }

        // Shuffling rotates the list to a random start, keeping the cyclic order.
        if (shuffle) {
            Random random = new Random();
            int newIdx = random.nextInt(serverUrls.size());
            serverUrls = rotateHostList(newIdx);
        }

        // The modulo keeps the index in range, e.g. hostIndex 4 with 3 hosts picks index 1.
        return serverUrls.get(hostIndex % serverUrls.size());
    }

    private String buildHostUrl(String url, String path) {
        if (TextUtils.isEmpty(url)) {
            url = pickHostUrl(false);
        }

        String str = url.substring(0, url.startsWith("https://") ? 8 : 7);
        url = url.substring(str.length());
        url = url.substring(0, url.indexOf("/") + 1) + path + "/";
        return str + url;
    }

    /**
     * Uses overrideVersion, then settings.appVersion, then the installed package's versionName;
     * returns an empty string if the lookup throws.
     */
    private String getAppVersion() {
        String appVersion = "";
        if (TextUtils.isEmpty(settings.overrideVersion)) {
            if (TextUtils.isEmpty(settings.appVersion)) {
                try {
                    Context c = settings.activity;
                    PackageManager pm = c.getPackageManager();
                    PackageInfo info = pm.getPackageInfo(c.getPackageName(), 0);

                    appVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                appVersion = settings.appVersion;
            }
        } else {
            appVersion = settings.overrideVersion;
        }

        return appVersion;
    }

    /**
     * Receives answers to requestFileViaHttp.
     */
    private NetworkUtils.LoginCallback httpCallback = new NetworkUtils.LoginCallback() {

        @Override
        public void onSuccess(String fullUrl, byte[] result) {
            NetworkUtils.DebugLog.log("SUCCESS " + fileName);
            // Rotates the list so the host that answered becomes first, e.g. [A, B, C] with
            // hostIndex 2 gives [C, A, B], and later requests start there.
            serverUrls = rotateHostList(hostIndex);
            hostIndex = 0;

            Bundle bundle = new Bundle();
            bundle.putString("Event", "FileUpdateStop");
            FlowManager.getInstance().forwardBundle(bundle);
            onDownloadResult(fileName, (byte) 1, cachedContent, result);//file data
        }

        @Override
        public void onFailure(String code, String errorMsg) {
            // A 404 means the host answered, so the stop event is sent; other failures send the
            // start event.
            if (code.equals("404")) {
                Bundle bundle = new Bundle();
                bundle.putString("Event", "FileUpdateStop");
                FlowManager.getInstance().forwardBundle(bundle);
            } else {
                NetworkUtils.DebugLog.log("FAIL fileName = " + fileName);

                Bundle bundle = new Bundle();
                bundle.putString("Event", "FileUpdateStart");
                FlowManager.getInstance().forwardBundle(bundle);
            }

            // In FET mode the first failure ends the whole flow.
            if (FlowManager.getInstance().isFetMode()) {
                status = 6;
                FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                FlowManager.getInstance().pending = false;

            } else if (hostIndex >= (serverUrls.size() - 1)) {
                //The list is gone or cant be opened
                if (status == SHARE_GET_FILES_VERSION || status == SHARE_FINISH) {
                    // With no stored list for these phases, the message is shown and the flow
                    // stops; with a stored list the failure moves the flow on.
                    String fileName_ = (status == SHARE_GET_FILES_VERSION) ? "SHARE_FILES_Version" : "FILES_Version";
                    if (StorageFacade.getFileBytes(settings.activity, fileName_) == null) {
                        FlowManager.getInstance().showMessage(settings.getMessage("NO_FILE_OR_OPEN", fileName));
                    } else {
                        onDownloadResult(fileName, (byte) 2, cachedContent, null);
                    }
                } else {
                    NetworkUtils.DebugLog.log("fail " + fileName);
                    onDownloadResult(fileName, (byte) 2, cachedContent, null);
                }
            } else {
                // Splits at the first slash only, e.g. "PCOMS/1.0/FILES.TXT" gives "PCOMS" and
                // "1.0/FILES.TXT", so both URL forms rebuild the same path on the next host.
                String paths[] = remotePath.split("/", 2);
                currentHost = null;
                hostIndex++;
                requestFileViaHttp(paths[1], paths[0], "");
            }
        }
    };

    public void requestFileFromServer(String ftpFileName, String path, String remoteDir, String ext) {
        remotePath = remoteDir + "/" + ftpFileName + ext;
        if (settings.fileServerUrl != null && settings.fileServerUrl.startsWith("http://")) {
            fileName = ftpFileName + ext;
            this.remoteDir = remoteDir;
            if (ext.equals(".zip")) {
                requestUrl = settings.fileServerUrl + "/" + remoteDir + "/" + fileName + ".zip";
            } else {
                requestUrl = settings.fileServerUrl + "/" + remoteDir + "/" + fileName;
            }
            FlowManager.getInstance().getHttpClient().requestServer(requestUrl, true, zipCallback);
        } else {
            FlowManager.getInstance().getHttpClient().requestFile(ftpFileName, path, remoteDir, ext);
        }
    }

    /**
     * Hands results from the client's requestFile path to the same handler as the HTTP callbacks.
     */
    @Override
    public void onResult(String param, byte result, byte[] cached, byte[] data) {
        onDownloadResult(param, result, cached, data);
    }

    /**
     * fileName_ - file name with extension
     * result    - 1: file received, 2: file not found or can not be opened
     * aContents - previously stored content of the file
     * s         - received data
     */
    private void onDownloadResult(String fileName_, byte result, byte[] aContents, byte[] s) {
        // content starts as the stored bytes and is replaced only by a header line when nothing
        // was stored.
        byte[] content = aContents;

        // The list statuses 7, 0, 9, 2, 4 and 14.
        if (status == 7 || status == 0 || status == 9 || status == 2 || status == 4 || status == 14) {
            NetworkUtils.DebugLog.log("status==" + status + "==" + result + "==" + fileName_);

            // Result 0 skips this list's file phase and moves to the next list.
            if (result == 0) {
                if (status == GET_VERSION_VERSION) {
                    status = GET_FILES_VERSION;
                    runUpdateFlow();
                } else if (status == GET_FILES_VERSION) {
                    status = GET_COMMON_VERSION;
                    runUpdateFlow();
                } else if (status == NGINX_GET_FILES_VERSION) {
                    status = SHARE_GET_FILES_VERSION;
                    runUpdateFlow();
                } else if (status == SHARE_GET_FILES_VERSION) {
                    status = SHARE_FINISH;
                    runUpdateFlow();
                } else if (status == GET_COMMON_VERSION) {
                    status = NGINX_GET_FILES_VERSION;
                    runUpdateFlow();
                } else {
                    status = 6;
                    FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                }

            } else if (result == 1) {
                // Storage key under which this list's version bytes are kept.
                String version;
                if (status == GET_VERSION_VERSION) {
                    version = "VERSION_FILES_Version";
                } else if (status == GET_FILES_VERSION) {
                    version = "COMMON_FILES_Version";
                } else if (status == NGINX_GET_FILES_VERSION) {
                    version = "AGREE_FILES_Version";
                } else if (status == SHARE_GET_FILES_VERSION) {
                    version = "SHARE_FILES_Version";
                } else if (status == GET_COMMON_VERSION) {
                    version = "NGINX_PCOMS_FILE_Version";
                } else {
                    version = "FILES_Version";
                }

                String contents;

                try {
                    // Turns the response bytes into text; an empty result or an error counts as
                    // "NoData".
                    contents = StorageFacade.encodeBase64(s);
                    if (TextUtils.isEmpty(contents)) {
                        contents = "NoData";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FlowManager.getInstance().showMessage(settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", version));
                    contents = "NoData";
                }

                // An empty list keeps the prior bytes and skips the file phase.
                if (contents.equals("NoData")) {
                    StorageFacade.saveBytes(settings.activity, version, aContents);
                    if (status == GET_VERSION_VERSION) {
                        status = GET_FILES_VERSION;
                        runUpdateFlow();
                    } else if (status == GET_FILES_VERSION) {
                        status = GET_COMMON_VERSION;
                        runUpdateFlow();
                    } else if (status == NGINX_GET_FILES_VERSION) {
                        status = SHARE_GET_FILES_VERSION;
                        runUpdateFlow();
                    } else if (status == SHARE_GET_FILES_VERSION) {
                        status = SHARE_FINISH;
                        runUpdateFlow();
                    } else if (status == GET_COMMON_VERSION) {
                        status = NGINX_GET_FILES_VERSION;
                        runUpdateFlow();
                    } else {
                        status = 6;
                        FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                    }
                } else {
                    // Lines are split on CRLF. A first line containing "@" is a header; when the
                    // second line has "@" or ";", the first line holds the list version, which
                    // becomes content if nothing was stored.
                    String items[] = contents.split("\r\n");
                    int s_index;

                    // the first line may hold the list version instead of a file entry
                    if (items.length > 0 && items[0].indexOf("@") > -1) {
                        s_index = 1;
                    } else if (items.length > 1 && items[1].indexOf("@") > -1) {
                        if (aContents == null)
                            content = StorageFacade.decodeBase64(items[0]);
                        s_index = 2;
                    } else if (items.length > 1 && items[1].indexOf(";") > -1) {
                        // For status 0 that first line is kept as a file row.
                        s_index = status == 0 ? 0 : 1;

                        if (aContents == null)
                            content = StorageFacade.decodeBase64(items[0]);
                    } else {
                        s_index = 0;
                    }

                    // Each row is "version;...;name": field 0 is the version and field 2 the name,
                    // which stays null when a row has fewer than three fields.
                    fileList = new String[items.length - s_index][2];
                    for (int d = s_index, row = 0; d < items.length; d++, row++) {
                        String item[] = items[d].split(";");
                        fileList[row][0] = item[0];
                        if (item.length > 2) {
                            fileList[row][1] = item[2];
                        }
                    }

                    // Moves to the file status paired with this list; any other list status, only
                    // SHARE_FINISH here, goes to 5.
                    if (status == GET_VERSION_VERSION) {
                        status = GET_VERSION_FILES;
                    } else if (status == GET_FILES_VERSION) {
                        status = GET_FILES;
                    } else if (status == NGINX_GET_FILES_VERSION) {
                        status = NGINX_GET_FILES;
                    } else if (status == SHARE_GET_FILES_VERSION) {
                        status = SHARE_GET_FILES;
                    } else if (status == GET_COMMON_VERSION) {
                        status = GET_COMMON_FILES;
                    } else {
                        status = 5;
                    }
                    // Saved before the file phase starts, so a later run sees this list version
                    // even if file downloads stop.
                    StorageFacade.saveBytes(settings.activity, version, content);//version list

                    runUpdateFlow();
                }
            } else if (result == 2) {
                // Result 2 skips to the next list, ends the flow for SHARE_FINISH, and for
                // GET_FILES_VERSION shows a message and stops.
                if (status == GET_VERSION_VERSION) {
                    status = GET_FILES_VERSION;
                    runUpdateFlow();
                } else if (status == GET_COMMON_VERSION) {
                    status = NGINX_GET_FILES_VERSION;
                    runUpdateFlow();
                } else if (status == NGINX_GET_FILES_VERSION) {
                    status = SHARE_GET_FILES_VERSION;
                    runUpdateFlow();
                } else if (status == SHARE_GET_FILES_VERSION) {
                    status = SHARE_FINISH;
                    runUpdateFlow();
                } else if (status == SHARE_FINISH) {
                    status = 6;
                    FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                    FlowManager.getInstance().pending = false;
                } else {
                    FlowManager.getInstance().showMessage(settings.getMessage("NO_FILE_OR_OPEN", remotePath));
                }
            }

        } else if (status == GET_VERSION_FILES || status == GET_FILES || status == NGINX_GET_FILES || status == 5 || status == SHARE_GET_FILES || status == GET_COMMON_FILES) {
            // File statuses 8, 1, 10, 5, 3 and 15.
            NetworkUtils.DebugLog.log("status==" + status + "==" + result + "==" + fileName_);

            // Results other than 0 and 1 end the flow; only result 2 shows a message.
            if (result != 0 && result != 1) {
                if (result == 2) {
                    FlowManager.getInstance().showMessage(settings.getMessage("NO_FILE_OR_OPEN", remotePath));
                }
            } else if (s == null) {
                // A response with no data shows a message and ends the flow.
                FlowManager.getInstance().showMessage(settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", remotePath));
            } else {
                // Statuses 5 and 3 save under the bare file name; the others add a phase prefix.
                String saveName = fileList[currentIndex][1];
                String versionKey;
                if (status == GET_VERSION_FILES) {
                    versionKey = "version_" + fileList[currentIndex][1] + "_Version";
                    saveName = "version_" + fileList[currentIndex][1];
                } else if (status == GET_FILES) {
                    versionKey = "common_" + fileList[currentIndex][1] + "_Version";
                    saveName = "common_" + fileList[currentIndex][1];
                } else if (status == NGINX_GET_FILES) {
                    versionKey = "agree_" + settings.appVersion + "_" + fileList[currentIndex][1] + "_Version";
                    saveName = "agree_" + settings.appVersion + "_" + fileList[currentIndex][1];
                } else if (status == 5) {
                    versionKey = fileList[currentIndex][1] + "_Version";
                } else if (status == GET_COMMON_FILES) {
                    versionKey = "pcoms_" + fileList[currentIndex][1] + "_Version";
                    saveName = "pcoms_" + fileList[currentIndex][1];
                } else {
                    versionKey = "share_" + fileList[currentIndex][1] + "_Version";
                }

                // Reset before each save, since only unzipWebResources sets it.
                unzipFailed = false;
                if (saveName.endsWith(".zip")) {
                    unzipWebResources(settings.activity, s);
                } else {
                    StorageFacade.saveBytes(settings.activity, saveName, s);
                }
                // A failed unpack leaves the old version stored, so the archive is fetched again
                // on a later run.
                if (!unzipFailed) {
                    StorageFacade.saveBytes(settings.activity, versionKey, StorageFacade.decodeBase64(fileList[currentIndex][0]));
                }
                // Advanced even after a failed unpack, so this run moves on to the next row.
                currentIndex++;

                ProgressState progressState = new ProgressState(status);
                int hostNumber;
                // Only statuses 5 and 3 report which host served the file, as its 1-based number;
                // all others report -1.
                if ((status == 5 || status == SHARE_GET_FILES) && currentHost != null && fileIndexMap.get(currentHost) != null) {
                    hostNumber = fileIndexMap.get(currentHost).intValue();
                } else {
                    hostNumber = -1;
                }
                progressState.setHostIndex(hostNumber);
                progressState.setCurrent(currentIndex);
                progressState.setTotal(fileList.length);
                // The progress event is dispatched synchronously, before the next request starts.
                FlowManager.getInstance().dispatchEventSync(progressState);
                runUpdateFlow();
            }
        }
    }
}
