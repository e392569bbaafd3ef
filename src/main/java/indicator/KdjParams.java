/*
 * Holds the four integer settings of the KDJ indicator: three periods, and a fourth value whose
 * two choice labels, returned by getChoices(3), name the formula for J. It converts them to and
 * from text, JSON keyed "ParamKDJ" and a binary block of four bytes per value. values is the live
 * array, refilled from defaultValues on reset or when readJson fails. setValueFromText
 * range-checks only the three periods.
 */
package indicator;

import com.drateto.finance.chart.TextRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

public class KdjParams extends Param {
    private String key = "ParamKDJ";

    public int[] minValues;
    public int[] defaultValues;
    public String[] limitLabels;
    public String[] labels;
    public int[] values;

    /**
     * Choice lists per position; only position 3 has entries, and the others are empty arrays
     * rather than null.
     */
    public String[][] optionLabels;

    public KdjParams () {
        // getInputType reports 1 for the three periods and 0 for the option.
        this.minValues = new int[] { 1, 1, 1, 0 };
        this.defaultValues = new int[] { 9, 3, 3, 0 };
        this.limitLabels = new String[] { Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT"), "" };
        this.labels = new String[] {
                Param.defaults.getProperty("VALUE_CYCLE"),
                Param.defaults.getProperty("RSVT"),
                Param.defaults.getProperty("KT"),
                Param.defaults.getProperty("VALUE_CALCULATE") };
        // Defaults 9, 3, 3 and option 0, held in a separate array from defaultValues.
        this.values = new int[] { 9, 3, 3, 0 };

        this.optionLabels = new String[][] {
            new String[] {},
            new String[] {},
            new String[] {},
            new String[] { "J=3K-2D", "J=3D-2K" }
        };
    }

    @Override
    public Param copy() {
        // Only values is copied; labels and options are rebuilt by the constructor.
        KdjParams param = new KdjParams();
        System.arraycopy(this.values, 0, param.values, 0, this.values.length);
        return param;
    }

    @Override
    public String toJson() {
        JSONObject object = null;
        JSONArray values = null;

        try {
            object = new JSONObject();
            object.put("key", this.getKey());

            values = new JSONArray();
            for (int i = 0; i < this.values.length; ++i) {
                values.put(this.values[i]);
            }
            object.put("values", values);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception yields an empty string.
            return "";
        }
        return object.toString();
    }

    @Override
    public int getInputType(int pos) {
        return this.minValues[pos];
    }

    @Override
    public void resetToDefaults() {
        // Copies into the existing array rather than replacing it.
        System.arraycopy(this.defaultValues, 0, this.values , 0, this.values.length);
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getValueName(int pos) {
        return this.labels[pos];
    }

    @Override
    public String[] getChoices(int pos) {
        // Returns the stored array itself, so a caller that edits it changes this object's labels.
        return this.optionLabels[pos];
    }

    @Override
    public boolean isValid(int pos) {
        return true;
    }

    @Override
    public int getParamCount() {
        return 4;
    }

    @Override
    public String getValueText(int pos) {
        return String.valueOf(this.values[pos]);
    }

    /**
     * Positions 0 to 2 take an integer in 1..300, while position 3 takes any integer, so "2" or
     * "-1" is stored there but "0" at position 1 is rejected. Unparseable text returns false and
     * keeps the old value.
     */
    @Override
    public boolean setValueFromText(int pos, String value) {
        boolean result = false;
        int tmpValue = 0;

        do {
            try {
                tmpValue = Integer.parseInt(value);
                if (pos != 3 && (1 <= tmpValue && tmpValue <= 300)) {
                    this.values[pos] = tmpValue;
                    result = true;
                    break;
                } else if (pos == 3) {
                    this.values[pos] = tmpValue;
                    result = true;
                    break;
                }
            } catch (Exception ex) {
            }
            result = false;
        } while (false);

        return result;
    }

    @Override
    public boolean isEditable(int pos) {
        return false;
    }

    @Override
    public void setEnabledAt(int pos, boolean enabled) {

    }

    /**
     * Four values at offsets 0, 4, 8 and 12 make a full 16-byte block; a slot whose read throws
     * ArrayIndexOutOfBoundsException gets its default.
     */
    @Override
    public void readBytes(byte[] data) {
        for (int i = 0; i < this.values.length; ++i) {
            int offset = 4 * i;
            try {
                this.values[i] = TextRenderer.readIntLe(data, offset);
            } catch (ArrayIndexOutOfBoundsException ex) {
                this.values[i] = this.defaultValues[i];
            }
        }
    }

    /**
     * More than four entries or a bad entry sends control to the catch, which restores all
     * defaults; a shorter array leaves the trailing values unchanged.
     */
    @Override
    public void readJson(String text) {
        JSONObject object = null;
        JSONArray values = null;

        do {
            try {
                object = new JSONObject(text);
                values = object.getJSONArray("values");
                for (int i = 0; i < values.length(); ++i) {
                    this.values[i] = values.getInt(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // After this, values holds a copy of defaultValues, so later edits leave the
                // defaults intact.
                this.values = defaultValues.clone();
            }
        } while (false);
    }
}
