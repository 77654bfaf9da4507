/*
 * Handles the onboarding page response. If the page's hero slot holds a module of type
 * registerForm, the module goes to the presenter and view, and onboarding is reported as in
 * progress. Otherwise, or on error, favourites are loaded instead. Every outcome hides the
 * overlay.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.tinder

import a0.MenuSingleObserver

import b0.MainSchedulers

import c0.Subscription

import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.support.OnBoardingInProgressBody

import p3.OnBoardingInProgressObserver
import p3.TinderPresenter

import z2.ApiClientProvider

class TinderLoadObserver(private val presenter: TinderPresenter) : MenuSingleObserver<Any> {
    override fun onError(e: Throwable) {
        presenter.controller?.hideOverlay {}
        presenter.loadFavourites()
    }

    override fun onSuccess(t: Any) {
        var hasLoaded = false
        val page = t as Page
        page.heroSlot?.modules?.let { modules ->
            modules.firstOrNull { module ->
                module.type == "registerForm" }?.let { module ->
                presenter.module = module
                presenter.view?.showModules(module)
                presenter.onModuleReady()
                ApiClientProvider.userApi().service
                    .updateInProgress(OnBoardingInProgressBody())
                    .observeOn(MainSchedulers.mainThread())
                    .subscribe(OnBoardingInProgressObserver())
                hasLoaded = true
            }
        }
        // hasLoaded stays false when heroSlot or modules is null or when no module has the type
        // registerForm.
        if (!hasLoaded) {
            presenter.loadFavourites()
        }
        presenter.controller?.hideOverlay {}
    }

    override fun onSubscribe(d: Subscription) {
        // Do nothing
    }
}
