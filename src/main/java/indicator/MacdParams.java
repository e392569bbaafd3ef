/*
 * Holds the three integer settings of the MACD indicator, labelled EMA1, EMA2 and MACD with
 * defaults 12, 26 and 9. It converts them to and from text, JSON keyed "ParamMACD" and a binary
 * block of four bytes per value. setValueFromText accepts only 1 to 300, while readJson and
 * readBytes store what they read unchecked.
 */
package indicator;

import com.drateto.finance.chart.TextRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MacdParams extends Param {
    private String key = "ParamMACD";

    /**
     * Source for resetToDefaults and for the readJson fallback.
     */
    public int[] defaultValues;
    public String[] limitLabels;
    public String[] labels;
    public int[] values;

    public MacdParams () {
        this.defaultValues = new int[] { 12, 26, 9 };
        this.limitLabels = new String[] { Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT"), Param.defaults.getProperty("VALUE_LIMIT_INT") };
        this.labels = new String[] {
                "EMA1",
                "EMA2",
                "MACD" };
        this.values = new int[] { 12, 26, 9 };
    }

    @Override
    public Param copy() {
        // Only values is copied into the new object.
        MacdParams param = new MacdParams();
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
        // Every position reports input type 1; this class keeps no per-position array for it.
        return 1;
    }

    @Override
    public void resetToDefaults() {
        // Copies into the existing values array rather than replacing it.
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
     * Accepts integers 1..300 only: "26" is stored, while "0" or "x" returns false and keeps the
     * old value. The do/while(false) gives break a block to exit.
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
     * Reads from offsets 0, 4 and 8 with no fallback, so any exception from readIntLe reaches the
     * caller, and values already read stay changed.
     */
    @Override
    public void readBytes(byte[] data) {
        for (int i = 0; i < this.values.length; ++i) {
            this.values[i] = TextRenderer.readIntLe(data, 4 * i);
        }
    }

    /**
     * Extra or bad entries end in the catch, which restores all defaults; a shorter array changes
     * only its leading values.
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
