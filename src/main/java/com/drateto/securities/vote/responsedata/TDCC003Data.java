package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC003: the values of its data object.
 */
public class TDCC003Data extends BaseRSTel {
	public TDCC003Data(String json) {
		super(json);
	}

	public String getAccountName() {
		return data == null ? "" : data.optString("ACCOUNT_NAME");
	}

	public JSONObject getAdmit() {
		return data == null ? null : data.optJSONObject("ADMIT");
	}

	public String getDirectorDataTypeName() {
		return data == null ? "" : data.optString("DIRECTOR_DATA_TYPE_NAME");
	}

	public JSONObject getDiscussMatters() {
		return data == null ? null : data.optJSONObject("DISCUSS_MATTERS");
	}

	public JSONArray getInfomation() {
		return data == null ? null : data.optJSONArray("INFOMATION");
	}

	public String getInfomationString() {
		return data == null ? "" : data.optString("INFOMATION");
	}

	public String getLastVoteTime() {
		return data == null ? "" : data.optString("LAST_VOTE_TIME");
	}

	public JSONObject getOtherMatters() {
		return data == null ? null : data.optJSONObject("OTHER_MATTERS");
	}

	public JSONObject getReportMatters() {
		return data == null ? null : data.optJSONObject("REPORT_MATTERS");
	}

	public String getRevocationTime() {
		return data == null ? "" : data.optString("REVOCATION_TIME");
	}

	public JSONObject getSpecialMatters() {
		return data == null ? null : data.optJSONObject("SPECIAL_MATTERS");
	}

	public String getTitle() {
		return data == null ? "" : data.optString("TITLE");
	}

	public JSONObject getVoteMatters() {
		return data == null ? null : data.optJSONObject("VOTE_MATTERS");
	}

	public String getWeightedVotes() {
		return data == null ? "" : data.optString("WEIGHTED_VOTES");
	}

	public String getMATTER_VOTE_AMOUNT() {
		return data == null ? "" : data.optString("MATTER_VOTE_AMOUNT");
	}
}
