/*
 * Holds two integer periods, starting at 13 and 26, for an indicator settings entry, with display
 * names and limits read from Param.defaults. Text input, JSON, a byte buffer and reset all write
 * into the periods array in place. The one exception is readJson, which replaces it with a fresh
 * copy of defaults when parsing fails.
 */
package indicator;

import com.drateto.finance.chart.TextRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrParams extends Param
{
	private String key = "ParamBR";

	/**
	 * Values restored by resetToDefaults and by a failed readJson.
	 */
	public int[] defaults = new int[] { 13, 26 };
	public String[] limitValues = new String[] { Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT") };
	public String[] numberValues = new String[] { Param.defaults.getProperty("VALUE_NUMBER_1"), Param.defaults.getProperty("VALUE_NUMBER_2") };

	public int[] periods = new int[] { 13, 26 };

	@Override
	public Param copy()
	{
		// Only periods is copied; the other arrays come from the new instance's own initialisers.
		BrParams params = new BrParams();
		System.arraycopy(periods, 0, params.periods, 0, periods.length);
		return params;
	}

	@Override
	public String toJson()
	{
		JSONObject json = null;
		try
		{
			// With the default periods this yields a key entry plus "values": [13, 26]; any
			// exception returns an empty string instead.
			json = new JSONObject();
			json.put("key", getKey());
			
			JSONArray values = new JSONArray();
			int length = periods.length;
			for (int i=0; i<length; i++)
				values.put(periods[i]);
			
			json.put("values", values);
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return "";
		}
		return json.toString();
	}
	
	@Override
	public int getInputType(int index)
	{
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
		return numberValues[index];
	}

	@Override
	public String[] getChoices(int index)
	{
		return null;
	}

	@Override
	public boolean isValid(int index)
	{
		return true;
	}

	@Override
	public int getParamCount()
	{
		return 2;
	}

	@Override
	public String getValueText(int index)
	{
		return String.valueOf(periods[index]);
	}

	@Override
	public boolean isEditable(int index)
	{
		return false;
	}

	@Override
	public void setEnabledAt(int index, boolean check)
	{
	}

	@Override
	public void readBytes(byte[] buffer)
	{
		// Reads one int per four-byte offset, so two periods need at least 8 bytes.
		for (int i=0; i<periods.length; i++)
			periods[i] = TextRenderer.readIntLe(buffer, i * 4);
	}

	@Override
	public void readJson(String json)
	{
		try
		{
			JSONObject object = new JSONObject(json);
			JSONArray values = object.getJSONArray("values");
		    // A values array longer than periods throws out of bounds, which ends in the catch and
		    // the defaults.
		    for (int i=0; i<values.length(); i++)
		    	periods[i] = values.getInt(i);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			// From here periods is a copy of defaults, so later edits leave defaults as they
			// are.
			periods = defaults.clone();
		}
	}

	@Override
	public void resetToDefaults() 
	{
		// Copies exactly two entries, matching getParamCount.
		System.arraycopy(defaults, 0, periods, 0, 2);
	}

	@Override
	public boolean setValueFromText(int index, String text)
	{
		try
		{
			int temp = Integer.parseInt(text);
			// Accepts 1 to 300 inclusive; "0", "301" or non-numeric text returns false and leaves
			// periods unchanged.
			if (1 <= temp && temp <= 300)
			{
				periods[index] = Integer.parseInt(text);
				return true;
			}
		}catch(Exception ex)
		{
		}

		return false;
	}
}
