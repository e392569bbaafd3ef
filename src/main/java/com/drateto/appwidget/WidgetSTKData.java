/*
 * Holds one quote shown by a stock widget and carries it between components as a Parcelable. The
 * quote is filled either from JSON through parseJson or setFromStock, or from a JsonWrapper
 * through setJson or updateFrom. Each update copies the string fields, parses the prices into
 * floats and derives mChangeState: even, up, down, limit up or limit down. The color, arrow and
 * sign getters read that state together with mTheme and the user's color preference. Comparing the
 * new time and price with the previous ones sets the changed, line and sound flags. needsUpdate
 * records how long until trading resumes, and getMode, getTradeMinutes and getNextUpdateText read
 * that value.
 */
package com.drateto.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.drateto.function.DrawableRes;
import app.net2.JsonWrapper;
import app.net2.MarketHours;
import app.net2.WidgetHelper;
import app.net2.WidgetPreferences;

import widget2.ChartData2;

public class WidgetSTKData implements Parcelable {
	public static final String[] FIELDS_FULL = new String[]{"mid", "n", "dt", "t", "d", "c", "tp", "bp", "chg", "chgp", "sector", "tradehour", "tradedate", "o", "h", "l", "status"};
	public static final String[] FIELDS_BASIC = new String[]{"mid", "n", "dt", "t", "d", "c", "chg", "chgp", "sector", "tradehour", "tradedate"};
	public static final String[] FIELDS_EXTENDED = new String[]{
		"mid", "type1", "n", "dt", "t", "d", "c", "tp", "bp", "chg", "chgp", "tradehour", "tradedate", "v",
		"o", "h", "l", "cv", "iv", "ov", "m", "b", "s", "reckon", "m", "noffset", "io", "bv", "sv", "cat", "unit"
	};

	public static final String[] FIELDS_ORDER = new String[]{"mid",  "n", "d", "c", "tp", "bp", "chg", "chgp", "b", "s", "bv", "sv", "cat", "unit"};

	public static final String[] FIELDS_INDEX = new String[]{"mid", "n", "d", "v", "dt", "t", "tradedate", "tradehour", "chg", "chgp", "sector", "c"};

	// Data Members

	private int mTheme;
	private int mBackground;
	/**
	 * True until a quote is applied; resetNextTradeTime sets it back to true.
	 */
	private boolean mFirstTime = true;
	private boolean mDataChanged = true;
	private boolean mShowLine = true;
	private boolean mTimeout = false;
	/**
	 * Milliseconds until trading resumes. needsUpdate sets it outside trade time and resets it to
	 * 0 during trade time; any positive value puts getMode in MODE_NEXT_TRADE.
	 */
	private long mNextTradeTime = 0;

	public boolean soundOn = true;
	/**
	 * setFromStock raises this flag when the time or price changed, but updateFrom always clears
	 * it.
	 */
	public boolean soundFlag = false;

	private String mUpdateTime;

	private String mSID;
	private String mGroupID = "";
	private String mTrade;

	private String mMID;
	private String mType;
	private String mName;
	private String mDate;
	private String mTime;
	private String mPrice;
	private String mPreClose;
	private String mTopPrice;
	private String mBotPrice;
	private String mChange;
	private String mChangePercent;
	private String mSector;
	private String mTradeHour;
	private String mTradeDate;
	private String mServerUpdateTime;

	private String mOpen;
	private String mHi;
	private String mLow;

	/**
	 * 1 or 0, as setFromStock derives it from the status field.
	 */
	private long mStatus;


	// numeric value
	private float mPriceValue;
	private float mPreCloseValue;
	private float mTopPriceValue;
	private float mBotPriceValue;

	// 0 = even, 1 = up, 2 = down, 3 = limit up, 4 = limit down
	private int mChangeState;

	private Bitmap mChartBitmap;
	/**
	 * Wall-clock millis of the last setChartData or setChartBitmap call, compared by
	 * isChartExpired.
	 */
	private long mChartUpdateTime;

	private ChartData2 diagramNCDatas;

	private JSONObject JSONObj;

	private JSONObject stkJson;
	private JsonWrapper mJsonWrapper;

