/*
 * Shows the TV splash screen: it plays a splash video, chosen by a remote config flag, while it
 * asks the consumer API for the app's version status. It moves on only once the video has ended or
 * failed and the version check has settled. The flags videoFailed and versionChecked are the
 * shared state, and each path that settles one of them calls proceedToNext, which opens
 * MainTVActivity or, for a blocking status, DecommissionTVActivity. A failed check is retried up
 * to three times, 3 s apart. Pausing blocks navigation and cancels a pending retry, and resuming
 * calls proceedToNext again.
 */
package nz.co.obretor.ondemand

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.VideoScaleListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.tv.R

@SuppressLint("CustomSplashScreen")
class SplashScreenTVActivity : AppCompatActivity() {

    /**
     * Describes a splash video playback error
     */
    class SplashPlayerException(what: Int, extra: Int) :
        Exception("Splash Video Couldn't be played: $what : $extra")

    /**
     * Delayed work waits on this IO scope, then hops to backgroundScope, which runs on the main
     * thread, for the follow-up.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val backgroundScope = CoroutineScope(Dispatchers.Main)

    private var videoView: VideoView? = null
    private var altSplashObserver: Disposable? = null
    private var versionCheckObserver: Disposable? = null
    /**
     * Set both when the video completes and when it can't be played, so proceedToNext reads it as
     * the video being over rather than only as a failure.
     */
    var videoFailed: Boolean = false
    private var versionChecked: Boolean = false
    /**
     * True while a version request is in flight; it keeps checkAppVersion and proceedToNext from
     * starting a second one.
     */
    private var versionCheckPending: Boolean = false
    /**
     * Stays null when the API returns an empty result or every retry fails, which sends the user
     * straight to MainTVActivity.
     */
    private var appVersionStatus: AppVersionStatus? = null
    private var paused = false
    /**
     * Counts failed checks and is never reset, so the retry limit holds for the whole life of the
     * activity.
     */
    private var versionCheckRetries = 0
    private var rescheduleJob: Job? = null

    companion object {

        /**
         * Proceed to next Activity
         */
        fun SplashScreenTVActivity.proceedToNext() {
            // Locks on the activity so that reading the flags and starting the next screen happen
            // as one step.
            synchronized(this) {
                // Nothing navigates while paused; onResume clears the flag and calls this again.
                if (paused) {
                    return
                }

                // Both conditions must hold, so whichever of the video and the version check
                // finishes second triggers navigation.
                if (videoFailed && versionChecked) {
                    if (appVersionStatus == null) {
                        // launch the main activity
                        val intent = Intent(baseContext, MainTVActivity::class.java)
                            .setFlags(0)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        intent.action = Intent.ACTION_MAIN
                        startActivity(intent)
                        finish()
                        return
                    }
                    // A non-dismissible status or a stale refresh sends the user to the
                    // decommission screen instead of the home page.
                    if (!appVersionStatus?.dismissible!!
                        || OnDemandApp.shared.isRefreshStale()
                    ) {
                        // Go to decomission and close this activity
                        val appVersionStatus = appVersionStatus
                        if (appVersionStatus != null) {
                            val intent =
                                Intent(baseContext, DecommissionTVActivity::class.java).apply {
                                    putExtra(
                                        "extra_app_version_status",
                                        appVersionStatus
                                    )
                                }

                            // setFlags and addFlags change this same intent, so the flags apply
                            // even though the returned value is not stored.
                            intent
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            startActivity(intent)
                        }

                        finish()
                        return
                    }

                    // Video has now finished, proceed to homepage
                    val intent = Intent(baseContext, MainTVActivity::class.java)
                        .setFlags(0)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    intent.action = Intent.ACTION_MAIN
                    startActivity(intent)
                    finish()

                } else if (!versionCheckPending && !versionChecked) {
                    // If the prerequisites aren't met and no check has run or is running, a new
                    // check starts here; this is how a check dropped during a pause restarts after
                    // onResume.
                    checkAppVersion()
                }
            }
        }
    }

