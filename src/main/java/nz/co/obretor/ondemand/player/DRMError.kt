package nz.co.obretor.ondemand.player

/**
 * Recorded to Crashlytics when playback fails in the DRM session (licence request or key loading).
 */
class DRMError(cause: Throwable) : Exception(cause)
