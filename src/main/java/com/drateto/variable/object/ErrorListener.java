/*
 * Outcome callback: onSuccess takes any result object, and onError takes an exception plus a
 * message.
 */
package com.drateto.variable.object;

public interface ErrorListener {

    public void onSuccess(Object bundle);

    public void onError(Exception exception, String message);
}
