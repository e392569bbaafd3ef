// Stand-in for a Firebase Auth internal class (zzp): the signed-in user built from the service's
// account info (its provider entries, metadata, phone number, e-mail verification, second factors
// and token state). The one-letter setters are the names the callers use.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class zzp extends FirebaseUser implements Parcelable {
    private static final String FIREBASE_PROVIDER = "firebase";
    private final Object app;
    private final List<zzl> userInfos;
    private zzr metadata;
    private String phoneNumber;
    private boolean emailVerified;
    private List<MultiFactorInfo> multiFactorInfos = Collections.emptyList();
    private zzff tokenState;

    /** app is the Firebase app the user belongs to; userInfos starts with the "firebase" entry. */
    public zzp(Object app, List<zzl> userInfos) {
        this.app = app;
        this.userInfos = new ArrayList<>(userInfos);
    }

    public Object getApp() {
        return app;
    }

    public List<zzl> getUserInfos() {
        return Collections.unmodifiableList(userInfos);
    }

    @Override
    public String getUid() {
        return userInfos.isEmpty() ? null : userInfos.get(0).getUid();
    }

    @Override
    public List<String> getProviderIds() {
        List<String> ids = new ArrayList<>();
        for (zzl info : userInfos) {
            if (!FIREBASE_PROVIDER.equals(info.getProviderId())) {
                ids.add(info.getProviderId());
            }
        }
        return ids;
    }

    @Override
    public String getAccessToken() {
        return tokenState != null ? tokenState.t() : null;
    }

    public void setTokenState(zzff tokenState) {
        this.tokenState = tokenState;
    }

    public zzff getTokenState() {
        return tokenState;
    }

    /** Sets the metadata (sign-in and creation times). */
    public void U(zzr metadata) {
        this.metadata = metadata;
    }

    public zzr getMetadata() {
        return metadata;
    }

    /** Sets the phone number. */
    public void Z(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Sets whether the e-mail is verified. */
    public void X(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Sets the enrolled second factors. */
    public void A(List<? extends MultiFactorInfo> infos) {
        multiFactorInfos = infos == null ? Collections.<MultiFactorInfo>emptyList() : new ArrayList<MultiFactorInfo>(infos);
    }

    public List<MultiFactorInfo> getMultiFactorInfos() {
        return Collections.unmodifiableList(multiFactorInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeTypedList(dest, 1, userInfos);
        SafeParcelWriter.writeParcelable(dest, 2, metadata, flags);
        SafeParcelWriter.writeString(dest, 3, phoneNumber);
        SafeParcelWriter.writeBoolean(dest, 4, emailVerified);
        SafeParcelWriter.writeParcelable(dest, 5, tokenState, flags);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    /** Reads a user back; the app it belonged to is not part of the parcel. */
    public static final Creator<zzp> CREATOR = new Creator<zzp>() {
        @Override
        public zzp createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            List<zzl> infos = null;
            zzr meta = null;
            String phone = null;
            boolean verified = false;
            zzff token = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        infos = SafeParcelReader.createTypedList(in, header, zzl.CREATOR);
                        break;
                    case 2:
                        meta = SafeParcelReader.createParcelable(in, header, zzr.CREATOR);
                        break;
                    case 3:
                        phone = SafeParcelReader.createString(in, header);
                        break;
                    case 4:
                        verified = SafeParcelReader.readBoolean(in, header);
                        break;
                    case 5:
                        token = SafeParcelReader.createParcelable(in, header, zzff.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            zzp user = new zzp(null, infos != null ? infos : new ArrayList<zzl>());
            user.U(meta);
            user.Z(phone);
            user.X(verified);
            user.setTokenState(token);
            return user;
        }

        @Override
        public zzp[] newArray(int size) {
            return new zzp[size];
        }
    };
}
