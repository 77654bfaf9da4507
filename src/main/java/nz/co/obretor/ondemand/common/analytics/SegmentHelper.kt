/*
 * Loads a page's analytics setup (V1 and V2 event bundles plus base properties) from the consumer
 * API and sends Segment events built from it. Construction starts the fetch at once; when it
 * finishes it records a screen view, or the configured event on both V1 and V2. V1 paths key
 * properties by each property's v1 label and V2 paths by its v2 tracking key. Tracking calls made
 * before the fetch has finished start a fresh fetch and retry from its callback. Bundles passed to
 * initWithAnalyticsBundles replace the fetched lists and stop the fetch callback from tracking.
 * Video events also need a playback helper attached through attach.
 */
package nz.co.obretor.ondemand.common.analytics

import android.annotation.SuppressLint
import android.content.Context
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsResponseDto
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.play.model.PageType

/**
 * Sets the correct video presentation type property for tracking video play, abandon and complete events.
 *
 * @param videoType The video presentation type tracking key
 */
fun ArrayList<AnalyticsBundle>.setVideoType(videoType: String) {
    // Holds the v2 keys of the play, complete and abandon events, which are compared with each
    // bundle's event value.
    val trackedVideos = setOf(
        AnalyticsEvent.VIDEO_COMPLETE.v2,
        AnalyticsEvent.VIDEO_PLAY.v2,
        AnalyticsEvent.VIDEO_ABANDON.v2
    )
    // The bundle's existing presentation type value is overwritten, and bundles with null
    // properties are skipped.
    this.filter { it is SegmentAnalyticsBundle && trackedVideos.contains(it.event) }
        .forEach { (it as SegmentAnalyticsBundle).properties?.put(AnalyticsProperty.VIDEO_PRESENTATION_TYPE.v2, videoType) }
}

