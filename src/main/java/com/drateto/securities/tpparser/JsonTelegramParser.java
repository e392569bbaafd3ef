/*
 * Parses a JSON response, optionally prefixed by "JSON=", and fills the data item's header fields
 * from FUN, SNO, RET and ERRMSG. It then picks a funcID-specific SeldaRexBaseParser, copies the
 * header onto it and lets it parse the rest.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import org.json.JSONObject;

import app.welbeto.ParserFactory;

public class JsonTelegramParser extends TpParamParser {
	/**
	 * Kept between calls, so when the context is not a ParserFactory, a handler left from an
	 * earlier call is reused.
	 */
	public SeldaRexBaseParser seldaRexHandler;

	public boolean parseText(Context context, TPTelegramData dataItem, String responseData) {
		if (TextUtils.isEmpty(responseData)) {
			return true;
		}

		if (responseData.startsWith("JSON=")) {
			responseData = responseData.substring(5);
		}

		dataItem.jsonString = responseData;

		try {
			JSONObject jObj = new JSONObject(responseData);
			dataItem.jsonObject = jObj;

			dataItem.funcID = jObj.optString("FUN", "");
			dataItem.sno = jObj.optString("SNO", "");
			dataItem.peterCode = 0;
			String ret = jObj.optString("RET", "-1999");

			if (TextUtils.isEmpty(ret) || !ret.matches("^[-]?\\d+(\\.\\d+)?$")) {
				dataItem.gatewayCode = -1;
				dataItem.message = "Server回傳狀態不明[CODE=" + ret + "],如為下單或刪單請至帳務查詢確認狀態。";
			} else {
				// RET "000" gives 0 and "-3" gives -3. A decimal such as "1.5" passes the pattern
				// but makes parseInt throw, which ends in the catch below.
				dataItem.gatewayCode = (ret.equals("000") ? 0 : Integer.parseInt(ret));
				dataItem.message = jObj.optString("ERRMSG", "");
			}

			String count = jObj.optString("COUNT", "0");
			String count2 = jObj.optString("COUNT2", "0");

			if (context instanceof ParserFactory) {
				seldaRexHandler = ((ParserFactory) context).getParser(dataItem.funcID);
			}

			if (seldaRexHandler == null) {
				// If neither source gives a handler, the assignments below throw
				// NullPointerException and the catch records the failure.
				seldaRexHandler = SeldaRexFactory.create(dataItem.funcID);
			}

			SeldaRexBaseParser parser = seldaRexHandler;

			parser.funcID = dataItem.funcID;
			parser.sno = dataItem.sno;
			parser.returnCode = ret;
			parser.returnMessage = dataItem.message;
			parser.rowCountText = count;
			parser.count2 = count2;

			if (parser != null) {
				parser.parseTelegram(context, dataItem);
			}

			dataItem.wTmsgParserItem = seldaRexHandler;

		} catch (Exception e) {
			e.printStackTrace();

			dataItem.jsonObject = new JSONObject();
			// Any failure is reported through peterCode 500 and the exception message, and the
			// method still returns true.
			dataItem.peterCode = 500;
			dataItem.message = e.getMessage();
		}

		return true;
	}
}
