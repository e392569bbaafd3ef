// Stand-in for a Firebase Auth internal class (zzfj): one provider entry of an account.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzfj implements Parcelable {
    private String providerId;
    private String federatedId;
    private String displayName;
    private String email;
    private String phoneNumber;
    private String photoUrl;

    public zzfj(String providerId, String federatedId, String displayName, String email, String phoneNumber, String photoUrl) {
        this.providerId = providerId;
        this.federatedId = federatedId;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getFederatedId() {
        return federatedId;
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

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, providerId);
        SafeParcelWriter.writeString(dest, 2, federatedId);
        SafeParcelWriter.writeString(dest, 3, displayName);
        SafeParcelWriter.writeString(dest, 4, email);
        SafeParcelWriter.writeString(dest, 5, phoneNumber);
        SafeParcelWriter.writeString(dest, 6, photoUrl);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzfj> CREATOR = new Creator<zzfj>() {
        @Override
        public zzfj createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String providerId = null;
            String federatedId = null;
            String displayName = null;
            String email = null;
            String phoneNumber = null;
            String photoUrl = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        providerId = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        federatedId = SafeParcelReader.createString(in, header);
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
                        photoUrl = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzfj(providerId, federatedId, displayName, email, phoneNumber, photoUrl);
        }

        @Override
        public zzfj[] newArray(int size) {
            return new zzfj[size];
        }
    };
}
