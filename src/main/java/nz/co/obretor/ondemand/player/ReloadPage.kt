/*
 * Resets the stream state and reloads the video, emitting Idle instead once the pending count
 * reaches three.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.model.embedded.BaseVideo

internal suspend fun BaseUniversalVideoPlayerPresenterTV<BaseVideo, *>.reloadPage() {
    streamState = 0
    if (++pendingCount >= 3) {
        playerEvents.onNext(BaseUniversalVideoPlayerPresenterTV.PlayerEvent.Idle)
    } else {
        loadVideo()
    }
}
