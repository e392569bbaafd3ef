/*
 * Builds the four-element telegram.tp array from a two-line CRLF-separated reply.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class TpHeaderParser extends TpParamParser{
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String tp[] = new String[4];

        String datas[] = result_msg.split("\r\n");

        //datas[1]是訊息
        String tpDetail[] = datas[0].split("\\|>");
        // Fields 1 to 3 of the first line each lose their first character, and field 0 is ignored.
        // tp[3] is the second line with every "MSG=" removed. For example, "x|>Aab|>Bcd|>Cef"
        // followed by "MSG=hi" gives {ab, cd, ef, hi}.
        tp[0] = tpDetail[1].substring(1, tpDetail[1].length());
        tp[1] = tpDetail[2].substring(1, tpDetail[2].length());
        tp[2] = tpDetail[3].substring(1, tpDetail[3].length());
        tp[3] = datas[1].replace("MSG=", "");

        telegram.tp = tp.clone();

        telegram.parse_funcID = telegram.funcID;
        return true;
    }
}
