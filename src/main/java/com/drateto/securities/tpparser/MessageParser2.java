/*
 * Turns a "|>"-separated reply into a Hashtable with STKID, TITLE and MESSAGE keys from the fields
 * tagged 0 to 2. It stores the table in data.tp and copies funcID into parse_funcID. A field
 * tagged 3 is not put in the table; it sets the server check code on both ACCInfo and data
 * instead.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class MessageParser2 extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData data, String decrypted) {
        String[] split;
        split = decrypted.split("[|]>");
        Hashtable value = new Hashtable();
        for(int j = 0;j < split.length;j++)
        {
            if(split[j].startsWith("0"))
                value.put("STKID", split[j].replaceFirst("0",""));
            else if(split[j].startsWith("1"))
                value.put("TITLE", split[j].replaceFirst("1",""));
            else if(split[j].startsWith("2"))
                value.put("MESSAGE",split[j].replaceFirst("2",""));
            else if(split[j].startsWith("3")) {
                ACCInfo.getInstance().ServerCHKCODE = split[j].replaceFirst("3","");
                data.serverCheckCode = split[j].replaceFirst("3","");
            }
        }
        data.tp = value;
        data.parse_funcID = data.funcID;
        return true;
    }
}
