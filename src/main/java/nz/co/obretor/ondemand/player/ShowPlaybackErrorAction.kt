package nz.co.obretor.ondemand.player

internal class ShowPlaybackErrorAction(
    private val tv: OnDemandVideoPlayerControllerTV
) {
    fun invoke() {
        tv.let {tv ->
            tv.pausePlayback()
            tv.showMessage(null)
            tv.retrying = false
            // Falls back to a generic exception when no lastException was recorded.
            tv.reportPlaybackError(tv.lastException ?: Exception("Playback error"), null, null)
        }
    }
}
