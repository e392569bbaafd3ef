/*
 * Runs an Android order screen for overseas futures. The user picks an exchange, a product and a
 * contract month, sets side, price type, prices and volume, then confirms and submits. Data
 * arrives as telegram replies to onMessage in a fixed chain: a GETFILE catalog download builds
 * productTable, the chosen exchange fills itemList, a GETRANGE reply fills contractList, and a
 * GETSTK reply fills currentItem and quoteInfo, after which pushed quotes refresh the best-five
 * view. Each step hands off to the next through a loadHandler or actionHandler message code, so
 * the order of those messages is the order of the load. Submission runs onConfirmClick,
 * validateOrder, buildTradeInfo, a confirm or password step, and then onTradeReady, which signs
 * and sends a W1701 request.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import account.dialog.AccountDialog;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.trade.StockCache;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.EoItemList;
import com.drateto.securities.object.NumberPatterns;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockKey;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FuturesNumberView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.WeakHashMap;

public class OverseasFuturesOrder extends BaseTrade implements Listener {

	/**
	 * 1 when tpParameters supplies trade types, which shows the trade-type button layout
	 * (eo_layout_type2); 0 shows the day-trade checkbox layout instead. The field is static, so
	 * the value set by the latest onCreate is shared by every instance.
	 */
	protected static int tradeMode;
	/**
	 * Catalog list being fetched. loadOrderList sets it to ELIST before the GETFILE query,
	 * handleListTelegram parses only while it is ELIST or OLIST, and onOrderListReady clears it.
	 * The field is static and so is shared across instances.
	 */
	protected static String listType = "";
	/**
	 * handleListTelegram parses the catalog only while this is empty; nothing in this class
	 * assigns it.
	 */
	static String listFileTag = "";
	/**
	 * Contract months of the current product, rebuilt from contractListRaw by processContractList;
	 * its labels feed the month picker and its positions match contractIndex.
	 */
	protected ArrayList<ContractItem> contractList;
	/**
	 * Market code to sub-catalog, built by handleListTelegram from the parsed catalog.
	 * loadProductItems looks up the selected exchange here, so the map must exist before any
	 * exchange is applied.
	 */
	protected Hashtable<String, EOSubCatalog> productTable;
	/**
	 * Display labels of the enabled products, split from itemList.displayNames; positions line up
	 * with the itemList arrays.
	 */
	protected String[] itemNames;
	protected String[] monthLabels;
	protected TextView marketText;
	protected TextView itemText;
	protected TextView monthText;
	protected RadioGroup buySellGroup;
	protected CheckBox dayTradeBox;
	protected Button tradeTypeButton;
	protected Button priceTypeButton;
	protected EditText touchPriceEdit;
	protected EditText priceMemberEdit;
	protected EditText touchMemberEdit;
	/**
	 * Set by applyTradeTypeVisibility and false when the quote's I_E1 tag is N. In trade mode 0,
	 * buildTradeInfo sets the day-trade flag and the confirm text shows the day-trade line only
	 * while this is true.
	 */
	protected boolean dayTradeEnabled;
	protected EOCatalogManager productStore;
	/**
	 * Snapshot of month label, code, list index and side, taken by saveDraft before the month
	 * picker opens and then updated with the picked row.
	 */
	protected OrderDraft orderDraft;
	/**
	 * restoreSavedFields writes this, savedPriceTypeLabel and savedPrice into the price field,
	 * price-type button and touch price, then clears all three; message 9 runs that after a GETSTK
	 * reply only when this is non-empty.
	 */
	protected String savedCode;
	protected String savedPriceTypeLabel;
	protected String savedPrice;
	/**
	 * Contract code to query after the next contract list when no restored code or prefill month
	 * is pending; processContractList clears it once used.
	 */
	protected String pendingItemCode;
	protected StockCache telegramManager;
	/**
	 * Order view of the current quote built by applyQuoteItem: default price, tick size,
	 * denominator, allowed order types (I_E0) and day-trade tag (I_E1). It is null until the first
	 * GETSTK reply and again after resetOrderForm; computeSellPrice, buildTradeInfo and the touch
	 * steppers read it directly, so they expect a loaded quote.
	 */
	protected EoItem quoteInfo;
	protected boolean restorePending;
	/**
	 * Enabled products of the selected exchange, filled by loadProductItems; codes, names,
	 * rangeCodes and monthCodes are parallel arrays of length count.
	 */
	protected EoItemList itemList;
	/**
	 * Parsed GETRANGE items, cleared by resetOrderForm. onConfirmClick checks the tradability tag
	 * only when it holds exactly one item.
	 */
	protected ArrayList<STKItem> contractListRaw;
	/**
	 * Initial labels only; onOrderListReady and applyListSelection replace them with
	 * productStore.getNames(), whose positions match productStore.getCodes().
	 */
	protected String[] marketNames = {"美國股市", "香港股市"};
	/**
	 * Choices shown by the price-type picker. buildPriceTypes replaces them from the quote's I_E0
	 * tag or resets them to defaultPriceTypes. The month picker always selects element 0.
	 */
	protected String[] priceTypeNames = {"限價", "市價", "停損限價", "停損市價"};
	protected String[] defaultPriceTypes = {"限價", "市價", "停損限價", "停損市價"};
	/**
	 * Replaced by the tpParameters trade types in onCreate when they exist, and by
	 * updateTradeTypeNames, which may append 當沖. tradeTypeIndex indexes into it.
	 */
	protected String[] tradeTypeNames = {"自動", "新倉", "平倉"};
	/**
	 * B or S. validateOrder sets it from the checked radio button (applyBuySellFromTelegram can
	 * set it too), and buildTradeInfo copies it.
	 */
	protected String buySellFlag = "";
	protected String buySellLabel = "";
	/**
	 * Product code of the selected item. applyQuoteItem overwrites it from the quote's I_1 tag, or
	 * from contractCode minus its last six characters. It becomes TradeInfo's product code.
	 */
	protected String itemCodeKey = "";
	/**
	 * Exchange code of the selected market, taken from productStore.getCodes(); it keys
	 * productTable and becomes TradeInfo's exchange code.
	 */
	protected String itemCode = "";
	/**
	 * True when the quote's denominator is fractional. Prices are then entered as a whole part
	 * plus a numerator (priceMemberEdit, touchMemberEdit) over quoteInfo.denominator.
	 * updatePriceFieldsVisibility and updatePriceFieldLayout set it.
	 */
	protected boolean isTouchOrder = false;
	protected String marketName = "";
	/**
	 * Full contract code that message 4 queries with GETSTK; an empty value skips the query.
	 */
	protected String contractCode = "";
	/**
	 * Month suffix built from prefill data by applyMonthSuffix. processContractList uses it to
	 * pick and build the contract code, then clears it.
	 */
	protected String contractMonth = "";
	/**
	 * 0 until a GETFILE reply is parsed, 1 after parsing, and 2 once onOrderListReady has rerun
	 * loadOrderList. Only state 0 accepts a GETFILE reply or sends a new request.
	 */
	protected int fileFetchState = 0;
	/**
	 * onOrderListReady treats zero as no list received and shows the no-account dialog instead.
	 */
	protected int fileFetchFlags = 0;
	// Tick rows already scaled by adjustTickLimits; a push without tick data keeps them.
	private final Set<String[]> scaledTicks = Collections.newSetFromMap(new WeakHashMap<String[], Boolean>());
	/**
	 * When true, updatePriceFieldsVisibility leaves a decimal limit price as typed instead of
	 * writing the quote price; message 4 resets it before each new quote query.
	 */
	protected boolean keepPriceFlag = false;
	/**
	 * Selected position in marketNames and productStore.getCodes(); saved across recreation.
	 */
	protected int marketIndex = 0;
	/**
	 * Selected position in itemNames; applyItemList prefers the position found for itemCodeKey
	 * when one is set.
	 */
	protected int itemIndex = 0;
	/**
	 * Month label restored from saved state; processContractList shows it in place of the first
	 * contract's label, then clears it.
	 */
	protected String pendingMonthText = "";
	protected String savedTradeType = "";
	protected String savedOrderPriceType = "";
	protected boolean savedDayTrade = false;
	protected String savedTouchPrice = "";
	protected String savedTouchMember = "";
	protected String savedOrderPrice = "";
	protected String savedOrderPriceMember = "";
	/**
	 * When non-empty, applyListSelection shows this name and uses pendingMarketIndex as
	 * marketIndex instead of the computed one, then clears both.
	 */
	protected String pendingMarketName = "";
	protected int pendingMarketIndex = 0;
	/**
	 * Month tag that processContractList applies in place of the first contract's code, then
	 * clears.
	 */
	protected String pendingTag = "";
	/**
	 * Index into tradeTypeNames; callers that apply it catch an out-of-range index and fall back
	 * to 0.
	 */
	protected int tradeTypeIndex = 0;
	/**
	 * Position of the last picked contract month in contractList; saved across recreation.
	 */
	protected int contractIndex = 0;

	/**
	 * Holds the month choice and side while the picker is open. side is B, S or empty, and
	 * updateMonthFromDraft changes the radios only for B or S.
	 */
	protected class OrderDraft {
		int index = 0;
		protected String code = "";
		protected String label = "";
		protected String side = "";
	}

	/**
	 * One contract month copied from a GETRANGE STKItem; label is the formatMonthCode text shown
	 * in the month picker.
	 */
	protected class ContractItem {
		public Bundle specialTag;
		public String code = "";
		public String label = "";
		public String deal = "";
		public String yClose = "";
		public String cBuy = "";
		public String marketType = "";
	}

	/**
	 * Steps the price up one tick. An empty price field does nothing, and a 市價 placeholder is
	 * first replaced by setDefaultPrice from currentItem so there is a number to step. tickMode 1
	 * makes adjustPrice increase.
	 */
	protected View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String priceValue = quantityInput.getText().toString();
			if (priceValue.equals("")) {
				return;
			}
			if (priceValue.contains("市價")) {
				if (currentItem != null) {
					setDefaultPrice(quantityInput, currentItem);
				}
			}
			tickMode = 1;
			applyPriceAdjust();
			onInputChanged();
		}
	};

	/**
	 * Mirror of buyClickListener; tickMode 2 makes adjustPrice step down.
	 */
	protected View.OnClickListener sellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String priceValue = quantityInput.getText().toString();
			if (priceValue.equals("")) {
				return;
			}
			if (priceValue.contains("市價")) {
				if (currentItem != null) {
					setDefaultPrice(quantityInput, currentItem);
				}
			}
			tickMode = 2;
			applyPriceAdjust();
			onInputChanged();
		}
	};

	/**
	 * Catalog load steps. Code 0 runs loadOrderList; onCreateView sends it, and onOrderUpdate
	 * sends it after a deferred start. Code 1 runs onOrderListReady once a GETFILE reply is
	 * parsed.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loadOrderList();
				break;
			case 1:
				onOrderListReady();
				break;
			}
		}
	};

	/**
	 * Codes for the rest of the load chain and UI refreshes: 2 item list ready, 3 query contract
	 * months for obj, 4 query the quote for contractCode, 5 quote loaded, 6 subscribe pushes, 7
	 * refresh best five, 8 post-order reset, 9 restore saved fields, 10 clear before a range
	 * query, 99 tick list for updateTickList. Any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				applyItemList();
				break;
			case 3:
				// obj is the product's range code from itemList.rangeCodes, as sent by
				// applyItemList.
				String idCode = msg.obj.toString();
				requestItemList(idCode);
				break;
			case 4:
				if (!contractCode.equals("")) {
					// A fresh quote query drops keepPriceFlag so the new quote's price is written
					// into a decimal limit price field.
					keepPriceFlag = false;
					requestStockData(contractCode);
				}
				break;
			case 5:
				// Sent only right after a GETSTK reply has stored a non-null currentItem, which
				// this case reads.
				onTickListUpdated(currentItem.tick);
				applyTradeTypeVisibility();
				break;
			case 6:
				if (currentItem != null) {
					// Sent one second after the quote reply, and again on reconnect, to start
					// pushes for the loaded contract.
					subscribeQuote(currentItem.code);
				}
				break;
			case 7:
				refreshQuoteUi();
				break;
			case 8:
				// Sent after an order result when isOrderDisabled is true; resetOrderForm(true)
				// also clears the side selection.
				if (accountInfo.shouldResetAfterOrder()) {
					resetOrderForm(true);
				}
				resetConfirmButton();
				break;
			case 9:
				restoreSavedFields();
				restorePending = false;
				break;
			case 10:
				clearBestFive();
				resetPriceAdapter();
				break;
			case 99:
				updateTickList((ArrayList) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Picking an exchange takes the code at the same position in productStore.getCodes() and loads
	 * its products. It also clears the month and resets the rest of the form while keeping the
	 * side (resetOrderForm(false)). If the catalog has no codes, only the month is cleared and the
	 * form reset.
	 */
	protected View.OnClickListener marketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog = DialogHelper.createListDialog(activity, marketNames,
					"選擇交易所", true, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							marketIndex = arg2;
							String[] tmpMarketCode = productStore.getCodes();
							if (tmpMarketCode != null) {
								marketName = marketNames[arg2];
								itemCode = tmpMarketCode[arg2];
								marketText.setText(marketName);
								loadProductItems(itemCode);
							}
							if (monthText != null)
								monthText.setText("");
							resetOrderForm(false);
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	};

	/**
	 * Product picker. With no enabled products, the confirm button is disabled and nothing else
	 * changes. Otherwise the price is cleared, or set from prefill element 5 when at least six
	 * prefill fields exist. itemCodeKey becomes the code of the last product whose name matches
	 * the label, and that product's contract months are queried.
	 */
	protected View.OnClickListener itemClickListener7 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			alertDialog = DialogHelper.createListDialog(activity, itemNames,
					"選擇商品", true, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							itemIndex = arg2;
							if (itemList.count < 1) {
								rootView.findViewById(ViewIds.But_Confirm).setEnabled(false);
								showInfoDialog("此交易所無可交易商品!不可下單!");
								return;
							}
							rootView.findViewById(ViewIds.But_Confirm).setEnabled(true);
							if (itemNames != null) {
								quantityInput.setText("");
								if (tradeAccounts == null) {
									if (monthText != null)
										monthText.setText("");
								} else if (tradeAccounts.length >= 6) {
									quantityInput.setText(tradeAccounts[5]);
								}
								String itemLabel = itemNames[arg2];
								// Labels look like name[code] unless EITEM_IDCODE_HIDE is Y; the
								// part before [ is matched against itemList.names, so ABC[X1]
								// gives ABC.
								String productName = itemLabel.contains("[")
										? itemLabel.substring(0, itemLabel.indexOf("[")) : itemLabel;
								String productCode = "";
								// Every row with a matching name contributes: its monthCodes are
								// joined with ; in list order, and itemCodeKey ends on the last
								// match.
								for (int i = 0; i < itemList.count; i++) {
									if (itemList.names[i].trim().equals(productName.trim())) {
										if (!productCode.equals("")) {
											productCode = productCode + ";" + itemList.monthCodes[i];
										} else {
											productCode = itemList.monthCodes[i];
										}
										itemCodeKey = itemList.codes[i];
									}
								}
								setMonthCodes(productCode);
								itemText.setText(itemLabel);
							}
							// The clicked position matches itemList rows because itemNames was
							// built from the same enabled entries in the same order.
							requestItemList(itemList.rangeCodes[arg2]);
							// In order-box mode with feature 5 and setting 5 on, the volume is
							// reset to its configured default.
							if (orderOnly && accountInfo.isFeatureEnabled(5) && accountInfo.isSetting5Enabled()) {
								applyDefaultQuantity();
							}
							resetPriceFields();
							clearBestFive();
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	};

	/**
	 * Month picker; nothing happens until a contract list exists. When a month is already shown,
	 * the current month and side are saved first. Picking a row writes its label and code into the
	 * draft and monthText. It then resets the price type to the first choice and the trade type to
	 * the first name, sets the side to the account default, and queries the contract's quote
	 * through message 4.
	 */
	@SuppressLint("InflateParams")
	protected View.OnClickListener monthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (contractList == null)
				return;
			if (!monthText.getText().toString().equals("") && !monthText.getText().toString().equals("--")) {
				saveDraft();
			}
			String[] dates = new String[contractList.size()];
			for (int i = 0; i < contractList.size(); i++) {
				dates[i] = contractList.get(i).label;
			}
			alertDialog = DialogHelper.createListDialog(activity, dates,
					"請選擇", false, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							if (orderDraft == null) {
								orderDraft = new OrderDraft();
							}
							contractIndex = arg2;
							orderDraft.label = contractList.get(arg2).label;
							orderDraft.code = contractList.get(arg2).code;
							updateMonthFromDraft();
							// updateMonthFromDraft's Runnable runs at once on the UI thread, as in
							// this click, so the tag already holds the picked code here.
							contractCode = monthText.getTag().toString();
							priceTypeButton.setText(priceTypeNames[0]);
							updatePriceFieldLayout();
							if (tradeTypeButton != null) {
								tradeTypeButton.setText(tradeTypeNames[0]);
								tradeTypeIndex = 0;
							}
							setBuySellSelection(accInfo.getDefaultSide());
							actionHandler.sendEmptyMessage(4);
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	};

	/**
	 * Gives both radios the unselected text color, then highlights the checked one and tints the
	 * page for buy, sell, or none (checkedId -1 after clearCheck).
	 */
	protected RadioGroup.OnCheckedChangeListener buySellChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			((RadioButton) (rootView.findViewById(ViewIds.eo_rb_buy)))
					.setTextColor(-6050126);
			((RadioButton) (rootView.findViewById(ViewIds.eo_rb_sell)))
					.setTextColor(-6050126);
			if (checkedId == ViewIds.eo_rb_buy) {
				((RadioButton) (rootView.findViewById(ViewIds.eo_rb_buy)))
						.setChecked(true);
				((RadioButton) (rootView.findViewById(ViewIds.eo_rb_buy)))
						.setTextColor(-1);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
			} else if (checkedId == ViewIds.eo_rb_sell) {
				((RadioButton) (rootView.findViewById(ViewIds.eo_rb_sell)))
						.setChecked(true);
				((RadioButton) (rootView.findViewById(ViewIds.eo_rb_sell)))
						.setTextColor(-1);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
			} else if (checkedId == -1) {
				((RadioButton) (rootView.findViewById(ViewIds.eo_rb_buy)))
						.setChecked(false);
				((RadioButton) (rootView.findViewById(ViewIds.eo_rb_sell)))
						.setChecked(false);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
			}
		}
	};

	/**
	 * Stores the picked position in tradeTypeIndex; buildTradeInfo later maps the button's text,
	 * not the index, through the trade type map.
	 */
	protected View.OnClickListener tradeTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog = DialogHelper.createListDialog(activity, tradeTypeNames,
					"選擇倉別", true, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							tradeTypeIndex = arg2;
							tradeTypeButton.setText(tradeTypeNames[arg2]);
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	};

	/**
	 * Writes the picked label into priceTypeButton; updatePriceFieldLayout then reads that text to
	 * choose which price rows to show and how to prefill them.
	 */
	protected View.OnClickListener priceTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog = DialogHelper.createListDialog(activity, priceTypeNames,
					"選擇類別", true, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							priceTypeButton.setText(priceTypeNames[arg2]);
							updatePriceFieldLayout();
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	};

	/**
	 * Page type 3, which onCreate also passes to loadAccountInfo and which onOrderListReady and
	 * sendOrderTelegram pass to getCurrentDetail.
	 */
	@Override
	public int getOrderPageId() {
		return 3;
	}

	@Override
	public BaseTrade.PageOrderType getOrderType() {
		return BaseTrade.PageOrderType.OverSeasFutures;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared StockCache before this page starts loading.
		telegramManager = StockCache.getInstance();
		telegramManager.reset();
		productStore = EOCatalogManager.getInstance();
		userInfo = loadAccountInfo(accountLoadEnabled, 3);
		// Trade types from tpParameters switch the page to trade mode 1 and replace the default
		// trade type names.
		if (tpParameters.getTradeTypes() != null) {
			tradeMode = 1;
			tradeTypeNames = tpParameters.getTradeTypes();
		} else {
			tradeMode = 0;
		}
		if (getArguments() != null) {
			// Optional prefill array under EODATA. Positions read in this class are 0 exchange
			// code, 1 product code, 2 contract month, 3 volume, 4 side B or S, 5 price, and 9 a
			// trade-type value when the array has ten elements. Most consumers blank their slot so
			// it applies once, and clearContract drops the whole array after the first quote.
			tradeAccounts = getArguments().getStringArray("EODATA");
			if (tradeAccounts != null)
				showHint = true;
		}
		// Removes a push listener still registered from an earlier run; subscribeQuote adds it
		// back once a quote is loaded.
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		if (savedInstanceState == null) {
			suppressFlag = false;
			stockText = "";
			tradeTypeIndex = 0;
			contractIndex = 0;
		} else {
			// Restores the form fields that onSaveInstanceState wrote, using the same keys.
			stockText = savedInstanceState.getString("IDCODE");
			marketIndex = savedInstanceState.getInt("MARKET");
			itemIndex = savedInstanceState.getInt("ITEM");
			pendingMonthText = savedInstanceState.getString("MONTH");
			savedTradeType = savedInstanceState.getString("TRADETYPE");
			savedDayTrade = savedInstanceState.getBoolean("DAYTRADE");
			savedOrderPriceType = savedInstanceState.getString("PRICETYPE");
			savedTouchPrice = savedInstanceState.getString("TOUCHORDERPRICE");
			savedTouchMember = savedInstanceState.getString("TOUCHORDERPRICEMEMBER");
			savedOrderPrice = savedInstanceState.getString("ORDERPRICE");
			savedOrderPriceMember = savedInstanceState.getString("ORDERPRICEMEMBER");
			contractIndex = savedInstanceState.getInt("selectedContractDateIndex", 0);
			tradeTypeIndex = savedInstanceState.getInt("selectedTradeIndex", 0);
			// When the saved list is missing, the tpParameters list is used, which is null when no
			// trade types are configured.
			tradeTypeNames = savedInstanceState.getStringArray("eotrade_list");
			if (tradeTypeNames == null) {
				tradeTypeNames = tpParameters.getTradeTypes();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the two-column layout gets this order form; for other layouts the base view is
		// returned and none of the setup below runs.
		if (CommonInfo.columnCount != 2)
			return super.onCreateView(inflater, container, savedInstanceState);
		confirmLocked = true;
		super.onCreateView(inflater, container, savedInstanceState);
		showInfoDialog(AccountHelper.electronicListCode);
		setupAccountButtons();
		setupViews();
		setupBestFiveView();
		((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("EO_TRADE_FUTURE_TITLE"));
		marketText = rootView.findViewById(ViewIds.tv_market);
		marketText.setOnClickListener(marketClickListener);
		itemText = rootView.findViewById(ViewIds.tv_item);
		itemText.setOnClickListener(itemClickListener7);
		monthText = rootView.findViewById(ViewIds.tv_month);
		monthText.setOnClickListener(monthClickListener);
		buySellGroup = rootView.findViewById(ViewIds.eo_rg_bs);
		buySellGroup.setOnCheckedChangeListener(buySellChangeListener);
		// Mode 1 uses the trade-type button layout and btn_price_type; mode 0 uses the day-trade
		// checkbox layout and btn_price_type0. Afterwards, only the buttons of the chosen layout
		// are non-null.
		if (tradeMode == 1) {
			rootView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.eo_layout_type).setVisibility(View.GONE);
			tradeTypeButton = rootView.findViewById(ViewIds.btn_otrade);
			tradeTypeButton.setOnClickListener(tradeTypeClickListener);
			// A restored tradeTypeIndex may exceed the current names; the catch then shows the
			// first name.
			try {
				tradeTypeButton.setText(tradeTypeNames[tradeTypeIndex]);
			} catch (Exception e2) {
				tradeTypeButton.setText(tradeTypeNames[0]);
			}
			priceTypeButton = rootView.findViewById(ViewIds.btn_price_type);
			priceTypeButton.setOnClickListener(priceTypeClickListener);
		} else {
			rootView.findViewById(ViewIds.eo_layout_type).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.GONE);
			dayTradeBox = rootView.findViewById(ViewIds.cb_daytrade);
			priceTypeButton = rootView.findViewById(ViewIds.btn_price_type0);
			priceTypeButton.setOnClickListener(priceTypeClickListener);
		}
		// quantityInput is bound to the price field eo_et_price, and every use in this class
		// treats it as the order price.
		quantityInput = rootView.findViewById(ViewIds.eo_et_price);
		quantityInput.addTextChangedListener(refreshWatcher);
		priceMemberEdit = rootView.findViewById(ViewIds.eo_et_price_member);
		touchPriceEdit = rootView.findViewById(ViewIds.eo_et_touch_price);
		touchMemberEdit = rootView.findViewById(ViewIds.eo_et_touch_price_member);
		// Tapping the price field clears it, so a new price can be typed over a 市價 placeholder or
		// an old value.
		quantityInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quantityInput.setText("");
			}
		});
		quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// One shared RepeatTouchListener serves the price, touch price and volume step buttons.
		BaseTrade.RepeatTouchListener qtyTouchListener = new BaseTrade.RepeatTouchListener();
		ImageButton imgBtn = rootView.findViewById(ViewIds.eo_btn_price_add);
		imgBtn.setOnTouchListener(qtyTouchListener);
		imgBtn = rootView.findViewById(ViewIds.eo_btn_price_dec);
		imgBtn.setOnTouchListener(qtyTouchListener);
		imgBtn = rootView.findViewById(ViewIds.eo_btn_touch_price_add);
		imgBtn.setOnTouchListener(qtyTouchListener);
		imgBtn = rootView.findViewById(ViewIds.eo_btn_touch_price_dec);
		imgBtn.setOnTouchListener(qtyTouchListener);
		// priceInput is bound to the volume field eo_et_vol and starts at one lot.
		priceInput = rootView.findViewById(ViewIds.eo_et_vol);
		priceInput.setText("1");
		priceInput.addTextChangedListener(noOpWatcher);
		imgBtn = rootView.findViewById(ViewIds.eo_btn_vol_add);
		imgBtn.setOnTouchListener(qtyTouchListener);
		imgBtn = rootView.findViewById(ViewIds.eo_btn_vol_dec);
		imgBtn.setOnTouchListener(qtyTouchListener);
		// Initial side. In order-box mode without prefill, feature 0 passes getOrderSide() minus 1
		// as the side code, so 2 becomes 1 (buy) and 3 becomes 2 (sell). With prefill, the account
		// default is applied only while contractListRaw is still null. In all other cases the
		// account default applies.
		if (orderOnly) {
			if (tradeAccounts == null) {
				if (accountInfo.isFeatureEnabled(0)) {
					setBuySellSelection(String.valueOf(accountInfo.getOrderSide() - 1));
				} else {
					setBuySellSelection(accInfo.getDefaultSide());
				}
			} else {
				if (contractListRaw == null) {
					setBuySellSelection(accInfo.getDefaultSide());
				}
			}
		} else {
			setBuySellSelection(accInfo.getDefaultSide());
		}
		applyDefaultQuantity();
		// suppressFlag defers the catalog load; onOrderUpdate clears it and sends message 0 when
		// the exchange service reports in.
		if (!suppressFlag) {
			loadHandler.sendEmptyMessage(0);
		}
		return rootView;
	}

	/**
	 * Runs after a GETFILE reply is parsed. It needs an account detail for page type 3 and a
	 * nonzero fileFetchFlags, otherwise it shows the no-account dialog. It may turn on order-box
	 * mode and takes exchange names from the catalog. On the first pass (state 1) it moves to
	 * state 2 and calls loadOrderList again, which then applies the list instead of requesting it.
	 */
	protected void onOrderListReady() {
		// With listType cleared, loadOrderList computes needsLoad true; with fileFetchState at 2
		// neither request condition holds, so it falls through to the apply branch.
		listType = "";
		if (userGroup.getCurrentDetail(3) != null && fileFetchFlags != 0) {
			if (accInfo.isOrderBoxEnabled() && !brokerId.equals("SUN")
					&& !settingProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
				orderOnly = true;
			}
			marketNames = productStore.getNames();
			if (fileFetchState == 1) {
				fileFetchState = 2;
				loadOrderList();
			}
		} else {
			DialogHelper.createMessageDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
		}
	}

	/**
	 * Chooses the exchange. A prefill exchange code (element 0) sets marketIndex and is blanked,
	 * and a pending restored market name overrides both. marketName and itemCode are then taken at
	 * that index and its products loaded; marketNames and marketCodes share positions.
	 */
	protected void applyListSelection() {
		marketNames = productStore.getNames();
		String[] marketCodes = productStore.getCodes();
		if (tradeAccounts != null
				&& tradeAccounts[0] != null
				&& !tradeAccounts[0].equals("")) {
			for (int i = 0; i < marketCodes.length; i++) {
				if (marketCodes[i].equals(tradeAccounts[0])) {
					marketIndex = i;
					tradeAccounts[0] = "";
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(pendingMarketName)) {
			marketText.setText(pendingMarketName);
			marketIndex = pendingMarketIndex;
			pendingMarketIndex = 0;
			pendingMarketName = "";
		} else {
			marketText.setText(marketNames[marketIndex]);
		}
		// Without codes, itemCode keeps its previous value, which loadProductItems then looks up.
		if (marketCodes != null) {
			marketName = marketNames[marketIndex];
			itemCode = marketCodes[marketIndex];
		}
		loadProductItems(itemCode);
	}

	/**
	 * Runs on message 2 after loadProductItems. It applies the prefill product (element 1) and the
	 * other prefill fields once, then picks the row for itemCodeKey if one is set, else itemIndex.
	 * It sends message 3 with that row's range code to query its contract months. An empty list
	 * shows the no-product dialog and clears the label.
	 */
	protected void applyItemList() {
		if (itemList != null && itemList.count > 0) {
			itemNames = itemList.displayNames.split(";");
			if (tradeAccounts != null && !tradeAccounts[1].equals("")) {
				for (int i = 0; i < itemList.codes.length; i++) {
					if (itemList.codes[i].equals(tradeAccounts[1])) {
						itemIndex = i;
						tradeAccounts[1] = "";
						break;
					}
				}
				applyU0Fields();
			}
			int index = itemIndex;
			if (itemCodeKey != null && !itemCodeKey.equals("")) {
				index = findItemIndex(itemCodeKey);
			}
			itemText.setText(itemNames[index]);
			// contractCode starts as the product code; processContractList replaces it with a
			// contract code or a restored one before message 4.
			contractCode = itemCodeKey = itemList.codes[index];
			Message msg = new Message();
			msg.what = 3;
			msg.obj = itemList.rangeCodes[index];
			actionHandler.sendMessage(msg);
		} else {
			postErrorDialog("此交易所無可交易商品!不可下單!");
			itemText.setText("");
		}
	}

	/**
	 * Finds the itemList row for a code. When no row has exactly that code, a contract code is cut
	 * down to its product code: a code containing FF.IF loses its last five characters, and any
	 * other code longer than six loses its last six (ABH24.IF becomes AB). The last row whose code
	 * equals the result wins, and with no match the result is 0.
	 */
	protected int findItemIndex(String id) {
		String productName = "";
		for (int i = 0; i < itemList.codes.length; i++) {
			if (itemList.codes[i].equals(id)) {
				productName = itemList.names[i];
			}
		}
		if (productName.equals("")) {
			if (id.contains("FF.IF")) {
				id = id.substring(0, id.length() - 5);
			} else if (id.length() > 6) {
				id = id.substring(0, id.length() - 6);
			}
		}
		int index = 0;
		for (int j = 0; j < itemList.codes.length; j++) {
			if (itemList.codes[j].equals(id)) {
				index = j;
			}
		}
		return index;
	}

	/**
	 * Sends the GETFILE request for the ELIST catalog only when no reply has been parsed yet
	 * (fileFetchState 0), or when ELIST is marked loaded but productTable is missing. The stored
	 * catalog version goes with the request so the reply can say whether the local copy is
	 * current. Otherwise ELIST becomes the current catalog type and the exchange selection is
	 * applied.
	 */
	protected void loadOrderList() {
		boolean needsLoad;
		if (listType.equals("ELIST") && EOCatalogManager.elistLoaded) {
			needsLoad = false;
		} else {
			needsLoad = true;
		}
		if ((needsLoad && fileFetchState == 0) || (!needsLoad && productTable == null)) {
			listType = "ELIST";
			String packet = "PCOMS\\" + accInfo.getBrokerCode();
			String version = productStore.getVersion(listType);
			String str = QueryBuilder.getInstance().buildFileDownload(listType, version, packet, ".txt");
			selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", str, this);
		} else {
			productStore.setCurrentType("ELIST");
			applyListSelection();
		}
	}

	/**
	 * Message 10 first clears the best-five view and the price adapter. Then a GETRANGE query for
	 * the product's range code is sent with 0 and 100 as the range arguments; the reply reaches
	 * processContractList.
	 */
	protected void requestItemList(String idcode) {
		actionHandler.sendEmptyMessage(10);
		String str = QueryBuilder.getInstance().buildRangeDefault(idcode, 0, 100);
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", str, this);
	}

	/**
	 * Saves the form under the keys onCreate reads back; it expects the two-column form that
	 * onCreateView binds.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (contractCode != null) {
			outState.putString("IDCODE", contractCode);
		}
		outState.putInt("MARKET", marketIndex);
		outState.putInt("ITEM", itemIndex);
		outState.putString("MONTH", monthText.getText().toString());
		if (tradeTypeButton != null) {
			outState.putString("TRADETYPE", tradeTypeButton.getText().toString());
		}
		if (dayTradeBox != null) {
			outState.putBoolean("DAYTRADE", dayTradeBox.isChecked());
		}
		outState.putString("PRICETYPE", priceTypeButton.getText().toString());
		outState.putString("TOUCHORDERPRICE", touchPriceEdit.getText().toString());
		outState.putString("TOUCHORDERPRICEMEMBER", touchMemberEdit.getText().toString());
		outState.putString("ORDERPRICE", quantityInput.getText().toString());
		outState.putString("ORDERPRICEMEMBER", priceMemberEdit.getText().toString());
		outState.putInt("selectedContractDateIndex", contractIndex);
		outState.putInt("selectedTradeIndex", tradeTypeIndex);
		outState.putStringArray("eotrade_list", tradeTypeNames);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(LayoutIds.eo_order_future_v2, parent, false);
	}

	/**
	 * Final submit step after confirmation and any password entry. sendOrderRequest fills
	 * certificate and signature fields first. An empty trade password then aborts with a toast and
	 * re-enables confirm. sendOrderTelegram sends only while cancelling is still true and an order
	 * key exists.
	 */
	@Override
	public void onTradeReady() {
		showInfoDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		sendOrderRequest();
		if (userInfo.getTradePassword().equals("")) {
			ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
			resetConfirmButton();
			dismissProgress();
			return;
		}
		sendOrderTelegram();
	}

	@Override
	public void onInputChanged() {
		quantityInput.getText().toString();
	}

	/**
	 * Configures the ten-price ladder for the order page. Tapping a ladder price while the type is
	 * 限價 or 停損限價 copies it into the price fields; for a fractional quote, calcPriceParts splits it
	 * into a whole part and a numerator, and an empty numerator becomes 0.
	 */
	public void setupBestFiveView() {
		bestFiveView = rootView.findViewById(ViewIds.BestTen);
		bestFiveView.setStageMode(3);
		bestFiveView.setShowTenPrice(true);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(DisplayUtil.scale(activity, 20));
		bestFiveView.setTopTextSize(DisplayUtil.scale(activity, 18));
		bestFiveView.setTopHeight(DisplayUtil.scale(activity, 20));
		bestFiveView.invalidate();
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {

			@Override
			public void onBuyClick(STKItem item, int idx, final String price) {
				((IFunction) activity).selectTab("ClickBestFive");
				if (currentItem != null && (priceTypeButton.getText().equals("限價")
						|| priceTypeButton.getText().equals("停損限價"))) {
					// Empty and -- ladder prices are placeholders and are ignored.
					if (!TextUtils.isEmpty(price) && !price.equals("--")) {
						setPriceButtonsEnabled(true);
						StockKey priceData = calcPriceParts(currentItem, price);
						if (!priceData.code.equals("")) {
							// For a decimal quote code holds the full price, so 105.50 shows as
							// 105.5 after stripTrailingZeros.
							BigDecimal intPrice = new BigDecimal(priceData.code)
									.stripTrailingZeros();
							quantityInput.setText(intPrice.toPlainString());
						}
						if (!priceData.market.equals("")) {
							priceMemberEdit.setText(priceData.market);
						} else {
							priceMemberEdit.setText("0");
						}
						// With feature 2, price mode 2 makes a tap on the buy side select buy, and
						// price mode 3 selects sell.
						if (orderOnly && accountInfo.isFeatureEnabled(2)) {
							if (accountInfo.getPriceMode() == 2) {
								buySellGroup.check(ViewIds.eo_rb_buy);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
							} else if (accountInfo.getPriceMode() == 3) {
								buySellGroup.check(ViewIds.eo_rb_sell);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
							}
						}
						quantityInput.setSelection(quantityInput.getText().length());
					}
				}
			}

			@Override
			public void onSellClick(STKItem item, int idx, final String price) {
				((IFunction) activity).selectTab("ClickBestFive");
				if (currentItem != null && (priceTypeButton.getText().equals("限價")
						|| priceTypeButton.getText().equals("停損限價"))) {
					if (!TextUtils.isEmpty(price) && !price.equals("--")) {
						StockKey priceData = calcPriceParts(currentItem, price);
						setPriceButtonsEnabled(true);
						if (!priceData.code.equals("")) {
							BigDecimal intPrice = new BigDecimal(priceData.code)
									.stripTrailingZeros();
							quantityInput.setText(intPrice.toPlainString());
						}
						if (!priceData.market.equals("")) {
							priceMemberEdit.setText(priceData.market);
						} else {
							priceMemberEdit.setText("0");
						}
						// Same rule from the sell side: mode 2 selects sell and mode 3 selects
						// buy.
						if (orderOnly && accountInfo.isFeatureEnabled(2)) {
							if (accountInfo.getPriceMode() == 2) {
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
								buySellGroup.check(ViewIds.eo_rb_sell);
							} else if (accountInfo.getPriceMode() == 3) {
								buySellGroup.check(ViewIds.eo_rb_buy);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
							}
						}
						quantityInput.setSelection(quantityInput.getText().length());
					}
				}
			}
		});
	}

	/**
	 * Routes each successful reply by function id. GETFILE is handled only before the first parse,
	 * GETRANGE rebuilds the contract months, GETSTK stores the quote in currentItem, and W1701 is
	 * the order result. A failed reply shows its message and re-enables confirm. The progress
	 * dialog is dismissed after every reply, matched or not.
	 */
	@Override
	public void onMessage(TelegramResponse bean) {
		if (bean.resultCode == 0 && bean.errorCode == 0) {
			TPTelegramData tPTelegramData = TelegramFactory.createTelegram(activity, bean);
			// A GETFILE reply arriving after the first parse is ignored, so the catalog is parsed
			// once per page.
			if (tPTelegramData.funcID.equals("GETFILE") && fileFetchState == 0) {
				Bundle serverData = ParserTelegram.parsePacketHeader(bean.rawData);
				if (serverData != null) {
					fileFetchState = 1;
					// Every status is parsed. See handleListTelegram for the meaning of the codes.
					fileFetchFlags = fileFetchFlags | 1;
					handleListTelegram(bean);
					// Message 1 is skipped once destroyed is set.
					if (!destroyed) {
						loadHandler.sendEmptyMessage(1);
					}
				}
			} else if (tPTelegramData.funcID.equals("GETRANGE")) {
				// The parsed list replaces any previous one; processContractList then picks the
				// contract to query.
				contractListRaw = new ArrayList<STKItem>();
				contractListRaw = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
						AppConfigHelper.decode(bean.rawData)).items;
				processContractList();
			} else if (tPTelegramData.funcID.equals("GETSTK")) {
				currentItem = new STKItem();
				ArrayList<STKItem> parsedItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
						AppConfigHelper.decode(bean.rawData)).items;
				// Only the first parsed item is used; an empty reply leaves currentItem null and
				// shows the not-found dialog.
				STKItem item = parsedItems.isEmpty() ? null : parsedItems.get(0);
				currentItem = item;
				if (item != null && item.error != null && !item.error.equals("")) {
					postErrorDialog(currentItem.error);
				} else {
					if (currentItem != null) {
						// applyQuoteItem builds quoteInfo before message 5 reads it to lay out the
						// price fields; pushes start one second later.
						applyQuoteItem(currentItem);
						actionHandler.sendEmptyMessage(5);
						actionHandler.sendEmptyMessageDelayed(6, 1000L);
					} else {
						showInfoDialog(activity.getResources().getString(StringIds.no_find_product));
					}
				}
				// Prefill data is used up by this first quote and dropped whatever the outcome.
				clearContract();
				if (!TextUtils.isEmpty(savedCode)) {
					actionHandler.sendEmptyMessage(9);
				}
			} else if (tPTelegramData.funcID.equals("W1701")) {
				AccountsObject accountsObject = (AccountsObject) tPTelegramData.tp;
				// showResultDialog selects the detailed result dialog; otherwise the reply's
				// message, or the generic done text, is shown.
				if (accInfo.showResultDialog()) {
					postAccountResult(accountsObject);
				} else if (accountsObject.getMessage() != null) {
					postErrorDialog(accountsObject.getMessage());
				} else {
					postErrorDialog(ACCInfo.getMessage("O_DONE"));
				}
				// When isOrderDisabled is true, message 8 may reset the form; otherwise confirm is
				// simply re-enabled.
				if (isOrderDisabled()) {
					actionHandler.sendEmptyMessage(8);
				} else {
					resetConfirmButton();
				}
			}
		} else {
			if (bean.message != null && bean.message.length() > 0) {
				postErrorDialog(bean.message);
			}
			resetConfirmButton();
		}
		dismissProgress();
	}

	/**
	 * Builds contractList and monthLabels from the GETRANGE items. While a prefill month
	 * (contractMonth) is pending, the first matching item sets contractCode. An item with an I_1
	 * tag must belong to itemCodeKey and contain the month, and its code's last six characters are
	 * replaced by the month; without the tag, the code is built from itemCodeKey. The month field
	 * is then filled and message 4 queries the chosen contract.
	 */
	protected void processContractList() {
		if (contractListRaw != null) {
			contractList = new ArrayList<ContractItem>();
			monthLabels = new String[contractListRaw.size()];
			boolean found = false;
			for (int i = 0; i < contractListRaw.size(); i++) {
				String label = formatMonthCode(contractListRaw.get(i).code);
				monthLabels[i] = label;
				ContractItem tmp = new ContractItem();
				tmp.code = contractListRaw.get(i).code;
				tmp.deal = contractListRaw.get(i).deal;
				tmp.yClose = contractListRaw.get(i).yClose;
				tmp.cBuy = contractListRaw.get(i).cBuy;
				tmp.specialTag = contractListRaw.get(i).specialTag;
				tmp.marketType = contractListRaw.get(i).marketType;
				tmp.label = label;
				contractList.add(i, tmp);
				if (!contractMonth.equals("") && !found) {
					String contractRemark = (String) contractListRaw.get(i).specialTag.get("I_1");
					if (contractRemark != null && !contractRemark.trim().equals("")) {
						if (!itemCodeKey.equals(contractRemark) || !contractListRaw.get(i).code.contains(contractMonth)) {
							continue;
						}
						// Example: item code ABH24.IF keeps AB and appends contractMonth, so a
						// six-character suffix swaps in the prefill month and year.
						contractCode = contractListRaw.get(i).code.substring(0, contractListRaw.get(i).code.length() - 6) + contractMonth;
					} else {
						if (contractListRaw.get(i).error != null && !contractListRaw.get(i).error.trim().equals("")) {
							continue;
						}
						// No I_1 tag: an FF.IF product code loses those five characters before the
						// month is appended, a code without a dot gets the month appended, and any
						// other code is used as is.
						if (itemCodeKey.contains("FF.IF")) {
							contractCode = itemCodeKey.substring(0, itemCodeKey.length() - 5) + contractMonth;
						} else if (!itemCodeKey.contains(".")) {
							contractCode = itemCodeKey + contractMonth;
						} else {
							contractCode = itemCodeKey;
						}
					}
					found = true;
				}
			}
			// A restored month and code from saved state come first. Otherwise, unless a prefill
			// hint is shown, the first contract becomes the default; it is shown through
			// runOnUiThread, with any pending label or tag used in place of its own.
			if (!TextUtils.isEmpty(pendingMonthText) && !TextUtils.isEmpty(stockText)) {
				monthText.setText(pendingMonthText);
				monthText.setTag(stockText);
				pendingMonthText = "";
			} else if (contractList.size() > 0 && !showHint) {
				contractCode = contractList.get(0).code;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(pendingMonthText)) {
							monthText.setText(pendingMonthText);
							pendingMonthText = "";
						} else {
							monthText.setText(contractList.get(0).label);
						}
						if (!TextUtils.isEmpty(pendingTag)) {
							monthText.setTag(pendingTag);
							pendingTag = "";
						} else {
							monthText.setTag(contractList.get(0).code);
						}
					}
				});
			}
			// Choice of code to query: a restored code first, then a resolved prefill month, then
			// pendingItemCode, then whatever contractCode holds. Each one-shot source is cleared
			// as it is used.
			if (!TextUtils.isEmpty(stockText)) {
				contractCode = stockText;
				stockText = "";
				actionHandler.sendEmptyMessage(4);
			} else if (!TextUtils.isEmpty(contractMonth)) {
				contractMonth = "";
				actionHandler.sendEmptyMessage(4);
			} else if (!TextUtils.isEmpty(pendingItemCode)) {
				contractCode = pendingItemCode;
				pendingItemCode = "";
				actionHandler.sendEmptyMessage(4);
			} else if (!TextUtils.isEmpty(contractCode)) {
				actionHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Loads the catalog text for listType. It prefers the cached file when the reply says the
	 * local copy is current and the reply's DATA otherwise, and reads the cache when anything
	 * fails. The text is parsed into productStore and the list marked loaded. With nothing to
	 * parse, it shows NO_MATCH_PRODUCT and returns before the loaded flag or productTable is set.
	 */
	protected void handleListTelegram(TelegramResponse queryObject) {
		Bundle bundle = ParserTelegram.parsePacketHeader(queryObject.rawData);
		if (listType.equals("ELIST") || listType.equals("OLIST")) {
			if (listFileTag.equals("")) {
				String fileName = listType + ".txt";
				EOCatalogManager catalog = productStore;
				byte[] packet = null;
				boolean fromCache = false;
				// STATUS 0 or 2: the local copy is current; 1: new data was sent
				try {
					if (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 2) {
						fromCache = true;
						packet = AppConfigHelper.readFile(activity, fileName);
						if (packet == null) {
							packet = bundle.getByteArray("DATA");
							// First run with no cached copy: the reply's DATA is used and saved as
							// the cache.
							AppConfigHelper.writeFile(activity, fileName, packet);
						}
					} else if (bundle.getByte("STATUS") == 1) {
						packet = bundle.getByteArray("DATA");
						if (bundle.getByteArray("DATA") == null) {
							fromCache = true;
							packet = AppConfigHelper.readFile(activity, fileName);
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					// A failure before the cache was tried reads it now; if the cache was already
					// read, packet keeps what it had.
					if (!fromCache) {
						packet = AppConfigHelper.readFile(activity, fileName);
					}
				}
				try {
					if (packet == null) {
						packet = AppConfigHelper.readFile(activity, fileName);
						if (packet == null) {
							ToastUtil.show(activity, labelProperties.getProperty("NO_MATCH_PRODUCT"));
							return;
						}
					}
					catalog.parseResponse(AppConfigHelper.toText(packet), listType);
					// Only fresh DATA is written back, along with its version, which loadOrderList
					// sends on the next request.
					if (bundle.getByte("STATUS") == 1 && !fromCache) {
						AppConfigHelper.writeFile(activity, fileName, packet);
						catalog.setVersion(listType, AppConfigHelper.toText(bundle.getByteArray("VERSION")));
					}
					switch (listType) {
						case "ELIST":
							EOCatalogManager.elistLoaded = true;
							break;
						case "PLIST":
							EOCatalogManager.plistLoaded = true;
							break;
						case "OLIST":
							EOCatalogManager.olistLoaded = true;
							break;
						default:
							break;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					ToastUtil.show(activity, labelProperties.getProperty("NO_MATCH_PRODUCT"));
				}
				// productTable maps each market code to the sub-catalog at the same position, so
				// getCodes and getSubCatalogAt must share their order.
				if (listType.equals("ELIST") || listType.equals("PLIST")) {
					productTable = new Hashtable<String, EOSubCatalog>();
					String[] marketCodes = catalog.getCodes();
					if (marketCodes != null) {
						for (int i = 0; i < marketCodes.length; i++) {
							EOSubCatalog subCatalog = catalog.getSubCatalogAt(i);
							productTable.put(marketCodes[i], subCatalog);
						}
					}
				}
				EOCatalogManager.getInstance().setCurrentType(listType);
			}
		}
	}

	/**
	 * Counts the enabled entries, sizes itemList to that count, fills its parallel arrays in entry
	 * order and builds the ;-separated display text, then sends message 2. Example: entries A(a1,
	 * enabled), B(disabled) and C(c1, enabled) give count 2 and A[a1];C[c1], or A;C when
	 * EITEM_IDCODE_HIDE is Y. An unknown market code shows EO_ITEM_NO only when no item list
	 * exists yet.
	 */
	protected void loadProductItems(String marketCode) {
		EOSubCatalog subCatalog = productTable.get(marketCode);
		if (subCatalog != null) {
			itemList = new EoItemList();
			EOSubCatalog.Entry[] entries = subCatalog.getEntries();
			int count = 0;
			for (EOSubCatalog.Entry entry : entries) {
				if (entry.enabled) {
					++count;
				}
			}
			itemList.count = count;
			itemList.allocate();
			String items = "";
			int j = 0;
			for (EOSubCatalog.Entry entry : entries) {
				if (entry.enabled) {
					itemList.codes[j] = entry.code;
					itemList.names[j] = entry.name;
					itemList.rangeCodes[j] = entry.type;
					// monthCodes start empty; itemClickListener7 joins them per product name.
					itemList.monthCodes[j] = "";
					++j;
					if (settingProperties.getProperty("EITEM_IDCODE_HIDE", "N").equals("Y")) {
						if (items.length() == 0) {
							items = entry.name;
						} else {
							items = items + ";" + entry.name;
						}
					} else {
						if (items.length() == 0) {
							items = entry.name + "[" + entry.code + "]";
						} else {
							items = items + ";" + entry.name + "[" + entry.code + "]";
						}
					}
				}
			}
			itemList.displayNames = items;
			actionHandler.sendEmptyMessage(2);
		} else if (itemList == null) {
			postErrorDialog(ACCInfo.getMessage("EO_ITEM_NO"));
		}
	}

	/**
	 * Checks the form before an order is built and reports the first error found. It requires a
	 * numeric price or 市價 that passes validatePrice, a side, a touch price for stop types, a
	 * volume from 1 to EO_ORDER_LIMIT, and a contract month. A certificate user without a stored
	 * certificate gets false after a re-login starts or the missing-certificate dialog shows. One
	 * broker code gets extra stop-price checks.
	 */
	protected boolean validateOrder() {
		String priceValue = quantityInput.getText().toString().trim();
		String priceMember = priceMemberEdit.getText().toString().trim();
		if (priceValue.equals("") || (isTouchOrder && (priceValue.equals("") || priceMember.equals("")))) {
			postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}
		// Accepts an optional sign and optional decimals, so 105, -3 and 105.25 pass while 105.
		// and 1e3 fail.
		if (!priceValue.equals("市價") && !priceValue.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
			postErrorDialog(ACCInfo.getMessage("FO_P_EMPTY"));
			return false;
		} else if (!validatePrice(priceValue, priceMember)) {
			return false;
		}
		// buySellFlag and buySellLabel set here are what buildTradeInfo copies, so validateOrder
		// must run first.
		buySellFlag = "";
		if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
			buySellFlag = "B";
			buySellLabel = "買進";
		} else if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
			buySellFlag = "S";
			buySellLabel = "賣出";
		}
		if (buySellFlag.equals("") || buySellFlag.equals("--")) {
			postErrorDialog("請選擇買賣別!!");
			return false;
		}
		String selectedPriceType = priceTypeButton.getText().toString();
		if (selectedPriceType.equals("停損限價") || selectedPriceType.equals("停損市價")) {
			if (touchPriceEdit.getText().toString().trim().equals("")) {
				postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
		}
		String quantity = priceInput.getText().toString().trim();
		String eoOrderLimit = ACCInfo.getMessage("EO_ORDER_LIMIT");
		// With EO_ORDER_LIMIT 50: 0 fails with O_Q_EMPTY, 51 fails with EO_ORDER_OUT_OF_RANGE, and
		// 1 to 50 pass.
		if (quantity.equals("") || Integer.parseInt(quantity) < 1) {
			postErrorDialog(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else {
			if (Integer.parseInt(quantity) > Integer.parseInt(eoOrderLimit)) {
				postErrorDialog(ACCInfo.formatMessage("EO_ORDER_OUT_OF_RANGE", eoOrderLimit));
				return false;
			}

			String contractDateOfTime = monthText.getText().toString()
					.trim();
			if (contractDateOfTime.equals("") || contractDateOfTime.equals("--")) {
				postErrorDialog(ACCInfo.getMessage("GO_DATESET_ERROR"));
				return false;
			}
		}

		// Stays true for non-certificate users; for certificate users it reports whether a
		// certificate exists for the CA id, or for the user id when the CA id is empty.
		boolean isUserBinding = true;
		UserDetailInfo info = userInfo.getDetailInfo();
		if ((info != null) && info.isCaUser()) {
			isUserBinding = CertHelper.hasCertificate(activity, brokerId,
					TextUtils.isEmpty(info.getCaId()) ? (userInfo.getId()) : (info.getCaId()));
			if (!isUserBinding) {
				String skipCNFirst = null;
				if (tpLibAdapter.getLoginHelper().containsKey("REDIRECT_CAAPPLY")) {
					skipCNFirst = ((String[]) tpLibAdapter.getLoginHelper().getValue("REDIRECT_CAAPPLY"))[0];
				}
				// With REDIRECT_CAAPPLY set to Y, a new login with device details starts instead
				// of the dialog; validation still returns false.
				if ((skipCNFirst != null) && skipCNFirst.equals("Y")) {
					TPLoginInfo loginInfo = new TPLoginInfo();
					loginInfo.SN = "G:" + accInfo.getBrokerCode() + CommonInfo.getDeviceSerial();
					loginInfo.TimeMargin = AppConfigHelper.getTimeMargin();
					loginInfo.PhoneModel = DeviceConfig.phoneModel;
					loginInfo.PhoneIMEI = DeviceConfig.imei;
					new LoginController(tpLibAdapter.getLoginHelper(), loginInfo, tpLibAdapter.loginCallback).start();
				} else {
					showCertificateNotExistDialog();
				}
			}
		}
		// Stop-order rules for this broker code use the last deal as the reference, or yesterday's
		// close when deal is empty or 0. A buy needs a touch price at or above the reference, and
		// for 停損限價 an order price above the touch price; a sell mirrors both. Example: deal 0,
		// yClose 50 and a buy touch of 49 fail with MLS_EO_ALERT_MSG1.
		if (accInfo.getBrokerCode().toUpperCase().equals("MLS")
				&& (selectedPriceType.equals("停損限價") || selectedPriceType.equals("停損市價"))) {
			if (buySellFlag.equals("B")) {
				String priceRaw = getTouchPriceRaw();
				String smallerPrice = (currentItem.deal == null || currentItem.deal.equals("") || currentItem.deal.equals("0")) ? currentItem.yClose : currentItem.deal;
				if (!(Double.parseDouble(priceRaw) >= Double.parseDouble(smallerPrice))) {
					postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
					return false;
				}
				if (selectedPriceType.equals("停損限價")
						&& Double.parseDouble(computeSellPrice()) <= Double.parseDouble(getTouchPriceRaw())) {
					postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
					return false;
				}
			} else if (buySellFlag.equals("S")) {
				String priceRaw = getTouchPriceRaw();
				String biggerPrice = (currentItem.deal == null || currentItem.deal.equals("") || currentItem.deal.equals("0")) ? currentItem.yClose : currentItem.deal;
				if (!(Double.parseDouble(priceRaw) <= Double.parseDouble(biggerPrice))) {
					postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
					return false;
				}
				if (selectedPriceType.equals("停損限價")
						&& Double.parseDouble(computeSellPrice()) >= Double.parseDouble(getTouchPriceRaw())) {
					postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
					return false;
				}
			}
		}

		return isUserBinding;
	}

	/**
	 * Returns false for an empty price, an empty numerator on a fractional quote, or text that
	 * validatePriceInput flags. For fractional quotes the numerator must match FRACTION_PATTERN
	 * and be below the denominator taken from currentItem.cBuy: with 32, 31 passes and 32 fails
	 * with OSF_P_FORMAT_ERROR3. Only that last case posts a dialog here.
	 */
	public boolean validatePrice(String priceValue, String priceMember) {
		if (TextUtils.isEmpty(priceValue)
				|| (isTouchOrder && TextUtils.isEmpty(priceMember))) {
			return false;
		}
		if (!TextUtils.isEmpty(validatePriceInput(priceValue))) {
			return false;
		}
		if (isTouchOrder) {
			String touchRaw = TradeUtility.formatAmount(currentItem.cBuy);
			BigDecimal memberVal = new BigDecimal(priceMember);
			BigDecimal touchVal = new BigDecimal(touchRaw);
			if (!priceMember.matches(NumberPatterns.FRACTION_PATTERN) || memberVal.compareTo(touchVal) >= 0) {
				postErrorDialog(ACCInfo.getMessage("OSF_P_FORMAT_ERROR3"));
				return false;
			}
		}
		return true;
	}

	protected void setMonthCodes(String contractMonthCodes) {
		monthLabels = contractMonthCodes.split(";");
	}

	/**
	 * 1 checks buy, 2 checks sell, and any other code clears both. The listener is detached around
	 * clearCheck so buySellChangeListener does not run, and the background is set here instead.
	 */
	protected void setBuySellSelection(String tradeVery) {
		RadioButton buyRadio = rootView
				.findViewById(ViewIds.eo_rb_buy);
		RadioButton sellRadio = rootView
				.findViewById(ViewIds.eo_rb_sell);
		switch (tradeVery) {
			case "1":
				buyRadio.setChecked(true);
				sellRadio.setChecked(false);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				break;
			case "2":
				buyRadio.setChecked(false);
				sellRadio.setChecked(true);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				break;
			default:
				buySellGroup.setOnCheckedChangeListener(null);
				buySellGroup.clearCheck();
				buySellGroup.setOnCheckedChangeListener(buySellChangeListener);
				rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
				break;
		}
	}

	/**
	 * Subscribes to pushes for the code on channel e and adds the push listener only if it is not
	 * already registered, so repeated calls do not add it twice.
	 */
	protected void subscribeQuote(String stockCode) {
		PublishTelegram.getInstance().sendStocksByList("e", stockCode);
		if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().addPushListener(pushListener);
		}
	}

	/**
	 * Reacts to service records. For count 0, a record matching getExchangeServiceType with true
	 * sets refreshFlag, requeries the quote, and runs a deferred catalog load when suppressFlag is
	 * set. A record matching it with false sets loadingFlag and resubscribes when a valid quote is
	 * loaded and E is connected. Once both flags are set they are cleared together. Count 1 for E
	 * or e clears both.
	 */
	@Override
	protected void onOrderUpdate(Record record) {
		PublishTelegram instance = PublishTelegram.getInstance();
		switch (record.count) {
			case 0:
				if (record.name.equals(instance.getExchangeServiceType(stockText, true))) {
					refreshFlag = true;
					if (!TextUtils.isEmpty(contractCode)) {
						actionHandler.sendEmptyMessage(4);
					}
					if (suppressFlag) {
						suppressFlag = false;
						loadHandler.sendEmptyMessage(0);
						if (!pendingMonthText.equals("")) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									monthText.setText(pendingMonthText);
								}
							});
						}
					}
				} else if (record.name.equals(instance.getExchangeServiceType(stockText, false))) {
					loadingFlag = true;
					boolean ready = NetworkManager.getInstance().isConnected("E");
					if (currentItem != null && TextUtils.isEmpty(currentItem.error) && ready) {
						actionHandler.sendEmptyMessage(6);
					}
				}
				if (refreshFlag && loadingFlag) {
					refreshFlag = false;
					loadingFlag = false;
				}
				break;
			case 1:
				if (record.name.equals("E") || record.name.equals("e")) {
					refreshFlag = false;
					loadingFlag = false;
				}
				break;
		}
	}

	/**
	 * Captures the shown month label and tag and the checked side. index becomes the last
	 * contractList row with that label and keeps its old value when none matches.
	 */
	protected void saveDraft() {
		if (orderDraft == null) {
			orderDraft = new OrderDraft();
		}
		orderDraft.label = monthText.getText().toString();
		if (monthText.getTag() != null) {
			orderDraft.code = monthText.getTag().toString();
		}
		for (int i = 0; i < contractList.size(); i++) {
			if (contractList.get(i).label.equals(orderDraft.label)) {
				orderDraft.index = i;
			}
		}
		if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).isChecked()) {
			orderDraft.side = "B";
		} else if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).isChecked()) {
			orderDraft.side = "S";
		}
	}

	/**
	 * Posts the update to the UI thread; a draft side that is neither B nor S leaves the radios as
	 * they are.
	 */
	protected void updateMonthFromDraft() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				monthText.setText(orderDraft.label);
				monthText.setTag(orderDraft.code);
				if (orderDraft.side.equals("B")) {
					((RadioButton) rootView
							.findViewById(ViewIds.eo_rb_buy))
							.setChecked(true);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
				} else if (orderDraft.side.equals("S")) {
					((RadioButton) rootView
							.findViewById(ViewIds.eo_rb_sell))
							.setChecked(true);
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
				}
			}
		});
	}

	/**
	 * Y, the quote's I_E1 value, adds 當沖 after the configured trade types, and buildTradeInfo
	 * turns that label into a day-trade order. Other values restore the configured list when there
	 * is one.
	 */
	protected void updateTradeTypeNames(String type) {
		if (type.equals("Y")) {
			ArrayList<String> adapter = new ArrayList<>();
			if (tpParameters.getTradeTypes() != null) {
				int length = tpParameters.getTradeTypes().length;
				adapter.addAll(Arrays.asList(tpParameters.getTradeTypes()).subList(0, length));
			}
			adapter.add("當沖");
			tradeTypeNames = adapter.toArray(new String[0]);
		} else {
			if (tpParameters.getTradeTypes() != null)
				tradeTypeNames = tpParameters.getTradeTypes();
		}
	}

	/**
	 * Builds quoteInfo from a GETSTK item and registers one tick range for its market type with
	 * TickInfoUtil, which adjustPrice looks up. The default price comes from
	 * tradeUtility.buildMessage over deal, bid, ask and close in order-box mode, or is the last
	 * deal otherwise. Prefill element 5 overrides it when present, and the prefill array is then
	 * dropped.
	 */
	protected void applyQuoteItem(STKItem item) {
		quoteInfo = new EoItem();
		itemCodeKey = (String) item.specialTag.get("I_1");
		if (itemCodeKey == null && contractCode != null) {
			// Example: contract ABH24.IF with no I_1 tag gives product code AB.
			if (contractCode.length() > 6) {
				itemCodeKey = contractCode.substring(0, contractCode.length() - 6);
			}
		}
		if (orderOnly) {
			if (currentItem != null) {
				quoteInfo.price = tradeUtility.buildMessage(
						item.deal,
						item.buy,
						item.sell,
						item.yClose,
						accountInfo);
			} else {
				quoteInfo.price = "";
			}
		} else {
			quoteInfo.price = item.deal;
		}
		if (tradeAccounts != null && tradeAccounts.length > 5) {
			String strq = tradeAccounts[5];
			if (strq != null && !strq.equals("")) {
				quoteInfo.price = tradeAccounts[5];
				tradeAccounts = null;
			}
		}
		// tickSize starts as cSell and the denominator as cBuy. For a fractional denominator the
		// tick becomes cSell times the denominator, so a 0.03125 tick over 32 becomes 1.
		quoteInfo.tickSize = item.cSell;
		quoteInfo.denominator = item.cBuy;
		if (AppConfigHelper.isFraction(quoteInfo.denominator)) {
			quoteInfo.tickSize = NumberUtil.multiply(item.cSell, quoteInfo.denominator);
			if (quoteInfo.tickSize.matches("^\\d+\\.[0]+$"))
				quoteInfo.tickSize = quoteInfo.tickSize.substring(0, quoteInfo.tickSize.indexOf("."));
		}
		if (!TextUtils.isEmpty(quoteInfo.tickSize)) {
			// The float round trip normalizes the text: 1 becomes 1.0, and the trailing .0 is then
			// cut back to 1.
			float px = Float.valueOf(quoteInfo.tickSize);
			quoteInfo.tickSize = String.valueOf(px);
			if (quoteInfo.tickSize.matches("^\\d+\\.[0]+$"))
				quoteInfo.tickSize = quoteInfo.tickSize.substring(0, quoteInfo.tickSize.indexOf("."));
		}
		quoteInfo.orderTypes = (String) item.specialTag
				.get("I_E0");
		quoteInfo.dayTrade = (String) item.specialTag
				.get("I_E1");
		quoteInfo.info = (String) item.specialTag.get("I_0");
		// Replaces earlier ticks for this market type with a single range from -99999 to 99999
		// whose step is tickSize over denominator, so a fractional tick of 1 over 32 is stored as
		// 0.03125.
		TickInfoUtil.getInstance()
				.removeTicks(currentItem.marketType, TickType.fromCode(currentItem.marketType));
		String tickOfRange = "-99999,99999,"
				+ NumberUtil.divide(quoteInfo.tickSize, quoteInfo.denominator);
		TickInfoUtil.getInstance()
				.putTicks(currentItem.marketType, tickOfRange, TickType.fromCode(currentItem.marketType));
		// The trade-type list depends on the quote's day-trade tag, so it is rebuilt here and the
		// index reapplied, falling back to the first name when it no longer fits.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTradeTypeNames(quoteInfo.dayTrade);
				try {
					tradeTypeButton.setText(tradeTypeNames[tradeTypeIndex]);
				} catch (Exception e2) {
					tradeTypeIndex = 0;
					tradeTypeButton.setText(tradeTypeNames[0]);
				}
			}
		});
	}

	/**
	 * When enabled, each of the three account buttons opens the account dialog for its own item in
	 * the ELIST catalog, with this page as callback.
	 */
	protected void setupAccountButtons() {
		if (accInfo.showAccountButtons()) {
			rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(
					View.VISIBLE);
			rootView.findViewById(ViewIds.Btn_Account_entrust)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountDialog.create(((IFunction) activity))
									.setCallback(OverseasFuturesOrder.this)
									.openAccountItem("Btn_Eo_Account_entrust",
											"ELIST");
						}
					});
			rootView.findViewById(ViewIds.Btn_Account_deal)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountDialog.create(((IFunction) activity))
									.setCallback(OverseasFuturesOrder.this)
									.openAccountItem("Btn_Eo_Account_deal",
											"ELIST");
						}
					});
			rootView.findViewById(ViewIds.Btn_Account_modify)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountDialog.create(((IFunction) activity))
									.setCallback(OverseasFuturesOrder.this)
									.openAccountItem("Btn_Eo_Account_modify",
											"ELIST");
						}
					});
		}
	}

	/**
	 * Sets the volume field. Prefill element 3 wins. In order-box mode with setting 5 and feature
	 * 13, setting 13 is used if it parses as an int, so abc leaves 1; other order-box cases get 1.
	 * Outside order-box mode without prefill the field is left as is.
	 */
	protected void applyDefaultQuantity() {
		if (tradeAccounts != null
				&& !TextUtils.isEmpty(tradeAccounts[3])) {
			priceInput.setText(tradeAccounts[3]);
		} else if (orderOnly) {
			OrderSettings settings = accountInfo;
			if (settings != null) {
				if (settings.isSetting5Enabled() && accountInfo.isFeatureEnabled(13)) {
					String quantity = "1";
					String quantityFromCfg = accountInfo.getSetting13();
					try {
						Integer.parseInt(quantityFromCfg);
						quantity = quantityFromCfg;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					priceInput.setText(String.valueOf(quantity));
				} else {
					priceInput.setText("1");
				}
			}
		}
	}

	/**
	 * Applies prefill elements 2 to 4, plus element 9 for ten-element arrays. With no month
	 * (element 2), a dotted product code is turned into a month label; otherwise
	 * applyRestoredFields sets month, side and product. The two branches differ only in the
	 * trade-type lookup for arrays longer than six.
	 */
	protected void applyU0Fields() {
		int i;
		if (tradeAccounts != null) {
			for (i = 0; i < tradeAccounts.length; i++) {
				DebugLog.log("=====>[" + tradeAccounts[i] + "]");
			}
			if (tradeAccounts.length <= 6) {
				if (tradeAccounts[2] == null || tradeAccounts[2].equals("")) {
					if (tradeAccounts[1].contains(".")) {
						monthText.setText(formatMonthCode(tradeAccounts[1]));
					}
				} else {
					applyRestoredFields();
				}
				if (!tradeAccounts[3].equals("")) {
					priceInput.setText(tradeAccounts[3]);
				}
				applyBuySellFromTelegram();
			} else {
				if (tradeAccounts[2] == null || tradeAccounts[2].equals("")) {
					if (tradeAccounts[1].contains(".")) {
						monthText.setText(formatMonthCode(tradeAccounts[1]));
					}
				} else {
					applyRestoredFields();
					LinkedHashMap<String, String> trTypeTable = tpParameters.getTradeTypeMap();
					if (tradeAccounts.length == 10 && !TextUtils.isEmpty(tradeAccounts[9])) {
						for (i = 0; i < trTypeTable.size(); i++) {
							// Element 9 is matched against the map's values and the button shows
							// the matching key; the LinkedHashMap's insertion order keeps keys and
							// values aligned by position.
							if (tradeAccounts[9].equals(trTypeTable.values().toArray()[i].toString())) {
								tradeTypeButton.setText(trTypeTable.keySet().toArray()[i].toString());
							}
						}
					}
				}
				if (!tradeAccounts[3].equals("")) {
					priceInput.setText(tradeAccounts[3]);
				}
				applyBuySellFromTelegram();
			}
		}
	}

	/**
	 * Three month formats. Three characters are split so the first goes through toMonthNumber and
	 * the last two through formatCode. Six characters are shown as is. Anything else is shown
	 * unchanged. The first two forms also set contractMonth through applyMonthSuffix and take
	 * element 1 as the product; only the six-character form blanks element 1. Side B or S is
	 * checked, and an empty side clears it.
	 */
	private void applyRestoredFields() {
		if (!tradeAccounts[2].equals("") && tradeAccounts[2].length() == 3) {
			String contractDateDisplay = tradeUtility.formatCode(tradeAccounts[2].substring(1, 3))
					+ tradeUtility.toMonthNumber(tradeAccounts[2].substring(0, 1));
			monthText.setText(contractDateDisplay);
			tradeAccounts[2] = "";
			applyMonthSuffix(contractDateDisplay);
			itemCodeKey = tradeAccounts[1];
		} else if (tradeAccounts[2].length() == 6) {
			applyMonthSuffix(tradeAccounts[2]);
			monthText.setText(tradeAccounts[2]);
			itemCodeKey = tradeAccounts[1];
			tradeAccounts[1] = "";
			tradeAccounts[2] = "";
		} else {
			monthText.setText(tradeAccounts[2]);
			tradeAccounts[2] = "";
		}
		if (!tradeAccounts[4].equals("")) {
			if (tradeAccounts[4].equals("B")) {
				buySellGroup.check(ViewIds.eo_rb_buy);
			} else if (tradeAccounts[4].equals("S")) {
				buySellGroup.check(ViewIds.eo_rb_sell);
			}
		} else {
			setBuySellSelection("0");
		}
	}

	/**
	 * Reads the text by position: characters 4 to 6 are the month and 2 to 4 the year, giving
	 * formatInt(month) + year + .IF. Example: 202403 gives formatInt(3) followed by 24.IF. Text
	 * shorter than six characters throws StringIndexOutOfBoundsException.
	 */
	protected void applyMonthSuffix(String monthDigits) {
		String month = monthDigits.substring(4, 6);
		contractMonth = tradeUtility.formatInt(Integer.parseInt(month)) + monthDigits.substring(2, 4) + ".IF";
	}

	/**
	 * Sets only buySellFlag and the background; the radio buttons are untouched, and validateOrder
	 * recomputes the flag from them. Element 4 is blanked so it applies once.
	 */
	protected void applyBuySellFromTelegram() {
		if (tradeAccounts[4] != null && !tradeAccounts[4].equals("")) {
			String side = tradeAccounts[4];
			switch (side) {
				case "B":
					buySellFlag = "B";
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
					break;
				case "S":
					buySellFlag = "S";
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
					break;
				default:
					buySellFlag = "";
					rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
					break;
			}
			tradeAccounts[4] = "";
		}
	}

	/**
	 * Reads the three characters before the first dot, one month code and two year characters:
	 * ABH24.IF gives formatCode(24) followed by toMonthNumber(H). A year part containing FF uses
	 * the current year instead.
	 */
	protected String formatMonthCode(String raw) {
		int dotIdx = raw.indexOf(".");
		String yearPart = raw.substring(dotIdx - 2, dotIdx);
		String monthPart = tradeUtility.toMonthNumber(raw.substring(dotIdx - 3, dotIdx - 2));
		if (yearPart.contains("FF")) {
			yearPart = String.valueOf(PhoneDialer.formatNow("yyyy"));
		} else {
			yearPart = tradeUtility.formatCode(yearPart);
		}
		return yearPart + monthPart;
	}

	/**
	 * Also clears, on the server, the e subscription that subscribeQuote set up.
	 */
	@Override
	public void unregisterTickListener() {
		super.unregisterTickListener();
		PublishTelegram.getInstance().sendClearMessage("e");
	}

	/**
	 * Re-enables confirm and closes the progress dialog so the user can try again.
	 */
	@Override
	public void onDisconnect() {
		resetConfirmButton();
		dismissProgress();
		ToastUtil.show(activity, "callbackTimeout !! ");
	}

	/**
	 * Steps the volume field up. Empty text or a value below 1 becomes 1, so 0 gives 1 and 5 gives
	 * 6; the text must hold an integer for parseInt.
	 */
	@Override
	public void onVolUp() {
		if (priceInput.getText() != null) {
			if (priceInput.getText().toString().trim().equals("")) {
				priceInput.setText("1");
			} else {
				int v = Integer.parseInt(priceInput.getText().toString());
				if (v < 1) {
					priceInput.setText("1");
				} else {
					priceInput.setText(String.valueOf(v + 1));
				}
			}
		}
	}

	/**
	 * The floor is 1: a value of 1 or less stays 1, 5 gives 4, and empty text gives 1.
	 */
	@Override
	public void onVolDown() {
		if (priceInput.getText() != null) {
			if (priceInput.getText().toString().trim().equals("")) {
				priceInput.setText("1");
			} else {
				int v = Integer.parseInt(priceInput.getText().toString());
				if (v <= 1) {
					priceInput.setText("1");
				} else {
					priceInput.setText(String.valueOf(--v));
				}
			}
		}
	}

	/**
	 * Steps the touch price up one tick; an empty touch price becomes 1. For a decimal quote the
	 * tick is added to the whole price. For a fractional quote the numerator in touchMemberEdit
	 * grows by the tick and carries into touchPriceEdit when it reaches the denominator: with
	 * denominator 32 and tick 1, 100 31/32 becomes 101 0/32.
	 */
	@Override
	public void onQtyUp() {
		String increaseValue = "";
		if (isTouchOrder) {
			if (touchPriceEdit.getText() != null) {
				if (touchPriceEdit.getText().toString().trim().equals("")) {
					touchPriceEdit.setText("1");
				} else {
					String touchPrice = "0";
					if (touchMemberEdit.getText().toString().equals("")) {
						touchMemberEdit.setText("0");
					}
					long priceMember = PriceFormatUtils.parseScaled(touchMemberEdit.getText().toString());
					// roundLong is how many decimals formatSlot keeps: 2 by default, and 3 or 4
					// when the scaled tick is below 10000 or below 10.
					int roundLong = 2;
					if (priceMember >= 0) {
						if (quoteInfo.tickSize != null) {
							long priceDecimal = PriceFormatUtils.parseScaled(quoteInfo.tickSize);
							if (priceDecimal < 10) {
								roundLong = 4;
							} else if (priceDecimal < 10_000) {
								roundLong = 3;
							}
							long tickVal = priceMember + priceDecimal;
							if (tickVal == PriceFormatUtils.parseScaled(quoteInfo.denominator)) {
								// the numerator reached the denominator: carry one into the whole part
								String wholePart = touchPriceEdit.getText().toString().trim();
								if (wholePart.contains(".")) {
									touchPriceEdit.setText(wholePart.substring(0, wholePart.indexOf(".")));
								}
								int wholeVal = Integer.parseInt(touchPriceEdit.getText().toString().trim()) + 1;
								touchPriceEdit.setText(String.valueOf(wholeVal));
							} else {
								touchPrice = PriceFormatUtils.formatScaled(tickVal);
							}
							increaseValue = touchPrice;
						} else {
							increaseValue = String.valueOf(priceMember + 1L);
						}
					}
					String priceRet = tradeUtility.formatSlot(roundLong, increaseValue);
					// A trailing run of zeros after the point is cut, so 0.000 shows as 0.
					if (priceRet.matches("^\\d+\\.[0]+$")) {
						priceRet = priceRet.substring(0, priceRet.indexOf("."));
					}
					touchMemberEdit.setText(priceRet);
				}
			}
		} else if (touchPriceEdit.getText() != null) {
			if (touchPriceEdit.getText().toString().trim().equals("")) {
				touchPriceEdit.setText("1");
			} else {
				String touchValue = touchPriceEdit.getText().toString();
				touchPriceEdit.setText(PriceFormatUtils.trimTrailingZeros(quoteInfo != null
						? tradeUtility.joinThree("+", touchValue, quoteInfo.tickSize) : touchValue));
			}
		}
	}

	/**
	 * Mirror of onQtyUp. A zero numerator borrows one from the whole price and becomes denominator
	 * minus tick, so with 32 and tick 1, 101 0/32 becomes 100 31/32.
	 */
	@Override
	public void onQtyDown() {
		String decreaseValue = "";
		if (isTouchOrder) {
			if (touchPriceEdit.getText() != null) {
				if (touchPriceEdit.getText().toString().trim().equals("")) {
					touchPriceEdit.setText("1");
				} else {
					if (touchMemberEdit.getText().toString().equals("")) {
						touchMemberEdit.setText("0");
					}
					long priceMember = PriceFormatUtils.parseScaled(touchMemberEdit.getText().toString());
					int roundLong = 2;
					if (priceMember >= 0) {
						if (quoteInfo.tickSize != null) {
							long priceDecimal = PriceFormatUtils.parseScaled(quoteInfo.tickSize);
							if (priceDecimal < 10) {
								roundLong = 4;
							} else if (priceDecimal < 10_000) {
								roundLong = 3;
							}
							long tickVal = (priceMember == 0 ? PriceFormatUtils.parseScaled(quoteInfo.denominator) : priceMember) - priceDecimal;
							if (priceMember == 0) {
								// borrow one from the whole part
								String wholePart = touchPriceEdit.getText().toString().trim();
								if (wholePart.contains(".")) {
									touchPriceEdit.setText(wholePart.substring(0, wholePart.indexOf(".")));
								}
								int wholeVal = Integer.parseInt(touchPriceEdit.getText().toString().trim()) - 1;
								decreaseValue = PriceFormatUtils.formatScaled(tickVal);
								touchPriceEdit.setText(String.valueOf(wholeVal));
							} else {
								decreaseValue = PriceFormatUtils.formatScaled(tickVal);
							}
						} else {
							decreaseValue = String.valueOf(priceMember - 1L);
						}
					}
					String priceRet = tradeUtility.formatSlot(roundLong, decreaseValue);
					if (priceRet.matches("^\\d+\\.[0]+$")) {
						priceRet = priceRet.substring(0, priceRet.indexOf("."));
					}
					touchMemberEdit.setText(priceRet);
				}
			}
		} else if (touchPriceEdit.getText() != null) {
			if (touchPriceEdit.getText().toString().trim().equals("")) {
				touchPriceEdit.setText("1");
			} else {
				String touchValue = touchPriceEdit.getText().toString();
				touchPriceEdit.setText(PriceFormatUtils.trimTrailingZeros(quoteInfo != null
						? tradeUtility.joinThree("-", touchValue, quoteInfo.tickSize) : touchValue));
			}
		}
	}

	/**
	 * Steps the order price up one tick after checks. An empty price, 市價, or a price that fails
	 * validatePrice leaves it unchanged, and text that is not a plain signed decimal is cleared
	 * with a toast.
	 */
	@Override
	public void onPriceUp() {
		String priceValue = "";
		String marketValue = "";
		if (quantityInput != null && quantityInput.getText() != null) {
			priceValue = quantityInput.getText().toString();
		}
		if (priceMemberEdit != null && priceMemberEdit.getText() != null) {
			marketValue = priceMemberEdit.getText().toString();
		}
		if (TextUtils.isEmpty(priceValue)
				|| (isTouchOrder && TextUtils.isEmpty(marketValue))) {
			return;
		}
		if (priceValue.equals("市價")) {
			return;
		}
		if (!priceValue.matches("^[-]?\\d+(\\.\\d+)?$")) {
			Toast.makeText(getContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			quantityInput.setText("");
			return;
		}
		if (!validatePrice(priceValue, marketValue)) {
			return;
		}
		tickMode = 1;
		applyPriceAdjust();
		onInputChanged();
	}

	/**
	 * Same checks as onPriceUp, stepping down with tickMode 2.
	 */
	@Override
	public void onPriceDown() {
		String priceValue = "";
		String marketValue = "";
		if (quantityInput != null && quantityInput.getText() != null) {
			priceValue = quantityInput.getText().toString();
		}
		if (priceMemberEdit != null && priceMemberEdit.getText() != null) {
			marketValue = priceMemberEdit.getText().toString();
		}
		if (TextUtils.isEmpty(priceValue)
				|| (isTouchOrder && TextUtils.isEmpty(marketValue))) {
			return;
		}
		if (priceValue.equals("市價")) {
			return;
		}
		if (!priceValue.matches("^[-]?\\d+(\\.\\d+)?$")) {
			Toast.makeText(getContext(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			quantityInput.setText("");
			return;
		}
		if (!validatePrice(priceValue, marketValue)) {
			return;
		}
		tickMode = 2;
		applyPriceAdjust();
		onInputChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onConfirmClick() {
		// A lone contract whose special tag starts with N is refused, showing the reason from the
		// tag or ITEM_NOT_TRADABLE.
		if (contractListRaw != null && contractListRaw.size() == 1) {
			if (currentItem != null) {
				String[] stockAttr = StockCache.getSpecialTag(currentItem);
				if (stockAttr != null && stockAttr[0].equals("N")) {
					String reason = stockAttr[1];
					if (reason == null || reason.equals("")) {
						postErrorDialog(ACCInfo.getMessage("ITEM_NOT_TRADABLE"));
					} else {
						postErrorDialog(reason);
					}
					return;
				}
			}
		}
		// submitting blocks a second tap while one order is being validated. It is reset only
		// when validation fails here. After that, the confirm, cancel and result paths clear it.
		if (submitting) {
			ToastUtil.show(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		} else {
			submitting = true;
			if (!validateOrder()) {
				submitting = false;
				return;
			}
			// From here on the order is held in tradeInfo, and the confirm text below is built
			// from it.
			tradeInfo = buildTradeInfo(rootView);
			confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null);
			if (tradeInfo.getBuySell().trim().equals("B")) {
				confirmView.setBackgroundColor(-72989);
			} else if (tradeInfo.getBuySell().trim().equals("S")) {
				confirmView.setBackgroundColor(TradeUtility.getSellColor());
			}
			((TextView) confirmView.findViewById(ViewIds.TV_Data)).setTextColor(-16777216);
			bindAccountText(confirmView);
			// Confirm text: exchange, product, month, side and price type, then day trade (mode 0)
			// or trade type (mode 1), touch price, volume in lots, and price. Fractional quotes
			// show prices as whole, numerator and denominator, such as 100 8/32.
			String orderContent = "交易所：" + marketName + "\n商品："
					+ tradeInfo.getProductName() + "\n履約月：" + tradeInfo.getContractMonth() + "\n買賣："
					+ tradeInfo.getBuySellLabel() + "\n類別：" + priceTypeButton.getText().toString() + "\n";
			if (tradeMode == 0) {
				if (dayTradeEnabled && dayTradeBox != null) {
					if (dayTradeBox.isChecked()) {
						orderContent = orderContent + "當沖：是\n";
					} else {
						orderContent = orderContent + "當沖：否\n";
					}
				}
			} else if (tradeMode == 1) {
				orderContent = orderContent + "倉別：" + tradeTypeButton.getText().toString() + "\n";
			}
			if (isTouchOrder) {
				if ((!tradeInfo.getTouchPrice().equals(""))
						&& (!tradeInfo.getTouchMember().equals(""))) {
					orderContent = orderContent + ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice()
							+ " " + tradeInfo.getTouchMember() + "/"
							+ tradeInfo.getTouchDenominator() + "\n";
				} else if (!tradeInfo.getTouchPrice().equals("")) {
					orderContent = orderContent + ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice()
							+ "\n";
				}
			} else {
				if (!tradeInfo.getTouchPrice().equals("")) {
					orderContent = orderContent + ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice()
							+ "\n";
				}
			}
			orderContent = orderContent + "數量：" + tradeInfo.getVolume() + "口" + "\n";
			if (tradeInfo.getPriceLabel().equals("市價")) {
				if (tradeInfo.getBuySell().trim().equals("B")) {
					orderContent = orderContent + "買價：" + tradeInfo.getPriceLabel();
				} else {
					orderContent = orderContent + "賣價：" + tradeInfo.getPriceLabel();
				}
			} else {
				if (!isTouchOrder) {
					if (tradeInfo.getBuySell().trim().equals("B")) {
						orderContent = orderContent + "買價：" + tradeInfo.getPriceLabel();
					} else {
						orderContent = orderContent + "賣價：" + tradeInfo.getPriceLabel();
					}
				} else {
					if (tradeInfo.getBuySell().trim().equals("B")) {
						orderContent = orderContent + "買價：" + tradeInfo.getPriceLabel() + " "
								+ tradeInfo.getPriceMember() + "/" + tradeInfo.getPriceDenominator();
					} else {
						orderContent = orderContent + "賣價：" + tradeInfo.getPriceLabel() + " "
								+ tradeInfo.getPriceMember() + "/" + tradeInfo.getPriceDenominator();
					}
				}
			}
			((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(orderContent);
			LinearLayout ll = confirmView.findViewById(ViewIds.LinearLayout02);
			((ViewGroup) ll.getParent()).removeView(ll);
			// In order-box mode the confirm dialog appears only when both confirm settings are on;
			// otherwise the page goes straight to the password step, guarded by cancelling so a
			// second run does nothing. Outside order-box mode the dialog always appears.
			if (orderOnly) {
				if (accountInfo.isConfirmViewEnabled()
						&& accountInfo.isSetting3Enabled()) {
					showConfirmDialog();
				} else {
					if (cancelling) {
						return;
					}
					cancelling = true;
					if (accountInfo != null
							&& accountInfo
							.isFeatureEnabled(14)) {
						// Password step, also used by the confirm dialog. Feature 14 checks the
						// order password. Saved-password mode 1 reuses the stored password when
						// the HideTradeDialog entry exists and asks for it otherwise. A nonzero
						// trade-password mode asks for the transaction password. Otherwise
						// onTradeReady runs at once.
						checkOrderPassword();
					} else if (TPParameters.getInstance().getSavedPwdMode() == 1
							&& accInfo
							.useSavedPassword()) {
						String tag = PrefStore.buildKey("HideTradeDialog", userGroup.getCurrentUser().getId());
						if (CertificateUtils.load(activity, tag) != null) {
							byte[] pdfRead = CertificateUtils.load(activity, PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getId()));
							tradeInfo.setTradePassword(FileStorage
									.decode(pdfRead));
							onTradeReady();
						} else {
							showTradePasswordDialog();
						}
					} else {
						if (TPParameters.getInstance().getTradePwdMode() != 0) {
							showTransactionPasswordDialog();
						} else {
							onTradeReady();
						}
					}
				}
			} else {
				showConfirmDialog();
			}
		}
	}

	/**
	 * Clears all price inputs and resets the type to 限價 with only the spacer row visible. It also
	 * drops currentItem, so adjustPrice leaves prices unchanged until a new quote arrives.
	 */
	protected void resetPriceFields() {
		quantityInput.setText("");
		quantityInput.setTextColor(-1);
		priceMemberEdit.setText("");
		touchPriceEdit.setText("");
		touchMemberEdit.setText("");
		priceTypeButton.setText("限價");
		setPriceButtonsEnabled(true);
		rootView.findViewById(ViewIds.eo_layout_touch_price)
				.setVisibility(View.GONE);
		rootView.findViewById(ViewIds.eo_layout_price_member)
				.setVisibility(View.GONE);
		rootView.findViewById(ViewIds.eo_layout_price_space)
				.setVisibility(View.VISIBLE);
		clearItem();
	}

	/**
	 * Drops the prefill array and the hint so prefill applies only to the first quote.
	 */
	protected void clearContract() {
		tradeAccounts = null;
		showHint = false;
	}

	protected void refreshQuoteUi() {
		if (currentItem != null && bestFiveView != null) {
			refreshBestFive();
		}
	}

	/**
	 * Message 5 handler after a quote: rebuilds the price types, lays out the price fields,
	 * refreshes the ladder, and hides the day-trade box when I_E1 is N.
	 */
	protected void applyTradeTypeVisibility() {
		if (currentItem != null) {
			buildPriceTypes();
			updatePriceFieldsVisibility();
			refreshQuoteUi();
			dayTradeEnabled = true;
			if (currentItem != null && currentItem.specialTag.containsKey("I_E1")) {
				String dayTradeFlag = (String) currentItem.specialTag.get("I_E1");
				if (dayTradeFlag != null && dayTradeFlag.equals("N")) {
					if (rootView.findViewById(ViewIds.cb_daytrade) != null) {
						rootView.findViewById(ViewIds.cb_daytrade).setVisibility(View.INVISIBLE);
					}
					dayTradeEnabled = false;
				}
			}
		}
	}

	/**
	 * Scales tick rows by the quote's I_E3 multiplier on quote updates. A row is scaled at most
	 * once, tracked in scaledTicks, and only while the day high is at or above its scaled column
	 * 1. Example: multiplier 10, row [x, 5, 6, 7] and high 60 give [x, 50, 60, 70]; with high 40
	 * the row stays as it is.
	 */
	protected void adjustTickLimits() {
		if (currentItem == null || currentItem.tick == null || currentItem.tick.size() == 0) {
			return;
		}
		String multiplierStr = currentItem.specialTag.getString("I_E3");
		// The clone is shallow, so tmp holds the same row arrays; each column is read before it is
		// overwritten.
		ArrayList<String[]> tmp = (ArrayList<String[]>) currentItem.tick.clone();
		int i = 0;
		while (i < currentItem.tick.size()) {
			if (scaledTicks.contains(currentItem.tick.get(i))) {
				i++;
				continue;
			}
			String str = NumberUtil.multiply(multiplierStr, tmp.get(i)[1]);
			if (Double.parseDouble(currentItem.hi) >= Double.parseDouble(str)) {
				currentItem.tick.get(i)[1] = NumberUtil.multiply(multiplierStr, tmp.get(i)[1]);
				currentItem.tick.get(i)[2] = NumberUtil.multiply(multiplierStr, tmp.get(i)[2]);
				currentItem.tick.get(i)[3] = NumberUtil.multiply(multiplierStr, tmp.get(i)[3]);
				scaledTicks.add(currentItem.tick.get(i));
			}
			i++;
		}
	}

	/**
	 * Order price as one decimal text: the price field alone for decimal quotes, or the whole part
	 * plus numerator over denominator for fractional ones, so 100 and 8/32 give 100 plus 0.25.
	 */
	protected String computeSellPrice() {
		String sellPrice = quantityInput.getText().toString().trim();
		if (isTouchOrder) {
			String value1 = quoteInfo.denominator;
			String value2 = priceMemberEdit.getText().toString().trim();
			sellPrice = tradeUtility.joinThree("+", sellPrice,
					String.valueOf(Double.parseDouble(value2) / Double.parseDouble(value1)));
		}
		return sellPrice;
	}

	/**
	 * Touch price as one decimal text, built the same way as computeSellPrice from the touch whole
	 * part and touch numerator.
	 */
	protected String getTouchPriceRaw() {
		String result = touchPriceEdit.getText().toString().trim();
		if (isTouchOrder) {
			String value1 = quoteInfo.denominator;
			String value2 = touchMemberEdit.getText().toString().trim();
			result = tradeUtility.joinThree("+", result,
					String.valueOf(Double.parseDouble(value2) / Double.parseDouble(value1)));
		}
		return result;
	}

	/**
	 * Steps the price one tick in the tickMode direction. For fractional quotes the whole part and
	 * numerator are combined into a decimal, stepped, and split back: a stepped 100.28125 over 32
	 * shows 100 and 9.
	 */
	protected void applyPriceAdjust() {
		if (isTouchOrder) {
			String adjusted = adjustPrice(getPriceInput());
			quantityInput.setText(NumberUtil.integerPart(adjusted));
			quantityInput.setTextColor(-1);
			priceMemberEdit.setText(NumberUtil.multiply(NumberUtil.subtract(adjusted, NumberUtil.integerPart(adjusted)), quoteInfo.denominator));
			priceMemberEdit.setTextColor(-1);
		} else {
			String adjusted = adjustPrice(quantityInput.getText().toString());
			quantityInput.setText(adjusted);
			quantityInput.setTextColor(-1);
		}
	}

	/**
	 * For fractional quotes the whole part plus numerator over denominator, so 100 and 8/32 give
	 * 100.25; otherwise the price field text.
	 */
	protected String getPriceInput() {
		String orderPrice = quantityInput.getText().toString();
		return isTouchOrder
				? NumberUtil.add(quantityInput.getText().toString(),
				NumberUtil.divide(priceMemberEdit.getText().toString(), quoteInfo.denominator)) : orderPrice;
	}

	/**
	 * Splits a ladder price for the order fields. For a fractional denominator, code is the whole
	 * part and market is the decimals times cBuy, cut to three places: 105.25 with 32 gives 105
	 * and 8. A whole price gives code only, decimal quotes pass the price through, and unparseable
	 * text returns empty parts.
	 */
	protected StockKey calcPriceParts(STKItem item, String pr) {
		StockKey origin = new StockKey();
		if (pr.equals("")) {
			return origin;
		}
		if (AppConfigHelper.isFraction(quoteInfo.denominator)) {
			try {
				BigDecimal intPrice = new BigDecimal(pr);
				String strPrice = intPrice.toPlainString();
				if (intPrice.scale() > 0) {
					// The whole part is made positive; a zero whole part leaves code empty, so the
					// caller keeps the current price field.
					String product = intPrice.intValue() != 0 ? String.valueOf(Math.abs(intPrice.intValue())) : "";
					String str = strPrice.substring(strPrice.length() - intPrice.scale(), strPrice.length());
					String priceDenom = new BigDecimal(str).multiply(new BigDecimal(item.cBuy))
							.divide(new BigDecimal(10).pow(intPrice.scale()), 3, BigDecimal.ROUND_DOWN)
							.stripTrailingZeros().toPlainString();
					origin.code = product;
					origin.market = priceDenom;
				} else {
					origin.code = strPrice;
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		} else {
			origin.code = pr;
		}
		return origin;
	}

	/**
	 * Quote update for the loaded contract: merges it into currentItem, scales new tick rows,
	 * reposts the tick list and refreshes the ladder. Updates for other codes are ignored.
	 */
	@Override
	public void onItemUpdated(STKItem item) {
		if (currentItem != null && currentItem.code.equals(item.code)) {
			StockItemHelper.merge(currentItem, item);
			adjustTickLimits();
			onTickListUpdated(currentItem.tick);
			actionHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Modal confirm dialog colored by side. OK stores the contract code, stops when
	 * TradeUtility.isAvailable() is true, and otherwise runs the same password step as
	 * onConfirmClick once, guarded by cancelling. Cancel and Back re-enable confirm.
	 */
	protected void showConfirmDialog() {
		alertDialog = (CustomDialog) DialogHelper.builder(activity)
				.setView(confirmView)
				.setTitle("委託確認")
				.setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("ORDER_OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (currentItem != null && !TextUtils.isEmpty(currentItem.code)) {
									((IFunction) activity).setTexts("ORDER_EO", "stk_id", currentItem.code);
								}
								TradeUtility.getInstance();
								if (TradeUtility.isAvailable()) {
									resetConfirmButton();
									return;
								}
								if (!cancelling) {
									cancelling = true;
									if (accountInfo != null && accountInfo.isFeatureEnabled(14)) {
										checkOrderPassword();
									} else if ((TPParameters.getInstance().getSavedPwdMode() == 1) && accInfo.useSavedPassword()) {
										String tag = PrefStore.buildKey("HideTradeDialog", userGroup.getCurrentUser().getId());
										if (CertificateUtils.load(activity, tag) != null) {
											byte[] pdfRead = CertificateUtils.load(activity, PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getId()));
											tradeInfo.setTradePassword(FileStorage.decode(pdfRead));
											onTradeReady();
										} else {
											showTradePasswordDialog();
										}
									} else if (TPParameters.getInstance().getTradePwdMode() != 0) {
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
				}).create(true, tradeInfo.getBuySell().trim()
						.equals("B"));
		alertDialog.show();
	}

	/**
	 * Message 9 handler. The layout update runs between setting the type and the values, so the
	 * saved price and touch price overwrite the quote values it prefilled.
	 */
	protected void restoreSavedFields() {
		priceTypeButton.setText(savedPriceTypeLabel);
		updatePriceFieldLayout();
		quantityInput.setText(savedCode);
		touchPriceEdit.setText(savedPrice);
		savedPriceTypeLabel = "";
		savedCode = "";
		savedPrice = "";
	}

	protected void clearItem() {
		currentItem = null;
	}

	/**
	 * Stops quote pushes and clears contract data, quote, month, price type and day-trade box. It
	 * resets volume and price fields, which also drops currentItem, and with tag true clears the
	 * side. Exchange and product stay selected.
	 */
	protected void resetOrderForm(boolean tag) {
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		contractListRaw = null;
		quoteInfo = null;
		quantityInput.setText("");
		quantityInput.setTextColor(-1);
		monthText.setText("");
		priceTypeButton.setText("限價");
		if (dayTradeBox != null) {
			dayTradeBox.setChecked(false);
		}
		applyDefaultQuantity();
		resetPriceFields();
		if (tag) {
			setBuySellSelection("");
		}
		setPriceButtonsEnabled(true);
		clearBestFive();
	}

	/**
	 * Covers only the order price step buttons; the touch and volume steppers stay enabled.
	 */
	protected void setPriceButtonsEnabled(boolean isEnabled) {
		if (isEnabled) {
			rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(
					true);
			rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(
					true);
		} else {
			rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(
					false);
			rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(
					false);
		}
	}

	/**
	 * Copies the validated form into a new TradeInfo. In mode 1 the trade-type label is mapped
	 * through getTradeTypeMap(); 當沖 sets the day-trade flag and, when the quote has no day-trade
	 * tag, uses the 自動 mapping. 市價 sends M, 限價 the price, 停損市價 M plus a touch price, and 停損限價 the
	 * price plus a touch price. Numerators are sent only for fractional quotes, and both
	 * denominators are quoteInfo.denominator.
	 */
	protected TradeInfo buildTradeInfo(View view) {
		TradeInfo tradeInfo = new TradeInfo();
		tradeInfo.setAccountName(accountTitle.getText().toString());
		tradeInfo.setExchangeCode(itemCode);
		tradeInfo.setProductCode(itemCodeKey);
		tradeInfo.setProductName(itemText.getText().toString());
		tradeInfo.setContractMonth(monthText.getText().toString());
		if (tradeMode == 1) {
			String button = tradeTypeButton.getText().toString();
			if (button.equals("當沖")) {
				tradeInfo.setDayTrade("Y");
				if (quoteInfo != null
						&& quoteInfo.dayTrade != null
						&& !quoteInfo.dayTrade
						.equals("")) {
					tradeInfo.setOpenClose("");
				} else {
					tradeInfo.setOpenClose(tpParameters.getTradeTypeMap()
							.get("自動"));
				}
			} else {
				tradeInfo.setDayTrade("");
				tradeInfo.setOpenClose(tpParameters.getTradeTypeMap()
						.get(button));
			}
		} else if (dayTradeEnabled) {
			if (dayTradeBox.isChecked()) {
				tradeInfo.setDayTrade("Y");
			} else {
				tradeInfo.setDayTrade("");
			}
		}
		tradeInfo.setBuySellLabel(buySellLabel);
		tradeInfo.setBuySell(buySellFlag);
		String priceLabel = "";
		String orderPriceValue = "";
		String orderPriceTypePar = "";
		String triggerPriceValue = "";
		String triggerMarket;
		String triggerMemberValue = "";
		String priceType = priceTypeButton.getText().toString();
		String market = quoteInfo.denominator;
		switch (priceType) {
			case "市價":
				orderPriceValue = "M";
				priceLabel = "市價";
				triggerMarket = market;
				break;
			case "限價":
				priceLabel = quantityInput.getText().toString().trim();
				orderPriceValue = quantityInput.getText().toString().trim();
				if (isTouchOrder) {
					orderPriceTypePar = priceMemberEdit.getText().toString().trim();
				}
				triggerMarket = market;
				break;
			case "停損市價":
				triggerPriceValue = touchPriceEdit.getText().toString().trim();
				triggerMarket = market;
				if (isTouchOrder) {
					triggerMarket = quoteInfo.denominator;
					triggerMemberValue = touchMemberEdit.getText().toString().trim();
				}
				orderPriceValue = "M";
				priceLabel = "市價";
				break;
			case "停損限價":
				priceLabel = quantityInput.getText().toString().trim();
				orderPriceValue = quantityInput.getText().toString().trim();
				triggerPriceValue = touchPriceEdit.getText().toString().trim();
				if (isTouchOrder) {
					orderPriceTypePar = priceMemberEdit.getText().toString().trim();
					triggerMemberValue = touchMemberEdit.getText().toString().trim();
				}
				triggerMarket = market;
				market = quoteInfo.denominator;
				break;
			default:
				triggerMarket = market;
				break;
		}
		tradeInfo.setPriceLabel(priceLabel);
		tradeInfo.setOrderPrice(orderPriceValue);
		tradeInfo.setPriceDenominator(market);
		tradeInfo.setPriceMember(orderPriceTypePar);
		tradeInfo.setTouchPrice(triggerPriceValue);
		tradeInfo.setTouchDenominator(triggerMarket);
		tradeInfo.setTouchMember(triggerMemberValue);
		// Volume is parsed and reformatted, so 05 is sent as 5; validateOrder has already required
		// an integer of at least 1.
		int volume = Integer.parseInt(priceInput.getText().toString().trim());
		tradeInfo.setVolume(String.valueOf(volume));
		tradeInfo.setOrderVolume(String.valueOf(volume));
		return tradeInfo;
	}

	/**
	 * Adds certificate details and a signature to tradeInfo for certificate users; nothing happens
	 * for other users or when hasSubmitted is true. With CA fields configured, the raw EO data is
	 * built, extended with certificate data and signed. Otherwise OrderParams are filled, with
	 * extra price and month fields for one broker code, turned into a request, and signed. A
	 * signing failure clears cancelling and sets processing.
	 */
	public void sendOrderRequest() {
		if (hasSubmitted()) {
			return;
		}
		if (userInfo.getDetailInfo().isCaUser()) {
			if (TPParameters.getInstance().getCaFields() != null
					&& !TPParameters.getInstance()
					.getCaFields().isEmpty()) {
				String userAgent = buildRawData(3,
						TPParameters.getInstance()
								.getRAWEO());
				new Base64Codec();
				String p;
				// The signing id is the CA id, or the user id when no CA id is set.
				if (TextUtils.isEmpty(userInfo.getDetailInfo()
						.getCaId())) {
					p = userInfo.getId();
				} else {
					p = userInfo.getDetailInfo().getCaId();
				}
				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(
						activity, brokerId, p));
				tradeInfo.setCaCommonName(CertHelper.getCertIssuer(
						activity, brokerId, p));
				tradeInfo.setCert(CertHelper.getCertBase64(activity,
						brokerId, p));
				userAgent = app.util.BaseFragment.attachSameRawData(
						tradeInfo, userAgent);
				CertHelper.updateOldCaFlag(activity, brokerId, (userInfo.getId()));

				try {
					String signedData = CertSignFacade.signData(activity,
							brokerId, p, userAgent,
							(TPParameters.getInstance().getSignMode() == 1));
					tradeInfo.setSignature(signedData);
				} catch (Exception e) {
					cancelling = false;
					processing = true;
				}
			} else {
				OrderParams orderParams = new OrderParams();
				orderParams.setIdNumber(userInfo.getDetailInfo()
						.getIdNumber());
				orderParams.setBirthday(userInfo.getDetailInfo()
						.getBirthday());
				orderParams
						.setBranch(userInfo.getDetailInfo()
								.getBranch());
				orderParams
						.setUserId(userInfo.getId());
				orderParams
						.setUserName(userInfo.getName());
				orderParams.setProductCode(tradeInfo
						.getProductCode());
				orderParams
						.setContractMonth(tradeInfo
								.getContractMonth());
				orderParams.setOrderKey(tradeInfo
						.getOrderKey());
				orderParams
						.setBuySell(tradeInfo
								.getBuySell());
				orderParams.setTime(PhoneDialer.format("yyyyMMddHHmmss"));
				if (accInfo.getBrokerCode()
						.toUpperCase()
						.equals("MLS")) {
					orderParams
							.setPriceType(priceTypeButton
									.getText()
									.toString());
					orderParams
							.setOpenClose(tradeInfo
									.getOpenClose());
					orderParams
							.setPassword(userInfo.getTradePassword());
					orderParams
							.setOrderPrice(tradeInfo
									.getOrderPrice());
					orderParams
							.setPriceDenominator(tradeInfo
									.getPriceDenominator());
					orderParams
							.setPriceMember(tradeInfo
									.getPriceMember());
					orderParams
							.setTouchPrice(tradeInfo
									.getTouchPrice());
					orderParams
							.setTouchDenominator(tradeInfo
									.getTouchDenominator());
					orderParams
							.setTouchMember(tradeInfo
									.getTouchMember());
					orderParams.setMarketType("2");

					// Months may carry a W part: 202403W2 sends month 202403 and the product code
					// with T removed plus 2, so ABT becomes AB2.
					String[] data = tradeInfo.getContractMonth().split(
							"W");
					orderParams
							.setContractMonth(data[0]);
					if (data.length > 1) {
						orderParams
								.setProductCode((tradeInfo
										.getProductCode()
										.replace(
												"T", "")
										+ data[1]));
					}
				}
				// OrderRequestBuilder reads its input from the static currentOrder field, so it must be
				// set just before buildRequests.
				OrderRequestBuilder.currentOrder = orderParams;
				String[] request = OrderRequestBuilder.buildRequests(requireContext(),
						brokerId, "11",
						AppConfigHelper.getTimeMargin());
				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(
						activity, brokerId, userInfo.getId()));
				tradeInfo.setCaCommonName(CertHelper.getCertIssuer(
						activity, brokerId, userInfo.getId()));
				tradeInfo.setCert(CertHelper.getCertBase64(activity,
						brokerId, userGroup.getCurrentUser()
								.getId()));
				request[0] = app.util.BaseFragment.attachRawData(
						tradeInfo, request);
				try {
					String signedData = CertSignFacade.signData(activity,
							brokerId, userInfo.getId(),
							request[0],
							(tpParameters.getSignMode() == 1));
					tradeInfo.setSignature(signedData);
				} catch (Exception e) {
					cancelling = false;
					processing = true;
				}
			}
		}
	}

	/**
	 * Sends the W1701 order request only while cancelling is true and tradeInfo has an order key.
	 * Otherwise it shows the send-failed message, or the signature message when processing was
	 * set. A missing user key is taken from the first user. The reply arrives in onMessage as
	 * W1701.
	 */
	protected void sendOrderTelegram() {
		if (TextUtils.isEmpty(userInfo.getKey())) {
			userInfo.setKey(userGroup.getUserAt(0).getKey());
		}
		String eiBrokerCode = userGroup.getCurrentDetail(3)
				.getBrokerId();
		tradeInfo.getAccountCodes()
				.contains(eiBrokerCode);
		if (cancelling && !tradeInfo.getOrderKey().equals("")) {
			String conn = TradeRequestBuilder.buildW1701DefaultRequest(userInfo, tradeInfo, CommonInfo.getVersion(), DeviceConfig.imei,
					AppConfigHelper.getTimeMargin(), "G:" + brokerId);
			// The order volume is cleared only after the request text has been built.
			tradeInfo.setOrderVolume("");
			selectedIndex = PublishTelegram.getInstance()
					.sendQueryRequest("p", "TP_SERVER",
							accInfo
									.getBrokerCode(), conn,
							this);
		} else {
			String msg = com.drateto.securities.object.Message.getInstance().getMessage(
					"ORDER_SEND_TP_FAILED_MSG",
					"下單程序失敗，請確認您的下單條件是否正確!!");
			if (processing) {
				processing = false;
				msg = com.drateto.securities.object.Message.getInstance().getMessage(
						"ORDER_SIGNCA_FAILED_MSG",
						"下單程序失敗，簽章異常!!");
			}
			postErrorDialog(msg);
			resetConfirmButton();
			dismissProgress();
		}
	}

	/**
	 * Lays out and prefills the price rows after a quote loads. Decimal quotes (isFraction false)
	 * fill price and touch price from quoteInfo.price, keeping a limit price when keepPriceFlag is
	 * set, and hide the numerator rows. Fractional quotes fill the whole part and numerator from
	 * the DEAL price parts through getTickPrice. Without a quote, every numerator and touch row is
	 * hidden.
	 */
	protected void updatePriceFieldsVisibility() {
		String orderPriceType;
		if (priceTypeNames != null) {
			orderPriceType = priceTypeButton.getText().toString();
		} else {
			orderPriceType = "";
		}
		LinearLayout priceMemberLayout = rootView
				.findViewById(ViewIds.eo_layout_price_member);
		LinearLayout touchLayout = rootView
				.findViewById(ViewIds.eo_layout_touch_price);
		LinearLayout priceSpaceLayout = rootView
				.findViewById(ViewIds.eo_layout_price_space);
		if (quoteInfo != null) {
			if (!AppConfigHelper.isFraction(quoteInfo.denominator)) {
				isTouchOrder = false;
				if (!orderPriceType.equals("限價") && !orderPriceType.equals("市價")) {
					if (orderPriceType.equals("停損市價") || orderPriceType.equals("停損限價")) {
						if (orderPriceType.equals("停損限價")) {
							quantityInput.setEnabled(true);
							quantityInput.setText(quoteInfo.price);
						} else {
							quantityInput.setEnabled(false);
							quantityInput.setText("市價");
						}
						touchLayout.setVisibility(View.VISIBLE);
						touchPriceEdit.setText(quoteInfo.price);
						((LinearLayout) touchMemberEdit.getParent()).setVisibility(View.INVISIBLE);
						priceMemberLayout.setVisibility(View.GONE);
						priceSpaceLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (orderPriceType.equals("限價")) {
						quantityInput.setEnabled(true);
						if (!keepPriceFlag) {
							quantityInput.setText(quoteInfo.price);
						}
					} else {
						quantityInput.setEnabled(false);
						quantityInput.setText("市價");
					}
					touchLayout.setVisibility(View.GONE);
					priceMemberLayout.setVisibility(View.GONE);
				}
			} else {
				isTouchOrder = true;
				// Numerator of the deal price, or 0 when that part is empty.
				String memberText = getTickPrice(1, currentItem, "DEAL");
				switch (orderPriceType) {
					case "市價": {
						quantityInput.setText("市價");
						quantityInput.setEnabled(false);
						priceMemberLayout.setVisibility(View.GONE);
						priceSpaceLayout.setVisibility(View.VISIBLE);
						touchLayout.setVisibility(View.GONE);
						break;
					}
					case "限價": {
						quantityInput.setEnabled(true);
						String defaultPrice = getTickPrice(0, currentItem, "DEAL");
						quantityInput.setText(defaultPrice);
						priceMemberLayout.setVisibility(View.VISIBLE);
						priceSpaceLayout.setVisibility(View.GONE);
						setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_price_member));
						priceMemberEdit.setText(memberText);
						touchLayout.setVisibility(View.GONE);
						break;
					}
					case "停損市價": {
						quantityInput.setText("市價");
						quantityInput.setEnabled(false);
						priceMemberLayout.setVisibility(View.GONE);
						touchLayout.setVisibility(View.VISIBLE);
						String defaultPrice = getTickPrice(0, currentItem, "DEAL");
						touchPriceEdit.setText(defaultPrice);
						// The FuturesNumberView is created only to split the formatted fraction
						// and read back its numerator text.
						FuturesNumberView numberView = new FuturesNumberView(this.activity.getBaseContext());
						numberView.setText(PriceFormatUtils.formatFraction(activity, quoteInfo.price, quoteInfo.denominator));
						touchMemberEdit.setText(numberView.getNumeratorString());
						setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
						break;
					}
					case "停損限價": {
						quantityInput.setEnabled(true);
						String defaultPrice = getTickPrice(0, currentItem, "DEAL");
						quantityInput.setText(defaultPrice);
						priceMemberLayout.setVisibility(View.VISIBLE);
						priceMemberEdit.setText(memberText);
						priceSpaceLayout.setVisibility(View.GONE);
						touchLayout.setVisibility(View.VISIBLE);
						String touchPrice = getTickPrice(0, currentItem, "DEAL");
						touchPriceEdit.setText(touchPrice);
						touchMemberEdit.setText("0");
						setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
						break;
					}
					default:
						break;
				}
			}
		} else {
			((LinearLayout) priceMemberEdit.getParent()).setVisibility(View.GONE);
			((LinearLayout) touchPriceEdit.getParent()).setVisibility(View.GONE);
			((LinearLayout) touchMemberEdit.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the loading dialog and sends a GETSTK query for the given code; onMessage stores the
	 * reply in currentItem.
	 */
	protected void requestStockData(String contractCode) {
		showInfoDialog("商品價格資料查詢中...");
		DebugLog.log("XXXXXXXXX, getStockData  SelectID" + this.contractCode);
		selectedIndex = PublishTelegram.getInstance().sendStockQuery("E",
				QueryBuilder.getInstance().buildStockTpidQuery(contractCode), this);
	}

	/**
	 * Maps the quote's I_E0 list to picker labels: LMT to 限價, MKT to 市價, STL to 停損限價, STP to 停損市價;
	 * unknown codes stay as sent. Example: LMT,STP gives 限價 and 停損市價. Without a quote or tag the
	 * four defaults are used.
	 */
	protected void buildPriceTypes() {
		if (quoteInfo != null
				&& quoteInfo.orderTypes != null) {
			String[] priceTypes = quoteInfo.orderTypes.split(",");
			for (int i = 0; i < priceTypes.length; i++) {
				switch (priceTypes[i]) {
					case "LMT":
						priceTypes[i] = "限價";
						break;
					case "MKT":
						priceTypes[i] = "市價";
						break;
					case "STL":
						priceTypes[i] = "停損限價";
						break;
					case "STP":
						priceTypes[i] = "停損市價";
						break;
					default:
						break;
				}
			}
			priceTypeNames = priceTypes;
			return;
		}
		priceTypeNames = defaultPriceTypes;
	}

	/**
	 * Shows the denominator beside a numerator field, auto-sized to a seventh of the screen width.
	 * The last size argument is scale 10 for denominators longer than two characters, such as 128,
	 * and scale 16 otherwise.
	 */
	protected void setPriceMemberText(TextView priceMemberText) {
		if (quoteInfo != null
				&& quoteInfo.denominator != null) {
			if (quoteInfo.denominator.length() > 2) {
				DisplayUtil.setAutoSizeText(
						priceMemberText,
						quoteInfo.denominator,
						(int) DisplayUtil
								.getScreenWidth(activity) / 7, (int) DisplayUtil
								.scale(activity, 10));
			} else {
				DisplayUtil.setAutoSizeText(priceMemberText,
						quoteInfo.denominator,
						(int) DisplayUtil
								.getScreenWidth(activity) / 7, (int) DisplayUtil
								.scale(activity, 16));
			}
		}
	}

	/**
	 * Lays out the price rows when the price type changes or a month is picked. Unlike
	 * updatePriceFieldsVisibility, it tests quoteInfo.denominator equal to 1 for a decimal quote.
	 * Decimal: market types lock the field to 市價 and disable price steps, and limit types prefill
	 * quoteInfo.price. Fractional: the price field gets the whole part of quoteInfo.price, the
	 * numerator comes from calcTouchPrice, and touch numerators start at 0.
	 */
	protected void updatePriceFieldLayout() {
		String orderPriceType;
		if (priceTypeNames != null) {
			orderPriceType = priceTypeButton.getText().toString();
		} else {
			orderPriceType = "";
		}
		LinearLayout priceMemberLayout = rootView
				.findViewById(ViewIds.eo_layout_price_member);
		LinearLayout priceSpaceLayout = rootView
				.findViewById(ViewIds.eo_layout_price_space);
		LinearLayout touchLayout = rootView
				.findViewById(ViewIds.eo_layout_touch_price);
		LinearLayout touchMemberLayout = rootView
				.findViewById(ViewIds.eo_layout_touch_price_member);
		LinearLayout touchSpaceLayout = rootView
				.findViewById(ViewIds.eo_layout_touch_price_space);
		if (quoteInfo != null) {
			if (quoteInfo.denominator.equals("1")) {
				isTouchOrder = false;
				if (orderPriceType.equals("限價")
						|| orderPriceType.equals("市價")) {
					if (orderPriceType.equals("限價")) {
						StringBuffer priceBuffer = new StringBuffer("");
						if (quoteInfo != null) {
							priceBuffer.append(quoteInfo.price);
						}
						setQuantityInput(false, priceBuffer);
						setPriceButtonsEnabled(true);
					} else {
						setQuantityInput(true, new StringBuffer("市價"));
						setPriceButtonsEnabled(false);
					}
					touchLayout.setVisibility(View.GONE);
					priceMemberLayout
							.setVisibility(View.GONE);
					priceSpaceLayout
							.setVisibility(View.VISIBLE);
				} else if (orderPriceType.equals("停損市價")
						|| orderPriceType.equals("停損限價")) {
					if (orderPriceType.equals("停損限價")) {
						StringBuffer priceBuffer = new StringBuffer("");
						if (quoteInfo != null) {
							priceBuffer.append(quoteInfo.price);
							touchPriceEdit.setText(quoteInfo.price);
						}
						setQuantityInput(false, priceBuffer);
						setPriceButtonsEnabled(true);
					} else {
						setQuantityInput(true, new StringBuffer("市價"));
						if (quoteInfo != null) {
							touchPriceEdit.setText(quoteInfo.price);
						}
						setPriceButtonsEnabled(false);
					}
					touchLayout.setVisibility(View.VISIBLE);
					touchMemberLayout
							.setVisibility(View.GONE);
					touchSpaceLayout
							.setVisibility(View.VISIBLE);
				}
			} else {
				isTouchOrder = true;
				// Example: price 100.25 over 32 gives numerator 8 when calcTouchPrice takes its
				// fallback path.
				String strTouchPrice = calcTouchPrice(quoteInfo.price, quoteInfo.denominator);
				switch (orderPriceType) {
					case "市價": {
						setQuantityInput(true, new StringBuffer("市價"));
						setPriceButtonsEnabled(false);
						priceMemberLayout
								.setVisibility(View.GONE);
						touchLayout.setVisibility(View.GONE);
						priceSpaceLayout
								.setVisibility(View.VISIBLE);
						break;
					}
					case "限價": {
						StringBuffer priceBuffer = new StringBuffer("");
						if (quoteInfo.price.contains(".")) {
							priceBuffer.append(quoteInfo.price.substring(0,
									quoteInfo.price.indexOf(".")));
						} else {
							priceBuffer.append(quoteInfo.price);
						}
						setQuantityInput(false, priceBuffer);
						setPriceButtonsEnabled(true);
						priceSpaceLayout
								.setVisibility(View.GONE);
						priceMemberLayout
								.setVisibility(View.VISIBLE);
						setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_price_member));
						priceMemberEdit.setText(strTouchPrice);
						touchLayout.setVisibility(View.GONE);
						break;
					}
					case "停損市價": {
						setQuantityInput(true, new StringBuffer("市價"));
						setPriceButtonsEnabled(false);
						priceSpaceLayout
								.setVisibility(View.VISIBLE);
						priceMemberLayout
								.setVisibility(View.GONE);
						touchLayout.setVisibility(View.VISIBLE);
						if (quoteInfo.price.contains(".")) {
							touchPriceEdit.setText(quoteInfo.price.substring(0,
									quoteInfo.price.indexOf(".")));
						} else {
							touchPriceEdit.setText(quoteInfo.price);
						}
						touchMemberLayout
								.setVisibility(View.VISIBLE);
						touchSpaceLayout
								.setVisibility(View.GONE);
						touchMemberEdit.setText("0");
						setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
						break;
					}
					case "停損限價": {
						StringBuffer priceBuffer = new StringBuffer("");
						if (quoteInfo.price.contains(".")) {
							priceBuffer.append(quoteInfo.price.substring(0,
									quoteInfo.price.indexOf(".")));
						} else {
							priceBuffer.append(quoteInfo.price);
						}
						setQuantityInput(false, priceBuffer);
						setPriceButtonsEnabled(true);
						priceSpaceLayout
								.setVisibility(View.GONE);
						priceMemberLayout
								.setVisibility(View.VISIBLE);
						priceMemberEdit.setText(strTouchPrice);
						touchLayout
								.setVisibility(View.VISIBLE);
						if (quoteInfo.price.contains(".")) {
							touchPriceEdit.setText(quoteInfo.price.substring(0,
									quoteInfo.price.indexOf(".")));
						} else {
							touchPriceEdit.setText(quoteInfo.price);
						}
						touchMemberLayout
								.setVisibility(View.VISIBLE);
						touchSpaceLayout
								.setVisibility(View.GONE);
						touchMemberEdit.setText("0");
						setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
						break;
					}
					default:
						break;
				}
			}
		} else {
			touchLayout.setVisibility(View.GONE);
			priceMemberLayout.setVisibility(View.GONE);
			priceSpaceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps a price one tick through TradeUtility.applyPriceChange, up for tickMode 1 and down
	 * otherwise. The input comes back unchanged when there is no price or quote, when TickInfoUtil
	 * has no tick for that price (with a toast), or when the step throws.
	 */
	protected String adjustPrice(String curPrice) {
		if (!TextUtils.isEmpty(curPrice) && currentItem != null) {
			if (TickInfoUtil.getInstance()
					.getTickInfoFor(currentItem.code, currentItem.marketType,
							currentItem.type, curPrice) == null) {
				ToastUtil.show(
						activity,
						"目前價位查無商品跳動點。");
				return curPrice;
			}
			try {
				TradeUtility.getInstance();
				curPrice = TradeUtility.applyPriceChange(
						curPrice,
						currentItem,
						(tickMode == 1 ? TradeUtility.PriceChangeType.increase
								: TradeUtility.PriceChangeType.decrease));
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return curPrice;
	}

	/**
	 * Numerator text for a decimal price. joinValues is tried first. If it throws, the whole part
	 * is written into the price field and the numerator is the decimal part times the denominator
	 * in scaled units, cut to its integer part: 100.25 over 32 gives 100 and 8.
	 */
	protected String calcTouchPrice(String actPrice, String dScale) {
		String info;
		try {
			info = TradeUtility.joinValues(actPrice,
					dScale);
		} catch (Exception e) {
			e.printStackTrace();

			String firstData = String.valueOf(actPrice);
			String[] data = firstData.split("[.]");
			quantityInput.setText(data[0]);
			String tmpStr = PriceFormatUtils
					.formatScaled((PriceFormatUtils.parseScaled(firstData) -
							PriceFormatUtils.parseScaled(data[0]))
							* (PriceFormatUtils.parseScaled(dScale))
							/ 10000L);
			if (tmpStr.contains(".")) {
				info = tradeUtility.formatSlot(0,
						tmpStr).substring(0,
						tmpStr.indexOf("."));
			} else {
				info = tradeUtility.formatSlot(0, tmpStr);
			}
			if (info.matches("^\\d+\\.[0]+$")) {
				info = info.substring(0, info.indexOf("."));
			}
		}
		return info;
	}

	/**
	 * Picks one part of the item's price parts for targetTable: 0 gives the whole part, 1 the
	 * numerator and 2 the symbol. Other types and empty parts give 0.
	 */
	protected String getTickPrice(int pricetype, STKItem item, String targetTable) {
		StockKey priceData = StockItemHelper
				.getPriceParts(targetTable, item);
		String price;
		if (pricetype == 0) {
			price = priceData.code;
		} else if (pricetype == 1) {
			price = priceData.market;
		} else if (pricetype == 2) {
			price = priceData.symbol;
		} else {
			price = "";
		}
		return price.equals("") ? "0" : price;
	}

	/**
	 * Hands the tick list to message 99 so updateTickList runs on actionHandler.
	 */
	@Override
	protected void onTickListUpdated(ArrayList<String[]> td) {
		Message msg = new Message();
		msg.what = 99;
		msg.obj = td;
		actionHandler.sendMessage(msg);
	}
}
