/*
 * Futures quick-order page that places and deletes orders and runs three account queries from hot
 * keys. Hot keys 1 and 3 send F3083 and F3184 requests, and hot key 2 sends F3087, sometimes after
 * a session-type lookup; all of them go through PublishTelegram with telegramCallback. The
 * callback parses each reply and routes it by function ID to the handler, which shows one popup at
 * a time, anchored to the matching hot key. Orders go from onOrderClick to the base class, which
 * calls buildConfirmText and createOrderTask; these read orderParam (rebuilt in onPriceListReady)
 * and tradeType and condition (given defaults in onOrderViewsReady and updated by the selectors).
 * The shared querying flag lets only one account query run at a time.
 */
package welbeto;

import app.alert.AlertDialogUtil;
import app.dialog.DialogHelper;
import app.bradelix.FinanceListHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.popup.PopupDialog;
import app.settings.ColorRes;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.seldarex.finance.FuturesOrderConditionView;
import app.seldarex.finance.SeldaRexBottomInfoView;
import app.cyrenor.SeldaRexSearchDialog;
import app.welbeto.CurrencyCheckParser;
import app.welbeto.OrderHistoryParser;
import app.welbeto.ShortSellParser;
import app.stock.util.StockFlagBinder;
import app.telegram.QueryBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OptionOrder;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.trade.seldarex.order.executor.ExecutorParams;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor.Condition;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor.OrderParam;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import cyrenor.BaseSeldaRexFragment;
import cyrenor.TelegramRequestTimer;

/********************************************
 * 速下單之台指期頁面。
 ********************************************/
public class FutureSeldaRexPage extends BaseSeldaRexFragment {

	/**
	 * Product name shown in the order confirmation; set from the search dialog's group name, the
	 * loaded item's name, or the finance list's sub-category.
	 */
	private String productName;
	/**
	 * Last product chosen in search or in the finance list, or rebuilt from the saved state; it
	 * preselects the search dialog, and its displayCode is the month sent in the timer request.
	 */
	private SeldaRexSearchDialog.SearchItem selectedInfo;
	/**
	 * Assigned in onActivityCreated; it supplies the hot key titles and the error dialog text.
	 */
	com.drateto.securities.object.Message messageLookup;
	protected FuturesOrderConditionView orderTypeView;
	/**
	 * Order condition from the order-type selector (positions 0, 1 and 2 give ROD, IOC and FOK);
	 * getCondition replaces it with IOC for market prices.
	 */
	private Condition condition;
	/**
	 * Trade type chosen in the selector; it defaults to the first displayed F1OTRADE key, and its
	 * tradeDate is shown as the position type in the confirmation.
	 */
	private FOOrderExecutor.OrderParam tradeType;
	/**
	 * Order template rebuilt each time a price list is ready; onOrderClick and createOrderTask
	 * overwrite its side and displayCode for each order.
	 */
	protected OptionOrder orderParam;
	// 未平倉、權益數、沖銷查詢的hotkey
	protected TextView hotKeyView1;
	protected TextView hotKeyView2;
	protected TextView hotKeyView3;
	/**
	 * An existing popup is dismissed before a new one is shown only when this is true.
	 */
	protected boolean popupEnabled;
	// 商品代碼
	protected String productCode;
	/**
	 * Split from the SELDAREX_FO_COMMAND setting; the three popups' "more" buttons pass it to
	 * showAccountDetail with index 0, 1 or 2.
	 */
	protected String[] commandArray;

