/*
 * Shows a confirmation screen for deleting the ConsumerProfile passed under ARG_PROFILE, with show
 * and dismiss animations on its container. Cancel plays the dismiss animation and pops the
 * controller when the animation ends. Delete calls deleteProfile, which asks the consumer API to
 * delete the profile and handles the result on the main thread. Success pops the screen, removes
 * the profile from ProfileProvider and posts a DeleteProfileEvent. Failure shows an error dialog,
 * and its button with id 1 retries through handleAlertDialogEvent.
 */
package nz.co.obretor.ondemand.play.ui.addprofile

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welveza.core4.extensions.spanWith
import com.welveza.core4.text.span.CustomFontSpan
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.util.SimpleAnimatorListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DeleteProfileController(args: Bundle) : BaseController(args) {

    companion object {
        const val ARG_PROFILE = "ARG_PROFILE"
    }

    /**
     * Cleared after the first attach, so the show animation plays only once even if the view is
     * attached again.
     */
    private var shouldAnimate = true

    /**
     * Holds the running delete request so that a retry can replace it or onDestroy can dispose it.
     */
    private var deleteDisposable: Disposable? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_delete_profile, container, false)
        // Without a ConsumerProfile argument, the layout is returned with no profile data and no
        // click listeners.
        val profile = args[ARG_PROFILE] as? ConsumerProfile ?: return view

        view.findViewById<ImageView>(R.id.delete_profile_icon).load(profile.iconImage?.src)
        view.findViewById<TextView>(R.id.delete_profile_name).text = profile.firstName
        val descriptionView = view.findViewById<TextView>(R.id.delete_profile_description)
        descriptionView.text = resources?.getString(R.string.delete_profile_description, profile.firstName)?.spanWith(
                CustomFontSpan(descriptionView.context, R.style.TextAppearance_Bold_Red, false),
                "WARNING", false)

        // This stays true while the dialog is shown, and the success path sets it back to false
        // just before popping.
        router.setPopsLastView(true)

        val backAnimator = AnimatorInflater.loadAnimator(activity, R.animator.dismiss_alert_dialog) as AnimatorSet
        backAnimator.setTarget(view.findViewById(R.id.delete_profile_container))
        // The controller is popped only when the dismiss animation ends, not at the moment Cancel
        // is tapped.
        backAnimator.addListener(SimpleAnimatorListener(end = { router.popCurrentController() }))

        view.findViewById<View>(R.id.delete_profile_cancel).setOnClickListener {
            backAnimator.start()
        }

        view.findViewById<View>(R.id.delete_profile_delete).setOnClickListener {
            deleteProfile()
        }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        if (shouldAnimate) {
            val showAnimator = AnimatorInflater.loadAnimator(activity, R.animator.show_alert_dialog) as AnimatorSet
            showAnimator.setTarget(view.findViewById(R.id.delete_profile_container))
            showAnimator.start()
        }
        shouldAnimate = false
    }

    override fun handleAlertDialogEvent(event: AlertDialogEvent): Boolean {
        Logger.e("Handle retry")
        // Returning true marks the event as handled, and events from any other button are returned
        // as unhandled.
        if (event.buttonId == 1) {
            deleteProfile()
            return true
        }

        return false
    }

    override fun onDestroy() {
        // Disposing here stops the success or error callbacks from using the router after the
        // controller is destroyed.
        deleteDisposable?.dispose()
        deleteDisposable = null
        super.onDestroy()
    }

    fun deleteProfile() {
        val profile = (args[ARG_PROFILE] as? ConsumerProfile) ?: return
        showOverlay()
        // Any earlier request is disposed first, so at most one delete runs at a time for this
        // controller.
        deleteDisposable?.dispose()
        deleteDisposable = TvnzPlay.CONSUMER_API().deleteConsumerProfile(profile.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideOverlay()
                    router.setPopsLastView(false)
                    router.popCurrentController()
                    ProfileProvider.deleteProfile(profile)
                    OnDemandApp.post(DeleteProfileEvent(profile))
                }, {
                    hideOverlay()
                    ErrorAlertDialogController().showDialogErrorOccurred(this)
                })
    }
}
