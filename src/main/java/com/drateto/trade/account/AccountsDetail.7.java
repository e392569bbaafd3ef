package com.drateto.trade.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.function.ViewIds;
import app.util.PrefStore;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class AccountsDetail extends BaseFragment
		implements TelegramListener,
		AccountDialog.ResultListener,
		IActiveMessage,
		AccountDialog.ConfirmListener,
		AccountDialog.CancelListener,
		AccountWebController.PageCommandListener,
		AccountWebController.PageLoadedListener,
		OrderActionDialog.OrderActionListener {
	private final int confirmRequestCode;
	private final int deleteRequestCode;
	private final int alterRequestCode;
	private final int dialogRequestCode;

	private final int buttonId;
	private final int headerTextId;
	private final int headerIconId;

	private final int cancelRequestCode;

	private final int minQuantity;

	private final int orderRequestCode;

	protected Handler handler;

	protected STKItem stockItem;

	protected AccountPagerAdapter pagerAdapter;

	protected final int columnCount;

	protected String stockCode;

	private String accountName;

	protected ACCInfo accInfo;
	private PopupWindow popupWindow;

	private String pendingTitle;

	protected AccountWebController accountView;

	private int endPosition;

	private String currentCommand;

	private Handler backgroundHandler;

	private boolean hasPendingOrder;

	private boolean clearOnDismiss;

	/**
	 * Drives the plus and minus buttons. In quantity mode, price and quantity act as a two-digit
	 * counter: the price runs from 0 up to one unit in step increments and carries into or borrows
	 * from the quantity.
	 */
	private class PriceStepListener {
		private EoItem priceInfo;
		private boolean isQuantityMode = false;
		private EditText priceEdit;
		private EditText quantityEdit;

		public PriceStepListener(EoItem eoItem, boolean isQuantityMode,
				EditText quantityEdit, EditText priceEdit) {
			this.priceInfo = eoItem;
			this.isQuantityMode = isQuantityMode;
			this.quantityEdit = quantityEdit;
			this.priceEdit = priceEdit;
		}

		public View.OnClickListener plusClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPriceString = "";

				TradeUtility tu = TradeUtility.getInstance();
				if (isQuantityMode) {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim()
								.equals("")) {
							quantityEdit.setText("1");
						} else {
							String carriedPrice = "0";
							// An empty price is treated as 0 so parseScaled gets a number and the
							// quantity carry can start from zero.
							if (priceEdit.getText().toString().equals("")) {
								priceEdit.setText("0");
							}

							long priceScaled = PriceFormatUtils.parseScaled(priceEdit.getText().toString());
							// Decimal places for formatting follow the scaled step: below 10 gives
							// 4 places, below 10000 gives 3, otherwise 2.
							int sacle = 2;
							if (priceScaled >= 0L) {
								if (priceInfo.step != null) {
									long stepScaled = PriceFormatUtils.parseScaled(priceInfo.step);
									if (stepScaled < 10L) {
										sacle = 4;
									} else if (stepScaled < 10000L) {
										sacle = 3;
									}
									long newPriceScaled = priceScaled + stepScaled;
									// a full unit is carried over into the quantity
									if (newPriceScaled == PriceFormatUtils.parseScaled(priceInfo.unit)) {
										String quantityString = quantityEdit.getText()
												.toString().trim();
										// Any fractional part of the quantity is dropped before
										// Integer.parseInt, which would throw on a decimal string.
										if (quantityString.contains(".")) {
											quantityEdit.setText(quantityString
													.substring(0, quantityString
															.indexOf(".")));
										}

										int quantity = Integer.parseInt(quantityEdit
												.getText().toString().trim());
										quantity = quantity + 1;
										quantityEdit.setText(String.valueOf(quantity));
									} else {
										carriedPrice = PriceFormatUtils.formatScaled(newPriceScaled);
									}
									newPriceString = carriedPrice;
								} else {
									// Without a step the scaled price itself is raised by one and
									// written back, not reformatted from scale.
									newPriceString = String.valueOf(priceScaled + 1L);
								}
							}

							newPriceString = tu.formatSlot(sacle,
									newPriceString);
							// A result with only zeros after the point, such as "12.000", is cut
							// to its integer part "12".
							if (newPriceString.matches("^\\d+\\.[0]+$")) {
								int dotIndex = newPriceString.indexOf(".");
								newPriceString = newPriceString.substring(0,
										dotIndex);
							}
							priceEdit.setText(newPriceString);
						}
					}

				} else {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim().equals("")) {
							quantityEdit.setText("1");
						} else {
							String quantityStr = quantityEdit.getText().toString();
							// Quantity mode off: the step is added to the quantity as text and the
							// result normalized; with no EoItem the text is only normalized.
							quantityStr = PrefStore.normalizeNumber(priceInfo != null
									? tu.joinThree("+", quantityStr, priceInfo.step)
									: quantityStr);
							quantityEdit.setText(quantityStr);
						}
					}
				}

			}
		};

		public View.OnClickListener minusClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPriceString = "";

				TradeUtility tu = TradeUtility.getInstance();
				if (isQuantityMode) {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim()
								.equals("")) {
							quantityEdit.setText("1");
						} else {
							if (priceEdit.getText().toString().equals("")) {
								priceEdit.setText("0");
							}

							long priceScaled = PriceFormatUtils.parseScaled(priceEdit.getText().toString());
							int sacle = 2;
							if (priceScaled >= 0L) {
								if (priceInfo.step != null) {
									long stepScaled = PriceFormatUtils.parseScaled(priceInfo.step);
									if (stepScaled < 10L) {
										sacle = 4;
									} else if (stepScaled < 10000L) {
										sacle = 3;
									}
									// at zero, one unit is borrowed from the quantity
									long newPriceScaled = (priceScaled == 0L
											? PriceFormatUtils.parseScaled(priceInfo.unit)
											: priceScaled) - stepScaled;
									if (priceScaled == 0L) {
										String quantityString = quantityEdit.getText()
												.toString().trim();
										if (quantityString.contains(".")) {
											quantityEdit.setText(quantityString
													.substring(0, quantityString
															.indexOf(".")));
										}

										int quantity = Integer.parseInt(quantityEdit.getText().toString().trim());
										// Quantity can reach zero or below here; nothing checks
										// the lower bound.
										quantity = quantity - 1;

										newPriceString = PriceFormatUtils.formatScaled(newPriceScaled);
										quantityEdit.setText(String.valueOf(quantity));
									} else {
										newPriceString = PriceFormatUtils.formatScaled(newPriceScaled);
									}
								} else {
									newPriceString = String.valueOf(priceScaled - 1L);
								}
							}

							newPriceString = tu.formatSlot(sacle,
									newPriceString);
							if (newPriceString.matches("^\\d+\\.[0]+$")) {
								int dotIndex = newPriceString.indexOf(".");
								newPriceString = newPriceString.substring(0,
										dotIndex);
							}

							priceEdit.setText(newPriceString);
						}
					}

				} else {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim().equals("")) {
							quantityEdit.setText("1");
						} else {
							String quantityStr = quantityEdit.getText().toString();
							// Mirror of the plus case, subtracting the step from the quantity
							// text.
							quantityStr = PrefStore.normalizeNumber(priceInfo != null
									? tu.joinThree("-", quantityStr, priceInfo.step)
									: quantityStr);
							quantityEdit.setText(quantityStr);
						}
					}
				}

			}
		};

	}

	public class AccountPagerAdapter extends PagerAdapter {
		private Context context;
		private String[] menuTitles;
		private List<View> pageViews;
		private String[] itemData;

		public AccountPagerAdapter(Context context,
				String[] menuTitles, List<View> views, String[] itemData) {
			this.context = context;
			this.menuTitles = menuTitles;
			pageViews = views;
			this.itemData = itemData;
		}

		public String[] getMenuTitles() {
			return menuTitles;
		}

		public List<View> getPageViews() {
			return pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return menuTitles[position];
		}

		public void handleMenuAction(int position, String priceSelect,
				boolean isMarketSession) {

			String[] shortData = itemData;
			// Arrays longer than 10 entries are treated as full order rows; except for the
			// alert-price menu they are compacted during a market session and pushed into the web
			// command's order info before any dialog opens.
			if (itemData.length > 10) {
				if (!ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")
						.equals(menuTitles[position])) {
					if (isMarketSession) {
						shortData = accountView.compactParams(itemData);
					}
					if (accountView.webCommand != null)
						accountView.webCommand.getOrderInfo().orderData = shortData;
				}
			}

			if ("刪單".equals(menuTitles[position])) {
				popupWindow.dismiss();
				showConfirmDialog(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"),
						shortData[0], shortData, position, menuTitles[position]);

			} else if ("改量".equals(menuTitles[position])) {
				// Index 4 holds the previous size and index 3 the current size; their comparison
				// picks the hint text and unit.
				int lastSize = Integer.parseInt(shortData[4]);
				int currentSize = Integer.parseInt(shortData[3]);
				boolean isDecrease = (currentSize < lastSize);
				String actionHint = "";
				// SUBVOL selects the wording: 0 always says remaining, 1 always says reduce, 2 and
				// 3 choose by the direction of the change in opposite ways. Other values leave the
				// hint empty.
				if (TPParameters.getInstance().getSUBVOL() == 0) {
					actionHint = "保留量:";
				} else if (TPParameters.getInstance().getSUBVOL() == 1) {
					actionHint = "欲減量:";
				} else if (TPParameters.getInstance().getSUBVOL() == 2) {
					if (isDecrease) {
						actionHint = "欲減量:";
					} else {
						actionHint = "保留量:";
					}
				} else if (TPParameters.getInstance().getSUBVOL() == 3) {
					if (isDecrease) {
						actionHint = "保留量:";
					} else {
						actionHint = "欲減量:";
					}
				}

				boolean useSheetUnit = needsCustomBackPress();
				String unit;
				if (isDecrease) {
					unit = "股";
				} else {
					unit = useSheetUnit ? "張" : "單位";
				}

				EditText modifyQuantityInput = ((EditText) pagerAdapter.pageViews
						.get(position).findViewById(
								ViewIds.ET_Alter));
				String lotSize = modifyQuantityInput.getText().toString().trim();

				// An empty or "0" amount only shows a toast and keeps the popup open.
				if (TextUtils.isEmpty(lotSize) || lotSize.equals("0")) {
					Toast.makeText(
							activity,
							ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
							Toast.LENGTH_SHORT).show();
				} else {
					popupWindow.dismiss();
					showConfirmDialog(
							ACCInfo.getMessage("DIALOG_ALTER_TITLE"),
							shortData[0]
									+ "\n"
									+ actionHint + lotSize
									+ unit + "\n" + "確定修改此筆委託?",
							shortData, position, menuTitles[position]);
				}
			} else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menuTitles[position])) {
				StringBuilder showMsg = new StringBuilder();
				String msg = "";
				priceSelect = priceSelect == null ? "" : priceSelect;
				// An empty or lone "." price posts message 28 with a warning instead of opening
				// the confirm dialog.
				if (TextUtils.isEmpty(priceSelect) || priceSelect.equals(".")) {
					handler.sendMessage(handler.obtainMessage(
							28,
							ACCInfo.getMessage("FO_ALERTPRICE_W")));
				} else {
					if(!canSwitchAccount( priceSelect )){
						return;
					}
					// Limit-down, limit-up and flat labels are replaced by the stock's actual
					// prices, but only when the previous close is known.
					if (stockItem != null && !TextUtils.isEmpty(stockItem.yClose)) {
						if (priceSelect.equals("跌停")) {
							priceSelect = stockItem.downPrice;
						} else if (priceSelect.equals("漲停")) {
							priceSelect = stockItem.upPrice;
						} else if (priceSelect.equals("平盤")) {
							priceSelect = stockItem.yClose;
						}


						// The change against the previous close is made absolute here; its sign is
						// kept in alterPrice for the warning prefix.
						float alterPrice = Float.parseFloat(NumberUtil.subtract(priceSelect, stockItem.yClose));
						// 改價結果跟昨收比較取結算幅度大小
						String closePrice = String.valueOf(Math.abs(alterPrice));
						// 收盤價不為空值或0的時候，計算改價幅度
						if (stockItem.yClose != null
								&& !stockItem.yClose.isEmpty()
								&& !stockItem.yClose.equals("0")) {
							// Ratio to 2 decimals, times 100, rounded down: close 50 and new price
							// 55.5 give 5.5/50 = 0.11, so 11 and a "+11" warning at 10 or more.
							BigDecimal alterPriceDecimal = new BigDecimal(
									NumberUtil.divide(closePrice,
											stockItem.yClose, 2));
							BigDecimal percentage = NumberUtil.multiply(
									alterPriceDecimal, new BigDecimal("100"), 0,
									RoundingMode.DOWN);
							if (percentage.floatValue() >= 10.0f) {
								if (alterPrice < 0) {
									msg = ACCInfo.formatMessage(
											"ALTER_PRICE_OUT_OF_RANGE", "-"
													+ percentage.toPlainString());
								} else {
									msg = ACCInfo.formatMessage(
											"ALTER_PRICE_OUT_OF_RANGE", "+"
													+ percentage.toPlainString());
								}
							}
						}
					}
					popupWindow.dismiss();
					// Unlike the other branches, the alert-price confirm uses the uncompacted
					// itemData.
					showMsg.append(itemData[0]).append("\n");
					showMsg.append("改後價:").append(priceSelect).append("\n")
							.append("確定修改此筆委託?");
					if (!TextUtils.isEmpty(msg)) {
						showMsg.append("\n").append(msg);
					}
					String tt = ACCInfo.formatMessage(
							"DIALOG_CHANGE_PRICE_TITLE", "改價確認");
					showConfirmDialog(tt, showMsg.toString(),
							itemData, position, menuTitles[position]);
				}
			}
		}
	}
}
