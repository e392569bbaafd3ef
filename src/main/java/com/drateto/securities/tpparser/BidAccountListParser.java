/*
 * Splits a CRLF-separated reply into parallel bids and accounts arrays on tpData, and never reads
 * the first line. If the second line starts with "3", its remainder becomes the server check code
 * on both ACCInfo and tpData, and records begin at the third line. Otherwise records begin at the
 * second line.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class BidAccountListParser extends TpParamParser {
    @Override
    public boolean parseText(Context context, TPTelegramData tpData, String textData) {
        if(null != textData && textData.length() > 0) {
            String[] splitText = textData.split("\r\n");
            String[] split;

            // The check-code layout needs at least two lines. Example: 5 lines give 3 pairs.
            if(splitText.length > 1 && splitText[1].startsWith("3")) {
                String temp = splitText[1].substring(1);
                ACCInfo.getInstance().ServerCHKCODE = temp;
                tpData.serverCheckCode = temp;
                tpData.bids = new String[splitText.length - 2];
                tpData.accounts = new String[splitText.length - 2];
                for(int i = 0; i < splitText.length - 2; i += 1) {
                    // Each record needs at least three fields. Example: "A|>Bx|>Cy" splits into A,
                    // Bx and Cy, so the bid is "x" and the account is "y".
                    split = splitText[i + 2].split("[|]>");
                    tpData.bids[i] = split[1].substring(1);
                    tpData.accounts[i] = split[2].substring(1);
                }
            }else if(splitText.length > 1){
                tpData.bids = new String[splitText.length - 1];
                tpData.accounts = new String[splitText.length - 1];
                for(int i = 0; i < splitText.length - 1; i += 1) {
                    split = splitText[i + 1].split("[|]>");
                    tpData.bids[i] = split[1].substring(1);
                    tpData.accounts[i] = split[2].substring(1);
                }
            }
        }
        return true;
    }
}
