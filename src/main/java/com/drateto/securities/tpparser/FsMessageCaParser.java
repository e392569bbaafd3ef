/*
 * Splits the reply on the literal "|>" separator. The field tagged 0 becomes FS_MESSAGE and the
 * one tagged 1 becomes CAMSG, each without its tag character, and other tags are ignored.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FsMessageCaParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String[] datas = result_msg.split("[|]>");
        for(int i=0; i<datas.length; i++) {
            if(datas[i].startsWith("0")) {
                telegram.FS_MESSAGE = datas[i].replaceFirst("0", "");
            } else if(datas[i].startsWith("1")) {
                telegram.CAMSG = datas[i].replaceFirst("1", "");
            }
        }
        telegram.parse_funcID = telegram.funcID;
        return true;
    }
}
