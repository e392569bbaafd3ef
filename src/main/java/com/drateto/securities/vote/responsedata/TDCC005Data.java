package com.drateto.securities.vote.responsedata;

import com.drateto.securities.vote.tel.BaseRSTel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of e-voting service TDCC005: the values of its data object.
 */
public class TDCC005Data extends BaseRSTel {
	public TDCC005Data(String json) {
		super(json);
	}

	public String getAccountName() {
		return data == null ? "" : data.optString("ACCOUNT_NAME");
	}

	public String getAccountNo() {
		return data == null ? "" : data.optString("ACCOUNT_NO");
	}

	public JSONObject getAdmit() {
		return data == null ? null : data.optJSONObject("ADMIT");
	}

	public JSONObject getDiscussMatters() {
		return data == null ? null : data.optJSONObject("DISCUSS_MATTERS");
	}

	public JSONArray getInfomation() {
		return data == null ? null : data.optJSONArray("INFOMATION");
	}

	/** The information link when the reply gives INFOMATION as a plain string. */
	public String getInfomationString() {
		return data == null ? "" : data.optString("INFOMATION");
	}

	public String getLastVoteTime() {
		return data == null ? "" : data.optString("LAST_VOTE_TIME");
	}

	public String getMATTER_VOTE_AMOUNT() {
		return data == null ? "" : data.optString("MATTER_VOTE_AMOUNT");
	}

	public JSONObject getOtherMatters() {
		return data == null ? null : data.optJSONObject("OTHER_MATTERS");
	}

	public JSONObject getReportMatters() {
		return data == null ? null : data.optJSONObject("REPORT_MATTERS");
	}

	public JSONObject getSpecialMatters() {
		return data == null ? null : data.optJSONObject("SPECIAL_MATTERS");
	}

	public String getTitle() {
		return data == null ? "" : data.optString("TITLE");
	}

	public String getVoteDuplicate() {
		return data == null ? "" : data.optString("VOTE_DUPLICATE");
	}

	public JSONObject getVoteMatters() {
		return data == null ? null : data.optJSONObject("VOTE_MATTERS");
	}

	public String getWeightedVotes() {
		return data == null ? "" : data.optString("WEIGHTED_VOTES");
	}
}
