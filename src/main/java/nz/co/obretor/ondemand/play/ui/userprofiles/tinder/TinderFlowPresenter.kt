/*
 * Holds the attached controller, registration info and selected content links, restores the latter
 * two from a Bundle, fetches the user's favourites and sends chosen shows to the opt-in service.
 * Network calls show the controller's overlay first and deliver their results on the main thread.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.tinder

import android.os.Bundle

import b0.MainSchedulers

import java.util.HashSet

import m2.ErrorConsumers
import m2.FavouritesConsumer

import nz.co.obretor.ondemand.play.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.support.RegistrationInfo
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.play.service.OptInFavouritesPayload
import nz.co.obretor.ondemand.play.ui.base.BaseController

import p2.UserSession

import p3.AutoCloseObserver

import z2.ApiClientProvider

open class TinderFlowPresenter {

    var controller: BaseController? = null

    var registrationInfo: RegistrationInfo? = null

    var selectedItems: HashSet<ContentLink> = HashSet()

    open fun attachController(controller: BaseController) {
        this.controller = controller
    }

    fun loadFavourites() {
        // Without registration info nothing is fetched and the overlay is never shown.
        if (registrationInfo == null) return
        controller?.showOverlay()
        val favouriteService = ApiClientProvider.userApi().favourites()
        favouriteService.observeOn(MainSchedulers.mainThread())
                .doOnError { controller?.hideOverlay { } }
                .subscribe(FavouritesConsumer(this), ErrorConsumers.logError)
    }

    fun restoreState(bundle: Bundle) {
        registrationInfo = bundle.get("extra_user_dto") as RegistrationInfo?
        if (bundle.containsKey("selectedItems")) {
            (bundle.get("selectedItems") as? HashSet<ContentLink>)?.let {
                selectedItems = it
            }
        }
    }

    fun hideOverlayAndComplete() {
        controller?.hideOverlay {
            loadFavourites()
        }
    }

    fun saveFavourites(favourites: MutableList<ContentLink>, optInLater: Boolean) {
        if (favourites.size == 0) {
            hideOverlayAndComplete()
            return
        }
        // Links whose href resolves to no media item or to a non-Show are dropped, e.g. three
        // links with one Show give a single id.
        val list = favourites.mapNotNull {
            (MediaDataService.getShared().getMediaItem(it.getHref()) as? Show)?.showId
        }.toMutableList()
        // If no link yields a show id, the request is skipped and the overlay is hidden before
        // favourites reload.
        if (list.isEmpty()) {
            hideOverlayAndComplete()
            return
        }
        controller?.showOverlay()
        val optInService = ApiClientProvider.optInApi().service
        val payload = OptInFavouritesPayload()
        payload.setAddShows(list)
        payload.setOptInLater(optInLater)
        // onErrorComplete turns a failed opt-in into completion, so the observer never receives
        // the error.
        optInService
            .optIn(UserSession.current.id(), payload)
            .observeOn(MainSchedulers.mainThread())
            .onErrorComplete()
            .subscribe(
                AutoCloseObserver(
                    this
                )
            )
    }
}
