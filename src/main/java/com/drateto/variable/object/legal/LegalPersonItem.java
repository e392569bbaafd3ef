/*
 * Holds a record of ten text fields and nine numeric fields and moves it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor walk the fields in one
 * fixed order, with the strings first and the doubles after. CREATOR is the entry point that
 * rebuilds an instance from that stream. Both constructors are private, so other classes get
 * instances only through CREATOR.
 */
package com.drateto.variable.object.legal;

import android.os.Parcel;
import android.os.Parcelable;

public class LegalPersonItem implements Parcelable {
    /**
     * Android finds this static field by name when unparceling; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<LegalPersonItem> CREATOR = new Creator<LegalPersonItem>() {
        @Override
        public LegalPersonItem createFromParcel(Parcel in) {
            return new LegalPersonItem(in);
        }

        @Override
        public LegalPersonItem[] newArray(int size) {
            return new LegalPersonItem[size];
        }
    };
    private String code;
    private String name;
    private String type;
    private String idNumber;
    private String address;
    private String phone;
    private String email;
    private String occupation;
    private String nationality;
    private String remark;
    private double amount;
    private double ratio;
    private double weight;
    private double value;
    private double rate;
    private double score;
    private double total;
    private double percent;
    private double balance;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. It must match the reads in the Parcel constructor
        // field for field, or every later value lands in the wrong field.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(idNumber);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(occupation);
        dest.writeString(nationality);
        dest.writeString(remark);
        dest.writeDouble(amount);
        dest.writeDouble(ratio);
        dest.writeDouble(weight);
        dest.writeDouble(value);
        dest.writeDouble(rate);
        dest.writeDouble(score);
        dest.writeDouble(total);
        dest.writeDouble(percent);
        dest.writeDouble(balance);
    }

    private LegalPersonItem() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote, and a string written as null comes back as
     * null.
     */
    private LegalPersonItem(Parcel in) {
        code = in.readString();
        name = in.readString();
        type = in.readString();
        idNumber = in.readString();
        address = in.readString();
        phone = in.readString();
        email = in.readString();
        occupation = in.readString();
        nationality = in.readString();
        remark = in.readString();
        amount = in.readDouble();
        ratio = in.readDouble();
        weight = in.readDouble();
        value = in.readDouble();
        rate = in.readDouble();
        score = in.readDouble();
        total = in.readDouble();
        percent = in.readDouble();
        balance = in.readDouble();
    }
}
