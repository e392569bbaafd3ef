// Stand-in for a Firebase Auth internal class (zze): a federated provider credential (provider id, id token, access token).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zze extends AuthCredential implements Parcelable {
    private String providerId;
    private String idToken;
    private String accessToken;

    public zze(String providerId, String idToken, String accessToken) {
        this.providerId = providerId;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getProvider() {
        return providerId;
    }

    @Override
    public String getSignInMethod() {
        return providerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, providerId);
        SafeParcelWriter.writeString(dest, 2, idToken);
        SafeParcelWriter.writeString(dest, 3, accessToken);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zze> CREATOR = new Creator<zze>() {
        @Override
        public zze createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String providerId = null;
            String idToken = null;
            String accessToken = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        providerId = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        idToken = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        accessToken = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zze(providerId, idToken, accessToken);
        }

        @Override
        public zze[] newArray(int size) {
            return new zze[size];
        }
    };
}
