/*
 * Shows traded volume per price level for one stock: a chart view plus three rows (pressure,
 * current price, support) whose entries the chart picks from priceLevels. Standalone instances
 * first query the quote, then request deal volumes; composite instances skip the quote and request
 * deals at once. Network callbacks hand their results to uiHandler as Message codes, and uiHandler
 * switches between the progress, main and error layouts. A response is used only when its
 * requestId equals the id stored when its request was sent, and hideLoading resets those ids.
 * After fillTickData builds the list from a deal response, showPair merges newer tick rows into
 * it, and totalVolume marks how much cumulative volume has already been counted.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.SettingsStore;
import app.events.StockObserver;
import app.prefs.PrefKeys;
import app.navigation.StockAppUtils;
import theme.ThemeColor;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Listener;
import app.net.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.QuoteSnapshot;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.MinutePriceView;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

public class MinutePriceStage3Fragment extends BaseStockFragment implements StockObserver {

    /**
     * Tag applied to rootView in onCreateView when view tagging is enabled in the app config.
     */
    protected final String tag = "MinutePriceStage3";
    protected final boolean isOddLotDefault = false;
    /**
     * Message codes for uiHandler: 0 shows the main layout, 1 shows the progress layout, 4 and 6
     * are consumed with no effect, 5 refreshes stock info and views, 7 rebuilds the list from a
     * TickData in msg.obj, and 8 shows the error layout with the text in msg.obj.
     */
    protected final int typeNone = 0;
    protected final int typeOne = 1;
    protected final int typeFour = 4;
    protected final int typeFive = 5;
    protected final int typeSix = 6;
    protected final int typeSeven = 7;
    protected final int typeEight = 8;

    protected View rootView;
    protected LinearLayout mainLayout;
    protected LinearLayout dataLayout;
    /**
     * Indexes into priceLevels returned by the chart after setData: slot 0 is the pressure line, 1
     * the current price and 2 the support line. A negative slot makes updateViews show "--" for
     * that row.
     */
    protected int[] linePositions;
    protected MinutePriceView minutePriceView;

    /**
     * One entry per price: code holds the price text, name holds the volume text, and price and
     * volume hold the same values as numbers. updateTickData relies on code and name staying in
     * step with price and volume.
     */
    ArrayList<QuoteSnapshot> priceLevels = new ArrayList<>();
    /**
     * Set to the sum of item volumes when a deal response arrives, then raised by updateTickData
     * to the highest cumulative volume merged. Tick rows whose cumulative volume is not above it
     * are skipped as already counted.
     */
    long totalVolume = 0;
    /**
     * Cleared by hideLoading; updateStockInfo seeds it from nowVolume while it is zero, and
     * showPair and requestQuote copy the old nowVolume into it before reading a new one.
     */
    long prevTotalVolume = 0;
    protected boolean hasStkItem = false;

    /**
     * Sentinel for every request id; hideLoading writes it back so that responses to requests sent
     * earlier no longer match the stored ids and are dropped.
     */
    private static final  int DEAL_REQUEST_ID_INIT        = -999;
    protected int dealRequestId = DEAL_REQUEST_ID_INIT;
    protected int quoteRequestId = DEAL_REQUEST_ID_INIT;
    protected int queryRequestId = DEAL_REQUEST_ID_INIT;
    /**
     * Padding in dp used for the error text in showStatus.
     */
    protected final int textPadding = 16;

    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    /**
     * Set by showStatus; while true, showPair ignores pushed items. Only hideLoading clears it.
     */
    protected boolean hasError = false;

    /**
     * Chooses the smaller label size (10 instead of 14) in onCreateView; read from configBundle or
     * saved state and saved again for standalone instances.
     */
    private boolean isOddLotView = false;

    /**
     * Push listener with no-op callbacks. requestQuote adds it once, checking containsPushListener
     * first, after subscribing with sendStocksByList; onDestroy removes it.
     */
    protected ResponseHandler emptyListener = new ResponseHandler() {
        @Override
        public void onPayload(String exchange, String market, byte[] data) {
        }

        @Override
        public void onNotice(String exchange, String type) {
        }
    };

    /**
     * Callback for the VIP path (sendRdxGetQuery). Success needs errorCode 0, resultCode 0 and a
     * return code of "000" parsed from rawData, and at least one row. Rows are summed into
     * totalVolume before the data goes to uiHandler as code 7. No rows gives the no-data key; a
     * failed status gives the code text, both as code 8.
     */
    private Listener tickCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Drops responses to any request other than the latest deal request.
            if (response.requestId != dealRequestId) return;
            String peterCode = ParserTelegram.parseReturnCode(ParserTelegram.decodeText(response.rawData));
            if (response.errorCode == 0 && response.resultCode == 0 && peterCode.equals("000")) {
                final TickData tickData = ParserTelegram.parseTickData(response.content, stkItem);
                if (tickData != null && tickData.rowCount > 0) {
                    totalVolume = 0;
                    for (int i = 0; i < tickData.items.size(); i++) {
                        // volumeValue must be an integer string here, since Long.parseLong throws
                        // NumberFormatException on text such as "12.5".
                        totalVolume += Long.parseLong(tickData.items.get(i).volumeValue);
                    }
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = tickData;
                    msg.what = typeSeven;
                    uiHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = typeEight;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    uiHandler.sendMessage(msg);
                }
            } else {
                // Reports errorCode and resultCode in the text, for example errorCode 3 and
                // resultCode 0 give "gatewayCode=3\npeterCode=0", which showStatus shows through
                // its last branch.
                String errMsg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.errorCode), Integer.toString(response.resultCode));
                Message msg = new Message();
                msg.what = typeEight;
                msg.obj = errMsg;
                uiHandler.sendMessage(msg);
            }
        }

        // A lost connection is shown as the exchange-timeout message.
        @Override
        public void onDisconnect() {
            Message msg = new Message();
            msg.what = typeEight;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Callback for the non-VIP path (sendStockQuery). It parses rawData with parseTickPacket and,
     * unlike tickCallback, does not check a return code. It accepts a row count of 0, so an empty
     * result reaches fillTickData and clears the list instead of showing the no-data message.
     */
    private Listener dealCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            if (response.requestId != dealRequestId) return;
            if (response.errorCode == 0 && response.resultCode == 0) {
                TickData tickData = ParserTelegram.parseTickPacket(response.rawData);
                if (tickData != null && tickData.rowCount >= 0) {
                    totalVolume = 0;
                    for (int i = 0; i < tickData.items.size(); i++) {
                        totalVolume += Long.parseLong(tickData.items.get(i).volumeValue);
                    }
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = tickData;
                    msg.what = typeSeven;
                    uiHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = typeEight;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    uiHandler.sendMessage(msg);
                }
            } else {
                String errMsg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.errorCode), Integer.toString(response.resultCode));
                Message msg = new Message();
                msg.what = typeEight;
                msg.obj = errMsg;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            Message msg = new Message();
            msg.what = typeEight;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Cleared by showItem when the item code changes and set again by showLoading; while false,
     * showPair ignores pushed items.
     */
    boolean isActive = true;
    /**
     * Marks the error state, hides the main and progress layouts and writes a message into the
     * first child of errorLayout, which must be a TextView. The message is chosen by the key in
     * extra, and most keys fall back to built-in default text when the property is missing.
     * Message properties are loaded on demand because this can run from refreshData before
     * updateViews loads them.
     */
    private void showStatus(String extra){
        if(stringProperties == null){
            stringProperties = AppConfigHelper.getMessageProperties(activity);
        }
        hasError = true;
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView text = (TextView) errorLayout.getChildAt(0);

        if (extra == null) {
            DisplayUtil.setColoredText(text, extra + stringProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        }else if(extra.equals("ERROR")){
            // Uses the error text carried by the item itself, followed by the title property.
            DisplayUtil.setColoredText(text, stkItem.error + stringProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        } else if(extra.equals("05")){
            DisplayUtil.setColoredText(text, stringProperties.getProperty("DEAL_VOL_INTERNATIONAL_NO_SUPPORT_PRODUCT_FUNCTION", "國際金融商品不支援此功能(分價統計)"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        }else if(extra.equals("09")){
            DisplayUtil.setColoredText(text, stringProperties.getProperty("DEAL_VOL_HK_NO_SUPPORT_PRODUCT_FUNCTION", "港股商品不支援此功能(分價統計)"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        } else if(extra.equals("11") || extra.equals("12") || extra.equals("13")){
            DisplayUtil.setColoredText(text, stringProperties.getProperty("DEAL_VOL_US_NO_SUPPORT_PRODUCT_FUNCTION", "美股商品不支援此功能(分價統計)"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        } else if (extra.equals("HANDLER_CALLBACK_TIMEOUT")) {
            DisplayUtil.setColoredText(text, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換逾時!(分價統計)"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        } else if (extra.equals("QUERY_DEAL_NO_DATA")) {
            // Picks between a no-data message and a not-supported message, depending on whether
            // the menu code is configured for this item's type and market.
            if (AppConfigHelper.isCodeInMenu(activity, stkItem.type, stkItem.marketType, "100054")) {
                DisplayUtil.setColoredText(text, stringProperties.getProperty("DEAL_VOL_NO_DATA", "查無資料(分價統計)"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
            } else {
                DisplayUtil.setColoredText(text, stringProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "本商品不支援此功能(分價統計)"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
            }
        } else if (extra.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
            DisplayUtil.setColoredText(text, extra + "\n" + stringProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        } else {
            // Covers the gateway/result code text built by the callbacks and the empty string
            // uiHandler passes when msg.obj is null; the title is appended directly after it.
            DisplayUtil.setColoredText(text, extra + stringProperties.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textPadding), Color.WHITE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only standalone instances refresh here, and only when the exchange service for the
        // item's code is connected; composite instances refresh through showLoading or
        // WINDOW_CHANGE. stkItem must be non-null here because its code is read before
        // refreshData's null check.
        if (!isComposite && NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServiceType(stkItem.code, true))) {
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Composite instances restore stkItem from StockAppUtils in onCreate, so only standalone
        // instances save it here.
        if (!isComposite){
            outState.putParcelable("stkItem", stkItem);
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }

    @Override
    public void showLoading() {
        // refreshData runs before isActive is set; isActive only gates showPair, so the order does
        // not affect the request.
        refreshData();
        isActive = true;
    }

    @Override
    public void hideLoading() {
        // Resetting the ids makes responses still in flight fail the requestId checks, and
        // removing queued messages drops layout changes that were already posted. priceLevels and
        // totalVolume are left as they are.
        dealRequestId = DEAL_REQUEST_ID_INIT;
        quoteRequestId = DEAL_REQUEST_ID_INIT;
        queryRequestId = DEAL_REQUEST_ID_INIT;
        hasError = false;
        prevTotalVolume = 0;
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onObserved(ObserverType type, Bundle dataObject, Bundle reserve) {
        // A window change reloads the data; a window touch posts code 6, which uiHandler consumes
        // with no effect.
        if (type == ObserverType.WINDOW_CHANGE) {
            refreshData();
        } else if (type == ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = typeSix;
            msg.setData(reserve);
            uiHandler.sendMessage(msg);

        }
    }

    /**
     * Item whose data is shown; requestQuote replaces it with the parsed quote and showPair with
     * each pushed item.
     */
    STKItem stkItem;
    /**
     * Tick item last passed to showPair.
     */
    STKItem prevStkItem;
    @Override
    public void showPair(STKItem item, STKItem tickItem) {

        if (!isActive) {
            return;
        }
        if (!hasError) {
            hasStkItem = true;
            this.stkItem = item;
            this.prevStkItem = tickItem;
            // The old nowVolume is kept as the previous value before it is overwritten; the
            // volume is read with the same cleanNumber and "06" scaling used in updateStockInfo.
            prevTotalVolume = nowVolume;
            if (item.volume != null) {
                nowVolume = parseVolume(item);
            }
            // The rows are merged before code 5 is posted, so updateStockInfo and updateViews see
            // the merged list.
            updateTickData(tickItem);
            uiHandler.sendEmptyMessage(typeFive);
        }
    }

    @Override
    public void showItem(STKItem item) {
        // Switching to a different code turns off showPair updates until showLoading runs again;
        // with no current item the flag is left unchanged.
        if (this.stkItem != null) {
            if (!this.stkItem.code.equals(item.code)) {
                isActive = false;
            }
        }
        this.stkItem = item;
    }

    /**
     * Runs layout changes posted by the callbacks and showPair. While paused it returns false for
     * every message, so those messages are dropped rather than handled later.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(paused) return false;
            switch (msg.what) {
                case typeNone:
                    if(progressLayout != null) progressLayout.setVisibility(View.GONE);
                    if(mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
                    if(errorLayout != null) errorLayout.setVisibility(View.GONE);
                    return true;
                case typeOne:
                    if(mainLayout != null) mainLayout.setVisibility(View.GONE);
                    if(progressLayout != null) progressLayout.setVisibility(View.VISIBLE);
                    if(errorLayout != null) errorLayout.setVisibility(View.GONE);
                    return true;
                case typeFour:
                    return true;
                // Unlike the other cases, this case does not null-check the layouts, so it relies
                // on onCreateView having run.
                case  typeFive:
                    updateStockInfo();
                    updateViews();
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                case typeSix:
                    return true;
                case typeSeven:
                    // Replaces the whole list with the response; updateViews returns early by
                    // itself if the chart or data layout is missing.
                    fillTickData((TickData)msg.obj);
                    updateViews();
                    if(mainLayout == null || progressLayout == null || errorLayout == null) return false;
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                // showStatus shows errorLayout, and the lines after it keep errorLayout shown and
                // mainLayout hidden.
                case typeEight:
                    // A null obj becomes an empty string, which reaches showStatus's last branch.
                    String errMsg = msg.obj == null ? "" : msg.obj.toString();
                    showStatus(errMsg);
                    if(progressLayout != null) progressLayout.setVisibility(View.GONE);
                    if(mainLayout != null) mainLayout.setVisibility(View.GONE);
                    if(errorLayout != null) errorLayout.setVisibility(View.VISIBLE);
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh create reads the item and odd-lot flag from configBundle; a recreate reads them
        // from the saved state. Composite instances always take the item from StockAppUtils under
        // compositeKey.
        if (null == savedInstanceState) {
            if (isComposite) {
                Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
                // Composite instances require getCompositeData to return a bundle for
                // compositeKey.
                stkItem = compositeData.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            } else {
                stkItem = configBundle.getParcelable("stkItem");
            }
            isOddLotView = configBundle.getBoolean("IsOddLotView", isOddLotDefault);
        } else {
            if (isComposite) {
                Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
                stkItem = compositeData.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            } else {
                stkItem = savedInstanceState.getParcelable("stkItem");
            }
            isOddLotView = savedInstanceState.getBoolean("IsOddLotView", isOddLotDefault);
        }
        // Loaded here for the first drawing; showStatus and updateViews load the message
        // properties again themselves.
        stringProperties = AppConfigHelper.getMessageProperties(activity);
        layoutProperties = AppConfigHelper.getLayoutProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Standalone instances run the base class's view setup through inflateView; the view the
        // base returns is not used, because rootView is inflated below.
        if(!isComposite) {
            inflateView(inflater, container, savedInstanceState);
        }

        if (isComposite) {
            // Composite instances register for window changes and touches unless
            // CommonInfo.stockIndex is 3.
            if (CommonInfo.stockIndex != 3) {
                SettingsStore.notifier.register(this, ObserverType.WINDOW_CHANGE);
                SettingsStore.notifier.register(this, ObserverType.WINDOW_TOUCH);
            }
        }

        stringProperties = AppConfigHelper.getMessageProperties(activity);
        rootView = inflater.inflate(LayoutRes.fragment_minute_price_stage3, container, false);

        if (AppConfigHelper.isViewTagEnabled(activity)) {
            AppConfigHelper.tagView(tag, rootView);
        }

        mainLayout = rootView.findViewById(ViewIds.mainLayout);
        mainLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.mainBackground));
        dataLayout = rootView.findViewById(ViewIds.dataLayout);
        //Pressure line
        pressureLineTitle = dataLayout.findViewById(ViewIds.pressureLineTitle);
        pressureLinePrice = dataLayout.findViewById(ViewIds.pressureLinePrice);
        pressureLineVolume = dataLayout.findViewById(ViewIds.pressureLineVolume);
        //Now Price line
        nowPriceTitle = dataLayout.findViewById(ViewIds.nowPriceTitle);
        nowPricePrice = dataLayout.findViewById(ViewIds.nowPricePrice);
        nowPriceVolume = dataLayout.findViewById(ViewIds.nowPriceVolume);
        //Support line
        supportLineTitle = dataLayout.findViewById(ViewIds.supportLineTitle);
        supportLinePrice = dataLayout.findViewById(ViewIds.supportLinePrice);
        supportLineVolume = dataLayout.findViewById(ViewIds.supportLineVolume);

        minutePriceView = rootView.findViewById(ViewIds.MinutePriceView);
        // Width for every label text: a quarter of the screen width minus 15 dp, for example 1080
        // px / 4 − 45 px = 225 px if dpToPx returns 45 for 15 dp. Volume texts use 5 dp less.
        chartWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4 - DisplayUtil.dpToPx(activity, 15));

        if(isOddLotView){
            labelSize = 10;
        } else {
            labelSize = 14;
        }
        progressLayout = rootView.findViewById(ViewIds.minute_price_progress);
        errorLayout = rootView.findViewById(ViewIds.minute_price_error);

        // The main layout and the chart send their touches to one detector so that a double tap on
        // either has the same effect.
        final GestureDetector gestureDetector = new GestureDetector(activity, new PriceGestureListener());
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        minutePriceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        return rootView;
    }

    /**
     * Previous close, used by setPriceColor as the reference for up, down and even colors.
     */
    protected double yClose;
    /**
     * Current total volume of the item, scaled by 1000 for market "06".
     */
    long nowVolume;
    /**
     * Merges the item's tick rows into priceLevels. Each row holds price at index 3, cumulative
     * volume at 4 and deal volume at 6. Rows whose cumulative volume exceeds totalVolume and whose
     * volume is not "NO" are counted. For example, with totalVolume 5000 and rows at cumulative
     * 4990, 5010 and 5030, only the last two are merged and totalVolume ends at 5030.
     */
    protected void updateTickData(STKItem stkItem) {
        if(stkItem.tick == null){
            return;
        }

        if (priceLevels == null) {
            return;
        }
        ArrayList<String[]> dealArrayList = new ArrayList<>();
        // Highest cumulative volume among the merged rows; starting at −1 leaves totalVolume
        // unchanged when nothing is merged.
        long tV = -1;
        for (int i = 0; i < stkItem.tick.size(); i++) {
            try {
                dealArrayList.add(stkItem.tick.get(i));
            } catch (Exception ex) {
                // entries that are not tick rows are skipped
            }
        }
        // Walks the rows from the last to the first; because totalVolume is raised only after the
        // loop, every row above the old mark counts even when rows come out of order.
        for (int j = (dealArrayList.size() - 1); j > -1; j--) {
            String[] deal = dealArrayList.get(j);

                String price = deal[3];
                String totalVolumeResult = deal[4];
                String volume = deal[6];

                if (Long.parseLong(totalVolumeResult) > totalVolume && !volume.equals("NO") ) {
                    // For market "06" the deal volume is scaled by 1000 to match nowVolume: "1.5"
                    // becomes "1500" and "2" becomes "2000".
                    if(this.stkItem.marketType.equals("06") && volume != "0"){
                        if(volume.contains(".")){
                            long vol = Math.round(Double.parseDouble(volume) * 1000);
                            volume = String.valueOf(vol);
                        } else {
                            volume += "000";
                        }
                    }
                    boolean isIn = false;
                    int overIndex = -1;

                    if (Long.parseLong(totalVolumeResult) > tV) {
                        tV = Long.parseLong(totalVolumeResult);
                    }

                    // Levels are matched on the exact price text, so "10.50" and "10.5" would form
                    // separate levels.
                    for (int i = 0; i < priceLevels.size(); i++) {
                        if (priceLevels.get(i).code.equals(price)) {
                            overIndex = i;
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        // Adds the deal volume to both the text and the numeric volume of the
                        // existing level, for example "300" plus "200" gives "500" and 500.
                        QuoteSnapshot priceLevel = priceLevels.get(overIndex);
                        long allVolume = Long.parseLong(priceLevel.name) + Long.parseLong(volume);
                        priceLevel.name = String.valueOf(allVolume);
                        priceLevel.volume = allVolume;
                    } else {
                        QuoteSnapshot priceLevel = null;
                        // Inserts before the first level with a lower price to keep descending
                        // order. With levels 10.6 and 10.4, the price 10.5 goes in at index 1. The
                        // price 10.3 finds no lower level, so priceLevel stays null and the new
                        // level is added at index 2, the end of the list.
                        double newPrice = Double.parseDouble(price);
                        // levels are kept in descending price order
                        int i;
                        for (i = 0; i < priceLevels.size(); i++) {
                            if (Double.parseDouble(priceLevels.get(i).code) < newPrice) {
                                priceLevel = new QuoteSnapshot();
                                priceLevel.code = price;
                                priceLevel.price = Double.parseDouble(price);
                                priceLevel.name = volume;
                                priceLevel.volume = Long.parseLong(volume);
                                break;
                            }
                        }
                        if (priceLevel == null) {
                            priceLevel = new QuoteSnapshot();
                            priceLevel.code = price;
                            priceLevel.price = Double.parseDouble(price);
                            priceLevel.name = volume;
                            priceLevel.volume = Long.parseLong(volume);
                            priceLevels.add(i, priceLevel);
                        } else {
                            priceLevels.add(i, priceLevel);
                        }
                    }

                }

        }

            // Raises the mark to the highest merged cumulative volume so these rows are skipped on
            // the next push.
            if (totalVolume < tV) {
                totalVolume = tV;
            }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only composite instances registered for window events, so only they unregister.
        if (isComposite) {
            SettingsStore.notifier.unregister(this, ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.unregister(this, ObserverType.WINDOW_TOUCH);
        }
        NetworkManager.getInstance().removePushListener(emptyListener);
        uiHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Decides what to load. An item error or an unsupported market shows the error layout at once;
     * market "09" counts as unsupported only when CommonInfo.timeout is not 100002. Composite
     * instances update stock info and request deals directly. Standalone instances show progress
     * and request the quote, whose callback then requests deals.
     */
    protected void refreshData() {
        if (stkItem == null) return;
        if(stkItem.error != null){
            showStatus("ERROR");
            return;
        }
        if (stkItem.marketType != null && (stkItem.marketType.equals("05") ||
                (stkItem.marketType.equals("09") && CommonInfo.timeout != 100002) ||
                stkItem.marketType.equals("11") ||
                stkItem.marketType.equals("12") ||
                stkItem.marketType.equals("13")
                )) {
            if (stkItem.marketType.equals("05")) {
                showStatus("05");
            } else if (stkItem.marketType.equals("09")) {
                showStatus("09");
            } else {
                showStatus("11");
            }
        } else {
            if (isComposite) {
                updateStockInfo();
                requestDealVolume();
            } else {
                Message emptyMsg = new Message();
                emptyMsg.what = typeOne;
                uiHandler.sendMessage(emptyMsg);
                requestQuote();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {

        return super.onKeyDown(code, event);
    }

    /**
     * Inflate View
     */
    protected void inflateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        // The flag is set before the base class's onCreateView runs, which is the only place in
        // this class that reads it.
        shouldRegister = true;
        super.onCreateView(inflater, container, bundle);
    }

    /**
     * Posts code 0 first, so the main layout is shown while the request is pending. VIP users
     * query through sendRdxGetQuery with tickCallback; others send a deals query with
     * dealCallback, but only when the exchange service is connected, and otherwise nothing is
     * sent. A negative id means the send failed; handleResultCode handles that code and the main
     * layout is shown again.
     */
    protected void requestDealVolume(){

        Message emptyMsg = new Message();
        emptyMsg.what = typeNone;
        uiHandler.sendMessage(emptyMsg);
        if (stkItem != null) {
            if (stkItem.code != null && stkItem.marketType != null) {
                if(CommonInfo.isVip()){
                    // The VIP query is built from the code with order "P"; the non-VIP query also
                    // passes the market type and "D".
                    String normalParam = QueryBuilder.getInstance().appendOrder(stkItem.code, "P");
                    dealRequestId = PublishTelegram.getInstance().sendRdxGetQuery(normalParam, tickCallback);
                    if(dealRequestId < 0){
                        handleResultCode(dealRequestId);
                        Message msg = new Message();
                        msg.what = typeNone;
                        uiHandler.sendMessage(msg);
                    }
                } else{
                    if(NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServiceType(stkItem.code, true))){
                        PublishTelegram publishTelegram = PublishTelegram.getInstance();
                        dealRequestId = publishTelegram.sendStockQuery(publishTelegram.getExchangeServiceType(stkItem.code, true),
                                QueryBuilder.getInstance().buildDealsQuery(stkItem.code, stkItem.marketType, "D"), dealCallback);
                        if(dealRequestId < 0){
                            handleResultCode(dealRequestId);
                            Message msg = new Message();
                            msg.what = typeNone;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }

            }
        } else {
            // Without an item, the error layout shows with its generic title.
            showStatus(null);
        }
    }
    /**
     * Requests the full quote for the current code; stkItem must be non-null, which refreshData
     * checks. On success the parsed first item replaces stkItem, standalone instances subscribe to
     * pushes for the code, the volumes are updated and requestDealVolume runs, and the main layout
     * is then shown. A failed status or a disconnect shows the error layout.
     */
    protected void requestQuote(){
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        queryRequestId = publishTelegram.sendStockQuery(publishTelegram.getExchangeServiceType(stkItem.code, true),
                        QueryBuilder.getInstance().buildDefaultStockQuery(stkItem.code), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        // Drops responses to any earlier quote request.
                        if (response.requestId != queryRequestId) return;
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            STKItem item = new STKItem();
                            String html = AppConfigHelper.decodeContent(response.content);
                            item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, html).items.get(0);
                            if (item != null) {
                                stkItem = item;
                                updateStockInfo();
                                if (!isComposite) {
                                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                                    publishTelegram.sendStocksByList(
                                            publishTelegram.getExchangeServiceType(stkItem.code, false),
                                            stkItem.code);
                                    if (!NetworkManager.getInstance().containsPushListener(emptyListener)) {
                                        NetworkManager.getInstance().addPushListener(emptyListener);
                                    }
                                }
                                // The old nowVolume is kept as the previous value before the new
                                // quote's volume is read, as in showPair.
                                prevTotalVolume = nowVolume;
                                if (stkItem.volume != null) {
                                    nowVolume = parseVolume(stkItem);
                                }
                                requestDealVolume();
                            }
                        } else {
                            String errMsg = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(response.errorCode), Integer.toString(response.resultCode));
                            Message msg = new Message();
                            msg.what = typeEight;
                            msg.obj = errMsg;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        // On failure the branch above returns, so the error layout stays shown.
                        Message uiMsg = new Message();
                        uiMsg.what = typeNone;
                        uiHandler.sendMessage(uiMsg); // Finish Progress Bar

                    }
                    @Override
                    public void onDisconnect() {
                        Message msg = new Message();
                        msg.what = typeEight;
                        msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                        uiHandler.sendMessage(msg);
                    }
                });
        // A negative id means the query was not sent; handleResultCode handles that code and the
        // main layout is shown instead of the progress bar.
        if(queryRequestId < 0){
            handleResultCode(queryRequestId);
            Message msg = new Message();
            msg.what = typeNone;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     *  Text Color Setting
     */
    protected void setPriceColor(TextView tv, double value, double y_close){
        if(value > y_close){
            tv.setTextColor(SkinUtility.getColor(ThemeColor.priceUp));
        } else if (value < y_close){
            tv.setTextColor(SkinUtility.getColor(ThemeColor.priceDown));
        } else if (value == y_close){
            tv.setTextColor(SkinUtility.getColor(ThemeColor.priceEven));
        }
    }

    /**
     * Rebuilds priceLevels from a deal response in the order the response gives. A negative row
     * count leaves the list unchanged, and a count of 0 leaves it empty. code and name take the
     * display texts, while price and volume are parsed from priceValue and volumeValue.
     */
    protected void fillTickData(TickData tickData) {
        if(tickData == null) return;
        if (tickData.rowCount >= 0) {
            if(priceLevels == null){
                priceLevels = new ArrayList<>();
            } else {
                priceLevels.clear();
            }

            int size = tickData.items.size();
            for (int i = 0; i < size; i++) {
                QuoteSnapshot priceLevel = new QuoteSnapshot();
                TickItem data = tickData.items.get(i);
                priceLevel.code = data.price;
                priceLevel.name = data.volume;
                priceLevel.price = Double.parseDouble(data.priceValue);
                // The volume is parsed as a float and truncated, so "1234.7" becomes 1234.
                priceLevel.volume = (long)Float.parseFloat(data.volumeValue);
                priceLevels.add(priceLevel);
            }
        }
    }

    protected TextView pressureLineTitle;
    protected TextView pressureLinePrice;
    protected TextView pressureLineVolume;

    protected TextView nowPriceTitle;
    protected TextView nowPricePrice;
    protected TextView nowPriceVolume;

    protected TextView supportLineTitle;
    protected TextView supportLinePrice;
    protected TextView supportLineVolume;

    /**
     * Start-day value of the item, copied by updateStockInfo only when present.
     */
    String startDay;
    double startDayValue;
    private int chartWidth;

    private int labelSize;

    /**
     * Reads the item volume for showPair and requestQuote. For market "06" the value is multiplied
     * by 1000 and truncated, so "12.3456" gives 12345; other markets need an integer string, or
     * Long.parseLong throws.
     */
    private long parseVolume(STKItem item) {
        String vol = AppConfigHelper.cleanNumber(item.volume);
        if ("06".equals(item.marketType)) {
            return (long) (Double.parseDouble(vol) * 1000);
        }
        return Long.parseLong(vol);
    }

    /**
     * Refreshes yClose, nowVolume and the start-day fields from stkItem. It scales the volume the
     * same way as parseVolume but keeps the old nowVolume when the volume is missing.
     * prevTotalVolume is seeded from nowVolume only while it is still zero.
     */
    protected void updateStockInfo() {
        if (stkItem == null) {
            return;
        }

        yClose = Double.parseDouble(AppConfigHelper.cleanNumber(stkItem.yClose));

        if (stkItem.volume != null && stkItem.marketType != null && stkItem.marketType.equals("06") ) {
            double vol = Double.parseDouble(AppConfigHelper.cleanNumber(stkItem.volume));
            nowVolume = (long) (vol * 1000);

        } else if (stkItem.volume != null) {
            nowVolume = Long.parseLong(AppConfigHelper.cleanNumber(stkItem.volume));
        }

        if (prevTotalVolume == 0) {
            prevTotalVolume = nowVolume;
        }
        if (stkItem.startDay != null) {
            this.startDay = stkItem.startDay;
            this.startDayValue = Double.parseDouble(AppConfigHelper.cleanNumber(stkItem.startDay));
        }
    }

    /**
     * Gives the item and the list to the chart, reads back the three line indexes and fills each
     * row. Each row gets a title, a price colored against yClose and a volume label. For market
     * "06" the stored volume is divided by 1000 for display, so "2500" is shown from 2.5. A
     * negative index shows "--" in white.
     */
    protected void updateViews() {
        if(minutePriceView == null || dataLayout == null) return;
        stringProperties = AppConfigHelper.getMessageProperties(activity);
        minutePriceView.setData(stkItem, priceLevels);
        linePositions = minutePriceView.getAllLinePositions();

        DisplayUtil.setColoredText(pressureLineTitle, stringProperties.getProperty("MINUTE_PRICE_PRESSURE_TITLE"), chartWidth, DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
        if (linePositions[0] >= 0) {
            if (AppConfigHelper.useSpecialPriceFormat(activity, stkItem)) {
                // With the special price format, the price text comes from formatSpecialPrice and
                // is parsed back to a number for the color check.
                setPriceColor(pressureLinePrice, Double.parseDouble(StockItemHelper.formatSpecialPrice(stkItem.specialTag, priceLevels.get(linePositions[0]).code)), yClose);
                DisplayUtil.setSizedText(pressureLinePrice, StockItemHelper.formatSpecialPrice(stkItem.specialTag, priceLevels.get(linePositions[0]).code), chartWidth, DisplayUtil.dpToPx(activity, labelSize));
            } else {
                setPriceColor(pressureLinePrice, priceLevels.get(linePositions[0]).price, yClose);
                DisplayUtil.setSizedText(pressureLinePrice, priceLevels.get(linePositions[0]).code, chartWidth, DisplayUtil.dpToPx(activity, labelSize));
            }
            if (stkItem.marketType.equals("06")) {
                DisplayUtil.setColoredText(pressureLineVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatAmount(activity, stkItem.marketType, String.valueOf(Double.parseDouble(priceLevels.get(linePositions[0]).name) / 1000)), chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            } else {
                DisplayUtil.setColoredText(pressureLineVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatAmount(activity, stkItem.marketType, priceLevels.get(linePositions[0]).name), chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            }

        } else {
            pressureLinePrice.setTextColor(Color.WHITE);
            DisplayUtil.setColoredText(pressureLinePrice, "--", chartWidth, DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            DisplayUtil.setColoredText(pressureLineVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + "--", chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
        }
        DisplayUtil.setColoredText(nowPriceTitle, stringProperties.getProperty("MINUTE_PRICE_NOWPRICE_TITLE"), chartWidth, DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
        if (linePositions[1] >= 0) {
            if (AppConfigHelper.useSpecialPriceFormat(activity, stkItem)) {
                setPriceColor(nowPricePrice, Double.parseDouble(StockItemHelper.formatSpecialPrice(stkItem.specialTag, priceLevels.get(linePositions[1]).code)), yClose);
                DisplayUtil.setSizedText(nowPricePrice, StockItemHelper.formatSpecialPrice(stkItem.specialTag, priceLevels.get(linePositions[1]).code), chartWidth, DisplayUtil.dpToPx(activity, labelSize));
            }else {
                setPriceColor(nowPricePrice, priceLevels.get(linePositions[1]).price, yClose);
                DisplayUtil.setSizedText(nowPricePrice, priceLevels.get(linePositions[1]).code, chartWidth, DisplayUtil.dpToPx(activity, labelSize));
            }
            if (stkItem.marketType.equals("06")) {
                DisplayUtil.setColoredText(nowPriceVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatAmount(activity, stkItem.marketType, String.valueOf(Double.parseDouble(priceLevels.get(linePositions[1]).name) / 1000)), chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            } else {
                DisplayUtil.setColoredText(nowPriceVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatAmount(activity, stkItem.marketType, priceLevels.get(linePositions[1]).name), chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            }

        } else {
            nowPricePrice.setTextColor(Color.WHITE);
            DisplayUtil.setColoredText(nowPricePrice, "--", chartWidth, DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            DisplayUtil.setColoredText(nowPriceVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + "--", chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
        }


        DisplayUtil.setColoredText(supportLineTitle, stringProperties.getProperty("MINUTE_PRICE_SUPPORT_TITLE"), chartWidth, DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
        if (linePositions[2] >= 0) {
            if (AppConfigHelper.useSpecialPriceFormat(activity, stkItem)) {
                setPriceColor(supportLinePrice, Double.parseDouble(StockItemHelper.formatSpecialPrice(stkItem.specialTag, priceLevels.get(linePositions[2]).code)), yClose);
                DisplayUtil.setSizedText(supportLinePrice, StockItemHelper.formatSpecialPrice(stkItem.specialTag, priceLevels.get(linePositions[2]).code), chartWidth, DisplayUtil.dpToPx(activity, labelSize));
            }else {
                setPriceColor(supportLinePrice, priceLevels.get(linePositions[2]).price, yClose);
                DisplayUtil.setSizedText(supportLinePrice, priceLevels.get(linePositions[2]).code, chartWidth, DisplayUtil.dpToPx(activity, labelSize));
            }
            if (stkItem.marketType.equals("06")) {
                DisplayUtil.setColoredText(supportLineVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatAmount(activity, stkItem.marketType, String.valueOf(Double.parseDouble(priceLevels.get(linePositions[2]).name) / 1000)), chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            } else {
                DisplayUtil.setColoredText(supportLineVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtils.formatAmount(activity, stkItem.marketType, priceLevels.get(linePositions[2]).name), chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            }

        } else {
            supportLinePrice.setTextColor(Color.WHITE);
            DisplayUtil.setColoredText(supportLinePrice, "--", chartWidth, DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
            DisplayUtil.setColoredText(supportLineVolume, stringProperties.getProperty("VOLUME_NAME") + ":" + "--", chartWidth - DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, labelSize), Color.WHITE);
        }

    }

    /**
     * Handles gestures on the main layout and the chart. onDown returns true so the detector keeps
     * receiving the events a double tap needs.
     */
    protected class PriceGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When CommonInfo.stockIndex is 3, the double tap goes to the parent fragment: request
            // code 100 with the "Area" value as the result code when "Simple" is set, or otherwise
            // 101 with 0. In other cases a window-change notification is sent for the frame named
            // in configBundle, and nothing is sent when no frame is set.
            if (CommonInfo.stockIndex == 3) {
                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = configBundle.getString("FRAME");
                if (frame == null) {
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                SettingsStore.notifier.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }
}
