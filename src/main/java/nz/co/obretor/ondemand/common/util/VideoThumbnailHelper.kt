package nz.co.obretor.ondemand.common.util

import android.content.Context
import android.net.Uri
import com.orhanobut.logger.Logger
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.brightcove.player.captioning.PreviewThumbnailFormat
import com.brightcove.player.captioning.WebVTTParser
import com.brightcove.player.event.Event
import com.brightcove.player.mediacontroller.DefaultThumbnailDocumentCreator
import com.brightcove.player.mediacontroller.ScreenSizeThumbnailFormatSelector
import com.brightcove.player.mediacontroller.ThumbnailDocument
import com.brightcove.player.mediacontroller.ThumbnailDocumentCreator
import com.brightcove.player.mediacontroller.TimedThumbnail
import com.brightcove.player.model.Video
import com.brightcove.ssai.timeline.Timeline
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import nz.co.obretor.ondemand.common.BuildConfig
import java.net.HttpURLConnection
import java.net.URI
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A helper class that handles thumbnail processing
 *
 */
class VideoThumbnailHelper {

    private val thumbnailDocumentCreator: ThumbnailDocumentCreator = DefaultThumbnailDocumentCreator()

    // Brightcove video object, set through [setVideoOnDidSetVideo].
    private var bcVideo: Video? = null
    // Thumbnails sorted by start time.
    private var thumbnails: MutableList<TimedThumbnail>? = null
    // A thumbnail document created from the loaded thumbnails
    private var thumbnailDocument: ThumbnailDocument? = null
    private val coroutineBackgroundScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private var previewFormat: PreviewThumbnailFormat? = null
    var maxThumbnailPosition: Long = 0L
        private set
    // SSAI timeline used to convert a playhead position into an absolute position.
    private var timeline: Timeline? = null

    /**
     * A method used to find a thumbnail at a given position with O(n) complexity. It is used as a fallback option.
     */
    private fun findThumbnailFullSearch(positionMs: Long): TimedThumbnail? {
        val thumbnails = this.thumbnails ?: return null
        (0..thumbnails.size -1).forEach { i ->
            val thumb = thumbnails[i]
            // Both ends are inclusive, so a position on a boundary matches the earlier thumbnail
            // in list order.
            if (thumb.startTime <= positionMs && thumb.endTime >= positionMs) {
                return thumb
            }
        }
        return null
    }

    /**
     * A method used to find a thumbnail at a given position by checking only the positions around the estimated index
     */
    private fun findThumbnailOptimised(positionMs: Long): TimedThumbnail? {
        // The estimate assumes every thumbnail lasts as long as the first one, e.g. 62000 ms /
        // 5000 ms gives index 12, so indices 0..32 are checked.
        val thumbnails = this.thumbnails?.takeIf { it.isNotEmpty() } ?: return null
        // get approx. position
        val firstLength = thumbnails[0].endTime.toInt() - thumbnails[0].startTime.toInt()
        if (firstLength == 0) return null
        val approxPosition = positionMs.toInt() / firstLength
        // Calculate min and max positions, where we going to look for a thumb
        val searchPositionMin = max(approxPosition - 20, 0)
        val searchPositionMax = min(thumbnails.size - 1, approxPosition + 20)
        // search for thumbnail
        for (i in searchPositionMin..searchPositionMax) {
            val thumb = thumbnails[i]
            if (thumb.startTime <= positionMs && thumb.endTime >= positionMs) {
                return thumb
            }
        }
        return null
    }

    /**
     * This method is responsible for loading web vtt thumbnail docs from a provided url. It uses [previewFormat], which is set through [setVideoOnDidSetVideo].
     */
    @Suppress("TooGenericExceptionCaught")
    private fun loadPreviewThumbnails() {
        // Cancelling the previous load means an older video's result is dropped at the isActive
        // check instead of replacing this one's thumbnails.
        loadThumbnailsJob?.cancel()
        // Load the thumbnails in the background

        loadThumbnailsJob = coroutineBackgroundScope.launch {
            // Get thumbnails looking uri
            val src = previewFormat?.uri ?: return@launch

            // no loading is needed when src is blank
            if (src.toString().isBlank()) {
                return@launch
            }

            // Trying to download thumbnails manifest
            var conn: HttpURLConnection? = null
            try {
                // The connection is wrapped for Firebase Performance network tracing. The safe
                // cast yields null when the URI does not open an HTTP connection.
                conn = FirebasePerfUrlConnection.instrument(URI(src.toString()).toURL().openConnection()) as? HttpURLConnection
            } catch (ex: Exception) {
                if (BuildConfig.DEBUG) Logger.e("Error loading the PreviewThumbnail source:$src")
                return@launch
            }

            // A null connection means a non-HTTP URI; nothing is loaded and the previous state is
            // kept.
            if (conn == null) {
                if (BuildConfig.DEBUG) Logger.e("Error loading the PreviewThumbnail source:$src")
            } else {
                val list = ArrayList<TimedThumbnail>()
                try {
                    var maxEndTime: Long = 0
                    // Let's parse VTT docs
                    val captions = WebVTTParser.parse(conn.inputStream, "UTF-8").captions
                    // Map vtt timelines to a list of timed thumbnails
                    for (caption in captions) {
                        try {
                            // Each cue is parsed in its own try, so a bad cue is skipped while the
                            // remaining cues are still loaded.
                            val thumb = TimedThumbnail(caption.beginTimeLong, caption.endTimeLong, Uri.parse(caption.caption))
                            list.add(thumb)
                            // Taking the max of all end times gives the last covered position
                            // whatever order the cues come in.
                            maxEndTime = maxOf(maxEndTime, thumb.endTime)
                        } catch (exc: Exception) {
                            if (BuildConfig.DEBUG) Logger.e("Error loading the PreviewThumbnail source:$src")
                        }
                    }
                    val tempThumbnails: MutableList<TimedThumbnail> = list.toMutableList() // copy of the parsed thumbnails
                    // finish work with this connection
                    conn.disconnect()
                    // update thumbnails list preventing ops leak by destroying processing after been canceled
                    if (coroutineContext.isActive) {
                        // set maxPosition
                        maxThumbnailPosition = maxEndTime
                        // Create a thumbnail document out of timed thumbnails
                        thumbnailDocument = thumbnailDocumentCreator.createThumbnailDocument(tempThumbnails)
                        // Thumbnails are published sorted by start time; the search methods rely
                        // on this order. A cancelled job never publishes them.
                        thumbnails = tempThumbnails.sortedBy { e -> e.startTime }.toMutableList()
                    }
                } catch (ex: Exception) {
                    if (BuildConfig.DEBUG) Logger.e("Error loading the PreviewThumbnail source:$src")
                } finally {
                    // This also runs when parsing throws, so the connection is released on every
                    // path after it is opened.
                    conn.disconnect()
                }
            }
        }
    }

