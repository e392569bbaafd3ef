package com.drateto.securities.vote.connection;

import com.drateto.securities.vote.tel.BaseRSTel;

/**
 * Receives the outcome of an e-voting request: the parsed reply, a failure text, or the session
 * ending with a message.
 */
public interface ConnectionRSListener {
	void onRSFinish(BaseRSTel response);

	void onRSFail(String message);

	void onRSLogout(String message);
}
