/*
 * Builds a request as a JSON envelope {requestHeader, requestBody}, where requestBody holds the
 * payload as a JSON string under "data". Callers fill the payload with setValueToData and the
 * header with setHeader, then call setAllData. setAllData serializes data into reqBody, then puts
 * reqHeader and reqBody into jsonObj. Every JSONException is printed and swallowed, so a failed
 * put leaves that key out instead of throwing.
 */
package com.drateto.securities.vote.tel;

import android.content.Context;
import android.os.Build;

import com.drateto.securities.vote.util.VoteInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ca.res.ResourceString;

/**
 * 服務電文的房祖先(基本款)
 *
 */
public class BaseRQTel {
	/**
	 * The payload. It is sent as text inside reqBody rather than as a nested object.
	 */
	public JSONObject data = new JSONObject();
	public JSONObject reqHeader = new JSONObject();
	public JSONObject reqBody = new JSONObject();
	public JSONObject jsonObj = new JSONObject();
	public String telName = "";

	/**
	 * 取得TelName
	 */
	public String getTelName() {
		return telName;
	}

	/**
	 * Order matters: setBody turns the current data into a string, and setJSONObj then wraps
	 * header and body. Values added to data after this call are not in reqBody until setBody runs
	 * again.
	 */
	public void setAllData(){
		setBody();
		setJSONObj();
	}

	/**
	 * 服務電文Body除了Data外都是一成不變
	 */
	public void setBody() {
		try {
			reqBody.put("data", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 設定Header
	 *
	 * @param txId
	 * 			TXID
	 * @param shareholderId
	 * 			sessionId
	 */
	public void setHeader(Context context, String txId, String shareholderId) {
    	// Tags the request with the platform and API level, e.g. "ANDROID;30" on API level 30.
    	String channel = "ANDROID;" + Build.VERSION.SDK_INT;
    	String deviceId = VoteInfo.getInstance().getIMEI();
    	// Uses the 24-hour "HH" field, so 09:30 and 21:30 on the same day give different txSn
    	// values; for example 5 March 2024 at 21:30:15 gives "05032024213015".
    	String txSn = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date());

		try {
    		reqHeader.put("channel", channel);
			reqHeader.put("deviceId", deviceId);
    		// hash, txVe, returnCode and returnMsg are always sent as empty strings. The
    		// shareholderId argument is stored under "sessionId".
    		reqHeader.put("hash", "");
			reqHeader.put("language", "zh-tw");
			reqHeader.put("txId", txId);
			reqHeader.put("txVe", "");
			reqHeader.put("txSn", txSn);
			reqHeader.put("version", context.getResources().getString(ResourceString.elec_vote_ver));
			reqHeader.put("sessionId", shareholderId);
			reqHeader.put("returnCode", "");
			reqHeader.put("returnMsg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 產生完整的JSON Object(RQ How To Send it)
	 */
	public void setJSONObj() {
		try {
			jsonObj.put("requestHeader", reqHeader);
			jsonObj.put("requestBody",reqBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
     * 加入RQ產生的data中的資料
     */
    public void setValueToData(String key, String value){
    	try {
			// put replaces any value already stored under the same key. The three overloads differ
			// only in the value type.
			this.data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
	 * 加入RQ產生的data中的資料
	 */
	public void setValueToData(String key, JSONArray value){
		try {
			this.data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入RQ產生的data中的資料
	 */
	public void setValueToData(String key, JSONObject value){
		try {
			this.data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
