/*
 * Hosts one content fragment inside a shared login and registration layout and turns navigation
 * events into activity launches. onCreate sets the layout, lets the base class initialise, then
 * shows the fragment the subclass returns from createContentFragment. Each NavigateEvent received
 * through the event bus maps a known screen to an intent, and bits in the event's flags decide
 * whether this activity finishes and whether the new task is cleared. Screens with no mapping go
 * to the base class handler. The base class location check runs on every resume.
 */
package nz.co.obretor.ondemand.ui.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.welveza.core4.extensions.hideKeyboard
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import nz.co.obretor.ondemand.ui.register.RegisterCompleteActivity
import nz.co.obretor.ondemand.ui.register.RegisterResult
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.greenrobot.eventbus.Subscribe

abstract class BaseLoginRegistrationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Call before super.onCreate!
        setContentView(R.layout.activity_base_login_registration)

        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the content container from the layout set above already
        // exists when the subclass fragment is placed in it.
        showContentFragment(createContentFragment())
    }

    abstract fun createContentFragment(): Fragment

    fun showContentFragment(frag: Fragment) {
        // The fragment replaces whatever the container holds. Committing while allowing state loss
        // lets the swap go through even after state is saved, but the change is not kept if the
        // activity is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.base_login_registration_activity_content, frag)
                .commitAllowingStateLoss()
    }

    /**
     * An empty override, so these screens skip the splash notification check.
     */
    override fun doSplashNotificationCheck() {
        //Don't
    }

    @Subscribe
    override fun onEvent(event: NavigateEvent) {
        // Any screen not listed yields null, which routes the event to super.onEvent below.
        val intent = when(event.to) {
            NavigateEvent.Screen.HOME -> HomeActivity.createIntent(this, true, false)
            NavigateEvent.Screen.LOGIN_REGISTER -> Intent(this, StartActivity::class.java)
            NavigateEvent.Screen.LOGIN -> Intent(this, LoginActivity::class.java)
            NavigateEvent.Screen.REGISTER -> Intent(this, MainPlayActivity::class.java)
            NavigateEvent.Screen.REGISTER_CONFIRMATION_RESENT_FOR_GRACE_PERIOD_END -> RegisterCompleteActivity.createIntent(this, RegisterResult.CONFIRMATION_RESENT_FOR_GRACE_PERIOD_ENDED)
            NavigateEvent.Screen.REGISTER_CONFIRMATION_RESEND_FOR_REGISTER -> RegisterCompleteActivity.createIntent(this, RegisterResult.CONFIRMATION_RESENT_FOR_REGISTER)
            // This result screen clears the task, so it becomes the only activity left in it.
            NavigateEvent.Screen.LOGIN_GRACE_PERIOD_ENDED -> RegisterCompleteActivity.createIntent(this, RegisterResult.LOGIN_GRACE_PERIOD_ENDED).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Both external pages open through ACTION_VIEW, using web addresses kept in string
            // resources.
            NavigateEvent.Screen.FORGOT_PASSWORD -> Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.forgot_password_url)))
            NavigateEvent.Screen.LOGIN_NEED_HELP -> Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.login_need_help_url)))
            else -> null
        }
        // This runs before the null check, so bit 0x04 or flag two finishes this activity even
        // when the screen has no mapping and the base class handles the event.
        if (event.flags and 0x04 == 0x04 || event.hasFlagTwo()) {
            finish()
        }

        if (intent != null) {
            hideKeyboard()
            // Flag eight clears the task for any mapped screen. The flags are added to any flags
            // the intent already has.
            if (event.hasFlagEight()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            val extras = event.extras
            if (extras != null) {
                intent.putExtras(extras)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
        } else {
            super.onEvent(event)
        }
    }

    override fun onResume() {
        super.onResume()
        checkLocationOnResume()
    }

    fun checkLocationOnResume() {
        checkLocationAndDisplayError()
    }
}
