/*
 * Plays a news video on TV, carrying the video and its href through the controller's argument
 * bundle into the presenter and across view-state saves and restores. When playback completes with
 * the clips belt toggle on and a video id known, it replaces itself with a post-play controller
 * that is told which video finished and which belt item had focus. In every other case completion
 * is left to the base class.
 */
package nz.co.obretor.ondemand.player

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import app.tv.belt.ContentBeltModuleView
import app.toggles.FeatureToggles
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.tv.R

class NewsVideoPlayerControllerTV(bundle: Bundle) :
    BaseUniversalVideoPlayerControllerTV<NewsVideo, NewsVideoPlayerPresenterTV>(bundle) {
    companion object {
        /**
         * Both values may be null, and the bundle keys set here are the same ones read by the
         * fields, createPresenter and the view-state methods, so they must stay in step.
         */
        fun newInstance(video: NewsVideo?, videoHref: String?): NewsVideoPlayerControllerTV {
            val bundle = bundleOf(Pair("BUNDLE_VIDEO_HREF", videoHref),
                Pair("BUNDLE_VIDEO", video))
            return NewsVideoPlayerControllerTV(bundle)
        }
    }

    override fun getLayoutResId(): Int = R.layout.controller_player_new

    val videoHref: String? = bundle.getString("BUNDLE_VIDEO_HREF")
    /**
     * Any failure while reading or casting the serialized video yields null instead of failing
     * construction.
     */
    val video: NewsVideo? = try {
        bundle.getSerializable("BUNDLE_VIDEO") as? NewsVideo
    } catch (e: Exception) {
        null
    }

    override fun createPresenter(args: Bundle): NewsVideoPlayerPresenterTV {
        return NewsVideoPlayerPresenterTV(video = args.getSerializable("BUNDLE_VIDEO") as? NewsVideo,
            videoHref = args.getString("BUNDLE_VIDEO_HREF"))
    }

    override fun handleVideoCompleted() {
        if (FeatureToggles.ClipsPlayerBelt.isEnabled()) {
            val presenter = presenter
            // Prefers videoId and falls back to id; when both are null the post-play screen is
            // skipped and the base completion runs.
            val id = presenter.mediaItem?.videoId ?: presenter.mediaItem?.id
            if (id != null) {
                // Position selected in the belt, -1 when the belt isn't there
                val focusedItemIndex =
                    (controlsHolder?.let { if (it.hasVideoBelt && !it.videoBeltHidden) it.videoBeltAdapter else null })
                        ?.localAdapters?.find { it is ContentBeltModuleView }?.let { adapter ->
                    (adapter as? ContentBeltModuleView)?.gridViewRef?.get()?.selectedPosition
                } ?: -1
                // The post-play controller gets the finished video's id, the news screen type and
                // the belt position (-1 when no visible belt exists).
                val controller = PostPlayControllerTV(bundleOf(
                    Pair("BUNDLE_VIDEO_ID", id),
                    Pair("BUNDLE_VIDEO_TYPE", NavigateEvent.Screen.NEWS_VIDEO.name),
                    Pair("BUNDLE_PRESELECTEDPOS", focusedItemIndex)))
                // Pushing first and then popping this controller leaves the post-play screen on
                // top without the finished player beneath it; the return keeps the base completion
                // from also running.
                router.pushController(RouterTransaction.with(controller))
                router.popController(this)
                return
            }
        }

        super.handleVideoCompleted()
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // A saved href wins; otherwise the current argument is kept, or an empty string if there
        // is none. The video argument is replaced only when the saved state holds one.
        args.putString("BUNDLE_VIDEO_HREF", savedViewState.getString("BUNDLE_VIDEO_HREF",
            args.getString("BUNDLE_VIDEO_HREF", "")))
        (savedViewState.getSerializable("BUNDLE_VIDEO") as? NewsVideo)?.let { video ->
            args.putSerializable("BUNDLE_VIDEO", video)
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // Copies all arguments into the saved state so onRestoreViewState can read the same keys
        // back.
        outState.putAll(args)
        super.onSaveViewState(view, outState)
    }
}
