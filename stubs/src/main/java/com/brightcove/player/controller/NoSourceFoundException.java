// Stand-in for the player SDK's "no playable source" error.
package com.brightcove.player.controller;

public class NoSourceFoundException extends Exception {
    public NoSourceFoundException() {
        super("No source was found for the video.");
    }

    public NoSourceFoundException(String message) {
        super(message);
    }
}
