// Stand-in for a Firebase Auth internal class (zzw): a multi-factor session (id token or pending credential).
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzw implements Parcelable {
    private String idToken;
    private String pendingCredential;

    public zzw(String idToken, String pendingCredential) {
        this.idToken = idToken;
        this.pendingCredential = pendingCredential;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getPendingCredential() {
        return pendingCredential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, idToken);
        SafeParcelWriter.writeString(dest, 2, pendingCredential);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzw> CREATOR = new Creator<zzw>() {
        @Override
        public zzw createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String idToken = null;
            String pendingCredential = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        idToken = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        pendingCredential = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzw(idToken, pendingCredential);
        }

        @Override
        public zzw[] newArray(int size) {
            return new zzw[size];
        }
    };
}
