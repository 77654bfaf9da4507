package nz.co.obretor.ondemand.common.analytics

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

/**
 * Sets the correct video presentation type property for tracking video play, abandon and complete events.
 *
 * @param videoType The video presentation type tracking key
 */
fun ArrayList<AnalyticsBundle>.setVideoType(videoType: String) {
    // Events are matched by tracking key, so a bundle's event must hold the wire name.
    val trackedVideos = setOf(
        AnalyticsEvent.VIDEO_COMPLETE.v2,
        AnalyticsEvent.VIDEO_PLAY.v2,
        AnalyticsEvent.VIDEO_ABANDON.v2
    )
    // Other bundles are untouched, null properties are skipped, and an existing presentation type
    // is overwritten.
    this.filter { it is SegmentAnalyticsBundle && trackedVideos.contains(it.event) }
        .forEach { (it as SegmentAnalyticsBundle).properties?.put(AnalyticsProperty.VIDEO_PRESENTATION_TYPE.v2, videoType) }
}
