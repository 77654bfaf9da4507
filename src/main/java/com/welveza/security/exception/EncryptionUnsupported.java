/*
 * Subtype of EncryptionException for unsupported encryption, so callers can catch it apart from
 * other encryption failures.
 */
package com.welveza.security.exception;

public class EncryptionUnsupported extends EncryptionException {

    public EncryptionUnsupported(String message) {
        super(message);
    }

    public EncryptionUnsupported(Throwable cause) {
        super(cause);
    }

    public EncryptionUnsupported(String message, Throwable cause) {
        super(message, cause);
    }

}
