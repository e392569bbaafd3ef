/*
 * Parses a multi-line item-list reply into an EoItemList attached to the telegram. The first line
 * holds the item count (tag 0) and a server check code (tag 4), which is also copied into the
 * ACCInfo singleton. Each of the next count lines fills slot i of the tag1Values, itemTypes and
 * tag3Values arrays. The distinct item types are then joined into typeText.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EoItemList;

import java.util.ArrayList;
import java.util.List;

public class EoItemListParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        telegram.parse_funcID = telegram.funcID;

        EoItemList eoItemList = new EoItemList();

        String[] lines = result_msg.split("\r\n");
        String[] datas;

        //parse data count
        datas = lines[0].split("[|]>");
        for(int i = 0; i < datas.length; i++){
            if(datas[i].startsWith("0")){
                // itemlist count
                eoItemList.count = Integer.parseInt(datas[i].replaceFirst("0", ""));
                eoItemList.initArrays();
            } else if(datas[i].startsWith("4")){
                telegram.serverCheckCode = datas[i].replaceFirst("4", "");
                ACCInfo.getInstance().ServerCHKCODE = telegram.serverCheckCode;
            }
        }

        List<String> types = new ArrayList<>();

        //parse item list
        for(int i = 0; i < eoItemList.count; i++){

            datas = lines[i + 1].split("[|]>");

            for(int j = 0; j < datas.length; j++){
                if(datas[j].startsWith("1")){
                    eoItemList.tag1Values[i] = datas[j].replaceFirst("1", "");
                } else if(datas[j].startsWith("2")){
                    eoItemList.itemTypes[i] = datas[j].replaceFirst("2", "");
                } else if(datas[j].startsWith("3")){
                    eoItemList.tag3Values[i] = datas[j].replaceFirst("3", "");
                }

                // 交易項目判斷
                if(!types.contains(eoItemList.itemTypes[i]) && eoItemList.itemTypes[i] != null) types.add(eoItemList.itemTypes[i]);
            }
        }

        //產生交易項目文字
        String str_type = "";
        // Joins with ";" and no trailing separator. For example, [B, S] becomes "B;S", and with no
        // items typeText is left empty.
        for(int a = 0; a < types.size(); a++){
            if(a == 0){
                str_type += types.get(a);
            } else {
                str_type += ";" + types.get(a);
            }
        }
        eoItemList.typeText = str_type;

        telegram.eoitemlist = eoItemList;

        return true;
    }
}
