// Stand-in for a Firebase Auth internal class (zzem): the reply with the e-mail of an action code.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzem implements Parcelable {
    private String email;
    private String newEmail;

    public zzem(String email, String newEmail) {
        this.email = email;
        this.newEmail = newEmail;
    }

    /** The e-mail. */
    public String o() {
        return email;
    }

    /** The new e-mail, or null. */
    public String p() {
        return newEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, email);
        SafeParcelWriter.writeString(dest, 2, newEmail);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzem> CREATOR = new Creator<zzem>() {
        @Override
        public zzem createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String email = null;
            String newEmail = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        email = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        newEmail = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzem(email, newEmail);
        }

        @Override
        public zzem[] newArray(int size) {
            return new zzem[size];
        }
    };
}
