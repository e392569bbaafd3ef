/*
 * Static helpers for a stock-quote app. Most methods resolve comma-separated lists from the
 * AppConfigHelper properties by trying keys from the most specific (market, type, code) to the
 * most general. Many of these lookups turn warrant types into WARRANT and add a DELAY prefix
 * through isDelayMarket. Other groups cover: 1. the five-day price/volume chart, which normalises
 * ticks against the previous close and hands them to a PriceVolumeDiagram; 2. status labels and
 * their colours, built in matching order by buildStatusText and getStatusColors; 3. composite-page
 * item bundles kept in SettingsStore.extras; 4. push registration, network checks, screenshots and
 * dialogs. The class keeps a little static, unsynchronised state: a Wi-Fi lock, the order dialog,
 * and a one-entry cache of menu codes.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.function.DrawableRes;
import com.drateto.function.FlagResourceIds;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.PriceVolumeDiagram;
import com.drateto.widget.QuotePair;

import app.customlist.CustomListService;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.finance.PacketDecoder;
import app.garriro.FinanceDatabase;
import app.login.LoginHandler;
import app.net.Listener;
import app.net.PendingResult;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs.PrefKeys;
import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;
import app.telegram.MessagePackRequests;
import app.telegram.QueryBuilder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StockAppUtils {
	/**
	 * Records whether wifiLock is acquired, so setWifiLock acquires or releases at most once per
	 * state change and the lock's reference count stays balanced.
	 */
	private static boolean wifiLockHeld = false;
	/**
	 * Created lazily on the first setWifiLock call and reused after that; it is never set back to
	 * null.
	 */
	private static WifiManager.WifiLock wifiLock;
	
	/**
	 * Kept in a static field so the item-click listener built inside showOrderDialog can dismiss
	 * the same dialog it belongs to.
	 */
	private static CustomDialog orderDialog;
    /**
     * Menu codes last loaded by hasCachedFunction, valid for the item code held in cachedItemCode.
     */
    private static String[] cachedF10Codes;
    /**
     * The cache key for cachedF10Codes is only the item code, so two items with the same code but
     * a different type or market share one cached list.
     */
    private static String cachedItemCode;

	/**
	 * Reports whether functionName is one of the menu codes AppConfigHelper returns for the item.
	 * The list is fetched only when the code differs from the cached one or nothing is cached yet.
	 * Any exception, including one from the config lookup, is swallowed and gives false, as does a
	 * null item code.
	 */
	public static boolean hasCachedFunction(Context context, STKItem stockItem, String functionName) {
		if (null == stockItem.code)
			return false;

		try {
			// A reload happens on the first call, on a change of item code, or when the previous
			// fetch returned null; otherwise the array from the last call is reused.
			if (cachedItemCode == null ||
					!cachedItemCode.equals(stockItem.code) ||
					cachedF10Codes == null) {

				cachedF10Codes = AppConfigHelper.getMenuCodes(context, stockItem.type, stockItem.marketType, stockItem.code);
			}

			// The code is stored even when the fetch returned null, but the cachedF10Codes == null
			// test above still forces a retry next time.
			cachedItemCode = stockItem.code;

			if (cachedF10Codes != null) {
				// Matching is exact and case-sensitive; a null entry in the array would throw and
				// be swallowed, ending the search with false.
				for (int i = 0; i < cachedF10Codes.length; i++) {
					if (cachedF10Codes[i].equals(functionName))
						return true;
				}
			}
		}
		catch (Exception ex) {
		}

		return false;
	}

    /**
     * Resolves the F10 function list for an item, trying keys in this order: market_type_code,
     * _type_code, market_type, _type, market and plain F10. With market 01, type A and code X1,
     * the keys are 01_A_X1_F10, _A_X1_F10, 01_A_F10, _A_F10, 01_F10 and F10. Returns null when
     * only the plain key is reached and it is missing or empty.
     */
    public static String[] getF10Functions(Context context, STKItem stkItem) {
        String[] f10Functions = null;

        // With neither market nor type set, only the global F10 key applies. When just one of them
        // is null, String.format writes the word null into the keys below.
        if (stkItem.marketType == null && stkItem.type == null) {
			String f10Function = AppConfigHelper.getConfig(context).getProperty(String.format("F10"));

			if (f10Function == null || f10Function.length() == 0) {
				f10Functions = null;
			}
			else {
				f10Functions = f10Function.split(",");
			}

			return f10Functions;
		}

    	// Each branch tests containsKey before getProperty, so a key that is present but empty
    	// still wins and splits to a one-element array holding the empty string.
    	if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_F10", stkItem.marketType, stkItem.type, stkItem.code))) {
    		f10Functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_F10", stkItem.marketType, stkItem.type, stkItem.code)).split(",");
    	}
    	else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_F10", stkItem.type, stkItem.code))) {
    		f10Functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_F10", stkItem.type, stkItem.code)).split(",");
    	}
    	else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_F10", stkItem.marketType, stkItem.type))) {
    		f10Functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_F10", stkItem.marketType, stkItem.type)).split(",");
    	}
    	else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_F10", stkItem.type))) {
    		f10Functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_F10", stkItem.type)).split(",");
    	}
    	else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_F10", stkItem.marketType))) {
    		f10Functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_F10", stkItem.marketType)).split(",");
    	}
    	else {
    		String f10Function = AppConfigHelper.getConfig(context).getProperty(String.format("F10"));

			if (f10Function == null || f10Function.length() == 0) {
    			f10Functions = null;
    		}
    		else {
    			f10Functions = f10Function.split(",");
    		}
    	}

		return f10Functions;
    }

    /**
     * Turns five days of AA5 ticks into QuotePair points for the diagram. Prices become ratios in
     * [-1, 1] around the previous close, volumes become fractions of the largest volume, and times
     * become 5-minute slot indexes within each day's sessions. A null trend, and any exception
     * while parsing (including an empty or malformed tick array), clears every field of the
     * diagram instead.
     */
    public static void populateTrendDiagram(AA5Dtrend aa5Dtrend, PriceVolumeDiagram priceVolumeDiagram, STKItem item) {
    	float floatPreviousClose;
		if (aa5Dtrend != null) {
			try {
				ArrayList<Integer[]> vecTime = new ArrayList<Integer[]>();
				ArrayList<QuotePair> vecPriceVolumeTime = new ArrayList<QuotePair>();
				QuotePair minMax = new QuotePair();
				String stringHighPrice = null;
				String stringLowPrice = null;
				String stringMaxVolume = null;
				float floatMax = -Float.MAX_VALUE;
				float floatMin = Float.MAX_VALUE;
				float floatMaxVolume = -Float.MAX_VALUE;

				// The trend's own close is the reference price; the item's open is used only when
				// the trend has no close. A null or non-numeric value here throws and sends
				// control to the catch block.
				if (aa5Dtrend.close != null)
					floatPreviousClose = Float.parseFloat(aa5Dtrend.close);
				else
					floatPreviousClose = Float.parseFloat(item.open);

				// td5表示5天日期
				String[] recentFiveDays = aa5Dtrend.td5.split(",");

				// tt5表示每天的交易時段, 每4碼一個時間
				String[] actualDealTimes = aa5Dtrend.tt5.split(",");
				for (int x = 0; x < actualDealTimes.length; x++) {
					// Each day's session string holds 4-digit HHmm values packed together. For
					// example, 09001330 becomes [900, 1330], and a two-session day becomes four
					// entries: start, end, start, end.
					Integer[] times = new Integer[actualDealTimes[x].length() / 4];
					for (int y = 0; y < actualDealTimes[x].length() / 4; y++)
						times[y] = Integer.parseInt(actualDealTimes[x].substring(y * 4, (y + 1) * 4));
					vecTime.add(times);
				}

				// The first pass only finds the extremes. It records the highest high and lowest
				// low with their trade date and time in minMax, and the largest volume with its
				// original text, so the labels keep the server's formatting.
				if (aa5Dtrend.tick != null) {
					for (int x = 0; x < aa5Dtrend.tick.length; x++) {
						AA5DtrendItem aa5DtrendItem = aa5Dtrend.tick[x];
						float floatTempHighPrice = Float.parseFloat(aa5DtrendItem.high);
						float floatTempLowPrice = Float.parseFloat(aa5DtrendItem.low);
						float floatTempVolume;
						// A missing or unparseable volume counts as 0, so it can never become the
						// maximum unless every volume is 0.
						if(aa5DtrendItem.volume != null) {
                            try {
                                floatTempVolume = Float.parseFloat(aa5DtrendItem.volume);
                            } catch (NumberFormatException e) {
                                floatTempVolume = 0.0f;
                            }
                        } else {
                            floatTempVolume = 0.0f;
                        }


						if (floatTempHighPrice > floatMax) {
							floatMax = floatTempHighPrice;
							stringHighPrice = aa5DtrendItem.high;
							minMax.firstCode = aa5DtrendItem.td;
							minMax.firstName = aa5DtrendItem.time;
						}

						if (floatTempLowPrice < floatMin) {
							floatMin = floatTempLowPrice;
							stringLowPrice = aa5DtrendItem.low;
							minMax.secondCode = aa5DtrendItem.td;
							minMax.secondName = aa5DtrendItem.time;
						}

						if (floatTempVolume > floatMaxVolume) {
							floatMaxVolume = floatTempVolume;
							stringMaxVolume = aa5DtrendItem.volume;
						}
					}

					// BigDecimal is used so that the mirrored bound keeps the same decimal places
					// as the quoted prices instead of picking up float rounding noise.
					BigDecimal bdMax = new BigDecimal(stringHighPrice);
					BigDecimal bdMin = new BigDecimal(stringLowPrice);
					BigDecimal bdPreviousClose = new BigDecimal(aa5Dtrend.close != null ? aa5Dtrend.close : item.open);

					BigDecimal bdHighDiff = bdMax.subtract(bdPreviousClose);
					BigDecimal bdLowDiff = bdMin.subtract(bdPreviousClose);
					
					// The mirrored bound takes the largest scale of the three prices. With a close
					// of 10.5 and a high of 10.75, the scale is 2.
					int scale = bdPreviousClose.scale();
					if(bdMin.scale() > scale)
						scale = bdMin.scale();
					if(bdMax.scale() > scale)
						scale = bdMax.scale();
					
					// 以昨收為中心, 讓上下範圍對稱
					if(bdHighDiff.abs().compareTo(bdLowDiff.abs()) > 0) {
						// When the high is farther from the close, the low is moved down to mirror
						// it. With a close of 100, a high of 104 and a low of 98, the new low is
						// 96, and floatMin and the low label follow it. When the distances are
						// equal, nothing changes.
						bdMax = bdPreviousClose.subtract(bdHighDiff.abs()).setScale(scale, BigDecimal.ROUND_DOWN);
						
						floatMin = bdMax.floatValue();
						stringLowPrice = bdMax.toPlainString();
					} else if(bdHighDiff.abs().compareTo(bdLowDiff.abs()) < 0){
						bdMax = bdPreviousClose.add(bdLowDiff.abs()).setScale(scale, BigDecimal.ROUND_DOWN);
						
						floatMax = bdMax.floatValue();
						stringHighPrice = bdMax.toPlainString();
					}
				}

				// Index into the tick array, shared across the day loop. Ticks must be grouped by
				// trade date in the same order as td5, because each day consumes ticks only while
				// their date matches and stops at the first one that does not.
				int actualTimeIndex = 0;

				// 判斷幾天的價量 AA5機制為一天一天循環取得
				for (int x = 0; x < recentFiveDays.length; x++) {
					String currentDate = recentFiveDays[x];

					// 判斷這天有幾個時段
					int numberRange = actualDealTimes[x].length() / 8;
					// 判斷這5天tick的資料
					while (aa5Dtrend.tick != null && actualTimeIndex < aa5Dtrend.tick.length) {
						AA5DtrendItem aa5DtrendItem = aa5Dtrend.tick[actualTimeIndex];

						// 如果tick的交易日期和這天的日期一樣, 就取得tick每一分鐘的資料
						if (aa5DtrendItem.td.equals(currentDate)) {
							// 取出tick的時間 (HHmm)
							int timeValue = Integer.parseInt(aa5DtrendItem.time.substring(8, 12));

							// 收盤價
							float close = Float.parseFloat(aa5DtrendItem.close);
							// 最高價
							float high = Float.parseFloat(aa5DtrendItem.high);
							// 最低價
							float low = Float.parseFloat(aa5DtrendItem.low);
							// A working copy, so the midnight shift below changes only the value
							// used for the slot calculation.
							int timeRead = timeValue;

                            // 跨過午夜的時間加上 2400
                            if (timeRead <= vecTime.get(x)[0])
                                timeRead += 2400;

							// Only a split day (numberRange 2) with a tick past the second
							// session's start adds the full first session to the time within the
							// second session. With sessions [900, 1200, 1330, 1600] and a tick at
							// 1400, the distance is 180 + 30 = 210 minutes.
							QuotePair pvt = new QuotePair();
							int distance = 0;

							if (numberRange == 2 && (timeRead > vecTime.get(x)[2])) {
								distance = minutesBetween(vecTime.get(x)[0], vecTime.get(x)[1]);
								distance += minutesBetween(vecTime.get(x)[2], timeRead);
							} else {
								// Single-session days, and split-day ticks up to the second
								// session's start, are measured from the first start. A tick at
								// 1000 after a 900 start is 60 minutes in.
								distance = minutesBetween(vecTime.get(x)[0], timeRead);
							}

							// 放入此分鐘的所在index
							pvt.timeIndex = distance / 5;

                            pvt.tradeDate = aa5DtrendItem.td;

							// 判斷正負決定正數負數
							if (close > floatPreviousClose)
								pvt.closeRatio = (close - floatPreviousClose) / (floatMax - floatPreviousClose);
							else if (close < floatPreviousClose)
								pvt.closeRatio = -(close - floatPreviousClose) / (floatMin - floatPreviousClose);
							else
								pvt.closeRatio = 0;
                            // The high and low ratios use the same mapping against the same
                            // symmetric bounds, so the three lines share one vertical scale.
                            if(high > floatPreviousClose)
                                pvt.highRatio = (high - floatPreviousClose)/(floatMax - floatPreviousClose);
                            else if(close < floatPreviousClose)
                                pvt.highRatio = -(high - floatPreviousClose)/(floatMin - floatPreviousClose);
                            else
                                pvt.highRatio = 0;
                            if(low > floatPreviousClose)
                                pvt.lowRatio = (low - floatPreviousClose)/(floatMax - floatPreviousClose);
                            else if(low < floatPreviousClose)
                                pvt.lowRatio = -(low - floatPreviousClose)/(floatMin - floatPreviousClose);
                            else
                                pvt.lowRatio = 0;

                            // A day set whose volumes are all 0 would divide by zero, so every
                            // volume ratio is forced to 0.
                            if(floatMaxVolume == 0) {
                                pvt.volumeRatio = 0;
                            } else {
                                pvt.volumeRatio = aa5DtrendItem.volume != null ? Float.parseFloat(aa5DtrendItem.volume) / floatMaxVolume : 0;
                            }

							pvt.time = aa5DtrendItem.time;
							
							vecPriceVolumeTime.add(pvt);

							actualTimeIndex++;
						}
						else {
							break;
						}
					}
				}

				// The diagram is filled only after every tick has parsed, so a failure part-way
				// leaves it with the cleared values from the catch block, not half-built data.
				if (priceVolumeDiagram != null) {
					priceVolumeDiagram.setRecentFiveDay(aa5Dtrend.td5);
					priceVolumeDiagram.setPriceLabels(aa5Dtrend.close, stringHighPrice, stringLowPrice, stringMaxVolume);
					priceVolumeDiagram.setRangeTime(aa5Dtrend.tt5);
					priceVolumeDiagram.setMinMaxObject(minMax);
					priceVolumeDiagram.setDiagramData(vecPriceVolumeTime);
					priceVolumeDiagram.invalidate();
				}
			} catch (Exception ex) {
				// 失敗時清空圖表
				ex.printStackTrace();

				if (priceVolumeDiagram != null) {
					priceVolumeDiagram.setRecentFiveDay(null);
					priceVolumeDiagram.setPriceLabels(null, null, null, null);
					priceVolumeDiagram.setRangeTime(null);
					priceVolumeDiagram.setMinMaxObject(null);
					priceVolumeDiagram.setDiagramData(null);
					priceVolumeDiagram.invalidate();
				}
			}
		} else {
			// 沒有資料時清空圖表
			if (priceVolumeDiagram != null) {
				priceVolumeDiagram.setRecentFiveDay(null);
				priceVolumeDiagram.setPriceLabels(null, null, null, null);
				priceVolumeDiagram.setRangeTime(null);
				priceVolumeDiagram.setMinMaxObject(null);
				priceVolumeDiagram.setDiagramData(null);
				priceVolumeDiagram.invalidate();
			}
		}
    }

    // 兩個 HHmm 時間之間相差的分鐘數
    private static int minutesBetween(int startHour, int endHour) {
        // Subtracts hours and minutes separately and borrows an hour when the minute difference is
        // negative. From 1345 to 1500: 2 hours and -45 minutes become 1 hour and 15 minutes, which
        // is 75. Start and end must be HHmm values; an end past midnight must already carry the
        // +2400 shift, so 1500 to 2500 gives 600.
        int hr = endHour/100 - startHour/100;
        int min = endHour%100 - startHour%100;
        if(min<0)
        {
            hr -= 1;
            min += 60;
        }
        return hr*60+min;
    }
    
	/**
	 * Dispatches a long-press or menu action on a list item, chosen by mode. Detail and technique
	 * modes open the StockDetail event with the whole item set and the chosen position. The alert
	 * mode opens notifications unless overseas alerts are turned off. The voice mode toggles a
	 * per-code flag within a configured limit. Unknown modes do nothing.
	 */
	public static void handleItemAction(Activity act,
										String type,
										String mode,
										int idx,
										Bundle b,
										String[] tabTexts,
										Bundle cacheRow,
										ArrayList<STKItem> itemSet,
										IFunction fun,
										STKItem stkItem,
										ImageView view) {
		// Besides the item set and position, the isOddFinanceList flag from the caller's bundle is
		// forwarded so the detail screen knows which list it came from.
		if (mode.equals("STOCK_DETAIL")) {
			Bundle stockDetailFrameData = new Bundle();
			stockDetailFrameData.putString("FunctionType", "EventManager");
			stockDetailFrameData.putString("FunctionEvent", "StockDetail");

			Bundle configData = new Bundle();
			configData.putBoolean("isOddFinanceList", b.getBoolean("isOddFinanceList", false));
			configData.putParcelableArrayList("ItemSet", itemSet);
			configData.putInt("ItemPosition", idx);

			stockDetailFrameData.putBundle("Config", configData);

			fun.loadState(stockDetailFrameData);
		}
		else if (mode.equals("TECHNIQUE")) {
			Bundle stockDetailFrameData = new Bundle();
			stockDetailFrameData.putString("FunctionType", "EventManager");
			stockDetailFrameData.putString("FunctionEvent", "StockDetail");

			Bundle configData = new Bundle();
			configData.putParcelableArrayList("ItemSet", itemSet);
			configData.putInt("ItemPosition", idx);
			// The same StockDetail event is used; only this flag tells the detail screen to open
			// on the technical diagram.
			configData.putBoolean("isLongClickTechDiagram", true);

			stockDetailFrameData.putBundle("Config", configData);

			fun.loadState(stockDetailFrameData);
		} 
		else if(mode.equals("ALERT_SETTING")) {
			// Overseas items reach the alert screen only when OPEN_OSF_ALERT is exactly Y;
			// non-overseas items always pass.
			if ((AppConfigHelper.getConfig(act).containsKey("OPEN_OSF_ALERT")
				&& AppConfigHelper.getConfig(act).getProperty("OPEN_OSF_ALERT").equals("Y"))
				|| !STKItem.isOverseasItem(stkItem)) {
				Bundle data = new Bundle();
			
				data.putString("FunctionType", "EventManager");
				data.putString("FunctionEvent", "AlertNotification");
				
				Bundle configData = new Bundle();
				configData.putParcelable("stkItem", stkItem);
				data.putBundle("Config", configData);
				
				fun.loadState(data);
			} else {
				ToastUtil.showMessage(act, AppConfigHelper.getMessages(act).getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
			}
		} 
		else if (mode.equals("VOCAL_SETTING")) {
			// 圖表語音設定
			if(FlagStore.isEnabled(act, type, stkItem.code)) {
				// 如果已經設定---->reset
				view.setVisibility(View.INVISIBLE);
				// A code that is already flagged is turned off and its icon hidden, without
				// checking the limit.
				FlagStore.saveFlag(act, type, stkItem.code, Boolean.FALSE);
			} else if(FlagStore.countEnabled(act, type) < Integer.parseInt(AppConfigHelper.getConfig(act).getProperty("TTS_Max_Limit"))) {
				if(CommonInfo.showHistogram) {
					view.setImageResource(DrawableRes.ic_voice_on);
				} else {
					view.setImageResource(DrawableRes.ic_voice_off);
				}
				view.setVisibility(View.VISIBLE);
				FlagStore.saveFlag(act, type, stkItem.code, Boolean.TRUE);
			} else {
				// The limit message is a format string that receives the limit value as its
				// argument.
				DialogHelper.createSimpleDialog(act, String.format(AppConfigHelper.getMessages(act).getProperty("TTS_REACH_MAX_LIMIT"), AppConfigHelper.getConfig(act).getProperty("TTS_Max_Limit")), null).show();
			}
		} 
		else if (mode.equals("CUSTOM_NOTE")) {
			ToastUtil.showMessage(act, AppConfigHelper.getMessages(act).getProperty("FUNCTION_NOT_SUPPORT"));
		}
	}

	/**
	 * Returns text with suffix appended only when append is true; a null text or suffix is
	 * concatenated as the word null.
	 */
	public static String concatIf(boolean append, String text, String suffix) {
		if (append) {
			return text + suffix;
		}

		return text;
	}

	/**
	 * Maps a menu code to its pressed-state drawable. The GID_ and STK_ prefixes are tested before
	 * the exact codes. A null code gives -1, and any unknown code falls back to the international
	 * drawable. This mapping has to be kept in step with getMenuIconId and getMenuIconNormal,
	 * which cover the same codes.
	 */
	public static int getMenuIconPressed(String code) {
		if(code == null)
			return -1;
		
		if(code.startsWith("GID_")) {
			return DrawableRes.btn_menu_finance_list_pressed;
		} else if(code.startsWith("STK_")) {
			return DrawableRes.btn_menu_after_stock_information_pressed;
		} else if (code.equals("MENU_I1")) {
			// For MENU_I1 only, CommonInfo.timeout equal to 100002 selects the hk drawable in
			// place of the index-quote one. All three icon mappers apply the same test.
			if(CommonInfo.timeout == 100002) {
				return DrawableRes.btn_menu_hk_pressed;
			}
			
			return DrawableRes.btn_menu_index_quote_pressed;
		} else if (code.equals("MENU_I2")) {
			return DrawableRes.btn_menu_type_quote_pressed;
		} else if (code.equals("MENU_I3")) {
			return DrawableRes.btn_menu_finance_list_pressed;
		} else if (code.equals("MENU_I4")) {
			return DrawableRes.btn_menu_future_pressed;
		} else if (code.equals("MENU_I5")) {
			return DrawableRes.btn_menu_option_pressed;
		} else if (code.equals("MENU_I6")) {
			return DrawableRes.btn_menu_international_pressed;
		} else if (code.equals("MENU_I7")) {
			return DrawableRes.btn_menu_finance_news_pressed;
		} else if (code.equals("MENU_I9")) {
			return DrawableRes.btn_menu_after_stock_information_pressed;
		} else if (code.equals("MENU_I25")) {
			return DrawableRes.btn_menu_smart_choose_stock_pressed;
		} else if (code.equals("MENU_I15")) {
			return DrawableRes.btn_menu_decision_pressed;
		} else if (code.equals("MENU_I30")) {
			return DrawableRes.btn_menu_personal_message_pressed;
		} else if (code.equals("MENU_I18")) {
			return DrawableRes.btn_menu_warrant_pressed;
		} else if (code.equals("MENU_I10")) {
			return DrawableRes.btn_menu_phone_order_pressed;
		} else if (code.equals("MENU_I19")) {
			return DrawableRes.btn_menu_alert_setting_pressed;
		} else if (code.equals("MENU_I12")) {
			return DrawableRes.btn_menu_system_setting_pressed;
		} else if (code.equals("MENU_I13") || code.equals("MENU_I201")) {
			return DrawableRes.btn_menu_international_pressed;
		} else if (code.equals("MENU_I16")) {
			return DrawableRes.btn_menu_foundation_information_pressed;
		} else if (code.equals("MENU_I22")) {
			return DrawableRes.btn_menu_finance_investment_pressed;
		} else if (code.equals("MENU_I204")) {
            return DrawableRes.btn_menu_international_pressed;
        }
		else if (code.equals("More_Up")) {
			return DrawableRes.btn_tab_more_down_pressed;
		} else if (code.equals("More_Down")) {
			return DrawableRes.btn_tab_more_up_pressed;
		}
		else if (code.equals("C_MENU_1")) {
			return DrawableRes.btn_menu_index_quote_pressed;
		} else if (code.equals("C_MENU_2")) {
			return DrawableRes.btn_menu_cn_news_pressed;
		} else if (code.equals("C_MENU_3")) {
			return DrawableRes.btn_menu_hot_order_pressed;
		} else if (code.equals("C_MENU_4")) {
			return DrawableRes.btn_menu_message_pressed;
		} else if (code.equals("C_MENU_5")) {
			return DrawableRes.btn_menu_after_stock_information_pressed;
		} else {
			return DrawableRes.btn_menu_international_pressed;
		}
	}
	
	/**
	 * Plain drawable for a menu code, branch for branch the same as getMenuIconPressed: null gives
	 * -1 and unknown codes give the international icon.
	 */
	public static int getMenuIconId(String code) {
		if (code == null)
			return -1;

		if (code.startsWith("GID_")) {
			return DrawableRes.btn_menu_finance_list;
		} else if (code.startsWith("STK_")) {
			return DrawableRes.btn_menu_after_stock_information;
		} else if (code.equals("MENU_I1")) {
			if(CommonInfo.timeout == 100002) {
				return DrawableRes.btn_menu_hk;
			}

			return DrawableRes.btn_menu_index_quote;
		} else if (code.equals("MENU_I2")) {
			return DrawableRes.btn_menu_type_quote;
		} else if (code.equals("MENU_I3")) {
			return DrawableRes.btn_menu_finance_list;
		} else if (code.equals("MENU_I4")) {
			return DrawableRes.btn_menu_future;
		} else if (code.equals("MENU_I5")) {
			return DrawableRes.btn_menu_option;
		} else if (code.equals("MENU_I6")) {
			return DrawableRes.btn_menu_international;
		} else if (code.equals("MENU_I7")) {
			return DrawableRes.btn_menu_finance_news;
		} else if (code.equals("MENU_I9")) {
			return DrawableRes.btn_menu_after_stock_information;
		} else if (code.equals("MENU_I25")) {
			return DrawableRes.btn_menu_smart_choose_stock;
		} else if (code.equals("MENU_I15")) {
			return DrawableRes.btn_menu_decision;
		} else if (code.equals("MENU_I30")) {
			return DrawableRes.btn_menu_personal_message;
		} else if (code.equals("MENU_I18")) {
			return DrawableRes.btn_menu_warrant;
		} else if (code.equals("MENU_I10")) {
			return DrawableRes.btn_menu_phone_order;
		} else if (code.equals("MENU_I19")) {
			return DrawableRes.btn_menu_alert_setting;
		} else if (code.equals("MENU_I12")) {
			return DrawableRes.btn_menu_system_setting;
		} else if (code.equals("MENU_I13") || code.equals("MENU_I201")) {
			return DrawableRes.btn_menu_international;
		} else if (code.equals("MENU_I16")) {
			return DrawableRes.btn_menu_foundation_information;
		} else if (code.equals("MENU_I22")) {
			return DrawableRes.btn_menu_finance_investment;
		} else if (code.equals("MENU_I204")) {
            return DrawableRes.btn_menu_international;
        }else if (code.equals("More_Up")) {
			return DrawableRes.btn_tab_more_down;
		} else if (code.equals("More_Down")) {
			return DrawableRes.btn_tab_more_up;
		} else if (code.equals("C_MENU_1")) {
			return DrawableRes.btn_menu_index_quote;
		} else if (code.equals("C_MENU_2")) {
			return DrawableRes.btn_menu_cn_news;
		} else if (code.equals("C_MENU_3")) {
			return DrawableRes.btn_menu_hot_order;
		} else if (code.equals("C_MENU_4")) {
			return DrawableRes.btn_menu_message;
		} else if (code.equals("C_MENU_5")) {
			return DrawableRes.btn_menu_after_stock_information;
		} else {
			return DrawableRes.btn_menu_international;
		}
	}
	
	/**
	 * Normal-state drawable for a menu code, following the same branches and fallback as the other
	 * two mappers.
	 */
	public static int getMenuIconNormal(String code) {
		if (code == null)
			return -1;

		if (code.startsWith("GID_")) {
			return DrawableRes.btn_menu_finance_list_normal;
		} else if (code.startsWith("STK_")) {
			return DrawableRes.btn_menu_after_stock_information_normal;
		} else if (code.equals("MENU_I1")) {
			if(CommonInfo.timeout == 100002) {
				return DrawableRes.btn_menu_hk_normal;
			}
			
			return DrawableRes.btn_menu_index_quote_normal;
		} else if (code.equals("MENU_I2")) {
			return DrawableRes.btn_menu_type_quote_normal;
		} else if (code.equals("MENU_I3")) {
			return DrawableRes.btn_menu_finance_list_normal;
		} else if (code.equals("MENU_I4")) {
			return DrawableRes.btn_menu_future_normal;
		} else if (code.equals("MENU_I5")) {
			return DrawableRes.btn_menu_option_normal;
		} else if (code.equals("MENU_I6")) {
			return DrawableRes.btn_menu_international_normal;
		} else if (code.equals("MENU_I7")) {
			return DrawableRes.btn_menu_finance_news_normal;
		} else if (code.equals("MENU_I9")) {
			return DrawableRes.btn_menu_after_stock_information_normal;
		} else if (code.equals("MENU_I25")) {
			return DrawableRes.btn_menu_smart_choose_stock_normal;
		} else if (code.equals("MENU_I15")) {
			return DrawableRes.btn_menu_decision_normal;
		} else if (code.equals("MENU_I30")) {
			return DrawableRes.btn_menu_personal_message_normal;
		} else if (code.equals("MENU_I18")) {
			return DrawableRes.btn_menu_warrant_normal;
		} else if (code.equals("MENU_I10")) {
			return DrawableRes.btn_menu_phone_order_normal;
		} else if (code.equals("MENU_I19")) {
			return DrawableRes.btn_menu_alert_setting_normal;
		} else if (code.equals("MENU_I12")) {
			return DrawableRes.btn_menu_system_setting_normal;
		} else if (code.equals("MENU_I13") || code.equals("MENU_I201")) {
			return DrawableRes.btn_menu_international_normal;
		} else if (code.equals("MENU_I16")) {
			return DrawableRes.btn_menu_foundation_information_normal;
		} else if (code.equals("MENU_I22")) {
			return DrawableRes.btn_menu_finance_investment_normal;
		} else if (code.equals("MENU_I204")) {
            return DrawableRes.btn_menu_international_normal;
        }else if (code.equals("More_Up")) {
			return DrawableRes.btn_tab_more_down_normal;
		} else if (code.equals("More_Down")) {
			return DrawableRes.btn_tab_more_up_normal;
		} else if (code.equals("C_MENU_1")) {
			return DrawableRes.btn_menu_index_quote_normal;
		} else if (code.equals("C_MENU_2")) {
			return DrawableRes.btn_menu_cn_news_normal;
		} else if (code.equals("C_MENU_3")) {
			return DrawableRes.btn_menu_hot_order_normal;
		} else if (code.equals("C_MENU_4")) {
			return DrawableRes.btn_menu_message_normal;
		} else if (code.equals("C_MENU_5")) {
			return DrawableRes.btn_menu_after_stock_information_normal;
		} else {
			return DrawableRes.btn_menu_international_normal;
		}
	}

	/**
	 * Maps a stock-detail function name to its icon. UpDownRank and UpDownFiveMinute reuse menu
	 * drawables. Null gives -1, and unknown names give the international normal drawable.
	 */
	public static int getFunctionIcon(String code) {
		if (code == null)
			return -1;

		if (code.equals("RTDiagram")) {
			return DrawableRes.rtdiagram_icon;
		} else if (code.equals("TechniqueDiagram")) {
			return DrawableRes.techniquediagram_icon;
		} else if (code.equals("AlertNotification")) {
			return DrawableRes.alertnotification_icon;
		} else if (code.equals("TransactionDetail")) {
			return DrawableRes.transactiondetail_icon;
		} else if (code.equals("DetailQuoteFrame")) {
			return DrawableRes.detailquoteframe_icon;
		} else if (code.equals("BestFiveFrame")) {
			return DrawableRes.bestfiveframe_icon;
		} else if (code.equals("DealVolFrame")) {
			return DrawableRes.dealvolframe_icon;
		} else if (code.equals("FullOpen_F10")) {
			return DrawableRes.fullopen_f10_icon;
		} else if (code.equals("UpDownRank")) {
			return DrawableRes.btn_menu_smart_choose_stock_normal;
		} else if (code.equals("UpDownFiveMinute")) {
			return DrawableRes.btn_menu_decision_normal;
		} else if (code.equals("NewsList")) {
			return DrawableRes.newslist_icon;
		} else {
			return DrawableRes.btn_menu_international_normal;
		}
	}
	
	/**
	 * Compares the listed columns between the stored item and a fresh real-time one. For each
	 * column whose values differ and are both non-null, it copies the new value into basicStk and
	 * adds the column name to the result. A null on either side is treated as no change, so a
	 * field can never be cleared through this path.
	 */
	public static ArrayList<String> collectChangedFields(STKItem basicStk, STKItem realTimeStk, String[] columns) {
		ArrayList<String> changedFields = new ArrayList<String>();

		for (String column : columns) {
			//判斷兩邊是否相同
			if(column.equals("DEAL") && basicStk.deal != null && realTimeStk.deal != null && !basicStk.deal.equals(realTimeStk.deal)){
				changedFields.add(column);
				basicStk.deal = realTimeStk.deal;
			}else if(column.equals("UPDN_PRICE") && basicStk.upDnPrice != null && realTimeStk.upDnPrice != null && !basicStk.upDnPrice.equals(realTimeStk.upDnPrice)){
				changedFields.add(column);
				basicStk.upDnPrice = realTimeStk.upDnPrice;
			}else if(column.equals("RANGE") && basicStk.range != null && realTimeStk.range != null && !basicStk.range.equals(realTimeStk.range)){
					changedFields.add(column);
					basicStk.range = realTimeStk.range;
			}else if(column.equals("NAME") && basicStk.name != null && realTimeStk.name != null && !basicStk.name.equals(realTimeStk.name)){
				changedFields.add(column);
				basicStk.name = realTimeStk.name;
			}else if(column.equals("BUY") && basicStk.buy != null && realTimeStk.buy != null && !basicStk.buy.equals(realTimeStk.buy)){
				changedFields.add(column);
				basicStk.buy = realTimeStk.buy;
			}else if(column.equals("UPDN_PRICE") && basicStk.upDnPrice != null && realTimeStk.upDnPrice != null && !basicStk.upDnPrice.equals(realTimeStk.upDnPrice)){
				changedFields.add(column);
				basicStk.upDnPrice = realTimeStk.upDnPrice;
			}
		}

		return changedFields;
	}

	/**
	 * Returns API version 1 when the device SDK level is in the comma-separated
	 * MarketInfoNotSupportSDKAPI list, and 2 otherwise. With the list "19, 21" and SDK 21, the
	 * trimmed entry matches and the result is 1.
	 */
	public static String getMarketInfoApiVersion(Context context) {
		if (AppConfigHelper.getConfig(context).containsKey("MarketInfoNotSupportSDKAPI")) {
			String[] notSupported = AppConfigHelper.getConfig(context).getProperty("MarketInfoNotSupportSDKAPI").split(",");
			String sdkVersion = String.valueOf(DeviceConfig.sdkVersion);

			for (int i = 0; i < notSupported.length; i++) {
				if (notSupported[i].trim().equals(sdkVersion)) {
					return "1";
				}
			}
		}

		return "2";
	}
	
	/**
	 * Builds two parallel comma-separated strings of market codes and display names from the
	 * services in CommonInfo.joinSymbols: local markets first, then CN, the 09 market and US.
	 * Membership is a plain substring test on the joined service string.
	 */
	public static String[] getMarketCodeArrays(Activity act) {
		Properties prop = AppConfigHelper.getConfig(act);
		Properties msg = AppConfigHelper.getMessages(act);

		String localServiceList = CommonInfo.joinSymbols();

		StringBuffer allMarketCodes = new StringBuffer();
		StringBuffer allMarketNames = new StringBuffer();

		if (localServiceList.indexOf("01") > -1 || localServiceList.indexOf("02") > -1 || localServiceList.indexOf("03") > -1 || localServiceList.indexOf("04") > -1) {
			// TW_Code can be a plain string property or a String[] stored directly in the
			// Properties object. In the array case, each element is written with a leading comma,
			// so the result starts with one.
			if (prop.getProperty("TW_Code") != null) {
				allMarketCodes.append(prop.getProperty("TW_Code"));
			}
			else {
				if(prop.get("TW_Code") != null) {
					String[] codes = (String[])prop.get("TW_Code");

					for(int i = 0 ; i < codes.length ; i++) {
						allMarketCodes.append(",");
						allMarketCodes.append(codes[i]);
					}
				}
			}

			if (prop.getProperty("TW_Name") != null) {
				allMarketNames.append(prop.getProperty("TW_Name"));
			}
			else {
				if(prop.get("TW_Name") != null) {
					String[] names = (String[])prop.get("TW_Name");

					for(int i = 0 ; i < names.length ; i++) {
						allMarketNames.append(",");
						allMarketNames.append(names[i]);
					}
				}
			}
		}
		// CN = 中國    HK = 香港    US = 美國
		if (localServiceList.indexOf("07") > -1 || localServiceList.indexOf("08") > -1) { // 中國
			// The separator is added only when something came before, so the first market written
			// has no leading comma. Codes and names get separators together to keep their
			// positions aligned.
			if (allMarketCodes.length() > 0) {
				allMarketCodes.append(",");
				allMarketNames.append(",");
			}

			allMarketCodes.append("CN");
			allMarketNames.append(msg.getProperty("CHINA_MARKET"));
		}

		if (localServiceList.indexOf("09") > -1) {
			if (allMarketCodes.length() > 0) {
				allMarketCodes.append(",");
				allMarketNames.append(",");
			}

			allMarketCodes.append("09");
			// Mode 2 picks the delayed-market label; any other mode picks the normal one.
			allMarketNames.append(msg.getProperty(CommonInfo.hkStockMode.equalsIgnoreCase("2") ? "HK_MARKET_DELAY" : "HK_MARKET"));
		}

		if (localServiceList.indexOf("11") > -1 || localServiceList.indexOf("12") > -1 || localServiceList.indexOf("13") > -1) {
			if (allMarketCodes.length() > 0) {
				allMarketCodes.append(",");
				allMarketNames.append(",");
			}

			allMarketCodes.append("US");
			allMarketNames.append(msg.getProperty(CommonInfo.usStockMode.equalsIgnoreCase("2") ? "US_MARKET_DELAY" : "US_MARKET"));
		}

		return new String[] { allMarketCodes.toString(), allMarketNames.toString() };
	}

	/**
	 * Same two aligned strings as getMarketCodeArrays, but CN, the 09 market and US depend on
	 * their CommonInfo mode being set and not 0, not on the service list. With forAlert true, each
	 * also needs its alert-enable resource flag. Services 03 and 04 then append the configured
	 * futures and options entries.
	 */
	public static String[] getAlertMarketCodeArrays(Activity act, boolean forAlert) {
		Properties prop = AppConfigHelper.getConfig(act);
		Properties msg = AppConfigHelper.getMessages(act);

		String localServiceList = CommonInfo.joinSymbols();

		StringBuilder allMarketCodes = new StringBuilder();
		StringBuilder allMarketNames = new StringBuilder();

		if (localServiceList.contains("01") || localServiceList.contains("02") || localServiceList.contains("03") || localServiceList.contains("04")) {
			if (prop.getProperty("TW_Code") != null) {
				allMarketCodes.append(prop.getProperty("TW_Code"));
			}
			else {
				if(prop.get("TW_Code") != null) {
					String[] codes = (String[])prop.get("TW_Code");

					for(int i = 0 ; i < codes.length ; i++) {
						allMarketCodes.append(",");
						allMarketCodes.append(codes[i]);
					}
				}
			}

			if (prop.getProperty("TW_Name") != null) {
				allMarketNames.append(prop.getProperty("TW_Name"));
			}
			else {
				if(prop.get("TW_Name") != null) {
					String[] names = (String[])prop.get("TW_Name");

					for(int i = 0 ; i < names.length ; i++) {
						allMarketNames.append(",");
						allMarketNames.append(names[i]);
					}
				}
			}
		}

		if (!forAlert || act.getResources().getBoolean(FlagResourceIds.IsAlertEnableCN)) {
			if (CommonInfo.chinaStockMode != null && !CommonInfo.chinaStockMode.equals("0")) {
				if (allMarketCodes.length() > 0) {
					allMarketCodes.append(",");
					allMarketNames.append(",");
				}

				allMarketCodes.append("CN");
				allMarketNames.append(msg.getProperty("CHINA_MARKET"));
			}
		}

		if (!forAlert || act.getResources().getBoolean(FlagResourceIds.IsAlertEnableHK)) {
			if (CommonInfo.hkStockMode != null && !CommonInfo.hkStockMode.equals("0")) {
				if (allMarketCodes.length() > 0) {
					allMarketCodes.append(",");
					allMarketNames.append(",");
				}

				allMarketCodes.append("09");
				allMarketNames.append(msg.getProperty(CommonInfo.hkStockMode.equalsIgnoreCase("2") ? "HK_MARKET_DELAY" : "HK_MARKET"));
			}
		}

		if (!forAlert || act.getResources().getBoolean(FlagResourceIds.IsAlertEnableUS)) {
			if (CommonInfo.usStockMode != null && !CommonInfo.usStockMode.equals("0")) {
				if (allMarketCodes.length() > 0) {
					allMarketCodes.append(",");
					allMarketNames.append(",");
				}

				allMarketCodes.append("US");
				allMarketNames.append(msg.getProperty(CommonInfo.usStockMode.equalsIgnoreCase("2") ? "US_MARKET_DELAY" : "US_MARKET"));
			}
		}

		if (localServiceList.contains("03")) {
			if (allMarketCodes.length() > 0) {
				allMarketCodes.append(",");
				allMarketNames.append(",");
			}

			// If the futures or options config keys are missing, StringBuilder.append writes the
			// word null into the lists.
			allMarketCodes.append(prop.getProperty("TW_FUTURES_CODE_MARKET"));
			allMarketNames.append(prop.getProperty("TW_FUTURES_NAME_MARKET"));
		}

		if (localServiceList.contains("04")) {
			if (allMarketCodes.length() > 0) {
				allMarketCodes.append(",");
				allMarketNames.append(",");
			}

			allMarketCodes.append(prop.getProperty("TW_OPTIONS_CODE_MARKET"));
			allMarketNames.append(prop.getProperty("TW_OPTIONS_NAME_MARKET"));
		}

		return new String[] { allMarketCodes.toString(), allMarketNames.toString() };
	}
	
	/**
	 * Shows a message dialog with title as its text and a button that only dismisses it; the final
	 * false argument is passed through to DialogHelper.
	 */
	public static void showAlertDialog(Activity act, String title){
		DialogHelper.createMessageDialog(act, 
					title,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false).show(); 
	}

	/**
	 * Stores the group-name and stock-list strings in the SQLite cache under keys built from the
	 * app version and token. The custom-list service is then re-synced with the new list and
	 * re-initialised. The host context must be an IFunction, because the service comes from its
	 * presenter.
	 */
	public static void updateToPhoneDatabase(Context context, String groupNames, String stockList) {
		DebugLog.log("updateToPhoneDatabase [START] == " + groupNames + " ;; " + stockList);

		CustomListService listService;

		if (context instanceof IFunction) {
			listService = ((IFunction) context).getPresenter();
		}
		else {
			listService = null;
		}

		SqliteCacheUtil.saveString(context, "GSN_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupNames);
		SqliteCacheUtil.saveString(context, "LIST_STK_" + CommonInfo.appVersion + "_" + CommonInfo.token, stockList);

		listService.updateList(context, CommonInfo.appVersion, CommonInfo.token, stockList, null);
		listService.initialize(context);

		// Lists are cleared after the re-sync unless group-name editing is enabled or
		// CommonInfo.timeout equals 100003.
		if (!context.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName) && CommonInfo.timeout != 100003) {
			listService.clearLists(context);
		}

		DebugLog.log("updateToPhoneDatabase [FINISH]");
	}

	/**
	 * Returns the real-time diagram range for the item in the bundle. It first scans
	 * Future_RTDiagram_Range2, Future_RTDiagram_Range3 and so on, until a key is missing. Each
	 * entry has the form prefixA_prefixB,first,second, and a code starting with any prefix returns
	 * [first, second]. After that come five fallback keys, ending with rtDiagramRange itself. The
	 * result is null when nothing matches.
	 */
	public static String[] getRtDiagramRange(Context context, Bundle bd, String rtDiagramRange){
		String code = bd.getString("CODE");
		String marketType = bd.getString("MARKET_TYPE");
		String type = bd.getString("TYPE");
		
		String[] result = null;
		
		for(int j = 2 ; ; j++) {
			String[] info = AppConfigHelper.getConfig(context).getProperty("Future_RTDiagram_Range" + j, "").split(",");
			
			// A missing key reads as the empty default, whose split gives a single empty string.
			// That ends the scan, so the numbering must have no gaps.
			if(info[0].equals("")) {
				break;
			} else {
				String[] target = info[0].split("_");
				
				for(int i = 0; i < target.length; i++) {
					if(code.startsWith(target[i])) {
						// A matched entry must have at least three comma-separated fields, or
						// indexing info[2] throws.
						return new String[]{info[1], info[2]}; 
					}
				}
			}
		}
		
		// The second key joins market type and type with no separator. For code X1, market 01,
		// type A and range R, the keys are X1_R, 01A_R, _A_R, 01_R and R.
		String temp[] = {code + "_" +rtDiagramRange, marketType + type + "_" + rtDiagramRange, "_" + type + "_" + rtDiagramRange, marketType + "_" + rtDiagramRange, rtDiagramRange};
		
		for(int j =0; j < 5; j++){
			String str = AppConfigHelper.getConfig(context).getProperty(temp[j],"");
			
			if(!str.equals("")){
				return str.split(",");
			}
		}
		
		return result;
	}
	
	/**
	 * Resolves the right-menu codes of the stock detail frame. Keys are tried from
	 * market_type_code down to market, then the ODD variant when CommonInfo.showTips is set and
	 * that key exists, then the plain key. When both market and type are null, only the plain key
	 * is read. A missing or empty final value gives null.
	 */
	public static String[] getRightMenuCodes(Context context, String marketType, String type, String code) {
		if (null == marketType && null == type) {
			String rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE");
			
			if (rightMenuCodes == null || rightMenuCodes.length() == 0) {
				return null;
			}
			else {
				return rightMenuCodes.split(",");
			}
		}

		String typePrefix = "";

		// Warrant types are looked up as WARRANT and never get the DELAY prefix. Other types in a
		// delayed market get it, so a delayed 09 market with type A is tried as _DELAY_09_A_… and
		// _DELAY_09_…. Without a delay, these keys start with two underscores.
		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(marketType)) {
			typePrefix = "DELAY";
		}
		
		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", typePrefix, marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", typePrefix, marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", typePrefix, marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", typePrefix, marketType)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType)).split(",");
		}
		else {
			String rightMenuCodes;
			if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE_ODD")) {
				rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE_ODD");
			}
			else {
				rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE");
			}

			if (rightMenuCodes == null || rightMenuCodes.length() == 0) {
				return null;
			}
			else {
				return rightMenuCodes.split(",");
			}
		}
	}

	/**
	 * Right-menu codes for the V3 detail frame. The search order is market_type_code, _type_code,
	 * market_type, _type, market, then the plain V3 key. Warrants map to WARRANT, but this lookup
	 * has no delayed-market keys and no ODD variant.
	 */
	public static String[] getV3RightMenuCodes(Context context, STKItem stkItem) {
		if (stkItem.marketType == null && stkItem.type == null) {
			String rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE");

			if (rightMenuCodes == null || rightMenuCodes.length() == 0) {
				return null;
			}
			else {
				return rightMenuCodes.split(",");
			}
		}

		String type = stkItem.type;

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}

		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.marketType, type, stkItem.code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.marketType, type, stkItem.code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type, stkItem.code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type, stkItem.code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.marketType)).split(",");
		}
		else {
			String rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE");

			if (rightMenuCodes == null || rightMenuCodes.length() == 0) {
				return null;
			}
			else {
				return rightMenuCodes.split(",");
			}
		}
	}
	
	/**
	 * Right-menu names, resolved with the same key order, WARRANT mapping, DELAY prefix and ODD
	 * fallback as getRightMenuCodes. Callers can then pair each name with its code by index. The
	 * method returns null at once when both market and type are null.
	 */
	public static String[] getRightMenuNames(Context context, String marketType, String type, String code){
		if(null == marketType && null == type) {
			return null;
		}
		
		if (null == marketType && null == type) {
			String rightMenuNames = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME");
			
			if (rightMenuNames == null || rightMenuNames.length() == 0) {
				return null;
			}
			else {
				return rightMenuNames.split(",");
			}
		}

		String typePrefix = "";

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(marketType)) {
			typePrefix = "DELAY";
		}
		
		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", typePrefix, marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", typePrefix, marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", typePrefix, marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", typePrefix, marketType)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType)).split(",");
		}
		else {
			String rightMenuNames;

			if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME_ODD")) {
				rightMenuNames = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME_ODD");
			}
			else {
				rightMenuNames = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME");
			}

			if (rightMenuNames == null || rightMenuNames.length() == 0) {
				return null;
			}
			else {
				return rightMenuNames.split(",");
			}
		}
	}

	/**
	 * New-window flags for the right menu, resolved with the same key order and fallbacks as
	 * getRightMenuCodes, so the arrays line up by index with the codes and names.
	 */
	public static String[] getRightMenuNewWindow(Context context, String marketType, String type, String code) {
		if (null == marketType && null == type) {
			String rightMenuNewWindow = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW");

			if (rightMenuNewWindow == null || rightMenuNewWindow.length() == 0) {
				return null;
			}
			else {
				return rightMenuNewWindow.split(",");
			}
		}

		String typePrefix = "";

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(marketType)) {
			typePrefix = "DELAY";
		}

		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType)).split(",");
		}
		else {
			String rightMenuNewWindow;
			if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD")) {
				rightMenuNewWindow = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD");
			}
			else {
				rightMenuNewWindow = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW");
			}

			if (rightMenuNewWindow == null || rightMenuNewWindow.length() == 0) {
				return null;
			}
			else {
				return rightMenuNewWindow.split(",");
			}
		}
	}
	
	/**
	 * V1 right-menu codes read from the STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE family of keys,
	 * in the same search order as getRightMenuCodes. With no market or type, it returns null
	 * instead of reading a default.
	 */
	public static String[] getV1RightMenuCodes(Context context, String marketType, String type, String code) {
		if (null == marketType && null == type) {
			return null;
		}

		String typePrefix = "";
		
		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(marketType)) {
			typePrefix = "DELAY";
		}
		
		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", typePrefix, marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", typePrefix, marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", typePrefix, marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", typePrefix, marketType)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType)).split(",");
		}
		else {
			String rightMenuCodes;
			if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE_ODD")) {
				rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE_ODD");
			}
			else {
				rightMenuCodes = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE");
			}

			if (rightMenuCodes == null || rightMenuCodes.length() == 0) {
				return null;
			}
			else {
				return rightMenuCodes.split(",");
			}
		}
	}
	
	/**
	 * V1 right-menu names from the V1_NEW_RIGHT_MENU_NAME keys, in the same order as
	 * getV1RightMenuCodes; null when both market and type are null.
	 */
	public static String[] getV1RightMenuNames(Context context, String marketType, String type, String code) {
		if(null == marketType && null == type) {
			return null;
		}
		
		if (null == marketType && null == type) {
			String rightMenuNames = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME");
			
			if (rightMenuNames == null || rightMenuNames.length() == 0) {
				return null;
			}
			else {
				return rightMenuNames.split(",");
			}
		}

		String typePrefix = "";

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(marketType)) {
			typePrefix = "DELAY";
		}
		
		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", typePrefix, marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", typePrefix, marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", typePrefix, marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", typePrefix, marketType)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType)).split(",");
		}
		else {
			String rightMenuNames;

			if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME_ODD")) {
				rightMenuNames = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME_ODD");
			}
			else {
				rightMenuNames = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME");
			}

			if (rightMenuNames == null || rightMenuNames.length() == 0) {
				return null;
			}
			else {
				return rightMenuNames.split(",");
			}
		}
	}
	
	/**
	 * V1 new-window flags. The specific lookups read the same
	 * STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW keys as getRightMenuNewWindow. Only the no-type
	 * case and the last non-ODD fallback read the V1_RIGHT_MENU_NEW_WINDOW key.
	 */
	public static String[] getV1RightMenuNewWindow(Context context, String marketType, String type, String code) {
		if (null == marketType && null == type) {
			String rightMenuNewWindow = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW");
			
			if (rightMenuNewWindow == null || rightMenuNewWindow.length() == 0) {
				return null;
			}
			else {
				return rightMenuNewWindow.split(",");
			}
		}

		String typePrefix = "";

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(marketType)) {
			typePrefix = "DELAY";
		}
		
		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", typePrefix, marketType)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type)).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType)).split(",");
		}
		else {
			String rightMenuNewWindow;
			if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD")) {
				rightMenuNewWindow = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD");
			}
			else {
				rightMenuNewWindow = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW");
			}

			if (rightMenuNewWindow == null || rightMenuNewWindow.length() == 0) {
				return null;
			}
			else {
				return rightMenuNewWindow.split(",");
			}
		}
	}

	/**
	 * Formats the current time plus additionalTime milliseconds in the GMT+8 zone as a 14-digit
	 * yyyyMMddHHmmss string. Each field below 10 gets a leading zero, so a time of 9:05:07 ends in
	 * 090507. A negative offset moves the result back in time.
	 */
	public static String formatCurrentDateTime(long additionalTime) {
		StringBuffer dateTime = new StringBuffer();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date();
		date.setTime(additionalTime + System.currentTimeMillis());
		calendar.setTime(date);
		
		// The builder is new and therefore already empty, so this delete changes nothing.
		dateTime.delete(0, dateTime.length());
		
		// Year
		dateTime.append(calendar.get(Calendar.YEAR));
		
		// Month
		if ((calendar.get(Calendar.MONTH) + 1) < 10)
			dateTime.append("0");
		// Calendar months are 0-based, hence the +1 both in the padding test and in the value
		// written.
		dateTime.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
		
		// Day
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
			dateTime.append("0");
		dateTime.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
		
		// Hour
		if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
			dateTime.append("0");
		}
		dateTime.append(calendar.get(Calendar.HOUR_OF_DAY));

		// Minute
		if (calendar.get(Calendar.MINUTE) < 10) {
			dateTime.append("0");
		}
		dateTime.append(calendar.get(Calendar.MINUTE));

		// Second
		if (calendar.get(Calendar.SECOND) < 10) {
			dateTime.append("0");
		}
		dateTime.append(calendar.get(Calendar.SECOND));
		
		return dateTime.toString();
	}
	
	/**
	 * Same GMT+8 clock and offset as formatCurrentDateTime, but only HH:mm:ss with a colon between
	 * fields, for example 09:05:07.
	 */
	public static String formatCurrentTime(long additionalTime) {
		StringBuffer dateTime = new StringBuffer();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date();
		date.setTime(additionalTime + System.currentTimeMillis());
		calendar.setTime(date);
		
		dateTime.delete(0, dateTime.length());
		
		// Hour
		if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
			dateTime.append("0");
		}
		dateTime.append(calendar.get(Calendar.HOUR_OF_DAY));
		
		dateTime.append(":");

		// Minute
		if (calendar.get(Calendar.MINUTE) < 10) {
			dateTime.append("0");
		}
		dateTime.append(calendar.get(Calendar.MINUTE));

		dateTime.append(":");
		
		// Second
		if (calendar.get(Calendar.SECOND) < 10) {
			dateTime.append("0");
		}
		dateTime.append(calendar.get(Calendar.SECOND));
		
		return dateTime.toString();
	}
	
	/**
	 * Reformats a yyyyMMddHHmm… string as yyyy/MM/dd  HH:mm, with two spaces between date and
	 * time. The input needs at least 12 characters; anything after position 12 is ignored and a
	 * shorter string throws.
	 */
	public static String formatDateTime(String dateTimeString) {
		// Year
		String date = dateTimeString.substring(0,4) + "/";
		
		// Month
		date += dateTimeString.substring(4,6) + "/";
		
		// Day
		date += dateTimeString.substring(6,8);
		
		// Hour
		String time = dateTimeString.substring(8,10) + ":";
		
		// Minute
		time += dateTimeString.substring(10,12);
		
		return date + "  " + time;
	}
	
	/**
	 * Returns only HH:mm, taken from positions 8–11 of the same yyyyMMddHHmm layout formatDateTime
	 * reads.
	 */
	public static String formatTime(String dateTimeString) {
		// Hour
		String time = dateTimeString.substring(8,10) + ":";
		
		// Minute
		time += dateTimeString.substring(10,12);
		
		return time;
	}

	/**
	 * Plays an animation resource on the view, making an invisible view visible first so the
	 * animation can be seen, and hides it again when the animation ends. If loading fails and
	 * returns null, nothing happens. The view is captured by the listener, which Java requires to
	 * be effectively final.
	 */
	public static void setViewAnimation(Context context, View view, int animationResourceId) {
		Animation animation = AnimationUtils.loadAnimation(context, animationResourceId);

		if (animation != null) {
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
				}
			});

			view.setAnimation(animation);
			animation.start();
		}
	}

	/**
	 * Same show-then-hide behaviour as setViewAnimation, but it also tolerates a null view and
	 * starts the animation through startAnimation.
	 */
	public static void hideViewWithAnimation(Context context, View view, int animationResourceId) {
		Animation animation = AnimationUtils.loadAnimation(context, animationResourceId);

		if (animation != null && view != null) {
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
				}
			});

			view.startAnimation(animation);
		}
	}
	
	/**
	 * Returns the stored up-page or down-page height from SettingsStore.extras. The up page is
	 * chosen only when FRAME equals the up-frame string exactly; any other value gets the down
	 * height. A missing FRAME throws IllegalArgumentException.
	 */
	public static int getFrameSize(Bundle data) {
		int height = 0;

		if (data.getString("FRAME") == null) {
			throw new IllegalArgumentException(
					"\u6c92\u6709Frame\u53c3\u6578");
		} else if (data.getString("FRAME").equals("FRAME_UP ")) {
			height = SettingsStore.extras.getInt(PrefKeys.COMPOSITE_UP_PAGE);
		} else {
			height = SettingsStore.extras.getInt(PrefKeys.COMPOSITE_DOWN_PAGE);
		}
		return height;
	}
	
	public static boolean isTabletLayout(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();   
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		// Because && binds tighter than ||, this is true either when the default display is wider
		// than 600 pixels and CommonInfo.showMarket is false, or when isNotFlyerModel returns
		// false.
		return act.getWindowManager().getDefaultDisplay().getWidth() > 600 && !CommonInfo.showMarket || !isNotFlyerModel();
	}
	
	/**
	 * Null-safe UTF-8 decode of a whole array. The decoded text is trimmed, and an empty string
	 * comes back if decoding fails.
	 */
	public static String bytesToString(byte[] utf8Bytes) {
		if (utf8Bytes == null) {
			return null;
		}
		return decodeUtf8(utf8Bytes, 0, utf8Bytes.length);
	}

	/**
	 * Returns null only if the platform lacks UTF-8, which standard Java requires it to have; a
	 * null value throws NullPointerException.
	 */
	public static byte[] stringToUtf8Bytes(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decodes length bytes from offset and trims surrounding whitespace. An out-of-range offset or
	 * length raises a RuntimeException, which is caught and gives an empty string.
	 */
	public static String decodeUtf8(byte[] utf8Bytes, int offset, int length) {
		try {
			return (new String(utf8Bytes, offset, length, "UTF-8")).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Reads four bytes starting at offset as a little-endian int. Each byte is masked with 0xFF so
	 * sign extension cannot spread. For example, {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
	 */
	public static int readIntLittleEndian(byte[] b, int offset) {
		// Read int with Little-endian
		return ((b[offset] & 0xFF)
						| (b[offset + 1] & 0xFF) << 8
						| (b[offset + 2] & 0xFF) << 16
						| (b[offset + 3] & 0xFF) << 24);
	}
	
	/**
	 * Inverse of readIntLittleEndian: 513 becomes {0x01, 0x02, 0x00, 0x00}, lowest byte first.
	 */
	public static byte[] intToBytes(int value) {
		byte[] result = new byte[4];
		
		result[0] = (byte)(value & 0xFF);
		result[1] = (byte)(value >> 8 & 0xFF);
		result[2] = (byte)(value >> 16 & 0xFF);
		result[3] = (byte)(value >> 24 & 0xFF);
		
		return result;
	}
	
	/**
	 * Runs on the UI thread because window flags must be changed there. It also sets
	 * CommonInfo.loggedIn to the same value, so turning the screen lock off marks the session as
	 * logged out.
	 */
	public static void setKeepScreenOn(final Activity act, final boolean value) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (true == value) {
					CommonInfo.loggedIn = true;

					act.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					CommonInfo.loggedIn = false;

					act.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * Returns the configured text for error -1 or -2 and the NoFindServerType text only for -4.
	 * Any other code, -3 included, comes back as its decimal string, so 7 gives "7".
	 */
	public static String getErrorMessage(Context context, int error) {
		Properties messages = AppConfigHelper.getMessages(context);

		if (-1 == error) {
			return messages.getProperty("ZIPError");
		} else if (-2 == error) {
			return messages.getProperty("NoFindSocket");
		} else if (-3 == error || -4 != error) {
			return String.valueOf(error);
		}

		return messages.getProperty("NoFindServerType");
	}

	/**
	 * Shortcut label for a menu code. GID_ codes look up the list name by the id after the first
	 * underscore. STK_ codes return everything after the second underscore, so STK_01_AB_C gives
	 * AB_C. Other codes read SHORT_CUT_<code> from the messages, defaulting to an empty string.
	 */
	public static String getShortcutName(Context context, String code) {
		CustomListService listService = context instanceof IFunction ? ((IFunction) context).getPresenter() : null;
		String name;

		if (code.startsWith("GID_")) {
			// The list service exists only when the context is an IFunction, so a GID_ code from
			// any other context cannot be resolved.
			name = listService.getListName(context, code.split("_")[1]);
		}
		else if (code.startsWith("STK_")) {
			name = code.split("_", 3)[2];
		}
		else {
			name = AppConfigHelper.getMessages(context).getProperty("SHORT_CUT_" + code, "");
		}

		if (name == null) {
			return "";
		}

		return name;
	}
	
	/**
	 * True when the market's quote mode is set and is not 1: mode chinaStockMode for 07 and 08,
	 * hkStockMode for 09, usStockMode for 05, 11, 12 and 13. A null mode or another market gives
	 * false.
	 */
	public static boolean isDelayMarket(String marketType) {
		if((marketType.equals("07") || marketType.equals("08")) && CommonInfo.chinaStockMode != null && !CommonInfo.chinaStockMode.equalsIgnoreCase("1")
				) {
			return true;
		} else if(marketType.equals("09") && CommonInfo.hkStockMode != null && !CommonInfo.hkStockMode.equalsIgnoreCase("1")
				) {
			return true;
		} else if((marketType.equals("05") || marketType.equals("11") || marketType.equals("12") || marketType.equals("13")) && CommonInfo.usStockMode != null && !CommonInfo.usStockMode.equalsIgnoreCase("1")
				) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens the start screen chosen by CommonInfo.timeout: the TVMainMenu event for 100015,
	 * NewEasyMenu for 100016, and otherwise the regular menu followed by pending order actions. In
	 * that last case, it may also apply a one-time first-run redirect, controlled by the
	 * IS_FIRST_GO_TO preference.
	 */
	public static void goToMainMenu(Activity activity) {
		EncryptedPreferences pref = new EncryptedPreferences(activity);
        pref.initDefault();

		Properties config = AppConfigHelper.getConfig(activity);
		// The orientation mode is set before any screen event is sent, so the menu opens with it
		// in place.
		CommonInfo.setOrientation(3);

		if(CommonInfo.timeout == 100015) {
			sendEventToFunction(activity, "TVMainMenu", new Bundle());
		}
		else if(CommonInfo.timeout == 100016) {
			sendEventToFunction(activity, "NewEasyMenu", new Bundle());
		}
		else {
			if(!PluginRegistry.settingsProvider.isMenuDisabled())
				sendEventToFunction(activity, "Menu", new Bundle());
			// An order link (or a sub-brokerage form link) that waited for the trade login opens over the menu, not under it.
			AccountFilterHelper.dispatchPendingAction(activity, TPLibAdapter.getInstanceFor(activity).telegramSender, false);
			if (activity instanceof IFunction) {
				((IFunction) activity).dispatchSubBrokerageOrder();
			}
			
			if (PluginRegistry.settingsProvider.isFirstRunCheckEnabled() || CommonInfo.timeout == 100004) {
				// The first-run default comes from the SYSTEM_SETTING_IS_FIRST_GO_TO config value,
				// false when absent.
				if (pref.getBoolean(SettingKeys.IS_FIRST_GO_TO, Boolean.parseBoolean(config.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")))) {
					Resources resources = activity.getResources();

					// A single value in develop_show_mode is taken as the stock index to show; a
					// comma-separated value opens the default_function event instead.
					if (resources.getString(ResourceIds.develop_show_mode).split(",").length == 1) {
						CommonInfo.stockIndex = Integer.parseInt(activity.getResources().getString(ResourceIds.develop_show_mode));
					}
					else {
						sendEventToFunction(activity, activity.getResources().getString(ResourceIds.default_function), new Bundle());
					}
				}
				else if (CommonInfo.hkRealtime && pref.getBoolean(SettingKeys.IS_FIRST_GO_TO_SKIN_SETTING, true)) {
					Bundle fromPreferenceFrameData = new Bundle();
					fromPreferenceFrameData.putBoolean("fromMode", false);
					sendEventToFunction(activity, "SkinSetting", fromPreferenceFrameData);
					pref.putBoolean(SettingKeys.IS_FIRST_GO_TO_SKIN_SETTING, false);
				}

				// Cleared after either branch, so the redirect runs at most once per stored
				// preference.
				pref.putBoolean(SettingKeys.IS_FIRST_GO_TO, false);
			}
		}
	}

	/**
	 * Wraps event and cfg in the EventManager bundle format the screens consume. Nothing happens
	 * when the activity is not an IFunction.
	 */
	private static void sendEventToFunction(Activity activity, String event, Bundle cfg) {
		Bundle data = new Bundle();
		data.putString("FunctionType", "EventManager");
		data.putString("FunctionEvent", event);
		data.putBundle("Config", cfg);
		
		if(activity instanceof IFunction) {
			((IFunction) activity).loadState(data);
		}
	}

	/**
	 * True only when there is an active network and it reports itself both available and
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
        
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        
        if (networkInfo != null && true == networkInfo.isAvailable() && true == networkInfo.isConnected()) {
			return true;
        }
        
		return false;
	}
	
	/**
	 * Same test as isNetworkAvailable, plus the active network must be of the Wi-Fi type.
	 */
	public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        
        if (networkInfo != null && true == networkInfo.isAvailable() && true == networkInfo.isConnected() && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			return true;
        }
        
		return false;
	}
	
	/**
	 * Acquires the Wi-Fi lock for true and releases it for false. The held flag makes repeated
	 * calls with the same value do nothing, so a reference-counted lock is never acquired twice or
	 * released while not held.
	 */
	public static void setWifiLock(Context context, boolean value) {
		if(null == wifiLock) {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock("Drateto");
		}
		
		if (true == value) {
			if (false == wifiLockHeld) {
				wifiLockHeld =true;
				wifiLock.acquire(); 
			}
		} else {
			if (true == wifiLockHeld) {
				wifiLockHeld = false;
				wifiLock.release();
			}
		}
	}

	/**
	 * May return null when no network is active; callers here check for that.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context){
		ConnectivityManager conManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return conManager.getActiveNetworkInfo();
	}
	
	/**
	 * Hides the soft keyboard for the window that holds view; a null view does nothing.
	 */
	public static void hideKeyboard(Activity act, View view){
		InputMethodManager imm = (InputMethodManager)act.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if(view!=null){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Encodes the enabled alert types as a bitmask and saves a readable per-id status string
	 * before registering. Enabled ids add 2^id. With push on, ids 0 and 3 enabled and 1 disabled,
	 * the mask is 1 + 8 = 9, the setting becomes "19", and the stored string is "0,Y;1,N;3,Y;".
	 * Ids must be non-negative integers.
	 */
	public static void saveNotificationSettings(Context context) {
		AlertCache settings = AlertCache.getInstance();
		
		// BigInteger keeps the mask exact even for ids of 63 and above, where a long would
		// overflow.
		BigInteger typePush = new BigInteger("0");
		BigInteger exponent = new BigInteger("2");
		String alertMessage = "";
		
		for(AlertCache.AlertSetting item : settings.getSettings()) {
			if(item.enabled) {
				typePush = typePush.add(exponent.pow(Integer.parseInt(item.id)));
			}
			alertMessage = alertMessage + item.id + "," + (item.enabled ? "Y" : "N") + ";";
		}
			
		String pushNotification = settings.isPushEnabled() ? "1" : "0";
		
		pushNotification += typePush.toString();
		
		SqliteCacheUtil.saveString(context, "pushMessageStatus", alertMessage);

		registerPushToken(context, pushNotification);
	}
	
	/**
	 * Builds the same push setting string as saveNotificationSettings, with the on/off digit
	 * followed by the decimal mask, but does not save the per-id status.
	 */
	public static void saveNotificationStatus(Context context) {
		AlertCache settings = AlertCache.getInstance();
		
		BigInteger typePush = new BigInteger("0");
		BigInteger exponent = new BigInteger("2");

		for(AlertCache.AlertSetting item : settings.getSettings()) {
			if(item.enabled) {
				typePush = typePush.add(exponent.pow(Integer.parseInt(item.id)));
			}
		}
			
		String pushNotification = settings.isPushEnabled() ? "1" : "0";
		
		pushNotification += typePush.toString();
		
		registerPushToken(context, pushNotification);
	}

    /**
     * Sends the push setting to the server with the device registration id and the current network
     * type name. NetworkTypeName is read as comma-separated TYPE=label pairs into a bundle, for
     * example WIFI=a,MOBILE=b. Each pair must contain an equals sign, or element[1] throws.
     */
    public static void registerPushToken(Context context, String pushSetting) {
        Bundle networkName = null;

        if(AppConfigHelper.getConfig(context).containsKey("NetworkTypeName")) {
            String[] array = AppConfigHelper.getConfig(context).getProperty("NetworkTypeName").split(",");
            for (int i = 0; i < array.length; i++) {
                String[] element = array[i].split("=");
                if (networkName == null) {
                    networkName = new Bundle();
                }
                networkName.putString(element[0], element[1]);
            }
        }

        EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.initDefault();

		String regId = null;

		// A fresh registration id is requested unless CommonInfo.timeout equals 100003 with an app
		// version other than CHT.
		if (CommonInfo.timeout != 100003 || CommonInfo.appVersion.equals("CHT")) {
			regId = FirebaseInstanceId.getInstance().n();
		}

		// A new id is stored both in memory and in the encrypted preferences. Otherwise the stored
		// one is loaded, but only if nothing is already in memory, so the value may still be null
		// when sent.
		if(regId != null) {
			SettingsStore.fcmRegId = regId;

			prefs.putString("FcmRegId", regId);
		}
		else {
			if(SettingsStore.fcmRegId == null) {
				SettingsStore.fcmRegId = prefs.getString("FcmRegId", null);
			}
		}

		// 設定推播訊息開關 & 並更新註冊發送部分資訊
		PublishTelegram.getInstance().sendStockQuery(
				"S",
				QueryBuilder.getInstance().buildSetPush(
						context,
						CommonInfo.appVersion,
						SettingsStore.fcmRegId,
						pushSetting,
						StockAppUtils.getNetworkTypeName(context, networkName)
				),
				new Listener() {
					@Override
					public void onMessage(TelegramResponse response) { }

					@Override
					public void onDisconnect() { }
				});
	}

    /**
     * Returns the active network's type name in upper case, replaced by its label from defaultName
     * when one is mapped. Without an active network, it returns UNKNOW.
     */
    public static String getNetworkTypeName(Context context, Bundle defaultName) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo != null) {
            String ret = networkInfo.getTypeName().toUpperCase();
            if (defaultName == null) {
                return ret;
            }

            String name = defaultName.getString(ret);
            if(name == null) {
                return ret;
            } else {
                return name;
            }

        } else {
            return "UNKNOW";
        }
    }
	
	/**
	 * Reads a colour resource through the activity's resources.
	 */
	public static int getColorById(Activity act, int id) {
		return getActivityResources(act).getColor(id);
	}
	
	/**
	 * Reads an integer resource through the activity's resources.
	 */
	public static int getIntegerById(Activity act, int id) {
		return getActivityResources(act).getInteger(id);
	}
	
	public static Resources getActivityResources(Activity act) {
		return act.getResources();
	}
	
    /**
     * True only for a non-blank string made up entirely of ASCII digits 0–9. A sign, decimal point
     * or surrounding space makes it false.
     */
    private static boolean isNumeric(String str) {  
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        
        for (char c : str.toCharArray()) {  
            if (c < '0' || c > '9') {  
                return false;  
            }
        }
        
        return true;  
     }

    /**
     * True unless Build.MODEL contains the marker string; isTabletLayout treats a match as a
     * tablet.
     */
    public static boolean isNotFlyerModel() {
		if(!Build.MODEL.contains("Flyer")) {
			return true;
		}
	    return false;
	}

	/**
	 * Returns the VersionUpdateUrl config value with ${PackageName} replaced. Without that key, it
	 * builds a default URL from the app version, token, version name, system version, channel,
	 * device id and package name, with an empty string for a null package name.
	 */
	public static String getVersionUpdateUrl(Context context) {
		Properties config = AppConfigHelper.getConfig(context);

		if (true == config.containsKey("VersionUpdateUrl")) {
			return config.getProperty("VersionUpdateUrl").replace("${PackageName}", CommonInfo.getPackageName());
		}

		return new StringBuilder().append("https://update.example/V/d.asp?p=").append(CommonInfo.appVersion)
				.append("&a=").append(CommonInfo.token)
				.append("&j=").append(CommonInfo.getVersionName())
				.append("&s=").append(CommonInfo.getSystemVersion())
				.append("&c=").append(CommonInfo.getChannel())
				.append("&i=").append(DeviceConfig.deviceId)
				.append("&pg=").append(CommonInfo.getPackageName() == null ? "" : CommonInfo.getPackageName())
				.append("&dev=phone").toString();
	}

    /**
     * Looks up an alert value for a code in the ALERT_LIST.lst asset, which holds key=value lines
     * separated by CRLF. It tries an exact key first; then, for all-digit codes, low-high range
     * keys; then any key containing ** whose first two characters equal the code's. The result is
     * null when nothing matches or the file cannot be read.
     */
    public static String lookupAlertValue(Context context, String code) {
		if (code == null) {
			return null;
		}

		byte[] dataBytes = AppConfigHelper.readFileBytes(context, "ALERT_LIST.lst");

		if (dataBytes == null) {
			return null;
		}

        String result = null;

		try {
            // The charset name is always supported, so the catch branch is not normally reached.
            result = new String(dataBytes, "UTF-8");
        }
		catch (UnsupportedEncodingException e) {
            result = StockAppUtils.bytesToString(dataBytes);
			e.printStackTrace();
		}

		Hashtable<String,String> parsedMap = new Hashtable<String, String>();
		String[] dataArray = result.split("\r\n");

		for (int i = 0; i < dataArray.length; i++) {
            String oneline = dataArray[i];
            // Each line needs an equals sign: without one, indexOf returns -1 and substring(0, -1)
            // throws. A later duplicate key replaces an earlier one.
            int split = oneline.indexOf("=");
            String ans = oneline.substring(0, split);
            String val = oneline.substring(split+1);
            parsedMap.put(ans, val);
        }

        if (parsedMap.containsKey(code)) {
            return parsedMap.get(code);
        }

        // 數字代碼可對應 "起-迄" 的範圍設定
        if (isNumeric(code)) {
            Iterator<String> iter = parsedMap.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();

                // Hashtable iteration order is unspecified, so when several ranges contain the
                // code, any one of them may be returned.
                if(key.contains("-")) {
                    int index = key.indexOf("-");

                    String low = key.substring(0, index).trim();
                    String high = key.substring(index + 1).trim();
                    // Range bounds are compared after charCodesToLong. For digit strings this
                    // keeps numeric order for equal lengths, and a longer string without leading
                    // zeros always ranks higher. A code of 1500 lies inside 1000-1999 because
                    // 49534848 is between 49484848 and 49575757.
                    long message = charCodesToLong(code);
                    if(message >= charCodesToLong(low) && message <= charCodesToLong(high))
                    {
                        return parsedMap.get(key);
                    }
                }
            }
        }

		// The code must be at least two characters long, or this substring throws.
		String marketID = code.substring(0, 2);

		Iterator<String> iter = parsedMap.keySet().iterator();

		while (iter.hasNext()) {
			String key = iter.next();

			if (key.contains("**")) {
				if(key.substring(0, 2).equals(marketID)) {
					return parsedMap.get(key);
				}
			}
		}

		return null;
    }

	/**
	 * Tests only the first character against [0-9]*, which for one character matches exactly one
	 * digit. An empty string makes charAt throw.
	 */
	public static boolean startsWithDigit(String s) {
		Pattern digitPattern = Pattern.compile("[0-9]*");
		if(!digitPattern.matcher(""+s.charAt(0)).matches())
			return false;

		return true;
	}
	
	/**
	 * Applies the shared background colour last chosen by setColorScheme; a null view is skipped.
	 */
	public static void setViewBackgroundDefault(View v) {
		if(v != null){								
			v.setBackgroundColor(CommonInfo.backgroundColor);
		}
	}
	
	/**
	 * Status label for the regular session, coloured span by span.
	 */
	public static CharSequence getStatusCharSequence(STKItem item, Properties prop){
		return buildStatusSpannable(item, prop, false);		
	}

	/**
	 * Joins the status labels for an item with commas, in a fixed order: dispose and notice from
	 * classes, then product-status bits 0x20, 0x40, 0x4, 0x2, 0x10, 0x1, 0x800, 0x8, 0x80 (or
	 * 0x200 with it) and 0x400. getStatusColors assigns colours in this same order by position, so
	 * a new label must be added to both methods at the same place.
	 */
	public static String buildStatusText(STKItem item, Properties prop, boolean isOdd) {
		String markertStatus;
		
		if(item == null) {
			markertStatus = "0"; 
		} else {
			markertStatus = item.classes; 
		}
		
		StringBuilder text = new StringBuilder("");
		String colorProdStatus = "";
		boolean hasPastOne = false;
		long prodStatusInt = 0;
		
		try {
			// isOdd selects the odd-lot session's status string. An unparseable status, or a null
			// item, is caught and leaves all bits at 0.
			colorProdStatus = isOdd ? item.oddIntraProductStatus:item.productStatus;
			
			if (!TextUtils.isEmpty(colorProdStatus)) {
				prodStatusInt = Long.parseLong(colorProdStatus);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			
		//處置
		if(null != markertStatus && !markertStatus.equals("0")){
			// Classes 3 and 5 match both this test and the notice test below, so they show two
			// labels. For example, class 3 gives the dispose text, a comma, then the notice text.
			if(markertStatus.equals("2") || markertStatus.equals("3") || markertStatus.equals("4") || markertStatus.equals("5")) {
				text.append(prop.getProperty("CLASS_DISPOSE"));
				hasPastOne = true; 
			}
			
			//注意
			if(markertStatus.equals("1") || markertStatus.equals("3") || markertStatus.equals("5")){
				if(hasPastOne == true){ text.append(","); }
				text.append(prop.getProperty("CLASS_NOTICE"));
				hasPastOne = true; 		
			}	
		}
		
		//轉換報價
		if((prodStatusInt & 0x20) > 0){
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("PROMOTE_EXCEPTION"));
			hasPastOne = true; 		
		}	
		
		//特殊報價
		if((prodStatusInt & 0x40) > 0){
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("PARTICULAR_EXCEPTION"));
			hasPastOne = true; 		
		}
		
		if((prodStatusInt & 0x4) > 0 ) {
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("INCREASE_UP"));
			hasPastOne = true; 			
		}
		
		if((prodStatusInt & 0x2) > 0) {
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("INCREASE_DN"));
			hasPastOne = true; 		
		}	
		
		if((prodStatusInt & 0x10) > 0 ) {
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("NOT_TEN_DOLLAR"));
			hasPastOne = true;	
		}
		
		if((prodStatusInt & 0x1) > 0) {
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("SUSPENDED_TRADE"));
			hasPastOne = true; 		
		}	
		
		if((prodStatusInt & 0x800) > 0) {
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("DELAY_OPEN"));
			hasPastOne = true; 		
		}	
		
		if((prodStatusInt & 0x8) > 0) {
			if(hasPastOne == true){ text.append(","); }
			text.append(prop.getProperty("DELAY_CLOSE"));
			hasPastOne = true; 		
		}	
		
		// The short-sale labels show for the regular session always, but for the odd session only
		// when CommonInfo.showNews is set. When 0x200 is also set, CAN_REALTIME_SELL replaces
		// CAN_FIRST_SELL.
		if(!isOdd || (isOdd && CommonInfo.showNews)) {
			if((prodStatusInt & 0x80) > 0) {
				String messageKey = "CAN_FIRST_SELL";
				
				if((prodStatusInt & 0x200) > 0) {
					messageKey = "CAN_REALTIME_SELL";
				}
				
				if(hasPastOne == true){ text.append(","); }
				
				text.append(prop.getProperty(messageKey));
				hasPastOne = true; 		
			}
		}
		
		// This bit adds the currency name itself, not a message key, and only when the item has
		// one.
		if((prodStatusInt & 0x400) > 0 && item.currencyName != null) {
			if(hasPastOne == true){ text.append(","); }
			text.append(item.currencyName);
			hasPastOne = true; 		
		}
		
		return text.toString();
	}
	
	/**
	 * Maps a scheme index to a colour (0 to 3 use CommonInfo palette entries, anything else
	 * black), stores it as the shared background colour and returns it.
	 */
	public static int setColorScheme(int index){			
		int bgColor;
		
		switch(index){
		case 0:
			bgColor = CommonInfo.colorPrimaryText;
		break;
		case 1:
			bgColor = CommonInfo.colorBackgroundAlt;
		break;
		case 2:
			bgColor = CommonInfo.colorUp;
		break;
		case 3:
			bgColor = CommonInfo.colorDown;
		break;
		default:
			bgColor = Color.BLACK;
		break;	
		}	
		
		CommonInfo.backgroundColor = bgColor;
		
		return bgColor;
		
	}
	
	/**
	 * Splits the status text on commas and colours each label with the colour at the same position
	 * from getStatusColors; the separating commas are white. Labels must therefore not contain
	 * commas themselves, or the positions drift. Only as many labels as there are colours are
	 * kept, at most five.
	 */
	public static CharSequence buildStatusSpannable(STKItem item, Properties prop, boolean isOdd) {
		String statusText = buildStatusText(item, prop, isOdd);

        if (statusText.equals("")) {
            return "";
        }

		int[] colors = getStatusColors(item, isOdd);

		String[] texts = statusText.split(",");

		SpannableStringBuilder builder = new SpannableStringBuilder();

		// getStatusColors returns five entries, so a sixth or later label is dropped from the
		// spannable.
		int fixLength = Math.min(texts.length, colors.length);

		for (int i = 0; i < fixLength; i++) {
			int startIdx = builder.length();

			// A separator comes before every label except the first. The label's span then starts
			// after the comma.
			if (startIdx > 0) {
				builder.append(",");
				builder.setSpan(
						new ForegroundColorSpan(Color.WHITE),
						startIdx, startIdx + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				startIdx = startIdx + 1;
			}

			builder.append(texts[i]);

			builder.setSpan(
					new ForegroundColorSpan(colors[i]),
					startIdx, startIdx + texts[i].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		}

		return builder;
	}

	/**
	 * Returns one colour per status label, in the order buildStatusText writes them: red for
	 * warnings and rises, green for falls, yellow for price notices, white otherwise. Twelve slots
	 * are filled, but only the first five are returned.
	 */
	public static int[] getStatusColors(STKItem item, boolean isOdd) {
		int messagePos = 0;
		long productStatus = 0;
		int DEFAULT_COLOR = Color.WHITE;
		int DANGER_COLOR = Color.RED;
		int RISE_COLOR = Color.RED;
		int FALL_COLOR = Color.GREEN;
		int FLAT_COLOR = Color.WHITE;
		int PRICE_COLOR = Color.YELLOW;

		int[] colors = new int[12];

		String classes = item == null ? "0" : item.classes;

		try {
			// A null item or status string throws here and is caught, leaving all bits clear, so
			// only class-based colours apply.
			productStatus = Long.parseLong(isOdd ? item.oddIntraProductStatus : item.productStatus);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		for (int i = 0; i < colors.length; i++) {
			colors[i] = DEFAULT_COLOR;
		}

		if (!classes.equals("0")) {
			//注意股
			if (classes.equals("1") || classes.equals("3") || classes.equals("5")) {
				colors[messagePos] = DANGER_COLOR;
				messagePos++;
			}

			//處置股
			if (classes.equals("2") || classes.equals("3") || classes.equals("4") || classes.equals("5")) {
				colors[messagePos] = DANGER_COLOR;
				messagePos++;
			}
		}

		//轉換報價
		if ((productStatus & 0x20) > 0) {
			colors[messagePos] = DANGER_COLOR;
			messagePos++;
		}

		//特殊報價
		if ((productStatus & 0x40) > 0) {
			colors[messagePos] = DANGER_COLOR;
			messagePos++;
		}

		if ((productStatus & 0x4) > 0) {
			colors[messagePos] = RISE_COLOR;
			messagePos++;
		}

		if ((productStatus & 0x2) > 0) {
			colors[messagePos] = FALL_COLOR;
			messagePos++;
		}

		if ((productStatus & 0x10) > 0) {
			colors[messagePos] = FLAT_COLOR;
			messagePos++;
		}

		if ((productStatus & 0x1) > 0) {
			colors[messagePos] = PRICE_COLOR;
			messagePos++;
		}

		if ((productStatus & 0x800) > 0) {
			colors[messagePos] = PRICE_COLOR;
			messagePos++;
		}

		if ((productStatus & 0x8) > 0) {
			colors[messagePos] = PRICE_COLOR;
			messagePos++;
		}

		if (!isOdd || isOdd && CommonInfo.showNews) {
			if ((productStatus & 0x80) > 0) {
				colors[messagePos] = PRICE_COLOR;
				messagePos++;
			}
		}

		if ((productStatus & 0x400) > 0) {
			// The last possible slot; messagePos is not advanced because nothing follows.
			colors[messagePos] = PRICE_COLOR;
		}

		return Arrays.copyOf(colors, 5);
	}

	/**
	 * Renders view into an RGB_565 bitmap kept on the view under a tag, reusing it while the size
	 * stays the same, and writes it as a PNG named strScreenshot. The background is filled with
	 * opaque black before drawing, because RGB_565 has no alpha channel.
	 */
	public static boolean saveViewScreenshot(View view, String strScreenshot) {
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

		int key_bitmap = ViewIds.ScreenshotCacheBitmapKey;
		int key_bitmapdirty = ViewIds.ScreenshotCacheBitmapDirtyKey;

		Bitmap saveBitmap = (Bitmap) view.getTag(key_bitmap);
		Boolean bitmapDirty = (Boolean) view.getTag(key_bitmapdirty);

		// 尚未排版的 View 先量測並排版
		if (view.getWidth() + view.getHeight() == 0) {
			int mWidthMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int mHeightMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			view.measure(mWidthMode, mHeightMode);

			int mWidth = view.getMeasuredWidth();
			int mHeight = view.getMeasuredHeight();

			view.layout(0, 0, mWidth, mHeight);
		}

		int layoutW = view.getWidth();
		int layoutH = view.getHeight();

		// A cached bitmap of another size is recycled and replaced. The new one is stored back in
		// the tag so the next call can reuse it.
		if (saveBitmap == null || saveBitmap.getWidth() != layoutW || saveBitmap.getHeight() != layoutH) {
			//先釋放原本的
			if(saveBitmap != null && !saveBitmap.isRecycled()) {
				saveBitmap.recycle();
			}

			saveBitmap = Bitmap.createBitmap(layoutW, layoutH, bitmapConfig);
			view.setTag(key_bitmap, saveBitmap);

			bitmapDirty = true;
		}

		saveBitmap.eraseColor(0xFF000000);

		Canvas c = new Canvas(saveBitmap);

		view.draw(c);

		// mark not dirty
		view.setTag(key_bitmapdirty, false);

		// The file goes to <external storage>/drateto/<name>.png. shareImage builds the same path,
		// so the two must change together. IO failures return false rather than throw.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "drateto";

		File baseFolder = new File(path);

		if (!baseFolder.exists()) {
			baseFolder.mkdirs();
		}

		String result = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "drateto" + File.separator + strScreenshot + ".png";

		try {
			FileOutputStream oFOS = new FileOutputStream(new File(result));

			try {
				// PNG is lossless, so the quality argument 0 has no effect on the output.
				saveBitmap.compress(Bitmap.CompressFormat.PNG, 0, oFOS);

				oFOS.flush();
			} finally {
				oFOS.close();
			}

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return false;
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Shares the PNG that saveViewScreenshot wrote under the same name, through a chooser titled
	 * title. The file must already exist; the file Uri is built from the path alone.
	 */
	public static void shareImage(Context context, String title, String strScreenshot){
		String result = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "drateto" + File.separator + strScreenshot + ".png";
		Intent intentShareImage = new Intent(android.content.Intent.ACTION_SEND);  
		
		intentShareImage.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(result)));  
				
		intentShareImage.setType("image/*");  	
			
		context.startActivity(Intent.createChooser(intentShareImage, title)); 
	}
	
	/**
	 * Shares plain text through a chooser; title is used both as the subject and as the chooser
	 * heading.
	 */
	public static void shareText(Context context, String title, String strText) {
		Intent intentShareText = new Intent(android.content.Intent.ACTION_SEND);  
		
		intentShareText.setType("text/plain");  
		
		intentShareText.putExtra(android.content.Intent.EXTRA_SUBJECT, title);   
			     
		intentShareText.putExtra(android.content.Intent.EXTRA_TEXT, strText);   
			   
		context.startActivity(Intent.createChooser(intentShareText, title)); 
	}	

	/**
	 * True when the code contains .IF or .IO anywhere, not only at the end.
	 */
	public static boolean isFuturesOrOptions(String specialStkCode) {
		if(specialStkCode.indexOf(".IF") > -1 || specialStkCode.indexOf(".IO") > -1) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Generic version of the detail-frame lookups for any property suffix. At each level, the
     * ODD-suffixed key is tried first when CommonInfo.showTips is set, then the plain key. The
     * levels are market_type_code, _type_code, _DELAY_market_type, _DELAY_market, market_type,
     * _type and market, before the bare property. WARRANT and DELAY are handled as in
     * getRightMenuCodes.
     */
    public static String[] getPropertyFunctions(Context context, STKItem stkItem, String property) {
        String[] functions;

        if (stkItem.marketType == null && stkItem.type == null) {
			functions = null;

			// property is passed to String.format as the format string, so a % in it would be read
			// as a format specifier.
			String fs = AppConfigHelper.getConfig(context).getProperty(String.format(property));

			if (fs == null || fs.length() == 0) {
				functions = null;
			}
			else {
				functions = fs.split(",");
			}

			return functions;
		}

		String type = stkItem.type;
		String typePrefix = "";

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(stkItem.marketType)) {
			typePrefix = "DELAY";
		}

		if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s", type, stkItem.code, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s", type, stkItem.code, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s", type, stkItem.code, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s", type, stkItem.code, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s", typePrefix, stkItem.marketType, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s", typePrefix, stkItem.marketType, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_%s", stkItem.marketType, type, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_%s", stkItem.marketType, type, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s", stkItem.marketType, type, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s", stkItem.marketType, type, property)).split(",");
		}
		else if(CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s", type, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s", type, property, "ODD")).split(",");
		}
		else if(AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s", type, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s", type, property)).split(",");
		}
		else if(CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s", stkItem.marketType, property, "ODD"))) {//tag for odd
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s", stkItem.marketType, property, "ODD")).split(",");
		}
		else if(AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s", stkItem.marketType, property))) {
			functions = AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s", stkItem.marketType, property)).split(",");
		}
		else {
			String f10Function = AppConfigHelper.getConfig(context).getProperty(String.format(property));

			if (f10Function == null || f10Function.length() == 0) {
				functions = null;
			}
			else {
				functions = f10Function.split(",");
			}
		}

		return functions;
	}

	/**
	 * The same ODD-first, most-specific-first search as getPropertyFunctions, fixed to the V1 new
	 * default-functions property.
	 */
	public static String[] getV1NewDefaultFunctions(Context context, STKItem stkItem) {
		String property = "STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS";

		if (stkItem.marketType == null && stkItem.type == null) {
			String fs = AppConfigHelper.getConfig(context).getProperty(property);

			if (fs == null || fs.length() == 0) {
				return null;
			}
			else {
				return fs.split(",");
			}
		}

		String type = stkItem.type;
		String typePrefix = "";

		if (StockTypes.isWarrant(context, type)) {
			type = "WARRANT";
		}
		else if(isDelayMarket(stkItem.marketType)) {
			typePrefix = "DELAY";
		}

		if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_%s", stkItem.marketType, type, stkItem.code, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s", type, stkItem.code, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s", type, stkItem.code, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s", type, stkItem.code, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s", type, stkItem.code, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, type, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s_%s", typePrefix, stkItem.marketType, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s", typePrefix, stkItem.marketType, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s", typePrefix, stkItem.marketType, property)).split(",");
		}
		else if (CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_%s", stkItem.marketType, type, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_%s", stkItem.marketType, type, property, "ODD")).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s", stkItem.marketType, type, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s", stkItem.marketType, type, property)).split(",");
		}
		else if(CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_%s", type, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_%s", type, property, "ODD")).split(",");
		}
		else if(AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s", type, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s", type, property)).split(",");
		}
		else if(CommonInfo.showTips && AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s", stkItem.marketType, property, "ODD"))) {//tag for odd
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s", stkItem.marketType, property, "ODD")).split(",");
		}
		else if(AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s", stkItem.marketType, property))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s", stkItem.marketType, property)).split(",");
		}
		else {
			String fs = AppConfigHelper.getConfig(context).getProperty(property);

			return fs != null && fs.length() != 0 ? fs.split(",") : null;
		}
	}

	/**
	 * Default functions for one layout-edit region, searched from market_type_code down to the
	 * region's global key. The region number goes into the key, so region 2 reads
	 * STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS. There is no warrant, delay or ODD
	 * handling here.
	 */
	public static String[] getLayoutEditRegionFunctions(Context context, int region, STKItem stkItem) {
		if (stkItem.marketType == null && stkItem.type == null) {
			String fs = AppConfigHelper.getConfig(context).getProperty(String.format("STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", Integer.valueOf(region)));

			if (fs == null || fs.length() == 0) {
				return null;
			}
			else {
				return fs.split(",");
			}
		}

		if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.marketType, stkItem.type, stkItem.code, Integer.valueOf(region)))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.marketType, stkItem.type, stkItem.code, Integer.valueOf(region))).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.type, stkItem.code, Integer.valueOf(region)))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.type, stkItem.code, Integer.valueOf(region))).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.marketType, stkItem.type, Integer.valueOf(region)))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.marketType, stkItem.type, Integer.valueOf(region))).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.type, Integer.valueOf(region)))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.type, Integer.valueOf(region))).split(",");
		}
		else if (AppConfigHelper.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.marketType, Integer.valueOf(region)))) {
			return AppConfigHelper.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.marketType, Integer.valueOf(region))).split(",");
		}
		else {
			String fs = AppConfigHelper.getConfig(context).getProperty(String.format("STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", Integer.valueOf(region)));

			if (fs == null || fs.length() == 0) {
				return null;
			}
			else {
				return fs.split(",");
			}
		}
	}

	public static boolean isAlertSupported(Context context, STKItem item) {
		// The alert list is keyed by market type joined directly to type, so market 01 with type A
		// is looked up as 01A. A null item or market type yields null and therefore false.
		String marketType = (item != null && item.marketType != null) ? item.marketType + item.type : null;
		marketType = lookupAlertValue(context, marketType);

		if (marketType == null) {
			return false;
		}

		// Even with an alert-list entry, each region needs its resource flag enabled. Overseas
		// items are allowed only when the oversea flag is set.
		if (STKItem.isHkItem(item) && !context.getResources().getBoolean(FlagResourceIds.IsAlertEnableHK)) {
			return false;
		}

		if (STKItem.isUSItem(item) && !context.getResources().getBoolean(FlagResourceIds.IsAlertEnableUS)) {
			return false;
		}

		if (STKItem.isChinaItem(item) && !context.getResources().getBoolean(FlagResourceIds.IsAlertEnableCN)) {
			return false;
		}

		return !STKItem.isOverseasItem(item) || context.getResources().getBoolean(FlagResourceIds.IsAlertEnableOversea);
    }

	/**
	 * Opens an app-private file and returns its descriptor, or null when the file is missing or
	 * unreadable.
	 */
	public static FileDescriptor openFileDescriptor(Context context, String fileName) {
		try {
			return context.openFileInput(fileName).getFD();
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Builds the item bundle for one composite page. The items come either from the serialised
	 * list string or from the parcelable ItemSet. The bundle holds the current item and position,
	 * the full list, a code-to-index table and, for ItemSet input only, code,name,market strings.
	 */
	public static Bundle buildItemSetBundle(Bundle bundle) {
		Bundle newItemBundle = new Bundle();

		ArrayList<STKItem> newItemSet = new ArrayList<STKItem>();
		ArrayList<String> itemDatas = new ArrayList<String>();
		ArrayList<String> itemCodes = new ArrayList<String>();

		if (bundle.containsKey(PrefKeys.COMPOSITE_ITEM_LIST_STRING)) {
			String listString = bundle.getString(PrefKeys.COMPOSITE_ITEM_LIST_STRING);
			newItemSet = STKItem.simpleStringToSTKItemList(listString);
		}
		else if (bundle.containsKey("ItemSet")) {
			ArrayList<STKItem> itemSet = bundle.getParcelableArrayList("ItemSet");

			// Items with an empty code are skipped, and each kept item is copied into a new
			// STKItem, so later changes to the caller's items do not reach the stored list.
			for (STKItem temp : itemSet) {
				if(TextUtils.isEmpty(temp.code)) {
					continue;
				}
				STKItem item = new STKItem();
				StockItemHelper.updateItemWithPush(item, temp, true);
				newItemSet.add(item);

				// A missing name falls back to the code, and a missing market type is written as
				// the text null.
				itemDatas.add(item.code + "," + (item.name != null ? item.name : item.code) + "," + (item.marketType != null ? item.marketType : "null"));
			}
		}

		int position = 0;

		if (bundle.containsKey("ItemPosition")) {
			position = bundle.getInt("ItemPosition");
		}

		Bundle tempBundle = new Bundle();

		for (int i = 0; i < newItemSet.size(); i++) {
			STKItem item = newItemSet.get(i);
			// Codes map to their list index; when a code appears twice, the later index wins.
			tempBundle.putInt(item.code, i);
		}

		// An empty list still yields a usable bundle holding a placeholder item with code POW00 at
		// position 0.
		if (newItemSet.isEmpty()) {
			STKItem item = new STKItem();
			item.code = "POW00";

			newItemBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, item);
			newItemBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, 0);
		}
		else {
			// A position past the end is clamped to the last item: with 5 items and position 9,
			// item 4 is used.
			if (position >= newItemSet.size()) {
				position = newItemSet.size() - 1;
			}

			STKItem item = newItemSet.get(position);

			newItemBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, item);
			newItemBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, position);
		}

		newItemBundle.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, newItemSet);
		newItemBundle.putBundle(PrefKeys.COMPOSITE_ITEM_TABLE, tempBundle);
		newItemBundle.putStringArrayList(PrefKeys.COMPOSITE_ITEM_DATAS, itemDatas);

		return newItemBundle;
	}

	/**
	 * Builds the item bundle for currentPosition and stores it in the shared sparse array in
	 * SettingsStore.extras, creating the array on first use and replacing any earlier entry at
	 * that position.
	 */
	public static void addCompositeItem(int currentPosition, Bundle tempBundle) {
		DebugLog.log("addCompositeItem [" + currentPosition + "] == " + tempBundle);

		SparseArray<Bundle> compositeData = null;

		if (SettingsStore.extras.containsKey(PrefKeys.COMPOSITE_ITEM)) {
			compositeData = SettingsStore.extras.getSparseParcelableArray(PrefKeys.COMPOSITE_ITEM);
		}

		if (compositeData == null) {
			compositeData = new SparseArray<Bundle>();
		}

		compositeData.put(currentPosition, buildItemSetBundle(tempBundle));

		SettingsStore.extras.putSparseParcelableArray(PrefKeys.COMPOSITE_ITEM, compositeData);
	}

	/**
	 * Returns the stored bundle for a page position, or null when nothing has been stored there.
	 */
	public static Bundle getCompositeData(int currentPosition) {
		SparseArray<Bundle> compositeData;

		if (SettingsStore.extras.containsKey(PrefKeys.COMPOSITE_ITEM)) {
			compositeData = SettingsStore.extras.getSparseParcelableArray(PrefKeys.COMPOSITE_ITEM);

			if (compositeData != null && compositeData.size() > 0) {
				return compositeData.get(currentPosition);
			}
		}

		return null;
	}

	/**
	 * Removes one page's entry from the sparse array held in SettingsStore.extras.
	 */
	public static void removeCompositeData(int currentPosition) {
		SparseArray<Bundle> compositeData;

		DebugLog.log("removeCompositeData == " + currentPosition);

		if (SettingsStore.extras.containsKey(PrefKeys.COMPOSITE_ITEM)) {
			compositeData = SettingsStore.extras.getSparseParcelableArray(PrefKeys.COMPOSITE_ITEM);

			if (compositeData != null && compositeData.size() > 0) {
				compositeData.remove(currentPosition);
			}
		}
	}

	/**
	 * Shows the paused-trading dialog only when bit 0x1 of the product status is set and a pause
	 * time exists. Times arrive as HHmmss and are shown as HH:mm:ss, so 093000 becomes 09:30:00.
	 * An unparseable status counts as 0, so no dialog is shown.
	 */
	public static void showPauseDealDialog(final Activity activity, STKItem item) {
		long productStatus = 0;

		try {
			productStatus = Long.parseLong(item.productStatus);
		} catch (Exception ex) {

		}

		if ((productStatus & 0x1) > 0 && item.pauseDealDateTime != null) {
			String pauseDealTime = "";
			String recoverDealTime = AppConfigHelper.getMessages(activity).getProperty("DETAIL_QUOTE_PENDING", "未定");

			// The pause time needs at least four characters; everything from position 4 on becomes
			// the seconds part.
			pauseDealTime = item.pauseDealDateTime.substring(0, 2);
			pauseDealTime += ":" + item.pauseDealDateTime.substring(2, 4);
			pauseDealTime += ":" + item.pauseDealDateTime.substring(4);

			try {
				if (item.resumeDealDataTime != null) {
					// 999999 stands for no scheduled resume time and shows the pending text; a
					// malformed time is caught and shows the same text.
					if (item.resumeDealDataTime.equals("999999")) {
						recoverDealTime = AppConfigHelper.getMessages(activity).getProperty("DETAIL_QUOTE_PENDING", "未定");
					}
					else {
						recoverDealTime = item.resumeDealDataTime.substring(0, 2);
						recoverDealTime += ":" + item.resumeDealDataTime.substring(2, 4);
						recoverDealTime += ":" + item.resumeDealDataTime.substring(4);
					}
				}
			} catch (Exception ex) {
				recoverDealTime = AppConfigHelper.getMessages(activity).getProperty("DETAIL_QUOTE_PENDING", "未定");
			}

			String titleString = AppConfigHelper.getMessages(activity).getProperty("DETAIL_QUOTE_PAUSE_TIME", "暫停時間:");
			String recoverString = AppConfigHelper.getMessages(activity).getProperty("DETAIL_QUOTE_RESUME_TIME", "恢復時間:");

			DialogHelper.createIconDialog(activity,
						android.R.drawable.ic_dialog_alert,
						AppConfigHelper.getMessages(activity).getProperty("DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易"),
						titleString + pauseDealTime + "\n" + recoverString + recoverDealTime,
						AppConfigHelper.getMessages(activity).getProperty("CONFIRM", "確定"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false).show();
		}
	}

	/**
	 * With CUSTOM_ORDER_DLALOG set to Y, only getOrderMenuItems is called and no dialog is built
	 * here. Otherwise a list dialog of order options is shown. The voice and sales entries dial
	 * the phone number saved under OrderTel or SaleTel, or warn when none is saved. Any choice
	 * closes the dialog.
	 */
	public static void showOrderDialog(final Activity activity) {
		if (AppConfigHelper.getConfig(activity).getProperty("CUSTOM_ORDER_DLALOG", "N").equals("Y")) {
			PluginRegistry.stockActionHandler.getOrderMenuItems(activity);
		}
		else {
			String title = AppConfigHelper.getMessages(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
			final String[] items = PluginRegistry.stockActionHandler.getOrderMenuItems(activity);

			orderDialog = DialogHelper.createListDialog(activity, items, title, true, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Entries are recognised by comparing their label with the configured message
					// text, so the menu items must use exactly those strings.
					if(items[position].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE", "語音下單"))) {
						String telephone = SqliteCacheUtil.loadString(activity, "OrderTel");

						if (telephone != null && !telephone.equals("")) {
							PhoneDialer.callPhone(activity, telephone);
						}
						else {
							showAlertDialog(activity,AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
						}
					}
					else if (items[position].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
						String telephone = SqliteCacheUtil.loadString(activity, "SaleTel");

						if (telephone != null && !telephone.equals("")) {
							PhoneDialer.callPhone(activity, telephone);
						}
						else {
							showAlertDialog(activity,AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
						}
					}

					orderDialog.dismiss();
				}
			});

			orderDialog.show();
		}
	}

	/**
	 * Opens the stock (SO) or futures/options (FO) order screen with the pending order parameters.
	 * This happens only when an order type is pending and the plugin has detail accounts. The URL
	 * is cleared before the screen loads. Other order types do nothing.
	 */
	public static void sendOrderData(Activity mActivity, IFunction fun, boolean popup) {
		String type = PluginRegistry.stockService.getOrderType();

		if(null != type && !type.equals("")) {
			if(PluginRegistry.pluginCallbacks.getAllDetailCount() > 0){
				String[] param = PluginRegistry.stockService.getOrderParams();

				// 下單帳號與登入帳號不同時不下單, 只顯示提示
				if(PluginRegistry.stockService.getAccountNo().equals(PluginRegistry.pluginCallbacks.getDecodedId()) || popup || PluginRegistry.stockService.getAccountNo().equals("")){
					if(type.equals("SO")) {
						PluginRegistry.stockService.setUrl("");

						Bundle data = new Bundle();
						Bundle b = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "SO_Order");
						b.putStringArray("SODATA", param);
						data.putBundle("Config", b);
						fun.loadState(data);
					} else if (type.equals("FO")) {
						PluginRegistry.stockService.setUrl("");

						Bundle data = new Bundle();
						Bundle b = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "FO_Order_Option");
						b.putStringArray("FODATA", param);
						data.putBundle("Config", b);
						fun.loadState(data);
					}
				}else {
					StockAppUtils.showAlertDialog(mActivity,PluginRegistry.stockService.getLocalized("CBS_URL_CALL_APP_MSG"));
					return;
				}
			}
		}
	}

	/**
	 * Decides what follows login. If the quick-login drawable exists and the plugin is in debug
	 * mode and ready, the user's stored record is refreshed. The user then goes to the main menu
	 * when auto-login is on, when the prompt was turned off for a known user, or when the check is
	 * skipped. Otherwise the quick-login screen opens.
	 */
	public static void checkMiriRexLogin(Activity activity, IFunction fun) {
		if (PluginRegistry.actionHandler.getDrawable(activity, "MiriRex") != null
				&& PluginRegistry.actionHandler.isDebugMode()
				&& PluginRegistry.actionHandler.isAppReady()) {
			FinanceDatabase database = (FinanceDatabase) SQLiteHelperFactory.createHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
			String userKey;

			// The record key is the encrypted account id: branch plus account for account logins,
			// and the input user id for other logins, prefixed with the branch when multi-broker
			// is on.
			if (PluginRegistry.pluginCallbacks.isAccountLogin()) {
				userKey = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getKeyInBid() + "-" + PluginRegistry.pluginCallbacks.getKeyInAc());
			}
			else {
				userKey = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getInputUserId());

				if (PluginRegistry.stockService.isMultiBroker()) {
					userKey = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getKeyInBid() + "-" + PluginRegistry.pluginCallbacks.getInputUserId());
				}
			}

			boolean hasUser = database.hasTouchRecord(userKey, CommonInfo.appVersion);
			boolean autoLogin = database.isTouchUsed(userKey, CommonInfo.appVersion);

			// 密碼有變更時更新資料庫
			if (hasUser) {
				// The stored code is rewritten only when the newly encrypted password differs from
				// the saved one, keeping the auto-login flag as it was.
				String password = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getMp());

				if (!password.equals(database.getAccountCode(userKey, CommonInfo.appVersion))) {
					database.updateTouchRecord(userKey, password, CommonInfo.appVersion, autoLogin ? "1" : "0");
				}
				else {
					String latestPassword = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getMp());

					if (!latestPassword.equals(database.getAccountCode(userKey, CommonInfo.appVersion))) {
						database.updateTouchRecord(userKey, latestPassword, CommonInfo.appVersion, autoLogin ? "1" : "0");
					}
				}
			}

			if (autoLogin) {
				goToMainMenu(activity);
			}
			else {
				// The current function is closed before choosing the next screen, so the event
				// below opens over a closed screen.
				fun.close();

				EncryptedPreferences pref = new EncryptedPreferences(activity);
				pref.initDefault();

				if (!pref.getBoolean(SettingKeys.FINGER_TOUCH_PROMPT, true) && hasUser) {
					goToMainMenu(activity);
				}
				else if (!fun.isShowing()) {
					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");
					data.putString("FunctionEvent", "MiriRex");

					Bundle configData = new Bundle();
					configData.putBoolean("Back", false);
					data.putBundle("Config", configData);

					fun.loadState(data);
				}
			}
		}
		else {
			goToMainMenu(activity);
		}
	}

	/**
	 * Sends the smart-data request and returns a PendingResult at once; it is filled in later from
	 * the listener. The decoded text becomes the result, and the raw content is also written to
	 * the cache file RD2Smart_1004. A disconnect leaves the result unset.
	 */
	public static PendingResult requestSmartData(final Context context) {
		final PendingResult result = PendingResult.newInstance();

		PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.buildSmartRequest(), new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				String text = PacketDecoder.decodeStringValue(response.rawData);
				result.setResult(text);
				AppConfigHelper.writeCacheFile(context, "RD2Smart_1004", response.content);
			}

			@Override
			public void onDisconnect() { }
		});

		return result;
	}
	
	// 將每個字元的編碼值串接成數字, 用來比較代碼範圍
	private static long charCodesToLong(String text) {
        // Returns -1 for null. Each character adds its decimal code, so 1500 becomes 49534848.
        // Strings longer than 9 characters exceed a long's 19 digits and make parseLong throw.
        if (null == text) {
            return -1;
        }

		StringBuilder builder = new StringBuilder();
		
		int x = text.length();
		
		for(int i = 0; i < x; i++) {			
			builder.append((int)text.charAt(i));
		}
				
		return Long.parseLong(builder.toString());
	}

	/**
	 * Maps a mail-centre code to its name through the parallel Mail_Center_Code and
	 * Mail_Center_Name lists. These are either comma-separated properties or String[] objects
	 * stored in the config. The result is an empty string for a null code or no match.
	 */
	public static String getMailCenterName(Context context, String code)  {
        String name = "";
        String[] codes = null;
        String[] names = null;
        
        if (null == code) {
        	return name;
        }
        
        // When only one of the two properties is a string, the comma-split branch runs and the
        // missing one throws. Both lists must be set in the same form.
        if (AppConfigHelper.getConfig(context).getProperty("Mail_Center_Code") == null
        	&& AppConfigHelper.getConfig(context).getProperty("Mail_Center_Name") == null) {
            if (AppConfigHelper.getConfig(context).get("Mail_Center_Code") == null
            	&& AppConfigHelper.getConfig(context).get("Mail_Center_Name") == null) {
            	
            }
            else {
            	codes = (String[])AppConfigHelper.getConfig(context).get("Mail_Center_Code");
            	names = (String[])AppConfigHelper.getConfig(context).get("Mail_Center_Name");
            }
        }
        else {
        	codes = AppConfigHelper.getConfig(context).getProperty("Mail_Center_Code").split(",");
        	names = AppConfigHelper.getConfig(context).getProperty("Mail_Center_Name").split(",");
        }
        
        if (codes != null) {
            for(int i = 0; i < codes.length; i++) {
            	if (code.equals(codes[i])) {
            		// Names are matched by index, so the name list must be at least as long as the
            		// code list.
            		name = names[i];
            		break;
            	}
            }
        }
        
        return name;
    }
	
	/**
	 * Starts the login flow with the caller's listener. It then stores the encrypted token, the
	 * app version and the device id in the encrypted preferences under UNIQUE_ID, PROD_ID and
	 * IMEI.
	 */
	public static void uploadDeviceInfo(Activity act, BundleListener listener) {
		EncryptedPreferences pref = new EncryptedPreferences(act);
        pref.initDefault();
        
		Properties messages = AppConfigHelper.getMessages(act);
        Properties config = AppConfigHelper.getConfig(act);
        
        LoginHandler lh = new LoginHandler(act, messages, config, listener);
        lh.startLogin();

		pref.putString("UNIQUE_ID", CipherUtils.encryptString(CommonInfo.token));
		pref.putString("PROD_ID", CommonInfo.appVersion);
		pref.putString("IMEI", DeviceConfig.deviceId);
	}
}
