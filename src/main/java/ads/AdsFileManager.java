package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.auth.CarrierSession;
import app.events.SettingsStore;
import app.net.NetworkManager;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.Hasher;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import widget.ByteDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsFileManager {
    private static AdsFileManager instance;

    public static synchronized AdsFileManager getInstance() {
        if (instance == null) {
            instance = new AdsFileManager();
        }
        return instance;
    }

    private Activity activity;
    public String adsDirName = "/ads/";
    private EncryptedPreferences prefs;
    public boolean debugEnabled = false;
    private final String TAG = "AdsBehaviorUtility";

    public AdsFileManager() {
        this.serverIndex = 0;
    }

    private String getTodayString() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    private boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void unzipAdFile(Context context, String[] adInfo) {
        ZipInputStream zipInputStream = null;
        try {
            String adDirPath = this.activity.getFilesDir().getPath() + this.adsDirName + adInfo[0];
            File zipFile = new File(adDirPath, adInfo[0] + "_" + adInfo[2] + ".zip");
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            ByteArrayInputStream byteArrayInputStream;
            try {
                byteArrayInputStream = new ByteArrayInputStream(ByteDecoder.decode(fileInputStream));
            } finally {
                fileInputStream.close();
            }
            zipInputStream = new ZipInputStream(byteArrayInputStream);
            ZipEntry entry = null;

            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName = entry.getName();
                // Skip entries whose path would leave the target location
                if (!fileName.contains("../")) {
                    File newFile = new File(adDirPath, fileName);
                    if (isInsideDir(new File(adDirPath), newFile)) {
                        if (true == entry.isDirectory()) {
                            File dir = new File(adDirPath, fileName);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                        } else {
                            File outFile = new File(adDirPath, fileName);
                            FileOutputStream fileOut = new FileOutputStream(outFile);
                            try {
                                byte[] buf = new byte[1024];

                                int len;
                                while ((len = zipInputStream.read(buf)) != -1) {
                                    fileOut.write(buf, 0, len);
                                    fileOut.flush();
                                }
                            } finally {
                                fileOut.close();
                            }
                        }
                    }
                }
            }

            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }

    }

    public void triggerSync() {
        this.handler.removeCallbacksAndMessages((Object) null);
        this.handler.sendEmptyMessage(0);
    }

    public boolean downloadAdFile(String[] adInfo) {
        InputStream input = null;
        OutputStream output = null;

        boolean result;
        try {
            String adPath = adInfo[0];
            String timestamp = adInfo[2];
            File adsDir = new File(this.activity.getFilesDir().getPath() + this.adsDirName);
            adPath = this.activity.getFilesDir().getPath() + this.adsDirName + adPath;
            File dir = new File(adPath);
            File zipFile = new File(adPath + "/" + adInfo[0] + "_" + timestamp + ".zip");
            if (!isInsideDir(adsDir, dir) || !isInsideDir(dir, zipFile)) {
                return false;
            }
            input = this.openUrlStream(adInfo[1]);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            output = new FileOutputStream(zipFile);
            byte[] buffer = new byte[1024];

            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            output.flush();
            output.close();
            this.unzipAdFile(this.activity, adInfo);
            result = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }

        }

        return result;
    }

    public String[] collectPublishedIds(JSONObject adList) {
        try {
            JSONArray ads = adList.getJSONArray("ad");
            String ids = "";
            String mids = "";

            for (int i = 0; i < ads.length(); ++i) {
                JSONObject ad = ads.getJSONObject(i);
                if (ad.has("publish") && ad.has("id") && ad.getString("publish").equals("y")) {
                    ids = ids + "," + ad.getString("id");
                    mids = mids + "," + ad.getString("mid");
                }
            }
            if (ids.startsWith(",")){
                ids = ids.substring(1);
                mids = mids.substring(1);
            }
            return new String[]{ids, mids};
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String collectAdIds(JSONObject adList) {
        try {
            JSONArray ads = adList.getJSONArray("ad");
            String ids = "";

            for (int i = 0; i < ads.length(); ++i) {
                JSONObject ad = ads.getJSONObject(i);
                if (ad.has("id")) {
                    ids = ids + "," + ad.getString("id");
                }
            }
            if (ids.startsWith(",")) ids = ids.substring(1);
            return ids;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public InputStream openUrlStream(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
        return urlConnection.getInputStream();
    }

    public void init(Activity act) {
        this.activity = act;
        prefs = new EncryptedPreferences(act);
        prefs.initDefault();

        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            serverUrls = SettingsStore.extras.getString(PrefKeys.MDS_SER_URL).split(",");
            serverIndex = prefs.getInt("mdsServerPos", 0) % serverUrls.length;
        }
    }

    public void applyAdList(String rowData) {
        ArrayList downloadList = new ArrayList();
        JSONObject listJson = null;
        ArrayList oldZipVersion = new ArrayList();
        JSONArray ads = null;
        String listTimestamp = "";
        String[] activeIds = new String[]{};
        String code = "-1";

        try {
            listJson = new JSONObject(rowData);
            code = listJson.getString("code");
            if (debugEnabled)
                Log.d(TAG, "清單狀態:code = " + code);
            if (code.equals("1")) {
                JSONObject newList = listJson;
                String adIds = this.collectAdIds(listJson);
                String adsPath = this.activity.getFilesDir().getPath() + this.adsDirName;
                File adsDir = new File(adsPath);
                if (!adsDir.exists()) {
                    adsDir.mkdirs();
                }

                if (adsDir.isDirectory()) {
                    File[] adDirs = adsDir.listFiles();

                    for (File adDir : adDirs) {
                        if (!("," + adIds + ",").contains("," + adDir.getName() + ",")) {
                            File[] adFiles = adDir.listFiles();

                            for (File adFile : adFiles) {
                                adFile.delete();
                            }
                            if (debugEnabled)
                                Log.d(TAG, "delete " + adDir.getName());
                            adDir.delete();
                        } else {
                            File[] adFiles = adDir.listFiles();

                            for (File adFile : adFiles) {
                                if (adFile.getName().endsWith(".zip")) {
                                    String[] nameParts = adFile.getName().split("_");
                                    if (nameParts.length == 2) {
                                        oldZipVersion.add(new String[]{nameParts[0], nameParts[1].replace(".zip", "")});
                                        if (debugEnabled)
                                            Log.d(TAG, "oldZipVersion.add " + nameParts[0] + ":" + nameParts[1].replace(".zip", ""));
                                    }
                                }
                            }
                        }
                    }
                }

                ads = newList.getJSONArray("ad");
                listTimestamp = newList.getString("timestamp");

                for (int i = 0; i < ads.length(); ++i) {
                    JSONObject ad = ads.getJSONObject(i);
                    boolean found = false;
                    String oldTimestamp = "";

                    for (int j = 0; j < oldZipVersion.size(); ++j) {
                        if (ad.getString("id").equals(((String[]) oldZipVersion.get(j))[0])) {
                            oldTimestamp = ((String[]) oldZipVersion.get(j))[1];
                            found = true;
                            break;
                        }
                    }

                    if (!ad.getString("timestamp").equals(oldTimestamp)) {
                        File adDir = new File(adsPath + ad.getString("id") + "/");
                        if (adDir.isDirectory() && isInsideDir(adsDir, adDir)) {
                            File[] adFiles = adDir.listFiles();
                            for (File adFile : adFiles) {
                                adFile.delete();
                            }
                            adDir.delete();

                        }

                        downloadList.add(new String[]{ad.getString("id"), ad.getString("url"), ad.getString("timestamp")});
                    }
                    if (!found) {
                        downloadList.add(new String[]{ad.getString("id"), ad.getString("url"), ad.getString("timestamp")});
                    }
                }

                activeIds = this.collectPublishedIds(newList);
            } else if (code.equals("2")) {
                JSONObject oldList = new JSONObject(this.prefs.getString("mdsOldData", "{\"ad\":[]}"));
                String oldAdIds = this.collectAdIds(oldList);
                String adsPath = this.activity.getFilesDir().getPath() + this.adsDirName;
                File adsDir = new File(adsPath);
                if (!adsDir.exists()) {
                    adsDir.mkdirs();
                }

                if (adsDir.isDirectory()) {
                    File[] adDirs = adsDir.listFiles();
                    int dirCount = adDirs.length;

                    for (int i = 0; i < dirCount; ++i) {
                        File adDir = adDirs[i];
                        File[] adFiles = adDir.listFiles();
                        File[] files = adFiles;
                        int fileCount = adFiles.length;

                        for(int j = 0; j < fileCount; ++j) {
                           File adFile = files[j];
                           if (adFile.getName().endsWith(".zip")) {
                              String[] nameParts = adFile.getName().split("_");
                              if (nameParts.length == 2) {
                                 oldZipVersion.add(new String[]{nameParts[0], nameParts[1].replace(".zip", "")});
                                 break;
                              }
                           }
                        }
                    }
                }

                ads = oldList.getJSONArray("ad");
                listTimestamp = oldList.getString("timestamp");

                for (int i = 0; i < ads.length(); ++i) {
                    JSONObject ad = ads.getJSONObject(i);
                    boolean found = false;
                    String oldTimestamp = "";

                    for (int j = 0; j < oldZipVersion.size(); ++j) {
                        if (ad.getString("id").equals(((String[]) oldZipVersion.get(j))[0])) {
                            oldTimestamp = ((String[]) oldZipVersion.get(j))[1];
                            found = true;
                            break;
                        }
                    }

                    if (!ad.getString("timestamp").equals(oldTimestamp)) {
                        File adDir = new File(adsPath + ad.getString("id") + "/");
                        if (adDir.isDirectory() && isInsideDir(adsDir, adDir)) {
                            File[] adFiles = adDir.listFiles();

                            for(File adFile : adFiles) {
                                adFile.delete();
                            }

                            adDir.delete();
                        }

                        downloadList.add(new String[]{ad.getString("id"), ad.getString("url"), ad.getString("timestamp")});
                    }
                    if (!found) {
                        downloadList.add(new String[]{ad.getString("id"), ad.getString("url"), ad.getString("timestamp")});
                    }
                }

                activeIds = this.collectPublishedIds(oldList);
            } else if (code.equals("3")) {
                this.prefs.remove("mdsListVersion").remove("activeMdsId").remove("activeMdsMId").remove("mdsOldData");
                String adsPath = this.activity.getFilesDir().getPath() + this.adsDirName;
                File adsDir = new File(adsPath);
                if (!adsDir.exists()) {
                    adsDir.mkdirs();
                }

                if (adsDir.isDirectory()) {
                    File[] adDirs = adsDir.listFiles();

                    for (File adDir : adDirs) {
                        File[] adFiles = adDir.listFiles();

                        for(File adFile : adFiles) {
                            adFile.delete();
                        }

                        adDir.delete();
                    }
                }

                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.prefs.remove("mdsListVersion").remove("activeMdsId").remove("activeMdsMId").remove("mdsOldData");
        } catch (Exception e) {
            e.printStackTrace();
            this.prefs.remove("mdsListVersion").remove("activeMdsId").remove("activeMdsMId").remove("mdsOldData");
        }

        if (downloadList.size() > 0) {
            for (int i = 0; i < downloadList.size(); ++i) {
                this.downloadAdFile((String[]) downloadList.get(i));
            }
        }

        try {
            if (code.equals("1")) {
                this.prefs.putString("mdsListVersion", listTimestamp).putString("activeMdsId", activeIds[0]).putString("activeMdsMId", activeIds[1]).putString("mdsOldData", rowData);
            } else {
                this.prefs.putString("mdsListVersion", listTimestamp).putString("activeMdsId", activeIds[0]).putString("activeMdsMId", activeIds[1]);
            }

            CommonInfo.favoriteCodes = activeIds[0].split(",");
            CommonInfo.recentCodes = activeIds[1].split(",");
            CommonInfo.autoRefresh = true;
            CommonInfo.maxRetry = activeIds[0].length() > 0 ? activeIds[0].split(",").length : 0;
            this.triggerSync();
            if (code.equals("1") && this.activity instanceof IFunction) {
                Fragment fragment = ((IFunction) this.activity).getCurrentFragment();
                String fragmentName = fragment.getTag();
                if (fragmentName != null && fragmentName.equals(EnumSet.EventType.MENU.name())) {
                    fragment.onActivityResult(900001, 0, (android.content.Intent) null);
                }
            }
        } catch (Exception e) {
            CommonInfo.autoRefresh = false;
            e.printStackTrace();
        }

    }

    public String fetchText(String url) {
        StringBuilder jsonResponse = new StringBuilder();
        HttpGet get = new HttpGet(url);

        String result;
        try {
            get.addHeader("Accept-Encoding", "gzip");
            get.addHeader("Content-Encoding", "gzip");
            get.addHeader("MT", new Hasher().hash("<AD_LIST_SALT>" + this.getTodayString()));

            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            StatusLine statusline = response.getStatusLine();
            int statusCode = statusline.getStatusCode();
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                InputStream inputstream = httpEntity.getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    inputstream = new GZIPInputStream(inputstream);
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream, "utf-8"), 8192);

                // Lines are joined with \u0002 as separator
                String data;
                while ((data = reader.readLine()) != null) {
                    jsonResponse.append(data);
                    jsonResponse.append('\u0002');
                }

                result = jsonResponse.toString();
                return result;
            }
            statusCode = statusline.getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            get.abort();
        }

        result = null;
        return result;
    }

    private final int retryLimit = 0;
    private int serverIndex = 0;
    private String[] serverUrls = new String[]{"http://203.0.113.120:9671/v1/"};
    private boolean syncRunning = false;
    private Thread syncThread = new Thread(new Runnable() {
        int retryCount = 0;

        // Moves on to the next server, up to 5 attempts
        public void retry() {
            try {
                if (++retryCount > 5) return;
                serverIndex++;
                serverIndex = serverIndex % serverUrls.length;
                prefs.putInt("mdsServerPos", serverIndex);
                String mdsListVersion = prefs.getString("mdsListVersion", "00000000000000");
                String response = fetchText(serverUrls[serverIndex] + "v1/getADFileList?" + mdsListVersion);
                if (response == null) {
                    retry();
                } else {
                    applyAdList(response);
                    retryCount = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retry();
            }
        }

        @Override
        public void run() {
            try {
                ++retryCount;
                String mdsListVersion = prefs.getString("mdsListVersion", "00000000000000");
                String response = fetchText(serverUrls[serverIndex] + "v1/getADFileList?" + mdsListVersion);
                if (debugEnabled) {
                    Log.d(TAG, serverUrls[serverIndex] + "v1/getADFileList?" + mdsListVersion);
                    Log.d(TAG, response == null ? "back Data null!" : response);
                }
                if (response == null) {
                    retry();
                } else {
                    applyAdList(response);
                    retryCount = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retry();
            }
        }
    });

    private String lastCheckTime;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 0) {
                handler.sendEmptyMessageDelayed(0, 600000);
                return false;
            }
            try {
                long currentTs = 0;
                String sessionKey = NetworkManager.getInstance().getSessionKey();
                if (sessionKey != null && sessionKey.length() > 0) {
                    if (lastCheckTime == null || lastCheckTime.length() == 0) {
                        lastCheckTime = sessionKey;
                    } else {
                        currentTs = Long.parseLong(lastCheckTime);
                        long newTs = Long.parseLong(sessionKey);
                        // Fetch the list again once the value has moved on by more than 30000
                        if (newTs - currentTs > 30000) {
                            lastCheckTime = sessionKey;
                            syncRunning = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        int retryCount = 0;

                                        public void retry() {
                                            try {
                                                if (++retryCount > 5) return;
                                                serverIndex++;
                                                serverIndex = serverIndex % serverUrls.length;
                                                prefs.putInt("mdsServerPos", serverIndex);
                                                String mdsListVersion = prefs.getString("mdsListVersion", "00000000000000");
                                                String response = fetchText(serverUrls[serverIndex] + "v1/getADFileList?" + mdsListVersion);
                                                if (response == null) {
                                                    retry();
                                                } else {
                                                    applyAdList(response);
                                                    retryCount = 0;
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                retry();
                                            }
                                        }

                                        @Override
                                        public void run() {
                                            try {
                                                ++retryCount;
                                                String mdsListVersion = prefs.getString("mdsListVersion", "00000000000000");
                                                String response = fetchText(serverUrls[serverIndex] + "v1/getADFileList?" + mdsListVersion);
                                                if (debugEnabled) {
                                                    Log.d(TAG, serverUrls[serverIndex] + "v1/getADFileList?" + mdsListVersion);
                                                    Log.d(TAG, response == null ? "back Data null!" : response);
                                                }
                                                if (response == null) {
                                                    retry();
                                                } else {
                                                    applyAdList(response);
                                                    retryCount = 0;
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                retry();
                                            }
                                        }
                                    }).start();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(0, 600000);
            return true;
        }
    });

    public void start8() {
        prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            if (CarrierSession.getCarrierType() == 0) {
                if (!syncRunning) {
                    syncRunning = true;
                    new Thread(syncThread).start();
                }
            }
        }
    }

}
