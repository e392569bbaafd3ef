/*
 * Holds one selectable setting for the chart parameter framework: a string picked from a fixed
 * list of seven numeric choices, starting at and falling back to "1000". The value is written to
 * and read from JSON, with the key under "key" and the value under "values", or read from UTF-8
 * bytes. setValueFromText accepts only a listed choice.
 */
package app.chart.indicator;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import indicator.Param;

public class BigPlayerHoldRatioParam extends Param {

	private String paramKey = "BigPlayerHoldRatioParam";
	
	/**
	 * Only index 0 exists in these arrays, so the getters that index them throw for any charIdx
	 * other than 0. getInputType reads minSizes and getValueOffset reads maxSizes.
	 */
	public int[] minSizes = { 4 };
	public int[] maxSizes = { 4 };
	
	public String[][] options = new String[][] {
			  new String[] { "1000", "800", "600", "400", "100", "50", "30" }
			};
	
	public String[] labels = new String[] {
			""
			};
	
	public String[] settingNames = new String[] {
			Param.defaults.getProperty("BigPlayerHoldRatioSetting")
			};

	public String value = "1000";
	
	public String defaultValue = "1000";
	
	public BigPlayerHoldRatioParam()
	{
		this.minIndex = -1;
	}
	
	public BigPlayerHoldRatioParam(int minIndex) 
	{
		this.minIndex = minIndex;
	}

	@Override
	public Param copy() {
		// Only minIndex and value carry over; the arrays come from the new instance's own field
		// initializers.
		BigPlayerHoldRatioParam  sp = new BigPlayerHoldRatioParam(this.minIndex);
		sp.value = value;
		return sp;
	}
	
	@Override
	public String toJson()
	{
		try
		{
			JSONObject jobj = new JSONObject();
			jobj.put("key", paramKey);
			jobj.put("values", value);
			
			return jobj.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		
		return "";
	}

	@Override
	public int getInputType(int charIdx) {
		return minSizes[charIdx];
	}

	@Override
	public int getValueOffset(int charIdx) {
		return maxSizes[charIdx];
	}
	
	@Override
	public String getKey()
	{
		return paramKey;
	}

	@Override
	public String getValueName(int charIdx) {
		return settingNames[charIdx];
	}

	@Override
	public String[] getChoices(int charIdx) {
		return options[charIdx];
	}

	@Override
	public boolean isValid(int charIdx) {
		return true;
	}

	@Override
	public int getParamCount() {
		return 1;
	}


	@Override
	public String getValueText(int charIdx) {
		return value;
	}

	@Override
	public boolean isEditable(int charIdx) {
		return false;
	}


	@Override
	public void readBytes(byte[] data) {
		try
		{
			// The bytes become the value with no check against options, so any text can land here.
			value = new String(data, "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			
			value = defaultValue;
		}
		
	}

	@Override
	public void readJson(String jsonStr) {
		try
		{
			JSONObject jobj = new JSONObject(jsonStr);
			// A missing "values" key or malformed JSON lands in the catch and resets the value to
			// "1000".
			value = jobj.getString("values");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			value = defaultValue;
		}
	}

	@Override
	public void resetToDefaults() {
		value = defaultValue;
	}

	@Override
	public void setEnabledAt(int charIdx, boolean enabled) {

	}

	@Override
	public boolean setValueFromText(int charIdx, String text) {
		boolean isSuccess = false;
		
		try
		{
			// For example, "600" matches, is stored and returns true, while "700" matches nothing
			// and resets value to "1000" with false. A charIdx other than 0 throws, which is
			// swallowed, so the method returns false and leaves value unchanged.
			for (int i = 0; i < options[charIdx].length; i++){
				if (options[charIdx][i].equals(text)){
					value = text;
				    isSuccess = true;
				    break;
				}
			}

			if (!isSuccess) 
			{
				value = defaultValue;
			}

			return isSuccess;
		}
		catch(Exception ex)
		{
			
		}

		return isSuccess;
	}

}
