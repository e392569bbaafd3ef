/*
 * Declares a callback interface with one method, onComplete, which takes no arguments.
 */
package com.drateto.widget;

public interface CompleteListener {
    public void onComplete();
}