	/**
	 * Runs popups and error dialogs through one queue: what 1, 2 and 3 carry parsed F3083, F3087
	 * and F3184 replies, and 23 carries an error key or text.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for every message, before the attachment check, so that a reply arriving
			// after the view is gone still lets the hot keys query again.
			querying = false;
			// Replies arriving after the fragment is detached or viewDestroyed are dropped without
			// showing anything.
			if (isAdded() && !viewDestroyed) {
				switch (msg.what) {
				case 1:
					// 未平倉查詢
					SeldaRexBaseParser baseParser1 = (SeldaRexBaseParser) msg.obj;
					showOpenPositionPopup(baseParser1);
					break;
				case 2:
					// 權益數查詢
					SeldaRexBaseParser baseParser2 = (SeldaRexBaseParser) msg.obj;
					showEquityPopup(baseParser2);
					break;
				case 3:
					// 沖銷查詢
					SeldaRexBaseParser baseParser3 = (SeldaRexBaseParser) msg.obj;
					showOffsetPopup(baseParser3);
					break;
				case 23:
					// 顯示錯誤訊息
					String errMessage = (String)msg.obj;
					// The error string is passed as both the lookup key and the default, so a key
					// such as SELDAREX_EMPTY_CODE and an already composed "(code)message" text go
					// through the same call.
					DialogHelper.createMessageDialog(activity, messageLookup.getMessage(errMessage, errMessage)).show();
					break;
				}
			}
		}
	};

	/**
	 * Shared listener for all three account queries; it turns a failed transport reply or a failed
	 * business reply into an error dialog through showErrorMessage.
	 */
	protected Listener telegramCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {
			if (viewDestroyed) {
				return;
			}
			// Hook for subclasses; here no response is ignored.
			if (shouldIgnoreResponse(response)) {
				return;
			}
			if (response.isSuccess()) {
				// Parses the raw reply; funcID names the query it answers, and wTmsgParserItem
				// holds its return code and rows.
				TPTelegramData tpData = TelegramFactory.createTelegram(activity, response);
				String queryID = tpData.funcID;
				SeldaRexBaseParser baseParser = tpData.wTmsgParserItem;
				// 處理交易回應訊息
				if (!baseParser.isSuccess()) {
					// 顯示錯誤訊息，不再處理之後的內容
					showErrorMessage("(" + baseParser.returnCode + ")" + baseParser.returnMessage);
				} else {
					// The function ID picks which popup gets the parsed result; other IDs are
					// ignored and querying stays set.
					if (queryID.equals("F3083")) {
						handler.sendMessage(handler.obtainMessage(1, baseParser));
					} else if (queryID.equals("F3087")) {
						handler.sendMessage(handler.obtainMessage(2, baseParser));
					} else if (queryID.equals("F3184")) {
						handler.sendMessage(handler.obtainMessage(3, baseParser));
					}
				}
			} else {
				// Transport-level failure, shown as "(errorCode,resultCode)message".
				showErrorMessage("(" + response.errorCode + "," + response.resultCode + ")" + response.message);
			}
		}

