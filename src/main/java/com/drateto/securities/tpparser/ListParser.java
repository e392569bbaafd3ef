/*
 * Collects field 1 of every CRLF-separated line, minus its one-character tag, into an ArrayList
 * stored in data.tp. A line with a third field also supplies a trimmed server check code for data
 * and ACCInfo, so the last such line wins. A line with a single field adds nothing.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.ArrayList;

public class ListParser extends TpParamParser {
    @Override
    protected boolean parseText(Context context, TPTelegramData data, String decrypted) {
        if(null != decrypted && decrypted.length() > 0) {
            String[] splitText = decrypted.split("\r\n");
            if(null != splitText && splitText.length > 0) {
                String[] split;
                ArrayList<String> value = new ArrayList<String>();
                for(int i = 0; i < splitText.length; i += 1) {
                    split = splitText[i].split("[|]>");
                    if(split.length > 2) {
                        value.add(split[1].substring(1));
                        String temp = split[2].substring(1).trim();
                        ACCInfo.getInstance().ServerCHKCODE = temp;
                        data.serverCheckCode = temp;
                    }else if(split.length > 1) {
                        value.add(split[1].substring(1));
                    }
                }
                data.tp = value;
            }
        }
        return true;
    }
}
