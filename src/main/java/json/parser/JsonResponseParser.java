/*
 * Reads the whole stream as UTF-8 text through StringResponseReader and parses it into a
 * JSONObject. Parse errors are rethrown as IOException with the JSONException as cause, so callers
 * handle a single exception type.
 */
package json.parser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser implements ResponseParser<JSONObject> {
    private final StringResponseReader parser;

    public JsonResponseParser() {
        this.parser = new StringResponseReader();
    }

    @Override
    public JSONObject parse(InputStream inputStream) throws IOException {
        try {
            return new JSONObject(this.parser.parse(inputStream));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