	/**
	 * Only bit 0x80 counts: 129 (0x81) gives 1, 127 (0x7F) gives 0.
	 */
	private int statusFlag(long status) {
		if ((status & (long) 0x80) > 0)
			return 1;
		return 0;
	}

	public String getMarketType() {
		return (mType == null) ? "" : mType;
	}

	/**
	 * The checks run in priority order: a timeout wins over manual refresh, which wins over
	 * waiting for the next session; otherwise the mode is normal.
	 */
	public int getMode() {
		if (mTimeout)
			return WidgetHelper.MODE_TIMEOUT;
		if (WidgetPreferences.manualRefresh)
			return WidgetHelper.MODE_MANUAL;
		if (mNextTradeTime > 0)
			return WidgetHelper.MODE_NEXT_TRADE;
		return WidgetHelper.MODE_NORMAL;
	}

	/**
	 * The status icon of the widget for getMode(), as StockGroupData.getStatus gives it for a group.
	 */
	public int getStatusIconRes() {
		switch (getMode()) {
		case WidgetHelper.MODE_TIMEOUT:
			return WidgetHelper.statusErrorIcon;
		case WidgetHelper.MODE_MANUAL:
			return WidgetHelper.statusAutoIcon;
		case WidgetHelper.MODE_NEXT_TRADE:
			return WidgetHelper.statusPauseIcon;
		default:
			return WidgetHelper.statusRefreshIcon;
		}
	}

	public String getUpdateTime() {
		return (mUpdateTime == null) ? "" : mUpdateTime;
	}

	/** The time of the quote ("t"). */
	public String getTime() {
		return (mTime == null) ? "" : mTime;
	}

	public String getGroupId() {
		return mGroupID;
	}

	/**
	 * True when no closing-price series is held, or once the current time reaches
	 * mChartUpdateTime, which setChartData and setChartBitmap set to the moment they were called.
	 */
	public boolean isChartExpired() {
		return diagramNCDatas == null
			|| diagramNCDatas.getData() == null
			|| diagramNCDatas.getData().close == null
			|| diagramNCDatas.getData().close.size() <= 0
			|| System.currentTimeMillis() >= mChartUpdateTime;
	}

	public boolean isDataChanged() {
		return mDataChanged;
	}

	public boolean isFirstTime() {
		return mFirstTime;
	}

	public boolean isShowLine() {
		return mShowLine;
	}

	/**
	 * Accepts either an envelope with a "root" object, or the quote object itself. In the
	 * envelope, "time" becomes mUpdateTime and "stk" holds the quote. Malformed text throws
	 * JSONException from the constructor.
	 */
	public void parseJson(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		JSONObject root;

		if (data.has("root")) {
			root = data.optJSONObject("root");
			String rc = root.optString("rc");

			mUpdateTime = root.optString("time");
			setFromStock(root.optJSONObject("stk"));

		} else
			setFromStock(data);
	}

	/**
	 * Unlike parseJson, this keeps the whole object for getRawJson and the parcel, and also reads
	 * "trade"; the quote itself goes through updateFrom.
	 */
	public void setJson(JSONObject json) {
		JSONObj = json;
		mUpdateTime = JsonWrapper.getStringField(json, "time");
		mTrade = JsonWrapper.getStringField(json, "trade");
		updateFrom(JsonWrapper.getChild(json, "stk"));
	}

	/**
	 * Also updates mNextTradeTime, as a side effect of needsUpdate.
	 */
	public boolean isTradeTime(Context context) {
		return needsUpdate(context, mUpdateTime);
	}

