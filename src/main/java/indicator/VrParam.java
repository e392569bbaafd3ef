/*
 * Holds two integer periods for a VR chart, defaulting to 13 and 26, with load, save, reset and
 * copy paths shaped like the other param classes. Both entries are reported as not editable and
 * always enabled, and there are no on/off flags.
 */
package indicator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class VrParam extends Param {
    /**
     * Param.defaults is written out in full because the int[] field named defaults below hides the
     * inherited name inside this class.
     */
    public String[] limits = {
            Param.defaults.getProperty("VALUE_LIMIT_INT"),
            Param.defaults.getProperty("VALUE_LIMIT_INT")
    };

    public String[] labels = {
            Param.defaults.getProperty("VALUE_NUMBER_1"),
            Param.defaults.getProperty("VALUE_NUMBER_2")
    };

    public int[] defaults = new int[]{13, 26};
    public int[] values = new int[]{13, 26};

    private String key = "ParamVR";


    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getParamCount() {
        return 2;
    }

    @Override
    public String getValueName(int index) {
        return labels[index];
    }

    @Override
    public String getValueText(int index) {
        return String.valueOf(values[index]);
    }

    @Override
    public int getInputType(int index) {
        return 1;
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
    public boolean setValueFromText(int index, String text) {
        // Same rule as the other params: only integers from 1 to 300 are stored, and bad text or
        // an out-of-range value returns false.
        boolean result = false;
        try {
            int v = Integer.parseInt(text);
            if (1 <= v && v <= 300) {
                values[index] = Integer.parseInt(text);
                result = true;
            }
        } catch (Exception x) {
        }
        return result;
    }

    /**
     * With no flags to change this does nothing, and isValid reports every slot as enabled.
     */
    @Override
    public void setEnabledAt(int index, boolean valid) {
    }

    @Override
    public boolean isValid(int index) {
        return true;
    }


    /**
     * Two four-byte ints back to back at offsets 0 and 4, with no flag bytes before them.
     */
    @Override
    public void readBytes(byte[] data) {
        for (int i = 0; i < values.length; i++) {
            values[i] = TextRenderer.readIntLe(data, i * 4);
        }
    }

    @Override
    public void readJson(String json) {
        // Copies by position like the other params; a longer array throws and the catch falls back
        // to the defaults.
        try {
            JSONObject rootObj = new JSONObject(json);
            JSONArray array = rootObj.getJSONArray("values");
            for (int i = 0; i < array.length(); i++) {
                values[i] = array.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // values now holds a copy of defaults, so later edits leave defaults as they are.
            values = defaults.clone();
        }
    }


    @Override
    public String toJson() {
        try {
            JSONObject rootObj = new JSONObject();

            JSONArray array2 = new JSONArray();
            rootObj.put("key", getKey());

            for (int i = 0; i < values.length; i++) {
                array2.put(values[i]);
            }

            rootObj.put("values", array2);
            return rootObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void resetToDefaults() {
        // Writes the defaults into the existing values array rather than replacing it.
        System.arraycopy(defaults, 0, values, 0, values.length);

    }

    @Override
    public Param copy() {
        VrParam param = new VrParam();
        System.arraycopy(values, 0, param.values, 0, values.length);
        return param;
    }

}
