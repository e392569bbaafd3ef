// Stand-in for Firebase Auth's EmailAuthCredential: an e-mail with either a password or a sign-in
// link, and the id token of the user it is meant to be linked to.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EmailAuthCredential extends AuthCredential implements Parcelable {
    private String email;
    private String password;
    private String signInLink;
    private String idToken;
    private boolean forLinking;

    public EmailAuthCredential(String email, String password, String signInLink, String idToken, boolean forLinking) {
        this.email = email;
        this.password = password;
        this.signInLink = signInLink;
        this.idToken = idToken;
        this.forLinking = forLinking;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getSignInLink() {
        return signInLink;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isForLinking() {
        return forLinking;
    }

    public EmailAuthCredential(String email, String password) {
        this(email, password, null, null, false);
    }

    @Override
    public String getProvider() {
        return "password";
    }

    @Override
    public String getSignInMethod() {
        return password != null && password.length() > 0 ? "password" : "emailLink";
    }

    /** Whether this is an e-mail and password credential (not an e-mail link). */
    public boolean x() {
        return password != null && password.length() > 0;
    }

    /** A copy meant for linking to the given user (carries that user's access token). */
    public EmailAuthCredential r(FirebaseUser user) {
        return new EmailAuthCredential(email, password, signInLink, user != null ? user.N() : null, true);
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
        SafeParcelWriter.writeString(dest, 3, signInLink);
        SafeParcelWriter.writeString(dest, 4, idToken);
        SafeParcelWriter.writeBoolean(dest, 5, forLinking);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<EmailAuthCredential> CREATOR = new Creator<EmailAuthCredential>() {
        @Override
        public EmailAuthCredential createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String email = null;
            String password = null;
            String signInLink = null;
            String idToken = null;
            boolean forLinking = false;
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
                        signInLink = SafeParcelReader.createString(in, header);
                        break;
                    case 4:
                        idToken = SafeParcelReader.createString(in, header);
                        break;
                    case 5:
                        forLinking = SafeParcelReader.readBoolean(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new EmailAuthCredential(email, password, signInLink, idToken, forLinking);
        }

        @Override
        public EmailAuthCredential[] newArray(int size) {
            return new EmailAuthCredential[size];
        }
    };
}
