/*
 * Parses a CRLF-separated reply into repeated rows. Each line loses its first "|>" delimiter, is
 * split on "|>", and has the tag removed from fields tagged 2 to 6. Every line after the first is
 * collected into data.repItem. The first line acts only through side effects, such as tag 1
 * setting repTotal and tag 8 setting the server check code.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Vector;

public class RepeatItemParser extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData data, String decrypted) {
        String[] split;
        Vector<String[]> VReText = new Vector<String[]>();

        split = decrypted.split("\r\n");
        for (int i = 0; i < split.length; i++) {
            // Example: "|>15|>2b" becomes "15|>2b" and then ["15", "2b"], which sets repTotal to 5
            // and turns "2b" into "b". Fields tagged 1 and 8 keep their tag in the stored row.
            String[] val = split[i].replaceFirst("[|]>", "").split("[|]>");

            //所有的欄位預設都是不定長 需自行解析
            for (int j = 0; j < val.length; j++) {
                if(val[j].startsWith("1"))//repTotal
                    data.repTotal = Integer.parseInt(val[j].replaceFirst("1", ""));
                else if(val[j].startsWith("2"))
                    val[j] = val[j].replaceFirst("2", "");
                else if(val[j].startsWith("3"))
                    val[j] = val[j].replaceFirst("3", "");
                else if(val[j].startsWith("4"))
                    val[j] = val[j].replaceFirst("4", "");
                else if(val[j].startsWith("5"))
                    val[j] = val[j].replaceFirst("5", "");
                else if(val[j].startsWith("6"))
                    val[j] = val[j].replaceFirst("6", "");
                else if(val[j].startsWith("8")) {//serverCheckCode
                    String temp = val[j].replaceFirst("8", "");
                    ACCInfo.getInstance().ServerCHKCODE = temp;
                    data.serverCheckCode = temp;
                }
            }
            if(i > 0)
                VReText.add(val);
        }

        data.repItem = VReText;
        return true;
    }
}
