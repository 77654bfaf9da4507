/*
 * Shows a short confirmation after a profile is created, then returns to the previous screen when
 * clicked or when the attach timer fires. On return it pops itself. If the screen now on top is
 * SwitchProfileController, it hands that screen the new profile's id from the arguments.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import nz.co.obretor.ondemand.tv.R

class ProfileSuccessController(args: Bundle) : Controller(args){
    private var dismissTimer: Disposable? = null

    fun returnToProfiles() {
        router.popCurrentController()
        (router.backstack.lastOrNull()?.controller as? SwitchProfileController)?.apply {
            val profileId = this@ProfileSuccessController.args.getString(PROFILE_ID)
            if (newProfileId != profileId) {
                newProfileId = profileId
                if (profileId != null && adapter.items.size > 0) { adapter.notifyDataSetChanged() }
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Goes back to the profile list on its own after two seconds
        dismissTimer?.dispose()
        dismissTimer = Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe { returnToProfiles() }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        dismissTimer?.dispose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        val v = inflater.inflate(R.layout.controller_add_profile_success, container, false)

        v.findViewById<View>(R.id.add_profile_success_icon).apply {
            alpha = 0f
            animate().alpha(1f)
                    .setStartDelay(500)
                    .start()
        }

        v.findViewById<View>(R.id.add_profile_success_text).apply {
            alpha = 0f
            // The text starts one padding_quad lower and fully transparent, then slides up and
            // fades in, both after half a second.
            translationY = v.resources.getDimension(R.dimen.padding_quad)
            animate().alpha(1f)
                    .translationY(0f)
                    .setStartDelay(500)
                    .start()
        }

        v.setOnClickListener { returnToProfiles() }

        // Posted so that focus is requested after the view is attached.
        v.post { v.requestFocus() }

        return v
    }

    companion object {
        const val PROFILE_ID = "profile_id"
    }
}
