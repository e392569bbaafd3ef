/*
 * Obtains server addresses either from a reply passed to the constructor or by querying a
 * server-list URL chosen by carrier type. run parses the given reply or sends the request. The
 * reply text is scanned for tagged fields, and the ServerIP value is split into key/value records.
 * With the stored "version" preference (default "V2"), "V1" fills a ServerInfoV1 reported through
 * onServerInfo and any other value fills a ServerIpList reported through onIpList. The codes are 7
 * for each handshake record, 5 or 8 after addresses are parsed, and 6 when none came back or every
 * retry failed. When the listener reports enabled, addresses set in ServerConfig replace the
 * server's. setCallback must be called before run, since the callback is used without a null
 * check.
 */
package com.drateto.loginflow;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import app.auth.CarrierSession;
import app.auth.ServerConfig;
import app.auth.StorageFacade;
import app.prefs2.EncryptedPreferences;

public class ServerListLoader implements Runnable{
	
	/**
	 * Result holder filled only when version is "V1".
	 */
	public static class ServerInfoV1 {
		public String mobileHost;
		public String handshake;
		public String proxyIp;
		/** 字串陣列,為可進行連線之伺服器 IP 或網址. */
		public ArrayList<String> plainIps = new ArrayList<String>();
		/** 字串陣列,為可進行連線之伺服器 IP. */
		public ArrayList<String> ipAddresses = new ArrayList<String>();
		/** 使用Proxy. */
		public boolean useProxy;
		/** 僅於錯誤時才有值,為錯誤訊息. */
		public String errorMessage;
	}
	
	/**
	 * Result holder for every version other than "V1".
	 */
	public static class ServerIpList {
		public String handshake;
		public String mobileHost;
		/** The key is "IPs" group name(For example p or IPA, IPB, IPC, IPD and etc), The value is the group's IP list. */
		public Hashtable<String, ArrayList<String>> ipGroups = new Hashtable<String, ArrayList<String>>();
		/** 僅於錯誤時才有值,為錯誤訊息. */
		public String noIpReason;
	}
	
	/**
	 * isEnabled decides whether ServerConfig overrides apply, setClientIp receives the reply's
	 * ClientIP, and useAltPort turns code 5 into 8 when a p override is set.
	 */
	public interface ClientEnvironment{
		boolean isEnabled();
		void setClientIp(String ip);
		boolean useAltPort();
	}

	private Context context;
	private String response;
	private ClientEnvironment listener;
	private ServerIpList ipList;
	private ServerInfoV1 v1Info;
	private ResponseCallback callback;
	
	/**
	 * One or two URLs, chosen by carrier type 0, 1 or 2.
	 */
	private String[] serverUrls;
	private String domainIndexKey = "InternetDomainIndex";
	/**
	 * Loaded as the stored index minus one, and nextServerUrl increments before use, so a stored N
	 * selects serverUrls[N % length]; with nothing stored the first URL is used.
	 */
	private int serverIndex = -1;
	/**
	 * Counts requests sent; a failure retries while this is at most serverUrls.length.
	 */
	private int requestCount = 0;
	private FlowSettings settings;
	private String version;
	
	public ServerListLoader(Context ctx, String resp, ClientEnvironment e){
		this.context = ctx;
		this.response = resp;
		this.listener = e;
		
		ipList = new ServerIpList();
		v1Info = new ServerInfoV1();
		
		settings = FlowManager.getInstance().getSettings();
		serverUrls = loadServerUrls();
		EncryptedPreferences ep = new EncryptedPreferences(ctx);
		ep.initDefault();
		version = ep.getString("version", "V2");
	}
	
	/**
	 * The outer loop runs size() times, so an empty map is left untouched.
	 */
	private ServerIpList clearMatchingIps(ServerIpList ipList, String findKey) {
		// Example: "IPB" empties the lists under every three-character key such as IPA, IPB or
		// IPC, while "p" empties only p's list. Each outer pass repeats the same clearing.
		Hashtable<String, ArrayList<String>> ipGroups = ipList.ipGroups;
		for (int i = 0; i < ipGroups.size(); i++) {
			// String.matches needs the whole string to match, so only "IP" plus exactly one letter
			// or digit qualifies; "IPAB" does not.
			if (findKey.matches("^IP[A-Za-z0-9]")) {
				for (Object key : ipGroups.keySet()) {
					if (ipGroups.containsKey(key)) {
						if (key.toString().matches("^IP[A-Za-z0-9]")) {
							ipGroups.get(key).clear();
						}
					}
				}
			} else if (ipGroups.containsKey(findKey)) {
				ipGroups.get(findKey).clear();
			}
		}
		return ipList;
	}
	
