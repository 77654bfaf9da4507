/*
 * Merge step that returns the page unchanged and ignores every entry in the results map.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.model.page.Page

internal object LoadVideoPageMerge : Function2<Page, Map<*, *>, Page>
{
    override fun invoke(page: Page, results: Map<*, *>): Page
    {
        return page
    }
}
