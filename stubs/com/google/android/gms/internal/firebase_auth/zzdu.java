// Stand-in for a Firebase Auth internal class (zzdu): a request with a phone credential.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.PhoneAuthCredential;

public class zzdu implements Parcelable {
    private PhoneAuthCredential credential;
    private String tenantId;

    public zzdu(PhoneAuthCredential credential, String tenantId) {
        this.credential = credential;
        this.tenantId = tenantId;
    }

    /** The credential. */
    public PhoneAuthCredential o() {
        return credential;
    }

    /** The tenant id, or null. */
    public String p() {
        return tenantId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, credential, flags);
        SafeParcelWriter.writeString(dest, 2, tenantId);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzdu> CREATOR = new Creator<zzdu>() {
        @Override
        public zzdu createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            PhoneAuthCredential credential = null;
            String tenantId = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        credential = SafeParcelReader.createParcelable(in, header, PhoneAuthCredential.CREATOR);
                        break;
                    case 2:
                        tenantId = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzdu(credential, tenantId);
        }

        @Override
        public zzdu[] newArray(int size) {
            return new zzdu[size];
        }
    };
}
