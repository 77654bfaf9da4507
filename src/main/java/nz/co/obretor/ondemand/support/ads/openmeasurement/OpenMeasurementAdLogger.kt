/*
 * Reports one video ad's playback to the Open Measurement SDK. adStarted activates the SDK, builds
 * a native ad session from the verification resources, registers the ad view and its obstructions,
 * and sends the loaded, impression and start events. The other public methods then forward pause,
 * resume, buffering, click, quartile and completion events to that session. Every public call goes
 * through runInState, so events flow only while enabled and after adStarted has moved the state
 * from NOT_STARTED to IN_PROGRESS. The partner and the OMID JavaScript are cached in OmidHolder
 * and shared by every instance.
 */
package nz.co.obretor.ondemand.support.ads.openmeasurement

import android.content.Context
import android.view.View

import com.iab.omid.library.tvnzconz.Omid
import com.iab.omid.library.tvnzconz.adsession.AdEvents
import com.iab.omid.library.tvnzconz.adsession.AdSession
import com.iab.omid.library.tvnzconz.adsession.AdSessionConfiguration
import com.iab.omid.library.tvnzconz.adsession.AdSessionContext
import com.iab.omid.library.tvnzconz.adsession.Owner
import com.iab.omid.library.tvnzconz.adsession.Partner
import com.iab.omid.library.tvnzconz.adsession.VerificationScriptResource
import com.iab.omid.library.tvnzconz.adsession.video.InteractionType
import com.iab.omid.library.tvnzconz.adsession.video.Position
import com.iab.omid.library.tvnzconz.adsession.video.VastProperties
import com.iab.omid.library.tvnzconz.adsession.video.VideoEvents

import java.lang.ref.WeakReference
import java.net.URL

import nz.co.obretor.ondemand.tv.R

import omid.OmidHolder
import omid.VerificationResource

