/*
 * Matches a router transaction whose tag equals either the VIDEO or the LIVE_VIDEO screen name;
 * any other tag, or none, does not match.
 */
package nz.co.obretor.ondemand.navigation

import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.common.events.NavigateEvent

internal object ShowOrLiveVideoFilter : (RouterTransaction) -> Boolean {
    override fun invoke(transaction: RouterTransaction): Boolean =
        transaction.tag() == NavigateEvent.Screen.VIDEO.name || transaction.tag() == NavigateEvent.Screen.LIVE_VIDEO.name
}
