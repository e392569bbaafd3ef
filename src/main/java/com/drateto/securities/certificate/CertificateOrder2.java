/*
 * Runs a certificate check, apply, renew and register flow for one user against a server reached
 * through the static LoginView host. Each step builds a request with TradeRequestBuilder and
 * passes it to caDialogHost.onResult, and the host hands the reply back through onData. Replies
 * are posted to telegramHandler on the main looper, which routes them first by the reply's funcID
 * and then by caState, imports issued certificates with twcalib, and picks the next dialog or
 * request. Dialog callbacks and reply handling share mutable fields (caState, caPassword,
 * caPrivateKey, caCommonName, errorCode) and the statics forceCheck, showWaitFlag and
 * caDialogHost, so start6 must run before any flow method. Status events go first to
 * statusListener, whose true return suppresses the built-in dialog or message; cancels and errors
 * then fall through to orderListener.
 */
package com.drateto.securities.certificate;

import app.util.CertHelper;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ca.model.CertificateInfo;
import app.ca.model.KeyRecord;
import app.ca.model.LoginView;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;
import com.twca.crypto.twcalib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificateOrder2 implements ICACallBack, ICAOrder {
	/**
	 * Static, so one setCheckCa call affects every instance. When this and showWaitFlag are both
	 * false, showCaActionDialog runs the chosen action at once with no confirm dialog.
	 * showCaActionDialog clears it after showing its dialog, and shouldShowOpenCa clears it when
	 * it checks the open-CA marker.
	 */
	public static boolean forceCheck;
	/**
	 * Set by showCaDialogByState just before showCaActionDialog(1) in input mode 4, so the confirm
	 * dialog still shows without forceCheck. It is cleared again once that dialog is shown.
	 */
	public static boolean showWaitFlag;
	/**
	 * Static: each start6 call replaces it for all instances. Every dialog, wait message,
	 * completion call and outgoing request goes through this host.
	 */
	public static LoginView caDialogHost;
	
	public UserInfo userInfo;
	public KeyRecord caParams;
	public Context context;
	
	/**
	 * Phase of the flow. telegramHandler uses it to route replies whose funcID matches no named
	 * branch, and several dialogs use it to choose renew or apply. In this class it is set to 0 by
	 * startCaCheck, 1 after an apply CSR, 2 for an automatic get, 3 for renew, 4 before
	 * registering, 5 for the open-CA prompt, and 7 after check code "100". setCaType and the
	 * constructor can set any value.
	 */
	public int caState = 0;
	/**
	 * Password handed to MakeCSR and ImportCert for the same certificate, so the value used to
	 * make a CSR must still be here when the reply is imported. Several paths set a fixed literal
	 * instead of user input. startCaRenew replaces it with CertificateUtils.getCertId, and
	 * saveCaCache persists it.
	 */
	public String caPassword = "";
	public String caCommonName = "";
	
	/**
	 * Key set returned by twcalib.getKeySet after MakeCSR. It must outlive the round trip because
	 * importCertificate pairs it with the issued certificate. It is also cached by saveCaCache,
	 * and finishCaImport reloads it from that cache when it is empty.
	 */
	private String caPrivateKey = "";
	/**
	 * Wait text shown by startCaCheck and by the automatic-get branch. startCaRenew overwrites it,
	 * so later waits on the same instance show the renew text.
	 */
	private String processingMsg = "憑證狀態確認中!";
	private boolean inManagerFlow = false;
	/**
	 * Set after a renew import succeeds. A later registration success uses it to pick the renew
	 * message over the apply message.
	 */
	public boolean renewed = false;

	/**
	 * Local certificate record loaded by loadCaRecord. importCertificate creates one with
	 * loadOrCreate when this is null, then fills and stores it.
	 */
	private CertificateInfo caRecord;
	ACCInfo accInfo;
	/**
	 * Last server reply, set on the main thread by telegramHandler. storeCaInUsers reads prodID
	 * and isAccountLogin from it, and showCaActionDialog lets a non-empty SHOWMSG replace its
	 * text.
	 */
	public TPTelegramData telegram;
	private TPLoginAction loginAction;
	private LoginStateListener loginAgent;

	private String birthdayText = "";
	/**
	 * Birthday typed in the YTS and birthday-plus-password dialogs. startCaApplyWith sends it in
	 * the YTS request.
	 */
	public String birthdayRaw = "";
	/**
	 * The what-value posted to eventHandler when an error dialog's OK is pressed: 0 finishes
	 * through onFinish, 1 reopens showCaInput, and 2 reopens showPwDialog. For example, mismatched
	 * passwords in showPwDialog set 2, so OK brings the password dialog back.
	 */
	public int errorCode = 0;
	/**
	 * Points at the birthday field of whichever dialog was built last. dateClickListener writes
	 * the picked date into that field.
	 */
	public EditText birthdayInput;
	private EditText tpwdInput;
	private EditText caPwEdit=null, caPwConfirmEdit=null;
	private View pwRowA=null, pwRowB=null;
	/**
	 * Re-entry guard for the masking watcher in showBirthdayDialog. maskBirthday sets it so the
	 * setText it causes does not re-run the watcher's update.
	 */
	public boolean birthdayFormatting = false;
	/**
	 * The real characters typed while the field shows a masked copy. The birthday dialog submits
	 * this value instead of the visible text when isHideBirthday is on.
	 */
	public String birthdayMasked = "";
	public View pwView;
	/**
	 * Filled by the date picker. birthMonth keeps the picker's zero-based month, and
	 * updateBirthdayText adds one.
	 */
	private int birthYear, birthMonth, birthDay;

	/**
	 * First receiver of every status event. Returning true means it handled the step, so the
	 * built-in UI for that step is skipped.
	 */
	private StatusCallback statusListener;
	/**
	 * Secondary receiver: cancels reach it only when statusListener did not consume them, errors
	 * go to onStatusMessage, and onCancel is called when a flow ends successfully.
	 */
	public OrderCallback orderListener;

	/**
	 * Limits the FBS re-check in the check-code "101" branch to one run per instance, so the check
	 * it starts cannot trigger itself again.
	 */
	private boolean fbsChecked = false;

	private boolean showSuccessToast = true;

	/**
	 * Shared by all birthday dialogs. It opens a DatePickerDialog2 on the host activity, and the
	 * picked date goes into birthYear, birthMonth and birthDay and then, through
	 * updateBirthdayText, into birthdayInput.
	 */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -1);
			new DatePickerDialog2(CertificateOrder2.caDialogHost.getActivity(), new DatePickerDialog2.OnDateSelectedListener() {
				@Override
				public void onDateChanged(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
					birthYear = year;
					birthMonth = monthOfYear;
					birthDay = dayOfMonth;
					updateBirthdayText();
				}
			}, 1980, 6, 1).show();

		}
	};

	/**
	 * Runs on the main looper, so reply handling and the dialogs it opens run on the UI thread
	 * whichever thread called onData. It returns true whether or not a step was taken.
	 */
	private Handler telegramHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			telegram = (TPTelegramData) msg.obj;
			// The same telegram goes in under two keys, so listeners reading either key get the
			// reply.
			Bundle bundle = new Bundle();
			bundle.putInt("status", caState);
			bundle.putString("userId", userInfo.getID());
			bundle.putSerializable("tele", telegram);
			bundle.putSerializable("TPTelegramData", telegram);

			// A statusListener that consumes onCaTelegramCallback takes over the whole reply, and
			// none of the branches below run.
			if (dispatchStatus(Status.onCaTelegramCallback, CertificateOrder2.this, bundle)) {
				return true;
			}

			// A non-zero gatewayCode or peterCode fails the reply before CACODE or funcID are
			// examined.
			if (telegram.gatewayCode != 0 || telegram.peterCode != 0) {
				CertificateOrder2.caDialogHost.onComplete();
				notifyCaStatus(Status.telegramCallbackFailed, CertificateOrder2.this);
				notifyError(Status.telegramCallbackFailed, telegram.message);
			} else {
				// Renew reply: the new certificate is imported with the key made in startCaRenew.
				// On success the saved user list and userInfo get the new owner name, and when
				// isTwcaReg is on a registration request follows with caState 4.
				if (telegram.funcID.equals("TWCARENEW")) {
					CertificateOrder2.caDialogHost.onComplete();
					if (telegram.CACODE.equals("0")) {
						String success = "OK";
						try {
							// The initial "OK" is always replaced by importCertificate's result.
							// Any exception during import or bookkeeping is reported as a renew
							// failure.
							success = CertificateOrder2.this.importCertificate(CertificateOrder2.this.caPrivateKey, CertificateOrder2.this.telegram.CAMSG, CertificateOrder2.this.caPassword);
							if (success.equals("OK")) {
								String commonName = CertificateUtils.getCertOwner(context, caParams.alias, userInfo.getID());
								storeCaInUsers(commonName);
								userInfo.setCaCode(commonName);
								renewed = true;
								if (accInfo.isTwcaReg()) {
									caState = 4;
									startCaRegister();
								} else {
									dispatchStatus(Status.caReNewSuccess, CertificateOrder2.this, bundle);
									caDialogHost.onMessage("憑證展期成功!");
									if (orderListener != null) {
										orderListener.onCancel();
									}
								}
							} else {
								dispatchStatus(Status.caReNewFailed, CertificateOrder2.this, bundle);
								CertificateOrder2.this.notifyError(Status.caReNewFailed, "憑證展期失敗,請重新確認憑證狀態!");
							}
						} catch (Exception e) {
							dispatchStatus(Status.caReNewFailed, CertificateOrder2.this, bundle);
							CertificateOrder2.this.notifyError(Status.caReNewFailed, "憑證展期失敗,請重新確認憑證狀態!");
						}
						
					} else {
						// A renew reply with a non-zero CACODE is reported with the caRegFailed
						// status and the server's CAMSG.
						notifyCaStatus(Status.caRegFailed, CertificateOrder2.this);
						notifyError(Status.caRegFailed, telegram.CAMSG);
					}
					
				} else if (telegram.funcID.startsWith("TWCAREG")) {
					CertificateOrder2.caDialogHost.onComplete();
					if (telegram.CACODE.equals("0")) {
						CertificateUtils.saveCertData(context, caParams.alias + "_" + userInfo.getID() + "_TWCA_GENKEY", FileStorage.getUtf8Bytes("1"));
						clearCaCache();
						// A statusListener that consumes caRegSuccess replaces the success message
						// and also the orderListener.onCancel call below.
						if (dispatchStatus(Status.caRegSuccess, CertificateOrder2.this, bundle)) {
							return true;
						}
						// Message choice: the MLS alias uses its own renew or order text depending
						// on renewed. Other aliases show the renew text, or the apply text unless
						// statusListener consumed caApplyRegSuccess.
						if (caParams.alias.equals("MLS")) {
							if (renewed) {
								caDialogHost.onMessage(ACCInfo.getMessage("MLSCA_RENEW_OK_MSG"));
							} else {
								caDialogHost.onMessage(ACCInfo.getMessage("MLSCA_ORDER_OK_MSG"));
							}
						} else {
							if (renewed) {
								caDialogHost.onMessage(ACCInfo.getMessage("FS_DONE_renew_pkcsca"));
							} else {
								if (!notifyStatusOnly(Status.caApplyRegSuccess)) {
									caDialogHost.onMessage(ACCInfo.getMessage("FS_DONE_apply_pkcsca"));
								}
							}
						}
						if (orderListener != null) {
							orderListener.onCancel();
						}
					} else {
						notifyCaStatus(Status.caRegFailed, CertificateOrder2.this);
						notifyError(Status.caRegFailed, telegram.CAMSG);
					}
				} else if (telegram.funcID.startsWith("YTSCA")) {
					if (telegram.CACODE.equals("0")) {
						String success = CertificateOrder2.this.importCertificate(CertificateOrder2.this.caPrivateKey, CertificateOrder2.this.telegram.CAMSG, CertificateOrder2.this.caPassword);
						if (success.equals("OK")) {
							dispatchStatus(Status.caApplySuccess, CertificateOrder2.this, bundle);
							if (orderListener!=null) {
								orderListener.onCancel();
							}
							if (showSuccessToast) {
								caDialogHost.onMessage("憑證申請成功！");
							}
						} else {
							notifyCaStatus(Status.caApplyFailed, CertificateOrder2.this);
							clearCaCache();
							notifyError(Status.caApplyFailed, "憑證匯入失敗！");
						}
					} else {
						clearCaCache();
						notifyCaStatus(Status.caApplyFailed, CertificateOrder2.this);
						// When orderListener handles the failure message, nothing else is shown
						// here. Otherwise eventHandler what 3 reopens the YTS birthday dialog and
						// CAMSG is shown.
						if (orderListener != null && orderListener.onStatusMessage(Status.caApplyFailed, telegram.CAMSG)) {

						} else {
							eventHandler.sendEmptyMessage(3);
							caDialogHost.onMessage(telegram.CAMSG);
						}
					}
					// Runs for both outcomes of the YTS branch, after any message has been queued.
					caDialogHost.onComplete();
				} else if (caState == 2) {
					CertificateOrder2.caDialogHost.onComplete();

					if (telegram.CACODE.equals("0")) {
						String result = "OK";
						try {
							result = CertificateOrder2.this.importCertificate(CertificateOrder2.this.caPrivateKey, CertificateOrder2.this.telegram.CAMSG, CertificateOrder2.this.caPassword);
							if (result.equals("OK")) {
								dispatchStatus(Status.caGetSuccess, CertificateOrder2.this, bundle);
								caDialogHost.onMessage("申請憑證成功,請妥善保留憑證密碼!");
							} else {
								notifyCaStatus(Status.caGetFailed, CertificateOrder2.this);
								notifyError(Status.caGetFailed, result);
								// The error text from importCertificate goes both to notifyError
								// and to a host message, so it can be shown twice.
								caDialogHost.onMessage(result);
							}
						} catch (Exception e) {
							notifyCaStatus(Status.caGetFailed, CertificateOrder2.this);
							notifyError(Status.caGetFailed, "申請憑證失敗,請稍候再試。" + CertificateOrder2.this.telegram.CAMSG);
						}
					} else {
						notifyCaStatus(Status.caGetFailed, CertificateOrder2.this);
						notifyError(Status.caGetFailed, telegram.CAMSG);
					}
				} else if (caState == 1) {
					CertificateOrder2.caDialogHost.onComplete();

					if (telegram.CACODE.equals("0")) {
						dispatchStatus(Status.caApplySuccess, CertificateOrder2.this, bundle);
						finishCaImport(telegram.CAMSG);
					} else {
						notifyCaStatus(Status.caApplyFailed, CertificateOrder2.this);
						notifyError(Status.caApplyFailed, telegram.CAMSG);
					}
				} else if (caState == 0) {
					CertificateOrder2.caDialogHost.onComplete();

					// Code "100": CAMSG is kept as the common name for the CSR, and caState 7
					// makes showCaDialogByState offer the apply dialogs.
					if (telegram.CACODE.equals("100")) {
						caCommonName = telegram.CAMSG;//save commonName
						caState = 7;
						runCaFlow(telegram.CACODE);
					} else if (telegram.CACODE.equals("101")) {
						// With isAutoGetCa, a get request is sent at once using CAMSG as the
						// common name. Its reply comes back with caState 2.
						if (accInfo.isAutoGetCa()) {
							caDialogHost.onWarning(processingMsg);
							caState = 2;
							caCommonName = telegram.CAMSG;
							caDialogHost.onResult(CertificateOrder2.this, TradeRequestBuilder.buildTwcaGetRequest(caCommonName, userInfo.getID(), caParams.secret, ACCInfo.getInstance().getClientInfo(), caParams.hint, caParams.timestamp));
						} else if(accInfo.getBrokerId().equals("FBS")) {
							if ((!CertificateUtils.isCertAvailable(context, caParams.alias, userInfo.getID())
									|| !telegram.CANO.equals(CertificateUtils.getCertOwner(context, caParams.alias, userInfo.getID())))
									&& !fbsChecked) {
								saveFirstUseTime();
								startCaFlow();
								fbsChecked = true;
							}
						}

						// Runs after the auto-get and FBS steps whatever they did. Without a local
						// certificate and with isShowCertRenewMsg on, the renew notice is shown.
						if (inManagerFlow) {
							caDialogHost.startLogin("ACCOUNT_MANAGER", null, null, null);
						} else {
							if (accInfo.isShowCertRenewMsg()) {
								if (!CertificateUtils.isCertAvailable(context, caParams.alias, userInfo.getID())) {
									caDialogHost.onMessage(ACCInfo.getMessage("CERT_RENEW_MSG2"));
								}
							}
						}
						// Reported only to statusListener. Its return value is ignored here.
						notifyStatusOnly(Status.hasCA);
					} else if (telegram.CACODE.equals("102")) {
						caState = 3;
						caCommonName = telegram.CAMSG;
						String renewMsg = "";
						String positive = "";
						String negative = "";
						if (caParams.alias.equals("MLS")) {
							renewMsg = CertificateUtils.getCertRenewMessageByKey(context, caParams.alias, userInfo.getID(), "MLSCA_TW_NEED_RENEW");
							renewMsg = renewMsg.replaceFirst("\\[1\\]", userInfo.getID());
							positive = ACCInfo.getMessage("TWCA_UPDATE_RN");
							negative = ACCInfo.getMessage("TWCA_UPDATE_PAUSE");
						} else if (caParams.alias.equals("TBB")) {
							renewMsg = CertificateUtils.getCertRenewMessageByKey(context, caParams.alias, userInfo.getID(), "TBBCA_TW_NEED_RENEW");
							positive = ACCInfo.getMessage("TWCA_UPDATE_RN");
							negative = ACCInfo.getMessage("TWCA_UPDATE_PAUSE");
						} else {
							renewMsg = CertificateUtils.getCertRenewMessage(context, caParams.alias, userInfo.getID());
							positive = ACCInfo.getMessage("TWCA_UPDATE_OK");
							negative = ACCInfo.getMessage("TWCA_UPDATE_CANCEL");
						}
						if (!telegram.SHOWMSG.equals(""))
							renewMsg = telegram.SHOWMSG;
						if (!renewMsg.equals("")) {
							// A statusListener that consumes showCaUpdateDialog supplies its own
							// prompt, and no dialog is built here.
							if (notifyCaStatus(Status.showCaUpdateDialog, CertificateOrder2.this)) {

								return true;
							}

							// The FBS alias gets a dialog with no negative button, so only a
							// back-press cancel reports cancelCaUpdate.
							if (caParams.alias.equals("FBS")) {
								Status status = Status.showCaUpdateDialog;
								notifyStatusOnly(status);
								caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(renewMsg)
										.setPositiveButton(positive, new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The input step for renew is chosen from broker
												// configuration: login password, birthday plus
												// password (skipped for broker RSC), certificate
												// password in input mode 3, the expiry-date dialog
												// for alias TCS, and showCaInput for alias HNS in
												// input mode 2. Anything else renews directly.
												if (accInfo.isTwcaGenkeyLoginpw()) {
													showLoginPwInput("LOGINPW");
												} else if (accInfo.isTwcaGenkeyLoginpwBirthday()) {
													if (accInfo.getBrokerId().equals("RSC")){//RSC 不需輸入驗證
														startCaRenew();
													} else {
														showUpdateBirthdayDialog();
													}
												} else if (accInfo.getCaGenkeyInputMode() == 3) {
													showLoginPwInput("CAPW");
												} else {
													if (caParams.alias.toUpperCase().equals("TCS")) {
														showExpiryDateDialog();
													} else {
														if (caParams.alias.toUpperCase().equals("HNS") && accInfo.getCaGenkeyInputMode() == 2) {
															showCaInput();
														} else {
															startCaRenew();
														}
													}
												}
											}
										}).setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										CertificateOrder2.this.notifyCancel(Status.cancelCaUpdate);
										dialog.dismiss();
									}
								}).show();
							} else {

								// Same choice as the FBS dialog, with two differences: alias SUS
								// skips the login-password prompt, and isUpdateGenkeyBirthday also
								// leads to the expiry-date dialog.
								caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(renewMsg)
										.setPositiveButton(positive, new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (accInfo.isTwcaGenkeyLoginpw()) {
													if (caParams.alias.equals("SUS")) {
														startCaRenew();
													} else {
														showLoginPwInput("LOGINPW");
													}
												} else if (accInfo.isTwcaGenkeyLoginpwBirthday()) {
													if (accInfo.getBrokerId().equals("RSC")){//RSC 不需輸入驗證
														startCaRenew();
													} else {
														showUpdateBirthdayDialog();
													}
												} else if (accInfo.getCaGenkeyInputMode() == 3) {
													showLoginPwInput("CAPW");
												} else {
													if (caParams.alias.toUpperCase().equals("TCS")
															|| accInfo.isUpdateGenkeyBirthday) {
														showExpiryDateDialog();
													} else {
														startCaRenew();
													}
												}
											}
										}).setNegativeButton(negative, new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The cancel message is skipped when a listener handled
										// cancelCaUpdate, for alias MLS, and in manager flow
										// unless forceCheck is set. onComplete runs in every case.
										if (!notifyCancel(Status.cancelCaUpdate) && !caParams.alias.equals("MLS")
												&& (!inManagerFlow || forceCheck)) {
											caDialogHost.onMessage(ACCInfo.getMessage("TWCA_UPDATE_CANCEL_MSG"));
										}
										caDialogHost.onComplete();
										dialog.dismiss();
									}
								}).setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
										notifyCancel(Status.cancelCaUpdate);
									}
								}).show();
							}
						} else {
							// An empty renew message is reported as noReNewMsg, with a notice
							// chosen by isShowCertRenewMsg.
							if (accInfo.isShowCertRenewMsg()) {
								notifyError(Status.noReNewMsg, ACCInfo.getMessage("CERT_RENEW_MSG2"));
							} else {
								notifyError(Status.noReNewMsg, ACCInfo.getMessage("CERT_RENEW_MSG3"));
							}
						}

					} else if (telegram.CACODE.equals("104")) {
						finishCaImport(telegram.CADATA);
						if (accInfo.isMultiAccountManageCap()) {
							caState = 5;
							runCaFlow(telegram.CACODE);
						} else if (accInfo.isMultiSecurities() && caParams.alias.equals("CAP")) {
							caState = 5;
							runCaFlow(telegram.CACODE);
						} else {
							caDialogHost.onComplete();
						}
					} else if (telegram.CACODE.equals("105")) {
						caState = 5;
						runCaFlow(telegram.CACODE);
					} else if (telegram.CACODE.equals("200")) {
						notifyCaStatus(Status.caCheckFailed, CertificateOrder2.this);
						notifyError(Status.caCheckFailed, "參數錯誤 : " + telegram.CAMSG);
					} else {
						notifyCaStatus(Status.caCheckFailed, CertificateOrder2.this);
						notifyError(Status.caCheckFailed, "(" + telegram.CACODE + ")" + telegram.CAMSG);
					}
				}
			}
			return true;
		}
	});

	/**
	 * Leaves the host, user and key record unset, so start6 must be called before any flow method.
	 */
	public CertificateOrder2() {

	}

	/**
	 * Binds the host and records, then starts the step for the given state. State 3 renews, state
	 * 0 checks, and any other value is only stored.
	 */
	public CertificateOrder2(LoginView dialogHost, UserInfo curUserInfo, KeyRecord caRecord, int caState) {
		this.start6(dialogHost, curUserInfo, caRecord);
		this.startCaFlowForState(caState);
	}

	/**
	 * Posting to this handler defers a step until the current dialog callback has returned. The
	 * what-codes match errorCode: 0 finishes, 1 reopens the input dialog, 2 reopens the password
	 * dialog, 3 reopens the YTS birthday dialog, and anything else finishes.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					caDialogHost.onFinish();
					break;
				case 1:
					showCaInput();
					break;
				case 2:
					showPwDialog();
					break;
				case 3:
					showYtsBirthdayDialog();
					break;
				default:
					caDialogHost.onFinish();
					break;
			}
			return true;
		}
	});

	/**
	 * Expects a String[] in msg.obj and hands it as the setup for an "ACCOUNT_GLIST" login,
	 * together with loginAgent and userInfo.
	 */
	private Handler glistHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String[] setup = (String[]) msg.obj;
			caDialogHost.startLogin("ACCOUNT_GLIST", loginAgent, userInfo, setup);
			return true;
		}
	});

	public ICAOrder setOrderListener(OrderCallback listener) {
		orderListener = listener;
		return this;
	}

	@Override
	public ICAOrder setCaType(int type) {
		caState = type;
		return this;
	}

	@Override
	public ICAOrder setCheckCa(boolean force) {
		forceCheck = force;
		return this;
	}

	@Override
	public ICAOrder start6(LoginView v, UserInfo userInfo, KeyRecord caRecord) {
		caDialogHost = v;
		caParams = caRecord;
		this.userInfo = userInfo;
		context = v.getActivity();
		loadCaRecord();
		return this;
	}

	/**
	 * State 3 uses the same renew entry rule as the renew prompt (expiry-date dialog for TCS,
	 * input dialog for HNS in mode 2, otherwise a direct renew). State 0 sends a check.
	 */
	public void startCaFlowForState(int caState) {
		this.caState = caState;
		if (caState == 3) {
			if (caParams.alias.toUpperCase().equals("TCS")) {
				showExpiryDateDialog();
			} else if (caParams.alias.toUpperCase().equals("HNS") && accInfo.getCaGenkeyInputMode() == 2) {
				showCaInput();
			} else {
				startCaRenew();
			}
		} else if (caState == 0) {
			startCaCheck();
		}
	}

	/**
	 * Returns whether a check request was sent. With isTwcaGenkey on, a check is sent only when
	 * needsCaRecheck says the local certificate needs one; without it, a check is always sent.
	 */
	public boolean startCaFlow() {
		if (accInfo.isTwcaGenkey()) {
			if (needsCaRecheck()) {
				startCaCheck();
				return true;
			}
			return false;
		}
		startCaCheck();

		return true;
	}

	/**
	 * Like startCaFlow, except code "100" always sends a check.
	 */
	public boolean startCaFlowWithCode(String code) {
		if (accInfo.isTwcaGenkey()) {
			if (code.equals("100")) {
				startCaCheck();
				return true;
			} else if (needsCaRecheck()) {
				startCaCheck();
				return true;
			}
			return false;
		}

		startCaCheck();
		return true;
	}

	/**
	 * serverCode is not used. The dialog is chosen from caState alone.
	 */
	public void runCaFlow(String serverCode) {
		showCaDialogByState();
	}

	public ICAOrder setStatusListener(StatusCallback statusHandler) {
		statusListener = statusHandler;
		return this;
	}

	public ICAOrder setLoginAction(TPLoginAction action) {
		loginAction = action;
		return this;
	}

	private void loadCaRecord() {
		accInfo = ACCInfo.getInstance();
		caRecord = CertHelper.loadCertForActivity(caDialogHost, caParams.alias, userInfo.getID());
	}

	/**
	 * Returns null when the stored bytes cannot be deserialized, because those exceptions are
	 * swallowed. Callers must handle null.
	 */
	private UserInfo[] loadUserInfos(String key, Context mContext) {
		byte[] array = CertificateUtils.loadCertBytes(mContext, key);
		UserInfo[] userList = null;
		try {
			userList = (UserInfo[]) CertificateUtils.deserializeObject(array);
		} catch (IOException|ClassNotFoundException e) {

		}
		return userList;
	}

	/**
	 * The list is stored under the first group user's id, not the current user's. For example,
	 * prodID "P" and first user "A1" give the key "PA1MAM". Each entry matching the current user
	 * that has accounts gets the new owner name, and the whole list is saved again under that same
	 * login id.
	 */
	private void storeCaInUsers(String caWho) {
		UserGroup userGroup = UserGroup.getInstance();
		String loginId = userGroup.getUser(0).getID();
		UserInfo[] userList = loadUserInfos(telegram.prodID + loginId + "MAM", context);

		if (userList != null) {
			for (int i = 0; i < userList.length; i++) {
				if (userList[i].getID() != null && userList[i].getID().equals(userInfo.getID())) {
					if (userList[i].getAllAccounts() != null && !userList[i].getAllAccounts().isEmpty()) {
						userList[i].setCaCode(caWho);
						PrefStore.saveUserList(context, telegram.prodID, telegram.isAccountLogin, loginId, userList);
					}
				}
			}
		}
	}

	/**
	 * Reads the fields of pwView, which showCaDialogByState inflates, so this must run after that
	 * method. Both trimmed fields must be non-empty and equal. A statusListener that consumes
	 * validateCaInputSuccess also prevents the apply from starting.
	 */
	private void showCaApplyPwDialog() {
		if (notifyCaStatus(Status.showCaApplyPwInputDialog, this)) {
			return;
		}
		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE")).setView(pwView)
				.setPositiveButton("確　定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						caPassword = ((EditText) pwView.findViewById(ViewIds.ET_CApw)).getText().toString().trim();
						String confirmPassword = ((EditText) pwView.findViewById(ViewIds.ET_CAComfirmpw)).getText().toString().trim();
						if (caPassword.length() > 0 && confirmPassword.length() > 0) {
							if (!caPassword.equals(confirmPassword)) {
								notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
								if (orderListener == null || !orderListener.shouldInterceptStatus(Status.caApplyValidateFailed)) {
									caDialogHost.onMessage(ACCInfo.getMessage("TWCA_ERR_COMPARE"));
								}
							} else if (!notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this)) {
								startCaApply();
							}
						} else {
							notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
							if (orderListener == null || !orderListener.shouldInterceptStatus(Status.caApplyValidateFailed)) {
								caDialogHost.onMessage(ACCInfo.getMessage("TWCA_ERR_EMPTY"));
							}
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel(Status.cancelCaApply);
				dialog.dismiss();
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel(Status.cancelCaApply);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Zero-pads month and day to two digits and adds one to the zero-based month. For example,
	 * year 1980, month 6 and day 1 give "19800701".
	 */
	private void updateBirthdayText() {
		String month = (birthMonth + 1 < 10) ? "0" + (birthMonth + 1) : String.valueOf(birthMonth + 1);
		String day = (birthDay < 10) ? "0" + birthDay : String.valueOf(birthDay);
		birthdayInput.setText(birthYear + month + day);
		birthdayText = birthYear + month + day;
	}

	/**
	 * mode picks the action behind the positive button: 0 opens the input dialog through
	 * eventHandler, 1 applies or renews with a fixed password, and 2 asks for the login password.
	 * The texts are set only for alias MLS, caState 7 or caState 3; otherwise they stay empty.
	 */
	private void showCaActionDialog(int flag) {
		final int mode = flag;
		String title = "";
		String negativeMsg = "";
		String positiveMsg = "";
		String msg = "";
		if (caParams.alias.equals("MLS")){
			// MLS text depends on whether the stored certificate has expired while forceCheck is
			// set. In both variants "[0]" is replaced by the user id.
			if (CertificateUtils.isCertExpired(context, caParams.alias, userInfo.getID(), caParams.timestamp) 
					&& forceCheck) {
				title = ACCInfo.getMessage("MSG_NOTIFICATION");
				positiveMsg = ACCInfo.getMessage("CA_ORDER_RN");
				negativeMsg = ACCInfo.getMessage("CA_ORDER_CANCEL");
				msg = ACCInfo.getMessage("MLSCA_TW_EXPIRE");
				msg = msg.replaceFirst("\\[0\\]", userInfo.getID());
			} else {
				title = ACCInfo.getMessage("MSG_NOTIFICATION");
				positiveMsg = ACCInfo.getMessage("CA_ORDER_RN");
				negativeMsg = ACCInfo.getMessage("CA_ORDER_CANCEL");
				msg = ACCInfo.getMessage("MLSCA_TW_NOT_EXIT");
				msg = msg.replaceFirst("\\[0\\]", userInfo.getID());
			}
		} else {
			if (caState == 7) {
				title = ACCInfo.getMessage("TWCA_ORDER_TITLE");
				positiveMsg = ACCInfo.getMessage("TWCA_ORDER_OK");
				negativeMsg = ACCInfo.getMessage("TWCA_ORDER_CANCEL");
				msg = ACCInfo.getMessage("CERT_CAN_APPLY_MSG3");
			} else if (caState == 3) {
				title = ACCInfo.getMessage("TWCA_UPDATE_TITLE");
				positiveMsg = ACCInfo.getMessage("TWCA_UPDATE_OK");
				negativeMsg = ACCInfo.getMessage("TWCA_UPDATE_CANCEL");
				msg = ACCInfo.getMessage("CERT_RENEW_MSG1");
			}
		}

		if (telegram != null) {
			if (!telegram.SHOWMSG.equals(""))
				msg = telegram.SHOWMSG;
		}

		// Without forceCheck or showWaitFlag, the action runs at once with no confirm dialog and
		// no status event.
		if (!forceCheck && !showWaitFlag) {
			if (mode == 0) {
				eventHandler.sendEmptyMessage(1);
			} else if (mode == 1) {
				caPassword = "1234";
				if (caState == 3) {
					startCaRenew();
				} else {
					startCaApply();
				}
			} else if (mode == 2) {
				showLoginPwDialog();
			}
			return;
		}

		// If statusListener consumes showCaDialog, this returns before the flags are cleared, so
		// they stay set.
		if (notifyCaStatus(Status.showCaDialog, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(title).setMessage(msg)
				.setPositiveButton(positiveMsg, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mode == 0) {
							eventHandler.sendEmptyMessage(1);
						} else if (mode == 1) {
							caPassword = "1234";
							if (caState == 3) {
								startCaRenew();
							} else {
								startCaApply();
							}
						} else if (mode == 2) {
							showLoginPwDialog();
						}
					}
				}).setNegativeButton(negativeMsg, new OnClickListener() {
			// The cancel status depends on caState 3. orderListener.onStatus runs even though
			// statusListener already received the status. Unless it returns true, aliases other
			// than WLS, MLS and TAC get a cancel message, and without forceCheck the flow finishes
			// after 1000 ms.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Status status;
				if (caState == 3) {
					status = Status.cancelCaUpdate;
				} else {
					status = Status.cancelCaApply;
				}
				notifyCaStatus(status, CertificateOrder2.this);
				if (orderListener == null || !orderListener.onStatus(status)) {
					if (!caParams.alias.equals("WLS") && !caParams.alias.equals("MLS") && !caParams.alias.equals("TAC")) {
						if (caState == 7) {
							caDialogHost.onMessage(ACCInfo.getMessage("TWCA_ORDER_CANCEL_MSG"));
						} else if (caState == 3) {
							caDialogHost.onMessage(ACCInfo.getMessage("TWCA_UPDATE_CANCEL_MSG"));
						}
					}
					if (!forceCheck) {
						eventHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}
		})
				.setCancelable(false).show();
		forceCheck = false;
		showWaitFlag = false;
	}

	/**
	 * The typed text is compared with the password of UserGroup's current user, not with
	 * this.userInfo. The statusListener check comes after the field is built, so a listener that
	 * consumes the event still leaves that field unused.
	 */
	private void showLoginPwDialog() {
		final EditText input = new EditText(caDialogHost.getActivity());
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		if (notifyCaStatus(Status.showCaPwInputDialog, this)) {
			return;
		}
		caDialogHost.createDialogBuilder().setTitle("請輸入登入密碼").setView(input).setPositiveButton(
				ACCInfo.getMessage("OK"), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// On a match, apply starts with a fixed password. On a mismatch, each
						// broker branch shows a retry dialog whose OK reopens this dialog; only
						// the message differs for broker MLS.
						if (input.getText().toString().equals(UserGroup.getInstance().getCurrentUser().getPassword())) {
							notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this);
							caPassword = "1234";
							startCaApply();
						} else {
							notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
							if (orderListener == null || !orderListener.shouldInterceptStatus(Status.caApplyValidateFailed)) {
								if (accInfo.getBrokerId().equals("GFS")){
									caDialogHost.createDialogBuilder().setTitle("訊息").setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
											.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int l) {
													showLoginPwDialog();
												}
											}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int l) {
													notifyCaStatus(Status.cancelCaApply, CertificateOrder2.this);
													dialog.dismiss();
												}
											}).setCancelable(false).show();
								} else if (accInfo.getBrokerId().equals("MLS")){// MLS 顯示 "密碼輸入錯誤"
									caDialogHost.createDialogBuilder().setTitle("訊息").setMessage("密碼輸入錯誤")
											.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int l) {
													showLoginPwDialog();
												}
											}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int l) {
													notifyCaStatus(Status.cancelCaApply, CertificateOrder2.this);
													dialog.dismiss();
												}
											}).setCancelable(false).show();
								} else {
									caDialogHost.createDialogBuilder().setTitle("訊息").setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
											.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int l) {
													showLoginPwDialog();
												}
											}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int l) {
													notifyCaStatus(Status.cancelCaApply, CertificateOrder2.this);
													dialog.dismiss();
												}
											}).setCancelable(false).show();
								}
							}
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCaStatus(Status.cancelCaApply, CertificateOrder2.this);
			}
		}).setCancelable(false).show();
	}

	/**
	 * Both the birthday (at least 8 characters, equal to userInfo.getBirthday) and the password
	 * (equal to userInfo.getPassword) must match before apply starts with a fixed password. This
	 * sets the shared birthdayInput, so the date picker writes into this dialog.
	 */
	private void showBirthdayPwDialog() {
		View v = LayoutInflater.from(caDialogHost.getActivity()).inflate(LayoutIds.twca_order_check_date_pw, null);
		birthdayInput = (EditText) v.findViewById(ViewIds.et_twca_order_birthday);
		tpwdInput = (EditText) v.findViewById(ViewIds.ET_TPWD);
		Button DateSelect = (Button) v.findViewById(ViewIds.btn_date_select);
		DateSelect.setOnClickListener(dateClickListener);

		if (notifyCaStatus(Status.showCaApplyPwAndDateInputDialog, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE")).setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						birthdayRaw = birthdayInput.getText().toString().trim();

						// A field shorter than 8 characters is rejected before comparing, and gets
						// the same birthday error as a wrong value.
						if (birthdayRaw.length() > 7) {
							if (userInfo.getBirthday().equals(birthdayRaw)) {
								if (tpwdInput.getText().toString().equals(userInfo.getPassword())) {
									notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this);
									caPassword = "1234";
									startCaApply();
								} else {
									notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
									if (orderListener == null || !orderListener
											.shouldInterceptStatus(Status.caApplyValidateFailed)) {
										caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
												.setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Both posts the current errorCode to eventHandler
												// and reopens this dialog directly.
												eventHandler.sendEmptyMessage(errorCode);
												showBirthdayPwDialog();
											}
										}).setOnCancelListener(new OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												notifyCancel(Status.cancelCaApply);
											}
										}).show();
									}
								}
							} else {
								notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
								if (orderListener == null || !orderListener
										.shouldInterceptStatus(Status.caApplyValidateFailed)) {
									caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
											.setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											eventHandler.sendEmptyMessage(errorCode);
											showBirthdayPwDialog();
										}
									}).setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											notifyCancel(Status.cancelCaApply);
										}
									}).show();
								}
							}
						} else {
							notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
							if (orderListener == null || !orderListener
									.shouldInterceptStatus(Status.caApplyValidateFailed)) {
								caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
										.setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										eventHandler.sendEmptyMessage(errorCode);
										showBirthdayPwDialog();
									}
								}).setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										notifyCancel(Status.cancelCaApply);
									}
								}).show();
							}
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaApply);
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaApply);
			}
		}).show();
	}

	/**
	 * Renew counterpart of showBirthdayPwDialog with the same checks. It does not set caPassword,
	 * because startCaRenew reads it from the stored certificate.
	 */
	public void showUpdateBirthdayDialog() {
		View v = LayoutInflater.from(caDialogHost.getActivity()).inflate(LayoutIds.twca_order_check_date_pw, null);
		birthdayInput = (EditText) v.findViewById(ViewIds.et_twca_order_birthday);
		tpwdInput = (EditText) v.findViewById(ViewIds.ET_TPWD);
		Button DateSelect = (Button) v.findViewById(ViewIds.btn_date_select);
		DateSelect.setOnClickListener(dateClickListener);

		if (notifyCaStatus(Status.showCaUpdatePwAndDateInputDialog, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("TWCA_UPDATE_INPUT_TITLE")).setView(v).setPositiveButton(
				ACCInfo.getMessage("OK"), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						birthdayRaw = birthdayInput.getText().toString().trim();

						if (birthdayRaw.length() > 7) {
							if (userInfo.getBirthday().equals(birthdayRaw)) {
								if (tpwdInput.getText().toString().equals(userInfo.getPassword())) {
									notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this);
									startCaRenew();
								} else {
									notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
									if (orderListener == null || !orderListener
											.shouldInterceptStatus(Status.caUpdateValidateFailed)) {
										caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
												.setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// After a wrong password only errorCode is posted;
												// unlike the birthday errors below, this dialog is
												// not reopened directly.
												eventHandler.sendEmptyMessage(errorCode);
											}
										}).show();
									}
								}
							} else {
								notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
								if (orderListener == null || !orderListener
										.shouldInterceptStatus(Status.caApplyValidateFailed)) {
									caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
											.setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											eventHandler.sendEmptyMessage(errorCode);
											showUpdateBirthdayDialog();
										}
									}).show();
								}
							}
						} else {
							notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
							if (orderListener == null || !orderListener
									.shouldInterceptStatus(Status.caApplyValidateFailed)) {
								caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
										.setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										eventHandler.sendEmptyMessage(errorCode);
										showUpdateBirthdayDialog();
									}
								}).show();
							}
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaUpdate);
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaUpdate);
			}
		}).show();
	}

	/**
	 * Checks only the birthday: at least 8 characters and equal to the stored birthday. errorCode
	 * becomes 0 on success and 1 on failure. The date row is wired only if the inflated layout
	 * contains it.
	 */
	public void showExpiryDateDialog() {
		final View v = LayoutInflater.from(caDialogHost.getActivity()).inflate(LayoutIds.twca_order_check_date, null);
		LinearLayout dateSelect = (LinearLayout) v.findViewById(ViewIds.layout_twca_order_birthday);
		if (dateSelect != null) {
			birthdayInput = (EditText) v.findViewById(ViewIds.et_twca_order_birthday);
			dateSelect.setVisibility(View.VISIBLE);
			Button DateSelect = (Button) v.findViewById(ViewIds.btn_date_select);
			DateSelect.setOnClickListener(dateClickListener);
		}
		TextView msg = (TextView) v.findViewById(ViewIds.tv_twca_order);
		msg.setText(ACCInfo.getMessage("TWCA_ORDER_INPUT_DATE_MSG"));

		if (notifyCaStatus(Status.showCaUpdateDateInputDialog, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle("憑證展期").setView(v).setPositiveButton("確　定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String getInput = ((EditText) v.findViewById(ViewIds.et_twca_order_birthday)).getText().toString().trim();

				if (getInput.length() > 7 && userInfo.getBirthday().equals(getInput)) {
					notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this);
					errorCode = 0;
					startCaRenew();
				} else {
					errorCode = 1;
					caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR"))
							.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
									boolean f = (orderListener != null && orderListener.shouldInterceptStatus(Status.caUpdateValidateFailed));
									dialog.dismiss();
									if (!f) {
										showExpiryDateDialog();
									}
								}
							}).setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							notifyCancel(Status.cancelCaUpdate);
						}
					}).show();
				}
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCaStatus(Status.cancelCaUpdate, CertificateOrder2.this);
				dialog.dismiss();
				if (orderListener != null) {orderListener.onStatus(Status.cancelCaUpdate);}
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaUpdate);
			}
		}).show();
	}

	/**
	 * Apply entry for the YTS alias, opened through eventHandler what 3. Cancelling it also hands
	 * the user on to login, through loginAction or the context when that is a TPLoginAction.
	 */
	protected void showYtsBirthdayDialog() {
		final View v = LayoutInflater.from(caDialogHost.getActivity()).inflate(LayoutIds.yts_birthday, null);

		if (notifyCaStatus(Status.showCaDateInputDialog, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE")).setView(v).setPositiveButton(
				ACCInfo.getMessage("OK"), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						birthdayRaw = ((EditText) v.findViewById(ViewIds.ET_Birthday)).getText().toString().trim();

						// The whole input must be six or more digits, so "750101" passes while
						// "75-01-01" or "75010" fail. On success apply starts with a fixed
						// password, and startCaApplyWith sends birthdayRaw.
						Pattern digits = Pattern.compile("[\\d]{6,}");
						Matcher match = digits.matcher(birthdayRaw);

						if (match.matches()) {
							notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this);
							caPassword = "1234";
							startCaApply();
						} else {
							notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
							if (orderListener == null || !orderListener
									.shouldInterceptStatus(Status.caApplyValidateFailed)) {
								caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(ACCInfo.getMessage("YTSTWCA_BIRTHDAY_ERR"))
										.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												eventHandler.sendEmptyMessage(3);
											}
										}).setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										notifyCancel(Status.cancelCaApply);
									}
								}).show();
							}
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaApply);
				if (CertificateOrder2.this.loginAction != null) {
					CertificateOrder2.this.loginAction.onUserLogin(CertificateOrder2.this.userInfo);
				} else if (CertificateOrder2.this.context instanceof TPLoginAction) {
					((TPLoginAction) CertificateOrder2.this.context).onUserLogin(CertificateOrder2.this.userInfo);
				}
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				notifyCancel(Status.cancelCaApply);
				if (CertificateOrder2.this.loginAction != null) {
					CertificateOrder2.this.loginAction.onUserLogin(CertificateOrder2.this.userInfo);
				} else if (CertificateOrder2.this.context instanceof TPLoginAction) {
					((TPLoginAction) CertificateOrder2.this.context).onUserLogin(CertificateOrder2.this.userInfo);
				}
			}
		}).setCancelable(false).show();
	}

	/**
	 * Fills an empty key and password from the cache written by saveCaCache, so an import still
	 * works when the CSR was made earlier, for example on check code "104".
	 */
	private void finishCaImport(String data) {

		if (caPrivateKey.equals("")) {
			byte[] array = CertificateUtils.loadCertBytes(context, caParams.alias + userInfo.getID() + "twca_key");
			if (array != null)
				caPrivateKey = FileStorage.decodeUtf8Trimmed(array);
		}

		if (caPassword.equals("")) {
			byte[] array = CertificateUtils.loadCertBytes(context, caParams.alias + userInfo.getID() + "twca_pwd");
			if (array != null)
				caPassword = FileStorage.decodeUtf8Trimmed(array);
		}

		if (caPrivateKey == null)
			return;

		// On "OK" the saved user list and userInfo get the new owner name, and then either a
		// registration follows (caState 4) or the flow ends with orderListener.onCancel and a
		// success message unless statusListener takes it.
		String success = CertificateOrder2.this.importCertificate(caPrivateKey, data, caPassword);
		if (success.equals("OK")) {
			String commonName = CertificateUtils.getCertOwner(context, caParams.alias, userInfo.getID());
			storeCaInUsers(commonName);
			userInfo.setCaCode(commonName);
			if (accInfo.isTwcaReg()) {
				caState = 4;
				startCaRegister();
			} else {
				if (orderListener != null) {
					orderListener.onCancel();
				}
				if (!notifyStatusOnly(Status.showCaApplySuccessDialog)) {
					caDialogHost.onMessage(ACCInfo.getMessage("CA_ORDER_OK_MSG"));
				}
			}
		} else {
			if (!notifyStatusOnly(Status.showCaApplyFailedDialog)) {
				caDialogHost.onMessage(success);
			}
		}
	}

	@Override
	public void onData(Object data) {
		// Called by the host with the reply object, possibly off the UI thread. The message
		// carries it as obj to telegramHandler on the main looper.
		Message msg = telegramHandler.obtainMessage(0, data);
		telegramHandler.sendMessage(msg);
	}

	/**
	 * Returns "OK", or the error text for the first twcalib step that returns non-zero: library
	 * load, certificate import, then RSA key load. "FAIL" is returned only when UTF-8 encoding is
	 * unsupported. On success the record is filled from the library, with pfx holding the key set
	 * bytes, and stored with CertHelper.insertCert.
	 */
	private String importCertificate(String p12Key, String caMsg, String password) {
		try {
			twcalib twca = new twcalib();
			int loadResult = twca.Load(caDialogHost.getActivity());
			if (loadResult != 0) {
				return CertificateUtils.getErrorMessage(loadResult);
			}
			int importResult = twca.ImportCert(p12Key, password, caMsg, 4096);
			if (importResult != 0) {
				return CertificateUtils.getErrorMessage(importResult);
			} else {
				String rsaPrivateKey = twca.getKeySet();
				int keyResult = twca.LoadRSAKey(rsaPrivateKey, password);
				if (keyResult != 0) {
					return CertificateUtils.getErrorMessage(keyResult);
				}

				// A record is loaded or created only when start6 found none. The existing record
				// is overwritten field by field.
				if (caRecord == null) {
					caRecord = CertificateInfo.loadOrCreate(context, caParams.alias, userInfo.getID(), "TWCA");
				}
				caRecord.pid = caParams.alias;
				caRecord.uid = userInfo.getID();
				caRecord.commonName = twca.getCN();
				caRecord.cert = twca.getCert();
				caRecord.password = password;
				caRecord.expirationDate = twca.getNotafterLocalTime(8);
				caRecord.serial = twca.getHexSN();
				caRecord.pfx = rsaPrivateKey.getBytes("UTF-8");
				caRecord.type = "TWCA";
				caRecord.status = "APPLY DONE";
				DebugLog.log("===== SAVE CA ======");
				DebugLog.log("cn = " + caRecord.commonName);
				DebugLog.log("cert = " + caRecord.cert);
				DebugLog.log("expiration date = " + caRecord.expirationDate);
				DebugLog.log("serial = " + caRecord.serial);

				DebugLog.log("===== SAVE CA ======");
				DebugLog.log("cn = " + caRecord.commonName);
				DebugLog.log("cert = " + caRecord.cert);
				DebugLog.log("expiration date = " + caRecord.expirationDate);
				DebugLog.log("serial = " + caRecord.serial);
				CertHelper.insertCert(context, caRecord);
				userInfo.setCaType("TWCA");
			}
			return "OK";
		} catch (UnsupportedEncodingException e) {
			return "FAIL";
		}
	}

	public void startCaApply() {
		startCaApplyWith(null);
	}

	/**
	 * The wait message is shown on the caller's thread, and the CSR work runs on a new thread. For
	 * alias YTS the key size is forced to 2048 and the common name taken from the stored issuer.
	 * After a successful CSR the key is kept, caState becomes 1, the cache is written and the
	 * request is sent from that worker thread; the reply returns through onData.
	 */
	public void startCaApplyWith(final String birthday) {
		if (caParams.alias.toUpperCase().equals("YTS") || caParams.alias.toUpperCase().equals("MLS")) {
			caDialogHost.onWarning("憑證申請中，約需要20秒鐘左右的時間，請您稍候…");
		} else {
			caDialogHost.onWarning(ACCInfo.getMessageOrDefault("APPLY_CA_PROCESSING_MSG",
					"憑證申請中,請稍候..."));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				twcalib twca = new twcalib();
				String result = "";
				if (twca.Load(caDialogHost.getActivity()) == 0) {
					if (caParams.alias.toUpperCase().equals("YTS")) {
						accInfo.setCaKeySize(2048);
						caCommonName = CertificateUtils.getCertIssuer(context, caParams.alias, userInfo.getID());
					}
					if (twca.MakeCSR(accInfo.getCaKeySize(), "CN=" + caCommonName, caPassword) == 0) {
						caPrivateKey = twca.getKeySet();
						caState = 1;
						saveCaCache();
						notifyStatusOnly(Status.startCaApply);
						if (caParams.alias.toUpperCase().equals("YTS")) {
							caDialogHost.onResult(CertificateOrder2.this, TradeRequestBuilder.buildYtscaRequest(caCommonName, twca.getCSR(), userInfo.getID(), caParams.secret, birthdayRaw, caParams.hint, caParams.timestamp, ACCInfo.getInstance().getClientInfo()));
						} else {
							caDialogHost.onResult(CertificateOrder2.this, TradeRequestBuilder.buildTwcaApplyRequest(caCommonName, twca.getCSR(), userInfo.getID(), caParams.secret, ACCInfo.getInstance().getClientInfo(), caParams.hint, userInfo.getUserParam(), caParams.timestamp, birthday));
						}

					} else {
						result = ACCInfo.getMessage("GET_CSR_FAIL");
					}
				} else {
					result = ACCInfo.getMessage("CA_DL_F");
				}

				// result stays empty once a request was sent. Only library-load or CSR failures
				// are reported, from the worker thread.
				if (!TextUtils.isEmpty(result)) {
					notifyCaStatus(Status.caApplyFailed, CertificateOrder2.this);
					notifyError(Status.caApplyFailed, result);
				}
			}
		}).start();
	}

	/**
	 * Removes the three entries saveCaCache writes, under the same alias+id+suffix keys.
	 */
	private void clearCaCache() {
		try {
			CertificateUtils.clearCertData(context, caParams.alias + userInfo.getID() + "twca_cn");
			CertificateUtils.clearCertData(context, caParams.alias + userInfo.getID() + "twca_pwd");
			CertificateUtils.clearCertData(context, caParams.alias + userInfo.getID() + "twca_key");
		} catch (Exception ex) {
			caDialogHost.onMessage("清除暫存資料失敗");
		}
	}

	/**
	 * Input mode 2, 3 or 5 opens the birthday dialog, and mode 1 the password dialog; any other
	 * mode opens nothing. The key listeners apply only when showCaDialogByState has already
	 * inflated pwView.
	 */
	public void showCaInput() {
		int inputType = accInfo.getCaGenkeyInputMode();
		if (accInfo.getCaPwInputType() == 1 && pwView != null) {
			EditText pwInput = (EditText) pwView.findViewById(ViewIds.ET_CApw);
			pwInput.setKeyListener(PrefStore.getPasswordKeyListener());
			EditText confirmPwInput = (EditText) pwView.findViewById(ViewIds.ET_CAComfirmpw);
			confirmPwInput.setKeyListener(PrefStore.getPasswordKeyListener());
		}
		if (inputType == 2 || inputType == 3 || inputType == 5) {
			showBirthdayDialog();
		} else if (inputType == 1) {
			showPwDialog();
		}
	}

	/**
	 * The reply comes back through the TWCAREG branch of telegramHandler.
	 */
	private void startCaRegister() {
		notifyStatusOnly(Status.startCaRegister);
		caDialogHost.onWarning("憑證註冊中,請稍候...");
		caDialogHost.onResult(this,
				TradeRequestBuilder.buildTwcaRegRequest(userInfo.getID(),
						caParams.secret, ACCInfo.getInstance().getClientInfo(), caParams.hint,
						caParams.timestamp, userInfo.getUserParam()));
	}

	/**
	 * Mode 5 takes the input without checking it: it renews in caState 3, otherwise it applies
	 * with the text as the birthday. Modes 2 and 3 require at least 8 characters equal to the
	 * stored birthday. Mode 2 then applies or renews with a fixed password, and mode 3 continues
	 * to the password dialog.
	 */
	private void showBirthdayDialog() {
		final View v = LayoutInflater.from(caDialogHost.getActivity()).inflate(LayoutIds.twca_order_check_date, null);
		final int mode = accInfo.getCaGenkeyInputMode();

		if (mode == 2 || mode == 3 || mode == 5) {
			LinearLayout dateSelect = (LinearLayout) v.findViewById(ViewIds.layout_twca_order_birthday);
			if (dateSelect != null) {
				birthdayInput = (EditText) v.findViewById(ViewIds.et_twca_order_birthday);
				// mask the birthday while typing
				if(accInfo.isHideBirthday()){
					birthdayMasked = "";
					birthdayInput.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (!birthdayFormatting) {
								// Splices the changed span into birthdayMasked at the same
								// offsets. Typing "1980" one key at a time leaves birthdayMasked
								// "1980" and shows "19**".
								birthdayMasked = birthdayMasked.substring(0, start) + s.subSequence(start, start + count) + birthdayMasked.substring(start + before);
								birthdayInput.setText(maskBirthday(s.toString()));
								birthdayInput.setSelection(s.length());
								birthdayFormatting = false;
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
				// In mode 5 (except alias TBB) the date button is hidden and a four-character hint
				// replaces it.
				if(mode == 5 && !caParams.alias.toUpperCase().equals("TBB")){
					birthdayInput.setHint("出生月日共4碼");
					Button DateSelect = (Button) v.findViewById(ViewIds.btn_date_select);
					DateSelect.setVisibility(View.GONE);
				}else {
					dateSelect.setVisibility(View.VISIBLE);
					Button DateSelect = (Button) v.findViewById(ViewIds.btn_date_select);
					DateSelect.setOnClickListener(dateClickListener);
				}
			}
			TextView msg = (TextView) v.findViewById(ViewIds.tv_twca_order);
			msg.setText(ACCInfo.getMessage("TWCA_ORDER_INPUT_DATE_MSG"));
		}

		String title = (caState == 3) ? ACCInfo.getMessage("TWCA_UPDATE_INPUT_TITLE") : ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE");
		Status status = Status.showCaDateInputDialog;
		if (notifyCaStatus(status, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage(title)).setView(v)
				.setPositiveButton("確　定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mode == 2 || mode == 3 || mode == 5) {
							String birthday = ((EditText) v.findViewById(ViewIds.et_twca_order_birthday)).getText().toString().trim();
							if(accInfo.isHideBirthday()){
								birthday = birthdayMasked;
							}

							if (mode != 2 && mode != 3) {
								if (!notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this)) {
									caPassword = "1234";
									if(caState == 3){
										startCaRenew();
									} else {
										startCaApplyWith(birthday);
									}
								}
							} else if (birthday.length() > 7 && userInfo.getBirthday().equals(birthday)) {
								errorCode = 0;
								if (!notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this)) {
									if (mode == 2) {
										caPassword = "1234";
										if (caState == 3) {
											startCaRenew();
										} else {
											startCaApply();
										}
									} else if (mode == 3) {
										showPwDialog();
									}
								}
							} else {
								// errorCode 1 makes the error dialog's OK reopen showCaInput,
								// which leads back to this dialog.
								errorCode = 1;
								notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
								boolean f = (orderListener != null && orderListener
										.shouldInterceptStatus(
												(caState == 3) ? Status.caUpdateValidateFailed : Status.caApplyValidateFailed));
								if (!f) {
									caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
											.setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											eventHandler.sendEmptyMessage(errorCode);
										}
									}).setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
										}
									}).show();
								}
							}
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
				dialog.dismiss();
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
				dialog.dismiss();
			}
		}).show();
	}

	// shows the digits kept in birthdayMasked with all but the first two as "*"
	private String maskBirthday(String text) {
		// Set before the caller's setText so the nested onTextChanged skips its update. The caller
		// clears it afterwards. Text of two characters or fewer is returned as typed; longer text
		// keeps the first two real characters and stars the rest.
		birthdayFormatting = true;
		if (text.length() > 2) {
			text = birthdayMasked.substring(0, 2) + text.substring(2).replaceAll(".", "*");
		}
		return text;
	}

	/**
	 * Inflates its own pwView, which hides the field of that name. With isLongTouchShowPw, the
	 * layout's password fields are hidden and two press-to-show rows from createEyePasswordView
	 * are added instead. caPwEdit and caPwConfirmEdit always point at the fields actually shown.
	 */
	private void showPwDialog() {
		final int mode = accInfo.getCaGenkeyInputMode();

		LayoutInflater factory = LayoutInflater.from(caDialogHost.getActivity());
		final View pwView = factory.inflate(LayoutIds.twca_order_check_pw, null);

		final String hint = ACCInfo.getMessage("CUSTOM_CA_PW_HINT");
		if (accInfo.isLongTouchShowPw) {
			pwRowA = createEyePasswordView();
			pwRowB = createEyePasswordView();
			caPwEdit = (EditText)pwRowA.findViewById(ViewIds.et_show_mp);
			caPwConfirmEdit  = (EditText)pwRowB.findViewById(ViewIds.et_show_mp);
			caPwEdit.setHint("請自行設定憑證密碼");
			caPwConfirmEdit.setHint("請再次輸入憑證密碼");
			pwView.findViewById(ViewIds.ET_CApw).setVisibility(View.GONE);
			pwView.findViewById(ViewIds.ET_CAComfirmpw).setVisibility(View.GONE);

			LinearLayout.LayoutParams padding = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			padding.weight = 1.0f;
			pwRowA.setLayoutParams(padding);
			pwRowB.setLayoutParams(padding);

			LinearLayout eyeLayout1= (LinearLayout) pwView.findViewById(ViewIds.layout_twca_order_pw1);
			eyeLayout1.addView(pwRowA);
			eyeLayout1 = (LinearLayout) pwView.findViewById(ViewIds.layout_twca_order_pw2);
			eyeLayout1.addView(pwRowB);
		} else {
			caPwEdit = (EditText) pwView.findViewById(ViewIds.ET_CApw);
			caPwConfirmEdit= (EditText) pwView.findViewById(ViewIds.ET_CAComfirmpw);
		}

		// A message lookup that returns its own key means no custom hint exists, so the hint is
		// left unchanged.
		if (hint != null && !hint.equals("")) {
			if (!hint.equals("CUSTOM_CA_PW_HINT")) {
				caPwEdit.setHint(hint);
			}
		}
		if (accInfo.isPwKeyLimit()) {
			caPwEdit.setKeyListener(PrefStore.getPasswordKeyListener());
			caPwConfirmEdit.setKeyListener(PrefStore.getPasswordKeyListener());
		}

		// Broker ESUN limits both fields to 10 characters.
		if (accInfo.getBrokerId().toUpperCase().equals("ESUN")) {
			caPwEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			caPwConfirmEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			caPwEdit.setHintTextColor(Color.GRAY);
			caPwConfirmEdit.setHintTextColor(Color.GRAY);
		}

		if (mode == 1 || mode == 3) {
			LinearLayout pw1 = (LinearLayout) pwView.findViewById(ViewIds.layout_twca_order_pw1);
			if (pw1 != null) {
				pw1.setVisibility(View.VISIBLE);
			}
			LinearLayout pw2 = (LinearLayout) pwView.findViewById(ViewIds.layout_twca_order_pw2);
			if (pw2 != null) {
				pw2.setVisibility(View.VISIBLE);
			}
			TextView msg = (TextView) pwView.findViewById(ViewIds.tv_twca_order);
			msg.setText(ACCInfo.getMessage("TWCA_ORDER_INPUT_PW_MSG"));
		}
		String title = (caState == 3) ? ACCInfo.getMessage("TWCA_UPDATE_INPUT_TITLE") : ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE");
		Status status = Status.showCaPwInputDialog;
		if (notifyCaStatus(status, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage(title)).setView(pwView)
				.setPositiveButton("確　定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button acts only in input modes 1 and 3. Checks run in this
						// order: both fields non-empty, length limits (when isCaPwLimit is on),
						// then equality. Each failure sets errorCode 2, so OK reopens this dialog.
						if (mode == 1 || mode == 3) {
							caPassword = caPwEdit.getText().toString().trim();

							String confirmPassword = caPwConfirmEdit.getText().toString().trim();

							if (caPassword.length() > 0 && confirmPassword.length() > 0) {
								if (accInfo.isCaPwLimit() && (caPassword.length() < accInfo.getCaPwLimitMin()
										|| caPassword.length() > accInfo.getCaPwLimitMax())) {
									errorCode = 2;

									// A zero limit appears as an empty string in the message. For
									// example, min 6 and max 0 pass "6" and "".
									String limitMin = (accInfo.getCaPwLimitMin() == 0)?"":String.valueOf(accInfo.getCaPwLimitMin());
									String limitMax = (accInfo.getCaPwLimitMax() == 0)?"":String.valueOf(accInfo.getCaPwLimitMax());
									String limitMsg = ACCInfo.formatMessage("CA_DL_PWD_LIMIT2", limitMin, limitMax);
									notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
									boolean f = (orderListener != null && orderListener
											.shouldInterceptStatus(
													(caState == 3) ? Status.caUpdateValidateFailed : Status.caApplyValidateFailed));
									if (!f) {
										caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(limitMsg)
												.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												eventHandler.sendEmptyMessage(errorCode);
											}
										}).setOnCancelListener(new OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												dialog.dismiss();
												notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
											}
										}).show();
									}
								} else if (!caPassword.equals(confirmPassword)) {
									errorCode = 2;
									notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
									boolean f = (orderListener != null && orderListener
											.shouldInterceptStatus(
													(caState == 3) ? Status.caUpdateValidateFailed : Status.caApplyValidateFailed));
									if (!f) {
										caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
												.setMessage(ACCInfo.getMessage("TWCA_ERR_COMPARE")).setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												eventHandler.sendEmptyMessage(errorCode);
											}
										}).setOnCancelListener(new OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
											}
										}).show();
									}
								} else {
									if (!notifyCaStatus(Status.validateCaInputSuccess, CertificateOrder2.this)) {
										errorCode = 0;
										if (caState == 3) {
											startCaRenew();
										} else {
											startCaApply();
										}
									}
								}
							} else {
								String msg = "";
								errorCode = 2;
								if (caState == 3) {
									msg = ACCInfo.getMessage("TWCA_RENEW_ERR_EMPTY");
								} else {
									msg = ACCInfo.getMessage("TWCA_ERR_EMPTY");
								}

								notifyCaStatus(Status.validateCaInputFailed, CertificateOrder2.this);
								boolean f = (orderListener != null && orderListener
										.shouldInterceptStatus(
												(caState == 3) ? Status.caUpdateValidateFailed : Status.caApplyValidateFailed));
								if (!f) {
									caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg)
											.setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													eventHandler.sendEmptyMessage(errorCode);
												}
											}).setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
											notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
										}
									}).show();
								}
							}
						}

					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
				dialog.dismiss();
			}
		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel((caState == 3) ? Status.cancelCaUpdate : Status.cancelCaApply);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * checkcapw only selects the title here ("CAPW" asks for the certificate password). Broker
	 * ESUN gets the press-to-show row limited to 10 characters, and other brokers a plain field.
	 * The confirm button is a PasswordConfirmListener built from this order, the mode string and
	 * the field.
	 */
	public void showLoginPwInput(final String checkcapw) {
		final EditText input;
		LinearLayout ll;
		if (!accInfo.getBrokerId().toUpperCase().equals("ESUN")) {
			input = new EditText(caDialogHost.getActivity());
			ll = new LinearLayout(caDialogHost.getActivity());
			ll.addView(input);
			LinearLayout.LayoutParams padding = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			padding.weight = 1.0f;
			input.setLayoutParams(padding);
		} else {
			ll = (LinearLayout) createEyePasswordView();
			input = (EditText) ll.findViewById(ViewIds.et_show_mp);
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
		}

		if (accInfo.getCaPwInputType() == 1) {
			input.setKeyListener(PrefStore.getPasswordKeyListener());
		}
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		String titleMsg = "請輸入登入密碼";
		if (checkcapw.equals("CAPW")){
			titleMsg = "請輸入憑證密碼";
		}
		if (notifyCaStatus(Status.showCaUpdatePwInputDialog, this)) {
			return;
		}

		caDialogHost.createDialogBuilder().setTitle(titleMsg)
				.setView(ll)
				.setPositiveButton(ACCInfo.getMessage("OK"), new PasswordConfirmListener(this, checkcapw, input))
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyCancel(Status.cancelCaUpdate);
					}
				}).show();
	}

	/**
	 * Pressing the eye image shows the password, and releasing or cancelling hides it again. The
	 * cursor index is saved and restored around each input type change, and the key listener is
	 * set again when isPwKeyLimit is on, because setInputType replaces it.
	 */
	public View createEyePasswordView() {
		View csv = View.inflate(caDialogHost.getActivity(), LayoutIds.et_show_mp_eye, null);
		final ImageView img = (ImageView) csv.findViewById(ViewIds.imv_show_mp);
		final EditText edt = (EditText) csv.findViewById(ViewIds.et_show_mp);

		img.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int idx = edt.getSelectionStart();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				edt.setSelection(idx);
				if (accInfo.isPwKeyLimit()) {
					edt.setKeyListener(PrefStore.getPasswordKeyListener());
				}
				return  true;
			}
		});
		return csv;
	}

	/**
	 * True only when statusListener exists and consumed the status.
	 */
	final boolean notifyCaStatus(Status status, Object dataObject) {
		return dispatchStatus(status, dataObject, null);
	}

	private boolean notifyStatusOnly(Status status) {
		return dispatchStatus(status, this, null);
	}

	/**
	 * orderListener.onStatus is asked only when statusListener did not consume the cancel. The
	 * result tells callers whether to skip their own message.
	 */
	final boolean notifyCancel(Status status) {
		boolean result = false;
		result = notifyCaStatus(status, CertificateOrder2.this);
		if (!result && orderListener != null) {
			result = orderListener.onStatus(status);
		}
		return result;
	}

	/**
	 * statusListener is not consulted here. The host shows the message unless
	 * orderListener.onStatusMessage returns true.
	 */
	private boolean notifyError(Status status, String message) {
		boolean result = false;
		if (orderListener != null) {
			result = orderListener.onStatusMessage(status, message);
		}
		if (!result){
			caDialogHost.onMessage(message);
		}
		return result;
	}

	/**
	 * False only when a local certificate exists, has no expiry notice, and its type is "FSCA" or
	 * empty. A missing certificate or any notice or other type needs a check.
	 */
	private boolean needsCaRecheck() {
		if (isCaInstalled()) {
			String timeStamp = CertificateUtils.getExpiryNotice(context, caParams.alias, userInfo.getID(), caParams.timestamp);
			String certType = CertificateUtils.getCertType(context, caParams.alias, userInfo.getID());
			if (timeStamp.equals("") && (certType.equals("FSCA") || certType.equals(""))) {
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	private boolean isCaInstalled() {
		boolean ret = false;
		if (CertificateUtils.isCertAvailable(context, caParams.alias, userInfo.getID())) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Keys are alias + user id + suffix. For example, alias "AB" and id "X1" give "ABX1twca_cn".
	 * finishCaImport reads the key and password back, and clearCaCache deletes all three entries.
	 */
	private void saveCaCache() {
		try {
			CertificateUtils.saveCertData(context, caParams.alias + userInfo.getID() + "twca_cn", FileStorage.getUtf8Bytes(caCommonName));
			CertificateUtils.saveCertData(context, caParams.alias + userInfo.getID() + "twca_pwd", FileStorage.getUtf8Bytes(caPassword));
			CertificateUtils.saveCertData(context, caParams.alias + userInfo.getID() + "twca_key", caPrivateKey.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			caDialogHost.onMessage("儲存暫存資料失敗");
		}
	}

	/**
	 * Characters 4 to 7 of the formatted timestamp. A value such as "abcdefgh" gives "efgh", and a
	 * formatted value shorter than 8 characters throws StringIndexOutOfBoundsException.
	 */
	private String getCaCheckCode() {
		String ts = PrefStore.formatDate(caParams.timestamp);
		String code = ts.substring(4, 8);
		return code;
	}

	/**
	 * Only when forceCheck and multi-account management are both on is the saved "_CAOPEN" value
	 * compared with the current check code. That check clears forceCheck, and a stored value equal
	 * to the code suppresses the prompt. Every other case shows it.
	 */
	private boolean shouldShowOpenCa() {
		if (forceCheck && accInfo.isMultiAccountManageCap()) {
			forceCheck = false;
			byte[] array = null;
			if (accInfo.isMultiAccountManageCap()) {
				array = CertificateUtils.loadCertBytes(context, caParams.alias + "_" + userInfo.getID() + "_CAOPEN");
			}
			if (array == null) {
				return true;
			} else {
				boolean found = FileStorage.decodeUtf8Trimmed(array).equals(getCaCheckCode());
				if (!found) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	private void startCaCheck() {
		String certOwner = CertificateUtils.getCertOwner(context, caParams.alias, userInfo.getID());
		String certIssuer = CertificateUtils.getCertIssuer(context, caParams.alias, userInfo.getID());
		String certExpiry = CertificateUtils.getCertExpireDate(context, caParams.alias, userInfo.getID());
		// With no owner and no expiry date but an issuer equal to the user id, the first-use time
		// is saved and the issuer is sent empty.
		if (certOwner.equals("") && certIssuer.equals(userInfo.getID()) && certExpiry.equals("")) {
			saveFirstUseTime();
			certIssuer = "";
		}

		// Reset to 0 before sending, so the reply is routed to the check-code branch.
		caState = 0;
		notifyStatusOnly(Status.startCaCheck);
		caDialogHost.onWarning(processingMsg);
		caDialogHost.onResult(this,
				TradeRequestBuilder.buildTwcaCheckRequest(userInfo.getID(),
						certOwner, certIssuer, certExpiry, caParams.secret,
						ACCInfo.getInstance().getClientInfo(), caParams.hint, caParams.timestamp, userInfo.getUserParam()));
	}

	/**
	 * Takes the common name from the stored issuer when it has one, and the password from
	 * CertificateUtils.getCertId. A null password stops here after the wait message has been
	 * shown. The worker makes a new CSR, signs it with the stored certificate (exceptions are only
	 * printed), caches the new key, and sends a renew request with the CSR, serial and signature
	 * from the library.
	 */
	public void startCaRenew() {
		if (caParams.alias.toUpperCase().equals("MLS")){
			processingMsg = "憑證更新中，約需要20秒鐘左右的時間，請您稍後…";
		} else {
			processingMsg = ACCInfo.getMessageOrDefault("UPDATE_CA_PROCESSING_MSG", "憑證展期中,請稍候!");
		}

		caDialogHost.onWarning(processingMsg);
		String commonName = CertificateUtils.getCertIssuer(context, caParams.alias, userInfo.getID());
		if (commonName != null && !commonName.equals("")) {
			caCommonName = commonName;
		}
		caPassword = CertificateUtils.getCertId(context, caParams.alias, userInfo.getID());
		if (caPassword != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					twcalib twca = new twcalib();
					String result = "";
					if (twca.Load(context) == 0) {
						int csrResult = twca.MakeCSR(accInfo.getCaKeySize(), "CN=" + caCommonName, caPassword);
						try {
							CertificateUtils.pkcs1Sign(context, caParams.alias, userInfo.getID(), twca.getCSR());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (csrResult == 0) {
							caPrivateKey = twca.getKeySet();
							saveCaCache();
							notifyStatusOnly(Status.startCaReNew);
							caDialogHost.onResult(CertificateOrder2.this, TradeRequestBuilder.buildTwcaRenewRequest(userInfo.getID(), twca.getCSR(), caCommonName, twca.getHexSN(), twca.getSignature(), caParams.secret, ACCInfo.getInstance().getClientInfo(), caParams.hint, userInfo.getUserParam(), caParams.timestamp));
						} else {
							result = ACCInfo.getMessage("GET_CSR_FAIL");

						}
					} else {
						result = ACCInfo.getMessage("CA_DL_F");
					}
					if (!TextUtils.isEmpty(result)) {
						notifyStatusOnly(Status.caReNewFailed);
						boolean f = (orderListener != null && orderListener.onStatusMessage(Status.caReNewFailed, result));
						if (!f) {
							caDialogHost.onMessage(result);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Inflates the pwView field used by showCaApplyPwDialog and showCaInput. caState 5 shows the
	 * open-CA prompt, or a fixed message when the user id contains "APS". caState 6 shows the
	 * logout prompt until its cancel marker is saved. Other states pick the input step from the
	 * broker configuration.
	 */
	public void showCaDialogByState() {
		LayoutInflater factory = LayoutInflater.from(caDialogHost.getActivity());
		pwView = factory.inflate(LayoutIds.twca_order, null);
		String hint = ACCInfo.getMessage("CUSTOM_CA_PW_HINT");
		if (hint != null && !hint.equals("")) {
			if (!hint.equals("CUSTOM_CA_PW_HINT")) {
				((EditText) pwView.findViewById(ViewIds.ET_CApw)).setHint(hint);
			}
		}

		EditText pw1 = (EditText) pwView.findViewById(ViewIds.ET_CApw);
		EditText pw2 = (EditText) pwView.findViewById(ViewIds.ET_CAComfirmpw);

		if (ACCInfo.getInstance().isCaPwMasked()) {
			pw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		if (accInfo.isPwKeyLimit()) {
			pw1.setKeyListener(PrefStore.getPasswordKeyListener());
			pw2.setKeyListener(PrefStore.getPasswordKeyListener());
		}

		if (caState == 5) {
			if (shouldShowOpenCa()) {
				if (userInfo.getID().contains("APS")) {
					caDialogHost.onMessage(ACCInfo.getMessage("CAP_APS_CA_MSG"));
				} else {
					showOpenCaDialog();
				}
			}
		} else if (caState == 6) {
			// The marker is written when the logout prompt is declined. Once it exists, a manager
			// flow applies directly and otherwise nothing happens.
			byte[] array = CertificateUtils.loadCertBytes(context, caParams.alias + "_" + userInfo.getID() + "_LOGOUT_CANCELMSG");
			if (array == null) {
				showLogoutDialog();
			} else {
				if (inManagerFlow) {
					caPassword = "1234";
					startCaApply();
				}
			}
		} else {
			if (accInfo.isCAPW()) {
				showCaApplyPwDialog();
			} else if (accInfo.getCaGenkeyInputMode() != 0) {
				// Input mode 4 sets showWaitFlag so mode-1 confirmation still shows.
				if (4 == accInfo.getCaGenkeyInputMode()) {
					showWaitFlag = true;
					showCaActionDialog(1);
				} else {
					showCaActionDialog(0);
				}
			} else if (accInfo.isTwcaGenkeyLoginpw()) {
				if (!accInfo.getBrokerId().equals("FBS")){
					showCaActionDialog(2);
				} else {
					showLoginPwDialog();
				}
			} else if (accInfo.isTwcaGenkeyLoginpwBirthday()) {
				showBirthdayPwDialog();
			} else {
				if (caParams.alias.toUpperCase().equals("YTS")){
					eventHandler.sendEmptyMessage(3);
				} else {
					showCaActionDialog(1);
				}
			}
		}
	}

	private void showOpenCaDialog() {
		caDialogHost.createDialogBuilder().setTitle(ACCInfo.getMessage("TWCA_OPEN_TITLE"))
				.setMessage(ACCInfo.getMessage("TWCA_OPEN_MSG"))
				.setPositiveButton(ACCInfo.getMessage("TWCA_OPEN_OK"), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!notifyCaStatus(Status.startOpenCa, CertificateOrder2.this)) {
							glistHandler.sendMessage(glistHandler.obtainMessage(0, new String[]{"@OPENCA", "4"}));
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("TWCA_OPEN_CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (accInfo.isMultiAccountManageCap()) {
					CertificateUtils.saveCertData(context, caParams.alias + "_" + userInfo.getID() + "_CAOPEN", FileStorage.getUtf8Bytes(getCaCheckCode()));
					caDialogHost.onMessage(ACCInfo.getMessage("TWCA_OPEN_CANCEL_MSG"));
				}
				notifyCancel(Status.cancelCaApply);
				dialog.dismiss();
			}
		})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				})
				.setCancelable(false).show();
	}

	/**
	 * Accepting applies with a fixed password. Declining saves the "_LOGOUT_CANCELMSG" marker that
	 * showCaDialogByState checks, unless a listener handled the cancel or multi-account management
	 * is off.
	 */
	private void showLogoutDialog() {
		caDialogHost.createDialogBuilder().setTitle("行動下單憑證註銷申請")
				.setMessage(ACCInfo.getMessage("TWCA_LOGOUT_MSG"))
				.setPositiveButton(ACCInfo.getMessage("TWCA_ORDER_OK"), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						caPassword = "1234";
						startCaApply();
					}
				}).setNegativeButton(ACCInfo.getMessage("TWCA_ORDER_CANCEL"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!notifyCancel(Status.cancelCaApply) && accInfo.isMultiAccountManageCap()) {
					CertificateUtils.saveCertData(context, caParams.alias + "_" + userInfo.getID() + "_LOGOUT_CANCELMSG", FileStorage.getUtf8Bytes("1"));
					caDialogHost.onMessage(ACCInfo.getMessage("TWCA_ORDER_CANCEL_MSG"));
				}
			}
		})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						notifyCancel(Status.cancelCaApply);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * The file key uses UserGroup's current user, whose id may differ from the userInfo field. The
	 * old file is deleted before the formatted timestamp is saved and copied into accInfo.
	 */
	private void saveFirstUseTime() {
		UserGroup userGroup = UserGroup.getInstance();
		UserInfo userInfo = userGroup.getCurrentUser();
		FileStorage.deleteFileOptionalEncrypt(context, caParams.alias + "_" + userInfo.getID() + "_FTIME", true);
		byte[] array = FileStorage.getUtf8Bytes(PrefStore.formatDate(caParams.timestamp));
		FileStorage.saveFileWithConfig(context, caParams.alias + "_" + userInfo.getID() + "_FTIME", array);
		accInfo.setFirstUseTime(FileStorage.decodeUtf8Trimmed(array));
	}

	/**
	 * With no statusListener every status counts as unhandled, so the built-in dialogs and
	 * messages run.
	 */
	private boolean dispatchStatus(Status status, Object dataObject, Bundle dataBundle) {
		if (statusListener != null) {
			return statusListener.onStatusChanged(status, dataObject, dataBundle);
		}
		return false;
	}
}
