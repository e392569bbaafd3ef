/*
 * Holds four integer settings, defaulting to 3, 6, 12 and 24, with names taken from the shared
 * defaults properties, and moves them between JSON text, a byte buffer and text input. The index
 * accessors read and edit the values array. copy, resetToDefaults and readJson duplicate or
 * restore it.
 */
package indicator;

import com.drateto.finance.chart.TextRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbiParam extends Param {

	private String key;

	public int[] values;

	public String[] limitLabels;

	public String[] valueLabels;

	public int[] defaultValues;

	public BbiParam() {
		super();
		this.key = "ParamBBI";
		this.defaultValues = new int[] { 3, 6, 12, 24 };
		this.limitLabels = new String[] {
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT")
		};
		this.valueLabels = new String[] {
			defaults.getProperty("VALUE_NUMBER_1"),
			defaults.getProperty("VALUE_NUMBER_2"),
			defaults.getProperty("VALUE_NUMBER_3"),
			defaults.getProperty("VALUE_NUMBER_4")
		};
		this.values = new int[] { 3, 6, 12, 24 };
	}

	@Override
	public Param copy() {
		BbiParam newPanel = new BbiParam();
		// The new instance starts at its own defaults and then receives this one's current values.
		System.arraycopy(this.values, 0, newPanel.values, 0, this.values.length);
		return newPanel;
	}

	@Override
	public String toJson() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("key", this.getKey());
			JSONArray values = new JSONArray();
			for (int i = 0; i < this.values.length; ++i) {
				values.put(this.values[i]);
			}

			json.put("values", values);
			return json.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	@Override
	public int getInputType(int index) {
		return 1;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public String getValueName(int index) {
		return this.valueLabels[index];
	}

	@Override
	public String[] getChoices(int index) {
		return null;
	}

	@Override
	public boolean isValid(int index) {
		return true;
	}

	@Override
	public int getParamCount() {
		// Fixed at four, matching the lengths of values and valueLabels.
		return 4;
	}

	@Override
	public String getValueText(int index) {
		return String.valueOf(this.values[index]);
	}

	@Override
	public boolean isEditable(int index) {
		return false;
	}

	@Override
	public void readBytes(byte[] data) {
		for (int i = 0; i < this.values.length; ++i) {
			// Reads ints at byte offsets 0, 4, 8 and 12, so data must hold at least 16 bytes.
			this.values[i] = TextRenderer.readIntLe(data, 4 * i);
		}
	}

	@Override
	public void readJson(String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
			JSONArray values = json.getJSONArray("values");

			// More than four JSON entries run past the array and send control to the catch. Fewer
			// entries update only the leading values.
			for (int i = 0; i < values.length(); ++i) {
				this.values[i] = values.getInt(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.values = this.defaultValues;
		}
	}

	@Override
	public void resetToDefaults() {
		// Copies the full length, restoring all four defaults.
		System.arraycopy(this.defaultValues, 0, this.values, 0, this.values.length);
	}

	@Override
	public boolean setValueFromText(int index, String value) {
		try {
			int intValue = Integer.parseInt(value);
			// Accepts 1 to 300 inclusive. "300" is stored, while "301" or text that is not a
			// number returns false and leaves the value unchanged.
			if (1 <= intValue && intValue <= 300) {
				this.values[index] = Integer.parseInt(value);
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void setEnabledAt(int index, boolean enabled) {
		// no-op
	}

}
