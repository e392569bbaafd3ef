/*
 * Extracts the CA code (tag 0) and CA message (tag 1) from a "|>"-separated reply onto tpData and
 * ignores every other tag. It then copies funcID into parse_funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class CaCodeParser extends TpParamParser {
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
