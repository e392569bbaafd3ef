/*
 * Holds four arrays parsed from the JSON keys MtkCates, Channels, Declarations and VideoChannel,
 * and passes them through a Parcel. Each array is written with writeTypedArray and rebuilt with
 * the matching element type's CREATOR, in the same order on both sides.
 */
package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetInitData implements Parcelable{

    /**
     * Gson maps the JSON key in the annotation to this field, so renaming the field does not
     * change parsing.
     */
    @SerializedName("MtkCates")
    public MtkCates[] mtkCates;
    @SerializedName("Channels")
    public Channels[] channels;
    @SerializedName("Declarations")
    public Declarations[] declarations;
    @SerializedName("VideoChannel")
    public VideoChannel[] videoChannel;

    protected GetInitData(Parcel in) {
        mtkCates = in.createTypedArray(MtkCates.CREATOR);
        channels = in.createTypedArray(Channels.CREATOR);
        declarations = in.createTypedArray(Declarations.CREATOR);
        videoChannel = in.createTypedArray(VideoChannel.CREATOR);
    }


    public static final Creator<GetInitData> CREATOR = new Creator<GetInitData>() {
        @Override
        public GetInitData createFromParcel(Parcel in) {
            return new GetInitData(in);
        }

        @Override
        public GetInitData[] newArray(int size) {
            return new GetInitData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as a -1 count and comes back as null from createTypedArray, so a
        // missing key survives the round trip.
        dest.writeTypedArray(mtkCates, flags);
        dest.writeTypedArray(channels, flags);
        dest.writeTypedArray(declarations, flags);
        dest.writeTypedArray(videoChannel, flags);
    }
}
