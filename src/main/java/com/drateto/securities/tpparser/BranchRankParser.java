/*
 * Maps each "|>"-separated field of the reply onto a named Hashtable key, chosen by the field's
 * leading digit from 0 to 7. The table is then stored in data.tp, and funcID is copied into
 * parse_funcID. Fields with any other first character are dropped.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import java.util.Hashtable;

public class BranchRankParser extends TpParamParser {

    @Override
    public boolean parseText(Context context,TPTelegramData data, String decrypted) {
        String[] split;
        split = decrypted.split("[|]>");
        Hashtable value = new Hashtable();
        for(int j = 0;j < split.length;j++)
        {
            // replaceFirst strips the leading tag, because startsWith has shown that the digit
            // comes first. A repeated tag overwrites the earlier value.
            if(split[j].startsWith("0"))
                value.put("BRName", split[j].replaceFirst("0",""));
            else if(split[j].startsWith("1"))
                value.put("BRNo", split[j].replaceFirst("1",""));
            else if(split[j].startsWith("2"))
                value.put("CSKEY",split[j].replaceFirst("2",""));
            else if(split[j].startsWith("3"))
                value.put("CSRANK",split[j].replaceFirst("3",""));
            else if(split[j].startsWith("4"))
                value.put("CSRankWording",split[j].replaceFirst("4",""));
            else if(split[j].startsWith("5"))
                value.put("ModifyDate",split[j].replaceFirst("5",""));
            else if(split[j].startsWith("6"))
                value.put("PID",split[j].replaceFirst("6",""));
            else if(split[j].startsWith("7"))
                value.put("ValidDate",split[j].replaceFirst("7",""));
        }
        data.parse_funcID = data.funcID;
        data.tp = value;
        return true;
    }
}
