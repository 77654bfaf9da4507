/*
 * A suspend helper that marks the controller as no longer starting a video.
 */
package nz.co.obretor.ondemand.player

internal suspend fun clearStartingFlag(controller: BaseUniversalVideoPlayerControllerTV<*, *>) {
    controller.isStartingVideo = false
}
