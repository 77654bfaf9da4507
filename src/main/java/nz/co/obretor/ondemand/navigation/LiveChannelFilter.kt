/*
 * Matches a Conductor router transaction only when its tag equals the LIVE_CHANNEL screen name;
 * every other tag, or none, fails.
 */
package nz.co.obretor.ondemand.navigation

import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.common.events.NavigateEvent

internal object LiveChannelFilter : (RouterTransaction) -> Boolean {
    override fun invoke(transaction: RouterTransaction): Boolean =
        transaction.tag() == NavigateEvent.Screen.LIVE_CHANNEL.name
}
