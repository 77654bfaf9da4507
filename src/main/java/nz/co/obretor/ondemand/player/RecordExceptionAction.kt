/*
 * Callback that records a new exception, wrapping the stored message and cause, in Crashlytics;
 * the Boolean result it receives is ignored.
 */
package nz.co.obretor.ondemand.player

import com.google.firebase.crashlytics.FirebaseCrashlytics

class RecordExceptionAction(private val crashlytics: FirebaseCrashlytics, private val message: String, private val cause: Exception) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        crashlytics.recordException(Exception(message, cause))
    }
}
