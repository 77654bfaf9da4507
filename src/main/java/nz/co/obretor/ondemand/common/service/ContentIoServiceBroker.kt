/*
 * Keeps an in-memory map of per-video play states, keyed by bare video id, and refreshes it from
 * the content IO service on a time-based policy. loadPlayState fills or refreshes the map. The
 * watched-duration getter and updater read and write that same map, and both do nothing until a
 * load has added entries.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Single
import nz.co.obretor.ondemand.common.model.embedded.PlayState
import nz.co.obretor.ondemand.common.model.embedded.PlayState.VideoState
import java.util.Date


class ContentIoServiceBroker(private val apiService: ContentIoService) {

    companion object {

        private const val CACHE_DURATION = 60 * 1000 // 1 minute

        val instance: ContentIoServiceBroker = ContentIoServiceBroker(ContentIoService.Factory.create())

    }

    /**
     * Holds the time of the last successful load or local update, and starts at construction, so
     * the first load is timed against when the object was created.
     */
    private var lastUpdated: Long = Date().time
    private var playStates: MutableMap<String, VideoState> = mutableMapOf()

    private fun getFormattedId(videoId: String): String? {
        // Strip the "play/" path prefix from ids
        var formattedId: String? = videoId
        // Ids under "play/" keep only the text after the last slash, so "play/x/123" gives "123"
        // and "play/x/" gives null.
        if (videoId.startsWith("play/")) {
            val index = videoId.lastIndexOf("/")

            formattedId = if (index < videoId.length - 1) {
                videoId.substring(index + 1)
            } else {
                null
            }
        }

        return formattedId
    }

    fun clearCachedPlayState() {
        playStates.clear()
    }

    fun getCachedWatchedDuration(videoId: String): String? {
        if (playStates.isEmpty()) {
            return null
        }

        val formattedId = getFormattedId(videoId) ?: return null

        return playStates[formattedId]?.durationWatched
    }

    fun loadPlayState(): Single<Map<String, VideoState>> {
        val millis = Date().time - lastUpdated

        if (playStates.isNotEmpty() && millis < CACHE_DURATION) {
            return Single.just(playStates)
        }

        // A non-empty cache younger than 1,440,000 ms (24 minutes) fetches only recent changes; an
        // empty or older cache fetches the full sport and news sets, and a failed news call counts
        // as empty.
        return (if (playStates.isNotEmpty() && millis <= 1_440_000L /* 24 minutes */) {
            apiService.getRecentPlayState()
        } else {
            Single.zip(apiService.getFullPlayState("sport"),
                    apiService.getFullPlayState("news").onErrorReturnItem(PlayState())
            ) { sportResponse, newsResponse ->

                val playlist = mutableListOf<VideoState>()

                sportResponse.videos?.let { playlist.addAll(it) }
                newsResponse.videos?.let { playlist.addAll(it) }

                PlayState().apply {
                    videos = playlist
                }
            }
        }).doOnSuccess {
            lastUpdated = Date().time
        }.onErrorReturnItem(PlayState()).map {
            val map = playStates
            it.videos?.forEach { videoState ->
                videoState.videoId?.let { videoId ->
                    if (videoId.isNotBlank()) {
                        map[videoId] = videoState
                    }
                }
            }

            playStates = map
            map
        }
    }

    fun updateCachedWatchedDuration(videoId: String, durationWatched: String) {
        if (playStates.isEmpty()) {
            return
        }

        lastUpdated = Date().time

        val formattedId = getFormattedId(videoId) ?: return

        // A missing id gets a new entry, stored under the stripped id.
        val playState = playStates[formattedId] ?: VideoState().apply {
            this.videoId = formattedId
            playStates[formattedId] = this
        }
        playState.durationWatched = durationWatched
    }

}
