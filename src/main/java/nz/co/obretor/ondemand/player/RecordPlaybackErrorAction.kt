/*
 * A Boolean callback that records to Crashlytics a new exception carrying the stored message and
 * wrapping the stored cause, whatever the Boolean value.
 */
package nz.co.obretor.ondemand.player

import com.google.firebase.crashlytics.FirebaseCrashlytics

private class RecordPlaybackErrorAction(
    private val crashlytics: FirebaseCrashlytics,
    private val message: String,
    private val cause: Exception
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        crashlytics.recordException(Exception(message, cause))
    }
}
