/*
 * Edit view that takes picks from the hosting activity's stock dialog, so the Context must
 * implement IFunction, and admits only items that canFlashOrder accepts. When the dialog's info
 * carries both market type and type, the check runs at once and the item is passed on. Otherwise a
 * page query is sent with this view as the Listener, and onMessage repeats the check on the
 * returned STKItem. Rejections and errors are posted to messageHandler as what 0, which shows a
 * dialog. Accepted query results are posted as what 1, which builds the entry and forwards it to
 * the listener saved by openSearchDialog.
 */
package seldarex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.dialog.DialogHelper;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;

import app.bradelix.FinanceListHelper.FinanceListConfig;

public class StockCodeEditView extends BaseFinanceEditView implements Listener {
    /**
     * Reset at the start of every checkItem call.
     */
    boolean needsQuery;
    /**
     * Set by openSearchDialog. Case 1 of the handler dereferences it, so onMessage posts that case
     * only when it is set.
     */
    OnStockSelectedListener listener = null;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgString;
            switch (msg.what) {
                case 0:
                    msgString = (String) msg.obj;
                    DialogHelper.createMessageDialog(getContext(), msgString).show();
                    break;

                case 1:
                    STKItem item = (STKItem) msg.obj;
                    FinanceListItem ai = new FinanceListItem(item.code, item.name, 0);
                    listener.onStockSelected(item, ai);
                    break;

                default:
                    break;
            }
        }
    };

    public StockCodeEditView(Context context, FinanceListConfig orderData, SeldaRexMarket market) {
        super(context, orderData, market);
    }

    /**
     * Returns true only for market type "01" or "02", excluding "01" with type "0G", and excluding
     * type "ZZ". For example, "02"/"0G" yields true, "01"/"0G" yields false, and "03" with any
     * type yields false. Neither marketType nor type may be null.
     */
    public static boolean canFlashOrder(STKItem item, String marketType, String type) {
        boolean r1 = marketType.equals("06");
        boolean t_flashOrder = marketType.equals("01") || marketType.equals("02") ? true : false;
        boolean r3 = marketType.equals("01") && type.equals("0G");
        boolean r6 = false;
        boolean r7 = false;
        boolean r8 = type.equals("ZZ");

        if (item != null && !TextUtils.isEmpty(item.upPrice) && item.upPrice.equals("0")) {
            if (!TextUtils.isEmpty(item.downPrice) && item.downPrice.equals("0")) {
                r6 = true;
            }
        }

        if (item != null && !TextUtils.isEmpty(item.classes)) {
            r7 = !item.classes.matches("^[0]+(\\.[0]+)?$");

            if (!r7) {
                if (item.classes.equals("01") || item.classes.equals("1")) {
                    r7 = true;
                }
            }
        }

        if (r1 || !t_flashOrder || r3 || r8) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onMessage(TelegramResponse response) {
        // Failed responses and function IDs other than GETSTK are ignored without a message.
        if (response.isSuccess()) {
            TPTelegramData telegram = TelegramFactory.createTelegram(getContext(), response);
            String functionID = telegram.funcID;

            if (telegram.isSuccess() && functionID.equalsIgnoreCase("GETSTK")) {
                STKItem item = ParserTelegram.parse(
                        ParserTelegram.ParserType.QUERY,
                        AppConfigHelper.copyAll(response.rawData)).items.get(0);
                String msgString;

                // A non-empty error field from the server is shown as a dialog and stops
                // processing.
                if (!TextUtils.isEmpty(item.error)) {
                    Message msg = messageHandler.obtainMessage(0, item.error);
                    messageHandler.sendMessage(msg);
                    return;
                }

                // The same rule as checkItem, now applied to the fields returned by the query.
                boolean isCodeValid = canFlashOrder(item, item.marketType, item.type);

                if (isCodeValid) {
                    if (listener != null) {
                        Message msg = messageHandler.obtainMessage(1, item);
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    msgString = "此商品不提供閃電下單";
                    Message msg = messageHandler.obtainMessage(0, msgString);
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onDisconnect() {
        // A disconnect is reported as a timeout message, and nothing is added.
        String msg = "查詢商品資料逾時，無法判斷商品是否可加入自定列表清單。";
        messageHandler.sendMessage(messageHandler.obtainMessage(0, msg));
    }

    @Override
    protected void openSearchDialog(final OnStockSelectedListener _l) {
        listener = _l;
        // The cast throws if the hosting Context does not implement IFunction.
        IFunction activity = (IFunction) getContext();

        activity.showDialog(new StockSelectListener() {
            @Override
            public void onStockSelected(STKItem item, int reason) {
            }

            @Override
            public boolean checkItem(STKItem item, AlertItemInfo info, int reason) {
                String msgString;
                needsQuery = false;

                // A known market type that is "06" or is neither "01" nor "02" is rejected without
                // a query.
                if (!TextUtils.isEmpty(info.marketType) && (info.marketType.equals("06") ||
                        !(info.marketType.equals("01") || info.marketType.equals("02")))) {
                    msgString = "此商品不提供閃電下單";
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, msgString));
                    return false;
                }

                // If either field is missing the decision is deferred to the query; otherwise the
                // full rule decides now.
                if (TextUtils.isEmpty(info.marketType) || TextUtils.isEmpty(info.type)) {
                    needsQuery = true;
                } else {
                    if (!StockCodeEditView.canFlashOrder(item, info.marketType, info.type)) {
                        msgString = "此商品不提供閃電下單";
                        messageHandler.sendMessage(messageHandler.obtainMessage(0, msgString));
                        return false;
                    }
                }

                // When needsQuery is true, the data is incomplete and a page query is sent; its
                // reply is validated in onMessage before adding. When needsQuery is false, the item
                // has already passed the check above and is added directly.
                if (needsQuery) {
                    String symbol = item.code;

                    PublishTelegram.getInstance().sendStockQuery("S",
                            QueryBuilder.getInstance().buildPageQuery(symbol), StockCodeEditView.this);
                } else {
                    if (_l != null) {
                        FinanceListItem ai = new FinanceListItem(item.code, item.name, 0);
                        _l.onStockSelected(item, ai);
                    }
                }

                return true;
            }
        }, "", 6);
    }
}
