package nz.co.obretor.ondemand.player

internal class CheckCanStartBeforePlayingAction(private val controller: OnDemandVideoPlayerControllerTV) :  () -> Unit{
    override fun invoke() {
        // Starts the video view directly; nothing happens when it is null.
        controller.videoView?.start()
    }
}