	/**
	 * A null object leaves every field as it was. A price that is not a number, "" or "-" makes a
	 * parse helper throw NumberFormatException, after the string fields above it have already been
	 * replaced.
	 */
	public void setFromStock(JSONObject jsonStock) {
		if (jsonStock == null)
			return;

		stkJson = jsonStock;

		String oldTime = mTime;
		String oldPrice = mPrice;

		mSID = stkJson.optString("sid");
		mMID = stkJson.optString("mid");
		mType = stkJson.optString("cat");
		mName = stkJson.optString("n");
		mDate = stkJson.optString("dt");
		mTime = stkJson.optString("t");
		mPrice = stkJson.optString("d");
		mPreClose = stkJson.optString("c");
		mTopPrice = stkJson.optString("tp");
		mBotPrice = stkJson.optString("bp");
		mChange = stkJson.optString("chg");
		mChangePercent = stkJson.optString("chgp");
		mSector = stkJson.optString("sector");
		mTradeHour = stkJson.optString("tradehour");
		mTradeDate = stkJson.optString("tradedate");
		mPriceValue = parsePrice();
		mPreCloseValue = parsePreCloseValue();
		mTopPriceValue = parseTopPriceValue();
		mBotPriceValue = parseBotPrice();

		// Must follow the four parse calls, since computeChangeState reads the floats they set.
		mChangeState = computeChangeState();

		mOpen = stkJson.optString("o");
		mHi = stkJson.optString("h");
		mLow = stkJson.optString("l");

		// A missing status or "-" sets the flag to 1; otherwise only bit 0x80 of the parsed number
		// matters, giving 1 when set and 0 when clear. A non-numeric status other than "-" is
		// treated like "-".
		if (stkJson.optString("status").equals("-") || !stkJson.has("status"))
			mStatus = 1;
		else {
			try {
				mStatus = statusFlag(Long.parseLong(stkJson.optString("status")));
			} catch (NumberFormatException e) {
				mStatus = 1;
			}
		}

		// A quote counts as unchanged only when both its time and price equal the previous ones. A
		// null on either side, as on the first update, counts as changed and turns the line and
		// sound on.
		if (oldTime != null && mTime != null && oldTime.equals(mTime) && oldPrice != null && mPrice != null && oldPrice.equals(mPrice)) {
			mDataChanged = false;
			mShowLine = false;
			soundFlag = false;
		} else {
			mDataChanged = true;
			mShowLine = true;
			soundFlag = true;
		}

		mFirstTime = false;
		mTimeout = false;
	}

	/**
	 * Example: outside trade time with 90 minutes to go, mNextTradeTime becomes 5,400,000 and
	 * getTradeMinutes gives back 90. Inside trade time the value is reset to 0.
	 */
	public boolean needsUpdate(Context context, String updateTime) {
		MarketHours hours = MarketHours.getInstance(context);

		if (!hours.isInTradeTime(mSector, mTradeHour, mTradeDate, updateTime)) {
			// Non Trade Time
			int minutes = hours.getRemainingMinutes(mSector, mTradeHour, mTradeDate, updateTime);
			mNextTradeTime = minutes * 60000;
			return false;
		}

		mNextTradeTime = 0;
		return true;
	}

	/**
	 * Stores the wrapper even when it is null, so getField then has no wrapper to fall back on.
	 * Unlike setFromStock, it leaves open, high, low and status untouched, always clears soundFlag
	 * and turns soundOn on.
	 */
	public void updateFrom(JsonWrapper json) {
		mJsonWrapper = json;

		if (json == null)
			return;

		String oldTime = mTime;
		String oldPrice = mPrice;

		mSID = json.getString("sid");
		mMID = json.getString("mid");
		mType = json.getString("cat");
		mName = json.getString("n");
		mDate = json.getString("dt");
		mTime = json.getString("t");
		mPrice = json.getString("d");
		mPreClose = json.getString("c");
		mTopPrice = json.getString("tp");
		mBotPrice = json.getString("bp");
		mChange = json.getString("chg");
		mChangePercent = json.getString("chgp");
		mSector = json.getString("sector");
		mTradeHour = json.getString("tradehour");
		mTradeDate = json.getString("tradedate");
		mPriceValue = parsePrice();
		mPreCloseValue = parsePreCloseValue();
		mTopPriceValue = parseTopPriceValue();
		mBotPriceValue = parseBotPrice();

		mChangeState = computeChangeState();

		if (oldTime != null && mTime != null && oldTime.equals(mTime) && oldPrice != null && mPrice != null && oldPrice.equals(mPrice)) {
			mDataChanged = false;
			mShowLine = false;
		} else {
			mDataChanged = true;
			mShowLine = true;
		}

		mFirstTime = false;
		mTimeout = false;
		soundOn = true;
		soundFlag = false;
	}

	public int getBackground() {
		return mBackground;
	}

	/**
	 * Recording the time here and in setChartData also clears a timeout, because data has arrived.
	 */
	public void setChartBitmap(Bitmap bitmap) {
		mChartBitmap = bitmap;
		mChartUpdateTime = System.currentTimeMillis();
		mTimeout = false;
	}

