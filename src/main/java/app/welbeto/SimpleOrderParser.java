/*
 * Turns one positional JSON row into a SimpleOrderResult, placing the value of slot i into the
 * field named by schema key i. Only six keys are mapped; the rest are ignored.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class SimpleOrderParser extends SeldaRexBaseParser<SimpleOrderParser.SimpleOrderResult> {

    @Override
    protected SimpleOrderResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        SimpleOrderResult order = new SimpleOrderResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // get(i) throws IndexOutOfBoundsException when schemaItems has fewer entries than
            // jsonItems.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // A blank key or value leaves that field at its "" default, and repeated keys keep the
            // later value.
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
                order.status = value;
            } else if (key.equals("D45")) {
                order.remark = value;
            }
        }

        return order;
    }

    public static class SimpleOrderResult extends ParsedReply {
        public String branch   = "";
        public String account  = "";
        public String symbol   = "";
        public String quantity = "";
        public String status   = "";
        public String remark   = "";
    }
}
