/*
 * Turns pushed server messages for the signed-in broker into certificate downloads, report
 * dialogs, report-bar rows, pop-ups or a forced re-login. onServerMessage filters and parses a
 * message, then handleActiveMessage either sends a certificate request whose reply reaches
 * publishCallback, or queues order and deal reports in pendingMessages for one of several display
 * paths. All UI work goes through postMessage to a main-looper Handler that switches on a small
 * integer code, and worker-thread import tasks use the same codes to show progress and results.
 * The busy flag stops a second certificate notice from starting a request while one is open, and
 * errorCode carries the last PKCS#12 parse result to showDownloadError.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miterio.jpki.android.CGUtils;
import com.fs.util.PKCS12Utils;
import com.drateto.loginflow.FlowManager;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.twca.crypto.twcalib;

import welmetra.WelmeTraMsgListener;
import app.prefs2.SettingsStore;
import app.ca.model.CertificateInfo;
import app.ca.model.KeyRecord;
import app.parse.Constants;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import account.dialog.ActiveMsgHelper;
import app.plugin.PluginRegistry;
import com.drateto.function.ViewIds;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.bc.asn1.ASN1Encodable;

public class CertActiveHandler {
	/**
	 * Set from the content of the latest certificate notice; importFscaCert records it as the
	 * certificate name.
	 */
	public String caName;
	/**
	 * Decoded id of the user whose certificate was last requested; the import methods file records
	 * under it and buildPasswordTitle looks it up in the user group.
	 */
	public String account;
	/**
	 * Supplies the telegram sender that buildCertHandler passes to each CertificateOrder.
	 */
	TPLibAdapter libAdapter;
	Activity activity;
	private Handler handler;
	private ProgressDialog progressDialog;
	private final String zeroCode = "0";
	/**
	 * Told onFinished after each code-2 message is handled and after a CHS certificate
	 * registration refreshes.
	 */
	ProcessListener listener;

	/**
	 * Last result of CGUtils.ParsePKCS12 from an import method; showDownloadError prefers a
	 * nonzero value over its argument and resets it to 0 once used.
	 */
	int errorCode = 0;
	
	/**
	 * When false, the next certificate notice for a matching user sends no request and only sets
	 * this back to true.
	 */
	public boolean enabled = true;
	public boolean ready = true;
	/**
	 * True while a certificate notice is being handled; cleared on the early exits, when no
	 * request goes out, on a failed or empty reply, on a timeout, by the password dialog's buttons
	 * or cancel, and after a code-8 install.
	 */
	public boolean busy = false;
	/**
	 * Queue of order and deal reports waiting to be shown; handleActiveMessage appends at the end
	 * and every display path removes from the front.
	 */
	private Vector<ActiveMessage> pendingMessages;
	private boolean firstPending = true;
	
	public CertActiveHandler(Activity activity, TPLibAdapter libAdapter) {
		pendingMessages = new Vector<ActiveMessage>();
		this.activity = activity;
		this.libAdapter = libAdapter;
		loadDefaultCode(activity);
		
		// All UI work runs here on the main looper, whatever thread posted it; the codes in
		// msg.what are the protocol that postMessage callers rely on, and true is returned for
		// every code.
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				ACCInfo accInfo = ACCInfo.getInstance();
				Activity activity = CertActiveHandler.this.activity;
				
				// Code 4 takes a String hint in obj and builds a full-screen dimmed overlay with
				// the hint above a spinner.
				if(msg.what == 4) {
					// show the progress dialog
					FrameLayout prgContainer = new FrameLayout(activity);
					prgContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
					// ARGB value: black with alpha 0x99 (153 of 255), so the screen behind shows
					// through darkened.
					prgContainer.setBackgroundColor(0x99000000);

					LinearLayout llContainer = new LinearLayout(activity);
					llContainer.setOrientation(LinearLayout.VERTICAL);
					llContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					llContainer.setGravity(Gravity.CENTER);

					LayoutParams llContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					llContentParams.gravity = Gravity.CENTER_HORIZONTAL;

					TextView tvHint = new TextView(activity);
					tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 18));
					tvHint.setText((String)msg.obj);
					tvHint.setGravity(Gravity.CENTER_HORIZONTAL);

					ProgressBar prgBar = new ProgressBar(activity);
					LayoutParams prgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					prgParams.gravity = Gravity.CENTER;				

					llContainer.addView(tvHint, llContentParams);
					llContainer.addView(prgBar, prgParams);

					prgContainer.addView(llContainer);

					// The dialog has to be shown before its decor view has layout params to widen;
					// the window is then stretched to full screen and the overlay replaces the
					// default content.
					try {
						progressDialog = new ProgressDialog(activity);

						Window progressDialogWindow = progressDialog.getWindow();
						progressDialog.show();
						progressDialog.setCancelable(true);
						progressDialogWindow.getDecorView().getLayoutParams().width = LayoutParams.MATCH_PARENT;
						progressDialogWindow.getDecorView().getLayoutParams().height = LayoutParams.MATCH_PARENT;
						progressDialogWindow.getWindowManager().updateViewLayout(
								progressDialogWindow.getDecorView(), progressDialogWindow.getDecorView().getLayoutParams());

						if(progressDialog != null)
							progressDialog.setContentView(prgContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					} catch(Exception e) {
						// If any step throws, code 5 dismisses whatever dialog was created and
						// clears the reference.
						handler.sendEmptyMessage(5);
					}
				} else if(msg.what == 5) {
					// hide the progress dialog
					if(progressDialog != null)
						progressDialog.dismiss();

					// Cleared so a later code 5 with no dialog showing does nothing.
					progressDialog = null;
				} else if(msg.what == 0) {
					// entrust report dialog
					final ActiveMessage activeMessage = (ActiveMessage) msg.obj;
					final Bundle bundle = new Bundle();
					bundle.putString("title", ACCInfo.getMessage("MSG_ENTRUST"));
					bundle.putString("message", activeMessage.content);
					bundle.putString("positive", ACCInfo.getMessage("OK"));

					// Each OK tap pulls the next queued report through processNextMessage, so
					// reports appear one dialog at a time in queue order; a listening fragment is
					// told afterwards.
					DialogHelper.buildMessageDialog(activity, bundle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							processNextMessage();
							
							Fragment fragment = 
									((IFunction)activity).getCurrentFragment();

							if(fragment instanceof IActiveMessage) {
								((IActiveMessage)fragment).onMessageChanged(
										IActiveMessage.ActiveType.ORDER, activeMessage);
							}
						}		
					}).show();
				} else if(msg.what == 1) {
					// deal report dialog
					final ActiveMessage activeMessage = (ActiveMessage) msg.obj;
					
					final Bundle bundle = new Bundle();
					bundle.putString("title", ACCInfo.getMessage("MSG_DEAL"));
					bundle.putString("message", activeMessage.content);
					bundle.putString("positive", ACCInfo.getMessage("OK"));

					// Same chain as code 0, with the deal title and the DEAL type passed to the
					// fragment.
					DialogHelper.buildMessageDialog(activity, bundle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							processNextMessage();
							
							Fragment fragment = 
									((IFunction)activity).getCurrentFragment();
							
							if(fragment instanceof IActiveMessage) {
								((IActiveMessage)fragment).onMessageChanged(
										IActiveMessage.ActiveType.DEAL, activeMessage);
							}
						}		
					}).show();
				} else if(msg.what == 3) {
					// ask for the certificate password
					CertPayload payload = (CertPayload) msg.obj;
					
					// The broker id is passed as caType and ends up as the record type in
					// whichever import method runs.
					showPasswordDialog(activity,  payload.certText, payload.certBytes, accInfo.getBrokerId());
				} else if(msg.what == 8) {
					// install the downloaded certificate
					CertPayload payload = (CertPayload)msg.obj;
					
					// Code 8 installs the downloaded certificate without asking for a password,
					// using the current mp code of the first user in the group.
					String currentCa = UserGroup.getInstance().getUserAt(0).getCurMp();
					boolean result = uploadCert(activity, payload.certBytes, currentCa, ACCInfo.getInstance().getBrokerId());
					
					if(result) {
						// On success the current user is marked "CHCA" and its CA code set to the
						// serial read back through CertSignFacade.
						UserGroup.getInstance().getCurrentUser().setCaType("CHCA");
						String sn = CertSignFacade.getCertSerial(activity, ACCInfo.getInstance().getBrokerId(), CommonInfo.token);
						
						UserGroup.getInstance().getCurrentUser().setCaCode(sn);
					
						postMessage(5, null);
					
						postMessage(2, ACCInfo.getMessage("CA_DL_S"));
					
						Fragment fragment = 
								CommonInfo.functionCallback.getCurrentFragment();
					
						// A certificate screen is told it completed; an account manager screen
						// gets message 0 on its own handler.
						if(fragment instanceof CaManageFragment) {
							((CaManageFragment)fragment).onCompleted();
						}
						else if(fragment instanceof AccountManagerFragment) {
							((AccountManagerFragment)fragment).handler.
									sendEmptyMessage(0);
						}
					}
					else {
						postMessage(5, null);
						
						showDownloadError(errorCode, "CA_DL_F");
					}
					
					// Cleared on both outcomes, ending the request that handleActiveMessage
					// started.
					busy = false;
				} else if(msg.what == 2) {
					// show a message
					String message = (String)msg.obj;
					
					// showError may be suppressed by a login activity, but listener.onFinished is
					// still called whenever a listener is set.
					showError(message);

					if(listener != null) {
						listener.onFinished();
					}
				} else if(msg.what == 6) {
					// show the next pending report in the report bar
					if(pendingMessages != null && pendingMessages.size() > 0) {
						final ActiveMessage one = pendingMessages.remove(0);
						one.content.split(" ");

						HashMap<String, Object> row = new HashMap<String, Object>();
						row.put("account", "帳:" + one.getAccount() + " " + one.content);
						
						row.put("commodity", "");
						row.put("BS", "");
						row.put("price", "");
						row.put("amount", "");
						row.put("status", "");
						row.put("type", one.type);
						row.put("orderSort", one.orderNo);
						
						if(!TextUtils.isEmpty(one.typeBS)) {
							row.put("typeBS", one.typeBS);
						}
						if(!TextUtils.isEmpty(one.time)) {
							// time is sliced by position: indexes 4-5 and 6-7 form the "MM/dd"
							// part, 8-9, 10-11 and 12 onward the clock, so "abcdefghijklmn" yields
							// "ef/gh ij:kl:mn"; it needs at least 12 characters or substring
							// throws.
							row.put("date", one.time.substring(4, 6) + "/" + one.time.substring(6, 8) + " " + one.time.substring(8, 10) + ":" + one.time.substring(10, 12) + ":" + one.time.substring(12));
						}
						else {
							// Without a time the current device time is used in the same layout.
							row.put("date", new SimpleDateFormat("MM/dd HH:mm:ss").format(new Date()));
						}
				
						// The whole message travels with the row under "all".
						row.put("all", one);
	
						// runOnUiThread runs the block at once when already on the main thread, as
						// it is inside this handler.
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ActiveBackManager manager = getCertHelper(activity);
								Fragment fragment = CommonInfo.functionCallback.getCurrentFragment();
								// bottomHeight lifts the bar above what sits at the screen bottom:
								// the function's content view for most fragments, or the trade
								// confirm layout plus 10 px for a BaseTrade screen; a hidden or
								// missing view leaves 0.
								int bottomHeight = 0;
								if(fragment instanceof BaseFragment)
								{
									View view = CommonInfo.functionCallback.getContentView();
									if(view != null && view.getVisibility() != View.GONE)
									{
										bottomHeight = view.getHeight();
									}
								}
								else if(fragment instanceof BaseTrade)
								{
									View view = fragment.getView().findViewById(ViewIds.layout_comfirm);
									if(view != null && view.getVisibility() != View.GONE)
									{
										bottomHeight = view.getHeight() + 10;
									}
								}
								else
								{
									View view = CommonInfo.functionCallback.getContentView();
									if(view != null && view.getVisibility() != View.GONE)
									{
										bottomHeight = view.getHeight();
									}
								}
								// Reports that are neither order nor deal get no bar entry.
								if(one.isOrder())
								{
									manager.showOrder(fragment.getView(), row, "", bottomHeight);
								}
								else if(one.isDeal()) 
								{
									manager.showDeal(fragment.getView(), row, "", bottomHeight);
								}
							}
						});
	
						Fragment fragment = 
								((IFunction)activity).getCurrentFragment();
	
						if(fragment instanceof IActiveMessage) {
							((IActiveMessage)fragment).onMessageChanged(
									IActiveMessage.ActiveType.ORDER, one);
						}
					}
				} else if(msg.what == 7) {
					// hand the report to the activity's pop-up
					ActiveMessage message = (ActiveMessage) msg.obj;
					
					// Only activities implementing the pop-up listener show the report;
					// postMessage has already told the fragment either way.
					if(activity instanceof WelmeTraMsgListener) 
						((WelmeTraMsgListener)activity).onMessageShown(activity, message);
				} else if(msg.what == 9) {
					// warn and restart the login flow
					String message = (String) msg.obj;
					
					// The button forces portrait, calls reconnectAll, stops the plugin noop, and
					// restarts login with login type 6 when plugin callbacks exist.
					DialogHelper.buildConfirmDialog(activity, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommonInfo.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							NetworkManager.getInstance().reconnectAll();
							if(PluginRegistry.pluginCallbacks != null) {
								PluginRegistry.pluginCallbacks.onStopNoop();
							}

							FlowManager.getInstance().setLoginType(6);

							if(PluginRegistry.pluginCallbacks != null) {
								PluginRegistry.pluginCallbacks.startLogin(1, null);
							}
						}
					}, false).show();
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Dispatches one parsed message by kind; id is the mapped account id and hostMajor the broker
	 * id. A null message is ignored.
	 */
	public void handleActiveMessage(ActiveMessage activeMessage, String id, String hostMajor) {
		ACCInfo accInfo = ACCInfo.getInstance();
		if(activeMessage != null) {
			if(activeMessage.isCaNotice()) {
				// busy is cleared on the early returns below and when no request is sent;
				// otherwise a dialog or response resets it.
				if(accInfo.isCaDisabled() || accInfo.isCaSuspended() || busy) {
					return;
				}
					
				busy = true;
				
				// When isCaAllowed is false the notice is remembered through setCaDeferred instead
				// of being handled.
				if(!ACCInfo.getInstance().isCaAllowed()) {
					ACCInfo.getInstance().setCaDeferred(true);
					
					busy = false;
					
					return;
				}
				
				
				// An installed certificate stops here unless the broker is "TSS" with a forced
				// update; so an installed certificate under any other broker always returns, and a
				// missing one always continues.
				if(accInfo.isCaInstalled() && (!TextUtils.equals(accInfo.getBrokerId(),"TSS") || false == accInfo.isCaForceUpdate())) {
					busy = false;
					return;
				}
					
				// Kept for importFscaCert, which records it as the certificate name.
				caName = activeMessage.content;

				boolean requested = false;
				List<UserInfo> users = UserGroup.getInstance().getGroup();
				// Only the first user whose decoded id equals id is considered; the loop stops
				// there whether or not a request was sent.
				for(int i = 0; i < users.size(); i++) {
					String decodedId = users.get(i).getDecodedId();
					if(decodedId.equals(id)) {
						if(true == enabled) {
							// Non-SKIS brokers request with the user's mp; SKIS requests with the
							// current mp and only once per user, because the flag is cleared
							// before sending.
							if(!hostMajor.equalsIgnoreCase("SKIS")) {
								publishCertRequest(decodedId, users.get(i).getMp(), hostMajor);
								requested = true;
							}	
							else {
								if(users.get(i).isSkisCanGetCa()) {
									users.get(i).setSkisCanGetCa(false);
									
									publishCertRequest(decodedId, users.get(i).getCurMp(), hostMajor);
									requested = true;
								}
							}
						}
						else {
							// A disabled handler skips this one notice and re-enables itself.
							enabled = true;
						}
						
						break;
					}
				}

				// Without a request no reply will arrive to clear busy, so it is cleared here.
				if(!requested) {
					busy = false;
				}
			}
			else if(activeMessage.isOrder()) {
				if(pendingMessages.size() == 0) {
					firstPending = true;
				}

				// The report is queued first; each display path below takes the queue head, which
				// may be an earlier report.
				pendingMessages.add(activeMessage);

				// Display choice, first match wins: the new report bar, the pop-up for every
				// report, the pop-up for non-quiet reports only, else the dialog chain; a quiet
				// report under the partial pop-up setting falls through to the dialogs.
				if(true == accInfo.isActiveBackNew)
				{
					postMessage(6, "無存取權限");
				}
				else if(accInfo.isShowWelmeTra()) {
					showNextWelmeTra();
				}
				else if(accInfo.isShowWelmeTraPartial() && 
						!activeMessage.isQuiet()) {
					showNextWelmeTra();
				}
				else {
					processNextMessage();
				}
			}
			else if(activeMessage.isDeal()) {
				// Same queueing and display choice as for orders.
				if(pendingMessages.size() == 0) {
					firstPending = true;
				}

				pendingMessages.add(activeMessage);

				if(true == accInfo.isActiveBackNew)
				{
					postMessage(6, "無存取權限");
				}
				else if(accInfo.isShowWelmeTra()) {
					showNextWelmeTra();
				}
				else if(accInfo.isShowWelmeTraPartial() && 
						!activeMessage.isQuiet()) {
					showNextWelmeTra();
				}
				else {
					processNextMessage();
				}
			}
			else if(activeMessage.isRelogin()) {
				// A relogin notice whose source equals this device's setting11 is ignored; any
				// other asks the user to log in again.
				if(!activeMessage.source.equals(DeviceConfig.setting11)) {
					postMessage(9, activeMessage.content);
				}
			}
			else {
				// Any other kind is shown as plain text.
				postMessage(2, activeMessage.content);
			}
		}
	}
	
	/**
	 * Tells a listening fragment that an order or deal arrived, without queuing or showing
	 * anything; onServerMessage calls it when alerts for that kind are switched off.
	 */
	public void notifyFragment(ActiveMessage activeMessage, String id, String hostMajor) {
		if(activeMessage != null) {
			if(activeMessage.isOrder() || activeMessage.isDeal()) {
				Fragment fragment = 
						((IFunction)activity).getCurrentFragment();

				if(fragment instanceof IActiveMessage) {
					ActiveMsgHelper.notifyMessageAdded((
							IActiveMessage)fragment, activeMessage);
				}
			}
		}
	}
	
	/**
	 * Vibrates once for 500 ms.
	 */
	public static void vibrate2( Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500L);
    }
	
	public static interface ProcessListener {
		public void onFinished();
	}
	
	public void setListener(ProcessListener listener) {
		this.listener = listener;
	}
	
	@SuppressWarnings("deprecation")
	public boolean importPkcs12Cert(Context context, byte[] data, String pw, String type) {
		boolean result = false;
		
		CGUtils json = new com.cg.jpki.android.CGUtils();
		
		CertificateInfo certInfo;
		
		String cert = null;
		
		// Nonzero means the parse failed; the code stays in errorCode for showDownloadError.
		errorCode = json.ParsePKCS12(data, pw);
		
		if(errorCode == 0) {
			certInfo = new CertificateInfo();
			certInfo.reset();
			certInfo.pid = type;
			certInfo.uid = account;

			cert = json.GetCert();
			
			String subjectList = json.CertGetSubject(cert);
			
			if(subjectList == null)
				return false;
			
			// Subject "CN=n, OU=a, OU=b" gives commonName "n" and ou "a@b": items are trimmed, OU
			// values joined with "@" in order, and a later CN overwrites an earlier one.
			String subject[] = subjectList.split(",");

			String ou = "";
			
			for(String item : subject) {
				if(item.trim().startsWith("CN=")) {
					certInfo.commonName = item.trim().replace("CN=", "");
				}
				else if(item.trim().startsWith("OU=")) {
					if(!ou.equals("")) {
						ou = ou.concat("@");
					}

					ou = ou.concat(item.trim().replace("OU=",""));
				}
			}

			certInfo.ou = ou;
			certInfo.password = pw;
			certInfo.serial = json.CertGetSerialNumber(cert);
			certInfo.cert = cert;
			certInfo.pfx = data;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
			// Stored as a 14-digit yyyyMMddHHmmss string.
			certInfo.expirationDate = dateFormat.format(json.CertGetNotAfter(cert));
		
			certInfo.privateKey = FileStorage.getUtf8Bytes(json.GetPrivateKey());	
			certInfo.type = "FSCA";
			certInfo.status = "Upload DONE";
			
			result = app.util.CertHelper.saveCertificateInfo(context, certInfo);
		}
		
		return result;
	}
	
	/**
	 * Parses the blob and files two records: the raw PKCS#12 under account+"CA" with blank fields,
	 * and the private key under account with CN, password, expiry and serial. Also saves a
	 * CertificateInfo holding only pid, uid and ou and marks the CA imported. Returns false only
	 * on a parse error, with the code in errorCode.
	 */
	public boolean importTwcaPkcs12(Context context, byte[] data, String pw, String type) {
		CGUtils json = new com.cg.jpki.android.CGUtils();
		
		errorCode = json.ParsePKCS12(data, pw);
		
		if(errorCode != 0)
			return false;
		
		String cert = json.GetCert();
		
		String name = json.CertGetSubject(cert);
		String sn = json.CertGetSerialNumber(cert);
		
		String cn = null;
		String ou = "";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String notAfter = dateFormat.format(json.CertGetNotAfter(cert));
		
		// Same CN and OU split as importPkcs12Cert.
		String subject[] = name.split(",");
		
		for(String item : subject) {
			if(item.trim().startsWith("CN=")) {
				cn = item.trim().replace("CN=", "");
			}
			else if(item.trim().startsWith("OU=")) {
				if(!ou.equals("")) {
					ou = ou.concat("@");
				}

				ou = ou.concat(item.trim().replace("OU=",""));
			}
		}
		
		
		CertificateInfo certInfo = new CertificateInfo();
		certInfo.reset();
		certInfo.pid = type;
		certInfo.uid = account;
		certInfo.ou = ou;
	
		app.util.CertHelper.saveCertificateInfo(context, certInfo);
		
		byte[] pk = FileStorage.getUtf8Bytes(json.GetPrivateKey());

		CertificateUtils.insertCertRecord(context, type, account + "CA", "", "",  "", "", data);
		
		CertificateUtils.insertCertRecord(context, type, account, cn, pw, notAfter, sn, pk);
	
		ACCInfo.getInstance().setCaImported(true);

		return true;
	}
	
	/**
	 * Reads key and certificate with PKCS12Utils, then parses the same bytes again with CGUtils
	 * only to collect OU values. IOException from the reader propagates; a CGUtils parse error
	 * returns false with the code in errorCode.
	 */
	final boolean importFscaCert(Context context, byte[] input, String pw, String type) throws IOException {
		String[] infos = new String[3];
		
		ByteArrayInputStream certStream = new ByteArrayInputStream(input);

		PKCS12Utils pk12 = new PKCS12Utils(certStream,  pw.toCharArray(), (byte)3);
		
		ASN1Encodable pk = pk12.getPrivateKey();
		infos[0] = caName;
		
		byte[] certData = pk12.getCertificate();

		// Serial as lowercase hex via toHex.
		infos[1] = toHex(PKCS12Utils.getX509Cert_Serial(certData));
		
		// Only the first 14 characters of the not-after text are kept.
		infos[2] = PKCS12Utils.getX509Cert_NotAfter(certData).substring(0, 14);

		byte[] pk16 = pk.getEncoded();

		// Swaps the first five bytes of the encoded key with the last five in mirror order: a
		// 10-byte key b0..b9 becomes b9..b0, while a longer key keeps its middle bytes; the key
		// needs at least five bytes.
		for(int i = 0; i < 5; i++) {
			byte temp = pk16[i];
			
			pk16[i] = pk16[pk16.length - i - 1];
			pk16[pk16.length - i - 1] = temp;
		}

		CGUtils json = new com.cg.jpki.android.CGUtils();
		errorCode = json.ParsePKCS12(input, pw);
		if(errorCode != 0)
		{
			return false;
		}

		String subject = json.CertGetSubject(json.GetCert());
		String[] list = subject.split(",");
		String ou="";
		for(String item : list)
		{
			if(item.trim().startsWith("OU=")) {
				if(!ou.equals("")) {
					ou = ou.concat("@");
				}

				ou = ou.concat(item.trim().replace("OU=",""));
			}
		}

		CertificateInfo certInfo = new CertificateInfo();
		certInfo.reset();
		certInfo.pid = type;
		certInfo.uid = account;
		certInfo.ou = ou;
	
		app.util.CertHelper.saveCertificateInfo(context, certInfo);
		
		// Only types "YTS" and "KGI" also keep the raw certificate under account+"CA".
		if(type.equals("YTS") || type.equals("KGI")) {
			CertificateUtils.insertCertRecord(context, type, account + "CA", "", "",  "", "", certData);
		}

		CertificateUtils.insertCertRecordExt(context, type, account, infos[0], pw, infos[2], infos[1], pk16, "FSCA");	
		
		return true;
	}

	/**
	 * Loads the TWCA library, opens key text pk with pw, and on success files a "TWCA" record with
	 * the library's CN, expiry and hex serial and the key text as UTF-8 bytes. Returns "OK" on
	 * success, otherwise the library's error text.
	 */
	final String loadTwcaCert(Context context, String pk, String pw, String type) throws UnsupportedEncodingException {
		String result = "OK";
		
		ACCInfo.getInstance();
		
		twcalib lib = new twcalib();
		
		int err = lib.Load(context); 
		
		if(err == 0) {
			err = lib.LoadRSAKey(pk, pw);
			
			if (err == 0) {
				CertificateUtils.insertCertRecordExt(context, type, account, lib.getCN(), pw, lib.getNotafter(), lib.getHexSN(), pk.getBytes("UTF-8"), "TWCA");
			}
			else {
				result = CertificateUtils.getErrorMessage(err);
				
				// An error text containing "8003" is replaced by the localized password-error
				// message.
				if(result.indexOf("8003") > -1) {
					result = ACCInfo.getMessage("CA_PWD_ERROR");
				}
			}
		}
		else {
			result = CertificateUtils.getErrorMessage(err);
		}
		
		return result;
	}
	/**
	 * Reuses the ActiveBackManager singleton unless it is missing or has no activity, in which
	 * case a new one is built for this activity.
	 */
	public ActiveBackManager getCertHelper(Activity activity)
	{
		ActiveBackManager manager = ActiveBackManager.getInstance();
		if(manager == null || manager.activity == null)
		{
			manager = new ActiveBackManager(activity, null);
		}
		return manager;
	}
	// 下載CA憑證
	public void requestCertDownload(TPLibAdapter libAdapter, String account, String curMp, String mpCode, String type) {
		// Set before sending because the import methods and buildPasswordTitle read account after
		// the reply reaches publishCallback.
		this.account = account;
		PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getBrokerId(),
					TradeRequestBuilder.buildGetCaWithKeyRequest(account, curMp, type, mpCode, CommonInfo.buildKey()), publishCallback);
	}
	
	// 申請CA憑證
	public void publishCertRequest(String idn, String mp, String type) {
		// As in requestCertDownload, account has to be set before the reply arrives.
		this.account = idn;

		PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getBrokerId(),
				TradeRequestBuilder.buildGetCaRequest(idn, mp, type, CommonInfo.buildKey()), publishCallback);
	}
	
	/**
	 * Hands the queue head to code 7, one report per call; an empty queue does nothing.
	 */
	private void showNextWelmeTra() {
		if(pendingMessages != null && pendingMessages.size() > 0) {
			postMessage(7, pendingMessages.remove(0));
		}
	}
	
	/**
	 * Removes the queue head and shows it as an entrust or deal dialog unless checkActiveAuth
	 * hides it; a hidden report is consumed and the next one is processed.
	 */
	public void processNextMessage() {
		if(pendingMessages == null || pendingMessages.size() <= 0)
			return;

		ActiveMessage activeMessage = pendingMessages.remove(0);
		
		// The recursion skips every hidden report in a row, so one call shows at most one dialog.
		if(checkActiveAuth(activeMessage)) {
			processNextMessage();
			return;
		}
		
		if(activeMessage.isOrder()) {
			postMessage(0, activeMessage);
		}
		else if(activeMessage.isDeal()) {
			postMessage(1, activeMessage);
		}
	}
	
	/**
	 * Builds the CertificateOrder used for CHS registration, with a KeyRecord filled from broker
	 * and device settings; broker "CHS" and session "S1" give the secret "G:CHSS1".
	 */
	final CertificateOrder buildCertHandler(UserInfo userInfo) {
		ACCInfo accInfo = ACCInfo.getInstance();
		KeyRecord keyRecord = new KeyRecord();
		keyRecord.alias = accInfo.getBrokerId();
		keyRecord.token = accInfo.getProductName();
		String secretKey = "G:" + accInfo.getBrokerId() + 
				CommonInfo.getSessionId();
		
		keyRecord.secret = secretKey;
		keyRecord.timestamp = CommonInfo.lastUpdate;
		keyRecord.label = DeviceConfig.deviceModel;
		keyRecord.hint = DeviceConfig.setting11;
		
		return new CertificateOrder(
				libAdapter.telegramSender, null, userInfo, keyRecord);
	}
	
	/**
	 * Maps an error code to a code-2 message.
	 */
	public void showDownloadError(int errorCode, String defaultKey) {
		// a stored parse error takes precedence over the given code
		int storedCode = this.errorCode;
		if(storedCode != 0) {
			this.errorCode = 0;
			errorCode = storedCode;
		}

		// Under broker "CHS" the code is put before the text, and a login activity whose
		// checkPassword returns true takes the message instead of a dialog; code 0 gives the plain
		// download-failure text.
		if (ACCInfo.getInstance().getBrokerId().equals("CHS")) {
			if (errorCode == 5071) {
				if ((activity instanceof TPLoginAction) &&
						((TPLoginAction)activity).checkPassword(null, "代碼:" + errorCode + "，密碼輸入錯誤"))
					return;
				postMessage(2, "代碼:" + errorCode + "，密碼輸入錯誤");
			} else if (errorCode != 0) {
				if ((activity instanceof TPLoginAction) &&
						((TPLoginAction)activity).checkPassword(null, "代碼:" + errorCode + "，" + ACCInfo.getInstance().getMessage("CA_DOWNLOAD_FAIL")))
					return;
				postMessage(2, "代碼:" + errorCode + "，" + ACCInfo.getInstance().getMessage("CA_DOWNLOAD_FAIL"));
			} else {
				if ((activity instanceof TPLoginAction) &&
						((TPLoginAction)activity).checkPassword(null, ACCInfo.getInstance().getMessage("CA_DOWNLOAD_FAIL")))
					return;
				postMessage(2, ACCInfo.getInstance().getMessage("CA_DOWNLOAD_FAIL"));
			}
		} else if (errorCode == 5071) {
			postMessage(2, "密碼輸入錯誤");
		} else if (errorCode == 5010 || errorCode == 5011 || errorCode == 5012 || errorCode == 5013 || errorCode == 5014 || errorCode == 5015) {
			postMessage(2, "憑證已失效");
		} else if (errorCode == 5020 || errorCode == 5021 || errorCode == 5022 || errorCode == 5023 || 
				errorCode == 5024 || errorCode == 5025 || errorCode == 5026 || errorCode == 5028) {
			postMessage(2, "憑證內容有誤");
		} else if(errorCode == 5045 || errorCode == 5046) {
			postMessage(2, "憑證規格有誤");
		} else if(errorCode == 5906){
			postMessage(2, "無存取權限");
		} else if (ACCInfo.getInstance().getBrokerId().equals("CHS") && "CA_DL_F".equals(defaultKey)) {
			postMessage(2, ACCInfo.getInstance().getMessage("CA_DOWNLOAD_FAIL"));
		} else {
			postMessage(2, "(" + errorCode + ")" + ACCInfo.getInstance().getMessage(defaultKey));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showPasswordDialog(Activity activity, String certText, byte[] certBytes, String caType) {
		ACCInfo accInfo = ACCInfo.getInstance();
		
		UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
		
		//for sync mp code
		CertSignFacade.checkCertAvailable(activity, accInfo.getBrokerId(), userInfo.getDecodedId());
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView textCaType = new TextView(activity);
		textCaType.setTextColor(Color.WHITE);
		DisplayUtil.setAutoSizeText(textCaType, ACCInfo.getMessage("CA_DIALOG_PW_TITLE"),
				(int)DisplayUtil.getScreenWidth(activity),
				DisplayUtil.scaleSize(activity,20));
		textCaType.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.leftMargin = 8;
		params.rightMargin=8;
		layout.addView(textCaType,params);

		EditText text = new EditText(activity);
		
		text.setSingleLine();
		// Password input type; the transformation method that masks typed characters is added only
		// when isMaskPassword is on.
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if(accInfo.isMaskPassword()) {
			 text.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		
		// SKIS with the custom keyboard setting swaps in the app's key listener.
		if(accInfo.getBrokerId().equals("SKIS") && accInfo.isCustomKeyboard()) {
			 text.setKeyListener(PrefStore.getKeyListener());
		}
		int width = 0;
		
		// Field width by screen width: wider than 320 gets 240, narrower gets 120, exactly 320
		// gets 160.
		if(DisplayUtil.getScreenWidth(activity) > 320) {
			width = 240;
		}
		else if(DisplayUtil.getScreenWidth(activity) < 320) {
			width = 120;
		}
		else {
			width = 160;
		}
		
		params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 8;
		params.rightMargin = 8;
		
		layout.addView(text, params);			
		
		// Back and outside taps do not cancel the dialog, so in practice busy is cleared by either
		// button.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
		.setTitle(buildPasswordTitle())
		.setView(layout).setPositiveButton(ACCInfo.getMessage("OK"), 
				new PasswordDialogListener(this, text, activity, accInfo, certBytes, caType, certText))
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				busy = false;
				if(activity instanceof TPLoginAction) {
					((TPLoginAction)activity).isLoginEnabled();
				}
			} 
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				busy = false;
			}
		})
		.setCancelable(false);

		dialog.show();
	}
	
	public boolean uploadCert(Context context, byte[] input, String mpCode, String type) {
		boolean complete = false;

		CertificateInfo certInfo = CertificateInfo.loadOrCreate(context, type, this.account, CertHelper.getType(context, ACCInfo.getInstance().getBrokerId(), UserGroup.getInstance().getCurrentUser().getDecodedId()));
		certInfo.password = mpCode;		
		certInfo.status = "Upload DONE";
		new Base64Codec().encode(input);
		
		int code = app.parse.Constants.ZERO;

		return complete;
	}
	

	/**
	 * Shows message as an alert on the UI thread unless the activity is a login action whose
	 * isValidId claims it.
	 */
	private void showError(String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!(activity instanceof TPLoginAction) || !((TPLoginAction)activity).isValidId(message)) {
					DialogHelper.buildAlertDialog(activity, message).show();
				}
			}
		});
	}
	
	/**
	 * Plays the default notification sound once; any failure is only logged.
	 */
	public static void playRingtone(Context context) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Lowercase hex, two characters per byte: 0x3A gives "3a" and -1 gives "ff", since masking
	 * before >>> drops the sign bits.
	 */
	private String toHex(byte[] data)  {  
        char[] digits = {  
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  
            'a', 'b', 'c', 'd', 'e', 'f'  
        };
        int l=data.length;  
        char[] out=new char[l<<1];  
        // two characters form the hex value.   
        for(int i=0, j=0;i<l;i++) {
            out[j++]=digits[(0xF0&data[i])>>>4 ];  
            out[j++]=digits[0x0F&data[i]];  
        }  
        return new String(out);  
    } 
    
    /**
     * For broker "TSS" only, returns the download-password title with the masked account and the
     * matching user's display name, its second character replaced by X ("ABCD" becomes "AXCD",
     * "AB" becomes "AX"); otherwise null.
     */
    private String buildPasswordTitle() {
		String caMP = null;
    	String caName = ACCInfo.getInstance().getBrokerId();
    	if("TSS".equals(caName)) {
    		for(int i = 0 ; i < UserGroup.getInstance().getGroup().size() ; i++) {
    			if(account.equals(UserGroup.getInstance().getGroup().get(i).getDecodedId())) {
    				String mp = UserGroup.getInstance().getGroup().get(i).getDisplayName();
    				if(!TextUtils.isEmpty(mp) && mp.length() >= 2) {
    					String prefix = mp.substring(0,1);
    					String side = mp.substring(2,mp.length());
    					mp = prefix + "X" + side;
    				}
    				String acc = PrefStore.maskAccount(account);
    			
    				caMP = ACCInfo.getInstance().getMessage("CA_DOWNLOAD_PW_TITLE") + "(" + acc + "-" + mp + ")";
    				break;
    			}
    		}
    	}

    	return caMP;
    }
    
	/**
	 * Returns true, meaning hide the report, only for broker "TSS" when some user account whose
	 * getBid()+getAc() equals the report's account and whose type matches has hidden flag "Y"; the
	 * first type match ends that user's scan.
	 */
	protected boolean checkActiveAuth(ActiveMessage msg) {
		if("TSS".equals(ACCInfo.getInstance().getBrokerId())) {
			String account = msg.getAccount();
			String type = msg.type;
			List<UserInfo> users = UserGroup.getInstance().getGroup();
			
			if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(type)) {
				for(int i = 0 ; i < UserGroup.getInstance().getGroup().size() ; i++) {
					List<UserDetailInfo> list = UserGroup.getInstance().getGroup().get(i).getAllAccounts();
					for(int j = 0 ; j < list.size() ; j++) {
						String accTemp = list.get(j).getBid()+list.get(j).getAc();
						
						if(!TextUtils.isEmpty(account) && TextUtils.equals(account, accTemp)) {
							if(TextUtils.equals(type, list.get(j).getType())) {
								if(TextUtils.equals(list.get(j).getHidden(), "Y")) {
									return true;
								}
								break;
							}
						}
					}
					
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Uses the code saved under the app version plus "action", or the ACTIVE_BACK_DEFAULT_CODE
	 * config property when nothing is saved; the result goes into ACCInfo even if null.
	 */
	public void loadDefaultCode(Activity activity) {
		ACCInfo accInfo = ACCInfo.getInstance();
		
		byte[] data = SettingsStore.read(activity, CommonInfo.appVersion + "action");
		String actionCode = null;
		
		if(data != null) {
			actionCode = FileStorage.toText(data);
		} else {
			actionCode = AppConfigHelper.getConfig(activity).getProperty("ACTIVE_BACK_DEFAULT_CODE");
		}
		
		accInfo.setActiveBackCode(actionCode);
	}
	
	public void onServerMessage(Hashtable<String, String> resp) {
		ACCInfo accInfo = ACCInfo.getInstance();
 		String serverName = resp.get("ServerName");
    	String securitiesId = resp.get("SecuritiesID");
    	String id = resp.get("ID");
    	String message = resp.get("MSG");

		securitiesId = PrefStore.decodeSecuritiesId(securitiesId);

    	DebugLog.log("------- onMessage() -------");
    	DebugLog.log("serverName=" + serverName);
    	DebugLog.log("securitiesID=" + securitiesId);
    	DebugLog.log("ID=" + id);
    	DebugLog.log("message=" + message);
    	DebugLog.log("---------------------------");

		// Accepted only when the decoded securities id is "@" plus the broker id and the id
		// appears in the display name; anything else is dropped.
		if(securitiesId.equals("@"+accInfo.getBrokerId()) && accInfo.getDisplayName().indexOf(id) > -1) {
			// Ensures a trailing ";" so the appended field parses: "A=1" becomes
			// "A=1;SUBDATA=<id>;".
			if(!message.endsWith(";")) {
				message += ";";
			}
			ActiveMessage activeMessage = new ActiveMessage(message + "SUBDATA="+id+";");
			activeMessage.brokerId = securitiesId.replace("@", "");
			if(!TextUtils.isEmpty(id)) {
				// The raw id went into SUBDATA; the mapped id is what the account check and
				// handleActiveMessage use.
				id = accInfo.mapAccountId(id);
			}
			activeMessage.setAccountId(id);
			if (!TextUtils.isEmpty(message)) {
				// A message containing "T=FBSMC" sets the hasMCData flag in encrypted preferences.
				if (message.contains("T=FBSMC")) {
					EncryptedPreferences ep = new EncryptedPreferences(activity);
					ep.load();
					ep.putBoolean("hasMCData", true);

				}
			}
			
	    	// Reports that need it are dropped unless the user group holds this account id with
	    	// the message type.
	    	if(activeMessage.needAccountCheck() && !UserGroup.getInstance().hasAccount(id, activeMessage.type)) {
				return;
			}
	    	
			if(activeMessage.isCaNotice()) {			
				handleActiveMessage(activeMessage, id, accInfo.getBrokerId());
			}	
			else if(activeMessage.isRelogin()) {
				handleActiveMessage(activeMessage, id, accInfo.getBrokerId());
			}
			else {
				boolean isOrder = 
						activeMessage.isOrder();
				
				DebugLog.log("isOrderTurnOn == " + accInfo.isOrderTurnStatus());
				DebugLog.log("isDealTurnOn == " + accInfo.isDealTurnStatus());
				DebugLog.log("isOrderVibrateTurnOn == " + accInfo.isOrderVibrate());
				DebugLog.log("isDealVibrateTurnOn == " + accInfo.isDealVibrate());
				DebugLog.log("isOrderVideoTurnOn == " + accInfo.isOrderVideo());
				DebugLog.log("isDealVideoTurnOn == " + accInfo.isDealVideo());
				
				// Anything that is not an order counts as a deal here. With the kind's switch on,
				// optional vibration and sound precede full handling; with it off the fragment is
				// only told of the report.
				if((isOrder && accInfo.isOrderTurnStatus()) || 
						(!isOrder && accInfo.isDealTurnStatus())) {
					if((isOrder && accInfo.isOrderVibrate()) || 
							(!isOrder && accInfo.isDealVibrate())) {
						vibrate2(activity);
					}
					
					if((isOrder && accInfo.isOrderVideo()) || 
							(!isOrder && accInfo.isDealVideo())) {
						playRingtone(activity);
					}

					handleActiveMessage(activeMessage, id, accInfo.getBrokerId());
				}
				else {
					notifyFragment(activeMessage, id, accInfo.getBrokerId());
				}
			}
		}
	}
	
	/**
	 * Queues a code and payload for the main-looper handler; the worker-thread import tasks call
	 * it too.
	 */
	public void postMessage(int what, Object obj) {
		if(what == 7) {
			// For code 7 the current fragment is told at once on the calling thread, before the
			// pop-up is shown.
			Fragment fragment = 
					((IFunction)activity).getCurrentFragment();
			
			if(fragment instanceof IActiveMessage) {
				ActiveMsgHelper.notifyMessageAdded(
						(IActiveMessage)fragment, (ActiveMessage)obj);
			}
		}
		
		Message msg = Message.obtain();
		
		msg.what = what;
		msg.obj = obj;
		// Each message goes to the front of the queue, so two calls made before the looper runs
		// are handled in reverse order.
		handler.sendMessageAtFrontOfQueue(msg);
	}
	
	/**
	 * Receives the reply to either certificate request.
	 */
	private Listener publishCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {

			new TelegramFactory();
			
			TPTelegramData data = TelegramFactory.createTelegram(activity, response);
			
			ACCInfo accInfo = ACCInfo.getInstance();
			
			// A nonzero gateway or peter code ends the request: busy is released and the text
			// shown unless the login activity's checkPassword handles it.
			if(data.gatewayCode != 0 || data.peterCode != 0) {
				busy = false;

				if(!(activity instanceof TPLoginAction) || 
						!((TPLoginAction)activity).checkPassword(null, data.message)) {
					showError(data.message);
				}
			}
			else {
				byte[] ca = null;
				String backupKeyString = null;
				
				// TWCA replies travel as Base64 text, all others as raw bytes.
				if(true == accInfo.isTwca()) {
					Base64Codec base64Codec = new Base64Codec();
					
					backupKeyString = base64Codec.encode(data.ca);
				}
				else {
					ca = data.ca;
				}
				
				// An empty payload is a failure unless the status code is "Y", in which case it
				// still goes on.
				if(ca == null && backupKeyString == null && !accInfo.getStatusCode().equals("Y")) {
					busy = false;

					showError(ACCInfo.getMessage("CA_DL_W"));
				}
				else {
					CertPayload payload = new CertPayload();
					payload.certText = backupKeyString;
					payload.certBytes = ca;
					
					// SKIS installs directly with code 8; other brokers first ask for the password
					// with code 3, and busy stays set until that step ends.
					if(!"SKIS".equals(ACCInfo.getInstance().getBrokerId())) {
						postMessage(3, payload);
					}
					else {
						postMessage(8, payload);
					}
				}
			}
		}

		@Override
		public void onDisconnect() {
			ACCInfo accInfo = ACCInfo.getInstance();
			
			// busy is released here so a timed-out request does not block later certificate notices.
			busy = false;
			showError(accInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
		}
		
	};
	
	/**
	 * Carries the reply from publishCallback to the handler: Base64 text for TWCA, raw bytes
	 * otherwise.
	 */
	private class CertPayload {
		private String certText;
		private byte[] certBytes;
	}
}
