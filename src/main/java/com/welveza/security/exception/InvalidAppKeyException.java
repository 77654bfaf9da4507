/*
 * EncryptionException subtype that can only wrap a cause, never a separate message.
 */
package com.welveza.security.exception;

public class InvalidAppKeyException extends EncryptionException {

    public InvalidAppKeyException(Throwable cause) {
        super(cause);
    }

}
