package com.drateto.securities.vote.util;

import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC003Data;
import com.drateto.securities.vote.responsedata.TDCC005Data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The state of one e-voting session that the vote pages share: the meeting and account, the
 * TDCC003 (vote) or TDCC005 (fix a vote) reply, the matters and the chosen votes, and the
 * director and supervisor candidates. init clears it.
 */
public class VoteItemUtility {
	private String stock_id = "";
	private String meeting_date = "";
	private String account_no = "";
	private String title = "";
	private String accountName = "";
	private String weightedVotes = "";
	private String last_vote_time = "";
	private String last_revocation_time = "";
	private String director_vote_type_name = "";
	private String supervisor_vote_type_name = "";
	private JSONObject jSONVote;
	private JSONObject jSONOther;
	private JSONObject jSONObjectDirector;
	private JSONObject jSONObjectSupervisor;
	/** The ballot being filled in: a matter's MATTER_ID, its choice (A, O or C). */
	private JSONObject jSONObjectVote = new JSONObject();
	private JSONArray jSONarrayDirector;
	private JSONArray jSONarraySupervisor;
	private JSONArray jSONArrayDirectorVote;
	private JSONArray jSONArraySupervisorVote;
	private ArrayList<CandidateItem> arrayCandidateItemDirector = new ArrayList<CandidateItem>();
	private ArrayList<CandidateItem> arrayCandidateItemSupervisor = new ArrayList<CandidateItem>();
	private TDCC003Data rs;
	private TDCC005Data rs005;
	private boolean fix;

	public void init() {
		stock_id = "";
		meeting_date = "";
		account_no = "";
		title = "";
		accountName = "";
		weightedVotes = "";
		last_vote_time = "";
		last_revocation_time = "";
		director_vote_type_name = "";
		supervisor_vote_type_name = "";
		jSONVote = null;
		jSONOther = null;
		jSONObjectDirector = null;
		jSONObjectSupervisor = null;
		jSONObjectVote = new JSONObject();
		jSONarrayDirector = null;
		jSONarraySupervisor = null;
		jSONArrayDirectorVote = null;
		jSONArraySupervisorVote = null;
		arrayCandidateItemDirector = new ArrayList<CandidateItem>();
		arrayCandidateItemSupervisor = new ArrayList<CandidateItem>();
		rs = null;
		rs005 = null;
		fix = false;
	}

	public String getSTOCK_ID() {
		return stock_id;
	}

	public void setSTOCK_ID(String value) {
		this.stock_id = value;
	}

	public String getMEETING_DATE() {
		return meeting_date;
	}

	public void setMEETING_DATE(String value) {
		this.meeting_date = value;
	}

	public String getACCOUNT_NO() {
		return account_no;
	}

	public void setACCOUNT_NO(String value) {
		this.account_no = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String value) {
		this.accountName = value;
	}

	public String getWeightedVotes() {
		return weightedVotes;
	}

	public void setWeightedVotes(String value) {
		this.weightedVotes = value;
	}

	public String getLast_vote_time() {
		return last_vote_time;
	}

	public void setLast_vote_time(String value) {
		this.last_vote_time = value;
	}

	public String getLast_revocation_time() {
		return last_revocation_time;
	}

	public void setLast_revocation_time(String value) {
		this.last_revocation_time = value;
	}

	public String getDIRECTOR_VOTE_TYPE_NAME() {
		return director_vote_type_name;
	}

	public void setDIRECTOR_VOTE_TYPE_NAME(String value) {
		this.director_vote_type_name = value;
	}

	public String getSUPERVISOR_VOTE_TYPE_NAME() {
		return supervisor_vote_type_name;
	}

	public void setSUPERVISOR_VOTE_TYPE_NAME(String value) {
		this.supervisor_vote_type_name = value;
	}

	public JSONObject getJSONVote() {
		return jSONVote;
	}

	public void setJSONVote(JSONObject value) {
		this.jSONVote = value;
	}

	public JSONObject getJSONOther() {
		return jSONOther;
	}

	public void setJSONOther(JSONObject value) {
		this.jSONOther = value;
	}

	public JSONObject getJSONObjectDirector() {
		return jSONObjectDirector;
	}

	public void setJSONObjectDirector(JSONObject value) {
		this.jSONObjectDirector = value;
	}

	public JSONObject getJSONObjectSupervisor() {
		return jSONObjectSupervisor;
	}

	public void setJSONObjectSupervisor(JSONObject value) {
		this.jSONObjectSupervisor = value;
	}

	public JSONObject getJSONObjectVote() {
		return jSONObjectVote;
	}

	public void setJSONObjectVote(JSONObject value) {
		this.jSONObjectVote = value;
	}

	public JSONArray getJSONarrayDirector() {
		return jSONarrayDirector;
	}

	public void setJSONarrayDirector(JSONArray value) {
		this.jSONarrayDirector = value;
	}

	public JSONArray getJSONarraySupervisor() {
		return jSONarraySupervisor;
	}

	public void setJSONarraySupervisor(JSONArray value) {
		this.jSONarraySupervisor = value;
	}

	public JSONArray getJSONArrayDirectorVote() {
		return jSONArrayDirectorVote;
	}

	public void setJSONArrayDirectorVote(JSONArray value) {
		this.jSONArrayDirectorVote = value;
	}

	public JSONArray getJSONArraySupervisorVote() {
		return jSONArraySupervisorVote;
	}

	public void setJSONArraySupervisorVote(JSONArray value) {
		this.jSONArraySupervisorVote = value;
	}

	public ArrayList<CandidateItem> getArrayCandidateItemDirector() {
		return arrayCandidateItemDirector;
	}

	public void setArrayCandidateItemDirector(ArrayList<CandidateItem> value) {
		this.arrayCandidateItemDirector = value;
	}

	public ArrayList<CandidateItem> getArrayCandidateItemSupervisor() {
		return arrayCandidateItemSupervisor;
	}

	public void setArrayCandidateItemSupervisor(ArrayList<CandidateItem> value) {
		this.arrayCandidateItemSupervisor = value;
	}

	public TDCC003Data getRs() {
		return rs;
	}

	public void setRs(TDCC003Data rs) {
		this.rs = rs;
	}

	public TDCC005Data getRs005() {
		return rs005;
	}

	public void setRs005(TDCC005Data rs005) {
		this.rs005 = rs005;
	}

	public boolean isFix() {
		return fix;
	}

	public void setFix(boolean fix) {
		this.fix = fix;
	}
}
