/*
 * For a non-empty reply, splits on "|>" and stores each field, minus its leading digit 0 to 7, in
 * the matching TERA_ field of the telegram data. Fields with other leading characters are ignored,
 * and a repeated digit overwrites the earlier value. parse_funcID is set only when text was
 * present.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

class TeraCertParser extends TpParamParser {
  @Override
  protected boolean parseText(Context context, TPTelegramData tpTelegramData, String text) {
      if (!TextUtils.isEmpty(text)) {
          String[] messages = text.split("[|]>");
          for (int i = 0; i < messages.length; i++) {
              if (messages[i].startsWith("0")) {
                  // replaceFirst drops only the first occurrence of the digit, which is the
                  // leading one here, so "00" becomes "0" and "7ABC" becomes "ABC".
                  tpTelegramData.TERA_CODE = messages[i].replaceFirst("0", "");
              } else if (messages[i].startsWith("1")) {
                  tpTelegramData.TERA_CA_RESULT = messages[i].replaceFirst("1", "");
              } else if (messages[i].startsWith("2")) {
                  tpTelegramData.TERA_ID = messages[i].replaceFirst("2", "");
              } else if (messages[i].startsWith("3")) {
                  tpTelegramData.TERA_CA = messages[i].replaceFirst("3", "");
              } else if (messages[i].startsWith("4")) {
                  tpTelegramData.TERA_CA_SERIAL_NUMBER = messages[i].replaceFirst("4", "");
              } else if (messages[i].startsWith("5")) {
                  tpTelegramData.TERA_CA_START = messages[i].replaceFirst("5", "");
              } else if (messages[i].startsWith("6")) {
                  tpTelegramData.TERA_CA_END = messages[i].replaceFirst("6", "");
              } else if (messages[i].startsWith("7")) {
                  tpTelegramData.TERA_CN = messages[i].replaceFirst("7", "");
              }
          }
          tpTelegramData.parse_funcID = tpTelegramData.funcID;
      }
      return true;
  }
}
