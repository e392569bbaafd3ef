/*
 * Reads one positional JSON row into a MarginOrderResult, using the schema key at each index to
 * choose which string field receives that slot's value. typeName afterwards converts the stored
 * type code into a Chinese label, returning the code itself for anything it does not list.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MarginOrderParser extends SeldaRexBaseParser<MarginOrderParser.MarginOrderResult> {

    public List<MarginOrderResult> orders = new ArrayList<>();

    @Override
    protected MarginOrderResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        MarginOrderResult order = new MarginOrderResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // Each array slot needs a schema key at the same index; a shorter schema makes get(i)
            // throw IndexOutOfBoundsException.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // A slot with a blank key or value is skipped and the field stays "". Keys outside the
            // list below have no effect, and for repeated keys the later value is kept.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (key.equals("D1")) {
                order.branch = value;
            } else if (key.equals("D2")) {
                order.typeCode = value;
            } else if (key.equals("D34")) {
                order.symbol = value;
            } else if (key.equals("D36")) {
                order.quantity = value;
            } else if (key.equals("D40")) {
                order.price = value;
            } else if (key.equals("D56")) {
                order.tradeDate = value;
            }
        }

        return order;
    }

    /**
     * A static nested class, so instances can be created without a parser. Every field defaults to
     * "".
     */
    public static class MarginOrderResult extends ParsedReply {
        public String branch     = "";
        public String typeCode   = "";
        public String symbol     = "";
        public String quantity   = "";
        public String price      = "";
        public String tradeDate  = "";

        /**
         * Lookup by exact code: "A" gives "現股當沖", "C" gives "信用", and an unlisted code such as "7"
         * or "" comes back as is. Switching on a null typeCode would throw NullPointerException;
         * parseItem never stores null.
         */
        public String typeName() {
            switch (typeCode) {
                case "0":
                    return "現股";
                case "1":
                    return "融資";
                case "2":
                    return "融券";
                case "3":
                    return "融資";
                case "4":
                    return "融券";
                case "5":
                    return "借券";
                case "9":
                    return "當沖";
                case "A":
                    return "現股當沖";
                case "B":
                    return "現賣";
                case "C":
                    return "信用";
            }
            return typeCode;
        }
    }
}
