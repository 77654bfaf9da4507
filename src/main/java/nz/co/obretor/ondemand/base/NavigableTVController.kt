/*
 * A base for screens inside the side navigation. Back opens the side menu, or asks to exit the app
 * when the menu is already showing its logo. The controller is registered on the app event bus
 * from attach to detach, so subscriber methods in subclasses receive events only while the view is
 * attached.
 */
package nz.co.obretor.ondemand.base

import android.os.Bundle
import android.view.View

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.tv.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class NavigableTVController<Presenter : BaseTVPresenter<ViewState, Presenter>, ViewState>(
    args: Bundle = Bundle.EMPTY
) : BaseTVController<Presenter, ViewState>(args) {
    /**
     * On Back button press, expands the side navigation menu; when the side navigation reports
     * [SideNavigationController.isExpandedMenuLogoVisible], back is handled normally and the exit dialog is shown.
     */
    override fun handleBack(): Boolean {
        // When the parent is not a SideNavigationController, this check is false and
        // setMenuExpanded is skipped by the safe call. Back is still reported as handled, so it is
        // consumed with no effect.
        if ((parentController as? SideNavigationController)?.isExpandedMenuLogoVisible() == true) {
            if (!super.handleBack()) {
                // If resources is null, for example when the controller is detached, no exit
                // dialog appears but back still counts as handled.
                resources?.run {
                    showDialog(
                        getString(R.string.dialog_title_exit),
                        getString(R.string.dialog_body_exit),
                        getString(R.string.action_ok),
                        getString(R.string.dialog_cancel),
                        DIALOG_EXIT_TAG
                    )
                }

                return true
            }

            return true
        }

        (parentController as? SideNavigationController)?.setMenuExpanded(true)

        // Every path returns true, so back never passes beyond this controller.
        return true
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Registration happens after super.onAttach and is undone in onDetach. Each attach must be
        // paired with one detach, or a second register call on the same bus throws.
        OnDemandApp.shared.bus.register(this)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        OnDemandApp.shared.bus.unregister(this)
    }

    /**
     * The base class handles the action first. Then button 1 of the exit dialog opens the side
     * menu again.
     */
    override fun onDialogAction(buttonNumber: Int, tag: String) {
        super.onDialogAction(buttonNumber, tag)

        if (tag == DIALOG_EXIT_TAG) {
            when(buttonNumber) {
                1 -> {
                    (parentController as? SideNavigationController)?.setMenuExpanded(true)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(@Suppress("UNUSED_PARAMETER") event: NavigateEvent) {
    }

    companion object {
        const val DIALOG_EXIT_TAG = "DIALOG_EXIT_TAG"
    }
}
