// Stand-in for a Firebase Auth internal class (zzcu): an account info request.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzcu implements Parcelable {
    private String accessToken;

    public zzcu(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The access token of the user. */
    public String o() {
        return accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, accessToken);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzcu> CREATOR = new Creator<zzcu>() {
        @Override
        public zzcu createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String accessToken = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        accessToken = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzcu(accessToken);
        }

        @Override
        public zzcu[] newArray(int size) {
            return new zzcu[size];
        }
    };
}
