/*
 * On click, reads the profile id from the controller's args and starts the delete request under
 * the presenter's lifecycle subscription, with DeleteProfileAction handling the result.
 */
package nz.co.obretor.ondemand.profile

import android.view.View
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.profile.DeleteProfileController.Companion.ARG_ID

class DeleteProfileClickListener(private val controller: DeleteProfileController) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A missing id makes the click do nothing.
        val profileId = controller.args.getString(ARG_ID) ?: return
        val presenter = controller.presenter
        presenter.subscribeLifecycle(
                TvnzPlay.CONSUMER_API().deleteConsumerProfile(profileId),
                DeleteProfileAction(profileId, presenter)
        )
    }
}
