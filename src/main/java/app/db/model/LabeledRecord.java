/*
 * Holds a labelled entry (id, name, code, label, note and three state flags) and converts it both
 * ways through CipherUtils. first() leaves the current object alone and returns a new one whose
 * four strings went through encryptStringIfEnabled, copying id and flags unchanged; second() runs
 * the same four strings through decryptStringIfEnabled in place and returns this. The id and flags
 * never pass through the cipher in either direction.
 */
package app.db.model;

import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class LabeledRecord implements DualValue<LabeledRecord> {

    private boolean deleted = false;
    private boolean inserted = false;
    private boolean updated = false;
    private int id;
    private String name;
    private String code;
    private String label;
    private String note;

    @Override
    public LabeledRecord second() {
        setName(decryptStringIfEnabled(name));
        setCode(decryptStringIfEnabled(code));
        setLabel(decryptStringIfEnabled(label));
        setNote(decryptStringIfEnabled(note));
        return this;
    }

    @Override
    public LabeledRecord first() {
        LabeledRecord record = new LabeledRecord();
        record.id = id;
        record.deleted = deleted;
        record.inserted = inserted;
        record.updated = updated;
        record.setName(encryptStringIfEnabled(name));
        record.setCode(encryptStringIfEnabled(code));
        record.setLabel(encryptStringIfEnabled(label));
        record.setNote(encryptStringIfEnabled(note));
        return record;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
