/*
 * Sets up global state when the process starts. onCreate copies string resources into CommonInfo
 * fields and sets flags on ACCInfo and Properties. It then loads the native crypto library and
 * runs DatabaseMigration with the encrypt resource flag. It also takes allowBack from the
 * encrypted "preventOverlayAttacks" preference, falling back to true when none is stored.
 */
package com.daltafen;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import app.net.AppLog;
import app.fensavia.DratetoCrypto;
import app.prefs2.DatabaseMigration;
import app.prefs2.EncryptedPreferences;
import app.prefs2.SecretMasker;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.variable.object.CommonInfo;

public class DratetoApplication extends MultiDexApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		androidx.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CommonInfo.appVersion = getString(R.string.app_pid);
		CommonInfo.proxyHost = getString(R.string.app_name);
		CommonInfo.proxyPort = getString(R.string.setting_directory);
		// product_type is parsed as an int and assigned to both productType and timeout. A
		// non-numeric resource throws here and stops startup.
		CommonInfo.productType = CommonInfo.timeout = Integer.parseInt(getString(R.string.product_type));
		CommonInfo.setSessionId(getString(R.string.app_sn));
		CommonInfo.productCode = getString(R.string.develop_show_mode);
		CommonInfo.showModeConfig = CommonInfo.productCode;

		CommonInfo.chartType = 2;
		CommonInfo.showLimit = true;
		// When the parsed product type equals 100001, the volume line is shown and ACCInfo is
		// marked as not a standard product.
		if (CommonInfo.timeout == 100001) {
			CommonInfo.showVolumeLine = true;
			ACCInfo.getInstance().setStandardProduct(false);
		}
		ACCInfo.getInstance().setContext(this);
		ACCInfo.getInstance().setProductId(CommonInfo.appVersion);
		ACCInfo.getInstance().setAppConfigured(true);
		ACCInfo.getInstance().setTradeConfigured(true);
		ACCInfo.getInstance().setQuoteConfigured(true);

		CommonInfo.showVolume = true;

		// An ordinary Exception while loading the library is only logged. An UnsatisfiedLinkError
		// is rethrown as a RuntimeException, which ends startup before the migration runs.
		try {
			DratetoCrypto.loadNativeLibrary(this);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("Load JNI ERROR");
		}
		DatabaseMigration.checkDelayTransfer(this, getResources().getBoolean(R.bool.encrypt));

		ACCInfo.getInstance().setSecurityConfigured(true);

		Properties.getInstance().offline = true;
		Properties.getInstance().allowRefresh = true;
		ActiveReport.debugEnabled = true;
		CommonInfo.chinaRealtime = true;
		CommonInfo.usRealtime = true;
		// the odd-lot market: its area in the sector page (TypeQuoteFrame2) and the stock pages' odd-lot menus
		CommonInfo.showTips = true;
		AppLog.debugEnabled = true;
		SecretMasker.enabled = true;

		EncryptedPreferences prefs = new EncryptedPreferences(this);
		prefs.initDefault();

		// A stored value wins, with the current allowBack as its fallback. When the key is absent,
		// allowBack is forced to true.
		if (prefs.contains("preventOverlayAttacks"))
			Properties.getInstance().allowBack = prefs.getBoolean3("preventOverlayAttacks",
					Properties.getInstance().allowBack);
		else
			Properties.getInstance().allowBack = true;
		Properties.getInstance().allowSearch = true;
	}


}
