/*
 * Keeps a vertical price ladder for one instrument and places the user's working orders on it.
 * loadItem builds the ladder around a reference price, one tick per row with the highest price at
 * index 0, and each build or extension adds at most 200 rows per side within the day's limits.
 * Lookups and extensions rely on that descending order. onItemUpdate moves the deal, last, high,
 * low and best-five marks and grows the ladder when a price falls outside it, while
 * processActiveReports and updateActiveReports attach order reports to rows or hold them in
 * waiting, unmatched or pending lists that the collect methods read back in one shared order.
 * loadItem must run before the update and report methods, which read currentItem, priceList and
 * centerPrice without null checks.
 */
package com.drateto.trade.seldarex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.garriro.FinanceDatabase;
import app.model.DualValue;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.settings.ColorRes;
import app.welbeto.ReportStore;
import app.util.DebugLog;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.seldarex.UpDnFlag;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.PriceNotFoundException;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import app.stock.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements ReportChangeListener so a Price row can hand back a report whose price was altered
 * (see onReportReplaced), and Comparator so ActiveReport values can be ordered by their time
 * field. Most methods that change the ladder are synchronized on this helper, and some also lock
 * the list itself.
 */
public class SeldaRexHelper implements Price.ReportChangeListener, Comparator<DualValue> {
    /**
     * Cleared and dropped by releaseModel; createModel builds a fresh SeldaRexPreference on each
     * call instead of reading this reference.
     */
    public WeakReference<SeldaRexPreference> modelRef;
    protected Activity activity;

    public List<ActiveReport> activeReports;
    public UserInfo userInfo;
    public UserDetailInfo userDetailInfo;

    /**
     * Price rows ordered from the highest price at index 0 to the lowest at the end;
     * binarySearchPrice and findPriceBinary depend on that order. loadItem creates it lazily and
     * then clears and refills the same object for each new item.
     */
    public LinkedList<Price> priceList;
    /**
     * The row the ladder is built and extended around; extendPriceList compares each new price
     * with it to pick the end to grow. In Deal position mode onItemUpdate moves it to the latest
     * deal row.
     */
    public Price centerPrice;
    /**
     * highPrice and lowPrice are set by buildPriceList when a newly created row reports isHigh or
     * isLow; lastPrice is the row holding the latest deal and is moved by onItemUpdate.
     */
    public Price highPrice;
    public Price lowPrice;
    public Price lastPrice;

    /**
     * Best-five rows keyed by the exact price string from the quote, for example "10.50"; both
     * maps are emptied on each onItemUpdate that carries a usable deal price and then refilled
     * from the quote.
     */
    public Map<String, Price> bestBuyPrices;
    public Map<String, Price> bestSellPrices;

    public STKItem currentItem;

    /**
     * Starts as Lock; only Deal lets isPriceChanged report a change, so in any other mode the
     * center row stays put when the deal price moves.
     */
    public PricePositionMode positionMode;

    /**
     * True when the quote shows a limit order in the best five; then market and range prices can
     * be looked up through the linear scan in findPriceByKey and a special limit row may sit in
     * the ladder.
     */
    private boolean bestFiveMode;

    /**
     * Bounds used by isInRange, isPriceInRange and buildPriceList only while limitEnabled is true;
     * loadItem sets both to 0 when limits are off.
     */
    private float upLimit;
    private float downLimit;
    private boolean limitEnabled;


    /**
     * unmatchedReports holds reports whose price lies outside the limits; waitingReports holds
     * range or market-priced reports that have no row. clearAll empties both, and the collect
     * methods read them after the ladder rows.
     */
    private List<ActiveReport> unmatchedReports;
    private List<ActiveReport> waitingReports;

    /**
     * Shared by all instances; getMarketCode returns marketCodeSecond for market types 03 and 04.
     */
    public static String marketCodeFirst,marketCodeSecond;



    private SeldaRexMarket market;
    private PriceListener listener;
    private FinanceDatabase dbHelper;
    private Properties properties;
    private ReportStore orderRuleChecker;
    private OrderStateCallback orderCallback;

    /**
     * Set by startMarginTrade before a request and reset by each listener callback, so only one
     * margin query is outstanding at a time.
     */
    private boolean publishing;
    private PopupWindow popupWindow;


    /**
     * initByMarket runs last so its market-specific hook sees the maps, messages and lists already
     * set up. The best-five maps are ConcurrentHashMap instances, so iterating them while entries
     * are added does not throw ConcurrentModificationException.
     */
    public SeldaRexHelper(Activity activity, SeldaRexMarket market) {
        this.activity = activity;
        this.market = market;
        this.positionMode = PricePositionMode.Lock;
        this.bestBuyPrices = new ConcurrentHashMap<String, Price>();
        this.bestSellPrices = new ConcurrentHashMap<String, Price>();
        this.properties= AppConfigHelper.getMessages(activity);
        this.unmatchedReports = new ArrayList<>();
        this.waitingReports = new ArrayList<>();
        this.initByMarket();
    }

