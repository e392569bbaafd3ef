/*
 * Fills a MarginCloseResult from one positional JSON row, taking each slot's value into the field
 * named by the schema key at the same index. The result's typeName then turns the stored type code
 * into a Chinese label, falling back to the raw code.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class MarginCloseParser extends SeldaRexBaseParser<MarginCloseParser.MarginCloseResult> {

    @Override
    protected MarginCloseResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        MarginCloseResult order = new MarginCloseResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // jsonItems and schemaItems are read in lockstep, so the schema needs an entry for
            // every array slot or get(i) throws IndexOutOfBoundsException.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // Blank keys or values leave the field at "". Unknown keys are ignored, and the last
            // slot wins when a key repeats.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (key.equals("D1")) {
                order.branch = value;
            } else if (key.equals("D2")) {
                order.typeCode = value;
            } else if (key.equals("D10")) {
                order.symbol = value;
            } else if (key.equals("D7")) {
                order.quantity = value;
            } else if (key.equals("D42")) {
                order.price = value;
            } else if (key.equals("D76")) {
                order.tradeDate = value;
            }
        }

        return order;
    }

    /**
     * Declared without static, so every MarginCloseResult belongs to an enclosing
     * MarginCloseParser instance; parseItem supplies that instance implicitly.
     */
    public class MarginCloseResult extends ParsedReply {
        public String branch     = "";
        public String typeCode   = "";
        public String symbol     = "";
        public String quantity   = "";
        public String price      = "";
        public String tradeDate  = "";

        /**
         * Exact string match on typeCode. An unlisted code, including "", is returned unchanged,
         * so "7" yields "7". A null typeCode would make the switch throw NullPointerException, but
         * parseItem only ever assigns non-empty strings.
         */
        public String typeName() {
            switch (typeCode) {
                case "0":
                    return "現股";
                case "1":
                    return "代辦融資";
                case "2":
                    return "代辦融券";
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
            }
            return typeCode;
        }
    }
}
