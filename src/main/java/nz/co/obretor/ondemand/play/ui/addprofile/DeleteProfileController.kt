package nz.co.obretor.ondemand.play.ui.addprofile

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welveza.core4.extensions.spanWith
import com.welveza.core4.text.span.CustomFontSpan
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.controller_delete_profile.view.*
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.play.model.ConsumerProfile
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.util.SimpleAnimatorListener
import images.ImageLoader
import api.ApiClientProvider
import schedulers.MainSchedulers

class DeleteProfileController(args: Bundle) : BaseController(args) {

    companion object {
        const val ARG_PROFILE = "ARG_PROFILE"
    }

    private var shouldAnimate = true

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_delete_profile, container, false)
        // Without a profile argument, the bare layout is returned and no button listeners are
        // attached.
        val profile = args[ARG_PROFILE] as? ConsumerProfile ?: return view

        ImageLoader.load(view.delete_profile_icon, profile.iconImage?.src)
        view.delete_profile_name.text = profile.firstName
        view.delete_profile_description.text = resources?.getString(R.string.delete_profile_description, profile.firstName)?.spanWith(
                CustomFontSpan(view.delete_profile_description.context, R.style.TextAppearance_Bold_Red, false),
                "WARNING", false)

        router.setPopsLastView(true)

        val backAnimator = AnimatorInflater.loadAnimator(activity, R.animator.dismiss_alert_dialog) as AnimatorSet
        backAnimator.setTarget(view.delete_profile_container)
        // Cancel pops the controller only once the dismiss animation ends.
        backAnimator.addListener(SimpleAnimatorListener(null, { router.popCurrentController() }))

        view.delete_profile_cancel.setOnClickListener {
            backAnimator.start()
        }

        view.delete_profile_delete.setOnClickListener {
            deleteProfile()
        }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // The show animation runs only on the first attach. Later attaches show the dialog without
        // animating.
        if (shouldAnimate) {
            val showAnimator = AnimatorInflater.loadAnimator(activity, R.animator.show_alert_dialog) as AnimatorSet
            showAnimator.setTarget(view.delete_profile_container)
            showAnimator.start()
        }
        shouldAnimate = false
    }

    override fun handleAlertDialogEvent(event: AlertDialogEvent): Boolean {
        Logger.e("Handle retry")
        // Button 1 of the error dialog retries the delete. Other events return false and are left
        // for other handlers.
        if (event.buttonId == 1) {
            deleteProfile()
            return true
        }

        return false
    }

    fun deleteProfile() {
        // Read from the arguments on each call so a retry deletes the same profile.
        val profile = (args[ARG_PROFILE] as? ConsumerProfile) ?: return
        showOverlay()
        ApiClientProvider.profileApi().delete(profile.id)
                .observeOn(MainSchedulers.mainThread())
                .subscribe({
                    disableOverlay()
                    router.setPopsLastView(false)
                    router.popCurrentController()
                    // Local profiles and the delete event change only after the server confirms.
                    // On failure they stay untouched and the error dialog offers a retry.
                    ProfileProvider.deleteProfile(profile)
                    OnDemandApp.post(DeleteProfileEvent(profile))
                }, {
                    // The overlay is cleared on both paths so a failed request does not leave the
                    // screen blocked.
                    disableOverlay()
                    ErrorAlertDialogController().showDialogErrorOccurred(this)
                })
    }
}
