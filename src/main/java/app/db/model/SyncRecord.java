/*
 * Holds a timestamped entry with code, name and remark text. first() returns a new object with the
 * timestamp copied and the three strings passed through encryptStringIfEnabled; second() decrypts
 * those strings in place and returns this. The timestamp never passes through the cipher.
 */
package app.db.model;

import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class SyncRecord implements DualValue<SyncRecord> {

    private long timestamp;
    private String code;
    private String name;
    private String remark;

    @Override
    public SyncRecord second() {
        code = decryptStringIfEnabled(code);
        name = decryptStringIfEnabled(name);
        remark = decryptStringIfEnabled(remark);
        return this;
    }

    @Override
    public SyncRecord first() {
        SyncRecord record = new SyncRecord();
        record.timestamp = timestamp;
        record.code = encryptStringIfEnabled(code);
        record.name = encryptStringIfEnabled(name);
        record.remark = encryptStringIfEnabled(remark);
        return record;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return timestamp + ":" + code + ":" + name + ":" + remark;
    }

}
