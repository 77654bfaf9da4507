/*
 * Matches a Conductor router transaction only when its tag equals the SPORTS screen name; every
 * other tag, or none, fails.
 */
package nz.co.obretor.ondemand.navigation

import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.common.events.NavigateEvent

internal object SportsBackstackFilter : (RouterTransaction) -> Boolean {
    override fun invoke(transaction: RouterTransaction): Boolean =
        transaction.tag() == NavigateEvent.Screen.SPORTS.name
}
