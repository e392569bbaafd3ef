package com.drateto.securities.vote.requestdata;

/**
 * Request data of e-voting service TDCC007; MakeReauestData sends it as JSON.
 */
public class TDCC007 {
	private String ID_NO = "";
	private String DATE_START = "";
	private String DATE_END = "";
	private String PAGE_INDEX = "";

	public String getDATE_START() {
		return DATE_START;
	}

	public void setDATE_START(String value) {
		this.DATE_START = value;
	}

	public String getDATE_END() {
		return DATE_END;
	}

	public void setDATE_END(String value) {
		this.DATE_END = value;
	}

	public String getPAGE_INDEX() {
		return PAGE_INDEX;
	}

	public void setPAGE_INDEX(String value) {
		this.PAGE_INDEX = value;
	}

	public String getID_NO() {
		return ID_NO;
	}

	public void setID_NO(String value) {
		this.ID_NO = value;
	}
}
