/*
 * Enumerates eight named result constants, with no fields, methods or behaviour of their own.
 */
package nz.co.obretor.ondemand.ui.register;

public enum RegisterResult {
    SUCCESS,
    EMAIL_ALLOCATED,
    EMAIL_UNAVAILABLE,
    LOGIN_GRACE_PERIOD_ENDED,
    CONFIRMATION_RESENT_FOR_GRACE_PERIOD_ENDED,
    CONFIRMATION_RESENT_FOR_REGISTER,
    GENERIC_ERROR,
    CAN_START_WATCHING
}
