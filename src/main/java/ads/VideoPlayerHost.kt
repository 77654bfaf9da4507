package ads

import android.view.View
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer

/**
 * A player screen that hosts the TV player controls: it hands them their view and player and
 * takes their analytics and back presses.
 */
interface VideoPlayerHost {
    fun getRootView(): View?
    fun getPlayer(): BrightcoveVideoPlayer?
    fun trackEvent(event: AnalyticsEvent)
    fun onBackClicked()
}