class SegmentHelper(
    private val context: Context?,
    private val pageType: String,
    private val eventType: AnalyticsEvent? = null,
    private val basePropertyParams: Map<AnalyticsProperty, String> = mapOf(),
    private val basePropertyParamsV2: Map<AnalyticsProperty, String> = mapOf(),
    private val preLoadedEvents: List<SegmentAnalyticsBundle>? = null,
    private val preLoadedEventsV2: List<SegmentAnalyticsBundle>? = null
) {

    /**
     * Stays null until a fetch succeeds, or when the response has no base properties.
     */
    private var baseProperties: Map<AnalyticsProperty, String>? = null
    private var basePropertiesV2: Map<AnalyticsProperty, String>? = null

    var events: List<SegmentAnalyticsBundle>? = null
        private set
    var eventsV2: List<SegmentAnalyticsBundle>? = null
        private set

    /**
     * Becomes true after any fetch result, including the empty fallback, or after supplied bundles
     * are accepted; until then every tracking call starts a fetch and retries.
     */
    private var initialized = false
    /**
     * Once true, the fetch callback keeps the supplied events and eventsV2 lists and skips its own
     * tracking.
     */
    private var bundlesSupplied = false
    /**
     * Held weakly, so once the helper is collected, video events are quietly not sent.
     */
    private var playbackHelper: WeakReference<SegmentPlaybackHelper>? = null

    init {
        fetchAnalytics {
            // initWithAnalyticsBundles has already tracked this screen or event, so tracking again
            // here would send it twice.
            if (bundlesSupplied) return@fetchAnalytics
            if (eventType == null) {
                trackScreenView()
            } else {
                trackByEvent(eventType)
                trackByEvent(eventType, useV2 = true)
            }
        }
    }


    /**
     * The returned Disposable is not kept, so the request cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    private fun fetchAnalytics(callback: () -> Unit) {
        // Failures are replaced by an empty response, so the success branch still runs, sets
        // initialized and invokes the callback, with null lists.
        TvnzPlay.CONSUMER_API()
            .getAnalytics(pageType)
            .onErrorReturnItem(AnalyticsResponseDto())
            .subscribe({
                initialized = true

                // Preloaded events take precedence over fetched events with the same name
                events = if (bundlesSupplied) events else if (preLoadedEvents != null) {
                    val tmpEvents = mutableListOf<SegmentAnalyticsBundle>()
                    tmpEvents.addAll(preLoadedEvents)
                    it.events?.forEach { bundle ->
                        bundle.name?.let { name ->
                            if (preLoadedEvents.find { it.name == name } == null) {
                                tmpEvents.add(bundle)
                            }
                        }
                    }
                    tmpEvents
                } else {
                    it.events
                }

                eventsV2 = if (bundlesSupplied) eventsV2 else if (preLoadedEventsV2 != null) {
                    val tmpEvents = mutableListOf<SegmentAnalyticsBundle>()
                    tmpEvents.addAll(preLoadedEventsV2)
                    it.eventsV2?.forEach { bundle ->
                        bundle.name?.let { name ->
                            if (preLoadedEventsV2.find { it.name == name } == null) {
                                tmpEvents.add(bundle)
                            }
                        }
                    }
                    tmpEvents
                } else {
                    it.eventsV2
                }

                // Unrecognised keys become UNKNOWN_PARAMETER; for example "Premium Status" keeps
                // that v1 label and gets the v2 key "premium_status".
                baseProperties = it.baseProperties
                    ?.mapKeys { entry -> AnalyticsProperty.findByKeyOrUnknown(entry.key) }
                    ?.toMutableMap()
                basePropertiesV2 = it.basePropertiesV2
                    ?.mapKeys { entry -> AnalyticsProperty.findByKeyOrUnknown(entry.key) }
                    ?.toMutableMap()
                // Runs only after all state is assigned, so retried tracking calls see initialized
                // as true.
                callback()
            }, { error ->
                Logger.e(error, error.localizedMessage ?: "")
            })
    }


    /**
     * The cached bundle is edited in place and restored after sending, so one event's merged
     * values do not carry into the next.
     */
    private fun trackByEventV1(
        event: AnalyticsEvent,
        customProperties: Map<AnalyticsProperty, String>
    ) {
        if (!initialized) {
            fetchAnalytics {
                trackByEventV1(event, customProperties)
            }
            return
        }

        // When no bundle matches, a null bundle is still passed to Segment.
        val bundle = SegmentAnalyticsBundle.findEventBundle(event, events)
        // The analytics response may not contain a particular event, so the bundle can be null.
        // Keep a copy of the bundle's own properties so they are not overridden below
        val properties: HashMap<String, String> = HashMap()
        bundle?.properties?.let {
            properties.putAll(it)
        }
        // Later putAll calls override earlier ones, so precedence is: constructor params, then the
        // bundle's own values, then custom properties, then fetched base properties.
        bundle?.properties?.putAll((baseProperties ?: mapOf()).mapKeys { it.key.v1 })

        bundle?.properties?.putAll(customProperties.mapKeys { it.key.v1 })
        // Put the bundle's own properties back
        bundle?.properties?.putAll(properties)
        // Constructor-supplied base params go last and win over every other source.
        bundle?.properties?.putAll(basePropertyParams.mapKeys { it.key.v1 })

        Segment.shared.track(context, bundle)
        // Return the bundle to its own properties for the next call
        bundle?.properties?.clear()
        bundle?.properties?.putAll(properties)
    }

    private fun trackByEventV2(
        event: AnalyticsEvent,
        customProperties: Map<AnalyticsProperty, String>
    ) {
        if (!initialized) {
            fetchAnalytics {
                trackByEventV2(event, customProperties)
            }
            return
        }

        // Events without a V2 tracking key are skipped on this path.
        if (event.v2.isBlank()) return

        val bundle = SegmentAnalyticsBundle.findEventBundle(event, eventsV2, true)
        // The analytics response may not contain a particular event, so the bundle can be null.
        // Keep a copy of the bundle's own properties so they are not overridden below
        val properties: HashMap<String, String> = HashMap()
        bundle?.properties?.let {
            properties.putAll(it)
        }
        bundle?.properties?.putAll((basePropertiesV2 ?: mapOf()).mapKeys { it.key.v2 })

        bundle?.properties?.putAll(customProperties.mapKeys { it.key.v2 })
        // Put the bundle's own properties back
        bundle?.properties?.putAll(properties)
        bundle?.properties?.putAll(basePropertyParamsV2.mapKeys { it.key.v2 })

        Segment.shared.track(context, bundle, true)
        // Return the bundle to its own properties for the next call
        bundle?.properties?.clear()
        bundle?.properties?.putAll(properties)
    }

    /**
     * Unlike trackByEvent, the merged properties are not removed from the bundles after sending.
     */
    private fun trackScreenView() {
        val bundle = SegmentAnalyticsBundle.findBundleByType("segment-screen", events)
        bundle?.properties?.putAll((baseProperties ?: mapOf()).mapKeys { it.key.v1 })
        bundle?.properties?.putAll(basePropertyParams.mapKeys { it.key.v1 })
        // The screen is reported under the source location value when one is present, otherwise
        // under the bundle's existing name.
        bundle?.name = bundle?.properties?.get(AnalyticsProperty.SOURCE_LOCATION.v1) ?: bundle?.name

        val bundleV2 = SegmentAnalyticsBundle.findBundleByType("segment-screen", eventsV2)
        bundleV2?.properties?.putAll((basePropertiesV2 ?: mapOf()).mapKeys { it.key.v2 })
        bundleV2?.properties?.putAll(basePropertyParamsV2.mapKeys { it.key.v2 })
        bundleV2?.name =
            bundleV2?.properties?.get(AnalyticsProperty.SOURCE_LOCATION.v2) ?: bundleV2?.name

        Segment.shared.track(context, bundle)
        Segment.shared.track(context, bundleV2, true)
    }

    /**
     * Merged properties stay on the bundle, and nothing is sent unless a playback helper is
     * attached and a bundle is found.
     */
    private fun trackVideoEventV1(
        event: AnalyticsEvent,
        customProperties: Map<AnalyticsProperty, String> = mapOf()
    ) {
        if (!initialized) {
            fetchAnalytics {
                // useV2 defaults to false, so the retry comes back to this V1 path.
                trackVideoEvent(event, customProperties)
            }
            return
        }

        val bundle = SegmentAnalyticsBundle.findEventBundle(event, events)
        bundle?.properties?.putAll((baseProperties ?: mapOf()).mapKeys { it.key.v1 })
        bundle?.properties?.putAll(customProperties.mapKeys { it.key.v1 })
        bundle?.properties?.putAll(basePropertyParams.mapKeys { it.key.v1 })

        val helper = playbackHelper?.get()
        if (helper != null && bundle != null) {
            // Only the V1 bundle is sent; stream type, resume flag and duration come from the
            // playback helper at call time.
            Segment.shared.trackVideoEvent(
                eventType = event,
                videoStreamType = helper.getStreamType(),
                resume = helper.didResumeWatching,
                duration = helper.calculateEventDuration(),
                bundlesV1 = listOf(bundle),
                bundlesV2 = null,
                fromSmartWatch = false,
                sendV1 = true,
                sendV2 = false
            )
        }
    }

    private fun trackVideoEventV2(
        event: AnalyticsEvent,
        customProperties: Map<AnalyticsProperty, String> = mapOf()
    ) {
        if (!initialized) {
            fetchAnalytics {
                // useV2 = true routes the retry back to this V2 path.
                trackVideoEvent(event, customProperties, true)
            }
            return
        }

        val bundle = SegmentAnalyticsBundle.findEventBundle(event, eventsV2, true)
        bundle?.properties?.putAll((basePropertiesV2 ?: mapOf()).mapKeys { it.key.v2 })
        bundle?.properties?.putAll(customProperties.mapKeys { it.key.v2 })
        bundle?.properties?.putAll(basePropertyParamsV2.mapKeys { it.key.v2 })

        val helper = playbackHelper?.get()
        if (helper != null && bundle != null) {
            // The V2 call also carries the playhead position and whether captions are available.
            Segment.shared.trackVideoEvent(
                eventType = event,
                videoStreamType = helper.getStreamType(),
                resume = helper.didResumeWatching,
                duration = helper.calculateEventDuration(),
                bundlesV1 = null,
                bundlesV2 = listOf(bundle),
                fromSmartWatch = false,
                playheadSeconds = helper.currentPlayheadSeconds(),
                hasCaptions = helper.hasCaptions
            )
        }
    }

    fun attach(playbackHelper: SegmentPlaybackHelper) {
        this.playbackHelper = WeakReference(playbackHelper)
    }

    /**
     * Only SegmentAnalyticsBundle entries are kept, and nothing changes when both filtered lists
     * are empty.
     */
    fun initWithAnalyticsBundles(
        analytics: List<AnalyticsBundle>,
        analyticsV2: List<AnalyticsBundle>
    ) {
        val eventsTmp = analytics.filterIsInstance<SegmentAnalyticsBundle>()
        val eventsV2Tmp = analyticsV2.filterIsInstance<SegmentAnalyticsBundle>()

        // Also accepts bundles after a fetch that produced no lists, such as the empty fallback
        // after an API error.
        if (!initialized || (events == null && eventsV2 == null)) {
            if (eventsTmp.isNotEmpty() || eventsV2Tmp.isNotEmpty()) {
                events = eventsTmp
                eventsV2 = eventsV2Tmp

                initialized = true
                bundlesSupplied = true

                // Mirrors the init callback's choice between a screen view and the configured
                // event.
                if (eventType == null) {
                    trackScreenView()
                } else {
                    trackByEvent(eventType)
                    trackByEvent(eventType, useV2 = true)
                }
            }
        }
    }

    fun trackByEvent(
        event: AnalyticsEvent,
        customProperties: Map<AnalyticsProperty, String> = mapOf(),
        useV2: Boolean = false
    ) {
        // The V1 and V2 paths are separate, so callers wanting both call this twice, as init does.
        if (useV2) {
            trackByEventV2(event, customProperties)
        } else {
            trackByEventV1(event, customProperties)
        }
    }

    fun trackVideoEvent(
        event: AnalyticsEvent,
        customProperties: Map<AnalyticsProperty, String> = mapOf(),
        useV2: Boolean = false
    ) {
        if (useV2) {
            trackVideoEventV2(event, customProperties)
        } else {
            trackVideoEventV1(event, customProperties)
        }
    }

    /**
     * Uses pageType.type for the fetch and leaves the base params and preloaded events empty.
     */
    constructor(
        context: Context?,
        pageType: PageType,
        eventName: AnalyticsEvent? = null
    ): this(context, pageType.type, eventName)
}
