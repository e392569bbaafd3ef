/*
 * Receives a trade request's result code, order number, message or parsed data, and provides hooks
 * for validation and message formatting.
 */
package com.drateto.securities.object;

import json.parser.ResponseParser;

public interface TradeCallback {
    void onResponse(String code, String orderNo, String message);
    void onDataReceived(ResponseParser parser);

    boolean isValid(String string);
    String buildMessage(String title, String content);
}
