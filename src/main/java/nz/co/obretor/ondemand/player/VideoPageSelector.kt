package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.model.page.Page

/**
 * Returns the given page and ignores the second value.
 */

internal object VideoPageSelector : Function2<Page, Map<String, Any>, Page> {
    /**
     * Only the page passes on; the map is never read.
     */
    override fun invoke(page: Page, ignored: Map<String, Any>): Page = page
}
