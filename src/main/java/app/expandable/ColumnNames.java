package app.expandable;

/**
 * One row of raw text values. StockComparator parses the numeric fields as floats, so they must
 * hold a number, "--" or null.
 */
public class ColumnNames {
	
	// 標題對應
	public static final String[] columnTitles = {
		"類型", "成交", "漲跌", "買進", "賣出", "總量", "標的", "標的價",
		"標的漲跌", "履約價", "行使比", "價內外", "有效槓桿", "IV",
		"最後交易日", "剩餘日", "限制價格" };

	/** The column titles of the warrant list (as columnTitles). */
	public static final String[] STOCK_OPTION_COLUMNS = columnTitles;
	
	private String premium;
	private String code;
	private String ask;
	private String name;
	private String volume;
	private String buyPrice;
	private String sellPrice;
	private String openInterest;
	private String targetPrice;
	private String spread;
	/**
	 * Sorting on code, name, underlyingCode, lastTradeDate or remark uses String.compareTo, so
	 * these must be non-null when sorted on.
	 */
	private String underlyingCode;
	private String underlyingChange;
	private String strikePrice;
	private String exerciseRatio;
	private String moneyness;
	/**
	 * Sorting on leverage needs a '%' in the value. The part before it must be numeric or "--";
	 * the text after it breaks ties.
	 */
	private String leverage;
	/**
	 * Compared as plain text, so dates sort correctly only in a format whose character order
	 * matches date order.
	 */
	private String lastTradeDate;
	private String limitPrice;
	private String impliedVol;
	private String remainingDays;
	private String remark;
	
	public void setPremium(String premium) {
		this.premium = premium;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setAsk(String ask) {
		this.ask = ask;
	}
	
	public void setImpliedVol(String iv) {
		this.impliedVol = iv;
	}
	
	public void setLastTradeDate(String lastTradeDate) {
		this.lastTradeDate = lastTradeDate;
	}
	
	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
	}
	
	public void setLeverage(String leverage) {
		this.leverage = leverage;
	}
	
	public void setLimitPrice(String limitPrice) {
		this.limitPrice = limitPrice;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	public void setSpread(String spread) {
		this.spread = spread;
	}
	
	public void setUnderlyingCode(String underlyingCode) {
		this.underlyingCode = underlyingCode;
	}
	
	public void setOpenInterest(String openInterest){
		this.openInterest = openInterest;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setBuyPrice(String price) {
		this.buyPrice = price;
	}
	
	public void setTargetPrice(String price) {
		targetPrice = price;
	}
	
	public String getStrikePrice() {
		return strikePrice;
	}
	
	public String getSellPrice() {
		return sellPrice;
	}
	
	public String getPremium() {
		return premium;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getAsk() {
		return ask;
	}
	
	public String getImpliedVol() {
		return impliedVol;
	}
	
	public String getLastTradeDate() {
		return lastTradeDate;
	}
	
	public String getRemainingDays() {
		return remainingDays;
	}
	
	public String getLeverage() {
		return leverage;
	}
	
	public String getLimitPrice() {
		return limitPrice;
	}
	
	public String getRemark() {
		return remark;
	}

	public String getVolume() {
		return volume;
	}
	
	public String getExerciseRatio() {
		return exerciseRatio;
	}
	
	public String getSpread() {
		return spread;
	}
	
	public String getUnderlyingCode() {
		return underlyingCode;
	}
	
	public String getUnderlyingChange() {
		return underlyingChange;
	}
	
	public String getOpenInterest() {
		return openInterest;
	}
	
	public String getName() {
		return name;
	}
	
	public String getBuyPrice() {
		return buyPrice;
	}
	
	public String getMoneyness() {
		return moneyness;
	}
	
	public String getTargetPrice() {
		return targetPrice;
	}
	
	public void setExerciseRatio(String e) {
		this.exerciseRatio = e;
	}
	
	public void setMoneyness(String m) {
		this.moneyness = m;
	}
	
	public void setUnderlyingChange(String change) {
		this.underlyingChange = change;
	}
	
	public void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
	}
	
	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}
}
