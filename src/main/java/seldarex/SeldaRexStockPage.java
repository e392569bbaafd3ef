package seldarex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.seldarex.finance.OrderConditionBar;
import app.welbeto.MarginCloseParser;
import app.welbeto.MarginOrderParser;
import app.welbeto.MarginTypeParser;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.StockTransactionCondition;
import com.drateto.trade.seldarex.model.StockTransactionType;
import com.drateto.trade.seldarex.order.executor.ExecutorParams;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.ToastUtil;

import cyrenor.BaseSeldaRexFragment;
import cyrenor.TelegramRequestTimer;

/**
 * The stock speed-order page: the price ladder of one stock, with the transaction type (cash,
 * margin, short ...) and the time-in-force chosen above it. Its hot keys ask for the account's
 * position of the stock (S3083), its positions to close (S3086) and its margin types (S3087).
 */
public class SeldaRexStockPage extends BaseSeldaRexFragment {

    private StockTransactionType transactionType = StockTransactionType.Cash;
    private StockTransactionCondition transactionCondition = StockTransactionCondition.ROD;
    private View[] hotKeys = new View[3];

    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            querying = false;
            if (viewDestroyed || !isAdded()) {
                return;
            }
            if (msg.obj instanceof String) {
                ToastUtil.showMessage(activity, (String) msg.obj);
            } else if (msg.obj instanceof SeldaRexBaseParser) {
                showResult(msg.what, (SeldaRexBaseParser) msg.obj);
            }
        }
    };

    /** The replies of the three hot-key queries: S3083 to panel 0, S3086 to 1, S3087 to 2. */
    private final Listener queryListener = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            if (!response.isSuccess()) {
                resultHandler.sendMessage(resultHandler.obtainMessage(-1,
                        "(" + response.errorCode + "," + response.resultCode + ")" + response.message));
                return;
            }
            TPTelegramData data = TelegramFactory.createTelegram(activity, response);
            SeldaRexBaseParser parser = data.wTmsgParserItem;
            if (parser == null || !parser.isSuccess()) {
                resultHandler.sendMessage(resultHandler.obtainMessage(-1, parser == null ? data.message
                        : "(" + parser.returnCode + ")" + parser.returnMessage));
                return;
            }
            int panel = "S3086".equals(data.funcID) ? 1 : "S3087".equals(data.funcID) ? 2 : 0;
            resultHandler.sendMessage(resultHandler.obtainMessage(panel, parser));
        }

        @Override
        public void onDisconnect() {
            resultHandler.sendMessage(resultHandler.obtainMessage(-1, "查詢帳務功能逾時"));
        }
    };

    @Override
    public SeldaRexMarket getMarketType() {
        return SeldaRexMarket.STOCK;
    }

    @Override
    public int getAccountIndex() {
        return 0;
    }

    @Override
    protected String getPushServerCode() {
        return currentStockCode;
    }

    @Override
    protected String getAccountId() {
        return currentItem == null ? currentStockCode : currentItem.code;
    }

    /** SODATA holds the stock code first. */
    @Override
    protected String[] restoreAccountTitles(Bundle bundle) {
        savedTitles = bundle.getStringArray("SODATA");
        if (savedTitles != null && savedTitles.length > 0 && !TextUtils.isEmpty(savedTitles[0])) {
            currentStockCode = savedTitles[0];
        }
        return savedTitles;
    }

    @Override
    protected View createOrderView() {
        OrderConditionBar bar = new OrderConditionBar(activity, seldaRexHelper);
        bar.setOnTypeItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockTransactionType[] types = StockTransactionType.values();
                transactionType = types[Math.min(position, types.length - 1)];
            }
        });
        bar.setOnConditionItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockTransactionCondition condition = StockTransactionCondition.fromValue((int) id);
                transactionCondition = condition != null ? condition : StockTransactionCondition.ROD;
            }
        });
        return bar;
    }

    @Override
    protected String buildConfirmText(STKItem item, Price price, int orderType, int count, boolean isCancel) {
        boolean buy = orderType == 1 || orderType == 2;
        StringBuilder text = new StringBuilder();
        text.append("帳　號：").append(getAccountText()).append("\r\n");
        text.append("商　品：").append(item.name).append("(").append(item.code).append(")").append("\r\n");
        if (isCancel) {
            text.append("刪單(").append(buy ? "買進" : "賣出").append(")");
            if (price != null) {
                text.append("　").append(price.displayPrice);
            }
            text.append("\r\n").append("可刪筆數：").append(count);
        } else {
            text.append(buy ? "買進" : "賣出").append("　").append(transactionType.name()).append("　")
                    .append(transactionCondition.getName()).append("\r\n");
            text.append("價格：").append(price == null ? "" : price.displayPrice).append("\r\n");
            text.append("數量：").append(count).append("張");
        }
        return text.toString();
    }

    /** A new order of count lots; a delete takes the count-th working order of the side. */
    @Override
    protected ExecutorParams createOrderTask(UserInfo userInfo, STKItem item, Price price, int count,
                                             int orderType, boolean isCancel) {
        int index = count;
        UserDetailInfo account = getTradeAccount();
        if (account == null) {
            return null;
        }
        ExecutorParams params = new ExecutorParams(userInfo, account, item, price, SeldaRexMarket.STOCK);
        params.side = (orderType == 1 || orderType == 2) ? "B" : "S";
        params.transactionType = transactionType;
        params.transactionCondition = transactionCondition;
        params.remark = String.valueOf(count);
        if (isCancel) {
            String[] orderNos = seldaRexHelper.collectOrderIds(params.side, price).split(",");
            String[] volumes = (price == null ? seldaRexHelper.getQuantityList(params.side)
                    : price.getQuantityList(params.side)).split(",");
            if (index >= orderNos.length || TextUtils.isEmpty(orderNos[index])) {
                return null;
            }
            params.tag = orderNos[index];
            // the delete names its order by the report's delete key (t), sent as B1 (S2001), as FutureSeldaRexPage's
            params.note = (price == null ? seldaRexHelper.collectReportKeys(params.side) : price.joinDeleteParams(params.side)).split(",")[index];
            params.remark = index < volumes.length ? volumes[index] : "0";
        }
        return params;
    }

    /** The report list of a stock is asked by its code alone (S3085). */
    @Override
    protected TelegramRequestTimer.RequestParams createTimerRequest(STKItem item) {
        TelegramRequestTimer.RequestParams params = new TelegramRequestTimer.RequestParams();
        params.code = item.code;
        params.market = "";
        params.price = "";
        params.quantity = "";
        params.orderFlag = "0";
        return params;
    }

    @Override
    protected boolean isMessageForCurrentOrder(ActiveMessage message) {
        return currentItem != null && message.body != null
                && message.body.idCode.equals(seldaRexHelper.getItemCode(currentItem));
    }

    @Override
    protected void setHotKey1View(View view) {
        bindHotKey(view, 0, ACCInfo.getStringValue("SELDAREX_STOCK_HOTKEY1_TITLE", "庫存查詢"));
    }

    @Override
    protected void setHotKey2View(View view) {
        bindHotKey(view, 1, ACCInfo.getStringValue("SELDAREX_STOCK_HOTKEY2_TITLE", "沖銷查詢"));
    }

    @Override
    protected void setHotKey3View(View view) {
        bindHotKey(view, 2, ACCInfo.getStringValue("SELDAREX_STOCK_HOTKEY3_TITLE", "信用額度"));
    }

    @Override
    protected Listener getTelegramCallback() {
        return queryListener;
    }

    private void bindHotKey(View view, final int panel, String title) {
        hotKeys[panel] = view;
        ((TextView) view).setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuery(panel);
            }
        });
    }

    /** Sends the query of a hot key for the chosen stock (the margin-type query needs none). */
    private void sendQuery(int panel) {
        UserDetailInfo account = getTradeAccount();
        if (account == null || userInfo == null) {
            return;
        }
        if (panel != 2 && currentItem == null) {
            ToastUtil.showMessage(activity, ACCInfo.getStringValue("SELDAREX_EMPTY_CODE", "請選擇商品"));
            return;
        }
        if (querying) {
            ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
            return;
        }
        querying = true;
        long diff = NetworkManager.getInstance().getServerTimeDiff();
        String body;
        if (panel == 0) {
            body = OrderRequestBuilder2.buildS3083Request(account.getBid(), account.getAc(), diff, currentItem.code, userInfo);
        } else if (panel == 1) {
            body = OrderRequestBuilder2.buildS3086Request(account.getBid(), account.getAc(), diff, currentItem.code, userInfo);
        } else {
            body = OrderRequestBuilder2.buildS3087Request(account.getBid(), account.getAc(), diff, "", userInfo);
        }
        String request = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), account.getBid(),
                account.getAc(), "Y", body);
        requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
                ACCInfo.getInstance().getTpProdId(), request, getTelegramCallback());
    }

    /** Shows the rows of a hot-key reply under its hot key, one line per row. */
    private void showResult(int panel, SeldaRexBaseParser parser) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        for (Object row : parser.getItems()) {
            TextView line = new TextView(activity);
            line.setTextColor(0xFF000000);
            line.setPadding(16, 8, 16, 8);
            line.setText(rowText(row));
            content.addView(line);
        }
        if (content.getChildCount() == 0) {
            TextView line = new TextView(activity);
            line.setTextColor(0xFF000000);
            line.setPadding(16, 8, 16, 8);
            line.setText("查無資料");
            content.addView(line);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        popupDialog = showHotKeyTooltip(activity, content, hotKeys[panel], metrics.widthPixels - 50,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static String rowText(Object row) {
        if (row instanceof MarginOrderParser.MarginOrderResult) {
            MarginOrderParser.MarginOrderResult r = (MarginOrderParser.MarginOrderResult) row;
            return join(r.typeName(), r.symbol, r.quantity, r.price, r.tradeDate);
        } else if (row instanceof MarginCloseParser.MarginCloseResult) {
            MarginCloseParser.MarginCloseResult r = (MarginCloseParser.MarginCloseResult) row;
            return join(r.typeName(), r.symbol, r.quantity, r.price, r.tradeDate);
        } else if (row instanceof MarginTypeParser.MarginTypeResult) {
            MarginTypeParser.MarginTypeResult r = (MarginTypeParser.MarginTypeResult) row;
            return join(r.typeName(), r.symbol, r.quantity, r.price, r.tradeDate);
        }
        return String.valueOf(row);
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append("　");
            }
            text.append(TextUtils.isEmpty(part) ? "--" : part);
        }
        return text.toString();
    }
}
