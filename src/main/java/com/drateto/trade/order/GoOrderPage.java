/*
 * Drives an order entry screen for foreign-market securities. The user picks a market and enters
 * an item code; the page then queries the item (W6600) and, when that market has a live quote
 * type, a quote (GETSTK), fills in price and volume, and sends the order (W1601) after a
 * confirmation dialog. Replies reach onMessage and become numbered uiHandler messages, which do
 * the view work. Two shared fields hold the state: goItem for item rules (tick table, unit,
 * currencies, rates) and currentItem for the latest quote, and clearViewData nulls both together.
 * setupLayoutVariants picks the visible view set from SetupConfig and must run before any price,
 * volume or currency view is used.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TickSizeTable;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.OrderPriceListener;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoTextView;

import app.dialog.DialogHelper;
import app.mirirex.LoginHost;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.trade.DateUtil;
import app.trade.SetupConfig;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Receives replies through Listener (onMessage, onDisconnect), because every query this page sends
 * passes itself as the callback.
 */
public class GoOrderPage extends BaseTrade implements Listener, LoadingListener {

	/**
	 * Code of the last item sent for query. onSearchSubmit and onBackgroundTap compare it with the
	 * input box to skip a repeat search, and clearViewData empties it so the same code can be
	 * searched again.
	 */
	protected String searchedCode = "";

	/** 商品資料 **/
	protected TickSizeTable goItem;

	/** 買賣方向 **/
	private RadioGroup buySellGroup;

	/** 商品代碼輸入框 **/
	protected StockEditText itemCodeInput;

	// >>--專戶別--------------------------------
	/** 專戶別 popup視窗變數 */
	private PopupWindow currencyPopup;

	/** 專戶別資料名稱 */
	protected String[] currencyAccountNames;

	// >>--市場別------------------------------
	/** 市場別 **/
	private PopupWindow marketPopup;
	/** 市場代碼 **/
	private String marketCode = "HK";

	/** 商品名稱 **/
	private DratetoTextView itemNameView;

	/** 市場別下拉式選單內容 **/
	private String[] marketNames = { "香港股市", "美國股市" };

	/** 專戶別 */
	private String[] accountTypeNames = { "台幣專戶", "外幣專戶" };

	/** 轉換幣別 */
	private String[] currencyCodes = { "HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD" };

	/** 轉換幣別 */
	private String[] currencyCodesTwd = { "HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD" };

	/** 轉換幣別 */
	private String[] currencyCodesUsd = { "USD", "NTD", "HKD", "JPY", "SGD", "EUR", "AUD" };
	/**
	 * Settlement currency chain built in buildTradeInfo: the conversion currencies joined with
	 * '@', e.g. 'HKD@USD' when the third slot shows '--'.
	 */
	String currencyDescription = "";

	/** 市場別顯示於介面上的值 */
	protected String marketDisplayName = "";

	/** 專戶別顯示於介面上的值 */
	protected String accountDisplayName = "";

	/**
	 * False while the currency setup dialog's spinner fires its first selection, which happens
	 * when its adapter is attached. currencySpinnerListener ignores that event and sets this true,
	 * so only user picks fill the currency inputs.
	 */
	private boolean inCurrencySetup = false;

	/**
	 * Set in applySavedOrder only for one broker id, and only when exactly four carried values ask
	 * for a buy. It lets loadCurrencySettings read stored currency settings even though
	 * tradeAccounts is not null.
	 */
	private boolean capBuyDefault = false;

	/**
	 * Direction of the last price step: 1 after onPriceUp, 2 after onPriceDown, 0 before any step.
	 */
	int priceAdjustMode = 0;

	/** 市場別下拉式選單 **/
	protected Button marketButton = null;

	/**
	 * Non-null only in mode 1 (the market plus account type layout); modes 0 and 2 set it to null
	 * in both setupLayoutVariants and setupMarketSelector.
	 */
	protected Button currencyButton = null;

	// >>--市場價------------------------------
	/** 商品昨收價 **/
	private TextView yCloseView = null;

	/** 昨收日期或報價時間 **/
	private TextView yCloseDateView = null;

	/** 市場現價 **/
	private TextView nowPriceView = null;

	// >>--報價 實際成交 買 賣------------------------------
	/** 成交價 **/
	private TextView dealPriceView = null;

	/** 買進價 **/
	private TextView buyPriceView = null;

	/** 賣出價 **/
	private TextView sellPriceView = null;

	// >>--委託價------------------------------
	/** 減少價格鈕 **/
	protected ImageButton priceDecButton = null;

	/** 增加價格鈕 **/
	protected ImageButton priceIncButton = null;

	/** 委託價格單位 **/
	private TextView priceIntervalView = null;

	// >>--交易口數------------------------------
	/** 減少交易口數鈕 **/
	protected ImageButton volDecButton = null;

	/** 增加交易口數鈕 **/
	protected ImageButton volAddButton = null;

	/** 交易口數單位 **/
	private TextView volIntervalView = null;

	/** 常用價格元件 **/
	private OrderPriceListener priceView2 = null;

	/**
	 * Detail panel shown beside the best-five view. initPriceView closes it at start, and
	 * onPriceSelected refreshes it on each quote.
	 */
	protected PriceDetailView priceDetailView = null;

	/**
	 * True while the AON radio is checked. The listener in setAonOption keeps it current;
	 * validateOrder reads it for the AON volume limit and buildTradeConfirmPayload for the order
	 * class text.
	 */
	protected boolean aonChecked;

	/**
	 * Whether best-five is the active price display. It decides whether quotes are subscribed on
	 * resume and on each quote reply, and unsubscribed on pause and before a new search.
	 */
	boolean bestFiveShown;

	/**
	 * Item code last passed to sendStocksByList.
	 */
	private String subscribedCode;
	// The push service the subscribed code was registered on, so unsubscribeQuote leaves the same one.
	private String pushServiceCode;

	/**
	 * Static so it outlives a recreated page. progressCallback.hideProgress stores the last W6600
	 * request here, and setupMarketSelector in the next instance resends it with the saved market.
	 */
	private static String pendingCode = "";
	/**
	 * -1 means no pending request; setupMarketSelector sets it back to -1 once it has used the
	 * value.
	 */
	private static int pendingMarketIndex = -1;

	/**
	 * Order values handed in through setPendingGoData before the view exists. onCreateView moves
	 * them into tradeAccounts and clears this field, so they are applied once.
	 */
	protected static String[] pendingGoData;

	/**
	 * Last accepted good-till-cancelled date. The date picker opens on it and falls back to it
	 * when a chosen date is rejected.
	 */
	private Calendar gtcCalendar;

	/**
	 * Initial step labels, shown by refreshFieldVisibility until an item supplies its own unit and
	 * tick.
	 */
	int volumeStep = 1;
	double priceStep = 0.001;

	// 委託設定
	protected SetupConfig orderConfig;

	/**
	 * Price and volume read back from the saved state. Each time a quote reply is shown,
	 * restoreSavedInput writes the non-empty ones into the inputs after refreshStockView has
	 * filled them.
	 */
	private String savedPrice = "";
	private String savedVolume = "";
	/**
	 * True only while updateGtcOptions shows the AON option; decides whether the confirm text
	 * lists the order class.
	 */
	protected boolean aonAvailable = false;

	// 轉換幣別
	private EditText currencyInput1;
	/**
	 * Inputs of the currency setup dialog, looked up again each time it opens. Slot order is the
	 * priority order numbered in the confirm text, so the clear buttons shift later slots forward
	 * and leave no gaps.
	 */
	private EditText currencyInput2;
	private EditText currencyInput3;
	/**
	 * On-screen copies of the chosen conversion currencies. '--' marks an empty slot, and such
	 * slots are skipped when the chain and the confirm text are built.
	 */
	protected TextView currencyShow1;
	protected TextView currencyShow2;
	protected TextView currencyShow3;

	/**
	 * Present only when flagE is 1; both open configured query functions for the same account.
	 */
	private Button findBalanceButton;
	private Button findInStockButton;

	/**
	 * Search button. With an empty code box it opens the item query screen; otherwise it searches
	 * the typed code.
	 */
	protected ImageView changeButton;

	// 預估金額
	private TextView preAmount1;
	/**
	 * Estimate lines shown when flagG is 2. The first is in the item or settlement currency; the
	 * second, filled only for a TWD account, is in TWD.
	 */
	private TextView preAmount2;

	/**
	 * Last W6600 request string, kept so progressCallback can hand it to the next instance through
	 * pendingCode.
	 */
	private String lastTelegram = "";

	private int lastIndex = -1;
	// 市場別索引
	protected int marketIndex = 0;
	// 下拉選單
	protected Spinner currencySpinner;
	/**
	 * True after a state restore, so setupMarketSelector keeps the saved marketIndex instead of
	 * taking AccountDialog.marketIndex.
	 */
	private boolean restoredFlag = false;

	/**
	 * Set when order values came in through pendingGoData. applyItemDetails then applies the
	 * preset volume rule once to the carried volume and clears this flag.
	 */
	protected boolean goDataPending = false;

