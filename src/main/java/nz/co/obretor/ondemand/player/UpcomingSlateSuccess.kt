package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback

/**
 * On Success the UI will display an [PlayerEvent.UpcomingVideo] event with the value
 * set to the given video ID.
 */
internal class UpcomingSlateSuccess(private val presenter: BaseUniversalVideoPlayerPresenterTV<*, *>,
                                    private val videoId: String)
    : Function1<VideoPlayback, Unit> {

    /**
     * The playback response is never read; the slate is shown for the stored videoId whatever the
     * response holds.
     */
    override fun invoke(it: VideoPlayback) {
        presenter.viewStateSubject.onNext(BaseUniversalVideoPlayerPresenterTV.PlayerEvent.UpcomingVideo(videoId))
    }

}
