// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received push message (sender and data
// map).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
    }

    public String getFrom() {
        return from;
    }

    /** The same as getFrom(); the name some callers use. */
    public String p() {
        return getFrom();
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
