package com.drateto.securities.vote.object;

/**
 * One matter of a shareholders' meeting and the vote chosen for it (e-voting).
 */
public class TDCCMattersItem implements java.io.Serializable {
	private String MATTER_ID = "";
	private String DESCRIBE = "";
	private String VOTE_CODE = "";
	private String VOTE_DESC = "";

	public String getMATTER_ID() {
		return MATTER_ID;
	}

	public void setMATTER_ID(String value) {
		this.MATTER_ID = value;
	}

	public String getDESCRIBE() {
		return DESCRIBE;
	}

	public void setDESCRIBE(String value) {
		this.DESCRIBE = value;
	}

	public String getVOTE_CODE() {
		return VOTE_CODE;
	}

	public void setVOTE_CODE(String value) {
		this.VOTE_CODE = value;
	}

	public String getVOTE_DESC() {
		return VOTE_DESC;
	}

	public void setVOTE_DESC(String value) {
		this.VOTE_DESC = value;
	}
}
