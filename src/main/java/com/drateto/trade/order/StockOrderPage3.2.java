package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SkinUtility;

import app.net.Listener;
import app.net.NetworkManager;
import com.drateto.function.ViewIds;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StockOrderPage3 extends BaseTrade implements Listener,
		LoadingListener {
	protected TextView commentLabel;
	protected ImageView cancelButton;
	protected ImageView changeImage;
	protected StockEditText codeEditText;
	protected LinearLayout errorLayout;
	protected boolean refreshing;
	protected boolean confirmRequired;
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler;

	protected RadioGroup.OnCheckedChangeListener checkedChangeListener;

	// Moves the price by one tick (up for tickMode 1, down for tickMode 2), snapping it onto the tick grid first.
	private String adjustPriceByTick(String price, boolean strict) {
		TickInfoUtil util = TickInfoUtil.getInstance();
		STKItem item = this.currentItem;
		TickInfo currentTick = util.findTickInfo(item.code, item.marketType,
				this.currentItem.marketType + this.currentItem.type, price, strict);
		if (currentTick == null) {
			return price;
		}
		// The tick snap uses BigDecimal remainder so decimal prices keep exact values; for example
		// price 10.37 with tick 0.05 gives remainder 0.02, so tickMode 1 yields 10.40 and tickMode
		// 2 yields 10.35.
		BigDecimal targetValue = new BigDecimal(price);
		BigDecimal tickValue = new BigDecimal(currentTick.tick);
		BigDecimal mod = targetValue.remainder(tickValue);
		// A zero remainder can come out as "0", "0.00" or "0E-8" after stripping, so the check
		// accepts only plain zero forms made of digits 0.
		boolean onTick = mod.stripTrailingZeros().toString()
				.matches("^[0]+(\\.[0]+)?$");
		int mode = tickMode;
		if (mode == 1) {
			// A price already at the upper bound of its tick band is returned unchanged when
			// moving up.
			if (currentTick.isUpperBound(price)) {
				return price;
			}
			// Off-grid prices are first dropped to the grid and then raised one tick, so 10.37
			// with tick 0.05 becomes 10.40, not 10.42.
			price = (!onTick ? targetValue.subtract(mod) : targetValue)
					.add(tickValue).toPlainString();
		} else if (mode == 2 && !currentTick.isLowerBound(price)) {
			// An off-grid price moving down only snaps to the grid below it, so 10.37 becomes
			// 10.35 and not 10.30.
			if (!onTick) {
				price = targetValue.subtract(mod).toPlainString();
			} else {
				price = targetValue.subtract(tickValue).toPlainString();
			}
		}
		return price;
	}

	private void requestStockQuery() {
		Message message = new Message();
		message.what = 7;
		message.obj = codeEditText.getText().toString();
		uiHandler.sendMessage(message);
		// currentItem is cleared right after the query is posted, so validateOrder fails until the
		// queried stock is loaded again.
		currentItem = null;
	}

	@Override
	public int getTradeType() {
		return 0;
	}

	protected boolean validateOrder(boolean showMargin) {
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

		// Tags #1, #3, #5, #9 and M mark special price kinds whose text is a label, so the numeric
		// format check applies only to other tags.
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
		boolean isKeyInValid = false;
		if (quantityInput.getTag() != null) {
			isKeyInValid = validateFieldTag(quantityInput);
		}

		if (!isKeyInValid) {
			String priceStr = quantityInput.getText().toString().trim();
			float price;
			// An empty price is read as 0 here and then rejected below with O_P_EMPTY, as is a
			// typed 0.
			price = priceStr.equals("") ? 0 : Float.parseFloat(priceStr);
			// 如果使用者直接輸入市價<->價格, tag=null
			if (quantityInput.getTag() == null) {
				// Text typed straight into the price field has no tag, so it is marked M1
				// (ordinary price) before the later checks read the tag.
				quantityInput.setTag("M1");
			}
			if (priceStr.equals("")) {
				postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			} else if (price == 0) {
				postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			// Whether the price sits on the tick grid is passed to updateNoLoanFlag, and a false
			// result stops the order.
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

		// For special price kinds the tag is turned into a price through resolvePriceToken;
		// otherwise the typed text is used. The odd-lot radio button tells checkOrderLimits to
		// read the volume as shares.
		if (!checkOrderLimits(isKeyInValid ? resolvePriceToken(quantityInput.getTag().toString()) : quantityInput.getText().toString(),((EditText) rootView.findViewById(ViewIds.ET_VOL))
					.getText().toString().trim(),
					((RadioButton) rootView.findViewById(ViewIds.RB_Share))
							.isChecked())) {
			return false;
		}
		if (showMargin) {
			userInfo = userGroup.getCurrentUser();
			UserDetailInfo userDetailInfo = userInfo.getDetail();
			// The certificate check runs only when showMargin is set and the user needs CA.
			if (userDetailInfo.isNeedCA()) {
				String paID = TextUtils.isEmpty(userDetailInfo
						.getCaPersonalId()) ? userInfo.getPersonalId() : userDetailInfo
						.getCaPersonalId();
				boolean isCertAvailable = CertSignFacade.checkCertAvailable(activity, brokerId, paID);
				if (!isCertAvailable) {
					String isRedirectCAApply = null;
					if (tpLibAdapter.loginHelper
							.hasParameter("REDIRECT_CAAPPLY")) {
						isRedirectCAApply = ((String[]) tpLibAdapter.loginHelper
								.getParameter("REDIRECT_CAAPPLY"))[0];
					}
					// With REDIRECT_CAAPPLY set to "Y" a new login is started instead of the exit
					// dialog; either way the order is not sent.
					if (isRedirectCAApply != null
							&& isRedirectCAApply.equals("Y")) {
						TPLoginInfo loginInfo = new TPLoginInfo();
						loginInfo.SN = "G:" + accInfo.getSerialNumber()
								+ CommonInfo.getSessionId();
						loginInfo.TimeMargin = AppConfigHelper.getServerTime();
						loginInfo.PhoneModel = DeviceConfig.phoneModel;
						loginInfo.PhoneIMEI = DeviceConfig.imei;
						LoginController loginController = new LoginController(
								tpLibAdapter.loginHelper, loginInfo,
								tpLibAdapter.loginCallback);
						loginController.start();
					} else {
						showExitDialog();
					}
					return false;
				}
			}

		}
		return true;
	}

	protected void fillDefaultVolume() {
		if (orderOnly
				&& accountInfo.isFeatureEnabled(8)) {
			// When orderOnly is set and feature 8 is on, the account's default volume is used
			// instead of 1.
			priceInput.setText(accountInfo.getDefaultVolume());
		} else {
			priceInput.setText("1");
		}
		// The cursor is put at the end of the filled text.
		priceInput.setSelection(priceInput.getText().length());

	}

	@Override
	public void updatePriceColorByTag() {
		super.updatePriceColorByTag();
		if (quantityInput != null
				&& quantityInput.getText().length() > 0) {
			String modelTxt = quantityInput.getText().toString();
			// Each price label maps to a fixed tag that fillOrderInfo turns into a price type
			// code: 跌停 #1, 平盤 #5, 漲停 #9, 定價 #3, 市價 M, and anything else M1.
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
				quantityInput.setText("定價");
				quantityInput.setTextColor(0xffffffff);
				quantityInput.setTag("#3");//定價
				quantityInput.setEnabled(false);
			} else if (modelTxt.contains("市價")) {
				quantityInput.setText("市價");
				quantityInput.setTextColor(0xffffffff);
				quantityInput.setTag("M");
				quantityInput.setEnabled(false);
				// Market price also checks the second price-type radio button when it exists in
				// the layout.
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

	protected int getPriceTypeCode() {
		String s = "2";
		if (accountInfo != null) {
			s = accountInfo.getMarginTypeValue();
		}
		// An empty or non-integer margin type value falls back to 2.
		if (!TextUtils.isEmpty(s)) {
			try {
				int i = Integer.parseInt(s);
				return i;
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
		if(isTradeBlocked()){
        	return ;
        }
		String paID = "";
		boolean isNeedCA = userInfo.getDetail().isNeedCA();
		if (TextUtils.isEmpty(userInfo.getDetail().getCaPersonalId())) {
			paID = userInfo.getPersonalId();
		} else {
			paID = userInfo.getDetail().getCaPersonalId();
		}
		// Orders are signed when the broker or the user requires CA; otherwise only the configured
		// sign fields are encoded.
		if (accInfo.isCaRequired() || isNeedCA) {
			
			if (TPParameters.getInstance().getSignFields() != null
					&& !TPParameters.getInstance().getSignFields().isEmpty()) {
				String order = composeOrder(tradeInfo, TPParameters.getInstance().getSignFields(), 0);
				String commonName = CertSignFacade.getCommonName(activity,
						brokerId, userInfo.getPersonalId());
				tradeInfo.setCommonName(commonName);
				String ouInCrt = CertSignFacade.getCertSubject(activity,
						brokerId, userInfo.getPersonalId());
				tradeInfo.setCertSubject(ouInCrt);
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					commonName = CertSignFacade.getCommonName(activity,
							brokerId, accInfo.getDcnCertId());
					tradeInfo.setDcnCommonName(commonName);
				}
				String ou = CertHelper.getOu(activity, brokerId, userInfo.getPersonalId());
				tradeInfo.setOu(ou);
				String cryptoDataStr = app.util.BaseFragment.decodeSingle(tradeInfo,
						TPParameters.getInstance().getCaZero() != 0 ? order + '\0' : order);
				CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getPersonalId());
				try {
					String singedData = CertSignFacade.signData(activity, brokerId,
							userInfo.getPersonalId(), cryptoDataStr, tpParameters.getP7() == 1);
					tradeInfo.setSignedData(singedData);
				} catch (Exception cse) {
					cancelling = false;
					processing = true;
				}
			} else {
				OrderParams orderParams = new OrderParams();
				orderParams.setType(userInfo.getDetail().getType());
				orderParams.setBid(userInfo.getDetail().getBid());
				orderParams.setAccount(userInfo.getAccount());
				orderParams.setNeedCA(userInfo.getDetail().isNeedCA());
				orderParams.setAc(
						userInfo.getDetail().getAc());
				orderParams.setPersonalId(
						userInfo.getPersonalId());
				orderParams.setStockId(
						tradeInfo.getStockId());
				orderParams.setOrderFlag(1);
				orderParams.setOrderKind(tradeInfo.getOrderKind());
				// Side code 65 is used for "B" and 66 for any other side.
				orderParams.setSide(tradeInfo.getSide().equals("B")
						? 65
						: 66);
				// The order type is chosen in priority order: day trade first, then order status,
				// then pay type C or D, with 35 for the rest.
				orderParams.setOrderType(tradeInfo.getDayTradeFlag().equals("Y")
						? 36
						: tradeInfo.getOrderStatus().equals("Y")
								? 37
								: tradeInfo.getPayType().equals("C")
										? 33
										: tradeInfo.getPayType().equals("D")
												? 34
												: 35);

				orderParams.setMarket(
						tradeInfo.getMarketCode().equals("0")
								? "S_MARKET_NORMAL"
								: tradeInfo.getMarketCode().equals("1")
										? "S_MARKET_SHARE"
										: "S_MARKET_AFTER");
				orderParams.setOrderTime(PhoneUtil
						.formatNow("yyyyMMddhhmmss"));
				orderParams.setAccountName(
						userInfo.getAccountName());
				orderParams.setUnit(String.valueOf(currentItem.unit));
				String priceType = rootView
						.findViewById(ViewIds.ET_Price)
						.getTag().toString();

				if (priceType.equals("M1")) {
					orderParams
							.setPriceType(52);
					orderParams.setPrice(
							((EditText) rootView
									.findViewById(ViewIds.ET_Price))
											.getText().toString().trim());
				} else {
					// #1 and #3 are separate if blocks; the following if-else chain still runs,
					// but none of its branches match these tags. Every special kind is sent with
					// price "0".
					if (priceType.equals("#1")) {
						orderParams
								.setPriceType(51);
					}
					if (priceType.equals("#3")) {
						orderParams
								.setPriceType(53);
					}
					if (priceType.equals("#5")) {
						orderParams
								.setPriceType(50);
					} else if (priceType
							.equals("#9")) {
						orderParams.setPriceType(49);
					} else if (priceType
							.equals("M")) {
						orderParams.setPriceType(55);
					}
					orderParams.setPrice("0");
				}
				// Odd-lot market volumes are share counts, while other markets are in lots and are
				// multiplied by the unit; for example 3 lots with unit 1000 gives 3000.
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
				// For MLS the raw volume replaces the quantity worked out above.
				if (brokerId.equals("MLS")) {
					orderParams.setQuantity(Integer.parseInt(
							tradeInfo.getVolume()));
					if (tradeAccounts != null && tradeAccounts.length == 9) {
						Properties.getInstance().referer = "k";
					}
				}
				orderParams.setENumber(
						userInfo.getDetail().getENumber());
				if (ACCInfo.getInstance().isOpenStockMatching()) {
					orderParams.setTimeInForce(
							tradeInfo.getTimeInForceCode());
				}
				OrderRequestBuilder.currentOrder = orderParams;
				String[] data = OrderRequestBuilder.buildRequests(
						getHostContext(),
						brokerId,
						"1", AppConfigHelper.getServerTime());
				Base64Codec base64 = new Base64Codec();
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					String ouInCrt = CertSignFacade.getCertSubject(activity,
							brokerId, accInfo.getDcnCertId());
					tradeInfo.setCommonName(ouInCrt);
					String commonName = CertSignFacade.getCommonName(activity,
							brokerId, accInfo.getDcnCertId());
					tradeInfo.setDcnCommonName(commonName);
					// The DCN branch sends the second built request as Base64 of its UTF-8 bytes
					// and signs the first as plain text.
					tradeInfo.setEncodedData(base64.encode(FileStorage
							.getUtf8Bytes(data[1])));
					CertHelper.updateOldCaFlag(activity, brokerId,
							userInfo.getPersonalId());
					try {
						String singedData = CertSignFacade.signPlain(activity,
								brokerId, userInfo.getPersonalId(), data[0]);
						tradeInfo.setSignedData(singedData);
					} catch (Exception cse) {
						cancelling = false;
						processing = true;
					}
				} else {
					String commonName = CertSignFacade.getCommonName(activity,
							brokerId, userInfo.getPersonalId());
					tradeInfo.setCommonName(commonName);
					String ouInCrt = CertSignFacade.getCertSubject(activity,
							brokerId, userInfo.getPersonalId());
					tradeInfo.setCertSubject(ouInCrt);
					String ou = CertHelper.getOu(activity, brokerId,
							userInfo.getPersonalId());
					tradeInfo.setOu(ou);
					data[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, data);
					CertHelper.updateOldCaFlag(activity, brokerId,
							userInfo.getPersonalId());
					try {
						String singedData = CertSignFacade.signData(activity,
								brokerId, userInfo.getPersonalId(), data[0],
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
			if (TPParameters.getInstance().getSignFields() != null
					&& !TPParameters.getInstance().getSignFields().isEmpty()) {
				String order = composeOrderText(0, TPParameters.getInstance().getSignFields());
				String cryptoDataStr = app.util.BaseFragment.decodeWithConfigSign(order);
				tradeInfo.setEncodedData(cryptoDataStr);
			}
		}

	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// The stock tag and the raw price and volume text are saved so the form can be filled
		// again after the state is restored.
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
			// Prices above 99999 are always treated as off the grid.
			if (price > 99999) {
				return false;
			}
			TickInfo currentTick = TickInfoUtil.getInstance().findTickInfo(
					currentItem.code, currentItem.marketType,
					currentItem.marketType + currentItem.type, priceStr, true);
			// When no tick band matches strictly, the last band is used for tickMode 1 and other
			// modes, and the first band for tickMode 2.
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
			BigDecimal targetValue = new BigDecimal(priceStr);
			BigDecimal tickValue = new BigDecimal(currentTick.tick);
			BigDecimal mod = targetValue.remainder(tickValue);
			return mod.stripTrailingZeros().toString()
					.matches("^[0]+(\\.[0]+)?$");
		}
	}

	protected void checkStockCodeAndSubmit() {
		String text = codeEditText.getText().toString();
		// An empty code stops here without showing an error.
		if (TextUtils.isEmpty(text) || text.length() < 1) {
			return;
		}
		if (!((IFunction) activity).validate(codeEditText.getText().toString()
				.trim(), settingProperties.getProperty("KEY_IN_RULE4"),
				settingProperties.getProperty("INPUT_RULE4"))) {
			codeEditText.setTextColor(SkinUtility
					.getSkinColor(ThemeColors.invalidCodeText));
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			// A valid code is submitted by clicking the change image.
			changeImage.performClick();
		}
	}

	@Override
	public void subscribeTelegram() {
		super.subscribeTelegram();
		if (pendingQuery) {
			// The pending query stays set until a non-empty code is available to send.
			if (!TextUtils.isEmpty(pendingQueryCode)) {
				selectedIndex = PublishTelegram.getInstance().sendStockQuery(
						"S",
						QueryBuilder.getInstance().buildPageQuery(pendingQueryCode),
						this);
				pendingQuery = false;
			}
		}
	}

	@Override
	protected void onTickListUpdated(ArrayList<String[]> msg) {
		Message cbMessage = new Message();
		cbMessage.what = 99;
		cbMessage.obj = msg;
		uiHandler.sendMessage(cbMessage);
	}

	protected boolean checkOrderLimits(String price, String qty, boolean isOdd) {
		if (orderOnly && accountInfo != null) {
			float ttl = 0f;
			if (isOdd) {
				// Odd-lot share counts are turned into lots here, so both limits compare lots.
				String stkQty = NumberUtil.divide(qty, currentItem.unit);
				ttl = Float.parseFloat(stkQty);
			} else {
				ttl = Float.parseFloat(qty);
			}

			if (accountInfo.isSafetyCheckEnabled() && orderOnly
					&& accountInfo.isFeatureEnabled(15)) {
				String orderInputUpperLimit = accountInfo
						.getSettingWithDefault(15, "0");

				// A limit of "0" means no limit; it is counted in lots.
				if (!orderInputUpperLimit.equals("0")) {
					if (ttl > Integer.parseInt(orderInputUpperLimit)) {
						postErrorDialog(ACCInfo
								.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT",
										orderInputUpperLimit));
						return false;
					}
				}
			}
			if (accountInfo
					.isFeatureEnabled(16)) {
				boolean isPriceModel = validateFieldTag(quantityInput);
				// Special price kinds skip the amount limit when the stock is a limit-price stock.
				if (isPriceModel && isLimitPriceStock()) {
					return true;
				}
				String orderInputUpperLimit = accountInfo
						.getSettingWithDefault(16, "0");

				if (!orderInputUpperLimit.equals("0")) {
					// Lots are turned back into shares and multiplied by price; the limit is in
					// units of 10000, so a setting of 50 allows up to 500000.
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
		if (bestFiveData != null) {
			clearForm();
			currentItem = null;
			// The given best-five data is used as the form inputs; otherwise the current form
			// values are saved in the same six-slot layout (code, volume, volume, pay type, side,
			// price) before clearForm runs.
			tradeAccounts = bestFiveData.clone();

		} else {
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
			clearForm();
			tradeAccounts = inputs.clone();
		}
		showHint = true;
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(
					pushListener);
		}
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
		// refreshing is set before the code is checked again so the reload can tell it came from
		// this update.
		refreshing = true;
		checkStockCodeAndSubmit();
	}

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
			// An odd-lot quantity must be below one unit and also within O_Q_S_LIMIT; for example
			// unit 1000 allows at most 999 shares.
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
			if (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {
				postErrorDialog(ACCInfo.getMessage("O_Q_OUT_OF_RANGE", "\n",
						ACCInfo.getMessage("O_Q_LIMIT")));
				return false;
			}
		}
		return true;
	}

}
