/*
 * Callable showing a stream-ended dialog with the same tag and the stored name, but only an OK
 * button.
 */
package nz.co.obretor.ondemand.player

class StreamEndedOkAction(private val controller: LiveEpisodeVideoPlayerControllerTV, private val name: String) : () -> Unit {
    override fun invoke() {
        controller.showDialog("$name live stream has ended", "", "OK", "", "TAG_STREAM_ENDED_DIALOG")
    }
}
