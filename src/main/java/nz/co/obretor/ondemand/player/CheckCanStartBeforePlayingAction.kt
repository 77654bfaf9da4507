/*
 * A callback that starts the controller's current video view when invoked. Each public constructor
 * captures a lambda that reads videoView from its own controller type.
 */
package nz.co.obretor.ondemand.player

import com.brightcove.player.view.BrightcoveExoPlayerVideoView

internal class CheckCanStartBeforePlayingAction private constructor(
    private val videoView: () -> BrightcoveExoPlayerVideoView?
) : () -> Unit {

    constructor(controller: BaseUniversalVideoPlayerControllerTV<*, *>) : this({ controller.videoView })

    constructor(controller: OnDemandVideoPlayerControllerTV) : this({ controller.videoView })

    override fun invoke() {
        // The view is read when the callback runs, not when it is built, so a view that is
        // replaced or cleared in between is seen; a null view does nothing.
        videoView()?.start()
    }
}
