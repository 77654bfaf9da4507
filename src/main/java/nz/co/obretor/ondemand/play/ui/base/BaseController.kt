/*
 * Base for Conductor controllers that builds each view through the abstract createContentView and
 * drives a loading overlay found inside that view. The overlay reference is looked up on attach
 * and cleared on detach, so showOverlay and hideOverlay only have an effect while the view is
 * attached. When there is no overlay, showOverlay does nothing and hideOverlay still runs its
 * completion.
 */
package nz.co.obretor.ondemand.play.ui.base

import activity.ActionBarProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.play.ui.views.loadingoverlay.HideOverlayEndListener
import nz.co.obretor.ondemand.play.ui.views.loadingoverlay.LoadingOverlayViewImplementation
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.util.SimpleAnimatorListener

abstract class BaseController : LifecycleController {
    /**
     * Non-null only between onAttach and onDetach, and only if the view has a
     * loading_overlay_root.
     */
    var loadingOverlay: LoadingOverlayViewImplementation? = null

    constructor() : super()

    constructor(args: Bundle) : super(args)

    open fun handleAlertDialogEvent(event: AlertDialogEvent): Boolean = false

    fun requireRouter(): Router = router

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return createContentView(inflater, container)
    }

    override fun onAttach(view: View) {
        var currentController : Controller? = parentController
        while (currentController != null) {
            if (currentController is BaseController) {
                break
            }
            currentController = currentController.parentController
        }

        findActionBar()

        super.onAttach(view)
        // Looked up after super.onAttach; this stays null when the layout lacks that id.
        loadingOverlay = view.findViewById(R.id.loading_overlay_root)
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup): View

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Leaves the overlay GONE so a later showOverlay, which skips an already visible overlay,
        // shows it again after reattachment.
        loadingOverlay?.visibility = View.GONE
        loadingOverlay = null
    }

    /**
     * Null when the activity is not an ActionBarProvider.
     */
    fun findActionBar(): ActionBar? = (activity as? ActionBarProvider)?.supportActionBar

    /**
     * The completion runs in every branch: at once when there is no overlay or it is not visible,
     * otherwise when the fade to alpha 0 ends.
     */
    fun hideOverlay(completion: (() -> Unit)? = null) {
        val loadingOverlay = this.loadingOverlay
        if (loadingOverlay == null) {
            completion?.invoke()
        } else {
            val fadeCompletion: () -> Unit = {
                completion?.invoke()
            }
            if (loadingOverlay.visibility == View.VISIBLE) {
                loadingOverlay.animate().alpha(0f).setListener(
                    SimpleAnimatorListener(
                        end = HideOverlayEndListener(
                            loadingOverlay,
                            fadeCompletion
                        )
                    )
                ).start()
            } else {
                fadeCompletion()
            }
        }
    }

    fun showOverlay() {
        val loadingOverlay = this.loadingOverlay
        // The visibility check keeps repeated calls from restarting the loading indicator.
        if (loadingOverlay != null && loadingOverlay.visibility != View.VISIBLE) {
            loadingOverlay.visibility = View.VISIBLE
            loadingOverlay.loadingIndicator.show()
        }
    }
}
