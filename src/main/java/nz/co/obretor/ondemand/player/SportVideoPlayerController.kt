/*
 * Hosts sports video playback. The video and its href travel in the Bundle given to the base
 * controller, and createPresenter reads them back to build the matching presenter. newInstance
 * fills that Bundle under the expected keys, and either value may be null.
 */
package nz.co.obretor.ondemand.player

import android.os.Bundle
import androidx.core.os.bundleOf
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.tv.R

/**
 * Video player controller for sports videos.
 */
class SportVideoPlayerController(
        bundle: Bundle
): BaseUniversalVideoPlayerControllerTV<SportsVideo, SportVideoPlayerPresenter>(bundle) {
    val videoHref: String? = bundle.getString("BUNDLE_VIDEO_HREF")
    /**
     * A failed deserialization, or a value of another type, gives null instead of throwing.
     */
    val sportsVideo: SportsVideo? = try {
        bundle.getSerializable("BUNDLE_SPORTS_VIDEO") as? SportsVideo
    } catch (e: Exception) {
        null
    }

    companion object {
        fun newInstance(video: SportsVideo?,
                        videoHref: String?): SportVideoPlayerController {
            val bundle = bundleOf(
                    "BUNDLE_VIDEO_HREF" to videoHref,
                    "BUNDLE_SPORTS_VIDEO" to video
            )
            return SportVideoPlayerController(bundle)
        }
    }

    override fun createPresenter(args: Bundle): SportVideoPlayerPresenter {
        // The presenter is built from args rather than from the properties above, so it reads the
        // same keys but without the exception guard.
        val video = args.getSerializable("BUNDLE_SPORTS_VIDEO") as? SportsVideo
        val videoHref = args.getString("BUNDLE_VIDEO_HREF")

        return SportVideoPlayerPresenter(video, videoHref)
    }

    override fun getLayoutResId(): Int {
        return R.layout.controller_player_new
    }
}
