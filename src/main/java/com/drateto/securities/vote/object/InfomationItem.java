package com.drateto.securities.vote.object;

/**
 * A document of a shareholders' meeting: its name, address and creation time (e-voting).
 */
public class InfomationItem implements java.io.Serializable {
	private String FILE_NAME = "";
	private String FILE_URE = "";
	private String FILE_CREATE_TIME = "";

	public String getFILE_NAME() {
		return FILE_NAME;
	}

	public void setFILE_NAME(String value) {
		this.FILE_NAME = value;
	}

	public String getFILE_URE() {
		return FILE_URE;
	}

	public void setFILE_URE(String value) {
		this.FILE_URE = value;
	}

	public String getFILE_CREATE_TIME() {
		return FILE_CREATE_TIME;
	}

	public void setFILE_CREATE_TIME(String value) {
		this.FILE_CREATE_TIME = value;
	}
}
