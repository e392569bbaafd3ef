/*
 * Maps one positional JSON row onto a CurrencyCheckResult. Each array slot is paired with the
 * schema key at the same index, and its value is copied into the string field that key selects.
 * parseItem is the per-row hook that SeldaRexBaseParser overrides expose. Afterwards currencyName
 * turns the stored currency code into a Chinese display label.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class CurrencyCheckParser extends SeldaRexBaseParser<CurrencyCheckParser.CurrencyCheckResult> {

    @Override
    protected CurrencyCheckResult parseItem(JSONArray jsonItems, List<String> schemaItems) {
        CurrencyCheckResult order = new CurrencyCheckResult();

        for (int i = 0; i < jsonItems.length(); i++) {
            // schemaItems must hold at least as many entries as jsonItems, or get(i) throws
            // IndexOutOfBoundsException, because keys and values are matched only by position.
            String key = schemaItems.get(i);
            String value = jsonItems.optString(i, "");
            // A blank key or blank value skips the slot, so that field keeps its "" default. Keys
            // not listed below are ignored, and when a key repeats, the later slot overwrites the
            // earlier one.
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
     * Every field starts as "", so a row that lacks a key still yields a usable, empty value.
     */
    public static class CurrencyCheckResult extends ParsedReply {
        public String currencyCode   = "";
        public String accountNo      = "";
        public String stockCode      = "";
        public String orderStatus    = "";
        public String orderNo        = "";
        public String amount         = "";
        public String balance        = "";
        public String tradeDate      = "";

        /**
         * Matching is exact and case-sensitive: "USD" gives "美元", while "usd" or "EUR" gives
         * "未定義". A null or empty code gives "N/A".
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
