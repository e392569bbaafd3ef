/*
 * Checked exception, a PasswordException subclass, for key encryption and decryption failures,
 * optionally wrapping their cause.
 */
package com.miterio.jpki.crypto;

import com.miterio.jpki.PasswordException;

public final class CryptoException extends PasswordException {

    CryptoException() {
    }

    CryptoException(Exception e) {
        super(e);
    }

    private CryptoException(String message) {
        super(message);
    }
}
