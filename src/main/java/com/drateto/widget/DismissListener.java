/*
 * Declares a callback interface with one method, onDismiss, which takes no arguments.
 */
package com.drateto.widget;

public interface DismissListener {
        public abstract void onDismiss();
    }
