/*
 * Holds the three integer settings of the KD indicator and converts them to and from text, JSON
 * and a binary block. values is the live array, which resetToDefaults refills from defaultValues.
 * setValueFromText accepts only 1 to 300, while readJson and readBytes store what they read
 * without that check. toJson writes {"key":"ParamKD","values":[9,3,3]} for the defaults, and
 * readJson reads the same values array back.
 */
package indicator;

import com.drateto.finance.chart.TextRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

public class KdParams extends Param {
    /**
     * Identifies this parameter set; written as the "key" field by toJson.
     */
    private String key = "ParamKD";

    /**
     * Returned by getInputType for each position.
     */
    public int[] minValues;
    public int[] defaultValues;
    public String[] limitLabels;
    public String[] labels;
    /**
     * Current settings; start equal to defaultValues but in a separate array.
     */
    public int[] values;

    public KdParams () {
        this.minValues = new int[] { 1, 1, 1 };
        this.defaultValues = new int[] { 9, 3, 3 };
        this.limitLabels = new String[] { Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT"), "" };
        this.labels = new String[] {
                Param.defaults.getProperty("VALUE_CYCLE"),
                Param.defaults.getProperty("RSVT"),
                Param.defaults.getProperty("KT") };
        this.values = new int[] { 9, 3, 3 };
    }

    @Override
    public Param copy() {
        // Only values is copied; the other arrays come fresh from the constructor.
        KdParams param = new KdParams();
        System.arraycopy(this.values, 0, param.values, 0, this.values.length);
        return param;
    }

    @Override
    public String toJson() {
        // On any exception the result is an empty string rather than partial JSON.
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
        // Copies into the existing array, so code holding a reference to values sees the defaults.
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
        return null;
    }

    @Override
    public boolean isValid(int pos) {
        return true;
    }

    @Override
    public int getParamCount() {
        return 3;
    }

    @Override
    public String getValueText(int pos) {
        return String.valueOf(this.values[pos]);
    }

    /**
     * Stores the parsed integer only when it lies in 1..300. "14" is stored, while "0", "301" or
     * "abc" return false and leave the value unchanged. The do/while(false) only gives break a
     * block to leave.
     */
    @Override
    public boolean setValueFromText(int pos, String value) {
        boolean result = false;

        do {
            try {
                int tmpValue = Integer.parseInt(value);
                if (1 <= tmpValue && tmpValue <= 300) {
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
     * Reads values[i] from offset 4 x i, so three values span 12 bytes; a slot whose read throws
     * ArrayIndexOutOfBoundsException gets its default instead.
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
     * Writes entries by position, so a shorter array leaves the remaining values as they were. A
     * longer array or a bad entry ends in the catch, which replaces every value with the defaults,
     * including those already written.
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
                // After this, values holds a separate copy of defaultValues, so later edits to
                // values leave the defaults intact.
                this.values = defaultValues.clone();
            }
        } while (false);
    }
}
