/*
 * Decides, each time the view attaches, whether a TV user should proceed, pick a profile or be
 * treated as logged out, and pushes the answer into viewStateSubject. For a logged-in user it may
 * refresh the JWT, then fetches feature toggles, applies them, and may fetch consumer profiles,
 * storing them on the UserContext. A non-empty profile list gives ProfileSelection and an empty
 * one gives Proceed. On any error the user is logged out only when no refresh token exists. The
 * first attach fetches profiles only when no current profile id is saved, while later attaches
 * always fetch them.
 */
package nz.co.obretor.ondemand

import io.reactivex.Single
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.UserContext
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.service.TvnzPlay
import io.reactivex.android.schedulers.AndroidSchedulers
import app.toggles.FeatureToggles

/**
 * A null userContext is handled as logged out.
 */
class MainTVPresenter(val userContext: UserContext? = null)
    : BaseTVPresenter<MainTVPresenter.ViewState, MainTVPresenter>() {

    sealed class ViewState {
        object Proceed : ViewState()
        object LoggedOut : ViewState()
        object ProfileSelection : ViewState()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        if (isFirstAttach) {
            if (userContext != null && userContext.isLoggedIn()) {
                userContext.jwtInfo?.let { jwtInfo ->
                    if (jwtInfo.aatExpiresIn < 5 * 60) {
                        userContext.refreshJWT()
                    }
                }
                val appPreference = OnDemandApp.shared.preference
                // observeOn moves the toggle result to the main thread before updateToggles and
                // the profile decision run.
                subscribeSingle(TvnzPlay.CONSUMER_API().getToggles().observeOn(AndroidSchedulers.mainThread())
                        .flatMap { toggles ->
                            FeatureToggles.updateToggles(toggles)
                            val currentProfileId = appPreference.currentProfileId
                            // With a saved profile id, the chain yields an empty list, which leads
                            // to Proceed without a profiles request.
                            if (currentProfileId == null || currentProfileId.isEmpty()) {
                                return@flatMap TvnzPlay.CONSUMER_API().getConsumerProfiles()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnSuccess { userContext.consumerProfiles = it }
                            }
                            return@flatMap Single.just(emptyList<ConsumerProfile>())
                        },
                        { result ->
                            if (result.isNotEmpty()){
                                viewStateSubject.onNext(ViewState.ProfileSelection)
                            } else {
                                viewStateSubject.onNext(ViewState.Proceed)
                            }
                        }, { error ->
                            if (userContext.hasRefreshToken().not()) {
                                OnDemandApp.shared.userContext.logout(false){}
                                viewStateSubject.onNext(ViewState.LoggedOut)
                            } else {
                                viewStateSubject.onNext(ViewState.Proceed)
                            }
                            true
                        })
            } else {
                // On first attach LoggedOut is emitted unconditionally, while later attaches guard
                // against repeating it.
                viewStateSubject.onNext(ViewState.LoggedOut)
            }
        } else {
            if (userContext != null && userContext.isLoggedIn()) {
                userContext.jwtInfo?.let { jwtInfo ->
                    if (jwtInfo.aatExpiresIn < 5 * 60) {
                        userContext.refreshJWT()
                    }
                }
                OnDemandApp.shared.preference
                subscribeSingle(TvnzPlay.CONSUMER_API().getToggles().observeOn(AndroidSchedulers.mainThread())
                        .flatMap { toggles ->
                            FeatureToggles.updateToggles(toggles)
                            // Unlike the first attach, profiles are fetched regardless of the
                            // saved profile id.
                            return@flatMap TvnzPlay.CONSUMER_API().getConsumerProfiles()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSuccess { userContext.consumerProfiles = it }
                        },
                        { result ->
                            if (result.isNotEmpty()) {
                                viewStateSubject.onNext(ViewState.ProfileSelection)
                            } else {
                                viewStateSubject.onNext(ViewState.Proceed)
                            }
                        }, { error ->
                            if (userContext.hasRefreshToken().not()) {
                                OnDemandApp.shared.userContext.logout(false){}
                                viewStateSubject.onNext(ViewState.LoggedOut)
                            } else {
                                viewStateSubject.onNext(ViewState.Proceed)
                            }
                            true
                        })
            } else {
                // only switch to LoggedOut once a different state has been emitted
                if (viewStateSubject.value != null && viewStateSubject.value != ViewState.LoggedOut) {
                    viewStateSubject.onNext(ViewState.LoggedOut)
                }
            }
        }
    }
}
