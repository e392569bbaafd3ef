package com.drateto.securities.phone.login;

/**
 * What a trade login is started with: who logs in (ID, branch and account, passwords), how
 * (mode, level, branch login), what is kept afterwards, and who is told of its steps and result.
 */
public class LoginOption {
	public String userId = "";
	public String secondId = "";
	public String password = "";
	public String mpt = "";
	public String certPassword = "";
	public String bid = "";
	public String bidCode = "";
	public String account = "";
	public String accountName = "";
	public String domain = "";
	public String deviceInfo = "";
	public String extraData = "";
	public String extraInfo = "";
	public String loginExtra = "";
	public String[] loginArgs;
	public String[] flCheck;
	public String targetId = "";
	public String targetAltId = "";
	public String targetInfo = "";

	public int mode;
	public int loginLevel;

	public boolean autoLogin;
	public boolean bidLogin;
	public boolean isBidLogin;
	public boolean bidLoginFlag;
	public boolean bidLoginMode;
	public boolean keepId;
	public boolean keepAccount;
	public boolean keepPassword;
	public boolean keepBidLogin;
	public boolean rememberLogin;
	public boolean rememberPassword;
	public boolean fromOtp;
	public boolean skipCheck;

	public LoginStateListener loginTag;
	public TPLogin tpLogin;
	public ITPNotification notification;
	public ITPNotification dismissNotification;
}
