/*
 * Copies six tagged fields, digits 0 to 5, of a "|>"-separated reply onto tpData, then copies
 * funcID into parse_funcID. The key-size field also sets the CA key size on the shared ACCInfo
 * singleton, so its effect reaches beyond this telegram.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class CaKeyParser extends TpParamParser {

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
            }else if(checkText.startsWith("2")) {// CANO
                tpData.CANO = checkText.replaceFirst("2", "");
            }else if(checkText.startsWith("3")) {// CADATA
                tpData.CADATA = checkText.replaceFirst("3", "");
            }else if(checkText.startsWith("4")) {// KEYSIZE
                tpData.KEYSIZE = checkText.replaceFirst("4", "");
                // An empty key-size field falls back to 1024. A non-numeric one makes
                // Integer.parseInt throw NumberFormatException out of parseText. Example: the
                // field "42048" stores 2048.
                if(tpData.KEYSIZE != null && !tpData.KEYSIZE.equals("")) {
                    ACCInfo.getInstance().setCaKeySize(Integer.parseInt(tpData.KEYSIZE) );
                } else {
                    ACCInfo.getInstance().setCaKeySize(1024);
                }
            }else if(checkText.startsWith("5")) {// SHOWMSG
                tpData.SHOWMSG = checkText.replaceFirst("5", "");
            }
        }
        tpData.parse_funcID = tpData.funcID;
        return true;
    }

}
