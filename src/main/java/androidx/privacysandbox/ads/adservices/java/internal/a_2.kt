/*
 * Bundles many unrelated callbacks into one object: it implements a future resolver, a Brightcove
 * event listener, a synchronization critical section, two ExoPlayer listener-set event types, a
 * track-info factory, a Tasks continuation and a cancel listener. Each callback casts the captured
 * b and c to the types its branch expects and passes them, together with the callback's own
 * arguments, to a static helper, or does the work inline for ad events. Within callbacks that have
 * several branches, the integer a selects the branch. All three fields are set once at
 * construction, so whoever creates the object must pair a with b and c of the expected types, or
 * the cast throws ClassCastException.
 */
package androidx.privacysandbox.ads.adservices.java.internal

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.Video
import com.brightcove.player.playback.MediaPlayerPlayback
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient

import java.util.Date
import java.util.HashMap

import async.DeferredResult

import callbacks.CancellationCallback

import ads.AdErrorHandler
import ads.AdEventDispatcher

import nz.co.obretor.ondemand.common.UserContext
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV

/**
 * Shared callback whose behaviour is selected by [a]; [b] and [c] hold the captured values.
 */
class a_2(
    @JvmField val a: Int,
    @JvmField val b: Any?,
    @JvmField val c: Any?
) : CallbackToFutureAdapter.Resolver<Any?>, EventListener, SynchronizationGuard.CriticalSection<Any?>,
    ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>,
    DefaultTrackSelector.TrackInfo.Factory<DefaultTrackSelector.TrackInfo>, Continuation<Any?, Any?>,
    OnCanceledListener {

    /**
     * Ignores a and always forwards b and c. The nullable casts let null through, but a non-null
     * value of another type throws.
     */
    override fun onCanceled() {
        UserContext.forwardLogoutCompletion(b as UserContext?, c as CancellationCallback?)
    }

    /**
     * a selects the branch: 1 forwards to the playback helper, 21 and 23 attach an ads request,
     * and 22 and every other value register a delivered ads manager. For example, a = 24 falls
     * into the else branch and casts b to the live-episode controller.
     */
    override fun processEvent(event: Event) {
        when (a) {
            1 -> {
                // Passes b, c and the unchanged event straight through and returns nothing of its
                // own.
                MediaPlayerPlayback.e(b as MediaPlayerPlayback?, c as Video?, event)
                return
            }
            21 -> {
                // Attach an IMA ads request for the tag URL and hand the event back to the player
                val videoUrl = b as String
                val videoController = c as BaseUniversalVideoPlayerControllerTV
                // Replaces any existing "adsRequests" entry with a one-element list whose only
                // setting is the tag URL taken from b. The non-null cast above throws if b is
                // null.
                event.properties["adsRequests"] =
                    arrayListOf(ImaSdkFactory.getInstance().createAdsRequest().apply {
                        setAdTagUrl(videoUrl)
                    })
                // Returns the modified event to the emitter. If the controller has no video view
                // or the view has no emitter, the safe calls skip the response and the event goes
                // nowhere.
                videoController.videoView?.eventEmitter?.respond(event)
                return
            }
            22 -> {
                val videoController = b as BaseUniversalVideoPlayerControllerTV
                val videoView = c as BrightcoveExoPlayerVideoView
                // The safe cast yields null when the key is missing or holds something other than
                // an AdsManager. In that case nothing is stored or registered.
                val manager = event.properties["adsManager"] as? AdsManager
                if (manager != null) {
                    // The manager is stored first because the event listener below reads it back
                    // from the controller, not from the local variable.
                    videoController.adsManager = manager
                    // Passes 0 here, where the live-episode branch passes 1. Apart from the
                    // controller type, that value is the only difference between the two
                    // registration paths.
                    manager.addAdErrorListener(AdErrorHandler(videoView, videoController, 0))
                    videoController.adsManager?.addAdEventListener(AdEventDispatcher(videoController, 0))
                }
                return
            }
            23 -> {
                // Attach an IMA ads request for the tag URL and hand the event back to the player
                val videoUrl = b as String
                // Same steps as branch 21, but c must be cast to the live-episode controller type.
                val videoController = c as LiveEpisodeVideoPlayerControllerTV
                event.properties["adsRequests"] =
                    arrayListOf(ImaSdkFactory.getInstance().createAdsRequest().apply {
                        setAdTagUrl(videoUrl)
                    })
                videoController.videoView?.eventEmitter?.respond(event)
                return
            }
            else -> {
                // Reached for every a other than 1, 21, 22 and 23. The non-null casts throw if b
                // or c is null.
                val videoController = b as LiveEpisodeVideoPlayerControllerTV
                val videoView = c as BrightcoveExoPlayerVideoView
                val manager = event.properties["adsManager"] as? AdsManager
                if (manager != null) {
                    videoController.adsManager = manager
                    manager.addAdErrorListener(AdErrorHandler(videoView, videoController, 1))
                    videoController.adsManager?.addAdEventListener(AdEventDispatcher(videoController, 1))
                }
            }
        }
    }

    /**
     * Ignores a. The helper's return value becomes the resolver's result, which
     * CallbackToFutureAdapter uses as a debug label for the future.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return CoroutineAdapterKt.a(b as DeferredResult?, c, completer)
    }

    /**
     * Each branch casts b to the event time and c to one payload type, then hands both to a helper
     * along with the listener. a selects the payload type. For example, a = 6 matches no listed
     * case, so it falls to the else branch and c is cast to VideoSize.
     */
    override fun invoke(listener: Any?) {
        when (a) {
            4 -> {
                val audioAttributes = c as AudioAttributes?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.U(b as AnalyticsListener.EventTime?, audioAttributes, eventListener)
                return
            }
            5 -> {
                val playbackParameters = c as PlaybackParameters?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.Y(b as AnalyticsListener.EventTime?, playbackParameters, eventListener)
                return
            }
            7 -> {
                val cues = c as CueGroup?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.d0(b as AnalyticsListener.EventTime?, cues, eventListener)
                return
            }
            8 -> {
                val availableCommands = c as Player.Commands?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.C(b as AnalyticsListener.EventTime?, availableCommands, eventListener)
                return
            }
            9 -> {
                val trackSelectionParameters = c as TrackSelectionParameters?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.i0(b as AnalyticsListener.EventTime?, trackSelectionParameters, eventListener)
                return
            }
            10 -> {
                // The element type of the list is not checked here; only the list itself is cast.
                val cueList = c as List<*>?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.h0(b as AnalyticsListener.EventTime?, cueList, eventListener)
                return
            }
            11 -> {
                val tracks = c as Tracks?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.R(b as AnalyticsListener.EventTime?, tracks, eventListener)
                return
            }
            12 -> {
                val deviceInfo = c as DeviceInfo?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.w(b as AnalyticsListener.EventTime?, deviceInfo, eventListener)
                return
            }
            13 -> {
                val metadata = c as Metadata?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.W(b as AnalyticsListener.EventTime?, metadata, eventListener)
                return
            }
            else -> {
                val videoSize = c as VideoSize?
                val eventListener = listener as AnalyticsListener?
                DefaultAnalyticsCollector.E(b as AnalyticsListener.EventTime?, videoSize, eventListener)
                return
            }
        }
    }

    /**
     * Returns whatever the helper returns. a = 2 treats c as an Iterable, and any other value
     * treats c as a HashMap.
     */
    override fun execute(): Any? {
        return when (a) {
            2 -> {
                Uploader.e(b as Uploader?, c as Iterable<*>?)
            }
            else -> {
                Uploader.h(b as Uploader?, c as HashMap<*, *>?)
            }
        }
    }

    /**
     * The completed task is always passed last. 17 casts c to Date and 18 casts it to HashMap.
     * Every other value routes to the realtime client with c cast to a second Task.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (a) {
            17 -> {
                ConfigFetchHandler.c(b as ConfigFetchHandler?, c as Date?, task)
            }
            18 -> {
                ConfigFetchHandler.d(b as ConfigFetchHandler?, c as HashMap<*, *>?, task)
            }
            else -> {
                ConfigRealtimeHttpClient.a(b as ConfigRealtimeHttpClient?, c as Task<*>?, task)
            }
        }
    }

    /**
     * rendererIndex, group and formatSupport are forwarded unchanged and in order. Only the type
     * of c depends on a: an IntArray for 15, and a String for any other value.
     */
    override fun create(
        rendererIndex: Int,
        group: TrackGroup?,
        formatSupport: IntArray?
    ): List<DefaultTrackSelector.TrackInfo> {
        return when (a) {
            15 -> {
                DefaultTrackSelector.b(
                    b as DefaultTrackSelector.Parameters?,
                    c as IntArray?,
                    rendererIndex,
                    group,
                    formatSupport,
                )
            }
            else -> {
                DefaultTrackSelector.e(
                    b as DefaultTrackSelector.Parameters?,
                    c as String?,
                    rendererIndex,
                    group,
                    formatSupport,
                )
            }
        }
    }

    /**
     * Ignores a. b is cast to the collector and c to the player, and the flag set from the
     * finished iteration is passed through unchanged.
     */
    override fun invoke(listener: Any?, set: FlagSet) {
        val player = c as Player?
        val eventListener = listener as AnalyticsListener?
        DefaultAnalyticsCollector.V(b as DefaultAnalyticsCollector?, player, eventListener, set)
    }
}
