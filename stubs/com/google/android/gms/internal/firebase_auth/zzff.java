// Stand-in for a Firebase Auth internal class (zzff): the token state of a user (refresh token, access token,
// lifetime, issue time).
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzff implements Parcelable {
    private String refreshToken;
    private String accessToken;
    private long expiresIn;
    private String tokenType;
    private long issuedAt;

    public zzff(String refreshToken, String accessToken, long expiresIn, String tokenType, long issuedAt) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.tokenType = tokenType;
        this.issuedAt = issuedAt;
    }

    /** The refresh token. */
    public String r() {
        return refreshToken;
    }

    /** The access token. */
    public String t() {
        return accessToken;
    }

    /** Lifetime of the access token in seconds. */
    public long getExpiresIn() {
        return expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    /** Issue time in milliseconds. */
    public long getIssuedAt() {
        return issuedAt;
    }

    /** Sets the refresh token. */
    public void o(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, refreshToken);
        SafeParcelWriter.writeString(dest, 2, accessToken);
        SafeParcelWriter.writeLong(dest, 3, expiresIn);
        SafeParcelWriter.writeString(dest, 4, tokenType);
        SafeParcelWriter.writeLong(dest, 5, issuedAt);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzff> CREATOR = new Creator<zzff>() {
        @Override
        public zzff createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String refreshToken = null;
            String accessToken = null;
            long expiresIn = 0L;
            String tokenType = null;
            long issuedAt = 0L;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        refreshToken = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        accessToken = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        expiresIn = SafeParcelReader.readLong(in, header);
                        break;
                    case 4:
                        tokenType = SafeParcelReader.createString(in, header);
                        break;
                    case 5:
                        issuedAt = SafeParcelReader.readLong(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzff(refreshToken, accessToken, expiresIn, tokenType, issuedAt);
        }

        @Override
        public zzff[] newArray(int size) {
            return new zzff[size];
        }
    };
}
