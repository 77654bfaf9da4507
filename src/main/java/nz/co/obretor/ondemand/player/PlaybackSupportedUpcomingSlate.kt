/*
 * Success callback for the playback check: it ignores the returned playback data and only emits an
 * upcoming-slate view state built from the key given at construction.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.player.LiveSportVideoPlayerPresenterTV.ViewState

/**
 * Shows the upcoming slate once the playback check has succeeded.
 */
internal class PlaybackSupportedUpcomingSlate(
    private val presenter: LiveSportVideoPlayerPresenterTV,
    private val upcomingSlateKey: String
) : (VideoPlayback) -> Unit
{
    override fun invoke(videoPlayback: VideoPlayback)
    {
        presenter.stateSubject.onNext(ViewState.UpcomingVideo(upcomingSlateKey))
    }
}
