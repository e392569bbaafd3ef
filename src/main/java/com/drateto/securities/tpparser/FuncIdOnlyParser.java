/*
 * Ignores the reply body and only copies funcID into parse_funcID, always returning true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FuncIdOnlyParser extends TpParamParser {

    @Override
    public boolean parseText(Context context,TPTelegramData data, String decrypted) {
        data.parse_funcID = data.funcID;
        return true;
    }
}
