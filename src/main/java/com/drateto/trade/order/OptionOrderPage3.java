/*
 * Runs an options order entry screen with two modes: one contract, or a two-leg combination. In
 * the two-leg mode isFutures is true. Picking an underlying group in selectContract starts a chain
 * of uiHandler messages. First a file download fills the expiry and price tables, then the option
 * list query follows. A choice in the expiry popup arrives on mainHandler, which builds orderKey
 * (and orderKey2 for the second leg) and requests quotes. Quote replies in onMessage set
 * currentItem and watchItem, fill the price field and subscribe to pushes. Submitting runs
 * onConfirmClick, onSubmit, a confirmation dialog or password step, then onTradeReady, submitOrder
 * and sendOrder, with submitting2 and cancelling guarding against repeated sends.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.NumberPatterns;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.OrderPriceWidget;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import account.dialog.AccountDialog;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.ui.PopOptionFields;
import app.ui.PopOptionModel;
import app.ca.ui.QueryCache;
import app.ca.ui.QueryResultSource;
import app.telegram.QueryBuilder;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.trade.StrategyPanel;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

//选择权下单页
public class OptionOrderPage3 extends TradeOrderBase implements Listener
{
	/**
	 * Code from the STKITEM argument with any leading "*" removed; when set, buildOrderKeys uses
	 * it as orderKey instead of deriving keys from the prefill array.
	 */
	protected String targetId;
	/**
	 * Created on the first tap of the product field and reused for later taps, so its item
	 * listener is attached once.
	 */
	protected ViewPagerPopWindow viewPagerPopWindow;

	/**
	 * Values captured in onSaveInstanceState and read back in onCreate; restoreFromSaved and
	 * restoreSavedState copy them into the views, and restoreFromSaved blanks several of them so
	 * they apply once.
	 */
	protected String savedPrice;
	protected String savedStprice;
	/**
	 * Time-in-force index in the numbering of getTimeInForceIndex and checkTimeInForce: 0 ROD, 1
	 * IOC, 2 FOK.
	 */
	protected int savedOrcnState;
	protected String savedStprice1;
	protected String savedStprice2;
	protected String savedMonth;
	protected String savedMonth1;
	protected String savedMonth2;
	protected String savedCp1;
	protected String savedCp2;
	protected String savedBs1;
	protected String savedBs2;
	/**
	 * Shared StrategyPanel instance, reset in onCreate and again on every mode switch; it holds
	 * the position buttons, the popup model and the checked position text.
	 */
	protected StrategyPanel optionManager;
	/**
	 * Parallel to contractCodes: index i here is the display label of the code at index i there,
	 * both split from comma-separated config properties in loadStrategyNames.
	 */
	protected String[] contractNames;
	/**
	 * One-shot override for the product label; selectContract uses it instead of contractNames and
	 * then blanks it, and savedIdTag works the same way for the tag.
	 */
	protected String savedIdText;
	protected String[] contractCodes;
	protected String savedIdTag;
	//选择权策略到期日显示列表
	protected String[] expiryItems;
	/**
	 * True only when onCreate received saved state; onStart then reselects and restores,
	 * onOrderUpdate ignores connection records, and handler message 12 clears it.
	 */
	protected boolean restoring;
	/**
	 * Items from the last GETSTK reply: index 0 is the main leg and index 1, when present, the
	 * second leg.
	 */
	protected ArrayList<STKItem> stkItems;

	protected TextView dateText;
	protected TextView stpriceText;
	protected SegmentedRadioGroup bsGroup;
	protected TextView cpText;
	protected TextView idText;
	protected TextView date1Text;
	protected TextView date2Text;
	protected TextView stprice1Text;
	protected TextView stprice2Text;
	protected TextView bs1Text;
	protected TextView bs2Text;
	protected TextView cp1Text;
	protected TextView cp2Text;
	protected Button priceButton;
	protected RadioGroup tradeTypeGroup;
	protected RadioGroup timeInForceGroup;

	/**
	 * Parsed GETOPTEX reply; buildPopOptionData returns early while it is null and otherwise reads
	 * the underlying's last deal or previous close from it.
	 */
	protected OptionData optionData;
	PopOption popOption;
	protected int orderMode = 0;
	/**
	 * Per-expiry tables replaced as a whole by loadOrderData and handed to the popup model in
	 * buildPopOptionData; the maps created here are only placeholders until that download arrives.
	 */
	protected LinkedHashMap<String, BigDecimal[]> priceMap = new LinkedHashMap<String, BigDecimal[]>();
	protected LinkedHashMap<String, String[]> marginMap = new LinkedHashMap<String, String[]>();
	/**
	 * Copy of tpParameters.getPriceSource(); the value 1 disables the two-leg radio button both in
	 * onCreateView and in onBestFiveUpdated.
	 */
	int accountType = 0;

	//防止連打的variable
	protected boolean submitting2 = true;
	/** 市價提醒已顯示過 */
	protected boolean accountNotified = false;
	/**
	 * Entries of the form "from=to" searched by resolveMappedCode; while it is null submitOrder
	 * sends the code unmapped.
	 */
	protected String[] mappingTable = null;
	/**
	 * Raw lines of the POPU_O download; once non-null, handler message 6 no longer downloads again
	 * and GETSTK replies post message 7 instead.
	 */
	protected String[] popupItems = null;
	/**
	 * Product code to a comma-separated settings text parsed from popupItems; applyProductDefaults
	 * reads its second field and falls back to the "FITEM" entry.
	 */
	protected LinkedHashMap<String, String> packageMap = new LinkedHashMap<String, String>();
	protected String queryParam = "";

	/**
	 * Tag of the selected underlying group, set in selectContract; it seeds both quote keys, the
	 * file download and the market code of each order.
	 */
	protected String idCode = "";
	protected String idName = "";
	/**
	 * Quote key of the first leg; orderKey2 holds the second leg's key and buildOrderKey joins
	 * them with a comma in two-leg mode.
	 */
	protected String orderKey = "";
	protected String orderKey2 = "";
	/**
	 * Account number for two-leg orders, taken from the popup's primary text or from the optional
	 * twelfth prefill entry.
	 */
	protected String accountNo = "";

	/**
	 * The three position buttons; optionManager receives them in onCreateView, and applyLoadedData
	 * checks the one whose tag equals prefill entry 0.
	 */
	protected RadioButton[] sideButtons = new RadioButton[3];
	/**
	 * Second-leg price widget, looked up when two-leg mode is chosen; it stays null until then, so
	 * single-mode code only touches it behind a null check.
	 */
	protected OrderPriceWidget bestFivePriceView = null;
	/**
	 * Set by updateCurrency when the quote carries a currency; it adds the currency name to the
	 * confirmation text and the currency code to the order.
	 */
	protected boolean hasCurrency = false;
	/**
	 * Quote key restored from saved state; choosing two-leg mode discards it so a single-contract
	 * key is not reused for two legs.
	 */
	protected String savedIdCode = "";
	/**
	 * Chooses which function key the confirmed code is stored under when the confirmation dialog's
	 * OK is pressed.
	 */
	protected boolean isOptionOrder = true;

	/**
	 * Receives the expiry popup's choice as message 1. It is built without an explicit looper, so
	 * it runs on the looper of the thread that creates the fragment.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// fields.firstA must hold at least six characters: its first four go through
				// transformString and the fifth and sixth through formatWithFlag with the call
				// flag flagI.
				PopOptionFields fields = (PopOptionFields) msg.obj;
				applyFields(fields);
				// For an expiry with a special month, applyExpiryCode replaces the group code
				// before the key is assembled; otherwise idCode is used as is.
				String code = app.util.BaseFragment.hasSpecialMonth(fields.firstA) ? app.util.BaseFragment.applyExpiryCode(idCode, fields.firstA) : idCode;
				orderKey = code + fields.secondB + TradeUtility.formatWithFlag(fields.firstA.substring(4, 6), fields.flagI) + TradeUtility.transformString(fields.firstA.substring(0, 4));
				// Message 1 makes uiHandler request quotes for the keys just built; in two-leg
				// mode orderKey2 is assigned after this post, so it is ready only if the handler
				// runs afterwards.
				uiHandler.sendEmptyMessage(1);

				if (isFutures)
				{
					accountNo = fields.primaryText;
					// The second leg repeats the first leg's recipe with thirdA, fourthB and the
					// flag flagO.
					code = app.util.BaseFragment.hasSpecialMonth(fields.thirdA) ? app.util.BaseFragment.applyExpiryCode(idCode, fields.thirdA) : idCode;
					orderKey2 = code + fields.fourthB + TradeUtility.formatWithFlag(fields.thirdA.substring(4, 6), fields.flagO) + TradeUtility.transformString(fields.thirdA.substring(0, 4));
				}
			}
		}
	};

	/**
	 * Follow-up work posted to the main looper; every message is dropped while the page is paused
	 * or detached, so a late reply never touches views of a stopped page.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (paused || !isAdded())
			{
				return;
			}
			switch (msg.what)
			{
			// Follows a GETFILE reply and asks for the option list of the selected group.
			case 0:
				postProgress(ACCInfo.getMessage("DATA_LOAD"));
				queryStockList();
				break;
			// Posted after an expiry choice or prefill: a pending prefill is written into the
			// fields once, then quotes are requested for the current keys.
			case 1:
				if (showHint && !isAdded())
				{
					sendEmptyMessageDelayed(1, 100L);
					return;
				}

				if (showHint)
				{
					applyLoadedData();
				}

				String tempOrderKey = buildOrderKey();
				requestData(tempOrderKey);
				break;
			// Message 2 comes from onItemUpdated after a push, message 99 carries the tick list
			// from onTickListUpdated, and message 3 follows a successful GETSTK reply.
			case 2:
				refreshBestFive();
				break;
			case 99:
				updateTickList((ArrayList<String[]>) msg.obj);
				break;
			case 3:
				onTickListUpdated(currentItem.tick);
				fillStockData();
				break;
			// Posted by selectContract; the download it starts is answered as GETFILE in
			// onMessage.
			case 4:
				postProgress(ACCInfo.getMessage("DATA_LOAD"));
				sendAccountQuery();
				break;
			// Message 6 downloads the popup settings only while they are unloaded; message 7
			// applies them to the chosen product.
			case 6:
				if (popupItems == null)
				{
					loadPopupData();
				}
				break;
			case 7:
				applyProductDefaults();
				break;
			// Posted one second after a quote reply and on reconnection of the push link, so the
			// subscription uses the current key.
			case 8:
				String key = buildOrderKey();
				subscribePush(key);
				break;
			case 9:
				// 完成后的所有reset
				stockText = "";
				resetForm();
				resetConfirmButton();
				break;
			case 10:
				onSubmit();
				break;
			case 11:
				onInitView();
				break;
			// Ends a restore; clearing restoring lets onOrderUpdate handle connection records
			// again.
			case 12:
				restoreFromSaved();
				restoring = false;
				break;
			case 13:
				showAlertMessage();
				break;
			// Posted by requestData before each quote query to wipe the previous contract's
			// best-five and price list.
			case 14:
				clearBestFive();
				resetPriceAdapter();
				priceAdapter.refresh();
				break;
			}
		}
	};

	/**
	 * Opens the product picker; a pick resets the whole form before selectContract so no quote or
	 * leg data of the old group remains.
	 */
	protected View.OnClickListener idClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (viewPagerPopWindow == null)
			{
				viewPagerPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Option);
				viewPagerPopWindow.setItemListener(new ViewPagerPopWindow.ItemSelectedListener()
				{
					@Override
					public void onItemSelected(String code)
					{
						resetForm();
						selectContract(0, code);
					}
				});
			}
			viewPagerPopWindow.showAt(v);
		}
	};

	protected View.OnClickListener expiryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Does nothing until loadOrderData has filled expiryItems; the popup later posts the
			// chosen legs to mainHandler as message 1.
			if (expiryItems == null)
			{
				return;
			}
			buildPopOptionData();
			popOption = new PopOption(activity, expiryItems, optionManager.getData(), mainHandler, false, isFutures);
			popOption.showPopup(v);
		}
	};

	/**
	 * Copies a tapped price from the second-leg price widget into the price field and switches to
	 * limit mode; placeholder texts "-", "--" and empty are ignored, as are taps while a market
	 * type is selected.
	 */
	protected View.OnClickListener orderPriceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String price = ((TextView) v).getText().toString();
			if (!price.equals("-") && !price.equals("") && !price.equals("--"))
			{
				if (priceTypeIndex == 0 || priceTypeIndex == -1)
				{
					setPriceMode(0);
					priceInput.setText(price);
				}
			}
		}
	};

	/**
	 * Offers price types by mode: two-leg gets limit and market, NPRICEFLAG adds range market, and
	 * after-hours allows limit only. Each array lists limit, market and range in that order, so
	 * the tapped position is passed unchanged to setPriceMode and setTimeInForceMode.
	 */
	protected View.OnClickListener priceMenuListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final String[] items;
			if (isFutures)
			{
				items = priceTypesNoRange;
			}
			else if (tpParameters.isNPRICEFLAG())
			{
				items = priceTypesAll;
			}
			else if (afterhoursFlag.equals("Y"))
			{
				items = priceTypesLimitOnly;
			}
			else
			{
				items = priceTypesNoRange;
			}
			alertDialog = DialogHelper.createListDialog(activity, items, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					setPriceMode(position);
					setTimeInForceMode(position);
					TextView button = priceButton;
					if (button != null)
					{
						button.setText(items[position]);
					}
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	};

	// 選擇權單複選切換
	protected RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			LinearLayout best5Layout = (LinearLayout) rootView.findViewById(ViewIds.layout_option_best5);
			LinearLayout priceLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_option_price);
			RadioGroup otradeGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
			RadioGroup orcnGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);
			RadioButton otrade1Button = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
			RadioButton rodButton = (RadioButton) rootView.findViewById(ViewIds.o_rb_rod);
			LinearLayout seekbarLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_priceseekbar);
			LinearLayout bsLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_option_bs);
			LinearLayout stprice1Layout = (LinearLayout) rootView.findViewById(ViewIds.layout_stprice1);
			LinearLayout stprice2Layout = (LinearLayout) rootView.findViewById(ViewIds.layout_stprice2);
			// The strategy panel is cleared before and after the switch so no position choice of
			// the old mode survives.
			optionManager.reset();
			if (checkedId == ViewIds.o_rb_single)
			{
				optionManager.selectOptions(2);
				best5Layout.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.GONE);
				rodButton.setVisibility(View.VISIBLE);
				otrade1Button.setEnabled(true);
				rodButton.setEnabled(true);
				otradeGroup.check(ViewIds.o_rb_otrade1);
				orcnGroup.check(ViewIds.o_rb_rod);
				if (CommonInfo.columnCount == 2)
				{
					seekbarLayout.setVisibility(View.VISIBLE);
				}
				isFutures = false;
				TextView price = priceInput;
				if (price != null)
				{
					price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				rootView.findViewById(ViewIds.layout_option_best5).setVisibility(View.VISIBLE);
				int columnCount = CommonInfo.columnCount;
				if (columnCount != 1 && columnCount != 2)
				{
					rootView.findViewById(ViewIds.so_layout_PriceView).setVisibility(View.VISIBLE);
				}
				bsLayout.setVisibility(View.VISIBLE);
				stprice1Layout.setVisibility(View.VISIBLE);
				stprice2Layout.setVisibility(View.GONE);
				// The side listener is detached while clearing, so it is not called for the
				// cleared state, and reattached right after.
				bsGroup.setOnCheckedChangeListener(null);
				bsGroup.clearCheck();
				bsGroup.setOnCheckedChangeListener(sideListener);
				if (bestFivePriceView != null)
				{
					bestFivePriceView.setOrderPriceListener(null);
				}
				onModeChanged();
			}
			else if (checkedId == ViewIds.o_rb_mult)
			{
				optionManager.selectOptions(3);
				best5Layout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				seekbarLayout.setVisibility(View.GONE);
				bsLayout.setVisibility(View.GONE);
				stprice1Layout.setVisibility(View.GONE);
				stprice2Layout.setVisibility(View.VISIBLE);
				bestFivePriceView = (OrderPriceWidget) rootView.findViewById(ViewIds.OptionPriceView);
				otradeGroup.check(ViewIds.o_rb_otrade1);
				rodButton.setVisibility(View.GONE);
				// Two-leg mode hides ROD and starts on IOC; the price field also accepts a sign
				// because updatePriceFromSides can produce a negative spread, e.g. 12 minus 30
				// gives -18.
				orcnGroup.check(ViewIds.o_rb_ioc);
				isFutures = true;
				TextView price = priceInput;
				if (price != null)
				{
					price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				}
				rootView.findViewById(ViewIds.layout_option_best5).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.so_layout_PriceView).setVisibility(View.GONE);
				bestFivePriceView.setOrderPriceListener(orderPriceClickListener);
				onModeChanged();
			}
			// Rebinds the date, strike, call/put and side views of the new mode so later reads and
			// clicks use the right set.
			bindInputViews();
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
			updatePriceButtons(currentItem == null);
			bindInputViews();
			optionManager.reset();
			// Without a pending prefill the form is reset, keeping stockText only while a saved
			// code remains; with a prefill only the quote items are dropped so applyLoadedData can
			// still fill the fields.
			if (!showHint)
			{
				if (!TextUtils.isEmpty(savedIdCode))
				{
					if (checkedId == ViewIds.o_rb_mult)
					{
						savedIdCode = "";
					}
				}
				else
				{
					stockText = "";
				}
				resetForm();
			}
			else
			{
				if (stkItems != null)
				{
					stkItems.clear();
				}
				currentItem = null;
				watchItem = null;
			}
		}
	};

	// 買賣別切換
	protected RadioGroup.OnCheckedChangeListener sideListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setTextColor(-6050126);
			((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setTextColor(-6050126);
			// The checked side turns the page background and that button's text to its color; -1,
			// which clearCheck produces, unchecks both and returns to the neutral background.
			if (checkedId == ViewIds.rb_buy)
			{
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
				((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setTextColor(Color.WHITE);
			}
			else if (checkedId == ViewIds.rb_sell)
			{
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
				((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setTextColor(Color.WHITE);
			}
			else if (checkedId == -1)
			{
				((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(false);
				((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(false);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
			}
		}
	};

	/**
	 * Appends a message that takes one argument, separated from earlier text by a newline; e.g.
	 * "A" followed by "B" gives "A\nB".
	 */
	private StringBuffer append_msg(StringBuffer msg, String mark, String num)
	{
		if (msg.length() > 0)
		{
			msg.append("\n");
		}
		msg.append(ACCInfo.getMessage(mark, num));
		return msg;
	}

	// 17: 委託口數上限, 18: 市價限制
	private boolean exceedsLimit(int code)
	{
		// Both limits apply only in orderOnly mode and only when accountInfo.isAnyFeature15To18()
		// reports true; otherwise the method returns false.
		if (orderOnly && accountInfo.isAnyFeature15To18())
		{
			if (code == 17)
			{
				if (accountInfo.isFeatureEnabled(code))
				{
					String amount = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();
					if (!amount.equals(""))
					{
						String limit = accountInfo.getSettingWithDefault(code, "0");
						if (!limit.equals("0"))
						{
							// Example: quantity "30" against limit "20" returns true, and a limit
							// of "0" means no check. Integer.parseInt throws on non-numeric
							// quantity text.
							return Integer.parseInt(amount) > Integer.parseInt(limit);
						}
					}
				}
			}
			else if (code == 18 && accountInfo.isFeatureEnabled(code) && accountInfo.getSettingValue(code).equals("0"))
			{
				// When feature 18 is on with setting "0", a price field showing the market label
				// counts as over the limit.
				return ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString().equals("市價");
			}
		}
		return false;
	}

	@Override
	public int getOrderPageId()
	{
		// Identifies this page as order page 1 to the base class.
		return 1;
	}

	/**
	 * Looks up the group's settings, falling back to the "FITEM" entry. In single mode the second
	 * comma field decides after-hours: "x,Y" sets afterhoursFlag to "Y" and forces limit price and
	 * ROD, any other value sets "N". Two-leg mode always forces limit and IOC and leaves the flag
	 * alone.
	 */
	protected void applyProductDefaults()
	{
		String temp;

		temp = packageMap.get(idCode);
		if (temp == null)
		{
			temp = packageMap.get("FITEM");
		}

		if (isFutures)
		{
			setPriceMode(0);
			setTimeInForceMode(0);
		}
		else
		{
			if (temp.split(",")[1].equals("Y"))
			{
				afterhoursFlag = "Y";
				setPriceMode(0);
				setTimeInForceMode(0);
			}
			else
			{
				afterhoursFlag = "N";
			}
		}
	}

	protected void setInfoClickListener()
	{
		// The info button shows the orcn_message_context string resource in an error dialog.
		ImageButton info = (ImageButton) rootView.findViewById(ViewIds.ib_info);
		info.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String message = activity.getResources().getString(StringIds.orcn_message_context);

				postErrorDialog(message);
			}
		});
	}

	/**
	 * Shows the confirmation dialog. OK continues through the password checks, while Cancel or
	 * Back re-enable the confirm button. The last argument to create is true for a buy: it uses
	 * the second leg's side when that side is set, otherwise the first.
	 */
	protected void showConfirmDialog(View confirmView)
	{
		alertDialog = (CustomDialog) DialogHelper.builder(activity).setView(confirmView).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Records the ordered code with the hosting activity under a function key chosen
				// by isOptionOrder.
				if (currentItem != null && !TextUtils.isEmpty(currentItem.code))
				{
					String code = currentItem.code;
					if (isOptionOrder)
						((IFunction) activity).setTexts("ORDER_OPTION", "stk_id", code);
					else
						((IFunction) activity).setTexts("ORDER_FOO_OPTION", "stk_id", code);
				}

				submitting2 = true;
				TradeUtility.getInstance();
				// When TradeUtility.isAvailable() reports true the confirm button is reset and
				// nothing is sent.
				if (TradeUtility.isAvailable())
				{
					resetConfirmButton();
					return;
				}

				// cancelling makes this path run once per confirmation and is also what sendOrder
				// requires before it sends.
				if (!cancelling)
				{
					cancelling = true;
					// Checks run in this order: the feature-14 password check, then a stored trade
					// password when KPTPWD is 1 and the hide-dialog entry exists, then a password
					// prompt when TPWD is non-zero, otherwise the trade proceeds at once.
					if (accountInfo != null && accountInfo.isFeatureEnabled(14))
					{
						checkOrderPassword();
					}
					else if (tpParameters.getKPTPWD() == 1) // 隱藏下單確認視窗
					{
						String hideDialogKey = PrefStore.getPrefKey("HideTradeDialog", userGroup.getCurrentUser().getDecodedId());
						if (CertificateUtils.loadCertBytes(activity, hideDialogKey) != null)
						{
							byte[] inData = CertificateUtils.loadCertBytes(activity, PrefStore.getPrefKey("TWPD", userGroup.getCurrentUser().getDecodedId()));
							tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(inData));
							onTradeReady();
						}
						else
						{
							showTradePasswordDialog();
						}
					}
					else if (tpParameters.getTPWD() != 0) // 是否需要輸入交易密碼
					{
						showTransactionPasswordDialog();
					}
					else
					{
						onTradeReady();
					}
				}
			}
		}).setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				resetConfirmButton();
				submitting2 = true;
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back behaves like Cancel but returns false so the dialog still handles the key
				// itself.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					resetConfirmButton();
					submitting2 = true;
				}
				return false;
			}
		}).create(true, (tradeInfo.getSecondSide().trim().equals("") ? tradeInfo.getSide() : tradeInfo.getSecondSide()).trim().equals("B"));
		alertDialog.show();
	}

	protected void bindAccountButtons()
	{
		// The three account buttons open account dialogs for entrusts, deals and modifications,
		// all on the "FOLIST" list with this page as the callback.
		if (accInfo.isAccountButtonEnabled())
		{
			rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountDialog.create((IFunction) activity).setCallback(OptionOrderPage3.this).openAccountItem("Btn_Fo_Account_entrust", "FOLIST");
				}
			});
			rootView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountDialog.create((IFunction) activity).setCallback(OptionOrderPage3.this).openAccountItem("Btn_Fo_Account_deal", "FOLIST");
				}
			});
			rootView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountDialog.create((IFunction) activity).setCallback(OptionOrderPage3.this).openAccountItem("Btn_Fo_Account_modify", "FOLIST");
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Each view is read only when bound, since fields the current mode never bound are still
		// null.
		if (idText != null)
		{
			savedIdText = idText.getText().toString();
			if (idText.getTag() != null)
				savedIdTag = idText.getTag().toString();
		}
		// The input views exist only when onCreateView built the layout.
		if (priceInput != null)
			savedPrice = priceInput.getText().toString();
		if (stpriceText != null)
			savedStprice = stpriceText.getText().toString();
		if (dateText != null)
			savedMonth = dateText.getText().toString();

		if (timeInForceGroup != null)
			savedOrcnState = getTimeInForceIndex();

		// The second-leg views are bound together by bindInputViews in two-leg mode, so checking
		// stprice1Text covers the other seven.
		if (isFutures && stprice1Text != null)
		{
			savedStprice1 = stprice1Text.getText().toString();
			savedStprice2 = stprice2Text.getText().toString();
			savedMonth1 = date1Text.getText().toString();
			savedMonth2 = date2Text.getText().toString();
			savedCp1 = cp1Text.getText().toString();
			savedCp2 = cp2Text.getText().toString();
			savedBs1 = bs1Text.getText().toString();
			savedBs2 = bs2Text.getText().toString();
		}
		// These keys must match the ones onCreate reads back; renaming one side alone loses that
		// value on recreation.
		outState.putBoolean("isMult", isFutures);// 現在是單一還是複式
		outState.putString("IDCODE", stockText);
		outState.putString("savedOrderPrice", savedPrice);
		outState.putInt("savedORCNState", savedOrcnState);

		outState.putString("savedOrderMonth", savedMonth);
		outState.putString("savedOrderStprice", savedStprice);
		outState.putString("savedOrderStprice1", savedStprice1);
		outState.putString("savedOrderStprice2", savedStprice2);
		outState.putString("savedOrderMonth1", savedMonth1);
		outState.putString("savedOrderMonth2", savedMonth2);
		outState.putString("savedOrderCP1", savedCp1);
		outState.putString("savedOrderCP2", savedCp2);
		outState.putString("savedOrderBS1", savedBs1);
		outState.putString("savedOrderBS2", savedBs2);
		outState.putString("saveIDText", savedIdText);
		outState.putString("saveIDTag", savedIdTag);
	}

	/**
	 * Subscribes pushes for the given key on its exchange service type; adding the listener only
	 * when absent keeps a single registration however often message 8 arrives.
	 */
	protected void subscribePush(String code)
	{
		PublishTelegram publishTg = PublishTelegram.getInstance();
		publishTg.sendStocksByList(publishTg.getExchangeServiceType(code, false), code);
		if (!NetworkManager.getInstance().containsPushListener(pushListener))
		{
			NetworkManager.getInstance().addPushListener(pushListener);
		}
	}

	/**
	 * Empty hook called at the end of each mode switch.
	 */
	protected void onModeChanged()
	{
	}

	// 返回畫面後更新頁面
	@Override
	public void onStart()
	{
		super.onStart();

		// On restore, the contract selection that onCreateView deferred happens here; two-leg
		// fields are restored before the saved key is re-requested.
		if (restoring)
		{
			selectAccount(0);
			if (isFutures)
			{
				restoreSavedState();
			}
			if (!TextUtils.isEmpty(stockText))
			{
				requestData(stockText);
			}
		}
	}

	@Override
	protected void onTickListUpdated(ArrayList<String[]> tickList)
	{
		// Forwards the tick list to uiHandler as message 99 so the list is updated on the main
		// looper.
		Message msg = new Message();
		msg.what = 99;
		msg.obj = tickList;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Fills signing data on tradeInfo, or stops at once when isOrderDisabled reports a pending
	 * order. Three paths exist: a certificate with a RAWFO template, a certificate with a request
	 * built by OrderRequestBuilder, and no certificate with a RAWFO template, which only sets raw
	 * data. A signing exception sets processing and clears cancelling, so sendOrder then shows the
	 * signing-failure message instead of sending.
	 */
	public void submitOrder()
	{
		if (isOrderDisabled()) return;//檢查是否有待確認單，有的話不能下單
		UserDetailInfo user = userInfo.getFuturesDetail();

		boolean needCA = user.isNeedCA();
		if (accInfo.isCaRequired() || needCA)
		{
			String personalID;
			// The certificate's personal id falls back to the decoded user id when the futures
			// detail has none.
			if (TextUtils.isEmpty(user.getCaPersonalId()))
			{
				personalID = getUserInfo().getDecodedId();
			}
			else
			{
				personalID = user.getCaPersonalId();
			}
			// 进行签章
			if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty())
			{
				String orderItem = buildRawData(1, tpParameters.getRAWFO());

				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, personalID));
				tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, personalID));
				tradeInfo.setOu(CertHelper.getOu(activity, brokerId, personalID));

				// 立即單尾端要補\0
				String content = tpParameters.getCAZERO() != 0 ? orderItem + '\0' : orderItem;

				String signContent = app.util.BaseFragment.attachSameRawData(tradeInfo, content);

				CertHelper.updateOldCaFlag(activity, brokerId, personalID);
				try
				{
					tradeInfo.setSign(CertSignFacade.signData(activity, brokerId, personalID, signContent, tpParameters.getP7() == 1));
				}
				catch (Exception e)
				{
					processing = true;
					cancelling = false;
				}
			}
			else
			{
				OrderParams param = new OrderParams();
				param.setUserType(userInfo.getFuturesDetail().getType());
				param.setBidCode(userInfo.getFuturesDetail().getBid());
				param.setAccountCode(userInfo.getFuturesDetail().getAc());
				param.setUserId(userInfo.getDecodedId());
				param.setTemp(userInfo.getFuturesDetail().getFTemp());
				param.setIp(userInfo.getIp());
				param.setSource(1);

				// For one broker code, when no trade password is set and mappingTable exists, the
				// code is replaced by its mapped value both on tradeInfo and in the request.
				if (brokerId.equals("CSC") && (tradeInfo.getTradePassword() == null || tradeInfo.getTradePassword().equals("")))
				{
					if (mappingTable != null)
					{
						String tempCode = resolveMappedCode(tradeInfo.getCodeValue());
						tradeInfo.setMarketCode(tempCode);
						param.setStockCode(tempCode);
					}
					else
					{
						param.setStockCode(tradeInfo.getCodeValue());
					}
				}
				else
				{
					param.setStockCode(tradeInfo.getCodeValue());
				}
				param.setIdCode(stockText);

				param.setPersonalFlag(true);
				param.setSide(tradeInfo.getSide());

				param.setCodeText(tradeInfo.getCodeText());
				param.setPassword(tradeInfo.getTradePassword());
				param.setExpireDate(tradeInfo.getExpiryDate());
				param.setOffsetBuySell(tradeInfo.getSecondSide());
				param.setSettlementMonth(tradeInfo.getSettleDate());
				param.setCallPut(tradeInfo.getCallPut());

				param.setStrikePrice(tradeInfo.getStrikePrice());
				param.setTimeInForce(tradeInfo.getTimeInForceCode());
				param.setVolume(tradeInfo.getVolume());
				param.setPriceStep(tradeInfo.getPriceStep());

				param.setOtradeCode(getTradeKind());

				// The pattern "HH" gives a 24-hour clock.
				param.setTimestamp(PhoneDialer.formatPattern("yyyyMMddHHmmss"));

				if (isFutures)
				{
					param.setAccountNo(accountNo);
				}

				if (brokerId.equals("TCS"))
				{
					param.setEnumber(userInfo.getFuturesDetail().getENumber());
				}

				if (brokerId.equals("MLS"))
				{
					if (isFutures)
					{
						param.setFlagMls(true);
					}

					param.setMp(userInfo.getMp());
				}

				param.setAfterHours(tradeInfo.afterHours);
				// buildRequests takes no parameter object, so currentOrder has to be assigned
				// first.
				OrderRequestBuilder.currentOrder = param;
				String[] sources = OrderRequestBuilder.buildRequests(getContext(), brokerId, "4", AppConfigHelper.getServerTime());
				Base64Codec base64 = new Base64Codec();
				// One broker code turns P7 off, signs sources[0] and sends sources[1]
				// Base64-encoded as raw data; other brokers merge the sources into sources[0] with
				// attachRawData before signing it.
				if (brokerId.equals("DCN"))
				{
					tpParameters.setP7(0);
					tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getDecodedId()));
					tradeInfo.setCaSerialNo(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getDecodedId()));
					tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getDecodedId()));
					tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getDecodedId()));
					tradeInfo.setRawData(base64.encode(FileStorage.getUtf8Bytes(sources[1])));
					CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getDecodedId());
					try
					{
						tradeInfo.setSign(CertSignFacade.signData(activity, brokerId, getUserInfo().getDecodedId(), sources[0], tpParameters.getP7() == 1));
					}
					catch (Exception e)
					{
						processing = true;
						cancelling = false;
					}
				}
				else
				{
					tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getDecodedId()));
					tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getDecodedId()));
					tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getDecodedId()));

					sources[0] = app.util.BaseFragment.attachRawData(tradeInfo, sources);
					CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getDecodedId());
					try
					{
						String signedData = CertSignFacade.signData(activity, brokerId, getUserInfo().getDecodedId(), sources[0], tpParameters.getP7() == 1);
						tradeInfo.setSign(signedData);
					}
					catch (Exception e)
					{
						processing = true;
						cancelling = false;
					}
				}
			}
		}
		else if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty())
		{
			// 不进行签章
			String orderItem = buildRawData(1, tpParameters.getRAWFO());
			// Without a certificate the template output is only encoded into raw data; nothing is
			// signed.
			tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(orderItem));
		}
	}

	/**
	 * Looks up source in mappingTable: with entry "X=Y", source "X" returns "Y". Without a match
	 * the source comes back unchanged, and a null source posts FO_NO_DATA and returns null. Each
	 * entry needs an "=", as its position bounds both substrings.
	 */
	protected String resolveMappedCode(String source)
	{
		if (source == null)
		{
			postErrorDialog(ACCInfo.getMessage("FO_NO_DATA"));
		}
		else
		{
			for (String mapping : mappingTable)
			{
				if (mapping.substring(0, mapping.indexOf("=")).equals(source))
				{
					return mapping.substring(mapping.indexOf("=") + 1, mapping.length());
				}
			}
		}
		return source;
	}

	/**
	 * Starts a new prefill from an external array. It resets the form, copies the array, and lets
	 * a non-empty entry 3 choose two-leg mode through the mode radio group, which runs
	 * modeListener. Then it resolves the product, builds keys, fills the fields and requests
	 * quotes. Entry 10 is the quantity.
	 */
	@Override
	protected void onBestFiveUpdated(String[] info)
	{
		resetForm();
		currentItem = null;

		tradeAccounts = info.clone();
		showHint = true;
		loadOnStart = true;
		quantityInput.setText(tradeAccounts[10]);

		// 將推播移除
		if (NetworkManager.getInstance().containsPushListener(pushListener))
		{
			// Pushes for the previous contract stop before the new prefill's quotes are requested.
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		if (!tradeAccounts[3].equals(""))
		{
			isFutures = true;

			((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
		}
		else
		{
			isFutures = false;

			((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_single);
		}

		accountType = tpParameters.getPriceSource();
		// Price source 1 keeps two-leg mode unavailable.
		if (accountType == 1)
		{
			rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
		}

		selectAccount(0);
		// An unmatched product code drops the prefill in selectAccount.
		if (tradeAccounts == null)
		{
			return;
		}
		// buildOrderKeys also posts message 1; since applyLoadedData below clears showHint, that
		// message only requests the quotes again.
		buildOrderKeys();

		if (showHint)
		{
			applyLoadedData();
		}
		requestData(buildOrderKey());
	}

	/**
	 * Sends only when the confirm path set cancelling and tradeInfo has a volume. Clearing the
	 * volume after building makes a repeated call take the failure branch. There, processing picks
	 * the signing-failure text over the general one.
	 */
	protected void sendOrder()
	{
		if (TextUtils.isEmpty(userInfo.getKey()))
		{
			// Falls back to the first user's key when the current user has none.
			userInfo.setKey(userGroup.getUser(0).getKey());
		}
		if (cancelling && !tradeInfo.getVolume().equals(""))
		{
			String signMsg = TradeRequestBuilder.buildW1011DefaultRequest(userInfo, tradeInfo, "G:" + accInfo.getBrokerCode() + CommonInfo.getSerialSuffix(),
			        DeviceConfig.imei, AppConfigHelper.getServerTime(), "G:" + brokerId);
			tradeInfo.setVolume("");
			// The reply comes back through onMessage of this listener.
			selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerCode(), signMsg, this);
		}
		else // 處理失败
		{
			String signMsg = com.drateto.securities.object.Message.getInstance()
			        .getMessageOrDefault("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");

			postErrorDialog(processing ? com.drateto.securities.object.Message.getInstance()
			        .getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : signMsg);
			resetConfirmButton();
			dismissProgress();
		}
	}

	/**
	 * Runs two checks that show the same range alert: validatePriceInput must return no message,
	 * then isPriceValid must pass. Returns false on either failure.
	 */
	protected boolean validatePriceEntry(CharSequence str)
	{
		String msg = validatePriceInput(str.toString());
		if (!TextUtils.isEmpty(msg))
		{
			// 請輸入指定範圍內的委託價格
			postErrorDialog(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			return false;
		}

		boolean valid = isPriceValid(str.toString());
		if (!valid)
		{
			postErrorDialog(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return valid;
	}

	/**
	 * "1" checks buy and "2" sells, each with its background. Any other code, such as the "0"
	 * applyLoadedData passes, clears the group with the listener detached and shows the neutral
	 * background.
	 */
	protected void applySideByCode(String code)
	{
		RadioButton buy = (RadioButton) rootView.findViewById(ViewIds.rb_buy);
		RadioButton sell = (RadioButton) rootView.findViewById(ViewIds.rb_sell);
		if (code.equals("1"))
		{
			buy.setChecked(true);
			sell.setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
		}
		else if (code.equals("2"))
		{
			buy.setChecked(false);
			sell.setChecked(true);
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
		}
		else // 沒有選中
		{
			((RadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS)).setOnCheckedChangeListener(null);
			((RadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS)).clearCheck();
			((RadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS)).setOnCheckedChangeListener(sideListener);
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
		}
	}

	/**
	 * In orderOnly mode the account's setting picks the default: 0 gives the mode default (IOC
	 * two-leg, ROD single), 1 IOC, 2 FOK, and other values leave the selection. Without orderOnly
	 * the mode default applies.
	 */
	protected void refreshTimeInForce()
	{
		if (orderOnly)
		{
			int val = accountInfo.getSetting7Index();
			if (val == 0)
			{
				if (isFutures)
				{
					timeInForceGroup.check(ViewIds.o_rb_ioc);
				}
				else
				{
					timeInForceGroup.check(ViewIds.o_rb_rod);
				}
			}
			else if (val == 1)
			{
				timeInForceGroup.check(ViewIds.o_rb_ioc);
			}
			else if (val == 2)
			{
				timeInForceGroup.check(ViewIds.o_rb_fok);
			}
		}
		else if (isFutures)
		{
			timeInForceGroup.check(ViewIds.o_rb_ioc);
		}
		else
		{
			timeInForceGroup.check(ViewIds.o_rb_rod);
		}
	}

	@Override
	public void onTradeReady()
	{
		// 通知用户下单进度
		postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
		// Disabling the confirm button first keeps a second tap out while the order is signed and
		// sent.
		confirmButton.setEnabled(false);
		submitOrder();
		// submitOrder runs before this check, so signing has already been tried when an empty MP
		// aborts with a toast and a reset.
		if (userInfo.getMp().equals(""))
		{
			ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
			resetConfirmButton();
			dismissProgress();
			return;
		}
		sendOrder();
	}

	/**
	 * Empty hook called near the end of onCreateView.
	 */
	protected void onInitView2()
	{
	}

	/**
	 * Single mode draws the best-five for currentItem and marks it virtual when marketType is
	 * "03". Two-leg mode needs both items and passes the widget the months from the fifth
	 * character on, the strikes, the call/put tags and the buy flags. Any exception is printed and
	 * dropped so a redraw never stops the handler.
	 */
	@Override
	public void refreshBestFive()
	{
		try
		{
			if (!isFutures)
			{
				if (currentItem == null)
				{
					return;
				}

				if (bestFiveView != null)
				{
					bestFiveView.setVisibility(View.VISIBLE);
					bestFiveView.setItemData(currentItem);
					bestFiveView.setVirtual((currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("03")));
					bestFiveView.invalidate();
				}
			}
			else
			{
				if (currentItem == null || watchItem == null)
				{
					return;
				}
				bestFivePriceView.reset();

				// Leg one counts as buy unless its text is the sell label, so "--" counts as buy;
				// leg two counts as buy only on the buy label.
				boolean bs = bs1Text.getText().toString().equals("買進") || !bs1Text.getText().toString().equals("賣出");
				boolean bs2 = bs2Text.getText().toString().equals("買進");

				Bundle bundle = new Bundle();
				String month1 = date1Text.getText().toString();
				String month2 = date2Text.getText().toString();
				String stprice = stprice1Text.getText().toString();
				String stprice2 = stprice2Text.getText().toString();
				String cp = cp1Text.getTag().toString();
				String cp2 = cp2Text.getTag().toString();
				bundle.putString("MONTH", month1.substring(4, month1.length()));
				bundle.putString("MONTH2", month2.substring(4, month2.length()));
				bundle.putString("STPRICE", stprice);
				bundle.putString("STPRICE2", stprice2);
				bundle.putString("CP", cp);
				bundle.putString("CP2", cp2);
				bundle.putBoolean("BS", bs);
				bundle.putBoolean("BS2", bs2);

				bestFivePriceView.setData(currentItem, watchItem, bundle);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook run by handler message 11.
	 */
	@SuppressLint("InflateParams")
	protected void onInitView()
	{
	}

	@Override
	public BaseTrade.PageOrderType getOrderType()
	{
		// Tells the base class this page places option orders.
		return BaseTrade.PageOrderType.Options;
	}

	/**
	 * Runs after a quote reply. The price comes from the last deal, or from buildMessage in
	 * orderOnly mode. A pending Five_Price wins once and is then cleared. Two-leg mode forces IOC
	 * and computes the spread. The cursor goes to the end and refreshWatcher starts watching.
	 */
	protected void fillStockData()
	{
		if (currentItem != null)
		{
			priceInput.setText(currentItem.deal);
			if (orderOnly)
			{
				if (currentItem != null)
				{
					TextView view = (EditText) rootView.findViewById(ViewIds.ET_Price);
					view.setText(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
				}
				else
				{
					((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
				}
			}
			else
			{
				((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(currentItem.deal);
			}

			if (tpParameters.getFive_Price() != null && !tpParameters.getFive_Price().equals(""))
			{
				priceInput.setText(tpParameters.getFive_Price());
				tpParameters.setFive_Price("");
			}

			if (isFutures)
			{
				timeInForceGroup.check(ViewIds.o_rb_ioc);
				if (watchItem != null)
				{
					updatePriceFromSides();
				}
			}

			updateCurrency();

			refreshBestFive();
			onInputChanged();
			applyCallPutLabel(currentItem);

			// Moving the cursor to the end keeps it visible after the text was replaced by a
			// quote.
			priceInput.setSelection(priceInput.getText().length());//防止使用推播报价导致游标消失
			priceInput.addTextChangedListener(refreshWatcher);
		}
	}

	/**
	 * Same as append_msg for messages without an argument.
	 */
	protected StringBuffer appendMessage(StringBuffer msg, String mark)
	{
		if (msg.length() > 0)
		{
			msg.append("\n");
		}
		msg.append(ACCInfo.getMessage(mark));
		return msg;
	}

	//預約條件 checked
	protected void checkTimeInForce(int index)
	{
		// Uses the numbering of getTimeInForceIndex, so a saved index maps back to the same
		// button; other values leave the selection.
		if (index == 0)
		{
			timeInForceGroup.check(ViewIds.o_rb_rod);
		}
		else if (index == 1)
		{
			timeInForceGroup.check(ViewIds.o_rb_ioc);
		}
		else if (index == 2)
		{
			timeInForceGroup.check(ViewIds.o_rb_fok);
		}
	}

	/**
	 * Shows the currency only when bit 10 of productStatus is set, e.g. "1025" gives 1025 & 1024 =
	 * 1024 > 0; both currency code and name must be non-empty. Without the bit, a visible label is
	 * hidden and hasCurrency cleared.
	 */
	protected void updateCurrency()
	{
		TextView txt_curr = (TextView) rootView.findViewById(ViewIds.tv_curr);
		if (txt_curr == null)
		{
			return;
		}

		if (currentItem == null || TextUtils.isEmpty(currentItem.productStatus))
		{
			return;
		}
		final long CURRENCY_FLAG = (1L << 10);
		// Long.parseLong throws on non-numeric status text.
		long flag = Long.parseLong(currentItem.productStatus);

		if ((flag & CURRENCY_FLAG) > 0)
		{
			String currencyCode = currentItem.currencyCode;
			String currencyName = currentItem.currencyName;
			if (currencyCode == null || currencyName == null)
			{
				return;
			}
			if (currencyCode.equals("") || currencyName.equals(""))
			{
				return;
			}
			txt_curr.setVisibility(View.VISIBLE);
			txt_curr.setText("(" + currencyName + ")");
			txt_curr.setTag(currencyCode);
			hasCurrency = true;
		}
		else if (txt_curr.getVisibility() == View.VISIBLE)
		{
			txt_curr.setVisibility(View.GONE);
			hasCurrency = false;
		}
	}

	protected boolean isPriceValid(String value)
	{
		// Without a quote there is no range to compare, so any text passes.
		if (currentItem == null)
		{
			return true;
		}

		// A plain numeric price is valid only if it passes the range check; empty or non-numeric
		// texts such as market labels return true.
		if (!value.equals("") && value.matches("^[-]?\\d+(\\.\\d+)?$") && !value.equals("市價") && !value.equals("範圍市價"))
		{
			return TextUtils.isEmpty(validatePriceInput(value));
		}
		return true;
	}

	//請輸入完整地委託資訊
	protected StringBuffer validateOrderInput(View orderView)
	{
		StringBuffer msg = new StringBuffer();

		if (!isFutures)
		{
			if (!(bsGroup.getCheckedRadioButtonId() == ViewIds.rb_buy
			        || bsGroup.getCheckedRadioButtonId() == ViewIds.rb_sell) || cpText.getTag() == null)
			{
				return msg.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			}
		}
		else
		{
			if (!(bs1Text.getText().toString().equals("買進") || bs1Text.getText().toString().equals("賣出")))
			{
				return msg.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			}
		}

		if (idCode.equals(""))
		{
			msg = appendMessage(msg, "OPTIONS_IDCODE_EMPTY");
		}

		// Two-leg mode checks month, strike and call/put tag of both legs; single mode checks the
		// single set, treating a missing tag as empty.
		if (isFutures)
		{
			// Spread mode checks month, strike and call/put of both legs.
			if (TextUtils.isEmpty(date1Text.getText()) || TextUtils.isEmpty(date2Text.getText())
			        || TextUtils.isEmpty(stprice1Text.getText()) || TextUtils.isEmpty(stprice2Text.getText())
			        || cp1Text.getTag() == null || TextUtils.isEmpty(cp1Text.getTag().toString())
			        || cp2Text.getTag() == null || TextUtils.isEmpty(cp2Text.getTag().toString()))
			{
				msg = appendMessage(msg, "OPTIONS_CONTRACT_DATA_EMPTY");
			}
		}
		else
		{
			String month = dateText.getText().toString();
			String stprice = stpriceText.getText().toString();
			String cp;
			if (cpText.getTag() == null)
			{
				cp = "";
			}
			else
			{
				cp = cpText.getTag().toString();
			}

			if (TextUtils.isEmpty(month) || TextUtils.isEmpty(stprice) || TextUtils.isEmpty(cp))
			{
				msg = appendMessage(msg, "OPTIONS_CONTRACT_DATA_EMPTY");
			}
		}

		// 检查委託價格
		String price;
		if (priceInput.getText().toString().equals("漲停價"))
		{
			price = currentItem.upPrice;
		}
		else if (priceInput.getText().toString().equals("跌停價"))
		{
			price = currentItem.downPrice;
		}
		else
		{
			price = priceInput.getText().toString();
		}

		if (price.equals(""))
		{
			msg = appendMessage(msg, "FO_P_EMPTY");
		}
		else
		{
			// appendMessage changes the StringBuffer in place, so these messages count even though
			// the result is not reassigned.
			if (price.equals("市價") && exceedsLimit(18))
			{
				appendMessage(msg, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
			}
			if (priceTypeIndex == 0)
			{
				if (!price.matches(NumberPatterns.signedPricePattern))
				{
					appendMessage(msg, "FO_P_FORMAT_ERROR");
				}
				else if (!price.matches("^[-]?\\d+(\\.\\d+)?$"))
				{
					appendMessage(msg, "FO_P_EMPTY");
				}
				if (!TextUtils.isEmpty(msg))
				{
					return msg;
				}
			}
		}

		String amount = ((TextView) orderView.findViewById(ViewIds.ET_VOL)).getText().toString();

		if (amount.equals(""))
		{
			msg = appendMessage(msg, "FO_Q_EMPTY");
		}
		else
		{
			// Example: "0" adds FO_Q_IS_ZERO, and "5" over a limit of 3 adds the over-limit text
			// with the limit, or "?" when none is set.
			int qty = Integer.parseInt(amount);
			if (qty > 0)
			{
				if (exceedsLimit(17))
				{
					append_msg(msg, "ORDERSAFTY_UNIT_OVER_RESTRICT", accountInfo.getSettingWithDefault(17, "?"));
				}
			}
			else
			{
				msg = appendMessage(msg, "FO_Q_IS_ZERO");
			}
		}

		return msg;
	}

	/**
	 * Puts the current mode's leg fields back to "--" with empty tags, clears the side group with
	 * its listener detached, and wipes the best-five and price list.
	 */
	protected void resetInputs()
	{
		priceInput.setText("");
		if (isFutures)
		{
			resetTextView(date1Text);
			resetTextView(stprice1Text);
			resetTextView(cp1Text);
			resetTextView(bs1Text);
			resetTextView(date2Text);
			resetTextView(stprice2Text);
			resetTextView(cp2Text);
			resetTextView(bs2Text);
			bestFivePriceView.reset();
		}
		else
		{
			resetTextView(dateText);
			resetTextView(stpriceText);
			resetTextView(cpText);
			bsGroup.setOnCheckedChangeListener(null);
			bsGroup.clearCheck();
			bsGroup.setOnCheckedChangeListener(sideListener);
		}

		rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
		clearBestFive();
		resetPriceAdapter();
		priceAdapter.refresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Hides the trading-time selector each time the page resumes.
		showTradingTimeSelector(rootView, false);
	}

	/**
	 * Full reset for a new contract. The push listener goes first so no late push refills the
	 * form. Quantity returns to "1", or to the account default in orderOnly mode. Price and
	 * time-in-force modes -1 give an empty limit price.
	 */
	protected void resetForm()
	{
		if (NetworkManager.getInstance().containsPushListener(pushListener))
		{
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		if (stkItems != null)
		{
			stkItems.clear();
		}
		currentItem = null;
		watchItem = null;
		priceInput.setText("");
		quantityInput.setText("1");

		if (orderOnly)
		{
			refreshTimeInForce();
			if (orderOnly) // 預設委託口數
			{
				quantityInput.setText(accountInfo.getSetting13());
			}
		}

		tradeTypeGroup.check(ViewIds.o_rb_otrade1);
		if (isFutures)
		{
			timeInForceGroup.check(ViewIds.o_rb_ioc);
		}
		else
		{
			timeInForceGroup.check(ViewIds.o_rb_rod);
		}

		setPriceMode(-1);
		setTimeInForceMode(-1);
		resetInputs();
		checkTradingTimeNormal();
	}

	/**
	 * Builds the confirmation text: one block for a single contract, two for two legs. A single
	 * order labels its price as buy or sell price by the first side. The currency name is appended
	 * when hasCurrency is set, which needs currentItem.
	 */
	protected String buildConfirmMessage(TradeInfo info)
	{
		bindAccountText(confirmView);
		StringBuilder builder = new StringBuilder();

		if (!isFutures)
		{
			builder.append("商品：" + info.getProductName() + "\n---------------------------------\n");
			builder.append("買賣：" + info.getSideLabel() + "\n月份：" + info.getExpiryLabel() + "(履約價格:" + info.getSettleLabel() + ")\n");
			builder.append("C／P：" + info.getCallPutLabel() + "\n---------------------------------\n條件：" + info.getConditionLabel() + "\n");
			builder.append("倉別：" + info.getPositionLabel() + "\n");
			builder.append("數量：" + info.getVolume() + "　口\n");
			if (hasCurrency)
			{
				if (tradeInfo.getSide().trim().equals("B")) // 買進
				{
					builder.append("買價：");
					builder.append(info.getPriceLabel());
					builder.append("(");
					builder.append(currentItem.currencyName);
					builder.append(")");
					builder.append('\n');
				}
				else
				{
					builder.append("賣價：");
					builder.append(info.getPriceLabel());
					builder.append("(");
					builder.append(currentItem.currencyName);
					builder.append(")");
					builder.append('\n');
				}
			}
			else if (tradeInfo.getSide().trim().equals("B")) // 買進
			{
				builder.append("買價：");
				builder.append(info.getPriceLabel());
				builder.append('\n');
			}
			else
			{
				builder.append("賣價：");
				builder.append(info.getPriceLabel());
				builder.append('\n');
			}
		}
		else
		{
			builder.append("商品：" + info.getProductName() + "\n---------------------------------\n");
			builder.append("買賣1：" + info.getSideLabel() + "\n");
			builder.append("月份1：" + info.getExpiryLabel() + " (履約價格:" + info.getSettleLabel() + ")\n");
			builder.append("C／P1：" + info.getCallPutLabel() + "\n");
			builder.append("買賣2：" + info.getSecondSideLabel() + "\n");
			builder.append("月份2：" + info.getSecondExpiryLabel() + " (履約價格:" + info.getSecondSettleLabel() + ")\n");
			builder.append("C／P2：" + info.getSecondCallPutLabel() + "\n---------------------------------\n");
			builder.append("條件：" + info.getConditionLabel() + "   倉別：" + info.getPositionLabel() + "\n");
			if (hasCurrency)
			{
				builder.append("價格：");
				builder.append(info.getPriceLabel());
				builder.append("(");
				builder.append(currentItem.currencyName);
				builder.append(")");
				builder.append("   數量：" + info.getVolume() + "口");
			}
			else
			{
				builder.append("價格：" + info.getPriceLabel() + "   數量：" + info.getVolume() + "口");
			}
		}
		return builder.toString();
	}

	/**
	 * Reads the current mode's views into a new TradeInfo. A single order without a checked side
	 * gets side "B" with empty text; leg two defaults to "S" and becomes "B" with empty text when
	 * its label is neither buy nor sell.
	 */
	protected TradeInfo buildTradeInfo(View orderView)
	{
		TradeInfo info = new TradeInfo();

		if (!isFutures)
		{
			String side = "S";
			String sideText = "賣出";
			if (bsGroup.getCheckedRadioButtonId() == ViewIds.rb_buy)
			{
				side = "B";
				sideText = "買進";
			}
			else if (bsGroup.getCheckedRadioButtonId() != ViewIds.rb_sell)
			{
				side = "B";
				sideText = "";
			}

			info.setSide(side);
			info.setSideText(sideText);
			info.setExpiryDate(dateText.getText().toString());
			info.setStrikePrice(stpriceText.getText().toString());
			info.setContractPrice(stpriceText.getText().toString());
			info.setCallPut(cpText.getTag().toString());
			info.setCallPutText(cpText.getText().toString());
			info.setContractCode(info.getCodeText());
			info.setMarketCode(idCode);
			info.setTimeInForce(getTimeInForceCode());
		}
		else
		{
			String side;
			String sideText;
			if (bs1Text.getText().toString().equals("買進"))
			{
				side = "B";
				sideText = "買進";
			}
			else if (bs1Text.getText().toString().equals("賣出"))
			{
				side = "S";
				sideText = "賣出";
			}
			else
			{
				side = "B";
				sideText = "";
			}

			String side2 = "S";
			String sideText2 = "賣出";
			if (bs2Text.getText().toString().equals("買進"))
			{
				side2 = "B";
				sideText2 = "買進";
			}
			else if (!bs2Text.getText().toString().equals("賣出"))
			{
				side2 = "B";
				sideText2 = "";
			}

			info.setSide(side);
			info.setSideText(sideText);
			info.setSecondSide(side2);
			info.setSecondSideText(sideText2);

			info.setAccountNo(accountNo);
			info.setExpiryDate(date1Text.getText().toString());
			info.setContractCode(info.getCodeText());
			info.setExpiryDate2(date2Text.getText().toString());
			info.setSettleDate(info.getSettleDate());
			info.setStrikePrice(stprice1Text.getText().toString());
			info.setContractPrice(stprice1Text.getText().toString());
			info.setCallPut(cp1Text.getTag().toString());
			info.setCallPutText(cp1Text.getText().toString());
			info.setSecondStrikePrice(stprice2Text.getText().toString());
			info.setSecondContractPrice(stprice2Text.getText().toString());
			info.setSecondCallPut(cp2Text.getTag().toString());
			info.setSecondCallPutText(cp2Text.getText().toString());
			info.setMarketCode(idCode);
			info.setTimeInForce(getTimeInForceCode());
		}

		try
		{
			if (isFutures)
			{
				// The unit comes from the two-leg or single map keyed by the checked position
				// text; any exception is printed and leaves the unit unset.
				info.setUnit(tpParameters.getO2OTRADE().get(getTradeKind()));
			}
			else
			{
				info.setUnit(tpParameters.getO1OTRADE().get(getTradeKind()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		info.getCodeValue();

		String price;
		if (priceInput.getText().toString().equals("漲停價"))
		{
			price = currentItem.upPrice;
		}
		else if (priceInput.getText().toString().equals("跌停價"))
		{
			price = currentItem.downPrice;
		}
		else
		{
			price = priceInput.getText().toString();
		}

		// Price types: the market label gives "M" and the range label "N"; an all-zero number such
		// as "0.00" becomes "0"; any other text is used both as type and value.
		if (!price.equals(""))
		{
			if (price.equals("市價"))
			{
				info.setPriceType("M");
			}
			else if (price.equals("範圍市價"))
			{
				info.setPriceType("N");
			}
			else
			{
				if (price.matches("^[0]+(\\.[0]+)?$"))
				{
					price = "0";
				}
				info.setPriceType(price);
				info.setPriceValue(price);
			}
		}

		String amount = ((TextView) orderView.findViewById(ViewIds.ET_VOL)).getText().toString();
		// Volume is set only for a positive quantity, so zero or empty keep TradeInfo's own
		// default.
		if (!amount.equals("") && Integer.parseInt(amount) > 0)
		{
			info.setVolume(amount);
		}

		if (hasCurrency)
		{
			TextView txt_curr = (TextView) orderView.findViewById(ViewIds.tv_curr);
			if (txt_curr != null && txt_curr.getTag() != null)
			{
				info.currencyCode = (String) txt_curr.getTag();
			}
		}

		info.setAccountName(accountTitle.getText().toString());
		info.setIdName(idName);
		info.setTimeInForceText(getTimeInForceText());
		info.setTradeKind(getTradeKind());
		info.setPriceText(price);
		// afterHours becomes "1" only when the after-hours flag is on and the after-hours radio
		// button is checked.
		if (keyboardVisible)
		{
			RadioGroup group = (RadioGroup) orderView.findViewById(ViewIds.fo_trading_time_radiogroup);
			if (group != null && group.getCheckedRadioButtonId() == ViewIds.fo_trading_time_afterhours)
			{
				info.afterHours = "1";
			}
		}
		readTradingTime(orderView, info);

		return info;
	}

	/**
	 * On success the reply is dispatched by function id and the progress closed; on failure the
	 * server message, if any, is shown and the page either fully resets or just re-enables the
	 * confirm button.
	 */
	@Override
	public void onMessage(TelegramResponse response)
	{
		if (response.resultCode == 0 && response.errorCode == 0)
		{
			TPTelegramData tpdata = TelegramFactory.createTelegram(activity, response);
			String funcId = tpdata.funcID;
			switch (funcId)
			{
				// After-hours products get the codes filtered, and a pending prefill rebuilds its
				// keys now that the option data is present.
				case "GETOPTEX":
					OptionData data = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(response.rawData));
					optionData = data;
					if (data != null)
					{
						if (keyboardVisible)
						{
							optionData = filterOptionCodes(data);
						}
						if (showHint)
						{
							buildOrderKeys();
						}
					}
					else
					{
						ToastUtil.show(activity, response.message);
					}
					break;
				case "W1011":
					AccountsObject ao = (AccountsObject) tpdata.tp;
					// Either reply shows its result; when isOrderDisabled reports true the page
					// posts the full reset, otherwise only the confirm button returns.
					if (accInfo.isWelmeTraMsg())
					{
						postAccountResult(ao);
					}
					else if (ao != null && ao.getMsg() != null)
					{
						postErrorDialog(ao.getMsg());
					}
					else
					{
						postErrorDialog(ACCInfo.getMessage("FO_DONE"));
					}

					if (isOrderDisabled())
					{
						uiHandler.sendEmptyMessage(9); // 完成后的所有reset
					}
					else
					{
						resetConfirmButton();
					}
					break;

				case "W1012":
					AccountsObject ao2 = (AccountsObject) tpdata.tp;
					if (accInfo.isWelmeTraMsg())
					{
						postAccountResult(ao2);
					}
					else if (ao2 != null && ao2.getMsg() != null)
					{
						postErrorDialog(ao2.getMsg());
					}
					else
					{
						postErrorDialog(ACCInfo.getMessage("FO_DONE"));
					}
					if (isOrderDisabled())
					{
						uiHandler.sendEmptyMessage(9); // 完成后的所有reset
					}
					else
					{
						resetConfirmButton();
					}
					break;

				case "GETFILE":
					Bundle filedata = ParserTelegram.parsePacketHeader(response.rawData);
					if (filedata != null)
					{
						loadOrderData(AppConfigHelper.bytesToString(filedata.getByteArray("DATA")));
					}
					// Message 0 is posted even when the header fails to parse, so the option list
					// is still requested.
					uiHandler.sendEmptyMessage(0);
					break;

				case "GETSTK":
					stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
					// The first item is the main leg and a second one, in two-leg replies, the
					// other leg.
					currentItem = stkItems.get(0);
					if (stkItems.size() > 1)
					{
						watchItem = stkItems.get(1);
					}

					if (currentItem.error != null && !currentItem.error.equals(""))
					{
						postErrorDialog(currentItem.error);
					}
					else if (watchItem != null && watchItem.error != null && !watchItem.error.equals(""))
					{
						postErrorDialog(watchItem.error);
					}
					else if (stkItems != null)
					{
						String orderFlag = getSpecialTag(currentItem, "I_2");
						boolean afterhourFlag = !TextUtils.isEmpty(orderFlag) && orderFlag.equalsIgnoreCase("Y");

						// A product flagged "I_2" = "Y" is requested once more with a "*" prefix;
						// setting the flag first keeps the second reply from repeating this.
						if (!keyboardVisible && afterhourFlag)
						{
							requestData("*" + currentItem.code);
							keyboardVisible = true;
							requestFoeData(0, idCode);
						}
						else
						{
							uiHandler.sendEmptyMessage(3);
							// The push subscription is delayed one second after the form is
							// filled.
							uiHandler.sendEmptyMessageDelayed(8, 1000L);
							if (accInfo.isFoPopular())
							{
								if (popupItems == null)
								{
									uiHandler.sendEmptyMessage(6);
								}
								else
								{
									uiHandler.sendEmptyMessage(7);
								}
							}
						}
						if (!TextUtils.isEmpty(currentItem.alarmProductExplain))
						{
							postErrorDialog(currentItem.alarmProductExplain);
						}
						onPriceHookEmpty();
					}
					break;

				default:
					break;
			}
			dismissProgress();
		}
		else
		{
			if (response.message != null && response.message.length() > 0)
			{
				postErrorDialog(response.message);
			}
			dismissProgress();
			if (isOrderDisabled())
			{
				uiHandler.sendEmptyMessage(9); // 完成后的所有reset
			}
			else
			{
				resetConfirmButton();
			}
		}
	}

	/**
	 * Writes a prefill array into the current mode's fields: 0 position tag, 1 product code, 2 and
	 * 3 months, 4 and 5 strikes, 6 and 7 sides "B"/"S", 8 and 9 call/put "C"/"P", 10 quantity, 11
	 * optional account number. The array is set to null at the end, so it applies once.
	 */
	public void applyLoadedData()
	{
		if (paused || !isAdded())
		{
			return;
		}
		showHint = false;

		if (isFutures)
		{
			date1Text.setText(tradeAccounts[2]);
			stprice1Text.setText(tradeAccounts[4]);
			if (!tradeAccounts[8].equals(""))
			{
				if (tradeAccounts[8].equals("C"))
				{
					cp1Text.setText(getString(StringIds.option_text_call));
					cp1Text.setTag("C");
					cp1Text.setTextColor(activity.getResources().getColor(backgroundBuy));
				}
				else
				{
					cp1Text.setText(getString(StringIds.option_text_put));
					cp1Text.setTag("P");
					cp1Text.setTextColor(activity.getResources().getColor(backgroundSell));
				}
			}

			if (!tradeAccounts[6].equals(""))
			{
				if (tradeAccounts[6].equals("B"))
				{
					bs1Text.setText(activity.getResources().getString(StringIds.option_text_buy));
					bs1Text.setTextColor(activity.getResources().getColor(backgroundBuy));
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				}
				else if (tradeAccounts[6].equals("S"))
				{
					bs1Text.setText(activity.getResources().getString(StringIds.option_text_sell));
					bs1Text.setTextColor(activity.getResources().getColor(backgroundSell));
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				}
			}

			if (!tradeAccounts[10].equals(""))
			{
				quantityInput.setText(tradeAccounts[10]);
			}

			date2Text.setText(tradeAccounts[3]);
			stprice2Text.setText(tradeAccounts[5]);
			if (!tradeAccounts[9].equals(""))
			{
				if (tradeAccounts[9].equals("C"))
				{
					cp2Text.setText(getString(StringIds.option_text_call));
					cp2Text.setTag("C");
					cp2Text.setTextColor(activity.getResources().getColor(backgroundBuy));
				}
				else
				{
					cp2Text.setText(getString(StringIds.option_text_put));
					cp2Text.setTag("P");
					cp2Text.setTextColor(activity.getResources().getColor(backgroundSell));
				}
			}

			if (!tradeAccounts[7].equals(""))
			{
				if (tradeAccounts[7].equals("B"))
				{
					bs2Text.setText(activity.getResources().getString(StringIds.option_text_buy));
					bs2Text.setTextColor(activity.getResources().getColor(backgroundBuy));
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				}
				else if (tradeAccounts[7].equals("S"))
				{
					bs2Text.setText(activity.getResources().getString(StringIds.option_text_sell));
					bs2Text.setTextColor(activity.getResources().getColor(backgroundSell));
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				}
			}
			// Arrays shorter than twelve entries keep the existing accountNo.
			if (tradeAccounts.length >= 12 && !TextUtils.isEmpty(tradeAccounts[11]))
			{
				accountNo = tradeAccounts[11];
			}
		}
		else
		{
			dateText.setText(tradeAccounts[2]);
			stpriceText.setText(tradeAccounts[4]);

			// An empty month or strike shows "--" like a reset field.
			if (tradeAccounts[2].equals(""))
			{
				dateText.setText("--");
			}
			if (tradeAccounts[4].equals(""))
			{
				stpriceText.setText("--");
			}

			if (!tradeAccounts[8].equals(""))
			{
				if (tradeAccounts[8].equals("C"))
				{
					cpText.setText(getString(StringIds.option_text_call));
					cpText.setTag("C");
					cpText.setTextColor(activity.getResources().getColor(backgroundBuy));
				}
				else
				{
					cpText.setText(getString(StringIds.option_text_put));
					cpText.setTag("P");
					cpText.setTextColor(activity.getResources().getColor(backgroundSell));
				}
			}
			if (!tradeAccounts[6].equals(""))
			{
				if (tradeAccounts[6].equals("B"))
				{
					((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
				}
				else if (tradeAccounts[6].equals("S"))
				{
					((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
				}
				else
				{
					applySideByCode("0");
				}
			}
			else
			{
				applySideByCode("0");
			}

			if (!tradeAccounts[10].equals(""))
			{
				quantityInput.setText(tradeAccounts[10]);
			}
		}

		if (!TextUtils.isEmpty(tradeAccounts[0]) && !tradeAccounts[0].equals("null"))
		{
			String str = tradeAccounts[0];
			boolean check = false;
			for (int i = 0; i < sideButtons.length; i++)
			{
				RadioButton button = sideButtons[i];
				// Only buttons the strategy panel marks as allowed can match; with no match a
				// toast appears and the first button is checked.
				if (button != null && optionManager.isSubChecked(i) && button.getTag() != null && button.getTag().equals(str))
				{
					button.setChecked(true);
					check = true;
				}
			}
			if (!check)
			{
				String message = "無法判斷選擇權下單倉別";
				ToastUtil.show(activity, message);
				sideButtons[0].setChecked(true);
			}
		}
		tradeAccounts = null;
		// 選好後將游標拉到最後
		quantityInput.setSelection(quantityInput.getText().length());
	}

	/**
	 * With targetId set it becomes orderKey; otherwise each leg with a strike gets a key. Strike
	 * "175.5" loses its dot to "1755" and is padded to "01755". It is appended to
	 * formatLabel(code, month), then formatWithFlag of month characters five and six with the call
	 * flag, then the month's fourth character. Ends by posting message 1.
	 */
	protected void buildOrderKeys()
	{
		if (!TextUtils.isEmpty(targetId)) // 如果有指定預設參數
		{
			orderKey = targetId;
		}
		else
		{
			if (!tradeAccounts[4].equals(""))
			{
				StringBuilder key = new StringBuilder();
				key.append(tradeUtility.formatLabel(tradeAccounts[1], tradeAccounts[2]));
				StringBuilder priceStr = new StringBuilder(tradeAccounts[4]);

				if (priceStr.indexOf(".") != -1)
				{
					int dotPos = priceStr.indexOf(".");
					priceStr.delete(dotPos, dotPos + 1);
				}
				while (priceStr.length() < 5)
				{
					priceStr.insert(0, "0");
				}
				key.append(priceStr.toString());
				key.append(TradeUtility.formatWithFlag(tradeAccounts[2].substring(4, 6), tradeAccounts[8].equals("C")));
				key.append(tradeAccounts[2].substring(3, 4));
				if (key.length() > 0)
				{
					orderKey = key.toString();
				}
			}

			// Leg two uses entries 3, 5 and 9 the same way and writes orderKey2.
			if (!tradeAccounts[5].equals(""))
			{
				StringBuilder key = new StringBuilder();
				key.append(tradeUtility.formatLabel(tradeAccounts[1], tradeAccounts[3]));

				StringBuilder priceStr = new StringBuilder(tradeAccounts[5]);
				if (priceStr.indexOf(".") != -1)
				{
					int dotPos = priceStr.indexOf(".");
					priceStr.delete(dotPos, dotPos + 1);
				}
				while (priceStr.length() < 5)
				{
					priceStr.insert(0, "0");
				}
				key.append(priceStr.toString());
				key.append(TradeUtility.formatWithFlag(tradeAccounts[3].substring(4, 6), tradeAccounts[9].equals("C")));
				key.append(tradeAccounts[3].substring(3, 4));
				if (key.length() > 0)
				{
					orderKey2 = key.toString();
				}
			}
		}
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onOrderUpdate(Record rec)
	{
		// During a restore onStart drives the reload, so connection records are ignored.
		if (restoring)
		{
			return;
		}

		// A count of 0 on record "S" re-selects a contract when none is loaded and arms a refresh;
		// on "P" a valid quote is re-subscribed when "S" is connected. The saved key is
		// re-requested only when refreshFlag and loadingFlag are both set. A count of 1 on either
		// name clears both flags.
		int status = rec.count;
		if (status == 0)
		{
			if (rec.name.equals("S"))
			{
				if (TextUtils.isEmpty(stockText))
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// 委託單沒有選擇商品，將委託價格內容清空
							if (priceInput != null)
							{
								priceInput.setText("");
							}
							selectAccount(0);
						}
					});
				}
				refreshFlag = true;
			}
			else if (rec.name.equals("P"))
			{
				boolean sconnected = NetworkManager.getInstance().isConnected("S");
				if (currentItem != null && TextUtils.isEmpty(currentItem.error) && sconnected)
				{
					uiHandler.sendEmptyMessage(8);
				}
			}

			if (refreshFlag && loadingFlag)
			{
				if (!TextUtils.isEmpty(stockText))
				{
					requestData(stockText);
				}
				refreshFlag = false;
				loadingFlag = false;
			}
		}
		else if (status == 1 && (rec.name.equals("S") || rec.name.equals("P")))
		{
			refreshFlag = false;
			loadingFlag = false;
		}
	}

	protected String getTradeKind()
	{
		// Trade kind is the text of the checked position button, read through the strategy panel.
		return optionManager.getCheckedText(tradeTypeGroup);
	}

	/**
	 * Downloads the group's data file with the session id; the reply arrives as GETFILE.
	 */
	protected void sendAccountQuery()
	{
		String value = PrefStore.getSessionId();
		String code = app.util.BaseFragment.optionProductCode(activity, idCode);
		String query = QueryBuilder.getInstance().buildFileDownload(code, "00000000000000", value, "");
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, this);
	}

	/**
	 * Downloads the popup settings with its own listener; each CRLF-separated line is expected as
	 * "key=value" and is stored in packageMap.
	 */
	protected void loadPopupData()
	{
		String query = QueryBuilder.getInstance().buildFileDownload("POPU_O", "00000000000000", "", "");

		if (PublishTelegram.getInstance().sendStockQuery("S", query, new Listener()
		{
			@Override
			public void onMessage(TelegramResponse response)
			{
				Bundle filedata = ParserTelegram.parsePacketHeader(response.rawData);
				if (filedata != null)
				{
					String content = AppConfigHelper.bytesToString(filedata.getByteArray("DATA"));
					popupItems = content.split("\r\n");
					for (String item : popupItems)
					{
						String[] pair = item.split("=");
						String key = pair[0];
						String value = pair[1];
						packageMap.put(key, value);
					}
				}
				dismissProgress();
			}

			@Override
			public void onDisconnect()
			{
				dismissProgress();
			}
		}) < 0)
		{
			ToastUtil.show(activity, "stockPackageNo : " + selectedIndex);
		}
	}

	/**
	 * Joins the leg keys for the quote query, with a "*" on each when the after-hours flag is on;
	 * e.g. "A" and "B" give "*A,*B".
	 */
	protected String buildOrderKey()
	{
		String key = this.orderKey;

		if (isFutures)
		{
			String second = keyboardVisible ? "*" + orderKey2 : orderKey2;
			key = this.orderKey + "," + second;
		}
		return keyboardVisible ? "*" + key : key;
	}

	/**
	 * With a pending prefill, the index becomes the position of prefill entry 1 in contractCodes.
	 * An unknown code drops the prefill, shows an error and selects nothing.
	 */
	protected void selectAccount(int index)
	{
		if (showHint)
		{
			boolean found = false;
			for (int i = 0; i < contractNames.length; i++)
			{
				if (tradeAccounts[1].equals(contractCodes[i]))
				{
					index = i;
					found = true;
					break;
				}
			}
			if (!found)
			{
				showHint = false;
				tradeAccounts = null;
				postErrorDialog("下單資料異常，請重新選擇您要下單的商品資料!");
				return;
			}
		}

		selectContract(index, "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 carries a new prefill array that is applied on the next selection or
		// quote reply.
		if (requestCode == 100 && data != null)
		{
			tradeAccounts = data.getStringArrayExtra("optionData");
			showHint = true;
		}
	}

	/**
	 * A rawCode found in contractCodes overrides index; otherwise the given index is used and must
	 * be within both arrays. The one-shot saved label and tag win over the array values.
	 */
	protected void selectContract(int index, String rawCode)
	{
		if (!TextUtils.isEmpty(rawCode))
		{
			for (int i = 0; i < contractNames.length; i++)
			{
				if (rawCode.equals(contractCodes[i]))
				{
					index = i;
					break;
				}
			}
		}
		String tag = contractCodes[index];
		String text = contractNames[index];
		if (!TextUtils.isEmpty(savedIdText))
		{
			text = savedIdText;
			savedIdText = "";
		}
		if (!TextUtils.isEmpty(savedIdTag))
		{
			tag = savedIdTag;
			savedIdTag = "";
		}

		idText.setText(text);
		idText.setTag(tag);

		// 商品決定後查看是否為盤後商品
		boolean flg = keyboardVisible = isFullMarketProduct(tag, BestFive.modeOption);
		showTradingTimeSelector(rootView, flg);
		idName = text;
		idCode = tag;
		uiHandler.sendEmptyMessage(4);
	}

	/**
	 * Order code for time in force: ROD gives "", IOC "2" and FOK "1".
	 */
	protected String getTimeInForceCode()
	{
		String timeInForce = "";
		if (timeInForceGroup.getCheckedRadioButtonId() != ViewIds.o_rb_rod)
		{
			if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc)
			{
				timeInForce = "2";
			}
			else if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok)
			{
				timeInForce = "1";
			}
		}
		return timeInForce;
	}

	@Override
	public void onDisconnect()
	{
		// Timeouts re-enable the confirm button and close the progress before showing the message.
		resetConfirmButton();
		dismissProgress();
		postErrorDialog("伺服器回應逾時,請重新確認您設定的選擇權商品。");
	}

	/**
	 * Saved-state numbering: ROD 0, IOC 1, FOK 2; with nothing checked the result is 0.
	 */
	protected int getTimeInForceIndex()
	{
		int index = 0;
		if (timeInForceGroup.getCheckedRadioButtonId() != ViewIds.o_rb_rod)
		{
			if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc)
			{
				index = 1;
			}
			else if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok)
			{
				index = 2;
			}
		}
		return index;
	}

	/**
	 * Label for the confirmation text; returns "" when nothing is checked.
	 */
	protected String getTimeInForceText()
	{
		if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_rod)
		{
			return "ROD";
		}
		else if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc)
		{
			return "IOC";
		}
		else if (timeInForceGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok)
		{
			return "FOK";
		}
		else
		{
			return "";
		}
	}

	@Override
	public void onItemUpdated(STKItem item)
	{
		// Requires currentItem, and in two-leg mode watchItem, to be set; updates are merged into
		// the item whose code matches before the redraw message.
		if (currentItem.code.equals(item.code))
		{
			StockItemHelper.updateItem(currentItem, item);
		}
		if (isFutures && watchItem.code.equals(item.code))
		{
			StockItemHelper.updateItem(watchItem, item);
		}
		onTickListUpdated(currentItem.tick);
		uiHandler.sendEmptyMessage(2);
	}

	/**
	 * Index 0 is limit: the price comes from the spread, or the single leg's last deal. Indexes 1
	 * and 2 write the market or range label in white and lock the field. Any other value gives an
	 * empty, editable limit price.
	 */
	protected void setPriceMode(int index)
	{
		switch (index)
		{
		case 0:
			priceTypeIndex = 0;
			priceButton.setText("限價");
			if (isFutures)
			{
				if (currentItem != null)
				{
					updatePriceFromSides();
				}
				else
				{
					priceInput.setText("", TextView.BufferType.EDITABLE);
				}
			}
			else
			{
				StringBuffer dealValue = new StringBuffer("");
				if (stkItems != null && stkItems.size() > 0)
				{
					dealValue.append(stkItems.get(0).deal);
				}
				priceInput.setText(dealValue, TextView.BufferType.EDITABLE);
			}
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceInput.postInvalidate();
			break;

		case 1:
			priceTypeIndex = 1;
			StringBuffer priceValue = new StringBuffer("市價");
			priceInput.setText(priceValue, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			break;
		case 2:
			priceTypeIndex = 2;
			StringBuffer priceValue2 = new StringBuffer("範圍市價");
			priceInput.setText(priceValue2, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceValue2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			break;
		default:
			priceTypeIndex = 0;
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceInput.postInvalidate();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInst)
	{
		// Each creation resets the shared strategy panel and applies the current parameters before
		// any view exists.
		super.onCreate(savedInst);

		(optionManager = StrategyPanel.getInstance()).reset();
		optionManager.applyParameters(tpParameters);
		userInfo = loadAccountInfo(accountLoadEnabled, 1);

		String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
		String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
		// The order limit, market, range must stay aligned with the indexes of setPriceMode.
		priceTypesAll = new String[] { limitPrice, marketPrice, ACCInfo.getMessage("RANGE_MARKET") };
		priceTypesLimitOnly = new String[] { limitPrice };
		priceTypesNoRange = new String[] { limitPrice, marketPrice };

		// 選擇權策略清單&策略明細
		StrategyInfo.reset();
		// Both strategy files hold CRLF-separated lines; a missing file is skipped.
		byte[] data = FileStorage.readFile(activity, "strategy.txt");

		if (data != null)
		{
			PrefStore.loadStrategies(FileStorage.decodeUtf8Trimmed(data).split("\r\n"), StrategyInfo.getInstance());
		}
		data = FileStorage.readFile(activity, "strat_detail.txt");
		if (data != null)
		{
			PrefStore.loadStrategyDetails(FileStorage.decodeUtf8Trimmed(data).split("\r\n"), StrategyInfo.getInstance());
		}

		if (getArguments() != null)
		{
			tradeAccounts = getArguments().getStringArray("FODATA");
			if (tradeAccounts != null)
			{
				DebugLog.log("===== DATA BEGIN =====");
				for (int i = 0; i < tradeAccounts.length; i++) // 商品代碼可能帶有星號，需去除
				{
					DebugLog.log("[" + i + "]=" + tradeAccounts[i]);
					if (i == 1 && tradeAccounts[i].startsWith("*"))
					{
						tradeAccounts[i] = tradeAccounts[i].substring(1);
					}
				}
				DebugLog.log("===== DATA END=====");
				showHint = true;
				loadOnStart = getArguments().getBoolean("ACCOUNTS", false);
			}

			STKItem item = (STKItem) getArguments().getParcelable("STKITEM");
			if (item != null)
			{
				targetId = item.code;
				if (targetId.startsWith("*"))
				{
					targetId = targetId.substring(1);
				}
				DebugLog.log("targetIdCode = " + targetId);
			}
		}

		// 將推播移除
		if (NetworkManager.getInstance().containsPushListener(pushListener))
		{
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		// A fresh start selects a contract from onCreateView; a restore sets suppressFlag and
		// restoring so onStart does it with the saved values.
		if (savedInst == null)
		{
			suppressFlag = false;
			stockText = "";
		}
		else
		{
			isFutures = savedInst.getBoolean("isMult");
			savedIdCode = stockText = savedInst.getString("IDCODE");
			savedPrice = savedInst.getString("savedOrderPrice");
			savedMonth = savedInst.getString("savedOrderMonth");
			savedStprice = savedInst.getString("savedOrderStprice");
			savedOrcnState = savedInst.getInt("savedORCNState");
			savedIdText = savedInst.getString("saveIDText");
			savedIdTag = savedInst.getString("saveIDTag");
			if (isFutures)
			{
				savedStprice1 = savedInst.getString("savedOrderStprice1");
				savedStprice2 = savedInst.getString("savedOrderStprice2");
				savedMonth1 = savedInst.getString("savedOrderMonth1");
				savedMonth2 = savedInst.getString("savedOrderMonth2");
				savedCp1 = savedInst.getString("savedOrderCP1");
				savedCp2 = savedInst.getString("savedOrderCP2");
				savedBs1 = savedInst.getString("savedOrderBS1");
				savedBs2 = savedInst.getString("savedOrderBS2");
			}

			suppressFlag = true;
			restoring = true;
		}
	}

	protected UserInfo getUserInfo()
	{
		return userGroup.getCurrentUser();
	}

	public void requestData(String code)
	{
		// Pushes of the old key stop before the new query so they cannot overwrite the new quote.
		if (NetworkManager.getInstance().containsPushListener(pushListener))
		{
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		uiHandler.sendEmptyMessage(14);

		PublishTelegram publish = PublishTelegram.getInstance();
		selectedIndex = publish.sendStockQuery(publish.getExchangeServiceType(code, true), QueryBuilder.getInstance().buildPageQuery(code), this);
		// stockText keeps the last key so onOrderUpdate can re-request it after a reconnect.
		stockText = code;
	}

	/**
	 * Empty text or a value below 1 becomes "1", otherwise one is added: "3" gives "4".
	 * Non-numeric text makes Integer.parseInt throw.
	 */
	@Override
	public void onVolUp()
	{
		if (quantityInput.getText() != null)
		{
			if (quantityInput.getText().toString().trim().equals(""))
			{
				quantityInput.setText("1");
			}
			else
			{
				int amount = Integer.parseInt(quantityInput.getText().toString());
				if (amount < 1)
				{
					quantityInput.setText("1");
				}
				else
				{
					quantityInput.setText(String.valueOf(amount + 1));
				}
			}
		}
	}

	protected void queryStockList()
	{
		// The group code is the tag set by selectContract; allowSearch chooses the default query
		// variant.
		String group = idText.getTag().toString();
		String query;
		if (Properties.getInstance().allowSearch)
		{
			query = QueryBuilder.getInstance().buildOptionQueryDefault(group, 0, 100, queryParam);
		}
		else
		{
			query = QueryBuilder.getInstance().buildOptionQuery(group, 0, 100, queryParam);
		}

		selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, this);
	}

	/**
	 * Never goes below 1: "1" stays "1" and "4" gives "3".
	 */
	@Override
	public void onVolDown()
	{
		if (quantityInput.getText() != null)
		{
			if (quantityInput.getText().toString().trim().equals(""))
			{
				quantityInput.setText("1");
			}
			else
			{
				int amount = Integer.parseInt(quantityInput.getText().toString());
				if (amount <= 1)
				{
					quantityInput.setText("1");
				}
				else
				{
					quantityInput.setText(String.valueOf(amount - 1));
				}
			}
		}
	}

	/**
	 * Must run before selectAccount, which indexes both arrays; onCreateView calls it just before.
	 */
	protected void loadStrategyNames()
	{
		contractNames = configProperties.getProperty("04_Name").split(",");
		contractCodes = configProperties.getProperty("04_Code").split(",");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 非三欄版的情況下不初始化
		if (CommonInfo.columnCount != 2)
		{
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		confirmLocked = true;

		super.onCreateView(inflater, container, savedInstanceState);
		showInfoDialog("期權");

		bindAccountButtons();

		setupViews();

		setupBestFive();

		tradeTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
		sideButtons[0] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
		sideButtons[1] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade2);
		sideButtons[2] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade3);
		optionManager.setButtons(sideButtons);
		optionManager.selectOptions(2);

		bsGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS);
		bsGroup.setOnCheckedChangeListener(sideListener);

		((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

		// 選擇權單複選的radioGroup
		((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).setOnCheckedChangeListener(modeListener);

		bindInputViews();

		// Prefill entry 3 holds the second month, so a non-empty value opens two-leg mode.
		if (showHint && !tradeAccounts[3].equals(""))
		{
			isFutures = true;
			((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
		}

		accountType = tpParameters.getPriceSource();
		if (accountType == 1)
		{
			rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
		}

		// The group is bound before refreshTimeInForce, which checks its buttons.
		timeInForceGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);

		refreshTimeInForce();
		priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
		if (stkItems != null)
		{
			if (!isFutures && stkItems.size() > 0)
			{
				priceInput.setText(stkItems.get(0).deal);
			}

			onInputChanged();
			priceInput.addTextChangedListener(refreshWatcher);
		}
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		BaseTrade.RepeatTouchListener touchListener = new BaseTrade.RepeatTouchListener();

		((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(touchListener);
		((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(touchListener);

		// 委託價格編輯完成
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The price is validated when editing ends or focus leaves, unless the activity is
				// finishing.
				if (isFinished())
				{
					return false;
				}

				validatePriceEntry(priceInput.getText());
				return false;
			}
		});
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (isFinished())
				{
					return;
				}
				if (!hasFocus)
				{
					validatePriceEntry(priceInput.getText());
				}
			}
		});

		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);

		// orderOnly accounts start from their default quantity instead of 1.
		String value = orderOnly ? accountInfo.getSetting13() : "1";

		quantityInput.setText(value);

		priceButton = (Button) rootView.findViewById(ViewIds.btn_o_setprice);
		priceButton.setOnClickListener(priceMenuListener);

		((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(touchListener);
		((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(touchListener);

		onInitView2();

		setInfoClickListener();

		loadStrategyNames();

		registerLayoutListener();

		// On restore, selectAccount runs later from onStart.
		if (!suppressFlag)
		{
			selectAccount(0);
		}
		return rootView;
	}

	/**
	 * Colors the confirmation row by side; for two legs only the "B" then "S" and "S" then "B"
	 * pairs set a color. The data text turns black and the LinearLayout02 block is removed from
	 * its parent.
	 */
	protected void applyOrderColor(View row, TradeInfo tempTradeInfo)
	{
		TradeUtility.getInstance();

		if (isFutures)
		{
			if (tempTradeInfo.getSide().trim().equals("B") && tempTradeInfo.getSecondSide().trim().equals("S"))
			{
				row.setBackgroundColor(TradeUtility.getSellColor());
			}
			else if (tempTradeInfo.getSide().trim().equals("S") && tempTradeInfo.getSecondSide().trim().equals("B"))
			{
				row.setBackgroundColor(TradeUtility.getBuyColor());
			}
		}
		else
		{
			if (tempTradeInfo.getSide().trim().equals("B"))
			{
				row.setBackgroundColor(TradeUtility.getBuyColor());
			}
			else if (tempTradeInfo.getSide().trim().equals("S"))
			{
				row.setBackgroundColor(TradeUtility.getSellColor());
			}
		}

		((TextView) row.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);
		LinearLayout linearLayout = (LinearLayout) row.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
	}

	/**
	 * Follows the price type: limit (0) shows ROD in single mode and IOC in two-leg mode, while
	 * market types hide ROD and select IOC. Any other value restores the mode default and then
	 * applies the account's setting through refreshTimeInForce.
	 */
	protected void setTimeInForceMode(int index)
	{
		switch (index)
		{
			case 0:
				if (!isFutures)
				{
					rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.VISIBLE);
					timeInForceGroup.check(ViewIds.o_rb_rod);
				}
				else
				{
					rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
					timeInForceGroup.check(ViewIds.o_rb_ioc);
				}
				break;
			case 1:
				rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
				timeInForceGroup.check(ViewIds.o_rb_ioc);
				break;
			case 2:
				rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
				timeInForceGroup.check(ViewIds.o_rb_ioc);
				break;
			default:
				if (!isFutures)
				{
					rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.VISIBLE);
					timeInForceGroup.check(ViewIds.f_rb_rod);
				}
				else
				{
					rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
					timeInForceGroup.check(ViewIds.o_rb_ioc);
				}
				refreshTimeInForce();
				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (priceInput != null)
		{
			priceInput.setOnFocusChangeListener(null);
		}
		// Removing queued messages keeps delayed posts such as the push subscription from running
		// on destroyed views.
		if (uiHandler != null)
		{
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	protected void onSubmit() //下單
	{
		// Each early return below sets submitting2 back, so the button works again after an error.
		if (!submitting2) //防止button連點
		{
			return;
		}
		submitting2 = false;

		userInfo = getUserInfo();
		UserDetailInfo user = userInfo.getFuturesDetail();

		if (user == null)
		{
			postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			submitting2 = true;//復原
			return;
		}

		String personalID;
		if (TextUtils.isEmpty(user.getCaPersonalId()))
		{
			personalID = getUserInfo().getDecodedId();
		}
		else
		{
			personalID = user.getCaPersonalId();
		}

		boolean needCA = user.isNeedCA();
		String redirect_caapply = null;
		// Without the required certificate the order stops; with REDIRECT_CAAPPLY "Y" a login run
		// starts, otherwise a dialog explains the missing certificate.
		if (needCA && !CertHelper.hasCertificate(activity, accInfo.getBrokerCode(), personalID))
		{
			if (tpLibAdapter.getLoginHelper().hasParameter("REDIRECT_CAAPPLY"))
			{
				redirect_caapply = ((String[]) tpLibAdapter.getLoginHelper().getParameter("REDIRECT_CAAPPLY"))[0];
			}
			if (redirect_caapply != null && redirect_caapply.equals("Y"))
			{
				TPLoginInfo loginInfo = new TPLoginInfo();
				loginInfo.SN = "G:" + accInfo.getBrokerCode() + CommonInfo.getSerialSuffix();
				loginInfo.TimeMargin = AppConfigHelper.getServerTime();
				loginInfo.PhoneModel = DeviceConfig.model;
				loginInfo.PhoneIMEI = DeviceConfig.imei;
				new LoginController(tpLibAdapter.getLoginHelper(), loginInfo, tpLibAdapter.loginCallback).start();
			}
			else
			{
				showCertificateNotExistDialog();
			}
			submitting2 = true;
			return;
		}

		// 下單前check欄位是否合法
		StringBuffer msg = validateOrderInput(rootView);
		if (msg.length() > 0)
		{
			submitting2 = true;
			postErrorDialog(msg.toString());
			return;
		}

		if (!isFutures && TextUtils.isEmpty(stpriceText.getText().toString()))//未選履約价格
		{
			submitting2 = true;
			postErrorDialog(ACCInfo.getMessage("FO_PRODUCTS_W"));
			resetConfirmButton();
			return;
		}

		if (!isFutures && TextUtils.isEmpty(dateText.getText().toString())) //未選月份
		{
			submitting2 = true;
			postErrorDialog(ACCInfo.getMessage("GO_DATESET_ERROR"));
			resetConfirmButton();
			return;
		}

		tradeInfo = buildTradeInfo(rootView);

		if (tpParameters.isCERT64())
		{
			tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
		}
		tradeInfo.setOu(CertHelper.getOu(activity, accInfo.getBrokerCode(), personalID));
		if (tradeInfo.getSide().trim().equals(""))
		{
			submitting2 = true;
			postErrorDialog("請選擇買賣別!!");
			return;
		}

		// One broker code limits volume to 200 with a trade password and 100 without one; the
		// value comes from buildTradeInfo, so it is set whenever validation passed.
		if (accInfo.getBrokerCode().equals("PLS"))
		{
			if (tradeInfo.getTradePassword() != null && !tradeInfo.getTradePassword().equals(""))
			{
				if (Integer.parseInt(tradeInfo.getVolume()) > 200)
				{
					postErrorDialog("選擇權委託數量不可大於200口");
					submitting2 = true;//復原防連點
					return;
				}
			}
			else if (Integer.parseInt(tradeInfo.getVolume()) > 100)
			{
				postErrorDialog("期貨委託數量不可大於100口");
				submitting2 = true;//復原防連點
				return;
			}
		}
		else
		{
			int qty = Integer.parseInt(tradeInfo.getVolume().trim());
			int max = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
			int maxQty = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
			String msgCode;
			// Codes listed in FO_O_LIMIT_OTHERID use FO_O_LIMIT_OTHER as the cap, others
			// FO_O_LIMIT; e.g. volume 150 with a cap of 100 shows the matching over-range text.
			if (containsValue(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getCodeValue()))
			{
				msgCode = "FO_O_OUT_OF_RANGE_NEW";
			}
			else
			{
				maxQty = max;
				msgCode = "FO_O_OUT_OF_RANGE_NEW2";
			}
			String limitMsg = ACCInfo.getMessage(msgCode, "\n", String.valueOf(maxQty));
			if (qty > maxQty)
			{
				submitting2 = true;//復原防連點
				postErrorDialog(limitMsg);
				return;
			}
		}
		if (getUserInfo().getFuturesDetail().isNeedCA() && accInfo.isServiceProvider() && (
		        tradeInfo.getCaSignCode() == null || tradeInfo.getCaSignCode().equals("")))
		{
			postErrorDialog(ACCInfo.getMessage("SNP_CASIGN_MSG"));
			submitting2 = true;//復原防連點
			return;
		}
		// A fresh confirmation view is inflated each time and stored in confirmView, which
		// showOrderConfirm fills.
		showOrderConfirm(confirmView = activity.getLayoutInflater().inflate(LayoutIds.accounts_check, null, false), tradeInfo);

		// orderOnly accounts without the confirmation view go straight to the password checks; a
		// stored CaMp with saved passwords enabled skips the prompt.
		if (orderOnly)
		{
			if (accountInfo.isConfirmViewEnabled() && accountInfo.isConfirmViewEnabled())
			{
				showConfirmDialog(confirmView);
			}
			else if (!cancelling)
			{
				submitting2 = true;//復原防連點
				cancelling = true;
				if (accountInfo != null && accountInfo.isFeatureEnabled(14))
				{
					checkOrderPassword();
				}
				else if (tpParameters.getKPTPWD() == 1) // 隱藏下單確認視窗
				{
					String hideDialogKey = PrefStore.getPrefKey("HideTradeDialog", userGroup.getCurrentUser().getDecodedId());
					if (CertificateUtils.loadCertBytes(activity, hideDialogKey) != null)
					{
						byte[] savedContent = CertificateUtils.loadCertBytes(activity, PrefStore.getPrefKey("TWPD", userGroup.getCurrentUser().getDecodedId()));
						tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(savedContent));
						onTradeReady();
					}
					else
					{
						showTradePasswordDialog();
						submitting2 = true;//復原防連點
					}
				}
				else if (tpParameters.getTPWD() != 0) // 是否需要輸入交易密碼
				{
					if (tradeUtility.isSavedPasswordEnabled() && !getUserInfo().getCaMp().equals(""))
					{
						onTradeReady();
					}
					else
					{
						showTransactionPasswordDialog();
						submitting2 = true;
					}
				}
				else
				{
					onTradeReady();
				}
			}
		}
		else
		{
			showConfirmDialog(confirmView);
		}
		if (!accountNotified)//減少重複訊息視窗
		{
			postErrorDialog(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			accountNotified = true;
		}
	}

	/**
	 * The expiry list and the price and amount tables come from the same parsed download, so they
	 * always describe the same group.
	 */
	protected void loadOrderData(String rawData)
	{
		QueryResultSource info = PrefStore.loadQuery(activity, rawData);
		expiryItems = ((QueryCache) info).getKeyArray();

		priceMap = (LinkedHashMap<String, BigDecimal[]>) info.getDecimalValues();
		marginMap = (LinkedHashMap<String, String[]>) info.getStringValues();
	}

	/**
	 * Call/put labels map back to "C"/"P" tags and colors, and each side label sets its color. The
	 * page background ends on the last non-empty leg side.
	 */
	protected void restoreSavedState()
	{
		stprice1Text.setText(savedStprice1);
		stprice2Text.setText(savedStprice2);
		date1Text.setText(savedMonth1);
		date2Text.setText(savedMonth2);
		cp1Text.setText(savedCp1);
		if (!TextUtils.isEmpty(savedCp1))
		{
			if (savedCp1.equals(getString(StringIds.option_text_call)))
			{
				cp1Text.setTag("C");
				cp1Text.setTextColor(activity.getResources().getColor(backgroundBuy));
			}
			else if (savedCp1.equals(getString(StringIds.option_text_put)))
			{
				cp1Text.setTag("P");
				cp1Text.setTextColor(activity.getResources().getColor(backgroundSell));
			}
		}
		cp2Text.setText(savedCp2);
		if (!TextUtils.isEmpty(savedCp2))
		{
			if (savedCp2.equals(getString(StringIds.option_text_call)))
			{
				cp2Text.setTag("C");
				cp2Text.setTextColor(activity.getResources().getColor(backgroundBuy));
			}
			else if (savedCp2.equals(getString(StringIds.option_text_put)))
			{
				cp2Text.setTag("P");
				cp2Text.setTextColor(activity.getResources().getColor(backgroundSell));
			}
		}

		bs1Text.setText(savedBs1);
		if (!TextUtils.isEmpty(savedBs1))
		{
			if (savedBs1.equals(activity.getResources().getString(StringIds.option_text_buy)))
			{
				bs1Text.setTextColor(activity.getResources().getColor(backgroundBuy));
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
			}
			else if (savedBs1.equals(activity.getResources().getString(StringIds.option_text_sell)))
			{
				bs1Text.setTextColor(activity.getResources().getColor(backgroundSell));
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
			}
		}
		bs2Text.setText(savedBs2);
		if (!TextUtils.isEmpty(savedBs2))
		{
			if (savedBs2.equals(activity.getResources().getString(StringIds.option_text_buy)))
			{
				bs2Text.setTextColor(activity.getResources().getColor(backgroundBuy));
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
			}
			else if (savedBs2.equals(activity.getResources().getString(StringIds.option_text_sell)))
			{
				bs2Text.setTextColor(activity.getResources().getColor(backgroundSell));
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
			}
		}
	}

	/**
	 * Writes the saved values back and blanks price, strike and month so a later restore cannot
	 * reuse them.
	 */
	protected void restoreFromSaved()
	{
		priceInput.setText(savedPrice);
		stpriceText.setText(savedStprice);
		dateText.setText(savedMonth);
		checkTimeInForce(savedOrcnState);

		if (isFutures)
		{
			stprice1Text.setText(savedStprice1);
			stprice2Text.setText(savedStprice2);
			date1Text.setText(savedMonth1);
			date2Text.setText(savedMonth2);
			savedStprice1 = "";
			savedStprice2 = "";
			savedMonth1 = "";
			savedMonth2 = "";
		}

		savedPrice = "";
		savedStprice = "";
		savedMonth = "";
	}

	/**
	 * "--" with an empty tag is the reset state several checks compare against.
	 */
	protected void resetTextView(TextView view)
	{
		view.setText("--");
		view.setTextColor(Color.BLACK);
		view.setTag("");
	}

	/**
	 * Sets up the best-five view. Tapping a price copies it only in limit mode and ignores empty
	 * or "--". With the account's best-price feature, mode 2 checks the tapped side and mode 3 the
	 * opposite side.
	 */
	public void setupBestFive()
	{
		bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
		bestFiveView.setStageMode(3);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
		bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
		bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));

		bestFiveView.invalidate();
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener()
		{
			@Override
			public void onBuyClick(STKItem item, int position, String price)
			{
				((IFunction) activity).selectTab("ClickBestFive");

				if (priceTypeIndex != 0 || price == null || price.equals("") || price.equals("--"))
				{
					return;
				}

				setPriceMode(0);
				priceInput.setText(price);
				if (orderOnly && accountInfo.getFeatureFlags()[2])//委託點擊最優買賣價格
				{
					if (accountInfo.getPriceMode() == 2)
					{
						bsGroup.check(ViewIds.rb_buy);
						rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
					}
					else if (accountInfo.getPriceMode() == 3)
					{
						bsGroup.check(ViewIds.rb_sell);
						rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
					}
				}

				priceInput.setSelection(priceInput.getText().length());
			}

			@Override
			public void onSellClick(STKItem item, int position, String price)
			{
				((IFunction) activity).selectTab("ClickBestFive");

				if (priceTypeIndex != 0 || price == null || price.equals("") || price.equals("--"))
				{
					return;
				}

				setPriceMode(0);
				priceInput.setText(price);
				if (orderOnly && accountInfo.getFeatureFlags()[2])//委託點擊最優買賣價格
				{
					if (accountInfo.getPriceMode() == 2)
					{
						bsGroup.check(ViewIds.rb_sell);
						rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
					}
					else if (accountInfo.getPriceMode() == 3)
					{
						bsGroup.check(ViewIds.rb_buy);
						rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
					}
				}

				priceInput.setSelection(priceInput.getText().length());
			}
		});
	}

	/**
	 * Binds only the current mode's views and rows; the other set keeps its earlier references or
	 * null.
	 */
	protected void bindInputViews()
	{
		if (isFutures)
		{
			((TableRow) rootView.findViewById(ViewIds.option_tr_item1)).setOnClickListener(expiryClickListener);
			((TableRow) rootView.findViewById(ViewIds.option_tr_item2)).setOnClickListener(expiryClickListener);

			date1Text = (TextView) rootView.findViewById(ViewIds.tv_date1);
			date2Text = (TextView) rootView.findViewById(ViewIds.tv_date2);
			stprice1Text = (TextView) rootView.findViewById(ViewIds.tv_stprice1);
			stprice2Text = (TextView) rootView.findViewById(ViewIds.tv_stprice2);
			cp1Text = (TextView) rootView.findViewById(ViewIds.tv_cp1);
			cp2Text = (TextView) rootView.findViewById(ViewIds.tv_cp2);
			bs1Text = (TextView) rootView.findViewById(ViewIds.tv_bs1);
			bs2Text = (TextView) rootView.findViewById(ViewIds.tv_bs2);
		}
		else
		{
			((TableRow) rootView.findViewById(ViewIds.option_tr_item)).setOnClickListener(expiryClickListener);
			dateText = (TextView) rootView.findViewById(ViewIds.tv_date);
			stpriceText = (TextView) rootView.findViewById(ViewIds.tv_stprice);
			cpText = (TextView) rootView.findViewById(ViewIds.tv_cp);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container)
	{
		// The page inflates the fo_order_option_v2 layout as its content.
		return inflater.inflate(LayoutIds.fo_order_option_v2, container, false);
	}

	/**
	 * Side flags true mean buy: a buy leg uses the ask and a sell leg the bid. Equal sides add the
	 * prices and different sides give price2 minus price. E.g. leg one buy at 12 and leg two sell
	 * at 30 gives 18; both buy at 12 and 35 gives 47. Any missing item or price leaves the field
	 * unchanged.
	 */
	protected void updatePriceFromSides(boolean side1, boolean side2)
	{
		String price;
		String price2;

		if (!side1)
		{
			if (currentItem == null)
			{
				return;
			}
			if (currentItem.buy == null)
			{
				return;
			}
			price = currentItem.buy;
		}
		else
		{
			if (currentItem == null)
			{
				return;
			}
			if (currentItem.sell == null)
			{
				return;
			}
			price = currentItem.sell;
		}

		if (!side2)
		{
			if (watchItem == null)
			{
				return;
			}
			if (watchItem.buy == null)
			{
				return;
			}
			price2 = watchItem.buy;
		}
		else
		{
			if (watchItem == null)
			{
				return;
			}
			if (watchItem.sell == null)
			{
				return;
			}
			price2 = watchItem.sell;
		}

		String result;
		if (side1 == side2)
		{
			result = NumberUtil.add(price2, price);
		}
		else
		{
			result = NumberUtil.subtract(price2, price);
		}
		priceInput.setText(result);
	}

	protected void updatePriceFromSides()
	{
		// Nothing is computed while either leg is still at its reset text.
		if (bs1Text.getText().toString().equals("--") || bs2Text.getText().toString().equals("--"))
		{
			return;
		}

		boolean side1 = bs1Text.getText().toString().equals("買進") || !bs1Text.getText().toString().equals("賣出");
		boolean side2 = bs2Text.getText().toString().equals("買進");

		updatePriceFromSides(side1, side2);
	}

	@Override
	protected void refreshStockView()
	{
		// The product field opens the picker through idClickListener.
		idText = (AutoResizeTextView) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
		idText.setOnClickListener(idClickListener);
	}

	/**
	 * Strips a leading "*" and passes the code's ninth character to splitValues; "B" labels the
	 * contract CALL and "S" PUT, and other results leave the field.
	 */
	protected void applyCallPutLabel(STKItem item)
	{
		if (item != null)
		{
			String code = item.code;
			if (code.startsWith("*"))
			{
				code = code.substring(1);
			}

			String cpIndex = code.substring(8, 9);
			String[] info = tradeUtility.splitValues(cpIndex, code);

			if (info != null)
			{
				if (info[0].equals("B"))
				{
					cpText.setText("CALL");
					cpText.setTag("C");
					cpText.setTextColor(activity.getResources().getColor(backgroundBuy));
				}
				else if (info[0].equals("S"))
				{
					cpText.setText("PUT");
					cpText.setTag("P");
					cpText.setTextColor(activity.getResources().getColor(backgroundSell));
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pausing clears the "P" subscription; message 8 subscribes again after the next quote.
		PublishTelegram.getInstance().sendClearMessage("P");
	}

	/**
	 * A null choice resets the inputs. Otherwise the legs are filled, with fixed red or green text
	 * for call/put and side. In two-leg mode the background ends on the second leg's side, as it
	 * is set last.
	 */
	protected void applyFields(PopOptionFields fields)
	{
		if (fields == null)
		{
			resetInputs();
		}
		else
		{
			priceButton.setText("限價");
			priceInput.setEnabled(true);
			if (isFutures)
			{
				date1Text.setText(fields.firstA);
				stprice1Text.setText(fields.secondA);
				if (fields.flagI)
				{
					cp1Text.setText(getString(StringIds.option_text_call));
					cp1Text.setTag("C");
					cp1Text.setTextColor(Color.RED);
				}
				else
				{
					cp1Text.setText(getString(StringIds.option_text_put));
					cp1Text.setTag("P");
					cp1Text.setTextColor(Color.GREEN);
				}
				if (fields.flagD)
				{
					bs1Text.setText(activity.getResources().getString(StringIds.option_text_buy));
					bs1Text.setTextColor(Color.RED);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				}
				else
				{
					bs1Text.setText(activity.getResources().getString(StringIds.option_text_sell));
					bs1Text.setTextColor(Color.GREEN);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				}

				date2Text.setText(fields.thirdA);
				stprice2Text.setText(fields.fourthA);
				if (fields.flagO)
				{
					cp2Text.setText(getString(StringIds.option_text_call));
					cp2Text.setTextColor(Color.RED);
					cp2Text.setTag("C");
				}
				else
				{
					cp2Text.setText(getString(StringIds.option_text_put));
					cp2Text.setTag("P");
					cp2Text.setTextColor(Color.GREEN);
				}

				if (fields.flagJ)
				{
					bs2Text.setText(activity.getResources().getString(StringIds.option_text_buy));
					bs2Text.setTextColor(Color.RED);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				}
				else
				{
					bs2Text.setText(activity.getResources().getString(StringIds.option_text_sell));
					bs2Text.setTextColor(Color.GREEN);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				}
			}
			else
			{
				dateText.setText(fields.firstA);
				stpriceText.setText(fields.secondA);
				if (fields.flagI)
				{
					cpText.setText(getString(StringIds.option_text_call));
					cpText.setTag("C");
					cpText.setTextColor(Color.RED);
				}
				else
				{
					cpText.setText(getString(StringIds.option_text_put));
					cpText.setTag("P");
					cpText.setTextColor(Color.GREEN);
				}

				if (fields.flagD)
				{
					((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				}
				else
				{
					((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				}
			}
			rootView.invalidate();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	protected void buildPopOptionData()
	{
		// Without the expiry list or option data the popup model is left as is.
		if (expiryItems == null || optionData == null)
		{
			return;
		}

		PopOptionModel model = optionManager.getData();

		model.options = expiryItems;
		model.valuesByKey = priceMap;
		model.amounts = marginMap;
		model.title = idCode;
		model.subTitle = idName;

		if (isFutures)
		{
			model.styleType = PopOption.StyleType.Multi;
		}
		else
		{
			model.styleType = PopOption.StyleType.Single;
		}

		String yClose = optionData.getUnderlying().yClose;
		// The separator is the underlying's last deal, falling back to its previous close.
		model.separator = optionData.getUnderlying().deal != null ? optionData.getUnderlying().deal : yClose;

		// The model is passed back to the strategy panel only when the legs' months are filled; an
		// early return leaves earlier fields already written.
		if (isFutures)
		{
			if (bs1Text.getText().toString().equals("--") || bs1Text.getText().toString().equals(""))
			{
				return;
			}

			String month1 = date1Text.getText().toString();
			if (month1.equals("") || month1.equals("--"))
			{
				return;
			}
			model.hint = month1;
			model.getLabel = stprice1Text.getText().toString();
			model.required = cp1Text.getText().toString().equals(getString(StringIds.option_text_call));
			model.getType = bs1Text.getText().toString().equals("買進");

			String month2 = date2Text.getText().toString();
			if (month2.equals("") || month2.equals("--"))
			{
				return;
			}
			model.getStpr = month2;
			model.label = stprice2Text.getText().toString();
			model.locked = cp2Text.getText().toString().equals(getString(StringIds.option_text_call));
			model.getlocked = bs2Text.getText().toString().equals("買進");
		}
		else
		{
			String fdate = dateText.getText().toString();
			if (fdate.equals("") || fdate.equals("--"))
			{
				return;
			}
			model.hint = fdate;
			model.getLabel = stpriceText.getText().toString();
			model.required = cpText.getText().toString().equals(getString(StringIds.option_text_call));
			model.getType = bsGroup.getCheckedRadioButtonId() == ViewIds.rb_buy;
		}

		optionManager.setData(model);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onConfirmClick()
	{
		// A limit price must be a plain number and pass validatePriceEntry. After-hours products
		// without login first query the product's session labels. onSubmit runs through message 10
		// in every case, including a failed or timed-out query.
		if (currentItem == null)
		{
			DialogHelper.showMessage(activity, ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
			return;
		}
		// Limit prices must be numeric and pass validatePriceEntry before submitting.
		if (priceTypeIndex == 0)
		{
			if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				DialogHelper.showMessage(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
				return;
			}

			if (!validatePriceEntry(priceInput.getText()))
			{
				return;
			}
		}
		accountLabels = null;
		if (!Properties.getInstance().needLogin && keyboardVisible)
		{
			postProgress("");
			sendPriceQuery(currentItem, currentItem.code, "04", new Listener()
			{
				@Override
				public void onMessage(TelegramResponse response)
				{
					dismissProgress();
					if (response.isSuccess())
					{
						String content = ParserTelegram.decodeText(response.rawData);
						if (!TextUtils.isEmpty(content))
						{
							accountLabels = content.split(",");
						}
					}
					else
					{
						postToast(response.message);
					}
					uiHandler.sendEmptyMessage(10); // onSubmit
				}

				@Override
				public void onDisconnect()
				{
					dismissProgress();
					postToast("查詢商品盤別逾時");
					uiHandler.sendEmptyMessage(10); // onSubmit
				}
			});
		}
		else
		{
			uiHandler.sendEmptyMessage(10); // onSubmit
		}
	}

	/**
	 * Exact match against each comma-separated entry: "A,B" contains "B" but not "AB".
	 */
	protected boolean containsValue(String src, String target)
	{
		boolean contains = false;
		String[] trunk = src.split(",");
		for (String leaf : trunk)
		{
			if (target.equals(leaf))
			{
				contains = true;
			}
		}
		return contains;
	}

	/**
	 * Colors the row, writes the confirmation text into confirmView, adds time text and hands the
	 * row to onInfoTouch.
	 */
	protected View showOrderConfirm(View row, TradeInfo tempTradeInfo)
	{
		applyOrderColor(row, tempTradeInfo);
		String confirmMsg = buildConfirmMessage(tempTradeInfo);

		updateTimeText(row, tempTradeInfo);

		((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(confirmMsg);
		onInfoTouch(row, tempTradeInfo);
		return row;
	}
}
