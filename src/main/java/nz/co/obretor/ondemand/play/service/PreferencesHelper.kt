/*
 * Reports watch positions and preference changes for shows to the API, using companion state
 * shared by all callers to throttle and deduplicate position reports. saveWatchedPosition drops
 * calls that come too quickly or carry invalid values. Small moves on the same item only update
 * the cached ShowVideo, and other moves post the position, then update the cache when the post
 * succeeds. fetchPreferences posts a subscribe flag and stores the preferences it gets back on the
 * show.
 */
package nz.co.obretor.ondemand.play.service

import android.annotation.SuppressLint
import android.text.format.DateUtils
import com.orhanobut.logger.Logger
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import config.BuildConfig
import util.DurationUtil
import events.DataRefreshEvent
import api.ApiClientProvider
import api.DurationBody
import api.PreferencesRequest

class PreferencesHelper{
    companion object{
        var lastHref: String? = null
        var lastPosition: Int? = null

        var lastCallTime: Long = 0
        @SuppressLint("CheckResult") @Synchronized
        fun saveWatchedPosition(mediaHref: String, position: Int, updateDataRefresh: Boolean){
            // Ignore calls made within 100 ms of the previous one
            var time = Date().time
            if (lastCallTime > 0 && (time - lastCallTime) < 100){
                return
            }
            // The time is recorded before the checks below, so even a rejected call starts a new
            // 100 ms window.
            lastCallTime = time

            // Position is in milliseconds and must lie between 0 and 6 hours, which is 21,600,000
            // ms.
            if (mediaHref.isEmpty() || position < 0 || position > 6 * DateUtils.HOUR_IN_MILLIS){
                return
            }
            // Example: the last posted position was 60000 and the new one on the same href is
            // 63000, giving 3000, which is under the 5000 ms limit, so nothing is posted.
            var positionDiff = position - (lastPosition ?: 0)
            // Small moves on the same item are only stored locally
            if (mediaHref == (lastHref ?: "") && positionDiff < DateUtils.SECOND_IN_MILLIS*5 && positionDiff > -DateUtils.SECOND_IN_MILLIS*5){
                (MediaDataService.shared.getMediaItem(mediaHref) as? ShowVideo)?.preferences?.lastPosition = DurationUtil.formatSeconds(String(), position / 1000)
            } else {
                // These are set before the request starts, so calls that arrive while it is in
                // flight are compared against this position.
                lastHref = mediaHref
                lastPosition = position
                // A failure clears the remembered href and position, so the next call for any item
                // is posted instead of kept local.
                ApiClientProvider.client().api.post(mediaHref + "/recordDurationWatched", DurationBody(position))
                        .subscribeBy (
                            onError = {
                                lastHref = null
                                lastPosition = null
                            },
                            onComplete = {
                                (MediaDataService.shared.getMediaItem(mediaHref) as? ShowVideo)?.preferences?.lastPosition = DurationUtil.formatSeconds(String(), position / 1000)
                                if (updateDataRefresh && !BuildConfig.isOffline) {
                                    OnDemandApp.post(DataRefreshEvent(false))
                                }
                            }
                        )
            }
        }

        fun fetchPreferences(show: Show, subscribe: Boolean) {
            val preferencesHref = show.preferencesHref ?: return

            ApiClientProvider.client().api.updatePreferences(preferencesHref, PreferencesRequest(subscribe))
                    .subscribe({ preferences -> show.preferences = preferences }, { error -> Logger.e(error, "Failed to update preferences") })
        }
    }
}
