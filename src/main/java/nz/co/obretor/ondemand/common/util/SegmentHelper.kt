/*
 * Fetches the analytics configuration for one page type from the analytics API, keeps its event
 * bundles and base properties, and sends Segment events with merged properties. Construction
 * starts the fetch at once; on success it tracks the screen bundle, or the event named by
 * screenName. trackByEvent and trackVideoEvent need a successful fetch, and until then they start
 * a new fetch and call themselves again from its success callback. Property maps are written into
 * the bundles in place, so later puts overwrite earlier ones.
 */
package nz.co.obretor.ondemand.common.util

import android.annotation.SuppressLint
import android.content.Context
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import java.util.IdentityHashMap
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.service.ServiceLocator
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper

class SegmentHelper(
    val context: Context?,
    val pageType: String,
    val screenName: String? = null,
    val basePropertyParams: Map<String, String> = mapOf(),
    presetBundles: List<SegmentAnalyticsBundle>? = null
) {

    /**
     * Set to true only by a successful fetch, and never reset.
     */
    var analyticsFetched = false
    var analyticsBundles: List<SegmentAnalyticsBundle>? = null
    var baseProperties: Map<String, String>? = null

    /**
     * Held weakly so this helper does not keep the playback helper alive; video events are skipped
     * once it has been cleared.
     */
    var playbackHelperRef: WeakReference<SegmentPlaybackHelper>? = null

    val presetBundles: List<@JvmSuppressWildcards SegmentAnalyticsBundle>? = presetBundles

    /**
     * Keyed by bundle instance, not equality. Each value is a copy of a bundle's API properties,
     * taken the first time that bundle is tracked, before the merges in trackByEvent write into
     * the same map.
     */
    private val apiPropertySnapshots = IdentityHashMap<SegmentAnalyticsBundle, Map<String, String>>()

    constructor(context: Context?, pageType: PageType, screenName: String? = null) :
        this(context, pageType.type, screenName)

    init {
        fetchAnalytics {
            if (screenName == null) {
                trackScreen()
            } else {
                trackByEvent(screenName, mapOf())
            }
        }
    }

    @SuppressLint("CheckResult")
    fun fetchAnalytics(onComplete: () -> Unit) {
        ServiceLocator.getService().analyticsApi.getAnalytics(pageType)
            .subscribe({
                analyticsFetched = true
                // Preset bundles come first and win on name, so an API event named "play" is
                // dropped when a preset is also named "play". API events with a null name are
                // dropped too. Without presets, the API list is used as is.
                presetBundles?.also { tmp ->
                    val newBundles = mutableListOf<SegmentAnalyticsBundle>()
                    newBundles.addAll(tmp)
                    it.events?.forEach { parsedBundle ->
                        if (parsedBundle.name != null) {
                            // check if we don't override a preset bundle
                            val preset =
                                tmp.firstOrNull { presetBundle -> presetBundle.name == parsedBundle.name }
                            if (preset == null) {
                                newBundles.add(parsedBundle)
                            }
                        }
                    }
                    analyticsBundles = newBundles
                } ?: run {
                    analyticsBundles = it.events
                }
                baseProperties = it.baseProperties
                // Runs only on success, so a pending track call is lost when the request fails;
                // the error is only logged.
                onComplete()
            }, { e ->
                Logger.e(e, e.localizedMessage ?: "")
            })
    }

    fun trackByEvent(event: String, customProperties: Map<String, String>) {
        if (this.analyticsFetched) {
            val bundle = SegmentAnalyticsBundle.findEventBundle(event, analyticsBundles)
            // The puts below run in a fixed order: base properties, then custom, then the API
            // snapshot, then basePropertyParams. For example, custom "a"="x" and snapshot "a"="y"
            // give "y", unless basePropertyParams also sets "a".
            val trackedProperties = HashMap<String, String>()

            //tracked properties from API
            bundle?.properties?.also { props ->
                trackedProperties.putAll(apiPropertySnapshots.getOrPut(bundle) { HashMap(props) })
            }

            //system wide base properties from API
            bundle?.properties?.putAll(baseProperties ?: mapOf())

            //custom properties passed in
            bundle?.properties?.putAll(customProperties)

            //tracked properties from API take precedence over the ones above
            bundle?.properties?.putAll(trackedProperties)

            //common properties passed in
            bundle?.properties?.putAll(basePropertyParams)

            Segment.getInstance2().dispatchBundle(context, bundle)
        } else {
            // Each call made before a fetch succeeds starts its own request.
            this.fetchAnalytics {
                trackByEvent(event, customProperties)
            }
        }
    }

    fun trackScreen() {
        // Does not check analyticsFetched, so analyticsBundles may still be null here.
        val bundle = SegmentAnalyticsBundle.findBundleByType("segment-screen", analyticsBundles)
        bundle?.properties?.putAll(baseProperties ?: mapOf())
        bundle?.properties?.putAll(basePropertyParams)
        if (bundle != null) {
            // Renames the bundle to its "sourceLocation" property when that is set; otherwise it
            // keeps its own name.
            var name = bundle.properties?.get("sourceLocation")
            if (name == null) {
                name = bundle.name
            }
            bundle.name = name
        }

        // Called even when no screen bundle was found.
        Segment.getInstance2().dispatchBundle(context, bundle)
    }

    fun trackVideoEvent(event: String, customProperties: Map<String, String> = mapOf()) {
        if (this.analyticsFetched) {
            val bundle = SegmentAnalyticsBundle.findEventBundle(event, analyticsBundles)
            // Uses the same merge order as trackByEvent, but without the API snapshot.
            bundle?.properties?.putAll(baseProperties ?: mapOf())
            bundle?.properties?.putAll(customProperties)
            bundle?.properties?.putAll(basePropertyParams)
            val playbackHelper = playbackHelperRef?.get()
            // Nothing is sent if the playback helper is gone or no bundle matched the event. The
            // helper supplies the media id, the session id and the current position.
            if (playbackHelper != null && bundle != null) {
                Segment.getInstance2().trackEvent(
                    event,
                    playbackHelper.media.id,
                    playbackHelper.sessionId,
                    playbackHelper.position(),
                    listOf(bundle)
                )
            }
        } else {
            this.fetchAnalytics {
                trackVideoEvent(event, customProperties)
            }
        }
    }
}
