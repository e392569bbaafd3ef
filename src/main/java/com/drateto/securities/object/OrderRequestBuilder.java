/*
 * Turns the order held in the shared currentOrder field into request strings for one of twelve
 * broker wire layouts. buildRequests upper-cases the form name and passes the kind index and
 * timestamp to the matching builder, then sets currentOrder back to null, so callers must assign a
 * fresh order before every call. Each builder branches on the kind index (new order, reduce,
 * change, price change, money transfer, reservation and so on) and appends fields in a fixed order
 * with its layout's separator. Results are a two-element array, usually two identical copies: the
 * fixed-width layout appends a padded login id to the second, the semicolon layout rewrites its
 * separators, and the comma layout widens every character. An unmatched kind yields an empty
 * array, two empty strings or, for the underscore layout, only its prefix.
 */
package com.drateto.securities.object;

import app.util.DebugLog;
import app.util.PasswordEncryptor;
import app.util.PrefStore;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.TPParameters;

public class OrderRequestBuilder {
	/**
	 * The five kind codes are compared by value only. classifyKind returns one of them, and
	 * buildTradeRequests uses the result to pick key spelling and which optional fields appear;
	 * codes 3 and 4 arise only from market code "06".
	 */
	private static int kindNone = 0; // 一般現貨
	private static int kindAfter = 1; // 盤後零股
	private static int kindShare = 2; // 零股
	private static int kindNormalEmg = 3; // 興櫃一般
	private static int kindShareEmg = 4; // 興櫃零股

	/**
	 * Single process-wide input slot that every builder reads. It must be set before
	 * buildRequests, which nulls it after dispatch, so a second call for a known form without
	 * reassigning it throws a NullPointerException at the first field read.
	 */
	public static OrderParams currentOrder;

	/**
	 * Classifies the order for buildTradeRequests. Market code "06" selects the emerging-board
	 * pair (normal gives 3, odd lot gives 4); any other code selects after-hours (1) or odd lot
	 * (2), and intraday odd lot also counts as 2. Unlisted combinations fall back to kindNone, so
	 * code "06" with S_MARKET_AFTER gives 0. Market code and market kind must be non-null because
	 * equals is called on them.
	 */
	private static int classifyKind(OrderParams order) {
		int kind = kindNone;
		if (!order.getMarketCode().equals("06")) {
			if (order.getMarketKind().equals("S_MARKET_AFTER")) {
				kind = kindAfter;
			} else if (order.getMarketKind().equals("S_MARKET_SHARE")
					|| order.getMarketKind().equals("S_MARKET_INTRADAY")) {
				kind = kindShare;
			}
		} else if (order.getMarketCode().equals("06")) {
			if (order.getMarketKind().equals("S_MARKET_NORMAL")) {
				kind = kindNormalEmg;
			} else if (order.getMarketKind().equals("S_MARKET_SHARE")) {
				kind = kindShareEmg;
			}
		}
		return kind;
	}

