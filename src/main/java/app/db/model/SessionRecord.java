/*
 * Holds a session entry (session id, user name, token, device id, nickname) with an int id and
 * three state flags, and converts it through CipherUtils. first() builds a new object whose five
 * strings come from encryptStringIfEnabled and whose id and flags are copied unchanged; second()
 * decrypts the same five strings on this object through its setters and returns it. The string
 * fields start as null, so both methods pass null to the cipher calls when a field was never set.
 */
package app.db.model;

import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class SessionRecord implements DualValue<SessionRecord> {

    /**
     * These flags only move between objects in first(); no other method here reads or changes
     * them.
     */
    private boolean deleted = false;
    private boolean inserted = false;
    private boolean updated = false;
    private int id;
    private String sessionId;
    private String userName;
    private String token;
    private String deviceId;
    private String nickname;


    @Override
    public SessionRecord second() {
        setSessionId(decryptStringIfEnabled(sessionId));
        setUserName(decryptStringIfEnabled(userName));
        setToken(decryptStringIfEnabled(token));
        setDeviceId(decryptStringIfEnabled(deviceId));
        setNickname(decryptStringIfEnabled(nickname));
        return this;
    }

    @Override
    public SessionRecord first() {
        SessionRecord record = new SessionRecord();
        record.id = id;
        record.deleted = deleted;
        record.inserted = inserted;
        record.updated = updated;
        record.setSessionId(encryptStringIfEnabled(sessionId));
        record.setUserName(encryptStringIfEnabled(userName));
        record.setToken(encryptStringIfEnabled(token));
        record.setDeviceId(encryptStringIfEnabled(deviceId));
        record.setNickname(encryptStringIfEnabled(nickname));
        return record;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
