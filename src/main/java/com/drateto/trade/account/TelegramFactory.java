/*
 * Turns a network TelegramResponse into TPTelegramData for the trading layer. Header fields are
 * copied first, and the body is then decoded by the parser registered for the response's function
 * id, if there is one. Any exception during that work falls back to a header-only telegram, so
 * callers always get an object back.
 */
package com.drateto.trade.account;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.ParseCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.TelegramParserFactory;

import app.net.TelegramResponse;

public class TelegramFactory {

    /**
     * Copies header fields only: resultCode becomes peterCode and errorCode becomes gatewayCode.
     */
    private static TPTelegramData fromResponse(TelegramResponse response) {
        TPTelegramData data = new TPTelegramData();

        data.peterCode = response.resultCode;
        data.gatewayCode = response.errorCode;
        data.message = response.message;
        data.funcID = response.funcId;
        data.checkCode = response.checkCode;
        data.clientSendCheckCode = response.lastCheckCode;
        data.packageNo = response.requestId;

        return data;
    }

    private static TPTelegramData fillTelegram(Context context, TelegramResponse response) {
        ACCInfo accInfo = ACCInfo.getInstance();

        ParseCallback parseCallback = TelegramParserFactory.parserFor(response.funcId);

        TPTelegramData telegram = fromResponse(response);
        telegram.funcID = response.funcId;
        telegram.prodID = ACCInfo.getInstance().getProdID();
        // Login types 8, 5 and 6 mark an account login; any other type gives false.
        telegram.isAccountLogin = (accInfo.getLoginType() == 8 || accInfo.getLoginType() == 5 || accInfo.getLoginType() == 6);

        // Function ids with no parser keep only the header fields.
        if(parseCallback != null) {
            // A parser exists for this function ID
            parseCallback.onResult(false);
            parseCallback.parseBytes(context, telegram, response.rawData);
        }

        // Re-applied after parsing, so a non-null check code from the response replaces anything
        // the parser wrote to these fields.
        if(response.checkCode != null) {
            telegram.checkCode = response.checkCode;
            telegram.clientSendCheckCode = response.lastCheckCode;
        }

        return telegram;
    }

    public static TPTelegramData createTelegram(Context context, TelegramResponse response) {
        TPTelegramData telegram;
        try {
            telegram = fillTelegram(context, response);
        } catch (Exception e) {
            e.printStackTrace();
            telegram = fromResponse(response);
        }

        return telegram;
    }
}
