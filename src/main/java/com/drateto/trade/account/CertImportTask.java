/*
 * Imports a CHS certificate on a worker thread, and only when the CA is CHT with CG PKCS#12; the
 * task does nothing otherwise. After a successful import with a CertificateOrder, the certificate
 * is signed and registered, and CertDoneCallback reports the end through the listener; without an
 * order the success text is shown. A failed import goes to showDownloadError.
 */
package com.drateto.trade.account;

import com.cg.jpki.android.CGUtils;
import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;

import app.util.CertHelper;

class CertImportTask implements Runnable {
	final PasswordDialogListener outer;
	final String password;
	final CertificateOrder certOrder;
	final UserInfo userInfo;
	
	CertImportTask(PasswordDialogListener outer, String password, CertificateOrder certOrder, UserInfo userInfo) {
		this.outer = outer;
		this.password = password;
		this.certOrder = certOrder;
		this.userInfo = userInfo;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		if(true == outer.accInfo.isChtCa() && true == ACCInfo.getInstance().isCgPkcs12()) {
			boolean currentFinished = outer.owner.importPkcs12Cert(
					outer.activity, outer.certBytes, password, outer.caType);
			
			outer.owner.postMessage(5, null);
			
			if (currentFinished) {
				if(outer.accInfo.getBrokerId().equals("CHS") && certOrder != null) {
					CGUtils json = new CGUtils();
					
					// The signing password value comes from CertHelper for the current user, not
					// from the text typed in the dialog.
					String passwordHex = CertHelper.getPasswordValue(outer.activity, ACCInfo.getInstance().getBrokerId(), userInfo.getDecodedId());
					
					String[] returned = certOrder.signCertificate(json, passwordHex);
					
					certOrder.setRefreshListener(new CertDoneCallback(this));
					certOrder.setDownloadMode(true);
					certOrder.registerCertificate(returned);
				} else {
					outer.owner.postMessage(2, 
							ACCInfo.getMessage("CA_DL_S"));
				}
			}
			else {
				outer.owner.showDownloadError(outer.owner.errorCode, "CA_DL_F");
			}
		}
	}
}
