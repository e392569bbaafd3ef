/*
 * Futures and options variant of the price-ladder trading page that wires up two account-query
 * hotkeys, renders three account popups, steps the order quantity and handles order-delete
 * results. Hotkey clicks build requests and send them. Replies reach telegramListener, which
 * routes each parsed reply by function ID to the handler as message 1, 2 or 3. The three
 * show*Panel methods then draw results into popupDialog, which they share, so opening one
 * dismisses any open one. The querying flag stops a second query from starting while one is
 * pending. viewDestroyed and isAdded make late callbacks do nothing once the view is gone.
 */
package seldarex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.welbeto.CurrencyCheckParser;
import app.welbeto.OrderHistoryParser;
import app.welbeto.ShortOrderParser;
import app.stock.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;

import cyrenor.SeldaRexPriceAdapter;
import welbeto.OptionSeldaRexPage;

public class FoSeldaRexPage extends OptionSeldaRexPage {

	/**
	 * Cached account-info singleton, used here for localized text such as the empty-code message
	 * and the reserve-order message.
	 */
	ACCInfo accInfo = ACCInfo.getInstance();

	/**
	 * Shared reply listener for telegrams sent with getTelegramCallback(), such as the offset
	 * query from hotkey 2. It checks transport success first and then parser success, and shows an
	 * error for either failure. Function IDs other than F3083, F3087 and F3084 are dropped without
	 * notice.
	 */
	private Listener telegramListener = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			// Replies that arrive after the page has been viewDestroyed are discarded, so no view
			// updates happen on a dead fragment.
			if(viewDestroyed) {
				return;
			}
			// Replies that isTelegramIgnored rejects are dropped before any parsing or error
			// display.
			if(isTelegramIgnored(response)) {
				return;
			}
			if (response.isSuccess()){
				TPTelegramData data = TelegramFactory.createTelegram(activity, response);
				String funcID = data.funcID;
				SeldaRexBaseParser wTmsgParserItem = data.wTmsgParserItem;
				if(!wTmsgParserItem.isSuccess()) {
					// Parser-level failure shown as "(returnCode)returnMessage"; for example, code
					// 12 with message "fail" gives "(12)fail".
					showError("(" + wTmsgParserItem.returnCode + ")" + wTmsgParserItem.returnMessage);
					return;
				}

				// Posting to the handler moves the panel work off this callback. F3083 becomes
				// what=1, F3087 becomes what=2 and F3084 becomes what=3.
				if(funcID.equals("F3083"))
					handler.sendMessage(handler.obtainMessage(1, wTmsgParserItem));
				else if(funcID.equals("F3087"))
					handler.sendMessage(handler.obtainMessage(2, wTmsgParserItem));
				else if(funcID.equals("F3084"))
					handler.sendMessage(handler.obtainMessage(3, wTmsgParserItem));
			}else {
				// Transport-level failure shown as "(errorCode,resultCode)message".
				showError("(" + response.errorCode + "," + response.resultCode + ")" + response.message);
			}
		}

		@Override
		public void onDisconnect() {
			// Clearing querying on disconnect lets the hotkeys send again; the success path of
			// this listener does not clear it.
			querying = false;
			ToastUtil.show(activity, "查詢帳務功能逾時");
		}
	};

	/**
	 * At most one reserve-order dialog is live at a time; it is nulled in its dismiss listener and
	 * dismissed in onDestroyView.
	 */
	private CustomDialog reserveDialog;

	/**
	 * Labels hotkey 2 from config key SELDAREX_OPTION_HOTKEY3_TITLE, falling back to the default
	 * text. A click sends an F3084 offset query for the selected option, and the reply is handled
	 * by telegramListener.
	 */
	@Override
	protected void setHotKey2View(View hotKey2View) {
		((TextView) hotKey2View).setText(ACCInfo.getStringValue("SELDAREX_OPTION_HOTKEY3_TITLE", "沖銷查詢"));
		hotKey2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// querying is checked and set only when an item exists; without one, handler
				// message 23 shows the empty-code text and querying is left unchanged.
				if(getCurrentItem()!=null){
					//已經有正在查詢則不在發送查詢
					if(querying){
						ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
						return;
					}
					else{
						querying = true;
					}
					UserDetailInfo accountDetail = getTradeAccount();
					long diff = NetworkManager.getInstance().getServerTimeDiff();
					String custId = getAccountId();
					TradeInfo orderInfo = new TradeInfo();
					// With no option selected, the code, name and call/put type are sent as empty
					// strings instead of failing.
					orderInfo.setStockCode(selectedOption == null ? "" : selectedOption.code);
					orderInfo.setStockName(selectedOption == null ? "" : selectedOption.name);
					orderInfo.setOrderType(selectedOption == null ? "" : selectedOption.callPut.getValue());
					String body = OrderRequestBuilder2.buildF3084Request(
							accountDetail.getBid(),
							accountDetail.getAc(),
							diff,
							custId,
							userInfo,
							orderInfo);

					// The F3084 body is wrapped in a wtmsg envelope with the decoded user ID,
					// branch, account and the flag "Y".
					String requestBody = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(),
							accountDetail.getBid(),
							accountDetail.getAc(),
							"Y",
							body);
					// The serial is kept in requestSerial, and the callback is the shared
					// telegramListener, so the reply arrives as funcID F3084.
					requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), requestBody, getTelegramCallback());
				}else {
					handler.sendMessage(handler.obtainMessage(23, accInfo.getText("SELDAREX_EMPTY_CODE")));
				}
			}
		});
		Drawable icon = getResources().getDrawable(R.drawable.ic_seldarex_offset);
		((TextView) hotKey2View).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
	}

	/**
	 * Labels hotkey 3 from config key SELDAREX_OPTION_HOTKEY2_TITLE. A click sends an equity
	 * query; in full-market mode it first looks up the trading session to pick the session flag.
	 */
	@Override
	protected void setHotKey3View(View hotKey3View) {
		((TextView) hotKey3View).setText(ACCInfo.getStringValue("SELDAREX_OPTION_HOTKEY2_TITLE", "權益數"));
		hotKey3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//已經有正在查詢則不在發送查詢
				if(querying){
					ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
					return;
				}
				else{
					querying = true;
				}
				if(getCurrentItem()!=null && fullMarket){
					queryTradeTime2(getCurrentItem(), selectedCode, "04", new Listener() {
						@Override
						public void onMessage(TelegramResponse response) {
							if(viewDestroyed) {
								return;
							}
							// The session flag defaults to "0" and becomes "1" only on a trading
							// day whose session reply has "P" as its second field. For example, a
							// reply "A,P" on a trading day gives "1", while "A,N" or any
							// non-trading day gives "0". Every path ends in sendEquityQuery, so a
							// failed lookup still sends the query.
							String p = "0";
							if (response.isSuccess()){
								String s = ParserTelegram.decodeText(response.rawData);
								if(!TextUtils.isEmpty(s)){
									// The split reply is kept in the sessionInfo field as well as
									// being read here.
									sessionInfo = s.split(",");
									if(isTradingDayFlag()) {
										if (sessionInfo[1].equals("P")) {
											p = "1";
										}
										sendEquityQuery(p);
									}else {
										sendEquityQuery(p);
									}
								}else {
									sendEquityQuery(p);
								}
							}else {
								sendEquityQuery(p);
							}
						}

						@Override
						public void onDisconnect() {
							// If the session lookup disconnects, the query is still sent as a
							// normal order with flag "0".
							ToastUtil.show(activity, "無法查詢商品盤別，預設使用一般單!");
							sendEquityQuery("0");
						}
					});
				}else {
					sendEquityQuery("0");
				}
			}
		});


		Drawable icon = getResources().getDrawable(R.drawable.ic_seldarex_equity_numbers);
		((TextView) hotKey3View).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
	}

	/**
	 * The increase and decrease buttons share one listener, assigned after the superclass
	 * bindings.
	 */
	@Override
	protected void bindClickListeners() {
		super.bindClickListeners();

		increaseButton.setOnClickListener(orderCountClickListener);
		decreaseButton.setOnClickListener(orderCountClickListener);
	}

	/**
	 * Returning false here feeds the setDeleteProcessing2 calls in onOrderResult.
	 */
	@Override
	protected boolean isDeleteAllowed() {
		return false;
	}

	@Override
	protected boolean isDeleteConfirmRequired() {
		return false;
	}

	@Override
	protected SeldaRexView createBottomInfoView() {
		return new SeldaRexInfoPanel(getActivity());
	}

	/**
	 * Dismissing the reserve dialog here keeps it from outliving the page's view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(reserveDialog != null && reserveDialog.isShowing())
			reserveDialog.dismiss();
	}

	@Override
	protected SeldaRexPriceAdapter createOrderAdapter(
			Context context,
			LinkedList<Price> data,
			STKItem stkItem,
			SeldaRexPreference seldaRexPreference) {
		return new SeldaRexListAdapter(context, data, stkItem, seldaRexPreference);
	}

	/**
	 * Steps the quantity field by one. Decrease stops at 1. Increase stops at a limit: when split
	 * ordering is on, splitting is allowed and the market is STOCK, the limit is config
	 * STOCK_ORDER_VOL_SPLIT_MAX (default 5000); otherwise it is getOrderCountLimit. A limit of
	 * zero or less means no cap.
	 */
	private View.OnClickListener orderCountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentItem == null) {
				return;
			}
			final EditText orderCountDisplay = rootView.findViewById(R.id.seldarex_function_order_counts);

			String countString = orderCountDisplay.getText().toString();
			// The pattern needs a leading digit from 1 to 9, so "", "0" and "05" are rejected,
			// while "10" passes.
			if (!countString.matches("^[1-9]+\\d*$")) {
				ToastUtil.show(activity, "下單數量格式錯誤，限輸入數字 0-999");
				return;
			}
			int quantity = seldaRexHelper.parseIntOrZero(countString);

			int id = v.getId();
			if (id == R.id.seldarex_function_decrease) {
				if (quantity == 1) {
					return;
				}
				quantity--;
				orderCountDisplay.setText(String.valueOf(quantity));
			} else if (id == R.id.seldarex_function_increase) {
				int orderCountLimit = getOrderCountLimit(getMarketType());

				int maxQuantity = ACCInfo.getInstance().getSeldaRexSplitOrder() && isSplitAllowed() && getMarketType() == SeldaRexMarket.STOCK
						? Integer.parseInt(TPLibAdapter.getInstanceFor(activity).buildMessage("STOCK_ORDER_VOL_SPLIT_MAX", "5000"))
						: orderCountLimit;

				// For example, with a limit of 5000 a field showing 5000 stays at 5000, and 4999
				// becomes 5000.
				if (maxQuantity > 0 && quantity >= maxQuantity) {
					return;
				}
				quantity++;
				orderCountDisplay.setText(String.valueOf(quantity));
			}
		}
	};

	/**
	 * Popup for hotkey 1 that shows up to two OrderHistoryResult rows: price, amount rounded to 2
	 * places HALF_UP (1.235 becomes 1.24), and a color-coded fee. Its "more" button opens account
	 * detail at foCommands index 0.
	 */
	@Override
	protected void showPositionPanel(SeldaRexBaseParser preOrder) {
		if (!isAdded() || viewDestroyed) {
			return;
		}
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// Real metrics include system bars; the popup is the full screen width minus 50 pixels.
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int width = metrics.widthPixels - 50;
		// popupDialog is shared with the other two panels, so any popup already showing is
		// replaced.
		if (popupDialog != null && popupVisible) {
			popupDialog.dismiss();
		}
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.seldarex_accounts_fo_function1, null);
		content.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDetail(foCommands, 0);
			}
		});

		TextView hotKey = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section)
				.findViewById(R.id.seldarex_top_hotkey1);
		TextView valuePrice1 = content.findViewById(R.id.tetxview_r1c2);
		TextView valuePrice2 = content.findViewById(R.id.tetxview_r1c3);
		TextView valuePrice3 = content.findViewById(R.id.tetxview_r1c4);

		TextView valuePrice4 = content.findViewById(R.id.tetxview_r2c2);
		TextView valuePrice5 = content.findViewById(R.id.tetxview_r2c3);
		TextView valuePrice6 = content.findViewById(R.id.tetxview_r2c4);

		// Rows past the second are ignored; with no rows, the layout's default texts remain.
		int size = preOrder.getCount();
		if (size >0){
			OrderHistoryParser.OrderHistoryResult item1 = (OrderHistoryParser.OrderHistoryResult) preOrder.getItem(0);
			valuePrice1.setText(seldaRexHelper.formatPrice(item1.price));
			valuePrice2.setText(seldaRexHelper.formatPrice(NumberUtil.roundScale(item1.amount, 2,RoundingMode.HALF_UP)));
			valuePrice3.setText(seldaRexHelper.formatPrice(item1.fee));
			seldaRexHelper.setChangeTextColor(valuePrice3, item1.fee);

			if (size > 1) {
				OrderHistoryParser.OrderHistoryResult item2 = (OrderHistoryParser.OrderHistoryResult) preOrder.getItem(1);
				valuePrice4.setText(seldaRexHelper.formatPrice(item2.price));
				valuePrice5.setText(seldaRexHelper.formatPrice(NumberUtil.roundScale(item2.amount, 2,RoundingMode.HALF_UP)));
				valuePrice6.setText(seldaRexHelper.formatPrice(item2.fee));
				seldaRexHelper.setChangeTextColor(valuePrice6, item2.fee);
			}
		}
		popupDialog = addPopupWindow(content, hotKey, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Popup anchored to hotkey 3 that fills one row from the first CurrencyCheckResult; any
	 * further items are ignored. Its "more" button opens account detail at foCommands index 1.
	 */
	@Override
	protected void showFunction2Panel(SeldaRexBaseParser balance) {
		if (!isAdded() || viewDestroyed) {
			return;
		}
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int width = metrics.widthPixels - 50;
		if (popupDialog != null && popupVisible)
			popupDialog.dismiss();

		View content = LayoutInflater.from(getActivity()).inflate(R.layout.seldarex_accounts_fo_function2, null);
		content.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDetail(foCommands, 1);
			}
		});

		TextView hotKey = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section)
				.findViewById(R.id.seldarex_top_hotkey3);

		if (balance.getCount() > 0) {
			TextView tvMarket = content.findViewById(R.id.tetxview_r1c1_1);
			TextView tvStockBalance = content.findViewById(R.id.tetxview_r1c2);
			TextView tvStockCode = content.findViewById(R.id.tetxview_r1c3);
			TextView tvBalance = content.findViewById(R.id.tetxview_r1c4);
			TextView tvSettlementDate = content.findViewById(R.id.tetxview_r1c5);

			CurrencyCheckParser.CurrencyCheckResult item = (CurrencyCheckParser.CurrencyCheckResult)balance.getItem(0);
			// The currency name goes through defaultDash, and the other four cells go through
			// formatPrice.
			tvMarket.setText(seldaRexHelper.defaultDash(item.currencyName()));
			tvStockBalance.setText(seldaRexHelper.formatPrice(item.amount));
			tvStockCode.setText(seldaRexHelper.formatPrice(item.stockCode));
			tvBalance.setText(seldaRexHelper.formatPrice(item.balance));
			tvSettlementDate.setText(seldaRexHelper.formatPrice(item.tradeDate));
		}
		popupDialog = addPopupWindow(content, hotKey, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Popup anchored to hotkey 2 that totals shortType and tradeType over every ShortOrderResult
	 * row. Its "more" button opens account detail at foCommands index 2.
	 */
	@Override
	protected void showFunction3Panel(SeldaRexBaseParser orderList) {
		if (!isAdded() || viewDestroyed) {
			return;
		}

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int width = metrics.widthPixels - 50;
		if (popupDialog != null && popupVisible) {
			popupDialog.dismiss();
		}

		View content = LayoutInflater.from(getActivity()).inflate(R.layout.seldarex_accounts_fo_function3, null);
		content.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDetail(foCommands, 2);
			}
		});

		TextView hotKey = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section)
				.findViewById(R.id.seldarex_top_hotkey2);

		TextView tv1c1 = content.findViewById(R.id.tetxview_r1c1);
		TextView tv1c2 = content.findViewById(R.id.tetxview_r1c2);

		int size = orderList.getCount();
		if (size > 0) {
			BigDecimal shortTotal = new BigDecimal("0");
			BigDecimal usableTotal = new BigDecimal("0");
			String tmpStr1 = "0";
			String tmpStr2 = "0";

			// Empty fields count as 0; for example, shortType values "2", "" and "3" total 5.
			for (int i = 0; i < size; i++) {
				ShortOrderParser.ShortOrderResult item = (ShortOrderParser.ShortOrderResult)orderList.getItem(i);
				tmpStr1 = TextUtils.isEmpty(item.shortType) ? "0" : item.shortType;
				tmpStr2 = TextUtils.isEmpty(item.tradeType) ? "0" : item.tradeType;
				shortTotal = shortTotal.add(new BigDecimal(tmpStr1));
				usableTotal = usableTotal.add(new BigDecimal(tmpStr2));
			}

			// toPlainString avoids exponent form, so a total of 1E+3 shows as "1000".
			tv1c1.setText(shortTotal.toPlainString());
			tv1c2.setText(seldaRexHelper.formatPrice(usableTotal.toPlainString()));
			seldaRexHelper.setChangeTextColor(tv1c2, usableTotal.toPlainString());
		}
		popupDialog = addPopupWindow(content, hotKey, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A pushed message with status "1" also opens the reserve-order dialog; the result still comes
	 * from the superclass check either way.
	 */
	@Override
	protected boolean isMessageForCurrentOrder(ActiveMessage message) {
		String operationStatus = message.body.status;
		if (!TextUtils.isEmpty(operationStatus) && operationStatus.equals("1")) {
			showReserveOrderDialog(ActiveReport.fromMessage(message).clone());
		}
		return super.isMessageForCurrentOrder(message);
	}

	/**
	 * Shows the reserve-order notice once: the call returns early while a dialog is showing, and
	 * the dismiss listener nulls the reference so a later report can show a new one. The dialog is
	 * built on the UI thread because reports can arrive on other threads.
	 */
	private void showReserveOrderDialog(ActiveReport activeReportResult) {
		String operationStatus = activeReportResult.detail.status;
		if (!TextUtils.isEmpty(operationStatus) && operationStatus.equals("1")) {
			if (reserveDialog != null && reserveDialog.isShowing()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String showMessage = accInfo.getStringValue("SELDAREX_RESERVE_ORDER_MSG", "預約單送出！請至「委託回報查詢\uff63確認，並請於交易時段確認委託狀態。(如遇臨時休市，此預約單將失效)");
					String foParam = settingProps.getProperty("SELDAREX_RESERVE_ORDER_FO_PARAM", "委託查詢,@W3235");
					// The config value must be "name,code"; the name labels the action button and
					// the code becomes the single command passed to showAccountDetail.
					final String commandName = foParam.split(",")[0];
					final String commandCode = foParam.split(",")[1];
					reserveDialog = DialogHelper.createActionDialog(
							activity,
							showMessage,
							commandName,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String[] foCommandList = new String[]{commandCode};
									showAccountDetail(foCommandList, 0);
								}
							},
							"關閉",
							new DialogInterface.OnClickListener() {
								// The close button adds no action of its own; its dismiss reaches
								// the OnDismissListener below.
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					reserveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							reserveDialog = null;
						}
					});
					reserveDialog.show();
				}
			});
		}
	}

	/**
	 * Whatever the price or method ID, this shows the "no deletable quantity" dialog and reports
	 * the check as handled.
	 */
	@Override
	public boolean onActionCheck(Price p, int methodID) {
		DialogHelper.createMessageDialog(activity, "目前無可刪單的委託數量").show();
		return true;
	}

	/**
	 * Runs after an order-list reply in the delete flow. For one price, it checks the ladder
	 * volume on that side: orderType 2 uses bid volume and other types use ask volume. If the
	 * volume is 0, it ends the delete with a toast. For all orders (p == null), it checks side B
	 * or S. Otherwise it sends another delete with onOrderClick. An empty list ends the delete
	 * with a dialog. It returns true on every path.
	 */
	@Override
	protected boolean onOrderResult(Price p, int orderType, SeldaRexBaseParser orderList) {
		if (orderList.getCount() > 0) {
			if (p != null) {
				// The ladder's own Price entry is looked up by price, so the volume reflects
				// current ladder state rather than the passed-in object.
				Price realP = seldaRexHelper.findPrice(p.price);
				int vol = orderType == 2 ? realP.getBidVolume() : realP.getAskVolume();
				if (vol == 0) {
					setDeleteProcessing2(false, isDeleteAllowed());
					String showOrderType = orderType == 2 ? "委買" : "委賣";
					ToastUtil.show(activity, "價格：" + p.displayPrice + "  買賣別：" + showOrderType + "  委託單已刪除!");
					return true;
				}
			} else {
				String type ;
				if (orderType == 2) {
					type = "B";
				} else {
					type = "S";
				}
				if (!seldaRexHelper.hasOpenReports(type)) {
					// The "all deleted" notice is shown only when deleteProcessing is set, but the
					// method returns true either way.
					if(deleteProcessing) {
						setDeleteProcessing2(false, isDeleteAllowed());
						ToastUtil.show(getContext(), "所有委託單均已刪除!");
					}
					return true;
				} else {
					// Open reports with no collectable order IDs are also treated as fully
					// deleted.
					if (TextUtils.isEmpty(seldaRexHelper.collectOrderIds(type, null))) {
						setDeleteProcessing2(false, isDeleteAllowed());
						ToastUtil.show(activity, "所有委託單均已刪除!!");
						return true;
					}
				}
			}
			// Final copies are needed for capture by the Runnable below.
			final int finalOrderType = orderType;
			final Price finalP = p;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If onOrderClick does not send another delete, the processing state is
					// cleared so the UI does not stay in delete mode.
					if (!onOrderClick(currentItem, finalP, finalOrderType))
						setDeleteProcessing2(false, isDeleteAllowed());
				}
			});
		} else {
			setDeleteProcessing2(false, isDeleteAllowed());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogHelper.createMessageDialog(activity, "目前無可刪單的委託數量").show();
				}
			});
		}
		return true;
	}

	/**
	 * The single shared listener lets hotkey 2 replies and any superclass requests that use this
	 * callback follow the same routing.
	 */
	@Override
	protected Listener getTelegramCallback() {
		return telegramListener;
	}
}
