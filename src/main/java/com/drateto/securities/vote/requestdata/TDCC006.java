package com.drateto.securities.vote.requestdata;

import com.drateto.securities.vote.tel.BaseRQTel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signed request of e-voting service TDCC006: the consent flag, the signature, the signed content
 * and its SHA-1, put into the request data.
 */
public class TDCC006 extends BaseRQTel {
	public TDCC006() {
		telName = "TDCC006";
	}

	public void setData(String flag, String signature, JSONObject content, String contentSha1) {
		setValueToData("FLAG", flag);
		setValueToData("SIGNATURE", signature);
		setValueToData("CONTENT", content);
		setValueToData("CONTENT_SHA1", contentSha1);
	}
}
