/*
 * Stores the whole reply, unparsed, as FS_MESSAGE. A null reply changes nothing, not even
 * parse_funcID, yet true is still returned.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FsMessageParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        if(result_msg != null) {
            telegram.FS_MESSAGE = result_msg;
            telegram.parse_funcID = telegram.funcID;
        }
        return true;
    }
}
