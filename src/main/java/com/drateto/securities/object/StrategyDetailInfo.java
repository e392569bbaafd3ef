/*
 * Carries one strategy order's query result as string fields, each starting empty and set one by
 * one through setters. It can travel as a Parcel, which writes and reads all eighteen fields in
 * one fixed order, or through Java serialization.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 查詢條件委託回傳資訊
 */
public class StrategyDetailInfo implements Serializable, Parcelable {

    /**
     * Changing this value makes streams serialized with the current value fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = -5367184625092242L;

    /**
     * Fields start as empty strings, but the setters and the Parcel constructor store whatever
     * they get, including null, so a getter can return null.
     */
    private String TYPE = "";
    private String NAME = "";
    private String OTYPE = "";
    private String GTYPE = "";
    private String BS1 = "";
    private String BS2 = "";
    private String BS_REL = "";
    private String DATE1 = "";
    private String DATE2 = "";
    private String DATE_REL = "";
    private String STPR1 = "";
    private String STPR2 = "";
    private String STPR_REL = "";
    private String CP1 = "";
    private String CP2 = "";
    private String CP_REL = "";
    private String QC = "";
    private String DETAIL = "";

    /**
     * Reads fields in exactly the order writeToParcel writes them, TYPE first and DETAIL last;
     * adding or moving a field means changing both methods the same way, or values shift into
     * neighbouring fields.
     */
    public StrategyDetailInfo(Parcel in) {
        TYPE = in.readString();
        NAME = in.readString();
        OTYPE = in.readString();
        GTYPE = in.readString();
        BS1 = in.readString();
        BS2 = in.readString();
        BS_REL = in.readString();
        DATE1 = in.readString();
        DATE2 = in.readString();
        DATE_REL = in.readString();
        STPR1 = in.readString();
        STPR2 = in.readString();
        STPR_REL = in.readString();
        CP1 = in.readString();
        CP2 = in.readString();
        CP_REL = in.readString();
        QC = in.readString();
        DETAIL = in.readString();
    }

    /**
     * Leaves every field as an empty string for the setters to fill.
     */
    public StrategyDetailInfo() {

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Getters hand back the stored string as is, with no trimming or defaulting.
     */
    public String getBs1() {
        return BS1;
    }

    public String getBs2() {
        return BS2;
    }

    public String getCp1() {
        return CP1;
    }

    public String getCp2() {
        return CP2;
    }

    public String getDateRel() {
        return DATE_REL;
    }

    public String getGtype() {
        return GTYPE;
    }

    public String getName() {
        return NAME;
    }

    public String getOtype() {
        return OTYPE;
    }

    public String getStprRel() {
        return STPR_REL;
    }

    public String getType() {
        return TYPE;
    }

    /**
     * Setters accept any value, including null and empty, without checks.
     */
    public void setBs1(String bs1) {
        this.BS1 = bs1;
    }

    public void setBs2(String bs2) {
        this.BS2 = bs2;
    }

    public void setBsRel(String bsRel) {
        this.BS_REL = bsRel;
    }

    public void setCp1(String cp1) {
        this.CP1 = cp1;
    }

    public void setCp2(String cp2) {
        this.CP2 = cp2;
    }

    public void setCpRel(String cpRel) {
        this.CP_REL = cpRel;
    }

    public void setDate1(String date1) {
        this.DATE1 = date1;
    }

    public void setDate2(String date2) {
        this.DATE2 = date2;
    }

    public void setDateRel(String dateRel) {
        this.DATE_REL = dateRel;
    }

    public void setDetail(String detail) {
        this.DETAIL = detail;
    }

    public void setGtype(String gtype) {
        this.GTYPE = gtype;
    }

    public void setName(String name) {
        this.NAME = name;
    }

    public void setOtype(String otype) {
        this.OTYPE = otype;
    }

    public void setQc(String qc) {
        this.QC = qc;
    }

    public void setStpr1(String stpr1) {
        this.STPR1 = stpr1;
    }

    public void setStpr2(String stpr2) {
        this.STPR2 = stpr2;
    }

    public void setStprRel(String stprRel) {
        this.STPR_REL = stprRel;
    }

    public void setType(String type) {
        this.TYPE = type;
    }

    /**
     * A null field is written as a null string and comes back null rather than empty.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TYPE);
        dest.writeString(this.NAME);
        dest.writeString(this.OTYPE);
        dest.writeString(this.GTYPE);
        dest.writeString(this.BS1);
        dest.writeString(this.BS2);
        dest.writeString(this.BS_REL);
        dest.writeString(this.DATE1);
        dest.writeString(this.DATE2);
        dest.writeString(this.DATE_REL);
        dest.writeString(this.STPR1);
        dest.writeString(this.STPR2);
        dest.writeString(this.STPR_REL);
        dest.writeString(this.CP1);
        dest.writeString(this.CP2);
        dest.writeString(this.CP_REL);
        dest.writeString(this.QC);
        dest.writeString(this.DETAIL);
    }

    /**
     * Rebuilds each object through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<StrategyDetailInfo> CREATOR = new Creator<StrategyDetailInfo>() {
        public StrategyDetailInfo createFromParcel(Parcel in) {
            return new StrategyDetailInfo(in);
        }

        public StrategyDetailInfo[] newArray(int size) {
            return new StrategyDetailInfo[size];
        }
    };
}
