/*
 * Confirmation screen for deleting a profile, filled from the name, picture URL and id passed in
 * args. Delete hands off to DeleteProfileClickListener, which reads ARG_ID and makes the request,
 * and cancel pops this controller. When the presenter reports ProfileDeleted, render fades in a
 * success view and attaches EditProfileDeleteListener to that animation.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.welveza.core4.extensions.spanWith
import com.welveza.core4.text.span.CustomFontSpan
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.common.util.loadByUrl
import nz.co.obretor.ondemand.tv.R
import app.profile.ui.DeleteProfilePresenter
import app.profile.ui.EditProfileDeleteListener

class DeleteProfileController(args: Bundle) : BaseTVController<DeleteProfilePresenter, DeleteProfileViewState>(args) {
    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.controller_tv_delete_profile

    override fun createPresenter(args: Bundle) = DeleteProfilePresenter()

    lateinit var deleteSuccessView: View

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        val iconView = view.findViewById<ImageView>(R.id.delete_profile_icon)
        val picUrl = args.getString(ARG_PIC_URL)
        iconView.loadByUrl(picUrl)
        val nameView = view.findViewById<TextView>(R.id.delete_profile_name)
        nameView.text = args.getString(ARG_NAME)
        val descView = view.findViewById<TextView>(R.id.delete_profile_description)
        // The profile name is formatted into the description string, then spanWith applies a bold
        // red font span with the "WARNING" text. If resources is null, the text is null.
        val descText = resources?.getString(R.string.delete_profile_description, args.getString(ARG_NAME))?.spanWith(CustomFontSpan(descView.context, R.style.TextAppearance_Bold_Red, false), "WARNING", false)
        descView.text = descText
        view.findViewById<View>(R.id.delete_profile_delete).setOnClickListener(DeleteProfileClickListener(this))
        val cancelView = view.findViewById<View>(R.id.delete_profile_cancel)
        cancelView.setOnClickListener { router.popController(this) }
        // Cancel, not delete, starts with focus, so an immediate select press keeps the profile.
        // Posted so the focus request runs once the view is in the window.
        cancelView.post { cancelView.requestFocus() }
        // Must be assigned before any render, since render writes to this lateinit field.
        deleteSuccessView = view.findViewById(R.id.delete_profile_success)
    }

    override fun render(viewState: DeleteProfileViewState) {
        // Every other state is ignored, so the screen stays as first built until the delete
        // succeeds.
        if (viewState == DeleteProfileViewState.ProfileDeleted) {
            // SEGMENT
            SegmentHelper(activity, PageType.EditProfile, AnalyticsEvent.PROFILE_DELETE)

            deleteSuccessView.visibility = View.VISIBLE
            // Alpha is reset to 0 first, so the fade always starts from invisible.
            deleteSuccessView.alpha = 0f
            deleteSuccessView.animate().alpha(1f).setListener(EditProfileDeleteListener(this))
        }
    }

    companion object {
        /**
         * Keys the caller fills in args. ARG_ID is also read by DeleteProfileClickListener.
         */
        const val ARG_ID = "ARG_ID"
        const val ARG_NAME = "ARG_NAME"
        const val ARG_PIC_URL = "ARG_PIC_URL"
    }
}
