/*
 * Parses one positional JSON row into an OrderHistoryResult, pairing slot i with schema key i.
 * Each result is also appended to the public orders list, so one parser instance accumulates every
 * row it has parsed, in order.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderHistoryParser extends SeldaRexBaseParser<OrderHistoryParser.OrderHistoryResult> {

    /**
     * Grows by one entry per parseItem call. Nothing in this class clears it, so parsing a second
     * reply with the same instance keeps the earlier rows.
     */
    public List<OrderHistoryResult> orders = new ArrayList<>();

    @Override
    protected OrderHistoryResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        OrderHistoryResult order = new OrderHistoryResult();
        for (int i = 0; i < jsonItems.length(); i++) {
            // A schema shorter than the array makes get(i) throw IndexOutOfBoundsException before
            // the row is added.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // Blank keys or values are skipped and the field stays "". The last slot wins when a
            // key repeats.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (key.equals("D1")) {
                order.branch    = value;
            } else if (key.equals("D2")) {
                order.account   = value;
            } else if (key.equals("D3")) {
                order.symbol    = value;
            } else if (key.equals("D4")) {
                order.side      = value;
            } else if (key.equals("D5")) {
                order.quantity  = value;
            } else if (key.equals("D31")) {
                order.price     = value;
            } else if (key.equals("D35")) {
                order.amount    = value;
            } else if (key.equals("D42")) {
                order.fee       = value;
            } else if (key.equals("DAT")) {
                order.tradeDate = value;
            }
        }

        // The row is stored even when every slot was skipped, in which case it is an all-"" entry.
        orders.add(order);

        return order;
    }

    public static class OrderHistoryResult extends ParsedReply {
        public String branch      = "";
        public String account     = "";
        public String symbol      = "";
        public String side        = "";
        public String quantity    = "";
        public String price       = "";
        public String amount      = "";
        public String fee         = "";
        public String tradeDate   = "";
    }
}
