/*
 * Turns market-data replies into the app's data objects. Tagged text replies are split into
 * records and tokens by control characters, and each key/value token goes through setSTKItemTag,
 * which writes one STKItem field and usually marks it in the item's stkKey bundle. Two drivers use
 * that path: parseTelegramBody builds a fresh item per record, while ItemCache.parseCachedItems
 * merges tokens into items it keeps between calls and releases them as a batch. The other static
 * methods each read a JSON object whose "root" member holds the data, often require its "rc" to be
 * "000", and return null when a required key is missing or the JSON is malformed.
 */
package com.drateto.telegram.parser;

import android.os.Bundle;

import app.util.ByteUtil;
import app.prefs2.DebugLog;
import app.finance.StockBatch;
import app.net.PacketCodec2;

import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.BandData;
import com.drateto.variable.object.BandItem;
import com.drateto.variable.object.BlockInfo;
import com.drateto.variable.object.BlockItem;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.ChartProvider;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DialogHost;
import com.drateto.variable.object.FinanceDetailItem;
import com.drateto.variable.object.IconRes;
import com.drateto.variable.object.IndicatorPoint;
import com.drateto.variable.object.IndicatorSet;
import com.drateto.variable.object.Logger;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SectorInfo;
import com.drateto.variable.object.StockInfo;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.nativeafter.NativeCMPointAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointFocusData;
import com.drateto.variable.object.nativeafter.NativeCMPointFocusTotalData;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentDataSet;
import com.drateto.variable.object.nativeafter.NativeCMPointTotalData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.BandCalculator;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method of the outer class is static and works only on its arguments. The only shared
 * mutable state lives in ItemCache instances.
 */
public class RDXParser {
	/**
	 * Single-character separators built from control codes. parseCachedItems splits records on SOH
	 * and tokens on STX or EOT. String.split treats these characters as plain literals in a regex,
	 * so they need no escaping.
	 */
	public final static String SPACE_SEP = String.valueOf((char) 0x20);
	public final static String SOH_SEP = String.valueOf((char) 0x01);
	public final static String STX_SEP = String.valueOf((char) 0x02);
	public final static String ETX_SEP = String.valueOf((char) 0x03);
	public final static String EOT_SEP = String.valueOf((char) 0x04);
	public final static String TAB_SEP = String.valueOf((char) 0x09);
	
	/**
	 * Keeps STKItems alive across replies so a later reply can update an item from an earlier one.
	 * itemsByCode holds the last batch given to refreshCache. pendingItems collects the items
	 * touched by parseCachedItems until a reply with pathcode "0" or "2" flushes them. Callers
	 * must feed one instance the replies of one stream in order, because the flush depends on what
	 * earlier calls left in pendingItems.
	 */
	public static class ItemCache {
		/**
		 * hash key: code, value: STKItem
		 */
		private Hashtable<String, STKItem> itemsByCode = new Hashtable<String, STKItem>();
		/**
		 * hash key: code, value: STKItem
		 */
		private Hashtable<String, STKItem> pendingItems = new Hashtable<String, STKItem>();
		
		
		/**
		 * Returns a StockBatch only on a flushing pathcode; on every other call it returns null
		 * after updating items in place. A null, empty or JSON reply (text starting with {")
		 * changes nothing and returns null. This holds even when pathcode would flush, so items
		 * already pending stay pending.
		 */
		public StockBatch parseCachedItems(
				String pathcode, String code, byte[] responseContent) {
			String value = ByteUtil.decodeBytes(responseContent);

			if (value != null && value.length() > 0
					&& !value.startsWith("{\"")) {
				// String.split drops trailing empty strings, so a reply that ends in SOH does not
				// produce an extra empty record.
				String[] contents = value.split(SOH_SEP);

				// Every record in the reply is applied to the item for the same code argument, so
				// a reply with three records updates one STKItem three times. Tags in later
				// records overwrite those in earlier ones.
				for (int i = 0; i < contents.length; i++) {             
					STKItem item = null;
					if (itemsByCode.containsKey(code))
						item = itemsByCode.get(code);
					// Item lookup order: an item already in itemsByCode wins, then an item already
					// pending, else a new item with an empty stkKey bundle. An item found only in
					// itemsByCode is also put into pendingItems, so the next flush includes it
					// without copying it.
					if (pendingItems.containsKey(code)) {
						if (item == null) {
							item = pendingItems.get(code);
						}
						
					} else {
						if (item == null) {
							item = new STKItem();
							item.stkKey = new Bundle();
							item.code = code;
						}
						pendingItems.put(code, item);
					}
					// The regex alternation splits on either STX or EOT, so both characters act as
					// token separators. A token with no key/value separator makes setSTKItemTag
					// throw when it reads the missing value.
					String[] splits = contents[i].split(STX_SEP + "|" + EOT_SEP);
					for (int j = 0; j < splits.length; j++) {
						// Each token is guarded on its own, so one malformed tag is logged and
						// skipped while the remaining tags of the record are still applied.
						try {
							setSTKItemTag(splits[j], item);
						} catch(Exception exception) {
							DebugLog.logDebug("RDXParser", "setSTKItemTag: " + splits[j] + " Exception: " + exception.getMessage());
						}
					}		
					// name2 is recomputed after all tokens because the name tag builds it with
					// whatever marketType is set at that moment. If the market type token comes
					// after the name token, only this call sees the final market type.
					item.name2 = AppConfigHelper.splitStockCode(item.name, item.marketType, item);
				}


				// Only pathcode "0" or "2" turns the pending set into a batch. For example, a "1"
				// reply followed by a "0" reply returns null first and then one batch holding the
				// items touched by both replies.
				if (pathcode.equals(String.valueOf(0)) ||
						pathcode.equals(String.valueOf(2))) {             				
					System.currentTimeMillis();
					StockBatch stockBatch = new StockBatch();
					stockBatch.items = new ArrayList<STKItem>();
					// Hashtable iteration order is unspecified, so the batch order does not follow
					// the order in which items arrived.
					for (Map.Entry<String, STKItem> entry : pendingItems.entrySet()) {
						STKItem stkItem = entry.getValue();
						// Derived fields are refreshed before any price scaling, and scaling runs
						// only when AppConfigHelper.isMarketType10 accepts the item. Scaling uses
						// the item's specialTag bundle built from the "I" tag.
						StockItemHelper.refreshDerivedFields(stkItem);
						if (AppConfigHelper.isMarketType10(null, stkItem)) {
							StockItemHelper.scaleItemPrices(stkItem.specialTag, stkItem);
						}

						stockBatch.items.add(stkItem);
					}
					// Both counts equal the number of flushed items. For example, three pending
					// codes give startIndex 3 and totalCount 3.
					stockBatch.startIndex = stockBatch.totalCount
							= pendingItems.size();
					// Clearing here makes the next flush start from an empty set. Items stay
					// reachable for later updates only through itemsByCode, that is, only after
					// refreshCache is called with this batch.
					pendingItems.clear();
					return stockBatch;
				}
			}

			return null;      
		}
		
		/**
		 * Replaces the whole lookup table with the batch's items keyed by code. If the batch holds
		 * two items with the same code, the later one wins. Calling it with the batch just
		 * returned makes later replies update those same objects instead of new ones.
		 */
		public void refreshCache(StockBatch batch){
			itemsByCode.clear();			
			for(STKItem item:batch.items)
				itemsByCode.put(item.code, item);
		}
	}
	
	/**
	 * Holder filled by parseSearchResult. Every field is a string except messages, which the
	 * constructor creates so it is never null after construction. Each messages entry is an
	 * eight-slot array.
	 */
	public static class SearchResult{
		public String page;
		public String totalPages;
		public String pageSize;
		public String totalCount;
		public Vector<String[]> messages;
		public String lastMsgNo;

		public SearchResult(){
			messages = new Vector<String[]>();
		}
	}
	
	/**
	 * Chooses in parseByType whether a batch's counts come from the number of records (QUERY) or
	 * are fixed at 1 (PUSH).
	 */
	public static enum ParserType {
		QUERY, PUSH
	}

	static String defaultCode = "0132";

