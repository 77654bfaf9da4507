/*
 * Appends a fetched page to the presenter's module and sets the module's next page from the page
 * that came back. When the module had no items before the page arrived, the slot's parent adapter
 * is refreshed. The loading flag is cleared before the callback reports the start and item count,
 * and the adapter caps that count to maxItems.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

internal class ContentGridItemPresenterLoadMoreCallback(private val presenter: ContentGridItemPresenter,
                                                        private val onInserted: (Int, Int) -> Unit) : (Module) -> Unit {
    override fun invoke(module: Module) {
        val presenterModule = presenter.module
        val wasEmpty = presenterModule.items.isEmpty()
        // The old size is where the new items begin; for example, 24 existing items and 12 fetched
        // report start 24 and count 12.
        val start = presenterModule.items.size
        val insertCount = module.items.size
        module.items.forEach {
            it.parent = presenterModule
            presenterModule.items.add(it)
        }
        presenterModule.nextPage = module.nextPage

        // Refresh the parent list if the module was empty before or is still empty
        var updateList = false
        if (wasEmpty) {
            updateList = true
        } else if (presenterModule.items.isEmpty()){
            updateList = true
        }
        if (updateList) {
            presenter.slotPresenter.parentAdapter?.notifyDataSetChanged()
        }

        presenter.loading = false
        onInserted(start, insertCount)
    }

}
