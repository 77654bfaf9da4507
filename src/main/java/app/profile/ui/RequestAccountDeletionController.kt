package app.profile.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.tv.R

/**
 * Tells the user that the account is closed or being deleted. Its action goes back to sign in: the
 * session was already cleared when the account was found invalid.
 */
class RequestAccountDeletionController : Controller() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_invalid_account, container, false)
        view.findViewById<TextView>(R.id.invalid_account_title).setText(R.string.request_account_deletion_title)
        val primaryBtn = view.findViewById<TextView>(R.id.invalid_account_primary)
        primaryBtn.setText(R.string.request_account_deletion_primary)
        primaryBtn.setOnClickListener {
            startActivity(Intent(activity, MainTVActivity::class.java))
            activity?.finish()
        }
        view.post { primaryBtn.requestFocus() }
        return view
    }

    companion object {
        fun newInstance() = RequestAccountDeletionController()
    }
}
