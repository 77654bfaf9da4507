/*
 * Loads profile icons into a ChooseProfileViewState and pushes it to the view through
 * viewStateSubject on the main thread. A reload fetches existing consumer profiles together with
 * the icons and lets IconPicker preselect an icon that no profile uses yet. Without a reload, only
 * icons are fetched and nothing is preselected.
 */
package nz.co.obretor.ondemand.profile

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.service.TvnzPlay
import app.profile.ui.ChooseProfileViewState
import app.profile.ui.ProfileFieldPresenter

class ChooseProfileIconPresenter(val reloadOnAttach: Boolean) :
        ProfileFieldPresenter<ChooseProfileViewState, ChooseProfileIconPresenter, ProfileField.Icon>() {

    var disposable: Disposable? = null

    fun loadIcons(reload: Boolean) {
        // Cancels any earlier load so that a late result cannot overwrite a newer one.
        disposable?.dispose()

        val source = if (reload) {
            Single.zip(
                TvnzPlay.CONSUMER_API().getConsumerProfiles(),
                TvnzPlay.CONSUMER_API().getProfileIcons(),
                IconPicker()
            )
        } else {
            TvnzPlay.CONSUMER_API().getProfileIcons()
                .map { ChooseProfileViewState(it, null) }
        }

        subscribeSingle(
            source.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable = it },
            { state ->
                viewStateSubject.onNext(state)
            },
            tag = "load_icons"
        )
    }

    override fun onViewAttached() {
        // Only the first attach of a presenter created with reloadOnAttach does the picking load;
        // later attaches fetch the plain list.
        loadIcons(isFirstAttach && reloadOnAttach)
    }

    companion object
}
