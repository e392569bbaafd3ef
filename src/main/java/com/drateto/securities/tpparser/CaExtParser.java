/*
 * Reads a text reply made of "|>"-separated fields, each starting with a one-character tag: 0
 * fills catype, 1 fills CAEXNO and 2 is Base64-decoded into ca, each with the tag removed. Other
 * fields are ignored, a repeated tag overwrites the earlier value, and the method always returns
 * true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.miterio.codec.Base64Utils;

public class CaExtParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData data, String text) {
        String line[] = text.split("[|]>");
        for (int i = 0; i < line.length; i++) {
            if (line[i].startsWith("0")) {
                data.catype = line[i].replaceFirst("0", "");
            } else if (line[i].startsWith("1")) {
                data.CAEXNO = line[i].replaceFirst("1", "");
            } else if (line[i].startsWith("2")) {
                data.ca = Base64Utils.decode(line[i].replaceFirst("2", ""));
            }
        }
        data.parse_funcID = "CAEX";
        return true;
    }
}
