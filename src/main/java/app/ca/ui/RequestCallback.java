/*
 * Takes a request's URL, method, content type, extras, action name and QueryHost.
 */
package app.ca.ui;

import java.util.HashMap;

public interface RequestCallback {

    public void send(String url, String method, String contentType, HashMap<String, String> extras, String action,
                     QueryHost host);
}