		// Clears querying so the hot keys work again, then reports a timeout.
		@Override
		public void onDisconnect() {
			querying = false;
			ToastUtil.showMessage(activity, "查詢帳務功能逾時");
		}
	};

	/**
	 * All three queries register this listener, so an override changes where every account reply
	 * goes.
	 */
	protected Listener getTelegramCallback() {
		return telegramCallback;
	}

	protected boolean shouldIgnoreResponse(TelegramResponse response) {
		return false;
	}

	/**
	 * Sends the F3087 (equity) query: it builds the request for the trade account's branch and
	 * account numbers with the server time offset and the trade-type code, wraps it in the wtmsg
	 * envelope, and keeps its serial in requestSerial. The reply comes back as handler message 2.
	 */
	protected void sendAccountQuery(String tradeTypeCode) {
		final UserDetailInfo userDetail = getTradeAccount();
		final long timeDiff = NetworkManager.getInstance().getServerTimeDiff();
		final String request = OrderRequestBuilder2.buildF3087Request(userDetail.getBid(), userDetail.getAc(), timeDiff, tradeTypeCode,
				userInfo);
		final String wtmsgRequest = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), userDetail.getBid(),
				userDetail.getAc(), "Y", request);

		requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), wtmsgRequest,
				getTelegramCallback());
	}

	/**
	 * Types 1 and 2 are buy and all others sell; with deleteOrder the text is wrapped, so type 2
	 * with deleteOrder gives "刪單(買)" and type 3 without it gives "賣".
	 */
	protected String getActionText(int orderType, boolean deleteOrder) {
		String actionText;
		if (orderType == 1 || orderType == 2) {
			actionText = "買";
		} else {
			actionText = "賣";
		}
		return (deleteOrder) ? "刪單(" + actionText + ")" : actionText;
	}

	/**
	 * 顯示錯誤訊息
	 */
	public void showErrorMessage(String errorMsg) {
		// Goes through the handler so the dialog is shown only while the fragment is added and its
		// view exists.
		handler.sendMessage(handler.obtainMessage(23, errorMsg));
	}

	/**
	 * Shows the open-position reply (F3083) in a popup of up to two rows under hot key 1.
	 */
	protected void showOpenPositionPopup(final SeldaRexBaseParser baseParser) {
		if (!isAdded()) {
			return;
		}
		if (viewDestroyed) {
			return;
		}

		final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(outMetrics);
		// The popup is the screen's real width less 50 pixels, so a 1080-pixel screen gives 1030.
		int popupWidth = outMetrics.widthPixels - 50;

		if (popupDialog != null && popupEnabled) {
			popupDialog.dismiss();
		}

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View menuLayoutView = inflater.inflate(LayoutIds.seldarex_accounts_fo_function1, null);

		// 查看更多
		View.OnClickListener viewMoreListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAccountDetail(commandArray, 0);
			}
		};
		menuLayoutView.findViewById(ViewIds.more).setOnClickListener(viewMoreListener);

		final View realFunctionBar = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
		// The hot key is looked up again at each call so the popup is anchored to the current
		// view.
		hotKeyView1 = (TextView) realFunctionBar.findViewById(ViewIds.seldarex_top_hotkey1);

		// 未平倉明細
		TextView r1c2 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c2);
		TextView r1c3 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c3);
		TextView r1c4 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c4);
		TextView r1c5 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c5);
		TextView r2c2 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r2c2);
		TextView r2c3 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r2c3);
		TextView r2c4 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r2c4);
		TextView r2c5 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r2c5);
		// Column 5 starts white; for each filled row setChangeTextColor then sets its color from
		// the fee value.
		r1c5.setTextColor(activity.getResources().getColor(ColorRes.white));
		r2c5.setTextColor(activity.getResources().getColor(ColorRes.white));

		// 接收回應資料後，填入回應資料
		if (baseParser.getCount() > 0) {
			// 未平倉明細的第一筆資料，position 0
			OrderHistoryParser.OrderHistoryResult item1 = (OrderHistoryParser.OrderHistoryResult) baseParser.getItem(0);
            r1c2.setText(seldaRexHelper.formatPrice(item1.price));
			r1c3.setText(seldaRexHelper.formatPrice(item1.tradeDate));
			r1c4.setText(seldaRexHelper.formatPrice(item1.amount));
			r1c5.setText(seldaRexHelper.formatPrice(item1.fee));
			seldaRexHelper.setChangeTextColor(r1c5, item1.fee);

			// 未平倉明細的第二筆資料，position 1
			if (baseParser.getCount() > 1) {
				OrderHistoryParser.OrderHistoryResult item2 = (OrderHistoryParser.OrderHistoryResult) baseParser.getItem(1);
				r2c2.setText(seldaRexHelper.formatPrice(item2.price));
				r2c3.setText(seldaRexHelper.formatPrice(item2.tradeDate));
				r2c4.setText(seldaRexHelper.formatPrice(item2.amount));
				r2c5.setText(seldaRexHelper.formatPrice(item2.fee));
				seldaRexHelper.setChangeTextColor(r2c5, item2.fee);
			}
		}

		// Kept in popupDialog so that the next popup or onDestroyView can dismiss it.
		popupDialog = showPopup(menuLayoutView, hotKeyView1, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Single place where the three account popups are shown; subclasses can override it to change
	 * how they appear.
	 */
	protected PopupDialog showPopup(View contentView, View anchorView, int popupWidth, int popupHeight) {
		return showHotKeyTooltip(activity, contentView, anchorView, popupWidth, popupHeight);
	}

	/**
	 * Shows only the first row of the equity reply (F3087) under hot key 2.
	 */
	protected void showEquityPopup(final SeldaRexBaseParser baseParser) {
		if (!isAdded()) {
			return;
		}
		if (viewDestroyed) {
			return;
		}

		final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(outMetrics);
		int popupWidth = outMetrics.widthPixels - 50;

		if (popupDialog != null && popupEnabled) {
			popupDialog.dismiss();
		}

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View menuLayoutView = inflater.inflate(LayoutIds.seldarex_accounts_fo_function2, null);
		// 查看更多
		View.OnClickListener viewMoreListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAccountDetail(commandArray, 1);
			}
		};
		menuLayoutView.findViewById(ViewIds.more).setOnClickListener(viewMoreListener);

		final View realFunctionBar = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
		hotKeyView2 = (TextView) realFunctionBar.findViewById(ViewIds.seldarex_top_hotkey2);
		if (baseParser.getCount() > 0) {
			// 權益數
			TextView r1c1_1 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c1_1);
			TextView r1c1_2 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c1_2);
			TextView r1c2 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c2);
			TextView r1c3 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c3);
			TextView r1c4 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c4);
			TextView r1c5 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c5);

			CurrencyCheckParser.CurrencyCheckResult item = (CurrencyCheckParser.CurrencyCheckResult) baseParser.getItem(0);
			// The currency code and name get a dash default through defaultDash, while the other
			// columns go through formatPrice.
			r1c1_1.setText(seldaRexHelper.defaultDash(item.currencyCode));
			r1c1_2.setText(seldaRexHelper.defaultDash(item.currencyName()));
			r1c2.setText(seldaRexHelper.formatPrice(item.accountNo));
			r1c3.setText(seldaRexHelper.formatPrice(item.stockCode));
			r1c4.setText(seldaRexHelper.formatPrice(item.orderStatus));
			r1c5.setText(seldaRexHelper.formatPrice(item.orderNo));
		}
		popupDialog = showPopup(menuLayoutView, hotKeyView2, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows totals over every row of the offset reply (F3184) under hot key 3.
	 */
	protected void showOffsetPopup(final SeldaRexBaseParser baseParser) {
		if (!isAdded()) {
			return;
		}
		if (viewDestroyed) {
			return;
		}
		
		final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(outMetrics);
		int popupWidth = outMetrics.widthPixels - 50;

		if (popupDialog != null && popupEnabled) {
			popupDialog.dismiss();
		}

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View menuLayoutView = inflater.inflate(LayoutIds.seldarex_accounts_fo_function3, null);
		// 查看更多
		View.OnClickListener viewMoreListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAccountDetail(commandArray, 2);
			}
		};
		menuLayoutView.findViewById(ViewIds.more).setOnClickListener(viewMoreListener);

		final View realFunctionBar = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
		hotKeyView3 = (TextView) realFunctionBar.findViewById(ViewIds.seldarex_top_hotkey3);

		TextView r1c1 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c1);
		TextView r1c2 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c2);
		TextView r1c3 = (TextView) menuLayoutView.findViewById(ViewIds.tetxview_r1c3);

		int resultCount = baseParser.getCount();
		if (resultCount > 0) {
			// 加總所有筆數的數值，空值視為0
			BigDecimal t1 = new BigDecimal("0");
			BigDecimal t2 = new BigDecimal("0");
			BigDecimal t3 = new BigDecimal("0");
			for (int index = 0; index < resultCount; index++) {
				ShortSellParser.ShortSellResult item = (ShortSellParser.ShortSellResult) baseParser.getItem(index);
				String value1 = TextUtils.isEmpty(item.price) ? "0" : item.price;
				String value2 = TextUtils.isEmpty(item.shortType) ? "0" : item.shortType;
				String value3 = TextUtils.isEmpty(item.exchange) ? "0" : item.exchange;
				t1 = t1.add(new BigDecimal(value1));
				t2 = t2.add(new BigDecimal(value2));
				t3 = t3.add(new BigDecimal(value3));
			}

			// The first total is shown as a plain number; the other two are formatted and colored
			// by setChangeTextColor.
			r1c1.setText(t1.toPlainString());
			r1c2.setText(seldaRexHelper.formatPrice(t2.toPlainString()));
			seldaRexHelper.setChangeTextColor(r1c2, t2.toPlainString());
			r1c3.setText(seldaRexHelper.formatPrice(t3.toPlainString()));
			seldaRexHelper.setChangeTextColor(r1c3, t3.toPlainString());
		}

		popupDialog = showPopup(menuLayoutView, hotKeyView3, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onStockChangedExternal(STKItem item) {
		// Posted to the UI thread before touching views; it rebinds the stock state flags for the
		// current item, then invalidates and re-lays out the function area.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StockFlagBinder.bindFlags(rootView.findViewById(ViewIds.stock_state_layout), getCurrentItem());
				rootView.findViewById(ViewIds.seldarex_function).invalidate();
				rootView.findViewById(ViewIds.seldarex_function).requestLayout();
			}
		});
	}

	@Override
	public void onClearCurrentAccount(String marketCodeSecond) {
		// Opens the product search with the last selection preselected; choosing a different
		// product subscribes to it, and cancelling does nothing.
		SeldaRexSearchDialog dialog = new SeldaRexSearchDialog(getActivity(), new SeldaRexSearchDialog.SearchListener() {
			@Override
			public void onItemSelected(int categoryIndex, String categoryValue, SeldaRexSearchDialog.SearchItem selectedItem, STKItem stkItem) {
				STKItem oldItem = getCurrentItem();
				// For a full-market product the code gets a "*" prefix, so "X1" becomes "*X1"
				// before it is compared and subscribed.
				fullMarket = isFullMarketProduct(categoryValue, BestFive.modeSecond);
				if (fullMarket) {
					// 如果為全盤，則需要把商品代號加上"*"
					stkItem.code = "*" + stkItem.code;
				}
				// The comparison uses the prefixed code; choosing the product already shown only
				// resumes its push and keeps every field as it is.
				if (oldItem != null && oldItem.code.equals(stkItem.code)) {
					resumePushForCurrent();
					return;
				}
				// Called only when a product was already shown, before the fields switch to the
				// new one.
				if (oldItem != null) {
					pushPersonalServer();
				}
				selectedInfo = selectedItem;
				// Static field, so the chosen category is seen by every SeldaRexHelper user.
				SeldaRexHelper.marketCodeSecond = categoryValue;
				productCode = categoryValue;
				productName = selectedInfo.groupName;
				subscribeStock(stkItem.code);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.showPendingItem(selectedInfo);
		dialog.show();
	}

	@Override
	protected String getPushServerCode() {
		// Push updates are keyed by the current stock code, which may carry the "*" prefix.
		return currentStockCode;
	}

	@Override
	protected void subscribeStock(String code) {
		// Sends a page query for the code with this fragment as the listener.
		PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildPageQuery(code), this);
	}

	// 組出下單/刪單的確認訊息
	@Override
	protected String buildConfirmText(STKItem item, Price price, int orderType, int orderCount, boolean deleteOrder) {
		// Order confirmations are several labeled lines; deletions and price-less requests are one
		// line of "name action price", then valid count and deletable lots.
		StringBuffer buffer = new StringBuffer();
		if (price != null && !deleteOrder) {
			buffer.append("帳號：");
			buffer.append(getAccountText());
			buffer.append("\r\n");
			buffer.append("商品：");
			buffer.append(productName);
			buffer.append("\r\n");
			buffer.append("月份：");
			// Reads orderParam, so a price list must have been loaded first.
			buffer.append(orderParam.fullCode);
			buffer.append("\r\n");
			buffer.append("買賣：");
			buffer.append(getActionText(orderType, deleteOrder));
			buffer.append("\r\n");
			buffer.append("條件：");
			buffer.append(getCondition(price).name());
			buffer.append("\r\n");
			buffer.append("倉別：");
			buffer.append(tradeType.tradeDate);
			buffer.append("\r\n");
			buffer.append("價格：");
			buffer.append(price.displayPrice);
			buffer.append("\r\n");
			buffer.append("數量：");
			buffer.append(orderCount);
			buffer.append("口");
			buffer.append("\r\n");
		} else {
			// In this branch only type 2 counts as buy; its side "B" or "S" picks which book
			// entries are counted.
			String actionText = orderType == 2 ? "買進" : "賣出";
			String side;
			if (orderType == 2) {
				side = "B";
			} else {
				side = "S";
			}
			buffer.append(item.name);
			buffer.append("\u3000");
			buffer.append(actionText);
			buffer.append("\u3000");
			int validCount;
			if (price != null) {
				buffer.append(price.price);
				buffer.append("\n");
				// With a price, the valid count is the number of book numbers on that side at that
				// price.
				validCount = price.countBookNos(side);
			} else {
				// Without a price, the valid count is the number of comma-separated report keys on
				// that side; an empty list counts as 0.
				String reportKeys = seldaRexHelper.collectReportKeys(side);
				validCount = TextUtils.isEmpty(reportKeys) ? 0 : reportKeys.split(",").length;
			}
			buffer.append("有效筆數");
			buffer.append(validCount);
			buffer.append("\u3000");
			buffer.append("可刪口數");
			buffer.append(orderCount);
		}
		return buffer.toString();
	}

	@Override
	public int getAccountIndex() {
		// This page uses account slot 1.
		return 1;
	}

	@Override
	public SeldaRexMarket getMarketType() {
		return SeldaRexMarket.TW_FUTURES;
	}

	@Override
	protected String getAccountId() {
		return productCode;
	}

	@Override
	protected boolean isMessageForCurrentOrder(ActiveMessage activeMessage) {
		// Only active messages with an empty reference are treated as belonging to the current
		// order.
		return TextUtils.isEmpty(activeMessage.body.reference);
	}

	@Override
	public boolean onOrderClick(STKItem orderItem, Price targetPrice, int orderType) {
		// Type 1 is buy, 2 delete-buy, 3 sell and 4 delete-sell. It returns false when there is no
		// item, an order is in progress, the certificate check fails or the limit is exceeded, and
		// also when any exception occurs, for example if the count text is not a number.
		try {
			if (orderItem == null) {
				AlertDialogUtil.showAlert(getActivity(), "請選擇商品");
				return false;
			}
			if (orderInProgress) {
				return false;
			}
			if (!checkCertificate()) {
				return false;
			}

			// 是否為刪單
			boolean deleteOrder = false;
			if (orderType == 4 || orderType == 2) {
				deleteOrder = true;
			}

			// 取得設定的下單數量上限
			int maxLimit = getOrderCountLimit(SeldaRexMarket.TW_FUTURES);
			// 取得使用者指定的欲下單/刪單的數量
			int orderAmount = Integer.parseInt(getOrderCountText());

			boolean isBuyOrder = (orderType == 1 || orderType == 2);

			orderParam.side = (isBuyOrder) ? "B" : "S";
			// Reset here; createOrderTask sets the final display code.
			orderParam.displayCode = "0";

			if (!deleteOrder) {
				// 下單模式，如果數量大於限制，則提示
				if (maxLimit != 0 && orderAmount > maxLimit) {
					FragmentActivity fragmentActivity = getActivity();
					ACCInfo.getInstance();
					AlertDialogUtil.showAlert(fragmentActivity, ACCInfo.getMessage("SELDAREX_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(maxLimit)));
					return false;
				}
			} else {
				// 刪單模式，取得可刪的數量
				if (targetPrice != null) {
					orderAmount = targetPrice.getSideVolume(orderParam.side);
				} else {
					orderAmount = seldaRexHelper.getOrderRuleChecker().getInt(orderParam.side);
				}
			}

			// Confirmation and sending happen in the base class, which builds the text with
			// buildConfirmText and the request with createOrderTask.
			confirmAndSend(orderItem, targetPrice, orderType, orderAmount, deleteOrder);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onItemPreview(STKItem stkItem) {
		// Keeps an existing category; for a code such as "AB1234" it becomes "AB".
		if (TextUtils.isEmpty(productCode)) {
			// 沒有商品代碼時取商品代號的前兩碼
			productCode = stkItem.code.substring(0, 2);
		}
		SeldaRexHelper.marketCodeSecond = productCode;
	}

	@Override
	protected void onItemLoaded(STKItem stkItem) {
		productName = stkItem.name;
		// Item name is kept for confirmations; the view update runs on the UI thread.
		activity.runOnUiThread(new StockStateUpdater(stkItem, rootView));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// After the base setup, the message table and the command list are loaded, and the default
		// trade type and condition are set before any order can read them.
		super.onActivityCreated(savedInstanceState);
		messageLookup = com.drateto.securities.object.Message.getInstance();
		commandArray = settingProps.getProperty("SELDAREX_FO_COMMAND", "").split(",");
		onOrderViewsReady();
	}

	@Override
	protected View createOrderView() {
		// The selector's two listeners write tradeType and condition; positions outside 0 to 2
		// leave the condition unchanged.
		orderTypeView = new FuturesOrderConditionView(getActivity(), seldaRexHelper);
		orderTypeView.setOnTradeTypeSelectListener(new FuturesOrderConditionView.OnTradeTypeSelectListener() {

			@Override
			public void onTradeTypeSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderParam orderParam) {
				tradeType = orderParam;
			}
		});

		orderTypeView.setOnOrderTypeSelectListener(new FuturesOrderConditionView.OnOrderTypeSelectListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 1:
					condition = Condition.IOC;
					break;
				case 2:
					condition = Condition.FOK;
					break;
				case 0:
					condition = Condition.ROD;
					break;
				}
			}
		});
		return orderTypeView;
	}

	@Override
	protected void onOrderViewsReady() {
		// 預設為第一個交易類別及ROD
		Map<String, String> f1oTradeMap = TPParameters.getInstance().getF1OTRADE();
		String[] keys = TPParameters.getInstance().getF1OTRADE_SHOW();
		String firstKey = keys[0];
		String firstValue = f1oTradeMap.get(firstKey);

		tradeType = new OrderParam(firstKey, firstValue, 0);
		condition = FOOrderExecutor.Condition.ROD;
	}

	@Override
	protected void setHotKey1View(View view) {
		((TextView) view).setText(messageLookup.getMessage("SELDAREX_FUTURES_HOTKEY1_TITLE", "未平倉查詢"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getCurrentItem() != null) {
					if (querying) {
						ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
						return;
					}
					// Set before sending and cleared by the handler or by onDisconnect, so a
					// second tap meanwhile only shows a toast.
					querying = true;
					final UserDetailInfo userDetail = getTradeAccount();
					final long timeDiff = NetworkManager.getInstance().getServerTimeDiff();
					final String codeString = getAccountId();
					TradeInfo tradeInfo = new TradeInfo();
					tradeInfo.setStockId(orderParam.fullCode);
					tradeInfo.setOrderNo("");
					tradeInfo.setSide("");
					final String request = OrderRequestBuilder2.buildF3083Request(userDetail.getBid(), userDetail.getAc(), timeDiff, codeString,
							userInfo, tradeInfo);
					final String wtmsgRequest = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), userDetail.getBid(),
							userDetail.getAc(), "Y", request);
					requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), wtmsgRequest,
							getTelegramCallback());
				} else {
					handler.sendMessage(handler.obtainMessage(23, "SELDAREX_EMPTY_CODE"));
				}
			}
		});
		Drawable pml = getResources().getDrawable(DrawableRes.ic_seldarex_unclose_position);
		((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(pml, null, null, null);
	}

	@Override
	protected void setHotKey2View(View view) {
		((TextView) view).setText(messageLookup.getMessage("SELDAREX_FUTURES_HOTKEY2_TITLE", "權益數"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (querying) {
					ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
					return;
				}
				querying = true;
				if (getCurrentItem() != null && fullMarket) {
					queryTradeTime2(getCurrentItem(), productCode, "03", new Listener() {
						@Override
						public void onMessage(TelegramResponse response) {
							if (viewDestroyed) {
								return;
							}
							if (response.isSuccess()) {
								String result = ParserTelegram.decodeText(response.rawData);
								if (!TextUtils.isEmpty(result)) {
									// The reply is stored in the shared sessionInfo, which
									// createOrderTask reads later; a reply "A,P" on a trading day
									// gives trade type "1".
									sessionInfo = result.split(",");
									if (isTradingDayFlag()) {
										String tradeTypeCode = sessionInfo[1].equals("P") ? "1" : "0";
										sendAccountQuery(tradeTypeCode);
									} else {
										sendAccountQuery("0");
									}
								} else {
									sendAccountQuery("0");
								}
							} else {
								sendAccountQuery("0");
							}
						}

						@Override
						public void onDisconnect() {
							ToastUtil.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
							sendAccountQuery("0");
						}
					});
				} else {
					sendAccountQuery("0");
				}
			}
		});
		Drawable pml = getResources().getDrawable(DrawableRes.ic_seldarex_equity_numbers);
		((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(pml, null, null, null);
	}

	@Override
	protected void setHotKey3View(View view) {
		((TextView) view).setText(messageLookup.getMessage("SELDAREX_FUTURES_HOTKEY3_TITLE", "沖銷查詢"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentItem() != null) {
					if (querying) {
						ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
						return;
					}
					querying = true;
					final UserDetailInfo userDetail = getTradeAccount();
					final long timeDiff = NetworkManager.getInstance().getServerTimeDiff();
					final String codeString = getAccountId();
					TradeInfo tradeInfo = new TradeInfo();
					tradeInfo.setStockId(orderParam.fullCode);
					tradeInfo.setOrderNo("");
					tradeInfo.setSide("");
					final String request = OrderRequestBuilder2.buildF3184Request(userDetail.getBid(), userDetail.getAc(), timeDiff, codeString,
							userInfo, tradeInfo);
					final String wtmsgRequest = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), userDetail.getBid(),
							userDetail.getAc(), "Y", request);
					requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), wtmsgRequest,
							getTelegramCallback());

				} else {
					handler.sendMessage(handler.obtainMessage(23, "SELDAREX_EMPTY_CODE"));
				}
			}
		});
		Drawable pml = getResources().getDrawable(DrawableRes.ic_seldarex_offset);
		((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(pml, null, null, null);
	}

	@Override
	protected SeldaRexView createBottomInfoView() {
		// The bottom panel of this page is a SeldaRexBottomInfoView.
		return new SeldaRexBottomInfoView(getActivity());
	}

	@Override
	protected TelegramRequestTimer.RequestParams createTimerRequest(STKItem stkItem) {
		// Timer request for the product code; the market slot carries the month display code of
		// the selected item, or "" when nothing was selected, with empty price and quantity and
		// order flag "0".
		TelegramRequestTimer.RequestParams params = new TelegramRequestTimer.RequestParams();

		params.code = getAccountId();
		String month;
		if (selectedInfo != null) {
			month = selectedInfo.displayCode;
		} else {
			TradeUtility.getInstance().formatName(stkItem.code);
			month = "";
		}
		params.market = month;
		params.price = "";
		params.quantity = "";
		params.orderFlag = "0";

		return params;
	}

	@Override
	protected ExecutorParams createOrderTask(UserInfo userInfo, STKItem item, Price targetPrice, int orderAmount, int orderType,
			boolean delete) {
		SeldaRexMarket market = SeldaRexMarket.fromCode(item.marketType);
		ExecutorParams params = new ExecutorParams(userInfo, getTradeAccount(), item, targetPrice, market);
		params.optionOrder = orderParam;
		// Display code "0" is used whenever the product is not full-market or the trading-day flag
		// is off, so sessionInfo is only read in the other branch.
		if (!fullMarket || !isTradingDayFlag()) {
			orderParam.displayCode = "0";
		} else {
			// Reads the second field of the session-type reply stored by the hot key 2 query;
			// sessionInfo must already hold at least two entries when a full-market product is
			// ordered on a trading day.
			orderParam.displayCode = (sessionInfo[1].equals("P")) ? "1" : "0";
		}

		// The same mapping as getActionText: types 1 and 2 are buy.
		params.side = (orderType == 1 || orderType == 2) ? "B" : "S";
		if (delete) {
			params.tag = seldaRexHelper.collectOrderIds(params.side, targetPrice).split(",")[orderAmount];
			if (targetPrice == null) {
				params.note = seldaRexHelper.collectReportKeys(params.side).split(",")[orderAmount];
			} else {
				params.note = targetPrice.joinDeleteParams(params.side).split(",")[orderAmount];
			}
		} else {
			// A new order's quantity, which the executor sends as the order volume.
			params.remark = String.valueOf(orderAmount);
		}
		// Uses the selected condition, or IOC when the price is a market price.
		params.condition = getCondition(targetPrice);
		params.orderParam = tradeType;
		return params;
	}

	/**
	 * Returns the selected condition unless the price is a market price; FOK with price "M" gives
	 * IOC.
	 */
	private Condition getCondition(Price market) {
		Condition con = condition;
		if (isMarketPrice(market)) {
			con = Condition.IOC;
		}
		return con;
	}

	private boolean isMarketPrice(Price price) {
		// A missing price is never a market price; only "M" and "N" are.
		if (price == null) {
			return false;
		}
		return price.price.equals("M") || price.price.equals("N");
	}

	@Override
	public void onDestroyView() {
		// Closes a visible account popup so that it does not outlive the view.
		super.onDestroyView();
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
	}

	private OptionOrder buildOrderParam(STKItem stkItem) {
		// Builds the order template: the code list comes from config key "03_Code" for market type
		// "03" and "04_Code" otherwise. The year passed in is the first four characters of the
		// session key as an integer, and the code loses a leading "*", so "*X1" becomes "X1".
		final String marketType = stkItem.marketType;
		final String configKey = (marketType.equals("03")) ? "03_Code" : "04_Code";
		final String[] codes = AppConfigHelper.getConfig(activity).getProperty(configKey).split(",");
		final long eTime = AppConfigHelper.getServerTime();

		final String key = NetworkManager.getInstance().getSessionKey();
		final int currentYear = Integer.parseInt(key.substring(0, 4));

		String productCode = (stkItem.code.startsWith("*")) ? stkItem.code.substring(1) : stkItem.code;

		OptionOrder order = new OptionOrder(productCode, stkItem.marketType, codes, eTime, currentYear);
		order.setDecimalPlaces(stkItem.futureDV);
		order.parseTarget();
		return order;
	}

	@Override
	protected void onPriceListReady(STKItem stkItem, List<Price> prices) {
		// Each price list rebuilds orderParam and recomputes fullMarket from the product code.
		// When resetOrderCondition is set, both selectors return to their first entries on the UI
		// thread.
		orderParam = buildOrderParam(stkItem);
		fullMarket = isFullMarketProduct(productCode, BestFive.modeSecond);
		if (resetOrderCondition) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					orderTypeView.setTradeTypeSelection(0);
					orderTypeView.setOrderTypeSelection(0);
				}
			});
		}
	}

	/**
	 * 從Bundle讀取FODATA，並依此建立對應的搜尋項目。
	 * 
	 * @param savedState
	 *            保存的Bundle物件
	 * @return FODATA字串陣列，沒有時返回null。
	 */
	@Override
	protected String[] restoreAccountTitles(Bundle savedState) {
		// FODATA holds the product code at index 0 and the month display code at index 1. From
		// them it rebuilds the stock code, with the "*" prefix for full-market products, and the
		// search item the dialog preselects.
		savedTitles = savedState.getStringArray("FODATA");
		if (savedTitles != null) {
			productCode = savedTitles[0];
			currentStockCode = app.util.BaseFragment.appendDateCode(savedTitles[0], savedTitles[1]);
			if (isFullMarketProduct(productCode, BestFive.modeSecond) && !currentStockCode.startsWith("*")) {
				currentStockCode = "*" + currentStockCode;
			}
			selectedInfo = new SeldaRexSearchDialog.SearchItem();
			selectedInfo.code = currentStockCode;
			selectedInfo.key = productCode;
			selectedInfo.displayCode = savedTitles[1];
			selectedInfo.displayName = app.util.BaseFragment.toDateCode(selectedInfo.displayCode);
		}
		return savedTitles;
	}

	@Override
	public void onItemSelected2(STKItem orderItem, FinanceListHelper.FinanceListItem selectedItem) {
		// Updates the category, name and stored search item before the base class handles the
		// selection, so that the search dialog shows this item when the page is shown again.
		productCode = selectedItem.category;
		SeldaRexHelper.marketCodeSecond = productCode;
		productName = selectedItem.subCategory;
		// 記錄下選取的項目，這樣在放回頁面時才能設置到SearchDialog
		selectedInfo = new SeldaRexSearchDialog.SearchItem();
		selectedInfo.code = selectedItem.code;
		selectedInfo.key = selectedItem.category;
		selectedInfo.groupName = selectedItem.subCategory;
		selectedInfo.displayCode = selectedItem.alias;
		selectedInfo.displayName = app.util.BaseFragment.toDateCode(selectedItem.alias);

		super.onItemSelected2(orderItem, selectedItem);
	}
}
