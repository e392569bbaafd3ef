/*
 * Sends a user-info request built from the shared settings, the static requestUid and the stored
 * phone number, and parses the JSON reply on the HTTP client's callback. A good reply fills uid
 * and token, a mid-to-push map and a rule-to-mid map, then dispatches a progress event. A JSON
 * error or a failed request is shown as a message instead. The maps are never cleared, so repeated
 * calls add to earlier results.
 */
package com.drateto.loginflow;

import java.util.Hashtable;

import app.auth.PhoneStore;
import app.auth.ProgressState;
import app.auth.ServerConfig2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoFetcher {
	private String uid = "";
	private String token = "";
	/**
	 * Static, so it is shared by every instance; whatever it holds when fetchAccountInfo runs is
	 * sent as the uid parameter.
	 */
	public static String requestUid = "";
	private Hashtable<Integer, String> pushByMid = new Hashtable<Integer, String>();
	private Hashtable<String, String> midByRule = new Hashtable<String, String>();
	
	public void fetchAccountInfo(){
		StringBuilder sb = ServerConfig2.buildQueryUrl(ServerConfig2.userIdPath, FlowManager.getInstance().getSettings());
		sb.append("&");
		sb.append("uid");
		sb.append("=");
		sb.append(requestUid);
		sb.append("&");
		sb.append("mobile");
		sb.append("=");
		sb.append(PhoneStore.getPhoneNumber());
		sb.append("&");
		sb.append("accid");
		sb.append("=");
		FlowManager.getInstance().getHttpClient().requestServer(sb.toString(), false, new NetworkUtils.LoginCallback(){
			
			@Override
			public void onSuccess(String content, byte[] stream) {
				try {
					JSONObject jsobj = new JSONObject(content);
					uid = jsobj.getString("uid");
					token = jsobj.getString("token");
					JSONArray jsary = jsobj.getJSONArray("appsource");
					for (int i = 0; i < jsary.length(); i++) {
						JSONObject tempjsobj = jsary.getJSONObject(i);
						int mid = tempjsobj.getInt("mid");
						String push = tempjsobj.getString("push");
						// Only the first push value seen for a mid is kept; later duplicates are
						// ignored.
						if (!pushByMid.containsKey(mid)) {
							pushByMid.put(mid, push);
						}
					}
					JSONArray sidrules = jsobj.getJSONArray("sidrule");
					for (int i = 0; i < sidrules.length(); i++) {
						JSONObject rule = sidrules.getJSONObject(i);
						String mid = rule.getString("mid");
						// Each comma-separated token of rule maps to this mid. "NA" collects every
						// mid, so rules "A,NA" (mid 3) then "NA,A" (mid 5) give A→"3" and
						// NA→"3,5"; any other token keeps the first mid seen.
						String[] brokers = rule.getString("rule").split(",");
						for (String s : brokers) {
							if (s.equals("NA")) {
								if (midByRule.containsKey("NA")) {
									String mids = midByRule.get("NA");
									midByRule.put("NA", mids + "," + mid);
								} else {
									midByRule.put("NA", mid);
								}
							} else if (!midByRule.containsKey(s)) {
								midByRule.put(s, mid);
							}
						}
					}
					FlowManager.getInstance().dispatchEvent(new ProgressState(68006));
				} catch (JSONException e) {
					FlowManager.getInstance().showMessage(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(String status, String message) {
				FlowManager.getInstance().showMessage(message);
			}
		});
	}
}
