/*
 * Fetches the consumer profiles each time the view attaches and fills the list with one text item
 * for each profile that is not the account owner, labelled with its first name. A click on an item
 * pushes DeleteProfileController with that profile's id, first name and icon URL, fading in and
 * out. Results are applied on the main thread, and the subscription lasts from attach to detach.
 */
package app.profile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.profile.DeleteProfileController
import nz.co.obretor.ondemand.tv.R

/**
 * Lists the account's profiles so that the user can delete some when the current one is no longer
 * valid. Each entry opens DeleteProfileController; the list is fetched again on every attach.
 */
class DeleteProfilesController : Controller() {
    /**
     * Held so that onDetach can dispose the fetch, and no result then lands on a detached view.
     */
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_delete_profiles, container, false)

    override fun onAttach(view: View) {
        super.onAttach(view)
        val list = view.findViewById<ViewGroup>(R.id.deleteProfiles_list)
        // A failed fetch only empties the list, so no stale items stay on screen.
        loading = TvnzPlay.CONSUMER_API().getConsumerProfiles()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ profiles ->
                list.removeAllViews()
                // The list was cleared just above, so attaching again does not duplicate items.
                // The owner is filtered out and so can never be picked for deletion.
                profiles.filterNot { it.accountOwner }.forEach { profile ->
                    val item = LayoutInflater.from(view.context).inflate(R.layout.view_delete_profiles_item, list, false) as TextView
                    item.text = profile.firstName
                    item.setOnClickListener {
                        router.pushController(RouterTransaction.with(DeleteProfileController(bundleOf(
                            DeleteProfileController.ARG_ID to profile.id,
                            DeleteProfileController.ARG_NAME to profile.firstName,
                            DeleteProfileController.ARG_PIC_URL to profile.iconImage?.src)))
                            .pushChangeHandler(FadeChangeHandler())
                            .popChangeHandler(FadeChangeHandler()))
                    }
                    list.addView(item)
                }
                // With no items, for example when the owner is the only profile, getChildAt(0) is
                // null and focus stays where it was.
                list.getChildAt(0)?.requestFocus()
            }, { list.removeAllViews() })
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Stops a fetch that is still running so its callback never touches this view.
        loading?.dispose()
    }

    companion object {
        fun newInstance() = DeleteProfilesController()
    }
}
