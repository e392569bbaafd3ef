package com.drateto.securities.accounts;

import android.os.Bundle;

/**
 * The session values an account page sends with its trade telegrams and passes on to the next
 * page in a Bundle: product and app codes, user key, device, account group and key, the last
 * update time, and the display modes of the US, Hong Kong and China stock lists.
 */
public class AccountVariable {
	/** Whose values a telegram carries: the trade platform's (TP) or the app's own (DRATETO). */
	public enum ProdType {
		TP, DRATETO
	}

	public String productId = "";
	public String appCode = "";
	public String userKey = "";
	public String deviceId = "";
	public String accountName = "";
	public String accountKey = "";
	public String groupId = "";
	public String appSetting = "";
	public String deviceCode = "";
	public String encodedKey = "";
	public String extraValue = "";
	public String primaryValue = "";
	public String secondaryValue = "";
	public String serialNumber = "";
	public String sessionKey = "";
	public String sn = "";
	public String imei = "";
	public String listType = "";
	public String ust = "";
	public String hkt = "";
	public String sst = "";
	public String platform = "";
	public String clientVersion = "";
	public String osVersion = "";
	public String deviceModel = "";
	/** The last error the pages noted while signing; nothing in the tree sets it. */
	public String errorMessage = "";
	public long lastUpdate;
	public long timeMargin;
	public long telegramList;
	public boolean standardProduct;

	public AccountVariable() {
	}

	public AccountVariable(String productId, String appCode, String userKey, boolean standardProduct) {
		this.productId = productId;
		this.appCode = appCode;
		this.userKey = userKey;
		this.standardProduct = standardProduct;
	}

	public AccountVariable(String productId, String appCode, String userKey, long lastUpdate, String deviceId,
			String accountName, String accountKey, boolean standardProduct) {
		this(productId, appCode, userKey, standardProduct);
		this.lastUpdate = lastUpdate;
		this.deviceId = deviceId;
		this.accountName = accountName;
		this.accountKey = accountKey;
	}

	public String getListType() {
		return listType;
	}

	public String getUst() {
		return ust;
	}

	public String getHkt() {
		return hkt;
	}

	public String getSst() {
		return sst;
	}

	public void setUsStockMode(String mode) {
		ust = mode;
	}

	public void setHkStockMode(String mode) {
		hkt = mode;
	}

	public void setChinaStockMode(String mode) {
		sst = mode;
	}

	public void setClientVersion(String version) {
		clientVersion = version;
	}

	public void setOsVersion(String version) {
		osVersion = version;
	}

	public void setDeviceModel(String model) {
		deviceModel = model;
	}

	/**
	 * The session key of the product's telegrams: the trade platform's is "G:" + company code +
	 * session id, set as sessionKey (AccountsTabFragment2) or as sn
	 * (TradeUtility.createAccountVariable).
	 */
	public String getSessionKey(ProdType type) {
		if (type == ProdType.TP && (sessionKey == null || sessionKey.length() == 0)) {
			return sn;
		}
		return sessionKey;
	}

	/** The channel (product) id of the product's telegrams: the platform's app code, or the app's product id. */
	public String getChannelId(ProdType type) {
		return type == ProdType.TP ? appCode : productId;
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("productId", productId);
		b.putString("appCode", appCode);
		b.putString("userKey", userKey);
		b.putString("deviceId", deviceId);
		b.putString("accountName", accountName);
		b.putString("accountKey", accountKey);
		b.putString("groupId", groupId);
		b.putString("appSetting", appSetting);
		b.putString("deviceCode", deviceCode);
		b.putString("encodedKey", encodedKey);
		b.putString("extraValue", extraValue);
		b.putString("primaryValue", primaryValue);
		b.putString("secondaryValue", secondaryValue);
		b.putString("serialNumber", serialNumber);
		b.putString("sessionKey", sessionKey);
		b.putString("sn", sn);
		b.putString("imei", imei);
		b.putString("listType", listType);
		b.putString("ust", ust);
		b.putString("hkt", hkt);
		b.putString("sst", sst);
		b.putString("platform", platform);
		b.putString("clientVersion", clientVersion);
		b.putString("osVersion", osVersion);
		b.putString("deviceModel", deviceModel);
		b.putLong("lastUpdate", lastUpdate);
		b.putLong("timeMargin", timeMargin);
		b.putLong("telegramList", telegramList);
		b.putBoolean("standardProduct", standardProduct);
		return b;
	}

	/** Reads back what toBundle wrote; a null bundle leaves the values as they are. */
	public AccountVariable fromBundle(Bundle b) {
		if (b == null) {
			return this;
		}
		productId = b.getString("productId", "");
		appCode = b.getString("appCode", "");
		userKey = b.getString("userKey", "");
		deviceId = b.getString("deviceId", "");
		accountName = b.getString("accountName", "");
		accountKey = b.getString("accountKey", "");
		groupId = b.getString("groupId", "");
		appSetting = b.getString("appSetting", "");
		deviceCode = b.getString("deviceCode", "");
		encodedKey = b.getString("encodedKey", "");
		extraValue = b.getString("extraValue", "");
		primaryValue = b.getString("primaryValue", "");
		secondaryValue = b.getString("secondaryValue", "");
		serialNumber = b.getString("serialNumber", "");
		sessionKey = b.getString("sessionKey", "");
		sn = b.getString("sn", "");
		imei = b.getString("imei", "");
		listType = b.getString("listType", "");
		ust = b.getString("ust", "");
		hkt = b.getString("hkt", "");
		sst = b.getString("sst", "");
		platform = b.getString("platform", "");
		clientVersion = b.getString("clientVersion", "");
		osVersion = b.getString("osVersion", "");
		deviceModel = b.getString("deviceModel", "");
		lastUpdate = b.getLong("lastUpdate");
		timeMargin = b.getLong("timeMargin");
		telegramList = b.getLong("telegramList");
		standardProduct = b.getBoolean("standardProduct");
		return this;
	}
}
