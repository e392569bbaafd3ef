/*
 * Holds one period setting with default 14. It is declared once as a ParamSpec for the parent and
 * again in its own public arrays, and it is identified by the "ParamEOM" key.
 */
package indicator;

public class EomParam extends IndicatorParamArray {
	private String key;
	public int[] defaultPeriods;
	public String[] limitLabels;
	public String[] numberLabels;
	public int[] periods;

	public EomParam() {
		super(new ParamSpec[]{
				new ParamSpec(1, defaults.getProperty("VALUE_NUMBER_1"), 14, 14)
		});
		key = "ParamEOM";
		defaultPeriods = new int[]{14};
		limitLabels = new String[]{defaults.getProperty("VALUE_LIMIT_INT")};
		numberLabels = new String[]{defaults.getProperty("VALUE_NUMBER_1")};
		periods = new int[]{14};
	}

	@Override
	public String getKey() {
		return key;
	}
}
