/*
 * Takes a category name, returns the player's router to its root controller, and asks that
 * controller to open the category screen.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.navigation.NavigationController

class OnMetadataLoadedAction(private val playerController: PlayerControllerNew) : (String) -> Unit {

    override fun invoke(category: String) {
        // reset back to the root, then open the received category
        playerController.router.popToRoot()
        // After popToRoot the root is the only entry left, so last() picks it.
        val rootController = playerController.router.backstack.last().controller
        (rootController as? NavigationController)?.run {
            navigateTo(
                NavigateEvent.Screen.CATEGORY, category, null
            )
        }
    }
}
