/*
 * Maps one positional JSON row onto a StockOrderResult by pairing slot i with schema key i. Once
 * every slot has been read, it fills summary by passing the parsed marketCode, tradeType and
 * exchange to OrderTable.computeFullPrice. The summary step depends on those fields being final,
 * so it runs after the loop.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.OrderTable;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class StockOrderParser extends SeldaRexBaseParser<StockOrderParser.StockOrderResult> {

    @Override
    protected StockOrderResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        StockOrderResult order = new StockOrderResult();
        for (int i = 0; i < jsonItems.length(); i++) {
            // The schema needs an entry for every slot; a shorter list makes get(i) throw
            // IndexOutOfBoundsException.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // Blank keys or values keep the "" default, unknown keys are ignored, and a repeated
            // key keeps its last value.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (key.equals("D1")) {
                order.branch = value;
            } else if (key.equals("D2")) {
                order.account = value;
            } else if (key.equals("D3")) {
                order.symbol = value;
            } else if (key.equals("D4")) {
                order.quantity = value;
            } else if (key.equals("D5")) {
                order.price = value;
            } else if (key.equals("D31")) {
                order.orderType = value;
            } else if (key.equals("D35")) {
                order.marketCode = value;
            } else if (key.equals("D42")) {
                order.sessionCode = value;
            } else if (key.equals("D36")) {
                order.tradeType = value;
            } else if (key.equals("D37")) {
                order.exchange = value;
            }
        }

        // Runs after the loop, so the three inputs hold their final values. summary is computed
        // even when all three are still "".
        order.summary = formatOrderKey(order);

        return order;
    }

    /**
     * Public, so it can be called on any StockOrderResult. It hands over marketCode, tradeType and
     * exchange in that order and returns whatever OrderTable.computeFullPrice produces.
     */
    public String formatOrderKey(StockOrderResult order) {
        return OrderTable.computeFullPrice(order.marketCode, order.tradeType, order.exchange);
    }

    public static class StockOrderResult extends ParsedReply {
        public String branch      = "";
        public String account     = "";
        public String symbol      = "";
        public String quantity    = "";
        public String price       = "";
        public String orderType   = "";
        public String marketCode  = "";
        public String sessionCode = "";
        public String tradeType   = "";
        public String exchange    = "";

        /**
         * Unlike the other fields it has no "" default, so it stays null until parseItem assigns
         * it.
         */
        public String summary;
    }
}
