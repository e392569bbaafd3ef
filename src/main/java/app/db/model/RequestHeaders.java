/*
 * Holds one request header entry as public key, value, label, unit and count strings, all non-null
 * at construction. first() returns a new object with key, value, label and unit passed through
 * encryptStringIfEnabled, and second() decrypts those four in place and returns this; count is
 * copied as-is and never passes through the cipher.
 */
package app.db.model;

import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class RequestHeaders implements DualValue<RequestHeaders> {

    public String key = "";

    public String value = "";

    public String label = "";

    public String unit = "";

    public String count = "0";


    @Override
    public RequestHeaders second() {
        unit = decryptStringIfEnabled(unit);
        key = decryptStringIfEnabled(key);
        value = decryptStringIfEnabled(value);
        label = decryptStringIfEnabled(label);
        return this;
    }

    @Override
    public RequestHeaders first() {
        RequestHeaders headers = new RequestHeaders();

        headers.unit = encryptStringIfEnabled(unit);
        headers.key = encryptStringIfEnabled(key);
        headers.value = encryptStringIfEnabled(value);
        headers.label = encryptStringIfEnabled(label);

        headers.count = count;

        return headers;
    }
}
