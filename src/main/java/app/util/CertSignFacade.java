/*
 * Routes certificate checks, loading and signing to one of several back ends chosen from flags on
 * the ACCInfo singleton. The back ends are a PKCS12 path (PKCS12 mode plus cert or sign mode), a
 * twcalib path, a CaOrderHandler/CertHelper path for the isChtCa and isCHTCANOGK flags, and
 * CertificateUtils when nothing matches. The loading methods fill a CertificateInfo and store it
 * with CertHelper.insertCert, and the getters read certificate data back by pid and uid. The
 * signing methods also pick a signer from the subject string CertificateUtils reports, and they
 * return an empty string when CA signing is disabled.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.ca.model.CertificateInfo;
import app.prefs2.FileStorage;

import com.miterio.jpki.android.CGUtils;
import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.SignCAException;
import com.twca.crypto.twcalib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CertSignFacade
{
	/**
	 * Only check if the certificate is available.
	 */
	public static boolean checkCertAvailable(Context activity, String cgid, String securityId)
	{

		// The PKCS12 test needs the PKCS12 flag plus at least one of cert or sign mode; the same
		// three-flag test opens getCommonName, getCertSubject and getCertSerial.
		if (ACCInfo.getInstance().isCgPkcs12Mode()
				&& (ACCInfo.getInstance().isCgCertMode() || ACCInfo.getInstance().isCgSignMode()))
		{
			return CertHelper.hasCertificate(activity, cgid, securityId);
		}
		else
		{
			if (ACCInfo.getInstance().isChtCa() || ACCInfo.getInstance().isCHTCANOGK)
			{
				return CertHelper.hasCertificate(activity, cgid, securityId);
			}
			else
			{
				// When neither the PKCS12 test nor either of the two CA flags applies, the check
				// falls to CertificateUtils.
				return CertificateUtils.isCertAvailable(activity, cgid, securityId);
			}
		}

	}

	/**
	 * Loads the certificate according to the account's CA setting.
	 * 
	 * @return "OK" on success of the PKCS12 and TWCA paths, otherwise the
	 *         result of the matching certificate handler.
	 */
	public static String getCommonName(Context activity, String cgid, String securityId, CertificateInfo certInfo)
	{
		// Despite the variable name, the PKCS12 and twcalib branches put a status here ("OK", null
		// or an error message), not a common name.
		String cn = null;
		if (ACCInfo.getInstance().isCgPkcs12Mode()
				&& (ACCInfo.getInstance().isCgCertMode() || ACCInfo.getInstance().isCgSignMode()))
		{
			cn = loadPkcs12Cert(activity, certInfo);

		}
		else if (ACCInfo.getInstance().isTwcaLib())
		{
			// isTwcaLib is consulted only after the PKCS12 test fails, so PKCS12 mode wins when
			// both are set.
			cn = loadTwcalCert(activity, certInfo);

		}
		else
		{
			if (!ACCInfo.getInstance().isChtCa() && !ACCInfo.getInstance().isCHTCANOGK)
			{
				DebugLog.log("Get CN failed: Without match setting.");
				// This fallback logs first and then asks CertificateUtils for the issuer keyed by
				// cgid and securityId; certInfo is not touched on this path.
				cn = CertificateUtils.getCertIssuer(activity, cgid, securityId);
			}
			else
			{
				// For the two CA flags, CaOrderHandler receives certInfo itself rather than the
				// ids.
				cn = CaOrderHandler.clearCaData(activity, certInfo);
			}
		}
		return cn;
	}

	/**
	 * Load certificate with PKCS12 format.
	 * 
	 * @param certInfo
	 *            Receives the start date, subject, issuer and body of the
	 *            certificate.
	 * @return "OK" on success, otherwise null.
	 */
	private static String loadPkcs12Cert(Context activity, CertificateInfo certInfo)
	{
		// The local variable is declared as the miterio CGUtils, while the instance is built
		// from the com.cg package class.
		CGUtils cg12 = new com.cg.jpki.android.CGUtils();

		try
		{
			// Both the certificate bytes and the key-container password are looked up by the pid
			// and uid carried in certInfo; getKeyContainer falls back to the stored record and
			// then to an empty string.
			int loadResult = cg12.ParsePKCS12(CertHelper.getCertBytes(activity, certInfo.pid, certInfo.uid),
					getKeyContainer(activity, certInfo.pid, certInfo.uid));
			// Any nonzero parse result skips the fill-in and ends in the final return null,
			// leaving certInfo unchanged.
			if (loadResult == 0)
			{
				String certBody = cg12.GetCert();
				// The start date is written as 14 digits with no separators, year through second,
				// a length that DateCompareUtils.compareDateStrings maps to its yyyyMMddHHmmss
				// pattern.
				DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				certInfo.sdate = sdf.format(cg12.CertGetNotBefore(certBody));
				certInfo.subject = FileStorage.getUtf8Bytes(cg12.CertGetSubject(certBody));
				certInfo.issUser = FileStorage.getUtf8Bytes(cg12.CertGetIssuer(certBody));
				certInfo.cert = certBody;
				// The certificate is stored before the error-code check, so a record is inserted
				// even when GetErrorCode is nonzero and the method returns null.
				CertHelper.insertCert(activity, certInfo);
				return cg12.GetErrorCode() == 0 ? "OK" : null;
			}
		}
		catch (Exception e)
		{
			// Exceptions from parsing or storing are printed and swallowed, so the caller sees the
			// same null as for a parse failure.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Load certificate with TWCA format.
	 * 
	 * @param certInfo
	 *            Receives the start date, issuer, subject and body of the
	 *            certificate.
	 * @return "OK" on success, otherwise the error message of the failing
	 *         code.
	 */
	private static String loadTwcalCert(Context activity, CertificateInfo certInfo)
	{
		twcalib g_Sign = new twcalib();
		// Load must return 0 before the RSA key is loaded; the code of whichever step fails is
		// turned into text by CertificateUtils.getErrorMessage.
		int nRet = g_Sign.Load(activity);

		if (nRet == 0)
		{
			// Unlike the PKCS12 path, the certificate is passed as a String from getCertString,
			// and the password comes from certInfo rather than getKeyContainer.
			int nRet2 = g_Sign.LoadRSAKey(getCertString(activity, certInfo.pid, certInfo.uid), certInfo.password);
			if (nRet2 == 0)
			{
				certInfo.sdate = g_Sign.getNotbeforeLocalTime(8);
				certInfo.issUser = FileStorage.getUtf8Bytes(g_Sign.getIssuer());
				certInfo.subject = FileStorage.getUtf8Bytes(g_Sign.getSubject());
				certInfo.cert = g_Sign.getCert();
				// The certificate is inserted and "OK" returned only here, after both codes are 0.
				CertHelper.insertCert(activity, certInfo);
				return "OK";
			}
			else
			{
				return CertificateUtils.getErrorMessage(nRet2);
			}
		}
		else
		{
			return CertificateUtils.getErrorMessage(nRet);
		}
	}

	public static byte[] getCertBytes(Context context, String pid, String uid)
	{
		// Lookup order is the direct certificate bytes, then the privateKey field of a stored
		// record, then null when neither exists.
		byte[] certBytes = CertHelper.getCertBytes(context, pid, uid);
		if (certBytes != null)
		{
			return certBytes;
		}
		else if (CertHelper.hasRecord(context, pid, uid))
		{
			return CertHelper.loadCertRecord(context, pid, uid, true).privateKey;
		}
		return null;
	}

	public static String getCertSubject(Context context, String pid, String uid)
	{
		if (ACCInfo.getInstance().isCgPkcs12Mode()
				&& (ACCInfo.getInstance().isCgCertMode() || ACCInfo.getInstance().isCgSignMode()))
		{
			// The branch order matches getCommonName: PKCS12 and the two CA flags read the CN from
			// CertHelper, while twcalib and the unmatched case both ask CertificateUtils for the
			// issuer.
			return CertHelper.getCn(context, pid, uid);
		}
		else
		{
			if (ACCInfo.getInstance().isTwcaLib())
			{
				return CertificateUtils.getCertIssuer(context, pid, uid);
			}
			else
			{
				if (!ACCInfo.getInstance().isChtCa() && !ACCInfo.getInstance().isCHTCANOGK)
				{
					DebugLog.log("Get CN failed: Without match setting.");
					return CertificateUtils.getCertIssuer(context, pid, uid);
				}
				else
				{
					return CertHelper.getCn(context, pid, uid);
				}
			}
		}
	}

	public static String getCertSerial(Context context, String pid, String uid)
	{
		if (ACCInfo.getInstance().isCgPkcs12Mode()
				&& (ACCInfo.getInstance().isCgCertMode() || ACCInfo.getInstance().isCgSignMode()))
		{
			// Serial numbers follow the same split: CertHelper for PKCS12 and the two CA flags,
			// CertificateUtils.getCertOwner for twcalib and the unmatched case.
			return CertHelper.getSerialNumber(context, pid, uid);
		}
		else
		{
			if (ACCInfo.getInstance().isTwcaLib())
			{
				return CertificateUtils.getCertOwner(context, pid, uid);
			}
			else
			{
				if (!ACCInfo.getInstance().isChtCa() && !ACCInfo.getInstance().isCHTCANOGK)
				{
					DebugLog.log("Get Cert Serial failed: Without match setting.");
					return CertificateUtils.getCertOwner(context, pid, uid);
				}
				else
				{
					return CertHelper.getSerialNumber(context, pid, uid);
				}
			}
		}
	}

	public static String getKeyContainer(Context context, String pid, String uid)
	{
		String password = CertHelper.getPasswordValue(context, pid, uid);
		// An empty stored password is treated like a missing one, so the record's password is
		// tried next; this method's own default is an empty string rather than null.
		if (!TextUtils.isEmpty(password))
		{
			return password;
		}
		else if (CertHelper.hasRecord(context, pid, uid))
		{
			return CertHelper.loadCertRecord(context, pid, uid, true).password;
		}
		return "";
	}

	public static String getCertString(Context context, String pid, String uid)
	{
		byte[] certBytes = CertHelper.getCertBytes(context, pid, uid);
		if (certBytes != null)
		{
			// These bytes are decoded with the platform default charset, while the record branch
			// uses FileStorage.decodeUtf8Trimmed.
			return new String(certBytes);
		}
		else if (CertHelper.hasRecord(context, pid, uid))
		{
			return FileStorage.decodeUtf8Trimmed(CertHelper.loadCertRecord(context, pid, uid, true).privateKey);
		}
		return "";
	}

	public static String signPlain(Context context, String pid, String uid, String jsonText) throws SignCAException
	{
		Base64Codec base64codec = new Base64Codec();
		ACCInfo acc = ACCInfo.getInstance();
		try
		{
			if (acc.isCaSignEnabled())
			{
				// By Java precedence this reads as (neither sign nor cert mode) or sign-excluded;
				// when it is false, the code drops to the PKCS12 signing after this block.
				if (!acc.isCgSignMode() && !acc.isCgCertMode() || acc.isCgSignExcluded())
				{
					// Each comparison calls getCertSubject anew; any exception from it or from a
					// signer ends in the SignCAException below.
					if (CertificateUtils.getCertSubject(context, pid, uid).equals("TWCA"))
					{
						return CertificateUtils.pkcs1SignFsca(context, pid, uid, jsonText);
					}
					else if (CertificateUtils.getCertSubject(context, pid, uid).equals("CHCA"))
					{
						// CHCA signing here goes through CaOrderHandler.queryCaStatus, and its
						// result is returned without Base64 encoding.
						return CaOrderHandler.queryCaStatus(context, pid, uid, jsonText);
					}
					else if (CertificateUtils.getCertSubject(context, pid, uid).equals("FSCA") && !acc.isCgSignMode()
							&& !acc.isCgCertMode() && !acc.isCgSignExcluded())
					{
						// Inside this block, FSCA is taken only when neither mode is set and
						// sign-excluded is false; an excluded FSCA certificate falls to
						// signWithPrivateKey.
						byte[] data = CertificateUtils.signBytesPkcs12(context, pid, uid, jsonText);
						return base64codec.encode(data);
					}
					else
					{
						byte[] data = CertificateUtils.signWithPrivateKey(context, pid, uid, jsonText);
						return base64codec.encode(data);
					}
				}

				// This line is reached only when sign or cert mode is set and sign-excluded is
				// not; the PKCS12 signature is Base64-encoded.
				byte[] data = CertificateUtils.signBytesPkcs12(context, pid, uid, jsonText);
				return base64codec.encode(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The caught exception is only printed; the thrown SignCAException is built without
			// it.
			throw new SignCAException();
		}
		// An empty string, not an exception, means CA signing is turned off.
		return "";
	}

	public static String signData(Context context, String pid, String uid, String jsonText, boolean base64)
			throws SignCAException
	{
		// A base64 value of true picks signEncoded and false picks signPlain; both throw
		// SignCAException on any failure during signing.
		return base64 ? signEncoded(context, pid, uid, jsonText) : signPlain(context, pid, uid, jsonText);
	}

	public static String signEncoded(Context context, String pid, String uid, String jsonText) throws SignCAException
	{
		Base64Codec base64codec = new Base64Codec();
		ACCInfo acc = ACCInfo.getInstance();
		try
		{
			if (acc.isCaSignEnabled())
			{
				// This test is the exact negation of the signPlain test, so here the mode-signing
				// path comes first instead of last.
				if ((acc.isCgSignMode() || acc.isCgCertMode()) && !acc.isCgSignExcluded())
				{
					// isCGIgnoreBase64 is a field, not a method; when it is set, the signToString
					// result is returned as is, otherwise its bytes are Base64-encoded and a null
					// result becomes an empty string.
					if (acc.isCGIgnoreBase64)
					{
						return CertificateUtils.signToString(context, pid, uid, jsonText);
					}
					else
					{
						String signResult = CertificateUtils.signToString(context, pid, uid, jsonText);
						return signResult != null ? base64codec.encode(signResult.getBytes()) : "";
					}
				}

				// The subject branches differ from signPlain: TWCA uses pkcs7SignString rather
				// than PKCS1, and CHCA goes to queryCaCertInfo rather than queryCaStatus.
				if (CertificateUtils.getCertSubject(context, pid, uid).equals("TWCA"))
				{
					return CertificateUtils.pkcs7SignString(context, pid, uid, jsonText);
				}
				else if (CertificateUtils.getCertSubject(context, pid, uid).equals("CHCA"))
				{
					if (acc.isCGIgnoreBase64)
					{
						return CaOrderHandler.queryCaCertInfo(context, pid, uid, jsonText);
					}
					else
					{
						String signResult = CaOrderHandler.queryCaCertInfo(context, pid, uid, jsonText);
						return signResult != null ? base64codec.encode(signResult.getBytes()) : "";
					}
				}
				else if (CertificateUtils.getCertSubject(context, pid, uid).equals("FSCA") && !acc.isCgSignMode()
						&& !acc.isCgCertMode() && !acc.isCgSignExcluded())
				{
					// Because the mode-signing case has already returned above, only sign-excluded
					// or no-mode configurations reach the subject checks, and FSCA still needs
					// both modes off and no exclusion.
					return CertHelper.signWithCert(context, pid, uid, jsonText);
				}
				else
				{
					byte[] data = CertificateUtils.signPkcs7(context, pid, uid, jsonText);
					return base64codec.encode(data);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new SignCAException();
		}

		return "";
	}

	/**
	 * Follows signEncoded, but exceptions are printed and turned into an empty string, so a
	 * failure looks the same as disabled signing; the mode path uses signAndEncode, and CHCA
	 * results are never Base64-encoded here.
	 */
	public static String signSafe(Context context, String pid, String uid, String jsonText)
	{
		Base64Codec base64codec = new Base64Codec();
		ACCInfo acc = ACCInfo.getInstance();
		try
		{
			if (acc.isCaSignEnabled())
			{
				if ((acc.isCgSignMode() || acc.isCgCertMode()) && !acc.isCgSignExcluded())
				{
					if (acc.isCGIgnoreBase64)
					{
						return CertificateUtils.signToString(context, pid, uid, jsonText);
					}
					else
					{
						return CertificateUtils.signAndEncode(context, pid, uid, jsonText);
					}
				}

				if (CertificateUtils.getCertSubject(context, pid, uid).equals("TWCA"))
				{
					return CertificateUtils.pkcs7SignString(context, pid, uid, jsonText);
				}
				else if (CertificateUtils.getCertSubject(context, pid, uid).equals("CHCA"))
				{
					return CaOrderHandler.queryCaCertInfo(context, pid, uid, jsonText);
				}
				else if (CertificateUtils.getCertSubject(context, pid, uid).equals("FSCA") && !acc.isCgSignMode()
						&& !acc.isCgCertMode() && !acc.isCgSignExcluded())
				{
					return CertHelper.signWithCert(context, pid, uid, jsonText);
				}
				else
				{
					byte[] data = CertificateUtils.signPkcs7(context, pid, uid, jsonText);
					return base64codec.encode(data);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * The specification URL a signed order carries with its certificate (TradeInfo.setSpecUrl).
	 * No certificate record or setting in the tree keeps one, so there is none (null) until the
	 * trade library's certificate store gives it.
	 */
	public static String getSpecUrl(Context context, String pid, String uid)
	{
		return null;
	}
}