	public void setChartData(ChartData2 datas) {
		diagramNCDatas = datas;
		mChartUpdateTime = System.currentTimeMillis();
		mTimeout = false;
	}

	public void setUpdated(boolean dataChanged) {
		mDataChanged = dataChanged;
	}

	public String getBotPrice() {
		return (mBotPrice == null) ? "" : mBotPrice;
	}

	/**
	 * Returns to the first-time state with no pending wait, so getMode falls back to manual or
	 * normal unless a timeout is set.
	 */
	public void resetNextTradeTime() {
		mNextTradeTime = 0;
		mFirstTime = true;
	}

	/**
	 * Empty or "-" gives 0, which hasPriceLimit reads as no limit; other non-numeric text throws
	 * NumberFormatException.
	 */
	public float parseBotPrice() {
		if (mBotPrice != null && !mBotPrice.equals("") && !mBotPrice.equals("-")) {
			return Float.parseFloat(mBotPrice);
		}
		return 0.0f;
	}

	public void setShowLine(boolean showLine) {
		mShowLine = showLine;
	}

	/**
	 * For mChange "-0.50" with state 2, the "-" is dropped and added back as "-0.50"; "0.50" with
	 * state 1 gives "+0.50". A missing value or "-" becomes "0" and then "--". Only the exact text
	 * "0" turns into "--", so "0.00" is shown as it is.
	 */
	public String getChangeText() {
		String value = (mChange == null || mChange.equals("-") || mChange.isEmpty()) ? "0" : mChange;

		char first = value.charAt(0);
		if (Character.isDigit(first) == false)
			value = value.substring(1);

		// A missing change gets no sign
		if (mChange != null && !mChange.equals("-") && !mChange.isEmpty()) {
			if (mChangeState == 1 || mChangeState == 3)
				value = "+" + value;
			else if (mChangeState == 2 || mChangeState == 4)
				value = "-" + value;
		}

		if (value.equals("0"))
			value = "--";

		return value;
	}

	public void setCategory(int theme, int background) {
		mTheme = theme;
		mBackground = background;
	}

	/**
	 * With the preference flag set, rises and limit ups are Color.RED and falls 0xff008000; with
	 * it cleared, the pair swaps. Even prices follow the theme: 0xff000000 on light, 0xffffffff on
	 * dark.
	 */
	public int getPriceColor(boolean isTWStk) {
		boolean flag = isTWStk ? WidgetPreferences.twStockColor : WidgetPreferences.intStockColor;

		// theme 0 is the light theme
		if (mTheme == 0) {
			switch (mChangeState) {
			case 3:
			case 1:
				return (flag) ? Color.RED : 0xff008000;

			case 2:
			case 4:
				return (flag) ? 0xff008000 : Color.RED;

			case 0:
				return 0xff000000;
			}

			return 0xff000000;

		} else {
			switch (mChangeState) {
			case 3:
			case 1:
				return (flag) ? Color.RED : 0xff008000;

			case 2:
			case 4:
				return (flag) ? 0xff008000 : Color.RED;

			case 0:
				return 0xffffffff;
			}

			return 0xffffffff;
		}
	}

	public void setTimeout(boolean flag) {
		mTimeout = flag;
	}

	/**
	 * The leading sign is dropped and not restored: "+1.23%" gives "1.23%", and "1.5" gives
	 * "1.5%". A missing value becomes "0%" and then "--".
	 */
	public String getChangePercent() {
		String value = (mChangePercent == null || mChangePercent.equals("-") || mChangePercent.isEmpty()) ? "0" : mChangePercent;

		char first = value.charAt(0);
		if (Character.isDigit(first) == false)
			value = value.substring(1);

		if (value.charAt(value.length() - 1) != '%')
			value = value + '%';

		if (value.equals("0%"))
			value = "--";

		return value;
	}

	public void setSoundFlag(boolean on) {
		soundFlag = on;
	}

	public String getIndexChangePercent() {
		return '(' + getChangePercent() + ')';
	}

	public void setGroupId(String groupId) {
		mGroupID = groupId;
	}