	private String[] loadServerUrls(){
		String[] urls = null;
		
		int carrierType = CarrierSession.getCarrierType();
		
		// 優先使用已儲存的伺服器 IP 或 domain name, 否則使用預設網址
		byte[] data = StorageFacade.getBytes(settings.activity, settings.appVersion + "_GETSERVER_IP");
		String serverIP=null;
		if(data!=null){
			String serv = StorageFacade.bytesToString(data);
			if(serv!=null){
				serverIP = serv;
			}
		}
		// Carrier 0 has two default hosts and carriers 1 and 2 have one each; a stored server IP
		// replaces the defaults with a single URL on that host.
		if (carrierType == 0) {
			if (serverIP != null && !serverIP.equals("")) {
				urls = new String[]{"https://" + serverIP + "/M/s2.asp"};
			} else {
				urls = new String[]{
						"https://primary.example/M/s2.asp",
						"https://secondary.example/M/s2.asp"
				};
			}
		} else if (carrierType == 1) {
			if (serverIP != null && !serverIP.equals("")) {
				urls = new String[]{"https://" + serverIP + "/GetTPServer2.asp"};
			} else {
				urls = new String[]{"https://quotes.example/GetTPServer2.asp"};
			}
		} else if (carrierType == 2) {
			if (serverIP != null && !serverIP.equals("")) {
				urls = new String[]{"https://" + serverIP + "/istyle/svc1/GetTPServer.asp"};
			} else {
				urls = new String[]{"https://carrier.example/istyle/svc1/GetTPServer.asp"};
			}
		}
		
		data = StorageFacade.getBytes(settings.activity, domainIndexKey);
		if(data != null){
			String idx = StorageFacade.bytesToString(data);
			// A stored value that is not a number makes parseInt throw out of the constructor.
			serverIndex = Integer.parseInt(idx)-1;
		}else{
			serverIndex = -1;
		}
		
		return urls;
	}
	
	/**
	 * Round-robin: with two URLs and a start of -1, successive calls give indexes 0, 1, 0 and so
	 * on.
	 */
	private String nextServerUrl(){
		requestCount++;
		serverIndex++;
		serverIndex = serverIndex % serverUrls.length;
		return serverUrls[serverIndex];
	}
	
