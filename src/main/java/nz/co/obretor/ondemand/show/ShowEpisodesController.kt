package nz.co.obretor.ondemand.show

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.leanback.widget.VerticalGridView
import app.focus.GlobalFocusListener
import app.show.click.OverlayFadeChangeHandler
import app.show.click.SeasonAdapter
import app.show.click.ShowEpisodeTileViewModel
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.common.model.graphql.ShowData
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.tv.R

/**
 * A show's episodes, trailers and extras: its collections (seasons) on the left and the selected
 * collection's tiles on the right, loaded by [ShowEpisodesPresenter] from "BUNDLE_SHOW_DATA".
 * With "BUNDLE_SIMILAR" it lists the related shows instead. Enter on a tile plays it, or opens the
 * show page of a related show.
 */
class ShowEpisodesController(bundle: Bundle) : BaseTVController<ShowEpisodesPresenter, ShowEpisodesPresenter.ViewState>(bundle) {

    var episodesGrid: VerticalGridView? = null
    private var seasonsGrid: VerticalGridView? = null
    private var titleView: TextView? = null
    var selectionView: View? = null
    var secondaryAnimator: Animator? = null

    var savedEpisodePosition = 0
    var scrollJob: Job? = null
    val viewScope = CoroutineScope(Dispatchers.Main)

    private var seasonAdapter: SeasonAdapter? = null
    private val globalFocusListener = GlobalFocusListener(this, 15)

    private val showData: ShowData
        get() = args.getSerializable("BUNDLE_SHOW_DATA") as ShowData

    override fun getLayoutResId(): Int = R.layout.controller_show_episodes

    override fun createPresenter(args: Bundle): ShowEpisodesPresenter =
        ShowEpisodesPresenter(showData, args.getSerializable("BUNDLE_SIMILAR") as? Boolean ?: false)

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        titleView = view.findViewById(R.id.episodes_titleView)
        selectionView = view.findViewById(R.id.episodes_itemSelectionView)
        seasonsGrid = view.findViewById(R.id.episodes_seasons)
        episodesGrid = view.findViewById<VerticalGridView>(R.id.episodes_episodeCards).apply {
            setOnChildSelectedListener(ShowEpisodesFocusListener(this@ShowEpisodesController))
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        scrollJob?.cancel()
        super.onDetach(view)
    }

    override fun render(viewState: ShowEpisodesPresenter.ViewState) {
        val page = viewState as ShowEpisodesPresenter.ViewState.ShowEpisodesPage
        val model = page.showModel
        titleView?.text = model.title

        val hasSeasons = model.seasons.isNotEmpty()
        seasonsGrid?.isVisible = hasSeasons
        if (hasSeasons) {
            val seasons = seasonAdapter ?: SeasonAdapter(seasonsGrid!!.context, R.id.episodes_episodeCards, model.selectedLabel) { label ->
                presenter.onCollectionSelected(label, false)
            }.also { seasonAdapter = it }
            // A view built again (back from the player) has a seasons grid without an adapter.
            if (seasonsGrid?.adapter !== seasons) seasonsGrid?.adapter = seasons
            seasons.selectedValue = model.selectedLabel
            seasons.clear()
            seasons.addAll(model.seasons)
            seasons.notifyDataSetChanged()
        }

        val items = model.currentItems
        // A view built again (back from the player) or a grid holding focus gets it back on the saved episode.
        val refocus = episodesGrid?.let { it.adapter == null || it.hasFocus() } == true
        episodesGrid?.adapter = ShowVideosAdapter(items, if (hasSeasons) R.id.episodes_seasons else -1) { onTileClicked(it) }
        val position = model.selectedEpisodePosition ?: 0
        if (position in items.indices) {
            savedEpisodePosition = position
            episodesGrid?.selectedPosition = position
        }
        if (page.isInitialLoading || page.isIncremental || refocus) restoreFocus()
    }

    private fun onTileClicked(tile: ShowEpisodeTileViewModel) {
        val next: Controller = when {
            tile.type == ShowEpisodeContentType.SHOW -> ShowControllerNew(bundleOf("BUNDLE_SHOW_ID" to tile.contentId))
            tile.isComingSoon -> return
            tile.isLive -> LiveEpisodeVideoPlayerControllerTV.newInstance(tile.contentId, showData.title, showData.coverImage)
            else -> OnDemandVideoPlayerControllerTV.newInstance(tile.contentId, showData.title, showData.coverImage)
        }
        router.pushController(
            RouterTransaction.with(next)
                .pushChangeHandler(OverlayFadeChangeHandler())
                .popChangeHandler(OverlayFadeChangeHandler())
        )
    }

    /**
     * Brings the saved episode to the grid's alignment line once the grid has settled.
     */
    suspend fun scrollToSavedEpisode() {
        delay(SCROLL_DELAY_MS)
        episodesGrid?.setSelectedPositionSmooth(savedEpisodePosition)
    }

    /**
     * Focus goes to the selected episode, else to the collections.
     */
    fun restoreFocus() {
        val grid = episodesGrid
        val tile = grid?.layoutManager?.findViewByPosition(savedEpisodePosition)
        when {
            tile != null -> tile.requestFocus()
            grid != null && (grid.adapter?.itemCount ?: 0) > 0 -> grid.requestFocus()
            else -> seasonsGrid?.requestFocus()
        }
    }

    private companion object {
        const val SCROLL_DELAY_MS = 100L
    }
}
