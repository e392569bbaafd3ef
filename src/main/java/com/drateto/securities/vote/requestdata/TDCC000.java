package com.drateto.securities.vote.requestdata;

/**
 * Request data of e-voting service TDCC000; MakeReauestData sends it as JSON.
 */
public class TDCC000 {
	private String NOW_VERSION = "";
	private String OS_TYPE = "";

	public String getNOW_VERSION() {
		return NOW_VERSION;
	}

	public void setNOW_VERSION(String value) {
		this.NOW_VERSION = value;
	}

	public String getOS_TYPE() {
		return OS_TYPE;
	}

	public void setOS_TYPE(String value) {
		this.OS_TYPE = value;
	}
}
