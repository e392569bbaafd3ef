/*
 * Splits the reply on the literal "|>" separator and copies the field tagged 0 into CACODE and the
 * field tagged 1 into CAMSG, each without its one-character tag. Other fields are ignored.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class CaParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String[] datas = result_msg.split("[|]>");
        for(int i=0; i<datas.length; i++) {
            if(datas[i].startsWith("0")) {
                telegram.CACODE = datas[i].replaceFirst("0", "");
            } else if(datas[i].startsWith("1")) {
                telegram.CAMSG = datas[i].replaceFirst("1", "");
            }
        }
        telegram.parse_funcID = telegram.funcID;
        return true;
    }
}
