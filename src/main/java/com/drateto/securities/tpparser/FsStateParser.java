/*
 * Parses a status reply whose fields are split on the literal "|>" and keyed by one leading
 * character. Digits 0 to 9 and letters A to C each fill one FS_ field of the telegram, with the
 * tag removed. The key-size field (A) is also converted to an int and pushed into the ACCInfo
 * singleton.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class FsStateParser extends TpParamParser{
    @Override
    public boolean parseText(Context context, TPTelegramData telegram, String result_msg) {
        String[] datas = result_msg.split("[|]>");
        for(int i=0; i<datas.length; i++) {
            // Tags are case-sensitive single characters, and each field matches at most one branch
            // of this chain. A field with an unknown tag is skipped silently.
            if(datas[i].startsWith("0")) {
                telegram.FS_CODE = datas[i].replaceFirst("0", "");
            } else if(datas[i].startsWith("1")) {
                telegram.FS_STATE = datas[i].replaceFirst("1", "");
            } else if(datas[i].startsWith("2")) {
                telegram.FS_SERIAL = datas[i].replaceFirst("2", "");
            } else if(datas[i].startsWith("3")) {
                telegram.FS_CA = datas[i].replaceFirst("3", "");
            } else if(datas[i].startsWith("4")) {
                telegram.FS_CADATE = datas[i].replaceFirst("4", "");
            } else if(datas[i].startsWith("5")) {
                telegram.FS_CAAPPLYDATE = datas[i].replaceFirst("5", "");
            } else if(datas[i].startsWith("6")) {
                telegram.FS_CAAPPLYMODEL = datas[i].replaceFirst("6", "");
            } else if(datas[i].startsWith("7")) {
                telegram.FS_state = datas[i].replaceFirst("7", "");
            } else if(datas[i].startsWith("8")) {
                telegram.FS_MESSAGE = datas[i].replaceFirst("8", "");
            } else if(datas[i].startsWith("9")) {
                telegram.FS_REVOKE = datas[i].replaceFirst("9", "");
            } else if(datas[i].startsWith("A")) {
                //CA長度
                telegram.FS_KEYSIZE = datas[i].replaceFirst("A", "");

                // An empty key size is kept as a string but not sent to ACCInfo, so the singleton
                // keeps its earlier value. For example, "A2048" stores "2048" and sets the key
                // size to 2048.
                if(!telegram.FS_KEYSIZE.equals("")){
                    ACCInfo.getInstance().setCaKeySize(Integer.parseInt(telegram.FS_KEYSIZE));
                }
            } else if(datas[i].startsWith("B")) {
                //Common Name
                telegram.FS_CACN = datas[i].replaceFirst("B", "");
            } else if(datas[i].startsWith("C")) {
                //密語格式
                telegram.FS_PASSTYPE = datas[i].replaceFirst("C", "");
            }
        }
        telegram.parse_funcID = telegram.funcID;
        return true;
    }
}