	/**
	 * Builds the CSC layout: numbered tag=value pairs joined by "|", always starting 00=1, with
	 * the family in tag 07 (S for kinds 1-3, F for futures kinds 4-7, G for kind 14). Broker id is
	 * split at index 3 for stock and 4 for futures into tags 08 and 09, and account at index 6
	 * into 17 and 18, so shorter values throw StringIndexOutOfBoundsException. Example: broker
	 * "12345" and account "12345678" on a stock kind give 08=123|09=45 and 17=123456|18=78. Kinds
	 * other than 1-7 and 14 return an empty array.
	 */
	private static String[] buildPipeRequests(String kindIndex, long timeStamp) {
		String[] raw = new String[0];
		if (kindIndex.equals("1")) {
			raw = new String[2];
			// Kind 1 is a new stock order, marked by 14=I. Tags 21 and 22 are the date and time of
			// the same timestamp with colons stripped, so both describe one instant.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=S");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 3) + "|09="
					+ currentOrder.getBrokerId().substring(3));
			buffer.append("|13=A|14=I|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			// Trade kinds 33 to 36 map to tag 27 values 0, 3, 4 and X; any other trade kind writes
			// no tag 27 rather than a default.
			if (currentOrder.getTradeKind() == 33) {
				buffer.append("|27=0");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("|27=3");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("|27=4");
			} else if (currentOrder.getTradeKind() == 36) {
				buffer.append("|27=X");
			}
			// Only normal, after-hours and odd-lot market kinds write tag 28; S_MARKET_INTRADAY
			// and any other kind leave it out.
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) {
				buffer.append("|28=0");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				buffer.append("|28=3");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				buffer.append("|28=2");
			}
			buffer.append("|29=" + currentOrder.getStockId());
			buffer.append("|30=" + currentOrder.getShareQuantity());
			// Price flags 49, 50, 53 and 51 send price 0 with an M8 type code of 9, 5, 3 or 1.
			// Only flag 52 sends the real stock price, with an empty M8, and any other flag writes
			// neither tag 31 nor M8.
			if (currentOrder.getPriceFlag() == 49) {
				buffer.append("|31=0");
				buffer.append("|M8=9");
			} else if (currentOrder.getPriceFlag() == 50) {
				buffer.append("|31=0");
				buffer.append("|M8=5");
			} else if (currentOrder.getPriceFlag() == 53) {
				buffer.append("|31=0");
				buffer.append("|M8=3");
			} else if (currentOrder.getPriceFlag() == 51) {
				buffer.append("|31=0");
				buffer.append("|M8=1");
			} else if (currentOrder.getPriceFlag() == 52) { // Limit
				buffer.append("|31=" + currentOrder.getStockPrice());
				buffer.append("|M8=");
			}
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("|32=B");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("|32=S");
			}
			// Both slots hold the same text in this layout, so a caller that picks either element
			// gets identical content.
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			raw = new String[2];
			// Reduction (14=D) and change (14=C, kind 3) reuse the kind-1 header and point at the
			// order being amended: tag 36 carries the original order number and tag 46 the
			// original transaction sequence. Kind 3 then adds the new share quantity as tag 37,
			// while kind 2 sends no quantity at all.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=S");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 3) + "|09="
					+ currentOrder.getBrokerId().substring(3));
			buffer.append("|13=A|14=D|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			buffer.append("|36=" + currentOrder.getOriginalOrderNo());
			buffer.append("|46=" + currentOrder.getOriginalTxSeq());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("3")) {
			// [委託改量]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=S");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 3) + "|09="
					+ currentOrder.getBrokerId().substring(3));
			buffer.append("|13=A|14=C|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			buffer.append("|36=" + currentOrder.getOriginalOrderNo());
			buffer.append("|46=" + currentOrder.getOriginalTxSeq());
			buffer.append("|37=" + currentOrder.getShareQuantity());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("4")) {
			// Kind 4 is a new futures or options order. It uses 07=F with O2=TIMEX, splits the
			// broker at index 4 instead of 3, and adds tag 10 holding the colon-stripped date from
			// index 6 onward, so that date text needs at least six characters; an eight-character
			// date leaves its last two.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=F|O2=TIMEX");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 4) + "|09="
					+ currentOrder.getBrokerId().substring(4));
			buffer.append("|10="
					+ PrefStore.formatDate(timeStamp).replaceAll(":", "")
							.substring(6));
			buffer.append("|13=A|14=I|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			// Price text "M" and "N" are markers rather than numbers: they map to tag 27 values 1
			// and 5 and force tag 31 to 0.000000 below. Any other text is treated as a limit price
			// (27=2) and sent as written in tag 31.
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("|27=1");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("|27=5");
			} else {
				buffer.append("|27=2");
			}
			// Tag 29 keeps only the first six characters of the settlement month, so a weekly
			// month such as "XXXXXXW2" is sent without its suffix; the suffix is folded into the
			// commodity code in tag 33 instead.
			buffer.append("|29=" + currentOrder.getSettlementMonth().substring(0, 6));
			buffer.append("|30=" + currentOrder.getQuantity()); // ,下單數量
			if (currentOrder.getPrice().equals("M")
					|| currentOrder.getPrice().equals("N")) {
				buffer.append("|31=0.000000");
			} else {
				buffer.append("|31=" + currentOrder.getPrice());
			}
			buffer.append("|32=" + currentOrder.getBuySell()); // ,買賣別(B買;S賣)
			// An empty or null strike price marks a futures order. With weekly contracts enabled
			// and a month containing "W", every "F" in the commodity id is replaced by the segment
			// after the first "W", so id "ABF" with month "XXXXXXW2" becomes "AB2". Options
			// instead send the code PrefStore.buildOptionCode builds from id and month.
			if (currentOrder.getStrikePrice() == null || currentOrder.getStrikePrice().equals("")) { // F
				String tempW = currentOrder.getCommodityId();
				if (ACCInfo.getInstance().isWeeklyContractEnabled() && (currentOrder.getSettlementMonth().contains("W"))) {
					tempW = currentOrder.getCommodityId().replace("F", currentOrder.getSettlementMonth().split("W")[1]);
				}
				buffer.append("|33=" + tempW);
			} else { // O
				buffer.append("|33="
						+ PrefStore.buildOptionCode(currentOrder.getCommodityId(), currentOrder.getSettlementMonth()));
			}
			// Order condition "", "1" and "2" become the O4/V5 flag pairs 0/0, 1/0 and 0/1. Any
			// other value writes neither flag; kind 7 repeats this same mapping.
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("|O4=0|V5=0");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("|O4=1|V5=0");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("|O4=0|V5=1");
			}
			// For options, an empty offset side means a single leg: V6, EL, V9, W0, W1 and EM are
			// sent empty and W2 is a zero placeholder. Otherwise those tags carry the offset
			// contract type, side, option code, six-character month, call/put and strike, and EM
			// reuses the main quantity as the offset quantity.
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) { // O
				if (currentOrder.getOffsetBuySell().equals("")) {
					buffer.append("|V6=");
					buffer.append("|34=" + currentOrder.getStrikePrice()); // ,選擇權履約價
					buffer.append("|V8=" + currentOrder.getCallPut());
					buffer.append("|EL=");
					buffer.append("|V9=");
					buffer.append("|W0=");
					buffer.append("|W1=");
					buffer.append("|W2=000000.0000");
					buffer.append("|EM=");
				} else {
					// A null offset contract type still writes V6 with no value, so V6 is present
					// in every two-leg option request.
					if (currentOrder.getOffsetContractType() != null) {
						buffer.append("|V6=" + currentOrder.getOffsetContractType());
					} else {
						buffer.append("|V6=");
					}
					buffer.append("|34=" + currentOrder.getStrikePrice()); // ,選擇權履約價
					buffer.append("|V8=" + currentOrder.getCallPut());
					buffer.append("|EL=" + currentOrder.getOffsetBuySell());
					buffer.append("|V9="
							+ PrefStore.buildOptionCode(currentOrder.getCommodityId(),
									currentOrder.getOffsetSettlementMonth()));
					// The offset settlement month must have at least six characters here, or
					// substring(0, 6) throws StringIndexOutOfBoundsException.
					buffer.append("|W0=" + currentOrder.getOffsetSettlementMonth().substring(0, 6));
					buffer.append("|W1=" + currentOrder.getOffsetCallPut());
					buffer.append("|W2=" + currentOrder.getOffsetStrikePrice());
					buffer.append("|EM=" + currentOrder.getQuantity());
				}
				// Position labels 新倉, 平倉 and 當沖 map to W3 values 0, 1 and 2. Any other label,
				// including an empty one, sends W3 with no value, and the futures branch below
				// applies the same mapping.
				if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
					buffer.append("|W3=0"); // 新倉
				} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
					buffer.append("|W3=1"); // 平倉
				} else if (currentOrder.getPositionType().equals("\u7576\u6c96")) {
					buffer.append("|W3=2"); // 當沖
				} else {
					buffer.append("|W3=");
				}
			} else {
				// Futures spreads add W0, EL and V9 only when an offset side exists. V9 applies
				// the same weekly "F" substitution as tag 33 but driven by the offset month, so
				// the two legs can name different weekly contracts.
				if (!currentOrder.getOffsetBuySell().equals("")) {
					buffer.append("|W0="
							+ currentOrder.getOffsetSettlementMonth().substring(0, 6));
					buffer.append("|EL=" + currentOrder.getOffsetBuySell());
					String tempW = currentOrder.getCommodityId();
					if (ACCInfo.getInstance().isWeeklyContractEnabled() && (
							currentOrder.getOffsetSettlementMonth().contains("W"))) {
						tempW = currentOrder.getCommodityId().replace("F", currentOrder.getOffsetSettlementMonth().split("W")[1]);
					}
					buffer.append("|V9=" + tempW);
				}
				if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
					buffer.append("|W3=0"); // 新倉
				} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
					buffer.append("|W3=1"); // 平倉
				} else if (currentOrder.getPositionType().equals("\u7576\u6c96")) {
					buffer.append("|W3=2"); // 當沖
				} else {
					buffer.append("|W3=");
				}
				// Only the futures branch ends with a trailing "|", so futures and option kind-4
				// strings differ in their last character.
				buffer.append("|");
			}

			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("5")) {
			// [複式-減量]
			raw = new String[2];
			// Futures reduction (kind 5), change (kind 6) and price change (kind 7) share a header
			// with 07=F and place V4 after tag 15. Tag 36 comes from getTxSeq and tag 46 from
			// getOrderNo, the opposite pairing from stock kinds 2 and 3, which read
			// getOriginalOrderNo into 36 and getOriginalTxSeq into 46.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=F|O2=TIMEX");
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 4) + "|09="
					+ currentOrder.getBrokerId().substring(4));
			buffer.append("|13=A|14=D|15=0");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			buffer.append("|36=" + currentOrder.getTxSeq());
			buffer.append("|46=" + currentOrder.getOrderNo());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("6")) {
			// [複式-改量]
			raw = new String[2];
			// Kind 6 differs from kind 5 only in its action letter C and in appending the new lot
			// count as tag 37.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=F|O2=TIMEX");
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 4) + "|09="
					+ currentOrder.getBrokerId().substring(4));
			buffer.append("|13=A|14=C|15=0");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			buffer.append("|36=" + currentOrder.getTxSeq());
			buffer.append("|46=" + currentOrder.getOrderNo());
			buffer.append("|37=" + currentOrder.getQuantity());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("7")) {
			// [複式-改價]
			raw = new String[2];
			// Kind 7 uses action 14=3 and resends quantity, price type and price with the same M/N
			// mapping as kind 4, followed by the order-condition flags.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=F|O2=TIMEX");
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 4) + "|09="
					+ currentOrder.getBrokerId().substring(4));
			buffer.append("|13=A|14=3|15=0");
			buffer.append("|V4=" + currentOrder.getIp());
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			buffer.append("|36=" + currentOrder.getTxSeq());
			buffer.append("|46=" + currentOrder.getOrderNo());
			buffer.append("|30=" + currentOrder.getQuantity()); // ,下單數量
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("|27=1");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("|27=5");
			} else {
				buffer.append("|27=2");
			}
			if (currentOrder.getPrice().equals("M")
					|| currentOrder.getPrice().equals("N")) {
				buffer.append("|31=0.000000");
			} else {
				buffer.append("|31=" + currentOrder.getPrice());
			}
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("|O4=0|V5=0");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("|O4=1|V5=0");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("|O4=0|V5=1");
			}
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("14")) {
			// [複委託新單] the fields GoOrderPage sets: broker, login, account, item and side
			raw = new String[2];
			// Kind 14 uses family G, has no V4 tag, and sends only identity, timestamp, stock id
			// and side. A buy-sell value other than 65 or 66 leaves tag 32 out.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=G");
			buffer.append("|08=" + currentOrder.getBrokerId().substring(0, 3) + "|09="
					+ currentOrder.getBrokerId().substring(3));
			buffer.append("|13=A|14=I|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			buffer.append("|17=" + currentOrder.getAccount().substring(0, 6) + "|18="
					+ currentOrder.getAccount().substring(6));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=GPHONE|24=p");
			buffer.append("|29=" + currentOrder.getStockId());
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("|32=B");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("|32=S");
			}
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		}
		return raw;
	}

	/**
	 * Builds the DCN layout: comma-separated positional fields without the timestamp. Each result
	 * goes through toWideString, so every character is followed by a NUL and the strings are twice
	 * their logical length. A field a branch skips (an unmapped market kind, market code or side)
	 * drops its comma too, which shifts every later field one position left. Supported kinds are
	 * 1-11 and 14-16; any other returns an empty array.
	 */
	private static String[] buildCommaRequests(String kindIndex) {
		String[] raw = new String[0];
		if (kindIndex.equals("1")) {
			// Kind 1, a new stock order, starts with field 0 and then the market kind code 0, 20
			// or 30. S_MARKET_INTRADAY is not mapped here and writes nothing.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0" + ",");
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) { // 代入市場別
				buffer.append("0" + ",");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				buffer.append("20" + ",");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				buffer.append("30" + ",");
			}
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			String orderMaker = currentOrder.getMarketCode();
			// Market codes 01, 02 and 06 become TAIEX, TAISDAQ and TAIEMG; any other code writes
			// no exchange field.
			if (orderMaker.equals("01")) {
				buffer.append("TAIEX" + ",");
			} else if (orderMaker.equals("02")) {
				buffer.append("TAISDAQ" + ",");
			} else if (orderMaker.equals("06")) {
				buffer.append("TAIEMG" + ",");
			}
			buffer.append(currentOrder.getStockId() + ",");
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("1" + ",");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("2" + ",");
			}
			buffer.append(currentOrder.getShareQuantity() + ",");
			// A stock price of exactly "0" is sent as an empty field; "0.0" or any other text is
			// sent as written.
			buffer.append((currentOrder.getStockPrice().equals("0") ? "" : currentOrder
					.getStockPrice()) + ",");
			// Price type defaults to 0 and maps flags 49, 51, 53 and 50 to 1, 2, 10 and 21. The
			// after-hours check runs last and overrides any flag, so flag 49 on S_MARKET_AFTER is
			// sent as 21.
			String prt = "0";
			if (currentOrder.getPriceFlag() == 49) {
				prt = "1";
			} else if (currentOrder.getPriceFlag() == 51) {
				prt = "2";
			} else if (currentOrder.getPriceFlag() == 53) {
				prt = "10";
			} else if (currentOrder.getPriceFlag() == 50) {
				prt = "21";
			}
			if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				prt = "21";
			}
			buffer.append(prt + ",");
			// Trade kind is the last field and has no trailing comma. A value outside 33-36 leaves
			// the record ending in the comma after the price type.
			if (currentOrder.getTradeKind() == 33) {
				buffer.append("0");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("3");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("4");
			} else if (currentOrder.getTradeKind() == 36) {
				buffer.append("10");
			}

			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			raw = new String[2];
			// Kind 2 (reduce) starts with 30 and sends the market kind unconverted, then trade
			// date, original order number, original transaction sequence and broker id, with no
			// quantity.
			StringBuffer buffer = new StringBuffer();
			buffer.append("30,");
			buffer.append(currentOrder.getMarketKind() + ","); // 代入市場別
			buffer.append(currentOrder.getTradeDate() + ",");
			buffer.append(currentOrder.getOriginalOrderNo() + ",");
			buffer.append(currentOrder.getOriginalTxSeq() + ",");
			buffer.append(currentOrder.getBrokerId());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("3")) {
			// [委託改量]
			raw = new String[2];
			// Kind 3 starts with 20, repeats kind 2's fields, and appends the new share quantity
			// as the last field.
			StringBuffer buffer = new StringBuffer();
			buffer.append("20,");
			buffer.append(currentOrder.getMarketKind() + ",");
			buffer.append(currentOrder.getTradeDate() + ",");
			buffer.append(currentOrder.getOriginalOrderNo() + ",");
			buffer.append(currentOrder.getOriginalTxSeq() + ",");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getShareQuantity()); // 改後數量
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("4")) {
			// [委託新單] (期貨、選擇權)
			raw = new String[2];
			// Kind 4 is a new futures or options order. A non-empty strike price selects options
			// (product field 2, local type O), otherwise futures (1, F); the exchange field is
			// fixed to TAIMEX.
			StringBuffer buffer = new StringBuffer();
			buffer.append("0" + ",");
			String commodityType;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				buffer.append("2" + ","); // 選擇權
				commodityType = "O";
			} else {
				buffer.append("1" + ","); // 期貨
				commodityType = "F";
			}

			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append("TAIMEX" + ",");

			if (commodityType.equals("F")) { // 商品別
				// With weekly contracts enabled, the futures product is FI plus commodity id plus
				// any weekly suffix. When an offset month is present and either month is weekly, a
				// second product follows after "|": id "AB", month "XXXXXXW1" and offset "YYYYYY"
				// produce "FIAB1|FIAB". If neither month is weekly, only one product is sent even
				// for a spread.
				if (ACCInfo.getInstance().isWeeklyContractEnabled()) {
					buffer.append("FI");
					buffer.append(currentOrder.getCommodityId());
					if (currentOrder.getSettlementMonth().contains("W")) { // 週契約
						buffer.append(currentOrder.getSettlementMonth().split("W")[1]);
					}
					if (!currentOrder.getOffsetSettlementMonth().equals("")
							&& (currentOrder.getSettlementMonth().contains("W")
									|| currentOrder.getOffsetSettlementMonth().contains("W"))) {
						buffer.append("|");
						buffer.append("FI");
						buffer.append(currentOrder.getCommodityId());
						if (currentOrder.getOffsetSettlementMonth().contains("W")) {
							buffer.append(currentOrder.getOffsetSettlementMonth().split("W")[1]);
						}
					}
					buffer.append(",");
				} else {
					buffer.append("FI" + currentOrder.getCommodityId() + ",");
				}
			} else if (currentOrder.getOffsetSettlementMonth().equals("")) {
				// Options send one code when there is no offset month or both months match. For
				// different months both codes are built and joined by "|", unless buildOptionCode
				// returns the same code for both.
				buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(),
						currentOrder.getSettlementMonth()) + ",");
			} else if (currentOrder.getOffsetSettlementMonth().equals(currentOrder.getSettlementMonth())) {
				// 新倉與平倉同商品
				buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(),
						currentOrder.getSettlementMonth()) + ",");
			} else if (!currentOrder.getOffsetSettlementMonth().equals("")
					&& !currentOrder.getOffsetSettlementMonth().equals(currentOrder.getSettlementMonth())) {
				// 新倉與平倉為不同商品
				String firstProduct = PrefStore.buildOptionCode(currentOrder.getCommodityId(),
						currentOrder.getSettlementMonth());
				String lastProduct = PrefStore.buildOptionCode(currentOrder.getCommodityId(),
						currentOrder.getOffsetSettlementMonth());
				if (firstProduct.equals(lastProduct)) {
					buffer.append(firstProduct + ",");
				} else {
					buffer.append(firstProduct + "|" + lastProduct + ",");
				}
			}
			buffer.append(currentOrder.getSettlementMonth().substring(0, 6) + ",");
			if (commodityType.equals("O")) {
				// Strike prices without a dot are multiplied by 10 as integers, while those with a
				// dot simply lose the dot: "17000" gives "170000" and "17000.5" gives "170005".
				// Dotless text that is not an integer makes Integer.parseInt throw
				// NumberFormatException.
				String optionRuntime = currentOrder.getStrikePrice();
				String optionPrice;
				if (optionRuntime.indexOf(".") == -1) {
					optionPrice = Integer.toString(Integer.parseInt(optionRuntime) * 10);
				} else {
					int dotIndex = optionRuntime.indexOf(".");
					optionPrice = optionRuntime.substring(0, dotIndex)
							+ optionRuntime.substring(dotIndex + 1,
									optionRuntime.length());
				}
				buffer.append(optionPrice + ",");
				// Call/put C and P map to 1 and 2; any other value omits the field and its comma.
				if (currentOrder.getCallPut().equals("C")) {
					buffer.append("1" + ","); // 1:call
				} else if (currentOrder.getCallPut().equals("P")) {
					buffer.append("2" + ","); // 2:put
				}
			} else {
				buffer.append("0" + "," + "0" + ",");
			}

			// Side B maps to 1 and every other value, including empty, maps to 2.
			if (currentOrder.getBuySell().equals("B")) {
				buffer.append("1" + ","); // 1:Buy
			} else {
				buffer.append("2" + ","); // 2:Sell
			}

			// A non-empty offset side adds a four-field second leg. Futures send offset month, 0,
			// 0 and the side; options send offset month, the offset strike scaled as above,
			// call/put and the side. Without an offset side, four zero fields keep the record
			// length the same.
			if (!currentOrder.getOffsetBuySell().equals("")) { // 有平倉商品
				if (commodityType.equals("F")) {
					buffer.append(currentOrder.getOffsetSettlementMonth().substring(0, 6) + ",");
					buffer.append("0" + ",");
					buffer.append("0" + ",");
				} else {
					buffer.append(currentOrder.getOffsetSettlementMonth().substring(0, 6) + ",");
					String offsetRuntime = currentOrder.getOffsetStrikePrice();
					String offsetPrice;
					if (offsetRuntime.indexOf(".") == -1) {
						offsetPrice = Integer.toString(Integer.parseInt(offsetRuntime) * 10);
					} else {
						int dotIndex = offsetRuntime.indexOf(".");
						offsetPrice = offsetRuntime.substring(0, dotIndex)
								+ offsetRuntime.substring(dotIndex + 1,
										offsetRuntime.length());
					}
					buffer.append(offsetPrice + ","); // 平倉選擇權履約價
					if (currentOrder.getOffsetCallPut().equals("C")) {
						buffer.append("1" + ",");
					} else if (currentOrder.getOffsetCallPut().equals("P")) {
						buffer.append("2" + ",");
					}
				}
				// Offset side B and S map to 1 and 2; any other non-empty value writes nothing.
				if (currentOrder.getOffsetBuySell().equals("B")) {
					buffer.append("1" + ",");
				} else if (currentOrder.getOffsetBuySell().equals("S")) {
					buffer.append("2" + ",");
				}
			} else {
				buffer.append("0" + ",");
				buffer.append("0" + ",");
				buffer.append("0" + ",");
				buffer.append("0" + ",");
			}

			// Price "M" and "N" leave the price field empty and put 10 or 15 in the price-type
			// field; other prices are sent as written with type 0.
			buffer.append(currentOrder.getQuantity() + ","); // 委託數量
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("" + ",");
				buffer.append("10" + ",");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("" + ",");
				buffer.append("15" + ",");
			} else {
				buffer.append(currentOrder.getPrice() + ",");
				buffer.append("0" + ",");
			}

			// Position labels 新倉, 平倉 and 當沖 give 0, 1 and 4; any other label gives 2.
			if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
				buffer.append("0" + ",");
			} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
				buffer.append("1" + ",");
			} else if (currentOrder.getPositionType().equals("\u7576\u6c96")) {
				buffer.append("4" + ",");
			} else {
				buffer.append("2" + ",");
			}
			// Order condition is the final field with no trailing comma: "" gives 0, "1" gives 10
			// and "2" gives 20. Any other value leaves the record ending in a comma.
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("0"); // 委託條件
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("10");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("20");
			}
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("5")) {
			// [複式-減量]
			raw = new String[2];
			// Kind 5 (spread reduce) starts with 30, maps order type F to 1 and anything else to
			// 2, then sends transaction sequence, order number and broker id.
			StringBuffer buffer = new StringBuffer();

			buffer.append("30,");
			if (currentOrder.getOrderType().equals("F")) {
				buffer.append("1,"); // 1:期貨
			} else {
				buffer.append("2,"); // 2:Options
			}
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo() + ",");
			buffer.append(currentOrder.getBrokerId());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("6")) {
			// [複式-改量]
			raw = new String[2];
			// Kind 6 matches kind 5 except for the leading code 20 and the changed quantity
			// appended last.
			StringBuffer buffer = new StringBuffer();

			buffer.append("20,");
			if (currentOrder.getOrderType().equals("F")) {
				buffer.append("1,"); // 1:期貨
			} else {
				buffer.append("2,"); // 2:Options
			}
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo() + ",");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getQuantity()); // 委託變更數量
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("7")) {
			// [複式-改價]
			raw = new String[2];
			// Kind 7 (price change) starts with 15 and the order-condition code, then type,
			// sequence, order number, broker and account. Account already ends in a comma, so
			// market price "M" gives an empty price field followed by 10, as in "...,A1,,10",
			// while a limit price gives "...,A1,95.5,0".
			StringBuffer buffer = new StringBuffer();

			buffer.append("15,");
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("0,");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("10,");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("20,");
			}
			if (currentOrder.getOrderType().equals("F")) {
				buffer.append("1,"); // 1:期貨
			} else {
				buffer.append("2,"); // 2:Options
			}
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo() + ",");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("," + 10);
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("," + 15);
			} else {
				buffer.append(currentOrder.getPrice() + ",");
				buffer.append("0");
			}
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("8")) {
			// [入扣帳]
			raw = new String[2];
			// Kind 8 places account, amount, bank id, bank account, currency and broker between
			// fixed codes in fixed positions; the amount is sent unformatted.
			StringBuffer buffer = new StringBuffer();
			buffer.append("1,");
			buffer.append("10,");
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getAmount() + ",");
			buffer.append("0,");
			buffer.append("2,");
			buffer.append("1,");
			buffer.append("0,");
			buffer.append(currentOrder.getBankId() + ",");
			buffer.append(currentOrder.getBankAccount() + ",");
			buffer.append("0,");
			buffer.append("100,");
			buffer.append(currentOrder.getCurrency() + ",");
			buffer.append(currentOrder.getBrokerId());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("9")) {
			// Kind 9 sends account, bank account, transaction sequence and broker between the
			// fixed codes 10, 30 and 100.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("10,");
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append("30,");
			buffer.append(currentOrder.getBankAccount() + ",");
			buffer.append("100,");
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getBrokerId());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("10")) {
			// Kind 10 sends broker, account, stock id, share quantity and trade date after the
			// fixed pair 10,70.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("10,");
			buffer.append("70,");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getStockId() + ",");
			buffer.append(currentOrder.getShareQuantity() + ",");
			buffer.append(currentOrder.getTradeDate());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());

		} else if (kindIndex.equals("11")) {
			// Kind 11 references an existing entry by trade date, transaction sequence and order
			// number after the fixed codes 20, 11 and 70.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("20,");
			buffer.append("11,");
			buffer.append("70,");
			buffer.append(currentOrder.getTradeDate() + ",");
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo() + ",");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("14")) {
			// Kind 14 reads the string side from getBuySell (B or S to 1 or 2) rather than the
			// numeric stock side used by kind 1, and sends quantity and price unconverted before
			// two zero fields.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0,");
			buffer.append("0,");
			buffer.append("1,");
			buffer.append("10,");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ","); // 帳號
			buffer.append(currentOrder.getStockId() + ",");
			if (currentOrder.getBuySell().equals("B")) { // 買賣別
				buffer.append("1,");
			} else if (currentOrder.getBuySell().equals("S")) {
				buffer.append("2,");
			}
			buffer.append(currentOrder.getQuantity() + ",");
			buffer.append(currentOrder.getPrice() + ",");
			buffer.append("0,");
			buffer.append("0");
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("15")) {
			// Kind 15 identifies its target only by the original order number, after broker and
			// account.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("30,");
			buffer.append("0,");
			buffer.append("1,");
			buffer.append("10,");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ","); // 帳號
			buffer.append(currentOrder.getOriginalOrderNo());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		} else if (kindIndex.equals("16")) {
			// Kind 16 sends price and currency after broker and account, with a fixed 1 between
			// them.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0,");
			buffer.append("100,");
			buffer.append("1,");
			buffer.append("10,");
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ","); // 帳號
			buffer.append(currentOrder.getPrice() + ",");
			buffer.append("1,");
			buffer.append(currentOrder.getCurrency());
			raw[0] = toWideString(buffer.toString());
			raw[1] = toWideString(buffer.toString());
		}
		return raw;
	}

	/**
	 * Builds the ESUN layout: one underscore-joined record whose first field is
	 * currentOrder.defaultTab, or MIGPHONE when that is null or empty. Before checking the kind it
	 * reads the first account of the first user from UserGroup, so that lookup must succeed even
	 * for kinds 14 and 15, which never use it. The result always has two identical elements.
	 */
	private static String[] buildUnderscoreRequests(String kindIndex,
			long timeStamp) {
		String[] raw = new String[2];
		StringBuffer buffer = new StringBuffer();
		buffer.append((!TextUtils.isEmpty(currentOrder.defaultTab)) ? currentOrder.defaultTab : "MIGPHONE");
		buffer.append("_");
		UserDetailInfo udi = UserGroup.getInstance().getUserAt(0).getAccountList(0).get(0);
		// bidAndAc is the first listed user's broker id and account concatenated; it is sent
		// beside the order's own broker-plus-account, so both identities appear in the record.
		String bidAndAc = udi.getBid() + udi.getAc();
		// Kind 1, a new stock order, stamps formatDateTime(timeStamp, true) twice: once after the
		// accounts and once before the IP.
		if (kindIndex.equals("1")) { // 新單委託
			buffer.append("S");
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("N");
			buffer.append("_");
			// The checks run in order, so market kind takes priority over market code. An
			// emerging-board odd-lot order (code "06" with S_MARKET_SHARE) gets 3, not 4, and only
			// codes other than 06 reach the intraday test for 5; the default is 1.
			String stockEX = "1";
			if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				stockEX = "2";
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				stockEX = "3";
			} else if (currentOrder.getMarketCode().equals("06")) {
				stockEX = "4";
			} else if (currentOrder.getMarketKind().equals("S_MARKET_INTRADAY")) {
				stockEX = "5";
			}
			buffer.append(stockEX);
			buffer.append("_");
			// Trade kinds 34 and 35 give 3 and 4, 36 keeps the default A, and every other value,
			// including 33, gives 0.
			String tradeKind = "A";
			if (currentOrder.getTradeKind() == 34) {
				tradeKind = "3";
			} else if (currentOrder.getTradeKind() == 35) {
				tradeKind = "4";
			} else if (currentOrder.getTradeKind() != 36) {
				tradeKind = "0";
			}
			buffer.append(tradeKind);
			buffer.append("_");
			// Side 65 and 66 write B or S with a separator. Any other value writes neither, so the
			// stock id moves into the side's position.
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("B");
				buffer.append("_");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("S");
				buffer.append("_");
			}
			buffer.append(currentOrder.getStockId());
			buffer.append("_");
			buffer.append(currentOrder.getShareQuantity()); // 委託股數
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			// Price flags 49, 50, 51 and 55 map to 3, 1, 2 and 4. Flag 52 and any other flag give
			// 0, and the stock price in the next field is sent as written.
			String priceKind = "0";
			if (currentOrder.getPriceFlag() == 49) { // H
				priceKind = "3";
			} else if (currentOrder.getPriceFlag() == 50) { // -
				priceKind = "1";
			} else if (currentOrder.getPriceFlag() == 51) { // L
				priceKind = "2";
			} else if (currentOrder.getPriceFlag() == 55) {
				priceKind = "4";
			}
			buffer.append(priceKind);
			buffer.append("_");
			buffer.append(currentOrder.getStockPrice()); // 委託價
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			String tif = "R";
			if (currentOrder.getTimeInForce().equals("SO_ROD")) {
				tif = "R";
				buffer.append(tif);
				buffer.append("_");
			} else if (currentOrder.getTimeInForce().equals("SO_IOC")) {
				tif = "I";
				buffer.append(tif);
				buffer.append("_");
			} else if (currentOrder.getTimeInForce().equals("SO_FOK")) {
				tif = "F";
				buffer.append(tif);
				buffer.append("_");
			} else {
				tif = "R";
				buffer.append(tif);
				buffer.append("_");
			}
			buffer.append("0");
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp());
		} else if (kindIndex.equals("2")) { // 委託減量
			// Kind 2 (reduce) uses the trade date instead of the timestamp in the date position,
			// uses action D, and sends the market kind unconverted.
			buffer.append("S");
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(currentOrder.getTradeDate());
			buffer.append("_");
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("D");
			buffer.append("_");
			String exchangeKind = currentOrder.getMarketKind();
			buffer.append(exchangeKind); // 市場別
			buffer.append("_");
			// Trade kind is sent as its decimal text, so 99 becomes "A" while 34 is sent as "34",
			// unlike kind 1's code mapping.
			String ocIndicator = String.valueOf(currentOrder.getTradeKind());
			if (ocIndicator.equals("99")) {
				buffer.append("A");
				buffer.append("_");
			} else {
				buffer.append(ocIndicator);
				buffer.append("_");
			}
			// Here buy means stock side 1 and any other value means S. Kind 1 tests 65 and 66
			// instead, so the amend kinds expect a differently coded side.
			if (currentOrder.getStockBuySell() == 1) { // 買賣別
				buffer.append("B");
				buffer.append("_");
			} else {
				buffer.append("S");
				buffer.append("_");
			}
			buffer.append(currentOrder.getStockId());
			buffer.append("_");
			buffer.append(String.valueOf(currentOrder.getOrderLots()));
			buffer.append("_");
			buffer.append(currentOrder.getChangeLots());
			buffer.append("_");
			buffer.append(currentOrder.getPendingLots());
			buffer.append("_");
			buffer.append(currentOrder.getFilledLots());
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getTimeInForce());
			buffer.append("_");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp());
		} else if (kindIndex.equals("3")) { // 委託改量
			// Kind 3 (change) mirrors kind 2 with action C, and sends the trade kind without the
			// 99 mapping.
			buffer.append("S");
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(currentOrder.getTradeDate());
			buffer.append("_");
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("C");
			buffer.append("_");
			String exchangeKind = currentOrder.getMarketKind();
			buffer.append(exchangeKind); // 市場別
			buffer.append("_");
			String ocIndicator = String.valueOf(currentOrder.getTradeKind());
			buffer.append(ocIndicator);
			buffer.append("_");
			if (currentOrder.getStockBuySell() == 1) { // 買賣別
				buffer.append("B");
				buffer.append("_");
			} else {
				buffer.append("S");
				buffer.append("_");
			}
			buffer.append(currentOrder.getStockId());
			buffer.append("_");
			buffer.append(String.valueOf(currentOrder.getOrderLots()));
			buffer.append("_");
			// 零股市場別不換算股數
			String afterModifyQty;
			// Market kinds "3" and "5" send change lots unscaled; other kinds multiply by the lot
			// unit, so 2 lots at unit 1000 send 2000. Both values must parse as int, and a large
			// product overflows int without an error.
			if (currentOrder.getMarketKind().equals("3") || currentOrder.getMarketKind().equals("5")) {
				afterModifyQty = Integer.parseInt(currentOrder.getChangeLots()) + "";
			} else {
				afterModifyQty = (Integer.parseInt(currentOrder.getChangeLots()) * Integer.parseInt(currentOrder.getLotUnit())) + "";
			}
			buffer.append(afterModifyQty);
			buffer.append("_");
			buffer.append(currentOrder.getPendingLots());
			buffer.append("_");
			buffer.append(currentOrder.getFilledLots());
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getTimeInForce());
			buffer.append("_");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp());
		} else if (kindIndex.equals("A")) { // 委託改價
			// Kind A (price change) uses action P, sends 0 where kind 3 sends the new quantity,
			// and adds the modify condition before time in force.
			buffer.append("S");
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(currentOrder.getTradeDate());
			buffer.append("_");
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("P");
			buffer.append("_");
			String exchangeKind = currentOrder.getMarketKind();
			buffer.append(exchangeKind); // 市場別
			buffer.append("_");
			String ocIndicator = String.valueOf(currentOrder.getTradeKind());
			buffer.append(ocIndicator);
			buffer.append("_");
			if (currentOrder.getStockBuySell() == 1) { // 買賣別
				buffer.append("B");
				buffer.append("_");
			} else {
				buffer.append("S");
				buffer.append("_");
			}
			buffer.append(currentOrder.getStockId());
			buffer.append("_");
			buffer.append(String.valueOf(currentOrder.getOrderLots()));
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getPendingLots());
			buffer.append("_");
			buffer.append(currentOrder.getFilledLots());
			buffer.append("_");
			buffer.append(currentOrder.getModifyCondition());
			buffer.append("_");
			buffer.append(currentOrder.getTimeInForce());
			buffer.append("_");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp());
		} else if (kindIndex.equals("4")) {
			// Kind 4, a new futures or options order, starts with the order type instead of S, and
			// maps session "0" to 1, "1" to 2 and anything else to 0.
			buffer.append(currentOrder.getOrderType()); // 期權類別
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			if (currentOrder.getSession().equals("0")) {
				buffer.append("1");
				buffer.append("_");
			} else if (currentOrder.getSession().equals("1")) {
				buffer.append("2");
				buffer.append("_");
			} else {
				buffer.append("0");
				buffer.append("_");
			}
			buffer.append("N");
			buffer.append("_");
			// The O/F letter and the following S or D are written with no separator between them,
			// giving a two-letter field such as OS or FD.
			if (currentOrder.isOption()) {
				buffer.append("O"); // Option
			} else {
				buffer.append("F"); // Future
			}
			// Offset contract type "2" switches to D and sends the offset side; any other value,
			// null or empty, sends S with the main side. The strike code follows either way.
			if (!TextUtils.isEmpty(currentOrder.getOffsetContractType()) && (currentOrder.getOffsetContractType().equals("2"))) {
				buffer.append("D");
				buffer.append("_");
				buffer.append(currentOrder.getOffsetBuySell());
				buffer.append("_");
				buffer.append(currentOrder.getStrikeCode());
				buffer.append("_");
			} else {
				buffer.append("S");
				buffer.append("_");
				buffer.append(currentOrder.getBuySell());
				buffer.append("_");
				buffer.append(currentOrder.getStrikeCode());
				buffer.append("_");
			}
			buffer.append(currentOrder.getQuantity()); // 口數
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			// Price N and M become price types 2 and 1 and send price 0; any other price is type 0
			// and sent as written.
			String priceKind = currentOrder.getPrice();
			if (priceKind.equals("N")) {
				buffer.append("2");
				buffer.append("_");
			} else if (priceKind.equals("M")) {
				buffer.append("1");
				buffer.append("_");
			} else {
				buffer.append("0");
				buffer.append("_");
			}
			// 委託價
			if (priceKind.equals("N")
					|| priceKind.equals("M")) {
				buffer.append("0");
				buffer.append("_");
			} else {
				buffer.append(currentOrder.getPrice());
				buffer.append("_");
			}

			buffer.append("0");
			buffer.append("_");

			// An order condition that is empty or null gives R, "2" gives I, and every other
			// value, including "1", gives F.
			String orderKind = currentOrder.getOrderCondition(); // 委託條件
			if (TextUtils.isEmpty(orderKind)) {
				buffer.append("R");
				buffer.append("_"); // ROD
			} else if (orderKind.equals("2")) {
				buffer.append("I");
				buffer.append("_"); // IOC
			} else {
				buffer.append("F");
				buffer.append("_"); // FOK
			}
			// An empty position label writes no field and no separator, and an unrecognised
			// non-empty label does the same, so in both cases the following "0" takes the position
			// slot. The auto-position label sends a single space.
			String positionKind = currentOrder.getPositionType();
			if (!TextUtils.isEmpty(positionKind)) {
				if (positionKind.equals("\u81ea\u52d5\u5009")) {
					buffer.append(" "); // 自動倉
					buffer.append("_");
				} else if (positionKind.equals("\u65b0\u5009")) {
					buffer.append("O"); // 新倉
					buffer.append("_");
				} else if (positionKind.equals("\u5e73\u5009")) {
					buffer.append("C"); // 平倉
					buffer.append("_");
				} else if (positionKind.equals("\u7576\u6c96")) {
					buffer.append("7"); // 當沖
					buffer.append("_");
				}
			}
			buffer.append("0");
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp()); // IP
		} else if (kindIndex.equals("5")) {
			// Kinds 5, 6 and 7 amend a futures or options order with actions D, C and P. They send
			// order date, order mode, order side and the stored price type, position type and
			// condition as they are, without the code mappings kind 4 uses.
			buffer.append(currentOrder.getOrderType()); // 期權類別
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(currentOrder.getOrderDate());
			buffer.append("_");
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("D");
			buffer.append("_");
			buffer.append(currentOrder.getOrderSide());
			buffer.append("_");
			buffer.append(currentOrder.getBuySell());
			buffer.append("_");
			buffer.append(currentOrder.getCommodityId());
			buffer.append("_");
			// A complex flag of "N" inserts the offset side and offset commodity id after the main
			// commodity; any other flag omits both fields.
			if (currentOrder.getComplexFlag().equals("N")) {
				buffer.append(currentOrder.getOffsetBuySell());
				buffer.append("_");
				buffer.append(currentOrder.getOffsetCommodityId());
				buffer.append("_");
			}
			buffer.append(currentOrder.getQuantity());
			buffer.append("_");
			buffer.append(currentOrder.getTradeForm());
			buffer.append("_");
			buffer.append(currentOrder.getPriceType());
			buffer.append("_");
			buffer.append(currentOrder.getPrice());
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getOrderCondition());
			buffer.append("_");
			buffer.append(currentOrder.getPositionType());
			buffer.append("_");
			buffer.append(currentOrder.getTxSeq());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp()); // IP
		} else if (kindIndex.equals("6")) {
			buffer.append(currentOrder.getOrderType()); // 期權類別
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			// Kinds 6 and 7 replace a null or empty order date with 0, whereas kind 5 sends
			// getOrderDate unchanged.
			String orderDate = currentOrder.getOrderDate();
			if (TextUtils.isEmpty(orderDate)) {
				buffer.append("0");
				buffer.append("_");
			} else {
				buffer.append(orderDate);
				buffer.append("_");
			}
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("C");
			buffer.append("_");
			buffer.append(currentOrder.getOrderSide());
			buffer.append("_");
			buffer.append(currentOrder.getBuySell());
			buffer.append("_");
			buffer.append(currentOrder.getCommodityId());
			buffer.append("_");
			if (currentOrder.getComplexFlag().equals("N")) {
				buffer.append(currentOrder.getOffsetBuySell());
				buffer.append("_");
				buffer.append(currentOrder.getOffsetCommodityId());
				buffer.append("_");
			}
			buffer.append(currentOrder.getQuantity());
			buffer.append("_");
			buffer.append(currentOrder.getTradeForm());
			buffer.append("_");
			buffer.append(currentOrder.getPriceType());
			buffer.append("_");
			buffer.append(currentOrder.getPrice());
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getOrderCondition());
			buffer.append("_");
			buffer.append(currentOrder.getPositionType());
			buffer.append("_");
			buffer.append(currentOrder.getTxSeq());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp()); // IP
		} else if (kindIndex.equals("7")) {
			buffer.append(currentOrder.getOrderType()); // 期權類別
			buffer.append("_");
			buffer.append(bidAndAc);
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			String orderDate = currentOrder.getOrderDate();
			if (TextUtils.isEmpty(orderDate)) {
				buffer.append("0");
				buffer.append("_");
			} else {
				buffer.append(orderDate);
				buffer.append("_");
			}
			buffer.append(currentOrder.getOrderMode());
			buffer.append("_");
			buffer.append("P");
			buffer.append("_");
			buffer.append(currentOrder.getOrderSide());
			buffer.append("_");
			buffer.append(currentOrder.getBuySell());
			buffer.append("_");
			buffer.append(currentOrder.getCommodityId());
			buffer.append("_");
			if (currentOrder.getComplexFlag().equals("N")) {
				buffer.append(currentOrder.getOffsetBuySell());
				buffer.append("_");
				buffer.append(currentOrder.getOffsetCommodityId());
				buffer.append("_");
			}
			buffer.append(currentOrder.getQuantity());
			buffer.append("_");
			// Kind 7 writes 0 in the trade-form position that kinds 5 and 6 fill, and sends the
			// trigger price where they write 0.
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getPriceType());
			buffer.append("_");
			buffer.append(currentOrder.getPrice());
			buffer.append("_");
			buffer.append(currentOrder.getTriggerPrice());
			buffer.append("_");
			buffer.append(currentOrder.getOrderCondition());
			buffer.append("_");
			buffer.append(currentOrder.getPositionType());
			buffer.append("_");
			buffer.append(currentOrder.getTxSeq());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp()); // IP

		} else if (kindIndex.equals("14")) {
			// Kind 14 has no bidAndAc field and joins the stock id to the market code with a dot,
			// so "1234" and "X" give "1234.X".
			buffer.append(currentOrder.getOrderType());
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true)); // date
			buffer.append("_");
			buffer.append("N");
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getBuySell()); // 買賣別
			buffer.append("_");
			buffer.append(currentOrder.getStockId() + "." + currentOrder.getMarketCode());
			buffer.append("_");
			buffer.append(currentOrder.getQuantity());
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(currentOrder.getPrice());
			buffer.append("_");
			buffer.append("0");
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp());
		} else if (kindIndex.equals("15")) {
			// Kind 15 sends market kind, trade kind, side, stock id with market code, quantity,
			// change lots, price and transaction sequence. The date slot holds 0 when the trade
			// date is null or empty.
			buffer.append(currentOrder.getOrderType()); // 期權類別
			buffer.append("_");
			buffer.append(currentOrder.getBrokerId() + currentOrder.getAccount());
			buffer.append("_");

			if (TextUtils.isEmpty(currentOrder.getTradeDate())) {
				buffer.append("0");
				buffer.append("_");
			} else {
				buffer.append("date");
				buffer.append("_");
			}

			buffer.append("D");
			buffer.append("_");
			buffer.append(currentOrder.getMarketKind());
			buffer.append("_");
			buffer.append(currentOrder.getTradeKind());
			buffer.append("_");
			buffer.append(currentOrder.getBuySell()); // 買賣別
			buffer.append("_");
			buffer.append(currentOrder.getStockId() + "."
					+ currentOrder.getMarketCode());
			buffer.append("_");
			buffer.append(currentOrder.getQuantity());
			buffer.append("_");
			buffer.append(currentOrder.getChangeLots());
			buffer.append("_");
			buffer.append(currentOrder.getPrice());
			buffer.append("_");
			buffer.append(currentOrder.getTxSeq());
			buffer.append("_");
			buffer.append(PrefStore.formatDateTime(timeStamp, true));
			buffer.append("_");
			buffer.append(currentOrder.getIp());

		}

		raw[0] = buffer.toString();
		raw[1] = buffer.toString();
		return raw;
	}

	/**
	 * Builds the FSC layout: comma-separated positional fields with no encoding step. Kinds 1, 2,
	 * 3, A and 10 are supported; any other kind leaves both elements as empty strings rather than
	 * returning an empty array.
	 */
	private static String[] buildExchangeCsv(String kindIndex, long timeStamp) {

		String[] raw = new String[2];
		StringBuffer buffer = new StringBuffer();
		// Kind 1, a new stock order, sends 0, market kind code, broker, account, exchange, stock,
		// side, quantity, limit price, price type, trade kind and time in force.
		if (kindIndex.equals("1")) {
			buffer.append("0");
			buffer.append(",");
			// Market kind is compared by value. Any kind other than normal or odd-lot falls
			// through to 30.
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) { // 代入市場別
				buffer.append("0");
				buffer.append(",");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")
					|| currentOrder.getMarketKind().equals("S_MARKET_INTRADAY")) {
				buffer.append("20");
				buffer.append(",");
			} else {
				buffer.append("30");
				buffer.append(",");
			}
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			// Market code 01 gives TAIEX and 06 gives TAIEMG; every other code, including an empty
			// one, is sent as TAISDAQ.
			if (currentOrder.getMarketCode().equals("01")) { // market
				buffer.append("TAIEX");
				buffer.append(",");
			} else if (currentOrder.getMarketCode().equals("06")) {
				buffer.append("TAIEMG");
				buffer.append(",");
			} else {
				buffer.append("TAISDAQ");
				buffer.append(",");
			}
			buffer.append(currentOrder.getStockId());
			buffer.append(",");
			// Side 65 is buy (1) and every other value is sell (2), so an unset side is sent as
			// sell.
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append(1); // 買
				buffer.append(",");
			} else {
				buffer.append(2); // 賣
				buffer.append(",");
			}
			buffer.append(currentOrder.getShareQuantity());
			buffer.append(",");
			// Only price flag 52 carries the stock price; every other flag leaves the price field
			// empty but keeps its comma.
			if (currentOrder.getPriceFlag() == 52) { // limit
				buffer.append(currentOrder.getStockPrice());
				buffer.append(",");
			} else {
				buffer.append(",");
			}
			// Flags 49, 51 and 55 map to 1, 2 and 10, flags 53 and 50 both map to 21, and flag 52
			// and any other give 0.
			if (currentOrder.getPriceFlag() == 49) { // H
				buffer.append("1");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 51) { // L
				buffer.append("2");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 55) {
				buffer.append("10");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 53) {
				buffer.append("21");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 50) {
				buffer.append("21");
				buffer.append(",");
			} else {
				buffer.append("0");
				buffer.append(",");
			}
			// Trade kinds 36, 34 and 35 give 10, 3 and 4; every other value gives 0.
			if (currentOrder.getTradeKind() == 36) {
				buffer.append("10");
				buffer.append(",");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("3");
				buffer.append(",");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("4");
				buffer.append(",");
			} else {
				buffer.append("0");
				buffer.append(",");
			}
			// Time in force is the last field: ROD gives 0, FOK 10 and IOC 20. Any other value
			// leaves the record ending in a comma.
			if (currentOrder.getTimeInForce().equals("SO_ROD")) {
				buffer.append("0");
			} else if (currentOrder.getTimeInForce().equals("SO_FOK")) {
				buffer.append("10");
			} else if (currentOrder.getTimeInForce().equals("SO_IOC")) {
				buffer.append("20");
			}

		} else if (kindIndex.equals("2")) {
			// [委託減量]
			buffer.append("30");
			// Kinds 2, 3 and A send the original transaction sequence before the original order
			// number, the reverse of the DCN layout, followed by broker and account. Kind 3
			// appends the share quantity and kind A the new stock price.
			buffer.append(",");
			buffer.append(currentOrder.getMarketKind());
			buffer.append(",");
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
		} else if (kindIndex.equals("3")) {
			// [委託改量]
			buffer.append("20");
			buffer.append(",");
			buffer.append(currentOrder.getMarketKind());
			buffer.append(",");
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			buffer.append(currentOrder.getShareQuantity());
		} else if (kindIndex.equals("A")) {
			// [委託改價]
			buffer.append("15");
			buffer.append(",");
			buffer.append(currentOrder.getMarketKind());
			buffer.append(",");
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			buffer.append(currentOrder.getStockPrice());
		} else if (kindIndex.equals("10")) {
			// Kind 10 adds a reservation: fixed 0 and 70, start date, broker, account, raw market
			// code, stock, fixed 1, quantity, price and two trailing zeros.
			buffer.append("0");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");
			buffer.append(currentOrder.getStartDate());
			buffer.append(",");
			currentOrder.getReserveOrderDate();
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			buffer.append(currentOrder.getMarketCode());
			buffer.append(",");
			buffer.append(currentOrder.getStockId());
			buffer.append(",");
			buffer.append("1");
			buffer.append(",");
			buffer.append(currentOrder.getShareQuantity());
			buffer.append(",");
			buffer.append(currentOrder.getStockPrice());
			buffer.append(",");
			buffer.append("0");
			buffer.append(",");
			buffer.append("0");
		}

		raw[0] = buffer.toString();
		raw[1] = buffer.toString();

		return raw;
	}

	/**
	 * Builds the KTDS layout, which matches the FSC builder for kinds 1, 2 and 3 except that the
	 * kind-1 order condition is optional and differently joined. Kind A converts the market kind
	 * to a number, kind 10 always names TAIEX, and kind 11 is added. Unknown kinds give two empty
	 * strings.
	 */
	private static String[] buildLegacyCsv(String kindIndex, long timeStamp) {
		String[] raw = new String[2];
		StringBuffer buffer = new StringBuffer();

		if (kindIndex.equals("1")) {
			buffer.append("0");
			buffer.append(",");
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) { // 代入市場別
				buffer.append("0");
				buffer.append(",");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")
					|| currentOrder.getMarketKind().equals("S_MARKET_INTRADAY")) {
				buffer.append("20");
				buffer.append(",");
			} else {
				buffer.append("30");
				buffer.append(",");
			}
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			if (currentOrder.getMarketCode().equals("01")) { // market
				buffer.append("TAIEX");
				buffer.append(",");
			} else if (currentOrder.getMarketCode().equals("06")) {
				buffer.append("TAIEMG");
				buffer.append(",");
			} else {
				buffer.append("TAISDAQ");
				buffer.append(",");
			}
			buffer.append(currentOrder.getStockId());
			buffer.append(",");
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append(1); // 買
				buffer.append(",");
			} else {
				buffer.append(2); // 賣
				buffer.append(",");
			}
			buffer.append(currentOrder.getShareQuantity());
			buffer.append(",");
			if (currentOrder.getPriceFlag() == 52) { // limit
				buffer.append(currentOrder.getStockPrice());
				buffer.append(",");
			} else {
				buffer.append(",");
			}
			if (currentOrder.getPriceFlag() == 49) { // H
				buffer.append("1");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 51) { // L
				buffer.append("2");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 53) {
				buffer.append("21");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 50) {
				buffer.append("21");
				buffer.append(",");
			} else if (currentOrder.getPriceFlag() == 55) {
				buffer.append("10");
				buffer.append(",");
			} else {
				buffer.append("0");
				buffer.append(",");
			}
			// Trade kind is written without a trailing comma, so when order conditions are
			// disabled the record ends here; when enabled, a comma and the condition code follow.
			if (currentOrder.getTradeKind() == 36) {
				buffer.append("10");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("3");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("4");
			} else {
				buffer.append("0");
			}
			// 委託條件
			if (ACCInfo.getInstance().isOrderConditionEnabled()) {
				// SO_ROD, SO_FOK and SO_IOC map to 0, 10 and 20; any other value sends an empty
				// field after the comma.
				String orderCondition = "";
				if (currentOrder.getTimeInForce().equals("SO_ROD")) {
					orderCondition = "0"; // ROD
				} else if (currentOrder.getTimeInForce().equals("SO_FOK")) {
					orderCondition = "10"; // FOK
				} else if (currentOrder.getTimeInForce().equals("SO_IOC")) {
					orderCondition = "20"; // IOC
				}
				buffer.append(",");
				buffer.append(orderCondition);
			}
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			buffer.append("30");
			buffer.append(",");
			buffer.append(currentOrder.getMarketKind());
			buffer.append(",");
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
		} else if ("3".equals(kindIndex)) {
			// [委託改量]
			buffer.append("20");
			buffer.append(",");
			buffer.append(currentOrder.getMarketKind());
			buffer.append(",");
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			buffer.append(currentOrder.getShareQuantity());
		} else if ("A".equals(kindIndex)) {
			// [委託改價]
			buffer.append("15");
			buffer.append(",");
			// Unlike the FSC price change, the market kind is converted here: S_MARKET_NORMAL to
			// 0, S_MARKET_SHARE to 20, and anything else, including intraday, to 30.
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) {
				buffer.append("0");
				buffer.append(",");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				buffer.append("20");
				buffer.append(",");
			} else {
				buffer.append("30");
				buffer.append(",");
			}
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			buffer.append(currentOrder.getStockPrice());
		} else if (kindIndex.equals("10")) {
			buffer.append("0");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");
			buffer.append(currentOrder.getStartDate());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
			buffer.append(",");
			// The exchange is fixed to TAIEX regardless of the order's market code.
			buffer.append("TAIEX");
			buffer.append(",");
			buffer.append(currentOrder.getStockId());
			buffer.append(",");
			buffer.append("1");
			buffer.append(",");
			buffer.append(currentOrder.getShareQuantity());
			buffer.append(",");
			buffer.append(currentOrder.getStockPrice());
			buffer.append(",");
			buffer.append("0");
			buffer.append(",");
			buffer.append("0");
		} else if (kindIndex.equals("11")) {
			// Kind 11 cancels a reservation by trade date, transaction sequence and order number,
			// in the same field order as DCN kind 11 minus its 11 code.
			buffer.append("20");
			buffer.append(",");
			buffer.append("70");
			buffer.append(",");
			buffer.append(currentOrder.getTradeDate());
			buffer.append(",");
			buffer.append(currentOrder.getTxSeq());
			buffer.append(",");
			buffer.append(currentOrder.getOrderNo());
			buffer.append(",");
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			buffer.append(currentOrder.getAccount());
		}
		raw[0] = buffer.toString();
		raw[1] = buffer.toString();
		return raw;
	}

	/**
	 * Builds the HNS layout: key=value pairs joined by "|", with the order-specific keys wrapped
	 * in parentheses and each kind ending with a sign_time built by formatTimestamp from
	 * PrefStore.formatTimestamp. Stock kinds use so=012 and broker-dash-account, while futures and
	 * money kinds 4-9 use so=65A and a six-plus-seven account built from the broker tail and the
	 * zero-padded account. Supported kinds are 1-12; others give two empty strings.
	 */
	private static String[] buildFormRequests(String kindIndex, long timeStamp) {
		String[] raw = new String[2];
		StringBuffer buffer = new StringBuffer();
		if (kindIndex.equals("1")) {
			buffer.append("so=");
			buffer.append("012");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");
			buffer.append("(");
			buffer.append("acno=");
			buffer.append(currentOrder.getBrokerId() + "-" + currentOrder.getAccount());
			buffer.append("|");
			buffer.append("cmp=");
			// Kind 1 pads the stock id with trailing spaces to six characters; longer ids pass
			// through unchanged.
			String tempStr = currentOrder.getStockId();
			buffer.append(padRight(6, tempStr));
			buffer.append("|");
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("bs=");
				buffer.append("B");
				buffer.append("|");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("bs=");
				buffer.append("S");
				buffer.append("|");
			}
			// Trade kinds 34 and 35 give order types 3 and 4; any other, including 36, gives 0.
			String orderType = "0";
			if (currentOrder.getTradeKind() == 34) {
				orderType = "3";
			} else if (currentOrder.getTradeKind() == 35) {
				orderType = "4";
			}
			buffer.append("ot=");
			buffer.append(orderType);
			buffer.append("|");
			// padNumber("7", price) scales the price by 100 and zero-pads it to seven digits, so
			// "12.5" becomes 1250 and then "0001250".
			String targetPrice = currentOrder.getStockPrice();
			buffer.append("pr=");
			buffer.append(padNumber("7", targetPrice));
			buffer.append("|");
			// Price type defaults to 2 for flag 52 and unknown flags, with 49, 51 and 50 mapping
			// to 9, 1 and 5; after-hours overrides any flag with "_".
			String printName = "2";
			if (currentOrder.getPriceFlag() == 49) { // H
				printName = "9";
			} else if (currentOrder.getPriceFlag() == 51) { // L
				printName = "1";
			} else if (currentOrder.getPriceFlag() == 50) { // -
				printName = "5";
			}
			if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				printName = "_";
			}
			buffer.append("prt=");
			buffer.append(printName);
			buffer.append("|");
			// The lot unit is parsed for every market, so it must be numeric even when unused.
			// Outside S_MARKET_SHARE the share count is divided by it with integer division, so
			// 2500 shares at 1000 per lot send 2 lots as "0002" and the remainder is dropped; a
			// lot unit of 0 throws ArithmeticException there.
			int shareCount = currentOrder.getShareQuantity();
			int singleOfLot = Integer.parseInt(currentOrder.getLotUnit()); // 每張股數
			if (!currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				shareCount = shareCount / singleOfLot;
			}
			buffer.append("onos=");
			// %04d pads to at least four digits but never truncates, so 12345 lots are sent as
			// five digits.
			String qtyPadding = String.format("%1$04d", shareCount);
			buffer.append(qtyPadding);
			buffer.append("|");
			String marketName = "0"; // 現貨
			if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) { // 盤後零股
				marketName = "3";
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) { // 零股
				marketName = "2";
			}
			buffer.append("ex=");
			buffer.append(marketName);
			// Emerging-board orders (code 06) add an empty broker key inside the group.
			if (currentOrder.getMarketCode().equals("06")) {
				buffer.append("|");
				buffer.append("broker=");
				buffer.append("");
			}
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			// formatTimestamp needs at least 14 characters from PrefStore.formatTimestamp and
			// throws StringIndexOutOfBoundsException if given fewer.
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("2") || kindIndex.equals("3")) {
			// Kinds 2 and 3 share one layout and differ only in tx=4 versus tx=3. Both send the
			// original order number, the share quantity padded to four digits as c_nos, and the
			// original transaction sequence.
			buffer.append("so=");
			buffer.append("012");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");
			buffer.append("(");
			buffer.append("acno=");
			buffer.append(currentOrder.getBrokerId() + "-" + currentOrder.getAccount());
			buffer.append("|");
			if (kindIndex.equals("2")) {
				buffer.append("tx=");
				buffer.append("4");
				buffer.append("|");
			} else if (kindIndex.equals("3")) {
				buffer.append("tx=");
				buffer.append("3");
				buffer.append("|");
			}
			buffer.append("ono=");
			buffer.append(currentOrder.getOriginalOrderNo());
			buffer.append("|");
			String qtyPadding = String.format("%1$04d", currentOrder.getShareQuantity());
			buffer.append("c_nos=");
			buffer.append(qtyPadding);
			buffer.append("|");
			buffer.append("txseq=");
			buffer.append(currentOrder.getOriginalTxSeq());
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("4")) {
			// [委託新單](期貨、選擇權)
			buffer.append("so=");
			// Kind 4, a new futures or options order, keys up to two legs with comm, cp, settlem,
			// bs and spri, suffix 1 for the main leg and 2 for the offset leg. Empty second-leg
			// values are filled with spaces or zeros, so every second-leg key is always present.
			buffer.append("65A");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");

			// The account number is the last six characters of the broker id, a dash, and the
			// account parsed as int and padded to seven digits, so account "12345" becomes
			// "0012345". A broker id under six characters or a non-numeric account throws.
			String tempData = currentOrder.getBrokerId();
			String tempData2 = String.format("%1$07d",
					Integer.parseInt(currentOrder.getAccount())); // 帳號
			buffer.append("(");
			buffer.append("acno=");
			buffer.append(tempData.substring(tempData.length() - 6,
					tempData.length())
					+ "-" + tempData2); // 6+7
			buffer.append("|");

			String commodityType;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				commodityType = "O";
			} else {
				commodityType = "F";
			}
			if (commodityType.equals("F")) {
				buffer.append("fo=");
				buffer.append("1");
				buffer.append("|");
			} else if (commodityType.equals("O")) {
				buffer.append("fo=");
				buffer.append("2");
				buffer.append("|");
			}
			buffer.append("bs20=");
			buffer.append(" ");
			buffer.append("|");
			buffer.append("trid20=");
			buffer.append("");
			buffer.append("|");
			if (commodityType.equals("F")) { // 商品代碼
				buffer.append("comm1=");
				// Futures with weekly contracts enabled append the segment after the first "W" of
				// the month to FI plus the commodity id, rather than replacing F as the CSC layout
				// does; options use buildOptionCode.
				if (ACCInfo.getInstance().isWeeklyContractEnabled()) {
					buffer.append("FI");
					buffer.append(currentOrder.getCommodityId());
					if (currentOrder.getSettlementMonth().contains("W")) { // 週契約
						buffer.append(currentOrder.getSettlementMonth().split("W")[1]);
					}
				} else {
					buffer.append("FI" + currentOrder.getCommodityId());
				}
				buffer.append("|");
			} else if (commodityType.equals("O")) {
				buffer.append("comm1=");
				buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(),
						currentOrder.getSettlementMonth()));
				buffer.append("|");
			}
			currentOrder.getCallPut();
			if (currentOrder.getCallPut() != null) {
				currentOrder.getCallPut().equals("");
			}
			buffer.append("cp1=");
			buffer.append(currentOrder.getCallPut());
			buffer.append("|");
			buffer.append("settlem1=");
			buffer.append(currentOrder.getSettlementMonth().substring(0, 6));
			buffer.append("|");
			buffer.append("bs1=");
			buffer.append(currentOrder.getBuySell());
			buffer.append("|");

			currentOrder.getStrikePrice();
			String buySignPrice;
			// A null or empty main strike gives zero, and otherwise the main strike is scaled.
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				buySignPrice = String.format("%1$012d",
						com.drateto.variable.utility.PriceFormatUtils.parseScaled(currentOrder.getStrikePrice()));
			} else {
				buySignPrice = String.format("%1$012d", 0);
			}
			// spri1 and spri2 are zero-padded to twelve digits with %012d, so parseScaled must
			// return an integral type or String.format throws IllegalFormatConversionException.
			buffer.append("spri1=");
			buffer.append(buySignPrice);
			buffer.append("|");

			buffer.append("comm2=");
			// With an offset month, comm2 carries a second product built like comm1 but from the
			// offset month; without one, comm2 is six spaces. Both paths write the trailing "|".
			if (currentOrder.getOffsetSettlementMonth() != null && !currentOrder.getOffsetSettlementMonth().equals("")) {
				if (commodityType.equals("F")) {
					if (ACCInfo.getInstance().isWeeklyContractEnabled()) {
						buffer.append("FI");
						buffer.append(currentOrder.getCommodityId());
						if (currentOrder.getOffsetSettlementMonth().contains("W")) { // 週契約
							buffer.append(currentOrder.getOffsetSettlementMonth().split("W")[1]);
						}
					} else {
						buffer.append("FI" + currentOrder.getCommodityId());
					}
					buffer.append("|");
				} else if (commodityType.equals("O")) {
					buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(),
							currentOrder.getOffsetSettlementMonth()));
					buffer.append("|");
				}
			} else {
				buffer.append("      ");
				buffer.append("|");
			}
			// cp2 and bs2 send a single space when the offset value is null or empty, and settlem2
			// sends six zeros, so single-leg orders keep every second-leg field non-empty.
			String option = currentOrder.getOffsetCallPut();
			if (currentOrder.getOffsetCallPut() == null || currentOrder.getOffsetCallPut().equals(""))
				option = " ";
			buffer.append("cp2=");
			buffer.append(option);
			buffer.append("|");

			currentOrder.getOffsetSettlementMonth();
			String tempData3;
			if (currentOrder.getOffsetSettlementMonth() != null && !currentOrder.getOffsetSettlementMonth().equals("")) {
				tempData3 = currentOrder.getOffsetSettlementMonth().substring(0, 6);
			} else {
				tempData3 = String.format("%1$06d", 0);
			}
			buffer.append("settlem2=");
			buffer.append(tempData3);
			buffer.append("|");

			String bs2 = currentOrder.getOffsetBuySell();
			if (currentOrder.getOffsetBuySell() == null || currentOrder.getOffsetBuySell().equals(""))
				bs2 = " ";
			buffer.append("bs2=");
			buffer.append(bs2);
			buffer.append("|");

			currentOrder.getOffsetStrikePrice();
			String sellSignPrice;
			if (currentOrder.getOffsetStrikePrice() != null && !currentOrder.getOffsetStrikePrice().equals("")) {
				sellSignPrice = String.format("%1$012d",
						com.drateto.variable.utility.PriceFormatUtils.parseScaled(currentOrder.getOffsetStrikePrice()));
			} else {
				sellSignPrice = String.format("%1$012d", 0);
			}
			buffer.append("spri2=");
			buffer.append(sellSignPrice);
			buffer.append("|");

			// Quantity goes through String.valueOf and Integer.parseInt before padding to four
			// digits; the round trip leaves the int value unchanged.
			String qty = String.valueOf(currentOrder.getQuantity());
			int qtyAtPadding = Integer.parseInt(qty);
			buffer.append("qty=");
			buffer.append(String.format("%1$04d", qtyAtPadding));
			buffer.append("|");

			// The minus sign is removed before scaling and padding to twelve digits and is
			// restored afterwards, so a padded "000000001250" from a negative price becomes
			// "-00000001250", still twelve characters. Markers M and N send twelve zeros.
			String realPrice = currentOrder.getPrice().replace("-", "");
			String pristr;
			if (currentOrder.getPrice().equals("M")) {
				pristr = String.format("%1$012d", 0);
			} else if (currentOrder.getPrice().equals("N")) {
				pristr = String.format("%1$012d", 0);
			} else {
				pristr = String.format("%1$012d",
						com.drateto.variable.utility.PriceFormatUtils.parseScaled(realPrice));
				DebugLog.log("pristr : " + pristr);
			}
			if (currentOrder.getPrice().contains("-")) {
				// negative price: sign replaces the first padding zero
				pristr = pristr.replaceFirst("0", "-");
			}
			buffer.append("pri=");
			buffer.append(pristr);
			buffer.append("|");

			// Order type is M for market, N for the N marker, and L for any other price.
			String orderType = "N";
			if (currentOrder.getPrice().equals("M")) {
				orderType = "M";
			} else if (!currentOrder.getPrice().equals("N")) {
				orderType = "L";
			}
			buffer.append("ot=");
			buffer.append(orderType);
			buffer.append("|");

			// Condition "" sends a space, "1" and "2" are sent as they are, and any other value
			// omits order_cond entirely.
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("order_cond=");
				buffer.append(" ");
				buffer.append("|");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("order_cond=");
				buffer.append("1");
				buffer.append("|");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("order_cond=");
				buffer.append("2");
				buffer.append("|");
			}

			// opennoffset is 0 for 新倉, 1 for 平倉 and a space otherwise. 當沖 is not mapped here; day
			// trading is signalled by dt_id from isDayTrade instead.
			String positionType;
			if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
				positionType = "0";
			} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
				positionType = "1";
			} else {
				positionType = " ";
			}
			buffer.append("opennoffset=");
			buffer.append(positionType); // 0:新倉、1:平倉
			buffer.append("|");

			String dayTradeMark;
			if (currentOrder.isDayTrade()) {
				dayTradeMark = "Y";
			} else {
				dayTradeMark = " ";
			}
			buffer.append("dt_id=");
			buffer.append(dayTradeMark);
			buffer.append(")");
			buffer.append("|");

			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
			// Only kind 4 ends with a trailing "|" after sign_time.
			buffer.append("|");
		} else if (kindIndex.equals("5") || kindIndex.equals("6")) {
			// [減量] or [改量]
			buffer.append("so=");
			// Kinds 5 and 6 put acno before odate and outside the parentheses, use tx_type 0 for
			// reduce and 1 for change, and send the quantity padded to four digits as cancel_qty
			// in both cases.
			buffer.append("65A");
			buffer.append("|");

			String tempData = currentOrder.getBrokerId();
			String tempData2 = String.format("%1$07d",
					Integer.parseInt(currentOrder.getAccount())); // 帳號
			buffer.append("acno=");
			buffer.append(tempData.substring(tempData.length() - 6,
					tempData.length())
					+ "-" + tempData2); // 6+7
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");
			if (kindIndex.equals("5")) {
				buffer.append("tx_type=");
				buffer.append("0");
				buffer.append("|");
			} else if (kindIndex.equals("6")) {
				buffer.append("tx_type=");
				buffer.append("1");
				buffer.append("|");
			}
			buffer.append("(");
			buffer.append("ono=");
			buffer.append(currentOrder.getOrderNo());
			buffer.append("|");
			String qtyPadding = String.format("%1$04d",
					currentOrder.getQuantity());
			buffer.append("cancel_qty=");
			buffer.append(qtyPadding);
			buffer.append("|");
			buffer.append("txseq=");
			buffer.append(currentOrder.getTxSeq());
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));

		} else if (kindIndex.equals("7")) {
			// Kind 7 (price change) uses tx_type 0 like kind 5 and scales the new price like kind
			// 4, but the minus is removed before scaling and not restored.
			buffer.append("so=");
			buffer.append("65A");
			buffer.append("|");

			String tempData = currentOrder.getBrokerId();
			String tempData2 = String.format("%1$07d",
					Integer.parseInt(currentOrder.getAccount())); // 帳號
			buffer.append("acno=");
			buffer.append(tempData.substring(tempData.length() - 6,
					tempData.length())
					+ "-" + tempData2); // 6+7
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");
			buffer.append("tx_type=");
			buffer.append("0");
			buffer.append("|");
			buffer.append("(");
			buffer.append("ono=");
			buffer.append(currentOrder.getOrderNo());
			buffer.append("|");
			String tempStr = currentOrder.getPrice();
			tempStr = tempStr.replace("-", "");
			String pristr;
			if (currentOrder.getPrice().equals("M")) {
				pristr = String.format("%1$012d", 0);
			} else if (currentOrder.getPrice().equals("N")) {
				pristr = String.format("%1$012d", 0);
			} else {
				pristr = String.format("%1$012d", com.drateto.variable.utility.PriceFormatUtils.parseScaled(tempStr));
			}
			buffer.append("new_price=");
			buffer.append(pristr);
			buffer.append("|");
			// otype sends the raw order type, and ot uses kind 4's M, N or L mapping.
			buffer.append("otype=");
			buffer.append(currentOrder.getOrderType());
			buffer.append("|");
			String orderType = "N";
			if (currentOrder.getPrice().equals("M")) {
				orderType = "M";
			} else if (!currentOrder.getPrice().equals("N")) {
				orderType = "L";
			}
			buffer.append("ot=");
			buffer.append(orderType);
			buffer.append("|");

			// Unlike kind 4, an empty condition sends order_cond with no value rather than a
			// space.
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("order_cond=");
				buffer.append("");
				buffer.append("|");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("order_cond=");
				buffer.append("1");
				buffer.append("|");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("order_cond=");
				buffer.append("2");
				buffer.append("|");
			}
			buffer.append("txseq=");
			buffer.append(currentOrder.getTxSeq());
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("8")) {
			// Kind 8 (money transfer) sends id both inside and after the parentheses, the amount
			// parsed as int and padded to ten digits, a single-space type, and broker and investor
			// bank details unformatted. Amounts with decimals or beyond the int range throw
			// NumberFormatException.
			buffer.append("so=");
			buffer.append("65A");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");

			String tempData = currentOrder.getBrokerId();
			String tempData2 = String.format("%1$07d",
					Integer.parseInt(currentOrder.getAccount())); // 帳號
			buffer.append("acno=");
			buffer.append(tempData.substring(tempData.length() - 6,
					tempData.length())
					+ "-" + tempData2); // 6 + 7
			buffer.append("|");

			buffer.append("(");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			String tempStr = String.format("%1$010d",
					Integer.parseInt(currentOrder.getAmount()));
			buffer.append("amt=");
			buffer.append(tempStr);
			buffer.append("|");

			buffer.append("type=");
			buffer.append(" ");
			buffer.append("|");
			buffer.append("brk_bank_id=");
			buffer.append(currentOrder.getBrokerBankId());
			buffer.append("|");
			buffer.append("brk_anco=");
			buffer.append(currentOrder.getBrokerBankAccount());
			buffer.append("|");
			buffer.append("investor_bank_id=");
			buffer.append(currentOrder.getBankId());
			buffer.append("|");
			buffer.append("investor_bank_anco=");
			buffer.append(currentOrder.getBankAccount());
			buffer.append("|");
			buffer.append("currency=");
			buffer.append(currentOrder.getCurrency());
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("9")) {
			// Kind 9 takes odate from the order's own date rather than the timestamp and
			// identifies the transfer by seqno.
			buffer.append("so=");
			buffer.append("65A");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(currentOrder.getOrderDate());
			buffer.append("|");

			String tempData = currentOrder.getBrokerId();
			String tempData2 = String.format("%1$07d",
					Integer.parseInt(currentOrder.getAccount())); // 帳號
			buffer.append("acno=");
			buffer.append(tempData.substring(tempData.length() - 6,
					tempData.length())
					+ "-" + tempData2); // 6+7
			buffer.append("|");

			buffer.append("(");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("type=");
			buffer.append(" ");
			buffer.append("|");
			buffer.append("seqno=");
			buffer.append(currentOrder.getTxSeq());
			buffer.append("|");
			buffer.append("currency=");
			buffer.append(currentOrder.getCurrency());
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("10")) {
			// Kinds 10 and 11 add (action I) or delete (action D) a reservation for a stock padded
			// to six characters from a start date; kind 11 also sends the reserved order date.
			buffer.append("so=");
			buffer.append("012");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");
			buffer.append("(acno=");
			buffer.append(currentOrder.getBrokerId() + "-" + currentOrder.getAccount());
			buffer.append("|");
			buffer.append("cmp=");
			String tempStr = currentOrder.getStockId();
			buffer.append(padRight(6, tempStr));
			buffer.append("|");
			buffer.append("strdate=");
			buffer.append(currentOrder.getStartDate());
			buffer.append("|");
			buffer.append("action=");
			buffer.append("I");
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("11")) {
			buffer.append("so=");
			buffer.append("012");
			buffer.append("|");
			buffer.append("odate=");
			buffer.append(PrefStore.formatDate(timeStamp));
			buffer.append("|");
			buffer.append("(acno=");
			buffer.append(currentOrder.getBrokerId() + "-" + currentOrder.getAccount());
			buffer.append("|");
			buffer.append("cmp=");
			String tempStr = currentOrder.getStockId();
			buffer.append(padRight(6, tempStr));
			buffer.append("|");
			buffer.append("strdate=");
			buffer.append(currentOrder.getStartDate());
			buffer.append("|");
			buffer.append("orderdate=");
			buffer.append(currentOrder.getReserveOrderDate());
			buffer.append("|");
			buffer.append("action=");
			buffer.append("D");
			buffer.append(")");
			buffer.append("|");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		} else if (kindIndex.equals("12")) {
			// Kind 12 uses so=W02 and has no odate. Its group ends with "|)" followed directly by
			// id, so the text reads "...|txseq=N|)id=..." rather than the ")|id=" of the other
			// kinds.
			buffer.append("so=");
			buffer.append("W02");
			buffer.append("|");
			buffer.append("(");
			buffer.append("acno=");
			buffer.append(currentOrder.getBrokerId() + "-" + currentOrder.getAccount());
			buffer.append("|");
			buffer.append("del_kd=");
			buffer.append(currentOrder.getDeleteKind());
			buffer.append("|");
			buffer.append("ono=");
			buffer.append(currentOrder.getAmendOrderNo());
			buffer.append("|");
			buffer.append("ch_kd=");
			buffer.append(currentOrder.getChangeKind());
			buffer.append("|");
			buffer.append("seqno=");
			buffer.append(currentOrder.getAmendSeqNo());
			buffer.append("|");
			buffer.append("old_txseq=");
			buffer.append(currentOrder.getOldTxSeq());
			buffer.append("|");
			buffer.append("txseq=");
			buffer.append(currentOrder.getNewTxSeq());
			buffer.append("|");
			buffer.append(")");
			buffer.append("id=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("sign_time=");
			buffer.append(formatTimestamp(PrefStore.formatTimestamp(timeStamp)));
		}
		raw[0] = buffer.toString();
		raw[1] = buffer.toString();
		return raw;
	}

	/**
	 * Builds the HOS layout: comma-separated fields that always end with the fixed code 31102.
	 * Kinds 14, 15 and 16 are supported and others give two empty strings; the kind and the first
	 * element are written to DebugLog before returning.
	 */
	private static String[] buildHosRequests(String kindIndex) {
		String[] raw = new String[2];
		StringBuffer buffer = new StringBuffer();
		if (kindIndex.equals("14")) {
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			// 帳號不足 7 碼時左補 0
			if (!TextUtils.isEmpty(currentOrder.getAccount()) && currentOrder.getAccount().length() < 7) {
				// Non-empty accounts shorter than seven characters are left-padded with zeros, so
				// "1234" becomes "0001234"; empty or longer accounts pass through unchanged. Kinds
				// 15 and 16 repeat this block.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 7 - currentOrder.getAccount().length(); i++) {
					sb.append("0");
				}

				buffer.append(sb.append(currentOrder.getAccount()));
				buffer.append(",");
			} else {
				buffer.append(currentOrder.getAccount());
				buffer.append(",");
			}
			buffer.append(currentOrder.getLoginId());
			buffer.append(",");
			buffer.append(currentOrder.getMarketCode()); // 市場別
			buffer.append(",");
			buffer.append(currentOrder.getStockId());
			buffer.append(",");
			buffer.append("0");
			buffer.append(",");
			buffer.append("2");
			buffer.append(",");
			buffer.append("0");
			buffer.append(",");
			// B and S are tested separately; a side that is neither writes no field, which shifts
			// price and quantity one position left.
			if (currentOrder.getBuySell().equals("B")) {
				buffer.append("1");
				buffer.append(",");
			}
			if (currentOrder.getBuySell().equals("S")) {
				buffer.append("2");
				buffer.append(",");
			}
			buffer.append(currentOrder.getPrice());
			buffer.append(",");
			buffer.append(currentOrder.getQuantity());
			buffer.append(",");
			buffer.append("31102");
		} else if (kindIndex.equals("15")) {
			// Kind 15 splits the original order number on underscores and needs at least six
			// pieces, or piece[5] throws ArrayIndexOutOfBoundsException. When piece 5 is "0" only
			// piece 3 is sent; otherwise pieces 3, 1 and 2 follow, so "a_b_c_d_e_0" sends d and
			// "a_b_c_d_e_1" sends d,b,c.
			String[] piece = currentOrder.getOriginalOrderNo().split("_");
			if (piece[5].equals("0")) {
				buffer.append(currentOrder.getBrokerId());
				buffer.append(",");
				if (!TextUtils.isEmpty(currentOrder.getAccount()) && currentOrder.getAccount().length() < 7) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < 7 - currentOrder.getAccount().length(); i++) {
						sb.append("0");
					}

					buffer.append(sb.append(currentOrder.getAccount()));
					buffer.append(",");
				} else {
					buffer.append(currentOrder.getAccount());
					buffer.append(",");
				}
				buffer.append(currentOrder.getLoginId());
				buffer.append(",");
				buffer.append(piece[3]);
				buffer.append(",");
				buffer.append("31102");
			} else {
				buffer.append(currentOrder.getBrokerId());
				buffer.append(",");
				if (!TextUtils.isEmpty(currentOrder.getAccount()) && currentOrder.getAccount().length() < 7) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < 7 - currentOrder.getAccount().length(); i++) {
						sb.append("0");
					}

					buffer.append(sb.append(currentOrder.getAccount()));
					buffer.append(",");
				} else {
					buffer.append(currentOrder.getAccount());
					buffer.append(",");
				}
				buffer.append(currentOrder.getLoginId());
				buffer.append(",");
				buffer.append(piece[3]);
				buffer.append(",");
				buffer.append(piece[1]);
				buffer.append(",");
				buffer.append(piece[2]);
				buffer.append(",");
				buffer.append("31102");
			}
		} else if (kindIndex.equals("16")) {
			// Kind 16 sends currency, price and transaction sequence after the identity fields.
			buffer.append(currentOrder.getBrokerId());
			buffer.append(",");
			if (!TextUtils.isEmpty(currentOrder.getAccount()) && currentOrder.getAccount().length() < 7) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 7 - currentOrder.getAccount().length(); i++) {
					sb.append("0");
				}

				buffer.append(sb.append(currentOrder.getAccount()));
				buffer.append(",");
			} else {
				buffer.append(currentOrder.getAccount());
				buffer.append(",");
			}
			buffer.append(currentOrder.getLoginId());
			buffer.append(",");
			buffer.append(currentOrder.getCurrency());
			buffer.append(",");
			buffer.append(currentOrder.getPrice());
			buffer.append(",");
			buffer.append(currentOrder.getTxSeq());
			buffer.append(",");
			buffer.append("31102");
		}
		raw[0] = buffer.toString();
		raw[1] = buffer.toString();
		DebugLog.log("kindIndex : " + kindIndex);
		DebugLog.log("raw.toString() : " + raw[0]);
		return raw;
	}

	/**
	 * Builds the MLS layout in two styles: stock kinds 1, 2, 3, A and 14 write key=value pairs,
	 * while futures and money kinds write positional values, all separated by "|" and starting
	 * with a leading "|". Every kind except 9 and 14 includes the password run through
	 * PasswordEncryptor.encrypt. Unsupported kinds return an empty array.
	 */
	private static String[] buildTradeRequests(String kindIndex, long timeStamp) {
		String[] raw = new String[0];
		// orderCondition is only filled by kind 1 and stays empty when the time in force matches
		// none of that kind's cases.
		String orderCondition = "";
		if (kindIndex.equals("1")) {
			// [委託新單](現貨、零股、盤後)
			int marketKind = classifyKind(currentOrder);
			String name;
			// After-hours and regular odd-lot orders use lower-camel key names (style B); normal
			// and emerging-board orders use the capitalised names (style A).
			if (marketKind == kindAfter || marketKind == kindShare) {
				name = "B";
			} else {
				name = "A";
			}

			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			if (name.equals("A")) {
				buffer.append("stock_id=");
				buffer.append(currentOrder.getStockId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("stock=");
				buffer.append(currentOrder.getStockId());
				buffer.append("|");
			}

			// Only regular odd-lot (kindShare) orders send orderDate, the first eight characters
			// of the formatted timestamp.
			if (marketKind == kindShare) {
				buffer.append("orderDate=");
				buffer.append(PrefStore.formatTimestamp(timeStamp).substring(0, 8));
				buffer.append("|");
			}

			// tradeKind is sent only for kindNone and kindAfter: 34 gives 3, 35 gives 4, 36 gives
			// 8, and anything else 0.
			if (marketKind == kindNone
					|| marketKind == kindAfter) {
				String tradeKind = "0";
				if (currentOrder.getTradeKind() == 34) {
					tradeKind = "3";
				} else if (currentOrder.getTradeKind() == 35) {
					tradeKind = "4";
				} else if (currentOrder.getTradeKind() == 36) {
					tradeKind = "8";
				}
				buffer.append("tradeKind=");
				buffer.append(tradeKind);
				buffer.append("|");
			}

			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("buysell=");
				buffer.append("B");
				buffer.append("|");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("buysell=");
				buffer.append("S");
				buffer.append("|");
			}
			buffer.append("quantity=");
			buffer.append(currentOrder.getShareQuantity());
			buffer.append("|");

			// After-hours orders send no price; for the others, flags 49, 51 and 55 replace the
			// price with 0.
			if (marketKind != kindAfter) {
				String price = currentOrder.getStockPrice();
				if (currentOrder.getPriceFlag() == 49 // 'H'
						|| currentOrder.getPriceFlag() == 51 // 'L'
						|| currentOrder.getPriceFlag() == 55) {
					price = "0";
				}
				buffer.append("price=");
				buffer.append(price);
				buffer.append("|");
			}
			if (name.equals("A")) {
				buffer.append("BrokerID=");
				buffer.append(currentOrder.getBrokerId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("brokerId=");
				buffer.append(currentOrder.getBrokerId());
				buffer.append("|");
			}

			if (name.equals("A")) {
				buffer.append("Account=");
				buffer.append(currentOrder.getAccount());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("account=");
				buffer.append(currentOrder.getAccount());
				buffer.append("|");
			}
			buffer.append("password=");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			if (name.equals("A")) {
				buffer.append("LoginID=");
				buffer.append(currentOrder.getLoginId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("loginId=");
				buffer.append(currentOrder.getLoginId());
				buffer.append("|");
			}
			// The channel comes from Properties.referer when set, otherwise g. The referer is
			// cleared right after, so it applies to exactly one new stock order and later requests
			// fall back to g until it is set again.
			if (TextUtils.isEmpty(Properties.getInstance().referer)) {
				buffer.append("channel=");
				buffer.append("g");
				buffer.append("|");
			} else {
				buffer.append("channel=");
				buffer.append(Properties.getInstance().referer);
				buffer.append("|");
			}
			Properties.getInstance().referer = "";
			if (name.equals("A")) {
				buffer.append("IP_Tel=");
				buffer.append(currentOrder.getIp());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("ipTel=");
				buffer.append(currentOrder.getIp());
				buffer.append("|");
			}
			// priceLH is sent only for kindNone and kindShare: flag 49 gives H, 51 gives L, 55
			// gives 1, and anything else 0.
			if (marketKind == kindNone || marketKind == kindShare) {
				String orderType = currentOrder.getPriceFlag() == 49 ? "H"
						: (currentOrder.getPriceFlag() == 51 ? "L"
								: (currentOrder.getPriceFlag() == 55 ? "1" : "0"));
				buffer.append("priceLH=");
				buffer.append(orderType);
				buffer.append("|");
			}

			buffer.append("ITime=");
			buffer.append(PrefStore.formatTimestamp(timeStamp));
			buffer.append("|");

			// TIForce is added only when order conditions are enabled: empty or SO_ROD gives 0,
			// SO_IOC 3, SO_FOK 4, and any other value an empty field.
			if (ACCInfo.getInstance().isOrderConditionEnabled()) {
				if (TextUtils.isEmpty(currentOrder.getTimeInForce())
						|| currentOrder.getTimeInForce().equals("SO_ROD")) {
					orderCondition = "0"; // ROD
				} else if (currentOrder.getTimeInForce().equals("SO_IOC")) {
					orderCondition = "3"; // IOC
				} else if (currentOrder.getTimeInForce().equals("SO_FOK")) {
					orderCondition = "4"; // FOK
				}
				buffer.append("TIForce=");
				buffer.append(orderCondition);
				buffer.append("|");
			}

			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			int marketKind = classifyKind(currentOrder);
			String name;
			// For reduction, emerging-board odd lot also uses the lower-camel names, unlike kind
			// 1.
			if (marketKind == kindAfter
					|| marketKind == kindShare
					|| marketKind == kindShareEmg) {
				name = "B";
			} else {
				name = "A";
			}
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");

			if (name.equals("A")) {
				buffer.append("BrokerID=");
				buffer.append(currentOrder.getBrokerId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("brokerId=");
				buffer.append(currentOrder.getBrokerId());
				buffer.append("|");
			}

			if (name.equals("A")) {
				buffer.append("choiceAccount=");
				buffer.append(currentOrder.getAccount());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("account=");
				buffer.append(currentOrder.getAccount());
				buffer.append("|");
			}

			// When both first and last sequence numbers are empty the request targets orders by
			// count; otherwise it names the sequence range, and a range with one empty end still
			// takes this branch.
			if (currentOrder.getFirstSeqNo().equals("")
					&& currentOrder.getLastSeqNo().equals("")) {
				buffer.append("cnt=");
				buffer.append(currentOrder.getCount());
				buffer.append("|");
			} else {
				buffer.append("seqno_f=");
				buffer.append(currentOrder.getFirstSeqNo());
				buffer.append("|");
				buffer.append("seqno_l=");
				buffer.append(currentOrder.getLastSeqNo());
				buffer.append("|");
			}

			buffer.append("password=");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			if (name.equals("A")) {
				buffer.append("LoginID=");
				buffer.append(currentOrder.getLoginId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("loginId=");
				buffer.append(currentOrder.getLoginId());
				buffer.append("|");
			}
			// Reductions always use channel g and never consult the referer.
			buffer.append("channel=");
			buffer.append("g");
			buffer.append("|");
			if (name.equals("A")) {
				buffer.append("IP_Tel=");
				buffer.append(currentOrder.getIp());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("ipTel=");
				buffer.append(currentOrder.getIp());
				buffer.append("|");
			}
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("3") || "A".equals(kindIndex)) {
			// [委託改量] or [委託改價]
			int marketKind = classifyKind(currentOrder);
			String name;
			// For change and price change, only after-hours orders use the lower-camel names.
			if (marketKind == kindAfter) {
				name = "B";
			} else {
				name = "A";
			}
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");

			if (name.equals("A")) {
				buffer.append("BrokerID=");
				buffer.append(currentOrder.getBrokerId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("brokerId=");
				buffer.append(currentOrder.getBrokerId());
				buffer.append("|");
			}

			if (name.equals("A")) {
				buffer.append("choiceAccount=");
				buffer.append(currentOrder.getAccount());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("account=");
				buffer.append(currentOrder.getAccount());
				buffer.append("|");
			}

			if (currentOrder.getFirstSeqNo().equals("")
					&& currentOrder.getLastSeqNo().equals("")) {
				buffer.append("cnt=");
				buffer.append(currentOrder.getCount());
				buffer.append("|");
			} else {
				buffer.append("seqno_f=");
				buffer.append(currentOrder.getFirstSeqNo());
				buffer.append("|");
				buffer.append("seqno_l=");
				buffer.append(currentOrder.getLastSeqNo());
				buffer.append("|");
			}

			buffer.append("password=");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");

			// Kind 3 sends the new share quantity under quantity or modifyQty depending on the
			// naming style, while kind A always sends price.
			if (kindIndex.equals("3")) {
				if (name.equals("A")) {
					buffer.append("quantity=");
					buffer.append(currentOrder.getShareQuantity());
					buffer.append("|");
				} else if (name.equals("B")) {
					buffer.append("modifyQty=");
					buffer.append(currentOrder.getShareQuantity());
					buffer.append("|");
				}
			} else {
				buffer.append("price=");
				buffer.append(currentOrder.getStockPrice());
				buffer.append("|");
			}
			if (name.equals("A")) {
				buffer.append("LoginID=");
				buffer.append(currentOrder.getLoginId());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("loginId=");
				buffer.append(currentOrder.getLoginId());
				buffer.append("|");
			}
			buffer.append("channel=");
			buffer.append("g");
			buffer.append("|");
			if (name.equals("A")) {
				buffer.append("IP_Tel=");
				buffer.append(currentOrder.getIp());
				buffer.append("|");
			} else if (name.equals("B")) {
				buffer.append("ipTel=");
				buffer.append(currentOrder.getIp());
				buffer.append("|");
			}

			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("4")) {
			// [委託新單](期貨、選擇權)
			raw = new String[2];
			// Kind 4 writes positional fields: account, day-trade Y/N, product, six-character
			// month, quantity, price, side, price type, position code, strike and call/put, an
			// optional offset leg, condition, channel g, IP, encrypted password, login id, NO and
			// the timestamp.
			StringBuffer buffer = new StringBuffer();
			String commodityType;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				commodityType = "O";
			} else {
				commodityType = "F";
			}
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			// Y is sent only for the 當沖 label; any other label gives N.
			buffer.append(currentOrder.getPositionType().equals("\u7576\u6c96") ? "Y" : "N");
			buffer.append("|");
			if (commodityType.equals("F")) {
				String commodity = "FI" + currentOrder.getCommodityId();
				buffer.append(ACCInfo.getInstance().isWeeklyContractEnabled() && currentOrder.getSettlementMonth().contains("W")
						? commodity + currentOrder.getSettlementMonth().split("W")[1] : commodity);
				buffer.append("|");
			} else {
				buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(), currentOrder.getSettlementMonth()));
				buffer.append("|");
			}
			buffer.append(currentOrder.getSettlementMonth().substring(0, 6));
			buffer.append("|");
			buffer.append(currentOrder.getQuantity());
			buffer.append("|");
			// Markers M and N send price 0 with price types 1 and 3; other prices are sent as
			// written with type 2.
			if (!currentOrder.getPrice().equals("M") && !currentOrder.getPrice().equals("N")) {
				buffer.append(currentOrder.getPrice());
				buffer.append("|");
			} else {
				buffer.append("0");
				buffer.append("|");
			}
			buffer.append(currentOrder.getBuySell());
			buffer.append("|");
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("1");
				buffer.append("|");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("3");
				buffer.append("|");
			} else {
				buffer.append("2");
				buffer.append("|");
			}
			// The position code is 0 for 新倉, 1 for 平倉 and 2 for anything else, including 當沖.
			buffer.append(currentOrder.getPositionType().equals("\u65b0\u5009") ? "0"
					: currentOrder.getPositionType().equals("\u5e73\u5009") ? "1" : "2");
			buffer.append("|");
			// Futures fill the strike and call/put slots with 0 and N, so the field count matches
			// options.
			if (commodityType.equals("O")) {
				buffer.append(currentOrder.getStrikePrice());
				buffer.append("|");
				buffer.append(currentOrder.getCallPut());
				buffer.append("|");
			} else {
				buffer.append("0");
				buffer.append("|");
				buffer.append("N");
				buffer.append("|");
			}
			// When isSpread is true, five offset-leg fields go in before the condition, using the
			// offset month with the same weekly rule as the main leg; the offset month must have
			// at least six characters.
			if (currentOrder.isSpread()) {
				// 平倉腳
				if (commodityType.equals("F")) {
					String commodity = "FI" + currentOrder.getCommodityId();
					buffer.append(ACCInfo.getInstance().isWeeklyContractEnabled() && currentOrder.getOffsetSettlementMonth().contains("W")
							? commodity + currentOrder.getOffsetSettlementMonth().split("W")[1] : commodity);
					buffer.append("|");
				} else {
					buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(), currentOrder.getOffsetSettlementMonth()));
					buffer.append("|");
				}
				buffer.append(currentOrder.getOffsetSettlementMonth().substring(0, 6));
				buffer.append("|");
				buffer.append(currentOrder.getOffsetBuySell());
				buffer.append("|");
				if (commodityType.equals("O")) {
					buffer.append(currentOrder.getOffsetStrikePrice());
					buffer.append("|");
					buffer.append(currentOrder.getOffsetCallPut());
					buffer.append("|");
				} else {
					buffer.append("0");
					buffer.append("|");
					buffer.append("N");
					buffer.append("|");
				}
			}
			// Condition "2" and "1" pass through and anything else becomes 0.
			buffer.append(currentOrder.getOrderCondition().equals("2") ? "2"
					: currentOrder.getOrderCondition().equals("1") ? "1" : "0");
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("NO");
			buffer.append("|");
			buffer.append("");
			buffer.append(PrefStore.formatTimestamp(timeStamp));
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("5") || kindIndex.equals("6")
				|| kindIndex.equals("12") || kindIndex.equals("13")) {
			// [減量] or [改量]
			boolean isReduce = kindIndex.equals("5") || kindIndex.equals("12");
			// Kinds 5 and 12 are reductions (D) and 6 and 13 are changes (C). A spread reduction
			// sends quantity 0; every other case sends the stored quantity.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			buffer.append(currentOrder.getOrderNo());
			buffer.append("|");
			if (currentOrder.isSpread() && isReduce) {
				buffer.append("0");
				buffer.append("|");
			} else {
				buffer.append(currentOrder.getQuantity());
				buffer.append("|");
			}
			buffer.append(isReduce ? "D" : "C");
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("NO");
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("7")) {
			// Kind 7 (money transfer) sends account, bank id, bank account and amount, then the
			// common channel, IP, password and login id, without the NO field.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			buffer.append(currentOrder.getBankId());
			buffer.append("|");
			buffer.append(currentOrder.getBankAccount());
			buffer.append("|");
			buffer.append(currentOrder.getAmount());
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("8")) {
			// Kind 8 references a transfer by order number and transaction sequence, with a
			// free-text remark.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			buffer.append(currentOrder.getOrderNo());
			buffer.append("|");
			buffer.append(currentOrder.getTxSeq());
			buffer.append("|");
			buffer.append(currentOrder.getRemark());
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("9")) {
			// Kind 9 sends no password. Its last field is a semicolon-separated sub-list of type,
			// stock id and date inside one pipe field, such as "type=34;stock_id=1234;date=D".
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			buffer.append(currentOrder.getBrokerId());
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(PrefStore.formatTimestamp(timeStamp));
			buffer.append("|");
			buffer.append("type=");
			buffer.append(currentOrder.getTradeKind());
			buffer.append(";");
			buffer.append("stock_id=");
			buffer.append(currentOrder.getStockId());
			buffer.append(";");
			buffer.append("date=");
			buffer.append(currentOrder.getTradeDate());
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("10")) {
			// Kind 10 changes the price of an order number using kind 4's price, price-type and
			// condition mappings.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			buffer.append(currentOrder.getOrderNo());
			buffer.append("|");
			if (!currentOrder.getPrice().equals("M") && !currentOrder.getPrice().equals("N")) {
				buffer.append(currentOrder.getPrice());
				buffer.append("|");
			} else {
				buffer.append("0");
				buffer.append("|");
			}
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("1");
				buffer.append("|");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("3");
				buffer.append("|");
			} else {
				buffer.append("2");
				buffer.append("|");
			}
			buffer.append(currentOrder.getOrderCondition().equals("2") ? "2"
					: currentOrder.getOrderCondition().equals("1") ? "1" : "0");
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("11") || kindIndex.equals("11a")) {
			// Kinds 11 and 11a send a conditional futures order and differ only in the two fields
			// after the position type, where 11 sends 0 and N and 11a sends amendPrice and
			// amendFlag.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|");
			buffer.append(currentOrder.getAccount());
			buffer.append("|");
			buffer.append(currentOrder.getCommodityId());
			buffer.append("|");
			buffer.append(currentOrder.getSettlementMonth());
			buffer.append("|");
			buffer.append(currentOrder.getQuantity());
			buffer.append("|");
			// The price field is 0 for two of the price-type labels, the same two that select
			// codes 1 and 3 below, and the order price for any other label.
			String orderPrice = currentOrder.getOrderPrice();
			buffer.append(currentOrder.getPriceType().equals("\u5e02\u50f9")
					|| currentOrder.getPriceType().equals("\u505c\u640d\u5e02\u50f9") ? "0" : orderPrice);
			buffer.append("|");
			// An empty stop price becomes 0. A stop condition of "1" is sent as "0", and any other
			// value, including empty, is sent as written.
			buffer.append(!currentOrder.getStopPrice().equals("") ? currentOrder.getStopPrice() : "0");
			buffer.append("|");
			buffer.append(!currentOrder.getStopCondition().equals("1") ? currentOrder.getStopCondition() : "0");
			buffer.append("|");
			buffer.append(currentOrder.getBuySell());
			buffer.append("|");
			DebugLog.log("raw_data.getFo_PriceType() : " + currentOrder.getPriceType());
			String priceTypeCode;
			// The label tested first gives 1 and three further labels give 2, 3 and 4. Any
			// unrecognised label also gives 1, so it cannot be told apart from the first.
			if (!currentOrder.getPriceType().equals("\u5e02\u50f9")) {
				if (currentOrder.getPriceType().equals("\u9650\u50f9")) {
					priceTypeCode = "2";
				} else if (currentOrder.getPriceType().equals("\u505c\u640d\u5e02\u50f9")) {
					priceTypeCode = "3";
				} else if (currentOrder.getPriceType().equals("\u505c\u640d\u9650\u50f9")) {
					priceTypeCode = "4";
				} else {
					priceTypeCode = "1";
				}
			} else {
				priceTypeCode = "1";
			}
			buffer.append(priceTypeCode);
			buffer.append("|");
			buffer.append(currentOrder.getPositionType());
			buffer.append("|");
			if (kindIndex.equals("11")) {
				buffer.append("0");
				buffer.append("|");
				buffer.append("N");
				buffer.append("|");
			} else if (kindIndex.equals("11a")) {
				buffer.append(currentOrder.amendPrice);
				buffer.append("|");
				buffer.append(currentOrder.amendFlag);
				buffer.append("|");
			}
			// Take profit and stop loss send 0 when empty or "0"; trigger mode sends 0 when empty
			// or "1".
			buffer.append(!currentOrder.getTakeProfit().equals("0") && !currentOrder.getTakeProfit().equals("")
					? currentOrder.getTakeProfit() : "0");
			buffer.append("|");
			buffer.append(!currentOrder.getStopLoss().equals("0") && !currentOrder.getStopLoss().equals("")
					? currentOrder.getStopLoss() : "0");
			buffer.append("|");
			buffer.append(!currentOrder.getTriggerMode().equals("1") && !currentOrder.getTriggerMode().equals("")
					? currentOrder.getTriggerMode() : "0");
			buffer.append("|");
			buffer.append("0");
			buffer.append("|");
			buffer.append("g");
			buffer.append("|");
			buffer.append(currentOrder.getIp());
			buffer.append("|");
			buffer.append(new PasswordEncryptor().encrypt(currentOrder.getPassword()));
			buffer.append("|");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|");
			buffer.append("NO");
			buffer.append("|");
			// Only a day-trade mark of exactly Y is sent as Y; all other values become N.
			buffer.append(currentOrder.getDayTradeMark().equals("Y") ? "Y" : "N");
			buffer.append("|");
			buffer.append("");
			buffer.append(PrefStore.formatTimestamp(timeStamp));
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("14")) {
			// Kind 14 returns to key=value pairs with an always-empty orderDate. Price M sends
			// price 0 with marketPrice=1, any other price marketPrice=2, and kind carries the raw
			// position type.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("|brokerId=");
			buffer.append(currentOrder.getBrokerId());
			buffer.append("|account=");
			buffer.append(currentOrder.getAccount());
			buffer.append("|orderDate=");
			buffer.append("|stockEx=");
			buffer.append(currentOrder.getMarketCode());
			buffer.append("|stockId=");
			buffer.append(currentOrder.getStockId());
			buffer.append("|quantity=");
			buffer.append(currentOrder.getQuantity());
			buffer.append("|price=");
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("0");
			} else {
				buffer.append(currentOrder.getPrice());
			}
			buffer.append("|buySell=");
			buffer.append(currentOrder.getBuySell());
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("|marketPrice=1");
			} else {
				buffer.append("|marketPrice=2");
			}
			buffer.append("|orderType=0");
			buffer.append("|ipTel=");
			buffer.append(currentOrder.getIp());
			buffer.append("|channel=");
			buffer.append("g");
			buffer.append("|loginID=");
			buffer.append(currentOrder.getLoginId());
			buffer.append("|ITime=");
			buffer.append(PrefStore.formatTimestamp(timeStamp));
			buffer.append("|kind=");
			buffer.append(currentOrder.getPositionType());
			buffer.append("|");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		}
		// Logs only the kind index, not the request text.
		DebugLog.log("kindIndex : " + kindIndex);
		return raw;
	}

	/**
	 * Builds the PLS layout: fields concatenated with no separators, so each value must already
	 * have its expected width for the record to line up. Kinds 1-3 build a stock record whose
	 * second element adds the login id padded to 14 characters; kinds 4-7 build a futures or
	 * options record with two identical elements. Any other kind returns an empty array.
	 */
	private static String[] buildFixedWidthRecords(String kindIndex) {
		String[] raw = new String[0];
		if (kindIndex.equals("1") || kindIndex.equals("2")
				|| kindIndex.equals("3")) {
			// [委託新單, 減量, 改量]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append(currentOrder.getOrderType());
			buffer.append(currentOrder.getBrokerId());
			buffer.append(currentOrder.getAccount());
			// A null agent code is replaced by three spaces; a non-null code is inserted with
			// whatever length it has.
			if (currentOrder.getAgentCode() != null)
				buffer.append(currentOrder.getAgentCode());
			else
				buffer.append("   ");
			buffer.append("       ");
			buffer.append(currentOrder.getMarketKind());
			// Action codes 1, 2 and 3 give 00, 03 and 04, and trade kinds 33, 34 and 35 give 0, 3
			// and 4. Other values write nothing, which shortens the record.
			if (currentOrder.getActionCode() == 1) {
				buffer.append("00");
			} else if (currentOrder.getActionCode() == 2) {
				buffer.append("03");
			} else if (currentOrder.getActionCode() == 3) {
				buffer.append("04");
			}
			if (currentOrder.getTradeKind() == 33) {
				buffer.append("0");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("3");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("4");
			}
			// The stock id is right-padded with spaces to twelve characters; longer ids are not
			// cut.
			String equityCode = currentOrder.getStockId();
			while (equityCode.length() < 12) {
				equityCode = equityCode + " ";
			}
			buffer.append(equityCode);
			// Price flags 49, 50 and 51 write a one-character marker; 52 and all other flags write
			// a space.
			if (currentOrder.getPriceFlag() == 49) { // 'H'
				buffer.append("H");
			} else if (currentOrder.getPriceFlag() == 50) { // '-'
				buffer.append("-");
			} else if (currentOrder.getPriceFlag() == 51) { // 'L'
				buffer.append("L");
			} else if (currentOrder.getPriceFlag() == 52) { // Limit
				buffer.append(" ");
			} else {
				buffer.append(" ");
			}
			// 委託價轉為兩位小數的整數
			StringBuffer tmpBuffer = new StringBuffer(currentOrder.getStockPrice());
			// The price becomes a two-decimal integer by removing the dot and adjusting zeros:
			// "12" becomes 1200, "12.5" becomes 1250, "12.34" stays 1234, and "12.345" drops its
			// last digit to 1234. It is then padded to seven digits, such as "0001250".
			int pos = tmpBuffer.indexOf(".");
			if (pos == -1) {
				tmpBuffer.append("0");
				tmpBuffer.append("0");
			} else if (pos == tmpBuffer.length() - 2) {
				tmpBuffer.delete(pos, pos + 1);
				tmpBuffer.append("0");
			} else if (pos == tmpBuffer.length() - 3) {
				tmpBuffer.delete(pos, pos + 1);
			} else if (pos == tmpBuffer.length() - 4) {
				tmpBuffer.delete(pos, pos + 1);
				tmpBuffer.delete(tmpBuffer.length() - 1, tmpBuffer.length());
			}
			String priceStr = String.format(
					"%1$07d",
					Integer.parseInt(tmpBuffer.toString()));
			buffer.append(priceStr);
			// For a reduction (action 2) in S_MARKET_SHARE, the quantity sent is the original
			// quantity minus the share quantity, so original "500" and 200 give 300, written
			// "00000300". Other cases send the share quantity padded to eight digits.
			int shareCount = currentOrder.getShareQuantity();
			if (currentOrder.getActionCode() == 2
					&& currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				shareCount = Integer.parseInt(currentOrder.getOriginalQuantity())
						- currentOrder.getShareQuantity();
			}
			String qtyPadding = String.format("%1$08d", shareCount);
			buffer.append(qtyPadding);
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("B");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("S");
			}
			// A null or empty original order number is replaced by five spaces; the trade date
			// follows, then ten spaces and the fixed tail 53.
			if (currentOrder.getOriginalOrderNo() != null && !currentOrder.getOriginalOrderNo().equals("")) { // 原委託單號
				buffer.append(currentOrder.getOriginalOrderNo());
			} else {
				buffer.append("     ");
			}
			buffer.append(currentOrder.getTradeDate()); // 交易日期
			buffer.append("          ");
			buffer.append("53");
			raw[0] = buffer.toString();
			// raw[0] is taken before the login id is appended. raw[1] appends to the same buffer,
			// so it equals raw[0] plus the id padded to fourteen characters.
			String loginId = currentOrder.getLoginId();
			while (loginId.length() < 14) {
				loginId = loginId + " ";
			}
			raw[1] = buffer.append(loginId).toString();
		} else if (kindIndex.equals("4") || kindIndex.equals("5")
				|| kindIndex.equals("6") || kindIndex.equals("7")) {
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			// The futures record starts with the stored futures header; action codes 1, 3, 2 and 4
			// map to 00, 04, 05 and 07.
			buffer.append(currentOrder.getFuturesHeader());
			if (currentOrder.getActionCode() == 1) {
				buffer.append("00");
			} else if (currentOrder.getActionCode() == 3) {
				buffer.append("04");
			} else if (currentOrder.getActionCode() == 2) {
				buffer.append("05");
			} else if (currentOrder.getActionCode() == 4) {
				buffer.append("07");
			}

			String commodityType;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				commodityType = "O";
			} else {
				commodityType = "F";
			}

			// For futures whose month contains W or F, the segment after the first W (or, with no
			// W, after the first F) is appended to the commodity id, so id "AB" with month
			// "XXXXXXW2" becomes "AB2" and later "FIAB2 ". This path does not consult the
			// weekly-contract setting; options use buildOptionCode.
			String commodity = currentOrder.getCommodityId();
			if ((currentOrder.getSettlementMonth().contains("W")
					|| currentOrder.getSettlementMonth().contains("F"))
					&& commodityType.equals("F")) {
				if (currentOrder.getSettlementMonth().contains("W")) {
					commodity = currentOrder.getCommodityId()
							+ currentOrder.getSettlementMonth().split("W")[1];
				} else {
					commodity = currentOrder.getCommodityId()
							+ currentOrder.getSettlementMonth().split("F")[1];
				}
			}
			if (commodityType.equals("O")) {
				commodity = PrefStore.buildOptionCode(currentOrder.getCommodityId(),
						currentOrder.getSettlementMonth());
			}

			// Option codes are padded to six characters; futures codes get an FI prefix when not
			// already present and are then padded. A futures code shorter than two characters
			// throws at substring(0, 2).
			StringBuffer te = new StringBuffer(commodity);
			boolean isFutures;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) { // O
				for (int i = te.length(); i < 6; i++) {
					te.append(" ");
				}
				isFutures = false;
			} else { // F
				if (!te.substring(0, 2).equals("FI")) {
					te.insert(0, "FI");
				}
				for (int i = te.length(); i < 6; i++) {
					te.append(" ");
				}
				isFutures = true;
			}
			buffer.append(te.toString());
			// An empty call/put is sent as one space.
			if (currentOrder.getCallPut().equals("")) {
				buffer.append(" ");
			} else {
				buffer.append(currentOrder.getCallPut());
			}

			buffer.append(currentOrder.getSettlementMonth().substring(0, 6));
			// Strike prices become three-decimal integers padded to eight digits: "17000" gives
			// 17000000, "1.5" gives 1500 and then "00001500", and "1.2345" drops its last digit.
			// An empty strike writes eight spaces.
			if (currentOrder.getStrikePrice().equals("")) {
				buffer.append("        ");
			} else {
				StringBuffer tmpBuffer = new StringBuffer(currentOrder.getStrikePrice());
				int pos = tmpBuffer.indexOf(".");
				if (pos == -1) {
					tmpBuffer.append("0");
					tmpBuffer.append("0");
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 2) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.append("0");
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 3) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 4) {
					tmpBuffer.delete(pos, pos + 1);
				} else if (pos == tmpBuffer.length() - 5) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.delete(tmpBuffer.length() - 1, tmpBuffer.length());
				}
				buffer.append(String.format("%1$08d",
						Integer.parseInt(tmpBuffer.toString())));
			}
			// Price "M" writes eight zeros and marks a market price; any other price uses the same
			// three-decimal scaling as the strike.
			boolean isMarketPrice;
			// 委託價
			if (currentOrder.getPrice().equals("M")) {
				buffer.append("00000000");
				isMarketPrice = true;
			} else {
				StringBuffer tmpBuffer = new StringBuffer(currentOrder.getPrice());
				int pos = tmpBuffer.indexOf(".");
				if (pos == -1) {
					tmpBuffer.append("0");
					tmpBuffer.append("0");
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 2) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.append("0");
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 3) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 4) {
					tmpBuffer.delete(pos, pos + 1);
				} else if (pos == tmpBuffer.length() - 5) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.delete(tmpBuffer.length() - 1, tmpBuffer.length());
				}
				buffer.append(String.format(
						"%1$08d",
						Integer.parseInt(tmpBuffer.toString())));
				isMarketPrice = false;
			}
			// 委託口數
			String qtyPadding = String.format("%1$03d",
					currentOrder.getQuantity());
			// Quantity is padded to three digits and reused for the offset leg when one exists.
			buffer.append(qtyPadding);
			buffer.append(currentOrder.getBuySell());
			// 平倉商品
			boolean checkCloseOrder = !currentOrder.getOffsetBuySell().equals("");
			// An offset leg exists when the offset side is non-empty; otherwise six spaces fill
			// the commodity slot.
			if (checkCloseOrder) {
				String commodity2 = currentOrder.getCommodityId();
				// Unlike the main leg, the offset commodity gets the weekly suffix only when
				// weekly contracts are enabled; options use buildOptionCode with the offset month.
				if (ACCInfo.getInstance().isWeeklyContractEnabled()
						&& (currentOrder.getOffsetSettlementMonth().contains("W") && commodityType
								.equals("F") && currentOrder.getOffsetSettlementMonth().contains("W"))) {
					commodity2 = currentOrder.getCommodityId()
							+ currentOrder.getOffsetSettlementMonth().split("W")[1];
				}
				if (commodityType.equals("O")) {
					commodity2 = PrefStore.buildOptionCode(currentOrder.getCommodityId(),
							currentOrder.getOffsetSettlementMonth());
				}

				StringBuffer te2 = new StringBuffer(commodity2);
				// Whether the offset code is padded as an option or prefixed with FI depends on
				// the offset strike price, not on the main leg's type.
				if (currentOrder.getOffsetStrikePrice() != null && !currentOrder.getOffsetStrikePrice().equals("")) {
					for (int i = te2.length(); i < 6; i++) {
						te2.append(" ");
					}
				} else {
					if (!te2.substring(0, 2).equals("FI")) {
						te2.insert(0, "FI");
					}
					for (int i = te2.length(); i < 6; i++) {
						te2.append(" ");
					}
				}
				buffer.append(te2.toString());
			} else {
				buffer.append("      ");
			}
			// 平倉PUT/CALL
			if (currentOrder.getOffsetCallPut().equals("")) {
				// Empty offset call/put, month and strike become one, six and eight spaces,
				// matching their field widths.
				buffer.append(" ");
			} else {
				buffer.append(currentOrder.getOffsetCallPut());
			}
			// 平倉代碼月
			if (currentOrder.getOffsetSettlementMonth().equals("")) {
				buffer.append("      ");
			} else {
				buffer.append(currentOrder.getOffsetSettlementMonth().substring(0, 6));
			}
			// 平倉履約價
			if (currentOrder.getOffsetStrikePrice().equals("")) {
				buffer.append("        ");
			} else {
				StringBuffer tmpBuffer = new StringBuffer(currentOrder.getOffsetStrikePrice());
				int pos = tmpBuffer.indexOf(".");
				if (pos == -1) {
					tmpBuffer.append("0");
					tmpBuffer.append("0");
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 2) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.append("0");
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 3) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.append("0");
				} else if (pos == tmpBuffer.length() - 4) {
					tmpBuffer.delete(pos, pos + 1);
				} else if (pos == tmpBuffer.length() - 5) {
					tmpBuffer.delete(pos, pos + 1);
					tmpBuffer.delete(tmpBuffer.length() - 1, tmpBuffer.length());
				}
				buffer.append(String.format(
						"%1$08d",
						Integer.parseInt(tmpBuffer.toString())));
			}
			// 平倉口數
			if (checkCloseOrder) {
				// Without an offset leg the offset quantity slot is three spaces.
				buffer.append(qtyPadding);
			} else {
				buffer.append("   ");
			}
			if (currentOrder.getOffsetBuySell().equals("")) {
				buffer.append(" ");
			} else {
				buffer.append(currentOrder.getOffsetBuySell());
			}
			// 新倉/平倉
			if (isFutures) {
				// Futures always send a space for position; options send 0 for 新倉, 1 for 平倉, any
				// single-character value as it is, and a space otherwise.
				buffer.append(" ");
			} else if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
				buffer.append("0");
			} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
				buffer.append("1");
			} else if (currentOrder.getPositionType().length() == 1) {
				buffer.append(currentOrder.getPositionType());
			} else {
				buffer.append(" ");
			}
			// A non-empty position flag is written as given; otherwise 當沖 gives Y and anything
			// else a space.
			if (currentOrder.getPositionFlag() != null && !currentOrder.getPositionFlag().equals("")) {
				buffer.append(currentOrder.getPositionFlag());
			} else if (currentOrder.getPositionType().equals("\u7576\u6c96")) {
				buffer.append("Y");
			} else {
				buffer.append(" ");
			}
			// 市價 1、限價 2
			if (isMarketPrice) {
				buffer.append("1");
			} else {
				buffer.append("2");
			}
			// 委託條件
			if (currentOrder.getOrderCondition().equals("")) {
				// An empty order condition becomes one space; other values are written as they
				// are.
				buffer.append(" ");
			} else {
				buffer.append(currentOrder.getOrderCondition());
			}
			// The transaction sequence is right-aligned to five characters with leading spaces, so
			// "42" becomes "   42"; null gives five spaces and longer values pass through.
			if (currentOrder.getTxSeq() == null) {
				buffer.append("     ");
			} else if (currentOrder.getTxSeq().length() < 5) {
				StringBuffer tmpBuffer = new StringBuffer(currentOrder.getTxSeq());
				for (int i = tmpBuffer.length(); i < 5; i++) {
					tmpBuffer.insert(0, " ");
				}
				buffer.append(tmpBuffer.toString());
			} else {
				buffer.append(currentOrder.getTxSeq());
			}
			buffer.append(currentOrder.getOrderDate());
			buffer.append("          ");
			buffer.append("53");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		}
		return raw;
	}

	/**
	 * Builds the SKIS layout: comma-separated fields without the wide encoding, and with no broker
	 * or exchange field in the stock new-order record. Supported kinds are 1-11 and A; any other
	 * gives two empty strings.
	 */
	private static String[] buildPlainCsv(String kindIndex) {
		String[] raw = new String[2];
		StringBuffer buffer = new StringBuffer();
		// These two TPParameters settings are written on every call before the kind is checked,
		// even for unsupported kinds, so this builder changes that shared state for later
		// requests.
		TPParameters.getInstance().setMD5(0);
		TPParameters.getInstance().setSIGN(1);
		if (kindIndex.equals("1")) {
			buffer.append("0,");
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) { // 代入市場別
				buffer.append("0,"); // 一般
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")
					|| currentOrder.getMarketKind().equals("S_MARKET_INTRADAY")) {
				buffer.append("20,"); // 零股
			} else if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				buffer.append("30,"); // 盤後零股
			}
			// Kind 1 follows the DCN new-order record minus broker and exchange, and maps
			// S_MARKET_INTRADAY to 20; S_MARKET_AFTER gives 30.
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getStockId() + ",");
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("1,");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("2,");
			}
			buffer.append(currentOrder.getShareQuantity() + ",");
			buffer.append((currentOrder.getStockPrice().equals("0") ? "" : currentOrder
					.getStockPrice()) + ",");
			// Price flags 49, 51 and 55 give 1, 2 and 10, flags 53 and 50 give 21, and others 0;
			// no after-hours override applies here.
			String printName = "0";
			if (currentOrder.getPriceFlag() == 49) {
				printName = "1";
			} else if (currentOrder.getPriceFlag() == 51) {
				printName = "2";
			} else if (currentOrder.getPriceFlag() == 55) {
				printName = "10";
			} else if (currentOrder.getPriceFlag() == 53 || currentOrder.getPriceFlag() == 50) {
				printName = "21";
			}

			buffer.append(printName + ",");

			// Trade kind also accepts 37, sent as 9. The comma after this field is always written,
			// so time in force always follows.
			if (currentOrder.getTradeKind() == 33) {
				buffer.append("0");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("3");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("4");
			} else if (currentOrder.getTradeKind() == 37) {
				buffer.append("9");
			} else if (currentOrder.getTradeKind() == 36) {
				buffer.append("10");
			}
			buffer.append(",");
			// A null, empty or SO_ROD time in force gives 0, FOK 10 and IOC 20; other values leave
			// an empty last field.
			String tif = currentOrder.getTimeInForce();
			if (TextUtils.isEmpty(tif) || tif.equals("SO_ROD")) {
				buffer.append("0");
			} else if (tif.equals("SO_FOK")) {
				buffer.append("10");
			} else if (tif.equals("SO_IOC")) {
				buffer.append("20");
			}
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			buffer.append("30,");
			// Kinds 2 and 3 send the stock price in the second field, then the original
			// transaction sequence and order number; kind 3 appends the new share quantity.
			buffer.append(currentOrder.getStockPrice() + ",");
			buffer.append(currentOrder.getOriginalTxSeq() + ",");
			buffer.append(currentOrder.getOriginalOrderNo());
		} else if (kindIndex.equals("3")) {
			// [委託改量]
			buffer.append("20,");
			buffer.append(currentOrder.getStockPrice() + ",");
			buffer.append(currentOrder.getOriginalTxSeq() + ",");
			buffer.append(currentOrder.getOriginalOrderNo() + ",");
			buffer.append(currentOrder.getShareQuantity());
		} else if (kindIndex.equals("A")) {
			// [委託改價]
			buffer.append("15,");
			// Kind A sends the market kind unconverted, and the price values "#1", "#5" and "#9"
			// are sent as an empty price.
			buffer.append(currentOrder.getMarketKind() + ",");
			buffer.append(currentOrder.getOriginalTxSeq() + ",");
			buffer.append(currentOrder.getOriginalOrderNo() + ",");
			String targetPrice = currentOrder.getStockPrice();
			if (targetPrice.equals("#1") || targetPrice.equals("#5")
					|| targetPrice.equals("#9")) {
				buffer.append("");
			} else {
				buffer.append(currentOrder.getStockPrice());
			}
		} else if (kindIndex.equals("4")) {
			// [委託新單](期貨、選擇權)
			buffer.append("0,");
			// Kind 4: session "0" sends 2 for options or 1 for futures; any other session sends 32
			// or 31.
			String commodityType;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				if (currentOrder.getSession().equals("0")) {
					buffer.append("2,");
				} else { // 夜盤
					buffer.append("32,");
				}
				commodityType = "O";
			} else {
				if (currentOrder.getSession().equals("0")) {
					buffer.append("1,");
				} else {
					buffer.append("31,");
				}
				commodityType = "F";
			}

			buffer.append(currentOrder.getAccount() + ",");

			buffer.append("TAIMEX,");

			if (commodityType.equals("F")) {
				// A weekly futures month is recognised when its second-to-last character is W, and
				// only the last character is appended, so "XXXXXXW2" gives FI plus the id plus 2.
				// The weekly-contract setting is not consulted, and a month shorter than two
				// characters throws.
				if (TextUtils.isEmpty(currentOrder.getOffsetSettlementMonth())) {
					if (currentOrder.getSettlementMonth()
							.subSequence(currentOrder.getSettlementMonth().length() - 2,
									currentOrder.getSettlementMonth().length() - 1).equals("W")) {
						buffer.append("FI"
								+ currentOrder.getCommodityId()
								+ currentOrder.getSettlementMonth().substring(
										currentOrder.getSettlementMonth().length() - 1) + ",");
					} else {
						buffer.append("FI" + currentOrder.getCommodityId() + ",");
					}
				} else if (currentOrder.getOffsetSettlementMonth().equals(currentOrder.getSettlementMonth())) {
					if (currentOrder.getSettlementMonth()
							.subSequence(currentOrder.getSettlementMonth().length() - 2,
									currentOrder.getSettlementMonth().length() - 1).equals("W")) {
						buffer.append("FI"
								+ currentOrder.getCommodityId()
								+ currentOrder.getSettlementMonth().substring(
										currentOrder.getSettlementMonth().length() - 1) + ",");
					} else {
						buffer.append("FI" + currentOrder.getCommodityId() + ",");
					}

				} else if (!TextUtils.isEmpty(currentOrder.getOffsetSettlementMonth())
						&& !currentOrder.getOffsetSettlementMonth().equals(currentOrder.getSettlementMonth())) { // 新倉與平倉為不同商品

					// When the new and offset months differ, both product names are built by the
					// same rule and joined by "|" unless they come out equal, as two monthly
					// contracts of one commodity do.
					String newProductName;
					if (currentOrder.getSettlementMonth()
							.subSequence(currentOrder.getSettlementMonth().length() - 2,
									currentOrder.getSettlementMonth().length() - 1).equals("W")) {
						newProductName = "FI"
								+ currentOrder.getCommodityId()
								+ currentOrder.getSettlementMonth().substring(
										currentOrder.getSettlementMonth().length() - 1);
					} else {
						newProductName = "FI" + currentOrder.getCommodityId();
					}
					String oldProductName;
					if (currentOrder.getOffsetSettlementMonth()
							.subSequence(currentOrder.getOffsetSettlementMonth().length() - 2,
									currentOrder.getOffsetSettlementMonth().length() - 1).equals("W")) {
						oldProductName = "FI"
								+ currentOrder.getCommodityId()
								+ currentOrder.getOffsetSettlementMonth().substring(
										currentOrder.getOffsetSettlementMonth().length() - 1);
					} else {
						oldProductName = "FI" + currentOrder.getCommodityId();
					}

					if (newProductName.equals(oldProductName)) {
						buffer.append(newProductName);
						buffer.append(",");
					} else {
						buffer.append(newProductName + "|" + oldProductName);
						buffer.append(",");
					}
				}
			} else {
				if (currentOrder.getOffsetSettlementMonth().equals("")) {
					buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(),
							currentOrder.getSettlementMonth()) + ",");
				} else if (currentOrder.getOffsetSettlementMonth().equals(currentOrder.getSettlementMonth())) { // 新倉與平倉同商品
					buffer.append(PrefStore.buildOptionCode(currentOrder.getCommodityId(),
							currentOrder.getSettlementMonth()) + ",");
				} else if (!currentOrder.getOffsetSettlementMonth().equals("")
						&& !currentOrder.getOffsetSettlementMonth().equals(currentOrder.getSettlementMonth())) { // 新倉與平倉為不同商品
					String firstProduct = PrefStore.buildOptionCode(currentOrder.getCommodityId(),
							currentOrder.getSettlementMonth());
					String lastProduct = PrefStore.buildOptionCode(currentOrder.getCommodityId(),
							currentOrder.getOffsetSettlementMonth());
					if (firstProduct.equals(lastProduct)) {
						buffer.append(firstProduct + ",");
					} else {
						buffer.append(firstProduct + "|" + lastProduct + ",");
					}
				}
			}

			// Only six characters of the month are sent. Options then add one call/put code (1 or
			// 2) and futures a single 0, one field fewer than the DCN record.
			buffer.append(currentOrder.getSettlementMonth().subSequence(0, 6) + ","); // 代碼月份

			if (commodityType.equals("O")) {
				if (currentOrder.getCallPut().equals("C")) {
					buffer.append("1,"); // 1:call
				} else if (currentOrder.getCallPut().equals("P")) {
					buffer.append("2,"); // 2:put
				}
			} else {
				buffer.append("0,");
			}

			if (currentOrder.getBuySell().equals("B")) {
				buffer.append("1,"); // 1:Buy
			} else {
				buffer.append("2,"); // 2:Sell
			}

			// With an offset side, futures send the six-character offset month if it is weekly, or
			// the whole month otherwise, followed by 0; options send the six-character month and
			// call/put. The offset side maps B or S to 1 or 2, and without an offset three zeros
			// keep the count.
			if (!currentOrder.getOffsetBuySell().equals("")) { // 有平倉商品
				if (commodityType.equals("F")) {
					if (currentOrder.getOffsetSettlementMonth().contains("W")) {
						buffer.append(currentOrder.getOffsetSettlementMonth().substring(0, 6));
						buffer.append(",");
					} else {
						buffer.append(currentOrder.getOffsetSettlementMonth() + ",");
					}
					buffer.append("0,");
				} else {
					buffer.append(currentOrder.getOffsetSettlementMonth().substring(0, 6) + ",");
					if (currentOrder.getOffsetCallPut().equals("C")) {
						buffer.append("1,");
					} else if (currentOrder.getOffsetCallPut().equals("P")) {
						buffer.append("2,");
					}
				}
				if (currentOrder.getOffsetBuySell().equals("B")) {
					buffer.append("1,");
				} else if (currentOrder.getOffsetBuySell().equals("S")) {
					buffer.append("2,");
				}
			} else {
				buffer.append("0,");
				buffer.append("0,");
				buffer.append("0,");
			}
			// Quantity, then price with its type (10 for M, 15 for N, 0 otherwise), the position
			// code and the condition code follow the DCN mapping.
			buffer.append(currentOrder.getQuantity() + ","); // 委託口數

			if (currentOrder.getPrice().equals("M")) {
				buffer.append(",");
				buffer.append("10,");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append(",");
				buffer.append("15,");
			} else {
				buffer.append(currentOrder.getPrice() + ","); // 委託價格
				buffer.append("0,");
			}

			if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
				buffer.append("0,");
			} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
				buffer.append("1,");
			} else if (currentOrder.getPositionType().equals("\u7576\u6c96")) {
				buffer.append("4,");
			} else {
				buffer.append("2,");
			}
			if (currentOrder.getOrderCondition().equals("")) { // 委託條件
				buffer.append("0");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("10");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("20");
			}
		} else if (kindIndex.equals("5")) {
			// [複式-減量]
			buffer.append("30,");
			// Kinds 5 and 6 send the raw order type rather than a 1/2 code; kind 6 adds the
			// changed quantity.
			buffer.append(currentOrder.getOrderType() + ",");
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo());
		} else if (kindIndex.equals("6")) {
			// [複式-改量]
			buffer.append("20,");
			buffer.append(currentOrder.getOrderType() + ",");
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo() + ",");
			buffer.append(currentOrder.getQuantity()); // 委託變更數量
		} else if (kindIndex.equals("7")) {
			// Kinds 7 and 8 are money requests keyed by account and currency: kind 7 sends the
			// amount and 0, kind 8 the transaction sequence and 90.
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getCurrency() + ",");
			buffer.append(currentOrder.getAmount() + ",");
			buffer.append("0");
		} else if (kindIndex.equals("8")) {
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getCurrency() + ",");
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append("90");
		} else if (kindIndex.equals("9")) {
			// Kinds 9 and 11 produce the same three fields: broker, account and stock id.
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getStockId());
		} else if (kindIndex.equals("10")) {
			// Kind 10 changes a futures price with the same condition codes and M/N handling as
			// DCN kind 7, but sends the raw order type and no broker id.
			buffer.append("15,");
			if (currentOrder.getOrderCondition().equals("")) {
				buffer.append("0,");
			} else if (currentOrder.getOrderCondition().equals("1")) {
				buffer.append("10,");
			} else if (currentOrder.getOrderCondition().equals("2")) {
				buffer.append("20,");
			}
			buffer.append(currentOrder.getOrderType() + ",");
			buffer.append(currentOrder.getTxSeq() + ",");
			buffer.append(currentOrder.getOrderNo() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			if (currentOrder.getPrice().equals("M")) {
				buffer.append(",");
				buffer.append("10");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append(",");
				buffer.append("15");
			} else {
				buffer.append(currentOrder.getPrice() + ","); // 委託價格
				buffer.append("0");
			}
		} else if (kindIndex.equals("11")) {
			buffer.append(currentOrder.getBrokerId() + ",");
			buffer.append(currentOrder.getAccount() + ",");
			buffer.append(currentOrder.getStockId());
		}
		raw[0] = buffer.toString();
		raw[1] = buffer.toString();
		return raw;
	}

	/**
	 * Builds the SLS layout, which uses CSC-style tags with header 00=1|07=S|O2=TIMEX and source
	 * 11=MTKGPH|24=G. Tag 08 takes the first three broker characters and 09 only the last one, tag
	 * 17 the first six account characters and 18 only the last one, so broker "12345" gives
	 * 08=123|09=5 and the middle characters are not sent. Kinds 1, 2, 3, 9 and 10 are supported;
	 * others return an empty array.
	 */
	private static String[] buildSlsPipeRequests(String kindIndex,
			long timeStamp) {
		String[] raw = new String[0];
		if (kindIndex.equals("1")) {
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=S|O2=TIMEX");
			String acno = currentOrder.getBrokerId();
			buffer.append("|08=" + acno.substring(0, 3) + "|09="
					+ acno.substring(acno.length() - 1, acno.length()));
			buffer.append("|13=A|14=I|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			String tempAcno = currentOrder.getAccount();
			buffer.append("|17=" + tempAcno.substring(0, 6) + "|18="
					+ tempAcno.substring(tempAcno.length() - 1, tempAcno.length()));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=MTKGPH|24=G");
			// Trade kind 36 is sent as 27=0, the same as 33.
			if (currentOrder.getTradeKind() == 33) {
				buffer.append("|27=0");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("|27=3");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("|27=4");
			} else if (currentOrder.getTradeKind() == 36) {
				buffer.append("|27=0");
			}

			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) {
				buffer.append("|28=0"); // 市場別
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				buffer.append("|28=2");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				buffer.append("|28=3");
			}
			buffer.append("|29=" + currentOrder.getStockId());
			buffer.append("|30=" + currentOrder.getShareQuantity());
			// Tag 31 always carries the stock price. M8 gets 9, 1, 3 or 5 for flags 49, 51, 53 and
			// 50, and stays empty for 52 and any other flag.
			buffer.append("|31=" + currentOrder.getStockPrice());
			String orderType = "";
			if (currentOrder.getPriceFlag() == 49) { // 'H'
				orderType = "9";
			} else if (currentOrder.getPriceFlag() == 51) { // 'L'
				orderType = "1";
			} else if (currentOrder.getPriceFlag() == 53) {
				orderType = "3";
			} else if (currentOrder.getPriceFlag() == 50) { // '-'
				orderType = "5";
			}
			buffer.append("|M8=" + orderType);
			if (currentOrder.getStockBuySell() == 65) {
				buffer.append("|32=B");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("|32=S");
			}
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			raw = new String[2];
			// Kinds 2 and 3 reference the original order in tags 36 and 46; kind 3 adds the new
			// quantity as tag 37.
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=S|O2=TIMEX");
			String acno = currentOrder.getBrokerId();
			buffer.append("|08=" + acno.substring(0, 3) + "|09="
					+ acno.substring(acno.length() - 1, acno.length()));
			buffer.append("|13=A|14=D|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			String tempAcno = currentOrder.getAccount();
			buffer.append("|17=" + tempAcno.substring(0, 6) + "|18="
					+ tempAcno.substring(tempAcno.length() - 1, tempAcno.length()));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=MTKGPH|24=G");
			buffer.append("|36=" + currentOrder.getOriginalOrderNo());
			buffer.append("|46=" + currentOrder.getOriginalTxSeq());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("3")) {
			// [委託改量]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=1|07=S|O2=TIMEX");
			String acno = currentOrder.getBrokerId();
			buffer.append("|08=" + acno.substring(0, 3) + "|09="
					+ acno.substring(acno.length() - 1, acno.length()));
			buffer.append("|13=A|14=C|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			String tempAcno = currentOrder.getAccount();
			buffer.append("|17=" + tempAcno.substring(0, 6) + "|18="
					+ tempAcno.substring(tempAcno.length() - 1, tempAcno.length()));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=MTKGPH|24=G");
			buffer.append("|36=" + currentOrder.getOriginalOrderNo());
			buffer.append("|46=" + currentOrder.getOriginalTxSeq());
			buffer.append("|37=" + currentOrder.getShareQuantity());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("9")) {
			// [增加預約單]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=r|07=S|O2=TIMEX");
			String acno = currentOrder.getBrokerId();
			buffer.append("|08=" + acno.substring(0, 3) + "|09="
					+ acno.substring(acno.length() - 1, acno.length()));
			buffer.append("|53=APST|57=I|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			String tempAcno = currentOrder.getAccount();
			buffer.append("|17=" + tempAcno.substring(0, 6) + "|18="
					+ tempAcno.substring(tempAcno.length() - 1, tempAcno.length()));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=MTKGPH|24=G");
			buffer.append("|29=" + currentOrder.getStockId());
			buffer.append("|S8=" + currentOrder.getStartDate());
			buffer.append("|44=" + PrefStore.formatDate(timeStamp).replaceAll(":", ""));
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		} else if (kindIndex.equals("10")) {
			// [取消預約單]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("00=r|07=S|O2=TIMEX");
			String acno = currentOrder.getBrokerId();
			buffer.append("|08=" + acno.substring(0, 3) + "|09="
					+ acno.substring(acno.length() - 1, acno.length()));
			buffer.append("|53=APST|57=D|15=0");
			buffer.append("|16=" + currentOrder.getLoginId());
			String tempAcno = currentOrder.getAccount();
			buffer.append("|17=" + tempAcno.substring(0, 6) + "|18="
					+ tempAcno.substring(tempAcno.length() - 1, tempAcno.length()));
			buffer.append("|21=" + PrefStore.formatDate(timeStamp).replaceAll(":", "")
					+ "|22=" + PrefStore.formatTime(timeStamp).replaceAll(":", ""));
			buffer.append("|11=MTKGPH|24=G");
			buffer.append("|29=" + currentOrder.getStockId());
			buffer.append("|S8=" + currentOrder.getStartDate());
			buffer.append("|44=" + PrefStore.formatDate(timeStamp).replaceAll(":", ""));
			raw[0] = buffer.toString();
			raw[1] = buffer.toString();
		}
		return raw;
	}

	/**
	 * Builds the TCS layout: numbered tag=value pairs each followed by ";", starting with a
	 * request code in tag 0 and the common date, time, broker, account, IP and GPHONE tags. raw[1]
	 * is raw[0] with every ";" replaced by "|>", so "0=1001;1=" becomes "0=1001|>1=". Supported
	 * kinds are 1-10, 16 and A; others return an empty array.
	 */
	private static String[] buildSemicolonRequests(String kindIndex,
			long timeStamp, Context context) {
		String[] raw = new String[0];
		if (kindIndex.equals("1")) {
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1001;"); // 請求封包代碼
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			// Market kind maps to 15=C, F or D; intraday and other kinds omit tag 15.
			if (currentOrder.getMarketKind().equals("S_MARKET_NORMAL")) { // 市場別
				buffer.append("15=C;");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_AFTER")) {
				buffer.append("15=F;");
			} else if (currentOrder.getMarketKind().equals("S_MARKET_SHARE")) {
				buffer.append("15=D;");
			}
			// Trade kinds 33-35 set tag 16 with 400=0, kind 36 sends 16=0 with 400=1, and other
			// values omit both tags.
			if (currentOrder.getTradeKind() == 33) {
				buffer.append("16=0;");
				buffer.append("400=0;");
			} else if (currentOrder.getTradeKind() == 34) {
				buffer.append("16=3;");
				buffer.append("400=0;");
			} else if (currentOrder.getTradeKind() == 35) {
				buffer.append("16=4;");
				buffer.append("400=0;");
			} else if (currentOrder.getTradeKind() == 36) {
				buffer.append("16=0;");
				buffer.append("400=1;");
			}
			buffer.append("17=" + currentOrder.getStockId() + ";"); // 委託股票代碼
			// Tag 18 carries the stock price only for flag 52; all other flags send 0. Tag 19 maps
			// flags 49, 50 and 51 to 9, 5 and 1, flag 52 gives 0 or 7 when the price is "0", and
			// any other flag gives 7.
			if (currentOrder.getPriceFlag() == 49) {
				buffer.append("18=0;");
			} else if (currentOrder.getPriceFlag() == 51) {
				buffer.append("18=0;");
			} else if (currentOrder.getPriceFlag() == 52) {
				buffer.append("18=" + currentOrder.getStockPrice() + ";"); // 限價價格
			} else {
				buffer.append("18=0;");
			}
			if (currentOrder.getPriceFlag() == 49) {
				buffer.append("19=9;"); // H
			} else if (currentOrder.getPriceFlag() == 50) {
				buffer.append("19=5;");
			} else if (currentOrder.getPriceFlag() == 51) {
				buffer.append("19=1;"); // L
			} else if (currentOrder.getPriceFlag() == 52) {
				if (currentOrder.getStockPrice().equals("0")) {
					buffer.append("19=7;");
				} else {
					buffer.append("19=0;");
				}
			} else {
				buffer.append("19=7;");
			}
			buffer.append("20=" + currentOrder.getShareQuantity() + ";"); // 委託股數
			if (currentOrder.getStockBuySell() == 65) { // 委託買賣別(B:買;S:賣)
				buffer.append("21=B;");
			} else if (currentOrder.getStockBuySell() == 66) {
				buffer.append("21=S;");
			}
			// Tag 98 is appended without a trailing ";" and tag 239 starts with one, so the record
			// ends without a separator.
			buffer.append("98=" + currentOrder.getOriginalQuantity());
			buffer.append(";239=" + currentOrder.getLotUnit());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("2")) {
			// [委託減量]
			raw = new String[2];
			// Kinds 2, 3 and A (codes 1002, 1003 and 1004) reference the original order in tags 22
			// and 23, send the market kind unconverted in tag 15, and end with 98 and 239.
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1002;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("22=" + currentOrder.getOriginalOrderNo() + ";");
			buffer.append("23=" + currentOrder.getOriginalTxSeq() + ";");
			buffer.append("15=" + currentOrder.getMarketKind() + ";");
			buffer.append("98=" + currentOrder.getOriginalQuantity());
			buffer.append(";239=" + currentOrder.getLotUnit());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("3")) {
			// [委託改量]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1003;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("22=" + currentOrder.getOriginalOrderNo() + ";");
			buffer.append("23=" + currentOrder.getOriginalTxSeq() + ";");
			buffer.append("20=" + currentOrder.getShareQuantity() + ";");
			buffer.append("15=" + currentOrder.getMarketKind() + ";");
			buffer.append("98=" + currentOrder.getOriginalQuantity());
			buffer.append(";239=" + currentOrder.getLotUnit());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("4")) {
			// [委託新單] (期貨、選擇權)
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1011;"); // 請求封包代碼
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			// Tag 65 is O when a strike price is present and F otherwise.
			String commodityType;
			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				commodityType = "O";
			} else {
				commodityType = "F";
			}
			buffer.append("65=" + commodityType + ";"); // 商品別：O-Options；F-Futures

			if (currentOrder.getStrikePrice() != null && !currentOrder.getStrikePrice().equals("")) {
				buffer.append("66=" + PrefStore.buildOptionCode(currentOrder.getCommodityId(), currentOrder.getSettlementMonth()) + ";");
			} else {
				// Futures product names come from TPParameters' FOIDTRAN map when it is non-null,
				// otherwise from ACCInfo's product map; a missing entry falls back to the
				// commodity id.
				String productName;
				if (TPParameters.getInstance().getFOIDTRAN() != null) {
					productName = TPParameters.getInstance().getFOIDTRAN().get(currentOrder.getCommodityId());
				} else {
					productName = ACCInfo.getInstance().getProductNameMap().get(currentOrder.getCommodityId());
				}
				if (productName == null)
					productName = currentOrder.getCommodityId();
				// For a month containing W or F, every F in the product name is replaced by the
				// segment after the first W (or first F), so product "ABF" with month "XXXXXXW2"
				// gives "AB2". The main leg does not check the weekly-contract setting.
				buffer.append("66=" + (currentOrder.getSettlementMonth().contains("W") || currentOrder.getSettlementMonth().contains("F")
						? productName.replace("F", (currentOrder.getSettlementMonth().contains("W")
								? currentOrder.getSettlementMonth().split("W")
								: currentOrder.getSettlementMonth().split("F"))[1])
						: productName) + ";");
			}

			buffer.append("67=" + currentOrder.getSettlementMonth().substring(0, 6) + ";");
			buffer.append("68=" + currentOrder.getCallPut() + ";"); // 買賣權別
			buffer.append("69=" + currentOrder.getBuySell() + ";"); // 買賣別
			buffer.append("70=" + currentOrder.getStrikePrice() + ";"); // 履約價
			buffer.append("72=" + currentOrder.getQuantity() + ";"); // 口數
			// Condition "2" sends IOC, "1" sends FOK and anything else ROD. Price M and N give
			// 74=1 and 74=3 with an empty 75; other prices give 74=2 with the price.
			buffer.append("73=" + (currentOrder.getOrderCondition().equals("2") ? "IOC"
					: currentOrder.getOrderCondition().equals("1") ? "FOK" : "ROD") + ";"); // 委託條件別

			if (currentOrder.getPrice().equals("M")) {
				buffer.append("74=1;");
				buffer.append("75=;");
			} else if (currentOrder.getPrice().equals("N")) {
				buffer.append("74=3;");
				buffer.append("75=;");
			} else {
				buffer.append("74=2;");
				buffer.append("75=" + currentOrder.getPrice() + ";");
			}

			// Tag 76 is 0, 1 or 2 for 新倉, 平倉 and 當沖 and empty otherwise.
			if (currentOrder.getPositionType().equals("\u65b0\u5009")) {
				buffer.append("76=0;"); // 0-新倉；1-平倉；2-當沖
			} else if (currentOrder.getPositionType().equals("\u5e73\u5009")) {
				buffer.append("76=1;");
			} else if (currentOrder.getPositionType().equals("\u7576\u6c96")) {
				buffer.append("76=2;");
			} else {
				buffer.append("76=;");
			}

			// A non-empty offset side marks a spread. Tag 77 is the offset contract type parsed as
			// int for options (so "02" becomes 2), 1 when that type is empty, or 2 for futures;
			// without an offset side 77=0 and the offset tags are omitted.
			if (!currentOrder.getOffsetBuySell().equals("")) { // 有平倉商品
				if (commodityType.equals("O")) {
					if (!TextUtils.isEmpty(currentOrder.getOffsetContractType())) {
						buffer.append("77="
								+ String.valueOf(Integer.parseInt(currentOrder.getOffsetContractType())) + ";");
					} else {
						buffer.append("77=1;");
					}
				} else {
					buffer.append("77=2;");
				}
				buffer.append("90=" + commodityType + ";"); // 平倉商品別

				if (currentOrder.getOffsetStrikePrice() != null && !currentOrder.getOffsetStrikePrice().equals("")) {
					buffer.append("91=" + PrefStore.buildOptionCode(currentOrder.getCommodityId(), currentOrder.getOffsetSettlementMonth()) + ";");
				} else {
					String productName;
					if (TPParameters.getInstance().getFOIDTRAN() != null) {
						productName = TPParameters.getInstance().getFOIDTRAN().get(currentOrder.getCommodityId());
					} else {
						productName = ACCInfo.getInstance().getProductNameMap().get(currentOrder.getCommodityId());
					}
					if (productName == null)
						productName = currentOrder.getCommodityId();
					// The offset futures name gets the weekly substitution only when weekly
					// contracts are enabled and the offset month contains W.
					buffer.append("91="
							+ (ACCInfo.getInstance().isWeeklyContractEnabled() && currentOrder.getOffsetSettlementMonth().contains("W")
									? productName.replace("F", currentOrder.getOffsetSettlementMonth().split("W")[1])
									: productName)
							+ ";");
				}
				buffer.append("92=" + currentOrder.getOffsetSettlementMonth().substring(0, 6) + ";");
				buffer.append("93=" + currentOrder.getOffsetCallPut() + ";");
				buffer.append("94=" + currentOrder.getOffsetBuySell() + ";"); // 平倉買賣別
				buffer.append("95=" + currentOrder.getOffsetStrikePrice() + ";"); // 平倉履約價
			} else {
				buffer.append("77=0;");
			}
			// Tag 98 ends the record with no trailing ";".
			buffer.append("98=" + currentOrder.getOriginalQuantity());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("5")) {
			// Kinds 5, 6 and 16 (codes 1012, 1013 and 1014) reference an order by order number and
			// transaction sequence; kind 6 adds the new quantity and the original quantity.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1012;"); // 減量
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("22=" + currentOrder.getOrderNo() + ";");
			buffer.append("23=" + currentOrder.getTxSeq() + ";");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("6")) {
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1013;"); // 改量
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("22=" + currentOrder.getOrderNo() + ";");
			buffer.append("23=" + currentOrder.getTxSeq() + ";");
			buffer.append("72=" + currentOrder.getQuantity() + ";");
			buffer.append("98=" + currentOrder.getOriginalQuantity() + ";");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("7")) {
			// Kinds 7 and 8 (codes 1021 and 1022) are money requests that add the login id in tag
			// 9. Kind 7 sends currency, amount and bank details with 106=1; kind 8 references the
			// original transaction sequence.
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1021;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("9=" + currentOrder.getLoginId() + ";");
			buffer.append("85=" + currentOrder.getCurrency() + ";"); // 貨幣
			buffer.append("99=" + currentOrder.getAmount() + ";"); // 金額
			buffer.append("102=" + currentOrder.getBankId() + ";"); // 銀行代碼
			buffer.append("103=" + currentOrder.getBankAccount() + ";");
			buffer.append("106=1;");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("8")) {
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1022;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("9=" + currentOrder.getLoginId() + ";");
			buffer.append("23=" + currentOrder.getOriginalTxSeq() + ";");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("9")) {
			// [預約新增]
			raw = new String[2];
			// Kinds 9 and 10 share code 1008 and differ only in tag 5, which is 1 to add and 2 to
			// delete a reservation.
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1008;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("5=1;"); // 1:新增 2:刪除
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("9=" + currentOrder.getLoginId() + ";");
			buffer.append("17=" + currentOrder.getStockId() + ";");
			buffer.append("30=" + currentOrder.getStartDate() + ";");
			buffer.append("127=" + currentOrder.getReserveOrderDate() + ";");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("10")) {
			// [預約刪除]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1008;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("5=2;"); // 1:新增 2:刪除
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("9=" + currentOrder.getLoginId() + ";");
			buffer.append("17=" + currentOrder.getStockId() + ";");
			buffer.append("30=" + currentOrder.getStartDate() + ";");
			buffer.append("127=" + currentOrder.getReserveOrderDate() + ";");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if (kindIndex.equals("16")) {
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1014;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("22=" + currentOrder.getOrderNo() + ";");
			buffer.append("23=" + currentOrder.getTxSeq() + ";");
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		} else if ("A".equals(kindIndex)) {
			// [委託改價]
			raw = new String[2];
			StringBuffer buffer = new StringBuffer();
			buffer.append("0=1004;");
			buffer.append("1=" + PrefStore.formatDate(timeStamp).replaceAll(":", "") + ";");
			buffer.append("2=" + PrefStore.formatTime(timeStamp).replaceAll(":", "") + ";");
			buffer.append("3=" + currentOrder.getBrokerId() + ";");
			buffer.append("4=" + currentOrder.getAccount() + ";");
			buffer.append("6=" + currentOrder.getIp() + ";");
			buffer.append("7=GPHONE;");
			buffer.append("15=" + currentOrder.getMarketKind() + ";");
			buffer.append("18=" + currentOrder.getStockPrice() + ";");
			buffer.append("22=" + currentOrder.getOriginalOrderNo() + ";");
			buffer.append("23=" + currentOrder.getOriginalTxSeq() + ";");
			buffer.append("98=" + currentOrder.getOriginalQuantity());
			buffer.append(";239=" + currentOrder.getLotUnit());
			raw[0] = buffer.toString();
			raw[1] = buffer.toString().replaceAll(";", "|>");
		}

		return raw;
	}

	/**
	 * Scales a decimal price by 100 by removing the dot and adding or dropping digits, then
	 * zero-pads it: type "7" gives seven digits and "12" twelve. For example "5" becomes "0000500"
	 * and "100.034" becomes 10003, dropping the third decimal. Any other type returns an empty
	 * string after the parse.
	 */
	private static String padNumber(String type, String target) {
		StringBuffer tmpBuffer = new StringBuffer(target);
		int pos = tmpBuffer.indexOf(".");
		if (pos == -1) { // case 100
			tmpBuffer.append("0");
			tmpBuffer.append("0");
		} else if (pos == tmpBuffer.length() - 2) { // case 100.0
			tmpBuffer.delete(pos, pos + 1);
			tmpBuffer.append("0");
		} else if (pos == tmpBuffer.length() - 3) { // case 100.03
			tmpBuffer.delete(pos, pos + 1);
		} else if (pos == tmpBuffer.length() - 4) { // case 100.034
			tmpBuffer.delete(pos, pos + 1);
			tmpBuffer.delete(tmpBuffer.length() - 1, tmpBuffer.length());
		}

		int tmpInt = Integer.parseInt(tmpBuffer.toString());
		if (type.equals("7"))
			return String.format("%1$07d", tmpInt);
		else if (type.equals("12")) {
			return String.format("%1$012d", tmpInt);
		}
		return "";
	}

	/**
	 * Appends spaces until the text reaches length; longer strings come back unchanged, and an
	 * empty string becomes all spaces.
	 */
	private static String padRight(int length, String s) {
		String tempstr = s;
		while (tempstr.length() < length) {
			tempstr = tempstr + " ";
		}
		return tempstr;
	}

	/**
	 * Dispatches on the upper-cased form, so "pls" and "PLS" behave the same, and G: prefixed
	 * names are aliases for SKIS, FSC, ESUN and HOS. An unknown form returns a two-element array
	 * of nulls, and a null form throws NullPointerException. currentOrder is cleared on every
	 * normal return, but an exception thrown by a builder skips the clear and leaves the order
	 * set.
	 */
	public static String[] buildRequests(Context context, String form,
			String kindIndex, long timeStamp) {
		String[] requests = new String[2];
		if (form.toUpperCase().equals("PLS")) {
			requests = buildFixedWidthRecords(kindIndex);
		} else if (form.toUpperCase().equals("TCS")) {
			requests = buildSemicolonRequests(kindIndex, timeStamp, context);
		} else if (form.toUpperCase().equals("CSC")) {
			requests = buildPipeRequests(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("DCN")) {
			requests = buildCommaRequests(kindIndex);
		} else if (form.toUpperCase().equals("SKIS")
				|| form.toUpperCase().equals("G:SKIS")) {
			requests = buildPlainCsv(kindIndex);
		} else if (form.toUpperCase().equals("SLS")) {
			requests = buildSlsPipeRequests(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("MLS")) {
			requests = buildTradeRequests(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("HNS")) {
			requests = buildFormRequests(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("KTDS")) {
			requests = buildLegacyCsv(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("FSC")
				|| form.toUpperCase().equals("G:FSC")) {
			requests = buildExchangeCsv(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("ESUN") || form.toUpperCase().equals("G:ESUN")) {
			requests = buildUnderscoreRequests(kindIndex, timeStamp);
		} else if (form.toUpperCase().equals("HOS") || form.toUpperCase().equals("G:HOS")) {
			requests = buildHosRequests(kindIndex);
		}

		currentOrder = null;
		return requests;
	}

	// yyyyMMddHHmmss -> "yyyyMMdd HH:mm:ss"
	private static String formatTimestamp(String timestamp) {
		// substring needs at least 14 characters and throws StringIndexOutOfBoundsException
		// otherwise; characters past the fourteenth are ignored, so "12345678123456" becomes
		// "12345678 12:34:56".
		StringBuffer buffer = new StringBuffer();

		return buffer.append(timestamp.substring(0, 8)).append(" ")
				.append(timestamp.substring(8, 10)).append(":")
				.append(timestamp.substring(10, 12)).append(":")
				.append(timestamp.substring(12, 14)).toString();
	}

	// Interleaves every character with a NUL character.
	private static String toWideString(String orig) {
		// The output is exactly twice as long as the input: "30," becomes six characters, with a
		// NUL at every odd index. Characters above 0xFF are kept whole in the even slots.
		char[] wideChars = new char[orig.length() * 2];
		for (int index = 0; index < orig.length(); index++) {
			wideChars[index * 2] = orig.charAt(index);
			wideChars[index * 2 + 1] = 0x00;
		}
		return String.valueOf(wideChars);
	}
}
