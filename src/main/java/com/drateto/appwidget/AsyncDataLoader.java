/*
 * Runs one network fetch on a new background thread and reports its outcome to a LoadListener on
 * the thread that owns the handler. execute() starts run() on a fresh thread and schedules a
 * timeout message. run() picks a bitmap, text or JSON fetch by substrings of the url, checks the
 * outcome, then posts a success or failure message. handleMessage lets only the first of success,
 * failure or timeout through, releasing the loader from its WidgetDataQueue before calling the
 * listener. configure and setListener must be called before execute, because run reads url and the
 * handler reads listener.
 */
package com.drateto.appwidget;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import app.net2.NetworkClient;
import app.net2.WidgetDataQueue;

/**
 * An async data loader that fetches data in background and notifies listeners.
 */

public class AsyncDataLoader implements Runnable {
    /**
     * A interface listen to this loader.
     */
    public interface LoadListener {
        /**
         * Call when update data success.
         *
         * @param requestId    id of this loader.
         * @param forceRefresh the force refresh flag
         * @param object       updated object
         */
        void onSuccess(int requestId, boolean forceRefresh, Object object);

        /**
         * Call when update data failed.
         *
         * @param requestId    id of this loader.
         * @param forceRefresh the force refresh flag
         * @param object       error info
         */
        void onFailure(int requestId, boolean forceRefresh, Object object);

        /**
         * Call when update data timeout.
         *
         * @param requestId     id of this loader.
         * @param forceRefresh  the force refresh flag
         * @param url           the load url
         * @param loadTimeoutMs the expected timeout
         */
        void onTimeout(int requestId, boolean forceRefresh, String url, long loadTimeoutMs);
    }

    private WidgetDataQueue manager;

    private LoadListener listener;

    private String url;

    /**
     * Default of 15000 ms, that is 15 seconds; execute uses it as the delay of the timeout message
     * and onTimeout reports it back.
     */
    private long timeoutMillis = 15000;

    private int requestId = 0;

    private boolean forceRefresh = false;

    /**
     * Read and written only inside handleMessage, so all three outcomes are checked on one thread
     * and cannot both pass this guard.
     */
    private boolean finished = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the loader, so
     * listener callbacks run on that thread rather than on the fetch thread.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 is success, 1 is failure and 2 is timeout, matching notifySuccess,
            // notifyFailure and execute.
            switch (msg.what) {
                case 0:
                    if (!finished) {
                        finished = true;
                        if (manager != null) {
                            // The loader is released before the listener runs, so the queue no
                            // longer holds it when the callback starts.
                            manager.release(AsyncDataLoader.this);
                        }
                        if (listener != null) {
                            listener.onSuccess(requestId, forceRefresh, msg.obj);
                        }
                    }
                    break;
                case 1:
                    if (!finished) {
                        finished = true;
                        if (manager != null) {
                            manager.release(AsyncDataLoader.this);
                        }
                        if (listener != null) {
                            listener.onFailure(requestId, forceRefresh, msg.obj);
                        }
                    }
                    break;
                case 2:
                    if (!finished) {
                        finished = true;
                        if (manager != null) {
                            manager.release(AsyncDataLoader.this);
                        }
                        if (listener != null) {
                            listener.onTimeout(requestId, forceRefresh, url, timeoutMillis);
                        }
                    }
                    break;
            }
        }
    };

    public AsyncDataLoader(WidgetDataQueue loadingThread) {
        manager = loadingThread;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Posts to the handler instead of calling the listener directly, so it can be called from the
     * fetch thread.
     */
    public void notifyFailure(Object ret) {
        handler.sendMessage(handler.obtainMessage(1, ret));
    }

    public void notifySuccess(Object ret) {
        handler.sendMessage(handler.obtainMessage(0, ret));
    }

    /**
     * The timer starts right after the thread. If the fetch takes longer than 15 s, message 2 wins
     * and a later success is dropped, but the thread itself keeps running.
     */
    public void execute() {
        new Thread(this).start();
        handler.sendEmptyMessageDelayed(2, timeoutMillis);
    }

    public AsyncDataLoader setListener(LoadListener listener) {
        this.listener = listener;
        return this;
    }

    public AsyncDataLoader configure(String url, int requestId, boolean forceRefresh) {
        this.url = url;
        this.requestId = requestId;
        this.forceRefresh = forceRefresh;
        return this;
    }

    @Override
    public void run() {
        try {
            NetworkClient networkClient = NetworkClient.getInstance();
            Object json;
            // The url's content picks the fetch type; any url matching neither substring is
            // treated as JSON.
            if (url.contains("stkimg_android_mtk.asp")) {
                json = networkClient.fetchBitmap(url);
                // A bitmap fetch fails only when the status is nonzero and the result is null
                // together.
                if (networkClient.lastStatusCode != 0
                        && json == null) {
                    throw new Exception("server return null chart");
                }
            } else if (url.contains("SpPDANewsExport")) {
                json = networkClient.fetchText(url);
                if (json == null ||
                        networkClient.lastStatusCode != 0) {
                    throw new Exception("Get news data error!");
                }
            } else {
                // For JSON, a nonzero status fails first. Then "root" and its "rc" must exist, or
                // JSONException is thrown, and rc must be "0000", or the rc value becomes the
                // exception message.
                json = networkClient.fetchJson(url);
                if (networkClient.lastStatusCode != 0) {
                    throw new Exception("server return error JSON");
                }
                json = ((JSONObject) (json)).getJSONObject("root");
                // parse and check rc code
                String rc = ((JSONObject) json).getString("rc");
                if (!rc.equals("0000")) {
                    throw new Exception(rc);
                }
            }
            notifySuccess(json);
        } catch (Exception e) {
            // Every exception, including runtime ones such as a ClassCastException from the casts
            // above, is reported as a failure with the exception as the object.
            notifyFailure(e);
        }

    }
}
