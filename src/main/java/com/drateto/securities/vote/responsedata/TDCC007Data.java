package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC007: the values of its data object.
 */
public class TDCC007Data extends BaseRSTel {
	public TDCC007Data(String json) {
		super(json);
	}

	public JSONArray getLIST() {
		return data == null ? null : data.optJSONArray("LIST");
	}

	public String getPAGE_INDEX() {
		return data == null ? "" : data.optString("PAGE_INDEX");
	}

	public String getPAGE_SIZE() {
		return data == null ? "" : data.optString("PAGE_SIZE");
	}

	public String getTOTAL_COUNT() {
		return data == null ? "" : data.optString("TOTAL_COUNT");
	}

	public String getTOTAL_PAGE() {
		return data == null ? "" : data.optString("TOTAL_PAGE");
	}
}
