package nz.co.obretor.ondemand.player

internal class StartVideoPlaybackAction(
    private val tv: OnDemandVideoPlayerControllerTV
) {
    fun invoke() {
        // Unlike CheckAndStartPlaybackAction, this ignores attachment, teardown and any active ad.
        tv.videoPlayer?.start()
    }
}
