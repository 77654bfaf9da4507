/*
 * Boolean callback that ignores its argument and records to Crashlytics a new Exception wrapping
 * the stored message and cause, once per call.
 */
package nz.co.obretor.ondemand.player

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class CrashReportAction(
    private val crashlytics: FirebaseCrashlytics,
    private val message: String,
    private val cause: Exception
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        crashlytics.recordException(
            Exception(
                message,
                cause
            )
        )
    }
}
