/*
 * Removes the post-play controller nearest the top of the router backstack, if one is present. Any
 * exception raised along the way is caught and ignored.
 */
package nz.co.obretor.ondemand.navigation

import nz.co.obretor.ondemand.player.PostPlayControllerTV

internal suspend fun SideNavigationController.popPostPlayController() {
    try {
        val postPlayTransaction =
            router.backstack.lastOrNull { t -> t.controller is PostPlayControllerTV }
        postPlayTransaction?.controller?.also { router.popController(it) }
    } catch (e: Exception) {
        /** ignore */
    }
}
