package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC006: the values of its data object.
 */
public class TDCC006Data extends BaseRSTel {
	public TDCC006Data(String json) {
		super(json);
	}

	public String getMessage() {
		return data == null ? "" : data.optString("MESSAGE");
	}
}
