/*
 * Reads two tagged fields from a reply split on the literal "|>". Tag 0 becomes checkCode and tag
 * 1 becomes orderVol, kept as text with the tag character removed.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class OrderVolParser extends TpParamParser{

    @Override
    protected boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String[] datas = result_msg.split("[|]>");

        for(int i=0; i<datas.length; i++) {
            if(datas[i].startsWith("0")) {
                telegram.checkCode = datas[i].replaceFirst("0", "");
            }else if(datas[i].startsWith("1")) {
                telegram.orderVol = datas[i].replaceFirst("1", "");
            }
        }
        return true;
    }
}
