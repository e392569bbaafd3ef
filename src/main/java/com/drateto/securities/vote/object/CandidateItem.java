package com.drateto.securities.vote.object;

/**
 * A director or supervisor candidate of a shareholders' meeting election and the votes given to
 * them, under the field names of the e-voting service.
 */
public class CandidateItem implements java.io.Serializable {
	private String ACCOUNT_NO = "";
	private String AGENCY_NAME = "";
	private String CANDIDATE_TYPE = "";
	private String CANDIDATE_TYPE_DESC = "";
	private String IDENTITY_TYPE = "";
	private String IDENTITY_TYPE_DESC = "";
	private String ID_NO = "";
	private String ID_NO_MASK = "";
	private String ID_NO_SEQ = "";
	private String NAME = "";
	private String WEIGHTED_VOTES = "";

	public String getACCOUNT_NO() {
		return ACCOUNT_NO;
	}

	public void setACCOUNT_NO(String value) {
		this.ACCOUNT_NO = value;
	}

	public String getAGENCY_NAME() {
		return AGENCY_NAME;
	}

	public void setAGENCY_NAME(String value) {
		this.AGENCY_NAME = value;
	}

	public String getCANDIDATE_TYPE() {
		return CANDIDATE_TYPE;
	}

	public void setCANDIDATE_TYPE(String value) {
		this.CANDIDATE_TYPE = value;
	}

	public String getCANDIDATE_TYPE_DESC() {
		return CANDIDATE_TYPE_DESC;
	}

	public void setCANDIDATE_TYPE_DESC(String value) {
		this.CANDIDATE_TYPE_DESC = value;
	}

	public String getIDENTITY_TYPE() {
		return IDENTITY_TYPE;
	}

	public void setIDENTITY_TYPE(String value) {
		this.IDENTITY_TYPE = value;
	}

	public String getIDENTITY_TYPE_DESC() {
		return IDENTITY_TYPE_DESC;
	}

	public void setIDENTITY_TYPE_DESC(String value) {
		this.IDENTITY_TYPE_DESC = value;
	}

	public String getID_NO() {
		return ID_NO;
	}

	public void setID_NO(String value) {
		this.ID_NO = value;
	}

	public String getID_NO_MASK() {
		return ID_NO_MASK;
	}

	public void setID_NO_MASK(String value) {
		this.ID_NO_MASK = value;
	}

	public String getID_NO_SEQ() {
		return ID_NO_SEQ;
	}

	public void setID_NO_SEQ(String value) {
		this.ID_NO_SEQ = value;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String value) {
		this.NAME = value;
	}

	public String getWEIGHTED_VOTES() {
		return WEIGHTED_VOTES;
	}

	public void setWEIGHTED_VOTES(String value) {
		this.WEIGHTED_VOTES = value;
	}
}
