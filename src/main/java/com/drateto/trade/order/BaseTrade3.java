/*
 * Gives futures and options order pages their shared behaviour. It builds the localized price-type
 * lists (limit, market, range market) and chooses which ones apply, from the product kind,
 * NPRICEFLAG and the after-hours flag. It sets up the four-column price-type buttons and a bit
 * mask of the allowed types, and moves prices up or down by exchange ticks with BigDecimal
 * arithmetic. It downloads the FOE product list into CommonInfo.stateBundle: requestFoeData leads
 * to saveConfigFile and then loadFoeConfig, and isFullMarketProduct reads the result. It also
 * shows trading-period and valid-date texts taken from the account labels.
 */
package com.drateto.trade.order;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;

import app.auth.StorageFacade;
import app.alert.AlertDialogUtil;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class BaseTrade3 extends BaseTrade {
	
	/**
	 * Filled from getOrderType() in onCreate; updatePriceButtons compares it with
	 * PageOrderType.Options to hide range market.
	 */
	protected BaseTrade.PageOrderType pageOrderType;
	
	/**
	 * Selected price type: 0 limit, 1 market, 2 range market, the same codes as limitIndex to
	 * rangeMarketIndex. onCreate resets it to 0 and PriceTypeClickListener sets it.
	 */
	protected int priceTypeIndex;
	/**
	 * Only element 0 is read, by currentPriceTypeIndex, which compares it with the localized label
	 * texts, so it holds labels rather than numeric codes.
	 */
	protected String[] priceTypeCodes;
	
	/**
	 * Built in onCreate; availablePriceTypes returns one of these arrays. They stay null until
	 * onCreate has run.
	 */
	protected String[] priceTypesAll;
	protected String[] priceTypesNoRange;
	protected String[] priceTypesLimitOnly;
	
	/**
	 * When non-null, updatePriceButtons attaches this single listener to all three buttons in
	 * place of PriceTypeClickListener, so it must tell the buttons apart itself.
	 */
	private View.OnClickListener externalClickListener;
	
	/**
	 * These are final ints set from constant expressions, so they are compile-time constants and
	 * can serve as case labels in priceTypeLabel.
	 */
	protected final int limitIndex = 0;
	protected final int marketIndex = 1;
	protected final int rangeMarketIndex = 2;
	
	/**
	 * "Y" limits the choice to limit price in updatePriceButtons, and in availablePriceTypes for
	 * non-futures when NPRICEFLAG is off; any other value has no effect.
	 */
	protected String afterhoursFlag = "N";
	
	/**
	 * showAlertMessage reads the keys TITLE and MESSAGE from this table; MESSAGE is rendered as
	 * HTML.
	 */
	protected Hashtable<String, String> alertData;
	
	/**
	 * Switches on futures handling: no range market in availablePriceTypes, sign removal in
	 * stripSign, and tick lookup through queryTickInfo in adjustPriceForItem.
	 */
	protected boolean isFutures = false;
	
	/**
	 * Only cleared, by updateValidFlag(false); nothing here sets it back to true.
	 */
	protected boolean validFlag = true;
	// Set once the order form has been built (FutureOrderPage, FuturesOrderPage, OptionOrderFragment).
	protected boolean viewCreated = false;
	
	/**
	 * 價格類型按鈕的位元旗標
	 * Limit = 1
	 * Market = 1 << 1
	 * Range = 1 << 2
	 */
	protected int priceTypeMask = 1;
	/**
	 * A type is allowed when (priceTypeMask & maskX) != 0. maskAll is 1|2|4 = 7, and limit plus
	 * market gives 3.
	 */
	protected final int maskNone = 0;
	protected final int maskLimit = 1 << 0;
	protected final int maskMarket = 1 << 1;
	protected final int maskRange = 1 << 2;
	protected final int maskAll = maskLimit | maskMarket | maskRange;
	
	public BaseTrade3() {
		
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Labels are read once per creation, so a later change to the ACCInfo messages reaches
		// these arrays only when onCreate runs again.
		String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
		String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
		priceTypesAll = new String[]{limitPrice,
				marketPrice, ACCInfo.getMessage("RANGE_MARKET")};
		priceTypesLimitOnly = new String[]{limitPrice};
		priceTypesNoRange = new String[]{limitPrice,
				marketPrice};
		
		priceTypeIndex = 0;
		
		pageOrderType = getOrderType();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		bundle.putBundle("StrategyInfo", StrategyInfo.getInstance().toBundle());
	}
	
	/**
	 * 依商品代碼與商品類型判斷是否為可全盤交易的商品 <br>
	 * true - 是 <br>
	 * false - 否 <br>
	 * 
	 * @param code 商品代碼
	 * @param type BestFive.modeSecond = 商品類型為期貨 <br>
	 * 			   BestFive.modeOption = 商品類型為選擇權 <br>
	 */
	protected boolean isFullMarketProduct(String code, int type) {
		// Picks FOE_F for futures or FOE_O for options from the bundle that loadFoeConfig builds.
		// Any other type leaves tempBundle null and gives false. If stateBundle itself is null,
		// getBundle throws and the catch shows the dialog.
		try {
			Bundle tempBundle = null;
			if (type == BestFive.modeSecond ) {
    			tempBundle = CommonInfo.stateBundle.getBundle("FOE_F");
    		}
    		else if (type == BestFive.modeOption ) {
    			tempBundle = CommonInfo.stateBundle.getBundle("FOE_O");
    		}
			// loadFoeConfig stores each code as its own key, so membership is a key lookup. A
			// missing bundle and an empty bundle both answer false.
			if (tempBundle != null && !tempBundle.isEmpty()) {
				return tempBundle.containsKey(code);
			}
			else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();

			DialogUtility.showSimpleAlertDialog(activity, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入");
			return false;
		}
	}
	
	/**
	 * 供 subclass 覆寫 <br>
	 */
	protected void onPriceHookEmpty(){
		
	}
	
	/**
	 * Removes each put name that starts with the literal text "opt*" (startsWith matches
	 * characters, not a pattern) and writes the remaining names back into the same OptionData in
	 * their original order. It returns that same object.
	 */
	protected OptionData filterOptionCodes(OptionData optionData){
    	
    	String[] names = optionData.getPutNames();
    	ArrayList<String> callNames = new ArrayList<String>();
    	for(String s : names){
    		if(!s.startsWith("opt*")){
    			callNames.add(s);
    		}
    	}
    	
    	optionData.setPutNames(callNames.toArray(new String[0]));
    	
    	return optionData;
    }
	
	/**
	 * Futures give limit and market. Otherwise NPRICEFLAG gives all three, and is tested before
	 * the after-hours flag, so it wins even when afterhoursFlag is "Y". Only without it does "Y"
	 * reduce the list to limit alone.
	 */
	protected String[] availablePriceTypes() {
		String[] types = null;
		final TPParameters tpParameters = TPParameters.getInstance();
		if (isFutures) {
			types = priceTypesNoRange;
		} else {
			if (tpParameters.isNPRICEFLAG()) {
				types = priceTypesAll;
			} else {
				if (afterhoursFlag.equals("Y")) {
					types = priceTypesLimitOnly;
				} else {
					types = priceTypesNoRange;
				}
			}
		}	
		return types;
	}
	
	/**
	 * Compares priceTypeCodes[0] with each label in turn, and a later match overrides an earlier
	 * one. With no match the result is 0. Example: if element 0 equals the MARKET_PRICE text, the
	 * result is 1. A null or empty array throws.
	 */
	protected int currentPriceTypeIndex() {
		ACCInfo.getInstance();
		String str = "";
		int index = 0;
	
		str = ACCInfo.getMessage("LIMIT_PRICE");
		if(priceTypeCodes[0].equals(str)) {
			index = 0;
		}
		
		str = ACCInfo.getMessage("MARKET_PRICE");
		if(priceTypeCodes[0].equals(str)) {
			index = 1;
		}
		
		str = ACCInfo.getMessage("RANGE_MARKET");
		if(priceTypeCodes[0].equals(str)) {
			index = 2;
		}
		
		return index;
	}
	
	/**
	 * Removes one leading minus only, so "--5" becomes "-5". Unlike stripSign it ignores
	 * isFutures, and it throws on null.
	 */
	private String stripNegativeSign(String str) {
		if (str.startsWith("-")) {
			return str.substring(1);
		} else {
			return str;
		}
	}
	
	/**
	 * Acts only in the four-column layout. runOnUiThread runs the body at once when called on the
	 * UI thread and posts it otherwise, so a caller on another thread sees priceTypeMask change
	 * later.
	 */
	protected void updatePriceButtons(boolean forceDisable) {
		if (CommonInfo.columnCount != 4) {
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Button btnPriceTypeLimit = (Button) rootView.findViewById(ViewIds.btn_price_limit);
				Button btnPriceTypeMarket = (Button) rootView.findViewById(ViewIds.btn_price_market);
				Button btnPriceTypeRangeMarket = (Button) rootView.findViewById(ViewIds.btn_price_market_range);
				View viewDummy = rootView.findViewById(ViewIds.btn_Right_dummy_view);
				
				// The mask starts with all bits set and is narrowed below. Where the range button
				// is hidden it becomes limit and market only, and the after-hours branch reduces
				// it to maskLimit.
				priceTypeMask = maskAll;
				
				btnPriceTypeLimit.setText(ACCInfo.getMessageOrDefault("LIMIT_PRICE", "限價") );
				btnPriceTypeLimit.setVisibility(View.VISIBLE);
				
				btnPriceTypeMarket.setText(ACCInfo.getMessageOrDefault("MARKET_PRICE", "市價"));
				btnPriceTypeMarket.setVisibility(View.VISIBLE);
				
				btnPriceTypeRangeMarket.setText(ACCInfo.getMessageOrDefault("RANGE_MARKET", "範圍市價"));
				btnPriceTypeRangeMarket.setVisibility(View.VISIBLE);

				viewDummy.setVisibility(View.GONE);
				
				// GONE takes the range button out of the layout, and the dummy view, GONE until
				// now, becomes INVISIBLE to keep the spacing.
				if(isFutures && pageOrderType == BaseTrade.PageOrderType.Options) {
	            	// 選擇權不支援範圍市價
					btnPriceTypeRangeMarket.setVisibility(View.GONE);
					viewDummy.setVisibility(View.INVISIBLE);

					priceTypeMask = maskLimit | maskMarket;
	            } else if(afterhoursFlag.equals("Y")) {
	            	// 只能限價
	            	btnPriceTypeMarket.setVisibility(View.INVISIBLE);
	            	btnPriceTypeRangeMarket.setVisibility(View.INVISIBLE);
	            	priceTypeMask = maskLimit;
	            } else {
	            	// Without NPRICEFLAG the range button is hidden the same way as for options,
	            	// and the mask drops to 3.
	            	if(tpParameters.isNPRICEFLAG() == false) {
	            		btnPriceTypeRangeMarket.setVisibility(View.GONE);
	            		viewDummy.setVisibility(View.INVISIBLE);
	            		priceTypeMask = maskLimit | maskMarket;
	            	}
	            }
				// Listeners are removed as well as disabled, so hasOnClickListeners() is false on
				// the next call and the listeners get attached again once the buttons are enabled.
				if (forceDisable == true || currentItem == null) {
					btnPriceTypeLimit.setEnabled(false);
					btnPriceTypeLimit.setOnClickListener(null);
					btnPriceTypeMarket.setEnabled(false);
					btnPriceTypeMarket.setOnClickListener(null);
					btnPriceTypeRangeMarket.setEnabled(false);
					btnPriceTypeRangeMarket.setOnClickListener(null);
				} else {
					// setEnabled(true) sits inside this check, so a button that still has a
					// listener keeps whatever enabled state it had.
					if (btnPriceTypeLimit.hasOnClickListeners() == false) {
						btnPriceTypeLimit.setEnabled(true);
						if (externalClickListener != null) {
							btnPriceTypeLimit.setOnClickListener(externalClickListener);
						} else {
							// The indexes 0, 1 and 2 match limitIndex, marketIndex and
							// rangeMarketIndex.
							btnPriceTypeLimit.setOnClickListener(new PriceTypeClickListener(0));
						}
					}
					
					if (btnPriceTypeMarket.hasOnClickListeners() == false) {
						btnPriceTypeMarket.setEnabled(true);
						if (externalClickListener != null) {
							btnPriceTypeMarket.setOnClickListener(externalClickListener);
						} else {
							btnPriceTypeMarket.setOnClickListener(new PriceTypeClickListener(1));
						}
					}
					
					if (btnPriceTypeRangeMarket.hasOnClickListeners() == false) {
						btnPriceTypeRangeMarket.setEnabled(true);
						if (externalClickListener != null) {
							btnPriceTypeRangeMarket.setOnClickListener(externalClickListener);
						} else {
							btnPriceTypeRangeMarket.setOnClickListener(new PriceTypeClickListener(2));
						}
					}
				}
			}
		});
	}	
	
	public String getSpecialTag(STKItem item, String sKey){
		// Returns "" when the key is empty, or when specialTag is null, empty or lacks the key. A
		// non-String value fails the cast, and a null item throws.
		if (TextUtils.isEmpty(sKey))
			return "";
		
		if ( item.specialTag != null && !item.specialTag.isEmpty()
				&& item.specialTag.containsKey(sKey)
			){
			
			return (String) item.specialTag.get(sKey);
		}
		else{
			return "";
		}
	}

	/**
	 * 期貨時將 String 去除負號 <br>
	 * 
	 * @param sValue
	 */
	public String stripSign(String sValue) {
		
		// Null or empty input gives "" rather than null. Example: with isFutures set, "-12.5"
		// becomes "12.5"; otherwise the value is returned unchanged.
		if (TextUtils.isEmpty(sValue)) {
			return "";
		}
		else if (isFutures && sValue.startsWith("-")){
			return sValue.substring(1);
		}
		return sValue;
	}
	
	
	/**
	 * Codes: from 0 to 2. the index of price type index.<BR>
	 * LIMIT_PRICE (限價) : Codes = 0 <BR>
	 * MARKET_PRICE (市價) : Codes = 1 <BR>
	 * RANGE_MARKET (範圍市價) : Codes = 2<BR>
	 */
	protected String priceTypeLabel() {
		// Unlike the arrays built in onCreate, these lookups fall back to built-in texts. An index
		// outside 0 to 2 gives "--".
		String pType = "--";

		switch (priceTypeIndex) {

			case limitIndex:
				pType = ACCInfo.getMessageOrDefault("LIMIT_PRICE", "限價");
				break;
			case marketIndex:
				pType = ACCInfo.getMessageOrDefault("MARKET_PRICE", "市價");
				break;
			case rangeMarketIndex:
				pType = ACCInfo.getMessageOrDefault("RANGE_MARKET", "範圍市價");
				break;

			default:
				pType = "--";
				break;
		}
		return pType;
	}
	
	@Override
	public void onPriceUp() {
		// 1: 往上跳一檔
		tickMode = 1;
	}

	@Override
	public void onPriceDown() {
		// 2: 往下跳一檔
		tickMode = 2;
	}
	
	public boolean isValidTick(String sPrice,
			String productCode, String exchangeCode) {

		// Any empty input gives false. A non-numeric price throws NumberFormatException from
		// BigDecimal.
		if (!TextUtils.isEmpty(exchangeCode)
				&& !TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(sPrice)) {

			// The tick band is looked up for the unsigned price, but the remainder uses the signed
			// one. BigDecimal.remainder keeps the sign of the dividend, so a non-zero remainder
			// from a negative price, such as "-0.02", fails the pattern.
			String absPrice = stripNegativeSign(sPrice);
			TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(exchangeCode,
					productCode, absPrice);

			BigDecimal tickDecimal = new BigDecimal(tickInfo.tick);
			BigDecimal priceDecimal = new BigDecimal(sPrice);
			BigDecimal remainder = priceDecimal.remainder(tickDecimal);

			// The pattern accepts zero written as "0" or "0.00". Example: with tick 0.05, 10.55
			// leaves 0.00 and is valid, while 10.57 leaves 0.02 and is not.
			return remainder.stripTrailingZeros().toPlainString().matches("^[0]+(\\.[0]+)?$");
		} else {
			return false;
		}
	}
	
	protected String adjustPriceForItem(STKItem item, String code, String sPrice, int tickMode) {

		// Missing inputs return the price unchanged rather than failing.
		if (item == null ||
				TextUtils.isEmpty(item.marketType)||
				TextUtils.isEmpty(code)||
				TextUtils.isEmpty(sPrice)) {
			return sPrice;
		} else {
			
			if(isFutures) {
				String absPrice = stripSign(sPrice);
				
				// queryTickInfo is given the direction (true for up), so the tick comes from the
				// band on that side of the price.
				TickInfo tickInfo = TickInfoUtil.getInstance().queryTickInfo(item.marketType,
						code, absPrice, tickMode == 1);
				BigDecimal priceDecimal = new BigDecimal(sPrice);
				BigDecimal tickDecimal = new BigDecimal(tickInfo.tick);
				BigDecimal remainder = priceDecimal.remainder(tickDecimal);
				
				String priceAmendString = "";
				
				// Any tickMode other than 1 takes the down branch here. Example with tick 1: going
				// down, 100.4 snaps to 100 and returns at once, one step. Going up, it snaps to
				// 100 and then adds a tick below.
				if (!remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$")) {
					// case 1 : price is not tick range
					if (tickMode == 1) {
						priceAmendString = priceDecimal.subtract(remainder).stripTrailingZeros().toPlainString();
						
						priceDecimal = new BigDecimal(priceAmendString);
					} else {
						return priceDecimal.subtract(remainder).stripTrailingZeros().toPlainString();
					}
				}
				
				// For on-tick prices this is a plain step. With tick 1, 100 goes to 101 up and to
				// 99 down, and 100.4 going up ends at 101.
				if (tickMode == 1) {
					priceAmendString = priceDecimal.add(tickDecimal).stripTrailingZeros().toPlainString();
				} else {
					priceAmendString = priceDecimal.subtract(tickDecimal).stripTrailingZeros().toPlainString();
				}
				sPrice = priceAmendString;
				
			} else {
				TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(item.marketType,
						code, sPrice);
	
				// Items with a price limit are handed entirely to formatPrice; the tick arithmetic
				// below covers only the others.
				if (hasPriceLimit(item)) {
					sPrice = formatPrice(sPrice, tickMode, code);
				} else {
	
					BigDecimal priceDecimal = new BigDecimal(sPrice);
					BigDecimal tickDecimal = new BigDecimal(tickInfo.tick);
					BigDecimal remainder = priceDecimal.remainder(tickDecimal);
	
					boolean isSmoothPrice = remainder.stripTrailingZeros()
							.toString()
							.matches("^[0]+(\\.[0]+)?$");
	
					if (tickMode == 1) {
	
						// At the band maximum an up step leaves the price unchanged.
						if (tickInfo.equalsMax(sPrice)) {
							return sPrice;
						}
	
						if (!isSmoothPrice) {
							priceDecimal = priceDecimal.subtract(remainder);
						}
	
						// The up result keeps its scale because it is not stripped. Example: tick
						// 0.05 and 10.52 give remainder 0.02, then 10.50, then "10.55".
						priceDecimal = priceDecimal.add(tickDecimal);
						sPrice = priceDecimal.toPlainString();
					} else if (tickMode == 2 && !tickInfo.equalsMin(sPrice)) {
	
						if (!isSmoothPrice) {
							sPrice = priceDecimal.subtract(remainder).stripTrailingZeros().toPlainString();
						}else{
							sPrice = priceDecimal.subtract(tickDecimal).stripTrailingZeros().toPlainString();
						}
					}
				}
			}
	
			return sPrice;
		}
	}

	/**
	 * PriceTypeClickListener calls these three hooks in the order selected, clicked, changed, each
	 * after priceTypeIndex has been updated.
	 */
	protected void onPriceTypeSelected(int index) {}
	
	protected void onPriceTypeChanged(int index) {}
	
	/**
	 * Each instance is bound to one button index. onClick writes priceTypeIndex first so that
	 * every hook reads the new selection.
	 */
	protected class PriceTypeClickListener implements View.OnClickListener {
		private int buttonIndex;

		public PriceTypeClickListener(int index) {
			buttonIndex = index;
		}

		@Override
		public void onClick(View v) {
			priceTypeIndex = buttonIndex;
			onPriceTypeSelected(priceTypeIndex);
			onPriceTypeClicked(buttonIndex);
			onPriceTypeChanged(buttonIndex);
		}
	}
	
	protected void onPriceTypeClicked(int buttonIndex) {}

	/**
	 * 儲存檔案內容
	 * 
	 * @param sName 要儲存的檔名
	 * @param sStatus 狀態，為 0 或 1 時才儲存
	 * @param sVersion 資料版本
	 * @param readConfig 資料內容
	 */
    protected boolean saveConfigFile(String sName, byte sStatus, byte[] sVersion, byte[] readConfig){
    	boolean save = false;
    	
    	// Stores the bytes only when the status is 0 or 1 and data is present. requestFoeData
    	// reloads the list only when this returns true.
    	if ((sStatus == 0 || sStatus == 1)
    			&& readConfig != null
    			) {
			StorageFacade.saveBytes(getActivity(), sName, readConfig);
			save = true;
    	}
    	
    	return save;
    }
    
    protected void loadFoeConfig() {
    	// A missing file returns early and leaves CommonInfo.stateBundle as it was.
    	byte[] str = FileStorage.readFile(getActivity(), "common_FOE.txt");
		
		if (str != null) {
			// 每行格式為 KEY=代碼1,代碼2,...
			String[] lines = new String(str).split("\n");
			
			Bundle tempBundle = new Bundle();
			for (int i = 0; i < lines.length; i++) {
				String[] kv = lines[i].split("=");
				// Lines without '=' or with more than one '=' are skipped. Values are trimmed but
				// the key is not. Example: "F=AA, BB" yields bundle FOE_F with the keys AA and BB.
				if (kv.length == 2) {
					String key = "FOE_" + kv[0];
					String[] values = kv[1].split(",");
					Bundle item = new Bundle();
					for (int j = 0; j < values.length; j++) {
						item.putString(values[j].trim(), values[j].trim());
					}
					tempBundle.putBundle(key, item);
				}
			}
			
			// Replaces the whole state bundle, so codes added earlier by requestFoeData survive
			// only if the file lists them.
			CommonInfo.stateBundle = tempBundle;
		}
    }
    
    protected boolean hasAfterhoursPeriod(){
    	// True only when the first account label is exactly "T"; a null or empty array gives
    	// false.
    	return accountLabels != null && accountLabels.length != 0 
				&& !TextUtils.isEmpty(accountLabels[0]) && accountLabels[0].equals("T");
    }
    
    /**
     * 帳號標記第一欄為 T 時，依時段標記呼叫 showAfterhoursNotice() 或 showDelayTradeInfo()<br>反之則隱藏交易時段與有效日期
     * @param rootView 畫面的View物件
     */
    protected void updateTimeVisibility(View rootView) {
        if ( hasAfterhoursPeriod() ) {
            // Short label arrays fall back to "N" for the period and "YYYYMMDD" for the date. That
            // default date has 8 characters, so formatValidDate shows it as "YYYY/MM/DD".
            String periodFlag = (accountLabels.length > 1) ? accountLabels[1] : "N";
            String validDate = (accountLabels.length > 2) ? accountLabels[2] : "YYYYMMDD";
            // Period "N" shows the general notice instead of the period and date lines.
            if ( periodFlag.equals("N") ) {
            	showAfterhoursNotice(rootView);
            } else {
            	showDelayTradeInfo(rootView, periodFlag, validDate);
            }
        }
        else {
            TextView text1 = (TextView) rootView.findViewById(ViewIds.order_time_period);
            text1.setVisibility(View.GONE);
            TextView text2 = (TextView) rootView.findViewById(ViewIds.order_validate_date);
            text2.setVisibility(View.GONE);
        }
    }
	
	public void requestFoeData( final int marketCode, final String code){
		// Adds the code to FOE_F at once, so isFullMarketProduct reports it before the download
		// finishes. This throws if stateBundle is null or has no FOE_F bundle.
		CommonInfo.stateBundle.getBundle("FOE_F").putString(code, code);
		String query = QueryBuilder.getInstance().buildFileDownload("FOE", "00000000000000", "PCOMS", ".txt");
		// selectedIndex keeps the value returned by sendStockQuery. A successful reply is saved
		// and then reloaded through loadFoeConfig, which replaces stateBundle.
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
			
			@Override
			public void onMessage(TelegramResponse response) {
				if (response.isSuccess()) {
					Bundle response2 = ParserTelegram.parseKeyValues(response.content);
					if (
	    			saveConfigFile(response2.getString("NAME")
		    			,response2.getByte("STATUS")
		    			,response2.getByteArray("VERSION")
		    			,response2.getByteArray("DATA")) 
	    			) {
						loadFoeConfig();
					}
				}
			}
			
			@Override
			public void onDisconnect() {
			}
		});
	}
	
	/**
	 * Inserts slashes only into 8-character values, so "12345678" becomes "1234/56/78". Other
	 * lengths come back as given, and null or empty gives "".
	 */
	private String formatValidDate(String validDate) {
        if (TextUtils.isEmpty(validDate))
            return "";
        if (validDate.length() != 8)
            return validDate;
        return validDate.substring(0, 4) + "/" + validDate.substring(4, 6) + "/" + validDate.substring(6);
    }

    /**
     * Hides the period and date lines and shows the notice in their place.
     */
    private void showAfterhoursNotice(View views) {
    	TextView text1 = (TextView) views.findViewById(ViewIds.order_time_period);
        TextView text2 = (TextView) views.findViewById(ViewIds.order_validate_date);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        
        TextView notify = (TextView) views.findViewById(ViewIds.order_afterhours_notify_message);
        notify.setVisibility(View.VISIBLE);
        notify.setText(ACCInfo.getStringOrDefault("FO_DELAYTRADE_NOTIFY_MSG", "提醒您，此筆委託單並非於一般/盤後交易時段送出，實際交易日請以期權委託回報為準。"));
    }

    private void showDelayTradeInfo(View views, String period, String date) {
        TextView text1 = (TextView) views.findViewById(ViewIds.order_time_period);
        TextView text2 = (TextView) views.findViewById(ViewIds.order_validate_date);
        text2.setVisibility(View.VISIBLE);
        text1.setVisibility(View.VISIBLE);

        String a = ACCInfo.getStringOrDefault("FO_DELAYTRADE_TIME_CONFIRM_TITLE2", "交易時段：") + periodName(period);
        String b = ACCInfo.getStringOrDefault("FO_DELAYTRADE_DATE_CONFIRM_TITLE", "有效日期：") + formatValidDate(date);

        text1.setText(a);
        text2.setText(b);
    }

    /**
     * "A" is the normal session and "P" is after-hours. Empty input and every other value fall
     * back to the non-trading-period text.
     */
    private String periodName(String period) {
        if (TextUtils.isEmpty(period)) {
            return ACCInfo.getStringOrDefault("FO_DELAYTRADE_TYPE_NONTRADE_PERIOD", "非交易時段");
        } else if (period.equals("A")) {
            return ACCInfo.getStringOrDefault("FO_QUERY_DELAYTRADE_TYPE_NORMAL", "一般");
        } else if (period.equals("P")) {
            return ACCInfo.getStringOrDefault("FO_QUERY_DELAYTRADE_TYPE_AFTERHOURS", "盤後");
        } else {
            return ACCInfo.getStringOrDefault("FO_DELAYTRADE_TYPE_NONTRADE_PERIOD", "非交易時段");
        }
    }

    public void sendPriceQuery(STKItem item, String productId, String boardLot,
    		Listener listener) {
    	// Sends nothing while the keyboard is hidden.
    	if(!keyboardVisible) {
    		return;
    	}
    	if(TextUtils.isEmpty(boardLot)) {
			boardLot = "03";
		}
    	// Without an item the id is "*" plus productId, so "ABC" becomes "*ABC"; with an item,
    	// item.code is used instead.
    	String stockId = "*" + productId;
    	if(item != null) {
    		stockId = item.code;
    	}
    	String f = "3";
    	// Board lot "03", which is also the default for an empty value, sends "3". Any other lot
    	// sends "4".
    	if(boardLot.equals("03")) {
    		f = "3";
    	} else {
    		f = "4";
    	}
    	String content = TradeRequestBuilder.buildSpStkTxInfoRequest(stockId, f, "3");
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("S",
				content, listener);
    }
    
    protected String adjustPriceToTick(String code, String sPrice,
    		int mode, boolean checkTick){
    	// Reads currentItem.marketType, so currentItem must be non-null.
    	TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, code, sPrice);
		BigDecimal priceDecimal = new BigDecimal(sPrice);
        BigDecimal tickDecimal = new BigDecimal(tickInfo.tick);
        BigDecimal remainder = priceDecimal.remainder(tickDecimal);
        boolean isSmoothPrice = 
        		remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
        // With checkTick set, the price snaps and steps by the same rules as adjustPriceForItem,
        // but without the band maximum and minimum checks.
        if(checkTick){
            if(mode == 1){
                if(!isSmoothPrice){
                	priceDecimal = priceDecimal.subtract(remainder);
                }
                priceDecimal = priceDecimal.add(tickDecimal);
                sPrice = priceDecimal.toPlainString();
            }else if(mode == 2){
                if(!isSmoothPrice){
                	priceDecimal = priceDecimal.subtract(remainder);
                    sPrice = priceDecimal.toPlainString();
                }
                else{
                	priceDecimal = priceDecimal.subtract(tickDecimal);
                    sPrice = priceDecimal.toPlainString();
                }
            }
        }else{
            if(mode == 1){
                if(tickInfo.equalsMax(sPrice)){
                    return sPrice;
                }
                if(!isSmoothPrice){
                	priceDecimal = priceDecimal.subtract(remainder);
                }
                priceDecimal = priceDecimal.add(tickDecimal);
                sPrice = priceDecimal.toPlainString();
            }else if(mode == 2){
                // At the band minimum a down step still subtracts one tick, and this skips the
                // positive floor below.
                if(tickInfo.equalsMin(sPrice)){
                    sPrice = priceDecimal.subtract(tickDecimal).toPlainString();
                }
                else{
                    BigDecimal newPrice;
                    if(!isSmoothPrice){
                    	newPrice = priceDecimal.subtract(remainder);
                    }
                    else{
                    	newPrice = priceDecimal.subtract(tickDecimal);
                    }
                    // A non-positive result is replaced by one tick. Example: tick 0.01 and price
                    // 0.01, not at the minimum, gives 0, so "0.01" is returned.
                    if(newPrice.floatValue() <= 0) {
						sPrice = tickDecimal.toPlainString();
					} else {
						sPrice = newPrice.toPlainString();
					}
                }
                //再檢查一次
				TickInfo tickInfo2 = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, code, sPrice);
				BigDecimal tickDecimal2 = new BigDecimal(tickInfo2.tick);					
				// If the new price falls into a band with another tick, the result is computed
				// again from the original price minus the new tick. Example with bands of 0.05
				// above 10 and 0.01 below: 10.00 first gives 9.95, whose tick is 0.01, so the
				// result is 9.99.
				if(!tickInfo.tick.equals(tickInfo2.tick)) {
					sPrice = priceDecimal.subtract(tickDecimal2).toPlainString();
				}
            }
        }
        return sPrice;
    }
    
    protected boolean updateValidFlag(boolean flag){
    	// A false flag clears validFlag. The return value is true in every case.
    	if (!flag){
    		validFlag = false;
    	}
    	return true;
    }
	
	void checkTradingTimeNormal() {
		//將盤後交易勾選重設回到一般
		if(rootView.findViewById(ViewIds.fo_trading_time_radiogroup) != null &&
				((RadioGroup)rootView.findViewById(ViewIds.fo_trading_time_radiogroup)).isShown() == true) {
        	RadioGroup rg = (RadioGroup)rootView.findViewById(ViewIds.fo_trading_time_radiogroup);
        	rg.check(ViewIds.fo_trading_time_normal);
        }
	}
	
	protected void showTradingTimeSelector(View views, boolean feeThirdDisabled){

		// Does nothing when login is not required, so the selector keeps whatever visibility it
		// had.
		if(!(Properties.getInstance().needLogin)){
			return ;
		}
		
		View trading_time_disable = views.findViewById(ViewIds.afterhours_trading_selector);
		// The selector is shown only when it exists and the flag is true; otherwise it is hidden
		// if it exists.
		if(trading_time_disable == null || !(feeThirdDisabled)){
			if(trading_time_disable != null){
				trading_time_disable.setVisibility(View.GONE);
			}
		}
		else{
			trading_time_disable.setVisibility(View.VISIBLE);
			((TextView)trading_time_disable.findViewById(ViewIds.fo_trading_time_title))
				.setText(ACCInfo.getStringOrDefault("FO_DELAYTRADE_TIME_TITLE", "時段"));
			((RadioButton)trading_time_disable.findViewById(ViewIds.fo_trading_time_normal))
				.setText(ACCInfo.getStringOrDefault("FO_DELAYTRADE_TYPE_NORMAL","一般"));
			((RadioButton)trading_time_disable.findViewById(ViewIds.fo_trading_time_afterhours))
				.setText(ACCInfo.getStringOrDefault("FO_DELAYTRADE_TYPE_AFTERHOURS","盤後"));
		}
	}
	
	/**
	 * 顯示交易時段，鍵盤未顯示時隱藏
	 * @param views 畫面的View物件
	 * @param tradeInfo 購買, 賣出的資訊
	 */	
	protected void updateTimeText(View views, TradeInfo tradeInfo){
		TextView time_period_text = (TextView)views.findViewById(ViewIds.order_time_period);
		boolean needLogin = Properties.getInstance().needLogin;
		
		// The keyboard check comes first. A tradeTimeType of "0" reads as the normal session and
		// any other value as after-hours; a null value throws.
		if(!keyboardVisible) {
			time_period_text.setVisibility(View.GONE);
		} else if(needLogin) {
			time_period_text.setVisibility(View.VISIBLE);
			time_period_text.setText(ACCInfo.getStringOrDefault("FO_DELAYTRADE_TIME_CONFIRM_TITLE","時段：") + 
					(tradeInfo.tradeTimeType.equals("0") ? ACCInfo.getStringOrDefault("FO_DELAYTRADE_TYPE_NORMAL","一般") : ACCInfo.getStringOrDefault("FO_DELAYTRADE_TYPE_AFTERHOURS","盤後")));
		} else {
			updateTimeVisibility(views);
		}
		
	}
	
	protected void readTradingTime(View views, TradeInfo tradeInfo){
		//處理盤後標記
		RadioGroup obj = (RadioGroup)(views.findViewById(ViewIds.fo_trading_time_radiogroup));
		if(obj != null && obj.isShown() == true) {
			// Only writes "1" when after-hours is checked and the group is shown. Otherwise
			// tradeTimeType keeps the value the caller set.
			if(obj.getCheckedRadioButtonId() == ViewIds.fo_trading_time_afterhours) {
				tradeInfo.tradeTimeType = "1";
			}
		}
	}
	
	/**
	 * 顯示警告訊息
	 */
    protected void showAlertMessage() {
    	// Both TITLE and MESSAGE must be non-empty. The message goes through Html.fromHtml, so its
    	// tags are rendered rather than shown.
    	if (alertData != null && !TextUtils.isEmpty(alertData.get("TITLE")) && !TextUtils.isEmpty(alertData.get("MESSAGE"))) {
    		// alert dialog
    		AlertDialogUtil.showAlert(getActivity(), alertData.get("TITLE"), Html.fromHtml(alertData.get("MESSAGE")));    		
    	}
    }
}
