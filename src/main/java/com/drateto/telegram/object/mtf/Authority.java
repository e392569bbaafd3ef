package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One access or use permission of the member, an entry of {@link GetLogin#authority}.
 */
public class Authority implements Parcelable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    public Authority() {
    }

    protected Authority(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Authority> CREATOR = new Creator<Authority>() {
        @Override
        public Authority createFromParcel(Parcel source) {
            return new Authority(source);
        }

        @Override
        public Authority[] newArray(int size) {
            return new Authority[size];
        }
    };
}
