/*
 * Splits the reply on the literal "|>" separator and stores the field tagged 0 in CHT_CODE and the
 * field tagged 1 in CHT_CA_MSG, each without its leading tag character.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class ChtCaParser2 extends TpParamParser {
    @Override
    protected boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String[] datas = result_msg.split("[|]>");
        for(int i=0; i<datas.length; i++) {
            if(datas[i].startsWith("0")) {
                telegram.CHT_CODE = datas[i].replaceFirst("0", "");
            } else if(datas[i].startsWith("1")) {
                telegram.CHT_CA_MSG = datas[i].replaceFirst("1", "");
            }
        }
        // Records which function this telegram was parsed for. Parsing here always reports
        // success.
        telegram.parse_funcID = telegram.funcID;
        return true;
    }
}