	/**
	 * Applies one "key<sep>value" token to the item, usually storing the raw value and setting a
	 * matching flag in stkKey. It throws when the token has no separator or nothing after it, for
	 * example "0104" plus the separator and no value, because split drops the empty trailing part.
	 * Callers catch that per token. Keys that match no branch are ignored. Whatever the key,
	 * isDelayTagShown is reset at the end unless an exception occurs first.
	 */
	private static void setSTKItemTag(String contentSplit, STKItem item) {

		// The token is split twice. When the separator appears more than once, everything after
		// the second occurrence is dropped, so only the first two pieces count.
		String nowElement = contentSplit.split(ParserTelegram.KEY_VALUE_SEPARATOR)[0];
		String valueElement = contentSplit.split(ParserTelegram.KEY_VALUE_SEPARATOR)[1];

		// A value of "N/A" blanks the key so no data branch matches. The token then only resets
		// isDelayTagShown.
		if (valueElement.equals("N/A"))
			nowElement = "";

		// This tag overwrites any code preset by the caller, such as the stockcode argument of
		// parseTelegramBody.
		if (nowElement.equals("0000")) {
			item.code = valueElement;
			item.stkKey.putBoolean("CODE", true);
		} else if (nowElement.equals("0009")) {
			// 判斷merketType的長度是否有兩碼,如果只有一馬的話補前面補0
			item.marketType = valueElement.length() == 1 ? ("0" + valueElement)
					: valueElement;
			item.stkKey.putBoolean("MARKET_TYPE", true);
		} else if (nowElement.equals("0005")) {
			item.type = valueElement;
			item.stkKey.putBoolean("TYPE", true);
		} else if (nowElement.equals("0001")) {
			// name2 is built here with the marketType known so far. parseCachedItems rebuilds it
			// after the whole record, but parseTelegramBody does not.
			item.name = valueElement;
			item.stkKey.putBoolean("NAME", true);
			// 實作分割股票商品商面的名稱
			item.name2 = AppConfigHelper.splitStockCode(item.name, item.marketType,
					item);
		} else if (nowElement.equals("0012")) {
			item.availableDealDataTime = valueElement;
		} else if (nowElement.equals("0101")) {
			// The value is expected as three dash-separated parts (year, month, day), which are
			// concatenated without dashes into date1. The "-" placeholder leaves every date field
			// untouched.
			if (!valueElement.equals("-")) {
				String[] dates = valueElement.split("-");
				item.date1 = dates[0] + dates[1] + dates[2];
				
			// date joins date1 and time in whichever order the two tags arrive. If time came
			// first, date is complete here. Otherwise date is only date1 until the time tag
			// appends its part.
			if(item.time != null){
				item.date = item.date1 + item.time;
			}else{
				item.date = item.date1;
			}	
							
				item.stkKey.putBoolean("DATE", true);

				try {
					item.year = dates[0];
				} catch (StringIndexOutOfBoundsException exception) {
					item.year = "0000";
				}
				try {
					item.month = dates[1];
				} catch (StringIndexOutOfBoundsException exception) {
					item.month = "00";
				}
				try {
					item.day = dates[2];
				} catch (StringIndexOutOfBoundsException exception) {
					item.day = "00";
				}
			}
		} else if (nowElement.equals("0102")) {
			if (!valueElement.equals("-")) {
				// The value is expected as three colon-separated parts, joined into six
				// characters. For example, 12:34:56 becomes "123456". Like the date case, it
				// completes date when date1 is already set.
				String[] times = valueElement.split(":");
				item.time = (times[0] + times[1] + times[2]);
				
				if(item.date1 != null){
					item.date = item.date1 + item.time;
				}else{
					item.date = item.time;
				}
				
				item.stkKey.putBoolean("TIME", true);

				try {
					item.hour = times[0];
				} catch (StringIndexOutOfBoundsException exception) {
					item.hour = "00";
				}
				try {
					item.minute = times[1];
				} catch (StringIndexOutOfBoundsException exception) {
					item.minute = "00";
				}
				try {
					item.second = times[2];
				} catch (StringIndexOutOfBoundsException exception) {
					item.second = "00";
				}
			}
		} else if (nowElement.equals("0010")) {
			// The value holds code and name separated by a literal pipe; the character class [|]
			// keeps the pipe from being read as regex alternation. With fewer than two parts, both
			// currency fields keep their earlier values.
			if (!valueElement.equals("-")) {
				try {
					String[] c = valueElement.split("[|]");
					if (c.length >= 2) {
						item.currencyCode = c[0];
						item.currencyName = c[1];
					}
				} catch (Exception e) {
					item.currencyCode = null;
					item.currencyName = null;
				}

			}
		} else if (nowElement.equals("0107")) {
			item.buy = valueElement;
			item.stkKey.putBoolean("BUY", true);
		} else if (nowElement.equals("0110")) {
			item.sell = valueElement;
			item.stkKey.putBoolean("SELL", true);
		} else if (nowElement.equals("0104")) {
			item.deal = valueElement;
			item.stkKey.putBoolean("DEAL", true);
		} else if (nowElement.equals("0116")) {
			item.allVolume = valueElement;
			item.stkKey.putBoolean("ORDER_VOLUME", true);
		} else if (nowElement.equals("0105")) {
			item.hi = valueElement;
			item.stkKey.putBoolean("HI", true);
		} else if (nowElement.equals("0106")) {
			item.low = valueElement;
			item.stkKey.putBoolean("LOW", true);
		} else if (nowElement.equals("0113")) {
			item.volume = valueElement;
			item.stkKey.putBoolean("VOLUME", true);
		} else if (nowElement.equals("0002")) {
			item.yClose = valueElement;
			item.stkKey.putBoolean("YCLOSE", true);
		} else if (nowElement.equals("0003")) {
			item.upPrice = valueElement;
			item.stkKey.putBoolean("UP_PRICE", true);
		} else if (nowElement.equals("0004")) {
			item.downPrice = valueElement;
			item.stkKey.putBoolean("DOWN_PRICE", true);
		} else if (nowElement.equals("0103")) {
			item.open = valueElement;
			item.stkKey.putBoolean("OPEN", true);
		} else if (nowElement.equals("0108")) {
			item.cBVolume = valueElement;
			item.stkKey.putBoolean("CB_VOLUME", true);
		} else if (nowElement.equals("0111")) {
			item.cSVolume = valueElement;
			item.stkKey.putBoolean("CS_VOLUME", true);
		} else if (nowElement.equals("0109")) {
			item.indexCBuy = valueElement;
			item.stkKey.putBoolean("CB_ORDER_ZZ", true);
		} else if (nowElement.equals("0112")) {
			item.indexCSell = valueElement;
			item.stkKey.putBoolean("CS_ORDER_ZZ", true);
		} else if (nowElement.equals("0123")) {
			// productStatus merges this status code with the item's rdxErrorCode0008. Status bits
			// 1, 2, 4 and 8 are kept, and bit 16 becomes 256. Error bits 128, 256, 512 and 1024
			// become 16, 32, 64 and 128, and 2048 and 4096 become 512 and 1024. For example,
			// status "17" with no error code gives 1 + 256 = 257. The "0008" branch does the same
			// merge, so the result is the same whichever of the two tags arrives last.
			Long productStatus = Long.valueOf(0);
			// stockActiveFlags always has nine slots. The first eight mirror the low eight status
			// bits. The last is true only when the status is the "-" placeholder.
			if (item.stockActiveFlags == null) {
				item.stockActiveFlags = new boolean[9];
			}// 總共只有九個flag

			if (valueElement.equals("-")) {
				item.rdxStatusCode0123 = valueElement;
			} else {
				item.rdxStatusCode0123 = valueElement;
				// A non-numeric status throws NumberFormatException after rdxStatusCode0123 is
				// already stored. The caller catches it, so the item is left half-updated.
				long statusCode = Long.parseLong(valueElement);
				// Merge Status Code
				if ((statusCode & 1) > 0)
					productStatus += (long) 1;
				if ((statusCode & 2) > 0)
					productStatus += (long) 2;
				if ((statusCode & 4) > 0)
					productStatus += (long) 4;
				if ((statusCode & 8) > 0)
					productStatus += (long) 8;
				if ((statusCode & 16) > 0)
					productStatus += (long) 256;
			}

			// Merge RdxErrorCode Status Code
			// merge 前先判斷 rdxErrorCode0008 是否有值
			if (item.rdxErrorCode0008 != null
					&& item.rdxErrorCode0008.length() > 0
					&& !item.rdxErrorCode0008.equals("-")) {
				long errCode = Long.parseLong(item.rdxErrorCode0008);
				if ((errCode & 128) > 0)
					productStatus += (long) 16;
				if ((errCode & 256) > 0)
					productStatus += (long) 32;
				if ((errCode & 512) > 0)
					productStatus += (long) 64;
				if ((errCode & 1024) > 0)
					productStatus += (long) 128;
				if ((errCode & 2048) > 0)
					productStatus += (long) 512;
				if ((errCode & 4096) > 0)
					productStatus += (long) 1024;

			}
			item.productStatus = String.valueOf(productStatus);

			if (valueElement.equals("-")) {
				for (int index = 0; index < 8; index++) {
					item.stockActiveFlags[index] = false;
				}
				item.stockActiveFlags[8] = true;

			} else {
				// checkFlag doubles from 1 to 128, testing one bit per slot. For example, status
				// "5" sets slots 0 and 2 true and the other six false.
				long status = Long.parseLong(valueElement);
				int checkFlag = 1;
				for (int index = 0; index < 8; index++) {
					if ((status & checkFlag) > 0) {
						item.stockActiveFlags[index] = true;
					} else {
						item.stockActiveFlags[index] = false;
					}
					checkFlag *= 2;
				}

				item.stockActiveFlags[8] = false;
			}

			item.stkKey.putBoolean("PRODUCT_STATUS", true);
			item.stkKey.putBoolean("RDX_STATUS_CODE", true);
			item.stkKey.putBoolean("RDX_STATUS_ATIVITE", true);
		} else if (nowElement.equals("0114")) {
			item.startDay = valueElement;
			item.stkKey.putBoolean("STARTDAY", true);
		} else if (nowElement.equals("0115")) {
			// For non-VIP users the last three characters are cut off, so "1234567" is stored as
			// "1234". A value shorter than three characters throws
			// StringIndexOutOfBoundsException, which the caller catches.
			if (valueElement.equals("-")) {
				item.capital = valueElement;
			} else {
				if (CommonInfo.isVip()) {
					item.capital = valueElement;
				}
				else {
					item.capital = valueElement.substring(0, valueElement.length() - 3);
				}
			}
			item.stkKey.putBoolean("CAPITAL", true);
		} else if (nowElement.equals("0124")) {
			// The value is a colon-separated list of price_volume pairs. For example,
			// "10.5_3:10.4_7" gives prices {"10.5", "10.4"}, volumes {"3", "7"} and total "10".
			// Non-numeric volumes add 0 to the total. intValue drops any fraction of the sum. A
			// pair with no underscore throws. A value made only of colons splits into zero parts
			// and gives the total "--".
			if (!valueElement.equals("-")) {
				String[] tempStr = valueElement.split(":");
				int length = tempStr.length;
				String[] buy5 = new String[length];
				String[] buyVolume5 = new String[length];
				BigDecimal sum = new BigDecimal(0);

				for (int i = 0; i < tempStr.length; i++) {
					buy5[i] = tempStr[i].split("_")[0];
					buyVolume5[i] = tempStr[i].split("_")[1];
					try {
						sum = sum.add(new BigDecimal((buyVolume5[i])));
					} catch (Exception ex) {
						sum = sum.add(new BigDecimal(0));
					}
				}
				item.buyPrice5 = buy5;
				item.stkKey.putBoolean("BUY_FIVE", true);
				item.buyVolume5 = buyVolume5;
				if (length == 0) {
					item.buyVolumeTotal = "--";
				} else {
					item.buyVolumeTotal = String.valueOf(sum.intValue());
				}
			}
		} else if (nowElement.equals("0125")) { // 0125委賣明細，Ex:價1_量1:價2_量2...
			// Same layout and totals as the buy side above, written to the sell fields.
			if (!valueElement.equals("-")) {
				String[] tempStr = valueElement.split(":");
				int length = tempStr.length;
				String[] sell5 = new String[length];
				String[] sellVolume5 = new String[length];
				BigDecimal sum = new BigDecimal(0);

				for (int i = 0; i < tempStr.length; i++) {
					sell5[i] = tempStr[i].split("_")[0];
					sellVolume5[i] = tempStr[i].split("_")[1];
					try {
						sum = sum.add(new BigDecimal(sellVolume5[i]));
					} catch (Exception ex) {
						sum = sum.add(new BigDecimal(0));
					}
				}
				item.sellPrice5 = sell5;
				item.stkKey.putBoolean("SELL_FIVE", true);
				item.sellVolume5 = sellVolume5;
				if (length == 0) {
					item.sellVolumeTotal = "--";
				} else {
					item.sellVolumeTotal = String.valueOf(sum.intValue());
				}
			}
		} else if (nowElement.equals("0131")) {
			item.nOffset = valueElement;
		} else if (nowElement.equals("0133")) {

			// The five-slot array is allocated by whichever of tags "0133" through "0137" arrives
			// first. Each tag then fills its own slot, so the tags may arrive in any order.
			if (item.upDnStockCount == null)
				item.upDnStockCount = new String[5];

			item.upDnStockCount[0] = valueElement;
			item.stkKey.putBoolean("UP_STOCK_COUNT", true);

		} else if (nowElement.equals("0134")) {

			if (item.upDnStockCount == null)
				item.upDnStockCount = new String[5];

			item.upDnStockCount[1] = valueElement;
			item.stkKey.putBoolean("DOWN_STOCK_COUNT", true);

		} else if (nowElement.equals("0135")) {

			if (item.upDnStockCount == null)
				item.upDnStockCount = new String[5];

			item.upDnStockCount[2] = valueElement;
			item.stkKey.putBoolean("UP_LIMIT_STOCK_COUNT", true);

		} else if (nowElement.equals("0136")) {

			if (item.upDnStockCount == null)
				item.upDnStockCount = new String[5];

			item.upDnStockCount[3] = valueElement;
			item.stkKey.putBoolean("DOWN_LIMIT_STOCK_COUNT", true);

		} else if (nowElement.equals("0137")) {

			if (item.upDnStockCount == null)
				item.upDnStockCount = new String[5];

			item.upDnStockCount[4] = valueElement;
			item.stkKey.putBoolean("FLAT_STOCK_COUNT", true);

		} else if (nowElement.equals("0138")) {

			item.upDnPrice = valueElement;
			item.stkKey.putBoolean("UPDN_PRICE", true);

		} else if (nowElement.equals("0139")) {

			item.range = valueElement;
			item.stkKey.putBoolean("RANGE", true);

		} else if (nowElement.equals("0140")) {
			item.flap = valueElement;
			item.stkKey.putBoolean("FLAP", true);
		} else if (nowElement.equals("0141")) {
			item.advDeal = valueElement;
			item.stkKey.putBoolean("ADV_PRICE", true);
		} else if (nowElement.equals("0142")) {
			item.forecast = valueElement;
			item.stkKey.putBoolean("FORECAST", true);
		} else if (nowElement.equals("0143")) {
			item.allVolumeSingle = valueElement;
			item.stkKey.putBoolean("ALL_VOLUME_SINGLE", true);
		} else if (nowElement.equals("0201")) {
			// 零股盤中即時資料
			item.oddLotDate = valueElement;
		} else if (nowElement.equals("0202")) {
			// 零股盤中即時資料
			item.oddLotTime = valueElement;
		}else if (nowElement.equals("0203")) {
			// 零股盤中即時資料
			item.oddLotDeal = valueElement;
		}else if (nowElement.equals("0204")) {
			// 零股盤中即時資料
			item.oddLotBuy = valueElement;
		}else if (nowElement.equals("0205")) {
			// 零股盤中即時資料
			item.oddLotSell = valueElement;
		}else if (nowElement.equals("0206")) {
			// 零股盤中即時資料
			item.oddLotVolume = valueElement;
		}


		else if (nowElement.equals("0130")) {
			item.reckon = valueElement;
			item.stkKey.putBoolean("RECKON", true);
		} else if (nowElement.equals("v")) {
			item.status = valueElement;
			item.stkKey.putBoolean("STATUS", true);
		} else if (nowElement.equals("x")) {

			// Ticks are separated by ";" and fields by FIELD_SEPARATOR. The first five fields go
			// into a seven-slot row whose slot 5 stays null and slot 6 is "NO". A colon is
			// inserted after the first two characters of the time, so "1234" becomes "12:34". A
			// tick with fewer than five fields, or a time shorter than two characters, ends the
			// loop. The rows parsed so far are kept and a zero placeholder row is appended.
			String[] ticks = valueElement.split(";");
			ArrayList<String[]> contents = new ArrayList<String[]>();
			try {
				for (int i = 0; i < ticks.length; i++) {
					String[] splits = ticks[i].split(ParserTelegram.FIELD_SEPARATOR);
					String[] tick = new String[7];
					System.arraycopy(splits, 0, tick, 0, 5);
					StringBuilder sb = new StringBuilder(tick[0]);
					sb.insert(2, ":");
					tick[0] = sb.toString();
					tick[6] = "NO";
					contents.add(tick);
				}
			} catch (Exception e) {
				contents.add(new String[] { "0", "0", "0", "0", "0", "0", "NO" });
			}

			// Replaces the whole tick list rather than appending, and marks it as changed.
			item.modifyTickData = true;
			item.tick = contents;
			item.stkKey.putBoolean("TICK", true);
		} else if (nowElement.equals("y")) {
			item.buyBestFive = valueElement;
			item.stkKey.putBoolean("BESTFIVE", true);
		} else if (nowElement.equals("z")) {
			item.last = valueElement;
			item.stkKey.putBoolean("LAST", true);
		} else if (nowElement.equals("9999")) {
			if (!valueElement.equals("-")) {
				item.error = valueElement;
				item.stkKey.putBoolean("ERROR", true);
			}
		} else if (nowElement.equals("C")) {
			// The limit of 4 keeps any further commas inside the last part. For example,
			// "a,b,c,d,e" gives {"a", "b", "c", "d,e"}, and a value with fewer commas gives fewer
			// parts.
			String[] splits = null;
			try {
				splits = valueElement.split(",", 4);
			} catch (Exception e) {
				splits = new String[] { "0", "0", "0", "0" };
			}
			item.fictitious = splits;
			item.stkKey.putBoolean("FICTITIOUS", true);
		} else if (nowElement.equals("D")) {
			item.futureDV = valueElement;
			item.stkKey.putBoolean("FUTURE_DV", true);
		} else if (nowElement.equals("0119"))
		{
			// Maps "1" to "0" and "2" to "1". Any other value is stored unchanged.
			if (valueElement.equals("1"))
				item.ioDishFlag = "0";
			else if (valueElement.equals("2"))
				item.ioDishFlag = "1";
			else
				item.ioDishFlag = valueElement;
			item.stkKey.putBoolean("IO_DISH_FLAG", true);
		} else if (nowElement.equals("0120")) {
			item.ioCount = valueElement;
		} else if (nowElement.equals("0121")) {
			item.insideVolume = valueElement;
			item.stkKey.putBoolean("INSIDE", true);
		} else if (nowElement.equals("0122")) {
			item.outsideVolume = valueElement;
			item.stkKey.putBoolean("OUTSIDE", true);
		} else if (nowElement.equals("H")) {
			// An empty value leaves the previous extendTick and its flag untouched.
			if (valueElement.length() > 0) {
				item.extendTick = valueElement.split(";");
				item.stkKey.putBoolean("EXTEND_TICK", true);
			}
		} else if (nowElement.equals("I")) {
			// Each CRLF-separated key=value pair is stored under "I_" plus the key. A key that
			// already starts with an underscore only gets "I" in front, so "rate=2" and "_rate=2"
			// both land under "I_rate". Pairs with no "=" or with more than one are skipped. The
			// bundle is replaced on each "I" tag, so tags from an earlier "I" token are lost.
			item.specialTag = new Bundle();
			String[] splits = valueElement.split("\r\n");
			for (String aTag : splits) {
				String[] tagItems = aTag.split("=");
				if (tagItems.length == 2) {
					final String key = nowElement + ((tagItems[0].charAt(0) == '_') ? tagItems[0] : "_" + tagItems[0]);
					item.specialTag.putString(key, tagItems[1]);
				}
			}
		} else if (nowElement.equals("0006")) {
			// Only values longer than one character are kept. For example, "100" is stored as is,
			// while "1" or "-" falls back to "1000".
			try {
				if (valueElement.length() > 1
						&& !valueElement.equals("-")) {
					item.unit = valueElement;
				} else {
					item.unit = "1000";
				}
			} catch (Exception e) {
				item.unit = "1000";
			}
			item.stkKey.putBoolean("UNIT", true);
		} else if (nowElement.equals("L")) {
			item.digitFormat = valueElement;
			item.stkKey.putBoolean("DIGIT_FORMAT", true);
		} else if (nowElement.equals("M")) {
			// Comma-separated code and name. An empty value splits into one empty part, so
			// warrantCode becomes "" and warrantName is left unchanged.
			String[] warrants = valueElement.split(",");
			if (warrants.length > 0) {
				item.warrantCode = warrants[0];
				item.stkKey.putBoolean("WARRANT_CODE", true);
			}
			if (warrants.length > 1) {
				item.warrantName = warrants[1];
				item.stkKey.putBoolean("WARRANT_NAME", true);
			}
		} else if (nowElement.startsWith("05")
				&& Integer.parseInt(nowElement.substring(2)) <= 36) {
			// Keys from "0501" to "0536" each fill two slots of the 72-slot nData array: table t
			// writes indexes 2t-2 and 2t-1, so "0503" writes slots 4 and 5. Each slot gets a
			// character code minus 111, so "qr" stores 2 and 3. Slots no tag has written stay -66.
			// Keys starting with "05" above 36 fall through to the branches below. A non-numeric
			// suffix throws in the test above, so such a key reaches no branch.
			if (!valueElement.equals("-")) {
				int table = Integer.parseInt(nowElement.substring(2));
				if (item.nData == null) {
					item.nData = new int[72];
					for (int i = 0; i < item.nData.length; i++) {
						item.nData[i] = -66;
					}
				}
				try {						
					byte[] temp = valueElement.getBytes("US-ASCII");
					item.nData[(table * 2) - 2] = temp[0] - 111;
					item.nData[(table * 2) - 1] = temp[1] - 111;
					item.stkKey.putBoolean("SMALL_NC", true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		} else if (!nowElement.equals("N")) {
			// classes takes the lowest of bits 1, 2, 4, 8 and 16 that is set and maps it to 1
			// through 5. For example, "6" has bits 2 and 4 and gives class 2. The "-" placeholder
			// gives class 0. productStatus is built from the error bits and then merged with any
			// stored rdxStatusCode0123, using the same bit mapping as the "0123" branch.
			if (nowElement.equals("0008")) {
				item.rdxErrorCode0008 = valueElement;
				Long classes = Long.valueOf(0);
				Long productStatus = Long.valueOf(0);

				if (!valueElement.equals("-")) {
					long statusCode = Long.parseLong(valueElement);
					if ((statusCode & 1) > 0)
						classes = Long.valueOf(1);
					else if ((statusCode & 2) > 0)
						classes = Long.valueOf(2);
					else if ((statusCode & 4) > 0)
						classes = Long.valueOf(3);
					else if ((statusCode & 8) > 0)
						classes = Long.valueOf(4);
					else if ((statusCode & 16) > 0)
						classes = Long.valueOf(5);

					if ((statusCode & 128) > 0)
						productStatus = Long.valueOf(16);
					if ((statusCode & 256) > 0)
						productStatus = productStatus + 32;
					if ((statusCode & 512) > 0)
						productStatus = productStatus + 64;
					if ((statusCode & 1024) > 0)
						productStatus = productStatus + 128;
					if ((statusCode & 2048) > 0)
						productStatus = productStatus + 512;
					if ((statusCode & 4096) > 0)
						productStatus = productStatus + 1024;

				}
				// merge rdxStatusCode0123
				// merge 前先判斷 rdxStatusCode0123 是否有值
				if (item.rdxStatusCode0123 != null
						&& item.rdxStatusCode0123.length() > 0
						&& !item.rdxStatusCode0123.equals("-")) {
					long status = Long.parseLong(item.rdxStatusCode0123);
					if ((status & 1) > 0)
						productStatus += (long) 1;
					if ((status & 2) > 0)
						productStatus += (long) 2;
					if ((status & 4) > 0)
						productStatus += (long) 4;
					if ((status & 8) > 0)
						productStatus += (long) 8;
					if ((status & 16) > 0)
						productStatus += (long) 256;
				}

				item.classes = String.valueOf(classes);
				item.stkKey.putBoolean("CLASS", true);
				item.stkKey.putBoolean("RDX_ERROR_CODE", true);

				item.productStatus = String.valueOf(productStatus);
				item.stkKey.putBoolean("PRODUCT_STATUS", true);
				item.stkKey.putBoolean("RDX_STATUS_CODE", true);
			} else if (nowElement.equals("S")) {
				item.productMessage = valueElement;
				item.stkKey.putBoolean("PRODUCT_MESSAGE", true);
			} else if (nowElement.equals("T")) {
				item.productMessage = valueElement;
				item.stkKey.putBoolean("PRODUCT_MESSAGE", true);
			} else if (nowElement.equals("V")) {
			} else if (nowElement.equals("0301")) {
				if (valueElement.equals("-")) {
					item.pauseDealDateTime = "000000";
				} else {
					item.pauseDealDateTime = valueElement;
					if ((item.resumeDealDataTime != null)
							&& (item.resumeDealDataTime
									.equals("000000"))) {
						item.resumeDealDataTime = "999999";
					}
				}
			} else if (nowElement.equals("0302")) {
				if (valueElement.equals("-")) {
					if (item.pauseDealDateTime != null
							&& item.pauseDealDateTime.length() == 6
							&& !item.pauseDealDateTime
									.equals("000000")) {
						item.resumeDealDataTime = "999999"; // 最後一碼
					} else {
						item.resumeDealDataTime = "000000"; // 全零
																			// (初始值)
					}
				} else
					item.resumeDealDataTime = valueElement;
			} else if (nowElement.equals("X")) {
				// Like "x", but every field of each tick is kept as split, with only the time
				// reformatted and no padding or "NO" slot. The fallback row has ten slots. Both
				// tags write item.tick, so whichever arrives last wins.
				String[] outTicks = valueElement.split(";");
				ArrayList<String[]> contents = new ArrayList<String[]>();
				try {
					for (int i = 0; i < outTicks.length; i++) {
						String[] splits = outTicks[i].split(ParserTelegram.FIELD_SEPARATOR);
						StringBuilder sb = new StringBuilder(splits[0]);
						sb.insert(2, ":");
						splits[0] = sb.toString();
						contents.add(splits);
					}
				} catch (Exception e) {
					contents.add(new String[] { "0", "0", "0", "0", "0", "0",
							"0", "0", "0", "NO" });
				}

				item.modifyTickData = true;
				item.tick = contents;
				item.stkKey.putBoolean("TICK", true);
			} else if (nowElement.equals("0132")) {
				item.DNO = valueElement;
				item.stkKey.putBoolean("DNO", true);
			} else if (nowElement.equals("0401")) {
				// Tags "0401"/"0411", "0402"/"0412" and "0406"/"0416" write the same three fields
				// in pairs, so the later tag of each pair wins.
				item.smallRTDDate = valueElement;
			} else if (nowElement.equals("0402")) {
				item.smallRTDTime = valueElement;
			} else if (nowElement.equals("0406")) {
				item.smallRTDDeal = valueElement;
			} else if (nowElement.equals("0411")) {
				item.smallRTDDate = valueElement;
			} else if (nowElement.equals("0412")) {
				item.smallRTDTime = valueElement;
			} else if (nowElement.equals("0416")) {
				item.smallRTDDeal = valueElement;
			} 
		}

		item.isDelayTagShown = false;
	}

	/**
	 * Returns the trimmed string, or "" after printing the stack trace when the key is missing.
	 * The argument must be a JSONObject; the cast is not guarded.
	 */
	private static String getJsonString(Object jsonObject, String key) {
		String result = "";
		try {
			result = ((JSONObject) jsonObject).getString(key).trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any rc other than "000" returns null, but a reply with no rc is accepted. "Page" and one of
	 * the total-pages keys must exist, and one of "tcnt" or "tcnts" must exist. A missing required
	 * key throws JSONException and the method returns null.
	 */
	public static SearchResult parseSearchResult(String jsonString) {
		SearchResult result = new SearchResult();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("rc")) {
				if (!"000".equals(jRoot.getString("rc"))) {
					return null;
				}
			}

			result.page = jRoot.getString("Page").trim();

			if (jRoot.has("tPages")) {
				result.totalPages = jRoot.getString("tPages").trim();
			} else {
				result.totalPages = jRoot.getString("tpage").trim();
			}

			// The page size is fixed rather than read from the reply.
			result.pageSize = "50";

			if (jRoot.has("tcnt")) {
				result.totalCount = jRoot.getString("tcnt");
			} else {
				result.totalCount = jRoot.getString("tcnts");
			}
			JSONArray jMsg = null;
			if (jRoot.has("msg")) {
				jMsg = jRoot.getJSONArray("msg");
			}

			if (jMsg != null) {
				int length = jMsg.length();
				for (int i = 0; i < length; i++) {
					// Slots 0 to 6 receive cat, msgid, stamp, title, msgmsk, mark and stk, or "-"
					// when the key is absent. Slot 7 is left null.
					String[] messages = new String[8];

					if (((JSONObject) jMsg.get(i)).has("cat")) {
						messages[0] = getJsonString(jMsg.get(i), "cat");
					} else {
						messages[0] = "-";
					}

					if (((JSONObject) jMsg.get(i)).has("msgid")) {
						messages[1] = getJsonString(jMsg.get(i), "msgid");
					} else {
						messages[1] = "-";
					}

					if (((JSONObject) jMsg.get(i)).has("stamp")) {
						messages[2] = getJsonString(jMsg.get(i), "stamp");
					} else {
						messages[2] = "-";
					}

					if (((JSONObject) jMsg.get(i)).has("title")) {
						messages[3] = getJsonString(jMsg.get(i), "title");
					} else {
						messages[3] = "-";
					}

					if (((JSONObject) jMsg.get(i)).has("msgmsk")) {
						messages[4] = getJsonString(jMsg.get(i), "msgmsk");
					} else {
						messages[4] = "-";
					}

					if (((JSONObject) jMsg.get(i)).has("mark")) {
						messages[5] = getJsonString(jMsg.get(i), "mark");
					} else {
						messages[5] = "-";
					}

					if (((JSONObject) jMsg.get(i)).has("stk")) {
						messages[6] = getJsonString(jMsg.get(i), "stk");
					} else {
						messages[6] = "-";
					}
					
					// lastMsgNo ends up as the msgsno of the last message that carries one. A page
					// with no msgsno leaves it null.
					if (((JSONObject) jMsg.get(i)).has("msgsno")) {
						
						result.lastMsgNo = getJsonString(jMsg.get(i),"msgsno");
					}

					result.messages.add(messages);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * "stock" may be an array or a single object. Both shapes give a list of AlertItemInfo. When
	 * "stock" is absent, the result is still returned but with items null. The page counts go
	 * through Integer.parseInt, whose NumberFormatException is not caught here.
	 */
	public static com.drateto.variable.object.SearchResult parseStockSearch(
			String jsonString) {
		com.drateto.variable.object.SearchResult result = new com.drateto.variable.object.SearchResult();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("rc")) {
				if (!"000".equals(jRoot.getString("rc"))) {
					return null;
				}
			}

			if (jRoot.has("tab")) {
				result.tab = jRoot.getString("tab");
			}

			if (jRoot.has("tpage")) {
				result.totalPages = Integer.parseInt(jRoot.getString("tpage"));
			}

			if (jRoot.has("pagecnts")) {
				result.pageCount = Integer.parseInt(jRoot.getString("pagecnts"));
			}

			if (jRoot.has("cnt1")) {
				result.count1 = jRoot.getString("cnt1");
			}

			if (jRoot.has("cnt2")) {
				result.count2 = jRoot.getString("cnt2");
			}

			if (jRoot.has("stock") == false) {
				result.items = null;
				return result;
			}
			result.items = new ArrayList<AlertItemInfo>();
			// "stock" may be a single object instead of an array
			JSONArray jStockList = null;
			// getJSONArray throws when "stock" is a single object, and the catch reads that object
			// instead. This path copies only name, code and year-month, so marketId stays unset.
			try {
				jStockList = jRoot.getJSONArray("stock");
			} catch (JSONException e) {
				JSONObject jObj = jRoot.getJSONObject("stock");
				AlertItemInfo alertItem = new AlertItemInfo();
				if (jObj.has("n")) {
					alertItem.name = jObj.getString("n").trim();
				}
				if (jObj.has("stk")) {
					alertItem.code = jObj.getString("stk").trim();
				}
				if (jObj.has("yyyymm")) {
					alertItem.yearMonth = jObj.getString("yyyymm").trim();
				}
				result.items.add(alertItem);
				return result;
			}

			int length = jStockList.length();
			for (int i = 0; i < length; i++) {
				AlertItemInfo alertItem = new AlertItemInfo();
				if (((JSONObject) jStockList.get(i)).has("stk")) {
					alertItem.code = ((JSONObject) jStockList.get(i)).getString(
							"stk").trim();
				} else {
					alertItem.code = null;
				}

				if (((JSONObject) jStockList.get(i)).has("n")) {
					alertItem.name = ((JSONObject) jStockList.get(i))
							.getString("n").trim();
				} else {
					alertItem.name = null;
				}

				if (((JSONObject) jStockList.get(i)).has("mid")) {
					alertItem.marketId = ((JSONObject) jStockList.get(i)).getString(
							"mid").trim();
					// A one-character market id is padded to two, so "2" becomes "02", the same
					// two-character form setSTKItemTag gives marketType.
					if (((alertItem.marketId).length()) == 1) {
						alertItem.marketId = "0" + alertItem.marketId;
					}
				} else {
					alertItem.marketId = null;
				}

				if (((JSONObject) jStockList.get(i)).has("yyyymm")) {
					alertItem.yearMonth = ((JSONObject) jStockList.get(i)).getString(
							"yyyymm").trim();
				} else {
					alertItem.yearMonth = null;
				}
				result.items.add(alertItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * No rc check is made. "msg" and "code" are copied when present, and when "jb" is absent the
	 * result has items null. Each "jb" element becomes an IconRes whose missing keys are null,
	 * plus three averages derived from its volume and count pairs.
	 */
	public static Logger parseStatusList(String jsonString) {
		Logger result = new Logger();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("msg")) {
				result.message = jRoot.getString("msg").trim();
			} else {
				result.message = null;
			}

			if (jRoot.has("code")) {
				result.code = jRoot.getString("code").trim();
			} else {
				result.code = null;
			}

			if (jRoot.has("jb") == false) {
				result.items = null;
				return result;
			}

			result.items = new ArrayList<IconRes>();

			JSONArray jRealTimeList = jRoot.getJSONArray("jb");
			int length = jRealTimeList.length();

			for (int i = 0; i < length; i++) {

				IconRes realTimeItem = new IconRes();

				if (((JSONObject) jRealTimeList.get(i)).has("t")) {
					realTimeItem.time = ((JSONObject) jRealTimeList.get(i))
							.getString("t").trim();
				} else {
					realTimeItem.time = null;
				}

				if (((JSONObject) jRealTimeList.get(i)).has("v")) {
					realTimeItem.volume = ((JSONObject) jRealTimeList.get(i))
							.getString("v").trim();
				} else {
					realTimeItem.volume = null;
				}

				if (((JSONObject) jRealTimeList.get(i)).has("bv")) {
					realTimeItem.buyVolume = ((JSONObject) jRealTimeList.get(i))
							.getString("bv").trim();
				} else {
					realTimeItem.buyVolume = null;
				}

				if (((JSONObject) jRealTimeList.get(i)).has("sv")) {
					realTimeItem.sellVolume = ((JSONObject) jRealTimeList.get(i))
							.getString("sv").trim();
				} else {
					realTimeItem.sellVolume = null;
				}

				if (((JSONObject) jRealTimeList.get(i)).has("cnt")) {
					realTimeItem.count = ((JSONObject) jRealTimeList.get(i))
							.getString("cnt").trim();
				} else {
					realTimeItem.count = null;
				}

				if (((JSONObject) jRealTimeList.get(i)).has("bcnt")) {
					realTimeItem.buyCount = ((JSONObject) jRealTimeList.get(i))
							.getString("bcnt").trim();
				} else {
					realTimeItem.buyCount = null;
				}

				if (((JSONObject) jRealTimeList.get(i)).has("scnt")) {
					realTimeItem.sellCount = ((JSONObject) jRealTimeList.get(i))
							.getString("scnt").trim();
				} else {
					realTimeItem.sellCount = null;
				}

				// The average is volume divided by count in float, cut to at most two decimals by
				// trimming the string. For example, "10"/"3" gives 3.3333333, stored as "3.33",
				// while "7"/"2" gives "3.5", which is already short enough. The buy and sell
				// averages below follow the same steps.
				if (realTimeItem.volume != null && realTimeItem.count != null) {
					float value = Float.parseFloat(realTimeItem.volume)
							/ Float.parseFloat(realTimeItem.count);
					realTimeItem.averageVolume = String.valueOf(value);

					int valueIndex = realTimeItem.averageVolume.length();
					int dotIndex = realTimeItem.averageVolume.indexOf(".") + 3;
					if (valueIndex > dotIndex) {
						valueIndex = dotIndex;
					}

					realTimeItem.averageVolume = (String) realTimeItem.averageVolume
							.subSequence(0, valueIndex);// 取小數點後二位
				} else {
					realTimeItem.averageVolume = null;
				}

				if (realTimeItem.buyVolume != null && realTimeItem.buyCount != null) {
					float value = Float.parseFloat(realTimeItem.buyVolume)
							/ Float.parseFloat(realTimeItem.buyCount);
					realTimeItem.averageBuyVolume = String.valueOf(value);
					int valueIndex = realTimeItem.averageBuyVolume.length();
					int dotIndex = realTimeItem.averageBuyVolume.indexOf(".") + 3;
					if (valueIndex > dotIndex) {
						valueIndex = dotIndex;
					}
					realTimeItem.averageBuyVolume = (String) realTimeItem.averageBuyVolume.subSequence(0,
							valueIndex);// 取小數點後二位
				} else {
					realTimeItem.averageBuyVolume = null;
				}

				if (realTimeItem.sellVolume != null && realTimeItem.sellCount != null) {
					float value = Float.parseFloat(realTimeItem.sellVolume)
							/ Float.parseFloat(realTimeItem.sellCount);
					realTimeItem.averageSellVolume = String.valueOf(value);
					int valueIndex = realTimeItem.averageSellVolume.length();
					int dotIndex = realTimeItem.averageSellVolume.indexOf(".") + 3;
					if (valueIndex > dotIndex) {
						valueIndex = dotIndex;
					}
					realTimeItem.averageSellVolume = (String) realTimeItem.averageSellVolume
							.subSequence(0, valueIndex);// 取小數點後二位
				} else {
					realTimeItem.averageSellVolume = null;
				}

				result.items.add(realTimeItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Copies the header keys, each null when absent. When "item" is present, allocates fifteen
	 * four-slot float arrays and reads each row. It then branches on the code: "POW00" and "OTC00"
	 * get a reduced row layout with no derived levels. The code check requires "stk" whenever
	 * "item" is present.
	 */
	public static BandData parseStockDetail(String jsonString) {
		BandData bandData = new BandData();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("stk")) {
				bandData.code = jRoot.getString("stk").trim();
			} else {
				bandData.code = null;
			}

			if (jRoot.has("n")) {
				bandData.name = jRoot.getString("n").trim();
			} else {
				bandData.name = null;
			}

			if (jRoot.has("msg")) {
				bandData.message = jRoot.getString("msg").trim();
			} else {
				bandData.message = null;
			}

			if (jRoot.has("f2")) {
				bandData.f2 = jRoot.getString("f2").trim();
			} else {
				bandData.f2 = null;
			}

			if (jRoot.has("i2")) {
				bandData.i2 = jRoot.getString("i2").trim();
			} else {
				bandData.i2 = null;
			}

			if (jRoot.has("d2")) {
				bandData.d2 = jRoot.getString("d2").trim();
			} else {
				bandData.d2 = null;
			}

			if (jRoot.has("v2")) {
				bandData.v2 = jRoot.getString("v2").trim();
			} else {
				bandData.v2 = null;
			}

			if (jRoot.has("f6")) {
				bandData.f6 = jRoot.getString("f6").trim();
			} else {
				bandData.f6 = null;
			}

			if (jRoot.has("i6")) {
				bandData.i6 = jRoot.getString("i6").trim();
			} else {
				bandData.i6 = null;
			}

			if (jRoot.has("d6")) {
				bandData.d6 = jRoot.getString("d6").trim();
			} else {
				bandData.d6 = null;
			}

			if (jRoot.has("v6")) {
				bandData.v6 = jRoot.getString("v6").trim();
			} else {
				bandData.v6 = null;
			}

			if (jRoot.has("f12")) {
				bandData.f12 = jRoot.getString("f12").trim();
			} else {
				bandData.f12 = null;
			}

			if (jRoot.has("i12")) {
				bandData.i12 = jRoot.getString("i12").trim();
			} else {
				bandData.i12 = null;
			}

			if (jRoot.has("d12")) {
				bandData.d12 = jRoot.getString("d12").trim();
			} else {
				bandData.d12 = null;
			}

			if (jRoot.has("v12")) {
				bandData.v12 = jRoot.getString("v12").trim();
			} else {
				bandData.v12 = null;
			}

			if (jRoot.has("f24")) {
				bandData.f24 = jRoot.getString("f24").trim();
			} else {
				bandData.f24 = null;
			}

			if (jRoot.has("i24")) {
				bandData.i24 = jRoot.getString("i24").trim();
			} else {
				bandData.i24 = null;
			}

			if (jRoot.has("d24")) {
				bandData.d24 = jRoot.getString("d24").trim();
			} else {
				bandData.d24 = null;
			}

			if (jRoot.has("v24")) {
				bandData.v24 = jRoot.getString("v24").trim();
			} else {
				bandData.v24 = null;
			}

			if (jRoot.has("item") == false) {
				bandData.items = null;
				return bandData;
			}

			JSONArray jDetailList = jRoot.getJSONArray("item");

			bandData.items = new ArrayList<BandItem>();
			bandData.count = 4;
			bandData.levelsU = new float[4];
			bandData.levelsV = new float[4];
			bandData.levelsX = new float[4];
			bandData.levelsW = new float[4];
			bandData.levelsY = new float[4];
			bandData.spread = new float[4];
			bandData.halfSpread = new float[4];
			bandData.negSpread = new float[4];
			bandData.halfNegSpread = new float[4];
			bandData.zeroLevels = new float[4];
			bandData.highLevels = new float[4];
			bandData.midHigh = new float[4];
			bandData.lowLevels = new float[4];
			bandData.midLow = new float[4];
			bandData.mid = new float[4];

			int length = jDetailList.length();

			// In this branch rows carry keys a to m. Only "e" and "f" feed BandCalculator, with
			// commas removed and the row index i, so "1,234.5" is passed as "1234.5".
			if (!bandData.code.equals("POW00") && !bandData.code.equals("OTC00")) {
				for (int i = 0; i < length; i++) {

					BandItem bandItem = new BandItem();

					if (((JSONObject) jDetailList.get(i)).has("a")) {
						bandItem.label = ((JSONObject) jDetailList.get(i))
								.getString("a").trim();
					} else {
						bandItem.label = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("b")) {
						bandItem.value1 = ((JSONObject) jDetailList.get(i))
								.getString("b").trim();
					} else {
						bandItem.value1 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("c")) {
						bandItem.value2 = ((JSONObject) jDetailList.get(i))
								.getString("c").trim();
					} else {
						bandItem.value2 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("d")) {
						bandItem.value3 = ((JSONObject) jDetailList.get(i))
								.getString("d").trim();
					} else {
						bandItem.value3 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("e")) {
						String temp = ((JSONObject) jDetailList.get(i))
								.getString("e").trim();
						BandCalculator.updateTopBottom(
								bandData, temp.replaceAll(",", ""), i);
						bandItem.value4 = ((JSONObject) jDetailList.get(i))
								.getString("e").trim();
					} else {
						bandItem.value4 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("f")) {
						String temp = ((JSONObject) jDetailList.get(i))
								.getString("f").trim();
						BandCalculator.updateHighLowAverage(
								bandData, temp.replaceAll(",", ""), i);
						bandItem.value5 = ((JSONObject) jDetailList.get(i))
								.getString("f").trim();
					} else {
						bandItem.value5 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("g")) {
						bandItem.value6 = ((JSONObject) jDetailList.get(i))
								.getString("g").trim();
					} else {
						bandItem.value6 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("h")) {
						bandItem.value7 = ((JSONObject) jDetailList.get(i))
								.getString("h").trim();
					} else {
						bandItem.value7 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("i")) {
						bandItem.value8 = ((JSONObject) jDetailList.get(i))
								.getString("i").trim();
					} else {
						bandItem.value8 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("j")) {
						bandItem.value9 = ((JSONObject) jDetailList.get(i))
								.getString("j").trim();
					} else {
						bandItem.value9 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("k")) {
						bandItem.value10 = ((JSONObject) jDetailList.get(i))
								.getString("k").trim();
					} else {
						bandItem.value10 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("l")) {
						bandItem.value11 = ((JSONObject) jDetailList.get(i))
								.getString("l").trim();
					} else {
						bandItem.value11 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("m")) {
						bandItem.value12 = ((JSONObject) jDetailList.get(i))
								.getString("m").trim();
					} else {
						bandItem.value12 = null;
					}

					bandData.items.add(bandItem);
				}

				// The derived arrays are computed only after every row has been read, from the
				// values the BandCalculator calls left in spread, negSpread, highLevels and
				// lowLevels. Float arrays start at 0.0, so any slot no call wrote counts as zero.
				bandData.halfSpread[0] = bandData.spread[0] / 2.0F;
				bandData.halfSpread[1] = (bandData.spread[1] / 2.0F);
				bandData.halfSpread[2] = (bandData.spread[2] / 2.0F);
				bandData.halfSpread[3] = (bandData.spread[3] / 2.0F);

				bandData.zeroLevels[0] = 0.0F;
				bandData.zeroLevels[1] = 0.0F;
				bandData.zeroLevels[2] = 0.0F;
				bandData.zeroLevels[3] = 0.0F;

				// A slot that already holds a negative value is kept. Otherwise it becomes the
				// negated spread; for example, spread 4 with negSpread 0 gives -4.
				if (bandData.negSpread[0] >= 0.0F) {
					bandData.negSpread[0] = (-bandData.spread[0]);
				}
				if (bandData.negSpread[1] >= 0.0F) {
					bandData.negSpread[1] = (-bandData.spread[1]);
				}
				if (bandData.negSpread[2] >= 0.0F) {
					bandData.negSpread[2] = (-bandData.spread[2]);
				}
				if (bandData.negSpread[3] >= 0.0F) {
					bandData.negSpread[3] = (-bandData.spread[3]);
				}

				bandData.halfNegSpread[0] = (bandData.negSpread[0] / 2.0F);
				bandData.halfNegSpread[1] = (bandData.negSpread[1] / 2.0F);
				bandData.halfNegSpread[2] = (bandData.negSpread[2] / 2.0F);
				bandData.halfNegSpread[3] = (bandData.negSpread[3] / 2.0F);

				// mid is the average of high and low, and midHigh and midLow sit halfway between
				// mid and the high and low levels. For example, high 100 and low 80 give mid 90,
				// midHigh 95 and midLow 85. mid must be computed first because the other two read
				// it.
				bandData.mid[0] = (bandData.highLevels[0] + bandData.lowLevels[0]) / 2.0F;
				bandData.mid[1] = (bandData.highLevels[1] + bandData.lowLevels[1]) / 2.0F;
				bandData.mid[2] = (bandData.highLevels[2] + bandData.lowLevels[2]) / 2.0F;
				bandData.mid[3] = (bandData.highLevels[3] + bandData.lowLevels[3]) / 2.0F;
				bandData.midHigh[0] = (bandData.highLevels[0] + bandData.mid[0]) / 2.0F;
				bandData.midHigh[1] = (bandData.highLevels[1] + bandData.mid[1]) / 2.0F;
				bandData.midHigh[2] = (bandData.highLevels[2] + bandData.mid[2]) / 2.0F;
				bandData.midHigh[3] = (bandData.highLevels[3] + bandData.mid[3]) / 2.0F;
				bandData.midLow[0] = (bandData.lowLevels[0] + bandData.mid[0]) / 2.0F;
				bandData.midLow[1] = (bandData.lowLevels[1] + bandData.mid[1]) / 2.0F;
				bandData.midLow[2] = (bandData.lowLevels[2] + bandData.mid[2]) / 2.0F;
				bandData.midLow[3] = (bandData.lowLevels[3] + bandData.mid[3]) / 2.0F;

				// Called last, once every row and every derived array above is in place.
				BandCalculator.computeAllPeriods(bandData);

			} else {
				// For the two codes in the test above, only keys a to g are read. No derived
				// arrays are computed and computeAllPeriods is not called, so those arrays keep
				// only what the two update calls wrote.
				for (int i = 0; i < length; i++) {

					BandItem bandItem = new BandItem();

					if (((JSONObject) jDetailList.get(i)).has("a")) {
						bandItem.label = ((JSONObject) jDetailList.get(i))
								.getString("a").trim();
					} else {
						bandItem.label = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("b")) {
						bandItem.value1 = ((JSONObject) jDetailList.get(i))
								.getString("b").trim();
					} else {
						bandItem.value1 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("c")) {
						bandItem.value2 = ((JSONObject) jDetailList.get(i))
								.getString("c").trim();
					} else {
						bandItem.value2 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("d")) {
						bandItem.value3 = ((JSONObject) jDetailList.get(i))
								.getString("d").trim();
					} else {
						bandItem.value3 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("e")) {
						String temp = ((JSONObject) jDetailList.get(i))
								.getString("e").trim();
						BandCalculator.updateTopBottom(
								bandData, temp.replaceAll(",", ""), i);
						bandItem.value4 = ((JSONObject) jDetailList.get(i))
								.getString("e").trim();
					} else {
						bandItem.value4 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("f")) {
						String temp = ((JSONObject) jDetailList.get(i)).getString("f").trim();
						BandCalculator.updateHighLowAverage(
								bandData, temp.replaceAll(",", ""), i);
						bandItem.value5 = ((JSONObject) jDetailList.get(i))
								.getString("f").trim();
					} else {
						bandItem.value5 = null;
					}

					if (((JSONObject) jDetailList.get(i)).has("g")) {
						bandItem.value6 = ((JSONObject) jDetailList.get(i))
								.getString("g").trim();
					} else {
						bandItem.value6 = null;
					}

					bandData.items.add(bandItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			bandData = null;
		}

		return bandData;
	}

	/**
	 * "msg" is stored as type and "code" as market. Only the first element of the "item" array is
	 * read. Its values are appended to tags in key order t, b, c and so on to n, skipping absent
	 * keys, so a missing key shifts every later value one position left. An empty array makes
	 * get(0) throw, and the method returns null.
	 */
	public static StockInfo parseItemSummary(String jsonString) {
		StockInfo stockInfo = new StockInfo();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("stk")) {
				stockInfo.code = jRoot.getString("stk").trim();
			} else {
				stockInfo.code = null;
			}

			if (jRoot.has("n")) {
				stockInfo.name = jRoot.getString("n").trim();
			} else {
				stockInfo.name = null;
			}

			if (jRoot.has("msg")) {
				stockInfo.type = jRoot.getString("msg").trim();
			} else {
				stockInfo.type = null;
			}

			if (jRoot.has("code")) {
				stockInfo.market = jRoot.getString("code").trim();
			} else {
				stockInfo.market = null;
			}

			JSONArray jAttributeList = null;
			if (jRoot.has("item")) {
				jAttributeList = jRoot.getJSONArray("item");
			}

			if (jAttributeList == null) {
				stockInfo.tags = null;
				return stockInfo;

			} else {
				stockInfo.tags = new ArrayList<String>();
			}

			if (((JSONObject) jAttributeList.get(0)).has("t")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("t").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("b")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("b").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("c")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("c").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("d")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("d").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("e")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("e").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("f")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("f").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("g")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("g").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("h")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("h").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("i")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("i").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("j")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("j").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("k")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("k").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("l")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("l").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("m")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("m").trim());
			}

			if (((JSONObject) jAttributeList.get(0)).has("n")) {
				stockInfo.tags.add(((JSONObject) jAttributeList.get(0))
						.getString("n").trim());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			stockInfo = null;
		}
		return stockInfo;
	}

	/**
	 * Each "item" element maps keys a to m onto a label and three groups of four values. An absent
	 * key leaves null. When "item" is missing, the result has items null but keeps its header
	 * fields.
	 */
	public static BlockInfo parseItemList(String jsonString) {
		BlockInfo itemList = new BlockInfo();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("stk")) {
				itemList.code = jRoot.getString("stk").trim();
			} else {
				itemList.code = null;
			}

			if (jRoot.has("n")) {
				itemList.name = jRoot.getString("n").trim();
			} else {
				itemList.name = null;
			}

			if (jRoot.has("msg")) {
				itemList.message = jRoot.getString("msg").trim();
			} else {
				itemList.message = null;
			}

			if (jRoot.has("code")) {
				itemList.resultCode = jRoot.getString("code").trim();
			} else {
				itemList.resultCode = null;
			}

			JSONArray jItemList = null;
			if (jRoot.has("item")) {
				jItemList = jRoot.getJSONArray("item");
			}

			if (jItemList == null) {
				itemList.items = null;
				return itemList;

			} else {
				itemList.items = new ArrayList<BlockItem>();
			}

			int length = jItemList.length();

			for (int i = 0; i < length; i++) {

				BlockItem blockList = new BlockItem();

				if (((JSONObject) jItemList.get(i)).has("a")) {
					blockList.label = ((JSONObject) jItemList.get(i)).getString(
							"a").trim();
				} else {
					blockList.label = null;
				}

				if (((JSONObject) jItemList.get(i)).has("b")) {
					blockList.valueOne = ((JSONObject) jItemList.get(i)).getString(
							"b").trim();
				} else {
					blockList.valueOne = null;
				}

				if (((JSONObject) jItemList.get(i)).has("c")) {
					blockList.valueTwo = ((JSONObject) jItemList.get(i)).getString(
							"c").trim();
				} else {
					blockList.valueTwo = null;
				}

				if (((JSONObject) jItemList.get(i)).has("d")) {
					blockList.valueThree = ((JSONObject) jItemList.get(i)).getString(
							"d").trim();
				} else {
					blockList.valueThree = null;
				}

				if (((JSONObject) jItemList.get(i)).has("e")) {
					blockList.valueFour = ((JSONObject) jItemList.get(i)).getString(
							"e").trim();
				} else {
					blockList.valueFour = null;
				}

				if (((JSONObject) jItemList.get(i)).has("f")) {
					blockList.scoreOne = ((JSONObject) jItemList.get(i)).getString(
							"f").trim();
				} else {
					blockList.scoreOne = null;
				}

				if (((JSONObject) jItemList.get(i)).has("g")) {
					blockList.scoreTwo = ((JSONObject) jItemList.get(i)).getString(
							"g").trim();
				} else {
					blockList.scoreTwo = null;
				}

				if (((JSONObject) jItemList.get(i)).has("h")) {
					blockList.scoreThree = ((JSONObject) jItemList.get(i)).getString(
							"h").trim();
				} else {
					blockList.scoreThree = null;
				}

				if (((JSONObject) jItemList.get(i)).has("i")) {
					blockList.scoreFour = ((JSONObject) jItemList.get(i)).getString(
							"i").trim();
				} else {
					blockList.scoreFour = null;
				}

				if (((JSONObject) jItemList.get(i)).has("j")) {
					blockList.compareOne = ((JSONObject) jItemList.get(i)).getString(
							"j").trim();
				} else {
					blockList.compareOne = null;
				}

				if (((JSONObject) jItemList.get(i)).has("k")) {
					blockList.compareTwo = ((JSONObject) jItemList.get(i)).getString(
							"k").trim();
				} else {
					blockList.compareTwo = null;
				}

				if (((JSONObject) jItemList.get(i)).has("l")) {
					blockList.compareThree = ((JSONObject) jItemList.get(i)).getString(
							"l").trim();
				} else {
					blockList.compareThree = null;
				}

				if (((JSONObject) jItemList.get(i)).has("m")) {
					blockList.compareFour = ((JSONObject) jItemList.get(i)).getString(
							"m").trim();
				} else {
					blockList.compareFour = null;
				}

				itemList.items.add(blockList);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			itemList = null;
		}
		return itemList;
	}

	/**
	 * itemCount records the array length before the loop, so it equals the number of members
	 * added. Each element maps keys a to k, with null for any absent key.
	 */
	public static SectorInfo parseStockRanking(String jsonString) {
		SectorInfo categoryList = new SectorInfo();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("stk")) {
				categoryList.code = jRoot.getString("stk").trim();
			} else {
				categoryList.code = null;
			}

			if (jRoot.has("n")) {
				categoryList.name = jRoot.getString("n").trim();
			} else {
				categoryList.name = null;
			}

			if (jRoot.has("msg")) {
				categoryList.message = jRoot.getString("msg").trim();
			} else {
				categoryList.message = null;
			}

			if (jRoot.has("code")) {
				categoryList.resultCode = jRoot.getString("code").trim();
			} else {
				categoryList.resultCode = null;
			}

			JSONArray jCategoryList = null;
			if (jRoot.has("item")) {
				jCategoryList = jRoot.getJSONArray("item");
			}

			if (jCategoryList == null) {
				categoryList.members = null;
				return categoryList;

			} else {
				categoryList.members = new ArrayList<FinanceDetailItem>();
			}

			int length = jCategoryList.length();
			categoryList.itemCount = length;

			for (int i = 0; i < length; i++) {

				FinanceDetailItem rankingList = new FinanceDetailItem();

				if (((JSONObject) jCategoryList.get(i)).has("a")) {
					rankingList.label = ((JSONObject) jCategoryList.get(i))
							.getString("a").trim();
				} else {
					rankingList.label = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("b")) {
					rankingList.value1 = ((JSONObject) jCategoryList.get(i))
							.getString("b").trim();
				} else {
					rankingList.value1 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("c")) {
					rankingList.value2 = ((JSONObject) jCategoryList.get(i))
							.getString("c").trim();
				} else {
					rankingList.value2 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("d")) {
					rankingList.value3 = ((JSONObject) jCategoryList.get(i))
							.getString("d").trim();
				} else {
					rankingList.value3 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("e")) {
					rankingList.value4 = ((JSONObject) jCategoryList.get(i))
							.getString("e").trim();
				} else {
					rankingList.value4 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("f")) {
					rankingList.value5 = ((JSONObject) jCategoryList.get(i))
							.getString("f").trim();
				} else {
					rankingList.value5 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("g")) {
					rankingList.value6 = ((JSONObject) jCategoryList.get(i))
							.getString("g").trim();
				} else {
					rankingList.value6 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("h")) {
					rankingList.value7 = ((JSONObject) jCategoryList.get(i))
							.getString("h").trim();
				} else {
					rankingList.value7 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("i")) {
					rankingList.value8 = ((JSONObject) jCategoryList.get(i))
							.getString("i").trim();
				} else {
					rankingList.value8 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("j")) {
					rankingList.value9 = ((JSONObject) jCategoryList.get(i))
							.getString("j").trim();
				} else {
					rankingList.value9 = null;
				}

				if (((JSONObject) jCategoryList.get(i)).has("k")) {
					rankingList.value10 = ((JSONObject) jCategoryList.get(i))
							.getString("k").trim();
				} else {
					rankingList.value10 = null;
				}

				categoryList.members.add(rankingList);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			categoryList = null;
		}
		return categoryList;
	}

	/**
	 * Codes "A00" and "B00" get a reduced layout with fullDetail false. Every other code reads
	 * keys a to m and derives three series afterwards. As in parseStockDetail, the code check
	 * requires "stk" whenever "item" is present.
	 */
	public static IndicatorSet parseIndexQuote(String jsonString) {
		IndicatorSet indexList = new IndicatorSet();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("stk")) {
				indexList.code = jRoot.getString("stk").trim();
			} else {
				indexList.code = null;
			}

			if (jRoot.has("n")) {
				indexList.name = jRoot.getString("n").trim();
			} else {
				indexList.name = null;
			}

			if (jRoot.has("code")) {
				indexList.resultCode = jRoot.getString("code").trim();
			} else {
				indexList.resultCode = null;
			}

			if (jRoot.has("msg")) {
				indexList.message = jRoot.getString("msg").trim();
			} else {
				indexList.message = null;
			}

			if (jRoot.has("item") == false) {
				indexList.points = null;
				return indexList;
			}

			JSONArray jItemList = jRoot.getJSONArray("item");

			indexList.points = new ArrayList<IndicatorPoint>();
			indexList.periodCount = 4;

			int length = jItemList.length();

			if (!indexList.code.equals("A00") && !indexList.code.equals("B00")) {
				indexList.fullDetail = true;

				for (int i = 0; i < length; i++) {

					IndicatorPoint indexItem = new IndicatorPoint();

					if (((JSONObject) jItemList.get(i)).has("a")) {
						indexItem.label = ((JSONObject) jItemList.get(i))
								.getString("a").trim();
					} else {
						indexItem.label = null;
					}

					if (((JSONObject) jItemList.get(i)).has("b")) {
						indexItem.value1 = ((JSONObject) jItemList.get(i))
								.getString("b").trim();
					} else {
						indexItem.value1 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("c")) {
						indexItem.value2 = ((JSONObject) jItemList.get(i))
								.getString("c").trim();
					} else {
						indexItem.value2 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("d")) {
						indexItem.value3 = ((JSONObject) jItemList.get(i))
								.getString("d").trim();
					} else {
						indexItem.value3 = null;
					}

					// The half-spread update runs only when both "b" and "d" exist in the row. It
					// receives both values with commas removed plus the row index.
					if (indexItem.value1 != null && indexItem.value3 != null) {
						String temp = ((JSONObject) jItemList.get(i))
								.getString("b").trim();
						String temp1 = ((JSONObject) jItemList.get(i))
								.getString("d").trim();
						BandCalculator.updateHalfSpread(
								indexList, temp.replaceAll(",", ""),
								temp1.replaceAll(",", ""), i);
					}

					if (((JSONObject) jItemList.get(i)).has("e")) {
						indexItem.value4 = ((JSONObject) jItemList.get(i))
								.getString("e").trim();
					} else {
						indexItem.value4 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("f")) {
						String temp = ((JSONObject) jItemList.get(i))
								.getString("f").trim();
						BandCalculator.updatePeakTrough(
								indexList, temp.replaceAll(",", ""), i);
						indexItem.value5 = ((JSONObject) jItemList.get(i))
								.getString("f").trim();
					} else {
						indexItem.value5 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("g")) {
						indexItem.value6 = ((JSONObject) jItemList.get(i))
								.getString("g").trim();
					} else {
						indexItem.value6 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("h")) {
						indexItem.value7 = ((JSONObject) jItemList.get(i))
								.getString("h").trim();
					} else {
						indexItem.value7 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("i")) {
						indexItem.value8 = ((JSONObject) jItemList.get(i))
								.getString("i").trim();
					} else {
						indexItem.value8 = null;
					}

					// The quartile update needs both "h" and "i". The "k" and "m" values below
					// each feed their own updater on their own.
					if (indexItem.value7 != null && indexItem.value8 != null) {
						String temp = ((JSONObject) jItemList.get(i))
								.getString("h").trim();
						String temp1 = ((JSONObject) jItemList.get(i))
								.getString("i").trim();
						BandCalculator.updateQuartileBands(
								indexList, temp.replaceAll(",", ""),
								temp1.replaceAll(",", ""), i);
					}

					if (((JSONObject) jItemList.get(i)).has("j")) {
						indexItem.value9 = ((JSONObject) jItemList.get(i))
								.getString("j").trim();
					} else {
						indexItem.value9 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("k")) {
						indexItem.value10 = ((JSONObject) jItemList.get(i))
								.getString("k").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("k").trim();
						BandCalculator.updateABBands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value10 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("l")) {
						indexItem.value11 = ((JSONObject) jItemList.get(i))
								.getString("l").trim();
					} else {
						indexItem.value11 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("m")) {
						indexItem.value12 = ((JSONObject) jItemList.get(i))
								.getString("m").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("m").trim();
						BandCalculator.updatePercentBands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value12 = null;
					}

					indexList.points.add(indexItem);
				}

				// For each of the four periods, series20 is the midpoint of series16 and series18,
				// and series17 and series19 split the gaps on either side. For example, 10 and 2
				// give 6, 8 and 4. series20 must be computed first because the other two read it.
				// The series arrays are not allocated here and must already hold four slots.
				indexList.series20[0] = ((indexList.series16[0] + indexList.series18[0]) / 2.0F);
				indexList.series17[0] = ((indexList.series16[0] + indexList.series20[0]) / 2.0F);
				indexList.series19[0] = ((indexList.series18[0] + indexList.series20[0]) / 2.0F);

				indexList.series20[1] = ((indexList.series16[1] + indexList.series18[1]) / 2.0F);
				indexList.series17[1] = ((indexList.series16[1] + indexList.series20[1]) / 2.0F);
				indexList.series19[1] = ((indexList.series18[1] + indexList.series20[1]) / 2.0F);

				indexList.series20[2] = ((indexList.series16[2] + indexList.series18[2]) / 2.0F);
				indexList.series17[2] = ((indexList.series16[2] + indexList.series20[2]) / 2.0F);
				indexList.series19[2] = ((indexList.series18[2] + indexList.series20[2]) / 2.0F);

				indexList.series20[3] = ((indexList.series16[3] + indexList.series18[3]) / 2.0F);
				indexList.series17[3] = ((indexList.series16[3] + indexList.series20[3]) / 2.0F);
				indexList.series19[3] = ((indexList.series18[3] + indexList.series20[3]) / 2.0F);

			} else {
				// The reduced layout passes "b", "d", "f", "h" and "j" to five separate updaters,
				// each with commas removed and the row index.
				indexList.fullDetail = false;

				for (int i = 0; i < length; i++) {

					IndicatorPoint indexItem = new IndicatorPoint();

					if (((JSONObject) jItemList.get(i)).has("a")) {
						indexItem.label = ((JSONObject) jItemList.get(i))
								.getString("a").trim();
					} else {
						indexItem.label = null;
					}

					if (((JSONObject) jItemList.get(i)).has("b")) {
						indexItem.value1 = ((JSONObject) jItemList.get(i))
								.getString("b").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("b").trim();
						BandCalculator.updateLNPBands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value1 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("c")) {
						indexItem.value2 = ((JSONObject) jItemList.get(i))
								.getString("c").trim();
					} else {
						indexItem.value2 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("d")) {
						indexItem.value3 = ((JSONObject) jItemList.get(i))
								.getString("d").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("d").trim();
						BandCalculator.updateUWBands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value3 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("e")) {
						indexItem.value4 = ((JSONObject) jItemList.get(i))
								.getString("e").trim();
					} else {
						indexItem.value4 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("f")) {
						indexItem.value5 = ((JSONObject) jItemList.get(i))
								.getString("f").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("f").trim();
						BandCalculator.updateVXBands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value5 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("g")) {
						indexItem.value6 = ((JSONObject) jItemList.get(i))
								.getString("g").trim();
					} else {
						indexItem.value6 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("h")) {
						indexItem.value7 = ((JSONObject) jItemList.get(i))
								.getString("h").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("h").trim();
						BandCalculator.updateE0Bands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value7 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("i")) {
						indexItem.value8 = ((JSONObject) jItemList.get(i))
								.getString("i").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("i").trim();
						BandCalculator.updateFHBands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value8 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("j")) {
						indexItem.value9 = ((JSONObject) jItemList.get(i))
								.getString("j").trim();
						String temp = ((JSONObject) jItemList.get(i))
								.getString("j").trim();
						BandCalculator.updateJ0Bands(
								indexList, temp.replaceAll(",", ""), i);
					} else {
						indexItem.value9 = null;
					}

					if (((JSONObject) jItemList.get(i)).has("k")) {
						indexItem.value10 = ((JSONObject) jItemList.get(i))
								.getString("k").trim();
					} else {
						indexItem.value10 = null;
					}

					indexList.points.add(indexItem);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			indexList = null;
		}
		return indexList;
	}

	/**
	 * Builds a Bundle mapping each stock code to a list of condition bundles. It adds NAME_TABLE,
	 * which maps each code to itself, and CODE and NAME arrays with duplicates removed. A reply
	 * without "terms" returns an empty bundle rather than null. A "func" entry on an element
	 * without "stk" throws and makes the whole result null.
	 */
	public static Bundle parseConditionTerms(String jsonString) {
		Bundle response = new Bundle();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("terms") == false) {
				return response;
			}

			JSONArray jTerms = jRoot.getJSONArray("terms");

			if (jTerms != null) {
				int length = jTerms.length();
				String[] codes = new String[length];
				String[] names = new String[length];

				Bundle nameTable = new Bundle();

				for (int i = 0; i < length; i++) {

					if (((JSONObject) jTerms.get(i)).has("stk")) {
						codes[i] = getJsonString(jTerms.get(i), "stk");
						nameTable.putString(codes[i], codes[i]);

					}

					if (((JSONObject) jTerms.get(i)).has("n")) {
						names[i] = getJsonString(jTerms.get(i), "n");
					}

					if (((JSONObject) jTerms.get(i)).has("func")) {

						JSONArray cTerms = ((JSONObject) jTerms.get(i))
								.getJSONArray("func");
						for (int j = 0; j < cTerms.length(); j++) {
							ArrayList<Bundle> conditions = null;

							// The existing list for a code is fetched and appended to, so two
							// elements with the same "stk" gather all their conditions under one
							// key.
							if (response.containsKey(((JSONObject) jTerms
									.get(i)).getString("stk"))) {
								conditions = response
										.getParcelableArrayList(((JSONObject) jTerms
												.get(i)).getString("stk"));

							} else {
								conditions = new ArrayList<Bundle>();
							}
							// The first condition without an "id" ends the loop for that stock, so
							// conditions after it are skipped.
							if (((JSONObject) cTerms.get(j))
											.has("id")) {
								
								String id = getJsonString(cTerms.get(j), "id"); 
								final Bundle term = new Bundle();
								term.putString("ItemCode", getJsonString(
										jTerms.get(i), "stk"));
								term.putString("ConditionType", id);

								String value = getJsonString(	cTerms.get(j), "val");
								// condition "10" carries minutes, shown as HH:mm
								if ("10".equals(id)) {
									// The value is a count of minutes, truncated to an integer
									// before dividing, then shown as zero-padded hours and
									// minutes. For example, "135" gives "02:15" and "605" gives
									// "10:05". Hours are not wrapped at 24.
									int hours = (int) Double.parseDouble(value) / 60;
									int min = (int) Double.parseDouble(value) % 60;
									String hourStr = String.valueOf(hours);
									String minStr = String.valueOf(min);
									if (hours < 10) {
										hourStr = "0" + hourStr;
									}
									if (min < 10) {
										minStr = "0" + minStr;
									}
									value = hourStr + ":" + minStr;

								}

								term.putString("ConditionValue", value);
								term.putString("ConditionCount", getJsonString(
										cTerms.get(j), "xcnts"));
								term.putString("ConditionDate", getJsonString(
										cTerms.get(j), "expire"));
								conditions.add(term);

								response.putParcelableArrayList(
										getJsonString(jTerms.get(i), "stk"),
										conditions);
							} else {
								break;
							}
						}
					}

				}

				// Duplicates are removed while keeping first-seen order. Elements with no "n" or
				// "stk" leave null entries, and one null survives the pass.
				ArrayList<String> tmp = new ArrayList<String>();
				for (int j = 0; j < names.length; j++) {
					String name = names[j];
					if (tmp.contains(name) == false) {
						tmp.add(name);
					}
				}
				names = tmp.toArray(new String[tmp.size()]);
				tmp.clear();

				for (int j = 0; j < codes.length; j++) {
					String code = codes[j];
					if (tmp.contains(code) == false) {
						tmp.add(code);
					}
				}
				codes = tmp.toArray(new String[tmp.size()]);

				response.putBundle("NAME_TABLE", nameTable);
				response.putStringArray("CODE", codes);
				response.putStringArray("NAME", names);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * A reply without "dv" returns null rather than an empty TickData. Prices are formatted for
	 * the item's marketType. Volumes are parsed as floats and truncated to whole numbers, so
	 * "12.7" is stored as "12". The second price and volume lists are separate list objects
	 * holding the same strings.
	 */
	public static TickData parseTickData(String jsonString, STKItem item) {
		TickData tickData = new TickData();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("tcnts")) {
				tickData.rowCount = Integer.parseInt(jRoot.getString("tcnts")
						.trim());
			} else {
				tickData.rowCount = 0;
			}

			if (jRoot.has("stk")) {
				tickData.symbol = jRoot.getString("stk").trim();
			}

			ArrayList<String> price = new ArrayList<String>();
			ArrayList<String> price2 = new ArrayList<String>();
			ArrayList<String> volume = new ArrayList<String>();
			ArrayList<String> volume2 = new ArrayList<String>();

			if (jRoot.has("dv") == false) {
				return null;
			}

			JSONArray jDetailList = jRoot.getJSONArray("dv");

			int length = jDetailList.length();

			long highestVolume = 0;

			for (int i = 0; i < length; i++) {
				if (((JSONObject) jDetailList.get(i)).has("p")) {
					String tmp = PriceFormatUtils.formatByMarket(item.marketType,
							((JSONObject) jDetailList.get(i)).getString("p")
									.trim());
					price.add(tmp);
					// price.get(i) relies on every element up to i having a "p", so that list
					// positions match array positions. The volume side relies on "v" in the same
					// way.
					price2.add(price.get(i));
				}

				if (((JSONObject) jDetailList.get(i)).has("v")) {
					volume.add(String.valueOf((long) Float
							.parseFloat(((JSONObject) jDetailList.get(i))
									.getString("v").trim())));
					volume2.add(volume.get(i));

					if (highestVolume < (long) Float.parseFloat(volume2.get(i))) {
						highestVolume = (long) Float.parseFloat(volume2.get(i));
					}
				}
			}

			tickData.priceList = price;
			tickData.priceList2 = price2;
			tickData.volumeList = volume;
			tickData.volumeList2 = volume2;
			tickData.maxVolume = highestVolume;

		} catch (JSONException e) {
			e.printStackTrace();
			tickData = null;
		}
		return tickData;
	}

	/**
	 * Reads "sno" at the top level, not under "root", and returns its first element. A missing key
	 * returns "". An empty array throws JSONException, which is caught, so it also returns "".
	 */
	public static String parseFirstSno(String jsonString) {
		String result = "";
		try {
			JSONObject jObject = new JSONObject(jsonString);

			if (jObject.has("sno")) {
				JSONArray jList = jObject.getJSONArray("sno");
				result = (String) jList.get(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null for an empty reply, a missing rc or any rc other than "000". Otherwise it
	 * returns a one-element list holding an NCData built from the header, the session segments in
	 * "tt" and the "tick" array. Prices of items accepted by AppConfigHelper.isMarketType10 are
	 * passed through scaleByTag with the item's specialTag before parsing.
	 */
	public static ArrayList<NCData> parseNcData(STKItem item, String jsonString) {
		ArrayList<NCData> ncDatas = new ArrayList<NCData>();
		boolean isForeignStock = AppConfigHelper.isMarketType10(null, item);

		if (jsonString == null || jsonString.length() == 0) {
			return null;
		}

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");
			String rc = jRoot.getString("rc");
			if (rc.equals("000") == false) {
				return null;
			}

			NCData ncData = new NCData();

			int valueIndex = 0;

			ncData.symbol = jRoot.getString("stk");
			ncData.date = jRoot.getString("st");

			String date = ncData.date;
			// "st" is cut to its first eight characters. Year, month and day are then read from
			// positions 0 to 4, 4 to 6 and 6 to 8.
			date = date.substring(valueIndex, 8);
			ncData.date = date;

			try {
				ncData.year = Integer.parseInt(date.substring(0, 4));
			} catch (StringIndexOutOfBoundsException e) {
				ncData.year = 0;
			}
			try {
				ncData.month = Integer.parseInt(ncData.date.substring(4, 6));
			} catch (StringIndexOutOfBoundsException e) {
				ncData.month = 0;
			}
			try {
				ncData.day = Integer.parseInt(ncData.date.substring(6, 8));
			} catch (StringIndexOutOfBoundsException e) {
				ncData.day = 0;
			}

			String time = jRoot.getString("tt");
			// "tt" is a run of eight-digit start/end pairs. Its length divided by 8 gives the
			// segment count, and any leftover characters are ignored.
			ncData.segmentCount = time.length() / 8;
			ncData.totalMinutes = 0;
			for (int index = 0; index < ncData.segmentCount; index++) {
				if (ncData.labels == null) {
					ncData.labels = new ArrayList<String>();
				}

				String _time = jRoot.getString("tt");
				_time = _time.substring(index * 8, (index + 1) * 8);
				ncData.labels.add(_time);

				int h1, i1, h2, i2;
				h1 = Integer.parseInt(_time.substring(0, 2));
				i1 = Integer.parseInt(_time.substring(2, 4));
				h2 = Integer.parseInt(_time.substring(4, 6));
				i2 = Integer.parseInt(_time.substring(6, 8));

				int j = 0;
				if (ncData.segmentMinutes == null) {
					ncData.segmentMinutes = new ArrayList<Integer>();
				}

				// Minutes per segment wrap past midnight. For example, "09001330" gives 270,
				// "21000500" gives (5+24-21)*60 = 480, and "10301000" has equal hours with an
				// earlier end minute, so it gives 1440-30 = 1410. Equal start and end, such as
				// "09000900", gives 0. totalMinutes is the sum over all segments.
				if (h2 > h1) {
					j = (h2 - h1) * 60 + (i2 - i1);
				} else if (h2 == h1) {
					if (i2 < i1) {
						j = 24 * 60 + (i2 - i1);
					} else {
						j = (h2 - h1) * 60 + (i2 - i1);
					}
				} else {
					j = (h2 + 24 - h1) * 60 + (i2 - i1);
				}
				ncData.segmentMinutes.add(Integer.valueOf(j));
				ncData.totalMinutes += j;
			}// end for 

			// The item's high and low are copied only when both are non-empty.
			if ((item.hi != null) && (item.hi.length() > 0) && (item.low != null) && (item.low.length() > 0)) {
				ncData.hi = item.hi;
				ncData.low = item.low;
			}

			ncData.startIndex = 0;
			ncData.appended = false;
			ncData.indexes = new ArrayList<Integer>();
			ncData.openPrices = new ArrayList<Double>();
			ncData.highPrices = new ArrayList<Double>();
			ncData.lowPrices = new ArrayList<Double>();
			ncData.closePrices = new ArrayList<Double>();
			ncData.dates = new ArrayList<String>();
			ncData.volumes = new ArrayList<Float>();
			ncData.volumeTexts = new ArrayList<String>();
			ncData.valid = true;
			ncData.ready = true;

			JSONArray jList = jRoot.getJSONArray("tick");

			boolean first = true;

			for (int index = 0; index < jList.length(); index++) {
				JSONObject jNC = (JSONObject) jList.get(index);
				ncData.indexes.add(Integer.valueOf(Integer.parseInt(jNC.getString("t"))));
				ncData.openPrices.add(Double.valueOf(Double.parseDouble(isForeignStock ? StockItemHelper.scaleByTag(item.specialTag, jNC.getString("o")) : jNC.getString("o"))));
				ncData.highPrices.add(Double.valueOf(Double.parseDouble(isForeignStock ? StockItemHelper.scaleByTag(item.specialTag, jNC.getString("h")) : jNC.getString("h"))));
				ncData.lowPrices.add(Double.valueOf(Double.parseDouble(isForeignStock ? StockItemHelper.scaleByTag(item.specialTag, jNC.getString("l")) : jNC.getString("l"))));

				String close = isForeignStock ? StockItemHelper.scaleByTag(item.specialTag, jNC.getString("c"))
						: jNC.getString("c");
				// The close is parsed as a float and then widened, so it keeps only float
				// precision. The dates list receives the close text itself.
				double value = Float.parseFloat(close);
				ncData.dates.add(close);
				ncData.closePrices.add(Double.valueOf(value));

				// A volume containing "." is truncated to a whole number, so "12.9" gives 12.
				float m = ((jNC.getString("v")).contains(".") ? (long) Float.parseFloat(jNC.getString("v")) : Long.parseLong(jNC.getString("v")));
				ncData.volumes.add(m);
				ncData.hasVolumeData = ncData.isSecond = true;
				ncData.volumeTexts.add(BigDecimal.valueOf(m).toPlainString());

				// The first tick seeds the extremes. Later ticks replace them only when strictly
				// greater or smaller, so maxCloseTime and minCloseTime keep the earliest tick that
				// reached each extreme.
				if (first == true) {
					first = false;
					ncData.maxClose = value;
					ncData.minClose = value;
					ncData.maxCloseTime = Integer
							.parseInt(jNC.getString("t"));
					ncData.minCloseTime = Integer
							.parseInt(jNC.getString("t"));
					ncData.maxVolume = m;
					ncData.maxVolumeText = BigDecimal.valueOf(m).toPlainString();
				} else {
					if (value > ncData.maxClose) {
						ncData.maxClose = value;
						ncData.maxCloseTime = Integer
								.parseInt(jNC.getString("t"));
					}
					if (value < ncData.minClose) {
						ncData.minClose = value;
						ncData.minCloseTime = Integer
								.parseInt(jNC.getString("t"));
					}
					if (m > ncData.maxVolume) {
						ncData.maxVolume = m;
						ncData.maxVolumeText = BigDecimal.valueOf(m).toPlainString();
					}
				}
			}
			ncDatas.add(ncData);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return ncDatas;
	}

	/**
	 * Requires rc to be present and equal to "000", and also requires "item"; otherwise it returns
	 * null. This differs from parseAgentTotal, which returns its data with an empty list when
	 * "item" is missing. Header fields default to "-".
	 */
	public static NativeCMPointFocusTotalData parseFocusTotal(String jsonString) {
		NativeCMPointFocusTotalData totalData = new NativeCMPointFocusTotalData();

		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");
			if (jRoot.has("rc")) {
				if (!"000".equals(jRoot.getString("rc"))) {
					return null;
				}
			} else {
				return null;
			}

			totalData.title = jRoot.optString("title", "-");
			totalData.name = jRoot.optString("n", "-");
			totalData.date = jRoot.optString("d", "-");

			totalData.focusDatas = new ArrayList<NativeCMPointFocusData>();

			JSONArray jDetailList = null;
			if (jRoot.has("item")) {
				jDetailList = jRoot.getJSONArray("item");
			}

			if (jDetailList == null)
				return null;

			for (int i = 0; i < jDetailList.length(); i++) {
				NativeCMPointFocusData data = new NativeCMPointFocusData();

				JSONObject jItem = jDetailList.getJSONObject(i);

				data.status = jItem.optString("a", "-");

				// Three agent slots are always created. Keys "b", "c" and "d" fill slots 0 to 2,
				// each as exactly three comma-separated parts (code, name, net). For example,
				// "A,B,C" fills all three fields, while a missing key or any other number of parts
				// sets all three fields to "-".
				data.focusAgents = new NativeCMPointFocusData.FocusObject[3];
				for (int j = 0; j < data.focusAgents.length; j++) {
					data.focusAgents[j] = data.new FocusObject();
				}

				if (jItem.has("b")) {
					String value = jItem.getString("b");
					String[] agent = value.split(",");
					if (agent.length == 3) {
						data.focusAgents[0].agentCode = agent[0];
						data.focusAgents[0].agentName = agent[1];
						data.focusAgents[0].netBuySellStr = agent[2];
					} else {
						data.focusAgents[0].agentCode = "-";
						data.focusAgents[0].agentName = "-";
						data.focusAgents[0].netBuySellStr = "-";
					}
				} else {
					data.focusAgents[0].agentCode = "-";
					data.focusAgents[0].agentName = "-";
					data.focusAgents[0].netBuySellStr = "-";
				}

				if (jItem.has("c")) {
					String value = jItem.getString("c");
					String[] agent = value.split(",");
					if (agent.length == 3) {
						data.focusAgents[1].agentCode = agent[0];
						data.focusAgents[1].agentName = agent[1];
						data.focusAgents[1].netBuySellStr = agent[2];
					} else {
						data.focusAgents[1].agentCode = "-";
						data.focusAgents[1].agentName = "-";
						data.focusAgents[1].netBuySellStr = "-";
					}
				} else {
					data.focusAgents[1].agentCode = "-";
					data.focusAgents[1].agentName = "-";
					data.focusAgents[1].netBuySellStr = "-";
				}

				if (jItem.has("d")) {
					String value = jItem.getString("d");
					String[] agent = value.split(",");
					if (agent.length == 3) {
						data.focusAgents[2].agentCode = agent[0];
						data.focusAgents[2].agentName = agent[1];
						data.focusAgents[2].netBuySellStr = agent[2];
					} else {
						data.focusAgents[2].agentCode = "-";
						data.focusAgents[2].agentName = "-";
						data.focusAgents[2].netBuySellStr = "-";
					}
				} else {
					data.focusAgents[2].agentCode = "-";
					data.focusAgents[2].agentName = "-";
					data.focusAgents[2].netBuySellStr = "-";
				}

				totalData.focusDatas.add(data);
			}

		} catch (JSONException e) {
			totalData = null;
			e.printStackTrace();
		}
		return totalData;
	}

	/**
	 * Requires rc "000". Header and per-agent strings default to "-". A missing "item" returns the
	 * header with an empty agent list. Each string is also parsed into a double with commas
	 * removed, so "1,234.5" becomes 1234.5.
	 */
	public static NativeCMPointTotalData parseAgentTotal(String jsonString) {
		NativeCMPointTotalData totalData = new NativeCMPointTotalData();

		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");
			if (jRoot.has("rc")) {
				if (!"000".equals(jRoot.getString("rc"))) {
					return null;
				}
			} else {
				return null;
			}

			totalData.title = jRoot.optString("title", "-");
			totalData.name = jRoot.optString("n", "-");
			totalData.date = jRoot.optString("d", "-");

			totalData.mainBuySellPage = jRoot.optString("ms", "-");
			totalData.mainBuySellPercent = jRoot.optString("mpri", "-");
			totalData.dealVol = jRoot.optString("mv", "-");
			totalData.captialWeight = jRoot.optString("spri", "-");
			totalData.turnover = jRoot.optString("ra", "-");
			totalData.concentrateDay = jRoot.optString("day", "-");

			totalData.agentDatas = new ArrayList<NativeCMPointAgentData>();

			JSONArray jDetailList = null;
			if (jRoot.has("item")) {
				jDetailList = jRoot.getJSONArray("item");
			}

			if (jDetailList == null)
				return totalData;

			for (int i = 0; i < jDetailList.length(); i++) {
				NativeCMPointAgentData data = new NativeCMPointAgentData();
				JSONObject jItem = jDetailList.getJSONObject(i);

				data.index = jItem.optString("idx", "-");
				data.agentCode = jItem.optString("a", "-");
				data.agentName = jItem.optString("b", "-");
				data.netBuySellStr = jItem.optString("c", "-");
				data.buyStr = jItem.optString("d", "-");
				data.sellStr = jItem.optString("e", "-");
				data.dealWeightStr = jItem.optString("f", "-");
				data.buyWeightStr = jItem.optString("g", "-");
				data.sellWeightStr = jItem.optString("h", "-");
				data.averageBuyPriceStr = jItem.optString("i", "-");
				data.averageSellPriceStr = jItem.optString("j", "-");
				data.buySellTotalPriceStr = jItem.optString("k", "-");
				data.buyTotalPriceStr = jItem.optString("l", "-");
				data.sellTotalPriceStr = jItem.optString("m", "-");
				data.netProfitStr = jItem.optString("n", "-");
				data.averageBuyVolStr = jItem.optString("o", "-");
				data.averageSellVolStr = jItem.optString("p", "-");
				data.buyTransctionCountStr = jItem.optString("q", "-");
				data.sellTransctionCountStr = jItem.optString("r", "-");
				data.averageBuyDataStr = jItem.optString("s", "-");
				data.averageSellDataStr = jItem.optString("t", "-");
				data.volumeStr = jItem.optString("u", "-");

				// Values that are empty, "-" or "--" are skipped and keep their defaults. The
				// three total-price strings are also skipped when they contain "億". One unparsable
				// value stops the numeric parsing for the rest of that agent, but the agent is
				// still added.
				try {
					if ((data.netBuySellStr != null)
							&& (data.netBuySellStr.length() > 0)
							&& (!data.netBuySellStr.equals("-"))
							&& (!data.netBuySellStr.equals("--"))) {
						data.netBuySell = Double
								.parseDouble(data.netBuySellStr
										.replaceAll(",", ""));
					}

					if ((data.buyStr != null) && (data.buyStr.length() > 0)
							&& (!data.buyStr.equals("-"))
							&& (!data.buyStr.equals("--"))) {
						data.buy = Double.parseDouble(data.buyStr.replaceAll(
								",", ""));
					}

					if ((data.sellStr != null) && (data.sellStr.length() > 0)
							&& (!data.sellStr.equals("-"))
							&& (!data.sellStr.equals("--"))) {
						data.sell = Double.parseDouble(data.sellStr
								.replaceAll(",", ""));
					}

					if ((data.dealWeightStr != null)
							&& (data.dealWeightStr.length() > 0)
							&& (!data.dealWeightStr.equals("-"))
							&& (!data.dealWeightStr.equals("--"))) {
						data.dealWeight = Double
								.parseDouble(data.dealWeightStr.replaceAll(
										",", ""));
					}

					if ((data.buyWeightStr != null)
							&& (data.buyWeightStr.length() > 0)
							&& (!data.buyWeightStr.equals("-"))
							&& (!data.buyWeightStr.equals("--"))) {
						data.buyWeight = Double.parseDouble(data.buyWeightStr
								.replaceAll(",", ""));
					}

					if ((data.sellWeightStr != null)
							&& (data.sellWeightStr.length() > 0)
							&& (!data.sellWeightStr.equals("-"))
							&& (!data.sellWeightStr.equals("--"))) {
						data.sellWeight = Double
								.parseDouble(data.sellWeightStr.replaceAll(
										",", ""));
					}

					if ((data.averageBuyPriceStr != null)
							&& (data.averageBuyPriceStr.length() > 0)
							&& (!data.averageBuyPriceStr.equals("-"))
							&& (!data.averageBuyPriceStr.equals("--"))) {
						data.averageBuyPrice = Double
								.parseDouble(data.averageBuyPriceStr
										.replaceAll(",", ""));
					}

					if ((data.averageSellPriceStr != null)
							&& (data.averageSellPriceStr.length() > 0)
							&& (!data.averageSellPriceStr.equals("-"))
							&& (!data.averageSellPriceStr.equals("--"))) {
						data.averageSellPrice = Double
								.parseDouble(data.averageSellPriceStr
										.replaceAll(",", ""));
					}

					if ((data.buySellTotalPriceStr != null)
							&& (data.buySellTotalPriceStr.length() > 0)
							&& (!data.buySellTotalPriceStr.equals("-"))
							&& (!data.buySellTotalPriceStr.equals("--"))
							&& (!data.buySellTotalPriceStr.contains("億"))) {
						data.buySellTotalPrice = Double
								.parseDouble(data.buySellTotalPriceStr
										.replaceAll(",", ""));
					}

					if ((data.buyTotalPriceStr != null)
							&& (data.buyTotalPriceStr.length() > 0)
							&& (!data.buyTotalPriceStr.equals("-"))
							&& (!data.buyTotalPriceStr.equals("--"))
							&& (!data.buyTotalPriceStr.contains("億"))) {
						data.buyTotalPrice = Double
								.parseDouble(data.buyTotalPriceStr.replaceAll(
										",", ""));
					}

					if ((data.sellTotalPriceStr != null)
							&& (data.sellTotalPriceStr.length() > 0)
							&& (!data.sellTotalPriceStr.equals("-"))
							&& (!data.sellTotalPriceStr.equals("--"))
							&& (!data.sellTotalPriceStr.contains("億"))) {
						data.sellTotalPrice = Double
								.parseDouble(data.sellTotalPriceStr.replaceAll(
										",", ""));
					}

					if ((data.netProfitStr != null)
							&& (data.netProfitStr.length() > 0)
							&& (!data.netProfitStr.equals("-"))
							&& (!data.netProfitStr.equals("--"))) {
						data.netProfit = Double.parseDouble(data.netProfitStr
								.replaceAll(",", ""));
					}

					if ((data.averageBuyVolStr != null)
							&& (data.averageBuyVolStr.length() > 0)
							&& (!data.averageBuyVolStr.equals("-"))
							&& (!data.averageBuyVolStr.equals("--"))) {
						data.averageBuyVol = Double
								.parseDouble(data.averageBuyVolStr.replaceAll(
										",", ""));
					}

					if ((data.averageSellVolStr != null)
							&& (data.averageSellVolStr.length() > 0)
							&& (!data.averageSellVolStr.equals("-"))
							&& (!data.averageSellVolStr.equals("--"))) {
						data.averageSellVol = Double
								.parseDouble(data.averageSellVolStr.replaceAll(
										",", ""));
					}

					if ((data.buyTransctionCountStr != null)
							&& (data.buyTransctionCountStr.length() > 0)
							&& (!data.buyTransctionCountStr.equals("-"))
							&& (!data.buyTransctionCountStr.equals("--"))) {
						data.buyTransctionCount = Double
								.parseDouble(data.buyTransctionCountStr
										.replaceAll(",", ""));
					}

					if ((data.sellTransctionCountStr != null)
							&& (data.sellTransctionCountStr.length() > 0)
							&& (!data.sellTransctionCountStr.equals("-"))
							&& (!data.sellTransctionCountStr.equals("--"))) {
						data.sellTransctionCount = Double
								.parseDouble(data.sellTransctionCountStr
										.replaceAll(",", ""));
					}

					if ((data.averageBuyDataStr != null)
							&& (data.averageBuyDataStr.length() > 0)
							&& (!data.averageBuyDataStr.equals("-"))
							&& (!data.averageBuyDataStr.equals("--"))) {
						data.averageBuyData = Double
								.parseDouble(data.averageBuyDataStr
										.replaceAll(",", ""));
					}

					if ((data.averageSellDataStr != null)
							&& (data.averageSellDataStr.length() > 0)
							&& (!data.averageSellDataStr.equals("-"))
							&& (!data.averageSellDataStr.equals("--"))) {
						data.averageSellData = Double
								.parseDouble(data.averageSellDataStr
										.replaceAll(",", ""));
					}

					if ((data.volumeStr != null)
							&& (data.volumeStr.length() > 0)
							&& (!data.volumeStr.equals("-"))
							&& (!data.volumeStr.equals("--"))) {
						data.volume = Double.parseDouble(data.volumeStr
								.replaceAll(",", ""));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				totalData.agentDatas.add(data);
			}

		} catch (JSONException e) {
			totalData = null;
			e.printStackTrace();
		}
		return totalData;
	}

	/**
	 * Requires rc "000" and the keys catid, ymlist, slist, mw and stk; a missing one makes the
	 * method return null. slist alternates between two kinds of entry, so every array is half its
	 * length and slist is expected to hold an even number of entries.
	 */
	public static OptionData parseOptionData(String jsonString) {

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");
			String rc = jRoot.getString("rc");
			if (!rc.equals("000")) {
				return null;
			}

			String mdPeriod = jRoot.getString("catid");

			JSONArray jOPTList = jRoot.getJSONArray("ymlist");

			JSONArray jStockList = jRoot.getJSONArray("slist");

			OptionData optionData = new OptionData();
			optionData.setOptionType(jStockList.length() / 2);
			optionData.setDays(jStockList.length() / 2);

			String[] optionTypes = new String[jOPTList.length()];
			for (int i = 0; i < optionTypes.length; i++) {
				optionTypes[i] = jOPTList.getJSONObject(i)
						.getString("mw");
			}

			// This first call passes the "mw" values from ymlist. setMonths is called again
			// further down with the odd-position codes from slist.
			optionData.setMonths(optionTypes);

			String underlyingCode = jRoot.getString("mw");
			optionData.setUnderlyingCode(underlyingCode);

			STKItem item = new STKItem();
			item.code = jRoot.getString("stk");

			optionData.setUnderlying(item);
			optionData.setPeriod(mdPeriod);

			String[] callNames = new String[jStockList.length() / 2];
			String[] strikes = new String[jStockList.length() / 2];
			String[] months = new String[jStockList.length() / 2];
			for (int i = 0; i < jStockList.length(); i++) {
				final STKItem stkItem = new STKItem();
				final String sid = jStockList.getJSONObject(i)
						.getString("sid");
				stkItem.code = sid;
				optionData.putName(i, sid);
				optionData.putItem(sid, stkItem);
				// Even positions give a call name from "d" and a strike code with its code index.
				// Odd positions give a month code with its type index. For example, with six
				// entries, position 4 fills callNames[2] and strikes[2], and position 5 fills
				// months[2]. Every code is also registered by position and as an item.
				if (i % 2 == 0) {
					callNames[i / 2] = jStockList.getJSONObject(i)
							.getString("d");
					strikes[i / 2] = stkItem.code;
					optionData.putCodeIndex(strikes[i / 2], i / 2);

				} else {
					months[(i - 1) / 2] = stkItem.code;
					optionData.putTypeIndex(months[(i - 1) / 2], (i - 1) / 2);

				}
			}
			optionData.setCallNames(callNames);
			optionData.setStrikes(strikes);
			optionData.setMonths(months);
			return optionData;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * rc and mid are copied when present but not checked. A reply without "list" returns null.
	 * Entries lacking "sid" or "w20" leave those fields at their defaults.
	 */
	public static ChartProvider parseSubscribeList(String jsonString) {
		ChartProvider chartProvider = new ChartProvider();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("rc")) {
				chartProvider.resultCode = jRoot.getString("rc");
			}

			if (jRoot.has("mid")) {
				chartProvider.marketId = jRoot.getString("mid");
			}

			if (jRoot.has("list") == false) {
				return null;
			}

			JSONArray jDetailList = jRoot.getJSONArray("list");

			chartProvider.items = new ArrayList<DialogHost>();

			for (int i = 0; i < jDetailList.length(); i++) {

				DialogHost subscribeItem = new DialogHost();

				if (((JSONObject) jDetailList.get(i)).has("sid")) {
					subscribeItem.code = ((JSONObject) jDetailList.get(i))
							.getString("sid");
				}

				if (((JSONObject) jDetailList.get(i)).has("w20")) {
					subscribeItem.w20 = ((JSONObject) jDetailList.get(i))
							.getString("w20");
				}

				chartProvider.items.add(subscribeItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			chartProvider = null;
		}
		return chartProvider;
	}

	/**
	 * Returns null for an empty reply, an rc other than "000" or an empty "tick" array. Every
	 * price goes through scaleByTag with the item's specialTag, whatever the market. Each "t" must
	 * be at least eight characters, year then month then day, optionally followed by hour and
	 * minute. The first tick decides whether the hour and minute lists exist, so all ticks must
	 * share its format.
	 */
	public static Chart2Data parseChart2Data(STKItem item, String jsonString) {

		if (jsonString == null || jsonString.length() == 0) {
			return null;
		}

		Chart2Data chartData = new Chart2Data();

		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONObject jRoot = jObject.getJSONObject("root");

			String rc = jRoot.getString("rc");
			if (rc.equals("000") == false) {
				return null;
			}

			String stk = jRoot.getString("stk");
			int cnts = jRoot.getInt("cnts");

			chartData.code = stk;
			chartData.count = cnts;

			JSONArray jList = jRoot.getJSONArray("tick");

			chartData.updated = false;

			if (jList.length() > 0) {
				String oldY = "";
				String oldM = "";
				int numy = 0;
				int numm = 0;

				for (int index = 0; index < jList.length(); index++) {
					JSONObject tick = jList.getJSONObject(index);

					String t = tick.getString("t");
					float o = Float.parseFloat(StockItemHelper.scaleByTag(item.specialTag, tick.getString("o")));
					float h = Float.parseFloat(StockItemHelper.scaleByTag(item.specialTag, tick.getString("h")));
					float l = Float.parseFloat(StockItemHelper.scaleByTag(item.specialTag, tick.getString("l")));
					float c = Float.parseFloat(StockItemHelper.scaleByTag(item.specialTag, tick.getString("c")));

					long v = 0;
					if (tick.has("v")) {
						v = ((tick.getString("v")).contains(".")) ? (long) Float.parseFloat(tick.getString("v")) : Long.parseLong(tick.getString("v"));
					}

					if (index == 0) {
						chartData.lineValues = new ArrayList<>();
						chartData.years = new ArrayList<String>();
						chartData.months = new ArrayList<String>();
						chartData.days = new ArrayList<String>();
						if(t.length() > 8) {
							chartData.hours = new ArrayList<String>();
							chartData.minutes = new ArrayList<String>();
						}
						chartData.yearCounts = new ArrayList<Integer>();
						chartData.monthCounts = new ArrayList<Integer>();
						chartData.opens = new ArrayList<Float>();
						chartData.highs = new ArrayList<Float>();
						chartData.highTexts = new ArrayList<String>();
						chartData.lows = new ArrayList<Float>();
						chartData.lowTexts = new ArrayList<String>();
						chartData.closes = new ArrayList<Float>();
						chartData.closeTexts = new ArrayList<String>();
						chartData.volumes = new ArrayList<Long>();

						oldY = t.substring(0, 4);
						oldM = t.substring(4, 6);

						if (index == jList.length() - 1) {
							chartData.yearCounts.add(Integer.valueOf(1));
						}

						if (index == jList.length() - 1) {
							chartData.monthCounts.add(Integer.valueOf(1));
						}

						numy = 1;
						numm = 1;
					} else {

						// yearCounts and monthCounts hold run lengths of consecutive ticks that
						// share a year or month. A run is emitted when the value changes, and the
						// last run is emitted at the final tick. For example, months 01, 01, 02
						// give monthCounts [2, 1]. A single tick gives [1] for both lists.
						if (!(oldY.equals(t.substring(0, 4)))) {
							oldY = t.substring(0, 4);
							chartData.yearCounts.add(Integer.valueOf(numy));
							numy = 1;
						} else {
							numy++;
						}

						if (index == jList.length() - 1) {
							chartData.yearCounts.add(Integer.valueOf(numy));
						}

						if (!(oldM.equals(t.substring(4, 6)))) {
							oldM = t.substring(4, 6);
							chartData.monthCounts.add(Integer.valueOf(numm));

							numm = 1;
						} else {
							numm++;
						}

						if (index == jList.length() - 1) {
							chartData.monthCounts.add(Integer.valueOf(numm));
						}
					}

					chartData.years.add(t.substring(0, 4));
					chartData.months.add(t.substring(4, 6));
					chartData.days.add(t.substring(6, 8));
					if(t.length()> 8) {
						chartData.hours.add(t.substring(8, 10));
						chartData.minutes.add(t.substring(10, 12));
					}
					chartData.opens.add(Float.valueOf(o));
					chartData.highs.add(Float.valueOf(h));
					chartData.highTexts.add(String.valueOf(h));
					chartData.lows.add(Float.valueOf(l));
					chartData.lowTexts.add(String.valueOf(l));
					chartData.closes.add(Float.valueOf(c));
					chartData.closeTexts.add(String.valueOf(c));
					chartData.volumes.add(Long.valueOf(v));

					// The first tick seeds the high, low and volume extremes. Later ticks replace
					// them only when strictly beyond them. The text copies are kept in step with
					// the numbers.
					if (index == 0) {
						chartData.maxHigh = h;
						chartData.maxHighText = String.valueOf(chartData.maxHigh);
						chartData.minLow = l;
						chartData.minLowText = String.valueOf(chartData.minLow);
						chartData.maxVolume = v;
					} else {
						if (h > chartData.maxHigh) {
							chartData.maxHigh = h;
							chartData.maxHighText = String.valueOf(chartData.maxHigh);
						}

						if (l < chartData.minLow) {
							chartData.minLow = l;
							chartData.minLowText = String.valueOf(chartData.minLow);
						}

						if (v > chartData.maxVolume) {
							chartData.maxVolume = v;
						}
					}

				}

			} else {
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return chartData;
	}
		
	/**
	 * QUERY makes the batch counts equal the number of records; PUSH fixes them at 1.
	 */
	public static StockBatch parseByType(ParserType type, byte[] response) {

		if (type == ParserType.QUERY) {
			return parseBytes(response, true);
		} else {
			return parseBytes(response, false);
		}

	}

	/**
	 * Returns null for a null, empty or JSON body. Every record gets a fresh STKItem, with the
	 * code preset when stockcode is non-empty; a "0000" tag in the record overrides it. Failed
	 * tags are dropped silently. Unlike the cache path, name2 is not rebuilt after all tags.
	 */
	public static StockBatch parseTelegramBody(String body, boolean isTotalCount, String stockcode) {
		if(body == null || body.length() <= 0 || body.startsWith("{\"")){
			return null;
			
		}
		
		StockBatch stockBatch = new StockBatch();
		String[] stockSplit = body.split(ParserTelegram.RECORD_SEPARATOR);
		// With isTotalCount false, both counts are 1 even when the body holds several records. For
		// example, three records give counts 3 and 3 on a query but 1 and 1 on a push.
		if (isTotalCount == true) {
			stockBatch.startIndex = stockSplit.length;
			stockBatch.totalCount = stockSplit.length;
		} else {
			stockBatch.startIndex = 1;
			stockBatch.totalCount = 1;
		}

		stockBatch.items = new ArrayList<STKItem>();
		STKItem item = new STKItem();		
		item.stkKey = new Bundle();
		stockSplit = body.split(ParserTelegram.RECORD_SEPARATOR);
		for (int i = 0; i < stockSplit.length; i++) {
			item = new STKItem();						
			item.stkKey = new Bundle();
			if (stockcode.isEmpty() == false) {                        
				item.code = stockcode;
			} 
			// The two tag separators are joined into a regex alternation, so either one ends a
			// token.
			String[] contentSplit = stockSplit[i].split(ParserTelegram.TAG_SEPARATOR
					+ "|" + ParserTelegram.ALT_TAG_SEPARATOR);

			for (int j = 0; j < contentSplit.length; j++) {						
				try {
					
					setSTKItemTag(contentSplit[j], item);
				} catch (Exception exception) {
				}
			}

			// Derived fields are refreshed before any price scaling, matching the order in
			// ItemCache.parseCachedItems.
			StockItemHelper.refreshDerivedFields(item);
			if (AppConfigHelper.isMarketType10(null, item)) {
				StockItemHelper.scaleItemPrices(item.specialTag, item);
			}

			stockBatch.items.add(item);
		}

		return stockBatch;
	}

	/**
	 * No code is preset, so each item's code comes only from its own "0000" tag.
	 */
	public static StockBatch parseBytes(byte[] response, boolean isTotalCount) {

		String body = PacketCodec2.decodeString(response);

		return parseTelegramBody(body, isTotalCount, "");
	}
        
        /**
         * Collects the trimmed "stk" of each "Hot" element, or "" when an element lacks it. A
         * missing root or "Hot" array returns null.
         */
        public static String[] parseHotStocks(String json)
        {
            String[] outputArr = null;
            try {
                JSONObject root = new JSONObject(json).getJSONObject("root");
                JSONArray hot = root.getJSONArray("Hot");
                int length = hot.length();
                outputArr = new String[length];

                for (int index = 0; index < length; index++) {
                    String stk = getJsonString(hot.get(index), "stk");
                    outputArr[index] = stk;
                }
                
            } catch (JSONException ex) {
                ex.printStackTrace();
                outputArr = null;
            }
            
            return outputArr;
        }

    /**
     * Requires rc "000" and an "item" array; otherwise it returns null. Each element contributes
     * its agent code and name, defaulting to "-". Any JSON failure also returns null.
     */
    public static NativeCMPointTechAgentDataSet parseTechAgentSet(String json) {
        NativeCMPointTechAgentDataSet dataSet = new NativeCMPointTechAgentDataSet();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject root = jsonObject.getJSONObject("root");
            if (root.has("rc")) {
				if (!("000".equals(root.getString("rc")))) {
					return null;
				}
			} else {
            	return null;
			}

            dataSet.title = root.optString("title", "-");
            dataSet.name = root.optString("n", "-");

            dataSet.agentData = new ArrayList<NativeCMPointTechAgentData>();

			JSONArray item = null;
            if (root.has("item")) {
            	item = root.getJSONArray("item");
			}

            if (item == null) return null;

			for (int i = 0; i < item.length(); i++) {
                NativeCMPointTechAgentData data = new NativeCMPointTechAgentData();
				JSONObject object = item.getJSONObject(i);

                data.agentCode = object.optString("a", "-");
                data.agentName = object.optString("b", "-");

                dataSet.agentData.add(data);
			}

            return dataSet;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

	/**
	 * tcnts fills pageIndex and cnts fills rowCount; both default to 0. Without "list", rows stays
	 * null. Which row layout is used depends on item.type and item.marketType, so both must be set
	 * before the call.
	 */
	public static TickData parseTickList(String jsonString, STKItem item) {
		TickData tickData = new TickData();

		try {
			JSONObject jObject = new JSONObject(jsonString);

			JSONObject jRoot = jObject.getJSONObject("root");

			if (jRoot.has("tcnts")) {
				tickData.pageIndex = Integer.parseInt(jRoot
						.getString("tcnts").trim());
			} else {
				tickData.pageIndex = 0;
			}

			if (jRoot.has("cnts")) {
				tickData.rowCount = Integer.parseInt(jRoot.getString(
						"cnts").trim());
			} else {
				tickData.rowCount = 0;
			}

			if (jRoot.has("stk")) {
				tickData.symbol = jRoot.getString("stk").trim();
			}

			JSONArray tickList = null;
			if (jRoot.has("list")) {
				tickList = jRoot.getJSONArray("list");
			}

			ArrayList<String[]> contents = null;

			if (tickList != null) {
				contents = new ArrayList<String[]>();
				int length = tickList.length();

				// Items of type "ZZ" in market "01" or "02" get nine-slot rows: time, five count
				// keys, "m", "d", and the difference between "d" and the item's yClose. For
				// example, d "105.5" with yClose "100" gives "5.5". Missing keys give "--".
				if (item.type.equals("ZZ") == true && (item.marketType.equals("01") == true || item.marketType.equals("02") == true)){
					for (int i = 0; i < length; i++) {
						String[] tick = new String[9];
						if (((JSONObject) tickList.get(i)).has("t")) {
							tick[TickData.flagZero] = (getJsonString(tickList.get(i), "t"));
						} else {
							tick[TickData.flagZero] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("upcnts")) {
							tick[TickData.flagOne] = (getJsonString(tickList.get(i), "upcnts"));
						} else {
							tick[TickData.flagOne] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("dncnts")) {
							tick[TickData.flagTwo] = (getJsonString(tickList.get(i), "dncnts"));
						} else {
							tick[TickData.flagTwo] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("tpcnts")) {
							tick[TickData.flagThree] = (getJsonString(tickList.get(i), "tpcnts"));
						} else {
							tick[TickData.flagThree] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("bpcnts")) {
							tick[TickData.flagFour] = (getJsonString(tickList.get(i), "bpcnts"));
						} else {
							tick[TickData.flagFour] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("norcnts")) {
							tick[TickData.flagFive] = (getJsonString(tickList.get(i), "norcnts"));
						} else {
							tick[TickData.flagFive] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("m")) {
							tick[TickData.extraSix] = (getJsonString(tickList.get(i), "m"));
						} else {
							tick[TickData.extraSix] = "--";
						}
						if (((JSONObject) tickList.get(i)).has("d")) {
							tick[TickData.extraSeven] = (getJsonString(tickList.get(i), "d"));
							((JSONObject) tickList.get(i)).getString("d").trim();
							Float current = Float.parseFloat(getJsonString(tickList.get(i), "d"));
							Float yClose = Float.parseFloat(item.yClose);
							Float diff = current-yClose;
							tick[TickData.extraEight] = String.valueOf(diff);
						} else {
							tick[TickData.extraSeven] = "--";
							tick[TickData.extraEight] = "--";
						}
						contents.add(tick);

					}
				}else {
					// All other items get eight-slot rows of t, b, s, d, cv, io and dno, with "--"
					// for missing keys and "NO" in fieldSix.
					for (int i = 0; i < length; i++) {
						String[] tick = new String[8];
						if (((JSONObject) tickList.get(i)).has("t")) {
							tick[TickData.fieldZero] = (getJsonString(tickList.get(i), "t"));
						} else {
							tick[TickData.fieldZero] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("b")) {
							tick[TickData.fieldOne] = (getJsonString(tickList.get(i), "b"));
						} else {
							tick[TickData.fieldOne] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("s")) {
							tick[TickData.fieldTwo] = (getJsonString(tickList.get(i), "s"));
						} else {
							tick[TickData.fieldTwo] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("d")) {
							tick[TickData.fieldThree] = (getJsonString(tickList.get(i), "d"));
						} else {
							tick[TickData.fieldThree] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("cv")) {
							tick[TickData.fieldFour] = (getJsonString(tickList.get(i), "cv"));
						} else {
							tick[TickData.fieldFour] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("io")) {
							tick[TickData.fieldFive] = (getJsonString(tickList.get(i), "io"));
						} else {
							tick[TickData.fieldFive] = "--";
						}

						if (((JSONObject) tickList.get(i)).has("dno")) {
							tick[TickData.fieldSeven] = (getJsonString(tickList.get(i), "dno"));
						} else {
							tick[TickData.fieldSeven] = "--";
						}

						// pageCount comes from the last row's dno, so that row is expected to
						// carry a numeric value.
						if (i == length-1) {
							tickData.pageCount = Integer.parseInt(tick[TickData.fieldSeven]);
						}

						tick[TickData.fieldSix] = "NO";
						contents.add(tick);
					}
				}
			}

			tickData.rows = contents;

		} catch (JSONException e) {
			e.printStackTrace();
			tickData = null;
		}
		return tickData;
	}

	/**
	 * Returns "001" for a null reply. It returns the trimmed rc when present, and "" when rc is
	 * absent or the text cannot be parsed.
	 */
	public static String parseReturnCode(String jsonString) {
		String rc = "";
		if (jsonString != null) {

			try {
				JSONObject jObject = new JSONObject(jsonString);
				JSONObject jRoot = jObject.getJSONObject("root");

				if (jRoot.has("rc")) {
					rc = jRoot.getString("rc").trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			rc = "001";
		}

		return rc;
	}


}
