/*
 * Reads the result code and message from a "|>"-separated reply into tpData.CACODE and CAMSG,
 * keyed by the leading digits 0 and 1. It then copies funcID into parse_funcID. A later field with
 * the same tag overwrites an earlier one.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class CaCodeMsgParser extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData tpData, String textData) {
        String[] splitText = textData.split("[|]>");
        String checkText = "";

        for(int i = 0; i < splitText.length; i += 1) {
            checkText = splitText[i];
            if(checkText.startsWith("0")) {// CACODE
                tpData.CACODE = checkText.replaceFirst("0", "");
            }else if(checkText.startsWith("1")) {// CAMSG
                tpData.CAMSG = checkText.replaceFirst("1", "");
            }
        }
        tpData.parse_funcID = tpData.funcID;
        return true;
    }

}
