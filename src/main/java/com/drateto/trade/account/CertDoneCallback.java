/*
 * Ends a CHS certificate registration by calling the handler's ProcessListener onFinished, if one
 * is set, when the CertificateOrder refreshes.
 */
package com.drateto.trade.account;

import com.drateto.securities.certificate.CertificateOrder;

class CertDoneCallback implements CertificateOrder.RefreshListener {
	final CertImportTask importTask;
	
	CertDoneCallback(CertImportTask importTask) {
		this.importTask = importTask;
	}
	
	@Override
	public void onRefresh() {
		// signature registered
		if (importTask.outer.owner.listener != null)
			importTask.outer.owner.listener.onFinished();
	}
}
