/*
 * Sends watch positions and favourite flags to the preferences API and copies the results into
 * items held by MediaDataService. A position save passes three filters in order. It is skipped
 * when onProgress is set. It only updates cached values when it repeats the last saved media
 * within one second of its position. It is dropped when it comes within 100 ms of the last
 * accepted call. lastRef and lastPosition are the shared state these filters read, and a failed
 * request clears them.
 */
package nz.co.obretor.ondemand.common.service

import android.annotation.SuppressLint
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.SavedItemsUpdatedEvent
import nz.co.obretor.ondemand.common.extensions.toDuration
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import org.greenrobot.eventbus.EventBus

class PreferencesHelper {

    companion object {
        /**
         * Zero means no call has been accepted yet, so the first call always passes.
         */
        private var lastEventTimeAndDate: Long = 0
        var lastPosition: Int? = null
        var lastRef: String? = null

        // true when called again within 100 ms of the last accepted call
        private fun debounce(): Boolean {
            val lastMillis = lastEventTimeAndDate
            val currentMillis = Date().time
            // The timestamp moves only on accepted calls. Calls arriving 60 ms apart at T, T+60
            // and T+120 are accepted, rejected and accepted.
            val debounce = lastMillis > 0 && currentMillis - lastMillis < 100
            if (!debounce) {
                lastEventTimeAndDate = currentMillis
            }

            return debounce
        }

        fun clearTrackingReference() {
            lastRef = null
            lastPosition = null
        }

        /**
         * Callers on several threads take turns while this method reads and writes lastRef,
         * lastPosition and the debounce time.
         */
        @SuppressLint("CheckResult")
        @Synchronized
        fun savedWatchedPosition(
            mediaHref: String,
            position: Int,
            refreshTiles: Boolean = false,
            onProgress: Boolean = false
        ) {
            if (onProgress) return
            if (mediaHref.isEmpty() || position < 0) return

            // when the same media is saved again at (nearly) the same position,
            // only the cached preferences are updated and the server is not called
            val last = lastPosition ?: 0
            val diff = position - last
            val currentItem = mediaHref
            val currentPosition = diff
            // With no previous reference, sameMedia is false, because mediaHref is known to be
            // non-empty here.
            val sameMedia = currentItem == lastRef ?: ""
            var sameProgress = onProgress && currentPosition < ON_PROGRESS_SKIP_INTERVAL && currentPosition > -ON_PROGRESS_SKIP_INTERVAL
            // Positions are in milliseconds. After a save of 60000, a save at 60500 gives diff 500
            // and counts as the same progress, while one at 62000 gives diff 2000 and goes on to
            // the server.
            if (!sameProgress) {
                sameProgress = currentPosition < 1000 && currentPosition > -1000
            }

            // Built from whole seconds, so 90500 ms is passed to toDuration as 90.
            val duration = "".toDuration(position / 1000)
            val embeddedItem = MediaDataService.shared.getMediaItem(mediaHref)

            // Runs on every call that gets past the first checks, including calls later treated as
            // duplicates or debounced. A SportsVideo uses its videoId when that is present and
            // falls back to id otherwise.
            embeddedItem?.let {
                val mediaId = if(it is SportsVideo) it.videoId ?: it.id else it.id
                TvnzPlay.CONTENT_IO_API().updateCachedWatchedDuration(mediaId, duration)
            }

            // No request is made here, and lastRef and lastPosition keep their values, so the
            // comparison stays anchored to the last position actually sent.
            if (sameMedia && sameProgress) {
                val mediaItem = MediaDataService.shared.getMediaItem(mediaHref) as? ShowVideo
                mediaItem?.preferences?.lastPosition = duration

                return
            }
            // The reference is recorded before the request, so a later save at the same spot is
            // treated as a duplicate even while this one is still in flight.
            if (!debounce()) {
                lastRef = mediaHref
                lastPosition = position
            } else {
                return
            }

            // On error the reference is cleared so the next save is sent. On completion the cached
            // position is updated, and tiles are refreshed only when requested and not on TV.
            TvnzPlay.PREFERENCES_API().setDurationWatched(mediaHref, position)
                .subscribeBy(
                    onError = {
                        lastRef = null
                        lastPosition = null
                    },
                    onComplete = {
                        val mediaItem = MediaDataService.shared.getMediaItem(mediaHref) as? ShowVideo
                        mediaItem?.preferences?.lastPosition = duration
                        if (refreshTiles && !CommonGlobal.isTV())
                            EventBus.getDefault().post(SavedItemsUpdatedEvent(false))
                    }
                )
        }

        fun setFavouritePreference(show: Show, favourite: Boolean) {
            // Nothing is sent when the show has no preferencesHref.
            show.preferencesHref?.let { preferencesHref ->
                TvnzPlay.PREFERENCES_API().setFavourite(preferencesHref, favourite).subscribe(
                    { favourites ->
                        val item = MediaDataService.shared.getMediaItem(show.id) as Show
                        item.preferences.isFavourite = favourites.isFavorite
                        Segment.shared.track(CommonGlobal.application.context(), favourites.analyticsV2, useV2 = true)
                        TvnzPlay.CONTENT_API().clearCachedData()
                        EventBus.getDefault().post(SavedItemsUpdatedEvent())
                    },
                    {
                        // The content cache is cleared and an event is posted on failure as well,
                        // with hasError set so listeners can tell the two outcomes apart.
                        TvnzPlay.CONTENT_API().clearCachedData()
                        EventBus.getDefault().post(SavedItemsUpdatedEvent(hasError = true))
                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\ne::${determineLogTag()} - ${"PreferencesHelper - ${it.message}"}")
                        }
                    }
                )
            }
        }

        /**
         * 20 × 60 × 1000 = 1,200,000 ms, which is twenty minutes.
         */
        private const val ON_PROGRESS_SKIP_INTERVAL = 20 * 60 * 1000
    }
}
