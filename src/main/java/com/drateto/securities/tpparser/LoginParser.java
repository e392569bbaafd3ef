/*
 * Reads the "|>"-separated login reply. The field tagged 0 becomes tpData.loginGSTKS, and the
 * field tagged 1 becomes the server check code on both tpData and ACCInfo. parse_funcID is not set
 * here.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

public class LoginParser extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData tpData, String textData) {
        String[] splitText = textData.split("[|]>");
        String checkText = "";

        for(int i = 0; i < splitText.length; i += 1) {
            checkText = splitText[i];
            if(checkText.startsWith("0")) {// gstks
                tpData.loginGSTKS = checkText.replaceFirst("0", "");
                if(!TextUtils.isEmpty(tpData.loginGSTKS)) {
                    // Strips every leading "@", so "@@ab" becomes "ab" and an all-"@" value ends
                    // up empty.
                    while(tpData.loginGSTKS.startsWith("@")) {
                        tpData.loginGSTKS = tpData.loginGSTKS.substring(1);
                    }
                }
            }else if(checkText.startsWith("1")) {// ServerCHKCODE
                checkText = checkText.replaceFirst("1", "");
                ACCInfo.getInstance().ServerCHKCODE = checkText;
                tpData.serverCheckCode = checkText;
            }
        }
        return true;
    }
}
