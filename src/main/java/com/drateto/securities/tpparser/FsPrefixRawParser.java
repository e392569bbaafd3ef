/*
 * Copies the reply verbatim into FS_PFX and records parse_funcID. A null reply leaves both
 * untouched, and true is returned either way.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FsPrefixRawParser extends TpParamParser{
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        if(result_msg != null) {
            telegram.FS_PFX = result_msg;
            telegram.parse_funcID = telegram.funcID;
        }
        return true;
    }
}
