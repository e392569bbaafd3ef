package com.drateto.securities.vote.requestdata;

/**
 * Request data of e-voting service TDCC005; MakeReauestData sends it as JSON.
 */
public class TDCC005 {
	private String STOCK_ID = "";
	private String MEETING_DATE = "";
	private String ACCOUNT_NO = "";

	public String getSTOCK_ID() {
		return STOCK_ID;
	}

	public void setSTOCK_ID(String value) {
		this.STOCK_ID = value;
	}

	public String getMEETING_DATE() {
		return MEETING_DATE;
	}

	public void setMEETING_DATE(String value) {
		this.MEETING_DATE = value;
	}

	public String getACCOUNT_NO() {
		return ACCOUNT_NO;
	}

	public void setACCOUNT_NO(String value) {
		this.ACCOUNT_NO = value;
	}
}
