/*
 * Holds the settings of one indicator: an integer period and two float factors, exposed as three
 * positions. Their labels and limit texts are looked up in the message properties. Position 0
 * always maps to duration, and positions 1 and 2 map to values[0] and values[1]. The settings can
 * be set from text, from JSON or from bytes, and they are written out as JSON.
 */
package indicator;

import app.messages.MessageProperties;

import com.drateto.finance.chart.TextRenderer;

import java.util.Properties;

import org.json.JSONObject;

public class BollingerParam extends Param {
    /**
     * Input type for each position as returned by getInputType, with index 0 for the duration and
     * indexes 1 and 2 for the two values.
     */
    public int[] steps = new int[]{1, 2, 2};
    public int duration = 22;
    public int defaultDuration = 22;
    public float[] values = new float[]{2f, 2f};
    public float[] defaultValues = new float[]{2f, 2f};
    public String[] valueLimits;
    public String[] options;
    private String paramName = "ParamBBand";
    private Properties properties = MessageProperties.getMessages();

    public BollingerParam() {
        valueLimits = new String[]{
                properties.getProperty("VALUE_LIMIT_INT"),
                properties.getProperty("VALUE_LIMIT_ZERO_TEN"),
                properties.getProperty("VALUE_LIMIT_ZERO_TEN")
        };

        options = new String[]{
                properties.getProperty("VALUE_CYCLE"),
                properties.getProperty("VALUE_UP"),
                properties.getProperty("VALUE_DOWN")
        };
    }

    @Override
    public int getParamCount() {
        return 3;
    }
    
    @Override
    public Param copy() {
        // The copy starts from a fresh instance, so only duration and values carry over. Steps,
        // defaults and the text arrays come from the constructor.
        BollingerParam param = new BollingerParam();
        param.duration = duration;
        System.arraycopy(values, 0, param.values, 0, values.length);
        return param;
    }

    @Override
    public boolean isEditable(int pos) {
        return false;
    }

    @Override
    public boolean setValueFromText(int pos, String input) {
        boolean valid = true;
        try {
            // Position 0 takes integers from 1 to 300, so "20" sets duration to 20. Other
            // positions take floats from 0 to 10 and write them to values[pos - 1], so pos 2 with
            // "2.5" sets values[1].
            if (pos == 0) {
                int value = Integer.parseInt(input);
                if (1 <= value && value <= 300)
                    duration = value;
                else
                    valid = false;
            } else {
                float value = Float.parseFloat(input);
                if (0 <= value && value <= 10)
                    values[pos - 1] = value;
                else
                    valid = false;
            }
        } catch (Exception e) {
            // Unparsable text lands here and returns false without changing any field. So does a
            // pos outside 0 to 2, which overruns values.
            return false;
        }
        return valid;
    }

    @Override
    public int getInputType(int pos) {
        return steps[pos];
    }

    @Override
    public String getValueName(int pos) {
        return options[pos];
    }

    @Override
    public void setEnabledAt(int idx, boolean enabled) {

    }

    @Override
    public String getKey() {
        return paramName;
    }

    @Override
    public String getValueText(int pos) {
        if (pos == 0) return String.valueOf(duration);

        // Values print with two decimals, so 2f becomes "2.00". String.format uses the default
        // locale, which decides the decimal separator.
        return String.format("%.2f", values[pos - 1]);
    }

    @Override
    public void resetToDefaults() {
        duration = defaultDuration;
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public boolean isValid(int pos) {
        return true;
    }

    @Override
    public void readJson(String json) {
        // Reads the duration, k0 and k1 keys written by toJson. If the text is not JSON or any key
        // is missing, all three fields fall back to their defaults, even ones already assigned.
        try {
            JSONObject jsonObject = new JSONObject(json);
            duration = jsonObject.getInt("duration");
            values[0] = (float) jsonObject.getDouble("k0");
            values[1] = (float) jsonObject.getDouble("k1");
        } catch (Exception e) {
            e.printStackTrace();
            duration = defaultDuration;
            System.arraycopy(defaultValues, 0, values, 0, values.length);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The key entry is written, but readJson never reads it back.
            jsonObject.put("key", getKey());
            jsonObject.put("duration", duration);
            jsonObject.put("k0", values[0]);
            jsonObject.put("k1", values[1]);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is returned only when building the JSON throws.
        return "";
    }

    @Override
    public void readBytes(byte[] data) {
        // Reads three ints at offsets 0, 4 and 8. The second and third are reinterpreted as float
        // bits for values[0] and values[1].
        duration = TextRenderer.readIntLe(data, 0);
        values[0] = Float.intBitsToFloat(TextRenderer.readIntLe(data, 4));
        values[1] = Float.intBitsToFloat(TextRenderer.readIntLe(data, 8));
    }

    @Override
    public String[] getChoices(int pos) {
        // No position offers a list of choices, so callers always receive null.
        return null;
    }
}
