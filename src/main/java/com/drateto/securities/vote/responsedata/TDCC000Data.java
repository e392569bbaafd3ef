package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC000: the values of its data object.
 */
public class TDCC000Data extends BaseRSTel {
	public TDCC000Data(String json) {
		super(json);
	}

	public String getUPDATE_FLAG() {
		return data == null ? "" : data.optString("UPDATE_FLAG");
	}
}
