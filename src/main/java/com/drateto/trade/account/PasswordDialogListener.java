/*
 * Handles the OK button of the certificate password dialog: it checks the typed password and, if
 * acceptable, shows the progress overlay and starts an import task on a new thread. CHS brokers
 * get CertImportTask, with a CertificateOrder only when the CA is CHT; all others get
 * CertFallbackTask. The fields hold what the tasks read through outer.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

class PasswordDialogListener implements DialogInterface.OnClickListener {
	final CertActiveHandler owner;
	final EditText passwordField;
	final Activity activity;
	final ACCInfo accInfo;
	final byte[] certBytes;
	final String caType;
	final String certText;
	
	PasswordDialogListener(CertActiveHandler owner, EditText passwordField, Activity activity, ACCInfo accInfo, byte[] certBytes, String caType, String certText) {
		this.owner = owner;
		this.passwordField = passwordField;
		this.activity = activity;
		this.accInfo = accInfo;
		this.certBytes = certBytes;
		this.caType = caType;
		this.certText = certText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Released as soon as OK is pressed, before validation, so a rejected password also ends
		// the request.
		owner.busy = false;

		// Surrounding spaces are trimmed before the checks and the import.
		String password = passwordField.getText().toString().trim();
		
		if(password.length() == 0) {
			// A login activity may take the empty-password warning; otherwise it is shown as a
			// code-2 message.
			if((activity instanceof TPLoginAction) &&
					((TPLoginAction)activity).checkPassword(null, ACCInfo.getMessage("CA_DL_PWD_W"))) {
				
			} else {
				owner.postMessage(2, 
						ACCInfo.getMessage("CA_DL_PWD_W"));
			}
		}
		else if(accInfo.isCaPwLimit() && (password.length() < accInfo.getCaPwLimitMin() || 
				password.length() > accInfo.getCaPwLimitMax())) {
			// A limit of 0 appears blank in the message: min 6 and max 0 give the arguments "6"
			// and "".
			String min = accInfo.getCaPwLimitMin() == 0 ? "" :
				String.valueOf(accInfo.getCaPwLimitMin());
			String max = accInfo.getCaPwLimitMax() == 0 ? "" : 
				String.valueOf(accInfo.getCaPwLimitMax());

			owner.postMessage(2, 
					ACCInfo.formatMessage("CA_DL_PWD_LIMIT2", min, max));
		}
		else {
			try {
				Runnable task = null;
				
				// Shown before the thread starts; the tasks close it with code 5 once an import
				// finishes.
				owner.postMessage(4, 
						ACCInfo.getMessage("CA_IMPORT_DATA"));
				
				if(accInfo.getBrokerId().equals("CHS")) {
					UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
					CertificateOrder certOrder = (accInfo.getBrokerId().equals("CHS") && accInfo.isChtCa()) ? owner.buildCertHandler(userInfo) : null;
					task = new CertImportTask(this, password, certOrder, userInfo);
				} else {
					task = new CertFallbackTask(this, password);
				}
				
				new Thread(task).start();
			} 
			catch(Exception e) {
				// Only failures while building or starting the task land here; errors inside the
				// thread are handled by the task.
				owner.postMessage(5, null);
							
				owner.postMessage(2, ACCInfo.getMessage("CA_DL_F"));
			}
		}
	}
}
