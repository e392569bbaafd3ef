package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC001: the values of its data object.
 */
public class TDCC001Data extends BaseRSTel {
	public TDCC001Data(String json) {
		super(json);
	}

	public String getCONTACT_DATA_STATUS() {
		return data == null ? "" : data.optString("CONTACT_DATA_STATUS");
	}

	public String getID_DUPLICATE() {
		return data == null ? "" : data.optString("ID_DUPLICATE");
	}

	public String getLAW_CONTENT() {
		return data == null ? "" : data.optString("LAW_CONTENT");
	}

	public String getLAW_VERSION() {
		return data == null ? "" : data.optString("LAW_VERSION");
	}
}
