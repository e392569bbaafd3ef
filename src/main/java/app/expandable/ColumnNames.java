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

	/**
	 * The fields of one "_"-separated line of the warrant list, in order (ProductListParser fills
	 * them by position). The named accessors below read and write the same columns: 0 code, 1 name,
	 * 2 volume ... 17 remark, as StockComparator sorts by column index; 18 premium and 19 the
	 * warrant's kind (認購, 認售 ...) that the list's 類型 column shows (getAsk reads it as well).
	 * Sorting on code, name, underlyingCode, lastTradeDate or remark uses String.compareTo, so
	 * these must be non-null when sorted on. On leverage, the part before any '%' (or the whole
	 * value) must be numeric or "--"; the text after it breaks ties. Dates are compared as plain
	 * text, so they sort correctly only in a format whose character order matches date order.
	 */
	private final String[] columns = new String[20];
	/** The name column split on two lines for display. */
	private String displayCode;
	
	private String spread;
	
	public void setPremium(String premium) {
		columns[18] = premium;
	}
	
	public void setCode(String code) {
		columns[0] = code;
	}
	
	public void setAsk(String ask) {
		columns[19] = ask;
	}
	
	public void setImpliedVol(String iv) {
		columns[13] = iv;
	}
	
	public void setLastTradeDate(String lastTradeDate) {
		columns[15] = lastTradeDate;
	}
	
	public void setRemainingDays(String remainingDays) {
		columns[14] = remainingDays;
	}
	
	public void setLeverage(String leverage) {
		columns[12] = leverage;
	}
	
	public void setLimitPrice(String limitPrice) {
		columns[16] = limitPrice;
	}
	
	public void setRemark(String remark) {
		columns[17] = remark;
	}

	public void setVolume(String volume) {
		columns[2] = volume;
	}
	
	public void setSpread(String spread) {
		this.spread = spread;
	}
	
	public void setUnderlyingCode(String underlyingCode) {
		columns[7] = underlyingCode;
	}
	
	public void setOpenInterest(String openInterest){
		columns[5] = openInterest;
	}
	
	public void setName(String name) {
		columns[1] = name;
	}
	
	public void setBuyPrice(String price) {
		columns[3] = price;
	}
	
	public void setTargetPrice(String price) {
		columns[6] = price;
	}
	
	public String getStrikePrice() {
		return columns[9];
	}
	
	public String getSellPrice() {
		return columns[4];
	}
	
	public String getPremium() {
		return columns[18];
	}
	
	public String getCode() {
		return columns[0];
	}
	
	public String getAsk() {
		return columns[19];
	}
	
	public String getImpliedVol() {
		return columns[13];
	}
	
	public String getLastTradeDate() {
		return columns[15];
	}
	
	public String getRemainingDays() {
		return columns[14];
	}
	
	public String getLeverage() {
		return columns[12];
	}
	
	public String getLimitPrice() {
		return columns[16];
	}
	
	public String getRemark() {
		return columns[17];
	}

	public String getVolume() {
		return columns[2];
	}
	
	public String getExerciseRatio() {
		return columns[10];
	}
	
	public String getSpread() {
		return spread;
	}
	
	public String getUnderlyingCode() {
		return columns[7];
	}
	
	public String getUnderlyingChange() {
		return columns[8];
	}
	
	public String getOpenInterest() {
		return columns[5];
	}
	
	public String getName() {
		return columns[1];
	}
	
	public String getBuyPrice() {
		return columns[3];
	}
	
	public String getMoneyness() {
		return columns[11];
	}
	
	public String getTargetPrice() {
		return columns[6];
	}
	
	public void setExerciseRatio(String e) {
		columns[10] = e;
	}
	
	public void setMoneyness(String m) {
		columns[11] = m;
	}
	
	public void setUnderlyingChange(String change) {
		columns[8] = change;
	}
	
	public void setStrikePrice(String strikePrice) {
		columns[9] = strikePrice;
	}
	
	public void setSellPrice(String sellPrice) {
		columns[4] = sellPrice;
	}

	public void setColumn0(String value) {
		columns[0] = value;
	}

	public String getColumn0() {
		return columns[0];
	}

	public void setColumn1(String value) {
		columns[1] = value;
	}

	public String getColumn1() {
		return columns[1];
	}

	public void setColumn2(String value) {
		columns[2] = value;
	}

	public String getColumn2() {
		return columns[2];
	}

	public void setColumn3(String value) {
		columns[3] = value;
	}

	public String getColumn3() {
		return columns[3];
	}

	public void setColumn4(String value) {
		columns[4] = value;
	}

	public String getColumn4() {
		return columns[4];
	}

	public void setColumn5(String value) {
		columns[5] = value;
	}

	public String getColumn5() {
		return columns[5];
	}

	public void setColumn6(String value) {
		columns[6] = value;
	}

	public String getColumn6() {
		return columns[6];
	}

	public void setColumn7(String value) {
		columns[7] = value;
	}

	public String getColumn7() {
		return columns[7];
	}

	public void setColumn8(String value) {
		columns[8] = value;
	}

	public String getColumn8() {
		return columns[8];
	}

	public void setColumn9(String value) {
		columns[9] = value;
	}

	public String getColumn9() {
		return columns[9];
	}

	public void setColumn10(String value) {
		columns[10] = value;
	}

	public String getColumn10() {
		return columns[10];
	}

	public void setColumn11(String value) {
		columns[11] = value;
	}

	public String getColumn11() {
		return columns[11];
	}

	public void setColumn12(String value) {
		columns[12] = value;
	}

	public String getColumn12() {
		return columns[12];
	}

	public void setColumn13(String value) {
		columns[13] = value;
	}

	public String getColumn13() {
		return columns[13];
	}

	public void setColumn14(String value) {
		columns[14] = value;
	}

	public String getColumn14() {
		return columns[14];
	}

	public void setColumn15(String value) {
		columns[15] = value;
	}

	public String getColumn15() {
		return columns[15];
	}

	public void setColumn16(String value) {
		columns[16] = value;
	}

	public String getColumn16() {
		return columns[16];
	}

	public void setColumn17(String value) {
		columns[17] = value;
	}

	public String getColumn17() {
		return columns[17];
	}

	public void setColumn18(String value) {
		columns[18] = value;
	}

	public String getColumn18() {
		return columns[18];
	}

	public void setColumn19(String value) {
		columns[19] = value;
	}

	public String getColumn19() {
		return columns[19];
	}

	public void setDisplayCode(String displayCode) {
		this.displayCode = displayCode;
	}

	public String getDisplayCode() {
		return displayCode;
	}

	/** The row's stock id that a tap opens (column 1). */
	public String getStockId() {
		return columns[1];
	}
}
