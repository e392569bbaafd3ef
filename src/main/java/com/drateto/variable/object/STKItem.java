/*
 * Holds the quote and trading data for one product as public, mostly String fields that callers
 * fill and read directly. The fields cover prices, volumes, five-level order book, odd-lot and
 * intraday odd-lot data, tick series and Android Bundles of extra tags. For moving between
 * components, writeToParcel writes a fixed subset of the fields in one order, and the Parcel
 * constructor reads them back in that same order. A reduced JSON form keeps only code, name,
 * marketType, type and deal, through the nested SimpleSTKItem and Gson. Static predicates classify
 * an item by marketType and code suffix, and the remaining helpers read specialTag to answer
 * overseas trading questions.
 */
package com.drateto.variable.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.ParcelHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * There are no setters and no validation. Any field may be null unless it has a declared default,
 * so readers must check each value they use.
 */
public class STKItem implements Parcelable {

    /**
     * Suffix lists, several of them joined by semicolons, that the classification helpers pass to
     * AppConfigHelper.matchesAnyKeyword together with the item code. They are not final, so code
     * anywhere can replace them at run time and change every later classification.
     */
    public static String HK_CODE = ".HK";
    public static String CHINA_CODE = ".SH;.SZ";
    public static String USA_CODE = ".US";
    public static String OSF_CODE = ".IF;.IO";

    /**
     * Each pair names a key in two spellings, and several pairs hold the same value twice. Of
     * these keys, the methods below read TAG_PRODUCT_IDCODE, TAG_DAY_TRADABLE and
     * TAG_PRODUCT_RESTRICT_TYPE from specialTag.
     */
    public static final String TAG_PRODUCT_IDCODE = "I_1";// 交易標的代碼
    public static final String TAG_PRODUCT_IDCODE2 = "_1"; // _1
    public static final String TAG_TRADING_POST_CODE = "I_E2";// 交易開放狀態
    public static final String TAG_TRADING_POST_CODE2 = "I_E2";
    public static final String TAG_DAY_TRADABLE = "I_E1";// 是否Day Trade商品
    public static final String TAG_DAY_TRADABLE2 = "I_E1";
    public static final String TAG_COMMISSION_TYPE = "I_E0";// 委託類型商品
    public static final String TAG_COMMISSION_TYPE2 = "I_E0";
    public static final String TAG_PRICE_RATE = "I_E3";// 匯率欄位
    public static final String TAG_PRICE_RATE2 = "I_E3";
    public static final String TAG_GMA_DATA = "I_A0";// Gma資訊
    public static final String TAG_GMA_DATA2 = "A0";// Gma資訊
    public static final String TAG_PRODUCT_RESTRICT_TYPE = "I_0";// 商品交易方式
    public static final String TAG_PRODUCT_RESTRICT_TYPE2 = "_0";// 商品交易方式

    /**
     * Starts at -1 until set and crosses a parcel as an int. total below works the same way.
     */
    public int count = -1;
    /**
     * codes, names and itemCode are not written to a parcel, so an item rebuilt from one has them
     * null.
     */
    public String[] codes;
    public String[] names;
    public String itemCode;
	public String code;
	public String type;
	public String year;
	public String month;
	public String day;
	public String hour;
	public String minute;
	public String second;
	
	public String date;
	public String date1;
	public String time;
	public String name;
	public String[] name2;
	public String marketType;//市場別

    public String buy;
    public String sell;
    public String deal;
    public String hi;
    public String low;
    public String yClose;// 昨收
    public String upPrice;
    public String downPrice;
    public String open;
    public String volume;// 成交量
    public String cBuy;// 委買
    public String indexCBuy;// 委買指數
    public String cSell;// 委賣
    public String indexCSell;// 委賣指數
    public String cBVolume;// 委買量
    public String cSVolume;// 委賣量
    public String advDeal;
    public String dealAdvValue; // 指數成交值
    public String classes;
	public String startDay;// 開盤日
	public String capital;// 股本
	public String minVolume;// 最小成交單位
	public String nOffset;
	public String reckon;// 試算
	public String oddLotVolume;// 零股累計成交量
	public String oddLotDeal;// 零股成交價
            public String oddLotDate;// 日期
public String oddLotTime;// 時間
            public String oddLotBuy;
public String oddLotSell;
    public String status;
    public String buyBestFive;
            public String last;
public String error;
    public String futureDV;
    public String ioDishFlag;// 內外盤比
    public String ioCount;//內外盤量差
public String insideVolume;//內盤量
            public String outsideVolume;//外盤量

    /**
     * Defaults to "1000" for an item made by either plain constructor. The Parcel constructor
     * overwrites it with whatever was written, null included.
     */
    public String unit = "1000";
    public String digitFormat;// 商品報價小數位數
    public String warrantCode;// 權證對照碼
    public String warrantName;// 權證對照名稱
public String productStatus;//商品交易狀態
            public String productMessage;//商品交易狀態訊息
public boolean stockActiveFlags[];
    public String alarmProductExplain;

    public String pauseDealDateTime;//暫停交易日期時間
    public String resumeDealDataTime;//恢復交易日期時間

    public String availableDealDataTime;//開放買單入檔日期時間

    public String upDnFlag;//上漲下跌

    public String upDnPrice;

