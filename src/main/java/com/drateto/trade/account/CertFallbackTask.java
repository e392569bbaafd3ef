/*
 * Imports a downloaded certificate on a worker thread for every broker but CHS, picking the import
 * method from ACCInfo flags: TWCA key text, CHT CA through CGUtils or the TWCA PKCS#12 path, FSCA
 * PKCS#12, or the PKCS12Utils path. Each branch first closes the progress overlay with code 5,
 * then posts the success text or lets showDownloadError report the stored parse code; an exception
 * posts the generic failure text.
 */
package com.drateto.trade.account;

import com.drateto.securities.object.ACCInfo;

class CertFallbackTask implements Runnable {
	final PasswordDialogListener outer;
	final String password;
	
	CertFallbackTask(PasswordDialogListener outer, String password) {
		this.outer = outer;
		this.password = password;
	}
	
	@Override
	public void run() {
		if(outer.accInfo.isTwca()) {
			String code = "OK";
			
			try {
				code = outer.owner.loadTwcaCert(outer.activity, outer.certText, 
						password, outer.caType);
			} catch(Exception e) {
				e.printStackTrace();
				
				// The literal "FAIL" is then shown as the message, since any code other than "OK"
				// is posted unchanged.
				code = "FAIL";
			}
			
			outer.owner.postMessage(5, null);
			
			if(code.equals("OK")) {
				outer.owner.postMessage(2, 
						ACCInfo.getMessage("CA_DL_S"));
			}
			else {
				outer.owner.postMessage(2, code);
			}
		} 
		else {			
			try {
				if(true == outer.accInfo.isChtCa()) {
					// Within CHT CA, the CG PKCS#12 flag selects importPkcs12Cert, otherwise
					// importTwcaPkcs12.
					if(true == ACCInfo.getInstance().isCgPkcs12()) {
						boolean currentFinished = outer.owner.importPkcs12Cert(
								outer.activity, outer.certBytes, password, outer.caType);
						
						outer.owner.postMessage(5, null);
					
						if (currentFinished) {
							outer.owner.postMessage(2, 
									ACCInfo.getMessage("CA_DL_S"));
						} else {
							outer.owner.showDownloadError(outer.owner.errorCode,"CA_DL_F");
						}
					}
					else {
						boolean currentFinished = outer.owner.importTwcaPkcs12(
								outer.activity, outer.certBytes, password, outer.caType);
						
						outer.owner.postMessage(5, null);
					
						if (currentFinished) {
							outer.owner.postMessage(2, 
									ACCInfo.getMessage("CA_DL_S"));
						} else {
							outer.owner.showDownloadError(outer.owner.errorCode,"CA_DL_F");
						}
					}
				}
				else if(true == outer.accInfo.isFscaPkcs12()) {
					boolean currentFinished = outer.owner.importPkcs12Cert(
							outer.activity, outer.certBytes, password, outer.caType);
					
					outer.owner.postMessage(5, null);
				
					if (currentFinished) {
						outer.owner.postMessage(2, 
								ACCInfo.getMessage("CA_DL_S"));
					} else {
						outer.owner.showDownloadError(outer.owner.errorCode,"CA_DL_F");
					}
				}
				else {
					// importFscaCert may throw IOException, which the catch below turns into the
					// generic failure text.
					boolean currentFinished = outer.owner.importFscaCert(
							outer.activity, outer.certBytes, password, outer.caType);
					
					outer.owner.postMessage(5, null);
				
					if (currentFinished) {
						outer.owner.postMessage(2, 
								ACCInfo.getMessage("CA_DL_S"));
					} else {
						outer.owner.showDownloadError(outer.owner.errorCode,"CA_DL_F");
					}
				}
			} 
			catch(Exception e) {
				outer.owner.postMessage(5, null);
				
				outer.owner.postMessage(2, 
						ACCInfo.getMessage("CA_DL_F"));
			}
		}
	}
}
