/*
 * Runs a stock order-entry screen: a typed code goes out as an "S" quote query, and the GETSTK
 * reply in onMessage checks market and type, stores the item in currentItem and posts handler
 * message 2, which redraws the form, applies any tradeAccounts prefill and subscribes to "P"
 * pushes. Price fields carry a tag that tells a typed number ("M1") from a named price code ("#1",
 * "#3", "#5", "#9", "M"), and validation and order building both read it. Loan and cost data come
 * from a W3007 query guarded by isDirty. Orders pass validateOrder, buildTradeInfo, a confirm view
 * and a password path, and callbacks reach the views through uiHandler message codes.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.DratetoCheckBox;
import account.dialog.AccountDialog;
import app.net.Listener;
import app.settings.ColorRes;
import com.drateto.function.ViewIds;
import app.trade.AccountFlags;
import app.util.PrefStore;
import java.util.ArrayList;
import java.util.Hashtable;
import android.os.Bundle;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SkinUtility;
import app.net.NetworkManager;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;
import java.math.BigDecimal;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.utility.ToastUtil;
import java.math.RoundingMode;
import java.text.NumberFormat;
import android.widget.Button;
import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.DebugLog;
import app.util.CertificateUtils;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.widget.CustomDialog;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.Toast;
import com.drateto.securities.object.OrderSettings;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoWebView;
import app.alert.AlertDialogUtil;
import resource.R;
import android.view.LayoutInflater;
import com.drateto.securities.object.UserInfo;
import app.settings.LayoutIds;

/**
 * The page is a Listener for telegram replies (onMessage) and a LoadingListener (onLoading). Views
 * such as codeEditText, quantityInput, priceInput and priceSeekBar, and state such as currentItem,
 * tradeAccounts and tradeInfo, are inherited fields that the methods below share.
 */
public class StockOrderPage3 extends BaseTrade2 implements Listener, LoadingListener {
	// Form state kept across a restore (saveInstanceState / onCreate) and pending queries.
	protected boolean customLayout = false;
	/**
	 * Text of quantityInput at the last onSaveInstanceState, written under the key "oldPrice";
	 * onCreate reads that key back into pendingPriceType.
	 */
	protected String oldPriceText;
	/**
	 * Text of priceInput at the last save, written under "oldVol"; onCreate reads it back into
	 * pendingPrice.
	 */
	protected String oldVolText;
	protected String oldPrice;
	protected String oldVol;
	/**
	 * Cleared to "" by resetForm each time the form is reset.
	 */
	protected String pageText = "";
	/**
	 * Restored priceInput text; updatePriceStatus writes it back into priceInput and then clears
	 * it to "".
	 */
	protected String pendingPrice = "";
	/**
	 * Restored quantityInput text; message 2 calls updatePriceStatus only while this is non-empty,
	 * which happens only after a restore from saved state.
	 */
	protected String pendingPriceType = "";
	protected boolean pendingQuery = false;
	protected boolean restorePending = false;
	/**
	 * Set in onCreate when saved state exists; registerListeners sends the page query for
	 * restoredStockId and then clears it, so the restore query goes out once.
	 */
	protected boolean restored = false;
	/**
	 * Stock id saved under "IDCODE"; an empty or null value makes registerListeners skip the query
	 * and leave restored set.
	 */
	protected String restoredStockId;