	/**
	 * Example: a price of 10.5 over a close of 10 with a top price of 10.5 gives 3, while 10.2
	 * gives 1. A price of 0, meaning none was parsed, counts as even. The limit prices are matched
	 * by exact float equality.
	 */
	public int computeChangeState() {
		if (mPriceValue == 0.0f || mPriceValue == mPreCloseValue)
			return 0;

		if (mPriceValue > mPreCloseValue) {
			if (mPriceValue == mTopPriceValue)
				return 3;
			else
				return 1;

		} else {
			if (mPriceValue == mBotPriceValue)
				return 4;
			else
				return 2;
		}
	}

	public ChartData2 getChartData() {
		return diagramNCDatas;
	}

	/**
	 * Resets the quote so the name shows the id and the change texts read "--" until data arrives;
	 * the flags report nothing changed.
	 */
	public void setStockId(String sid) {
		mSID = sid;
		mMID = "-1";
		mName = sid;
		mDate = "";
		mTime = "";
		mPrice = "";
		mPreClose = "";
		mTopPrice = "";
		mBotPrice = "";
		mChange = "-";
		mChangePercent = "-";
		mSector = "";
		mTradeHour = "";
		mTradeDate = "";
		mServerUpdateTime = "";

		mOpen = "";
		mHi = "";
		mLow = "";
		mStatus = 1;

		mDataChanged = false;
		mShowLine = false;
		mFirstTime = false;
		mTimeout = false;
	}

	public String getHi() {
		return (mHi == null) ? "" : mHi;
	}

	/**
	 * Uses the same state mapping as getPriceColor, with 0xffdd0000 and 0xff006000 for rises and
	 * falls.
	 */
	public int getChangeColor(boolean isTWStk) {
		boolean flag = isTWStk ? WidgetPreferences.twStockColor : WidgetPreferences.intStockColor;

		if (mTheme == 0) {
			switch (mChangeState) {
			case 3:
			case 1:
				return (flag) ? 0xffdd0000 : 0xff006000;

			case 2:
			case 4:
				return (flag) ? 0xff006000 : 0xffdd0000;

			case 0:
				return 0xff000000;
			}

			return 0xff000000;

		} else {
			switch (mChangeState) {
			case 3:
			case 1:
				return (flag) ? 0xffdd0000 : 0xff006000;

			case 2:
			case 4:
				return (flag) ? 0xff006000 : 0xffdd0000;

			case 0:
				return 0xffffffff;
			}

			return 0xffffffff;
		}
	}

	/**
	 * Returns the same value as getChangeColor for every theme and state.
	 */
	public int getTertiaryColor(boolean isTWStk) {
		boolean flag = isTWStk ? WidgetPreferences.twStockColor : WidgetPreferences.intStockColor;

		if (mTheme == 0) {
			switch (mChangeState) {
			case 3:
			case 1:
				return (flag) ? 0xffdd0000 : 0xff006000;

			case 2:
			case 4:
				return (flag) ? 0xff006000 : 0xffdd0000;

			case 0:
				return 0xff000000;
			}

			return 0xff000000;

		} else {
			switch (mChangeState) {
			case 3:
			case 1:
				return (flag) ? 0xffdd0000 : 0xff006000;

			case 2:
			case 4:
				return (flag) ? 0xff006000 : 0xffdd0000;

			case 0:
				return 0xffffffff;
			}

			return 0xffffffff;
		}
	}

	public JSONObject getRawJson() {
		return JSONObj;
	}

	public int describeContents() {
		return 0;
	}

	public String getLow() {
		return (mLow == null) ? "" : mLow;
	}

	public String getMid() {
		return (mMID == null) ? "" : mMID;
	}

	public String getName() {
		return (mName == null) ? "" : mName;
	}

	public int getNameColor() {
		if (mTheme == 0)
			return 0xff000000;
		else
			return 0xffffffff;
	}

	/**
	 * Whole minutes, truncated: 5,430,000 ms gives 90.
	 */
	public long getTradeMinutes() {
		return mNextTradeTime / 60000;
	}

	public long getNextUpdateMillis() {
		return mNextTradeTime;
	}

	public String getOpen() {
		return (mOpen == null) ? "" : mOpen;
	}

	public String getPreClose() {
		return (mPreClose == null) ? "" : mPreClose;
	}

