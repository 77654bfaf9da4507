package app.callbacks

import android.media.MediaPlayer
import com.brightcove.player.playback.MediaPlayerPlayback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nz.co.obretor.ondemand.SplashScreenTVActivity

class PlaybackErrorListener(val target: Any, val kind: Int) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Kind 0 reports to Crashlytics and leaves the splash screen; other kinds delegate, and
        // MediaPlayerPlayback.j's result decides whether the error is handled.
        return when (kind) {
            0 -> {
                val activity = target as SplashScreenTVActivity
                FirebaseCrashlytics.getInstance().recordException(SplashScreenTVActivity.SplashPlayerException(what, extra))
                activity.videoFailed = true
                activity.proceedToNext()
                // Returning true keeps MediaPlayer from also calling the completion listener, so
                // proceedToNext does not run twice.
                true // event consumed
            }
            else -> MediaPlayerPlayback.j(target as MediaPlayerPlayback, mp, what, extra)
        }
    }
}