	/**
	 * Resets the price field to the current deal price.
	 */
	protected View.OnClickListener dealPriceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) return;
			// An empty deal leaves the price box empty rather than keeping an older number.
			if (currentItem != null && !TextUtils.isEmpty(currentItem.deal)) {
				quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
			} else {
				quantityInput.setText("");
			}
			// The "M1" tag marks the text as a typed number, so validateOrder parses it and
			// buildTradeInfo sends it as the literal price.
			quantityInput.setTag("M1");
			quantityInput.setTextColor(-1);
			priceInput.requestFocus();
		}
	};
	/**
	 * Lets the user pick one of the recommending securities firms.
	 */
	protected View.OnClickListener securityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only stocks carrying a recommending-firm table get the picker; each row holds a code
			// in column 0 and a name in column 1.
			if (currentItem.emergingRecommendSecurities != null) {
				String[] items = getEmergingSecurityNames(1);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(ACCInfo.getMessage("MSG_SEC")).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TextView secView = (TextView) rootView.findViewById(ViewIds.TV_Sec);
						String[] security = currentItem.emergingRecommendSecurities[which];
						// The chosen row's code (column 0) is kept in securityCode while the label
						// shows its name (column 1).
						securityCode = security[0];
						if (secView != null) secView.setText(security[1]);
					}
				}).show();
			}
		}
	};
	protected CustomGetPriceSpinner priceSpinner;

	/**
	 * Set by updateEtfLimit to the limit-up or limit-down text; showEtfLimitWarning puts it in
	 * place of "[0]" in its message.
	 */
	protected String etfCode;

	/**
	 * Cleared by showAllocationDialog, showMarginDialog and handlePayTypeChange when the trade3007
	 * mode is 2. In trade3007 mode 1, some pay-type paths skip the W3007 query while it is true.
	 */
	protected boolean loaded = false;
	/**
	 * Parsed from the BEARISH value of a W3007 reply when cost estimation is on.
	 */
	protected Double bearishAmount;
	/**
	 * Table from a WARN or W4001 reply; showTitleMessageDialog reads TITLE and MESSAGE from it and
	 * showSimpleMessageView reads SIMPLE.
	 */
	protected Hashtable<String, String> alertData;

	/**
	 * Code of the last loaded stock; the code field's focus listener skips a new query when the
	 * typed code equals it and the volume box is not empty.
	 */
	protected String codeFilter = "";

	/**
	 * Holds the value returned by the latest send call; every query or order request overwrites
	 * it.
	 */
	protected int selectedIndex = -1;

	/**
	 * When non-empty, updateWarningView shows this text in the W1000 view of the confirm layout;
	 * an empty value hides that view.
	 */
	protected String pendingKey;

	/**
	 * The pay-type group (SO_SRG_TRADETYPE); checkedChangeListener is attached to it only after a
	 * non-emerging stock loads.
	 */
	protected RadioGroup orderTypeGroup;

	/**
	 * Made visible when the typed code fails validation. While visible, the focus and loading
	 * callbacks do nothing, and the next edit of the code hides it again.
	 */
	protected LinearLayout errorLayout;
	protected TextView errorText;

	/**
	 * Last W3007 reply table. Null means no cost reply for the current stock, so the pay-type
	 * handlers send a new query instead of only redrawing; resetForm and queryStock set it back to
	 * null.
	 */
	protected Hashtable<String, String> costInfo;

	/**
	 * Second key of the allocation dialog spec, parsed in showConfirmDialog(AccountsObject).
	 */
	protected String cancelKey;


	/**
	 * Cleared on every buy/sell change and sent as the option flag ("Y" or "N") by buildTradeInfo.
	 */
	protected boolean sellChecked = false;

	/**
	 * Reply parameter key that the positive button of the allocation dialog sends.
	 */
	protected String confirmKey;

	/**
	 * Raw bytes of the last WARN reply; cleared when a new GETSTK reply arrives.
	 */
	protected byte[] payload;

	/**
	 * True when the W3007 reply had a non-empty ALERT. updateLoanDisplay then shows that alert in
	 * a web dialog, and in trade3007 mode 2 the loan text link stops opening the margin dialog.
	 */
	protected boolean hasAlert;

	/**
	 * Switches tradeTypeCheckListener to its reduced branch and makes updateLoanDisplay show the
	 * SIMPLE text.
	 */
	protected boolean simpleMode;

	/**
	 * Created in bindViews. The confirm dialog's OK button detaches it from the code field, and
	 * onAccountsReceived attaches it again after the order reply.
	 */
	protected View.OnFocusChangeListener focusChangeListener;

	/**
	 * One-shot gate: showAlarmProductDialog runs only while it is set and clears it, and
	 * onCreateView sets up the quick buttons only when it is set.
	 */
	protected boolean pendingInit = false;

	/**
	 * Entries from index 5 of a prefill array, copied into the TradeInfo extra fields by
	 * fillTradeInfo.
	 */
	protected String[] extraFields = null;

	/**
	 * Dialog spec from an order reply, in the form "message:yes,confirmKey;no,cancelKey"; a
	 * non-null value is what makes message 3 show a dialog.
	 */
	protected String[] allocationNames;

	/**
	 * Set when the LST4001 parameter table has the stock's market type; buildCheckView then sends
	 * a W4001 request for the confirm view.
	 */
	protected boolean bulkMode = false;
	/**
	 * True when getPriceTypeCode returns 3; recomputed when the account info changes and after
	 * each usable GETSTK reply.
	 */
	protected boolean autoFilled = false;


	/**
	 * Shared AccountFlags instance, set up in onCreate before the form is built.
	 */
	protected AccountFlags priceHelper;

	/**
	 * Picks the STOCK_ORDER_NOW_BUY label in buildTradeInfo for accounts with first-buy enabled.
	 */
	protected boolean isRefreshing = false;
	protected String alarmExplain = "";


	final int seekBarMax = 100;

	/**
	 * Set by updateCurrencyLabel when the currency label is shown; buildTradeInfo copies the
	 * currency code only while it is true.
	 */
	protected boolean currencyShown = false;
	/**
	 * Code of the recommending firm the user picked; empty until a row is chosen.
	 */
	protected String securityCode = "";
	/**
	 * Set when the code field is touched or the change button tapped; the change button clears it
	 * after a query is sent.
	 */
	protected boolean codeChanged = false;
	protected TextView commentLabel;
	/**
	 * Set by an editor action so the focus loss that follows does not send the same query a second
	 * time; cleared after each GETSTK reply.
	 */
	protected boolean amountShown = false;
	protected boolean conditionChecked = false;
	/**
	 * Set by onBestFiveUpdated. While set, finishQuery resets the form through message 6 instead
	 * of only re-enabling the confirm button, and message 6 clears it.
	 */
	protected boolean refreshing = false;
	/**
	 * Cleared when the price is off the tick grid; onConfirmClick then shows the tick warning once
	 * and sets it back.
	 */
	protected boolean autoSubmit = true;
	/**
	 * From the W3007 reply: ends true when STOP_FINANCE holds "Y" or the SIMPLE text reports no
	 * margin data.
	 */
	protected boolean confirmRequired = false;
	/**
	 * Same view as changeButton; checkStockCodeAndSubmit triggers its click handler to run the
	 * stock query.
	 */
	protected ImageView changeImage;
	protected ViewGroup containerGroup;
	/**
	 * Up button of the seek bar: sets the limit-up code "#9", moves the bar to its maximum and
	 * records the limit direction for the ETF warning.
	 */
	private View.OnClickListener buyClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			setLimitUpPrice();
			StockOrderPage3.this.priceSeekBar.animateToMax();
			updateEtfLimit(true);
		}
	};
	/**
	 * Down button of the seek bar: sets the limit-down code "#1", moves the bar to its minimum and
	 * records the direction.
	 */
	private View.OnClickListener sellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setLimitDownPrice();
			StockOrderPage3.this.priceSeekBar.animateToMin();
			updateEtfLimit(false);
		}
	};
	protected SeekBar.OnSeekBarChangeListener priceSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags write a price; progress set by code (updateProgressForPrice,
			// animateToMax) must not feed back into the text.
			if (fromUser) {
				// The dragged price goes into the ET_Price view and is tagged "M1" as a typed
				// number.
				StockOrderPage3.this.priceSeekBar.updatePriceFromProgress((EditText) StockOrderPage3.this.rootView.findViewById(ViewIds.ET_Price));
				StockOrderPage3.this.rootView.findViewById(ViewIds.ET_Price).setTag("M1");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the bar moves to the position matching the price text, so it rests on a
			// value the box shows.
			StockOrderPage3.this.priceSeekBar.updateProgressForPrice(StockOrderPage3.this.quantityInput.getText().toString());
		}
	};

	// Runs UI work posted by message code.
	@SuppressLint("HandlerLeak") protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after the page is destroyed are dropped, as the views they
			// would touch are gone.
			if (destroyed) return;
			
			if (msg.what == 2) {
				currentItem = (STKItem) msg.obj; // the reply's item, which a reset queued before this refresh (message 6) cleared
				// The first-sell and buy-mode flags are cleared before the redraw, so the new
				// stock starts from a plain order.
				setFirstSellChecked(false);
				onBuyModeChanged(false);
				updateTickList(currentItem.tick);
				// refreshOrderView fills the price from the quote; fillOrderFields runs after it
				// so prefilled values overwrite those defaults.
				refreshOrderView();
				if (showHint) {
					// The flag is cleared before fillOrderFields runs, so a later message 2 does not
					// restore the same order again.
					showHint = false;
					fillOrderFields();
				}
				refreshDayTradeState();
				updateOrderEnabled();
				// loadCurrentStock subscribes to "P" pushes for the new code once the form shows
				// it.
				loadCurrentStock();
				if (dayTradeFlag) {
					showDayTrade(true, "");
				}
				// Message 13 is queued, so the alarm dialog opens only after this redraw has
				// finished.
				uiHandler.sendEmptyMessage(13);
				// pendingPriceType is non-empty only after a restore, so saved price texts are
				// written back once the new item is on screen.
				if (!TextUtils.isEmpty(pendingPriceType)) {
					updatePriceStatus();
				}
				onInitDone();
			} else if (msg.what == 0) {
				// Sent by onItemUpdated after a push has been merged into currentItem.
				refreshBestFive();
			} else if (msg.what == 99) {
				updateTickList((ArrayList) msg.obj);
			} else if (msg.what == 1) {
				refreshLoanDisplay();
			} else if (msg.what == 4) {
				showAllocationDialog();
			} else if (msg.what == 3) {
				showConfirmDialog((AccountsObject) msg.obj);
			} else if (msg.what == 5) {
				showJumpOrderDialog((String) msg.obj);
			} else if (msg.what == 16) {
				AccountDialog.showSelectDialog((IFunction) activity, (String) msg.obj);
			} else if (msg.what == 6) {
				// Resets the form and the confirm button; refreshing is cleared so a later order
				// reply does not reset the form again.
				resetForm();
				resetConfirmButton();
				refreshing = false;
			} else if (msg.what == 7) {
				// Opens the stock picker with the typed text (msg.obj). A pick resets the form
				// first in order-only mode with setting 5, unless a prefill is waiting (showHint),
				// and then loads the chosen code.
				StockSelectListener selectListener = new StockSelectListener() {
					@Override
					public boolean checkItem(STKItem stock, AlertItemInfo alert, int paraInt) {
						return false;
					}

					@Override
					public void onStockSelected(STKItem stock, int paraInt) {
						if (orderOnly && accountInfo.isSetting5Enabled()) {
							if (!showHint)
								resetForm();
						}
						loadStock(stock.code);
					}
				};
				((IFunction) activity).showDialog(selectListener, (String) msg.obj, 1);
			} else if (msg.what == 10) {
				showSimpleMessageView();
			} else if (msg.what == 12) {
				// Sends the W3007 cost query with trade type "0".
				submitOrder("0");
			} else if (msg.what == 13) {
				showAlarmProductDialog();
			} else if (msg.what == 8) {
				updateLoanDisplay(true);
			} else if (msg.what == 14) {
				showTitleMessageDialog();
			} else if (msg.what == 15) {
				PrefStore.showCheckCodeError(activity);
			} else if (msg.what == 18) {
				TradeInfo trade = (TradeInfo) msg.obj;
				View view = getContentView();
				onViewPrepared(trade, view);
			} else if (msg.what == 17) {
				onExtraData(msg.obj);
			} else if (msg.what == 19) {
				onPayRadioChanged((Integer) msg.obj);
			}
		}
	};

	protected boolean suspended = false;

	protected RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Focus leaves the code field first, so its focus listener runs before the form
			// changes.
			if(codeEditText != null) codeEditText.clearFocus();
			// All three flags restart from false on any buy/sell change; buildTradeInfo sends them
			// as Y/N.
			buyChecked = false;			
			sellChecked = false;
			conditionChecked = false;
			((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xffa3aeb2);
			((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xffa3aeb2);

			// Background codes passed to applyBackground are 1 for buy, 2 for sell and 0 for none,
			// the same codes setBsButtonState uses.
			if (checkedId == ViewIds.s_rb_buy) {
				if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
					if (priceSeekBar != null) priceSeekBar.applyBackground(1, backgroundBuy);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xffffffff);
				} else {
					if (priceSeekBar != null) priceSeekBar.applyBackground(0, backgroundNone);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xffa3aeb2);
				}

				// The buy path clears the first-sell check, while the sell path below clears the
				// buy mode instead.
				onStockChanged();
				setFirstSellChecked(false);
				onInitDone();
			} else if (checkedId == ViewIds.s_rb_sell) {
				if (((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {

					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
					if (priceSeekBar != null) priceSeekBar.applyBackground(2, backgroundSell);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xffffffff);
				} else {
					if (priceSeekBar != null) priceSeekBar.applyBackground(0, backgroundNone);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xffa3aeb2);
				}
				onStockChanged();
					
				onBuyModeChanged(false);
				onInitDone();
			} else if (checkedId == -1) {
				// Id -1 comes from clearCheck: both buttons are unchecked, the colours go neutral
				// and the confirm toggle is turned off. setBsButtonState detaches this listener
				// before its own clearCheck, so that path does not reach here.
				if (priceSeekBar != null) priceSeekBar.applyBackground(0, backgroundNone);
				((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
				((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
				setFirstSellChecked(false);
				onBuyModeChanged(false);
				onConfirmToggled(false);
			}
			// The status and price hooks run after every change, whichever branch was taken.
			onStatusRefreshed();
			onPriceChanged();
		}
	};

	/**
	 * 支付金額選項
	 */
	protected RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
			//清除codeEditText focus
			if(codeEditText != null) codeEditText.clearFocus();
			// The pay-type change is posted as message 19, so onPayRadioChanged runs after the
			// group has finished its own check change.
			Handler localHandler = uiHandler;
			localHandler.sendMessage(localHandler.obtainMessage(19, Integer.valueOf(paramInt)));
		}
	};

	/**
	 * 交易方式選項
	 */
	protected RadioGroup.OnCheckedChangeListener tradeTypeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
			//清除codeEditText focus
			if(codeEditText != null) codeEditText.clearFocus();

			// Without a stock only the price step buttons are re-enabled; nothing else about the
			// order type can be set.
			if (currentItem == null) {
				((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
				((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				return;
			}

			// Reduced branch: only the volume default and the unit labels change, and the price
			// spinner is disabled.
			if (simpleMode) {
				if (paramInt == ViewIds.RB_Share) {
					// The odd-lot default in order-only mode comes from setting9, capped at
					// unit-1. Example: unit "1000" with setting9 "1500" gives "999", setting9
					// "200" gives "200", and an empty setting9 empties the box.
					if (orderOnly) {
						if (accountInfo.getSetting9().length() == 0)  priceInput.setText("");
						else if (Integer.parseInt(accountInfo.getSetting9()) < Integer.parseInt(currentItem.unit)) priceInput.setText(accountInfo.getSetting9());
						else if (Integer.parseInt(accountInfo.getSetting9()) >= Integer.parseInt(currentItem.unit)) priceInput.setText(String.valueOf(Integer.parseInt(currentItem.unit) - 1));
					} else {
						priceInput.setText("1");
					}

					// For odd lots the comment label shows the upper limit unit-1; unit "1000"
					// shows 999.
					unitLabel.setText("單位:股");
					String p = "上限" + String.valueOf(Integer.parseInt(currentItem.unit) - 1);
					commentLabel.setText(p);
				} else {
					if (orderOnly) priceInput.setText(accountInfo.getSetting13());
					else priceInput.setText("1");
					
					if (currentItem != null) {
						// Type "GD" names its unit differently in the comment label; other types
						// show the unit in shares.
						if (currentItem.type.toUpperCase().equals("GD")) {
							unitLabel.setText("1單位");
							String p = currentItem.unit + "台錢";
							commentLabel.setText(p);
						} else {
							unitLabel.setText("1單位");
							String p = currentItem.unit + "股";
							commentLabel.setText(p);
						}
					}
				}
				if (priceSpinner != null) priceSpinner.setEnabled(false);
			} else {
				// With stock matching on, the price spinner goes back to its first entry and price
				// type 2 is disabled for odd-lot and after-close orders.
				if (accInfo.isOpenStockMatching()) {
					priceSpinner.setSelection(0);
					if (paramInt == ViewIds.RB_Share || paramInt == ViewIds.RB_After)
						setPriceType2Enabled(true);
				}

				// Odd lots: the trade and condition rows are hidden, the price type group is
				// faded, loan and ticket payment are disabled and full payment is forced.
				if (paramInt == ViewIds.RB_Share) {
					//隱藏交易方式及其他
					((LinearLayout) rootView.findViewById(ViewIds.so_layout_trade)).setVisibility(View.GONE);
					((LinearLayout) rootView.findViewById(ViewIds.layout_condition)).setVisibility(View.GONE);
					((TextView) rootView.findViewById(ViewIds.TV_Loan)).setVisibility(View.GONE);

					((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));

					setInfoButton(false);
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
					
					((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);

					// Same odd-lot default as the reduced branch: setting9 capped at unit-1 in
					// order-only mode, else "1".
					if (orderOnly && currentItem != null) {
						if (accountInfo.getSetting9().length() == 0)  priceInput.setText("");
						else if (Integer.parseInt(accountInfo.getSetting9()) < Integer.parseInt(currentItem.unit)) priceInput.setText(accountInfo.getSetting9());
						else if (Integer.parseInt(accountInfo.getSetting9()) >= Integer.parseInt(currentItem.unit)) priceInput.setText(String.valueOf(Integer.parseInt(currentItem.unit) - 1));
					} else {
						priceInput.setText("1");
					}

					unitLabel.setText("單位:股");
					String p = "上限" + String.valueOf(Integer.parseInt(currentItem.unit) - 1);
					commentLabel.setText(p);
				} else {
					//顯示交易方式及其他
							
					((LinearLayout) rootView.findViewById(ViewIds.so_layout_trade)).setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(ViewIds.layout_condition)).setVisibility(View.VISIBLE);
							
					((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(
							getResources().getColorStateList(ColorRes.segment_radio_text));

					// Any other order type restores the trade and condition rows, the price type
					// colours and the loan and ticket buttons.
					setInfoButton(true);
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);

					if (orderOnly) priceInput.setText(accountInfo.getSetting13());
					else priceInput.setText("1");
					
					if (currentItem != null) {
						if (currentItem.type.toUpperCase().equals("GD")) {
							unitLabel.setText("1單位");
							String p = currentItem.unit + "台錢";
							commentLabel.setText(p);
						} else {
							unitLabel.setText("1單位");
							String p = currentItem.unit + "股";
							commentLabel.setText(p);
						}
					}
				}

				// After-close orders use the fixed-price code "#3": the text is locked, the seek
				// bar reset and disabled, and the step buttons turned off.
				if (paramInt == ViewIds.RB_After) {
					quantityInput.setText("定價");
					quantityInput.setTextColor(-1);
					quantityInput.setTag("#3");
					quantityInput.setEnabled(false);
					if (priceSeekBar != null) {
						priceSeekBar.resetProgress();
						priceSeekBar.setEnable(false);
					}

					onPriceModeChanged(true);

					((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
					((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
				} else {
					
					((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
					((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
					// Other types reopen the price. In order-only mode tradeUtility.buildMessage
					// picks it from deal, bid, ask and yesterday's close by the account rule;
					// otherwise the deal price is used.
					if (orderOnly) {
						if (currentItem != null) {
							String price = tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo);
							quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, price));
						} else {
							quantityInput.setText("");
						}
					} else {
						quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
					}

					if (priceSeekBar != null) priceSeekBar.setEnable(true);
					quantityInput.setTextColor(-1);
					quantityInput.setTag("M1");
					quantityInput.setEnabled(true);
					onPriceModeChanged(false);
				}

				// Read-only forms keep every pay-type button disabled, whatever the order type.
				if (readOnly) {
					rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
				}
				
				// Normal orders on market "06" cannot use loan or ticket payment or the
				// after-close type.
				if (paramInt == ViewIds.RB_Normal) {
					if (currentItem.marketType.equals("06")) {
						rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
						rootView.findViewById(ViewIds.RB_After).setEnabled(false);
					}
				}

				onStockChanged();
				onInitDone();
				onStatusRefreshed();
				// The stock-matching hook receives the checked order type id.
				if (accInfo.isOpenStockMatching()) {
					onQuantityChanged(paramInt);
				}
			}
		}
	};

	/**
	 * Input comes through getArguments in onCreate, not through constructor parameters.
	 */
	public StockOrderPage3() {
	}

	@SuppressLint("HandlerLeak")


	// Moves the price by one tick (up for tickMode 1, down for tickMode 2), snapping it onto the tick grid first.
	private String adjustPriceByTick(String price, boolean strict) {
		// Looks up the tick band for the price, passing strict on to the lookup. A tickMode other
		// than 1 or 2 leaves the price as it is.
		TickInfoUtil util = TickInfoUtil.getInstance();
		STKItem item = this.currentItem;
		TickInfo currentTick = util.findTickInfo(item.code, item.marketType,
				this.currentItem.marketType + this.currentItem.type, price, strict);
		// Without a band the price is returned unchanged.
		if (currentTick == null) {
			return price;
		}
		BigDecimal targetValue = new BigDecimal(price);
		BigDecimal tickValue = new BigDecimal(currentTick.tick);
		// The price is on the grid when the remainder is zero; the regex accepts both "0" and
		// forms such as "0.00" from stripTrailingZeros.
		BigDecimal mod = targetValue.remainder(tickValue);
		boolean onTick = mod.stripTrailingZeros().toString()
				.matches("^[0]+(\\.[0]+)?$");
		int mode = tickMode;
		// Up: an off-grid price snaps down and then adds one tick, so 10.03 with tick 0.05 gives
		// 10.05, and on-grid 10.05 gives 10.10. A price equal to the band maximum is left
		// unchanged.
		if (mode == 1) {
			if (currentTick.equalsMax(price)) {
				return price;
			}
			price = (!onTick ? targetValue.subtract(mod) : targetValue)
					.add(tickValue).toPlainString();
		} else if (mode == 2 && !currentTick.equalsMin(price)) {
			if (!onTick) {
				price = targetValue.subtract(mod).toPlainString();
			} else {
				price = targetValue.subtract(tickValue).toPlainString();
			}
		}
		return price;
	}

	/**
	 * Opens the stock picker for the typed code (message 7) and then drops the current item.
	 */
	private void requestStockQuery() {
		Message message = new Message();
		message.what = 7;
		// The text is read now; the picker opens later, when the handler runs.
		message.obj = codeEditText.getText().toString();
		uiHandler.sendMessage(message);
		currentItem = null;
	}

	@Override
	public int getOrderPageId() {
		return 0;
	}

	/**
	 * Checks the form in order and stops at the first failure, posting its message: code and item,
	 * inputs, price format and value, side, volume, order limits and, when showMargin is set, the
	 * signing certificate.
	 */
	protected boolean validateOrder(boolean showMargin) {
		// The code field's tag holds the loaded stock id; a null tag means no stock was ever set
		// on it.
		if (codeEditText.getTag() == null) {
			postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		if (currentItem == null) {
			postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		if (!isInputValid()) {
			postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		// A tag that is not a price code means the text must be a signed decimal: "12.5" and "-3"
		// pass, while "12." and "abc" fail.
		if (quantityInput.getTag() != null && !quantityInput.getTag().equals("#1")
				&& !quantityInput.getTag().equals("#3")
				&& !quantityInput.getTag().equals("#5")
				&& !quantityInput.getTag().equals("#9")
				&& !quantityInput.getTag().equals("M")) {
			if (!quantityInput.getText().toString()
					.matches("^[-]?\\d+(\\.\\d+)?$")) {
				postErrorDialog(ACCInfo.getMessage("FO_P_EMPTY"));
				return false;
			}
		}
		// True when the text is non-empty and its tag is a price code, which skips the number
		// checks below.
		boolean isKeyInValid = false;
		if (quantityInput.getTag() != null) {
			isKeyInValid = validateFieldTag(quantityInput);
		}

		if (!isKeyInValid) {
			String priceStr = quantityInput.getText().toString().trim();
			float price;
			// Empty text counts as 0, which the checks below reject.
			price = priceStr.equals("") ? 0 : Float.parseFloat(priceStr);
			// 如果使用者直接輸入市價<->價格, tag=null
			if (quantityInput.getTag() == null) {
				quantityInput.setTag("M1");
			}
			// An empty price and a zero price post the same empty-price message.
			if (priceStr.equals("")) {
				postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			} else if (price == 0) {
				postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			// updateNoLoanFlag returns true here. An off-grid price only clears autoSubmit, and
			// onConfirmClick shows the tick warning later.
			if (!updateNoLoanFlag(isPriceOnTick(priceStr))) {
				return false;
			}
			String msg = validatePriceInput(priceStr);
			if (!TextUtils.isEmpty(msg)) {
				postErrorDialog(msg);
				return false;
			}
		}

		if (!((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
			postErrorDialog("請選擇買賣別!!");
			return false;
		}
		if (!validateVolume()) {
			return false;
		}

		// For a price code, the limit check gets the resolved price, so "#9" becomes the up price;
		// the volume and odd-lot state come from the form.
		if (!checkOrderLimits(isKeyInValid ? resolvePriceToken(quantityInput.getTag().toString()) : quantityInput.getText().toString(),((EditText) rootView.findViewById(ViewIds.ET_VOL))
					.getText().toString().trim(),
					((RadioButton) rootView.findViewById(ViewIds.RB_Share))
							.isChecked())) {
			return false;
		}
		// Users whose account detail needs CA must have a usable certificate before an order is
		// built.
		if (showMargin) {
			userInfo = userGroup.getCurrentUser();
			UserDetailInfo userDetailInfo = userInfo.getCurrentDetail();
			if (userDetailInfo.isNeedCA()) {
				// The certificate owner is the CA personal id when one is set, else the decoded
				// login id.
				String paID = TextUtils.isEmpty(userDetailInfo
						.getCaPersonalId()) ? userInfo.getDecodedId() : userDetailInfo
						.getCaPersonalId();
				boolean isCertAvailable = CertSignFacade.checkCertAvailable(activity, brokerId, paID);
				if (!isCertAvailable) {
					String isRedirectCAApply = null;
					// When the login parameter REDIRECT_CAAPPLY is "Y", a new login run starts
					// instead of the dialog; the order stops either way.
					if (tpLibAdapter.loginHelper
							.hasParameter("REDIRECT_CAAPPLY")) {
						isRedirectCAApply = ((String[]) tpLibAdapter.loginHelper
								.getParameter("REDIRECT_CAAPPLY"))[0];
					}
					if (isRedirectCAApply != null
							&& isRedirectCAApply.equals("Y")) {
						TPLoginInfo loginInfo = new TPLoginInfo();
						// The login serial is "G:" plus the service id and the session id.
						loginInfo.SN = "G:" + accInfo.getServiceId()
								+ CommonInfo.getSessionId();
						loginInfo.TimeMargin = AppConfigHelper.getServerTime();
						loginInfo.PhoneModel = DeviceConfig.phoneModel;
						loginInfo.PhoneIMEI = DeviceConfig.imei;
						LoginController loginController = new LoginController(
								tpLibAdapter.loginHelper, loginInfo,
								tpLibAdapter.loginCallback);
						loginController.start();
					} else {
						showCertificateNotExistDialog();
					}
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * In order-only mode with feature 8 the default volume is setting13, otherwise "1"; the cursor
	 * goes to the end of the text.
	 */
	protected void fillDefaultVolume() {
		if (orderOnly
				&& accountInfo.isFeatureEnabled(8)) {
			priceInput.setText(accountInfo.getSetting13());
		} else {
			priceInput.setText("1");
		}
		priceInput.setSelection(priceInput.getText().length());

	}

	@Override
	public void onInputChanged() {
		super.onInputChanged();
		// The text decides the tag: limit-down "#1" in green, flat "#5", limit-up "#9" in red,
		// fixed "#3" locked, market "M" locked with price type 2 checked, and any other text "M1".
		// Matching uses contains, so texts with a suffix, like those setLimitUpPrice writes, match
		// too.
		if (quantityInput != null
				&& quantityInput.getText().length() > 0) {
			String modelTxt = quantityInput.getText().toString();
			if (modelTxt.contains("跌停")) {
				quantityInput.setTextColor(0xff006600);
				quantityInput.setTag("#1");
			} else if (modelTxt.contains("平盤")) {
				quantityInput.setTextColor(0xffffffff);
				quantityInput.setTag("#5");
			} else if (modelTxt.contains("漲停")) {
				quantityInput.setTextColor(0xffff0000);
				quantityInput.setTag("#9");
			} else if (modelTxt.contains("定價")) {
				// the watcher calls this again on the text set here: set once, or it recurses
				if (!modelTxt.equals("定價")) quantityInput.setText("定價");
				quantityInput.setTextColor(0xffffffff);
				quantityInput.setTag("#3");//定價
				quantityInput.setEnabled(false);
			} else if (modelTxt.contains("市價")) {
				// the watcher calls this again on the text set here: set once, or it recurses
				if (!modelTxt.equals("市價")) quantityInput.setText("市價");
				quantityInput.setTextColor(0xffffffff);
				quantityInput.setTag("M");
				quantityInput.setEnabled(false);
				if (rootView != null
						&& rootView
								.findViewById(ViewIds.s_rb_price_type2) != null) {
					((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2))
							.setChecked(true);
				}
			} else { // 一般
				quantityInput.setEnabled(true);
				quantityInput.setTextColor((0xffffffff));
				quantityInput.setTag("M1");
			}
		}
	}

	/**
	 * Parses the account's margin type value. No account gives "2", and empty or non-numeric
	 * values return 2. Example: "3" returns 3, which isSpecialPriceMode treats as special.
	 */
	protected int getPriceTypeCode() {
		String s = "2";
		if (accountInfo != null) {
			s = accountInfo.getMarginTypeValue();
		}
		if (!TextUtils.isEmpty(s)) {
			try {
				return Integer.parseInt(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 2;
	}

	/**
	 * 準備交易資料
	 */
	protected void fillOrderInfo(TradeInfo tradeInfo) {
		// When trading is blocked, tradeInfo is left untouched.
		if(isTradeBlocked()){
        	return ;
        }
		String paID = "";
		boolean isNeedCA = userInfo.getCurrentDetail().isNeedCA();
		if (TextUtils.isEmpty(userInfo.getCurrentDetail().getCaPersonalId())) {
			paID = userInfo.getDecodedId();
		} else {
			paID = userInfo.getCurrentDetail().getCaPersonalId();
		}
		// Signed path, taken when the account requires CA or the user detail needs it; otherwise
		// at most the raw data is set.
		if (accInfo.isCaRequired() || isNeedCA) {
			
			// With a RAWSO template the order text is built from it and signed, with the
			// certificate's serial, subject and OU stored in tradeInfo.
			if (TPParameters.getInstance().getRAWSO() != null
					&& !TPParameters.getInstance().getRAWSO().isEmpty()) {
				String order = buildRawData(tradeInfo, TPParameters.getInstance().getRAWSO(), 0);
				String commonName = CertSignFacade.getCertSerial(activity,
						brokerId, userInfo.getDecodedId());
				tradeInfo.setCertSerial(commonName);
				String ouInCrt = CertSignFacade.getCertSubject(activity,
						brokerId, userInfo.getDecodedId());
				tradeInfo.setCertSubject(ouInCrt);
				// One broker id also resets the MD5 setting and stores the serial as the CA common
				// name.
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					commonName = CertSignFacade.getCertSerial(activity,
							brokerId, userInfo.getDecodedId());
					tradeInfo.setCaCommonName(commonName);
				}
				String ou = CertHelper.getOu(activity, brokerId, userInfo.getDecodedId());
				tradeInfo.setOu(ou);
				// The CAZERO parameter appends a NUL character to the text before decoding.
				String cryptoDataStr = app.util.BaseFragment.decodeSingle(tradeInfo,
						TPParameters.getInstance().getCAZERO() != 0 ? order + '\0' : order);
				CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getDecodedId());
				// A signing failure leaves the signature unset and sets processing, so sendTpOrder
				// shows the signing-failed message instead of sending.
				try {
					String singedData = CertSignFacade.signData(activity, brokerId,
							userInfo.getDecodedId(), cryptoDataStr, tpParameters.getP7() == 1);
					tradeInfo.setSignedData(singedData);
				} catch (Exception cse) {
					cancelling = false;
					processing = true;
				}
			} else {
				// Without a template, the order is described field by field in OrderParams and the
				// request builder produces the data to sign.
				OrderParams orderParams = new OrderParams();
				orderParams.setType(userInfo.getCurrentDetail().getType());
				orderParams.setBid(userInfo.getCurrentDetail().getBid());
				orderParams.setAccount(userInfo.getAccount());
				orderParams.setNeedCA(userInfo.getCurrentDetail().isNeedCA());
				orderParams.setAc(
						userInfo.getCurrentDetail().getAc());
				orderParams.setLoginId(
						userInfo.getDecodedId());
				orderParams.setStockId(
						tradeInfo.getStockId());
				orderParams.setOrderFlag(1);
				orderParams.setOrderKind(tradeInfo.getOrderKind());
				// One side code is used for "B" and another for every other side.
				orderParams.setSideCode(tradeInfo.getSide().equals("B")
						? 65
						: 66);
				// Trade kind precedence: day trade first, then order status, then pay type "C",
				// then "D", else the last code. Example: day trade "Y" with pay type "D" gives 36.
				orderParams.setTradeKind(tradeInfo.getDayTradeFlag().equals("Y")
						? 36
						: tradeInfo.getOrderStatus().equals("Y")
								? 37
								: tradeInfo.getPayType().equals("C")
										? 33
										: tradeInfo.getPayType().equals("D")
												? 34
												: 35);

				// Market code "0" is normal, "1" odd lot, and any other value after-close.
				orderParams.setMarket(
						tradeInfo.getMarketCode().equals("0")
								? "S_MARKET_NORMAL"
								: tradeInfo.getMarketCode().equals("1")
										? "S_MARKET_SHARE"
										: "S_MARKET_AFTER");
				orderParams.setOrderTime(app.util.BaseFragment.formatNow("yyyyMMddHHmmss"));
				orderParams.setAccountName(
						userInfo.getName());
				orderParams.setUnit(String.valueOf(currentItem.unit));
				// The ET_Price tag picks the price flag. Only the typed-number tag "M1" sends the
				// typed price; every price code sends "0".
				String priceType = rootView
						.findViewById(ViewIds.ET_Price)
						.getTag().toString();

				if (priceType.equals("M1")) {
					orderParams
							.setPriceFlag(52);
					orderParams.setPrice(
							((EditText) rootView
									.findViewById(ViewIds.ET_Price))
											.getText().toString().trim());
				} else {
					if (priceType.equals("#1")) {
						orderParams
								.setPriceFlag(51);
					}
					if (priceType.equals("#3")) {
						orderParams
								.setPriceFlag(53);
					}
					if (priceType.equals("#5")) {
						orderParams
								.setPriceFlag(50);
					} else if (priceType
							.equals("#9")) {
						orderParams.setPriceFlag(49);
					} else if (priceType
							.equals("M")) {
						orderParams.setPriceFlag(55);
					}
					orderParams.setPrice("0");
				}
				// Odd-lot quantity is the volume as shares; other markets multiply by the lot
				// size, so volume "3" with unit "1000" sends 3000.
				if (orderParams.getMarket().equals(
						"S_MARKET_SHARE")) {
					orderParams.setQuantity(
							Integer.parseInt(tradeInfo
									.getVolume()));
				} else {
					orderParams.setQuantity(Integer.parseInt(
							tradeInfo.getVolume())
							* Integer.parseInt(currentItem.unit));
				}
				// One broker id sends the raw volume for every market, and a nine-entry prefill
				// also sets the referer to "k".
				if (brokerId.equals("MLS")) {
					orderParams.setQuantity(Integer.parseInt(
							tradeInfo.getVolume()));
					if (tradeAccounts != null && tradeAccounts.length == 9) {
						Properties.getInstance().referer = "k";
					}
				}
				orderParams.setENumber(
						userInfo.getCurrentDetail().getENumber());
				// Time in force is only set when stock matching is on.
				if (ACCInfo.getInstance().isOpenStockMatching()) {
					orderParams.setTimeInForce(
							tradeInfo.getTimeInForceCode());
				}
				// currentOrder is assigned before buildRequests is called, so the order is in
				// place for that call.
				OrderRequestBuilder.currentOrder = orderParams;
				String[] data = OrderRequestBuilder.buildRequests(
						activity,
						brokerId,
						"1", AppConfigHelper.getServerTime());
				Base64Codec base64 = new Base64Codec();
				// One broker id stores base64 of data[1] as the raw data and signs data[0] as
				// plain text. Other ids decode data[0] through applyRawDecode and sign the result.
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					String ouInCrt = CertSignFacade.getCertSubject(activity,
							brokerId, userInfo.getDecodedId());
					tradeInfo.setCommonName(ouInCrt);
					String commonName = CertSignFacade.getCertSerial(activity,
							brokerId, userInfo.getDecodedId());
					tradeInfo.setCaCommonName(commonName);
					tradeInfo.setRawData(base64.encode(FileStorage
							.getUtf8Bytes(data[1])));
					CertHelper.updateOldCaFlag(activity, brokerId,
							userInfo.getDecodedId());
					try {
						String singedData = CertSignFacade.signPlain(activity,
								brokerId, userInfo.getDecodedId(), data[0]);
						tradeInfo.setSignedData(singedData);
					} catch (Exception cse) {
						cancelling = false;
						processing = true;
					}
				} else {
					String commonName = CertSignFacade.getCertSerial(activity,
							brokerId, userInfo.getDecodedId());
					tradeInfo.setCertSerial(commonName);
					String ouInCrt = CertSignFacade.getCertSubject(activity,
							brokerId, userInfo.getDecodedId());
					tradeInfo.setCertSubject(ouInCrt);
					String ou = CertHelper.getOu(activity, brokerId,
							userInfo.getDecodedId());
					tradeInfo.setOu(ou);
					data[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, data);
					CertHelper.updateOldCaFlag(activity, brokerId,
							userInfo.getDecodedId());
					try {
						String singedData = CertSignFacade.signData(activity,
								brokerId, userInfo.getDecodedId(), data[0],
								tpParameters.getP7() == 1);
						tradeInfo.setSignedData(singedData);
					} catch (Exception cse) {
						cse.printStackTrace();
						cancelling = false;
						processing = true;
					}
				}

			}
		} else {
			// Unsigned path: only the template's raw data is set, and only when a template exists.
			if (TPParameters.getInstance().getRAWSO() != null
					&& !TPParameters.getInstance().getRAWSO().isEmpty()) {
				String order = buildRawData(0, TPParameters.getInstance().getRAWSO());
				String cryptoDataStr = app.util.BaseFragment.decodeWithConfigSign(order);
				tradeInfo.setRawData(cryptoDataStr);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here ("IDCODE", "oldPrice", "oldVol") are the ones onCreate reads on
		// restore; both sides must keep the same names.
		if (codeEditText != null && codeEditText.getTag() != null) {
			outState.putString("IDCODE", codeEditText.getTag().toString());
		}
		if (quantityInput != null) {
			oldPriceText = quantityInput.getText().toString();
			outState.putString("oldPrice", oldPriceText);
		}
		if (priceInput != null) {
			oldVolText = priceInput.getText().toString();
			outState.putString("oldVol", oldVolText);
		}
	}

	protected boolean isPriceOnTick(String priceStr) {
		// No item, empty text and the named price texts all count as on the grid, since they are
		// not typed numbers; any "-" fails.
		if (currentItem == null)
			return true;
		if (TextUtils.isEmpty(priceStr)) {
			return true;
		} else if (priceStr.indexOf("-") > -1) {
			return false;
		} else if (priceStr.contains("漲停") || priceStr.contains("跌停")
				|| priceStr.contains("定價") || priceStr.contains("市價")
				|| priceStr.contains("平盤")) {
			return true;
		} else {
			float price = Float.parseFloat(priceStr);
			// Prices above 99999 fail before any lookup.
			if (price > 99999) {
				return false;
			}
			// The strict lookup comes first. With no band, the last band (step up or no step) or
			// the first band (step down) supplies the tick.
			TickInfo currentTick = TickInfoUtil.getInstance().findTickInfo(
					currentItem.code, currentItem.marketType,
					currentItem.marketType + currentItem.type, priceStr, true);
			if (currentTick == null) {
				if (tickMode == 1) {
					currentTick = TickInfoUtil.getInstance().getLastTick(
							currentItem.marketType,
							currentItem.marketType + currentItem.type);
				} else if (tickMode == 2) {
					currentTick = TickInfoUtil.getInstance().getFirstTick(
							currentItem.marketType,
							currentItem.marketType + currentItem.type);
				} else {
					currentTick = TickInfoUtil.getInstance().getLastTick(
							currentItem.marketType,
							currentItem.marketType + currentItem.type);
				}
				BigDecimal targetValue = new BigDecimal(priceStr);
				BigDecimal tickValue = new BigDecimal(currentTick.tick);
				BigDecimal mod = targetValue.remainder(tickValue);
				return mod.stripTrailingZeros().toString()
						.matches("^[0]+(\\.[0]+)?$");
			}
			// A zero remainder means on the grid. Example: with tick 0.05, "10.05" passes and
			// "10.02" fails.
			BigDecimal targetValue = new BigDecimal(priceStr);
			BigDecimal tickValue = new BigDecimal(currentTick.tick);
			BigDecimal mod = targetValue.remainder(tickValue);
			return mod.stripTrailingZeros().toString()
					.matches("^[0]+(\\.[0]+)?$");
		}
	}

	/**
	 * Runs only for a non-empty code.
	 */
	protected void checkStockCodeAndSubmit() {
		String text = codeEditText.getText().toString();
		if (TextUtils.isEmpty(text) || text.length() < 1) {
			return;
		}
		// The code is checked against the input rules KEY_IN_RULE4 and INPUT_RULE4. A failure
		// colours the text and shows errorLayout; a pass runs the change button's click handler,
		// which sends the query.
		if (!((IFunction) activity).validate(codeEditText.getText().toString()
				.trim(), settingProperties.getProperty("KEY_IN_RULE4"),
				settingProperties.getProperty("INPUT_RULE4"))) {
			codeEditText.setTextColor(SkinUtility
					.getSkinColor(ThemeColors.invalidCodeText));
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			changeImage.performClick();
		}
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// After a restore, the saved stock is queried once when the listeners are registered;
		// restored is cleared only when an id was saved.
		if (restored) {
			if (!TextUtils.isEmpty(restoredStockId)) {
				selectedIndex = PublishTelegram.getInstance().sendStockQuery(
						"S",
						QueryBuilder.getInstance().buildPageQuery(restoredStockId),
						this);
				restored = false;
			}
		}
	}

	/**
	 * Ticks are posted as message 99, so the list is redrawn on the handler's thread.
	 */
	@Override
	protected void onTickListUpdated(ArrayList<String[]> msg) {
		Message cbMessage = new Message();
		cbMessage.what = 99;
		cbMessage.obj = msg;
		uiHandler.sendMessage(cbMessage);
	}

	/** Shows the ticks a push brought (onItemUpdated runs on the network thread): on the UI thread, as message 99. */
	protected void showResultList(ArrayList<String[]> list) {
		onTickListUpdated(list);
	}

	protected boolean checkOrderLimits(String price, String qty, boolean isOdd) {
		// Limits apply only in order-only mode with account settings. Quantities are turned into
		// lots first, dividing odd-lot shares by the lot size.
		if (orderOnly && accountInfo != null) {
			float ttl = 0f;
			if (isOdd) {
				String stkQty = NumberUtil.divide(qty, currentItem.unit);
				ttl = Float.parseFloat(stkQty);
			} else {
				ttl = Float.parseFloat(qty);
			}

			// Feature 15 caps lots, and "0" means no cap. Example: cap "10" with 12 lots fails
			// with the unit-over message.
			if (accountInfo.isAnyFeature15To18() && orderOnly
					&& accountInfo.isFeatureEnabled(15)) {
				String orderInputUpperLimit = accountInfo
						.getSettingWithDefault(15, "0");

				if (!orderInputUpperLimit.equals("0")) {
					if (ttl > Integer.parseInt(orderInputUpperLimit)) {
						postErrorDialog(ACCInfo
								.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT",
										orderInputUpperLimit));
						return false;
					}
				}
			}
			// Feature 16 caps the amount in units of 10000; a price code on a limit-free stock
			// skips it. Example: cap "50" allows 500000, and 2 lots of unit 1000 at price 300 give
			// 600000, which fails.
			if (accountInfo
					.isFeatureEnabled(16)) {
				boolean isPriceModel = validateFieldTag(quantityInput);
				if (isPriceModel && isLimitPriceStock()) {
					return true;
				}
				String orderInputUpperLimit = accountInfo
						.getSettingWithDefault(16, "0");

				if (!orderInputUpperLimit.equals("0")) {
					// Lots are turned back into shares before multiplying by the price.
					ttl = ttl * Integer.parseInt(currentItem.unit);
					String amount = NumberUtil
							.multiply(isPriceModel ? resolvePriceToken(price)
									: price, String.valueOf(ttl));
					if (Float.parseFloat(amount) >
							Float.parseFloat(NumberUtil.multiply(
									orderInputUpperLimit, "10000"))) {
						postErrorDialog(ACCInfo
								.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT",
										orderInputUpperLimit));
						return false;
					}
				}
			}
		}
		return true;
	}

	protected void onOrderReset() {
	}

	@Override
	public void onStockCodeEntered(String value) {
		// Without a current user no stock is loaded.
		if (userInfo == null) {
			postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}
		if (value.equals("")) {
			postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
		} else {
			loadStock(value);
		}
	}

	@Override
	protected void onBestFiveUpdated(String[] bestFiveData) {
		// A given array becomes the new prefill after the form is reset; it needs at least five
		// entries, index 4 being the side.
		if (bestFiveData != null) {
			resetForm();
			currentItem = null;
			tradeAccounts = bestFiveData.clone();

		} else {
			// Without an array the current form is captured as a prefill: [0] code, [1] and [2]
			// the priceInput text, [3] pay type C/D/G, [4] side B/S/"", [5] the quantityInput
			// text.
			String[] inputs = new String[6];
			inputs[0] = codeEditText.getText().toString();
			inputs[2] = priceInput.getText().toString();
			inputs[1] = priceInput.getText().toString();
			inputs[5] = quantityInput.getText().toString();

			if (((RadioButton) rootView
					.findViewById(ViewIds.s_rb_buy)).isChecked()) {
				inputs[4] = "B";
			} else if (((RadioButton) rootView
					.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				inputs[4] = "S";
			} else {
				inputs[4] = "";

			}
			if (((RadioButton) rootView
					.findViewById(ViewIds.RB_PayAll)).isChecked()) {
				inputs[3] = "C";
			} else if (((RadioButton) rootView
					.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
				inputs[3] = "D";
			} else {
				inputs[3] = "G";
			}
			// The form is reset before the copy is installed, because resetForm clears
			// tradeAccounts.
			resetForm();
			tradeAccounts = inputs.clone();
		}
		// showHint makes the next message 2 apply the prefill, and pushes stop until the new item
		// is subscribed.
		showHint = true;
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(
					pushListener);
		}
		// The code and side show at once, before the stock reply arrives.
		codeEditText.setText(tradeAccounts[0]);

		if (tradeAccounts[4].equals("B")) {
			((RadioButton) rootView
					.findViewById(ViewIds.s_rb_buy)).setChecked(true);
			setBsButtonState("1");
		} else if (tradeAccounts[4].equals("S")) {
			((RadioButton) rootView
					.findViewById(ViewIds.s_rb_sell)).setChecked(true);
			setBsButtonState("2");
		} else {
			setBsButtonState("0");

		}
		// refreshing makes the next order reply reset the form through finishQuery.
		refreshing = true;
		checkStockCodeAndSubmit();
	}

	/**
	 * Volume checks run in order: empty, zero or negative, then the odd-lot or board-lot maximum.
	 * The limits come from message entries parsed as integers.
	 */
	protected boolean validateVolume() {
		String qtyStr = ((EditText) rootView.findViewById(ViewIds.ET_VOL))
				.getText().toString().trim();
		int qty = 0;
		if (qtyStr.equals("")) {
			qty = 0;
		} else {
			qty = Integer.parseInt(qtyStr);
		}
		boolean isOdd = ((RadioButton) rootView
				.findViewById(ViewIds.RB_Share)).isChecked();
		if (qtyStr.equals("")) {
			postErrorDialog(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if (qty <= 0) {
			postErrorDialog(ACCInfo.getMessage("O_Q_IS_ZERO"));
			return false;
		} else if (isOdd) {
			int nMaxnShareQty = Integer.parseInt(currentItem.unit) - 1;
			if (qty > nMaxnShareQty
					|| qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
				postErrorDialog(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n",
						String.valueOf(nMaxnShareQty)));
				return false;
			} else if (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
				postErrorDialog(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n",
						ACCInfo.getMessage("O_Q_S_LIMIT")));
				return false;
			}
		} else {
			// Board lots are capped at O_Q_LIMIT.
			if (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {
				postErrorDialog(ACCInfo.getMessage("O_Q_OUT_OF_RANGE", "\n",
						ACCInfo.getMessage("O_Q_LIMIT")));
				return false;
			}
		}
		return true;
	}

    /**
     * Recommending-firm code picked by updateSecurityView; buildTradeInfo sends it for
     * emerging-market orders when the firm option is on.
     */
    protected String accountCode;
    @SuppressLint("HandlerLeak")

    protected void bindViews() {
        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        // The error text size is 10dp converted to pixels.
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
        codeEditText = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        codeEditText.setActivity(activity);
        codeEditText.keyboardHideListener = this;
        LinearLayout roview = (LinearLayout) rootView.findViewById(ViewIds.layout_comfirm);
        codeEditText.setActivityRootView(roview);
        // Touching the code field marks the code as changed and hides the status icon. When
        // selling is disabled, the form is reset through message 6 instead of placing the cursor.
        codeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                codeChanged = true;
                if (stockStatusIcon != null) {
                    stockStatusIcon.setVisibility(View.GONE);
                }
                if (isSellDisabled()) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    codeEditText.requestFocus();
                    codeEditText.setSelection(codeEditText.getText().length());
                }

                // Returning false lets the field handle the touch as usual.
                return false;
            }
        });

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Set before the query so the focus loss that follows skips a second query.
                amountShown = true;
                // IME_NULL, search, next and done all submit, previous is ignored, and any other
                // action submits only for the Enter key.
                switch (actionId) {
                    case EditorInfo.IME_NULL:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            checkStockCodeAndSubmit();
                        }
                        break;
                }
                // Returning false keeps the keyboard's own handling of the action.
                return false;
            }
        });
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isFinished()) {
                    return;
                }
                // No query is sent while the page is finishing or the error is shown.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Losing focus on the code field sends a query when the code is non-empty and
                // either differs from codeFilter or the volume is empty. Example: codeFilter
                // "1234", typed "1234" and volume "1" send nothing; an empty volume sends the
                // query again.
                if (!hasFocus && !amountShown && v.getId() == ViewIds.ET_ITEMID_INPUT) {
                    String price = priceInput.getText().toString().trim();
                    String value = codeEditText.getText().toString().trim();
                    // 沒輸入代號 || 入輸入代號且沒改變的不再查詢
                    if (!TextUtils.isEmpty(value) &&
                            (TextUtils.isEmpty(codeFilter) || !TextUtils.equals(codeFilter, value) || TextUtils.equals(price, ""))
                    ) {
                        checkStockCodeAndSubmit();
                    }
                }
            }
        };
        codeEditText.setOnFocusChangeListener(focusChangeListener);
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The first edit after an error hides errorLayout and restores the normal text
                // colour.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    codeEditText.setTextColor(SkinUtility.getSkinColor(ThemeColors.g0));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hook for subclasses, called after the form state changes.
     */
    protected void onInitDone() {
    }

    /**
     * Hook for subclasses, called after a stock loads without an automatic cost query.
     */
    protected void onResumeHook() {
    }

    /**
     * Builds styled loan text from costInfo: "loanString" is the text, and "loanStyle" is a list
     * split on "@@" whose first entry is skipped.
     */
    protected void showLoanText() {
        TextView tv_loan = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        String[] stylevalue = costInfo.get("loanStyle").split("@@");
        String stockname = costInfo.get("loanString");

        SpannableStringBuilder style = new SpannableStringBuilder(stockname);
        String Color_stylevalue = null;
        String Bg_stylevalue = null;
        boolean isBold = false;
        boolean isItalic = false;

        for (int i = 1; i < stylevalue.length; i++) {
            String ColorStr = "";
            if (stylevalue[i].length() > 0) {

                // Settings persist from one D entry to the next until a later C, B or S entry
                // changes them.
                if (stylevalue[i].length() > 1) {
                    ColorStr = stylevalue[i].substring(1,
                            stylevalue[i].length());
                }

                // Colours longer than six characters are cut, so "C00FF00AA" gives "00FF00".
                if (stylevalue[i].charAt(0) == 'C') {
                    if (ColorStr.length() > 6)
                        Color_stylevalue = ColorStr.substring(0, 6);
                    else
                        Color_stylevalue = ColorStr;
                } else if (stylevalue[i].charAt(0) == 'B') {
                    if (ColorStr.length() > 6)
                        Bg_stylevalue = ColorStr.substring(0, 6);
                    else
                        Bg_stylevalue = ColorStr;
                } else if (stylevalue[i].charAt(0) == 'S') {
                    isBold = ColorStr.contains("B") ? true : false;
                    isItalic = ColorStr.contains("I") ? true : false;
                    if (isBold || isItalic) {
                        if (ColorStr.contains("N")) {
                            isBold = false;
                            isItalic = false;
                        }
                    }
                } else if (stylevalue[i].charAt(0) == 'D') {

                    if (!TextUtils.isEmpty(Color_stylevalue)) {
                        style.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#"
                                        + Color_stylevalue)),
                                stockname.indexOf(ColorStr),
                                stockname.indexOf(ColorStr)
                                        + String.valueOf(ColorStr)
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (!TextUtils.isEmpty(Bg_stylevalue)) {
                        style.setSpan(
                                new BackgroundColorSpan(Color.parseColor("#"
                                        + Bg_stylevalue)),
                                stockname.indexOf(ColorStr),
                                stockname.indexOf(ColorStr)
                                        + String.valueOf(ColorStr)
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    StyleSpan boldSpan = null;

                    if (isBold && isItalic) {
                        boldSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                    } else if (isBold) {
                        boldSpan = new StyleSpan(Typeface.BOLD);
                    } else if (isItalic) {
                        boldSpan = new StyleSpan(Typeface.ITALIC);
                    }

                    if (boldSpan != null)
                        style.setSpan(
                                boldSpan,
                                stockname.indexOf(ColorStr),
                                stockname.indexOf(ColorStr)
                                        + String.valueOf(ColorStr)
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        tv_loan.setText(style);
        // Any earlier click handler is removed, so this text opens no dialog.
        tv_loan.setOnClickListener(null);
        tv_loan.setVisibility(View.VISIBLE);
        tv_loan.requestLayout();
    }

    /**
     * Reads the form into a new TradeInfo: stock, side, trade type and order kind, price, volume,
     * certificate data and flags. It needs a loaded stock and a code tag.
     */
    protected TradeInfo buildTradeInfo(View content) {
        TradeInfo info = new TradeInfo();
        info.setAccountTitle(accountTitle.getText().toString());
        info.setStockName(
                codeEditText.getText().toString()
                        + stockName.getText().toString()
        );
        info.setStockId(codeEditText.getTag().toString());
        info.setMarketType(currentItem.marketType);
        info.setStockType(currentItem.type);
        // The stock type is also kept in the static OrderParams.lastKey.
        OrderParams.lastKey = currentItem.type;

        // "0" for buy and "1" for sell; used only to pick labels below.
        String trdType;
        if (((RadioButton) content.findViewById(ViewIds.s_rb_buy)).isChecked()) {
            info.setBuySell("B");
            info.setBuySellText(((RadioButton) content.findViewById(ViewIds.s_rb_buy)).getText()
                    .toString());
            trdType = "0";
        } else {
            info.setBuySell("S");
            info.setBuySellText(((RadioButton) content.findViewById(ViewIds.s_rb_sell))
                    .getText().toString());
            trdType = "1";
        }
        // isAfterTrade is set from handleTpMarket (emerging market). There, odd lots are kind "1"
        // and normal orders kind "0", and any other type clears the fields.
        if (isAfterTrade) {
            if (accInfo.getSecOption()) {
                info.setAccountCode(accountCode);
            }

            if (((RadioButton) content.findViewById(ViewIds.RB_Share)).isChecked()) {
                info.setTradeType("C");
                info.setOrderKind("1");
                if (trdType.equals("0")) {
                    info.setTradeTypeText(ACCInfo.getMessage("SO_ODD_BUY"));
                } else {
                    info.setTradeTypeText(ACCInfo.getMessage("SO_ODD_SELL"));
                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_Normal)).isChecked()) {
                info.setTradeType("C");
                info.setOrderKind("0");
                if (trdType.equals("0")) {
                    info.setTradeTypeText("現買");
                } else {
                    info.setTradeTypeText("現賣");
                }
            } else {
                info.setTradeType("");
                info.setOrderKind("");
                info.setTradeTypeText("");
            }

        } else {

            // Other markets: odd lots are "C"/"1"; loan pay "D", ticket pay "G" and full pay "C"
            // each get kind "2" for the fixed-price code "#3" and "0" otherwise.
            if (((RadioButton) content.findViewById(ViewIds.RB_Share)).isChecked()) {
                info.setTradeType("C");
                info.setOrderKind("1");
                if (trdType.equals("0")) {
                    info.setTradeTypeText(ACCInfo.getMessage("AFTER_BUY"));
                } else {
                    info.setTradeTypeText(ACCInfo.getMessage("AFTER_SELL"));
                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_PayLoan)).isChecked()) {

                if (content.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    info.setTradeType("D");
                    info.setOrderKind("2");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("資買");
                    } else {
                        info.setTradeTypeText("資賣");
                    }
                } else {
                    info.setTradeType("D");
                    info.setOrderKind("0");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("資買");
                    } else {
                        info.setTradeTypeText("資賣");
                    }

                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
                if (content.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    info.setTradeType("G");
                    info.setOrderKind("2");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("券買");
                    } else {
                        info.setTradeTypeText("券賣");
                    }
                } else {
                    info.setTradeType("G");
                    info.setOrderKind("0");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("券買");
                    } else {
                        info.setTradeTypeText("券賣");
                    }
                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_PayAll)).isChecked()) {
                if (content.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    info.setTradeType("C");
                    info.setOrderKind("2");
                    if (trdType.equals("0")) {
                        if (accInfo.isFirstBuy()) {
                            if (isRefreshing) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setTradeTypeText("現買");
                            }
                        } else {
                            info.setTradeTypeText("現買");
                        }
                    } else {
                        // Sell labels for first-sell accounts: the now-sell message while first
                        // sell is on, the borrow label when the loan box is ticked, else the plain
                        // sell label.
                        if (accInfo.isFirstSell() || accInfo.isHasSellStockForRepayment()) {
                            if (firstSellState) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (loanCheckBox != null && loanCheckBox.isChecked()) {
                                    info.setTradeTypeText("借貸");
                                } else {
                                    info.setTradeTypeText("現賣");
                                }
                            }
                        } else {
                            info.setTradeTypeText("現賣");
                        }
                    }
                } else {
                    info.setTradeType("C");
                    info.setOrderKind("0");
                    if (trdType.equals("0")) {
                        if (accInfo.isFirstBuy()) {
                            if (isRefreshing) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setTradeTypeText("現買");
                            }
                        } else {
                            info.setTradeTypeText("現買");
                        }
                    } else {
                        if (accInfo.isFirstSell() || accInfo.isHasSellStockForRepayment()) {
                            if (firstSellState) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (loanCheckBox != null && loanCheckBox.isChecked()) {
                                    info.setTradeTypeText("借貸");
                                } else {
                                    info.setTradeTypeText("現賣");
                                }
                            }
                        } else {
                            info.setTradeTypeText("現賣");
                        }

                    }
                }
            } else {
                info.setTradeType("");
                info.setOrderKind("");
                info.setTradeTypeText("");
            }
        }

        // The price field by its id, as the volume below: pages that extend this one keep other views in priceInput
        EditText priceInput = (EditText) content.findViewById(ViewIds.ET_Price);
        String price = priceInput.getText().toString().trim();
        // "M1" sends the typed text. A named price text sends its tag ("#9" and so on) as the
        // price and keeps the text as the label.
        if (priceInput.getTag().equals("M1")) {
            info.setPrice(priceInput.getText().toString().trim());
            info.setPriceText(priceInput.getText().toString().trim());
        } else {
            if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤") || price.contains("定價") || price.contains("市價")) {
                info.setPrice(priceInput.getTag().toString().trim());
                info.setPriceText(priceInput.getText().toString().trim());
            } else {
                info.setPrice(priceInput.getText().toString().trim());
                info.setPriceText(priceInput.getText().toString().trim());
            }
        }

        // Odd lots send shares = lots = the typed number. With OUNIT 0, board lots send lots as
        // typed and shares as lots × unit, so "2" with unit "1000" gives 2000; otherwise both take
        // the typed number.
        if (((RadioButton) content.findViewById(ViewIds.RB_Share)).isChecked()) {
            info.setShares(((EditText) content.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
            info.setLots(info.getShares());
        } else {
            if (TPParameters.getInstance().getOUNIT() == 0) {
                int un = Integer.parseInt(((EditText) content.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                info.setLots(String.valueOf(un));
                info.setShares(String.valueOf(un * Integer.parseInt(currentItem.unit)));
            } else {
                info.setShares(((EditText) content.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                info.setLots(info.getShares());
            }
        }

        info.setOrderVolume(info.getVolume());
        info.setUnit(String.valueOf(currentItem.unit));

        // Extra fields from the prefill are copied only when the account enables them.
        if (accInfo.isExtraFieldEnabled()) {
            fillTradeInfo(info);
        }

        // The user is read again so the certificate and OU use the current account.
        userInfo = userGroup.getCurrentUser();
        if (tpParameters.isCERT64()) {
            info.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
        }


        // 取OU 機制
        String domain = TextUtils.isEmpty(userInfo.getCurrentDetail().getCaPersonalId()) ? userGroup.getCurrentUser().getDecodedId() : userInfo.getCurrentDetail().getCaPersonalId();
        info.setOu(CertHelper.getOu(activity, brokerId, domain));


        // The three flags go out as "Y" or "N".
        if (buyChecked) {
            info.setBuyCheckedFlag("Y");
        } else {
            info.setBuyCheckedFlag("N");
        }

        if (sellChecked)
            info.setOptionFlag("Y");
        else
            info.setOptionFlag("N");


        if (conditionChecked) {
            info.setExtraFlag("Y");
        } else {
            info.setExtraFlag("N");
        }


        // The currency code sits in the tag of tv_curr, set by updateCurrencyLabel.
        if (currencyShown) {
            TextView currency = (TextView) content.findViewById(ViewIds.tv_curr);
            if (currency != null) {
                if (currency.getTag() != null) {
                    info.currency = (String) currency.getTag();
                }
            }
        }

        return info;
    }

    @Override
    public void onLoading(boolean isloading) {
        // While the code error shows, loading notifications are ignored; a true flag submits the
        // typed code.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isloading) {
            checkStockCodeAndSubmit();
        }
    }

    /**
     * Adjusts labels and defaults for the selected order type; defaults are written only when no
     * prefill is present.
     */
    protected void updateUnitByType() {
        // Non-emerging odd lots (checked and visible): loan and ticket are disabled, full pay is
        // forced, and the labels show shares with the unit-1 limit. The default is setting9 in
        // order-only mode, else "1".
        if (!handleTpMarket() && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).getVisibility() == View.VISIBLE) {
            rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
            rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            unitLabel.setText("單位:股");
            String cm = "上限" + (Integer.parseInt(currentItem.unit) - 1);
            commentLabel.setText(cm);

            if (orderOnly && tradeAccounts == null) {
                quantityInput.setText(accountInfo.getSetting9());
            } else if (tradeAccounts == null) {
                quantityInput.setText("1");
            }
            quantityInput.setSelection(quantityInput.getText().length());

        } else if (handleTpMarket() && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()
                && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).getVisibility() == View.VISIBLE) {
            // Emerging odd lots: only the labels and the default change, and the pay types are
            // left alone.
            unitLabel.setText("單位:股");
            String cm = "上限" + (Integer.parseInt(currentItem.unit) - 1);
            commentLabel.setText(cm);

            if (orderOnly && tradeAccounts == null) {
                quantityInput.setText(accountInfo.getSetting9());
            } else if (tradeAccounts == null) {
                quantityInput.setText("1");
            }
            quantityInput.setSelection(quantityInput.getText().length());

        } else if (handleTpMarket()) {
            // Other emerging orders switch to the normal type, default to setting13 or "1", and
            // reopen price typing with the "M1" tag, step buttons and seek bar.
            if (orderOnly && tradeAccounts == null) {
                quantityInput.setText(accountInfo.getSetting13());
            } else if (tradeAccounts == null) {
                quantityInput.setText("1");
            }

            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
            priceInput.setTextColor(0xFFFFFFFF);
            priceInput.setTag("M1");
            priceInput.setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            if (priceSeekBar != null) {
                priceSeekBar.setEnable(true);
            }
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

	
	protected boolean flagA3;
	
	/**
	 * Guards queryLoanStock: set when a W3007 request goes out, and cleared by its reply,
	 * resetAndReload and onActivityResult.
	 */
	@SuppressLint("HandlerLeak")
	protected boolean isDirty;
	
	/**
	 * Applies tradeAccounts to the form after a stock loads; it runs once per prefill because
	 * message 2 clears showHint first.
	 */
	protected void fillOrderFields(){
		if (tradeAccounts != null)
		{
			// [1] is an amount and [2] a unit price. With only [1], it becomes the volume; with
			// [1] empty, the volume gets the default (setting13 in order-only mode, else "1").
			if (tradeAccounts[1].equals("") || tradeAccounts[2].equals("")) {
				if(!tradeAccounts[1].equals("") && tradeAccounts[2].equals("")){
					priceInput.setText(tradeAccounts[1]);
				}
				else if(tradeAccounts[1].equals("")){
					if(orderOnly){
						priceInput.setText(accountInfo.getSetting13());
					}
					else{
						priceInput.setText("1");
					}

				}
			} else { // 價金>=單價帶入價金/單價 反之帶入價金
				// With both present, an amount at least the price gives volume amount/price in
				// whole lots ("5000" and "1000" give "5"). A smaller amount switches to odd lots
				// with the amount as shares. Both values must be whole numbers.
				if (Integer.parseInt(tradeAccounts[1]) >= Integer
						.parseInt(tradeAccounts[2])) {
					priceInput.setText(String.valueOf(Integer
							.parseInt(tradeAccounts[1])
							/ Integer.parseInt(tradeAccounts[2])));
				} else {
					((RadioButton) rootView.findViewById(ViewIds.RB_Share))
							.setChecked(true);
					priceInput.setText(tradeAccounts[1]);
				}
				// [1] is cleared so a second pass does not divide again.
				tradeAccounts[1] = "";
			}
			// Read-only prefills are day trades: the title changes, and odd lots and the code
			// change button are locked.
			if(readOnly){
				TextView tvFunctionTitle = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
				tvFunctionTitle.setText("當沖交易");
				rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
				rootView.findViewById(ViewIds.But_Change).setEnabled(false);
			}
			// Outside emerging trading, [3] selects the pay type. Other values fall back to the
			// account's margin type (1 full, 2 loan, 3 ticket) in order-only mode, or clear the
			// group.
			if(tradeAccounts.length > 3 && tradeAccounts[3] != null && !isAfterTrade){
				switch(tradeAccounts[3]){
					case "C":
						((RadioButton)rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
						break;
					case "D":
						((RadioButton)rootView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
						break;
					case "G":
						((RadioButton)rootView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
						break;
					default:
						if(orderOnly){
							if(accountInfo.getMarginTypeValue().equals("1")){
								((RadioButton)rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
							}
							else if(accountInfo.getMarginTypeValue().equals("2")){
								((RadioButton)rootView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
							}
							else if(accountInfo.getMarginTypeValue().equals("3")){
								((RadioButton)rootView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
							}
						}
						else{
							orderTypeGroup.clearCheck();
						}
						break;
				}

				// Read-only prefills also lock the pay types that were not chosen.
				if (readOnly) {
					if (tradeAccounts[3].equals("C")) {
						rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
					} else if (tradeAccounts[3].equals("D")) {
						rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
					} else if (tradeAccounts[3].equals("G")) {
						rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
					}
				}
			}
			else if(!isAfterTrade){
				orderTypeGroup.clearCheck();
			}

			//若有帶入付款方式，直接切換
			if(tradeAccounts !=null && tradeAccounts.length>3 ){
				// The group's own check runs for any non-empty [3], also for emerging stocks where
				// the switch above is skipped; values other than "C" and "D" select ticket pay.
				String payType = tradeAccounts[3];
				if(payType!=null&&!payType.equals("")){
					if(tradeAccounts[3].equals("C")){
						orderTypeGroup.check(ViewIds.RB_PayAll);
					}
					else if(tradeAccounts[3].equals("D")){
						orderTypeGroup.check(ViewIds.RB_PayLoan);
					}
					else {
						orderTypeGroup.check(ViewIds.RB_PayTicket);
					}
				}
			}
			// [4] selects the side, and read-only locks the other side; without [4] the side is
			// cleared.
			if(tradeAccounts.length > 4 && tradeAccounts[4] != null){
				if (tradeAccounts[4].equals("B")) {
					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
				} else if (tradeAccounts[4].equals("S")) {
					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
				} else {
					setBsButtonState("0");
				}
				if (readOnly) {
					if (tradeAccounts[4].equals("B")) {
						rootView.findViewById(ViewIds.s_rb_sell).setEnabled(false);
					} else if (tradeAccounts[4].equals("S")) {
						rootView.findViewById(ViewIds.s_rb_buy).setEnabled(false);
					}
				}
			}else{
				((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			}
			// With extra fields enabled and [5] longer than ten characters, all entries from index
			// 5 become extra fields. Otherwise [5] is a price: "#9", "#1", the market text, or a
			// number tagged "M1"; "" and "--" are ignored.
			if(tradeAccounts.length > 5) {
				// 從第 6 欄起整段保留為額外參數
				if (accInfo.isExtraFieldEnabled() && tradeAccounts[5].length() > 10) {
					extraFields = new String[tradeAccounts.length - 5];
					for (int i = 5; i < tradeAccounts.length; i++) {
						extraFields[i - 5] = tradeAccounts[i];
					}
				} else if(!tradeAccounts[5].equals("") && !tradeAccounts[5].equals("--")) {
					if ("#9".equals(tradeAccounts[5])) {
						quantityInput.setText("漲停價");
						quantityInput.setTag("#9");
					} else if("#1".equals(tradeAccounts[5])){
						quantityInput.setText("跌停價");
						quantityInput.setTag("#1");
					} else if ("市價".equals(tradeAccounts[5])) {
						quantityInput.setText("市價");
						quantityInput.setTag("M");
					} else {
						quantityInput.setText(tradeAccounts[5]);
						quantityInput.setTag("M1");
					}
					// Cleared once applied so it is not written again.
					tradeAccounts[5] = "";
				}
			}

			// Hook receiving the whole prefill.
			onStockList(tradeAccounts);
			priceInput.setSelection(priceInput.getText().length());
		}
	}

	/**
	 * 成本明細畫面的擴充點，預設原樣回傳
	 */
	protected View decorateView(View view,TradeInfo info) {
		return view;
	}

	/**
	 * Runs when loan or ticket payment is chosen; accounts without loan permission get a toast and
	 * full payment back.
	 */
	protected void handlePayTypeChange() {
		if (UserGroup.getInstance().getUserInfo().getCurrentDetail().isAvailableLoan()) {
			// In mode 1, feature 0 set to "2" always queries or redraws; other mode-1 cases do so
			// only when type3007 is not 2 and loaded is false. No costInfo means a new W3007
			// query, else message 1 redraws the text.
			if(tpParameters.getTrade3007()==1){
				if(accountInfo!=null&&accountInfo.isFeatureEnabled(0) &&accountInfo.getSettingValue(0).equals("2")){
					if(costInfo == null){
						submitOrder("0");
					}else {
						uiHandler.sendEmptyMessage(1);
					}
				}
				else {
					if(tpParameters.getType3007() != 2&&!loaded)
					{
						if(costInfo == null){
							submitOrder("0");
						}else {
							uiHandler.sendEmptyMessage(1);
						}
					}
				}
			}
			else if(tpParameters.getTrade3007()==2){
				// Mode 2 queries with trade type "1", or clears loaded and redraws when a reply is
				// already present.
				if(costInfo == null){
					submitOrder("1");
				}else {
					loaded = false;
					uiHandler.sendEmptyMessage(1);
				}
			}


			// The day-trade note is hidden for loan and ticket payment.
			if (dayTradeView != null)
				dayTradeView.setVisibility(View.GONE);
		} else {
			ToastUtil.showMessage(activity, "此帳號不可信用交易!");
			((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
			setLoanText(null);
		}
	}

	protected View showCostEstimate(View view,TradeInfo info) {
		// 在賣出的狀況下不顯示成本試算
		if (accInfo.isCostPrice()) {
			// Only buy orders get the estimate, taken from calcOrderAmount, so tradeInfo must
			// already be built.
			if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
					.isChecked()
					&& !((RadioButton) rootView.findViewById(ViewIds.s_rb_sell))
					.isChecked()) { // 取得成本
				String costText = "成本預估(不含費用):" + calcOrderAmount() + "元";
				((TextView) view.findViewById(ViewIds.COST_PRICE))
						.setText(costText);
				view.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(ViewIds.COST_PRICE)).setText("");
				view.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
			}
		}

		return view;
	}

	protected boolean isCreditAccount() {
		boolean isCredit = false;
		userInfo = userGroup.getCurrentUser();
		String aCount = userInfo.getCurrentDetail()
				.getType();
		// Detail types "2" and "3" are credit accounts; userInfo is refreshed as a side effect.
		if (aCount.equals("2") || aCount.equals("3")) { // 融資、融券帳目
			isCredit = true;
		}
		return isCredit;
	}

	/**
	 * pay type changed
	 */
	protected void onPayRadioChanged(int checkedID) {
		// Full payment: the loan text is cleared unless type3007 is 2 or autoFilled is set. With
		// autoFilled and no costInfo, a loan-capable account in mode 1 sends a query unless
		// loaded.
		if (checkedID == ViewIds.RB_PayAll) {// 現股

			if (currentItem != null) {
				if(tpParameters.getType3007() != 2 && !autoFilled) {
					setLoanText(null);
				}
				if (costInfo == null && autoFilled) {
					if(UserGroup.getInstance().getUserInfo().getCurrentDetail().isAvailableLoan()) {
						if (tpParameters.getTrade3007() == 1 && !loaded) {
							submitOrder("0");
						}
					}else{
						setLoanText(null);
					}
				}
				if(dayTradeFlag)
					showDayTrade(true,"");
				// Accounts that show stock messages redraw the loan text through message 1.
				if(hasStockMessage()){
					uiHandler.sendEmptyMessage(1);
				}
			}
		}else if(checkedID==ViewIds.RB_PayLoan || checkedID==ViewIds.RB_PayTicket){
			handlePayTypeChange();
		} else {
			// Any other id, including -1 from clearCheck, clears the loan text and hides the
			// day-trade note.
			setLoanText(null);

			if (dayTradeView != null)
				dayTradeView.setVisibility(View.GONE);
		}

		updateOrderEnabled();

		onInitDone();
		onStatusRefreshed();
		onPriceChanged();
	}

	/**
	 * Fills TV_Data2 of the confirm view with a price warning, by one of the three cases below.
	 */
	protected View showPriceLimitWarning(View view,TradeInfo info) {
		boolean isBuy = info.getBuySell().trim().equals("B");

		// Limit-free stocks (isUnlimitedPrice) warn when a buy exceeds 1.3× yesterday's close or a
		// sell is below 0.7×; with close 10, buys above 13 and sells below 7 warn. The percent is
		// shown with two decimals.
		boolean reserviceFlag = isUnlimitedPrice();
		//validPrice1 = #1 | #3 | #5 | #9
		boolean validPrice1;
		if (info.getPrice().equals("#1") || info.getPrice().equals("#3")
				|| info.getPrice().equals("#5") || info.getPrice().equals("#9")) {
			validPrice1 = true;
		} else {
			validPrice1 = false;
		}
		boolean isWarantMarket = StockTypes.isWarrant(activity, currentItem.type);
		if(reserviceFlag) {
			view.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
			String yclose = currentItem.yClose;
			if(!TextUtils.isEmpty(yclose)) {
				if (isBuy) {
					if ((Double.valueOf(yclose) * 1.3 < Double.valueOf(resolvePriceTag(info.getPrice())))) {
						TextView tvWarn = ((TextView) view
								.findViewById(ViewIds.TV_Data2));
						tvWarn.setTextColor(Color.RED);
						String count = info.getPrice().startsWith("#") ? resolvePriceTag(info.getPrice())
								: info.getPrice();
						String tmpStr = tradeUtility.joinThree("-", count, yclose);
						String total = NumberUtil.divide(tmpStr,
								yclose, 4);
						NumberFormat nf1 = (NumberFormat.getPercentInstance());
						nf1.setMinimumFractionDigits(2);
						double x = Double.parseDouble(TextUtils.isEmpty(total) ? "0" : total);
						tvWarn.setText(com.drateto.securities.object.Message.getInstance().formatMessage(isLimitPriceStock()?"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2":"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose, nf1.format(x)));
					}
				} else {
					if ((Double.valueOf(yclose) * 0.7 > Double.valueOf(resolvePriceTag(info.getPrice())))) {
						TextView tvWarn = ((TextView) view
								.findViewById(ViewIds.TV_Data2));
						tvWarn.setTextColor(Color.RED);
						String count = info.getPrice().startsWith("#") ? resolvePriceTag(info.getPrice())
								: info.getPrice();
						String tmpStr = tradeUtility.joinThree("-", yclose, count);
						String total = NumberUtil.divide(tmpStr,
								yclose, 4);
						NumberFormat nf1 = (NumberFormat.getPercentInstance());
						nf1.setMinimumFractionDigits(2);
						double x = Double.parseDouble(TextUtils.isEmpty(total) ? "0" : total);

						tvWarn.setText(com.drateto.securities.object.Message.getInstance().formatMessage(isLimitPriceStock()?"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2":"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose, nf1.format(x)));
					}
				}
			}
			// With the ETF-limit flag, limit-free stocks also get the ETF warning text.
			if(accInfo.isFirst_ETF_limit && isLimitPriceStock()){
				showEtfLimitWarning();
			}
		} else if((isLimitPriceStock()||isWarantMarket) && !validPrice1){
			// Stocks without normal limits, and warrants, get a warrant alert and an
			// emerging-market note when the price is not a code.
			view.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();

			Properties mProperties = Properties.getInstance();
			// 權證交易提醒
			if(isWarantMarket && mProperties.autoLogin && !info.getPrice().equals("M")) {
				//前一天收盤
				float cmpPrice = TextUtils.isEmpty(currentItem.yClose)? 0 :Float.parseFloat(currentItem.yClose);
				// Warrant alert: the distance from yesterday's close in percent, rounded up to two
				// places, with "+" above the close, "-" below and no sign when equal. Example:
				// close 2.00 and price 2.50 give "+" and 25.0.
				float sharePrice = Float.parseFloat(info.getPrice());

				float diff = Math.abs(sharePrice-cmpPrice);
				float per = NumberUtil.divide(diff,cmpPrice,6);
				BigDecimal percent = NumberUtil.multiply(new BigDecimal(per),new BigDecimal(100),2, RoundingMode.CEILING);

				String mark = "-";
				if(sharePrice>cmpPrice) {
					mark = "+";
				}else if(sharePrice<cmpPrice){
					mark = "-";
				}else{
					mark = "";
				}
				String message = ACCInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT",mark,percent.floatValue()+"");
				builder.append(message);
				builder.append("\r\n");
			}

			String warn = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
			// The note is skipped when the message lookup is empty or equals the key name.
			if ( !TextUtils.isEmpty(warn) && !warn.equals("EMERGING_STOCK_LIMIT")
					&& currentItem.marketType.equals("06") ) {
				builder.append(warn);
			}

			if(builder.length()>0){
				TextView tvWarn = ((TextView) view
						.findViewById(ViewIds.TV_Data2));
				tvWarn.setTextColor(Color.RED);
				tvWarn.setText(builder.toString());
			}
		} else {
			// Other stocks hide the warning.
			view.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Shows the confirm dialog an order reply asked for; allocationNames[0] has the form
	 * "message:yes,confirmKey;no,cancelKey". Example: "Continue?:Yes,K1;No,K2" gives buttons "Yes"
	 * and "No", and Yes sends the reply's K1 parameter.
	 */
	protected void showConfirmDialog(final AccountsObject rName) {
		if(allocationNames != null) {
			String[] msg = allocationNames[0].split(":");
			String message = msg[0];
			String[] set = msg[1].split(";");
			String[] sec = set[0].split(",");
			String yes = sec[0];
			confirmKey = sec[1];

			String[] secs = set[1].split(",");
			String sno = secs[0];
			cancelKey = secs[1];

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("確認訊息");
			dialog.setMessage(message);
			dialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// The request is sent only when the reply carries the confirm key, and pushes
					// are listened to again for the answer.
					if (rName.getParam(confirmKey) != null) {
						postProgress("委託單送出處理中...");

						selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getProductId(), rName.getParam(confirmKey), StockOrderPage3.this);
						NetworkManager
								.getInstance()
								.addPushListener( pushListener);
					}
				}
			});
			dialog.setNegativeButton(sno, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					resetConfirmButton();
				}
			});
			// Not cancelable, so one of the two buttons must be chosen.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * 外幣交易通知
	 */
	protected View showForeignCurrencyNotice(View view,TradeInfo info) {
		// Buy orders only. The first 20 characters (the separator) are black, and the rest, from
		// index 20, red.
		if (info.getBuySell().trim().equals("B")) // 委託買賣類別
		{
			TextView tvWarn = (TextView) view.findViewById(ViewIds.TV_Data3);
			tvWarn.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			builder.append("--------------------");
			builder.append('\n');
			builder.append(ACCInfo.getMessage("ORDER_FOREIGNMONEY_NITICE",currentItem.currencyName));
			SpannableStringBuilder ss = new SpannableStringBuilder(builder.toString());
			ForegroundColorSpan fcsBlack = new ForegroundColorSpan(Color.BLACK);
			// 設置字體前景色
			ss.setSpan(fcsBlack, 0, "--------------------".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
			ss.setSpan(fcsRed, 20, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tvWarn.setText(ss);
		}
		return view;
	}

    /**
     * 委託訊息(對應至W1000) *
     */
    /**
     * 有提醒事項(對應至W3007) *
     */
    /**
     * 委託試算 W3007 *
     */
    /**
     * 試算資訊 W3007 *
     */
    /**
     * 融資金額 *
     */
    /**
     * 融券金額 *
     */
    /**
     * Alert 訊息 *
     */
    protected boolean flagR1 = false;
    @SuppressLint("HandlerLeak")

    /**
     * 從電文來的返回
     */
    @Override
    public void onMessage(TelegramResponse response) {
        // Replies that arrive while the page is paused are ignored.
        if (paused) {
            return;
        }

        // A result or error code other than 0 goes to onTelegramFailed, which shows the message
        // and resets the form.
        if (response.resultCode == 0 && response.errorCode == 0) {
            TPTelegramData data = TelegramFactory.createTelegram(activity, response);
            // GETSTK replies are handled even when not flagged successful. Other unsuccessful
            // replies go to onTelegramReceived, which resets the form and shows the check-code
            // error.
            if (data.funcID.equals("GETSTK") ||
                    data.isSuccess()) {
                StockBatch batch;
                STKItem stockItem = null;

                switch (data.funcID) {
                    case "GETSTK":
                        batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                        if (batch.items != null && !batch.items.isEmpty()) {
                            stockItem = batch.items.get(0);
                        }

                        // Rejected are replies with no item, a missing market or type, type "ZZ",
                        // or a market other than 01, 02 and 06. An item with error text opens the
                        // picker for the typed code; otherwise the unavailable message is shown.
                        if (stockItem == null || stockItem.marketType == null ||
                                stockItem.type == null || stockItem.type.equals("ZZ") ||
                                !(stockItem.marketType.equals("01") || stockItem.marketType.equals("02") || stockItem.marketType.equals("06"))) {

                            if (stockItem == null || TextUtils.isEmpty(stockItem.error)) {
                                postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            } else {
                                requestStockQuery();
                            }

                            dismissProgress();
                            return;
                        }

                        // currentItem is replaced here, before the UI messages below run.
                        currentItem = batch.items.get(0);
                        // The alarm text is kept for the alarm dialog, and a popup shows it too
                        // when that option is on.
                        if (currentItem != null && currentItem.alarmProductExplain != null && !currentItem.alarmProductExplain.equals("")) {
                            alarmExplain = currentItem.alarmProductExplain;
                            if (ACCInfo.getInstance().getShowAlarmProductExplainMsg()) {
                                postErrorDialog(currentItem.alarmProductExplain);
                            }
                        } else {
                            alarmExplain = "";
                        }
                        payload = null;
                        if (currentItem != null) {
                            if (TextUtils.isEmpty(currentItem.error)) {
                                // isAfterTrade is set for emerging-market items.
                                isAfterTrade = handleTpMarket();
                                // A market missing from the trade list shows the error; the case
                                // stops after the restricted-type check below.
                                boolean isForbid = !tpParameters.getTradeList().contains(currentItem.marketType);
                                if (isForbid) {
                                    postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                }

                                // When the stock's type is one of the configured restricted types,
                                // the break leaves the GETSTK case early. The steps that follow
                                // (bulk mode, warning query, listener hookup, code filter and the
                                // handler messages 12 and 2) are then skipped.
                                if (accInfo.getAccountTypes() != null) {
                                    if (AccountFilterHelper.containsAccountType(currentItem.marketType + currentItem.type)) {
                                        postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                        break;
                                    }
                                }
                                if (isForbid) {
                                    break;
                                }
                                autoFilled = isSpecialPriceMode();
                            } else {
                                // An item error shows its text. The steps below still run, but no
                                // message 2 is sent because the item has an error.
                                postErrorDialog(currentItem.error);
                            }


                            bulkMode = TPParameters.getInstance().getLST4001() != null
                                    && TPParameters.getInstance().getLST4001().containsKey(currentItem.marketType);


                            // The warning query goes out only when the preference
                            // GET_STOCK_WARNING is "Y".
                            if (preferenceProperties.containsKey("GET_STOCK_WARNING") && preferenceProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                                String TPwarningMessage = TradeRequestBuilder.buildWarnRequest(userGroup.getCurrentUser(), currentItem.code, CommonInfo.buildKey(), DeviceConfig.deviceId, AppConfigHelper.getServerTime(), brokerId);
                                PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTradeServerCode(), TPwarningMessage, this);
                            }

                            amountShown = false;

                            // Emerging stocks get no pay-type listener.
                            if (!handleTpMarket())
                                orderTypeGroup.setOnCheckedChangeListener(checkedChangeListener);

                            if (currentItem != null && currentItem.code != null)
                                codeFilter = currentItem.code;
                            else
                                codeFilter = "";
                            // With autoFilled, a loan or ticket selection runs
                            // handlePayTypeChange, and full pay queries cost through message 12.
                            // Stocks with stock messages also query; otherwise the hooks run when
                            // autoFilled is off.
                            if (autoFilled && !isAfterTrade) {
                                if (orderTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayLoan ||
                                        orderTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayTicket) {
                                    handlePayTypeChange();
                                } else {
                                    uiHandler.sendEmptyMessage(12);
                                }
                            } else if (!isAfterTrade && this.hasStockMessage()) {
                                uiHandler.sendEmptyMessage(12);
                            } else {
                                if (!autoFilled) {
                                    onStatusRefreshed();
                                    onResumeHook();
                                }
                            }
                            if (TextUtils.isEmpty(currentItem.error)) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(2, currentItem)); // the item the refresh shows, whatever resets the form before it runs
                            }
                        }
                        dismissProgress();
                        break;
                    case "W3007":
                        isDirty = false; // 手動重設髒值
                        // A non-empty ALERT makes the next loan redraw show the alert.
                        hasAlert = !TextUtils.isEmpty(
                                ((Hashtable<String, String>) data.tp).get("ALERT"));

                        // In type3007 mode 3 with the check box ticked, the reply is loan data: it
                        // goes to loanInfo and message 8, and costInfo is left as it was.
                        if (tpParameters.getType3007() == 3 && isCheckBoxChecked()) {
                            loanInfo = (Hashtable<String, String>) data.tp;
                            uiHandler.sendEmptyMessage(8);
                            break;
                        }

                        costInfo = (Hashtable<String, String>) data.tp;
                        // With cost estimation, FINANCE and BEARISH give the amounts, and the
                        // STOP_ entries then decide the two stop flags, whatever the empty checks
                        // set before.
                        if (accInfo.isEstimateCost) {
                            if (costInfo.get("FINANCE") == null || costInfo.get("FINANCE").equals("")) {
                                confirmRequired = true;
                            } else {
                                financeAmount = Double.parseDouble(costInfo.get("FINANCE"));
                            }

                            if (costInfo.get("BEARISH") == null || costInfo.get("BEARISH").equals("")) {
                                bearishStopped = true;
                            } else {
                                bearishAmount = Double.parseDouble(costInfo.get("BEARISH"));
                            }

                            if (costInfo.get("STOP_FINANCE") != null)
                                confirmRequired = costInfo.get("STOP_FINANCE").contains("Y");

                            else
                                confirmRequired = false;

                            if (costInfo.get("STOP_BEARISH") != null)
                                bearishStopped = costInfo.get("STOP_BEARISH").contains("Y");
                            else
                                bearishStopped = false;

                            // SIMPLE text containing the no-data phrase sets both stop flags.
                            if (costInfo.get("SIMPLE") != null && costInfo.get("SIMPLE").contains("查無資券"))
                                confirmRequired = bearishStopped = true;
                        }

                        // A pending confirm shows the allocation dialog once (message 4) instead
                        // of the loan text.
                        if (confirmShown) {
                            confirmShown = false;
                            uiHandler.sendEmptyMessage(4);
                            break;
                        }
                        uiHandler.sendEmptyMessage(1);
                        break;
                    case "WARN":

                        // WARN keeps the table and raw bytes and shows the titled message (message
                        // 14).
                        alertData = (Hashtable<String, String>) data.tp;
                        payload = response.rawData;
                        uiHandler.sendEmptyMessage(14);
                        break;
                    // W4001 fills the confirm view's simple message (message 10).
                    case "W4001":
                        alertData = (Hashtable<String, String>) data.tp;
                        uiHandler.sendEmptyMessage(10);
                        break;

                    // W1000 passes its table to onExtraData through message 17.
                    case "W1000":
                        if (data.tp != null) {
                            Message message = new Message();
                            message.obj = data.tp;
                            message.what = 17;
                            uiHandler.sendMessage(message);
                        }
                        break;
                    // Order replies are handled in onAccountsReceived.
                    case "W1001":
                        onAccountsReceived(data);
                        break;
                    case "W1101":
                        onAccountsReceived(data);
                        break;
                    default:
                        ToastUtil.show(activity, "無法處理未定義的電文；[" + data.funcID + "]");
                        break;
                }

                dismissProgress();

            } else {
                onTelegramReceived(data);
            }
        } else { // 電文錯誤 或 連線問題
            onTelegramFailed(response);
        }
    }

    /**
     * Always returns true; only a false argument has an effect, clearing autoSubmit.
     */
    protected boolean updateNoLoanFlag(boolean bNoLoan) {
        if (!bNoLoan)
            autoSubmit = false;

        return true;
    }


    /**
     * Reacts to connection records. Count 0 sets flags for the exchange service and "P", and count
     * 1 for "S" or "P" clears them.
     */
    @Override
    protected void onOrderUpdate(Record record) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        if (record.count == 0) {
            if (!paused) {
                if (record.name.equals(publishTelegram.getExchangeServiceType(stockText, true))) {
                    // After a restore, the saved code is queried on the UI thread with normal
                    // order and full pay selected; suppressFlag is cleared so this happens once.
                    if (suppressFlag && !stockText.equals("")) {
                        final String pendingStock = stockText;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (actionBar != null) {
                                    actionBar.show();
                                }
                                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
                                orderTypeGroup.check(ViewIds.RB_PayAll);
                                codeEditText.setTag(pendingStock);
                                queryStock(pendingStock, false);
                            }
                        });
                        suppressFlag = false;
                        // stockText is cleared right after the runnable is posted. The runnable
                        // uses the code captured before posting, not the field.
                        stockText = "";
                    }
                    refreshFlag = true;
                } else if (record.name.equals("P")) {
                    // When "P" is ready, the current item without an error is subscribed again if
                    // the "S" connection is up.
                    loadingFlag = true;
                    boolean connected = NetworkManager.getInstance().isConnected("S");
                    if (currentItem != null && TextUtils.isEmpty(currentItem.error) && connected) {
                        subscribeStock(currentItem.code);
                    }
                }
                // Once both records have been seen, stockText is queried again; this runnable
                // reads the field when it runs.
                if (refreshFlag && loadingFlag) {
                    if (!TextUtils.isEmpty(stockText)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                codeEditText.setTag(stockText);
                                queryStock(stockText, false);
                            }
                        });
                    }
                    refreshFlag = false;
                    loadingFlag = false;
                }
            }
        } else if (record.count == 1) {
            if ((record.name.equals("S") || record.name.equals("P"))) {
                refreshFlag = false;
                loadingFlag = false;
            }
        }
    }

    /**
     * The push listener is added only when absent, so repeated subscriptions do not register it
     * twice.
     */
    protected void subscribeStock(String stockCode) {
        PublishTelegram.getInstance().sendStocksByList("P", stockCode);
        if (NetworkManager.getInstance().containsPushListener(pushListener) == false)
            NetworkManager.getInstance().addPushListener(pushListener); // 接收 P 專用
    }

    /**
     * Clears everything tied to the current stock.
     */
    protected void resetForm() {
        // Pushes stop first, so no update is merged into the cleared item.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);
        currentItem = null;
        tradeAccounts = null;
        if (stockStatusIcon != null)
            stockStatusIcon.setVisibility(View.GONE); // 清空狀態燈號

        codeEditText.setText("");
        // The tag is set to "" rather than null.
        codeEditText.setTag("");
        stockName.setText("");
        unitLabel.setText("");
        commentLabel.setText("");

        priceSpinner.setEnabled(false);

        priceSeekBar.setEnable(true);

        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
        resetPriceInput();
        refreshViews();

        selectPayType();

        // The buy/sell choice is cleared only when no prefill is pending, so a prefill's side
        // survives.
        if (orderOnly && accountInfo.hasMarginFlags() && !showHint) {
            clearBuySell(); // 清除買賣註記
            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
        }
        fillDefaultVolume();
        setLoanText(null);
        // Cost data belongs to the old stock and is dropped.
        costInfo = null;

        priceSpinner.setSelection(0);
        rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);

        clearBestFive();

        resetPriceAdapter();

        buyChecked = false;
        flagR1 = false;
        isEstimating = false;

        setFirstSellChecked(false);
        onBuyModeChanged(false);
        pageText = "";
    }

    /**
     * Returns column 1 (names) when position is 1 and column 0 (codes) otherwise. Example: a row
     * {"A1","Firm A"} gives "Firm A" for 1 and "A1" for 0.
     */
    protected String[] getEmergingSecurityNames(int position) {
        String tempNames[] = new String[currentItem.emergingRecommendSecurities.length];
        for (int i = 0; i < currentItem.emergingRecommendSecurities.length; i++) {
            if (position == 1)
                tempNames[i] = currentItem.emergingRecommendSecurities[i][1];
            else
                tempNames[i] = currentItem.emergingRecommendSecurities[i][0];
        }
        return tempNames;
    }

    protected View setDataText(View updateView, TradeInfo tradeInfo, String dataText) {
        // Odd lots outside the emerging market get highlighted text; other orders get plain text.
        if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() && !isAfterTrade) {
            SpannableStringBuilder spanText = highlightText(dataText);
            ((TextView) updateView.findViewById(ViewIds.TV_Data)).setText(spanText);
        } else {
            ((TextView) updateView.findViewById(ViewIds.TV_Data)).setText(dataText);
        }
        return updateView;
    }

    protected void onExtraData(Object data) {
    }

    protected void bindLoanHtmlLink(final Hashtable<String, String> costInfo, final boolean isTp) {

        // Only a non-empty HTML entry adds a click handler. The dialog reads the costInfo or
        // loanInfo field (isTp picks loanInfo), not this parameter.
        if (costInfo.get("HTML") != null && !costInfo.get("HTML").equals("")) {
            TextView messageTextView = (TextView) rootView.findViewById(ViewIds.TV_Loan);
            messageTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With an alert in trade3007 mode 2, the click does nothing.
                    if (hasAlert && tpParameters.getTrade3007() == 2)
                        return;
                    else
                        showMarginDialog(isTp);
                }
            });

        }


    }

    /**
     * Shows the recommending firm for emerging stocks when the firm option is on, else hides its
     * row.
     */
    protected void updateSecurityView() {
        View accountRow1 = (LinearLayout) rootView.findViewById(ViewIds.Layout_SEC);
        if (accInfo.getSecOption()) {

            String secuMacc[][] = currentItem.emergingRecommendSecurities;
            String name = "";
            if (secuMacc != null) {
                String secu[] = getEmergingSecurityNames(1);
                String secuCode[] = getEmergingSecurityNames(0);
                name = ACCInfo.getMessage("ORDER_EM_SEC");
                // An empty ORDER_EM_SEC message picks the first firm; otherwise the first firm
                // whose name contains it is picked. Example: names "Alpha Sec" and "Beta Sec" with
                // "Beta" pick "Beta Sec" and its code. No match leaves the label empty and
                // accountCode unchanged.
                if (name.length() == 0) { // 未指定時預設第一家
                    name = secu[0];
                    accountCode = secuCode[0];
                } else {
                    int i = 0;
                    for (; i < secu.length; i++) {
                        if (name.length() > 0 && secu[i].contains(name)) {
                            name = secu[i];
                            accountCode = secuCode[i];
                            break;
                        }
                    }
                    if (i == secu.length) {
                        name = "";
                    }
                }
            }
            if (accountRow1 != null) {
                accountRow1.setVisibility(View.VISIBLE);
                TextView selectedSecu = (TextView) rootView.findViewById(ViewIds.TV_Sec);
                if (selectedSecu != null)
                    selectedSecu.setText(name);
                Button pickSecu = (Button) rootView.findViewById(ViewIds.But_SelectSEC);
                if (pickSecu != null) {
                    pickSecu.setOnClickListener(cancelClickListener2);
                }
            }

        } else {
            if (accountRow1 != null)
                accountRow1.setVisibility(View.GONE);
        }
    }

    /**
     * The result is price × quantity for shares. For lots it is price × quantity × lot size.
     * Example: price 50, qty 2, unit 1000 gives "100000". The value is truncated to int, so large
     * totals can overflow. The price codes "#1", "#3", "#5" and "#9" map to down price, deal price
     * (or yesterday's close when the deal is "0" or empty), yesterday's close and up price. Any
     * other code is parsed directly and throws NumberFormatException when it is not numeric.
     */
    public String calcOrderAmount() {
        int unit;
        double prize;

        // Reads tradeInfo, so buildTradeInfo must have run first.
        String priceModifier = tradeInfo.getPrice();
        switch (priceModifier) {
            case "#1":
                prize = Double.parseDouble(currentItem.downPrice);
                break;
            case "#3":
                if (currentItem.deal.equals("0") || currentItem.deal.equals(""))
                    prize = Double.parseDouble(currentItem.yClose);
                else
                    prize = Double.parseDouble(currentItem.deal);
                break;
            case "#5":
                prize = Double.parseDouble(currentItem.yClose);
                break;
            case "#9":
                prize = Double.parseDouble(currentItem.upPrice);
                break;
            default:
                prize = Double.parseDouble(priceModifier);
                break;
        }
        if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()) {
            unit = Integer.parseInt(tradeInfo.getQuantity());
        } else {
            prize = prize * Integer.parseInt(tradeInfo.getQuantity());
            unit = Integer.parseInt(currentItem.unit); // 單位
        }

        return String.valueOf((int) (prize * unit));
    }


    /**
     * Buy uses the colour from TradeUtility.getRequestCode, and any other side the colour from
     * getResultCode.
     */
    protected View applyBuySellBackground(View view, TradeInfo tradeInfo) {
        if (tradeInfo.getSide().trim().equals("B")) // 買進
            view.setBackgroundColor(TradeUtility.getRequestCode());
        else // 賣出
            view.setBackgroundColor(TradeUtility.getResultCode());

        return view;
    }


    protected void setAfterOrderAlert(View alertLayout, boolean alert) {
        if (alert) {
            alertLayout.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            alertLayout.findViewById(ViewIds.after_order_time).setVisibility(View.VISIBLE);
            ((TextView) alertLayout.findViewById(ViewIds.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
        } else {
            alertLayout.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) alertLayout.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    /**
     * True when the cap option or the ETF-limit flag is on and a market 01 or 02 stock has an up
     * price starting "9999" or "9995" and down price "0.01". Example: up "9999.95", down "0.01",
     * market "01".
     */
    protected boolean isUnlimitedPrice() {
        if (priceHelper.isCapEnabled() || accInfo.isFirst_ETF_limit) {
            if (currentItem != null && (currentItem.upPrice.startsWith("9999") ||
                    currentItem.upPrice.startsWith("9995")) && currentItem.downPrice.equals("0.01")
                    && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Starts loading a stock. showList true (a new code) clears the buy flags, while false
     * (restore or reconnect) keeps them.
     */
    public void queryStock(String stockText, boolean showList) {
        // 清除已設定的借資量
        setLoanText(null);
        costInfo = null;
        loanInfo = null;
        buyChecked = showList ? false : buyChecked;
        flagR1 = showList ? false : flagR1;
        isEstimating = false;
        // With showList false, the first-sell check takes the value of buyChecked.
        setFirstSellChecked(showList ? false : buyChecked);
        onBuyModeChanged(showList ? false : flagR1);
        postProgress(ACCInfo.getMessage("STOCK_INFO_LOAD"));

        // Pushes stop until the new item is subscribed after its reply.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String content = QueryBuilder.getInstance().buildPageQuery(stockText);
        selectedIndex = publishTelegram.sendStockQuery("S", content, this);
        // The code is kept for the reconnect handling in onOrderUpdate.
        this.stockText = stockText;
        if (codeEditText != null)
            AppConfigHelper.hideKeyboardFor(activity, codeEditText);

    }

    public void loadStock(String stockText) {
        queryStock(stockText, true);
    }

    protected View updateWarningView(View contentView) {
        if (TextUtils.isEmpty(pendingKey)) {
            contentView.findViewById(ViewIds.W1000).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(ViewIds.W1000)).setText(pendingKey);
            contentView.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    /**
     * OK saves the code, detaches the code field's focus listener and sends the order through the
     * first matching password path; cancel and back reset the confirm button.
     */
    protected void showConfirmDialog() {
        (alertDialog = (CustomDialog) DialogHelper.create(activity).setView(confirmView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() { // 確認按鈕

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) { // 儲存上一次股號
                            ((IFunction) activity).setTexts(
                                    "ORDER_SO", "stk_id", codeEditText.getText().toString().trim());
                        }

                        codeEditText.setOnFocusChangeListener(null); // 關閉 股號 TextBox 的 FocusChangeListener
                        TradeUtility.getInstance();
                        // When TradeUtility reports available, OK only resets the button and sends
                        // nothing.
                        if (TradeUtility.isAvailable() == true) {
                            resetConfirmButton();
                        } else {
                            // cancelling marks an order in progress, so a second OK does nothing.
                            if (!cancelling) {
                                cancelling = true;
                                // Password order: feature 14 uses checkOrderPassword; TPWD 1 uses
                                // a stored password when the hide-dialog entry exists, else the
                                // password dialog; a non-zero CAPWD asks for the transaction
                                // password; otherwise the order goes straight on.
                                if (accountInfo != null &&
                                        accountInfo.isFeatureEnabled(0x0e)) {
                                    checkOrderPassword();
                                } else if (TPParameters.getInstance().getTPWD() == 1) {
                                    String secName = PrefStore.makeKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                                    if (CertificateUtils.loadCertBytes(activity, secName) != null) {
                                        byte[] t = null;

                                        t = CertificateUtils.loadCertBytes(activity, PrefStore.makeKey("TWPD", userGroup.getCurrentUser().getId()));
                                        tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(t));
                                        onTradeReady();
                                    } else {
                                        showTradePasswordDialog();
                                    }
                                } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                    showTransactionPasswordDialog();
                                } else {
                                    //直接送單
                                    onTradeReady();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() { // 取消按鈕
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmButton();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            resetConfirmButton();
                        }
                        return false;
                    }
                })
                .create(true, tradeInfo.getSide().trim().equals("B")))
                .show();

    }


    /**
     * OK resets the form, and the other button opens the W3005 order list.
     */
    protected void showJumpOrderDialog(String message) {
        DebugLog.log("DOTradeV2::JumpOrder(" + message + ")");
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetAndReload();
                            }
                        })
                .setNegativeButton("查詢委託",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountsDetail.activeListType = 0;
                                AccountsDetail.accountTitle = "@W3005";

                                AccountDialog.create(functionCallback).openWithCode(100001, "@W3005");
                            }
                        }
                ).show();
    }








	protected void showSellWarning(View view) {
		// Shown only for first-sell accounts while first sell is on.
		if (!accInfo.isFirstSell() || !firstSellState) {
			return;
		}
		TextView sellWarningText = (TextView) view.findViewById(R.id.TV_Data3);
		if (sellWarningText != null && accInfo.isShowFirstSellAlert()) {
			sellWarningText.setVisibility(View.VISIBLE);
			StringBuilder warning = new StringBuilder();
			if (!priceHelper.isFlagD()) {
				warning.append("--------------------");
				warning.append('\n');
			}
			// Literal "\n" sequences in the message become line breaks.
			warning.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
			SpannableStringBuilder warningText = new SpannableStringBuilder(warning.toString());
			// With flag D there is no separator and all text is red; otherwise the 20-character
			// separator is black and the rest red.
			if (priceHelper.isFlagD()) {
				warningText.setSpan(new ForegroundColorSpan(Color.RED), 0, warning.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				warningText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				int sellWarningStart = 20;
				warningText.setSpan(new ForegroundColorSpan(Color.RED), sellWarningStart, warning.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			sellWarningText.setText(warningText);
		}
	}

	/**
	 * Sends a W3007 query with this trade type and no price.
	 */
	protected void submitOrder(String id) {
		queryLoanStock(id, "");
	}

	/**
	 * set usable of {@link R.id#s_rb_price_type2}
	 * @param condition Is this stock can't trade in priceType2
	 */
	protected void setPriceType2Enabled(boolean condition) {
		if(condition) {
			((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setEnabled(false);
		}
		else {
			((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setEnabled(true);
		}
	}

	/**
	 * To fill up message
	 * @param messages message table
	 * @param showHyperLink If linked by HyperText
	 * @param priceType1Msg Text shown instead of the SIMPLE message when not empty
	 */
	protected void showSimpleMessage(Hashtable<String, String> messages, boolean showHyperLink, String priceType1Msg) {
		// A non-empty priceType1Msg replaces SIMPLE, and a link is added only when the table has
		// HTML.
		setLoanText(TextUtils.isEmpty(priceType1Msg) ? messages.get("SIMPLE") : priceType1Msg);
		//Detect link
		bindLoanHtmlLink(messages, showHyperLink);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the loan-query guard. For request 100, "sodata" becomes the prefill, which
		// fillOrderFields applies only while showHint is set; this method leaves showHint as it
		// is.
		isDirty = false;

		if (requestCode == 100) {
			if (data != null)
				tradeAccounts = data.getStringArrayExtra("sodata");
		}

	}

	protected void verifyAccountAndSubmit() {
		userInfo = userGroup.getCurrentUser();
		// Loan-capable accounts query W3007 with trade type "2"; others get a toast and full pay.
		if (userInfo != null && userInfo.getSelectedAccount().isAvailableLoan()) {
			queryLoanStock("2", "");
		} else {
			Toast.makeText(activity, "此帳號不可信用交易!", Toast.LENGTH_LONG).show();
			RadioButton All = (RadioButton) rootView.findViewById(R.id.RB_PayAll);
			All.setChecked(true);
		}
	}

	protected boolean validateFieldTag(EditText field) {
		if (field == null || field.getText().toString().isEmpty()) {
			return false;
		}
		// Only the price codes count, not "M1"; a non-empty text needs a non-null tag.
		return isPriceCode(field.getTag().toString());
	}

	protected void setInfoButton(boolean isHideInfo) {
		ImageView infoBtn = (ImageView) rootView.findViewById(R.id.ib_info);

		// Hiding uses INVISIBLE for market "06", keeping the button's space, and GONE for other
		// markets.
		if (!isHideInfo) {
			if (currentItem != null) { 
				if (currentItem.marketType.equals("06"))
					infoBtn.setVisibility(View.INVISIBLE);
				else
					infoBtn.setVisibility(View.GONE);
			}
		}
		else {
			infoBtn.setVisibility(View.VISIBLE);
		}

		infoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = activity.getResources().getString(R.string.orcn_message_context);
				postErrorDialog(msg);
			}
		});
	}

	@Override
	public void setAccountInfo(OrderSettings orderSettings) {
		super.setAccountInfo(orderSettings);
		// autoFilled depends on the account's margin type, so it is recomputed whenever the
		// account changes.
		autoFilled = isSpecialPriceMode();
	}

	public void refreshTradeInfo() {
		fillOrderInfo(tradeInfo);
	}

	/**
	 * 是否為不需檢查的商品
	 */
	protected boolean isLimitPriceStock(){
		if (currentItem != null) {
			String up = currentItem.upPrice;
			String down = currentItem.downPrice;
			// True when both limits are empty, the up price starts "9999" or "9995" with down
			// "0.01", both are "0", or the market is "06". Example: up "0" and down "0" give true.
			return (TextUtils.isEmpty(up) && TextUtils.isEmpty(down))
					|| ((up.startsWith("9999") ||
					up.startsWith("9995")) &&
					down.equals("0.01")) ||
					(up.equals("0") && down.equals("0")) || currentItem.marketType.equals("06");
		}
		return false;
	}

	protected void showOrderResult(AccountsObject rv, boolean rc) {
		// Popup users get the full result. Other users get a dialog with the reply message when rc
		// is set, else the standard done message.
		if (accInfo.isWelmeTraMsg()) {
			// 勾選彈跳視窗的使用者
			postAccountResult(rv);
		} else {
			// 勾選輕量提醒的使用者 若報價不成功 統一以委託已送出為主
			String postMsg = ACCInfo.getMessage("O_DONE");
			if (rc)
				postMsg = rv.getMsg();
			postErrorDialog(postMsg);
		}
	}

	@Override
	public void onDisconnect() {
		// The form is reset before the timeout message is shown.
		resetAndReload();
		postErrorDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}

	protected void sendTpOrder() {
		// Sends only while an order is in progress and fillOrderInfo produced a signature.
		if (cancelling && !tradeInfo.getSignature().equals("")) {
			setConfirmEnabled(false);
			requestAccountRefresh();
			// 建電文
			String data = TradeRequestBuilder.buildW1001DefaultRequest(userInfo, tradeInfo, CommonInfo.buildKey(), DeviceConfig.deviceId, AppConfigHelper.getServerTime(), "G:" + brokerId);
			// The signature is cleared after the request is built, so a repeated call cannot send
			// it again.
			tradeInfo.setSignature("");
			// 送出電文
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest(
                    "p",
                    "TP_SERVER",
                    accInfo.getBrokerCode(), data, this);

		}
		// 無法送單時顯示錯誤訊息
		else {
			String msg = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG",
					"下單程序失敗，請確認您的下單條件是否正確!!");
			// processing is set by a signing failure in fillOrderInfo, and it picks the signing
			// message.
			if (processing) {
				msg = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG",
						"下單程序失敗，簽章異常!!");

			}
			postErrorDialog(msg);
			resetConfirmButton();
			dismissProgress();
		}
	}

	/**
	 * @return true 為興櫃股票
	 */
	protected boolean handleTpMarket() {
		// Emerging means market "06" with the emerging-state option on. With stock matching, each
		// call also posts onPriceChanged("1") to the UI thread.
		if (currentItem != null && currentItem.marketType != null) {
			if (accInfo.isEmState() && currentItem.marketType.equals("06")) {
				if(accInfo.isOpenStockMatching()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPriceChanged("1");
						}
					});
				}
				return true;
			}
		}
		return false;
	}

	protected void onViewPrepared(TradeInfo tempInfo, View order) {
		// usually need override
	}



	@Override
	public void onPriceUp() {
		// With no stock or empty text nothing happens, and an up price of "0" sets the text to
		// "0".
		if (currentItem == null) return;
		String price = quantityInput.getText().toString();
		if (TextUtils.isEmpty(price))
			return;
		if (currentItem.upPrice.equals("0")) {
			quantityInput.setText("0");
			return;
		}
		if (this.checkPriceInput()) {
			// tickMode is set before formatPrice, which reads it to choose the step direction.
			tickMode = 1;
            quantityInput.setText(formatPrice(price, true));
            quantityInput.setTextColor(Color.WHITE);
            quantityInput.setTag("M1");
      
            // The seek bar follows the new price.
            fillPriceFromStock(); 
		}
	}

	protected void fillTradeInfo(TradeInfo temp) { 
		if (extraFields == null) return;
		// Indices 0 to 9 map to extra fields 1 to 10; entries beyond ten are ignored.
		for (int i = 0; i < extraFields.length; i++) {

			switch (i) {
				case 0:
					temp.setExtraField1(extraFields[i]);
					break;
				case 1:
					temp.setExtraField2(extraFields[i]);
					break;
				case 2:
					temp.setExtraField3(extraFields[i]);
					break;
				case 3:
					temp.setExtraField4(extraFields[i]);
					break;
				case 4:
					temp.setExtraField5(extraFields[i]);
					break;
				case 5:
					temp.setExtraField6(extraFields[i]);
					break;
				case 6:
					temp.setExtraField7(extraFields[i]);
					break;
				case 7:
					temp.setExtraField8(extraFields[i]);
					break;
				case 8:
					temp.setExtraField9(extraFields[i]);
					break;
				case 9:
					temp.setExtraField10(extraFields[i]);
					break;
			}
		}

	}

	protected boolean isCheckBoxChecked() {
		// The box must also be on screen; a hidden ticked box counts as unticked.
		return checkBox != null && checkBox.isShown() && checkBox.isChecked();
	}

	protected void setupQuickButtons() {
		// Shown for one broker id unless CommonInfo.timeout is 100003, or whenever the
		// function-button option is on.
		if((accInfo.getBrokerCode().equals("KGI") && CommonInfo.timeout != 100003) || accInfo.isShowFunctionButtons()){
		rootView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
		TextView btnMyStock = (TextView) rootView.findViewById(R.id.Btn_Account_entrust);
		TextView btnTrack = (TextView) rootView.findViewById(R.id.Btn_Account_deal);
		TextView btnAddToStock = (TextView) rootView.findViewById(R.id.Btn_Account_modify);
		btnMyStock.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN1", "委託回報"));
		btnTrack.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN2", "成交回報"));
		btnAddToStock.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN3", "刪改"));
		btnMyStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountDialog.create((IFunction) activity).setCallback(StockOrderPage3.this).openAccountItem("Btn_Account_entrust", "LIST");
			}
		});

		btnTrack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountDialog.create((IFunction) activity).setCallback(StockOrderPage3.this).openAccountItem("Btn_Account_deal", "LIST");
			}
		});

		btnAddToStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountDialog.create((IFunction) activity).setCallback(StockOrderPage3.this).openAccountItem("Btn_Account_modify", "LIST");
			}
		});
		if(accInfo.isHighlightFunctionButtons()) {
			btnMyStock.setTextColor(Color.rgb(255, 219, 128));
			btnTrack.setTextColor(Color.rgb(255, 219, 128));
			btnAddToStock.setTextColor(Color.rgb(255, 219, 128));
		}
		}
	}

	@Override
	public void onItemUpdated(STKItem itemUpdated) {
		// The push is merged into currentItem, then ticks (99) and best five (0) are redrawn
		// through the handler.
		StockItemHelper.merge(currentItem, itemUpdated);
		showResultList(currentItem.tick);
		uiHandler.sendEmptyMessage(0);

	}

	/**
	 * 設置買賣按鈕之UI顯示
	 * @param tag 1:買 2:賣 其他:重置
	 */
	protected void setBsButtonState(String tag) {
		RadioButton buy = (RadioButton) rootView.findViewById(R.id.s_rb_buy);
		RadioButton sell = (RadioButton) rootView.findViewById(R.id.s_rb_sell);
		// Buy and sell set the buttons and background directly, and the group listener still fires
		// for them. Any other tag clears the group with the listener detached, so the -1 branch of
		// bsCheckListener does not run.
		if (tag.equals("1")) {
			buy.setChecked(true);
			sell.setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
			priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
		} else if (tag.equals("2")) {
			buy.setChecked(false);
			sell.setChecked(true);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
			priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
		} else {
			((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
			((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(bsCheckListener);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
			priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
		}
	}

	protected boolean isNormalPayAllSell() {
		// updateOrderEnabled turns first sell on only in this case: normal, full-pay sell orders.
		return ((RadioButton) rootView.findViewById(R.id.RB_Normal)).isChecked() &&
				((RadioButton) rootView.findViewById(R.id.RB_PayAll)).isChecked() &&
				((RadioButton) rootView.findViewById(R.id.s_rb_sell)).isChecked();
	}

	protected void showEtfLimitMessage() {
		// The message is shown only for limit-free stocks.
		if(isUnlimitedPrice()) {
			ACCInfo.getInstance();
			String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
			DialogHelper.createMessageDialog(activity, msg).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags are set up before anything reads priceHelper.
		priceHelper = AccountFlags.getInstance();
		priceHelper.setBrand(CommonInfo.appVersion);
		priceHelper.updateFlags();
		userInfo = loadAccountInfo(accountLoadEnabled, 0);
		// SODATA is a normal prefill; SYDATA is used only when SODATA is absent and makes the form
		// read-only. showHint marks any prefill for message 2.
		if(getArguments() != null){
			tradeAccounts = getArguments().getStringArray("SODATA");
			if (tradeAccounts == null) {
				tradeAccounts = getArguments().getStringArray("SYDATA");
				if (tradeAccounts != null) {
					readOnly = true;
				}
			}
			showHint = tradeAccounts != null;
		}
		// A listener left from earlier is removed; the new one is added after the stock loads.
		if (NetworkManager.getInstance().containsPushListener(pushListener))
			NetworkManager.getInstance().removePushListener(pushListener);
		// A restore keeps the saved code for registerListeners and onOrderUpdate, and the saved
		// texts for updatePriceStatus.
		if (savedInstanceState == null) {
			suppressFlag = false;
			stockText = "";
		} else {
			stockText = savedInstanceState.getString("IDCODE");
			restoredStockId = stockText;
			suppressFlag = true;
			restored = true;
			pendingPriceType = savedInstanceState.getString("oldPrice");
			pendingPrice = savedInstanceState.getString("oldVol");
		}
		maxRows = 5;
	}

	@Override
	public void onPriceDown() {
		if (currentItem == null) return;
		String price = quantityInput.getText().toString();
		if (TextUtils.isEmpty(price))
			return;
		if (currentItem.downPrice.equals("0")) {
			quantityInput.setText("0");
			return;
		}
		if (this.checkPriceInput()) {
			// tickMode 2 makes formatPrice step down.
			tickMode = 2;
            quantityInput.setText(formatPrice(price, false));
            quantityInput.setTextColor(Color.WHITE);
            quantityInput.setTag("M1");
            fillPriceFromStock();
		}
	}

	protected void resetVolume() {
		// In order-only mode the volume gets its default and then the pay type: emerging stocks
		// force full pay unless after-trade, and others use the account setting. Otherwise the
		// volume is "1".
		if (orderOnly) {
			fillDefaultVolume();
			if (currentItem != null) {
				String marketType = currentItem.marketType;
				if (marketType != null && marketType.equals("06")) {
					if (!isAfterTrade) {
						final RadioButton rBtRb_PayAll = (RadioButton) rootView
								.findViewById(R.id.RB_PayAll);
						rBtRb_PayAll.setChecked(true);
					}
				} else {
					selectPayType();
				}
			} else {
				selectPayType();
			}
		} else {
			((EditText) rootView.findViewById(R.id.ET_VOL)).setText("1");
		}
	}

	protected boolean isSpecialPriceMode() {
		return getPriceTypeCode() == 3;
	}

	public void showSimpleMessageView() {
		// Needs confirmView; the SIMPLE text is read as HTML.
		if (alertData.get("SIMPLE") != null && !alertData.get("SIMPLE").equals("")) {
			confirmView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
			((TextView) confirmView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(alertData.get("SIMPLE")));
		}
	}

	protected void setSegmentVisible(boolean isShare) {
		View mainLayout = (LinearLayout) rootView.findViewById(R.id.so_layout_trade);
		View conditionArea = (LinearLayout) rootView.findViewById(R.id.layout_condition);
		RadioButton after = (RadioButton) rootView.findViewById(R.id.RB_After);
		RadioButton partStock = (RadioButton) rootView.findViewById(R.id.RB_Share);
		// Showing: odd lots hide the trade and condition rows and fade price type 2, while other
		// types show them. Hiding removes the trade row and the after-close and odd-lot buttons.
		if (isShare) {
			if (partStock.isChecked()) {
				mainLayout.setVisibility(View.GONE);
				conditionArea.setVisibility(View.GONE);
				((RadioGroup) rootView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
				((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
			} else {
				mainLayout.setVisibility(View.VISIBLE);
				conditionArea.setVisibility(View.VISIBLE);
				((RadioGroup) rootView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);
				((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setTextColor(getResources().getColorStateList(R.color.segment_radio_text));
			}
			after.setVisibility(View.VISIBLE);
			partStock.setVisibility(View.VISIBLE);
			partStock.setText(activity.getString(R.string.part_stock));
		} else {
			mainLayout.setVisibility(View.GONE);
			after.setVisibility(View.GONE);
			partStock.setVisibility(View.GONE);
			partStock.setText("零股");
		}
	}

	protected void setLimitDownPrice() {
		// Writes the limit-down text with the "#1" tag and moves focus to priceInput; the ETF
		// message shows for limit-free stocks.
		quantityInput.setText("跌停價");
		priceInput.requestFocus();
		quantityInput.setTextColor(Color.rgb(0, 102, 0));
		quantityInput.setTag("#1");
		showEtfLimitMessage();
	}

	/**
	 * True in three cases: login parameter SHOW_STOCK_MSG is "Y"; trade3007 non-zero with type3007
	 * 2 and margin flag 2 not set; or margin flag 2 set with margin type "3". Example: no margin
	 * flags, trade3007 1 and type3007 2 give true.
	 */
	protected boolean hasStockMessage() {
		if (currentItem == null)
			return false;

		boolean isShow = false;
		boolean hasOrder = false;
		boolean leverage = false;
		boolean isZeroInt = false;

		isShow = tpLibAdapter.getLoginHelper().containsKey("SHOW_STOCK_MSG") && ((String[]) tpLibAdapter.getLoginHelper().getValue("SHOW_STOCK_MSG"))[0].equals("Y");

			hasOrder = tpParameters.getTrade3007() != 0 &&
					tpParameters.getType3007() == 2;
		isZeroInt = !(accountInfo != null && accountInfo.hasMarginFlags() && accountInfo.isMarginFlagSet(2));
		leverage = accountInfo != null && accountInfo.hasMarginFlags() && accountInfo.isMarginFlagSet(2) && accountInfo.getMarginTypeValue().equals("3");

		return (isZeroInt && hasOrder) || isShow || leverage;
	}

	protected void showAlarmProductDialog() {
        // One-shot: the flag is cleared before the dialog shows the stock's alarm text.
        if (pendingInit) {
            pendingInit = false;
            WebView webView = new DratetoWebView(activity);
            String data = currentItem.alarmProductExplain;
            webView.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), data), "text/html", "utf-8", null);
            new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(webView).setPositiveButton("確定", null).show();
        }
	}

	protected void setLimitUpPrice() {
		quantityInput.setText("漲停價");
		priceInput.requestFocus();
		quantityInput.setTextColor(Color.rgb(255, 0, 0));
		quantityInput.setTag("#9");
		showEtfLimitMessage();
	}

	/**
	 * Maps "#9" to the up price, "#1" to the down price, and "#3" and "#5" to yesterday's close;
	 * "" and other values are returned unchanged.
	 */
	protected String resolvePriceTag(String price) {
		if (currentItem == null) return price;
		if (price.equals("")) {
		} else if (price.equals("#9")
				|| price.equals("#1")
				|| price.equals("#3")
				|| price.equals("#5")) {

			if (price.equals("#9")) {// 漲停
				price = currentItem.upPrice;
			}

			if (price.equals("#1")) {// 跌停
				price = currentItem.downPrice;
			}

			if (price.equals("#3")
					|| price.equals("#5") ) {// 平盤or定價
				price = currentItem.yClose;
			}
		}
		return price;
	}

	@Override
	public void onVolUp() {
		// The volume field is looked up again on each press and kept in priceInput.
		priceInput = (EditText) rootView.findViewById(R.id.ET_VOL);
		if (priceInput.getText() == null)
			return;
		// Empty or below 1 becomes "1", otherwise one more; "5" gives "6".
		if (priceInput.getText().toString().trim().equals("")) {
			priceInput.setText("1");
		} else {
			int count = Integer.parseInt(priceInput.getText().toString());
			if (count < 1)
				priceInput.setText("1");
			else
				priceInput.setText(String.valueOf(count + 1));
		}
	}

	@Override
	public void onVolDown() {
		priceInput = (EditText) rootView.findViewById(R.id.ET_VOL);
		if (priceInput.getText() == null)
			return;
		if (priceInput.getText().toString().trim().equals("")) {
			priceInput.setText("1");
		} else {
			int count = Integer.parseInt(priceInput.getText().toString());
			// Never below 1: "1" stays "1" and "5" gives "4".
			if (count <= 1)
				priceInput.setText("1");
			else
				priceInput.setText(String.valueOf(count - 1));
		}
	}

	/**
	 * 顯示TITLE + MESSAGE
	 */
	protected void showTitleMessageDialog() {
		if (alertData != null){
			// Shown only when both TITLE and MESSAGE are non-empty; MESSAGE is read as HTML.
			if (!TextUtils.isEmpty(alertData.get("TITLE")) && !TextUtils.isEmpty(alertData.get("MESSAGE")))
				AlertDialogUtil.showMessageDialog(getActivity(), alertData.get("TITLE"), Html.fromHtml(alertData.get("MESSAGE")));
		}
	}

	/**
	 * Recheck current inputField of price
	 * @param price inputField of price
	 * @return the price it will show
	 */
	protected String formatPrice(String price, boolean isTickUp) {
		if(currentItem!=null && !TextUtils.isEmpty(price))
			try {
				// Emerging stocks only step on the tick grid.
				if(isAfterTrade){
					price = adjustPriceByTick(price, isTickUp);
				}
				else if(price.contains("漲停") ||
						price.contains("跌停") ||
						price.contains("定價") ||
						price.contains("平盤")) {
					//若特定字串 則按下[+][-]直接變成合適的值
					STKItem stock = currentItem;
					String newPrice = price;
					// Named price texts become the real price: tickMode 0 gives "", limit-up the
					// up price, limit-down the down price, and fixed or flat yesterday's close.
					if (tickMode == 0)
						return "";
					else if((tickMode == 1 || tickMode == 2)){
						if(price.contains("漲停")) {
							newPrice = currentItem.upPrice;
						}
						else if(price.contains("跌停")) {
							newPrice = currentItem.downPrice;
						}
						else if(price.contains("定價") ||
								price.contains("平盤"))  {
							newPrice = stock.yClose;
							if (stock.deal.equals("0") || currentItem.deal.equals(""))
								newPrice = currentItem.yClose;
						}
					}

					// The box becomes a plain editable number again.
					quantityInput.setTextColor(Color.WHITE);
					quantityInput.setEnabled(true);
					price = newPrice;
				} else if (this.hasPriceLimit(currentItem)) {
					// Stocks with limits are clamped first. Up: at or above the up price gives the
					// up price, and below the down price gives the down price. Example: with
					// limits 110/90, "85" stepping up gives 90.
					STKItem stock = currentItem;
					String newPrice = price;
					BigDecimal limitUp = new BigDecimal(currentItem.upPrice);
					BigDecimal limitDown = new BigDecimal(currentItem.downPrice);
					BigDecimal bprice = new BigDecimal(price);
					if (tickMode == 1) {
						if (bprice.compareTo(limitUp) >= 0) {
							newPrice = PriceFormatUtils.formatByMarket(stock.marketType,
									stock.upPrice);
							return newPrice;

						} else if (bprice.compareTo(limitDown) < 0) {
							newPrice = PriceFormatUtils.formatByMarket(stock.marketType,
									stock.downPrice);
							return newPrice;
						}
					} else if (tickMode == 2) {
						// Down: above the up price gives the up price, and at or below the down
						// price gives the down price; in range, the tick step applies.
						if (bprice.compareTo(limitUp) > 0) {
							newPrice = PriceFormatUtils.formatByMarket(stock.marketType,
									stock.upPrice);
							return newPrice;
						} else if (bprice.compareTo(limitDown) <= 0) {
							newPrice = PriceFormatUtils.formatByMarket(stock.marketType,
									stock.downPrice);
							return newPrice;
						}
					}
					price = adjustPriceByTick(price, isTickUp);
				} else {
					price = adjustPriceByTick(price, isTickUp);
				}
			} catch (Exception e) {
				// On any parse error the price is returned as it came in.
				e.printStackTrace();
			}


		return price;
	}


	@SuppressLint("HandlerLeak")
	protected View.OnClickListener confirmClickListener2;

    protected ImageView mQueryImg;
    protected ImageView changeButton;
    protected TextView loanText;
    protected RadioGroup tradeTypeGroup;
    protected boolean oddLotMode = false;
    protected boolean shouldShowAlert;
    @SuppressLint("HandlerLeak")
    protected RadioGroup.OnCheckedChangeListener buySellCheckedListener;
    protected RadioGroup.OnCheckedChangeListener tradeTypeCheckedListener;
    protected RadioGroup.OnCheckedChangeListener orderTypeCheckedListener;

    /**
     * 將價格代碼換成實際價格：#9 漲停價、#1 跌停價、#3/#5 昨收價
     */
    protected String resolvePriceToken(String price) {
        if (currentItem == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        if (price.equals("#9") || price.equals("#1") || price.equals("#3") || price.equals("#5")) {
            if (price.equals("#9")) {
                price = currentItem.upPrice;
            } else if (price.equals("#1")) {
                price = currentItem.downPrice;
            } else if (price.equals("#3") || price.equals("#5")) {
                price = currentItem.yClose;
            }
        }
        return price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Other app modes use the base layout only.
        if (CommonInfo.appMode != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        customLayout = true;
        super.onCreateView(inflater, container, savedInstanceState);
        showInfoDialog("證券");
        // View setup, best five and bindViews run before the listeners below use their fields.
        setupViews();
        setupBestFiveView();
        bindViews();
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("SO_TRADE_TITLE"));
        stockName = (TextView) rootView.findViewById(ViewIds.StockNameTextView);
        // The same view is kept as both changeButton and changeImage.
        changeButton = changeImage = (ImageView) rootView.findViewById(ViewIds.But_Change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeChanged = true;
                // Codes of 1 to 6 characters are checked and queried as a new stock; otherwise the
                // picker opens with empty text.
                if ((codeChanged || currentItem == null) && codeEditText != null
                        && codeEditText.getText().toString().length() <= 6
                        && codeEditText.getText().toString().length() >= 1) {
                    if (!((IFunction) activity).validate(codeEditText.getText().toString().trim(),
                            settingProperties.getProperty("KEY_IN_RULE4"), settingProperties.getProperty("INPUT_RULE4"))) {
                        codeEditText.setTextColor(SkinUtility.getColor(ThemeColors.inputError));
                        hintView.setVisibility(View.VISIBLE);
                        return;
                    }
                    queryStock(codeEditText.getText().toString(), true);
                    codeChanged = false;
                } else {
                    Message message = new Message();
                    message.what = 7;
                    message.obj = "";
                    uiHandler.sendMessage(message);
                }
                if (codeEditText != null) {
                    AppConfigHelper.hideKeyboard(activity);
                }
            }
        });
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (readOnly) {
                    return;
                }
                // Leaving the price box checks the tick grid, except on read-only forms.
                if (!hasFocus) {
                    validatePrice(priceInput.getText());
                }
            }
        });
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 價格不是數字時先清空
                try {
                    // A non-number, such as a named price, is cleared when touched so the user can
                    // type.
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
        tradeTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TRADETYPE);
        if (accountInfo != null && accountInfo.isFeatureEnabled(0)) {
            // Order-side setting 1 shows the segments, 2 hides them, and 3 hides them and sets
            // odd-lot mode.
            int mode = accountInfo.getOrderSide();
            if (mode == 1) {
                setSegmentVisible(true);
                oddLotMode = false;
            } else if (mode == 2) {
                setSegmentVisible(false);
                oddLotMode = false;
            } else if (mode == 3) {
                setSegmentVisible(false);
                oddLotMode = true;
            }
        }
        mQueryImg = (ImageView) rootView.findViewById(ViewIds.IV_QuerySM);
        setupQueryIcon(rootView);
        priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(ViewIds.Btn_GetPrice);
        // Emerging stocks: after-trade disables the spinner and hides the segments; otherwise
        // loan, ticket and after-close are disabled.
        if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")) {
            if (isAfterTrade) {
                priceSpinner.setClickable(false);
                setSegmentVisible(false);
            } else {
                setSegmentVisible(true);
                rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                rootView.findViewById(ViewIds.RB_After).setEnabled(false);
            }
        }
        // tradeAccounts[8] selects the order type: "0" normal, "1" share, "2" after close. Any other
        // non-empty value clears the choice.
        if (tradeAccounts != null && tradeAccounts.length > 8 && !TextUtils.isEmpty(tradeAccounts[8])) {
            if (tradeAccounts[8].equals("0")) {
                ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
            } else if (tradeAccounts[8].equals("1")) {
                ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).setChecked(true);
            } else if (tradeAccounts[8].equals("2")) {
                ((RadioButton) rootView.findViewById(ViewIds.RB_After)).setChecked(true);
            } else {
                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).clearCheck();
            }
        }
        refreshBestFive();
        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(bsCheckListener);
        loanText = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        dayTradeView = (TextView) rootView.findViewById(ViewIds.TV_DATTRADE);
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        unitLabel = (TextView) rootView.findViewById(ViewIds.TV_Unit);
        commentLabel = (TextView) rootView.findViewById(ViewIds.TV_Comment);
        if (currentItem != null && currentItem.unit != null) {
            String unit = currentItem.unit + "股";
            ((TextView) rootView.findViewById(ViewIds.TV_Comment)).setText(unit);
            if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()) {
                unitLabel.setText("單位:股");
            } else {
                unitLabel.setText("1單位");
            }
        }
        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).setOnCheckedChangeListener(tradeTypeCheckListener);
        // The refresh watcher is added here only when an item is already loaded; refreshOrderView
        // adds it later otherwise.
        if (currentItem != null) {
            priceInput.setText(currentItem.deal);
            fillPriceFromStock();
            priceInput.addTextChangedListener(refreshWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (readOnly) {
                    return false;
                }
                validatePrice(priceInput.getText());
                return false;
            }
        });
        // One repeat-touch listener serves both the price and the volume step buttons.
        BaseTrade.RepeatTouchListener stepListener = new BaseTrade.RepeatTouchListener();
        ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(stepListener);
        ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(stepListener);
        // Default side: order-only without a prefill uses priceType-1 with feature 0 (2 gives "1",
        // buy) or the broker's BSMODE; a prefill without an item also uses BSMODE.
        if (orderOnly) {
            if (tradeAccounts == null) {
                if (accountInfo.isFeatureEnabled(0)) {
                    setBsButtonState(String.valueOf(accountInfo.getPriceType() - 1));
                } else {
                    setBsButtonState(accInfo.getBSMODE());
                }
            } else if (currentItem == null) {
                setBsButtonState(accInfo.getBSMODE());
            }
        } else {
            setBsButtonState(accInfo.getBSMODE());
        }
        // initPriceSpinner binds the seek bar, which resetForm and setBsButtonState use.
        initPriceSpinner();
        if (currentItem != null && currentItem.marketType != null && !currentItem.marketType.equals("06")) {
            priceSpinner.setEnabled(true);
            priceSpinner.setClickable(true);
        } else {
            priceSpinner.setClickable(false);
        }
        if (pendingInit) {
            setupQuickButtons();
        }
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(stepListener);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(stepListener);
        resetVolume();
        // A prefill loads its code ([0]) as a new stock.
        if (tradeAccounts != null) {
            queryStock(tradeAccounts[0], true);
        }
        // The pay-type group is bound last; its listener is attached after the stock reply.
        initOrderTypeView();
        initExtraViews();
        return rootView;
    }

    protected void queryLoanStock(String tradeType, String price) {
        // isDirty stops a second loan query while one is running; the reply or resetAndReload
        // (a failed reply, a disconnect) clears it.
        if (currentItem == null || isDirty) {
            return;
        }
        isDirty = true;
        postProgress("取得融資券資料中...");
        UserInfo user = userGroup.getUserInfo();
        String loan = "0";
        // The loan flag is "1" in order-only mode with setting 19, else "0".
        if (orderOnly && accountInfo.isSetting19Enabled()) {
            loan = "1";
        }
        String data = TradeRequestBuilder.buildW3007DetailRequest(user.getDecodedId(), user.getMp(),
                user.getSelectedAccount().getBranchCode(), user.getSelectedAccount().getAc(),
                currentItem.code, userGroup.getSessionKey(), tradeType, price, CommonInfo.buildKey(),
                ACCInfo.getInstance().getPhoneIP(), DeviceConfig.deviceId, AppConfigHelper.getServerTime(), brokerId, loan);

        // The reply is handled in the W3007 case of onMessage.
        selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTradeServerCode(),
                data, this);

    }

    protected boolean shouldSkipCheck() {
        return false;
    }

    protected boolean validatePrice(CharSequence price) {
        // Shows the tick warning when the price fails.
        boolean valid = isPriceOnTick(price.toString());
        if (!valid) {
            postErrorDialog(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return valid;

    }

    protected void requestAccountInfo() {
        if (currentItem == null) {
            return;
        }
        UserInfo user = userGroup.getUserInfo();
        // Uses tradeInfo, so it is called after buildTradeInfo.
        String sendData = TradeRequestBuilder.buildW4001Request(user, tradeInfo, CommonInfo.buildKey(), DeviceConfig.deviceId,
                AppConfigHelper.getServerTime(), brokerId);

        selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTradeServerCode(),
                sendData, this);
    }

    protected void showEtfLimitWarning() {
        String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView limitMsg = (TextView) confirmView.findViewById(ViewIds.TV_Data2);
        limitMsg.setTextColor(Color.RED);
        // The text is set only for one trade server code while autoRefresh is set, with "[0]"
        // replaced by etfCode.
        if (accInfo.getTradeServerCode().toUpperCase().equals("CTY") && autoRefresh) {
            limitMsg.setText(msg.replace("[0]", etfCode));
        }
    }

    protected void refreshOrderView() {

        // Redraws everything for currentItem and does nothing without one.
        if (currentItem == null) {
            return;
        }
        refreshStockView();
        if (currentItem.type.toUpperCase().equals("GD")) {
            // 若為金額交易
            String gdTitle = "1單位=" + Integer.parseInt(currentItem.unit) / 10 + "台兩";
            unitLabel.setText(gdTitle);
            String unit = "(" + currentItem.unit + "台錢)";
            commentLabel.setText(unit);
        } else {
            unitLabel.setText("1單位");
            String unit = currentItem.unit + "股";
            commentLabel.setText(unit);
        }

        // Emerging after-trade: no price spinner and no segments, the firm view is shown, and odd
        // lots are hidden for "GD".
        if (currentItem.marketType != null && currentItem.marketType.equals("06")) {
            mQueryImg.setVisibility(View.INVISIBLE);
            if (isAfterTrade && currentItem.marketType.equals("06")) {
                priceSpinner.setEnabled(false);// 禁用價格選單
                priceSpinner.setClickable(false);// 禁用價格選單
                setSegmentVisible(false);
                updateSecurityView();
                if (currentItem.type.toUpperCase().equals("GD")) {
                    rootView.findViewById(ViewIds.RB_Share).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
                }
            } else {
                // 只提供一般
                setSegmentVisible(true);
                rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                rootView.findViewById(ViewIds.RB_After).setEnabled(false);
                if (currentItem.type.toUpperCase().equals("GD")) {
                    rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
                }
            }
        } else {
            if (isAfterTrade) {
                mQueryImg.setVisibility(View.INVISIBLE);
            } else {
                // Other markets show the query icon only with the SM flag, no stock messages and
                // stock matching off.
                if (hasStockMessage()) {
                    mQueryImg.setVisibility(View.INVISIBLE);
                } else if(accInfo.isSMFlag()){
                    if(accInfo.isOpenStockMatching()){
                        mQueryImg.setVisibility(View.INVISIBLE);
                    }else{
                        mQueryImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    mQueryImg.setVisibility(View.INVISIBLE);
                }

            }
            setSegmentVisible(true);
            rootView.findViewById(ViewIds.RB_After).setEnabled(true);
            rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
            rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);
            rootView.findViewById(ViewIds.RB_Share).setEnabled(true);
        }
        // 未選擇[收盤後]時帶入價格
        if ((((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
                .getCheckedRadioButtonId() != ViewIds.RB_After)) {
            // Without after-close, the price is the deal. In order-only mode with feature 1, the
            // account rule picks it; otherwise the deal, else yesterday's close, else "" when both
            // are empty or "0".
            priceInput.setText(PriceFormatUtils
                    .formatByMarket(currentItem.marketType, currentItem.deal));
            if (orderOnly && accountInfo.isFeatureEnabled(1)) {
                if (currentItem != null) {
                    String priceString = tradeUtility.buildMessage(currentItem.deal,
                            currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo);
                    priceInput.setText(PriceFormatUtils
                            .formatByMarket(currentItem.marketType, priceString));
                } else {
                    priceInput.setText("");
                }
            } else {
                String p = "";
                if (currentItem.deal != null && !currentItem.deal.equals("")
                        && !currentItem.deal.equals("0")) {
                    p = currentItem.deal;
                } else if (currentItem.yClose != null
                        && !currentItem.yClose.equals("")
                        && !currentItem.yClose.equals("0")) {
                    p = currentItem.yClose;
                }
                priceInput.setText(PriceFormatUtils.formatByMarket(
                        currentItem.marketType, p));
            }

            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE);
            fillPriceFromStock();
            // The watcher is removed before it is added, so only one copy stays attached.
            priceInput.removeTextChangedListener(refreshWatcher);
            priceInput.addTextChangedListener(refreshWatcher);

            if (currentItem.marketType != null && !currentItem.marketType.equals("06")) {
                priceSpinner.setEnabled(true);// 启用价格选单
                priceSpinner.setClickable(true);// 启用价格选单
            }
        } else {
            // After-close uses the fixed price: the "#3" tag, locked text, and a disabled spinner
            // and seek bar.
            priceSeekBar.resetProgress();
            priceInput.setText("定價");
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("#3");
            priceInput.setEnabled(false);// 禁用手动填价
            priceSpinner.setEnabled(false);// 禁用价格选单
            priceSeekBar.setEnable(false);
        }

      
        updateCurrencyLabel();
        refreshBestFive();
        // An emerging after-trade form set to after-close is reset, keeping only the code text.
        if (isAfterTrade != false
                && (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
                .getCheckedRadioButtonId() == ViewIds.RB_After)) {
            String code = currentItem.code;
            resetForm();
            codeEditText.setText(code);
            codeEditText.clearFocus();
        }

        onInitDone();

        // With stock matching, limit-free stocks use price type 1 with type 2 disabled; others
        // disable type 2 for odd lots and after-close.
        if(accInfo.isOpenStockMatching() && priceSpinner != null){
            
            if(isLimitPriceStock()){
                priceSpinner.setEnabled(true);
                if(rootView != null && rootView.findViewById(ViewIds.s_rb_price_type1) != null)
                    ((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);

                setPriceType2Enabled(true);
            }else{
                priceSpinner.setEnabled(true);

                if(((RadioButton)rootView.findViewById(ViewIds.RB_Share)).isChecked() || ((RadioButton)rootView.findViewById(ViewIds.RB_After)).isChecked())
                    setPriceType2Enabled(true);
                else
                    setPriceType2Enabled(false);


            }
        }

    }

    protected void onPriceModeChanged(boolean limitChecked) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // The price focus listener is detached so focus changes while paused do not raise the tick
        // warning.
        priceInput.setOnFocusChangeListener(null);
        if (codeEditText != null) {
            AppConfigHelper.hideKeyboardFor(activity, codeEditText);
        }
    }

    protected void showDealPriceHint(View rootView, TradeInfo ti, STKItem item) {
        // A missing or zero deal shows the check-price message.
        if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
            ((TextView) rootView.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        } else {
            String price = ti.getPrice();
            // "#3", "#5" and "M" need no hint; other codes are resolved to prices.
            if(isPriceCode(price)) {
            	if (price.equals("#3") || price.equals("#5"))
            		return;
            	if (price.equals("M"))
            		return;            	
            	price = resolvePriceToken(price);            	
            }

            try {
               
                String compare = "100";
                String oz_diff = NumberUtil.subtract(item.deal, price);
                // The distance is taken as a share of the deal rounded to two places, then times
                // 100 rounded down; more than 2 shows the deal. Example: deal 100 and price 97
                // give 3 (shown); price 98 gives 2 (hidden).
                BigDecimal diff = new BigDecimal(NumberUtil.divide(
                        String.valueOf(Math.abs(Float.parseFloat(oz_diff))), item.deal, 2));
                BigDecimal cmp = new BigDecimal(compare);
                // 委託價與現價差距超過 2% 時顯示現價
                boolean scale = (NumberUtil.multiply(diff, cmp, 0, RoundingMode.DOWN).floatValue() > 2);
                
                if (scale) {
                    rootView.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(ViewIds.deal_price)).setText("現價：" + item.deal);
                } else {
                    rootView.findViewById(ViewIds.line1).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                rootView.findViewById(ViewIds.line1).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
            }

        }

    }

    protected View buildCheckView(TradeInfo ti) {
        // A new confirm view is built for each order.
        confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null, false);
        applyBuySellBackground(confirmView, ti);
        TextView orderCon = (TextView) confirmView.findViewById(ViewIds.TV_Data);
        orderCon.setTextColor(Color.BLACK);

        // Bulk mode asks W4001 for extra text; otherwise that view is hidden.
        if (bulkMode) {
            requestAccountInfo();
        } else {
            confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
        }
        // Read-only forms that fail checkQuantityLimit stop here, and onConfirmClick returns on
        // null.
        if (readOnly && !checkQuantityLimit(ti.getQuantity())) {
            submitting = false;
            return null;
        }
        StringBuilder tip = new StringBuilder();
        tip.append(buildConfirmMessage(confirmView, ti));

        if (accInfo.isNeedShowPriceText()) {
            showDealPriceHint(confirmView, ti, currentItem);
        }
        if (accInfo.isNeedShowAlertText()) {
            checkPriceRange(confirmView, ti, currentItem);
        }
        // The after-order alert shows only for non-emerging odd lots outside 09:00 to 13:30.
        if (isAfterTrade || (!((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked())
                || !isWithinTradeTime("0900", "1330")) {
            setAfterOrderAlert(confirmView, false);
        } else {
            setAfterOrderAlert(confirmView, true);
        }
        if (accInfo.getSecOption() && isAfterTrade) {
            String recommender = ti.getRecom();
            tip.append('\n');
            tip.append("推薦券商：");
            tip.append(recommender);
        }
        setDataText(confirmView, ti, tip.toString());
        showPriceLimitWarning(confirmView, ti);
        showCostEstimate(confirmView, ti);
        // Bit 0x400 of productStatus marks a foreign-currency product; "1024" sets it.
        long mList = 0;
        if (currentItem != null && !TextUtils.isEmpty(currentItem.productStatus)) {
            mList = Long.parseLong(currentItem.productStatus);
        }
        if (currentItem != null && ((mList & 0x400) > 0) && !TextUtils.isEmpty(currentItem.currencyCode)
                && !TextUtils.isEmpty(currentItem.currencyName)) {
            showForeignCurrencyNotice(confirmView, ti);
        }

        showSellWarning(confirmView);
        // Precondition: the layout has LinearLayout02 with a parent.
        removeExtraLayout(confirmView);
        updateWarningView(confirmView);
        decorateView(confirmView, ti);

        return confirmView;
    }

    protected boolean hasExtraOrderCheck() {
        return false;
    }

    protected void onTelegramReceived(TPTelegramData tranData) {
        // The server check code is cleared before the form resets.
        accInfo.ServerCHKCODE = "";
        resetAndReload();
        uiHandler.sendEmptyMessage(15);
    }

	@SuppressLint("HandlerLeak")

	protected void checkPriceRange(View view, TradeInfo info, STKItem stkItem) {
		// A missing or zero deal shows the check-price message, and the check still goes on.
		if (TextUtils.isEmpty(stkItem.deal) || stkItem.deal.equals("--") || stkItem.deal.equals("0")) {
			view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
		}
		String priceValue = info.getPrice();
		if (isPriceCode(priceValue)) {
			// "#3", "#5" and "M" stop here.
			if (priceValue.equals("#3") || priceValue.equals("#5") || priceValue.equals("M")) {
				return;
			}
			priceValue = resolvePriceToken(priceValue);
		}
		try {
			// percentage distance between the order price and the last deal
			float pSpreadPercent = Float.parseFloat(NumberUtil.subtract(stkItem.deal, priceValue));
			float absSpread = Math.abs(pSpreadPercent);
			// The share of the deal is rounded to two places, then times 100 rounded down.
			// Example: deal 50 and price 40 give 20.
			String rate = NumberUtil.divide(String.valueOf(absSpread), stkItem.deal, 2);
			BigDecimal s = new BigDecimal(rate);
			BigDecimal rsDiv = NumberUtil.multiply(s, new BigDecimal("100"), 0, RoundingMode.DOWN);

			if (rsDiv.floatValue() > 2.0f) {
				view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(ViewIds.three_percent_alert)).setVisibility(View.VISIBLE);
				view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
				// Above 99 the text says 99; deal 1 and price 3 give 200, shown as 99.
				if (rsDiv.floatValue() > 99) {
					((TextView) view.findViewById(ViewIds.three_percent_alert))
							.setText(ACCInfo.formatMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
				} else {
					((TextView) view.findViewById(ViewIds.three_percent_alert))
							.setText(ACCInfo.formatMessage("ORDER_PRICE_OUT_OF_RANGE", rsDiv.toPlainString()));
				}
			} else {
				view.findViewById(ViewIds.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			view.findViewById(ViewIds.line1).setVisibility(View.GONE);
			((TextView) view.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
		}
	}

	protected void onStockList(String[] codes) {
	}

	protected void finishQuery() {
		// After a prefill reload the form is reset; otherwise only the confirm button is.
		if (refreshing) {
			uiHandler.sendEmptyMessage(6);
		} else {
			resetConfirmButton();
		}
	}

	protected void refreshLoanDisplay() {
		updateLoanDisplay(false);
	}

	protected void onAccountsReceived(TPTelegramData data) {
		AccountsObject accounts = (AccountsObject) data.tp;
		// A message becomes the jump dialog (with showLogo) or a result. A dialog spec opens the
		// allocation confirm, a plain message opens the account select dialog, and anything else
		// gets the standard result.
		if (accounts.getMsg() != null) {
			if (Properties.getInstance().showLogo) {
				Handler handler = uiHandler;
				handler.sendMessage(handler.obtainMessage(5, accounts.getMsg()));
			} else {
				showOrderResult(accounts, true);
				finishQuery();
			}
		} else if (accounts.getDlg() != null) {
			allocationNames = accounts.getDlg();
			Handler handler = uiHandler;
			handler.sendMessage(handler.obtainMessage(3, accounts));
		} else if (!TextUtils.isEmpty(accounts.getMessage())) {
			Handler handler = uiHandler;
			handler.sendMessage(handler.obtainMessage(16, accounts.getMessage()));
			finishQuery();
		} else {
			showOrderResult(accounts, false);
			finishQuery();
		}
		// The code field's focus listener, detached by the confirm dialog, is attached again, and
		// read-only mode ends.
		codeEditText.setOnFocusChangeListener(focusChangeListener);
		readOnly = false;
	}

	/**
	 * Shows the cost info (or the loan info when isLoan is set) in the loan text.
	 */
	protected void updateLoanDisplay(boolean isLoan) {
		// Cost view: an alert opens a web dialog on every redraw. The text is SIMPLE in simple or
		// autoFilled mode; otherwise it is chosen by pay type, with loanStyle first.
		if (!isLoan && costInfo != null) {
			String simpleText = costInfo.get("SIMPLE");
			if (hasAlert) {
				String alertHtml = costInfo.get("ALERT");
				WebView webView = new DratetoWebView(activity);
				webView.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), alertHtml), "text/html", "utf-8", null);
				new AlertDialog.Builder(activity).setTitle("\u500b\u80a1\u72c0\u614b\u63d0\u793a").setView(webView)
						.setPositiveButton("\u78ba\u5b9a", null).show();
			}
			if (simpleMode) {
				showSimpleMessage(costInfo, false, simpleText);
			} else if (autoFilled) {
				showSimpleMessage(costInfo, false, simpleText);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).isChecked() && costInfo.containsKey("STOCK_MSG")) {
				String text = costInfo.containsKey("loanStyle") ? costInfo.get("loanStyle") : costInfo.get("STOCK_MSG");
				showSimpleMessage(costInfo, false, text);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
				String text = costInfo.containsKey("loanStyle") ? costInfo.get("loanStyle") : simpleText;
				showSimpleMessage(costInfo, false, text);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
				String text = costInfo.containsKey("loanStyle") ? costInfo.get("loanStyle") : simpleText;
				showSimpleMessage(costInfo, false, text);
			} else {
				setLoanText(null);
			}
		} else if (isLoan && loanInfo != null) {
			// The loan view is shown only in trade type 3 while first sell is on.
			if (tpParameters.getTradeType() == 3 && firstSellState) {
				showSimpleMessage(loanInfo, true, null);
			} else {
				setLoanText(null);
			}
		} else {
			setLoanText(null);
		}
		rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
		onStatusRefreshed();
		// Ends with refreshOrderView, which fills the price from the quote again.
		refreshOrderView();
	}

	protected void onTelegramFailed(TelegramResponse response) {
		// A non-empty message is shown before the reset.
		String message = response.message;
		if (message != null && message.length() > 0) {
			postErrorDialog(response.message);
		}
		resetAndReload();
	}

	@Override
	protected void resetConfirmButton() {
		super.resetConfirmButton();
		// With confirm mode 0 the button is always turned back on; otherwise it is synced only
		// when the countdown has finished, and enabled only while a stock is selected.
		if (accInfo.getConfirmCountdown() != 0) {
			if (countdownFinished) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StockOrderPage3.this.setConfirmEnabled(StockOrderPage3.this.currentItem != null);
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!StockOrderPage3.this.confirmButton.isEnabled()) {
						StockOrderPage3.this.confirmButton.setEnabled(true);
					}
				}
			});
		}
	}

	protected void onPriceChanged(String newPrice) {
	}

	protected void loadCurrentStock() {
		// Subscribes only when an item is loaded.
		if (currentItem != null) {
			subscribeStock(currentItem.code);
		}
	}

	/**
	 * Brings the price seek bar to the price now in the price box, after a step, a limit button
	 * or a fill from the quote. StockOrderPage5 also re-tags the text for stock matching.
	 */
	public void fillPriceFromStock() {
		if (priceSeekBar != null && currentItem != null) {
			priceSeekBar.updateProgressForPrice(quantityInput.getText().toString());
		}
	}

	/**
	 * Binds the price seek bar: its up and down buttons jump to the limit prices, a drag writes
	 * the price.
	 */
	protected void initPriceSpinner() {
		priceSeekBar = (PriceSeekBar) rootView.findViewById(ViewIds.SeekBar);
		if (priceSeekBar != null) {
			priceSeekBar.setOrderUPListener(buyClickListener);
			priceSeekBar.setOrderDNListener(sellClickListener);
			priceSeekBar.setOrderSeekListener(priceSeekListener);
		}
	}

	/**
	 * The pay-type group (RB_PayAll, RB_PayLoan, RB_PayTicket); its listener is attached once a
	 * stock has loaded.
	 */
	protected void initOrderTypeView() {
		orderTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TRADETYPE);
	}

	/**
	 * The recommending-firm selector of emerging stocks and the deal price, which puts the deal
	 * into the price box.
	 */
	protected void initExtraViews() {
		View secView = rootView.findViewById(ViewIds.TV_Sec);
		if (secView != null) {
			secView.setOnClickListener(securityClickListener);
		}
		View dealView = rootView.findViewById(ViewIds.TV_PriceDeal);
		if (dealView != null) {
			dealView.setOnClickListener(dealPriceClickListener);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(LayoutIds.so_order_v2, parent, false);
	}

	protected void resetAndReload() {
		// Clears the loan-query guard so the next W3007 query can be sent.
		isDirty = false;
		resetForm();
		resetConfirmButton();
	}

	protected boolean isAllocationEnabled() {
		return false;
	}

	protected void showAllocationDialog() {
		// Requires costInfo; mode 2 clears loaded.
		if (tpParameters.getTrade3007() == 2) {
			loaded = false;
		}
		String html = costInfo.get("HTML");
		DratetoWebView webView = new DratetoWebView(activity);

		webView.initSimpleSettings();
		webView.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), html), "text/html", "utf-8", null);
		new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(webView)
				.setPositiveButton("關　閉", null).show();
	}

	protected void showMarginDialog(boolean isloan) {
		if (tpParameters.getTrade3007() == 2) {
			loaded = false;
		}
		String html = "";
		// isloan picks the HTML of loanInfo, otherwise that of costInfo.
		if (!isloan) {
			html = costInfo.get("HTML");
		} else {
			html = loanInfo.get("HTML");
		}
		WebView webView = new DratetoWebView(activity);
		webView.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), html), "text/html", "utf-8", null);

		new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(webView)
				.setPositiveButton("關　閉", null).show();
	}

	protected void updateOrderEnabled() {
		// First sell stays off unless all hold: productStatus bit 0x200 is set ("512" sets it),
		// the check box exists, first sell is enabled and the account is credit. Then it is on
		// only for normal, full-pay sell orders.
		if (currentItem == null || currentItem.productStatus == null
				|| checkBox == null
				|| (Long.parseLong(currentItem.productStatus) & 0x200) <= 0
				|| (!accInfo.isFirstSell())
				|| (!isCreditAccount())) {
			setFirstSellChecked(false);
			return;
		}
		if (isNormalPayAllSell()) {
			setFirstSellChecked(true);
			return;
		}
		setFirstSellChecked(false);
	}

	protected void updateCurrencyLabel() {
		final TextView currencyText = (TextView) this.rootView.findViewById(ViewIds.tv_curr);
		if (currencyText == null) {
			return;
		}
		// Bit 1024 of productStatus, with the text "null" counted as missing. With a code and
		// name, the label shows "(name)" and keeps the code in its tag.
		if ((!TextUtils.isEmpty(this.currentItem.productStatus))
				&& (!TextUtils.equals("null", this.currentItem.productStatus))
				&& ((Long.parseLong(this.currentItem.productStatus)) & 1024L) > 0L) {
			String cur = this.currentItem.currencyCode;
			String curName = this.currentItem.currencyName;
			if ((cur != null) && (curName != null)) {
				if ((!cur.equals("")) && !curName.equals("")) {
					currencyText.setVisibility(View.VISIBLE);
					currencyText.setText("(" + curName + ")");
					currencyText.setTag(cur);
					this.currencyShown = true;
				}
			}
		} else if (currencyText.getVisibility() == View.VISIBLE) {
			// Without the bit, a visible label is hidden.
			currencyText.setVisibility(View.GONE);
			this.currencyShown = false;
		}
	}

	protected void updatePriceStatus() {
		// The saved text goes back with the tag its content implies; other texts keep the current
		// tag.
		this.quantityInput.setText(this.pendingPriceType);
		if (this.pendingPriceType.contains("漲停")) {
			this.quantityInput.setTextColor(Color.RED);
			this.quantityInput.setTag("#9");
		} else if (this.pendingPriceType.contains("跌停")) {
			this.quantityInput.setTag("#1");
			this.quantityInput.setTextColor(0xFF006600);
		} else if (this.pendingPriceType.contains("定價")) {
			this.quantityInput.setTag("#3");
			this.quantityInput.setTextColor(Color.WHITE);
		} else if (this.pendingPriceType.contains("平盤")) {
			this.quantityInput.setTag("#5");
			this.quantityInput.setTextColor(Color.WHITE);
		} else if (this.pendingPriceType.contains("市價")) {
			this.quantityInput.setTag("M");
			this.quantityInput.setTextColor(Color.WHITE);
		}
		this.priceInput.setText(this.pendingPrice);
		this.priceInput.setSelection(this.priceInput.getText().length());

		// Both are cleared so the restore runs once.
		this.pendingPriceType = "";
		this.pendingPrice = "";
	}

	@Override
	public void unregisterTickListener() {
		super.unregisterTickListener();

		// Also clears the "P" subscription.
		PublishTelegram.getInstance().sendClearMessage("P");
	}

	protected void onStatusRefreshed() {
	}

	protected View removeExtraLayout(View v) {
		// Removes LinearLayout02 from its parent view.
		LinearLayout root = (LinearLayout) v.findViewById(ViewIds.LinearLayout02);
		ViewGroup parent = (ViewGroup) root.getParent();
		parent.removeView(root);
		return v;
	}

	protected void updateEtfLimit(boolean isLimitUp) {
		if (currentItem != null) {
			// For one broker code or the ETF-limit flag, records the limit direction for
			// limit-free stocks and clears autoRefresh for other stocks.
			if ((accInfo.getBrokerCode().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
				if (isUnlimitedPrice()) {
					autoRefresh = true;

					if (isLimitUp) {
						etfCode = "漲停";
					} else {
						etfCode = "跌停";
					}
				} else {
					autoRefresh = false;
				}
			}
		}
	}

	protected void clearBuySell() {
		// Order-only with feature 0 clears both sides and hides the first-sell row; otherwise the
		// broker's default side is set.
		if (orderOnly && accountInfo.isFeatureEnabled(0)) {
			this.rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
			((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioButton) this.rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
			((RadioButton) this.rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
			this.rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
		} else {
			setBsButtonState(this.accInfo.getDefaultBuySell());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onConfirmClick() {
		// submitting blocks a second tap while an order is being prepared; each early return
		// clears it, buildCheckView doing so for its null case.
		if (currentItem != null && !submitting) {
			submitting = true;

			if (!checkAccountLimit()) {
				submitting = false;
				return;
			}
			if (!validateOrder(true)) {
				submitting = false;
				return;
			}

			// The steps must run in this order, because the check view and password paths read
			// tradeInfo.
			tradeInfo = buildTradeInfo(rootView);

			confirmView = buildCheckView(tradeInfo);

			if (confirmView == null) {
				return;
			}

			if (orderOnly) {
				// Order-only with setting 3 and the confirm view on shows the dialog; otherwise
				// the password path runs at once.
				if (accountInfo.isSetting3Enabled() && accountInfo.isConfirmViewEnabled()) {
					showConfirmDialog();
				} else {
					if (!cancelling) {
						cancelling = true;

						if (accountInfo != null
								&& accountInfo.isFeatureEnabled(14)) {
							checkOrderPassword();
						} else {

							if (TPParameters.getInstance().getTPWD() == 1) {
								// a stored password is used when the hide-dialog entry exists
								String keyName = PrefStore.makeKey("HideTradeDialog", userGroup
										.getCurrentUser().getId());
								if (CertificateUtils.loadCertBytes(
										activity, keyName) != null) {
									byte[] passwordBytes = CertificateUtils.loadCertBytes(
											activity,
											PrefStore.makeKey("TWPD",
													userGroup.getCurrentUser()
															.getId()));
									tradeInfo.setTradePassword(
											FileStorage.decodeUtf8Trimmed(passwordBytes));
									onTradeReady();
								} else {
									showTradePasswordDialog();
								}
							} else {
								if (TPParameters.getInstance().getCAPWD() != 0) {
									// When the CA password equals the login password and one is
									// stored, no dialog is shown.
									if (accInfo.isCaPwSameAsLoginPw()
											&& !userInfo.getTradePassword().equals("")) {
										onTradeReady();
									} else {
										showTransactionPasswordDialog();
									}
								} else {
									onTradeReady();
								}
							}

						}
					}
				}
			} else {
				showConfirmDialog();
			}
			// An off-grid price warns only after the order step, and autoSubmit is set back for
			// the next order.
			if(!autoSubmit) {
				this.postErrorDialog(ACCInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
				autoSubmit = true;
			}

		} else if (currentItem == null) {
			this.postErrorDialog("請輸入股票代碼");
		} else {
			// Another order is still being prepared.
			this.postErrorDialog(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		}
	}

	protected boolean isPriceCode(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// "M1" is not a code.
		if ((str.equals("#1")) || (str.equals("#3")) || (str.equals("#5")) || (str.equals("#9")) || (str.equals("M"))) {
			return true;
		}
		return false;
	}

	protected void selectPayType() {
		// Setting 6 values "1", "2" and "3" pick full, loan and ticket pay, and other values leave
		// the selection. Without the feature, full pay is selected.
		if (orderOnly && accountInfo.isFeatureEnabled(6)) {
			if (accountInfo.getSetting6().equals("1")) {
				((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll))
						.setChecked(true);
			} else if (accountInfo.getSetting6().equals("2")) {
				((RadioButton) this.rootView.findViewById(ViewIds.RB_PayLoan))
						.setChecked(true);
			} else if (accountInfo.getSetting6().equals("3")) {
				((RadioButton) this.rootView.findViewById(ViewIds.RB_PayTicket))
						.setChecked(true);
			}
		} else {
			((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll))
					.setChecked(true);
		}
	}

	@Override
	public PageOrderType getOrderType() {
		return PageOrderType.Stock;
	}
}
