/*
 * Holds one request parameter as public key, label, value and count strings, initialised to "" and
 * "0". first() returns a fresh object whose key, value and label came from encryptStringIfEnabled
 * while count is copied unchanged; second() overwrites those three fields on this instance with
 * decryptStringIfEnabled results and returns it.
 */
package app.db.model;

import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class RequestParams implements DualValue<RequestParams> {

    public String key = "";
    public String label = "";
    public String value = "";

    public String count = "0";

    @Override
    public RequestParams second() {
        key = decryptStringIfEnabled(key);
        value = decryptStringIfEnabled(value);
        label = decryptStringIfEnabled(label);
        return this;
    }

    @Override
    public RequestParams first() {
        RequestParams params = new RequestParams();

        params.key = encryptStringIfEnabled(key);
        params.value = encryptStringIfEnabled(value);
        params.label = encryptStringIfEnabled(label);

        params.count = count;

        return params;
    }
}
