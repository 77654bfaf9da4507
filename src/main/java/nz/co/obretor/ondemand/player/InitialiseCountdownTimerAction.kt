/*
 * Handles end-of-episode countdown events by driving the post-play screen on the controller. While
 * progress stays below 1.0, the first event shows the post-play container and its controls, and
 * later events keep focus inside it and refresh the countdown text and progress bar. A progress of
 * 1.0 or more ends the countdown and switches to the next video. Seek events move the video player
 * to the given position.
 */
package nz.co.obretor.ondemand.player

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welveza.core4.extensions.children
import nz.co.obretor.ondemand.support.util.EndOfEpisodeCountdownTimer

internal class InitialiseCountdownTimerAction(private val controller: OnDemandVideoPlayerControllerTV) :
    (EndOfEpisodeCountdownTimer.CountdownEvent) -> Unit {

    companion object {
        private val PROGRESS_BAR_MULTIPLIER = 1_000
        private val ONE_SECOND = 1.0
    }

    override fun invoke(event: EndOfEpisodeCountdownTimer.CountdownEvent) {

        when (event) {

            is EndOfEpisodeCountdownTimer.CountdownEvent.ProgressEvent -> {
                // The countdown counts as running only while progress is below 1.0; for example,
                // 0.42 keeps it going and 1.0 ends it.
                var countdownRunning = event.progress < ONE_SECOND

                if (countdownRunning) {

                    // playbackPending is only false on the first running event, so showing the
                    // container, cancelling the auto-hide job and claiming focus happen once.
                    if (!controller.playbackPending) {
                        controller.playbackPending = true
                        controller.postPlayContainer?.visibility = View.VISIBLE
                        // Cancelling the hide job stops the controls from hiding themselves while
                        // the post-play screen is up.
                        controller.controlsHolder?.hideControlsJob?.cancel()
                        controller.controlsHolder?.showControls(true)
                        controller.postPlayContainer?.requestFocus()
                    } else {
                        // Make sure we have a valid focus
                        if (controller.postPlayContainer?.visibility == View.VISIBLE &&
                            controller.postPlayContainer?.hasFocus() != true) {
                            val view = controller.postPlayContainer
                            if (view is ConstraintLayout) {
                                // If the focused view is in the tree, don't claim focus, just
                                // allow child views to retain focus if they have it
                                if (!view.children().any { it.hasFocus() }) {
                                    controller.postPlayContainer?.requestFocus()
                                }
                            }
                        }
                    }

                    controller.postPlayCountdown?.text = event.secondsRemaining.toString()
                    // Scales progress to an integer for the bar; for example, 0.425 times 1000
                    // gives 425.
                    controller.postPlayProgress?.progress = (event.progress * PROGRESS_BAR_MULTIPLIER).toInt()
                } else {
                    // Throws when no next video is set, because a finished countdown expects one
                    // to switch to.
                    val nextVideo = controller.nextVideoData
                        ?: throw IllegalStateException("No next video was found to play, but there should be one given a countdown timer was started")
                    controller.switchToVideo(nextVideo)
                }
            }

            is EndOfEpisodeCountdownTimer.CountdownEvent.SeekEvent -> {
                controller.videoPlayer?.seekTo(event.seekToPositionMillis)
            }
        }
    }
}