	// 0:查詢商品 1:商品資料 2:報價資料 3:清除畫面 5:報價更新 6:開啟商品查詢 7:試算表
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Drops the current quote subscription before the new W6600 query goes out, so pushes
			// for the old item stop.
			if (msg.what == 0) {
				if (bestFiveShown) {
					unsubscribeQuote();
				}

				queryStock(searchedCode);
			} else if (msg.what == 1) {
				applyItemInfo();

				// No quote request follows when the item's volume field is empty, so the progress
				// dialog closes here; otherwise the quote reply closes it.
				if (!!TextUtils.isEmpty(goItem.volume)) {
					dismissProgress();
				}
			} else if (msg.what == 2) {
				// currentItem is null when the GETSTK reply parsed to no item, and then this
				// message does nothing but close the progress.
				if (currentItem != null) {
					refreshStockView(currentItem, false);

					// Runs after refreshStockView has written a price, so values saved before a
					// restore take precedence over the quote-derived price.
					restoreSavedInput();

					if (bestFiveShown) {

						// 顯示十檔欄位資訊
						refreshBestFiveView();

						subscribeQuote(currentItem);

						// 顯示五檔或十檔資訊
						rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.VISIBLE);

						priceDetailView.onPriceSelected(currentItem, null);
					}

					// Tick rules are stored under the quote's market type when TPParameters maps
					// it to a market code, otherwise under the item's own market.
					String market = goItem.market;
					if (currentItem != null && tpParameters.getMarketCode(currentItem.marketType) != null) {
						market = currentItem.marketType;
					}
					TickInfoUtil.getInstance().putGoTicks(market, goItem.tickRule);

					onInputChanged();

					// 設定現價資訊
					View layouPrice = ((LinearLayout) rootView.findViewById(ViewIds.go_layout_nowprice2));
					// The nowprice2 views are looked up again here, because the layout variant may
					// have pointed yCloseView and nowPriceView at the nowprice1 layout.
					if (layouPrice.getVisibility() == View.VISIBLE) {
						yCloseView = (TextView) layouPrice.findViewById(ViewIds.go_nowprice2_TV_YCLOSE);

						nowPriceView = (TextView) layouPrice.findViewById(ViewIds.go_nowprice2_TV_NOWPRICE);

						yCloseView.setText(currentItem.yClose);

						if (!TextUtils.isEmpty(goItem.nowPrice)) {
							nowPriceView.setText(tradeUtility.formatLevel(4, goItem.nowPrice));
						} else {
							nowPriceView.setText("--");
						}
					}
				}
				dismissProgress();
			} else if (msg.what == 3) {
				// Clearing the screen also resets the confirm button so a new order can start, and
				// blanks the best-five and detail panels when they are in use.
				clearViewData();

				resetConfirmButton();

				if (bestFiveShown) {
					if (bestFiveView != null) {
						bestFiveView.setItemData(new STKItem());
						bestFiveView.invalidate();
					}

					if (priceDetailView != null) {
						priceDetailView.onClose();
					}
				}
			} else if (msg.what == 5) {
				// 顯示十檔欄位資訊
				refreshBestFiveView();

				// Pushed quote from onItemUpdated. priceOnly true leaves the price input and the
				// yClose fields alone, so user edits survive live ticks.
				refreshStockView(currentItem, true);

				// 顯示五檔或十檔資訊
				rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.VISIBLE);

				priceDetailView.onPriceSelected(currentItem, null);
			} else if (msg.what == 6) {
				// Sent from onMessage when an error reply says the item cannot be found, so the
				// item query screen opens for the user to pick one.
				requestStockQuery();
			} else if (msg.what == 7) {
				// Cuts the W6603 text between the first '|>0' and the last '|>'. For example
				// 'A|>0abc|>' shows 'abc', taking indexes 4 to 7. Without both markers in that
				// order, the whole text is shown.
				String text = (String) msg.obj;
				String sheet = text.indexOf("|>0") != -1 && text.lastIndexOf("|>") >= text.indexOf("|>0") + 3
						? text.substring(text.indexOf("|>0") + 3, text.lastIndexOf("|>")) : text;
				((TextView) rootView.findViewById(ViewIds.tv_spreadsheet)).setText(sheet);
			}
		}
	};

	/**
	 * setPriceColoredText attaches this to the deal, buy and sell labels; a tap copies the shown
	 * price into the price input, and the placeholders '' and '--' are ignored.
	 */
	private View.OnClickListener textClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String price = ((TextView) view).getText().toString().trim();
			if (!price.equals("") && !price.equals("--")) {
				priceInput.setText(price);
			}
		}
	};

	@Override
	public int getOrderPageId() {
		return 2;
	}

	/**
	 * Closed at start so the detail panel shows nothing stale until the first quote arrives.
	 */
	@Override
	protected void initPriceView() {
		priceDetailView = (PriceDetailView) rootView.findViewById(ViewIds.PriceDetailView);
		priceDetailView.onClose();
	}

	/**
	 * The code is saved only when the input carries a tag, which a search or an item reply sets.
	 * onCreate reads IDCODE back into stockText, and onOrderUpdate queries it again once the quote
	 * server connects.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (itemCodeInput != null && itemCodeInput.getTag() != null) {
			outState.putString("IDCODE", searchedCode);
		}
		if (priceInput != null) {
			outState.putString("PRICE", priceInput.getText().toString());
		}
		if (quantityInput != null) {
			outState.putString("VOL", quantityInput.getText().toString());
		}
		if (itemCodeInput != null && !TextUtils.isEmpty(itemCodeInput.getText().toString())) {
			outState.putString("CMD_NAME", itemCodeInput.getText().toString());
		}
		outState.putInt("POSITION", marketIndex);
		outState.putString("MARKET", marketCode);
	}

	/**
	 * Subscribes again to the pushes that onPause stopped, for the item still on screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (bestFiveShown) {
			if (currentItem != null) {
				subscribeQuote(currentItem);
			}
		}

	}

	/** The buy/sell radio group and its listener. */
	protected void bindSideGroup() {
		buySellGroup = (RadioGroup) rootView.findViewById(ViewIds.go_SRG_BS);
		buySellGroup.setOnCheckedChangeListener(buySellListener);
	}

	/**
	 * Sets the shared view fields from the one view set each config value selects. Mode picks the
	 * market row, version the yClose or now price row, flagD the price row, flagE the query
	 * buttons, flagF the settlement spinner and flagG the currency or estimate panel. optionO
	 * chooses between the common price view and best-five. refreshFieldVisibility and
	 * bindSideGroup read fields set here, so they run after it.
	 */
	protected void setupLayoutVariants() {
		if (orderConfig.getMode() == 0) {
			View layoutMarket = rootView.findViewById(ViewIds.go_layout_market);
			layoutMarket.setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_market_and_currency).setVisibility(View.GONE);
			marketButton = (Button) layoutMarket.findViewById(ViewIds.go_market_market_text);
			currencyButton = null;
			rootView.findViewById(ViewIds.go_layout_currency).setVisibility(View.VISIBLE);
		} else if (orderConfig.getMode() == 1) {
			View layoutMarketAndCurrency = rootView.findViewById(ViewIds.go_layout_market_and_currency);
			layoutMarketAndCurrency.setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_market).setVisibility(View.GONE);
			marketButton = (Button) layoutMarketAndCurrency
					.findViewById(ViewIds.go_market_and_currency_market_text);
			currencyButton = (Button) layoutMarketAndCurrency
					.findViewById(ViewIds.go_market_and_currency_currency_text);
			rootView.findViewById(ViewIds.go_layout_currency).setVisibility(View.GONE);
		} else if (orderConfig.getMode() == 2) {
			View layoutMarket = rootView.findViewById(ViewIds.go_layout_market);
			layoutMarket.setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_market_and_currency).setVisibility(View.GONE);
			marketButton = (Button) layoutMarket.findViewById(ViewIds.go_market_market_text);
			currencyButton = null;
		}

		// Versions 0 and 2 use nowprice1, which has a date label; versions 1 and 3 use nowprice2,
		// which has a now price label. The view field the variant lacks is set to null so later
		// null checks skip it.
		if (orderConfig.getVersion() == 0) {

			rootView.findViewById(ViewIds.go_layout_nowprice2).setVisibility(View.GONE);

			nowPriceView = null;
			View layoutNowprice1 = rootView.findViewById(ViewIds.go_layout_nowprice1);
			layoutNowprice1.setVisibility(View.VISIBLE);

			yCloseView = (TextView) layoutNowprice1.findViewById(ViewIds.go_nowprice1_TV_YCLOSE);

			yCloseDateView = (TextView) layoutNowprice1.findViewById(ViewIds.go_nowprice1_TV_YCLOSE_DATE);

		} else if (orderConfig.getVersion() == 1) {
			rootView.findViewById(ViewIds.go_layout_nowprice1).setVisibility(View.GONE);

			yCloseDateView = null;

			View layoutNowprice2 = rootView.findViewById(ViewIds.go_layout_nowprice2);
			layoutNowprice2.setVisibility(View.VISIBLE);

			yCloseView = (TextView) layoutNowprice2.findViewById(ViewIds.go_nowprice2_TV_YCLOSE);

			nowPriceView = (TextView) layoutNowprice2.findViewById(ViewIds.go_nowprice2_TV_NOWPRICE);
		} else if (orderConfig.getVersion() == 2) {
			rootView.findViewById(ViewIds.go_layout_nowprice2).setVisibility(View.GONE);

			nowPriceView = null;

			View layoutNowprice1 = rootView.findViewById(ViewIds.go_layout_nowprice1);
			layoutNowprice1.setVisibility(View.VISIBLE);

			yCloseView = (TextView) layoutNowprice1.findViewById(ViewIds.go_nowprice1_TV_YCLOSE);

			yCloseDateView = (TextView) layoutNowprice1.findViewById(ViewIds.go_nowprice1_TV_YCLOSE_DATE);

			updatePriceViewVisibility(false);
		} else if (orderConfig.getVersion() == 3) {
			rootView.findViewById(ViewIds.go_layout_nowprice1).setVisibility(View.GONE);

			rootView.findViewById(ViewIds.go_layout_nowprice2).setVisibility(View.VISIBLE);
			View layoutNowprice2 = rootView.findViewById(ViewIds.go_layout_nowprice2);

			yCloseView = (TextView) layoutNowprice2.findViewById(ViewIds.go_nowprice2_TV_YCLOSE);

			nowPriceView = (TextView) layoutNowprice2.findViewById(ViewIds.go_nowprice2_TV_NOWPRICE);

			hideNowPriceAll(false);
		}

		// flagD chooses which price row provides priceInput and its step buttons and label; the
		// volume row is the same in both cases.
		if (orderConfig.getFlagD() == 0) {
			rootView.findViewById(ViewIds.go_layout_price2).setVisibility(View.GONE);

			rootView.findViewById(ViewIds.go_layout_price1).setVisibility(View.VISIBLE);
			View layoutPrice1 = rootView.findViewById(ViewIds.go_layout_price1);
			View layoutVol = rootView.findViewById(ViewIds.go_layout_vol);

			priceDecButton = (ImageButton) layoutPrice1.findViewById(ViewIds.Price_Dec);
			priceInput = (EditText) layoutPrice1.findViewById(ViewIds.ET_Price);
			priceIncButton = (ImageButton) layoutPrice1.findViewById(ViewIds.Price_In);
			priceIntervalView = (TextView) layoutPrice1
					.findViewById(ViewIds.TV_PRICE_INTERVAL);

			volDecButton = (ImageButton) layoutVol.findViewById(ViewIds.IV_VOL_DEC);
			quantityInput = (EditText) layoutVol.findViewById(ViewIds.ET_VOL);
			volAddButton = (ImageButton) layoutVol.findViewById(ViewIds.IV_VOL_ADD);
			volIntervalView = (TextView) layoutVol
					.findViewById(ViewIds.TV_UNIT_INTERVAL);
		} else if (orderConfig.getFlagD() == 1) {
			rootView.findViewById(ViewIds.go_layout_price1).setVisibility(View.GONE);
			View layoutPrice2 = rootView.findViewById(ViewIds.go_layout_price2);
			View layoutVol = rootView.findViewById(ViewIds.go_layout_vol);

			priceDecButton = (ImageButton) layoutPrice2.findViewById(ViewIds.Price_Dec2);
			priceInput = (EditText) layoutPrice2.findViewById(ViewIds.ET_Price2);
			priceIncButton = (ImageButton) layoutPrice2.findViewById(ViewIds.Price_In2);

			priceIntervalView = (TextView) layoutPrice2
					.findViewById(ViewIds.TV_PRICE_INTERVAL2);

			volDecButton = (ImageButton) layoutVol.findViewById(ViewIds.IV_VOL_DEC);
			quantityInput = (EditText) layoutVol.findViewById(ViewIds.ET_VOL);
			volAddButton = (ImageButton) layoutVol.findViewById(ViewIds.IV_VOL_ADD);
			volIntervalView = (TextView) layoutVol
					.findViewById(ViewIds.TV_UNIT_INTERVAL);

		}

		// 查詢庫存與可賣額度
		if (orderConfig.getFlagE() == 0) {
			rootView.findViewById(ViewIds.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.GONE);
		} else if (orderConfig.getFlagE() == 1) {
			rootView.findViewById(ViewIds.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.VISIBLE);

			findBalanceButton = (Button) rootView.findViewById(ViewIds.go_customize1_find_balance);
			findInStockButton = (Button) rootView.findViewById(ViewIds.go_customize1_find_in_stock);

			findBalanceButton.setOnClickListener(findBalanceListener);
			findInStockButton.setOnClickListener(findInStockListener);
		}

		if (orderConfig.getFlagF() == 0) {
			rootView.findViewById(ViewIds.go_layout_customize2_curr).setVisibility(View.GONE);
		} else if (orderConfig.getFlagF() == 1) {
			rootView.findViewById(ViewIds.go_layout_customize2_curr).setVisibility(View.VISIBLE);
			// Filled with the TPParameters currency names or a fixed fallback list; applyItemInfo
			// later replaces the list with the loaded item's settleCurrencyNames.
			currencySpinner = (Spinner) rootView.findViewById(ViewIds.go_sp_curr);
			ArrayAdapter<String> adapterCurr = null;

			if (tpParameters.getCurrencyNames() != null) {
				adapterCurr = createWhiteSpinnerAdapter(tpParameters.getCurrencyNames());
			} else {
				adapterCurr = createWhiteSpinnerAdapter(new String[] { "港幣", "美金", "日元", "人民幣" });
			}

			currencySpinner.setAdapter(adapterCurr);
			currencySpinner.setSelection(0);
			currencySpinner.setOnItemSelectedListener(spinnerListener);
		}

		// 轉換幣別
		if (orderConfig.getFlagG() == 0) {
			rootView.findViewById(ViewIds.go_layout_customize3_currency_description)
					.setVisibility(View.GONE);
		} else if (orderConfig.getFlagG() == 1) {
			View layout_currency_description = rootView.findViewById(ViewIds.go_layout_customize3_currency_description);
			layout_currency_description.setVisibility(View.VISIBLE);
			currencyShow1 = (TextView) rootView.findViewById(ViewIds.tv_curr_show1);
			currencyShow2 = (TextView) rootView.findViewById(ViewIds.tv_curr_show2);
			currencyShow3 = (TextView) rootView.findViewById(ViewIds.tv_curr_show3);

			// Starts the conversion list in the TWD-first order: HKD goes in slot 1 and the other
			// two slots show '--'.
			setCurrencyList(0);
			ImageView changeCurrency = (ImageView) layout_currency_description.findViewById(ViewIds.go_currency_setting);
			changeCurrency.setVisibility(View.VISIBLE);
			changeCurrency.setOnClickListener(currencySetupListener);
		} else if (orderConfig.getFlagG() == 2) {
			rootView.findViewById(ViewIds.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
			preAmount1 = (TextView) rootView.findViewById(ViewIds.go_tv_preamount1);
			preAmount2 = (TextView) rootView.findViewById(ViewIds.go_tv_preamount2);
		}

		// With optionO the common price view replaces the now price rows. It stays hidden at
		// market index 1 when the US quote type is '0', the same rule the market popup applies on
		// each pick.
		if (orderConfig.isOptionO()) {

			rootView.findViewById(ViewIds.go_layout_nowprice1).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_nowprice_all).setVisibility(View.GONE);

			// 常用價格
			priceView2 = (OrderPriceListener) rootView.findViewById(ViewIds.PriceView);
			priceView2.setOrderPriceListener(priceSelectListener);
			priceView2.onClose();

			if ( (marketIndex == 1) && ( (CommonInfo.usQuoteType.equals("0")) ) ){
				rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
			}else{
				rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.VISIBLE);
			}
		}else{
			rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.VISIBLE);

		}

		// Runs last because it reads marketCode to decide whether the AON and GTC rows apply.
		updateGtcOptions();
	}

	/**
	 * Needs userInfo for the request. The market comes from the button text rather than from
	 * marketIndex, so the search goes to the market the user sees. The query itself runs on
	 * uiHandler through message 0, and the tag is set to the passed code even when the empty box
	 * stops the search.
	 */
	@Override
	public void onStockCodeEntered(String code) {
		if (userInfo == null) {
			showMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}

		int intMarket = selectedMarketIndex();

		if (tpParameters.getMarketCodes() != null) {
			marketCode = tpParameters.getMarketCodes()[intMarket];
		}

		String searchedBuff = itemCodeInput.getText().toString();
		if (searchedBuff.equals(""))
		{
			showMessage(ACCInfo.getMessage("GO_GITEM_W"));
		}
		else
		{
			searchedCode = searchedBuff;
			uiHandler.sendEmptyMessage(0);
		}

		itemCodeInput.setTag(code);
	}

	/**
	 * Refills the order from carried values. With values, they replace the screen. With null, the
	 * current code, volume, side and price are packed into the same eight-slot layout (1 code, 2
	 * volume, 3 side, 7 price) before resetForm, so one path handles both cases. Push listening
	 * stops, the side is applied and the code is searched again.
	 */
	@Override
	protected void onBestFiveUpdated(String[] values) {
		if (values != null) {
			clearViewData();

			currentItem = null;

			tradeAccounts = values.clone();
		} else {
			String[] data = new String[8];
			data[1] = itemCodeInput.getText().toString();
			data[2] = quantityInput.getText().toString();
			data[7] = priceInput.getText().toString();

			if ( ( (RadioButton) rootView.findViewById(ViewIds.g_rb_buy)).isChecked() ){
				data[3] = "B";
			}else if ( ( (RadioButton) rootView.findViewById(ViewIds.g_rb_sell)).isChecked() ){
				data[3] = "S";
			}else{
				data[3] = "";
			}

			resetForm();

			tradeAccounts = data.clone();
		}

		showHint = true;

		// 離開交易頁面--移除即時報價的監聽
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		// onSearchSubmit below queries only when the code differs from searchedCode; in the values
		// branch, clearViewData has already emptied it.
		itemCodeInput.setText(tradeAccounts[1]);

		// Set buy/sell radio button
		if (tradeAccounts[3].equals("B")) {
			( (RadioButton) rootView.findViewById(ViewIds.g_rb_buy)).setChecked(true);
			setBuySellSelection("1");
		} else if (tradeAccounts[3].equals("S")) {
			( (RadioButton) rootView.findViewById(ViewIds.g_rb_sell)).setChecked(true);
			setBuySellSelection("2");
		} else {
			setBuySellSelection("0");
		}

		onSearchSubmit();
	}

	/**
	 * Called from the confirm dialog once any password step has passed. Signing runs before the
	 * password check. With an empty password no order is sent, and the confirm button and progress
	 * are reset so the user can retry.
	 */
	@Override
	public void onTradeReady() {
		postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));

		prepareOrderParams();

		// 未設定密碼時不送單
		if (userInfo.getPassword().equals("")) {
			ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
			resetConfirmButton();
			dismissProgress();
			return;
		}

		submitOrder();
	}

	@Override
	public void onInputChanged() {
		priceInput.getText().toString();
	}

	@Override
	public PageOrderType getOrderType() {
		return PageOrderType.SubBrokerage;
	}

	/**
	 * Tapping a bid or ask row copies its price into the price input; empty or '--' prices are
	 * ignored. updateBestFiveVisibility then decides visibility from the current market.
	 */
	public void setupBestFiveView() {
		bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.bestfive_go);
		bestFiveView.setStageMode(3);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setTextSize(DisplayUtil.scaleSize(activity, 16));
		bestFiveView.setTopTextSize(DisplayUtil.scaleSize(activity, 16));
		bestFiveView.setTopHeight(DisplayUtil.scaleSize(activity, 20));
		bestFiveView.setShowTenPrice(true);
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {

			@Override
			public void onBuyClick(STKItem record, int buyAmount, String price) {
				if (price == null || price.equals("") || price.equals("--"))
				{
					return;
				}
				priceInput.setText(price);
			}

			@Override
			public void onSellClick(STKItem record, int buySellAmount, String price) {
				if (price == null || price.equals("") || price.equals("--"))
				{
					return;
				}
				priceInput.setText(price);
			}
		});

		updateBestFiveVisibility();
	}

	/**
	 * Shows the best-five rows for currentItem and hides the common price view, so only one price
	 * display is visible.
	 */
	public void refreshBestFiveView() {
		if (bestFiveView != null) {
			bestFiveView.setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
			bestFiveView.setItemData(currentItem);
			bestFiveView.invalidate();
			bestFiveView.requestLayout();
		}
	}

	/**
	 * A true flag repeats the search with the typed code.
	 */
	@Override
	public void onLoading(boolean goQuery) {
		if (goQuery)
		{
			onSearchSubmit();
		}
	}

	/**
	 * Handles each reply to a request sent with this page as listener and branches on the function
	 * id. The W6600, W6603 and GETSTK view work goes through uiHandler. The finally block closes
	 * the progress on every path, including a parse exception, and the keyboard is hidden
	 * afterwards.
	 */
	@Override
	public void onMessage(TelegramResponse result) {
		TPTelegramData data;
		String functionID;

		// 處理電文結果
		try
		{
			if (result.errorCode == 0 && result.resultCode == 0) {
				data = TelegramFactory.createTelegram(activity, result);
				functionID = data.funcID;
				switch (functionID) {
				case "W6600":
					goItem = data.goitem;
					uiHandler.sendEmptyMessage(1);
					break;
				case "W6603":
					// 取出封包中段的試算資料
					byte[] raw = result.rawData;
					// Drops the first 3 bytes of the raw reply and passes raw.length - 7 as the
					// other bound, so the trailing bytes are not part of the sheet text.
					final String purchaseData = FileStorage.toText(FileStorage.subBytes(raw, 3, raw.length - 7));
					uiHandler.sendMessage(uiHandler.obtainMessage(7,
							purchaseData));
					break;
				case "GETSTK":
					// currentItem is replaced right away by the first parsed item, or by null when
					// the reply lists none.
					currentItem = new STKItem();

					ArrayList<STKItem> parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
							AppConfigHelper.copyAll(result.rawData)).items;
					STKItem item = parsed.isEmpty() ? null : parsed.get(0);
					currentItem = item;

					// A parsed item with an error text shows the error and skips the screen
					// update. A null item still sends message 2, whose handler does nothing for a
					// null currentItem.
					if (item != null && !TextUtils.isEmpty(item.error)) {
						showMessage(currentItem.error);
					} else {
						uiHandler.sendEmptyMessage(2);
					}

					break;
				// Order reply. A message in the telegram takes precedence; otherwise the account
				// result is shown when the account is set up for it, then the result's own text,
				// then a generic done message.
				case "W1601":
					AccountsObject tpAccObj;

					tpAccObj = (AccountsObject) data.tp;

					if (data.message != null)
					{
						showMessage(data.message);
					}
					else
					{
						if (accInfo.isShowAccountResult())
						{
							postAccountResult(tpAccObj);
						}
						else if (tpAccObj.getResultMessage() != null)
						{
							showMessage(tpAccObj.getResultMessage());
						}
						else
						{
							showMessage(ACCInfo.getMessage("O_DONE"));
						}
					}

					// 重要，清空變數
					tradeAccounts = null;

					// Carried order values are dropped after each order reply so they are never
					// applied twice. The account setting then decides whether the screen is
					// cleared (message 3) or only the confirm button is reset.
					if (accountInfo.shouldResetAfterOrder())
					{
						uiHandler.sendEmptyMessage(3);
					}
					else
					{
						resetConfirmButton();
					}
					break;
				}

				dismissProgress();
			}
			else
			{
				// Error reply. Text containing 無法取得 opens the item query screen (message 6), other
				// text is shown, and an empty message shows nothing.
				if ( (result.message != null) && (result.message.length() > 0) ){
					if (result.message.contains("無法取得")){
						uiHandler.sendEmptyMessage(6);
					}else{
						showMessage(result.message);
					}
				}

				dismissProgress();
				resetConfirmButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("電文處理異常");
		} finally {
			dismissProgress();
		}

		AppConfigHelper.hideKeyboard(activity);
	}

	/**
	 * Fills in the signature fields on tradeInfo before submitOrder. With CA required or enabled,
	 * the request is signed by the certificate: a formatted request when an order format is
	 * configured, otherwise requests built by OrderRequestBuilder. Without CA, only a raw
	 * signature is attached. A signing exception sets signFailed and clears cancelling, which
	 * makes submitOrder report the signing error.
	 */
	/** Whether the order goes out without the signature fields: the foreign account needs no certificate. */
	protected boolean skipSigning() {
		return !userInfo.getGoldDetail().isNeedCA();
	}

	public void prepareOrderParams() {
		if (skipSigning())
			return;

		boolean processCA = false;

		processCA = userInfo.getGoldDetail().isCaEnabled();

		if (accInfo.isCaRequired() || processCA) {
			if (tpParameters.getOrderFormat() != null
					&& !tpParameters.getOrderFormat().isEmpty()) {
				String request = buildRawData(2,
						tpParameters.getRAWGO());

				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(
						activity,
						accInfo.getBrokerId(),
						userInfo.getAccountId()));
				tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity,
						accInfo.getBrokerId(), userInfo.getAccountId()));

				tradeInfo.setCertOu(CertHelper.getOu(activity, accInfo.getBrokerId(),
						userGroup.getCurrentUser().getAccountId()));

				// With a nonzero encrypt mode, the text to be signed gets a NUL character
				// appended.
				if (tpParameters.getEncryptMode() != 0) {
					request = request + '\0';
				}

				String signStr = app.util.BaseFragment.decodeSingle(
						tradeInfo, request);

				CertHelper.updateOldCaFlag(activity,
						accInfo.getBrokerId(), userInfo.getAccountId());

				try {
					tradeInfo.setSignature(CertSignFacade.signData(
							activity,
							accInfo.getBrokerId(),
							userInfo.getAccountId(),
							signStr,
							TPParameters.getInstance()
									.getCaSignType() == 1));
				} catch (Exception ex) {
					signFailed = true;
					cancelling = false;
				}

			} else {
				OrderParams params = new OrderParams();
				params.setUserId(userInfo.getDecodedId());
				params.setBrokerId(userInfo.getGoldDetail().getBrokerId());
				params.setBranchCode(userInfo.getGoldDetail().getBranchCode());
				params.setAccountId(userInfo.getAccountId());
				params.setAccount(userInfo.getGoldDetail().getAc());
				params.setActionType(1);
				params.setStockId(tradeInfo.getItemCode());
				// Any side other than 'B' gets code 66.
				params.setSideCode((tradeInfo.getBuySell()
						.equals("B")) ? 65
						: 66);
				params.setTimestamp(PhoneDialer.formatNow("yyyyMMddHHmmss"));

				// buildRequests takes no parameters object, so the static current order must be
				// set before it is called.
				OrderRequestBuilder.currentOrder = params;

				String[] request = OrderRequestBuilder.buildRequests(
						getContext(), accInfo.getBrokerId(),
						"14",
						AppConfigHelper
								.getServerTime());

				new Base64Codec();

				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(
						activity,
						accInfo.getBrokerId(),
						userInfo.getAccountId()));
				tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity,
						accInfo.getBrokerId(), userInfo.getAccountId()));

				tradeInfo.setCertOu(CertHelper.getOu(activity, accInfo.getBrokerId(),
						userGroup.getCurrentUser().getAccountId()));

				// The first built request is replaced by its decoded form, and that text is what
				// signPlain signs.
				request[0] = app.util.BaseFragment.applyRawDecode(
						tradeInfo, request);

				try {
					tradeInfo.setSignature(CertSignFacade.signPlain(
							activity,
							accInfo.getBrokerId(),
							userInfo.getAccountId(),
							request[0]));
				} catch (Exception ex) {
					signFailed = true;
					cancelling = false;
				}
			}

		} else {
			// Without CA, only a configured order format produces a raw signature; with no format,
			// no signature field is set at all.
			if (tpParameters.getOrderFormat() != null
					&& !tpParameters.getOrderFormat().isEmpty()) {
				String request = buildRawData(2,
						tpParameters.getRAWGO());

				tradeInfo.setRawSign(app.util.BaseFragment
						.decodeWithConfigSign(request));
			}
		}
	}

	/**
	 * Fills the screen from a W6600 reply: name and code, yClose, volume, default price and tick.
	 * The quote type then decides whether a live quote is requested. When one is, message 2
	 * finishes the price setup; otherwise that work is done here directly.
	 */
	@SuppressLint("RtlHardcoded")
	protected void applyItemInfo() {
		if (goItem != null) {

			if (goItem.code != null) {
				itemNameView = (DratetoTextView) rootView.findViewById(ViewIds.tv_item_name);
				itemNameView.setNormalText(goItem.name);
				itemNameView.setGravity(Gravity.LEFT);
				itemNameView.setTextSize(DisplayUtil.scaleSize(activity, 16));
				itemNameView.postInvalidate();

				itemCodeInput.setText(goItem.code);
				// The tag marks the code as confirmed by the item reply; validateOrder requires
				// it, and buildTradeInfo sends it as the item code.
				itemCodeInput.setTag(goItem.code);
			}

			// 有指定顯示股票現價
			if (orderConfig.getVersion() == 1) {
				updateNowPriceView(goItem, rootView);
			}
			updateYCloseDisplay(goItem, rootView);

			applyItemDetails(goItem);

			fillDefaultPrice();

			refreshPriceDisplay(goItem);

			// Removing the watcher before adding it keeps a single copy of refreshWatcher however
			// many items are loaded.
			priceInput.removeTextChangedListener(refreshWatcher);
			priceInput.addTextChangedListener(refreshWatcher);

			// 有報價代碼時才查詢即時報價
			boolean isRTUpdate = !TextUtils.isEmpty(goItem.volume);
			String tickerType = "S";

			if (isRTUpdate) {
				if (isHongKongMarket()) {
					isRTUpdate = !CommonInfo.hkQuoteType.equals("0");
					if (isRTUpdate) {
						tickerType = (CommonInfo.hkQuoteType
								.equals("1")) ? "HKQ" : "DHKQ";
					}
				} else if (isUsMarket()) {
					isRTUpdate = !CommonInfo.usQuoteType.equals("0");
					if (isRTUpdate) {
						tickerType = (CommonInfo.usQuoteType.equals("1")) ? "USQ" : "DUSQ";
					}
				} else if (isChinaMarket()) {
					isRTUpdate = !CommonInfo.chinaQuoteType.equals("0");
					if (isRTUpdate) {
						tickerType = (CommonInfo.chinaQuoteType.equals("1")) ? "SSQ" : "DSSQ";
					}
				} else {
					isRTUpdate = false;
				}
			}

			if (!orderConfig.isOptionO()) {
				updatePriceViewVisibility(isRTUpdate);
			}

			// 換頁顯示設定
			if (usesPriceView()) {
				rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.VISIBLE);
				rootView.findViewById(ViewIds.bestfive_go).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.GONE);

				bestFiveShown = false;

				rootView.findViewById(ViewIds.go_layout_nowprice2).setVisibility(View.VISIBLE);

			} else {
				rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.bestfive_go).setVisibility(View.VISIBLE);
				rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.VISIBLE);
				rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.VISIBLE);

				bestFiveShown = true;

				rootView.findViewById(ViewIds.go_layout_nowprice2).setVisibility(View.GONE);
			}

			updatePriceViewVisibility(isRTUpdate);

			if (isRTUpdate) {
				requestItemInfo(goItem.volume, tickerType);
			} else {
				// No live quote: the item's own now price and yClose are shown and its tick rules
				// stored, which is the work message 2 does when a quote comes.
				updateNowPriceView(goItem, rootView);
				updateYCloseDisplay(goItem, rootView);
				String market = goItem.market;
				if (currentItem != null && tpParameters.getMarketCode(currentItem.marketType) != null) {
					market = currentItem.marketType;
				}
				TickInfoUtil.getInstance().putGoTicks(market,
						goItem.tickRule);
				onInputChanged();
			}

			// Settlement choices come from the item, so the estimate is recomputed against the new
			// list.
			if (orderConfig.getFlagF() == 1) {
				ArrayAdapter<String> adapterCurr = createWhiteSpinnerAdapter(goItem.settleCurrencyNames);
				currencySpinner.setAdapter(adapterCurr);
				updateAmountDisplay();
			}

			updateCurrencyEnablement();

			updateBuySellEnabled();
		}
	}

	@Override
	protected void onOrderUpdate(Record record) {
		PublishTelegram telegram = PublishTelegram.getInstance();
		// After a restore, the saved item is queried again only once the quote server for it
		// reports a connected status. suppressFlag makes this happen a single time.
		if (record.count == 0 && record.name.equals(telegram.getExchangeServiceType(stockText, true)) && suppressFlag
				&& !stockText.equals("")) {
			searchedCode = stockText;
			uiHandler.sendEmptyMessage(0);
			suppressFlag = false;
			stockText = "";
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(LayoutIds.go_order_v3, container, false);
	}

	/**
	 * The popup widths follow the button widths, which are known only after layout. Each listener
	 * therefore sets the width on the first layout pass and then removes itself. onLayoutReady
	 * runs once both listeners are in place.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		marketButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				marketPopup.setWidth(marketButton.getWidth());
				if(marketButton.getViewTreeObserver().isAlive()){
					marketButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		if (orderConfig.getMode() == 1) {
			currencyButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					currencyPopup.setWidth(currencyButton.getWidth());
		            if(currencyButton.getViewTreeObserver().isAlive()){
		            	currencyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }
				}
			});
		}
		onLayoutReady();
	}

	/**
	 * Timeout path: the confirm button and progress are reset so the user can send again.
	 */
	@Override
	public void onDisconnect()
	{
		resetConfirmButton();

		dismissProgress();

		ToastUtil.show(activity, "callbackTimeout !! ");
	}

	/**
	 * Tapping outside the input searches the typed code when it differs from the last search,
	 * ignoring case: typing 'abc' after searching 'ABC' does not search again, while '700' after
	 * '0700' does.
	 */
	@Override
	protected void onBackgroundTap() {

		String searchCode2 = itemCodeInput.getText().toString();

		if (TextUtils.isEmpty(searchCode2)) {

			return;

		}

		if (!searchCode2.equalsIgnoreCase(searchedCode)) {
			if (searchCode2.length() >= 1) {
				onStockCodeEntered(itemCodeInput.getText().toString());
			}
		}
	}

	/**
	 * Steps the price up one tick. The price is first rounded down onto its tick grid, then
	 * combined with that tick through concatPair. The label then shows the tick for the new price,
	 * since tick bands can differ. With no item loaded, the step is 0.01; text that is not a
	 * number is cleared with a toast.
	 */
	@Override
	public void onPriceUp() {
		if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			priceInput.setText("");
			return;
		}

		String priceStr = priceInput.getText().toString().trim();

		if(!priceStr.equals("") && (goItem!=null)) {

			priceStr = roundToTick(priceStr);

			if(new BigDecimal(priceStr).floatValue() >= 0){

			} else {
				return;
			}

			String seriesStr = resolveTick(priceStr,goItem);

			priceStr = tradeUtility.concatPair(priceStr,seriesStr);
			// The tick is looked up again at the new price so the step label matches the band the
			// new price falls in.
			String newTick = resolveTick(priceStr,goItem);

			priceIntervalView.setText(newTick);
			priceInput.setText(priceStr);

			priceAdjustMode = 1;

		} else 	if((goItem == null ) && (!priceStr.equals("") ))	 {
			priceStr = tradeUtility.concatPair(priceStr,"0.01");
			priceInput.setText(priceStr);
			priceAdjustMode = 1;
		}
	}

	/**
	 * Push callback: only records for the code on screen are merged into currentItem, and the
	 * repaint runs through message 5.
	 */
	@Override
	public void onItemUpdated(STKItem record) {
		if (currentItem.code.equals(record.code)) {
			StockItemHelper.merge(currentItem, record);
			uiHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * Loads the config and the account before any view exists. marketCode starts at the first
	 * configured market code, or 'HK' when none is configured. A GODATA argument sets showHint so
	 * that onCreateView applies the carried values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orderConfig  = SetupConfig.getInstance();

		orderConfig.setCompany(brokerId);
		orderConfig.applyCompanyDefaults();

		gtcCalendar = Calendar.getInstance();

		userInfo = loadAccountInfo(accountLoadEnabled,2);

		TPParameters parameters = TPParameters.getInstance();
		String defaultMarket = "HK";
		marketCode = (parameters.getMarketCodes() != null && parameters.getMarketCodes().length > 0)
				? parameters.getMarketCodes()[0] : "HK";

		if (getArguments() != null) {
			tradeAccounts = getArguments().getStringArray("GODATA");
			if (tradeAccounts != null) {
				showHint = true;
			}
		}

		// A fresh start resets the shared market index. A restore sets suppressFlag so that
		// onConnectionStatus queries the saved item again.
		if (savedInstanceState == null) {
			suppressFlag = false;
			stockText = "";

			AccountDialog.marketIndex = 0;

		} else {
			// Saved values are held aside: the code waits for the quote server in onOrderUpdate,
			// price and volume wait for restoreSavedInput, and restoredFlag keeps the saved market
			// index in setupMarketSelector.
			stockText = savedInstanceState.getString("IDCODE", "");
			savedPrice = savedInstanceState.getString("PRICE");
			savedVolume = savedInstanceState.getString("VOL");

			// 市場別
			marketIndex = savedInstanceState.getInt("POSITION", 0);

			marketCode = savedInstanceState.getString("MARKET",
					(parameters.getMarketCodes() != null && parameters.getMarketCodes().length > 0)
							? parameters.getMarketCodes()[0] : defaultMarket);

			restoredFlag = true;

			suppressFlag = true;
		}
	}

	/**
	 * Mirror of onPriceUp: rounds down to the tick grid, then steps down by the tick at that
	 * price. Prices of 0.01 or more use the item's tick, prices between 0 and 0.01 step by 0.01,
	 * and zero or below leaves the input as it is. The label shows the tick at the new price.
	 */
	@Override
	public void onPriceDown() {
		if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			priceInput.setText("");
			return;
		}

		String price = priceInput.getText().toString().trim();
		String newSeries = "0.01";

		if(!price.equals("") && goItem != null) {

			price = roundToTick(price);

			float fResult = new BigDecimal(price).floatValue();

			if(fResult >= 0.01) {
				if(goItem != null){
					String seriesStr = resolveTick(price,goItem);

					price = tradeUtility.formatPairAlt(price,seriesStr);
					newSeries = resolveTick(price,goItem);
				}else{
					price = tradeUtility.formatPairAlt(price,"0.01");
				}

			} else if (fResult > 0.0f) {
				price = tradeUtility.formatPairAlt(price,"0.01");
			} else {
				return;
			}

			priceIntervalView.setText(newSeries);
			priceInput.setText(price);

			priceAdjustMode = 2;

		} else if(goItem == null && !price.equals("")){
			price = tradeUtility.formatPairAlt(price,"0.01");
			priceInput.setText(price);
			priceAdjustMode = 2;
		}
	}

	/**
	 * Raises the volume to the next multiple of the item unit. Below one unit it jumps to one
	 * unit, on a multiple it adds a unit, and off a multiple it rounds up. With unit 100: 50 gives
	 * 100, 250 gives 300 and 300 gives 400. With no item the step is 1 and values below 1 become
	 * 1. Text that is not a number counts as 0.
	 */
	@Override
	public void onVolUp() {
		itemCodeInput.clearFocus();
		if (quantityInput.getText() != null) {
			String volume = quantityInput.getText().toString().trim();
			int value = 0;
			if (goItem == null) {
				if (volume.equals("")) {
					quantityInput.setText("1");
				} else {
					try {
						value = Integer.parseInt(volume);
					} catch (NumberFormatException e) {}
					if (value < 1) {
						quantityInput.setText("1");
					} else {
						quantityInput.setText(String.valueOf(value + 1));
					}
				}
			} else if (volume.equals("")) {
				quantityInput.setText(goItem.unit);
			} else {
				int current = 0;
				try {
					current = Integer.parseInt(volume);
				} catch (NumberFormatException e) {}
				if (current < Integer.parseInt(goItem.unit)) {
					quantityInput.setText(goItem.unit);
				} else if (!TextUtils.isEmpty(goItem.unit)) {
					// 數量須為交易單位的倍數
					String[] result = NumberUtil.divideEvenly(volume, goItem.unit);
					if (result[1].equals("0")) {
						quantityInput.setText(String.valueOf(current + Integer.parseInt(goItem.unit)));
					} else {
						String next = NumberUtil.multiply(NumberUtil.add(result[0], "1"), goItem.unit);
						quantityInput.setText(next);
					}
				}
			}
		}
	}

	/**
	 * Lowers the volume to the previous multiple of the item unit, never below one unit. With unit
	 * 100: 300 gives 200, 250 gives 200, and 100 or less gives 100. With no item it steps down by
	 * 1, with a floor of 1.
	 */
	@Override
	public void onVolDown() {
		itemCodeInput.clearFocus();
		if (quantityInput.getText() != null) {
			String volume = quantityInput.getText().toString().trim();
			int value = 0;
			if (goItem == null) {
				if (volume.equals("")) {
					quantityInput.setText("1");
				} else {
					try {
						value = Integer.parseInt(volume);
					} catch (NumberFormatException e) {}
					if (value <= 1) {
						quantityInput.setText("1");
					} else {
						value--;
						quantityInput.setText(String.valueOf(value));
					}
				}
			} else if (volume.equals("")) {
				quantityInput.setText(goItem.unit);
			} else {
				int current = 0;
				try {
					current = Integer.parseInt(volume);
				} catch (NumberFormatException e) {}
				if (current <= Integer.parseInt(goItem.unit)) {
					quantityInput.setText(goItem.unit);
				} else if (!TextUtils.isEmpty(goItem.unit)) {
					// 數量須為交易單位的倍數
					String[] result = NumberUtil.divideEvenly(volume, goItem.unit);
					if (result[1].equals("0")) {
						quantityInput.setText(String.valueOf(current - Integer.parseInt(goItem.unit)));
					} else {
						String previous = NumberUtil.multiply(result[0], goItem.unit);
						quantityInput.setText(previous);
					}
				}
			}
		}
	}

	/**
	 * Builds the screen in a fixed order: views, price and best-five panels, layout variants
	 * (which set the price and volume fields), labels, the side group, touch handling, the code
	 * input and the market selector. The side default and the carried values come last because
	 * they need all of these.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (pendingGoData != null) {
			this.tradeAccounts = pendingGoData;
			showHint = (pendingGoData.length > 0);
			goDataPending = true;
			pendingGoData = null;
		}

		setupViews();

		initPriceView();

		setupBestFiveView();

		String functionName = ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME");
		((TextView) actionBarView.findViewById(ViewIds.tv_function_title))
				.setText( functionName + "交易");

		changeButton = (ImageView) rootView.findViewById(ViewIds.But_Change);
		changeButton.setOnClickListener(refreshListener);

		setupLayoutVariants();

		refreshFieldVisibility();

		bindSideGroup();

		RepeatTouchListener onTouchListener = new RepeatTouchListener();
		volAddButton.setOnTouchListener(onTouchListener);
		volDecButton.setOnTouchListener(onTouchListener);
		priceIncButton.setOnTouchListener(onTouchListener);
		priceDecButton.setOnTouchListener(onTouchListener);

		itemNameView = (DratetoTextView) rootView.findViewById(ViewIds.tv_item_name);

		View scrollView = (LinearLayout) rootView.findViewById(ViewIds.scroll_view_layout);
		scrollView.setTag("background");
		scrollView.setOnTouchListener(onTouchListener);

		bindItemInput();

		setupMarketSelector();

		if (orderOnly)
		{
			if (tradeAccounts == null)
			{
				if (accountInfo.isFeatureEnabled(0))
				{
					// setBuySellSelection takes '1' for buy, '2' for sell and anything else for
					// none, so the stored side is shifted down by one; a stored 3, for example,
					// selects sell.
					setBuySellSelection(String.valueOf(accountInfo.getOrderSide() - 1));
				}
				else
				{
					setBuySellSelection(accInfo.getDefaultBuySell());
				}
			}
			else
			{
				if ( (currentItem == null) && (TextUtils.isEmpty(tradeAccounts[3])))
				{
					setBuySellSelection(accInfo.getDefaultBuySell());
				}
				else
				{
					// A carried side other than 'B' selects sell.
					setBuySellSelection(TextUtils.equals(tradeAccounts[3],"B") ? "1" : "2");
				}
			}
		}
		else
		{
			setBuySellSelection(accInfo.getDefaultBuySell());
		}
		priceInput.addTextChangedListener(priceWatcher);
		quantityInput.addTextChangedListener(volumeWatcher);

		// Carried order values are applied once; applySavedOrder clears showHint when it is done.
		if (showHint){
			applySavedOrder();
		}

		((TextView) rootView.findViewById(ViewIds.go_nowprice1_yclose_price_title)).setText(labelProperties.getProperty("GO_YCLOSE_TITLE", "收盤價"));

		if (activity instanceof LoginHost) {
			((LoginHost) activity).onStockItemClick(rootView, tradeAccounts, currentItem, null, 2);
		}

		return rootView;
	}

	/**
	 * 初始化回傳下單資訊
	 *
	 * @return TradeInfo
	 */
	protected TradeInfo buildTradeInfo(View layout) {

		// Builds a new TradeInfo from the screen. It runs only after validateOrder has checked the
		// item, tag, price and volume parsed here.
		TradeInfo tradeInfo = new TradeInfo();

		TPParameters parameters = TPParameters.getInstance();

		tradeInfo.setAccount(accountTitle.getText().toString());
		tradeInfo.setAccountTitle(accountTitle.getText().toString());
		// The market code is taken at the button's index in the configured codes; the display name
		// at the same index in marketNames feeds the confirm text.
		if (parameters.getMarketNames() != null) {
			String productCodes[] = parameters.getMarketCodes();
			int productIndex = selectedMarketIndex();
			tradeInfo.setMarket(productCodes[productIndex]);

			marketDisplayName = marketNames[productIndex];
		}

		if (orderConfig.getMode() == 1
				&& parameters.getAccountTypeCodes() != null) {
			String accountNames[] = parameters.getAccountTypeCodes();
			int accountIndex = selectedCurrencyIndex();
			tradeInfo.setAccountType(accountNames[accountIndex]);
			accountDisplayName = accountTypeNames[accountIndex];
		}

		tradeInfo.setItemDisplay(itemCodeInput.getText().toString() + " "
				+ itemNameView.getText());
		// The tag, not the box text, is sent as the item code; it holds the code the item reply
		// confirmed.
		tradeInfo.setItemCode(itemCodeInput.getTag().toString());

		int currencyIdx = 0;
		// Settlement currency per layout. flagG 1 joins the conversion currencies with '@', so
		// 'HKD', 'USD', '--' gives 'HKD@USD'. Mode 0 maps the checked currency radio through
		// TCURR. flagG 2 uses the item's code at the spinner position.
		if (tpParameters.getCurrencyNames() != null && orderConfig.getFlagG() == 1 ) {

			StringBuilder convertCurr = new StringBuilder(currencyShow1.getText().toString());
			String tempCurr = currencyShow2.getText().toString();
			if ( !tempCurr.equals("--") && !tempCurr.equals("")) {
				convertCurr.append("@").append(tempCurr);
			}
			tempCurr = currencyShow3.getText().toString();
			if ( !tempCurr.equals("--") && !tempCurr.equals("")) {
				convertCurr.append("@").append(tempCurr);
			}
			currencyDescription = convertCurr.toString();
			tradeInfo.setSettleCurrency(convertCurr.toString());
		} else if (orderConfig.getMode() == 0) {

			int cid = ((RadioGroup)
					layout.findViewById(ViewIds.go_SRG_currency))
					.getCheckedRadioButtonId();
			currencyIdx = (cid == ViewIds.RB_CURRENCY_MUT) ? 1 : 0;
			String currencyNames[] = tpParameters.getCurrencyNames();
			tradeInfo.setSettleCurrency(tpParameters.getTCURR()
					.get(currencyNames[currencyIdx]));
		} else if (orderConfig.getFlagG() == 2) {
			int currSpinerIdx = ((Spinner) layout.findViewById(ViewIds.go_sp_curr)).getSelectedItemPosition();
			tradeInfo.setSettleCurrency(goItem.settleCurrencyCodes[currSpinerIdx]);
		}

		if (((RadioButton) layout.findViewById(ViewIds.g_rb_buy)).isChecked()) {
			tradeInfo.setBuySell("B");
			tradeInfo.setBuySellText(((RadioButton) layout.findViewById(ViewIds.g_rb_buy)).getText().toString());
		} else {
			tradeInfo.setBuySell("S");
			tradeInfo.setBuySellText(((RadioButton) layout.findViewById(ViewIds.g_rb_sell)).getText().toString());
		}

		// The price is normalised through Double, e.g. '12.50' becomes '12.5'; the display volume
		// goes through Integer, e.g. '0100' becomes '100'.
		tradeInfo.setDisplayPrice(String.valueOf(Double.parseDouble(priceInput.getText().toString()
				.trim())));
		tradeInfo.setPrice(String.valueOf(Double.parseDouble(priceInput.getText().toString()
				.trim())));

		tradeInfo.setDisplayVolume(String.valueOf(Integer.parseInt(quantityInput.getText()
				.toString().trim())));

		// AON、ANY 委託類別
		if ((orderConfig.isOptionK() == true) && (layout.findViewById(ViewIds.go_rg_aon) != null)){
			int aonID = ((RadioGroup) layout.findViewById(ViewIds.go_rg_aon)).getCheckedRadioButtonId();
			if (aonID == ViewIds.go_rb_aon){
				tradeInfo.setAon("Y");
			}else if (aonID == ViewIds.go_rb_any){
				tradeInfo.setAon("N");
			}else{
				tradeInfo.setAon("");
			}
		}

		// The GTC date is sent as digits only: yyyy/MM/dd text becomes yyyyMMdd. An unchecked box
		// sends 'N' with no date.
		if (orderConfig.getFlagH() == 1) {
			if ( ( (CheckBox) layout.findViewById(ViewIds.go_cb_gtc)).isChecked()) {
				tradeInfo.setGtc("Y");
				String gtcDate = ( (TextView) layout
						.findViewById(ViewIds.go_tv_gtc_date)).getText()
						.toString();

				if (!TextUtils.isEmpty(gtcDate)) {
					gtcDate = gtcDate.replaceAll("/", "");
					tradeInfo.setGtcDate(gtcDate);
				} else {
					tradeInfo.setGtcDate(gtcDate);
				}
			} else if (!( (CheckBox) layout.findViewById(ViewIds.go_cb_gtc)).isChecked()) {
				tradeInfo.setGtc("N");
				tradeInfo.setGtcDate("");
			} else {
				tradeInfo.setGtc("");
				tradeInfo.setGtcDate("");
			}
		}

		tradeInfo.setUnit(goItem.unit);
		tradeInfo.setVolume(quantityInput.getText().toString().trim());

		return tradeInfo;
	}

	/**
	 * The popups are dismissed along with the view they are anchored to.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		if (marketPopup != null) {
			marketPopup.dismiss();
		}

		if (currencyPopup != null) {
			currencyPopup.dismiss();
		}

	}

	/**
	 * -1 marks that no market index is stored, so the next page uses its default in
	 * setupMarketSelector.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		AccountDialog.marketIndex = -1;
	}

	// 買賣別切換
	private RadioGroup.OnCheckedChangeListener buySellListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(
				RadioGroup group, int checkedId) {
			itemCodeInput.clearFocus();

			((RadioButton) rootView.findViewById(ViewIds.g_rb_sell))
			.setTextColor(0xFFA3AEB2);
			((RadioButton) rootView.findViewById(ViewIds.g_rb_buy))
			.setTextColor(0xFFA3AEB2);
			// Both labels are greyed first, then the checked one turns white and the page
			// background takes the side colour. With optionM, a buy shows the estimate panel and
			// recomputes it, while sell or no side hides it.
			if (checkedId == ViewIds.g_rb_buy) {
				rootView.setBackgroundColor(getResources()
						.getColor(BaseTrade.backgroundBuy));
				( (RadioButton) rootView
						.findViewById(ViewIds.g_rb_buy)).setChecked(true);
				( (RadioButton) rootView
						.findViewById(ViewIds.g_rb_buy)).setTextColor(Color
								.rgb(0xff, 0xff, 0xff));

				if (orderConfig.isOptionM()) {
					rootView.findViewById(ViewIds.go_layout_customize3_preamount).setVisibility(
							View.VISIBLE);
					updateAmountDisplay();
				}
			} else if (checkedId == ViewIds.g_rb_sell) {
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
				( (RadioButton) rootView
						.findViewById(ViewIds.g_rb_sell)).setChecked(true);
				( (RadioButton) rootView
						.findViewById(ViewIds.g_rb_sell)).setTextColor(Color
								.rgb(0xff, 0xff, 0xff));

				if (orderConfig.isOptionM()) {
					rootView.findViewById(ViewIds.go_layout_customize3_preamount)
					.setVisibility(View.GONE);
				}
			} else if (checkedId == -1) {// 沒選
				( (RadioButton) rootView
						.findViewById(ViewIds.g_rb_buy)).setChecked(false);
				( (RadioButton) rootView
						.findViewById(ViewIds.g_rb_sell)).setChecked(false);
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
				if (orderConfig.isOptionM()) {
					rootView.findViewById(ViewIds.go_layout_customize3_preamount)
					.setVisibility(View.GONE);
				}
			}
		}
	};

	private View.OnClickListener priceUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			onPriceUp();
		}

	};
	private View.OnClickListener priceDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			onPriceDown();
		}

	};

	private View.OnClickListener priceSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

				String price = ( (TextView) view)
						.getText().toString();

				priceInput.setText(price);
		}
	};

	@SuppressLint("InflateParams")
	private View.OnClickListener currencySetupListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reset so the spinner's first selection, fired when its adapter is set, is ignored.
			// The code list is the USD-first order for the US market and the TWD-first order
			// otherwise. The dialog inputs start from the values on screen, blank where the label
			// shows '--'.
			inCurrencySetup = false;
			LayoutInflater factory = LayoutInflater.from(activity);
			final View currencySetupView = factory
					.inflate(LayoutIds.order_go_setupcurr, null);
			Spinner currencySpinner = (Spinner) currencySetupView
					.findViewById(ViewIds.SP_CURR);

			if (isUsMarket()) {
				currencyCodes = currencyCodesUsd;
			} else {
				currencyCodes = currencyCodesTwd;
			}

			currencySpinner.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, currencyCodes));

			currencySpinner.setFocusable(false);
			currencySpinner.setOnItemSelectedListener(currencySpinnerListener);

			currencyInput1 = (EditText) currencySetupView
					.findViewById(ViewIds.ET_CURR1);
			if (!currencyShow1.getText().toString().equals("--")) {
				currencyInput1.setText(currencyShow1.getText().toString());
			}
			currencyInput2 = (EditText) currencySetupView
					.findViewById(ViewIds.ET_CURR2);
			if (!currencyShow2.getText().toString().equals("--")) {
				currencyInput2.setText(currencyShow2.getText().toString());
			} else {
				currencyInput2.setText("");
			}
			currencyInput3 = (EditText) currencySetupView
					.findViewById(ViewIds.ET_CURR3);
			if (!currencyShow3.getText().toString().equals("--")) {
				currencyInput3.setText(currencyShow3.getText().toString());
			} else {
				currencyInput3.setText("");
			}

			// 上移
			currencySetupView.findViewById(ViewIds.B_CURR1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clearing slot 1 pulls the later non-empty slots forward: '', 'USD',
							// 'JPY' becomes 'USD', 'JPY', ''.
							currencyInput1.setText("");
							if (!currencyInput2.getText().toString()
									.equals("")) {
								currencyInput1.setText(currencyInput2.getText()
										.toString());
								currencyInput2.setText("");

								if (!currencyInput3.getText().toString()
										.equals("")) {
									currencyInput2.setText(currencyInput3
											.getText().toString());
									currencyInput3.setText("");
								}
							} else if (!currencyInput3.getText().toString()
									.equals("")) {
								currencyInput1.setText(currencyInput3.getText()
										.toString());
								currencyInput3.setText("");
							}
						}

					});// 上移結束

			// 清除第二幣別，第三幣別遞補
			currencySetupView.findViewById(ViewIds.B_CURR2).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clearing slot 2 moves slot 3 into it and leaves slot 3 empty.
							currencyInput2.setText("");
							if (!currencyInput3.getText().toString()
									.equals("")) {
								currencyInput2.setText(currencyInput3.getText()
										.toString());
							}
							currencyInput3.setText("");
						}
					});

			// 清除第三幣別
			currencySetupView.findViewById(ViewIds.B_CURR3).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							currencyInput3.setText("");
						}
					});

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(ACCInfo
					.getMessage("ORDER_GO_SETUPCURR_TITLE"))
					.setView(currencySetupView)
					.setPositiveButton(
							"關　閉",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// On close, an empty first input leaves slot 1 as it was,
									// while slots 2 and 3 take the typed text; setCurrencyField
									// also stores each value in currencyFields.
									if (currencyInput1.getText().toString()
											.length() > 0) {
										setCurrencyField(0, currencyInput1.getText()
												.toString());
									}
									setCurrencyField(1, currencyInput2.getText().toString());
									setCurrencyField(2, currencyInput3.getText().toString());
									dialog.dismiss();
								}
							}).show();
		}
	};

	private AdapterView.OnItemSelectedListener currencySpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// 第一次設定 adapter 時觸發的選取事件不處理
			if (inCurrencySetup) {
				// A pick fills the first empty slot and refuses a code already in an earlier slot.
				// With 'HKD' in slot 1, picking HKD shows an error and picking USD fills slot 2. A
				// pick made when all three slots are full is ignored.
				if (currencyInput1.getText().toString().length() == 0) {
					currencyInput1.setText(currencyCodes[position]);
				} else if (currencyInput2.getText().toString().length() == 0) {
					if (currencyCodes[position].equals(currencyInput1.getText()
							.toString())) {
						showMessage(ACCInfo
								.getMessage("GO_CURRSET_ERROR"));
					} else {
						currencyInput2.setText(currencyCodes[position]);
					}
				} else if (currencyInput3.getText().toString().length() == 0) {
					if (currencyCodes[position].equals(currencyInput1.getText()
							.toString())) {
						showMessage(ACCInfo
								.getMessage("GO_CURRSET_ERROR"));
					} else if (currencyCodes[position].equals(currencyInput2
							.getText().toString())) {
						showMessage(ACCInfo
								.getMessage("GO_CURRSET_ERROR"));
					} else {
						currencyInput3.setText(currencyCodes[position]);
					}
				}
			} else {
				inCurrencySetup = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/** Go商品選取Listener **/
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			updateAmountDisplay();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Nothing to do
		}
	};

	protected TextWatcher priceWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			updateAmountDisplay();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			onInputChanged();
		}

	};
	protected TextWatcher volumeWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			updateAmountDisplay();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}

	};

	private View.OnClickListener gtcDateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker opens on the last accepted date. A pick earlier than the moment of
			// picking, or past the month limit, is refused with a message, and the label goes back
			// to the last accepted date. The limit message gives days as months times 30, so 6
			// months reads 180.
			final int maxPeriod = gtcLimitMonths();
			if (gtcCalendar == null) {
				initGtcCalendar(maxPeriod);
			}
			int mYear, mMonth, mDay;
			mYear = gtcCalendar.get(Calendar.YEAR);
			mMonth = gtcCalendar.get(Calendar.MONTH);
			mDay = gtcCalendar.get(Calendar.DATE);
			new DatePickerDialog2(getActivity(),
					new DatePickerDialog2.OnDateSelectedListener() {

						@Override
						public void onDateChanged(CustomDatePicker view,
								int year, int month, int dayOfMonth) {
							TextView tv = (TextView) rootView
									.findViewById(ViewIds.go_tv_gtc_date);
							DateFormat formatter = new SimpleDateFormat(
									"yyyy/MM/dd", Locale.TAIWAN);
							Calendar compDate = Calendar.getInstance();
							compDate.set(year, month, dayOfMonth);
							Calendar compPeriod = Calendar.getInstance();
							Date maxLimitDate = null;
							// A maxPeriod of 0 or less means there is no upper limit.
							if (maxPeriod > 0) {
								maxLimitDate = DateUtil.addMonths(maxPeriod);
							}

							Date tmpDate = compPeriod.getTime();
							Date selected = compDate.getTime();

							boolean beyond = (maxLimitDate != null && selected
									.after(maxLimitDate));
							boolean before = tmpDate.after(selected);
							String text;
							if (!beyond && !before) {
								text = formatter.format(compDate.getTime());
								gtcCalendar = compDate;
							} else {
								if (beyond) {
									String days = String.valueOf(maxPeriod * 30);
									postErrorDialog(ACCInfo
											.formatMessage(
													"GO_GTC_DATE_LIMIT_MSG",
													days));
								} else {
									postErrorDialog(ACCInfo
											.getMessage("GO_GTC_DATE_ERROR"));
								}
								text = formatter.format(gtcCalendar
										.getTime());
							}
							tv.setText(text);
						}
					}, mYear, mMonth, mDay).show();

		}
	};

	/** Go幣別設定 */
	private SparseArray<String> currencyFields = new SparseArray<String>();

	protected View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppConfigHelper.hideKeyboard(activity,v);

			String itemCode = itemCodeInput.getText().toString();

			// With an empty code, the gold account detail is made current for page 2 and the item
			// query opens on the current market; otherwise the typed code is searched.
			if (TextUtils.isEmpty(itemCode)) {

				UserGroup ug = UserGroup.getInstance();
				ug.setCurrentDetail(2, ug.getCurrentUser().getGoldDetail());
				tradeUtility.showFunctionWithCode(activity, "@QRYGSTK", functionCallback, 2, marketIndex);
			} else {
				onStockCodeEntered(itemCode);
			}
		}
	};

	/** 查詢庫存 **/
	private View.OnClickListener findBalanceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppConfigHelper.hideKeyboard(activity,v);

			// The function code comes from config tag V1 (V2 for the sellable amount button); the
			// gold account detail is made current before the function runs.
			String fcode = orderConfig.getTagV1();
			UserGroup ug = UserGroup.getInstance();
			ug.setCurrentDetail(2, ug.getCurrentUser().getGoldDetail());
			tradeUtility.executeFunction(activity, fcode, functionCallback, 2, progressCallback, marketIndex);
		}
	};

	/** 查詢可賣額度 **/
	private View.OnClickListener findInStockListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppConfigHelper.hideKeyboard(activity,v);

			String fcode = orderConfig.getTagV2();
			UserGroup ug = UserGroup.getInstance();
			ug.setCurrentDetail(2, ug.getCurrentUser().getGoldDetail());
			tradeUtility.executeFunction(activity, fcode, functionCallback, 2, progressCallback, marketIndex);
		}
	};

	/**
	 * Wraps a function call: showProgress clears the screen, and hideProgress stores the last
	 * W6600 request and the market index in the static pending fields. A recreated page's
	 * setupMarketSelector uses them to query the same item again.
	 */
	private TradeUtility.ProgressCallback progressCallback = new TradeUtility.ProgressCallback() {
		@Override
		public void onFailure(TelegramResponse result) {
		}

		@Override
		public void hideProgress() {
			pendingCode = lastTelegram;
			pendingMarketIndex = selectedMarketIndex();
		}

		@Override
		public void onTimeout() {
		}

		@Override
		public void showProgress() {
			uiHandler.sendEmptyMessage(3);
		}
	};

	/** 常用價格元件點選 **/
	private View.OnClickListener priceViewClickListener = priceSelectListener;

	/** 初始化市場別與專戶別選單 **/
	protected void setupMarketSelector() {
		// Market names come from config, or from a two-name fallback; selectedMarketIndex and the
		// market popup both index this array.
		if (tpParameters.getMarketNames() != null) {
			marketNames = tpParameters.getMarketNames();
		} else {
			marketNames = new String[] { "港股", "美股" };
		}

		int defaultIndex = 0;
		if (orderConfig.getMode() == 0) {
			marketButton = (Button) rootView
					.findViewById(ViewIds.go_market_market_text);
			currencyButton = null;
		} else if (orderConfig.getMode() == 1) {
			marketButton = (Button) rootView
					.findViewById(ViewIds.go_market_and_currency_market_text);
			currencyButton = (Button) rootView
					.findViewById(ViewIds.go_market_and_currency_currency_text);

			// In mode 1, accountTypeNames becomes the same list the account popup shows, so
			// selectedCurrencyIndex and accountTypeNames use the same indexes.
			if (tpParameters.getAccountTypeNames() != null) {
				currencyAccountNames = tpParameters.getAccountTypeNames();
			} else {
				currencyAccountNames = new String[] { "外幣專戶", "台幣交割戶", };
			}

			accountTypeNames = currencyAccountNames;
			currencyButton.setText(accountTypeNames[0]);

			setupCurrencyPopup();

			currencyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (currencyPopup != null) {
						currencyPopup.dismiss();
						currencyPopup.showAsDropDown(currencyButton, 0, 10);
					}
				}
			});
		} else if (orderConfig.getMode() == 2) {
			marketButton = (Button) rootView
					.findViewById(ViewIds.go_market_market_text);
			currencyButton = null;
		}

		setupMarketPopup();

		marketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (marketPopup != null) {
					marketPopup.dismiss();
					marketPopup.showAsDropDown(marketButton, 0, 10);
				}
			}
		});

		marketButton.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Changing the market clears the screen unless a side was carried in tradeAccounts.
				if (tradeAccounts == null || tradeAccounts[3] == null) {
					uiHandler.sendEmptyMessage(3);
				}

				updateCurrencySelection();
			}
		});

		// A pending request from a previous instance takes precedence: the market text is restored
		// and the saved W6600 request is resent unchanged, then the pending fields are cleared so
		// this runs once.
		if (pendingMarketIndex != -1
				&& !TextUtils.isEmpty(pendingCode)) {
			marketButton.setText(marketNames[pendingMarketIndex]);
			pendingMarketIndex = -1;

			PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(),
					pendingCode, this);
			lastTelegram = pendingCode;

			pendingCode = "";
		} else {
			// 預設選取第一項
			if (restoredFlag == false) {
				restoredFlag = false;
				// Without a restore, the index comes from the shared AccountDialog.marketIndex
				// when it is set (not -1), and is 0 otherwise.
				marketIndex = (AccountDialog.marketIndex != -1) ? AccountDialog.marketIndex
						: defaultIndex;
			}

			// Setting the text fires the watcher above, which may clear the screen and always
			// updates the currency selection.
			marketButton.setText(marketNames[marketIndex]);
		}
	}

	/**
	 * 依專戶代碼選取交割幣別
	 *
	 * @param name 專戶代碼
	 */
	private void selectCurrencyByName(String name) {
		String[] codes = tpParameters.getAccountTypeCodes();
		String[] names = tpParameters.getAccountTypeNames();
		String selected = "";

		// Maps the account code to its name through the parallel code and name arrays, then
		// selects that name's position in the settlement spinner. An unknown code changes nothing.
		for (int index = 0; index < codes.length; ++index) {
			if (codes[index].equals(name)) {
				selected = names[index];
			}
		}

		for (int index = 0, len = accountTypeNames.length; index < len; ++index) {
			if (accountTypeNames[index].equals(selected)) {
				( (Spinner) rootView
						.findViewById(ViewIds.go_sp_curr))
				.setSelection(index);
			}
		}
	}

	/** 市場別變更時更新相關欄位 **/
	protected void updateCurrencySelection() {
		if (orderConfig.getMode() != 0) {
			if (orderConfig.getMode() == 1) {

				View delegateType = rootView.findViewById(ViewIds.go_layout_customize2_delegate_type);

				// Mode 1: marketCode follows the button. The order class row shows only at market
				// index 1 with optionK, and with flagG 1 the conversion list is reset: index 0
				// gives the TWD-first order, index 1 the USD-first order, and other indexes keep
				// the current list.
				int index = selectedMarketIndex();

				marketCode = tpParameters.getMarketCodes()[index];
				if (orderConfig.isOptionK() == true && index == 1) {
					delegateType.setVisibility(View.VISIBLE);
				} else {
					delegateType.setVisibility(View.GONE);
				}

				if (orderConfig.getFlagG() == 1) {
					setCurrencyList(index);
				}
			} else if (orderConfig.getMode() == 2) {
				int index = selectedMarketIndex();
				boolean needUpdate = false;
				String currencyName = "--";

				if (tpParameters.getMARK_CURR() != null) {
					String currency[] = TPParameters.getInstance().getMARK_CURR();
					String marketTag[] = TPParameters.getInstance().getMarketCodes();

					// Mode 2 acts only when the market code really changes and was not empty. Slot
					// 1 then takes the market's currency from MARK_CURR, and stored settings for
					// the new market are loaded over the slots.
					if (!marketCode.equals(marketTag[index])
							&& !marketCode.equals("")) {
						needUpdate = true;
						marketCode = marketTag[index];
						currencyName = currency[index];
					}
				}

				if (needUpdate) {
					// 轉換幣別
					if (tpParameters.getCurrencyNames() != null && orderConfig.getFlagG() == 1 ) {
						rootView.findViewById(ViewIds.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);

						((TextView) rootView.findViewById(ViewIds.tv_curr_show1)).setText(currencyName);
						((TextView) rootView.findViewById(ViewIds.tv_curr_show2)).setText("--");
						((TextView) rootView.findViewById(ViewIds.tv_curr_show3)).setText("--");

						loadCurrencySettings();

					} else {
						rootView.findViewById(ViewIds.go_layout_customize3_currency_description).setVisibility(View.GONE);

					}

					updateGtcOptions();
				}
			}
		}
	}

	/** 依專戶別與市場別設定交割幣別選單 **/
	protected void updateCurrencyEnablement() {
		if ( orderConfig.getFlagF() == 1 ) {
			String currencyStr = accountTypeNames[selectedCurrencyIndex()];
			// 檢查是否為台幣專戶
			if (currencyStr.contains("台")) {
				// For a TWD account the market fixes the settlement currency and locks the
				// spinner. A market name containing 港 picks the first entry containing 人民, or else
				// one containing 港; one containing 美 picks the entry containing 美. In every other
				// case the spinner is enabled unless sell is checked.
				if (marketButton.getText().toString().contains("港")) {
					int id = indexOfCurrency("人民") != -1 ? indexOfCurrency("人民")
							: indexOfCurrency("港");
					currencySpinner.setSelection(id);
					currencySpinner.setEnabled(false);
				} else if (marketButton.getText().toString().contains("美")) {
					currencySpinner.setSelection(indexOfCurrency("美"));
					currencySpinner.setEnabled(false);
				} else if (!((RadioButton) rootView.findViewById(ViewIds.g_rb_sell)).isChecked()) {
					currencySpinner.setEnabled(true);
				}

			} else if (!((RadioButton) rootView.findViewById(ViewIds.g_rb_sell)).isChecked()) {
				currencySpinner.setEnabled(true);
			}
		}
	}

	/**
	 * Version 2 always takes this path. The common price view replaces the best-five panels only
	 * where usesPriceView says so, and priceView2 gets the latest quote and item either way.
	 */
	protected void updatePriceViewVisibility(boolean displayPriceView) {
		// true：顯示常用價格元件
		if (displayPriceView || orderConfig.getVersion() == 2) {

			if (usesPriceView()) {
				rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.VISIBLE);
				rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.GONE);
			}

			// 更新常用價格view
			if (priceView2 != null) {
				priceView2.onPriceSelected(currentItem, goItem);
			}
		}
	}

	/**
	 * '1' and '2' check only enabled buttons, so a side the item forbids stays unchecked, and the
	 * background changes only together with an enabled button. Any other value clears both with
	 * the listener detached, so buySellListener does not run, and sets the neutral background.
	 */
	protected void setBuySellSelection(String committed) {

		RadioButton buy = (RadioButton) rootView.findViewById(ViewIds.g_rb_buy);
		RadioButton sell = (RadioButton) rootView.findViewById(ViewIds.g_rb_sell);

		switch (committed) {
		case "1":

			if (buy.isEnabled()) {
				buy.setChecked(true);
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
			}

			if (sell.isEnabled()) {
				sell.setChecked(false); }
			break;
		case "2":

			if (buy.isEnabled()) {
				buy.setChecked(false);
			}

			if (sell.isEnabled()) {
				sell.setChecked(true);
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
			}
			break;
		default:

			buySellGroup.setOnCheckedChangeListener(null);
			buySellGroup.clearCheck();
			buySellGroup.setOnCheckedChangeListener(buySellListener);
			// 更新底色
			rootView.setBackgroundColor(getResources()
					.getColor(BaseTrade.backgroundNone));
			break;
		}

	}

	/**
	 * Uses priceView2 when it exists, otherwise colours the deal, buy and sell labels against
	 * yClose. Unless priceOnly is set, the time label shows hour:minute:second (empty if any part
	 * is null), and the price input is filled by priority: carried price, preset rule, deal,
	 * yClose, then the item's yClose.
	 */
	private void refreshStockView(STKItem item, boolean priceOnly)
	{
		if (priceView2 != null)
		{
			if (!((LinearLayout) priceView2).isShown())
			{
				((LinearLayout) priceView2).setVisibility(View.VISIBLE);
			}

			priceView2.onPriceSelected(item, goItem);
		}
		else
		{
			setPriceColoredText(item.yClose, item.deal, dealPriceView);
			setPriceColoredText(item.yClose, item.buy, buyPriceView);
			setPriceColoredText(item.yClose, item.sell, sellPriceView);
		}

		if (!priceOnly)
		{
			if (yCloseDateView != null)
			{
				String updatedTimeStr;
				try
				{
					updatedTimeStr = item.hour.concat(":").concat(item.minute).concat(":").concat(item.second);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					updatedTimeStr = "";
				}
				yCloseDateView.setTextColor(Color.WHITE);
				yCloseDateView.setText(updatedTimeStr);
			}

			if (yCloseView != null && !TextUtils.isEmpty(currentItem.yClose)) {
				yCloseView.setText(currentItem.yClose);
			}

			// A price carried in tradeAccounts[7] wins once and is then cleared, so later quote
			// refreshes fall through to the preset price or the market price.
			if (tradeAccounts != null && tradeAccounts.length > 7 && !tradeAccounts[7].equals(""))
			{
				priceInput.setText(tradeAccounts[7]);
				tradeAccounts[7] = "";
			}
			else if (orderOnly && accountInfo.isFeatureEnabled(1))
			{
				priceInput.setText(tradeUtility.buildMessage(item.deal, item.buy, item.sell, item.yClose, accountInfo));
			}
			else
			{
				// A deal of '0' counts as missing: deal '0' with yClose '15.2' fills 15.2.
				if ((item.deal != null && !item.deal.equals("")) && (!item.deal.equals("0"))) {
					priceInput.setText(item.deal);
				}else if ((item.yClose != null && !item.yClose.equals("")) && (!item.yClose.equals("0"))) {
					priceInput.setText(item.yClose);
				}else{
					priceInput.setText(goItem.yClose);
				}
			}
		}
	}

	/**
	 * Stops pushes while the page is hidden; onResume subscribes again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (bestFiveShown) {
			unsubscribeQuote();
		}
	}

	/**
	 * Works only with flagG 2 and an item loaded. A checked buy shows the panel, while sell or no
	 * side hides it. Line one is the price and volume value from formatWithSuffix combined with
	 * calcFee's fee through concatPair: in the item currency, or for a foreign-currency account
	 * converted to the settlement code chosen in the spinner. Line two is filled only for a TWD
	 * account and converts that sum to TWD.
	 */
	protected void updateAmountDisplay() {
		if (orderConfig.getFlagG() == 2 && goItem != null) {

			if (((RadioGroup) rootView.findViewById(ViewIds.go_SRG_BS)).getCheckedRadioButtonId() == ViewIds.g_rb_buy) {

				setPreAmountVisible(true);
				StringBuilder amount = new StringBuilder();
				String currencyStr = accountTypeNames[selectedCurrencyIndex()];

				String currentPrice = priceInput.getText().toString().trim();
				String currentVol = quantityInput.getText().toString().trim();

				if ((goItem != null) && (!currentPrice.equals("")) && (!currentPrice.equals("--")) && (!currentVol.equals(""))) {
					String tempPrice = tradeUtility.formatWithSuffix(4, currentPrice, currentVol);

					// 計算手續費
					String fee = calcFee(4, tempPrice, goItem.feeRate, goItem.minFee);

					String preCurrLabel = tradeUtility.concatPair(tempPrice, fee);

					// 外幣專戶
					if (currencyStr.contains("外")) {
						String fromCurrCode = goItem.currency;
						String toCurrCode = goItem.settleCurrencyCodes[currencySpinner.getSelectedItemPosition()];

						String currNum = convertAmount(6, fromCurrCode, toCurrCode, preCurrLabel, false);

						amount.append(toCurrCode).append(" ").append(currNum);

					} else {

						amount.append(goItem.currency);
						amount.append(" ").append(tradeUtility.formatLevel(4, preCurrLabel));
					}
				}else {
					amount.append(" ").append("");
				}

				preAmount1.setText(amount.toString());

				// 帳戶幣別為台幣
				amount = new StringBuilder();
				if (currencyStr.contains("台")) {
					if ((goItem != null) && (!currentPrice.equals(""))
							&& (!currentPrice.equals("--"))
							&& (!currentVol.equals(""))) {
						String tempPrice = tradeUtility.formatWithSuffix(4, currentPrice, currentVol);

						// 計算手續費
						String fee = calcFee(4, tempPrice, goItem.feeRate, goItem.minFee);

						String fromCurrCode = goItem.settleCurrencyCodes[currencySpinner.getSelectedItemPosition()];

						String preCurrLabel = convertAmount(6, fromCurrCode, "TWD", tradeUtility.concatPair(tempPrice, fee), true);

						amount.append("TWD").append(" ").append(preCurrLabel);

					} else {

						amount.append(" ").append("");
					}

				} else {

					amount.append("");
				}

				preAmount2.setText(amount.toString());

			} else {
				setPreAmountVisible(false);
			}
		}
	}

	/**
	 * The default price is the item's now price when it is present and not '0', otherwise its
	 * yClose; a failure while formatting leaves the input empty.
	 */
	protected void fillDefaultPrice() {

		try{

			if (goItem.nowPrice != null
					&& goItem.nowPrice.length() > 0
					&& !goItem.nowPrice.equals("0")) {
				priceInput.setText(tradeUtility.formatLevel(4,goItem.nowPrice));
			} else {
				priceInput.setText(tradeUtility.formatLevel(4,goItem.yClose));
			}

		} catch (Exception e){
			priceInput.setText("");
		}

	}

	private void restoreSavedInput() {
		if (!savedPrice.equals("")) {
			priceInput.setText(savedPrice);
		}
		if (!savedVolume.equals("")) {
			quantityInput.setText(savedVolume);
		}
	}

	/**
	 * Applies the preset volume only when orderOnly and setting 5 are both on. In the HK market
	 * the given count is multiplied by setting 13 (1 when empty), so '2' and '500' give 1000;
	 * elsewhere setting 13 is used as it is. A count that is not a number counts as 1.
	 */
	private void fillVolumeFromUnit(String fixed) {
		if (orderOnly && accountInfo.isSetting5Enabled())
		{
			int quantity;
			try
			{
				quantity = Integer.parseInt(fixed);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				quantity = 1;
			}

			if (isHongKongMarket())
			{
				quantity *= (!TextUtils.isEmpty(accountInfo.getSetting13()) ? Integer.parseInt(accountInfo.getSetting13()) : 1);
				quantityInput.setText(String.valueOf(quantity));
			}
			else
			{
				quantityInput.setText(accountInfo.getSetting13());
			}
		}
	}

	/**
	 * Sends W1601 only when the confirm step has set cancelling and the volume is still present.
	 * The volume is blanked right after the request is built, so a second call cannot send the
	 * same order. Otherwise it reports the send failure, or the signing failure when
	 * prepareOrderParams set signFailed.
	 */
	private void submitOrder() {

		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		if (cancelling == true && !tradeInfo.getVolume().equals("")) {
			String request = TradeRequestBuilder.buildW1601DefaultRequest(userInfo,
					tradeInfo, CommonInfo.getProductCode(), DeviceConfig.phoneImei, AppConfigHelper.getServerTime(), accInfo.getBrokerId());

			tradeInfo.setVolume("");

			selectedIndex = PublishTelegram.getInstance()
					.sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(),
							request, this);
		} else {

			String err = com.drateto.securities.object.Message.getInstance().getMessageOrDefault("ORDER_SEND_TP_FAILED_MSG",
					"下單程序失敗，請確認您的下單條件是否正確!!");

			if (signFailed) {
				err =
						com.drateto.securities.object.Message.getInstance().getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG",
								 "下單程序失敗，簽章異常!!");
			}
			showMessage(err);
			resetConfirmButton();
			dismissProgress();
		}
	}

	@SuppressLint("InflateParams")
	private void setupCurrencyPopup() {
		View currencyPopView = LayoutInflater.from(activity).inflate(
				LayoutIds.market_pop_window, null);
		currencyPopup = new PopupWindow(currencyPopView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		currencyPopup.setOutsideTouchable(true);
		currencyPopup.setBackgroundDrawable(new ColorDrawable(
				getContext().getResources().getColor(
						android.R.color.transparent)));
		ListView lvCurrencyList = (ListView) currencyPopView
				.findViewById(ViewIds.listView1);

		BaseAdapter adapterCurrencyList = new BaseAdapter() {
			@Override
			public int getCount() {
				return currencyAccountNames.length;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				View rowView = LayoutInflater.from(activity).inflate(
						LayoutIds.market_pop_window_textview, null);

				final TextView textview = (TextView) rowView
						.findViewById(ViewIds.textview);
				textview.setText(currencyAccountNames[position]);
				textview.setGravity(Gravity.CENTER);
				textview.setPadding(0, 0, 0, 0);

				// 選到的欄位就顯示水藍色背景
				if (currencyButton.getText().toString()
						.equals(currencyAccountNames[position])) {
					rowView.setBackgroundColor(Color.parseColor("#0C8BCF"));
					textview.setTextColor(Color.WHITE);
				} else {
					rowView.setBackgroundColor(Color.parseColor("#D8D8D8"));
					textview.setTextColor(Color.BLACK);
				}

				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						currencyButton.setText(textview.getText());

						currencyPopup.dismiss();

						// 更新交割幣別選單
						updateCurrencyEnablement();

						// 更新交易金額摘要
						updateAmountDisplay();
					}
				});

				return rowView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}
		};

		lvCurrencyList.setAdapter(adapterCurrencyList);

	}

	@SuppressLint("InflateParams")
	private void setupMarketPopup() {
		View marketPopView = LayoutInflater.from(activity).inflate(
				LayoutIds.market_pop_window, null);
		marketPopup = new PopupWindow(marketPopView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marketPopup.setOutsideTouchable(true);
		marketPopup.setBackgroundDrawable(new ColorDrawable(
				getContext().getResources().getColor(
						android.R.color.transparent)));
		((ListView) marketPopView.findViewById(ViewIds.listView1)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return marketNames.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View rowView = LayoutInflater.from(activity).inflate(
						LayoutIds.market_pop_window_textview, null);

				final TextView textview = (TextView) rowView.findViewById(ViewIds.textview);
				textview.setText(marketNames[position]);
				if (orderConfig.getMode() == 1) {
					textview.setGravity(Gravity.CENTER);
					textview.setPadding(0, 0, 0, 0);
				}

				// 選到的欄位就顯示水藍色背景
				if (marketButton.getText().toString().equals(marketNames[position])) {
					rowView.setBackgroundColor(Color.parseColor("#0C8BCF"));
					textview.setTextColor(Color.WHITE);
				} else {
					rowView.setBackgroundColor(Color.parseColor("#D8D8D8"));
					textview.setTextColor(Color.BLACK);
				}

				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!TextUtils.equals(textview.getText().toString(), marketButton.getText().toString())) {
							uiHandler.sendEmptyMessage(3);
						}
						marketButton.setText(textview.getText());
						marketIndex = position;
						marketPopup.dismiss();
						onMarketChanged();
						if (marketIndex == 1 && CommonInfo.usQuoteType.equals("0")) {
							rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
						} else {
							rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.VISIBLE);
						}
					}
				});

				return rowView;
			}
		});
	}

	/** Runs after a market is picked from the market popup; pages with their own market views update them here. */
	protected void onMarketChanged() {
	}

	/** Runs once the page's views are laid out (onActivityCreated); pages that compute from the filled fields do it here. */
	protected void onLayoutReady() {
	}

	private void hideNowPriceAll(boolean isYCloseExtraShow) {

		rootView.findViewById(ViewIds.go_layout_nowprice_all).setVisibility(
				View.GONE);
	}

	/**
	 * OK picks the password step from config. Hide mode 1 with a stored flag for the account reads
	 * the stored trade password and sends at once; without the flag it asks for the password. A
	 * nonzero check mode asks for a transaction password, and otherwise the order is sent
	 * directly. Cancel or back only resets the confirm button.
	 */
	private void showConfirmDialog(final View layout) {

		alertDialog = (CustomDialog) DialogHelper.with(activity)
				.setView(layout)
				.setTitle("委託確認")
				.setCancelable(false)
				.setPositiveButton(ACCInfo
						.getMessage("OK"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cancelling guard makes a second tap on OK a no-op while
								// an order is in flight.
								if (!cancelling) {
									cancelling = true;
									if (TPParameters.getInstance().getHideTradeDialogMode() == 1) {
										String subAccount = PrefStore.buildKey("HideTradeDialog", userGroup.getCurrentUser().getAccountId());

										if (CertificateUtils.readData(activity, subAccount) != null) {
											byte[] raw = CertificateUtils.readData(activity, PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getAccountId()));

											tradeInfo.setTradePassword(FileStorage.toText(raw));
											onTradeReady();
										} else {
											showTradePasswordDialog();
										}
									} else if (TPParameters.getInstance().getPasswordCheckMode() != 0) {
										showTransactionPasswordDialog();
									} else {
										onTradeReady();
									}
								}
							}
						})
						.setNegativeButton(labelProperties.getProperty("CANCEL", ""),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										resetConfirmButton();
									}
								})
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											resetConfirmButton();
										}
										return false;
									}
								}).create();

		alertDialog.show();
	}

	/**
	 * Stores the market index and the typed text in accInfo for the query screen before it opens.
	 */
	private void requestStockQuery() {
		UserGroup ug = UserGroup.getInstance();
		ug.setCurrentDetail(2, ug.getCurrentUser().getGoldDetail());

		int intMarket = selectedMarketIndex();

		accInfo.goSearchMarketSelect = intMarket;
		// 暫存選取項目
		accInfo.goSearchItemText = itemCodeInput.getText().toString();
		tradeUtility.showFunction(activity, "@QRYGSTK", functionCallback);
	}

	/**
	 * Rounds the price down to a multiple of its tick. With tick 0.05, '10.07' has remainder 0.02
	 * and becomes '10.05'; '10.05' has remainder 0 and comes back with its text unchanged.
	 */
	private String roundToTick(String price){
		String seriesStr = resolveTick(price,goItem);

		BigDecimal tick = new BigDecimal(seriesStr);
		BigDecimal value = new BigDecimal(price);
		BigDecimal remainder = value.remainder(tick);
		String remainderText = remainder.stripTrailingZeros().toPlainString();

		if(!remainderText.matches("^[0]+(\\.[0]+)?$")){
			price = value.subtract(remainder).stripTrailingZeros().toPlainString();
		}
		return price;
	}

	/**
	 * Searches only when the typed code differs from the last searched one, and the check is case
	 * sensitive, unlike onBackgroundTap's.
	 */
	protected void onSearchSubmit() {
		String code = itemCodeInput.getText().toString();
		if (!TextUtils.isEmpty(code) && code.length() >= 1) {
			if (!TextUtils.equals(code, searchedCode)) {
				onStockCodeEntered(itemCodeInput.getText().toString());
			}
		}
	}

	/**
	 * A restored code is put back in the box. Touching the box hides the status icon and, with the
	 * preset volume rule on, clears the screen. Every editor action except Previous submits the
	 * search, and for other actions the Enter key does.
	 */
	protected void bindItemInput() {
		itemCodeInput = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
		itemCodeInput.setActivity(activity);
		itemCodeInput.keyboardHideListener = this;
		LinearLayout confirmLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_comfirm);
		itemCodeInput.setActivityRootView(confirmLayout);

		if (!TextUtils.isEmpty(stockText)) {
			itemCodeInput.setText(stockText);
		}
		itemCodeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (stockStatusIcon != null) {
					stockStatusIcon.setVisibility(View.GONE);
				}
				if (orderOnly && accountInfo.isSetting5Enabled()) {
					uiHandler.sendEmptyMessage(3);
				}
				return false;
			}
		});
		itemCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_DONE:
					onSearchSubmit();
					break;
				case EditorInfo.IME_ACTION_PREVIOUS:
					break;
				default:
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						onSearchSubmit();
					}
				}
				return false;
			}
		});
	}


	/**
	 * Type 0 selects the TWD-first order and 1 the USD-first order; other values keep the current
	 * list. The first code fills slot 1, and slots 2 and 3 reset to '--'.
	 */
	private void setCurrencyList(int currencyType) {
		if (currencyType == 0) {
			currencyCodes = currencyCodesTwd;
		} else if (currencyType == 1) {
			currencyCodes = currencyCodesUsd;
		}
		setCurrencyField(0, currencyCodes[0]);
		setCurrencyField(1, "--");
		setCurrencyField(2, "--");
	}

	protected void setPreAmountVisible(boolean visible) {
		View preAmount = (LinearLayout) rootView
				.findViewById(ViewIds.go_layout_customize3_preamount);
		if (visible) {
			if (preAmount != null) {
				preAmount.setVisibility(View.VISIBLE);
			}
		} else {
			if (preAmount != null) {
				preAmount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets the step labels to the defaults, '0.001' for price and '1' for volume, and shows the
	 * currency panel for flagG 1 or the estimate panel for flagG 2.
	 */
	protected void refreshFieldVisibility() {
		if (orderConfig.getVersion() == 0) {
			nowPriceView = null;
		}

		priceIntervalView.setText(String.valueOf(priceStep));
		volIntervalView.setText(String.valueOf(volumeStep));

		if (orderConfig.getFlagG() == 0) {
			rootView.findViewById(ViewIds.go_layout_customize3_currency_description)
			.setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_customize3_preamount)
			.setVisibility(View.GONE);
		} else if (orderConfig.getFlagG() == 1) {
			rootView.findViewById(ViewIds.go_layout_customize3_currency_description)
			.setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_customize3_preamount)
			.setVisibility(View.GONE);
		} else if (orderConfig.getFlagG() == 2) {
			rootView.findViewById(ViewIds.go_layout_customize3_currency_description)
			.setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_customize3_preamount)
			.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the tick of the first band containing the price, bounds included, or else goItem's
	 * series, or else 0.01. An empty price skips the bands.
	 */
	private String resolveTick(String price, TickSizeTable item) {
		String defaultTick = "0.01";
		if (price == null || price.trim().equals("")) {
			return !goItem.series.equals("") ? goItem.series : defaultTick;
		}
		for (TickInfo i : item.tickInfos) {
			if (i.isInRangeWithBound(price, true)) {
				return i.tick;
			}
		}
		return !goItem.series.equals("") ? goItem.series : defaultTick;
	}

	/**
	 * Today plus the given months, as yyyy/MM/dd text.
	 */
	private String formatDate(int periods) {
		return DateUtil.formatDate("yyyy/MM/dd", DateUtil.addMonths(periods));
	}

	/**
	 * AON and GTC rows apply only to the US market with flagH 1. The GTC date starts at the month
	 * limit, or today when there is none, and AON is offered unless the config property
	 * DO_NOT_NEED_AON is Y. Everywhere else both rows are hidden and aonAvailable is false.
	 */
	private void updateGtcOptions() {

		if (orderConfig.getFlagH() == 1
				&& isUsMarket()) {

			rootView.findViewById(ViewIds.go_layout_customize4_aon).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_customize4_gtc).setVisibility(View.VISIBLE);

			TextView gtcDateView = (TextView) rootView.findViewById(ViewIds.go_tv_gtc_date);
			setGtcDate(gtcDateView);

			gtcDateView.setOnClickListener(gtcDateListener);

			String doNotNeedAon = AppConfigHelper.getConfigProperties(getActivity()).getProperty("DO_NOT_NEED_AON");

			if ((!TextUtils.isEmpty(doNotNeedAon)) && doNotNeedAon.equalsIgnoreCase("Y")) {
				setAonOption(false);
				aonAvailable = false;
			} else {
				setAonOption(true);
				aonAvailable = true;
			}

		} else {

			rootView.findViewById(ViewIds.go_layout_customize4_aon).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_customize4_gtc).setVisibility(View.GONE);

			aonAvailable = false;

		}
	}

	/**
	 * Showing the option selects AON by default, and the group listener keeps aonChecked in step
	 * with later changes.
	 */
	private void setAonOption(boolean show) {
		if (show) {
			if (!rootView.findViewById(ViewIds.go_layout_customize4_aon).isShown()) {
				rootView.findViewById(ViewIds.go_layout_customize4_aon).setVisibility(View.VISIBLE);
			}

			TextView aonButton = (RadioButton) rootView.findViewById(ViewIds.go_rb_aon);
			TextView anyButton = (RadioButton) rootView.findViewById(ViewIds.go_rb_any);
			aonButton.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_AON"));
			anyButton.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_ANY"));
			aonButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
			anyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);

			RadioGroup aonGroup = (RadioGroup) rootView.findViewById(ViewIds.go_rg_aon);
			aonGroup.check(ViewIds.go_rb_aon);
			aonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					aonChecked = checkedId == ViewIds.go_rb_aon;
				}
			});

			aonChecked = aonGroup.getCheckedRadioButtonId() == ViewIds.go_rb_aon;
		} else {
			if (rootView.findViewById(ViewIds.go_layout_customize4_aon).isShown()) {
				rootView.findViewById(ViewIds.go_layout_customize4_aon).setVisibility(View.GONE);
			}
		}
	}


	private String convertAmount(int priceNumFormatLevel,String fromCurrCode, String toCurrCode, String currNum,
			boolean isToTWDthenFormat) {
		// When the codes are equal the amount comes back unformatted. Otherwise the first rate row
		// containing 'to,from,' gives the factor: 'TWD,USD,.5' leaves '.5', which becomes '0.5'.
		// When no row matches, the amount is formatted but not converted.
		if (fromCurrCode.equals(toCurrCode)) {
			return currNum;
		}
		// 匯率資料格式為「目標幣別,來源幣別,匯率」
		String compareFormat = toCurrCode + "," + fromCurrCode + ",";
		// 訂出相對應的轉換因子
		for (int i = 0; i < goItem.exchangeRates.length; i++) {

			if (goItem.exchangeRates[i].contains(compareFormat)) {
				String priceInfos = goItem.exchangeRates[i].replace(compareFormat, "");

				// 若換算因子以「.」開頭，先補上一個「0」
				if(priceInfos.indexOf(".") == 0)
				{
					priceInfos = "0" + priceInfos;
				}

				currNum = tradeUtility.formatWithSuffix(priceNumFormatLevel,currNum, priceInfos);

				break;
			}
		}
		if(isToTWDthenFormat){
			return tradeUtility.formatLevel(0,currNum);
		} else{
			return tradeUtility.formatLevel(4,currNum);
		}

	}

	/**
	 * The item's buySellType limits the sides: 'B' forces buy, 'S' forces sell, 'BS' enables both
	 * and keeps the current check, and any other value disables and clears both.
	 */
	protected void updateBuySellEnabled() {
		RadioButton buyButton = (RadioButton) rootView.findViewById(ViewIds.g_rb_buy);
		RadioButton sellButton = (RadioButton) rootView.findViewById(ViewIds.g_rb_sell);

		// 依商品可交易方向設定買賣鈕
		if (goItem != null) {
			switch (goItem.buySellType) {
			case "B":
				buyButton.setEnabled(true);
				buyButton.setChecked(true);
				sellButton.setEnabled(false);
				sellButton.setChecked(false);
				break;
			case "S":
				buyButton.setEnabled(false);
				buyButton.setChecked(false);
				sellButton.setEnabled(true);
				sellButton.setChecked(true);
				break;
			case "BS":
				buyButton.setEnabled(true);
				sellButton.setEnabled(true);
				break;
			default:
				buyButton.setEnabled(false);
				buyButton.setChecked(false);
				sellButton.setEnabled(false);
				sellButton.setChecked(false);
				break;
			}
		}
	}

	/**
	 * Shows and returns the tick for the current price text.
	 */
	private String refreshPriceInterval()
	{
		String newTick = resolveTick(priceInput.getText().toString(), goItem);

		priceIntervalView.setText(newTick);

		return newTick;
	}

	/**
	 * A now price that is all zeros, such as '0.00', or empty shows '--'.
	 */
	protected void updateNowPriceView(TickSizeTable item,View layout){
		String priceString = "--";

		if (!(item.nowPrice == null || item.nowPrice.trim().equals(""))) {
			if (!item.nowPrice.matches("^[0]+(\\.[0]+)?$")) {
				priceString = tradeUtility.formatLevel(4, item.nowPrice);
			}

			if (nowPriceView != null)
			{
				nowPriceView.setText(priceString);
			}
		} else {
			if (nowPriceView != null)
			{
				nowPriceView.setText("--");
			}
		}
	}

	/**
	 * Tick label comes from the tick table at the current price when the item has one, otherwise
	 * from the item's series; with neither, the price input is cleared.
	 */
	private void refreshPriceDisplay(TickSizeTable item){
		if (item.hasTicks()) {
			refreshPriceInterval();
		} else if (!TextUtils.isEmpty(item.series)) {
			priceIntervalView.setText(item.series);
		} else {
			priceInput.setText("");
		}
	}

	/**
	 * A volume carried in tradeAccounts[2] is used once and then cleared. Otherwise the volume
	 * defaults to the item unit, and a preset volume may override it.
	 */
	protected void applyItemDetails(TickSizeTable item)
	{
		// 成交單位
		((TextView) rootView.findViewById(ViewIds.TV_UNIT_INTERVAL)).setText(item.unit);
		// 初始化委託數量
		if (tradeAccounts == null || TextUtils.isEmpty(tradeAccounts[2]))
		{
			// fillVolumeFromUnit may then replace the unit with the preset volume.
			quantityInput.setText(item.unit);
			fillVolumeFromUnit(item.unit);
		}
		else
		{
			String fixed = tradeAccounts[2];
			quantityInput.setText(fixed);
			tradeAccounts[2] = "";

			if (goDataPending)
			{
				fillVolumeFromUnit(fixed);
				goDataPending = false;
			}
		}
	}

	/**
	 * A yClose of '0' or empty shows the GO_NO_YCLOSE message. An 8-character productType is shown
	 * as yyyy/MM/dd, other values as they are, and '----' when empty. The date label is written
	 * only in version 2.
	 */
	protected void updateYCloseDisplay(TickSizeTable item,View layout)
	{
		String dateString;
		String priceString;

		priceString = tradeUtility.formatLevel(4,item.yClose);
		if (item.yClose.equals("0") || item.yClose.equals(""))
		{
			priceString = ACCInfo
					.getMessage("GO_NO_YCLOSE");
		}
		if (item.productType == null || item.productType.equals(""))
		{
			dateString = "----";
		}
		else
		{
			dateString = item.productType;
			if (dateString.length() == 8)
			{
				dateString = item.productType.substring(0, 4) + "/"
				+ item.productType.substring(4, 6) + "/"
				+ item.productType.substring(6, 8);
			}
		}

		yCloseView.setText(priceString);

		if (orderConfig.getVersion() == 2)
		{
			yCloseDateView.setText(dateString);
		}
	}

	/**
	 * The stored setting, keyed by broker id plus market code plus 'CURRSET', is an '@'-joined
	 * list: 'USD@HKD' fills slots 1 and 2. It is read only when there are no carried values or
	 * capBuyDefault is set.
	 */
	private void loadCurrencySettings() {
		// 讀取帳戶與市場所存的轉換幣別設定
		String key = ACCInfo.getInstance().getBrokerId()
				+ marketCode + "CURRSET";
		if ((tradeAccounts == null || capBuyDefault) && FileStorage.hasFile(getActivity(), key)) {
			byte[] temp = AppConfigHelper
					.readFile(getActivity(), key);

			if (temp != null) {
				String set =
						AppConfigHelper.decodeBytes(
								temp);
				String[] sets = set.split("@");
				for (int i = 0; i < sets.length; i++) {
					setCurrencyField(i, sets[i]);
				}
			}
		}
	}

	/**
	 * Static hand-off read by the next onCreateView.
	 */
	public static void setPendingGoData(String[] values) {
		pendingGoData = values;
	}

	/**
	 * The colour shows the move against yClose: above, below and equal each get their own colour,
	 * and an empty or '0' price shows ' -- ' with no click action. A yClose that is not a number
	 * counts as 0, so any positive price reads as above.
	 */
	private void setPriceColoredText(String yClose, String price, TextView target)
	{
		float yCloseValue;
		float priceValue = 0.0f;

		// 參考價
		if (yClose != null) {
			try {
				if (!yClose.equals("") && !yClose.equals("0")) {
					yCloseValue = Float.parseFloat(yClose);
				} else {
					yCloseValue = 0.0f;
				}
			} catch (Exception e) {
				e.printStackTrace();
				yCloseValue = 0.0f;
			}
		} else {
			yCloseValue = 0.0f;
		}
		if (price == null || price.equals("") || price.equals("0")) {
			target.setTextColor(0xFFFFA500);
			target.setText(" -- ");
		} else {
			try {
				priceValue = Float.parseFloat(price);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 與參考價比較決定顏色
			if (yCloseValue < priceValue) {
				target.setTextColor(0xFFFF0000);
			} else if (yCloseValue > priceValue) {
				target.setTextColor(0xFF006600);
			} else {
				target.setTextColor(0xFFFFA500);
			}

			target.setText(price);
			target.setOnClickListener(textClickListener);
		}
	}

	/**
	 * Empties item state and inputs: yClose, prices, code, name and price. Volume gets the preset
	 * volume under orderOnly with setting 5, and empty otherwise. Pushes are dropped when
	 * best-five is shown, and goItem and currentItem are set to null, so callers must null-check
	 * them afterwards.
	 */
	protected void clearViewData() {
		DebugLog.log("clearViewData");

		if (orderOnly && accountInfo.isFeatureEnabled(0)) {
			setBuySellSelection(String.valueOf(accountInfo.getOrderSide() - 1));
		}

		String fixed = "";
		if (orderOnly && accountInfo.isSetting5Enabled())
		{
			fixed = accountInfo.getSetting13();
		}

		yCloseView.setText("--");
		yCloseView.setTextColor(Color.WHITE);

		if (yCloseDateView != null) {
			yCloseDateView.setText("----");
			yCloseDateView.setTextColor(Color.WHITE);
		}

		if (nowPriceView != null) {
			nowPriceView.setText("--");
		}
		if (buyPriceView != null) {
			buyPriceView.setText("--");
			buyPriceView.setTextColor(Color.WHITE);
		}
		if (sellPriceView != null) {
			sellPriceView.setText("--");
			sellPriceView.setTextColor(Color.WHITE);
		}
		if (dealPriceView != null) {
			dealPriceView.setText("--");
			dealPriceView.setTextColor(Color.WHITE);
		}

		itemCodeInput.setText("");
		searchedCode = "";
		itemNameView.setText("");
		itemNameView.postInvalidate();
		priceInput.setText("");
		quantityInput.setText(fixed);

		if (bestFiveView != null) {
			bestFiveView.setItemData(new STKItem());
			bestFiveView.invalidate();
		}

		if (bestFiveShown) {
			if (NetworkManager.getInstance().containsPushListener(pushListener)) {
				NetworkManager.getInstance().removePushListener(pushListener);
			}
		}

		currentItem = null;
		goItem = null;

		if (priceView2 != null) {
			priceView2.onClose();
		}

		refreshFieldVisibility();
		((TextView) rootView.findViewById(ViewIds.tv_spreadsheet)).setText("");
	}

	/**
	 * submitting blocks a second confirm while one is open; it is set before validation and
	 * cleared when validation fails. A market the account does not have is refused. With optionN,
	 * an amount at or above the item's alert amount shows the item's alert before the normal
	 * confirm dialog.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onConfirmClick(){

		if (submitting) {
			ToastUtil.show(
					activity, ACCInfo
					.getMessage("ORDER_PROCESSING_MESSAGE"));
			return;
		}

		if (!isAccountAvailable()) {
			showMessage(ACCInfo
					.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
			return;
		}

		submitting = true;

		// 是否輸入了正確資料
		if (!validateOrder()) {
			submitting = false;
			return;

		}

		tradeInfo = buildTradeInfo(rootView);

		confirmView = LayoutInflater.from(activity).inflate(
				LayoutIds.accounts_check, null);

		// 設定背景色
		if (tradeInfo.getBuySell().trim().equals("B")) {
			confirmView.setBackgroundColor(TradeUtility.getBuyColor());
		} else if (tradeInfo.getBuySell().trim().equals("S")) {
			confirmView.setBackgroundColor(TradeUtility.getSellColor());
		}

		((TextView) confirmView.findViewById(ViewIds.TV_Data))
		.setTextColor(Color.BLACK);

		if (orderConfig.getMode() == 0) {
			if (((RadioButton) rootView.findViewById(ViewIds.RB_CURRENCY_NT)).isChecked()) {
				tradeInfo.setCurrencyText(((RadioButton) rootView
						.findViewById(ViewIds.RB_CURRENCY_NT))
						.getText().toString());
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_CURRENCY_MUT))
					.isChecked()) {
				tradeInfo.setCurrencyText(((RadioButton) rootView
						.findViewById(ViewIds.RB_CURRENCY_MUT))
						.getText().toString());
			}

		} else if (orderConfig.getFlagG() == 2) {
			String unit = ((Spinner) rootView.findViewById(ViewIds.go_sp_curr)).getSelectedItem().toString();
			tradeInfo.setCurrencyText(unit);
		}

		String payload = buildTradeConfirmPayload();

		TextView dataView = (TextView) confirmView
				.findViewById(ViewIds.TV_Data);
		dataView.setText(payload);

		LinearLayout ln = (LinearLayout) confirmView
				.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) ln.getParent()).removeView(ln);

		if (orderConfig.isOptionN() && isAmountAboveLimit()) {
			showOrderConfirm(confirmView);
		} else {
			showConfirmDialog(confirmView);
		}

	}

	/**
	 * 下單前檢查欄位資料
	 *
	 * @return boolean 下單檢查條件是否正確
	 */
	private boolean validateOrder() {
		String price = priceInput.getText().toString().trim();
		if (goItem == null) {
			showMessage(ACCInfo
					.getMessage("GO_NO_GITEM"));
			return false;
		}
		// A tag is required, and only a search or an item reply sets one. The price must be a
		// non-zero plain decimal: '0.00' and '' ask for a price, while '1.2.3' and '-1' get a
		// format error.
		if ( itemCodeInput.getTag() != null ) {
			String tag = itemCodeInput.getTag().toString();
			if (tag == null || tag.equals("")) {
				showMessage(ACCInfo
						.getMessage("GO_GITEM_W"));
				return false;
			} else {
				if ( (!price.equals("")) && (!price.matches("^[0]+(\\.[0]+)?$")) ) {
					if ( !price.matches("^\\d+(\\.\\d+)?$") ) {
						showMessage(ACCInfo
								.getMessage("FO_P_EMPTY"));
						return false;
					}
				}
				else {
					showMessage(ACCInfo
							.getMessage("O_P_EMPTY"));
					return false;
				}
			}
		} else {
			showMessage(ACCInfo
					.getMessage("GO_GITEM_W"));
			return false;
		}
		String volume = quantityInput.getText().toString().trim();
		if (volume.equals("")
				|| Integer.parseInt(volume) < 1) {
			showMessage(ACCInfo
					.getMessage("O_Q_EMPTY"));
			return false;
		}
		int v_vol = Integer.parseInt(volume);
		// 委託數量需為交易單位的倍數
		if ((goItem.unit != null && (!goItem.unit.equals(""))) && (goItem.unit.matches("^\\d+(\\.[0]+)?$"))){
			if ((v_vol % Integer.parseInt(goItem.unit)) > 0){

				showMessage("委託數量需為" + goItem.unit + "的倍數");
				return false;
			}

		}

		if (tpParameters.getCurrencyNames() != null && orderConfig.getFlagG() == 1) {
			String convertCurrency = currencyShow1.getText().toString();
			if (convertCurrency.equals("")) {
				showMessage(ACCInfo
						.getMessage("O_CURR_EMPTY"));
				return false;
			}
		}
		// 委託幣別
		if (orderConfig.getMode() == 0) {
			if (((RadioGroup) rootView.findViewById(ViewIds.go_SRG_currency))
					.getCheckedRadioButtonId() == -1) {
				showMessage(ACCInfo
						.getMessage("GO_NO_CURR"));
				return false;
			}
		}
		// 買賣別
		if (!((RadioButton) rootView.findViewById(ViewIds.g_rb_buy)).isChecked()
				&& !((RadioButton) rootView.findViewById(ViewIds.g_rb_sell))
				.isChecked()) {
			showMessage(ACCInfo
					.getMessage("請選擇買賣別!!"));
			return false;
		}

		if (orderConfig.getFlagH() == 1) {
			// An AON order below the configured AON_LIMIT volume is refused; a limit that is not a
			// number or not positive turns the check off.
			if (aonChecked && tpLibAdapter.getLoginHelper().getValue("AON_LIMIT") != null) {
				String limit = ((String[]) tpLibAdapter.getLoginHelper()
						.getValue("AON_LIMIT"))[0];
				int temp;
				try {
					temp = Integer.parseInt(limit);
				} catch (Exception e) {
					e.printStackTrace();
					temp = 0;
				}

				if (temp > 0 && Integer.parseInt(volume) < temp) {
					showMessage(ACCInfo
							.formatMessage(
									"GO_ORDER_AMOUNT_UNDER_AON_LIMIT", limit));
					return false;
				}
			}
		}


		// With CA enabled, a missing certificate fails validation. REDIRECT_CAAPPLY 'Y' starts
		// LoginController with a new TPLoginInfo; otherwise a dialog reports that no certificate
		// exists.
		boolean certAvailable = true;
		if (userInfo.getGoldDetail().isCaEnabled())
		{
			certAvailable = CertSignFacade.checkCertAvailable(activity, accInfo.getBrokerId(),
					userInfo.getAccountId());

			if (!certAvailable)
			{
				String certErrMsg = null;
				// 取得券商自訂的憑證申請導向設定
				if (tpLibAdapter.getLoginHelper().containsKey("REDIRECT_CAAPPLY"))
				{
					certErrMsg = ((String[]) (tpLibAdapter.getLoginHelper()
							.getValue("REDIRECT_CAAPPLY")))[0];
				}

				if ( (certErrMsg != null) && certErrMsg.equals("Y"))
				{
					TPLoginInfo info = new TPLoginInfo();
					info.SN = "G:" + accInfo.getBrokerId() + CommonInfo.getSnSuffix();
					info.TimeMargin = AppConfigHelper.getServerTime();
					info.PhoneModel = DeviceConfig.phoneModel;
					info.PhoneIMEI = DeviceConfig.phoneImei;

					TPLibAdapter adapter = tpLibAdapter;
					LoginController controller = new LoginController(
							adapter.getLoginHelper(), info,
							adapter.loginCallback);
					controller.start();
				}
				else
				{
					showCertificateNotExistDialog();
				}
			}
		}

		return certAvailable;
	}

	/**
	 * Warns about a large amount. OK continues to the normal confirm dialog and Cancel clears
	 * submitting. No dialog appears when goItem or its currency is null.
	 */
	private void showOrderConfirm(final View layout){
		if((goItem == null) || (goItem.currency == null) )	{
			return;
		}

		// 下單詢問提示
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("下單提示");
		builder.setMessage(goItem.alertMessage);
		builder.setPositiveButton(
				ACCInfo
				.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						showConfirmDialog(layout);
					}
				});

		builder.setNegativeButton(
				ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						submitting = false;
					}
				});

		builder.show();

	}

	/**
	 * Null becomes '--'. Indexes 0 to 2 also update the matching label, and every index is stored
	 * in currencyFields.
	 */
	private void setCurrencyField(int index, String value) {
		value = (value == null) ? "--" : value;
		if (index == 0) {
			currencyShow1.setText(value);
		} else if (index == 1) {
			currencyShow2.setText(value);
		} else if (index == 2) {
			currencyShow3.setText(value);
		}

		currencyFields.put(index, value);
	}

	private void initGtcCalendar(int maxPeriod) {
		// 初始日期為本日
		gtcCalendar = Calendar.getInstance();
		if (maxPeriod > 0) {
			gtcCalendar.add(Calendar.MONTH, maxPeriod);
		}
	}

	/**
	 * Default GTC date: the month limit ahead, or today when there is no limit.
	 */
	private void setGtcDate(TextView gtcDateView) {
		final int maxPeriod = gtcLimitMonths();
		if (maxPeriod > 0) {
			gtcDateView.setText(formatDate(maxPeriod));
		} else {

			gtcDateView.setText(todayDateString());
		}

	}

	/**
	 * Compares price times volume with the item's alertAmount, inclusive: 10.5 times 100 is 1050,
	 * which meets a 1050 limit.
	 */
	private boolean isAmountAboveLimit() {
		return (Double.parseDouble(tradeInfo.getPrice())
				* Double.parseDouble(tradeInfo.getVolume()) >= Double
				.parseDouble(goItem.alertAmount));
	}

	private String todayDateString() {
		String rawDate = PhoneDialer.formatNow("yyyyMMdd");

		if (rawDate.length() == 8) {
			rawDate = rawDate.substring(0, 4) + "/"
					+ rawDate.substring(4, 6) + "/"
					+ rawDate.substring(6, 8);
		}

		return rawDate;
	}

	/**
	 * Confirm text depends on the config level. Level 1 adds the currency line. Level 2 lists the
	 * side first and prefixes the price with the MARK_CURR name at the settlement spinner
	 * position. Other levels list the numbered conversion currencies when flagG is 1. With flagH 1
	 * and AON shown, the order class and any GTC date follow.
	 */
	protected String buildTradeConfirmPayload() {

		bindAccountText(confirmView);

		String header = "市場：" + marketDisplayName + "\n";

		if (tpParameters.getAccountTypeNames() != null) {
			header = header + "專戶別：" + accountDisplayName + "\n";
		}

		StringBuilder data = new StringBuilder();

		if (orderConfig.getLevel() == 1) {
			data.append(header);
			data.append("商品：").append(tradeInfo.getItemDisplay()).append("\n");
			data.append("買賣：").append(tradeInfo.getBuySellText()).append("\n");
			data.append("幣別：").append(tradeInfo.getCurrencyText()).append("\n");
			data.append("價格：").append(tradeInfo.getDisplayPrice()).append("\n");
			data.append("數量：").append(tradeInfo.getDisplayVolume()).append("股");
		} else if (orderConfig.getLevel() == 2) {
			int currSpinerIdx = ((Spinner) rootView.findViewById(ViewIds.go_sp_curr)).getSelectedItemPosition();
			data.append("買賣：").append(tradeInfo.getBuySellText()).append("\n");
			data.append("市場：").append(marketDisplayName).append("\n");
			data.append("股名：").append(tradeInfo.getItemCode()).append(" ").append(tradeInfo.getItemDisplay()).append("\n");
			data.append("價格：").append(tpParameters.getMARK_CURR()[currSpinerIdx]).append(" ").append(tradeInfo.getDisplayPrice()).append("\n");
			data.append("股數：").append(tradeInfo.getDisplayVolume()).append("股").append("\n");
			data.append("幣別：").append(tradeInfo.getSettleCurrency()).append(" ").append(tradeInfo.getCurrencyText()).append("\n");
		} else {

			data.append(header);
			data.append("商品：").append(tradeInfo.getItemDisplay()).append("\n");
			data.append("買賣：").append(tradeInfo.getBuySellText()).append("\n");
			data.append("價格：").append(tradeInfo.getDisplayPrice()).append("\n");
			data.append("股數：").append(tradeInfo.getDisplayVolume()).append("股");

			if (orderConfig.getFlagG() == 1) {
				StringBuilder convertCurrency = new StringBuilder();

				if (!currencyShow1.getText().toString().equals("--") && !currencyShow1.getText().toString().equals("")) {
					convertCurrency.append("1.").append(currencyShow1.getText().toString()).append(" ");
				}
				if (!currencyShow2.getText().toString().equals("--") && !currencyShow2.getText().toString().equals("")) {
					convertCurrency.append("2.").append(currencyShow2.getText().toString()).append(" ");
				}
				if (!currencyShow3.getText().toString().equals("--") && !currencyShow3.getText().toString().equals("")) {
					convertCurrency.append("3.").append(currencyShow3.getText().toString()).append(" ");
				}

				data.append("\n").append("扣款幣別：").append(convertCurrency);
			}

		}

		if (orderConfig.getFlagH() == 1) {
			if (aonAvailable) {
				String cnvStrs[] = new String[] { "接受部分成交(ANY)",
						"限定整筆成交(AON)", };
				data.append("\n").append("類別：").append(
						cnvStrs[aonChecked ? 1 : 0]);

				if (tradeInfo.getGtcFlag() != null && tradeInfo.getGtcFlag().equals("Y"))
				{
					data.append("\n").append("GTC長效單截止日：").append(tradeInfo.getGtcDate());
				}
			}
		}
		return data.toString();
	}

	/**
	 * Position of the first settlement name containing the text, or -1 when there is no item, no
	 * names or no match; the index advances inside the test, hence index - 1.
	 */
	private int indexOfCurrency(final String language) {
		if (goItem != null && goItem.settleCurrencyNames != null) {
			for (int index = 0, length = goItem.settleCurrencyNames.length; index < length;) {
				if ( (goItem.settleCurrencyNames[index++].contains(language)))
					return index - 1;
			}
		}

		return -1;
	}

	/**
	 * The message GO_GTC_DATE_LIMIT sets the month limit. One broker id's default of 6 holds only
	 * when that message is not a number, and 0 means no limit.
	 */
	private int gtcLimitMonths() {
		ACCInfo.getInstance();
		final String MAX_PERIOD = ACCInfo
				.getMessage("GO_GTC_DATE_LIMIT");
		int maxPeriod = 0;
		if (accInfo.getBrokerId()
				.equals("SNP")) {
			maxPeriod = 6;
		}
		try {
			maxPeriod = Integer.parseInt(MAX_PERIOD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxPeriod;
	}

	/**
	 * W6600 item query for the code in marketCode; the request is kept in lastTelegram for the
	 * pending hand-off.
	 */
	private void queryStock(String code) {
		postProgress("商品資料查詢中...");

		String request = TradeRequestBuilder.buildW6600Request(userInfo, marketCode,
				code, CommonInfo.getProductCode(), DeviceConfig.phoneImei,
				AppConfigHelper.getServerTime());

		selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
				accInfo.getBrokerId(), request, this);
		lastTelegram = request;
	}

	/**
	 * Index of the button text in marketNames, or 0 when nothing matches.
	 */
	private int selectedMarketIndex() {
		int marketSelection = 0;
		for (int i = 0; i < marketNames.length; i++) {
			if (marketButton.getText().toString().equals(marketNames[i])) {
				marketSelection = i;
				break;
			}
		}

		return marketSelection;
	}

	/**
	 * Index of the account button text in currencyAccountNames, or 0 when nothing matches.
	 */
	protected int selectedCurrencyIndex() {
		int selectedIndex = 0;
		for (int i = 0; i < currencyAccountNames.length; i++) {
			if (currencyButton.getText().toString().equals(
					currencyAccountNames[i])) {
				selectedIndex = i;
				break;
			}
		}

		return selectedIndex;
	}

	/**
	 * Quote query sent to the ticker type applyItemInfo chose, e.g. 'HKQ'; the GETSTK reply comes
	 * back through onMessage.
	 */
	protected void requestItemInfo(String code,String marketType) {
		postProgress(ACCInfo
				.getMessage("STOCK_INFO_LOAD"));
		selectedIndex =  PublishTelegram.getInstance().sendStockQuery(
				marketType,
				QueryBuilder.getInstance().buildStockQuery(code),
				this);
	}

	/** 手續費取費率計算值與最低手續費之較大者 */
	private String calcFee(int formatLevel, String amount, String feeRate,
			String minFee) {
		// A missing rate or minimum gives '0'. A computed fee equal to the minimum is returned as
		// the computed fee.
		if (!feeRate.equals("") && !minFee.equals("")) {
			String fee = tradeUtility.formatWithSuffix(formatLevel, amount, feeRate);
			return !(tradeUtility.parseFloatValue(fee) < tradeUtility.parseFloatValue(minFee)) ? fee : minFee;
		}
		return "0";
	}

	/**
	 * True only when the current market's best-five setting in CommonInfo is on.
	 */
	protected boolean isBestFiveEnabled() {
		return isHongKongMarket() && CommonInfo.hasHkBestFive() || isUsMarket() && CommonInfo.hasUsBestFive()
				|| isChinaMarket() && CommonInfo.hasChinaBestFive();
	}

	/**
	 * Two config keys may hold the code. The second is tried when the first is empty or differs
	 * from marketCode, so a match with either one counts.
	 */
	protected boolean isChinaMarket() {
		String market = TPParameters.getInstance().getMarketCode("07");
		if (TextUtils.isEmpty(market) || !marketCode.equals(market)) {
			market = TPParameters.getInstance().getMarketCode("08");
		}
		if (market == null) {
			return false;
		}
		return marketCode.equals(market);
	}

	protected boolean isHongKongMarket() {
		String market = TPParameters.getInstance().getMarketCode("09");
		if (TextUtils.isEmpty(market)) {
			return false;
		}
		return marketCode.equals(market);
	}

	/**
	 * Tries three config keys in order and compares only the first non-empty one with marketCode.
	 */
	protected boolean isUsMarket() {
		String market = TPParameters.getInstance().getMarketCode("11");
		if (TextUtils.isEmpty(market)) {
			market = TPParameters.getInstance().getMarketCode("12");
		}
		if (TextUtils.isEmpty(market)) {
			market = TPParameters.getInstance().getMarketCode("13");
		}
		if (market == null) {
			return false;
		}
		return marketCode.equals(market);
	}

	/**
	 * Markets other than US and HK fall back to the China setting.
	 */
	protected boolean usesPriceView() {
		if (isUsMarket()) {
			return CommonInfo.usesUsPriceView();
		}
		if (isHongKongMarket()) {
			return CommonInfo.usesHkPriceView();
		}
		return CommonInfo.usesChinaPriceView();
	}

	/** 帳戶是否開通目前選取的市場 **/
	private boolean isAccountAvailable() {
		Map map = tpParameters.getMARKET();
		boolean available = false;
		if (map != null && !map.isEmpty()) {
			Iterator iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				String value = (String) ((Map.Entry) iterator.next()).getValue();
				if (marketCode.equals(value)) {
					available = true;
					break;
				}
			}
		}
		return available;
	}

	/**
	 * A push service exists only for quote type '1' in the matching market; every other case
	 * returns empty.
	 */
	private String getPushService() {
		if (isHongKongMarket()) {
			if (CommonInfo.hkQuoteType.equals("1")) {
				return "HKP";
			}
		} else if (isUsMarket()) {
			if (CommonInfo.usQuoteType.equals("1")) {
				return "USP";
			}
		} else if (isChinaMarket() && CommonInfo.chinaQuoteType.equals("1")) {
			return "SSP";
		}
		return "";
	}

	/**
	 * With no push service for the market, nothing is sent and no listener is added.
	 */
	private void subscribeQuote(STKItem item) {
		pushServiceCode = getPushService();
		if (!TextUtils.isEmpty(pushServiceCode)) {
			subscribedCode = item.code;
			PublishTelegram.getInstance().sendStocksByList(pushServiceCode, subscribedCode);
			if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
				NetworkManager.getInstance().addPushListener(pushListener);
			}
		}
	}

	private void unsubscribeQuote() {
		if (!TextUtils.isEmpty(pushServiceCode)) {
			PublishTelegram.getInstance().sendClearMessage(pushServiceCode);
		}
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
	}

	/**
	 * Switches between the best-five and common price views by market, then empties the best-five
	 * rows.
	 */
	protected void updateBestFiveVisibility() {
		bestFiveShown = isBestFiveEnabled();
		if (bestFiveShown) {
			rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.VISIBLE);
			bestFiveView.setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
		} else {
			rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.GONE);
			bestFiveView.setVisibility(View.GONE);
			rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.VISIBLE);
		}
		bestFiveView.setItemData(new STKItem());
		bestFiveView.invalidate();
		bestFiveView.requestLayout();
	}

	public void applySavedOrder() {
		// Carried values by slot: 0 market code, 1 item code, 2 volume, 3 side, 4 account type
		// code, and in mode 0, 5 currency ('MUT' or another value). The market is set first so the
		// final search goes to it. Slots 3 and 4 are cleared after use so a later refill does not
		// apply them again.
		for (int i = 0; i < tpParameters.getMarketCodes().length; i++) {
			if (tpParameters.getMarketCodes()[i].equals(this.tradeAccounts[0])) {
				marketButton.setText(marketNames[i]);
				marketCode = this.tradeAccounts[0];
				AccountDialog.marketIndex = i;
				marketIndex = i;
			}
		}

		String[] data = this.tradeAccounts;
		int length;
		if (data == null) {
			length = 0;
		} else {
			length = data.length;
		}

		if (length > 1) {
			if (data[1] != null) {
				searchedCode = data[1];
			} else {
				searchedCode = "";
			}
		}

		if (length > 2 && !TextUtils.isEmpty(data[2])) {
			quantityInput.setText(this.tradeAccounts[2]);
		}

		if (length > 3) {
			if (ACCInfo.getInstance().getBrokerId().equals("CAP")) {
				capBuyDefault = length == 4 && this.tradeAccounts[3].equals("B");
			}
			if (TextUtils.isEmpty(this.tradeAccounts[3])) {
				setBuySellSelection("0");
			} else if (this.tradeAccounts[3].equals("B")) {
				((RadioButton) rootView.findViewById(ViewIds.g_rb_buy)).setChecked(true);
			} else if (this.tradeAccounts[3].equals("S")) {
				((RadioButton) rootView.findViewById(ViewIds.g_rb_sell)).setChecked(true);
			} else {
				setBuySellSelection("0");
			}

			if (orderConfig.getFlagG() == 2 && this.tradeAccounts[3].equals("S")) {
				currencySpinner.setEnabled(false);
			}
			this.tradeAccounts[3] = "";
		}

		if (length > 4) {
			if (tpParameters.getAccountTypeNames() != null && this.tradeAccounts[4].length() > 0) {
				selectCurrencyByName(this.tradeAccounts[4]);
			}
			this.tradeAccounts[4] = "";
		}

		if (length > 5 && orderConfig.getMode() == 0) {
			if (this.tradeAccounts.length > 5) {
				String currency = this.tradeAccounts[5];
				if (currency != null) {
					if (currency.equals("MUT")) {
						((RadioButton) rootView.findViewById(ViewIds.RB_CURRENCY_MUT)).setChecked(true);
					} else {
						((RadioButton) rootView.findViewById(ViewIds.RB_CURRENCY_NT)).setChecked(true);
					}
				}
			}
		}

		if (this.tradeAccounts != null) {
			itemCodeInput.setText(this.tradeAccounts[1]);
			onStockCodeEntered(this.tradeAccounts[1]);
		}
		showHint = false;
	}

	@Override
	protected void refreshViews() {
	}

}
