/*
 * Passes four ParamSpec entries, named by the VALUE_NUMBER_1 to VALUE_NUMBER_4 properties and
 * built with 3, 6, 12 and 24, to IndicatorParamArray under its own key.
 */
package indicator;

public class CciParams extends IndicatorParamArray
{
	private String key = "ParamCCI";
	
	public CciParams() 
	{ 
		super(new Param.ParamSpec[]{ 
				new Param.ParamSpec(1,defaults.getProperty("VALUE_NUMBER_1"),3,3),
				new Param.ParamSpec(1,defaults.getProperty("VALUE_NUMBER_2"),6,6),
				new Param.ParamSpec(1,defaults.getProperty("VALUE_NUMBER_3"),12,12),
				new Param.ParamSpec(1,defaults.getProperty("VALUE_NUMBER_4"),24,24) 
		}); 
	}
	
	@Override
	public String getKey()
	{
		return key;
	}
}
