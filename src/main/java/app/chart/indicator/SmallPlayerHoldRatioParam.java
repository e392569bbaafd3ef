/*
 * Holds one choice-type setting whose value must be one of a fixed list of strings, with "100" as
 * the default. The value is kept as text in settingValue. It moves in and out through JSON with
 * the keys "key" and "values", through UTF-8 bytes, or through setValueFromText. A read that
 * fails, or a text not in the list, falls back to the default.
 */
package app.chart.indicator;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import indicator.Param;

public class SmallPlayerHoldRatioParam extends Param {
	private String paramKey = "SmallPlayerHoldRatioParam";
	/**
	 * Per-setting values returned by getInputType and getValueOffset; each array has one entry, so
	 * 0 is the only valid index.
	 */
	public int[] minRatios = { 4 };
	public int[] maxRatios = { 4 };
	public String[][] ratioOptions = { { "1000", "800", "600", "400", "100", "50", "30" } };
	public String[] unitLabels = { "" };
	public String[] settingLabels = { defaults.getProperty("SmallPlayerHoldRatioSetting") };
	public String settingValue = "100";
	public String defaultValue = "100";

	public SmallPlayerHoldRatioParam() {
		minIndex = -1;
	}

	public SmallPlayerHoldRatioParam(int index) {
		minIndex = index;
	}

	@Override
	public Param copy() {
		// Only minIndex and settingValue are carried over; every other field starts from its
		// initializer.
		SmallPlayerHoldRatioParam param = new SmallPlayerHoldRatioParam(minIndex);
		param.settingValue = settingValue;
		return param;
	}

	@Override
	public String toJson() {
		// Produces {"key": paramKey, "values": settingValue}; if building it throws, an empty
		// string is returned instead.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("key", paramKey);
			jsonObject.put("values", settingValue);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		return jsonObject.toString();
	}

	@Override
	public int getInputType(int index) {
		return minRatios[index];
	}

	@Override
	public int getValueOffset(int index) {
		return maxRatios[index];
	}

	@Override
	public String getKey() {
		return paramKey;
	}

	@Override
	public String getValueName(int index) {
		return settingLabels[index];
	}

	@Override
	public String[] getChoices(int index) {
		return ratioOptions[index];
	}

	@Override
	public boolean isValid(int index) {
		return true;
	}

	@Override
	public int getParamCount() {
		return 1;
	}

	@Override
	public String getValueText(int i) {
		// The index is ignored because there is a single setting.
		return settingValue;
	}

	@Override
	public boolean isEditable(int index) {
		return false;
	}

	@Override
	public void readBytes(byte[] bytes) {
		try {
			settingValue = new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			settingValue = defaultValue;
		}
	}

	@Override
	public void readJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Malformed JSON or a missing "values" entry resets the value to the default.
			settingValue = jsonObject.getString("values");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			settingValue = defaultValue;
		}
	}

	@Override
	public void resetToDefaults() {
		settingValue = defaultValue;
	}

	@Override
	public void setEnabledAt(int index, boolean isEnabled) {
	}

	@Override
	public boolean setValueFromText(int index, String valString) {
		boolean validValue = false;
		try {
			// Example: "800" is stored and returns true, while "80" matches nothing, resets the
			// value to "100" and returns false. An out-of-range index throws; the exception is
			// swallowed, the value is left unchanged and false is returned.
			for (int i = 0; i < ratioOptions[index].length; i++) {
				if (ratioOptions[index][i].equals(valString)) {
					settingValue = valString;
					validValue = true;
					break;
				}
			}
			if (!validValue) {
				settingValue = defaultValue;
			}
		}
		catch (Exception e) {
		}
		return validValue;
	}
}
