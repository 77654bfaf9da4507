/*
 * Handles selection in a Leanback episode grid using state shared on the controller and presenter.
 * During a focus-triggered load, or for a negative position, it only refocuses the grid. Otherwise
 * it may restart the saved-episode scroll, records the selection, may start a progressive page
 * load, and saves the position.
 */
package nz.co.obretor.ondemand.show

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.OnChildSelectedListener
import kotlinx.coroutines.launch

class ShowEpisodesFocusListener(val controller: ShowEpisodesController) : OnChildSelectedListener {

    override fun onChildSelected(parent: ViewGroup?, view: View?, position: Int, id: Long) {
        if (controller.presenter.focusLoading || position < 0) {
            controller.episodesGrid?.requestFocus()
        } else {
            if (controller.presenter.isNonEpisodic) {
                if (position == controller.savedEpisodePosition) {
                    if (view!!.hasFocus() || parent!!.hasFocus()) {
                        // Only one scroll job runs at a time: the previous one is cancelled before
                        // a new one replaces it.
                        controller.scrollJob?.cancel()
                        controller.scrollJob = controller.viewScope.launch {
                            controller.scrollToSavedEpisode()
                        }
                    }
                }
            }

            val presenter = controller.presenter
            // Under the presenter's lock, focusLoading is checked and set as one step.
            synchronized(presenter) {
                presenter.selectedPosition = position
                val seasonId = presenter.selectedLabel ?: ""
                // Request the next page once focus reaches the tenth episode
                if (presenter.isNonEpisodic && position == 9 && !presenter.focusLoading &&
                        presenter.exhaustedLabels[seasonId] != true) {
                    val content = presenter.viewState as? ShowEpisodesPresenter.ViewState.ShowEpisodesPage
                    if (content != null) {
                        // Set before subscribing, so later selections take the refocus branch at
                        // the top and cannot start a second load.
                        presenter.focusLoading = true
                        presenter.subscribeSingle(
                                presenter.loadProgressiveShowVideos(seasonId),
                                ProgressiveEpisodesSuccess(presenter, content, content.showModel),
                                ProgressiveEpisodesError(presenter),
                                ProgressiveEpisodesDone
                        )
                    }
                }
            }

            // Compared on the next callback to detect a reselection of the same position.
            controller.savedEpisodePosition = position
        }
    }
}
