// Stand-in for a Firebase Auth internal class (zzl): one provider entry of a signed-in user.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzfj;

public class zzl implements Parcelable {
    private String uid;
    private String providerId;
    private String displayName;
    private String email;
    private String phoneNumber;
    private boolean emailVerified;

    public zzl(String uid, String providerId, String displayName, String email, String phoneNumber, boolean emailVerified) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The entry of the given provider from the account info. */
    public zzl(zzfa account, String providerId) {
        this(account.getLocalId(), providerId, account.getDisplayName(), account.getEmail(), account.y(), account.A());
    }

    /** The entry of one linked provider. */
    public zzl(zzfj info) {
        this(info.getFederatedId(), info.getProviderId(), info.getDisplayName(), info.getEmail(), info.getPhoneNumber(), false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, uid);
        SafeParcelWriter.writeString(dest, 2, providerId);
        SafeParcelWriter.writeString(dest, 3, displayName);
        SafeParcelWriter.writeString(dest, 4, email);
        SafeParcelWriter.writeString(dest, 5, phoneNumber);
        SafeParcelWriter.writeBoolean(dest, 6, emailVerified);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzl> CREATOR = new Creator<zzl>() {
        @Override
        public zzl createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String uid = null;
            String providerId = null;
            String displayName = null;
            String email = null;
            String phoneNumber = null;
            boolean emailVerified = false;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        uid = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        providerId = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        displayName = SafeParcelReader.createString(in, header);
                        break;
                    case 4:
                        email = SafeParcelReader.createString(in, header);
                        break;
                    case 5:
                        phoneNumber = SafeParcelReader.createString(in, header);
                        break;
                    case 6:
                        emailVerified = SafeParcelReader.readBoolean(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzl(uid, providerId, displayName, email, phoneNumber, emailVerified);
        }

        @Override
        public zzl[] newArray(int size) {
            return new zzl[size];
        }
    };
}
