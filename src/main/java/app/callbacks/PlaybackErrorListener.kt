/*
 * Handles MediaPlayer errors for the splash screen. With kind 0, the target is cast to
 * SplashScreenTVActivity and the what and extra codes are wrapped in a SplashPlayerException for
 * Crashlytics. The activity is then flagged and moved on.
 */
package app.callbacks

import android.media.MediaPlayer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nz.co.obretor.ondemand.SplashScreenTVActivity
import nz.co.obretor.ondemand.SplashScreenTVActivity.Companion.proceedToNext

class PlaybackErrorListener(val target: Any, val kind: Int) : MediaPlayer.OnErrorListener {
    /**
     * Under MediaPlayer's contract, returning false makes the player next call its
     * OnCompletionListener, if one is set.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Kind 0 reports to Crashlytics and leaves the splash screen; other kinds leave the error
        // unhandled.
        return when (kind) {
            0 -> {
                // A target of any other type makes onError throw ClassCastException.
                val activity = target as SplashScreenTVActivity
                FirebaseCrashlytics.getInstance().recordException(SplashScreenTVActivity.SplashPlayerException(what, extra))
                activity.videoFailed = true
                activity.proceedToNext()
                true // event consumed
            }
            else -> false
        }
    }
}
