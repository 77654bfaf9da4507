/*
 * Matches a router transaction tagged with the CATEGORY screen name, which is exactly the test
 * CategoryBackstackFilter applies.
 */
package nz.co.obretor.ondemand.navigation

import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.common.events.NavigateEvent

internal object TvOrMovieHubCategoryBackstackFilter : (RouterTransaction) -> Boolean {
    override fun invoke(transaction: RouterTransaction): Boolean =
        transaction.tag() == NavigateEvent.Screen.CATEGORY.name
}
