package com.brightcove.ssai.exception;

import com.brightcove.player.controller.NoSourceFoundException;

/**
 * Thrown when the selected source carries no VMAP URL.
 */
public class NoVMAPSourceFoundException extends NoSourceFoundException {

    public NoVMAPSourceFoundException(String message) {
        super(message);
    }
}
