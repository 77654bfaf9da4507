/*
 * Error callback for the playback check: it inspects the failure, then either asks the presenter
 * for the DRM message or emits an upcoming-slate state built from the stored key.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.player.LiveSportVideoPlayerPresenterTV.ViewState
import retrofit2.HttpException

/**
 * Shows the DRM not supported message for an HTTP 426 response, otherwise the upcoming slate.
 */
internal class PlaybackCheckErrorUpcomingSlate(
    private val presenter: LiveSportVideoPlayerPresenterTV,
    private val upcomingSlateKey: String
) : (Throwable) -> Unit
{
    override fun invoke(error: Throwable)
    {
        // The HttpException is found either directly or wrapped one level deep as the cause;
        // deeper nesting falls through to the slate.
        val httpException = (error as? HttpException) ?: (error.cause as? HttpException)
        if (httpException != null && httpException.code() == 426)
        {
            presenter.showDrmNotSupported()
        }
        else
        {
            presenter.stateSubject.onNext(ViewState.UpcomingVideo(upcomingSlateKey))
        }
    }
}
