/*
 * Pulls the CA code and message, tagged 0 and 1, out of a "|>"-separated reply into tpData and
 * skips every other field. It then copies funcID into parse_funcID. If a tag repeats, the last
 * occurrence wins.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class CaResultParser extends TpParamParser {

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
