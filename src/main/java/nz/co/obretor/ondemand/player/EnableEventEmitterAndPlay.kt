/*
 * Enables the video view's event emitter, then starts the player, skipping whichever is null.
 */
package nz.co.obretor.ondemand.player

internal fun enableEventEmitterAndPlay(controller: LiveSportVideoPlayerControllerTV) {
    controller.videoView?.eventEmitter?.enable()
    controller.player?.play()
}
