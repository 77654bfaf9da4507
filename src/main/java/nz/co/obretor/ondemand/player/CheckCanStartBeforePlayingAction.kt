package nz.co.obretor.ondemand.player

private class CheckCanStartBeforePlayingAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : () -> Unit {

    override fun invoke() {
        // Starts the video view directly; does nothing when videoView is null.
        controller.videoView?.start()
    }
}
