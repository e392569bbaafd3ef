/*
 * Joins CommonInfo's app version and token with an underscore to form a key string.
 */
package app.chart.setting;

import android.app.Activity;

import com.drateto.variable.object.CommonInfo;

public class ChartKey {
	private Activity activity = null;

	public static String getKey() {
		return CommonInfo.appVersion + "_" + CommonInfo.token;
	}
}
