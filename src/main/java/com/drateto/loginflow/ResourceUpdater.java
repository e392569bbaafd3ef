/*
 * Syncs server-side resources into app storage as a chain of request and response steps. start5
 * sets stage 11 and starts a worker thread that makes the first request. In stage 11 each page
 * name is fetched with its locally stored version. In stage 12 each menu name's file list is
 * fetched, and in stage 13 each listed file whose stored version differs is downloaded, with .zip
 * files unpacked under the "web" directory. Every response goes through one callback into
 * onDownloaded, which saves data and versions, advances groupIndex or fileIndex and calls runStage
 * again. Since currentKey, the indexes and files are shared fields, only one request can be in
 * flight at a time. After the last menu group, stage becomes 6 and a progress event is dispatched.
 */
package com.drateto.loginflow;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.auth.ProgressState;
import app.auth.ServerConfig2;
import app.auth.StorageFacade;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceUpdater {

    private FlowSettings settings;
    /**
     * 11 fetches pages, 12 fetches a menu's file list, 13 downloads that menu's files, and 6 means
     * finished.
     */
    private int stage;
    private String baseUrl;

    /**
     * Set by the fetch methods just before each request and read back when its response arrives.
     */
    private String currentKey;
    private String currentVersion;
    /**
     * Indexes pageNames in stage 11; it is reset to 0 and then indexes menuNames in stages 12 and
     * 13.
     */
    private int groupIndex = 0;
    /**
     * Position in files; runStage resumes its scan from here and onDownloaded reads this row.
     */
    private int fileIndex = 0;
    /**
     * One row per listed file: {file_version, file_name, file_path}.
     */
    private String[][] files;
    private boolean unzipOk = true;

    /**
     * Makes only the first request; every later step runs on whichever thread delivers the HTTP
     * callback.
     */
    Thread worker;
    private Runnable workerTask = new Runnable() {

        @Override
        public void run() {
            runStage();
        }
    };

    /**
     * Both outcomes go to onDownloaded; a failure passes a null stream, which parseStatus turns
     * into 2.
     */
    private NetworkUtils.LoginCallback downloadCallback = new NetworkUtils.LoginCallback() {

        @Override
        public void onSuccess(String content, byte[] stream) {
            onDownloaded(currentKey, currentVersion, stream);
        }

        @Override
        public void onFailure(String status, String message) {
            onDownloaded(currentKey, currentVersion, null);
        }
    };

    /**
     * 0 means nothing new ({"rc":"304"} or {"code":"0"}), 1 means new content ({"code":"5"}, or
     * JSON that fails to parse or lacks code), and 2 means there was no response.
     */
    private int parseStatus(byte[] stream) {
        int result = 0;
        if (stream != null) {
            try {
                String json = StorageFacade.bytesToString(stream);
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("rc") && "304".equals(jsonObject.getString("rc"))) {
                    result = 0;
                } else {
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = 1;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Reads the key + "_Version" entry; with none stored it returns "0", so a first run always
     * asks with key_ver=0.
     */
    private String localVersion(String key) {
        String result = "0";
        String verKey = key + "_Version";

        byte[] data = StorageFacade.getFileBytes(settings.activity, verKey);
        if (data != null) {
            result = StorageFacade.bytesToString(data);
        }

        return result;
    }

    /**
     * Gives "0" when key_ver is absent or the bytes are not JSON.
     */
    private String parseKeyVersion(byte[] stream) {
        String result = "0";
        String json = StorageFacade.bytesToString(stream);
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.optString("key_ver", "0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private void onDownloaded(String key, String version, byte[] stream) {

        if (stage == 11) {
            int status = parseStatus(stream);
            NetworkUtils.DebugLog.log("status==" + stage + "==" + status + "==" + key +"==" + StorageFacade.bytesToString(stream));
            // Both 0 and 1 advance to the next page; only 1 stores the body under the key and its
            // key_ver under key_Version.
            if (status == 0 || status == 1) {
                if (status == 1) {
                    StorageFacade.saveBytes(settings.activity, key, stream);
                    String verKey = key + "_Version";
                    String ver = parseKeyVersion(stream);
                    StorageFacade.saveBytes(settings.activity, verKey, StorageFacade.stringToBytes(ver));
                }
                groupIndex += 1;
                // After the last page, groupIndex restarts at 0 for the menu list and stage 12
                // begins.
                if (groupIndex >= ServerConfig2.pageNames.length) {
                    groupIndex = 0;
                    stage = 12;
                }
                runStage();
            } else if (status == 2) {
                // No runStage follows a missing response, so the chain stops here after the
                // message.
                FlowManager.getInstance().showMessage(settings.formatMessage("NO_FILE_OR_OPEN", currentKey));
            }
        } else if (stage == 12) {
            int status = parseStatus(stream);
            NetworkUtils.DebugLog.log("status==" + stage + "==" + status + "==" + key +"==" + StorageFacade.bytesToString(stream));
            // An unchanged list means this menu's files are skipped entirely.
            if (status == 0) {
                groupIndex++;
                if (groupIndex >= ServerConfig2.menuNames.length) {
                    stage = 6;
                    FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                } else {
                    runStage();
                }
            } else if (status == 1) {
                String json = StorageFacade.bytesToString(stream);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each data item becomes one row, with missing fields defaulting to "0" or "".
                    files = new String[jsonArray.length()][3];
                    int itemCount = jsonArray.length();
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        files[i][0] = item.optString("file_version", "0");
                        files[i][1] = item.optString("file_name", "");
                        files[i][2] = item.optString("file_path", "");
                    }
                    // If the list cannot be parsed, the menu group is skipped with an empty
                    // file list.
                    stage = 13;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    files = new String[0][3];
                    stage = 13;
                }
                // The menu's key_ver is stored even when the list failed to parse.
                String verKey = key + "_Version";
                String ver = parseKeyVersion(stream);
                StorageFacade.saveBytes(settings.activity, verKey, StorageFacade.stringToBytes(ver));
                runStage();
            } else if (status == 2) {
                FlowManager.getInstance().showMessage(settings.formatMessage("NO_FILE_OR_OPEN", currentKey));
            }
        } else if (stage == 13) {
            // File bodies are raw data, so any non-null stream counts as success without going
            // through parseStatus.
            int status = stream != null ? 1 : 2;
            NetworkUtils.DebugLog.log("status==" + stage + "==" + status + "==" + key);
            if (status == 1) {
                String fileVersion = files[fileIndex][0];
                String fileName = files[fileIndex][1];

                String verKey = fileName + "_Version";

                // 檔案為zip壓縮檔需先解壓縮
                if (fileName.endsWith(".zip")) {
                    // A failed unzip returns before the version is written, so the file is seen as
                    // outdated on a later run.
                    unzipFiles(settings.activity, stream);
                    if (!unzipOk) {
                        FlowManager.getInstance().showMessage(settings.formatMessage("NO_FILE_OR_OPEN", currentKey));
                        return;
                    }
                } else {
                    StorageFacade.saveBytes(settings.activity, fileName, stream);
                }

                // 存放版本資訊
                StorageFacade.saveBytes(settings.activity, verKey, StorageFacade.stringToBytes(fileVersion));

                // fileIndex moves past the saved file before the progress report; after the second
                // of five files the event carries count 2 and total 5.
                fileIndex++;
                ProgressState ps = new ProgressState(stage);
                ps.setCount(fileIndex);
                ps.setTotal(files.length);
                FlowManager.getInstance().dispatchEventSync(ps);
                runStage();
            } else if (status == 2) {
                FlowManager.getInstance().showMessage(settings.formatMessage("NO_FILE_OR_OPEN", currentKey));
            }
        }

    }

    /**
     * Issues the next request for the current stage. In stage 13 it scans from fileIndex for the
     * first file whose stored version is missing or different, downloads it and returns; if none
     * is found it moves to the next menu group.
     */
    private void runStage() {
        if (stage == 11) {
            fetchKeyedFile(ServerConfig2.pageNames[groupIndex], null);
        } else if (stage == 12) {
            // Menu lists are always requested with key_ver "0", whatever is stored locally.
            fetchKeyedFile(ServerConfig2.menuNames[groupIndex], "0");
        } else if (stage == 13) {
            // 所有檔案版本皆相同時才進入下一組
            boolean sync = true;
            // Example: listed versions [1, 2] against stored [1, 1] skip index 0 and download
            // index 1.
            for (int i = fileIndex; i < files.length; i++) {
                boolean fileSame = false;
                String fileVersion = files[i][0];
                String fileName = files[i][1];
                String filePath = files[i][2];

                String verKey = fileName + "_Version";

                String ver = null;
                byte[] data = StorageFacade.getFileBytes(settings.activity, verKey);
                if (data != null) {
                    ver = StorageFacade.bytesToString(data);
                    fileSame = fileVersion.equals(ver);
                    // While the manager's pending flag is set, every file counts as changed and is
                    // downloaded again.
                    if(FlowManager.getInstance().pending)
                        fileSame = false;

                } else {
                    fileSame = false;
                }

                if (!fileSame) {
                    sync = false;
                    // Recorded so onDownloaded reads the same row this request was made for.
                    fileIndex = i;
                    downloadFile(fileName, fileVersion, filePath);
                    break;
                }
            }

            // No outdated file, or an empty list, moves straight on to the next menu group, and
            // the next stage is started by a direct recursive call.
            if (sync) {
                groupIndex++;
                if (groupIndex >= ServerConfig2.menuNames.length) {
                    stage = 6;
                    FlowManager.getInstance().dispatchEvent(new ProgressState(68004));
                } else {
                    files = null;
                    fileIndex = 0;
                    stage = 12;
                    runStage();
                }
            }
        }
    }

    /**
     * Writes each zip entry under the app's "web" directory, skipping names containing "../" and
     * any whose canonical path does not start with the base path. Any exception sets unzipOk to
     * false, and entries written before it stay on disk.
     */
    private void unzipFiles(Context ctx, byte[] zipData) {
        unzipOk = true;
        try {
            File baseDir = ctx.getFileStreamPath("web");
            ByteArrayInputStream input = new ByteArrayInputStream(zipData);
            ZipInputStream enteryInput = new ZipInputStream(input);
            ZipEntry e;
            while ((e = enteryInput.getNextEntry()) != null) {
                String entryName = e.getName();
                if (!entryName.contains("../")) {
                    File extractedFile = new File(baseDir, entryName);
                    if (extractedFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath())) {
                        if (true == e.isDirectory()) {
                            extractedFile = new File(baseDir, entryName);
                            if (!extractedFile.exists())
                                extractedFile.mkdirs();
                            continue;
                        }
                        File of = new File(baseDir.getAbsolutePath(), entryName);
                        if (of.getParentFile() != null && !of.getParentFile().exists())
                            of.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(of);
                        // Copies the current entry in 1 KB chunks; read returns -1 at the end of
                        // that entry, not of the archive.
                        final byte[] buf = new byte[1024];
                        int len;
                        while ((len = enteryInput.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            fos.flush();
                        }
                        fos.close();
                    }
                }

            }
            enteryInput.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            unzipOk = false;
        }
    }

    public ResourceUpdater() {
    }

    /**
     * Has to run before any other method, since it sets settings, baseUrl and the starting stage.
     * The "web" directory is created here so unzipFiles has a base.
     */
    public void start5() {
        settings = FlowManager.getInstance().getSettings();
        stage = 11;
        baseUrl = ServerConfig2.buildQueryUrl(ServerConfig2.fileParamsPath, settings).toString();

        File baseDir = settings.activity.getFileStreamPath("web");
        if (!baseDir.exists())
            baseDir.mkdirs();

        worker = null;
        worker = new Thread(workerTask);

        worker.start();


    }

    /**
     * Requests the file_path from the list as it stands; key and version are kept for the
     * callback.
     */
    public void downloadFile(String key, String version, String url) {
        this.currentKey = key;
        this.currentVersion = version;
        FlowManager.getInstance().getHttpClient().requestServer(url, true, downloadCallback);
    }

    /**
     * A null version uses the stored one, so key A with "3" stored asks baseUrl +
     * "&key=A&key_ver=3".
     */
    public void fetchKeyedFile(String key, String version) {
        this.currentKey = key;
        this.currentVersion = version == null ? this.localVersion(key) : version;
        String url = baseUrl + "&key=" + this.currentKey + "&key_ver=" + this.currentVersion;
        FlowManager.getInstance().getHttpClient().requestServer(url, true, downloadCallback);
    }
}