    public String range;// 全距
	public String flap;// 振幅
	public String forecast;// 預估盤
    public String buyAdv;//指數買賣+-號
    public String sellAdv;//指數買賣+-號
    public String allVolumeSingle;//ETF成交單量

    public int total = -1;
    public int number;
    public String optMonths[];
    public String optMonth;
    public String td[];
    public String upDnStockCount[];

    public boolean soundOn;
    /**
     * modifyTickData through oddIntraSingleVolumeFlag and isDelayTagShown are not parceled.
     * soundOn and productNameSoundFileExist are parceled, one byte each.
     */
    public boolean modifyTickData;
    public boolean oddIntraModifyTickData;
    public boolean singleVolumeFlag;
    public boolean oddIntraSingleVolumeFlag;

    public boolean productNameSoundFileExist;
    public boolean isDelayTagShown;

    /**
     * Together with pushFlag, these bundles are written with writeBundle and read back as new
     * Bundle objects. A null bundle comes back as null.
     */
    public Bundle stkKey;
    public Bundle specialTag;
    public int nSize;
    public byte nYClose;
    public int nData[];
    public Bundle pushFlag;// 需要推播的Key
    // copy of pushFlag taken when the item is written to a parcel
    private Bundle temppushFlag;
    public String currencyCode;
    public String currencyName;
    public String DNO;
    
    /**
     * Parceled as its length followed by the bytes, with -1 standing for null.
     */
    public byte[] pushAlarmContent;

public String rdxStatusCode0123;
            public String rdxErrorCode0008;

public String[][] emergingRecommendSecurities;

            public String oddIntraOpen;
public String oddIntraHi;
            public String oddIntraLow;
public String oddIntraDeal;
            public String oddIntraSpread;
public String oddIntraSpreadRate;
            public String oddIntraSpreadFlag;
public String oddIntraUpDnPrice;
            public String oddIntraRange;
public String oddIntraStartDay;
            public String oddIntraVolume;
public String oddIntraPriceMargin;
            public String oddIntraMarginRange;
public String oddIntraDate;
            public String oddIntraTime;
/**
 * oddIntraYear through oddIntraSecond are not part of the parcel; oddIntraDate and oddIntraTime
 * are.
 */
public String oddIntraYear;
            public String oddIntraMonth;
public String oddIntraDay;
            public String oddIntraHour;
public String oddIntraMinute;
            public String oddIntraSecond;
public String oddIntraAdvDeal;
            public String oddIntraInsideVolume;
public String oddIntraOutsideVolume;
            public String oddIntraFlap;
public String[] oddIntraBuyPrice5;//零股揭示
            public String[] oddIntraBuyVolume5;
public String oddIntraBuyVolumeTotal;
            public String[] oddIntraSellPrice5;
public String[] oddIntraSellVolume5;
            public String oddIntraSellVolumeTotal;
public String oddIntraBuy;
            public String oddIntraSell;
        /**
         * Each element is one tick row as a String array. It is parceled like tick below.
         */
        public ArrayList<String[]> oddIntraTick;//零股逐筆交易資料
        /**
         * Neither of these two arrays is parceled.
         */
        public String[] oddIntraExtendTick;
        public String[] oddIntraSingleVolume;

        public String oddIntraUpDnFlag;//零股漲跌平
public String oddIntraCapital;
            public String oddIntraProductStatus;
public String oddIntraIoDishFlag;
            
public String subjectCode;

            public String currentPrice;
public String yesterdayReceive;
            public String currentPriceFlag;

    /**
     * Parceled as its size followed by writeList. On reading, the size only tells null from
     * present.
     */
    public ArrayList<String[]> tick;// 逐筆成交
    /**
     * dayTick through hourTick are not parceled, so an item rebuilt from a parcel has them null.
     * singleVolume and extendTick are parceled.
     */
    public String[] dayTick;// 日線成交
    public String[] dayRevertTick;// 日線成交前幾天
    public String[] weekTick;// 周線成交
    public String[] weekRevertTick;// 周線成交前幾天
    public String[] monthTick;// 月線成交
    public String[] monthRevertTick;// 月線成交前幾天
    public String[] oneMinTick;// 1分盤成交
    public String[] fiveMinTick;// 5分盤成交
    public String[] fifteenMinTick;// 15分盤成交
    public String[] thirtyMinTick;// 30分盤成交
    public String[] hourTick;// 60分盤成交
    public String[] singleVolume;// 單量
    /**
     * A null array is written as -1, and the reading constructor then keeps this four-entry
     * default. So null becomes four "0" entries after a round trip, while a non-null array is
     * replaced by the one read.
     */
    public String[] fictitious = {"0", "0", "0", "0"};
    public String[] extendTick;// 延伸盤逐筆
/**
 * The condition fields, the smallRTD fields and nameTable are not parceled.
 */
public String conditionDate;
            public String conditionType;
public String conditionValue;
            public String conditionCount;

public String smallRTDDeal;//推播之小型即時資訊用
            public String smallRTDTime;
public String smallRTDDate;
            
/**
 * These are separate from ioDishFlag, ioCount and insideVolume, which are the ones that cross a
 * parcel. IOCount and insideVol start as "0".
 */
public String IODishFlag;
            public String IOCount = "0";
public String insideVol = "0";
            public String allPrice;
public String allVolume;

