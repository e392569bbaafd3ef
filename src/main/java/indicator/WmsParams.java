/*
 * Holds two integer settings under the key "ParamWMSR", defaulting to 5 and 10, with labels looked
 * up in the defaults properties. Values are read from a byte buffer or JSON, written as JSON, and
 * set from text within 1 to 300. readBytes, resetToDefaults and setValueFromText change the values
 * array in place; only readJson's failure path replaces it.
 */
package indicator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class WmsParams extends Param {
    private String keyName = "ParamWMSR"; // NON-NLS
    public int[] defaultValues = new int[] { 5, 10 };
    /**
     * Both limit labels use the same property key.
     */
    public String[] limitLabels = new String[] {
            defaults.getProperty("VALUE_LIMIT_INT"),
            defaults.getProperty("VALUE_LIMIT_INT")
    };
    public String[] valueLabels = new String[] {
            defaults.getProperty("VALUE_NUMBER_1"),
            defaults.getProperty("VALUE_NUMBER_2")
    };
    public int[] values = new int[] { 5, 10 };

    /**
     * The copy gets its own array, so edits to it leave this instance unchanged.
     */
    @Override
    public Param copy() {
        WmsParams params = new WmsParams();
        System.arraycopy(values, 0, params.values, 0, values.length);
        return params;
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            object.put("key", getKey());

            for (int i = 0; i < values.length; i++) {
                array.put(values[i]);
            }
            object.put("values", array);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getInputType(int index) {
        return 1;
    }

    @Override
    public String getKey() {
        return keyName;
    }

    @Override
    public String getValueName(int index) {
        return valueLabels[index];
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
        return String.valueOf(values[index]);
    }

    @Override
    public boolean isEditable(int index) {
        return false;
    }

    /**
     * Value i is read from byte offset i * 4, so both values need 8 bytes; unlike
     * IndicatorParamArray there is no fallback, and any exception from the read propagates.
     */
    @Override
    public void readBytes(byte[] bytes) {
        int i = 0;
        while (i < values.length) {
            values[i] = TextRenderer.readIntLe(bytes, i * 4);
            i++;
        }
    }

    /**
     * A JSON array with more than two items throws at the third, and the catch below then replaces
     * every value with the defaults, including any already read.
     */
    @Override
    public void readJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("values");
            for (int i = 0; i < array.length(); i++) {
                values[i] = array.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a parse failure, values becomes a copy of the defaultValues array, so later
            // edits leave the defaults untouched.
            values = defaultValues.clone();
        }
    }

    @Override
    public void resetToDefaults() {
        // Copies into the existing array, so anything holding a reference to values sees the
        // reset.
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public void setEnabledAt(int index, boolean enabled) {
    }

    /**
     * Accepts whole numbers from 1 to 300 inclusive; anything else returns false and leaves the
     * value unchanged.
     */
    @Override
    public boolean setValueFromText(int index, String text) {
        boolean z;
        try {
            int number = Integer.parseInt(text);
            if ((1 <= number) && (number <= 300)) {
               values[index] = number;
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
