/*
 * Opens the registration-complete screen. createIntent puts a RegisterResult and an optional
 * RegistrationInfo into intent extras, and createContentFragment reads the same keys back to build
 * RegisterCompleteFragment.
 */
package nz.co.obretor.ondemand.ui.register

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import nz.co.obretor.ondemand.play.model.support.RegistrationInfo
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity

class RegisterCompleteActivity : BaseLoginRegistrationActivity() {

    companion object {
        /**
         * Adds the user extra only when userInfo is non-null, so the reader below must accept it
         * being absent.
         */
        fun createIntent(context: Context?,
                         registerResult: RegisterResult,
                         userInfo: RegistrationInfo? = null): Intent {
            val intent = Intent(context, RegisterCompleteActivity::class.java)
            intent.putExtra("extra_complete_mode", registerResult)
            if (userInfo != null) {
                intent.putExtra("extra_user_dto", userInfo)
            }
            return intent
        }
    }

    override fun createContentFragment(): Fragment {
        // The mode cast has no null fallback, so this needs an intent that carries
        // extra_complete_mode, as createIntent does. A missing user extra becomes null.
        val mode = intent.getSerializableExtra("extra_complete_mode") as RegisterResult
        val userInfo = intent.getSerializableExtra("extra_user_dto") as RegistrationInfo?
        return RegisterCompleteFragment.newInstance(mode, userInfo)
    }

    /**
     * Rebuilds the fragment from the activity's intent extras. commitAllowingStateLoss lets the
     * replace go ahead even after state has been saved.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Rebuild the content fragment so the screen is refreshed
                supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, createContentFragment())
                .commitAllowingStateLoss()
    }
}
