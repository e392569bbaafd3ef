/*
 * Holds two integer settings labelled MTM and MA, both defaulting to 10, and moves them between
 * editor text, a JSON string and a byte array. setValueFromText only accepts values from 1 to 300,
 * while the JSON and byte readers store whatever they find.
 */
package indicator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class MtmParams extends Param {
	private String paramName = "ParamMTM";
	/**
	 * Source for both resetToDefaults and the readJson failure path.
	 */
	public int[] defaultValues = { 10, 10 };
	public String[] limitStrings = { defaults.getProperty("VALUE_LIMIT_INT"), defaults.getProperty("VALUE_LIMIT_INT") };
	public String[] labels = { "MTM", "MA" };
	public int[] values = { 10, 10 };

	/**
	 * The copy starts from its own defaults and takes only the current values; its other arrays
	 * are its own.
	 */
	@Override
	public Param copy() {
		MtmParams copy = new MtmParams();
		System.arraycopy(this.values, 0, copy.values, 0, this.values.length);
		return copy;
	}

	/**
	 * Produces an object such as {"key":"ParamMTM","values":[10,10]}; returns an empty string if
	 * building it throws.
	 */
	@Override
	public String toJson() {
		try {
			JSONObject o = new JSONObject();
			o.put("key", getKey());

			JSONArray arr = new JSONArray();
			for (int i = 0; i < this.values.length; i++) {
				arr.put(this.values[i]);
			}

			o.put("values", arr);

			return o.toString();
		} catch (Exception error) {
			error.printStackTrace();

			return "";
		}
	}

	@Override
	public int getInputType(int index) {
		return 1;
	}

	@Override
	public String getKey() {
		return paramName;
	}

	@Override
	public String getValueName(int index) {
		return labels[index];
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
		return 2;
	}

	@Override
	public String getValueText(int index) {
		return String.valueOf(this.values[index]);
	}

	@Override
	public boolean isEditable(int index) {
		return false;
	}

	/**
	 * Reads one int from each 4-byte slot, offsets 0 and 4, so the array needs at least 8 bytes.
	 */
	@Override
	public void readBytes(byte[] bytes) {
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = TextRenderer.readIntLe(bytes, i * 4);
		}
	}

	/**
	 * Copies the values array entry by entry; a shorter array leaves later entries as they were,
	 * while a parse error or more than two entries sends control to the catch, which swaps in a
	 * fresh copy of the defaults.
	 */
	@Override
	public void readJson(String source) {
		try {
			JSONObject o = new JSONObject(source);
			JSONArray arr = o.getJSONArray("values");
			for (int i = 0; i < arr.length(); i++) {
				this.values[i] = arr.getInt(i);
			}
		} catch (Exception error) {
			error.printStackTrace();
			this.values = defaultValues.clone();
		}
	}

	/**
	 * Overwrites the current array in place, whereas the readJson failure path replaces the array
	 * object.
	 */
	@Override
	public void resetToDefaults() {
		System.arraycopy(this.defaultValues, 0, this.values, 0, this.values.length);
	}

	@Override
	public void setEnabledAt(int index, boolean value) {
	}

	/**
	 * Accepts only integers from 1 to 300: "0", "301" or "abc" return false and leave the value
	 * unchanged, and an out-of-range index is caught and also yields false.
	 */
	@Override
	public boolean setValueFromText(int index, String value) {
		boolean success = false;
		try {
			int v = Integer.parseInt(value);
			if (1 <= v && v <= 300) {
				this.values[index] = Integer.parseInt(value);
				success = true;
			}
		} catch (Exception error) {
		}

		return success;
	}

}
