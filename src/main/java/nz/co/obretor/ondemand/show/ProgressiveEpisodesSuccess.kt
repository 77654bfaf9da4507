/*
 * Success callback for progressive episode loading. It republishes the captured page state with
 * the merged list and the selected position the presenter holds when the callback runs, flagged as
 * an incremental, non-initial update. A null list emits nothing and leaves focusLoading untouched;
 * otherwise focusLoading is cleared after the emit.
 */
package nz.co.obretor.ondemand.show

import nz.co.obretor.ondemand.show.ShowEpisodesPresenter.ShowViewModel
import nz.co.obretor.ondemand.show.ShowEpisodesPresenter.ViewState
import app.show.click.ShowEpisodeTileViewModel

internal class ProgressiveEpisodesSuccess(
    private val presenter: ShowEpisodesPresenter,
    private val showState: ViewState.ShowEpisodesPage,
    private val model: ShowViewModel
) : (List<ShowEpisodeTileViewModel>?) -> Unit {
    override fun invoke(list: List<ShowEpisodeTileViewModel>?) {
        list?.let {
            presenter.viewStateSubject.onNext(
                showState.copy(
                    showModel = model.copy(
                        selectedEpisodePosition = presenter.selectedPosition,
                        currentItems = it
                    ),
                    isInitialLoading = false,
                    isIncremental = true
                )
            )
            presenter.focusLoading = false
        }
    }
}
