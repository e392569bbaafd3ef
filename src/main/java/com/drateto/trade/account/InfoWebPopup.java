/*
 * Prepares a title, prompt message and target URL for one of several info web pages, chosen by an
 * integer type, and then asks the user whether to open it. init stores the context, type and stock
 * ids, reads the carrier flag and builds the URL straight away, so it must run before
 * showInfoDialog. When the carrier flag is set, the dialog only shows a charge notice with a close
 * button. Otherwise, confirming hands the title and URL to the hosting IFunction, which shows the
 * page in a web view.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.util.PasswordEncryptor;
import app.util.PrefStore;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.IFunction;

public class InfoWebPopup {

	private Context context;

	/**
	 * Selects the page: 0 to 4 each set a title, message and URL; any other value leaves the title
	 * and URL empty.
	 */
	private int infoType = 0;
	/**
	 * Stock id list, appended to the query string exactly as given, with no URL encoding, and also
	 * mixed into the derived key.
	 */
	private String sids = "";
	private String title = "";
	private String message = "";
	private String url = "";
	protected IFunction functionHost;
	/**
	 * When non-empty, replaces the message-table URL for type 3; "sids=" is appended to it
	 * directly, so it must end where a query parameter can follow.
	 */
	private String presetUrl = "";
	/**
	 * Set from the carrier check in init; when true it replaces the prompt and turns the dialog
	 * into a notice that never opens the page.
	 */
	private boolean isCharge = false;

	AccountVariable aVariable = new AccountVariable();

	/**
	 * Types 0 to 2 build the same query from the first user's decoded id, sids and a derived key,
	 * and type 0 adds a trailing n=s parameter. Type 3 appends sids and the current user's
	 * branch-account pair to a base URL, and type 4 uses a fixed address.
	 */
	private void buildInfoUrl() {

		StringBuffer sb = new StringBuffer();
		UserInfo user = UserGroup.getInstance().getUserAt(0);
		if(infoType==0){
			//自選神探
			 title = "自選神探";
			message = ACCInfo.getInstance().getMessage("INFO_FINANCELIST_MSG");
			sb = new StringBuffer();
			sb.append("https://info.partner.example/stock/index.php?uid=");
			sb.append(user.getDecodedId());
			sb.append("&sids=").append(sids);
			// The key is the first eight characters of the Base64-decoded stored key, then a fixed
			// tag and the sids, passed through PasswordEncryptor; a decoded value shorter than
			// eight characters makes substring throw.
			String debase64=PrefStore.decodeBase64(aVariable.encodedKey);
				debase64=debase64.substring(0,8);
			String id = new PasswordEncryptor().encrypt(debase64+"ibts_iphone_"+sids);
			sb.append("&ap=ibts&tendykey=");
			sb.append(id);
			sb.append("&n=s");
			}else if(infoType==1){
			//個股神探
			title = "個股神探";
			message = ACCInfo.getInstance().getMessage("INFO_STOCK_MSG");
			sb = new StringBuffer();
			sb.append("https://info.partner.example/stock/index.php?uid=");
			sb.append(user.getDecodedId());
			sb.append("&sids=").append(sids);
			String debase64=PrefStore.decodeBase64(aVariable.encodedKey);
			debase64=debase64.substring(0,8);
			String id = new PasswordEncryptor().encrypt(debase64+"ibts_iphone_"+sids);
			sb.append("&ap=ibts&tendykey=");
			sb.append(id);
		}else if(infoType==2){
			//庫存神探
			title = "庫存神探";
			message = ACCInfo.getInstance().getMessage("INFO_BLISK_MSG");
			sb = new StringBuffer();
			sb.append("https://info.partner.example/stock/index.php?uid=");
			sb.append(user.getDecodedId());
			sb.append("&sids=").append(sids);
			String debase64=PrefStore.decodeBase64(aVariable.encodedKey);
			debase64=debase64.substring(0,8);
			String id = new PasswordEncryptor().encrypt(debase64+"ibts_iphone_"+sids);
			sb.append("&ap=ibts&tendykey=");
			sb.append(id);
		}else if(infoType==3){
			//鑫豐精選
			title = "鑫豐精選";
			message = ACCInfo.getInstance().getMessage("INFO_PRS_MSG");
			// Without a preset, the base URL comes from the message table and must end just before
			// the sids value.
			if(presetUrl.equals(""))
			{
				sb.append(ACCInfo.getInstance().getMessage("INFO_PRS_URL"));
			}
			else
			{
				sb.append(presetUrl);
				sb.append("sids=");
			}
			sb.append(sids);
			sb.append("&ap=prostock_detail&account=");
			// Account is the branch id and account number joined by a hyphen, e.g. branch 123 and
			// account 4567 give 123-4567.
			sb.append(UserGroup.getInstance().getCurrentUser().getStockDetail().getBranchId()+"-"+UserGroup.getInstance().getCurrentUser().getStockDetail().getAccountNo());
		}else if(infoType==4){
			//績效統計
			title = "績效統計";
			message = ACCInfo.getInstance().getMessage("INFO_PRS_MSG");
			sb.append("https://10.99.0.4/pdaweb/ICC/RPT_ICC.asp");
		}
		// Applied after the type branch, so the charge notice wins over every type's prompt.
		if (isCharge) {
			message =  ACCInfo.getInstance().getMessage("INFO_CHARGE_MSG");
		}
		url=sb.toString();
	}

	/**
	 * Wraps the page in an EventManager ShowWebView request for the host; functionHost is non-null
	 * only when init received a context implementing IFunction.
	 */
	private void openWebView(){
		Bundle info = new Bundle();

		Bundle configEx = new Bundle();

		info.putString("webviewtitle", title);
		info.putString("webviewrul", url);
		info.putBoolean("webviewonlyrul",true);


		configEx.putString("FunctionType", "EventManager");
		configEx.putString("FunctionEvent", "ShowWebView");
		configEx.putBundle("Config", info);
		functionHost.loadState(configEx);
	}

	/**
	 * The bundle carries the title and message into the confirm dialog; the alert branch uses only
	 * the message.
	 */
	public void showInfoDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		if (isCharge) {
			DialogHelper.createAlertDialog(context, android.R.drawable.ic_dialog_alert, "提示訊息", message, ACCInfo.getInstance().getMessage("CLOSE"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false).show();
		}else {
			DialogHelper.createConfirmDialog(context, bundle, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					 openWebView();
				}

			}, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			}).show();

		}
	}


	/**
	 * Must run before showInfoDialog, because this is the only place buildInfoUrl is called.
	 */
	public void init(Context context, int infoType, String sids) {
		this.context = context;
		this.infoType = infoType;
		this.sids = sids;

		this.isCharge = CarrierSession.isKnownCarrier();

		// A context that is not an IFunction makes the cast throw; functionHost is then left null
		// and init does not fail.
		try {
            this.functionHost = (IFunction) context;
        } catch (ClassCastException ex) {
		    this.functionHost = null;
        }

		buildInfoUrl();

	}


}
