/*
 * Splits the reply on the literal "|>" separator. The field tagged 0 becomes the telegram's
 * message and the field tagged 1 its server check code, both without the tag.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class MessageParser extends TpParamParser{

    @Override
    protected boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String[] datas = result_msg.split("[|]>");
        for(int i=0; i<datas.length; i++) {
            if(datas[i].startsWith("0")) {
                telegram.message = datas[i].replaceFirst("0", "");
            }else if(datas[i].startsWith("1")) {
                telegram.serverCheckCode = datas[i].replaceFirst("1", "");
            }
        }
        return true;
    }
}
