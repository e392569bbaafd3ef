/*
 * Reads a relogin reply by routing each "|>" field on its first character: 0 code, 1 text, 2
 * status, 3 server check code (stored in ACCInfo and the telegram data), 4 extra. The four results
 * land in reloginmsg slots 0 to 3. These values live on the instance, so an earlier call's values
 * persist when a later reply omits a field.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class ReloginParser extends TpParamParser {
    /**
     * Status "Y" maps to 0, and anything else, or no status field at all, maps to 2. For example,
     * "0E01|>1Fail|>2Y" yields reloginmsg "E01", "Fail", "0", "".
     */
    private int reloginStatus = 2;
    private String reloginCode = "";
    private String reloginText = "";
    private String reloginExtra = "";

    @Override
    public boolean parseText(Context _context, TPTelegramData tpTelegramData, String _Result) {
        String[] reloginSp = _Result.split("\\|>");

        for (int s = 0; s < reloginSp.length; s++) {
            if (reloginSp[s].startsWith("0")) {
                // An empty value after the prefix keeps the previous code.
                if (reloginSp[s].substring(1).equals("") || reloginSp[s].substring(1) == null) {
                } else
                    reloginCode = reloginSp[s].substring(1);
            } else if (reloginSp[s].startsWith("1")) {
                if (reloginSp[s].substring(1).equals("") || reloginSp[s].substring(1) == null) {
                } else
                    reloginText = reloginSp[s].substring(1);
            } else if (reloginSp[s].startsWith("2")) {
                if (reloginSp[s].substring(1).equals("Y"))
                    reloginStatus = 0;
                else
                    reloginStatus = 2;
            } else if (reloginSp[s].startsWith("3")) {
                String chkCode = reloginSp[s].substring(1);
                ACCInfo.getInstance().ServerCHKCODE = chkCode;
                tpTelegramData.serverCheckCode = chkCode;
            } else if (reloginSp[s].startsWith("4")) {
                if (reloginSp[s].substring(1).equals("") || reloginSp[s].substring(1) == null) {
                } else
                    reloginExtra = reloginSp[s].substring(1);
            } else {
                // A field with any other first character, including an empty field, replaces the
                // text, so it overrides an earlier "1" field.
                reloginText = reloginSp[s];
            }
        }
        tpTelegramData.reloginmsg[0] = reloginCode;
        tpTelegramData.reloginmsg[1] = reloginText;
        tpTelegramData.reloginmsg[2] = "" + reloginStatus;
        tpTelegramData.reloginmsg[3] = reloginExtra;
        tpTelegramData.parse_funcID = tpTelegramData.funcID;

        return true;
    }
}
