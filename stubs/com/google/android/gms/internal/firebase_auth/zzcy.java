// Stand-in for a Firebase Auth internal class (zzcy): a request to link a phone credential to a user.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.PhoneAuthCredential;

public class zzcy implements Parcelable {
    private String accessToken;
    private PhoneAuthCredential credential;

    public zzcy(String accessToken, PhoneAuthCredential credential) {
        this.accessToken = accessToken;
        this.credential = credential;
    }

    /** The access token of the user. */
    public String o() {
        return accessToken;
    }

    /** The credential to link. */
    public PhoneAuthCredential p() {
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

    public static final Creator<zzcy> CREATOR = new Creator<zzcy>() {
        @Override
        public zzcy createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String accessToken = null;
            PhoneAuthCredential credential = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        accessToken = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        credential = SafeParcelReader.createParcelable(in, header, PhoneAuthCredential.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzcy(accessToken, credential);
        }

        @Override
        public zzcy[] newArray(int size) {
            return new zzcy[size];
        }
    };
}