	public float parsePreCloseValue() {
		if (mPreClose != null && !mPreClose.equals("") && !mPreClose.equals("-")) {
			return Float.parseFloat(mPreClose);
		}
		return 0.0f;
	}

	public String getPrice() {
		return (mPrice == null) ? "" : mPrice;
	}

	/**
	 * Rises show UP_ICON when the flag is set, else DOWN_ICON_B. Falls show DOWN_ICON or
	 * UP_ICON_B. Even shows PRICE_EVEN_ICON.
	 */
	public int getArrowResource(boolean isTWStk) {
		boolean flag = isTWStk ? WidgetPreferences.twStockColor : WidgetPreferences.intStockColor;

		switch (mChangeState) {
		case 3:
		case 1:
			return (flag) ? UP_ICON : DOWN_ICON_B;

		case 2:
		case 4:
			return (flag) ? DOWN_ICON : UP_ICON_B;
		}

		return PRICE_EVEN_ICON;
	}
	
	/**
	 * Returns 0, a fully transparent ARGB value, for every state except limit up and limit down.
	 * Both theme branches give the same results.
	 */
	public int getPriceBackgroundColor(boolean isTWStk) {
		boolean flag = isTWStk ? WidgetPreferences.twStockColor : WidgetPreferences.intStockColor;

		// only limit up and limit down get a color
		if (mTheme == 0) {
			switch (mChangeState) {
			case 3:
				return (flag) ? Color.RED : 0xff008000;

			case 4:
				return (flag) ? 0xff008000 : Color.RED;
			}

			return 0;

		} else {
			switch (mChangeState) {
			case 3:
				return (flag) ? Color.RED : 0xff008000;

			case 4:
				return (flag) ? 0xff008000 : Color.RED;
			}

			return 0;
		}
	}
	/**
	 * Matches getPriceColor, except that limit up and limit down become Color.WHITE when
	 * WidgetHelper.useBackgroundImage() is true.
	 */
	public int getStateColorAlt(boolean isTWStk) {
		boolean flag = isTWStk ? WidgetPreferences.twStockColor : WidgetPreferences.intStockColor;

		if (mTheme == 0) {
			switch (mChangeState) {
			case 1:
				return (flag) ? Color.RED : 0xff008000;

			case 3:
				if (WidgetHelper.useBackgroundImage()) return Color.WHITE;
				return (flag) ? Color.RED : 0xff008000;

			case 2:
				return (flag) ? 0xff008000 : Color.RED;

			case 4:
				if (WidgetHelper.useBackgroundImage()) return Color.WHITE;
				return (flag) ? 0xff008000 : Color.RED;

			case 0:
				return 0xff000000;
			}

			return 0xff000000;

		} else {
			switch (mChangeState) {
			case 1:
				return (flag) ? Color.RED : 0xff008000;

			case 3:
				if (WidgetHelper.useBackgroundImage()) return Color.WHITE;
				return (flag) ? Color.RED : 0xff008000;

			case 2:
				return (flag) ? 0xff008000 : Color.RED;

			case 4:
				if (WidgetHelper.useBackgroundImage()) return Color.WHITE;
				return (flag) ? 0xff008000 : Color.RED;

			case 0:
				return 0xffffffff;
			}

			return 0xffffffff;
		}
	}

	public float parsePrice() {
		if (mPrice != null && !mPrice.equals("") && !mPrice.equals("-")) {
			return Float.parseFloat(mPrice);
		}
		return 0.0f;
	}

