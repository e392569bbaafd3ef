/*
 * Builds request URLs for a quote query service and for the login log endpoint. The quote builders
 * first call LoginReporter.reportLogin, then pick a host by org, append the parameters and pass
 * the URL through buildSignature. buildLogUrlWithDevice adds the device model and SDK level before
 * buildJustLogUrl lays out the log URL's fixed parameter list.
 */
package stockapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import app.constants.GwidgetConstants;
import app.constants.WtConstants;

public class StockUrlBuilder {
    //slquery signature
	public static String buildSignature(Context activity, String url) {
		try {
			// Taipei time is used so the stamp does not depend on the device's zone; characters 10
			// to 14 of it are the minutes and seconds.
			DateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			sf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
			String date = sf.format(new Date());

			String key1  = date.substring(10, 14) + "MT" + "co";
			String suffix = date + "APP_NAME_PLACEHOLDER" + "com.vendor.app";

			// signing always fails here, so the url is returned unsigned
			throw null;
		} catch (Exception e) {
                                    e.printStackTrace();
		}

		return url;
	}

    //justlog
	public static String buildLogUrlWithDevice(String org, String pid, String hid, String ver,
											   String cpno, String cip, String mdvpn, String appid,
											   String toll_op, String toll_uid,
											   String start_t, String login_t, String wttype) {
		String dtype = "";

		try {
			// Model and SDK level are URL-encoded as UTF-8; if encoding fails, the field stays
			// empty and the URL is still built.
			dtype = URLEncoder.encode(Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		String ostype = "";

		String orgstr = String.valueOf(Build.VERSION.SDK_INT).replaceAll(";", "@");
		try {
			ostype = URLEncoder.encode(orgstr, "utf-8");
		} catch (Exception e) {
		}

		if (cpno == null) {
			cpno = "";
		}
		if (wttype == null) {
			wttype = "";
		}
		// Empty strings go in for sno, pushsno and toll_issub, which callers of this method cannot
		// set.
		return buildJustLogUrl(org, pid,
			dtype,
			ostype,
			hid, ver, cpno, cip, mdvpn, "", appid, "", toll_op, toll_uid, "", start_t, login_t, wttype);
	}

	/**
	 * Values are appended without encoding, so a null argument appears as the text null; the
	 * parameter order is fixed.
	 */
	public static String buildJustLogUrl(String org, String pid, String dtype, String os, String hid, String ver,
			String cpno, String cip, String mdvpn, String sno, String appid, String pushsno, String toll_op, String toll_uid,
			String toll_issub, String start_t, String login_t, String wttype) {
		StringBuilder url = new StringBuilder();
		url.append("https://waps.vendor.example/stockapi/justlog.asp?");
		
		url.append("org=").append(org)
			.append("&pid=").append(pid)
			.append("&dtype=").append(dtype)
			.append("&os=").append(os)
			.append("&hid=").append(hid)
			.append("&ver=").append(ver)
			.append("&cpno=").append(cpno)
			.append("&cip=").append(cip)
			.append("&mdvpn=").append(mdvpn)
			.append("&sno=").append(sno)
			.append("&appid=").append(appid)
			.append("&pushsno=").append(pushsno)
			.append("&toll_op=").append(toll_op)
			.append("&toll_uid=").append(toll_uid)
			.append("&toll_issub=").append(toll_issub)
			.append("&start_t=").append(start_t)
			.append("&login_t=").append(login_t)
			.append("&wttype=").append(wttype);
		
		return url.toString();
	}

	
	//spstks
	public static String buildSpStksQuery(Context activity, String org, String[] stks, String[] fields, String cphost){
		// Each quote URL built here also triggers a login report, which skips itself when today's
		// login is already recorded; cphost is passed on as the wttype.
		LoginReporter.reportLogin(activity, GwidgetConstants.code, WtConstants.code, org, cphost ,"");
		
		HashMap<String, String> urlMaps = new HashMap<String, String>();
		// stks must be non-null. fields is optional here, unlike in the next method, which joins
		// it without a check.
		urlMaps.put("stks", TextUtils.join(",", stks));
		
		if (fields != null && fields.length > 0) {
			urlMaps.put("fields", TextUtils.join(",", fields));
		}

		// HashMap order decides the order of stks and fields in the URL.
		return buildQueryUrl(activity, org, "SpStks_mtk", urlMaps);
	}

   //spstks with fields
	public static String buildSpStksQueryWithFields(Context activity, String org, String[] stks, String[] fields, String cphost){
		LoginReporter.reportLogin(activity,
				GwidgetConstants.code, WtConstants.code, org, cphost, "");

		HashMap<String, String> urlMaps = new HashMap<String, String>();
		urlMaps.put("stks", TextUtils.join(",", stks));
		urlMaps.put("fields", TextUtils.join(",", fields));

		return buildQueryUrl(activity, org, "SpStks_mtk", urlMaps);
	}

	public static String buildQueryUrl(Context activity, String org, String uri, Map<String, String> params) {
		StringBuilder url = new StringBuilder();

		if (org != null) {
			// Two fixed org codes get their own hosts; any other org, or null, uses the configured
			// default.
			if (org.equals("CHT")) {
				url.append("http://query.carrier-one.example/");
			} else if (org.equals("FET")) {
                url.append("https://query.carrier-two.example/");
            } else {
				url.append(defaultQueryHost(activity));
			}
		} else {
			url.append(defaultQueryHost(activity));
		}

		url.append(uri);

		// Each entry becomes key=value without encoding, so stks A,B with fields C gives
		// SpStks_mtk?stks=A,B&fields=C in map order. An empty map still adds a bare ?.
		if (params != null) {
			Collection<String> kws = new ArrayList<String>();

			Iterator iter = params.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				kws.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
			}

			url.append("?").append(TextUtils.join("&", kws));
		}

		return buildSignature(activity, url.toString());
	}

	/** The widgets' query host that the product's settings name (WIDGET_QUERY_URL, its first entry), else the fixed one. */
	private static String defaultQueryHost(Context activity) {
		return com.drateto.variable.utility.AppConfigHelper.getConfig(activity).getProperty("WIDGET_QUERY_URL", "https://slquery1.vendor.example/").split(",")[0];
	}

	/**
	 * Uses the same two org codes as buildQueryUrl. Otherwise it returns a random entry of hosts,
	 * or an empty string for null; an empty list throws from nextInt(0).
	 */
	public static String pickQueryHost(String org, List<String> hosts){
		if (org != null) {
			if (org.equals("CHT")) {
				return "http://query.carrier-one.example/";
			} else if (org.equals("FET")) {
                return "https://query.carrier-two.example/";
            }
		}

		Random random = new Random();

		if(hosts != null){
			return hosts.get(random.nextInt(hosts.size()));
		}

		return "";
	}

	public static String buildSpStksUrl(Context activity, String org, String[] stks, String[] fields,
			String wttype) {
		LoginReporter.reportLogin(activity, GwidgetConstants.code, WtConstants.code, org, wttype ,"");
		
		// Builds a relative path with no host, and fields must be non-null because it is joined
		// unconditionally.
		String query = "SpStks_mtk?" + "stks=" + TextUtils.join(",", stks) + "&fields="
				+ TextUtils.join(",", fields);

		return buildSignature(activity, query);
	}
}
