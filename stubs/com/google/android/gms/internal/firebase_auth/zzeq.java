// Stand-in for a Firebase Auth internal class (zzeq): the reply of a token exchange.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzeq implements Parcelable {
    private String idToken;
    private String refreshToken;
    private long expiresIn;

    public zzeq(String idToken, String refreshToken, long expiresIn) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    /** The id token. */
    public String o() {
        return idToken;
    }

    /** The refresh token. */
    public String p() {
        return refreshToken;
    }

    /** Lifetime in seconds. */
    public long q() {
        return expiresIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, idToken);
        SafeParcelWriter.writeString(dest, 2, refreshToken);
        SafeParcelWriter.writeLong(dest, 3, expiresIn);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzeq> CREATOR = new Creator<zzeq>() {
        @Override
        public zzeq createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String idToken = null;
            String refreshToken = null;
            long expiresIn = 0L;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        idToken = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        refreshToken = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        expiresIn = SafeParcelReader.readLong(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzeq(idToken, refreshToken, expiresIn);
        }

        @Override
        public zzeq[] newArray(int size) {
            return new zzeq[size];
        }
    };
}
