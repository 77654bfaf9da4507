package com.welveza.security;

/**
 * Fixes for the SecureRandom seeding flaw of Android 4.1 to 4.3 (API 16 to 18), applied before the
 * first SecureRandom is made. This app needs API 24 or later, where the platform's SecureRandom is
 * sound, so there is nothing to apply.
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
    }
}
