/*
 * Callback that checks a JSONObject and answers true or false.
 */
package com.drateto.widget;

import org.json.JSONObject;

public interface JsCallback {
    public boolean validate(JSONObject jsonObject);
}
