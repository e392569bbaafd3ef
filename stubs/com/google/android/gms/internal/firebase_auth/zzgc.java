// Stand-in for a Firebase Auth internal class (zzgc): the request form of a federated credential (provider,
// tokens, whether to create the user).
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzgc implements Parcelable {
    private String providerId;
    private String idToken;
    private String accessToken;
    private String pendingToken;
    private boolean autoCreate;

    public zzgc(String providerId, String idToken, String accessToken, String pendingToken, boolean autoCreate) {
        this.providerId = providerId;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.pendingToken = pendingToken;
        this.autoCreate = autoCreate;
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

    public String getPendingToken() {
        return pendingToken;
    }

    public boolean isAutoCreate() {
        return autoCreate;
    }

    /** A copy with the given auto-create flag. */
    public zzgc o(boolean autoCreate) {
        return new zzgc(providerId, idToken, accessToken, pendingToken, autoCreate);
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
        SafeParcelWriter.writeString(dest, 4, pendingToken);
        SafeParcelWriter.writeBoolean(dest, 5, autoCreate);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzgc> CREATOR = new Creator<zzgc>() {
        @Override
        public zzgc createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String providerId = null;
            String idToken = null;
            String accessToken = null;
            String pendingToken = null;
            boolean autoCreate = false;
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
                    case 4:
                        pendingToken = SafeParcelReader.createString(in, header);
                        break;
                    case 5:
                        autoCreate = SafeParcelReader.readBoolean(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzgc(providerId, idToken, accessToken, pendingToken, autoCreate);
        }

        @Override
        public zzgc[] newArray(int size) {
            return new zzgc[size];
        }
    };
}
