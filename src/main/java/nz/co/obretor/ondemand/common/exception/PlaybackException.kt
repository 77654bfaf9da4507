package nz.co.obretor.ondemand.common.exception

/**
 * Class responsible for recording exceptions and metadata around a particular media playback instance
 *
 * @param playheadPosition the playhead position when the exception occurred
 * @param event the event that caused the playback to stop. e.g. pausing media
 * @param wrapped exception if any
 */
data class PlaybackException(
    val playheadPosition: Int,
    val event: Any,
    val wrapped: Throwable? = null
) : TVNZException()