	public String toString() {
		return "WidgetSTKData{" +
			"mTheme=" + mTheme +
			", mBackground=" + mBackground +
			", mFirstTime=" + mFirstTime +
			", mDataChanged=" + mDataChanged +
			", mShowLine=" + mShowLine +
			", mTimeout=" + mTimeout +
			", mNextTradeTime=" + mNextTradeTime +
			", soundOn=" + soundOn +
			", soundFlag=" + soundFlag +
			", mUpdateTime='" + mUpdateTime + '\'' +
			", mSID='" + mSID + '\'' +
			", mGroupID='" + mGroupID + '\'' +
			", mTrade='" + mTrade + '\'' +
			", mMID='" + mMID + '\'' +
			", mType='" + mType + '\'' +
			", mName='" + mName + '\'' +
			", mDate='" + mDate + '\'' +
			", mTime='" + mTime + '\'' +
			", mPrice='" + mPrice + '\'' +
			", mPreClose='" + mPreClose + '\'' +
			", mTopPrice='" + mTopPrice + '\'' +
			", mBotPrice='" + mBotPrice + '\'' +
			", mChange='" + mChange + '\'' +
			", mChangePercent='" + mChangePercent + '\'' +
			", mSector='" + mSector + '\'' +
			", mTradeHour='" + mTradeHour + '\'' +
			", mTradeDate='" + mTradeDate + '\'' +
			", mServerUpdateTime='" + mServerUpdateTime + '\'' +
			", mOpen='" + mOpen + '\'' +
			", mHi='" + mHi + '\'' +
			", mLow='" + mLow + '\'' +
			", mStatus=" + mStatus +
			", mPriceValue=" + mPriceValue +
			", mPreCloseValue=" + mPreCloseValue +
			", mTopPriceValue=" + mTopPriceValue +
			", mBotPriceValue=" + mBotPriceValue +
			", mChangeState=" + mChangeState +
			", mChartBitmap=" + mChartBitmap +
			", mChartUpdateTime=" + mChartUpdateTime +
			", diagramNCDatas=" + diagramNCDatas +
			", JSONObj=" + stkJson +
			'}';
	}

	public String getSid() {
		return (mSID == null) ? "" : mSID;
	}

	public int getTheme() {
		return mTheme;
	}

	/** A field of the quote as the server sent it ("v", "status" ...), or null when absent. */
	private String getField(String key) {
		// stkJson wins when it holds the key. Otherwise the wrapper answers, and with neither
		// source the result is null.
		if (stkJson != null && stkJson.has(key))
			return stkJson.optString(key);
		if (mJsonWrapper != null)
			return mJsonWrapper.getString(key);
		return null;
	}

	/** The traded volume ("v"). */
	public String getVolume() {
		return getField("v");
	}

	/** The trading status code ("status"), e.g. "ZZ" for a stock that is not traded. */
	public String getStatusCode() {
		return getField("status");
	}

	/** The market flags ("m"), searched for "FF" / "NN". */
	public String getMarketFlags() {
		String flags = getField("m");
		return (flags == null) ? "" : flags;
	}

	/** The sub type of the item ("type1"). */
	public String getSubType() {
		return getField("type1");
	}

