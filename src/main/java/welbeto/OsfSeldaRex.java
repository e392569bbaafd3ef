/*
 * Drives an overseas-futures trading screen: it loads the ELIST exchange and product catalog at
 * creation, downloading it only when the static loaded flag is false, and then resolves the
 * current product and replays deferred queries in restoreAfterEList. Setting a stock item derives
 * the settlement month, exchange code, search condition, catalog entry and trade market that later
 * feed order tasks, confirmation text and account queries. Three hot keys send account queries to
 * the TP server, and osfTelegramCallback maps each reply's function ID to message code 1, 2 or 3.
 * uiHandler3 turns those codes into popup pages, toasts and dialogs. onSaveInstanceState and
 * onCreate round-trip the selection state through a Bundle.
 */
package welbeto;

import app.alert.AlertDialogUtil;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.dialog.DialogHelper;
import app.prefs2.DebugLog;
import app.settings.ColorRes;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.seldarex.finance.OsfOrderConditionView;
import app.seldarex.finance.SeldaRexBottomInfoView;
import app.welbeto.CurrencyOrderParser;
import app.welbeto.SimpleOrderParser;
import app.welbeto.StockOrderParser;
import app.telegram.QueryBuilder;
import app.util.AlertToast;
import cyrenor.BaseSeldaRexFragment;
import cyrenor.TelegramRequestTimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockKey;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class OsfSeldaRex extends BaseSeldaRexFragment {

	/**
	 * Filled in onCreate by splitting the SELDAREX_OSF_COMMAND setting on commas; the popups'
	 * "more" button passes it with index 0, 1 or 2 to showAccountDetail. An empty setting yields a
	 * one-element array holding an empty string.
	 */
	protected String[] osfCommands = null;
	protected com.drateto.securities.object.Message messageResource;
	EOCatalogManager eListManager;
	protected ArrayList<EOSubCatalog> eList;
	/**
	 * Set by restoreAccountTitles when titles arrive before the catalog is loaded;
	 * restoreAfterEList then replays queryRangeProducts with savedTitles and clears the flag.
	 */
	protected boolean waitingForEList = false;
	private String tradeMarketCode;
	private String tradeMarketName;
	private String exchangeCode;
	private String settlementMonth;
	/**
	 * Set only by the price-type spinner listener from createOrderView; it becomes the order's
	 * markCode and the type line of the confirmation text.
	 */
	private String orderPriceType;
	private EOSubCatalog.Entry currentProductItem;
	protected OsfSearchWindow.SearchItem osfSearchCondition;
	private OsfSearchWindow.TradeMarketInfo tradeMarketInfo;
	/**
	 * Set by onBuyLimitOrder; the next buildConfirmText shows the market-price label instead of
	 * orderPriceType and clears the flag. It also survives instance-state saving.
	 */
	private Boolean isOnFlagOrderClick = false;
	OsfOrderConditionView dayTradeConditionView;
	/**
	 * This field and the next are only filled from saved state in onCreate (entry name and parent
	 * code); restoreAfterEList uses them after a recycle to look the entry up again.
	 */
	private String currentProductIdCode = "";
	private String currentProductCode = "";
	/**
	 * -1 means nothing to restore; 0 or 1 is a saved day-trade checkbox state. onOrderViewsReady
	 * applies it once and resets it to -1.
	 */
	private int dayTradeState = -1;

	/**
	 * Dispatches on msg.what: 1 to 3 render account popups from a parser payload, 8 shows a toast
	 * and 23 a dialog from a String payload, and 10 resends the pending stock query. Any other
	 * code, such as 0 from an unrecognised reply, is ignored. The no-argument Handler binds to the
	 * looper of the thread that constructs the fragment, so network listeners post here instead of
	 * touching views.
	 */
	protected Handler uiHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Clearing querying on every message, including toasts and resends, is what releases
			// the hot keys for their next query.
			querying = false;
			int msgType = msg.what;
			SeldaRexBaseParser parser = null;
			Object obj = msg.obj;
			// The parser stays null for String payloads (codes 8 and 23), and the page renderers
			// dereference it, so codes 1 to 3 must carry a parser.
			if (obj instanceof SeldaRexBaseParser) {
				parser = (SeldaRexBaseParser) msg.obj;
			}

			switch (msgType) {
			case 1:
				showPageOne(parser);
				break;
			case 2:
				showPageTwo(parser);
				break;
			case 3:
				showPageThree(parser);
				break;
			case 8:
				ToastUtil.makeMessage(activity, (String) msg.obj).show();
				break;
			case 10:
				resendPendingStock();
				break;
			case 23:
				DialogHelper.create(activity, (String) msg.obj).show();
				break;
			}
		}
	};

	/**
	 * Hook that lets a subclass claim a reply; returning true makes osfTelegramCallback skip its
	 * default error and page handling.
	 */
	protected boolean handleCustomResponse(TelegramResponse response) {
		return false;
	}

	@Override
	protected String buildConfirmText(STKItem stockItem, Price priceItem,
			int orderType, int count, boolean isCancel) {
		// A new order (price row present, not a cancel) gets a multi-line summary: account,
		// exchange, product, settlement month, side, price type, day-trade flag, price and lots.
		// Every other case gets a one-line cancel summary with deletable counts. This branch needs
		// currentProductItem and dayTradeConditionView to be set already.
		StringBuffer confirmText = new StringBuffer();
		if (priceItem != null && !isCancel) {
			confirmText.append("確認下列下單資料：");
			confirmText.append("\r\n");
			confirmText.append("帳　號：");
			confirmText.append(getAccountText());
			confirmText.append("\r\n");
			confirmText.append("交易所：");
			confirmText.append(tradeMarketName);
			confirmText.append("\r\n");
			confirmText.append("商　品：");
			confirmText.append(currentProductItem.type);
			confirmText.append("\r\n");
			confirmText.append("履約月：");
			confirmText.append(settlementMonth);
			confirmText.append("\r\n");
			confirmText.append(buildBuySellText(orderType, isCancel));
			confirmText.append("\r\n");
			confirmText.append("類別：");
			// The market-price label wins only once; the flag is reset immediately so the next
			// confirmation falls back to orderPriceType.
			confirmText.append(this.isOnFlagOrderClick ? "市價" : this.orderPriceType);
			confirmText.append("\r\n");
			isOnFlagOrderClick = false;
			confirmText.append("當沖：");
			confirmText.append(dayTradeConditionView.isDayTradeChecked() ? "是" : "否");
			confirmText.append("\r\n");

			confirmText.append("價格：");
			// Fraction-quoted products, judged by cBuy, have their price reformatted through
			// formatFraction and parsed into a StockKey. The code part is printed, followed by
			// market/symbol only when the key is complete. Any exception falls back to the row's
			// displayPrice.
			if (AppConfigHelper.isFraction(stockItem.cBuy)
					&& !priceItem.price.equals("M")) {
				// 市參不自動轉換價格
				try {
					String formatPrice = PriceFormatUtils.formatFraction(
							activity, priceItem.price,
							stockItem.cBuy);
					StockKey stockKey = new StockKey(formatPrice);
					confirmText.append(stockKey.code);

					if (!TextUtils.isEmpty(stockKey.code)) {
						confirmText.append("　");
					}
					if (stockKey.isComplete()) {
						confirmText.append(stockKey.market);
						confirmText.append("/");
						confirmText.append(stockKey.symbol);
					}
				} catch (Exception e) {
					e.printStackTrace();
					confirmText.append(priceItem.displayPrice);
				}
				confirmText.append("\r\n");
			} else {
				confirmText.append(priceItem.displayPrice);
				confirmText.append("\r\n");
			}

			confirmText.append("數量：");
			confirmText.append(count);
			confirmText.append("口");
			confirmText.append("\r\n");
		} else {
			// Only orderType 2 is labelled as buying with report key "B"; every other type is
			// treated as selling with "S".
			CharSequence t = orderType == 2 ? "買進" : "賣出";
			String type = orderType == 2 ? "B" : "S";
			confirmText.append(stockItem.name);
			confirmText.append("　");
			confirmText.append(t);
			confirmText.append("　");
			if (priceItem == null) {

				// With no price row, the deletable count is the number of comma-separated report
				// keys: "a,b,c" gives 3, and an empty string gives 0.
				String reportKeys = seldaRexHelper.collectReportKeys(type);
				int qty = TextUtils.isEmpty(reportKeys) ? 0 : reportKeys.split(",").length;
				confirmText.append("可刪口數");
				confirmText.append("　");
				confirmText.append(qty);
			} else {
				confirmText.append(priceItem.price);
				confirmText.append("　");
				// effectiveCount counts the side's reports on this price row, while allowDelCount
				// counts its book numbers; both go on a second line.
				int effectiveCount = priceItem.getReports(type).size();
				int allowDelCount = priceItem.countBookNos(type);
				confirmText.append("\n");
				confirmText.append("有效筆數");
				confirmText.append(effectiveCount);
				confirmText.append("　");
				confirmText.append("可刪口數");
				confirmText.append(allowDelCount);
			}
		}
		return confirmText.toString();
	}

	/**
	 * Renders the code-1 reply into a popup anchored to hot key 1. Item 0 fills the first row and
	 * item 1, when present, fills the second; each row has its order type, computed price and a
	 * sign-coloured sessionCode. Nothing is shown once the fragment is detached or its view
	 * destroyed.
	 */
	protected void showPageOne(SeldaRexBaseParser wTmsgParserItem) {
		if (!isAdded() || viewDestroyed) {
			return;
		}
		int screenWidth = getScreenWidth();
		View contentView = inflateFunctionView(
				LayoutIds.seldarex_accounts_osf_function1, 0);
		TextView hotKeyView = (TextView) rootView
				.findViewById(ViewIds.seldarex_main_content_top_hot_key_section)
				.findViewById(ViewIds.seldarex_top_hotkey1);

		TextView r1c2 = (TextView) contentView
				.findViewById(ViewIds.tetxview_r1c2);
		DratetoTextView r1c3 = (DratetoTextView) contentView
				.findViewById(ViewIds.tetxview_r1c3);
		TextView r1c4 = (TextView) contentView
				.findViewById(ViewIds.tetxview_r1c4);

		STKItem stockItem = getCurrentItem();
		// The plain cell's text size becomes the default for both price cells, so computePriceText
		// can restore it after enlarging a fractional price.
		final float textSize = r1c2.getTextSize();
		r1c3.setSTKItem(stockItem);
		r1c3.setStkItemKey("SIMPLE_PRICE_TEXT");
		r1c3.setTextSize(textSize);

		TextView r2c2 = (TextView) contentView
				.findViewById(ViewIds.tetxview_r2c2);
		DratetoTextView r2c3 = (DratetoTextView) contentView
				.findViewById(ViewIds.tetxview_r2c3);
		TextView r2c4 = (TextView) contentView
				.findViewById(ViewIds.tetxview_r2c4);
		r2c3.setSTKItem(stockItem);
		r2c3.setStkItemKey("SIMPLE_PRICE_TEXT");
		r2c3.setTextSize(textSize);

		r1c4.setTextColor(activity.getResources().getColor(ColorRes.white));
		r2c4.setTextColor(activity.getResources().getColor(ColorRes.white));

		// Page one reads item 0 whenever the count is positive, and item 1 only when a second row
		// exists.
		if (wTmsgParserItem.getCount() > 0) {
			StockOrderParser.StockOrderResult data = (StockOrderParser.StockOrderResult) wTmsgParserItem
					.getItem(0);

			String marketCode = computePriceText(data, stockItem, r1c3, textSize);
			r1c2.setText(seldaRexHelper.formatPrice(data.orderType));
			r1c3.setText(seldaRexHelper.formatPrice(marketCode));
			r1c4.setText(seldaRexHelper.formatPrice(data.sessionCode));

			// An empty sessionCode counts as "0" and keeps the white colour; positive turns red
			// and negative green, so "-1.5" is green. Non-numeric text makes the BigDecimal
			// constructor throw NumberFormatException.
			BigDecimal dev = new BigDecimal(TextUtils.isEmpty(data.sessionCode) ? "0" : data.sessionCode);
			if (dev.floatValue() > 0) {
				r1c4.setTextColor(activity.getResources().getColor(
						ColorRes.red));
			} else if (dev.floatValue() < 0) {
				r1c4.setTextColor(activity.getResources().getColor(
						ColorRes.green));
			}
			r1c4.setText(seldaRexHelper.formatPrice(data.sessionCode));

			if (wTmsgParserItem.getCount() > 1) {
				StockOrderParser.StockOrderResult data2 = (StockOrderParser.StockOrderResult) wTmsgParserItem
						.getItem(1);

				marketCode = computePriceText(data2, stockItem, r2c3, textSize);
				r2c2.setText(seldaRexHelper.formatPrice(data2.orderType));
				r2c3.setText(seldaRexHelper.formatPrice(marketCode));
				r2c4.setText(seldaRexHelper.formatPrice(data2.sessionCode));

				dev = new BigDecimal(TextUtils.isEmpty(data2.sessionCode) ? "0" : data2.sessionCode);
				if (dev.floatValue() > 0) {
					r2c4.setTextColor(activity.getResources().getColor(
							ColorRes.red));
				} else if (dev.floatValue() < 0) {
					r2c4.setTextColor(activity.getResources().getColor(
							ColorRes.green));
				}
				r2c4.setText(seldaRexHelper.formatPrice(data2.sessionCode));
			}
		}
		// The new tooltip replaces popupDialog; its width is the screen width minus the 50 px
		// margin from getScreenWidth.
		popupDialog = showHotKeyTooltip(activity, contentView, hotKeyView, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * getRealMetrics measures the full display including system bars; for example, 1080 px wide
	 * gives 1030.
	 */
	protected int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels - 50;
	}

	// Inflates a hot key popup whose "more" button opens the OSF command menu at the given index
	protected View inflateFunctionView(int layoutId, final int commandIndex) {
		View contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		// The layout must contain a view with ViewIds.more; commandIndex is captured so each page
		// opens its own command entry.
		contentView.findViewById(ViewIds.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDetail(osfCommands, commandIndex);
			}
		});
		return contentView;
	}

	@Override
	protected boolean isMessageForCurrentOrder(ActiveMessage newMessage) {
		// Every active message is accepted as belonging to the current order.
		return true;
	}

	/**
	 * Renders the code-2 reply into a table popup for hot key 2. Each item adds an inflated row of
	 * six text cells, each given a fifth of the usable width, followed by a 2 dp divider with 10
	 * dp margins. The placeholder row and its divider are hidden only when at least one item
	 * exists.
	 */
	protected void showPageTwo(SeldaRexBaseParser wTmsgParserItem) {
		if (!isAdded() || viewDestroyed) {
			return;
		}
		int screenWidth = getScreenWidth();
		View contentView = inflateFunctionView(
				LayoutIds.seldarex_accounts_osf_function2, 1);
		TextView hotKeyView = (TextView) rootView
				.findViewById(ViewIds.seldarex_main_content_top_hot_key_section)
				.findViewById(ViewIds.seldarex_top_hotkey2);

		TableLayout tableView = (TableLayout) contentView
				.findViewById(ViewIds.tablelayout01);
		TableRow emptyTableRow = (TableRow) tableView
				.findViewById(ViewIds.empty_row_item);
		View emptyDivider = tableView
				.findViewById(ViewIds.empty_row_item_divider);

		int count = wTmsgParserItem.getCount();
		// For example, a usable width of 1030 px gives 206 px per cell.
		int colWidth = screenWidth / 5;
		if (count > 0) {
			emptyTableRow.setVisibility(View.GONE);
			emptyDivider.setVisibility(View.GONE);
			for (int i = 0; i < count; i++) {
				View dataView = activity
						.getLayoutInflater()
						.inflate(
								LayoutIds.seldarex_accounts_dummy_page2_subitem_view,
								null);
				TextView r1c1 = (TextView) dataView
						.findViewById(ViewIds.tetxview_r1c1_1);
				TextView r2c1 = (TextView) dataView
						.findViewById(ViewIds.tetxview_r1c1_2);
				TextView r1c2 = (TextView) dataView
						.findViewById(ViewIds.tetxview_r1c2);
				TextView r1c3 = (TextView) dataView
						.findViewById(ViewIds.tetxview_r1c3);
				TextView r1c4 = (TextView) dataView
						.findViewById(ViewIds.tetxview_r1c4);
				TextView r1c5 = (TextView) dataView
						.findViewById(ViewIds.tetxview_r1c5);
				r1c4.setTextColor(Color.WHITE);

				CurrencyOrderParser.CurrencyOrderResult data = (CurrencyOrderParser.CurrencyOrderResult) wTmsgParserItem
						.getItem(i);
				r1c1.setText(seldaRexHelper.defaultDash(data.currencyCode));
				r2c1.setText(seldaRexHelper.defaultDash(data.currencyName()));
				r1c2.setText(seldaRexHelper.formatPrice(data.accountNo));
				r1c3.setText(seldaRexHelper.formatPrice(data.stockCode));
				r1c4.setText(seldaRexHelper.formatPrice(data.orderStatus));
				r1c5.setText(seldaRexHelper.formatPrice(data.orderNo));

				// The rows are inflated with a null parent, so these widths take effect when each
				// row is added to the table below.
				r1c1.getLayoutParams().width = colWidth;
				r2c1.getLayoutParams().width = colWidth;
				r1c2.getLayoutParams().width = colWidth;
				r1c3.getLayoutParams().width = colWidth;
				r1c4.getLayoutParams().width = colWidth;
				r1c5.getLayoutParams().width = colWidth;

				TextView dataDivider = new TextView(activity);

				LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) DisplayUtil.dpToPx(2f, activity));
				divParams.topMargin = (int) DisplayUtil.dpToPx(10f, activity);
				divParams.bottomMargin = (int) DisplayUtil.dpToPx(10f, activity);

				// Opaque grey given as ARGB, with alpha 0xFF.
				ColorDrawable divider = new ColorDrawable(0xFF586062);
				dataDivider.setBackground(divider);

				tableView.addView(dataView);
				tableView.addView(dataDivider, divParams);
			}
		}
		popupDialog = showHotKeyTooltip(activity, contentView, hotKeyView, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Renders the code-3 reply for hot key 3 using only item 0: its status, and its remark
	 * coloured by sign the same way as page one.
	 */
	protected void showPageThree(SeldaRexBaseParser wTmsgParserItem) {
		if (!isAdded() || viewDestroyed) {
			return;
		}

		int screenWidth = getScreenWidth();
		View contentView = inflateFunctionView(
				LayoutIds.seldarex_accounts_osf_function3, 2);
		TextView hotKeyView = (TextView) rootView
				.findViewById(ViewIds.seldarex_main_content_top_hot_key_section)
				.findViewById(ViewIds.seldarex_top_hotkey3);

		if (wTmsgParserItem.getCount() > 0) {
			TextView r1c1 = (TextView) contentView
					.findViewById(ViewIds.tetxview_r1c1);
			TextView r1c2 = (TextView) contentView
					.findViewById(ViewIds.tetxview_r1c2);
			r1c2.setTextColor(Color.WHITE);

			SimpleOrderParser.SimpleOrderResult data = (SimpleOrderParser.SimpleOrderResult) wTmsgParserItem
					.getItem(0);
			r1c1.setText(seldaRexHelper.defaultDash(data.status));
			r1c2.setText(seldaRexHelper.formatPrice(data.remark));

			BigDecimal dev = new BigDecimal(TextUtils.isEmpty(data.remark) ? "0" : data.remark);
			if (dev.floatValue() > 0) {
				r1c2.setTextColor(activity.getResources().getColor(
						ColorRes.red));
			} else if (dev.floatValue() < 0) {
				r1c2.setTextColor(activity.getResources().getColor(
						ColorRes.green));
			}
		}

		popupDialog = showHotKeyTooltip(activity, contentView, hotKeyView, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Searches in two levels: first the sub-catalog whose code equals the item's I_E2 tag, then
	 * the entry in it whose name equals the I_1 tag. The first match is stored in
	 * currentProductItem and returned. A null item, an unloaded catalog or no match returns null
	 * and leaves currentProductItem unchanged.
	 */
	private EOSubCatalog.Entry findFundProductItem(STKItem stockItem) {
		if ((stockItem != null) && (eList != null)) {

			DebugLog.log("fundProductItem() == " + stockItem.code);

			// 確認所使用的號碼為陣列中的代碼
			String productCode = stockItem.specialTag.getString("I_E2");
			String productName = stockItem.specialTag.getString("I_1");

			Iterator<EOSubCatalog> iterator = eList.iterator();
			while (iterator.hasNext()) {
				EOSubCatalog subCatalog = iterator.next();
				String code = subCatalog.code;
				if (code.equals(productCode)) {
					// value 為商品資訊
					Iterator<Map.Entry<String, EOSubCatalog.Entry>> iterator2 = subCatalog.entries.entrySet()
							.iterator();
					while (iterator2.hasNext()) {
						Map.Entry<String, EOSubCatalog.Entry> element = iterator2.next();
						String key = element.getKey();
						EOSubCatalog.Entry pcode = element.getValue();
						if (pcode.name.equals(productName)) {
							currentProductItem = pcode;
							return pcode;
						}
					}
				}
			}
		}

		return null;
	}

	private void restoreAfterEList() {
		DebugLog.log("OsfSeldaRex.initialMarket() == wait4DownloadEList : "
				+ waitingForEList + ", isRecycle : " + recycled);

		// eList is refreshed from the manager before any lookup or replay below uses the catalog.
		eList = eListManager.getOrCreateEntries("ELIST");
		if (waitingForEList) {
			queryRangeProducts(savedTitles);
			waitingForEList = false;
		}

		// After a recycle, the entry is found again from the codes saved in onCreate, and the
		// stock query held back by resendPendingStock is sent now that the catalog is loaded.
		if (recycled) {
			DebugLog.log("Restore currentProdcutItem == " + currentProductCode
					+ ", " + currentProductIdCode);

			EOSubCatalog subCatalog = eListManager.findSubCatalog(currentProductCode);
			if (subCatalog != null) {
				currentProductItem = subCatalog.findByName(currentProductIdCode);
			}

			DebugLog.log("Restore currentProdcutItem == "
					+ (currentProductItem == null ? "{null}"
							: currentProductItem.parentCode));

			resendPendingStock();
		}
	}

	/**
	 * Rescans only when no market is stored or the item's I_E2 code differs. If no sub-catalog
	 * matches, the previous market name, code and info are kept. It does nothing until the catalog
	 * is loaded.
	 */
	private void updateTradeMarket(STKItem stockItem) {
		if (eList == null) {
			return;
		}

		String marketCode = stockItem.specialTag.getString("I_E2");
		if (TextUtils.isEmpty(this.tradeMarketCode) || !this.tradeMarketCode.equals(marketCode)) {

			Iterator<EOSubCatalog> iterator = eList.iterator();
			while (iterator.hasNext()) {
				EOSubCatalog subCatalog = iterator.next();
				String code = subCatalog.code;
				if (!code.equals(marketCode)) {
					continue;
				}

				this.tradeMarketCode = code;
				this.tradeMarketName = subCatalog.name;
				this.tradeMarketInfo = new OsfSearchWindow.TradeMarketInfo(tradeMarketName, tradeMarketCode);
				break;
			}
		}
	}

	/**
	 * Replaces the tick table for the item's market type with one range "0,99999,step". The step
	 * is cSell (multiplied by cBuy when cBuy is tradable), normalised through Float, and then
	 * divided by cBuy with NumberUtil.divide.
	 */
	private void updateTickInfo(STKItem item) {
		String buy = item.cSell;
		String sell = item.cBuy;
		if (AppConfigHelper.isTradable(sell)) {
			buy = NumberUtil.multiply(item.cSell, sell);
			// Only all-zero fractions are dropped: "12.000" becomes "12", while "12.50" is kept.
			if (buy.matches("^\\d+\\.[0]+$")) {
				buy = buy.substring(0, buy.indexOf("."));
			}
		}
		if (!TextUtils.isEmpty(buy)) {
			// The Float round-trip turns "5" into "5.0" and then "5" after the strip, and "2.50"
			// into "2.5". A non-numeric value throws NumberFormatException.
			buy = String.valueOf(Float.valueOf((buy)).floatValue());
			if (buy.matches("^\\d+\\.[0]+$")) {
				buy = buy.substring(0, buy.indexOf("."));
			}
		}
		TickInfoUtil.getInstance().removeTicks(item.marketType,
				TickType.fromCode(item.marketType));
		String tick = "0,99999," + NumberUtil.divide(buy, sell);
		TickInfoUtil.getInstance().putTicks(item.marketType, tick,
				TickType.fromCode(item.marketType));
	}

	@Override
	protected void setCurrentItem(STKItem stockItem) {
		super.setCurrentItem(stockItem);
		final boolean actionSuccess;
		// actionSuccess is true only when the item allows both trading and day trading; otherwise
		// a toast explains why, using the item's trade message or the no-day-trade text.
		if (!stockItem.isOsfDayTrade() || !stockItem.isOsfCanBeTraded()) {
			StringBuilder builder = new StringBuilder();
			builder.append(stockItem.name).append("　");
			if (!stockItem.isOsfCanBeTraded()) {
				builder.append(stockItem.getOsfTradeMessage()[1]);
			} else if (!stockItem.isOsfDayTrade()) {
				builder.append("不可當沖！");
			}
			Message message = uiHandler3.obtainMessage(8, builder.toString());
			uiHandler3.sendMessage(message);
			actionSuccess = false;
		} else {
			actionSuccess = true;
		}

		// Re-selecting the item that already has a search condition keeps all derived state; only
		// the toast above runs.
		if (osfSearchCondition != null && osfSearchCondition.code.equals(stockItem.code)) {
			return;
		}

		osfSearchCondition = new OsfSearchWindow.SearchItem();
		String tradingCode = stockItem.code;
		// The settlement month also becomes the search item's name and the timer request's market
		// field. Hot keys 1 and 3 send it in their queries.
		settlementMonth = app.util.BaseFragment.lastExpiryDigits(tradingCode);
		exchangeCode = stockItem.specialTag.getString("I_E2");

		osfSearchCondition = new OsfSearchWindow.SearchItem();
		osfSearchCondition.code = stockItem.code;
		osfSearchCondition.dealPrice = stockItem.deal;
		osfSearchCondition.yesterdayClose = stockItem.yClose;
		osfSearchCondition.buyPrice = stockItem.cBuy;
		osfSearchCondition.marketType = stockItem.marketType;
		osfSearchCondition.name = settlementMonth;
		osfSearchCondition.extras = stockItem.specialTag;
		osfSearchCondition.osfDayTrade = actionSuccess;

		// The catalog is only searched again when no entry is resolved or the exchange code or
		// product name changed.
		if (currentProductItem == null || !currentProductItem.parentCode
				.equals(stockItem.specialTag.getString("I_E2"))
				|| !stockItem.specialTag.get("I_1").equals(currentProductItem.name)) {
			findFundProductItem(stockItem);
		}
		// Runs even when the lookup above fails; it returns early on its own if the catalog is not
		// loaded.
		updateTradeMarket(stockItem);
	}

	@Override
	protected void onItemLoaded(STKItem stockItem) {
		// Do nothing
	}

	/**
	 * Routed through message code 23 so the dialog is built by uiHandler3.
	 */
	public void sendErrorMessage(String msg) {

		Message message = uiHandler3.obtainMessage(23, msg);
		uiHandler3.sendMessage(message);
	}

	/**
	 * Opens the product search window. Confirming copies the chosen market, entry and search item
	 * into the fields that setCurrentItem normally derives, then subscribes to the chosen code. A
	 * true result makes the window show the current item with the stored condition.
	 */
	@Override
	public void onClearCurrentAccount(String account) {
		final OsfSearchWindow searchWindow = new OsfSearchWindow(getContext(), eListManager,
				new OsfSearchWindow.SearchCallback() {
					@Override
					public void onBack() {
					}

					@Override
					public void onConfirm(OsfSearchWindow.TradeMarketInfo marketInfo,
							EOSubCatalog.Entry productItem, OsfSearchWindow.SearchItem searchItem,
							STKItem stockItem) {
						currentStockCode = stockItem.code;
						settlementMonth = searchItem.name;
						tradeMarketInfo = marketInfo;
						currentProductItem = productItem;
						osfSearchCondition = searchItem;
						tradeMarketCode = marketInfo.code;
						tradeMarketName = marketInfo.name;
						exchangeCode = productItem.parentCode;

						subscribeStock(currentStockCode);
					}
				});
		searchWindow.setResultListener(new OsfSearchWindow.ResultListener() {
			@Override
			public void onResult(boolean result) {
				if (result) {
					searchWindow.showStock(getCurrentItem(), osfSearchCondition);
				}
			}
		});
		searchWindow.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The entry is saved by parent code and name, which onCreate reads back for
		// restoreAfterEList.
		if (currentProductItem != null) {
			outState.putString("CurrentProductItemCode", currentProductItem.parentCode);
			outState.putString("CurrentProductItemIdCode", currentProductItem.name);
			outState.putString("CurrentProductItemMarketType", currentProductItem.code);
		}

		outState.putString("exchangeCode", this.exchangeCode);
		outState.putString("tradeMarketName", this.tradeMarketName);
		outState.putString("tradeMarketCode", this.tradeMarketCode);
		outState.putString("date", this.settlementMonth);
		outState.putBoolean("isOnFlagOrderClick", this.isOnFlagOrderClick);
		outState.putSerializable("tradeMarketInfo", this.tradeMarketInfo);
		// -1 is saved when day trading is not allowed, otherwise 1 or 0 from the checkbox;
		// dayTradeConditionView must exist whenever osfDayTrade is true.
		int dayTradeValue = -1;
		if (osfSearchCondition != null && osfSearchCondition.osfDayTrade) {
			dayTradeValue = dayTradeConditionView.isDayTradeChecked() ? 1 : 0;
		}
		outState.putInt("isDayTrade", dayTradeValue);
	}

	/**
	 * Posts MSG_QUERY first, and every path later posts MSG_REFRESH: cached, success, failure,
	 * timeout and non-GETFILE replies. When the static flag says the catalog is already loaded, it
	 * is used at once. Otherwise the file is requested with its stored version, and a loaded file
	 * drives restoreAfterEList.
	 */
	protected void loadEList() {
		boolean needDownload = !EOCatalogManager.elistLoaded;

		DebugLog.log("OsfSeldaRex.getELIST() == " + needDownload);

		sendQueryMessage();

		if (needDownload) {

			// Download directory is "PCOMS\" followed by the product id; the backslash is escaped
			// in Java source.
			String dir = "PCOMS\\" + ACCInfo.getInstance().getProductId();
			String version = eListManager.getVersion("ELIST");

			String downloadCommand = QueryBuilder.getInstance().buildFileDownload("ELIST",
					version, dir, ".txt");

			PublishTelegram.getInstance().sendStockQuery("E", downloadCommand,
					new Listener() {
						@Override
						public void onMessage(TelegramResponse response) {
							if (response.isSuccess()) {

								TPTelegramData tpTelegramData = TelegramFactory
										.createTelegram(activity, response);
								String funcID = tpTelegramData.funcID;
								if (funcID.equals("GETFILE")) {
									Bundle data = ParserTelegram
											.parsePacketHeader(response.rawData);

									if (data != null) {
										byte status = data.getByte("STATUS");

										// 如果狀況不是檔案不存在就放到database
										if (status != 2) {
											eListManager.loadCatalog(activity, data, "ELIST");
											// 從資料庫拿出來
											restoreAfterEList();
										} else {
											Message message = uiHandler3
													.obtainMessage(23, "海期交易所清單檔案不存在，STATUS = 2");
											uiHandler3.sendMessage(message);
										}
									} else {

										Message message = uiHandler3.obtainMessage(23,
												"海期交易所清單檔案電文解析失敗");
										uiHandler3.sendMessage(message);
									}
								}
							} else {
								Message message = uiHandler3.obtainMessage(23,
										"海期交易所清單下載失敗，錯誤訊息：" + response.message);
								uiHandler3.sendMessage(message);
							}

							// Posted whatever the outcome, to pair with the query message sent
							// before the request.
							sendRefreshMessage();
						}

						@Override
						public void onDisconnect() {
							Message message = uiHandler3.obtainMessage(23,
									"下載海期交易所清單檔案逾時");
							uiHandler3.sendMessage(message);
							sendRefreshMessage();
						}
					});
		} else {

			sendRefreshMessage();
			// On the cached path the manager's current type is set to ELIST before the restore
			// reads it.
			eListManager.setCurrentType("ELIST");

			restoreAfterEList();
		}
	}

	/**
	 * 送出s狀態更新訊息
	 */
	private void sendRefreshMessage() {
		Message msg = new Message();
		msg.what = MSG_REFRESH;
		postMessage(msg);
	}

	/**
	 * Builds executor parameters from the current market, product entry and search condition.
	 * orderType 1 and 2 map to side "B" and the rest to "S". The day-trade checkbox decides
	 * branchNo ("Y" or blank), and orderCount becomes the quantity text.
	 */
	@Override
	protected com.drateto.trade.seldarex.order.executor.ExecutorParams createOrderTask(UserInfo userInfo,
			STKItem stockItem, Price priceItem, int orderCount, int orderType,
			boolean isCancel) {
		SeldaRexMarket market = SeldaRexMarket.fromCode(stockItem.marketType);
		final com.drateto.trade.seldarex.order.executor.ExecutorParams params = new com.drateto.trade.seldarex.order.executor.ExecutorParams(
				userInfo, getTradeAccount(), stockItem, priceItem, market);
		params.tradeMarket = tradeMarketInfo;
		params.subCatalogEntry = currentProductItem;
		params.searchItem = osfSearchCondition;
		params.side = (orderType == 1 || orderType == 2) ? "B" : "S";
		if (isCancel) {

			// For a cancel, orderCount is used as an index into the comma-separated order number
			// and quantity lists, not as a quantity. An index past the end of the list throws
			// ArrayIndexOutOfBoundsException.
			// the order number is the delete's order too: SeldaRexHandler sends note as the E2001's B1
			params.note = params.tag = seldaRexHelper.collectOrderIds(params.side, priceItem).split(",")[orderCount];
			// The quantity list comes from the helper when there is no price row, otherwise from
			// the row itself, and is read at the same index as the order id.
			if (priceItem == null) {

				params.remark = seldaRexHelper.getQuantityList(params.side).split(",")[orderCount];

			} else {

				params.remark = priceItem.getQuantityList(params.side).split(",")[orderCount];
			}
		}

		final com.drateto.trade.seldarex.order.executor.SeldaRexExecutor.OrderDetails details = new com.drateto.trade.seldarex.order.executor.SeldaRexExecutor.OrderDetails();
		details.branchNo = dayTradeConditionView.isDayTradeChecked() ? "Y" : "";
		details.markCode =  orderPriceType;
		details.price = priceItem;
		details.qty = String.valueOf(orderCount);
		String serialNo = "";
		try {
			// Any failure reading the automatic serial leaves it blank.
			serialNo = TPParameters.getInstance().getEOTRADE().get("自動");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A day-trade order for an item with a non-empty I_E1 tag sends a blank serial; all others
		// send the looked-up value.
		details.serialNo =
				dayTradeConditionView.isDayTradeChecked() && !TextUtils.isEmpty(currentItem.specialTag.getString("I_E1", "")) ?
				"" : serialNo;
		params.orderDetails = details;

		return params;
	};

	/**
	 * Shared reply handler for the three hot-key queries. Replies after the view is destroyed, or
	 * claimed by handleCustomResponse, are dropped. Transport failures and parser failures become
	 * error dialogs. E3083, E3087 and E3084 map to pages 1, 2 and 3; any other function ID sends
	 * code 0, which only clears querying.
	 */
	Listener osfTelegramCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {

			if (viewDestroyed) {
				return;
			}

			if (handleCustomResponse(response)) {
				return;
			}

			if (! response.isSuccess()) {
				sendErrorMessage("(" + response.errorCode + "," + response.resultCode
						+ ")" + response.message);
				return;
			}

			TPTelegramData tpTelegramData = TelegramFactory.createTelegram(activity, response);
			String funcID = tpTelegramData.funcID;
			SeldaRexBaseParser wTmsgParserItem = tpTelegramData.wTmsgParserItem;
			int resultCode = 0;
			if (funcID.equals("E3083")) {
				resultCode = 1;
			} else if (funcID.equals("E3087")) {
				resultCode = 2;
			} else if (funcID.equalsIgnoreCase("E3084")) {
				resultCode = 3;
			}

			if (wTmsgParserItem.isSuccess()) {
				uiHandler3
						.sendMessage(uiHandler3.obtainMessage(resultCode, wTmsgParserItem));
			} else {
				sendErrorMessage("(" + wTmsgParserItem.returnCode + ")"
						+ wTmsgParserItem.returnMessage);
			}
		}

		@Override
		public void onDisconnect() {
			// A timeout releases the query lock directly because no handler message will arrive.
			querying = false;
			ToastUtil.showMessage(activity, "查詢帳務功能逾時");
		}
	};

	/**
	 * Types 1 and 2 read as buying; every other value, including 3 and 4, reads as selling.
	 */
	protected String buildBuySellText(int orderType, boolean isCancel) {
		StringBuilder builder = new StringBuilder();
		String buyOrSell = "賣出";
		if (orderType == 1 || orderType == 2) {
			buyOrSell = "買進";
		} else if (orderType == 3 || orderType == 4) {
			buyOrSell = "賣出";
		}
		builder.append("買賣：");
		builder.append(buyOrSell);
		return builder.toString();
	}

	/**
	 * Parses a range reply and looks for the first item whose expiry digits equal the wanted code.
	 * That item becomes currentStockCode, and message 10 resends the query. Items with no expiry
	 * digits are skipped, and no match leaves currentStockCode unchanged.
	 */
	protected void handleRangeResult(TelegramResponse response, String code) {
		ArrayList<STKItem> items = new ArrayList<>();
		items = ParserTelegram.parse(
				ParserTelegram.ParserType.QUERY,
				AppConfigHelper.copyAll(response.rawData)).items;

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				STKItem item = items.get(i);
				String tempCode = app.util.BaseFragment.lastExpiryDigits(item.code);
				if (TextUtils.isEmpty(tempCode)) {
					continue;
				}
				if (tempCode.equals(code)) {
					currentStockCode = item.code;
					uiHandler3.sendEmptyMessage(10);
					break;
				}
			}

		}
	}

	private void sendQueryMessage() {
		Message msg = new Message();
		msg.what = MSG_QUERY;
		postMessage(msg);
	}

	/**
	 * The titles are read as sub-catalog type, entry name and expiry code, and the entry's range
	 * is requested with bounds 0 and 100. Both reply paths clear savedTitles so a replay cannot
	 * repeat. Fewer than three titles, or a missing sub-catalog or entry, sends nothing and keeps
	 * savedTitles.
	 */
	private void queryRangeProducts(String[] titles) {
		if ((titles != null) && (titles.length >= 3)) {

			final String type = titles[0];
			final String entryName = titles[1];
			final String code = titles[2];

			EOSubCatalog subCatalog = eListManager.findSubCatalog(type);
			if (subCatalog != null) {

				final EOSubCatalog.Entry entry = subCatalog.findByName(entryName);
				if (entry != null) {
					String request = QueryBuilder.getInstance().buildRangeDefault(entry.code, 0,
							100);
					requestSerial = PublishTelegram.getInstance()
							.sendStockQuery("E", request, new Listener() {
								@Override
								public void onMessage(TelegramResponse response) {
									if (response.isSuccess() == true) {
										OsfSeldaRex.this.handleRangeResult(response, code);
									} else {
										AlertToast.show(activity, "無法取得" + entry.type + "商品清單");
									}

									savedTitles = null;
								}

								@Override
								public void onDisconnect() {
									savedTitles = null;
									AlertToast.show(activity,
											"GETRANGE電文發送逾時，無法取得" + entry.type
													+ "商品清單");
								}
							});
				}
			}
		}
	}

	/**
	 * Turns saved EODATA titles into a stock code in one of three ways and returns the titles
	 * unchanged. Any exception, such as an index past the array's end, is caught and the titles
	 * are still returned.
	 */
	@Override
	protected String[] restoreAccountTitles(Bundle savedInstanceState) {
		savedTitles = null;

		savedTitles = savedInstanceState.getStringArray("EODATA");
		STKItem stockItem = (STKItem) savedInstanceState.getParcelable("STKITEM");

		try {
			if (savedTitles != null) {

				// 國外期貨的國內證券下單帶入方式
				if (stockItem != null && !TextUtils.isEmpty(stockItem.futureDV)) {
					currentStockCode = savedTitles[8].substring(0,
							savedTitles[8].length() - 5)
							+ savedTitles[2] + ".IF";
				} else if (savedTitles.length == 9) {// 國外期貨國內期貨帶入方式
					if (savedTitles[8].endsWith("FF.IF")) {
						currentStockCode = app.util.BaseFragment.buildFuturesCode(savedTitles[8]
								.substring(0, savedTitles[8].length() - 5), savedTitles[2]);

					} else {
						currentStockCode = savedTitles[8];
					}
				} else if (savedTitles.length > 3) {
					if (EOCatalogManager.elistLoaded) {
						queryRangeProducts(savedTitles);
					} else {
						currentStockCode = null;
						waitingForEList = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return savedTitles;
	}

	@Override
	public void onStockChangedExternal(STKItem s) {

		activity.runOnUiThread(new StockStateUpdater(s, rootView));
	}

	@Override
	public int getAccountIndex() {
		return 3;
	}

	/**
	 * After a recycle, an ack from the "E" record reloads the catalog, which in turn restores the
	 * product entry and resends the pending query.
	 */
	@Override
	protected void onPushAckBefore(Record r) {
		DebugLog.log("onNetworkConnected() == " + r.name);
		if (recycled && r.name.equals("E")) {
			loadEList();
		}
	}

	@Override
	protected String getPushServerCode() {
		return currentStockCode;
	}

	@Override
	protected void subscribeStock(String code) {
		// Page query over channel "E" with this fragment as the listener.
		PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().buildPageQuery(code), this);
	}

	@Override
	protected void resendPendingStock() {
		DebugLog.log("queryStockAfterRecycle() == hasDownloadElist : " + EOCatalogManager.elistLoaded);
		// Held back until the catalog is loaded; restoreAfterEList calls this again once it is.
		if (EOCatalogManager.elistLoaded) {
			super.resendPendingStock();
		}
	}

	@Override
	protected TelegramRequestTimer.RequestParams createTimerRequest(STKItem stockItem) {
		// Uses the item's trading ID code, the settlement month as the market field, blank price
		// and quantity, and order flag "0".
		TelegramRequestTimer.RequestParams paramsItem = new TelegramRequestTimer.RequestParams();
		paramsItem.code = stockItem.getTradingIDCode();
		paramsItem.market = settlementMonth;
		paramsItem.price = "";
		paramsItem.quantity = "";
		paramsItem.orderFlag = "0";

		return paramsItem;
	}

	@Override
	protected View createOrderView() {
		DebugLog.log("createConditionView() == isDayTrade : " + dayTradeState);
		// A new condition view is made on each call; the spinner listener casts the selected
		// adapter item to String for orderPriceType.
		dayTradeConditionView = new OsfOrderConditionView(getContext(), seldaRexHelper);
		dayTradeConditionView.setOrderPriceTypeSelectListener(
				new OsfOrderConditionView.OnPriceTypeSelectListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				orderPriceType = (String) parent.getAdapter().getItem(position);
			}
		});
		return dayTradeConditionView;
	}

	@Override
	protected void onOrderViewsReady() {
		// Without a search condition nothing is applied, and a restored dayTradeState stays
		// pending for a later call.
		if (osfSearchCondition != null) {
			dayTradeConditionView.setDayTradeEnabled(osfSearchCondition.osfDayTrade);

			// A saved checkbox state is applied once, after day trading is enabled, and then
			// cleared.
			if (dayTradeState > -1) {
				boolean dayTrade = (dayTradeState == 1);
				CheckBox checkBox = (CheckBox) dayTradeConditionView
						.findViewById(ViewIds.seldarex_top_osf_condition_daytrade);
				checkBox.setChecked(dayTrade);
				dayTradeState = -1;
			}
		}
	}

	@Override
	protected void onItemPreview(STKItem item) {
		updateTickInfo(item);
	}

	/**
	 * By default returns marketCode truncated to four decimals. When cBuy is not an exact power of
	 * ten and both tradeType and exchange are non-empty with exchange non-zero, the cell is
	 * enlarged and the price becomes marketCode + exchange / tradeType. For example, 100 + 1/4
	 * gives "100.25".
	 */
	protected String computePriceText(StockOrderParser.StockOrderResult result, STKItem item,
									  DratetoTextView window, float defaultSize) {
		String priceDisplay = NumberUtil.truncateScale(result.marketCode, 4);
		if (PriceFormatUtils.isNotExactPowerOfTen(item.cBuy)) {
			if (TextUtils.isEmpty(result.tradeType) || TextUtils.isEmpty(result.exchange)
					|| result.exchange.matches("^[0]+(\\.[0]+)?$")) {
				window.setTextSize(defaultSize);
			} else {
				window.setTextSize(DisplayUtil.scaleTextSize(activity, 22));
				window.setRoundingAndScale(RoundingMode.DOWN, 4);
				BigDecimal tradeType = new BigDecimal(result.tradeType);
				BigDecimal exchange = new BigDecimal(result.exchange);
				BigDecimal marketCode = new BigDecimal(result.marketCode);
				try {
					// The exact division throws for non-terminating results such as 1/3. The retry
					// rounds to ten places, so 100 + 1/3 gives "100.3333333333". A zero tradeType
					// throws in both attempts.
					marketCode = marketCode.add(exchange.divide(tradeType));
					priceDisplay = marketCode.stripTrailingZeros().toPlainString();
				} catch (ArithmeticException exp) {
					marketCode = marketCode.add(exchange.divide(tradeType, 10, RoundingMode.HALF_UP));
					priceDisplay = marketCode.stripTrailingZeros().toPlainString();
				}
			}
		} else {
			window.setTextSize(defaultSize);
		}
		return priceDisplay;
	}

	/**
	 * Sets the first hot key's title and icon. A click needs a current item and no query in
	 * flight, then sends the E3083 query with the branch, account, server time offset, I_1 symbol
	 * and the search condition's settlement month. The reply reaches getTelegramCallback's
	 * listener.
	 */
	@Override
	protected void setHotKey1View(View hotKey1) {
		((TextView) hotKey1).setText(
				messageResource.getMessageOrDefault("SELDAREX_OSF_HOTKEY1_TITLE", "未平倉查詢"));
		hotKey1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentItem() != null) {
					if (querying) {
						ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
						return;
					}

					// Set before sending and cleared by uiHandler3 on any message or by the
					// listener's timeout.
					querying = true;

					UserDetailInfo detailInfo = getTradeAccount();
					long diffTimestamp = NetworkManager.getInstance().getServerTimeDiff();
					String symbolStockCode = getCurrentItem().specialTag.getString("I_1");
					String requestData = OrderRequestBuilder2.buildE3083Request(
							detailInfo.getBid(), detailInfo.getAc(), diffTimestamp,
							symbolStockCode, osfSearchCondition.name, userInfo);

					String command = TradeRequestBuilder.buildWtmsgRequest(
							userInfo.getDecodedId(), detailInfo.getBid(), detailInfo.getAc(), "Y",
							requestData);

					requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
							ACCInfo.getInstance().getTpProdId(), command, getTelegramCallback());
				} else {
					Message message = uiHandler3.obtainMessage(8,
							com.drateto.securities.object.Message.getInstance().getMessage("SELDAREX_EMPTY_CODE"));
					uiHandler3.sendMessage(message);
				}
			}
		});
		Drawable icsKey1 = getResources().getDrawable(DrawableRes.ic_seldarex_unclose_position);
		((TextView) hotKey1).setCompoundDrawablesRelativeWithIntrinsicBounds(icsKey1, null, null, null);
	}

	/**
	 * Hot key 2 sends the E3087 query, which takes only account data, so it does not require a
	 * current item.
	 */
	@Override
	protected void setHotKey2View(View hotKey2) {
		((TextView) hotKey2).setText(
				messageResource.getMessageOrDefault("SELDAREX_OSF_HOTKEY2_TITLE", "權益數"));
		hotKey2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (querying) {
					ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
					return;
				}

				querying = true;

				UserDetailInfo detailInfo = getTradeAccount();
				long diffTimestamp = NetworkManager.getInstance().getServerTimeDiff();
				String requestData = OrderRequestBuilder2.buildE3087Request(
						detailInfo.getBid(), detailInfo.getAc(), diffTimestamp, userInfo);

				String command = TradeRequestBuilder.buildWtmsgRequest(
						userInfo.getDecodedId(), detailInfo.getBid(), detailInfo.getAc(), "Y",
						requestData);

				requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
						ACCInfo.getInstance().getTpProdId(), command, getTelegramCallback());
			}
		});
		Drawable icsKey2 = getResources().getDrawable(DrawableRes.ic_seldarex_equity_numbers);
		((TextView) hotKey2).setCompoundDrawablesRelativeWithIntrinsicBounds(icsKey2, null, null, null);
	}

	@Override
	protected void setHotKey3View(View hotKey3) {
		((TextView) hotKey3).setText(
				messageResource.getMessageOrDefault("SELDAREX_OSF_HOTKEY3_TITLE", "沖銷查詢"));
		hotKey3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item check runs before the query guard, so a missing item never sets
				// querying.
				if (getCurrentItem() == null) {
					Message message = uiHandler3.obtainMessage(8,
							com.drateto.securities.object.Message.getInstance().getMessage("SELDAREX_EMPTY_CODE"));
					uiHandler3.sendMessage(message);
					return;
				}

				if (querying) {
					ToastUtil.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
					return;
				}

				querying = true;

				UserDetailInfo detailInfo = getTradeAccount();
				long diffTimestamp = NetworkManager.getInstance().getServerTimeDiff();
				String symbolStockCode = getCurrentItem().specialTag.getString("I_1");
				String requestData = OrderRequestBuilder2.buildE3084Request(
						detailInfo.getBid(), detailInfo.getAc(),
						diffTimestamp, symbolStockCode, osfSearchCondition.name, userInfo);

				String command = TradeRequestBuilder.buildWtmsgRequest(
						userInfo.getDecodedId(), detailInfo.getBid(), detailInfo.getAc(), "Y",
						requestData);

				requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
						ACCInfo.getInstance().getTpProdId(), command, getTelegramCallback());
			}
		});
		Drawable icsKey3 = getResources().getDrawable(DrawableRes.ic_seldarex_equity_numbers);
		((TextView) hotKey3).setCompoundDrawablesRelativeWithIntrinsicBounds(icsKey3, null, null, null);
	}

	/**
	 * Overridable so a subclass can route hot-key replies to another listener.
	 */
	protected Listener getTelegramCallback() {
		return osfTelegramCallback;
	}

	@Override
	protected void setupUpDnRate(View rootView) {
		super.setupUpDnRate(rootView);
		ImageView daytrade = (ImageView) rootView.findViewById(ViewIds.seldarex_function_stock_daytrade);
		// Width set to 10 raw pixels, not dp.
		daytrade.getLayoutParams().width = 10;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The message resource, command list and catalog manager are set before loadEList runs at
		// the end.
		messageResource = com.drateto.securities.object.Message.getInstance();
		osfCommands = settingProps.getProperty("SELDAREX_OSF_COMMAND", "").split(",");
		eListManager = EOCatalogManager.getInstance();

		if (savedInstanceState != null) {

			// Saved values are restored before loadEList, because restoreAfterEList reads
			// currentProductCode and currentProductIdCode. Missing keys keep the current field
			// values.
			currentProductIdCode = savedInstanceState.getString("CurrentProductItemIdCode", "");
			currentProductCode = savedInstanceState.getString("CurrentProductItemCode", "");
			tradeMarketName = savedInstanceState.getString("tradeMarketName", tradeMarketName);
			tradeMarketCode = savedInstanceState.getString("tradeMarketCode", tradeMarketCode);
			settlementMonth = savedInstanceState.getString("date", settlementMonth);
			isOnFlagOrderClick = savedInstanceState.getBoolean("isOnFlagOrderClick", isOnFlagOrderClick);
			tradeMarketInfo = (OsfSearchWindow.TradeMarketInfo) savedInstanceState.getSerializable("tradeMarketInfo");
			dayTradeState = savedInstanceState.getInt("isDayTrade", -1);
		}

		loadEList();
	}

	@Override
	public SeldaRexMarket getMarketType() {
		// Also selects the order count limit checked in onOrderClick.
		return SeldaRexMarket.OVERSEAS_FUTURES;
	}

	@Override
	protected com.drateto.trade.seldarex.model.SeldaRexView createBottomInfoView() {
		SeldaRexBottomInfoView bottomInfoView = new SeldaRexBottomInfoView(getContext());
		// Four fraction digits match the four-decimal truncation in computePriceText.
		bottomInfoView.setAveragePriceMaxFractionDigits(4);
		return bottomInfoView;
	}

	@Override
	protected String getAccountId() {
		// Drops the last six characters, so "ABCDEFGHIJ" gives "ABCD"; a code shorter than six
		// characters throws.
		return currentStockCode.substring(0, currentStockCode.length() -6);
	}

	@Override
	protected boolean onBuyLimitOrder(STKItem stockItem, Price priceItem, int orderType) {
		// Only marks the next confirmation as a market-price order and returns false.
		isOnFlagOrderClick = true;
		return false;
	}

	@Override
	public boolean onOrderClick(STKItem stockItem, Price priceItem, int orderType) {
		try {
			if (stockItem == null) {
				AlertDialogUtil.show(getActivity(), "請選擇商品");
				return false;
			}

			if (orderInProgress) {
				return false;
			}

			boolean isCancel = false;
			if ((orderType == 4) || (orderType == 2)) {
				isCancel = true;
			}
			int limitCount = getOrderCountLimit(getMarketType());
			// Non-numeric count text throws NumberFormatException and lands in the catch below.
			int orderCount = Integer.parseInt(getOrderCountText());
			int side = (orderType == 1 || orderType == 2) ? 1 : 0;

			if (!isCancel) {
				// Must handle overflow order by its configuration
				if (limitCount != 0 && orderCount > limitCount) {
					AlertDialogUtil.show(getActivity(), ACCInfo.getInstance()
							.getFormattedMessage("SELDAREX_ERROR_OVER_MAX_TOTAL_COUNTS",
									String.valueOf(limitCount)));
					return false;
				}
			} else {
				// Automatically use the max deletable order count
				if (priceItem != null) {
					String key = side != 0 ? "B" : "S";
					orderCount = priceItem.countBookNos(key);
				}
			}

			confirmAndSend(stockItem, priceItem, orderType, orderCount, isCancel);
		} catch (Exception exp) {
			exp.printStackTrace();
			// For cancels the delete state is reset to whatever isDeleteAllowed reports; for other
			// orders it is reset to false.
			setDeleteProcessing2(false, (orderType == 4) || (orderType == 2) ? isDeleteAllowed() : false);
			deleteProcessing = false;
			ToastUtil.showMessage(activity, "顯示確認視窗功能異常，無法執行下單功能。");
			return false;
		}
		return true;
	}
}
