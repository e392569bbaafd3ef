/*
 * Holds one custom-list group row (id, name, code, type, tp, user id and a position index) and
 * converts it between two forms with CipherUtils. first() builds a new object whose five string
 * fields are the results of encryptStringIfEnabled and leaves this object unchanged. second() runs
 * decryptStringIfEnabled over the same five fields in place and returns this. Neither direction
 * changes the int fields id and index, and clone() copies every field with no cipher call.
 */
package com.drateto.finance.sqlite.record;

import java.io.Serializable;

import app.model.DualValue;

import app.prefs2.CipherUtils;

public class CustomListGroupData implements Serializable, DualValue< CustomListGroupData> {

    private static final long serialVersionUID = -2190839934416915450L;

    private int id;
    private String groupName;
    private String groupCode;
    private String groupType;
    private String tp;
    private String userId;
    private int index;

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Builds the copy with the no-arg constructor and direct field assignment, not Object.clone,
     * so no Cloneable check applies; the String references are shared, which is harmless because
     * strings are immutable.
     */
    @Override
    public CustomListGroupData clone(){
        CustomListGroupData data = new CustomListGroupData();
        data.id        = this.id;
        data.groupName = this.groupName;
        data.groupCode = this.groupCode;
        data.groupType = this.groupType;
        data.tp        = this.tp;
        data.userId    = this.userId;
        data.index     = this.index;
        return data;
    }

    /**
     * Mutates this object instead of copying it, so a second call passes the already converted
     * values through decryptStringIfEnabled again; callers that need the stored form must take
     * first() or clone() beforehand.
     */
    @Override
    public CustomListGroupData second() {
        setGroupName(CipherUtils.decryptStringIfEnabled(this.groupName));
        setGroupCode(CipherUtils.decryptStringIfEnabled(this.groupCode));
        setGroupType(CipherUtils.decryptStringIfEnabled(this.groupType));
        setTp(CipherUtils.decryptStringIfEnabled(this.tp));
        setUserId(CipherUtils.decryptStringIfEnabled(this.userId));

        return this;
    }

    @Override
    public CustomListGroupData first() {
        CustomListGroupData data = new CustomListGroupData();
        data.id        = this.id;
        data.setGroupName(CipherUtils.encryptStringIfEnabled(this.groupName));
        data.setGroupCode(CipherUtils.encryptStringIfEnabled(this.groupCode));
        data.setGroupType(CipherUtils.encryptStringIfEnabled(this.groupType));
        data.setTp(CipherUtils.encryptStringIfEnabled(this.tp));
        data.setUserId(CipherUtils.encryptStringIfEnabled(this.userId));
        data.index     = this.index;
        return data;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public int getIndex() {
        return index;
    }

    public String getTp() {
        return tp;
    }

    public String getUserId() {
        return userId;
    }

}
