/*
 * Error callback that hands each playback-data load failure straight to the presenter's
 * handleError.
 */
package nz.co.obretor.ondemand.player

internal class LoadPlaybackDataError(
    private val presenter: LiveSportVideoPlayerPresenterTV
) : (Throwable) -> Unit
{
    override fun invoke(error: Throwable)
    {
        presenter.handleError(error)
    }
}
