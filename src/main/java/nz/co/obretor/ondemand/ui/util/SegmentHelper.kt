package nz.co.obretor.ondemand.ui.util

import android.content.Context

import java.lang.ref.WeakReference

import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper

import timber.log.Timber

import z2.ApiClientProvider

class SegmentHelper(
        private val context: Context?,
        private val pageType: String,
        private val defaultEvent: String? = null,
        private val basePropertyParams: Map<String, String> = mapOf()) {

    var extraProperties: Map<String, String>? = null
    private var bundles: List<SegmentAnalyticsBundle>? = null
    private var ready = false
    var playbackHelper: WeakReference<SegmentPlaybackHelper>? = null

    init {
        // Runs once per instance after the first load. It sends a screen event when no default
        // event was given, otherwise the default event.
        runWhenReady {
            if (defaultEvent == null) {
                val bundle = SegmentAnalyticsBundle.findBundleByType("segment-screen", bundles)
                bundle?.properties?.putAll(extraProperties ?: mapOf())
                bundle?.properties?.putAll(basePropertyParams)
                // The name is read after both merges, so extraProperties or basePropertyParams can
                // supply sourceLocation.
                bundle?.name = bundle?.properties?.get("sourceLocation")
                Segment.getInstance().dispatchBundle(context, bundle)
            } else {
                trackByEvent(defaultEvent)
            }
        }
    }

    constructor(context: Context?, pageType: PageType, defaultEvent: String? = null)
            : this(context, pageType.type, defaultEvent)

    /** Loads the analytics bundles for this page type, then runs [block]. */
    private fun runWhenReady(block: () -> Unit) {
        // Each call starts its own fetch. On error this only logs, so block never runs and the
        // deferred event is dropped.
        ApiClientProvider.get().getSegment(pageType).subscribe({
            bundles = it
            ready = true
            block()
        }) { Timber.e(it) }
    }

    /**
     * Track an event.
     *
     * @param event Name of the event to track.
     * @param customProperties Additional properties for this request.
     */
    fun trackByEvent(event: String, customProperties: Map<String, String> = mapOf()) {
        if (!ready) {
            // Bundles are not loaded yet, so this defers and retries. The retry sees ready set and
            // tracks directly.
            runWhenReady { trackByEvent(event, customProperties) }
            return
        }

        val bundle = SegmentAnalyticsBundle.findEventBundle(event, bundles)

        // Order matters here: later values win
        bundle?.properties?.putAll(extraProperties ?: mapOf())
        bundle?.properties?.putAll(customProperties)
        // Base params go last, so they override extra and per-call properties that share a key.
        bundle?.properties?.putAll(basePropertyParams)

        Segment.getInstance().dispatchBundle(context, bundle)
    }

    /**
     * Track an event.
     *
     * @param event Name of the event to track. Event will only be sent if a bundle exists.
     * @param customProperties Additional properties for this request.
     */
    fun trackVideoEvent(event: String, customProperties: Map<String, String> = mapOf()) {
        if (!ready) {
            runWhenReady { trackVideoEvent(event, customProperties) }
            return
        }

        val bundle = SegmentAnalyticsBundle.findEventBundle(event, bundles)

        // Order matters here: later values win
        bundle?.properties?.putAll(extraProperties ?: mapOf())
        bundle?.properties?.putAll(customProperties)
        bundle?.properties?.putAll(basePropertyParams)

        // Tracks only while the playback helper is still referenced and an event bundle matched.
        playbackHelper?.get()?.let {
            if (bundle != null) {
                Segment.getInstance().tracker(event, it.streamType.string, it.active, it.calculateWatchedSeconds(),
                        listOf(bundle), false)
            }
        }
    }
}
