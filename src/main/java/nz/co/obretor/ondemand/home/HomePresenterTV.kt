/*
 * Builds the TV home screen as one list of adapters. When the view attaches, loadHome fetches the
 * root page and runs its hero, main and below slots in that order through buildAdapters with one
 * shared layout context. It then adds a context adapter at the end and emits the list as a single
 * view state. buildAdapters changes the slot in place: it removes promotion tiles and puts the
 * hero tile's link at the front of the first featured content module.
 */
package nz.co.obretor.ondemand.home

import android.content.Context

import com.github.chuross.recyclerviewadapters.LocalAdapter

import e0.Schedulers

import e5.LayoutContext
import e5.SlotContext

import e6.ModuleAdapter

import k5.ChannelAdapter
import k5.ContextAdapter
import k5.FeaturedContentAdapter
import k5.PageLayoutTracker

import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ItemStrip
import nz.co.obretor.ondemand.common.service.AnalyticsService
import nz.co.obretor.ondemand.common.service.ContentServiceBroker

class HomePresenterTV(context: Context) : BaseTVPresenter<HomePresenterTV.ViewState, HomePresenterTV>() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    data class ViewState(val adapters: List<LocalAdapter<*>>)

    val context = context

    /**
     * A null slot gives an empty list. Modules that match none of the branches below get no
     * adapter.
     */
    fun buildAdapters(slot: Slot?, layoutContext: LayoutContext): List<LocalAdapter<*>> {
        if (slot == null) return emptyList()
        val slotContext = SlotContext(slot, layoutContext)
        val adapters = mutableListOf<LocalAdapter<*>>()

        // remove promotion tiles
        slot.modules = slot.modules.filter {
            it.type != "promotionTile"
        }

        // the hero tile's link is shown in the first featured content module
        val heroTile = slot.modules.find { it is HeroTile } as? HeroTile

        val heroLink = heroTile?.link
        var hasInsertedHeroLink = false

        slot.modules.forEach {
            // Only the first FeaturedContent gets the hero link, and only when a hero tile with a
            // link exists. With two such modules, the first gets a FeaturedContentAdapter and the
            // second falls to the last branch.
            if (heroLink != null && !hasInsertedHeroLink && it is FeaturedContent) {
                val items = it.items
                // An item whose href already matches the hero link prevents a duplicate entry.
                if (items.none { it.href == heroLink.href }) {
                    it.items.add(DEFAULT_INDEX, heroLink)
                }

                adapters.add(FeaturedContentAdapter(context, it, slotContext))
                hasInsertedHeroLink = true
                return@forEach
            } else if (it is FeaturedFavourites || it is ItemStrip) {
                adapters.add(ModuleAdapter(context, it, slotContext))
                return@forEach
            } else if (it is FeaturedContent) {
                // The adapter is picked by the realized type of the first item. An empty item list
                // gives null, which leads to ModuleAdapter.
                when (it.items.firstOrNull()?.realize()) {
                    is Channel -> {
                        adapters.add(ChannelAdapter(context, it))
                    }
                    else -> {
                        adapters.add(ModuleAdapter(context, it, slotContext))
                    }
                }
            }
        }

        return adapters
    }

    fun loadHome() {
        ContentServiceBroker.instance.create("/", false)
            .observeOn(Schedulers.io())
            .subscribeK(onSuccess = { page ->
                AnalyticsService.setPage(page)

                val layoutContext = LayoutContext(page.layout, PageLayoutTracker(page))
                val adapters = mutableListOf<LocalAdapter<*>>()
                adapters.addAll(buildAdapters(page.heroSlot, layoutContext))
                adapters.addAll(buildAdapters(page.mainSlot, layoutContext))
                adapters.addAll(buildAdapters(page.belowSlot, layoutContext))

                adapters.add(ContextAdapter(context))

                viewStates().onNext(ViewState(adapters))
            })
    }

    /**
     * Every attach fetches the page again and emits a new view state.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        loadHome()
    }
}
