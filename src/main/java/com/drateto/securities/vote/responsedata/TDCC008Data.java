package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC008: the values of its data object.
 */
public class TDCC008Data extends BaseRSTel {
	public TDCC008Data(String json) {
		super(json);
	}

	public JSONArray getLIST() {
		return data == null ? null : data.optJSONArray("LIST");
	}
}
