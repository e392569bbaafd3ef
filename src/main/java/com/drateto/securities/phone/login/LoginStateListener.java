/*
 * Callback with a single no-argument method, onCompleted, for signalling completion.
 */
package com.drateto.securities.phone.login;

public interface LoginStateListener {

    public void onCompleted();

}
