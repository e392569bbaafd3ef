package com.drateto.trade.view;

import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import app.util.CertSignFacade;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.BestFiveOrderView;
import java.util.Hashtable;
import java.util.Locale;

public class OrderConfirmView extends BaseFragment{
	private final String TAG;

	private TPLibAdapter libAdapter;
	private UserGroup userGroup;
	private ACCInfo accInfo;
	private String sessionKey;
	private String branchNo;
	private String accountNo;
	private String brokerId;
	private long requestId;
	private String channelId;
	private String deviceId;
	private boolean isConfirmed;

	private IFunction function2;

	private BestFiveOrderView bestFiveView;
	protected OrderPagerAdapter pagerAdapter;

	private BestFiveOrderView bestFiveFirst;
	private BestFiveOrderView altBestFiveView;

	private STKItem stockItem;
	private final int cacheSize;

	private Activity activity9;
	private com.drateto.securities.accounts.AccountDialog accountManager;

	private Handler messageHandler;
	/**
	 * 密碼確認的dialog，確認後視需要簽章並送出
	 * 
	 * @param array 顯示及送出用的欄位
	 */
	private void showPasswordDialog2(final String[] array) {
		View view = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_check, null);
		((TextView) view.findViewById(ViewIds.TV_Data)).setText(array[0]);
		final String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
		final CheckBox cBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		final EditText passwordInput;
		// With long-touch display on, the plain field is hidden and the eye-toggle field is used
		// instead, so passwordInput points at whichever field is shown.
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
		}
		// ESUN limits the password field to 10 characters; the other dialogs apply the same limit.
		if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
		setupPasswordFields(view, key, accInfo.isEOUseTPWD());
		createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE")).setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isTWPWShowDialog = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getUserInfo().getUid());
						int num = 0;
						if (accInfo.isEOUseTPWD() && TPParameters.getInstance().getTpwdMode() != 0 && isTWPWShowDialog == false) {
							num = 1;
						} else {
							num = 0;
						}
						// An empty password is rejected when either the trade-password check is
						// active (num is 1) or the CA password mode is on; num is 1 only when EO
						// uses a trade password, the trade-password mode is nonzero and the trade
						// dialog is not hidden.
						if ((num != 0 || TPParameters.getInstance().getCaPwdMode() != 0) && passwordInput.getText().length() <= 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
							return;
						} else if (num != 0 && TPParameters.getInstance().getTpwdMode() != 0) {
							if (cBox != null && cBox.isChecked()) {
								CertificateUtils.saveCertData(activity9, key, passwordInput.getText().toString().getBytes());
							} else {
								CertificateUtils.clearCertData(activity9, key);
							}
						} else if (TPParameters.getInstance().getCaPwdMode() != 0) {
							// In CA password mode the typed text must equal the stored certificate
							// id; a mismatch posts message 1 and stops before any order data is
							// built.
							if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getUserInfo().getUid()))) {
								messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
								return;
							} else if (cBox != null && cBox.isChecked()) {
								userGroup.getUserInfo().saveTradePassword(passwordInput.getText().toString());
							}
						}
						final TradeInfo tradeInfo = new TradeInfo();
						tradeInfo.setOrderData(array[1]);
						tradeInfo.setCheckCode(array[2]);
						tradeInfo.setPhone(array[4]);
						tradeInfo.setEmail(array[5]);
						if (passwordInput != null)
							tradeInfo.setTradePassword(passwordInput.getText().toString().trim());
						// When the trade dialog is hidden, the stored TWPD password replaces
						// whatever was typed, so this must run after the typed value is set.
						if (isTWPWShowDialog) {
							tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(activity9,
									PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid()))));// 交易密碼
						}
						if (TPParameters.getInstance().needCertificate()) {
							tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity9, userGroup.getUserInfo()));
						}
						tradeInfo.setOu(CertHelper.getOu(activity9, brokerId, userGroup.getUserInfo().getUid()));

						// Signing happens only when the stock CA info asks for it; otherwise the
						// request is built from unsigned trade data.
						if (userGroup.getUserInfo().getStockCaInfo().needSign()) {
							// A non-empty sign template takes the template path; a null or empty
							// one falls through to building the request strings with
							// OrderRequestBuilder.
							if (TPParameters.getInstance().getSignTemplate() != null && !TPParameters.getInstance().getSignTemplate().isEmpty()) {
								Hashtable<String, String> w9Data = TPParameters.getInstance().getSignTemplate();
								Hashtable<String, String> sendContext = PrefStore.buildSignParams(activity9, w9Data, tradeInfo, userGroup.getUserInfo(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
								String s3data = "";
								try {
									// If building the sign data throws, an error message is posted
									// but s3data stays empty and signAndSubmit is still called;
									// only its false result stops the submit.
									s3data = TPParameters.getInstance().buildSignData(sendContext);
								} catch (Exception e) {
									messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
									e.printStackTrace();
								}
								if (!signAndSubmit(tradeInfo, s3data)) {
									return;
								}
							} else {
								OrderParams orderParams = new OrderParams();

								orderParams.setSignFlag(userGroup.getUserInfo().getStockCaInfo().getSignFlag());
								orderParams.setBranch(userGroup.getUserInfo().getStockCaInfo().getBranch());
								orderParams.setBranchData(userGroup.getUserInfo().getStockCaInfo().getBranchData());
								orderParams.setUid(userGroup.getUserInfo().getUid());
								orderParams.setPid(userGroup.getUserInfo().getPid());
								// For MLS the session id, array[6] and array[2] are also put into
								// the order parameters, so the array must hold at least seven
								// fields for that broker.
								if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
									orderParams.setSessionId(userGroup.getUserInfo().getSessionId());
									orderParams.setExtraData(array[6]);
									orderParams.setPid(userGroup.getUserInfo().getPid());
									orderParams.setResultCode(array[2]);
								}
								// buildRequests reads the order from this static field, so it must
								// be set before the call.
								OrderRequestBuilder.currentOrder = orderParams;
								String stringData[] = OrderRequestBuilder.buildRequests(activity9, brokerId, "12", requestId);
								Base64Codec base64 = new Base64Codec();

								tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getUserInfo().getUid()));
								tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity9, brokerId, userGroup.getUserInfo().getUid()));

								tradeInfo.setOu(CertHelper.getOu(activity9, brokerId, userGroup.getUserInfo().getUid()));
								// For DCN the serial and subject are swapped into the cert-serial
								// and CA-serial fields, the CA transfer mode is forced to 0, and
								// stringData[1] is Base64-encoded as UTF-8; other brokers rewrite
								// stringData[0] with ContractCodes instead.
								if (brokerId.equals("DCN")) {
									TPParameters.getInstance().setCaTransferMode(0);
									tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity9, brokerId, userGroup.getUserInfo().getUid()));
									tradeInfo.setCaSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getUserInfo().getUid()));
									tradeInfo.setEncodedData(base64.encode(FileStorage.getUtf8Bytes(stringData[1])));
								} else {
									stringData[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, stringData);
								}
								CertHelper.updateOldCaFlag(activity9, brokerId, userGroup.getUserInfo().getUid());
								// A signing failure logs the data, posts SNP_CASIGN_MSG and
								// returns, so no unsigned order is sent down this path.
								try {
									tradeInfo.setSignature(CertSignFacade.signData(activity9, brokerId, userGroup.getUserInfo().getUid(), stringData[0],
											TPParameters.getInstance().getSignMode() == 1));
								} catch (Exception e) {
									e.printStackTrace();
									DebugLog.log("S2=pid==" + brokerId + "\nuid==" + userGroup.getUserInfo().getUid() + "\ndata==" + stringData[0] + "\n" + requestId + "\n" + e.getMessage());
									messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
									return;
								}
							}
						}
						// Every path that is not stopped above ends here, building the W2701
						// request from the filled TradeInfo.
						final String bytes = TradeRequestBuilder.buildW2701Request(userGroup.getUserInfo(), tradeInfo, branchNo, accountNo, requestId, channelId);
						submitAlterRequest(convertText(bytes), null);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}
    /**
     * 確認刪單
     *
     * @param array 顯示及送出用的欄位
     * @param b 是否在訊息後加上刪單詢問
     */
    private void showDeleteConfirm(final String[] array, final boolean b) {
        // With b set, the question is appended to the display text only; array[0] itself is
        // unchanged for submitOrder.
        final String page = array[0];
        String s = page;
        if (b) {
            s = String.valueOf(array[0]) + " 是否要刪單?";
        }
        final LayoutInflater from = LayoutInflater.from(activity9);
        final View inflate = from.inflate(LayoutIds.accounts_web_check, null);
        ((TextView) inflate.findViewById(ViewIds.TV_Data)).setText(s);
        final String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
        final CheckBox cBox = (CheckBox) inflate.findViewById(ViewIds.CB_TPWD);
        final EditText passwordInput;
        if (accInfo.isLongTouchShowPw) {
            inflate.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            inflate.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            passwordInput = (EditText) inflate.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(inflate);
        } else {
            passwordInput = (EditText) inflate.findViewById(ViewIds.ET_TPWD);
        }
        if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        // Unlike showPasswordDialog2, this always passes true rather than accInfo.isEOUseTPWD().
        setupPasswordFields(inflate, key, true);
        createDialogBuilder(activity9)
                .setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE")).setView(inflate).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        submitOrder(array, inflate);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

	/**
	 * 設置最佳五檔定位用的物件
	 *
	 * @param viewConfirmDeal 含最佳五檔的畫面
	 */
	private void setupBestFiveFirst(final View viewConfirmDeal) {
		// Nothing is set up without a pager adapter, so bestFiveFirst can stay null.
		if (this.pagerAdapter != null) {
			final View bestFiveLayout = viewConfirmDeal.findViewById(ViewIds.bestFive_layout);
			bestFiveLayout.setVisibility(View.VISIBLE);
			(this.bestFiveFirst = (BestFiveOrderView) viewConfirmDeal.findViewById(ViewIds.BestFive)).setStageMode(2);
			this.bestFiveFirst.setItemData(this.stockItem);
			this.bestFiveFirst.setVirtual(false);
			this.bestFiveFirst.setIsOrderPage(true);
			this.bestFiveFirst.setVisibility(View.VISIBLE);
			// Sizes are given in dp and converted to pixels for the current display, for example
			// 20 dp becomes 40 px at density 2.0.
			this.bestFiveFirst.setTextSize(DisplayUtil.dpToPx(hostContext, 20));
			this.bestFiveFirst.setTopTextSize(DisplayUtil.dpToPx(hostContext, 18));
			this.bestFiveFirst.setTopHeight(DisplayUtil.dpToPx(hostContext, 20));
			this.bestFiveFirst.invalidate();
		}
	}

	/**
	 * 設置最佳五檔定位用的物件
	 *
	 * @param viewConfirmDeal 含最佳五檔的畫面
	 */
	private void setupBestFiveSecond(final View viewConfirmDeal) {
		// Same setup as setupBestFiveFirst, but it stores the view in altBestFiveView.
		if (this.pagerAdapter != null) {
			final View bestFiveLayout = viewConfirmDeal.findViewById(ViewIds.bestFive_layout);
			bestFiveLayout.setVisibility(View.VISIBLE);
			(this.altBestFiveView = (BestFiveOrderView) viewConfirmDeal.findViewById(ViewIds.BestFive)).setStageMode(2);
			this.altBestFiveView.setItemData(this.stockItem);
			this.altBestFiveView.setVirtual(false);
			this.altBestFiveView.setIsOrderPage(true);
			this.altBestFiveView.setVisibility(View.VISIBLE);
			this.altBestFiveView.setTextSize(DisplayUtil.dpToPx(hostContext, 20));
			this.altBestFiveView.setTopTextSize(DisplayUtil.dpToPx(hostContext, 18));
			this.altBestFiveView.setTopHeight(DisplayUtil.dpToPx(hostContext, 20));
			this.altBestFiveView.invalidate();
		}
	}

	/**
	 * 顯示密碼輸入的dialog，確認後驗證交易密碼
	 *
	 * @param array 顯示及送出用的欄位
	 */
	private void showVerifyPasswordDialog(final String[] array) {
		final View view = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_check, null);
		((TextView) view.findViewById(ViewIds.TV_Data)).setText(array[0]);
		String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
		final CheckBox cBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		final EditText passwordInput;
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
		}
		if (brokerId.equals("ESUN")) {
			passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}
		setupPasswordFields(view, key, true);
		createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE")).setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verifyTradePassword(array, view);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * 改價資訊的dialog，確認後檢查密碼與價格並送出改價
	 *
	 * @param context 用於憑證存取的Context
	 * @param view 改價畫面
	 * @param array 送出用的欄位
	 */
	private void showAlterPriceDialog(final Context context, final View view, final String[] array) {
		final String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
		final CheckBox cBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		final EditText passwordInput = findPasswordField(view);
		createDialogBuilder(activity9).setTitle("改價資訊").setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isTWPWShowDialog = CertificateUtils.isTradeDialogHidden(context, userGroup.getUserInfo().getUid());
						// Same empty-password rule as the delete dialog, but without the EO check:
						// the trade-password mode alone, with the dialog not hidden, makes a
						// password required.
						if ((TPParameters.getInstance().getTpwdMode() != 0 && !isTWPWShowDialog || TPParameters.getInstance().getCaPwdMode() != 0) && passwordInput.getText().length() <= 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
							return;
						}
						if (TPParameters.getInstance().getTpwdMode() != 0 && !isTWPWShowDialog) {
							if (cBox != null && cBox.isChecked()) {
								CertificateUtils.saveCertData(activity9, key, passwordInput.getText().toString().getBytes());
							} else {
								CertificateUtils.clearCertData(activity9, key);
							}
						} else if (TPParameters.getInstance().getCaPwdMode() != 0) {
							if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getUserInfo().getUid()))) {
								messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
								return;
							}
							if (cBox != null && cBox.isChecked()) {
								userGroup.getUserInfo().saveTradePassword(passwordInput.getText().toString());
							}
						}
						// The two Chinese labels for market and range-market price map to the
						// codes M and N; any other non-empty text is sent as typed, and empty text
						// is rejected.
						String alterPriceText = ((EditText) view.findViewById(ViewIds.ET_AlterPrice)).getText().toString().trim();
						if (alterPriceText.equals("市價")) {
							alterPriceText = "M";
						} else if (alterPriceText.equals("範圍市價")) {
							alterPriceText = "N";
						} else if (alterPriceText.length() <= 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
							return;
						}
						// ROD 不帶條件，FOK 為 "1"，IOC 為 "2"
						String timeInForce;
						// Only one of the ROD, FOK and IOC buttons is expected to be checked; if
						// none is, the condition code is empty, the same as for ROD.
						if (!((RadioButton) view.findViewById(ViewIds.RB_ROD)).isChecked()) {
							if (((RadioButton) view.findViewById(ViewIds.RB_FOK)).isChecked()) {
								timeInForce = "1";
							} else if (((RadioButton) view.findViewById(ViewIds.RB_IOC)).isChecked()) {
								timeInForce = "2";
							} else {
								timeInForce = "";
							}
						} else {
							timeInForce = "";
						}
						final TradeInfo info = new TradeInfo();
						info.setOrderData(array[1]);
						info.setOrderCode(array[2]);
						info.setPhone(array[4]);
						info.setEmail(array[5]);
						// The resolved price is set both as the price and as the alter price.
						info.setPrice(alterPriceText);
						info.setAlterPrice(alterPriceText);
						info.setTimeInForce(timeInForce);
						if (passwordInput != null)
							info.setTradePassword(passwordInput.getText().toString().trim());
						if (isTWPWShowDialog) {
							info.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(context, PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid()))));// 交易密碼
						}
						if (TPParameters.getInstance().needCertificate()) {
							info.setCertificate(AccountFilterHelper.fetchCertificate(context, userGroup.getUserInfo()));
						}
						info.setOu(CertHelper.getOu(context, brokerId, userGroup.getUserInfo().getUid()));
						// Signing here depends on the futures CA info, not the stock CA info used
						// in the delete path.
						if (userGroup.getUserInfo().getFutureCaInfo().needSign()) {
							signTradeInfo(context, info, array, alterPriceText, timeInForce);
						}
						String dealText = TradeRequestBuilder.buildAlterPriceRequest(userGroup.getUserInfo(), info, branchNo, accountNo, requestId, channelId);
						submitAlterRequest(convertText(dealText), null);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * When b is set the fields are trimmed first. If a delete view can be built it is submitted at
	 * once and returned; otherwise a check view is returned.
	 */
	private View buildConfirmView(final String[] array, final boolean b) {
		String[] array2 = array;
		if (b) {
			array2 = this.trimOrderFields(array);
		}
		final View deleteView = this.buildDeleteView(array2, false);
		if (deleteView != null) {
			this.submitOrder2(array2, deleteView);
			return deleteView;
		}
		return this.createCheckView(array2, b);
	}
}
