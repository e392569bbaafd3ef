package com.drateto.securities.object;

import android.content.Context;
import android.os.Build;

/**
 * The client description some brokers want with an order: the user's IP, the device model and
 * the Android release, as "IP=..;MODEL=..;OS=..".
 */
public class ClientInfo {
	public static String collect(Context context, UserInfo userInfo) {
		String ip = userInfo == null || userInfo.getIp() == null ? "" : userInfo.getIp();
		return "IP=" + ip + ";MODEL=" + Build.MODEL + ";OS=" + Build.VERSION.RELEASE;
	}
}
