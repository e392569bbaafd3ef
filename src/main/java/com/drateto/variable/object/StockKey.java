/*
 * Splits a stock key string into code, market and symbol; each part defaults to an empty string.
 * The accepted forms are "code@market|symbol", "market|symbol" and a bare code. isComplete reports
 * whether both market and symbol were found.
 */
package com.drateto.variable.object;

import android.text.TextUtils;

public class StockKey {

    public String symbol = "";
    public String market = "";
    public String code = "";

    public StockKey() {

    }

    /**
     * The code is not required. "|S" gives an empty market and so is not complete.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(market) && !TextUtils.isEmpty(symbol);
    }

    /**
     * "C1@M|S" gives code C1, market M and symbol S. "M|S" gives market and symbol with an empty
     * code, and "C1" gives only the code. "@" is checked first, so "a|b@M|S" yields code "a|b".
     */
    public StockKey(String stockKey) {
        this();
        if (TextUtils.isEmpty(stockKey)) {
            return;
        }
        String[] pieces = null;
        if (stockKey.contains("@")) {
            pieces = stockKey.split("@");
            code = pieces[0];
            if (pieces.length > 1 && !TextUtils.isEmpty(pieces[1])) {
                pieces = pieces[1].split("\\|");
            } else {
                // For "C1@" the split gives one piece, so only the code is set.
                pieces = null;
            }
        } else if (stockKey.contains("|")) {
            pieces = stockKey.split("\\|");
        } else {
            code = stockKey;
        }
        if (pieces != null) {
            market = pieces[0];
            // Input with no symbol after "|", such as "A|", gives a one-element array, and
            // symbol then stays empty.
            symbol = pieces.length > 1 ? pieces[1] : "";
        }
    }
}
