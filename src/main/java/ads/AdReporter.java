/*
 * Collects ad behaviour events in memory and uploads them in batches to a configured server. Each
 * batch is wrapped in a device description and sent as a gzip-compressed POST. report() picks the
 * server URL and starts SenderThread, and addEvent() appends timestamped events. Each sender cycle
 * sleeps, takes the queue plus any events cached in SQLite, posts them, and re-queues them when
 * the post returns null. flush() stops the sender and writes the queue, device info and server URL
 * to the cache for a later cycle. The shared queue is swapped only under the instance monitor, and
 * most paths require the MDS_ENABLE setting and carrier type 0.
 */
package ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.drateto.function.ResourceIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.Hasher;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.auth.CarrierSession;
import app.events.SettingsStore;
import app.net.AppLog;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class AdReporter {

    public static int STATUS_ACTIVE = 1;
    public static int STATUS_PAUSED = 2;
    public boolean debugEnabled = false;
    public static int retryCount = 0;
    /** The ad type (AdsListener.getAdType) of an ad shown in a web view page. */
    public static final int TYPE_WEBVIEW = 1;

    /**
     * Created lazily by getInstance; all callers share this one reporter and its queue.
     */
    private static AdReporter instance;    //singleton
    public boolean enabled = false;
    public boolean uploading = false;
    /**
     * Only a fallback: report() replaces it with an entry from the MDS_SER_URL setting, always
     * ending in "v1/", and postEvents appends "eventLog" to it.
     */
    private String serverUrl = "http://10.1.4.120:9671/v1/";    // MDS 回饋上傳網址
    private int timeoutMillis = 30000;
    /**
     * Used only when BEHAVIOR_FREQUENCY is unset; readers multiply it by 1000 to get milliseconds.
     */
    private int intervalSeconds = 30;    // 上傳間隔秒數
    private final String organization = "GPHONE";    // organization
    /**
     * Static, so the first successful buildDeviceInfo result is reused by every later call, with
     * only "ip" refreshed.
     */
    private static JSONObject cachedDeviceInfo = null;    // 最後一次的統計資料
    private boolean running = false;
    private boolean stopping = false;
    private boolean encrypted = false;
    /**
     * Queue of events waiting for upload; it stays null until the first addEvent. It is read and
     * replaced only under the instance monitor, through the synchronized methods or SenderThread's
     * synchronized blocks.
     */
    private JSONArray pendingEvents;        // 待上傳的回饋資料
    /**
     * Set by report(); flush, loadPendingEvents and SenderThread read it, so report() must run
     * before them.
     */
    private Context context;
    private SenderThread senderThread;
    private final String TAG = "AdsBehaviorUtility";

    /**
     * 雙重檢查鎖定單例模式
     *
     * @return AdReporter
     */
    public static AdReporter getInstance() {
        // Double-checked locking: the unlocked test skips the monitor once the instance exists,
        // and the locked re-test stops two threads from both creating one.
        if (instance == null) {
            synchronized (AdReporter.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 取得日期
     *
     * @return String
     */
    private static String currentDate() {
        // Builds a new formatter on each call, so the sender thread and event callers never share
        // one SimpleDateFormat, which is not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 取得時間戳
     *
     * @return String
     */
    private static String currentTimestamp() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Copies second's items onto the end of first and returns first, which is changed in place. If
     * either argument is null, the other is returned as is. For example, [a,b] and [c] give first
     * = [a,b,c]. A JSONException part-way through returns second, and first may then already hold
     * some copied items.
     */
    private JSONArray mergeEvents(JSONArray first, JSONArray second) {
        try {
            if (first != null) {
                if (second != null) {
                    int count = second.length();
                    for (int i = 0; i < count; i++) {
                        first.put(second.getJSONObject(i));
                    }
                } else {
                    return first;
                }
            } else {
                return second;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return second;
        }
        return first;
    }

    /**
     * post Method
     *
     * @param url   String
     * @param param String
     * @return String
     */
    public static String postEvents(String url, String param) {
        // Returns the response body with its lines joined and line breaks dropped, or null on any
        // exception. HttpURLConnection's getInputStream throws for error statuses, so those also
        // give null, and the sender treats null as a failed upload.
        HttpURLConnection connection = null;
        String line = "";
        StringBuffer buffer = new StringBuffer();
        try {
            URL realUrl = new URL(url + "eventLog");
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            Hasher hasher = new Hasher();

            // The MT header carries a hash of a fixed string joined by "-" to today's date, so its
            // value changes each day.
            String hash = hasher.hash("YOUR_LOG_EVENTS_SECRET" + "-" + currentDate());
            connection.setRequestProperty("MT", hash);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Content-Encoding", "gzip");

            // The whole body is compressed in memory first, so Content-Length can state the
            // compressed size.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPOutputStream writer = new GZIPOutputStream(outputStream);
            writer.write(param.getBytes());
            // Closing the GZIP stream writes its trailer; reading outputStream before this would
            // give an incomplete gzip body.
            writer.close();
            byte[] outputBytes = outputStream.toByteArray();
            connection.setRequestProperty("Content-Length", Integer.toString(outputBytes.length));
            connection.setRequestProperty("Content-Language", "UTF-8");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            DataOutputStream outputWriter = new DataOutputStream(connection.getOutputStream());
            outputWriter.write(outputBytes);
            outputWriter.flush();
            outputWriter.close();

            InputStream inStream = connection.getInputStream();
            BufferedReader input;
            // The response is decompressed only when the server marks it gzip; any other response
            // is read as plain text.
            if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                input = new BufferedReader(new InputStreamReader(new GZIPInputStream(inStream)));
            } else {
                input = new BufferedReader(new InputStreamReader(inStream));
            }

            while ((line = input.readLine()) != null) {
                buffer.append(line);
            }
            input.close();

        } catch (Exception e) {
            // A null buffer is the failure signal that makes the method return null.
            buffer = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (buffer != null) {
            return buffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Runs with the monitor held by SenderThread. It returns null when MDS is off or the carrier
     * type is not 0. Otherwise it parses the cached "MdsBehaviorList", deletes that cache entry,
     * and merges it ahead of the in-memory queue. The result is the same array later assigned to
     * pendingEvents.
     */
    private JSONArray loadPendingEvents() {
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            if (CarrierSession.getCarrierType() == 0) {
                try {
                    String cacheData = SqliteCacheUtil.loadString(context, "MdsBehaviorList");
                    if (cacheData != null && cacheData.length() > 0) {
                        JSONArray cachedEvents = new JSONArray(cacheData);
                        SqliteCacheUtil.deleteCache(context, "MdsBehaviorList");
                        pendingEvents = mergeEvents(cachedEvents, pendingEvents);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return pendingEvents;
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    public void report(Context context) {
        // A value of "1" in the isOnline resource turns debug logging off, whatever was set
        // before.
        if (context.getString(ResourceIds.isOnline).equals("1")) {
            debugEnabled = false;
        }
        this.context = context;
        // MDS runs only for carrier type 0. Otherwise the flag is cleared, which also disables
        // addEvent, flush and the sender.
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false) && CarrierSession.getCarrierType() == 0) {
            EncryptedPreferences prefs = new EncryptedPreferences(context);
            prefs.initDefault();

            // The setting may list several comma-separated URLs, and the stored position picks
            // one. The modulo keeps the index in range, so three URLs and position 4 select index
            // 1. A base such as "x/" becomes "x/v1/".
            String[] serverUrlArray = SettingsStore.extras.getString(PrefKeys.MDS_SER_URL, serverUrl).split(",");
            int pos = prefs.getInt("mdsServerPos", 0);
            String baseUrl = serverUrlArray[pos % serverUrlArray.length];
            serverUrl = baseUrl.endsWith("v1/") ? baseUrl : baseUrl + "v1/";
            if (debugEnabled) {
                AppLog.log(TAG, "funCtionEnable = true, 更新頻率:" + SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, intervalSeconds) * 1000);
            }
        } else {
            SettingsStore.extras.putBoolean(PrefKeys.MDS_ENABLE, false);
        }
        // The flag is read again because the else branch above may have just cleared it.
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            startSenderThread();
            running = true;
        }
    }

    /**
     * Returns the static cached object after refreshing its "ip", or builds and caches a new one.
     * Any failure, such as the package lookup throwing, returns an empty object that is not
     * cached, so the next call tries again. Callers share the returned object.
     */
    public JSONObject buildDeviceInfo(Context context) {
        if (cachedDeviceInfo != null && cachedDeviceInfo.length() > 0) {
            try {
                cachedDeviceInfo.put("ip", DeviceConfig.ipAddress == null ? "" : DeviceConfig.ipAddress);
                return cachedDeviceInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;
            int screenHeight = point.y;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject result = new JSONObject();
            result.put("pid", context.getString(ResourceIds.app_pid));
            result.put("org", organization);
            result.put("uid", CommonInfo.token == null ? "" : CommonInfo.token);
            result.put("vc", packageInfo != null ? String.valueOf(packageInfo.versionCode) : "0");
            result.put("vn", packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "");
            result.put("sn", context.getString(ResourceIds.app_sn));
            result.put("model", Build.MODEL == null ? "" : Build.MODEL);
            result.put("hid", DeviceConfig.hardwareId == null ? "" : DeviceConfig.hardwareId);
            int api = Build.VERSION.SDK_INT;
            result.put("os_ver", String.valueOf(api) != null ? String.valueOf(api) : "");
            result.put("app_key", context.getPackageName());
            result.put("res", screenWidth + "x" + screenHeight);
            result.put("ip", DeviceConfig.ipAddress != null ? DeviceConfig.ipAddress : "");
            cachedDeviceInfo = result;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Ignores null events, and all events while MDS is off. It adds a "dt" stamp in yyyyMMddHHmmss
     * form to the caller's object before queuing it.
     */
    public synchronized void addEvent(JSONObject event) {
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            if (event != null) {
                if (pendingEvents == null) {
                    pendingEvents = new JSONArray();
                }
                try {
                    event.put("dt", currentTimestamp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (debugEnabled) {
                    AppLog.log(TAG, "廣告動作" + event.toString());
                }
                pendingEvents.put(event);
            }
        }
    }

    /**
     * Stops the sender, then saves the queue to the cache, placing events already cached ahead of
     * queued ones. It also saves the device info and server URL. The queue is cleared only after
     * every save succeeds; an exception leaves it intact and is swallowed.
     */
    public synchronized void flush() {
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            if (CarrierSession.getCarrierType() == 0) {
                running = false;
                if (senderThread != null) {
                    stopping = true;
                    senderThread.stop();
                    senderThread = null;
                }
                try {
                    String cachedEvents = SqliteCacheUtil.loadString(context, "MdsBehaviorList");
                    if (cachedEvents != null && cachedEvents.length() > 0) {
                        JSONArray allEvents = mergeEvents(new JSONArray(cachedEvents), pendingEvents);
                        SqliteCacheUtil.saveString(context, "MdsBehaviorList", allEvents.toString());
                    } else if (pendingEvents != null && pendingEvents.length() > 0) {
                        SqliteCacheUtil.saveString(context, "MdsBehaviorList", pendingEvents.toString());
                    }
                    // Saved with the events so that device details and the chosen server are kept
                    // alongside the cached batch.
                    SqliteCacheUtil.saveString(context, "MdsBehaviorMetrics", buildDeviceInfo(context).toString());
                    SqliteCacheUtil.saveString(context, "MdsBehaviorIP", serverUrl);
                    pendingEvents = new JSONArray();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stops the sender thread and drops the queued events; called before the app exits.
     */
    public synchronized void cancel() {
        running = false;
        if (senderThread != null) {
            stopping = true;
            senderThread.stop();
            senderThread = null;
        }
        pendingEvents = new JSONArray();
    }

    /**
     * Any previous runnable only has its flag cleared, and a new Thread is started each time. A
     * repeated report() therefore leaves the old loop to end on its own.
     */
    public void startSenderThread() {
        if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
            if (CarrierSession.getCarrierType() == 0) {
                if (senderThread != null) {
                    senderThread.stop();
                    senderThread = null;
                }
                senderThread = new SenderThread();
                (new Thread(senderThread)).start();
            }
        }
    }

    /**
     * Loop that sleeps, sends and repeats until stop() clears its flag. The flag is checked only
     * at the top of the loop, so a runnable stopped mid-sleep still runs one more load-and-send
     * cycle.
     */
    public class SenderThread implements Runnable {
        private volatile boolean running = true;

        public void stop() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // The BEHAVIOR_FREQUENCY setting is in seconds: the default 30 gives a 30000
                    // ms sleep. An interrupt only cuts the sleep short.
                    Thread.sleep(SettingsStore.extras.getInt(PrefKeys.BEHAVIOR_FREQUENCY, intervalSeconds) * 1000);
                } catch (InterruptedException e) {
                }
                JSONArray events;
                // Takes the queue and installs a fresh one under the lock, so events added during
                // the upload go into the new array.
                synchronized (AdReporter.this) {
                    events = loadPendingEvents();
                    pendingEvents = new JSONArray();
                }
                if (events != null && events.length() > 0) {
                    JSONObject deviceInfo;
                    try {
                        // Copies through a string so that adding "events" does not change the
                        // cached device object shared by buildDeviceInfo.
                        deviceInfo = new JSONObject(buildDeviceInfo(context).toString());
                        deviceInfo.put("events", events);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceInfo = new JSONObject();
                    }
                    // The network call runs outside the lock, so addEvent is not blocked while it
                    // waits.
                    String result = postEvents(serverUrl, deviceInfo.toString());
                    // A failed batch goes back ahead of anything queued meanwhile: if [a,b] failed
                    // while c was added, the queue becomes [a,b,c].
                    if (result == null) {
                        synchronized (AdReporter.this) {
                            pendingEvents = mergeEvents(events, pendingEvents);
                        }
                    }
                    if (debugEnabled) {
                        AppLog.log(TAG, "MDS_SEND" + "\n" + deviceInfo.toString());
                        AppLog.log(TAG, "\n" + "MDS_RECEIVE" + "\n" + result);
                    }
                } else if (debugEnabled) {
                    AppLog.log(TAG, "無資料 不送內容:");
                }
                AdReporter.this.running = true;
            }
        }
    }
}
