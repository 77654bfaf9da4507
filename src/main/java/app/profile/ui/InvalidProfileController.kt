/*
 * Shows an invalid-profile screen whose primary button pushes DeleteProfilesController on the same
 * router, while Back launches MainTVActivity and finishes the hosting activity.
 */
package app.profile.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.tv.R

class InvalidProfileController: Controller() {
    /**
     * Consumes the back press by returning true, so the router never pops this controller.
     */
    override fun handleBack(): Boolean {
        startActivity(Intent(activity, MainTVActivity::class.java))
        activity?.finish()
        return true
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_invalid_profile, container, false)
        val primaryBtn = view.findViewById<View>(R.id.invalid_profile_primary)
        primaryBtn.setOnClickListener { router.pushController(RouterTransaction.with(DeleteProfilesController.newInstance())) }
        // Posting defers the focus request until after the view is attached.
        view.post { primaryBtn.requestFocus() }
        return view
    }
}
