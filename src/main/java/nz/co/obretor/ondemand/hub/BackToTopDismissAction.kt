/*
 * Saves the grid's focused child as the last focused view, clears the title, raises the
 * pending-focus flag, then refreshes the controller's layout.
 */
package nz.co.obretor.ondemand.hub

class BackToTopDismissAction(val hubController: HubControllerTV) : () -> Unit {
    override fun invoke() {
        // update focused child
        hubController.contentGridView.focusedChild?.let {
            hubController.lastFocusedView = it
        }

        // clear title
        hubController.showTitleView.text = null

        if (!hubController.pendingFocus) {
            hubController.pendingFocus = true
        }

        hubController.refreshLayout()
    }
}
