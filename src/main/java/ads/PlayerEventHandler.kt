/*
 * Routes each Brightcove player event to the TV player controller and its presenter. The integer
 * action fixed at construction picks one of seventeen numbered branches or the fallback, so an
 * instance always runs the same branch. The branches cover position reporting, caption state and
 * analytics, cue point loading, restoring a seek, pre-roll start and resume after ads, and setting
 * the seekable range. Branches that read playerController.player skip that work when it is null.
 */
package ads

import android.support.v4.media.session.PlaybackStateCompat
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.CuePoint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerPresenterTV

/**
 * Forwards player events to [playerController]; [action] selects how the event is handled.
 */
class PlayerEventHandler(
    val playerController: BaseUniversalVideoPlayerControllerTV<*, *>,
    val action: Int
) : EventListener {

    override fun processEvent(event: Event) {
        when (action) {
            0 -> {
                // Once the controller is destroyed, no position is reported and the controls are
                // not refreshed.
                if (!playerController.isDestroyed) {
                    playerController.reportPlaybackPosition(PlaybackStateCompat.STATE_PAUSED)
                    playerController.controlsHolder?.refresh()
                }
            }

            1 -> playerController.presenter.helper.resetEventDurationTimer()

            2 -> {
                // Captions count as available only when the languages property is a non-empty
                // list. A missing property, a value of another type or an empty list all set
                // hasCaptions to false.
                val languages = event.properties["languages"] as? ArrayList<*>
                val captionsAvailable = !(languages.isNullOrEmpty())
                playerController.presenter.helper.hasCaptions = captionsAvailable
            }

            3 -> playerController.handleVideoCompleted()

            4 -> {
                try {
                    val captionsEvent =
                        when (event.getProperty("captionsTurnedOn")) {
                            true -> AnalyticsEvent.VIDEO_CAPTIONS_ON
                            false -> AnalyticsEvent.VIDEO_CAPTIONS_OFF
                            else -> return
                        }

                    val presenter = playerController.presenter
                    // The same event is tracked twice, once by the default path and once with
                    // useV2. Neither call runs when segmentHelper is null.
                    presenter.segmentHelper?.trackVideoEvent(captionsEvent)

                    presenter.segmentHelper?.trackVideoEvent(
                        captionsEvent,
                        useV2 = true
                    )
                } catch (exception: Exception) {
                    // Any exception from reading the property or from tracking is recorded and
                    // swallowed, so event dispatch goes on.
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
            }

            5 -> {
                playerController.controlsHolder?.refresh()
                // Because this compares to true, a missing properties map or key leaves the
                // play/pause buttons visible.
                if (event.properties?.get("shouldAutoPlay") == true) {
                    playerController.controlsHolder?.hidePlayPauseButtons()
                }
            }

            6 -> {
                val presenter = playerController.presenter

                // Cue points are split by type: CODE cue points are kept whole, AD cue points keep
                // only their position as an Int, and other types are dropped. For example, AD at
                // 0, CODE at 30000 and AD at 60000 give adCuePoints [0, 60000] and one code cue
                // point. Both lists are still published, possibly empty, when the video or its cue
                // points are null.
                if (presenter.isBrightcovePlayback()) {
                    // Load the cue points from the VOD item
                    val adCuePoints = mutableListOf<Int>()
                    val codeCuePoints = mutableListOf<CuePoint>()
                    presenter.video?.let { item ->
                        item.cuePoints?.let { cuePoints ->
                            for (cuePoint in cuePoints) {
                                if (cuePoint.cuePointType == CuePoint.CuePointType.CODE) {
                                    codeCuePoints.add(cuePoint)
                                } else if (cuePoint.cuePointType == CuePoint.CuePointType.AD) {
                                    adCuePoints.add(cuePoint.positionLong.toInt())
                                }
                            }
                        }
                    }
                    presenter.viewStateSubject.onNext(
                        BaseUniversalVideoPlayerPresenterTV.PlayerEvent.VodCuePointsLoaded(codeCuePoints, adCuePoints)
                    )
                }
                // The media session is created only the first time; later events of this kind
                // reuse it.
                if (playerController.mediaSession == null) {
                    playerController.createMediaSession()
                }
            }

            7 -> {
                // SSAI Brightcove playback starts the video and skips any seek. Otherwise only a
                // positive seekPosition leads to the restore path below.
                if (playerController.useSsai &&
                    playerController.presenter.isBrightcovePlayback()
                ) {
                    playerController.startVideo()
                } else if (playerController.seekPosition > 0) {
                    val videoDisplay = playerController.videoView?.videoDisplay
                    videoDisplay?.let {
                        // The metadata listener and DRM sessions for clear content are set only
                        // when the display is an ExoPlayerVideoDisplayComponent, and each only
                        // under its own presenter condition.
                        if (it is ExoPlayerVideoDisplayComponent) {
                            if (playerController.presenter.isPlaybackStarted) {
                                it.setMetadataListener(playerController.metadataListener)
                            }
                            if (playerController.presenter.hasDrmCredentials()) {
                                it.setUseDrmSessionsForClearContent(true)
                            }
                        }
                    }
                    // If the seek throws, seekPosition is reset to 0, so a later event of this
                    // kind skips the restore path.
                    try {
                        val position = playerController.seekPosition
                        playerController.player?.seekTo(position)
                    } catch (e: Exception) {
                        playerController.seekPosition = 0
                    }
                }
            }

            8 -> playerController.resumeAfterAd(true)

            9 -> {
                val presenter = playerController.presenter
                // Content is marked as interrupted before any position is pushed or saved.
                presenter.helper.contentPlaybackInterrupted()

                playerController.player?.let { player ->
                    if (player.getCurrentRelativePosition() > 100000) {
                        presenter.onPlayheadUpdate(
                            player.getCurrentRelativePosition(),
                            player.getDuration(),
                            player.isPlayingAd(),
                            false
                        )
                    }
                    player.watchedAdBreakAtPosition(player.getCurrentPosition())?.let {
                        presenter.saveWatchedPosition(it, false)
                    }
                }
                // This suppression is cleared by action 13, which also reports the play state as
                // true.
                playerController.isSuppressed = true
            }

            10 -> {
                val presenter = playerController.presenter

                if (presenter.shouldPlayPreRoll()) {
                    playerController.startPreRollAd()
                } else {
                    // With no pre-roll due, the overlay and loader are hidden and the controls
                    // refreshed at once. When one is due, startPreRollAd takes over instead.
                    playerController.hideFullscreenOverlay()
                    playerController.setLoaderVisible(0, false)
                    playerController.controlsHolder?.refresh()
                }
            }

            11 -> playerController.resumeAfterAd(false)

            12 -> playerController.resumeAfterAd(false)

            13 -> {
                playerController.isSuppressed = false
                playerController.onPlayStateChanged(true)
            }

            14 -> {
                // The paused report is sent even when no player is attached, but only while the
                // controller is alive.
                if (!playerController.isDestroyed) {
                    playerController.player?.let { player ->
                        val presenter = playerController.presenter
                        val currentRelativePosition = player.getCurrentRelativePosition()
                        val isPlayingAd = player.isPlayingAd()
                        presenter.onPlayheadUpdate(currentRelativePosition, player.getDuration(), isPlayingAd, false)
                    }
                    playerController.reportPlaybackPosition(PlaybackStateCompat.STATE_PAUSED)
                }
            }

            15 -> {
                // Only Brightcove playback with an attached player pushes a playhead update here.
                if (playerController.presenter.isBrightcovePlayback()) {
                    playerController.player?.let { player ->
                        val presenter = playerController.presenter
                        val currentRelativePosition = player.getCurrentRelativePosition()
                        val isPlayingAd = player.isPlayingAd()
                        presenter.onPlayheadUpdate(currentRelativePosition, player.getDuration(), isPlayingAd, false)
                    }
                }
            }

            16 -> {
                if (playerController.presenter.isBrightcovePlayback()) {
                    playerController.player?.let { player ->
                        val position = minOf(player.getCurrentRelativePosition(), player.getCurrentPosition())
                        val presenter = playerController.presenter
                        val isPlayingAd = player.isPlayingAd()
                        val duration = player.getDuration()
                        presenter.getVideoState().duration = duration
                        presenter.getVideoState().currentPosition = position
                        presenter.onPlayheadUpdate(position, duration, isPlayingAd, false)
                        presenter.helper.contentPlaybackInterrupted()
                    }
                    playerController.reportPlaybackPosition(PlaybackStateCompat.STATE_PAUSED)
                    val playbackController = playerController.videoView?.playbackController
                    // Ads are enabled again only after the paused report, and only for Brightcove
                    // playback.
                    playbackController?.setAdsDisabled(false)
                }
            }

            else -> {
                // This runs only when no pre-roll is due. minPosition becomes initialPosition, and
                // minPosition and maxPosition are passed to setDuration on the player.
                if (!playerController.presenter.shouldPlayPreRoll()) {
                    playerController.initialPosition =
                        event.getIntegerProperty("minPosition")
                    val maxPosition =
                        event.getIntegerProperty("maxPosition")
                    playerController.player?.setDuration(
                        playerController.initialPosition,
                        maxPosition
                    )
                    // Only a pendingRelativeSeek of 0 or above is applied, and only after the
                    // duration range is set. The controls are then refreshed and the play state
                    // reported.
                    if (playerController.pendingRelativeSeek >= 0) {
                        playerController.seekToPendingPosition()
                    }
                    playerController.controlsHolder?.refresh()
                    // Reports playing while the view is playing, otherwise paused; a null view
                    // counts as not playing.
                    val playbackState =
                        if (playerController.videoView?.isPlaying == true) {
                            PlaybackStateCompat.STATE_PLAYING
                        } else {
                            PlaybackStateCompat.STATE_PAUSED
                        }
                    playerController.reportPlaybackPosition(playbackState)
                }
            }
        }
    }
}