	private void handleResponse(String responseBody) {		
		String serverip ="N";
		boolean isSuccess = listener.isEnabled();
		// 從回覆的字串中取得ServerIP
		if(responseBody.contains("<ServerIP>")){
			// The offsets 10, 9 and 10 used here and below are the lengths of the opening tags; an
			// opening tag with no closing tag makes substring throw.
			serverip = responseBody.substring(responseBody.indexOf("<ServerIP>")+10, 
					responseBody.indexOf("</ServerIP>"));
		}
		
		// useProxy is decided only for carriers 1 and 2, and it is off on Wi-Fi.
		if (responseBody.contains("<TP>") && version.equals("V1")){
			if(CarrierSession.getCarrierType() == 1 
					|| CarrierSession.getCarrierType() == 2){
				if(true == NetworkUtils.isWifiConnected(context)){
					v1Info.useProxy = false; 
				} else {
					v1Info.useProxy = true;
				}
			}
			//Check 回傳的ProxyIP
			if (responseBody.contains("<ProxyIP>")) {
				v1Info.proxyIp = responseBody.substring(
						responseBody.indexOf("<ProxyIP>") + 9,
						responseBody.indexOf("</ProxyIP>"));
			}
		}
		
		if (version.equals("V2")) {
			if (responseBody.contains("<ProxyIP>")) {
				String ips = responseBody.substring(responseBody.indexOf("<ProxyIP>") + 9,
						responseBody.indexOf("</ProxyIP>"));
				// Empty items are dropped, so "a,,b" gives [a, b], stored under "proxy".
				String[] temp = ips.split(",");
				ArrayList<String> proxyIpList = new ArrayList<String>();
				for (int i = 0; i < temp.length; i++) {
					if (temp[i].length() > 0) {
						proxyIpList.add(temp[i]);
					}
				}
				ipList.ipGroups.put("proxy", proxyIpList);
			}
		}
		
		//Check 回傳的ClientIP
		if(responseBody.contains("<ClientIP>")){
			String clientip = responseBody.substring(
					responseBody.indexOf("<ClientIP>") + 10,
					responseBody.indexOf("</ClientIP>"));
			listener.setClientIp(clientip);
		}

		//Check回傳IP,Domain
		if (serverip.equals("N") == false && serverip.length() != 0) {
			// Records have the form key$value@#$. For "p$h1@#$M$h2@#$", p gets h1 and then M gets
			// h2; text after the last "@#$" is dropped.
			while (serverip.contains("@#$")) {
				String key = serverip.substring(0, serverip.indexOf("$"));
				String value = serverip.substring(serverip.indexOf("$") + 1,
						serverip.indexOf("@#$"));
				serverip = serverip.substring(serverip.indexOf("@#$") + 3);
				if (key.equals("HS")) {
					if (version.equals("V1")) {
						v1Info.handshake = value;
						// The handshake callback fires as soon as its record is read, before later
						// records are parsed into the same object.
						callback.onServerInfo(7, v1Info);
					} else {
						ipList.handshake = value;
						callback.onIpList(7, ipList);
					}
				} else if (key.equals("p") || key.matches("^IP[A-Za-z0-9]")) {
					if (version.equals("V1")) {
						if (key.matches("^IP[A-Za-z0-9]")) {
							v1Info.ipAddresses.add(value);
						} else {
							v1Info.plainIps.add(value);
						}
					} else {
						// In V2 each key keeps its own list, and values are appended in reply
						// order.
						if (ipList.ipGroups.containsKey(key)) {
							ipList.ipGroups.get(key).add(value);
						} else {
							ArrayList<String> list = new ArrayList<String>();
							list.add(value);
							ipList.ipGroups.put(key, list);
						}
					}
				} else if (key.equals("M")) {
					if (version.equals("V1")) {
						v1Info.mobileHost = value;
					} else {
						ipList.mobileHost = value;
					}
				} else if (key.matches("^IP[A-Za-z0-9]")) {
					if (version.equals("V1")) {
						v1Info.ipAddresses.add(value);
					}
				}
			}
			// The default code, which becomes 8 only when a p override is set and useAltPort is
			// true.
			int event = 5;
			//如果設定中有指定的IP資料, 將Server回傳之IP, Domain清除
			if (isSuccess) {
				if (!TextUtils.isEmpty(ServerConfig.pIp)) {
					if (listener.useAltPort() == true) {
						event = 8;
					}
					if (version.equals("V1")) {
						v1Info.plainIps.clear();
						v1Info.plainIps.add(ServerConfig.pIp);
					} else {
						// Empties the server's p list before replacing it with a list holding only
						// the override.
						ipList = clearMatchingIps(ipList, "p");
						ArrayList<String> list = new ArrayList<String>();
						list.add(ServerConfig.pIp);
						ipList.ipGroups.put("p", list);
					}
				}
				if (!TextUtils.isEmpty(ServerConfig.tlsIp)) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(ServerConfig.tlsIp);
					ipList.ipGroups.put("TLS", list);
				}
				if (!TextUtils.isEmpty(ServerConfig.ipbIp)) {
					if (version.equals("V1")) {
						// Each V1 override clears ipAddresses first, so when both are set only the
						// IPA value remains.
						v1Info.ipAddresses.clear();
						v1Info.ipAddresses.add(ServerConfig.ipbIp);
					} else {
						ipList = clearMatchingIps(ipList, "IPB");
						ArrayList<String> list = new ArrayList<String>();
						list.add(ServerConfig.ipbIp);
						ipList.ipGroups.put("IPB", list);
					}
				}
				if (!TextUtils.isEmpty(ServerConfig.ipaIp)) {
					if (version.equals("V1")) {
						v1Info.ipAddresses.clear();
						v1Info.ipAddresses.add(ServerConfig.ipaIp);
					} else {
						// Any existing IPA list has just been emptied, so the override becomes its
						// only entry.
						ipList = clearMatchingIps(ipList, "IPA");
						if (ipList.ipGroups.containsKey("IPA")) {
							ArrayList<String> list = ipList.ipGroups.get("IPA");
							list.add(ServerConfig.ipaIp);
							ipList.ipGroups.put("IPA", list);
						} else {
							ArrayList<String> list = new ArrayList<String>();
							list.add(ServerConfig.ipaIp);
							ipList.ipGroups.put("IPA", list);
						}
					}
				}
			}
			if (version.equals("V1")) {
				callback.onServerInfo(event, v1Info);
			} else {
				callback.onIpList(event, ipList);
			}
			// For this one appVersion the p and IPA lists are saved in their toString form, for
			// example "[h1, h2]".
			if (settings.appVersion.equals("ESUN")) {
				EncryptedPreferences ep = new EncryptedPreferences(context);
				ep.initDefault();
				if (ipList.ipGroups.containsKey("p") && ipList.ipGroups.containsKey("IPA")) {
					ep.putString("notTPvIP", ipList.ipGroups.get("p").toString());
					ep.putString("notIPAvIP", ipList.ipGroups.get("IPA").toString());
				}
			}
		} else {
			// Reached when there was no ServerIP tag or the value was empty.
			if (version.equals("V1")) {
				v1Info.errorMessage = settings.getMessage("SERVER_NO_RETURN_ANY_IP");
				callback.onServerInfo(6, v1Info);
			} else {
				ipList.noIpReason = settings.getMessage("SERVER_NO_RETURN_ANY_IP");
				callback.onIpList(6, ipList);
			}
		}
	}
	
	/**
	 * Request IP info from server.
	 */
	public void requestServerList(){
		// Each call moves to the next URL in the rotation, and settings are read again so current
		// values are sent.
		StringBuilder sb = new StringBuilder();
		sb.append(nextServerUrl());
		
		settings = FlowManager.getInstance().getSettings();
		if(settings.partnerCodeOverride != null && settings.partnerCodeOverride.length() > 0){
			sb.append("?p=");
			sb.append(URLEncoder.encode(settings.partnerCodeOverride));
		} else {
			sb.append("?p=");
			sb.append(URLEncoder.encode(settings.groupKey));
		}
		sb.append("&h=");
		sb.append(URLEncoder.encode(settings.imei));
		sb.append("&u=");
		sb.append(URLEncoder.encode(settings.accountKey));
		sb.append("&v=");
		sb.append(URLEncoder.encode(settings.sessionKey));
		sb.append("&dev=");
		sb.append("phone");
		sb.append("&single=");
		sb.append(settings.singleAccount);
		sb.append("&s=");
		sb.append("1");
		
		String sourceKey = "a";
		if(CarrierSession.getCarrierType() == 1){
			sb.append("&" + sourceKey + "=");
			sb.append("Android");
		}else{
			sb.append("&" + sourceKey + "=");
			sb.append("Android2");
		}
		
		// Wi-Fi 連線時加上 mitakeweb 參數
		if (NetworkUtils.isWifiConnected(context) && (CarrierSession.getCarrierType() == 2 ||
				CarrierSession.getCarrierType() == 1)) {
			sb.append("&" + "mitakeweb" + "=");
			sb.append("Y");
		}
		
		NetworkUtils.DebugLog.log(sb.toString());
		FlowManager.getInstance().getHttpClient().requestServer(sb.toString(), false, new NetworkUtils.LoginCallback() {
			
			@Override
			public void onSuccess(String content, byte[] stream) {
				NetworkUtils.DebugLog.log("Response == "+ content);
				handleResponse(content);
			}
			
			@Override
			public void onFailure(String status, String message) {
				// A failure re-runs this loader on a new thread and so tries the next URL; with
				// two URLs the third failure, at requestCount 3, reports code 6.
				if (requestCount <= serverUrls.length) {
					(new Thread(ServerListLoader.this)).start();
				} else {
					if (version.equals("V1")) {
						v1Info.errorMessage = "(" + status + ")" + message;
						callback.onServerInfo(6, v1Info);
					} else {
						ipList.noIpReason = "(" + status + ")" + message;
						callback.onIpList(6, ipList);
					}
				}				
			}
		});
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}
	
	public static interface ResponseCallback{

		void onServerInfo(final int code, final ServerInfoV1 result);
		
		void onIpList(final int code, final ServerIpList result);
	}
	
	@Override
	public void run() {
		// A non-empty reply given to the constructor is parsed directly, and no request is sent.
		if (response != null && response.length() > 0) {
			handleResponse(response);
		} else {
			requestServerList();
		}
	}

}
