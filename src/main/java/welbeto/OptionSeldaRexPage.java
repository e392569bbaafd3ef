/*
 * Runs the options order page on top of the shared SeldaRex fragment, keeping the selected option
 * (product code, strike, contract month, call/put) in step with the search window, the finance
 * list, the saved bundle and the push subscription. When a price list arrives it builds an
 * OptionOrder, and order clicks are turned into a confirm text and then ExecutorParams carrying
 * the side, the resolved condition and the chosen trade type. Three hot keys send account queries
 * (F3083, F3087, F3084) through PublishTelegram to telegramCallback, which posts each parsed reply
 * to the handler, and the handler opens a popup panel anchored at the matching hot key. The
 * querying flag is shared by the hot keys: a click sets it and blocks further queries, and the
 * handler or a disconnect clears it. buildConfirmText, createOrderTask and onOrderClick all
 * dereference orderRequest, so they rely on onPriceListReady having run for the current item.
 */
package welbeto;

import app.settings.ColorRes;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.seldarex.finance.FuturesOrderConditionView;
import app.seldarex.finance.SeldaRexBottomInfoView;
import app.dialog.DialogHelper;
import app.bradelix.FinanceListHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.welbeto.CurrencyCheckParser;
import app.welbeto.OrderHistoryParser;
import app.welbeto.ShortSellParser;
import app.stock.util.StockFlagBinder;
import app.telegram.QueryBuilder;
import app.alert.AlertDialogUtil;
import cyrenor.BaseSeldaRexFragment;
import cyrenor.TelegramRequestTimer;
import app.popup.PopupDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OptionOrder;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.trade.seldarex.order.executor.ExecutorParams;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor.Condition;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor.OrderParam;
import com.drateto.trade.seldarex.widget.search.OptionSearchWindow;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class OptionSeldaRexPage extends BaseSeldaRexFragment {

    /**
     * These four are always filled together, from the search window, the finance list row or the
     * saved "FODATA" array, whose entries are stored as code, strike, month, call/put in that
     * order.
     */
    protected String selectedCode;     // 商品代碼
    protected String callPut;          // C/P
    protected String strikePrice;      // 履約價
    protected String contractMonth;    // 到期月份

    /**
     * Reopening the search window is prefilled from this value, and hot keys 1 and 3 copy its
     * strike, month and call/put into the query; while it is null those fields are sent as empty
     * strings.
     */
    protected OptionSearchWindow.SearchState selectedOption;  // 目前選到的選擇權商品

    /**
     * Read before a panel opens: when it is true and a popupDialog exists, the old dialog is
     * dismissed first.
     */
    protected boolean popupVisible;

    /**
     * Split from the SELDAREX_FO_COMMAND setting in onActivityCreated, and passed to
     * showAccountDetail with index 0, 1 or 2 by the three panels' more buttons. An empty setting
     * gives a one-element array holding an empty string.
     */
    protected String[] foCommands;
    /**
     * Singleton taken in onActivityCreated; the hot keys read their titles and the empty-product
     * error text from it.
     */
    com.drateto.securities.object.Message messages;

    /**
     * Rebuilt on every onPriceListReady; createOrderTask hands this same object to the executor
     * after writing displayCode on it.
     */
    protected OptionOrder orderRequest;

    /**
     * Starts as the first entry of O1OTRADE_SHOW (see onOrderViewsReady) and is replaced whenever
     * the trade-type spinner fires; its tradeDate is what the confirm text shows as 倉別.
     */
    private OrderParam tradeType;

    /**
     * The user's ROD, IOC or FOK choice; resolveCondition overrides it with IOC for market prices,
     * so it is not always what gets sent.
     */
    private Condition orderCondition;

    /**
     * Created in createOrderView; onPriceListReady resets both of its spinners to position 0 when
     * resetOrderCondition is set.
     */
    FuturesOrderConditionView tradeTypeView;

    /**
     * Message codes: 1, 2 and 3 carry a SeldaRexBaseParser for F3083, F3087 and F3084 replies; 23
     * carries an error string. The no-argument Handler binds to the looper of the thread that
     * creates the fragment, so the panels and dialogs open there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any reply, even one arriving after the page is gone, clears querying so the hot
            // keys can query again.
            querying = false;

            // A reply for a page that has been detached, or whose view is destroyed, is dropped
            // after querying is cleared.
            if (!isAdded()) {
                return;
            }

            if (viewDestroyed) {
                return;
            }

            switch (msg.what) {
                // F3083 reply: positions panel under hot key 1.
                case 1: {
                    SeldaRexBaseParser wTmsgParserItem = (SeldaRexBaseParser) msg.obj;
                    showPositionPanel(wTmsgParserItem);
                    break;
                }

                // F3087 reply: equity panel under hot key 2.
                case 2: {
                    SeldaRexBaseParser wTmsgParserItem = (SeldaRexBaseParser) msg.obj;
                    showFunction2Panel(wTmsgParserItem);
                    break;
                }

                // F3084 reply: offset panel under hot key 3.
                case 3: {
                    SeldaRexBaseParser wTmsgParserItem = (SeldaRexBaseParser) msg.obj;
                    showFunction3Panel(wTmsgParserItem);
                    break;
                }
                // Posted by showError and by hot keys 1 and 3 when no product is selected.
                case 23: {
                    String error = (String) msg.obj;
                    DialogHelper.createAlert(activity, error).show();
                    break;
                }
            }
        }
    };

    /**
     * 判斷是否為市價
     */
    private boolean isMarketPrice(Price price) {
        // 判斷是否為市價
        return price != null && (price.price.equals("M") || price.price.equals("N"));
    }

    /**
     * Picks the comma-separated code list from the "03_Code" setting when the market type is "03",
     * and from "04_Code" for any other market type.
     */
    private OptionOrder buildOrderRequest(STKItem item) {
        String market = item.marketType;
        String[] code = AppConfigHelper.getConfig(activity).getProperty(market.equals("03") ? "03_Code" : "04_Code")
                .split(",");
        // The first four characters of the session key are parsed as an int; a key shorter than
        // four characters or with non-digits there throws.
        int df = Integer.parseInt(NetworkManager.getInstance().getSessionKey().substring(0, 4));
        String code1 = item.code;
        // 商品代碼 - 如果是"*"開頭的全市場代碼，需要去除掉"*"字號
        code1 = code1.startsWith("*") ? code1.substring(1) : code1;

        OptionOrder order = new OptionOrder(code1, item.marketType, code, AppConfigHelper.getServerTime(), df);
        // Decimal places are set before parseTarget is called.
        order.setDecimalPlaces(item.futureDV);
        order.parseTarget();
        return order;
    }

    /**
     * Example: with FOK chosen, a price of "M" or "N" sends IOC, a numeric price sends FOK, and a
     * null price (cancelling without a price level) keeps FOK.
     */
    private Condition resolveCondition(Price price) {
        Condition condition = orderCondition;

        if (isMarketPrice(price)) {
            // 市價單強制使用IOC
            condition = Condition.IOC;
        }

        return condition;
    }

    /**
     * 取得買賣文字
     */
    protected String getBuySellLabel(int buySell, boolean isCancel) {
        // buySell 1 or 2 reads 買 and every other value reads 賣; with isCancel, buySell 2 gives
        // "刪單(買)".
        String buySellText = "賣";
        if (buySell == 1 || buySell == 2) {
            buySellText = "買";
        }

        if (isCancel) {
            buySellText = "刪單(" + buySellText + ")";
        }

        return buySellText;
    }

    @Override
    public void onClearCurrentAccount(String company) {
        // Opens the product search; the confirm callback below decides whether the push
        // subscription has to change.
        OptionSearchWindow optionSearchWindow = new OptionSearchWindow(getContext(),
                new OptionSearchWindow.SearchCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onConfirm(int pos, OptionSearchWindow.SearchState state) {
                        STKItem currentItem = getCurrentItem();
                        // Full-market status is checked first by the product code. Only if that
                        // fails and the symbol's third character is not "O" is it checked again by
                        // the symbol's first three characters; a symbol shorter than three
                        // characters throws here.
                        fullMarket = isFullMarketProduct(state.code, BestFive.modeOption);

                        final String stockcode = state.symbol;
                        if (!fullMarket && !stockcode.substring(2, 3).equals("O")) {
                            fullMarket = isFullMarketProduct(stockcode.substring(0, 3), BestFive.modeOption);
                        }

                        if (fullMarket) {
                            // The "*" prefix marks a full-market product, so the comparison below
                            // matches a currentItem code that carries the same prefix, and
                            // buildOrderRequest strips it again.
                            state.symbol = "*" + state.symbol;
                        }

                        // Picking the product that is already shown only resumes its push and
                        // keeps every field unchanged.
                        if (currentItem != null && currentItem.code.equals(state.symbol)) {
                            // Push商品無更換
                            resumePushForCurrent();
                            return;
                        }

                        // With a different product and an existing item, pushPersonalServer is
                        // called before the selected fields are overwritten.
                        if (currentItem != null) {
                            // 變更商品
                            pushPersonalServer();
                        }

                        selectedOption = state;
                        selectedCode = state.code;
                        strikePrice = state.strikePrice;
                        contractMonth = state.month;
                        // Call maps to "C"; any other CallPut value maps to "P".
                        callPut = state.callPut == OptionSearchWindow.CallPut.Call ? "C" : "P";
                        // marketCodeSecond is static on SeldaRexHelper, so it is shared beyond
                        // this page; onItemPreview sets it back from selectedCode.
                        SeldaRexHelper.marketCodeSecond = state.code;

                        // Subscribing to the new symbol is the last step, after all selection
                        // fields have been written.
                        subscribeStock(state.symbol);
                    }
                });

        optionSearchWindow.show();

        // 開啟小視窗，若已經選擇過就回到上次的結果
        if (selectedOption != null) {
            // The previous selection is applied after show(), so the window opens on the last
            // result.
            optionSearchWindow.setPendingState(selectedOption);
        }
    }

    @Override
    protected String getPushServerCode() {
        // Returns currentStockCode as it stands, including any "*" full-market prefix.
        return currentStockCode;
    }

    @Override
    protected String[] restoreAccountTitles(Bundle bundle) {
        savedTitles = null;
        // The array must hold at least four entries, read as code, strike, month, call/put; a
        // missing array leaves the fields unchanged and null is returned.
        savedTitles = bundle.getStringArray("FODATA");
        if (savedTitles != null) {
            selectedCode = savedTitles[0];
            strikePrice = savedTitles[1];
            contractMonth = savedTitles[2];
            callPut = savedTitles[3];

            // buildOptionCode takes month before strike, unlike the order in which the array
            // stores them.
            currentStockCode = app.util.BaseFragment.buildOptionCode(selectedCode,
                    contractMonth,
                    strikePrice,
                    callPut);
            // 判斷是否為全市場商品
            fullMarket = isFullMarketProduct(selectedCode, BestFive.modeOption);
            // Same two-step full-market test as the search-window callback, applied to the rebuilt
            // code.
            if (!fullMarket && !currentStockCode.substring(2, 3).equals("O")) {
                fullMarket = isFullMarketProduct(currentStockCode.substring(0, 3), BestFive.modeOption);
            }

            if (fullMarket) {
                // Checked so that a code that already carries "*" is not prefixed twice.
                if (!currentStockCode.startsWith("*")) {
                    currentStockCode = "*" + currentStockCode;
                }
            }

            // category (not code) carries the product code here, and callPut accepts "c" or "C" as
            // Call with everything else as Put.
            selectedOption = new OptionSearchWindow.SearchState();
            selectedOption.category = selectedCode;
            selectedOption.month = contractMonth;
            selectedOption.strikePrice = strikePrice;
            selectedOption.callPut = callPut.equalsIgnoreCase("C") ? OptionSearchWindow.CallPut.Call : OptionSearchWindow.CallPut.Put;
            selectedOption.symbol = currentStockCode;
        }

        return savedTitles;
    }

    @Override
    public void onItemSelected2(STKItem item, FinanceListHelper.FinanceListItem selectedItem) {
        // List row fields map as category to code, note to strike, alias to month and extra to
        // call/put; they are set before super runs.
        selectedCode = selectedItem.category;
        SeldaRexHelper.marketCodeSecond = selectedItem.category;
        strikePrice = selectedItem.note;
        contractMonth = selectedItem.alias;
        callPut = selectedItem.extra;

        selectedOption = OptionSearchWindow.SearchState.fromTelegram(selectedItem);

        super.onItemSelected2(item, selectedItem);
    }

    @Override
    public int getAccountIndex() {
        return 1;
    }

    @Override
    protected void onPriceListReady(STKItem item, List<Price> list) {
        // Each new price list rebuilds the order from the item, then redoes the full-market test
        // using the new order's idCode.
        orderRequest = buildOrderRequest(item);

        // 判斷是否為全市場商品
        fullMarket = isFullMarketProduct(orderRequest.idCode, BestFive.modeOption);
        String stockcode = item.code;
        if (!fullMarket && !stockcode.substring(2, 3).equals("O")) {
            fullMarket = isFullMarketProduct(stockcode.substring(0, 3), BestFive.modeOption);
        }

        // 重設倉別與條件選項
        if (resetOrderCondition) {
            // runOnUiThread runs the spinner reset at once when already on the UI thread and posts
            // it otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Position 0 of the order-type spinner maps to ROD in the listener set up in
                    // createOrderView.
                    tradeTypeView.setTradeTypeSelection(0);
                    tradeTypeView.setOrderTypeSelection(0);
                }
            });
        }
    }

    @Override
    protected boolean isMessageForCurrentOrder(ActiveMessage wtmsgData) {
        // Only messages with an empty userDefine are treated as belonging to this page's order;
        // any tag there excludes the message.
        if (!TextUtils.isEmpty(wtmsgData.detail.userDefine)) {
            return false;
        }
        return true;
    }

    public void showError(String error) {
        // Routed through code 23 so the alert opens on the handler's thread; the handler also
        // clears querying first.
        handler.sendMessage(handler.obtainMessage(23, error));
    }

    @Override
    protected void subscribeStock(String itemCode) {
        PublishTelegram publish = PublishTelegram.getInstance();
        String queryStr = QueryBuilder.getInstance().buildStockQuery(itemCode);
        // The reply comes back to this fragment as the listener.
        publish.sendStockQuery("S", queryStr, this);
    }

    /**
     * 繼承使用
     *
     * @param wtmsgData 回覆資訊
     */
    protected boolean isTelegramIgnored(TelegramResponse wtmsgData) {
        // Nothing is ignored here; telegramCallback asks this before parsing, so an overriding
        // class can filter replies.
        return false;
    }

    // 查詢權益數
    protected void sendEquityQuery(String queryType) {
        // Builds the F3087 request with queryType ("1" for a "P" session, otherwise "0"), wraps it
        // in the outer request and sends it; the reply reaches the handler as code 2.
        UserDetailInfo userData = getTradeAccount();
        long serverTimeDiff = NetworkManager.getInstance().getServerTimeDiff();

        String wtmsgBuf2 = OrderRequestBuilder2.buildF3087Request(userData.getCompanyId(), userData.getAc(),
                serverTimeDiff, queryType, userInfo);
        String wtmsgBuf = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), userData.getCompanyId(),
                userData.getAc(), "Y", wtmsgBuf2);
        // requestSerial is overwritten by each query, so only the latest serial is kept.
        requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), wtmsgBuf, getTelegramCallback());
    }

    @Override
    public void onStockChangedExternal(STKItem item) {
        activity.runOnUiThread(new StockStateUpdater(item, rootView));
    }

    protected Listener getTelegramCallback() {
        // All three hot-key queries and sendEquityQuery send with this callback, so an overriding
        // class can substitute its own.
        return telegramCallback;
    }

    private Listener telegramCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse wtmsgData) {

            if (viewDestroyed) {
                return;
            }

            if (isTelegramIgnored(wtmsgData)) {
                return;
            }

            // A transport-level success is parsed and then checked a second time at the parser
            // level; either failure becomes one error alert.
            if (wtmsgData.isSuccess()) {
                TPTelegramData tpData = TelegramFactory.createTelegram(activity, wtmsgData);
                String funcID = tpData.funcID;

                SeldaRexBaseParser wTmsgParserItem = tpData.wTmsgParserItem;
                if (!wTmsgParserItem.isSuccess()) {
                    // For example returnCode "E01" with returnMessage "fail" gives "(E01)fail".
                    String error =
                            "(" + wTmsgParserItem.returnCode + ")" + wTmsgParserItem.returnMessage;
                    showError(error);
                    return;
                }

                // Replies with any other funcID post nothing to the handler.
                if (funcID.equals("F3083")) {
                    handler.sendMessage(handler.obtainMessage(1, wTmsgParserItem));
                } else if (funcID.equals("F3087")) {
                    handler.sendMessage(handler.obtainMessage(2, wTmsgParserItem));
                } else if (funcID.equals("F3084")) {
                    handler.sendMessage(handler.obtainMessage(3, wTmsgParserItem));
                }
            } else {
                // For example errorCode 5, resultCode 9 and message "x" give "(5,9)x".
                String error = "(" + wtmsgData.errorCode + "," + wtmsgData.resultCode + ")" + wtmsgData.message;
                showError(error);
            }

        }

        @Override
        public void onDisconnect() {
            // On disconnect querying is cleared so the hot keys can query again.
            querying = false;
            String msg = "查詢帳務功能逾時";
            ToastUtil.show(activity, msg);
        }
    };

    /**
     * Opens the positions panel: the width is the real screen width minus 50 px, for example 1080
     * becomes 1030, and any visible panel is dismissed before the new one is inflated.
     */
    protected void showPositionPanel(SeldaRexBaseParser parser) {
        if (!isAdded()) {
            return;
        }

        if (viewDestroyed) {
            return;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int innerWidth = displayMetrics.widthPixels - 50;


        if (popupDialog != null && popupVisible) {
            popupDialog.dismiss();
        }
        View popupView = LayoutInflater.from(getContext()).inflate(LayoutIds.seldarex_accounts_fo_function1, null);

        // more button
        View more = popupView.findViewById(ViewIds.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 of foCommands belongs to this panel.
                showAccountDetail(foCommands, 0);

            }
        });

        View hotKeySection = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
        // The popup is anchored at hot key 1 inside the page's hot-key section.
        TextView hotkeyView = hotKeySection.findViewById(ViewIds.seldarex_top_hotkey1);
        TextView r1c2 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c2);
        TextView r1c3 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c3);
        TextView r1c4 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c4);
        TextView r1c5 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c5);
        TextView r2c2 = (TextView) popupView.findViewById(ViewIds.tetxview_r2c2);
        TextView r2c3 = (TextView) popupView.findViewById(ViewIds.tetxview_r2c3);
        TextView r2c4 = (TextView) popupView.findViewById(ViewIds.tetxview_r2c4);
        TextView r2c5 = (TextView) popupView.findViewById(ViewIds.tetxview_r2c5);
        // Column 5 starts white so that an empty row stays white; a filled row is recolored from
        // its fee by setChangeTextColor.
        int r1c5color = activity.getResources().getColor(ColorRes.white);
        r1c5.setTextColor(r1c5color);
        int r2c5Color = activity.getResources().getColor(ColorRes.white);
        r2c5.setTextColor(r2c5Color);

        // With a count above zero item 0 is read, and item 1 only when a second row exists. With
        // no rows the panel opens with empty fields.
        if (parser.getCount() > 0) {
            OrderHistoryParser.OrderHistoryResult result = (OrderHistoryParser.OrderHistoryResult) parser.getItem(0);
            r1c2.setText(seldaRexHelper.formatPrice(result.price));
            r1c3.setText(seldaRexHelper.formatPrice(result.tradeDate));
            r1c4.setText(seldaRexHelper.formatPrice(result.amount));
            r1c5.setText(seldaRexHelper.formatPrice(result.fee));
            seldaRexHelper.setChangeTextColor(r1c5, result.fee);

            if (parser.getCount() > 1) {
                result = (OrderHistoryParser.OrderHistoryResult) parser.getItem(1);
                r2c2.setText(seldaRexHelper.formatPrice(result.price));
                r2c3.setText(seldaRexHelper.formatPrice(result.tradeDate));
                r2c4.setText(seldaRexHelper.formatPrice(result.amount));
                r2c5.setText(seldaRexHelper.formatPrice(result.fee));
                seldaRexHelper.setChangeTextColor(r2c5, result.fee);
            }
        }

        // Kept in popupDialog so that the next panel can dismiss it.
        popupDialog = addPopupWindow(popupView, hotkeyView, innerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected String buildConfirmText(STKItem item, Price price, int buySell, int quantity, boolean isCancel) {
        StringBuffer sb = new StringBuffer();
        // A non-null price without isCancel is a new order and gets the full confirmation;
        // everything else gets the cancel summary.
        if (price != null && !isCancel) {
            // 新委託

            sb.append("確認下列下單資料：");
            sb.append("\r\n");

            sb.append("帳號：");
            sb.append(getAccountText());
            sb.append("\r\n");

            sb.append("商品：");
            sb.append(item.name);
            sb.append("\r\n");

            sb.append("月份：");
            // The 月份 line shows the order's fullCode rather than contractMonth.
            sb.append(orderRequest.fullCode);
            sb.append("\r\n");

            sb.append("買賣：");
            sb.append(getBuySellLabel(buySell, isCancel));
            sb.append("\r\n");

            // 條件
            Condition condition = resolveCondition(price);
            sb.append("條件：");
            sb.append(condition.name());
            sb.append("\r\n");

            sb.append("倉別：");
            sb.append(tradeType.tradeDate);
            sb.append("\r\n");

            sb.append("價格：");
            sb.append(price.displayPrice);
            sb.append("\r\n");

            sb.append("數量：");
            sb.append(quantity);
            sb.append("口");
            sb.append("\r\n");
        } else {
            // In this branch only buySell 2 counts as buy; onOrderClick treats 2 and 4 as its
            // cancel codes.
            String buySellText = buySell == 2 ? "買進" : "賣出";
            String buySell3 = buySell == 2 ? "B" : "S";

            sb.append(item.name);
            sb.append("　");
            sb.append(buySellText);     // 買賣別
            sb.append("　");
            int orderCount = 0;

            if (price != null) {
                sb.append(price.price);
                sb.append("\n");

                // 數量
                orderCount = price.countBookNos(buySell3);
            } else {
                // 數量
                String reportKeys = seldaRexHelper.collectReportKeys(buySell3);
                // Without a price, the count is the number of comma-separated report keys, for
                // example "a,b,c" gives 3, and an empty string gives 0.
                orderCount = TextUtils.isEmpty(reportKeys) ? 0 : reportKeys.split(",").length;
            }

            sb.append("有效筆數");
            sb.append(orderCount);  // 有效筆數
            sb.append("　");

            sb.append("可刪口數");
            // quantity is the cancel volume that onOrderClick worked out.
            sb.append(quantity);  // 可刪口數
        }

        return sb.toString();
    }

    /**
     * Equity panel: same screen-width sizing and dismissal as the positions panel, anchored at hot
     * key 2, with more opening foCommands index 1.
     */
    protected void showFunction2Panel(SeldaRexBaseParser parser) {
        if (!isAdded()) {
            return;
        }

        if (viewDestroyed) {
            return;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int innerWidth = displayMetrics.widthPixels - 50;


        if (popupDialog != null && popupVisible) {
            popupDialog.dismiss();
        }
        View popupView = LayoutInflater.from(getContext()).inflate(LayoutIds.seldarex_accounts_fo_function2, null);

        // more button
        View more = popupView.findViewById(ViewIds.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountDetail(foCommands, 1);
            }
        });

        View hotKeySection = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
        TextView hotkeyView = hotKeySection.findViewById(ViewIds.seldarex_top_hotkey2);
        // Only the first row is shown; with no rows the panel opens with its fields as inflated.
        if (parser.getCount() > 0) {
            TextView r1c1_1 = popupView.findViewById(ViewIds.tetxview_r1c1_1);
            TextView r1c1_2 = popupView.findViewById(ViewIds.tetxview_r1c1_2);
            TextView r1c2 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c2);
            TextView r1c3 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c3);
            TextView r1c4 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c4);
            TextView r1c5 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c5);
            CurrencyCheckParser.CurrencyCheckResult result = (CurrencyCheckParser.CurrencyCheckResult) parser.getItem(0);
            // defaultDash fills the currency code and name fields, and formatPrice fills the
            // remaining columns.
            r1c1_1.setText(seldaRexHelper.defaultDash(result.currencyCode));
            r1c1_2.setText(seldaRexHelper.defaultDash(result.currencyName()));
            r1c2.setText(seldaRexHelper.formatPrice(result.accountNo));
            r1c3.setText(seldaRexHelper.formatPrice(result.stockCode));
            r1c4.setText(seldaRexHelper.formatPrice(result.orderStatus));
            r1c5.setText(seldaRexHelper.formatPrice(result.orderNo));
        }

        popupDialog = addPopupWindow(popupView, hotkeyView, innerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Offset panel: same sizing and dismissal, anchored at hot key 3, with more opening foCommands
     * index 2.
     */
    protected void showFunction3Panel(SeldaRexBaseParser parser) {
        if (!isAdded()) {
            return;
        }

        if (viewDestroyed) {
            return;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int innerWidth = displayMetrics.widthPixels - 50;


        if (popupDialog != null && popupVisible) {
            popupDialog.dismiss();
        }
        View popupView = LayoutInflater.from(getContext()).inflate(LayoutIds.seldarex_accounts_fo_function3, null);

        // more button
        View more = popupView.findViewById(ViewIds.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountDetail(foCommands, 2);
            }
        });

        View hotKeySection = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
        TextView hotkeyView = hotKeySection.findViewById(ViewIds.seldarex_top_hotkey3);

        TextView r1c1 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c1);
        TextView r1c2 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c2);
        TextView r1c3 = (TextView) popupView.findViewById(ViewIds.tetxview_r1c3);

        // Each row's price is summed into amount, quantity into fee and shortType into days; empty
        // values count as 0, and a non-numeric value makes BigDecimal throw.
        int dataCount = parser.getCount();
        if (dataCount > 0) {
            // BigDecimal keeps the sums exact; for example prices "10.5" and "5" give 15.5, and
            // toPlainString prints it without exponent notation.
            BigDecimal amount = new BigDecimal("0");
            BigDecimal fee = new BigDecimal("0");
            BigDecimal days = new BigDecimal("0");

            ShortSellParser.ShortSellResult result = null;
            for (int i = 0; i < dataCount; i++) {
                result = (ShortSellParser.ShortSellResult) parser.getItem(i);

                String shortType = TextUtils.isEmpty(result.price) ? "0" : result.price;
                String quantity = TextUtils.isEmpty(result.quantity) ? "0" : result.quantity;
                String decDays = TextUtils.isEmpty(result.shortType) ? "0" : result.shortType;

                BigDecimal shortTypeBD = new BigDecimal(shortType);
                BigDecimal quantityBD = new BigDecimal(quantity);
                BigDecimal decDaysBD = new BigDecimal(decDays);

                amount = amount.add(shortTypeBD);
                fee = fee.add(quantityBD);
                days = days.add(decDaysBD);
            }

            // Only amount is shown unformatted and uncolored; the other two sums go through
            // formatPrice and setChangeTextColor.
            r1c1.setText(amount.toPlainString());
            r1c2.setText(seldaRexHelper.formatPrice(fee.toPlainString()));
            seldaRexHelper.setChangeTextColor(r1c2, fee.toPlainString());
            r1c3.setText(seldaRexHelper.formatPrice(days.toPlainString()));
            seldaRexHelper.setChangeTextColor(r1c3, days.toPlainString());
        }

        popupDialog = addPopupWindow(popupView, hotkeyView, innerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected ExecutorParams createOrderTask(UserInfo userInfo, STKItem item, Price price, int index, int buySell, boolean isCancel) {
        SeldaRexMarket orderMarket = SeldaRexMarket.fromCode(item.marketType);
        // executorParams.optionOrder below is the same orderRequest object, so the displayCode
        // written here is what the executor sees.
        ExecutorParams executorParams = new ExecutorParams(userInfo, getTradeAccount(), item, price, orderMarket);

        executorParams.optionOrder = orderRequest;

        String pbuShortType = "0";

        // buySell 1 or 2 sends side B and anything else sends S.
        executorParams.side = buySell == 2 || buySell == 1 ? "B" : "S";

        // For a full-market product with session info from hot key 2's lookup, a second session
        // field of "P" gives "1"; otherwise displayCode is "0".
        if (fullMarket && hasSessionInfo()) {
            pbuShortType = sessionInfo[1].equals("P") ? "1" : "0";

            orderRequest.displayCode = pbuShortType;
        } else {
            orderRequest.displayCode = "0";
        }

        if (isCancel) {
            String side = executorParams.side;
            // For a cancel, index picks one entry of each comma-separated list: for example index
            // 1 of "A1,B2,C3" gives "B2". An index past the list's end throws.
            executorParams.tag = seldaRexHelper.collectOrderIds(side, price).split(",")[index];

            if (price == null) {
                // The delete key comes from the report keys when there is no price level, and from
                // the price's delete parameters otherwise.
                executorParams.note = seldaRexHelper.collectReportKeys(side).split(",")[index];
            } else {
                executorParams.note = price.joinDeleteParams(side).split(",")[index];
            }
        } else {
            // A new order's quantity, which the executor sends as the order volume.
            executorParams.remark = String.valueOf(index);
        }

        // The market-price IOC override is applied here as well as in the confirm text.
        executorParams.condition = resolveCondition(price);
        executorParams.orderParam = tradeType;

        return executorParams;
    }

    @Override
    protected void onOrderViewsReady() {
        // The first key listed in O1OTRADE_SHOW is looked up in the O1OTRADE map to form the
        // default trade type; the condition defaults to ROD.
        Map trades = TPParameters.getInstance().getO1OTRADE();
        String tradeKey = TPParameters.getInstance().getO1OTRADE_SHOW()[0];
        String tradeValue = (String) trades.get(tradeKey);
        tradeType = new OrderParam(tradeKey, tradeValue, 0);
        orderCondition = Condition.ROD;
    }

    @Override
    protected SeldaRexView createBottomInfoView() {
        return new SeldaRexBottomInfoView(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first, then the FO commands and messages are loaded and the order defaults
        // are set.
        super.onActivityCreated(savedInstanceState);
        foCommands = settingProps.getProperty("SELDAREX_FO_COMMAND", "").split(",");
        messages = com.drateto.securities.object.Message.getInstance();
        onOrderViewsReady();
    }


    @Override
    protected View createOrderView() {
        // The view's listeners write straight into tradeType and orderCondition, which
        // createOrderTask and buildConfirmText read later.
        tradeTypeView = new FuturesOrderConditionView(getContext(), seldaRexHelper);
        tradeTypeView.setOnTradeTypeSelectListener(new FuturesOrderConditionView.OnTradeTypeSelectListener() {
            @Override
            public void onTradeTypeSelected(AdapterView<?> parent, View view, int position, long id, OrderParam selected) {
                tradeType = selected;
            }
        });

        tradeTypeView.setOnOrderTypeSelectListener(new FuturesOrderConditionView.OnOrderTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 map to ROD, IOC and FOK; any other position leaves the
                // condition unchanged.
                switch (position) {
                    case 0: {
                        OptionSeldaRexPage.this.orderCondition = Condition.ROD;
                        break;
                    }
                    case 1: {
                        OptionSeldaRexPage.this.orderCondition = Condition.IOC;
                        break;
                    }
                    case 2: {
                        OptionSeldaRexPage.this.orderCondition = Condition.FOK;
                        break;
                    }
                }
            }
        });

        return tradeTypeView;
    }

    @Override
    protected TelegramRequestTimer.RequestParams createTimerRequest(STKItem item) {
        TelegramRequestTimer.RequestParams request = new TelegramRequestTimer.RequestParams();
        // The report list (F3085) is asked by product, contract month, strike and call/put, which the
        // request builder sends from code, market, price and quantity (as the futures page sends its
        // month in market).
        request.code = getAccountId();
        request.market = contractMonth;
        request.price = strikePrice;
        request.quantity = callPut;
        request.orderFlag = "0";

        return request;
    }

    @Override
    protected void onItemPreview(STKItem item) {
        // The shared marketCodeSecond is set back to this page's product on preview; an empty
        // selectedCode leaves it unchanged.
        if (!TextUtils.isEmpty(selectedCode)) {
            SeldaRexHelper.marketCodeSecond = selectedCode;
        }
    }

    @Override
    protected void setHotKey1View(View hotkey1) {
        // The title comes from the message table with a built-in fallback; the click sends F3083,
        // whose reply opens the positions panel.
        String title = messages.getMessageOrDefault("SELDAREX_OPTION_HOTKEY1_TITLE", "未平倉查詢");
        ((TextView) hotkey1).setText(title);
        hotkey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current item, an error goes through handler code 23 and querying is not
                // set.
                if (getCurrentItem() != null) {
                    // querying is set before sending and stays set until the handler or
                    // onDisconnect clears it, so repeated taps only show a toast.
                    if (OptionSeldaRexPage.this.querying == false) {
                        OptionSeldaRexPage.this.querying = true;
                    } else {
                        ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    UserDetailInfo userDataB = getTradeAccount();

                    long serverTimeDiff = NetworkManager.getInstance().getServerTimeDiff();

                    String id = getAccountId();

                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.setStrikePrice(selectedOption == null ? "" : selectedOption.strikePrice);
                    tradeInfo.setContractMonth(selectedOption == null ? "" : selectedOption.month);
                    tradeInfo.setCallPut(selectedOption == null ? "" : selectedOption.callPut.getValue());
                    String wtmsgBuf2 = OrderRequestBuilder2.buildF3083Request(userDataB.getCompanyId(),
                            userDataB.getAc(), serverTimeDiff, id, userInfo, tradeInfo);

                    String wtmsgBuf = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), userDataB.getCompanyId(), userDataB.getAc(), "Y", wtmsgBuf2);
                    requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), wtmsgBuf, getTelegramCallback());
                } else {
                    String error = messages.getMessage("SELDAREX_EMPTY_CODE");
                    handler.sendMessage(handler.obtainMessage(23, error));
                }
            }
        });
        Drawable drawable = getResources().getDrawable(DrawableRes.ic_seldarex_unclose_position);
        ((TextView) hotkey1).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected void setHotKey2View(View hotkey2) {
        // Unlike hot keys 1 and 3, the busy check runs before the product check, and without a
        // current item the equity query still goes out with "0".
        String title = messages.getMessageOrDefault("SELDAREX_OPTION_HOTKEY2_TITLE", "權益數");
        ((TextView) hotkey2).setText(title);
        hotkey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (querying == false) {
                    querying = true;
                } else {
                    ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }
                // 全市場商品需先查詢商品盤別
                if (getCurrentItem() != null && fullMarket) {
                    // For a full-market item the trading session is queried first, and the equity
                    // query is sent from its reply.
                    queryTradeTime2(getCurrentItem(), selectedCode, "04", new Listener() {
                        @Override
                        public void onMessage(TelegramResponse wtmsgData) {
                            if (viewDestroyed) {
                                return;
                            }
                            String marketdetails = "0";

                            if (wtmsgData.isSuccess()) {
                                String wtmsgBuf = ParserTelegram.decodeText(wtmsgData.rawData);

                                if (!TextUtils.isEmpty(wtmsgBuf)) {
                                    // Kept in the sessionInfo field, which createOrderTask also
                                    // reads to set displayCode.
                                    sessionInfo = wtmsgBuf.split(",");

                                    if (hasSessionInfo()) {
                                        // A second comma-separated field of "P" sends "1"; any
                                        // other value sends "0".
                                        marketdetails = sessionInfo[1].equals("P") ? "1" : marketdetails;
                                        sendEquityQuery(marketdetails);

                                        // Returns so that the fallback below is not sent a second
                                        // time.
                                        return;
                                    }
                                }
                            }

                            // 查詢失敗時使用一般交易
                            sendEquityQuery("0");
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.show(activity, "無法查詢商品盤別，預設使用一般單!");
                            sendEquityQuery("0");
                        }
                    });
                } else {
                    sendEquityQuery("0");
                }
            }
        });
        Drawable drawable = getResources().getDrawable(DrawableRes.ic_seldarex_equity_numbers);
        ((TextView) hotkey2).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected void setHotKey3View(View hotkey3) {
        // Same flow as hot key 1, but it sends F3084 and the reply opens the offset panel.
        String title = messages.getMessageOrDefault("SELDAREX_OPTION_HOTKEY3_TITLE", "沖銷查詢");
        ((TextView) hotkey3).setText(title);
        hotkey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentItem() != null) {
                    if (OptionSeldaRexPage.this.querying == false) {
                        OptionSeldaRexPage.this.querying = true;
                    } else {
                        ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    UserDetailInfo userDataC = getTradeAccount();
                    long serverTimeDiff = NetworkManager.getInstance().getServerTimeDiff();
                    String id = getAccountId();
                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.setStrikePrice(selectedOption == null ? "" : selectedOption.strikePrice);
                    tradeInfo.setContractMonth(selectedOption == null ? "" : selectedOption.month);
                    tradeInfo.setCallPut(selectedOption == null ? "" : selectedOption.callPut.getValue());
                    String wtmsgBuf2 = OrderRequestBuilder2.buildF3084Request(userDataC.getCompanyId(),
                            userDataC.getAc(), serverTimeDiff, id, userInfo, tradeInfo);

                    String wtmsgBuf = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), userDataC.getCompanyId(), userDataC.getAc(), "Y", wtmsgBuf2);
                    requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), wtmsgBuf, getTelegramCallback());
                } else {
                    String error = messages.getMessage("SELDAREX_EMPTY_CODE");
                    handler.sendMessage(handler.obtainMessage(23, error));
                }
            }
        });
        Drawable drawable = getResources().getDrawable(DrawableRes.ic_seldarex_offset);
        ((TextView) hotkey3).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public SeldaRexMarket getMarketType() {
        return SeldaRexMarket.TW_OPTIONS;
    }

    @Override
    protected void onItemLoaded(STKItem item) {
        // The flags are bound on the UI thread; invalidate and requestLayout make the function
        // area redraw and remeasure after the flags change.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockFlagBinder.bindFlags(rootView.findViewById(ViewIds.stock_state_layout), item);
                rootView.findViewById(ViewIds.seldarex_function).invalidate();
                rootView.findViewById(ViewIds.seldarex_function).requestLayout();
            }
        });
    }

    /**
     * The popup opens as a tooltip anchored at the given hot key; callers store the result in
     * popupDialog.
     */
    protected PopupDialog addPopupWindow(View view, View hotkey, int width, int height) {
        return showHotKeyTooltip(activity, view,
                hotkey, width, height);
    }

    @Override
    protected String getAccountId() {
        // Returns the selected product code, which hot keys 1 and 3 and the timer request send as
        // the id.
        return selectedCode;
    }

    @Override
    public boolean onOrderClick(final STKItem stockInfo, final Price price, int buySell) {
        // The checks run in order: no product shows an alert, an order in progress and a failed
        // certificate check return false quietly.
        try {
            if (stockInfo == null) {
                AlertDialogUtil.showAlert(getActivity(), "請選擇商品");
                return false;
            }

            if (orderInProgress) {
                return false;
            }

            if (!checkCertificate()) {
                return false;
            }

            // buySell 2 and 4 are cancels, and 1 and 2 are buys, so 1 is a new buy, 2 cancels
            // buys, 3 is a new sell and 4 cancels sells.
            boolean isCancel = buySell == 4 || buySell == 2;
            int orderLimit = getOrderCountLimit(SeldaRexMarket.TW_OPTIONS);
            // A non-numeric count text throws here and is caught below, returning false.
            int totalCount = Integer.parseInt(getOrderCountText());
            int quantity = totalCount;

            boolean isBuy = buySell == 1 || buySell == 2;
            String side = isBuy ? "B" : "S";
            orderRequest.side = side;

            // 確認數量
            if (!isCancel) {
                // 需加上限制口數的判斷
                if (orderLimit != 0 && totalCount > orderLimit) {
                    String message = ACCInfo.getInstance().getMessage("SELDAREX_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(orderLimit));
                    AlertDialogUtil.showAlert(getActivity(), message);
                    return false;
                }
            } else {
                if (price != null) {
                    // A cancel ignores the typed count: it uses the volume on that side at the
                    // price level, or the rule checker's size for the side when there is no price.
                    quantity = price.getSideVolume(side);
                } else {
                    quantity = seldaRexHelper.getOrderRuleChecker().getSize(orderRequest.side);
                }
            }

            confirmAndSend(stockInfo, price, buySell, quantity, isCancel);
        } catch (Exception e) {
            // Any exception, including a null orderRequest before a price list has arrived, ends
            // with false after the stack trace is printed.
            e.printStackTrace();
            return false;
        }
        // true only means the order was handed to confirmAndSend.
        return true;
    }

}