    inner class PlaybackErrorListener :
        MediaPlayer.OnErrorListener {
        override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
            try {
                Segment.shared.trackException(SplashPlayerException(what, extra))
            } catch (ignored: IllegalStateException) {
            } catch (ignored: TimeoutException) {
            }
            // Returning true tells the media player that the error was handled, so its completion
            // listener is not called afterwards.
            return true
        }

    }

    /**
     * Script to run when playing is complete
     */
    inner class PlaybackCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            // Marks the video as over; navigation still waits for the version check.
            videoFailed = true
            proceedToNext()
        }

    }

    private fun checkAppVersion() {
        if (versionCheckPending) {
            return
        }
        versionCheckPending = true

        // Any earlier subscription is dropped so that only one result can update the flags.
        versionCheckObserver?.dispose()
        versionCheckObserver = TvnzPlay
            .CONSUMER_API()
            .checkVersionStatus(922)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    versionCheckPending = false
                    versionChecked = true
                    // An empty result leaves appVersionStatus null, which means no blocking
                    // status.
                    if (it.isPresent) {
                        appVersionStatus = it.get()
                    }
                    proceedToNext()
                },
                {
                    if (BuildConfig.DEBUG) {
                        loggerCache.onNext(
                            "\ne::" + this@SplashScreenTVActivity.determineLogTag() + " - " +
                                (it.localizedMessage ?: it.message ?: "")
                        )
                    }
                    versionCheckPending = false
                    // For example, failures one to three each schedule a retry, and the fourth
                    // failure stops retrying and marks the check as done with no status, so at
                    // most four requests are made.
                    if (versionCheckRetries < 3) {
                        versionCheckRetries++
                        rescheduleCheckVersion()
                    } else {
                        versionChecked = true
                        proceedToNext()
                    }
                }
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Analytics initialisation failures are ignored
        try {
            Segment.initializeSegment()
        } catch (e: Exception) {}

        checkAppVersion()

        // Track that the splash screen was displayed
        val eventName = "splash_screen_displayed"
        val eventProperties: MutableMap<String, String> = HashMap()
        // The event fires 10 s after onCreate; the wait runs on the IO scope and the tracking call
        // on the main thread.
        scope.launch {
            // Only tracked after ten seconds on the splash screen
            delay(10000)
            backgroundScope.launch {
                val segmentBundle = Segment.shared.createSegmentAnalyticsBundleV2(null, eventName)
                val properties = segmentBundle.properties
                properties?.put(AnalyticsProperty.CATEGORY.v2, "navigation")
                // eventProperties is created empty and is not filled before this loop, so only the
                // category property is added.
                for (key in eventProperties.keys) {
                    properties?.put(key, eventProperties[key]!!)
                }
                Segment.shared.track(
                    OnDemandApp.shared,
                    segmentBundle,
                    true
                )
            }
        }

        videoView = findViewById(R.id.splash_videoView)

        // Pass in the next activity if appropriate
        videoView?.apply {
            this.setOnPreparedListener(VideoScaleListener(this))
            this.setOnCompletionListener(app.callbacks.PlaybackCompletionListener(this@SplashScreenTVActivity))
            this.setOnErrorListener(app.callbacks.PlaybackErrorListener(this@SplashScreenTVActivity, 0))
            altSplashObserver?.dispose()
            // Each config emission restarts playback: true picks the alternative video, false
            // picks the standard one, and an error falls back to the standard video.
            altSplashObserver = OnDemandApp.shared
                .firebaseConfigUtility
                .onConfigChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        playSplashVideo(this, if (it) { R.raw.alt_splash_animation_video } else { R.raw.splash_animation_video })
                    },
                    {
                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\ne::" + determineLogTag() + " - " + "Failed to check alt splash: $it")
                        }
                        playSplashVideo(this, R.raw.splash_animation_video)
                    }
                )
        }
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
        paused = true
        // Stops a pending retry; the pending flag is already false at that point, so a later
        // proceedToNext can start a fresh check.
        rescheduleJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Clear the pending flag only when no check is still in flight
        if (versionCheckObserver?.isDisposed != false) {
            // A null observer also counts as finished here, because `null != false` is true.
            versionCheckPending = false
        }

        if (!videoFailed) {
            // Playback resumes only while the video has not yet ended or failed.
            videoView?.resume()
        }
        if (paused) {
            paused = false
            // Navigation that was blocked by the pause is attempted now, and so is a restart of
            // the version check.
            proceedToNext()
        }
    }


    override fun onDestroy() {
        altSplashObserver?.dispose()
        versionCheckObserver?.dispose()
        super.onDestroy()
    }

    private fun rescheduleCheckVersion() {
        if (paused) {
            // No retry is scheduled while paused; onResume restarts the check through
            // proceedToNext.
            return
        }
        rescheduleJob?.cancel()
        rescheduleJob = scope.launch {
            delay(3000)
            // Rechecks after the 3 s wait in case the job was cancelled or another check succeeded
            // meanwhile.
            if (isActive && versionChecked.not()) {
                backgroundScope.launch(Dispatchers.Main) {
                    checkAppVersion()
                }
            }
        }
    }

    private fun playSplashVideo(videoView: VideoView, videoId: Int) {
        try {
            // Builds an android.resource URI from the raw resource id so the video plays from the
            // app's own package.
            videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + videoId))
            videoView.setMediaController(null)
            videoView.start()
            videoView.requestFocus()
        } catch (e: Exception) {
            // A failure to start playback is treated like the video ending, so the splash screen
            // cannot get stuck on a broken video.
            videoFailed = true
            proceedToNext()
        }
    }

}
