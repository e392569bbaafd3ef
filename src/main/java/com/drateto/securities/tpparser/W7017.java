/*
 * Parses the certificate query reply in two passes. The first walks the CRLF rows and sets the
 * login check code, the total account and the success flag from tagged rows, plus "CODE=" and
 * "CHKCODE=" rows, then copies the check code to the ACCInfo singleton. The second re-splits the
 * whole reply and collects certificate tags 2–9 and A–D into an OtpItem stored on data.tp and
 * data.w7017OtpItem.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;

/**
 * 查詢憑證 電文
 *
 */
public class W7017 extends TpParamParser {

    @Override
    public boolean parseText(Context context, TPTelegramData data, String receiveText) {

        if(!TextUtils.isEmpty(receiveText)) {
            OtpItem tp2 = null;
            String[] rows = receiveText.split("\r\n");
            for(String row : rows) {

                if(row.contains("|>")) {
                    // Splits the whole reply, not just this row, so every row containing "|>"
                    // repeats the same scan with the same result.
                    String [] columns = receiveText.split("[|]>");
                    // Success here follows data.peterCode; a later "CODE=" row overrides it, but
                    // an earlier one is overwritten, so row order decides the final flag.
                    data.isOtpVerificationSuccess = (data.peterCode == 0);
                    for (String column : columns) {
                        if(column.startsWith("0")) {
                            data.getOtpLoginCHKCode = column.substring(1);
                        }
                        else if(column.startsWith("1")) {
                            data.getOtpTotalAccount = column.substring(1);
                        }
                    }
                }
                else if(row.startsWith("CODE=")) {
                    // Only the exact text "CODE=0" counts as success; "CODE=00" or trailing spaces
                    // do not.
                    data.isOtpVerificationSuccess = row.equals("CODE=0");
                }
                else if(row.startsWith("CHKCODE=")) {
                    // substring(8) drops the eight characters of "CHKCODE=".
                    data.serverCheckCode = row.substring(8);
                }
            }
            // Copies whatever data.serverCheckCode holds, which is the last "CHKCODE=" value when
            // such a row exists and otherwise its earlier value.
            ACCInfo.getInstance().ServerCHKCODE = data.serverCheckCode;

            if (receiveText.length() > 0) {
                String[] columns = receiveText.split("[|]>");

                tp2 = new OtpItem();
                // Tags 0 and 1 were consumed in the first pass and are skipped here; a repeated
                // tag keeps its last value.
                for (String column : columns) {
                    if (column.startsWith("2")) {
                        tp2.caPwd = column.substring(1);
                    } else if (column.startsWith("3")) {
                        tp2.caStatus = column.substring(1);
                    } else if (column.startsWith("4")) {
                        tp2.caAns = column.substring(1);
                    } else if (column.startsWith("5")) {
                        tp2.privateKey = column.substring(1);
                    } else if (column.startsWith("6")) {
                        tp2.certificate = column.substring(1);
                    } else if (column.startsWith("7")) {
                        tp2.caID = column.substring(1);
                    } else if (column.startsWith("8")) {
                        tp2.caCompany = column.substring(1);
                    } else if (column.startsWith("9")) {
                        tp2.serialNumber = column.substring(1);
                    } else if (column.startsWith("A")) {
                        tp2.caStart = column.substring(1);
                    } else if (column.startsWith("B")) {
                        tp2.caEnd = column.substring(1);
                    } else if (column.startsWith("C")) {
                        tp2.cn = column.substring(1);
                    } else if (column.startsWith("D")) {
                        tp2.pfx = column.substring(1);
                    }
                }

                data.tp = tp2;
                data.w7017OtpItem = tp2;
            }
        }
        return true;
    }
    /**
     * All fields default to "", so certificate tags missing from the reply read as empty.
     */
    public static class OtpItem implements Serializable {

        public String caPwd = "";
        public String caStatus = "";
        public String caAns = "";
        public String privateKey = "";
        public String certificate = "";
        public String caID = "";
        public String caCompany = "";
        public String serialNumber = "";
        public String caStart = "";
        public String caEnd = "";
        public String cn = "";
        public String pfx = "";
    }

}
