/*
 * Parses a single-line reply into an EoItem. Fields split on the literal "|>" are matched by their
 * leading tag character. Tags 0 to 5 go to tag0Value through tag5Value with the tag removed. Tag 6
 * is a server check code stored on the telegram and in the ACCInfo singleton.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EoItem;

public class EoItemParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        telegram.parse_funcID = telegram.funcID;
        // A tag missing from the reply leaves that field as the new EoItem set it.
        EoItem eoItem = new EoItem();

        String[] datas;
        datas = result_msg.split("[|]>");
        for(int i = 0; i < datas.length; i++){
            if(datas[i].startsWith("0")){
                eoItem.tag0Value = datas[i].replaceFirst("0", "");
            } else if(datas[i].startsWith("1")){
                eoItem.tag1Value = datas[i].replaceFirst("1", "");
            } else if(datas[i].startsWith("2")){
                eoItem.tag2Value = datas[i].replaceFirst("2", "");
            } else if(datas[i].startsWith("3")){
                eoItem.tag3Value = datas[i].replaceFirst("3", "");
            } else if(datas[i].startsWith("4")){
                eoItem.tag4Value = datas[i].replaceFirst("4", "");
            } else if(datas[i].startsWith("5")){
                eoItem.tag5Value = datas[i].replaceFirst("5", "");
            } else if(datas[i].startsWith("6")){
                telegram.serverCheckCode = datas[i].replaceFirst("6", "");
                ACCInfo.getInstance().ServerCHKCODE = telegram.serverCheckCode;
            }
        }

        telegram.eoitem = eoItem;
        return true;
    }
}
