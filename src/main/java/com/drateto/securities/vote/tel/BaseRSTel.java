/*
 * Parses a response shaped {responseHeader, responseBody} into public fields in one constructor
 * pass, then returns payload values by key. The header supplies telName, returnCode and returnMsg,
 * and supplies sessionID only when txId is "TDCC001". responseBody.data is itself a JSON string,
 * so it is parsed a second time into data. Parse errors are printed and swallowed, so a malformed
 * reply leaves the later fields at their null or empty defaults instead of throwing.
 */
package com.drateto.securities.vote.tel;

import stockapi.DebugLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服務電文的祖先(基本款)
 *
 */
public class BaseRSTel {
	public JSONObject data = null;
	public JSONObject resHeader = null;
	public JSONObject resBody = null;
	public JSONObject jsonObj = null;
	public String telName = "";
	public String sessionID = "";
	public String returnCode = "";
	public String returnMsg = "";
	public List<String> cookiesHeader;

	/**
	 * 取得TelName
	 */
	public String getTelName() {
		return telName;
	}

	/**
	 * 由Json轉換成物件
	 */
	public BaseRSTel(String jsonStr){
		try {
			jsonObj = new JSONObject(jsonStr);
			resHeader = jsonObj.getJSONObject("responseHeader");
			resBody = jsonObj.getJSONObject("responseBody");
			telName = resHeader.getString("txId");
			// The inner catch lets data still be parsed when a header field is missing. A reply
			// without sessionId fails at the log line after returnCode and returnMsg are already
			// set.
			try {
				if (telName.equals("TDCC001")) {
					sessionID = resHeader.getString("sessionId");
				}
				returnCode = resHeader.getString("returnCode");
				returnMsg = resHeader.getString("returnMsg");
				DebugLog.log("sessionId = " + resHeader.getString("sessionId"));
				DebugLog.log("returnCode = " + resHeader.getString("returnCode"));
				DebugLog.log("returnMsg = " + resHeader.getString("returnMsg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data = new JSONObject(resBody.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得JSON內的特定的key值
	 */
    public String getValueFromData(String key){
    	// Returns null when the constructor could not parse data, and also when the key is absent.
    	if (data == null) {
    		return null;
    	}
    	try {
			return data.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }

	@Override
	public String toString() {
		return "BaseRSTel{" +
				"data=" + data +
				", resHeader=" + resHeader +
				", resBody=" + resBody +
				", jsonObj=" + jsonObj +
				", telName='" + telName + '\'' +
				", sessionID='" + sessionID + '\'' +
				", returnCode='" + returnCode + '\'' +
				", returnMsg='" + returnMsg + '\'' +
				", cookiesHeader=" + cookiesHeader +
				'}';
	}
}
