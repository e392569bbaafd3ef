/*
 * Keeps the entire reply text as FS_PFX. For a null reply nothing is set, including parse_funcID,
 * and true is still returned.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FsPrefixParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        if(result_msg != null) {
            telegram.FS_PFX = result_msg;
            telegram.parse_funcID = telegram.funcID;
        }
        return true;
    }
}
