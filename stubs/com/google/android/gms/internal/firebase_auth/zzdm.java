// Stand-in for a Firebase Auth internal class (zzdm): a sign-in request with a federated credential.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzdm implements Parcelable {
    private zzgc credential;

    public zzdm(zzgc credential) {
        this.credential = credential;
    }

    /** The credential. */
    public zzgc o() {
        return credential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, credential, flags);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzdm> CREATOR = new Creator<zzdm>() {
        @Override
        public zzdm createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            zzgc credential = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        credential = SafeParcelReader.createParcelable(in, header, zzgc.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzdm(credential);
        }

        @Override
        public zzdm[] newArray(int size) {
            return new zzdm[size];
        }
    };
}
