package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.ca.ui.QueryCache;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.ui.PopOptionFields;
import app.ui.PopOptionModel;
import app.trade.StrategyPanel;
import app.telegram.QueryBuilder;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;

import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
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
import com.drateto.trade.widget.OptionPriceView;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.trade.DateUtil;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OptionOrderPage4 extends TradeOrderBase implements Listener {
	/**
	 * Option list from the last GETOPTEX reply, reduced by filterOptionCodes when keyboardVisible
	 * is set; fillPopOptionData does nothing while it is null, and its underlying quote supplies
	 * the pop-up separator price.
	 */
	private OptionData optionData;
	/**
	 * Pop-up for choosing strikes and months; a new one is built on every tap of an option row,
	 * and it reports the selection to quoteHandler.
	 */
	PopOption popOption;
	/**
	 * Code from the STKITEM argument with any leading "*" removed; when non-empty,
	 * fillFromSavedData uses it directly as leg1Code instead of building one from tradeAccounts.
	 */
	private String targetIdCode;
	/**
	 * Product chooser, created on the first tap of the item id view and reused afterwards.
	 */
	private ViewPagerPopWindow stockPopWindow;
	/**
	 * StrategyPanel singleton fetched in onCreate; it holds the open-type buttons, the pop-up
	 * model returned by getData and the reading of the checked open-type tag.
	 */
	private StrategyPanel orderPresenter;
	// limit, market and range market
	private String[] allPriceTypeNames;
	/**
	 * Filled in onCreate from message keys. Each array puts limit at position 0 and, where
	 * present, market at position 1, so the position chosen in priceTypeClickListener can go
	 * straight to setPriceMode and setOrcnMode whichever array was shown.
	 */
	private String[] limitOnlyTypeNames;
	private String[] noRangeTypeNames;
	/**
	 * Parallel arrays read from the 04_Name and 04_Code labels, split on commas: entry i of one
	 * names entry i of the other, and setOptionItem and selectOptionItem index both with the same
	 * value.
	 */
	private String[] optionNames;
	private String[] optionCodes;
	/**
	 * Pop-up keys from the downloaded package file; null until the GETFILE reply arrives, and
	 * while null, taps on the option rows are ignored.
	 */
	private String[] popOptionKeys;
	/**
	 * Items from the last GETSTK reply: index 0 becomes currentItem and, when present, index 1
	 * becomes watchItem, the second leg. adjustPrice and onInputChanged read index 0 for the
	 * previous close.
	 */
	private ArrayList<STKItem> stockItems;
	/**
	 * Single-leg option fields; bindOptionViews assigns them only while multiMode is false.
	 */
	private TextView dateView;
	private TextView strikePriceView;
	private SegmentedRadioGroup bsRadioGroup;
	private TextView cpView;
	private TextView optionIdView;
	/**
	 * Two-leg fields, suffix 1 for the first leg and 2 for the second; bound by bindOptionViews
	 * only in two-leg mode, and their text is what buildTradeInfo and fillPopOptionData read back.
	 */
	private TextView dateView1;
	private TextView dateView2;
	private TextView strikeView1;
	private TextView strikeView2;
	private TextView bsView1;
	private TextView bsView2;
	private TextView cpView1;
	private TextView cpView2;
	private Button setPriceButton;
	private RadioGroup otradeRadioGroup;
	private RadioGroup orcnRadioGroup;
	/**
	 * adjustPrice reads this and sets it back to 0 before returning, so every caller sets it
	 * immediately before the call.
	 */
	private int priceAdjustMode = 0; // up 1 down 2
	/**
	 * True while the two-leg mode button is checked. It decides which views are bound and read,
	 * whether the price may be signed, which orcn button is the default and which trade type map
	 * buildTradeInfo uses.
	 */
	protected boolean multiMode = false;
	/**
	 * -1 until a price type is chosen, then 0 for limit, 1 for market and 2 for range market; only
	 * setPriceMode writes it, and its default case stores 0.
	 */
	private int priceType = -1;
	/**
	 * "Y" or "N", set by applyStockSettings from the second comma field of the pop-up config; with
	 * "Y" and no NPRICEFLAG, single-leg mode offers only the limit price type.
	 */
	private String autoSettingFlag = "N";
	/**
	 * Both maps are replaced by loadOptionFile and handed to the pop-up model in
	 * fillPopOptionData.
	 */
	private LinkedHashMap<String, BigDecimal[]> priceMap = new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> itemMap = new LinkedHashMap<String, String[]>();
	/**
	 * Holds tpParameters.getPriceSource(); a value of 1 disables the two-leg mode button.
	 */
	int optionModeCount = 0;
	/**
	 * Re-entry guard for submitOrder: cleared on entry and set back on every early return and by
	 * each button of the confirmation dialog.
	 */
	private boolean submitAllowed = true;
	/**
	 * Lines of the form key=value, read by mapStrategyName; while null that mapping is skipped.
	 */
	private String[] strategyLines = null;
	/**
	 * Raw lines of the pop-up config; message 6 requests the config only while this is null.
	 */
	private String[] popupLines = null;
	/**
	 * Pop-up config keyed by contract code, plus a FITEM fallback key; each value is a comma list
	 * whose second field applyStockSettings compares with "Y".
	 */
	private LinkedHashMap<String, String> popupValues = new LinkedHashMap<String, String>();
	protected String queryKey = "";
	/**
	 * Set together by setOptionItem from the chosen entries of optionCodes and optionNames.
	 */
	private String contractCode = "";
	private String contractName = "";
	/**
	 * Quote codes of the first and second leg, built by quoteHandler from a pop-up choice or by
	 * fillFromSavedData; buildPublishKey joins them.
	 */
	private String leg1Code = "";
	private String leg2Code = "";
	/**
	 * primaryText of the last two-leg pop-up choice, copied into the TradeInfo by buildTradeInfo.
	 */
	private String firstLegText = "";
	/**
	 * The three open-type buttons, filled in onCreateView; fillFromSavedData2 checks the one whose
	 * tag equals tradeAccounts[0].
	 */
	private RadioButton[] orderTypeButtons = new RadioButton[3];
	/**
	 * Two-leg price view, looked up only when the mode switches to two legs, so it stays null
	 * before the first switch.
	 */
	protected OptionPriceView priceWidget = null;
	/**
	 * Set by updateCurrencyView when a currency is shown; it adds the currency name to the
	 * confirmation text and the currency tag to the TradeInfo.
	 */
	private boolean hasCurrency = false;
	protected PriceDetailView priceDetailView = null;

	/**
	 * Limit-up button of the seek bar: writes the limit-up label, which checkOrderInput and
	 * buildTradeInfo later swap for currentItem.upPrice, then animates the bar to its top.
	 * initPriceSeekBar installs it only for layout 0.
	 */
	private View.OnClickListener orderUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setLimitUpPrice();
			priceSeekBar.animateToMax();
		}
	};

	/**
	 * Mirror of orderUpListener for the limit-down label and the bottom of the bar.
	 */
	private View.OnClickListener orderDnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setLimitDownPrice();
			priceSeekBar.animateToMin();
		}
	};

	/**
	 * Only drags by the user write a price, so progress set from code does not loop back into the
	 * field. On release the bar is snapped to the price text and onInputChanged resynchronises it.
	 */
	private SeekBar.OnSeekBarChangeListener orderSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				priceSeekBar.updatePriceFromProgress((EditText) rootView.findViewById(ViewIds.ET_Price));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			priceSeekBar.updateProgressForPrice(priceInput.getText().toString());
			onInputChanged();
		}
	};

	private View.OnClickListener priceIncListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty field has nothing to step from.
			if (priceInput.getText().toString().equals("")) {
				return;
			}

			// Matches both the market and the range-market label, since the range label contains
			// the market one; the last deal replaces it so adjustPrice receives a number.
			if (priceInput.getText().toString().contains("市價")) {
				if (currentItem != null) {
					priceInput.setText(currentItem.deal);
				}
			}

			// Mode 1 makes adjustPrice return the next higher entry of the price ladder.
			priceAdjustMode = 1;
			priceInput.setText(adjustPrice(priceInput.getText().toString()));

			priceInput.setTextColor(Color.WHITE);
			onInputChanged();
		}
	};

	private View.OnClickListener priceDecListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is read once here, so the value passed to adjustPrice below is the text as
			// it was before any market label was replaced.
			String pt = priceInput.getText().toString();
			if (pt.equals("")) {
				return;
			}

			if (pt.contains("市價")) {
				if (currentItem != null) {
					priceInput.setText(currentItem.deal);
				}
			}
			// Mode 2 makes adjustPrice return the next lower entry of the price ladder.
			priceAdjustMode = 2;
			String temptxt = adjustPrice(pt);

			priceInput.setText(temptxt);
			priceInput.setTextColor(Color.WHITE);
			onInputChanged();
		}
	};

	/**
	 * Receives the pop-up choice as message 1 with a PopOptionFields object. A leg code is the
	 * contract code, switched by applyExpiryCode when the date field carries a week or Friday tag,
	 * followed by the strike field, characters 4 to 6 of the date formatted with the call flag,
	 * and the first four date characters transformed; the date field must therefore hold at least
	 * six characters.
	 */
	@SuppressLint("HandlerLeak")
	private Handler quoteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				PopOptionFields fields = (PopOptionFields) msg.obj;
				showQuoteData(fields);
				String code = app.util.BaseFragment.hasWeekOrFridayTag(fields.firstA)
						? app.util.BaseFragment.applyExpiryCode(contractCode, fields.firstA) : contractCode;
				leg1Code = code + fields.secondB + TradeUtility.formatWithFlag(fields.firstA.substring(4, 6), fields.flagI)
						+ TradeUtility.transformString(fields.firstA.substring(0, 4));
				// Message 1 is only queued; both handlers use the looper of the thread that built
				// the fragment, so in two-leg mode leg2Code below is assigned before
				// buildPublishKey reads it.
				actionHandler.sendEmptyMessage(1);

				if (multiMode) {
					firstLegText = fields.primaryText;
					String code2 = app.util.BaseFragment.hasWeekOrFridayTag(fields.thirdA)
							? app.util.BaseFragment.applyExpiryCode(contractCode, fields.thirdA) : contractCode;
					leg2Code = code2 + fields.fourthB
							+ TradeUtility.formatWithFlag(fields.thirdA.substring(4, 6), fields.flagO)
							+ TradeUtility.transformString(fields.thirdA.substring(0, 4));
				}
			}
		}
	};

	/**
	 * Step dispatcher for the load and submit chain: 0 queries the option list, 1 restores saved
	 * fields then requests quotes, 2 redraws after a push, 3 redraws after a snapshot, 4 downloads
	 * the package file, 6 downloads the pop-up config, 7 applies it, 8 subscribes to pushes, 9
	 * resets the form and 10 submits.
	 */
	@SuppressLint("HandlerLeak")
	private Handler actionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				postProgress(ACCInfo.getMessage("DATA_LOAD"));
				requestOptionData();
			} else if (msg.what == 1) {
				// fillFromSavedData2 clears loadOnStart and tradeAccounts, so the saved fields are
				// written only on the first message 1 after they arrive.
				if (loadOnStart) {
					fillFromSavedData2();
				}
				String idcode = buildPublishKey();
				sendQuoteRequest(idcode);
			} else if (msg.what == 2) {
				refreshBestFive();
				priceDetailView.onPriceSelected(currentItem, null);
			} else if (msg.what == 3) {
				refreshStockInfo();
				priceDetailView.onPriceSelected(currentItem, null);
			} else if (msg.what == 4) {
				postProgress(ACCInfo.getMessage("DATA_LOAD"));
				requestStockPackage();
			} else if (msg.what == 6) {
				if (popupLines == null) {
					requestPopupData();
				}
			} else if (msg.what == 7) {
				applyStockSettings();
			} else if (msg.what == 8) {
				String idcode = buildPublishKey();
				sendPublishRequest(idcode);
			} else if (msg.what == 9) {
				resetForm();
				resetConfirmButton();
			} else if (msg.what == 10) {
				submitOrder();
			}
		}
	};

	private View.OnClickListener itemIdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Created once and reused; a selection clears the whole form before switching product,
			// because setOptionItem restarts the download chain for the new contract.
			if (stockPopWindow == null) {
				stockPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Option);
				stockPopWindow.setItemListener(new ViewPagerPopWindow.ItemSelectedListener() {

					@Override
					public void onItemSelected(String idcode) {
						resetForm();
						setOptionItem(0, idcode);
					}
				});
			}
			stockPopWindow.showAt(v);
		}
	};

	private View.OnClickListener optionItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps before the package file has loaded are ignored.
			if (popOptionKeys == null)
				return;
			fillPopOptionData();
			// The model is refreshed from the current fields before the pop-up receives it.
			popOption = new PopOption(activity, popOptionKeys, orderPresenter.getData(), quoteHandler, false, multiMode);
			popOption.showPopup(v);
		}
	};

	private View.OnClickListener orderPriceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Installed only in two-leg mode. Placeholder texts -, -- and the empty string are
			// ignored, and the price is copied only while the type is limit or not yet chosen.
			String data = ((TextView) v).getText().toString();
			if (!data.equals("-") && !data.equals("") && !data.equals("--")) {
				if (priceType == 0 || priceType == -1) {
					priceInput.setText(data);
				}
			}
		}
	};

	private View.OnClickListener priceTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Two-leg mode offers limit and market; single-leg mode offers all three types when
			// NPRICEFLAG is set, only limit when autoSettingFlag is "Y", and limit and market
			// otherwise.
			final String[] names;
			if (multiMode)
				names = noRangeTypeNames;
			else if (tpParameters.isNPRICEFLAG())
				names = allPriceTypeNames;
			else if (autoSettingFlag.equals("Y"))
				names = limitOnlyTypeNames;
			else
				names = noRangeTypeNames;

			alertDialog = DialogHelper.createListDialog(activity, names, ACCInfo.getMessage("MSG_FUNC"), false,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The same position goes to setOrcnMode, so picking market or range
							// market also hides ROD and checks IOC.
							setPriceMode(position);
							setOrcnMode(position);
							setPriceButton.setText(names[position]);

							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	};

	private RadioGroup.OnCheckedChangeListener modeCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reconfigures the screen for one or two legs. Both branches reset the presenter, swap
			// the visible layouts, set the default open type and orcn button and call
			// onModeChanged; the shared tail then rebinds the option views, neutralises colours
			// and restores a limit price.
			LinearLayout b5 = (LinearLayout) rootView.findViewById(ViewIds.layout_option_best5);
			LinearLayout priceLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_option_price);
			RadioGroup otrade = (SegmentedRadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
			RadioGroup orcn = (SegmentedRadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);
			RadioButton otradeButton1 = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
			RadioButton rodButton = (RadioButton) rootView.findViewById(ViewIds.o_rb_rod);
			LinearLayout layout_priceseekbar = (LinearLayout) rootView.findViewById(ViewIds.layout_priceseekbar);
			LinearLayout layout_bs = (LinearLayout) rootView.findViewById(ViewIds.layout_option_bs);
			LinearLayout layout_stPrice1 = (LinearLayout) rootView.findViewById(ViewIds.layout_stprice1);
			LinearLayout layout_stPrice2 = (LinearLayout) rootView.findViewById(ViewIds.layout_stprice2);
			orderPresenter.reset();
			if (checkedId == ViewIds.o_rb_single) {
				orderPresenter.selectOptions(2);
				b5.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.GONE);
				rodButton.setVisibility(View.VISIBLE);

				otradeButton1.setEnabled(true);
				rodButton.setEnabled(true);

				otrade.check(ViewIds.o_rb_otrade1);
				orcn.check(ViewIds.o_rb_rod);

				layout_priceseekbar.setVisibility(View.VISIBLE);
				multiMode = false;

				// Single-leg prices are unsigned decimals.
				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}

				rootView.findViewById(ViewIds.layout_option_best5).setVisibility(View.VISIBLE);
				rootView.findViewById(ViewIds.so_layout_PriceView).setVisibility(View.VISIBLE);
				layout_bs.setVisibility(View.VISIBLE);
				layout_stPrice1.setVisibility(View.VISIBLE);
				layout_stPrice2.setVisibility(View.GONE);
				// clearCheck would otherwise fire bsCheckListener with -1; the listener is
				// detached around it and reattached.
				bsRadioGroup.setOnCheckedChangeListener(null);
				bsRadioGroup.clearCheck();
				bsRadioGroup.setOnCheckedChangeListener(bsCheckListener);

				if (priceWidget != null) {
					priceWidget.setOrderPriceListener(null);
				}
				onModeChanged();

			} else if (checkedId == ViewIds.o_rb_mult) {
				// Two-leg mode passes 3 here; single-leg mode passes 2, the value onCreateView
				// also sets.
				orderPresenter.selectOptions(3);
				b5.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				layout_priceseekbar.setVisibility(View.GONE);
				layout_bs.setVisibility(View.GONE);
				layout_stPrice1.setVisibility(View.GONE);
				layout_stPrice2.setVisibility(View.VISIBLE);
				priceWidget = (OptionPriceView) rootView.findViewById(ViewIds.OptionPriceView);

				otrade.check(ViewIds.o_rb_otrade1);
				rodButton.setVisibility(View.GONE);
				orcn.check(ViewIds.o_rb_ioc);
				multiMode = true;

				// The signed flag lets a two-leg spread price be negative.
				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
				}

				rootView.findViewById(ViewIds.layout_option_best5).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.so_layout_PriceView).setVisibility(View.GONE);

				priceWidget.setOrderPriceListener(orderPriceListener);
				onModeChanged();
			}

			bindOptionViews();
			priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);

			rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
			priceSeekBar.resetProgress();
			bindOptionViews();

			setPriceMode(0);

			orderPresenter.resetData();

			// While saved order data is pending, only the quotes are dropped so fillFromSavedData2
			// can still restore the fields; otherwise the whole form is reset.
			if (!loadOnStart) {
				resetForm();
			} else {
				if (stockItems != null) {
					stockItems.clear();
				}
				currentItem = null;
				watchItem = null;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setTextColor(0xFFA3AEB2);
			((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setTextColor(0xFFA3AEB2);
			// Both buttons are greyed just above, then the checked side is highlighted. The first
			// argument of applyBackground is 1 for buy, 2 for sell and 0 for none, the same coding
			// used throughout this class.
			if (checkedId == ViewIds.rb_buy) {
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
				priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
				((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
				((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setTextColor(Color.WHITE);
			} else if (checkedId == ViewIds.rb_sell) {
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
				priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
				((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
				((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setTextColor(Color.WHITE);
			} else if (checkedId == -1) {
				// -1 arrives when the group is cleared, returning the screen and both buttons to
				// the neutral state.
				priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
				((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(false);
				((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(false);
				rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
			}
		}
	};

	private void applyStockSettings() {
		// The contract's own entry is used when present, otherwise the FITEM entry. With a value
		// such as A,Y the second field is Y, so the auto setting turns on and limit price with the
		// default orcn button is forced.
		String iniMode = popupValues.get(contractCode);
		if (iniMode == null) {
			iniMode = popupValues.get("FITEM");
		}

		// Two-leg mode always gets limit price and the default orcn button, without touching
		// autoSettingFlag.
		if (!multiMode) {
			if (iniMode.split(",")[1].equals("Y")) {
				autoSettingFlag = "Y";
				setPriceMode(0);
				setOrcnMode(0);
			} else {
				autoSettingFlag = "N";
			}
		} else {
			setPriceMode(0);
			setOrcnMode(0);
		}
	}

	private StringBuffer appendErrorMessage(StringBuffer sb, String msgKey) {
		// Messages are joined by newlines: appending A then B to an empty buffer gives A, a
		// newline, then B.
		if (sb.length() > 0) {
			sb.append("\n");
		}
		sb.append(ACCInfo.getMessage(msgKey));
		return sb;
	}

	/**
	 * setAutoDismiss(false) keeps the dialog open when a button is pressed; each button handler
	 * decides what happens next.
	 */
	private void showConfirmDialog(View confirmView) {
		(alertDialog = (CustomDialog) DialogHelper.newDialogBuilder(activity).setContentView(confirmView).setTitle("委託確認")
				.setAutoDismiss(false)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When TradeUtility reports available, the order is abandoned and the
						// confirm button restored.
						submitAllowed = true;
						TradeUtility.getInstance();
						if (TradeUtility.isAvailable()) {
							resetConfirmButton();
							return;
						}
						// cancelling lets the dialog start at most one send; it is set here and
						// checked again in sendOrderTelegram.
						if (!cancelling) {
							cancelling = true;
							// KPTPWD 1: if CertificateUtils returns bytes for the name stored
							// under HideTradeDialog, the bytes stored under TWPD are decoded into
							// the TradeInfo raw data and the order proceeds; otherwise a password
							// dialog opens. A non-zero CA mode asks for the transaction password
							// instead.
							if (tpParameters.getKPTPWD() == 1) {
								String hideDialog = PrefStore.getPref("HideTradeDialog", userGroup.getUserInfo().getID());
								if (CertificateUtils.loadCertBytes(activity, hideDialog) != null) {
									byte[] savePassword = CertificateUtils.loadCertBytes(activity,
											PrefStore.getPref("TWPD", userGroup.getUserInfo().getID()));
									tradeInfo.setRawData(FileStorage.decodeUtf8Trimmed(savePassword));
									onTradeReady();
								} else {
									showTradePasswordDialog();
								}
							} else if (tpParameters.getCaMode() != 0) {
								showTransactionPasswordDialog();
							} else {
								onTradeReady();
							}
						}
					}
				}).setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel and the back key both restore the confirm button and reopen
						// submitOrder.
						resetConfirmButton();
						submitAllowed = true;
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							resetConfirmButton();
							submitAllowed = true;
						}
						return false;
					}

				}).create()).show();
	}

	private void updateCurrencyView() {
		TextView currencyView = (TextView) rootView.findViewById(ViewIds.tv_curr);
		if (currencyView != null) {
			// An empty productStatus leaves the view unchanged. The status is parsed as a long and
			// tested against bit 0x400: for 1024, 1024 & 0x400 is 1024, so the currency name is
			// shown in brackets and the currency code stored as the tag, provided both are
			// non-empty.
			if (currentItem != null && !TextUtils.isEmpty(currentItem.productStatus)) {
				long pl = Long.parseLong(currentItem.productStatus);
				if ((pl & 0x400L) > 0L) {
					String currencyCode = currentItem.currencyCode;
					String currencyName = currentItem.currencyName;
					if (currencyCode != null && currencyName != null) {
						if (!currencyCode.equals("") && !currencyName.equals("")) {
							currencyView.setVisibility(View.VISIBLE);
							currencyView.setText("(" + currencyName + ")");
							currencyView.setTag(currencyCode);
							hasCurrency = true;
						}
					}
				} else {
					// With the bit clear the view is hidden and hasCurrency cleared, but only if
					// the view was visible.
					if (currencyView.getVisibility() == View.VISIBLE) {
						currencyView.setVisibility(View.GONE);
						hasCurrency = false;
					}
				}
			}
		}
	}

	private void sendPublishRequest(String idcode) {
		// The subscription is sent each time, but pushListener is registered only when it is not
		// already registered.
		PublishTelegram publishClient = PublishTelegram.getInstance();
		publishClient.sendStocksByList(publishClient.getExchangeServiceType(idcode, false), idcode);
		if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().addPushListener(pushListener);
		}
	}

	private boolean checkPriceValid(final String price) {
		// Returns true with no loaded item and for empty, non-numeric or market texts; a numeric
		// price must match a step of the price ladder.
		if (currentItem == null)
			return true;
		if (price.equals("") || !price.matches("^[-]?\\d+(\\.\\d+)?$"))
			return true;

		if (price.equals("市價") || price.equals("範圍市價"))
			return true;

		// The ladder is downPrices reversed, then yClose, then upPrices: with downPrices 9.9, 9.8,
		// close 10 and upPrices 10.1 it reads 9.8, 9.9, 10, 10.1. With getLimitUpDown set the
		// texts are compared as doubles, so 10.0 matches 10; otherwise they must match as strings.
		if (priceSeekBar.getLimitUpDown()) {
			if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
				List<String> datas = new ArrayList<String>();
				for (int i = 0; i < priceSeekBar.downPrices.size(); i++)
					datas.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));

				datas.add(currentItem.yClose);
				datas.addAll(priceSeekBar.upPrices);
				for (int i = 0; i < datas.size(); i++) {
					double checkPrice = Double.parseDouble(datas.get(i));
					if (checkPrice == Double.parseDouble(price))
						return true;
				}
				// A numeric price missing from the ladder is rejected; when either ladder list is
				// null the method also ends in false.
				return false;
			}
		} else {
			if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
				List<String> datas = new ArrayList<String>();
				for (int i = 0; i < priceSeekBar.downPrices.size(); i++)
					datas.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));

				datas.add(currentItem.yClose);
				datas.addAll(priceSeekBar.upPrices);

				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).equals(price))
						return true;
				}

				return false;
			}
		}
		return false;
	}

	/**
	 * Sends only while cancelling is set and a quantity is present. The quantity is cleared
	 * afterwards, so the same order cannot be sent twice.
	 */
	private void sendOrderTelegram() {
		if (cancelling && !tradeInfo.getQuantity().equals("")) {
			// The request serial is built from the broker code and CommonInfo's serial, together
			// with the device IMEI and the time margin.
			String sendData = TradeRequestBuilder.buildW1011DefaultRequest(userInfo, tradeInfo,
					"G:" + accInfo.getBrokerCode() + CommonInfo.getSerial(), DeviceConfig.imei,
					AppConfigHelper.getTimeMargin(), "G:" + brokerId);
			tradeInfo.setQuantity("");
			// The returned request number is kept in selectedIndex; the reply is handled by the
			// W1011 case of onMessage.
			selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerCode(), sendData, this);
		} else {
			// The signing-failure message replaces the general one when prepareOrderData2 set
			// signFailed.
			String failMessage = com.drateto.securities.object.Message.getInstance()
					.getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
			postErrorDialog(signFailed ? com.drateto.securities.object.Message.getInstance()
					.getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : failMessage);
			resetConfirmButton();
			dismissProgress();
		}
	}

	private boolean validatePriceField() {
		// Only a limit price with a loaded item is checked; every other case returns false, so
		// onPriceUp and onPriceDown do nothing for market types or before a quote arrives.
		if (currentItem != null && setPriceButton.getText().toString().equals("限價")) {
			// A signed decimal such as -1.5 passes, as does text containing the limit-up or
			// limit-down label; anything else is cleared with a toast.
			if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")
					&& !priceInput.getText().toString().contains("漲停")
					&& !priceInput.getText().toString().contains("跌停")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return false;
			}
			return true;
		}
		return false;
	}

	private void updateOrcnChecks() {
		// With orderOnly the account's setting 7 picks the default: 0 gives IOC in two-leg and ROD
		// in single-leg mode, 1 gives IOC, 2 gives FOK, and other values leave the group as it is.
		// Without orderOnly the mode default is used.
		if (orderOnly) {
			int ui = accountInfo.getSetting7Index();

			if (ui == 0) {
				if (multiMode) {
					orcnRadioGroup.check(ViewIds.o_rb_ioc);
				} else {
					orcnRadioGroup.check(ViewIds.o_rb_rod);
				}
			} else if (ui == 1) {
				orcnRadioGroup.check(ViewIds.o_rb_ioc);
			} else if (ui == 2) {
				orcnRadioGroup.check(ViewIds.o_rb_fok);
			}
		} else {
			if (multiMode)
				orcnRadioGroup.check(ViewIds.o_rb_ioc);
			else
				orcnRadioGroup.check(ViewIds.o_rb_rod);
		}
	}

	private void resetOrderView() {
		// Only the current mode's fields are reset to the -- placeholder.
		priceInput.setText("");
		if (multiMode) {
			resetTextView(dateView1);
			resetTextView(strikeView1);
			resetTextView(cpView1);
			resetTextView(bsView1);
			resetTextView(dateView2);
			resetTextView(strikeView2);
			resetTextView(cpView2);
			resetTextView(bsView2);
			priceWidget.reset();
		} else {
			resetTextView(dateView);
			resetTextView(strikePriceView);
			resetTextView(cpView);
			// Detached so clearing the side buttons does not fire bsCheckListener; the seek bar
			// and background are reset explicitly instead.
			bsRadioGroup.setOnCheckedChangeListener(null);
			bsRadioGroup.clearCheck();
			bsRadioGroup.setOnCheckedChangeListener(bsCheckListener);
			priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
		}
		rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));

		priceDetailView.onClose();
		// A fresh STKItem blanks the best-five display.
		bestFiveView.setItemData(new STKItem());
		bestFiveView.invalidate();
	}

	private void prepareLayout() {
	}

	protected void resetForm() {
		// Push updates stop first, so no late update refers to the items cleared below.
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		if (stockItems != null) {
			stockItems.clear();
		}
		currentItem = null;
		watchItem = null;

		priceInput.setText("");
		// Quantity defaults to 1, or to the account's setting 13 when orderOnly is set.
		quantityInput.setText("1");

		if (orderOnly) {
			updateOrcnChecks();
			if (orderOnly) {
				quantityInput.setText(accountInfo.getSetting13());
			}
		}

		otradeRadioGroup.check(ViewIds.o_rb_otrade1);

		if (multiMode) {
			orcnRadioGroup.check(ViewIds.o_rb_ioc);
		} else {
			orcnRadioGroup.check(ViewIds.o_rb_rod);
		}

		// -1 selects the default branches: an empty limit price and the default orcn button.
		setPriceMode(-1);
		setOrcnMode(-1);
		resetOrderView();
		orderPresenter.reset();
		checkTradingTimeNormal();
	}

	private void refreshStockInfo() {
		// Runs from message 3 after a snapshot. priceInput is the ET_Price view, so it first gets
		// the last deal and is then rewritten: with orderOnly from tradeUtility.buildMessage over
		// the deal, buy, sell and yClose fields and the account settings, otherwise with the deal
		// again.
		if (currentItem != null) {
			priceInput.setText(currentItem.deal);
			if (orderOnly) {
				if (currentItem != null) {
					((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(tradeUtility.buildMessage(currentItem.deal,
							currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
				} else {
					((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
				}
			} else {
				((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(currentItem.deal);
			}

			// A pending Five_Price value overrides the price once and is cleared so later
			// refreshes do not reuse it.
			if (tpParameters.getFive_Price() != null && !tpParameters.getFive_Price().equals("")) {
				priceInput.setText(tpParameters.getFive_Price());
				tpParameters.setFive_Price("");
			}

			// In two-leg mode the orcn button is reset to IOC and the price recomputed from both
			// legs.
			if (multiMode) {
				orcnRadioGroup.check(ViewIds.o_rb_ioc);
				updateBsState();
			}
			updateCurrencyView();
			refreshBestFive();
			// The seek bar is rebuilt for layout 1 with the new item's limits before
			// onInputChanged positions it.
			initPriceSeekBar(1);
			onInputChanged();
			setCallPutFromCode(currentItem);
			priceInput.addTextChangedListener(refreshWatcher);
			// a non-limit price type shows its name in the price field
			if (!TextUtils.equals(setPriceButton.getText().toString(), "限價")
					&& !TextUtils.equals(setPriceButton.getText().toString(), "範圍限價"))
				priceInput.setText(setPriceButton.getText().toString());
		}
	}

	private void fillFromSavedData() {
		// tradeAccounts holds saved order fields: 0 open type, 1 product, 2 and 3 leg dates, 4 and
		// 5 strikes, 6 and 7 sides, 8 and 9 call or put, 10 quantity.
		if (!TextUtils.isEmpty(targetIdCode)) {
			leg1Code = targetIdCode;
		} else {
			if (!tradeAccounts[4].equals("")) {
				// A leg code is formatLabel of product and date, then the strike with its dot
				// removed and left-padded with zeros to five characters, then characters 4 to 6 of
				// the date formatted with the call flag, then the date character at index 3. A
				// strike of 95.5 becomes 955 and then 00955.
				StringBuilder builder = new StringBuilder();
				builder.append(tradeUtility.formatLabel(tradeAccounts[1], tradeAccounts[2]));
				StringBuilder strike = new StringBuilder(tradeAccounts[4]);
				if (strike.indexOf(".") != -1) {
					int dot = strike.indexOf(".");
					strike.delete(dot, dot + 1);
				}
				while (strike.length() < 5) {
					strike.insert(0, "0");
				}
				builder.append(strike.toString());
				builder.append(TradeUtility.formatWithFlag(tradeAccounts[2].substring(4, 6), tradeAccounts[8].equals("C")));
				builder.append(tradeAccounts[2].substring(3, 4));
				if (builder.length() > 0) {
					leg1Code = builder.toString();
				}
			}
			// The second leg is built the same way from indices 3, 5 and 9, only when a second
			// strike is present.
			if (!tradeAccounts[5].equals("")) {
				StringBuilder builder = new StringBuilder();
				builder.append(tradeUtility.formatLabel(tradeAccounts[1], tradeAccounts[3]));
				StringBuilder strike = new StringBuilder(tradeAccounts[5]);
				if (strike.indexOf(".") != -1) {
					int dot = strike.indexOf(".");
					strike.delete(dot, dot + 1);
				}
				while (strike.length() < 5) {
					strike.insert(0, "0");
				}
				builder.append(strike.toString());
				builder.append(TradeUtility.formatWithFlag(tradeAccounts[3].substring(4, 6), tradeAccounts[9].equals("C")));
				builder.append(tradeAccounts[3].substring(3, 4));
				if (builder.length() > 0) {
					leg2Code = builder.toString();
				}
			}
		}
		// Message 1 restores the remaining fields and requests quotes for the new codes.
		actionHandler.sendEmptyMessage(1);
	}

	private String getOrcnValue() {
		// Reads the tag of the checked open-type button; buildTradeInfo maps it through O1OTRADE
		// or O2OTRADE.
		return orderPresenter.getCheckedTag(otradeRadioGroup);
	}

	private void requestStockPackage() {
		// Downloads the package file for the chosen contract; the GETFILE reply loads it and
		// queues the option list query.
		String id = PrefStore.getSessionId();
		String productCode = app.util.BaseFragment.optionProductCode(activity, contractCode);
		String sendData = QueryBuilder.getInstance().buildFileDownload(productCode, "00000000000000", id, "");
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", sendData, this);
	}

	private void requestPopupData() {
		// The reply has its own listener rather than onMessage. The text is split on CRLF and each
		// line on "=", so a line FITEM=A,Y stores key FITEM with value A,Y for applyStockSettings.
		String userData = QueryBuilder.getInstance().buildFileDownload("POPU_O", "00000000000000", "", "");
		int pkgNo = PublishTelegram.getInstance().sendStockQuery("S", userData, new Listener() {

			@Override
			public void onMessage(TelegramResponse response) {
				Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
				if (bundle != null) {
					String todos = AppConfigHelper.bytesToString(bundle.getByteArray("DATA"));
					popupLines = todos.split("\r\n");
					for (String s : popupLines) {
						String[] tokens = s.split("=");
						String key = tokens[0];
						String value = tokens[1];
						popupValues.put(key, value);
					}
				}
				dismissProgress();
			}

			@Override
			public void onDisconnect() {
				dismissProgress();
			}
		});

		// A negative request number is shown as a toast.
		if (pkgNo < 0) {
			ToastUtil.showToast(activity, "stockPackageNo : " + pkgNo);
		}
	}

	private String buildPublishKey() {
		// With keyboardVisible each code gets a "*" prefix: two legs A and B give *A,*B, otherwise
		// A,B; a single leg gives *A or A.
		String key = leg1Code;
		if (multiMode) {
			String second = keyboardVisible ? "*" + leg2Code : leg2Code;
			key = leg1Code + "," + second;
		}
		return keyboardVisible ? "*" + key : key;
	}

	private void selectOptionItem(int idx) {
		// With saved data, the saved product in tradeAccounts[1] decides the index. When it is not
		// in optionCodes the saved data is dropped and an error shown; onBestFiveUpdated then sees
		// the null tradeAccounts and stops.
		if (loadOnStart) {
			boolean found = false;
			for (int i = 0; i < optionNames.length; i++) {
				if (tradeAccounts[1].equals(optionCodes[i])) {
					found = true;
					idx = i;
					break;
				}
			}

			if (!found) {
				loadOnStart = false;
				tradeAccounts = null;
				postErrorDialog("下單資料異常，請重新選擇您要下單的商品資料!");
				return;
			}
		}
		setOptionItem(idx, "");
	}

	private void setOptionItem(int i, String code) {
		// A non-empty code that matches optionCodes overrides the index; an unmatched code keeps
		// it.
		if (!TextUtils.isEmpty(code)) {
			for (int j = 0; j < optionNames.length; j++) {
				if (code.equals(optionCodes[j])) {
					i = j;
					break;
				}
			}
		}
		String temp = optionCodes[i];
		String name = optionNames[i];
		optionIdView.setText(name);
		optionIdView.setTag(temp);

		// keyboardVisible decides the "*" prefix in buildPublishKey and the filtering of the
		// option list.
		keyboardVisible = isFullMarketProduct(temp, BestFive.modeOption);
		showTradingTimeSelector(rootView, keyboardVisible);
		contractName = name;
		contractCode = temp;

		// Starts the load chain with the package download.
		actionHandler.sendEmptyMessage(4);
	}

	private String getDayTradeType() {
		// ROD maps to an empty type, IOC to 2 and FOK to 1; with nothing checked the type is
		// empty.
		String type = "";
		if (orcnRadioGroup.getCheckedRadioButtonId() != ViewIds.o_rb_rod) {
			if (orcnRadioGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc)
				type = "2";
			else if (orcnRadioGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok)
				type = "1";
		}

		return type;
	}

	private String getOrderTypeName() {
		// Name of the checked orcn button for the TradeInfo and the confirmation text; empty when
		// none is checked.
		String name = "";
		if (orcnRadioGroup.getCheckedRadioButtonId() == ViewIds.o_rb_rod)
			name = "ROD";
		else if (orcnRadioGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc)
			name = "IOC";
		else if (orcnRadioGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok)
			name = "FOK";

		return name;
	}

	private void setPriceMode(int mode) {
		// Apart from the default case, each branch also enables or disables the step buttons, and
		// after the switch the seek bar is enabled only for a limit price.
		switch (mode) {
		case 0:
			// limit price
		{
			priceType = 0;
			setPriceButton.setText("限價");
			// In two-leg mode the price is recomputed from both legs when a quote is loaded,
			// otherwise cleared; in single-leg mode it is prefilled with the first stock item's
			// last deal, or left empty.
			if (multiMode) {
				if (currentItem != null) {
					updateBsState();
				} else {
					priceInput.setText("", TextView.BufferType.EDITABLE);
				}
			} else {
				StringBuffer insertString = new StringBuffer("");

				if (stockItems != null && stockItems.size() > 0) {
					insertString.append(stockItems.get(0).deal);
				}

				priceInput.setText(insertString, TextView.BufferType.EDITABLE);
			}
			priceInput.setEnabled(true);
			priceInput.setInputType(multiMode
					? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
					: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			priceInput.postInvalidate();
			((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
			((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
			break;
		}
		case 1: {
			priceType = 1;
			// market price
			StringBuffer insertString = new StringBuffer("市價");
			// Market and range market write their label into a field disabled with input type
			// TYPE_NULL; buildTradeInfo later turns these labels into M and N.
			priceInput.setText(insertString, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, insertString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
			((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
			break;
		}
		case 2: {
			priceType = 2;
			// range market price
			StringBuffer insertString = new StringBuffer("範圍市價");
			priceInput.setText(insertString, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, insertString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
			((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
			break;
		}
		default:
			// limit price with an empty field
		{
			// The default case gives an empty limit price and leaves the step buttons as they
			// were.
			priceType = 0;
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setEnabled(true);
			priceInput.setInputType(multiMode
					? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
					: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			priceInput.postInvalidate();
		}
			break;
		}
		if (priceType != 0) {
			priceSeekBar.setEnable(false);
		} else {
			priceSeekBar.setEnable(true);
		}
	}

	private UserInfo getAccountUserInfo() {
		return userGroup.getUserInfo();
	}

	private void requestOptionData() {
		// The option list is requested for the contract code that setOptionItem stored in the item
		// view's tag, with arguments 0 and 100 and queryKey; allowSearch picks the builder. The
		// reply is the GETOPTEX case of onMessage.
		String idcode = optionIdView.getTag().toString();
		String userData = Properties.getInstance().allowSearch
				? QueryBuilder.getInstance().buildOptionQueryDefault(idcode, 0, 100, queryKey)
				: QueryBuilder.getInstance().buildOptionQuery(idcode, 0, 100, queryKey);
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", userData, this);
	}

	private void loadOptionNames() {
		// Both labels must list the same number of comma-separated entries, since the two arrays
		// are indexed together.
		optionNames = labelProperties.getProperty("04_Name").split(",");
		optionCodes = labelProperties.getProperty("04_Code").split(",");
	}

	private void setOrcnMode(int mode) {
		// Modes follow the price type positions: 0 checks ROD in single-leg and IOC in two-leg
		// mode; 1 and 2, the market types, hide ROD and check IOC; the default shows or hides ROD
		// by mode and then lets updateOrcnChecks choose the button.
		switch (mode) {
		case 0:
			if (!multiMode) {
				rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.VISIBLE);
				orcnRadioGroup.check(ViewIds.o_rb_rod);
			} else {
				rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
				orcnRadioGroup.check(ViewIds.o_rb_ioc);
			}
			break;

		case 1:
			rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
			orcnRadioGroup.check(ViewIds.o_rb_ioc);
			break;

		case 2:
			rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
			orcnRadioGroup.check(ViewIds.o_rb_ioc);
			break;

		default:
			if (!multiMode) {
				rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.VISIBLE);
				orcnRadioGroup.check(ViewIds.f_rb_rod);
			} else {
				rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
				orcnRadioGroup.check(ViewIds.o_rb_ioc);
			}
			updateOrcnChecks();
			break;
		}
	}

	private void setLimitDownPrice() {
		// A label, not a number, goes into the field; checkOrderInput and buildTradeInfo resolve
		// it to currentItem.downPrice, and focus moves to the quantity.
		priceInput.setText("跌停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(0xFF006600);
	}

	private void setLimitUpPrice() {
		// Limit-up counterpart, resolved later to currentItem.upPrice.
		priceInput.setText("漲停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(Color.RED);
	}

	private String adjustPrice(String s) {
		// Returns the input unchanged when there is no stock list, no text or no ladder.
		if (stockItems == null)
			return s;
		String diff = "";
		if (s.equals("")) {
			return s;
		} else {
			if (priceSeekBar.upPrices == null || priceSeekBar.downPrices == null) {
				return s;
			}
		}
		// The ladder is downPrices reversed, then the previous close when downPrices has more than
		// one entry and its first entry differs from that close, then upPrices.
		List<String> allPrices = new ArrayList<String>();
		List<Float> floatPrices = new ArrayList<Float>();
		for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
			allPrices.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
		}
		if (priceSeekBar.downPrices.size() > 1 && !priceSeekBar.downPrices.get(0).equals(stockItems.get(0).yClose)) {
			allPrices.add(stockItems.get(0).yClose);
		}
		allPrices.addAll(priceSeekBar.upPrices);

		for (String st : allPrices) {
			floatPrices.add(Float.valueOf(st));
		}

		float current = Float.valueOf(s);
		// Finds the ladder entry nearest the input; the strict comparison keeps the lower index on
		// ties. For ladder 9.8, 9.9, 10, 10.1 and input 9.93 the nearest is 9.9 at index 1.
		float minimal = Math.abs(floatPrices.get(0) - current);
		int index = 0;
		for (int i = 0; i < floatPrices.size(); i++) {
			float dx = Math.abs(floatPrices.get(i) - current);
			if (minimal > dx) {
				index = i;
				minimal = dx;
			}
		}
		// Mode 0 returns the step size as text, or both the step up and the step down when they
		// differ; at either end of the ladder the lookup fails and the empty string is returned.
		if (priceAdjustMode == 0) {
			try {
				float up = floatPrices.get(index + 1) - floatPrices.get(index);
				float down = floatPrices.get(index) - floatPrices.get(index - 1);
				if (up == down) {
					diff = Float.toString(up);
				} else {
					diff = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
				}
			} catch (IndexOutOfBoundsException ioobe) {
				ioobe.printStackTrace();
			}
		} else if (priceAdjustMode == 1) {// up
			// Mode 1 returns the next entry, 10 in the example above, and past the top
			// currentItem.upPrice; mode 2 returns the previous entry or, past the bottom,
			// currentItem.downPrice.
			try {
				diff = allPrices.get(index + 1);
			} catch (IndexOutOfBoundsException ioobe) {
				diff = currentItem.upPrice;
			}
		} else if (priceAdjustMode == 2) {// down
			try {
				diff = allPrices.get(index - 1);
			} catch (IndexOutOfBoundsException ioobe) {
				diff = currentItem.downPrice;
			}
		}
		priceAdjustMode = 0;
		return diff;
	}

	private void loadOptionFile(String todos) {
		// Parses the downloaded package text through PrefStore into the pop-up keys and the two
		// maps.
		QueryCache cache = PrefStore.loadQuery(activity, todos);
		popOptionKeys = cache.getKeyArray();
		priceMap = (LinkedHashMap) cache.getDecimalValues();
		itemMap = (LinkedHashMap) cache.getStringValues();
	}

	private void resetTextView(TextView v) {
		// The -- placeholder is what fillPopOptionData treats as an unset field, and the empty tag
		// drops any stored call or put code.
		v.setText("--");
		v.setTextColor(Color.BLACK);
		v.setTag("");
	}

	private void bindOptionViews() {
		// Binds only the current mode's row listeners and fields; the other mode's fields keep
		// whatever they held before.
		if (multiMode) {
			((TableRow) rootView.findViewById(ViewIds.option_tr_item1)).setOnClickListener(optionItemClickListener);
			((TableRow) rootView.findViewById(ViewIds.option_tr_item2)).setOnClickListener(optionItemClickListener);
			dateView1 = (TextView) rootView.findViewById(ViewIds.tv_date1);
			dateView2 = (TextView) rootView.findViewById(ViewIds.tv_date2);
			strikeView1 = (TextView) rootView.findViewById(ViewIds.tv_stprice1);
			strikeView2 = (TextView) rootView.findViewById(ViewIds.tv_stprice2);
			cpView1 = (TextView) rootView.findViewById(ViewIds.tv_cp1);
			cpView2 = (TextView) rootView.findViewById(ViewIds.tv_cp2);
			bsView1 = (TextView) rootView.findViewById(ViewIds.tv_bs1);
			bsView2 = (TextView) rootView.findViewById(ViewIds.tv_bs2);
		} else {
			((TableRow) rootView.findViewById(ViewIds.option_tr_item)).setOnClickListener(optionItemClickListener);
			dateView = (TextView) rootView.findViewById(ViewIds.tv_date);
			strikePriceView = (TextView) rootView.findViewById(ViewIds.tv_stprice);
			cpView = (TextView) rootView.findViewById(ViewIds.tv_cp);
		}
	}

	// a buying leg takes the ask price, a selling leg the bid price
	private void updateBsPrice(boolean isBuy1, boolean isBuy2) {
		// Without both quotes the field is cleared. Legs on the same side are combined with
		// NumberUtil.add; opposite sides go to NumberUtil.subtract with the second leg's price
		// first.
		if (currentItem != null && watchItem != null) {
			String price1 = isBuy1 ? currentItem.sell : currentItem.buy;
			String price2 = isBuy2 ? watchItem.sell : watchItem.buy;
			String resultPrice;
			if (isBuy1 == isBuy2) {
				resultPrice = NumberUtil.add(price2, price1);
			} else {
				resultPrice = NumberUtil.subtract(price2, price1);
			}
			priceInput.setText(resultPrice);
		} else {
			priceInput.setText("");
		}
	}

	private void updateBsState() {
		// The first leg counts as buying unless its label is the sell label, so a -- placeholder
		// counts as buying; the second leg counts as buying only with the buy label.
		boolean buy = bsView1.getText().toString().equals("買進") || !bsView1.getText().toString().equals("賣出");
		boolean buy2 = bsView2.getText().toString().equals("買進");

		updateBsPrice(buy, buy2);
	}

	private void setCallPutFromCode(STKItem item) {
		if (item != null) {
			// A leading "*" is dropped first, so the code must hold at least nine characters; the
			// ninth goes with the code to splitValues, whose first result B shows CALL and S shows
			// PUT. Any other result leaves the view as it was.
			String code = item.code.startsWith("*") ? item.code.substring(1) : item.code;
			String cp = code.substring(8, 9);

			String[] data = tradeUtility.splitValues(cp, code);
			if (data != null) {
				if (data[0].equals("B")) {
					cpView.setText("CALL");
					cpView.setTag("C");
					cpView.setTextColor(Color.RED);
				} else if (data[0].equals("S")) {
					cpView.setText("PUT");
					cpView.setTag("P");
					cpView.setTextColor(Color.GREEN);
				}
			}
		}
	}

	private void showQuoteData(final PopOptionFields item) {
		// A null choice clears the order fields. Otherwise the price button shows the limit label
		// and the field is enabled, then the chosen legs are written to the current mode's fields.
		if (item == null) {
			resetOrderView();
		} else {
			setPriceButton.setText("限價");
			priceInput.setEnabled(true);
			if (multiMode) {
				dateView1.setText(item.firstA);
				strikeView1.setText(item.secondA);
				if (item.flagI) {
					cpView1.setText(getString(StringIds.option_text_call));
					cpView1.setTag("C");
					cpView1.setTextColor(Color.RED);
				} else {
					cpView1.setText(getString(StringIds.option_text_put));
					cpView1.setTag("P");
					cpView1.setTextColor(Color.GREEN);
				}
				if (item.flagD) {
					bsView1.setText(activity.getResources().getString(StringIds.option_text_buy));
					bsView1.setTextColor(Color.RED);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
					priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
				} else {
					bsView1.setText(activity.getResources().getString(StringIds.option_text_sell));
					bsView1.setTextColor(Color.GREEN);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
					priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
				}

				// The second leg's side is applied after the first, so in two-leg mode it decides
				// the final background colour.
				dateView2.setText(item.thirdA);
				strikeView2.setText(item.fourthA);
				if (item.flagO) {
					cpView2.setText(getString(StringIds.option_text_call));
					cpView2.setTextColor(Color.RED);
					cpView2.setTag("C");
				} else {
					cpView2.setText(getString(StringIds.option_text_put));
					cpView2.setTag("P");
					cpView2.setTextColor(Color.GREEN);
				}
				if (item.flagJ) {
					bsView2.setText(activity.getResources().getString(StringIds.option_text_buy));
					bsView2.setTextColor(Color.RED);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
					priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
				} else {
					bsView2.setText(activity.getResources().getString(StringIds.option_text_sell));
					bsView2.setTextColor(Color.GREEN);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
					priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
				}
			} else {
				// In single-leg mode the side is set by checking a radio button, which also fires
				// bsCheckListener.
				priceSeekBar.setEnable(true);
				dateView.setText(item.firstA);
				strikePriceView.setText(item.secondA);
				if (item.flagI) {
					cpView.setText(getString(StringIds.option_text_call));
					cpView.setTag("C");
					cpView.setTextColor(Color.RED);
				} else {
					cpView.setText(getString(StringIds.option_text_put));
					cpView.setTag("P");
					cpView.setTextColor(Color.GREEN);
				}
				if (item.flagD) {
					((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
					priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
				} else {
					((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
					priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
				}
			}
			rootView.invalidate();
		}
	}

	private void initPriceSeekBar(int layout) {
		(priceSeekBar = (PriceSeekBar) rootView.findViewById(ViewIds.SeekBar)).setLayoutType(layout);
		// The seek bar, looked up again and given its layout just above, is reset and then
		// coloured by the checked side.
		priceSeekBar.resetProgress();
		if (priceSeekBar != null) {
			priceSeekBar.resetProgress();
			if (bsRadioGroup != null) {
				if (bsRadioGroup.getCheckedRadioButtonId() == ViewIds.rb_buy) {
					priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
				} else if (bsRadioGroup.getCheckedRadioButtonId() == ViewIds.rb_sell) {
					priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
				}
			}
		}
		// With a loaded item, layout 0 installs the limit-up and limit-down buttons and other
		// layouts the repeating step buttons; the bar is then set up from market type, previous
		// close, up and down prices and the contract code.
		if (currentItem != null && priceSeekBar != null) {
			if (layout == 0) {
				priceSeekBar.setOrderUPListener(orderUpListener);
				priceSeekBar.setOrderDNListener(orderDnListener);
			} else {
				priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.AddRepeatTouchListener());
				priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.DecRepeatTouchListener());
			}
			priceSeekBar.setOrderSeekListener(orderSeekListener);

			priceSeekBar.setup(currentItem.marketType, currentItem.marketType, currentItem.yClose, currentItem.upPrice,
					currentItem.downPrice, contractCode);
			return;
		}
		// Without an item the bar is shown in neutral colours.
		if (currentItem == null) {
			priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
		}
	}

	private void fillPopOptionData() {
		// Nothing happens until both the package keys and the option list are loaded.
		if (popOptionKeys == null)
			return;

		if (optionData == null)
			return;

		PopOptionModel data = orderPresenter.getData();
		data.options = popOptionKeys;
		data.valuesByKey = priceMap;
		data.amounts = itemMap;
		data.title = contractCode;
		data.subTitle = contractName;
		if (multiMode)
			data.styleType = PopOption.StyleType.Multi;
		else
			data.styleType = PopOption.StyleType.Single;

		// The separator is the underlying's last deal, or its previous close when there is no
		// deal.
		String priceStr = optionData.getUnderlying().yClose;
		priceStr = (optionData.getUnderlying().deal != null) ? optionData.getUnderlying().deal : priceStr;
		data.separator = priceStr;

		// Leg fields are copied only while the side and date fields hold real values; a --
		// placeholder or empty field returns before setData is called.
		if (multiMode) {
			if (bsView1.getText().toString().equals("--") || bsView1.getText().toString().equals("")) {
				return;
			}

			String temp = dateView1.getText().toString();
			if (temp.equals("") || temp.equals("--")) {
				return;
			} else {
				data.hint = temp;
			}
			data.getLabel = strikeView1.getText().toString();
			data.required = cpView1.getText().toString().equals(getString(StringIds.option_text_call));
			data.getType = bsView1.getText().toString().equals("買進");

			temp = dateView2.getText().toString();
			if (temp.equals("") || temp.equals("--")) {
				return;
			} else {
				data.getStpr = temp;
			}
			data.label = strikeView2.getText().toString();
			data.locked = cpView2.getText().toString().equals(getString(StringIds.option_text_call));
			data.getlocked = bsView2.getText().toString().equals("買進");
		} else {
			String temp = dateView.getText().toString();
			if (temp.equals("") || temp.equals("--")) {
				return;
			} else {
				data.hint = temp;
			}
			data.getLabel = strikePriceView.getText().toString();
			data.required = cpView.getText().toString().equals(getString(StringIds.option_text_call));
			data.getType = (bsRadioGroup.getCheckedRadioButtonId() == ViewIds.rb_buy);
		}

		orderPresenter.setData(data);
	}

	/**
	 * The info button shows the orcn explanation text through the error dialog.
	 */
	private void bindInfoButton() {
		((ImageButton) rootView.findViewById(ViewIds.ib_info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(StringIds.orcn_message_context);
				postErrorDialog(message);
			}
		});
	}

	private String mapStrategyName(String contractCode) {
		// A null code posts an error and returns null. Otherwise the first line whose key before
		// "=" equals the code supplies its replacement: with the line ABC=XYZ, ABC becomes XYZ.
		// Without a match the code is returned unchanged.
		if (contractCode == null) {
			postErrorDialog(ACCInfo.getMessage("FO_NO_DATA"));
		} else {
			for (String strategyLine : strategyLines) {
				if (strategyLine.substring(0, strategyLine.indexOf("=")).equals(contractCode)) {
					contractCode = strategyLine.substring(strategyLine.indexOf("=") + 1, strategyLine.length());
					break;
				}
			}
		}

		return contractCode;
	}

	private boolean checkPriceInput(CharSequence text) {
		// Called when editing ends or the field loses focus; an invalid price only raises an
		// alert, and the text stays.
		boolean isOK = this.checkPriceValid(text.toString());
		if (!isOK) {
			postErrorDialog(ACCInfo.getMessageWithBreak("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return isOK;
	}

	private boolean containsItem(String s, String s2) {
		// Tests for an exact match among comma-separated entries: A,B contains B, but A, B does
		// not, because its second entry is " B" with the space.
		String[] sa = s.split(",");
		boolean result = false;
		for (String item : sa) {
			if (s2.equals(item)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int getOrderPageId() {
		return 1;
	}

	@Override
	protected void initPriceView() {
		// The detail view starts closed; messages 2 and 3 later pass currentItem to it.
		priceDetailView = (PriceDetailView) rootView.findViewById(ViewIds.PriceView);
		priceDetailView.onClose();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Signs the order when the broker requires signing or the account needs a certificate. A
	 * signing failure sets signFailed and clears cancelling, and sendOrderTelegram then reports
	 * it. Some brokers get their own parameters.
	 */
	public void prepareOrderData2() {
		if (hasSubmitted())
			return;
		boolean needCA = userInfo.getSelectedAccount().isNeedCA();
		if (accInfo.isCaRequired() || needCA) {
			// With a RAWFO template the raw order text comes from buildRawData, a NUL character is
			// appended when CAZERO is non-zero, and the decoded result is what gets signed.
			if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {
				String orderData = buildRawData(1, tpParameters.getRAWFO());

				// Certificate serial, subject and OU are recorded on the TradeInfo before signing.
				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getAccountUserInfo().getID()));
				tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getAccountUserInfo().getID()));
				tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getID()));

				String source = tpParameters.getCAZERO() != 0 ? orderData + '\0' : orderData;

				String decodeText = app.util.BaseFragment.decodeSingle(tradeInfo, source);

				CertHelper.updateOldCaFlag(activity, brokerId, getAccountUserInfo().getID());
				try {
					tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getAccountUserInfo().getID(),
							decodeText, tpParameters.getP7() == 1));
				} catch (Exception e) {
					signFailed = true;
					cancelling = false;
				}
			} else {
				// Without a template, the order is described through OrderParams and turned into
				// request strings by OrderRequestBuilder.
				OrderParams orderParams = new OrderParams();
				orderParams.setAccountNo(userInfo.getSelectedAccount().getAccountNo());
				orderParams.setBranchCode(userInfo.getSelectedAccount().getBranchCode());
				orderParams.setSubAccount(userInfo.getSelectedAccount().getSubAccount());
				orderParams.setUserId(userInfo.getID());
				orderParams.setType(userInfo.getSelectedAccount().getType());
				orderParams.setIp(userInfo.getIp());
				orderParams.setPageIndex(1);

				// For one broker code with no code list, the product id is replaced through
				// mapStrategyName when strategy lines are loaded, both in the TradeInfo and in the
				// parameters.
				if (brokerId.equals("CSC") && (tradeInfo.getCodeList() == null || tradeInfo.getCodeList().equals(""))) {
					if (strategyLines != null) {
						String str = mapStrategyName(tradeInfo.getProductId());
						tradeInfo.setProductId(str);
						orderParams.setStockCode(str);
					} else {
						orderParams.setStockCode(tradeInfo.getProductId());
					}
				} else {
					orderParams.setStockCode(tradeInfo.getProductId());
				}

				orderParams.setBuySell(tradeInfo.getBuySell());
				orderParams.setMonth(tradeInfo.getMonth());
				orderParams.setCodeList(tradeInfo.getCodeList());
				orderParams.setBranchId(tradeInfo.getBranchNo());
				orderParams.setOffsetBuySell(tradeInfo.getBuySell2());
				orderParams.setOffsetSettlementMonth(tradeInfo.getMonth2());
				orderParams.setSpreadFlag(!TextUtils.isEmpty(tradeInfo.getSpreadType()));
				orderParams.setVolume(tradeInfo.getVolume());
				orderParams.setTimeInForce(tradeInfo.getTimeInForceCode());
				orderParams.setQuantity(tradeInfo.getQuantity());
				orderParams.setOrderTime(tradeInfo.getOrderTime());
				orderParams.setOrcnValue(getOrcnValue());
				// The later setOrderTime call wins, so the order time sent is the current local
				// time formatted as yyyyMMddHHmmss.
				orderParams.setOrderTime(DateUtil.formatNow("yyyyMMddHHmmss"));

				if (multiMode) {
					orderParams.setOrderMode("2");
				}

				// Two further broker codes add their own fields: one the account's E number, the
				// other the user password plus a multi flag in two-leg mode.
				if (brokerId.equals("TCS")) {
					orderParams.setENumber(userInfo.getSelectedAccount().getENumber());
				}

				if (brokerId.equals("MLS")) {
					if (multiMode) {
						orderParams.setMultiFlag(true);
					}

					orderParams.setPassword(userInfo.getPassword());
				}

				// The parameters are stored in the static currentOrder field immediately before
				// buildRequests runs with the argument "4".
				OrderRequestBuilder.currentOrder = orderParams;

				String[] req = OrderRequestBuilder.buildRequests(getContext(), brokerId, "4", AppConfigHelper.getTimeMargin());

				Base64Codec base64Codec = new Base64Codec();

				// For one broker code, P7 is forced to 0 before signing, the Base64 of the UTF-8
				// bytes of req[1] becomes the raw data, and req[0] is signed.
				if (brokerId.equals("DCN")) {
					tpParameters.setP7(0);
					tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity, brokerId, getAccountUserInfo().getID()));
					tradeInfo.setCaCommonName(CertSignFacade.getCertSerial(activity, brokerId, getAccountUserInfo().getID()));
					tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getAccountUserInfo().getID()));
					tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getID()));
					tradeInfo.setRawData(base64Codec.encode(FileStorage.getUtf8Bytes(req[1])));

					CertHelper.updateOldCaFlag(activity, brokerId, getAccountUserInfo().getID());
					try {
						tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getAccountUserInfo().getID(), req[0],
								tpParameters.getP7() == 1));
					} catch (Exception e) {
						signFailed = true;
						cancelling = false;
					}
				} else {
					// Other brokers sign req[0] after applyRawDecode has rewritten it from the
					// TradeInfo and the request array.
					tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getAccountUserInfo().getID()));
					tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getAccountUserInfo().getID()));
					tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getID()));

					req[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, req);

					CertHelper.updateOldCaFlag(activity, brokerId, getAccountUserInfo().getID());
					try {
						String signData = CertSignFacade.signData(activity, brokerId, getAccountUserInfo().getID(), req[0],
								tpParameters.getP7() == 1);
						tradeInfo.setSignedData(signData);
					} catch (Exception e) {
						signFailed = true;
						cancelling = false;
					}
				}
			}
		} else if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {
			String orderData = buildRawData(1, tpParameters.getRAWFO());
			tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(orderData));
		}
	}

	protected StringBuffer checkOrderInput(View view) {
		// A missing side or call/put returns just one message; otherwise contract, price and
		// quantity errors are collected into one newline-separated text, and an empty result means
		// the input passed.
		StringBuffer sb = new StringBuffer();
		if (!multiMode) {
			if (bsRadioGroup.getCheckedRadioButtonId() != ViewIds.rb_buy
					&& bsRadioGroup.getCheckedRadioButtonId() != ViewIds.rb_sell || cpView.getTag() == null) {
				return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			}
		} else if (!bsView1.getText().toString().equals("買進") && !bsView1.getText().toString().equals("賣出")) {
			return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
		}

		if (contractCode.equals("")) {
			sb = appendErrorMessage(sb, "OPTIONS_IDCODE_EMPTY");
		}

		// check price
		String priceText;
		// Limit-up and limit-down labels are checked as the item's up and down prices.
		if (priceInput.getText().toString().equals("漲停價")) {
			priceText = currentItem.upPrice;
		} else if (priceInput.getText().toString().equals("跌停價")) {
			priceText = currentItem.downPrice;
		} else {
			priceText = priceInput.getText().toString();
		}
		if (priceText.equals("")) {
			sb = appendErrorMessage(sb, "FO_P_EMPTY");
		} else if (priceText.matches("^[0]+(\\.[0]+)?$") && !multiMode) {
			sb = appendErrorMessage(sb, "FO_P_IS_ZERO");
		}

		// check quantity
		String quantity = ((TextView) view.findViewById(ViewIds.ET_VOL)).getText().toString();

		// An empty quantity and a value of zero or less give separate errors.
		if (!quantity.equals("")) {
			if (Integer.parseInt(quantity) <= 0) {
				sb = appendErrorMessage(sb, "FO_Q_IS_ZERO");
			}
		} else {
			sb = appendErrorMessage(sb, "FO_Q_EMPTY");
		}

		return sb;
	}

	@Override
	protected void onBestFiveUpdated(String[] bestFiveData) {
		// Saved order fields arrive here: the form is reset, the array copied into tradeAccounts
		// and loadOnStart set so the mode switch below keeps the fields for restoring.
		resetForm();
		currentItem = null;
		String[] data = tradeAccounts = bestFiveData.clone();
		loadOnStart = true;
		loadOnStart = true;

		// Index 10 is the saved quantity.
		quantityInput.setText(data[10]);

		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		// a second leg in the data selects the multi-leg mode
		if (!tradeAccounts[3].equals("")) {
			multiMode = true;
			((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
		} else {
			multiMode = false;
			((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_single);
		}

		// A price source of 1 disables the two-leg button, as in onCreateView.
		if ((optionModeCount = tpParameters.getPriceSource()) == 1) {
			rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
		}
		selectOptionItem(0);
		// selectOptionItem drops the saved data when the product is unknown, and the restore stops
		// there.
		if (tradeAccounts == null) {
			return;
		}

		// fillFromSavedData builds the leg codes and queues message 1; the direct calls below
		// restore the fields and request quotes at once, and fillFromSavedData2 clears loadOnStart
		// so the queued message does not restore again.
		fillFromSavedData();
		if (loadOnStart) {
			fillFromSavedData2();
		}

		sendQuoteRequest(buildPublishKey());
	}

	@Override
	public void onTradeReady() {
		// The confirm button stays disabled while the order is signed and sent.
		postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		prepareOrderData2();
		// An empty user password stops the order after signing, with a toast.
		if (userInfo.getPassword().equals("")) {
			ToastUtil.showToast(activity, ACCInfo.getMessage("O_USERPWD_W"));
			resetConfirmButton();
			dismissProgress();
			return;
		}
		sendOrderTelegram();
	}

	protected String buildConfirmText(TradeInfo info) {
		// One block per leg in two-leg mode; the currency name follows the price when hasCurrency
		// is set.
		bindAccountText(confirmView);
		StringBuilder builder = new StringBuilder();
		if (!multiMode) {
			builder.append("商品：" + info.getContractName() + "\n---------------------------------\n");
			builder.append("買賣：" + info.getBuySellName() + "\n月份：" + info.getMonthText()
					+ "(履約價格:" + info.getStrikePriceText() + ")\n");
			builder.append("C／P：" + info.getCallPutText() + "\n---------------------------------\n條件："
					+ info.getOrderType() + "\n");
			builder.append("倉別：" + info.getTradeTypeText() + "\n");
			if (hasCurrency) {
				builder.append("價格：");
				builder.append(info.getPriceText());
				builder.append("(");
				builder.append(currentItem.currencyName);
				builder.append(")");
				builder.append('\n');
			} else {
				builder.append("價格：");
				builder.append(info.getPriceText());
				builder.append('\n');
			}
			builder.append("數量：" + info.getQuantity() + "\u3000口");
		} else {
			builder.append("商品：" + info.getContractName() + "\n---------------------------------\n");
			builder.append("買賣1：" + info.getBuySellName() + "\n");
			builder.append("月份1：" + info.getMonthText() + " (履約價格:" + info.getStrikePriceText() + ")\n");
			builder.append("C／P1：" + info.getCallPutText() + "\n");
			builder.append("買賣2：" + info.getBuySellName2() + "\n");
			builder.append("月份2：" + info.getMonthText2() + " (履約價格:" + info.getStrikePriceText2() + ")\n");
			builder.append("C／P2：" + info.getCallPutText2() + "\n---------------------------------\n");
			builder.append("條件：" + info.getOrderType() + "   倉別：" + info.getTradeTypeText() + "\n");
			if (hasCurrency) {
				builder.append("價格：");
				builder.append(info.getPriceText());
				builder.append("(");
				builder.append(currentItem.currencyName);
				builder.append(")");
				builder.append("   數量：" + info.getQuantity() + "口");
			} else {
				builder.append("價格：" + info.getPriceText() + "   數量：" + info.getQuantity() + "口");
			}
		}
		return builder.toString();
	}

	@Override
	public void onInputChanged() {
		// Keeps the seek bar in step with the price text. Market labels reset it; a price equal to
		// both the previous close and the limit-down price puts it at 0; any other non-empty price
		// is mapped to its progress.
		String priceText = priceInput.getText().toString();
		if (priceText.contains("市價")) {
			priceSeekBar.resetProgress();
		} else if (!TextUtils.isEmpty(priceText)) {
			if (stockItems != null && stockItems.size() > 0) {
				if (priceText.equals(stockItems.get(0).yClose) && priceText.equals(stockItems.get(0).downPrice)) {
					priceSeekBar.setSeerBarProgress(0);
				} else {
					priceSeekBar.updateProgressForPrice(priceText);
				}
			}
		}
	}

	@Override
	public void refreshBestFive() {
		// Any exception while filling the views is logged and swallowed.
		try {
			boolean buy2 = true;
			// Single-leg mode needs only currentItem; marketType 03 switches the best-five view to
			// virtual display.
			if (!multiMode) {
				if (currentItem == null) {
					return;
				}
				if (bestFiveView != null) {
					bestFiveView.setVisibility(View.VISIBLE);
					bestFiveView.setItemData(currentItem);
					bestFiveView.setVirtual(currentItem != null && currentItem.marketType != null
							&& currentItem.marketType.equals("03"));
					bestFiveView.invalidate();
				}
			} else {
				// Two-leg mode needs both quotes. The dates are passed from their fifth character
				// on, together with strikes, call or put tags and the sides of both legs.
				if (currentItem == null || watchItem == null) {
					return;
				}
				priceWidget.reset();
				// Side rules match updateBsState: the first leg buys unless labelled sell, the
				// second only when labelled buy.
				boolean buy = bsView1.getText().toString().equals("買進") || !bsView1.getText().toString().equals("賣出");
				if (!bsView2.getText().toString().equals("買進")) {
					buy2 = false;
				}
				Bundle bundle = new Bundle();
				String month = dateView1.getText().toString();
				String month2 = dateView2.getText().toString();
				String stPrice = strikeView1.getText().toString();
				String stPrice2 = strikeView2.getText().toString();
				String cp = cpView1.getTag().toString();
				String cp2 = cpView2.getTag().toString();
				bundle.putString("MONTH", month.substring(4, month.length()));
				bundle.putString("MONTH2", month2.substring(4, month2.length()));
				bundle.putString("STPRICE", stPrice);
				bundle.putString("STPRICE2", stPrice2);
				bundle.putString("CP", cp);
				bundle.putString("CP2", cp2);
				bundle.putBoolean("BS", buy);
				bundle.putBoolean("BS2", buy2);
				priceWidget.setData(currentItem, watchItem, bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected TradeInfo buildTradeInfo(View view) {
		TradeInfo info = new TradeInfo();
		// Single leg: buy gives B, sell S, and no checked side an empty name with code B.
		String bs = "S";
		String bsName = "賣出";
		if (!multiMode) {
			if (bsRadioGroup.getCheckedRadioButtonId() == ViewIds.rb_buy) {
				bsName = "買進";
				bs = "B";
			} else if (bsRadioGroup.getCheckedRadioButtonId() != ViewIds.rb_sell) {
				bsName = "";
				bs = "B";
			}
			info.setBuySell(bs);
			info.setBuySellName(bsName);
			info.setMonth(dateView.getText().toString());
			info.setStrikePrice(strikePriceView.getText().toString());
			info.setStrikePriceText(strikePriceView.getText().toString());
			info.setCallPut(cpView.getTag().toString());
			info.setCallPutText(cpView.getText().toString());
			info.setMonthText(info.getMonth());
			info.setProductId(contractCode);
			info.setDayTradeType(getDayTradeType());
		} else {
			// Two legs: each side label maps to B or S, and any other text gives an empty name
			// with code B.
			String bsName1;
			String bs1;
			if (bsView1.getText().toString().equals("買進")) {
				bsName1 = "買進";
				bs1 = "B";
			} else if (bsView1.getText().toString().equals("賣出")) {
				bs1 = "S";
				bsName1 = "賣出";
			} else {
				bsName1 = "";
				bs1 = "B";
			}
			if (bsView2.getText().toString().equals("買進")) {
				bsName = "買進";
				bs = "B";
			} else if (!bsView2.getText().toString().equals("賣出")) {
				bsName = "";
				bs = "B";
			}
			info.setBuySell(bs1);
			info.setBuySellName(bsName1);
			info.setBuySell2(bs);
			info.setBuySellName2(bsName);
			info.setFirstLegText(firstLegText);
			info.setMonth(dateView1.getText().toString());
			info.setMonthText(info.getMonth());
			info.setMonth2(dateView2.getText().toString());
			info.setMonthText2(info.getMonth2());
			info.setStrikePrice(strikeView1.getText().toString());
			info.setStrikePriceText(strikeView1.getText().toString());
			info.setCallPut(cpView1.getTag().toString());
			info.setCallPutText(cpView1.getText().toString());
			info.setStrikePrice2(strikeView2.getText().toString());
			info.setStrikePriceText2(strikeView2.getText().toString());
			info.setCallPut2(cpView2.getTag().toString());
			info.setCallPutText2(cpView2.getText().toString());
			info.setProductId(contractCode);
			info.setDayTradeType(getDayTradeType());
		}
		try {
			if (multiMode) {
				// The open-type tag is mapped through O2OTRADE for two legs and O1OTRADE for one;
				// a lookup that throws is logged.
				info.setTradeTypeCode(tpParameters.getO2OTRADE().get(getOrcnValue()));
			} else {
				info.setTradeTypeCode(tpParameters.getO1OTRADE().get(getOrcnValue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.getProductId();
		String price;
		// The price becomes: limit labels the item's up or down price, the market label M, the
		// range label N, a zero pattern 0, anything else itself; an empty text sets no price.
		if (priceInput.getText().toString().equals("漲停價")) {
			price = currentItem.upPrice;
		} else if (priceInput.getText().toString().equals("跌停價")) {
			price = currentItem.downPrice;
		} else {
			price = priceInput.getText().toString();
		}
		if (!price.equals("")) {
			if (price.equals("市價")) {
				info.setPrice("M");
			} else if (price.equals("範圍市價")) {
				info.setPrice("N");
			} else {
				if (price.matches("^[0]+(\\.[0]+)?$")) {
					price = "0";
				}
				info.setPrice(price);
				info.setPriceValue(price);
			}
		}
		String quantity = ((TextView) view.findViewById(ViewIds.ET_VOL)).getText().toString();
		// Only a positive quantity is stored.
		if (!quantity.equals("") && Integer.parseInt(quantity) > 0) {
			info.setQuantity(quantity);
		}
		// The currency code comes from the tag that updateCurrencyView stored.
		if (hasCurrency) {
			TextView currencyView = (TextView) view.findViewById(ViewIds.tv_curr);
			if (currencyView != null && currencyView.getTag() != null) {
				info.currency = (String) currencyView.getTag();
			}
		}
		info.setAccountName(accountTitle.getText().toString());
		info.setContractName(contractName);
		info.setOrderType(getOrderTypeName());
		info.setOrcnValue(getOrcnValue());
		// The price text for the confirmation keeps the market label where the price itself was
		// set to M or N.
		info.setPriceText(price);
		readTradingTime(view, info);
		return info;
	}

	@Override
	public BaseTrade.PageOrderType getOrderType() {
		return BaseTrade.PageOrderType.Options;
	}

	public void fillFromSavedData2() {
		// Cleared first so message 1 does not restore the fields again; tradeAccounts is dropped
		// at the end, so one saved array is applied once.
		loadOnStart = false;
		if (multiMode) {
			// Two-leg restore fills each leg's date and strike, call or put from C, and side from
			// B or S; empty entries leave the field as it was.
			dateView1.setText(tradeAccounts[2]);
			strikeView1.setText(tradeAccounts[4]);
			if (!tradeAccounts[8].equals("")) {
				if (tradeAccounts[8].equals("C")) {
					cpView1.setText(getString(StringIds.option_text_call));
					cpView1.setTag("C");
					cpView1.setTextColor(Color.RED);
				} else {
					cpView1.setText(getString(StringIds.option_text_put));
					cpView1.setTag("P");
					cpView1.setTextColor(Color.GREEN);
				}
			}
			if (!tradeAccounts[6].equals("")) {
				if (tradeAccounts[6].equals("B")) {
					bsView1.setText(activity.getResources().getString(StringIds.option_text_buy));
					bsView1.setTextColor(Color.RED);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
				} else if (tradeAccounts[6].equals("S")) {
					bsView1.setText(activity.getResources().getString(StringIds.option_text_sell));
					bsView1.setTextColor(Color.GREEN);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
				}
			}
			if (!tradeAccounts[10].equals("")) {
				quantityInput.setText(tradeAccounts[10]);
			}
			dateView2.setText(tradeAccounts[3]);
			strikeView2.setText(tradeAccounts[5]);
			if (!tradeAccounts[9].equals("")) {
				if (tradeAccounts[9].equals("C")) {
					cpView2.setText(getString(StringIds.option_text_call));
					cpView2.setTag("C");
					cpView2.setTextColor(Color.RED);
				} else {
					cpView2.setText(getString(StringIds.option_text_put));
					cpView2.setTag("P");
					cpView2.setTextColor(Color.GREEN);
				}
			}
			if (!tradeAccounts[7].equals("")) {
				if (tradeAccounts[7].equals("B")) {
					bsView2.setText(activity.getResources().getString(StringIds.option_text_buy));
					bsView2.setTextColor(Color.RED);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
				} else if (tradeAccounts[7].equals("S")) {
					bsView2.setText(activity.getResources().getString(StringIds.option_text_sell));
					bsView2.setTextColor(Color.GREEN);
					rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
				}
			}
		} else {
			// An empty date or strike shows the -- placeholder; the side is restored by checking a
			// radio button, or the seek bar is neutral when none was saved.
			dateView.setText(tradeAccounts[2]);
			strikePriceView.setText(tradeAccounts[4]);
			if (tradeAccounts[2].equals(""))
				dateView.setText("--");
			if (tradeAccounts[4].equals(""))
				strikePriceView.setText("--");
			if (!tradeAccounts[8].equals("")) {
				if (tradeAccounts[8].equals("C")) {
					cpView.setText(getString(StringIds.option_text_call));
					cpView.setTag("C");
					cpView.setTextColor(Color.RED);
				} else {
					cpView.setText(getString(StringIds.option_text_put));
					cpView.setTag("P");
					cpView.setTextColor(Color.GREEN);
				}
			}
			if (!tradeAccounts[6].equals("")) {
				if (tradeAccounts[6].equals("B")) {
					((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
					priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
				} else if (tradeAccounts[6].equals("S")) {
					((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
					priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
				}
			} else {
				priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
			}
			if (!tradeAccounts[10].equals("")) {
				quantityInput.setText(tradeAccounts[10]);
			}
		}
		// The open-type entry, unless empty or the text null, checks every button that the
		// presenter marks checked and whose tag matches; when none matches, a toast appears and
		// the first button is checked.
		if (!TextUtils.isEmpty(tradeAccounts[0]) && !tradeAccounts[0].equals("null")) {
			String t = tradeAccounts[0];

			boolean legalData = false;
			for (int i = 0; i < orderTypeButtons.length; i++) {
				RadioButton ty = orderTypeButtons[i];
				if (ty != null && orderPresenter.isChecked(i) && ty.getTag() != null && ty.getTag().equals(t)) {
					ty.setChecked(true);
					legalData = true;
				}
			}

			if (!legalData) {
				ToastUtil.showToast(getActivity(), "無法判斷選擇權下單倉別");
				orderTypeButtons[0].setChecked(true);
			}
		}
		tradeAccounts = null;
	}

	@Override
	public void setupViews() {
		super.setupViews();
		// The trading time selector starts hidden.
		showTradingTimeSelector(rootView, false);
	}

	@Override
	public void onMessage(TelegramResponse response) {
		// Replies are routed by function id; every successful reply dismisses the progress
		// indicator after the switch.
		if (response.errorCode == 0 && response.resultCode == 0) {
			TPTelegramData tspData = TelegramFactory.createTelegram(activity, response);
			String funcID = tspData.funcID;
			switch (funcID) {
			case "GETOPTEX": {
				// The option list is kept; with keyboardVisible only codes passing
				// filterOptionCodes remain, and with saved data the leg codes are built at once. A
				// null parse shows the reply message.
				OptionData data = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(response.rawData));
				optionData = data;
				if (data != null) {
					if (keyboardVisible) {
						optionData = filterOptionCodes(data);
					}
					if (loadOnStart) {
						fillFromSavedData();
					}
					break;
				}
				ToastUtil.showToast(activity, response.message);
				break;
			}
			case "W1011": {
				AccountsObject account = (AccountsObject) tspData.tp;
				// After an order reply, either the account result or a message is shown;
				// isOrderDisabled then decides between a full reset through message 9 and only
				// restoring the confirm button.
				if (accInfo.isShowOrderResult()) {
					postAccountResult(account);
				} else if (account != null && account.getMessage() != null) {
					postErrorDialog(account.getMessage());
				} else {
					postErrorDialog(ACCInfo.getMessage("FO_DONE"));
				}

				if (isOrderDisabled()) {
					actionHandler.sendEmptyMessage(9);
					break;
				}
				resetConfirmButton();
				break;
			}
			case "GETFILE": {
				// Message 0 follows even when the header cannot be parsed, so the option query
				// still runs.
				Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
				if (bundle != null) {
					loadOptionFile(AppConfigHelper.bytesToString(bundle.getByteArray("DATA")));
				}
				actionHandler.sendEmptyMessage(0);
				break;
			}
			case "GETSTK": {
				// The first item becomes currentItem and a second, if any, watchItem. An error on
				// either item shows a dialog and ends this reply's handling.
				currentItem = (stockItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
						AppConfigHelper.copyAll(response.rawData)).items).get(0);

				if (stockItems.size() > 1) {
					watchItem = stockItems.get(1);
				}

				if (currentItem.error != null && !currentItem.error.equals("")) {
					postErrorDialog(currentItem.error);
					break;
				}
				if (watchItem != null && watchItem.error != null && !watchItem.error.equals("")) {
					postErrorDialog(watchItem.error);
					break;
				}
				if (stockItems != null) {
					String specialTag = getSpecialTag(currentItem, "I_2");
					boolean special = !TextUtils.isEmpty(specialTag) && specialTag.equalsIgnoreCase("Y");

					// A product tagged I_2 = Y is queried again with the "*" code. This happens
					// once, because keyboardVisible is then set.
					if (!keyboardVisible && special) {
						sendQuoteRequest("*" + currentItem.code);
						keyboardVisible = true;
						requestFoeData(0, contractCode);
						break;
					}

					// Message 3 redraws now and message 8 subscribes to pushes one second later.
					actionHandler.sendEmptyMessage(3);
					actionHandler.sendEmptyMessageDelayed(8, 1000L);

					// With FoPopular, a missing pop-up config is requested first and message 7 is
					// skipped this time; once the config is loaded, later snapshots apply it
					// through message 7.
					if (accInfo.isFoPopular()) {
						if (popupLines == null) {
							actionHandler.sendEmptyMessage(6);
							break;
						}
						actionHandler.sendEmptyMessage(7);
					}
				}
				break;
			}
			default:
				break;
			}
			dismissProgress();
		} else {
			// A failed reply shows its message if any, then resets the form or restores the
			// confirm button as for an order reply.
			if (response.message != null && response.message.length() > 0) {
				postErrorDialog(response.message);
			}
			dismissProgress();
			if (isOrderDisabled()) {
				actionHandler.sendEmptyMessage(9);
			} else {
				resetConfirmButton();
			}
		}
	}

	public void sendQuoteRequest(String idcode) {
		// Push updates stop until the new snapshot arrives; message 8 registers them again.
		// stockText keeps the code for onOrderUpdate to query again.
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		PublishTelegram publishClient = PublishTelegram.getInstance();
		selectedIndex = publishClient.sendStockQuery(publishClient.getExchangeServiceType(idcode, true),
				QueryBuilder.getInstance().buildStockQuery(idcode), this);
		stockText = idcode;
	}

	@Override
	protected void onOrderUpdate(Record src) {
		// Zero-count records named S and P are each noted; once both have arrived, stockText is
		// queried again and both flags cleared. An S record with no stockText also restarts
		// product selection on the UI thread.
		if (src.count == 0) {
			if (src.name.equals("S")) {
				if (TextUtils.isEmpty(stockText)) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (priceInput != null) {
								priceInput.setText("");
							}
							selectOptionItem(0);
						}
					});
				}
				refreshFlag = true;
			} else if (src.name.equals("P")) {
				loadingFlag = true;
			}

			if (refreshFlag && loadingFlag) {
				if (!TextUtils.isEmpty(stockText)) {
					sendQuoteRequest(stockText);
				}
				refreshFlag = false;
				loadingFlag = false;
			}
		}
	}

	protected void showTradingTimeSelector2(View view, TradeInfo info) {
		// Colours the confirmation view by side: one leg B or S, two legs B then S or S then B;
		// two legs on the same side leave the colour as it was. The time layout is then removed
		// from its parent.
		TradeUtility.getInstance();
		if (multiMode) {
			if (info.getBuySell().trim().equals("B") && info.getBuySell2().trim().equals("S")) {
				view.setBackgroundColor(TradeUtility.getResultCode());
			} else if (info.getBuySell().trim().equals("S") && info.getBuySell2().trim().equals("B")) {
				view.setBackgroundColor(TradeUtility.getRequestCode());
			}
		} else if (info.getBuySell().trim().equals("B")) {
			view.setBackgroundColor(TradeUtility.getRequestCode());
		} else if (info.getBuySell().trim().equals("S")) {
			view.setBackgroundColor(TradeUtility.getResultCode());
		}
		((TextView) view.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);
		LinearLayout timeLayout = (LinearLayout) view.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) timeLayout.getParent()).removeView(timeLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 with data carries saved order fields under optionData; loadOnStart is
		// set so they are used on the next load.
		if (requestCode == 100 && data != null) {
			tradeAccounts = data.getStringArrayExtra("optionData");
			loadOnStart = true;
		}
	}

	@Override
	public void onDisconnect() {
		// A timeout restores the confirm button, hides progress and asks the user to recheck the
		// product.
		resetConfirmButton();
		dismissProgress();
		postErrorDialog("伺服器回應逾時,請重新確認您設定的選擇權商品。");
	}

	protected void submitOrder() {
		// Guarded by submitAllowed; each early exit below sets it back so the user can retry.
		if (!submitAllowed)
			return;

		submitAllowed = false;

		if ((userInfo = getAccountUserInfo()).getSelectedAccount() == null) {
			postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			submitAllowed = true;
			return;
		}

		boolean needCA = userInfo.getSelectedAccount().isNeedCA();
		String value = null;
		// An account that needs a certificate but has none is either sent into a new login flow,
		// when REDIRECT_CAAPPLY is Y, or shown a missing-certificate dialog.
		if (needCA && !CertSignFacade.checkCertAvailable(activity, accInfo.getBrokerCode(), getAccountUserInfo().getID())) {
			if (tpLibAdapter.loginHelper.hasPref("REDIRECT_CAAPPLY")) {
				value = ((String[]) tpLibAdapter.loginHelper.getPref("REDIRECT_CAAPPLY"))[0];
			}

			if (value != null && value.equals("Y")) {
				TPLoginInfo tp_login = new TPLoginInfo();
				tp_login.SN = "G:" + accInfo.getBrokerCode() + CommonInfo.getSerial();
				tp_login.TimeMargin = AppConfigHelper.getTimeMargin();
				tp_login.PhoneModel = DeviceConfig.phoneModel;
				tp_login.PhoneIMEI = DeviceConfig.imei;
				new LoginController(tpLibAdapter.loginHelper, tp_login, tpLibAdapter.loginCallback).start();
			} else {
				showCertificateNotExistDialog();
			}

			submitAllowed = true;
			return;
		}

		// All input errors are shown together in one dialog.
		StringBuffer st = checkOrderInput(rootView);

		if (st.length() > 0) {
			submitAllowed = true;
			postErrorDialog(st.toString());
			return;
		}

		tradeInfo = buildTradeInfo(rootView);
		if (tpParameters.isCERT64()) {
			tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
		}
		tradeInfo.setOu(CertHelper.getOu(activity, accInfo.getBrokerCode(), userInfo.getID()));
		if (tradeInfo.getBuySell().trim().equals("")) {
			submitAllowed = true;
			postErrorDialog("請選擇買賣別!!");
			return;
		}

		// One broker code uses fixed quantity limits: 200 when the TradeInfo has a code list and
		// 100 otherwise.
		if (accInfo.getBrokerCode().equals("PLS")) {
			if (tradeInfo.getCodeList() != null && !tradeInfo.getCodeList().equals("")) {
				if (Integer.parseInt(tradeInfo.getQuantity()) > 200) {
					postErrorDialog("選擇權委託數量不可大於200口");
					submitAllowed = true;
					return;
				}
			} else if (Integer.parseInt(tradeInfo.getQuantity()) > 100) {
				postErrorDialog("期貨委託數量不可大於100口");
				submitAllowed = true;
				return;
			}
		} else {
			// Other brokers use FO_O_LIMIT_OTHER for products listed in FO_O_LIMIT_OTHERID and
			// FO_O_LIMIT for the rest: with list A,B and limits 50 and 100, product B may order up
			// to 50 and product C up to 100.
			int max_q = Integer.parseInt(tradeInfo.getQuantity().trim());
			int foLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
			int limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
			String msgKey;
			if (containsItem(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getProductId())) {
				msgKey = "FO_O_OUT_OF_RANGE_NEW";
			} else {
				limit = foLimit;
				msgKey = "FO_O_OUT_OF_RANGE_NEW2";
			}
			String msgStr = ACCInfo.formatMessage(msgKey, "\n", String.valueOf(limit));

			if (max_q > limit) {
				submitAllowed = true;
				postErrorDialog(msgStr);
				return;
			}
		}

		// With CA needed and a service provider, an empty CA sign code stops the order.
		if (getAccountUserInfo().getSelectedAccount().isNeedCA() && accInfo.isServiceProvider()
				&& (tradeInfo.getCaSignCode() == null || tradeInfo.getCaSignCode().equals(""))) {
			postErrorDialog(ACCInfo.getMessage("SNP_CASIGN_MSG"));
			submitAllowed = true;
			return;
		}

		// The confirmation view is inflated and filled before deciding whether to show it.
		showOrderDialog(confirmView = activity.getLayoutInflater().inflate(LayoutIds.accounts_check, null, false), tradeInfo);

		// With orderOnly and no confirmation view enabled, the order goes through the same
		// password choices as the dialog's OK button, except that a non-zero CA mode skips the
		// prompt when tradeUtility is ready and a trade password is stored.
		if (orderOnly) {
			if (accountInfo.isConfirmViewEnabled()) {
				showConfirmDialog(confirmView);
			} else if (!cancelling) {
				cancelling = true;
				submitAllowed = true;

				if (tpParameters.getKPTPWD() == 1) {
					String hideDialog = PrefStore.getPref("HideTradeDialog", userGroup.getUserInfo().getID());
					if (CertificateUtils.loadCertBytes(activity, hideDialog) != null) {
						byte[] savePassword = CertificateUtils.loadCertBytes(activity,
								PrefStore.getPref("TWPD", userGroup.getUserInfo().getID()));
						tradeInfo.setRawData(FileStorage.decodeUtf8Trimmed(savePassword));
						onTradeReady();
					} else {
						showTradePasswordDialog();
						submitAllowed = true;
					}
				} else if (tpParameters.getCaMode() != 0) {
					if (tradeUtility.isReady() && !getAccountUserInfo().getTradePassword().equals("")) {
						onTradeReady();
					} else {
						showTransactionPasswordDialog();
						submitAllowed = true;
					}
				} else {
					onTradeReady();
				}
			}
		} else {
			showConfirmDialog(confirmView);
		}
	}

	@Override
	public void onPriceUp() {
		// Steps the price up. Limit labels become the item's up or down price, two-leg prices add
		// the tick found for the price, and one-leg prices move to the next ladder entry.
		String priceText = priceInput.getText().toString();

		if (validatePriceField()) {
			String nextString;

			if (priceText.contains("漲停")) {
				nextString = currentItem.upPrice;
			} else if (priceText.contains("跌停")) {
				nextString = currentItem.downPrice;
			} else if (multiMode) {
				TickInfo info = priceSeekBar.findTickInfoByCheck(currentItem.marketType, priceSeekBar.getKey(), priceText, true);
				if (info == null) {
					return;
				}
				nextString = NumberUtil.add(priceText, info.tick);
			} else if (NumberUtil.sign(priceText) == -1) {
				// a negative spread price moves the other way
				priceAdjustMode = 2;
				// Stepping the absolute value down and negating it raises the price: with ladder
				// 4.9, 5, 5.1, -5 becomes -4.9.
				nextString = "-" + adjustPrice(NumberUtil.abs(priceText));
			} else {
				priceAdjustMode = 1;
				nextString = adjustPrice(priceText);
			}
			priceInput.setText(nextString);
			priceInput.setTextColor(Color.WHITE);
			onInputChanged();
		}
	}

	@Override
	public void onPriceDown() {
		String priceText = priceInput.getText().toString();

		if (validatePriceField()) {
			if (priceText.contains("漲停")) {
				priceText = currentItem.upPrice;
			} else if (priceText.contains("跌停")) {
				priceText = currentItem.downPrice;
			} else if (multiMode) {
				TickInfo info = priceSeekBar.findTickInfoByCheck(currentItem.marketType, priceSeekBar.getKey(), priceText, false);
				if (info == null) {
					return;
				}
				String tick = info.tick;
				// The step is skipped when the result would be -99999 or lower.
				if (Float.valueOf(NumberUtil.subtract(priceText, tick)) > -99999.0F) {
					priceText = NumberUtil.subtract(priceText, tick);
				}
			} else if (NumberUtil.sign(priceText) == -1) {
				// a negative spread price moves the other way
				priceAdjustMode = 1;
				// With the same ladder, -5 becomes -5.1.
				priceText = "-" + adjustPrice(NumberUtil.abs(priceText));
			} else {
				priceAdjustMode = 2;
				priceText = adjustPrice(priceText);
			}
			priceInput.setText(priceText);
			priceInput.setTextColor(Color.WHITE);
			onInputChanged();
		}
	}

	public void initBestFiveView() {
		// The view shows an empty STKItem until a quote arrives; tapping a bid or ask copies its
		// price only while the price button shows the limit label and the value is not a
		// placeholder.
		BestFiveOrderView view = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
		bestFiveView = view;
		if (currentItem == null)
			view.setItemData(new STKItem());
		else
			view.setItemData(currentItem);

		bestFiveView.setStageMode(3);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);

		// Sizes are converted from dp: 16 for the text and the top text, 20 for the top row
		// height.
		bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 16));
		bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 16));
		bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));

		bestFiveView.invalidate();

		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
			@Override
			public void onBuyClick(STKItem item, int position, String value) {
				if (setPriceButton.getText().equals("限價") && value != null && !value.equals("") && !value.equals("--")) {
					priceInput.setText(value);
				}
			}

			@Override
			public void onSellClick(STKItem item, int position, String value) {
				if (setPriceButton.getText().equals("限價") && value != null && !value.equals("") && !value.equals("--")) {
					priceInput.setText(value);
				}
			}
		});
	}

	@Override
	public void onVolUp() {
		// Empty or below-one quantities become 1; otherwise one is added, so 3 becomes 4.
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int quantity = Integer.parseInt(quantityInput.getText().toString());
				if (quantity < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(quantity + 1));
				}
			}
		}
	}

	@Override
	public void onVolDown() {
		// The floor is 1: 1 stays 1, 5 becomes 4, and an empty field becomes 1.
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int quantity = Integer.parseInt(quantityInput.getText().toString());
				if (quantity <= 1) {
					quantityInput.setText("1");
				} else {
					quantity--;
					quantityInput.setText(String.valueOf(quantity));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// confirmLocked is set before super.onCreateView runs.
		confirmLocked = true;

		super.onCreateView(inflater, container, savedInstanceState);

		// Best five, price view and seek bar are set up before the radio groups and the price
		// field are bound.
		setupViews();
		initBestFiveView();
		initPriceView();
		initPriceSeekBar(1);

		otradeRadioGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
		orderTypeButtons[0] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
		orderTypeButtons[1] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade2);
		orderTypeButtons[2] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade3);
		// Each button is 1.5/7 of the screen width: on a 1080-pixel screen, 1080 × 1.5 / 7 is
		// 231.4, truncated to 231.
		orderTypeButtons[0].getLayoutParams().width = (int) (DisplayUtil.screenWidth(getContext()) * 1.5 / 7.0);
		orderTypeButtons[1].getLayoutParams().width = (int) (DisplayUtil.screenWidth(getContext()) * 1.5 / 7.0);
		orderTypeButtons[2].getLayoutParams().width = (int) (DisplayUtil.screenWidth(getContext()) * 1.5 / 7.0);
		orderPresenter.setButtons(orderTypeButtons);
		orderPresenter.selectOptions(2);

		(bsRadioGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS)).setOnCheckedChangeListener(bsCheckListener);

		((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

		((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).setOnCheckedChangeListener(modeCheckListener);
		bindOptionViews();

		(setPriceButton = (Button) rootView.findViewById(ViewIds.btn_o_setprice)).setOnClickListener(priceTypeClickListener);

		priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
		// order data with a second leg opens in multi-leg mode
		if (loadOnStart && !tradeAccounts[3].equals("")) {
			multiMode = true;
			((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
		}

		// A price source of 1 disables two-leg mode.
		if ((optionModeCount = tpParameters.getPriceSource()) == 1) {
			rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
		}

		orcnRadioGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);
		((RadioButton) rootView.findViewById(ViewIds.o_rb_rod)).getLayoutParams().width = (int) (DisplayUtil
				.screenWidth(getContext()) * 1.5 / 7.0);
		((RadioButton) rootView.findViewById(ViewIds.o_rb_ioc)).getLayoutParams().width = (int) (DisplayUtil
				.screenWidth(getContext()) * 1.5 / 7.0);
		((RadioButton) rootView.findViewById(ViewIds.o_rb_fok)).getLayoutParams().width = (int) (DisplayUtil
				.screenWidth(getContext()) * 1.5 / 7.0);
		((ImageButton) rootView.findViewById(ViewIds.ib_info)).getLayoutParams().width = (int) (DisplayUtil
				.screenWidth(getContext()) * 1.5 / 7.0);
		updateOrcnChecks();

		// With items kept from an earlier view, the single-leg price is prefilled from the first
		// item's deal and the text watcher attached.
		if (stockItems != null) {
			if (!multiMode && stockItems.size() > 0) {
				priceInput.setText(stockItems.get(0).deal);
			}
			onInputChanged();
			priceInput.addTextChangedListener(refreshWatcher);
		}

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// One repeat-touch listener serves both price step buttons and, further down, both
		// quantity buttons.
		BaseTrade.RepeatTouchListener filter = new BaseTrade.RepeatTouchListener();

		((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(filter);
		((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(filter);

		// Both the done action and losing focus check the price, unless the page is finishing.
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isFinished())
					return false;
				checkPriceInput(priceInput.getText());
				return false;
			}
		});

		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isFinished())
					return;
				if (!hasFocus) {
					checkPriceInput(priceInput.getText());
				}
			}
		});

		// Without saved data the account's order side setting picks the default side, 2 buy and 3
		// sell, when setting 0 is enabled; with saved data the default buy-sell value 1 or 2 picks
		// it.
		if (!loadOnStart) {
			if (accountInfo.isEnabled(0)) {
				if (accountInfo.getOrderSide() == 2) {
					bsRadioGroup.check(ViewIds.rb_buy);
				} else if (accountInfo.getOrderSide() == 3) {
					bsRadioGroup.check(ViewIds.rb_sell);
				}
			}
		} else if (!TextUtils.isEmpty(accInfo.getDefaultBuySell()) && TextUtils.equals(accInfo.getDefaultBuySell(), "1")) {
			bsRadioGroup.check(ViewIds.rb_buy);
		} else if (!TextUtils.isEmpty(accInfo.getDefaultBuySell()) && TextUtils.equals(accInfo.getDefaultBuySell(), "2")) {
			bsRadioGroup.check(ViewIds.rb_sell);
		}

		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);

		// orderOnly takes the quantity from the account's setting 13.
		String numStr = orderOnly ? accountInfo.getSetting13() : "1";
		quantityInput.setText(numStr);

		((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(filter);
		((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(filter);
		prepareLayout();

		bindInfoButton();

		loadOptionNames();

		registerLayoutListener();

		// suppressFlag is set in onCreate when a saved state exists, which skips selecting the
		// first product here.
		if (!suppressFlag) {
			selectOptionItem(0);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches the focus listener so the price check does not run while the view is torn down.
		priceInput.setOnFocusChangeListener(null);
	}

	protected View showOrderDialog(View contentView, TradeInfo info) {
		// Colours the view, writes the confirmation text and time, then wires onInfoTouch. The
		// text goes into confirmView's TV_Data, and submitOrder assigns confirmView to the same
		// view it passes here.
		showTradingTimeSelector2(contentView, info);

		String priceText = buildConfirmText(info);
		updateTimeText(contentView, info);
		((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(priceText);
		onInfoTouch(contentView, info);

		return contentView;
	}

	/**
	 * Empty here; modeCheckListener calls it after each switch of mode.
	 */
	protected void onModeChanged() {
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(LayoutIds.fo_order_option_v3, container, false);
	}

	@Override
	protected void refreshStockView() {
		// Binds the item id view that opens the product chooser; setOptionItem later stores the
		// contract code in its tag.
		optionIdView = (AutoResizeTextView) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
		optionIdView.setOnClickListener(itemIdClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		PublishTelegram.getInstance().sendClearMessage("P");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		(orderPresenter = StrategyPanel.getInstance()).resetData();
		orderPresenter.applyParameters(tpParameters);
		userInfo = loadAccountInfo(accountLoadEnabled, 1);
		String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
		String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
		// Price type names come from message keys, in the fixed order limit, market, range market.
		allPriceTypeNames = new String[] { limitPrice, marketPrice, ACCInfo.getMessage("RANGE_MARKET") };
		limitOnlyTypeNames = new String[] { limitPrice };
		noRangeTypeNames = new String[] { limitPrice, marketPrice };

		StrategyInfo.reset();
		// Strategy lists are read from strategy.txt and strat_detail.txt when present, split on
		// CRLF, into the StrategyInfo singleton after it is reset.
		byte[] strategyBytes = FileStorage.readFile(activity, "strategy.txt");
		if (strategyBytes != null) {
			PrefStore.loadStrategies(FileStorage.decodeUtf8Trimmed(strategyBytes).split("\r\n"), StrategyInfo.getInstance());
		}
		byte[] detailBytes = FileStorage.readFile(activity, "strat_detail.txt");
		if (detailBytes != null) {
			PrefStore.loadStrategyDetails(FileStorage.decodeUtf8Trimmed(detailBytes).split("\r\n"), StrategyInfo.getInstance());
		}
		if (getArguments() != null) {
			// Saved order fields come in FODATA; each is logged and index 1 loses a leading "*".
			// loadOnStart then takes the ACCOUNTS flag, false by default, so the fields are
			// restored only when that flag is set.
			if ((tradeAccounts = getArguments().getStringArray("FODATA")) != null) {
				DebugLog.log("===== DATA BEGIN =====");
				for (int i = 0; i < tradeAccounts.length; i++) {
					DebugLog.log("[" + i + "]=" + tradeAccounts[i]);
					if (i == 1 && tradeAccounts[i].startsWith("*")) {
						tradeAccounts[i] = tradeAccounts[i].substring(1);
					}
				}
				DebugLog.log("===== DATA END=====");
				loadOnStart = true;
				loadOnStart = getArguments().getBoolean("ACCOUNTS", false);
			}
			// An STKITEM argument supplies targetIdCode without its "*" prefix.
			STKItem item = (STKItem) getArguments().getParcelable("STKITEM");
			if (item != null) {
				if ((targetIdCode = item.code).startsWith("*")) {
					targetIdCode = targetIdCode.substring(1);
				}
				DebugLog.log("targetIdCode = " + targetIdCode);
			}
		}
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		// A restored state supplies stockText from IDCODE and sets suppressFlag, which stops
		// onCreateView from selecting the first product.
		if (savedInstanceState == null) {
			suppressFlag = false;
			stockText = "";
		} else {
			stockText = savedInstanceState.getString("IDCODE");
			suppressFlag = true;
		}
	}

	@Override
	public void onItemUpdated(STKItem item) {
		// A pushed item is merged into the matching quote; in two-leg mode watchItem is checked as
		// well. Message 2 then redraws.
		if (currentItem.code.equals(item.code)) {
			StockItemHelper.updateItem(currentItem, item);
		}

		if (multiMode && watchItem.code.equals(item.code)) {
			StockItemHelper.updateItem(watchItem, item);
		}
		actionHandler.sendEmptyMessage(2);
	}

	@Override
	@SuppressLint("InflateParams")
	public void onConfirmClick() {
		// A quote must be loaded, and a limit price must be a signed decimal: -1.5 passes, while
		// 1. and an empty field do not.
		if (this.currentItem == null) {
			DialogHelper.createAlertDialog(activity, ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
			return;
		}

		if (priceType == 0 && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
			DialogHelper.createAlertDialog(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
			return;
		}
		accountLabels = null;
		// With needLogin set or keyboardVisible clear, submission is queued at once; otherwise a
		// price query with "04" runs first and its comma-separated reply is kept in accountLabels.
		// Submission is queued after success, failure or disconnect alike.
		if (Properties.getInstance().needLogin || !keyboardVisible) {
			actionHandler.sendEmptyMessage(10);
			return;
		}

		postProgress("");
		sendPriceQuery(currentItem, currentItem.code, "04", new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				dismissProgress();
				if (response.isSuccess()) {
					String r = ParserTelegram.decodeText(response.rawData);
					if (!TextUtils.isEmpty(r)) {
						accountLabels = r.split(",");
					}
				} else {
					postToast(response.message);
				}
				actionHandler.sendEmptyMessage(10);
			}

			@Override
			public void onDisconnect() {
				dismissProgress();
				postToast("查詢商品盤別逾時");
				actionHandler.sendEmptyMessage(10);
			}
		});
	}
}
