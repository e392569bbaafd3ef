/*
 * Holds one lazily created instance with the session id, a debug flag and a web flag, and builds
 * the service base URLs. In debug mode the getters return the fixed test constants; otherwise they
 * return the static production fields, which setupUrl may replace through AuctionUrlBuilder with a
 * key and two candidate addresses chosen by Properties.allowRefresh. The static fields are shared,
 * so one setupUrl call changes the URLs for every caller.
 */
package com.drateto.securities.vote.util;

import app.util.AuctionUrlBuilder;

import android.content.Context;

import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeCallback;

public class HttpUtility {
	
	private final String Url_Tdcc_test = "https://www.stockvote-t.com.tw/evote";
	public static String Url_Tdcc = "https://www.stockvote.com.tw/evote";	
			
	private final String Url_Tdcc_Web_test = "https://www.stockvote-t.com.tw/evote";
	public static String Url_Tdcc_Web = "https://www.stockvote.com.tw/evote";	
	
	private final String Url_Tdcc_Web_Login = "/shareholder/index.html";	
		
	/**
	 * Fixed at 10 and read through the static getters; no unit is set here.
	 */
	private static int connectTimeout = 10;
	private static int readTimeout = 10;
	
	private String tdccStr = "tdcc";
	
	private static HttpUtility instance;
	
	private boolean Debug = false;
	private boolean isWeb = false;
	
	/**
	 * Read by the download tasks to send the session cookie; set through setSession.
	 */
	private String session = "";
	
	private HttpUtility() {
	}
	
	public static int getConnectTimeout(){
		return connectTimeout;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized HttpUtility getInstance() {
		if (instance == null) instance = new HttpUtility();
		return instance;
	}
	
	public static int getReadTimeout() {
		return readTimeout;
	}
	
	public String getSession() {
		return session;
	}
	
	public String getTdccStr(){
		return tdccStr;
	}
	
	public String getUrl_Tdcc() {
		return Debug ? Url_Tdcc_test : Url_Tdcc;
	}
	
	/**
	 * isLogin appends the login page path to the chosen base; for example, non-debug with isLogin
	 * true yields Url_Tdcc_Web followed by that path.
	 */
	public String getUrl_Tdcc_Web(boolean isLogin) {
		if (Debug) {
			return isLogin ? Url_Tdcc_Web_test+Url_Tdcc_Web_Login : Url_Tdcc_Web_test;
		} else {
			return isLogin ? Url_Tdcc_Web+Url_Tdcc_Web_Login : Url_Tdcc_Web;
		}
	}
	
	public boolean isWeb() {
		return isWeb;
	}
	
	public void setDebug(boolean flag) {
		Debug = flag;
	}
	
	public void setSession(String session) {
		this.session = session;
	}
	
	public void setWeb(boolean isWeb) {
		this.isWeb = isWeb;
	}
	
	public HttpUtility setupUrl(Context context, TradeCallback callback) {
		// The test constants used by the debug getters are not touched here, so debug mode ignores
		// these results.
		if (Properties.getInstance().allowRefresh) {
			Url_Tdcc = AuctionUrlBuilder.resolveUrl(context, callback, "TDCC", "https://stockservices-t.tdcc.com.tw/evote2", "https://stockservices.tdcc.com.tw/evote");
			Url_Tdcc_Web = AuctionUrlBuilder.resolveUrl(context, callback, "TDCC_WEB", "https://stockservices-t.tdcc.com.tw/evote2", "https://stockservices.tdcc.com.tw/evote");
		} else {
			Url_Tdcc = AuctionUrlBuilder.resolveUrl(context, callback, "TDCC", "https://www.stockvote-t.com.tw/evote", "https://www.stockvote.com.tw/evote");
			Url_Tdcc_Web = AuctionUrlBuilder.resolveUrl(context, callback, "TDCC_WEB", "https://www.stockvote-t.com.tw/evote", "https://www.stockvote.com.tw/evote");
		}
		// Returns this so calls can be chained.
		return this;
	}
}
