/*
 * Option edit view. openSearchDialog shows an OptionSearchWindow; on confirm it stores the search
 * state and sends a quote query for the chosen symbol. onResult handles the reply, a failure, or a
 * disconnect: it parses the returned STKItem or builds a fallback item from the search state, then
 * posts the pair to resultHandler. The handler builds a FinanceListItem carrying the option
 * details, marks it checked if the product is already saved, and hands it to onStockSelected.
 */
package seldarex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.bradelix.FinanceListHelper;
import app.bradelix.FinanceListHelper.FinanceListConfig;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.seldarex.widget.search.OptionSearchWindow;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;

public class OptionSearchEditView extends BaseFinanceEditView implements Listener {
    /**
     * Holds the most recently confirmed search. requestQuote snapshots it, so a newer search
     * cannot change which state a pending reply is paired with.
     */
    private OptionSearchWindow.SearchState searchResult;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this view, and result handling runs there.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // The message object is always an array of {SearchState, STKItem}, as posted by
            // onResult.
            Object[] data = (Object[]) m.obj;
            OptionSearchWindow.SearchState searchResult = (OptionSearchWindow.SearchState) data[0];
            STKItem i = (STKItem) data[1];
            FinanceListItem item = new FinanceListItem(i.code, i.name, 0);
            // searchResult is the search that this request was sent for.
            item.category = searchResult.code;
            item.subCategory = searchResult.name;
            item.note = searchResult.strikePrice;
            item.alias = searchResult.month;
            item.extra = (searchResult.callPut == OptionSearchWindow.CallPut.Call) ? "C" : "P";
            boolean checked = FinanceListHelper.hasFinanceItem(getContext(), searchResult.code, BestFive.modeOption);

            // If the search code is not saved and the third character of the item code is not "O",
            // the first three characters of the code are tried as a second key. The code must
            // therefore have at least three characters.
            if (!checked && !i.code.substring(2, 3).equals("O")) {
                checked = FinanceListHelper.hasFinanceItem(getContext(), i.code.substring(0, 3),
                        BestFive.modeOption);
            }

            item.checked = checked;
            String name = i.name;

            // A checked item gets the suffix "全" once; a name that already ends with it is left
            // unchanged.
            if (item.checked && !name.endsWith("全")) {
                item.name = name + "全";
            }

            onStockSelected(i, item);
        }
    };

    public OptionSearchEditView(Context context, FinanceListConfig orderData, SeldaRexMarket market) {
        super(context, orderData, market);
    }

    private STKItem getOptionItem(OptionSearchWindow.SearchState searchResult) {
        // Fallback when no quote is returned. The name joins the search name, the formatted month,
        // a full-width space, the strike price and the call/put value.
        STKItem i = new STKItem();
        i.code = searchResult.symbol;
        i.name = searchResult.name + formatExpiry(searchResult.month) + "　" +
                searchResult.strikePrice + searchResult.callPut.getValue();
        return i;
    }

    /**
     * Skips the first four characters. For "123456" it returns "56", and for "123456W2" it returns
     * "56W2". A non-empty input shorter than six characters makes substring throw.
     */
    private String formatExpiry(String ym) {
        if (TextUtils.isEmpty(ym)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ym.substring(4, 6));

        if (ym.length() > 6) {
            sb.append(ym.substring(6));
        }

        return sb.toString();
    }

    private void requestQuote(String symbol) {
        // The anonymous listener captures this snapshot, not the field, so each reply is paired
        // with the search that triggered it.
        final OptionSearchWindow.SearchState state = searchResult;
        PublishTelegram.getInstance().sendStockQuery("S",
                QueryBuilder.getInstance().buildCommonStockQuery(symbol, "012345"), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        onResult(state, response);
                    }

                    @Override
                    public void onDisconnect() {
                        onResult(state, null);
                    }
                });
    }

    @Override
    public void onMessage(TelegramResponse response) {
        onResult(searchResult, response);
    }

    private void onResult(OptionSearchWindow.SearchState state, TelegramResponse response) {
        // The parse path takes the first parsed item, so a successful reply must contain at least
        // one. A failed or missing reply falls back to the item built from the search state.
        if (response != null && response.isSuccess()) {
            STKItem i = ParserTelegram.parse(
                    ParserTelegram.ParserType.QUERY,
                    AppConfigHelper.copyAll(response.rawData)).items.get(0);
            resultHandler.sendMessage(resultHandler.obtainMessage(0, new Object[] {state, i}));
        } else {
            STKItem i = getOptionItem(state);
            resultHandler.sendMessage(resultHandler.obtainMessage(0, new Object[] {state, i}));
        }
    }

    @Override
    public void onDisconnect() {
        onResult(searchResult, null);
    }

    @Override
    protected void openSearchDialog(final OnStockSelectedListener listener) {
        OptionSearchWindow w = new OptionSearchWindow(getContext(), new OptionSearchWindow.SearchCallback() {
            @Override
            public void onConfirm(int index, OptionSearchWindow.SearchState result) {
                searchResult = result;
                String symbol = result.symbol;
                requestQuote(symbol);
            }

            @Override
            public void onClose() {
            }
        });

        w.show();
    }
}
