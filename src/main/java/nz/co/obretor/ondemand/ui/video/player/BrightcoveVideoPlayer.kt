/*
 * Wraps a Brightcove video view to drive playback of content and IMA ads, seeking with ad break
 * suppression, caption track choice and layout, full screen requests and Youbora analytics setup.
 * A wildcard event listener is registered when the object is built, and again in onStart after
 * onStop has cleared it. Activity and fragment lifecycle calls are passed to a LifecycleUtil that
 * exists only after onCreate. Cached position and duration, the played flags for each cue point,
 * and the caption selection (index 0 means no captions) are shared by the seek, caption and getter
 * members. The stream type decides the live handling in seeking, resuming and analytics.
 */
package nz.co.obretor.ondemand.ui.video.player

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.NumberUtil
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.captioning.BrightcoveClosedCaptioningTextView
import com.brightcove.player.model.Source
import com.brightcove.player.util.LifecycleUtil
import com.brightcove.player.view.BrightcoveVideoView
import com.brightcove.ssai.timeline.Timeline
import com.npaw.youbora.lib6.brightcove.BrightcoveAdapter
import com.npaw.youbora.lib6.brightcove.BrightcoveAdsAdapter
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.orhanobut.logger.Logger
import java.util.Collections
import java.util.Locale
import kotlin.math.max
import choice.ItemSelectedListener
import choice.SingleChoiceAdapter
import config.BuildConfig
import views.ViewInflater
import events.FullScreenRequest
import util.DeviceInfo
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.BaseAnalyticsBundle
import nz.co.obretor.ondemand.play.model.YouboraAnalyticsConfig
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.support.bccplayer.VideoState
import nz.co.obretor.ondemand.tv.R

/**
 * Central control and state management for Brightcove video playback.
 */
