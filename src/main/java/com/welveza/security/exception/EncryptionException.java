/*
 * Checked exception for encryption failures that can carry a message, a cause or both; the two
 * other exceptions shown extend it.
 */
package com.welveza.security.exception;

public class EncryptionException extends Exception {
    private static final long serialVersionUID = -4453639232197840891L;

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
