package com.drateto.securities.phone.login;

import android.os.Message;

/**
 * Receives the steps and the result of a trade login as Messages (what = step or result code).
 */
public interface ITPNotification {
	void onNotification(Message message);
}