    public Hashtable<String, String> nameTable;
    /**
     * hasBuyPrice5 and hasSellPrice5 test the two price arrays. All four arrays are parceled with
     * the -1 null marker.
     */
    public String[] buyPrice5;
public String[] sellPrice5;
            public String[] buyVolume5;
public String buyVolumeTotal;
            public String[] sellVolume5;
public String sellVolumeTotal;

    /**
     * Leaves every field at its declared default: count and total -1, unit "1000", fictitious four
     * "0" entries, IOCount and insideVol "0", and the rest null, false or 0.
     * simpleSTKItemToSTKItem starts from this state.
     */
    public STKItem() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
	 * names, so adding, removing or moving a field in one method requires the same change at the
	 * same spot in the other. Otherwise every later read picks up the wrong value or type. Fields
	 * that writeToParcel skips keep their declared defaults here.
	 */
	public STKItem(Parcel in) {
		int length;
		this.code = in.readString();
        this.marketType = in.readString();
        this.type = in.readString();
		this.year = in.readString();
		this.month = in.readString();
		this.day = in.readString();
		this.hour = in.readString();
		this.minute = in.readString();
		this.second = in.readString();
		this.date = in.readString();
		this.date1 = in.readString();
		this.time = in.readString();
		this.name = in.readString();
		// A length of -1 means the array was null. Otherwise an array of that length is allocated
		// first, because readStringArray fills an array it is given rather than creating one.
		length = in.readInt();
		if (length == -1) {
			this.name2 = null;
		}else{
			this.name2 = new String[length];
			in.readStringArray(this.name2);	
		}
		
		// These scalar strings must stay in the same sequence as the writes from buy through
		// minVolume.
		this.buy = in.readString();
		this.sell = in.readString();
		this.deal = in.readString();
		this.hi = in.readString();
		this.low = in.readString();
		this.yClose = in.readString();
		this.upPrice = in.readString();
		this.downPrice = in.readString();
		this.open = in.readString();
		this.volume = in.readString();
		this.cBuy = in.readString();
		this.indexCBuy = in.readString();
		this.cSell = in.readString();
		this.indexCSell = in.readString();
		this.cBVolume = in.readString();
		this.cSVolume = in.readString();
		this.advDeal = in.readString();
        this.dealAdvValue = in.readString();
        this.classes = in.readString();
		this.startDay = in.readString();
		this.capital = in.readString();
		this.minVolume = in.readString();
		length = in.readInt();
		if (length == -1) {
			this.buyPrice5 = null;
		}else{
			this.buyPrice5 = new String[length];
			in.readStringArray(this.buyPrice5);	
		}
		length = in.readInt();
		if (length == -1) {
			this.sellPrice5 = null;
		}else{
			this.sellPrice5 = new String[length];
			in.readStringArray(this.sellPrice5);	
		}
		length = in.readInt();
		if (length == -1) {
			this.buyVolume5 = null;
		}else{
			this.buyVolume5 = new String[length];
			in.readStringArray(this.buyVolume5);	
		}
		this.buyVolumeTotal = in.readString();
		length = in.readInt();
		if (length == -1) {
			this.sellVolume5 = null;
		}else{
			this.sellVolume5 = new String[length];
			in.readStringArray(this.sellVolume5);	
		}
		this.sellVolumeTotal = in.readString();
		this.nOffset = in.readString();
		this.reckon = in.readString();
		this.oddLotVolume = in.readString();
		this.oddLotDeal = in.readString();
        this.oddLotDate = in.readString();
        this.oddLotTime = in.readString();
        this.oddLotBuy = in.readString();
        this.oddLotSell = in.readString();
        this.status = in.readString();
		// The written size is compared only against -1. readList then appends every stored element
		// to the fresh list.
		if (in.readInt() != -1) {
			this.tick = new ArrayList<String []>();
			in.readList(tick, String[].class.getClassLoader());
		}
		length = in.readInt();
		if (length == -1) {
			this.singleVolume = null;
		}else{
			this.singleVolume = new String[length];
			in.readStringArray(this.singleVolume);	
		}
        this.buyBestFive = in.readString();
        this.last = in.readString();
        this.error = in.readString();

		// Unlike the other arrays, -1 here leaves the default four "0" entries in place instead of
		// setting null.
		length = in.readInt();
		if (length != -1) {
			this.fictitious = new String[length];
			in.readStringArray(this.fictitious);
		}
        this.futureDV = in.readString();
        this.ioDishFlag = in.readString();
        this.ioCount = in.readString();
        this.insideVolume = in.readString();
        this.outsideVolume = in.readString();

		length = in.readInt();
		if (length == -1) {
			this.extendTick = null;
		}else{
			this.extendTick = new String[length];
			in.readStringArray(this.extendTick);	
		}
		this.unit = in.readString();
        this.digitFormat = in.readString();
        this.warrantCode = in.readString();
        this.warrantName = in.readString();
        this.productStatus = in.readString();
        this.productMessage = in.readString();

		// Same length-then-content scheme, but for a boolean array.
		length = in.readInt();
		if (length == -1) {
			this.stockActiveFlags = null;
		}else{
			this.stockActiveFlags = new boolean[length];
			in.readBooleanArray(this.stockActiveFlags );
		}
	    this.alarmProductExplain = in.readString();

        this.pauseDealDateTime = in.readString();
        this.resumeDealDataTime = in.readString();
        this.availableDealDataTime = in.readString();
        this.upDnFlag = in.readString();
        this.upDnPrice = in.readString();
        this.range = in.readString();
		this.flap = in.readString();
		this.forecast = in.readString();
        this.buyAdv = in.readString();
        this.sellAdv = in.readString();
        this.allVolumeSingle = in.readString();
        // total is read before count, mirroring the write order.
        this.total = in.readInt();

        this.count = in.readInt();

		length = in.readInt();
		if (length == -1) {
			this.optMonths = null;
		}else{
			this.optMonths = new String[length];
			in.readStringArray(this.optMonths);	
		}
        this.optMonth = in.readString();
        this.number = in.readInt();

		length = in.readInt();
		if (length == -1) {
			this.td = null;
		}else{
			this.td = new String[length];
			in.readStringArray(this.td);	
		}

		length = in.readInt();
		if (length == -1) {
			this.upDnStockCount = null;
		}else{
			this.upDnStockCount = new String[length];
			in.readStringArray(this.upDnStockCount);	
		}

        // Each boolean travels as one byte, and any non-zero byte reads as true.
        this.soundOn = (in.readByte()!=0);
        this.productNameSoundFileExist = (in.readByte()!=0);
        this.stkKey = in.readBundle();
        this.specialTag = in.readBundle();
        this.nSize = in.readInt();
        // nYClose is a single byte, written with writeByte.
        this.nYClose = in.readByte();

		// nData uses the same -1 marker, with readIntArray filling the pre-sized int array.
		length = in.readInt();
		if (length == -1) {
			this.nData = null;
		}else{
			this.nData = new int[length];
			in.readIntArray(this.nData);
		}
        this.pushFlag = in.readBundle();
        this.currencyCode = in.readString();
        this.currencyName = in.readString();
        this.DNO = in.readString();

		// The byte array is sized from the written length before readByteArray fills it.
		length = in.readInt();
		if (length == -1) {
			this.pushAlarmContent = null;
		}else{
			this.pushAlarmContent = new byte[length];
			in.readByteArray(this.pushAlarmContent);
		}

        // rdxErrorCode0008 is read before rdxStatusCode0123, matching the write order even though
        // the fields are declared the other way round.
        this.rdxErrorCode0008 = in.readString();
        this.rdxStatusCode0123 = in.readString();

        // The matrix is read through ParcelHelper.readStringMatrix, paired with writeStringMatrix
        // at the same position in writeToParcel.
        this.emergingRecommendSecurities = ParcelHelper.readStringMatrix(in);

        this.oddIntraOpen = in.readString();
        this.oddIntraHi = in.readString();
        this.oddIntraLow = in.readString();
        this.oddIntraDeal = in.readString();
        this.oddIntraSpread = in.readString();
        this.oddIntraSpreadRate = in.readString();
        this.oddIntraSpreadFlag = in.readString();
        this.oddIntraUpDnPrice = in.readString();
        this.oddIntraRange = in.readString();
        this.oddIntraStartDay = in.readString();
        this.oddIntraVolume = in.readString();
        this.oddIntraPriceMargin = in.readString();
        this.oddIntraMarginRange = in.readString();
        // oddIntraTime is followed directly by oddIntraAdvDeal, because the year-to-second
        // odd-intraday fields are not in the parcel.
        this.oddIntraDate = in.readString();
        this.oddIntraTime = in.readString();
        this.oddIntraAdvDeal = in.readString();
        this.oddIntraInsideVolume = in.readString();
        this.oddIntraOutsideVolume = in.readString();
        this.oddIntraFlap = in.readString();
        // The four odd-intraday book arrays follow the same -1 scheme as buyPrice5 and its
        // siblings. The two volume totals sit between them in the same places as on write.
        length = in.readInt();
        if (length == -1) {
            this.oddIntraBuyPrice5 = null;
        }else{
            this.oddIntraBuyPrice5 = new String[length];
            in.readStringArray(this.oddIntraBuyPrice5);
        }
        length = in.readInt();
        if (length == -1) {
            this.oddIntraBuyVolume5 = null;
        }else{
            this.oddIntraBuyVolume5 = new String[length];
            in.readStringArray(this.oddIntraBuyVolume5);
        }
        this.oddIntraBuyVolumeTotal = in.readString();
        length = in.readInt();
        if (length == -1) {
            this.oddIntraSellPrice5 = null;
        }else{
            this.oddIntraSellPrice5 = new String[length];
            in.readStringArray(this.oddIntraSellPrice5);
        }
        length = in.readInt();
        if (length == -1) {
            this.oddIntraSellVolume5 = null;
        }else{
            this.oddIntraSellVolume5 = new String[length];
            in.readStringArray(this.oddIntraSellVolume5);
        }
        this.oddIntraSellVolumeTotal = in.readString();
        this.oddIntraBuy = in.readString();
        this.oddIntraSell = in.readString();

        // Handled like tick: -1 leaves oddIntraTick null, and any other value creates a list for
        // readList.
        if (in.readInt() != -1) {
            this.oddIntraTick = new ArrayList<String []>();
            in.readList(oddIntraTick, String[].class.getClassLoader());
        }
        this.oddIntraUpDnFlag = in.readString();
        this.oddIntraCapital = in.readString();
        this.oddIntraProductStatus = in.readString();
        this.oddIntraIoDishFlag = in.readString();
        // These last four strings are the final values in the parcel. A field appended to the end
        // of writeToParcel must be read after currentPriceFlag.
        this.subjectCode = in.readString();
        this.currentPrice = in.readString();
        this.yesterdayReceive = in.readString();
        this.currentPriceFlag = in.readString();
	}
	
