// Stand-in for a Firebase Auth internal class (zzek): the reply to sending a sign-in e-mail.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzek implements Parcelable {
    private String email;

    public zzek(String email) {
        this.email = email;
    }

    /** The e-mail the link went to. */
    public String o() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, email);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzek> CREATOR = new Creator<zzek>() {
        @Override
        public zzek createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String email = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        email = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzek(email);
        }

        @Override
        public zzek[] newArray(int size) {
            return new zzek[size];
        }
    };
}
