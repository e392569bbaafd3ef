/*
 * Converts one row of a positional JSON reply into a CurrencyOrderResult by reading slot i under
 * the schema key at index i and storing the value in the field that key names. After parsing,
 * currencyName maps the currency code onto a Chinese label for display.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class CurrencyOrderParser extends SeldaRexBaseParser<CurrencyOrderParser.CurrencyOrderResult> {

    @Override
    protected CurrencyOrderResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        CurrencyOrderResult order = new CurrencyOrderResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // Positions must line up: if schemaItems is shorter than jsonItems, get(i) throws
            // IndexOutOfBoundsException.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // Slots with a blank key or value are passed over, leaving the "" default.
            // Unrecognised keys change nothing, and a duplicated key keeps the value from the last
            // slot.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (key.equals("D20")) {
                order.currencyCode = value;
            } else if (key.equals("D82")) {
                order.accountNo = value;
            } else if (key.equals("DAU")) {
                order.stockCode = value;
            } else if (key.equals("D84")) {
                order.orderStatus = value;
            } else if (key.equals("D77")) {
                order.orderNo = value;
            } else if (key.equals("D85")) {
                order.amount = value;
            } else if (key.equals("D74")) {
                order.balance = value;
            } else if (key.equals("D88")) {
                order.tradeDate = value;
            }
        }

        return order;
    }

    /**
     * Fields default to "" rather than null, so callers can read any of them without a null check.
     */
    public static class CurrencyOrderResult extends ParsedReply {
        public String currencyCode   = "";
        public String accountNo      = "";
        public String stockCode      = "";
        public String orderStatus    = "";
        public String orderNo        = "";
        public String amount         = "";
        public String balance        = "";
        public String tradeDate      = "";

        /**
         * An empty or null code returns "N/A", the five listed codes return their labels, and
         * anything else, such as "GBP", returns "未定義". The comparison is case-sensitive.
         */
        public String currencyName() {
            if (TextUtils.isEmpty(currencyCode)) {
                return "N/A";
            }
            if (currencyCode.equals("NTD")) {
                return "約當台幣";
            } else if (currencyCode.equals("TWD")) {
                return "台幣";
            } else if (currencyCode.equals("USD")) {
                return "美元";
            } else if (currencyCode.equals("CNY")) {
                return "人民幣";
            } else if (currencyCode.equals("JPY")) {
                return "日幣";
            }
            return "未定義";
        }
    }
}
