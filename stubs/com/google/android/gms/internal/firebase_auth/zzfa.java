// Stand-in for a Firebase Auth internal class (zzfa): the account info of a user as the service returns it.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import java.util.ArrayList;
import java.util.List;

public class zzfa implements Parcelable {
    private String localId;
    private String email;
    private boolean emailVerified;
    private String displayName;
    private String photoUrl;
    private List<zzfj> providerUserInfo;
    private String phoneNumber;
    private long lastSignInTimestamp;
    private long creationTimestamp;
    private String mfaInfoJson;

    public zzfa(String localId, String email, boolean emailVerified, String displayName, String photoUrl, List<zzfj> providerUserInfo, String phoneNumber, long lastSignInTimestamp, long creationTimestamp, String mfaInfoJson) {
        this.localId = localId;
        this.email = email;
        this.emailVerified = emailVerified;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.providerUserInfo = providerUserInfo;
        this.phoneNumber = phoneNumber;
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
        this.mfaInfoJson = mfaInfoJson;
    }

    public String getLocalId() {
        return localId;
    }

    public String getEmail() {
        return email;
    }

    /** Whether the e-mail is verified. */
    public boolean A() {
        return emailVerified;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /** The provider entries. */
    public List<zzfj> z() {
        return providerUserInfo;
    }

    /** The phone number, or null. */
    public String y() {
        return phoneNumber;
    }

    /** Last sign-in time in milliseconds. */
    public long x() {
        return lastSignInTimestamp;
    }

    /** Creation time in milliseconds. */
    public long w() {
        return creationTimestamp;
    }

    /** The enrolled second factors as JSON, or null. */
    public String H() {
        return mfaInfoJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, localId);
        SafeParcelWriter.writeString(dest, 2, email);
        SafeParcelWriter.writeBoolean(dest, 3, emailVerified);
        SafeParcelWriter.writeString(dest, 4, displayName);
        SafeParcelWriter.writeString(dest, 5, photoUrl);
        SafeParcelWriter.writeTypedList(dest, 6, providerUserInfo);
        SafeParcelWriter.writeString(dest, 7, phoneNumber);
        SafeParcelWriter.writeLong(dest, 8, lastSignInTimestamp);
        SafeParcelWriter.writeLong(dest, 9, creationTimestamp);
        SafeParcelWriter.writeString(dest, 10, mfaInfoJson);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzfa> CREATOR = new Creator<zzfa>() {
        @Override
        public zzfa createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String localId = null;
            String email = null;
            boolean emailVerified = false;
            String displayName = null;
            String photoUrl = null;
            List<zzfj> providerUserInfo = null;
            String phoneNumber = null;
            long lastSignInTimestamp = 0L;
            long creationTimestamp = 0L;
            String mfaInfoJson = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        localId = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        email = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        emailVerified = SafeParcelReader.readBoolean(in, header);
                        break;
                    case 4:
                        displayName = SafeParcelReader.createString(in, header);
                        break;
                    case 5:
                        photoUrl = SafeParcelReader.createString(in, header);
                        break;
                    case 6:
                        providerUserInfo = SafeParcelReader.createTypedList(in, header, zzfj.CREATOR);
                        break;
                    case 7:
                        phoneNumber = SafeParcelReader.createString(in, header);
                        break;
                    case 8:
                        lastSignInTimestamp = SafeParcelReader.readLong(in, header);
                        break;
                    case 9:
                        creationTimestamp = SafeParcelReader.readLong(in, header);
                        break;
                    case 10:
                        mfaInfoJson = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzfa(localId, email, emailVerified, displayName, photoUrl, providerUserInfo, phoneNumber, lastSignInTimestamp, creationTimestamp, mfaInfoJson);
        }

        @Override
        public zzfa[] newArray(int size) {
            return new zzfa[size];
        }
    };
}
