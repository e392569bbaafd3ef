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

public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {

	/**
	 * Resets the price field to the current deal price.
	 */
	protected View.OnClickListener dealPriceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) return;
			// The null guard above already returns early, so only an empty deal reaches the else
			// branch and clears the field.
			if (currentItem != null && !TextUtils.isEmpty(currentItem.deal)) {
				priceText.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
			} else {
				priceText.setText("");
			}
			// Tagging "M1" and moving focus to volume matches what a manual seek-bar price entry
			// does.
			priceText.setTag("M1");
			priceText.setTextColor(-1);
			volumeText.requestFocus();
		}
	};
	/**
	 * Lets the user pick one of the recommending securities firms.
	 */
	protected View.OnClickListener securityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The selected row supplies code at index 0 and display name at index 1; only the code
			// is kept in securityCode.
			if (currentItem.emergingRecommendSecurities != null) {
				String[] items = getSecurityItems(1);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(ACCInfo.getMessage("MSG_SEC")).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TextView secView = (TextView) rootView.findViewById(ViewIds.TV_Sec);
						String[] security = currentItem.emergingRecommendSecurities[which];
						securityCode = security[0];
						if (secView != null) secView.setText(security[1]);
					}
				}).show();
			}
		}
	};
	protected CustomGetPriceSpinner priceSpinner;

	protected String etfCode;

	protected boolean loaded = false;
	protected boolean confirmShown = false;
	protected Double financeAmount;
	protected Double bearishAmount;
	protected Hashtable<String, String> alertData;

	protected String codeFilter = "";

	protected int selectedIndex = -1;

	protected String pendingKey;

	protected StockEditText codeEditText;
	protected RadioGroup orderTypeGroup;

	protected LinearLayout errorLayout;
	protected TextView errorText;

	protected Hashtable<String, String> loanInfo;
	protected Hashtable<String, String> costInfo;

	protected String cancelKey;

	protected boolean buyChecked = false;

	protected boolean sellChecked = false;

	protected String confirmKey;

	protected byte[] payload;

	protected boolean hasAlert;

	protected boolean simpleMode;

	protected View.OnFocusChangeListener focusChangeListener;

	protected boolean pendingInit = false;

	protected String[] extraFields = null;

	protected String[] allocationNames;

	protected boolean bulkMode = false;
	protected boolean autoFilled = false;

	protected boolean firstSellState = false;

	protected AccountFlags priceHelper;

	protected boolean isRefreshing = false;
	protected TextView hintView;
	protected String alarmExplain = "";

	public boolean readOnly = false;
	protected DratetoCheckBox loanCheckBox;

	final int seekBarMax = 100;
	protected DratetoCheckBox checkBox;

	protected boolean currencyShown = false;
	protected boolean autoRefresh = false;
	protected String securityCode = "";
	protected boolean codeChanged = false;
	protected TextView unitLabel;
	protected TextView commentLabel;
	protected boolean amountShown = false;
	protected boolean isEstimating = false;
	protected boolean conditionChecked = false;
	protected boolean refreshing = false;
	protected boolean autoSubmit = true;
	protected boolean confirmRequired = false;
	protected boolean bearishStopped = false;
	protected ImageView cancelButton;
	protected ImageView changeImage;
	protected ViewGroup containerGroup;
	private View.OnClickListener buyClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// Buy jumps to the limit-up price and moves the seek bar to its upper end; sell
			// mirrors this with limit-down and the lower end.
			setLimitUpPrice();
			StockOrderPage3.this.priceSeekBar.moveToMax();
			updateEtfLimit(true);
		}
	};
	private View.OnClickListener sellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setLimitDownPrice();
			StockOrderPage3.this.priceSeekBar.moveToMin();
			updateEtfLimit(false);
		}
	};
	protected SeekBar.OnSeekBarChangeListener priceSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags write the price, so programmatic moveToMax or moveToMin calls do not
			// overwrite a price that was set directly.
			if (fromUser) {
				StockOrderPage3.this.priceSeekBar.fillPrice((EditText) StockOrderPage3.this.rootView.findViewById(ViewIds.ET_Price));
				StockOrderPage3.this.rootView.findViewById(ViewIds.ET_Price).setTag("M1");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// After a drag ends, the seek bar is resynced from the text actually placed in the
			// price field.
			StockOrderPage3.this.priceSeekBar.setPrice(StockOrderPage3.this.priceText.getText().toString());
		}
	};

	// Runs UI work posted by message code.
	@SuppressLint("HandlerLeak") protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive after the page is torn down; dropping them here keeps
			// handlers from touching views or data that are no longer in use.
			if (destroyed) return;
			
			// Message 2 runs the full refresh for a newly loaded quote. Buy mode is cleared before
			// tick and quote views are drawn, and a pending restore is applied before price, order
			// and limit views refresh, so those views show the restored values.
			if (msg.what == 2) {
				setFirstSellChecked(false);
				onBuyModeChanged(false);
				// currentItem must be set before message 2 is sent; there is no null check here.
				showTicks(currentItem.tick);
				updateQuoteViews();
				if (restorePending) {
					// The flag is cleared before restoreOrder runs, so a later message 2 does not
					// restore the same order again.
					restorePending = false;
					restoreOrder();
				}
				refreshPriceViews();
				updateOrderViews();
				updateLimitViews();
				if (autoQuery) {
					queryInventory(true, "");
				}
				// Message 13 is queued rather than called directly, so the alarm product dialog
				// opens only after this refresh pass has returned.
				uiHandler.sendEmptyMessage(13);
				if (!TextUtils.isEmpty(presetCode)) {
					applyPresetCode();
				}
				onQuoteReady();
			} else if (msg.what == 0) {
				refreshBestFive();
			} else if (msg.what == 99) {
				updatePriceList((ArrayList) msg.obj);
			} else if (msg.what == 1) {
				showStatus();
			} else if (msg.what == 4) {
				showAllocationDialog();
			} else if (msg.what == 3) {
				showConfirmDialog((AccountsObject) msg.obj);
			} else if (msg.what == 5) {
				showJumpOrderDialog((String) msg.obj);
			} else if (msg.what == 16) {
				AccountDialog.showSelectDialog(host, (String) msg.obj);
			} else if (msg.what == 6) {
				// The form is reset before onDataLoaded, and refreshing is cleared last, so the
				// flag stays true for everything the load callback does.
				resetForm();
				onDataLoaded();
				refreshing = false;
			} else if (msg.what == 7) {
				StockSelectListener selectListener = new StockSelectListener() {
					@Override
					public boolean onCheck(STKItem stock, AlertItemInfo alert, int paraInt) {
						// Returning false from onCheck tells the caller this page does no per-item
						// check.
						return false;
					}

					@Override
					public void onSelect(STKItem stock, int paraInt) {
						// For an external order preset, the form is reset before the new stock
						// loads unless a restore is pending; that keeps the pending restore from
						// being wiped.
						if (hasOrderPreset && orderPreset.isExternal()) {
							if (!restorePending)
								resetOrderForm();
						}
						loadStock(stock.code);
					}
				};
				((IFunction) activity).showDialog(selectListener, (String) msg.obj, 1);
			} else if (msg.what == 10) {
				showSimpleMessageView();
			} else if (msg.what == 12) {
				submitOrder("0");
			} else if (msg.what == 13) {
				showAlarmProductDialog();
			} else if (msg.what == 8) {
				showOrderStatus(true);
			} else if (msg.what == 14) {
				showTitleMessageDialog();
			} else if (msg.what == 15) {
				PrefStore.clear(activity);
			} else if (msg.what == 18) {
				// msg.obj must be a TradeInfo for message 18, or the cast throws.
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
			if(codeEditText != null) codeEditText.clearFocus();
			// All side flags are cleared first, so only the branch below that matches the checked
			// button sets state again.
			buyChecked = false;			
			sellChecked = false;
			conditionChecked = false;
			((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xffa3aeb2);
			((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xffa3aeb2);

			if (checkedId == ViewIds.s_rb_buy) {
				if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked()) {
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
					if (priceSeekBar != null) priceSeekBar.setSideColor(1, backgroundBuy);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xffffffff);
				} else {
					if (priceSeekBar != null) priceSeekBar.setSideColor(0, backgroundNone);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(0xffa3aeb2);
				}

				onStockChanged();
				setFirstSellChecked(false);
				onInitDone();
			} else if (checkedId == ViewIds.s_rb_sell) {
				if (((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {

					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
					if (priceSeekBar != null) priceSeekBar.setSideColor(2, backgroundSell);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xffffffff);
				} else {
					if (priceSeekBar != null) priceSeekBar.setSideColor(0, backgroundNone);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(0xffa3aeb2);
				}
				onStockChanged();
					
				onBuyModeChanged(false);
				onInitDone();
			} else if (checkedId == -1) {
				if (priceSeekBar != null) priceSeekBar.setSideColor(0, backgroundNone);
				((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
				((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
				setFirstSellChecked(false);
				onBuyModeChanged(false);
				onConfirmToggled(false);
			}
			// Status and price hooks run for every change, including a cleared group.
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
			Handler localHandler = uiHandler;
			// The checked id is boxed and posted as message 19, so onPayRadioChanged runs from
			// uiHandler after the current check event has finished dispatching, not inside the
			// RadioGroup callback.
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

			// With no stock loaded, the price step buttons are re-enabled and nothing else
			// changes, because every later branch reads currentItem.
			if (currentItem == null) {
				((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
				((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				return;
			}

			if (simpleMode) {
				// For share-unit orders the volume is capped at unit minus one. Example: with unit
				// "1000" and preset shares "1500", the field shows 999; preset shares "200" are
				// kept as is; empty preset shares leave the field blank.
				if (paramInt == ViewIds.RB_Share) {
					if (hasOrderPreset) {
						if (orderPreset.getShares().length() == 0)  volumeText.setText("");
						else if (Integer.parseInt(orderPreset.getShares()) < Integer.parseInt(currentItem.unit)) volumeText.setText(orderPreset.getShares());
						else if (Integer.parseInt(orderPreset.getShares()) >= Integer.parseInt(currentItem.unit)) volumeText.setText(String.valueOf(Integer.parseInt(currentItem.unit) - 1));
					} else {
						volumeText.setText("1");
					}

					unitLabel.setText("單位:股");
					// The comment label shows the same cap as the volume field. Example: unit
					// "1000" gives 999.
					String p = "上限" + String.valueOf(Integer.parseInt(currentItem.unit) - 1);
					commentLabel.setText(p);
				} else {
					if (hasOrderPreset) volumeText.setText(orderPreset.getQuantity());
					else volumeText.setText("1");
					
					if (currentItem != null) {
						// type must be non-null for toUpperCase; "GD" items take the unit text
						// with 台錢 and all others take 股.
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
				// The simple layout never offers a price type choice, whatever trade type is
				// picked.
				if (priceSpinner != null) priceSpinner.setEnabled(false);
			} else {
				if (accInfo.isOpenStockMatching()) {
					// The spinner is reset to its first entry on each trade-type change, so an
					// earlier price type does not carry into a share or after-hours order.
					priceSpinner.setSelection(0);
					if (paramInt == ViewIds.RB_Share || paramInt == ViewIds.RB_After)
						setPriceType2Enabled(true);
				}

				if (paramInt == ViewIds.RB_Share) {
					//隱藏交易方式及其他
					((LinearLayout) rootView.findViewById(ViewIds.so_layout_trade)).setVisibility(View.GONE);
					((LinearLayout) rootView.findViewById(ViewIds.layout_condition)).setVisibility(View.GONE);
					((TextView) rootView.findViewById(ViewIds.TV_Loan)).setVisibility(View.GONE);

					((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);

					((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));

					setInfoButton(false);
					// Share orders disable loan and ticket payment, and PayAll is forced on so the
					// payment group never keeps a disabled choice.
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
					
					((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);

					// Same cap as in the simple layout; the preset's share count is clipped to
					// unit minus one.
					if (hasOrderPreset && currentItem != null) {
						if (orderPreset.getShares().length() == 0)  volumeText.setText("");
						else if (Integer.parseInt(orderPreset.getShares()) < Integer.parseInt(currentItem.unit)) volumeText.setText(orderPreset.getShares());
						else if (Integer.parseInt(orderPreset.getShares()) >= Integer.parseInt(currentItem.unit)) volumeText.setText(String.valueOf(Integer.parseInt(currentItem.unit) - 1));
					} else {
						volumeText.setText("1");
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
							v1().getColorStateList(ColorRes.segment_radio_text));

					setInfoButton(true);
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);

					if (hasOrderPreset) volumeText.setText(orderPreset.getQuantity());
					else volumeText.setText("1");
					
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

				// After-hours orders use a fixed price. The field is set to the literal text,
				// tagged "#3", disabled, and the seek bar and step buttons are locked so no other
				// price can be entered.
				if (paramInt == ViewIds.RB_After) {
					priceText.setText("定價");
					priceText.setTextColor(-1);
					priceText.setTag("#3");
					priceText.setEnabled(false);
					if (priceSeekBar != null) {
						priceSeekBar.reset();
						priceSeekBar.setEnable(false);
					}

					onPriceModeChanged(true);

					((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
					((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
				} else {
					
					((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
					((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
					if (hasOrderPreset) {
						if (currentItem != null) {
							// With a preset, priceRule chooses among deal, buy, sell and previous
							// close according to the preset. Without one, the deal price is used.
							String price = priceRule.pickPrice(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, orderPreset);
							priceText.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, price));
						} else {
							priceText.setText("");
						}
					} else {
						priceText.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
					}

					if (priceSeekBar != null) priceSeekBar.setEnable(true);
					priceText.setTextColor(-1);
					// The "M1" tag is restored together with enabling the field, undoing the "#3"
					// tag set for after-hours orders.
					priceText.setTag("M1");
					priceText.setEnabled(true);
					onPriceModeChanged(false);
				}

				// Read-only mode runs after the branches above, so it overrides any payment
				// buttons they re-enabled.
				if (readOnly) {
					rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
				}
				
				if (paramInt == ViewIds.RB_Normal) {
					// Market type "06" under normal trading also blocks loan, ticket and
					// after-hours choices. This runs after the read-only and share branches, so
					// those buttons stay off for that market.
					if (currentItem.marketType.equals("06")) {
						rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
						rootView.findViewById(ViewIds.RB_After).setEnabled(false);
					}
				}

				onStockChanged();
				onInitDone();
				onStatusRefreshed();
				// onQuantityChanged receives the raw checked id and is only called when stock
				// matching is open.
				if (accInfo.isOpenStockMatching()) {
					onQuantityChanged(paramInt);
				}
			}
		}
	};

	public StockOrderPage3() {
	}

}
