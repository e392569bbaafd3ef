/*
 * Holds two integer settings in values, labeled from defaults, and moves them to and from JSON,
 * bytes and text input. readJson and readBytes overwrite values in place, and resetToDefaults
 * copies defaultValues back. setValueFromText accepts only whole numbers from 1 to 300.
 */
package indicator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class RsiParam extends Param {
    /**
     * Reference values for resetToDefaults and the readJson fallback; it needs at least as many
     * entries as values.
     */
    public int[] defaultValues = {5, 10};
    private String keyName = "ParamRSI";
    public String[] limitLabels = {defaults.getProperty("VALUE_LIMIT_INT"), defaults.getProperty("VALUE_LIMIT_INT")};
    public String[] labels = {defaults.getProperty("RSI1"), defaults.getProperty("RSI2")};
    public int[] values = {5, 10};

    public RsiParam() {
    }

    @Override
    public Param copy() {
        // Only values is copied; labels and the other arrays come from the new object's
        // initializers.
        RsiParam copy = new RsiParam();
        System.arraycopy(this.values, 0, copy.values, 0, this.values.length);
        return copy;
    }

    @Override
    public String toJson() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("key", this.getKey());
            JSONArray array = new JSONArray();
            // With the defaults this produces {"key":"ParamRSI","values":[5,10]}; any exception
            // while building returns "".
            for (int i = 0; i < this.values.length; i++) {
                array.put(this.values[i]);
            }
            object.put("values", array);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return object.toString();
    }

    @Override
    public int getInputType(int valueType) {
        return 1;
    }

    @Override
    public String getKey() {
        return this.keyName;
    }

    @Override
    public String getValueName(int valueType) {
        return this.labels[valueType];
    }

    @Override
    public String[] getChoices(int valueType) {
        return null;
    }

    @Override
    public boolean isValid(int valueType) {
        return true;
    }

    @Override
    public int getParamCount() {
        return 2;
    }

    @Override
    public String getValueText(int valueType) {
        return String.valueOf(this.values[valueType]);
    }

    @Override
    public boolean isEditable(int valueType) {
        return false;
    }

    @Override
    public void readBytes(byte[] bytes) {
        // Each value is read by TextRenderer.readIntLe at offset i*4, so bytes is laid out in
        // 4-byte slots, 8 bytes for two values.
        for (int i = 0; i < values.length; i++) {
            values[i] = TextRenderer.readIntLe(bytes, i * 4);
        }
    }

    @Override
    public void readJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("values");
            // A JSON array longer than values throws inside the loop and lands in the catch, which
            // restores the defaults; a shorter one leaves the remaining entries unchanged.
            for (int i = 0; i < array.length(); i++) {
                this.values[i] = array.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This assigns a copy of defaultValues, so later writes to values leave the defaults
            // as they are.
            values = defaultValues.clone();
        }
    }

    @Override
    public void resetToDefaults() {
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public void setEnabledAt(int valueType, boolean enabled) {
    }

    @Override
    public boolean setValueFromText(int valueType, String text) {
        boolean accepted = false;
        try {
            int value = Integer.valueOf(text).intValue();
            // Accepts 1 to 300 inclusive; anything else, or text that does not parse, returns
            // false and leaves the value unchanged.
            if (1 <= value) {
                if (value <= 300) {
                    values[valueType] = value;
                    accepted = true;
                }
            }
        } catch (Exception e) {
        }
        return accepted;
    }
}
