/*
 * Shows a web page of stock quotes and feeds it live prices. When the page's TP request returns a
 * stock list command, the codes are stored in stockCodes, a snapshot query is sent and the push
 * listener is registered. Snapshot items and matching push items are posted to uiHandler, which
 * calls the page's StockPush script. uiHandler also sends the init data one second after page
 * load, and a refresh asked for before that is held in refreshPending until init runs. release
 * stops the subscription and clears the handler queue.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.finance.StockBatch;
import app.prefs2.FileStorage;

public class StockPushWebView extends TradeWebView {
    /**
     * Text after the first line of the last TP reply that held a stock list command, with line
     * breaks removed; empty until such a reply arrives.
     */
    private String filterData = "";
    /** The connection (NetworkManager server name) that the page's "TP" telegrams go out on. */
    public String serverName = "p";
    private ImageView filterButton;
    private Activity hostActivity;
    /**
     * Message codes for uiHandler; handleMessage compares against the literal values, so changing
     * a number here needs the matching branch changed too.
     */
    private final int msgFilter = 1;
    private final int msgHideProgress = 4;
    private final int msgInit = 0;
    private final int msgPushItem = 3;
    private final int msgRefresh = 2;
    private final int msgUnused = 5;
    private StockBatch parsedItems;
    /**
     * Added to NetworkManager by subscribePush. It receives push payloads from NetworkManager and
     * keeps only items whose code is in stockCodes.
     */
    public ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String command, String data) {
        }

        @Override
        public void onPayload(String command, String trade, byte[] data) {
            if (DebugLog.getLevel() > 0) {
                DebugLog.log(FileStorage.decodeUtf8Trimmed(data));
            }
            // Only the first item of each push batch is read.
            StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data);
            STKItem item = batch.items.get(0);
            // Null entries in stockCodes and a null item are skipped; a code listed twice posts
            // the same item once per match.
            for (int i = 0; i < StockPushWebView.this.stockCodes.length; i++) {
                if (!(StockPushWebView.this.stockCodes[i] == null || item == null || !StockPushWebView.this.stockCodes[i].equals(item.code))) {
                    // A tick with neither a deal price nor an up/down flag is dropped, and the
                    // return also ends the scan of the remaining codes.
                    if ((TextUtils.isEmpty(item.deal) || TextUtils.equals(item.deal, ""))
                            && (TextUtils.isEmpty(item.upDnFlag) || TextUtils.equals(item.upDnFlag, ""))) {
                        return;
                    }
                    // Posting through uiHandler makes the script call run on the handler's thread
                    // rather than the caller's.
                    Message msg = Message.obtain();
                    msg.obj = item;
                    msg.what = StockPushWebView.this.msgPushItem;
                    StockPushWebView.this.uiHandler.sendMessage(msg);
                }
            }
        }
    };
    private ProgressBar progressBar;
    /**
     * Set once the init data has been sent; requestRefresh checks it to decide between refreshing
     * now and deferring.
     */
    private boolean alreadyTagged = false;
    /**
     * A refresh asked for before init; message 0 clears it and sends message 2.
     */
    private boolean refreshPending = false;
    /**
     * Null until the first TP reply with a stock list; each later list replaces it wholesale.
     */
    private String[] stockCodes;
    // 0: send init data, 1/2: refresh filter, 3: push a quote to the page, 4: hide the progress bar
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Init order: page data first, then focus state 1, then any refresh held back by
            // requestRefresh.
            if (msg.what == 0) {
                StockPushWebView.this.sendInitData();
                StockPushWebView.this.alreadyTagged = true;
                StockPushWebView.this.sendFocusState(1);
                if (StockPushWebView.this.refreshPending) {
                    StockPushWebView.this.refreshPending = false;
                    StockPushWebView.this.uiHandler.sendEmptyMessage(StockPushWebView.this.msgRefresh);
                }
            } else if (msg.what == 1) {
                // Message 1 refreshes only when filter data has been received; message 2 refreshes
                // unconditionally.
                if (!TextUtils.isEmpty(StockPushWebView.this.getFilterData())) {
                    StockPushWebView.this.refreshFilter();
                }
            } else if (msg.what == 2) {
                StockPushWebView.this.refreshFilter();
            } else if (msg.what == 3) {
                StockPushWebView.this.pushStockItem((STKItem) msg.obj);
            } else if (msg.what == 4) {
                StockPushWebView.this.hideProgressBar();
            }
        }
    };

    /**
     * Keeps the activity for toasts and for the IFunction cast in onDataSent; the push listener is
     * added only later, by subscribePush.
     */
    public StockPushWebView(Activity activity) {
        super(activity);
        this.hostActivity = activity;
        this.parsedItems = new StockBatch();
        this.parsedItems.items = new ArrayList<>();
        if (NetworkManager.getInstance().containsPushListener(this.pushListener)) {
            NetworkManager.getInstance().removePushListener(this.pushListener);
        }
    }

    private void pushStockItem(STKItem data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stkid", data.code);
            obj.put("deal", data.deal);
            obj.put("flag", data.upDnFlag);
            obj.put("yclose", data.yClose);
            // Calls the page's StockPush(code, deal, '0', yClose) with the values placed inside
            // single quotes; the third argument is always '0'.
            loadUrlSafe("javascript:StockPush('" + data.code + "','" + data.deal + "','0','" + data.yClose + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isAlreadyTagged() {
        return this.alreadyTagged;
    }

    /**
     * Subscribes the codes under "P" and adds the listener at most once, so repeated stock lists
     * do not register it twice.
     */
    private void subscribePush() {
        PublishTelegram.getInstance().sendStockArray("P", this.stockCodes);
        if (!NetworkManager.getInstance().containsPushListener(this.pushListener)) {
            NetworkManager.getInstance().addPushListener(this.pushListener);
        }
    }

    /**
     * Requests current quotes once so the page has values before any push arrives; each parsed
     * item takes the same message 3 path as pushed items.
     */
    private void querySnapshot() {
        PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockList(this.stockCodes), new Listener() {
            @Override
            public void onMessage(TelegramResponse rs) {
                // Items are posted only when both the error and result codes are 0; any other
                // reply is ignored.
                if (rs.errorCode == 0 && rs.resultCode == 0) {
                    TelegramFactory.createTelegram(StockPushWebView.this.hostActivity, rs);
                    byte[] msg = AppConfigHelper.copyAll(rs.rawData);
                    StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, msg);
                    for (int i = 0; i < batch.items.size(); i++) {
                        Message sendMsg = Message.obtain();
                        sendMsg.obj = batch.items.get(i);
                        sendMsg.what = StockPushWebView.this.msgPushItem;
                        StockPushWebView.this.uiHandler.sendMessage(sendMsg);
                    }
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(StockPushWebView.this.hostActivity, "伺服器回應逾時。");
            }
        });
    }

    @Override
    protected boolean onPageFinishedOverride(WebView view, String url) {
        // Init is sent as message 0, 1000 ms after the page finishes loading.
        this.uiHandler.sendEmptyMessageDelayed(0, 1000);
        return super.onPageFinishedOverride(view, url);
    }

    @Override
    public void onDataSent(String strData, String txCode, final String callbackName) {
        // Only TP transactions are handled. Unlike the base class, this sends on serverName and
        // does not start the host function first.
        if (txCode.toUpperCase().equals("TP")) {
            PublishTelegram.getInstance().sendQueryRequest(serverName, "TP_SERVER", ACCInfo.getInstance().getTpProdId(), strData, new Listener() {
                @Override
                public void onMessage(TelegramResponse rs) {
                    if (rs.isSuccess()) {
                        String reSet = FileStorage.decodeUtf8Trimmed(rs.rawData);
                        // A stock list command after the first line selects the codes to query and subscribe
                        if (!TextUtils.isEmpty(reSet) && reSet.indexOf("\r\n") >= 0) {
                            // Everything after the first line, with all line breaks removed; e.g.
                            // reSet "A\r\nB;2330,2317;" gives "B;2330,2317;". A match on either
                            // command name sets the codes.
                            String serverCommand = reSet.substring(reSet.indexOf("\r\n")).replace("\r\n", "");
                            if (serverCommand.indexOf("PUSHSTKLST") >= 0 || serverCommand.indexOf("STKLST") >= 0) {
                                StockPushWebView.this.filterData = reSet.substring(reSet.indexOf("\r\n")).replace("\r\n", "");
                                // The page receives only the first line; the stock list part is
                                // kept out of the callback data.
                                reSet = reSet.substring(0, reSet.indexOf("\r\n"));
                                try {
                                    // Takes the text after the last ';' minus its final character:
                                    // filterData "PUSHSTKLST;2330,2317]" gives "2330,2317", split
                                    // into two codes. A list ending in ';' makes start exceed end,
                                    // which throws and is caught below.
                                    String parameter = StockPushWebView.this.filterData.substring(StockPushWebView.this.filterData.lastIndexOf(";") + 1, StockPushWebView.this.filterData.length() - 1);
                                    StockPushWebView.this.stockCodes = parameter.split(",");
                                    // The snapshot is requested before subscribing; both use the
                                    // codes just parsed.
                                    StockPushWebView.this.querySnapshot();
                                    StockPushWebView.this.subscribePush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The first reply line, with "JSON=" removed, is inserted unquoted as the
                        // data value, so it must already be valid JSON for the page to parse it.
                        String cmdString = String.format("{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":%s}", new Object[]{reSet.replace("JSON=", "")});
                        StockPushWebView.this.loadUrlSafe("javascript:" + callbackName + "('" + cmdString + "')");
                    } else {
                        // Error text joins both codes, e.g. errorCode 3 and resultCode 12 give
                        // "3.12:" followed by the message.
                        String errorCode = String.valueOf(rs.errorCode) + "." + String.valueOf(rs.resultCode);
                        StockPushWebView.this.sendErrorResponse("A101", errorCode + ":" + rs.message, callbackName);
                    }
                    ((IFunction) StockPushWebView.this.hostActivity).onStop2();
                    StockPushWebView.this.uiHandler.sendEmptyMessage(StockPushWebView.this.msgHideProgress);
                }

                @Override
                public void onDisconnect() {
                    StockPushWebView.this.sendErrorResponse("A101", "電文傳送逾時", callbackName);
                    ((IFunction) StockPushWebView.this.hostActivity).onStop2();
                    StockPushWebView.this.uiHandler.sendEmptyMessage(StockPushWebView.this.msgHideProgress);
                }
            });
        }
    }

    @Override
    public void onLoadingState(boolean isLoading) {
        if (this.filterButton != null) {
            if (!isLoading) {
                // 8 is View.GONE and 0 is View.VISIBLE, so the filter button shows only while the
                // page is loading.
                this.filterButton.setVisibility(8);
            } else {
                this.filterButton.setVisibility(0);
            }
        }
    }

    public void setFilterBtn(ImageView filterBtn) {
        this.filterButton = filterBtn;
    }

    public void setProgressBar(ProgressBar bar) {
        this.progressBar = bar;
    }

    private void hideProgressBar() {
        if (this.progressBar != null && this.progressBar.isShown()) {
            // 4 is View.INVISIBLE, which hides the bar but keeps its layout space.
            this.progressBar.setVisibility(4);
        }
    }

    /**
     * The page finished loading under a WebViewClient that the host set (which bypasses
     * onPageFinishedOverride): the init data is sent the same way.
     */
    public void initPage(StockPushWebView view, String accountKey) {
        // Posts init to the given view's handler with the same 1000 ms delay as
        // onPageFinishedOverride.
        view.uiHandler.sendEmptyMessageDelayed(view.msgInit, 1000);
    }

    /** Stops the quotes the page subscribed and drops the messages still queued for it. */
    public void release() {
        // A null token clears every queued callback and message, so a pending init, refresh or
        // quote no longer runs.
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.stockCodes != null && this.stockCodes.length > 0) {
            // Codes are sent comma-joined under "P", e.g. ["2330","2317"] becomes "2330,2317";
            // nothing is sent if no list ever arrived.
            PublishTelegram.getInstance().sendPushMessage("P", TextUtils.join(",", this.stockCodes));
        }
    }

    /**
     * Before init the request is only marked, so the page is not refreshed before it has its init
     * data.
     */
    public void requestRefresh() {
        if (!this.alreadyTagged) {
            this.refreshPending = true;
        } else {
            this.uiHandler.sendEmptyMessage(this.msgRefresh);
        }
    }
}
