/*
 * Builds a video-only Module from the shared `module` and merges Segment analytics bundles into a
 * collected list, reusing any bundle already collected for the same event. createVideoModule keeps
 * only the items whose realized type contains "Video". It then gathers analytics from up to three
 * ancestor levels down to the module itself, so later levels overwrite earlier ones for the same
 * event and key. `module` is state on this singleton, so it must be assigned before
 * createVideoModule is called, or the call returns null.
 */
package app.analytics

import java.util.ArrayList
import java.util.HashMap
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

object AnalyticsModuleBuilder {

    /**
     * Source read by createVideoModule; as a field of a singleton it is shared by every caller
     * until reassigned.
     */
    var module: Module? = null
    var slotIndex: Int = 0

    /**
     * Merges only SegmentAnalyticsBundle entries into collectedBundles; other bundle types are
     * skipped.
     */
    fun copySegmentBundles(bundles: List<AnalyticsBundle>, collectedBundles: ArrayList<AnalyticsBundle>, name: String) {
        bundles.forEach { sourceBundle ->
            when (sourceBundle) {
                is SegmentAnalyticsBundle -> {
                    // Bundles are matched by event, so a bundle already collected for that event
                    // is updated in place instead of a second one being added; otherwise a new
                    // bundle is created.
                    val bundle = collectedBundles.firstOrNull {
                        (it as? SegmentAnalyticsBundle)?.event == sourceBundle.event
                    } as? SegmentAnalyticsBundle
                            ?: Segment.shared.createSegmentAnalyticsBundleV2(sourceBundle.name, sourceBundle.event)

                    // Setting class properties
                    bundle.event = sourceBundle.event
                    bundle.name = sourceBundle.name
                    bundle.type = sourceBundle.type

                    // Appending the analytics v2 properties
                    bundle.properties = bundle.properties ?: HashMap()
                    for (key in sourceBundle.properties?.keys.orEmpty()) {
                        // A source value replaces an existing value under the same key, so when a
                        // parent and the module both set a key, the module's value is kept.
                        bundle.properties!![key] = sourceBundle.properties!![key]!!
                    }

                    // The slot name is written after the copy, so it replaces any slot-name value
                    // carried in by the source bundle.
                    bundle.properties?.put(AnalyticsProperty.SLOT_NAME.v2, name)

                    // The identity check appends only newly created bundles; a reused bundle is
                    // already in the list.
                    if (collectedBundles.none { it === bundle }) collectedBundles.add(bundle)
                }
            }
        }
    }

    /**
     * Does the same merge as copySegmentBundles, and also turns every follow-link bundle into one
     * shared video-auto-play bundle. That bundle gets the source properties except the keys in
     * playIgnorePropertyKeys, and its category is forced to video.
     */
    fun copySegmentBundlesWithAutoPlay(bundles: List<AnalyticsBundle>, collectedBundles: ArrayList<AnalyticsBundle>, name: String, playIgnorePropertyKeys: List<String>) {
        bundles.forEach { sourceBundle ->
            when (sourceBundle) {
                is SegmentAnalyticsBundle -> {
                    val bundle = collectedBundles.firstOrNull {
                        (it as? SegmentAnalyticsBundle)?.event == sourceBundle.event
                    } as? SegmentAnalyticsBundle
                            ?: Segment.shared.createSegmentAnalyticsBundleV2(sourceBundle.name, sourceBundle.event)

                    // Setting class properties
                    bundle.event = sourceBundle.event
                    bundle.name = sourceBundle.name
                    bundle.type = sourceBundle.type

                    // Appending the analytics v2 properties
                    bundle.properties = bundle.properties ?: HashMap()
                    for (key in sourceBundle.properties?.keys.orEmpty()) {
                        bundle.properties!![key] = sourceBundle.properties!![key]!!
                    }

                    bundle.properties?.put(AnalyticsProperty.SLOT_NAME.v2, name)

                    if (collectedBundles.none { it === bundle }) collectedBundles.add(bundle)

                    // Handling Video Auto Play
                    if (sourceBundle.event == AnalyticsEvent.FOLLOW_LINK.v2) {
                        // All follow-link sources feed a single auto-play bundle, so with two such
                        // sources the second one's values win on shared keys.
                        val autoPlayBundle = collectedBundles.firstOrNull {
                            (it as? SegmentAnalyticsBundle)?.event == AnalyticsEvent.VIDEO_AUTO_PLAY.v2
                        } as? SegmentAnalyticsBundle
                                ?: Segment.shared.createSegmentAnalyticsBundleV2(sourceBundle.name, AnalyticsEvent.VIDEO_AUTO_PLAY)

                        autoPlayBundle.name = sourceBundle.name
                        autoPlayBundle.type = sourceBundle.type

                        autoPlayBundle.properties = autoPlayBundle.properties ?: HashMap()

                        for (key in sourceBundle.properties?.keys.orEmpty()) {
                            if (!playIgnorePropertyKeys.contains(key)) {
                                autoPlayBundle.properties!![key] = sourceBundle.properties!![key]!!
                            }
                        }

                        // Set after the copy, so it replaces any category taken from the source.
                        autoPlayBundle.properties?.put(AnalyticsProperty.CATEGORY.v2, "video")

                        if (collectedBundles.none { it === autoPlayBundle }) collectedBundles.add(autoPlayBundle)

                    }
                }
            }
        }
    }

    /**
     * Returns a fresh Module holding only the video items, placed at cellCount, with analytics
     * rebuilt under overrideSlotName. Returns null when `module` is null or has no video items.
     */
    fun createVideoModule(
            cellCount: Int,
            videoId: String,
            overrideSlotName: String
    ): Module? {
        // Filter this module for only video assets
        val filteredItems = module?.items?.filter { it ->
            val embedded = it.realize()
            // Items whose realize() gives null, or whose type is null, are dropped. The match is a
            // case-sensitive substring test, so a type such as "LiveVideo" passes but "video" does
            // not.
            embedded != null && embedded.type?.contains("Video") ?: false
        }.orEmpty()

        // Return null if this module contains no video items
        if (filteredItems.isEmpty()) {
            return null
        }

        // Copy new module for current video card
        val m = Module()

        // Create analytics collection
        val analytics = ArrayList<AnalyticsBundle>()

        // Copy the bundles of the parent models over
        module?.parent?.parent?.parent?.analyticsV2?.let { copySegmentBundles(it, analytics, overrideSlotName) }
        // The farthest ancestor is merged first, so for the same event and key the nearest level's
        // value is what remains.
        module?.parent?.parent?.analyticsV2?.let { copySegmentBundles(it, analytics, overrideSlotName) }
        module?.parent?.analyticsV2?.let { copySegmentBundles(it, analytics, overrideSlotName) }

        // Copy this module's bundles over
        module?.analyticsV2?.let { copySegmentBundles(it, analytics, overrideSlotName) }

        // Move analytics
        m.analyticsV2 = analytics

        // Clear v1 analytics
        m.analytics = listOf()

        // Copy properties over from current module
        m.parent = module?.parent
        // id, type and embedded keep the new Module's defaults when the source field is null,
        // unlike the plain copies below.
        m.id = module?.id ?: m.id
        m.type = module?.type ?: m.type
        m.tileLayout = module?.tileLayout
        m.title = module?.title
        m.embedded = module?.embedded ?: m.embedded
        m.nextPage = module?.nextPage

        // Assign value to module position
        m.position = cellCount

        // Add the filtered video items
        m.items.addAll(filteredItems)

        return m
    }

}
