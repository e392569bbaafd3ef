/*
 * Singleton holding trading-setup values, filled in two passes by applyCompanyDefaults. The first
 * pass applies a fixed preset chosen by company code, and the second applies overrides parsed from
 * the config string. setCompany and setConfig must be called first to take effect. If no company
 * was set, it is read from ACCInfo.
 */
package app.trade;

import android.text.TextUtils;
import android.util.Log;

import app.prefs2.DebugLog;

import com.drateto.securities.object.ACCInfo;

public class SetupConfig {

	private int mode = 0;

	private int version = 2;

	private int flagD = 0;

	private int flagE = 0;
	private int flagF = 0;
	private int flagG = 0;
	private int flagH = 0;

	private int level;

	private boolean optionJ;

	public boolean optionI;
	private boolean optionK;
	private boolean optionM;
	private boolean optionN;
	private boolean optionO;

	private String company;
	private String config;

	/**
	 * These defaults are kept by every preset except one that replaces both tags; the fallback
	 * branch restores them.
	 */
	private String tagV1 = "@V1";
	private String tagV2 = "@V2";

	private static SetupConfig singleton;

	public static synchronized SetupConfig getInstance() {

		if (singleton == null) {
			singleton = new SetupConfig();
		}

		return singleton;
	}

	private SetupConfig() {
		optionO = true;
		optionI = false;
		optionJ = false;
		optionK = false;
		optionM = false;
		optionN = false;
		level = 0;
	}

	/**
	 * Splits on commas. In each entry the first character is the key and the rest is the value, so
	 * "01,72,8y" sets mode to 1, level to 2 and optionM to true. Empty or one-character entries
	 * are skipped, and a later entry overrides an earlier one with the same key.
	 */
	private void parseConfig(String s) {

		if (TextUtils.isEmpty(s)) {
			return;
		}

		String substr = "";

		String[] ss = s.split(",");

		for (int i = 0; i < ss.length; i++) {

			substr = ss[i];

			if (substr.length() <= 1)
				continue;

			applyKeyValue(substr.substring(0, 1), substr.substring(1));
		}

	}

	/**
	 * Keys outside 0 to 9 are ignored. A non-numeric value sets mode to 2 and every other numeric
	 * field to 0. Only Y, in either case, turns options 8 and 9 on. A digit string too large for
	 * int makes parseInt throw; this is logged when debug logging is on, and that field stays
	 * unchanged.
	 */
	private void applyKeyValue(String key, String value) {

		try {

			boolean result = false;

			if (key.equals("0")) {

				mode = (isNumeric(value)) ? Integer.parseInt(value) : 2;

			} else if (key.equals("1")) {

				version = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("2")) {

				flagD = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("3")) {

				flagE = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("4")) {

				flagF = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("5")) {

				flagG = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("6")) {

				flagH = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("7")) {

				level = (isNumeric(value)) ? Integer.parseInt(value) : 0;

			} else if (key.equals("8")) {

				result = value.equalsIgnoreCase("Y");

				optionM = (result) ? true : false;

			} else if (key.equals("9")) {

				result = value.equalsIgnoreCase("Y");

				optionK = (result) ? true : false;
			}

		} catch (Exception e) {
			if (DebugLog.isEnabled())
				Log.e("GoSetup", "setup key[" + key + "],value[" + value
						+ "] failed!", e);
			return;
		}

	}

	/**
	 * Accepts digits only, so "-1" counts as non-numeric and falls back to the key's default.
	 */
	private boolean isNumeric(String value) {

		if (TextUtils.isEmpty(value))
			return false;

		return TextUtils.isDigitsOnly(value);
	}

	public String getTagV1() {
		return tagV1;
	}

	public final int getLevel() {
		return level;
	}

	public final int getMode() {
		return mode;
	}

	public final int getFlagH() {
		return flagH;
	}

	public final int getFlagE() {
		return flagE;
	}

	public final int getFlagG() {
		return flagG;
	}

	public final int getFlagF() {
		return flagF;
	}

	public String getTagV2() {
		return tagV2;
	}

	public final int getFlagD() {
		return flagD;
	}

	public final int getVersion() {
		return version;
	}

	/**
	 * Each named preset assigns only some fields. Fields it leaves out keep their values from the
	 * constructor or an earlier call; only the fallback branch resets nearly all of them.
	 */
	public void applyCompanyDefaults() {

		if (TextUtils.isEmpty(company)) {

			ACCInfo ainfo = ACCInfo.getInstance();

			company = ainfo.getCompany();
		}

		if (company.equals("CAP")) {

			mode = 1;
			flagD = 1;
			flagE = 0;
			flagF = 0;
			flagG = 1;

		} else if (company.equals("FBS")) {

			mode = 2;
			flagD = 1;
			flagE = 0;
			flagF = 0;
			flagG = 0;

		} else if (company.equals("KGI")) {

			mode = 0;
			flagD = 0;
			flagE = 1;
			flagF = 0;
			flagG = 0;
			level = 1;
			optionM = true;
			optionN = true;
			tagV1 = "@V1";
			tagV2 = "@V2";

		} else if (company.equals("YTS")) {
			mode = 1;
			flagD = 0;
			flagE = 0;
			flagF = 1;
			flagG = 2;
			optionK = true;
			level = 2;
		} else if (company.equals("SNP")) {

			mode = 2;
			flagD = 0;
			flagE = 1;
			flagF = 0;
			flagG = 0;
			flagH = 1;
			tagV1 = "@W993119";
			tagV2 = "@W993003";

		} else if (company.equals("MEGA")) {
			mode = 1;
			flagD = 1;
			flagE = 0;
			flagF = 0;
			flagG = 0;
		} else if (company.equals("CSC")) {
			mode = 1;
			flagD = 1;
			flagE = 0;
			flagF = 1;
			flagG = 0;
		} else {

			mode = 2;
			flagD = 0;
			flagE = 0;
			flagF = 0;
			flagG = 0;
			flagH = 0;
			level = 0;
			optionM = false;
			optionN = false;
			optionK = false;
			version = 2;
			optionJ = false;
			tagV1 = "@V1";
			tagV2 = "@V2";
		}

		// Runs after the preset so config entries override it; a null or empty config keeps the
		// preset unchanged.
		parseConfig(config);

		// optionJ follows the final flagH value, after the config string overrides.
		optionJ = (flagH == 1);
	}

	public final boolean isOptionN() {
		return optionN;
	}

	public final boolean isOptionM() {
		return optionM;
	}

	public final boolean isOptionO() {
		return optionO;
	}

	public final boolean isOptionK() {
		return optionK;
	}

	public final boolean isOptionJ() {
		return optionJ;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setConfig(String config) {
		this.config = config;
	}

}
