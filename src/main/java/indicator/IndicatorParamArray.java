/*
 * Exposes an array of ParamSpec entries as indicator parameters, using each entry's maxValue as
 * the current value and its minValue as the fallback and reset value. Values arrive either from a
 * byte buffer, at four bytes per entry, or from the "values" array of a JSON object, and leave
 * through toJson and getValueText. Every read, reset and text edit writes into the same ParamSpec
 * objects held in entries.
 */
package indicator;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import app.messages.MessageProperties;
import com.drateto.finance.chart.TextRenderer;

public class IndicatorParamArray extends Param {
	private String keyName = "Param"; // NON-NLS

	protected static Properties localizedMessages = MessageProperties.getMessages();

	/**
	 * The array is stored as given, not copied, so the caller's ParamSpec objects are the ones
	 * this instance reads and writes.
	 */
	public IndicatorParamArray(ParamSpec[] entries) {
		this.entries = entries;
	}

	@Override
	public Param copy() {
		// This needs the runtime class to have an accessible no-argument constructor; otherwise it
		// returns null. The copy keeps its own ParamSpec objects and takes over each entry's
		// current value.
		Param params = null;
		try {
			params = (Param) getClass().newInstance();
			for (int i = 0; i < entries.length; i++) {
				params.entries[i].maxValue = entries[i].maxValue;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("key", getKey());

			JSONArray array = new JSONArray();
			for (int i = 0; i < entries.length; i++) {
				array.put(entries[i].maxValue);
			}
			object.put("values", array);
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The input type for an entry is taken from its defaultValue field.
	 */
	@Override
	public int getInputType(int index) {
		return entries[index].defaultValue;
	}

	@Override
	public String getKey() {
		// no key at this level; callers get a NullPointerException
		throw null;
	}

	@Override
	public String getValueName(int index) {
		return entries[index].title;
	}

	@Override
	public String[] getChoices(int index) {
		return entries[index].choices;
	}

	@Override
	public boolean isValid(int index) {
		return true;
	}

	@Override
	public int getParamCount() {
		return entries.length;
	}

	@Override
	public String getValueText(int index) {
		return String.valueOf(entries[index].maxValue);
	}

	@Override
	public boolean isEditable(int index) {
		return false;
	}

	/**
	 * Entry i is read from byte offset i * 4, so the third entry starts at byte 8; if that read
	 * throws for any reason, only that entry falls back to its minValue.
	 */
	@Override
	public void readBytes(byte[] bytes) {
		for (int i = 0; i < entries.length; i++) {
			try {
				entries[i].maxValue = TextRenderer.readIntLe(bytes, i * 4);
			} catch (Exception e) {
				entries[i].maxValue = entries[i].minValue;
			}
		}
	}

	/**
	 * Only as many entries as the JSON array holds are touched, and later entries keep their
	 * values. An item that is not an int resets its entry to minValue, while malformed JSON or a
	 * missing "values" key leaves every entry unchanged.
	 */
	@Override
	public void readJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("values");
			for (int i = 0; i < array.length(); i++) {
				try {
					entries[i].maxValue = array.getInt(i);
				} catch (Exception e) {
					entries[i].maxValue = entries[i].minValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * minValue serves as each entry's default.
	 */
	@Override
	public void resetToDefaults() {
		for (int i = 0; i < entries.length; i++) {
			entries[i].maxValue = entries[i].minValue;
		}
	}

	@Override
	public void setEnabledAt(int index, boolean enabled) {
	}

	/**
	 * Accepts whole numbers from 1 to 300 inclusive: "14" is stored and returns true, while "0",
	 * "301" or "abc" return false and leave the entry unchanged.
	 */
	@Override
	public boolean setValueFromText(int index, String text) {
		boolean z;
		try {
			int number = Integer.parseInt(text);
			if ((1 <= number) && (number <= 300)) {
				entries[index].maxValue = number;
                z = true;
			} else {
                z = false;
			}
		} catch (Exception e) {
			z = false;
		}
		return z;
	}
}
