/*
 * Holds one web button, parsed from a comma-separated "text,command,flag" string. It can be passed
 * as a parcel, which writes the four fields and reads them back in the same order.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WebButton implements Serializable, Parcelable {
    public static final Creator<WebButton> CREATOR = new Creator<WebButton>() {
        @Override
        public WebButton createFromParcel(Parcel parcel) {
            return new WebButton(parcel);
        }

        @Override
        public WebButton[] newArray(int size) {
            return new WebButton[size];
        }
    };
    private static final long serialVersionUID = -247982564739450075L;
    public String text = "";
    public String command = "";
    public boolean enable = false;
    public String linkFunction = "";

    public WebButton() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(command);
        dest.writeValue(enable);
        dest.writeString(linkFunction);
    }

    public WebButton(Parcel parcel) {
        this();
        this.text = parcel.readString();
        this.command = parcel.readString();
        // readValue matches the writeValue of enable in writeToParcel, and the boxed result is
        // unboxed into the field.
        this.enable = (Boolean) parcel.readValue(Boolean.TYPE.getClassLoader());
        this.linkFunction = parcel.readString();
    }

    /**
     * For example, "Buy,cmd01,y" gives text "Buy", command "cmd01" and enable true, with the flag
     * compared without case. Missing parts keep their defaults, and linkFunction is never set
     * here. Null or blank input leaves every field at its default.
     */
    public WebButton(String strStringDisplay) {
        this();
        if ((strStringDisplay != null) && !strStringDisplay.trim().equals("")) {
            String splits[] = strStringDisplay.split(",");
            if (splits != null) {
                if (splits.length > 0) {
                    text = splits[0];
                }

                if (splits.length > 1) {
                    command = splits[1];
                }

                if (splits.length > 2) {
                    enable = splits[2].equalsIgnoreCase("Y");
                }
            }
        }
    }
}
