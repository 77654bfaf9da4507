/*
 * Callable showing a stream-ended dialog titled with the stored name, offering CLOSE and PLAY
 * AGAIN buttons.
 */
package nz.co.obretor.ondemand.player

class StreamEndedCloseAction(private val controller: LiveEpisodeVideoPlayerControllerTV, private val name: String) : () -> Unit  {
    override fun invoke() {
        controller.showDialog("$name live stream has ended", "", "CLOSE", "PLAY AGAIN", "TAG_STREAM_ENDED_DIALOG")
    }
}
