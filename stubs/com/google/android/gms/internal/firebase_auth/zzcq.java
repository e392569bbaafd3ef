// Stand-in for a Firebase Auth internal class (zzcq): a token refresh request.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzcq implements Parcelable {
    private String refreshToken;

    public zzcq(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /** The refresh token. */
    public String o() {
        return refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, refreshToken);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzcq> CREATOR = new Creator<zzcq>() {
        @Override
        public zzcq createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String refreshToken = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        refreshToken = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzcq(refreshToken);
        }

        @Override
        public zzcq[] newArray(int size) {
            return new zzcq[size];
        }
    };
}
