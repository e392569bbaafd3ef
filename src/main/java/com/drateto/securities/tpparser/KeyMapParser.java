/*
 * Reads a CRLF-separated reply whose first line is a status, compared to "CODE=0" ignoring case,
 * and whose second line holds "|>"-separated fields. When a third line starts with "2", its
 * trimmed remainder becomes the server check code on data and ACCInfo. In either layout, a zero
 * status with at least three fields puts a HashMap holding "key" and "ca_mp" into data.tp.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.HashMap;

public class KeyMapParser extends TpParamParser {

    @Override
    public boolean parseText(Context context,TPTelegramData data, String decrypted) {
        if(null != decrypted && decrypted.length() > 0) {
            String[] splitText = decrypted.split("\r\n");
            if(splitText.length > 2 && splitText[2].startsWith("2"))
            {
                String temp = splitText[2].substring(1).trim();
                ACCInfo.getInstance().ServerCHKCODE = temp;
                data.serverCheckCode = temp;
                if( splitText[0].equalsIgnoreCase("CODE=0"))
                {
                    splitText = splitText[1].split("[|]>");
                    // Needs three fields; field 1 becomes "key"
                    // and field 2 becomes "ca_mp", each with its tag stripped.
                    if(splitText.length > 2)
                    {
                        HashMap<String, String> value = new HashMap<String, String>();
                        value.put("key", splitText[1].substring(1));
                        value.put("ca_mp",splitText[2].substring(1));
                        data.tp = value;
                    }
                }
            }
            else if(splitText[0].equalsIgnoreCase("CODE=0"))
            {
                splitText = splitText[1].split("[|]>");
                if(splitText.length > 2)
                {
                    HashMap<String, String> value = new HashMap<String, String>();
                    value.put("key", splitText[1].substring(1));
                    value.put("ca_mp",splitText[2].substring(1));
                    data.tp = value;
                }
            }
        }
        return true;
    }
}
