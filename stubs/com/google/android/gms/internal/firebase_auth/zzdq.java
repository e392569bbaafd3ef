// Stand-in for a Firebase Auth internal class (zzdq): a sign-in request with e-mail and password.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzdq implements Parcelable {
    private String email;
    private String password;
    private String tenantId;

    public zzdq(String email, String password, String tenantId) {
        this.email = email;
        this.password = password;
        this.tenantId = tenantId;
    }

    /** The e-mail. */
    public String o() {
        return email;
    }

    /** The password. */
    public String p() {
        return password;
    }

    /** The tenant id, or null. */
    public String q() {
        return tenantId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, email);
        SafeParcelWriter.writeString(dest, 2, password);
        SafeParcelWriter.writeString(dest, 3, tenantId);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzdq> CREATOR = new Creator<zzdq>() {
        @Override
        public zzdq createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String email = null;
            String password = null;
            String tenantId = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        email = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        password = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        tenantId = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzdq(email, password, tenantId);
        }

        @Override
        public zzdq[] newArray(int size) {
            return new zzdq[size];
        }
    };
}
