package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC004: the values of its data object.
 */
public class TDCC004Data extends BaseRSTel {
	public TDCC004Data(String json) {
		super(json);
	}

	public String getLOTTERY() {
		return data == null ? "" : data.optString("LOTTERY");
	}

	public String getLOTTERY_MSG() {
		return data == null ? "" : data.optString("LOTTERY_MSG");
	}

	public String getMessage() {
		return data == null ? "" : data.optString("MESSAGE");
	}
}