	/**
	 * Sets only code; every other field keeps its declared default.
	 */
	public STKItem(String code) {
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// arrays and lists are written with their length first, -1 marks null
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format the Parcel constructor expects, starting
		// with code and ending with currentPriceFlag.
		dest.writeString(this.code);
        dest.writeString(this.marketType);
        dest.writeString(this.type);
		dest.writeString(this.year);
		dest.writeString(this.month);
		dest.writeString(this.day);
		dest.writeString(this.hour);
		dest.writeString(this.minute);
		dest.writeString(this.second);
		dest.writeString(this.date);
		dest.writeString(this.date1);
		dest.writeString(this.time);
		dest.writeString(this.name);
		// For name2 of {"A","B"} the parcel gets 2 and then the array; for null it gets only -1.
		if(this.name2 == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.name2.length);
			dest.writeStringArray(this.name2);
		}
		
		dest.writeString(this.buy);
		dest.writeString(this.sell);
		dest.writeString(this.deal);
		dest.writeString(this.hi);
		dest.writeString(this.low);
		dest.writeString(this.yClose);
		dest.writeString(this.upPrice);
		dest.writeString(this.downPrice);
		dest.writeString(this.open);
		dest.writeString(this.volume);
		dest.writeString(this.cBuy);
		dest.writeString(this.indexCBuy);
		dest.writeString(this.cSell);
		dest.writeString(this.indexCSell);
		dest.writeString(this.cBVolume);
		dest.writeString(this.cSVolume);
		dest.writeString(this.advDeal);
        dest.writeString(this.dealAdvValue);
        dest.writeString(this.classes);
		// The scalar strings from startDay through minVolume precede the book arrays, exactly as
		// the constructor reads them.
		dest.writeString(this.startDay);
		dest.writeString(this.capital);
		dest.writeString(this.minVolume);
		if(this.buyPrice5 == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.buyPrice5.length);
			dest.writeStringArray(this.buyPrice5);	
		}
		if(this.sellPrice5 == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.sellPrice5.length);
			dest.writeStringArray(this.sellPrice5);	
		}
		if(this.buyVolume5 == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.buyVolume5.length);
			dest.writeStringArray(this.buyVolume5);	
		}
		dest.writeString(this.buyVolumeTotal);
		if(this.sellVolume5 == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.sellVolume5.length);
			dest.writeStringArray(this.sellVolume5);	
		}
		dest.writeString(this.sellVolumeTotal);
		dest.writeString(this.nOffset);
		dest.writeString(this.reckon);
		dest.writeString(this.oddLotVolume);
		dest.writeString(this.oddLotDeal);
        dest.writeString(this.oddLotDate);
        dest.writeString(this.oddLotTime);
        dest.writeString(this.oddLotBuy);
        dest.writeString(this.oddLotSell);
        dest.writeString(this.status);
		// The int size only lets the reader tell null from present. writeList stores the element
		// count and the elements on its own.
		if(this.tick == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.tick.size());
			dest.writeList(this.tick);
		}
		if(this.singleVolume == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.singleVolume.length);
			dest.writeStringArray(this.singleVolume);
		}
        dest.writeString(this.buyBestFive);
        dest.writeString(this.last);
        dest.writeString(this.error);
		// A null fictitious is written as -1, which the reader turns back into the four-entry
		// default rather than null.
		if (this.fictitious == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.fictitious.length);
			dest.writeStringArray(this.fictitious);
		}
        dest.writeString(this.futureDV);
        dest.writeString(this.ioDishFlag);
        dest.writeString(this.ioCount);
        dest.writeString(this.insideVolume);
        dest.writeString(this.outsideVolume);
		if(this.extendTick == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.extendTick.length);
			dest.writeStringArray(this.extendTick);
		}
		dest.writeString(this.unit);
        dest.writeString(this.digitFormat);
        dest.writeString(this.warrantCode);
        dest.writeString(this.warrantName);
        dest.writeString(this.productStatus);
        dest.writeString(this.productMessage);
		if(this.stockActiveFlags == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.stockActiveFlags.length);
			dest.writeBooleanArray(this.stockActiveFlags);
		}
        dest.writeString(this.alarmProductExplain);
        dest.writeString(this.pauseDealDateTime);
        dest.writeString(this.resumeDealDataTime);
        dest.writeString(this.availableDealDataTime);
        dest.writeString(this.upDnFlag);
        dest.writeString(this.upDnPrice);
        dest.writeString(this.range);
		dest.writeString(this.flap);
		dest.writeString(this.forecast);
        dest.writeString(this.buyAdv);
        dest.writeString(this.sellAdv);
        dest.writeString(this.allVolumeSingle);
        // total and count go out as plain ints, in this order.
        dest.writeInt(this.total);
        dest.writeInt(this.count);
		if(this.optMonths == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.optMonths.length);
			dest.writeStringArray(this.optMonths);
		}
        dest.writeString(this.optMonth);
        dest.writeInt(this.number);
		if(this.td == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.td.length);
			dest.writeStringArray(this.td);
		}

		if(this.upDnStockCount == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.upDnStockCount.length);
			dest.writeStringArray(this.upDnStockCount);
		}

        // Booleans are encoded as 1 or 0 in a single byte each.
        dest.writeByte((byte)(this.soundOn ? 1 : 0));
        dest.writeByte((byte)(this.productNameSoundFileExist ? 1 : 0));
        dest.writeBundle(this.stkKey);
        dest.writeBundle(this.specialTag);
        dest.writeInt(this.nSize);
        dest.writeByte(this.nYClose);
		if(this.nData == null){
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.nData.length);
			dest.writeIntArray(this.nData);
		}
		// A null pushFlag is written as a null bundle, so the reader gets null back.
		this.temppushFlag = (pushFlag==null ? null : new Bundle(pushFlag));
        dest.writeBundle(temppushFlag);
        dest.writeString(this.currencyCode);
        dest.writeString(this.currencyName);
        dest.writeString(this.DNO);

		if (this.pushAlarmContent == null) {
			dest.writeInt(-1);
		}else{
			dest.writeInt(this.pushAlarmContent.length);
			dest.writeByteArray(this.pushAlarmContent);
		}

        // This order, error code first and then status code, must match the reads in the
        // constructor.
        dest.writeString(this.rdxErrorCode0008);
        dest.writeString(this.rdxStatusCode0123);

        // The two-dimensional array is delegated to ParcelHelper at this exact position; the
        // reader calls readStringMatrix at the same point.
        ParcelHelper.writeStringMatrix(dest, this.emergingRecommendSecurities);

        dest.writeString(this.oddIntraOpen);
        dest.writeString(this.oddIntraHi);
        dest.writeString(this.oddIntraLow);
        dest.writeString(this.oddIntraDeal);
        dest.writeString(this.oddIntraSpread);
        dest.writeString(this.oddIntraSpreadRate);
        dest.writeString(this.oddIntraSpreadFlag);
        dest.writeString(this.oddIntraUpDnPrice);
        dest.writeString(this.oddIntraRange);
        dest.writeString(this.oddIntraStartDay);
        dest.writeString(this.oddIntraVolume);
        dest.writeString(this.oddIntraPriceMargin);
        dest.writeString(this.oddIntraMarginRange);
        dest.writeString(this.oddIntraDate);
        dest.writeString(this.oddIntraTime);
        dest.writeString(this.oddIntraAdvDeal);
        dest.writeString(this.oddIntraInsideVolume);
        dest.writeString(this.oddIntraOutsideVolume);
        dest.writeString(this.oddIntraFlap);
        if(this.oddIntraBuyPrice5 == null){
            dest.writeInt(-1);
        }else{
            dest.writeInt(this.oddIntraBuyPrice5.length);
            dest.writeStringArray(this.oddIntraBuyPrice5);
        }
        if(this.oddIntraBuyVolume5 == null){
            dest.writeInt(-1);
        }else{
            dest.writeInt(this.oddIntraBuyVolume5.length);
            dest.writeStringArray(this.oddIntraBuyVolume5);
        }
        dest.writeString(this.oddIntraBuyVolumeTotal);
        if(this.oddIntraSellPrice5 == null){
            dest.writeInt(-1);
        }else{
            dest.writeInt(this.oddIntraSellPrice5.length);
            dest.writeStringArray(this.oddIntraSellPrice5);
        }
        if(this.oddIntraSellVolume5 == null){
            dest.writeInt(-1);
        }else{
            dest.writeInt(this.oddIntraSellVolume5.length);
            dest.writeStringArray(this.oddIntraSellVolume5);
        }
        dest.writeString(this.oddIntraSellVolumeTotal);
        dest.writeString(this.oddIntraBuy);
        dest.writeString(this.oddIntraSell);

        // Same null-marker-then-writeList scheme as tick.
        if(this.oddIntraTick == null){
            dest.writeInt(-1);
        }else{
            dest.writeInt(this.oddIntraTick.size());
            dest.writeList(this.oddIntraTick);
        }
        dest.writeString(this.oddIntraUpDnFlag);
        dest.writeString(this.oddIntraCapital);
        dest.writeString(this.oddIntraProductStatus);
        dest.writeString(this.oddIntraIoDishFlag);
        dest.writeString(this.subjectCode);

        // The last three writes; their order must equal the three final reads in the constructor.
        dest.writeString(this.currentPrice);
        dest.writeString(this.yesterdayReceive);
        dest.writeString(this.currentPriceFlag);
	}



    /**
     * Android rebuilds STKItem from a parcel through this field. newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<STKItem> CREATOR = new Parcelable.Creator<STKItem>() {
        @Override
        public STKItem createFromParcel(Parcel in) {
            return new STKItem(in);
        }
        @Override
        public STKItem[] newArray(int size) {
            return new STKItem[size];
        }
    };

    /**
     * Wraps this item in SimpleSTKItem and passes that to Gson, so only code, name, marketType,
     * type and deal are kept. Gson omits null fields by default, so an item with only code set
     * gives an object holding just code.
     */
    public String getSimpleString(){
        SimpleSTKItem s = new SimpleSTKItem(this);
        return new Gson().toJson(s);
    }

    /**
     * Null and empty lists both give an empty string rather than "[]", and
     * simpleStringToSTKItemList maps that empty string back to an empty list. Otherwise each item
     * becomes a SimpleSTKItem in list order. The TypeToken tells Gson the element type of the JSON
     * array.
     */
    public static String getSimpleListString(ArrayList<STKItem> _list){
        if(_list != null && !_list.isEmpty()) {
            List<SimpleSTKItem> _s_list = new ArrayList<>();
            for (STKItem stk:_list)
                _s_list.add(new SimpleSTKItem(stk));
            return new Gson().toJson(_s_list, new TypeToken<List<SimpleSTKItem>>(){}.getType());
        }
        else
            return "";
    }

    /**
     * Null or empty input gives a fresh default STKItem, not null. Otherwise Gson fills a
     * SimpleSTKItem and only its five fields are copied over. Every other field of the result
     * keeps its default, for example count -1 and unit "1000".
     */
    public static STKItem simpleStringToSTKItem(String jsonobj){
        if(TextUtils.isEmpty(jsonobj)) {
            return new STKItem();
        }
        SimpleSTKItem _stk = new Gson().fromJson(jsonobj, SimpleSTKItem.class);
        return simpleSTKItemToSTKItem(_stk);
    }

    /**
     * Always returns a new list, which is empty for null or empty input. Gson builds an ArrayList
     * for a List type, which is what the assignment to ArrayList relies on. Items keep the order
     * of the JSON array.
     */
    public static ArrayList<STKItem> simpleStringToSTKItemList(String jsonobj){
        ArrayList<STKItem> _l = new ArrayList<STKItem>();
        if(TextUtils.isEmpty(jsonobj)) {
            return _l;
        }
        Gson g = new Gson();
        ArrayList<SimpleSTKItem> _s_l = g.fromJson(jsonobj, new TypeToken<List<SimpleSTKItem>>(){}.getType());
        Iterator<SimpleSTKItem> i = _s_l.iterator();
        while (i.hasNext()) {
            SimpleSTKItem _s = i.next();
            _l.add(simpleSTKItemToSTKItem(_s));
        }
        return _l;
    }

    /**
     * Starts from the default constructor, so every field outside these five keeps its declared
     * default.
     */
    private static STKItem simpleSTKItemToSTKItem(SimpleSTKItem _s){
        STKItem _n_stk = new STKItem();
        _n_stk.code = _s.code;
        _n_stk.name = _s.name;
        _n_stk.marketType = _s.marketType;
        _n_stk.type = _s.type;
        _n_stk.deal = _s.deal;
        return _n_stk;
    }

    /**
     * Carries the five fields that survive the JSON form, and Gson reads and writes them by
     * reflection. Gson skips static fields by default, so CREATOR is not serialized. Its own
     * parcel form writes the five strings in the order code, name, marketType, type, deal, which
     * the Parcel constructor reads back in the same order.
     */
    private static class SimpleSTKItem implements Parcelable {

        String code;
        String name;
        String marketType;
        String type;
        String deal;

        public SimpleSTKItem(Parcel in) {
            this.code = in.readString();
            this.name = in.readString();
            this.marketType = in.readString();
            this.type = in.readString();
            this.deal = in.readString();
        }

        /**
         * Copies the five fields by reference from the given item, which must not be null.
         */
        public SimpleSTKItem(STKItem _item){
            this.code = _item.code;
            this.name = _item.name;
            this.marketType = _item.marketType;
            this.type = _item.type;
            this.deal = _item.deal;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(this.code);
            dest.writeString(this.name);
            dest.writeString(this.marketType);
            dest.writeString(this.type);
            dest.writeString(this.deal);
        }

        public static final Creator<SimpleSTKItem> CREATOR = new Creator<SimpleSTKItem>() {
            @Override
            public SimpleSTKItem createFromParcel(Parcel in) {
                return new SimpleSTKItem(in);
            }
            @Override
            public SimpleSTKItem[] newArray(int size) {
                return new SimpleSTKItem[size];
            }
        };
    }

    /**
     * Reads the TAG_PRODUCT_RESTRICT_TYPE value as a comma-separated string. It returns all parts
     * only when the first part equals "N", ignoring case. For "n,Closed" the result is
     * {"n","Closed"}. For "Y,Open", a missing key or a null specialTag the result is null. split
     * drops trailing empty parts, so "N," gives just {"N"}.
     */
    public String[] getOsfTradeMessage(){// 商品說明
        if(specialTag != null) {
            String message = (String) specialTag.get(TAG_PRODUCT_RESTRICT_TYPE);
            if(message != null) {
                if (message.split(",")[0].equalsIgnoreCase("N")) {
                    return message.split(",");
                }
            }
        }
        return null;
    }

    /**
     * True only for a non-null array with at least one entry, so an empty array counts as no
     * prices. hasSellPrice5 applies the same test to sellPrice5.
     */
    public boolean hasBuyPrice5(){
        if(buyPrice5!=null && buyPrice5.length>0){
            return true;
        }
        return false;
    }

    public boolean hasSellPrice5(){
        if(sellPrice5!=null && sellPrice5.length>0){
            return true;
        }
        return false;
    }

    /**
     * A null item gives false. Otherwise the item qualifies when StockTypes.isFundOrEtf accepts
     * marketType, or when matchesAnyKeyword accepts the code against CHINA_CODE. The marketType
     * test runs first and short-circuits the code check.
     */
    public static boolean isChinaItem(STKItem _item){
        if(_item != null) {
            return StockTypes.isFundOrEtf(_item.marketType) || AppConfigHelper.matchesAnyKeyword(_item.code, CHINA_CODE);
        }
        return false;
    }

    /**
     * Same pattern as isChinaItem: a marketType check through StockTypes.isType09 first, then the
     * code against HK_CODE.
     */
    public static boolean isHkItem(STKItem _item){
        if(_item != null) {
            return StockTypes.isType09(_item.marketType) || AppConfigHelper.matchesAnyKeyword(_item.code, HK_CODE);
        }
        return false;
    }

    /**
     * A marketType check through StockTypes.isType11to13orUSA, or the code against USA_CODE. A
     * null item gives false.
     */
    public static boolean isUSItem(STKItem _item){
        if(_item != null) {
            return StockTypes.isType11to13orUSA(_item.marketType) || AppConfigHelper.matchesAnyKeyword(_item.code, USA_CODE);
        }
        return false;
    }

    /**
     * The Taiwan stock, futures and option checks below look only at marketType and never at the
     * code suffix.
     */
    public static boolean isTwStock(STKItem _item){
        if(_item != null) {
            return StockTypes.isType01or02(_item.marketType);
        }
        return false;
    }

    public static boolean isTWFutures(STKItem _item){
        if(_item != null) {
            return StockTypes.isType03(_item.marketType);
        }
        return false;
    }

    public static boolean isTWOption(STKItem _item){
        if(_item != null) {
            return StockTypes.isType04(_item.marketType);
        }
        return false;
    }

    /**
     * Accepts either a marketType that passes StockTypes.isType10 or a code that matches the
     * OSF_CODE list.
     */
    public static boolean isOverseasItem(STKItem _item){
        if(_item != null) {
            return StockTypes.isType10(_item.marketType) || AppConfigHelper.matchesAnyKeyword(_item.code, OSF_CODE);
        }
        return false;
    }

    /**
     * Only items whose marketType passes StockTypes.isType10 can qualify, and among those type
     * must be exactly "15". Unlike isOverseasItem, the OSF_CODE suffix list is not consulted.
     */
    public static boolean isOSOption(STKItem _item){
        if(_item != null) {
            if(StockTypes.isType10(_item.marketType)) {
                return _item.type.equals("15");
            }
        }
        return false;
    }

    //是否可下單
    public boolean isOsfCanBeTraded(){
        // Tradable unless specialTag holds TAG_PRODUCT_RESTRICT_TYPE and getOsfTradeMessage finds
        // an "N" first part. With no specialTag or no such key the result is true. "N,..." gives
        // false and "Y,..." gives true.
        if(this.specialTag != null && this.specialTag.containsKey(TAG_PRODUCT_RESTRICT_TYPE)) {
            return getOsfTradeMessage()==null ? true : false;
        }
        return true;
    }

    /**
     * True only when the TAG_DAY_TRADABLE entry equals "Y" ignoring case, so "y" counts. The "N"
     * fallback applies when the key maps to null or to a non-String value, which makes the result
     * false.
     */
    public boolean isOsfDayTrade() { // day trade true
        if(this.specialTag != null && this.specialTag.containsKey(TAG_DAY_TRADABLE)) {
            return specialTag.getString(TAG_DAY_TRADABLE,"N").equalsIgnoreCase("Y");
        }
        return false;
    }

    /**
     * Uses the TAG_PRODUCT_IDCODE entry of specialTag when it holds non-blank text. Otherwise
     * marketType decides: "10" returns the whole code, and "09", "11", "12" or "13" return the
     * part before the first dot. So "0700.HK" gives "0700". Any other or null marketType returns
     * whatever was found, either null or the blank tag value.
     */
    public String getTradingIDCode() {// 交易標的
        String idCode = null;
        if (specialTag != null) {
            idCode = (String) specialTag.get(TAG_PRODUCT_IDCODE);
        }
        if (idCode == null || idCode.trim().equals("")) {
            if (marketType != null) {
                if (marketType.equals("10")) {
                    idCode = code;
                } else if (marketType.equals("09") || marketType.equals("11")
                        || marketType.equals("12")
                        || marketType.equals("13")) {
                    // Pattern.quote makes split treat the dot literally; an unquoted "." would
                    // match every character as a regex. A code with no dot comes back whole. A
                    // code made only of dots splits into nothing, and the length check then leaves
                    // idCode unchanged.
                    String[] tempCodes = code.split(Pattern.quote("."));
                    if (tempCodes.length > 0) {
                        idCode = tempCodes[0];
                    }
                }
            }

        }
        return idCode;
    }

    /**
     * Builds a key:value dump of seventeen fields, one per line, each line ending in a newline.
     * Null fields print as "null".
     */
    public String toSTKString() {
        return "code:" + code + "\n" +
                "name:" + name + "\n" +
                "marketType:" + marketType + "\n" +
                "type:" + type + "\n" +
                "yClose:" + yClose + "\n" +
                "deal:" + deal + "\n" +
                "volume:" + volume + "\n" +
                "startDay:" + startDay + "\n" +
                "buy:" + buy + "\n" +
                "sell:" + sell + "\n" +
                "hi:" + hi + "\n" +
                "low:" + low + "\n" +
                "open:" + open + "\n" +
                "date:" + date + "\n" +
                "productStatus:" + productStatus + "\n" +
                "insideVolume:" + insideVolume + "\n" +
                "outsideVolume:" + outsideVolume + "\n";
    }
}
