package nz.co.obretor.ondemand.player

import retrofit2.HttpException

/**
 * On error the UI will display an [PlayerEvent.UpcomingVideo] event with the value
 * set to the given video ID, unless the server answered with HTTP 426.
 */
internal class UpcomingSlateError(private val presenter: BaseUniversalVideoPlayerPresenterTV<*, *>,
                                  private val videoId: String)
    : Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        // Only a direct HttpException or one wrapped one level deep as the cause is found; other
        // failures show the slate.
        val exception = if (it is HttpException) it else it.cause as? HttpException

        exception?.let {
            // HTTP 426 closes the player with the DRM error instead of showing the slate.
            if (it.code() == 426) {
                BaseUniversalVideoPlayerPresenterTV.closeWithDrmError(presenter)
                return
            }
        }
        presenter.viewStateSubject.onNext(BaseUniversalVideoPlayerPresenterTV.PlayerEvent.UpcomingVideo(videoId))
    }
}
