/*
 * Parses the single "|>"-delimited OTP login or OTP-request reply into an OtpItem. It copies the
 * GUID, the prefix and the check code onto TPTelegramData and the check code onto the ACCInfo
 * singleton.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;

/**
 * OTP登入,或申請OTP密碼交易電文
 *
 */
public class W7015 extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData data, String receiveText) {
        if(receiveText != null && receiveText.length() > 0) {

            String[] columns = receiveText.split("[|]>");

            // columns[0] is empty because the reply starts with the delimiter, so this reads the
            // second tagged field positionally. Any tag-1 field found in the loop below replaces
            // this value.
            String guid=columns[2];
            data.getOtpGUID = guid.substring(1,guid.length()).trim();

            OtpItem tp = new OtpItem();


            // Unlike the positional GUID above, these values are not trimmed; unknown tags are
            // ignored.
            for (int i = 0; i < columns.length; i++) {
                if(columns[i].startsWith("0")){
                    tp.checkCode = columns[i].substring(1);
                    ACCInfo.getInstance().ServerCHKCODE = tp.checkCode;
                }
                else if(columns[i].startsWith("1")){
                    tp.otpGUID = columns[i].substring(1);
                    data.getOtpGUID = tp.otpGUID;
                }
                else if(columns[i].startsWith("2")){
                    tp.tel = columns[i].substring(1);
                }
                else if(columns[i].startsWith("3")){
                    tp.mail = columns[i].substring(1);
                }
                else if(columns[i].startsWith("4")){
                    tp.otpPrefix = columns[i].substring(1);
                    data.getOtpPREVCODE = tp.otpPrefix;
                }
                else if(columns[i].startsWith("5")){
                    tp.validSeconds = columns[i].substring(1);
                }
            }
            // data.tp and data.w7015OtpItem point to the same OtpItem.
            data.serverCheckCode = tp.checkCode;
            data.tp = tp;
            data.w7015OtpItem = tp;
        }
        return true;
    }

    /**
     * Every field defaults to "", so a missing tag reads as empty rather than null.
     */
    public static class OtpItem implements Serializable{

        public String checkCode = "";
        public String otpGUID = "";//序號(key)
        public String tel = "";
        public String mail = "";//xx@xxx.xx
        public String otpPrefix = "";//驗證編號
        public String validSeconds = "";//有效秒數
    }

}