class BrightcoveVideoPlayer(
    private val videoView: BrightcoveVideoView,
    private val callback: PlayerCallback
) {

    /**
     * Read by isLiveChannel and isLiveEpisode, which pick the live branches in seekTo,
     * resumePlayback and initYoubora; only LIVE_EPISODE changes the live seek margin.
     */
    enum class StreamType {
        VIDEO_ON_DEMAND,
        LIVE_EPISODE,
        DVR_EPISODE,
        LIVE_CHANNEL
    }

    /**
     * Host hooks: live seekability in resumePlayback, full screen state in toggleFullScreen and
     * updateCaptionMargin, duration and analytics bundles in initYoubora, and a change notice
     * whenever the IMA component or timeline is replaced.
     */
    interface PlayerCallback {
        fun isLiveSeekable(): Boolean
        fun onPlaybackEnded()
        fun isFullScreen(): Boolean
        fun getDuration(): Int
        fun notifyChanged()
        fun getAnalyticsBundles(): List<AnalyticsBundle>
    }

    /**
     * Stays null until onCreate runs, so every lifecycle forward before that does nothing.
     */
    private var lifecycleUtil: LifecycleUtil? = null

    /**
     * When set and suspended, resumePlayback skips starting the video view.
     */
    var adSuspender: PlaybackSuspender? = null

    // Whether the user wants playback to continue.
    var playRequested: Boolean = false

    // Ad cue point positions.
    var cuePoints: List<Int>? = null
        /**
         * Only applyCuePoints assigns this, and it fills cuePlayed to the same size at the same
         * time, so the two lists line up by index.
         */
        private set

    /**
     * Played flag for each cue point, matched by index; markCuePlayed sets flags and seekTo reads
     * them to decide ad suppression.
     */
    private var cuePlayed: MutableList<Boolean>? = null

    // The stream type also sets the live seek margin.
    var streamType: StreamType? = null
        set(streamType) {
            // Setting a type always recomputes the margin: LIVE_EPISODE gives 100, any other type
            // or null gives 0.
            field = streamType
            liveSeekMargin = if (streamType == StreamType.LIVE_EPISODE) 100 else 0
        }

    /**
     * Chooses between the fixed 100 dp margin and the dimension resource in updateCaptionMargin.
     */
    var isLargeScreen = false

    // Whether playback was requested or the video is playing.
    val isPlaybackActive: Boolean
        get() = playRequested || videoView.isPlaying

    /**
     * Holds the last dialog built by showCaptionsDialog; setCaptionsEnabled dismisses it.
     */
    var captionsDialog: Dialog? = null
        private set
    /**
     * 0 means captions off; a value n above 0 selects captionTracks[n - 1].
     */
    var selectedCaptionTrack: Int = 0
        private set
    /**
     * Shown as the choices in the captions dialog, where choice index equals selectedCaptionTrack.
     */
    var captionLabels = ArrayList<String>()
        private set
    /**
     * Each entry pairs the caption URI with its format; the format supplies the language used for
     * locale and stored preference.
     */
    var captionTracks = ArrayList<Pair<Uri, BrightcoveCaptionFormat>>()
        private set
    /**
     * Starts at 100 until streamType is first set; seekTo adds it to seekOffset as the lowest
     * allowed target.
     */
    var liveSeekMargin = 100

    // Lowest seek position, before the live seek margin is added.
    var seekOffset: Int = 0
        private set

    // Time spent paused on a live channel; playback restarts after 10 seconds.
    var elapsedMillis: Long = 0L
    /**
     * Set only when pausePlayback takes the non-ad branch; resumePlayback subtracts it from the
     * current time.
     */
    var pausedAtMillis: Long = 0
    /**
     * When true, updateCaptionMargin returns at once, so the margin stays as set by
     * setClosedCaptionsVisible.
     */
    var captionsVisible = false

    /**
     * 0 means no listener is registered; registerEventListener stores the emitter's id here and
     * onStop resets it.
     */
    var listenerId: Int = 0
    var youboraPlugin: Plugin? = null
    /**
     * Gates every IMA ad player path in seekAdTo, resumePlayback and pausePlayback.
     */
    var adsEnabled = false

    var pendingCount: Int = 0
    var pendingTotal: Int = 0

    // Last known duration and position, kept because the player may report none.
    private var lastDuration: Int = 0
    /**
     * Also written by seekTo, so currentPosition reports the seek target until the player reports
     * more than one second.
     */
    private var lastPosition: Int = 0
    private var timeline: Timeline? = null
    private var imaComponent: GoogleIMAComponent? = null
    /**
     * Set by showCaptionsDialog, consumed and cleared by onCaptionsDialogDismissed.
     */
    var resumeAfterDialog: Boolean = false

    /**
     * Its URL becomes the Youbora content resource when initYoubora finishes.
     */
    var source: Source? = null

    /**
     * Marks the latest cue at or before the position that is still unplayed. Example: cues [0,
     * 600000, 1200000], position 700000: index 2 is skipped because 700000 < 1200000, and index 1
     * is marked if not yet played, otherwise index 0 is tried.
     */
    fun markCuePlayed(position: Int) {
        val cuePoints = this.cuePoints ?: return
        var markTarget: Int? = null
        // Scanning from the last cue backward means the nearest earlier cue wins; at most one flag
        // is set per call.
        for (cueIndex in cuePoints.size - 1 downTo 0) {
            if (position < cuePoints[cueIndex]) {
                continue
            }
            if (cuePlayed!![cueIndex]) {
                continue
            }
            markTarget = cueIndex
            break
        }
        if (markTarget != null) {
            cuePlayed!![markTarget] = true
        }
    }

    init {
        // Registers the wildcard event listener as soon as the player is constructed.
        registerEventListener()
    }

    fun canSeekBackward(): Boolean {
        return videoView.canSeekBackward()
    }

    fun canSeekForward(): Boolean {
        return videoView.canSeekForward()
    }

    fun detachImaComponent() {
        imaComponent?.removeListeners()
        imaComponent = null
    }

    /**
     * Does nothing when no plugin exists yet; initYoubora calls it again with the stored source.
     */
    fun updateContentResource(source: Source?) {
        youboraPlugin?.options?.contentResource = source?.url
    }

    fun removeYouboraAdapter() {
        youboraPlugin?.removeAdapter()
    }

    fun reportError(message: String) {
        youboraPlugin?.fireError(message, null, null)
    }

    /**
     * Sentinel positions are handled first, then live-edge seeks, then cue-point based ad
     * suppression, and finally a clamped seek on the video view.
     */
    fun seekTo(position: Int) {
        // -1 means no seek at all.
        if (position == -1) {
            return
        }

        // Int.MAX_VALUE asks for the live position on live streams.
        if (position == Int.MAX_VALUE) {
            // On non-live streams Int.MAX_VALUE falls through and is treated as an ordinary
            // target, clamped like any other.
            if (isLiveEpisode() || isLiveChannel()) {
                try {
                    // A failure to jump to live is ignored and the method still returns without a
                    // normal seek.
                    videoView.seekToLive()
                } catch (e: Exception) {
                }
                return
            }
        } else if (position < Int.MIN_VALUE) {
            return
        }

        // liveEdgePosition stays 0 until liveDuration is read, so this shortcut only applies after
        // that getter has run.
        if (isLiveEpisode() && liveEdgePosition > 0 && position >= liveEdgePosition) {
            try {
                videoView.seekToLive()
            } catch (e: Exception) {
            }
        } else {
            val cuePoints = this.cuePoints
            var suppress = false
            if (cuePoints != null) {
                // Reading currentPosition may itself update the cached position from the player.
                val lastPosition = currentPosition
                // Any backward seek disables ads, so ad breaks behind the playhead are not
                // replayed.
                if (position < lastPosition) {
                    suppress = true
                } else {
                    for (cueIndex in cuePoints.size - 1 downTo 0) {
                        val cuePoint = cuePoints[cueIndex]
                        Logger.i(
                            "ADBREAK",
                            "cuepoints (%d) %s", cuePoints.size, cuePoints.toString()
                        )
                        // A forward seek passing a cue in [current position, target) whose flag is
                        // set disables ads. Example: at 100000 seeking to 700000 past a played cue
                        // at 600000 sets suppress.
                        if (lastPosition <= cuePoint && cuePoint < position) {
                            if (cuePlayed!![cueIndex]) {
                                suppress = true
                            } else if (suppress) {
                                Logger.i("ADBREAK", "suppressing at a %d", cueIndex)
                            }
                        }
                    }
                }
                Logger.i(
                    "ADBREAK",
                    "seek to %d from %d, suppress ad breaks? %s",
                    position,
                    lastPosition,
                    if (suppress) "YES" else "NO"
                )
                if (suppress) {
                    // Only ever turns ads off here; nothing in this method turns them back on.
                    videoView.playbackController.setAdsDisabled(true)
                }
            }

            this.lastPosition = position

            // Never seek behind the seek offset plus the live seek margin.
            val seekPosition = max(position, seekOffset + liveSeekMargin)
            videoView.seekTo(seekPosition)
        }
    }

    /**
     * Seeks within the current ad only when ads are enabled and an ad player exists; errors from
     * the ad player are ignored.
     */
    fun seekAdTo(position: Int) {
        if (!adsEnabled || imaComponent?.videoAdPlayer == null) {
            return
        }
        try {
            imaComponent?.videoAdPlayer?.seekTo(position)
        } catch (e: Exception) {
        }
    }

    fun loadCaptionTrack(uri: Uri, format: BrightcoveCaptionFormat) {
        // adjust margin.
        updateCaptionMargin()

        // Locale and saved state are set even for Uri.EMPTY, which only skips loading and the
        // selection event.
        videoView.closedCaptioningController.setLocaleCode(format.language())
        videoView.closedCaptioningController.saveClosedCaptioningState(true)
        videoView.closedCaptioningController.loadCaptionsService.let { service ->
            val properties = LinkedHashMap<String, Any>()
            if (uri != Uri.EMPTY) {
                // "brightcove://" URIs are not loaded through the captions service.
                if (!uri.toString().startsWith("brightcove://")) {
                    service.loadCaptions(uri, format.type())
                }
                properties.put("captionUri", uri)
                properties.put("captionFormat", format)
                videoView.eventEmitter.emit("selectClosedCaptionTrack", properties)
            }
        }
    }

    /**
     * Replaces the cue list and resets every played flag to false, one per offset; an empty list
     * gives empty flags.
     */
    fun applyCuePoints(offsets: List<Int>) {
        cuePoints = offsets
        cuePlayed = ArrayList<Boolean>()
        for (i in 0..offsets.size - 1) {
            cuePlayed!!.add(false)
        }
    }

    fun setImaComponent(value: GoogleIMAComponent?) {
        // The host is notified only when the component actually changes, so setting the same
        // instance twice is silent.
        if (imaComponent != value) {
            imaComponent = value
            callback.notifyChanged()
        }
    }

    fun setTimeline(value: Timeline?) {
        if (timeline != value) {
            timeline = value
            callback.notifyChanged()
        }
    }

    fun resumePlayback() {
        // Only resume when playback is allowed; TV always may.
        if (!BuildConfig.isTv && !VideoState.isPlaybackAllowed()) {
            return
        }

        // While casting, local playback is never started.
        if (OnDemandApp.shared.castManager.isCasting) {
            return
        }

        // A paused ad takes priority: it is resumed and content is left as is.
        if (adsEnabled && imaComponent?.videoAdPlayer != null) {
            if (!imaComponent!!.videoAdPlayer.isPlaying) {
                val adInfo = imaComponent!!.videoAdPlayer.currentAdMediaInfo
                imaComponent?.videoAdPlayer?.playAd(adInfo)
                return
            }
        }

        if (isLiveChannel()) {
            // Pauses add up across resumes until the total passes 10000 ms. Example: two pauses of
            // 6000 ms give 12000, so the second resume seeks to 0 and resets the total.
            elapsedMillis += System.currentTimeMillis() - pausedAtMillis
            // if the duration of elapsedMillis is > 10s, let's restart the video
            if (elapsedMillis > 10000) {
                videoView.seekTo(0)
                elapsedMillis = 0
            }
        } else if (callback.isLiveSeekable()) {
            // Seekable live streams jump to the live edge on every resume.
            seekToLiveEdge()
        }

        // Starts content unless a suspender is set and reports suspended.
        adSuspender?.takeIf { it.isSuspended } ?: videoView.start()
    }

    /**
     * Show the dialog to let user choose caption tracks. When the dialog is cancelled, the player
     * will be resumed if it was playing before.
     */
    fun showCaptionsDialog() {
        // Pause now and resume after the dialog is dismissed if the video is playing.
        if (isPlaybackActive) {
            // Playback counts as active when requested or already playing, so a requested but not
            // yet playing video also resumes later.
            resumeAfterDialog = true
            pausePlayback()
        } else {
            resumeAfterDialog = false
        }

        if (BuildConfig.isTv) {
            val container: View =
                ViewInflater.inflate(videoView, R.layout.dialog_single_choice)

            val title: TextView? = container.findViewById(R.id.dialogSingleChoice_title)
            title?.setText(R.string.captions)

            val list: RecyclerView? = container.findViewById(R.id.dialogSingleChoice_list)

            list?.adapter = SingleChoiceAdapter(
                captionLabels.toTypedArray(),
                selectedCaptionTrack,
                object : ItemSelectedListener {
                    override fun onItemSelected(position: Int) {
                        selectCaptionTrack(position)
                        // Dismissal is delayed 300 ms after selection; the dismiss listener then
                        // resumes playback if needed.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { captionsDialog?.dismiss() }, 300
                        )
                    }
                }
            )

            captionsDialog = Dialog(videoView.context, android.R.style.Theme_Translucent_NoTitleBar)
            // Dismissal by any means, including back, routes through onCaptionsDialogDismissed.
            captionsDialog?.setOnDismissListener { onCaptionsDialogDismissed() }
            captionsDialog?.window?.setContentView(container)
            captionsDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val params = captionsDialog?.window?.attributes
            // Sets the window animations on the dialog window's attributes before show.
            params?.windowAnimations = R.style.SlidingDialogAnimation
            captionsDialog?.show()
        } else {
            // Non-TV builds use a standard single choice dialog with the same labels and selected
            // index.
            val dialogBuilder = AlertDialog.Builder(videoView.context)
                .setTitle(com.brightcove.ima.R.string.brightcove_captioning_title)
                .setSingleChoiceItems(
                    captionLabels.toTypedArray<CharSequence>(),
                    selectedCaptionTrack,
                    com.brightcove.player.controller.a_2(this)
                )
                .setOnDismissListener { onCaptionsDialogDismissed() }

            captionsDialog = dialogBuilder.create()
            captionsDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            captionsDialog?.show()
        }
    }

    /**
     * Asks the player to enter or exit full screen, and posts a full screen request when entering.
     */
    fun toggleFullScreen() {
        // The event name comes from the host's current full screen state, not from any field here.
        val eventType =
            if (isFullScreenActive()) "exitFullScreen" else "enterFullScreen"
        videoView.eventEmitter.emit(eventType)

        // Checked again after emitting, so the request is posted whenever the host still reports
        // not full screen at this point.
        if (!isFullScreenActive()) {
            OnDemandApp.postEvent(FullScreenRequest())
        }
    }

    private fun registerEventListener() {
        // A non-zero id means a listener is already attached, which keeps repeated init and
        // onStart calls from adding duplicates.
        if (listenerId != 0) {
            return
        }
        listenerId = videoView.eventEmitter.on("*", com.brightcove.player.controller.g_2(this))
    }

    /**
     * Turns captions off in the player and stores an empty language preference.
     */
    fun clearCaptions() {
        videoView.closedCaptioningController.setLocaleCode(null)
        videoView.closedCaptioningController.saveClosedCaptioningState(false)
        OnDemandApp.shared.preferences.selectedLanguage = ""
    }

    /**
     * Visible mode pins captions to the bottom with no margin, full width and small text; hidden
     * mode allows larger text and restores the computed margin.
     */
    fun setClosedCaptionsVisible(captionsVisible: Boolean) {
        this.captionsVisible = captionsVisible

        if (captionsVisible) {
            val closedCaptionLayout = videoView.closedCaptioningView
            if (closedCaptionLayout != null) {
                val layoutParams =
                    closedCaptionLayout.layoutParams as? FrameLayout.LayoutParams
                layoutParams?.bottomMargin = 0
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                closedCaptionLayout.layoutParams = layoutParams
                closedCaptionLayout.requestLayout()
            }

            // The caption text view is taken as the first child of the first child layout; any
            // other view structure leaves text sizing unchanged.
            val closedCaptionView = (videoView.closedCaptioningView?.getChildAt(0) as? LinearLayout)
                ?.getChildAt(0) as? BrightcoveClosedCaptioningTextView
            closedCaptionView?.let {
                // Text auto-sizes uniformly from 1 to 8 dip in steps of 1 dip.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    it, 1, 8, 1, TypedValue.COMPLEX_UNIT_DIP
                )
            }
        } else {
            val closedCaptionView = (videoView.closedCaptioningView?.getChildAt(0) as? LinearLayout)
                ?.getChildAt(0) as? BrightcoveClosedCaptioningTextView
            closedCaptionView?.let {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    it, 1, 20, 1, TypedValue.COMPLEX_UNIT_DIP
                )
            }

            // Runs after captionsVisible was set false above, so the early return in
            // updateCaptionMargin does not block it.
            updateCaptionMargin()
        }
    }

    /**
     * Builds fresh Options each time, detaching any previous plugin's adapters first; without a
     * Youbora model the options come from the host's analytics bundles, otherwise from the model
     * plus app and device values.
     */
    fun initYoubora(activity: Activity, youbora: Youbora? = null) {
        if (youboraPlugin != null) {
            youboraPlugin?.removeAdapter()
            youboraPlugin?.removeAdsAdapter()
        }

        val options = Options()
        if (youbora == null) {
            val isLive = isLiveChannel() || isLiveEpisode()
            val videoDuration = callback.getDuration().toDouble()

            val bundles = callback.getAnalyticsBundles()
            // A missing Youbora bundle disables analytics but still creates the plugin with the
            // other options below.
            val config = BaseAnalyticsBundle.findBundleByType(YouboraAnalyticsConfig.TYPE, bundles)
                as YouboraAnalyticsConfig?
            if (config != null) {
                options.accountCode = config.accountCode
                options.isEnabled = true
                options.contentTitle = config.videoTitle
                val properties = config.properties
                if (properties != null) {
                    options.contentCustomDimension1 = properties.get("extraparam.1")
                    options.contentCustomDimension2 = properties.get("extraparam.2")
                    options.contentCustomDimension3 = properties.get("extraparam.3")
                    options.contentCustomDimension5 = properties.get("extraparam.5")
                    options.contentCustomDimension6 = properties.get("extraparam.6")
                    if (BuildConfig.isTv) {
                        // On TV, dimensions 7 and 8 hold the device name and OS release instead of
                        // the bundle's values.
                        options.contentCustomDimension7 = DeviceInfo.join(
                            " ", true, false, arrayOf(
                                Build.MANUFACTURER.uppercase(
                                    Locale.ENGLISH
                                ), Build.BRAND, Build.MODEL
                            )
                        )
                        options.contentCustomDimension8 = Build.VERSION.RELEASE
                    } else {
                        options.contentCustomDimension7 = properties.get("extraparam.7")
                        options.contentCustomDimension8 = properties.get("extraparam.8")
                    }
                    options.contentCustomDimension9 = properties.get("extraparam.9")
                    options.contentCustomDimension10 = properties.get("extraparam.10")
                    options.contentCustomDimension11 = properties.get("extraparam.11")
                    options.contentCustomDimension12 = properties.get("extraparam.12")
                    options.contentCustomDimension13 = properties.get("extraparam.13")
                    options.contentCustomDimension14 = properties.get("extraparam.14")
                    options.contentCustomDimension15 = properties.get("extraparam.15")
                    options.contentCustomDimension16 = properties.get("extraparam.16")
                    options.contentCustomDimension17 = properties.get("extraparam.17")
                    options.contentCustomDimension18 = properties.get("extraparam.18")
                    options.contentCustomDimension19 = properties.get("extraparam.19")
                    options.contentCustomDimension20 = properties.get("extraparam.20")
                }
            } else {
                Logger.e("Youbora analytics is null")
                options.isEnabled = false
            }
            // Anonymous users send no username; others send the profile's ppid, falling back to
            // the consumer id.
            if (!(OnDemandApp.shared.userManager.user.anonymous)) {
                options.username = OnDemandApp.shared.userManager.currentProfile?.ppid
                    ?: OnDemandApp.shared.userManager.user
                    .consumerId()
            }
            if (isLive) {
                // HLS parsing is turned on for live channels and live episodes.
                options.isParseHls = true
            }

            // The duration comes from the host callback as whole units converted to a double.
            options.contentDuration = videoDuration
            options.setContentIsLive(isLive)
            options.contentCustomDimension4 = java.lang.String.format(
                Locale.getDefault(),
                "v%s-b%d", "1.22.0", 370
            )
        } else {
            val isLive = isLiveChannel() || isLiveEpisode()
            val videoDuration = callback.getDuration().toDouble()

            options.accountCode = youbora.accountCode
            options.isEnabled = true
            options.contentTitle = youbora.title
            // Dimensions 1 and 2 name the platform and form factor from build flags.
            options.contentCustomDimension1 = if (BuildConfig.isTv) "androidtv" else "android"
            options.contentCustomDimension2 =
                if (BuildConfig.isTv) "androidtv" else if (BuildConfig.isTablet) "tablet" else "phone"
            options.contentCustomDimension3 = "prod"
            options.contentCustomDimension4 = java.lang.String.format(
                Locale.getDefault(),
                "v%s-b%d", "1.22.0", 370
            )
            options.contentCustomDimension5 = OnDemandApp.shared.userManager.user.accountId() ?: ""
            // Defaults to an empty string, kept when there is no current profile.
            options.contentCustomDimension6 = ""

            val consumer = OnDemandApp.shared.userManager.currentProfile
            if (consumer != null) {
                // Account owners are primary; other profiles map by content restriction: none to
                // secondary, preschool to preschool, and any other value to kids.
                if (consumer.accountOwner) {
                    options.contentCustomDimension6 = "primary"
                } else {
                    when (consumer.contentRestriction) {
                        "none" -> options.contentCustomDimension6 = "secondary"
                        "preschool" -> options.contentCustomDimension6 =
                            "preschool"
                        else -> options.contentCustomDimension6 = "kids"
                    }
                }
            }

            if (BuildConfig.isTv) {
                options.contentCustomDimension7 = DeviceInfo.join(
                    " ", true, false, arrayOf(
                        Build.MANUFACTURER.uppercase(
                            Locale.ENGLISH
                        ), Build.BRAND, Build.MODEL
                    )
                )
                options.contentCustomDimension8 = Build.VERSION.RELEASE
            }

            if (!(OnDemandApp.shared.userManager.user.anonymous)) {
                options.username = OnDemandApp.shared.userManager.currentProfile?.ppid
                    ?: OnDemandApp.shared.userManager.user
                    .consumerId()
            }

            if (isLive) {
                options.isParseHls = true
            }

            options.contentDuration = videoDuration
            options.setContentIsLive(isLive)
        }

        val plugin = Plugin(options, activity)
        // Content and ads adapters both bind to the same video view before the content resource is
        // set.
        plugin.setAdapter(BrightcoveAdapter(videoView))
        youboraPlugin = plugin
        youboraPlugin?.setAdsAdapter(BrightcoveAdsAdapter(videoView))
        updateContentResource(source)
    }

    fun onCreate(savedInstanceState: Bundle?, activity: Activity) {
        // Creating the helper here is what makes the later lifecycle forwards take effect.
        lifecycleUtil = LifecycleUtil(videoView)
        lifecycleUtil?.onCreate(null, activity)
    }

    fun onPause() {
        lifecycleUtil?.activityOnPause()
    }

    fun onResume() {
        lifecycleUtil?.activityOnResume()
    }

    fun onStart() {
        lifecycleUtil?.activityOnStart()
        // Re-registers the listener that onStop removed; the id guard keeps it to one listener.
        registerEventListener()
    }

    fun onStop() {
        // Removes the listener by id before the id is cleared.
        videoView.eventEmitter.off("*", listenerId)
        // Reset listener ID so that the next call to registerEventListener()
        // will safely execute.
        listenerId = 0
        lifecycleUtil?.activityOnStop()
        // Detaches the analytics content adapter; the plugin object stays for later calls.
        youboraPlugin?.removeAdapter()
    }

    fun onDestroy() {
        lifecycleUtil?.activityOnDestroy()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        lifecycleUtil?.onConfigurationChanged(newConfig)
    }

    fun onSaveInstanceState(outState: Bundle) {
        lifecycleUtil?.fragmentOnSaveInstanceState(outState)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun onViewStateRestored(savedInstanceState: Bundle) {
        lifecycleUtil?.onViewStateRestored(savedInstanceState)
    }

    /**
     * Delegates to the host, so full screen state is never cached here.
     */
    fun isFullScreenActive(): Boolean {
        return callback.isFullScreen()
    }

    fun isLiveChannel(): Boolean {
        return streamType == BrightcoveVideoPlayer.StreamType.LIVE_CHANNEL
    }

    fun isLiveEpisode(): Boolean {
        return streamType == BrightcoveVideoPlayer.StreamType.LIVE_EPISODE
    }

    fun pausePlayback() {
        // When an ad is playing, the ad and the content view are both paused, and pausedAtMillis
        // is left unchanged.
        if (adsEnabled && imaComponent?.videoAdPlayer != null && imaComponent!!.videoAdPlayer.isPlaying) {
            imaComponent?.videoAdPlayer
                ?.pauseAd(imaComponent!!.videoAdPlayer.currentAdMediaInfo)
            videoView.pause()
            playRequested = false
        } else {
            // Records the pause time used by the live channel restart check in resumePlayback.
            pausedAtMillis = System.currentTimeMillis()
            videoView.pause()
            playRequested = false
        }
    }

    /**
     * Position 0 turns captions off; any other position loads captionTracks[position - 1], falling
     * back to off on any failure.
     */
    fun selectCaptionTrack(position: Int) {
        // Evaluates as (position differs and current is 0) or position is 0. Examples: 0 to 2
        // toggles on, 1 to 2 toggles nothing, and any move to 0 toggles off, even from 0.
        val activate = position != selectedCaptionTrack
                && selectedCaptionTrack == 0 || position == 0
        selectedCaptionTrack = position

        if (position < 1) {
            clearCaptions()
        } else {
            // Loading a caption track may fail; fall back to no captions.
            try {
                val adjusted = position - 1
                val uri: Uri = captionTracks[adjusted].first
                val type: BrightcoveCaptionFormat = captionTracks[adjusted].second
                loadCaptionTrack(uri, type)
                // The chosen track's language is saved as the preferred language.
                OnDemandApp.shared.preferences.selectedLanguage = captionTracks[adjusted].second.language()
            } catch (ex: Exception) {
                // An out-of-range position or a load error leaves captions off with selection 0.
                selectedCaptionTrack = 0
                clearCaptions()
            }
        }

        if (activate) {
            // The event reports whether captions end up on, based on the requested position.
            videoView.eventEmitter.emit(
                "toggleClosedCaptions",
                mapOf("captionsTurnedOn" to (position != 0))
            )
        }
    }

    fun setCaptionsEnabled(enabled: Boolean) {
        // Any open captions dialog is closed first, which may resume playback through its dismiss
        // listener.
        captionsDialog?.dismiss()

        if (enabled) {
            if (selectedCaptionTrack == 0 && captionTracks.isNotEmpty()) {
                // The first track whose language contains "en" is selected, and the loop stops
                // there. This only happens when no track is selected yet.
                for (i in captionTracks.indices) {
                    // Matching is a substring test on the lowercased language, so a value such as
                    // "en-NZ" or "eng" matches; if none match, nothing is selected.
                    val language = captionTracks[i].second.language().lowercase(Locale.ENGLISH)
                    if (language.contains("en")) {
                        selectCaptionTrack(i + 1)
                        break
                    }
                }
            }
        } else {
            selectCaptionTrack(0)
        }
    }

    fun seekToLiveEdge() {
        // Seeks straight to the display's live edge, without the cue suppression or margin clamp
        // of seekTo.
        videoView.seekTo(videoView.videoDisplay.liveEdge)
    }

    /**
     * Positions captions above the controls while they are not in visible mode.
     */
    fun updateCaptionMargin() {
        if (captionsVisible) {
            return
        }

        var margin = 0
        if (isLargeScreen) {
            // Large screens use a fixed 100 dp on TV or in full screen, and the bottom padding
            // dimension otherwise.
            margin =
                if (BuildConfig.isTv || isFullScreenActive()) {
                    NumberUtil.toPx(100, OnDemandApp.shared)
                } else {
                    OnDemandApp.shared.resources
                        .getDimensionPixelSize(R.dimen.padding_closed_captions_bottom)
                }
        } else {
            margin = OnDemandApp.shared.resources
                .getDimensionPixelSize(R.dimen.padding_closed_captions_bottom)
        }

        val closedCaptionLayout = videoView.closedCaptioningView
        if (closedCaptionLayout != null) {
            val layoutParams =
                closedCaptionLayout.layoutParams as? ViewGroup.MarginLayoutParams
            // The params object is changed in place; requestLayout applies it. Non-margin params
            // leave the layout untouched.
            layoutParams?.bottomMargin = margin
            closedCaptionLayout.requestLayout()
        }
    }

    /**
     * Returns the last trusted playhead, in the player's units.
     */
    val currentPosition: Int
        get() {
            var currentPosition = videoView.currentPosition
            // Positions up to one second are not trusted.
            if (currentPosition > 1000) {
                lastPosition = currentPosition
            }
            return lastPosition
        }

    /**
     * Returns the last positive duration, or 0 if the player has never reported one.
     */
    val cachedDuration: Int
        get() {
            val duration = videoView.duration
            if (duration > 0) {
                lastDuration = duration
            }
            return lastDuration
        }
    /**
     * Reading this updates liveEdgePosition, which seekTo uses for its jump-to-live check.
     */
    val liveDuration: Int
        get() {
            val duration = cachedDuration
            if (duration > 0) {
                liveEdgePosition = duration
            }
            return liveEdgePosition
        }

    fun hasCaptionTracks(): Boolean {
        return captionTracks.isNotEmpty()
    }

    /**
     * Resumes only if playback was active when the dialog opened, tells listeners whether it
     * auto-played, then clears the flag for the next dialog.
     */
    fun onCaptionsDialogDismissed() {
        if (resumeAfterDialog) {
            resumePlayback()
        }
        videoView.eventEmitter.emit(
            "CCDialogDismissed",
            mapOf("shouldAutoPlay" to resumeAfterDialog)
        )
        resumeAfterDialog = false
    }

    val playerParentView: View
        get() = if (BuildConfig.isTv) videoView else videoView.parent as View

    val playheadPosition: Int
        get() {
            // With a server-side ad timeline, the content position is converted to a position
            // relative to the timeline.
            return if (timeline == null) currentPosition
            else timeline!!.getRelativePlayheadPosition(currentPosition).toInt()
        }

    /**
     * Stays 0 until liveDuration is read with a positive duration.
     */
    private var liveEdgePosition: Int = 0

    /**
     * Lets another component block resumePlayback from starting content while it reports
     * suspended.
     */
    interface PlaybackSuspender {
        val isSuspended: Boolean
    }

    companion object {
        /**
         * A fixed, unmodifiable set of player event names; any attempt to modify it throws
         * UnsupportedOperationException.
         */
        val EVENTS: Set<String> = Collections.unmodifiableSet<String>(HashSet(
                listOf(
                        "didPause",
                        "didPlay",
                        "adPaused",
                        "progress",
                        "adCompleted",
                        "adBreakStarted",
                        "adStarted",
                        "adResumed",
                        "startAd",
                        "startAdBreak",
                        "endAdBreak",
                        "stop",
                        "didResumeContent",
                        "didSeekTo",
                        "didExitFullScreen",
                        "didEnterFullScreen"
                )
        ))
    }
}
