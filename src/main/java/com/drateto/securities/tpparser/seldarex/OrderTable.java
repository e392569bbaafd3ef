/*
 * Parses a JSON reply into two views. parseItems first reads the TKEYS column names and the TROWS
 * rows into PriceItem entries keyed by the D5 column, each holding buy and sell quantities and a
 * price split into integer part, denominator and numerator. The base parser then fills its items
 * list through parseItem, that list becomes rows, and buildReports turns each row into an overseas
 * ActiveReport. The ReportStore methods read and update the PriceItem list by code, and
 * computeFullPrice joins a split price back into one decimal string. reports stays null until the
 * first parseItems call.
 */
package com.drateto.securities.tpparser.seldarex;

import app.welbeto.ParsedReply;
import app.welbeto.ReportStore;
import app.util.DebugLog;
import app.util.FullWidthChecker;
import app.util.PrefStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTable extends SeldaRexBaseParser<OrderTable.OrderRow> implements ReportStore {
    /**
     * Value of "q" in the last parsed reply. buildReports copies it into every report's timeStamp,
     * so compareTo ranks all reports from one parse as equal.
     */
    public String queryCode;
    /**
     * Rebuilt as a new list by each buildReports call and null before the first one. getReports
     * returns it as it is.
     */
    private LinkedList<ActiveReport> reports;
    /**
     * Searched by code with a linear first-match scan; parseItems and the put and set methods
     * append to it.
     */
    public LinkedList<PriceItem> items2 = new LinkedList<OrderTable.PriceItem>();

    /**
     * price holds the integer part, denominator and fractionAmount hold the fraction's denominator
     * and numerator, and buyQty and sellQty are decimal strings that the getters parse, with empty
     * meaning 0.
     */
    public static class PriceItem
	{
		public String price = "";
		public String denominator = "";
		public String fractionAmount = "";
		public String code = "";
		/**
		 * 買進口數
		 */
		public String buyQty = "";
		/**
		 * 賣出口數
		 */
		public String sellQty = "";
		/**
		 * 組成好的最終價格填入此欄位
		 */
		public String finalPrice;
	}
	
	public static class OrderKey {
		public String symbol = "";
		public String mode = "0";
		public String subCode = "";
		public String extraCode = "";
		
		/**
		 * Splits on "_" and keeps up to four parts in order. Extra parts are ignored and missing
		 * ones keep their defaults, so "ABC_1_X" gives symbol ABC, mode 1, subCode X and extraCode
		 * "".
		 */
		public static OrderKey parse(String item) {
			OrderKey key = new OrderKey();
			
			if (TextUtils.isEmpty(item)) return key;
			
			String[] elems = item.split("_");
			
			for (int index = 0; index < elems.length; ++index) {
				String value = elems[index];
				
				if (index == 0)
					key.symbol = value;
				else if (index == 1)
					key.mode = value;
				else if (index == 2)
					key.subCode = value;
				else if (index == 3) key.extraCode = value;
			}
			
			return key;
		}
		
		@Override
		public String toString() {
			// Always writes all four parts, so "ABC_1_X" parsed and printed again becomes
			// "ABC_1_X_".
			return new StringBuffer().append(symbol)
					 				 .append("_")
					 				 .append(mode)
					 				 .append("_")
					 				 .append(subCode)
					 				 .append("_")
					 				 .append(extraCode).toString();
		}
	}
	
	/**
	 * One TROWS row held as raw strings and filled by parseItem from the letter codes noted on
	 * each field. A field whose column is absent or empty stays "".
	 */
	public static class OrderRow extends ParsedReply {
		// S
		public String symbol = "";
		// c
		public String account = "";
		// a
		public String bid = "";
		// h
		public String idCode = "";
		// B
		public String bsMode = "";
		// N
		public String serialNo = "";
		// P
		public String price = "";
		// V
		public String volume = "";
		// p
		public String dealVolume = "";
		public String pending = "";
		// k
		public String denominator = "";
		// l
		public String numerator = "";
		// t
		public String keyList = "";
		// n
		public String extra = "";
		
		/**
		 * Set only when a "t" column has a value, with one OrderKey per comma-separated entry of
		 * keyList; null otherwise.
		 */
		public LinkedList<OrderKey> keys;
	}
	
	/**
	 * Replaced by the base parser's items after each parse, and read by buildReports.
	 */
	LinkedList<OrderRow> rows = new LinkedList<OrderTable.OrderRow>();
	
	/**
	 * Returns null for an empty argument or when there are no reports. Otherwise it returns the
	 * reports whose bsMode equals the argument, which may be an empty list.
	 */
	private List<ActiveReport> reportsByCode(String idCode)
	{
		if (TextUtils.isEmpty(idCode)) return null;

		List<ActiveReport> itemsByCode = null;

		if (reports != null && !reports.isEmpty()) {
			itemsByCode = new ArrayList<ActiveReport>();

			for (ActiveReport item : reports)
			{
				if (item.bsMode.equals(idCode)) {
					itemsByCode.add(item);
				}
			}
		}

		return itemsByCode;
	}

	/**
	 * Returns the first PriceItem whose code equals idCode, or null. A null idCode finds nothing,
	 * since equals(null) is false.
	 */
	private PriceItem findItem(String idCode)
	{
		if (items2 == null || items2.isEmpty()) return null;

		PriceItem item = null;

		for (PriceItem i : items2) {
			if (i.code.equals(idCode))
			{
				item = i;
				break;
			}
		}

		return item;
	}
	
	/**
	 * 組完整報價欄位
	 */
	public static String computeFullPrice(String integerPrice, String denominator, String numerator)
    {
		// An empty integer part counts as 0. Example: "99", "32" and "5" give 5/32 = 0.15625, so
		// the result is "99.15625".
		String fullPrice = null;
		
		String priceStr = integerPrice;
		if (TextUtils.isEmpty(priceStr)) priceStr = "0";
		BigDecimal price = new BigDecimal(priceStr);
		fullPrice = app.util.BaseFragment.stripTrailingZeros2(price.toPlainString());
		
		boolean isFraction = true;
		
		// A denominator of zero or one, or a numerator of zero, in any form such as 0, 1.0 or
		// 00.00, leaves the integer part unchanged.
		isFraction = !TextUtils.isEmpty(denominator) && !denominator.matches("^[0]+(\\.[0]+)?$") && !denominator.matches("1(\\.0+)?");
		isFraction = isFraction && !TextUtils.isEmpty(numerator) && !numerator.matches("^[0]+(\\.[0]+)?$");
		
		if (isFraction)
		{
			BigDecimal den = new BigDecimal(denominator);
			BigDecimal net = new BigDecimal(numerator);

			BigDecimal subTot = null;
			try
			{
				// Tries exact division first. A quotient that does not terminate, such as 1/3,
				// throws and is redone to 10 places, so "1", "3" and "1" give 1.3333333333.
				subTot = net.divide(den);
			}
			catch (ArithmeticException e)
			{
				subTot = net.divide(den, 10, RoundingMode.HALF_UP);
			}
			
			fullPrice = price.add(subTot).toPlainString();
			fullPrice = app.util.BaseFragment.stripTrailingZeros2(fullPrice);
		}
		
		return fullPrice;
    }
	
	/**
	 * 更新美股報價分子/分母出來的最終報價回呼資料
	 */
	private void updatePrice2(PriceItem item, String payload)
    {
    	// Splits a decimal payload back into integer part and numerator using the item's
    	// denominator, the reverse of computeFullPrice. Example: payload "101.25" with denominator
    	// "32" gives price "101" and 0.25 × 32 = 8.00 as fractionAmount, so getString rebuilds
    	// 101.25.
    	DebugLog.log("E3085:updatePrice("+payload+") item == "+item);
    	
    	item.price = payload;
    	item.fractionAmount = "";
		// Without a dot, or without a numeric denominator, price keeps the whole payload and
		// fractionAmount stays empty, so getString adds no fraction.
		if (payload.contains("."))
		{
			if (!TextUtils.isEmpty(item.denominator))
			{
				if (PrefStore.isNumeric(item.denominator))
				{
					item.price = payload.substring(0, payload.indexOf("."));
					
					String denominator = item.denominator;
					String numerator = payload.substring(payload.indexOf("."));
					
					String fractionPrice = new BigDecimal("0"+numerator).multiply(new BigDecimal(denominator)).toPlainString();
					try {
						fractionPrice = app.util.BaseFragment.stripTrailingZeros2(fractionPrice);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
					
					item.fractionAmount = fractionPrice;
				}
				else
				{
					Log.e("DratetoApp", "Fraction price "+payload+" not get denominator (D36="+item.denominator+") value!!");
				}
			}
		}
    }
	
	/**
	 * Each row becomes one report, with the columns mapped as written here: account into date, bid
	 * into cp, idCode into stPrice, serialNo into bookNo, volume into dealVolume, dealVolume into
	 * orderVolume and keyList into deleteOrderParam. The reports carry no detail, so their getters
	 * use the int fields and price.
	 */
	private void buildReports()
    {
        reports = new LinkedList<ActiveReport>();
        for (int i = 0; i < rows.size(); ++i) {
            OrderRow row = rows.get(i);
            ActiveReport report = new ActiveReport();
            // time is the current clock time in HHmmssSSS form, not a value from the reply.
            report.time = new SimpleDateFormat("HHmmssSSS").format(new Date()); // 時間隨便指定
            report.timeStamp = this.queryCode;
            report.productCode = row.symbol;
            report.date = row.account;
            report.cp = row.bid;
            report.stPrice = app.util.BaseFragment.stripTrailingZeros2(row.idCode);
            report.bsMode = row.bsMode;
            report.bookNo = row.serialNo;
			report.price = app.util.BaseFragment.stripTrailingZeros2(row.price);
            report.dealVolume = TextUtils.isEmpty(row.volume) ? 0 : Integer.parseInt(row.volume);
            report.orderVolume = TextUtils.isEmpty(row.dealVolume) ? 0 : Integer.parseInt(row.dealVolume);
            report.deleteOrderParam = row.keyList;
            report.denominator = row.denominator;
            report.numerator = row.numerator;
			// An empty price counts as 0 in the sum.
			report.integerPrice = TextUtils.isEmpty(row.price) ? "0" : row.price;
			BigDecimal pri = new BigDecimal(report.integerPrice);
			// Same fraction rule as computeFullPrice, except that a zero numerator is still added.
			// Example: price "100", denominator "4" and numerator "3" put 100.75 in price and the
			// stripped "100" in integerPrice.
			if (!TextUtils.isEmpty(row.denominator) && !row.denominator.matches("^[0]+(\\.[0]+)?$") && !row.denominator.matches("1(\\.0+)?") && !TextUtils.isEmpty(row.numerator))
            {
                report.integerPrice = app.util.BaseFragment.stripTrailingZeros2(row.price);

                BigDecimal den = new BigDecimal(row.denominator);
                BigDecimal net = new BigDecimal(row.numerator);
                
                BigDecimal subTot = null;
                try 
                {
					subTot = net.divide(den);
				}
                catch (ArithmeticException e) 
				{
					subTot = net.divide(den, 10, RoundingMode.HALF_UP);
				}
                
                BigDecimal realPri = pri.add(subTot);

                report.price = realPri.toPlainString(); // 小數值
            }
			else {
				report.integerPrice = report.price;
			}

            report.obj = row.keys;

            //find contract code
            
			report.idCode = app.util.BaseFragment.buildFuturesCode(report.productCode, report.date);

            // A new report has no action, so this always sets newOrder.
            if(report.action == null) report.action = ActiveReport.ActionType.newOrder;

            // Marking every report overseas makes getPrice return the combined price field.
            report.isOverSeasItem = true;

            reports.add(report);
        }
    }
	
	@Override
	protected OrderRow parseItem(JSONArray array, List<String> fmts) {
		// fmts gives the column code for each position. Columns with an empty code or an empty
		// value are skipped, and unknown codes are ignored.
		OrderRow row = new OrderRow();
		
		for (int i = 0; i < array.length(); ++i) {
			String key = fmts.get(i);
			String payload = array.optString(i, "");

			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(payload)) {
				if (key.equals("S")) {
					row.symbol = payload;
				} else if (key.equals("N")) {
					row.serialNo = payload;
				} else if (key.equals("B")) {
					row.bsMode = payload;
				} else if (key.equals("V")) {
					row.volume = payload;
				} else if (key.equals("P")) {
					row.price = payload;
				} else if (key.equals("p")) {
					row.dealVolume = payload;
				} else if (key.equals("c")) {
					row.account = payload;
				} else if (key.equals("a")) {
					row.bid = payload;
				} else if (key.equals("h")) {
					row.idCode = payload;
				} else if (key.equals("t")) {
					row.keyList = payload;
					
					row.keys = new LinkedList<OrderTable.OrderKey>();
					
					// Example: "A_1,B_2" gives two keys, one with symbol A and mode 1, the other
					// with symbol B and mode 2.
					String[] elems = payload.split(",");
					
					for (String elem : elems) {
						OrderKey curKey = OrderKey.parse(elem);
						row.keys.add(curKey);
					}
				} else if (key.equals("n")) {
					row.extra = payload;
				} else if (key.equals("k")) {
					row.denominator = payload;
				} else if (key.equals("l")) {
					row.numerator = payload;
				}
			}
		}
		
		return row;
	}
	
	// 將資料以 Key 做索引，並把價格塞入該 Key 的值中
	@Override
	public void putString(String key, String value)
	{	
		// Finds or creates the item for key and sets finalPrice, with null stored as "".
		// updatePrice2 then re-splits the value into integer part and fractionAmount.
		if (TextUtils.isEmpty(key)) return;
		
		PriceItem item = findItem(key);
		if (item == null)
		{
			item = new PriceItem();
			item.code = key;
			items2.add(item);
		}
		
		item.finalPrice = TextUtils.isEmpty(value) ? "" : value;
		
		updatePrice2(item, value);
	}
	
	/**
	 * 買進口數
	 */
	@Override
	public int getInt(String key)
	{
		// Buy quantity parsed from buyQty; 0 for an unknown key or an empty value.
		PriceItem item = findItem(key);
		if (item == null) return 0;

		return TextUtils.isEmpty(item.buyQty) ? 0 : Integer.parseInt(item.buyQty);
	}
	
	/**
	 * 賣出口數
	 */
	@Override
	public int getSize(String key)
	{
		PriceItem item = findItem(key);
		if (item == null) return 0;

		return TextUtils.isEmpty(item.sellQty) ? 0 : Integer.parseInt(item.sellQty);
	}
	
	@Override
	public void setCount(String key, int count)
	{
		// Adds to the existing sell quantity rather than replacing it: sellQty "3" and count 2
		// store "5". An unknown key gets a new item.
		count += getSize(key);

		PriceItem item = findItem(key);
		if (item == null)
		{
			item = new PriceItem();
			item.code = key;
			items2.add(item);
		}
		
		item.sellQty = String.valueOf(count);
	}
	
	/**
	 * 累加買進口數
	 */
	@Override
	public void putInt(String key, int count)
	{
		// Adds to the existing buy quantity the same way setCount does for sell; an unknown key
		// gets a new item.
		count += getInt(key);

		PriceItem item = findItem(key);
		if (item == null)
		{
			item = new PriceItem();
			item.code = key;
			items2.add(item);
		}
		
		item.buyQty = String.valueOf(count);
	}
	
	/**
	 * 依傳入的(委託書號/合約代碼) 查是否存在
	 */
	@Override
	public boolean contains(String idCode)
	{
		// An empty id only asks whether any item exists. Otherwise the code must match an item,
		// and reportsByCode must also find at least one report for it.
		if (TextUtils.isEmpty(idCode)) return !items2.isEmpty();
		
		if (items2.isEmpty()) return false;

		boolean result = false;

		for (PriceItem item : items2) {
			if (item.code.equals(idCode)) {
				List<ActiveReport> itemsByCode = reportsByCode(idCode);
				result = (itemsByCode != null && !itemsByCode.isEmpty());
				break;
			}
		}

		return result;
	}
	
	/**
	 * 以 委託書號 取最後價格
	 */
	@Override
	public String getString(String idCode)
	{
		PriceItem item = findItem(idCode);
		// Unknown codes give "0". Otherwise the price is rebuilt from the stored parts rather than
		// read from finalPrice.
		if (item == null) return "0";

		return computeFullPrice(item.price, item.denominator, item.fractionAmount);
	}
	
	@Override
	public LinkedList<ActiveReport> getReports() {
		return reports;
	}

	@Override
	protected List<OrderRow> initItems() {
		// Puts a fresh OrderRow list into the inherited items field and returns it.
		items = new LinkedList<OrderTable.OrderRow>();
		return items;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseItems(Context context, JSONObject root) {
		// A missing "q" gives "".
		queryCode = root.optString("q", "");
		
		JSONArray keys = root.optJSONArray("TKEYS");
		JSONArray rows = root.optJSONArray("TROWS");
		
		boolean hasKeys = keys != null && keys.length() > 0;
		boolean hasRows = rows != null && rows.length() > 0;
		
		// Column names and rows must both be present and non-empty before any PriceItem is added.
		// Each non-empty row adds one item, and values are matched to column names by position.
		if (hasKeys && hasRows) {
			for (int i = 0; i < rows.length(); ++i) {
				JSONArray row = rows.optJSONArray(i);
				
				if (row != null && row.length() != 0) {
					PriceItem item = new PriceItem();
					
					for (int j = 0; j < keys.length(); ++j) {
						String key = keys.optString(j, "");
						String payload = row.optString(j, "");
						
						if (payload == null) payload = "";
						if (key.equals("D5")) { // 委託序號
							item.code = FullWidthChecker.normalize(payload);
						} else if (key.equals("D27")) { // 買進口數
							item.buyQty = FullWidthChecker.normalize(payload);
						} else if (key.equals("D28")) { // 賣出口數
							item.sellQty = FullWidthChecker.normalize(payload);
						} else if (key.equals("D35")) { // 完整報價-整數部分
							item.price = FullWidthChecker.normalize(payload);
						} else if (key.equals("D36")) { // 完整報價-分母
							item.denominator = FullWidthChecker.normalize(payload);
						} else if (key.equals("D37")) { // 完整報價-分子
							item.fractionAmount = FullWidthChecker.normalize(payload);
						}
					}
					
					// finalPrice is built from D35, D36 and D37 after full-width characters have
					// been normalized.
					item.finalPrice = computeFullPrice(item.price, item.denominator, item.fractionAmount);
					items2.add(item);
				}
			}
		}
		
		// Runs after the price table is built. The base parser's items are then taken as rows, and
		// buildReports needs rows set first, so this order must hold.
		super.parseItems(context, root);
		
		OrderTable.this.rows = (LinkedList<OrderRow>) getItems();
		
		buildReports(); // 組報價物件
	}
}
