/*
 * Parses the per-stock inventory reply, tagged 0 for title, 1 for HTML content and 2 for check
 * code, into a W9600Item. The fields are read twice, once into the item's fields and once into
 * accountData under "account_title" and "account_html", and the check code is written to both data
 * and the ACCInfo singleton.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 *現個股庫存查詢(W9600)
 *
 */
public class W9600 extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData data, String receiveText) {
        if(!TextUtils.isEmpty(receiveText)) {
            String[] text = receiveText.split("[|]>");

            W9600Item tp = new W9600Item();
            for (String line : text) {
                if (line.startsWith("0")) {
                    tp.title = line.substring(1);
                }
                else if (line.startsWith("1")) {
                    tp.content = line.substring(1);
                }
                else if (line.startsWith("2")) {
                    tp.checkCode = line.substring(1);
                    data.serverCheckCode = tp.checkCode;
                    ACCInfo.getInstance().ServerCHKCODE = tp.checkCode;
                }

            }

            // replaceFirst removes the tag character, which is the leading one because of
            // startsWith, so "0Title" gives "Title", the same as substring(1). Values here are
            // never null, which Hashtable requires.
            for(int i=0; i < text.length; i ++)
            {
                if(text[i].startsWith("0"))
                    tp.accountData.put("account_title", text[i].replaceFirst("0", ""));
                else if(text[i].startsWith("1"))
                    tp.accountData.put("account_html", text[i].replaceFirst("1", ""));
                else if(text[i].startsWith("2"))
                    ACCInfo.getInstance().ServerCHKCODE = text[i].replaceFirst("2", "");
            }
            data.tp = tp;
        }
        return true;
    }

    /**
     * 個股庫存類別
     */
    public static class W9600Item implements Serializable {

        public String checkCode = "";
        public String title = "";
        public String content = "";
        /**
         * Filled by parseText with the keys "account_title" and "account_html".
         */
        public Hashtable<String,String> accountData = null;

        public W9600Item() {
            accountData = new Hashtable<String,String>();
        }
    }
}
