package nz.co.obretor.ondemand.player

/**
 * Enables the event emitter first, then starts the player; a null view or player skips that step.
 */
internal suspend fun enableEmitterAndStart(controller: BaseUniversalVideoPlayerControllerTV<*, *>) {
    controller.videoView?.eventEmitter?.enable()
    controller.player?.start()
}
