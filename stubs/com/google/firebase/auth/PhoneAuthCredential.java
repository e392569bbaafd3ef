// Stand-in for Firebase Auth's PhoneAuthCredential: a phone verification (session and SMS code,
// or a temporary proof with the phone number).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PhoneAuthCredential extends AuthCredential implements Parcelable {
    private String sessionInfo;
    private String smsCode;
    private boolean hasVerificationProof;
    private String phoneNumber;
    private boolean autoCreate;
    private String temporaryProof;

    public PhoneAuthCredential(String sessionInfo, String smsCode, boolean hasVerificationProof, String phoneNumber, boolean autoCreate, String temporaryProof) {
        this.sessionInfo = sessionInfo;
        this.smsCode = smsCode;
        this.hasVerificationProof = hasVerificationProof;
        this.phoneNumber = phoneNumber;
        this.autoCreate = autoCreate;
        this.temporaryProof = temporaryProof;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public boolean hasVerificationProof() {
        return hasVerificationProof;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isAutoCreate() {
        return autoCreate;
    }

    public String getTemporaryProof() {
        return temporaryProof;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    @Override
    public String getSignInMethod() {
        return "phone";
    }

    /** A copy with the given auto-create flag. */
    public PhoneAuthCredential t(boolean autoCreate) {
        return new PhoneAuthCredential(sessionInfo, smsCode, hasVerificationProof, phoneNumber, autoCreate, temporaryProof);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, sessionInfo);
        SafeParcelWriter.writeString(dest, 2, smsCode);
        SafeParcelWriter.writeBoolean(dest, 3, hasVerificationProof);
        SafeParcelWriter.writeString(dest, 4, phoneNumber);
        SafeParcelWriter.writeBoolean(dest, 5, autoCreate);
        SafeParcelWriter.writeString(dest, 6, temporaryProof);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<PhoneAuthCredential> CREATOR = new Creator<PhoneAuthCredential>() {
        @Override
        public PhoneAuthCredential createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String sessionInfo = null;
            String smsCode = null;
            boolean hasVerificationProof = false;
            String phoneNumber = null;
            boolean autoCreate = false;
            String temporaryProof = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        sessionInfo = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        smsCode = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        hasVerificationProof = SafeParcelReader.readBoolean(in, header);
                        break;
                    case 4:
                        phoneNumber = SafeParcelReader.createString(in, header);
                        break;
                    case 5:
                        autoCreate = SafeParcelReader.readBoolean(in, header);
                        break;
                    case 6:
                        temporaryProof = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new PhoneAuthCredential(sessionInfo, smsCode, hasVerificationProof, phoneNumber, autoCreate, temporaryProof);
        }

        @Override
        public PhoneAuthCredential[] newArray(int size) {
            return new PhoneAuthCredential[size];
        }
    };
}
