/*
 * Builds a ShortOrderResult from one positional JSON row: the schema key at each index names the
 * field that receives that slot's value. Ten keys are recognised and every other key is ignored.
 * Fields with no matching non-empty value stay "".
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class ShortOrderParser extends SeldaRexBaseParser<ShortOrderParser.ShortOrderResult> {

    @Override
    protected ShortOrderResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        ShortOrderResult order = new ShortOrderResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // schemaItems must cover every index of jsonItems, or get(i) throws
            // IndexOutOfBoundsException.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // Empty keys or values leave the defaults in place. A key that appears twice ends with
            // the later slot's value.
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
            } else if (key.equals("D32")) {
                order.shortType = value;
            } else if (key.equals("D35")) {
                order.orderType = value;
            } else if (key.equals("D36")) {
                order.sessionCode = value;
            } else if (key.equals("D45")) {
                order.tradeType = value;
            } else if (key.equals("DAV")) {
                order.exchange = value;
            }
        }

        return order;
    }

    /**
     * Not declared static, so each ShortOrderResult is bound to the ShortOrderParser instance
     * whose parseItem created it.
     */
    public class ShortOrderResult extends ParsedReply {
        public String branch      = "";
        public String account     = "";
        public String symbol      = "";
        public String quantity    = "";
        public String price       = "";
        public String shortType   = "";
        public String orderType   = "";
        public String sessionCode = "";
        public String tradeType   = "";
        public String exchange    = "";
    }
}