    /**
     * Server results are passed to messageHandler on the main thread. what 5 shows the HTML
     * dialog, and with arg1 set to 1 it uses the stock-status title. what 3 shows a failure toast.
     * what 4 is posted on disconnect and is shown like what 3.
     */
    private void sendOrderToServer(UserDetailInfo userDetailInfo, final String mode){
        // The request text is built before the asynchronous call, so it carries the item code and
        // account as they are at the moment of sending.
        final String request = buildRequest(userDetailInfo,mode);
        PublishTelegram.getInstance().sendQueryRequest("p","TP_SERVER", ACCInfo.getInstance().getClientId(), request, new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // On success the HTML dialog is posted; when getType3007 is 2 and an ALERT text is
                // present, a second dialog follows with arg1 set to 1. Both callbacks clear
                // publishing at the end so startMarginTrade can send again.
                if (response.isSuccess()) {
                    new TelegramFactory();
                    Hashtable htRes = (Hashtable) TelegramFactory.createTelegram(activity, response).tp;
                    messageHandler.sendMessage(messageHandler.obtainMessage(5,htRes.get("HTML")));
                    if(TPParameters.getInstance().getType3007()==2&&(!TextUtils.isEmpty((CharSequence)htRes.get("ALERT")))){
                        messageHandler.sendMessage(messageHandler.obtainMessage(5,1,-1,htRes.get("ALERT")));
                    }

                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3,response.message));
                }
                publishing = false;
            }

            @Override
            public void onDisconnect() {
                // The timeout text comes from the messages loaded in the constructor, with a
                // built-in default when the key is missing.
                messageHandler.sendMessage(messageHandler.obtainMessage(4,SeldaRexHelper.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "資料交換逾時")));
                publishing = false;
            }
        });
    }

    /**
     * 尋找對應的等待委託單
     */
    private ActiveReport findMatchingWaiting(ActiveReport target) {
        // Matches by book number and side through matchesBookAndSide and returns the first hit in
        // insertion order; a null target or an empty queue yields null.
        if (waitingReports == null || waitingReports.isEmpty() || target == null) return null;
        for (ActiveReport report : waitingReports) {
            if (report.matchesBookAndSide(target)) return report;
        }
        return null;
    }

    /**
     * Linear lookup used in best-five mode. A key of N, M or NO_PRICE_VALUE returns the first row
     * flagged as market price; any other key is compared by float value, so "10.5" finds a row
     * stored as "10.50". A non-numeric key other than those three makes BigDecimal throw
     * NumberFormatException.
     */
    private Price findPriceByKey(String price) {
        if (priceList == null || priceList.isEmpty() || TextUtils.isEmpty(price)) return null;
        boolean isMarketOrder = price.equals("N") || price.equals("M") || price.equals(StockTypes.NO_PRICE_VALUE);

        for (Price p : priceList) {
            if (isMarketOrder && p.isMarketPrice()) {
                return p;
            } else if (!isMarketOrder && new BigDecimal(price).floatValue() == (new BigDecimal(p.price)).floatValue()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the first row from the top whose high or low flag is set, for type "hi" or "low";
     * any other type string returns null. priceList must not be null.
     */
    private Price findHiLowPrice(String type) {
        for (Price p : priceList) {
            if (type.equals("hi") && p.isHigh()) {
                return p;
            } else if (type.equals("low") && p.isLow()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Exact string comparison, so "10.5" does not match a row stored as "10.50"; returns -1 for an
     * empty price, a null or empty list, or no match.
     */
    private int indexOfPrice(String price, List<Price> closestPrices) {
        if (TextUtils.isEmpty(price) || closestPrices == null || closestPrices.isEmpty()) return -1;
        for (int i = 0; i < closestPrices.size(); ++i) {
            Price p = closestPrices.get(i);
            if (p.price.equals(price)) return i;
        }
        return -1;
    }

    /**
     * Wraps the message in an html body with the ACCOUNTS.css content placed first and shows it in
     * a WebView inside an AlertDialog whose only button closes it. Creating the WebView and dialog
     * needs the UI thread, which is why callers reach it through messageHandler.
     */
    private void showDialog(String title, String message) {
        DratetoWebView webView = new DratetoWebView(this.activity);
        StringBuffer stringBuffer = (new StringBuffer()).append("<html><body>").append(this.loadAccountsStyle()).append(message).append("</body></html>");
        webView.loadDataWithBaseURL("about:blank", stringBuffer.toString(), "text/html", "utf-8", (String)null);
        (new android.app.AlertDialog.Builder(this.activity)).setTitle(title).setView(webView).setPositiveButton("關　閉", null).show();
    }

    private void onViewMessage(View v) { }
    /**
     * Prepares a clone for its new price row: order volume is the cached order volume minus the
     * cancelled volume, deal volume comes from report (0 when null) and cancel volume is reset.
     * Example: orderVolume "10" and cancelVolume "3" give 7; an empty or "0" order volume gives 1.
     * A parse failure is printed and leaves active partly updated.
     */
    private void fillOrderQuantity(ActiveReport cached, ActiveReport active, ActiveReport report) {
        try {
            int volume = 0;
            if (!TextUtils.isEmpty(cached.detail.orderVolume)) {
                volume = Integer.parseInt(cached.detail.orderVolume);
            }

            int cancelVol = 0;
            if (!TextUtils.isEmpty(cached.detail.cancelVolume)) {
                cancelVol = Integer.parseInt(cached.detail.cancelVolume);
            }
            int orderVolume = volume == 0 ? 1 : volume - cancelVol;
            active.setDealVolume(report == null ? 0 : report.getDealVolume());
            active.setCancelVolume(0);
            active.setOrderVolume(orderVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills one best-five map from the quote. Entries that are all zeros such as "0" or "0.00" are
     * skipped but still advance index, so index keeps the quote position. A price without a row
     * gets a new Price, and at position 0 in best-five mode that new price is marked as a bound
     * market price. Existing rows are refreshed through updateBestFive, and each is stored under
     * the original string.
     */
    private void updateBestFive(Map<String, Price> dataMap, STKItem item, Price.BestFiveType type) {
        synchronized (dataMap) {
            int index = 0;
            String[] bestPrices;
            if (type == Price.BestFiveType.BUY) {
                bestPrices = item.buyPrice5;
            } else {
                bestPrices = item.sellPrice5;
            }

            StockTypes.hasLimitOrder(item, type.getType());
            for (String prString : bestPrices) {
                if (!TextUtils.isEmpty(prString)) {
                    if (prString.matches("^[0]+(\\.[0]+)?$")) {
                        index++;
                        continue;
                    }

                    Price price = findPrice(prString);
                    if (price == null) {
                        price = Price.create(prString, item, false);
                        if (index == 0 && this.bestFiveMode) {
                            price.setMarketPrice(true);
                            price.isBound = true;
                        }
                    } else {
                        price.updateBestFive(item);
                    }
                    dataMap.put(prString, price);
                }
                index++;
            }
        }
    }

    /**
     * Returns the first waiting report whose bookNo contains report.bookNo as a substring, so a
     * waiting entry with "A1,A2" matches a report with "A2"; returns null when none match.
     */
    private ActiveReport findWaitingReport(ActiveReport report) {
        if (this.waitingReports.isEmpty()) return null;
        ActiveReport waitingReport = null;
        Iterator<ActiveReport> waitingIter = this.waitingReports.iterator();

        while(true) {
            ActiveReport tempReport;
            do {
                if (!waitingIter.hasNext()) {
                    return null;
                }
                tempReport = waitingIter.next();
            } while(!tempReport.bookNo.contains(report.bookNo));

            waitingReport = tempReport;
            break;
        }

        return waitingReport;
    }

    /**
     * Attaches a report to a row and returns whether it could. For price alterations the helper
     * registers itself as the row's change listener once, so the row can call onReportReplaced to
     * move the report to its new price.
     */
    private boolean applyReportToPrice(Price price, ActiveReport active) {
        if (price == null) {
            DebugLog.log("The active report price not found for [" + active.toString() + "]");
            return false;
        }

        if (active.isAlterPrice()) {
            if (price.getChangeListener() == null) {
                price.setChangeListener(this);
            }
        }

        price.applyReport(active);
        if (active.isNewOrDeal()) {
            price.isSamePrice(active.getPrice());
        }
        return true;
    }

    /**
     * Applies a lightning report to its waiting counterpart, only when the order rule checker
     * contains the report's side; setOrderRuleChecker must have been called first. An alter-price
     * report updates the waiting price and places a new-order clone on the new row; an
     * alter-volume report subtracts the cancelled volume. A new, deal or delete report removes the
     * waiting entry when book numbers match exactly, otherwise it strips its own book numbers from
     * the comma list.
     */
    private void updateFirstReport(ActiveReport active, ActiveReport update) {
        if (this.getOrderRuleChecker().contains(active.bsMode)) {
            ActiveReport first = this.findWaitingReport(active);
            if (first == null) return;

            if (!active.isNewOrDeal() && !active.isDelete()) {
                if (active.isAlterPrice()) {
                    first.setPrice(active.getPrice());
                    Price price = this.findPrice(active.getPrice());
                    if (price != null) {
                        ActiveReport temp = active.clone();
                        temp.action = ActiveReport.ActionType.newOrder;
                        this.fillOrderQuantity(active, temp, update);
                        price.addReport(temp);
                        price.updateBidAndAskCount(active.bsMode);
                    } else {
                        DebugLog.log("【市價單改價價格不存在】" + active);
                    }
                } else if (active.isAlterVolume()) {
                    first.setOrderVolume(first.getOrderVolume() - active.getCancelVolume());
                }
            } else {
                if (first.bookNo.equals(active.bookNo)) {
                    this.waitingReports.remove(first);
                    return;
                }

                // bookNo and deleteOrderParam are parallel comma lists, and the i-th delete
                // parameter is kept or dropped together with the i-th book number. Example: bookNo
                // "A,B,C", deleteOrderParam "a,b,c" and an active bookNo "B" leave "A,C" and
                // "a,c". deleteOrderParam must have at least as many entries as bookNo.
                String[] firstBookNo = first.bookNo.split(",");
                String[] firstDVs = first.deleteOrderParam.split(",");
                String[] targetBookNo = active.bookNo.split(",");
                StringBuilder resBookNo = new StringBuilder();
                StringBuilder resDVs = new StringBuilder();

                for(int i = 0; i < firstBookNo.length; ++i) {
                    String fno = firstBookNo[i];
                    String fdv = firstDVs[i];
                    boolean exist = false;

                    for (String tno : targetBookNo) {
                        if (fno.equals(tno)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        resBookNo.append(fno).append(",");
                        resDVs.append(fdv).append(",");
                    }
                }

                // Drops the trailing comma left by the loop; both builders end in a comma together
                // because they are appended in pairs.
                if (resBookNo.length() > 0 && resBookNo.charAt(resBookNo.length() - 1) == ',') {
                    resBookNo.deleteCharAt(resBookNo.length() - 1);
                    resDVs.deleteCharAt(resDVs.length() - 1);
                }

                first.bookNo = resBookNo.toString();
                first.deleteOrderParam = resDVs.toString();
            }
        }
    }

    /**
     * Selects the detail entry on the shared UserGroup by id and account, then reads the user back
     * through getCurrentUser.
     */
    private UserInfo getUserInfo(String id, String account) {
        UserGroup group = UserGroup.getInstance();
        group.selectDetailById(0, id, account);
        return group.getCurrentUser();
    }

    /**
     * Market types 01, 02 and 06 are joined with the item type; 03 and 04 use the static
     * marketCodeSecond; anything else gives null. The result is passed to TickInfoUtil to choose
     * tick sizes.
     */
    private String getMarketCode(STKItem item) {
        String marketType = item.marketType;
        if (!marketType.equals("01") && !marketType.equals("02") && !marketType.equals("06")) {
            if (marketType.equals("03")) {
                marketType = marketCodeSecond;
            } else if (marketType.equals("04")) {
                marketType = marketCodeSecond;
            } else {
                marketType = null;
            }
        } else {
            marketType = item.marketType + item.type;
        }

        return marketType;
    }


    /**
     * Used by compare; anything not made only of digits, including "-5" or an empty string, counts
     * as 0.
     */
    private int parseIntSafe(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s) ? Integer.parseInt(s) : 0;
    }

    /**
     * The String constructor decodes the bytes with the platform default charset.
     */
    private String loadAccountsStyle() {
        byte[] styleBytes = FileStorage.readFile(activity, "ACCOUNTS.css");
        return new String(styleBytes);
    }
    /**
     * 處理等待的委託單
     */
    private int processPendingReports(Price price, ActiveReport active) {
        // Pending reports are deals or deletes that arrived before their new order. All entries
        // with the same book number are gathered first and removed after the loop, so the list is
        // not changed while it is being walked.
        int len = this.pendingReports.size();
        List<ActiveReport> temp = new ArrayList<>();

        for(int i = 0; i < len; i++) {
            ActiveReport e = this.pendingReports.get(i);
            if (e.bookNo.equals(active.bookNo)) {
                temp.add(e);
            }
        }

        // When no row exists and the new order is range or market priced, the early reports can
        // never be placed, so they are dropped. Otherwise the new order is applied before its
        // early reports, which act on it. Returns how many pending reports matched, for example 2
        // for one deal and one delete with that book number.
        if (price == null && Price.isRangeOrMarket(active.getPrice())) {
            for (ActiveReport e : temp) {
                this.pendingReports.remove(e);
            }
        } else if (!temp.isEmpty()) {
            this.applyReportToPrice(price, active);

            for (ActiveReport e : temp) {
                this.applyReportToPrice(price, e);
                this.pendingReports.remove(e);
            }
        }
        return temp.size();
    }

    /**
     * True when either side of the best five contains the NO_PRICE_VALUE marker.
     */
    private boolean hasLimitPrice(STKItem item) {
        return containsLimitMarker(item.buyPrice5) || containsLimitMarker(item.sellPrice5);

    }
    /**
     * Exact string match against NO_PRICE_VALUE; a null or empty array yields false.
     */
    private boolean containsLimitMarker(String[] arr) {
        if (arr == null || arr.length == 0) return false;
        for (String s : arr) {
            if (s.equals(StockTypes.NO_PRICE_VALUE)) return true;
        }
        return false;
    }

    /**
     * Lazily recreates the list so adding still works after it was set to null.
     */
    private void addUnmatchedReport(ActiveReport report) {
        if (this.unmatchedReports == null) {
            this.unmatchedReports = new ArrayList<>();
        }

        this.unmatchedReports.add(report);
    }

    /**
     * Semi-transparent red, green and yellow for highlighting, with alpha 70, 70 and 110 out of
     * 255.
     */
    public static final int COLOR_RED_ALPHA    = Color.argb(70, 255, 0, 0);
    public static final int COLOR_GREEN_ALPHA  = Color.argb(70, 0, 255, 0);
    public static final int COLOR_YELLOW_ALPHA = Color.argb(110,255,255,0);



    private final int defaultIndex  = -1;

    /**
     * Holds deals and deletes that arrived before the new order with the same book number;
     * processPendingReports drains them when that order shows up, and clearAll empties the list.
     */
    private LinkedList<ActiveReport> pendingReports     = new LinkedList<>();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * helper, so messages are handled there. Codes 3 and 4 show a long toast, 5 the HTML dialog, 6
     * passes a view to onViewMessage and 7 requests focus on a view.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4:
                case 3:
                    String message=(String)msg.obj;
                    Toast.makeText(activity,message,1).show();
                    break;
                case 5:
                    String html=(String)msg.obj;

                    ACCInfo.getInstance();
                    // The title defaults to the ALLOCATION_OF_MARGIN property; a positive arg1
                    // replaces it with a fixed title.
                    String tmpTitle=ACCInfo.getProperty("ALLOCATION_OF_MARGIN");
                    if (msg.arg1>0){
                        tmpTitle="個股狀態提示";
                    }
                    showDialog(tmpTitle,html);
                    break;
                case 6:
                    View v=(View)msg.obj;
                    onViewMessage(v);
                    break;
                case 7:
                    ((View)msg.obj).requestFocus();
                    break;
            }
        }
    };
    /**
     * 依市場別執行初始化
     */
    private void initByMarket() {
        if (market == SeldaRexMarket.STOCK) {
            this.onStockInit();
        } else if (market == SeldaRexMarket.TW_FUTURES || market == SeldaRexMarket.TW_OPTIONS) {
            this.onTwFuturesInit();
        } else if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
            onOverseasFuturesInit();
        }
    }

    /**
     * 將委託單存到等待佇列
     */
    private void addWaitingReport(ActiveReport report) {
        if (this.waitingReports == null) {
            this.waitingReports = new ArrayList<>();
        }
        this.waitingReports.add(report);
    }
    /**
     * 以二分搜尋尋找對應的 Price
     */
    private Price findPriceBinary(String priceString) {
        // Starts from the middle row; since rows descend, a higher target lies in 0..index and a
        // lower one in index..end. A target equal to the middle value skips both searches and
        // returns the middle row. Example: rows [10.2, 10.1, 10.0, 9.9, 9.8] and target 9.9 start
        // at index 2 and search 2..4. priceList must be non-empty and the key numeric.
        int index = this.priceList.size() / 2;

        Price centerPrice = priceList.get(index);

        float centerValue = Float.parseFloat(centerPrice.price);
        float targetValue = Float.parseFloat(priceString);

        if (targetValue > centerValue) {
            // 【漲】找現價上方（起始索引從 0 開始）
            index = binarySearchPrice(priceString, 0, index);
        } else if (targetValue < centerValue) {
            // 【跌】找現價下方（起始索引從 centerIndex 開始）
            index = binarySearchPrice(priceString, index, priceList.size() - 1);
        }

        // 結果處理
        if (index != -1) {
            return priceList.get(index);
        }

        DebugLog.log("findPrice " + priceString + " failed , not found !!");
        return null;
    }

    /**
     * Unlike isPriceInRange, this does not accept M or N and parses the string directly, so it
     * expects a numeric price. With limits off every price is in range; otherwise both bounds are
     * inclusive.
     */
    private Boolean isInRange(String priceString) {
        if (!this.limitEnabled) {
            return true;
        }
        float value = Float.parseFloat(priceString);
        return value <= this.upLimit && value >= this.downLimit;
    }

    /**
     * Needs a non-empty price that isPriceInRange accepts, so M and N pass and prices outside the
     * limits fail.
     */
    private boolean hasValidPrice(ActiveReport report) {
        return !TextUtils.isEmpty(report.price) && isPriceInRange(report.price);
    }


    /**
     * 建立及初始化 Price 物件
     */
    private Price createPrice(String priceString, STKItem itemData) {
        // The color comes from comparing the price with the previous close; display text and flags
        // are then set from the item's market type and data.
        int prColor = Price.priceColor(priceString, itemData.yClose);
        // 建立新的 Price 物件
        Price price = new Price(priceString, prColor);

        price.updateDisplayPrice(itemData.marketType);
        price.updateFromItem(itemData);

        return price;
    }

    /**
     * Resets the best-five state on each row in the chosen map before emptying it, so rows that
     * drop out of the quote lose their marks while staying in the ladder.
     */
    private void clearBestFive(Price.BestFiveType type) {
        Map<String, Price> bestFivePrices;
        if (type == Price.BestFiveType.BUY) {
            bestFivePrices = this.bestBuyPrices;
        } else {
            bestFivePrices = this.bestSellPrices;
        }

        for (Map.Entry<String, Price> entry : bestFivePrices.entrySet()) {
            Price price = entry.getValue();
            price.resetBestFive();
        }

        bestFivePrices.clear();
    }

    /**
     * 清除待處理報價佇列中的所有項目
     */
    private void clearPendingReports() {
        pendingReports.clear();
    }
    /**
     * 在買一或賣一價旁插入漲跌停市價檔位
     */
    private LinkedList<Price> insertLimitPrice(STKItem item, LinkedList<Price> prices) {
        if (prices == null) {
            prices = new LinkedList<>();
        }

        final String symbol = StockTypes.NO_PRICE_VALUE;
        Price limitPrice = Price.create(symbol, item, false);

        // The anchor is the deal price, or the second best-five entry on the side whose best price
        // is the NO_PRICE_VALUE marker.
        String price = item.deal;
        if (item.buy.equals(StockTypes.NO_PRICE_VALUE)) {
            price = item.buyPrice5[1];
        } else if (item.sell.equals(StockTypes.NO_PRICE_VALUE)) {
            price = item.sellPrice5[1];
        }

        // When the anchor has no row the list is returned unchanged. A buy-side marker puts the
        // limit row just above the anchor row, a sell-side marker just below it. Example: with the
        // anchor at index 3, the buy-side row takes index 3 and pushes the anchor to 4, while the
        // sell-side row takes index 4.
        int index = indexOfPrice(price, prices);
        if (index != -1) {
            if (item.buy.equals(StockTypes.NO_PRICE_VALUE)) {
                synchronized(prices) {
                    if (index == 0) {
                        prices.add(0, limitPrice);
                    } else {
                        prices.add(index, limitPrice);
                    }
                }
            } else if (item.sell.equals(StockTypes.NO_PRICE_VALUE)) {
                synchronized(prices) {
                    if (index == prices.size() - 1) {
                        prices.add(limitPrice);
                    } else {
                        prices.add(index + 1, limitPrice);
                    }
                }
            }
        }

        return prices;
    }

    /**
     * 檢查五檔價格內是否有漲停價或跌停價
     */
    private boolean hasBestFiveLimit(STKItem item) {
        if (item == null) return false;

        // 檢查買方五檔是否含漲停價
        if (this.isLimitInBestFive(item, Price.BestFiveType.BUY)) {
            return true; // 發現漲停
        }

        // 檢查賣方五檔是否含跌停價
        if (this.isLimitInBestFive(item, Price.BestFiveType.SELL)) {
            return true; // 發現跌停
        }

        return false;
    }

    /**
     * 檢查五檔價格中是否有價格等於漲跌停價
     */
    private boolean isLimitInBestFive(STKItem item, Price.BestFiveType type) {
        String[] bestPrices;
        if (type == Price.BestFiveType.BUY) {
            bestPrices = item.buyPrice5;
        } else {
            bestPrices = item.sellPrice5;
        }

        if (bestPrices == null || bestPrices.length == 0) return false;

        // Buy prices are compared with the up limit and sell prices with the down limit, by float
        // value; empty entries are skipped, and every other entry and the limit string must be
        // numeric for BigDecimal.
        String limitPriceString;
        if (type == Price.BestFiveType.BUY) {
            limitPriceString = item.upPrice; // 漲停價
        } else {
            limitPriceString = item.downPrice; // 跌停價
        }

        for (String priceString : bestPrices) {
            if (TextUtils.isEmpty(priceString) ) continue;
            if (new BigDecimal(limitPriceString).floatValue() == new BigDecimal(priceString).floatValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the price lies within the limits; a false result is what stops
     * extendPriceList from appending further.
     */
    private boolean checkPushPrice(Price priceData, int direction) {
        if (direction == 1) {
            Price topPrice = this.priceList.get(0);
            topPrice.compareTo(priceData);
        } else if (direction == -1) {
            Price bottomPrice = this.priceList.get(this.priceList.size() - 1);
            bottomPrice.compareTo(priceData);
        }

        boolean bFound = this.isPriceInRange(priceData.price);
        if (!bFound) {
            DebugLog.log("==============================================================");
            DebugLog.log(">>>>>>>>>> The Push price value " + priceData.price + " not exist <<<<<<<<<<");
            DebugLog.log("==============================================================");
        }

        return bFound;
    }

    /**
     * 建立中心價格（成交價，無則昨收）
     */
    private Price createCenterPrice(STKItem item) {
        String reference = getReferencePrice(item);
        return Price.create(reference, item, true);
    }

    /**
     * 透過此方法決定是否需要改變被選擇且需要被來回移動的Price
     */
    private boolean isPriceChanged(String priceString, String currentPrice) {
        // Only Deal mode reports a change, and only for a non-null price different from the
        // current one; every other mode returns false.
        boolean bChanged = priceString != null && !priceString.equals(currentPrice);
        switch (positionMode) {
            case Deal:
                return bChanged;
            default:
                break;
        }
        return false;
    }

    /**
     * Determines whether the price list should be extended for the given price.
     *
     * @param priceData The price to check.
     * @return {@code true} if the price is missing from the list or lies within 50 rows of an edge
     *         that is not a limit price; {@code false} otherwise.
     */
    private boolean canExtendPrice(Price priceData) {
        if (priceData == null) return true;

        // Retrieve top and bottom boundary prices
        Price topPrice = this.priceList.get(0);
        Price bottomPrice = this.priceList.get(this.priceList.size() - 1);

        // Find the index of the provided price within the current list
        int priceIndex = binarySearchPrice(priceData.price, 0, this.priceList.size() - 1);

        // If the price does not exist in the list, extension is allowed
        if (priceIndex == -1) {
            return true;
        }

        // An edge needs no extension when it is far enough away or already at the limit price
        boolean farFromTop = (priceIndex > 50 || topPrice.isLimitUp());
        // Example: in a 300-row list, a row at index 30 is near the top, so farFromTop is false
        // unless the top row is the up limit and the method returns true. A row at index 100, with
        // 200 rows below it, returns false.
        boolean farFromBottom = ((this.priceList.size() - priceIndex) > 50 || bottomPrice.isLimitDown());

        return !(farFromTop && farFromBottom);
    }


    /**
     * 建立漲跌停市價檔位
     */
    private Price createLimitPrice(STKItem item) {
        // Returns null outside best-five mode or for a null item. Otherwise the row is a bound
        // market row whose price is the best buy price when the buy side has a limit order, and
        // the best sell price otherwise.
        if (!this.bestFiveMode || item == null) return null;

        // 1. 以無價格標記建立
        Price price = this.createPrice(StockTypes.NO_PRICE_VALUE, item);

        // 2. 判斷買賣方向與初始化設定
        Price.BestFiveType type = Price.BestFiveType.BUY;
        boolean hasOrder = StockTypes.hasLimitOrder(item, type.getType());

        // 設置市價和綁定標誌
        price.setMarketPrice(true);
        price.isBound = true;

        // 3. 根據買賣方向設置價格
        price.price = hasOrder ? item.buyPrice5[0] : item.sellPrice5[0];

        // 4. 更新五檔顯示
        price.updateBestFive(item);

        // 5. 更新顯示價格
        price.updateDisplayPrice(null);

        return price;
    }

    /**
     * Keeps the limit row in step with best-five mode. In best-five mode it inserts the limit row;
     * with a buy-side limit order and a limit-up flag it unbinds the first limit-up row in the top
     * half, and otherwise with a sell-side order and a limit-down flag it searches from the end
     * toward the middle. Outside best-five mode it re-enables disabled rows and removes the market
     * row.
     */
    private void updatePriceFlags(STKItem itemData) {
        int hmIndex = -1;
        if (this.bestFiveMode) {
            this.priceList = this.insertLimitPrice(itemData, this.priceList);
            boolean hasBuy = StockTypes.hasLimitOrder(itemData, "buy");
            boolean hasSell = StockTypes.hasLimitOrder(itemData, "sell");
            int midPoint;
            Price hmPrice;
            if (hasBuy) {
                boolean isLimitUp = itemData.upDnFlag.equals(UpDnFlag.LIMIT_UP.getValue());
                midPoint = this.priceList.size() / 2;
                if (isLimitUp) {
                    for(hmIndex = 0; hmIndex < midPoint; ++hmIndex) {
                        hmPrice = this.priceList.get(hmIndex);
                        if (hmPrice.isLimitUp()) {
                            hmPrice.isBound = false;
                            break;
                        }
                    }
                }
            } else if (hasSell) {
                boolean isLimitDown = itemData.upDnFlag.equals(UpDnFlag.LIMIT_DOWN.getValue());
                hmIndex = this.priceList.size() - 1;
                midPoint = hmIndex / 2;
                if (isLimitDown) {
                    for(; hmIndex >= midPoint; --hmIndex) {
                        hmPrice = this.priceList.get(hmIndex);
                        if (hmPrice.isLimitDown()) {
                            hmPrice.isBound = false;
                            break;
                        }
                    }
                }
            }
        } else {
            synchronized (this.priceList) {
                Iterator iterator = this.priceList.iterator();
                int index = 0;

                while(iterator.hasNext()) {
                    Price prItem = (Price)iterator.next();
                    if (!prItem.isEnabled()) {
                        prItem.setEnabled(true);
                    } else if (prItem.isMarketPrice()) {
                        hmIndex = index;
                    }

                    ++index;
                }

                // A market row at either end is removed and the new end row is marked as bound; a
                // market row elsewhere is removed by the index found in the loop. At most one row
                // is removed per call.
                if (this.priceList.get(0).isMarketPrice()) {
                    this.priceList.remove(0);
                    this.priceList.get(0).isBound = true;
                } else if (this.priceList.get(this.priceList.size() - 1).isMarketPrice()) {
                    this.priceList.remove(this.priceList.size() - 1);
                    this.priceList.get(this.priceList.size() - 1).isBound = true;
                } else if (hmIndex != -1) {
                    this.priceList.remove(hmIndex);
                }
            }
        }

    }
    /**
     * Extends the price list with the provided price,
     * and returns the final price found after extension.
     *
     * @param priceString The price to extend the list with.
     * @return final price after extension, or null if not found.
     */
    private Price extendAndFindPrice(String priceString) throws PriceNotFoundException {
        Price priceData = Price.create(priceString, this.currentItem, false);
        // The lookup after the extension goes through findPrice, so the same key rules apply as
        // for any other lookup.
        extendPriceList(priceData, this.currentItem);
        return this.findPrice(priceString);
    }
    /**
     * Places a freshly loaded list of reports. Special prices are first resolved against the
     * current item, and reports that already have a row are skipped here. Without a row, range or
     * market prices and all-zero overseas prices wait, prices outside the limits become unmatched,
     * and other prices extend the ladder. Returns true when at least one extension produced a row;
     * extension failures are printed and the loop goes on.
     */
    private boolean matchReports(List<ActiveReport> reports) {
        boolean matched = false;
        for (ActiveReport report : reports) {
            if (Price.isSpecialPrice(report.price)) {
                report.price = Price.resolveLimitPrice(this.currentItem, report.price);
            }

            Price price = this.findPrice(report.price);
            if (price != null) {
                continue;
            }

            if (Price.isRangeOrMarket(report.price)) {
                this.addWaitingReport(report);
            } else if (STKItem.isOverseasItem(this.currentItem) && report.price.matches("^[0]+(\\.[0]+)?$")) {
                this.addWaitingReport(report);
            } else if (!Price.isSpecialPrice(report.price)) {
                if (!isInRange(report.price)) {
                    // 超出漲跌停範圍，歸入未配對清單
                    addUnmatchedReport(report);
                } else {
                    try {
                        price = extendAndFindPrice(report.price);
                        if (!matched) {
                            if (price != null) {
                                matched = true;
                            }
                        }
                    } catch (PriceNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return matched;
    }
    /**
     * Grows the ladder toward priceData until findPrice finds it. The direction is
     * priceData.compareTo(centerPrice), passed to appendPrices where 1 grows the top and any other
     * nonzero value the bottom; 0 means it equals the center and nothing is done. The loop ends
     * when the price is found, nothing more could be appended, or the price falls outside the
     * limits, and the last two cases throw PriceNotFoundException.
     */
    public boolean extendPriceList(Price priceData, STKItem itemData) throws PriceNotFoundException {
        String tempPrice = priceData.price;
        DebugLog.log("extendPriceList == " + tempPrice);
        if (tempPrice.equals(StockTypes.NO_PRICE_VALUE)) {
            throw new PriceNotFoundException(tempPrice);
        }

        int appendDirection = priceData.compareTo(this.centerPrice);
        if (appendDirection == 0) {
            return true;
        }

        boolean isValid = this.checkPushPrice(priceData, appendDirection);
        if (!isValid) {
            throw new PriceNotFoundException(tempPrice);
        }

        boolean searchCompleted = false;

        while(!searchCompleted && isValid) {
            int sizeBefore = this.appendPrices(appendDirection);
            isValid = sizeBefore > 0 && this.checkPushPrice(priceData, appendDirection);
            if (isValid) {
                searchCompleted = this.findPrice(tempPrice) != null;
            }
        }

        if (!isValid) {
            throw new PriceNotFoundException(tempPrice);
        }

        return true;
    }
    public void setOrderStateCallback(OrderStateCallback callback) {
        this.orderCallback = callback;
    }

    public Price findPrice(String key) {
        if (TextUtils.isEmpty(key)) return null;
        // 1. 非範圍/市場價的特殊價格直接返回 null
        if (Price.isSpecialPrice(key) && !Price.isRangeOrMarket(key)) {
            return null;
        }

        // 2. 範圍/市場價在非最佳五檔模式下無法找到，返回 null
        if (Price.isRangeOrMarket(key) && !this.bestFiveMode) {
            return null;
        }

        // 3. 根據模式調用對應的查找方法
        if (this.bestFiveMode) {
            return this.findPriceByKey(key);
        } else {
            return this.findPriceBinary(key);
        }
    }

    public void setPriceListener(PriceListener listener) {
        this.listener = listener;
    }
    /**
     * Scans rows from the top and returns the first whose findActiveReport matches the report,
     * independent of the report's price field.
     */
    public Price findPriceForReport(ActiveReport active) {
        for (Price price : priceList) {
            if (price.findActiveReport(active) != null) {
                return price;
            }
        }
        return null;
    }

    /**
     * Zero or an empty difference leaves the text color unchanged. Example: "-0.5" turns green and
     * "1.2" turns red.
     */
    public void setChangeTextColor(TextView textView, String strDiff) {
        float vals = TextUtils.isEmpty(strDiff) ? 0.0F : (new BigDecimal(strDiff)).floatValue();
        if (vals < 0.0F) {
            textView.setTextColor(this.activity.getResources().getColor(ColorRes.green));
        } else if (vals > 0.0F) {
            textView.setTextColor(this.activity.getResources().getColor(ColorRes.red));
        }

    }

    /**
     * Empty values show as "--" in both helpers; formatPrice also formats the number through
     * NumberUtil.
     */
    public String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) return "--";
        return NumberUtil.formatNumber(price);
    }

    public String defaultDash(String value) {
        if (TextUtils.isEmpty(value)) return "--";
        return value;
    }



    /**
     * 收集所有單號（bookNo）並以逗號合併
     */
    public String collectOrderIds(String bsMode, Price price) {
        StringBuffer result = new StringBuffer();

        // With a row given, only that row's book numbers are returned. Otherwise rows are read top
        // to bottom, then waiting, then unmatched reports, the same walk as getQuantityList, and
        // side matching on the queues ignores case.
        if (price != null) {
            result.append(price.joinBookNos(bsMode));
        } else {
            for (Price p : priceList) {
                if (!p.hasBookNos(bsMode)) continue;
                result.append(p.joinBookNos(bsMode)).append(",");
            }

            for (ActiveReport report : waitingReports) {
                if (!report.bsMode.equalsIgnoreCase(bsMode)) continue;
                result.append(report.bookNo).append(",");
            }

            for (ActiveReport report : unmatchedReports) {
                if (!report.bsMode.equalsIgnoreCase(bsMode)) continue;
                result.append(report.bookNo).append(",");
            }
        }

        // Removes the single trailing comma; each appended entry ends with one.
        if (result.length() > 0 && result.toString().endsWith(",")) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }
    /**
     * The order volumes of the side, comma-joined in the same order as collectOrderIds(bsMode,
     * null), so one index picks an order number and its volume.
     */
    public String getQuantityList(String bsMode) {
        StringBuffer result = new StringBuffer();
        for (Price p : priceList) {
            if (!p.hasBookNos(bsMode)) continue;
            result.append(p.getQuantityList(bsMode)).append(",");
        }
        for (ActiveReport report : waitingReports) {
            if (!report.bsMode.equalsIgnoreCase(bsMode)) continue;
            result.append(report.orderVolume).append(",");
        }
        for (ActiveReport report : unmatchedReports) {
            if (!report.bsMode.equalsIgnoreCase(bsMode)) continue;
            result.append(report.orderVolume).append(",");
        }
        if (result.length() > 0 && result.charAt(result.length() - 1) == ',') {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /*
     * 收集刪單參數並以逗號串接
     */
    public String collectReportKeys(String bsMode) {
        // Returns an empty string at once when there are no rows, even if the queues hold reports.
        // Rows count only when their volume on that side is positive, and queue entries without a
        // delete parameter are skipped, so there can be fewer entries than from collectOrderIds.
        if (this.priceList.isEmpty()) return "";
        StringBuffer result = new StringBuffer();

        for (Price price : priceList) {
            if (price.getSideVolume(bsMode) <= 0) continue;
            String item = price.joinDeleteParams(bsMode);
            if (!TextUtils.isEmpty(item)) {
                result.append(item).append(",");
            }
        }

        for (ActiveReport report : waitingReports) {
            if (TextUtils.isEmpty(report.deleteOrderParam) || !report.bsMode.equalsIgnoreCase(bsMode)) continue;
            result.append(report.deleteOrderParam).append(",");
        }

        for (ActiveReport report : unmatchedReports) {
            if (TextUtils.isEmpty(report.deleteOrderParam) || !report.bsMode.equalsIgnoreCase(bsMode)) continue;
            result.append(report.deleteOrderParam).append(",");
        }

        if (result.length() > 0 && result.charAt(result.length() - 1) == ',') {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * Processes an update of the current item's market data and updates price lists accordingly.
     * When market data (such as deal price and best five) changes,
     * this method refreshes the price list and best five collections.
     *
     * @param itemData Updated market data of the item to process.
     * @return {@code true} if the price list was updated; {@code false} otherwise.
     * @throws PriceNotFoundException When the deal price does not exist in the price list.
     */
    public synchronized boolean onItemUpdate(STKItem itemData) throws PriceNotFoundException {
        // Only proceed with update if the item code matches the current item's code.
        if (!itemData.code.equals(this.currentItem.code)) return false;

        // Determine if best-five mode should be enabled based on the market type.
        this.bestFiveMode = (this.market == SeldaRexMarket.STOCK) && this.hasLimitInBestFive(itemData);

        // The deal must be non-empty, not all zeros and an unsigned decimal: "12.5" passes, "0.00"
        // and "-1" fail. Without such a deal nothing below runs and false is returned.
        boolean shouldUpdatePriceList = false;

        // Process current deal price from the item if available and non-zero.
        if (!TextUtils.isEmpty(itemData.deal) && !itemData.deal.matches("^[0]+(\\.[0]+)?$") && itemData.deal.matches("^\\d+(\\.\\d+)?$")) {
            // Get the current deal price (e.g., latest trade price).
            String currentDealPrice = itemData.deal;

            // Try to find the existing price in the price list.
            Price priceData = this.findPrice(currentDealPrice);

            // A deal price with no row forces an extension; an existing row may still extend when
            // it lies within 50 rows of an edge that is not a limit, keeping room around the deal.
            if (priceData == null) {
                // If not found, create a new price entry and extend the price list.
                priceData = Price.create(currentDealPrice, itemData, false);
                shouldUpdatePriceList = this.extendPriceList(priceData, itemData);
            } else if (this.canExtendPrice(priceData)) {
                // If found and can be extended, extend the price list.
                shouldUpdatePriceList = this.extendPriceList(priceData, itemData);
            }

            // For the stock market, adjust price list according to flag changes.
            if (this.market == SeldaRexMarket.STOCK) {
                boolean needsUpdate = false;
                // The check expects a NO_PRICE_VALUE row in best-five mode and none otherwise; a
                // mismatch either way calls updatePriceFlags to insert or remove it.
                Price noLimitPrice = this.findPrice(StockTypes.NO_PRICE_VALUE); // Special no-limit price marker.

                // Adjust price list if best-five mode toggled or matching price appears/disappears.
                if ((this.bestFiveMode && noLimitPrice == null) || (!this.bestFiveMode && noLimitPrice != null)) {
                    needsUpdate = true;
                }

                if (needsUpdate) {
                    this.updatePriceFlags(itemData);
                    shouldUpdatePriceList = true;
                }
            }

            // If the deal price has changed, update the center price to track the new price.
            if (this.isPriceChanged(currentDealPrice, this.centerPrice.price)) {
                // The manual flag moves with the center, cleared on the old row and set on the new
                // one. findPrice must find the deal row here; the extension above either provided
                // it or threw.
                this.centerPrice.isManual = false;
                this.centerPrice = this.findPrice(currentDealPrice);
                this.centerPrice.isManual = true;
                this.centerPrice.updateDeal(itemData);
            }
            if (!itemData.deal.equals("0")) {

                // lastPrice is looked up the first time. When the deal moved, the old row gets one
                // more updateDeal with the new data before lastPrice switches rows, and the
                // current row is refreshed in every case.
                if (this.lastPrice == null) {
                    this.lastPrice = this.findPrice(itemData.deal);
                } else {
                    // Update last traded price if it has changed.
                    if (!this.lastPrice.isSamePrice(itemData.deal)) {
                        this.lastPrice.updateDeal(itemData);
                        this.lastPrice = this.findPrice(itemData.deal);
                    }
                }
                // Update the deal info for the last traded price.
                this.lastPrice.updateDeal(itemData);
            }

            // Clear existing best-five buy/sell quotes.
            this.clearBestFive(Price.BestFiveType.BUY);
            // Both maps are cleared before refilling so rows that left the best five are reset;
            // clearing afterwards would wipe the new quotes.
            this.clearBestFive(Price.BestFiveType.SELL);

            // Update the best five buy quotes if available.
            if (itemData.hasBuyPrice5()) {
                this.updateBestFive(this.bestBuyPrices, itemData, Price.BestFiveType.BUY);
            }

            // Update the best five sell quotes if available.
            if (itemData.hasSellPrice5()) {
                this.updateBestFive(this.bestSellPrices, itemData, Price.BestFiveType.SELL);
            }

            // Notify listener to refresh UI if available.
            if (this.listener != null) {
                this.listener.onRefresh();
            }

            Price tempPrice;
            // Handle high price quote
            if (!TextUtils.isEmpty(itemData.hi)) {
                // The row currently flagged high is refreshed first so its flag follows the new
                // data; if the high moved, the row at the new high price is refreshed too. With no
                // high in the quote, only the flagged row is refreshed.
                tempPrice = findHiLowPrice("hi");
                if (tempPrice == null) {
                    tempPrice = findPrice(itemData.hi);
                }
                if (tempPrice != null) {
                    tempPrice.updateFromItem(itemData);
                    if (!tempPrice.price.equals(itemData.hi)) {
                        findPrice(itemData.hi).updateFromItem(itemData);
                    }
                }
            } else {
                tempPrice = findHiLowPrice("hi");
                if (tempPrice != null) {
                    tempPrice.updateFromItem(itemData);
                }
            }

            // Handle low price quote
            if (!TextUtils.isEmpty(itemData.low)) {
                // Same steps as for the high, using the low flag and the low price.
                tempPrice = findHiLowPrice("low");
                if (tempPrice == null) {
                    tempPrice = findPrice(itemData.low);
                }
                if (tempPrice != null) {
                    tempPrice.updateFromItem(itemData);
                    if (!tempPrice.price.equals(itemData.low)) {
                        findPrice(itemData.low).updateFromItem(itemData);
                    }
                }
            } else {
                tempPrice = findHiLowPrice("low");
                if (tempPrice != null) {
                    tempPrice.updateFromItem(itemData);
                }
            }
        }
        return shouldUpdatePriceList;
    }

    /**
     * 批次處理一組 ActiveReport 資料，將委託回報套用到對應的價格檔位。
     *
     * @param reports 欲處理的 {@link ActiveReport} 資料列表。
     * @return 若價格列表因此擴展則回傳 {@code true}；否則回傳 {@code false}。
     */
    public synchronized boolean processActiveReports(List<ActiveReport> reports) {
        boolean shouldRefresh = false;
        List<ActiveReport> markedForRemoval = new ArrayList<>();
        // Reports for other instruments are skipped by comparing their idCode with getItemCode of
        // the current item, which strips a leading "*" and may swap a futures suffix.
        String theIdCode = this.getItemCode(this.currentItem);
        ActiveReport newReport;
        for (ActiveReport report : reports) {
            // 如果 idCode 不是當前商品代碼，則跳過此 report
            if (!report.idCode.equals(theIdCode)) continue;

            try {
                Price price = null;
                // Reports without an active type are placed by price: range or market prices with
                // no row are collected and later removed from activeReports, all-zero overseas
                // prices are skipped, and other missing prices extend the ladder.
                if (!report.hasActiveType()) {
                    DebugLog.log("ActiveReport == " + report);
                    // 僅在價格位於有效範圍內時尋找價格檔位
                    if (this.hasValidPrice(report)) {
                        price = this.findPrice(report.price);
                        if (price == null) {
                            if (Price.isRangeOrMarket(report.price)) {
                                markedForRemoval.add(report);
                                continue;
                            }

                            if (STKItem.isOverseasItem(this.currentItem) && report.price.matches("^[0]+(\\.[0]+)?$")) {
                                continue;
                            }

                            price = this.extendAndFindPrice(report.price);
                            shouldRefresh = true;
                        }
                    }
                } else {
                    DebugLog.log("ActiveReport == " + report);
                    // Typed reports go on unless they are new range or market orders outside
                    // best-five mode; such orders get no row here.
                    if (!report.isNewOrder() || !Price.isRangeOrMarket(report.price) || this.bestFiveMode) {
                        if (report.isDelete()){
                            DebugLog.log("動態退單|刪單");
                        }
                        // Overseas market orders, priced all zeros, can arrive before or after
                        // their deals. A new one cancels a pending early deal with the same book
                        // and side, or else waits in waitingReports; returning here ends
                        // processing of the whole batch.
                        if (STKItem.isOverseasItem(this.currentItem)) {
                            if (report.isNewOrder() && report.getPrice().matches("^[0]+(\\.[0]+)?$")) {
                                DebugLog.log("海期市價單== " + report);
                                ActiveReport firstReport = null;
                                // 尋找先成交後委託的對應回報
                                if (this.pendingReports != null && !this.pendingReports.isEmpty()) {
                                    for (ActiveReport r : this.pendingReports) {
                                        if (r.matchesBookAndSide(report)) {
                                            firstReport = r;
                                            break;
                                        }
                                    }
                                }

                                if (firstReport != null) {
                                    DebugLog.log("海期市價單 == 移除先成交後委託(" + firstReport.bookNo + ")!!!");
                                    pendingReports.remove(firstReport);
                                } else {
                                    DebugLog.log("海期市價單，新委託單(" + report.bookNo + ")!!!");
                                    this.waitingReports.add(report);
                                }
                                return false;
                            }
                            else if (!report.isNewOrder()) {
                                // 依據委託找到對應的價格檔位
                                price = this.findPriceForReport(report);
                                // A non-new overseas report with no row belongs to a waiting
                                // market order or arrived before it; without a waiting match it is
                                // queued as pending. An alter-price moves the waiting order onto
                                // its new row as a fresh new order and returns whether the ladder
                                // had to grow; an alter-volume copies the volume; a deal or delete
                                // clears the waiting entry or, failing that, is queued.
                                if (price == null) {
                                    // 查詢市價單待處理回報
                                    ActiveReport pendingReport = this.findMatchingWaiting(report);
                                    DebugLog.log("海期 (" + report.action + ") == " + report);
                                    // 代表市價單先成交後委託，先成交
                                    if (pendingReport == null) {
                                        DebugLog.log("海期市價單，先成交後委託單(" + report.bookNo + ")!!!");
                                        this.pendingReports.add(report);
                                        return false;
                                    }
                                    if (!report.isNewOrDeal() && !report.isDelete()) {
                                        // 改價
                                        if (report.isAlterPrice()) {
                                            boolean extended = true;
                                            Price specifiedPrice = this.findPrice(report.price);
                                            if (specifiedPrice != null) {
                                                extended = false;
                                            }
                                            if (specifiedPrice == null) {
                                                specifiedPrice = this.extendAndFindPrice(report.price);
                                            }

                                            this.waitingReports.remove(pendingReport);
                                            newReport = report.clone();
                                            newReport.action = ActiveReport.ActionType.newOrder;
                                            // 加入新的價格檔位
                                            specifiedPrice.addReport(newReport);
                                            specifiedPrice.updateBidAndAskCount(newReport.bsMode);
                                            return extended;
                                        }
                                        // 改量
                                        if (report.isAlterVolume()) {
                                            pendingReport.volume = report.volume;
                                            return false;
                                        }
                                    } else {
                                        price = this.findPriceForReport(report);
                                        if (price == null) {
                                            pendingReport = this.findMatchingWaiting(report);
                                            if (pendingReport != null) {
                                                DebugLog.log("海期市價單 == 成交，移除市價單cached資料!!!");
                                                waitingReports.remove(pendingReport);
                                                return false;
                                            }
                                            DebugLog.log("海期 == 先成交後委託!!!!");
                                            this.pendingReports.add(report);
                                            return false;
                                        }
                                    }
                                }
                            }
                        }

                        // Range or market reports outside best-five mode have no row; they only
                        // update their waiting counterpart through updateFirstReport and are not
                        // applied.
                        if (Price.isRangeOrMarket(report.price) && !this.bestFiveMode) {
                            DebugLog.log("[閃電市價單主回] >> " + report);
                            for (ActiveReport waiting : this.waitingReports) {
                                if (waiting.matchesBookAndSide(report)) {
                                    DebugLog.log("[閃電市價單主回更新] (閃電查詢) >> " + waiting);
                                    this.updateFirstReport(report, waiting);
                                    break;
                                }
                            }
                            continue;
                        }
                        // Prices outside the limits go to unmatchedReports and are not applied;
                        // with limits off nothing is filtered.
                        if (!this.isInRange(report.price)) {
                            this.addUnmatchedReport(report);
                            continue;
                        }
                        // For changes, the row is found through the report itself. A deal or
                        // delete with no row arrived before its new order and is queued; it still
                        // reaches applyReportToPrice below with a null row, which only logs.
                        if (!report.isNewOrder()) {
                            // 依據委託找到對應的價格檔位
                            price = this.findPriceForReport(report);
                            if (price == null && (report.isNewOrDeal() || report.isDelete())) {
                                DebugLog.log("===> 先" + (report.isNewOrDeal() ? "成交" : "刪單") + "後委託 == " + report);
                                this.pendingReports.add(report);
                            }
                        }
                        else {
                            // 新委託
                            if (price == null) {
                                // New orders try their own price, then any row already holding the
                                // report, then an extension; shouldRefresh records whether that
                                // extension produced the row.
                                if (!TextUtils.isEmpty(report.getPrice())) {
                                    price = this.findPrice(report.getPrice());
                                }

                                if (price == null) {
                                    price = this.findPriceForReport(report);
                                }

                                if (price == null) {
                                    price = this.extendAndFindPrice(report.getPrice());
                                    if (price == null) {
                                        shouldRefresh = false;
                                    } else {
                                        shouldRefresh = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // When queued reports for this book number are waiting, processPendingReports
                // applies the new order together with them. Moving on to the next report here
                // avoids applying the new order a second time.
                if (!this.pendingReports.isEmpty() && report.isNewOrder() && this.processPendingReports(price, report) > 0) {
                    continue;
                }
                // Any exception for one report is printed and the loop moves on to the next
                // report.
                this.applyReportToPrice(price, report);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removal from activeReports happens after the loop; activeReports must have been set by
        // updateActiveReports whenever a report is marked.
        if (!markedForRemoval.isEmpty()) {
            for (ActiveReport report : markedForRemoval) {
                activeReports.remove(report);
            }
        }
        return shouldRefresh;
    }
    /**
     * Gets the current index of the center price in the price list.
     *
     * @return The index of the center price, or 0 if the price list is empty or null.
     */
    public int getCenterIndex() {
        // Check if price list is valid and not empty, and center price is not null
        if (currentItem == null || centerPrice == null || priceList == null || priceList.isEmpty()) {
            return 0; // Return default index if data is invalid or missing
        }

        // indexOf returns -1 when no element equals the center row.
        return priceList.indexOf(this.centerPrice);
    }
    public STKItem getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Uses the fragment's resources once it is added, otherwise the activity's default display,
     * and with neither returns an empty DisplayMetrics. ownerFragment must not be null.
     */
    public DisplayMetrics getDisplayMetrics3(Activity ownerActivity, Fragment ownerFragment) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (ownerFragment.isAdded()) {
            displayMetrics = ownerFragment.getContext().getResources().getDisplayMetrics();
        } else if (ownerActivity != null) {
            WindowManager windowManager = (WindowManager)ownerActivity.getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    public void setOrderRuleChecker(ReportStore orderRuleChecker) {
        this.orderRuleChecker = orderRuleChecker;
    }

    /**
     * 對於台指期來說查 quote 用的 id 可能會長度不符，所以有時製作 key 的商品代號要稍做調整
     */
    public String getItemCode(STKItem item) {
        String idCode;
        // Example: "*ABCFF" becomes "ABCFF", and in the TW_FUTURES market with a current item of
        // market type 03, an ending of FF or WW is replaced by futureDV, giving "ABC" plus
        // futureDV. The market type is read from currentItem, not from item.
        if (item.code.startsWith("*")) {
            idCode = item.code.substring(1);
        } else {
            idCode = item.code;
        }

        if (this.market == SeldaRexMarket.TW_FUTURES && this.currentItem.marketType.equals("03")) {
            String suffix = idCode.substring(idCode.length() - 2);
            String prefix = idCode.substring(0, idCode.length() - 2);
            if (suffix.equals("FF") || suffix.equals("WW")) {
                idCode = prefix + item.futureDV;
            }
        }

        return idCode;
    }

    public boolean checkOrderQuantity(String amount,String tag) {
        boolean conform = true;
        ACCInfo.getInstance();
        String msg=null;
        // The pattern needs a first digit from 1 to 9, so "0", "05", "" and "1.5" fail. Each
        // failure shows its own toast and returns false.
        if (!amount.matches("^[1-9]+\\d*$")) {
            Toast.makeText(this.activity, ACCInfo.getProperty("SELDAREX_ERROR_NUMBER_FORMAT"), 1).show();
            conform = false;
        } else {
            boolean isACCInfo=ACCInfo.getInstance().getSeldaRexSplitOrder();
            // The split-order limit from STOCK_ORDER_VOL_SPLIT_MAX applies only for stock when
            // both the ACCInfo split-order flag and the per-user stockSplitOrder preference are
            // on. Otherwise getMaxQuantity decides, with tag passed as the account id.
            if (isACCInfo&&this.isStockSplitOrder()&&this.market==SeldaRexMarket.STOCK){
                String maxStockOrderStr=TPLibAdapter.getInstanceFor(this.activity).buildMessage("STOCK_ORDER_VOL_SPLIT_MAX", "5000");
                int maxStockOrder=Integer.parseInt(maxStockOrderStr);
                int curStockOrder=Integer.parseInt(amount);
                if (curStockOrder>maxStockOrder){
                    ACCInfo.getInstance();
                    msg=ACCInfo.getPropertyFormatted("SELDAREX_ERROR_OVER_MAX_SINGLE_COUNTS", maxStockOrderStr);
                    Toast.makeText(this.activity, msg, 1).show();
                    conform = false;
                }
            }else{
                int maxQuantity = this.getMaxQuantity(this.market, tag);
                int currentOrderAmount = Integer.parseInt(amount);

                if (currentOrderAmount > maxQuantity) {
                    ACCInfo.getInstance();
                    msg=ACCInfo.getPropertyFormatted("SELDAREX_ERROR_OVER_MAX_SINGLE_COUNTS", String.valueOf(maxQuantity));
                    Toast.makeText(this.activity, msg, 1).show();
                    conform = false;
                }
            }

        }

        return conform;
    }

    /**
     * Unlike parseIntSafe, a non-numeric value throws NumberFormatException.
     */
    public int parseIntOrZero(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public SeldaRexMarket getMarket() {
        return this.market;
    }

    /**
     * Stock reads O_Q_LIMIT and overseas futures EO_ORDER_LIMIT. Futures and options choose
     * between a standard and an other limit, and the account gets the other limit only when its id
     * is in the comma list, for example accountId "B2" with list "A1,B2". Any other market returns
     * 0, and each property read must be a valid integer.
     */
    public int getMaxQuantity(SeldaRexMarket market, String accountId) {
        int maxQuantity = 0;
        ACCInfo.getInstance();
        if (market == SeldaRexMarket.STOCK) {
            maxQuantity = Integer.parseInt(ACCInfo.getProperty("O_Q_LIMIT"));
        } else {
            boolean isTwFutures;
            if (market != SeldaRexMarket.TW_FUTURES && market != SeldaRexMarket.TW_OPTIONS) {
                if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
                    maxQuantity = Integer.parseInt(ACCInfo.getProperty("EO_ORDER_LIMIT"));
                }
            } else {
                isTwFutures = market == SeldaRexMarket.TW_FUTURES;
                String standardAmountKey ;
                String maxAmountKey ;
                String orderIdList ;

                if (isTwFutures) {
                    standardAmountKey = "FO_F_LIMIT";
                    maxAmountKey = "FO_F_LIMIT_OTHER";
                    orderIdList = "FO_F_LIMIT_OTHERID";
                } else {
                    standardAmountKey = "FO_O_LIMIT";
                    maxAmountKey = "FO_O_LIMIT_OTHER";
                    orderIdList = "FO_O_LIMIT_OTHERID";
                }

                int standardQuantity = Integer.parseInt(ACCInfo.getProperty(standardAmountKey));
                int otherQuantity = Integer.parseInt(ACCInfo.getProperty(maxAmountKey));
                String otherOrderIds = ACCInfo.getProperty(orderIdList);
                maxQuantity = containsOrderId(otherOrderIds, accountId) ? otherQuantity : standardQuantity;
            }
        }

        return maxQuantity;
    }

    public ReportStore getOrderRuleChecker() {
        return this.orderRuleChecker;
    }

    /**
     * Builds a new preference object on each call; getModelValue reads quoteDisplayMode from such
     * a fresh object.
     */
    public SeldaRexPreference createModel() {
        return new SeldaRexPreference(this.activity);
    }

    /**
     * Hooks with empty bodies, one per market, called by initByMarket from the constructor.
     */
    public void onStockInit() { }
    public void onTwFuturesInit() { }
    public void onOverseasFuturesInit() { }

    /**
     * Builds up to 200 rows beyond startPrice, excluding it, one tick at a time from TickInfoUtil.
     * Rising prices are inserted at the front, so the result descends from the farthest price;
     * falling prices are appended. Example with a steady 0.05 tick upward from 10.00: 10.05 is
     * added first, then 10.10 in front of it, giving [..., 10.10, 10.05].
     */
    public synchronized List<Price> buildPriceList(STKItem item, String startPrice, int direction) {
        LinkedList<Price> result = new LinkedList();
        Price prevPrice = null;
        boolean isAscending = direction == 1;
        boolean isLimitInBestFive = this.bestFiveMode && containsLimitMarker(isAscending ? item.buyPrice5 : item.sellPrice5);
        boolean isLimitAt = isLimitInBestFive && this.isLimitInBestFive(item, isAscending ? Price.BestFiveType.BUY : Price.BestFiveType.SELL);
        String riskControlCode = this.getMarketCode(item);

        for(int numPrices = 0; numPrices < 200; ++numPrices) {
            TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(item.marketType, riskControlCode, startPrice);
            // prevPrice is the row added in the previous round: the front for rising prices, the
            // end for falling ones.
            prevPrice = null;
            if (isAscending) {
                if (numPrices != 0) {
                    prevPrice = result.get(0);
                }
            } else if (numPrices != 0) {
                prevPrice = result.get(numPrices - 1);
            }

            String currentPrice;
            if (isAscending) {
                currentPrice = NumberUtil.add(startPrice, tickInfo.tick);
            } else {
                currentPrice = NumberUtil.subtract(startPrice, tickInfo.tick);
                // When tickInfo.isAtMin reports the start price and the first result is still
                // positive, the previous tick info from TickInfoUtil replaces it and the step is
                // recomputed.
                if (Float.parseFloat(currentPrice) > 0.0F && tickInfo.isAtMin(startPrice)) {
                    TickInfo prevTickInfo = TickInfoUtil.getInstance().getPreviousTick(item.marketType, riskControlCode, tickInfo);
                    if (prevTickInfo != null) {
                        tickInfo = prevTickInfo;
                    }

                    currentPrice = NumberUtil.subtract(startPrice, tickInfo.tick);
                }
            }

            startPrice = TradeUtility.formatAmount(currentPrice);
            Price priceData;
            // Falling to zero or below ends the build and marks the last row added as a bound.
            if (!isAscending && Float.parseFloat(startPrice) <= 0.0F) {
                if (prevPrice != null) {
                    prevPrice.isBound = true;
                }

                return result;
            }

            if (this.limitEnabled) {
                if (isAscending) {
                    // Crossing the limit normally ends the build with the last row as bound. When
                    // best-five mode shows a limit order at the limit price on that side, one
                    // limit row is created beyond the limit and the previous row is unbound; on
                    // the next round prevPrice is that market row, which ends the build.
                    if (Float.parseFloat(startPrice) > this.upLimit) {
                        if (!isLimitInBestFive || !isLimitAt) {
                            if (prevPrice != null) {
                                prevPrice.isBound = true;
                            }

                            return result;
                        }

                        if (prevPrice != null && prevPrice.isMarketPrice()) {
                            return result;
                        }

                        if (prevPrice != null) {
                            prevPrice.isBound = false;
                        }

                        priceData = this.createLimitPrice(item);
                    } else {
                        priceData = this.createPrice(startPrice, item);
                    }
                } else if (Float.parseFloat(startPrice) < this.downLimit) {
                    if (!isLimitInBestFive || !isLimitAt) {
                        if (prevPrice != null) {
                            prevPrice.isBound = true;
                        }

                        return result;
                    }

                    if (prevPrice != null && prevPrice.isMarketPrice()) {
                        return result;
                    }

                    if (prevPrice != null) {
                        prevPrice.isBound = false;
                    }

                    priceData = this.createLimitPrice(item);
                } else {
                    priceData = this.createPrice(startPrice, item);
                }
            } else {
                priceData = this.createPrice(startPrice, item);
            }

            if (isAscending) {
                result.add(0, priceData);
                if (priceData.isHigh()) {
                    this.highPrice = priceData;
                }
            } else {
                result.add(priceData);
                if (priceData.isLow()) {
                    this.lowPrice = priceData;
                }
            }

            // lastPrice follows any newly built row that carries the deal flag.
            if (priceData.isDeal) {
                this.lastPrice = priceData;
            }
        }

        return result;
    }
    public String getModelValue() {
        return this.createModel().quoteDisplayMode;
    }

    /**
     * Uses the deal price unless it is empty, "0" or the item is suspended, then the previous
     * close unless it is empty or "0"; otherwise null.
     */
    public String getReferencePrice(STKItem item) {
        return !TextUtils.isEmpty(item.deal) && !item.deal.equals("0") && !StockTypes.isSuspended(item.marketType, item.deal) ? item.deal : (!TextUtils.isEmpty(item.yClose) && !item.yClose.equals("0") ? item.yClose : null);
    }
    public boolean isStockSplitOrder() {
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        String id = UserGroup.getInstance().getCurrentUser().getDecodedId();

        // Preferences are opened per user under a name made from the decoded id without its first
        // character plus a fixed suffix; the flag defaults to false.
        prefs.openPreferencesWithMode((id.substring(1) + "_SeldaRexPreference"), 0);
        return prefs.getBoolean3("stockSplitOrder", false);

    }
    /**
     * Called by a row that dropped a report after a price alteration. The new price is the
     * report's own price for overseas items and its detail order price otherwise; a missing row is
     * added by extending the ladder, and an extension error ends the call without placing the
     * report.
     */
    @Override
    public void onReportReplaced(Price price, ActiveReport active, ActiveReport update) {
        if (active.isAlterPrice()) {
            String price1;
            if (STKItem.isOverseasItem(this.currentItem)) {
                price1 = active.price;
            } else {
                price1 = active.detail.orderPrice;
            }

            Price specifiedPrice = this.findPrice(price1);
            if (specifiedPrice == null && !TextUtils.isEmpty(price1)) {
                try {
                    specifiedPrice = this.extendAndFindPrice(price1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // specifiedPrice can still be null here when price1 is empty. The report has already
            // left its old row, and with no new row it is not placed again.
            if (specifiedPrice == null) return;
            ActiveReport temp = active.clone();
            temp.action = ActiveReport.ActionType.newOrder;
            this.fillOrderQuantity(active, temp, update);
            // 加入新的價格檔位
            specifiedPrice.addReport(temp);
            specifiedPrice.updateBidAndAskCount(active.bsMode);
        }
    }
    /**
     * Exact match against each comma-separated id with no trimming, so " B2" does not match "B2".
     */
    protected boolean containsOrderId(String orderIds, String searchId) {
        String[] cached = orderIds.split(",");
        boolean result = false;

        for (String e : cached) {
            if (searchId.equals(e)) {
                result = true;
            }
        }
        return result;
    }

    public String buildRequest(UserDetailInfo tempUserDetailInfo, String mode) {
        // The user is looked up by the detail's bid and account, and the request uses that user's
        // stock detail together with the current item code, the mode and a fixed "0" argument.
        UserInfo userInfo=getUserInfo(tempUserDetailInfo.getBid(),tempUserDetailInfo.getAc());
        return TradeRequestBuilder.buildW3007Request(userInfo.getDecodedId(),userInfo.getMp(),
                userInfo.getStockDetail().getBid(),userInfo.getStockDetail().getAc(), this.currentItem.code,
                userInfo.getKey(), mode, "0", CommonInfo.buildKey(),
                ACCInfo.getInstance().getPhoneIP(), DeviceConfig.setting11, AppConfigHelper.getServerTime(),
                ACCInfo.getInstance().getClientId());
    }


    /*
     * 確認是否有任何委託尚未被成交或刪除
     */
    public boolean hasOpenReports(String mode) {
        // Rows are checked top to bottom, then waiting and unmatched reports, where the side is
        // matched ignoring case.
        for (Price price : priceList) {
            if (!price.getReports(mode).isEmpty()) {
                return true;
            }
        }

        if (this.hasSideReports(this.waitingReports, mode) || this.hasSideReports(this.unmatchedReports, mode)) {
            return true;
        }
        return false;
    }

    private boolean hasSideReports(List<ActiveReport> reports, String mode) {
        for (ActiveReport report : reports) {
            if (report.bsMode.equalsIgnoreCase(mode)) return true;
        }
        return false;
    }

    /**
     * Checks whether this item supports limit price validation.
     *
     * @return {@code true} if the item type supports limit price checking, {@code false} otherwise.
     */

    public boolean isLimitPriceValid(STKItem item) {
        // Example: an up limit of 9995 turns limits off for types 01 and 02, as does a down limit
        // of 0.01.
        if (item.marketType.equals("01") || item.marketType.equals("02")) {
            // 漲跌停須在 9990 與 0.01 之內
            return !(Float.parseFloat(item.upPrice) >= 9990 ||
                    Float.parseFloat(item.downPrice) <= 0.01);
        } else if (item.marketType.equals("06")) {
            // 不檢查
            return false;
        } else if (item.marketType.equals("03") || item.marketType.equals("04")) {
            // 漲跌停檢查
            return true;
        }
        return false;
    }

    /**
     * Checks the buy side first; when the buy side has a limit order the sell side is not looked
     * at.
     */
    public boolean hasLimitInBestFive(STKItem item) {
        boolean hasBuyLimit = StockTypes.hasLimitOrder(item, Price.BestFiveType.BUY.getType());
        boolean hasSellLimit = StockTypes.hasLimitOrder(item, Price.BestFiveType.SELL.getType());
        if (hasBuyLimit) {
            return containsLimitMarker(item.buyPrice5);
        } else if (hasSellLimit) {
            return containsLimitMarker(item.sellPrice5);
        }
        return false;
    }

    /**
     * Resets the ladder for a new item. Limits and best-five mode are set before any row is built
     * because buildPriceList reads them. The list is cleared and refilled as up rows, center, down
     * rows, so reports attached to old rows are not carried over.
     */
    public void loadItem(STKItem item) {

        // 設置當前商品並初始化價格列表（如果尚未初始化）
        this.currentItem = item;
        if (priceList == null) {
            this.priceList = new LinkedList<>();
        }
        // 初始化漲跌停限制
        this.limitEnabled = isLimitPriceValid(item);
        this.bestFiveMode = hasLimitInBestFive(item);

        this.upLimit = limitEnabled ? Float.parseFloat(item.upPrice) : 0.0f;
        this.downLimit = limitEnabled ? Float.parseFloat(item.downPrice) : 0.0f;

        // 清空舊的價格列表
        priceList.clear();

        this.centerPrice = this.createCenterPrice(item);
        DebugLog.log(">>>>>>>>> The center price [" + centerPrice.price + "] <<<<<<<<<<");

        // 如果中心價格為成交價，設置為最近成交價
        if (centerPrice.isDeal) {
            this.lastPrice = this.centerPrice;
        }

        // 向上建立正漲價格和向下建立負跌價格，形成買賣價格序列
        List<Price> upPack = this.buildPriceList(item, centerPrice.price, 1);
        List<Price> downPack = this.buildPriceList(item, centerPrice.price, -1);

        // 根據組合方式設置價格序列
        if (!upPack.isEmpty()) {
            priceList.addAll(0, upPack);  // 上漲組放在清單開頭
        } else {
            // An empty side means the center itself is the edge on that side, so it is marked as
            // bound.
            centerPrice.isBound = true;
        }

        priceList.add(centerPrice);

        if (!downPack.isEmpty()) {
            priceList.addAll(downPack);  // 下跌組放在清單末尾
        } else {
            centerPrice.isBound = true;
        }

        // 檢查最佳五檔模式的漲跌停情況
        boolean hasLimitPrice = this.bestFiveMode && hasLimitPrice(item);
        // The limit row is inserted only in best-five mode when a marker exists, no best-five
        // price equals the limit, and findPrice does not already find a NO_PRICE_VALUE row.
        boolean hasBestFiveLimit = hasLimitPrice && this.hasBestFiveLimit(item);

        // 如果存在漲跌停價格且五檔未觸發，則插入漲跌停價
        if (hasLimitPrice && !hasBestFiveLimit &&
                findPrice(StockTypes.NO_PRICE_VALUE) == null) {
            priceList = this.insertLimitPrice(item, priceList);
        }

        // 根據參考價格，找到並設置中心價格在清單中的索引
        int centerPriceIndex = this.indexOfPrice(
                getReferencePrice(item),
                priceList);

        // The center is re-pointed to the row whose price string equals the reference price; the
        // listener gets the index even when it is -1.
        if (centerPriceIndex != -1) {
            this.centerPrice = priceList.get(centerPriceIndex);
        }

        // 通知監聽器價格列表已變更，更新界面顯示
        if (this.listener != null) {
            this.listener.onPriceListChanged(item, priceList, centerPriceIndex);
        }
    }

    /**
     * Clears the weak reference and drops it so a new one can be assigned later.
     */
    public void releaseModel() {
        if (this.modelRef != null) {
            this.modelRef.clear();
            this.modelRef = null;
        }
    }



    /**
     * Empties the reports on every row and all three queues but keeps the rows, so the ladder
     * shape and center stay as they were.
     */
    public void clearAll() {
        Iterator iterator = priceList.iterator();
        while (iterator.hasNext()) {
            Price price= (Price)iterator.next();
            price.clearAll();
        }

        waitingReports.clear();
        unmatchedReports.clear();
        clearPendingReports();
    }


    /**
     * Closes and drops the database handle; a second call does nothing.
     */
    public void closeDatabase() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }
    public boolean isPriceListEmpty() {
        return priceList == null || priceList.isEmpty();
    }





    /**
     * Dismisses the popup if it is showing and forgets it in any case; the keyboard is hidden only
     * when the triggering view is an EditText.
     */
    public void dismissPopup(View view) {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }

        this.popupWindow = null;
        if (view != null && view instanceof EditText) {
            AppConfigHelper.hideKeyboard(this.activity);
        }

    }
    /**
     * Orders reports by their time field read as an integer, for example "93015" before "100000".
     * Both values must be ActiveReport instances or the cast throws ClassCastException, and times
     * that are not all digits count as 0.
     */
    @Override
    public int compare(DualValue l, DualValue r) {
        ActiveReport lObj = (ActiveReport)l;
        ActiveReport rObj = (ActiveReport)r;
        String lTime = lObj.time;
        String rTime = rObj.time;
        int lInt = this.parseIntSafe(lTime);
        int rInt = this.parseIntSafe(rTime);
        return lInt - rInt;
    }
    /**
     * M and N are always in range, as is any price when limits are off; an empty string never is.
     */
    public boolean isPriceInRange(String p) {
        if (TextUtils.isEmpty(p)) return false;
        if (p.equals("M") || p.equals("N") || !this.limitEnabled) return true;

        float val = Float.parseFloat(p);
        return val <= this.upLimit && val >= this.downLimit;
    }

    /**
     * Stock uses "#9" for side "B" and "#1" otherwise, or "M" when stock matching is open;
     * overseas futures use "M"; every other market uses "N". The color argument is -1 in every
     * case.
     */
    public Price createDefaultPrice(SeldaRexMarket market, String symbol) {
        String value;
        Price price;
        if (market == SeldaRexMarket.STOCK) {
            value = symbol.equals("B") ? "#9" : "#1";
            if (ACCInfo.getInstance().isOpenStockMatching()) {
                value = "M";
            }

            price = new Price(value, -1);
        } else if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
            price = new Price("M", -1);
        } else {
            price = new Price("N", -1);
        }

        return price;
    }

    /**
     * Does nothing while a request is outstanding or without account detail and item; an account
     * without loan availability only gets a toast.
     */
    public void startMarginTrade(String mode) {
        if (this.userDetailInfo != null && this.currentItem != null && !this.publishing) {
            if (!this.userDetailInfo.isAvailableLoan()) {
                Toast.makeText(this.activity, ACCInfo.getInstance().getProperty("CAN_NOT_MARGIN_TRADING"), 1).show();
                return;
            }
            this.publishing = true;
            this.sendOrderToServer(this.userDetailInfo,mode);
        }
    }
    /**
     * Stores the list for the later removal in processActiveReports and places its reports,
     * returning whether the ladder grew.
     */
    public boolean updateActiveReports(List<ActiveReport> reports) {
        this.activeReports = reports;
        return this.matchReports(reports);
    }
    /**
     * Appends new prices to the existing price list based on the specified direction and returns the number of elements added.
     *
     * @param direction The direction of loading (1 for upward, -1 for downward).
     * @return The number of elements added to the existing price list.
     */
    public synchronized int appendPrices(int direction) {
        // Extends from the current top row when direction is 1 and from the bottom row otherwise.
        // An empty result marks that edge row as bound and returns 0, which stops extendPriceList.
        // Example: with 401 rows and direction -1 the build starts from index 400.
        int basePriceIndex = direction == 1 ? 0 : this.priceList.size() - 1;
        Price basePrice = this.priceList.get(basePriceIndex);

        List<Price> temp = buildPriceList(currentItem, basePrice.price, direction);
        if (temp.isEmpty()) {
            basePrice.isBound = true;
            return 0;
        }

        synchronized (this.priceList) {
            if (direction == 1) this.priceList.addAll(0, temp);
            else this.priceList.addAll(temp);
        }

        return temp.size();
    }
    /**
     * Recursive binary search over the descending list: a middle value above the target moves to
     * higher indexes, one below it to lower indexes. Example: [10.2, 10.1, 10.0, 9.9, 9.8] and
     * target 9.9 check index 2, then index 3. Values are compared as floats parsed from the
     * strings.
     */
    public int binarySearchPrice(String targetPrice, int left, int right) {
        if (right < left) return -1;

        int mid = (left + right) / 2;
        Price midPrice = this.priceList.get(mid);

        float targetValue = Float.parseFloat(targetPrice);
        float currentValue = Float.parseFloat(midPrice.price);

        if (currentValue == targetValue) {
            return mid;
        } else if (currentValue > targetValue) {
            return binarySearchPrice(targetPrice, mid + 1, right);
        } else if (currentValue < targetValue) {
            return binarySearchPrice(targetPrice, left, mid - 1);
        } else {
            return -1;
        }
    }

    public interface OrderStateCallback {
    }


    /**
     * onPriceListChanged fires after loadItem rebuilds the ladder, with the center index or -1;
     * onRefresh fires after onItemUpdate refills the best five.
     */
    public interface PriceListener {
        void onPriceListChanged(STKItem item, List<Price> priceList, int centerPriceIndex);
        void onRefresh();

    }

    /**
     * Only Deal changes behaviour here, through isPriceChanged; the constructor default is Lock.
     */
    public enum PricePositionMode {
        Hi,
        Low,
        Lock,
        Deal;

        private PricePositionMode() {
        }
    }
}
