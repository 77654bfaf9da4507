/*
 * Shows a grid filled with the adapters from PostPlayPresenterTV, which is built from the video
 * id, type and preselected position in the arguments. Each render replaces the adapters, applies
 * the preselected position when it is in range, and moves focus into the grid. lastFocusedChild
 * lets focus return to the item that had it last. A global focus listener is registered only while
 * the view is attached, and the back button pops this controller.
 */
package nz.co.obretor.ondemand.player

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.VerticalGridView
import app.focus.GlobalFocusListener
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.topController
import nz.co.obretor.ondemand.tv.R

/**
 * Shown when a clip has played to the end: the next clip as a hero tile (auto-playing after its
 * countdown) and a belt of the other clips of the module.
 */
class PostPlayControllerTV(args: Bundle) : BaseTVController<PostPlayPresenterTV, PostPlayPresenterTV.ViewState>(args) {

    var videoGrid: VerticalGridView? = null
    var backButton: View? = null
    var lastFocusedChild: View? = null
    private val adapter = CompositeRecyclerAdapter()
    private val focusListener = GlobalFocusListener(this, 12)

    val isTopActive: Boolean
        get() = isAttached && !isBeingDestroyed && router.topController() == this

    override fun getLayoutResId(): Int = R.layout.controller_post_play_belts

    /**
     * Missing arguments become an empty id and type and position -1; applicationContext must be
     * non-null here, or the non-null assertion throws.
     */
    override fun createPresenter(args: Bundle): PostPlayPresenterTV = PostPlayPresenterTV(
        applicationContext!!,
        TvnzPlay.CONTENT_API(),
        args.getString("BUNDLE_VIDEO_ID", ""),
        args.getString("BUNDLE_VIDEO_TYPE", ""),
        args.getInt("BUNDLE_PRESELECTEDPOS", -1)
    )

    override fun render(viewState: PostPlayPresenterTV.ViewState) {
        adapter.clear()
        adapter.addAll(viewState.adapters)
        videoGrid?.adapter = adapter
        // A position of 0 or below, or one past the last item, leaves the selection alone; for
        // example, 3 with 5 items selects item 3.
        if (viewState.preSelectedPosition > 0 && viewState.preSelectedPosition < adapter.itemCount) {
            videoGrid?.selectedPosition = viewState.preSelectedPosition
        }
        focusContent()
    }

    /**
     * Puts the focus back on the clips, on the child that had it last when there is one.
     */
    fun focusContent() {
        val child = lastFocusedChild
        // The saved child is used only while it is still a child of the grid (index above -1);
        // otherwise the grid itself takes focus.
        if (child != null && videoGrid?.indexOfChild(child) ?: -1 > -1) {
            child.requestFocus()
        } else {
            videoGrid?.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        videoGrid = view.findViewById(R.id.post_play_videos)
        backButton = view.findViewById<View>(R.id.post_play_backButton).also {
            it.setOnClickListener { router.popController(this) }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        view.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        // The adapter is detached and every view reference dropped, so nothing here holds the
        // destroyed views.
        videoGrid?.adapter = null
        videoGrid = null
        backButton = null
        lastFocusedChild = null
        super.onDestroyView(view)
    }
}
