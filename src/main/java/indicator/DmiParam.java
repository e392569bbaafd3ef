/*
 * Holds a single period setting, 14 by default, and converts it to and from JSON, validated text
 * and a byte array. Each method that takes an index ignores it, since only one value exists.
 */
package indicator;

import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class DmiParam extends Param {
	private String key;
	public String limitLabel;
	public String cycleLabel;
	public int defaultPeriod;

	public int period;

	public DmiParam() {
		key = "ParamDMI";
		defaultPeriod = 14;
		limitLabel = defaults.getProperty("VALUE_LIMIT_INT");
		cycleLabel = defaults.getProperty("VALUE_CYCLE");
		period = 14;
	}

	@Override
	public Param copy() {
		// Copies only period. The labels and the default are set again by the constructor.
		DmiParam param = new DmiParam();
		param.period = period;
		return param;
	}

	@Override
	public String toJson() {
		try {
			JSONObject json = new JSONObject();
			// Produces output such as {"key":"ParamDMI","value":14}. If building it fails, an
			// empty string is returned.
			json.put("key", getKey());
			json.put("value", period);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public int getInputType(int index) {
		return 1;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValueName(int index) {
		return cycleLabel;
	}

	@Override
	public String[] getChoices(int index) {
		return null;
	}

	@Override
	public boolean isValid(int paramIndex) {
		return true;
	}

	@Override
	public int getParamCount() {
		return 1;
	}

	@Override
	public String getValueText(int index) {
		return String.valueOf(period);
	}

	@Override
	public boolean isEditable(int index) {
		return false;
	}

	@Override
	public void readBytes(byte[] bytes) {
		int offset = 0;
		// Reads the period from the start of the array.
		period = TextRenderer.readIntLe(bytes, offset);
	}

	@Override
	public void readJson(String strParam) {
		try {
			JSONObject json = new JSONObject(strParam);
			period = json.getInt("value");
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, such as a missing "value" entry, restores the default of 14.
			period = defaultPeriod;
		}
	}

	@Override
	public void resetToDefaults() {
		period = defaultPeriod;
	}

	@Override
	public void setEnabledAt(int index, boolean enable) {
	}

	@Override
	public boolean setValueFromText(int index, String newValue) {

		boolean result = false;
		try {
			int p = Integer.parseInt(newValue);
			// Accepts 1 to 300 inclusive. Text that is out of range or not a number leaves period
			// unchanged and returns false.
			if (1 <= p && p <= 300) {
				period = p;
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
