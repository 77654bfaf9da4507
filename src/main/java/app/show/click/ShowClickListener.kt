/*
 * Routes a click on the show screen to one of three actions, chosen by the integer passed at
 * construction: start playback, open the episodes list (or play a lone trailer or extra directly),
 * or open the related-shows list. Each branch first returns early when the controller's
 * `shouldThrottle(500)` is true, then works from the controller's presenter. Playback and
 * related-shows push a new controller onto a Conductor router with `OverlayFadeChangeHandler` for
 * both push and pop. The episodes and related-shows branches do nothing when the presenter has no
 * show data.
 */
package app.show.click

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.show.ShowControllerNew
import nz.co.obretor.ondemand.show.ShowEpisodesController

class ShowClickListener(
    val controller: ShowControllerNew,
    type: Int
) : View.OnClickListener {
    /**
     * Set once in `init`. Any value other than `PLAY_CLICK` or `EPISODES_CLICK` falls to the
     * related-shows branch.
     */
    val listenerType: Int

    override fun onClick(v: View) {
        when (listenerType) {
            PLAY_CLICK -> {
                if (controller.shouldThrottle(500)) return
                val presenter = controller.presenter
                // The presenter is the lock, so code that also synchronizes on it cannot run
                // during the release-build-push sequence. Returning early from inside the block
                // releases the lock.
                synchronized(presenter) {
                    val activity = presenter.view?.activity
                    // The media session is released only when the hosting activity is a
                    // `MainTVActivity`.
                    if (activity != null && activity is MainTVActivity) {
                        activity.releaseMediaSession()
                    }
                    val model = presenter.buildPlaybackModel()
                    // A null model ends the click with nothing pushed, after the media session has
                    // already been released.
                    if (model == null) return
                    // `isLive` picks between the live and on-demand players; both are built from
                    // the same video id, title and cover image.
                    val playerController = if (model.isLive) {
                        LiveEpisodeVideoPlayerControllerTV.newInstance(
                            model.videoId,
                            model.showTitle,
                            model.showCoverImage
                        )
                    } else {
                        OnDemandVideoPlayerControllerTV.newInstance(
                            model.videoId,
                            model.showTitle,
                            model.showCoverImage
                        )
                    }


                    // If the view or its attached router is null, no player is pushed.
                    presenter.view?.attachedRouter
                        ?.pushController(
                            RouterTransaction.with(playerController)
                                .pushChangeHandler(OverlayFadeChangeHandler())
                                .popChangeHandler(OverlayFadeChangeHandler())
                        )

                }
            }
            EPISODES_CLICK -> {
                if (controller.shouldThrottle(500)) return
                val presenter = controller.presenter
                val data = presenter.showData

                data?.let { d ->
                    val videoCollectionsCount = d.videoCollections?.size ?: 0
                    val episodesCount = d.episodesAvailable ?: 0
                    // For example, with 1 episode, 1 trailer and `extrasAvailable` 0, the trailer
                    // plays directly. With 1 episode, 1 trailer, 3 extras and 2 collections, it
                    // falls through to the extras check, fails `ecount == 1`, and opens the
                    // episodes list.
                    if (episodesCount < 2) {
                        if (d.trailers?.size == 1) {
                            val extrasCount = d.extrasAvailable
                            // `extrasCount` is nullable, so a null count is not equal to 0; with 2
                            // or more collections the flow continues past this check.
                            if (extrasCount == 0 || videoCollectionsCount < 2) {
                                // skip episodes tab as only trailers available
                                d.trailers?.firstOrNull()?.let {
                                    presenter.openPlayer(it.id, d.title, d.coverImage)
                                    return
                                }
                                return
                            }
                        }

                        d.extrasAvailable?.let { ecount ->
                            if (ecount == 1 && (d.trailers?.size ?: 0) == 0) {
                                // skip episodes tab as only extras available
                                d.extras?.videos?.firstOrNull()?.let {
                                    presenter.openPlayer(it.id, d.title, d.coverImage)
                                    return
                                }
                            }
                        }
                    }

                    // Both calls send the same event and module name; the second adds a trailing
                    // `true` argument.
                    presenter.segmentHelper?.trackByEvent(
                        AnalyticsEvent.FOLLOW_PAGELINK,
                        mapOf(AnalyticsProperty.MODULE_NAME to "videoCollections")
                    )
                    presenter.segmentHelper?.trackByEvent(
                        AnalyticsEvent.FOLLOW_PAGELINK,
                        mapOf(AnalyticsProperty.MODULE_NAME to "videoCollections"),
                        true
                    )

                    presenter.openEpisodes(d, true)
                }
            }
            else -> {
                if (controller.shouldThrottle(500)) return
                val presenter = controller.presenter
                val data = presenter.showData

                data?.let {
                    presenter.segmentHelper?.trackByEvent(
                        AnalyticsEvent.FOLLOW_PAGELINK,
                        mapOf(AnalyticsProperty.MODULE_NAME to "relatedShows")
                    )
                    presenter.segmentHelper?.trackByEvent(
                        AnalyticsEvent.FOLLOW_PAGELINK,
                        mapOf(AnalyticsProperty.MODULE_NAME to "relatedShows"),
                        true
                    )

                    // The episodes controller receives the show data plus a `BUNDLE_SIMILAR` flag
                    // under these string keys.
                    val args = Bundle()
                    args.putSerializable("BUNDLE_SHOW_DATA", data)
                    args.putSerializable("BUNDLE_SIMILAR", true)
                    // This branch navigates with the controller's own router, not the presenter
                    // view's attached router.
                    controller.router.pushController(
                        RouterTransaction.with(ShowEpisodesController(args))
                            .pushChangeHandler(OverlayFadeChangeHandler())
                            .popChangeHandler(OverlayFadeChangeHandler())
                    )
                }
            }
        }
    }

    companion object {
        const val PLAY_CLICK = 0
        const val EPISODES_CLICK = 1
    }

    init {
        listenerType = type
    }
}