	/**
	 * The time of the next update as HH:mm: when trading resumes if the market is closed, else
	 * updateTime.
	 */
	public String getNextUpdateText(String updateTime) {
		// Example: with mNextTradeTime at 5,400,000 and a local time of 13:30, the text is
		// "15:00".
		if (mNextTradeTime <= 0)
			return (updateTime == null) ? "" : updateTime;
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis() + mNextTradeTime));
	}

	/** True when the quote has both a limit-up and a limit-down price. */
	public boolean hasPriceLimit() {
		// Reparses the strings rather than using the stored floats.
		return parseTopPriceValue() > 0 && parseBotPrice() > 0;
	}

	public String getTopPrice() {
		return (mTopPrice == null) ? "" : mTopPrice;
	}

	public static final Parcelable.Creator<WidgetSTKData> CREATOR
			= new Parcelable.Creator<WidgetSTKData>() {
		// Fields are read in exactly the order writeToParcel writes them; adding or moving one
		// means changing both methods.
		public WidgetSTKData createFromParcel(Parcel in) {
			WidgetSTKData data = new WidgetSTKData();
			data.mTheme = in.readInt();
			data.mBackground = in.readInt();

			data.mFirstTime = (in.readByte() != 0x00);
			// soundOn is written inverted (0 when on), so it reads back as true for any byte other
			// than 1.
			data.soundOn = (in.readByte() != 0x01);
			data.soundFlag = (in.readByte() != 0x00);

			data.mDataChanged = (in.readByte() != 0x00);
			data.mShowLine = (in.readByte() != 0x00);
			data.mTimeout = (in.readByte() != 0x00);
			data.mNextTradeTime = in.readLong();

			data.mGroupID = in.readString();
			data.mUpdateTime = in.readString();
			data.mTrade = in.readString();
			data.mSID = in.readString();
			data.mMID = in.readString();
			data.mType = in.readString();
			data.mName = in.readString();
			data.mDate = in.readString();
			data.mTime = in.readString();
			data.mPrice = in.readString();
			data.mPreClose = in.readString();
			data.mTopPrice = in.readString();
			data.mBotPrice = in.readString();
			data.mChange = in.readString();
			data.mChangePercent = in.readString();
			data.mSector = in.readString();
			data.mTradeHour = in.readString();
			data.mTradeDate = in.readString();

			data.mPriceValue = in.readFloat();
			data.mPreCloseValue = in.readFloat();
			data.mTopPriceValue = in.readFloat();
			data.mBotPriceValue = in.readFloat();
			data.mChangeState = in.readInt();

			data.mChartUpdateTime = in.readLong();

			data.mOpen = in.readString();
			data.mHi = in.readString();
			data.mLow = in.readString();

			// JSONObj travels as its text; a null or unparsable string leaves it null.
			try {
				data.JSONObj = new JSONObject(in.readString());
			} catch (Exception e) {
				data.JSONObj = null;
			}
			return data;
		}

		public WidgetSTKData[] newArray(int size) {
			return new WidgetSTKData[size];
		}
	};

	public String getDebugInfo() {
		return buildDebugInfo(mUpdateTime);
	}

	public String buildDebugInfo(String updateTime) {
		return "sid: " + mSID + " time: " + updateTime + " sector: " + mSector + " tradehour: " + mTradeHour + " tradedate: " + mTradeDate;
	}

	/**
	 * stkJson, mJsonWrapper, mStatus, mServerUpdateTime and the chart objects are not written, so
	 * a copy rebuilt from the parcel starts without them, and getField on it returns null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTheme);
		dest.writeInt(mBackground);

		dest.writeByte((byte) (mFirstTime ? 0x01 : 0x00));
		dest.writeByte((byte) (soundOn ? 0x00 : 0x01));
		dest.writeByte((byte) (soundFlag ? 0x01 : 0x00));

		dest.writeByte((byte) (mDataChanged ? 0x01 : 0x00));
		dest.writeByte((byte) (mShowLine ? 0x01 : 0x00));
		dest.writeByte((byte) (mTimeout ? 0x01 : 0x00));
		dest.writeLong(mNextTradeTime);

		dest.writeString(mGroupID);
		dest.writeString(mUpdateTime);
		dest.writeString(mTrade);
		dest.writeString(mSID);
		dest.writeString(mMID);
		dest.writeString(mType);
		dest.writeString(mName);
		dest.writeString(mDate);
		dest.writeString(mTime);
		dest.writeString(mPrice);
		dest.writeString(mPreClose);
		dest.writeString(mTopPrice);
		dest.writeString(mBotPrice);
		dest.writeString(mChange);
		dest.writeString(mChangePercent);
		dest.writeString(mSector);
		dest.writeString(mTradeHour);
		dest.writeString(mTradeDate);

		dest.writeFloat(mPriceValue);
		dest.writeFloat(mPreCloseValue);
		dest.writeFloat(mTopPriceValue);
		dest.writeFloat(mBotPriceValue);
		dest.writeInt(mChangeState);

		dest.writeLong(mChartUpdateTime);

		dest.writeString(mOpen);
		dest.writeString(mHi);
		dest.writeString(mLow);

		if (JSONObj == null)
			dest.writeString(null);
		else
			dest.writeString(JSONObj.toString());
	}

	/**
	 * Empty or "-" gives 0; any other non-numeric text throws NumberFormatException.
	 */
	public float parseTopPriceValue() {
		if (mTopPrice != null && !mTopPrice.equals("") && !mTopPrice.equals("-")) {
			return Float.parseFloat(mTopPrice);
		}
		return 0.0f;
	}

	// Icon Resources

	public static final int PRICE_EVEN_ICON = DrawableRes.price_even_icon;
	public static final int UP_ICON = DrawableRes.widget_up_icon2x;
	public static final int DOWN_ICON = DrawableRes.widget_dn_icon2x;
	public static final int DOWN_ICON_B = DrawableRes.widget_dn_icon2xb;
	public static final int UP_ICON_B = DrawableRes.widget_up_icon2xb;
}
