/*
 * Click handler that asks a controller to dismiss itself when enabled; kind decides which
 * controller type the target is cast to.
 */
package app.focus

import android.view.View

import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.hub.HubControllerTV
import nz.co.obretor.ondemand.news.NewsController
import nz.co.obretor.ondemand.sports.SportsController

class ClickActionListener(
    val enabled: Boolean,
    val controller: NavigableTVController<*, *>,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Kind 0 is categories, 1 hub, 2 news, and any other value sports. The cast comes before
        // the enabled check, so a mismatched controller throws ClassCastException even when the
        // listener is disabled.
        when (kind) {
            0 -> {
                val controller = controller as CategoriesController
                if (enabled) controller.dismissSelf()
            }
            1 -> {
                val controller = controller as HubControllerTV
                if (enabled) controller.dismissSelf()
            }
            2 -> {
                val controller = controller as NewsController
                if (enabled) controller.dismissSelf()
            }
            else -> {
                val controller = controller as SportsController
                if (enabled) controller.dismissSelf()
            }
        }
    }
}
