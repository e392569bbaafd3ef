package com.drateto.securities.object;

import android.app.Activity;

import app.util.CertSignFacade;

/**
 * Reads the owner (subject) of the certificate that the user holds for the current broker.
 */
public class CertificateLoader {
	public static String fetchCertificate(Activity activity, UserInfo userInfo) {
		return CertSignFacade.getCertSubject(activity, ACCInfo.getInstance().getBrokerId(), userInfo.getDecodedId());
	}
}
