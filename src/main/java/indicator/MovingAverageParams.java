/*
 * Holds six moving-average periods, each with an on/off flag, and moves them between JSON, a byte
 * layout and text input. enabled and values are the live settings. selects and defaultValues are
 * the defaults that resetToDefaults copies back. setValueFromText accepts only whole numbers from
 * 1 to 300, while readJson and readBytes store what they read without that check.
 */
package indicator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class MovingAverageParams extends Param
{
	private String key = "ParamSMA";
	public boolean[] selects = new boolean[] { true, true, true, false, false, false };
	public int[] defaultValues = new int[] { 5, 10, 20, 60, 120, 240 };
	public String[] valueLimits = new String[] { defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT"),
			defaults.getProperty("VALUE_LIMIT_INT") };
	public String[] labels = new String[] { defaults.getProperty("VALUE_NUMBER_1"),
			defaults.getProperty("VALUE_NUMBER_2"),
			defaults.getProperty("VALUE_NUMBER_3"),
			defaults.getProperty("VALUE_NUMBER_4"),
			defaults.getProperty("VALUE_NUMBER_5"),
			defaults.getProperty("VALUE_NUMBER_6") };
	public boolean[] enabled = new boolean[] { true, true, true, false, false, false };
	public int[] values = new int[] { 5, 10, 20, 60, 120, 240 };

	@Override
	public Param copy()
	{
		// Only enabled and values are carried over; the other arrays come from the new instance's
		// initializers.
		MovingAverageParams other = new MovingAverageParams();
		System.arraycopy(enabled, 0, other.enabled, 0, enabled.length);
		System.arraycopy(values, 0, other.values, 0, values.length);
		return other;
	}

	@Override
	public String toJson()
	{
		try
		{
			JSONObject json = new JSONObject();
			// Output shape: the key, then values as numbers and selects as booleans, each in slot
			// order.
			json.put("key", getKey());

			JSONArray values = new JSONArray();
			for (int i = 0; i < this.values.length; i++)
			{
				values.put(this.values[i]);
			}
			json.put("values", values);

			JSONArray selects = new JSONArray();
			for (int i = 0; i < this.enabled.length; i++)
			{
				selects.put(enabled[i]);
			}
			json.put("selects", selects);
			return json.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// An empty string means building the JSON failed.
		return "";
	}

	@Override
	public int getInputType(int index)
	{
		// All six slots report the same input type, whatever the index.
		return 1;
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public String getValueName(int index)
	{
		return labels[index];
	}

	@Override
	public String[] getChoices(int index)
	{
		return null;
	}

	@Override
	public boolean isValid(int index)
	{
		return enabled[index];
	}

	@Override
	public int getParamCount()
	{
		return 6;
	}

	@Override
	public String getValueText(int index)
	{
		return String.valueOf(values[index]);
	}

	@Override
	public boolean isEditable(int index)
	{
		return true;
	}

	@Override
	public void setEnabledAt(int index, boolean enabled)
	{
		this.enabled[index] = enabled;
	}

	@Override
	public boolean setValueFromText(int index, String value)
	{
		boolean valid = false;
		try
		{
			int val = Integer.parseInt(value);
			// Example: "300" is stored, while "0" and "301" are rejected. "abc" fails to parse and
			// is caught. Each rejected case returns false and leaves values unchanged.
			if (1 <= val && val <= 300)
			{
				values[index] = Integer.parseInt(value);
				valid = true;
			}
		}
		catch (Exception ex)
		{
			// nop
		}
		return valid;
	}

	@Override
	public void readBytes(byte[] data)
	{
		// Layout: one flag byte per slot, where only 1 means enabled, then six four-byte ints read
		// by readIntLe from offset 6. Value i sits at 6 + 4*i, so the buffer needs 30 bytes.
		for (int i = 0; i < enabled.length; i++)
		{
			enabled[i] = data[i] == 1 ? true : false;
		}

		for (int i = 0; i < values.length; i++)
		{
			values[i] = TextRenderer.readIntLe(data, enabled.length + 4 * i);
		}
	}

	@Override
	public void readJson(String json)
	{
		try
		{
			JSONObject jobj = new JSONObject(json);
			JSONArray ja = jobj.getJSONArray("values");
			// Arrays are applied slot by slot. A shorter array leaves the remaining slots as they
			// were, and a longer one throws once it runs past six.
			for (int i = 0; i < ja.length(); i++)
			{
				values[i] = ja.getInt(i);
			}
			JSONArray ja2 = jobj.getJSONArray("selects");
			for (int i = 0; i < ja2.length(); i++)
			{
				enabled[i] = ja2.getBoolean(i);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Only values fall back to defaults; enabled keeps whatever state it had reached
			// before the exception.
			System.arraycopy(defaultValues, 0, values, 0, values.length);
		}
	}

	@Override
	public void resetToDefaults()
	{
		System.arraycopy(selects, 0, enabled, 0, enabled.length);
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}
}
