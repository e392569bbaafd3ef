// Stand-in for a Firebase Auth internal class (zzfq): the reCAPTCHA parameters of phone sign-in.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzfq implements Parcelable {
    private String recaptchaSiteKey;

    public zzfq(String recaptchaSiteKey) {
        this.recaptchaSiteKey = recaptchaSiteKey;
    }

    /** The site key. */
    public String o() {
        return recaptchaSiteKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, recaptchaSiteKey);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzfq> CREATOR = new Creator<zzfq>() {
        @Override
        public zzfq createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String recaptchaSiteKey = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        recaptchaSiteKey = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzfq(recaptchaSiteKey);
        }

        @Override
        public zzfq[] newArray(int size) {
            return new zzfq[size];
        }
    };
}
