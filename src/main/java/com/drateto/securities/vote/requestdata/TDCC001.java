package com.drateto.securities.vote.requestdata;

/**
 * Request data of e-voting service TDCC001; MakeReauestData sends it as JSON.
 */
public class TDCC001 {
	private String ID_NO = "";
	private String CA_TYPE = "";
	private String SIGNATURE = "";

	public String getCA_TYPE() {
		return CA_TYPE;
	}

	public void setCA_TYPE(String value) {
		this.CA_TYPE = value;
	}

	public String getSIGNATURE() {
		return SIGNATURE;
	}

	public void setSIGNATURE(String value) {
		this.SIGNATURE = value;
	}

	public String getID_NO() {
		return ID_NO;
	}

	public void setID_NO(String value) {
		this.ID_NO = value;
	}
}
