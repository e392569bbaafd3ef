package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.PrefStore;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoDialog;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import java.util.Hashtable;

public class OrderConfirmView extends BaseFragment {

	public AccountList accountBook;

	protected OrderPagerAdapter pagerAdapter;
	private Activity activity9;
	private UserGroup userGroup;
	private AccountDialog accountManager;
	private TPLibAdapter libAdapter;
	private Handler messageHandler;
	private String brokerId;
	private TextView accountTextAlt;
	private IFunction function2;
	private TextView titleView;
	private BestFiveOrderView bestFiveView;
	private STKItem stockItem;
	private ACCInfo accInfo;
	private String branchNo;
	private String accountNo;
	private String deviceId;
	private String sessionKey;
	private String channelId;
	private long requestId;
	private final String emptyText;
	private boolean isConfirmed;

	/**
	 * Confirms cancelling an order. data[0] is the text shown to the user; data[1..3] fill market
	 * code, account suffix and sub-account only when present, while the TCS and HNS branches also
	 * read data[4] and data[5], so their callers must pass at least 6 items.
	 */
	private void showCancelWithPasswordDialog(final String[] data) {
		final UserInfo userInfo = userGroup.getCurrentUser();
		String title = "取消申購資訊";
		View view = LayoutInflater.from(activity9).inflate(
				LayoutIds.accounts_web_check, null);
		TextView tv = (TextView) view
				.findViewById(ViewIds.TV_Data);
		tv.setText(data[0]);
		final CheckBox cb = (CheckBox) view
				.findViewById(ViewIds.CB_TPWD);
		final EditText pwdInput;
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(
					View.GONE);
			view.findViewById(
					ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwdInput = (EditText) view
					.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			pwdInput = (EditText) view
					.findViewById(ViewIds.ET_TPWD);
		}
		// ESUN passwords are capped at 10 characters here; the same cap is applied in
		// showCancelWebCheckDialog.
		if (brokerId.equals("ESUN")) {
			pwdInput.setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		// CAPWD selects the password mode: 0 means no CA password, 2 also hides the remember row
		// once a stored CA password is prefilled. With CAPWD 0 the remember row is dropped when
		// TPWD is 0 or the account type is "SUN".
		int capwd = TPParameters.getInstance().getCAPWD();
		if (capwd == 0
				&& (TPParameters.getInstance().getTPWD() == 0 || accInfo
				.getAccountType().equals("SUN"))) {
			LinearLayout layout_cb = (LinearLayout) view
					.findViewById(ViewIds.LinearLayout02);
			((ViewGroup) layout_cb.getParent())
					.removeView(layout_cb);
		} else {
			if (capwd != 0) {
				TextView tv2 = (TextView) view
						.findViewById(ViewIds.TV_TPWD);
				tv2.setText(ACCInfo.getConfigString("CA_DIALOG_PW_TITLE"));
				pwdInput.setHint(ACCInfo.getConfigString("CA_MP"));
				// A stored CA password is prefilled and its remember box checked, so saving it
				// again on confirm keeps it.
				if (!userInfo.getCaMp().equals("")) {
					pwdInput.setText(userInfo.getCaMp());
					cb.setChecked(true);
					if (capwd == 2) {
						LinearLayout layout_cb = (LinearLayout) view
								.findViewById(ViewIds.LinearLayout02);
						layout_cb.setVisibility(View.GONE);
					}
				}
			}
		}

		createDialogBuilder(activity9).setTitle(title).setView(view)
				.setPositiveButton(ACCInfo.getConfigString("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// check CA password
								TradeInfo ti = new TradeInfo();
								// The CA password check comes before the trade password check;
								// only one of the two is applied per confirm, and "SUN" accounts
								// skip both.
								if (TPParameters.getInstance().getCAPWD() != 0
										&& !accInfo.getAccountType()
										.equals("SUN")) {
									String tempPw = pwdInput
											.getText()
											.toString();
									// A mismatch keeps the dialog flow from submitting anything;
									// the remember choice is stored only after the password
									// matches.
									if (!tempPw.equals(
											CertificateUtils.getCertId(
													activity9,
													brokerId,
													userInfo.getDecodedId()))) {
										Toast.makeText(
												activity9,
												ACCInfo.getConfigString(
														"O_CAPWD_W"),
												Toast.LENGTH_SHORT
										).show();
										return;
									} else {
										if (cb != null && cb.isChecked()) {
											userInfo.setCaMp(tempPw);
										} else {
											userInfo.setCaMp("");
										}
									}
								} else if (TPParameters.getInstance().getTPWD() == 1
										&& !accInfo.getAccountType()
										.equals("SUN")) {
									// An empty trade password is reported via message 2 and stops
									// the submit.
									if (pwdInput.length() == 0) {
										messageHandler.sendMessage(
												messageHandler.obtainMessage(
														2,
														ACCInfo.getConfigString(
																"O_TPPWD_W")));
										return;
									}
									ti.setPassword(pwdInput.getText()
											.toString());
									if (cb != null && cb.isChecked()) {
										userInfo.setTMp(pwdInput.getText()
												.toString());
									} else {
										userInfo.setTMp("");
									}
								}
								if (data.length > 1) ti.setMarketCode(data[1]);
								if (data.length > 2)
									ti.setAccountSuffix(data[2]);
								if (data.length > 3)
									ti.setSubAccount(data[3]);

								// The certificate is attached before the broker branches because
								// the signing and request builders below read from ti.
								if (TPParameters.getInstance().isCERT64())
									ti.setCertData(
											AccountFilterHelper
													.fetchCertificate(
															activity9,
															userGroup
																	.getCurrentUser()));
								ti.setOu(CertHelper.getOu(activity9, brokerId,
										userGroup.getCurrentUser()
												.getDecodedId()));

								// Signing or broker-specific request data is only added when the
								// stock account is enabled; otherwise the cancel is sent without
								// them.
								if (userGroup.getCurrentUser()
										.getStockDetail()
										.isEnabled()) {
									// Stays empty if formatRAWAD throws, so signAndSubmit then
									// receives an empty string after the error message 1 is
									// posted.
									String esunRet = "";
									// A non-empty RAWAD template takes priority over every
									// broker-specific branch below.
									if (TPParameters.getInstance()
											.getRAWAD() != null &&
											!TPParameters.getInstance()
													.getRAWAD()
													.isEmpty()) {
										Hashtable<String, String> RAWAD_Map =
												TPParameters.getInstance()
														.getRAWAD();
										RAWAD_Map = PrefStore
												.buildRequestParams(
														activity9,
														RAWAD_Map, ti,
														userGroup
																.getCurrentUser(),
														brokerId,
														channelId,
														branchNo,
														deviceId,
														accountNo,
														requestId);
										try {
											esunRet = TPParameters.getInstance()
													.formatRAWAD(RAWAD_Map);
										} catch (Exception e) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															1,
															e.getMessage()));
											e.printStackTrace();
										}
										// A false result from signAndSubmit aborts the cancel
										// before isConfirmed is set.
										if (!signAndSubmit(ti, esunRet))
											return;
									} else if (brokerId
											.equals("TCS")
											|| brokerId
											.equals("SLS")) {
										// TCS and SLS read different data slots: TCS takes trade
										// type and PIN from data[4] and data[5], SLS takes trade
										// type from data[2].
										OrderParams order = new OrderParams();
										UserInfo user = userGroup
												.getCurrentUser();
										order.setBranchNo(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										if (brokerId.equals("TCS")) {
											order.setUserId(user.getStockDetail()
													.getLoginId());
										} else {
											order.setUserId(user.getDecodedId());
										}
										order.setIpAddress(user.getIp());
										order.setStockCode(data[1]);
										if (brokerId.equals("TCS")) {
											order.setTradeType(data[4]);
											order.setPinCode(data[5]);
										} else if (brokerId
												.equals("SLS")) {
											order.setTradeType(data[2]);
										}
										// buildRequests reads the order from this static field, so
										// it must be assigned right before the call; the function
										// code here is "10" while the other brokers use "11".
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(
												activity9,
												brokerId,
												"10",
												requestId);
										// fillTradeInfo returning false stops the submit.
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									} else if (brokerId
											.equals("HNS")) {
										OrderParams order = new OrderParams();
										UserInfo user = userGroup
												.getCurrentUser();
										order.setBranchNo(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										order.setUserId(user.getDecodedId());
										order.setStockCode(data[1]);
										order.setTradeType(data[4]);
										order.setPinCode(data[5]);
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(
												activity9,
												brokerId,
												"11",
												requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									} else if (brokerId.equals("DCN")) {
										OrderParams order = new OrderParams();
										ti.setCertId(CertSignFacade.getCertSerial(
												activity9, brokerId,
												userGroup.getCurrentUser().getDecodedId()));
										UserInfo user = userGroup
												.getCurrentUser();
										order.setUrlText(data[4]);
										order.setFileName(data[5]);
										order.setFundCode(data[6]);
										order.setBranchNo(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(activity9,brokerId,"11", requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}
									} else if (brokerId
											.equals("SKIS")) {
										OrderParams order = new OrderParams();
										UserInfo user = userGroup.getCurrentUser();
										order.setBranchNo(user.getStockDetail().getBranchNo());
										order.setAccountNo(user.getStockDetail().getAccountNo());
										order.setStockCode(data[1]);
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(activity9,brokerId,"11", requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									}
								}
								// Set only once every validation and signing step above has
								// passed.
								isConfirmed = true;

								String request = com.drateto.securities
										.object.TradeRequestBuilder
										.buildW9102Request(
										userGroup.getCurrentUser(),
										ti,
										branchNo,
										accountNo,
										requestId,
										channelId);
								submitAlterRequest(convertText(request), null);// cancel
								// order
							}
						})
				.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
						null).show();
	}

	/**
	 * Confirms cancelling a fund subscription. items must hold at least 4 entries, since slots 1
	 * to 3 are read unconditionally. The password row is always removed, so no password is asked
	 * for.
	 */
	private void showCancelFundDialog(final String[] items) {
		View view = LayoutInflater.from(activity9).inflate(
				LayoutIds.accounts_web_check, null);
		TextView tv = (TextView) view
				.findViewById(ViewIds.TV_Data);
		tv.setText(items[0]);
		LinearLayout layout_cb = (LinearLayout) view
				.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) layout_cb.getParent()).removeView(layout_cb);
		createDialogBuilder(activity9).setTitle("取消基金申購").setView(view)
				.setPositiveButton(ACCInfo.getConfigString("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								TradeInfo ti = new TradeInfo();

								ti.setMarketCode(items[1]);
								ti.setAccountSuffix(items[2]);
								ti.setSubAccount(items[3]);

								if (TPParameters.getInstance().isCERT64())
									ti.setCertData(
											AccountFilterHelper
													.fetchCertificate(
															activity9,
															userGroup
																	.getCurrentUser()));
								ti.setOu(CertHelper.getOu(activity9, brokerId,
										userGroup.getCurrentUser()
												.getDecodedId()));

								// This checks the fund account, not the stock account, and uses
								// the RAWID template instead of RAWAD.
								if (userGroup.getCurrentUser()
										.getFundDetail()
										.isEnabled()) {
									String esunRet = "";
									if (TPParameters.getInstance()
											.getRAWID() != null &&
											!TPParameters.getInstance()
													.getRAWID()
													.isEmpty()) {
										Hashtable<String, String> RAWID_Map =
												TPParameters.getInstance()
														.getRAWID();
										RAWID_Map = PrefStore
												.buildRequestParams(
														activity9,
														RAWID_Map, ti,
														userGroup
																.getCurrentUser(),
														brokerId,
														channelId,
														branchNo,
														deviceId,
														accountNo,
														requestId);
										try {
											esunRet = TPParameters.getInstance()
													.formatRAWID(RAWID_Map);
										} catch (Exception e) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															1,
															e.getMessage()));
											e.printStackTrace();
										}

										// As in the order cancel, a failed sign stops before
										// isConfirmed and the request.
										if (!signAndSubmit(ti, esunRet))
											return;
									}
								}

								isConfirmed = true;

								String request = com.drateto.securities.object.TradeRequestBuilder
										.buildW12001Request(
												userGroup.getCurrentUser(),
												ti,
												branchNo,
												accountNo,
												requestId,
												channelId);
								submitAlterRequest(convertText(request), null);// cancel
								// fund
							}
						})
				.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
						null).show();
	}

	/**
	 * Web-check cancel. data must hold at least 6 entries, since quantity and price come from
	 * data[4] and data[5]. The remember row is always removed, so cb is detached from the shown
	 * view.
	 */
	private void showCancelWebCheckDialog(final String[] data) {
		View view = LayoutInflater.from(activity9).inflate(
				LayoutIds.accounts_web_check, null);
		TextView tv = (TextView) view
				.findViewById(ViewIds.TV_Data);
		tv.setText(data[0]);
		String userId = userGroup.getCurrentUser().getDecodedId();
		String cacheKey = "TWPD";

		// The cached value under "TWPD" is passed as the key for saving or clearing certificate
		// data below.
		final String cache = PrefStore.getPrefValue(cacheKey, userId);
		final EditText pwdInput;
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(
					View.GONE);
			view.findViewById(
					ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwdInput = (EditText) view
					.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			pwdInput = (EditText) view
					.findViewById(ViewIds.ET_TPWD);
		}
		if (brokerId.equals("ESUN")) {
			pwdInput.setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(10) });
			setupPasswordFields(view, cache, true);
		}
		final CheckBox cb = (CheckBox) view
				.findViewById(ViewIds.CB_TPWD);
		LinearLayout layout_cb = (LinearLayout) view
				.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) layout_cb.getParent()).removeView(layout_cb);
		createDialogBuilder(activity9).setTitle("取消申購資訊").setView(view)
				.setPositiveButton(ACCInfo.getConfigString("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// ESUN only: password handling runs before the trade info is
								// built.
								if (brokerId.equals("ESUN")) {
									// ESUN parse CA
									if (TPParameters.getInstance().getCAPWD() != 0
											&& (pwdInput
											.getText().length() <= 0))
										messageHandler.sendMessage((messageHandler).obtainMessage(
														2,
														ACCInfo.getConfigString(
																"A_TPPWD_W")));
									boolean hide = CertificateUtils
											.isTradeDialogHidden(
													activity9,
													userGroup
															.getCurrentUser()
															.getDecodedId());
									// When TPWD is on and the trade dialog is not hidden, the
									// typed password is saved or cleared instead of being checked
									// against the certificate id.
									if (TPParameters.getInstance()
											.getTPWD() != 0
											&& !hide) {
										if (cb != null
												&& cb.isChecked()) {
											CertificateUtils.saveCertData(
													activity9,
													cache,
													pwdInput
															.getText()
															.toString()
															.getBytes());
										} else {
											CertificateUtils
													.clearCertData(
															activity9,
															cache);
										}
									} else if (TPParameters
											.getInstance().getCAPWD() != 0) {
										String password = pwdInput
												.getText()
												.toString();
										// A CA password mismatch posts message 1 and cancels the
										// submit.
										if (!password.equals(
												CertificateUtils.getCertId(
														activity9,
														brokerId,
														userGroup
																.getCurrentUser()
																.getDecodedId()))) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															1,
															ACCInfo.getConfigString(
																	"A_CAPWD_W")));
											return;
										} else {
											if (cb != null
													&& cb.isChecked()) {
												userGroup
														.getCurrentUser()
														.setCaMp(
																password);
											}
										}
									}
								}

								TradeInfo ti = new TradeInfo();

								ti.setMarketCode(data[1]);
								ti.setAccountSuffix(data[2]);
								ti.setSubAccount(data[3]);
								ti.setQuantity(data[4]);
								ti.setPrice(data[5]);

								if (TPParameters.getInstance().isCERT64())
									ti.setCertData(
											AccountFilterHelper
													.fetchCertificate(
															activity9,
															userGroup
																	.getCurrentUser()));
								ti.setOu(CertHelper.getOu(activity9, brokerId,
										userGroup.getCurrentUser()
												.getDecodedId()));

								if (userGroup.getCurrentUser()
										.getStockDetail()
										.isEnabled()) {
									String esunRet = "";
									// This repeats the order-cancel flow but has no HNS, DCN or
									// SKIS branches; those brokers fall through without extra
									// request data.
									if (TPParameters.getInstance()
											.getRAWAD() != null &&
											!TPParameters.getInstance()
													.getRAWAD()
													.isEmpty()) {
										Hashtable<String, String> RAWAD_Map =
												TPParameters.getInstance()
														.getRAWAD();
										RAWAD_Map = PrefStore.buildRequestParams(
														activity9,
														RAWAD_Map, ti,
														userGroup
																.getCurrentUser(),
														brokerId,
														channelId,
														branchNo,
														deviceId,
														accountNo,
														requestId);
										try {
											esunRet = TPParameters.getInstance()
													.formatRAWAD(RAWAD_Map);
										} catch (Exception e) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															1,
															e.getMessage()));
											e.printStackTrace();
										}

										if (!signAndSubmit(ti, esunRet))
											return;
									} else if (brokerId
											.equals("TCS")
											|| brokerId
											.equals("SLS")) {
										OrderParams order = new OrderParams();
										UserInfo user = userGroup
												.getCurrentUser();
										order.setBranchNo(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										if (brokerId.equals("TCS")) {
											order.setUserId(user.getStockDetail()
													.getLoginId());
										} else {
											order.setUserId(user.getDecodedId());
										}
										order.setIpAddress(user.getIp());
										order.setStockCode(data[1]);
										if (brokerId.equals("TCS")) {
											order.setTradeType(data[4]);
											order.setPinCode(data[5]);
										} else if (brokerId
												.equals("SLS")) {
											order.setTradeType(data[2]);
										}
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(
												activity9,
												brokerId,
												"10",
												requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									}
								}

								isConfirmed = true;

								String request = com.drateto.securities
										.object.TradeRequestBuilder
										.buildW9102Request(
										userGroup.getCurrentUser(),
										ti,
										branchNo,
										accountNo,
										requestId,
										channelId);
								submitAlterRequest(convertText(request), null);

							}
						})
				.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
						null).show();
	}

	/**
	 * action selects the operation by label: "刪單" cancels, "改量" alters quantity, and the
	 * configured alert price label submits an order. Any other label does nothing. index must be a
	 * valid page in pagerAdapter.pages.
	 */
	private void showOrderActionDialog(String title, String message,
									   final String[] params, final int index, final String action) {
		DratetoDialog.Builder dialog3 = new DratetoDialog.Builder(
				activity);
		dialog3.setTitle(title);
		dialog3.setMessage(message);
		dialog3.setPositiveButton(ACCInfo.getConfigString("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignores the tap while a login dialog is busy, so no request is sent
						// during login.
						if ((TPLoginDialog.isBusy()))
							return;
						if ("刪單".equals(action)) {
							OrderConfirmView.this.submitOrder2(params,
									pagerAdapter.pages.get(index)); // cancel
							// order
						} else if ("改量".equals(action)) {
							submitAlterOrder(
									pagerAdapter.pages.get(index), params);
						} else if (ACCInfo.getConfigString("ORDER_ALERTPRICE_MENU")
								.equals(action)) {
							submitOrder(activity,
									pagerAdapter.pages.get(index), params);
						}
					}
				});
		dialog3.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog3.show();
	}

}
