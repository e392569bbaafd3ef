/*
 * Holds the single step factor for a SAR indicator, bounded to 0.01–0.10 with a default of 0.02.
 * It loads and saves the factor as JSON or raw float bits, and shows it to the parameter editor as
 * one read-only slot.
 */
package indicator;

import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class SarParams extends Param
{
	private String key = "ParamSAR";
	/**
	 * The input type for slot 0, as returned by getInputType.
	 */
	public int[] intValues = new int[] { 2 };
	public float factor = 0.02f;
	public float defaultFactor = 0.02f;
	public float minFactor = 0.01f;
	public float maxFactor = 0.10f;
	public String[] valueLimits = new String[] { defaults.getProperty("VALUE_LIMIT_DOT") };
	public String[] reasons = new String[] { defaults.getProperty("QUICKEN_REASON") };

	@Override
	public Param copy()
	{
		SarParams other = new SarParams();
		// Only factor is copied; the bounds and default come from the new instance's initializers.
		other.factor = factor;
		return other;
	}

	@Override
	public String toJson()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("key", getKey());
			json.put("factor", factor);
			return json.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return "";
	}

	@Override
	public int getInputType(int index)
	{
		return intValues[index];
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public String getValueName(int index)
	{
		return reasons[index];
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
		return 1;
	}

	@Override
	public String getValueText(int index)
	{
		// Shown with two decimals, so the default reads as 0.02.
		return String.format("%.2f", factor);
	}

	@Override
	public boolean isEditable(int index)
	{
		return false;
	}

	@Override
	public void setEnabledAt(int index, boolean enabled)
	{
	}

	@Override
	public boolean setValueFromText(int index, String value)
	{
		boolean valid = false;
		try
		{
			float v = Float.parseFloat(value);
			// Both ends are inclusive. "0.1" parses to the same float as maxFactor and is
			// accepted, while "0.11" is rejected.
			if (minFactor <= v && v <= maxFactor)
			{
				factor = v;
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
		// An 8-byte buffer holds the float bits at offset 4; any other length is read from offset
		// 0. Unlike setValueFromText, no range check is applied here.
		if (data.length == 8)
		{
			factor = Float.intBitsToFloat(TextRenderer.readIntLe(data, 4));
		}
		else
		{
			factor = Float.intBitsToFloat(TextRenderer.readIntLe(data, 0));
		}
	}

	@Override
	public void readJson(String json)
	{
		try
		{
			JSONObject jobj = new JSONObject(json);
			// A missing or non-numeric factor throws, and the catch falls back to defaultFactor.
			factor = (float) jobj.getDouble("factor");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			factor = defaultFactor;
		}
	}

	@Override
	public void resetToDefaults()
	{
		factor = defaultFactor;
	}
}
