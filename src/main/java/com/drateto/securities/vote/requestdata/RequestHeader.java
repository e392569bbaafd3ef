package com.drateto.securities.vote.requestdata;

/**
 * Header fields of an e-voting service request.
 */
public class RequestHeader {
	private String channel = "";
	private String deviceId = "";
	private String language = "";
	private String returnCode = "";
	private String returnMsg = "";
	private String sessionId = "";
	private String txId = "";
	private String txSn = "";
	private String txVe = "";
	private String version = "";

	public String getChannel() {
		return channel;
	}

	public void setChannel(String value) {
		this.channel = value;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String value) {
		this.deviceId = value;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String value) {
		this.language = value;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String value) {
		this.returnCode = value;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String value) {
		this.returnMsg = value;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String value) {
		this.sessionId = value;
	}

	public String getTxId() {
		return txId;
	}

	public void setTxId(String value) {
		this.txId = value;
	}

	public String getTxSn() {
		return txSn;
	}

	public void setTxSn(String value) {
		this.txSn = value;
	}

	public String getTxVe() {
		return txVe;
	}

	public void setTxVe(String value) {
		this.txVe = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}
}
