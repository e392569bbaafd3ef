/*
 * Splits a non-empty reply on the "|>" delimiter and sets firstLogin to true only when the second
 * field is exactly "0Y"; otherwise the flag keeps its earlier value.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FirstLoginParser extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData tpTelegramData, String _Result) {
        if (_Result != null && _Result.length() > 0) {
            String[] messages = _Result.split("[|]>");
            if (messages[1].equals("0Y")) {
                tpTelegramData.firstLogin = messages[1].equals("0Y");
            }
        }
        return true;
    }
}
