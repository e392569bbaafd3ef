/*
 * Copies one positional JSON row into a ShortSellResult, using the schema key at the same index to
 * pick the target field for each slot's value. Unrecognised keys are dropped, and missing ones
 * leave "".
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class ShortSellParser extends SeldaRexBaseParser<ShortSellParser.ShortSellResult> {

    @Override
    protected ShortSellResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        ShortSellResult order = new ShortSellResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // Keys and values are matched by index, so the schema needs at least
            // jsonItems.length() entries or get(i) throws IndexOutOfBoundsException.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // Blank entries are skipped, leaving "". With a repeated key, the last occurrence
            // wins.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (key.equals("D1")) {
                order.branch = value;
            } else if (key.equals("D2")) {
                order.account = value;
            } else if (key.equals("D3")) {
                order.symbol = value;
            } else if (key.equals("D4")) {
                order.quantity = value;
            } else if (key.equals("D32")) {
                order.price = value;
            } else if (key.equals("D45")) {
                order.shortType = value;
            } else if (key.equals("DAV")) {
                order.exchange = value;
            }
        }

        return order;
    }

    public static class ShortSellResult extends ParsedReply {
        public String branch      = "";
        public String account     = "";
        public String symbol      = "";
        public String quantity    = "";
        public String price       = "";
        public String shortType   = "";
        public String exchange    = "";
    }
}
