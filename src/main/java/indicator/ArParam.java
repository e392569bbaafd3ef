/*
 * Holds two integer settings, defaulting to 13 and 26, each with a localized name, and moves them
 * between JSON text, a byte buffer and text input. Callers read and edit the values array through
 * the index-based accessors. copy, resetToDefaults and readJson duplicate or restore that array.
 */
package indicator;

import app.messages.MessageProperties;

import com.drateto.finance.chart.TextRenderer;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArParam extends Param {

	private String key;

	public int[] values;

	public String[] limitLabels;

	public String[] valueLabels;

	private Properties props;

	public int[] defaultValues;

	public ArParam() {
		super();
		this.key = "ParamAR";
		this.defaultValues = new int[] { 13, 26 };
		// Labels are looked up in the shared message properties, so a missing key leaves a null
		// entry.
		this.props = MessageProperties.getMessages();
		this.limitLabels = new String[] {
			this.props.getProperty("VALUE_LIMIT_INT"),
			this.props.getProperty("VALUE_LIMIT_INT")
		};
		this.valueLabels = new String[] {
			this.props.getProperty("VALUE_NUMBER_1"),
			this.props.getProperty("VALUE_NUMBER_2")
		};
		this.values = new int[] { 13, 26 };
	}


	@Override
	public Param copy() {
		ArParam newPanel = new ArParam();
		// The new instance starts with its own default arrays, and only the current values are
		// copied in, so the copy and this object never share the values array.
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

	@Override
	public void readBytes(byte[] data) {
		for (int i = 0; i < this.values.length; ++i) {
			// Each value is an int read at byte offset 4*i, so data must hold at least 8 bytes.
			this.values[i] = TextRenderer.readIntLe(data, 4 * i);
		}
	}

	@Override
	public void readJson(String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
			JSONArray values = json.getJSONArray("values");

			// A shorter JSON array updates only the leading values. A longer one runs past values
			// and ends in the catch, which replaces every value with the defaults.
			for (int i = 0; i < values.length(); ++i) {
				this.values[i] = values.getInt(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// This takes a copy of defaultValues, so later edits leave the defaults as they are.
			this.values = defaultValues.clone();
		}
	}

	@Override
	public void resetToDefaults() {
		// Copies exactly two entries, the same count that getParamCount reports.
		System.arraycopy(this.defaultValues, 0, this.values, 0, 2);
	}

	@Override
	public boolean setValueFromText(int index, String value) {
		try {
			int intValue = Integer.parseInt(value);
			// Only 1 to 300 is accepted. For example "0", "301" or "abc" return false and leave
			// the stored value unchanged.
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
