/*
 * Parameter set with one ParamSpec, built from the VALUE_NUMBER label and 12, 12, and keyed
 * "ParamROC".
 */
package indicator;

public class RocParam extends IndicatorParamArray {
    private String key = "ParamROC";

    public RocParam() {
        super(new ParamSpec[]{new ParamSpec(1, defaults.getProperty("VALUE_NUMBER"), 12, 12)});
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