class OpenMeasurementAdLogger(private val context: Context,
                              private val verificationResources: Array<VerificationResource>? = null) {
    /**
     * Stays null unless Omid is active and a partner was obtained, and every SDK call below uses
     * ?., so without a session those calls do nothing.
     */
    private var adSession: AdSession? = null
    private var videoEvents: VideoEvents? = null
    private var adEvents: AdEvents? = null

    /**
     * Set by adStarted and read by adProgress, which throws if it is still null.
     */
    private var duration: Int? = null
    private var partner: Partner? = null

    /**
     * A null or empty verificationResources array disables the logger from construction, so every
     * public method returns without acting.
     */
    private var enabled = verificationResources?.isNotEmpty() == true
    /**
     * Index of the highest quartile handled so far; starting at -1 lets quartile 0 at the start be
     * recorded without sending an event.
     */
    private var lastQuartile = -1
    private var state = State.NOT_STARTED

    fun adStarted(mainView: View?,
                  obstructions: Array<View>?,
                  position: OpenMeasurementPosition,
                  durationInMs: Int) {

        // The state moves to IN_PROGRESS even when the ad turns out too short, but because enabled
        // is then false, runInState blocks every later call, including adCompleted.
        runInState(State.NOT_STARTED) {
            state = State.IN_PROGRESS

            // Ads shorter than 2.5 seconds are not measured
            if (durationInMs < 2500) {
                // This is permanent for the instance, and nothing sets enabled back to true.
                enabled = false
            }

            if (enabled) {
                // Context needed for activation
                initializeOmid()?.let { omidPartner ->
                    partner = omidPartner
                    omidPartner.name
                }

                // initializeOmid returns null when activation fails, so no session is built in
                // that case.
                if (Omid.isActive()) {
                    partner?.let {
                        val options = null

                        val omidJs = loadOmidJs()
                        val verificationScriptResources: MutableList<VerificationScriptResource> = ArrayList()

                        verificationResources?.forEach {
                            val resource: VerificationScriptResource = if (it.params == null) {
                                // java.net.URL throws MalformedURLException for an unparsable url,
                                // and that exception leaves adStarted after the state has already
                                // become IN_PROGRESS.
                                VerificationScriptResource.createVerificationScriptResourceWithoutParameters(it.vendor, URL(it.url))
                            } else {
                                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                        it.vendor, URL(it.url), it.params)
                            }

                            verificationScriptResources.add(resource)
                        }

                        val adSessionContext = AdSessionContext.createNativeAdSessionContext(it, omidJs, verificationScriptResources, options)
                        val mediaEventsOwner = Owner.NATIVE
                        val impressionOwner = Owner.NATIVE
                        val isDeferred = false

                        // Both impressions and media events are owned by native code and are not
                        // deferred, which matches this class calling impressionOccurred and the
                        // video events itself.
                        val config = AdSessionConfiguration.createAdSessionConfiguration(
                                impressionOwner, mediaEventsOwner, isDeferred)

                        adSession = AdSession.createAdSession(config, adSessionContext)
                    }

                    adSession?.let {
                        adEvents = AdEvents.createAdEvents(it)
                        videoEvents = VideoEvents.createVideoEvents(it)

                        adEvents.toString()
                        videoEvents.toString()
                    }
                }

                WeakReference(mainView)
                duration = durationInMs
                adSession?.registerAdView(mainView)

                obstructions?.forEach {
                    adSession?.addFriendlyObstruction(it)
                }

                adSession?.start()

                // For example, 15000 ms becomes 15.0 seconds for videoEvents.start.
                val durationInSeconds = durationInMs.toFloat() / 1000
                var omidPosition: Position? = null

                when (position) {
                    OpenMeasurementPosition.PREROLL -> omidPosition = Position.PREROLL
                    OpenMeasurementPosition.MIDROLL -> omidPosition = Position.MIDROLL
                    OpenMeasurementPosition.POSTROLL -> omidPosition = Position.POSTROLL
                }

                // Marks the ad as non-skippable with autoplay true and the mapped slot position.
                val vastProperties =
                        VastProperties.createVastPropertiesForNonSkippableVideo(true, omidPosition)

                // Exceptions here are caught so that the impression and start events are still
                // sent.
                try {
                    videoEvents?.loaded(vastProperties)
                } catch (error: Exception) {
                    error.localizedMessage
                }

                try {
                    adEvents?.impressionOccurred()
                } catch (error: Exception) {
                    error.localizedMessage
                }

                // The second argument is the player volume, given as full volume.
                videoEvents?.start(durationInSeconds, 1f)
            }
        }
    }

    /**
     * Activates the SDK process-wide only when the library version is compatible and the SDK is
     * not already active. It creates the partner once and caches it in OmidHolder, and returns
     * null when the SDK is still inactive.
     */
    private fun initializeOmid(): Partner? {
        Omid.getVersion()
        val isCompatibleWithOmidApiVersion = Omid.isCompatibleWithOmidApiVersion(Omid.getVersion())

        if (isCompatibleWithOmidApiVersion && !Omid.isActive()) {
            Omid.activateWithOmidApiVersion(Omid.getVersion(), context)
        }

        if (!Omid.isActive()) {
            return null
        }

        if (OmidHolder.partner == null) {
            OmidHolder.partner = Partner.createPartner(context.getString(R.string.omid_partner_name), "1.22.0")
        }
        return OmidHolder.partner ?: throw IllegalArgumentException("Failed to initialize partner")
    }

    /**
     * Reads the bundled OMID script from assets on the first call only and caches the text in
     * OmidHolder, so later sessions reuse it.
     */
    private fun loadOmidJs(): String {
        return OmidHolder.omidJs ?: context.assets.open("omsdk/omsdk-v1.js").bufferedReader().use {
            OmidHolder.omidJs = it.readText()
            OmidHolder.omidJs
        } ?: throw IllegalArgumentException("Failed to initialize OMID JS")
    }

    fun adPaused() {
        runInState(State.IN_PROGRESS) {
            videoEvents?.pause()
        }
    }

    fun adResumed() {
        runInState(State.IN_PROGRESS) {
            videoEvents?.resume()
        }
    }

    /**
     * Finishes the session but keeps the adSession reference; the TERMINATED state then blocks
     * every further event.
     */
    fun adTerminated() {
        runInState(State.IN_PROGRESS) {
            adSession?.finish()
            state = State.TERMINATED
        }
    }

    fun adProgress(progressInMs: Int) {
        runInState(State.IN_PROGRESS) {
            // Nothing left to report once the last quartile index has been reached
            if (lastQuartile == 3) {
                return@runInState
            }

            val durationInMs =
                duration ?: throw IllegalArgumentException("Ad had no duration set")
            // At or past the end, for example a 10000 ms ad at 10000 ms, the quartile is 4. That
            // updates lastQuartile but sends nothing, because completion comes only from
            // adCompleted.
            val progressRatio = progressInMs.toFloat() / durationInMs
            // For example, a 10000 ms ad at 2600 ms gives 0.26 * 4 = 1.04, so quartile 1, which
            // calls firstQuartile(). Only the quartile reached is reported; any skipped by a large jump
            // are never sent.
            val quartile = (progressRatio * 4).toInt()

            // If just got into Q1 or so on
            if (quartile > lastQuartile) {
                lastQuartile = quartile
                videoEvents?.run {
                    when (quartile) {
                        1 -> firstQuartile()
                        2 -> midpoint()
                        3 -> thirdQuartile()
                    }
                }
            }
        }
    }

    /**
     * Sends complete before finishing the session, then drops the session and enters COMPLETED, so
     * later calls are ignored.
     */
    fun adCompleted() {
        runInState(State.IN_PROGRESS) {
            videoEvents?.complete()
            adSession?.finish()
            adSession = null
            state = State.COMPLETED
        }
    }

    fun adBufferingStarted() {
        runInState(State.IN_PROGRESS) {
            videoEvents?.bufferStart()
        }
    }

    fun adBufferingCompleted() {
        runInState(State.IN_PROGRESS) {
            videoEvents?.bufferFinish()
        }
    }

    fun adClicked() {
        runInState(State.IN_PROGRESS) {
            videoEvents?.adUserInteraction(InteractionType.CLICK)
        }
    }

    /**
     * Every public event method relies on this gate, which lets a call through only when the
     * logger is enabled and in the given state.
     */
    private fun runInState(state: State, action: () -> Unit) {
        // Only act on state if the logger is enabled and in the correct state
        if (!enabled || this.state !== state) {
            return
        }

        action()
    }

    /**
     * Runs NOT_STARTED, then IN_PROGRESS, then either TERMINATED or COMPLETED; there is no path
     * back, so each instance is single-use.
     */
    enum class State {
        NOT_STARTED, IN_PROGRESS, TERMINATED, COMPLETED
    }
}
