/*
 * Shows a scrolling news ticker: a 45dp-high frame holds a marquee text view whose settings come
 * from a JSON config file. When those settings load, a timer repeatedly sends a news query, and
 * each reply is parsed into a table and posted to a handler. On the handler's thread, one column
 * of each row is added to newsList, joined into one string and shown, and then the list is cleared
 * and scrolling restarts. The timer is cancelled when an owning LifecycleOwner activity is
 * destroyed.
 */
package app.navigation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.net.Listener;
import app.net.PacketCodec2;
import app.net.TelegramResponse;
import app.prefs2.DebugLog;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NewsMarquee {
    /**
     * Handler message codes: MSG_DATA carries parsed rows, MSG_UPDATE redraws from newsList,
     * MSG_REFRESH clears the list and (re)starts scrolling, and MSG_RESERVED is accepted but does
     * nothing.
     */
    private final int MSG_DATA = 100;
    private final int MSG_UPDATE = 101;
    private final int MSG_RESERVED=102;
    private final int MSG_REFRESH = 103;
    Activity activity;
    FrameLayout container;
    MarqueeTextView marqueeView;
    Timer timer;
    TimerTask timerTask;
    ArrayList<String> newsList = new ArrayList<String>();
    /**
     * True until the first MSG_REFRESH, which uses it to choose startMarquee the first time and
     * startLoop after that.
     */
    private boolean firstRun = true;
    /**
     * Mirrors the result of loadSettings; when false, the timer is never scheduled.
     */
    public boolean enabled;
    /**
     * Defaults here are overwritten by loadSettings when it succeeds.
     */
    private String queryType = "NEWS";
    private String newsType = "CF";
    private String count = "10";
    public NewsMarquee(Activity activity) {
        this.activity = activity;

        container = new FrameLayout(this.activity);
        marqueeView = new MarqueeTextView(this.activity);

        timer = new Timer();
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dpToPx(this.activity, 45)));

        // set style
        marqueeView.setTextColor(android.graphics.Color.BLACK);

        // show news
        timerTask = new TimerTask() {
            @Override
            public void run() {
                requestNews(queryType,newsType);
            }
        };
        // The period is 97% of the marquee duration, so a duration of 20000 gives 19400 ms and the
        // next fetch begins just before a pass ends; the delay of 0 sends the first request at
        // once on the timer thread.
        if (loadSettings())
            timer.schedule(timerTask, 0, (long) (marqueeView.duration * 0.97));
        // The timer ends with the owning activity, so its thread stops polling and lets it go.
        if (activity instanceof LifecycleOwner)
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) timer.cancel();
            });

        // The size is converted from 12dp to pixels, so the text scales with screen density.
        applyTextSize();
        container.addView(marqueeView);
    }

    private void applyTextSize() {
        marqueeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(this.activity, 12));
    }

    /**
     * Load Marquee settings from the common_Marquee_Settings.json file
     * @return boolean True if settings loaded successfully
     */
    private boolean loadSettings() {
        // Any failure (missing file, bad JSON, missing key) disables the marquee, but keys read
        // before the failing one keep their new values; for example, a missing NewsType leaves
        // duration, count and queryType already updated.
        try {
            byte[] settings = AppConfigHelper.readFileBytes(activity, "common_Marquee_Settings.json");
            String json = FileStorage.decodeUtf8Trimmed(settings);
            JSONObject root = new JSONObject(json);
            marqueeView.duration = root.getInt("Duration");
            count = root.getString("Count");
            queryType = root.getString("QueryType");
            newsType = root.getString("NewsType");
            enabled = true;
            return true;
        } catch (Exception e) {
            enabled = false;
            return false;
        }
    }

    /**
     * Created with the no-arg constructor, this handler runs on the looper of the thread that
     * builds NewsMarquee, so the list and view are touched there rather than on the network
     * callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Takes column index 4 of each row; a row with fewer than five entries throws.
                case MSG_DATA:
                    String[][] data = (String[][]) msg.obj;
                    for (String[] strings : data) {
                        newsList.add(strings[4]);
                    }
                    sendMessage(obtainMessage(MSG_UPDATE,newsList));
                    break;
                case MSG_UPDATE:
                    String[] array = newsList.toArray(new String[newsList.size()]);
                    showNews(array);
                    break;
                case MSG_RESERVED:
                    break;
                // Clearing after each display means every poll starts from an empty list, so
                // headlines don't pile up across fetches.
                case MSG_REFRESH:
                    newsList.clear();
                    if (firstRun) {
                        firstRun = false;
                        marqueeView.startMarquee();
                    } else {
                        marqueeView.startLoop();
                    }
                    break;
            }
        }
    };

    /**
     * Each headline is followed by four spaces after a fixed label, then MSG_REFRESH restarts the
     * scroll.
     */
    public void showNews(String[] input) {
        StringBuilder sb = new StringBuilder("即時新聞:");
        for (String j : input) {
            sb.append(j).append("    ");
        }
        String content = sb.toString();
        marqueeView.setContent(content);
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void requestNews(String queryType, String newsType) {
        // The Count setting loaded into count is passed here.
        String command = QueryBuilder.getInstance().buildNewsQuery(queryType, newsType, count);
        // The reply arrives through Listener; onDisconnect does nothing, so a lost connection
        // leaves the current text showing.
        PublishTelegram.getInstance().sendStockQuery("S", command, new Listener() {
            @Override
            public void onMessage(TelegramResponse t) {
                byte[] response = t.rawData;
                DebugLog.log("MarqueeTextBuilder = " + StockAppUtils.bytesToString(response));
                response = PacketCodec2.copyRange(response, 11, response.length - 11);
                DebugLog.log("MarqueeTextBuilder = " + StockAppUtils.bytesToString(response));
                StockAppUtils.readIntLittleEndian(response, 11);
                // The full raw reply is parsed into rows and handed to the handler thread.
                String[][] data = ParserTelegram.parseRecordTable(t.rawData);
                handler.sendMessage(handler.obtainMessage(MSG_DATA,data));
            }

            @Override
            public void onDisconnect() {
            }
        });
    }
}
