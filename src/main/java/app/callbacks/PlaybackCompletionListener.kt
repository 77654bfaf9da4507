/*
 * When the splash video finishes, it sets the activity's videoFailed flag and then calls
 * proceedToNext on that activity.
 */
package app.callbacks

import android.media.MediaPlayer
import nz.co.obretor.ondemand.SplashScreenTVActivity
import nz.co.obretor.ondemand.SplashScreenTVActivity.Companion.proceedToNext

class PlaybackCompletionListener(val activity: SplashScreenTVActivity) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        activity.videoFailed = true
        activity.proceedToNext()
    }
}
