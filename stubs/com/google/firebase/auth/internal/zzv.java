// Stand-in for a Firebase Auth internal class (zzv): what a sign-in that needs a second factor
// hands back (enrolled phone factors, the session, the pending credential and the user so far).
package com.google.firebase.auth.internal;

import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.zze;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class zzv {
    private final List<PhoneMultiFactorInfo> phoneFactors;
    private final zzw session;
    private final String firebaseAppName;
    private final zze credential;
    private final zzp user;

    public zzv(List<PhoneMultiFactorInfo> phoneFactors, zzw session, String firebaseAppName, zze credential, zzp user) {
        this.phoneFactors = phoneFactors != null ? new ArrayList<>(phoneFactors) : new ArrayList<PhoneMultiFactorInfo>();
        this.session = session;
        this.firebaseAppName = firebaseAppName;
        this.credential = credential;
        this.user = user;
    }

    public List<PhoneMultiFactorInfo> getPhoneFactors() {
        return Collections.unmodifiableList(phoneFactors);
    }

    public zzw getSession() {
        return session;
    }

    public String getFirebaseAppName() {
        return firebaseAppName;
    }

    public zze getCredential() {
        return credential;
    }

    public zzp getUser() {
        return user;
    }
}
