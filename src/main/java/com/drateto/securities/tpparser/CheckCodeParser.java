/*
 * Reads the server check code and a tp string from a "|>"-separated reply. The field tagged 0 sets
 * the check code on both data and ACCInfo, and the field tagged 1 becomes data.tp as a plain
 * string. Null or empty input returns true with nothing changed, and parse_funcID is never
 * touched.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

public class CheckCodeParser extends TpParamParser {

    @Override
    public boolean parseText(Context context,TPTelegramData data, String decrypted) {
        if(null != decrypted && decrypted.length() > 0) {
            String[] splitText = decrypted.split("(\\|>)");
            if(splitText != null)
            {
                for (String b:splitText) {
                    if(!TextUtils.isEmpty(b))
                    {
                        if(b.startsWith("0"))//ServerCHKCODE
                        {
                            data.serverCheckCode = b.substring(1);
                            ACCInfo.getInstance().ServerCHKCODE = data.serverCheckCode;
                        }
                        else if(b.startsWith("1"))//tp
                        {
                            data.tp = b.substring(1);
                        }
                    }
                }
            }
        }
        return true;
    }
}
