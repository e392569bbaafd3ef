package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One order, deal or notice report pushed by the trade server. The raw text is a list of
 * KEY=VALUE fields, each ended by ';' (for example "TYPE=ORDER;MKT=S;MSG=...;SUBDATA=id;").
 * TYPE is ORDER, DEAL, CA (certificate notice) or RELOGIN; MKT is S, F, E or G.
 */
public class ActiveMessage implements Parcelable {
	public String raw = "";
	public String type = "";
	public String market = "";
	public String marketType = "";
	public String content = "";
	public String title = "";
	public String text = "";
	public String buySell = "";
	public String typeBS = "";
	public String source = "";
	public String time = "";
	public String orderNo = "";
	public String brokerId = "";
	/** Filter key and value for the message web page: the report type and its raw text. */
	public String key = "";
	public String value = "";
	public Detail detail;
	/** The same report fields as detail, under the name the speed-order pages read. */
	public Detail body;
	private String account = "";
	private String subdata = "";
	private boolean quiet;
	private boolean navigate = true;
	private boolean consumed;
	private boolean clicked;
	private boolean autoClosed;
	private boolean swipeClosed;

	public static final Creator<ActiveMessage> CREATOR = new Creator<ActiveMessage>() {
		public ActiveMessage createFromParcel(Parcel in) {
			ActiveMessage message = new ActiveMessage(in.readString());
			message.type = in.readString();
			message.content = in.readString();
			message.brokerId = in.readString();
			message.account = in.readString();
			message.consumed = in.readInt() == 1;
			return message;
		}

		public ActiveMessage[] newArray(int size) {
			return new ActiveMessage[size];
		}
	};

	public ActiveMessage() {
		detail = new Detail("");
		body = detail;
	}

	public ActiveMessage(String raw) {
		this.raw = raw == null ? "" : raw;
		Map<String, String> f = parseFields(this.raw);
		type = value(f, "TYPE");
		market = value(f, "MKT");
		marketType = value(f, "MKTTYPE");
		content = value(f, "MSG");
		title = value(f, "TITLE");
		text = f.containsKey("TEXT") ? value(f, "TEXT") : content;
		buySell = value(f, "BS");
		typeBS = value(f, "TYPEBS");
		source = value(f, "SOURCE");
		time = value(f, "TIME");
		orderNo = value(f, "ORDERNO");
		account = value(f, "ACC");
		subdata = value(f, "SUBDATA");
		quiet = "Y".equals(value(f, "QUIET"));
		navigate = !"N".equals(value(f, "NAV"));
		key = type;
		value = this.raw;
		detail = new Detail(this.raw);
		body = detail;
	}

	static Map<String, String> parseFields(String raw) {
		Map<String, String> fields = new HashMap<String, String>();
		if (raw == null) {
			return fields;
		}
		for (String part : raw.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				fields.put(part.substring(0, eq).trim(), part.substring(eq + 1));
			}
		}
		return fields;
	}

	static String value(Map<String, String> fields, String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}

	public boolean isOrder() {
		return "ORDER".equals(type);
	}

	public boolean isDeal() {
		return "DEAL".equals(type);
	}

	public boolean isCaNotice() {
		return "CA".equals(type);
	}

	public boolean isRelogin() {
		return "RELOGIN".equals(type);
	}

	public boolean isQuiet() {
		return quiet;
	}

	public boolean isBuy() {
		return "B".equals(buySell);
	}

	public boolean isSell() {
		return "S".equals(buySell);
	}

	/** Order and deal reports belong to an account, so they are checked against the user's. */
	public boolean needAccountCheck() {
		return isOrder() || isDeal();
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(type);
	}

	public boolean canNavigate() {
		return navigate;
	}

	public String getAccount() {
		return account;
	}

	/** The account without its branch part, as the account selectors list it. */
	public String getAccountCode() {
		int dash = account.indexOf('-');
		return dash >= 0 ? account.substring(dash + 1) : account;
	}

	public void setAccountId(String id) {
		account = id == null ? "" : id;
	}

	public String getSubdata() {
		return subdata;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	/** The user tapped the popup that showed this message (WelmeTraMsgPopup). */
	public boolean isClicked() {
		return clicked;
	}

	/** The popup closed this message after its display time. */
	public boolean isAutoClosed() {
		return autoClosed;
	}

	/** The user swiped the popup away. */
	public boolean isSwipeClosed() {
		return swipeClosed;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public void setAutoClosed(boolean autoClosed) {
		this.autoClosed = autoClosed;
	}

	public void setSwipeClosed(boolean swipeClosed) {
		this.swipeClosed = swipeClosed;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(raw);
		dest.writeString(type);
		dest.writeString(content);
		dest.writeString(brokerId);
		dest.writeString(account);
		dest.writeInt(consumed ? 1 : 0);
	}

	/**
	 * The order or deal fields of a report, read from the same KEY=VALUE text.
	 */
	public static class Detail implements Cloneable {
		public boolean valid;
		public String idCode = "";
		public String bsMode = "";
		public String orderPrice = "";
		public String dealPrice = "";
		public String timeStamp = "";
		public String orderVolume = "";
		public String dealVolume = "";
		public String cancelVolume = "";
		public String deleteOrderParam = "";
		public String bookNo = "";
		public String actionCode = "";
		public String cp = "";
		public String date = "";
		public String orderType = "";
		public String serialNo = "";
		public String stPrice = "";
		public String transactionType = "";
		public String orderDenominator = "";
		public String orderNumerator = "";
		public String dealDenominator = "";
		public String dealNumerator = "";
		public String reserveFlag = "";
		public String status = "";
		public String userDefine = "";
		public String reference = "";

		public Detail(String raw) {
			Map<String, String> f = parseFields(raw);
			idCode = value(f, "IDCODE");
			bsMode = value(f, "BS");
			orderPrice = value(f, "OPRICE");
			dealPrice = value(f, "DPRICE");
			timeStamp = value(f, "TIME");
			orderVolume = value(f, "OVOL");
			dealVolume = value(f, "DVOL");
			cancelVolume = value(f, "CVOL");
			deleteOrderParam = value(f, "DELPARAM");
			bookNo = value(f, "BOOKNO");
			actionCode = value(f, "ACTION");
			cp = value(f, "CP");
			date = value(f, "DATE");
			orderType = value(f, "OTYPE");
			serialNo = value(f, "SERIALNO");
			stPrice = value(f, "STPRICE");
			transactionType = value(f, "TTYPE");
			orderDenominator = value(f, "ODEN");
			orderNumerator = value(f, "ONUM");
			dealDenominator = value(f, "DDEN");
			dealNumerator = value(f, "DNUM");
			reserveFlag = value(f, "RESERVE");
			status = value(f, "STATUS");
			userDefine = value(f, "USERDEF");
			reference = value(f, "REF");
			valid = !TextUtils.isEmpty(idCode);
		}

		public int getOrderVolume() {
			return TextUtils.isEmpty(orderVolume) ? 0 : Integer.parseInt(orderVolume.trim());
		}

		public int getDealVolume() {
			return TextUtils.isEmpty(dealVolume) ? 0 : Integer.parseInt(dealVolume.trim());
		}

		public int getCancelVolume() {
			return TextUtils.isEmpty(cancelVolume) ? 0 : Integer.parseInt(cancelVolume.trim());
		}

		@Override
		public Detail clone() {
			try {
				return (Detail) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
