/*
 * Callback that receives parsed TPTelegramData and a login result given as an error code and
 * message.
 */
package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

public interface TelegramListener {

    public abstract void onTelegramReceived(TPTelegramData recvData);

    public abstract void onLoginResult(String errcode, String errmsg);

}
