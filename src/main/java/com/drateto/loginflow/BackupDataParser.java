/*
 * Parses a JSON reply and stores each entry of its quote_server.ip array under its own key, "rdx"
 * followed by the entry's index. It returns true only when parsing gets through every step; a null
 * or empty reply, or any exception, returns false.
 */
package com.drateto.loginflow;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupDataParser {

	private String rawData;
	private Bundle bundle;
	private Hashtable<String, ArrayList<String>> ipsByKey;
	
	public boolean parseBackupData(FlowSettings settings, String resp){
		boolean success = false;
		
		if (resp != null && resp.length() > 0) {
			NetworkUtils.DebugLog.log("MariaBackData.parseData=" + resp);
			this.rawData = resp;
			
			bundle = new Bundle();
			try {
				JSONObject root = new JSONObject(this.rawData);
				ipsByKey = new Hashtable<String, ArrayList<String>>();
				JSONObject regions = root.getJSONObject("quote_server");
				JSONArray ipkeys = regions.getJSONArray("ip");
				
				if (ipkeys != null && ipkeys.length() > 0) {
					String keyName;
					
					for (int i = 0; i < ipkeys.length(); i++) {
						keyName = "rdx";
						keyName += i;
						String ip = ipkeys.getString(i); 
						
						if (!ipsByKey.containsKey(keyName))
							ipsByKey.put(keyName, new ArrayList<String>());
						ipsByKey.get(keyName).add(ip);
					}
				}
				// Reached only if no JSON lookup threw; an exception leaves success false and the
				// map possibly partly filled.
				success = true;
			} catch (Exception ex) {
			}
		}
		
		return success;
	}
	
}
