/*
 * Reports a login to a log endpoint when the stored FCM token and wttype have no login recorded
 * for today. reportLogin reads the token, finds a local IPv4 address and compares today's date
 * with the last stored login. When there is none, or it is earlier, the new timestamp is saved and
 * a thread gathers network and app details, builds the URL with
 * StockUrlBuilder.buildLogUrlWithDevice and sends it through JsonHttpClient. The static token and
 * IP fields are shared across calls, and the synchronized method runs those calls one at a time.
 */
package stockapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import app.prefs2.EncryptedPreferences;
import app.resource.AppResources;

public class LoginReporter {
	private static String fcmRegId = "";
	private static String localIp = "";
	
	/**
	 * Local time as yyyyMMddHHmmss, fourteen digits, so characters 0 to 8 are the date that
	 * reportLogin compares.
	 */
	private static String currentTimestamp() {
		
		Date date = new Date(System.currentTimeMillis());

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		return format.format(date);
	}

	/**
	 * Needs four dot-separated groups of one to three digits, each parsing below 255, after spaces
	 * are trimmed from both ends.
	 */
	public static boolean isValidIpv4(String ip){
		ip = trimSpaces(ip);

		if(ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){
			String seg[]=ip.split("\\.");

			if(Integer.parseInt(seg[0]) < 255
					&& Integer.parseInt(seg[1]) < 255
					&& Integer.parseInt(seg[2]) < 255
					&& Integer.parseInt(seg[3]) < 255)
			{
				return true ;
			}

			return false ;
		}else{
			return false;
		}
	}
	
	public static synchronized void reportLogin(final Context context, final String pid, final String ver, final String org, final String wttype, final String uid){
		final EncryptedPreferences preference = new EncryptedPreferences(context);
		preference.initDefault();

		//Get FCM Token
		String token  = preference.getString("FcmRegId", null);
		if(token == null){
			fcmRegId = "";
		}else{
			fcmRegId = token;			
		}

		try {
			// When several interfaces have non-loopback addresses, the last one enumerated wins.
			// An IPv6 result or any exception becomes NOIP, while finding nothing keeps the
			// previous call's value.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				NetworkInterface networkInterface = en
						.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = networkInterface
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr
							.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						localIp = inetAddress.getHostAddress().toString();
					}
				}
			}
			
			if(!isValidIpv4(localIp)){
				localIp ="NOIP";
			}
			
		} catch (Exception ex) {
            localIp ="NOIP";
		}

		
		final String timestamp = currentTimestamp();
		final StringBuilder keyBuilder = new StringBuilder();

		// The key ties the stored timestamp to the token and, when given, the wttype; token abc
		// with wttype X gives abc_lastLoginData_X.
		if (wttype == null || wttype.length() == 0) {
			keyBuilder.append(fcmRegId).append("_lastLoginData");
		} else {
			keyBuilder.append(fcmRegId).append("_lastLoginData").append("_").append(wttype);
		}

		final String lastLogin = preference.getString(keyBuilder.toString(), "0");

		// Compares year, then month, then day. A record from the same day or later returns without
		// reporting, and an earlier one falls through. Digits that fail to parse also fall through
		// and report.
		if (lastLogin != null && !lastLogin.equals("0") && timestamp.length() >= 8 && lastLogin.length() >= 8) {
			String current_year = timestamp.substring(0, 4);
			String current_month = timestamp.substring(4, 6);
			String current_day = timestamp.substring(6, 8);
			String last_year = lastLogin.substring(0, 4);
			String last_month = lastLogin.substring(4, 6);
			String last_day = lastLogin.substring(6, 8);

			try {
				if (Integer.parseInt(last_year) > Integer.parseInt(current_year)) { // 上次紀錄的年 比 現在還年輕
					return;
				} else if (Integer.parseInt(last_year) == Integer.parseInt(current_year)) {
					if (Integer.parseInt(last_month) > Integer.parseInt(current_month)) {
						return;
					} else if (Integer.parseInt(last_month) == Integer.parseInt(current_month)) {
						if (Integer.parseInt(last_day) > Integer.parseInt(current_day)) {
							return;
						} else if (Integer.parseInt(last_day) == Integer.parseInt(current_day)) {
							return;
						}
					}
				}
			} catch (Exception ex) {	//not a number
				ex.printStackTrace();		
			}
		}

		// Saved before the thread starts, so a second call on the same day returns early even if
		// the send has not finished.
		preference.putString(keyBuilder.toString(), timestamp);
		// Copied into finals so the thread does not see values that a later call writes into the
		// static fields.
		final String reportedRegId = fcmRegId;
		final String reportedIp = localIp;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!timestamp.equals(lastLogin)) {
					String mdvpn;

					ConnectivityManager connManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

					// The network label is the text null when nothing is active or background data
					// is off; otherwise it is WIFI, MOBILE, or the numeric type.
					if (activeNetwork == null || !connManager.getBackgroundDataSetting()) {
						mdvpn = "null";
					} else {
						int type = activeNetwork.getType();
						if (type == ConnectivityManager.TYPE_WIFI) {
							mdvpn = "WIFI";
						} else if (type == ConnectivityManager.TYPE_MOBILE) {
							mdvpn = "MOBILE";
						} else {
							mdvpn = String.valueOf(type);
						}
					}

					String org_appname = context.getResources().getString(AppResources.app_pid);

					String org_ = pid;
					String pid_ = ""+org_appname;
					String hid = "";
					
					if(reportedRegId == null){
						hid = "";
					}else{
						hid = reportedRegId;
					}
					
					String ver_ = context.getResources().getString(AppResources.app_sn);
					String cpno = uid == null ? "" : uid;
					String cip = reportedIp;
					
					String start_t = timestamp;
					String login_t = timestamp;

					String appid = context.getPackageName();

					String toll_op = org;
					// A null org or INTERNET sends an empty toll_op.
					if (org == null || org.equals("INTERNET")) {
						toll_op = "";
					}

					String wttype_ = wttype == null ? "" : wttype;

					String loguUrl = StockUrlBuilder.buildLogUrlWithDevice(
							org_, pid_, hid, ver_, cpno, cip, mdvpn, appid, toll_op, "", start_t, login_t, wttype_);
					JsonHttpClient.getInstance().requestJson(loguUrl);
				}
			}
		}).start();
	}

	public static String trimSpaces(String ip){
		while(ip.startsWith(" ")){
			ip = ip.substring(1,ip.length()).trim();
		}

		while(ip.endsWith(" ")){
			ip = ip.substring(0,ip.length()-1).trim();
		}

		return ip;
	}
}