    private var loadThumbnailsJob: Job? = null

    /**
     * Clears the list and cancels the job responsible for vtt manifest loading
     */
    fun clear() {
        // Cancelling first stops a running load from publishing thumbnails after they are cleared
        // below.
        loadThumbnailsJob?.cancel()
        // prevent reference leaks
        thumbnailDocument = null
        thumbnails?.clear()
        thumbnails = null
        // unload the video
        bcVideo = null
        // unload timeline
        timeline = null
        previewFormat = null
    }

    /**
     * Searches and returns a thumbnail for provided position, can return null if no thumbnail found.
     */
    fun getThumbnail(positionMs: Long): TimedThumbnail? {
        // Use the absolute position when it is usable, otherwise keep the provided position
        val position: Long =
            // Apply timeline correction if it is provided through SSAI API
            if (timeline != null) {
                // The absolute position is kept only if it is positive, or if the input itself was
                // 0. Otherwise the raw position is used.
                timeline!!.getAbsolutePlayheadPosition(positionMs)
            } else {
                positionMs
            }.takeIf { newPos ->
                (newPos > 0L || positionMs == 0L)
            } ?: positionMs

        // Search for a thumbnail with optimised algorithm
        var thumbnail = findThumbnailOptimised(position)
        // The window of ±20 around the estimate can miss when thumbnail lengths vary, so the
        // linear scan below is the fallback.
        if (thumbnail != null) return thumbnail

        // If thumbnail is still not found, then fallback to a slower search for a very bad case scenario
        thumbnail = findThumbnailFullSearch(position)
        return thumbnail
    }

    /**
     * @return true if the thumbnail list is not null or empty
     */
    fun hasThumbnailsLoaded(): Boolean = thumbnails.isNotNullOrEmpty()

    /**
     * Set a video object. This video object will be used to parse the video and receive a list of preview thumbnails.
     */
    fun setVideoOnDidSetVideo(video: Video, context: Context) {
        val previewSources = video.previewThumbnailSources
        // Picks the source suited to the screen size; a null format or blank URI makes the load
        // return without changing the thumbnails.
        previewFormat = ScreenSizeThumbnailFormatSelector.create(context, 0.75f).select(previewSources)
        bcVideo = video
        // start loading the stuff immediately
        loadPreviewThumbnails()
    }

    /**
     * Calculate a thumbnail increment based on VTT manifest first event. If VTT manifest is corrupt, a default value [DEFAULT_THUMBNAIL_INTERVAL_MS] will be used.
     */
    fun getThumbnailIncrementMs(): Long {
        // The step comes from the first cue, e.g. 5000..10000 gives 5000. An unloaded list or a
        // zero-length cue falls back to the default.
        val increment = ((thumbnails?.firstOrNull()?.endTime ?: 0) - (thumbnails?.firstOrNull()?.startTime ?: 0))
        return if (increment > 0) increment else DEFAULT_THUMBNAIL_INTERVAL_MS
    }

    /**
     * Set a video object out of BC event. This video object will be used to parse the video and receive a list of preview thumbnails.
     */
    fun setVideoOnDidSetVideo(brightcoveEvent: Event, context: Context) {
        // Events of other types are ignored, as is a "video" property that is not a Video.
        if (brightcoveEvent.type != "didSetVideo") return
        (brightcoveEvent.properties["video"] as? Video)?.let { video ->
            setVideoOnDidSetVideo(video, context)
        }
    }

    /**
     * Sets timeline from the SSAI response
     */
    fun setSsaiTimelineOnAdDataReady(timeline: Timeline) {
        this.timeline = timeline
    }

    /**
     * Extracts a timeline out of brightcoveEvent object.
     */
    fun setSsaiTimelineOnAdDataReady(brightcoveEvent: Event) {
        // Events of other types are ignored, as is a "vmapTimeline" property that is not a
        // Timeline.
        if (brightcoveEvent.type != "adDataReady") return
        (brightcoveEvent.properties["vmapTimeline"] as? Timeline)?.let { timeline ->
            setSsaiTimelineOnAdDataReady(timeline)
        }
    }

    companion object {
        /**
         * default frame increment used when it cannot be read from the VTT manifest
         */
        const val DEFAULT_THUMBNAIL_INTERVAL_MS = 5000L
    }
}
