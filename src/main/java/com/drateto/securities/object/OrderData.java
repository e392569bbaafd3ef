package com.drateto.securities.object;

/**
 * The fields of one futures or options order as they are signed: who orders, what, at which
 * price and volume, and how. TradeOrder.buildSignData reads them from TradeOrder.current.
 */
public class OrderData {
	private boolean afterHours;
	private String clientType;
	private String[] codeList;
	private boolean confirm;
	private String expireDate;
	private String ipAddress;
	private boolean legFlag;
	private String mlsPassword;
	private String month2Code;
	private String monthCode;
	private String multiMode;
	private int orderCount;
	private String orderTime;
	private String orderTimeText;
	private String otradeType;
	private String price;
	private String productCode;
	private String quantity;
	private String side;
	private String side2;
	private String spreadType;
	private String stockCode;
	private String tcsCode;
	private String timeInForce;
	private String timeInForceCode;
	private String tradeType;
	private String userName;
	private String volume;

	public void setAfterHours(boolean afterHours) {
		this.afterHours = afterHours;
	}

	public boolean isAfterHours() {
		return afterHours;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientType() {
		return clientType;
	}

	public void setCodeList(String[] codeList) {
		this.codeList = codeList;
	}

	public String[] getCodeList() {
		return codeList;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setLegFlag(boolean legFlag) {
		this.legFlag = legFlag;
	}

	public boolean isLegFlag() {
		return legFlag;
	}

	public void setMlsPassword(String mlsPassword) {
		this.mlsPassword = mlsPassword;
	}

	public String getMlsPassword() {
		return mlsPassword;
	}

	public void setMonth2Code(String month2Code) {
		this.month2Code = month2Code;
	}

	public String getMonth2Code() {
		return month2Code;
	}

	public void setMonthCode(String monthCode) {
		this.monthCode = monthCode;
	}

	public String getMonthCode() {
		return monthCode;
	}

	public void setMultiMode(String multiMode) {
		this.multiMode = multiMode;
	}

	public String getMultiMode() {
		return multiMode;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTimeText(String orderTimeText) {
		this.orderTimeText = orderTimeText;
	}

	public String getOrderTimeText() {
		return orderTimeText;
	}

	public void setOtradeType(String otradeType) {
		this.otradeType = otradeType;
	}

	public String getOtradeType() {
		return otradeType;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getSide() {
		return side;
	}

	public void setSide2(String side2) {
		this.side2 = side2;
	}

	public String getSide2() {
		return side2;
	}

	public void setSpreadType(String spreadType) {
		this.spreadType = spreadType;
	}

	public String getSpreadType() {
		return spreadType;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setTcsCode(String tcsCode) {
		this.tcsCode = tcsCode;
	}

	public String getTcsCode() {
		return tcsCode;
	}

	public void setTimeInForce(String timeInForce) {
		this.timeInForce = timeInForce;
	}

	public String getTimeInForce() {
		return timeInForce;
	}

	public void setTimeInForceCode(String timeInForceCode) {
		this.timeInForceCode = timeInForceCode;
	}

	public String getTimeInForceCode() {
		return timeInForceCode;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getVolume() {
		return volume;
	}
}
