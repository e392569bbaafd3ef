/*
 * Holds the moving-average periods for a volume chart: six value slots, six on/off flags and their
 * defaults. getParamCount reports three slots for editing, while reading, writing, copying and
 * resetting cover all six. State moves through a byte layout, through a JSON object with values
 * and selects arrays, or through copy, which builds a new instance.
 */
package indicator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.finance.chart.TextRenderer;

public class VolumeParam extends Param {
    public String[] limitLabels = {
            defaults.getProperty("VALUE_LIMIT_INT"),
            defaults.getProperty("VALUE_LIMIT_INT"),
            defaults.getProperty("VALUE_LIMIT_INT"),
            defaults.getProperty("VALUE_LIMIT_INT"),
            defaults.getProperty("VALUE_LIMIT_INT"),
            defaults.getProperty("VALUE_LIMIT_INT")
    };

    public String[] labels = {
            defaults.getProperty("MA1"),
            defaults.getProperty("MA2"),
            defaults.getProperty("MA3"),
            defaults.getProperty("VALUE_NUMBER_4"),
            defaults.getProperty("VALUE_NUMBER_5"),
            defaults.getProperty("VALUE_NUMBER_6")
    };

    public boolean[] defaultSelects = new boolean[]{true, true, false, false, false, false};
    public int[] defaultValues = new int[]{5, 10, 20, 60, 120, 240};

    public boolean[] selects = new boolean[]{true, true, false, false, false, false};
    public int[] values = new int[]{5, 10, 20, 60, 120, 240};

    private String key = "ParamVolume";


    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getParamCount() {
        // Callers that iterate by this count see only the first three slots.
        return 3;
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
        return true;
    }

    /**
     * Accepts only integers from 1 to 300. Text that fails to parse, or a value outside that
     * range, leaves the slot unchanged and returns false. An index past 5 with an in-range number
     * throws inside the try and also returns false.
     */
    @Override
    public boolean setValueFromText(int index, String text) {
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

    @Override
    public void setEnabledAt(int index, boolean valid) {
        selects[index] = valid;
    }

    @Override
    public boolean isValid(int index) {
        return selects[index];
    }


    /**
     * Layout: one byte per flag, where only 1 means on, then the six values as four-byte ints read
     * by TextRenderer.readIntLe starting at offset 6. Slot 2, for example, starts at 6 + 8 = 14.
     */
    @Override
    public void readBytes(byte[] data) {
        for (int i = 0; i < selects.length; i++) {
            selects[i] = data[i] == 1 ? true : false;
        }

        for (int i = 0; i < values.length; i++) {
            values[i] = TextRenderer.readIntLe(data, selects.length + i * 4);
        }
    }

    /**
     * Arrays are copied by position, so shorter arrays leave the later slots as they were. An
     * entry beyond six throws and lands in the catch below.
     */
    @Override
    public void readJson(String json) {
        try {
            JSONObject rootObj = new JSONObject(json);
            JSONArray array = rootObj.getJSONArray("values");
            for (int i = 0; i < array.length(); i++) {
                values[i] = array.getInt(i);
            }

            array = rootObj.getJSONArray("selects");
            for (int i = 0; i < array.length(); i++) {
                selects[i] = array.getBoolean(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only values falls back, to a copy of the defaultValues array. selects keeps
            // whatever was parsed before the failure.
            values = defaultValues.clone();
        }
    }


    /**
     * Writes the key alongside both arrays; readJson does not read the key back. Any JSON error
     * returns an empty string.
     */
    @Override
    public String toJson() {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("key", getKey());

            JSONArray array2 = new JSONArray();
            for (int i = 0; i < values.length; i++) {
                array2.put(values[i]);
            }
            rootObj.put("values", array2);

            JSONArray array = new JSONArray();
            for (int i = 0; i < selects.length; i++) {
                array.put(selects[i]);
            }

            rootObj.put("selects", array);

            return rootObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public void resetToDefaults() {
        // Copies into the existing arrays, so any reference already held to selects or values sees
        // the reset.
        System.arraycopy(defaultSelects, 0, selects, 0, selects.length);
        System.arraycopy(defaultValues, 0, values, 0, values.length);

    }

    @Override
    public Param copy() {
        // The new instance starts with its own arrays, and only their contents are copied over, so
        // the copy shares no arrays with this one.
        VolumeParam param = new VolumeParam();
        System.arraycopy(selects, 0, param.selects, 0, selects.length);
        System.arraycopy(values, 0, param.values, 0, values.length);
        return param;
    }

}
