// Stand-in for a Firebase Auth internal class (zzds): a request with an e-mail credential.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.EmailAuthCredential;

public class zzds implements Parcelable {
    private EmailAuthCredential credential;

    public zzds(EmailAuthCredential credential) {
        this.credential = credential;
    }

    /** The credential. */
    public EmailAuthCredential o() {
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

    public static final Creator<zzds> CREATOR = new Creator<zzds>() {
        @Override
        public zzds createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            EmailAuthCredential credential = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        credential = SafeParcelReader.createParcelable(in, header, EmailAuthCredential.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzds(credential);
        }

        @Override
        public zzds[] newArray(int size) {
            return new zzds[size];
        }
    };
}
