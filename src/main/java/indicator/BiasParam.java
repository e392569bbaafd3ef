/*
 * Holds three integer periods, defaulting to 5, 10 and 20, together with display labels and limit
 * strings read from Param.defaults. The periods can be filled from a byte buffer, from a JSON
 * object whose "values" array lists them, or from text typed per index. They are written back out
 * as JSON along with the key. Every reader writes into the periods array, and resetToDefaults
 * restores it from defaultPeriods.
 */
package indicator;

import com.drateto.finance.chart.TextRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiasParam extends Param {
    /**
     * Changed in place by readBytes, readJson, setValueFromText and resetToDefaults; getParamCount
     * reports 3 whatever its length.
     */
    public int[] periods;
    public String[] valueLabels;
    public String[] valueLimits;
    public int[] defaultPeriods;
    private String key;

    public BiasParam() {
        key = "ParamBIAS";
        defaultPeriods = new int[]{5, 10, 20};
        valueLimits = new String[]{Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT")};
        valueLabels = new String[]{Param.defaults.getProperty("VALUE_NUMBER_1"), Param.defaults.getProperty("VALUE_NUMBER_2"), Param.defaults.getProperty("VALUE_NUMBER_3")};
        periods = new int[]{5, 10, 20};
    }

    @Override
    public Param copy() {
        // The new instance starts from the constructor's defaults, and then only periods is copied
        // over.
        BiasParam newP = new BiasParam();
        System.arraycopy(periods, 0, newP.periods, 0, periods.length);
        return newP;
    }

    @Override
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // For the defaults this produces an object with key "ParamBIAS" and values [5,10,20].
            json.put("key", getKey());

            JSONArray array = new JSONArray();
            for (int i = 0; i < periods.length; ++i) {

                array.put(periods[i]);
            }
            json.put("values", array);
            return json.toString();
        } catch (Exception E) {
            E.printStackTrace();
        }

        // An empty string is returned only when building the JSON throws.
        return "";
    }

    @Override
    public int getInputType(int index) {
        return 1;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getParamCount() {
        return 3;
    }

    @Override
    public String getValueName(int index) {
        return valueLabels[index];
    }

    @Override
    public String getValueText(int index) {
        return String.valueOf(periods[index]);
    }

    @Override
    public String[] getChoices(int index) {
        return null;
    }

    @Override
    public boolean isEditable(int index) {
        return false;
    }

    @Override
    public boolean isValid(int index) {
        return true;
    }

    @Override
    public void readBytes(byte[] data) {
        // Each period takes 4 bytes, so period i starts at byte offset i * 4 (0, 4, 8).
        for (int i = 0; i < periods.length; ++i) {
            periods[i] = TextRenderer.readIntLe(data, i * 4);
        }
    }

    @Override
    public void readJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray array = json.getJSONArray("values");
            // Entries are copied by position. A shorter array leaves the remaining periods
            // unchanged. A longer one throws inside the loop and ends in the catch.
            for (int i = 0; i < array.length(); ++i) {
                periods[i] = array.getInt(i);
            }
        } catch (Exception E) {
            E.printStackTrace();
            // This makes periods a copy of defaultPeriods, so later edits leave the defaults as
            // they are.
            periods = defaultPeriods.clone();
        }
    }

    @Override
    public void setEnabledAt(int index, boolean enabled) {
    }

    @Override
    public boolean setValueFromText(int index, String text) {
        try {
            int newValue = Integer.parseInt(text);
            // Only whole numbers from 1 to 300 inclusive are accepted. "0", "301" or text that
            // does not parse return false and leave the period unchanged.
            if (newValue >= 1 && newValue <= 300) {
                periods[index] = newValue;
                return true;
            }
        } catch (Exception E) {
        }

        return false;
    }

    @Override
    public void resetToDefaults() {
        // Copies the defaults element by element into the existing array rather than replacing it,
        // so any holder of the periods reference sees the reset values.
        System.arraycopy(defaultPeriods, 0, periods, 0, periods.length);
    }
}
