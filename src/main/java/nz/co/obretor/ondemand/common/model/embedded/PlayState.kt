package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

/** The user's play state answer: how far each sport/news video was watched. */
class PlayState {
    @SerializedName("videos") var videos: List<VideoState>? = null

    class VideoState {
        @SerializedName("videoId") var videoId: String? = null
        /** ISO-8601 duration, e.g. "PT1M30S". */
        @SerializedName("durationWatched") var durationWatched: String? = null
    }
}
