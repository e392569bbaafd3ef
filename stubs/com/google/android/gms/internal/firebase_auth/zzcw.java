// Stand-in for a Firebase Auth internal class (zzcw): a request to link a federated credential to a user.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzcw implements Parcelable {
    private String accessToken;
    private zzgc credential;

    public zzcw(String accessToken, zzgc credential) {
        this.accessToken = accessToken;
        this.credential = credential;
    }

    /** The access token of the user. */
    public String o() {
        return accessToken;
    }

    /** The credential to link. */
    public zzgc p() {
        return credential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, accessToken);
        SafeParcelWriter.writeParcelable(dest, 2, credential, flags);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzcw> CREATOR = new Creator<zzcw>() {
        @Override
        public zzcw createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String accessToken = null;
            zzgc credential = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        accessToken = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        credential = SafeParcelReader.createParcelable(in, header, zzgc.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzcw(accessToken, credential);
        }

        @Override
        public zzcw[] newArray(int size) {
            return new zzcw[size];
        }
    };
}
