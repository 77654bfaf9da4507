package app.callbacks

import android.view.View
import nz.co.obretor.ondemand.DecommissionTVActivity

/**
 * The continue/exit button of the decommission screen: kind 0 is the primary button when the
 * status has no action, kind 1 the secondary button beside an action. Both continue to the main
 * screen when the status is dismissible and close the app otherwise.
 */
class DecommissionClickListener(val activity: DecommissionTVActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.dismissOrContinue(true)
    }
}
