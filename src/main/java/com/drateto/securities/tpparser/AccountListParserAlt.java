/*
 * Follows the same flow as the main account list parser: it breaks the reply on CRLF, lets
 * parseTelegram2 populate a new AccountsObject and TPParameters, copies funcID into parse_funcID
 * and returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;

public class AccountListParserAlt extends TpParamParser {

    @Override
    public boolean parseText(Context _context, TPTelegramData tpTelegramData, String _Result) {
        String[] eachTypeList = _Result.split("\r\n");

        // 由電文設定資料
        parseTelegram2(_context, tpTelegramData, eachTypeList, new AccountsObject(), TPParameters.getInstance());
        tpTelegramData.parse_funcID = tpTelegramData.funcID;
        return true;
    }
}
