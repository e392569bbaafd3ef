package com.drateto.securities.vote.util;

import com.drateto.variable.object.CommonInfo;

/**
 * Device and display settings of the e-voting screens: the device id sent in each request
 * header and the show mode of the vote widgets.
 */
public class VoteInfo {
	private static VoteInfo instance;
	private int showMode;

	public static synchronized VoteInfo getInstance() {
		if (instance == null) {
			instance = new VoteInfo();
		}
		return instance;
	}

	public String getIMEI() {
		return CommonInfo.getDeviceId();
	}

	public int getShowMode() {
		return showMode;
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}
}
