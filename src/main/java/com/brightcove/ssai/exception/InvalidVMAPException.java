package com.brightcove.ssai.exception;

/**
 * Thrown when a VMAP document lacks what SSAI needs.
 */
public class InvalidVMAPException extends Exception {

    public InvalidVMAPException(String message) {
        super(message);
    }
}
